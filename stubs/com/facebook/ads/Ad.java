// Stand-in for com.facebook.ads.Ad of the Facebook Audience Network SDK, written here because ads
// are an outside service that can't be had here. No network.
package com.facebook.ads;

/** An ad of one placement. */
public interface Ad {
    void loadAd();

    void destroy();
}
