/*
 * Runs the app's loading screen: it counts down about ten seconds, tries to show an interstitial
 * ad and a native ad, and then opens either the pre-guide screen or the main home screen. onCreate
 * starts the countdown on the handler, checks the network, starts both ad loads and calls init,
 * which triggers the lifecycle's initialize. The IndexPresenter built in createLifecycle then asks
 * the ServerListPresenter to load servers, and its onServerList callback decides whether to show
 * the ad, leave now, or wait. The countdown handler, the interstitial listener and onServerList
 * share the flags connectCallbackDone, adRetryAllowed, preloadAllowed and interstitialAdShown.
 * Whichever of these three paths finds that the ad is done or cannot come runs the same
 * guide-or-home routing.
 */
package com.free.android.vpnova.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.guide.PreGuideActivity;
import com.free.android.vpnova.ui.main.ad.AdMediumTemplate;
import com.free.android.vpnova.ui.main.contract.IndexContract;
import com.free.android.vpnova.ui.main.connect.IndexPresenter;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.free.android.vpnova.ui.vpnconnect.view.VpnServerListView;
import com.free.android.vpnova.ui.vpnconnect.serverlist.ServerListPresenter;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.AdRequestReport;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.event.InstallReport;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.free.vpn.core.util.TimeUtil2;
import com.freevpn.android.nova.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.util.AdConfig;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener, but onClick has no cases, so clicks do nothing.
 */
