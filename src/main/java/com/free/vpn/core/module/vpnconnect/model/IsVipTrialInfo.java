/*
 * Carries trial and purchase state for one uid as plain ints, plus a trial item id string and a
 * trial day count. No field is derived from another, and each int reads as 0 until set.
 */
package com.free.vpn.core.module.vpnconnect.model;

public class IsVipTrialInfo {

    private int uid;
    private int trial;
    private int year;
    /**
     * The is_ flags are ints, not booleans, so callers must compare them numerically; Java will
     * not accept an int as a condition.
     */
    private int is_buy;
    private int is_svip;
    private int is_buy_trial;
    /**
     * The only non-int field, so it is null rather than 0 until set.
     */
    private String trial_item_id;
    private int trial_day;

    public String getTrial_item_id() {
        return trial_item_id;
    }

    public void setTrial_item_id(String trial_item_id) {
        this.trial_item_id = trial_item_id;
    }

    public int getTrial_day() {
        return trial_day;
    }

    public void setTrial_day(int trial_day) {
        this.trial_day = trial_day;
    }

    public int getIs_svip() {
        return is_svip;
    }

    public void setIs_svip(int is_svip) {
        this.is_svip = is_svip;
    }

    public int getIs_buy_trial() {
        return is_buy_trial;
    }

    public void setIs_buy_trial(int is_buy_trial) {
        this.is_buy_trial = is_buy_trial;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getTrial() {
        return trial;
    }

    public void setTrial(int trial) {
        this.trial = trial;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getIs_buy() {
        return is_buy;
    }

    public void setIs_buy(int is_buy) {
        this.is_buy = is_buy;
    }
}
