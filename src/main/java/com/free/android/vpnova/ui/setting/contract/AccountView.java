package com.free.android.vpnova.ui.setting.contract;

import com.free.vpn.core.module.account.model.LoginAccountInfos;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

import java.util.List;

/**
 * 第三方账号绑定
 */
public interface AccountView extends ActivityLifecycle{
    /* 回调抽象 */
    interface AccountViewListener {

        /**
         * 绑定结果的回调
         *
         * @param retcode 错误码
         * @param name    名称
         * @param account 账号
         */
        void onAccountBound(int retcode, String name, String account);

        /**
         * 获取账号列表成功的回调
         *
         * @param retcode      错误码
         * @param accountInfos 账号列表
         */
        void onAccountsLoaded(int retcode, List<LoginAccountInfos> accountInfos);

        /**
         * 更改昵称的回调
         *
         * @param retcode 错误码
         * @param name    昵称
         * @param deviceid 设备id
         */
        void onNameUpdated(int retcode, String name, String deviceid);

        /**
         * 解绑设备的回调
         *
         * @param retcode  错误码
         * @param deviceid 设备id
         */
        void onAccountUnlinked(int retcode, String deviceid);

        /**
         * 注销错误的回调
         *
         * @param retcode 错误码
         */
        void onLogoutError(int retcode);

        /**
         * 注销成功的回调
         */
        void onLogoutSuccess();


    }
}
