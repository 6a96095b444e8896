/*
 * Keeps the SocialLoginCallback it is built with, as a lifecycle dispatcher that also serves as a
 * SocialLoginView.
 */
package com.free.android.vpnova.ui.login.presenter;

import com.free.android.vpnova.ui.login.view.SocialLoginView;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

public final class SocialLoginPresenter extends ActivityLifecycleDispatcher implements SocialLoginView {

    /**
     * Public and reassignable, so callers can swap the receiver after construction.
     */
    public SocialLoginCallback listener;

    public SocialLoginPresenter(SocialLoginCallback socialLoginCallback) {
        this.listener = socialLoginCallback;
    }
}
