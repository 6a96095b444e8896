/*
 * When the connecting dialog asks for a trial purchase, makes the two MainHomeActivity calls used
 * before other screen launches and then opens ServerFullActivity from the fragment.
 */
package com.free.android.vpnova.ui.main

import com.free.android.vpnova.ui.main.dialog.ConnectingDialog

class TrialBuyListener(private val fragment: MainFragment):ConnectingDialog.OnConnectListener {
    override fun onTrialBuy() {
        MainHomeActivity.clearPendingAdCheck(false);
        MainHomeActivity.setBackFromAd(true);
        ServerFullActivity.startFromFragment(fragment);
    }

}
