/*
 * When the svip native ad loads, logs it, reports AdRequestReport(2) and posts to the root view a
 * task that hands the ad to mediumAdView, so the view is set from the UI thread's queue.
 */
package com.free.android.vpnova.ui.main

import com.free.vpn.core.event.AdRequestReport
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.syvitia.util.Logger
import com.syvitia.libstatistics.StatisticsManager

class SvipNativeAdLoadedListener(private val fragment: MainFragment): UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    override fun onUnifiedNativeAdLoaded(nativeAd: UnifiedNativeAd) {
        Logger.d("AD", "加载 SVIP提示广告...svip over")
        StatisticsManager.getInstance().onEvent(AdRequestReport(2))
        val runnable = object : Runnable {
            override fun run() {
                fragment.mediumAdView.setNativeAd(nativeAd)
            }
        }
        fragment.rootView.post(runnable)
    }
}
