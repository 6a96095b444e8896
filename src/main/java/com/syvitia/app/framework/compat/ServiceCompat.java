/*
 * onBind returns null, so subclasses cannot be bound; they only serve startService requests.
 */
package com.syvitia.app.framework.compat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of started (not bound) services.
 */
public abstract class ServiceCompat extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
