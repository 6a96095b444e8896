/*
 * Started from a fragment for a result, which is delivered through one of two controls; the back
 * key's down event is not passed on.
 */
package com.free.android.vpnova.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.freevpn.android.nova.R;
import com.syvitia.app.framework.wl.ui.BaseActivity;

/**
 * Confirmation step. Both controls return RESULT_OK; the config control adds vpn_config=true, so
 * the caller can open the protocol settings instead of connecting.
 */
public class ProtocolConfirmActivity extends BaseActivity {

    /**
     * The result arrives in the fragment's onActivityResult under this requestCode; the fragment
     * has to be attached, since the intent's target is built from its context.
     */
    public static void launchForResult(Fragment fragment, final int requestCode) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), ProtocolConfirmActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol_confirm);

        findViewById(R.id.tv_start_vpn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries no extras, so a caller reading vpn_config with a false default gets
                // false for this control.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.iv_vpn_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("vpn_config", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are not handed to the superclass, so the screen is left through its two
        // controls rather than by back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

}
