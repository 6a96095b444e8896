// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd of the Google Mobile Ads SDK
// (legacy API), written here because no registry serves a version with the API this app calls.
// The stand-in's native ads are blank: no headline, body, call to action, icon, advertiser or
// store, so the app's templates hide them.
package com.google.android.gms.ads.formats;

/** A native ad with its assets; every asset of the stand-in's blank ad is absent (null). */
public class UnifiedNativeAd extends NativeAd {

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getStore() {
        return null;
    }

    /** Hears a loaded native ad. */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
