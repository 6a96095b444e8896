/*
 * Common ViewHolder supertype, so a single adapter can treat every server-list row holder as one
 * type.
 */
package com.free.android.vpnova.ui.vpnconnect.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseServerHolder extends RecyclerView.ViewHolder{
    public BaseServerHolder(View view) {
        super(view);
    }
}
