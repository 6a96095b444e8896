/*
 * Wraps a single list of VpnBestSiteRs entries; the list stays null until setList is called.
 */
package com.free.vpn.core.module.vpnconnect.model;

import java.util.List;

public class BestSiteBaseInfo {
    private List<VpnBestSiteRs> list;

    public List<VpnBestSiteRs> getList() {
        return list;
    }

    public void setList(List<VpnBestSiteRs> list) {
        this.list = list;
    }
}
