package com.free.android.vpnova.ui.setting.presenter;

import android.content.Context;

import com.free.android.vpnova.ui.setting.contract.VipRedeemView;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.VipEarn;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

/**
 * Requests the reward banner and forwards its result; a null view drops it.
 */
public final class EarnPresenter extends ActivityLifecycleDispatcher implements VipRedeemView {

    VipRedeemViewListener view;

    private Context mContext;

    public EarnPresenter(VipRedeemView.VipRedeemViewListener view,Context mContext){
        this.view = view;
        this.mContext = mContext;
    }

    public final void loadEarn() {
        try {
            CoreHolder.get().getVipModule();
            VipApi.rewardBanner2(new TypedCallback(getPresenter()) {
                @Override
                public void onResult(int code, String msg, Object data) {
                    VipEarn bean = (VipEarn) data;
                    if (view != null) {
                        if (code == 0) {
                            // Success passes only the reward time from the response; any other
                            // code goes to onOperationError.
                            view.onOperationFailed(bean.getGet_time());
                        } else {
                            view.onOperationError(code);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A failure while starting the request is reported as code -1.
            if (view != null) {
                view.onOperationError(-1);
            }
        }
    }
}
