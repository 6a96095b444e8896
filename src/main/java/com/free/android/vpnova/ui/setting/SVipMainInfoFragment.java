/*
 * Shows the premium subscription screen: a list of paid plans, the expiry date and remaining time,
 * an optional trial button and a banner, with purchases made through Play in-app billing via
 * IabHelper. onViewCreated checks Play services, starts billing setup and asks the VipPresenter
 * for plans, account time, trial and banner data, which come back through the listener built in
 * createLifecycle. A plan click or the trial button calls launchPurchase, and the billing result
 * returns through onActivityResult to purchaseFinishedListener, which calls sendReceipt and so
 * presenter.submitReceipt. onPaySucceeded then saves the order and reloads. The purchase fields
 * isTrialPurchase, selectedPayInfo, trialPayInfo and pendingPurchase carry the state between these
 * steps.
 */
package com.free.android.vpnova.ui.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;
import com.free.android.vpnova.AppController;
import com.free.android.vpnova.ui.browser.BrowserWebActivity;
import com.free.android.vpnova.ui.browser.BrowserWebPayActivity;
import com.free.android.vpnova.ui.main.dialog.NoticeDialog;
import com.free.android.vpnova.ui.setting.adapter.SVipPayAdapter;
import com.free.android.vpnova.ui.setting.contract.VipView;
import com.free.android.vpnova.ui.setting.presenter.VipPresenter;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.dao.model.PayOrderInfo;
import com.free.vpn.core.event.AdClickReport;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.BannerInfo;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.free.vpn.core.module.vpnconnect.model.WelfareInfo;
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
import com.syvitia.imageshow.ImageShow;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.widget.PressedImageButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every presenter call casts getActivityLifecycle() to VipPresenter, so this depends on
 * createLifecycle returning that type; EventBus StatusCodes events also trigger reloads while the
 * fragment is registered.
 */
