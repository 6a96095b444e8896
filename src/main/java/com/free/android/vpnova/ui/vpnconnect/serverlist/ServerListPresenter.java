/*
 * Builds the grouped VPN server list a view shows and measures per-server round-trip times.
 * loadServers serves the list from a JSON cache in ConfigPrefs while it is under five minutes old.
 * Otherwise it falls through to fetchServersFromNetwork, which stores the fresh list, a timestamp
 * and the per-user wealth values back into ConfigPrefs. Both paths flatten the data with
 * buildServerItems and report through ServerListCallback.onServerList. pingServer runs in the
 * background, keeps the first time per host:port in pingCache, and posts each result on the
 * default EventBus.
 */
package com.free.android.vpnova.ui.vpnconnect.serverlist;

import android.content.Context;
import android.text.TextUtils;

import bolts.Task;
import com.free.android.vpnova.feedback.UdpClient;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.free.android.vpnova.ui.vpnconnect.view.VpnServerListView;
import com.free.android.vpnova.ui.vpnconnect.view.VpnServerListView.ServerListCallback;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.event.ExceptionReport;
import com.free.vpn.core.task.ReportTask;
import com.free.vpn.core.util.DeviceUtil2;
import com.free.vpn.core.httprequest.ObjectCallback;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;
import com.free.vpn.core.module.vpnconnect.model.ServerListInfo;
import com.free.vpn.core.module.vpnconnect.model.VpnServerInfo;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.freevpn.android.nova.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.util.Logger;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;
import com.syvitia.libstatistics.StatisticsManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the last built list and the selected server id, which the network callback and
 * buildServerItems both read and write, so list building depends on the selection set before a
 * load.
 */
public final class ServerListPresenter extends ActivityLifecycleDispatcher implements VpnServerListView {

    /**
     * Flattened rows from the last successful build; a failed network call leaves it unchanged and
     * passes it to the callback as is.
     */
    public  List<VpnServerItemInfo> serverItems;
    private boolean                 needsRefresh;
    Context                   mContext;
    ServerListCallback        callback;
    /**
     * Id whose group is shown expanded with its children; the network callback resets it to -1 for
     * types 2 and 4 under the wealth rules below.
     */
    public int                       selectedServerId;
    /**
     * Round-trip times keyed by "host:port"; once a key is present, later pings of it report this
     * stored value until clearPingCache runs.
     */
    Map<String, Long>         pingCache = new HashMap<>();

    public ServerListPresenter(Context context, ServerListCallback serverListCallback) {
        mContext = context;
        callback = serverListCallback;
    }

    /**
     * Always goes to the network, regardless of cache age, passing the current force flag so that
     * it gets cleared.
     */
    public final void refreshServers(int type) {
        boolean     forceRefresh = ConfigPrefs.getInstance().getBoolean("key_ref_now_server", false);
        fetchServersFromNetwork(Boolean.valueOf(forceRefresh), type);
    }

