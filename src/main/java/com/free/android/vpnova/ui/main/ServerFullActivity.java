/*
 * Shows the premium plan offers as a looping card pager, runs Google Play in-app billing through
 * IabHelper, and reports each purchase receipt to the server through PurchasePresenter. In
 * onCreate, the activity builds a native ad loader, checks Play Services, starts billing setup and
 * requests the plan list. When billing setup succeeds, an inventory query replays earlier
 * purchases. When the plan list arrives in onSVipPayList, it becomes pager cards whose buttons
 * launch a purchase or open a rewarded-ad screen. A finished purchase becomes a Receipt passed to
 * submitReceipt, and the presenter answers through onPayDone, onPayStateA or onPayStateB. Those
 * callbacks share selectedPayInfo, pendingPurchase, isPurchasing and progressDialog3 with the
 * click and billing listeners.
 */
package com.free.android.vpnova.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;
import com.free.android.vpnova.AppController;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.main.ad.AdMediumTemplate;
import com.free.android.vpnova.ui.main.contract.PayContract;
import com.free.android.vpnova.ui.main.connect.PurchasePresenter;
import com.free.android.vpnova.ui.main.connect.SvipCusPayListCallback;
import com.free.android.vpnova.ui.main.dialog.SvipRewardDialog;
import com.free.android.vpnova.ui.main.dialog.VerifySvipDialog;
import com.free.android.vpnova.ui.setting.RewardedAdActivity;
import com.free.android.vpnova.ui.setting.contract.VipRedeemView;
import com.free.android.vpnova.ui.setting.presenter.EarnPresenter;
import com.free.android.vpnova.ui.widget.RotateTextView;
import com.free.android.vpnova.ui.widget.cycleviewpager.CycleViewThreePager;
import com.free.android.vpnova.ui.widget.cycleviewpager.CycleViewThreePagerIndicator;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.AdRequestReport;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.event.PayExceptionReport;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.NewUserPriceInfo;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.free.vpn.core.util.LocaleUtil;
import com.free.vpn.core.util.TimeUtil;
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
import com.syvitia.widget.PressedImageButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles the title bar back button through onClick and receives server-side purchase results
 * through the PayContract.Callback methods.
 */
public class ServerFullActivity extends BaseActivity implements View.OnClickListener, PayContract.Callback {

