/*
 * Shows the signed-in user's own invite code and reward summary, lets them copy or share that
 * code, and lets them redeem someone else's code. onCreate wires the views and hides the redeem
 * row when a per-user preference is set. It then shows a waiting indicator and requests invite
 * data through a callback built from the InviteCodePresenter that createLifecycle supplies.
 * Results come back through the VipInviteViewListener methods, and each one calls showProgress("",
 * false, true) after the showWaiting started before the request. The view fields are the shared
 * state, and onCreate must assign them before any callback or click arrives.
 */
package com.free.android.vpnova.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.free.android.vpnova.ui.setting.contract.VipInviteView;
import com.free.android.vpnova.ui.setting.presenter.InviteCodeLoadCallback;
import com.free.android.vpnova.ui.setting.presenter.InviteCodeSubmitCallback;
import com.free.android.vpnova.ui.setting.presenter.InviteCodePresenter;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.util.TimeUtil2;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.VipInvite;
import com.freevpn.android.nova.R;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.libstatistics.StatisticsManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 邀请码
 */
public class VipInviteActivity extends BaseActivity implements View.OnClickListener, VipInviteView.VipInviteViewListener {
    private TextView tvCode;
    private TextView tvCopy;
    private TextView tvInvite;
    private TextView tvInviteNum;
    private TextView tvSvipDay;
    private EditText inviteCodeEdit;
    private TextView tvClaim;
    private LinearLayout llInviteCode;
    private View vDivider;

