/*
 * Lifecycle-aware view contract with a callback that receives an integer result.
 */
package com.free.android.vpnova.ui.speed.view;

import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

public interface SpeedView extends ActivityLifecycle {
    interface ResultCallback {
        void onPingResult(int pingTime);
    }
}
