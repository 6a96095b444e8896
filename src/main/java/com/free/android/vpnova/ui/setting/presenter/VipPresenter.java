/*
 * Presenter for the VIP page that sends subscription, wealth, trial, purchase and banner requests
 * and relays successful results to a VipViewListener. The wealth, trial and purchase handlers
 * first write their data to ConfigPrefs under keys prefixed with the current user id, or with an
 * empty prefix when no account is logged in. They commit and only then notify the listener. Each
 * request start is wrapped in a try that swallows exceptions, so a start that fails produces no
 * callback.
 */
package com.free.android.vpnova.ui.setting.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.free.android.vpnova.ui.setting.contract.VipView;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;
import com.free.vpn.core.module.vpnconnect.model.BannerInfo;
import com.free.vpn.core.module.vpnconnect.model.IsVipTrialInfo;
import com.free.vpn.core.module.vpnconnect.model.PayResponse;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.free.vpn.core.util.LocaleUtil;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

import java.util.List;

public final class VipPresenter extends ActivityLifecycleDispatcher implements VipView {
    private Context mContext;
    /**
     * Read by each callback when the result arrives; when it is null, results are dropped and
     * nothing is cached.
     */
    VipViewListener listener;

    public VipPresenter(VipViewListener listener, Context mContext) {
        this.listener = listener;
        this.mContext = mContext;
    }

