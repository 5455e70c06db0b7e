/*
 * Describes a topic with its prices, validity times, enrollment and search flags, and the list of
 * themes it contains, each held as a nested TopicListBean. Both levels are plain mutable beans.
 * The only initialized state is memberTrade, which starts at -1 in the topic and in every theme,
 * so an unset value differs from an explicit 0. The theme list is kept by reference, so whoever
 * sets it shares it with this object.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

/**
 * Has only the implicit no-arg constructor, so every field starts at its default except
 * memberTrade.
 */
public class Topic {

    /**
     * id : 0
     * title : string
     * introduce : string
     * period : string
     * coverImg : string
     * clickNum : 0
     * circleId : 0
     * circleName : string
     * lectureNum : 0
     * total : 0
     * isTrade : true
     * audiences : string
     * joinFlag : 0
     * privateLectureNum : 0
     * comment : string
     * exitFlag : 0
     * themeList : [{"id":0,"title":"string","clickNum":0,"coverImg":"string","createTime":0,"isTrade":true,"exitFlag":0,"price":0,"promotionPrice":0}]
     * themeType : 0
     * price : 0
     * promotionPrice : 0
     * oldPrice : 0
     * trialLen : 0
     * invalidTime : 0
     * validTime : 0
     * goodsId : 0
     * memberTrade : 0
     * itemId : 0
     * searchFlag : 0
     * goodsInfo : string
     * searchenable : 0
     */

    private int id;
    private String title;
    private String introduce;
    private String period;
    private String coverImg;
    /**
     * clickNum, lectureNum, privateLectureNum and total are independent ints; nothing here relates
     * total to the lecture counts.
     */
    private int clickNum;
    private int circleId;
    private String circleName;
    private int lectureNum;
    private int total;
    /**
     * isTrade is read with getIsTrade and written with setIsTrade, so bean tools see a property
     * named isTrade.
     */
    private boolean isTrade;
    /**
     * goodsId is long while itemId and the other ids are int, so a goods id above 2147483647 fits
     * here but would not fit in itemId.
     */
    private long goodsId;
    /**
     * Starts at -1 rather than 0, so a topic whose memberTrade was never set can be told apart
     * from one set to 0; a check for the unset case must compare with -1.
     */
    private int memberTrade = -1;
    private int searchFlag;
    /**
     * audiences, period, introduce and comment are free strings with no format check and are null
     * until set.
     */
    private String audiences;
    private int joinFlag;
    private int privateLectureNum;
    private String comment;
    private int exitFlag;
    private int themeType;
    /**
     * price, promotionPrice and oldPrice are double, so an amount such as 0.1 is held in binary
     * floating point and may not be exact; nothing here relates the three.
     */
    private double price;
    private double promotionPrice;
    private double oldPrice;
    /**
     * trialLen is an int with no range check, and invalidTime and validTime are long; no order
     * between the two times is enforced.
     */
    private int trialLen;
    private long invalidTime;
    private long validTime;
    private int itemId;
    private String goodsInfo;
    /**
     * searchenable and searchFlag are separate ints with separate accessors; setting one leaves
     * the other unchanged.
     */
    private int searchenable;
    /**
     * Null until set; the setter keeps the caller's list itself, so later changes to that list
     * show through getThemeList.
     */
    private List<TopicListBean> themeList;

