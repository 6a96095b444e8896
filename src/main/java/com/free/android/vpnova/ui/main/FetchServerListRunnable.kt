/*
 * Refreshes user data and then picks a server for the fragment's vpnType. It always loads user
 * info, and loads invite info only when the per-user invite flag is unset. Then it fetches a fresh
 * server list through VpnConnectApi, with results handled by VerifyServerCallback, or reuses the
 * cached JSON list and passes it to selectVerifiedServer.
 */
package com.free.android.vpnova.ui.main

import android.text.TextUtils
import com.free.android.vpnova.ui.main.connect.ServerInfoListToken
import com.free.android.vpnova.ui.main.connect.VerifyServerCallback
import com.free.android.vpnova.ui.main.connect.VpnConnectPresenter
import com.free.vpn.core.module.vpnconnect.model.VpnServerInfo
import com.free.vpn.core.CoreHolder
import com.free.vpn.core.module.system.ConfigPrefs
import com.free.vpn.core.module.vpnconnect.VpnConnectApi
import com.google.gson.Gson
import com.syvitia.util.Logger

internal class FetchServerListRunnable(private val fragment: MainFragment, private val userKey: String) : Runnable {
    override fun run() {
        val vpncore = fragment.presenter as VpnConnectPresenter
        vpncore.loadUseInfo()
        if (!ConfigPrefs.getInstance().getBoolean(userKey + "is_invite_friend", false)) {
            vpncore.loadVipInvite()
        }
        val vpnType = fragment.vpnType
        try {
            Logger.e("getVerifyVpnServer is start...type:" + vpnType.toString())
            val listRst =
                ConfigPrefs.getInstance().getLong("key_vpn_server_list_rst_new", 0)
            val serverList =
                ConfigPrefs.getInstance().getString("key_vpn_server_list_new", "")
            val lastServer = ConfigPrefs.getInstance()
                .getBoolean("key_ref_now_server", false)
            // Reload from the server when the cached list is older than five minutes, empty or a refresh was requested
            if (System.currentTimeMillis() - listRst >= 300000L || TextUtils.isEmpty(serverList) || lastServer) {
                CoreHolder.getInstance().getServiceModule()
                VpnConnectApi.getServerLists2(
                    5,
                    0,
                    VerifyServerCallback(vpncore, vpncore.presenter, vpnType)
                )
            } else {
                try {
                    val type = ServerInfoListToken(vpncore).type
                    // A malformed cached list throws here and is ignored, so no server is selected
                    // on this run.
                    val serverItems: List<VpnServerInfo> =
                        Gson().fromJson<List<VpnServerInfo>>(serverList, type)
                    vpncore.selectVerifiedServer(serverItems, vpnType)
                } catch (_: Exception) {
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }
}
