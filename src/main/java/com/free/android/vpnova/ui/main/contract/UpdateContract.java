/*
 * Carries update-check results to the view. UpdatePresenter calls onUpdateInfo only after a
 * successful request.
 */
package com.free.android.vpnova.ui.main.contract;

import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

public interface UpdateContract extends ActivityLifecycle {

    interface Callback {

        void onUpdateInfo(boolean manual, boolean needUpdate, boolean forceUpdate, String comment, String url);
    }
}
