/*
 * Process-wide switches read by code elsewhere. They are plain static fields, so they should be
 * set early, before other threads read them.
 */
package com.syvitia.util;

/**
 * App-wide build and ad switches (static, mutable).
 */
public final class AdConfig {
    /**
     * Release build: real ad unit ids, no server picker, no debug server overrides.
     */
    public static boolean isRelease = true;

    /**
     * Debug logging (toast texts are logged too).
     */
    public static boolean debugEnabled = false;

    /**
     * Set by the application; nothing reads it yet.
     */
    public static boolean testMode = false;

    /**
     * Unknown server error codes show one generic message instead of none.
     */
    public static boolean showServerError = true;

    /**
     * endApplication argument for silent ACRA reports.
     */
    public static boolean reportOption = false;

    /**
     * Also probe the fixed backup API host.
     */
    public static boolean useBackupHost = false;

    /**
     * Banner unit choices: the "_r" units instead of the plain ones.
     */
    public static boolean isShowStopAd = false;
    /**
     * Another banner unit choice, kept next to isShowStopAd.
     */
    public static boolean useAlternateAdUnit = false;
    /**
     * Another banner unit choice, kept next to isShowStopAd.
     */
    public static boolean useNativeBannerR = false;

    private AdConfig() {
    }
}
