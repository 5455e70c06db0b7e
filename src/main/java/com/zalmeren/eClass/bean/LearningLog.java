/*
 * Holds a start and an end value as ints; nothing here checks that endTime is not below startTime
 * or derives a duration from them.
 */
package com.zalmeren.eClass.bean;

public class LearningLog {
    private int endTime;
    private int startTime;

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }
}
