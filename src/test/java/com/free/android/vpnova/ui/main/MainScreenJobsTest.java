/*
 * Drives the app's start and main screen end to end under Robolectric, always entering through the
 * splash LoadingActivity and checking which screens open, what lands in ConfigPrefs and which
 * requests reach StandInServer. State that outlives a test in one process is wiped in setUp: the
 * server's records, the ConfigPrefs singleton through reflection, both VPN engines, and
 * MainFragment's static connect flags. The helpers form one path: startApp stores the consent flag
 * and runs the splash until nextScreen yields MainHomeActivity, tapConnect lets the screen settle
 * and taps the visible circle button, and answer opens each started screen, taps a button and
 * hands its result back to home. Robolectric neither runs started services nor returns activity
 * results by itself, so answer and runOpenVpnService do both explicitly.
 */
package com.free.android.vpnova.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.free.android.vpnova.AppTestSupport;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.browser.BrowserWebActivity;
import com.free.android.vpnova.ui.guide.PreGuideActivity;
import com.free.android.vpnova.ui.login.LoginActivity;
import com.free.android.vpnova.ui.setting.VipAndSVipMainActivity;
import com.free.android.vpnova.ui.setting.VipAndSVipMainFragment;
import com.free.android.vpnova.ui.setting.VipMainInfoActivity;
import com.free.android.vpnova.ui.setting.VpnAboutActivity;
import com.free.android.vpnova.ui.setting.VpnAccountSettingActivity;
import com.free.android.vpnova.ui.setting.VpnForPcActivity;
import com.free.android.vpnova.ui.setting.VpnSettingActivity;
import com.free.android.vpnova.ui.speed.SpeedActivity;
import com.free.android.vpnova.ui.speed.SpeedFragment;
import com.free.android.vpnova.ui.vpnconnect.CloseVpnDialogActivity;
import com.free.android.vpnova.ui.vpnconnect.VpnServerConnectStopActivity;
import com.free.android.vpnova.ui.vpnconnect.VpnServerFragment;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.standin.StandInServer;
import com.freevpn.android.nova.R;
import com.github.shadowsocks.Core;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The jobs of the program's start and main screen, run as a user would from the launcher screen
 * against the servers' stand-in: first-run guide, consent, the main screen's entries and tabs,
 * connect, disconnect with its summary, protocol choice and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Runs once for the whole class, so the servers stay up across tests; per-test server state is
     * cleared in setUp by StandInServer.reset instead.
     */
    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.quietCrashReports();
        StandInServer.reset();
        freshPrefs();
        // Both engines are brought down before each test so that isVpnRunning, Core.getState and
        // VpnStatus checks start from a stopped state rather than from a tunnel an earlier test
        // left running.
        Core.stopService();
        Robolectric.buildService(OpenVPNService.class).create().destroy();
        // These are static fields, so they survive from test to test; false is the idle state that
        // the waitUntil calls below wait to see again after a connect.
        MainFragment.connectingState = false;
        MainFragment.connectEventId = 0;
        // Consent given earlier, as Robolectric keeps the prepare result across tests.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void tearDown() throws Exception {
        // Clearing again after the test keeps values written here from reaching the next test
        // class run in the same process.
        freshPrefs();
    }

    /** The prefs singleton outlives the test's application: each test starts on empty prefs. */
    private static void freshPrefs() throws Exception {
        // Looks up the private static field by its name "instance", so renaming it in ConfigPrefs
        // makes every test fail with NoSuchFieldException; setting it to null makes the next
        // getInstance build a new, empty prefs object.
        Field instance = ConfigPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void firstRunShowsTheGuideWhoseTrialIsAnsweredUnpaidAndWhoseCloseGoesHome() {
        // The server's guide setting makes the splash route to PreGuideActivity instead of
        // MainHomeActivity; the 20 s timeout covers the splash's 10 s countdown.
        StandInServer.setUserGuidePopup(2);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent next = nextScreen(20000);
        assertEquals(PreGuideActivity.class.getName(), next.getComponent().getClassName());
        PreGuideActivity guide = open(next);
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.vp_guild)).getAdapter().getCount());

        // Tapping pay in the guide is answered unpaid: one second later the guide is still open,
        // no purchase request has reached the server and the user is not SVIP.
        guide.findViewById(R.id.tv_svip_pay).performClick();
        AppTestSupport.passTime(1000);
        assertFalse(guide.isFinishing());
        assertFalse(StandInServer.requests().contains("POST /svip/android"));
        assertFalse(VpnHelper.isSvip());

        guide.findViewById(R.id.iv_close).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainHomeActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());

        // The guide was shown: the next start goes straight to the main screen.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Prefs are not reset within a test, so the stored record of the guide having been shown
        // sends this second start straight to MainHomeActivity.
        assertEquals(MainHomeActivity.class.getName(), nextScreen(20000).getComponent().getClassName());
    }

    @Test
    public void theMainScreenAsksForConsentOnceAndLinksTheAgreement() {
        // Called with no argument, so is_show_welcome is left unset on the fresh prefs and
        // MainHomeActivity starts WelComeActivity first.
        ActivityController<MainHomeActivity> home = startApp();
        Intent welcome = AppTestSupport.nextStartedActivity();
        assertEquals(WelComeActivity.class.getName(), welcome.getComponent().getClassName());
        WelComeActivity consent = open(welcome);

        consent.findViewById(R.id.tv_user_agreement).performClick();
        Intent page = AppTestSupport.nextStartedActivity();
        assertEquals(BrowserWebActivity.class.getName(), page.getComponent().getClassName());
        BrowserWebActivity browser = open(page);
        // ShadowWebView records the last loaded URL, so this checks that the agreement link
        // resolves against StandInServer.baseUrl.
        String url = ((ShadowWebView) shadowOf((android.webkit.WebView) browser.findViewById(R.id.wv_browser))).getLastLoadedUrl();
        assertEquals(StandInServer.baseUrl() + "/html/en/agree.html", url);

        consent.findViewById(R.id.tv_start_vpn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        // Robolectric does not deliver activity results on its own: the consent screen's RESULT_OK
        // and result intent are handed back to home by hand, and home must stay open after getting
        // them.
        shadowOf(home.get()).receiveResult(welcome, Activity.RESULT_OK, shadowOf(consent).getResultIntent());
        assertFalse(home.get().isFinishing());

        // Consent is asked once.
        startApp();
        // The consent flag written during the first start survives in prefs, so the second start
        // queues no screen at all and nextStartedActivity returns null.
        assertNull(AppTestSupport.nextStartedActivity());
    }

    @Test
    public void theMainScreenOpensEveryScreenNothingElseOpensAndHostsTheTabs() {
        // Consent is stored first so that WelComeActivity does not take the first queued intent
        // ahead of the menu screens.
        ConfigPrefs.getInstance().putBoolean("is_show_welcome", true);
        ConfigPrefs.getInstance().commit();
        ActivityController<MainHomeActivity> controller = startApp();
        MainHomeActivity home = controller.get();
        // Parallel arrays: clicking entries[i] must open screens[i], so adding or reordering an
        // entry means changing both arrays in step.
        int[] entries = {R.id.tv_menu_speed, R.id.tv_menu_settings, R.id.tv_menu_vip, R.id.tv_menu_vipinfo,
                R.id.tv_menu_account, R.id.tv_menu_login, R.id.tv_menu_pc, R.id.tv_menu_about};
        Class<?>[] screens = {SpeedActivity.class, VpnSettingActivity.class, VipAndSVipMainActivity.class,
                VipMainInfoActivity.class, VpnAccountSettingActivity.class, LoginActivity.class, VpnForPcActivity.class,
                VpnAboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        }

        home.findViewById(R.id.tab_speed).performClick();
        assertShown(home, "tab_speed", SpeedFragment.class);
        home.findViewById(R.id.tab_server).performClick();
        VpnServerFragment servers = assertShown(home, "tab_server", VpnServerFragment.class);
        RecyclerView rows = servers.getView().findViewById(R.id.recycler_view);
        // The server list fills in asynchronously from StandInServer, so the test polls for up to
        // 10 s until a bound row named Germany exists before tapping it.
        AppTestSupport.waitUntil(() -> row(rows, "Germany") != null, 10000);

        // A server picked in the servers tab becomes the home tab's server, which is shown again.
        row(rows, "Germany").performClick();
        assertShown(home, "tab_vpn", MainFragment.class);
        MainFragment main = (MainFragment) home.getSupportFragmentManager().findFragmentByTag("tab_vpn");
        assertEquals("Germany", text(main, R.id.tv_main_server));
        assertEquals(201, ConfigPrefs.getInstance().getInt("vpn_sel_server_id_new_", 0));
        // Throws away whatever screen the pick started, so the next nextStartedActivity call reads
        // the intent from the free list's go link.
        AppTestSupport.nextStartedActivity();

        home.findViewById(R.id.tab_server).performClick();
        assertFalse(main.isVisible());
        // The free list's "go" link opens the VIP tab (MainHomeLauncher.launchTab(activity, 1, true)).
        servers.getView().findViewById(R.id.tv_free_go).performClick();
        // The go link starts home again; controller.newIntent delivers that intent to the running
        // home as onNewIntent, and the clock then runs so the tab switch is applied.
        controller.newIntent(AppTestSupport.nextStartedActivity());
        AppTestSupport.passTime(500);
        assertShown(home, "tab_vip", VipAndSVipMainFragment.class);
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("tab_vpn").isVisible());
        // The VIP tab's images load through this application's Glide: let them finish here.
        AppTestSupport.passTime(1000);
        // Tearing the screen down here ends its lifecycle within the test rather than leaving it
        // alive for the next one.
        controller.pause().stop().destroy();
    }

    @Test
    public void connectTakesTheFastestFreeServerAndShowsConnected() {
        MainHomeActivity home = startApp(true);
        Intent consent = new Intent("vpn.consent");
        // A non-null prepare result makes VpnService.prepare ask for the system's consent, whereas
        // setUp's null means consent was already granted.
        ShadowVpnService.setPrepareResult(consent);
        MainFragment main = tapConnectAsNewUser(home);

        // The system's consent is asked first; the engine starts only once it is given.
        Intent asked = nextScreen(15000);
        assertTrue(consent.filterEquals(asked));
        // Two seconds pass with no answer to the consent request while the engine stays stopped,
        // which shows that the start waits for the result.
        AppTestSupport.passTime(2000);
        assertFalse(MainFragment.isVpnRunning());
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        AppTestSupport.waitUntil(() -> MainFragment.isVpnRunning() && !MainFragment.connectingState, 15000);

        assertEquals(home.getString(R.string.main_txt_connected), text(main, R.id.tv_main_connect));
        assertTrue(StandInServer.requests().contains("POST /v2/server/start"));
        assertEquals(Core.State.Connected, Core.getState());
        // The running profile and the saved connection record point at the local StandInServer,
        // down to its UDP port, so the connect used the server record the test server handed out.
        assertEquals("127.0.0.1", Core.currentProfile().getHost());
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        // With no protocol chosen beforehand, the connect runs on the ss engine, which is why Core
        // reports Connected above.
        assertEquals("ss", prefs.getString("key_vpn_connect_type", ""));
        assertTrue(prefs.getBoolean("key_new_ss_isrun", false));
        assertTrue(prefs.getLong("key_connect_time", 0) > 0);
        assertTrue(prefs.getString("vpn_connect_server_json", "").contains("\"vpnType\":1"));
        assertTrue(prefs.getString("vpn_connect_server_info_json", "").contains(
                "\"port\":" + StandInServer.udpPort()));
    }

    @Test
    public void aRefusedConsentLeavesTheScreenNotConnected() {
        MainHomeActivity home = startApp(true);
        ShadowVpnService.setPrepareResult(new Intent("vpn.consent"));
        MainFragment main = tapConnectAsNewUser(home);

        // Answering the consent request with RESULT_CANCELED must leave the connecting flag off,
        // the engine stopped and the button label at connect.
        shadowOf(home).receiveResult(nextScreen(15000), Activity.RESULT_CANCELED, null);
        AppTestSupport.passTime(2000);
        assertFalse(MainFragment.connectingState);
        assertFalse(MainFragment.isVpnRunning());
        assertEquals(home.getString(R.string.main_txt_connect), text(main, R.id.tv_main_connect));
    }

    @Test
    public void stopAsksFirstThenEndsTheSessionAndShowsItsMinutes() throws Exception {
        MainHomeActivity home = startApp(true);
        MainFragment main = connect(home);
        // Real time, not Robolectric's clock, is let pass beyond one second so the session has a
        // length, and the summary screen is expected to show 1 for it.
        Thread.sleep(1100);

        clickCircle(main);
        Intent ask = AppTestSupport.nextStartedActivity();
        assertEquals(CloseVpnDialogActivity.class.getName(), ask.getComponent().getClassName());
        // The stop confirmation is answered through its tv_stop button, and only after that result
        // is handed back does the engine stop.
        answer(home, ask, R.id.tv_stop);
        assertFalse(MainFragment.isVpnRunning());
        assertEquals(home.getString(R.string.main_txt_connect), text(main, R.id.tv_main_connect));

        Intent summary = AppTestSupport.nextStartedActivity();
        assertEquals(VpnServerConnectStopActivity.class.getName(), summary.getComponent().getClassName());
        VpnServerConnectStopActivity stop = open(summary);
        // Waits until both the end-of-session request has reached the server and the summary shows
        // 1, because both arrive asynchronously.
        AppTestSupport.waitUntil(() -> StandInServer.requests().contains("POST /v2/server/end")
                && "1".equals(((TextView) stop.findViewById(R.id.tv_connect_time)).getText().toString()), 5000);

        // Connecting again asks nothing more and reaches the same server.
        String server = text(main, R.id.tv_main_server);
        // Null means no confirmation or new-user screen appears this time: those screens come only
        // on the first connect, and this one goes straight to the engine.
        assertNull(tapConnect(home, main));
        AppTestSupport.waitUntil(() -> MainFragment.isVpnRunning() && !MainFragment.connectingState, 15000);
        assertEquals(server, text(main, R.id.tv_main_server));
        assertEquals(home.getString(R.string.main_txt_connected), text(main, R.id.tv_main_connect));
    }

    @Test
    public void theMainScreenOpenedWhileConnectedShowsTheRunningConnection() {
        MainHomeActivity first = startApp(true);
        connect(first);

        // A second MainHomeActivity is built directly, not through the splash, while the first
        // screen's connection is still running.
        MainHomeActivity again = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        MainFragment main = (MainFragment) again.getSupportFragmentManager().findFragmentByTag("tab_vpn");
        AppTestSupport.passTime(2000);
        // The label shows the running server, by its group's or its own name as the list answers.
        assertFalse(text(main, R.id.tv_main_server).isEmpty());
        // The label must name the running server, not show the fastest-server text the screen
        // shows when idle.
        assertNotEquals(again.getString(R.string.index_txt_fastest), text(main, R.id.tv_main_server));
        assertEquals(again.getString(R.string.main_txt_connected), text(main, R.id.tv_main_connect));
        assertEquals(View.VISIBLE, main.rootView.findViewById(R.id.tv_main_time).getVisibility());
    }

    @Test
    public void theChosenProtocolRunsTheNextConnectOnOpenVpn() {
        MainHomeActivity home = startApp(true);
        home.findViewById(R.id.tv_menu_protocol).performClick();
        ProtocolActivity protocol = open(AppTestSupport.nextStartedActivity());
        // Picking protocol a and leaving with back stores the connect type as "open" by the time
        // the screen is gone.
        protocol.findViewById(R.id.ll_protocol_a).performClick();
        protocol.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals("open", ConfigPrefs.getInstance().getString("key_vpn_connect_type", ""));

        MainFragment main = (MainFragment) home.getSupportFragmentManager().findFragmentByTag("tab_vpn");
        // On this path a single screen opens before the engine starts, and it is answered through
        // its tv_connect button.
        answer(home, tapConnect(home, main), R.id.tv_connect);
        // The app only asks for OpenVPNService to be started; the helper creates and starts it so
        // the tunnel actually comes up.
        ServiceController<OpenVPNService> engine = runOpenVpnService();
        AppTestSupport.waitUntil(() -> !MainFragment.connectingState, 5000);

        assertTrue(VpnStatus.isVPNActive());
        // The OpenVPN engine carries the tunnel here, so the ss engine's Core must not report
        // Connected.
        assertFalse(Core.getState() == Core.State.Connected);
        assertTrue(ConfigPrefs.getInstance().getBoolean("key_new_open_isrun", false));
        assertEquals(home.getString(R.string.main_txt_connected), text(main, R.id.tv_main_connect));

        // A server picked while the tunnel runs is connected once the stopped engine is down,
        // which the engine reports some time after the stop call.
        int starts = Collections.frequency(StandInServer.requests(), "POST /v2/server/start");
        home.findViewById(R.id.tv_main_server).performClick();
        // The picker's result is faked as a JSON server record with id 401 named Singapore, handed
        // back under the select_vpn_server_obj extra.
        shadowOf(home).receiveResult(AppTestSupport.nextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(
                "select_vpn_server_obj", "{\"id\":401,\"name\":\"Singapore\",\"code\":\"sg-sin\",\"type\":1,\"vpnType\":1}"));
        AppTestSupport.passTime(1000);
        // Destroying the running service makes the engine go down; the app then starts
        // OpenVPNService again for the new server, and that start must be run by hand as well.
        engine.destroy();
        runOpenVpnService();
        AppTestSupport.waitUntil(() -> VpnStatus.isVPNActive() && !MainFragment.connectingState, 5000);
        assertEquals(starts + 1, Collections.frequency(StandInServer.requests(), "POST /v2/server/start"));
        assertEquals("Singapore", text(main, R.id.tv_main_server));
        assertEquals(home.getString(R.string.main_txt_connected), text(main, R.id.tv_main_connect));
    }

    /** Robolectric runs no started service by itself: runs the OpenVPN service the app starts. */
    private static ServiceController<OpenVPNService> runOpenVpnService() {
        // A one-element array lets the lambda store the intent, since a lambda cannot assign a
        // captured local variable.
        Intent[] service = new Intent[1];
        AppTestSupport.waitUntil(() -> {
            // Each poll takes the next queued started service and skips any that is not
            // OpenVPNService, polling until the OpenVPN start shows up or 10 s run out.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && OpenVPNService.class.getName().equals(started.getComponent().getClassName())) {
                service[0] = started;
            }
            return service[0] != null;
        }, 10000);
        // Creates the service with the app's own intent and calls onStartCommand with flags 0 and
        // start id 1, which is what the platform would do for a first start.
        return Robolectric.buildService(OpenVPNService.class, service[0]).create().startCommand(0, 1);
    }

    @Test
    public void aNewerVersionIsOfferedOnTheMainScreen() {
        // The second argument, 0 here and 1 below, separates an optional offer from a forced one,
        // as the assertions on cancelability and on closing the screen show.
        StandInServer.setVersionRecord("99", "0", "Faster servers", StandInServer.baseUrl() + "/download");
        startApp(true);
        AppTestSupport.waitUntil(() -> StandInServer.requests().contains("POST /menu/version")
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Faster servers", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_title_update),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        // A forced update can't be put off: closing its offer closes the main screen.
        StandInServer.setVersionRecord("99", "1", "Required", StandInServer.baseUrl() + "/download");
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // Waits for a dialog other than the first offer, because the latest-dialog shadow still
        // returns that earlier one until a new dialog opens.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog forced = ShadowDialog.getLatestDialog();
        // A forced offer cannot be dismissed with back or by tapping outside it, and its cancel
        // button closes home.
        assertFalse(shadowOf(forced).isCancelable());
        forced.findViewById(R.id.dialog_btn_cancel).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void anAdWithNoHeadlineHidesItsTemplateNotTheWindow() {
        MainHomeActivity home = startApp(true);
        MainFragment main = (MainFragment) home.getSupportFragmentManager().findFragmentByTag("tab_vpn");
        // Closing the SVIP offer loads the SVIP native ad; the ads' stand-in gives it no headline.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        // Closing the SVIP offer through its back button is what triggers loading the native ad
        // checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_title_back).performClick();
        AppTestSupport.passTime(1000);

        // An ad loaded with no headline must hide only its own view, while the activity window
        // stays visible.
        assertFalse(main.mediumAdView.hasHeadline);
        assertEquals(View.GONE, main.mediumAdView.getVisibility());
        assertEquals(View.VISIBLE, home.getWindow().getDecorView().getVisibility());
    }

    @Test
    public void aMainScreenClosedAtOnceTakesItsDelayedTasksWithIt() throws Exception {
        // A forced update offer is arranged so that the screen closes as soon as its ok button is
        // tapped.
        StandInServer.setVersionRecord("99", "1", "Required", StandInServer.baseUrl() + "/download");
        ConfigPrefs.getInstance().putBoolean("is_show_welcome", true);
        ConfigPrefs.getInstance().commit();
        ActivityController<MainHomeActivity> controller = startApp();
        // The offer is waited for without letting the screen's clock run.
        for (long end = System.currentTimeMillis() + 5000; ShadowDialog.getLatestDialog() == null
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(controller.get().isFinishing());
        // After the screen is destroyed the clock is let run 3 s, so any delayed task it left
        // queued would run against a destroyed activity and fail the test.
        controller.pause().stop().destroy();
        AppTestSupport.passTime(3000);
    }

    // ---------------------------------------------------------------- helpers

    private static MainHomeActivity startApp(boolean consented) {
        // The flag is committed before the splash starts, so the main screen reads it when
        // deciding whether to ask for consent.
        ConfigPrefs.getInstance().putBoolean("is_show_welcome", consented);
        ConfigPrefs.getInstance().commit();
        return startApp().get();
    }

    /** Starts the app from its launcher screen, the splash, and opens the main screen it goes to. */
    private static ActivityController<MainHomeActivity> startApp() {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent next = nextScreen(20000);
        assertEquals(MainHomeActivity.class.getName(), next.getComponent().getClassName());
        // Android destroys a finished screen soon after; Robolectric leaves that to the test.
        if (splash.get().isFinishing()) {
            splash.pause().stop().destroy();
        }
        // Home is built from the splash's own intent so that any extras the splash set reach it as
        // in a real launch.
        return Robolectric.buildActivity(MainHomeActivity.class, next).setup();
    }

    /** The next screen the app opens, letting the clock run (the splash counts down 10 s). */
    private static Intent nextScreen(long timeoutMs) {
        // Each poll runs the clock 100 ms and then takes the next started activity, stopping at
        // the first one found, so a 10 s splash countdown needs about 100 polls.
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> {
            if (next[0] == null) {
                AppTestSupport.passTime(100);
                next[0] = AppTestSupport.nextStartedActivity();
            }
            return next[0] != null;
        }, timeoutMs);
        return next[0];
    }

    private static <T extends Activity> T open(Intent intent) {
        try {
            return AppTestSupport.open(intent);
        } catch (ClassNotFoundException e) {
            // The checked exception from AppTestSupport.open is turned into an AssertionError so
            // the test fails at this point.
            throw new AssertionError(e);
        }
    }

    /**
     * A new free user's first connect: the protocol is confirmed, the new-user offer comes next
     * and its connect button goes on; waits until the engine runs.
     */
    private static MainFragment connect(MainHomeActivity home) {
        MainFragment main = tapConnectAsNewUser(home);
        // Both conditions are needed: the engine can already report running while the connecting
        // flag is still set, and the labels checked afterwards are final only once it clears.
        AppTestSupport.waitUntil(() -> MainFragment.isVpnRunning() && !MainFragment.connectingState, 15000);
        return main;
    }

    /** Taps connect, confirms the protocol and goes on past the new-user offer. */
    private static MainFragment tapConnectAsNewUser(MainHomeActivity home) {
        MainFragment main = (MainFragment) home.getSupportFragmentManager().findFragmentByTag("tab_vpn");
        Intent confirm = tapConnect(home, main);
        assertEquals(ProtocolConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The protocol confirmation is answered with tv_start_vpn, and the new-user offer that
        // follows is answered with tv_connect.
        answer(home, confirm, R.id.tv_start_vpn);
        Intent offer = AppTestSupport.nextStartedActivity();
        assertEquals(NewUserActivity.class.getName(), offer.getComponent().getClassName());
        answer(home, offer, R.id.tv_connect);
        return main;
    }

    /** Taps the connect circle once the main screen has settled; the screen it opened, or null. */
    private static Intent tapConnect(MainHomeActivity home, MainFragment main) {
        // Two seconds let the main screen's startup work finish first, so the circle already shows
        // the right button when it is tapped.
        AppTestSupport.passTime(2000);
        clickCircle(main);
        return AppTestSupport.nextStartedActivity();
    }

    /** Opens the screen intent names, taps button, and hands its result back to home. */
    private static void answer(MainHomeActivity home, Intent intent, int button) {
        Activity screen = open(intent);
        screen.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The result is handed back with the intent that started the screen, so home can match it
        // to the request that opened that screen.
        shadowOf(home).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Taps the start or stop button the connect circle shows. */
    private static void clickCircle(MainFragment main) {
        // Relies on the circle's second child holding the buttons; changing the circle's child
        // order breaks every connect and stop in these tests.
        ViewGroup container = (ViewGroup) main.circleShapeView.getChildAt(1);
        for (int i = 0; i < container.getChildCount(); i++) {
            View button = container.getChildAt(i);
            // Of the circle's buttons, only the start or the stop button is visible and clickable
            // at a time, so the first such button is the one shown.
            if (button.getVisibility() == View.VISIBLE && button.isClickable()) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button on the circle");
    }

    /** The row of the list whose name is the given text, or null. */
    private static View row(RecyclerView rows, String name) {
        // Only rows currently laid out are searched, so a server scrolled out of view is not found
        // and the caller sees null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView nameView = rows.getChildAt(i).findViewById(R.id.tv_vpnserver_name);
            // contentEquals compares against the CharSequence directly, so styled text with the
            // same characters still matches.
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(MainFragment main, int id) {
        return ((TextView) main.rootView.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T assertShown(MainHomeActivity home, String tag, Class<T> type) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is used as the assertion message, so a failure names the tab that was missing or
        // hidden.
        assertNotNull(tag, fragment);
        assertEquals(type, fragment.getClass());
        assertTrue(tag, fragment.isVisible());
        return (T) fragment;
    }
}
