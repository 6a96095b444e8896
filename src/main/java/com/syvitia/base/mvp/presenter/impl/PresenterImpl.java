/*
 * Tracks the callbacks one screen has created. Callbacks register themselves, BaseCallback asks
 * isActive() before a result is delivered, and release() turns the owner off for good. All three
 * methods lock the instance, so registration and release can come from different threads.
 */
package com.syvitia.base.mvp.presenter.impl;

import com.syvitia.framework.task.callback.BaseCallback;
import com.syvitia.framework.task.manager.impl.CallbackManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Callback owner of one screen (handed out by ActivityLifecycleDispatcher.getPresenter()).
 * Callbacks are held weakly; release() on finish drops them all.
 */
public class PresenterImpl implements CallbackManager {
    /**
     * The set is backed by WeakHashMap keys, so a callback nothing else refers to drops out on its
     * own. Membership follows the callback's equals and hashCode.
     */
    private final Set<BaseCallback<?>> callbacks =
            Collections.newSetFromMap(new WeakHashMap<BaseCallback<?>, Boolean>());
    private boolean released;

    public PresenterImpl() {
    }

    @Override
    public synchronized void addCallback(BaseCallback<?> callback) {
        // A callback created after release is never stored, so isActive() is false for it from the
        // start.
        if (!released) {
            callbacks.add(callback);
        }
    }

    @Override
    public synchronized boolean isActive(BaseCallback<?> callback) {
        return !released && callbacks.contains(callback);
    }

    @Override
    public synchronized void release() {
        // The flag is set before the set is cleared. Once this returns, isActive() stays false no
        // matter what is added afterwards.
        released = true;
        callbacks.clear();
    }
}
