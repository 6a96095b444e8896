/*
 * Runs a daily check-in screen. It is launched for a result with a JSON map of day number to
 * reward, the current sign day, an already-signed flag and the day's reward value. onCreate parses
 * the map and draws a row of day items in numeric day order, marking days up to the sign day as
 * done, and sets the check-in button state. A tap calls VipApi.getVipSign through SignPresenter,
 * the lifecycle object from createLifecycle, and the outcome comes back through onSignLoaded or
 * onSignError. Back and up both finish with RESULT_OK, carrying signDay and signValue. A Facebook
 * banner loads only when SVIP has expired; if it fails, an AdMob banner takes its place in the
 * same container.
 */
package com.free.android.vpnova.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.setting.contract.VipSignView;
import com.free.android.vpnova.ui.setting.presenter.SignPresenter;
import com.free.android.vpnova.ui.setting.presenter.SignCallback;
import com.free.android.vpnova.ui.widget.AnimationShowUtils;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.util.JsonUtil;
import com.free.vpn.core.util.TimeUtil2;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.VipSign;
import com.freevpn.android.nova.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syvitia.util.AdConfig;
import com.syvitia.util.DisplayUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.libstatistics.StatisticsManager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements VipSignViewListener so the presenter can report check-in success or failure to this
 * screen.
 */
public class VipEveryDaySignActivity extends BaseActivity implements View.OnClickListener, VipSignView.VipSignViewListener {
    private TextView checkinButton;

    /**
     * Days numbered up to and including this value render as signed; replaced by the server's
     * value after a successful check-in.
     */
    private int signDay;
    /**
     * Shown divided by 60 with integer division, for example 150 displays as "+2".
     */
    private int signDayValue;
    private boolean isSignDay;
    private String signDayJson;
    /**
     * Stays null unless a check-in succeeds during this visit; then holds get_time / 60 as text.
     */
    private String signValue;
    private LinearLayout signTopLayout;
    private TextView signDayText;
    /**
     * Maps day-number strings to reward values, as parsed from the "sign_day_json" extra.
     */
    private Map<String, Object> signDayMap = new HashMap<>();
    private LinearLayout adContainer;
    private com.facebook.ads.AdView fbAdView;
    private AdView adMobView;

    public static void start(Activity context, String signDayJson, int signDay, boolean isSignDay, int signDayValue, int signValue) {
        Intent intent = new Intent();
        intent.setClass(context, VipEveryDaySignActivity.class);
        intent.putExtra("sign_day_json", signDayJson);
        intent.putExtra("sign_day", signDay);
        intent.putExtra("is_sign_day", isSignDay);
        intent.putExtra("sign_day_value", signDayValue);
        // The result for request code 789 carries "sign_day" and "sign_value", as set by
        // finishWithResult.
        context.startActivityForResult(intent, 789);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_sign);
        setTitle(R.string.offer_txt_check_in);
        // Hides the back button and shows the up button; its clicks reach onClick through
        // setUpClickListener.
        titleBar.setTitleBackBtnVisibility(View.GONE);
        titleBar.setTitleUpBtnVisibility(View.VISIBLE);
        titleBar.setUpClickListener(this);

        checkinButton = (TextView) findViewById(R.id.tv_checkin);
        signTopLayout = findViewById(R.id.ll_sign_top);
        signDayText = findViewById(R.id.tv_signin_day);

        checkinButton.setOnClickListener(this);
        checkinButton.setTextColor(getResources().getColor(R.color.text_color_t1));

