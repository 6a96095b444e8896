/*
 * Wraps one int status. A status that is never set reads as 0, the same as ok.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * Reply of /svip/android. status 0 is ok; -300 means the receipt was already recorded.
 */
public class PayResponse {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
