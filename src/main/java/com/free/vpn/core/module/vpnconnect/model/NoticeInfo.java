/*
 * Wraps a single int notice, which reads as 0 when it is never set.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * Reply of /menu/set.
 */
public class NoticeInfo {
    private int notice;

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }
}
