/*
 * Stores two int settings, website and video, plus a uid. The uid is a String here, unlike the int
 * uid in UidInfo, so the two cannot be compared without conversion.
 */
package com.free.vpn.core.module.vpnconnect.model;

public class SnsSettingInfo {

    /**
     * website : 1
     * video : 1
     * uid : 11
     */

    private int website;
    private int video;
    private String uid;

    public int getWebsite() {
        return website;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWebsite(int website) {
        this.website = website;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public int getVideo() {
        return video;
    }

    public String getUid() {
        return uid;
    }
}
