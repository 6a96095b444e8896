/*
 * Exercises the connectivity receiver by faking network state with Robolectric shadows and sending
 * CONNECTIVITY_ACTION broadcasts. After each broadcast it reads the StatusCodes posted on EventBus
 * and the notification under id 551. Each check is a disconnect followed by a connect, and the
 * disconnect also cancels all notifications, so a leftover 551 can't pass a later check. Because
 * the tips show only part of the time, positive checks retry up to TRIES times and negative checks
 * must hold on every one. setUp writes every switch and flag the receiver reads, and tearDown puts
 * back the ones the tests change.
 */
package com.free.android.vpnova.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.free.android.vpnova.AppTestSupport;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.android.vpnova.ui.setting.model.ConnectWifiInfo;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network-change tips: the receiver the app registers at start (IMNetConnectChange) turns a
 * connectivity broadcast into status events and, when the settings allow and no VPN runs, the tips
 * notification (id 551); the screen-off broadcast posts its event.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTipsTest {

    /** The tips gate lets 70 % through; 60 tries all failing has odds 0.3^60 (about 4e-32). */
    private static final int TRIES = 60;

    /**
     * Synchronized so posts arriving on other threads don't race the test thread's checks.
     */
    private final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Set only by the test that opens the main screen; tearDown destroys it when present.
     */
    private ActivityController<MainHomeActivity> main;
    private Application app;

    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() {
        AppTestSupport.quietCrashReports();
        app = RuntimeEnvironment.getApplication();
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        // All three tips switches on: insecure Wi-Fi, secured Wi-Fi and mobile data.
        prefs.putBoolean("app_unsecuritywifi_flag", true);
        prefs.putBoolean("app_securitywifi_flag", true);
        prefs.putBoolean("app_network_flag", true);
        // No VPN running or connecting, so nothing holds the tips back at the start.
        prefs.putBoolean("key_new_open_isrun", false);
        prefs.putBoolean("key_new_ss_isrun", false);
        prefs.putBoolean("key_new_open_connecting", false);
        prefs.putBoolean("key_app_background_count", false);
        prefs.putString("app_savewifi_data", "");
        prefs.save();
        // Registered before the disconnect below, so that broadcast's event also lands in events;
        // each helper clears the list before it connects.
        EventBus.getDefault().register(this);
        // The first broadcast after registering is skipped; a "no network" one also clears the
        // remembered connection.
        disconnect();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // main is non-null only after the tap test; destroying it keeps its subscribers from
        // seeing the next test's events.
        if (main != null) {
            main.pause().stop().destroy();
        }
        // ConfigPrefs persists between tests, so the flags and trusted list the tests change are
        // restored and saved.
        ConfigPrefs.getInstance().putBoolean("key_new_ss_isrun", false);
        ConfigPrefs.getInstance().putBoolean("app_unsecuritywifi_flag", true);
        ConfigPrefs.getInstance().putBoolean("app_network_flag", true);
        ConfigPrefs.getInstance().putString("app_savewifi_data", "");
        ConfigPrefs.getInstance().save();
    }

    @Subscribe
    public void onEvent(StatusCodes event) {
        events.add(event.action);
    }

    @Test
    public void aConnectionShowsTheTipsForItsKindAndTheTapOpensTheMainScreen() throws Exception {
        // insecure (open) Wi-Fi
        Notification tips = connectUntilTips(ConnectivityManager.TYPE_WIFI, "cafe", "[ESS]");
        // Open Wi-Fi posts both code421 and codeUnsecureWifi. events was cleared just before the
        // connect that showed the tips, so these come from that connect.
        assertTrue(events.contains(StatusCodes.code421));
        assertTrue(events.contains(StatusCodes.codeUnsecureWifi));
        // The insecure tips text is one of two strings; the message argument passes the actual
        // text so a failure shows it.
        assertTrue(textOf(tips), textOf(tips).equals(app.getString(R.string.setting_txt_protection2))
                || textOf(tips).equals(app.getString(R.string.setting_txt_protection3)));

        // secured Wi-Fi
        tips = connectUntilTips(ConnectivityManager.TYPE_WIFI, "home", "[WPA2-PSK-CCMP][ESS]");
        assertTrue(events.contains(StatusCodes.codeSecureWifi));
        // The tap intent's vpn_notifi_key tells the main screen which tips it came from: 1 for
        // secured Wi-Fi, 3 for mobile, and 2 for the open Wi-Fi tap checked below.
        assertEquals(1, shadowOf(tips.contentIntent).getSavedIntent().getIntExtra("vpn_notifi_key", 0));

        // mobile data
        tips = connectUntilTips(ConnectivityManager.TYPE_MOBILE, null, null);
        assertTrue(events.contains(StatusCodes.codeMobileNetwork));
        assertEquals(3, shadowOf(tips.contentIntent).getSavedIntent().getIntExtra("vpn_notifi_key", 0));

        // losing the network posts codeInvalid; the screen going off posts code614
        events.clear();
        // A null active network followed by the broadcast yields codeInvalid.
        disconnect();
        assertTrue(events.contains(StatusCodes.codeInvalid));
        // sendBroadcast only queues the intent; idling the main looper delivers it before the
        // assertion.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains(StatusCodes.code614));

        // tapping the tips opens the main screen, which offers to connect
        tips = connectUntilTips(ConnectivityManager.TYPE_WIFI, "cafe", "[ESS]");
        // Firing the PendingIntent makes Robolectric record the activity start instead of
        // launching it.
        tips.contentIntent.send();
        Intent tap = AppTestSupport.nextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(2, tap.getIntExtra("vpn_notifi_key", 0));
        // Set before setup so that the screen built from the tap reads it.
        ConfigPrefs.getInstance().putBoolean("is_show_welcome", true);
        main = Robolectric.buildActivity(MainHomeActivity.class, tap).setup();
        // Lets 500 ms of work the screen scheduled run, so the offer dialog is up before it is
        // looked for.
        AppTestSupport.passTime(500);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer != null && offer.isShowing());
        assertEquals(app.getString(R.string.main_txt_protect_network),
                ((TextView) offer.findViewById(R.id.dialog_msg)).getText().toString());
    }

    @Test
    public void noTipsOnATrustedWifiWithTheSwitchOffOrWhileAVpnRuns() {
        // a trusted Wi-Fi (the settings store the SSID as the system gives it, in quotes)
        ConnectWifiInfo trusted = new ConnectWifiInfo();
        // The bssid field holds the quoted network name too, not a hardware address.
        trusted.setBssid("\"home\"");
        trusted.setWifiName("\"home\"");
        // The trusted list is stored as JSON of ConnectWifiInfo objects, here a list of one.
        ConfigPrefs.getInstance().putString("app_savewifi_data", VpnHelper.toJson(Collections.singletonList(trusted)));
        assertNoTips(ConnectivityManager.TYPE_WIFI, "home", "[WPA2-PSK-CCMP][ESS]");
        // On the trusted network the connect posts only codeDefault, exactly once, since events is
        // cleared before each connect.
        assertEquals(Collections.singletonList(StatusCodes.codeDefault), events);

        // the insecure Wi-Fi and mobile data switches turned off
        ConfigPrefs.getInstance().putBoolean("app_unsecuritywifi_flag", false);
        ConfigPrefs.getInstance().putBoolean("app_network_flag", false);
        // With the insecure switch off, open Wi-Fi posts no code421 request either; events holds
        // the last try's posts.
        assertNoTips(ConnectivityManager.TYPE_WIFI, "cafe", "[ESS]");
        assertFalse(events.contains(StatusCodes.code421));
        assertNoTips(ConnectivityManager.TYPE_MOBILE, null, null);
        // With the mobile switch off, the connect posts nothing at all, not even
        // codeMobileNetwork.
        assertTrue(events.isEmpty());

        // switches on but a VPN running: the events still go out, the tips don't
        ConfigPrefs.getInstance().putBoolean("app_network_flag", true);
        // Mobile switch back on while a VPN runs: codeMobileNetwork is still posted, but 551 must
        // not show on any of the TRIES.
        ConfigPrefs.getInstance().putBoolean("key_new_ss_isrun", true);
        assertNoTips(ConnectivityManager.TYPE_MOBILE, null, null);
        assertTrue(events.contains(StatusCodes.codeMobileNetwork));
    }

    // ---------------------------------------------------------------- helpers

    /** Connects (after a disconnect) TRIES times; the tips must never show. */
    private void assertNoTips(int type, String ssid, String capabilities) {
        // With the gate passing 70 % of the time, a path that allowed the tips would almost surely
        // show them once in 60 tries, so none showing means the path blocks them.
        for (int i = 0; i < TRIES; i++) {
            disconnect();
            events.clear();
            connect(type, ssid, capabilities);
            assertNull(shadowOf(notificationManager()).getNotification(551));
        }
    }

    /** Connects (after a disconnect) until the tips show, at most TRIES times; returns them. */
    private Notification connectUntilTips(int type, String ssid, String capabilities) {
        for (int i = 0; i < TRIES; i++) {
            // Disconnecting first makes each connect a change, and its cancelAll removes any
            // earlier 551.
            disconnect();
            events.clear();
            connect(type, ssid, capabilities);
            // Null means this try's gate held the tips back; the next iteration tries again.
            Notification tips = shadowOf(notificationManager()).getNotification(551);
            if (tips != null) {
                return tips;
            }
        }
        // Reached only after TRIES connects without the tips, which the class comment puts at
        // about 4e-32 when the path allows them.
        throw new AssertionError("the tips notification never showed");
    }

    private void connect(int type, String ssid, String capabilities) {
        // Mobile connects pass a null ssid and skip the Wi-Fi setup, leaving whatever Wi-Fi info
        // an earlier connect set.
        if (ssid != null) {
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            // COMPLETED makes the Wi-Fi connection look fully associated.
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(wifi).setConnectionInfo(info);
            ScanResult scan = new ScanResult();
            scan.SSID = ssid;
            // A capabilities string of "[ESS]" alone means open Wi-Fi, while one with a WPA2 entry
            // means secured.
            scan.capabilities = capabilities;
            shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        }
        // Arguments: detailed state, network type, subtype 0, available true, state CONNECTED.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // The receiver reads this as the active network once the broadcast arrives.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        broadcast();
    }

    private void disconnect() {
        // Clears 551 along with everything else so each check starts with no tips posted.
        notificationManager().cancelAll();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        broadcast();
    }

    private void broadcast() {
        // Sent and then delivered by idling the main looper, so the receiver has run when this
        // returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String textOf(Notification notification) {
        FrameLayout parent = new FrameLayout(app);
        // tv_connect_name is the view holding the tips text.
        TextView text = notification.contentView.apply(app, parent).findViewById(R.id.tv_connect_name);
        return text.getText().toString();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
