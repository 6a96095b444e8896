/*
 * Callback set mirroring activity lifecycle steps, so helpers can receive creation, resume, pause,
 * finish, destruction and state save or restore events.
 */
package com.syvitia.app.framework.wl.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityLifecycle {
    /**
     * 活动初始化.
     * @param activity
     * @param savedInstanceState
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    //恢复状态
    void onResume();

    //暂停状态
    void onPause();

    //销毁状态
    void onDestroy();
    void onFinish();

    //保持状态
    void onSaveInstanceState(Bundle outState);
    void onRestoreInstanceState(Bundle savedInstanceState);
}
