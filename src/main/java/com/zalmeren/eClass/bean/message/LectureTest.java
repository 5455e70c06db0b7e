/*
 * Holds one test entry's id, name, duration, item count and use flag as plain mutable fields. The
 * accessors read and assign them directly with no validation; numbers start at 0 and the name at
 * null.
 */
package com.zalmeren.eClass.bean.message;

public class LectureTest {

    /**
     * examDuration is a long here, unlike the int field of the same name in ExamBean. Copying this
     * value into ExamBean needs a narrowing cast.
     */
    private long examDuration;
    private int examId;
    private String examName;
    private int itemCount;
    private int useFlag;

    public long getExamDuration() {
        return examDuration;
    }

    public int getExamId() {
        return examId;
    }

    public String getExamName() {
        return examName;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getUseFlag() {
        return useFlag;
    }

    public void setExamDuration(long examDuration) {
        this.examDuration = examDuration;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setUseFlag(int useFlag) {
        this.useFlag = useFlag;
    }
}
