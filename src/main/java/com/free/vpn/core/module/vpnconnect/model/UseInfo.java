/*
 * Holds two boolean flags, china and china_reduce_white, both false until set. Their getters use
 * the is prefix, following JavaBeans boolean naming.
 */
package com.free.vpn.core.module.vpnconnect.model;

public class UseInfo {

    /**
     * china : false
     * china_reduce_white : false
     */

    private boolean china;
    private boolean china_reduce_white;

    public boolean isChina_reduce_white() {
        return china_reduce_white;
    }

    public void setChina_reduce_white(boolean china_reduce_white) {
        this.china_reduce_white = china_reduce_white;
    }

    public boolean isChina() {
        return china;
    }

    public void setChina(boolean china) {
        this.china = china;
    }

}
