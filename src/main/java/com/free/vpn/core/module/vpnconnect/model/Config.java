/*
 * Holds one display entry: a key, a shown name and value, a click name and value with a click flag
 * and count, and fields for an attached task. Every member is a plain getter or setter with no
 * checks or conversions.
 */
package com.free.vpn.core.module.vpnconnect.model;

public class Config {

    private String key;
    private String showname;
    private String showvalue;
    private String clickname;
    private String clickvalue;
    /**
     * Starts true, so an entry is clickable unless a setter or the populating code sets it false;
     * its getter is named getIsclick rather than isIsclick.
     */
    private boolean isclick = true;
    /**
     * Left at 0 until set; the class itself never reads or changes it.
     */
    private int clicktime;
    private int taskId;
    private String taskUrl;
    /**
     * Defaults to false and is read through getTaskIsReceive, which uses the get prefix for a
     * boolean.
     */
    private boolean taskIsReceive;
    private String taskButton;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public String getShowvalue() {
        return showvalue;
    }

    public void setShowvalue(String showvalue) {
        this.showvalue = showvalue;
    }

    public String getClickname() {
        return clickname;
    }

    public void setClickname(String clickname) {
        this.clickname = clickname;
    }

    public String getClickvalue() {
        return clickvalue;
    }

    public void setClickvalue(String clickvalue) {
        this.clickvalue = clickvalue;
    }

    public int getClicktime() {
        return clicktime;
    }

    public void setClicktime(int clicktime) {
        this.clicktime = clicktime;
    }

    public boolean getIsclick() {
        return isclick;
    }

    public void setIsclick(boolean isclick) {
        this.isclick = isclick;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public boolean getTaskIsReceive() {
        return taskIsReceive;
    }

    public void setTaskIsReceive(boolean taskIsReceive) {
        this.taskIsReceive = taskIsReceive;
    }

    public String getTaskButton() {
        return taskButton;
    }

    public void setTaskButton(String taskButton) {
        this.taskButton = taskButton;
    }
}
