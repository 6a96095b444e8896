package com.free.android.vpnova.ui.setting.contract;

import com.free.vpn.core.module.vpnconnect.model.VipInvite;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

/**
 * Callbacks for the invite screen. The two error callbacks are separate, so claim failures and
 * load failures can be shown differently.
 */
public interface VipInviteView extends ActivityLifecycle{
    /* 回调抽象 */
    interface VipInviteViewListener {
        /**
         * 邀请信息加载成功的回调
         *
         * @param invite 邀请用户信息
         */
        void onInviteLoaded(VipInvite invite);

        /**
         * 邀请用户提交成功的回调
         *
         * @param invite 邀请用户信息
         */
        void onInviteSubmitted(VipInvite invite);

        /**
         * @param retCode 错误码
         */
        void onInviteClaimError(int retCode);

        /**
         * @param retCode 错误码
         */
        void onInviteError(int retCode);
    }
}
