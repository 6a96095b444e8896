/*
 * Result handler for SocialLoginPresenter's register request. Status 0 stores the LoginInfo
 * payload in the core's account module and calls onSocialLoginSucceeded. Other statuses go to
 * onSocialLoginError unchanged, and msg is never used.
 */
package com.free.android.vpnova.ui.login.presenter;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.account.model.LoginInfo;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class RegisterCallback extends TypedCallback {

    final SocialLoginPresenter presenter;

    /**
     * The listener is read from the presenter at result time, not captured here, so swapping or
     * clearing it later takes effect.
     */
    public RegisterCallback(SocialLoginPresenter socialloginpresenter, CallbackManager manager)
    {
        super(manager);
        presenter = socialloginpresenter;
    }

    @Override
    public final void onResult(int code, String msg, Object obj)
    {
        // Cast happens before the listener check, so a non-LoginInfo payload throws regardless.
        LoginInfo logininfo = (LoginInfo)obj;
        if(presenter.listener == null){
            return;
        }
        // Same order as BindRegisterCallback: store the login info first, then notify; neither
        // happens without a listener.
        if(code == 0) {
            CoreHolder.getInstance().getAccountModule().saveLogin(logininfo);
            presenter.listener.onSocialLoginSucceeded();
        } else {
            presenter.listener.onSocialLoginError(code);
        }
    }
}
