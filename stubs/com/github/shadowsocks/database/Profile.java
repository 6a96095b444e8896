// Stand-in for com.github.shadowsocks.database.Profile of the Shadowsocks VPN engine, written here
// because no registry serves the engine.
package com.github.shadowsocks.database;

/** A server to connect to, and which apps go through the tunnel. */
public class Profile {
    private long id;
    private String name;
    private String host = "";
    private int remotePort = 8388;
    private String password = "";
    private String method = "aes-256-cfb";
    /** The per-app list: the apps that go through the tunnel. */
    private String individual = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getIndividual() {
        return individual;
    }

    public void setIndividual(String individual) {
        this.individual = individual;
    }
}