public class SVipMainInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Stays null when Play services are unavailable and is set back to null by the disposal posted
     * from onDestroy; the setup callback, the inventory callback and onActivityResult return early
     * when it is null.
     */
    IabHelper iabHelper;

    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    SVipPayAdapter adapter;

    TextView expireTimeView;
    TextView expireTimeMinView;
    TextView payNewPlayView;
    List<SVipPayInfo> payInfos;
    /**
     * Plan picked from the list; its type selects the statistics event and the receipt type, and
     * onPaySucceeded clears it.
     */
    SVipPayInfo selectedPayInfo;
    PressedImageButton bannerButton;

    /**
     * Set true by the trial button and false by a plan click, so the purchase callback and
     * onPaySucceeded know whether to read trialPayInfo or selectedPayInfo.
     */
    boolean isTrialPurchase;
    /**
     * Built in onTrialLoaded for non-VIP accounts with type 12 and the presenter's product id;
     * null before that and after a successful payment.
     */
    SVipPayInfo trialPayInfo;
    /**
     * Last purchase handed to submitReceipt; onPaySucceeded copies its fields into the saved
     * PayOrderInfo.
     */
    Purchase pendingPurchase;

    private final String TAG = "SVipMainInfoFragment";
    /**
     * Set only when billing setup succeeds; both purchase entry points check it and show the
     * failure dialog instead of launching a purchase.
     */
    boolean billingReady = false;
    /**
     * Copied from onTrialLoaded when the trial query returns code 0.
     */
    int payState = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.layout_svipmain, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerButton = view.findViewById(R.id.pib_banner);
        expireTimeView = view.findViewById(R.id.tv_expire_time);
        expireTimeMinView = view.findViewById(R.id.tv_expire_time_min);
        payNewPlayView = view.findViewById(R.id.tv_pay_new_play);
        payNewPlayView.setVisibility(View.GONE);
        payNewPlayView.setOnClickListener(this);
        view.findViewById(R.id.tv_subscribe).setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The overridden default gives children full width and wrapped height whenever an item
        // view has no layout params of its own.
        layoutManager = new LinearLayoutManager(this.getSafeActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                );
            }
        };

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SVipPayAdapter(this.getSafeActivity());
        recyclerView.setAdapter(adapter);
        // Puts 10dp above every row through TopSpaceDecoration at the end of this class.
        recyclerView.addItemDecoration(new TopSpaceDecoration(DisplayUtil.dp2px(10.0F)));
        adapter.listener = new SVipPayAdapter.OnPayPlanClickListener() {
            @Override
            public final void onPlanClick(final SVipPayInfo info) {

                // With billing not ready, whether because setup failed, has not finished, or never
                // started for lack of Play services, the click records google_faild and shows the
                // dialog instead of reaching launchPurchase.
                if (!billingReady) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
                    AppController.logEvent("google_faild", "");
                    showBuyFailedDialog();
                    return;
                }
                // Clears the trial flag so the purchase callback takes the receipt type from this
                // plan.
                isTrialPurchase = false;
                selectedPayInfo = info;
                launchPurchase(info.getId(), "");
            }
        };

        recyclerView.setFocusable(false);

        // Billing is set up only when Play services report SUCCESS; a user-recoverable status
        // shows the platform error dialog, and any other failure does nothing, leaving
        // billingReady false.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getSafeActivity());
        if (status != ConnectionResult.SUCCESS) {

            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {

                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, getSafeActivity(), 0);
                errorDialog.show();
            }

        } else {
            iabHelper = new IabHelper(getSafeActivity(), "YOUR_GOOGLE_PLAY_LICENSE_KEY");
            iabHelper.enableDebugLogging(true);

            Logger.e(TAG, "Purchase Starting setup.");
            // Setup finishes asynchronously; only a successful result with the helper still
            // present marks billing ready and starts the inventory query.
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public final void onIabSetupFinished(IabResult result) {
                    Logger.e(TAG, "Purchase Setup finished.");

                    if (!result.isSuccess()) {
                        return;
                    }
                    // The helper may already have been disposed and nulled by onDestroy when setup
                    // finishes.
                    if (iabHelper == null)
                        return;

                    billingReady = true;
                    Logger.e(TAG, "Purchase Setup successful. Querying inventory.");
                    queryInventory();
                }
            });
        }
        // Runs on the main thread after the current setup work; without a network none of the four
        // presenter loads starts, and the results arrive in the createLifecycle listener.
        recyclerView.post(new Runnable() {
            @Override
            public final void run() {
                if (!NetworkUtil.isNetworkAvailable(getSafeActivity())) {
                    return;
                }
                ((VipPresenter) getActivityLifecycle()).loadSubscriptions();
                ((VipPresenter) getActivityLifecycle()).loadWealthInfo();
                ((VipPresenter) getActivityLifecycle()).loadTrialInfo();
                ((VipPresenter) getActivityLifecycle()).loadBanner();
            }
        });
        // EventBus throws on a second registration of the same subscriber, so the check keeps a
        // recreated view from failing here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Starts the Play purchase flow for sku with request code 10001 and the second argument as
     * developer payload, empty at both call sites. The google_success event is recorded before the
     * launch, so a busy helper that throws records google_faild as well, and nothing further
     * happens for that click.
     */
    final void launchPurchase(String sku, String s) {

        try {
            StatisticsManager.getInstance().onEvent(new ClickReport("google_success"));
            AppController.logEvent("google_success", "");
            iabHelper.launchPurchaseFlow(this, sku, 10001, purchaseFinishedListener, s);
        }catch (IabHelper.IabAsyncInProgressException e) {
            StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
            AppController.logEvent("google_faild", "");
            Logger.e(TAG, "Purchase pay IabAsyncInProgressException ："+e.getMessage());
        }
    }

    /**
     * Handles already owned purchases found after setup, so purchases whose receipts were not
     * delivered earlier get another chance.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.e(TAG, "Purchase Query inventory finished.");

            if (iabHelper == null) return ;

            if (result.isFailure()) {
                Logger.e(TAG, "Purchase Failed to query inventory: " + result);
                return;
            }

            List<Purchase> list = inventory.getAllPurchases();
            if (list.size() > 0) {
                for(Purchase purchase: list) {
                    // Items not marked as subscriptions, including an empty type, are consumed,
                    // which in Play billing lets them be bought again.
                    if(TextUtils.isEmpty(purchase.mItemType) || !purchase.mItemType.toLowerCase().equals("subs")){
                        Logger.e(TAG, "Purchase query inventory: " + purchase.mSku);
                        consumePurchase(purchase);
                    } else {
                        // For subscriptions, the last submitted order id and plan type are read
                        // from preferences keyed by the account's user id followed by a fixed
                        // suffix.
                        String accountID = "";
                        AccountInfo info = ((VipPresenter) getActivityLifecycle()).getAccountInfo();
                        if(info != null){
                            accountID = info.getUserId();
                        }

                        String orderId = ConfigPrefs.getInstance().getString(accountID+"key_pay_sub_orderid", "");
                        int payType = ConfigPrefs.getInstance().getInt(accountID+"key_pay_sub_type", 1);
                        // A receipt is sent unless the stored order id equals this purchase's;
                        // with no stored type the receipt goes out as type 1. For example, a
                        // stored id matching mOrderId sends nothing, and a different id resends.
                        if(!TextUtils.isEmpty(orderId)){
                            if(!purchase.mOrderId.equals(orderId)){
                                sendReceipt(purchase, payType);
                            }
                        } else {
                            sendReceipt(purchase, payType);
                        }
                    }
                }
            }
        }
    };

    /**
     * Called only from the successful setup callback; if another async billing operation is
     * running, the query is skipped and only logged.
     */
    private void queryInventory() {
        Logger.e(TAG, "Purchase Query inventory start");
        try {
            iabHelper.queryInventoryAsync(queryInventoryListener);
        }catch (IabHelper.IabAsyncInProgressException e){
            Logger.e(TAG, " Purchase Query inventory IabAsyncInProgressException ："+e.getMessage());
        }
    }

    /**
     * The dialog's OK button only dismisses it; no retry is offered.
     */
    final void showBuyFailedDialog() {

        DialogUtil.showBuyFailedDialog(getSafeActivity(), R.string.svip_txt_buy_faild, R.string.svip_title_buy_faild, R.string.common_btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Receives the result of launchPurchaseFlow through onActivityResult.
     */
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Response -1005 is recorded as google_cancel and ends handling before the failure
            // check.
            if (result.mResponse == -1005) {//取消支付
                StatisticsManager.getInstance().onEvent(new ClickReport("google_cancel"));
                AppController.logEvent("google_cancel", "");
                return;
            }

            if (result.isFailure()) {
                Logger.e(TAG, "Purchase Error purchasing: " + result);
                return;
            }
            // Only plan purchases with selectedPayInfo set are counted here: type 6 gives
            // D00000004, type 12 gives D00000005, and any other type gives D00000003.
            if(selectedPayInfo != null) {
                if(selectedPayInfo.getType() == 6){
                    StatisticsManager.getInstance().onEvent(new ClickReport("D00000004"));
                } else if(selectedPayInfo.getType() == 12){
                    StatisticsManager.getInstance().onEvent(new ClickReport("D00000005"));
                } else {
                    StatisticsManager.getInstance().onEvent(new ClickReport("D00000003"));
                }
            }

            Logger.e(TAG, "Purchase successful.");
            // Only subscription purchases send a receipt; a trial uses trialPayInfo's type, which
            // onTrialLoaded sets to 12, and a plan uses its own type.
            if(!TextUtils.isEmpty(purchase.mItemType) && purchase.mItemType.toLowerCase().equals("subs")){
                if (isTrialPurchase) {
                    sendReceipt(purchase, trialPayInfo.getType());
                } else {
                    sendReceipt(purchase, selectedPayInfo.getType());
                }
            }
        }
    };

    /**
     * Logs the consumption result only; no state changes either way.
     */
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public final void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.e(TAG, "Purchase Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                Logger.e(TAG, "Purchase Consumption successful. Provisioning.");
            } else {
                Logger.e(TAG, "Purchase Error while consuming: " + result);
            }
        }
    };

    /**
     * A consume attempted while another async operation is running is logged and dropped, so that
     * item is consumed only on a later inventory query.
     */
    private void consumePurchase(Purchase purchase) {
        try {
            iabHelper.consumeAsync(purchase, consumeFinishedListener);
        }catch (IabHelper.IabAsyncInProgressException iabAsyncInProgressException){
            Logger.e(TAG, "Purchase consume IabAsyncInProgressException ："+ iabAsyncInProgressException.getMessage());
        }
    }

    /**
     * Submits only when the presenter reports the order id as missing. pendingPurchase is set
     * first because onPaySucceeded reads it. The receipt copies order id, package, SKU, time,
     * state, payload and token from the purchase.
     */
    private void sendReceipt(Purchase purchase, int type) {

        if(((VipPresenter) getActivityLifecycle()).isOrderMissing(purchase.mOrderId)){
            pendingPurchase = purchase;
            Receipt receipt = new Receipt();
            receipt.setOrderId(purchase.mOrderId);
            receipt.setPackageName(purchase.mPackageName);
            receipt.setProductId(purchase.mSku);
            receipt.setPurchaseTime(purchase.mPurchaseTime);
            receipt.setPurchaseState(purchase.mPurchaseState);
            receipt.setDeveloperPayload(purchase.mDeveloperPayload);
            receipt.setPurchaseToken(purchase.mToken);
            ((VipPresenter) getActivityLifecycle()).submitReceipt(type, 1, receipt);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before setup or after disposal, results are not forwarded at all, not even to super.
        if (iabHelper == null) return;

        // The helper handles the purchase request it started, code 10001 here; any result it does
        // not handle goes to the base fragment.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops StatusCodes events from reaching views that are being torn
        // down.
        EventBus.getDefault().unregister(this);

        if (iabHelper != null) {
            try{
                // Disposal is posted to the view's queue and runs after onDestroy returns; any
                // exception thrown while posting is swallowed.
                recyclerView.post(new Runnable() {
                    @Override
                    public final void run() {
                        iabHelper.dispose();
                        iabHelper = null;
                    }
                });
            }catch (Exception e){}

        }
        super.onDestroy();
    }

    /**
     * Reloads account time, plans and banner on an account refresh or code705 event, but only
     * while VipAndSVipMainFragment.mPosition is 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCodes event) {
        if (event.action == StatusCodes.ACTION_ACCOUNT_REFRESH || event.action == StatusCodes.code705) {
            if (VipAndSVipMainFragment.mPosition == 0) {
                ((VipPresenter) getActivityLifecycle()).loadWealthInfo();
                ((VipPresenter) getActivityLifecycle()).loadSubscriptions();
                ((VipPresenter) getActivityLifecycle()).loadBanner();
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tv_subscribe) {
            StatisticsManager.getInstance().onEvent(new ClickReport("D00000006"));
            // For example, language "en" gives baseUrl + "/html/en/subscribe.html".
            String url = AppConstants.baseUrl +"/html/" + ConfigPrefs.getLanguageOrDefault() + "/subscribe.html";
            BrowserWebActivity.start(getSafeActivity(), getResources().getString(R.string.svip_txt_subscribe), url, false);
        }
        else if (view.getId() == R.id.tv_pay_new_play){
            StatisticsManager.getInstance().onEvent(new ClickReport("A00000094"));

            // The trial path uses the same readiness check, then sets isTrialPurchase so the
            // callbacks read trialPayInfo.
            if (!billingReady) {
                StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
                AppController.logEvent("google_faild", "");
                showBuyFailedDialog();
                return;
            }
            isTrialPurchase = true;
            launchPurchase(trialPayInfo.getId(), "");
        }
    }

    /**
     * Without a network a toast is shown and the jump type is ignored.
     */
    private void handleBannerAction(int jumpType) {
        if (!NetworkUtil.isNetworkAvailable(getSafeActivity())) {
            ToastHelper.show(getSafeActivity(), getResources().getString(R.string.announcement_network_txt));
            return;
        }
        // Jump types 1 and 3 open the invite screen, 2 and 4 post code444, and 5 posts
        // code447. Any other value does nothing.
        if(jumpType == 1){
            VipInviteActivity.startFromFragment(this);
        } else if(jumpType == 2){
            StatusCodes event = new StatusCodes();
            event.action = StatusCodes.code444;
            EventBus.getDefault().post(event);
        } else if(jumpType == 3){
            VipInviteActivity.startFromFragment(this);
        } else if(jumpType == 4){
            StatusCodes event = new StatusCodes();
            event.action = StatusCodes.code444;
            EventBus.getDefault().post(event);
        } else if(jumpType == 5){
            StatusCodes event = new StatusCodes();
            event.action = StatusCodes.code447;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Wires presenter results to this fragment's views and purchase state; the presenter gets the
     * activity as its context.
     */
    @Override
    public final ActivityLifecycle createLifecycle() {
        return new VipPresenter(new VipView.VipViewListener() {

            @Override
            public final void onSubscriptionsLoaded(List<SVipPayInfo> infos) {
                // The list is stored before posting, and the posted run checks it again, so it
                // shows whatever list is current when it runs.
                payInfos = infos;

                if (payInfos != null && !payInfos.isEmpty()) {

                    recyclerView.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (payInfos == null || payInfos.isEmpty()) return;
                            adapter.setPayPlans(payInfos);
                        }
                    });
                }
            }

            @Override
            public final void onWealthLoaded(WealthInfo vipInfo) {
                if (vipInfo != null) {

                    // An expire value of 1 shows the formatted expire_time date; any other value
                    // shows the expired text.
                    if (vipInfo.getExpire() == 1) {
                        String endDate = DateUtil.formatDay(vipInfo.getExpire_time());
                        expireTimeView.setText(endDate);
                    }
                    else {
                        expireTimeView.setText(getResources().getString(R.string.svip_title_expired));
                    }
                    // The remaining value is divided by 60. Below 60 it shows "1". For 90000 the
                    // result is 1500, which lies between 1000 and 10000, so the text is " " plus
                    // formatDecimal(1.5) plus "K". For 3600 the result is 60, which is in no
                    // range, so the last branch shows " 60".
                    if (vipInfo.getRemain_time() > 0) {
                        if (vipInfo.getRemain_time() < 60) {
                            expireTimeMinView.setText("1");
                        } else {
                            Float remainTime = vipInfo.getRemain_time()/60f;
                            if(remainTime > 1000 && remainTime < 10000){
                                expireTimeMinView.setText(" " + TimeUtil2.formatDecimal(remainTime/1000) + "K");
                            } else if (remainTime > 10000 && remainTime < 100000){
                                expireTimeMinView.setText(" " + TimeUtil2.formatDecimal(remainTime/1000) + "K");
                            } else if (remainTime > 100000 && remainTime < 1000000){
                                expireTimeMinView.setText(" " + TimeUtil2.formatDecimal(remainTime/1000) + "K");
                            } else if (remainTime > 1000000 && remainTime < 10000000){
                                expireTimeMinView.setText(" " + TimeUtil2.formatDecimal(remainTime/1000000) + "M");
                            } else if (remainTime > 10000000 && remainTime < 100000000){
                                expireTimeMinView.setText(" " + TimeUtil2.formatDecimal(remainTime/1000000) + "M");
                            } else {
                                expireTimeMinView.setText(" " + String.valueOf(vipInfo.getRemain_time() / 60));
                            }

                        }
                    } else {
                        // Zero or negative remaining time shows "0".
                        expireTimeMinView.setText("0");
                    }
                }
            }

            @Override
            public final void onPaySucceeded() {
                // A trial records H00000012; plan types 1, 6 and 12 record H00000013, H00000014
                // and H00000015, and any other type records nothing.
                if (isTrialPurchase) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("H00000012"));
                } else if(selectedPayInfo.getType() == 1){
                    StatisticsManager.getInstance().onEvent(new ClickReport("H00000013"));
                } else if(selectedPayInfo.getType() == 6){
                    StatisticsManager.getInstance().onEvent(new ClickReport("H00000014"));
                } else if(selectedPayInfo.getType() == 12){
                    StatisticsManager.getInstance().onEvent(new ClickReport("H00000015"));
                }

                getActivityLifecycle();
                // Copies the submitted purchase into a PayOrderInfo and saves it through the
                // account sync module; any exception is printed and ignored, so the reloads below
                // still run.
                try {
                    PayOrderInfo orderInfo = new PayOrderInfo();
                    orderInfo.setMOrderId(pendingPurchase.mOrderId);
                    orderInfo.setMDeveloperPayload(pendingPurchase.mDeveloperPayload);
                    orderInfo.setMIsAutoRenewing(pendingPurchase.mIsAutoRenewing);
                    orderInfo.setMItemType(pendingPurchase.mItemType);
                    orderInfo.setMOriginalJson(pendingPurchase.mOriginalJson);
                    orderInfo.setMPackageName(pendingPurchase.mPackageName);
                    // The integer purchase state is stored as a string via TimeUtil2.intToString.
                    orderInfo.setMPurchaseState(TimeUtil2.intToString(pendingPurchase.mPurchaseState));
                    orderInfo.setMPurchaseTime(pendingPurchase.mPurchaseTime);
                    orderInfo.setMSignature(pendingPurchase.mSignature);
                    orderInfo.setMSku(pendingPurchase.mSku);
                    orderInfo.setMToken(pendingPurchase.mToken);

                    CoreHolder.getInstance().getAccountSyncModule().savePayOrder(orderInfo);

                }catch (Exception e){
                    e.printStackTrace();
                }

                // Clearing both choices makes the next purchase start from a fresh plan or trial
                // selection; the reloads refresh the expiry, the remaining time and the trial
                // button.
                selectedPayInfo = null;
                trialPayInfo = null;

                ((VipPresenter) getActivityLifecycle()).loadWealthInfo();
                ((VipPresenter) getActivityLifecycle()).loadTrialInfo();
            }

            @Override
            public final void onPayFailed(int errorCode) {
                // Error code -300 shows no toast; every other code shows the message ErrorMessages
                // maps to it.
                if (errorCode != -300) {
                    ToastUtil.showShort(ErrorMessages.getErrorMessage(errorCode));
                }
            }

            @Override
            public final void onTrialLoaded(int code, int payState, String productId, boolean isVip, int days) {

                // Only code 0 updates anything. A non-VIP account sees the trial button with the
                // day count and gets a type 12 trialPayInfo for the product id; a VIP account has
                // the button hidden, and its trialPayInfo stays as it was.
                if (code == 0) {
                    SVipMainInfoFragment.this.payState = payState;
                    if (!isVip) {
                        payNewPlayView.setVisibility(View.VISIBLE);
                        payNewPlayView.setText(getResources().getString(R.string.index_btn_trial, String.valueOf(days)));
                        trialPayInfo = new SVipPayInfo();
                        trialPayInfo.setType(12);
                        trialPayInfo.setId(productId);
                    } else {
                        payNewPlayView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public final void onBannerLoaded(final BannerInfo info) {
                // Loading records an impression report with arguments 1 and 0, and a tap records
                // one with 0 and 1.
                AdClickReport adClickReport = new AdClickReport(info.getPosition(), info.getTitle(), 1, 0);
                StatisticsManager.getInstance().onEvent(adClickReport);
                bannerButton.setVisibility(View.VISIBLE);
                ImageShow.getInstance().displayImageByRound(getSafeActivity(), info.getImg(), bannerButton, 7, -1);
                final String url = info.getUrl();
                bannerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdClickReport adClickReport = new AdClickReport(info.getPosition(), info.getTitle(), 0, 1);
                        StatisticsManager.getInstance().onEvent(adClickReport);

                        // Web links with jump type JUMP_TYPE_OUT open in BrowserWebPayActivity;
                        // any other jump type hands the link to the system with an ACTION_VIEW
                        // intent.
                        if (url.contains("http:") || url.contains("https:")) {
                            if (info.getJump_type() == WelfareInfo.JUMP_TYPE_OUT) {
                                BrowserWebPayActivity.start(getSafeActivity(), "", url,false, true);

                            }
                            else {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        } else {
                            // Non-web links carry a numeric jump type after "//"
                            String[] spitStr = url.split("//");
                            if (spitStr.length > 1 && spitStr[1] != null) {
                                if (NoticeDialog.isNumeric(spitStr[1])) {
                                    int jumpType = Integer.parseInt(spitStr[1]);
                                    handleBannerAction(jumpType);
                                }
                            }
                        }
                    }
                });
            }
        }, getSafeActivity());
    }


    /**
     * Sets only the top offset, so every row, the first included, gets topSpace pixels above it,
     * and the other sides stay zero.
     */
    public final class TopSpaceDecoration extends RecyclerView.ItemDecoration {
        private int topSpace;

        public TopSpaceDecoration(int top) {
            this.topSpace = top;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,RecyclerView.State state) {
            outRect.top = topSpace;
        }
    }
}
