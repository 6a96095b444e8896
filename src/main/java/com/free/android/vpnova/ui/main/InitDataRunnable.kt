/*
 * Starts the home screen's first loads, then records statistics and loads video ads. The top
 * native ad and the reward ad each load only when not already loading, and each uses its first
 * configured ID.
 */
package com.free.android.vpnova.ui.main

import android.text.TextUtils
import com.free.android.vpnova.AppController
import com.free.vpn.core.event.ClickReport
import com.free.vpn.core.module.system.ConfigPrefs
import com.syvitia.libstatistics.StatisticsManager

class InitDataRunnable(private val fragment: MainFragment):Runnable {
    override fun run() {
        if (!fragment.topAdLoading) {
            fragment.loadAdUnitIds();
            fragment.loadNativeAd(fragment.topAdIds[0]);
        }
        if (!fragment.rewardAdLoading) {
            fragment.prepareRewardAd();
            fragment.loadRewardAd(fragment.videoAdIds[0]);
        }
        val startTime: String = ConfigPrefs.getInstance().getString("newuser_guide_showtime", "");
        // The "home" click is reported only when a new-user guide show time is stored, while
        // G00000001 and screen_initialize are logged on every run.
        if (!TextUtils.isEmpty(startTime)) {
            StatisticsManager.getInstance().onEvent(ClickReport("home"));
        }
        StatisticsManager.getInstance().onEvent(ClickReport("G00000001"));
        AppController.logEvent("screen_initialize", "");
        fragment.loadVideoAds();
    }
}
