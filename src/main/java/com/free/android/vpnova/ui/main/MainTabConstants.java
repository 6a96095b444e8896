/*
 * Parallel arrays pair each main tab index with its string tag.
 */
package com.free.android.vpnova.ui.main;

public final class MainTabConstants {
    public static final int[] tabIndexes = {0, 1, 2, 3};
    public static final String[] tabTags = {"tab_vpn", "tab_vip", "tab_server", "tab_speed"};
}
