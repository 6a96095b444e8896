/*
 * Summarizes one uid's time balances, sign-in state, VIP status and expiry, invite, click and view
 * flags, a task list and two configuration maps. The class only stores what it is given:
 * remain_time is not computed from total_time or today_time, and vip_expire is not checked against
 * vip_expire_time.
 */
package com.free.vpn.core.module.vpnconnect.model;

import java.util.List;
import java.util.Map;

public class VipSummary {

    private String uid;
    private int total_time;
    private int remain_time;
    private int today_time;
    private int sign_today;
    private int sign_day;
    private int vip;
    private int vip_expire;//剩余时间
    private int vip_expire_time;//总共时间
    private boolean is_invite;
    private boolean click;
    private boolean view;
    /**
     * The task list is returned by reference, so edits a caller makes to it show up in this
     * object.
     */
    private List<VipTask> task;
    /**
     * A String-to-String map that is null until set, so lookups need a null check on the map and
     * on the returned value.
     */
    private Map<String, String> config;
    /**
     * Values are typed Object, so each read needs a cast or instanceof check before it can be used
     * as a number or string.
     */
    private Map<String, Object> sign_config;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public int getRemain_time() {
        return remain_time;
    }

    public void setRemain_time(int remain_time) {
        this.remain_time = remain_time;
    }

    public int getToday_time() {
        return today_time;
    }

    public void setToday_time(int today_time) {
        this.today_time = today_time;
    }

    public int getSign_today() {
        return sign_today;
    }

    public void setSign_today(int sign_today) {
        this.sign_today = sign_today;
    }

    public int getSign_day() {
        return sign_day;
    }

    public void setSign_day(int sign_day) {
        this.sign_day = sign_day;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }

    public Map<String, Object> getSign_config() {
        return sign_config;
    }

    public void setSign_config(Map<String, Object> sign_config) {
        this.sign_config = sign_config;
    }

    /**
     * getIs_invite and isIs_invite read the same field, and setIs_invite is the single setter for
     * both.
     */
    public boolean getIs_invite() {
        return is_invite;
    }

    public void setIs_invite(boolean is_invite) {
        this.is_invite = is_invite;
    }

    public boolean isIs_invite() {
        return is_invite;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getVip_expire() {
        return vip_expire;
    }

    public void setVip_expire(int vip_expire) {
        this.vip_expire = vip_expire;
    }

    public int getVip_expire_time() {
        return vip_expire_time;
    }

    public void setVip_expire_time(int vip_expire_time) {
        this.vip_expire_time = vip_expire_time;
    }

    public List<VipTask> getTask() {
        return task;
    }

    public void setTask(List<VipTask> task) {
        this.task = task;
    }
}
