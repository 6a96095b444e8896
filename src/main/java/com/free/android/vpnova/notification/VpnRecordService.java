/*
 * Service that ignores start commands; START_NOT_STICKY keeps the system from restarting it once
 * killed.
 */
package com.free.android.vpnova.notification;

import android.content.Intent;

import com.syvitia.app.framework.compat.ServiceCompat;

public class VpnRecordService extends ServiceCompat {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