    /**
     * 获取用户会员产品信息
     */
    public final void loadSubscriptions() {
        try {
            CoreHolder.getInstance().getVpnServerModule();
            // The country code of the current locale is sent with the request; results with a
            // nonzero code are dropped.
            VipApi.getSvipOption2(0, LocaleUtil.getLocale().getCountry(), new TypedCallback(getPresenter()) {
                @Override
                public final void onResult(int retCode, String message, Object o) {
                    List<SVipPayInfo> infos = (List<SVipPayInfo>) o;
                    if (listener != null && retCode == 0) {
                        listener.onSubscriptionsLoaded(infos);
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * 获取金币信息
     */
    public final void loadWealthInfo() {
        try {
            CoreHolder.getInstance().getVpnServerModule();
            VipApi.getWealthInfo2(new TypedCallback(getPresenter()) {
                @Override
                public final void onResult(int retCode, String message, Object o) {
                    WealthInfo infos = (WealthInfo) o;
                    if (listener != null && retCode == 0) {
                        //缓存会员过期时间
                        String mLoginUserId = null;
                        if (getAccountInfo() != null) {
                            mLoginUserId = getAccountInfo().getUserId();
                        } else {
                            mLoginUserId = "";
                        }
                        ConfigPrefs.getInstance().putInt(mLoginUserId + "_key_svip_expire", infos.getExpire());
                        ConfigPrefs.getInstance().putInt(mLoginUserId + "_key_svip_expire_time", infos.getExpire_time());
                        ConfigPrefs.getInstance().putString(mLoginUserId + "_key_svip_type", infos.getSvip_type());
                        ConfigPrefs.getInstance().putInt(mLoginUserId + "_key_vip_remain_time", infos.getRemain_time());
                        ConfigPrefs.getInstance().putInt(mLoginUserId + "_key_vip_type", infos.getVip());
                        ConfigPrefs.getInstance().putInt(mLoginUserId + "_key_vip_expire", infos.getVip_expire());
                        ConfigPrefs.getInstance().putInt(mLoginUserId + "_key_vip_expire_time", infos.getVip_expire_time());
                        // commit runs after all seven puts and before the listener call, so the
                        // listener can read the new values.
                        ConfigPrefs.getInstance().commit();
                        listener.onWealthLoaded(infos);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 获取用户账户
     *
     * @return 用户账户
     */
    public static AccountInfo getAccountInfo() {
        // Looked up anew on each call, so the callbacks use whichever account is current when the
        // result arrives.
        return CoreHolder.getInstance().getAccountModule().getCurrentAccount();
    }

    /**
     * 付费购买vip或svip
     *
     * @param user_type 付费类型
     * @param type_pay  付费渠道
     * @param productId g收据
     */
    public final void submitReceipt(final int user_type, final int type_pay, final Receipt productId) {
        try {
            CoreHolder.getInstance().getVpnServerModule();
            VipApi.setSubscriptionPurchase2(user_type, 1, productId, new TypedCallback(getPresenter()) {
                @Override
                public final void onResult(int retCode, String message, Object o) {
                    PayResponse data = (PayResponse) o;
                    // With no listener, the purchase result is neither cached nor reported.
                    if (listener == null) {
                        return;
                    }
                    if (retCode == 0) {
                        // The outer code reports on the request and the status reports on the
                        // purchase; a nonzero value from either one reaches onPayFailed, so the
                        // listener cannot tell which one failed.
                        if (data.getStatus() == 0) {
                            AccountInfo loginInfo = getAccountInfo();
                            String loginId = "";
                            if (null != loginInfo) {
                                loginId = loginInfo.getUserId();
                            }
                            // These keys have no underscore between the id and the suffix: user 42
                            // gives "42key_pay_sub_orderid".
                            ConfigPrefs.getInstance().putString(loginId + "key_pay_sub_orderid", productId.getOrderId());
                            ConfigPrefs.getInstance().putString(loginId + "key_pay_sub_ordersku", productId.getProductId());
                            ConfigPrefs.getInstance().putInt(loginId + "key_pay_sub_type", user_type);
                            ConfigPrefs.getInstance().commit();
                            // onPaySucceeded follows the commit, so the stored order is already
                            // visible to the listener.
                            listener.onPaySucceeded();
                            return;
                        } else {
                            listener.onPayFailed(data.getStatus());
                        }
                    } else {
                        listener.onPayFailed(retCode);
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 试用信息
     */
    public final void loadTrialInfo() {
        try {
            CoreHolder.getInstance().getVpnServerModule();
            VipApi.checkSvipTrial(new TypedCallback(getPresenter()) {
                @Override
                public final void onResult(int retCode, String message, Object o) {
                    IsVipTrialInfo data = (IsVipTrialInfo) o;
                    // A nonzero code or null data skips both caching and the callback, so a failed
                    // check is not reported.
                    if (retCode == 0) {
                        if (listener != null && data != null) {

                            String mLoginUserId = null;
                            if (getAccountInfo() != null) {
                                mLoginUserId = getAccountInfo().getUserId();
                            } else {
                                mLoginUserId = "";
                            }
                            // This flag is set to true on every successful check, whatever the
                            // returned data.
                            ConfigPrefs.getInstance().putBoolean(mLoginUserId + "_key_loaded_svip_expire", true);
                            // Counts are stored as flags: a value above 0 is true, so is_buy 2
                            // stores true and 0 stores false.
                            ConfigPrefs.getInstance().putBoolean(mLoginUserId + "_key_loaded_svip_ispay", data.getIs_buy() > 0);
                            ConfigPrefs.getInstance().putBoolean(mLoginUserId + "_key_loaded_is_svip", data.getIs_svip() > 0);
                            ConfigPrefs.getInstance().putBoolean(mLoginUserId + "_key_loaded_is_buy_trial", data.getIs_buy_trial() > 0);
                            ConfigPrefs.getInstance().putInt(mLoginUserId + "_key_loaded_trial_day", data.getTrial_day());
                            ConfigPrefs.getInstance().commit();
                            // retCode here is always 0, since only that branch reaches this call.
                            listener.onTrialLoaded(retCode, data.getTrial(), data.getTrial_item_id(), data.getIs_buy_trial() > 0, data.getTrial_day());
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * 判断是否支付成功的订单丢失
     *
     * @param orderId 订单ID
     * @return true为丢失，false为正常
     */
    public static boolean isOrderMissing(String orderId) {
        boolean bMissing = false;
        try {
            // Only a null lookup marks the order missing; if the lookup throws, the order counts
            // as present and false is returned.
            if (null == CoreHolder.getInstance().getAccountSyncModule().findPayOrder(orderId)) {
                bMissing = true;
            }
        } catch (Exception e) {
        }

        return bMissing;
    }

    /**
     * 获取banner
     */
    public final void loadBanner() {
        try {
            CoreHolder.getInstance().getVpnConnectModule();
            VpnConnectApi.getBanner2(1, new TypedCallback(getPresenter()) {
                @Override
                public final void onResult(int retCode, String message, Object o) {
                    BannerInfo infors = (BannerInfo) o;
                    if (listener == null) {
                        return;
                    }
                    // A banner is delivered only with code 0, a non-null result and a non-empty
                    // URL; otherwise no callback is made.
                    if (retCode == 0 && infors != null && !TextUtils.isEmpty(infors.getUrl())) {
                        listener.onBannerLoaded(infors);
                    }

                }
            });
        } catch (Exception e) {
        }
    }
}
