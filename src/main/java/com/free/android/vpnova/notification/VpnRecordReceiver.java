/*
 * Handles the app's own notification-button broadcast. ButtonId 2 opens the main screen and then
 * collapses the status bar through reflection; any other id does nothing. register installs a new
 * runtime instance for that action.
 */
package com.free.android.vpnova.notification;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.free.android.vpnova.ui.main.MainHomeLauncher;
import com.syvitia.util.Logger;

import java.lang.reflect.Method;

public class VpnRecordReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing extra reads as 0, which matches no case.
        int buttonId = intent.getIntExtra("ButtonId", 0);
        Logger.d("VpnRecordReceiver", "--onReceive buttonId: " + buttonId);
        if (action.equals("com.android.vpnova.notify.record")) {
            switch (buttonId) {
                case 2:
                    MainHomeLauncher.launch(context);
                    try {
                        Object statusBarObj = context.getSystemService("statusbar");
                        Method collapse = null;
                        // The hidden method is "collapse" up to API 16 and "collapsePanels" after
                        // that. Any reflection failure is swallowed, so the launch still stands.
                        if (Build.VERSION.SDK_INT <= 16)
                            collapse = statusBarObj.getClass()
                                    .getMethod("collapse");
                        else
                            collapse = statusBarObj.getClass()
                                    .getMethod("collapsePanels");
                        collapse.invoke(statusBarObj);
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }

    public static void register(Context context) {
        // Each call registers a fresh instance, so registering twice handles each broadcast twice.
        VpnRecordReceiver btnReceiver = new VpnRecordReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.vpnova.notify.record");
        // Priority only orders receivers of ordered broadcasts.
        filter.setPriority(Integer.MAX_VALUE);
        // The action is the app's own, so from Android 13 the receiver is registered as not
        // exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(btnReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(btnReceiver, filter);
        }
    }
}
