/*
 * Binds a section title row and shows a clear button only on the first title, when that title is
 * not the all-servers string. Tapping clear calls onClearClick.
 */
package com.free.android.vpnova.ui.vpnconnect.adapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.free.android.vpnova.ui.vpnconnect.adapter.listener.ServerClickListener;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.freevpn.android.nova.R;

/**
 * 普通list的title的ViewHolder
 */
public final class TitleHolder extends BaseServerHolder {
    private Context mContext;

    private TextView titleView;
    private TextView clearView;

    public TitleHolder(View view, Context context) {
        super(view);
        mContext = context;
        titleView = view.findViewById(R.id.tv_vpnserver_title);
        clearView = view.findViewById(R.id.tv_clear);
    }

    /**
     * For example, position 0 with any title other than service_title_all shows clear, while the
     * all title at 0, or any title at 2, hides it. info.getName() must be non-null.
     */
    @SuppressLint("NewApi")
    public final void bindTitle(final VpnServerItemInfo info, int pos, int selServerId, boolean isShowIcon, final ServerClickListener listener) {

        if (pos == 0 && !info.getName().equals(mContext.getResources().getString(R.string.service_title_all))) {
            clearView.setVisibility(View.VISIBLE);
        } else {
            clearView.setVisibility(View.GONE);
        }

        titleView.setText(info.getName());

        // The tap calls listener unchecked, so it must be non-null.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClearClick();
            }
        });

    }
}
