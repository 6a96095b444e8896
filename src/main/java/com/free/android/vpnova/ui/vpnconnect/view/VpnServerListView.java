/*
 * Declares the callback through which a server list screen gets a status, the server items, a
 * canSee value and the wealth info in one call.
 */
package com.free.android.vpnova.ui.vpnconnect.view;

import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

import java.util.List;

public interface VpnServerListView extends ActivityLifecycle {

    interface ServerListCallback {

        void onServerList(int status, List<VpnServerItemInfo> list, int canSee, WealthInfo wealthInfo);
    }
}
