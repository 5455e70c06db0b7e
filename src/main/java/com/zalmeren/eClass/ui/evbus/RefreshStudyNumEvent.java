/*
 * Holds a study number as a string; it stays null until setStudyNum is called.
 */
package com.zalmeren.eClass.ui.evbus;

public class RefreshStudyNumEvent {
    private String studyNum;

    public RefreshStudyNumEvent() {
    }

    public String getStudyNum() {
        return this.studyNum;
    }

    public void setStudyNum(String studyNum) {
        this.studyNum = studyNum;
    }
}
