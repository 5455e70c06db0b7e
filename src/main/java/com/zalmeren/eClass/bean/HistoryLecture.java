/*
 * Holds fourteen values about one lecture record as private fields, each reached through a
 * matching getter and setter that store and return the value with no checks or conversion. No
 * method reads another field, so the fields are independent. A caller fills the object through the
 * setters and later reads it back through the getters. Any field never set keeps its Java default
 * of 0 or null.
 */
package com.zalmeren.eClass.bean;

public class HistoryLecture {
    private int circleId;
    private String coverurl;
    private String description;
    private int id;
    private int identityCheckFlag;
    private String jobname;
    /**
     * Kept as a long, as are starttime and totalTime, so values above the int limit of 2147483647
     * are held as given; nothing here ties it to totalTime or checks that it stays below it.
     */
    private long learningTime;
    private int liveId;
    private String name;
    private long starttime;
    /**
     * Any int is stored as given; no code in this class maps state values to meanings.
     */
    private int state;
    private long totalTime;
    private int userId;
    private String username;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdentityCheckFlag() {
        return identityCheckFlag;
    }

    public void setIdentityCheckFlag(int identityCheckFlag) {
        this.identityCheckFlag = identityCheckFlag;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public long getLearningTime() {
        return learningTime;
    }

    public void setLearningTime(long learningTime) {
        this.learningTime = learningTime;
    }

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
