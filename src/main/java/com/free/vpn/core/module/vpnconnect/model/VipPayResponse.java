/*
 * Holds only the reply's status, an int that stays 0 when the JSON has no such key.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * Reply of /vip/android.
 */
public class VipPayResponse {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
