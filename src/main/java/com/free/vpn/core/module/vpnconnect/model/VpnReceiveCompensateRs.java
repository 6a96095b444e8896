/*
 * Extends CodeModel with two ints, uid and expire_time, each 0 until set. The accessors only store
 * and return them, with no conversion of the time value.
 */
package com.free.vpn.core.module.vpnconnect.model;

public class VpnReceiveCompensateRs extends CodeModel {
    private int uid;
    private int expire_time;

    public int getExpire_time() {
        return expire_time;
    }

    public int getUid() {
        return uid;
    }


    public void setExpire_time(int expire_time) {
        this.expire_time = expire_time;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
