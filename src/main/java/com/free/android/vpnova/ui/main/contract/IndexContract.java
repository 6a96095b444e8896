/*
 * Contract for startup initialisation. initialize() starts the work, and the callback reports
 * success, total failure, or an error code.
 */
package com.free.android.vpnova.ui.main.contract;

import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

public interface IndexContract extends ActivityLifecycle {

    /**
     * 初始化
     */
    void initialize();

    /**
     * 回调
     */
    interface Callback {
        /**
         * 初始化成功
         */
        void onInitSucceeded();

        /**
         * 初始化失败
         */
        void onInitFailed();

        /**
         * IndexPresenter passes the non-zero result code of the UID request here, such as 400, 500
         * or -999.
         */
        void onInitError(int code);
    }

}
