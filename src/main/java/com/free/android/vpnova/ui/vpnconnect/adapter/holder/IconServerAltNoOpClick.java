/*
 * Click listener that does nothing, for alternate icon rows whose taps should have no effect.
 */
package com.free.android.vpnova.ui.vpnconnect.adapter.holder;

import android.view.View;

//无响应的OnClick事件
public final class IconServerAltNoOpClick implements View.OnClickListener {
    final IconServerHolderAlt holder;

    public IconServerAltNoOpClick(IconServerHolderAlt holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
    }
}
