/*
 * Carries one version record as read from the JSON reply, with all four fields kept as text.
 * Because number is a string, comparing it with an int version code needs a parse such as
 * TimeUtil2.parseInt, which gives 0 for text that is not a number.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * The version record from /menu/version. number is the version code; type "1" forces the update.
 */
public class UpdateInfo {
    private String number;
    /**
     * Compared as text, so the forcing value is the string "1", not the number.
     */
    private String type;
    private String content;
    private String url;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
