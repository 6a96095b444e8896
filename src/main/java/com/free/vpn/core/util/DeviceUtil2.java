/*
 * Builds a one-line device label from the static Build fields, joined by single spaces, with no
 * context or permission needed.
 */
package com.free.vpn.core.util;

import android.os.Build;

/**
 * A short description of the device, sent as the batch id of exception events.
 */
public final class DeviceUtil2 {

    /**
     * Manufacturer, model and Android release, e.g. "Google Pixel 7 14".
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }

}
