/*
 * Two public fields are read and written directly, with no accessors and no checks.
 */
package com.free.vpn.core.module.account.model;

/**
 * Reply of the login and register calls: the user id and the session key that is sent as the
 * SIGN header.
 */
public class LoginInfo {

    public String uid;
    public String sign;
}
