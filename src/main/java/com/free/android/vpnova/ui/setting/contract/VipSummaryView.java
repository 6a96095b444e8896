package com.free.android.vpnova.ui.setting.contract;

import com.free.vpn.core.module.vpnconnect.model.Config;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.free.vpn.core.module.vpnconnect.model.VipSign;
import com.free.vpn.core.module.vpnconnect.model.VipSummary;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

import java.util.List;

/**
 * Callbacks for the member summary screen. Sign-in, member info, member status, pay fetch and
 * payment each have their own error callback, so a failure in one can be told apart from the
 * others. onVipLoadFinished is a separate callback from onSummaryLoaded.
 */
public interface VipSummaryView extends ActivityLifecycle{
    /* 回调抽象 */
    interface VipSummaryViewListener {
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

        /**
         * 获取会员信息成功的回调
         * @param vipSummary 会员信息
         */
        void onSummaryLoaded(VipSummary vipSummary);

        /**
         * @param retcode 获取会员信息错误的回调
         */
        void onVipError(int retcode);


        /**
         * @param retcode 获取用户会员状态错误的回调
         */
        void onVipStatusError(int retcode);
        /**
         * @param retcode fetch付费错误的回调
         */
        void onVipPayError(int retcode);
        /**
         * @param retcode 错误码
         */
        void onPayFailed(int retcode);

        /**
         * 获取配置信息成功的回调
         * @param config 配置信息
         */
        void onConfigLoaded(List<Config> config);
        /**
         * 获取会员付费信息成功的回调
         * @param payInfo 会员付费信息
         */
        void onPayInfoLoaded(List<SVipPayInfo> payInfo);

        /**
         * 付费成功的回调
         */
        void onPaySucceeded();


        /**
         * 拉取会员信息完成的回调
         */
        void onVipLoadFinished();
    }
}
