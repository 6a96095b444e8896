/*
 * Static helpers that read the app's package version, find the name of the current process, and
 * pick the Context to keep. Lookup failures turn into 0, "" or null, never an exception.
 */
package com.syvitia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Package, process and context helpers.
 */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 fetches the basic package info. Any exception, including an unknown package
            // name, counts as "not available".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Name of the current process, e.g. "com.example" or "com.example:remote"; null if unknown.
     */
    public static String getProcessName(Context context) {
        // From API 28 the process name comes from the platform directly, without going through
        // ActivityManager.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Before API 28 the running processes are scanned for our own pid. A missing service or an
        // empty list gives null.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static Context getApplicationContext(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        // A context without an application context is returned as it is.
        return app != null ? app : context;
    }


    /**
     * An activity is kept as it is (its resources carry the screen's locale and theme); any other
     * context resolves to the application context. Null gives null.
     */
    public static Context resolveContext(Context context) {
        if (context == null || context instanceof Activity) {
            return context;
        }
        // Services, receivers and other non-activity contexts become the application context, so
        // nothing short-lived is kept.
        return getApplicationContext(context);
    }
}
