/*
 * Shows a confirmation dialog for stopping the VPN, with a medium-rectangle banner ad. The stop
 * button returns RESULT_OK with the close_vpn_dialog extra to the starting activity, and the close
 * button just finishes. The ad container starts hidden and is shown only once an ad loads. A load
 * is attempted only when VpnHelper.isSvipExpired returns true.
 */
package com.free.android.vpnova.ui.vpnconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.android.vpnova.feedback.VpnHelper;
import com.freevpn.android.nova.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syvitia.util.AdConfig;
import com.syvitia.app.framework.wl.ui.BaseActivity;

public class CloseVpnDialogActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout adContainer;
    private TextView stopButton;
    private TextView closeButton;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_vpn);
        adContainer = findViewById(R.id.ll_ad);
        stopButton = findViewById(R.id.tv_stop);
        closeButton = findViewById(R.id.tv_close);
        // Hidden until onAdLoaded, so no empty frame shows if loading fails or is skipped.
        adContainer.setVisibility(View.GONE);
        adView = new AdView(CloseVpnDialogActivity.this);
        // AdConfig.isShowStopAd selects which banner unit id is used.
        if (!AdConfig.isShowStopAd) {
            adView.setAdUnitId(getResources().getString(R.string.google_ad_id_banner));
        } else {
            adView.setAdUnitId(getResources().getString(R.string.google_ad_id_banner_stopvpn_first_r));
        }
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdListener(adListener);
        adContainer.addView(adView);
        stopButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // When this returns false no ad is requested and the container stays hidden.
        if (VpnHelper.isSvipExpired()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Initialized along with the instance, before onCreate, so setAdListener receives a non-null
     * listener.
     */
    AdListener adListener = new AdListener() {
        @Override
        public final void onAdClosed() {
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            adContainer.setVisibility(View.GONE);
        }

        @Override
        public final void onAdLeftApplication() {
        }

        @Override
        public final void onAdOpened() {

        }

        @Override
        public final void onAdLoaded() {
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Releases the ad view before the activity's own teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_stop:
                Intent intent = new Intent();
                // The caller can read this extra from the returned intent.
                intent.putExtra("close_vpn_dialog", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Finishing without setResult leaves the caller the default RESULT_CANCELED.
            case R.id.tv_close:
                finish();
                break;
        }
    }
}
