/*
 * Shows a new-user subscription offer and runs its Google Play in-app purchase. onCreate checks
 * Play services and sets up IabHelper. Once setup succeeds, it queries the inventory: owned
 * subscriptions not yet recorded are sent to the server as receipts, and other owned items are
 * consumed. It also asks the PurchasePresenter for the offer price, which arrives in
 * onNewUserPrice and fills the price views and itemId. Tapping the pay area starts the purchase
 * flow for that SKU; the result returns through onActivityResult to purchaseFinishedListener,
 * which submits a receipt. onPayDone stores the purchase and flags and closes the screen; the
 * connect control only sets the new-user price flag and returns RESULT_OK.
 */
package com.free.android.vpnova.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;
import com.free.android.vpnova.AppController;
import com.free.android.vpnova.ui.main.contract.PayContract;
import com.free.android.vpnova.ui.main.connect.PurchasePresenter;
import com.free.android.vpnova.ui.widget.AnimationShowUtils;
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
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.util.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewUserActivity extends BaseActivity implements View.OnClickListener, PayContract.Callback {
    private final String TAG = "NewUserActivity";

    private LinearLayout mainLayout;
    private LinearLayout svipPayLayout;
    private TextView connectButton;
    private TextView priceUnitText;
    private TextView currentPriceText;
    private TextView originPriceText;
    private TextView qsvipText;

    /**
     * Null when Play services are unavailable; each use either checks for null or sits behind
     * isSetupDone, which is only set once this helper exists.
     */
    IabHelper billingHelper;
    /**
     * Set only by the setup callback after a successful setup; onClick uses it to choose between
     * starting a purchase and showing the buy-failed dialog.
     */
    boolean isSetupDone = false;
    /**
     * Built on each pay tap; its type goes with the receipt in purchaseFinishedListener, and
     * onPayDone clears it.
     */
    private SVipPayInfo payInfo;
    /**
     * Purchase whose receipt was last submitted; onPayDone saves this value, so it has to be set
     * before submitReceipt is called.
     */
    private Purchase pendingPurchase;
    /**
     * Product id from onNewUserPrice; while it is empty, a pay tap falls back to the built-in
     * newuser.quarterly.svip SKU.
     */
    private String itemId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser);

        qsvipText = findViewById(R.id.tv_qsvip);
        // Picks the _ar variant of the offer background when the stored language code is arb.
        if (ConfigPrefs.getLanguageCode().equals("arb")) {
            qsvipText.setBackground(getResources().getDrawable(R.drawable.bg_vpn_offer_pop_ups_org_ar));
        } else {
            qsvipText.setBackground(getResources().getDrawable(R.drawable.bg_vpn_offer_pop_ups_org));
        }

        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        svipPayLayout = (LinearLayout) findViewById(R.id.ll_svip_pay);
        connectButton = (TextView) findViewById(R.id.tv_connect);
        priceUnitText = (TextView) findViewById(R.id.tv_price_unit);
        currentPriceText = (TextView) findViewById(R.id.tv_price1);
        originPriceText = (TextView) findViewById(R.id.tv_price2);

        originPriceText.getPaint().setAntiAlias(true);
        // Draws the original price struck through next to the current offer price.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        connectButton.setOnClickListener(this);
        svipPayLayout.setOnClickListener(this);

        // check Google play services
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // When Play services are missing, billingHelper stays null and isSetupDone stays false, so
        // a later pay tap shows the buy-failed dialog; a user-recoverable status also gets
        // Google's error dialog.
        if (statusCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, this, 0);
                dialog.show();
            }
        } else {
            // In-App Billing
            billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            billingHelper.enableDebugLogging(true);

            Logger.e(TAG, "Purchase Starting setup.");
            // Setup finishes asynchronously; until this callback reports success, isSetupDone is
            // false and a pay tap cannot start a purchase.
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public final void onIabSetupFinished(IabResult result) {
                    Logger.e(TAG, "Purchase Setup finished.");

                    if (!result.isSuccess()) {
                        return;
                    }

                    if (billingHelper == null) {
                        return;
                    }

                    // Set before the inventory query, so purchases can start even if that query
                    // fails or is skipped.
                    isSetupDone = true;
                    Logger.e(TAG, "Purchase Setup successful. Querying inventory.");
                    Logger.e(TAG, "Purchase Query inventory start");
                    // If another helper operation is still running, the query is only logged and
                    // not retried, so owned purchases go unreported for this activity instance.
                    try {
                        billingHelper.queryInventoryAsync(queryInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException err) {
                        Logger.e(TAG, " Purchase Query inventory IabAsyncInProgressException ：" + err.getMessage());
                    }
                }
            });
        }

        StatisticsManager.getInstance().onEvent(new ClickReport("A00000083"));
        // Reports an analytics click event and slides the offer panel up over 300 ms.
        AnimationShowUtils.slideUpShow(mainLayout, 300L);

        ((PurchasePresenter) getActivityLifecycle()).loadNewUserPrice();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a helper exists, it claims the results of its own purchase flow (request code 20011
        // in onClick); results it does not handle are passed to the superclass.
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_svip_pay:
                StatisticsManager.getInstance().onEvent(new ClickReport("A00000084"));
                // new user item
                payInfo = new SVipPayInfo();
                payInfo.setType(1);
                payInfo.setId(TextUtils.isEmpty(itemId) ? "newuser.quarterly.svip" : itemId);
                payInfo.setAfter_price(4.99f);
                payInfo.setA_month_price(4.99f);

                // A tap that arrives before setup has finished also lands here, not only a device
                // without Play services.
                if (!isSetupDone) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
                    AppController.logEvent("google_faild", "");
                    DialogUtil.showBuyFailedDialog(this, R.string.svip_txt_buy_faild,
                            R.string.svip_title_buy_faild, R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {

                    String sku = payInfo.getId();

                    try {
                        // launch the new user item purchase flow
                        StatisticsManager.getInstance().onEvent(new ClickReport("google_success"));
                        AppController.logEvent("google_success", "");
                        // The result returns through onActivityResult with request code 20011 and
                        // reaches purchaseFinishedListener; the empty string is the developer
                        // payload.
                        billingHelper.launchPurchaseFlow(this, sku, 20011, purchaseFinishedListener, "");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
                        AppController.logEvent("google_faild", "");
                        Logger.e(TAG, "Purchase pay IabAsyncInProgressException ：" + e.getMessage());
                    }
                }

                break;

            case R.id.tv_connect:
                // Sets the new-user price flag without any purchase and hands RESULT_OK back to
                // the caller.
                ConfigPrefs.getInstance().putBoolean("key_vpn_new_user_price", true);
                ConfigPrefs.getInstance().commit();
                setResult(RESULT_OK);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event is not passed to the superclass; the screen closes through the
        // connect control or after a completed purchase.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Logger.e(TAG, "Purchase Query inventory finished.");

            if (billingHelper == null) return;

            if (result.isFailure()) {
                String errorMsg = "Purchase Failed to query inventory: " + result;
                Logger.e(TAG, errorMsg);
                return;
            }

            List<Purchase> purchases = inventory.getAllPurchases();

            // Each owned purchase is handled on its own: subscriptions may be reported, and
            // everything else is consumed.
            if (purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    // auto renew flow: duplicate record protection
                    if (!TextUtils.isEmpty(purchase.mItemType) && purchase.mItemType.toLowerCase().equals(IabHelper.ITEM_TYPE_SUBS)) {
                        AccountInfo info = PurchasePresenter.getAccountInfo();
                        String accountId = "";
                        if (info != null) {
                            accountId = info.getUserId();
                        }
                        // Per-account record of the last submitted subscription order, with keys
                        // made of the user id followed by the key name; for user u1 this reads
                        // u1key_pay_sub_orderid, and the pay type defaults to 1.
                        String submitedPayOrder = ConfigPrefs.getInstance().getString(accountId + "key_pay_sub_orderid", "");
                        int submitedPayType = ConfigPrefs.getInstance().getInt(accountId + "key_pay_sub_type", 1);
                        // Skips a subscription whose order id matches the stored one; with stored
                        // order A and owned order B, it goes on to the presenter's recorded-order
                        // check.
                        if (TextUtils.isEmpty(submitedPayOrder) || !purchase.mOrderId.equals(submitedPayOrder)) {

                            if (PurchasePresenter.isOrderNotRecorded(purchase.mOrderId)) {
                                // Held so that onPayDone can save this purchase.
                                pendingPurchase = purchase;
                                Receipt receipt = new Receipt();
                                receipt.setOrderId(purchase.mOrderId);
                                receipt.setPackageName(purchase.mPackageName);
                                receipt.setProductId(purchase.mSku);
                                receipt.setPurchaseTime(purchase.mPurchaseTime);
                                receipt.setPurchaseState(purchase.mPurchaseState);
                                receipt.setDeveloperPayload(purchase.mDeveloperPayload);
                                receipt.setPurchaseToken(purchase.mToken);

                                ((PurchasePresenter) getActivityLifecycle()).submitReceipt(submitedPayType, 1, receipt);
                            }
                        }
                    } else {
                        // Purchases whose item type is empty or not subs land here and are
                        // consumed, which lets the same item be bought again;
                        // consumeFinishedListener only logs the outcome.
                        Logger.e(TAG, "Purchase query inventory: " + purchase.mSku);
                        try {
                            billingHelper.consumeAsync(purchase, consumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException err) {
                            Logger.e(TAG, "Purchase consume IabAsyncInProgressException ：" + err.getMessage());
                        }
                    }
                }
            }
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // The cancel check has to come first, because a user cancel is also a failure result
            // and would otherwise only be logged.
            if (result.mResponse == IabHelper.IABHELPER_USER_CANCELLED) {
                StatisticsManager.getInstance().onEvent(new ClickReport("google_cancel"));
                AppController.logEvent("google_cancel", "");
                return;

            } else if (result.isFailure()) {
                Logger.e(TAG, "Purchase Error purchasing: " + result);
                return;
            }

            Logger.e(TAG, "Purchase successful.");

            // A receipt is built only for a purchase that has an item type and whose order the
            // presenter reports as not yet recorded.
            if (!TextUtils.isEmpty(purchase.mItemType)) {
                // report to server:
                if (PurchasePresenter.isOrderNotRecorded(purchase.mOrderId)) {
                    pendingPurchase = purchase;
                    Receipt receipt = new Receipt();
                    receipt.setOrderId(purchase.mOrderId);
                    receipt.setPackageName(purchase.mPackageName);
                    receipt.setProductId(purchase.mSku);
                    receipt.setPurchaseTime(purchase.mPurchaseTime);
                    receipt.setPurchaseState(purchase.mPurchaseState);
                    receipt.setDeveloperPayload(purchase.mDeveloperPayload);
                    receipt.setPurchaseToken(purchase.mToken);

                    ((PurchasePresenter) getActivityLifecycle()).submitReceipt(payInfo.getType(), 1, receipt);
                }
            }
        }
    };

    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public final void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.e(TAG, "Purchase Consumption finished. Purchase: " + purchase + ", result: " + result);

            // Nothing is retried on a failed consume; the outcome is only logged.
            if (!result.isSuccess()) {
                Logger.e(TAG, "Purchase Error while consuming: " + result);
                return;
            }
            Logger.e(TAG, "Purchase Consumption successful. Provisioning.");
        }
    };

    @Override
    public final void onPayDone() {

        // Both flags are committed before the delayed finish, so they are stored even if the
        // activity goes away during the 300 ms wait.
        ConfigPrefs.getInstance().putBoolean("key_vpn_new_user_price", true);
        ConfigPrefs.getInstance().putBoolean("key_vpn_pay_new_user_item", true);
        ConfigPrefs.getInstance().commit();

        // save the purchase
        PurchasePresenter.saveGooglePurchase(pendingPurchase);

        payInfo = null;

        // The code619 StatusCodes event goes to EventBus subscribers only after the 300 ms delay,
        // right before the screen closes.
        connectButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                StatusCodes statusCodes = new StatusCodes();
                statusCodes.action = StatusCodes.code619;
                EventBus.getDefault().post(statusCodes);

                finish();
            }
        }, 300L);
    }

    @Override
    public final void onPayConfig(int status, String publicKey, int payStrategy, boolean isSupportAliPay, boolean isSupportWxPay, boolean isSupportPaypal, String signKey) {

    }

    @Override
    public final void onPayStateA(int statusCode) {

        // Every status except -300 shows its mapped error message as a short toast; -300 is
        // dropped without any message.
        if (statusCode != -300) {
            ToastUtil.showShort(ErrorMessages.getErrorMessage(statusCode));
        }
    }

    @Override
    public final void onPayStateB(int statusCode) {

    }

    @Override
    public final void onSVipPayList(List<SVipPayInfo> payInfos) {

    }

    @Override
    public final void onNewUserPrice(NewUserPriceInfo info) {

        // Stored for the next pay tap, which sends this id as the SKU unless it is empty.
        itemId = info.getItem_id();

        // The currency goes in its own view, and both prices are shown unformatted through
        // String.valueOf.
        priceUnitText.setText(info.getCurrency());
        currentPriceText.setText(String.valueOf(info.getCurrent_price()));
        originPriceText.setText(String.valueOf(info.getOrigin_price()));
    }

    @Override
    public final ActivityLifecycle createLifecycle() {
        // The casts of getActivityLifecycle() to PurchasePresenter in this class only hold because
        // this returns one; the activity itself serves as the presenter's callback.
        return new PurchasePresenter(this);
    }
}
