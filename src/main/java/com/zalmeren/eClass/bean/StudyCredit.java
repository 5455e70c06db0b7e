/*
 * Holds one user's credit record for one lecture as plain mutable fields, read and written only
 * through the getters and setters below; it carries no persistence annotations and does no
 * validation, so any value a caller or deserializer sets is stored as given.
 */
package com.zalmeren.eClass.bean;

public class StudyCredit {

    /**
     * lectureName : string
     * lecturePass : 0
     * classHoursPass : 0.0
     * classCreditPass : 0.0
     * wenjuanPass : 0
     * homeworkPass : 0
     * learningTime : 0
     * totalTime : 0
     * userId : 0
     * lectureId : 0
     */

    private String lectureName;
    /**
     * The pass markers are kept as int while the hours and credit values beside them are double,
     * so only those two double fields can hold fractional amounts.
     */
    private int lecturePass;
    private double classHoursPass;
    private double classCreditPass;
    private int wenjuanPass;
    private int homeworkPass;
    /**
     * learningTime and totalTime are long and read 0 until set; nothing here keeps learningTime at
     * or below totalTime.
     */
    private long learningTime;
    private long totalTime;
    /**
     * Both ids are long here, while TeachLecture keeps its userId as int, so passing these values
     * there can lose the high bits.
     */
    private long userId;
    private long lectureId;

    public double getClassCreditPass() {
        return classCreditPass;
    }

    public double getClassHoursPass() {
        return classHoursPass;
    }

    public int getHomeworkPass() {
        return homeworkPass;
    }

    public long getLearningTime() {
        return learningTime;
    }

    public long getLectureId() {
        return lectureId;
    }

    public String getLectureName() {
        return lectureName;
    }

    public int getLecturePass() {
        return lecturePass;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getUserId() {
        return userId;
    }

    public int getWenjuanPass() {
        return wenjuanPass;
    }

    public void setClassCreditPass(double classCreditPass) {
        this.classCreditPass = classCreditPass;
    }

    public void setClassHoursPass(double classHoursPass) {
        this.classHoursPass = classHoursPass;
    }

    public void setHomeworkPass(int homeworkPass) {
        this.homeworkPass = homeworkPass;
    }

    public void setLearningTime(long learningTime) {
        this.learningTime = learningTime;
    }

    public void setLectureId(long lectureId) {
        this.lectureId = lectureId;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }

    public void setLecturePass(int lecturePass) {
        this.lecturePass = lecturePass;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWenjuanPass(int wenjuanPass) {
        this.wenjuanPass = wenjuanPass;
    }
}
