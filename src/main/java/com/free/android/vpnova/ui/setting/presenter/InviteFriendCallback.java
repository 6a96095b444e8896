/*
 * Handles the invite-friend reply for InviteFriendPresenter. On code 0 it marks the current
 * account as invited in ConfigPrefs and passes the VipInvite to onInviteInfoLoaded. Otherwise it
 * reports the code through onInviteError, and a null view skips both.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.vpnconnect.model.VipInvite;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class InviteFriendCallback extends TypedCallback {
    final InviteFriendPresenter presenter;

    public InviteFriendCallback(InviteFriendPresenter presenter, CallbackManager binder) {
        super(binder);
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int code, String msg, Object data) {
        VipInvite vipInvite = (VipInvite) data;
        if (this.presenter.view != null) {
            if (code == 0) {
                AccountInfo accountInfo = CoreHolder.getInstance().getAccountModule().getCurrentAccount();
                String userId = accountInfo != null ? accountInfo.getUserId() : "";
                // Writes the same per-user key as InviteCodeSubmitCallback, the user id directly
                // followed by is_invite_friend, and calls save() before the view is notified.
                com.free.vpn.core.module.system.ConfigPrefs.getInstance().putBoolean(userId + "is_invite_friend", true);
                com.free.vpn.core.module.system.ConfigPrefs.getInstance().save();
                this.presenter.view.onInviteInfoLoaded(vipInvite);
                return;
            }
            this.presenter.view.onInviteError(code);
        }
    }
}
