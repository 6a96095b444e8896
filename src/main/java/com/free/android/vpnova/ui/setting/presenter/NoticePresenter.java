/*
 * Presenter for the notice screen that fetches the current notice and forwards it only on success;
 * its public listener is also the target of NoticeLogoutCallback.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.android.vpnova.ui.setting.contract.NoticeView;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;
import com.free.vpn.core.module.vpnconnect.model.NoticeInfo;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

/**
 * 公告及注销通信的presenter
 */
public final class NoticePresenter extends ActivityLifecycleDispatcher implements NoticeView {
    // 接口回调
    public NoticeViewListener listener;

    /**
     * The listener may later be set to null to stop delivery, because the callbacks check it
     * before use.
     */
    public NoticePresenter(NoticeViewListener listener) {
        this.listener = listener;

    }

    /**
     * Returns the logged-in account, or null without one.
     */
    public static AccountInfo getAccountInfo() {
        return CoreHolder.getInstance().getAccountModule().getCurrentAccount();
    }

    /**
     * 获取公告
     */
    public final void loadNotice() {
        // An exception while starting the request is swallowed, and the listener is never called.
        try {
            CoreHolder.getInstance().getVpnConnectModule();
            // Failures are silent: a nonzero code or a null listener means no callback, so the
            // view gets nothing on error.
            VpnConnectApi.updateNoticeTime(0, new TypedCallback(getPresenter()) {
                @Override
                public final void onResult(int retCode, String message, Object o) {
                    NoticeInfo noticeInfo = (NoticeInfo) o;
                    if (listener != null && retCode == 0) {
                        listener.onNoticeLoaded(noticeInfo);
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
