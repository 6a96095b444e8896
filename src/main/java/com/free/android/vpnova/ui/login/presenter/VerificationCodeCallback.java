/*
 * Result handler for LoginPresenter's verification-code request. Only a failure reaches the
 * listener, through onLoginError with the status; a success, the message and the payload lead to
 * no call at all.
 */
package com.free.android.vpnova.ui.login.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class VerificationCodeCallback extends TypedCallback{

    final LoginPresenter presenter;

    public VerificationCodeCallback(LoginPresenter loginPresenter, CallbackManager manager)
    {
        super(manager);
        presenter = loginPresenter;
    }

    @Override
    public final void onResult(int code, String msg, Object obj)
    {
        // A null listener drops the result silently.
        if(presenter.listener == null){
            return;
        }
        // A nonzero status is passed through unchanged as errno.
        if(code != 0){
            presenter.listener.onLoginError(code);
            return;
        }else{
            return;
        }
    }
}
