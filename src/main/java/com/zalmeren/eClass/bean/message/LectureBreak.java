/*
 * Pairs a time string with a selection flag. The accessors read and assign the fields directly,
 * and selected starts false.
 */
package com.zalmeren.eClass.bean.message;

public class LectureBreak {

    private String time;
    private boolean isSelected;

    public boolean getSelected() {
        return isSelected;
    }

    public String getTime() {
        return time;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
