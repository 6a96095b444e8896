package com.free.android.vpnova.ui.setting.contract;

import com.free.vpn.core.module.vpnconnect.model.VipInvite;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

/**
 * 邀请结果
 */
public interface VipInviteResultView extends ActivityLifecycle{
    /* 回调抽象 */
    interface VipInviteResultViewListener {
        /**
         * 邀请信息加载成功的回调
         *
         * @param invite 邀请用户信息
         */
        void onInviteInfoLoaded(VipInvite invite);

        /**
         * @param retCode 错误码
         */
        void onInviteError(int retCode);
    }
}
