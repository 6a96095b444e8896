/*
 * Robolectric tests for VpnServerListActivity: picking a server hands it back to the home screen
 * and saves it for the account, and "clear" empties the recent list. The list loads from
 * StandInServer's `/server/lists` and posts UDP probe results as code910 events, which Probes
 * collects over EventBus. `started` catches the intent of an activity another one launches, and
 * `row` finds a laid-out row by its name. SpeedTest also uses both helpers.
 */
package com.free.android.vpnova.ui.vpnconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.AppTestSupport;
import com.free.android.vpnova.ui.main.LoadingActivity;
import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.free.android.vpnova.ui.vpnconnect.serverlist.ServerListPresenter;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.standin.StandInServer;
import com.freevpn.android.nova.R;
import com.google.gson.Gson;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    /**
     * A new instance per test, so probes from another test never show up here.
     */
    private final Probes probes = new Probes();

    @Before
    public void setUp() {
        AppTestSupport.quietCrashReports();
        EventBus.getDefault().register(probes);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(probes);
    }

    /** The UDP probe results the list posts (code910). */
    public static final class Probes {
        final List<StatusCodes> loads = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(StatusCodes event) {
            // Only code910 events are kept, so other traffic on the bus is ignored.
            if (event.action == StatusCodes.code910) {
                loads.add(event);
            }
        }
    }

    @Test
    public void aServerPickedFromTheListBecomesTheMainScreensServer() throws Exception {
        // Baseline of the server's request log, so the POST check below counts only this test's
        // calls.
        int requests = StandInServer.requests().size();
        MainHomeActivity home = AppTestSupport.open(started(LoadingActivity.class, MainHomeActivity.class));
        home.findViewById(R.id.tv_main_server).performClick();
        // With no first activity, this only catches the intent launched by the click above.
        Intent request = started(null, VpnServerListActivity.class);
        VpnServerListActivity list = AppTestSupport.open(request);
        RecyclerView rows = list.findViewById(R.id.recycler_view);

        // The list comes from the stand-in's /server/lists, the loads from its UDP echo.
        AppTestSupport.waitUntil(() -> row(rows, "Germany") != null, 10000);
        assertTrue(StandInServer.requests().subList(requests, StandInServer.requests().size()).contains("POST /server/lists"));
        AppTestSupport.waitUntil(() -> probes.loads.stream().anyMatch(e -> "0-201".equals(e.type)), 10000);
        // The probe for type "0-201" must target StandInServer's UDP port on 127.0.0.1.
        StatusCodes probe = probes.loads.stream().filter(e -> "0-201".equals(e.type)).findFirst().get();
        assertEquals("127.0.0.1:" + StandInServer.udpPort(), probe.message);
        // Lets the adapter bind the probe time into the row before it is read.
        AppTestSupport.passTime(100);
        TextView loads = row(rows, "Germany").findViewById(R.id.tv_loads);
        // The label shows the time with " ms" only when it is positive (3 becomes "3 ms");
        // otherwise it stays empty.
        assertEquals(probe.time > 0 ? probe.time + " ms" : "", loads.getText().toString());

        // Picking a row finishes the list with RESULT_OK and the server as JSON under
        // "select_vpn_server_obj".
        row(rows, "Germany").performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        VpnServerItemInfo picked = new Gson().fromJson(result.getStringExtra("select_vpn_server_obj"), VpnServerItemInfo.class);
        assertEquals(201, picked.getId());
        assertEquals(4, picked.getVpnType());

        // Robolectric does not deliver results on its own, so the list's result is fed to home
        // through the request intent that launched it.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, result);
        AppTestSupport.passTime(100);
        assertEquals("Germany", ((TextView) home.findViewById(R.id.tv_main_server)).getText().toString());
        // The pick is saved under the account's prefix plus "vpn_sel_server_id_new_".
        assertEquals(201, ConfigPrefs.getInstance().getInt(userKey() + "vpn_sel_server_id_new_", 0));
    }

    @Test
    public void clearEmptiesTheRecentListOnTheScreenAndForTheAccount() throws Exception {
        String recentKey = userKey() + "vpn_sel_server_old_new";
        // Seeds two recent ids and sets the show-more flag to 0, committing them so the activity
        // reads them when it opens.
        ConfigPrefs.getInstance().putString(recentKey, "[{\"id\":201},{\"id\":401}]");
        ConfigPrefs.getInstance().putInt("key_is_show_more_country", 0);
        ConfigPrefs.getInstance().commit();
        VpnServerListActivity list = AppTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), VpnServerListActivity.class));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Waits until the adapter has items and the RecyclerView has laid out children, since
        // `row` and getChildAt read only laid-out views.
        AppTestSupport.waitUntil(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0, 10000);
        assertEquals("3 5 5 4 0 0 0 0", types(rows));
        TextView clear = rows.getChildAt(0).findViewById(R.id.tv_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        AppTestSupport.passTime(500);
        // Clear takes away the three leading view types and leaves the rest of the list as it was.
        assertEquals("4 0 0 0 0", types(rows));
        // The stored list is set to an empty string rather than removed, so the null default is
        // not returned.
        assertEquals("", ConfigPrefs.getInstance().getString(recentKey, null));
        assertNotNull(row(rows, "United States"));
    }

    private static String types(RecyclerView rows) {
        // Joins each adapter item's view type with spaces; types 4 then 0 give "4 0".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            b.append(i > 0 ? " " : "").append(rows.getAdapter().getItemViewType(i));
        }
        return b.toString();
    }

    private static String userKey() {
        // Prefs keys are prefixed with the current account's user id, or with nothing when there
        // is no account.
        AccountInfo account = ServerListPresenter.getCurrentAccount();
        return account != null ? account.getUserId() : "";
    }

    /** The row of the list whose name is the given text, or null. */
    static View row(RecyclerView rows, String name) {
        // Only children laid out on screen are searched, so a row scrolled out of view returns
        // null. contentEquals compares the label's CharSequence directly.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            TextView nameView = child.findViewById(R.id.tv_vpnserver_name);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return child;
            }
        }
        return null;
    }

    /** Starts first (when given) and returns the intent of the next started activity of type. */
    public static Intent started(Class<? extends Activity> first, Class<? extends Activity> type) {
        if (first != null) {
            // setup drives the first activity through create, start and resume, so it can launch
            // the next one.
            Robolectric.buildActivity(first).setup();
        }
        // A one-slot array, because the lambda can only write to an effectively final holder.
        Intent[] found = new Intent[1];
        AppTestSupport.waitUntil(() -> {
            // Drains the queue of started activities until a match appears. Intents for other
            // classes are taken off the queue and dropped, and polling goes on for up to 20
            // seconds.
            for (Intent next; found[0] == null && (next = AppTestSupport.nextStartedActivity()) != null; ) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 20000);
        assertNotNull(found[0]);
        return found[0];
    }
}
