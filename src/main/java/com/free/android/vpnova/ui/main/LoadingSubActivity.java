/*
 * Shows a list of SVIP plans supplied by a PurchasePresenter and lets the user either watch a
 * rewarded ad for free SVIP or buy a plan through IabHelper in-app billing. A plan tap either
 * opens RewardedAdActivity or launches a billing flow. The billing result returns through
 * onActivityResult to purchaseListener, which builds a Receipt and submits it to the presenter.
 * The presenter's callbacks onPayDone, onPayStateA and onPayStateB then consume or save the
 * purchase, close the verify dialog and post EventBus status codes. At startup, billing setup
 * queries inventory so purchases from earlier sessions are consumed or resubmitted, and after a
 * successful grant a reward dialog is shown and a rewarded video is preloaded with a fallback list
 * of ad IDs.
 */
package com.free.android.vpnova.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;
import com.free.android.vpnova.AppController;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.main.ad.AdMediumTemplate;
import com.free.android.vpnova.ui.main.connect.PurchasePresenter;
import com.free.android.vpnova.ui.main.contract.PayContract;
import com.free.android.vpnova.ui.main.dialog.SvipRewardDialog;
import com.free.android.vpnova.ui.main.dialog.VerifySvipDialog;
import com.free.android.vpnova.ui.setting.RewardedAdActivity;
import com.free.android.vpnova.ui.setting.adapter.SVipPayAdapter;
import com.free.android.vpnova.ui.setting.contract.VipRedeemView;
import com.free.android.vpnova.ui.setting.presenter.EarnPresenter;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.AdRequestReport;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.event.PayExceptionReport;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.NewUserPriceInfo;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.free.vpn.core.util.TimeUtil2;
import com.freevpn.android.nova.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.util.AdConfig;
import com.syvitia.util.DisplayUtil;
import com.syvitia.util.Logger;
import com.syvitia.libstatistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadingSubActivity extends BaseActivity implements View.OnClickListener, PayContract.Callback {

    RecyclerView recyclerView;
    SVipPayAdapter adapter;
    /**
     * Latest plan list delivered by onSVipPayList; may be null or empty, in which case the adapter
     * is left untouched.
     */
    List<SVipPayInfo> payInfos;

    /**
     * Intent extra key written by start() and read back in onCreate, where a missing extra counts
     * as true.
     */
    private static String isLoadingKey = "key_isloading";

    private boolean isLoading;

    private EarnPresenter uiPresenter;

    PurchasePresenter payPresenter;

    AdLoader nativeAdLoader;
    AdMediumTemplate adTemplate;
    private RelativeLayout rootLayout;

    /**
     * True while the user's SVIP has not expired, false once it has; recomputed after a watched
     * ad.
     */
    private boolean showAds;

    /**
     * Stays null when Play services are unavailable; setupComplete only turns true after a
     * successful setup with a non-null helper, and plan taps check setupComplete before using it.
     */
    IabHelper billingHelper;
    /**
     * The purchase whose receipt was last submitted; onPayDone and onPayStateA consume or save
     * this object, so it must be assigned before submitReceipt is called.
     */
    private Purchase pendingPurchase;
    /**
     * Plan from the most recent tap; purchaseListener reads its type and onPayDone reads its
     * subscribe flag before clearing it.
     */
    SVipPayInfo selectedPayInfo;
    /**
     * Verify dialog shown while a grant is confirmed; dismissed by the presenter error and state
     * callbacks and by the code713 event.
     */
    VerifySvipDialog progressDialog2;
    /**
     * True from launching a paid flow until cancel, failure, onPayStateA or the code713 event; it
     * decides whether the code713 event shows the success toast.
     */
    boolean awaitingPurchase;
    private final String TAG = "LoadingSubActivity";
    boolean setupComplete = false;
    private boolean pendingFlag = false;

    /**
     * The caller receives this screen's result under request code 20011.
     */
    public static void start(Activity activity, boolean isLoading) {
        Intent intent = new Intent();
        intent.putExtra(isLoadingKey, isLoading);
        intent.setClass(activity, LoadingSubActivity.class);
        activity.startActivityForResult(intent, 20011);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_sub);
        titleBar.setBackClickListener(this);
        titleBar.setTitleBackBtnImage(R.drawable.ic_vpn_icon_close_b);

        adTemplate = findViewById(R.id.my_template);
        rootLayout = findViewById(R.id.rl_root);

        recyclerView = findViewById(R.id.recycler_view);
        // Overriding the default params makes every plan row fill the list width and wrap its
        // height.
        layoutManager = new LinearLayoutManager(this ){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SVipPayAdapter(this);
        recyclerView.setAdapter(adapter);
        // ItemSpacing puts a 10dp gap above each row.
        recyclerView.addItemDecoration(new ItemSpacing(DisplayUtil.dp2px(10f)));
        adapter.listener = new SVipPayAdapter.OnPayPlanClickListener() {
            @Override
            public void onPlanClick(SVipPayInfo sVipPayInfo) {
                if (sVipPayInfo != null){
                    selectedPayInfo = sVipPayInfo;
                    // Plan id "0" is the free watch-ad entry; every other id is treated as a
                    // billing SKU.
                    if(sVipPayInfo.getId().equals("0")){
                        //点击了来我们这里看广告获取svip
                        StatisticsManager.getInstance().onEvent(new ClickReport("freesvip_subscriptionad"));
                        awaitingPurchase = false;
                        // The native ad is requested here so it can be filled while
                        // RewardedAdActivity runs; the result comes back under request code 222 in
                        // onActivityResult. When banners are not allowed, the tap only records the
                        // click event.
                        if (VpnHelper.isBannerAllowedForUser()) {
                            Logger.d("AD", "加载 SVIP提示广告...");
                            nativeAdLoader.loadAd(new AdRequest.Builder().build());
                            RewardedAdActivity.startFromActivity(LoadingSubActivity.this, 222);
                        }
                    }else{
                        // setupComplete is false when Play services were unavailable, setup failed
                        // or has not finished yet; the user gets the buy-failed dialog and no flow
                        // starts.
                        if (!setupComplete) {
                            StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
                            AppController.logEvent("google_faild", "");
                            DialogUtil.showBuyFailedDialog(LoadingSubActivity.this,
                                    R.string.svip_txt_buy_faild, R.string.svip_title_buy_faild, R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            return;
                        }
                        awaitingPurchase = true;
                        StatisticsManager.getInstance().onEvent(new ClickReport("subscriptionad_purchase"));
                        AppController.logEvent("subscriptionad_purchase", "");
                        try{
                            StatisticsManager.getInstance().onEvent(new ClickReport("google_success"));
                            AppController.logEvent("google_success", "");
                            // Subscribe flag 1 selects the subscription flow, any other value the
                            // one-time flow; both use request code 20011 and purchaseListener, so
                            // the result arrives via billingHelper.handleActivityResult.
                            if (selectedPayInfo.getSubscribe() == 1){
                                billingHelper.launchSubscriptionPurchaseFlow(LoadingSubActivity.this, sVipPayInfo.getId(), 20011, purchaseListener, "");
                            }else{
                                billingHelper.launchPurchaseFlow(LoadingSubActivity.this, sVipPayInfo.getId(), 20011, purchaseListener, "");
                            }
                        }catch (Exception e){
                            StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
                            AppController.logEvent("google_faild", "");
                            Logger.e(TAG, "Purchase pay IabAsyncInProgressException ："+e.getMessage());
                        }
                    }
                }
            }
        };
        recyclerView.setFocusable(false);

        if (VpnHelper.isSvipExpired()){
            showAds = false;
        }else{
            showAds = true;
        }

        // Debug builds use the google_ad_id_svip unit; release builds switch to
        // google_ad_id_svip_new_r.
        String adUnit = getResources().getString(R.string.google_ad_id_svip);
        if (AdConfig.isRelease){
            adUnit = getResources().getString(R.string.google_ad_id_svip_new_r);
        }
        // Built once but only loaded on a free-plan tap; a loaded ad goes into adTemplate, which
        // onPayStateB later moves into the reward dialog.
        nativeAdLoader = new AdLoader.Builder(this, adUnit)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        StatisticsManager.getInstance().onEvent(new AdRequestReport(2));
                        Logger.d("AD", "加载 SVIP提示广告...svip over");
                        adTemplate.setNativeAd(unifiedNativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();

                        StatisticsManager.getInstance().onEvent(new AdRequestReport(1));
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        // Billing is only set up when Play services report SUCCESS; a recoverable error shows the
        // platform dialog, and in every other case billingHelper stays null.
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (isAvailable == ConnectionResult.SUCCESS) {

            billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            billingHelper.enableDebugLogging(true);

            Logger.e(TAG, "Purchase Starting setup.");
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Logger.e(TAG, "Purchase Setup finished.");

                    // A failed setup returns early and leaves setupComplete false, so paid taps
                    // show the failure dialog.
                    if (!result.isSuccess()){
                        return;
                    }

                    // The helper may be gone by the time this async callback runs, so it is
                    // rechecked before use.
                    if (billingHelper == null){
                        return;
                    }
                    setupComplete = true;
                    Logger.e(TAG, "Purchase Setup successful. Querying inventory.");

                    Logger.e(TAG, "Purchase Query inventory start");
                    try{
                        // Inventory is queried right after setup so purchases left from earlier
                        // sessions get settled; a busy helper only logs and skips the query.
                        billingHelper.queryInventoryAsync(inventoryListener);
                    }catch(IabHelper.IabAsyncInProgressException e){
                        Logger.e(TAG, " Purchase Query inventory IabAsyncInProgressException ："+e.getMessage());
                    }
                }
            });
        } else if (GooglePlayServicesUtil.isUserRecoverableError(isAvailable)) {
            GooglePlayServicesUtil.getErrorDialog(isAvailable, this, 0).show();
        }

        MainHomeActivity.Companion.clearPendingAdCheck(false);
        MainHomeActivity.Companion.setBackFromAd(true);

        // Defaults to true when the activity was started without the extra.
        isLoading = getIntent().getBooleanExtra(isLoadingKey, true);

        StatisticsManager.getInstance().onEvent(new ClickReport("A00000086"));

        ((PurchasePresenter) getActivityLifecycle()).loadSvipConfig();

        // Pairs with unregister in onDestroy; this registration lets onEventMainThread receive the
        // code713 event, including the one this class posts itself.
        EventBus.getDefault().register(this);
    }

    /**
     * Settles owned purchases found at startup: items with an empty item type are consumed, while
     * typed items are submitted as receipts unless they match the saved subscription order or are
     * already recorded.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Logger.e(TAG, "Purchase Query inventory finished.");    // Have we been disposed of in the meantime? If so, quit.
            // The helper may have been dropped while the query ran; quitting avoids using a null
            // helper.
            if (billingHelper == null) return;    // Is it a failure?
            if (result.isFailure()) {
                Logger.e(TAG, "Purchase Failed to query inventory: " + result);
                return;
            }

            List<Purchase> purchaseList = inventory.getAllPurchases();

            if (purchaseList.size() > 0){

                Iterator<Purchase> iterator = purchaseList.iterator();
                while(iterator.hasNext()){
                    Purchase purchase = iterator.next();
                    // An empty item type sends the purchase to consumption; it is never submitted
                    // as a receipt.
                    if (TextUtils.isEmpty(purchase.getItemType())){
                        Logger.e(TAG,"Purchase query inventory: "+purchase.getSku());
                        consumePurchase(purchase);
                    }else{
                        AccountInfo accountInfo = ((PurchasePresenter) getActivityLifecycle()).getAccountInfo();
                        String accountId = accountInfo != null ? accountInfo.getUserId() : "";
                        // Keys are prefixed with the account id, so user "42" reads
                        // "42key_pay_sub_orderid" and "42key_pay_sub_type" (default 1); without an
                        // account the prefix is empty.
                        String subscribeOrderId = ConfigPrefs.getInstance().getString(accountId + "key_pay_sub_orderid", "");
                        int type = ConfigPrefs.getInstance().getInt(accountId + "key_pay_sub_type", 1);

                        // The condition reduces to: no saved order id, or a saved id that differs
                        // from this order. Saved "A" with purchase "B" passes; saved "A" with
                        // purchase "A" is skipped.
                        if (!TextUtils.isEmpty(subscribeOrderId) && !purchase.getOrderId().equals(subscribeOrderId) || TextUtils.isEmpty(subscribeOrderId)){
                            // Only orders the presenter has not recorded are submitted, so one
                            // purchase is not sent twice.
                            if (((PurchasePresenter) getActivityLifecycle()).isOrderNotRecorded(purchase.getOrderId())){
                                pendingPurchase = purchase;
                                Receipt receipt = new Receipt();
                                receipt.setOrderId(purchase.getOrderId());
                                receipt.setPackageName(purchase.getPackageName());
                                receipt.setProductId(purchase.getSku());
                                receipt.setPurchaseTime(purchase.getPurchaseTime());
                                receipt.setPurchaseState(purchase.getPurchaseState());
                                receipt.setDeveloperPayload(purchase.getDeveloperPayload());
                                receipt.setPurchaseToken(purchase.getToken());
                                int subscribe = 0;
                                // The item type is compared case-insensitively, so "subs" or
                                // "SUBS" gives subscribe 1 and anything else 0.
                                if (!TextUtils.isEmpty(purchase.getItemType()) && purchase.getItemType().toLowerCase().equals("subs")){
                                    subscribe = 1;
                                }
                                PurchasePresenter purchasePresenter = (PurchasePresenter) getActivityLifecycle();
                                purchasePresenter.submitReceipt(type, subscribe, receipt);

                            }
                        }

                    }
                }
            }
        }
    };

    /**
     * Receives the billing flow result: cancel and failure only reset awaitingPurchase and record
     * events, while a success with an item type shows the verify dialog and submits a receipt for
     * an unrecorded order.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // -1005 is the response IabHelper reports when the user cancels; it is recorded as a
            // cancel rather than a purchase failure.
            if (result.getResponse() == -1005){
                awaitingPurchase = false;
                StatisticsManager.getInstance().onEvent(new ClickReport("google_cancel"));
                AppController.logEvent("google_cancel", "");
                return;
            }else if(result.isFailure()){
                awaitingPurchase = false;
                StatisticsManager.getInstance().onEvent(new PayExceptionReport(LoadingSubActivity.this,"subscriptionad_purchase_faild",  result.getResponse() +" - "+result.getMessage()));
                StatisticsManager.getInstance().onEvent(new ClickReport("subscriptionad_purchase_faild"));
                AppController.logEvent("subscriptionad_purchase_faild", "");
                Logger.e(TAG, "Purchase Error purchasing: " + result);
                return;
            }

            Logger.e(TAG, "Purchase successful.");
            // A successful purchase with an empty item type gets no dialog and no receipt.
            if (!TextUtils.isEmpty(purchase.getItemType())){

                // Stopping the verify dialog closes this screen.
                progressDialog2 = new VerifySvipDialog(LoadingSubActivity.this, new VerifySvipDialog.OnStopListener() {
                    @Override
                    public void stop() {
                        finish();
                    }
                });
                progressDialog2.show();

                StatisticsManager.getInstance().onEvent(new ClickReport("subscriptionad_purchase_success"));
                AppController.logEvent("subscriptionad_purchase_success", "");
                // The type comes from the tapped plan here, whereas the inventory path reads the
                // saved per-account type.
                int type = selectedPayInfo.getType();
                if (((PurchasePresenter) getActivityLifecycle()).isOrderNotRecorded(purchase.getOrderId())){
                    pendingPurchase = purchase;
                    Receipt receipt = new Receipt();
                    receipt.setOrderId(purchase.getOrderId());
                    receipt.setPackageName(purchase.getPackageName());
                    receipt.setProductId(purchase.getSku());
                    receipt.setPurchaseTime(purchase.getPurchaseTime());
                    receipt.setPurchaseState(purchase.getPurchaseState());
                    receipt.setDeveloperPayload(purchase.getDeveloperPayload());
                    receipt.setPurchaseToken(purchase.getToken());
                    int subscribe = 0;
                    if (!TextUtils.isEmpty(purchase.getItemType()) && purchase.getItemType().toLowerCase().equals("subs")){
                        subscribe = 1;
                    }
                    PurchasePresenter purchasePresenter = (PurchasePresenter) getActivityLifecycle();
                    purchasePresenter.submitReceipt(type, subscribe, receipt);
                }
            }

        }
    };

    /**
     * Starts an async consume whose outcome consumeListener only logs; if the helper is busy the
     * consume is skipped with a log entry. Callers reach it only after billing setup, through the
     * inventory listener or onPayDone.
     */
    private void consumePurchase(Purchase purchase){

        try{
            billingHelper.consumeAsync(purchase, consumeListener);
        }catch(IabHelper.IabAsyncInProgressException e){
            Logger.e(TAG, "Purchase consume IabAsyncInProgressException ："+e.getMessage());
        }
    }

    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.e(TAG, "Purchase Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Logger.e(TAG, "Purchase Consumption successful. Provisioning.");
            }
            else {
                Logger.e(TAG, "Purchase Error while consuming: " + result);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results of billing flows are handled inside the helper; only results the helper does not
        // claim reach super.
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Any non-OK result, including a cancelled ad screen, stops here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 222:
                // look_over is the flag RewardedAdActivity returns when the ad was watched
                // through.
                boolean lookOver = data.getBooleanExtra("look_over", false);

                if (lookOver){
                    //看广告成功，去获取svip
                    if (VpnHelper.isSvipExpired()){
                        showAds = false;
                    }

                    //获取SVIP
                    progressDialog2 = new VerifySvipDialog(LoadingSubActivity.this, new VerifySvipDialog.OnStopListener() {
                        @Override
                        public void stop() {
                            finish();
                        }
                    });
                    progressDialog2.show();
                    // loadEarn asks for the reward; a failure reloads wealth info through
                    // payPresenter, and an error closes this dialog.
                    uiPresenter.loadEarn();
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key press never reaches super, so the usual back handling is not started and
        // the title-bar close button is the way out.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public ActivityLifecycle createLifecycle() {
        // Builds both presenters; the returned PurchasePresenter is what getActivityLifecycle() is
        // cast to everywhere in this class, and uiPresenter is attached to it.
        uiPresenter = new EarnPresenter(new VipRedeemView.VipRedeemViewListener() {
            @Override
            public void onOperationFailed(int operationCode) {
                payPresenter.loadWealthInfo();
            }

            @Override
            public void onOperationError(int returnCode) {
                if(progressDialog2 !=null){
                    progressDialog2.dismiss();
                }
                // Only return code -202 shows a toast, whose text comes from
                // VpnHelper.getGmtMidnightText; other codes just close the dialog.
                if (returnCode == -202){
                    ToastUtil.showLong(VpnHelper.getGmtMidnightText(LoadingSubActivity.this),Toast.LENGTH_LONG);
                }
            }
        }, this);

        payPresenter = new PurchasePresenter(this);
        payPresenter.setEarnPresenter(uiPresenter);
        return payPresenter;
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back view is wired to this listener; it closes the screen.
        if (v.getId() == TitleBarView.TITLE_BAR_BACK_VIEW_ID) {
            finish();
        }
    }

    private LinearLayoutManager layoutManager;

    /**
     * Adds the same top offset to every row, the first included, so the list also starts with one
     * gap; the offset is the pixel value of 10dp given at construction.
     */
    public final class ItemSpacing extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpacing(int spacing){
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = spacing;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super keeps EventBus from delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final StatusCodes code) {
        // code713 is posted by onPayStateB after a grant; it shows the success toast only for a
        // paid flow in progress and always closes the verify dialog.
        if(code.action == StatusCodes.code713){
            if (awaitingPurchase){
                ToastUtil.showShort(getResources().getString(R.string.index_txt_svip2));
                awaitingPurchase = false;
            }
            if (progressDialog2 != null){
                progressDialog2.dismiss();
            }
        }
    }

    @Override
    public void onPayConfig(int payChannel, String googleConstant, int cycles, boolean waringChargeForm, boolean advs, boolean freeUser, String pendingChannel) {

    }

    @Override
    public void onNewUserPrice(NewUserPriceInfo userPriceInfo) {

    }

    @Override
    public void onSVipPayList(List<SVipPayInfo> payInfos) {
        this.payInfos = payInfos;
        if (this.payInfos != null && !this.payInfos.isEmpty()){
            // The adapter update is queued on the list's UI thread, and the runnable checks the
            // field again because it may have changed before the post runs.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (LoadingSubActivity.this.payInfos != null && !LoadingSubActivity.this.payInfos.isEmpty()) {
                        adapter.setPayPlans(LoadingSubActivity.this.payInfos);
                    }
                }
            });
        }

    }

    @Override
    public void onPayDone() {
        // Marks the new-user price and item as used and commits both flags at once.
        ConfigPrefs.getInstance().putBoolean("key_vpn_new_user_price", true);
        ConfigPrefs.getInstance().putBoolean("key_vpn_pay_new_user_item", true);
        ConfigPrefs.getInstance().commit();
        // One-time products (subscribe 0) are consumed so they can be bought again; subscriptions
        // are kept and only saved.
        if (selectedPayInfo.getSubscribe() == 0){
            consumePurchase(pendingPurchase);
        }
        PurchasePresenter purchasePresenter = (PurchasePresenter) getActivityLifecycle();
        purchasePresenter.saveGooglePurchase(pendingPurchase);

        // Cleared so the next grant requires a new plan tap.
        selectedPayInfo = null;

        // Broadcasts code449 so other subscribers learn a payment completed.
        StatusCodes codes = new StatusCodes();
        codes.action = StatusCodes.code449;
        EventBus.getDefault().post(codes);
        // The wealth reload ends in onPayStateB, which closes the verifying dialog.
        payPresenter.loadWealthInfo();

    }

    @Override
    public void onPayStateA(int errorCode) {
        awaitingPurchase = false;
        // -300 is not shown as an error; the pending purchase is saved instead. Any other code
        // shows its message and the contact dialog.
        if (errorCode != -300){
            ToastUtil.showShort(ErrorMessages.getErrorMessage(errorCode));
            VpnHelper.showContactDialog(this);
        }else{
            PurchasePresenter purchasePresenter = (PurchasePresenter) getActivityLifecycle();
            purchasePresenter.saveGooglePurchase(pendingPurchase);
        }
        if (progressDialog2 != null){
            progressDialog2.dismiss();
        }
    }

    @Override
    public void onPayStateB(int errorCode) {
        if(progressDialog2 !=null){
            progressDialog2.dismiss();
        }
        // A non-zero code only closes the dialog; code 0 runs the grant follow-up below.
        if (errorCode == 0){
            // Posting defers the follow-up until after the current callback returns.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // code713 closes this screen's dialog and shows the toast; code705 is posted
                    // after it for other subscribers.
                    StatusCodes giftCode = new StatusCodes();
                    giftCode.action = StatusCodes.code713;
                    EventBus.getDefault().post(giftCode);
                    StatusCodes statusCodes = new StatusCodes();
                    statusCodes.action = StatusCodes.code705;
                    EventBus.getDefault().post(statusCodes);

                    String accountId = CoreHolder.getInstance().getAccountInfo() != null ? CoreHolder.getInstance().getAccountInfo().getUserId() : "";

                    // Expiry is read from the per-account key accountId + "_key_svip_expire_time",
                    // default 0, and formatted into the reward message.
                    int expireTime = ConfigPrefs.getInstance().getInt(accountId + "_key_svip_expire_time", 0);
                    String svipTime = getResources().getString(R.string.index_txt_svip3, DateUtil.formatDateTime(TimeUtil2.toTimestamp(expireTime)));

                    // A view can only have one parent, so the ad template is detached from the
                    // layout before the reward dialog adds it; a failure here is ignored.
                    try {
                        rootLayout.removeView(adTemplate);
                    }catch (Exception e){

                    }
                    new SvipRewardDialog(LoadingSubActivity.this).showWithAd(svipTime,adTemplate);
                    // The fallback queue is rebuilt on each grant with the two release video IDs;
                    // the first is tried now and onRewardedVideoAdFailedToLoad moves on to the
                    // next.
                    rewardAdIds.clear();
                    rewardAdIds.add(getResources().getString(R.string.google_ad_id_video_new1_r));
                    rewardAdIds.add(getResources().getString(R.string.google_ad_id_video_new2_r));
                    //加载广告
                    String adId = rewardAdIds.get(0);
                    // The rewarded instance is stored in AppController's static field with this
                    // listener attached, so load failures come back to this activity.
                    AppController.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(LoadingSubActivity.this);
                    AppController.rewardedVideoAd.setRewardedVideoAdListener(rewardedAdListener);
                    // Debug builds always load the test video unit, but the queue is still used to
                    // count fallback attempts.
                    if (!AdConfig.isRelease) {
                        Logger.e("AD", "加载 rewarded广告... adId: testId");
                        AppController.rewardedVideoAd.loadAd(getResources().getString(R.string.google_ad_id_video),
                                new AdRequest.Builder().build());
                    }
                    else {
                        Logger.e("AD", "加载 rewarded广告... adId:" + adId);
                        AppController.rewardedVideoAd.loadAd(adId,
                                new AdRequest.Builder().build());
                    }
                }
            });
        }
    }

    /**
     * Queue of rewarded video ad IDs; the head is the one being tried, and it is removed on each
     * load failure.
     */
    List<String> rewardAdIds = new ArrayList<>();

    RewardedVideoAdListener rewardedAdListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            Logger.e("AD", "加载 rewarded广告...over");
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

        // Drops the failed head and tries the next ID. With [id1, id2]: id1 fails, leaving [id2],
        // which is loaded; if that fails the queue is empty and loading stops, so at most two
        // attempts are made per grant.
        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            Logger.e("AD", "加载 rewarded广告...err errorCode:" + i);
            if (rewardAdIds.size() > 0){
                rewardAdIds.remove(0);
                if (rewardAdIds.size() > 0) {
                    String adId = rewardAdIds.get(0);
                    AppController.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(LoadingSubActivity.this);
                    AppController.rewardedVideoAd.setRewardedVideoAdListener(rewardedAdListener);
                    if (!AdConfig.isRelease) {
                        Logger.e("AD", "加载 rewarded广告... adId: testId");
                        AppController.rewardedVideoAd.loadAd(getResources().getString(R.string.google_ad_id_video),
                                new AdRequest.Builder().build());
                    }
                    else {
                        Logger.e("AD", "加载 rewarded广告... adId:" + adId);
                        AppController.rewardedVideoAd.loadAd(adId,
                                new AdRequest.Builder().build());
                    }
                }
            }

        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    };


}
