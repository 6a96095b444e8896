/*
 * Keeps one process-wide ConnectionNotifier in a lazily created singleton. It also posts a plain
 * title-and-text notification that opens the main screen.
 */
package com.free.android.vpnova.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.vpn.core.util.LocaleUtil;
import com.freevpn.android.nova.R;
import com.syvitia.util.ChannelUtils;

public class NotificationHelper {

    private static NotificationHelper instance;

    private static NotificationHelper getInstance(Context context) {
        if(instance == null){
            synchronized (NotificationHelper.class){
                if(instance == null){
                    // The locale is applied with the caller's context only once, when the instance
                    // is first created. Later calls skip it.
                    LocaleUtil.applyLocale(context);
                    instance = new NotificationHelper(ChannelUtils.getApplicationContext(context));
                }
            }
        }
        return instance;
    }

    private ConnectionNotifier notifier;

    private NotificationHelper(Context context) {
        notifier = new ConnectionNotifier(context);
    }

    public static ConnectionNotifier getNotifier(Context context) {
        return getInstance(context).notifier;
    }

    public static void showSimpleNotification(Context context, String title, String message){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        //兼容8.0通知栏
        if(Build.VERSION.SDK_INT >= 26){
            NotificationChannel channelService = new NotificationChannel("VPNova default",
                    "VPNova Channel",NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channelService);
            builder = new NotificationCompat.Builder(context, "VPNova default");
        }else {
            builder = new NotificationCompat.Builder(context);
        }

        Intent intent = new Intent(context, MainHomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainHomeActivity to the top and reuses it
        // instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder contentBuilder = builder.setContentTitle(title)
                .setContentText(message);
        contentBuilder.setContentIntent(pendingIntent);
        contentBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND);
        builder.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_notice);
        // The id is always 1, so each call replaces the previous simple notification.
        manager.notify(1, builder.build());
    }
}
