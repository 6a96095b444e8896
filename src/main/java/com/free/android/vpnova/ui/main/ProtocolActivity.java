/*
 * Lets the user choose between two connection types, stored in ConfigPrefs under
 * key_vpn_connect_type as open or ss, with ss as the default. A tapped choice is kept in
 * selectedType and written only when the screen is left by the up button or the back key, both of
 * which go through saveAndExit. That method also posts an ACTION_CONNECT_TYPE_CHANGED StatusCodes
 * event on EventBus, even when the value has not changed.
 */
package com.free.android.vpnova.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.wl.ui.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class ProtocolActivity extends BaseActivity {

    private LinearLayout openOption;
    private LinearLayout ssOption;

    private ImageView openCheck;
    private ImageView ssCheck;

    private String connectType;
    private String selectedType;

    /**
     * Starts the screen with no extras; onCreate reads the current choice from ConfigPrefs.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ProtocolActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        setTitle(R.string.protocol_title_protocol);
        titleBar.setTitleBackBtnVisibility(View.GONE);
        titleBar.setTitleUpBtnVisibility(View.VISIBLE);
        titleBar.setUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });

        openOption = (LinearLayout) findViewById(R.id.ll_protocol_a);
        ssOption = (LinearLayout) findViewById(R.id.ll_protocol_b);
        openCheck = (ImageView) findViewById(R.id.iv_protocol_a);
        ssCheck = (ImageView) findViewById(R.id.iv_protocol_b);

        openOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(1, true);
            }
        });
        ssOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(2, true);
            }
        });

        connectType = ConfigPrefs.getInstance().getString("key_vpn_connect_type", "ss");
        selectedType = connectType;
        // Any stored value other than ss shows option 1 as checked; because needStore is false,
        // selectedType keeps the raw stored value (open stays open) until the user taps an option.
        if (connectType.equals("ss")) {
            selectType(2, false);
        } else {
            selectType(1, false);
        }
    }

    /**
     * Type 1 checks the open row and type 2 the ss row, each hiding the other row's check mark;
     * any other value changes nothing. needStore is false during the initial display, so loading
     * the screen does not overwrite selectedType.
     */
    void selectType(int type, boolean needStore) {
        if (type == 1) {
            openOption.setSelected(true);
            openCheck.setVisibility(View.VISIBLE);
            ssOption.setSelected(false);
            ssCheck.setVisibility(View.GONE);
            if (needStore) {
                selectedType = "open";
            }
        } else if (type == 2) {
            openOption.setSelected(false);
            openCheck.setVisibility(View.GONE);
            ssOption.setSelected(true);
            ssCheck.setVisibility(View.VISIBLE);
            if (needStore) {
                selectedType = "ss";
            }
        }
    }

    void saveAndExit() {
        // The value is written and committed before the event is posted, so the new type is stored
        // before subscribers hear of the change.
        ConfigPrefs.getInstance().putString("key_vpn_connect_type", selectedType);
        ConfigPrefs.getInstance().commit();

        StatusCodes statusCodes = new StatusCodes();
        statusCodes.action = StatusCodes.ACTION_CONNECT_TYPE_CHANGED;
        EventBus.getDefault().post(statusCodes);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled like the up button, so leaving by back also saves the
        // current choice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            saveAndExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
