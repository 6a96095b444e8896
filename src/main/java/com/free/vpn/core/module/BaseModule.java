/*
 * Base for modules: attach stores the shared services object and copies its context, which
 * subclasses read afterwards.
 */
package com.free.vpn.core.module;

import android.content.Context;

import com.free.vpn.core.SystemCoreServices;

public abstract class BaseModule {
    protected Context mContext;
    protected SystemCoreServices app;

    public void attach(SystemCoreServices app) {
        this.app = app;
        mContext = app.getContext();
    }
}