        adContainer = (LinearLayout) findViewById(R.id.ll_adview);
        // 初始化 FaceBook
        fbAdView = new com.facebook.ads.AdView(this, getResources().getString(R.string.fb_ad_id_banner_r),
                com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // The listener is attached before any load so a Facebook failure can switch to AdMob.
        fbAdView.setAdListener(fbAdListener);
        adContainer.addView(fbAdView);
        signDayJson = getIntent().getStringExtra("sign_day_json");
        signDay = getIntent().getIntExtra("sign_day", 0);
        isSignDay = getIntent().getBooleanExtra("is_sign_day", false);
        signDayValue = getIntent().getIntExtra("sign_day_value", 0);
        // A null or empty map is allowed: renderSignDays then only clears the row.
        signDayMap = JsonUtil.toMap(signDayJson);
        renderSignDays(signDayMap, signDay);
        // When already signed, the button shows the reward, is disabled and greyed; under language
        // code "arb" the plus sign goes after the number.
        if (isSignDay) {
            if (ConfigPrefs.getLanguageCode().equals("arb"))  {
                checkinButton.setText(signDayValue / 60 + "+");
            }else {
                checkinButton.setText("+" + signDayValue / 60);
            }
            checkinButton.setEnabled(false);
            checkinButton.setTextColor(getResources().getColor(R.color.text_color_t6));
        } else {
            checkinButton.setText(getResources().getString(R.string.checkin_btn_checkin));
            checkinButton.setEnabled(true);
            checkinButton.setTextColor(getResources().getColor(R.color.text_color_t1));
        }
        signDayText.setText(String.valueOf(signDay));
        // When this is false the Facebook view stays in the container but is never loaded.
        if (VpnHelper.isSvipExpired()) {
            // Start loading the Facebook banner
            fbAdView.loadAd();
        }
    }

    /**
     * Rebuilds the day row from scratch; called again after a successful check-in with the new
     * sign index.
     */
    private void renderSignDays(Map<String, Object> map, int signIndex) {
        signTopLayout.removeAllViews();
        Map<String, Object> sortedMap = sortSignMap(map);
        // Null means the map was null or empty, which also keeps size from being 0 in the
        // divisions below.
        if (sortedMap == null) {
            return;
        }
        int size = sortedMap.size();
        Iterator<Map.Entry<String, Object>> iter = sortedMap.entrySet().iterator();
        int screenWidth = DisplayUtil.getScreenWidth();
        // Example: screen width 1080 and 7 days give a side margin of (1080/7 + 1)/3 = 51 and an
        // item width of (1080 − 102)/7 = 139.
        int width = (screenWidth / size + 1) / 3;
        int textViewWidth = (screenWidth - 2 * width) / size;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(56.0F));
        params.setMargins(width, DisplayUtil.dp2px(18.0F), width, 0);
        signTopLayout.setLayoutParams(params);
        int i = 0;
        String languageCode = ConfigPrefs.getLanguageCode();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            int day = TimeUtil2.parseInt(key);
            Object val = entry.getValue();
            String value = String.valueOf(TimeUtil2.toInt(val));

