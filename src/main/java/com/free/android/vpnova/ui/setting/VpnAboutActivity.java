package com.free.android.vpnova.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Task;

import com.free.android.vpnova.feedback.FeedbackPresenter;
import com.free.android.vpnova.feedback.ResultContinuation;
import com.free.android.vpnova.feedback.UploadTask;
import com.free.android.vpnova.ui.browser.BrowserWebActivity;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.util.TimeUtil2;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.util.ChannelUtils;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.common.AppConstants;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;

public class VpnAboutActivity extends BaseActivity {

    private ImageView logoView;
    private TextView versionView;
    private TextView memoView;
    private TextView idView;
    
    /**
     * Sets the length of clickTimes when the object is built, so it is the number of taps the
     * hidden gesture needs; changing it later does not resize the array.
     */
    private int clickWindowSize = 5;
    /**
     * Window in milliseconds that the oldest of the recorded taps must fall within; it is measured
     * against SystemClock.uptimeMillis().
     */
    long clickIntervalMillis = 3000L;
    /**
     * Tap times with the oldest at index 0 and the newest at the end; all slots start at zero
     * until enough taps arrive.
     */
    long[] clickTimes = new long[clickWindowSize];

    /**
     * Opens this screen from the given activity with an explicit intent and no extras.
     */
    public static void start(Activity context) {
        Intent starter = new Intent();
        starter.setClass(context, VpnAboutActivity.class);
        context.startActivity(starter);
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.menu_txt_about);
        // Hides the back button and shows the up button, which simply finishes the activity.
        titleBar.setTitleBackBtnVisibility(View.GONE);
        titleBar.setTitleUpBtnVisibility(View.VISIBLE);
        titleBar.setUpClickFinish(this);

        logoView = (ImageView) findViewById(R.id.iv_logo);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Triggers only when the last clickWindowSize taps fall within clickIntervalMillis
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                // With taps at 1000, 1500, 2000, 2500 and 3200 ms, clickTimes[0] is 1000, which is
                // at least 3200 - 3000 = 200, so the upload starts. The array is not cleared
                // afterwards, so another quick tap can start a second upload.
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (clickTimes[0] >= (SystemClock.uptimeMillis() - clickIntervalMillis)) {
                	// The waiting dialog shown here is closed in both onSuccess and onFailure.
                	showWaiting(R.string.msg_waiting, true);
                    FeedbackPresenter.FeedbackCallback callback = new FeedbackPresenter.FeedbackCallback() {
                        @Override
                        public void onSuccess() {
                        	showWaiting(R.string.msg_waiting, false);
                            ToastUtil.showShort("success");
                        }

                        @Override
                        public void onFailure() {
                        	showWaiting(R.string.msg_waiting, false);
                            ToastUtil.showShort("fail");
                        }
                    };
                    // Bolts runs UploadTask off the main thread, and the continuation runs on the
                    // UI thread, so the callback can close the dialog and show toasts.
                    Task.callInBackground(new UploadTask(VpnAboutActivity.this, true))
                            .continueWith(new ResultContinuation(callback), Task.UI_THREAD_EXECUTOR, null);
                }
            }
        });
        versionView = (TextView) findViewById(R.id.tv_version);
        // Shows the version name read through ChannelUtils.
        String version = ChannelUtils.getVersionName(this);
        versionView.setText(version);
        memoView = (TextView) findViewById(R.id.tv_memo);
        memoView.setText("Copyright \u00a9 2018 " + getResources().getString(R.string.igg_app_name_link) + " All rights Reserved");
        idView = (TextView) findViewById(R.id.tv_id);
        
        findViewById(R.id.tv_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the page is not opened; a toast explains why and the click ends
                // here.
                if (!NetworkUtil.isNetworkAvailable(VpnAboutActivity.this)) {
                    ToastHelper.show(VpnAboutActivity.this, getResources().getString(R.string.announcement_network_txt));
                    return;
                }
                // The page path follows the stored language, e.g. "en" gives baseUrl +
                // "/html/en/agree.html".
                String url = AppConstants.baseUrl + "/html/" + ConfigPrefs.getLanguageCode() + "/agree.html";
                BrowserWebActivity.start(VpnAboutActivity.this, getResources().getString(R.string.menu_txt_user_agreement), url, false);
            }
        });
        
        findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(VpnAboutActivity.this)) {
                    ToastHelper.show(VpnAboutActivity.this, getResources().getString(R.string.announcement_network_txt));
                    return;
                }
                // Only the privacy link records a click statistic before its URL is built, which
                // follows the same language-based pattern as the agreement page.
                StatisticsManager.getInstance().onEvent(new ClickReport("E00000017"));
                String url = AppConstants.baseUrl + "/html/" + ConfigPrefs.getLanguageCode() + "/privacy.html";
                BrowserWebActivity.start(VpnAboutActivity.this, getResources().getString(R.string.menu_txt_privacy_policy), url, false);
            }
        });

        // The account module's user ID wins. Otherwise the stored "app_useruid" is used, but only
        // if it parses to a positive number: the default "0" parses to 0, so the ID view keeps its
        // layout text.
        String userId = CoreHolder.getInstance().getAccountModule().getUserId();
        if (!TextUtils.isEmpty(userId)){
        	idView.setText("ID:" + userId);
        }else{
        	String uid = ConfigPrefs.getInstance().getString("app_useruid", "0");
        	if (TimeUtil2.parseLong(uid) > 0) {
        		idView.setText("ID:" + uid);
        	}
        }
    }
}
