/*
 * Forwards a PcCodeInfo from a PC-code request to the PcCodePresenter view on code 0. Any other
 * code, or a null view, is ignored, and a null PcCodeInfo on success is passed on as is.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.vpnconnect.model.PcCodeInfo;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class PcCodeCallback extends TypedCallback {
    final PcCodePresenter presenter;

    public PcCodeCallback(PcCodePresenter presenter, CallbackManager binder) {
        super(binder);
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int code, String msg, Object data) {
        PcCodeInfo pcCodeInfo = (PcCodeInfo) data;
        if (this.presenter.view != null && code == 0) {
            this.presenter.view.onPcCodeLoaded(pcCodeInfo);
        }
    }
}
