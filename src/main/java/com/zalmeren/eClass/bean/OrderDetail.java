/*
 * Holds the fields of one order and its goods, covering ids, prices, payment, times, limits and
 * submission values, through getter and setter pairs that store and return each field unchanged.
 * No method reads a second field, so prices and states that relate to one another are kept only as
 * independently set values; none is computed here. Fields never set keep Java defaults: 0 or 0.0
 * for numbers, null for strings and false for limitTime.
 */
package com.zalmeren.eClass.bean;

public class OrderDetail {
    /**
     * agentFee is a String while the other money amounts are doubles, so it is kept as text and
     * not parsed here.
     */
    private String agentFee;
    private int circleId;
    /**
     * couponId is a String while couponPrice is a double; nothing here checks that a coupon id is
     * present when couponPrice is non-zero.
     */
    private String couponId;
    /**
     * The price-like fields are doubles, so they hold binary approximations: adding 0.1 and 0.2
     * gives 0.30000000000000004, not 0.3.
     */
    private double couponPrice;
    /**
     * cycle and duration are kept as Strings, not numbers, so no unit or format is enforced.
     */
    private String cycle;
    private String description;
    private String duration;
    /**
     * endTime, invalidTime, liveStartTime, payTime, startTime and submitTime are longs; nothing
     * here orders them, e.g. endTime may be set below startTime.
     */
    private long endTime;
    private int exitFlag;
    private double favourablePrice;
    private int goodFlag;
    /**
     * goodsId, itemId and paperId are longs while circleId, liveId and templetId are ints, so only
     * the long ids hold values beyond 2147483647.
     */
    private long goodsId;
    private double goodsValue;
    private long invalidTime;
    private long itemId;
    private int itemType;
    private int limitGoods;
    /**
     * limitType is an int while limitTime is a boolean; the class keeps them separate and derives
     * neither from the other.
     */
    private int limitType;
    private int liveId;
    private long liveStartTime;
    /**
     * maxNum and submitNum are independent ints; nothing stops submitNum from exceeding maxNum.
     */
    private int maxNum;
    private String name;
    private String orderId;
    /**
     * orderPrice is set directly, not derived: with price 100.0 and couponPrice 20.0 it stays
     * whatever setOrderPrice stored, or 0.0 if that was never called.
     */
    private double orderPrice;
    private long paperId;
    /**
     * payState, payType, state, itemType, goodFlag, exitFlag, searchenableFlag and themeType are
     * bare ints with no range check or named values here.
     */
    private int payState;
    private long payTime;
    private int payType;
    /**
     * payments is another double set on its own; it is not summed from price, promotionPrice,
     * redPacket or favourablePrice.
     */
    private double payments;
    private double price;
    private double promotionPrice;
    private double redPacket;
    private int searchenableFlag;
    private long startTime;
    private int state;
    private int submitNum;
    private long submitTime;
    private int templetId;
    private int themeType;
    private String url;
    private boolean limitTime;

    public String getAgentFee() {
        return agentFee;
    }

    public void setAgentFee(String agentFee) {
        this.agentFee = agentFee;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getExitFlag() {
        return exitFlag;
    }

    public void setExitFlag(int exitFlag) {
        this.exitFlag = exitFlag;
    }

    public double getFavourablePrice() {
        return favourablePrice;
    }

    public void setFavourablePrice(double favourablePrice) {
        this.favourablePrice = favourablePrice;
    }

    public int getGoodFlag() {
        return goodFlag;
    }

    public void setGoodFlag(int goodFlag) {
        this.goodFlag = goodFlag;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public double getGoodsValue() {
        return goodsValue;
    }

    public void setGoodsValue(double goodsValue) {
        this.goodsValue = goodsValue;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getLimitGoods() {
        return limitGoods;
    }

    public void setLimitGoods(int limitGoods) {
        this.limitGoods = limitGoods;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public long getLiveStartTime() {
        return liveStartTime;
    }

    public void setLiveStartTime(long liveStartTime) {
        this.liveStartTime = liveStartTime;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public long getPaperId() {
        return paperId;
    }

    public void setPaperId(long paperId) {
        this.paperId = paperId;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public double getPayments() {
        return payments;
    }

    public void setPayments(double payments) {
        this.payments = payments;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(double promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public double getRedPacket() {
        return redPacket;
    }

    public void setRedPacket(double redPacket) {
        this.redPacket = redPacket;
    }

    public int getSearchenableFlag() {
        return searchenableFlag;
    }

    public void setSearchenableFlag(int searchenableFlag) {
        this.searchenableFlag = searchenableFlag;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSubmitNum() {
        return submitNum;
    }

    public void setSubmitNum(int submitNum) {
        this.submitNum = submitNum;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public int getTempletId() {
        return templetId;
    }

    public void setTempletId(int templetId) {
        this.templetId = templetId;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The boolean getter uses the is prefix, so it reads limitTime as isLimitTime.
     */
    public boolean isLimitTime() {
        return limitTime;
    }

    public void setLimitTime(boolean limitTime) {
        this.limitTime = limitTime;
    }
}
