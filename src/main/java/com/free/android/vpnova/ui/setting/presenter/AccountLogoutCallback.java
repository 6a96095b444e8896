/*
 * Handles a logout result for AccountPresenter: code 0 signs the user out locally and reports
 * success, code -5 signs out locally but still reports an error, and any other code only reports
 * the error.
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
public final class AccountLogoutCallback extends TypedCallback {
    final AccountPresenter accountPresenter;

    public AccountLogoutCallback(AccountPresenter accountPresenter, CallbackManager presenter) {
        super(presenter);
        this.accountPresenter = accountPresenter;
    }

    @Override
    public final void onResult(int retCode, String message, Object o) {
        // With no listener attached nothing runs, not even the local logout.
        if (accountPresenter.listener != null) {
            if (retCode == 0) {
                // 注销成功
                String mLoginUserId = ConfigPrefs.getInstance().getString("app_useruid", "0");
                StatisticsManager.getInstance().setUserId("0");
                StatisticsManager.getInstance().setLastUserId(mLoginUserId);
                CoreHolder.getInstance().getAccountModule().logout();
                accountPresenter.listener.onLogoutSuccess();
                return;
            } else if (-5 == retCode) {
                String mLoginUserId = ConfigPrefs.getInstance().getString("app_useruid", "0");
                StatisticsManager.getInstance().setUserId("0");
                StatisticsManager.getInstance().setLastUserId(mLoginUserId);
                CoreHolder.getInstance().getAccountModule().logout();

            }
            accountPresenter.listener.onLogoutError(retCode);
        }
    }
}
