/*
 * Creates the stopover interstitial for the fragment, sets its unit ID, sets showStopoverAdFlag
 * and startAdLoading, attaches the fragment's startAdListener and starts loading. An exception at
 * any step ends the run with no further action.
 */
package com.free.android.vpnova.ui.main

import com.freevpn.android.nova.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.syvitia.util.AdConfig
import com.syvitia.util.Logger

class StartAdLoadRunnable(private val fragment: MainFragment, private val adId: String): Runnable {
    override fun run() {
        try {
            fragment.stopoverAd = InterstitialAd(fragment.getSafeActivity());
            // Unless AdConfig.isRelease is true, the unit ID comes from the google_ad_id_start
            // resource and adId is used only in release builds.
            if (!AdConfig.isRelease) {
                fragment.stopoverAd.setAdUnitId(fragment.resources.getString(R.string.google_ad_id_start));
                Logger.e("AD", "加载 start广告... adId: testId");
            } else {
                fragment.stopoverAd.setAdUnitId(adId);
                Logger.e("AD", "加载 start广告... adId:$adId");
            }
            fragment.showStopoverAdFlag = true;
            fragment.startAdLoading = true;
            fragment.stopoverAd.setAdListener(fragment.startAdListener);
            fragment.stopoverAd.loadAd(AdRequest.Builder().build());
        } catch (exception: Exception) {

        }
    }
}
