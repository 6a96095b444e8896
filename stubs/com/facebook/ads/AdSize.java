// Stand-in for com.facebook.ads.AdSize of the Facebook Audience Network SDK, written here because
// ads are an outside service that can't be had here.
package com.facebook.ads;

/** A banner size: full width, fixed height in dp. */
public final class AdSize {
    /** Full width, 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
