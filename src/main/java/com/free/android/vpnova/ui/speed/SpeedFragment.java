/*
 * Drives a speed test screen around a SpeedTester lifecycle object. A tap on the start label or
 * the ripple image resets the counters, starts a one-second Timer and asks the tester to measure
 * ping and download into a cache file. Results come back as StatusCodes events on the EventBus and
 * update the two readouts. The Timer thread never touches views: it posts to mHandler, which shows
 * a jittered ping and, on message 3, tears the test down, shows the averaged speed and sends a
 * SpeedReport. Message 3 comes from the stop button, the finish event or the Timer after 30 ticks,
 * and onDestroy releases what a running test holds.
 */
package com.free.android.vpnova.ui.speed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.free.vpn.core.util.TimeUtil2;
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
import com.syvitia.app.framework.wl.ui.BaseFragment;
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

/**
 * The fragment is its own click listener for the start, ripple, title and stop views. It is also
 * the SpeedView.ResultCallback through which the tester hands back the download task id.
 */
public class SpeedFragment extends BaseFragment implements View.OnClickListener,SpeedView.ResultCallback {

    /**
     * Binds views, sets the font and initial visibility, registers on the EventBus and lays out
     * the content and start blocks from the screen height. Every lookup reads from the
     * activity_speed layout that onCreateView inflated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startLayout = (FrameLayout) view.findViewById(R.id.lay_speed_start);
        pingText = (TextView) view.findViewById(R.id.txt_speed_ping);
        downloadText = (TextView) view.findViewById(R.id.txt_speed_download);
        rippleImage = (RippleImageView) view.findViewById(R.id.rippleImageView_speed);
        contentLayout = (LinearLayout) view.findViewById(R.id.lay_speed_content);
        lightBarView = (RoundLightBarView) view.findViewById(R.id.rlbView_speed);
        startText = (TextView) view.findViewById(R.id.txt_speed_start);
        titleLayout = view.findViewById(R.id.lay_speed_title);
        stopView=(TextView) view.findViewById(R.id.tv_speed_stop);
        /*Ad View*/
        adLayout = (LinearLayout) view.findViewById(R.id.lay_speed_bottom_ad);
        adLayout.setVisibility(View.GONE);
        rippleImage.setOnClickListener(this);
        stopView.setOnClickListener(this);
        stopView.setVisibility(View.GONE);

        Typeface digiFtAd = Typeface.createFromAsset(getSafeActivity().getAssets(),
                "font/dinot_cond.ttf");


        pingText.setTypeface(digiFtAd);
        downloadText.setTypeface(digiFtAd);


        // The light bar stays hidden while idle; updateTestState fades it in when a test starts
        // and out again when it ends.
        lightBarView.setVisibility(View.GONE);
        startText.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        rippleImage.startRipple();
        lightBarView.setVisibility(View.GONE);

        // The isRegistered check stops EventBus from throwing on a second registration if the view
        // is created again while the fragment lives; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Worked example, taking dp2px(100) as 300 px on a 1920 px screen: contentHeight is 1620,
        // so the content top margin is 1620/4 - 360 = 45.
        contentHeight = DisplayUtil.getScreenHeight() - DisplayUtil.dp2px(100);
        RelativeLayout.LayoutParams rplayout1 = (RelativeLayout.LayoutParams) contentLayout
                .getLayoutParams();
        rplayout1.setMargins(0, contentHeight / 4 - DisplayUtil.dp2px(120), 0, 0);

        // Continuing the example: (1215 - 780) / 2 = 217. Since 217 - 120 stays positive, the
        // start block gets a 97 px margin. On short screens the 40 dp trim is skipped so the
        // margin is not pushed further down.
        int height = (((contentHeight / 4) * 3) - DisplayUtil.dp2px(260)) / 2;

