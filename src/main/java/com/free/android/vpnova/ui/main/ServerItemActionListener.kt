/*
 * Handles taps and selection resets in the server list. A null item is ignored, an item of type 2
 * opens a fixed web address through an ACTION_VIEW intent, and any other item goes to
 * MainFragment.openServerItem. Clearing the selection blanks the stored selected server for the
 * current account.
 */
package com.free.android.vpnova.ui.main

import android.content.Intent
import android.net.Uri
import com.free.android.vpnova.ui.main.connect.VpnConnectPresenter
import com.free.android.vpnova.ui.vpnconnect.listener.ServerListAdapter
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo
import com.free.vpn.core.module.system.ConfigPrefs

class ServerItemActionListener(private val fragment: MainFragment):ServerListAdapter.ItemActionListener {
    override fun onItemClick(info: VpnServerItemInfo?) {
        if (info != null) {
            if (info.type == 2) {
                val newServerMail = Uri.parse("http://bit.ly/2GteSTF");
                fragment.startActivity(Intent(Intent.ACTION_VIEW, newServerMail));
            } else {
                fragment.openServerItem(info);
            }
        }
    }

    override fun onSelectionCleared() {
        val accountInfo = VpnConnectPresenter.getAccountInfo();
        // The key is the user ID followed by vpn_sel_server_old_new, so each account has its own
        // stored choice; with no account the prefix is empty.
        val cacheKey: String = (if (accountInfo != null) accountInfo.userId else "") + "vpn_sel_server_old_new";
        ConfigPrefs.getInstance().putString(cacheKey, "");
        ConfigPrefs.getInstance().commit();
    }
}
