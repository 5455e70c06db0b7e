/*
 * Container pairing a list of circles with a list of themes; each entry is a nested static bean
 * with price, promotion price, goods id and link fields. Both lists start null and are only filled
 * by their setters, so callers must check for null before iterating. The nested classes are
 * static, so their instances can be created without an outer object.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class CirclesAndThemes {
    /**
     * The getters return the stored list itself, so changes a caller makes to it show up in this
     * object.
     */
    private List<CircleListBean> circleList;
    private List<ThemeListBean> themeList;

    public List<CircleListBean> getCircleList() {
        return circleList;
    }

    public List<ThemeListBean> getThemeList() {
        return themeList;
    }

    public void setCircleList(List<CircleListBean> circleList) {
        this.circleList = circleList;
    }

    public void setThemeList(List<ThemeListBean> themeList) {
        this.themeList = themeList;
    }

    /**
     * One circle entry: circlePrice is the list price alongside promotionPrice, and goodsId is a
     * long whereas circleId is an int.
     */
    public static class CircleListBean {
        private int circleId;
        private String circleName;
        private double circlePrice;
        private long goodsId;
        private int memberTrade;
        private double promotionPrice;
        private String url;

        public int getCircleId() {
            return circleId;
        }

        public String getCircleName() {
            return circleName;
        }

        public double getCirclePrice() {
            return circlePrice;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public int getMemberTrade() {
            return memberTrade;
        }

        public double getPromotionPrice() {
            return promotionPrice;
        }

        public String getUrl() {
            return url;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public void setCircleName(String circleName) {
            this.circleName = circleName;
        }

        public void setCirclePrice(double circlePrice) {
            this.circlePrice = circlePrice;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public void setMemberTrade(int memberTrade) {
            this.memberTrade = memberTrade;
        }

        public void setPromotionPrice(double promotionPrice) {
            this.promotionPrice = promotionPrice;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One theme entry; it repeats circleId, goodsId, memberTrade, promotionPrice and url from the
     * circle bean, so theme and circle entries can be matched on circleId.
     */
    public static class ThemeListBean {
        private int circleId;
        /**
         * exitFlag, searchFlag and themeType are raw integers; this class defines no constants for
         * their values, so their meaning is set by whoever fills them.
         */
        private int exitFlag;
        private long goodsId;
        private int memberTrade;
        private double promotionPrice;
        private int searchFlag;
        private int themeId;
        private String themeName;
        /**
         * themePrice and promotionPrice are doubles, so summing or comparing amounts can show
         * binary rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
         */
        private double themePrice;
        private int themeType;
        private String url;

        public int getCircleId() {
            return circleId;
        }

        public int getExitFlag() {
            return exitFlag;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public int getMemberTrade() {
            return memberTrade;
        }

        public double getPromotionPrice() {
            return promotionPrice;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public int getThemeId() {
            return themeId;
        }

        public String getThemeName() {
            return themeName;
        }

        public double getThemePrice() {
            return themePrice;
        }

        public int getThemeType() {
            return themeType;
        }

        public String getUrl() {
            return url;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public void setExitFlag(int exitFlag) {
            this.exitFlag = exitFlag;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public void setMemberTrade(int memberTrade) {
            this.memberTrade = memberTrade;
        }

        public void setPromotionPrice(double promotionPrice) {
            this.promotionPrice = promotionPrice;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }

        public void setThemeId(int themeId) {
            this.themeId = themeId;
        }

        public void setThemeName(String themeName) {
            this.themeName = themeName;
        }

        public void setThemePrice(double themePrice) {
            this.themePrice = themePrice;
        }

        public void setThemeType(int themeType) {
            this.themeType = themeType;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
