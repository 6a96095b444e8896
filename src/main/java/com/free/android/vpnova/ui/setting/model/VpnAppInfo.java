/*
 * Plain holder for a row of the app lists. The type field decides which of the other fields
 * matter, and compareTo lets a list of rows be sorted by name with Collections.sort.
 */
package com.free.android.vpnova.ui.setting.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the per-app lists. Type 1 is the auto-connect header, 2 the proxy header and 3 an
 * app; only app rows carry a package, a name, an icon and an on/off state. Rows sort by app name.
 */
public class VpnAppInfo implements Comparable<VpnAppInfo> {
    private String packageName;
    private String appName;
    private Drawable icon;
    private int type;
    private boolean open;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public int compareTo(VpnAppInfo other) {
        // A null name is compared as an empty name, so header rows without a name do not throw a
        // NullPointerException during sorting.
        String name = appName == null ? "" : appName;
        String otherName = other.appName == null ? "" : other.appName;
        // Case is ignored, so "apple" sorts before "Banana" even though plain compareTo puts 'B'
        // before 'a'.
        return name.compareToIgnoreCase(otherName);
    }
}
