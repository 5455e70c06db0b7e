/*
 * Holds a circle id, a start time, a state and a user id through plain getters and setters.
 */
package com.zalmeren.eClass.bean;

public class LectureSimple {
    /**
     * circleId is a long here, so it can hold values beyond the int limit of 2147483647.
     */
    private long circleId;
    private long starttime;
    private int state;
    private int userId;

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
