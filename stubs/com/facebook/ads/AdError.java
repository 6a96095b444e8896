// Stand-in for com.facebook.ads.AdError of the Facebook Audience Network SDK, written here
// because ads are an outside service that can't be had here.
package com.facebook.ads;

/** Why an ad failed to load. The stand-in's loads never fail, so it never makes one. */
public class AdError {
    private AdError() {
    }
}
