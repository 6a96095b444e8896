package com.free.android.vpnova.ui.setting.contract;

import com.free.vpn.core.module.vpnconnect.model.VipSign;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

/**
 * 会员签到
 */
public interface VipSignView extends ActivityLifecycle{
    /* 回调抽象 */
    public interface VipSignViewListener {
        /**
         * 获取签到成功的回调
         *
         * @param vipSign 会员签到
         */
        void onSignLoaded(VipSign vipSign);

        /**
         * @param retcode 签到错误的回调
         */
        void onSignError(int retcode);

    }
}
