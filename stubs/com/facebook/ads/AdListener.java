// Stand-in for com.facebook.ads.AdListener of the Facebook Audience Network SDK, written here
// because ads are an outside service that can't be had here.
package com.facebook.ads;

/** Hears whether an ad loaded. */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);
}
