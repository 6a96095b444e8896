/*
 * Shows a code for use on a PC and lets the user copy it. onCreate sets up the title bar and the
 * copy button, then calls VpnConnectApi.getPcCode2 with a PcCodeCallback built from the
 * PcCodePresenter made in createLifecycle. When the code arrives, onPcCodeLoaded writes it into
 * the text view. The copy button copies whatever that view shows at the time.
 */
package com.free.android.vpnova.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.android.vpnova.ui.setting.contract.PcCodeView;
import com.free.android.vpnova.ui.setting.presenter.PcCodeCallback;
import com.free.android.vpnova.ui.setting.presenter.PcCodePresenter;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;
import com.free.vpn.core.module.vpnconnect.model.PcCodeInfo;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;

public class VpnForPcActivity extends BaseActivity implements View.OnClickListener, PcCodeView.PcCodeViewListener {

    TextView codeText;
    private TextView copyButton;

    /**
     * Starts this screen with an explicit intent from the given activity.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, VpnForPcActivity.class);
        activity.startActivity(intent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vpnforpc);
        setTitle(R.string.menu_txt_pc);
        titleBar.setTitleBackBtnVisibility(View.GONE);
        titleBar.setTitleUpBtnVisibility(View.VISIBLE);
        titleBar.setUpClickFinish(this);

        codeText = findViewById(R.id.tv_code);
        copyButton = findViewById(R.id.tv_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current text, which is the layout's initial text if the code has not
                // loaded yet. The success toast appears in either case.
                ShareUtil.copyToClipboard(VpnForPcActivity.this, codeText.getText().toString());
                ToastUtil.showShort(getString(R.string.pc_txt_successful));
            }
        });

        // The cast holds because createLifecycle returns a PcCodePresenter.
        PcCodePresenter presenter = (PcCodePresenter) getActivityLifecycle();

        // Any exception while starting the request is swallowed, so the code text stays as laid
        // out.
        try {
            CoreHolder.getInstance().getVpnConnectModule();
            VpnConnectApi.getPcCode2(new PcCodeCallback(presenter, presenter.getPresenter()));
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public final ActivityLifecycle createLifecycle() {
        return new PcCodePresenter(this, this);
    }

    @Override
    public final void onPcCodeLoaded(PcCodeInfo s) {
        // Called with the loaded result. s must be non-null, since its code is read directly.
        codeText.setText(s.getCode());
    }
}
