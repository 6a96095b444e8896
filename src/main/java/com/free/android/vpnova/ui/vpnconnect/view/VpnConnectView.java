/*
 * Contract between the connect screen and VpnConnectPresenter. The outer methods start requests or
 * storage actions, and ConnectCallback receives their results. The void request methods return
 * nothing to their caller; their results arrive only through the callback.
 */
package com.free.android.vpnova.ui.vpnconnect.view;

import com.android.vending.billing.utils.Purchase;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.module.vpnconnect.model.BannerInfo;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.free.vpn.core.module.vpnconnect.model.VpnServerStopInfo;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

import java.util.List;

public interface VpnConnectView extends ActivityLifecycle {

    interface ConnectCallback {

        /**
         * VpnConnectPresenter calls this only when the status is 0, so errorCode is 0 there.
         */
        void onServerStopInfo(int errorCode, VpnServerStopInfo vpnServerStopInfo);

        void onBannerLoaded(BannerInfo bannerInfo);

        void onServerStopError(int errorCode);

        void onPayError(int errorCode);

        /**
         * Called after every wealth reply, including a success with code 0.
         */
        void onWealthError(int errorCode);

        void onPayConfigs(List<SVipPayInfo> list);

        void onPaySuccess();
    }

    void getServerStopInfo(final boolean isopenyouliang, final long eventId, String serverId, int connectTime, String protocol);

    AccountInfo getAccountInfo();

    void payReceipt(int payType, int result, Receipt receipt);

    void savePurchase(Purchase purchase);

    boolean isOrderAbsent(String orderId);

    void loadBanner();

    void loadPayConfig();

    void loadWealthInfo();
}
