/*
 * Handles redeem results for the main fragment. A failure sets svipRefreshFlag and reloads wealth
 * info with true. An error dismisses lookOverDialog if present and, only for code -202, shows
 * VpnHelper's GMT midnight text as a long toast.
 */
package com.free.android.vpnova.ui.main

import com.free.android.vpnova.feedback.VpnHelper
import com.free.android.vpnova.ui.main.connect.VpnConnectPresenter
import com.free.android.vpnova.ui.setting.contract.VipRedeemView
import com.syvitia.app.framework.util.ToastUtil

class VipRedeemListener(private val fragment: MainFragment):VipRedeemView.VipRedeemViewListener {
    override fun onOperationFailed(msg: Int) {
        fragment.svipRefreshFlag = true;
        (fragment.presenter as VpnConnectPresenter).loadWealthInfo(true);
    }

    override fun onOperationError(error: Int) {
        if (fragment.lookOverDialog != null) {
            fragment.lookOverDialog.dismiss();
        }
        if (error == -202) {
            ToastUtil.showLong(VpnHelper.getGmtMidnightText(fragment.safeActivity), 1);
        }
    }


}
