/*
 * Holds seventeen fields for one bought entry, such as circle, live and item ids, names, times,
 * flags and a url, through plain getters and setters that store values unchanged. Numbers default
 * to 0, strings to null and teacherExist to false until set.
 */
package com.zalmeren.eClass.bean;

public class MyBought {
    private int circleId;
    private String description;
    /**
     * exitFlag, identityCheckFlag and searchenableFlag are ints rather than booleans, so any int
     * is stored and this class gives none of them a meaning.
     */
    private int exitFlag;
    private int identityCheckFlag;
    /**
     * invalidTime and startTime are longs; nothing here compares them or checks that one comes
     * after the other.
     */
    private long invalidTime;
    /**
     * itemId and liveId are ints here, while OrderDetail keeps itemId as a long.
     */
    private int itemId;
    private String jobName;
    private int liveId;
    private String name;
    private int searchenableFlag;
    private long startTime;
    /**
     * state and themeType are bare ints with no range check.
     */
    private int state;
    private String tagName;
    private int themeType;
    private String url;
    private String userName;
    /**
     * The only boolean field; its getter is isTeacherExist.
     */
    private boolean teacherExist;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getExitFlag() {
        return exitFlag;
    }

    public void setExitFlag(int exitFlag) {
        this.exitFlag = exitFlag;
    }

    public int getIdentityCheckFlag() {
        return identityCheckFlag;
    }

    public void setIdentityCheckFlag(int identityCheckFlag) {
        this.identityCheckFlag = identityCheckFlag;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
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

    public int getSearchenableFlag() {
        return searchenableFlag;
    }

    public void setSearchenableFlag(int searchenableFlag) {
        this.searchenableFlag = searchenableFlag;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isTeacherExist() {
        return teacherExist;
    }

    public void setTeacherExist(boolean teacherExist) {
        this.teacherExist = teacherExist;
    }
}
