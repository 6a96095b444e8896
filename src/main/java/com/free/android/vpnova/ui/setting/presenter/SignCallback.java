/*
 * Reports a daily check-in reply to the SignPresenter view. Code 0 delivers the VipSign to
 * onSignLoaded, any other code goes to onSignError, and a null view drops the result.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.vpnconnect.model.VipSign;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class SignCallback extends TypedCallback {
    final SignPresenter presenter;

    public SignCallback(SignPresenter presenter, CallbackManager binder) {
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
