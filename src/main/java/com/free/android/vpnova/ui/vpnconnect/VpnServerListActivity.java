/*
 * Shows the server list for server type 4 and returns the server the user picks to the calling
 * screen. The presenter from createLifecycle does the loading and pinging, and every cast of
 * getActivityLifecycle relies on that. onCreate reads the saved selection id for the current user
 * and posts the first load. The presenter answers through onServerList, and StatusCodes events on
 * the EventBus update row loads. A row tap or the back action ends in finishWithResult. The
 * loading and waitingShown flags are shared between the refresh paths and onServerList: they
 * control the one automatic retry on -999 and the one-time result logging.
 */
package com.free.android.vpnova.ui.vpnconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.ui.vpnconnect.listener.ServerListAdapter;
import com.free.android.vpnova.ui.vpnconnect.adapter.listener.PositionListener;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.free.android.vpnova.ui.vpnconnect.view.VpnServerListView;
import com.free.android.vpnova.ui.vpnconnect.serverlist.ServerListPresenter;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.free.vpn.core.util.TimeUtil2;
import com.freevpn.android.nova.R;
import com.google.gson.Gson;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.libstatistics.StatisticsManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Servers List Activity
 */

public class VpnServerListActivity extends BaseActivity implements View.OnClickListener,
        VpnServerListView.ServerListCallback {

    private final String TAG = "VpnServerListActivity";
    private ServerListAdapter serverAdapter;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Id of the last chosen server, read from per-user prefs in onCreate; 0 when nothing was
     * saved, which makes the adapter highlight the default row.
     */
    private int selectedServerId;
    /**
     * Passed to every loadServers call, to the adapter and to each picked item; reportListResult
     * maps 4 to the svip events.
     */
    int serverType = 4;
    /**
     * Set only by a row tap; finishWithResult puts a result in the intent only when this is
     * non-null.
     */
    VpnServerItemInfo selectedServer;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True from the start of a load until the end of onServerList, and reportListResult logs only
     * while it is true. The -999 retry does not set it again, so the retry's own result is not
     * logged there.
     */
    boolean loading = true;
    /**
     * Records that the single -999 retry has been made. Each user or initial load resets it, so
     * every load retries at most once.
     */
    boolean waitingShown = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpnserver);
        setTitle(R.string.server_title_svip);
        // titleBar comes from BaseActivity; its back view is handled in onClick.
        titleBar.setBackClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperereshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh counts as a new load: it is logged again and gets its own -999
                // retry.
                loading = true;
                waitingShown = false;
                ((ServerListPresenter) getActivityLifecycle()).loadServers(serverType);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Short add, remove and change animations, with a longer move, so rows inserted and
        // removed by expand and collapse animate quickly.
        recyclerView.getItemAnimator().setAddDuration(100L);
        recyclerView.getItemAnimator().setRemoveDuration(100L);
        recyclerView.getItemAnimator().setMoveDuration(200L);
        recyclerView.getItemAnimator().setChangeDuration(100L);
        this.serverAdapter = new ServerListAdapter(this);
        // Set before setAdapter because the icon holders take serverType when they are created.
        serverAdapter.serverType = serverType;
        recyclerView.setAdapter(serverAdapter);

        // The adapter calls this after expand and collapse so the first child or the parent row is
        // brought into view.
        serverAdapter.scrollListener = new PositionListener() {
            @Override
            public void onPositionSelected(int position) {
                recyclerView.scrollToPosition(position);
            }
        };
        serverAdapter.itemActionListener = new ServerListAdapter.ItemActionListener() {
            @Override
            public void onItemClick(VpnServerItemInfo info) {
                if (info != null) {
                    // Type 2 is the "more" row. It opens a web page in another app and leaves this
                    // screen open without a selection.
                    if (info.getType() == 2) {
                        Uri uri = Uri.parse("http://link.example/servers");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return;
                    }
                    // Stamps the list type on the item so it travels with the serialized result.
                    info.setVpnType(serverType);
                    selectedServer = info;
                    finishWithResult();
                }
            }

            @Override
            public void onSelectionCleared() {
                // Runs after the adapter removed the top section. It blanks the saved per-user
                // entry; with no account the user id is "", so the key is the bare suffix.
                AccountInfo am = ((ServerListPresenter) getActivityLifecycle()).getCurrentAccount();
                String userId = am != null ? am.getUserId() : "";
                ConfigPrefs.getInstance().putString(userId + "vpn_sel_server_old_new", "");
                ConfigPrefs.getInstance().commit();
            }
        };

        // Posted so it runs after the first layout pass. The events are logged only when the
        // cached list is at least 300000 ms (five minutes) old or empty. A missing timestamp
        // defaults to 0, so the age check passes.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                long rst = ConfigPrefs.getInstance().getLong("key_vpn_server_list_rst_new", 0L);
                String data = ConfigPrefs.getInstance().getString("key_vpn_server_list_new", "");
                if (System.currentTimeMillis() - rst >= 300000L
                        || TextUtils.isEmpty(data)) {
                    AppController.logEvent("screen_serverlist", "");
                    StatisticsManager.getInstance().onEvent(new ClickReport("G00000004"));
                    AppController.logEvent("nopen_sviplist", "");
                }
            }
        });


        // The saved selection key is prefixed with the user id, so each account keeps its own
        // choice.
        AccountInfo am = ((ServerListPresenter) getActivityLifecycle()).getCurrentAccount();
        String userId = am != null ? am.getUserId() : "";
        selectedServerId = ConfigPrefs.getInstance().getInt(userId + "vpn_sel_server_id_new_", 0);

        // 敲深事件: 打开二级页面
        AppController.logEvent("open_sviplist", "");

        // The adapter uses the id for highlighting, and the presenter gets the same value.
        serverAdapter.selectedId = selectedServerId;
        ((ServerListPresenter) getActivityLifecycle()).selectedServerId = selectedServerId;
        loading = true;
        // Posted because the refresh indicator has to be shown after the layout exists. This
        // triggers the first load.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                waitingShown = false;
                ((ServerListPresenter) getActivityLifecycle()).loadServers(serverType);
            }
        });
        // Needed for onEventMainThread to receive StatusCodes; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Serializes the selection with Gson under "select_vpn_server_obj" and finishes with a
     * bottom-out animation. Without a selection no result is set, so the caller receives Android's
     * default RESULT_CANCELED.
     */
    final void finishWithResult() {
        if (selectedServer != null) {
            Gson gson = new Gson();
            String data = gson.toJson(selectedServer);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("select_vpn_server_obj", data);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
        // Must follow finish so the exit uses these animations.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on ACTION_DOWN and routed through finishWithResult, so the selection is
        // returned the same way as the title-bar back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final ActivityLifecycle createLifecycle() {
        return new ServerListPresenter(this, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title-bar back view is registered with this listener.
        if (id == TitleBarView.TITLE_BAR_BACK_VIEW_ID) {
            finishWithResult();
        }
    }

    /**
     * The time field is used as the new load percentage: it goes through Long.valueOf and
     * TimeUtil2.toInt before being passed to updateLoads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCodes statusCode) {
        // Runs on the main thread because it changes adapter rows. The message carries the
        // "host:port" and the type field the "type-id" key that updateLoads matches.
        if (statusCode.action == StatusCodes.code910) {
            serverAdapter.updateLoads(statusCode.message, TimeUtil2.toInt(Long.valueOf(statusCode.time)), statusCode.type);
        }
    }

    @Override
    public final void onServerList(int status, List<VpnServerItemInfo> data, int type, WealthInfo wealthInfo) {
        // Status 0 is success, and any other value is an error code. A waiting dialog left by the
        // -999 retry is closed first.
        showWaiting(R.string.msg_waiting, false);
        if (status == 0) {
            swipeRefreshLayout.setRefreshing(false);
            // Only a leading type 3 title row turns the top section on. Nothing here sets it back
            // to false, so it stays on after a later list without a title until the adapter's
            // clear action.
            if (data.size() > 0 && data.get(0).getType() == 3) {
                serverAdapter.showTopSection = true;
            }
            // Old ping results are dropped before new pings start for the fresh rows.
            serverAdapter.setItems(data);
            ((ServerListPresenter) getActivityLifecycle()).clearPingCache();
            for (VpnServerItemInfo item : data) {
                // Only type 0 and type 5 rows are pinged, and only when the host has the form
                // "host:port". For example "h:443" pings h on port 443, while a host with no colon
                // is skipped.
                if (item.getType() == 0 || item.getType() == 5) {
                    if (!TextUtils.isEmpty(item.getHost())) {
                        String[] newhosts = item.getHost().split(":");
                        if (newhosts.length > 1) {
                            ((ServerListPresenter) getActivityLifecycle())
                                    .pingServer(newhosts[0], TimeUtil2.toInt(newhosts[1]), item.getType(), item.getId());
                        }
                    }
                }
            }
            // Runs before loading is cleared at the end of this method, so the first result of
            // each load is logged.
            reportListResult(true);
            // 敲深事件: 服务器列表获取成功
            StatisticsManager.getInstance().onEvent(new ClickReport("G00000005"));
            AppController.logEvent("nscreen_sviplist_success", "");
        } else {
            if (-999 == status) {
                StatisticsManager.getInstance().onEvent(new ClickReport("10000035"));
            }
            // A first -999 shows a waiting dialog and reloads once. A second -999, or any other
            // error, falls through to the toast and the failure events.
            if (-999 == status && !waitingShown) {
                showWaiting(R.string.msg_waiting, true);
                waitingShown = true;
                ((ServerListPresenter) getActivityLifecycle()).loadServers(serverType);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                String message = ErrorMessages.getErrorMessage(status);
                ToastHelper.show(this, message);
                // 敲深事件: 服务器列表获取失败
                StatisticsManager.getInstance().onEvent(new ClickReport("G00000006"));
                AppController.logEvent("nscreen_sviplist_fail", "");
            }
            // Also runs on the retry path, so a -999 that triggers the retry is logged as a
            // failure.
            reportListResult(false);
        }
        loading = false;
    }

    /**
     * Logs the generic result event and the one for the list type: 4 is svip, 2 is vip and any
     * other value is free. It does nothing once loading is false.
     */
    private void reportListResult(boolean success) {
        if (loading) {
            if (success) {
                AppController.logEvent("screen_serverlist_success", "");
                if (serverType == 4) {
                    AppController.logEvent("screen_sviplist_success", "");
                } else if (serverType == 2) {
                    AppController.logEvent("screen_viplist_success", "");
                } else {
                    AppController.logEvent("screen_freelist_success", "");
                }
            } else {
                AppController.logEvent("screen_serverlist_fail", "");
                if (serverType == 4) {
                    AppController.logEvent("screen_sviplist_fail", "");
                } else if (serverType == 2) {
                    AppController.logEvent("screen_viplist_fail", "");
                } else {
                    AppController.logEvent("screen_freelist_fail", "");
                }
            }
        }
    }
}
