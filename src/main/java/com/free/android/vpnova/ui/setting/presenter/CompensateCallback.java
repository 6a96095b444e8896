/*
 * Reports the result of a compensation claim to the welfare screen. When the reply has code 0 and
 * a body, the view of the owning WelfarePresenter receives the CompensateInfo captured at
 * construction, not the server response.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.httprequest.ObjectCallback;
import com.free.vpn.core.module.vpnconnect.model.CompensateInfo;
import com.free.vpn.core.module.vpnconnect.model.VpnReceiveCompensateRs;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class CompensateCallback extends ObjectCallback<VpnReceiveCompensateRs> {
    final WelfarePresenter presenter;
    final CompensateInfo info;

    public CompensateCallback(WelfarePresenter presenter, CallbackManager binder, CompensateInfo compensateInfo) {
        super(binder);
        this.presenter = presenter;
        this.info = compensateInfo;
    }

    @Override
    public final void onResult(int code, String msg, Object data) {
        // A non-zero code, a null body or a null view ends the call without any callback.
        if (this.presenter.view != null && code == 0 && data != null) {
            this.presenter.view.onCompensateLoaded(code, this.info);
        }
    }
}
