package com.free.android.vpnova.ui.setting.contract;

import com.free.vpn.core.module.vpnconnect.model.PcCodeInfo;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

/**
 * 添加PC
 */
public interface PcCodeView extends ActivityLifecycle{
    /* 回调抽象 */
    interface PcCodeViewListener {
        /**
         * 获取配对码回调
         *
         * @param info 获取的配对码信息
         */
        void onPcCodeLoaded(PcCodeInfo info);
    }
}
