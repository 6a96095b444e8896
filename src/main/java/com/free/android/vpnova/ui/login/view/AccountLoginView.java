package com.free.android.vpnova.ui.login.view;

import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

public interface AccountLoginView extends ActivityLifecycle {

    /**
     * Receives nonzero status codes from AccountLoginCallback; success has no payload.
     */
    interface AccountLoginCallback {

        void onAccountLoginSucceeded();

        void onAccountLoginError(int status);
    }
}
