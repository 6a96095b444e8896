/*
 * Shows a new-user subscription offer and runs its in-app billing purchase. onCreate binds the
 * views and checks that Google Play services is available. It then starts an IabHelper, whose
 * setup callback marks billing ready and queries owned items, and asks the PurchasePresenter made
 * in createLifecycle for the new-user price. Owned subscriptions not yet recorded, and purchases
 * made through the flow a click starts, become a Receipt submitted through the presenter; other
 * owned items are consumed. The presenter answers through the PayContract.Callback methods, and
 * pendingPurchase, payInfo, itemId and billingReady carry state between those callbacks.
 */
package com.free.android.vpnova.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;
import com.free.android.vpnova.AppController;
import com.free.android.vpnova.ui.main.contract.PayContract;
import com.free.android.vpnova.ui.main.connect.PurchasePresenter;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.NewUserPriceInfo;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.freevpn.android.nova.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syvitia.util.Logger;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 新用户流程
 */
public class WelfareNewUserActivity extends BaseActivity implements View.OnClickListener, PayContract.Callback {

    private final String TAG = "WelfareNewUserActivity";

    /**
     * Opens this screen from a fragment with RC_REQUEST, the same request code the purchase flow
     * below passes to IabHelper.
     */
    public static void start(Fragment fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), WelfareNewUserActivity.class);
        fragment.startActivityForResult(intent, RC_REQUEST);
    }

    /**
     * Views bound once in onCreate; onNewUserPrice later writes the currency, the current price
     * and the original price into the three price views.
     */
    private TextView tv_qsvip;
    private LinearLayout ll_main;
    private LinearLayout ll_svip_pay;
    private TextView tv_pay;
    private TextView tv_price_unit;
    private TextView tv_price1;
    private TextView tv_price2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_newuser);
        setTitle(R.string.welfare_title_welfare);

        titleBar.setTitleBackBtnVisibility(View.GONE);
        titleBar.setTitleUpBtnVisibility(View.VISIBLE);
        titleBar.setUpClickFinish(this);

        tv_qsvip = (TextView) findViewById(R.id.tv_qsvip);

        // Only the language code "arb" gets the alternate background; every other code gets the
        // default one.
        if (ConfigPrefs.getLanguageCode().equals("arb")){ //阿拉伯语
            tv_qsvip.setBackground(getResources().getDrawable(R.drawable.bg_vpn_offer_pop_ups_org_ar));
        }else {
            tv_qsvip.setBackground(getResources().getDrawable(R.drawable.bg_vpn_offer_pop_ups_org));
        }

        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        ll_svip_pay = (LinearLayout) findViewById(R.id.ll_svip_pay);
        tv_pay = (TextView) findViewById(R.id.tv_pay);

        tv_price_unit = (TextView) findViewById(R.id.tv_price_unit);
        tv_price1 = (TextView) findViewById(R.id.tv_price1);
        tv_price2 = (TextView) findViewById(R.id.tv_price2);
        tv_price2.getPaint().setAntiAlias(true);// 抗锯齿
        tv_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

        tv_pay.setOnClickListener(this);
        ll_svip_pay.setOnClickListener(this);

        // Billing is set up only when Play services reports SUCCESS. A user-recoverable error
        // shows the platform's repair dialog instead, and other errors show nothing; in both cases
        // billingReady stays false, so a pay click shows the buy-failed dialog.
        int googlePlayServicesRtn = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (googlePlayServicesRtn != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesRtn)) {     //如果是该类型的错误可以通过弹框的方式修复
                GooglePlayServicesUtil.getErrorDialog(googlePlayServicesRtn, this, 0).show();
            }
        }else {
            iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            // enable debug logging (for a production application, you should set this to false).
            iabHelper.enableDebugLogging(true);
            // Start setup. This is asynchronous and the specified listener will be called once setup completes.
            Logger.e(TAG, "Purchase Starting setup.");
            // Setup is asynchronous. The listener sets billingReady only after a successful result
            // while iabHelper is still non-null, and then starts the inventory query; if another
            // async operation is running, the exception is logged and no query is made.
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public final void onIabSetupFinished(IabResult result) {
                    Logger.e(TAG, "Purchase Setup finished.");

                    if (!result.isSuccess()) {
                        return;
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    if (iabHelper == null) return;
                    billingReady = true;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Logger.e(TAG, "Purchase Setup successful. Querying inventory.");
                    Logger.e(TAG, "Purchase Query inventory start");
                    try {
                        iabHelper.queryInventoryAsync(inventoryListener);
                    }catch(IabHelper.IabAsyncInProgressException e){
                        Logger.e(TAG," Purchase Query inventory IabAsyncInProgressException ：" + e.getMessage());
                    }
                }
            });
        }

        ((PurchasePresenter) getActivityLifecycle()).loadNewUserPrice();
    }


    /**
     * The presenter returned here is what getActivityLifecycle() yields throughout this class,
     * which is why those calls can cast it to PurchasePresenter.
     */
    @Override
    public final ActivityLifecycle createLifecycle() {
        return new PurchasePresenter(this);
    }

    //-------------------------------------------------google内购操作--------------------------------------------//

    // The helper object
    IabHelper iabHelper;
    /**
     * The purchase whose receipt was last submitted, from either the inventory or the purchase
     * listener; onPayDone hands it to the presenter to save.
     */
    private Purchase pendingPurchase;
    private final static int RC_REQUEST = 20011;
    /**
     * Set by onClick just before a purchase starts; purchaseListener reads its type for the
     * receipt, and onPayDone clears it to null.
     */
    private SVipPayInfo payInfo;
    /**
     * Written from the setup callback and read by attemptPurchase; stays false until setup
     * succeeds.
     */
    boolean billingReady = false;
    /**
     * Product id from the presenter's new-user price; while it is empty, onClick falls back to a
     * fixed SKU.
     */
    private String itemId = "";
    /**
     * Records the "google_success" event before launching the subscription flow, whose outcome
     * arrives in purchaseListener. If an async operation is already running, "google_faild" is
     * recorded and no flow starts. attemptPurchase passes an empty string for allProductIds.
     */
    private void launchPurchase(String sku, String allProductIds) {
        try {
            StatisticsManager.getInstance().onEvent(new ClickReport("google_success"));
            AppController.logEvent("google_success", "");
            iabHelper.launchSubscriptionPurchaseFlow(this, sku, RC_REQUEST, purchaseListener, allProductIds);
        }catch(IabHelper.IabAsyncInProgressException e){
            StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
            AppController.logEvent("google_faild", "");
            Logger.e(TAG,"Purchase pay IabAsyncInProgressException ：" + e.getMessage());
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public final void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Logger.e(TAG, "Purchase Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Logger.e(TAG, "Purchase Failed to query inventory: " + result);
                return;
            }

            // Each owned purchase is handled on its own: items of type "subs", compared
            // case-insensitively, may be submitted as receipts, and any other type is consumed.
            List<Purchase> purchaseItems = inv.getAllPurchases();
            if(purchaseItems.size() > 0 ){
                for (Purchase purchaseItem : purchaseItems){
                    if(!TextUtils.isEmpty(purchaseItem.mItemType) && purchaseItem.mItemType.toLowerCase().equals("subs")){
                        AccountInfo accountInfo = PurchasePresenter.getAccountInfo();
                        String userId = accountInfo != null ? accountInfo.getUserId() : "";
                        // The saved order id and pay type are stored under keys prefixed with the
                        // user id, an empty prefix when there is no account; the pay type defaults
                        // to 1.
                        String orderId = ConfigPrefs.getInstance().getString(userId + "key_pay_sub_orderid", "");
                        int a_sub_pay_type = ConfigPrefs.getInstance().getInt(userId + "key_pay_sub_type", 1);
                        // Because && binds tighter than ||, this passes when no order id is saved
                        // or when the saved one differs from this purchase. For example, saved "A"
                        // with purchase "B" passes, while saved "A" with purchase "A" does not.
                        if (!TextUtils.isEmpty(orderId) && !purchaseItem.mOrderId.equals(orderId) || TextUtils.isEmpty(orderId)){
                            PurchasePresenter presenter = (PurchasePresenter) getActivityLifecycle();
                            // Only orders the presenter reports as not recorded get a receipt,
                            // built from the purchase's fields and submitted with the pay type
                            // read from prefs.
                            if(presenter.isOrderNotRecorded(purchaseItem.mOrderId)) {
                                pendingPurchase = purchaseItem;
                                Receipt receipt = new Receipt();
                                receipt.setOrderId(purchaseItem.mOrderId);
                                receipt.setPackageName(purchaseItem.mPackageName);
                                receipt.setProductId(purchaseItem.mSku);
                                receipt.setPurchaseTime(purchaseItem.mPurchaseTime);
                                receipt.setPurchaseState(purchaseItem.mPurchaseState);
                                receipt.setDeveloperPayload(purchaseItem.mDeveloperPayload);
                                receipt.setPurchaseToken(purchaseItem.mToken);

                                ((PurchasePresenter)getActivityLifecycle()).submitReceipt(a_sub_pay_type,1,receipt);
                            }
                        }
                    }else{
                        Logger.e(TAG, "Purchase query inventory: " + purchaseItem.mSku);
                        try {
                            // Non-subscription items are consumed asynchronously; the result
                            // reaches consumeListener, which only logs it.
                            iabHelper.consumeAsync(purchaseItem, consumeListener);
                        }catch(IabHelper.IabAsyncInProgressException e){
                            Logger.e(TAG,"Purchase consume IabAsyncInProgressException ：" + e.getMessage());
                        }
                    }
                }
            }
        }
    };

    // Callback for when a purchase is finished
    private  IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // A response of -1005 is recorded as the "google_cancel" event and ends handling
            // before the generic failure check, so it is not logged as a purchase error.
            if(result.mResponse == -1005){
                StatisticsManager.getInstance().onEvent(new ClickReport("google_cancel"));
                AppController.logEvent("google_cancel", "");
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Logger.e(TAG, "Purchase Error purchasing: " + result);
                return;
            }
            Logger.e(TAG, "Purchase successful.");

            // Only purchases with a non-empty item type that the presenter reports as not recorded
            // are submitted. The pay type comes from payInfo, set by the click that launched this
            // flow, while the inventory path reads it from prefs.
            if(!TextUtils.isEmpty(purchase.mItemType)) {
                PurchasePresenter presenter = (PurchasePresenter) getActivityLifecycle();
                if(presenter.isOrderNotRecorded(purchase.mOrderId)) {
                    pendingPurchase = purchase;
                    Receipt receipt = new Receipt();
                    receipt.setOrderId(purchase.mOrderId);
                    receipt.setPackageName(purchase.mPackageName);
                    receipt.setProductId(purchase.mSku);
                    receipt.setPurchaseTime(purchase.mPurchaseTime);
                    receipt.setPurchaseState(purchase.mPurchaseState);
                    receipt.setDeveloperPayload(purchase.mDeveloperPayload);
                    receipt.setPurchaseToken(purchase.mToken);

                    ((PurchasePresenter)getActivityLifecycle()).submitReceipt(payInfo.getType(),1,receipt);
                }
            }
        }
    };

    // Callback for when consuming a purchase is finished
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        // The consumption outcome is only logged; nothing is granted here.
        @Override
        public final  void onConsumeFinished(Purchase purchase, IabResult result) {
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
     * The helper gets the first look at every result and handles the purchase flow's own; only
     * results it does not handle reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (iabHelper != null && !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Both clickable views build the same pay info: type 1, the SKU from itemId or else
        // "newuser.quarterly.svip", and prices of 4.99. This local shadows the field, and the
        // field is assigned just before attemptPurchase reads it.
        SVipPayInfo payInfo;
        switch (v.getId()){
            case R.id.tv_pay:
                payInfo = new SVipPayInfo();
                payInfo.setType(1);
                payInfo.setId(!TextUtils.isEmpty(itemId) ? itemId : "newuser.quarterly.svip");
                payInfo.setAfter_price(4.99f);
                payInfo.setA_month_price(4.99f);

                this.payInfo = payInfo;
                attemptPurchase();

                break;
            case R.id.ll_svip_pay:
                payInfo = new SVipPayInfo();
                payInfo.setType(1);
                payInfo.setId(!TextUtils.isEmpty(itemId) ? itemId : "newuser.quarterly.svip");
                payInfo.setAfter_price(4.99f);
                payInfo.setA_month_price(4.99f);

                this.payInfo = payInfo;
                attemptPurchase();
                break;
            default:
                break;
        }
    }

    /** Starts the purchase of the selected item, or shows an error if billing is not ready. */
    private void attemptPurchase() {
        // Without billing set up, the failure is recorded and the buy-failed dialog is shown
        // instead of starting a flow.
        if (!billingReady) {
            StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
            AppController.logEvent("google_faild", "");
            showBuyFailedDialog();
            return;
        }

        String productId = payInfo.getId();

        // Passed to launchPurchase as allProductIds, so the helper receives an empty string.
        String purchase_content = "";

        launchPurchase(productId, purchase_content);
    }

    /**
     * The dialog's single OK button only dismisses it; the screen stays open.
     */
    private void showBuyFailedDialog(){
        DialogUtil.showBuyFailedDialog(this,
                R.string.svip_txt_buy_faild,
                R.string.svip_title_buy_faild,
                R.string.common_btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                }).show();
    }

    @Override
    public final void onNewUserPrice(NewUserPriceInfo newUserPriceInfo) {
        // Storing item_id here makes later clicks buy that SKU instead of the fixed fallback; the
        // prices are shown as given by the presenter.
        itemId = newUserPriceInfo.getItem_id();
        tv_price_unit.setText(newUserPriceInfo.getCurrency());
        tv_price1.setText(String.valueOf(newUserPriceInfo.getCurrent_price()));
        tv_price2.setText(String.valueOf(newUserPriceInfo.getOrigin_price()));
    }
    /**
     * The pay-config, pay-list and state-B reports from the presenter need no action on this
     * screen.
     */
    @Override
    public final void onPayConfig(int pageId, String mark, int autoPop, boolean state_a, boolean iopStatus, boolean showSVipLab, String vipTimeRemind) {

    }

    @Override
    public final void onSVipPayList(List<SVipPayInfo> payList) {

    }

    @Override
    public final void onPayStateA(int code) {
        // Every error code except -300 is shown as a short toast with the message ErrorMessages
        // maps it to.
        if(code != -300){
            ToastUtil.showShort(ErrorMessages.getErrorMessage(code));
        }
    }

    @Override
    public final void onPayStateB(int code) {
    }

    /**
     * Runs once a receipt is accepted. It sets both new-user flags and commits them, then passes
     * pendingPurchase to the presenter to save. Last, it clears payInfo and schedules the screen
     * to close.
     */
    @Override
    public final void onPayDone() {
        ConfigPrefs.getInstance().putBoolean("key_vpn_new_user_price", true);
        ConfigPrefs.getInstance().putBoolean("key_vpn_pay_new_user_item", true);
        ConfigPrefs.getInstance().commit();
        //已提交的订阅或者内购商品信息记录下来
        PurchasePresenter presenter = (PurchasePresenter) getActivityLifecycle();
        presenter.saveGooglePurchase(pendingPurchase);

        payInfo = null;

        // After 300 ms on tv_pay's handler, posts code619 and then code449 on the default
        // EventBus, in that order, and only then finishes the activity.
        tv_pay.postDelayed(new Runnable() {
            @Override
            public void run() {
                StatusCodes statusCodes = new StatusCodes();
                statusCodes.action = StatusCodes.code619;
                EventBus.getDefault().post(statusCodes);


                statusCodes = new StatusCodes();
                statusCodes.action = StatusCodes.code449;
                EventBus.getDefault().post(statusCodes);

                WelfareNewUserActivity.this.finish();
            }
        }, 300);
    }
}
