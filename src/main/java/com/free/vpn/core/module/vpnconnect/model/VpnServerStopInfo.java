/*
 * Holds two int time spans, remaining and used, each 0 until set.
 */
package com.free.vpn.core.module.vpnconnect.model;

public class VpnServerStopInfo {

    private int TimeSpanRemain;
    private int TimeSpanUsed;

    public int getTimeSpanUsed() {
        return TimeSpanUsed;
    }

    /**
     * The parameter name differs in case from the field, so the assignment needs no this prefix
     * and still targets the field.
     */
    public void setTimeSpanUsed(int timeSpanUsed) {
        TimeSpanUsed = timeSpanUsed;
    }

    public int getTimeSpanRemain() {
        return TimeSpanRemain;
    }

    public void setTimeSpanRemain(int timeSpanRemain) {
        TimeSpanRemain = timeSpanRemain;
    }
}
