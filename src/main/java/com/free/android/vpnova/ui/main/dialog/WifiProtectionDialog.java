/*
 * Shows a Wi-Fi protection prompt with an icon whose top corners are rounded. The back area only
 * closes it. The protection text closes it, sets two values on MainHomeActivity's companion, then
 * opens VpnAutoConnectActivity. The caller assigns the public dialog field before any click.
 */
package com.free.android.vpnova.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.android.vpnova.ui.setting.VpnAutoConnectActivity;
import com.freevpn.android.nova.R;
import com.shehuan.niv.NiceImageView;

public final class WifiProtectionDialog extends RelativeLayout {
    private Context mContext;
    public Dialog dialog;
    private TextView protectionText;
    private RelativeLayout titleBackLayout;
    private NiceImageView iconView;


    public WifiProtectionDialog(Context context) {
        super(context);
        this.mContext = context;
        inflate(getContext(), R.layout.dialog_vpn_wifi_protection, this);
        protectionText = findViewById(R.id.tv_protection);
        titleBackLayout = findViewById(R.id.rl_title_back);
        iconView = findViewById(R.id.iv_icon);

        iconView.setCornerTopLeftRadius(16);
        iconView.setCornerTopRightRadius(16);

        titleBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        protectionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed first, and clearPendingAdCheck(false) and
                // setBackFromAd(true) both run before the activity is started, so both values are
                // set by the time it opens.
                dialog.dismiss();
                MainHomeActivity.Companion.clearPendingAdCheck(false);
                MainHomeActivity.Companion.setBackFromAd(true);
                VpnAutoConnectActivity.start(mContext);

            }
        });
    }

}
