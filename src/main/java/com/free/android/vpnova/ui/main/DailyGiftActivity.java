/*
 * Shows a gift popup whose look depends on the sign_type and sign_time extras that start() puts in
 * the launching intent. onCreate binds the views, picks the layout for types 1 to 4 and slides the
 * popup up. It builds a large banner that stays hidden, and requests it after 500 ms only when
 * VpnHelper.isSvipExpired() is true. adListener shows the banner on load and hides it on failure.
 * Every handled click closes the popup, and the ad row may also post an event or open a rewarded
 * ad.
 */
package com.free.android.vpnova.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.setting.RewardedAdActivity;
import com.free.android.vpnova.ui.widget.AnimationShowUtils;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.message.StatusCodes;
import com.freevpn.android.nova.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syvitia.util.AdConfig;
import com.syvitia.util.Logger;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;

import org.greenrobot.eventbus.EventBus;

public class DailyGiftActivity extends BaseActivity implements View.OnClickListener{

    private int signType;
    private int signTime;
    private LinearLayout rootLayout;
    private ImageView logoImage;
    private TextView timeText;
    private TextView memoText;
    private TextView useButton;
    private TextView getMoreButton;
    private LinearLayout getMoreAdLayout;
    private TextView giftTimeText;
    private LinearLayout adLayout;
    AdView adView;
    private TextView giftButton1;
    private TextView giftButton2;
    public static void start(Activity activity, int signType, int signTime) {
        Intent intent = new Intent();
        intent.setClass(activity, DailyGiftActivity.class);
        intent.putExtra("sign_type", signType);
        intent.putExtra("sign_time", signTime);
        // Starts for result with request code 100, so the caller's onActivityResult sees 100 when
        // this popup finishes.
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailygift);

        rootLayout=(LinearLayout)findViewById(R.id.ll_main);
        logoImage = (ImageView)findViewById(R.id.iv_logo);
        timeText = (TextView)findViewById(R.id.tv_time);
        memoText = (TextView)findViewById(R.id.tv_memo);
        useButton = (TextView)findViewById(R.id.tv_use);
        getMoreButton=(TextView)findViewById(R.id.tv_getmore);
        getMoreAdLayout=(LinearLayout)findViewById(R.id.ll_getmore_ad);
        giftTimeText=(TextView)findViewById(R.id.tv_gift_time);
        adLayout=(LinearLayout)findViewById(R.id.ll_ad);
        // The ad row stays hidden until adListener.onAdLoaded reveals it, so a failed or skipped
        // load leaves no empty space.
        adLayout.setVisibility(View.GONE);

        giftButton1=(TextView)findViewById(R.id.tv_gift_btn_1);
        giftButton2=(TextView)findViewById(R.id.tv_gift_btn_2);
        adView = new AdView(this);
        // AdConfig.useNativeBannerR selects which ad unit id string resource the banner uses.
        if (!AdConfig.useNativeBannerR) {
            adView.setAdUnitId(getResources().getString(R.string.google_ad_id_banner));
        }else {
            adView.setAdUnitId(getResources().getString(R.string.google_ad_id_native_banner_r));
        }
            adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdListener(adListener);
        // Added to the row hidden, and made visible only together with the row on load.
        adView.setVisibility(View.GONE);
        adLayout.addView(adView);

        useButton.setOnClickListener(this);
        getMoreButton.setOnClickListener(this);
        getMoreAdLayout.setOnClickListener(this);

        // A missing extra gives 0, which matches no branch below, so the layout keeps its XML
        // defaults.
        signType = getIntent().getIntExtra("sign_type", 0);
        signTime = getIntent().getIntExtra("sign_time", 0);
        // Type 1 shows the plain get-more button and hides the ad row, and type 2 does the
        // reverse. That decides which of the two clicks below the user can reach.
        if(signType==1){
            logoImage.setImageResource(R.drawable.ic_vpn_pop_ups_newcomer);
            getMoreButton.setVisibility(View.VISIBLE);
            getMoreAdLayout.setVisibility(View.GONE);
            memoText.setText(getResources().getString(R.string.index_txt_new));

        }else if(signType==2){
            logoImage.setImageResource(R.drawable.ic_vpn_pop_ups_daily);
            getMoreButton.setVisibility(View.GONE);
            getMoreAdLayout.setVisibility(View.VISIBLE);
            memoText.setText(getResources().getString(R.string.index_txt_dailygift));
        }else if(signType==3){

            giftTimeText.setText(getResources().getString(R.string.svip_txt_days));
            memoText.setText(getResources().getString(R.string.svip_txt_congratulations));
            giftButton1.setText(getResources().getString(R.string.index_btn_use));
            timeText.setText(String.valueOf(signTime));
            useButton.setVisibility(View.GONE);
            giftButton2.setVisibility(View.GONE);
        }else if(signType==4){

            giftTimeText.setText(getResources().getString(R.string.index_txt_minute));
            memoText.setText(getResources().getString(R.string.activity_txt_activity));
            giftButton1.setText(getResources().getString(R.string.common_btn_ok));
            timeText.setText(String.valueOf(signTime));
            useButton.setVisibility(View.GONE);
            giftButton2.setVisibility(View.GONE);
        }
        // Runs for every type, including unknown ones, so the number shown is always sign_time.
        // For example, it shows 30 when started with signTime 30, and 0 when the extra is absent.
        timeText.setText(String.valueOf(signTime));
        AnimationShowUtils.slideUpShow(rootLayout, 300L);


        // When this is false, no request is made and the banner row never appears.
        if (VpnHelper.isSvipExpired()) {
            // The 500 ms delay lets the slide-up animation start before the ad request.
            timeText.postDelayed(new Runnable() {
                @Override
                public void run() {

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            },500);
        }

    }



    @Override
    public void onDestroy() {
        // Releases the banner before the activity tears down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getmore:
                finish();
                break;
            case R.id.tv_use:
                finish();
                break;
            case R.id.ll_getmore_ad:
                // finish() only schedules closing, so the event and rewarded-ad code below still
                // run.
                finish();

                // Type 3 notifies EventBus subscribers with a StatusCodes whose action is code445.
                if(signType==3){
                    StatusCodes statusCode = new StatusCodes();
                    statusCode.action = StatusCodes.code445;
                    EventBus.getDefault().post(statusCode);
                }

                // Every type except 3 and 4, including 1, 2 and unknown values, logs the click and
                // opens the rewarded ad screen with "reward" and 222.
                if(signType!=3&&signType!=4) {
                    StatisticsManager.getInstance().onEvent(new ClickReport("A00000041"));


                    RewardedAdActivity.startWithAdFromActivity(DailyGiftActivity.this, "reward", 222);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created with the instance, so it already exists when onCreate attaches it to the banner.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            try {
                Logger.e("DailyGiftActivity gg banner is ok:");
                // The check means a second successful load leaves the visible row as it is.
                // Exceptions are swallowed so a late callback cannot crash the popup.
                if (adLayout.getVisibility() == View.GONE) {
                    if(adView!=null){
                        adView.setVisibility(View.VISIBLE);
                    }

                    adLayout.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){

            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Logger.e("DailyGiftActivity gg banner is err:");
            try {
                if(adView!=null){
                    adView.setVisibility(View.GONE);
                }

                adLayout.setVisibility(View.GONE);
            }catch (Exception e){

            }

        }

        // Opened, left-application and closed events need no handling here.
        @Override
        public void onAdOpened() {
            // Code to be executed when the ad is displayed.
        }

        @Override
        public void onAdLeftApplication() {
            // Code to be executed when the user has left the app.
        }

        @Override
        public void onAdClosed() {

        }
    };


}
