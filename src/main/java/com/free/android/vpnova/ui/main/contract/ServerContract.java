/*
 * Declares only the callback a server view implements; the contract adds nothing to
 * ActivityLifecycle. Its methods deliver a chosen server item, with or without a pay flag, and
 * connection info with an auto-connect flag. They also carry codes, messages, errors and a load
 * count, and signal that UID, login push or use info has arrived.
 */
package com.free.android.vpnova.ui.main.contract;

import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.free.vpn.core.module.vpnconnect.model.VpnServerConnectInfo;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

public interface ServerContract extends ActivityLifecycle {

    interface Callback {

        void onServerSelected(VpnServerItemInfo selected);

        void onServerSelectedWithFlag(VpnServerItemInfo serverInfo, boolean pay);

        void onServerConnectInfo(VpnServerConnectInfo serverConnectInfo, Boolean isAutoConnect);

        void onFlagChanged(boolean pay);

        void onCodeMessage(int conectCode, String message);

        void onServerError(int stateCode);

        void onServerLoads(int loads);

        void onPairFlags(boolean b1, boolean b2);

        void onResultFlag(int resultCode, boolean isBusy);

        void onUidInfoLoaded();

        void onLoginPush();

        void onUseInfoLoaded();
    }
}
