/*
 * Handles check-in replies the same way SignCallback does, but for the VIP centre. Code 0 sends
 * the VipSign to the VipCenterPresenter view through onSignLoaded, other codes go to onSignError,
 * and nothing runs when the view is null.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.vpnconnect.model.VipSign;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class SummarySignCallback extends TypedCallback {
    final VipCenterPresenter presenter;

    public SummarySignCallback(VipCenterPresenter presenter, CallbackManager binder) {
        super(binder);
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int code, String msg, Object data) {
        VipSign vipSign = (VipSign) data;
        if (this.presenter.view != null) {
            if (code == 0) {
                this.presenter.view.onSignLoaded(vipSign);
                return;
            }
            this.presenter.view.onSignError(code);
        }
    }
}
