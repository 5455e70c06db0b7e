/*
 * Carries one exam entry with its id and name, the object it belongs to and that object's type, an
 * end time, a publish flag and three counts. Every field is plain and unchecked, set and read only
 * through the accessors, and reads 0, false or null until set.
 */
package com.zalmeren.eClass.bean;

public class TeacherHomework {

    /**
     * correctNum : 0
     * endTime : 0
     * publishFlag : 0
     * examId : 0
     * examName : string
     * joinNum : 0
     * haveSub : true
     * objectType : 0
     * objectName : string
     * submitNum : 0
     */

    private int correctNum;
    /**
     * endTime is long while the ids and counts are int; it reads 0 until set.
     */
    private long endTime;
    private int publishFlag;
    private int examId;
    private String examName;
    /**
     * correctNum, joinNum and submitNum are separate ints; nothing keeps correctNum at or below
     * submitNum or submitNum at or below joinNum, so a ratio over joinNum must handle joinNum
     * being 0.
     */
    private int joinNum;
    /**
     * The boolean getter is named isHaveSub, so bean tools expose the property as haveSub.
     */
    private boolean haveSub;
    private int objectType;
    private String objectName;
    private int submitNum;

    public int getCorrectNum() {
        return correctNum;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getExamId() {
        return examId;
    }

    public String getExamName() {
        return examName;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public String getObjectName() {
        return objectName;
    }

    public int getObjectType() {
        return objectType;
    }

    public int getPublishFlag() {
        return publishFlag;
    }

    public int getSubmitNum() {
        return submitNum;
    }

    public boolean isHaveSub() {
        return haveSub;
    }

    public void setCorrectNum(int correctNum) {
        this.correctNum = correctNum;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setHaveSub(boolean haveSub) {
        this.haveSub = haveSub;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public void setPublishFlag(int publishFlag) {
        this.publishFlag = publishFlag;
    }

    public void setSubmitNum(int submitNum) {
        this.submitNum = submitNum;
    }

}
