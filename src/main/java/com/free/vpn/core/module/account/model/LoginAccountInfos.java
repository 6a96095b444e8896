/*
 * Plain holder for one linked device: a name, a device id, a last update time and a logged-out
 * flag, with default values when fields are not set.
 */
package com.free.vpn.core.module.account.model;

/**
 * One device linked to the account, from /v2/user/account. update_time is in seconds.
 */
public class LoginAccountInfos {
    private String name;
    private String deviceid;
    /**
     * update_time is an int of seconds. Multiply it by 1000L, not 1000, to get milliseconds: the
     * long keeps a present-day value like 1,700,000,000 s from overflowing int.
     */
    private int update_time;
    /**
     * isloginOut defaults to false, and its getter is named isIsloginOut.
     */
    private boolean isloginOut;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public boolean isIsloginOut() {
        return isloginOut;
    }

    public void setIsloginOut(boolean isloginOut) {
        this.isloginOut = isloginOut;
    }
}
