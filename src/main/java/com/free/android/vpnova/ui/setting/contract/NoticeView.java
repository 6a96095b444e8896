package com.free.android.vpnova.ui.setting.contract;

import com.free.vpn.core.module.vpnconnect.model.NoticeInfo;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

/**
 * 信息展示
 */
public interface NoticeView extends ActivityLifecycle{
    /* 回调抽象 */
    interface NoticeViewListener {

        /**
         * @param noticeInfo 获取公告成功的回调
         */
        void onNoticeLoaded(NoticeInfo noticeInfo);

        /**
         * @param retcode 注销错误的回调
         */
        void onLogoutError(int retcode);

        /**
         * 注销成功的回调
         */
        void onLogoutSuccess();
    }
}
