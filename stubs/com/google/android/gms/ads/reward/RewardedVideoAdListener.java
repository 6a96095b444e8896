// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener of the Google Mobile Ads
// SDK (legacy API), written here because no registry serves a version with the API this app
// calls.
package com.google.android.gms.ads.reward;

/** Rewarded video events. */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem reward);

    /**
     * The RewardedVideoAd in this stub never calls this or onRewardedVideoAdFailedToLoad.
     */
    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
