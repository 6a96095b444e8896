/*
 * Base of result callbacks that ties each callback to the CallbackManager passed in. The
 * constructor registers the callback, and isActive() asks that manager whether results may still
 * be delivered.
 */
package com.syvitia.framework.task.callback;

import com.syvitia.framework.task.manager.impl.CallbackManager;

/**
 * Base of request callbacks. It registers with its owner, so that results stop reaching it
 * once the owner is released. A null owner never releases.
 */
public abstract class BaseCallback<T> {
    private final CallbackManager manager;

    public BaseCallback(CallbackManager manager) {
        this.manager = manager;
        if (manager != null) {
            // Registration happens while the subclass constructor has not run yet, so the manager
            // must only store the reference and not call into it.
            manager.addCallback(this);
        }
    }

    /**
     * False once the owner has been released.
     */
    public final boolean isActive() {
        // With no manager this is always true.
        return manager == null || manager.isActive(this);
    }
}
