/*
 * Adds a list of HotWebInfo entries, named data, to what CodeModel declares; the list is null
 * until setData is called.
 */
package com.free.vpn.core.module.vpnconnect.model;

import java.util.List;

public class VpnHotSiteRs extends CodeModel{

    private List<HotWebInfo> data;

    public List<HotWebInfo> getData() {
        return data;
    }

    public void setData(List<HotWebInfo> data) {
        this.data = data;
    }
}
