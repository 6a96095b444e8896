package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.syvitia.framework.task.manager.impl.CallbackManager;

/**
 * 完善昵称
 */
public final class NameUpdateCallback extends TypedCallback {
    final AccountPresenter accountPresenter;
    final String name;
    final String deviceid;

    /**
     * The requested nickname and the device it names are kept so they can be passed back with
     * the result code.
     */
    public NameUpdateCallback(AccountPresenter accountPresenter, CallbackManager presenter, String n, String deviceid) {
        super(presenter);
        this.accountPresenter = accountPresenter;
        this.name = n;
        this.deviceid = deviceid;
    }

    @Override
    public final void onResult(int retCode, String message, Object o) {
        if (accountPresenter.listener != null) {
            accountPresenter.listener.onNameUpdated(retCode, name, deviceid);
        }
    }
}
