/*
 * Adds a WealthInfo and a list of VpnServerInfo entries to what CodeModel declares. Both stay null
 * until set, so readers have to check them before use.
 */
package com.free.vpn.core.module.vpnconnect.model;

import java.util.List;

public class ServerListInfo extends CodeModel {


    private WealthInfo wealth;

    private List<VpnServerInfo> data;

    public WealthInfo getWealth() {
        return wealth;
    }

    public void setWealth(WealthInfo wealth) {
        this.wealth = wealth;
    }

    public List<VpnServerInfo> getData() {
        return data;
    }

    public void setData(List<VpnServerInfo> data) {
        this.data = data;
    }
}
