/*
 * Base of every reply envelope: a numeric code plus a message that Gson fills from either of two
 * keys.
 */
package com.free.vpn.core.module.vpnconnect.model;

import com.google.gson.annotations.SerializedName;

/**
 * The code and message every reply carries. code 0 is success. The message comes as "msg" or, in
 * some replies, as "message".
 */
public class CodeModel {

    /**
     * code stays 0 when the key is missing, and 0 reads as success.
     */
    private int code;
    /**
     * If a reply carries both keys, Gson keeps the value it reads last.
     */
    @SerializedName(value = "msg", alternate = {"message"})
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
