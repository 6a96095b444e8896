/*
 * Describes one paid offer: its id, type, subscription mode, title and memo, several boxed Float
 * prices, a privilege level and a currency. An instance can nest another SVipPayInfo in
 * svipCusThreeInfo. The class only stores values and computes no price or discount itself.
 */
package com.free.vpn.core.module.vpnconnect.model;

public class SVipPayInfo {

    private String id;
    private int type;//1会员充值 2 广告
    /**
     * Set explicitly to 0, the same as the int default, so an offer counts as a one-time payment
     * unless it is set otherwise.
     */
    private int subscribe = 0;// 是否订阅支付 0单次支付 1 订阅支付
    private String title;
    private String memo;
    /**
     * Self-referential field, so offers can form a chain; code that walks it must stop at null.
     */
    private SVipPayInfo svipCusThreeInfo;//自定义样式三

    /**
     * These prices are boxed Float and default to null, so unboxing one that was never set throws
     * NullPointerException.
     */
    private Float a_month_price;// 默认6月的价格
    private String discount;// 默认6月的折扣信息
    private Float before_price;//折扣前的价格
    private Float after_price;//折扣后的价格

    private int popular;
    private int privilege;// 特权等级
    private int own_privilege;// 是否有该等级特权
    /**
     * Because the field is named isFirst, under JavaBeans rules the isFirst()/setFirst pair
     * exposes a property called first, not isFirst.
     */
    private boolean isFirst;
    private Float firstPrice;
    private String currency; // 节点币种

    public SVipPayInfo getSvipCusThreeInfo() {
        return svipCusThreeInfo;
    }

    public void setSvipCusThreeInfo(SVipPayInfo svipCusThreeInfo) {
        this.svipCusThreeInfo = svipCusThreeInfo;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Float getBefore_price() {
        return before_price;
    }

    public void setBefore_price(Float before_price) {
        this.before_price = before_price;
    }

    public Float getAfter_price() {
        return after_price;
    }

    public void setAfter_price(Float after_price) {
        this.after_price = after_price;
    }

    public int getPopular() {
        return popular;
    }

    public void setPopular(int popular) {
        this.popular = popular;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public int getOwn_privilege() {
        return own_privilege;
    }

    public void setOwn_privilege(int own_privilege) {
        this.own_privilege = own_privilege;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public Float getFirstPrice() {
        return firstPrice;
    }

    public void setFirstPrice(Float firstPrice) {
        this.firstPrice = firstPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
