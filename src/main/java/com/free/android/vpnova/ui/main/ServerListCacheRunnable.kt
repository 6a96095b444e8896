/*
 * Logs the server-list screen statistics only when the cached server list is empty or stale.
 */
package com.free.android.vpnova.ui.main

import android.text.TextUtils
import com.free.android.vpnova.AppController
import com.free.vpn.core.event.ClickReport
import com.free.vpn.core.module.system.ConfigPrefs
import com.syvitia.libstatistics.StatisticsManager

class ServerListCacheRunnable(private val fragment: MainFragment): Runnable {
    override fun run() {
        // The same cache and timestamp keys that ServerListPresenter writes.
        val timestamp: Long = ConfigPrefs.getInstance().getLong("key_vpn_server_list_rst_new", 0)
        val cache: String = ConfigPrefs.getInstance().getString("key_vpn_server_list_new", "")
        // Stale means at least 300000 ms (five minutes) since the stored timestamp. A 4-minute-old
        // timestamp with a non-empty cache logs nothing, and the default timestamp of 0 always
        // counts as stale.
        if (System.currentTimeMillis() - timestamp >= 5 * 60 * 1000 || TextUtils.isEmpty(cache)) {
            AppController.logEvent("screen_serverlist", "")
            StatisticsManager.getInstance().onEvent(ClickReport("G00000004"))
            AppController.logEvent("nopen_sviplist", "")
        }
    }
}
