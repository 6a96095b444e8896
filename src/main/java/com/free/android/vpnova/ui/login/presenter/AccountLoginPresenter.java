package com.free.android.vpnova.ui.login.presenter;

import com.free.android.vpnova.ui.login.view.AccountLoginView;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

public final class AccountLoginPresenter extends ActivityLifecycleDispatcher implements AccountLoginView {

    /**
     * Public and reassignable; AccountLoginCallback checks it for null before every delivery.
     */
    public AccountLoginCallback listener;

    public AccountLoginPresenter(AccountLoginCallback accountLoginCallback) {
        this.listener = accountLoginCallback;
    }
}
