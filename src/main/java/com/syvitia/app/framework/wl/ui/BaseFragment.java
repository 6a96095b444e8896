/*
 * Base fragment that forwards its own lifecycle callbacks to a lifecycle object from
 * getActivityLifecycle, either a subclass's or an ActivityLifecycleDispatcher, passing the host
 * activity at creation. It also shows or hides one progress dialog and hands permission results to
 * PermissionManager.
 */
package com.syvitia.app.framework.wl.ui;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.permission.PermissionManager;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

public abstract class BaseFragment<T extends ActivityLifecycle> extends Fragment {
    private boolean firstCreate = false;
    private ActivityLifecycle lifecycle;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstCreate = savedInstanceState == null;
        FragmentActivity parent = getActivity();
        // The host activity becomes the lifecycle's activity, so a dispatcher replays onCreate to
        // listeners added later with it.
        getActivityLifecycle().onCreate(parent, savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        showWaiting(R.string.msg_waiting, false);
        progressDialog = null;
        getActivityLifecycle().onDestroy();
        // Dropping the lifecycle means any call after destruction builds a fresh one through
        // getActivityLifecycle.
        lifecycle = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivityLifecycle().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivityLifecycle().onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getActivityLifecycle().onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restore is forwarded from onViewStateRestored, whose bundle is null when there is no
        // saved state.
        getActivityLifecycle().onRestoreInstanceState(savedInstanceState);
    }


    /**
     * 获取生命周期管理器. 如果未指定生命周期管理器, 则默认使用 ActivityLifecycleDispatcher
     */
    @SuppressWarnings("unchecked")
    public final T getActivityLifecycle() {
        // Same lazy creation as the activity base; T must match what is actually built.
        if (lifecycle == null) {
            synchronized (this) {
                if (lifecycle == null) {
                    lifecycle = createLifecycle();
                    if (lifecycle == null) {
                        lifecycle = new ActivityLifecycleDispatcher();
                    }
                }
            }
        }

        return (T) lifecycle;
    }

    public final void showProgressDialog(String text, boolean create) {
        try {
            if (create) { // 显示
                if (progressDialog == null) {
                    // The dialog is tied to getSafeActivity, which is null when the host is gone
                    // or finishing; any exception from building, showing or dismissing is ignored.
                    progressDialog = new ProgressDialog(getSafeActivity());
                }
                progressDialog.setMessage(text);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

            } else if (!create && progressDialog != null) { // 关闭
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    public final void showWaiting(int textId, boolean show) {
        // show true displays the dialog with the waiting text; false dismisses it.
        showProgressDialog(show ? getString(R.string.msg_waiting) : null, show);
    }

    /**
     * 安全获取宿主Activity
     * @return 如果宿主activity不存在或正在销毁, 则返回null
     */
    public final FragmentActivity getSafeActivity() {
        FragmentActivity activity = super.getActivity();
        // A finishing host counts as absent so no new dialog is attached to it.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the activity, super is not called here; results go straight to PermissionManager.
        PermissionManager.getInstance().dispatchPermissionResult(permissions, grantResults);
    }

    /**
     * 子类可返回自定义的生命周期管理器
     */
    protected T createLifecycle() {
        return null;
    }

}
