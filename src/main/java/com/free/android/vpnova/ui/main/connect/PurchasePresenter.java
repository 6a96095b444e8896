/*
 * Drives the purchase screen's server calls. Each public loader sends one VipApi request with a
 * callback owned by getPresenter(). If the view is still set when the reply comes, the callback
 * caches the answer in ConfigPrefs per user and passes it to the view through
 * PayContract.Callback. The view field, set in the constructor, is also read directly by the
 * separate callback classes in this package. Static helpers save a Play billing purchase as a
 * local pay order and check whether an order id is already stored. Each request sits in a try
 * block that drops any exception, and the view then gets no callback.
 */
package com.free.android.vpnova.ui.main.connect;

import com.android.vending.billing.utils.Purchase;
import com.free.android.vpnova.ui.main.contract.PayContract;
import com.free.android.vpnova.ui.setting.presenter.EarnPresenter;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.dao.model.PayOrderInfo;
import com.free.vpn.core.util.LocaleUtil;
import com.free.vpn.core.util.TimeUtil2;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.NewUserPriceInfo;
import com.free.vpn.core.module.vpnconnect.model.PayResponse;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

public final class PurchasePresenter extends ActivityLifecycleDispatcher implements PayContract {
    /**
     * Package-visible so PayPresenterListener and the list callbacks can reach it; every callback
     * shown checks it for null before use.
     */
    PayContract.Callback view;

    public PurchasePresenter(PayContract.Callback view) {
        this.view = view;
    }

    /**
     * The earn presenter gets this presenter's lifecycle, since only this one is the screen's.
     */
    public final void setEarnPresenter(EarnPresenter earnPresenter) {
        addListener(earnPresenter);
    }

    /**
     * Requests the SVIP plans, merged with the stored pay config (onSVipPayList), and the trial
     * state (onPayConfig).
     */
    public final void loadSvipConfig() {
        try {
            CoreHolder.getInstance().getServiceModule();
            // The current locale's country goes with the plan request. SvipPayListCallback merges
            // the plan reply with the stored config, and PayPresenterListener caches the trial
            // state.
            VipApi.getSvipOption2(0, LocaleUtil.getLocale().getCountry(), new SvipPayListCallback(this, this.getPresenter()));
            VipApi.checkSvipTrial(new PayPresenterListener(this, this.getPresenter()));
        } catch (Exception e) {
        }
    }

    /**
     * Every caller here checks the result for null and falls back to an empty user id, which
     * leaves the per-user keys without a prefix.
     */
    public static AccountInfo getAccountInfo() {
        return CoreHolder.getInstance().getAccountModule().getCurrentAccount();
    }

