// Stand-in for com.google.android.gms.ads.AdView of the Google Mobile Ads SDK (legacy API),
// written here because no registry serves a version with the API this app calls. A plain ad
// service: no network, every load succeeds at once with a blank banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner view. It stays empty: the stand-in's banners are blank. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads a blank banner; onAdLoaded follows on the main thread. */
    public void loadAd(AdRequest request) {
        // This stub skips the SDK's check that the ad size and ad unit id are set before loadAd,
        // where the SDK throws IllegalStateException. It also ignores the request and never
        // reports a failed load.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /** Releases the banner: a pending load no longer reports. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
