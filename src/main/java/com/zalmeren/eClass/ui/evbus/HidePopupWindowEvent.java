/*
 * Carries an integer event type, readable directly or through its getter and setter.
 */
package com.zalmeren.eClass.ui.evbus;

public class HidePopupWindowEvent {
    public int eventType;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
