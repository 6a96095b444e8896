/*
 * Drives the home screen's connection through the presenter and the ServerContract.Callback
 * methods. startConnect applies the protocol and new-user gates, and doConnect sets
 * connectingState and either asks for the fastest server or calls requestConnectInfo.
 * onServerLoads starts one ConnectCheckRunnable thread per endpoint, and onServerConnectInfo asks
 * for VPN consent; applyConnectData then posts the engine start and engineCheck polls
 * isVpnRunning. stopVpnNow clears connectingState, removes the posted checks and resets the UI.
 * Every delayed task goes through postTask on rootView, so onDestroyView can remove it.
 */
package com.free.android.vpnova.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.notification.NotificationHelper;
import com.free.android.vpnova.ui.main.ad.AdMediumTemplate;
import com.free.android.vpnova.ui.main.ad.AdSmallTemplate;
import com.free.android.vpnova.ui.main.connect.ConnectCheckRunnable;
import com.free.android.vpnova.ui.main.connect.FcmTokenCallback;
import com.free.android.vpnova.ui.main.connect.PushInfoToken;
import com.free.android.vpnova.ui.main.connect.ReconnectSocketTask;
import com.free.android.vpnova.ui.main.connect.ValidityTestTask;
import com.free.android.vpnova.ui.main.connect.VpnConnectPresenter;
import com.free.android.vpnova.ui.main.contract.ServerContract;
import com.free.android.vpnova.ui.main.dialog.ConnectingDialog;
import com.free.android.vpnova.ui.main.dialog.NoticeDialog;
import com.free.android.vpnova.ui.main.dialog.SvipRewardDialog;
import com.free.android.vpnova.ui.main.dialog.VerifySvipDialog;
import com.free.android.vpnova.ui.setting.RewardedAdActivity;
import com.free.android.vpnova.ui.setting.presenter.EarnPresenter;
import com.free.android.vpnova.ui.vpnconnect.CloseVpnDialogActivity;
import com.free.android.vpnova.ui.vpnconnect.VpnServerListActivity;
import com.free.android.vpnova.ui.vpnconnect.listener.ServerListAdapter;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.free.android.vpnova.ui.vpnconnect.serverlist.ServerListPresenter;
import com.free.android.vpnova.ui.vpnconnect.view.VpnServerListView;
import com.free.android.vpnova.ui.widget.SuperCircleView;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.AdRequestReport;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;
import com.free.vpn.core.module.vpnconnect.model.PushInfo;
import com.free.vpn.core.module.vpnconnect.model.VpnServerConnectInfo;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.freevpn.android.nova.R;
import com.github.shadowsocks.Core;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.ui.BaseFragment;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.util.AdConfig;
import com.syvitia.util.DisplayUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtil;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Home screen of MainHomeActivity: the connect circle, the server list and the connected
 * dashboard. It owns the connect presenter and drives one connection at a time: fastest or chosen
 * server, /server/start, a TCP probe per endpoint, the control socket, then the engine chosen by
 * key_vpn_connect_type.
 */
public class MainFragment extends BaseFragment<VpnConnectPresenter> implements ServerContract.Callback {

    private static final String TAG = "MainFragment";
    /** Result of VpnServerListActivity, which returns the picked server as JSON. */
    public static final int REQUEST_SERVER_LIST = 1001;
    /** Result of CloseVpnDialogActivity, which confirms a stop. */
    public static final int REQUEST_CLOSE_VPN = 1002;
    /** Result of NewUserActivity; its connect button declines the offer and goes on. */
    public static final int REQUEST_NEW_USER = 1003;
    /** Result of the system's VPN consent screen, which VpnService.prepare returns. */
    public static final int REQUEST_VPN_CONSENT = 1004;

    // Read by the presenter, the receivers and the services.
    public static int connectEventId = 0;
    /**
     * Set by stopVpnNow to whether the user asked for the stop. setStopVpnFlag lets another caller
     * overwrite it.
     */
    public static boolean stopVpnFlag = false;
    /**
     * True from doConnect until onVpnConnected, onConnectFailed or stopVpnNow. Every server and
     * connect callback returns early while it is false, so the late answers of an abandoned
     * attempt are dropped.
     */
    public static boolean connectingState = false;
    /** "open" runs the OpenVPN engine; anything else runs Shadowsocks. */
    public static String vpnMode = "ss";
    /**
     * Set when the user picks a server, and cleared on the next successful connect.
     */
    public static boolean serverChanged = false;
    /**
     * The notice shown on a code501 event.
     */
    public static PushInfo pushInfo;

    /**
     * Taken from the base fragment's lifecycle in onCreate. It carries the attempt's shared state:
     * currentServer, connectInfo, connectInfoList, retryCount, waitingForServer and reconnecting.
     */
    public VpnConnectPresenter presenter;
    public ServerListPresenter serverListController;
    public EarnPresenter earnPresenter;

    public View rootView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public View dataLayout;
    public View dashboardLayout;
    public View stopVpnLayout;
    public View startLayout;
    public View stopLayout;
    public View lightBarView;
    public TextView connectTextView;
    public TextView speedTextView;
    public SuperCircleView circleShapeView;
    public View svipRedDotImage;
    public AdMediumTemplate mediumAdView;
    public AdSmallTemplate smallAdView;
    private TextView serverTextView;
    private TextView timeTextView;
    private ProgressBar listProgress;
    private ServerListAdapter serverAdapter;

    /**
     * 1 free, 2 VIP, 4 SVIP, as computed by currentVpnType. It is recomputed on each connect and
     * on account or wealth changes, and only type 1 gets the auto-disconnect.
     */
    public int vpnType = 1;
    /**
     * Whether the last stop came from the user. autoDisconnect leaves the connection alone once it
     * is set.
     */
    public boolean userStopped = false;
    public int dashboardOffset;
    /**
     * Wall-clock ms of the connect, the base of the time display.
     */
    public long connectElapsedStart;

    /**
     * Each loading flag keeps one load of that ad in flight, and the matching listener clears it
     * when the load ends, loaded or failed.
     */
    public boolean topAdLoading = false;
    public boolean rewardAdLoading = false;
    public boolean startAdLoading = false;
    public boolean stopoverAdLoading = false;
    /**
     * Asks for the stopover interstitial to be shown once it is ready. Whichever place shows it
     * (startAdListener or onVpnConnected) clears the flag first.
     */
    public boolean showStopoverAdFlag = false;
    public boolean stopoverPending = false;
    public boolean svipRefreshFlag = false;

    /**
     * Fallback chains of ad unit ids. The head is tried, and on failure it is removed and the next
     * tried, until one id is left.
     */
    public List<String> topAdIds = new ArrayList<>();
    public List<String> videoAdIds = new ArrayList<>();

    public VerifySvipDialog lookOverDialog;
    private ConnectingDialog connectingDialog;

