/*
 * A mutable event carrying a circle id and a state code. Both public fields also have accessors
 * and are 0 until set.
 */
package com.zalmeren.eClass.ui.evbus;

/**
 * 刷新学习圈界面: state 1 退出该学习圈, 其他值切换到该学习圈
 */

public class RefreshCircleFragmentEvent {
    public int circleId;
    public int state;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
