/*
 * Runs the home screen's svip checks in a fixed order against ConfigPrefs flags. The red dot shows
 * until key_show_svip_getad_red is set. While key_show_svip_ad_free is unset, an active paid tier
 * sets that flag and any other account is offered SvipReceiveDialog. Once the flag is set, a WiFi
 * protection dialog shows a single time and the svip ad is refreshed, and because the middle step
 * can set the flag, the later steps may run in the same pass.
 */
package com.free.android.vpnova.ui.main

import android.os.Handler
import android.view.View
import com.free.android.vpnova.feedback.VpnHelper
import com.free.android.vpnova.ui.main.connect.VpnConnectPresenter
import com.free.android.vpnova.ui.main.dialog.SvipReceiveDialog
import com.free.android.vpnova.ui.main.dialog.WifiProtectionDialog
import com.free.android.vpnova.ui.setting.RewardedAdActivity
import com.free.vpn.core.event.ClickReport
import com.free.vpn.core.module.system.ConfigPrefs
import com.google.android.gms.ads.AdRequest
import com.syvitia.app.framework.util.DialogUtil
import com.syvitia.libstatistics.StatisticsManager

class SvipCheckRunnable(private val fragment: MainFragment):Runnable {
    override fun run() {
        if (!ConfigPrefs.getInstance().getBoolean("key_show_svip_getad_red", false)) {
            fragment.svipRedDotImage.setVisibility(View.VISIBLE);
        } else {
            fragment.svipRedDotImage.setVisibility(View.GONE);
        }
        // The svip dialog shows again on each run until this flag is set, and this class sets it
        // only on the paid-tier path.
        if (!ConfigPrefs.getInstance().getBoolean("key_show_svip_ad_free", false)) {
            val accountInfo = VpnConnectPresenter.getAccountInfo();
            val userId: String = if (accountInfo != null) accountInfo.userId else "";
            val svipType: String = ConfigPrefs.getInstance().getString(userId + "_key_svip_type", "free");
            // Same tier test as ConnectRunnable: an unexpired svip whose lower-cased type is not
            // free, svip0 or svip2, for example "svip1".
            if (!VpnHelper.isSvipExpired() && svipType.lowercase() != "free" && svipType.lowercase() != "svip0" && svipType.lowercase() != "svip2") {
                ConfigPrefs.getInstance().putBoolean("key_show_svip_ad_free", true);
                ConfigPrefs.getInstance().commit();
            } else {
                SvipReceiveDialog(fragment.safeActivity, object: SvipReceiveDialog.OnSvipActionListener {
                    override fun onGetSvip() {
                        StatisticsManager.getInstance().onEvent(ClickReport("freesvip_home"));
                        MainHomeActivity.clearPendingAdCheck(false);
                        MainHomeActivity.setBackFromAd(true);
                        // The ad load is posted to a Handler on the current thread's looper, and
                        // it loads only if VpnHelper allows banners for this user.
                        Handler().post(object:Runnable {
                            override fun run() {
                                if (VpnHelper.isBannerAllowedForUser()) {
                                    fragment.svipAdLoader.loadAd(AdRequest.Builder().build());
                                }
                            }
                        });
                        // The rewarded screen opens with request code 222 only when
                        // isNewBannerNotBanned is true; the ad load queued above does not depend
                        // on this.
                        if (VpnHelper.isNewBannerNotBanned()) {
                            RewardedAdActivity.startFromFragment(fragment, 222);
                        }
                    }

                    override fun onDismissed() {
                        fragment.refreshSvipAd();
                    }

                }).show();
            }
        }
        // Example: on a first run with a paid tier, the ad-free flag was just set above, so this
        // shows the WiFi dialog and sets key_show_auto_wifi_connect, and later runs skip it.
        if (!ConfigPrefs.getInstance().getBoolean("key_show_auto_wifi_connect", false) && ConfigPrefs.getInstance().getBoolean("key_show_svip_ad_free", false)) {
            val wifiConnHelper: WifiProtectionDialog = WifiProtectionDialog(fragment.safeActivity);
            // The dialog is built with DialogUtil only when the helper does not have one yet.
            if (wifiConnHelper.dialog == null) {
                wifiConnHelper.dialog = DialogUtil.createViewDialog(wifiConnHelper.getContext(), wifiConnHelper, true);
            }
            wifiConnHelper.dialog.show();

            ConfigPrefs.getInstance().putBoolean("key_show_auto_wifi_connect", true);
            ConfigPrefs.getInstance().commit();
        }
        if (ConfigPrefs.getInstance().getBoolean("key_show_svip_ad_free", false)) {
            fragment.refreshSvipAd();
        }
    }
}
