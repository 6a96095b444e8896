/*
 * Records sign-in data for one uid as three ints, get_time, sign_time and sign_day, each 0 until
 * set. The uid is a String, as in VipInvite and VipSummary, and no field is derived from another.
 */
package com.free.vpn.core.module.vpnconnect.model;

public class VipSign {
    private String uid;
    private int get_time;
    private int sign_time;
    private int sign_day;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getGet_time() {
        return get_time;
    }

    public void setGet_time(int get_time) {
        this.get_time = get_time;
    }

    public int getSign_time() {
        return sign_time;
    }

    public void setSign_time(int sign_time) {
        this.sign_time = sign_time;
    }

    public int getSign_day() {
        return sign_day;
    }

    public void setSign_day(int sign_day) {
        this.sign_day = sign_day;
    }
}
