/*
 * Holds one exam record as plain mutable state. Each private field has a matching getter and
 * setter that read or assign it directly, with no validation, conversion or cross-field rule, so
 * any value set is returned unchanged. Numeric fields start at 0, the boolean at false and the two
 * String fields at null until set.
 */
package com.zalmeren.eClass.bean.message;

public class ExamBean {

    /**
     * canBackground and can_background are two independent int fields, each with its own accessor
     * pair. Writing one never changes the other, so code that reads one must set that same one.
     */
    private int canBackground;
    private int completeFlag;
    /**
     * endTime and startTime are longs while examDuration is an int. Nothing here relates them, so
     * a duration is never derived from the two times or checked against them.
     */
    private long endTime;
    private int examDuration;
    private int examId;
    private String examName;
    /**
     * goal is the only double, so it can hold a fractional value such as 87.5, while papaerScore
     * and passLine are ints. This class never compares goal with either of them.
     */
    private double goal;
    private int gradeFlag;
    private int outtimeFlag;
    private int papaerScore;
    private int passLine;
    private long startTime;
    /**
     * submitAgain is a boolean read through an is-prefixed getter. The int flag fields keep
     * whatever int the caller stores.
     */
    private boolean submitAgain;
    private int submitCount;
    private int submitFlag;
    private long submitId;
    private long userId;
    private String userName;
    private int can_background;

    public int getCanBackground() {
        return canBackground;
    }

    public int getCan_background() {
        return can_background;
    }

    public int getCompleteFlag() {
        return completeFlag;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getExamDuration() {
        return examDuration;
    }

    public int getExamId() {
        return examId;
    }

    public String getExamName() {
        return examName;
    }

    public double getGoal() {
        return goal;
    }

    public int getGradeFlag() {
        return gradeFlag;
    }

    public int getOuttimeFlag() {
        return outtimeFlag;
    }

    public int getPapaerScore() {
        return papaerScore;
    }

    public int getPassLine() {
        return passLine;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    public int getSubmitFlag() {
        return submitFlag;
    }

    public long getSubmitId() {
        return submitId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSubmitAgain() {
        return submitAgain;
    }

    public void setCanBackground(int canBackground) {
        this.canBackground = canBackground;
    }

    public void setCan_background(int can_background) {
        this.can_background = can_background;
    }

    public void setCompleteFlag(int completeFlag) {
        this.completeFlag = completeFlag;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExamDuration(int examDuration) {
        this.examDuration = examDuration;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setGoal(double goal) {
        this.goal = goal;
    }

    public void setGradeFlag(int gradeFlag) {
        this.gradeFlag = gradeFlag;
    }

    public void setOuttimeFlag(int outtimeFlag) {
        this.outtimeFlag = outtimeFlag;
    }

    public void setPapaerScore(int papaerScore) {
        this.papaerScore = papaerScore;
    }

    public void setPassLine(int passLine) {
        this.passLine = passLine;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSubmitAgain(boolean submitAgain) {
        this.submitAgain = submitAgain;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    public void setSubmitFlag(int submitFlag) {
        this.submitFlag = submitFlag;
    }

    public void setSubmitId(long submitId) {
        this.submitId = submitId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
