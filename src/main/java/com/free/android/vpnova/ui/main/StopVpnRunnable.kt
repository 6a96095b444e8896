/*
 * Stops the VPN: it clears the stop flag, stops the VPN process, resets the presenter's retryCount
 * to -1 and updates the notification with state 2.
 */
package com.free.android.vpnova.ui.main

import com.free.android.vpnova.ui.main.connect.VpnConnectPresenter

class StopVpnRunnable(private val fragment: MainFragment):Runnable {
    override fun run() {
        fragment.setStopVpnFlag(false);
        fragment.stopVpnProcess();
        System.runFinalization();
        (fragment.presenter as VpnConnectPresenter).retryCount = -1;
        fragment.showVpnNotification(2, "");
    }
}
