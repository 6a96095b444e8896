/*
 * Shows a non-cancelable waiting view whose only user exit is the cancel text, which closes it and
 * tells OnStopListener to stop. The dialog is created on the first show call and reused after
 * that.
 */
package com.free.android.vpnova.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.DialogUtil;

public final class VerifySvipDialog extends RelativeLayout {
    private TextView cancelView;
    private Dialog dialog;
    private OnStopListener listener;


    public VerifySvipDialog(Context context, OnStopListener listener) {
        super(context);
        this.listener = listener;

        inflate(getContext(), R.layout.dialog_verify_svip_float_window, this);
        cancelView = findViewById(R.id.txt_vpn_window_cancel);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes first, then notifies the listener.
                dialog.dismiss();
                if (listener != null) {
                    listener.stop();
                }
            }
        });
    }

    /**
     * 开始
     */
    public void show() {
        if (dialog == null) {
            dialog = DialogUtil.createViewDialog(getContext(), this, true);
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 关闭
     */
    public void dismiss() {
        // Must follow a show call, since dialog stays null until then. An already closed dialog is
        // left alone.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * 监听
     */
    public interface OnStopListener {
        void stop();
    }
}
