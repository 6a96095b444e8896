/*
 * Holds one saved network as two plain strings with getters and setters. Nothing here checks or
 * normalises the values, so any quotes around a name stay in the stored text.
 */
package com.free.android.vpnova.ui.setting.model;

/**
 * A trusted Wi-Fi entry, stored as a JSON list under the pref "app_savewifi_data". VpnSettingActivity
 * puts the (quoted) SSID in both fields; IMNetConnectChange compares getBssid() with the current SSID.
 */
public class ConnectWifiInfo {
    private String bssid;
    private String wifiName;

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }
}
