/*
 * Carries the nickname and account of one bind request so that, when the request finishes, both
 * are handed back to the AccountPresenter listener together with the result code.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.syvitia.framework.task.manager.impl.CallbackManager;

/**
 * 绑定第三方帐号
 */
public final class AccountBindCallback extends TypedCallback {
    final AccountPresenter accountPresenter;
    final String name;
    final String account;

    public AccountBindCallback(AccountPresenter accountPresenter, CallbackManager presenter, String name, String account) {
        super(presenter);
        this.accountPresenter = accountPresenter;
        this.name = name;
        this.account = account;
    }

    @Override
    public final void onResult(int retCode, String message, Object o) {
        // The listener is read when the result arrives, so clearing it beforehand drops the
        // callback.
        if (accountPresenter.listener != null) {
            accountPresenter.listener.onAccountBound(retCode, name, account);
        }
    }
}
