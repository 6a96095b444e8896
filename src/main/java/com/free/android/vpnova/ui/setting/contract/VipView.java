package com.free.android.vpnova.ui.setting.contract;

import com.free.vpn.core.module.vpnconnect.model.BannerInfo;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

import java.util.List;

/**
 * 首页Vip会员
 */
public interface VipView extends ActivityLifecycle{
    /* 回调抽象 */
    public interface VipViewListener {
        /**
         * 试用成功回调
         *
         * @param retCode             错误码
         * @param trial               试用时长
         * @param trialItem           试用SKU
         * @param isBuy               是否购买
         * @param tri                 试用天数
         */
        void onTrialLoaded(int retCode, int trial, String trialItem, boolean isBuy, int tri);

        /**
         * 付费成功回调
         */
        void onPaySucceeded();

        /**
         * 付费失败回调
         *
         * @param retCode 错误码
         */
        void onPayFailed(int retCode);

        /**
         * 获取会员产品信息成功的回调
         *
         * @param infors 会员产品信息列表
         */
        void onSubscriptionsLoaded(List<SVipPayInfo> infors);

        /**
         * 获取金币成功的回调
         *
         * @param info 金币信息
         */
        void onWealthLoaded(WealthInfo info);

        /**
         * 获取banner成功的回调
         *
         * @param info 资讯
         */
        void onBannerLoaded(BannerInfo info);
    }
}
