/*
 * Plain holder for one pay item: an id, a title, a description, a pay type, a currency, a
 * per-month price and a discount text.
 */
package com.free.vpn.core.module.vpnconnect.model;

/**
 * One item of the pay configuration from /v3/enter. pay_type 0 is a subscription.
 */
public class NewPayConfig {
    private String item_id;
    private String title;
    private String desc;
    /**
     * pay_type defaults to 0, so an item whose reply leaves the key out looks like a subscription.
     */
    private int pay_type;
    private String currency;
    /**
     * a_month_price is a boxed Float, so a missing price is null, and unboxing it in arithmetic
     * throws a NullPointerException.
     */
    private Float a_month_price;
    /**
     * discount is kept as a String, so any arithmetic on it needs a parse first.
     */
    private String discount;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Float getA_month_price() {
        return a_month_price;
    }

    public void setA_month_price(Float a_month_price) {
        this.a_month_price = a_month_price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
