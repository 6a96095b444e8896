/*
 * Lets the user type an invite code and redeem it, then reports the outcome to the screen that
 * opened it. A TextWatcher hides the hint while the field has text. A claim click validates the
 * input, moves focus off the field and sends the code through an InviteFriendCallback built from
 * the InviteFriendPresenter that createLifecycle returns. The outcome arrives in
 * onInviteInfoLoaded or onInviteError, and the success dialog's confirm button sets RESULT_OK and
 * finishes the activity.
 */
package com.free.android.vpnova.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.free.android.vpnova.ui.setting.contract.VipInviteResultView;
import com.free.android.vpnova.ui.setting.presenter.InviteFriendCallback;
import com.free.android.vpnova.ui.setting.presenter.InviteFriendPresenter;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.VipInvite;
import com.freevpn.android.nova.R;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 输入邀请码
 */
public class VipInviteCodeActivity extends BaseActivity implements View.OnClickListener, VipInviteResultView.VipInviteResultViewListener {
    TextView tvCodeHit;
    private EditText inviteCodeEdit;
    private TextView tvClaim;
    private View llRoot;

    /**
     * The caller receives the result under request code 987, so its onActivityResult must compare
     * against that value.
     */
    public static void startFromActivity(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, VipInviteCodeActivity.class);
        activity.startActivityForResult(intent, 987);
    }

    /**
     * Started through the fragment, so the result arrives in the fragment's onActivityResult,
     * again under 987. getContext() must not be null here.
     */
    public static void startFromFragment(Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), VipInviteCodeActivity.class);
        fragment.startActivityForResult(intent, 987);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vipinvite_code);
        setTitle(R.string.invitecode_tittle_tittle);
        this.titleBar.setTitleBackBtnVisibility(8);
        this.titleBar.setTitleUpBtnVisibility(0);
        this.titleBar.setUpClickFinish(this);
        llRoot = (View) findViewById(R.id.ll_root);
        tvCodeHit = (TextView) findViewById(R.id.tv_code_hit);
        inviteCodeEdit = findViewById(R.id.invite_code_edit);
        tvClaim = findViewById(R.id.tv_claim);
        tvClaim.setOnClickListener(this);

        inviteCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // The hint shows only while the field is empty. For example, typing one character
                // hides it, and deleting back to "" shows it again.
                if (editable.toString().length() > 0) {
                    VipInviteCodeActivity.this.tvCodeHit.setVisibility(View.GONE);
                } else {
                    VipInviteCodeActivity.this.tvCodeHit.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_claim) {
            // An empty code or a missing network each produce a toast and no request.
            if (TextUtils.isEmpty(inviteCodeEdit.getText().toString())) {
                ToastUtil.showShort(this.getResources().getString(R.string.invitecode_hint_code));
            } else if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.showShort(this.getResources().getString(R.string.announcement_network_txt));
            } else {
                KeyboardUtil.hideSoftInput(inviteCodeEdit);
                showWaiting(R.string.msg_waiting, true);
                // Making the root focusable and requesting focus on it takes focus away from the
                // code field, together with hiding the keyboard.
                llRoot.setFocusable(true);
                llRoot.setFocusableInTouchMode(true);
                llRoot.requestFocus();
                llRoot.requestFocusFromTouch();
                // The cast depends on createLifecycle returning an InviteFriendPresenter.
                InviteFriendPresenter presenter = (InviteFriendPresenter) getActivityLifecycle();
                String obj = inviteCodeEdit.getText().toString();
                try {
                    CoreHolder.getInstance().getVpnConnectModule();
                    VipApi.rewardCode2(obj, new InviteFriendCallback(presenter, presenter.getPresenter()));
                } catch (Exception unused) {
                    if (presenter.view != null) {
                        presenter.view.onInviteError(-1);
                    }
                }
            }
        }
    }


    @Override
    public final ActivityLifecycle createLifecycle() {
        return new InviteFriendPresenter(this, this);
    }

    @Override
    public final void onInviteError(int i) {
        showProgress("", false, true);
        ToastUtil.showShort(ErrorMessages.getErrorMessage(i));
    }

    @Override
    @SuppressLint({"StringFormatMatches"})
    public final void onInviteInfoLoaded(VipInvite rewardObj) {
        // The claim button is disabled so this screen cannot send a second code, and the code100
        // event tells EventBus subscribers that a code was redeemed.
        StatisticsManager.getInstance().onEvent(new ClickReport("C00000016"));
        showProgress("", false, true);
        tvClaim.setEnabled(false);
        // get_time is divided by 60 with integer division and given a unit suffix, so 7200 gives
        // "120(min)" and 90 gives "1(min)".
        String format =  rewardObj.getGet_time() / 60 + "(min)";
        StatusCodes event = new StatusCodes();
        event.action = StatusCodes.code100;
        EventBus.getDefault().post(event);
        // Only the positive button sets RESULT_OK (-1) and finishes. The negative button has a
        // null listener, so it leaves the screen open with claiming disabled.
        DialogUtil.showTwoButtonDialog(this, getResources().getString(R.string.invitecode_txt_reward, new Object[]{format}), getResources().getString(R.string.invitecode_tittle_congratulations), R.string.invitecode_btn_use, R.string.invitecode_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent();
                VipInviteCodeActivity.this.setResult(-1, intent);
                VipInviteCodeActivity.this.finish();
            }
        }, null).show();
    }
}
