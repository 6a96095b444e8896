/*
 * Describes one server row as a Gson-filled bean that can nest. son is a list of the same type, so
 * a group entry holds its member servers and the whole list forms a tree that can be walked
 * recursively. Fields missing from the JSON stay 0 or null.
 */
package com.free.vpn.core.module.vpnconnect.model;

import java.util.List;

/**
 * One VPN server entry of ServerListInfo.data. host is "ip:port"; type 1 is a free server.
 * son holds the servers grouped under this one.
 */
public class VpnServerInfo {
    private int id;
    private String name;
    private String alias;
    private String code;
    private String img;
    private int area;
    /**
     * A single string; nothing here splits it, so any split at the colon happens in the code that
     * reads it.
     */
    private String host;
    /**
     * An int flag rather than a boolean, so Gson reads it from a JSON number.
     */
    private int is_new_center;
    private int loads;
    private int type;
    /**
     * Null when the JSON has no son key, but an empty JSON array gives an empty list, so code that
     * walks the tree must handle both.
     */
    private List<VpnServerInfo> son;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getIs_new_center() {
        return is_new_center;
    }

    public void setIs_new_center(int is_new_center) {
        this.is_new_center = is_new_center;
    }

    public int getLoads() {
        return loads;
    }

    public void setLoads(int loads) {
        this.loads = loads;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<VpnServerInfo> getSon() {
        return son;
    }

    public void setSon(List<VpnServerInfo> son) {
        this.son = son;
    }
}
