/*
 * Runs a network speed test screen. A tap on the ripple image or the start text resets the
 * counters, starts a one-second Timer and asks the SpeedTester lifecycle to measure ping and
 * download a test file into the cache directory. Results arrive as StatusCodes events on the main
 * thread: code409 sets the ping, code418 and code422 add download samples, and code423 shows a
 * final value and ends the test. The timer posts a jittered ping to mHandler each second and an
 * end message once more than 30 ticks have passed; the stop button and code423 post the same end
 * message. Handling that message cancels the timer, averages the samples, pauses the download,
 * restores the idle animation and sends a SpeedReport to StatisticsManager.
 */
package com.free.android.vpnova.ui.speed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.android.vpnova.ui.main.MainFragment;
import com.free.android.vpnova.ui.speed.view.SpeedView;
import com.free.android.vpnova.ui.speed.test.SpeedTester;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.free.android.vpnova.ui.widget.AnimationShowUtils;
import com.free.android.vpnova.ui.widget.RippleImageView;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.android.vpnova.ui.widget.dashboard.RoundLightBarView;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.event.SpeedReport;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.util.DeviceUtil;
import com.free.vpn.core.util.NumberUtil;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.VpnServerConnectInfo;
import com.freevpn.android.nova.R;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.syvitia.util.DisplayUtil;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeedActivity extends BaseActivity implements View.OnClickListener, SpeedView.ResultCallback {
    /**
     * Same value as View.GONE; used to hide the bottom ad bar and to test whether it is hidden.
     */
    private static final int AD_GONE = 8;
    private FrameLayout startLayout;
    private TextView pingText;
    private TextView downloadText;
    private RippleImageView rippleImage;
    private LinearLayout contentLayout;
    /**
     * Counts timer ticks. The stop button and code423 set it to 30, and the end message resets it
     * to 0.
     */
    int elapsedSeconds;
    private String testFilePath;
    private boolean testing = false;
    private String deviceKey;
    private RoundLightBarView lightBarView;
    private TextView startText;
    private View titleLayout;
    private AlphaAnimation alphaAnimation;
    private AnimationSet animationSet;
    private Timer timer;
    private TextView stopText;
    /**
     * targetPing is the last ping from a code409 event, and the report sends it. displayedPing is
     * a random value near it that the timer shows each tick.
     */
    int targetPing = 0, displayedPing = 0;
    /**
     * waitingPing stays true until the first ping event, so the timer's jittered values are not
     * shown before a real ping exists. measuringSpeed lets the end handler replace the display
     * with the average.
     */
    private boolean waitingPing = false,
            measuringSpeed = false;
    /**
     * Set through onPingResult and used to pause the download; 0 means no id has been received
     * since the test started.
     */
    private int downloadTaskId = 0;
    private int sampleCount = 0;
    /**
     * Sum of every bandwidth sample from code418 and code422. The end handler divides it by
     * sampleCount.
     */
    private float totalSpeed = 0;
    /**
     * Set by the stop button. It makes event handlers drop late results and suppresses the
     * end-of-test toast.
     */
    private boolean userStopped = false;
    /**
     * Holds the screen height minus 100dp and is used only to compute the top margins in onCreate.
     */
    private int availableWidth = 0;
    public LinearLayout bottomAdLayout;//底部广告栏

    /**
     * Launches this screen from the given activity with an explicit intent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SpeedActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Binds the views and hides the stop button, ad bar and light bar. It starts the idle ripple
     * and registers for EventBus events, which onDestroy unregisters. It also positions the
     * layouts and stores the carrier and test file path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
        startLayout = (FrameLayout) findViewById(R.id.lay_speed_start);
        pingText = (TextView) findViewById(R.id.txt_speed_ping);
        downloadText = (TextView) findViewById(R.id.txt_speed_download);
        rippleImage = (RippleImageView) findViewById(R.id.rippleImageView_speed);
        contentLayout = (LinearLayout) findViewById(R.id.lay_speed_content);
        lightBarView = ((RoundLightBarView) findViewById(R.id.rlbView_speed));
        startText = ((TextView) findViewById(R.id.txt_speed_start));
        titleLayout = findViewById(R.id.lay_speed_title);
        stopText = (TextView) findViewById(R.id.tv_speed_stop);
        bottomAdLayout = (LinearLayout) findViewById(R.id.lay_speed_bottom_ad);
        bottomAdLayout.setVisibility(AD_GONE);
        rippleImage.setOnClickListener(this);
        stopText.setOnClickListener(this);//stop按钮
        stopText.setVisibility(View.GONE);
        //顶部标题栏返回
        findViewById(R.id.rl_title_bar_up).setOnClickListener(this);

        Typeface fontFace = Typeface.createFromAsset(getAssets(), "font/dinot_cond.ttf");
        pingText.setTypeface(fontFace);
        downloadText.setTypeface(fontFace);
        lightBarView.setVisibility(View.GONE);
        startText.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        rippleImage.startRipple();
        lightBarView.setVisibility(View.GONE);
        EventBus.getDefault().register(this);

        // Example at 1920px height and a density of 3: 1920 - 300 = 1620. The content top margin
        // is 1620/4 - 360 = 45. For the start layout, (1215 - 780)/2 = 217, which the next check
        // cuts to 97.
        availableWidth = DisplayUtil.getScreenHeight() - DisplayUtil.dp2px(100);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        lParams.setMargins(0, availableWidth / 4 - DisplayUtil.dp2px(120), 0, 0);
        int marginTop = (availableWidth / 4 * 3 - DisplayUtil.dp2px(260)) / 2;
        // The extra 40dp is taken off only when the margin stays positive, so small screens do not
        // get a negative offset.
        if (marginTop - DisplayUtil.dp2px(40) > 0)
            marginTop -= DisplayUtil.dp2px(40);
        RelativeLayout.LayoutParams startLayoutLp = (RelativeLayout.LayoutParams) startLayout.getLayoutParams();
        startLayoutLp.setMargins(0, marginTop, 0, 0);
        // SpeedReport sends this as its carrierOperator field.
        deviceKey = DeviceUtil.getCarrier(this);
        // SpeedTester.startDownloadTest writes the test download to this path in the cache
        // directory.
        testFilePath = getCacheDir().getAbsolutePath() + File.separator + "testDown";
    }

    /**
     * getActivityLifecycle() is cast to SpeedTester throughout, and that cast relies on the object
     * created here.
     */
    @Override
    public final ActivityLifecycle createLifecycle() {
        return new SpeedTester(this);
    }

    /**
     * SpeedView.ResultCallback hands over the download task id here, and the end handler and
     * onDestroy pause that task.
     */
    @Override
    public final void onPingResult(int Id) {
        downloadTaskId = Id;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_bar_up://标题栏返回按钮
                finish();
                break;
            case R.id.rippleImageView_speed://点击开始测试
            case R.id.txt_speed_start:
                // Taps are ignored while a test runs, so only one timer and one download are
                // active.
                if (testing) return;

                // While the VPN runs, the current server and connection info are read from
                // ConfigPrefs JSON keyed by user id, so the report can include the server code and
                // area. A null parse result keeps the earlier values, and any parse exception is
                // swallowed.
                boolean flag = MainFragment.isVpnRunning();
                if (flag) {
                    AccountInfo info = ((SpeedTester) getActivityLifecycle()).getAccountInfo();
                    String userIdd = "";
                    if (info != null) {
                        userIdd = info.getUserId();
                    }
                    Gson gson = new Gson();
                    try {
                        VpnServerItemInfo svrInfo = gson.fromJson(ConfigPrefs.getInstance().getString(userIdd + "vpn_connect_server_json", ""), VpnServerItemInfo.class);
                        VpnServerConnectInfo connectInfo = gson.fromJson(ConfigPrefs.getInstance().getString(userIdd + "vpn_connect_server_info_json", ""), VpnServerConnectInfo.class);
                        if (svrInfo != null) {
                            ((SpeedTester) getActivityLifecycle()).serverItemInfo = svrInfo;
                        }
                        if (connectInfo != null) {
                            ((SpeedTester) getActivityLifecycle()).connectInfo = connectInfo;
                        }
                    } catch (Exception e) {

                    }
                }
                // "- -" marks a missing result; the end handler reads it as 0.
                downloadText.setText("- -");
                pingText.setText("- -");
                StatisticsManager.getInstance().onEvent(new ClickReport("A00000075"));//点击测试
                // Returns before testing is set, so the user can tap again once a network is
                // available.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastHelper.show(this, this.getResources().getString(R.string.announcement_network_txt));
                    return;
                }
                try {
                    SpeedTester lifecycle = (SpeedTester) getActivityLifecycle();
                    testing = true;
                    stopText.setVisibility(View.VISIBLE);
                    setTestingState(testing, 1200);

                    measuringSpeed = true;
                    waitingPing = true;
                    userStopped = false;
                    downloadTaskId = 0;
                    sampleCount = 0;
                    totalSpeed = 0;
                    targetPing = 0;
                    // A cancelled Timer cannot schedule new tasks, so the end handler nulls it and
                    // a fresh one is created here.
                    if (timer == null)
                        timer = new Timer();
                    // Runs on the timer thread, 10 ms after start and then every second. It only
                    // posts messages, because views are touched on the main thread by mHandler.
                    timer.schedule(new TimerTask() {
                        public void run() {
                            if (targetPing > 0) {
                                Random random = new Random();
                                // Picks a value in the range targetPing-5 to targetPing+4, floored
                                // at 0. For example, a target of 40 gives 35 + nextInt(10), so 35
                                // to 44. A target of 3 gives 0 + nextInt(8), so 0 to 7.
                                int minMs = targetPing < 5 ? 0 : targetPing - 5;
                                displayedPing = minMs + random.nextInt(targetPing + 5 - minMs);
                                Message message = new Message();
                                message.what = 0;
                                message.obj = displayedPing; //模拟数据
                                mHandler.sendMessage(message);
                            }

                            elapsedSeconds++;
                            // Every tick after the 30th posts an end message until the handler
                            // cancels the timer.
                            if (elapsedSeconds > 30) //30秒超时，直接去除
                            {
                                Message message = new Message();
                                message.what = 3;
                                mHandler.sendMessage(message);
                            }
                        }
                    }, 10, 1000);

                    // Starts the ping and the download; their results come back as StatusCodes
                    // events. Any exception here is swallowed and leaves testing set.
                    lifecycle.measurePing();
                    lifecycle.startDownloadTest(testFilePath);
                } catch (Exception e) {
                }

                break;
            case R.id.tv_speed_stop:
                // Ends the test through the same end message as a timeout. userStopped blocks any
                // results that arrive later.
                userStopped = true;
                elapsedSeconds = 30;
                Message message = new Message();
                message.what = 3;
                mHandler.sendMessage(message);
                break;
        }
    }

    /**
     * Delivered on the main thread, so views are updated directly. Each branch returns early once
     * the user has stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCodes event) {
        if (event.action == StatusCodes.code409) {
            if (userStopped) return;

            waitingPing = false;
            // Clearing waitingPing lets the timer's jittered pings show from now on. The text is
            // set only for a positive ping.
            targetPing = Integer.parseInt(event.message);
            if (targetPing > 0) {
                pingText.setText(String.valueOf(targetPing));
            }
        } else if (event.action == StatusCodes.code418) {
            if (userStopped) return;

            if (!TextUtils.isEmpty(event.message)) {
                sampleCount++;
                // A sample is the message value times 8, divided by 1024. For example, "512" gives
                // 4.0, which is added to the sum and shown at once.
                float bandwith = NumberUtil.toFloat(event.message) * 8 / 1024;
                totalSpeed += bandwith;
                if (bandwith > 0) {
                    downloadText.setText(String.valueOf(NumberUtil.round(bandwith)));
                }
            }
        } else if (event.action == StatusCodes.code422) {
            if (userStopped) return;

            if (!TextUtils.isEmpty(event.message)) {
                // Counts toward the average like code418 but does not update the display.
                sampleCount++;
                float bandwith = NumberUtil.toFloat(event.message) * 8 / 1024;
                totalSpeed += bandwith;
            }
        } else if (event.action == StatusCodes.code423) {
            if (userStopped) return;

            if (!TextUtils.isEmpty(event.message)) {
                // This value is shown as is, without the *8/1024 conversion, and then the test
                // ends at once.
                float bandwith = Float.parseFloat(event.message);
                if (bandwith > 0) {
                    downloadText.setText(String.valueOf(NumberUtil.round(bandwith)));
                }
            }

            elapsedSeconds = 30;
            Message message = new Message();
            message.what = 3;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Created with no Looper, so it uses the thread that builds the activity, which is the main
     * thread. what 0 shows a jittered ping, and what 3 ends the test.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Skips a jittered ping that was queued before the first real ping or after a
                // stop.
                if (!waitingPing && !userStopped) {
                    int ping = (int) msg.obj;
                    pingText.setText(String.valueOf(ping));
                }
            } else if (msg.what == 3) //结束时间
            {
                // Resets the tick count and drops the timer, so the next start schedules a fresh
                // one.
                elapsedSeconds = 0;
                if (timer != null)
                    timer.cancel();
                timer = null;

                if (measuringSpeed) {
                    try {
                        // Float division: samples 4.0 and 6.0 give 5.0. With no samples, 0/0 gives
                        // NaN, which fails the > 0 test, so the shown value stays.
                        float bandwith = totalSpeed / sampleCount;
                        if (bandwith > 0) {
                            downloadText.setText(String.valueOf(NumberUtil.round(bandwith)));
                        }
                    } catch (Exception e) {
                    }
                }
                testing = false;
                measuringSpeed = false;
                waitingPing = false;
                // A task id is handed to FileDownloader only when onPingResult stored one (ids are
                // hash codes, of either sign). It is reset to 0 at each start.
                if (downloadTaskId != 0) {
                    FileDownloader.getImpl().pause(downloadTaskId);
                }

                setTestingState(testing, 1200);
                stopText.setVisibility(View.GONE);
                // The toast appears only when the test ends by timeout or code423, not by the stop
                // button.
                if (!userStopped)
                    ToastUtil.showToastResource(R.string.index_txt_testend, Toast.LENGTH_LONG);

                SpeedTester lifecycle = (SpeedTester) getActivityLifecycle();
                VpnServerItemInfo serverItemInfo = lifecycle.serverItemInfo;

                // The shown value is converted back by /8*1024. For example, "5.0" becomes
                // "640.00".
                String speedStr = downloadText.getText().toString();
                if ("- -".equals(speedStr)) {
                    speedStr = "0";
                }

                DecimalFormat df = new DecimalFormat("#0.00");
                String kbSpeed = df.format(Float.parseFloat(speedStr) / 8.0 * 1024.0);
                // Type "1" carries the server code and area when the VPN runs and server info was
                // loaded. Otherwise type "2" is sent with empty server fields.
                if (MainFragment.isVpnRunning()
                        && serverItemInfo != null) {
                    SpeedReport speedReport = new SpeedReport(SpeedActivity.this,
                            serverItemInfo.getCode(), String.valueOf(serverItemInfo.getArea()),
                            String.valueOf(targetPing), kbSpeed, "1", deviceKey);
                    StatisticsManager.getInstance().onEvent(speedReport);

                } else {
                    SpeedReport speedReport = new SpeedReport(SpeedActivity.this,
                            "", "", String.valueOf(targetPing), kbSpeed, "2", deviceKey);
                    StatisticsManager.getInstance().onEvent(speedReport);
                }
            }
        }
    };

    /**
     * Switches between the testing look (light bar shown, ripple hidden) and the idle look, with
     * 500 ms fades. When testing, the light bar fades in over duration while spinning once every
     * 800 ms without end. AnimationSet(false) lets each animation keep its own interpolator. The
     * idle branch clears the light bar's animation.
     */
    private void setTestingState(boolean testing, int duration) {
        float as = 0, ae = 1;
        if (testing) {
            startText.setText(this.getResources().getString(R.string.index_title_testing));
            startText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            rippleImage.stopRipple();
            AnimationShowUtils.fadeByState(rippleImage, AnimationShowUtils.AnimationState.STATE_HIDDEN, 500);
            AnimationShowUtils.fadeByState(lightBarView, AnimationShowUtils.AnimationState.STATE_SHOW, 500);
            as = 0;
            ae = 1f;
        } else {
            startText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            startText.setText(this.getResources().getString(R.string.speedtest_btn_start));
            rippleImage.startRipple();
            AnimationShowUtils.fadeByState(lightBarView, AnimationShowUtils.AnimationState.STATE_HIDDEN, 500);
            AnimationShowUtils.fadeByState(rippleImage, AnimationShowUtils.AnimationState.STATE_SHOW, 500);
            as = 1;
            ae = 0;
        }

        alphaAnimation = new AlphaAnimation(as, ae);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        //绕自身中心无限旋转
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(800);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(false);
        animation.setStartOffset(0);

        // The alpha animation is started only in the testing branch, as part of the set.
        if (testing) {
            animationSet = new AnimationSet(false);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(animation);
            lightBarView.startAnimation(animationSet);
        } else
            lightBarView.clearAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception during cleanup is swallowed, so the remaining steps after it are skipped.
        try {
            EventBus.getDefault().unregister(this);
            // Unregistering, cancelling the timer, pausing the download and clearing pending
            // messages keeps late events and timer posts from touching views of a destroyed
            // activity.
            if (timer != null) {
                timer.cancel();
            }
            if (downloadTaskId != 0) {
                FileDownloader.getImpl().pause(downloadTaskId);
            }
            mHandler.removeCallbacksAndMessages(null);
            alphaAnimation.cancel();
            lightBarView.clearAnimation();
            rippleImage.stopRipple();
        } catch (Exception e) {
        }
    }

    /**
     * 底部广告栏回调
     */
    AdListener adListener = new AdListener() {

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(int arg0) {
            try {
                // Hides the bottom bar when the ad fails to load; any exception is swallowed.
                bottomAdLayout.setVisibility(AD_GONE);
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdLoaded() {
            // Slides the bar up over 300 ms only while it is hidden, so a repeated load does not
            // run the animation again.
            if (bottomAdLayout.getVisibility() == AD_GONE) {
                AnimationShowUtils.slideUpShow(bottomAdLayout, 300);
            }
        }

        @Override
        public void onAdOpened() {
        }
    };
}
