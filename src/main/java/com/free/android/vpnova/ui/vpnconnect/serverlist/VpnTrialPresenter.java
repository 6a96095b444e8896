/*
 * Presenter for the trial screen. loadTrialInfo asks VipApi whether a trial is available, stores
 * the returned flags in ConfigPrefs under keys prefixed by the current user id, and passes the
 * trial and year values to the VpnTrialCallback. The static helpers read the current account and
 * save or look up purchase orders through CoreHolder's account sync module; PayResultCallback uses
 * currentAccount to build its key prefix.
 */
package com.free.android.vpnova.ui.vpnconnect.serverlist;

import com.android.vending.billing.utils.Purchase;
import com.free.android.vpnova.ui.vpnconnect.view.VpnTrialView;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.dao.model.PayOrderInfo;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.IsVipTrialInfo;
import com.free.vpn.core.util.TimeUtil2;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

public final class VpnTrialPresenter extends ActivityLifecycleDispatcher implements VpnTrialView {

    VpnTrialCallback view;

    public VpnTrialPresenter(VpnTrialCallback callback) {
        view = callback;
    }

    public final void loadTrialInfo() {
        try {
            CoreHolder.getInstance().getVpnServerModule();
            VipApi.checkSvipTrial(new TypedCallback(getPresenter()) {
                @Override
                public final void onResult(int status, String errorMsg, Object data) {
                    IsVipTrialInfo isVipTrialInfo = (IsVipTrialInfo) data;
                    if (view != null) {
                        // There are three outcomes. A zero status with data stores the flags and
                        // reports them. A zero status with null data returns without calling the
                        // view. A non-zero status is reported with trial 0 and subType 1.
                        if (status == 0) {
                            if (isVipTrialInfo != null) {
                                String userId = "";
                                if (currentAccount() != null) {
                                    userId = currentAccount().getUserId();
                                }
                                // This flag is set to true on every stored reply; the count fields
                                // below become booleans by testing > 0, so values of 2 and 1 both
                                // read as true.
                                ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_svip_expire", true);
                                ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_svip_ispay", isVipTrialInfo.getIs_buy() > 0);
                                ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_is_svip", isVipTrialInfo.getIs_svip() > 0);//is_svip > 0 为真
                                ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_is_buy_trial", isVipTrialInfo.getIs_buy_trial() > 0);
                                ConfigPrefs.getInstance().putInt(userId + "_key_loaded_trial_day", isVipTrialInfo.getTrial_day());
                                ConfigPrefs.getInstance().commit();
                                // The year value is passed as the subType argument of
                                // onTrialLoaded.
                                view.onTrialLoaded(status, isVipTrialInfo.getTrial(), isVipTrialInfo.getYear());
                                return;
                            }
                        } else {
                            view.onTrialLoaded(status, 0, 1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (view != null) {
                // A failure while starting the request is reported as status -1, with the same
                // fallback of trial 0 and subType 1 as a non-zero status.
                view.onTrialLoaded(-1, 0, 1);
            }
        }
    }

    public static AccountInfo currentAccount() {
        return CoreHolder.getInstance().getAccountModule().getCurrentAccount();
    }

    /**
     * Works the same way as VpnConnectPresenter.savePurchase: fields are copied to a PayOrderInfo,
     * the state is converted by TimeUtil2, and any exception is swallowed.
     */
    public static void savePurchase(Purchase purchase) {
        try {
            PayOrderInfo orderInfo = new PayOrderInfo();
            orderInfo.setMOrderId(purchase.mOrderId);
            orderInfo.setMDeveloperPayload(purchase.mDeveloperPayload);
            orderInfo.setMIsAutoRenewing(purchase.mIsAutoRenewing);
            orderInfo.setMItemType(purchase.mItemType);
            orderInfo.setMOriginalJson(purchase.mOriginalJson);
            orderInfo.setMPackageName(purchase.mPackageName);
            orderInfo.setMPurchaseState(TimeUtil2.toPurchaseState(purchase.mPurchaseState));
            orderInfo.setMPurchaseTime(purchase.mPurchaseTime);
            orderInfo.setMSignature(purchase.mSignature);
            orderInfo.setMSku(purchase.mSku);
            orderInfo.setMToken(purchase.mToken);
            CoreHolder.getInstance().getAccountSyncModule().savePayOrder(orderInfo);
        } catch (Exception e) {
        }
    }

    public static boolean isOrderAbsent(String orderId) {
        try {
            // Returns true only when the lookup finds nothing; a thrown exception yields false.
            if (CoreHolder.getInstance().getAccountSyncModule().findPayOrder(orderId) == null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
