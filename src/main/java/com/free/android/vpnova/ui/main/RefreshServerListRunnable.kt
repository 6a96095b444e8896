/*
 * Shows the refresh spinner, calls setServerListLoading(false) and reloads servers for the
 * fragment's current VPN type.
 */
package com.free.android.vpnova.ui.main

class RefreshServerListRunnable(private val fragment: MainFragment): Runnable {
    override fun run() {
        fragment.swipeRefreshLayout.setRefreshing(true);
        fragment.setServerListLoading(false);
        fragment.serverListController.loadServers(fragment.vpnType);
    }
}