    /**
     * Uses the cache unless it is stale, empty or forced; any exception, including a failed prefs
     * read, is reported as code -1 with an empty list.
     */
    public final void loadServers(int type) {
        try {
            long lastUpdate = ConfigPrefs.getInstance().getLong("key_vpn_server_list_rst_new", 0);
            String serverCache = ConfigPrefs.getInstance().getString("key_vpn_server_list_new", "");
            Boolean forceRefresh = ConfigPrefs.getInstance().getBoolean("key_ref_now_server", false);
            // Stale means at least 300000 ms (5*60*1000) since the last stored fetch; with no
            // stored timestamp the default 0 makes the list always stale.
            if (System.currentTimeMillis() - lastUpdate >= 5 * 60 * 1000 || TextUtils.isEmpty(serverCache) || forceRefresh) {
                fetchServersFromNetwork(forceRefresh, type);
                return;
            }
            // cached list is still fresh
            if (callback != null) {
                // A cache that Gson cannot parse is reported as code -1 with an empty list and
                // null wealth, not retried over the network.
                try {
                    Type listType = new TypeToken<List<VpnServerInfo>>() {
                    }.getType();
                    List servers = new Gson().fromJson(serverCache, listType);
                    String   userId;
                    // Wealth keys are prefixed with the current user's id, matching the keys
                    // fetchServersFromNetwork writes, so each account reads its own values.
                    if (getCurrentAccount() != null) {
                        userId = getCurrentAccount().getUserId();
                    } else {
                        userId = "";
                    }
                    // Rebuilds wealth from the values stored by the last network fetch; each
                    // missing key reads as 0 or empty.
                    WealthInfo wealth = new WealthInfo();
                    wealth.setExpire(ConfigPrefs.getInstance().getInt(userId + "_key_svip_expire", 0));
                    wealth.setExpire_time(ConfigPrefs.getInstance().getInt(userId + "_key_svip_expire_time", 0));
                    wealth.setRemain_time(ConfigPrefs.getInstance().getInt(userId + "_key_vip_remain_time", 0));
                    wealth.setVip(ConfigPrefs.getInstance().getInt(userId + "_key_vip_type", 0));
                    wealth.setVip_expire(ConfigPrefs.getInstance().getInt(userId + "_key_vip_expire", 0));
                    wealth.setVip_expire_time(ConfigPrefs.getInstance().getInt(userId + "_key_vip_expire_time", 0));
                    wealth.setSvip_type(ConfigPrefs.getInstance().getString(userId + "_key_svip_type", ""));
                    // The stored expire value decides which type-1 servers are dropped and whether
                    // the type -1 row is added.
                    serverItems = buildServerItems(servers, wealth.getExpire());
                    needsRefresh = false;
                    callback.onServerList(0, serverItems, type, wealth);
                } catch (Exception ex) {
                    callback.onServerList(-1, new ArrayList<>(), type, null);
                }
            }
        } catch (Exception ex) {
            if (callback != null) {
                ServerListCallback serverListCallback = callback;
                serverListCallback.onServerList(-1, new ArrayList<>(), type, null);
            }
        }
    }

