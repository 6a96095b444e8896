/*
 * Creates notification channels and assigns a channel to an already built notification. Both
 * methods return at once below API 26 or on a null id, so callers need no version checks of their
 * own. createChannel should run before a notification that uses the id is posted.
 */
package com.syvitia.app.framework.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * Notification channels (API 26+); below API 26 these do nothing.
 */
public final class ChannelCompat {

    private ChannelCompat() {
    }

    /**
     * Creates the channel (or updates its name); importance is a NotificationManager.IMPORTANCE_*
     * value. A null id does nothing.
     */
    public static void createChannel(Context context, String id, String name, int importance) {
        // NotificationChannel and createNotificationChannel exist only from API 26.
        if (Build.VERSION.SDK_INT < 26 || id == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // With a null name the id doubles as the channel's visible name.
            manager.createNotificationChannel(new NotificationChannel(id, name != null ? name : id, importance));
        }
    }

    /**
     * Puts an already built notification on the channel. The platform has no setter for a built
     * notification, so its channel field is set directly.
     */
    public static void setChannelId(Notification notification, String id) {
        if (Build.VERSION.SDK_INT < 26 || notification == null || id == null) {
            return;
        }
        try {
            // Reflection on the private field; any failure, such as the field being absent on a
            // given platform build or access being refused, is swallowed and the notification
            // keeps the channel it had.
            Field field = Notification.class.getDeclaredField("mChannelId");
            field.setAccessible(true);
            field.set(notification, id);
        } catch (Exception ignore) {
        }
    }
}
