/*
 * Holds the PcCodeViewListener and context for the PC-code screen. PcCodeCallback reads the
 * package-visible view field and stays silent when it is null.
 */
package com.free.android.vpnova.ui.setting.presenter;

import android.content.Context;

import com.free.android.vpnova.ui.setting.contract.PcCodeView;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

public final class PcCodePresenter extends ActivityLifecycleDispatcher implements PcCodeView {

    PcCodeViewListener view;

    private Context mContext;

    public PcCodePresenter(PcCodeView.PcCodeViewListener view, Context mContext){
        this.view = view;
        this.mContext = mContext;
    }
}
