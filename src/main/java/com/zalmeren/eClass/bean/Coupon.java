/*
 * Carries one coupon's data as plain values, with a plain getter and setter for each field and no
 * logic, so fields can be read or written in any order. Codes such as state, couponType,
 * targetUser, limitType and limitGoods are kept as raw ints exactly as given, and nothing here
 * checks them against the ranges in the field comments. Every field is a primitive or a String, so
 * Java serialization carries the whole object.
 */
package com.zalmeren.eClass.bean;

import java.io.Serializable;

public class Coupon implements Serializable {
    //        "templetName": "188元优惠券",
    private String templetName;
    /**
     * A field named getTime, read and written through getGetTime and setGetTime; it holds a long
     * like the other time fields.
     */
    private long getTime;
    private boolean get;
    //        "couponId": "1609200649114542916",
    private String couponId;
    //        供应商名称
    private String circleName;
    //        供应商ID
    private int circleId;
    //        "state": 1,//优惠券状态：0--待领取   1--立即领取   2--已结束
    private int state;
    //        "couponType": 0,//优惠类型：0--现金   1--折扣   2--赠送
    private int couponType;
    //        发起组织
    private String sponsor;
    //        "price": 188.0,
    private double price;
    //        "targetUser": 3,//使用范围：0 - 全平台   1 - 学联圈  2 - 云课堂  3 - 学习圈
    private int targetUser;
    //        "discount": 0,
    private double discount;
    //        "goodsName": null,
    private String goodsName;
    //        "limitType": 0,//限制类型：0-数量   1-金额
    private int limitType;
    //        "validTime": 1473958232000,//生效时间，到期日(时间戳)
    private long validTime;
    //        "validLen": null,//生效时间，到期日(时间间隔)
    private int validLen;
    //        "minRequire": 0,//使用条件
    private int minRequire;
    //        "limitGoods": 0//限制商品：0-不限制1-限制
    private int limitGoods;

    /**
     * Its accessors are isChoose and setChoose, so JavaBeans introspection names the property
     * choose while the field is isChoose; field-based and accessor-based mapping see different
     * names.
     */
    private boolean isChoose;
    private String circleIcon;


    private String sponsorIcon;
    private String icon;
    private int createUser;
    /**
     * createTime, receiveTime and invalidTime are longs set as given; no ordering among them is
     * checked here.
     */
    private long createTime;
    private long receiveTime;
    private long invalidTime;
    /**
     * repeatAble is an int, not a boolean, so callers compare it with codes rather than test it as
     * a flag.
     */
    private int repeatAble;
    private int templetType;
    private int templetId;
    private int itemId;
    private boolean isdelete;
    /**
     * nowNum and maxNum are independent ints; nothing here keeps nowNum at or below maxNum, so a
     * caller that needs that limit must check it.
     */
    private int nowNum;
    private int maxNum;
    private int appId;
    /**
     * Read through ispublic() and written through setIspublic, while isdelete uses isIsdelete and
     * setIsdelete.
     */
    private boolean ispublic;

    public int getAppId() {
        return appId;
    }

    public String getCircleIcon() {
        return circleIcon;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    /**
     * Held as text, so the id is compared and passed on as a String and never parsed to a number
     * here.
     */
    public String getCouponId() {
        return couponId;
    }

    public int getCouponType() {
        return couponType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCreateUser() {
        return createUser;
    }

    /**
     * discount is a double kept apart from price; this class does not pick between them by
     * couponType.
     */
    public double getDiscount() {
        return discount;
    }

    public long getGetTime() {
        return getTime;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getIcon() {
        return icon;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public int getItemId() {
        return itemId;
    }

    public int getLimitGoods() {
        return limitGoods;
    }

    public int getLimitType() {
        return limitType;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public int getMinRequire() {
        return minRequire;
    }

    public int getNowNum() {
        return nowNum;
    }

    public double getPrice() {
        return price;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public int getRepeatAble() {
        return repeatAble;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getSponsorIcon() {
        return sponsorIcon;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns the raw scope code; the 0 to 3 meanings from the field's comment are not checked.
     */
    public int getTargetUser() {
        return targetUser;
    }

    public int getTempletId() {
        return templetId;
    }

    public String getTempletName() {
        return templetName;
    }

    public int getTempletType() {
        return templetType;
    }

    /**
     * validLen is a primitive int, so it reads 0 when never set.
     */
    public int getValidLen() {
        return validLen;
    }

    public long getValidTime() {
        return validTime;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public boolean isGet() {
        return get;
    }

    public boolean isIsdelete() {
        return isdelete;
    }

    public boolean ispublic() {
        return ispublic;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setCircleIcon(String circleIcon) {
        this.circleIcon = circleIcon;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(int createUser) {
        this.createUser = createUser;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setGet(boolean get) {
        this.get = get;
    }

    public void setGetTime(long getTime) {
        this.getTime = getTime;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }

    public void setIspublic(boolean ispublic) {
        this.ispublic = ispublic;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setLimitGoods(int limitGoods) {
        this.limitGoods = limitGoods;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    /**
     * Stores the new maximum without comparing it to nowNum.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setMinRequire(int minRequire) {
        this.minRequire = minRequire;
    }

    public void setNowNum(int nowNum) {
        this.nowNum = nowNum;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setRepeatAble(int repeatAble) {
        this.repeatAble = repeatAble;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public void setSponsorIcon(String sponsorIcon) {
        this.sponsorIcon = sponsorIcon;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTargetUser(int targetUser) {
        this.targetUser = targetUser;
    }

    public void setTempletId(int templetId) {
        this.templetId = templetId;
    }

    public void setTempletName(String templetName) {
        this.templetName = templetName;
    }

    public void setTempletType(int templetType) {
        this.templetType = templetType;
    }

    public void setValidLen(int validLen) {
        this.validLen = validLen;
    }

    /**
     * Stores the timestamp as given; nothing here relates validTime to validLen or invalidTime.
     */
    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }
}
