/*
 * Screen size and dp conversion from the system-wide display metrics, which carry no app-specific
 * configuration.
 */
package com.syvitia.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen metrics from the system resources (no Context needed).
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at a density of 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * "widthxheight" in pixels, e.g. "1080x1920".
     */
    public static String getScreenSize() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // For example "1080x1920", width first.
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
