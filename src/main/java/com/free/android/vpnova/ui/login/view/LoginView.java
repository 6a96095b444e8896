package com.free.android.vpnova.ui.login.view;

import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

/**
 * Implemented by LoginPresenter; result callbacks report back through the nested
 * LoginViewCallback.
 */
public interface LoginView extends ActivityLifecycle {

    /**
     * onLoginError receives the nonzero status from VerificationCodeCallback, onLoginFailed the
     * one from ResetPasswordCallback.
     */
    interface LoginViewCallback {

        void onLoginSucceeded();

        void onLoginError(int errno);

        void onLoginFailed(int errno);
    }
}
