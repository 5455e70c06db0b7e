/*
 * Carries a circle's int id and its name; circleId reads 0 until set, the same as an explicit 0.
 */
package com.zalmeren.eClass.bean;

public class BriefUserCircles {
    private int circleId;
    private String circleName;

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
}
