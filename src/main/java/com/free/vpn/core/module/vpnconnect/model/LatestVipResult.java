/*
 * Groups the plan list, the single new-user offer and the discounthome flag, so a screen can take
 * all three from one object.
 */
package com.free.vpn.core.module.vpnconnect.model;

import java.util.List;

/**
 * The SVIP plan list together with the new-user offer.
 */
public class LatestVipResult {
    /**
     * list and newUserPriceInfo may be null, and discounthome defaults to false.
     */
    private List<SVipPayInfo> list;
    private NewUserPriceInfo newUserPriceInfo;
    private boolean discounthome;

    public List<SVipPayInfo> getList() {
        return list;
    }

    public void setList(List<SVipPayInfo> list) {
        this.list = list;
    }

    public NewUserPriceInfo getNewUserPriceInfo() {
        return newUserPriceInfo;
    }

    public void setNewUserPriceInfo(NewUserPriceInfo newUserPriceInfo) {
        this.newUserPriceInfo = newUserPriceInfo;
    }

    public boolean isDiscounthome() {
        return discounthome;
    }

    public void setDiscounthome(boolean discounthome) {
        this.discounthome = discounthome;
    }
}
