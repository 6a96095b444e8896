/*
 * Tracks the logged-in account in the local database and caches it in memory. A helper table marks
 * the last login with isLastLogin set to 1, and that row's user name is the key for loading the
 * account row, which stays cached until a login or logout marks it stale. saveLogin clears every
 * flag, writes the helper, account and user rows, then invalidates; logout only clears the flags
 * and invalidates. All access goes through the system module's session, so attach must run first.
 */
package com.free.vpn.core.module.account;

import android.content.ContentValues;
import android.text.TextUtils;

import com.free.vpn.core.dao.AccountHelpInfoDao;
import com.free.vpn.core.dao.AccountInfoDao;
import com.free.vpn.core.dao.DaoSession;
import com.free.vpn.core.dao.UserInfoDao;
import com.free.vpn.core.dao.model.AccountHelpInfo;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.dao.model.UserInfo;
import com.free.vpn.core.module.BaseModule;
import com.free.vpn.core.module.account.model.LoginInfo;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.util.TimeUtil2;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.util.Logger;

import org.greenrobot.greendao.query.WhereCondition;

public class AccountModule extends BaseModule {
    /**
     * True after a login or logout until the next reload that does not throw.
     */
    private boolean       stale;
    private AccountInfo currentAccount;

    public AccountModule () {
        stale = false;
    }

    private AccountInfoDao getAccountInfoDao() {
        return app.getSystemModule().daoSession.accountInfoDao;
    }

    /**
     * The cached object is not dropped here; it is replaced only when refreshCurrentAccount next
     * reloads.
     */
    private void invalidateCache() {
        stale = true;
        if(currentAccount != null){
            currentAccount.resetAccountHelpInfo();
        }
    }

    private void refreshCurrentAccount() {
        try {
            if (currentAccount == null || stale) {
                AccountHelpInfo currentAccountInfo = getCurrAccountHelper();
                if (currentAccountInfo != null) {
                    String userName = currentAccountInfo.getUserName();
                    if (!TextUtils.isEmpty(userName)) {
                        // If the flagged helper row has an empty user name, the previous account
                        // stays cached even though the stale flag is then cleared.
                        currentAccount = getAccountInfoDao().load(userName);
                    }
                } else {
                    // No flagged helper row means no one is logged in, so the cache becomes null.
                    currentAccount = null;
                }
            }
            // Reached only when the reload did not throw; a failure leaves the flag set so the
            // next call tries again.
            stale = false;
        } catch (Throwable e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * 获取登入的用户名信息
     */
    public final AccountInfo getCurrentAccount() {
        refreshCurrentAccount();
        return currentAccount;
    }

    /**
     * 获取本地缓存uid，即当前登录用户的uid。没有登录帐号时返回null
     *
     * @return uid
     */
    public final String getUserId() {
        // The database is read only when no account is cached or the cache is stale (after a
        // login or logout); otherwise the cached account's id is returned without a refresh.
        if (currentAccount == null || stale) {
            getCurrentAccount();
        }
        return currentAccount == null ? null : currentAccount.getUserId();
    }

    /**
     * 保存账号登出信息
     *
     */
    public final void logout(){
        clearLoginHelper();
        invalidateCache();
    }

    /**
     * 保存账号登入信息
     *
     */
    public final void saveLogin(LoginInfo info) {
        // logged out first
        clearLoginHelper();

        StatisticsManager.getInstance().setUid(info.uid);

        // The user name and password come from preferences, not from the login reply; the same
        // name serves as user name, account name and email.
        String nickName = ConfigPrefs.getInstance().getString("logined_user", "");
        String loginPsd = ConfigPrefs.getInstance().getString("logined_pwd", "");

        AccountHelpInfo accountHelp = new AccountHelpInfo();
        // The helper row keeps the uid as a number, while the account and user rows below keep the
        // original string.
        accountHelp.setUserId(TimeUtil2.parseLong(info.uid));
        accountHelp.setUserName(nickName);
        accountHelp.setAccountName(nickName);
        accountHelp.setUserPwd(loginPsd);
        accountHelp.setSessionKey(info.sign);
        // clearLoginHelper just set the flags to 0, so this row is then the only one with 1. If
        // that reset failed and two rows carry the flag, unique() throws on the next lookup and
        // refreshCurrentAccount logs it, keeping the old cache.
        accountHelp.setIsLastLogin(1);
        app.getSystemModule().daoSession.accountHelpInfoDao.insertOrReplace(accountHelp);

        Logger.d("UserModule", "======== login");

        // This local shadows the field; invalidateCache at the end makes the next read reload it.
        AccountInfo currentAccount = new AccountInfo();
        currentAccount.setUserName(nickName);
        currentAccount.setUserId(info.uid);
        currentAccount.setLastModifyTime(System.currentTimeMillis() / 1000l);
        currentAccount.setUserEmail(nickName);
        getAccountInfoDao().insertOrReplace(currentAccount);

        AccountModule accountModule = app.getAccountModule();
        final String userName = currentAccount.getUserName();
        UserInfo userInfo = null;
        if (!TextUtils.isEmpty(userName)) {
            // An existing user row with the same name is updated in place; otherwise a new one is
            // created below.
            final UserInfoDao userInfoDao = accountModule.app.getSystemModule().daoSession.userInfoDao;
            WhereCondition orderByCond = UserInfoDao.Properties.userName.eq(userName);
            userInfo = userInfoDao.queryBuilder()
                    .where(orderByCond)
                    .build()
                    .unique();
        }
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.setUserName(currentAccount.getUserName());
        }
        userInfo.setNickName(currentAccount.getNickName());
        userInfo.setUserEmail(currentAccount.getUserEmail());
        userInfo.setUserId(currentAccount.getUserId());
        app.getSystemModule().daoSession.userInfoDao.insertOrReplace(userInfo);
        // Marks the cache stale so the next read loads the account row just written, found through
        // the helper flag.
        invalidateCache();

    }

    /**
     * Passes no where clause or arguments, resetting the flag across the helper table; a failed
     * update is only logged, so login and logout still continue.
     */
    private void clearLoginHelper() {
        AccountHelpInfoDao db = app.getSystemModule().daoSession.accountHelpInfoDao;
        ContentValues values = new ContentValues();
        values.put(AccountHelpInfoDao.Properties.isLastLogin.columnName, 0);
        int result = 0;
        try {
            result = db.update2(values, null, null);
            Logger.d("UserModule", "============================ logout Resule : " + result);
        } catch (Exception e) {
            Logger.e("UserModule", "============================ logout Resule e : " + e.getMessage());
        }
    }

    /**
     * 获取最近登入的帐号
     */
    private AccountHelpInfo getCurrAccountHelper() {
        // Returns null when no row is flagged, or when the session, DAO or its database is
        // missing; unique() throws if more than one row is flagged.
        AccountHelpInfo accountHelper = null;
        WhereCondition cond;
        cond = AccountHelpInfoDao.Properties.isLastLogin.eq(1);
        final DaoSession daoSession = app.getSystemModule().daoSession;
        final AccountHelpInfoDao dao = daoSession == null ? null : daoSession.accountHelpInfoDao;
        if (dao == null) {
            Logger.e("AccountModule getCurrAccountHelper accountHelpInfoDao = null");
        } else if (dao.getDatabase() != null) {
            accountHelper = dao.queryBuilder()
                    .where(cond)
                    .build()
                    .unique();
        } else {
            Logger.e("AccountModule AccountHelperDatabase = null");
        }
        return accountHelper;
    }
}
