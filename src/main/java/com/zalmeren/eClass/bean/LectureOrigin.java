/*
 * Holds a circle id and name, a goods count, a price and a public flag through plain getters and
 * setters with no checks.
 */
package com.zalmeren.eClass.bean;

public class LectureOrigin {
    private int circleId;
    private String circleName;
    private int goodsNum;
    /**
     * A double, so a decimal amount such as 0.1 is held as the nearest binary value rather than
     * exactly.
     */
    private double price;
    /**
     * Defaults to false until setIspublic runs; the getter is isIspublic.
     */
    private boolean ispublic;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isIspublic() {
        return ispublic;
    }

    public void setIspublic(boolean ispublic) {
        this.ispublic = ispublic;
    }
}
