/*
 * Plays a rewarded video from the Mobile Ads SDK in full screen and tells the starting screen
 * whether it was watched. onCreate queues a load of the first of two ad unit ids, reusing the ad
 * instance shared through AppController when it is already loaded. The listener shows the video
 * once it loads, tries the next unit on failure and records a reward in lookOver. When the video
 * closes or back is pressed, goBack either asks EarnPresenter to claim a typed reward and waits
 * for the answer in onClaimDone, or returns look_over with RESULT_OK.
 */
package com.free.android.vpnova.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.ui.setting.contract.VipRedeemView;
import com.free.android.vpnova.ui.setting.presenter.EarnPresenter;
import com.free.vpn.core.event.AdRequestReport;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.syvitia.util.AdConfig;
import com.syvitia.util.Logger;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Watch the AD Activity
 */
public class RewardedAdActivity extends BaseActivity implements View.OnClickListener, VipRedeemView.VipRedeemViewListener {
    /**
     * Set only by onRewarded. It is sent back as look_over and decides whether goBack starts a
     * claim.
     */
    private boolean lookOver;
    /**
     * Ad unit ids still to try, in order; the failure callback removes the head before trying the
     * next one.
     */
    private List<String> adIds = new ArrayList<>();
    /**
     * True while a load started here is pending; a failure moves on to the next id only while this
     * is set.
     */
    private boolean loading = false;
    /**
     * Set by the typed start variants: "click", "view" and "task" (with taskId) earn VIP minutes,
     * any other type the SVIP reward. This screen claims a typed reward itself; untyped starts
     * leave the claim to the caller, which reads look_over.
     */
    private String adType;
    private int taskId;
    /**
     * Once set, goBack skips the claim and finishes, so a claim is never started twice.
     */
    private boolean claiming = false;

    /**
     * Every start variant uses request code 222. The int arguments are not passed on.
     */
    public static void startFromActivity(Activity activity, int type) {
        Intent intent = new Intent();
        intent.setClass(activity, RewardedAdActivity.class);
        activity.startActivityForResult(intent, 222);
    }

