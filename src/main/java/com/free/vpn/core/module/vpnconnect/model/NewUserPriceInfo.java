/*
 * Holds the offer's item id, its currency and two prices: the current price and the original
 * price.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * The new-user offer from /v2/svip/new_user_price.
 */
public class NewUserPriceInfo {
    private String item_id;
    private String currency;
    /**
     * Prices are primitive floats, so a missing value reads as 0, not null. For example, 4.99
     * minus 2.99 gives about 2.00, with float rounding in the last digits.
     */
    private float current_price;
    private float origin_price;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getCurrent_price() {
        return current_price;
    }

    public void setCurrent_price(float current_price) {
        this.current_price = current_price;
    }

    public float getOrigin_price() {
        return origin_price;
    }

    public void setOrigin_price(float origin_price) {
        this.origin_price = origin_price;
    }
}
