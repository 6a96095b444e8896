/*
 * Shows the signed-in user's earned VPN minutes and a list of reward tasks, and runs five-minute
 * cooldown countdowns on the two ad-task buttons. A VipCenterPresenter, created in
 * createLifecycle, loads the summary and task config and calls back into the listener methods
 * here, which fill the header views and the VipTaskAdapter. Task taps are routed by key to sign,
 * invite, invite-code or rewarded-ad screens. EventBus status events trigger a reload or start an
 * ad cooldown driven by handler messages 888 and 999. Cooldown end times are saved to ConfigPrefs
 * in onDestroy so that onConfigLoaded can resume them later.
 */
package com.free.android.vpnova.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.ui.login.LoginActivity;
import com.free.android.vpnova.ui.setting.adapter.VipTaskAdapter;
import com.free.android.vpnova.ui.setting.contract.VipSummaryView;
import com.free.android.vpnova.ui.setting.presenter.VipCenterPresenter;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.util.JsonUtil;
import com.free.vpn.core.util.TimeUtil2;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.Config;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.free.vpn.core.module.vpnconnect.model.VipSign;
import com.free.vpn.core.module.vpnconnect.model.VipSummary;
import com.freevpn.android.nova.R;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.riseNumber.RiseNumberTextView;
import com.syvitia.libstatistics.StatisticsManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself on EventBus at the end of onCreate and unregisters in onDestroy, so status
 * events only reach a live screen.
 */
