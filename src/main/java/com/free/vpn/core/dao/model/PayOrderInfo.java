/*
 * Holds one purchase order record keyed by payId, with the order, package, SKU, token, payload,
 * original JSON and signature kept as plain values. Getters for purchase time and state return 0
 * and the auto-renew getter returns false when the field is null; every other getter returns the
 * stored value, null included.
 */
package com.free.vpn.core.dao.model;

public class PayOrderInfo {

    /**
     * Nullable key; getPayId returns null as is, unlike the numeric getters that default to 0.
     */
    private Long payId;
    private String mOrderId;
    private String mItemType;
    private String mPackageName;
    private String mSku;
    /**
     * Stored as a raw Long; no unit or conversion is applied here.
     */
    private Long mPurchaseTime;
    private Long mPurchaseState;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;
    /**
     * Nullable here; only the getter maps null to false.
     */
    private Boolean mIsAutoRenewing;

    public PayOrderInfo() {
    }

    /**
     * Only the key is set; every other field stays null until a setter runs.
     */
    public PayOrderInfo(Long payId) {
        this.payId = payId;
    }

    /**
     * Arguments follow field order, so the twelve positional values must line up exactly.
     */
    public PayOrderInfo(Long payId, String mOrderId, String mItemType, String mPackageName, String mSku, Long mPurchaseTime, Long mPurchaseState, String mDeveloperPayload, String mToken, String mOriginalJson, String mSignature, Boolean mIsAutoRenewing) {
        this.payId = payId;
        this.mOrderId = mOrderId;
        this.mItemType = mItemType;
        this.mPackageName = mPackageName;
        this.mSku = mSku;
        this.mPurchaseTime = mPurchaseTime;
        this.mPurchaseState = mPurchaseState;
        this.mDeveloperPayload = mDeveloperPayload;
        this.mToken = mToken;
        this.mOriginalJson = mOriginalJson;
        this.mSignature = mSignature;
        this.mIsAutoRenewing = mIsAutoRenewing;
    }

    public Long getPayId() {
        return payId;
    }

    public void setPayId(Long payId) {
        this.payId = payId;
    }

    public String getMOrderId() {
        return mOrderId;
    }

    public void setMOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getMItemType() {
        return mItemType;
    }

    public void setMItemType(String mItemType) {
        this.mItemType = mItemType;
    }

    public String getMPackageName() {
        return mPackageName;
    }

    public void setMPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getMSku() {
        return mSku;
    }

    public void setMSku(String mSku) {
        this.mSku = mSku;
    }

    public Long getMPurchaseTime() {
        // Unboxes to 0 when unset, so an unset time reads as 0.
        return mPurchaseTime == null ? 0 : mPurchaseTime;
    }

    public void setMPurchaseTime(Long mPurchaseTime) {
        this.mPurchaseTime = mPurchaseTime;
    }

    public Long getMPurchaseState() {
        // Returns 0 for a null state, which callers cannot tell from a stored 0.
        return mPurchaseState == null ? 0 : mPurchaseState;
    }

    public void setMPurchaseState(Long mPurchaseState) {
        this.mPurchaseState = mPurchaseState;
    }

    public String getMDeveloperPayload() {
        return mDeveloperPayload;
    }

    public void setMDeveloperPayload(String mDeveloperPayload) {
        this.mDeveloperPayload = mDeveloperPayload;
    }

    public String getMToken() {
        return mToken;
    }

    public void setMToken(String mToken) {
        this.mToken = mToken;
    }

    public String getMOriginalJson() {
        return mOriginalJson;
    }

    public void setMOriginalJson(String mOriginalJson) {
        this.mOriginalJson = mOriginalJson;
    }

    public String getMSignature() {
        return mSignature;
    }

    public void setMSignature(String mSignature) {
        this.mSignature = mSignature;
    }

    public Boolean getMIsAutoRenewing() {
        // Returns false when unset, so a missing flag reads as not renewing.
        return mIsAutoRenewing == null ? false : mIsAutoRenewing;
    }

    public void setMIsAutoRenewing(Boolean mIsAutoRenewing) {
        this.mIsAutoRenewing = mIsAutoRenewing;
    }

}
