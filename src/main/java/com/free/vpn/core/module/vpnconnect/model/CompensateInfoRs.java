/*
 * Pairs whatever CodeModel declares with a list of CompensateInfo entries held in data, which is
 * null until setData is called.
 */
package com.free.vpn.core.module.vpnconnect.model;

import java.util.List;

public class CompensateInfoRs extends CodeModel {

    private List<CompensateInfo> data;

    public List<CompensateInfo> getData() {
        return data;
    }

    public void setData(List<CompensateInfo> data) {
        this.data = data;
    }
}
