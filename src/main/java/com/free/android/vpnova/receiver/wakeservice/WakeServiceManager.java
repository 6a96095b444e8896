/*
 * Holds static state set by initialize (application context, work-service class, interval), which
 * startService and cancelWakeUp need; both do nothing until initialize has run. AbsWorkService
 * calls scheduleWakeUp on each start and builds the PendingIntent from the running service's own
 * class. cancelWakeUp rebuilds it from the stored class with the same request code, so the two
 * match only when that class is the initialized one.
 */
package com.free.android.vpnova.receiver.wakeservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.syvitia.util.ChannelUtils;

/**
 * Starts the keep-alive work service and keeps it alive: a repeating alarm starts it again every
 * wake-up interval until the work is stopped.
 */
public final class WakeServiceManager {

    /**
     * 6 × 60 × 1000 = 360 000 ms between wake-ups.
     */
    private static final int DEFAULT_WAKE_UP_INTERVAL = 6 * 60 * 1000;
    /**
     * Must be the same in scheduleWakeUp and cancelWakeUp. The PendingIntent is found by request
     * code and intent, so a different code would miss the armed alarm.
     */
    private static final int WAKE_UP_REQUEST_CODE = 7350;

    private static Context appContext;
    private static Class<? extends AbsWorkService> workServiceClass;
    private static int wakeUpInterval = DEFAULT_WAKE_UP_INTERVAL;

    private WakeServiceManager() {
    }

    /**
     * Must run before startService. A null interval keeps the default (6 minutes).
     */
    public static void initialize(Context context, Class<? extends AbsWorkService> serviceClass, Integer wakeUpIntervalMs) {
        appContext = ChannelUtils.getApplicationContext(context);
        workServiceClass = serviceClass;
        // Only a non-null value changes the interval. A later initialize with null keeps whatever
        // an earlier call set, not the default.
        if (wakeUpIntervalMs != null) {
            wakeUpInterval = wakeUpIntervalMs;
        }
    }

    /**
     * From Android 8.0 a start while the app is in the background is refused; the refusal is
     * ignored, and the next app start or wake-up tries again.
     */
    public static void startService(Class<? extends Service> serviceClass) {
        // Silently does nothing before initialize.
        if (appContext == null) {
            return;
        }
        try {
            appContext.startService(new Intent(appContext, serviceClass));
        } catch (Exception ignore) {
        }
    }

    /**
     * (Re)arms the repeating alarm that starts this work service again.
     */
    static void scheduleWakeUp(AbsWorkService service) {
        Context context = service.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent wakeUp = PendingIntent.getService(context, WAKE_UP_REQUEST_CODE, new Intent(context, service.getClass()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The first wake-up is one interval from now and then repeats every interval, e.g. every
        // 360 000 ms by default; RTC_WAKEUP also wakes a sleeping device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + wakeUpInterval, wakeUpInterval, wakeUp);
    }

    /**
     * Cancels the wake-up alarm and stops the work service.
     */
    static void cancelWakeUp() {
        if (appContext == null || workServiceClass == null) {
            return;
        }
        Intent intent = new Intent(appContext, workServiceClass);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns the existing PendingIntent or null. With no armed alarm nothing
        // is cancelled, but the service is still stopped below.
        PendingIntent wakeUp = PendingIntent.getService(appContext, WAKE_UP_REQUEST_CODE, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null && wakeUp != null) {
            alarmManager.cancel(wakeUp);
            // Cancelling the PendingIntent itself as well means a later FLAG_NO_CREATE lookup
            // finds nothing.
            wakeUp.cancel();
        }
        try {
            appContext.stopService(intent);
        } catch (Exception ignore) {
        }
    }
}
