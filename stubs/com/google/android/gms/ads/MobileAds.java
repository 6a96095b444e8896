// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK (legacy API),
// written here because no registry serves a version with the API this app calls. No network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** SDK entry points. */
public final class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    /** Nothing to set up: the stand-in needs no app id and no network. */
    public static void initialize(Context context, String applicationCode) {
    }

    /** The app's one rewarded video ad, as in the SDK (a singleton). */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
