/*
 * Holds one item in a single flat shape that mixes fields SearchAll splits between themes
 * (themeType, exitFlag) and lectures (liveId, startTime, state, userId). Nothing here marks which
 * kind an instance is or clears the other kind's fields, so the unset ones read as 0 or null.
 */
package com.zalmeren.eClass.bean;

public class ThemeAndLecture {
    private int circleId;
    private String coverurl;
    private String description;
    private int exitFlag;
    /**
     * goodsId is a long, as in SearchAll's entry types, while every other id here is an int.
     */
    private long goodsId;
    private int liveId;
    private String name;
    /**
     * Spelled searchenableFlag, unlike the searchFlag in SearchAll's beans, so copying values
     * between the two needs an explicit mapping.
     */
    private int searchenableFlag;
    /**
     * The getter here is getStartTime, while LectureListBean has getStarttime, so bean-style code
     * sees two different property names.
     */
    private long startTime;
    private int state;
    private int themeType;
    private String url;
    private int userId;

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

    public int getExitFlag() {
        return exitFlag;
    }

    public void setExitFlag(int exitFlag) {
        this.exitFlag = exitFlag;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
