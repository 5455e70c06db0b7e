/*
 * Pairs one item, GoodBean, with a list of ListBean entries. Each entry ties a couponId to a user
 * id and name and carries a choose flag. GoodBean holds descriptive and scheduling data: the
 * circle, live id, start time, maximum and current counts, and state. ListBean's choose flag is
 * the value callers change through setChoose to mark entries as picked. Both nested classes are
 * static, so they can be created and filled without a Voucher instance.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class Voucher {
    /**
     * The single item paired with the list; null until setGood is called.
     */
    private Voucher.GoodBean good;
    /**
     * Entries keep the order given to setList; the getter returns that same list object, so edits
     * made through it are seen by every holder of this Voucher.
     */
    private List<Voucher.ListBean> list;

    public Voucher.GoodBean getGood() {
        return good;
    }

    public void setGood(Voucher.GoodBean good) {
        this.good = good;
    }

    public List<Voucher.ListBean> getList() {
        return list;
    }

    public void setList(List<Voucher.ListBean> list) {
        this.list = list;
    }

    public static class GoodBean {
        private int circleId;
        private String description;
        /**
         * Kept as text, not a number, so callers must parse it before doing arithmetic with it.
         */
        private String duration;
        /**
         * exitFlag, searchenable, state and themeType are ints whose meanings this class does not
         * define; each defaults to 0.
         */
        private int exitFlag;
        private int itemId;
        private int itemType;
        private String jobName;
        private int lectureNum;
        private int liveId;
        /**
         * A long, wide enough for epoch-millisecond times; nothing here checks or converts the
         * value.
         */
        private long liveStartTime;
        /**
         * maxNum and nowNum are independent ints, and this class does not keep nowNum at or below
         * maxNum. A caller showing remaining places, for example 30 - 12 = 18, must guard against
         * a negative result.
         */
        private int maxNum;
        private String name;
        private int nowNum;
        private int searchenable;
        private int state;
        private int themeType;
        private String url;
        private String userName;
        private String workName;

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

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public int getExitFlag() {
            return exitFlag;
        }

        public void setExitFlag(int exitFlag) {
            this.exitFlag = exitFlag;
        }

        public int getItemId() {
            return itemId;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public String getJobName() {
            return jobName;
        }

        public void setJobName(String jobName) {
            this.jobName = jobName;
        }

        public int getLectureNum() {
            return lectureNum;
        }

        public void setLectureNum(int lectureNum) {
            this.lectureNum = lectureNum;
        }

        public int getLiveId() {
            return liveId;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public long getLiveStartTime() {
            return liveStartTime;
        }

        public void setLiveStartTime(long liveStartTime) {
            this.liveStartTime = liveStartTime;
        }

        public int getMaxNum() {
            return maxNum;
        }

        public void setMaxNum(int maxNum) {
            this.maxNum = maxNum;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNowNum() {
            return nowNum;
        }

        public void setNowNum(int nowNum) {
            this.nowNum = nowNum;
        }

        public int getSearchenable() {
            return searchenable;
        }

        public void setSearchenable(int searchenable) {
            this.searchenable = searchenable;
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

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getWorkName() {
            return workName;
        }

        public void setWorkName(String workName) {
            this.workName = workName;
        }
    }

    /**
     * One selectable entry. Its userId is an int, while User keeps userId as a String, so matching
     * the two needs a conversion.
     */
    public static class ListBean {
        private String couponId;
        private int userId;
        private String userName;
        /**
         * The flag behind isChoose and setChoose; it starts false, so every entry begins
         * unselected.
         */
        private boolean choose;
        private boolean isChoose;

        public String getCouponId() {
            return couponId;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public int getUserId() {
            return userId;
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

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }

        public void setIsChoose(boolean isChoose) {
            this.isChoose = isChoose;
        }
    }
}
