/*
 * Shows a full-screen prompt that clears the key_sns_first flag in ConfigPrefs and closes when
 * tapped. onDestroy clears the flag as well, so the prompt counts as seen however the screen goes
 * away.
 */
package com.free.android.vpnova.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.wl.ui.BaseActivity;

public class SnsPromtActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout snsPromptLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_prompt);

        snsPromptLayout = (RelativeLayout) findViewById(R.id.lay_sns_prompt);
        snsPromptLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_sns_prompt:
                markPromptSeen();

                break;
            default:
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        markPromptSeen();
    }

    /**
     * Running this twice, once for the tap and again from onDestroy, only writes the same false
     * value a second time.
     */
    private void markPromptSeen() {
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        prefs.putBoolean("key_sns_first", false);
        prefs.commit();
        finish();
    }

}
