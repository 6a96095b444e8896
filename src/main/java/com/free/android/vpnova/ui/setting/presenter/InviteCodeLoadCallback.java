/*
 * Reports the reply of an invite-info request to the InviteCodePresenter view. Code 0 hands the
 * VipInvite to onInviteLoaded, and any other code goes to onInviteClaimError. Nothing happens when
 * the view is null.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.vpnconnect.model.VipInvite;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class InviteCodeLoadCallback extends TypedCallback {
    final InviteCodePresenter presenter;

    public InviteCodeLoadCallback(InviteCodePresenter presenter, CallbackManager binder) {
        super(binder);
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int code, String msg, Object data) {
        // The cast lets a null body through, so on success the view may receive a null invite.
        VipInvite vipInvite = (VipInvite) data;
        if (this.presenter.view != null) {
            if (code == 0) {
                this.presenter.view.onInviteLoaded(vipInvite);
            } else {
                this.presenter.view.onInviteClaimError(code);
            }
        }
    }
}
