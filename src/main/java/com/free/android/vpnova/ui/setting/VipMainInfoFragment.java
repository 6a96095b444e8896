/*
 * Drives the VIP screen. It shows the user's remaining and earned minutes, VIP level and expiry, a
 * row of privileges, the purchasable plans and a list of earning tasks, and it routes taps on each
 * to sign-in, invites, rewarded ads, external task links or an in-app billing purchase. Data
 * arrives through the VipCenterPresenter built in createLifecycle, whose listener methods fill the
 * views: refreshVipInfo starts the summary and plan loads, and each config load then restores any
 * ad countdowns. Billing is set up once in onViewCreated; a successful setup enables paid plans
 * and scans owned purchases, consuming one-time items and sending subscriptions to the server
 * through vipPaySubscription. EventBus events trigger refreshes, scrolling and the per-day ad
 * counters, and the handler ticks each ad button's five-minute cooldown, whose end time is kept in
 * ConfigPrefs across onDestroy.
 */
package com.free.android.vpnova.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Purchase;
import com.free.android.vpnova.model.VipPrivilegeBean;
import com.free.android.vpnova.ui.browser.BrowserWebPayActivity;
import com.free.android.vpnova.ui.main.DailyGiftActivity;
import com.free.android.vpnova.ui.setting.adapter.VipPayAdapter;
import com.free.android.vpnova.ui.setting.adapter.VipPrivilegeAdapter;
import com.free.android.vpnova.ui.setting.adapter.VipTaskAdapter;
import com.free.android.vpnova.ui.setting.contract.VipSummaryView;
import com.free.android.vpnova.ui.setting.presenter.EarnCallback;
import com.free.android.vpnova.ui.setting.presenter.PayCallback;
import com.free.android.vpnova.ui.setting.presenter.PayInfoCallback;
import com.free.android.vpnova.ui.setting.presenter.SummarySignCallback;
import com.free.android.vpnova.ui.setting.presenter.VipCenterPresenter;
import com.free.android.vpnova.ui.widget.MyRecyclerView;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.api.ApiRepository;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.dao.model.PayOrderInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.httprequest.client.RequestDispatcher;
import com.free.vpn.core.httprequest.model.HttpSubscriber;
import com.free.vpn.core.httprequest.model.TypeTokenTransform;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.Config;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.free.vpn.core.module.vpnconnect.model.VipSign;
import com.free.vpn.core.module.vpnconnect.model.VipSummary;
import com.free.vpn.core.util.EncryptUtil;
import com.free.vpn.core.util.JsonUtil;
import com.free.vpn.core.util.TimeUtil2;
import com.freevpn.android.nova.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syvitia.util.DisplayUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.common.AppConstants;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseFragment;
import com.syvitia.app.framework.wl.ui.widget.riseNumber.RiseNumberTextView;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.widget.PressedImageButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its header views and as the view side of VipCenterPresenter.
 * getActivityLifecycle() is cast to VipCenterPresenter throughout, so createLifecycle must keep
 * returning that type or every cast here fails.
 */
