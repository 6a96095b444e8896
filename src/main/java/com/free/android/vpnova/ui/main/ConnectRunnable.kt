/*
 * Handles what follows a stop request from MainFragment. It first cancels the presenter's web
 * socket and shuts down its OkHttp dispatcher executor, then continues only when the network is
 * up, no connect event is pending and stopVpnFlag is set. It reloads wealth and VIP-trial info and
 * then picks a path by the stored svip tier: paid tiers ask the presenter to stop the server
 * directly, and others open VpnServerConnectStopActivity, may show the loaded interstitial and
 * queue a native ad load. connectEventId is cleared at the early exit and at the end, but not when
 * no current server is set.
 */
package com.free.android.vpnova.ui.main

import com.free.android.vpnova.feedback.VpnHelper
import com.free.android.vpnova.ui.main.connect.VpnConnectPresenter
import com.free.android.vpnova.ui.vpnconnect.VpnServerConnectStopActivity
import com.free.vpn.core.module.system.ConfigPrefs
import com.syvitia.util.NetworkUtil

class ConnectRunnable(private val fragment: MainFragment):Runnable {
    override fun run() {
        val presenter: VpnConnectPresenter = fragment.presenter as VpnConnectPresenter;
        try {
            if (presenter.webSocket != null) {
                presenter.webSocket.cancel();
                // Shutting down the dispatcher's executor stops the client from taking further
                // calls; any exception in this teardown is caught, so the checks below still run.
                presenter.okHttpClient.dispatcher.executorService.shutdown();
            }
        } catch (e: Exception) {

        }
        // Example: with connectEventId at 5 the method returns here and leaves it at 0, so that
        // value does not block the next run.
        if (!NetworkUtil.isNetworkAvailable(fragment.safeActivity) || MainFragment.connectEventId > 0 || !MainFragment.stopVpnFlag) {
            MainFragment.connectEventId = 0;
            return;
        }
        (fragment.presenter as VpnConnectPresenter).loadWealthInfo(false);
        (fragment.presenter as VpnConnectPresenter).loadVipTrialInfo(false);
        // The user ID prefixes the per-account svip key; with no account the prefix is left empty.
        var userId = ""
        if (VpnConnectPresenter.getAccountInfo() != null) {
            userId = VpnConnectPresenter.getAccountInfo().userId;
        }
        val serverItem = presenter.currentServer;
        val msgBean = presenter.connectInfo;
        if (serverItem == null) {
            return;
        }
        val svipType: String = ConfigPrefs.getInstance().getString(userId + "_key_svip_type", "free");
        // The direct stop needs an unexpired svip whose lower-cased type is none of free, svip0
        // and svip2, so "SVIP1" takes this branch, while "Svip2" or an expired account goes to the
        // stop screen.
        if (!VpnHelper.isSvipExpired() && svipType.lowercase() != "free" && svipType.lowercase() != "svip0" && svipType.lowercase() != "svip2") {
            presenter.requestVpnServerStop(serverItem.is_new_center > 0, msgBean.eventid, serverItem.code, serverItem.area, serverItem.name);
        } else {
            try {
                MainHomeActivity.clearPendingAdCheck(false);
                MainHomeActivity.setBackFromAd(true);
                // is_new_center above 0 is turned into the boolean new-center flag, here and in
                // the direct-stop call.
                VpnServerConnectStopActivity.launch(fragment.safeActivity, serverItem.id, serverItem.code, serverItem.area, serverItem.name, serverItem.img, serverItem.vpnType, msgBean.ip, msgBean.port, msgBean.eventid, serverItem.is_new_center > 0);
                // The interstitial is shown only if it has been created and has finished loading.
                if (fragment.rewardInterstitialAd != null && fragment.rewardInterstitialAd.isLoaded()) {
                    fragment.rewardInterstitialAd.show();
                }
                // With no native ad in the small view, a reload is posted to the root view's
                // queue; it is skipped if a top ad load is already running, and it uses the first
                // top ad ID.
                if (!fragment.smallAdView.hasNativeAd) {
                    val runnableInit = object : Runnable {
                        override fun run() {
                            if (!fragment.topAdLoading) {
                                fragment.loadAdUnitIds();
                                fragment.loadNativeAd(fragment.topAdIds[0]);
                            }
                        }
                    }
                    fragment.rootView.post(runnableInit);
                }
            } catch (e: Exception) {

            }
        }
        MainFragment.connectEventId = 0;
    }
}
