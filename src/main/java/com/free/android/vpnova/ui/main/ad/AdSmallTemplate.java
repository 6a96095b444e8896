/*
 * Wraps a small native ad layout with a headline, one shared line for advertiser or store, a call
 * to action and an optional icon. setNativeAd registers the views, chooses what the shared line
 * shows and how it is registered, fills the text, and binds the ad last.
 */
package com.free.android.vpnova.ui.main.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.freevpn.android.nova.R;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.shehuan.niv.NiceImageView;

public class AdSmallTemplate extends RelativeLayout {
    /**
     * Public so callers can check whether setNativeAd has run; it never returns to false here.
     */
    public boolean hasNativeAd;
    private UnifiedNativeAdView adView;
    private TextView primaryView;
    private TextView tertiaryView;
    private NiceImageView iconView;
    private TextView ctaView;

    public AdSmallTemplate(Context context) {
        super(context);
        initView();
    }

    public AdSmallTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.layout_ad_small_template_view, this);
        adView = view.findViewById(R.id.native_ad_view);
        primaryView = view.findViewById(R.id.primary);
        tertiaryView = view.findViewById(R.id.tertiary);
        ctaView = view.findViewById(R.id.cta);
        iconView = view.findViewById(R.id.icon);
    }

    public void setNativeAd( UnifiedNativeAd nativeAd ) {

        hasNativeAd = true;

        // Starts as the advertiser text; the branch below may replace it with the store name or an
        // empty string.
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String cta = nativeAd.getCallToAction();
        NativeAd.Image icon = nativeAd.getIcon();
        String store = nativeAd.getStore();

        // Register view
        adView.setCallToActionView(ctaView);
        adView.setHeadlineView(primaryView);
        // With store "S" and no advertiser the line shows "S" and is registered as the store view;
        // with an advertiser, present or not with a store, it shows the advertiser as the
        // advertiser view; with neither it shows empty text and is left unregistered.
        if (!isNullOrEmpty(nativeAd.getStore()) && isNullOrEmpty(nativeAd.getAdvertiser())) {
            adView.setStoreView(tertiaryView);
            advertiser = store;
        } else if (!isNullOrEmpty(nativeAd.getAdvertiser()) && isNullOrEmpty(nativeAd.getStore())) {
            adView.setAdvertiserView(tertiaryView);
        } else if (!isNullOrEmpty(nativeAd.getAdvertiser()) && !isNullOrEmpty(nativeAd.getStore())) {
            adView.setAdvertiserView(tertiaryView);
        } else {
            advertiser = "";
        }

        primaryView.setText(headline);
        tertiaryView.setText(advertiser);
        ctaView.setText(cta);

        // Unlike the medium template there is no headline check, so a missing headline still fills
        // and binds.
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }

        adView.setNativeAd(nativeAd);

    }

    /**
     * Treats null and "" alike so the branches above handle missing and empty assets the same way.
     */
    private static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
