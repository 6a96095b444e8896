// Stand-in for com.google.android.gms.ads.formats.NativeAd of the Google Mobile Ads SDK (legacy
// API), written here because no registry serves a version with the API this app calls.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Base of the native ad formats. */
public abstract class NativeAd {

    /** An image asset of a native ad. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
