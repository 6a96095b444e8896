/*
 * Builds and shows two custom-layout notifications: a persistent connection status (id 550) and a
 * tip (id 551). Both use the channel "notify_record" with priority 2. Each call applies the saved
 * language first and reuses a cached RemoteViews. It picks white or black text from isDarkTheme,
 * fills the icon and text for the given state, and sets a tap intent to MainHomeActivity.
 * BaseNotifier.showNotification then creates the channel and posts the notification.
 */
package com.free.android.vpnova.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.util.Logger;

import java.util.LinkedList;

public final class ConnectionNotifier extends BaseNotifier {

    /**
     * Set to the same context as the base class field; the code in this class reads this copy.
     */
    private Context mContext;
    /**
     * Each layout is inflated on first use and then reused. A tip state outside 1 to 3 sets no
     * icon or text, so the views keep those from the previous call.
     */
    private RemoteViews connectedViews, tipsViews;

    public ConnectionNotifier(Context context) {
        super(context);
        mContext = context;
    }

    public final void showConnectedNotification(int showNeverNotify, int state, String serverName) {
        // A value of 1 removes any status notification and returns without building one.
        if (1 == showNeverNotify) {
            cancelNotification(550);
            return;
        }
        ConfigPrefs.applyLanguage(mContext);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, getChannelId(550));
        if (connectedViews == null) {
            connectedViews = new RemoteViews(mContext.getPackageName(), R.layout.view_notify_vpn_shot);
        }
        boolean darkNotify = isDarkTheme(mContext);
        // Light text on a dark notification theme, black text otherwise.
        connectedViews.setInt(R.id.tv_connect_name, "setTextColor", darkNotify ? 0xffffffff : 0xff000000);
        // Above API 22 the icon is set as a resource. Older versions get a bitmap decoded here.
        if (Build.VERSION.SDK_INT > 22) {
            connectedViews.setImageViewResource(R.id.img_notify_record, R.drawable.icon);
        } else {
            connectedViews.setImageViewBitmap(R.id.img_notify_record, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon));
        }
        // State 2 and state 1 each show their own state text with the bare protection label. Any
        // other state shows the connected text and adds the server name; for example, "Tokyo"
        // gives the protection8 text plus " Tokyo".
        if (state == 2) {
            connectedViews.setTextViewText(R.id.tv_state, mContext.getString(R.string.notification_txt_connect));
            connectedViews.setTextViewText(R.id.tv_connect_name, mContext.getString(R.string.setting_txt_protection8));
        } else if (state == 1) {
            connectedViews.setTextViewText(R.id.tv_state, mContext.getString(R.string.index_txt_connecting));
            connectedViews.setTextViewText(R.id.tv_connect_name, mContext.getString(R.string.setting_txt_protection8));
        } else {
            connectedViews.setTextViewText(R.id.tv_state, mContext.getString(R.string.notification_txt_connected));
            connectedViews.setTextViewText(R.id.tv_connect_name, mContext.getString(R.string.setting_txt_protection8) + " " + serverName);
        }

        // Tapping the state opens the main screen through VpnRecordReceiver (ButtonId 2), which
        // also collapses the status bar.
        Intent buttonIntent = new Intent("com.android.vpnova.notify.record").setPackage(mContext.getPackageName());
        buttonIntent.putExtra("ButtonId", 2);
        // Request code 2 keeps this broadcast PendingIntent apart from the content intent.
        // FLAG_UPDATE_CURRENT refreshes its extras.
        connectedViews.setOnClickPendingIntent(R.id.tv_state, PendingIntent.getBroadcast(mContext, 2, buttonIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent intent = new Intent(mContext, MainHomeActivity.class);
        // Request code 0 keeps this intent apart from the tip notification's request code 110,
        // which targets the same activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder viewBuilder = builder.setContent(connectedViews)
                .setWhen(System.currentTimeMillis());
        viewBuilder.setContentIntent(pendingIntent);
        viewBuilder.setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notice).setPriority(1);
        Notification mNotification = builder.build();
        // Assigning the flags, rather than OR-ing them, drops FLAG_AUTO_CANCEL set by
        // setAutoCancel. Only ongoing remains, so the status notification can't be swiped away and
        // stays after a tap.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        showNotification(550, mNotification);
    }

    public final void showTipsNotification(int connectedState, int state) {
        ConfigPrefs.applyLanguage(mContext);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, getChannelId(551));
        if (tipsViews == null) {
            tipsViews = new RemoteViews(mContext.getPackageName(), R.layout.view_notify_vpn_tips);
        }
        boolean darkNotify = isDarkTheme(mContext);
        tipsViews.setInt(R.id.tv_connect_name, "setTextColor", darkNotify ? 0xffffffff : 0xff000000);

        Logger.e("checkConnect", "state: " + state);
        if (state == 1) {
            if (Build.VERSION.SDK_INT > 22) {
                tipsViews.setImageViewResource(R.id.img_notify_record, R.drawable.note_wifi_icon_2);
            } else {
                tipsViews.setImageViewBitmap(R.id.img_notify_record, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.note_wifi_icon_2));
            }
            // For each state, VpnHelper.isRandomHit(50) picks one of two texts.
            if(VpnHelper.isRandomHit(50)){
                tipsViews.setTextViewText(R.id.tv_connect_name, mContext.getResources().getString(R.string.setting_txt_protection6));
            }else {
                tipsViews.setTextViewText(R.id.tv_connect_name, mContext.getResources().getString(R.string.setting_txt_protection7));
            }
        } else if (state == 2) {
            if (Build.VERSION.SDK_INT > 22) {
                tipsViews.setImageViewResource(R.id.img_notify_record, R.drawable.note_wifi_icon_1);
            } else {
                tipsViews.setImageViewBitmap(R.id.img_notify_record, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.note_wifi_icon_1));
            }
            if(VpnHelper.isRandomHit(50)){
                tipsViews.setTextViewText(R.id.tv_connect_name, mContext.getResources().getString(R.string.setting_txt_protection2));
            }else {
                tipsViews.setTextViewText(R.id.tv_connect_name, mContext.getResources().getString(R.string.setting_txt_protection3));
            }
        } else if (state == 3) {
            if (Build.VERSION.SDK_INT > 22) {
                tipsViews.setImageViewResource(R.id.img_notify_record, R.drawable.note_wifi_icon_3);
            } else {
                tipsViews.setImageViewBitmap(R.id.img_notify_record, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.note_wifi_icon_3));
            }
            if(VpnHelper.isRandomHit(50)){
                tipsViews.setTextViewText(R.id.tv_connect_name, mContext.getResources().getString(R.string.setting_txt_protection4));
            }else {
                tipsViews.setTextViewText(R.id.tv_connect_name, mContext.getResources().getString(R.string.setting_txt_protection5));
            }
        }

        Intent intent = new Intent(mContext, MainHomeActivity.class);
        // The state goes to MainHomeActivity as "vpn_notifi_key". Because extras don't count in
        // PendingIntent matching, the separate request code 110 keeps this intent from sharing,
        // and overwriting, the status notification's intent.
        intent.putExtra("vpn_notifi_key", state);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 110, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder viewBuilder = builder.setContent(tipsViews)
                .setWhen(System.currentTimeMillis());
        viewBuilder.setContentIntent(pendingIntent);
        viewBuilder.setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notice).setPriority(1);
        // Flags are not reassigned here, so the tip keeps auto-cancel and is removed when tapped.
        showNotification(551, builder.build());
    }

    @Override
    protected final String getTitle(int msgId) {
        // Every notification id gets the same channel title.
        return mContext.getString(R.string.setting_tiitle_notification);
    }

    /**
     * Decides whether the system's default notification text is light. It builds an empty default
     * notification, inflates its content layout and reads the title's text color. If there is no
     * title, it searches views breadth-first for TextViews, where the last non-white color found
     * wins. The result is true when that color is at least 180 from black in RGB distance. If
     * there is no content view, or on any exception, the result is false.
     */
    private static boolean isDarkTheme(Context context) {
        try {
            boolean darkTheme;
            Notification mNotification = new NotificationCompat.Builder(context).build();
            // Starts as opaque black (0xFF000000). If no color is found, the distance is 0 and the
            // method returns false.
            int color = -0x1000000;
            if (mNotification.contentView != null) {
                int layoutId = mNotification.contentView.getLayoutId();
                ViewGroup dummyRoot = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
                // find contrast color by scanning through the inflated notification view
                if (dummyRoot.findViewById(android.R.id.title) != null) {
                    TextView titleView = dummyRoot.findViewById(android.R.id.title);
                    color = titleView.getCurrentTextColor();
                } else {
                    // scan through the inflated viewgroup looking for a viable color
                    LinkedList<ViewGroup> groups = new LinkedList<>();
                    groups.add(dummyRoot);
                    // groups is used as a queue: child ViewGroups are appended, and each group is
                    // removed once its children have been checked.
                    while (groups.size() > 0) {
                        ViewGroup group = groups.getFirst();
                        for (int i = 0; i < group.getChildCount(); i++) {
                            if (group.getChildAt(i) instanceof ViewGroup) {
                                groups.add((ViewGroup) group.getChildAt(i));
                            } else if (group.getChildAt(i) instanceof TextView) {
                                final int checkColor = (((TextView) group.getChildAt(i)).getCurrentTextColor());
                                // check that we aren't returning white
                                if (checkColor != Color.WHITE) {
                                    color = checkColor;
                                }
                            }
                        }
                        groups.remove(group);
                    }
                }
            }
            color = color | 0xFF000000; // add the alpha channel to the color, since the getCurrentTextColor might not always have one
            // a very simple "color distance" method
            double contrast = Math.sqrt((Math.pow(Color.red(Color.BLACK) - Color.red(color), 2) + Math.pow(Color.green(Color.BLACK) - Color.green(color), 2) + Math.pow(Color.blue(Color.BLACK) - Color.blue(color), 2)));
            // For example, white text (255,255,255) gives about 441.7, so the result is true; grey
            // (33,33,33) gives about 57.2, so the result is false.
            boolean notificationIsLight = contrast < 180;
            if (!notificationIsLight) {
                darkTheme = true;
            } else {
                darkTheme = false;
            }
            return darkTheme;
        } catch (Exception e){
            return false;
        }
    }

    @Override
    protected String getChannelId(int msgId) {
        // All ids share one channel, so the channel is created with the same id, title and
        // priority every time.
        return "notify_record";
    }

    @Override
    protected int getPriority(int notifyId) {
        // Priority handed to ChannelCompat.createChannel in place of the base default 3.
        return 2;
    }
}