    /**
     * Any exception raised while starting the request is reported as code -1; errors inside the
     * request arrive in onResult with a nonzero code.
     */
    private void fetchServersFromNetwork(Boolean isRefreshNow, int type) {
        try {
            // Clears the one-shot force flag before the request, so the next loadServers can use
            // the cache again.
            if (isRefreshNow) {
                ConfigPrefs.getInstance().putBoolean("key_ref_now_server", false);
                ConfigPrefs.getInstance().commit();
            }
            StatisticsManager.getInstance().onEvent(new ClickReport("server_open"));
            Logger.e("getVpnServerLists list is start...type:" + type);
            CoreHolder.getInstance().getServiceModule();
            VpnConnectApi.getServerLists2(5, 0, new ObjectCallback<ServerListInfo>(getPresenter()) {
                @Override
                public final void onResult(int code, String msg, Object model) {
                    int vipRemainTime;
                    WealthInfo wealth;
                    // Code 0 is success; every other code goes to the error branch and yields null
                    // wealth.
                    if (code == 0) {
                        StatisticsManager.getInstance().onEvent(new ClickReport("server_open_success"));
                        Logger.e("getVpnServerLists list is ok...");
                        ServerListInfo info = (ServerListInfo) model;
                        wealth = info.getWealth();
                        // Stays 0 when the response has no wealth, so buildServerItems then keeps
                        // type-1 servers and adds no type -1 row.
                        int expire = 0;
                        if (wealth != null) {
                            vipRemainTime = wealth.getRemain_time();
                            expire = wealth.getExpire();
                            wealth.getExpire_time();
                            String userId;
                            if (getCurrentAccount() != null) {
                                userId = getCurrentAccount().getUserId();
                            } else {
                                userId = "";
                            }
                            // Persists wealth under user-prefixed keys; loadServers reads these
                            // same keys when it serves the cached list.
                            ConfigPrefs.getInstance().putInt(userId + "_key_svip_expire", wealth.getExpire());
                            ConfigPrefs.getInstance().putInt(userId + "_key_svip_expire_time", wealth.getExpire_time());
                            ConfigPrefs.getInstance().putString(userId + "_key_svip_type", wealth.getSvip_type());
                            ConfigPrefs.getInstance().putInt(userId + "_key_vip_remain_time", wealth.getRemain_time());
                            ConfigPrefs.getInstance().putInt(userId + "_key_vip_type", wealth.getVip());
                            ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire", wealth.getVip_expire());
                            ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire_time", wealth.getVip_expire_time());
                            ConfigPrefs.getInstance().commit();
                        } else {
                            vipRemainTime = 0;
                        }
                        // Type 1 keeps the selection; type 4 clears it unless expire is exactly 1;
                        // type 2 clears it when remain time is 0 or less, including when wealth is
                        // absent.
                        if (type != 1) {
                            if (type == 4) {
                                if (expire != 1) {
                                    selectedServerId = -1;
                                }
                            } else if (type == 2 && vipRemainTime <= 0) {
                                selectedServerId = -1;
                            }
                        }
                        List<VpnServerInfo> data = info.getData();
                        // Saves the raw server data and the fetch time together; this pair is what
                        // loadServers checks against the five-minute window.
                        ConfigPrefs.getInstance().putString("key_vpn_server_list_new", new Gson().toJson(data));
                        ConfigPrefs.getInstance().putLong("key_vpn_server_list_rst_new", System.currentTimeMillis());
                        ConfigPrefs.getInstance().commit();
                        serverItems = buildServerItems(data, expire);
                    } else {
                        // Codes 400, 500 and -999 each map to their own event; any other nonzero
                        // code is logged as "error_server_httpcode200" together with an exception
                        // report carrying msg.
                        if (code == 400) {
                            StatisticsManager.getInstance().onEvent(new ClickReport("error_server_httpcode400"));
                        } else if (code == 500) {
                            StatisticsManager.getInstance().onEvent(new ClickReport("error_server_httpcode500"));
                        } else if (code == -999) {
                            StatisticsManager.getInstance().onEvent(new ClickReport("error_server_timeout"));
                        } else {
                            StatisticsManager.getInstance().onEvent(new ClickReport("error_server_httpcode200"));
                            StatisticsManager.getInstance().onEvent(new ExceptionReport(mContext, "error_server_httpcode200", 0, "", "", "", "", "", msg, "1", DeviceUtil2.getDeviceInfo(), ""));
                        }
                        StatisticsManager.getInstance().onEvent(new ClickReport("server_open_faild"));
                        Logger.e("getVpnServerLists list is err... iCode:" + code);
                        wealth = null;
                    }
                    if (callback != null) {
                        // Runs on both outcomes; on failure it passes whatever serverItems held
                        // before, which may be null if no list was ever built.
                        callback.onServerList(code, serverItems, type, wealth);
                    }
                }
            });
        } catch (Exception ex) {
            if (callback != null) {
                ServerListCallback serverListCallback = callback;
                serverListCallback.onServerList(-1, new ArrayList<>(), type, null);
            }
        }
    }

