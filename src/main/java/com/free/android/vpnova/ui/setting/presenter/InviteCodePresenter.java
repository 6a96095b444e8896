/*
 * Holds the VipInviteViewListener and context for the invite-code screen. InviteCodeLoadCallback
 * and InviteCodeSubmitCallback report through the public view field, and a null view silences
 * them.
 */
package com.free.android.vpnova.ui.setting.presenter;

import android.content.Context;

import com.free.android.vpnova.ui.setting.contract.VipInviteView;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

public final class InviteCodePresenter extends ActivityLifecycleDispatcher implements VipInviteView {
    public InviteCodePresenter(VipInviteView.VipInviteViewListener view, Context mContext){
        this.view = view;
        this.mContext = mContext;
    }

    public VipInviteViewListener view;

    private Context mContext;
}
