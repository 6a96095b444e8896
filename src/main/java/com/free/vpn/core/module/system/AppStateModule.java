/*
 * Two process-wide flags shared across threads. volatile makes each write visible to later reads
 * on any thread, but a check followed by a set is not atomic.
 */
package com.free.vpn.core.module.system;

import com.free.vpn.core.module.BaseModule;

/**
 * Process-wide app state: whether startup has finished and whether a screen is in the foreground.
 */
public class AppStateModule extends BaseModule {

    private volatile boolean initialized;
    private volatile boolean foreground;

    /**
     * Both flags start false until a setter changes them.
     */
    public final boolean isInitialized() {
        return initialized;
    }

    public final void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public final boolean isForeground() {
        return foreground;
    }

    public final void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
