/*
 * Passes the list from a pay-info request to the VIP centre view's onPayInfoLoaded, only on code 0
 * and only while the view is set. Failures are dropped without a callback.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.syvitia.framework.task.manager.impl.CallbackManager;

import java.util.List;

public final class PayInfoCallback extends TypedCallback {
    final VipCenterPresenter presenter;

    public PayInfoCallback(VipCenterPresenter presenter, CallbackManager binder) {
        super(binder);
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int code, String msg, Object data) {
        List list = (List) data;
        if (this.presenter.view != null && code == 0) {
            this.presenter.view.onPayInfoLoaded(list);
        }
    }
}
