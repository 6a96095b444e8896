/*
 * Shows the summary screen after a VPN session ends. It reads the session values from the
 * launching intent, asks the lifecycle presenter for stop details, pay plans and a banner, and
 * fills the views when the VpnConnectView callbacks return. It also runs Google Play in-app
 * billing through IabHelper: setup on create, an inventory query that resubmits receipts for
 * unknown orders, purchase flows started from the plan list or the trial button, and consumption
 * once the server confirms payment. Native and rewarded ads from Google Mobile Ads load after a
 * 300 ms delay and after a reward claim. Fields such as pendingPurchase, selectedPayInfo,
 * svipPending and lastResultCode link the asynchronous callbacks, and EventBus carries StatusCodes
 * to and from other screens.
 */
package com.free.android.vpnova.ui.vpnconnect;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;
import com.free.android.vpnova.AppController;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.browser.BrowserWebPayActivity;
import com.free.android.vpnova.ui.main.ServerFullActivity;
import com.free.android.vpnova.ui.main.ad.AdMediumTemplate;
import com.free.android.vpnova.ui.main.dialog.NoticeDialog;
import com.free.android.vpnova.ui.main.dialog.SvipRewardDialog;
import com.free.android.vpnova.ui.main.dialog.VerifySvipDialog;
import com.free.android.vpnova.ui.setting.RewardedAdActivity;
import com.free.android.vpnova.ui.setting.VipInviteActivity;
import com.free.android.vpnova.ui.setting.adapter.StopPayAdapter;
import com.free.android.vpnova.ui.setting.contract.VipRedeemView;
import com.free.android.vpnova.ui.setting.presenter.EarnPresenter;
import com.free.android.vpnova.ui.vpnconnect.view.VpnConnectView;
import com.free.android.vpnova.ui.vpnconnect.serverlist.VpnConnectPresenter;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.AdClickReport;
import com.free.vpn.core.event.AdRequestReport;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.event.ExceptionReport;
import com.free.vpn.core.event.PayExceptionReport;
import com.free.vpn.core.util.DeviceUtil2;
import com.free.vpn.core.util.TimeUtil2;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.BannerInfo;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.free.vpn.core.module.vpnconnect.model.VpnServerStopInfo;
import com.free.vpn.core.module.vpnconnect.model.WelfareInfo;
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
import com.syvitia.util.AdConfig;
import com.syvitia.util.DisplayUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.widget.PressedImageButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ConnectCallback so the presenter's results (stop info, pay plans, banner, payment and
 * reward outcomes) arrive as method calls here, and OnClickListener for the support and trial
 * buttons.
 */
public class VpnServerConnectStopActivity extends BaseActivity implements VpnConnectView.ConnectCallback, View.OnClickListener {

    final String TAG = VpnServerConnectStopActivity.class.getSimpleName();

    private TextView connectNameText;
    private TextView connectTimeText;
    private ImageView vpnIcon;
    private TextView elapsedTimeMemo;

    private PressedImageButton bannerButton;
    private ImageView bgImage;
    private RelativeLayout svipPayLayout;

    TextView vpnTypeText;

    /**
     * Main-thread handler for the 300 ms ad and stop-info load and the 6 s timeout; its pending
     * callbacks are removed in onDestroy.
     */
    private Handler mHandler = new Handler();

    private RecyclerView recyclerView;
    private StopPayAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Session values copied from the launch intent in onCreate; they are passed on to
     * getServerStopInfo and into the failure report in onServerStopError.
     */
    boolean isNewCenter;
    String mServerName;
    private int serverId;
    long eventId;
    String serverCode;
    int serverArea;
    int connectType;
    private String serverIconUrl;
    private int connectPort;
    private String connectIp;

    private TextView trialPayView;
    /**
     * Tells the purchase callback which plan supplies the receipt type: true for the trial button,
     * false for the plan list.
     */
    boolean trialPurchase;
    // trial plan, never assigned
    private SVipPayInfo trialPayInfo;

    LinearLayout sysAdLayout;
    AdMediumTemplate adTemplate;
    AdMediumTemplate svipAdTemplate;
    private EarnPresenter presenter;
    AdLoader adLoader;
    boolean showAd;

    private VpnConnectPresenter stopPresenter;

