/*
 * Shows the consent screen and only closes it through the start button, which returns RESULT_OK to
 * the caller. The agreement and privacy links open an in-app browser page chosen by base URL and
 * current language, but only when the network is available. The welcome flag is saved as soon as
 * the screen is created.
 */
package com.free.android.vpnova.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.ui.browser.BrowserWebActivity;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.common.AppConstants;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;

public class WelComeActivity extends BaseActivity {

    private TextView startButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Logged once per creation, so recreating the activity logs the screen again.
        AppController.logEvent("screen_agree","");

        startButton = findViewById(R.id.tv_start_vpn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logEvent("screen_btn_agree","");
                StatisticsManager.getInstance().onEvent(new ClickReport("A00000002"));
                // An empty result intent is enough; the caller only needs RESULT_OK to know the
                // user agreed.
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        });

        findViewById(R.id.tv_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the page could not load, so a toast is shown and no click
                // event is reported.
                if (!NetworkUtil.isNetworkAvailable(WelComeActivity.this)) {
                    ToastHelper.show(WelComeActivity.this, getResources().getString(R.string.announcement_network_txt));
                    return;
                }
                StatisticsManager.getInstance().onEvent(new ClickReport("E00000016"));
                // Built on each tap, for example baseUrl + "/html/" + language + "/agree.html", so
                // the current language is read at click time.
                String agreementUrl = AppConstants.baseUrl + "/html/" + ConfigPrefs.getLanguageOrDefault() + "/agree.html";
                BrowserWebActivity.start(WelComeActivity.this, getResources().getString(R.string.menu_txt_user_agreement), agreementUrl, false);
            }
        });

        // Unlike the agreement link, this URL is built once in onCreate and reused by every tap on
        // the privacy link.
        String privacyUrl = AppConstants.baseUrl + "/html/" + ConfigPrefs.getLanguageOrDefault() + "/privacy.html";
        findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(WelComeActivity.this)) {
                    ToastHelper.show(WelComeActivity.this, getResources().getString(R.string.announcement_network_txt));
                    return;
                }
                StatisticsManager.getInstance().onEvent(new ClickReport("E00000017"));
                BrowserWebActivity.start(WelComeActivity.this, getResources().getString(R.string.menu_txt_privacy_policy),privacyUrl, false);
            }
        });

        // The flag is set and saved at creation time, before the user taps the start button.
        ConfigPrefs.getInstance().putBoolean("is_show_welcome", true);
        ConfigPrefs.getInstance().save();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed on, so this screen can only be left by agreeing
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
