// Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK (legacy API),
// written here because no registry serves a version with the API this app calls.
package com.google.android.gms.ads;

/** Ad events; every one does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }
}