    public static void startFromFragment(Fragment fragment, int type) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), RewardedAdActivity.class);
        fragment.startActivityForResult(intent, 222);
    }

    public static void startWithAdFromActivity(Activity activity, String type, int adStatus) {
        Intent intent = new Intent();
        intent.setClass(activity, RewardedAdActivity.class);
        intent.putExtra("ad_type", type);
        activity.startActivityForResult(intent, 222);
    }

    public static void startWithAdFromFragment(Fragment fragment, String type, int adStatus) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), RewardedAdActivity.class);
        intent.putExtra("ad_type", type);
        fragment.startActivityForResult(intent, 222);
    }

    /**
     * Also adds task_id, which is read back as taskId (0 when absent) and passed to loadEarn.
     */
    public static void startWithAdFromFragmentCode(Fragment fragment, String type, int code, int adStatus) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), RewardedAdActivity.class);
        intent.putExtra("ad_type", type);
        intent.putExtra("task_id", code);
        fragment.startActivityForResult(intent, 222);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base onCreate
        // runs.
        adVideoCheckEnabled = false;
        super.onCreate(savedInstanceState);
        //Real full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ad);
        adType = getIntent().getStringExtra("ad_type");
        taskId = getIntent().getIntExtra("task_id", 0);
        // Two units are tried in this order: the first is loaded now, the second only after the
        // first fails.
        adIds.clear();
        adIds.add(getResources().getString(R.string.google_ad_id_video_new1_r));
        adIds.add(getResources().getString(R.string.google_ad_id_video_new2_r));
        String adId = adIds.get(0);
        loadAd(adId);
    }

    private void loadAd(String adId) {
        // Posted to the main thread's queue, so the load starts after onCreate returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The shared instance is replaced and the spinner shown only when no loaded ad is
                // ready; a ready ad is shown at once without a new load.
                if (AppController.rewardedVideoAd == null || !AppController.rewardedVideoAd.isLoaded()) {
                    setLoadingVisible(true);
                    AppController.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(RewardedAdActivity.this);
                }
                // Set again on every call so that the callbacks reach this screen.
                AppController.rewardedVideoAd.setRewardedVideoAdListener(adListener);
                if (AppController.rewardedVideoAd.isLoaded()) {
                    AppController.rewardedVideoAd.show();
                } else {
                    loading = true;
                    // Outside release builds the google_ad_id_video unit is loaded instead of
                    // adId, so a retry loads that same unit again.
                    if (!AdConfig.isRelease) {
                        Logger.e("AD", "加载 AppController.mRewardedVideoAd.... testId," + AppController.rewardedVideoAd.isLoaded());
                        AppController.rewardedVideoAd.loadAd(getResources().getString(R.string.google_ad_id_video), (new AdRequest.Builder()).build());
                    } else {
                        Logger.e("AD", "加载 AppController.mRewardedVideoAd.... adId:" + adId);
                        AppController.rewardedVideoAd.loadAd(adId, (new AdRequest.Builder()).build());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void goBack() {
        // Detaching the listener stops later callbacks from the shared ad from reaching this
        // screen while it closes.
        if (AppController.rewardedVideoAd != null) {
            AppController.rewardedVideoAd.setRewardedVideoAdListener(null);
        }
        // A reward earned on a typed start is claimed first; the screen closes when the claim
        // answers, or at once on a second goBack.
        if (lookOver && adType != null && !claiming) {
            claiming = true;
            setLoadingVisible(true);
            ((EarnPresenter) getActivityLifecycle()).loadEarn(adType, taskId);
            return;
        }
        // Reached on untyped starts, when nothing was earned, or on the second call after a claim.
        Intent intent = new Intent();
        intent.putExtra("look_over", lookOver);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdLoaded() {
            Logger.e("AD", "加载 AppController.mRewardedVideoAd.... over:");
            loading = false;
            StatisticsManager.getInstance().onEvent(new AdRequestReport(2));
            AppController.rewardedVideoAd.show();
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }

        @Override
        public void onRewardedVideoStarted() {
            // The spinner is hidden only when playback starts, not when the ad finishes loading.
            setLoadingVisible(false);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The close flag is saved before goBack, so it is stored whether or not a claim
            // follows.
            ConfigPrefs.getInstance().putBoolean("key_ad_video_close", true);
            ConfigPrefs.getInstance().save();
            goBack();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            lookOver = true;
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            Logger.e("AD", "加载 AppController.mRewardedVideoAd.... err errorCode:" + i);
            // Example: the first unit fails, the list drops to one id and the second is loaded; if
            // that also fails, the list is empty and the screen finishes without setResult, so the
            // caller gets RESULT_CANCELED. If an id remains but loading is false, nothing more
            // happens.
            if (adIds.size() > 0) {
                adIds.remove(0);
                if (adIds.size() > 0 && loading) {
                    loadAd(adIds.get(0));
                    return;
                }
            }
            // No ad unit left to try
            if (adIds.size() == 0) {
                loading = false;
                setLoadingVisible(false);
                finish();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // The shared ad is resumed and paused together with this screen.
        if (AppController.rewardedVideoAd != null) {
            AppController.rewardedVideoAd.resume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (AppController.rewardedVideoAd != null) {
            AppController.rewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        RewardedVideoAd rewardedVideoAd = AppController.rewardedVideoAd;
        super.onDestroy();
    }

    @Override
    public final ActivityLifecycle createLifecycle() {
        return new EarnPresenter(this, this);
    }

    /**
     * The claim succeeded (the argument is the time earned).
     */
    @Override
    public final void onOperationFailed(int errorCode) {
        onClaimDone(true);
    }

    @Override
    public final void onOperationError(int errorCode) {
        // Error code -300 ends the claim without a toast; any other code shows its message. In
        // both cases nothing counts as earned.
        if (errorCode != -300) {
            ToastUtil.showShort(ErrorMessages.getErrorMessage(errorCode));
        }
        onClaimDone(false);
    }

    /**
     * "click" and "view" post code302 / code301 either way, which count the ad and start the VIP
     * page's countdown. An earned reward also posts the reload of the pages that show it: code100
     * for VIP minutes, code705 for SVIP time.
     */
    private void onClaimDone(boolean earned) {
        // Example: an earned "view" posts code301 and then code100; an earned "task" posts only
        // code100; an earned reward of any other type posts code705; an unearned "click" posts
        // only code302.
        boolean vipAd = "click".equals(adType) || "view".equals(adType);
        if (vipAd) {
            StatusCodes adEvent = new StatusCodes();
            adEvent.action = "click".equals(adType) ? StatusCodes.code302 : StatusCodes.code301;
            EventBus.getDefault().post(adEvent);
        }
        if (earned) {
            StatusCodes refresh = new StatusCodes();
            refresh.action = vipAd || "task".equals(adType) ? StatusCodes.code100 : StatusCodes.code705;
            EventBus.getDefault().post(refresh);
        }
        // goBack now finds claiming set, so it returns the result and finishes.
        setLoadingVisible(false);
        goBack();
    }
}