    public String getAudiences() {
        return audiences;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public int getClickNum() {
        return clickNum;
    }

    public String getComment() {
        return comment;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public int getExitFlag() {
        return exitFlag;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public int getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    /**
     * Returns the primitive flag, which reads false until setIsTrade is called.
     */
    public boolean getIsTrade() {
        return isTrade;
    }

    public int getItemId() {
        return itemId;
    }

    public int getJoinFlag() {
        return joinFlag;
    }

    public int getLectureNum() {
        return lectureNum;
    }

    public int getMemberTrade() {
        return memberTrade;
    }

    public double getOldPrice() {
        return oldPrice;
    }

    public String getPeriod() {
        return period;
    }

    public double getPrice() {
        return price;
    }

    public int getPrivateLectureNum() {
        return privateLectureNum;
    }

    public double getPromotionPrice() {
        return promotionPrice;
    }

    public int getSearchFlag() {
        return searchFlag;
    }

    public int getSearchenable() {
        return searchenable;
    }

    public List<TopicListBean> getThemeList() {
        return themeList;
    }

    public int getThemeType() {
        return themeType;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public int getTrialLen() {
        return trialLen;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setAudiences(String audiences) {
        this.audiences = audiences;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setExitFlag(int exitFlag) {
        this.exitFlag = exitFlag;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public void setIsTrade(boolean isTrade) {
        this.isTrade = isTrade;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setJoinFlag(int joinFlag) {
        this.joinFlag = joinFlag;
    }

    public void setLectureNum(int lectureNum) {
        this.lectureNum = lectureNum;
    }

    public void setMemberTrade(int memberTrade) {
        this.memberTrade = memberTrade;
    }

    public void setOldPrice(double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPrivateLectureNum(int privateLectureNum) {
        this.privateLectureNum = privateLectureNum;
    }

    public void setPromotionPrice(double promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public void setSearchFlag(int searchFlag) {
        this.searchFlag = searchFlag;
    }

    public void setSearchenable(int searchenable) {
        this.searchenable = searchenable;
    }

    /**
     * Passing null makes getThemeList return null; no empty list is substituted.
     */
    public void setThemeList(List<TopicListBean> themeList) {
        this.themeList = themeList;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTrialLen(int trialLen) {
        this.trialLen = trialLen;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    /**
     * A static nested type for one theme entry; it repeats the topic's price, trade, search and
     * themeType fields, but nothing links a theme's values to those of the enclosing topic.
     */
    public static class TopicListBean {
        /**
         * id : 0
         * title : string
         * clickNum : 0
         * coverImg : string
         * createTime : 0
         * isTrade : true
         * exitFlag : 0
         * price : 0.0
         * promotionPrice : 0.0
         */

        private int id;
        private String title;
        private int clickNum;
        private String coverImg;
        /**
         * createTime is long and reads 0 until set; the enclosing Topic has no such field.
         */
        private long createTime;
        private boolean isTrade;
        private int exitFlag;
        private double price;
        private double promotionPrice;
        private long goodsId;
        /**
         * Also starts at -1, so a theme whose memberTrade was never set reads -1 even when its
         * topic's memberTrade has been set.
         */
        private int memberTrade = -1;
        private int searchFlag;
        private int themeType;

        public int getClickNum() {
            return clickNum;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getExitFlag() {
            return exitFlag;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public int getId() {
            return id;
        }

        /**
         * Uses the same getIsTrade naming as Topic, so both levels expose the flag under the same
         * property name.
         */
        public boolean getIsTrade() {
            return isTrade;
        }

        public int getMemberTrade() {
            return memberTrade;
        }

        public double getPrice() {
            return price;
        }

        public double getPromotionPrice() {
            return promotionPrice;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public int getThemeType() {
            return themeType;
        }

        public String getTitle() {
            return title;
        }

        public void setClickNum(int clickNum) {
            this.clickNum = clickNum;
        }

        public void setCoverImg(String coverImg) {
            this.coverImg = coverImg;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setExitFlag(int exitFlag) {
            this.exitFlag = exitFlag;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Assigns without this because the parameter is named trade and does not shadow the field
         * isTrade.
         */
        public void setIsTrade(boolean trade) {
            isTrade = trade;
        }

        public void setMemberTrade(int memberTrade) {
            this.memberTrade = memberTrade;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setPromotionPrice(double promotionPrice) {
            this.promotionPrice = promotionPrice;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }

        public void setThemeType(int themeType) {
            this.themeType = themeType;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
