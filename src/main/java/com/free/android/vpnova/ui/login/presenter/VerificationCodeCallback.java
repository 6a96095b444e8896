package com.free.android.vpnova.ui.login.presenter;

import com.free.vpn.core.httprequest.TypedCallback;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class VerificationCodeCallback extends TypedCallback{

    final LoginPresenter presenter;

    public VerificationCodeCallback(LoginPresenter loginPresenter, CallbackManager b1)
    {
        super(b1);
        presenter = loginPresenter;
    }

    @Override
    public final void onResult(int i, String s, Object obj)
    {
        // A null listener drops the result silently.
        if(presenter.listener == null){
            return;
        }
        // A nonzero status is passed through unchanged as errno.
        if(i != 0){
            presenter.listener.onLoginError(i);
            return;
        }else{
            return;
        }
    }
}