    public InterstitialAd stopoverAd;
    public InterstitialAd rewardInterstitialAd;
    public AdLoader svipAdLoader;

    /**
     * Runs timerTick. It is not tied to the view, so onDestroy and showConnectedState remove its
     * callbacks themselves.
     */
    private final Handler timerHandler = new Handler();
    private boolean timerRunning = false;
    /** What this fragment posted on rootView; it is dropped with the fragment. */
    private final Set<Runnable> postedTasks = new HashSet<>();

    /**
     * Whether an engine reports a running tunnel: the OpenVPN service's level, or the Shadowsocks
     * service's state.
     */
    public static boolean isVpnRunning() {
        // Either engine counts, so a full stop has to stop both, which stopVpnProcess does.
        return VpnStatus.isVPNActive() || Core.getState() == Core.State.Connected;
    }

    @Override
    protected VpnConnectPresenter createLifecycle() {
        return new VpnConnectPresenter(this, getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = getActivityLifecycle();
        // The stored protocol, or "ss" when none is stored. startConnect still asks for a
        // confirmation while the key is empty.
        vpnMode = ConfigPrefs.getInstance().getString("key_vpn_connect_type", "ss");
        vpnType = currentVpnType();
        serverListController = new ServerListPresenter(getActivity(), new VpnServerListView.ServerListCallback() {
            @Override
            public void onServerList(int status, List<VpnServerItemInfo> list, int canSee, WealthInfo wealthInfo) {
                setSwipeLoading(false);
                setServerListLoading(false);
                // Status 0 replaces the adapter's items. Any other status shows its error message
                // and keeps the old list.
                if (status == 0) {
                    serverAdapter.setItems(list);
                } else {
                    ToastHelper.show(getSafeActivity(), ErrorMessages.getErrorMessage(status));
                }
            }
        });
        presenter.addListener(serverListController);
        earnPresenter = new EarnPresenter(new VipRedeemListener(this), getActivity());
        presenter.addListener(earnPresenter);
        // Registered for the app-wide StatusCodes events handled in onEventMainThread until
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        serverTextView = rootView.findViewById(R.id.tv_main_server);
        svipRedDotImage = rootView.findViewById(R.id.iv_main_svip_red);
        startLayout = rootView.findViewById(R.id.rl_main_start);
        circleShapeView = rootView.findViewById(R.id.sc_main_circle);
        dashboardLayout = rootView.findViewById(R.id.rl_main_dashboard);
        stopLayout = rootView.findViewById(R.id.rl_main_stop);
        lightBarView = rootView.findViewById(R.id.rlb_main_light);
        timeTextView = rootView.findViewById(R.id.tv_main_time);
        connectTextView = rootView.findViewById(R.id.tv_main_connect);
        speedTextView = rootView.findViewById(R.id.tv_main_speed);
        stopVpnLayout = rootView.findViewById(R.id.ll_main_stopvpn);
        dataLayout = rootView.findViewById(R.id.ll_main_data);
        swipeRefreshLayout = rootView.findViewById(R.id.srl_main);
        recyclerView = rootView.findViewById(R.id.rv_main_servers);
        listProgress = rootView.findViewById(R.id.pb_main_list);
        smallAdView = rootView.findViewById(R.id.my_small_template);
        mediumAdView = rootView.findViewById(R.id.my_template);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circleShapeView.setCallBackListener(new MainFragmentStartStopListener(this));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshListener(this));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        serverAdapter = new ServerListAdapter(getActivity());
        // The adapter's server type is taken from vpnType once, when the view is created.
        serverAdapter.serverType = vpnType;
        serverAdapter.itemActionListener = new ServerItemActionListener(this);
        serverAdapter.scrollListener = new ServerListPositionListener(this);
        recyclerView.setAdapter(serverAdapter);

        serverTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServerList();
            }
        });
        rootView.findViewById(R.id.iv_main_svip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFreeSvip();
            }
        });
        rootView.findViewById(R.id.tv_main_stopvpn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVpn(true);
            }
        });
        initAgreementText((TextView) rootView.findViewById(R.id.tv_main_agree));

        // The circle and light bar are sized from the screen width once the layout is in place.
        dashboardOffset = DisplayUtil.getScreenWidth() / 2;
        postTask(new DashboardLayoutRunnable(this), 0);

        // Built once and reused by refreshSvipAd and getFreeSvip, which only start loads on it.
        svipAdLoader = buildSvipAdLoader();

        String userKey = userKey();
        // The stored selection is applied without userSelected, so it only fills
        // presenter.currentServer and the label, with no save or reconnect.
        applyServerJson(ConfigPrefs.getInstance().getString(userKey + "vpn_sel_server_json_new_", ""), false);
        // These run on the main thread in posting order. The server fetch, token upload and SVIP
        // check follow after 500, 1000 and 1500 ms.
        postTask(new CheckRunningStateRunnable(this), 0);
        postTask(new RefreshServerListRunnable(this), 0);
        postTask(new ServerListCacheRunnable(this), 0);
        postTask(new InitDataRunnable(this), 0);
        postTask(new FetchServerListRunnable(this, userKey), 500);
        postTask(new UploadTokenRunnable(this, userKey), 1000);
        postTask(new SvipCheckRunnable(this), 1500);
        showStoredNotice();
        showStoredLoginPush();
    }

    @Override
    public void onDestroyView() {
        // Removed while the view is still attached: a detached view no longer reaches them.
        for (Runnable task : postedTasks) {
            // removeCallbacks only cancels runs still pending, so removing a task that already ran
            // does nothing.
            rootView.removeCallbacks(task);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops the timer loop and drops any tick still queued on timerHandler, which
        // onDestroyView does not reach.
        timerRunning = false;
        timerHandler.removeCallbacksAndMessages(null);
        if (connectingDialog != null) {
            connectingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * All view-posted work passes through here so onDestroyView can remove it. A task posted again
     * is stored once in the set.
     */
    private void postTask(Runnable task, long delayMillis) {
        postedTasks.add(task);
        rootView.postDelayed(task, delayMillis);
    }

    /**
     * The signed-in user's id, or "" when signed out, prefixed to per-user keys such as
     * vpn_sel_server_json_new_.
     */
    private static String userKey() {
        AccountInfo accountInfo = VpnConnectPresenter.getAccountInfo();
        return accountInfo != null ? accountInfo.getUserId() : "";
    }

    /**
     * 4 for an unexpired SVIP, 2 for a VIP level above 0, otherwise 1 (free).
     */
    static int currentVpnType() {
        // SVIP is checked first, so a user with both an unexpired SVIP and a VIP level gets 4.
        if (!VpnHelper.isSvipExpired()) {
            return 4;
        }
        if (ConfigPrefs.getInstance().getInt(userKey() + "_key_vip_type", 0) > 0) {
            return 2;
        }
        return 1;
    }

    private void initAgreementText(TextView agreeView) {
        String agreement = getString(R.string.menu_txt_user_agreement);
        String privacy = getString(R.string.menu_txt_privacy_policy);
        // The two spans cover the start and the end of "agreement | privacy". For example, with
        // "Terms" and "Privacy" the text is 15 characters, and the spans are [0,5) and [8,15).
        SpannableString text = new SpannableString(agreement + " | " + privacy);
        text.setSpan(new UserAgreementSpan(this), 0, agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new PrivacyPolicySpan(this), text.length() - privacy.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeView.setText(text);
        // Without LinkMovementMethod the clickable spans would not receive taps.
        agreeView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // ---------------------------------------------------------------- server list

    public void setServerListLoading(boolean loading) {
        listProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void setSwipeLoading(boolean loading) {
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * Opens the full server list; the picked server comes back in onActivityResult.
     */
    public void openServerList() {
        Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        MainHomeActivity.Companion.clearPendingAdCheck(false);
        MainHomeActivity.Companion.setBackFromAd(true);
        startActivityForResult(new Intent(activity, VpnServerListActivity.class), REQUEST_SERVER_LIST);
    }

    public void openServerItem(VpnServerItemInfo info) {
        // The item goes through JSON so it is handled, and stored, the same way as a server
        // returned by the list screen.
        applyServerJson(new Gson().toJson(info), true);
    }

    /**
     * Makes the server in json the current one. A server the user picked is stored as the
     * selection and connected to, replacing a running connection.
     */
    public void applyServerJson(String json, boolean userSelected) {
        // Empty, unparsable or null JSON changes nothing, not even the label.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        VpnServerItemInfo server;
        try {
            server = new Gson().fromJson(json, VpnServerItemInfo.class);
        } catch (Exception e) {
            return;
        }
        if (server == null) {
            return;
        }
        // currentServer is set even without userSelected, so the next doConnect requests this
        // server instead of the fastest one.
        presenter.currentServer = server;
        serverTextView.setText(server.getName());
        if (!userSelected) {
            return;
        }
        String userKey = userKey();
        // Both the id and the full JSON are saved under the user's prefix, and the JSON is what
        // onViewCreated reads back at the next start.
        ConfigPrefs.getInstance().putInt(userKey + "vpn_sel_server_id_new_", server.getId());
        ConfigPrefs.getInstance().putString(userKey + "vpn_sel_server_json_new_", json);
        ConfigPrefs.getInstance().commit();
        serverChanged = true;
        // A running or half-built connection is dropped first as a non-user stop.
        if (isVpnRunning() || connectingState) {
            stopVpnNow(false);
        }
        // reconnectAfterStop checks every 500 ms until neither engine reports running, then calls
        // startConnect. A switch while connected therefore waits for the old tunnel to go down
        // before the new attempt.
        reconnectAfterStop.run();
    }

    // ---------------------------------------------------------------- connect

    /**
     * Connect tap. The protocol is confirmed once, and the new-user offer is shown once to a free
     * user, before the connection starts.
     */
    public void startConnect() {
        // Ignored while an attempt is under way or a tunnel runs.
        if (connectingState || isVpnRunning()) {
            return;
        }
        Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastHelper.show(activity, getString(R.string.announcement_network_txt));
            return;
        }
        // An empty stored protocol means never confirmed. Result 6667 either opens
        // ProtocolActivity or stores vpnMode and calls startConnect again.
        if (TextUtils.isEmpty(ConfigPrefs.getInstance().getString("key_vpn_connect_type", ""))) {
            ProtocolConfirmActivity.launchForResult(this, 6667);
            return;
        }
        // Shown only while the SVIP is expired, app_newuser is set and key_vpn_new_user_price is
        // not. A RESULT_OK from that screen goes straight to doConnect, past these gates.
        if (VpnHelper.isSvipExpired()
                && ConfigPrefs.getInstance().getBoolean("app_newuser", false)
                && !ConfigPrefs.getInstance().getBoolean("key_vpn_new_user_price", false)) {
            MainHomeActivity.Companion.clearPendingAdCheck(false);
            MainHomeActivity.Companion.setBackFromAd(true);
            startActivityForResult(new Intent(activity, NewUserActivity.class), REQUEST_NEW_USER);
            return;
        }
        doConnect();
    }

    private void doConnect() {
        Activity activity = getSafeActivity();
        // Checked again because REQUEST_NEW_USER, code619 and startConnect all reach here.
        if (activity == null || connectingState || isVpnRunning()) {
            return;
        }
        // Protocol and type are re-read for each attempt, so a change made since the last attempt
        // applies to this one.
        vpnMode = ConfigPrefs.getInstance().getString("key_vpn_connect_type", "ss");
        vpnType = currentVpnType();
        userStopped = false;
        connectingState = true;
        // retryCount feeds engineCheck's limit of 20, so it is reset for each attempt;
        // reconnecting is reset too, so code408 can start a socket task again.
        presenter.retryCount = 0;
        presenter.reconnecting = false;
        // key_new_open_connecting marks an attempt in progress until onVpnConnected or
        // stopVpnProcess clears it.
        ConfigPrefs.getInstance().putBoolean("key_new_open_connecting", true);
        ConfigPrefs.getInstance().commit();

        new HideDataLayoutRunnable(this).run();
        connectTextView.setText(R.string.main_txt_connecting);
        connectTextView.setVisibility(View.VISIBLE);
        lightBarView.setVisibility(View.VISIBLE);
        startRotateAnim(true, 1200);
        showVpnNotification(1, "");

        // The connecting dialog with its trial-buy offer appears only for a user without a current
        // SVIP, and only when key_is_connect_popup is above 0.
        if (VpnHelper.isSvipExpired() && ConfigPrefs.getInstance().getInt("key_is_connect_popup", 0) > 0) {
            connectingDialog = new ConnectingDialog(activity, new TrialBuyListener(this), VpnConnectPresenter.getAccountInfo());
            connectingDialog.dialog = DialogUtil.createViewDialog(activity, connectingDialog, true);
            connectingDialog.dialog.show();
        }
        // The start interstitial loads only when ads are allowed for the user, the screen-ad
        // switch is on and no start load is pending.
        if (VpnHelper.isSvipBannerAllowed() && VpnHelper.isAdScreenEnabled() && !startAdLoading) {
            postTask(new StartAdLoadRunnable(this, getString(R.string.google_ad_id_start_r)), 0);
        }

        if (presenter.currentServer == null) {
            // No server picked yet: the fastest one by UDP probe answers in onServerSelected.
            presenter.fetchRandomServer(vpnType, 1);
        } else {
            // A server is already set, by the user or by the stored selection, so its endpoints
            // are requested directly.
            requestConnectInfo();
        }
    }

    private void requestConnectInfo() {
        VpnServerItemInfo server = presenter.currentServer;
        // A server's own positive type wins over the user's. For example, a server of type 4 is
        // requested as 4 even when vpnType is 1.
        int type = server.getVpnType() > 0 ? server.getVpnType() : vpnType;
        presenter.requestConnectInfo(type, vpnMode, operatorName(), networkTypeName());
    }

    private String operatorName() {
        // Operator and network names go along with the request. Any failure, such as a detached
        // fragment whose getActivity() is null, gives "".
        try {
            TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            return manager != null ? manager.getNetworkOperatorName() : "";
        } catch (Exception e) {
            return "";
        }
    }

    private String networkTypeName() {
        try {
            ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null with no network, which gives ""; otherwise the type
            // name, e.g. "WIFI" or "MOBILE", is returned.
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null ? info.getTypeName() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Checks, after the engine was started, whether it runs; gives up after 20 checks (10 s).
     */
    private final Runnable engineCheck = new Runnable() {
        @Override
        public void run() {
            // A stop or a failure in between clears connectingState, which ends the polling.
            if (!connectingState) {
                return;
            }
            if (isVpnRunning()) {
                onVpnConnected();
            } else if (presenter.retryCount >= 0 && presenter.retryCount++ < 20) {
                postTask(this, 500);
            } else {
                onConnectFailed(getString(R.string.index_txt_reachable));
            }
        }
    };

    /**
     * Starts a connection once the previous engine no longer reports a running tunnel.
     */
    private final Runnable reconnectAfterStop = new Runnable() {
        @Override
        public void run() {
            if (isVpnRunning()) {
                postTask(this, 500);
            } else {
                // startConnect applies its gates again, so a reconnect can stop at the protocol or
                // new-user screen.
                startConnect();
            }
        }
    };

    private void onVpnConnected() {
        // The attempt state is cleared first, so callbacks arriving later find no attempt to act
        // on.
        connectingState = false;
        serverChanged = false;
        dismissConnectingDialog();
        String userKey = userKey();
        Gson gson = new Gson();
        long now = System.currentTimeMillis();
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        prefs.putBoolean("key_new_open_connecting", false);
        // Exactly one of the two run flags ends up true: "open" marks OpenVPN, and any other mode
        // marks Shadowsocks.
        prefs.putBoolean("key_new_open_isrun", "open".equals(vpnMode));
        prefs.putBoolean("key_new_ss_isrun", !"open".equals(vpnMode));
        // The connected server and its endpoint are stored as JSON under the user's prefix.
        // key_connect_time holds the same instant the timer starts from.
        prefs.putString(userKey + "vpn_connect_server_json", gson.toJson(presenter.currentServer));
        prefs.putString(userKey + "vpn_connect_server_info_json", gson.toJson(presenter.connectInfo));
        prefs.putLong("key_connect_time", now);
        prefs.commit();
        presenter.saveRecentServer(userKey + "vpn_sel_server_old_new", presenter.currentServer);

        connectElapsedStart = now;
        // The speed shows "- -" until a code409 event reports a latency.
        speedTextView.setText("- -");
        refreshConnectState(true);
        postTask(new HideBannerRunnable(this, true), 0);
        startConnectingTimer();
        showConnectedState(true);
        showVpnNotification(0, presenter.currentServer != null ? presenter.currentServer.getName() : "");
        postTask(new ScheduleAutoDisconnectRunnable(this), 1000);
        // Shown here only if it finished loading during the attempt and was not shown yet; the
        // flag keeps it to once.
        if (stopoverAd != null && stopoverAd.isLoaded() && showStopoverAdFlag) {
            showStopoverAdFlag = false;
            stopoverAd.show();
        }
        // Preloads the interstitial for the end of this connection.
        loadVideoAds();
    }

    private void onConnectFailed(String message) {
        connectingState = false;
        presenter.waitingForServer = false;
        dismissConnectingDialog();
        // The engines are stopped even if they never started, so a half-started tunnel and the run
        // flags are cleared.
        stopVpnProcess();
        refreshConnectState(false);
        showDashboard(false);
        showVpnNotification(2, "");
        // A null or empty message, as after a refused VPN consent or a -6/-7 refusal, shows no
        // toast.
        if (!TextUtils.isEmpty(message) && getSafeActivity() != null) {
            ToastHelper.show(getSafeActivity(), message);
        }
    }

    private void dismissConnectingDialog() {
        if (connectingDialog != null) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }
    }

    // ---------------------------------------------------------------- connection state

    /**
     * Switches the circle between start and stop and sets the status label.
     */
    public void refreshConnectState(boolean connected) {
        try {
            circleShapeView.setIsStart(!connected);
        } catch (Exception e) {
            // The circle builds its buttons in a posted init; before that there is nothing to flip.
        }
        connectTextView.setText(connected ? R.string.main_txt_connected : R.string.main_txt_connect);
        if (!connected) {
            // The label is hidden on disconnect. On connect its visibility is left as the caller
            // set it.
            connectTextView.setVisibility(View.GONE);
        }
    }

    public void showDashboard(boolean show) {
        if (show) {
            // Showing is posted to run after the pending view work, while hiding happens at once
            // and also stops the light-bar spin.
            postTask(new ShowDashboardRunnable(this), 0);
        } else {
            startRotateAnim(false, 0);
            dashboardLayout.setVisibility(View.GONE);
            stopVpnLayout.setVisibility(View.GONE);
            connectTextView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the light bar endlessly, one lap per duration; false stops it.
     */
    public void startRotateAnim(boolean start, int duration) {
        if (start) {
            lightBarView.setVisibility(View.VISIBLE);
            // The pivot is the view's centre (0.5, 0.5 of itself). For example, duration 1200
            // makes one lap every 1.2 s until clearAnimation.
            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(duration);
            animation.setRepeatCount(Animation.INFINITE);
            lightBarView.startAnimation(animation);
        } else {
            lightBarView.clearAnimation();
            lightBarView.setVisibility(View.GONE);
        }
    }

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            if (!timerRunning) {
                return;
            }
            // Elapsed seconds shown as hh:mm:ss; for example, 3725 s shows 01:02:05. A clock set
            // back shows 00:00:00 rather than a negative time.
            long seconds = Math.max(0, (System.currentTimeMillis() - connectElapsedStart) / 1000);
            timeTextView.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            // Reposts itself each second until timerRunning is cleared.
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Shows the time since connectElapsedStart, once a second.
     */
    public void startConnectingTimer() {
        // The queued tick is removed first, so a second start does not run two loops.
        timerHandler.removeCallbacks(timerTick);
        timerRunning = true;
        timerHandler.post(timerTick);
    }

    public void showConnectedState(boolean connected) {
        timeTextView.setVisibility(connected ? View.VISIBLE : View.GONE);
        speedTextView.setVisibility(connected ? View.VISIBLE : View.GONE);
        if (!connected) {
            // Clearing timerRunning also ends a tick already queued, which returns without
            // reposting.
            timerRunning = false;
            timerHandler.removeCallbacks(timerTick);
            timeTextView.setText("00:00:00");
            speedTextView.setText("- -");
        }
    }

    private final Runnable autoDisconnect = new Runnable() {
        @Override
        public void run() {
            // A connection the user has already stopped is left alone. The stop here is a non-user
            // stop, so the session ends without a summary.
            if (isVpnRunning() && !userStopped) {
                stopVpnNow(false);
            }
        }
    };

    /**
     * A free user's connection ends when the free time left in <uid>_key_vip_remain_time
     * (seconds) runs out; false cancels that.
     */
    public void scheduleAutoDisconnect(boolean schedule) {
        // Any earlier schedule is removed first, so at most one timer is pending.
        rootView.removeCallbacks(autoDisconnect);
        if (!schedule || vpnType != 1) {
            return;
        }
        int remain = ConfigPrefs.getInstance().getInt(userKey() + "_key_vip_remain_time", 0);
        // A missing or zero remaining time schedules nothing. The long multiply keeps large values
        // exact, e.g. 7200 s becomes 7 200 000 ms.
        if (remain > 0) {
            postTask(autoDisconnect, remain * 1000L);
        }
    }

    // ---------------------------------------------------------------- stop

    /**
     * Stop tap. A running connection is confirmed in CloseVpnDialogActivity first; a connection
     * still being set up is dropped at once.
     */
    public void stopVpn(boolean byUser) {
        // Only a user tap on a running tunnel asks for confirmation; RESULT_OK with
        // close_vpn_dialog then calls stopVpnNow(true). Everything else, including a tap while
        // connecting, stops at once.
        if (byUser && isVpnRunning() && getSafeActivity() != null) {
            MainHomeActivity.Companion.clearPendingAdCheck(false);
            MainHomeActivity.Companion.setBackFromAd(true);
            startActivityForResult(new Intent(getSafeActivity(), CloseVpnDialogActivity.class), REQUEST_CLOSE_VPN);
            return;
        }
        stopVpnNow(byUser);
    }

    /**
     * Ends the session (/server/end or the stop summary screen, only for a stop the user asked
     * for), then stops the engine and resets the screen.
     */
    private void stopVpnNow(boolean byUser) {
        // Read before anything is stopped, because the session-ending step below runs only for a
        // connection that was up.
        boolean wasRunning = isVpnRunning();
        userStopped = byUser;
        stopVpnFlag = byUser;
        // connectingState is cleared first, so engineCheck and the server callbacks stop acting on
        // this attempt.
        connectingState = false;
        presenter.waitingForServer = false;
        // Pending engine checks, reconnects and the auto-disconnect are removed, so none of them
        // fires after the stop.
        rootView.removeCallbacks(engineCheck);
        rootView.removeCallbacks(reconnectAfterStop);
        scheduleAutoDisconnect(false);
        dismissConnectingDialog();
        if (wasRunning) {
            // Run directly, not posted, so it completes before StopVpnRunnable while the engine
            // still reports running.
            new ConnectRunnable(this).run();
        }
        new StopVpnRunnable(this).run();
        refreshConnectState(false);
        showConnectedState(false);
        showDashboard(false);
    }

    public void setStopVpnFlag(boolean flag) {
        stopVpnFlag = flag;
    }

    /**
     * Stops the engine of the current mode and clears the run flags the receivers read.
     */
    public void stopVpnProcess() {
        Context context = getActivity();
        if (context != null) {
            // Both engines are stopped whatever vpnMode is, since either may be running after a
            // protocol change.
            context.stopService(new Intent(context, OpenVPNService.class));
        }
        Core.stopService();
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        prefs.putBoolean("key_new_open_isrun", false);
        prefs.putBoolean("key_new_ss_isrun", false);
        // All three flags are cleared, so their readers see neither a running nor a connecting
        // tunnel.
        prefs.putBoolean("key_new_open_connecting", false);
        prefs.commit();
    }

    /**
     * Refreshes the ongoing status notification: 2 not connected, 1 connecting, 0 connected to
     * serverName. It follows the same switches as TraceServiceImpl.
     */
    public void showVpnNotification(int state, String serverName) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // Only when notifications are on (default true) and the notification type is 1 (default
        // 1). A failure is logged and does not reach the caller.
        if (ConfigPrefs.getInstance().getBoolean("app_notification_flag", true)
                && ConfigPrefs.getInstance().getInt("app_notification_type", 1) == 1) {
            try {
                NotificationHelper.getNotifier(context).showConnectedNotification(0, state, serverName);
            } catch (Exception e) {
                Logger.e(TAG, "notification: " + e);
            }
        }
    }

    // ---------------------------------------------------------------- token

    /**
     * Registers the FCM token with the server once (key_fcm_token_update).
     */
    public void uploadFcmToken() {
        if (ConfigPrefs.getInstance().getBoolean("key_fcm_token_update", false)) {
            return;
        }
        // A stored token is preferred. Otherwise the Firebase token is fetched, stored and used,
        // and with no token yet nothing is uploaded, so a later call tries again.
        String token = ConfigPrefs.getInstance().getString("key_fcm_token", "");
        if (TextUtils.isEmpty(token)) {
            token = FirebaseInstanceId.getInstance().getToken();
            if (TextUtils.isEmpty(token)) {
                return;
            }
            ConfigPrefs.getInstance().putString("key_fcm_token", token);
            ConfigPrefs.getInstance().commit();
        }
        try {
            // A throw is only logged; nothing here marks the upload as done.
            VpnConnectApi.registerFcmToken(token, new FcmTokenCallback(presenter, presenter.getPresenter()));
        } catch (Exception e) {
            Logger.e(TAG, "registerFcmToken: " + e);
        }
    }

    // ---------------------------------------------------------------- ads

    public void loadAdUnitIds() {
        // Resets the native-ad fallback chain to two ids, which loadNativeAd tries in order.
        topAdIds.clear();
        topAdIds.add(getString(R.string.google_ad_id_main_native1_r));
        topAdIds.add(getString(R.string.google_ad_id_main_native2_r));
    }

    /**
     * The small native ad at the bottom of the screen; a failed id gives way to the next one.
     */
    public void loadNativeAd(final String adId) {
        if (!VpnHelper.isSvipBannerAllowed() || getSafeActivity() == null) {
            return;
        }
        topAdLoading = true;
        // A non-release build always uses the google_ad_id_main_native unit, whatever id is
        // passed.
        String unitId = AdConfig.isRelease ? adId : getString(R.string.google_ad_id_main_native);
        AdLoader adLoader = new AdLoader.Builder(getSafeActivity(), unitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        StatisticsManager.getInstance().onEvent(new AdRequestReport(2));
                        topAdLoading = false;
                        smallAdView.setNativeAd(unifiedNativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Logger.e("AD", "main native ad err errorCode:" + errorCode);
                        topAdLoading = false;
                        // On failure the head id is dropped and the next one tried. With [native1,
                        // native2], a failure of native1 loads native2, and a failure of that
                        // leaves one id and stops.
                        if (topAdIds.size() > 1) {
                            topAdIds.remove(0);
                            loadNativeAd(topAdIds.get(0));
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        StatisticsManager.getInstance().onEvent(new AdRequestReport(1));
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void prepareRewardAd() {
        // Resets the rewarded-video fallback chain, then stores the shared rewarded instance in
        // AppController.rewardedVideoAd with this fragment's listener. It must run before
        // loadRewardAd, which loads on that field.
        videoAdIds.clear();
        videoAdIds.add(getString(R.string.google_ad_id_video_new1_r));
        videoAdIds.add(getString(R.string.google_ad_id_video_new2_r));
        AppController.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        AppController.rewardedVideoAd.setRewardedVideoAdListener(rewardedAdListener);
    }

    /**
     * Preloads the shared rewarded video that RewardedAdActivity shows.
     */
    public void loadRewardAd(String adId) {
        if (!VpnHelper.isBannerAllowedForUser()) {
            return;
        }
        rewardAdLoading = true;
        // A non-release build always uses the google_ad_id_video unit.
        String unitId = AdConfig.isRelease ? adId : getString(R.string.google_ad_id_video);
        AppController.rewardedVideoAd.loadAd(unitId, new AdRequest.Builder().build());
    }

    private final RewardedVideoAdListener rewardedAdListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            rewardAdLoading = false;
            StatisticsManager.getInstance().onEvent(new AdRequestReport(2));
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            rewardAdLoading = false;
            // Same fallback rule as the native ad: drop the failed head and try the next while
            // more than one id is left.
            if (videoAdIds.size() > 1) {
                videoAdIds.remove(0);
                loadRewardAd(videoAdIds.get(0));
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    };

    /**
     * Preloads the interstitial shown when a connection ends (ConnectRunnable).
     */
    public void loadVideoAds() {
        if (stopoverAdLoading || !VpnHelper.isSvipBannerAllowed() || !VpnHelper.isAdScreenEnabled()) {
            return;
        }
        // A loaded rewardInterstitialAd also skips the stopover load.
        if (rewardInterstitialAd != null && rewardInterstitialAd.isLoaded()) {
            return;
        }
        postTask(new StopoverAdLoadRunnable(this, getString(R.string.google_ad_id_stopover_r)), 0);
    }

    public void updateStopoverState(boolean pending) {
        stopoverPending = pending;
    }

    public AdListener startAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            startAdLoading = false;
            // Shown while the connection is being set up, once.
            if (showStopoverAdFlag && connectingState) {
                showStopoverAdFlag = false;
                stopoverAd.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            startAdLoading = false;
            // A failed start load also clears the request to show it.
            showStopoverAdFlag = false;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            StatisticsManager.getInstance().onEvent(new AdRequestReport(1));
        }
    };

    public AdListener stopoverAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            stopoverAdLoading = false;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            stopoverAdLoading = false;
            // A failure and a close both clear stopoverPending through updateStopoverState.
            updateStopoverState(false);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            updateStopoverState(false);
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            StatisticsManager.getInstance().onEvent(new AdRequestReport(1));
        }
    };

    /**
     * Shows the loaded start interstitial when the app comes back from the background.
     */
    public void showResumeAd() {
        // Skipped during a connection attempt, when startAdListener and onVpnConnected are the
        // ones that show this ad.
        if (stopoverAd != null && stopoverAd.isLoaded() && !connectingState) {
            stopoverAd.show();
        }
    }

    private AdLoader buildSvipAdLoader() {
        // Release builds use the google_ad_id_svip_new_r unit, other builds google_ad_id_svip.
        String adUnit = getString(AdConfig.isRelease ? R.string.google_ad_id_svip_new_r : R.string.google_ad_id_svip);
        // The loaded native ad goes to SvipNativeAdLoadedListener. Loads are started only by
        // refreshSvipAd and getFreeSvip.
        return new AdLoader.Builder(getActivity(), adUnit)
                .forUnifiedNativeAd(new SvipNativeAdLoadedListener(this))
                .withAdListener(new AdClickListener(this))
                .withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
    }

    /**
     * Red dot from key_show_svip_getad_red, and the SVIP native ad for the reward dialog.
     */
    public void refreshSvipAd() {
        // The dot shows while key_show_svip_getad_red is false, that is, until the first tap on
        // the SVIP icon sets it.
        svipRedDotImage.setVisibility(ConfigPrefs.getInstance().getBoolean("key_show_svip_getad_red", false) ? View.GONE : View.VISIBLE);
        // No new load while the medium template already holds a headline, so an ad already in
        // place is not replaced.
        if (VpnHelper.isBannerAllowedForUser() && !mediumAdView.hasHeadline) {
            svipAdLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The SVIP icon: a rewarded video earns a free SVIP period (result 222).
     */
    private void getFreeSvip() {
        // Stored before anything else, so the red dot stays hidden from now on.
        ConfigPrefs.getInstance().putBoolean("key_show_svip_getad_red", true);
        ConfigPrefs.getInstance().commit();
        svipRedDotImage.setVisibility(View.GONE);
        StatisticsManager.getInstance().onEvent(new ClickReport("freesvip_home"));
        MainHomeActivity.Companion.clearPendingAdCheck(false);
        MainHomeActivity.Companion.setBackFromAd(true);
        // The native ad for the reward dialog loads while the rewarded screen runs.
        if (VpnHelper.isBannerAllowedForUser()) {
            svipAdLoader.loadAd(new AdRequest.Builder().build());
        }
        // Result 222 comes back to onActivityResult, where a look_over result opens
        // VerifySvipDialog and reloads the earn data.
        RewardedAdActivity.startFromFragment(this, 222);
    }

    private void showSvipReward() {
        if (getSafeActivity() == null) {
            return;
        }
        // Posts code713 and then code705; this fragment's own handler recomputes vpnType on
        // code713.
        StatusCodes granted = new StatusCodes();
        granted.action = StatusCodes.code713;
        EventBus.getDefault().post(granted);
        StatusCodes svip = new StatusCodes();
        svip.action = StatusCodes.code705;
        EventBus.getDefault().post(svip);
        int expireTime = ConfigPrefs.getInstance().getInt(userKey() + "_key_svip_expire_time", 0);
        String svipTime = getString(R.string.index_txt_svip3, DateUtil.formatDateTime(expireTime));
        try {
            ((ViewGroup) mediumAdView.getParent()).removeView(mediumAdView);
        } catch (Exception e) {
        }
        new SvipRewardDialog(getSafeActivity()).showWithAd(svipTime, mediumAdView);
    }

    // ---------------------------------------------------------------- notices

    private void showNoticeDialog(PushInfo info) {
        final Activity activity = getSafeActivity();
        // Nothing is shown without content or an attached activity.
        if (info == null || activity == null || TextUtils.isEmpty(info.getContent())) {
            return;
        }
        NoticeDialog noticeDialog = new NoticeDialog(activity, info.getContent(), info.getButton(), info.getUrl(),
                new NoticeDialog.OnPageJumpListener() {
                    @Override
                    public void onPageJump(int index) {
                        MainHomeActivity.Companion.start(activity, index, false);
                    }
                });
        noticeDialog.dialog = DialogUtil.createViewDialog(activity, noticeDialog, true);
        noticeDialog.dialog.show();
    }

    /**
     * The notice the splash stored from /v3/enter ("PushNotice"), shown once when it asks for a
     * popup.
     */
    private void showStoredNotice() {
        String json = ConfigPrefs.getInstance().getString("PushNotice", "");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        PushInfo notice = null;
        try {
            notice = new Gson().fromJson(json, new PushInfoToken(presenter).getType());
        } catch (Exception e) {
        }
        // Cleared even when it fails to parse or asks for no popup, so a stored notice is handled
        // at most once.
        ConfigPrefs.getInstance().putString("PushNotice", "");
        ConfigPrefs.getInstance().commit();
        if (notice != null && notice.getPopup() > 0) {
            showNoticeDialog(notice);
        }
    }

    /**
     * The login push the splash stored from /v3/enter ("LoginPushNotice"): the account was unlinked
     * or logged out from another device. Posted, as the account dialog listens once the screen
     * has resumed.
     */
    private void showStoredLoginPush() {
        if (TextUtils.isEmpty(ConfigPrefs.getInstance().getString("LoginPushNotice", ""))) {
            return;
        }
        // Cleared before the posted handling, so the next start does not repeat it.
        ConfigPrefs.getInstance().putString("LoginPushNotice", "");
        ConfigPrefs.getInstance().commit();
        postTask(new Runnable() {
            @Override
            public void run() {
                onLoginPush();
            }
        }, 0);
    }

    // ---------------------------------------------------------------- results

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2299:
                // Back from the SVIP paywall: a purchase there shows in the wealth reload.
                presenter.loadWealthInfo(false);
                postTask(new RefreshServerListRunnable(this), 0);
                break;
            case 222:
                // Only RESULT_OK with look_over opens the verification dialog, whose stop listener
                // just forgets it.
                if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("look_over", false)
                        && getSafeActivity() != null) {
                    lookOverDialog = new VerifySvipDialog(getSafeActivity(), new VerifySvipDialog.OnStopListener() {
                        @Override
                        public void stop() {
                            lookOverDialog = null;
                        }
                    });
                    lookOverDialog.show();
                    earnPresenter.loadEarn();
                }
                break;
            case 6667:
                // The vpn_config extra opens the protocol picker. Otherwise the current vpnMode is
                // stored as the confirmed protocol, and the connect tap is replayed.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getBooleanExtra("vpn_config", false)) {
                        ProtocolActivity.start(getSafeActivity());
                    } else {
                        ConfigPrefs.getInstance().putString("key_vpn_connect_type", vpnMode);
                        ConfigPrefs.getInstance().commit();
                        startConnect();
                    }
                }
                break;
            // A refused consent fails the attempt with no toast.
            case REQUEST_VPN_CONSENT:
                if (resultCode == Activity.RESULT_OK) {
                    applyConnectData();
                } else {
                    onConnectFailed(null);
                }
                break;
            case REQUEST_NEW_USER:
                // RESULT_OK from the offer screen connects without running startConnect's gates
                // again.
                if (resultCode == Activity.RESULT_OK) {
                    doConnect();
                }
                break;
            case REQUEST_SERVER_LIST:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // select_vpn_server_obj holds the picked server as JSON, handled like a tapped
                    // list item.
                    applyServerJson(data.getStringExtra("select_vpn_server_obj"), true);
                }
                break;
            case REQUEST_CLOSE_VPN:
                if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("close_vpn_dialog", false)) {
                    stopVpnNow(true);
                }
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- ServerContract.Callback

    @Override
    public void onServerSelected(VpnServerItemInfo selected) {
        // A fastest-server answer that arrives after the attempt ended is ignored.
        if (!connectingState) {
            return;
        }
        // The server found becomes the current one, so later connects reuse it until another is
        // picked or it goes missing.
        presenter.currentServer = selected;
        serverTextView.setText(selected.getName());
        requestConnectInfo();
    }

    @Override
    public void onServerError(int stateCode) {
        // Outside an attempt the error is dropped.
        if (connectingState) {
            onConnectFailed(ErrorMessages.getErrorMessage(stateCode));
        }
    }

    @Override
    public void onServerSelectedWithFlag(VpnServerItemInfo serverInfo, boolean missing) {
        if (missing) {
            // The stored server is gone from the list: the next connect picks the fastest one.
            if (!isVpnRunning() && !connectingState) {
                presenter.currentServer = null;
                serverTextView.setText(R.string.index_txt_fastest);
            }
        } else if (serverInfo != null) {
            serverTextView.setText(serverInfo.getName());
        }
    }

    /**
     * /server/start answered with the endpoints: each is probed over TCP, and the first one that
     * answers comes back in onServerConnectInfo.
     */
    @Override
    public void onServerLoads(int loads) {
        if (!connectingState || presenter.connectInfoList == null) {
            return;
        }
        // The counters are reset for this attempt before any probe thread starts.
        presenter.connectStarted = true;
        presenter.waitingForServer = true;
        presenter.serverCount = presenter.connectInfoList.size();
        presenter.failedPingCount = 0;
        // The current server's type is used as it is, 0 included; vpnType applies only when no
        // server is set.
        int type = presenter.currentServer != null ? presenter.currentServer.getVpnType() : vpnType;
        for (VpnServerConnectInfo info : presenter.connectInfoList) {
            // One thread per endpoint, so three endpoints start three probes at once.
            new Thread(new ConnectCheckRunnable(presenter, info, type)).start();
        }
    }

    @Override
    public void onServerConnectInfo(VpnServerConnectInfo serverConnectInfo, Boolean isAutoConnect) {
        if (!connectingState) {
            return;
        }
        // isAutoConnect true means an endpoint answered. False or null fails the attempt.
        if (Boolean.TRUE.equals(isAutoConnect)) {
            bolts.Task.callInBackground(new ValidityTestTask(presenter));
            // The first connect asks the system's consent; the engine starts once it is given.
            Intent consent = VpnService.prepare(getContext());
            if (consent != null) {
                startActivityForResult(consent, REQUEST_VPN_CONSENT);
            } else {
                // prepare returned null, meaning consent was given before, so the engine starts at
                // once.
                applyConnectData();
            }
        } else {
            onConnectFailed(getString(R.string.index_txt_reachable));
        }
    }

    private void applyConnectData() {
        // ApplyConnectDataRunnable runs first and engineCheck 500 ms later. Both are posted, so
        // stopVpnNow can remove the check.
        postTask(new ApplyConnectDataRunnable(this), 0);
        postTask(engineCheck, 500);
    }

    @Override
    public void onFlagChanged(boolean invited) {
        if (invited) {
            StatusCodes event = new StatusCodes();
            event.action = StatusCodes.code436;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * /server/start refused. -6 and -7 mean the server needs SVIP or no VIP time is left: the
     * SVIP offer opens (result 2299).
     */
    @Override
    public void onCodeMessage(int code, String message) {
        if (!connectingState) {
            return;
        }
        // The attempt is failed without a toast, and then ServerFullActivity opens over the reset
        // screen.
        if ((code == -6 || code == -7) && getSafeActivity() != null) {
            onConnectFailed(null);
            MainHomeActivity.Companion.clearPendingAdCheck(false);
            MainHomeActivity.Companion.setBackFromAd(true);
            ServerFullActivity.startFromFragment(this);
            return;
        }
        // Other codes show the server's message, or the stock message for the code when the server
        // sent none.
        onConnectFailed(TextUtils.isEmpty(message) ? ErrorMessages.getErrorMessage(code) : message);
    }

    @Override
    public void onPairFlags(boolean hasNotice, boolean popup) {
        // key_notice_flag is stored even when no dialog is shown.
        ConfigPrefs.getInstance().putBoolean("key_notice_flag", hasNotice);
        ConfigPrefs.getInstance().commit();
        if (hasNotice && popup) {
            showNoticeDialog(presenter.noticePush);
        }
    }

    /**
     * Wealth reloaded; after a rewarded SVIP the grant is shown.
     */
    @Override
    public void onResultFlag(int resultCode, boolean isClick) {
        // vpnType is refreshed on every wealth result, not only after a reward.
        vpnType = currentVpnType();
        // Only a result flagged by svipRefreshFlag and a click closes the verification dialog.
        // Status 0 then shows the grant.
        if (svipRefreshFlag && isClick) {
            svipRefreshFlag = false;
            if (lookOverDialog != null) {
                lookOverDialog.dismiss();
                lookOverDialog = null;
            }
            if (resultCode == 0) {
                showSvipReward();
            }
        }
    }

    @Override
    public void onUidInfoLoaded() {
        // The account's type may have changed, so vpnType and the list are refreshed.
        vpnType = currentVpnType();
        postTask(new RefreshServerListRunnable(this), 0);
    }

    /**
     * The account signed in elsewhere: the same event as a LOGIN push.
     */
    @Override
    public void onLoginPush() {
        StatusCodes event = new StatusCodes();
        event.action = StatusCodes.code701;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onUseInfoLoaded() {
        Logger.d(TAG, "use info loaded");
    }

    // ---------------------------------------------------------------- events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCodes event) {
        int action = event.action;
        Context context = getActivity();
        // Events that arrive while the fragment is detached are dropped.
        if (context == null) {
            return;
        }
        if (action == StatusCodes.code501) {
            showNoticeDialog(pushInfo);
        } else if (action == StatusCodes.code601) {
            // Title and body are read from ConfigPrefs at event time, empty when missing.
            NotificationHelper.showSimpleNotification(context,
                    ConfigPrefs.getInstance().getString("key_vpnnotification_title", ""),
                    ConfigPrefs.getInstance().getString("key_vpnnotification_centent", ""));
        } else if (action == StatusCodes.code419 || action == StatusCodes.code420) {
            NotificationHelper.showSimpleNotification(context,
                    ConfigPrefs.getInstance().getString("key_vpnnotification_sns_title", ""),
                    ConfigPrefs.getInstance().getString("key_vpnnotification_sns_centent", ""));
            // The SNS prompt opens while key_sns_first is true, which is its default.
            if (ConfigPrefs.getInstance().getBoolean("key_sns_first", true) && getSafeActivity() != null) {
                startActivity(new Intent(getSafeActivity(), SnsPromtActivity.class));
            }
        } else if (action == StatusCodes.code801) {
            // The server recycled the session (connectEventId is set): stop without a summary.
            if (isVpnRunning() || connectingState) {
                stopVpnNow(false);
            }
            // Reset even when nothing was running.
            connectEventId = 0;
        } else if (action == StatusCodes.code911) {
            // Stops the same way as code801 but leaves connectEventId as it is.
            if (isVpnRunning() || connectingState) {
                stopVpnNow(false);
            }
        } else if (action == StatusCodes.code421) {
            // Starts only when idle, and goes through startConnect's gates.
            if (!isVpnRunning() && !connectingState) {
                startConnect();
            }
        } else if (action == StatusCodes.ACTION_CONNECT_TYPE_CHANGED) {
            String mode = ConfigPrefs.getInstance().getString("key_vpn_connect_type", "ss");
            boolean running = isVpnRunning();
            // A new mode while connected stops and reconnects with it, and while idle it is simply
            // adopted. During an attempt it is left to the next doConnect, which re-reads the key.
            if (running && !mode.equals(vpnMode)) {
                stopVpnNow(false);
                vpnMode = mode;
                reconnectAfterStop.run();
            } else if (!running && !connectingState) {
                vpnMode = mode;
            }
        } else if (action == StatusCodes.code619) {
            // Reloads wealth and connects at once through doConnect, past startConnect's protocol
            // and new-user gates.
            presenter.loadWealthInfo(false);
            vpnType = currentVpnType();
            doConnect();
        } else if (action == StatusCodes.code702 || action == StatusCodes.code703
                || action == StatusCodes.ACTION_ACCOUNT_REFRESH || action == StatusCodes.codeLogout
                || action == StatusCodes.codeLogoutExpired) {
            // Signed out or in again: reload the account's config, wealth and list.
            presenter.loadInitialConfig();
            presenter.loadWealthInfo(false);
            postTask(new RefreshServerListRunnable(this), 0);
        } else if (action == StatusCodes.code402) {
            // A server picked in the servers tab (VpnServerFragment): back on this tab, to it.
            if (getActivity() instanceof MainHomeActivity) {
                ((MainHomeActivity) getActivity()).selectTab(MainTabConstants.tabIndexes[0]);
            }
            // event.message carries the server JSON; applyServerJson stores it and reconnects.
            applyServerJson(event.message, true);
        } else if (action == StatusCodes.code713) {
            vpnType = currentVpnType();
        } else if (action == StatusCodes.code409) {
            // The message is a latency in ms, e.g. "85" shows "85ms".
            speedTextView.setText(event.message + "ms");
        } else if (action == StatusCodes.code408) {
            // One new try on the control socket of a running connection.
            if (isVpnRunning() && !presenter.reconnecting) {
                presenter.reconnecting = true;
                bolts.Task.callInBackground(new ReconnectSocketTask(presenter));
            }
        }
    }
}
