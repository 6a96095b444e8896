package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.syvitia.base.android.request.lifecycle.RequestOwner;

/**
 * 完善昵称
 */
public final class NameUpdateCallback extends TypedCallback {
    final AccountPresenter accountPresenter;
    final String name;

    /**
     * The requested nickname is kept so it can be passed back with the result code.
     */
    public NameUpdateCallback(AccountPresenter accountPresenter, RequestOwner presenter, String n) {
        super(presenter);
        this.accountPresenter = accountPresenter;
        this.name = n;
    }

    @Override
    public final void onResult(int retCode, String message, Object o) {
        if (accountPresenter.listener != null) {
            accountPresenter.listener.onNameUpdated(retCode, name);
        }
    }
}
