/*
 * Keeps invite data for one uid: whether an invite exists, a code, and the int counters get_time,
 * invite_num and svip_day. There is no logic, only accessors.
 */
package com.free.vpn.core.module.vpnconnect.model;

public class VipInvite {

    private String uid;
    /**
     * This is a primitive boolean, so it reads false until set. Its getter name, isIs_invite,
     * follows the is-plus-field-name pattern even though the field already begins with is.
     */
    private boolean is_invite;
    private String code;
    private int get_time;
    private int invite_num;
    private int svip_day;


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isIs_invite() {
        return is_invite;
    }

    public void setIs_invite(boolean is_invite) {
        this.is_invite = is_invite;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getGet_time() {
        return get_time;
    }

    public void setGet_time(int get_time) {
        this.get_time = get_time;
    }

    public int getInvite_num() {
        return invite_num;
    }

    public void setInvite_num(int invite_num) {
        this.invite_num = invite_num;
    }

    public int getSvip_day() {
        return svip_day;
    }

    public void setSvip_day(int svip_day) {
        this.svip_day = svip_day;
    }
}
