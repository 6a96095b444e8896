/*
 * Holds the LoginViewCallback given at construction in a public field, in a presenter that is both
 * a lifecycle dispatcher and a LoginView.
 */
package com.free.android.vpnova.ui.login.presenter;

import com.free.android.vpnova.ui.login.view.LoginView;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

public final class LoginPresenter extends ActivityLifecycleDispatcher implements LoginView {

    public LoginViewCallback listener;

    public LoginPresenter(LoginViewCallback loginViewCallback) {
        listener = loginViewCallback;
    }
}
