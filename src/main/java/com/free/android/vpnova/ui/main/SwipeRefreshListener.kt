/*
 * On a pull-to-refresh gesture, marks swipe loading and reloads servers for the fragment's current
 * VPN type.
 */
package com.free.android.vpnova.ui.main

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class SwipeRefreshListener(private val fragment: MainFragment):SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.setSwipeLoading(true);
        fragment.serverListController.loadServers(fragment.vpnType);
    }

}
