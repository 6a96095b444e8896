/*
 * Presenter for the account screen: it holds the public AccountViewListener that the bind,
 * nickname and logout callbacks in this package report to, and it loads the account list, passing
 * the result code and list straight to that listener.
 */
package com.free.android.vpnova.ui.setting.presenter;

import com.free.android.vpnova.ui.setting.contract.AccountView;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.account.AccountRequests;
import com.free.vpn.core.module.account.model.LoginAccountInfos;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

import java.util.List;

/**
 * 第三方帐号绑定时通信的presenter
 */
public final class AccountPresenter extends ActivityLifecycleDispatcher implements AccountView {
    // 接口回调
    public AccountViewListener listener;

    public AccountPresenter(AccountViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns whatever the account module holds. It is not checked for null here.
     */
    public static AccountInfo getAccountInfo() {
        return CoreHolder.getInstance().getAccountModule().getCurrentAccount();
    }

    /**
     * 获取账号列表
     */
    public final void loadAccounts() {
        // Any exception while starting the request is swallowed, and no callback is made.
        try {
            // 账号列表
            CoreHolder.getInstance().getAccountModule();
            // The result is forwarded whatever the code, so on failure the listener gets the
            // nonzero code with whatever object the request produced, cast without checking.
            AccountRequests.fetchAccountList(new TypedCallback(getPresenter()) {
                @Override
                public final void onResult(int retCode, String message, Object o) {
                    List<LoginAccountInfos> accountInfos = (List<LoginAccountInfos>) o;
                    if (listener != null) {
                        listener.onAccountsLoaded(retCode, accountInfos);
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
