/*
 * Drives the keep-alive service through Robolectric. The app's onCreate is expected to start
 * TraceServiceImpl, and the test builds that service from the recorded start intent. The RxJava
 * computation scheduler is swapped for a TestScheduler, so ticks fire only when a test advances
 * virtual time. Foreground apps are faked through the shadow UsageStatsManager, StatusCodes posted
 * on EventBus are collected, and report lines reaching StandInServer are polled. setUp must run
 * before the service subscribes, and tearDown stops the service and resets every global it touched
 * so the two tests stay independent.
 */
package com.free.android.vpnova.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.AppTestSupport;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.standin.StandInServer;
import com.freevpn.android.nova.R;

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
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Keep-alive: the service the app starts at start-up (TraceServiceImpl) shows the ongoing status
 * notification (id 550) and its 1 s ticker (driven here by a test scheduler) asks for a connection
 * when a chosen app is in front and sends the run report every 900 ticks.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    /**
     * Package faked as the foreground app; the tests store it as the one auto-connect app,
     * labelled "Browser".
     */
    private static final String CHOSEN = "com.example.browser";

    /**
     * Synchronized so posts arriving on other threads don't race the test thread's contains
     * checks.
     */
    private final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Virtual time moves only when a test calls advanceTimeBy, so each second advanced fires
     * exactly one tick.
     */
    private final TestScheduler ticker = new TestScheduler();
    private Application app;

    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() {
        AppTestSupport.quietCrashReports();
        app = RuntimeEnvironment.getApplication();
        // Must run before the service starts: any interval created on the computation scheduler
        // afterwards runs on ticker instead of real time. RxJavaPlugins.reset in tearDown undoes
        // it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> ticker);
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        // The switch on and type 1 let the status notification post under id 550; the second test
        // turns the switch off to check the opposite.
        prefs.putBoolean("app_notification_flag", true);
        prefs.putInt("app_notification_type", 1);
        // Both run flags false, so the status starts with the not-connected text; the second test
        // sets key_new_ss_isrun to check the connected text.
        prefs.putBoolean("key_new_open_isrun", false);
        prefs.putBoolean("key_new_ss_isrun", false);
        prefs.save();
        // Clears recorded report lines so reported() sees only this test's lines.
        StandInServer.reset();
        // EventBus.getDefault is process-wide, so the subscriber is unregistered in tearDown;
        // otherwise a later test would also collect into this instance's list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Stopped before RxJavaPlugins is reset, so the next test starts without a running
        // instance.
        TraceServiceImpl.stopService();
        RxJavaPlugins.reset();
        // These static fields outlive the test, so they go back to off and an empty map.
        AppController.autoConnectEnabled = false;
        AppController.autoConnectData = new HashMap<>();
        // ConfigPrefs persists across tests in the process, so every value the tests change is put
        // back and saved.
        ConfigPrefs.getInstance().putBoolean("key_new_ss_isrun", false);
        ConfigPrefs.getInstance().putBoolean("key_auto_connect", false);
        ConfigPrefs.getInstance().putString("key_auto_connect_data_at", "");
        ConfigPrefs.getInstance().save();
    }

    @Subscribe
    public void onEvent(StatusCodes event) {
        events.add(event.action);
    }

    @Test
    public void theServiceStartedAtAppStartShowsTheStatusAutoConnectsAndReports() throws Exception {
        // auto-connect on for the chosen app, as its setting screen stores it; the next start reads it
        ConfigPrefs.getInstance().putBoolean("key_auto_connect", true);
        // The prefs hold the choice as JSON from package name to label, here
        // {"com.example.browser":"Browser"}.
        ConfigPrefs.getInstance().putString("key_auto_connect_data_at", "{\"" + CHOSEN + "\":\"Browser\"}");
        ConfigPrefs.getInstance().save();
        // Rerunning onCreate makes the app read these prefs and start the keep-alive service,
        // which the helper below then builds.
        app.onCreate();
        startTheServiceTheAppStarted();
        Notification status = shadowOf(notificationManager()).getNotification(550);
        assertNotNull(status);
        // FLAG_ONGOING_EVENT makes the status notification one the user can't swipe away.
        assertTrue((status.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Both run flags are false from setUp, so the state line shows the not-connected text.
        assertEquals(app.getString(R.string.notification_txt_connect), textOf(status, R.id.tv_state));

        // the chosen app comes to the front: the next tick asks for a connection
        inFront(CHOSEN);
        // One second fires one tick, which sees CHOSEN in front and posts code421.
        ticker.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(events.contains(StatusCodes.code421));
        // The report travels to the server off the test thread, so the test polls for up to 10 s
        // instead of asserting at once.
        AppTestSupport.waitUntil(() -> reported("count=autoconnect_app*1"), 10000);

        // the run report goes out at tick 900 (the first tick, at 1 s, counts 0)
        inFront("com.example.other");
        // With another app in front, later ticks make no request. Counting from 0 at 1 s, the tick
        // at 901 s counts 900, which sends type=run.
        ticker.advanceTimeBy(900, TimeUnit.SECONDS);
        AppTestSupport.waitUntil(() -> reported("type=run;"), 10000);
    }

    @Test
    public void theStatusFollowsTheSettingsAndOnlyAChosenAppInFrontAsksToConnect() throws Exception {
        // auto-connect on for the chosen app, as its setting screen leaves it
        HashMap<String, String> chosen = new HashMap<>();
        chosen.put(CHOSEN, "Browser");
        // Set in memory rather than through prefs, as the settings screen leaves them; tearDown
        // restores them.
        AppController.autoConnectEnabled = true;
        AppController.autoConnectData = chosen;
        // the status notification switched off
        ConfigPrefs.getInstance().putBoolean("app_notification_flag", false);
        // With app_notification_flag false the service starts but posts nothing under id 550.
        startTheServiceTheAppStarted();
        assertNull(shadowOf(notificationManager()).getNotification(550));

        // the app itself, an app not chosen, the chosen one with auto-connect off: no request
        inFront(app.getPackageName());
        // Each step's tick runs with a different app in front; one assertion below covers all
        // three, since events holds everything posted since setUp.
        ticker.advanceTimeBy(1, TimeUnit.SECONDS);
        inFront("com.example.other");
        ticker.advanceTimeBy(1, TimeUnit.SECONDS);
        // CHOSEN in front with the switch off shows that the switch, not just the list, gates the
        // request.
        AppController.autoConnectEnabled = false;
        inFront(CHOSEN);
        ticker.advanceTimeBy(1, TimeUnit.SECONDS);
        assertFalse(events.contains(StatusCodes.code421));

        // started again (as the next app start does) while a VPN runs: the status says connected
        TraceServiceImpl.stopService();
        // Cleared so the second start behaves like a fresh start after the stop above.
        TraceServiceImpl.stopRequested = false;
        ConfigPrefs.getInstance().putBoolean("app_notification_flag", true);
        ConfigPrefs.getInstance().putBoolean("key_new_ss_isrun", true);
        // Built from a new intent rather than through onCreate; startCommand passes start id 2 as
        // the next start would.
        Robolectric.buildService(TraceServiceImpl.class, new Intent(app, TraceServiceImpl.class)).create()
                .startCommand(0, 2);
        Notification status = shadowOf(notificationManager()).getNotification(550);
        assertNotNull(status);
        // key_new_ss_isrun true makes the state line show the connected text.
        assertEquals(app.getString(R.string.notification_txt_connected), textOf(status, R.id.tv_state));
    }

    // ---------------------------------------------------------------- helpers

    /** Creates and starts the service from the intent the app's start sent. */
    private void startTheServiceTheAppStarted() {
        // Robolectric queues every service the app started. Intents for other services are skipped
        // until one names TraceServiceImpl, and the assertion fails once the queue runs dry.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("the app started no keep-alive service", started);
        } while (!TraceServiceImpl.class.getName().equals(started.getComponent().getClassName()));
        // create then startCommand runs onCreate, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(TraceServiceImpl.class, started).create().startCommand(0, 1);
    }

    /** Makes the usage stats say this package was used last, just now. */
    private void inFront(String packageName) throws InterruptedException {
        // The short sleep makes this entry's lastTimeUsed later than any earlier one's, so this
        // package is the most recently used.
        Thread.sleep(5);
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // One daily-interval entry spanning the last second, with last use at now.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    private static boolean reported(String part) {
        for (String line : StandInServer.reportLines()) {
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private String textOf(Notification notification, int id) {
        // Inflates the notification's RemoteViews into a throwaway parent to read the text the
        // user would see.
        TextView text = notification.contentView.apply(app, new FrameLayout(app)).findViewById(id);
        return text.getText().toString();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
