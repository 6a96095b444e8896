package com.free.vpn.core.marker;

/**
 * 用于标识相当类型或接口的对象
 */
public interface Marker {
}
