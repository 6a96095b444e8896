/*
 * Carries the result of a connect request: an event id, a list of VpnServerConnectInfo entries, an
 * ip string, a WealthInfo and a loads count. Each accessor only stores or returns its field, so
 * list and object fields are null and numbers are 0 until set.
 */
package com.free.vpn.core.module.vpnconnect.model;

import java.util.List;

public class VpnServerConnectInfoRs {
    private long eventid;
    private List<VpnServerConnectInfo> list;
    private String ip;
    private WealthInfo wealth;
    /**
     * A plain int with no range check; the class does not use it to choose among list entries.
     */
    private int loads; // 连接负载均衡

    public long getEventid() {
        return eventid;
    }

    public void setEventid(int eventid) {
        this.eventid = eventid;
    }

    public List<VpnServerConnectInfo> getList() {
        return list;
    }

    public void setList(List<VpnServerConnectInfo> list) {
        this.list = list;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public WealthInfo getWealth() {
        return wealth;
    }

    public void setWealth(WealthInfo wealth) {
        this.wealth = wealth;
    }

    public int getLoads() {
        return loads;
    }

    public void setLoads(int loads) {
        this.loads = loads;
    }
}
