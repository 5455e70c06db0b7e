/*
 * Carries an integer event type through a public field or its accessor pair.
 */
package com.zalmeren.eClass.ui.evbus;

/**
 * 刷新我的圈子列表
 */

public class RefreshMyCirclesEvent {
    public int eventType;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
