/*
 * Builds the reward interstitial that ConnectRunnable shows after a stop. It follows the same
 * steps as StartAdLoadRunnable, but it stores the ad in rewardInterstitialAd, calls
 * updateStopoverState(true) and attaches stopoverAdListener. Failures are logged with the
 * exception text.
 */
package com.free.android.vpnova.ui.main

import com.freevpn.android.nova.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.syvitia.util.AdConfig
import com.syvitia.util.Logger

class StopoverAdLoadRunnable(private val fragment: MainFragment, private val adId: String): Runnable {
    override fun run() {
        try {
            fragment.rewardInterstitialAd = InterstitialAd(fragment.getSafeActivity());
            // Outside release builds this uses the same google_ad_id_start resource as the start
            // ad.
            if (!AdConfig.isRelease) {
                fragment.rewardInterstitialAd.setAdUnitId(fragment.resources.getString(R.string.google_ad_id_start));
                Logger.e("AD", "加载 stopover广告... adId: testId");
            } else {
                fragment.rewardInterstitialAd.setAdUnitId(adId);
                Logger.e("AD", "加载 stopover广告... adId:$adId");
            }
            fragment.updateStopoverState(true);
            fragment.stopoverAdLoading = true;
            fragment.rewardInterstitialAd.setAdListener(fragment.stopoverAdListener);
            fragment.rewardInterstitialAd.loadAd(AdRequest.Builder().build());
        } catch (e: Exception) {
            Logger.e("AD", "加载 stopover广告... err:$e");
        }
    }
}