public class LoadingActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = LoadingActivity.class.getSimpleName();

    private LinearLayout sysAdContainer;
    private TextView waitText;
    private ProgressBar waitProgress;
    private TextView skipText;

    /**
     * Whole seconds left, computed by the handler from the milliseconds carried in each tick. It
     * stays 0 until the first tick, one second after onCreate, so a check for "<= 0" also passes
     * before the countdown has started.
     */
    int countdownSeconds;

    /**
     * Loads the server list. Its onServerList callback is where the screen decides whether to show
     * the interstitial, leave, or wait.
     */
    ServerListPresenter vpnConnectPresenter;

    /**
     * Passed to loadServers once initialisation succeeds.
     */
    int loadingTimeoutSeconds = 5;

    /**
     * Loading倒计时未结束
     */
    boolean adRetryAllowed = true;

    /**
     * Loading倒计时未进入最后3秒
     */
    boolean preloadAllowed = true;

    /**
     * Set true by onServerList. After that, the countdown's end and a final interstitial load
     * failure route onward instead of waiting.
     */
    boolean connectCallbackDone = false;

    /**
     * Guards against showing the interstitial twice. It is set before each of the three show()
     * calls, in the handler's last-3-seconds branch, its end branch and onServerList.
     */
    boolean interstitialAdShown = false;

    /**
     * Ordered fallback ad unit lists, where index 0 is the unit being tried. Each load failure
     * removes the head and tries the next one, but only while more than one remains, so three ids
     * allow at most three attempts.
     */
    private List<String> interstitialAdIds = new ArrayList<>();
    private List<String> sysAdIds = new ArrayList<>();

    /**
     * Stays null until the posted load runnable passes its gates. onServerList treats null as
     * meaning no interstitial is coming.
     */
    InterstitialAd interstitialAd;

    /**
     * Its hasHeadline lets onServerList show the interstitial before the countdown ends.
     */
    AdMediumTemplate nativeAdTemplate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees false while its onCreate
        // runs.
        adVideoCheckEnabled = false;
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A launcher MAIN intent that lands on top of an existing task just finishes this copy, so
        // the task's current screen comes back instead of a second loading screen.
        if (!isTaskRoot()) {
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);
        nativeAdTemplate = findViewById(R.id.my_template);
        sysAdContainer = findViewById(R.id.ll_main_sys_ad);
        sysAdContainer.setVisibility(View.GONE);
        waitText = findViewById(R.id.tv_wait);
        waitProgress = findViewById(R.id.pb_wait);
        skipText = findViewById(R.id.tv_skip);

        waitText.setVisibility(View.GONE);
        waitProgress.setVisibility(View.GONE);

        // Outside release builds, adds a 200 px wide server picker. Confirming it repeats the
        // network check and then calls init or shows the error dialog.
        if (!AdConfig.isRelease) {
            ViewGroup vp = findViewById(R.id.rl_root);
            vp.addView(ServerSelector.create(this, new ServerSelector.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    if (!NetworkUtil.isNetworkAvailable(LoadingActivity.this)) {
                        showConnectionErrorDialog();
                    } else {
                        init();
                    }
                }
            }), 200, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Starts the countdown. Tick 8888 carries the milliseconds left and the first tick arrives
        // after 1 s. Ticks run 9000, 8000 … 1000, then 0 at about ten seconds, which takes the end
        // branch. The countdown starts before the network check, so it also runs while the error
        // dialog is up.
        try {
            Message msg = handler.obtainMessage();
            msg.what = 8888;
            msg.obj = 9000;
            handler.sendMessageDelayed(msg, 1000);
        } catch (IllegalStateException e) {
        }

        // Returns before the ad id lists are filled. A later retry from the dialog only calls
        // init, so no ads are loaded for this activity and interstitialAd stays null.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showConnectionErrorDialog();
            return;
        }

        interstitialAdIds.clear();
        interstitialAdIds.add(getResources().getString(R.string.google_ad_id_loading_new1_r));
        interstitialAdIds.add(getResources().getString(R.string.google_ad_id_loading_new2_r));
        interstitialAdIds.add(getResources().getString(R.string.google_ad_id_loading_new3_r));

        sysAdIds.clear();
        sysAdIds.add(getResources().getString(R.string.google_ad_id_loading_sys1_r));
        sysAdIds.add(getResources().getString(R.string.google_ad_id_loading_sys2_r));
        sysAdIds.add(getResources().getString(R.string.google_ad_id_loading_sys3_r));

        // Both loads start from the first id. Their failure handlers walk the rest of each list.
        loadInterstitialAd(interstitialAdIds.get(0));
        loadNativeAd(sysAdIds.get(0));

        init();

    }

    /**
     * Starts initialisation only when the pref key_curr_ip_status is non-zero or this is a release
     * build. Otherwise nothing is initialised and the screen waits.
     */
    void init() {
        if (ConfigPrefs.getInstance().getInt("key_curr_ip_status", 0) != 0 || AdConfig.isRelease) {
            // Posting to the view defers the spinner and initialize() to the UI queue. The
            // lifecycle is cast to IndexContract, and createLifecycle builds an IndexPresenter.
            waitText.post(new Runnable() {
                @Override
                public void run() {
                    waitText.setVisibility(View.VISIBLE);
                    waitProgress.setVisibility(View.VISIBLE);
                    ((IndexContract)getActivityLifecycle()).initialize();
                }
            });
        }
    }

    /**
     * Posts the native ad load to the main thread queue. It is skipped unless
     * VpnHelper.isSvipBannerAllowed(). When an ad arrives, the hidden container is shown and the
     * ad is bound to nativeAdTemplate.
     */
    private void loadNativeAd(String adId) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!VpnHelper.isSvipBannerAllowed()) {
                    return;
                }
                String testId = getResources().getString(R.string.google_ad_id_stopvpn_sys);
                String sysLoadAdId;
                // Only release builds use the passed unit. Other builds always request the
                // stop-VPN test unit, so the fallback retries repeat the same test request.
                if (AdConfig.isRelease) {
                    sysLoadAdId = adId;
                    Logger.e("AD","加载 loading sys广告... adId:" + adId);
                } else  {
                    sysLoadAdId = testId;
                    Logger.e("AD","加载 loading sys广告... testId");
                }
                AdLoader adLoader = new AdLoader.Builder(LoadingActivity.this,sysLoadAdId)
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                StatisticsManager.getInstance().onEvent(new AdRequestReport(2));
                                sysAdContainer.setVisibility(View.VISIBLE);
                                nativeAdTemplate.setNativeAd(unifiedNativeAd);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                Logger.e("AD","加载 loading sys广告...over");
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                Logger.e("AD","加载 loading sys广告...err errorCode:" + i);
                                // Drops the failed unit and retries with the next. The last
                                // remaining unit is never removed, so failures stop after it.
                                if (sysAdIds.size()>1) {
                                    sysAdIds.remove(0);
                                    String newAdId = sysAdIds.get(0);
                                    loadNativeAd(newAdId);
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                StatisticsManager.getInstance().onEvent(new AdRequestReport(1));
                                Logger.e("AD","Click loading sys广告...over");
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                            }

                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .build()).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    /**
     * Each attempt builds a new InterstitialAd and replaces the field. All attempts share
     * interstitialAdListener, whose failure handler starts the next attempt.
     */
    private void loadInterstitialAd(String adId) {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Both switches must allow ads. Otherwise interstitialAd stays null, and
                // onServerList takes that as no ad coming and routes on.
                if (!VpnHelper.isSvipBannerAllowed() || !VpnHelper.isAdScreenEnabled()) {
                    return;
                }

                interstitialAd = new InterstitialAd(LoadingActivity.this);
                String testId = getResources().getString(R.string.google_ad_id_loading);

                if (AdConfig.isRelease) {
                    interstitialAd.setAdUnitId(adId);
                    Logger.e("AD","加载 loading 广告... adId:" + adId);
                } else  {
                    interstitialAd.setAdUnitId(testId);
                    Logger.e("AD","加载 loading 广告... testId");
                }

                interstitialAd.setAdListener(interstitialAdListener);
                StatisticsManager.getInstance().onEvent(new AdRequestReport(2));
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }


    /**
     * Handles each interstitial attempt. Failures move to the next unit, and a close or a final
     * failure routes the user onward.
     */
    AdListener interstitialAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Logger.e("AD","加载 loading 广告...over");
        }

        @Override
        public void onAdFailedToLoad(int i) {
            Logger.e("AD","加载 loading 广告...errorCode:" + i);
            // While fallback units remain, the next one is tried and nothing else happens on this
            // failure.
            if (interstitialAdIds.size()>1) {
                interstitialAdIds.remove(0);
                String newAdId = interstitialAdIds.get(0);
                loadInterstitialAd(newAdId);
                return;
            }
            // All units have failed. If the server list is already in, route now. If not, route
            // only once the countdown has ended (adRetryAllowed false). Otherwise do nothing and
            // let onServerList or the countdown's end route.
            if (connectCallbackDone) {
                // Shared routing rule, repeated in each path. key_is_userguide_popup defaults to
                // 2. When it is non-zero, the pre-guide opens if no guide show time is stored and
                // either the value is 1 or the user is new. Otherwise goToNextScreen runs. This
                // activity is not finished when the guide opens.
                Integer userGuideLoop = ConfigPrefs.getInstance().getInt("key_is_userguide_popup", 2);
                if (userGuideLoop != 0) {
                    Boolean isNewUser = ConfigPrefs.getInstance().getBoolean("app_newuser", false);
                    String shotTime = ConfigPrefs.getInstance().getString("newuser_guide_showtime", "");
                    if (TextUtils.isEmpty(shotTime)&& (userGuideLoop == 1)) {
                        PreGuideActivity.launch(LoadingActivity.this);
                    } else if (TextUtils.isEmpty(shotTime)&& isNewUser) {
                        PreGuideActivity.launch(LoadingActivity.this);
                    }else{
                        goToNextScreen();
                    }
                }else{
                    // With the guide switched off (0), today is stored as the guide show time if
                    // none exists yet. goToNextScreen later compares this date with today.
                    if (TextUtils.isEmpty(ConfigPrefs.getInstance().getString("newuser_guide_showtime", ""))) {
                        ConfigPrefs.getInstance().putString("newuser_guide_showtime", DateUtil.getToday());
                        ConfigPrefs.getInstance().commit();
                    }
                    goToNextScreen();
                }
                return;
            }
            if (!adRetryAllowed) {
                Integer userGuideLoop = ConfigPrefs.getInstance().getInt("key_is_userguide_popup", 2);
                if (userGuideLoop != 0) {
                    Boolean isNewUser = ConfigPrefs.getInstance().getBoolean("app_newuser", false);
                    String shotTime = ConfigPrefs.getInstance().getString("newuser_guide_showtime", "");

                    if (TextUtils.isEmpty(shotTime)&& (userGuideLoop == 1)) {
                        PreGuideActivity.launch(LoadingActivity.this);
                    } else if (TextUtils.isEmpty(shotTime)&& isNewUser) {
                        PreGuideActivity.launch(LoadingActivity.this);
                    }else{
                        goToNextScreen();
                    }
                }else{
                    if (TextUtils.isEmpty(ConfigPrefs.getInstance().getString("newuser_guide_showtime", ""))) {
                        ConfigPrefs.getInstance().putString("newuser_guide_showtime", DateUtil.getToday());
                        ConfigPrefs.getInstance().commit();
                    }
                    goToNextScreen();
                }
            }
        }

        @Override
        public void onAdClicked() {
            Logger.e("AD","Click loading 广告...over");
            StatisticsManager.getInstance().onEvent(new AdRequestReport(1));
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        // Closing the shown interstitial is the point where routing continues after any show()
        // call.
        @Override
        public void onAdClosed() {
            Integer userGuideLoop = ConfigPrefs.getInstance().getInt("key_is_userguide_popup", 2);
            if (userGuideLoop != 0) {
                Boolean isNewUser = ConfigPrefs.getInstance().getBoolean("app_newuser", false);
                String shotTime = ConfigPrefs.getInstance().getString("newuser_guide_showtime", "");
                if (TextUtils.isEmpty(shotTime)&& (userGuideLoop == 1)) {
                    PreGuideActivity.launch(LoadingActivity.this);
                } else if (TextUtils.isEmpty(shotTime)&& isNewUser) {
                    PreGuideActivity.launch(LoadingActivity.this);
                }else{
                    goToNextScreen();
                }
            }else{
                if (TextUtils.isEmpty(ConfigPrefs.getInstance().getString("newuser_guide_showtime", ""))) {
                    ConfigPrefs.getInstance().putString("newuser_guide_showtime", DateUtil.getToday());
                    ConfigPrefs.getInstance().commit();
                }
                goToNextScreen();
            }
        }
    };

    /**
     * One countdown tick per second. Each tick builds the next message with 1000 ms less. Example:
     * obj 4000 gives countdownSeconds 4 and schedules 3000.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 8888) {
                // The value was boxed as an Integer, so it is read back through its string form.
                String data = String.valueOf(msg.obj);
                int countdown = Integer.parseInt(data);
                Message m = Message.obtain();
                m.what = 8888;
                m.obj = (countdown - 1000);
                countdownSeconds = countdown / 1000;
                if (countdownSeconds > 0) {
                    // In the last 3 s, once the server list is in, a loaded interstitial is shown.
                    // The return skips scheduling the next tick, so the countdown stops and
                    // onAdClosed takes over routing.
                    if (connectCallbackDone && countdownSeconds <= 3 && interstitialAd != null && interstitialAd.isLoaded() && !interstitialAdShown) {
                        interstitialAdShown = true;
                        interstitialAd.show();
                        return;
                    }

                    // Entering the last 3 seconds clears preloadAllowed. onServerList then routes
                    // at once instead of waiting for the ad. The skip label shows the formatted
                    // resource plus "S", for example with "3" at 3000 ms.
                    if (countdownSeconds <= 3) {
                        preloadAllowed = false;
                        try {
                            skipText.setText(getResources().getString(R.string.index_btn_skip,String.valueOf(countdownSeconds)) + "S");
                        } catch (Exception ignore) {
                        }
                    }
                    handler.sendMessageDelayed(m,1000);
                } else {
                    Logger.e("D/OkHttp: --> POST","over...........");
                    // Countdown finished. Clearing adRetryAllowed makes a later final ad failure,
                    // or a late onServerList, route immediately. If the server list is not in yet,
                    // this branch does nothing and schedules no more ticks.
                    adRetryAllowed = false;
                    skipText.setVisibility(View.GONE);
                    if (connectCallbackDone) {
                        // If the ad was already shown by onServerList, neither branch runs and
                        // onAdClosed routes instead.
                        if (interstitialAd != null && interstitialAd.isLoaded() && !interstitialAdShown) {
                            interstitialAdShown = true;
                            interstitialAd.show();
                            return;
                        } else if (!interstitialAdShown) {
                            Integer userGuideLoop = ConfigPrefs.getInstance().getInt("key_is_userguide_popup", 2);
                            if (userGuideLoop != 0) {
                                Boolean isNewUser = ConfigPrefs.getInstance().getBoolean("app_newuser", false);
                                String shotTime = ConfigPrefs.getInstance().getString("newuser_guide_showtime", "");
                                if (TextUtils.isEmpty(shotTime)&& (userGuideLoop == 1)) {
                                    PreGuideActivity.launch(LoadingActivity.this);
                                } else if (TextUtils.isEmpty(shotTime) && isNewUser) {
                                    PreGuideActivity.launch(LoadingActivity.this);
                                } else {
                                    goToNextScreen();
                                }
                            }else{
                                if (TextUtils.isEmpty(ConfigPrefs.getInstance().getString("newuser_guide_showtime", ""))) {
                                    ConfigPrefs.getInstance().putString("newuser_guide_showtime", DateUtil.getToday());
                                    ConfigPrefs.getInstance().commit();
                                }
                                goToNextScreen();
                            }
                        }
                    }
                }
            }
        };
    };

    /**
     * Hides the spinner and shows the retry/close dialog. Retry keeps the dialog open while the
     * network is still down and calls init once it is up. Close finishes the activity. Exceptions
     * from building or showing the dialog are caught and dropped.
     */
    void showConnectionErrorDialog() {
        try {
            waitText.setVisibility(View.GONE);
            waitProgress.setVisibility(View.GONE);
            Dialog dialog = DialogUtil.showUnreachableDialog(LoadingActivity.this,
                    R.string.index_txt_reachable,
                    R.string.index_title_reachable,
                    R.string.index_btn_retry,
                    R.string.index_btn_close,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!NetworkUtil.isNetworkAvailable(LoadingActivity.this)) {
                                return;
                            }
                            dialog.dismiss();
                            init();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the main home screen. A non-member whose guide date is set but not today may get the
     * subscription entry instead, depending on the loading-popup switch. The activity always
     * finishes afterwards.
     */
    void goToNextScreen() {

        // The member expiry key is built from the user id, with "" when there is no account,
        // giving "_key_svip_expire".
        AccountInfo accountInfo = CoreHolder.getInstance().getAccountInfo();
        String uid = "";
        if (accountInfo != null) {
            uid = accountInfo.getUserId();
        }
        int startExpireTime = ConfigPrefs.getInstance().getInt(uid + "_key_svip_expire", 0);

        String stringTime = ConfigPrefs.getInstance().getString("newuser_guide_showtime","");
        // Proceeds only for non-members whose guide show time is set and falls on an earlier day
        // than today. A first-day user or a member goes straight to MainHomeLauncher.
        if (startExpireTime <= 0 && !TextUtils.isEmpty(stringTime) && !stringTime.equals(DateUtil.getToday())) {
            //开关控制loading广告弹窗
            int userGuideLoop = ConfigPrefs.getInstance().getInt("key_vpn_loading_popup", 0);
            String data = ConfigPrefs.getInstance().getString("key_vpn_loading_popup_time", "");
            String userId = "";
            // This second lookup reads the user id from the account module's current account
            // rather than getAccountInfo.
            if (CoreHolder.getInstance().getAccountModule().getCurrentAccount() != null) {
                userId = CoreHolder.getInstance().getAccountModule().getCurrentAccount().getUserId();
            }
            int svipExpire = ConfigPrefs.getInstance().getInt(userId + "_key_svip_expire", 0);
            //判断是否加载过会员到期时间，true表示已经加载完毕
            Boolean isLoadedSvipExpire = ConfigPrefs.getInstance().getBoolean(userId + "_key_loaded_svip_expire", false);
            Boolean flag = false;
            // Mode 2 fires once ever: no popup date stored, not a member, and the expiry data
            // already loaded. Mode 1 fires once per day. Example: in mode 1 with the last popup
            // yesterday, flag becomes true and today is stored, so a second launch today gets
            // false. Any other mode value leaves flag false.
            if (userGuideLoop == 2 && TextUtils.isEmpty(data) && svipExpire <= 0 && isLoadedSvipExpire) {//弹出且弹出0次且不为会员且会员数据已加载 为true
                flag = true;
                //设置当天的时间
                ConfigPrefs.getInstance().putString("key_vpn_loading_popup_time", DateUtil.getToday());
                ConfigPrefs.getInstance().commit();
            } else if (userGuideLoop == 1 && !data.equals(DateUtil.getToday()) && svipExpire <= 0) {  //弹出且当天没有弹出过且不为会员为true
                flag = true;
                //设置当天的时间
                ConfigPrefs.getInstance().putString("key_vpn_loading_popup_time", DateUtil.getToday());
                ConfigPrefs.getInstance().commit();
            }
            if (flag) {
                // These flags bring up MainHomeActivity in a new or cleared task. The extra asks
                // it to go to its sub screen.
                Intent main = new Intent(this, MainHomeActivity.class);
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                main.putExtra(MainHomeActivity.getGotoSubKey(), true);
                startActivity(main);
                finish();
            } else {
                MainHomeLauncher.launch(this);
                finish();
            }
        } else {
            MainHomeLauncher.launch(this);
            finish();
        }
    }

    @Override
    public boolean shouldTintStatusBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * An install report is sent on every resume, not just the first.
     */
    @Override
    public void onResume() {
        super.onResume();
        InstallReport installReport = new InstallReport(getApplicationContext());
        StatisticsManager.getInstance().onEvent(installReport);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy","Click loading 广告...over");
        try {
            // Drops pending countdown ticks so none reaches the handler after destroy.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the server list presenter and the IndexPresenter. The server presenter is registered
     * as a listener of the index presenter, and the index presenter is returned. Initialisation
     * success leads to loadServers, which calls back to onServerList.
     */
    @Override
    public ActivityLifecycle createLifecycle() {
        vpnConnectPresenter = new ServerListPresenter(this, new VpnServerListView.ServerListCallback() {
            @Override
            public void onServerList(int advert, List<VpnServerItemInfo> list, int vip, WealthInfo wealth) {
                // Marks the server list as in, which the countdown and the interstitial failure
                // handler check before routing.
                connectCallbackDone = true;
                // "&&" binds first, so this routes at once either for a member who is not expired
                // and not svip0/free, or whenever the ad screen is disabled.
                if (!VpnHelper.isSvipExpired() && !VpnHelper.isSvip0OrFree() || !VpnHelper.isAdScreenEnabled()) {
                    Integer userGuideLoop = ConfigPrefs.getInstance().getInt("key_is_userguide_popup", 2);
                    if (userGuideLoop != 0) {
                        Boolean isNewUser = ConfigPrefs.getInstance().getBoolean("app_newuser", false);
                        String shotTime = ConfigPrefs.getInstance().getString("newuser_guide_showtime", "");
                        if (TextUtils.isEmpty(shotTime)&& (userGuideLoop == 1)) {
                            PreGuideActivity.launch(LoadingActivity.this);
                        } else if (TextUtils.isEmpty(shotTime) && isNewUser) {
                            PreGuideActivity.launch(LoadingActivity.this);
                        } else {
                            goToNextScreen();
                        }
                    }else{
                        if (TextUtils.isEmpty(ConfigPrefs.getInstance().getString("newuser_guide_showtime", ""))) {
                            ConfigPrefs.getInstance().putString("newuser_guide_showtime", DateUtil.getToday());
                            ConfigPrefs.getInstance().commit();
                        }
                        goToNextScreen();
                    }
                    return;
                }
                // Shows a loaded interstitial early if the countdown has ended, including before
                // its first tick, or if the native ad already has a headline. All pending ticks
                // are removed, so onAdClosed alone routes afterwards.
                if (interstitialAd != null && interstitialAd.isLoaded()
                        && (countdownSeconds <= 0 || nativeAdTemplate.hasHeadline)) {
                    interstitialAdShown = true;
                    interstitialAd.show();
                    try {
                        handler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                    }
                } else if (!adRetryAllowed || !preloadAllowed) {
                    Integer userGuideLoop = ConfigPrefs.getInstance().getInt("key_is_userguide_popup", 2);
                    if (userGuideLoop != 0) {
                        Boolean isNewUser = ConfigPrefs.getInstance().getBoolean("app_newuser", false);
                        String shotTime = ConfigPrefs.getInstance().getString("newuser_guide_showtime", "");
                        if (TextUtils.isEmpty(shotTime)&& (userGuideLoop == 1)) {
                            PreGuideActivity.launch(LoadingActivity.this);
                        } else if (TextUtils.isEmpty(shotTime) && isNewUser) {
                            PreGuideActivity.launch(LoadingActivity.this);
                        } else {
                            goToNextScreen();
                        }
                    } else{
                        if (TextUtils.isEmpty(ConfigPrefs.getInstance().getString("newuser_guide_showtime", ""))) {
                            ConfigPrefs.getInstance().putString("newuser_guide_showtime", DateUtil.getToday());
                            ConfigPrefs.getInstance().commit();
                        }
                        goToNextScreen();
                    }
                } else if (interstitialAd != null) {
                    // the interstitial ad callbacks or the countdown continue from here
                } else {
                    Integer userGuideLoop = ConfigPrefs.getInstance().getInt("key_is_userguide_popup", 2);
                    if (userGuideLoop != 0) {
                        Boolean isNewUser = ConfigPrefs.getInstance().getBoolean("app_newuser", false);
                        String shotTime = ConfigPrefs.getInstance().getString("newuser_guide_showtime", "");
                        if (TextUtils.isEmpty(shotTime)&& (userGuideLoop == 1)) {
                            PreGuideActivity.launch(LoadingActivity.this);
                        } else if (TextUtils.isEmpty(shotTime) && isNewUser) {
                            PreGuideActivity.launch(LoadingActivity.this);
                        } else {
                            goToNextScreen();
                        }
                    } else{
                        if (TextUtils.isEmpty(ConfigPrefs.getInstance().getString("newuser_guide_showtime", ""))) {
                            ConfigPrefs.getInstance().putString("newuser_guide_showtime", DateUtil.getToday());
                            ConfigPrefs.getInstance().commit();
                        }
                        goToNextScreen();
                    }
                }
            }
        });

        // Receives the outcome of initialize(). Failure and any error other than -5 show the retry
        // dialog and report the opening page. Success reports and loads servers.
        IndexPresenter presenter = new IndexPresenter(new IndexContract.Callback() {
            @Override
            public void onInitFailed() {
                showConnectionErrorDialog();
                ClickReport report = new ClickReport("opening_page");
                StatisticsManager.getInstance().onEvent(report);
            }

            @Override
            public void onInitSucceeded() {

                ClickReport accountSwitcherReport = new ClickReport("A00000001");
                StatisticsManager.getInstance().onEvent(accountSwitcherReport);

                AppController.logEvent("screen_loading","");

                ClickReport report = new ClickReport("opening_page");
                StatisticsManager.getInstance().onEvent(report);

                vpnConnectPresenter.loadServers(loadingTimeoutSeconds);
            }

            @Override
            public void onInitError(int code) {
                // Code -5 resets the login flag, switches statistics to user "0" with the stored
                // previous uid as last user, logs out and runs init again.
                if (code == -5) {
                    ConfigPrefs.getInstance().putInt("key_loginout_flag", 0);
                    ConfigPrefs.getInstance().commit();
                    String pre_user_id = ConfigPrefs.getInstance().getString("app_useruid", "0");
                    StatisticsManager.getInstance().setUserId("0");
                    StatisticsManager.getInstance().setLastUserId(pre_user_id);
                    CoreHolder.getInstance().getAccountModule().logout();
                    init();
                }else{
                    showConnectionErrorDialog();
                    ClickReport report = new ClickReport("opening_page");
                    StatisticsManager.getInstance().onEvent(report);
                }
            }
        },this);

        // Registers the server list presenter as a listener of the index presenter before it is
        // returned as the lifecycle.
        presenter.addListener(vpnConnectPresenter);
        return presenter;
    }
}
