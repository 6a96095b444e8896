/*
 * Reports whether the platform is at API 11 or later, the first level where the large-heap memory
 * class can be asked for.
 */
package com.syvitia.utils;

import android.os.Build;

/**
 * Platform capability checks.
 */
public final class SystemUtil {

    private SystemUtil() {
    }

    /**
     * ActivityManager.getLargeMemoryClass() exists from API 11 on.
     */
    public static boolean canUseLargeHeap() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
