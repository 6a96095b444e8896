/*
 * Reports the result of an unlink request to the account presenter's listener, together with the
 * device id this callback was created for.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.syvitia.framework.task.manager.impl.CallbackManager;

/**
 * 解绑设备
 */
public final class UnlinkCallback extends TypedCallback {
    final AccountPresenter accountPresenter;
    final String deviceid;

    /**
     * The unlinked device id is kept so it can be passed back with the result code.
     */
    public UnlinkCallback(AccountPresenter accountPresenter, CallbackManager presenter, String deviceid) {
        super(presenter);
        this.accountPresenter = accountPresenter;
        this.deviceid = deviceid;
    }

    @Override
    public final void onResult(int retCode, String message, Object o) {
        // With no listener set, the result is dropped and nothing is retried.
        if (accountPresenter.listener != null) {
            // The message and payload are ignored; only retCode and the stored device id reach the
            // listener.
            accountPresenter.listener.onAccountUnlinked(retCode, deviceid);
        }
    }
}
