/*
 * Result handler for LoginPresenter's reset-password request. It ignores msg and the payload and
 * maps the status to onLoginSucceeded or onLoginFailed, storing no login data.
 */
package com.free.android.vpnova.ui.login.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class ResetPasswordCallback extends TypedCallback {

    final LoginPresenter presenter;

    public ResetPasswordCallback(LoginPresenter loginPresenter, CallbackManager manager)
    {
        super(manager);
        presenter = loginPresenter;
    }

    @Override
    public final void onResult(int code, String msg, Object obj)
    {
        // A null listener drops the result, whatever the status.
        if(presenter.listener == null){
            return;
        }
        // Status 0 means success; any other value reaches onLoginFailed unchanged.
        if(code == 0){
            presenter.listener.onLoginSucceeded();
        }else{
            presenter.listener.onLoginFailed(code);
        }
    }
}
