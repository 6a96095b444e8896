/*
 * Holds the VipInviteResultViewListener and context for the invite-friend screen.
 * InviteFriendCallback reports through the public view field, and a null view makes it do nothing.
 */
package com.free.android.vpnova.ui.setting.presenter;

import android.content.Context;

import com.free.android.vpnova.ui.setting.contract.VipInviteResultView;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

public final class InviteFriendPresenter extends ActivityLifecycleDispatcher implements VipInviteResultView {
    public InviteFriendPresenter(VipInviteResultView.VipInviteResultViewListener view, Context mContext){
        this.view = view;
        this.mContext = mContext;
    }

    public VipInviteResultViewListener view;

    private Context mContext;
}
