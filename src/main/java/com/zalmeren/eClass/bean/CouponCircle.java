/*
 * Pairs an int circleId with a name; circleId is 0 until set, and no setter checks its input.
 */
package com.zalmeren.eClass.bean;

public class CouponCircle {
    private int circleId;
    private String name;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
