/*
 * Result handler for the account login request, built with the presenter whose listener receives
 * the outcome. Status 0 saves the LoginInfo payload through the core's account module and reports
 * success. Any other status goes to onAccountLoginError with the code unchanged, and msg is never
 * used.
 */
package com.free.android.vpnova.ui.login.presenter;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.account.model.LoginInfo;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class AccountLoginCallback extends TypedCallback {

    final AccountLoginPresenter presenter;

    /**
     * The presenter is held rather than its listener, so the listener set at result time is the
     * one called, and clearing it in between drops the result.
     */
    public AccountLoginCallback(AccountLoginPresenter accountloginpresenter, CallbackManager manager)
    {
        super(manager);
        presenter = accountloginpresenter;
    }

    @Override
    public final void onResult(int code, String msg, Object obj)
    {
        // Cast before the null check, so a non-LoginInfo payload throws even when no listener is
        // set.
        LoginInfo logininfo = (LoginInfo)obj;
        if(presenter.listener == null){
            return;
        }
        // Login info is stored before the listener is notified, so onAccountLoginSucceeded already
        // sees it; a null listener skips storing it too.
        if(code == 0) {
            CoreHolder.getInstance().getAccountModule().saveLogin(logininfo);
            presenter.listener.onAccountLoginSucceeded();
        } else {
            presenter.listener.onAccountLoginError(code);
        }
    }
}
