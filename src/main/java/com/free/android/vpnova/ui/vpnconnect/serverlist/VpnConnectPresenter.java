/*
 * Presenter behind VpnConnectView. Each request method fetches a module from CoreHolder, calls a
 * static API with a TypedCallback tied to getPresenter(), and reports the outcome to the
 * ConnectCallback held in view. Replies that carry account or subscription state are also written
 * to ConfigPrefs under keys prefixed by the current user id. Every callback checks view for null
 * first, so results are dropped once the view is cleared. Exceptions thrown while starting a
 * request are swallowed, and the view then gets no callback.
 */
package com.free.android.vpnova.ui.vpnconnect.serverlist;

import android.text.TextUtils;

import com.android.vending.billing.utils.Purchase;
import com.free.android.vpnova.ui.vpnconnect.view.VpnConnectView;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.dao.model.PayOrderInfo;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;
import com.free.vpn.core.module.vpnconnect.model.BannerInfo;
import com.free.vpn.core.module.vpnconnect.model.PayResponse;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.VpnServerStopInfo;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.free.vpn.core.util.LocaleUtil;
import com.free.vpn.core.util.TimeUtil2;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;
import com.syvitia.util.Logger;

public final class VpnConnectPresenter extends ActivityLifecycleDispatcher implements VpnConnectView {
    /**
     * Receives all results; it is set once in the constructor, and every callback tests it for
     * null before use.
     */
    VpnConnectView.ConnectCallback view;

    public VpnConnectPresenter(VpnConnectView.ConnectCallback callback) {
        view = callback;
    }

