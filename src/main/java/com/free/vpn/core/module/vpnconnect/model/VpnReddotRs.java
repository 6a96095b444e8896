/*
 * Extends CodeModel with two int flags, website and video. The sample JSON beside the class shows
 * them arriving alongside code and message keys.
 */
package com.free.vpn.core.module.vpnconnect.model;

//json:{"website":1,"video":0,"code":0,"message":"ok"}
public class VpnReddotRs extends CodeModel{

    private int website;
    private int video;

    public int getVideo() {
        return video;
    }

    public int getWebsite() {
        return website;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public void setWebsite(int website) {
        this.website = website;
    }
}
