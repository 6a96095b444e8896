/*
 * Plain Gson-mapped row that serves every row type. Because children is a list of the same class,
 * a group row can nest server rows. Gson maps fields by name when there is no SerializedName, so
 * renaming a field changes its JSON key and stops older JSON already saved in prefs from filling
 * it.
 */
package com.free.android.vpnova.ui.vpnconnect.model;

import java.util.List;

/**
 * One row of the server list, also stored in prefs and passed between screens as Gson JSON.
 * type is the row type (-1 default/ad, 0 group, 1 server, 2 more countries, 3 recent title,
 * 4 all-servers title, 5 recent server); vpnType is the tier (1 free, 2 vip, 4 svip); host is
 * "ip:port"; loads is the measured ping in ms.
 */
public class VpnServerItemInfo {
    private int id;
    private String name;
    private String alias;
    private String code;
    private String img;
    private int area;
    private int loads;
    /**
     * host packs address and port into one string joined by a colon; nothing in this class splits
     * or checks it.
     */
    private String host;
    /**
     * Underscored names such as is_new_center match the JSON keys, and the accessors keep the
     * underscore, as getIs_new_center.
     */
    private int is_new_center;
    private int type;
    private int vpnType;
    /**
     * expand is view state kept in the same object, and as a non-transient field Gson serialises
     * it along with the server data.
     */
    private boolean expand;
    /**
     * children stays null when the JSON has no such key, because Gson does not create an empty
     * list. Check for null before iterating.
     */
    private List<VpnServerItemInfo> children;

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

    public int getLoads() {
        return loads;
    }

    public void setLoads(int loads) {
        this.loads = loads;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVpnType() {
        return vpnType;
    }

    public void setVpnType(int vpnType) {
        this.vpnType = vpnType;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public List<VpnServerItemInfo> getChildren() {
        return children;
    }

    public void setChildren(List<VpnServerItemInfo> children) {
        this.children = children;
    }
}