public class VipMainInfoActivity extends BaseActivity implements VipSummaryView.VipSummaryViewListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView remainTxt;
    private TextView totalTxt;
    private TextView todayTxt;
    private RiseNumberTextView remainTimeView;
    private TextView totalTimeView;
    private TextView todayTimeView;


    /**
     * Null when nobody is signed in; task taps then open login instead of running the task.
     */
    AccountInfo accountInfo;
    VipTaskAdapter adapter;

    private String userId = "";

    /**
     * Buttons of the click-ad and video-ad rows, taken from the adapter when tapped, on each
     * countdown tick and when config loads; the ad events style whichever button is held here.
     */
    TextView clickButton, videoButton;

    /**
     * Estimated wall-clock end of each cooldown, refreshed on every tick and persisted in
     * onDestroy; zero means no countdown ran on this screen.
     */
    private long lastClickTime = 0;
    private long lastVideoTime = 0;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, VipMainInfoActivity.class);
        activity.startActivity(intent);
    }

    // Counts the ad buttons down once per second until they can be used again
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 888:
                    // A reload rebinds the rows: each tick takes the ad row's button again.
                    clickButton = adapter.clickButton;
                    if (null != clickButton) {
                        // msg.obj holds the remaining milliseconds, boxed either as an int from
                        // the ad event or as a long from onConfigLoaded, so it is parsed through
                        // its string form.
                        int remaining = Integer.parseInt(String.valueOf(msg.obj));
                        lastClickTime = System.currentTimeMillis() + TimeUtil2.toLong(remaining);
                        // Whole seconds left; starting at 300000 the labels go 300 s, 299 s, down
                        // to 1 s, then 0 re-enables the button.
                        int temp2 = remaining / 1000;
                        if (temp2 > 0) {
                            clickButton.setEnabled(false);
                            clickButton.setText(temp2 + " s");
                        }
                        Message message2 = Message.obtain();
                        message2.what = 888;
                        message2.obj = remaining - 1000;
                        // Each tick schedules the next one a second later with 1000 ms less, so
                        // the chain stops on its own once under a second remains.
                        if (temp2 > 0) {
                            sendMessageDelayed(message2, 1000);
                        } else {
                            updateButton(clickButton, true, true, "");
                        }
                    }
                    break;
                case 999:
                    // Same countdown as case 888, but for the video-ad row, its own cooldown end
                    // time and message code 999.
                    videoButton = adapter.viewButton;
                    if (null != videoButton) {
                        int remaining = Integer.parseInt(String.valueOf(msg.obj));
                        lastVideoTime = System.currentTimeMillis() + TimeUtil2.toLong(remaining);
                        int temp = remaining / 1000;
                        if (temp > 0) {
                            videoButton.setEnabled(false);
                            videoButton.setText(temp + " s");
                        }
                        Message message = Message.obtain();
                        message.what = 999;
                        message.obj = remaining - 1000;
                        if (temp > 0) {
                            sendMessageDelayed(message, 1000);
                        } else {
                            updateButton(videoButton, true, true, "");
                        }
                    }
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpnmain);
        setTitle(R.string.earn_title_vip);
        // Only the up button is shown, and it finishes this activity.
        titleBar.setTitleBackBtnVisibility(View.GONE);
        titleBar.setTitleUpBtnVisibility(View.VISIBLE);
        titleBar.setUpClickFinish(this);


        titleBar.setTitleRightText(R.string.invite_tittle_instructions);
        titleBar.setTitleRightTextClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The instructions dialog shows today's GMT midnight converted to the device time
                // zone, so in a UTC+8 zone the tip reads 08:00:00.
                TimeZone tz = TimeZone.getDefault();
                Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                instance.set(Calendar.HOUR_OF_DAY, 0);
                instance.set(Calendar.MINUTE, 0);
                instance.set(Calendar.SECOND, 0);
                // Only the time of day is formatted, so the date part and the leftover
                // milliseconds of the calendar do not affect the text.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                sdf.setTimeZone(tz);
                String formatDate = DateUtil.formatDate(instance.getTimeInMillis(), sdf);
                String string = getString(R.string.offer_txt_tips2, formatDate);
                DialogUtil.showOkDialog(VipMainInfoActivity.this, string, "", R.string.common_btn_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });


        remainTimeView = (RiseNumberTextView) findViewById(R.id.tv_remain_time);
        remainTxt = (TextView) findViewById(R.id.tv_remain_txt);

        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        totalTxt = (TextView) findViewById(R.id.tv_total_txt);

        todayTimeView = (TextView) findViewById(R.id.tv_today_time);
        todayTxt = (TextView) findViewById(R.id.tv_today_txt);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Default row params are overridden so each task row spans the full width and wraps its
        // height.
        layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        // 设置布局管理器
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VipTaskAdapter(this);

        recyclerView.setAdapter(adapter);

        adapter.listener = new VipTaskAdapter.VipTaskListener() {
            @Override
            public void onTaskAction(Config t) {
                // Checks run in order: signed in, task marked clickable, network available; the
                // first failure shows login or a toast and nothing else happens.
                if (accountInfo == null) {
                    LoginActivity.start(VipMainInfoActivity.this);
                    return;
                }
                if (!t.getIsclick()) {
                    ToastUtil.showShort(getResources().getString(R.string.offer_txt_tips));
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(VipMainInfoActivity.this)) {
                    ToastHelper.show(VipMainInfoActivity.this, getResources().getString(R.string.announcement_network_txt));
                    return;
                }

                String key = t.getKey();
                // Sign-in opens only when the presenter already holds a non-empty sign config; it
                // passes that config as JSON, the streak day, whether today is already signed
                // (signToday above 0) and today's value, with request code 789.
                if ("sign".equals(key)) {  //签到
                    Map<String, Object> temp = ((VipCenterPresenter) getActivityLifecycle()).signConfig;
                    if (null != temp && temp.size() > 0) {
                        StatisticsManager.getInstance().onEvent(new ClickReport("C00000003"));
                        VipEveryDaySignActivity.start(VipMainInfoActivity.this, JsonUtil.toJson(temp), ((VipCenterPresenter) getActivityLifecycle()).signDay, ((VipCenterPresenter) getActivityLifecycle()).signToday > 0, ((VipCenterPresenter) getActivityLifecycle()).signToday, 789);
                    }
                    return;

                } else if ("invite_friend".equals(key)) {  //邀请
                    StatisticsManager.getInstance().onEvent(new ClickReport("C00000004"));
                    VipInviteActivity.startFromActivity(VipMainInfoActivity.this);
                    return;
                } else if ("input_code".equals(key)) { //输入邀请码
                    StatisticsManager.getInstance().onEvent(new ClickReport("C00000005"));
                    // Request code 987 makes onActivityResult close this screen when the
                    // invite-code screen returns RESULT_OK.
                    VipInviteCodeActivity.startFromActivity(VipMainInfoActivity.this, 987);
                    return;
                } else if ("click".equals(key)) { //点赞广告
                    StatisticsManager.getInstance().onEvent(new ClickReport("C00000006"));
                    // The adapter's button is captured at click time for the ad's result; the
                    // countdown takes the row's button again on each tick.
                    clickButton = adapter.clickButton;
                    // Request code 222 is not handled in onActivityResult; the cooldown starts
                    // from the status events received in onEventMainThread.
                    RewardedAdActivity.startWithAdFromActivity(VipMainInfoActivity.this, "click", 222);
                    return;
                } else if ("view".equals(key)) { //查看视频广告
                    StatisticsManager.getInstance().onEvent(new ClickReport("C00000007"));
                    videoButton = adapter.viewButton;
                    RewardedAdActivity.startWithAdFromActivity(VipMainInfoActivity.this, "view", 222);
                    return;
                }
            }
        };

        refreshData();

        EventBus.getDefault().register(this);

    }

    /**
     * Resets the header to its loading state, reads the current account and asks the presenter for
     * a summary; the results come back through onSummaryLoaded and onConfigLoaded, and
     * onVipLoadFinished or onVipError hides the progress.
     */
    private void refreshData() {
        remainTxt.setText(getResources().getString(R.string.earn_txt_left) + "(min)");
        totalTxt.setText(getResources().getString(R.string.earn_txt_cumulative_earn) + "(min)");
        todayTxt.setText(getResources().getString(R.string.earn_txt_today_earn) + "(min)");

        getActivityLifecycle();

        accountInfo = VipCenterPresenter.getAccountInfo();
        remainTimeView.setText(getResources().getString(R.string.earn_txt_offer));
        // Without an account the remaining-time caption is hidden and both counters read zero
        // until data arrives.
        if (null == accountInfo) {
            remainTxt.setVisibility(View.GONE);
            totalTimeView.setText("0");
            todayTimeView.setText("0");
        } else {
            userId = accountInfo.getUserId();
        }
        showWaiting(R.string.msg_waiting, true);

        ((VipCenterPresenter) getActivityLifecycle()).loadVipSummary(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCodes statusCodes) {
        // code100 triggers a full reload; code302 and code301 finish the click-ad and video-ad
        // rewards and start their cooldowns.
        if (statusCodes.action == StatusCodes.code100) {
            refreshData();
        } else if (statusCodes.action == StatusCodes.code302) {
            ConfigPrefs preferences = ConfigPrefs.getInstance();
            // Tracks how many click ads were finished today: the count goes up if the stored date
            // is today, otherwise it restarts at 1, and the date is then stamped to today.
            int videoCount = preferences.getInt("key_ad_click_count", 0);
            String videoTime = preferences.getString("key_ad_click_time", "");
            if (videoTime.equals(DateUtil.currentDate())) {
                preferences.putInt("key_ad_click_count", videoCount + 1);
            } else {
                preferences.putInt("key_ad_click_count", 1);
            }
            preferences.putString("key_ad_click_time", DateUtil.currentDate());
            preferences.commit();

            try {
                Message obtain = handler.obtainMessage();
                obtain.what = 888;
                // A cooldown of 5 * 60 * 1000 = 300000 ms whose first tick arrives a second later
                // and disables the button.
                obtain.obj = 5 * 60 * 1000;
                handler.sendMessageDelayed(obtain, 1000);
            } catch (IllegalStateException unused) {
            }
            // Until that first tick the button shows the "again" label, enabled, because the text
            // passed is empty.
            updateButton(clickButton, false, false, "");
        } else if (statusCodes.action == StatusCodes.code301) {
            ConfigPrefs preferences = ConfigPrefs.getInstance();
            // Same daily counter as above, under the video-ad keys.
            int videoCount = preferences.getInt("key_ad_video_count", 0);
            String videoTime = preferences.getString("key_ad_video_time", "");
            if (videoTime.equals(DateUtil.currentDate())) {
                preferences.putInt("key_ad_video_count", videoCount + 1);
            } else {
                preferences.putInt("key_ad_video_count", 1);
            }
            preferences.putString("key_ad_video_time", DateUtil.currentDate());
            preferences.commit();
            try {
                Message obtain = handler.obtainMessage();
                obtain.what = 999;
                obtain.obj = 5 * 60 * 1000;
                handler.sendMessageDelayed(obtain, 1000);
            } catch (IllegalStateException unused2) {
            }
            updateButton(videoButton, false, false, "");
        }
    }

    @Override
    public void onDestroy() {

        // Saves the cooldown end times so that onConfigLoaded can resume the countdown when the
        // screen opens again; zero means no countdown ran, so nothing is written.
        if (lastVideoTime > 0) {
            ConfigPrefs.getInstance().putLong("key_ad_video_lasttime", lastVideoTime);
        }

        if (lastClickTime > 0) {
            ConfigPrefs.getInstance().putLong("key_ad_click_lasttime", lastClickTime);
        }

        ConfigPrefs.getInstance().commit();

        if (null != handler) {
            try {
                // Drops pending countdown ticks so none of them touch the views after the activity
                // is gone.
                handler.removeCallbacksAndMessages(null);
            } catch (Exception ignore) {

            }
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are acted on; cancelled child screens leave the UI unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 789) {   //refresh sign
            //update sign UI
            int signDay = data.getIntExtra("sign_day", 0);
            String signValue = data.getStringExtra("sign_value");
            if (!TextUtils.isEmpty(signValue)) {
                int minutes = TimeUtil2.toInt(signValue);
                ((VipCenterPresenter) getActivityLifecycle()).signDay = signDay;
                ((VipCenterPresenter) getActivityLifecycle()).signToday = minutes * 60;

                int remainTemp = ((VipCenterPresenter) getActivityLifecycle()).remainTime / 60 + minutes;
                int totalTemp = ((VipCenterPresenter) getActivityLifecycle()).totalTime / 60 + minutes;
                int todayTemp = ((VipCenterPresenter) getActivityLifecycle()).todayTime / 60 + minutes;

                ((VipCenterPresenter) getActivityLifecycle()).remainTime = remainTemp;
                ((VipCenterPresenter) getActivityLifecycle()).totalTime = totalTemp;
                ((VipCenterPresenter) getActivityLifecycle()).todayTime = todayTemp;


                showRemainTime(remainTemp);
                totalTimeView.setText(String.valueOf(TimeUtil2.formatNumber(totalTemp)));
                todayTimeView.setText(String.valueOf(TimeUtil2.formatNumber(todayTemp)));

                // Stores the new value on the sign row so the list shows it; only the first row
                // keyed "sign" is changed.
                List<Config> t = adapter.items;
                for (int i = 0; i < t.size(); i++) {
                    if ("sign".equals(t.get(i).getKey())) {
                        t.get(i).setClickvalue(signValue);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();

            }
        } else if (requestCode == 987) {
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void updateButton(TextView button, boolean isEnable, boolean needClick, String text) {
        if (isEnable) {
            button.setText(getResources().getString(R.string.offer_btn_click));
            button.setBackground(getResources().getDrawable(R.drawable.btn_vip_task_sel));
            ColorStateList color = getResources().getColorStateList(R.color.btn_vip_task_font_sel);
            if (null != color) button.setTextColor(color);
            button.setEnabled(needClick);
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.btn_vip_task_enabled_sel));
            ColorStateList color = getResources().getColorStateList(R.color.btn_vip_task_font_enabled_sel);
            if (null != color) button.setTextColor(color);
            if (!TextUtils.isEmpty(text)) {
                button.setText(text);
                button.setEnabled(false);
            } else {
                button.setText(getResources().getString(R.string.offer_btn_again));
                button.setEnabled(true);
            }
        }
    }

    private void showRemainTime(int remainTime) {
        remainTxt.setVisibility(View.VISIBLE);
        // Values above 100000000 are shown as a truncated count with a "B" suffix, so 250000000
        // becomes "2B"; smaller values animate up from 0 with setDuration(1000).
        if (remainTime > 100000000) {
            remainTimeView.setText(remainTime / 100000000 + "B");
        } else {
            remainTimeView.fromNumber = 0;
            remainTimeView.setNumber(remainTime);
            remainTimeView.setDuration(1000);
            remainTimeView.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back simply finishes this activity, with no extra handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The sign, status, pay and pay-info callbacks do nothing on this screen; only the summary,
     * config, error and finish callbacks update it.
     */
    @Override
    public final void onSignLoaded(VipSign t) {

    }

    @Override
    public final void onSignError(int err) {

    }

    @Override
    public final void onVipStatusError(int err) {

    }

    @Override
    public final void onVipError(int err) {
        // Hides the waiting progress before the error toast, which refreshData left showing.
        showProgress("", false, true);
        ToastUtil.showShort(ErrorMessages.getErrorMessage(err));
    }

    @Override
    public final void onVipPayError(int err) {

    }

    @Override
    public final void onPayInfoLoaded(List<SVipPayInfo> payInfo) {

    }

    @Override
    public final void onSummaryLoaded(VipSummary summary) {
        // The remaining time is divided by 60 for display, and any positive value under 60 shows
        // as 1, so 45 shows 1 and 150 shows 2; zero or less brings back the offer text and hides
        // the caption.
        if (summary.getRemain_time() > 0) {
            if (summary.getRemain_time() < 60) {
                showRemainTime(1);
            } else {
                showRemainTime(summary.getRemain_time() / 60);
            }
        } else {
            remainTimeView.setText(getResources().getString(R.string.earn_txt_offer));
            remainTxt.setVisibility(View.GONE);
        }
        totalTimeView.setText(String.valueOf(TimeUtil2.formatNumber(summary.getTotal_time() / 60)));
        todayTimeView.setText(String.valueOf(TimeUtil2.formatNumber(summary.getToday_time() / 60)));
    }

    @Override
    public final void onPaySucceeded() {

    }

    @Override
    public final void onPayFailed(int err) {

    }

    @Override
    public final void onConfigLoaded(List<Config> config) {

        // Rows are marked visible only when an account is present, and the tasks are then given to
        // the adapter.
        adapter.setVisible(accountInfo != null);
        adapter.setTasks(config);
        //init button status
        recyclerView.post(new Runnable() {
            @Override
            public void run() {

                long clickAdTime = ConfigPrefs.getInstance().getLong("key_ad_click_lasttime", 0);
                long videoAdTime = ConfigPrefs.getInstance().getLong("key_ad_video_lasttime", 0);
                long currentTime = System.currentTimeMillis();
                // The remaining cooldown is the saved end time minus now; only more than a second
                // left resumes, so a saved end 120000 ms ahead shows "120 s" and ticks again a
                // second later.
                long temp = clickAdTime - currentTime;
                if (temp > 1000) {
                    clickButton = adapter.clickButton;
                    int count = ConfigPrefs.getInstance().getInt("key_ad_click_count", 0);
                    // The countdown resumes only while the stored daily click-ad count is at most
                    // 3.
                    if (count <= 3) {
                        try {
                            Message obtain = handler.obtainMessage();
                            obtain.what = 888;
                            obtain.obj = temp;
                            handler.sendMessageDelayed(obtain, 1000);
                        } catch (IllegalStateException unused) {
                        }
                        updateButton(clickButton, false, false, String.valueOf(temp / 1000) + " s");
                    }
                }
                // Same resume check, but for the video-ad row, using its own saved end time, daily
                // count and message code 999.
                temp = videoAdTime - currentTime;
                if (temp > 1000) {
                    videoButton = adapter.viewButton;
                    int count = ConfigPrefs.getInstance().getInt("key_ad_video_count", 0);
                    if (count <= 3) {
                        try {
                            Message obtain = handler.obtainMessage();
                            obtain.what = 999;
                            obtain.obj = temp;
                            handler.sendMessageDelayed(obtain, 1000);
                        } catch (IllegalStateException unused) {
                        }
                        updateButton(videoButton, false, false, String.valueOf(temp / 1000) + " s");
                    }
                }
            }
        });

    }

    @Override
    public final void onVipLoadFinished() {
        // Hides the waiting progress once the presenter reports that loading has finished.
        showProgress("", false, true);

    }

    @Override
    public final ActivityLifecycle createLifecycle() {
        // The presenter gets this activity as both context and listener; the casts of
        // getActivityLifecycle() to VipCenterPresenter elsewhere in this class rely on this type.
        return new VipCenterPresenter(this, this);
    }

}
