/*
 * Holds three int settings, reward_time, reward_num and is_ban, each 0 until its setter runs.
 * is_ban is an int rather than a boolean, so it has to be tested numerically.
 */
package com.free.vpn.core.module.vpnconnect.model;

public class NewBannerConfig {
    private int reward_time;
    private int reward_num;
    private int is_ban;

    public int getReward_time() {
        return reward_time;
    }

    public void setReward_time(int reward_time) {
        this.reward_time = reward_time;
    }

    public int getReward_num() {
        return reward_num;
    }

    public void setReward_num(int reward_num) {
        this.reward_num = reward_num;
    }

    public int getIs_ban() {
        return is_ban;
    }

    public void setIs_ban(int is_ban) {
        this.is_ban = is_ban;
    }

}
