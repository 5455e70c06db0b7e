/*
 * Plain holder for one homework or exam entry: the user it belongs to, the names of the lecture,
 * circle, theme and exam, several int flags, timestamps and scores. It has no annotations and no
 * logic. Each of the eighteen fields has a getter and a setter that only read or write it, so ints
 * and doubles start at 0 and Strings at null until set.
 */
package com.zalmeren.eClass.bean;

public class NewHomework {

    private int userId;
    private String userName;
    /**
     * These flags are ints, not booleans, so nothing restricts them to 0 and 1; callers must agree
     * on the values stored.
     */
    private int saveFlag;
    private int completeFlag;
    /**
     * subScore is an int while examScore is a double, so a fractional score survives only in
     * examScore; putting 7.5 into subScore needs a cast that drops the .5.
     */
    private int subScore;
    /**
     * submitTime and endTime are longs kept independently. Nothing compares them, and outtimeFlag
     * is a separate field that is not derived from them.
     */
    private long submitTime;
    private long endTime;
    private int examId;
    private String lectureName;
    private String icon;
    private String circleName;
    private String themeName;
    private String examName;
    private int examType;
    private int correctFlag;
    private int outtimeFlag;
    /**
     * An int; nothing in the class compares it with either score field.
     */
    private int passLine;
    private double examScore;

    public String getCircleName() {
        return circleName;
    }

    public int getCompleteFlag() {
        return completeFlag;
    }

    public int getCorrectFlag() {
        return correctFlag;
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

    public double getExamScore() {
        return examScore;
    }

    public int getExamType() {
        return examType;
    }

    public String getIcon() {
        return icon;
    }

    public String getLectureName() {
        return lectureName;
    }

    public int getOuttimeFlag() {
        return outtimeFlag;
    }

    public int getPassLine() {
        return passLine;
    }

    public int getSaveFlag() {
        return saveFlag;
    }

    public int getSubScore() {
        return subScore;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public void setCompleteFlag(int completeFlag) {
        this.completeFlag = completeFlag;
    }

    public void setCorrectFlag(int correctFlag) {
        this.correctFlag = correctFlag;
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

    public void setExamScore(double examScore) {
        this.examScore = examScore;
    }

    public void setExamType(int examType) {
        this.examType = examType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }

    public void setOuttimeFlag(int outtimeFlag) {
        this.outtimeFlag = outtimeFlag;
    }

    public void setPassLine(int passLine) {
        this.passLine = passLine;
    }

    public void setSaveFlag(int saveFlag) {
        this.saveFlag = saveFlag;
    }

    public void setSubScore(int subScore) {
        this.subScore = subScore;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }
}
