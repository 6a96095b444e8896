/*
 * Result handler for SocialLoginPresenter's bind/register request. Status 0 saves the returned
 * LoginInfo through the core's account module and calls onSocialLoginSucceeded. Any other status
 * calls onSocialLoginError with the code. RegisterCallback handles its result the same way.
 */
package com.free.android.vpnova.ui.login.presenter;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.account.model.LoginInfo;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class BindRegisterCallback extends TypedCallback {

    final SocialLoginPresenter presenter;

    /**
     * Holds the presenter, not its listener, so the listener present when the result arrives is
     * the one called.
     */
    public BindRegisterCallback(SocialLoginPresenter socialloginpresenter, CallbackManager manager)
    {
        super(manager);
        presenter = socialloginpresenter;
    }

    @Override
    public final void onResult(int code, String msg, Object obj)
    {
        // Cast before the null check, so a non-LoginInfo payload throws even without a listener.
        LoginInfo logininfo = (LoginInfo)obj;
        if(presenter.listener == null){
            return;
        }
        // Login info is stored before onSocialLoginSucceeded, so the success handler can read it;
        // a null listener means nothing is stored.
        if(code == 0) {
            CoreHolder.getInstance().getAccountModule().saveLogin(logininfo);
            presenter.listener.onSocialLoginSucceeded();
        } else {
            presenter.listener.onSocialLoginError(code);
        }
    }
}
