/*
 * Holds one row of the welfare list, whether the row came from the server or was built in the app.
 * Rows the app builds use the negative TYPE_ values and a drawable id in resource instead of img.
 * Compensation rows set operType to OPERTYPE_COM and carry their data in compensateInfo, while
 * rows read from the server leave operType at 0.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * One welfare entry of /sys/welfare. The app adds its own new-user, invite and sign entries
 * (TYPE_ values, shown from a drawable resource) and wraps compensations as OPERTYPE_COM rows.
 * jump_type JUMP_TYPE_OUT opens the url in the app's pay browser.
 */
public class WelfareInfo {

    /**
     * The three app-made types are the distinct values -1 to -3; any new one needs its own unused
     * negative number.
     */
    public static final int TYPE_NEWUSER = -1;
    public static final int TYPE_INVITE = -2;
    public static final int TYPE_SIGN = -3;
    /**
     * Server rows have operType 0.
     */
    public static final int OPERTYPE_COM = 1;
    public static final int JUMP_TYPE_OUT = 1;

    /**
     * Either a type sent by the server or one of the TYPE_ constants above.
     */
    private int type;
    /**
     * Stays 0 unless the app sets it, which is the case for every row read from JSON without this
     * key.
     */
    private int resource;
    private int operType;
    private int jump_type;
    /**
     * A missing JSON key leaves false.
     */
    private boolean isnew;
    private String img;
    private String url;
    private String title;
    /**
     * Set by the app when it wraps a compensation; a row read from JSON has it only if the reply
     * carries a matching object.
     */
    private CompensateInfo compensateInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public int getOperType() {
        return operType;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public boolean isIsnew() {
        return isnew;
    }

    public void setIsnew(boolean isnew) {
        this.isnew = isnew;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CompensateInfo getCompensateInfo() {
        return compensateInfo;
    }

    public void setCompensateInfo(CompensateInfo compensateInfo) {
        this.compensateInfo = compensateInfo;
    }
}