            View signItem = View.inflate(this, R.layout.item_vip_sign, null);
            RelativeLayout.LayoutParams lp = null;
            RelativeLayout itemRelaLayout = (RelativeLayout) signItem.findViewById(R.id.rl_main);
            View left = signItem.findViewById(R.id.tv_left);
            View right = signItem.findViewById(R.id.tv_right);
            TextView signValueText = (TextView) signItem.findViewById(R.id.tv_sign_value);
            ImageView ivSel = (ImageView) signItem.findViewById(R.id.iv_sel);
            TextView tvDay = (TextView) signItem.findViewById(R.id.tv_day);
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)itemRelaLayout.getLayoutParams();
            // Each item gets the computed width and a 41dp height, so all items together span the
            // row between the margins.
            lParams.width = textViewWidth;
            lParams.height = DisplayUtil.dp2px(41.0F);
            itemRelaLayout.setLayoutParams(lParams);

            lp = (RelativeLayout.LayoutParams)left.getLayoutParams();
            // Each item has two connector halves, each taking half the item's width.
            int leftSize = textViewWidth / 2;
            lp.width = leftSize;
            left.setLayoutParams(lp);
            // The first item drops its outer connector: the left one normally, the right one under
            // "arb".
            if (i == 0) {
                if (languageCode.equals("arb")) {
                    right.setVisibility(View.GONE);
                } else {
                    left.setVisibility(View.GONE);
                }

            }
            lp = (RelativeLayout.LayoutParams)right.getLayoutParams();
            lp.width = leftSize;
            right.setLayoutParams(lp);
            // The last item drops the connector on the opposite side, mirroring the rule for the
            // first item.
            if (i == size - 1) {
                if (languageCode.equals("arb")) {
                    left.setVisibility(View.GONE);
                } else {
                    right.setVisibility(View.GONE);
                }
            }
            // Example: with signIndex 3, days 1 to 3 show the check mark with disabled, blank
            // text, and day 4 onward shows its "+value".
            if (signIndex >= day) {
                left.setEnabled(false);
                right.setEnabled(false);
                ivSel.setVisibility(View.VISIBLE);
                signValueText.setText("");
                signValueText.setEnabled(false);
                tvDay.setEnabled(false);

            } else {
                left.setEnabled(true);
                right.setEnabled(true);
                ivSel.setVisibility(View.GONE);
                if (languageCode.equals("arb")) {
                    signValueText.setText(value + "+");
                } else {
                    signValueText.setText("+" + value);
                }
                signValueText.setEnabled(true);
                tvDay.setEnabled(true);
            }
            // The label is the day number followed by "d", for example "5d".
            tvDay.setText(day + "d");
            signTopLayout.addView(signItem);
            i++;
        }
    }

    /**
     * Always returns RESULT_OK, even when no check-in happened; signValue is then null.
     */
    private void finishWithResult() {
        Intent i = new Intent();
        i.putExtra("sign_day", signDay);
        i.putExtra("sign_value", signValue);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishWithResult so the caller always receives the result extras.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == TitleBarView.upButtonId) {
            finishWithResult();
            return;
        } else if (view.getId() == R.id.tv_checkin) {
            // Offline taps only show a toast; no waiting dialog and no request.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastHelper.show(this, getResources().getString(R.string.announcement_network_txt));
                return;
            }
            // The same showProgress call in onSignLoaded and onSignError ends this waiting state.
            showWaiting(R.string.msg_waiting, true);
            // The cast holds because createLifecycle returns a SignPresenter.
            SignPresenter presenter = (SignPresenter) getActivityLifecycle();
            // The module lookup and the request share one handler. Any exception is reported as
            // error code -1 to presenter.view, if one is set.
            try {
                CoreHolder.getInstance().getServiceModule();
                VipApi.getVipSign(new SignCallback(presenter, presenter.getPresenter()));
                return;
            } catch (Exception e) {
                if (presenter.view != null) {
                    presenter.view.onSignError(-1);
                }
                return;
            }
        }
    }

    /**
     * 给签到信息按key排序
     */
    private Map<String, Object> sortSignMap(Map<String, Object> oriMap) {
        // Null, not an empty map, is the signal renderSignDays uses to draw nothing.
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        // Keys are compared as integers so "10" sorts after "9"; keys that are not integers make
        // Integer.valueOf throw, and keys equal as numbers, such as "1" and "01", merge into one
        // entry.
        Map<String, Object> sortedMap = new TreeMap<String, Object>(new Comparator<Object>() {
            @Override
            public int compare(Object obj1, Object obj2) {
                String key1 = (String) obj1;
                String key2 = (String) obj2;
                return Integer.valueOf(key1).compareTo(Integer.valueOf(key2));
            }
        });
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown failures are logged rather than thrown, so onDestroy always completes.
        try {
            // Tear down the Facebook banner view and its controller, and the AdMob banner
            if (fbAdView != null) {
                fbAdView.destroy();
            }
            if (adMobView != null) {
                adMobView.destroy();
            }
        } catch (Exception e) {
            Logger.e("VpnServerConnectStopActivity onDestroy e = " + e.getMessage());
        }
    }

    @Override
    public void onSignLoaded(VipSign result) {
        // Logs a click report before updating the screen.
        StatisticsManager.getInstance().onEvent(new ClickReport("C00000008"));
        showProgress("", false, true);
        // Redraws with the server's sign day but the original map's rewards, so the newly signed
        // day shows its check mark.
        renderSignDays(signDayMap, result.getSign_day());

        signDay = result.getSign_day();
        // Integer division, for example a get_time of 90 gives "1".
        signValue = String.valueOf(result.getGet_time() / 60);
        ToastUtil.showShort(getResources().getString(R.string.tips_txt_tips));
        // The button stays disabled, so a second check-in cannot start from this visit.
        checkinButton.setEnabled(false);
        if (ConfigPrefs.getLanguageCode().equals("arb"))  {
            checkinButton.setText(result.getGet_time() / 60 + "+");
        }else {
            checkinButton.setText("+" + result.getGet_time() / 60);
        }
        checkinButton.setTextColor(getResources().getColor(R.color.text_color_t6));
        signDayText.setText(String.valueOf(signDay));
    }

    @Override
    public void onSignError(int errCode) {
        showProgress("", false, true);
        // Also shows the message for code -1, which onClick reports when the request cannot be
        // started.
        ToastUtil.showShort(ErrorMessages.getErrorMessage(errCode));
    }

    @Override
    public ActivityLifecycle createLifecycle() {
        // This activity is passed for both constructor arguments; onClick later casts
        // getActivityLifecycle() back to SignPresenter.
        return new SignPresenter(this, this);
    }

    /**
     * Initialised at construction, before onCreate, so it is ready when the Facebook view is set
     * up.
     */
    com.facebook.ads.AdListener fbAdListener = new com.facebook.ads.AdListener() {

        @Override
        public final void onError(Ad ad, AdError error) {
            // 更新adContainer和fbAdView状态
            try {
                // On a Facebook failure its view is hidden and removed and the container hidden
                // before the AdMob fallback is built.
                if (fbAdView != null) {
                    fbAdView.setVisibility(View.GONE);
                }
                adContainer.removeView(fbAdView);
                adContainer.setVisibility(View.GONE);
                adMobView = new AdView(VipEveryDaySignActivity.this);

                // AdConfig.useAlternateAdUnit chooses between the two Google banner unit ids.
                if (!AdConfig.useAlternateAdUnit) {
                    adMobView.setAdUnitId(getResources()
                            .getString(R.string.google_ad_id_banner));
                } else {
                    adMobView.setAdUnitId(getResources()
                            .getString(R.string.google_ad_id_banner_r));
                }
                adMobView.setAdSize(AdSize.LARGE_BANNER);
                adMobView.setAdListener(adMobListener);
                adContainer.addView(adMobView);
                AdRequest adRequest = new AdRequest.Builder().build();
                // The container stays hidden until adMobListener.onAdLoaded slides it in; any
                // exception in this fallback is swallowed.
                adMobView.loadAd(adRequest);
            } catch (Exception e) {

            }

        }

        @Override
        public final void onAdLoaded(Ad ad) {
            try {
                if (fbAdView != null) {
                    // Slides the container in over 500 ms only if it is hidden, so repeated loads
                    // don't replay the animation.
                    if (adContainer.getVisibility() == View.GONE) {
                        AnimationShowUtils.slideUpShow(adContainer, 500L);
                    }
                    fbAdView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        }
    };

    com.google.android.gms.ads.AdListener adMobListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdLoaded() {
            try {
                // Same reveal as for Facebook, used once the AdMob fallback has loaded.
                if (adContainer.getVisibility() == View.GONE) {
                    AnimationShowUtils.slideUpShow(adContainer, 500L);
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {

            try {
                // Stops any running slide-in first so the container really ends up hidden.
                adContainer.clearAnimation();
                adContainer.setVisibility(View.GONE);

            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClosed() {

        }

    };
}
