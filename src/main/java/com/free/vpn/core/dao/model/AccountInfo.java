/*
 * Holds one account and lazily resolves its to-one AccountHelpInfo through a DAO session, using
 * userName as the key. The session must be attached through __setDaoSession before delete, update,
 * refresh or a first relation load, or a DaoException is thrown. Getters for the numeric fields
 * turn null into 0, so callers never unbox a null.
 */
package com.free.vpn.core.dao.model;

import com.free.vpn.core.dao.AccountInfoDao;
import com.free.vpn.core.dao.DaoSession;

import org.greenrobot.greendao.DaoException;

public class AccountInfo {

    /**
     * 用户账号
     */
    private String userName;
    private Long _id;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * 用户昵称
     */
    private String nickName;
    /**
     * 用户邮箱地址
     */
    private String userEmail;
    /**
     * 最后修改时间
     */
    private Long lastModifyTime;
    /**
     * 用户身份标记
     */
    private Long iIdentityFlag;

    /**
     * To-one relationship, resolved on access.
     */
    private AccountHelpInfo accountHelpInfo;
    /**
     * Records the userName the cached accountHelpInfo belongs to; when it differs from the current
     * userName, getAccountHelpInfo loads again.
     */
    private transient String accountHelpInfo__resolvedKey;

    /**
     * used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * used for active entity operations.
     */
    private transient AccountInfoDao myDao;

    public AccountInfo() {
    }

    /**
     * Only userName is set; the numeric getters then report 0 for the other fields.
     */
    public AccountInfo(String userName) {
        this.userName = userName;
    }

    public AccountInfo(String userName, Long _id, String userId, String nickName, String userEmail, Long lastModifyTime, Long iIdentityFlag) {
        this.userName = userName;
        this._id = _id;
        this.userId = userId;
        this.nickName = nickName;
        this.userEmail = userEmail;
        this.lastModifyTime = lastModifyTime;
        this.iIdentityFlag = iIdentityFlag;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The entity DAO comes from the session, so passing null detaches the entity and makes the
        // active-entity methods throw.
        myDao = daoSession != null ? daoSession.accountInfoDao : null;
    }

    /**
     * 用户账号
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 用户账号
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long get_id() {
        // Returns 0 when unset, so an unset id and an id of 0 look the same to callers.
        return _id == null ? 0 : _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    /**
     * 用户ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 用户ID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 用户昵称
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * 用户昵称
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 用户邮箱地址
     */
    public String getUserEmail() {
        return userEmail;
    }

    /**
     * 用户邮箱地址
     */
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * 最后修改时间
     */
    public Long getLastModifyTime() {
        // Returns 0 when no time is stored.
        return lastModifyTime == null ? 0 : lastModifyTime;
    }

    /**
     * 最后修改时间
     */
    public void setLastModifyTime(Long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * 用户身份标记
     */
    public Long getIIdentityFlag() {
        // Returns 0 when no flag is stored.
        return iIdentityFlag == null ? 0 : iIdentityFlag;
    }

    /**
     * 用户身份标记
     */
    public void setIIdentityFlag(Long iIdentityFlag) {
        this.iIdentityFlag = iIdentityFlag;
    }

    /**
     * To-one relationship, loaded through the DAO session.
     */
    public AccountHelpInfo getAccountHelpInfo() {
        // The relation key is userName, so after setUserName("b") the next call loads by "b";
        // while the key still matches, the cached object is returned with no session check at all.
        String __key = this.userName;
        if (accountHelpInfo__resolvedKey == null || !accountHelpInfo__resolvedKey.equals(__key)) {
            __throwIfDetached();
            // A null result is cached along with the key, so a missing row is not queried again
            // until userName changes or resetAccountHelpInfo runs.
            AccountHelpInfo accountHelpInfoNew = (AccountHelpInfo) daoSession.accountHelpInfoDao.load(__key);
            // Value and key change together under the lock that setAccountHelpInfo and
            // resetAccountHelpInfo also take.
            synchronized (this) {
                accountHelpInfo = accountHelpInfoNew;
                accountHelpInfo__resolvedKey = __key;
            }
        }
        return accountHelpInfo;
    }

    public void setAccountHelpInfo(AccountHelpInfo accountHelpInfo) {
        synchronized (this) {
            this.accountHelpInfo = accountHelpInfo;
            // Setting the relation rewrites userName, the key; passing null sets userName and the
            // key to null, so the next get loads again with a null key.
            this.userName = accountHelpInfo == null ? null : accountHelpInfo.getUserName();
            accountHelpInfo__resolvedKey = this.userName;
        }
    }

    public synchronized void resetAccountHelpInfo() {
        // The old object stays cached until the next getAccountHelpInfo, which then loads again
        // because the key is null.
        accountHelpInfo__resolvedKey = null;
    }

    /**
     * Deletes this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // delete, update and refresh all need a non-null session attached first.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Updates this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Reloads this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
}
