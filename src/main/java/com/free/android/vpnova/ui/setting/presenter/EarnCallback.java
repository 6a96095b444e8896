/*
 * Routes the reply of a VIP earn request to the view of a VipCenterPresenter. Code 0 passes the
 * VipEarn get_time to onVipStatusError, and any other code goes to onVipPayError.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.vpnconnect.model.VipEarn;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class EarnCallback extends TypedCallback {
    final VipCenterPresenter presenter;

    public EarnCallback(VipCenterPresenter presenter, CallbackManager binder) {
        super(binder);
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int code, String msg, Object data) {
        // On code 0 the body must be a VipEarn, because it is dereferenced without a null check.
        VipEarn vipEarn = (VipEarn) data;
        if (this.presenter.view != null) {
            if (code == 0) {
                this.presenter.view.onVipStatusError(vipEarn.getGet_time());
                return;
            }
            this.presenter.view.onVipPayError(code);
        }
    }
}
