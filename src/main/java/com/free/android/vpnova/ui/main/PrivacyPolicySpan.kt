/*
 * Clickable text span that opens the privacy policy page in BrowserWebActivity and is drawn
 * underlined in the text_color_t9_2 colour. With no network, a click only shows a toast and opens
 * nothing.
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

class PrivacyPolicySpan(private val fragment: MainFragment):ClickableSpan() {
    override fun onClick(widget: View) {
        if (!NetworkUtil.isNetworkAvailable(fragment.safeActivity)) {
            ToastHelper.show(fragment.safeActivity, fragment.getResources().getString(R.string.announcement_network_txt));
            return;
        }
        // The URL takes the language as a path segment; with language "en" it is the base URL
        // followed by "/html/en/privacy.html".
        val agreeUrl = AppConstants.baseUrl + "/html/" + ConfigPrefs.getLanguageOrDefault() + "/" + "privacy" + ".html";
        StatisticsManager.getInstance().onEvent(ClickReport("E00000017"));
        // The same two MainHomeActivity calls are made before the screen launches in the other
        // handlers here.
        MainHomeActivity.clearPendingAdCheck(false);
        MainHomeActivity.setBackFromAd(true);
        BrowserWebActivity.start(fragment.safeActivity, fragment.getResources().getString(R.string.menu_txt_privacy_policy), agreeUrl, false);
    }

    override fun updateDrawState(ds: TextPaint) {
        // super applies the default link colour and underline first, and the two calls after it
        // override that look.
        super.updateDrawState(ds)
        ds.setColor(fragment.getResources().getColor(R.color.text_color_t9_2));
        ds.setUnderlineText(true);
    }
}
