/*
 * Callback whose onResult receives a status code, a message and a result typed T, which is how
 * HttpSubscriber hands over the unwrapped BaseModel data.
 */
package com.free.vpn.core.httprequest;

import com.syvitia.framework.task.callback.BaseCallback;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public abstract class TypedCallback<T> extends BaseCallback<T> {
    public TypedCallback(CallbackManager manager) {
        super(manager);
    }

    public abstract void onResult(int code, String msg, T t);
}
