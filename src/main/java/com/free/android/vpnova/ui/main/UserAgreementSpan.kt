/*
 * Clickable span for the user agreement link. It follows the same flow and styling as
 * PrivacyPolicySpan, but it reports E00000016 and opens the agree page titled with
 * menu_txt_user_agreement.
 */
package com.free.android.vpnova.ui.main

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.free.android.vpnova.ui.browser.BrowserWebActivity
import com.free.android.vpnova.ui.widget.ToastHelper
import com.freevpn.android.nova.R
import com.syvitia.util.NetworkUtil
import com.syvitia.app.common.AppConstants
import com.free.vpn.core.event.ClickReport
import com.free.vpn.core.module.system.ConfigPrefs
import com.syvitia.libstatistics.StatisticsManager

class UserAgreementSpan(private val fragment: MainFragment):ClickableSpan() {
    override fun onClick(widget: View) {
        if (!NetworkUtil.isNetworkAvailable(fragment.safeActivity)) {
            ToastHelper.show(fragment.safeActivity, fragment.getResources().getString(R.string.announcement_network_txt));
            return;
        }
        StatisticsManager.getInstance().onEvent(ClickReport("E00000016"));
        // With language "en" the URL is the base URL followed by "/html/en/agree.html".
        val agreeUrl = AppConstants.baseUrl + "/html/" + ConfigPrefs.getLanguageOrDefault() + "/" + "agree" + ".html";
        MainHomeActivity.clearPendingAdCheck(false);
        MainHomeActivity.setBackFromAd(true);
        BrowserWebActivity.start(fragment.safeActivity, fragment.getResources().getString(R.string.menu_txt_user_agreement), agreeUrl, false);
    }

    override fun updateDrawState(ds: TextPaint) {
        // super applies the default link look first, and the colour and underline set after it
        // override that.
        super.updateDrawState(ds)
        ds.setColor(fragment.getResources().getColor(R.color.text_color_t9_2));
        ds.setUnderlineText(true);
    }
}
