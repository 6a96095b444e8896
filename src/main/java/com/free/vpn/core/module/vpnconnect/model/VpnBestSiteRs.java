package com.free.vpn.core.module.vpnconnect.model;

/**
 * An entry of BestSiteBaseInfo.list; nothing in the app reads its fields.
 */
public class VpnBestSiteRs {
}
