package com.free.android.vpnova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.free.android.vpnova.ui.main.LoadingActivity;
import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.module.account.model.LoginInfo;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.standin.StandInServer;
import com.freevpn.android.nova.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The program's start: the manifest's application, then the splash, which initialises against the
 * servers' stand-in and opens the main screen; its rules for no network and a session the servers
 * no longer know.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void servers() {
        // Started once for the class, before any test creates the application that connects to it.
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.quietCrashReports();
        // Clears the recorded requests, so each test's request checks see only its own start.
        StandInServer.reset();
        freshPrefs();
    }

    @After
    public void tearDown() throws Exception {
        freshPrefs();
        // Drops any login a test saved, since the account module lives on in CoreHolder after the
        // test.
        CoreHolder.getInstance().getAccountModule().logout();
    }

    /** The prefs singleton outlives the test's application: each test starts on empty prefs. */
    private static void freshPrefs() throws Exception {
        Field instance = ConfigPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is private, so it is cleared by reflection; the next getInstance call then
        // starts over.
        instance.set(null, null);
    }

    @Test
    public void theSplashInitialisesAgainstTheServerAndOpensTheMainScreen() {
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        // setup takes the activity through create, start and resume, which starts the splash's
        // work.
        Robolectric.buildActivity(LoadingActivity.class).setup();

        Intent next = nextScreen();
        assertEquals(MainHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(StandInServer.requests().contains("POST /v3/enter"));
        assertTrue(StandInServer.requests().contains("POST /server/lists"));
        // The server asks for no first-run guide: it counts as shown today.
        assertFalse(ConfigPrefs.getInstance().getString("newuser_guide_showtime", "").isEmpty());
    }

    @Test
    public void offlineTheSplashOffersRetryAndGoesOnOnceTheNetworkIsBack() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same connected state can be restored later in the test.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network is what the app reads as being offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.index_title_reachable),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        // A retry while still offline checks again and leaves the dialog showing.
        assertTrue("retry stays while offline", dialog.isShowing());

        shadowOf(manager).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(MainHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(StandInServer.requests().contains("POST /v3/enter"));
    }

    @Test
    public void aSessionTheServersNoLongerKnowIsDroppedAndTheStartGoesOn() {
        ConfigPrefs.getInstance().putString("logined_user", "old@example.com");
        ConfigPrefs.getInstance().putInt("key_loginout_flag", 1);
        ConfigPrefs.getInstance().commit();
        LoginInfo login = new LoginInfo();
        login.uid = "4242";
        login.sign = "a-session-the-servers-forgot";
        CoreHolder.getInstance().getAccountModule().saveLogin(login);
        assertNotNull(CoreHolder.getInstance().getAccountModule().getCurrentAccount());

        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertEquals(MainHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertNull(CoreHolder.getInstance().getAccountModule().getCurrentAccount());
        // Dropping the session resets the login flag from 1 to 0.
        assertEquals(0, ConfigPrefs.getInstance().getInt("key_loginout_flag", 1));
        // The enter request must go out exactly twice, because the test expects the start to
        // repeat it after the stale session is dropped.
        assertEquals(2, StandInServer.requests().stream().filter("POST /v3/enter"::equals).count());
    }

    /** The next screen the app opens, letting the clock run (the splash counts down 10 s). */
    private static Intent nextScreen() {
        // A one-element array, because the lambda can't assign a local variable.
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> {
            if (next[0] == null) {
                // Each poll moves the looper clock 100 ms and then takes the next started
                // activity; it polls only until one is found, because nextStartedActivity removes
                // each intent it returns, so the found one must be kept.
                AppTestSupport.passTime(100);
                next[0] = AppTestSupport.nextStartedActivity();
            }
            return next[0] != null;
        }, 20000);
        return next[0];
    }
}
