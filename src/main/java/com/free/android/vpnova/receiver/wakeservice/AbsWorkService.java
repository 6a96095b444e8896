/*
 * Template for a keep-alive service. onStartCommand calls the subclass hooks in a fixed order:
 * shouldStopService first, then isWorkRunning, then startWork. WakeServiceManager handles the
 * wake-up alarm around those calls.
 */
package com.free.android.vpnova.receiver.wakeservice;

import android.content.Intent;

import com.syvitia.app.framework.compat.ServiceCompat;

/**
 * Base of the keep-alive work service. Each start asks the subclass whether the work is still
 * wanted: if not, the work and the service stop; if so, the work starts unless it already runs,
 * and a wake-up alarm (WakeServiceManager's interval) starts the service again later.
 */
public abstract class AbsWorkService extends ServiceCompat {

    /**
     * True when the work is no longer wanted and the service should stop.
     */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    /**
     * True while the work started by startWork is still running.
     */
    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null answer means keep going. A null from isWorkRunning below counts as not running,
        // so a subclass that answers neither gets its work started.
        Boolean shouldStop = shouldStopService(intent, flags, startId);
        if (shouldStop != null && shouldStop) {
            stopWork(intent, flags, startId);
            cancelJobAlarmSub();
            stopSelf();
            // START_NOT_STICKY so the system does not bring back a service that chose to stop.
            return START_NOT_STICKY;
        }
        Boolean running = isWorkRunning(intent, flags, startId);
        if (running == null || !running) {
            startWork(intent, flags, startId);
        }
        // Re-armed on every start. The same request code and intent with FLAG_UPDATE_CURRENT
        // replace the existing alarm instead of adding another one.
        WakeServiceManager.scheduleWakeUp(this);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Cancels the wake-up alarm and stops the work service.
     */
    public static void cancelJobAlarmSub() {
        WakeServiceManager.cancelWakeUp();
    }
}
