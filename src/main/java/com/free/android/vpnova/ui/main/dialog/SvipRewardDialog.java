/*
 * Shows a reward message with an optional native ad view placed into a container. The dialog is
 * created on the first showWithAd call and reused. The container is emptied on every close, so the
 * same ad view can be added again on a later call.
 */
package com.free.android.vpnova.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.android.vpnova.ui.main.ad.AdMediumTemplate;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.DialogUtil;

public final class SvipRewardDialog extends RelativeLayout {
    private Context mContext;
    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private RelativeLayout titleBackLayout;
    private LinearLayout adContainer;


    public SvipRewardDialog(Context context) {
        super(context);
        this.mContext = context;
        inflate(getContext(), R.layout.dialog_main_svip_reward, this);
        titleView = findViewById(R.id.dialog_title);
        titleBackLayout = findViewById(R.id.rl_title_back);
        adContainer = findViewById(R.id.ll_ad);
        titleView.setText(mContext.getResources().getString(R.string.index_txt_svip2));
        messageView = findViewById(R.id.dialog_msg);

        titleBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the container before closing; the dismiss listener does the same.
                adContainer.removeAllViews();
                dialog.dismiss();
            }
        });
    }

    public void showWithAd(String msg, AdMediumTemplate nativeAd) {
        if (dialog == null) {
            dialog = DialogUtil.createViewDialog(getContext(), this, true);
        }
        // The ad is added only when it is given and has a headline; otherwise the container stays
        // empty.
        if (nativeAd != null) {
            if (nativeAd.hasHeadline) {
                // A view that already has a parent cannot be added again, which is why every close
                // clears the container.
                adContainer.addView(nativeAd);
                nativeAd.setVisibility(View.VISIBLE);
            }
        }
        // Set again on each call; only the latest listener is kept.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    adContainer.removeAllViews();
                } catch (Exception e) {

                }
            }
        });

        messageView.setText(msg);
        dialog.show();
    }
}