public class VipMainInfoFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = "VipMainInfoFragment";
    /**
     * Set from the account in refreshVipInfo and used as the prefix of the per-user VIP type key
     * read in onSignLoaded. It stays empty until an account is found, and keeps its previous value
     * if a later refresh finds none.
     */
    String currentUserId = "";
    ImageView vipLevelIcon;
    RiseNumberTextView remainTimeText;
    private TextView remainLabel;
    TextView todayTimeText;
    TextView expiredTimeText;
    private TextView vipGoButton;
    private PressedImageButton vipBgButton;
    private MyRecyclerView privilegeRecycler;
    private VipPrivilegeAdapter privilegeAdapter;
    private LinearLayoutManager privilegeLayoutManager;
    MyRecyclerView payRecycler;
    private VipPayAdapter payAdapter;
    private LinearLayoutManager payLayoutManager;
    RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    NestedScrollView menuScrollView;
    TextView vipBuyText;
    TextView payButton;
    TextView payMemoText;
    VipTaskAdapter configAdapter;
    IabHelper billingHelper;
    /**
     * Purchase most recently sent to the server by vipPaySubscription. onPaySucceeded reads it to
     * store the order locally, so it must be set before the server's reply arrives.
     */
    Purchase pendingPurchase;
    /**
     * Plan chosen in the pay list, or preselected in onPayInfoLoaded. Tapping tv_pay does nothing
     * while it is null, and onPaySucceeded clears it after a completed purchase.
     */
    SVipPayInfo selectedPayInfo;
    AccountInfo accountInfo;
    /**
     * End times, in epoch milliseconds, of the running click-ad and video-ad cooldowns. Every
     * handler tick rewrites them, and onDestroy stores them in ConfigPrefs only when they are
     * above zero.
     */
    private long adClickLastTime = 0L;
    private long adVideoLastTime = 0L;
    TextView videoAdButton;
    TextView clickAdButton;
    /**
     * Becomes true only after billing setup succeeds. While it is false, tapping a paid plan shows
     * the buy-failed dialog instead of launching the purchase flow.
     */
    boolean isSetupDone = false;
    /**
     * Read from the fragment arguments. When true, the next config load scrolls down to the task
     * list, after which refreshVipInfoOnPost clears it so later loads do not scroll again.
     */
    boolean shouldGoToVipTask = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_vipmain, container, false);
        // The arguments must hold a boolean under is_goto_vip_task: a missing bundle or a missing
        // key makes the cast and unboxing throw.
        shouldGoToVipTask = (boolean) getArguments().get("is_goto_vip_task");
        return view;
    }

    @Override
    public void onViewCreated(View viewGroup, Bundle bundle) {
        super.onViewCreated(viewGroup, bundle);
        menuScrollView = (NestedScrollView) viewGroup.findViewById(R.id.ll_menu_view);
        vipBuyText = (TextView) viewGroup.findViewById(R.id.tv_vipbuy);
        viewGroup.findViewById(R.id.tv_instructions).setOnClickListener(this);
        viewGroup.findViewById(R.id.ll_more_privilege).setOnClickListener(this);
        vipLevelIcon = (ImageView) viewGroup.findViewById(R.id.iv_vip_lv);
        remainTimeText = (RiseNumberTextView) viewGroup.findViewById(R.id.tv_remain_time);
        remainLabel = (TextView) viewGroup.findViewById(R.id.tv_remain_txt);
        todayTimeText = (TextView) viewGroup.findViewById(R.id.tv_today_time);
        expiredTimeText = (TextView) viewGroup.findViewById(R.id.tv_expired_time);
        vipGoButton = (TextView) viewGroup.findViewById(R.id.tv_vip_go);
        vipGoButton.setOnClickListener(this);
        vipBgButton = (PressedImageButton) viewGroup.findViewById(R.id.iv_vip_bg);
        payButton = (TextView) viewGroup.findViewById(R.id.tv_pay);
        payButton.setOnClickListener(this);
        payMemoText = (TextView) viewGroup.findViewById(R.id.tv_pay_memo);
        // Draws the VIP banner image with rounded corners of radius 16 into the pressed-image
        // button.
        ImageShow.getInstance().displayImageByRound(getSafeActivity(), R.drawable.menu_vpn_vip_bg, vipBgButton, 16, -1);
        privilegeRecycler = (MyRecyclerView) viewGroup.findViewById(R.id.recycler_privilege_view);
        privilegeLayoutManager = new LinearLayoutManager(getSafeActivity());
        privilegeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        privilegeRecycler.setLayoutManager(privilegeLayoutManager);
        privilegeAdapter = new VipPrivilegeAdapter(getSafeActivity());
        // Four privilege cells share the screen width minus 36 dp. For example, on a 1080 px
        // screen where 36 dp is 108 px, each cell is (1080 - 108) / 4 = 243 px wide.
        privilegeAdapter.itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px((float) 36)) / 4;
        privilegeRecycler.setAdapter(privilegeAdapter);
        privilegeRecycler.setNestedScrollingEnabled(false);
        // Tapping any privilege opens the same localized VIP intro page as the more-privilege link
        // in onClick, after the same network check and the same click report.
        privilegeAdapter.listener = vipPrivilegeBean -> {
            if (!NetworkUtil.isNetworkAvailable(getSafeActivity())) {
                ToastHelper.show(getSafeActivity(), getResources()
                        .getString(R.string.announcement_network_txt));
                return;
            }
            StatisticsManager.getInstance().onEvent(new ClickReport("C00000017"));
            String vipUrl = AppConstants.baseUrl + "/html/" + ConfigPrefs.getLanguageOrDefault() + "/vip_andriod_intro.html";
            BrowserWebPayActivity.start(getSafeActivity(), "", vipUrl, false, true);
        };

        payRecycler = (MyRecyclerView) viewGroup.findViewById(R.id.recycler_pay_view);
        payLayoutManager = new LinearLayoutManager(getSafeActivity());
        payLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payRecycler.setLayoutManager(payLayoutManager);
        payRecycler.addItemDecoration(new ItemSpaceDecoration(DisplayUtil.dp2px((float) 5)));
        payAdapter = new VipPayAdapter(getSafeActivity());
        // Two plan cells share the screen width minus 56 dp; with 56 dp equal to 168 px on a 1080
        // px screen, each is (1080 - 168) / 2 = 456 px. ItemSpaceDecoration adds the 5 dp gaps
        // between the cells.
        payAdapter.itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px((float) 56)) / 2;
        payRecycler.setAdapter(payAdapter);
        payRecycler.setNestedScrollingEnabled(false);
        // Selecting a plan stores it for the pay button and then rewrites the benefit text and the
        // button label to match the plan's type.
        payAdapter.listener = sVipPayInfo -> {
            String userId = "";
            if (VipCenterPresenter.getAccountInfo() != null) {
                userId = VipCenterPresenter.getAccountInfo().getUserId();
            }
            selectedPayInfo = sVipPayInfo;
            // Type 1 and type 2 build the same HTML layout from their own string resources, with
            // the speed, gift time and more-benefits parts drawn in the highlight color.
            if (sVipPayInfo.getType() == 1) {
                payMemoText.setText(Html.fromHtml(getResources()
                        .getString(R.string.vip1_txt_benefits) + " <font color='#506aa5'>" + getResources()
                        .getString(R.string.vip1_txt_benefits_speed) + "</font>" + getResources()
                        .getString(R.string.vip1_txt_benefits_gift) + " <font color='#506aa5'>" + getResources()
                        .getString(R.string.vip1_txt_benefits_gifttime) + "</font><font color='#506aa5'>" + getResources()
                        .getString(R.string.vip1_txt_benefits_more) + "</font>"));
                // A positive stored VIP expiry for this user switches the label from the trial
                // text to the buy text. With no account, the key is built from an empty user id.
                if (ConfigPrefs.getInstance().getInt(userId + "_key_vip_expire_time", 0) > 0) {
                    payButton.setText(getResources().getString(R.string.svip_btn_buy));
                } else {
                    payButton.setText(getResources().getString(R.string.vip1_btn_try));
                }
            } else if (sVipPayInfo.getType() == 2) {
                payMemoText.setText(Html.fromHtml(getResources().getString(R.string.vip2_txt_benefits) + " <font color='#506aa5'>" + getResources()
                        .getString(R.string.vip2_txt_benefits_speed) + "</font>" + getResources()
                        .getString(R.string.vip2_txt_benefits_gift) + " <font color='#506aa5'>" + getResources()
                        .getString(R.string.vip2_txt_benefits_gifttime) + "</font><font color='#506aa5'>" + getResources()
                        .getString(R.string.vip2_txt_benefits_more) + "</font>"));
                if (ConfigPrefs.getInstance().getInt(userId + "_key_vip_expire_time", 0) > 0) {
                    payButton.setText(getResources().getString(R.string.svip_btn_buy));
                } else {
                    payButton.setText(getResources().getString(R.string.vip2_btn_try));
                }
            } else {
                // Any type other than 1 and 2 shows the generic benefits and the claim label. In
                // onClick, a type of zero or less scrolls to the task list instead of buying.
                payMemoText.setText(getResources().getString(R.string.vip_txt_benefits));
                payButton.setText(getResources().getString(R.string.vip_btn_claim));
            }
        };
        recyclerView = (RecyclerView) viewGroup.findViewById(R.id.recycler_view);
        // Task rows get match-parent width and wrap-content height (-1 and -2) by default, so each
        // row spans the whole list.
        linearLayoutManager = new LinearLayoutManager(getSafeActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(-1, -2);
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.linearLayoutManager);
        configAdapter = new VipTaskAdapter(getSafeActivity());
        recyclerView.setAdapter(configAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        // Task taps are filtered first: a row whose isclick flag is false only shows a tip, and a
        // missing network shows the offline toast. After that, the row's key picks the action.
        configAdapter.listener = config -> {
            if (!config.getIsclick()) {
                ToastUtil.showShort(getResources().getString(R.string.offer_txt_tips));
                return;
            }
            if (!NetworkUtil.isNetworkAvailable(getSafeActivity())) {
                ToastHelper.show(getSafeActivity(), getResources()
                        .getString(R.string.announcement_network_txt));
                return;
            }
            String key = config.getKey();
            if ("sign".equals(key)) {
                // When a sign-in has already been credited today (signToday above zero), tapping
                // the sign row does nothing.
                if (((VipCenterPresenter) getActivityLifecycle()).signToday > 0) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(getSafeActivity())) {
                    ToastHelper.show(getSafeActivity(), getResources()
                            .getString(R.string.announcement_network_txt));
                    return;
                }
                // onSignLoaded and onSignError both call showProgressDialog. If the request cannot
                // start, -1 is passed to onSignError when a view is set.
                showWaiting(R.string.msg_waiting, true);
                VipCenterPresenter presenter = (VipCenterPresenter) getActivityLifecycle();
                try {
                    CoreHolder.getInstance().getServiceModule();
                    // The sign-in result is delivered to onSignLoaded or onSignError of the
                    // listener built in createLifecycle, through the presenter passed to
                    // SummarySignCallback.
                    VipApi.getVipSign(new SummarySignCallback(presenter, presenter.getPresenter()));
                } catch (Exception e) {
                    if (presenter.view != null) {
                        presenter.view.onSignError(-1);
                    }
                }
            } else if ("invite_friend".equals(key)) {
                StatisticsManager.getInstance().onEvent(new ClickReport("C00000004"));
                // Opens the invite screen with this fragment as the caller; no result from it is
                // handled in onActivityResult.
                VipInviteActivity.startFromFragment(VipMainInfoFragment.this);
            } else if ("input_code".equals(key)) {
                StatisticsManager.getInstance().onEvent(new ClickReport("C00000005"));
                // Request code 987 is not matched in onActivityResult, which acts only on 789, so
                // this result passes through the billing check and then returns.
                VipInviteCodeActivity.startFromFragment(VipMainInfoFragment.this, 987);
            } else if ("click".equals(key)) {
                StatisticsManager.getInstance().onEvent(new ClickReport("C00000006"));
                // The tapped row's button is captured for the ad's result; the countdown takes
                // the row's button again on each tick.
                clickAdButton = configAdapter.clickButton;
                // Both ad keys open the rewarded-ad screen with request code 222. The code302
                // branch of onEventMainThread later restyles clickAdButton, the button captured
                // just above.
                RewardedAdActivity.startWithAdFromFragment(VipMainInfoFragment.this, "click", 222);
            } else if ("view".equals(key)) {
                StatisticsManager.getInstance().onEvent(new ClickReport("C00000007"));
                // Same capture as the click row, for the video row's button; the code301 branch
                // and the 999 countdown use it.
                videoAdButton = configAdapter.viewButton;
                RewardedAdActivity.startWithAdFromFragment(VipMainInfoFragment.this, "view", 222);
            } else if ("task".equals(key)) {
                // A task with a URL is opened in whatever app handles ACTION_VIEW and is reported
                // to the server by its id at once. A task without a URL is earned through a
                // rewarded ad that carries the task id.
                if (!TextUtils.isEmpty(config.getTaskUrl())) {
                    try {
                        Uri uri = Uri.parse(config.getTaskUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // If no activity can open the URI, the exception is caught by the outer
                        // catch and the server report is skipped.
                        startActivity(intent);
                        VipCenterPresenter presenter = (VipCenterPresenter) getActivityLifecycle();
                        int taskId = config.getTaskId();
                        try {
                            CoreHolder.getInstance().getServiceModule();
                            EarnCallback callback = new EarnCallback(presenter, presenter.getPresenter());
                            Map<String, Object> params = new LinkedHashMap<>();
                            // The task id is the only field of the payload; EarnCallback receives
                            // the reply, parsed as VipEarn.
                            params.put("id", taskId);
                            Map<String, Object> body = new LinkedHashMap<>();
                            // Same request shape as vipPaySubscription: encrypted JSON under
                            // "data", headers from the plain params. A failure to send is reported
                            // as onVipPayError(-1) when a view is set.
                            body.put("data", EncryptUtil.getInstance().encrypt(JsonUtil.toJson(params).getBytes("UTF-8")));
                            RequestDispatcher dispatcher = VipApi.getModule().getHttpClient();
                            ApiRepository repository = VipApi.getModule().getStorage();
                            dispatcher.subscribe(repository.httpClient.getApiService().vipConfigTask(repository.buildRequestHead(params), body),
                                    new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.VipEarn));
                        } catch (Exception e) {
                            if (presenter.view != null) {
                                presenter.view.onVipPayError(-1);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // The task id travels with the rewarded ad so the ad screen can credit this
                    // task, using the same request code 222 as the ad rows.
                    RewardedAdActivity.startWithAdFromFragmentCode(VipMainInfoFragment.this, "task", config.getTaskId(), 222);
                }
            }
        };
        // Billing is set up only when Google Play services are available. Otherwise billingHelper
        // stays null and isSetupDone stays false, so paid plans reach the buy-failed dialog; a
        // user-recoverable error also shows Play's own dialog with request code 0.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getSafeActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            // 在这里做个提示
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getSafeActivity(), 0);
                dialog.show();
            }
        } else {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            billingHelper = new IabHelper(getSafeActivity(), base64EncodedPublicKey);
            billingHelper.enableDebugLogging(true);
            Logger.e(TAG, "Purchase Starting setup.");
            // Setup finishes asynchronously. The null check inside guards against onDestroy having
            // already disposed of and cleared the helper.
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Logger.e(TAG, "Purchase Setup finished.");
                    if (!result.isSuccess()) {
                        return;
                    }
                    if (billingHelper == null) {
                        return;
                    }
                    isSetupDone = true;
                    Logger.e(TAG, "Purchase Setup successful. Querying inventory.");
                    Logger.e(TAG, "Purchase Query inventory start");
                    try {
                        // The owned-purchase scan runs once per view creation and passes its
                        // results to queryInventoryListener. If another billing operation is
                        // already running, it is only logged.
                        billingHelper.queryInventoryAsync(queryInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Logger.e(TAG, " Purchase Query inventory IabAsyncInProgressException ：" + e.getMessage());
                    }
                }
            });
        }
        // Starts the data loads. Registration with EventBus is guarded so that a second
        // onViewCreated on the same fragment does not register it twice.
        refreshVipInfo();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles purchases the user already owns. Any item whose type is not subs, including an empty
     * type, is consumed so it can be bought again; subscriptions are checked against the stored
     * order id and may be sent to the server.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = (result, inventory) -> {
        Logger.e(TAG, "Purchase Query inventory finished.");
        if (billingHelper == null) {
            return;
        }
        if (result.isFailure()) {
            Logger.e(TAG, "Purchase Failed to query inventory: " + result);
            return;
        }
        // An empty inventory skips the loop, so nothing is consumed or sent.
        List<Purchase> allPurchases = inventory.getAllPurchases();
        if (allPurchases.size() > 0) {
            for (Purchase purchase : allPurchases) {
                if (TextUtils.isEmpty(purchase.getItemType()) || !purchase.getItemType()
                        .toLowerCase().equals("subs")) {
                    Logger.e(TAG, "Purchase query inventory: " + purchase.getSku());
                    try {
                        billingHelper.consumeAsync(purchase, this.consumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Logger.e(TAG, "Purchase consume IabAsyncInProgressException ：" + e.getMessage());
                    }
                } else {
                    AccountInfo accountInfo = VipCenterPresenter.getAccountInfo();
                    String userId = accountInfo != null ? accountInfo.getUserId() : "";
                    String orderId = ConfigPrefs.getInstance().getString(userId + "key_pay_sub_orderid_vip", "");
                    // The condition reduces to this: the SKU starts with vip or firstbuy, and
                    // either no order id is stored for this user or the purchase's order differs
                    // from it. For example, with stored order A, a vip1 subscription with order A
                    // is skipped and one with order B is sent.
                    if (!TextUtils.isEmpty(orderId) && !purchase.getOrderId().equals(orderId)
                            && (purchase.getSku().indexOf("vip") == 0 || purchase.getSku().indexOf("firstbuy") == 0)
                            || TextUtils.isEmpty(orderId)
                            && (purchase.getSku().indexOf("vip") == 0 || purchase.getSku().indexOf("firstbuy") == 0)) {
                        vipPaySubscription(purchase);
                    }
                }
            }
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = (result, purchase) -> {
        // Only subscriptions are reported to the server here; a finished purchase of any other
        // type is just logged. A failed or cancelled flow returns before touching the purchase.
        Logger.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
        if (result.isFailure()) {
            Logger.e(TAG, "Purchase Error purchasing: " + result);
            return;
        }
        Logger.e(TAG, "Purchase successful.");

        if (!TextUtils.isEmpty(purchase.getItemType()) && purchase.getItemType()
                .toLowerCase().equals("subs")) {
            // The vip1 and vip2 click reports are matched by substring of the SKU; other
            // subscription SKUs send no report but are still passed to vipPaySubscription.
            if (purchase.getSku().contains("vip1")) {
                StatisticsManager.getInstance().onEvent(new ClickReport("C00000018"));
            } else if (purchase.getSku().contains("vip2")) {
                StatisticsManager.getInstance().onEvent(new ClickReport("C00000019"));
            }
            vipPaySubscription(purchase);
        }
    };

    /**
     * Only logs the result; nothing is granted in the app after a consumption.
     */
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = (purchase, result) -> {
        Logger.e(TAG, "Purchase Consumption finished. Purchase: " + purchase + ", result: " + result);
        if (result.isSuccess()) {
            Logger.e(TAG, "Purchase Consumption successful. Provisioning.");
        } else {
            Logger.e(TAG, "Purchase Error while consuming: " + result);
        }
    };

    // Sends a subscription purchase to the server unless its order was already handled
    void vipPaySubscription(Purchase purchase) {
        // isCodeUnused is keyed by the order id. Only orders that pass it are sent, and
        // pendingPurchase is replaced only in that case.
        if (VipCenterPresenter.isCodeUnused(purchase.getOrderId())) {
            pendingPurchase = purchase;
            // The receipt copies the purchase's order id, package, SKU, time, state, payload and
            // token into the request.
            Receipt receipt = new Receipt();
            receipt.setOrderId(purchase.getOrderId());
            receipt.setPackageName(purchase.getPackageName());
            receipt.setProductId(purchase.getSku());
            receipt.setPurchaseTime(purchase.getPurchaseTime());
            receipt.setPurchaseState(purchase.getPurchaseState());
            receipt.setDeveloperPayload(purchase.getDeveloperPayload());
            receipt.setPurchaseToken(purchase.getToken());
            VipCenterPresenter presenter = (VipCenterPresenter) getActivityLifecycle();
            try {
                CoreHolder.getInstance().getServiceModule();
                PayCallback callback = new PayCallback(presenter, presenter.getPresenter(), receipt);
                Map<String, Object> params = new LinkedHashMap<>();
                // subscribe is 1 for this call. The whole params map is serialized to JSON,
                // encoded as UTF-8 and encrypted into the single data field, while
                // buildRequestHead receives the plain params.
                params.put("subscribe", 1);
                params.put("receipt", receipt);
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("data", EncryptUtil.getInstance().encrypt(JsonUtil.toJson(params).getBytes("UTF-8")));
                RequestDispatcher dispatcher = VipApi.getModule().getHttpClient();
                ApiRepository repository = VipApi.getModule().getStorage();
                // The reply is parsed as VipPayResponse and passed to PayCallback together with
                // the receipt.
                dispatcher.subscribe(repository.httpClient.getApiService().setSubscriptionPurchaseForVip(repository.buildRequestHead(params), body),
                        new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.VipPayResponse));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posted to the scroll view, so the work runs on a later main-thread pass. It resets the shown
     * remainder to 0, reloads the summary and the plan list, and rebuilds the fixed privilege
     * list.
     */
    private void refreshVipInfo() {
        menuScrollView.post(new Runnable() {
            public void run() {
                remainLabel.setText(getResources().getString(R.string.earn_txt_left) + "(min)");
                accountInfo = VipCenterPresenter.getAccountInfo();
                remainTimeText.setText("0");
                if (accountInfo != null) {
                    currentUserId = accountInfo.getUserId();
                } else {
                    // With no account, today's earned minutes show 0 and currentUserId keeps its
                    // previous value.
                    todayTimeText.setText(getResources().getString(R.string.earn_txt_today_earn) + " 0");
                }
                // When offline, the method stops before any request, so the privilege row is not
                // filled on this pass either.
                if (!NetworkUtil.isNetworkAvailable(getSafeActivity())) {
                    return;
                }
                ((VipCenterPresenter) getActivityLifecycle()).loadVipSummary(true);
                VipCenterPresenter presenter = (VipCenterPresenter) getActivityLifecycle();
                try {
                    CoreHolder.getInstance().getServiceModule();
                    // The plan options arrive later in onPayInfoLoaded through PayInfoCallback.
                    VipApi.getSvipOption2(1, "", new PayInfoCallback(presenter, presenter.getPresenter()));
                } catch (Exception e) {
                }
                // The six privileges are shown in a fixed order (speed, gift, double income,
                // country, no ads, income), which differs from the order in which they are built.
                List<VipPrivilegeBean> privileges = new ArrayList<>();
                VipPrivilegeBean gift = new VipPrivilegeBean();
                gift.setShowImg(R.drawable.ic_vpn_vip_pr_gt);
                gift.setShowMemo(presenter.mContext.getResources().getString(R.string.privilege_txt_gift));
                VipPrivilegeBean doubleIncome = new VipPrivilegeBean();
                doubleIncome.setShowImg(R.drawable.ic_vpn_vip_pr_di);
                doubleIncome.setShowMemo(presenter.mContext.getResources().getString(R.string.privilege_txt_double));
                VipPrivilegeBean speed = new VipPrivilegeBean();
                speed.setShowImg(R.drawable.ic_vpn_vip_p_sp);
                speed.setShowMemo(presenter.mContext.getResources().getString(R.string.privilege_txt_speed));
                VipPrivilegeBean country = new VipPrivilegeBean();
                country.setShowImg(R.drawable.ic_vpn_vip_pr_count);
                country.setShowMemo(presenter.mContext.getResources().getString(R.string.privilege_txt_country));
                VipPrivilegeBean income = new VipPrivilegeBean();
                income.setShowImg(R.drawable.ic_vpn_vip_pr_more_income);
                income.setShowMemo(presenter.mContext.getResources().getString(R.string.privilege_txt_income));
                VipPrivilegeBean noAds = new VipPrivilegeBean();
                noAds.setShowImg(R.drawable.ic_vpn_vip_pr_nad);
                noAds.setShowMemo(presenter.mContext.getResources().getString(R.string.privilege_txt_ads));
                privileges.add(speed);
                privileges.add(gift);
                privileges.add(doubleIncome);
                privileges.add(country);
                privileges.add(noAds);
                privileges.add(income);
                // Clearing before adding keeps repeated refreshes from duplicating the cells.
                privilegeAdapter.items.clear();
                privilegeAdapter.items.addAll(privileges);
                privilegeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * remain is the count shown under the (min) label. Values above 100000000 are shown as a whole
     * multiple with a B suffix, so 250000000 becomes 2B; anything smaller animates up from 0 to
     * the value with a duration of 1000.
     */
    void showRemainTime(int remain) {
        if (remain > 100000000) {
            remainTimeText.setText((remain / 100000000) + "B");
        } else {
            remainTimeText.fromNumber = 0.0F;
            remainTimeText.setNumber(remain);
            remainTimeText.setDuration(1000);
            remainTimeText.start();
        }
    }

    @Override
    public void onClick(View win) {
        // The go button only scrolls to the bottom. The scroll is posted so it runs after any
        // pending layout of the scroll view.
        if (win.getId() == R.id.tv_vip_go) {
            menuScrollView.post(new Runnable() {
                public void run() {
                    menuScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
            return;
        }
        if (win.getId() == R.id.ll_more_privilege) {
            if (!NetworkUtil.isNetworkAvailable(getSafeActivity())) {
                ToastHelper.show(getSafeActivity(), getResources()
                        .getString(R.string.announcement_network_txt));
                return;
            }
            StatisticsManager.getInstance().onEvent(new ClickReport("C00000017"));
            String vipUrl = AppConstants.baseUrl + "/html/" + ConfigPrefs.getLanguageOrDefault() + "/vip_andriod_intro.html";
            BrowserWebPayActivity.start(getSafeActivity(), "", vipUrl, false, true);
            return;
        }
        // Builds the time for the instructions dialog: midnight of today's GMT date, formatted in
        // the device's time zone. On a device at GMT+8 it reads 08:00:00; the milliseconds are
        // left as they are but the format hides them.
        if (win.getId() == R.id.tv_instructions) {
            TimeZone def = TimeZone.getDefault();
            // Midnight GMT, shown in the local time zone
            Calendar beijing = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            beijing.set(Calendar.HOUR_OF_DAY, 0);
            beijing.set(Calendar.MINUTE, 0);
            beijing.set(Calendar.SECOND, 0);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(def);
            String time = DateUtil.formatDate(beijing.getTimeInMillis(), sdf);
            String message = getString(R.string.offer_txt_tips2, time);
            DialogUtil.showOkDialog(getSafeActivity(), message, "", R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
            return;
        }
        // Paid plans (type above 0) need a finished billing setup and report their type before
        // buying; unpaid plans scroll to the task list instead.
        if (win.getId() == R.id.tv_pay) {
            if (selectedPayInfo == null) {
                return;
            }
            if (selectedPayInfo.getType() > 0) {
                if (!isSetupDone) {
                    DialogUtil.showBuyFailedDialog(getSafeActivity(), R.string.svip_txt_buy_faild, R.string.svip_title_buy_faild, R.string.common_btn_ok, (dialogInterface, i) -> dialogInterface.dismiss()).show();
                    return;
                } else {
                    if (selectedPayInfo.getType() == 1) {
                        StatisticsManager.getInstance().onEvent(new ClickReport("C00000018"));
                    } else if (selectedPayInfo.getType() == 2) {
                        StatisticsManager.getInstance().onEvent(new ClickReport("C00000019"));
                    }
                }
                String sku = selectedPayInfo.getId();
                try {
                    // Request code 10001 lets billingHelper.handleActivityResult recognise the
                    // result in onActivityResult, which then reaches purchaseFinishedListener. An
                    // already running billing operation throws and is only logged.
                    billingHelper.launchPurchaseFlow(this, sku, 10001, purchaseFinishedListener, "");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Logger.e(TAG, "Purchase pay IabAsyncInProgressException ：" + e.getMessage());
                }
            } else {
                menuScrollView.post(new Runnable() {
                    public void run() {
                        menuScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Saving the countdown end times lets restoreAdCountdown resume them the next time the
        // screen loads its tasks.
        if (adVideoLastTime > 0L) {
            ConfigPrefs.getInstance().putLong("key_ad_video_lasttime", adVideoLastTime);
        }
        if (adClickLastTime > 0L) {
            ConfigPrefs.getInstance().putLong("key_ad_click_lasttime", adClickLastTime);
        }
        ConfigPrefs.getInstance().commit();
        // Removing every queued message stops the countdown from touching views after the fragment
        // is destroyed.
        if (handler != null) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {

            }
        }
        EventBus.getDefault().unregister(this);
        // Disposal is posted, so the helper is cleared on a later main-thread pass; the setup and
        // inventory callbacks check for null and stop once it is gone.
        if (billingHelper != null) {
            menuScrollView.post(new Runnable() {
                public void run() {
                    billingHelper.dispose();
                    billingHelper = null;
                }
            });
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // billingHelper sees the result first. super runs only when the helper exists and does not
        // claim the result; with no helper, super is not called.
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Code 789 carries a sign-in result. Each presenter total is divided by 60, the parsed
        // sign value is added, and the sum is written back: remainTime 600 with sign_value 5
        // becomes 600 / 60 + 5 = 15. signToday is stored as sign * 60, so later taps on the sign
        // row are ignored.
        if (requestCode == 789) {
            int signDay = data.getIntExtra("sign_day", 0);
            String signValue = data.getStringExtra("sign_value");
            if (!TextUtils.isEmpty(signValue)) {
                int sign = TimeUtil2.parseInt(signValue);
                ((VipCenterPresenter) getActivityLifecycle()).signDay = signDay;
                ((VipCenterPresenter) getActivityLifecycle()).signToday = sign * 60;
                int remain = ((VipCenterPresenter) getActivityLifecycle()).remainTime / 60 + sign;
                int total = ((VipCenterPresenter) getActivityLifecycle()).totalTime / 60 + sign;
                int today = ((VipCenterPresenter) getActivityLifecycle()).todayTime / 60 + sign;
                ((VipCenterPresenter) getActivityLifecycle()).remainTime = remain;
                ((VipCenterPresenter) getActivityLifecycle()).totalTime = total;
                ((VipCenterPresenter) getActivityLifecycle()).todayTime = today;
                showRemainTime(remain);
                todayTimeText.setText(getResources()
                        .getString(R.string.earn_txt_today_earn) + " " + TimeUtil2.formatMinutes(today));
                // Only the first row keyed sign gets the new value, after which the whole list is
                // redrawn.
                List<Config> configs = configAdapter.items;
                for (int i = 0, len = configs.size(); i < len; i++) {
                    Config s = configs.get(i);
                    if ("sign".equals(s.getKey())) {
                        s.setClickvalue(signValue);
                        break;
                    }
                }
                configAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles StatusCodes events on the main thread; codes not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCodes event) {
        if (event.action == StatusCodes.code101) {
            refreshVipInfo();
        } else if (event.action == StatusCodes.code100) {
            refreshVipInfo();
        } else if (event.action == StatusCodes.code302) {
            // Per-day click-ad counter. When the last click was on today's date it is incremented,
            // and from a count of 3 on, key_vip_click_ad is set to false; on a new date it
            // restarts at 1. For example, a count of 2 dated today becomes 3, the flag is cleared
            // and a code415 event is posted.
            ConfigPrefs prefs = ConfigPrefs.getInstance();
            int count = prefs.getInt("key_ad_click_count", 0);
            String clickTime = prefs.getString("key_ad_click_time", "");
            if (clickTime.equals(DateUtil.currentDate())) {
                count += 1;
                prefs.putInt("key_ad_click_count", count);
                if (count >= 3) {
                    prefs.putBoolean("key_vip_click_ad", false);
                }
            } else {
                prefs.putInt("key_ad_click_count", 1);
            }
            prefs.putString("key_ad_click_time", DateUtil.currentDate());
            prefs.commit();
            if (count >= 3) {
                StatusCodes stateEvent = new StatusCodes();
                stateEvent.action = StatusCodes.code415;
                EventBus.getDefault().post(stateEvent);
            }
            // Starts a countdown of 300000 ms with the first tick after one second. The handler
            // then shows 300 s and counts down by one second per message.
            try {
                Message msg = handler.obtainMessage();
                msg.what = 888;
                msg.obj = 300000;
                handler.sendMessageDelayed(msg, 1000);
            } catch (IllegalStateException ex) {
            }
            // Switches the captured button to the cooldown style. The handler's first tick then
            // disables it and replaces its text with the seconds left.
            updateAdButton(clickAdButton, false, false, "");
        } else if (event.action == StatusCodes.code301) {
            // Same counter and countdown as the click branch, using the video keys, message 999
            // and the video button.
            ConfigPrefs prefs = ConfigPrefs.getInstance();
            int count = prefs.getInt("key_ad_video_count", 0);
            String videoTime = prefs.getString("key_ad_video_time", "");
            if (videoTime.equals(DateUtil.currentDate())) {
                count += 1;
                prefs.putInt("key_ad_video_count", count);
                if (count >= 3) {
                    prefs.putBoolean("key_vip_video_ad", false);
                }
            } else {
                prefs.putInt("key_ad_video_count", 1);
            }
            prefs.putString("key_ad_video_time", DateUtil.currentDate());
            prefs.commit();
            if (count >= 3) {
                StatusCodes stateEvent = new StatusCodes();
                stateEvent.action = StatusCodes.code415;
                EventBus.getDefault().post(stateEvent);
            }
            try {
                Message msg = handler.obtainMessage();
                msg.what = 999;
                msg.obj = 300000;
                handler.sendMessageDelayed(msg, 1000);
            } catch (IllegalStateException ex) {
            }
            updateAdButton(videoAdButton, false, false, "");
        } else if (event.action == StatusCodes.code901) {
            // Scrolls down to the task list when this code arrives.
            menuScrollView.post(new Runnable() {
                public void run() {
                    menuScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        } else if (event.action == StatusCodes.code902) {
            ((VipCenterPresenter) getActivityLifecycle()).loadVipSummary(false);
        } else if (event.action == StatusCodes.code200) {
            ((VipCenterPresenter) getActivityLifecycle()).loadVipSummary(true);
        }
    }

    // Once-per-second countdown for the click-ad (888) and video-ad (999) buttons
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 888:
                    // A reload rebinds the rows: each tick takes the ad row's button again.
                    clickAdButton = configAdapter.clickButton;
                    if (clickAdButton == null) {
                        // With no bound button the chain stops, and no further ticks are queued.
                        return;
                    }
                    // msg.obj holds the remaining milliseconds as an Integer or a Long; converting
                    // through String lets both parse. Starting at 300000, the button shows 300 s
                    // and 299000 is queued; at 1000 it shows 1 s and queues 0, and the 0 tick
                    // resets the button to its clickable state.
                    int startTime = Integer.parseInt(String.valueOf(msg.obj));
                    // Each tick records a new end time so onDestroy can store it.
                    adClickLastTime = System.currentTimeMillis() + TimeUtil2.convert(startTime);
                    int startTimeShow = startTime / 1000;
                    if (startTimeShow > 0) {
                        clickAdButton.setEnabled(false);
                        clickAdButton.setText(startTimeShow + " s");
                    }
                    Message adClick = Message.obtain();
                    adClick.what = 888;
                    adClick.obj = startTime - 1000;
                    if (startTimeShow > 0) {
                        sendMessageDelayed(adClick, 1000);
                    } else {
                        updateAdButton(clickAdButton, true, true, "");
                    }
                    break;
                case 999:
                    // Mirrors the 888 case for the video row, so the two cooldowns run
                    // independently with their own end times.
                    videoAdButton = configAdapter.viewButton;
                    if (videoAdButton == null) {
                        return;
                    }
                    int startTimeZ = Integer.parseInt(String.valueOf(msg.obj));
                    adVideoLastTime = System.currentTimeMillis() + TimeUtil2.convert(startTimeZ);
                    int startTimeZShow = startTimeZ / 1000;
                    if (startTimeZShow > 0) {
                        videoAdButton.setEnabled(false);
                        videoAdButton.setText(startTimeZShow + " s");
                    }
                    Message adZ = Message.obtain();
                    adZ.what = 999;
                    adZ.obj = startTimeZ - 1000;
                    if (startTimeZShow > 0) {
                        sendMessageDelayed(adZ, 1000);
                    } else {
                        updateAdButton(videoAdButton, true, true, "");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * With init true, the button gets its normal style, the click label and the given enabled
     * state. With init false, it gets the alternate style and shows time as a disabled label, or
     * the again label, enabled, when time is empty.
     */
    @SuppressLint("NewApi")
    void updateAdButton(TextView ad, boolean init, boolean enabled, String time) {
        if (init) {
            ad.setText(getResources().getString(R.string.offer_btn_click));
            ad.setBackground(getSafeActivity().getResources()
                    .getDrawable(R.drawable.btn_vip_task_sel));
            ColorStateList clickColorList = getResources().getColorStateList(R.color.btn_vip_task_font_sel);
            if (clickColorList != null) {
                ad.setTextColor(clickColorList);
            }
            ad.setEnabled(enabled);
        } else {
            ad.setBackground(getSafeActivity().getResources()
                    .getDrawable(R.drawable.btn_vip_task_enabled_sel));
            ColorStateList clickColorList = getResources().getColorStateList(R.color.btn_vip_task_font_enabled_sel);
            if (clickColorList != null) {
                ad.setTextColor(clickColorList);
            }
            if (!TextUtils.isEmpty(time)) {
                ad.setText(time);
                ad.setEnabled(false);
            } else {
                ad.setText(getResources().getString(R.string.offer_btn_again));
                ad.setEnabled(true);
            }
        }
    }

    /**
     * Spaces the plan cells. The first cell keeps its outer edge flush and gets spacing on its
     * inner side, the last cell the reverse, and middle cells get spacing on both sides; for the
     * language code arb the sides are swapped.
     */
    public final class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private int position;

        public ItemSpaceDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            //从适配器中获取数据集合的条目
            int countSize = payAdapter.getItemCount();
            // getChildAdapterPosition returns NO_POSITION (-1) for a view not yet bound, and the
            // <= 0 test treats that like the first item. With a single item, position 0 matches
            // only the first branch.
            position = parent.getChildAdapterPosition(view);
            //第一条
            if (position <= 0) {
                if (ConfigPrefs.getLanguageCode().equals("arb")) {
                    rect.left = this.spacing;
                    rect.right = 0;
                } else {
                    rect.left = 0;
                    rect.right = this.spacing;
                }
            } else if (position == countSize - 1) {
                if (ConfigPrefs.getLanguageCode().equals("arb")) {
                    rect.left = 0;
                    rect.right = this.spacing;
                } else {
                    rect.left = this.spacing;
                    rect.right = 0;
                }
            } else {
                rect.right = rect.left = this.spacing;
            }
        }
    }

    @Override
    public ActivityLifecycle createLifecycle() {
        // The presenter is created with this listener and the activity. The callbacks below write
        // into the views and fields set up in onViewCreated.
        return new VipCenterPresenter(new VipSummaryView.VipSummaryViewListener() {
            @Override
            public void onSignLoaded(VipSign vipSign) {
                showProgressDialog("", false);
                // A stored VIP type below 2 opens the daily gift screen with the minutes earned
                // (get_time / 60); type 2 and above only show a toast.
                if (ConfigPrefs.getInstance().getInt(currentUserId + "_key_vip_type", 0) < 2) {
                    DailyGiftActivity.start(getSafeActivity(), 2, vipSign.getGet_time() / 60);
                } else {
                    ToastUtil.showShort(getResources().getString(R.string.tips_txt_tips));
                }
                int signDay = vipSign.getSign_day();
                // get_time is divided by 60; for example get_time 300 gives signToday 5, which is
                // added to remainTime / 60, totalTime / 60 and todayTime / 60 and written back. A
                // result of zero leaves every total and the list unchanged.
                int signToday = vipSign.getGet_time() / 60;
                if (signToday > 0) {
                    ((VipCenterPresenter) getActivityLifecycle()).signDay = signDay;
                    ((VipCenterPresenter) getActivityLifecycle()).signToday = signToday;
                    int remain = ((VipCenterPresenter) getActivityLifecycle()).remainTime / 60 + signToday;
                    int total = ((VipCenterPresenter) getActivityLifecycle()).totalTime / 60 + signToday;
                    int today = ((VipCenterPresenter) getActivityLifecycle()).todayTime / 60 + signToday;
                    ((VipCenterPresenter) getActivityLifecycle()).remainTime = remain;
                    ((VipCenterPresenter) getActivityLifecycle()).totalTime = total;
                    ((VipCenterPresenter) getActivityLifecycle()).todayTime = today;
                    showRemainTime(remain);
                    todayTimeText.setText(getResources()
                            .getString(R.string.earn_txt_today_earn) + " " + TimeUtil2.formatMinutes(today));
                    List<Config> configs = configAdapter.items;
                    for (int i = 0, len = configs.size(); i < len; i++) {
                        Config s = configs.get(i);
                        if ("sign".equals(s.getKey())) {
                            s.setClickvalue(String.valueOf(signToday));
                            break;
                        }
                    }
                    configAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSummaryLoaded(VipSummary vipSummary) {
                // Every loaded summary posts a code417 event before the views are filled.
                StatusCodes states = new StatusCodes();
                states.action = StatusCodes.code417;
                EventBus.getDefault().post(states);
                // Any positive remainder under 60 is shown as 1, so a small remainder does not
                // read 0; a value of 150 shows 2 because of integer division.
                if (vipSummary.getRemain_time() > 0) {
                    if (vipSummary.getRemain_time() < 60) {
                        showRemainTime(1);
                    } else {
                        showRemainTime(vipSummary.getRemain_time() / 60);
                    }
                } else {
                    remainTimeText.setText("0");
                }
                todayTimeText.setText(getResources()
                        .getString(R.string.earn_txt_today_earn) + " " + TimeUtil2.formatMinutes(vipSummary.getToday_time() / 60));
                // A vip_expire of 0 hides the level icon and the expiry line and skips the rest.
                // Otherwise the icon follows vip (0 hidden, 1 and 2 their level images, other
                // values unchanged), and the expiry line appears only for a positive expire time.
                if (vipSummary.getVip_expire() == 0) {
                    ImageShow.getInstance().displayImage(getSafeActivity(), R.drawable.ic_menu_vpn_vip, vipLevelIcon, -1);
                    vipLevelIcon.setVisibility(View.GONE);
                    expiredTimeText.setVisibility(View.INVISIBLE);
                    return;
                } else if (vipSummary.getVip() == 0) {
                    vipLevelIcon.setVisibility(View.GONE);
                    ImageShow.getInstance().displayImage(getSafeActivity(), R.drawable.ic_menu_vpn_vip, vipLevelIcon, -1);
                } else if (vipSummary.getVip() == 1) {
                    vipLevelIcon.setVisibility(View.VISIBLE);
                    ImageShow.getInstance().displayImage(getSafeActivity(), R.drawable.ic_vpn_vip_icon_l1, vipLevelIcon, -1);
                } else if (vipSummary.getVip() == 2) {
                    vipLevelIcon.setVisibility(View.VISIBLE);
                    ImageShow.getInstance().displayImage(getSafeActivity(), R.drawable.ic_vpn_vip_icon_l2, vipLevelIcon, -1);
                }
                if (vipSummary.getVip_expire_time() <= 0) {
                    expiredTimeText.setVisibility(View.INVISIBLE);
                } else {
                    expiredTimeText.setVisibility(View.VISIBLE);
                    expiredTimeText
                            .setText(getResources().getString(R.string.svip_txt_time) + " " + DateUtil.formatDay(vipSummary.getVip_expire_time()));
                }
            }

            @Override
            public void onVipStatusError(int code) {
                ToastUtil.showShort(getResources().getString(R.string.tips_txt_tips));
                ((VipCenterPresenter) getActivityLifecycle()).loadVipSummary(true);
            }

            @Override
            public void onSignError(int code) {
                showProgressDialog("", false);
                ToastUtil.showShort(ErrorMessages.getErrorMessage(code));
            }

            @Override
            public void onVipLoadFinished() {

            }

            @Override
            public void onVipError(int code) {
                if (code != -300)
                    ToastUtil.showShort(ErrorMessages.getErrorMessage(code));
            }

            @Override
            public void onPayInfoLoaded(List<SVipPayInfo> sVipPayInfos) {
                // With more than one plan and a type-1 plan first, that plan is preselected and
                // its text shown. A single plan is listed but not selected here, so the pay button
                // does nothing until it is tapped.
                if (sVipPayInfos != null && sVipPayInfos.size() > 0) {
                    if (sVipPayInfos.size() > 1) {
                        if (sVipPayInfos.get(0).getType() == 1) {
                            selectedPayInfo = sVipPayInfos.get(0);
                            payMemoText.setText(Html.fromHtml(getResources()
                                    .getString(R.string.vip1_txt_benefits) + " <font color='#506aa5'>" + getResources()
                                    .getString(R.string.vip1_txt_benefits_speed) + "</font>" + getResources()
                                    .getString(R.string.vip1_txt_benefits_gift) + " <font color='#506aa5'>" + getResources()
                                    .getString(R.string.vip1_txt_benefits_gifttime) + "</font><font color='#506aa5'>" + getResources()
                                    .getString(R.string.vip1_txt_benefits_more) + "</font>"));
                            payAdapter.selectedPosition = 0;
                            String userId = "";
                            if (VipCenterPresenter.getAccountInfo() != null) {
                                userId = VipCenterPresenter.getAccountInfo().getUserId();
                            }
                            if (ConfigPrefs.getInstance().getInt(userId + "_key_vip_expire_time", 0) > 0) {
                                payButton.setText(getResources().getString(R.string.svip_btn_buy));
                            } else {
                                payButton.setText(getResources().getString(R.string.vip1_btn_try));
                            }
                        }
                    }
                    vipBuyText.setVisibility(View.VISIBLE);
                    payRecycler.setVisibility(View.VISIBLE);
                    payAdapter.items.clear();
                    payAdapter.items.addAll(sVipPayInfos);
                    payAdapter.notifyDataSetChanged();
                    // Scrolls the plan list to its last entry after the data is replaced.
                    payRecycler.scrollToPosition(sVipPayInfos.size() - 1);
                } else {
                    // A null or empty list hides both the plan header and the list.
                    vipBuyText.setVisibility(View.GONE);
                    payRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onVipPayError(int code) {
                ToastUtil.showShort(ErrorMessages.getErrorMessage(code));
            }

            @Override
            public void onPayFailed(int code) {
                if (code != -300)
                    ToastUtil.showShort(ErrorMessages.getErrorMessage(code));
            }

            @Override
            public void onPaySucceeded() {
                // Uses the purchase stored by vipPaySubscription. If none is set, the exception is
                // caught and the local save is skipped, but the code705 event and the summary
                // reload still happen.
                Purchase purchase = pendingPurchase;
                try {
                    PayOrderInfo orderInfo = new PayOrderInfo();
                    orderInfo.setMOrderId(purchase.getOrderId());
                    orderInfo.setMDeveloperPayload(purchase.getDeveloperPayload());
                    orderInfo.setMIsAutoRenewing(purchase.isAutoRenewing());
                    orderInfo.setMItemType(purchase.getItemType());
                    orderInfo.setMOriginalJson(purchase.getOriginalJson());
                    orderInfo.setMPackageName(purchase.getPackageName());
                    orderInfo.setMPurchaseState(TimeUtil2.convert(purchase.getPurchaseState()));
                    orderInfo.setMPurchaseTime(purchase.getPurchaseTime());
                    orderInfo.setMSignature(purchase.getSignature());
                    orderInfo.setMSku(purchase.getSku());
                    orderInfo.setMToken(purchase.getToken());
                    CoreHolder.getInstance().getAccountSyncModule().savePayOrder(orderInfo);
                } catch (Exception e) {
                }
                try {
                    StatusCodes states = new StatusCodes();
                    states.action = StatusCodes.code705;
                    EventBus.getDefault().post(states);
                } catch (Exception e) {
                }
                // Clearing the selection makes the pay button do nothing until a plan is chosen
                // again.
                selectedPayInfo = null;
                ((VipCenterPresenter) getActivityLifecycle()).loadVipSummary(false);
            }

            @Override
            public void onConfigLoaded(List<Config> configs) {
                // Task rows are visible only when refreshVipInfo found an account.
                configAdapter.setVisible((accountInfo != null));
                configAdapter.setTasks(configs);
                // Posted so it runs after the list has been given the new tasks, because
                // restoreAdCountdown reads the adapter's current ad buttons.
                recyclerView.post(new Runnable() {
                    public void run() {
                        refreshVipInfoOnPost();
                    }
                });
                StatusCodes states = new StatusCodes();
                states.action = StatusCodes.code415;
                EventBus.getDefault().post(states);
            }
        }, getSafeActivity());
    }

    /**
     * Runs after each config load. It restores the ad countdowns, then scrolls to the task list
     * once if the arguments or the key_is_go_vip_task preference ask for it, clearing both
     * requests.
     */
    private void refreshVipInfoOnPost() {
        restoreAdCountdown();
        boolean isGoVipTask = ConfigPrefs.getInstance().getBoolean("key_is_go_vip_task", false);
        if (shouldGoToVipTask || isGoVipTask) {
            menuScrollView.post(new Runnable() {
                public void run() {
                    menuScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
            shouldGoToVipTask = false;
            if (isGoVipTask) {
                ConfigPrefs.getInstance().removeKey("key_is_go_vip_task");
                ConfigPrefs.getInstance().commit();
            }
        }
    }

    // Resumes the ad button countdowns whose end times were saved in onDestroy
    void restoreAdCountdown() {
        // Both end times are epoch milliseconds saved in onDestroy, and only a remainder above one
        // second is resumed. For example, an end time 45500 ms ahead shows 45 s at once, and the
        // handler continues from 45500 a second later.
        long clickLastTime = ConfigPrefs.getInstance().getLong("key_ad_click_lasttime", 0L);
        long videoLastTime = ConfigPrefs.getInstance().getLong("key_ad_video_lasttime", 0L);
        long now = System.currentTimeMillis();
        long clickRemain = clickLastTime - now;
        if (clickRemain > 1000L) {
            clickAdButton = configAdapter.clickButton;
            // A stored count above 3 skips the restore, leaving the button as the adapter bound
            // it.
            if (ConfigPrefs.getInstance().getInt("key_ad_click_count", 0) <= 3) {
                try {
                    Message msg = handler.obtainMessage();
                    msg.what = 888;
                    msg.obj = clickRemain;
                    handler.sendMessageDelayed(msg, 1000);
                } catch (IllegalStateException ex) {
                }
                updateAdButton(clickAdButton, false, false, String.valueOf(clickRemain / 1000L) + " s");
            }
        }
        long videoRemain = videoLastTime - now;
        if (videoRemain > 1000L) {
            // Same restore for the video row, using its own end time, count key and message 999.
            videoAdButton = configAdapter.viewButton;
            if (ConfigPrefs.getInstance().getInt("key_ad_video_count", 0) <= 3) {
                try {
                    Message msg = handler.obtainMessage();
                    msg.what = 999;
                    msg.obj = videoRemain;
                    handler.sendMessageDelayed(msg, 1000);
                } catch (IllegalStateException ex) {
                }
                updateAdButton(videoAdButton, false, false, String.valueOf(videoRemain / 1000L) + " s");
            }
        }
    }
}
