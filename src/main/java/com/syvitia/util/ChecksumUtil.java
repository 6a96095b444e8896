/*
 * Computes a request head's checksum by handing the bytes to HashUtil.md5.
 */
package com.syvitia.util;

/**
 * Checksum of a request head: MD5 as lower-case hex.
 */
public final class ChecksumUtil {

    private ChecksumUtil() {
    }

    public static String compute(byte[] data) {
        return HashUtil.md5(data);
    }
}
