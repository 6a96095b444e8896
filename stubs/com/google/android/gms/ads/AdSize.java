// Stand-in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK (legacy API),
// written here because no registry serves a version with the API this app calls.
package com.google.android.gms.ads;

/** A banner size in dp. */
public final class AdSize {
    /** 320x100 dp. */
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    /** 300x250 dp. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    /**
     * Width and height are stored but never read in this stub, while the SDK's AdSize reports them
     * through getWidth and getHeight.
     */
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