    /**
     * Sends a purchase receipt to the server. onPayDone fires only when the transport code and the
     * response status are both 0. Otherwise onPayStateA gets whichever of the two was non-zero.
     */
    public final void submitReceipt(final int isTestPay, final int isSubscription, final Receipt receipt) {
        try {
            CoreHolder.getInstance().getServiceModule();
            // The callback captures isTestPay, isSubscription and the receipt so the order can be
            // stored after a successful reply.
            VipApi.setSubscriptionPurchase2(isTestPay, isSubscription, receipt, new TypedCallback(this.getPresenter()) {
                @Override
                public final void onResult(int code, String msg, Object result) {
                    PayResponse payResponse = (PayResponse) result;
                    if (view != null) {
                        // A non-zero transport code is reported first and goes to onPayStateA
                        // without the response status being read.
                        if (code == 0) {
                            if (payResponse.getStatus() == 0) {
                                AccountInfo accountInfo = getAccountInfo();
                                String userId = "";
                                if (accountInfo != null) {
                                    userId = accountInfo.getUserId();
                                }

                                // The order is stored only for a subscription (isSubscription 1), and
                                // isTestPay is saved under the sub_type key.
                                if (isSubscription == 1) {
                                    // These keys have no underscore after the user id: user 42
                                    // gives "42key_pay_sub_orderid", unlike the "_key_..." keys
                                    // elsewhere.
                                    ConfigPrefs.getInstance().putString(userId + "key_pay_sub_orderid", receipt.getOrderId());
                                    ConfigPrefs.getInstance().putString(userId + "key_pay_sub_ordersku", receipt.getProductId());
                                    ConfigPrefs.getInstance().putInt(userId + "key_pay_sub_type", isTestPay);
                                    ConfigPrefs.getInstance().commit();
                                }

                                view.onPayDone();
                            } else {
                                view.onPayStateA(payResponse.getStatus());
                            }
                        } else {
                            view.onPayStateA(code);
                        }

                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Copies each field of a Play billing Purchase into a PayOrderInfo and stores it through the
     * account sync module, with the purchase state converted by TimeUtil2.toPurchaseState. Any
     * exception, including one from a null purchase, is dropped and nothing is stored.
     */
    public static void saveGooglePurchase(Purchase purchase) {
        try {
            PayOrderInfo payOrderInfo = new PayOrderInfo();
            payOrderInfo.setMOrderId(purchase.mOrderId);
            payOrderInfo.setMDeveloperPayload(purchase.mDeveloperPayload);
            payOrderInfo.setMIsAutoRenewing(purchase.mIsAutoRenewing);
            payOrderInfo.setMItemType(purchase.mItemType);
            payOrderInfo.setMOriginalJson(purchase.mOriginalJson);
            payOrderInfo.setMPackageName(purchase.mPackageName);
            payOrderInfo.setMPurchaseState(TimeUtil2.toPurchaseState(purchase.mPurchaseState));
            payOrderInfo.setMPurchaseTime(purchase.mPurchaseTime);
            payOrderInfo.setMSignature(purchase.mSignature);
            payOrderInfo.setMSku(purchase.mSku);
            payOrderInfo.setMToken(purchase.mToken);
            CoreHolder.getInstance().getAccountSyncModule().savePayOrder(payOrderInfo);
        } catch (Exception e) {
        }

    }

    /**
     * Returns true only when the lookup completes and finds no order with this id. If the lookup
     * throws, it returns false, so a failed lookup counts as already recorded.
     */
    public static boolean isOrderNotRecorded(String orderId) {
        boolean rs = false;

        try {
            if (CoreHolder.getInstance().getAccountSyncModule().findPayOrder(orderId) == null) {
                rs = true;
            }
        } catch (Exception e) {
        }

        return rs;
    }

    public final void loadNewUserPrice() {
        try {
            CoreHolder.getInstance().getServiceModule();
            VipApi.getNewUserPrice2(new TypedCallback(this.getPresenter()) {
                @Override
                public final void onResult(int code, String msg, Object result) {
                    NewUserPriceInfo newUserPriceInfo = (NewUserPriceInfo) result;
                    if (view != null) {
                        // Only a reply with code 0 and a non-null result reaches the view; every
                        // other reply produces no callback.
                        if (code == 0 && newUserPriceInfo != null) {
                            view.onNewUserPrice(newUserPriceInfo);
                        }

                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Fetches VIP and SVIP status and caches it per user. Preferences are written only when the
     * code is 0, but onPayStateB receives the code either way.
     */
    public final void loadWealthInfo() {
        try {
            CoreHolder.getInstance().getServiceModule();
            VipApi.getWealthInfo2(new TypedCallback(this.getPresenter()) {
                @Override
                public final void onResult(int code, String msg, Object result) {
                    WealthInfo wealthInfo = (WealthInfo) result;
                    if (view != null) {
                        // The SVIP and VIP expiry values, the remaining time and both types are
                        // cached under "<userId>_key_..." keys. A failed reply leaves the old
                        // values in place.
                        if (code == 0) {
                            String userId = "";
                            if (getAccountInfo() != null) {
                                userId = getAccountInfo().getUserId();
                            }

                            ConfigPrefs.getInstance().putInt(userId + "_key_svip_expire", wealthInfo.getExpire());
                            ConfigPrefs.getInstance().putInt(userId + "_key_svip_expire_time", wealthInfo.getExpire_time());
                            ConfigPrefs.getInstance().putString(userId + "_key_svip_type", wealthInfo.getSvip_type());
                            ConfigPrefs.getInstance().putInt(userId + "_key_vip_remain_time", wealthInfo.getRemain_time());
                            ConfigPrefs.getInstance().putInt(userId + "_key_vip_type", wealthInfo.getVip());
                            ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire", wealthInfo.getVip_expire());
                            ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire_time", wealthInfo.getVip_expire_time());
                            ConfigPrefs.getInstance().commit();
                        }

                        view.onPayStateB(code);
                    }
                }
            });
        } catch (Exception e) {
        }

    }
}
