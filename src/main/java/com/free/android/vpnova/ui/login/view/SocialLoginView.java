/*
 * Extends the activity lifecycle contract with a callback for social login success or an int error
 * status.
 */
package com.free.android.vpnova.ui.login.view;

import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

public interface SocialLoginView extends ActivityLifecycle {

    interface SocialLoginCallback {

        void onSocialLoginSucceeded();

        void onSocialLoginError(int status);
    }
}
