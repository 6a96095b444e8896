/*
 * Handles the reply to an invite-code submission for InviteCodePresenter. On code 0 it records in
 * ConfigPrefs that the current account has used an invite, then passes the VipInvite to
 * onInviteSubmitted. Other codes go to onInviteError.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.vpnconnect.model.VipInvite;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class InviteCodeSubmitCallback extends TypedCallback {
    final InviteCodePresenter presenter;

    public InviteCodeSubmitCallback(InviteCodePresenter presenter, CallbackManager binder) {
        super(binder);
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int code, String msg, Object data) {
        VipInvite vipInvite = (VipInvite) data;
        if (this.presenter.view != null) {
            if (code == 0) {
                AccountInfo accountInfo = CoreHolder.getInstance().getAccountModule().getCurrentAccount();
                // With no signed-in account the flag key is just "is_invite_friend"; user id "42"
                // gives the key "42is_invite_friend", with no separator.
                String userId = accountInfo != null ? accountInfo.getUserId() : "";
                com.free.vpn.core.module.system.ConfigPrefs.getInstance().putBoolean(userId + "is_invite_friend", true);
                com.free.vpn.core.module.system.ConfigPrefs.getInstance().save();
                this.presenter.view.onInviteSubmitted(vipInvite);
                return;
            }
            this.presenter.view.onInviteError(code);
        }
    }
}
