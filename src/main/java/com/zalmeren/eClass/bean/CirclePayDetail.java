/*
 * Price and coupon data for paying for a circle, kept as plain mutable fields behind getters and
 * setters.
 */
package com.zalmeren.eClass.bean;

public class CirclePayDetail {
    /**
     * couponDiscount is a boxed Double, so it stays null when no value was set, unlike price and
     * promotionPrice, which default to 0.0; unboxing it into a double without a null check throws
     * NullPointerException.
     */
    private Double couponDiscount;
    private String couponId;
    private int couponNum;
    /**
     * duration is kept as text while trialLen is an int, so any arithmetic on duration needs
     * parsing first.
     */
    private String duration;
    private long goodsId;
    private double price;
    private double promotionPrice;
    private int trialLen;

    public Double getCouponDiscount() {
        return couponDiscount;
    }

    public String getCouponId() {
        return couponId;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public String getDuration() {
        return duration;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public double getPrice() {
        return price;
    }

    public double getPromotionPrice() {
        return promotionPrice;
    }

    public int getTrialLen() {
        return trialLen;
    }

    public void setCouponDiscount(Double couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPromotionPrice(double promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public void setTrialLen(int trialLen) {
        this.trialLen = trialLen;
    }
}
