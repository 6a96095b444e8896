/*
 * Plain holder for one banner: a position, a title, an image, a URL and an int jump_type. The
 * underscored name is kept in the accessors.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * A banner from /sys/banner.
 */
public class BannerInfo {
    private String position;
    private String title;
    private String img;
    private String url;
    /**
     * jump_type reads as 0 when it was never set.
     */
    private int jump_type;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }
}
