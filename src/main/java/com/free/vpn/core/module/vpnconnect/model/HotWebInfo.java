package com.free.vpn.core.module.vpnconnect.model;

/**
 * An entry of VpnHotSiteRs.data; nothing in the app reads its fields.
 */
public class HotWebInfo {
}