    @Override
    public final void getServerStopInfo(final boolean isopenyouliang,final long eventId,final String serverId,final int connectTime,final String protocol) {
        try {
            Logger.e("getVpnServerStopInfo is start...eventid:" + eventId);
            // The returned module is not used; the request goes through the static VpnConnectApi
            // call below.
            CoreHolder.getInstance().getVpnConnectModule();
            VpnConnectApi.getServerConnectStopInfo2(isopenyouliang, eventId, serverId, connectTime, protocol, new TypedCallback(getPresenter()) {
                @Override
                public final void onResult(int status, String errorMsg, Object data) {
                    VpnServerStopInfo serverStopInfo = (VpnServerStopInfo) data;
                    if (view != null) {
                        // A zero status goes to onServerStopInfo with that status and any other
                        // status goes to onServerStopError; every log line carries eventId, so a
                        // request's start and its outcome can be paired.
                        if (status == 0) {
                            Logger.e("getVpnServerStopInfo is ok...eventid:" + eventId);
                            view.onServerStopInfo(status, serverStopInfo);
                        } else {
                            Logger.e("getVpnServerStopInfo is err...eventid:" + eventId);
                            view.onServerStopError(status);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public final AccountInfo getAccountInfo() {
        // Callers in this class treat a null result as no account and then use an empty user id
        // prefix.
        return CoreHolder.getInstance().getAccountModule().getCurrentAccount();
    }

    @Override
    public final void payReceipt(final int payType,final int result,final Receipt receipt) {
        try {
            CoreHolder.getInstance().getVpnServerModule();
            VipApi.setSubscriptionPurchase2(payType, result, receipt, new TypedCallback(getPresenter()) {
                @Override
                public final void onResult(int status, String errorMsg, Object data) {
                    PayResponse payResponse = (PayResponse) data;
                    if (view != null) {
                        if (status == 0) {
                            // Success needs both the transport status and the PayResponse status
                            // to be 0; a non-zero inner status is reported as the error code
                            // instead of the outer one.
                            if (payResponse.getStatus() == 0) {
                                AccountInfo accountInfo = getAccountInfo();
                                // Each key is the user id followed by the key name, so user 42
                                // gives 42key_pay_sub_orderid; with no account the bare key name
                                // is used.
                                String userId = accountInfo != null ? accountInfo.getUserId() : "";
                                ConfigPrefs.getInstance().putString(userId + "key_pay_sub_orderid", receipt.getOrderId());
                                ConfigPrefs.getInstance().putString(userId + "key_pay_sub_ordersku", receipt.getProductId());
                                ConfigPrefs.getInstance().putInt(userId + "key_pay_sub_type", payType);
                                // The stored order, sku and type are committed before the view is
                                // told of success.
                                ConfigPrefs.getInstance().commit();
                                view.onPaySuccess();
                            } else {
                                view.onPayError(payResponse.getStatus());
                            }
                        } else {
                            view.onPayError(status);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public final void savePurchase(Purchase purchase) {
        try {
            PayOrderInfo orderInfo = new PayOrderInfo();
            orderInfo.setMOrderId(purchase.mOrderId);
            orderInfo.setMDeveloperPayload(purchase.mDeveloperPayload);
            orderInfo.setMIsAutoRenewing(purchase.mIsAutoRenewing);
            orderInfo.setMItemType(purchase.mItemType);
            orderInfo.setMOriginalJson(purchase.mOriginalJson);
            orderInfo.setMPackageName(purchase.mPackageName);
            // The raw purchase state is converted by TimeUtil2.toPurchaseState; every other field
            // is copied as it is.
            orderInfo.setMPurchaseState(TimeUtil2.toPurchaseState(purchase.mPurchaseState));
            orderInfo.setMPurchaseTime(purchase.mPurchaseTime);
            orderInfo.setMSignature(purchase.mSignature);
            orderInfo.setMSku(purchase.mSku);
            orderInfo.setMToken(purchase.mToken);
            // Any failure, such as a null purchase, is swallowed, so the order may go unsaved with
            // no signal to the caller.
            CoreHolder.getInstance().getAccountSyncModule().savePayOrder(orderInfo);
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean isOrderAbsent(String orderId) {
        try {
            // Returns true only when the lookup succeeds and finds nothing; if the lookup throws,
            // the result is false, so an error reads as the order being present.
            if (CoreHolder.getInstance().getAccountSyncModule().findPayOrder(orderId) == null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public final void loadBanner() {
        try {
            CoreHolder.getInstance().getVpnConnectModule();
            VpnConnectApi.getBanner2(0, new TypedCallback(getPresenter()) {
                @Override
                public final void onResult(int status, String errorMsg, Object data) {
                    BannerInfo bannerInfo = (BannerInfo) data;
                    // The banner is forwarded only when the status is 0 and a non-empty url is
                    // present; any other reply is dropped without telling the view.
                    if (view != null && status == 0 && bannerInfo != null && !TextUtils.isEmpty(bannerInfo.getUrl())) {
                        view.onBannerLoaded(bannerInfo);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public final void loadPayConfig() {
        try {
            CoreHolder.getInstance().getVpnServerModule();
            // The country code of the current locale selects the options; PayConfigCallback merges
            // in the locally stored configs before the view gets them.
            VipApi.getSvipOption2(0, LocaleUtil.getLocale().getCountry(), new PayConfigCallback(this, getPresenter()));
        } catch (Exception e) {
        }
    }

    @Override
    public final void loadWealthInfo() {
        try {
            CoreHolder.getInstance().getVpnServerModule();
            VipApi.getWealthInfo2(new TypedCallback(getPresenter()) {
                @Override
                public final void onResult(int status, String errorMsg, Object data) {
                    WealthInfo wealthInfo = (WealthInfo) data;
                    if (view != null) {
                        if (status == 0) {
                            // The prefix is empty when no account is loaded, giving keys such as
                            // _key_svip_expire; with user 42 the key is 42_key_svip_expire.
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
                        // onWealthError is the only notice the view gets, on success and failure
                        // alike; it carries the status, which is 0 after the fields above were
                        // stored.
                        view.onWealthError(status);
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
