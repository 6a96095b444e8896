// Stand-in for com.google.android.gms.ads.formats.NativeAdOptions of the Google Mobile Ads SDK
// (legacy API), written here because no registry serves a version with the API this app calls.
package com.google.android.gms.ads.formats;

/** Native ad options; the app sets none. */
public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
