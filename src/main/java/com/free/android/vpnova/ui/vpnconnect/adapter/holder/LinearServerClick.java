/*
 * Forwards a tap on a linear server row to ServerClickListener.onServerClick with the item
 * captured at construction.
 */
package com.free.android.vpnova.ui.vpnconnect.adapter.holder;

import android.view.View;

import com.free.android.vpnova.ui.vpnconnect.adapter.listener.ServerClickListener;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;

/**
 * 服务器节点的线性布局的ViewHolder的OnClick方法
 */
public final class LinearServerClick implements View.OnClickListener {

    final VpnServerItemInfo info;
    final ServerClickListener listener;
    final LinearServerHolder holder;

    public LinearServerClick(LinearServerHolder holder, ServerClickListener listener, VpnServerItemInfo info) {
        this.holder = holder;
        this.listener = listener;
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        // The listener is called without a null check, so it must be non-null by the time the row
        // is tapped.
        this.listener.onServerClick(this.info);
    }
}
