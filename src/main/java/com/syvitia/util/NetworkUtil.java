/*
 * Answers device questions through system services: whether a connected network is active, whether
 * the screen is off, and which id to use for the device. getDeviceId prefers ANDROID_ID from
 * getAndroidId and otherwise falls back to an id kept in private preferences. It caches the result
 * for the life of the process.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Network state, screen state and device id.
 */
public final class NetworkUtil {
    /**
     * The cached id; once it is set, later calls return it without reading settings or
     * preferences, whatever context they pass.
     */
    private static String deviceId;

    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network, and also when there is one that isn't connected
        // yet.
        return info != null && info.isConnected();
    }



    public static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A null context throws NullPointerException; isInteractive is false while the screen is
        // off.
        return pm != null && !pm.isInteractive();
    }

    /**
     * Settings.Secure.ANDROID_ID, "" if the device has none.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Stable device id: ANDROID_ID, or where the device has none a random id generated once and
     * kept in the app's preferences.
     */
    public static synchronized String getDeviceId(Context context) {
        // The method is synchronized, so two first calls can't both generate and store different
        // random ids.
        if (deviceId == null) {
            String id = getAndroidId(context);
            if (TextUtils.isEmpty(id)) {
                SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
                id = prefs.getString("device_id", null);
                if (TextUtils.isEmpty(id)) {
                    // A random UUID without its four dashes: 32 hex digits.
                    id = UUID.randomUUID().toString().replace("-", "");
                    // commit writes synchronously, so the id is already on disk when it is
                    // returned and stays the same after a restart.
                    prefs.edit().putString("device_id", id).commit();
                }
            }
            deviceId = id;
        }
        return deviceId;
    }

    /**
     * DbModule opens the database with the error-handling helper when this is true; that helper
     * needs API 11 (SQLiteOpenHelper with a DatabaseErrorHandler).
     */
    public static boolean isTestServer() {
        // Depends only on the platform level: true on API 11 and above, false below it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
