/*
 * Holds a category id and its label. The only constructor needs both values, and the setters allow
 * later changes.
 */
package com.free.vpn.core.dao.model;

/**
 * A web site category; keyId is the row id.
 */
public class WebSiteType {

    /**
     * keyId is a boxed Long, so it may be null.
     */
    private Long keyId;
    private String keyValue;

    public WebSiteType(Long keyId, String keyValue) {
        this.keyId = keyId;
        this.keyValue = keyValue;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }
}
