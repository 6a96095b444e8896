package com.free.android.vpnova.ui.setting.contract;

import com.free.vpn.core.module.vpnconnect.model.CompensateInfo;
import com.free.vpn.core.module.vpnconnect.model.CompensateInfoRs;
import com.free.vpn.core.module.vpnconnect.model.WelfareInfo;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

import java.util.List;

/**
 * 补偿
 */
public interface CompensateView extends ActivityLifecycle{
    /* 回调抽象 */
    public interface CompensateViewListener {

        /**
         * @param retcode 错误码
         * @param compensateInfo 补偿信息
         */
        void onCompensateLoaded(int retcode, CompensateInfo compensateInfo);

        /**
         * 获取补偿详情的回调
         * @param retcode 错误码
         * @param info    补偿信息
         */
        void onCompensateResult(int retcode, CompensateInfoRs info);

        /**
         * @param header 福利信息列表
         * @param isWelfare
         */
        void onWelfareLoaded(List<WelfareInfo> header, boolean isWelfare);
    }
}
