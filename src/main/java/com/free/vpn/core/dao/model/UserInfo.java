/*
 * Plain data row for the saved user, with an empty constructor and one that takes every field in
 * declaration order; any field may be null.
 */
package com.free.vpn.core.dao.model;

/**
 * The user row saved at login. userName is the key; _id is a plain column.
 */
public class UserInfo {

    private String userName;
    /**
     * _id is a boxed Long that may be null, and its accessors keep the underscore, as get_id and
     * set_id.
     */
    private Long _id;
    /**
     * userId is a String here but a Long in AccountHelpInfo, so moving it between the two needs a
     * parse or toString.
     */
    private String userId;
    private String nickName;
    private String userEmail;

    public UserInfo() {
    }

    public UserInfo(String userName, Long _id, String userId, String nickName, String userEmail) {
        this.userName = userName;
        this._id = _id;
        this.userId = userId;
        this.nickName = nickName;
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
