/*
 * Holds one website entry keyed by webId, with a second numeric id, name, URL, memo, creation time
 * and a read flag. Only getKeyId and getIsRead replace null, with 0 and false.
 */
package com.free.vpn.core.dao.model;

public class WebSiteInfo {

    private Long webId;
    /**
     * Nullable; only getKeyId maps null to 0.
     */
    private Long keyId;
    private String webName;
    private String webUrl;
    private String webMemo;
    /**
     * Creation time is kept as text, with no parsing here.
     */
    private String webCreateTime;
    private Boolean isRead;

    public WebSiteInfo() {
    }

    public WebSiteInfo(Long webId) {
        this.webId = webId;
    }

    /**
     * Arguments follow field order and are stored unchanged.
     */
    public WebSiteInfo(Long webId, Long keyId, String webName, String webUrl, String webMemo, String webCreateTime, Boolean isRead) {
        this.webId = webId;
        this.keyId = keyId;
        this.webName = webName;
        this.webUrl = webUrl;
        this.webMemo = webMemo;
        this.webCreateTime = webCreateTime;
        this.isRead = isRead;
    }

    public Long getWebId() {
        return webId;
    }

    public void setWebId(Long webId) {
        this.webId = webId;
    }

    public Long getKeyId() {
        // Returns 0 when unset, so a missing keyId reads the same as 0.
        return keyId == null ? 0 : keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public String getWebName() {
        return webName;
    }

    public void setWebName(String webName) {
        this.webName = webName;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getWebMemo() {
        return webMemo;
    }

    public void setWebMemo(String webMemo) {
        this.webMemo = webMemo;
    }

    public String getWebCreateTime() {
        return webCreateTime;
    }

    public void setWebCreateTime(String webCreateTime) {
        this.webCreateTime = webCreateTime;
    }

    public Boolean getIsRead() {
        // A null flag reads as false, so an entry never marked reads as unread.
        return isRead == null ? false : isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

}