    /**
     * Starts this screen for a result with request code 2299, so the fragment's onActivityResult
     * is called when it closes; the fragment must be attached because its context is used.
     */
    public static void startFromFragment(Fragment fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), ServerFullActivity.class);
        fragment.startActivityForResult(intent, 2299);
    }

    /**
     * Same as startFromFragment, but the calling activity receives the 2299 result.
     */
    public static void startFromActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ServerFullActivity.class);
        activity.startActivityForResult(intent, 2299);
    }

    /**
     * Created in createLifecycle and returned from it as this activity's lifecycle object; it also
     * holds the reward presenter.
     */
    PurchasePresenter payPresenter;

    /**
     * Built with a RewardedAdListener in createLifecycle, so its failure and error callbacks end
     * up in that inner class.
     */
    private EarnPresenter rewardAdPresenter;
    private LinearLayout mainLayout;
    CycleViewThreePager cyclePager;
    CycleViewThreePagerIndicator pagerIndicator;
    private FrameLayout pagerContainer;
    AdMediumTemplate adTemplate;
    private boolean showAds;


    /**
     * Built once in onCreate but loads nothing until the free option is tapped; each loaded ad is
     * bound to adTemplate.
     */
    private AdLoader adLoader;

    /**
     * The plan the user last tapped. The purchase listener reads its type and onPayDone reads its
     * subscribe flag, so it must be set before a purchase flow starts; onPayDone clears it.
     */
    private SVipPayInfo selectedPayInfo;
    /**
     * True from the launch of a paid flow until it is cancelled, fails, or the code713 event
     * arrives; the event handler shows its toast only while this is true.
     */
    private boolean isPurchasing;
    /**
     * The purchase whose receipt was last submitted; onPayDone and onPayStateA save it, and
     * onPayDone consumes it for non-subscription plans.
     */
    private Purchase pendingPurchase;
    IabHelper billingHelper;
    /**
     * Set only after IabHelper setup reports success; every purchase button checks it first and
     * shows the failure dialog while it is false.
     */
    boolean isBillingReady = false;
    /**
     * Verification dialog shown after a successful purchase or a watched reward ad; the presenter
     * callbacks dismiss it.
     */
    VerifySvipDialog progressDialog3;
    /**
     * Latest plan list from the presenter; the runnable posted in onSVipPayList reads this field
     * again, so it builds from the newest list.
     */
    List<SVipPayInfo> payInfoList;
    /**
     * Read from the "key_isunlock" intent extra; it only adds the unlock_* analytics events next
     * to the regular ones.
     */
    private boolean isUnlock;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_serverfull);

        // Back taps are routed to this activity's onClick, which finishes the screen.
        titleBar.setBackClickListener(this);
        titleBar.setTitleBackBtnImage(R.drawable.ic_vpn_icon_close_b);
        adTemplate = (AdMediumTemplate) findViewById(R.id.my_template);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        pagerContainer = (FrameLayout) findViewById(R.id.fl_pager);
        cyclePager = (CycleViewThreePager) findViewById(R.id.cycle_view_pager);
        pagerIndicator = (CycleViewThreePagerIndicator) findViewById(R.id.indicator);
        cyclePager.setPagerIndicator(pagerIndicator);
        // A negative page margin lets neighbouring cards overlap the current one by 48dp, so the
        // side cards peek in at the edges.
        cyclePager.setPageMargin(-DisplayUtil.dp2px(48.0F));

        if (VpnHelper.isSvipExpired()) {
            showAds = false;
        } else {
            showAds = true;
        }
        String adId = getResources().getString(R.string.google_ad_id_svip);
        // Release builds use a different native ad unit resource than debug builds.
        if (AdConfig.isRelease) {
            adId = getResources().getString(R.string.google_ad_id_svip_new_r);
        }
        // The loaded native ad goes into adTemplate. onPayStateB later moves that view into the
        // reward dialog. Loads are reported with code 2 and ad clicks with code 1.
        adLoader = new AdLoader.Builder(this, adId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        Logger.d("AD", "加载 SVIP提示广告...svip over");
                        StatisticsManager.getInstance().onEvent(new AdRequestReport(2));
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
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        // If Play Services is unavailable, billingHelper is never created and isBillingReady stays
        // false, so every purchase tap ends in the failure dialog.
        int respons = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (respons != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(respons)) {
                int requestCode = 0; // custom value
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        respons, this, requestCode);
                dialog.show();
            }
        } else {
            String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

            // Create the helper, passing it our context and the public key to verify signatures with
            billingHelper = new IabHelper(this, base64EncodedPublicKey);

            // enable debug logging (for a production application, you should set this to false).
            billingHelper.enableDebugLogging(true);
            Logger.e(TAG, "Purchase Starting setup.");
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Logger.e(TAG, "Purchase Setup finished.");
                    // On failed setup, isBillingReady stays false and no inventory query runs.
                    if (!result.isSuccess()) {
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (billingHelper == null) return;
                    // The flag is raised before the inventory query starts. A purchase tapped
                    // while the query is still running makes IabHelper throw an async-in-progress
                    // exception, which the click handlers catch and report as google_faild.
                    isBillingReady = true;
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Logger.e(TAG, "Purchase Setup successful. Querying inventory.");
                    Logger.e(TAG, "Purchase Query inventory start");
                    try {
                        // The result goes to inventoryListener, which consumes or re-submits
                        // purchases already owned by the account.
                        billingHelper.queryInventoryAsync(inventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Logger.e(TAG, " Purchase Query inventory IabAsyncInProgressException ：" + e.getMessage());
                    }
                }
            });
        }
        isUnlock = getIntent().getBooleanExtra("key_isunlock", false);

        final PurchasePresenter presenter = (PurchasePresenter) getActivityLifecycle();
        // Any exception from the service module or the request is swallowed; the plan request is
        // then skipped and the pager gets no cards.
        try {
            CoreHolder.getInstance().getServiceModule();
            // The device locale's country code is sent with the plan request; onSVipPayList is the
            // callback in this class that turns a plan list into cards.
            VipApi.getSvipOption2(0, LocaleUtil.getLocale().getCountry(), new SvipCusPayListCallback(presenter, presenter.getPresenter()));
        } catch (Exception e) {
        }
        StatisticsManager.getInstance().onEvent(new ClickReport("svip"));
        AppController.logEvent("svip", "");
        // Registration is needed for onEventMainThread to receive StatusCodes; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Consumes a managed purchase so the same product can be bought again; consumeListener only
     * logs the outcome. It is called for item-less purchases found in inventory and, from
     * onPayDone, for non-subscription plans. If another async operation is running, the exception
     * is logged and the purchase stays owned, so a later inventory query finds it again.
     */
    private void consumePurchase(Purchase purchase) {
        try {
            billingHelper.consumeAsync(purchase, consumeListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.e(TAG, "Purchase consume IabAsyncInProgressException ：" + e.getMessage());
        }
    }

    /**
     * Delivered on the main thread. onPayStateB posts code713 itself, so a completed purchase
     * shows one toast and the flag is cleared, which stops a repeated event from showing another.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCodes e) {
        if (e.action == StatusCodes.code713) {
            if (isPurchasing) {
                ToastUtil.showShort(getResources().getString(R.string.index_txt_svip2));
                isPurchasing = false;
            }
        }
    }

    final private String TAG = ServerFullActivity.class.getSimpleName();

    /**
     * IabHelper gets the first chance at every result, including purchase-flow request 10001;
     * super is called only for results it does not handle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Cancelled or failed results, such as a reward ad closed early, stop here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 222 is the request code used to open RewardedAdActivity. Only a result with look_over
        // set to true shows the verify dialog, whose stop callback closes this screen, and asks
        // the reward presenter to load the earned reward.
        if (requestCode == 222) {
            if (data.getBooleanExtra("look_over", false)) {
                if (VpnHelper.isSvipExpired()) {
                    showAds = false;
                }
                progressDialog3 = new VerifySvipDialog(this, new VerifySvipDialog.OnStopListener() {
                    @Override
                    public void stop() {
                        finish();
                    }
                });
                progressDialog3.show();
                rewardAdPresenter.loadEarn();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar back view is wired to this listener.
        if (v.getId() == TitleBarView.TITLE_BAR_BACK_VIEW_ID) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps EventBus from holding on to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Replays every purchase the account already owns. Purchases with an empty item type are
     * consumed. The others are re-submitted as receipts unless they match the order id stored for
     * the current user or PurchasePresenter already recorded them.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.e(TAG, "Purchase Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                Logger.e(TAG, "Purchase Failed to query inventory: " + result);
                return;
            }
            List<Purchase> purchases = inventory.getAllPurchases();
            if (purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    // An empty item type is treated as a consumable, which is consumed instead of
                    // reported.
                    if (TextUtils.isEmpty(purchase.getItemType())) {
                        Logger.e(TAG, "Purchase query inventory: " + purchase.getSku());
                        consumePurchase(purchase);
                    } else {
                        getActivityLifecycle();
                        AccountInfo cached = PurchasePresenter.getAccountInfo();
                        // Without a cached account the uid stays empty, so the unprefixed keys
                        // "key_pay_sub_orderid" and "key_pay_sub_type" are read.
                        String uid = "";
                        if (cached != null) {
                            uid = cached.getUserId();
                        }
                        String orderId = ConfigPrefs.getInstance().getString(uid + "key_pay_sub_orderid", "");
                        // The stored plan type defaults to 1 and becomes the first argument of
                        // submitReceipt.
                        int type = ConfigPrefs.getInstance().getInt(uid + "key_pay_sub_type", 1);
                        // This passes when no order id is stored or the stored id differs from
                        // this purchase. Example: stored "A" and purchase "A" skips; stored "A"
                        // and purchase "B", or nothing stored, goes on to the recorded-order
                        // check.
                        if (!TextUtils.isEmpty(orderId) && !purchase.getOrderId().equals(orderId) || TextUtils.isEmpty(orderId)) {
                            getActivityLifecycle();
                            if (PurchasePresenter.isOrderNotRecorded(purchase.getOrderId())) {
                                // Submit to the server only if this order has not been recorded yet
                                pendingPurchase = purchase;
                                // Copies every Purchase field the server needs into a Receipt.
                                Receipt receipt = new Receipt();
                                receipt.setOrderId(purchase.getOrderId());
                                receipt.setPackageName(purchase.getPackageName());
                                receipt.setProductId(purchase.getSku());
                                receipt.setPurchaseTime(purchase.getPurchaseTime());
                                receipt.setPurchaseState(purchase.getPurchaseState());
                                receipt.setDeveloperPayload(purchase.getDeveloperPayload());
                                receipt.setPurchaseToken(purchase.getToken());
                                int isSVip;
                                // IabHelper item types are "inapp" and "subs"; only a subscription
                                // (compared in lower case) is flagged 1.
                                if (!TextUtils.isEmpty(purchase.getItemType()) && purchase.getItemType().toLowerCase().equals("subs")) {
                                    isSVip = 1;
                                } else {
                                    isSVip = 0;
                                }
                                ((PurchasePresenter) getActivityLifecycle()).submitReceipt(type, isSVip, receipt);
                            }
                        }

                    }
                }
            }
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives the outcome of both purchase-flow launches.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // A user cancel also counts as a failed IabResult, so it is checked first; otherwise
            // cancels would be reported as purchase failures.
            if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                isPurchasing = false;
                StatisticsManager.getInstance().onEvent(new ClickReport("google_cancel"));
                AppController.logEvent("google_cancel", "");
                return;
            }

            if (result.isFailure()) {
                isPurchasing = false;
                if (isUnlock) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("unlock_purchase_faild"));
                    AppController.logEvent("unlock_purchase_faild", "");
                }
                // The exception report carries the billing response code and message joined by " -
                // ".
                StatisticsManager.getInstance().onEvent(new PayExceptionReport(ServerFullActivity.this, "svip_purchase_faild", result.getResponse() + " - " + result.getMessage()));
                StatisticsManager.getInstance().onEvent(new ClickReport("svip_purchase_faild"));
                AppController.logEvent("svip_purchase_faild", "");
                Logger.e(TAG, "Purchase Error purchasing: " + result);
                return;
            }

            Logger.e(TAG, "Purchase successful.");

            // Only purchases with an item type continue; otherwise nothing happens after the log
            // line.
            if (!TextUtils.isEmpty(purchase.getItemType())) {
                // Closing the verify dialog reports "home" and finishes the screen.
                progressDialog3 = new VerifySvipDialog(ServerFullActivity.this, new VerifySvipDialog.OnStopListener() {
                    @Override
                    public void stop() {
                        StatisticsManager.getInstance().onEvent(new ClickReport("home"));
                        finish();
                    }
                });
                progressDialog3.show();

                if (isUnlock) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("unlock_purchase_success"));
                    AppController.logEvent("unlock_purchase_success", "");
                }
                StatisticsManager.getInstance().onEvent(new ClickReport("svip_purchase_success"));
                AppController.logEvent("svip_purchase_success", "");

                // Relies on the click handler having set selectedPayInfo before the flow was
                // launched; its plan type becomes the first submitReceipt argument.
                int type = selectedPayInfo.getType();
                getActivityLifecycle();
                // Uses the same recorded-order check as the inventory replay, so a receipt the
                // presenter already recorded is not sent again.
                if (PurchasePresenter.isOrderNotRecorded(purchase.getOrderId())) {
                    // Submit to the server only if this order has not been recorded yet
                    pendingPurchase = purchase;
                    Receipt receipt = new Receipt();
                    receipt.setOrderId(purchase.getOrderId());
                    receipt.setPackageName(purchase.getPackageName());
                    receipt.setProductId(purchase.getSku());
                    receipt.setPurchaseTime(purchase.getPurchaseTime());
                    receipt.setPurchaseState(purchase.getPurchaseState());
                    receipt.setDeveloperPayload(purchase.getDeveloperPayload());
                    receipt.setPurchaseToken(purchase.getToken());
                    int isSVip;
                    if (!TextUtils.isEmpty(purchase.getItemType()) && purchase.getItemType().toLowerCase().equals("subs")) {
                        isSVip = 1;
                    } else {
                        isSVip = 0;
                    }
                    ((PurchasePresenter) getActivityLifecycle()).submitReceipt(type, isSVip, receipt);
                }

            }
        }
    };
    /**
     * Only logs; a failed consume leaves the purchase owned, so the next inventory query retries
     * it.
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            Logger.e(TAG, "Purchase Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Logger.e(TAG, "Purchase Consumption successful. Provisioning.");
            } else {
                Logger.e(TAG, "Purchase Error while consuming: " + result);
            }
        }
    };

    /**
     * Shown when billing is not ready or the helper was never created; OK only dismisses the
     * dialog.
     */
    private void showPurchaseFailedDialog() {
        DialogUtil.showBuyFailedDialog(this
                , R.string.svip_txt_buy_faild
                , R.string.svip_title_buy_faild
                , R.string.common_btn_ok
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Inflates a new card for one plan. Id "0" gets the free card, which can also hold an extra
     * paid plan from getSvipCusThreeInfo; every other id gets the paid card. The click listeners
     * capture payInfo, so each card acts on its own plan. The id must not be null, because equals
     * is called on it.
     */
    private View createPayItemView(SVipPayInfo payInfo) {
        View item = null;
        if (payInfo.getId().equals("0")) {
            item = View.inflate(this, R.layout.item_new_svip_pay_list_one, null);
            PressedImageButton tvLimitedTime = (PressedImageButton) item.findViewById(R.id.tv_limitedtime);
            TextView tvPlanTitle = (TextView) item.findViewById(R.id.tv_title_plan);
            TextView tvMemo = (TextView) item.findViewById(R.id.tv_memo);
            LinearLayout getSvip = (LinearLayout) item.findViewById(R.id.ll_getsvip);

            tvPlanTitle.setText(payInfo.getTitle());
            tvMemo.setText(payInfo.getMemo());
            // The free option clears isPurchasing so no purchase toast appears. Only when
            // isBannerAllowedForUser is true does it preload the native ad and open the
            // rewarded-ad screen with request 222.
            getSvip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("freesvip_svip"));
                    isPurchasing = false;
                    selectedPayInfo = payInfo;
                    if (VpnHelper.isBannerAllowedForUser()) {
                        Logger.d("AD", "加载 SVIP提示广告...");
                        adLoader.loadAd(new AdRequest.Builder().build());
                        RewardedAdActivity.startFromActivity(ServerFullActivity.this, 222);
                    }
                }
            });

            tvLimitedTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds today's 00:00:00 GMT and formats it in the device time zone. Example:
                    // on a UTC+8 device the tip shows "08:00:00"; milliseconds are left unset but
                    // HH:mm:ss hides them.
                    TimeZone timeZone = TimeZone.getDefault();
                    //0时区时间日历
                    Calendar calendarZero = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    calendarZero.set(Calendar.HOUR_OF_DAY, 0);
                    calendarZero.set(Calendar.MINUTE, 0);
                    calendarZero.set(Calendar.SECOND, 0);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    // 用本地时区显示
                    sdf.setTimeZone(timeZone);
                    String formatDate = DateUtil.formatDate(calendarZero.getTimeInMillis(), sdf);
                    String tips1 = getString(R.string.offer_txt_tips2, formatDate);

                    DialogUtil.showOkDialog(ServerFullActivity.this, tips1, "", R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });

            // The extra paid plan is optional; its views are filled and its button wired only when
            // it exists.
            SVipPayInfo three = payInfo.getSvipCusThreeInfo();
            if (three != null) {
                TextView tvPlanTitle2 = (TextView) item.findViewById(R.id.tv_title_plan2);
                TextView tvMemo2 = (TextView) item.findViewById(R.id.tv_memo2);
                TextView tvMonthPrice = (TextView) item.findViewById(R.id.tv_month_price);
                TextView tvMonthSymbol = (TextView) item.findViewById(R.id.tv_month_price_unit_right);
                TextView tvDelay = (TextView) item.findViewById(R.id.tv_price_unit);
                TextView tvBtn2 = (TextView) item.findViewById(R.id.tv_svip_pay2);
                tvPlanTitle2.setText(three.getTitle());
                tvMemo2.setText(three.getMemo());
                // The extra plan is labelled per day, while the paid card below is labelled per
                // month.
                tvDelay.setText("/" + getResources().getString(R.string.svip_txt_day));
                tvMonthPrice.setText(String.valueOf(three.getA_month_price()));
                tvMonthSymbol.setText(three.getCurrency());
                tvBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsManager.getInstance().onEvent(new ClickReport("svip_purchase"));
                        AppController.logEvent("svip_purchase", "");
                        // While billing is not ready, the tap is reported and the failure dialog
                        // is shown, and isPurchasing stays unchanged.
                        if (!ServerFullActivity.this.isBillingReady) {
                            StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
                            AppController.logEvent("google_faild", "");
                            showPurchaseFailedDialog();
                            return;
                        }
                        // The selection is stored before the launch because purchaseListener reads
                        // its type once the flow returns.
                        ServerFullActivity.this.selectedPayInfo = three;
                        isPurchasing = true;
                        if (three != null) {
                            String extraData = "";
                            String googleId = three.getId();
                            try {
                                if (ServerFullActivity.this.billingHelper == null) {
                                    showPurchaseFailedDialog();
                                } else {
                                    StatisticsManager.getInstance().onEvent(new ClickReport("google_success"));
                                    AppController.logEvent("google_success", "");
                                    // A subscribe flag of 1 starts a subscription flow, anything
                                    // else an in-app flow. Request code 10001 comes back through
                                    // onActivityResult to handleActivityResult, and the empty
                                    // string is sent as the developer payload.
                                    if (ServerFullActivity.this.selectedPayInfo.getSubscribe() == 1) {
                                        ServerFullActivity.this.billingHelper.launchSubscriptionPurchaseFlow(ServerFullActivity.this, googleId, 10001, ServerFullActivity.this.purchaseListener, extraData);
                                    } else
                                        ServerFullActivity.this.billingHelper.launchPurchaseFlow(ServerFullActivity.this, googleId, 10001, ServerFullActivity.this.purchaseListener, extraData);
                                }
                            } catch (Exception e) {
                                StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
                                AppController.logEvent("google_faild", "");
                                Logger.e(TAG, "Purchase pay IabAsyncInProgressException ：" + e.getMessage());
                            }
                        }
                    }

                });
            }

        } else {
            item = View.inflate(this, R.layout.item_new_svip_pay_list, null);
            RotateTextView tvLimitedTime = (RotateTextView) item.findViewById(R.id.tv_limitedtime);
            TextView tvBtn = (TextView) item.findViewById(R.id.tv_svip_pay);
            TextView tvPlanTitle = (TextView) item.findViewById(R.id.tv_title_plan);
            TextView tvMonthPrice = (TextView) item.findViewById(R.id.tv_month_price);
            TextView tvMonthSymbol = (TextView) item.findViewById(R.id.tv_month_price_unit_right);
            TextView tvDelay = (TextView) item.findViewById(R.id.tv_price_unit);
            TextView tvDiscount = (TextView) item.findViewById(R.id.tv_discount);
            // The limited-time badge starts hidden and is shown only for type 12 plans below.
            tvLimitedTime.setVisibility(View.GONE);
            tvBtn.setText(getResources().getString(R.string.time_btn_subscription));
            tvDelay.setText("/" + getResources().getString(R.string.svip_txt_month));
            tvMonthPrice.setText(String.valueOf(payInfo.getA_month_price()));
            tvMonthSymbol.setText(payInfo.getCurrency());
            // A discount such as "20" is shown as "20%" through svip_txt_discount; an empty
            // discount hides the label.
            if (!TextUtils.isEmpty(payInfo.getDiscount())) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(getResources().getString(R.string.svip_txt_discount, payInfo.getDiscount() + "%"));
            } else {
                tvDiscount.setVisibility(View.GONE);
            }

            // Title choice: id "no.ads.month" uses the server title, type 6 uses plan3, type 12
            // uses plan2 plus the badge, and any other plan uses plan1.
            if (payInfo.getId().equals("no.ads.month")) {
                tvPlanTitle.setText(payInfo.getTitle());
            } else if (payInfo.getType() == 6) {
                tvPlanTitle.setText(getResources().getString(R.string.svip_title_plan3));
            } else if (payInfo.getType() == 12) {
                tvLimitedTime.setVisibility(View.VISIBLE);
                tvPlanTitle.setText(getResources().getString(R.string.svip_title_plan2));
            } else {
                tvPlanTitle.setText(getResources().getString(R.string.svip_title_plan1));
            }

            tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (payInfo != null) {
                        ServerFullActivity.this.selectedPayInfo = payInfo;

                        // Cards built here never have id "0", so every tap on them takes the
                        // purchase path below.
                        if (ServerFullActivity.this.selectedPayInfo.getId().equals("0")) {
                            isPurchasing = false;
                            if (VpnHelper.isBannerAllowedForUser()) {
                                adLoader.loadAd(new AdRequest.Builder().build());
                                RewardedAdActivity.startFromActivity(ServerFullActivity.this, 222);
                            }
                        } else {
                            StatisticsManager.getInstance().onEvent(new ClickReport("svip_purchase"));
                            AppController.logEvent("svip_purchase", "");
                            if (!ServerFullActivity.this.isBillingReady) {
                                StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
                                AppController.logEvent("google_faild", "");
                                showPurchaseFailedDialog();
                                return;
                            }
                            // Set only after the readiness check passes, so a blocked tap never
                            // raises the flag.
                            isPurchasing = true;
                            if (payInfo != null) {
                                String extraData = "";
                                String googleId = payInfo.getId();
                                try {
                                    if (ServerFullActivity.this.billingHelper == null) {
                                        showPurchaseFailedDialog();
                                    } else {
                                        StatisticsManager.getInstance().onEvent(new ClickReport("google_success"));
                                        AppController.logEvent("google_success", "");
                                        // Follows the same launch rules as the extra plan's
                                        // button: subscribe 1 starts a subscription flow, anything
                                        // else an in-app flow, both with request 10001.
                                        if (ServerFullActivity.this.selectedPayInfo.getSubscribe() == 1) {
                                            ServerFullActivity.this.billingHelper.launchSubscriptionPurchaseFlow(ServerFullActivity.this, googleId, 10001, ServerFullActivity.this.purchaseListener, extraData);
                                        } else
                                            ServerFullActivity.this.billingHelper.launchPurchaseFlow(ServerFullActivity.this, googleId, 10001, ServerFullActivity.this.purchaseListener, extraData);
                                    }
                                } catch (Exception e) {
                                    StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
                                    AppController.logEvent("google_faild", "");
                                    Logger.e(TAG, "Purchase pay IabAsyncInProgressException ：" + e.getMessage());
                                }
                            }
                        }
                    }

                }

            });
        }
        return item;
    }

    /**
     * Queue of rewarded ad unit ids. The head is the unit being tried, and each load failure drops
     * it and tries the next one.
     */
    private List<String> adUnitIds = new ArrayList<>();

    /**
     * Only load success and load failure do any work; the other callbacks are empty.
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
        public void onRewardedVideoAdFailedToLoad(int i) {
            // Falls back through adUnitIds. Example with [new1, new2]: the first failure removes
            // new1 and loads new2; a second failure empties the list and stops. Non-release builds
            // load the test unit each time but still count down the queue, so there are at most
            // two attempts.
            Logger.e("AD", "加载 rewarded广告...err errorCode:" + String.valueOf(i));
            if (adUnitIds.size() > 0) {
                adUnitIds.remove(0);
                if (adUnitIds.size() > 0) {
                    String adId = adUnitIds.get(0);
                    // A fresh instance is fetched and the listener re-attached before each load;
                    // the instance is kept in the static AppController.rewardedVideoAd field.
                    AppController.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(ServerFullActivity.this);
                    AppController.rewardedVideoAd.setRewardedVideoAdListener(rewardedAdListener);
                    if (!AdConfig.isRelease) {
                        Logger.e("AD", "加载 rewarded广告... adId: testId");
                        AppController.rewardedVideoAd.loadAd(getResources().getString(R.string.google_ad_id_video), new AdRequest.Builder().build());
                    } else {
                        Logger.e("AD", "加载 rewarded广告... adId:" + String.valueOf(adId));
                        AppController.rewardedVideoAd.loadAd(adId, new AdRequest.Builder().build());
                    }

                }
            }
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    /**
     * Runs when the server accepts the submitted receipt. It dismisses the dialog, consumes
     * non-subscription purchases so they can be bought again, saves pendingPurchase, broadcasts
     * code412 and code449, and clears the selection. It reads selectedPayInfo, so it depends on
     * the selection made before the purchase flow.
     */
    @Override
    public final void onPayDone() {
        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }
        if (selectedPayInfo.getSubscribe() == 0)
            consumePurchase(pendingPurchase);
        getActivityLifecycle();
        PurchasePresenter.saveGooglePurchase(pendingPurchase);

        // Exceptions from posting are swallowed, so selectedPayInfo is still cleared afterwards.
        try {
            StatusCodes e = new StatusCodes();
            e.action = StatusCodes.code412;
            EventBus.getDefault().post(e);
            StatusCodes e1 = new StatusCodes();
            e1.action = StatusCodes.code449;
            EventBus.getDefault().post(e1);
        } catch (Exception ignored) {
        }

        selectedPayInfo = null;
    }

    /**
     * Action -300 saves the pending purchase without an error. Any other action shows its
     * ErrorMessages text and the contact dialog. The verify dialog is closed in both cases.
     */
    @Override
    public final void onPayStateA(int action) {
        if (action != -300) {
            ToastUtil.showShort(ErrorMessages.getErrorMessage(action));
            VpnHelper.showContactDialog(this);
        } else {
            getActivityLifecycle();
            PurchasePresenter.saveGooglePurchase(pendingPurchase);
        }

        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }
    }

    /**
     * Stores the list and builds the cards in a runnable posted to pagerContainer, which runs on
     * the UI thread. An empty or null list leaves the pager as it is.
     */
    @Override
    public final void onSVipPayList(List<SVipPayInfo> payInfoList) {
        this.payInfoList = payInfoList;
        if (this.payInfoList == null || this.payInfoList.isEmpty())
            return;
        pagerContainer.post(new Runnable() {
            @Override
            public void run() {
                List<SVipPayInfo> payInfoList = ServerFullActivity.this.payInfoList;
                if (payInfoList == null || payInfoList.isEmpty())
                    return;
                List<View> view = new ArrayList<>();
                int count = payInfoList.size();

                // Pad both ends with wrapped-around items for the cyclic pager
                view.add(createPayItemView(payInfoList.get((count * 2 - 2) % count)));

                view.add(createPayItemView(payInfoList.get(count - 1)));

                for (int i = 0; i < count; i++) {
                    view.add(createPayItemView(payInfoList.get(i)));
                }

                view.add(createPayItemView(payInfoList.get(0)));
                view.add(createPayItemView(payInfoList.get(1 % count)));

                cyclePager.setCycle(true);
                cyclePager.setData(view);
                cyclePager.setWheel(false);
                cyclePager.setTime(5000);
                // The indicator gets the real plan count, not the padded page count.
                pagerIndicator.setCount(count);
            }
        });

    }

    /**
     * On action 0, the work is posted to a Handler on the calling thread's looper. It broadcasts
     * code713 and code705, builds the expiry text, shows the reward dialog with the native ad, and
     * starts loading a rewarded video. Every action dismisses the verify dialog.
     */
    @Override
    public final void onPayStateB(int action) {
        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }
        if (action == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    StatusCodes e = new StatusCodes();
                    e.action = StatusCodes.code713;
                    EventBus.getDefault().post(e);
                    StatusCodes e2 = new StatusCodes();
                    e2.action = StatusCodes.code705;
                    EventBus.getDefault().post(e2);
                    String userId = "";
                    if (CoreHolder.getInstance().getAccountInfo() != null) {
                        userId = CoreHolder.getInstance().getAccountInfo().getUserId();
                    }
                    // Reads the user's stored expiry, 0 when none is stored, and turns it into a
                    // date with TimeUtil.toMillis for the index_txt_svip3 text.
                    int expireTime = ConfigPrefs.getInstance().getInt(userId + "_key_svip_expire_time", 0);
                    String tvSvip = ServerFullActivity.this.getResources().getString(R.string.index_txt_svip3, DateUtil.formatDateTime(TimeUtil.toMillis(expireTime)));

                    try {
                        // A View can have only one parent, so adTemplate is detached from the main
                        // layout before the dialog adds it; a failed removal is ignored.
                        mainLayout.removeView(adTemplate);
                    } catch (Exception ignored) {
                    }

                    new SvipRewardDialog(ServerFullActivity.this).showWithAd(tvSvip, adTemplate);

                    // The fallback queue is rebuilt for every load, so
                    // onRewardedVideoAdFailedToLoad always starts from the first unit.
                    adUnitIds.clear();
                    adUnitIds.add(getResources().getString(R.string.google_ad_id_video_new1_r));
                    adUnitIds.add(getResources().getString(R.string.google_ad_id_video_new2_r));

                    String adId = adUnitIds.get(0);
                    AppController.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(ServerFullActivity.this);
                    AppController.rewardedVideoAd.setRewardedVideoAdListener(rewardedAdListener);
                    if (!AdConfig.isRelease) {
                        Logger.e("AD", "加载 rewarded广告... adId: testId");
                        AppController.rewardedVideoAd.loadAd(getResources().getString(R.string.google_ad_id_video), new AdRequest.Builder().build());
                    } else {
                        Logger.e("AD", "加载 rewarded广告... adId:" + String.valueOf(adId));
                        AppController.rewardedVideoAd.loadAd(adId, new AdRequest.Builder().build());
                    }
                }
            });
        }
    }

    /**
     * Creates both presenters and links the reward presenter into the purchase presenter.
     * onActivityResult and RewardedAdListener use these fields, so they rely on this method having
     * run.
     */
    @Override
    public final ActivityLifecycle createLifecycle() {
        rewardAdPresenter = new EarnPresenter(new RewardedAdListener(), this);
        payPresenter = new PurchasePresenter(this);
        payPresenter.setEarnPresenter(rewardAdPresenter);
        return payPresenter;
    }

    /**
     * The pay config result is not used by this screen.
     */
    @Override
    public final void onPayConfig(int state, String message, int type, boolean first, boolean second, boolean third, String extra) {
    }

    /**
     * New-user pricing is not used by this screen.
     */
    @Override
    public final void onNewUserPrice(NewUserPriceInfo info) {
    }

    /**
     * Receives results from rewardAdPresenter. A failed operation reloads the user's wealth info.
     * An error closes the verify dialog, and for result -202 it also shows a long toast with the
     * GMT midnight text.
     */
    private class RewardedAdListener implements VipRedeemView.VipRedeemViewListener {

        @Override
        public void onOperationFailed(int result) {
            payPresenter.loadWealthInfo();
        }

        @Override
        public void onOperationError(int result) {
            if (progressDialog3 != null) {
                progressDialog3.dismiss();
            }
            if (result == -202) {
                ToastUtil.showLong(VpnHelper.getGmtMidnightText(ServerFullActivity.this), 1);
            }
        }

    }


}
