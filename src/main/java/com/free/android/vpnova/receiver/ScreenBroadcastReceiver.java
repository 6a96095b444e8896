/*
 * Turns the screen-off broadcast into a code614 event on the EventBus; screen-on and user-present
 * broadcasts return without doing anything.
 */
package com.free.android.vpnova.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.free.vpn.core.message.StatusCodes;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听屏幕亮灭
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {
    public boolean isScreenOn = false;
    /**
     * Set by whoever registers this receiver (AppController), so it is registered once.
     */
    public boolean registered = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // An exception from posting is caught here so it does not escape onReceive.
            try {
                StatusCodes traceEvent = new StatusCodes();
                traceEvent.action = StatusCodes.code614;
                EventBus.getDefault().post(traceEvent);
            } catch (Exception e) {
            }
            return;
        }

        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            return;
        }

        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            return;
        }
    }
}
