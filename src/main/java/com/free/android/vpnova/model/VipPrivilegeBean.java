/*
 * Plain bean for one VIP privilege row: an int image value and a memo string, each read and
 * written through its own getter and setter.
 */
package com.free.android.vpnova.model;

/**vip特权列表包装类
 */

public class VipPrivilegeBean {

    private int showImg;
    private String showMemo;
    public int getShowImg() {
        return showImg;
    }
    public void setShowImg( int showImg) {
        this.showImg=showImg;
    }
    public String getShowMemo() {
        return showMemo;
    }
    public void setShowMemo(String showMemo) {
        this.showMemo=showMemo;
    }
}
