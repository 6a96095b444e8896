// Stand-in for com.google.android.gms.ads.reward.RewardItem of the Google Mobile Ads SDK (legacy
// API), written here because no registry serves a version with the API this app calls.
package com.google.android.gms.ads.reward;

/** The reward a watched rewarded video earns. */
public interface RewardItem {
    String getType();

    int getAmount();
}
