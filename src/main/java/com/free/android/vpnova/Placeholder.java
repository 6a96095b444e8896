package com.free.android.vpnova;

/**
 * 占位
 */
public final class Placeholder {
}
