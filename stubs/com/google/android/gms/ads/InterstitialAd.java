// Stand-in for com.google.android.gms.ads.InterstitialAd of the Google Mobile Ads SDK (legacy
// API), written here because no registry serves a version with the API this app calls. A plain
// ad service: no network, every load succeeds at once with a blank ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad. show() reports opened, then closed, as if the user closed it at once. */
public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads a blank ad; isLoaded() turns true and onAdLoaded follows on the main thread. */
    public void loadAd(AdRequest request) {
        // This stub skips the SDK's check that the ad unit id is set before loadAd, where the SDK
        // throws IllegalStateException. It also ignores the request and never calls
        // onAdFailedToLoad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad once: onAdOpened, then onAdClosed. Does nothing when none is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
