/*
 * Syncs the UI with the VPN's actual state. When a VPN is running, it posts work to rootView that
 * reloads the saved server and connect info from prefs into the presenter. That work then replays
 * the connected-state UI: fade out the data layout, refresh the state, and after two 400 ms delays
 * show the dashboard and resume the elapsed timer. When no VPN is running, it clears the stored
 * running and connecting flags instead.
 */
package com.free.android.vpnova.ui.main

import android.view.View
import com.free.android.vpnova.ui.main.connect.VpnConnectPresenter
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo
import com.free.android.vpnova.ui.widget.AnimationShowUtils
import com.free.vpn.core.module.system.ConfigPrefs
import com.free.vpn.core.module.vpnconnect.model.VpnServerConnectInfo
import com.google.gson.Gson

internal class CheckRunningStateRunnable(private val fragment: MainFragment) : Runnable {
    override fun run() {
        if (MainFragment.isVpnRunning()) {
            val isVpnConnect = true
            // Restore the saved server of the running connection and show the connected state
            fragment.rootView.post {
                try {
                    val accountInfo = VpnConnectPresenter.getAccountInfo()
                    // With no account the prefix is empty, so the keys read are plain
                    // "vpn_connect_server_json" and "vpn_connect_server_info_json".
                    val userId = if (accountInfo != null) accountInfo.userId else ""
                    val gson = Gson()
                    // An empty pref string gives null here, and the null is stored in the
                    // presenter unchanged.
                    val server = gson.fromJson(
                        ConfigPrefs.getInstance().getString(userId + "vpn_connect_server_json", ""),
                        VpnServerItemInfo::class.java
                    )
                    val connectInfo = gson.fromJson(
                        ConfigPrefs.getInstance()
                            .getString(userId + "vpn_connect_server_info_json", ""), VpnServerConnectInfo::class.java
                    )
                    (fragment.presenter as VpnConnectPresenter).currentServer = server
                    (fragment.presenter as VpnConnectPresenter).connectInfo = connectInfo
                    fragment.applyServerJson(Gson().toJson(server), false)
                    (fragment.presenter as VpnConnectPresenter).retryCount = 0
                } catch (e: Exception) {
                    // Any failure above skips all the UI steps and flag resets below.
                    return@post
                }
                // The connecting flag is cleared both in memory and in prefs before the connected
                // UI is shown.
                MainFragment.connectingState = false
                ConfigPrefs.getInstance().putBoolean("key_new_open_connecting", false)
                ConfigPrefs.getInstance().apply()
                AnimationShowUtils.fadeByState(
                    fragment.dataLayout,
                    AnimationShowUtils.AnimationState.STATE_HIDDEN,
                    300
                )
                fragment.refreshConnectState(isVpnConnect)
                // The nested delays put the dashboard step about 800 ms after this point, well
                // after the 300 ms fade-out ends.
                fragment.rootView.postDelayed({
                    fragment.rootView.postDelayed({
                        fragment.dataLayout.clearAnimation()
                        fragment.dataLayout.visibility = View.GONE
                        AnimationShowUtils.fadeByState(
                            fragment.dashboardLayout,
                            AnimationShowUtils.AnimationState.STATE_SHOW,
                            300
                        )
                        fragment.speedTextView.text = "- -"
                        // The timer resumes from the stored connect time, or 0 if none was saved,
                        // so this must be set before startConnectingTimer.
                        fragment.connectElapsedStart = ConfigPrefs.getInstance()
                            .getLong("key_connect_time", 0)
                        fragment.startConnectingTimer()
                        fragment.showConnectedState(true)
                    }, 400)
                }, 400)
            }
        } else {
            // With no VPN running, all three flags are reset so later reads don't report a running
            // or connecting state.
            ConfigPrefs.getInstance().putBoolean("key_new_open_isrun", false)
            ConfigPrefs.getInstance().putBoolean("key_new_ss_isrun", false)
            ConfigPrefs.getInstance().putBoolean("key_new_open_connecting", false)
            ConfigPrefs.getInstance().apply()
        }
    }
}
