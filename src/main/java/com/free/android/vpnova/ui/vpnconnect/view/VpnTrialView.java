/*
 * Callbacks for the trial screen; VpnTrialPresenter passes the year value as subType, and
 * PayResultCallback reports payment outcomes.
 */
package com.free.android.vpnova.ui.vpnconnect.view;

import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

public interface VpnTrialView extends ActivityLifecycle {

    interface VpnTrialCallback {

        void onTrialLoaded(int status, int trial, int subType);

        void onPayError(int status);

        void onPaySuccess();
    }
}
