/*
 * Wraps one code string, which is null until it is set.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * The PC code from /pc/code.
 */
public class PcCodeInfo {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
