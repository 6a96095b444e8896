/*
 * Holds one purchase receipt as a mutable bean that the request body nests and JsonUtil.toJson
 * turns into JSON. Gson writes the private fields themselves, not the getters, so each field name
 * is the JSON key and renaming a field changes what is sent.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * The Google Play purchase receipt sent as "receipt" in the /svip/android body.
 */
public class Receipt {
    private String orderId;
    private String packageName;
    private String productId;
    /**
     * A long, while purchaseState is an int; both stay 0 when never set, because primitives have
     * no null.
     */
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    /**
     * Null until set; by default Gson leaves null fields out of its output, so an unset string is
     * not sent at all.
     */
    private String purchaseToken;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
