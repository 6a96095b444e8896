/*
 * Holds the single get_time value of the reply, filled by Gson through the field name, which keeps
 * the underscore of the JSON key.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * Reply of /v2/svip/banner_earn.
 */
public class VipEarn {
    private int get_time;

    public int getGet_time() {
        return get_time;
    }

    public void setGet_time(int get_time) {
        this.get_time = get_time;
    }
}
