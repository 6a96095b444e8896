/*
 * Plain data row for a stored login, with a no-argument constructor and a full constructor whose
 * argument order matches the field order. It does no validation, so any field may be null.
 */
package com.free.vpn.core.dao.model;

/**
 * One row per logged-in user. userName is the key; sessionKey is sent as the SIGN header and
 * isLastLogin = 1 marks the current user.
 */
public class AccountHelpInfo {

    private String userName;
    private String sessionKey;
    /**
     * userId and isLastLogin are boxed, so they can be missing. Unboxing either one while it is
     * null throws a NullPointerException, so check for null before comparing or doing arithmetic.
     */
    private Long userId;
    private String accountName;
    private String userPwd;
    /**
     * Only 1 marks the current user; 0, any other number and null all mean not current. Compare
     * with 1 after a null check.
     */
    private Integer isLastLogin;

    public AccountHelpInfo() {
    }

    /**
     * Arguments go in the same order as the fields, and userId and isLastLogin may be passed as
     * null.
     */
    public AccountHelpInfo(String userName, String sessionKey, Long userId, String accountName, String userPwd, Integer isLastLogin) {
        this.userName = userName;
        this.sessionKey = sessionKey;
        this.userId = userId;
        this.accountName = accountName;
        this.userPwd = userPwd;
        this.isLastLogin = isLastLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public Integer getIsLastLogin() {
        return isLastLogin;
    }

    public void setIsLastLogin(Integer isLastLogin) {
        this.isLastLogin = isLastLogin;
    }
}
