/*
 * Holds one search result split into three independent lists of circles, lectures and themes, each
 * typed to its own nested bean, and any list may be null if never set. LectureListBean and
 * ThemeListBean both have circleId, goodsId, id, price and searchFlag, but each class keeps its
 * own copy of these fields, so code that handles both kinds alike must read each through its own
 * getter.
 */
package com.zalmeren.eClass.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The wrapper itself does not implement Serializable, so Java serialization of a whole SearchAll
 * throws NotSerializableException; only single lecture entries can be serialized.
 */
public class SearchAll {
    private List<CircleListBean> circleList;
    private List<LectureListBean> lectureList;
    private List<ThemeListBean> themeList;

    public List<CircleListBean> getCircleList() {
        return circleList;
    }

    public void setCircleList(List<CircleListBean> circleList) {
        this.circleList = circleList;
    }

    public List<LectureListBean> getLectureList() {
        return lectureList;
    }

    public void setLectureList(List<LectureListBean> lectureList) {
        this.lectureList = lectureList;
    }

    public List<ThemeListBean> getThemeList() {
        return themeList;
    }

    public void setThemeList(List<ThemeListBean> themeList) {
        this.themeList = themeList;
    }

    /**
     * Smallest entry type, with just a circle id, an icon and a name; circleId is an int here, as
     * in the other two entry types.
     */
    public static class CircleListBean {
        private int circleId;
        private String icon;
        private String name;

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The only entry type that implements Serializable. Every field is a primitive or a String, so
     * an instance serializes with no further work. No serialVersionUID is declared, so the runtime
     * derives one from the class's shape, and adding or removing a field changes it.
     */
    public static class LectureListBean implements Serializable {
        private int circleId;
        private int circleNum;
        private String coverurl;
        private String description;
        /**
         * goodsId is a long while id, liveId and userId are ints, so goods ids wider than 32 bits
         * fit here; casting one to int keeps only its low 32 bits.
         */
        private long goodsId;
        private int id;
        private int identityCheckFlag;
        private String jobname;
        private int liveId;
        private int liveStyle;
        private String name;
        /**
         * price is a double, so a decimal amount such as 0.1 is stored as the nearest binary
         * value, and sums or equality checks can be off in the last digits.
         */
        private double price;
        private int publicFlag;
        private int searchFlag;
        private long starttime;
        private int state;
        private int userId;
        private String username;
        private boolean teacherExist;

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public int getCircleNum() {
            return circleNum;
        }

        public void setCircleNum(int circleNum) {
            this.circleNum = circleNum;
        }

        /**
         * The lower-case names coverurl, jobname and starttime carry into the accessors
         * (getCoverurl, getStarttime), so the bean property names are coverurl and starttime, not
         * coverUrl or startTime.
         */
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

        public long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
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

        public int getLiveId() {
            return liveId;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public int getLiveStyle() {
            return liveStyle;
        }

        public void setLiveStyle(int liveStyle) {
            this.liveStyle = liveStyle;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getPublicFlag() {
            return publicFlag;
        }

        public void setPublicFlag(int publicFlag) {
            this.publicFlag = publicFlag;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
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

        public boolean isTeacherExist() {
            return teacherExist;
        }

        public void setTeacherExist(boolean teacherExist) {
            this.teacherExist = teacherExist;
        }
    }

    /**
     * Theme entry; unlike a lecture it has exitFlag and themeType, has no start time or user
     * fields, and does not implement Serializable.
     */
    public static class ThemeListBean {
        private int circleId;
        private String coverImg;
        private int exitFlag;
        /**
         * goodsId is a long and price a double, as in LectureListBean, so the two entry types can
         * be compared without conversion.
         */
        private long goodsId;
        private int id;
        private double price;
        private int searchFlag;
        private int themeType;
        private String title;

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public void setCoverImg(String coverImg) {
            this.coverImg = coverImg;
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

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }

        public int getThemeType() {
            return themeType;
        }

        public void setThemeType(int themeType) {
            this.themeType = themeType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
