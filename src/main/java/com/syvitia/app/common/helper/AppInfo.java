/*
 * Gives the app's working directories under its private files and cache directories, creating each
 * one when it is asked for and returning its path. setContext must run first: every getter reads
 * the stored context and throws NullPointerException while it is unset.
 */
package com.syvitia.app.common.helper;

import android.content.Context;

import java.io.File;

/**
 * The app's working directories and log file, under the app's private storage.
 */
public final class AppInfo {
    private static Context context;

    private AppInfo() {
    }

    public static void setContext(Context ctx) {
        // Keeps the application context when there is one, so a passed activity is not held by
        // this static field.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * File logging is on: the log is part of the feedback upload.
     */
    public static boolean isLogEnabled() {
        return true;
    }

    public static String getLogPath() {
        // Only the log folder is created here, not the file itself.
        return new File(dir(context.getFilesDir(), "log"), "app.log").getPath();
    }

    public static String getImageCachePath() {
        return dir(context.getCacheDir(), "image").getPath();
    }

    /**
     * Directory gathered into the feedback archive; its name is "feedbacktemp".
     */
    public static String getFeedbackTempDir() {
        return dir(context.getCacheDir(), "feedbacktemp").getPath();
    }

    /**
     * Directory the feedback archive is written to (not inside the temp directory).
     */
    public static String getFeedbackZipDir() {
        return dir(context.getCacheDir(), "feedbackzip").getPath();
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            // The boolean that mkdirs returns is not checked, so the path comes back even when the
            // folder could not be made.
            dir.mkdirs();
        }
        return dir;
    }
}
