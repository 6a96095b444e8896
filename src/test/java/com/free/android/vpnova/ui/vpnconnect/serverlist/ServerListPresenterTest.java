package com.free.android.vpnova.ui.vpnconnect.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.free.android.vpnova.AppTestSupport;
import com.free.android.vpnova.ui.main.connect.VpnConnectPresenter;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.standin.StandInServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServerListPresenterTest {

    @BeforeClass
    public static void servers() {
        // The server and its request log live for the whole class, so request counts only ever
        // grow. Tests therefore compare against a baseline taken first.
        AppTestSupport.startServers();
    }

    /**
     * Holds one entry per callback delivery, in order. load() waits for this size to grow, and
     * last() reads the newest entry.
     */
    private final List<List<VpnServerItemInfo>> lists = new ArrayList<>();
    private final Probes probes = new Probes();
    private ServerListPresenter presenter;
    private String uid;

    @Before
    public void setUp() {
        AppTestSupport.quietCrashReports();
        AccountInfo account = ServerListPresenter.getCurrentAccount();
        // This prefix goes in front of the per-user preference keys. When no account is signed in
        // it is the empty string, so the key is just the bare suffix.
        uid = account != null ? account.getUserId() : "";
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        // A zero timestamp makes any stored list count as stale, so the first load in each test
        // always fetches. The cache test relies on this when it expects exactly one request.
        prefs.putLong("key_vpn_server_list_rst_new", 0L);
        prefs.putBoolean("key_ref_now_server", false);
        prefs.putInt("key_is_show_more_country", 0);
        prefs.putString(uid + "vpn_sel_server_old_new", "");
        prefs.commit();
        // Every delivery must carry status 0. Only the list is recorded; the type and wealth
        // arguments are ignored.
        presenter = new ServerListPresenter(RuntimeEnvironment.getApplication(), (status, list, type, wealth) -> {
            assertEquals(0, status);
            lists.add(list);
        });
        // Registered per test and unregistered in tearDown, so a Probes instance from an earlier
        // test never receives later events.
        EventBus.getDefault().register(probes);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(probes);
    }

    /** The UDP probe results (code910). */
    public static final class Probes {
        /**
         * A copy-on-write list, because events can be added from a background thread while the
         * test thread polls its size.
         */
        final List<StatusCodes> loads = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(StatusCodes event) {
            // Only events with this action count as probe results; all other status events are
            // ignored.
            if (event.action == StatusCodes.code910) {
                loads.add(event);
            }
        }
    }

    @Test
    public void theListIsKeptFiveMinutesUnderTheKeysTheFetchWrites() {
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        int requests = listRequests();
        load(4);
        assertEquals(requests + 1, listRequests());
        long stamp = prefs.getLong("key_vpn_server_list_rst_new", 0L);
        // The stored timestamp must be within 10 s of now, which shows it was written by this
        // fetch and is not the zero set in setUp.
        assertTrue(System.currentTimeMillis() - stamp < 10000);
        assertFalse(prefs.getString("key_vpn_server_list_new", "").isEmpty());

        // Fresh: answered from the preferences, the same rows, no request.
        load(4);
        assertEquals(requests + 1, listRequests());
        assertEquals(new Gson().toJson(lists.get(0)), new Gson().toJson(lists.get(1)));

        // Five minutes old, or the refresh flag set: fetched again (and the flag cleared).
        prefs.putLong("key_vpn_server_list_rst_new", System.currentTimeMillis() - 5 * 60 * 1000);
        prefs.commit();
        load(4);
        assertEquals(requests + 2, listRequests());
        prefs.putBoolean("key_ref_now_server", true);
        prefs.commit();
        load(4);
        assertEquals(requests + 3, listRequests());
        // The default here is true, so the assertion passes only if the refresh actually wrote
        // false back.
        assertFalse(prefs.getBoolean("key_ref_now_server", true));
    }

    @Test
    public void groupsFollowTheTierAndTheRecentListShowsTheLastThreeItCanFind() {
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        load(4);
        // Free tier: "all servers", then a row per country; one-server countries are that server.
        assertEquals("4:0 0:1 0:201 0:3 0:401", shape(last()));
        assertEquals("Germany", last().get(2).getName());
        assertEquals("[101, 102]", ids(last().get(1).getChildren()));

        // The chosen server's country is open (from the cache, which keeps the choice).
        presenter.selectedServerId = 102;
        load(4);
        // With 102 selected, group 1 is followed by its children as type 1 rows, 101 then 102.
        assertEquals("4:0 0:1 1:101 1:102 0:201 0:3 0:401", shape(last()));
        assertTrue(last().get(1).isExpand());

        // SVIP: the default row first and the free servers left out; "more countries" last.
        presenter.selectedServerId = 0;
        prefs.putInt(uid + "_key_svip_expire", 1);
        prefs.putInt("key_is_show_more_country", 1);
        prefs.commit();
        load(4);
        // Expected order: the title, a type -1 row with id 0, groups 1 and 3, then a trailing type
        // 2 row. Rows 201 and 401 are gone, and group 1 keeps only 102.
        assertEquals("4:0 -1:0 0:1 0:3 2:0", shape(last()));
        assertEquals("[102]", ids(last().get(2).getChildren()));
        // Reset to the free tier so the recent-list check below sees the same layout as the first
        // load.
        prefs.putInt(uid + "_key_svip_expire", 0);
        prefs.putInt("key_is_show_more_country", 0);
        prefs.commit();

        // Recent: the main screen keeps the last three servers connected to, newest first;
        // rows it can't find in the list are dropped and the list saved without them.
        VpnConnectPresenter main = new VpnConnectPresenter(null, RuntimeEnvironment.getApplication());
        // Saving 401, 102, 999 and 201 in that order, with newest first and at most three kept,
        // leaves [201, 999, 102]. 401 drops out.
        for (int id : new int[]{401, 102, 999, 201}) {
            VpnServerItemInfo server = new VpnServerItemInfo();
            server.setId(id);
            main.saveRecentServer(uid + "vpn_sel_server_old_new", server);
        }
        assertEquals("[201, 999, 102]", ids(recent()));
        presenter.selectedServerId = 102;
        load(4);
        // A type 3 header and type 5 recent rows come first. 999 is missing because the list has
        // no such row. The free-tier layout follows, with group 1 open because 102 is selected.
        assertEquals("3:0 5:201 5:102 4:0 0:1 1:101 1:102 0:201 0:3 0:401", shape(last()));
        // Id 201 is "Germany" as a country row but "Los Angeles" as a recent row.
        assertEquals("Los Angeles", last().get(2).getName());
        // The saved recent list is rewritten without 999.
        assertEquals("[201, 102]", ids(recent()));
    }

    @Test
    public void aProbeReportsTheFirstEchoTimeOfAnAddressAndNothingWithoutAReply() throws Exception {
        int port = StandInServer.udpPort();
        // The posted type joins the third and fourth arguments with a dash, here "0-201", and the
        // message is "host:port".
        presenter.pingServer("127.0.0.1", port, 0, 201);
        AppTestSupport.waitUntil(() -> probes.loads.size() == 1, 5000);
        StatusCodes first = probes.loads.get(0);
        assertEquals("127.0.0.1:" + port, first.message);
        assertEquals("0-201", first.type);
        // The reported time must lie in [0, 3000) ms.
        assertTrue(first.time >= 0 && first.time < 3000);
        presenter.pingServer("127.0.0.1", port, 0, 401);
        AppTestSupport.waitUntil(() -> probes.loads.size() == 2, 5000);
        assertEquals("0-401", probes.loads.get(1).type);
        // A second probe of the same address reports exactly the first probe's time; only the type
        // changes to "0-401".
        assertEquals(first.time, probes.loads.get(1).time);

        // A port that never answers: after the 3 s wait no figure is posted for it.
        int silent;
        // Binds an ephemeral port and closes it again, leaving a port that is very likely unused,
        // so nothing echoes.
        try (DatagramSocket socket = new DatagramSocket()) {
            silent = socket.getLocalPort();
        }
        presenter.pingServer("127.0.0.1", silent, 0, 3);
        // Sleeps past the 3 s wait before checking that no third result appeared.
        Thread.sleep(3500);
        AppTestSupport.passTime(100);
        assertEquals(2, probes.loads.size());
    }

    /**
     * Records the count first, so the wait ends on this call's delivery and not on an earlier one.
     * It fails after 10 s.
     */
    private void load(int type) {
        int before = lists.size();
        presenter.loadServers(type);
        AppTestSupport.waitUntil(() -> lists.size() > before, 10000);
    }

    private List<VpnServerItemInfo> last() {
        return lists.get(lists.size() - 1);
    }

    private List<VpnServerItemInfo> recent() {
        // Reads the recent list as the main screen saved it, as JSON under the per-user key.
        return new Gson().fromJson(ConfigPrefs.getInstance().getString(uid + "vpn_sel_server_old_new", ""),
                new TypeToken<List<VpnServerItemInfo>>() {
                }.getType());
    }

    /** Each row as type:id (id 0 for title, default and "more" rows). */
    private static String shape(List<VpnServerItemInfo> rows) {
        StringBuilder b = new StringBuilder();
        for (VpnServerItemInfo row : rows) {
            // Adds a space only between entries, so the string has no leading or trailing blank.
            b.append(b.length() > 0 ? " " : "").append(row.getType()).append(':').append(row.getId());
        }
        return b.toString();
    }

    private static String ids(List<VpnServerItemInfo> rows) {
        List<Integer> ids = new ArrayList<>();
        for (VpnServerItemInfo row : rows) {
            ids.add(row.getId());
        }
        return ids.toString();
    }

    private static int listRequests() {
        int n = 0;
        for (String request : StandInServer.requests()) {
            // Counts only exact "POST /server/lists" entries. The log spans the whole class, so
            // callers compare differences.
            if (request.equals("POST /server/lists")) {
                n++;
            }
        }
        return n;
    }
}
