/*
 * Handles a logout result for NoticePresenter: code 0 signs the user out locally and reports
 * success, code -5 signs out locally yet reports an error, and any other code only reports the
 * error.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.syvitia.framework.task.manager.impl.CallbackManager;
import com.syvitia.libstatistics.StatisticsManager;

/**
 * 注销
 */
public final class NoticeLogoutCallback extends TypedCallback {
    final NoticePresenter noticePresenter;

    public NoticeLogoutCallback(NoticePresenter noticePresenter, CallbackManager presenter) {
        super(presenter);
        this.noticePresenter = noticePresenter;
    }

    @Override
    public final void onResult(int retCode, String message, Object o) {
        // Nothing happens, not even the local logout, when the presenter's listener is null.
        if (noticePresenter.listener != null) {
            if (retCode == 0) {
                // 注销成功
                String mLoginUserId = ConfigPrefs.getInstance().getString("app_useruid", "0");
                StatisticsManager.getInstance().setUserId("0");
                StatisticsManager.getInstance().setLastUserId(mLoginUserId);
                CoreHolder.getInstance().getAccountModule().logout();
                noticePresenter.listener.onLogoutSuccess();
                return;
            } else if (-5 == retCode) {
                String mLoginUserId = ConfigPrefs.getInstance().getString("app_useruid", "0");
                StatisticsManager.getInstance().setUserId("0");
                StatisticsManager.getInstance().setLastUserId(mLoginUserId);
                CoreHolder.getInstance().getAccountModule().logout();

            }
            noticePresenter.listener.onLogoutError(retCode);
        }
    }
}