    /**
     * Produces the flat row list: group headers (type 0), children of the expanded group (type 1),
     * then optional rows of types -1, 2, 3, 4 and 5 placed around them.
     */
    private List<VpnServerItemInfo> buildServerItems(List<VpnServerInfo> data, int expire) {
        List<VpnServerItemInfo> serverList = new ArrayList<>();
        for (VpnServerInfo server : data) {
            VpnServerItemInfo group = new VpnServerItemInfo();
            // Servers with no children produce no row at all.
            if (server.getSon() != null && server.getSon().size() > 0) {
                group.setType(0); // group header
                group.setId(server.getId());
                group.setName(server.getName());
                group.setCode(server.getCode());
                group.setAlias(server.getAlias());
                group.setImg(server.getImg());
                group.setArea(server.getArea());
                List<VpnServerItemInfo> children = new ArrayList<>();
                boolean containSelected = false;
                // A group with one child is collapsed into a single selectable row that takes that
                // child's id, host and load.
                if (server.getSon().size() == 1) {
                    VpnServerInfo  single = server.getSon().get(0);
                    group.setId(single.getId());
                    group.setCode(single.getCode());
                    group.setImg(single.getImg());
                    group.setArea(single.getArea());
                    group.setLoads(single.getLoads());
                    group.setHost(single.getHost());
                    group.setIs_new_center(single.getIs_new_center());
                    group.setVpnType(single.getType() == 1 ? 1 : 4);
                    // With expire > 0, a single type-1 child removes its whole group from the
                    // list.
                    if (expire > 0 && single.getType() == 1) {
                        continue;
                    }
                } else {
                    // Only children the expire rule keeps are stored on the group, but all of them
                    // are checked against selectedServerId first.
                    for (VpnServerInfo sub : server.getSon()) {
                        if (selectedServerId == sub.getId()) {
                            containSelected = true;
                        }
                        VpnServerItemInfo child = new VpnServerItemInfo();
                        // Overwritten on every iteration, so the group ends up with the host of
                        // its last sub-server, even if that one is skipped.
                        group.setHost(sub.getHost());
                        child.setType(1); // child item
                        child.setId(sub.getId());
                        child.setName(sub.getName());
                        child.setAlias(sub.getAlias());
                        child.setCode(sub.getCode());
                        child.setImg(sub.getImg());
                        child.setArea(sub.getArea());
                        child.setLoads(sub.getLoads());
                        child.setIs_new_center(sub.getIs_new_center());
                        child.setVpnType(sub.getType() == 1 ? 1 : 4);
                        // A skipped child may still have set containSelected, so its group can
                        // expand without showing it.
                        if (expire > 0 && sub.getType() == 1) {
                            continue;
                        }
                        children.add(child);
                    }
                    group.setChildren(children);
                }
                if (containSelected) {
                    group.setExpand(true);
                }
                serverList.add(group);
                // Children are inserted inline only for the group holding the selection; other
                // groups carry them only in setChildren.
                if (containSelected) {
                    serverList.addAll(children);
                }
            }
        }
        // Extra rows are added only when at least one group was produced; an empty input returns
        // an empty list.
        if (serverList.size() > 0) {
            int index = 0;
            // A type -1 row goes first when expire > 0; later inserts at index 0 push it below the
            // "all servers" header.
            if (expire > 0) {
                VpnServerItemInfo adItem = new VpnServerItemInfo();
                adItem.setType(-1);
                serverList.add(0, adItem);
            }
            // The "more countries" row is appended at the end whenever the stored flag is
            // positive.
            if (ConfigPrefs.getInstance().getInt("key_is_show_more_country", 0) > 0) {
                VpnServerItemInfo dynamicItem = new VpnServerItemInfo();
                dynamicItem.setType(2); // more countries entry
                serverList.add(dynamicItem);
            }
            AccountInfo account = getCurrentAccount();
            // Recently used servers are stored per user as JSON of VpnServerItemInfo under the
            // user id plus a fixed suffix.
            String recentKey = (account != null ? account.getUserId() : "") + "vpn_sel_server_old_new";
            String cache = ConfigPrefs.getInstance().getString(recentKey, "");
            VpnServerItemInfo freeItem = new VpnServerItemInfo();
            freeItem.setType(4); // "all servers" header
            freeItem.setName(mContext.getResources().getString(R.string.service_title_all));
            // Each stored recent entry takes its current name and alias from the matching row;
            // entries whose id no longer appears are dropped.
            if (!TextUtils.isEmpty(cache)) {
                Type listType = new TypeToken<List<VpnServerItemInfo>>() {
                }.getType();
                List<VpnServerItemInfo> recentList = new Gson().fromJson(cache, listType);
                List<Integer> toRemove = new ArrayList<>();
                for (VpnServerItemInfo recent : recentList) {
                    boolean found = false;
                    // Counted from 1, so index - 1 is the zero-based position of the entry under
                    // test; for example, the third entry missing adds position 2.
                    index++;
                    for (VpnServerItemInfo item : serverList) {
                        if (item.getId() == recent.getId()) {
                            recent.setName(item.getName());
                            recent.setAlias(item.getAlias());
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        toRemove.add(index - 1);
                    }
                }
                // remove from the end so the remaining indices stay valid
                for (int i = toRemove.size() - 1; i >= 0; i--) {
                    // intValue() makes this call remove(int) by position instead of
                    // remove(Object), which would look for an equal Integer and remove nothing.
                    recentList.remove(toRemove.get(i).intValue());
                }
                // The pruned list is written back only when something was removed.
                if (toRemove.size() > 0) {
                    ConfigPrefs.getInstance().putString(recentKey, new Gson().toJson(recentList));
                    ConfigPrefs.getInstance().commit();
                }
                // Insertions at index 0 build the final order: recent header (type 3), recent rows
                // (type 5, load 0), "all servers" header (type 4), then the earlier rows.
                if (recentList.size() > 0) {
                    serverList.add(0, freeItem);
                    for (VpnServerItemInfo recent : recentList) {
                        recent.setType(5); // recent child
                        recent.setLoads(0);
                    }
                    serverList.addAll(0, recentList);
                    VpnServerItemInfo recentItem = new VpnServerItemInfo();
                    recentItem.setType(3); // recent group
                    recentItem.setName(mContext.getResources().getString(R.string.service_title_recent));
                    serverList.add(0, recentItem);
                }
            } else {
                // With no stored recents, only the "all servers" header is put in front.
                serverList.add(0, freeItem);
            }
        }
        return serverList;
    }

    public static AccountInfo getCurrentAccount() {
        return CoreHolder.getInstance().getAccountModule().getCurrentAccount();
    }

    /**
     * Emptying the cache makes the next ping of each host:port measure and store a new time.
     */
    public final void clearPingCache() {
        pingCache.clear();
    }

    /**
     * Result is delivered as a StatusCodes event on EventBus rather than returned to the caller;
     * serverId and loads are passed along as "serverId-loads" in its type field.
     */
    public final void pingServer(final String host, final int port, final int serverId, final int loads) {
        Task.callInBackground(new ReportTask() {
            @Override
            public final Object doInBackground(Object o) {
                return doPing(null);
            }

            private Long doPing(Void arg) {
                Long     pingTime = Long.valueOf(System.currentTimeMillis());
                UdpClient peer;
                UdpClient client = null;
                boolean cached;
                try {
                    client = new UdpClient();
                    // Creates the peer and socket when the new client lacks them; all traffic then
                    // goes through the peer.
                    if (client.peer == null) {
                        client.peer = new UdpClient();
                    }

                    if (client.socket == null) {
                        client.socket = new DatagramSocket();
                    }
                    peer = client.peer;

                    try {
                        peer.setTimeout(3000);
                        // Sends "host:port" as bytes with a timeout of 3000; a failed send closes
                        // the peer and returns 2100.
                        peer.send(host, port, (host + ":" + port).getBytes());
                    } catch (Exception e) {
                        peer.close();
                        return Long.valueOf(2100);
                    }
                    try {
                        peer.receive(host, port);
                        // Elapsed milliseconds from the start timestamp to the reply; a failed
                        // receive also returns 2100.
                        pingTime = Long.valueOf(System.currentTimeMillis() - pingTime.longValue());
                        // The cache check happens only after a successful round trip, so a cached
                        // host is still probed each time.
                        cached = pingCache.containsKey(host + ":" + port);
                    } catch (Exception e) {
                        try {
                            peer.close();
                        } catch (Exception closeError) {
                        }
                        return Long.valueOf(2100);
                    }
                } catch (Exception e) {
                    return Long.valueOf(2100);
                } finally {
                    // Runs on every exit from the try, including the early 2100 returns, so the
                    // client is closed however the exchange ends.
                    if (client != null) {
                        client.close();
                    }
                }
                try {
                    // A cached host reports its stored time, not the one just measured; for
                    // example, a stored 120 ms is posted even if this ping took 300 ms.
                    if (cached) {
                        peer.close();
                        StatusCodes statusCodes = new StatusCodes();
                        statusCodes.action = StatusCodes.code910;
                        statusCodes.message = (host + ":" + port);
                        statusCodes.type = serverId + "-" + loads;
                        statusCodes.time = pingCache.get(host + ":" + port);
                        EventBus.getDefault().post(statusCodes);
                    } else {
                        // The first successful measurement for a host:port is cached and posted.
                        pingCache.put(host + ":" + port, pingTime);
                        peer.close();
                        StatusCodes statusCodes = new StatusCodes();
                        statusCodes.action = StatusCodes.code910;
                        statusCodes.message = (host + ":" + port);
                        statusCodes.type = serverId + "-" + loads;
                        statusCodes.time = pingTime.longValue();
                        EventBus.getDefault().post(statusCodes);
                    }
                } catch (Exception e) {
                    try {
                        peer.close();
                    } catch (Exception closeError) {
                    }
                    return Long.valueOf(2100);
                }
                // The return value is only logged and passed back to the background task.
                if (pingTime.longValue() > 0) {
                    Logger.e("test testVpnServerPing is ok...");
                } else {
                    Logger.e("test testVpnServerPing is err...");
                }
                return pingTime;
            }
        });
    }
}
