package com.free.vpn.core.module.vpnconnect.model;

/**
 * An ad frequency entry of UidInfo.frequency; nothing in the app reads its fields.
 */
public class AdFrequency {
}
