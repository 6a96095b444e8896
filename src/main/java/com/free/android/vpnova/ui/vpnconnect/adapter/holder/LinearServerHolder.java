/*
 * ViewHolder for the linear server row that looks up root, name, latency and enabled views by id
 * once. The view with id ll_main must be a LinearLayout, because assigning it to rootLayout casts
 * it.
 */
package com.free.android.vpnova.ui.vpnconnect.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.freevpn.android.nova.R;

/**
 * 服务器节点的线性布局的ViewHolder
 */
public final class LinearServerHolder extends BaseServerHolder {
    public Context mContext;

    public LinearLayout rootLayout;
    public TextView nameView;
    public TextView loadsView;
    public View enabledView;

    public LinearServerHolder(View view, Context context) {
        super(view);
        mContext = context;

        rootLayout = view.findViewById(R.id.ll_main);
        nameView = view.findViewById(R.id.tv_vpnserver_name);
        loadsView = view.findViewById(R.id.tv_loads);
        enabledView = view.findViewById(R.id.view_enabled);
    }
}
