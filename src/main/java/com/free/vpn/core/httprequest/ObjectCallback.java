/*
 * Callback whose onResult receives a status code, a message and the result as a plain Object,
 * which is how HttpObjSubscriber hands over its parsed CodeModel.
 */
package com.free.vpn.core.httprequest;

import com.syvitia.framework.task.callback.BaseCallback;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public abstract class ObjectCallback<T> extends BaseCallback<T> {
    public ObjectCallback(CallbackManager manager) {
        super(manager);
    }

    public abstract void onResult(int code, String msg, Object o);
}
