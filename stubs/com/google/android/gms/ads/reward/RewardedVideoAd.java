// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd of the Google Mobile Ads SDK
// (legacy API), written here because no registry serves a version with the API this app calls.
// A plain ad service: no network, every load succeeds at once with a blank video.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * The app's rewarded video ad (from MobileAds.getRewardedVideoAdInstance). show() plays the blank
 * video to its end: opened, started, completed, rewarded with its RewardItem, then closed.
 */
public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Made by MobileAds.getRewardedVideoAdInstance. */
    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Loads a blank video; isLoaded() turns true and onRewardedVideoAdLoaded follows. */
    public void loadAd(String adUnitId, AdRequest request) {
        // The ad unit id and request are ignored, and onRewardedVideoAdFailedToLoad is never
        // called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Plays the loaded video once; does nothing when none is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                }
                if (listener != null) {
                    listener.onRewardedVideoStarted();
                }
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                }
                if (listener != null) {
                    // The type and amount are fixed at "coins" and 1 in this stub; in the SDK they
                    // come from the reward set for the ad unit.
                    listener.onRewarded(new RewardItem() {
                        @Override
                        public String getType() {
                            return "coins";
                        }

                        @Override
                        public int getAmount() {
                            return 1;
                        }
                    });
                }
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    /** Nothing plays in the background, so there is nothing to resume. */
    public void resume(Context context) {
    }

    /** Nothing plays in the background, so there is nothing to pause. */
    public void pause(Context context) {
    }
}
