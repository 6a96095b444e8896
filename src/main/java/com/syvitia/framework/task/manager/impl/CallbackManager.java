package com.syvitia.framework.task.manager.impl;

import com.syvitia.framework.task.callback.BaseCallback;

/**
 * The owner of pending callbacks (a screen's presenter). Once released, none of its callbacks is
 * delivered any more.
 */
public interface CallbackManager {

    /**
     * Registers a callback created for this owner. After release() it is dropped at once.
     */
    void addCallback(BaseCallback<?> callback);

    /**
     * True while the callback is registered and the owner has not been released.
     */
    boolean isActive(BaseCallback<?> callback);

    /**
     * Drops every pending callback, and every one registered later.
     */
    void release();
}
