/*
 * ViewHolder for the icon-style server row. It resolves the root layout, icon, name and enabled
 * marker by id once at construction, so binding code reads fields instead of searching the view
 * tree each time. It also keeps the view type and a Context for resource lookups.
 */
package com.free.android.vpnova.ui.vpnconnect.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.freevpn.android.nova.R;

/**
 * icon布局的ViewHolder
 */
public final class IconServerHolder extends BaseServerHolder {
    private int viewType;
    public Context mContext;

    public RelativeLayout layout;
    private ImageView iconView;
    public TextView nameView;
    public View enabledView;

    public IconServerHolder(int vt, View view, Context context) {
        super(view);
        viewType = vt;
        mContext = context;

        layout = view.findViewById(R.id.ll_main);
        iconView = view.findViewById(R.id.iv_vpnserver_icon);
        enabledView = view.findViewById(R.id.view_enabled);
        nameView = view.findViewById(R.id.tv_vpnserver_name);

    }
}
