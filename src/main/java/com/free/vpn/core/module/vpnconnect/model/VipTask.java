/*
 * Describes one task row as a bean that Gson fills by field name, which is why the snake_case
 * fields mirror the JSON keys.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * One task of VipSummary.task.
 */
public class VipTask {
    private int id;
    private String name;
    private String introduce;
    private String button;
    private String url;
    /**
     * An int, so a missing key leaves 0 rather than null.
     */
    private int get_time;
    /**
     * Gson matches the field name is_receive and ignores the accessors, so getIs_receive and
     * setIs_receive can keep names taken from the field without changing the JSON.
     */
    private boolean is_receive;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getGet_time() {
        return get_time;
    }

    public void setGet_time(int get_time) {
        this.get_time = get_time;
    }

    public boolean getIs_receive() {
        return is_receive;
    }

    public void setIs_receive(boolean is_receive) {
        this.is_receive = is_receive;
    }
}
