package com.free.android.vpnova.ui.login.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class ResetPasswordCallback extends TypedCallback {

    final LoginPresenter presenter;

    public ResetPasswordCallback(LoginPresenter loginPresenter, CallbackManager b1)
    {
        super(b1);
        presenter = loginPresenter;
    }

    @Override
    public final void onResult(int i, String s, Object obj)
    {
        // A null listener drops the result, whatever the status.
        if(presenter.listener == null){
            return;
        }
        // Status 0 means success; any other value reaches onLoginFailed unchanged.
        if(i == 0){
            presenter.listener.onLoginSucceeded();
        }else{
            presenter.listener.onLoginFailed(i);
        }
    }
}
