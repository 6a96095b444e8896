/*
 * Holds the VipSignViewListener and context for the check-in screen. SignCallback reports through
 * the public view field, and a null view suppresses its callbacks.
 */
package com.free.android.vpnova.ui.setting.presenter;

import android.content.Context;

import com.free.android.vpnova.ui.setting.contract.VipSignView;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

public final class SignPresenter extends ActivityLifecycleDispatcher implements VipSignView {

    public VipSignViewListener view;

    private Context mContext;

    public SignPresenter(VipSignView.VipSignViewListener view, Context mContext) {
        this.view = view;
        this.mContext = mContext;
    }
}
