/*
 * Plain holder for one push message: an id, a type string, a title, content, a time, button text,
 * a URL and a popup int. type is a free string, so compare it with the TYPE_ constants using
 * equals, not ==, and expect values that are none of them.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * A push message, from /v3/enter (UidInfo.push) or from an FCM message. type is one of the TYPE_
 * values; popup above 0 asks for a popup.
 */
public class PushInfo {

    /**
     * The constants are lower-case, and String.equals is case-sensitive, so "Notice" does not
     * match TYPE_NOTICE.
     */
    public static final String TYPE_NOTICE = "notice";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_TIME = "time";
    public static final String TYPE_RECYCLE = "recycle";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_WEBSITE = "website";

    private int id;
    private String type;
    private String title;
    private String content;
    private int time;
    private String button;
    private String url;
    /**
     * popup defaults to 0, so a message without this key asks for no popup.
     */
    private int popup;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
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

    public int getPopup() {
        return popup;
    }

    public void setPopup(int popup) {
        this.popup = popup;
    }
}