    /**
     * Starts the screen with a plain explicit intent and no extras, so everything it shows is
     * loaded in onCreate.
     */
    public static void startFromActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, VipInviteActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Uses the fragment's context, which is null when the fragment is not attached, so call this
     * only from an attached fragment.
     */
    public static void startFromFragment(Fragment fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), VipInviteActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vipinvite);
        setTitle(R.string.offer_txt_invite);
        // 8 and 0 are View.GONE and View.VISIBLE, so the back button is hidden and the up button,
        // which finishes this activity, is shown.
        this.titleBar.setTitleBackBtnVisibility(8);
        this.titleBar.setTitleUpBtnVisibility(0);
        this.titleBar.setUpClickFinish(this);
        // Clicks on the right title text reach onClick under TitleBarView.RIGHT_BUTTON_ID and open
        // the instructions dialog.
        this.titleBar.setTitleRightText(R.string.invite_tittle_instructions);
        this.titleBar.setTitleRightTextClickListener(this);
        tvInvite = (TextView) findViewById(R.id.tv_invite);
        tvInvite.setOnClickListener(this);
        tvCode = (TextView) findViewById(R.id.tv_code);
        this.tvCopy = (TextView) findViewById(R.id.tv_copy);
        // Paint flag 8 is the underline flag, so the copy action is drawn as underlined text.
        this.tvCopy.getPaint().setFlags(8);
        this.tvCopy.getPaint().setAntiAlias(true);
        this.tvInviteNum = (TextView) findViewById(R.id.tv_invite_num);
        this.tvCopy.setOnClickListener(this);
        tvSvipDay = (TextView) findViewById(R.id.tv_svip_day);

        llInviteCode = (LinearLayout) findViewById(R.id.ll_invite_code);
        vDivider = findViewById(R.id.v_sp);
        inviteCodeEdit = findViewById(R.id.invite_code_edit);
        tvClaim = findViewById(R.id.tv_claim);
        tvClaim.setOnClickListener(this);

        getActivityLifecycle();
        // The redeemed flag is stored per user under the user id followed by "is_invite_friend".
        // With no current account, the key has no user prefix.
        AccountInfo currentAccount = CoreHolder.getInstance().getAccountModule().getCurrentAccount();
        String userId = "";
        if (currentAccount != null) {
            userId = currentAccount.getUserId();
        }
        // Once the flag is set, the entry row and its divider stay hidden, the same state
        // onInviteSubmitted leaves after a success.
        if (ConfigPrefs.getInstance().getBoolean(userId + "is_invite_friend", false)) {
            llInviteCode.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
        }

        // The indicator stays up until a result method runs showProgress, so every path out of the
        // load must reach one of them.
        this.showWaiting(R.string.msg_waiting, true);
        // The cast holds because createLifecycle returns an InviteCodePresenter. The callback
        // receives both that object and its getPresenter() value.
        InviteCodePresenter presenter = (InviteCodePresenter) getActivityLifecycle();
        try {
            CoreHolder.getInstance().getVpnConnectModule();
            InviteCodeLoadCallback callback = new InviteCodeLoadCallback(presenter, presenter.getPresenter());
            VipApi.getInvite2(callback);
        } catch (Exception e) {
            if (presenter.view != null) {
                presenter.view.onInviteClaimError(-1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // One handler serves the title-bar text, the copy link, the share button and the claim
        // button, told apart by view id. Any other id does nothing.
        if (view.getId() == TitleBarView.RIGHT_BUTTON_ID) {
            StatisticsManager.getInstance().onEvent(new ClickReport("C00000015"));
            // The dialog reuses the text onInviteLoaded put on tvSvipDay, so before the load
            // finishes it shows whatever the layout holds.
            DialogUtil.showOneButtonDialog(this, tvSvipDay.getText().toString(), "", R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        } else if (view.getId() == R.id.tv_copy) {
            StatisticsManager.getInstance().onEvent(new ClickReport("C00000013"));
            // The copied text is the share title, then the share body formatted with the current
            // code, then "!" and the share link, joined with no spaces.
            ShareUtil.copyToClipboard(this, this.getResources().getString(R.string.share_tiitle_content) + this.getResources().getString(R.string.share_txt_content, new Object[]{tvCode.getText().toString()}) + "!https://invite.example/share");
            ToastUtil.showShort(getString(R.string.invite_txt_tips2));
        } else if (view.getId() == R.id.tv_invite) {
            StatisticsManager.getInstance().onEvent(new ClickReport("C00000014"));
            // The share text goes to the clipboard before the chooser opens, so the user can still
            // paste it if the chosen app ignores it.
            String string = this.getResources().getString(R.string.share_tiitle_content) + this.getResources().getString(R.string.share_txt_content, new Object[]{tvCode.getText().toString()});
            ShareUtil.copyToClipboard(this, string);
            String str = string + " https://invite.example/share";
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            // The chooser wraps this same intent object, so extras put on intent afterwards still
            // reach the target apps.
            Intent createChooser = Intent.createChooser(intent, "");
            // EXTRA_REPLACEMENT_EXTRAS needs API 21. Below that there is no per-app override, so
            // every target gets only the link.
            if (Build.VERSION.SDK_INT >= 21) {
                intent.putExtra("android.intent.extra.TEXT", str);
                // Facebook gets the link alone instead of the full text
                Bundle bundle = new Bundle();
                bundle.putString("android.intent.extra.TEXT", "https://invite.example/share");
                Bundle bundle2 = new Bundle();
                bundle2.putBundle("com.facebook.katana", bundle);
                createChooser.putExtra("android.intent.extra.REPLACEMENT_EXTRAS", bundle2);
            } else {
                intent.putExtra("android.intent.extra.TEXT", "https://invite.example/share");
            }
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, set on the chooser intent.
            createChooser.setFlags(268435456);
            this.startActivity(createChooser);
        } else if (view.getId() == R.id.tv_claim) {
            // Checks run in order: empty code, then network. A failed check shows a toast and
            // sends no request.
            if (TextUtils.isEmpty(inviteCodeEdit.getText().toString())) {
                ToastUtil.showShort(this.getResources().getString(R.string.invitecode_hint_code));
            } else if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.showShort(this.getResources().getString(R.string.announcement_network_txt));
            } else {
                // The keyboard is hidden and the waiting indicator shown before the request, which
                // reports back through InviteCodeSubmitCallback.
                KeyboardUtil.hideSoftInput(inviteCodeEdit);
                showWaiting(R.string.msg_waiting, true);
                InviteCodePresenter inviteCodePresenter = (InviteCodePresenter) getActivityLifecycle();
                String obj = inviteCodeEdit.getText().toString();
                try {
                    CoreHolder.getInstance().getVpnConnectModule();
                    VipApi.rewardCode2(obj, new InviteCodeSubmitCallback(inviteCodePresenter, inviteCodePresenter.getPresenter()));
                } catch (Exception e) {
                    if (inviteCodePresenter.view != null) {
                        inviteCodePresenter.view.onInviteError(-1);
                    }
                }
            }
        }
    }


    @Override
    public final ActivityLifecycle createLifecycle() {
        return new InviteCodePresenter(this, this);
    }

    @Override
    public final void onInviteLoaded(VipInvite rewardObj) {
        // Both durations go through TimeUtil2.formatTime and are wrapped in a font tag, so
        // Html.fromHtml shows each value in its own colour inside the localized sentence.
        showProgress("", false, true);
        tvCode.setText(rewardObj.getCode());
        tvInviteNum.setText(Html.fromHtml(this.getResources().getString(R.string.invite_tittle_data, new Object[]{"<font color=\"#fcfcfc\">" + TimeUtil2.formatTime(Integer.valueOf(rewardObj.getGet_time())) + "</font>"})));
        tvSvipDay.setText(Html.fromHtml(this.getResources().getString(R.string.invite_txt_instructions, new Object[]{"<font color=\"#161920\">" + TimeUtil2.formatTime(Integer.valueOf(rewardObj.getSvip_day())) + "</font>"})));
    }

    @Override
    public final void onInviteClaimError(int i) {
        // The redeem row and divider are hidden before the error toast, so after a failed load the
        // user cannot enter a code on this screen.
        llInviteCode.setVisibility(View.GONE);
        vDivider.setVisibility(View.GONE);
        showProgress("", false, true);
        ToastUtil.showShort(ErrorMessages.getErrorMessage(i));
    }

    @Override
    @SuppressLint({"StringFormatMatches"})
    public final void onInviteSubmitted(VipInvite rewardObj) {

        llInviteCode.setVisibility(View.GONE);
        vDivider.setVisibility(View.GONE);

        // Posts a StatusCodes event with action code100 on the default EventBus, so subscribers
        // learn that a code was redeemed.
        StatusCodes event = new StatusCodes();
        event.action = StatusCodes.code100;
        EventBus.getDefault().post(event);
        StatisticsManager.getInstance().onEvent(new ClickReport("C00000016"));
        showProgress("", false, true);
        // get_time is divided by 60 with integer division, so 7200 gives "120" and 59 gives "0".
        // Zero or negative values also show "0".
        String str = rewardObj.getGet_time() > 0 ? rewardObj.getGet_time() / 60 + "" : "0";
        // Only the positive button has a listener: it dismisses the dialog and finishes this
        // screen. The negative button is given null.
        DialogUtil.showTwoButtonDialog(this, getResources().getString(R.string.invitecode_txt_reward, new Object[]{str}), getResources().getString(R.string.invitecode_tittle_congratulations), R.string.invitecode_btn_use, R.string.invitecode_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        }, null).show();
    }

    @Override
    public final void onInviteError(int i) {
        showProgress("", false, true);
        ToastUtil.showShort(ErrorMessages.getErrorMessage(i));
    }
}
