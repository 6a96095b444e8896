/*
 * Shows a protection prompt. Its title, and whether a second panel with a switch appears, depend
 * on a jump type passed as an intent extra. start launches it in a new task, so any Context can
 * open it. onCreate hides the second panel, makes OK call finish, then picks the text: type 1 gets
 * the background title, type 2 runs a device check that chooses between two layouts, and types 3
 * and 4 get the self-starting title.
 */
package com.free.android.vpnova.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.free.android.vpnova.feedback.VpnHelper;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.wl.ui.BaseActivity;

/**
 * Description: Protected background
 */
public class ProtectionBackstageActivity extends BaseActivity {
    private final String TAG = "ProtectionBackstageActivity";
    /**
     * Extra key shared by start and onCreate. A missing extra reads as 0, which matches no jump
     * type and leaves the layout's own title.
     */
    private static String EXTRA_JUMP_TYPE = "jump_type";
    private TextView okButton, titleView;
    private LinearLayout mainLayout;
    private Switch openSwitch;

    public static int JUMP_BACKSTAGE = 1;
    public static int JUMP_SELF_STARTING_CHECK = 2;
    public static int JUMP_SELF_STARTING = 3;
    public static int JUMP_SELF_STARTING_RETRY = 4;


    public static void start(Context context, int jumpType) {
        Intent starter = new Intent();
        starter.putExtra(EXTRA_JUMP_TYPE, jumpType);
        // Required when the context is not an Activity, for example a service or a receiver.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.setClass(context, ProtectionBackstageActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show above the keyguard
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_protection_backstage);
        okButton = findViewById(R.id.tv_ok);
        titleView = findViewById(R.id.tv_title);
        openSwitch = findViewById(R.id.sw_open);
        mainLayout = findViewById(R.id.ll_main2);
        // Hidden by default; only the type-2 branch shows it, and only when the device check
        // passes.
        mainLayout.setVisibility(View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int jumpType = getIntent().getIntExtra(EXTRA_JUMP_TYPE, 0);
        if (jumpType == JUMP_BACKSTAGE) {
            titleView.setText(getResources().getString(R.string.protection_title_backstage));
        } else if (jumpType == JUMP_SELF_STARTING_CHECK) {
            // If VpnHelper's device check passes, the panel is shown with the switch off and the
            // alternate title; otherwise the panel stays hidden and the switch is on.
            if (VpnHelper.isHuaweiOrHonor()) {
                mainLayout.setVisibility(View.VISIBLE);
                titleView.setText(getResources().getString(R.string.protection_title_selfstarting1));
                openSwitch.setChecked(false);
            } else {
                mainLayout.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.protection_title_selfstarting));
                openSwitch.setChecked(true);
            }

        } else if (jumpType == JUMP_SELF_STARTING) {
            titleView.setText(getResources().getString(R.string.protection_title_selfstarting));
        } else if (jumpType == JUMP_SELF_STARTING_RETRY) {
            titleView.setText(getResources().getString(R.string.protection_title_selfstarting));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down events are not passed to super, so the OK button is the way this screen
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //do nothing
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
