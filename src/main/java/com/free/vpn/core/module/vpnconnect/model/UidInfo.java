/*
 * Gathers per-user settings for one uid: push entries, a banner switch, an ad frequency list,
 * trial, wealth, banner and pay configuration objects, and a set of int switches. Nothing here
 * reads or combines the fields. Each getter returns the stored reference or value, so list and
 * object fields are null and int switches are 0 until set.
 */
package com.free.vpn.core.module.vpnconnect.model;

import java.util.List;

public class UidInfo {

    private int uid;
    private List<PushInfo> push;
    private BannerSwitch banner_switch;
    private int is_show_sign;
    /**
     * Although its comment describes 0 and 1, the field is a String, so comparisons must use
     * string equality such as "1".equals(protocol), not ==.
     */
    private String protocol;// 是否使用udp协议 0 使用tcp协议 1 使用udp协议
    /**
     * The int switches below default to 0, which by their own comments means the matching feature
     * is off when a value is never set.
     */
    private int connect_popup;// 1 退出连接时强制插屏 0 不弹广告
    private int more_country_open;// 查看更多国家开关 1 开启
    private int userguide_popup;// 1 开启插屏 0 关闭插屏
    private int center_open;// 打开会员中心按钮开关 0 不显示 1显示
    private int popup;// 首页插屏广告开关 0 关闭开关 1 开启开关
    private int get_time;// 		获取已连接时间开关 0 关闭 1 开开启
    /**
     * Lists are returned as the stored reference, so a caller that modifies a returned list
     * changes this object's state.
     */
    private List<AdFrequency> frequency;
    /**
     * trial and wealth reuse IsVipTrialInfo and WealthInfo, the same types carried by other
     * responses such as ServerListInfo.
     */
    private IsVipTrialInfo trial;
    private WealthInfo wealth;
    private NewBannerConfig new_banner_config;
    private List<NewPayConfig> new_pay_config;// 新调价交互配置信息

    public List<NewPayConfig> getNew_pay_config() {
        return new_pay_config;
    }

    public void setNew_pay_config(List<NewPayConfig> new_pay_config) {
        this.new_pay_config = new_pay_config;
    }

    public NewBannerConfig getNew_banner_config() {
        return new_banner_config;
    }

    public void setNew_banner_config(NewBannerConfig new_banner_config) {
        this.new_banner_config = new_banner_config;
    }

    public WealthInfo getWealth() {
        return wealth;
    }

    public void setWealth(WealthInfo wealth) {
        this.wealth = wealth;
    }

    public IsVipTrialInfo getTrial() {
        return trial;
    }

    public void setTrial(IsVipTrialInfo trial) {
        this.trial = trial;
    }

    public int getMore_country_open() {
        return more_country_open;
    }

    public void setMore_country_open(int more_country_open) {
        this.more_country_open = more_country_open;
    }

    public int getUserguide_popup() {
        return userguide_popup;
    }

    public void setUserguide_popup(int userguide_popup) {
        this.userguide_popup = userguide_popup;
    }

    public int getCenter_open() {
        return center_open;
    }

    public void setCenter_open(int center_open) {
        this.center_open = center_open;
    }

    public int getPopup() {
        return popup;
    }

    public void setPopup(int popup) {
        this.popup = popup;
    }

    public int getGet_time() {
        return get_time;
    }

    public void setGet_time(int get_time) {
        this.get_time = get_time;
    }

    public List<AdFrequency> getFrequency() {
        return frequency;
    }

    public void setFrequency(List<AdFrequency> frequency) {
        this.frequency = frequency;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public List<PushInfo> getPush() {
        return push;
    }

    public void setPush(List<PushInfo> push) {
        this.push = push;
    }

    public BannerSwitch getBanner_switch() {
        return banner_switch;
    }

    public void setBanner_switch(BannerSwitch banner_switch) {
        this.banner_switch = banner_switch;
    }

    public int getIs_show_sign() {
        return is_show_sign;
    }

    public void setIs_show_sign(int is_show_sign) {
        this.is_show_sign = is_show_sign;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getConnect_popup() {
        return connect_popup;
    }

    public void setConnect_popup(int connect_popup) {
        this.connect_popup = connect_popup;
    }
}
