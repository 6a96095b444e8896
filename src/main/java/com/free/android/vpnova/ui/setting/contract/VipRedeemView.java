package com.free.android.vpnova.ui.setting.contract;

import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

/**
 * 首页Vip会员Redeem
 */
public interface VipRedeemView extends ActivityLifecycle{
    /* 回调抽象 */
    public interface VipRedeemViewListener {

        /**
         * 操作失败回调
         *
         * @param retCode 错误码
         */
        void onOperationFailed(int retCode);

        /**
         * @param retcode Redeem错误的回调
         */
        void onOperationError(int retcode);
    }
}
