/*
 * Receives Firebase Cloud Messaging callbacks. A new token is sent to the backend through
 * VpnConnectApi, saved in ConfigPrefs and given to AppsFlyer. A data message is copied into a
 * PushInfo, and its type picks which preferences to write, which static field on MainFragment to
 * set and which StatusCodes event to post on the EventBus. Notification payloads are only logged.
 */
package com.free.android.vpnova.receiver;

import com.appsflyer.AppsFlyerLib;
import com.free.android.vpnova.ui.main.MainFragment;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.util.TimeUtil2;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;
import com.free.vpn.core.module.vpnconnect.model.PushInfo;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.util.Logger;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Logger.d("MyFirebaseMessagingService", "Refreshed token: " + s);
        // CoreHolder is initialised with the application context before VpnConnectApi is used.
        // Each step sits in its own try, so a failed register still lets the token be saved and
        // sent to AppsFlyer.
        try {
            CoreHolder.getInstance().init(getApplicationContext());
            VpnConnectApi.registerFcmToken(s, null);
        } catch (Exception e) {
        }

        try {
            ConfigPrefs.getInstance().putString("key_fcm_token", s);
            ConfigPrefs.getInstance().save();
        } catch (Exception e) {
        }
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception while handling is caught and dropped, so a malformed message keeps only
        // the steps done before the failure.
        try {
            Logger.e("MyFirebaseMessagingService", remoteMessage.getData().toString());
            Map<String, String> data = remoteMessage.getData();
            // A data map with no entries skips straight to the notification check.
            if (data != null && data.size() > 0) {
                // Absent keys fall back to defaults: "0" for id and an empty string for the rest.
                String id = "0";
                if (data.containsKey("id")) {
                    id = data.get("id");
                }
                String type = "";
                if (data.containsKey("type")) {
                    type = data.get("type");
                }
                String title = "";
                if (data.containsKey("title")) {
                    title = data.get("title");
                }
                String centent = "";
                if (data.containsKey("content")) {
                    centent = data.get("content");
                }
                String time = "";
                if (data.containsKey("time")) {
                    time = data.get("time");
                }
                String button = "";
                if (data.containsKey("button")) {
                    button = data.get("button");
                }
                String url = "";
                if (data.containsKey("url")) {
                    url = data.get("url");
                }

                PushInfo pushInfo = new PushInfo();
                // Both id and time are turned into ints through TimeUtil2.parseInt.
                pushInfo.setId(TimeUtil2.parseInt(id));
                pushInfo.setType(type);
                pushInfo.setTitle(title);
                pushInfo.setContent(centent);
                pushInfo.setTime(TimeUtil2.parseInt(time));
                pushInfo.setButton(button);
                pushInfo.setUrl(url);

                // At most one branch runs per message; a type matching none of the six constants
                // is built and then dropped.
                if (pushInfo.getType().equals(PushInfo.TYPE_NOTICE)) {
                    // The whole PushInfo is handed over through a static field on MainFragment
                    // before code501 is posted.
                    MainFragment.pushInfo = pushInfo;
                    StatusCodes traceEvent = new StatusCodes();
                    traceEvent.action = StatusCodes.code501;
                    EventBus.getDefault().post(traceEvent);
                } else if (pushInfo.getType().equals(PushInfo.TYPE_LOGIN)) {
                    // For a login message the id, not the type, is what gets stored under
                    // key_loginout_flag.
                    ConfigPrefs.getInstance().putInt("key_loginout_flag", TimeUtil2.parseInt(id));
                    ConfigPrefs.getInstance().save();
                    StatusCodes traceEvent = new StatusCodes();
                    traceEvent.action = StatusCodes.code701;
                    EventBus.getDefault().post(traceEvent);
                } else if (pushInfo.getType().equals(PushInfo.TYPE_TIME)) {

                    ConfigPrefs.getInstance().putString("key_vpnnotification_title", title);
                    ConfigPrefs.getInstance().putString("key_vpnnotification_centent", centent);
                    ConfigPrefs.getInstance().save();

                    StatusCodes traceEvent = new StatusCodes();
                    traceEvent.action = StatusCodes.code601;
                    EventBus.getDefault().post(traceEvent);
                } else if (pushInfo.getType().equals(PushInfo.TYPE_RECYCLE)) {
                    // Only the id is kept, in MainFragment.connectEventId, before code801 is
                    // posted.
                    MainFragment.connectEventId = pushInfo.getId();
                    StatusCodes traceEvent = new StatusCodes();
                    traceEvent.action = StatusCodes.code801;
                    EventBus.getDefault().post(traceEvent);
                } else if (pushInfo.getType().equals(PushInfo.TYPE_VIDEO)) {
                    StatusCodes traceEvent = new StatusCodes();
                    // Video and website messages share the sns title and content keys, so a later
                    // message overwrites an earlier one. They differ in the key used for the type
                    // and in the event posted, code419 or code420.
                    ConfigPrefs.getInstance().putString("key_vpnnotification_sns_title", title);
                    ConfigPrefs.getInstance().putString("key_vpnnotification_sns_centent", centent);
                    ConfigPrefs.getInstance().putString("key_vpnnotification_video_type", type);
                    ConfigPrefs.getInstance().save();

                    traceEvent.action = StatusCodes.code419;
                    EventBus.getDefault().post(traceEvent);
                } else if (pushInfo.getType().equals(PushInfo.TYPE_WEBSITE)) {
                    StatusCodes traceEvent = new StatusCodes();
                    ConfigPrefs.getInstance().putString("key_vpnnotification_sns_title", title);
                    ConfigPrefs.getInstance().putString("key_vpnnotification_sns_centent", centent);
                    ConfigPrefs.getInstance().putString("key_vpnnotification_sns_type", type);
                    ConfigPrefs.getInstance().save();

                    traceEvent.action = StatusCodes.code420;
                    EventBus.getDefault().post(traceEvent);
                }
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Logger.e("MyFirebaseMessagingService", remoteMessage.getNotification().getTitle() + " , " + remoteMessage.getNotification().getBody());
            }
        } catch (Exception e) {}
    }
}
