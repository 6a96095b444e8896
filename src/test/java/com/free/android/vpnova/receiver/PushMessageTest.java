/*
 * Calls MyFirebaseMessagingService directly: onNewToken and onMessageReceived run on a service
 * built with Robolectric, with messages made from key/value pairs. Results are checked three ways:
 * the tokens StandInServer received plus the key_fcm_token pref, the prefs and static MainFragment
 * fields the service sets, and the StatusCodes events it posts. The subscriber runs at a high
 * priority so it can copy MainFragment fields before the main screen's own subscribers handle the
 * event. The first test also opens the main screen to see the notification and dialog those events
 * produce.
 */
package com.free.android.vpnova.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.free.android.vpnova.AppTestSupport;
import com.free.android.vpnova.ui.main.MainFragment;
import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.PushInfo;
import com.free.vpn.standin.StandInServer;
import com.freevpn.android.nova.R;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push messages: the messaging service registers its token with the server (/sys/token) and keeps
 * it, and each message type does what the service's code says (prefs, fields, events that the main
 * screen turns into what the user sees).
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Synchronized so posts arriving on other threads don't race the test's checks.
     */
    private final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
    /** MainFragment.pushInfo and connectEventId as the events find them. */
    private PushInfo noticeSeen;
    /**
     * -1 means no code801 event has been seen yet.
     */
    private int recycleSeen = -1;
    private ActivityController<MainHomeActivity> main;
    private Application app;
    /**
     * Built once per test; the tests call its callbacks directly instead of going through the
     * messaging library.
     */
    private MyFirebaseMessagingService service;

    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() {
        AppTestSupport.quietCrashReports();
        app = RuntimeEnvironment.getApplication();
        // create runs the service's onCreate, and get returns the instance.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Unregistered in tearDown because EventBus.getDefault is shared across tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (main != null) {
            // Destroying the screen keeps its subscribers from reacting to later tests' events.
            main.pause().stop().destroy();
        }
    }

    /** Runs before the app's own subscribers, which may clear what the service set. */
    @Subscribe(priority = 100)
    public void onEvent(StatusCodes event) {
        // Each message should post exactly one action, so the tests compare the whole list.
        events.add(event.action);
        // Fields are copied at post time: code501 carries the notice in pushInfo and code801 the
        // id in connectEventId.
        if (event.action == StatusCodes.code501) {
            noticeSeen = MainFragment.pushInfo;
        } else if (event.action == StatusCodes.code801) {
            recycleSeen = MainFragment.connectEventId;
        }
    }

    @Test
    public void theTokenIsRegisteredAndKeptAndMessagesReachTheMainScreen() throws Exception {
        // The token goes to the server off the test thread, so the server's map is polled for up
        // to 10 s.
        service.onNewToken("token-1");
        AppTestSupport.waitUntil(() -> StandInServer.fcmTokens().containsValue("token-1"), 10000);
        // The token is also kept locally under key_fcm_token.
        assertEquals("token-1", ConfigPrefs.getInstance().getString("key_fcm_token", ""));

        // Set before setup so the main screen built next reads it.
        ConfigPrefs.getInstance().putBoolean("is_show_welcome", true);
        main = Robolectric.buildActivity(MainHomeActivity.class, new Intent(app, MainHomeActivity.class)).setup();
        // Lets the screen's scheduled start-up work run before the first message arrives.
        AppTestSupport.passTime(1000);

        // a "time" message: the main screen shows its title and text as a notification
        service.onMessageReceived(message("type", "time", "title", "Free time", "content", "One more hour"));
        AppTestSupport.passTime(500);
        // The time message shows under notification id 1 with its title and content as sent.
        Notification shown = shadowOf(notificationManager()).getNotification(1);
        assertNotNull(shown);
        assertEquals("Free time", shadowOf(shown).getContentTitle().toString());
        assertEquals("One more hour", shadowOf(shown).getContentText().toString());

        // a "notice" message: the main screen shows the notice
        service.onMessageReceived(message("type", "notice", "id", "7", "content", "Servers are back"));
        // Half a second lets the screen react to the notice event and show its dialog.
        AppTestSupport.passTime(500);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice != null && notice.isShowing());
        assertEquals("Servers are back", ((TextView) notice.findViewById(R.id.dialog_msg)).getText().toString());
    }

    @Test
    public void eachMessageTypeKeepsWhatItCarriesAndPostsItsEvent() {
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        // Numbers arrive as strings: id "7" and time "60" come out as the ints 7 and 60 on the
        // PushInfo.
        service.onMessageReceived(message("type", "notice", "id", "7", "title", "T", "content", "C",
                "time", "60", "button", "Open", "url", "http://127.0.0.1/n"));
        // Exactly one event for this message, since events was empty before it.
        assertEquals(Collections.singletonList(StatusCodes.code501), events);
        assertEquals(7, noticeSeen.getId());
        assertEquals("C", noticeSeen.getContent());
        assertEquals(60, noticeSeen.getTime());
        assertEquals("Open", noticeSeen.getButton());
        assertEquals("http://127.0.0.1/n", noticeSeen.getUrl());

        events.clear();
        // A login message stores its id in key_loginout_flag: "3" becomes 3, and code701 is
        // posted.
        service.onMessageReceived(message("type", "login", "id", "3"));
        assertEquals(Collections.singletonList(StatusCodes.code701), events);
        assertEquals(3, prefs.getInt("key_loginout_flag", 0));

        events.clear();
        service.onMessageReceived(message("type", "recycle", "id", "42"));
        assertEquals(Collections.singletonList(StatusCodes.code801), events);
        assertEquals(42, recycleSeen);

        events.clear();
        // video and website both keep title and content under the shared sns keys; video writes
        // its type to key_vpnnotification_video_type.
        service.onMessageReceived(message("type", "video", "title", "Watch", "content", "and earn"));
        assertEquals(Collections.singletonList(StatusCodes.code419), events);
        assertEquals("Watch", prefs.getString("key_vpnnotification_sns_title", ""));
        assertEquals("and earn", prefs.getString("key_vpnnotification_sns_centent", ""));
        assertEquals("video", prefs.getString("key_vpnnotification_video_type", ""));

        events.clear();
        // website writes its type to key_vpnnotification_sns_type instead, and posts code420.
        service.onMessageReceived(message("type", "website", "title", "Visit", "content", "our site"));
        assertEquals(Collections.singletonList(StatusCodes.code420), events);
        assertEquals("Visit", prefs.getString("key_vpnnotification_sns_title", ""));
        assertEquals("website", prefs.getString("key_vpnnotification_sns_type", ""));

        // no id reads as 0; an unknown type or an empty message does nothing
        events.clear();
        // Reading with default -1 proves the flag was written as 0, not left unset.
        service.onMessageReceived(message("type", "login"));
        assertEquals(0, prefs.getInt("key_loginout_flag", -1));
        events.clear();
        // An unknown type and an empty map both post nothing.
        service.onMessageReceived(message("type", "other", "id", "5"));
        service.onMessageReceived(message());
        assertTrue(events.isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    private static RemoteMessage message(String... pairs) {
        // Arguments alternate key and value; a later duplicate key overwrites an earlier one, and
        // an odd count throws on pairs[i + 1].
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return new RemoteMessage(data);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
