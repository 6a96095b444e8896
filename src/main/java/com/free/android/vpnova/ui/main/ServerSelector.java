/*
 * Builds an inflated radio-group view for choosing one of four options, whose saved choice is kept
 * as an integer under "key_curr_ip_status" in ConfigPrefs. The constructor restores the saved
 * choice and decides whether the group stays editable. Each checked-change maps the radio id to a
 * code and persists it and reports startup when it differs from the stored value. Callers only
 * receive the view from create; the confirm button calls the listener once a choice has been made.
 */
package com.free.android.vpnova.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.free.android.vpnova.AppController;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;

public final class ServerSelector implements RadioGroup.OnCheckedChangeListener {
    private View mView;
    private RadioGroup ipGroup;
    private Button okButton;
    private int type = 0;
    private Context mContext;
    private OnConfirmListener listener;

    public interface OnConfirmListener{
        void onConfirm();
    }

    private ServerSelector(Context context, OnConfirmListener listener){
        this.listener = listener;
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_server_selector, null);
        ipGroup = mView.findViewById(R.id.layout_ip_select);
        okButton = mView.findViewById(R.id.btn_ok);
        // A stored 0 means nothing has been chosen yet, so the OK button is shown and the options
        // stay enabled; any other value locks all four radio buttons.
        int status = ConfigPrefs.getInstance().getInt("key_curr_ip_status", 0);
        if(status == 0){
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // type is still 0 until a radio button is checked, so tapping OK before
                    // choosing does nothing.
                    if(type == 0){
                        return;
                    }
                    okButton.setVisibility(View.GONE);
                    ServerSelector.this.listener.onConfirm();
                }
            });
        }else{
            mView.<RadioButton>findViewById(R.id.chk_ip_qa).setEnabled(false);
            mView.<RadioButton>findViewById(R.id.chk_ip_dev).setEnabled(false);
            mView.<RadioButton>findViewById(R.id.chk_ip_out).setEnabled(false);
            mView.<RadioButton>findViewById(R.id.chk_ip_sim).setEnabled(false);
        }
        // Codes 11, 22, 33 and 44 match the values written in onCheckedChanged; unknown codes
        // leave nothing checked.
        switch (status){
            case 11:mView.<RadioButton>findViewById(R.id.chk_ip_out).setChecked(true);break;
            case 22:mView.<RadioButton>findViewById(R.id.chk_ip_dev).setChecked(true);break;
            case 33:mView.<RadioButton>findViewById(R.id.chk_ip_qa).setChecked(true);break;
            case 44:mView.<RadioButton>findViewById(R.id.chk_ip_sim).setChecked(true);break;
        }
        // The listener is attached after restoring the checked button, so restoring the saved
        // choice neither rewrites the preference nor reports startup.
        ipGroup.setOnCheckedChangeListener(this);
    }

    public static View create(Context context, OnConfirmListener listener){
        ServerSelector selector = new ServerSelector(context, listener);
        return selector.mView;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // An id outside these four cases leaves type at its previous value.
        switch (id) {
            case R.id.chk_ip_out:
                type = 11;
                break;
            case R.id.chk_ip_dev:
                type = 22;
                break;
            case R.id.chk_ip_qa:
                type = 33;
                break;
            case R.id.chk_ip_sim:
                type = 44;
                break;
        }
        int oldType = ConfigPrefs.getInstance().getInt("key_curr_ip_status", 0);
        // Re-checking the already stored choice skips the write and the startup report.
        if( oldType != type){
            ConfigPrefs.getInstance().putInt("key_curr_ip_status", type);
            ConfigPrefs.getInstance().save();
            AppController.reportStartup(mContext);
        }
    }
}