    //billing
    private Purchase pendingPurchase;
    /**
     * Plan tapped in the list; startPurchase reads its subscribe flag, the purchase callback reads
     * its type, and onPaySuccess sets it back to null.
     */
    SVipPayInfo selectedPayInfo;
    VerifySvipDialog loadingDialog;
    /**
     * Set only after IabHelper setup succeeds; both purchase entry points show the failure dialog
     * while it is false, which includes the case where Play services are unavailable and no helper
     * exists.
     */
    boolean billingReady = false;
    /**
     * Raised when a purchase flow starts so that the next code713 event shows the SVIP toast once;
     * the event handler clears it.
     */
    boolean svipPending;
    IabHelper billingHelper;
    /**
     * Runs after billing setup to recover purchases that Play still holds, either consuming them
     * or resending their receipts to the server.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Logger.e(TAG, "Purchase Query inventory finished.");
            if (billingHelper == null) return;
            if (result.isFailure()) {
                Logger.e(TAG, "Purchase Failed to query inventory: " + result);
                return;
            }
            List<Purchase> purchaseList = inv.getAllPurchases();
            // Purchases with no item type are consumed straight away; typed ones are checked
            // against the last order id saved for the current user.
            if (purchaseList.size() > 0) {
                for (Purchase purchase : purchaseList) {
                    if (TextUtils.isEmpty(purchase.mItemType)) {
                        Logger.e(TAG, "Purchase query inventory: " + purchase.mSku);
                        consumePurchase(purchase);
                    } else {
                        AccountInfo accountInfo = ((VpnConnectView)getActivityLifecycle()).getAccountInfo();
                        String currentUserId = "";
                        if (accountInfo != null) {
                            currentUserId = accountInfo.getUserId();
                        }
                        // Both keys are prefixed with the user id, so with no account they fall
                        // back to the bare suffix; the saved plan type defaults to 1 when nothing
                        // was stored.
                        String orderId = ConfigPrefs.getInstance().getString(currentUserId + "key_pay_sub_orderid", "");
                        int lastPurchaseType = ConfigPrefs.getInstance().getInt(currentUserId + "key_pay_sub_type", 1);
                        // A purchase is resent when no order id is stored or the stored one
                        // differs, and then only if the lifecycle reports the order as absent, so
                        // an order already known is not submitted twice.
                        if ((TextUtils.isEmpty(orderId)
                                || !purchase.mOrderId.equals(orderId))
                                || TextUtils.isEmpty(orderId)) {
                            if (((VpnConnectView)getActivityLifecycle()).isOrderAbsent(purchase.mOrderId)) {
                                // Kept so onPaySuccess can consume and save this purchase once the
                                // server accepts the receipt.
                                pendingPurchase = purchase;
                                Receipt receipt = new Receipt();
                                receipt.setOrderId(pendingPurchase.mOrderId);
                                receipt.setPackageName(pendingPurchase.mPackageName);
                                receipt.setProductId(pendingPurchase.mSku);
                                receipt.setPurchaseTime(pendingPurchase.mPurchaseTime);
                                receipt.setPurchaseState(pendingPurchase.mPurchaseState);
                                receipt.setDeveloperPayload(pendingPurchase.mDeveloperPayload);
                                receipt.setPurchaseToken(pendingPurchase.mToken);

                                // The subscribe flag is 1 only when the item type equals "subs" in
                                // any letter case: "SUBS" gives 1, "inapp" gives 0.
                                int subscribe = TextUtils.isEmpty(purchase.mItemType)
                                        || !purchase.mItemType.toLowerCase().equals("subs") ? 0 : 1;
                                ((VpnConnectView)getActivityLifecycle()).payReceipt(lastPurchaseType, subscribe, receipt);
                            }
                        }
                    }
                }
            }
        }
    };

    /** callback when a purchase is finished **/
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Handles the outcome of a flow started by startPurchase and, on success, builds a receipt
        // and sends it to the server with the plan type.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // A user cancel is counted on its own and returns before the failure branch, so it is
            // not reported as a failed purchase.
            if(result.mResponse == IabHelper.IABHELPER_USER_CANCELLED) {
                StatisticsManager.getInstance().onEvent(new ClickReport("google_cancel"));
                // add event
                AppController.logEvent("google_cancel", "");
                return;
            }

            if (result.isFailure()) {
                // query error
                StatisticsManager.getInstance().onEvent(new PayExceptionReport(VpnServerConnectStopActivity.this, "detail_purchase_faild", result.mResponse + " - " + result.mMessage));
                StatisticsManager.getInstance().onEvent(new ClickReport("detail_purchase_faild"));
                // add event
                AppController.logEvent("detail_purchase_faild", "");
                Logger.e(TAG, "Purchase Error purchasing: " + result);
                return;
            }

