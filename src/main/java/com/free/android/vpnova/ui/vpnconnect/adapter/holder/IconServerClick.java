/*
 * Forwards a tap on an icon row to ServerClickListener.onServerClick with the item captured at
 * construction. If the listener is null, the tap does nothing.
 */
package com.free.android.vpnova.ui.vpnconnect.adapter.holder;

import android.view.View;

import com.free.android.vpnova.ui.vpnconnect.adapter.listener.ServerClickListener;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;

/**
 * 自定义的OnClick事件
 */
public final class IconServerClick implements View.OnClickListener {

    final VpnServerItemInfo info;
    final ServerClickListener listener;
    final IconServerHolder holder;

    public IconServerClick(IconServerHolder holder, ServerClickListener listener, VpnServerItemInfo info) {
        this.holder = holder;
        this.listener = listener;
        this.info = info;
    }

    /**
     * The tapped view is ignored and the item comes from the constructor, so a rebound holder
     * needs a new instance for its new item.
     */
    @Override
    public final void onClick(View v) {
        if (listener != null) {
            this.listener.onServerClick(this.info);
        }
    }
}
