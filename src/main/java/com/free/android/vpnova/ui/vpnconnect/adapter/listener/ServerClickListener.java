/*
 * Callbacks a server row raises: a plain pick, expanding or collapsing a parent item, and a tap on
 * the title's clear button.
 */
package com.free.android.vpnova.ui.vpnconnect.adapter.listener;

import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;

public interface ServerClickListener {
    void onServerClick(VpnServerItemInfo itemInfo);

    void onServerExpand(VpnServerItemInfo itemInfo);

    void onServerCollapse(VpnServerItemInfo itemInfo);

    void onClearClick();
}
