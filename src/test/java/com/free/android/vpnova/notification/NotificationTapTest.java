/*
 * Shows the connected notification through the app's notifier, inflates its custom content view
 * and clicks the state text. It then runs the main looper, so the broadcast reaches the app's
 * receiver and the receiver starts the main screen. Finally it checks that another button id in
 * the same broadcast starts nothing, and that the VPN engine's configure intent also targets the
 * main screen.
 */
package com.free.android.vpnova.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.free.android.vpnova.AppTestSupport;
import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.freevpn.android.nova.R;
import com.github.shadowsocks.Core;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The status notification's tap: its state line broadcasts to VpnRecordReceiver (registered at the
 * app's start), which opens the main screen; so does the VPN engine's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    private Application app;

    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() {
        AppTestSupport.quietCrashReports();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tappingTheStatusLineOpensTheMainScreen() {
        NotificationHelper.getNotifier(app).showConnectedNotification(0, 2, "");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the id the status notification is posted under.
        Notification status = shadowOf(manager).getNotification(550);
        assertNotNull(status);
        // The channel must exist too; from API 26 on, a notification on a missing channel isn't
        // shown.
        assertEquals("notify_record", status.getChannelId());
        assertNotNull(manager.getNotificationChannel("notify_record"));

        // Applying the RemoteViews gives real views, whose click fires the pending intent set on
        // them.
        View shown = status.contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.tv_state).performClick();
        // Idling delivers the broadcast and lets the receiver start the activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = AppTestSupport.nextStartedActivity();
        assertNotNull(opened);
        assertEquals(MainHomeActivity.class.getName(), opened.getComponent().getClassName());

        // another button id opens nothing
        app.sendBroadcast(new Intent("com.android.vpnova.notify.record").setPackage(app.getPackageName())
                .putExtra("ButtonId", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Null here also depends on the first started activity having already been taken by the
        // nextStartedActivity call above.
        assertNull(AppTestSupport.nextStartedActivity());

        // the VPN engine's own notification opens the main screen too (set at the app's start)
        Intent engineTap = shadowOf(Core.configureIntent.invoke(app)).getSavedIntent();
        assertEquals(MainHomeActivity.class.getName(), engineTap.getComponent().getClassName());
    }
}
