/*
 * Two int switches, screen and cut. Because "on" is tested as above 0, negative values count as
 * off, the same as 0.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * Banner switches from /v3/enter; a value above 0 means on.
 */
public class BannerSwitch {
    private int screen;
    private int cut;

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getCut() {
        return cut;
    }

    public void setCut(int cut) {
        this.cut = cut;
    }
}