            Logger.e(TAG, "Purchase successful.");
            // Only purchases that carry an item type go on to server verification; the dialog
            // stays up until onPaySuccess, onPayError or onWealthError dismisses it, and its stop
            // action leaves the screen.
            if (!TextUtils.isEmpty(purchase.mItemType)) {
                loadingDialog = new VerifySvipDialog(VpnServerConnectStopActivity.this, new VerifySvipDialog.OnStopListener() {
                    @Override
                    public void stop() {
                        StatisticsManager.getInstance().onEvent(new ClickReport("home"));
                        finish();
                    }
                });
                loadingDialog.show();
                StatisticsManager.getInstance().onEvent(new ClickReport("detail_purchase_success"));
                // add event
                AppController.logEvent("detail_purchase_success", "");
                // For a trial purchase the trial plan supplies the type; the return keeps the
                // plan-list path below from sending a second receipt.
                if (trialPurchase) {
                    int type = trialPayInfo.getType();
                    if (((VpnConnectView)getActivityLifecycle()).isOrderAbsent(purchase.mOrderId)) {
                        pendingPurchase = purchase;
                        Receipt receipt = new Receipt();
                        receipt.setOrderId(pendingPurchase.mOrderId);
                        receipt.setPackageName(pendingPurchase.mPackageName);
                        receipt.setProductId(pendingPurchase.mSku);
                        receipt.setPurchaseTime(pendingPurchase.mPurchaseTime);
                        receipt.setPurchaseState(pendingPurchase.mPurchaseState);
                        receipt.setDeveloperPayload(pendingPurchase.mDeveloperPayload);
                        receipt.setPurchaseToken(pendingPurchase.mToken);

                        int subscribe = TextUtils.isEmpty(purchase.mItemType)
                                || !purchase.mItemType.toLowerCase().equals("subs") ? 0 : 1;
                        ((VpnConnectView)getActivityLifecycle()).payReceipt(type, subscribe, receipt);
                    }
                    return;
                }

                // For a plan-list purchase the type comes from selectedPayInfo, which onPaySuccess
                // sets back to null after a confirmed payment.
                int type = selectedPayInfo.getType();
                // payed
                if (((VpnConnectView)getActivityLifecycle()).isOrderAbsent(purchase.mOrderId)) {
                    pendingPurchase = purchase;
                    Receipt receipt = new Receipt();
                    receipt.setOrderId(pendingPurchase.mOrderId);
                    receipt.setPackageName(pendingPurchase.mPackageName);
                    receipt.setProductId(pendingPurchase.mSku);
                    receipt.setPurchaseTime(pendingPurchase.mPurchaseTime);
                    receipt.setPurchaseState(pendingPurchase.mPurchaseState);
                    receipt.setDeveloperPayload(pendingPurchase.mDeveloperPayload);
                    receipt.setPurchaseToken(pendingPurchase.mToken);

                    int subscribe = TextUtils.isEmpty(purchase.mItemType)
                            || !purchase.mItemType.toLowerCase().equals("subs") ? 0 : 1;
                    ((VpnConnectView)getActivityLifecycle()).payReceipt(type, subscribe, receipt);
                }
            }
        }
    };

    /**
     * Only logs the consumption outcome; a failed consume is neither retried nor reported.
     */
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

    /**
     * Packs the session values into the extras that onCreate reads; key names must match on both
     * sides, and a missing extra falls back there to 0 for server id, port and event id, and -1
     * for area and type.
     */
    public static void launch(Activity context, int serverId, String serverCode, int serverArea, String servername, String servericon, int type,
                              String connectIp,
                              int connectPort,
                              long eventId,
                              boolean isNewCenter
    ) {
        Intent intent = new Intent();
        intent.setClass(context, VpnServerConnectStopActivity.class);
        intent.putExtra("vpn_serverid", serverId);
        intent.putExtra("vpn_eventid", eventId);
        intent.putExtra("vpn_code", serverCode);
        intent.putExtra("vpn_area", serverArea);
        intent.putExtra("vpn_servername", servername);
        intent.putExtra("vpn_servericon", servericon);
        intent.putExtra("vpn_connect_type", type);
        intent.putExtra("vpn_connect_ip", connectIp);
        intent.putExtra("vpn_connect_port", connectPort);
        intent.putExtra("vpn_is_new_center", isNewCenter);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_connect_over);
        //title
        setTitle(R.string.connectiondetails_title_bar_top);
        titleBar.setBackClickFinish(this);
        //init
        connectNameText = (TextView)findViewById(R.id.tv_connect_name);
        connectTimeText = (TextView)findViewById(R.id.tv_connect_time);
        vpnIcon = (ImageView)findViewById(R.id.iv_vpn);
        elapsedTimeMemo = (TextView)findViewById(R.id.tv_connect_time_memo);
        vpnTypeText = (TextView)findViewById(R.id.tv_vpntype);
        adTemplate = (AdMediumTemplate)findViewById(R.id.my_template);
        svipAdTemplate = (AdMediumTemplate)findViewById(R.id.my_mediumtemplate);
        sysAdLayout = (LinearLayout) findViewById(R.id.ll_main_sys_ad);
        // The system ad container stays hidden until the native ad loads in the delayed runnable.
        sysAdLayout.setVisibility(View.GONE);
        elapsedTimeMemo.setText(getResources().getString(R.string.connectiondetails_txt_elapsedtime));

        svipPayLayout = (RelativeLayout) findViewById(R.id.rl_svip_pay);

        bannerButton = (PressedImageButton) findViewById(R.id.pib_banner);

        bgImage = (ImageView) findViewById(R.id.iv_bg);
        trialPayView = (TextView) findViewById(R.id.tv_pay_new_play);
        // The trial button starts hidden; its clicks go through onClick.
        trialPayView.setVisibility(View.GONE);
        trialPayView.setOnClickListener(this);
        findViewById(R.id.tv_go_support).setOnClickListener(this);
        facebookBgImage = (ImageView) findViewById(R.id.iv_bg_facebook);
        ImageShow.getInstance().displayImageByRound(this, R.drawable.bg_vpn_end_time, bgImage, 7, -1);
        ImageShow.getInstance().displayImageByRound(this, R.drawable.bg_vpn_stop_score_illustration, facebookBgImage, 4, -1);
        //connect vpn open over screen
        AppController.logEvent("screen_details", "");
        //recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The plan list stays hidden until onPayConfigs receives a non-empty list.
        recyclerView.setVisibility(View.GONE);
        // Default params are overridden so each plan row spans the list width and wraps its own
        // height.
        layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StopPayAdapter(this);
        recyclerView.setAdapter(adapter);
        // Puts 10 dp above every row, the first row included.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(DisplayUtil.dp2px(10.0F)));

        // Routes a tapped plan either to the rewarded-ad path or to a Play purchase, counting each
        // step in statistics.
        adapter.listener = new StopPayAdapter.OnStopPayPlanClickListener() {
            @Override
            public void onPlanClick(SVipPayInfo payInfo) {
                if (payInfo == null) return;
                selectedPayInfo = payInfo;
                // Id "0" marks the free SVIP entry: instead of billing it loads the SVIP native ad
                // and opens the rewarded ad screen with request code 222, which onActivityResult
                // handles.
                if (payInfo.getId().equals("0")) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("freesvip_detail"));
                    if (VpnHelper.isBannerAllowedForUser()) {
                        Logger.d("AD", "加载 SVIP提示广告...");
                        adLoader.loadAd(new AdRequest.Builder().build());
                        RewardedAdActivity.startFromActivity(VpnServerConnectStopActivity.this, 222);
                    }
                    return;
                }

                // Plan types 6 and 12 are counted under their own click codes; other types are not
                // counted here.
                if (payInfo.getType() == 6) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("A00000090"));
                } else if (payInfo.getType() == 12) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("A00000091"));
                }

                // Without finished billing setup the tap ends in the failure dialog and no flow is
                // started.
                if (!billingReady) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
                    // add tracking
                    AppController.logEvent("google_faild", "");
                    showBuyFailedDialog();
                    return;
                }
                StatisticsManager.getInstance().onEvent(new ClickReport("detail_purchase"));
                // add tracking
                AppController.logEvent("detail_purchase", "");
                // svipPending arms the code713 toast, and trialPurchase false makes the purchase
                // callback take the type from selectedPayInfo.
                svipPending = true;
                trialPurchase = false;
                startPurchase(payInfo.getId(), "");
            }
        };

        // Billing is set up only when Play services report SUCCESS; otherwise billingHelper stays
        // null, billingReady stays false, and a dialog is offered only for a user-recoverable
        // error.
        int result2 = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (result2 != ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(result2)) {
                // Google Play services was not available for some reason.
                GooglePlayServicesUtil.getErrorDialog(result2, this, 0).show();
            }
        } else {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

            billingHelper = new IabHelper(this, base64EncodedPublicKey);
            billingHelper.enableDebugLogging(true);

            Logger.e(TAG, "Purchase Starting setup.");

            // Setup finishes asynchronously; billingReady turns true only on success, and the
            // inventory query then recovers pending purchases through inventoryListener.
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Logger.e(TAG, "Purchase Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (billingHelper == null) return;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    billingReady = true;
                    Logger.e(TAG, "Purchase Setup successful. Querying inventory.");
                    Logger.e(TAG, "Purchase Query inventory start");
                    // If another helper operation is running, the query throws
                    // IabAsyncInProgressException, which is only logged, so no recovery runs this
                    // time.
                    try {
                        billingHelper.queryInventoryAsync(inventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Logger.e(TAG, " Purchase Query inventory IabAsyncInProgressException ：" + e.getMessage());
                    }
                }
            });
        }

        ConfigPrefs.getInstance().getInt("key_vpn_sign_day_time", 0);
        //send vpn connect event
        StatisticsManager.getInstance().onEvent(new ClickReport("detail"));

        // Extras are read after billing setup has started; the values only matter to the delayed
        // runnable and the failure report, which run later.
        serverId = getIntent().getIntExtra("vpn_serverid", 0);
        eventId = getIntent().getLongExtra("vpn_eventid", 0);
        serverCode = getIntent().getStringExtra("vpn_code");
        serverArea = getIntent().getIntExtra("vpn_area", -1);
        connectType = getIntent().getIntExtra("vpn_connect_type", -1);
        mServerName = getIntent().getStringExtra("vpn_servername");
        serverIconUrl = getIntent().getStringExtra("vpn_servericon");
        connectPort = getIntent().getIntExtra("vpn_connect_port", 0);
        connectIp = getIntent().getStringExtra("vpn_connect_ip");
        isNewCenter = getIntent().getBooleanExtra("vpn_is_new_center", false);

        // The server icon falls back to the default country drawable when the image can't be
        // shown.
        ImageShow.getInstance().displayImageByRound(this, serverIconUrl, vpnIcon, 7, R.drawable.ic_def_country);

        // The waiting state stays until stop info arrives or the 6 s timeout below hides it.
        showWaiting(R.string.msg_waiting, true);
        // After 300 ms this loads the ads, sets the FREE or SVIP label and requests the stop info
        // from the lifecycle.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The system native ad is requested only when VpnHelper allows the SVIP banner;
                // release builds use a different ad unit id.
                boolean isAllowed = VpnHelper.isSvipBannerAllowed();
                if (isAllowed) {
                    //加载系统广告
                    String adUnitId = getResources().getString(R.string.google_ad_id_stopvpn_sys);
                    if (AdConfig.isRelease) {
                        adUnitId = getResources().getString(R.string.google_ad_id_stopvpn_sys_new_r);
                    }
                    // This local loader shadows the adLoader field: it serves the system ad into
                    // adTemplate and reveals sysAdLayout once an ad arrives.
                    AdLoader adLoader = new AdLoader.Builder(VpnServerConnectStopActivity.this, adUnitId)
                            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    StatisticsManager.getInstance().onEvent(new AdRequestReport(2));
                                    Logger.d("AD", "加载 广告...over");
                                    sysAdLayout.setVisibility(View.VISIBLE);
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
                                    .build()).build();
                    Logger.d("AD", "加载 广告...");
                    adLoader.loadAd(new AdRequest.Builder().build());
                }

                // showAd is false once the SVIP has expired and true otherwise.
                if (VpnHelper.isSvipExpired()) {
                    showAd = false;
                } else {
                    showAd = true;
                }
                String adUnitId = getResources().getString(R.string.google_ad_id_svip);
                if (AdConfig.isRelease) {
                    adUnitId = getResources().getString(R.string.google_ad_id_svip_new_r);
                }
                // The field loader for the SVIP ad is built here but only loaded when the
                // free-SVIP plan is tapped.
                adLoader = new AdLoader.Builder(VpnServerConnectStopActivity.this, adUnitId)
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                StatisticsManager.getInstance().onEvent(new AdRequestReport(2));
                                Logger.d("AD", "加载 SVIP提示广告...svip over");
                                svipAdTemplate.setNativeAd(unifiedNativeAd);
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
                                .build()).build();

                // connectType 1 labels the session FREE; any other value, including the -1
                // default, labels it SVIP.
                if (connectType == 1) {
                    vpnTypeText.setText("FREE");
                } else {
                    vpnTypeText.setText("SVIP");
                }
                ((VpnConnectView)getActivityLifecycle()).getServerStopInfo(isNewCenter, eventId, serverCode, serverArea, mServerName);
            }
        }, 300);

        ((VpnConnectView)getActivityLifecycle()).loadPayConfig();
        ((VpnConnectView)getActivityLifecycle()).loadBanner();

        // After 6 s, a lastResultCode other than 0 (the initial -1 when no stop info arrived, or
        // an error code) hides the waiting state and shows the tip toast; a result of 0 leaves the
        // screen unchanged.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lastResultCode != 0) {
                    showWaiting(R.string.msg_waiting, false);
                    ToastUtil.showShortResource(R.string.connectiondetails_txt_tips);
                }
            }
        }, 6000);
        // Registered last so code713 events reach onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Counts google_success before launching the flow; the outcome arrives through
     * purchaseListener once onActivityResult passes the result to the helper.
     */
    final void startPurchase(String sku, String developerPayload) {
        try {
            StatisticsManager.getInstance().onEvent(new ClickReport("google_success"));
            // add tracking
            AppController.logEvent("google_success", "");
            // Plans with subscribe 1 go through the helper's subscription flow, all others through
            // the in-app flow. Request code 10001 must reach the helper through onActivityResult.
            if (selectedPayInfo.getSubscribe() == 1) {
                billingHelper.launchSubscriptionPurchaseFlow(this, sku, 10001,
                        purchaseListener, developerPayload);
            } else {
                billingHelper.launchPurchaseFlow(this, sku, 10001,
                        purchaseListener, developerPayload);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
            // add tracking
            AppController.logEvent("google_faild", "");
            Logger.e(TAG, "Purchase pay IabAsyncInProgressException ：" + e.getMessage());
        }
    }

    /**
     * Consumption runs asynchronously with its result in consumeListener; if another helper
     * operation is running, the exception is logged and the purchase is left unconsumed.
     */
    private void consumePurchase(Purchase purchase) {
        try {
            billingHelper.consumeAsync(purchase, consumeListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.e(TAG, "Purchase consume IabAsyncInProgressException ：" + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results go to the helper first, and the base class sees the result only when the
        // helper does not claim it.
        if (billingHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Only RESULT_OK results continue; request 222 comes from the rewarded ad screen opened by
        // the free-SVIP plan.
        if (resultCode != RESULT_OK) return;
        switch (requestCode){
            case 222:
                // look_over true means the ad was watched; the dialog covers the wait while
                // presenter.loadEarn claims the reward, and onWealthError or the presenter's error
                // listener dismisses it.
                if (data.getBooleanExtra("look_over", false)) {
                    if (VpnHelper.isSvipExpired()) {
                        showAd = false;
                    }
                    loadingDialog = new VerifySvipDialog(this, new VerifySvipDialog.OnStopListener() {
                        @Override
                        public void stop() {
                            finish();
                        }
                    });
                    loadingDialog.show();
                    presenter.loadEarn();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCodes statusCodes) {
        if (statusCodes.action == StatusCodes.code713 && svipPending) {
            ToastUtil.showShort(getResources().getString(R.string.index_txt_svip2));
            svipPending = false;
        }
    }

    /**
     * Shown when billing isn't ready; its OK button only dismisses the dialog.
     */
    void showBuyFailedDialog() {
        DialogUtil.showBuyFailedDialog(this,
                R.string.svip_txt_buy_faild,
                R.string.svip_title_buy_faild,
                R.string.common_btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                }).show();
    }

    /**
     * Stays -1 until the first stop-info result; the 6 s timeout treats any value but 0 as no
     * usable answer.
     */
    private int lastResultCode = -1;
    @Override
    public void onServerStopInfo(int resultCode, VpnServerStopInfo stopInfo) {
        StatisticsManager.getInstance().onEvent(new ClickReport("detail_success"));

        showProgress("", false, true);
        // Recording the code before branching lets the 6 s timeout tell a good answer (0) from an
        // error code.
        lastResultCode = resultCode;
        if (resultCode == 0) {
            if (stopInfo != null) {
                // Duration is shown in whole minutes with a one-minute floor for short sessions:
                // 45 s shows "1", 60 s shows "1", 150 s shows 150/60 = "2", and 0 s shows "0".
                int timeSpan = TimeUtil2.parseSeconds(stopInfo.getTimeSpanUsed());
                if (timeSpan > 0 && timeSpan <= 60) {
                    connectTimeText.setText("1");
                } else {
                    connectTimeText.setText(String.valueOf(timeSpan/60));
                }
                connectNameText.setText(mServerName);
                AccountInfo accountInfo = ((VpnConnectView)getActivityLifecycle()).getAccountInfo();
                if (accountInfo != null) {
                    accountInfo.getUserId();
                }
                // Posts code449 so other subscribers can refresh after the stop info loads;
                // onPaySuccess posts the same code.
                StatusCodes statusCodes = new StatusCodes();
                statusCodes.action = StatusCodes.code449;
                EventBus.getDefault().post(statusCodes);
            }
        } else {
            // A non-zero result is shown as the matching message from ErrorMessages.
            ToastHelper.show(this, ErrorMessages.getErrorMessage(resultCode));
        }
    }

    @Override
    public void onServerStopError(int error) {
        StatisticsManager.getInstance().onEvent(new ClickReport("detail_faild"));

        StatisticsManager.getInstance().onEvent(new ExceptionReport(this, "detail_faild", 0, String.valueOf(serverId), serverCode, String.valueOf(serverArea), connectIp, String.valueOf(connectPort), "IPFail", "1", DeviceUtil2.getDeviceInfo(), eventId > 0 ? String.valueOf(eventId) : ""));

    }

    @Override
    public void onWealthError(int error) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (error == 0) {
            // Posted to a handler so the follow-up runs after the current callback returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // code713 triggers the SVIP toast if a purchase is pending; code705 goes to
                    // the other subscribers.
                    StatusCodes statusCodes = new StatusCodes();
                    statusCodes.action = StatusCodes.code713;
                    EventBus.getDefault().post(statusCodes);

                    statusCodes = new StatusCodes();
                    statusCodes.action = StatusCodes.code705;
                    EventBus.getDefault().post(statusCodes);

                    String userId = "";
                    if (CoreHolder.getInstance().getAccountInfo() != null) {
                        userId = CoreHolder.getInstance().getAccountInfo().getUserId();
                    }
                    // The expiry is stored per user under userId + "_key_svip_expire_time", 0 when
                    // unset, and TimeUtil2.toMillis converts it for DateUtil formatting.
                    int endTime = ConfigPrefs.getInstance().getInt(userId + "_key_svip_expire_time", 0);
                    String announcement = getResources().getString(R.string.index_txt_svip3, DateUtil.formatDateTime(TimeUtil2.toMillis(Integer.valueOf(endTime))));
                    try {
                        // adTemplate is detached from sysAdLayout so the reward dialog can host
                        // it, because a view can have only one parent; an exception here is
                        // ignored.
                        sysAdLayout.removeView(adTemplate);
                    } catch (Exception e) {
                    }
                    new SvipRewardDialog(VpnServerConnectStopActivity.this).showWithAd(announcement, adTemplate);
                    // Builds an ordered fallback list of two release ad ids and loads the first;
                    // onRewardedVideoAdFailedToLoad moves on to the next.
                    adIdQueue.clear();
                    adIdQueue.add(getResources().getString(R.string.google_ad_id_video_new1_r));
                    adIdQueue.add(getResources().getString(R.string.google_ad_id_video_new2_r));
                    String adId = adIdQueue.get(0);
                    AppController.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(VpnServerConnectStopActivity.this);
                    AppController.rewardedVideoAd.setRewardedVideoAdListener(rewardedAdListener);
                    // Non-release builds load the test ad id whatever the queue holds.
                    if (!AdConfig.isRelease) {
                        Logger.e("AD", "加载 rewarded广告... adId: testId");
                        AppController.rewardedVideoAd.loadAd(getResources().getString(R.string.google_ad_id_video)
                                , new AdRequest.Builder().build());
                    } else {
                        Logger.e("AD", "加载 rewarded广告... adId:" + adId);
                        AppController.rewardedVideoAd.loadAd(adId
                                , new AdRequest.Builder().build());
                    }
                }
            });
        }
    }

    /**
     * Of these callbacks only the load success and load failure ones act: success is counted,
     * failure tries the next id in adIdQueue.
     */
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

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            Logger.e("AD", "加载 rewarded广告...err errorCode:"+errorCode);
            // Drops the failed id and loads the next one. With the queue [new1, new2], the first
            // failure removes new1 and loads new2; the second removes new2, leaves the queue empty
            // and stops.
            if (adIdQueue.size() > 0) {
                adIdQueue.remove(0);
                if (adIdQueue.size() > 0) {
                    String adId = adIdQueue.get(0);
                    AppController.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(VpnServerConnectStopActivity.this);
                    AppController.rewardedVideoAd.setRewardedVideoAdListener(rewardedAdListener);
                    if (!AdConfig.isRelease) {
                        Logger.e("AD", "加载 rewarded广告... adId: testId");
                        AppController.rewardedVideoAd.loadAd(getResources().getString(R.string.google_ad_id_video)
                                , new AdRequest.Builder().build());
                    } else {
                        Logger.e("AD", "加载 rewarded广告... adId:" + adId);
                        AppController.rewardedVideoAd.loadAd(adId
                                , new AdRequest.Builder().build());
                    }
                }
            }
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };
    /**
     * Reward ad ids still to try, head first; filled in onWealthError and shortened on each load
     * failure.
     */
    private List<String> adIdQueue = new ArrayList<>();

    @Override
    public void onPaySuccess() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // consumable products have to be consumed again. The purchase's own item type decides,
        // because selectedPayInfo is null for a restored or trial purchase.
        if (pendingPurchase != null && !"subs".equalsIgnoreCase(pendingPurchase.mItemType)) {
            consumePurchase(pendingPurchase);
        }
        // Saves pendingPurchase through the lifecycle and posts code449 so other screens refresh
        // the account state.
        StatisticsManager.getInstance().onEvent(new ClickReport("H00000007"));

        ((VpnConnectView)getActivityLifecycle()).savePurchase(pendingPurchase);

        StatusCodes statusCodes = new StatusCodes();
        statusCodes.action = StatusCodes.code449;
        EventBus.getDefault().post(statusCodes);

        // Clearing the selection means a later purchase callback needs a fresh plan tap.
        selectedPayInfo = null;
    }

    @Override
    public void onPayError(int error) {
        if (error != -300) {
            ToastUtil.showShort(ErrorMessages.getErrorMessage(error));
            VpnHelper.showContactDialog(this);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPayConfigs(List<SVipPayInfo> list) {
        if (list != null && !list.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.payPlans.clear();
            adapter.payPlans.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBannerLoaded(final BannerInfo bannerInfo) {
        StatisticsManager.getInstance().onEvent(new AdClickReport(bannerInfo.getPosition(), bannerInfo.getTitle(), 1, 0));
        bannerButton.setVisibility(View.VISIBLE);
        ImageShow.getInstance().displayImageByRound(this, bannerInfo.getImg(), bannerButton, 7, -1);
        final String url = bannerInfo.getUrl();
        bannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().onEvent(new AdClickReport(bannerInfo.getPosition(), bannerInfo.getTitle(), 0, 1));
                // Web links open in BrowserWebPayActivity when the jump type is JUMP_TYPE_OUT,
                // otherwise through an ACTION_VIEW intent.
                if (url.contains("http:")
                        || url.contains("https:")) {
                    if (bannerInfo.getJump_type() == WelfareInfo.JUMP_TYPE_OUT) {
                        //open
                        BrowserWebPayActivity.start(VpnServerConnectStopActivity.this, "", url, false, true);
                    } else {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    return;
                }

                // Other links carry a numeric code after "//". For "app//2", split gives ["app",
                // "2"], so type 2 opens ServerFullActivity and closes this screen; a non-numeric
                // second part or no "//" does nothing.
                if (!url.contains("http:") && !url.contains("https:")) {
                    String[] arrays = url.split("//");
                    if (arrays.length > 1 && arrays[1] != null && NoticeDialog.isNumeric(arrays[1])) {
                        int type = Integer.parseInt(arrays[1]);
                        // With no network the tap only shows a toast and no screen opens.
                        if (!NetworkUtil.isNetworkAvailable(VpnServerConnectStopActivity.this)) {
                            ToastHelper.show(VpnServerConnectStopActivity.this, getResources().getString(R.string.announcement_network_txt));
                            return;
                        }
                        // Types 1 and 3 open the invite screen and keep this one; 2 and 4 open the
                        // server screen and finish this one; other numbers do nothing.
                        if (type == 1) {
                            VipInviteActivity.startFromActivity(VpnServerConnectStopActivity.this);
                        } else if (type == 2) {
                            ServerFullActivity.startFromActivity(VpnServerConnectStopActivity.this);
                            finish();
                        } else if (type == 3) {
                            VipInviteActivity.startFromActivity(VpnServerConnectStopActivity.this);
                        } else if (type == 4) {
                            ServerFullActivity.startFromActivity(VpnServerConnectStopActivity.this);
                            finish();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        try {
            billingHelper.dispose();
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Logger.e("VpnServerConnectStopActivity onDestroy e = "+e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_go_support){
            ShareUtil.openSupport(this, "");
            StatisticsManager.getInstance().onEvent(new ClickReport("A00000067"));
            return;
        }
        // The trial path mirrors the plan-list path, but trialPurchase true makes the purchase
        // callback use the trial plan's type.
        if (view.getId() == R.id.tv_pay_new_play) {
            StatisticsManager.getInstance().onEvent(new ClickReport("A00000066"));
            StatisticsManager.getInstance().onEvent(new ClickReport("detail_trail"));
            // add tracking
            AppController.logEvent("detail_trail", "");
            if (!billingReady) {
                StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
                // add tracking
                AppController.logEvent("google_faild", "");
                showBuyFailedDialog();
                return;
            }
            svipPending = true;
            trialPurchase = true;
            startPurchase(trialPayInfo.getId(), "");
            return;
        }

    }

    @Override
    public final ActivityLifecycle createLifecycle() {
        presenter = new EarnPresenter(new VipRedeemView.VipRedeemViewListener() {
            @Override
            public void onOperationFailed(int errorCode) {
                ((VpnConnectView)getActivityLifecycle()).loadWealthInfo();
            }

            @Override
            public void onOperationError(int code) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Code -202 shows the GMT midnight text from VpnHelper as a long toast; other
                // codes only close the dialog.
                if (code == -202) {
                    ToastUtil.showLong(VpnHelper.getGmtMidnightText(VpnServerConnectStopActivity.this), Toast.LENGTH_LONG);
                }
            }
        }, this);
        // Adding the earn presenter as a listener of the lifecycle presenter ties it to the same
        // lifecycle.
        stopPresenter = new VpnConnectPresenter(this);
        stopPresenter.addListener(presenter);
        return stopPresenter;
    }

    private ImageView facebookBgImage;

    /**
     * Gives every item the same top offset; nothing is added at the bottom or the sides.
     */
    public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int topSpacing;

        public ItemSpacingDecoration(int topSpacing) {
            this.topSpacing = topSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = topSpacing;
        }
    }
}
