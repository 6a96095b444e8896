// Stand-in for com.android.vending.billing.utils.IabHelper, the in-app billing helper classes
// (IabHelper family) that no registry serves; billing is an outside service that can't be had
// here. It answers as a store where nothing has been paid: setup succeeds, the inventory is
// empty, and every purchase flow ends in a failed IabResult, so the app's own failure path runs.
// Only a test's own call (approveNextPurchase) can make one purchase succeed.
package com.android.vending.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talks to the store for one screen. Results reach the listeners on the main thread, after the
 * call that asked for them has returned.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Skus whose next purchase flow succeeds; filled only by approveNextPurchase. */
    private static final Set<String> approvedSkus = ConcurrentHashMap.newKeySet();
    /** Purchase tokens of the purchases that succeeded. */
    private static final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";

    /** The public key is kept by the store; the stand-in checks no signature. */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * Test-only: makes the next purchase flow for this sku succeed, once, with a Purchase that
     * carries a fresh random token (see isIssuedToken). Only a test calls this; the app never
     * does, so in the app every purchase fails.
     */
    public static void approveNextPurchase(String sku) {
        approvedSkus.add(sku);
    }

    /** True when this token belongs to a purchase that succeeded here. */
    public static boolean isIssuedToken(String token) {
        return token != null && issuedTokens.contains(token);
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Connects to the store; the listener hears success. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                logDebug("Setup finished: " + result);
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }
        });
    }

    /** Reads what the user owns; the listener gets an empty Inventory. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        final Inventory inventory = new Inventory();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (listener != null) {
                    listener.onQueryInventoryFinished(result, inventory);
                }
            }
        });
    }

    /** Buys a one-time item. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchFlow(ITEM_TYPE_INAPP, sku, listener, extraData);
    }

    /**
     * Buys from a fragment's page. The pages that call this sell subscriptions, and take a
     * successful purchase as one, so the flow is a subscription flow.
     */
    public void launchPurchaseFlow(Fragment fragment, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchFlow(ITEM_TYPE_SUBS, sku, listener, extraData);
    }

    /** Buys a subscription. */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchFlow(ITEM_TYPE_SUBS, sku, listener, extraData);
    }

    /**
     * Ends the flow: a failed result with no purchase (the item can't be bought here), unless a
     * test approved this sku, then a successful result with a new purchase.
     */
    private void launchFlow(String itemType, String sku, final OnIabPurchaseFinishedListener listener,
            String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        Purchase purchase = null;
        if (sku != null && approvedSkus.remove(sku)) {
            try {
                purchase = newPurchase(itemType, sku, extraData);
                issuedTokens.add(purchase.mToken);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Failed to parse purchase data.");
            }
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Unable to buy item");
        }
        final IabResult finalResult = result;
        final Purchase finalPurchase = purchase;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                logDebug("Purchase finished: " + finalResult);
                if (listener != null) {
                    listener.onIabPurchaseFinished(finalResult, finalPurchase);
                }
            }
        });
    }

    private Purchase newPurchase(String itemType, String sku, String extraData) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("orderId", "GPA." + (1000 + RANDOM.nextInt(9000)) + "-" + (1000 + RANDOM.nextInt(9000))
                + "-" + (1000 + RANDOM.nextInt(9000)) + "-" + (10000 + RANDOM.nextInt(90000)));
        o.put("packageName", mContext.getPackageName());
        o.put("productId", sku);
        o.put("purchaseTime", System.currentTimeMillis());
        o.put("purchaseState", 0);
        o.put("developerPayload", extraData == null ? "" : extraData);
        o.put("purchaseToken", UUID.randomUUID().toString());
        o.put("autoRenewing", ITEM_TYPE_SUBS.equals(itemType));
        return new Purchase(itemType, o.toString(), "");
    }

    /**
     * Uses up a one-time item so it can be bought again. Succeeds for a one-time purchase made
     * here; anything else is not owned.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        final IabResult result;
        if (purchase != null && ITEM_TYPE_INAPP.equals(purchase.mItemType) && isIssuedToken(purchase.mToken)) {
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.mSku);
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                    "Error consuming sku " + (purchase == null ? null : purchase.mSku));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    /**
     * The stand-in opens no purchase screen, so no activity result is ever its own: false, and
     * the caller handles the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Releases the helper: results not yet delivered are dropped. */
    public void dispose() {
        mHandler.removeCallbacksAndMessages(null);
        mAsyncInProgress = false;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    /** Thrown when an operation starts while another one has not finished. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
