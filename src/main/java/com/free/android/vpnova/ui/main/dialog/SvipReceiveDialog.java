/*
 * Shows a non-cancelable offer view with two actions, claiming through OnSvipActionListener or
 * closing, plus a checkbox whose state is stored under key_show_receive_svip. All state lives in
 * ConfigPrefs. Every dismissal sets key_show_svip_ad_free, and once that is set, later showings
 * reveal the show-next row; on the first such showing they also force the checkbox on. The dialog
 * is built on the first show call and reused after that.
 */
package com.free.android.vpnova.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.DialogUtil;

public final class SvipReceiveDialog extends RelativeLayout {
    private Context mContext;
    private RelativeLayout titleBackLayout;
    private LinearLayout getSvipLayout;
    private CheckBox showCheckBox;
    private LinearLayout showNextLayout;
    private ImageView bgImage;
    private Dialog dialog;
    private OnSvipActionListener listener;


    public SvipReceiveDialog(Context context, OnSvipActionListener listener) {
        super(context);
        this.mContext = context;
        this.listener = listener;
        inflate(getContext(), R.layout.dialog_main_svip_receive, this);
        titleBackLayout = findViewById(R.id.rl_title_back);
        getSvipLayout = findViewById(R.id.ll_getsvip);
        showCheckBox = findViewById(R.id.cb_isshow);
        showNextLayout = findViewById(R.id.ll_shownext);
        bgImage = findViewById(R.id.iv_bg2);

        showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is false when show calls setChecked, so only user taps are written
                // back to prefs.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    ConfigPrefs.getInstance().putBoolean("key_show_receive_svip", true);
                } else {
                    ConfigPrefs.getInstance().putBoolean("key_show_receive_svip", false);
                }
                ConfigPrefs.getInstance().commit();
            }
        });

        titleBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismiss listener set up in show writes the same flag as well.
                ConfigPrefs.getInstance().putBoolean("key_show_svip_ad_free", true);
                ConfigPrefs.getInstance().commit();
                dialog.dismiss();
            }
        });

        getSvipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the claim area does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onGetSvip();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 开始
     */
    public void show() {
        if (dialog == null) {
            // Built once. The dismiss listener below then fires for every later close, from either
            // action.
            dialog = DialogUtil.createViewDialog(getContext(), this, true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ConfigPrefs.getInstance().putBoolean("key_show_svip_ad_free", true);
                    ConfigPrefs.getInstance().commit();
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            });

        }
        // The checkbox mirrors the stored choice and defaults to checked.
        boolean isShow = ConfigPrefs.getInstance().getBoolean("key_show_receive_svip", true);
        if (isShow) {
            showCheckBox.setChecked(true);
        } else {
            showCheckBox.setChecked(false);
        }

        // Trace: on the first show the flag is false, so the row is hidden, and closing sets the
        // flag. The second show reveals the row and, since key_show_receive_svip_next is still
        // false, forces the checkbox and stored choice on and marks next as done. The third show
        // leaves the user's stored choice alone.
        boolean isAdFree = ConfigPrefs.getInstance().getBoolean("key_show_svip_ad_free", false);
        if (isAdFree) {
            showNextLayout.setVisibility(VISIBLE);
            boolean isNetShow = ConfigPrefs.getInstance().getBoolean("key_show_receive_svip_next", false);
            if (!isNetShow) {
                showCheckBox.setChecked(true);
                ConfigPrefs.getInstance().putBoolean("key_show_receive_svip_next", true);
                ConfigPrefs.getInstance().putBoolean("key_show_receive_svip", true);
                ConfigPrefs.getInstance().commit();
            }
        } else {
            showNextLayout.setVisibility(GONE);
        }
        // Not cancelable, so back presses and outside touches do not close it; only the in-view
        // actions do.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 监听
     */
    public interface OnSvipActionListener {
        void onGetSvip();
        void onDismissed();
    }
}
