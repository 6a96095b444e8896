/*
 * Holds what one server start reply gives for opening a connection. Gson fills it through the
 * field names, which is why IP stays upper case and control_port keeps its underscore. When the
 * reply leaves a key out, the int ports stay 0 and the strings stay null.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * Connect data for one server from /server/start: address, ports, the event id of the session,
 * the OpenVPN config text (remoteaccess) and the Shadowsocks cipher (method) and password.
 */
public class VpnServerConnectInfo {
    private String IP;
    private int port;
    private int control_port;
    /**
     * A long, so an id beyond the int range still fits.
     */
    private long eventid;
    private String remoteaccess;
    private String method;
    /**
     * Null when the reply has no password key; nothing here checks it.
     */
    private String password;

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getControl_port() {
        return control_port;
    }

    public void setControl_port(int control_port) {
        this.control_port = control_port;
    }

    public long getEventid() {
        return eventid;
    }

    public void setEventid(long eventid) {
        this.eventid = eventid;
    }

    public String getRemoteaccess() {
        return remoteaccess;
    }

    public void setRemoteaccess(String remoteaccess) {
        this.remoteaccess = remoteaccess;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
