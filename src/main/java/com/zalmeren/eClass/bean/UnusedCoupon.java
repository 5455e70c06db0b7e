/*
 * Holds one circle's icon, integer id and name together with the list of Coupon objects grouped
 * under that circle, as a plain bean whose values go in through setters and come out unchanged
 * through getters.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class UnusedCoupon {
    private String circleIcon;
    private int circleId;
    private String circleName;
    /**
     * Null until setCouponList is called; the getter returns the very list the setter received, so
     * changes made through it are seen by every holder of this object.
     */
    private List<Coupon> couponList;

    public String getCircleIcon() {
        return circleIcon;
    }

    public void setCircleIcon(String circleIcon) {
        this.circleIcon = circleIcon;
    }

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

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<Coupon> couponList) {
        this.couponList = couponList;
    }
}
