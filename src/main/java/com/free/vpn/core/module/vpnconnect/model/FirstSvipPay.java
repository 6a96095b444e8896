package com.free.vpn.core.module.vpnconnect.model;

/**
 * Reply of /svip/first; nothing in the app reads its fields.
 */
public class FirstSvipPay {
}
