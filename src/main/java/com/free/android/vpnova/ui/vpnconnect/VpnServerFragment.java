/*
 * Shows the VPN servers of one tier (serverType 4, 2 or otherwise free) and keeps the header
 * banner in step with the account's tier and time. onCreateView reads the tier and select mode
 * from the arguments, onViewCreated wires the views and adapter, then refreshList sets the banner
 * for the tier and asks the presenter to load servers. The presenter answers through onServerList,
 * which updates the banner from WealthInfo, may switch the tier and reload, fills the adapter, and
 * retries once on error code -999. Clicks and item picks leave the screen by posting StatusCodes
 * events on EventBus. The fields serverType, firstLoad and retrying are shared by the refresh
 * paths and the callback.
 */
package com.free.android.vpnova.ui.vpnconnect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.ui.main.MainHomeLauncher;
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
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseFragment;
import com.syvitia.libstatistics.StatisticsManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class VpnServerFragment extends BaseFragment implements View.OnClickListener {

    RecyclerView recyclerView;

    SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    ServerListAdapter adapter;
    /**
     * Server id read from ConfigPrefs under a per-user key in refreshList; copied to the adapter
     * and presenter only in select mode.
     */
    private int selectedServerId;
    TextView timeView;
    private TextView minView;
    TextView memoView;
    TextView goView;
    TextView freeGoView;
    private LinearLayout topLayout;
    private TextView guideView;
    private final String TAG = VpnServerFragment.class.getSimpleName();
    /**
     * Set from the "select_vpn_is_select" argument; when true, a non-forced refresh preselects the
     * stored server.
     */
    private boolean isSelectMode = false;
    int serverType;//4svip,2vip,1free
    /**
     * True from a refresh until the next onServerList call ends, so success or fail analytics are
     * logged only on the first result after a refresh.
     */
    boolean firstLoad = true;
    /**
     * Guards the -999 retry in onServerList so it happens once; refreshList and a swipe reset it
     * to false.
     */
    boolean retrying = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_vpnserver_all, container, false);
        // Both arguments must be present: the boolean cast of a missing "select_vpn_is_select"
        // unboxes null and throws. serverType must be set here because onViewCreated hands it to
        // the adapter.
        serverType = TimeUtil2.toInt(getArguments().get("select_vpn_server_type"));
        isSelectMode = (boolean) getArguments().get("select_vpn_is_select");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.swiperereshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // A swipe starts a new load cycle, so analytics are logged again and a -999 retry
                // is allowed again.
                firstLoad = true;
                retrying = false;
                ((ServerListPresenter) getActivityLifecycle()).loadServers(serverType);
            }
        });

        recyclerView =  view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Item animation durations in milliseconds.
        recyclerView.getItemAnimator().setAddDuration(100L);
        recyclerView.getItemAnimator().setRemoveDuration(100L);
        recyclerView.getItemAnimator().setMoveDuration(200L);
        recyclerView.getItemAnimator().setChangeDuration(100L);
        adapter = new ServerListAdapter(getActivity());
        adapter.serverType = serverType;
        recyclerView.setAdapter(adapter);
        // The adapter reports a position and the list scrolls to it.
        adapter.scrollListener = new PositionListener() {
            @Override
            public final void onPositionSelected(int position) {
                recyclerView.scrollToPosition(position);
            }
        };
        adapter.itemActionListener = new ServerListAdapter.ItemActionListener() {
            @Override
            public final void onItemClick(VpnServerItemInfo vpnServerItem) {
                // A picked server is tagged with the current tier, serialized to JSON with Gson,
                // and posted as a code402 event; a null item posts nothing.
                if (vpnServerItem != null) {
                    vpnServerItem.setVpnType(serverType);
                    String json = new Gson().toJson(vpnServerItem);
                    StatusCodes event = new StatusCodes();
                    event.action = StatusCodes.code402;
                    event.message = json;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public final void onSelectionCleared() {

            }
        };
        freeGoView = view.findViewById(R.id.tv_free_go);
        goView = view.findViewById(R.id.tv_go);
        freeGoView.setOnClickListener(this);
        goView.setOnClickListener(this);
        timeView = view.findViewById(R.id.tv_time);
        minView = view.findViewById(R.id.tv_min);
        topLayout = view.findViewById(R.id.ll_main_top);
        topLayout.setOnClickListener(this);
        memoView = view.findViewById(R.id.tv_memo);
        guideView = view.findViewById(R.id.tv_guide);
        refreshList(false);
    }

    /**
     * Sets the banner for serverType, decides the preselection, then starts a load whose result
     * arrives in onServerList. Needs the views from onViewCreated. isForceRefresh true clears any
     * selection, as done when the tier changes.
     */
    public final void refreshList(boolean isForceRefresh) {
        AppController.logEvent("screen_serverlist", "");
        getActivityLifecycle();
        AccountInfo account = ServerListPresenter.getCurrentAccount();
        String uidKey = "";
        if (account != null) {
            uidKey = account.getUserId();
        }
        // The key is the user id followed by the fixed suffix, e.g. user id "42" gives
        // "42vpn_sel_server_id_new_"; with no account the suffix alone is used. Missing values
        // read as 0.
        selectedServerId = ConfigPrefs.getInstance().getInt(uidKey + "vpn_sel_server_id_new_", 0);
        // Tier 4 shows the guide text and the go button and hides the timer and memo; tier 2 shows
        // the timer and free-go button only; any other tier also shows the memo text.
        if(serverType == 4){
            timeView.setVisibility(View.GONE);
            minView.setVisibility(View.GONE);
            freeGoView.setVisibility(View.GONE);
            guideView.setVisibility(View.VISIBLE);
            guideView.setText(getResources().getString(R.string.server_guide_txt_svip_featured2)+"  "+getResources().getString(R.string.server_guide_txt_svip_featured3));
            goView.setVisibility(View.VISIBLE);
            memoView.setVisibility(View.GONE);
            topLayout.setBackgroundDrawable(getSafeActivity().getResources().getDrawable(R.drawable.vpn_svip_banner_bg));
            AppController.logEvent("open_sviplist", "");
        }else if(serverType == 2){
            timeView.setVisibility(View.VISIBLE);
            minView.setVisibility(View.VISIBLE);
            freeGoView.setVisibility(View.VISIBLE);
            guideView.setVisibility(View.GONE);
            goView.setVisibility(View.GONE);
            memoView.setVisibility(View.GONE);
            topLayout.setBackgroundDrawable(getSafeActivity().getResources().getDrawable(R.drawable.vpn_vip_banner_bg));
            AppController.logEvent("open_viplist", "");
        }else{
            timeView.setVisibility(View.VISIBLE);
            minView.setVisibility(View.VISIBLE);
            freeGoView.setVisibility(View.VISIBLE);
            guideView.setVisibility(View.GONE);
            goView.setVisibility(View.GONE);
            memoView.setVisibility(View.VISIBLE);
            memoView.setText(getResources().getString(R.string.server_guide_txt_free_featured1)+"  "+getSafeActivity().getResources().getString(R.string.server_guide_txt_free_featured2));
            topLayout.setBackgroundDrawable(getSafeActivity().getResources().getDrawable(R.drawable.vpn_vip_banner_bg));
            AppController.logEvent("open_freelist", "");
        }
        // Only a select-mode, non-forced refresh keeps the stored server selected; otherwise both
        // the adapter and the presenter get -1, meaning no selection.
        if(isSelectMode && !isForceRefresh){
            adapter.selectedId = selectedServerId;
            ((ServerListPresenter) getActivityLifecycle()).selectedServerId = selectedServerId;
        }else{
            adapter.selectedId = -1;
            ((ServerListPresenter) getActivityLifecycle()).selectedServerId = -1;
        }
        firstLoad = true;
        // Posted to the refresh layout so the spinner is turned on and the load started from the
        // UI thread's queue after the current work, not inside this call.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public final void run() {
                swipeRefreshLayout.setRefreshing(true);
                retrying = false;
                ((ServerListPresenter) getActivityLifecycle()).loadServers(serverType);

            }
        });


    }

    @Override
    public void onClick(View v) {
        // Every button first checks the network and shows a toast instead of acting when offline.
        if(v.getId() == R.id.tv_go){
            if(!NetworkUtil.isNetworkAvailable(getActivity())){
                ToastHelper.show(getActivity(), getResources().getString(R.string.announcement_network_txt));
                return;
            }
            StatisticsManager.getInstance().onEvent(new ClickReport("D00000002"));
            MainHomeLauncher.launchTab(getActivity(), 1, false);
            postActionEvent();
        } else if(v.getId() == R.id.tv_free_go){
            if(!NetworkUtil.isNetworkAvailable(getActivity())){
                ToastHelper.show(getActivity(), getResources().getString(R.string.announcement_network_txt));
                return;
            }
            StatisticsManager.getInstance().onEvent(new ClickReport("C00000002"));
            // The flag is committed before the tab is launched so it is stored by the time the
            // next screen runs.
            ConfigPrefs.getInstance().putBoolean("key_is_go_vip_task",true);
            ConfigPrefs.getInstance().commit();
            MainHomeLauncher.launchTab(getSafeActivity(), 1, true);
            postActionEvent();
        } else if(v.getId() == R.id.ll_main_top){
            if(!NetworkUtil.isNetworkAvailable(getActivity())){
                ToastHelper.show(getActivity(), getResources().getString(R.string.announcement_network_txt));
                return;
            }
            // The banner acts only for tiers 4 and 2, opening tab 0 and tab 1; for the free tier a
            // click does nothing past the network check.
            if(serverType == 4){
                StatisticsManager.getInstance().onEvent(new ClickReport("D00000002"));
                MainHomeLauncher.launchTab(getSafeActivity(), 0, false);
                postActionEvent();
            }else if(serverType == 2){
                StatisticsManager.getInstance().onEvent(new ClickReport("C00000002"));
                MainHomeLauncher.launchTab(getSafeActivity(), 1, false);
                postActionEvent();
            }


        }
    }

    /**
     * Posts a code401 event with no message after each action that opens a main tab.
     */
    private static void postActionEvent() {
        StatusCodes actionEvent = new StatusCodes();
        actionEvent.action = StatusCodes.code401;
        EventBus.getDefault().post(actionEvent);
    }

    /**
     * Builds the presenter for this fragment; the ServerListPresenter casts of
     * getActivityLifecycle() in this class expect this object. Its callback drives all list and
     * banner updates after a load.
     */
    @Override
    public final ActivityLifecycle createLifecycle() {
        return new ServerListPresenter(getSafeActivity(), new VpnServerListView.ServerListCallback() {
            @Override
            public final void onServerList(int errorCode, List<VpnServerItemInfo> serverInfoList, int vipServerNum, WealthInfo wealthInfo) {
                // A waiting dialog left by the -999 retry is closed first.
                showWaiting(R.string.msg_waiting, false);
                int uType = 0;
                if(serverType == 4){
                    // An expired tier-4 account hides the go button and item actions and shows the
                    // expiry day; otherwise the upgrade button and item actions are shown and any
                    // selection is cleared.
                    if(wealthInfo != null && wealthInfo.getExpire() == 1){
                        //过期
                        adapter.showActions = false;
                        goView.setVisibility(View.GONE);
                        memoView.setVisibility(View.VISIBLE);
                        memoView.setText(getResources().getString(R.string.server_btn_expire)+": "+DateUtil.formatDay(wealthInfo.getExpire_time()));
                    }else{
                        adapter.selectedId = -1;
                        adapter.showActions = true;
                        goView.setVisibility(View.VISIBLE);
                        memoView.setVisibility(View.GONE);
                        goView.setText(getResources().getString(R.string.server_btn_upgrade));
                    }
                }else{
                    // The real tier comes from the VIP level: above 0 means 2, otherwise 1, and a
                    // null wealthInfo also means 1.
                    if(wealthInfo != null && wealthInfo.getVip() > 0){
                        uType = 2;//vip
                    }else{
                        uType = 1;//free
                    }
                    // If the loaded account belongs to another tier than shown, the tier is
                    // switched, a code417 event is posted, and refreshList(true) starts a new load
                    // with selection cleared; the rest of this call already uses the new tier.
                    if(uType != serverType){
                        serverType = uType;
                        StatusCodes event = new StatusCodes();
                        event.action = StatusCodes.code417;
                        EventBus.getDefault().post(event);
                        refreshList(true);
                    }
                    // With no wealthInfo the remaining time counts as 0.
                    int remain = 0;
                    if(wealthInfo != null){
                        remain = wealthInfo.getRemain_time();
                    }
                    memoView.setVisibility(View.VISIBLE);
                    freeGoView.setVisibility(View.VISIBLE);
                    // With time left, item actions are hidden; with none, actions are shown, the
                    // selection is cleared and the timer reads 0.
                    if(remain > 0){
                        adapter.showActions = false;
                        goView.setVisibility(View.GONE);
                        // Any value from 1 to 60 shows "1"; larger values are divided by 60 with
                        // integer division, e.g. 150 gives 2 and shows "2".
                        String time = (remain > 0 && remain <= 60) ? "1" : TimeUtil2.formatNumber(remain / 60);
                        timeView.setText(time);
                    }else{
                        adapter.selectedId = -1;
                        adapter.showActions = true;
                        goView.setVisibility(View.GONE);
                        timeView.setText("0");
                    }
                    if(serverType == 2){
                        if(wealthInfo != null){
                            String level = "";
                            // Levels 1 and 2 give "VIP1" and "VIP2"; any other level gives plain
                            // "VIP", and then the memo text is left as it was.
                            if(wealthInfo.getVip() == 1){
                                level = "VIP" + 1;
                            }else if(wealthInfo.getVip() == 2){
                                level = "VIP" + 2;
                            }else{
                                level = "VIP";
                            }
                            if(!level.equals("VIP")){
                                memoView.setText(getResources().getString(R.string.vip_txt_time, level)+": "+ DateUtil.formatDay(wealthInfo.getVip_expire_time()));
                            }
                        }
                    }
                }
                // Error code 0 is the only success path: the spinner stops and the adapter gets
                // the new list.
                if (errorCode == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setItems(serverInfoList);
                    if(firstLoad){
                        AppController.logEvent("screen_serverlist_success", "");
                        if(serverType == 4){
                            AppController.logEvent("screen_sviplist_success", "");
                        }else if(serverType == 2){
                            AppController.logEvent("screen_viplist_success", "");
                        }else{
                            AppController.logEvent("screen_freelist_success", "");
                        }
                    }
                } else {
                    // Every -999 result is reported, including the one after the retry.
                    if(-999 == errorCode){
                        StatisticsManager.getInstance().onEvent(new ClickReport("10000035"));
                    }
                    // The first -999 in a cycle shows a waiting dialog and reloads once with
                    // retrying set; a second -999 or any other error stops the spinner and shows
                    // the matching error message.
                    if(-999 == errorCode && !retrying){
                        showWaiting(R.string.msg_waiting, true);
                        retrying = true;
                        ((ServerListPresenter) getActivityLifecycle()).loadServers(serverType);
                    }else {
                        swipeRefreshLayout.setRefreshing(false);
                        ToastHelper.show(getActivity(), ErrorMessages.getErrorMessage(errorCode));
                    }
                    if(firstLoad){
                        AppController.logEvent("screen_serverlist_fail", "");
                        if(serverType == 4){
                            AppController.logEvent("screen_sviplist_fail", "");
                        }else if(serverType == 2){
                            AppController.logEvent("screen_viplist_fail", "");
                        }else{
                            AppController.logEvent("screen_freelist_fail", "");
                        }
                    }
                }
                // Cleared after every result, so a retry or a later result in the same cycle logs
                // no analytics.
                firstLoad = false;
            }
        });
    }

}
