// Stand-in for com.facebook.ads.AdView of the Facebook Audience Network SDK, written here because
// ads are an outside service that can't be had here. A plain ad service: no network, every load
// succeeds at once with a blank banner.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/** A banner view for one placement. It stays empty: the stand-in's banners are blank. */
public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads a blank banner; onAdLoaded follows on the main thread unless destroyed first. */
    @Override
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    /** Releases the banner: its views go and no callback follows. */
    @Override
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
