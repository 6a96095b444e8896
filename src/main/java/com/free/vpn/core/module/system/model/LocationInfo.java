/*
 * Holds a position's longitude, latitude and fix time, plus address strings that stay null until
 * something fills them. The Location constructor copies the three numeric values and leaves every
 * address field null. A null Location leaves the zero defaults in place.
 */
package com.free.vpn.core.module.system.model;

import android.location.Location;

public class LocationInfo {
	public static final int FAIL_LOCATION_PARAM = 361;


    /***
     * 经纬度及变化
     */
    // 经度
    public double fLongitude = 0;

    // 纬度
    public double fLatitude = 0;

    // 轨迹（位置信息）的 UTC 时间，从 1970 年 1 月 1 日 0 时 起到该位置信息当前的毫秒数
    public long iTime = 0;


    /***
     * 地址所属的各项信息（未取到时为 null）
     */
    // 地区代码
    public String strAreaCode = null;
    // 国家代码
    public String strCountryCode = null;
    // 国家
    public String strCountry = null;
    // 省份
    public String strProvince = null;
    // 城市
    public String strCity = null;
    // 地址
    public String strAddress = null;
    // 子区域
    public String strSubLocality = null;

	public LocationInfo() {}

    /**
     * Null input is accepted: longitude, latitude and time then stay 0, so such an object looks
     * the same as a fix at 0,0 at epoch time 0.
     */
    public LocationInfo(Location location) {
        if (location != null) {
            fLongitude = location.getLongitude();
            fLatitude = location.getLatitude();
            iTime = location.getTime();
            strAreaCode = null;
            strCountryCode = null;
            strCountry = null;
            strProvince = null;
            strCity = null;
            strSubLocality = null;
        }
    }
}
