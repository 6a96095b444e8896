/*
 * Plain holder for one compensation entry: an id, a day count, a name, text content and a URL. The
 * int fields read as 0 and the strings as null when they were never set.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * One compensation entry of /sys/compensate.
 */
public class CompensateInfo {
    private int id;
    /**
     * day is a plain int count, so an unset value and an explicit 0 look the same.
     */
    private int day;
    private String name;
    private String content;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
