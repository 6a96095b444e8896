/*
 * Shows a Wi-Fi permission notice whose root area and close text both close it; only the close
 * text also calls onClose. Both handlers do nothing when no listener was given, and the caller
 * must assign the public dialog field first.
 */
package com.free.android.vpnova.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.freevpn.android.nova.R;

public final class WifiPermissionDialog extends RelativeLayout {
    private Context mContext;
    public Dialog dialog;
    private TextView closeView;
    private OnCloseListener listener;

    public WifiPermissionDialog(Context context, OnCloseListener listener) {
        super(context);
        this.mContext = context;
        this.listener = listener;
        inflate(getContext(), R.layout.dialog_vpn_wifi_permission, this);
        closeView = findViewById(R.id.tv_close);

        // At construction getRootView resolves to this view, so a tap outside the close text
        // dismisses the dialog without calling onClose.
        closeView.getRootView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    dialog.dismiss();
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                    dialog.dismiss();
                }
            }
        });

    }



    public interface OnCloseListener {
        void onClose();
    }

}
