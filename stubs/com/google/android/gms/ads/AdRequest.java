// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (legacy API),
// written here because no registry serves a version with the API this app calls. No network.
package com.google.android.gms.ads;

/** An ad request. The stand-in ads need nothing from it. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            // The request built here carries nothing; the SDK's builder also carries targeting
            // such as keywords and extras.
            return new AdRequest();
        }
    }
}
