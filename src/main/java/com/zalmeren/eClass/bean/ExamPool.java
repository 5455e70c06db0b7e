/*
 * Describes one exam entry: long endTime, examId and paperId, a name, and int goodFlag, state and
 * submitNum values, each passed through its accessor unchanged.
 */
package com.zalmeren.eClass.bean;

public class ExamPool {
    private long endTime;
    /**
     * examId and paperId are longs here, while ExamStatistics.ExamListBean keeps examId as an int,
     * so moving an id from this class into that one needs a narrowing cast.
     */
    private long examId;
    private String examName;
    /**
     * goodFlag and state are plain ints; no value is checked or limited.
     */
    private int goodFlag;
    private long paperId;
    private int state;
    private int submitNum;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getExamId() {
        return examId;
    }

    public void setExamId(long examId) {
        this.examId = examId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public int getGoodFlag() {
        return goodFlag;
    }

    public void setGoodFlag(int goodFlag) {
        this.goodFlag = goodFlag;
    }

    public long getPaperId() {
        return paperId;
    }

    public void setPaperId(long paperId) {
        this.paperId = paperId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSubmitNum() {
        return submitNum;
    }

    public void setSubmitNum(int submitNum) {
        this.submitNum = submitNum;
    }
}
