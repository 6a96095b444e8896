/*
 * Extends the code and message envelope with a typed payload. getData returns whatever was stored
 * and is null when the reply carried no data.
 */
package com.free.vpn.core.httprequest.model;

import com.free.vpn.core.module.vpnconnect.model.CodeModel;

/**
 * The reply envelope {code, msg, data}. On the wire data is the encrypted payload (T = String);
 * the decrypted payload is parsed as BaseModel of the reply's own type.
 */
public class BaseModel<T> extends CodeModel {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
