/*
 * Fans activity lifecycle events out to registered listeners and owns a lazily built presenter and
 * context for its host. onCreate forwards only on its first call and remembers the activity and
 * saved state, so listeners added later get onCreate at once. onDestroy first runs onFinish, which
 * releases the presenter and notifies listeners, then forwards onDestroy, clears the listeners and
 * drops the activity.
 */
package com.syvitia.app.framework.wl.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.free.vpn.core.CoreHolder;
import com.syvitia.base.mvp.presenter.impl.PresenterImpl;
import com.syvitia.framework.task.manager.impl.CallbackManager;
import com.syvitia.util.ChannelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: Activity简单生命周期管理器
 * <p/>
 */
public class ActivityLifecycleDispatcher implements ActivityLifecycle {
    protected List<ActivityLifecycle> listeners;

    private Bundle savedState;
    private boolean firstCreate = false;
    private boolean mIsCreated;
    private Activity mActivity;
    private PresenterImpl presenter;

    /**
     * 添加活动初始化管理器, 如果已经分发过活动初始化事件则立即分发
     * @param lifecycle
     */
    public final void addListener(ActivityLifecycle lifecycle) {
        if (listeners == null) {
            listeners = new ArrayList<ActivityLifecycle>(2);
        }
        listeners.add(lifecycle);
        // 立即分发
        if (mActivity != null) {
            // Late registration replays onCreate with the stored activity and bundle; while no
            // activity is held the listener is only added and waits for later events.
            lifecycle.onCreate(mActivity, savedState);
        }
    }

    private Context context;
    public final Context getContext() {
        if(context == null) {
            // The activity-based context is tried first, with CoreHolder's context as fallback
            // when it gives null; the result is cached, so later calls ignore any change of
            // activity.
            context = ChannelUtils.resolveContext(mActivity);
            if(context == null) {
                context = CoreHolder.getInstance().getContext();
            }
        }
        return context;
    }

    public final CallbackManager getPresenter() {
        if(presenter == null) {
            synchronized (this) {
                // Checked again under the lock so two threads racing here do not both build a
                // presenter.
                if(presenter == null) {
                    presenter = new PresenterImpl();
                }
            }
        }
        return presenter;
    }

    public final void onCreate(Activity activity, Bundle savedInstanceState) {
        this.mActivity = activity;
        // The activity reference is refreshed even on a repeated call, but listeners receive
        // onCreate only the first time.
        if (mIsCreated) {
            return;
        }
        mIsCreated = true;
        firstCreate = savedInstanceState == null;
        savedState = savedInstanceState;

        if (listeners != null) {
            for (ActivityLifecycle listener : listeners) {
                listener.onCreate(activity, savedInstanceState);
            }
        }
    }

    public final void onSaveInstanceState(Bundle outState) {
        if (listeners != null) {
            for (ActivityLifecycle listener : listeners) {
                listener.onSaveInstanceState(outState);
            }
        }
    }

    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        if (listeners != null) {
            for (ActivityLifecycle listener : listeners) {
                listener.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    public final void onResume() {
        if (listeners != null) {
            for (ActivityLifecycle listener : listeners) {
                listener.onResume();
            }
        }
    }

    public final void onPause() {
        if (listeners != null) {
            for (ActivityLifecycle listener : listeners) {
                listener.onPause();
            }
        }
    }

    public final void onDestroy() {
        this.destroyed = true;
        // Order on destroy: presenter release, listener onFinish, then listener onDestroy.
        onFinish();
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycle listener : listeners) {
                listener.onDestroy();
            }
            // After clearing, later events reach no one until listeners are added again.
            listeners.clear();
        }

        mActivity = null;
    }

    public final void onFinish() {
        if (presenter != null) {
            presenter.release();
        }
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycle listener : listeners) {
                listener.onFinish();
            }
        }
    }


    private boolean destroyed = false;
}
