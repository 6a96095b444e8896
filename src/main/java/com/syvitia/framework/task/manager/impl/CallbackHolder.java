/*
 * Wraps a callback for a request in flight. Liveness is checked on every get(), so a result
 * arriving after the owner was released finds null and is dropped.
 */
package com.syvitia.framework.task.manager.impl;

import com.syvitia.framework.task.callback.BaseCallback;

/**
 * Holds a callback for a request in flight; get() gives null once the callback's owner has been
 * released, so late results are dropped.
 */
public final class CallbackHolder<T> {
    private final BaseCallback<T> callback;

    private CallbackHolder(BaseCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Null for a null callback.
     */
    public static <T> CallbackHolder<T> wrap(BaseCallback<T> callback) {
        // Callers have to handle a null holder when no callback was given.
        return callback == null ? null : new CallbackHolder<T>(callback);
    }

    public BaseCallback<T> get() {
        // The check is made at each call, so call get() at delivery time rather than keeping its
        // result.
        return callback.isActive() ? callback : null;
    }
}
