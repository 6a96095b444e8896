/*
 * Runs the settings screens under Robolectric from the app's real start. mainScreen opens
 * LoadingActivity, waits for it to start MainHomeActivity after POST /v3/enter reaches
 * StandInServer, and marks the request count so later checks see only newer requests. Every
 * activity is built through show, which records its controller so tearDown can destroy them newest
 * first. The preference keys in CHOICES and AppController's static auto-connect fields are reset
 * before and after each test. The tests then drive switches, dialogs, permission results, package
 * and app-ops shadows and connectivity broadcasts, and read back what was stored; the static
 * helpers are also used by other test classes.
 */
package com.free.android.vpnova.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.AppTestSupport;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.browser.BrowserWebActivity;
import com.free.android.vpnova.ui.main.LoadingActivity;
import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.android.vpnova.ui.main.dialog.WifiProtectionDialog;
import com.free.android.vpnova.ui.setting.model.ConnectWifiInfo;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.standin.StandInServer;
import com.freevpn.android.nova.R;
import com.google.gson.Gson;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The settings jobs from the program's start: the splash against the servers' stand-in, the main
 * screen, then each screen as the main screen's entries (or the screen before) open it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * Controllers of every activity built by show, in build order; controllerOf searches it by
     * identity and teardown closes them in reverse.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Size of StandInServer.requests() just after the main screen opened. It stays 0 until
     * mainScreen runs, so before that requestsSinceStart returns every request.
     */
    int requestMark;

    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() {
        AppTestSupport.quietCrashReports();
        forgetChoices();
    }

    @After
    public void closeScreensAndForgetChoices() {
        // Screens are closed newest first so each is torn down before the one beneath it. A
        // failing close is swallowed so that it cannot stop the rest or the preference reset.
        Collections.reverse(opened);
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        forgetChoices();
    }

    static void forgetChoices() {
        for (String key : CHOICES) {
            prefs().removeKey(key);
        }
        prefs().save();
        // These static fields outlive a test inside one JVM, so they are reset along with the
        // stored keys they mirror.
        AppController.autoConnectEnabled = false;
        AppController.autoConnectData = new HashMap<>();
    }

    /** What these screens store; cleared before and after each test. */
    static final String[] CHOICES = {"app_notification_flag", "app_notification_type", "app_unsecuritywifi_flag",
            "app_securitywifi_flag", "app_network_flag", "app_savewifi_data", "key_auto_connect",
            "key_auto_connect_data_at", "key_auto_connect_data", "key_enable_connect_data"};

    @Test
    public void settingsStoreTheSwitchesTheTrustedWifiAndTheNoticeAndLogOut() {
        MainHomeActivity main = mainScreen();
        main.findViewById(R.id.tv_menu_settings).performClick();
        // without location access Android hides the network's name
        VpnSettingActivity s = show(nextStarted(VpnSettingActivity.class), a -> onWifi(a, "<unknown ssid>"));

        // notification bar: off, then on with "open after connecting" (what TraceServiceImpl reads)
        tap(s.findViewById(R.id.sw_notification));
        assertFalse(prefs().getBoolean("app_notification_flag", true));
        assertEquals(View.GONE, s.findViewById(R.id.ll_select_type).getVisibility());
        // The second tap turns the bar back on. Dialog row 1 is then stored as type 2, so the
        // stored type is not the row index.
        tap(s.findViewById(R.id.sw_notification));
        s.findViewById(R.id.ll_select_type).performClick();
        pickInLatestDialog(1);
        assertTrue(prefs().getBoolean("app_notification_flag", false));
        assertEquals(2, prefs().getInt("app_notification_type", 0));
        assertEquals(s.getString(R.string.setting_notification_txt_open_later),
                ((TextView) s.findViewById(R.id.tv_type_name)).getText().toString());

        // alerts: a Wi-Fi one needs location access; the tap asks for it, the grant turns it on
        TextView add = s.findViewById(R.id.tv_addwifi);
        assertEquals("+ " + s.getString(R.string.setting_txt_permission), add.getText().toString());
        Switch unsecure = s.findViewById(R.id.sw_unsecuritywifi_notification);
        // Without location access the tap leaves the switch off, shows an explanation dialog and,
        // after that is closed, asks for ACCESS_FINE_LOCATION.
        tap(unsecure);
        assertFalse(unsecure.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        ActivityController<?> c = controllerOf(s);
        // The order follows a real grant: pause for the system screen, grant, join Home, deliver
        // the result, then resume. The switch is expected on only after resume.
        c.pause(); // the system's permission screen
        allowLocation();
        onWifi(s, "Home");
        s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        c.resume();
        assertTrue(unsecure.isChecked());
        tap(s.findViewById(R.id.sw_securitywifi_notification));
        tap(s.findViewById(R.id.sw_network_notification));
        assertTrue(prefs().getBoolean("app_unsecuritywifi_flag", false));
        assertTrue(prefs().getBoolean("app_securitywifi_flag", false));
        assertFalse(prefs().getBoolean("app_network_flag", true));

        // trusted Wi-Fi: "+ Add Home" stores the network and lists it
        assertEquals("+ " + s.getString(R.string.setting_btn_add, "Home"), add.getText().toString());
        add.performClick();
        // The stored entry holds the SSID with its quotes in both fields; once that network is
        // stored, its add link hides.
        assertEquals("[{\"bssid\":\"\\\"Home\\\"\",\"wifiName\":\"\\\"Home\\\"\"}]",
                prefs().getString("app_savewifi_data", ""));
        assertEquals(View.GONE, add.getVisibility());
        ViewGroup trusted = s.findViewById(R.id.ll_addwifi);
        assertEquals(1, trusted.getChildCount());

        // the protection row opens the keep-running guide
        s.findViewById(R.id.rl_set_protection).performClick();
        ProtectionBackstageActivity guide = show(nextStarted(ProtectionBackstageActivity.class));
        assertEquals(s.getString(R.string.protection_title_backstage),
                ((TextView) guide.findViewById(R.id.tv_title)).getText().toString());

        // the notice setting from /menu/set, kept per user
        String uid = prefs().getString("app_useruid", "0");
        // The notice setting is kept under the user's uid as a prefix; the value 10 comes from the
        // /menu/set reply, so the wait also covers that request.
        AppTestSupport.waitUntil(() -> prefs().getInt(uid + "app_time_notification_type", -1) == 10, 5000);
        assertTrue(requestsSinceStart().contains("POST /menu/set"));
        assertTrue(prefs().getBoolean(uid + "app_time_notification_flag", false));

        // logout: confirm, the server is told, the screen closes
        s.findViewById(R.id.tv_loginout).performClick();
        // The confirm button is found by its text within the dialog's view tree.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                s.getString(R.string.setting_btn_confirm)).performClick();
        AppTestSupport.waitUntil(s::isFinishing, 5000);
        assertTrue(requestsSinceStart().contains("POST /user/logout"));
    }

    @Test
    public void pickingALanguageStoresItAndRestartsTheMainScreenInIt() {
        // The language is pinned to en and put back in finally, because the screen writes stored
        // values that later tests read.
        prefs().putString("language", "en");
        prefs().save();
        try {
            MainHomeActivity main = mainScreen();
            main.findViewById(R.id.tv_menu_settings).performClick();
            VpnSettingActivity s = show(nextStarted(VpnSettingActivity.class));
            assertEquals("English", ((TextView) s.findViewById(R.id.tv_lan)).getText().toString());
            s.findViewById(R.id.ll_select_lan).performClick();
            LanguageSettingActivity lang = show(nextStarted(LanguageSettingActivity.class));

            ListView list = lang.findViewById(R.id.lv_locale);
            // Row 1 stores "ru" and lan_type 2. With row 0 as en with lan_type 1 and row 2 as kr
            // with lan_type 3 in the other test, lan_type is the row position plus one.
            list.performItemClick(null, 1, 1); // Русский
            lang.findViewById(TitleBarView.upButtonId).performClick();

            assertEquals("ru", prefs().getString("language", ""));
            assertEquals(2, prefs().getInt("lan_type", 0));
            assertTrue(s.isFinishing());
            // A changed language closes the settings screen and the main screen, and starts a new
            // main screen that carries the chosen locale.
            assertTrue(main.isFinishing());
            MainHomeActivity restarted = show(nextStarted(MainHomeActivity.class));
            assertEquals("ru", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            prefs().putString("language", "en");
            prefs().putInt("lan_type", 1);
            prefs().save();
        }
    }

    @Test
    public void autoConnectListsLauncherAppsAndStoresPerAppChoices() throws Exception {
        installApp("com.example.maps", "Maps");
        installApp("com.example.chat", "Chat");
        usageAccess(AppOpsManager.MODE_DEFAULT);
        MainHomeActivity main = mainScreen();
        // The Wi-Fi protection dialog is built and shown by hand on the main screen so that its
        // protection button can open the auto-connect screen.
        WifiProtectionDialog offer = new WifiProtectionDialog(main);
        offer.dialog = DialogUtil.createViewDialog(offer.getContext(), offer, true);
        offer.dialog.show();
        offer.findViewById(R.id.tv_protection).performClick();
        VpnAutoConnectActivity a = show(nextStarted(VpnAutoConnectActivity.class));

        // auto-connect tab: header plus the two launcher apps, without this app
        RecyclerView apps = loadedList(a.autoConnectFragment, 3);
        Switch chat = rowSwitch(apps, "Chat");
        tap(chat);
        // no usage access yet: the switch goes back, the system screen and the guide open
        assertFalse(chat.isChecked());
        assertTrue(startedActions().contains(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        AppTestSupport.passTime(500);
        Intent guide = nextStarted(ProtectionBackstageActivity.class);
        assertEquals(ProtectionBackstageActivity.JUMP_SELF_STARTING_RETRY, guide.getIntExtra("jump_type", 0));
        // Granting usage access afterwards is enough: the pending Chat choice is applied without
        // another tap, which is why the test waits for it.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        AppTestSupport.waitUntil(() -> AppController.autoConnectData.containsKey("com.example.chat"), 5000);
        assertTrue(AppController.autoConnectEnabled);
        assertTrue(prefs().getBoolean("key_auto_connect", false));
        // Choices are stored as a JSON map from package name to the same package name.
        assertEquals("{\"com.example.chat\":\"com.example.chat\"}", prefs().getString("key_auto_connect_data_at", ""));

        // proxy tab: every app goes through the VPN until one is switched off
        a.viewPager.setCurrentItem(1);
        RecyclerView proxied = loadedList(a.appProxyFragment, 3);
        Switch maps = rowSwitch(proxied, "Maps");
        assertTrue(maps.isChecked());
        // Every app starts checked on the proxy tab; switching Maps off records it in
        // key_enable_connect_data, while the auto-connect choice for Chat stays in
        // key_auto_connect_data.
        tap(maps);
        assertEquals("{\"com.example.maps\":\"com.example.maps\"}", prefs().getString("key_enable_connect_data", ""));
        assertEquals("{\"com.example.chat\":\"com.example.chat\"}", prefs().getString("key_auto_connect_data", ""));

        // the menu: allow all, then restrict all, on the tab shown
        a.findViewById(TitleBarView.TITLE_BAR_BACK_VIEW_ID).performClick();
        // Menu row 0, allow all, empties the proxy list; row 1, restrict all, writes both apps. On
        // the auto-connect tab row 1 clears every auto-connect choice and turns the feature off.
        pickInLatestDialog(0);
        assertEquals("", prefs().getString("key_enable_connect_data", ""));
        a.findViewById(TitleBarView.TITLE_BAR_BACK_VIEW_ID).performClick();
        pickInLatestDialog(1);
        assertEquals(2, new Gson().fromJson(prefs().getString("key_enable_connect_data", ""), Map.class).size());
        a.viewPager.setCurrentItem(0);
        a.findViewById(TitleBarView.TITLE_BAR_BACK_VIEW_ID).performClick();
        pickInLatestDialog(1);
        assertTrue(AppController.autoConnectData.isEmpty());
        assertFalse(prefs().getBoolean("key_auto_connect", true));
    }

    @Test
    public void vpnForPcShowsThePairingCodeAndCopiesIt() {
        MainHomeActivity main = mainScreen();
        main.findViewById(R.id.tv_menu_pc).performClick();
        VpnForPcActivity pc = show(nextStarted(VpnForPcActivity.class));
        TextView code = pc.findViewById(R.id.tv_code);
        // The code arrives from POST /pc/code; the screen shows it as eight digits, and the wait
        // ends when it does.
        AppTestSupport.waitUntil(() -> code.getText().toString().matches("\\d{8}"), 5000);
        assertTrue(requestsSinceStart().contains("POST /pc/code"));

        pc.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) pc.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast is checked after passTime(100), as it is not yet shown when the click returns.
        AppTestSupport.passTime(100);
        assertEquals(pc.getString(R.string.pc_txt_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndIdOpensThePagesAndUploadsDiagnosticsOnFiveTaps() throws Exception {
        MainHomeActivity main = mainScreen();
        main.findViewById(R.id.tv_menu_about).performClick();
        VpnAboutActivity about = show(nextStarted(VpnAboutActivity.class));
        String uid = prefs().getString("app_useruid", "0");
        // A uid above 0 shows that the start received an id from the server; the About screen
        // prints it after "ID:".
        assertTrue(Long.parseLong(uid) > 0);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("ID:" + uid, ((TextView) about.findViewById(R.id.tv_id)).getText().toString());
        assertEquals("Copyright \u00a9 2018 Nova All rights Reserved",
                ((TextView) about.findViewById(R.id.tv_memo)).getText().toString());

        about.findViewById(R.id.tv_user_agreement).performClick();
        Intent page = nextStarted(BrowserWebActivity.class);
        assertEquals(StandInServer.baseUrl() + "/html/en/agree.html", page.getStringExtra("web_url"));
        about.findViewById(R.id.tv_privacy_policy).performClick();
        page = nextStarted(BrowserWebActivity.class);
        assertEquals(StandInServer.baseUrl() + "/html/en/privacy.html", page.getStringExtra("web_url"));

        // Four taps followed by 200 ms upload nothing; the fifth starts an upload named feedback_
        // + uid + _ that ends with a "success" toast.
        AppTestSupport.passTime(4000);
        View logo = about.findViewById(R.id.iv_logo);
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        AppTestSupport.passTime(200);
        assertTrue(StandInServer.uploadedFiles().keySet().stream().noneMatch(n -> n.startsWith("feedback_" + uid + "_")));
        logo.performClick();
        AppTestSupport.waitUntil(() -> "success".equals(ShadowToast.getTextOfLatestToast()), 10000);
        String name = StandInServer.uploadedFiles().keySet().stream()
                .filter(n -> n.startsWith("feedback_" + uid + "_")).findFirst().orElse(null);
        assertNotNull(name);
        List<String> entries = new ArrayList<>();
        // The uploaded bytes are read back as a zip, and its entry names must include
        // feedbacktemp/log.txt.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(StandInServer.uploadedFiles().get(name)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName());
            }
        }
        assertTrue(entries.toString(), entries.contains("feedbacktemp/log.txt"));
    }

    @Test
    public void theTrustedWifiListIsKeptAcrossVisitsAndSilencesTheAlertForItsNetworks() {
        // The alert switch and location access are set before any screen opens, so the settings
        // screen can read the network names from the start.
        prefs().putBoolean("app_unsecuritywifi_flag", true);
        prefs().save();
        allowLocation();
        MainHomeActivity main = mainScreen();
        main.findViewById(R.id.tv_menu_settings).performClick();
        VpnSettingActivity first = show(nextStarted(VpnSettingActivity.class), a -> onWifi(a, "Office"));
        first.findViewById(R.id.tv_addwifi).performClick();
        // The first screen is fully destroyed, so the second visit has to rebuild the list from
        // the stored data.
        controllerOf(first).pause().stop().destroy();

        main.findViewById(R.id.tv_menu_settings).performClick();
        VpnSettingActivity s = show(nextStarted(VpnSettingActivity.class), a -> onWifi(a, "Home"));
        ViewGroup trusted = s.findViewById(R.id.ll_addwifi);
        assertEquals(1, trusted.getChildCount());
        assertEquals("\"Office\"", ((TextView) trusted.findViewById(R.id.tv_wifiname)).getText().toString());
        s.findViewById(R.id.tv_addwifi).performClick();
        // The newly added network is stored first. Removing the row at index 1 therefore drops
        // Office and leaves only Home.
        assertEquals("[\"Home\", \"Office\"]", ssids());
        trusted.getChildAt(1).findViewById(R.id.rl_close).performClick();
        assertEquals("[\"Home\"]", ssids());

        // the network receiver: joining the trusted Home network raises no alert
        Application app = RuntimeEnvironment.getApplication();
        // The application's WifiManager, which the network receiver reads, reports the trusted
        // Home network; the open settings screen's own manager reports Cafe.
        onWifi(app, "Home");
        onWifi(s, "Cafe");
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network and then a connected Wi-Fi network, each followed by a
            // CONNECTIVITY_ACTION broadcast, stand for leaving a network and joining one.
            shadowOf(cm).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppTestSupport.passTime(100);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppTestSupport.passTime(100);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // On the trusted network only codeDefault is posted; neither code421 nor codeUnsecureWifi
        // appears. The list is printed if the first check fails.
        assertTrue(events.actions.toString(), events.actions.contains(StatusCodes.codeDefault));
        assertFalse(events.actions.contains(StatusCodes.code421));
        assertFalse(events.actions.contains(StatusCodes.codeUnsecureWifi));
        // the open settings screen rebuilt its list for the network now joined
        assertEquals("+ " + s.getString(R.string.setting_btn_add, "Cafe"),
                ((TextView) s.findViewById(R.id.tv_addwifi)).getText().toString());
    }

    @Test
    public void storedPerAppChoicesAreShownAgainAndDroppedWithoutUsageAccess() throws Exception {
        installApp("com.example.maps", "Maps");
        installApp("com.example.chat", "Chat");
        // Stored choices and the matching static flag are set before the screen opens, so it shows
        // what was kept from an earlier visit.
        prefs().putBoolean("key_auto_connect", true);
        prefs().putString("key_auto_connect_data_at", "{\"com.example.chat\":\"com.example.chat\"}");
        prefs().putString("key_enable_connect_data", "{\"com.example.maps\":\"com.example.maps\"}");
        prefs().save();
        AppController.autoConnectEnabled = true;
        usageAccess(AppOpsManager.MODE_ALLOWED);
        MainHomeActivity main = mainScreen();
        VpnAutoConnectActivity.start(main);
        VpnAutoConnectActivity a = show(nextStarted(VpnAutoConnectActivity.class));
        RecyclerView apps = loadedList(a.autoConnectFragment, 3);
        assertTrue(rowSwitch(apps, "Chat").isChecked());
        assertFalse(rowSwitch(apps, "Maps").isChecked());
        // Child 1 is the row right after the header, so Chat being there shows that apps switched
        // on are sorted first.
        assertTrue(withText(apps.getChildAt(1), "Chat") != null); // apps switched on come first
        a.viewPager.setCurrentItem(1);
        RecyclerView proxied = loadedList(a.appProxyFragment, 3);
        assertFalse(rowSwitch(proxied, "Maps").isChecked());
        assertTrue(rowSwitch(proxied, "Chat").isChecked());
        controllerOf(a).pause().stop().destroy();

        // usage access withdrawn: the next visit drops auto-connect, the proxy choices stay
        usageAccess(AppOpsManager.MODE_IGNORED);
        VpnAutoConnectActivity.start(main);
        a = show(nextStarted(VpnAutoConnectActivity.class));
        apps = loadedList(a.autoConnectFragment, 3);
        assertFalse(rowSwitch(apps, "Chat").isChecked());
        assertFalse(AppController.autoConnectEnabled);
        assertFalse(prefs().getBoolean("key_auto_connect", true));
        assertEquals("", prefs().getString("key_auto_connect_data_at", "x"));
        assertEquals("{\"com.example.maps\":\"com.example.maps\"}", prefs().getString("key_enable_connect_data", ""));
    }

    @Test
    public void anUnchangedLanguageOnlyClosesAndAnotherIsAppliedToTheNextScreens() {
        prefs().putString("language", "en");
        prefs().save();
        try {
            MainHomeActivity main = mainScreen();
            LanguageSettingActivity.launch(main, 2);
            LanguageSettingActivity lang = show(nextStarted(LanguageSettingActivity.class));
            ListView list = lang.findViewById(R.id.lv_locale);
            // Choosing Russian and then English again returns to the current language, so the up
            // button only closes the screen and no new main screen is started.
            list.performItemClick(null, 1, 1);
            list.performItemClick(null, 0, 0);
            lang.findViewById(TitleBarView.upButtonId).performClick();
            assertTrue(lang.isFinishing());
            assertFalse(main.isFinishing());
            assertNull(nextStarted(MainHomeActivity.class));
            assertEquals("en", prefs().getString("language", ""));

            LanguageSettingActivity.launch(main, 2);
            lang = show(nextStarted(LanguageSettingActivity.class));
            ((ListView) lang.findViewById(R.id.lv_locale)).performItemClick(null, 2, 2); // 한국어, code "kr"
            lang.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(3, prefs().getInt("lan_type", 0));
            MainHomeActivity restarted = show(nextStarted(MainHomeActivity.class));
            assertEquals("ko", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
            restarted.findViewById(R.id.tv_menu_about).performClick();
            VpnAboutActivity about = show(nextStarted(VpnAboutActivity.class));
            about.findViewById(R.id.tv_privacy_policy).performClick();
            assertEquals(StandInServer.baseUrl() + "/html/kr/privacy.html",
                    nextStarted(BrowserWebActivity.class).getStringExtra("web_url"));
        } finally {
            prefs().putString("language", "en");
            prefs().putInt("lan_type", 1);
            prefs().save();
        }
    }

    @Test
    public void aDiagnosticsUploadThatCannotBeMadeToastsFailureAndClosesTheWait() {
        MainHomeActivity main = mainScreen();
        String uid = prefs().getString("app_useruid", "0");
        // a device the server never gave an id
        prefs().putString("app_useruid", "0");
        try {
            main.findViewById(R.id.tv_menu_about).performClick();
            VpnAboutActivity about = show(nextStarted(VpnAboutActivity.class));
            int before = StandInServer.uploadedFiles().size();
            AppTestSupport.passTime(4000);
            for (int i = 0; i < 5; i++) {
                about.findViewById(R.id.iv_logo).performClick();
            }
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            AppTestSupport.waitUntil(() -> "fail".equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(before, StandInServer.uploadedFiles().size());
        } finally {
            prefs().putString("app_useruid", uid);
            prefs().save();
        }
    }

    /** The trusted Wi-Fi list as stored, by SSID. */
    static String ssids() {
        List<String> names = new ArrayList<>();
        // Reads each stored entry's bssid, which holds the quoted SSID as stored, in stored order.
        for (ConnectWifiInfo w : VpnHelper.parseWifiInfoList(prefs().getString("app_savewifi_data", ""))) {
            names.add(w.getBssid());
        }
        return names.toString();
    }

    /** Collects the status codes posted on the app's event bus. */
    public static final class Events {
        final List<Integer> actions = new ArrayList<>();

        @Subscribe
        public void on(StatusCodes event) {
            actions.add(event.action);
        }
    }

    /**
     * Matches by identity against the controllers show recorded; an activity built any other way
     * fails with an AssertionError.
     */
    ActivityController<?> controllerOf(Activity a) {
        for (ActivityController<?> c : opened) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new AssertionError("not opened here: " + a);
    }

    static ConfigPrefs prefs() {
        return ConfigPrefs.getInstance();
    }

    /** The splash against the stand-in, then the main screen it opens. */
    public MainHomeActivity mainScreen() {
        // The request count before the start limits the later check to requests sent by this
        // start.
        int before = StandInServer.requests().size();
        show(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class));
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent. Once it is found, the first test
        // short-circuits so no further started intents are popped; the wait allows up to 20 s.
        AppTestSupport.waitUntil(() -> next[0] != null || (next[0] = nextStarted(MainHomeActivity.class)) != null, 20000);
        List<String> all = StandInServer.requests();
        assertTrue(all.subList(before, all.size()).contains("POST /v3/enter"));
        MainHomeActivity main = show(next[0]);
        // Marked after the main screen is set up, so requestsSinceStart includes requests the main
        // screen sends itself.
        requestMark = StandInServer.requests().size();
        return main;
    }

    /** Starts the activity of the intent and keeps its controller to close it after the test. */
    public <T extends Activity> T show(Intent intent) {
        return show(intent, a -> {
        });
    }

    /** Same, with before run on the attached activity before it is created. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T show(Intent intent, Consumer<Activity> before) {
        // A null intent means nothing of the wanted class was started; the assertion fails with
        // "not started".
        assertNotNull("not started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(type, intent);
            // Recorded before setup so that teardown still closes the activity if its creation
            // throws.
            opened.add(c);
            // The callback gets the attached activity before create runs; setup then runs create,
            // start, postCreate, resume and makes it visible.
            before.accept(c.get());
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Skips started activities of other classes; null when none of this class was started. */
    public static Intent nextStarted(Class<?> type) {
        // Pops started intents in order. Intents of other classes, or without a component, are
        // dropped for good, so a later lookup cannot find them.
        for (Intent i; (i = AppTestSupport.nextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The requests the stand-in received since the main screen opened. */
    List<String> requestsSinceStart() {
        List<String> all = StandInServer.requests();
        return all.subList(requestMark, all.size());
    }

    /** A user's tap: pressed while the click runs, as a touch does. */
    static void tap(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    /** Picks a row of the list in the latest dialog. */
    static void pickInLatestDialog(int position) {
        ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // The adapter builds a view for the row, and that view is passed to performItemClick as
        // the clicked row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The first view showing this text, or null. */
    static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /**
     * Depth-first, parent before children and children in order; returns the first match, or null
     * when none matches.
     */
    static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), wanted);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The context sees a Wi-Fi network with this SSID, location on and allowed. */
    static void onWifi(Context c, String ssid) {
        // SupplicantState COMPLETED marks the network as joined, and location is switched on
        // because, without it, the name is hidden.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    static void allowLocation() {
        // Grants on the application's shadow, so every context of the app now passes the location
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Another installed app with a launcher entry. */
    static void installApp(String pkg, String label) {
        // The package, with its label, is installed along with an activity carrying a
        // MAIN/LAUNCHER filter, so launcher queries list it under that label.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.name = label;
        p.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(p);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** Usage access as Settings > Usage access sets it (a new install has MODE_DEFAULT). */
    static void usageAccess(int mode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
        // The mode is set for this app's own uid and package on OPSTR_GET_USAGE_STATS, the check
        // that the auto-connect screen reacts to.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, info.uid, info.packageName, mode);
    }

    /** The fragment's app list once it holds count rows, laid out. */
    static RecyclerView loadedList(VpnAutoConnectFragment f, int count) {
        // Waits until the fragment has a view and its adapter holds count rows, then lays the list
        // out at 1080 by 1920 so that row views exist.
        AppTestSupport.waitUntil(() -> f.getView() != null
                && ((RecyclerView) f.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == count, 5000);
        RecyclerView list = f.getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The switch of the row showing this app name. */
    static Switch rowSwitch(RecyclerView list, String appName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), appName) != null) {
                // Each app row keeps its switch under the id sw_notification; only laid-out rows
                // are searched.
                return list.getChildAt(i).findViewById(R.id.sw_notification);
            }
        }
        throw new AssertionError("no row " + appName);
    }

    /** The actions of every activity started since the last look. */
    static List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        // Drains the queue, keeping the action of each start; starts without an action add null.
        for (Intent i; (i = AppTestSupport.nextStartedActivity()) != null; ) {
            actions.add(i.getAction());
        }
        return actions;
    }
}
