/*
 * Wraps a native ad layout that shows headline, body, call to action, optional icon and media.
 * setNativeAd first requires a headline; if present it registers each child view with the native
 * ad view, fills the text and icon, and binds the ad last.
 */
package com.free.android.vpnova.ui.main.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.freevpn.android.nova.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.shehuan.niv.NiceImageView;

public class AdMediumTemplate extends RelativeLayout {
    /**
     * Read by callers after setNativeAd to learn whether the template was filled or hidden.
     */
    public boolean hasHeadline;
    private UnifiedNativeAdView adView;
    private TextView primaryView;
    private TextView secondaryView;
    private NiceImageView iconView;
    private TextView ctaView;
    private MediaView  mediaView;
    private boolean hasNativeAd;

    public AdMediumTemplate(Context context) {
        super(context);
        initView();
    }

    public AdMediumTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.layout_ad_medium_template_view, this);
        adView = view.findViewById(R.id.native_ad_view);
        primaryView = view.findViewById(R.id.primary);
        secondaryView = view.findViewById(R.id.secondary);
        ctaView = view.findViewById(R.id.cta);
        iconView = view.findViewById(R.id.icon);
        mediaView = view.findViewById(R.id.media_view);
    }

    public void setNativeAd( UnifiedNativeAd nativeAd ) {

        // Set even when the headline is missing and the template ends up hidden.
        hasNativeAd = true;

        String headline = nativeAd.getHeadline();
        String cta = nativeAd.getCallToAction();
        NativeAd.Image icon = nativeAd.getIcon();
        String body = nativeAd.getBody();


        // A headline is required. Without it, this template is hidden and hasHeadline is false.
        // Exceptions are swallowed, so a missing view never breaks the caller.
        if (TextUtils.isEmpty(headline)) {

            // Must have, return
            try {
                hasHeadline = false;
                setVisibility(View.GONE);
            }
            catch(Exception ex) {}
            return;
        }

        hasHeadline = true;

        // Register view
        adView.setCallToActionView(ctaView);
        // Views are registered before setNativeAd so the ad view knows which children show each
        // asset when it binds the ad.
        adView.setHeadlineView(primaryView);
        adView.setBodyView(secondaryView);
        adView.setMediaView(mediaView);

        primaryView.setText(headline);
        ctaView.setText(cta);

        secondaryView.setText(body);

        // The icon view collapses when the ad has no icon, so the text takes its space.
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Binding the ad comes after all views are registered and filled.
        adView.setNativeAd(nativeAd);

    }
}
