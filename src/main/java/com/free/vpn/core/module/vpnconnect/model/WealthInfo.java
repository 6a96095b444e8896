/*
 * Holds a user's balance and VIP state as int fields plus a svip_type string. The class computes
 * nothing, and every int reads 0 until set, which matches the sample values in its doc comment.
 */
package com.free.vpn.core.module.vpnconnect.model;

public class WealthInfo {

    /**
     * expire : 0
     * expire_time : 0
     * vip : 0
     * vip_expire : 0
     * vip_expire_time : 0
     */

    private int expire;
    private int expire_time;
    private int vip;
    private int vip_expire;
    private int vip_expire_time;
    /**
     * Not listed in the doc comment above, yet stored and returned the same way as the other ints.
     */
    private int remain_time;
    //gpd SD类型 包括 新定价下的单订阅(新)[sds] 多订阅高价[sdh] 多订阅低价[sdl]
    private String svip_type;

    /**
     * svip_type is null until set, so compare it by calling equals on a constant, which handles
     * null, rather than on the field.
     */
    public String getSvip_type() {
        return svip_type;
    }

    public void setSvip_type(String svip_type) {
        this.svip_type = svip_type;
    }

    public int getRemain_time() {
        return remain_time;
    }

    public void setRemain_time(int remain_time) {
        this.remain_time = remain_time;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public int getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(int expire_time) {
        this.expire_time = expire_time;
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
}