        if((height-DisplayUtil.dp2px(40))>0){
            height-=DisplayUtil.dp2px(40);
        }
        RelativeLayout.LayoutParams rplayout2 = (RelativeLayout.LayoutParams) startLayout
                .getLayoutParams();
        rplayout2.setMargins(0, height, 0, 0);
        // SpeedReport sends this as its carrierOperator field.
        clientId = DeviceUtil.getCarrier(getSafeActivity());
        // The download test writes into this cache file, which is passed to startDownloadTest on
        // every run.
        testFilePath = getContext().getCacheDir().getAbsolutePath() + File.separator + "testDown";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_speed, container, false);
    }

    private FrameLayout startLayout;
    private TextView startText;
    private TextView pingText;
    private TextView downloadText;
    private RippleImageView rippleImage;
    private LinearLayout contentLayout;
    private RoundLightBarView lightBarView;
    private View titleLayout;
    private TextView  stopView;
    /**
     * True from the start tap until message 3 runs; while set, further start taps do nothing.
     */
    private boolean testing = false;

    /**
     * Last real ping from a code409 event. While it is 0, the Timer posts no jitter. Its value is
     * also what the SpeedReport sends.
     */
    int pingMs = 0;

    /**
     * Written on the Timer thread and passed to the handler inside the message rather than read
     * back from this field.
     */
    int displayedPing = 0;

    /**
     * Set at start and cleared by the first code409 event; until then, jitter messages are dropped
     * so no made-up ping appears.
     */
    private boolean pingPending = false;
    /**
     * Only while this is true does message 3 replace the download readout with the sample average.
     */
    private boolean downloadEnabled = false;
    private Timer timer;

    /**
     * Id of the running download; 0 means there is nothing to pause.
     */
    private int taskId = 0;
    private int sampleCount = 0;
    /**
     * Sum of converted samples; divided by sampleCount when the test ends.
     */
    private float totalSpeed = 0;
    private String testFilePath;
    /**
     * Set by the stop button. Late events are then ignored and the end toast is skipped, but a
     * report is still sent.
     */
    private boolean stopped=false;


    /*Ad View*/
    public LinearLayout adLayout;
    private int contentHeight = 0;
    private String clientId;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_speed_start:
            case R.id.rippleImageView_speed:
                if (!testing) {
                    // While the VPN runs, copies the last connected server from prefs into the
                    // tester, keyed by the account's userId (empty with no account). Gson returns
                    // null for an empty string, so missing prefs leave the tester's earlier
                    // values, and parse errors are swallowed so the test still starts.
                    if (MainFragment.isVpnRunning()) {
                        AccountInfo mAccountInfo = SpeedTester.getAccountInfo();
                        String sAccount = "";
                        if (mAccountInfo != null) {
                            sAccount = mAccountInfo.getUserId();
                        }

                        Gson mGson = new Gson();
                        try {
                            VpnServerItemInfo serverInfo = mGson.fromJson(
                                    ConfigPrefs.getInstance().getString(sAccount + "vpn_connect_server_json",
                                            ""), VpnServerItemInfo.class);
                            VpnServerConnectInfo connectInfo = mGson.fromJson(
                                    ConfigPrefs.getInstance().getString(sAccount + "vpn_connect_server_info_json",
                                            ""), VpnServerConnectInfo.class);
                            if (serverInfo != null) {
                                ((SpeedTester) getActivityLifecycle()).serverItemInfo = serverInfo;
                            }
                            if (connectInfo != null) {
                                ((SpeedTester) getActivityLifecycle()).connectInfo = connectInfo;

                            }
                        } catch (Exception e) {
                        }
                    }
                    // The readouts are cleared before the network check, so a failed check still
                    // resets them. "- -" is the placeholder that message 3 later treats as zero.
                    downloadText.setText("- -");
                    pingText.setText("- -");
                    StatisticsManager.getInstance().onEvent(new ClickReport("A00000075"));
                    // Returning here leaves testing false, so the button stays usable once the
                    // network is back.
                    if (!NetworkUtil.isNetworkAvailable(getSafeActivity())) {
                        ToastHelper.show(getSafeActivity(),
                                getResources().getString(R.string.announcement_network_txt));
                        return;
                    }

                    try {
                        SpeedTester speedTestUtil = (SpeedTester) getActivityLifecycle();
                        // All state is reset before the Timer is scheduled, so its first tick sees
                        // fresh values.
                        testing = true;
                        stopView.setVisibility(View.VISIBLE);
                        updateTestState(testing, 1200);
                        downloadEnabled = true;
                        pingPending = true;
                        stopped=false;
                        taskId = 0;
                        sampleCount = 0;
                        pingMs = 0;
                        totalSpeed = 0;
                        // A cancelled Timer cannot schedule new tasks, so message 3 nulls it and a
                        // new one is built here.
                        if (null == timer) {

                            timer = new Timer();
                        }
                        // Runs on the Timer's own thread 10 ms after start and then every second;
                        // all view work is sent to mHandler.
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                if (pingMs > 0) {
                                    Random random = new Random();
                                    // Jitter range is pingMs ±5, floored at 0. With pingMs 10, min
                                    // 5 and max 15 give nextInt(10)+5, so 5 to 14. With pingMs 1,
                                    // the result is 0 to 5.
                                    int min = (pingMs - 5) < 0 ? 0 : pingMs - 5;
                                    int max = pingMs + 5;
                                    displayedPing = random.nextInt(max - min) + min;
                                    Message messagei = new Message();
                                    messagei.what = 0;
                                    messagei.obj = displayedPing;
                                    mHandler.sendMessage(messagei);
                                }

                                elapsedSeconds++;
                                // The first tick makes the count 1, so the 31st tick, about 30 s
                                // in, is the first to post message 3.
                                if(elapsedSeconds>30){
                                    Message message = new Message();
                                    message.what = 3;
                                    mHandler.sendMessage(message);
                                }
                            }
                        }, 10, 1000);

                        // Ping and download start back to back; their results arrive as
                        // StatusCodes events, not return values.
                        speedTestUtil.measurePing();
                        speedTestUtil.startDownloadTest(testFilePath);

                    }catch (Exception e){}

                }
                break;


            // Stop skips the events and does the same teardown through message 3.
            case R.id.tv_speed_stop:{
                stopped=true;
                elapsedSeconds=30;
                Message messagei = new Message();
                messagei.what = 3;
                mHandler.sendMessage(messagei);
                break;
            }
        }

    }

    /**
     * Stores the download task id from the tester; message 3 and onDestroy pause the download with
     * it.
     */
    @Override
    public void onPingResult(int taskId) {
        this.taskId = taskId;
    }

    /**
     * The object returned here is what getActivityLifecycle yields, which onClick and mHandler
     * cast to SpeedTester.
     */
    @Override
    public final ActivityLifecycle createLifecycle() {
        return new SpeedTester(this);
    }

    /**
     * Runs on the main thread, so it can update the readouts directly. Each branch returns early
     * after a stop so late results do not overwrite the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCodes event) {
        // The ping arrives as text. Parsing it clears pingPending, which lets Timer jitter
        // through.
        if (event.action == StatusCodes.code409) {
            if(stopped){
                return;
            }
            pingPending = false;
            pingMs = Integer.parseInt(event.message);
            if (pingMs > 0) {
                pingText.setText(String.valueOf(pingMs));
            }
        } else if (event.action == StatusCodes.code418) {
            if(stopped){
                return;
            }
            if (!TextUtils.isEmpty(event.message)) {
                sampleCount++;
                float mBs = TimeUtil2.parseInt(event.message);
                float kb = mBs * 8 / 1024;
                totalSpeed += kb;

                if (kb > 0) {
                    downloadText.setText(String.valueOf(TimeUtil2.round(kb)));
                }
            }

        } else if (event.action == StatusCodes.code422) {
            if(stopped){
                return;
            }
            if (!TextUtils.isEmpty(event.message)) {
                sampleCount++;
                float mBs = TimeUtil2.parseInt(event.message);
                float kb = mBs * 8 / 1024;
                totalSpeed += kb;
            }
        } else if (event.action == StatusCodes.code423) {// 测试完成
            if(stopped){
                return;
            }
            // The final speed is shown first. Because downloadEnabled is still true, message 3
            // then overwrites it with the sample average when that is positive.
            if (!TextUtils.isEmpty(event.message)) {
                float finishSpeed = Float.parseFloat(event.message);

                if (finishSpeed > 0) {
                    downloadText.setText(String.valueOf(TimeUtil2.round(finishSpeed)));
                }
            }
            elapsedSeconds=30;
            Message message = new Message();
            message.what = 3;
            mHandler.sendMessage(message);
        }
    }


    // what 0: jittered ping update, what 3: test finished
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            if (msg.what == 0) {
                // Drops jitter until the real ping has arrived, and after a stop.
                if (pingPending || stopped) {

                    return;
                }
                int pingMsi = (Integer) msg.obj;
                pingText.setText(String.valueOf(pingMsi));
            } else if (msg.what == 3) {
                // Teardown: resets the tick count and cancels the Timer before anything else, so
                // no further ticks post messages.
                elapsedSeconds = 0;
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;

                if (downloadEnabled) {
                    try {
                        // With no samples, 0/0 gives NaN, which fails the > 0 test and leaves the
                        // readout as it was.
                        if ((totalSpeed / sampleCount) > 0) {
                            downloadText.setText(String.valueOf(TimeUtil2.round((totalSpeed / sampleCount))));
                        }
                    }catch (Exception e){
                    }
                }

                testing = false;
                downloadEnabled = false;
                pingPending = false;

                // Pauses the download so it stops using the network once the test is over.
                if (taskId != 0) {
                    FileDownloader.getImpl().pause(taskId);
                }
                updateTestState(testing, 1200);
                stopView.setVisibility(View.GONE);

                // The toast appears only when the test ends on its own.
                if(!stopped) {
                    ToastUtil.showToastResource(R.string.index_txt_testend, Toast.LENGTH_LONG);
                }
                String serverCode = "";
                String dcId = "";
                SpeedTester speedTestUtiltmp = (SpeedTester) getActivityLifecycle();
                // Server code and area are reported only when the VPN runs and server info was
                // loaded in onClick.
                if (MainFragment.isVpnRunning()&&speedTestUtiltmp.serverItemInfo!=null) {
                    serverCode = speedTestUtiltmp.serverItemInfo.getCode();
                    dcId = String.valueOf(speedTestUtiltmp.serverItemInfo.getArea());
                }


                // The report reads the shown figure and reverses the sample conversion. For
                // example, "2.5" gives 2.5 / 8 × 1024 = 320.00, formatted to two decimals.
                String sdlSpeedInt=downloadText.getText().toString();
                if("- -".equals(sdlSpeedInt)){
                    sdlSpeedInt="0";
                }
                double dlSpeed = Float.parseFloat(sdlSpeedInt) / 8.0 * 1024.0;
                DecimalFormat df = new DecimalFormat("#0.00");
                String dlSpeedf =df.format(dlSpeed);
                SpeedReport report = null;
                // Reports "1" with the server fields when on the VPN, otherwise "2" with empty
                // server fields.
                if (MainFragment.isVpnRunning()&&speedTestUtiltmp.serverItemInfo!=null) {
                    report = new SpeedReport(getSafeActivity(), serverCode, dcId, String.valueOf(pingMs), dlSpeedf, "1", clientId);
                } else {
                    report = new SpeedReport(getSafeActivity(),  "", "", String.valueOf(pingMs), dlSpeedf, "2", clientId);
                }

                StatisticsManager.getInstance().onEvent(report);
            }
        }
    };
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // Slides the ad in over 300 ms only when it is hidden, so a repeated load does not
            // replay the slide.
            if(adLayout.getVisibility()==View.GONE) {
                AnimationShowUtils.slideUpShow(adLayout, 300);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            try {
               adLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdOpened() {

        }
    };
    /**
     * Counts Timer ticks. It is written by the Timer thread and by the main thread, and message 3
     * resets it.
     */
    int elapsedSeconds;

    /**
     * Switches the start area between testing and idle: label text and size, ripple on or off,
     * light bar fade. When testing starts, it runs a fade-in plus a spin on the bar.
     */
    private void updateTestState(boolean inTest, int duration) {
        float fromAlpha = 0;
        float toAlpha = 0;
        if (inTest) {

            //加载
            startText.setText(getResources().getString(R.string.index_title_testing));
            startText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            fromAlpha = 0;
            toAlpha = 1;
            rippleImage.stopRipple();

            AnimationShowUtils.fadeByState(rippleImage, AnimationShowUtils.AnimationState.STATE_HIDDEN, 500);
            AnimationShowUtils.fadeByState(lightBarView, AnimationShowUtils.AnimationState.STATE_SHOW, 500);
        } else {

            startText.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
            startText.setText(getResources().getString(R.string.speedtest_btn_start));
            fromAlpha = 1;
            toAlpha = 0;
            rippleImage.startRipple();
            AnimationShowUtils.fadeByState(lightBarView, AnimationShowUtils.AnimationState.STATE_HIDDEN, 500);
            AnimationShowUtils.fadeByState(rippleImage, AnimationShowUtils.AnimationState.STATE_SHOW, 500);

        }

        // FillAfter keeps the bar at the final alpha once the fade of length duration ends.
        alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);


        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(800);
        // -1 is Animation.INFINITE, so the 800 ms linear spin around the bar's centre repeats
        // until clearAnimation.
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setFillAfter(false);
        rotateAnimation.setStartOffset(0);
        if (inTest) {
            animationSet = new AnimationSet(false);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(rotateAnimation);
            lightBarView.startAnimation(animationSet);
        } else {
            lightBarView.clearAnimation();
        }
    }
    /**
     * Kept in fields so onDestroy can cancel the last animation built.
     */
    private AlphaAnimation alphaAnimation;
    private AnimationSet animationSet;
    /**
     * Undoes what a test and onViewCreated set up: EventBus registration, Timer, download and
     * animations.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
            if (timer != null) {
                timer.cancel();
            }
            if (taskId != 0) {
                FileDownloader.getImpl().pause(taskId);
            }
            // Drops queued messages so no view update or report runs after the fragment is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
            alphaAnimation.cancel();
            lightBarView.clearAnimation();
            rippleImage.stopRipple();
        }catch (Exception e){}
    }
}
