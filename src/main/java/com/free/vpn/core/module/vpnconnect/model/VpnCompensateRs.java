/*
 * Holds a list of CompensateInfo under the name list, unlike CompensateInfoRs, which uses data and
 * extends CodeModel.
 */
package com.free.vpn.core.module.vpnconnect.model;

import java.util.List;

public class VpnCompensateRs {
    private List<CompensateInfo> list;

    public List<CompensateInfo> getList() {
        return list;
    }

    public void setList(List<CompensateInfo> list) {
        this.list = list;
    }
}
