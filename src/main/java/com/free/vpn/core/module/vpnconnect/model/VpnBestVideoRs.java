package com.free.vpn.core.module.vpnconnect.model;

/**
 * Reply of /video/lists; nothing in the app reads its fields.
 */
public class VpnBestVideoRs {
}
