/*
 * Carries one learning circle's data, with its administrators as a list of the nested Admin type,
 * and has no logic beyond a plain getter and setter for each field. Most fields are primitives
 * that read 0 or false when unset, while fatherId, structure and appInvitation are boxed and can
 * hold null. Accessor names follow no single pattern: some boolean fields use get, some use is,
 * and a few setters differ in case from their getters, so code that finds accessors by name must
 * use each spelling as it stands.
 */
package com.zalmeren.eClass.bean;

import java.io.Serializable;
import java.util.List;

public class LearningCircle implements Serializable {
    private int circleId;
    private String name;
    private String background;
    private String introduce;
    private String comment;
    /**
     * price and oldPrice are doubles set independently; nothing here keeps oldPrice at or above
     * price.
     */
    private double price;
    private double oldPrice;
    private int level;
    /**
     * startTime and endTime are independent longs; no check keeps endTime after startTime.
     */
    private long startTime;
    private long endTime;
    private int days;
    /**
     * lecturenum, membernum and subnum are plain counts set as given; none is computed from
     * adminList or any other field.
     */
    private int lecturenum;
    private int type;
    private int membernum;
    /**
     * Read through getSubNum and written through setSubnum, with the N in different case; code
     * that looks the accessors up by name needs each spelling.
     */
    private int subnum;
    private int privateLecture;
    /**
     * Starts null; getAdminList returns this list itself, so a caller's changes show up here, and
     * Java serialization of the circle works only if the stored list class is serializable.
     */
    private List<Admin> adminList;
    private String fathername;
    /**
     * Boxed, so null is possible; assigning getFatherId() to an int when it is null throws
     * NullPointerException.
     */
    private Integer fatherId;
    private int infoEx;
    private int exitFlag;
    /**
     * Read through isIsSourceType and written through setIsSourceType, as isPrompt uses isIsPrompt
     * and setIsPrompt.
     */
    private boolean isSourceType;
    private boolean isPrompt;
    private String joinCirclePrompt;
    /**
     * agentFee is text, not a number, so any arithmetic on it needs parsing by the caller.
     */
    private String agentFee;
    private String goodsInfo;
    private int userId;
    private String username;
    private long lectureTime;
    /**
     * ispublish is an int, not a boolean, unlike the isdelete flag beside it.
     */
    private int ispublish;
    /**
     * Read through isdelete() and written through setIsdelete.
     */
    private boolean isdelete;
    private long validTime;
    private int joinType;
    private long invalidTime;
    private String refuseContent;
    /**
     * Starts false rather than null, but setStructure accepts null, after which unboxing
     * getStructure() into a boolean throws NullPointerException.
     */
    private Boolean structure=false;
    private String icon;
    private int trialLen;
    /**
     * goodsId is a long, unlike the int ids such as circleId and userId.
     */
    private long goodsId;
    private boolean limitFlag;
    /**
     * isInvalid and isTrade use get-prefixed getters, getIsInvalid and getIsTrade, paired with
     * setIsInvalid and setIsTrade.
     */
    private boolean isInvalid;
    private boolean isTrade;
    private int shadowFlag;
    /**
     * Read through getIsClick and written through setisClick, whose lower-case i sets it apart
     * from the other setters.
     */
    private boolean isClick;
    private boolean canInvite;
    private int menuTemplate;
    private boolean requestReason;
    private String structureName;
    private String pinyin;
    private String sortLetters;
    /**
     * The explicit 0 matches the default an int would have anyway.
     */
    private int applyCredit=0;
    /**
     * Explicit null, so an unset value stays distinguishable from 0 for callers that check it.
     */
    private Integer appInvitation=null;

    public List<Admin> getAdminList() {
        return adminList;
    }

    public String getAgentFee() {
        return agentFee;
    }

    public Integer getAppInvitation() {
        return appInvitation;
    }

    public int getApplyCredit() {
        return applyCredit;
    }

    public String getBackground() {
        return background;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getComment() {
        return comment;
    }

    public int getDays() {
        return days;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getExitFlag() {
        return exitFlag;
    }

    public Integer getFatherId() {
        return fatherId;
    }

    public String getFathername() {
        return fathername;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public String getIcon() {
        return icon;
    }

    public int getInfoEx() {
        return infoEx;
    }

    public String getIntroduce() {
        return introduce;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public boolean getIsClick() {
        return isClick;
    }

    public boolean getIsInvalid() {
        return isInvalid;
    }

    public boolean getIsTrade() {
        return isTrade;
    }

    public int getIspublish() {
        return ispublish;
    }

    public String getJoinCirclePrompt() {
        return joinCirclePrompt;
    }

    public int getJoinType() {
        return joinType;
    }

    public long getLectureTime() {
        return lectureTime;
    }

    public int getLecturenum() {
        return lecturenum;
    }

    public int getLevel() {
        return level;
    }

    public int getMembernum() {
        return membernum;
    }

    public int getMenuTemplate() {
        return menuTemplate;
    }

    public String getName() {
        return name;
    }

    public double getOldPrice() {
        return oldPrice;
    }

    public String getPinyin() {
        return pinyin;
    }

    public double getPrice() {
        return price;
    }

    public int getPrivateLecture() {
        return privateLecture;
    }

    public String getRefuseContent() {
        return refuseContent;
    }

    public int getShadowFlag() {
        return shadowFlag;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public long getStartTime() {
        return startTime;
    }

    public Boolean getStructure() {
        return structure;
    }

    public String getStructureName() {
        return structureName;
    }

    public int getSubNum() {
        return subnum;
    }

    public int getTrialLen() {
        return trialLen;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public long getValidTime() {
        return validTime;
    }

    public boolean isCanInvite() {
        return canInvite;
    }

    public boolean isIsPrompt() {
        return isPrompt;
    }

    public boolean isIsSourceType() {
        return isSourceType;
    }

    public boolean isLimitFlag() {
        return limitFlag;
    }

    public boolean isRequestReason() {
        return requestReason;
    }

    public boolean isdelete() {
        return isdelete;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to the caller's list also change
     * this circle's admins.
     */
    public void setAdminList(List<Admin> adminList) {
        this.adminList = adminList;
    }

    public void setAgentFee(String agentFee) {
        this.agentFee = agentFee;
    }

    /**
     * Passing null returns the field to its unset state.
     */
    public void setAppInvitation(Integer appInvitation) {
        this.appInvitation = appInvitation;
    }

    public void setApplyCredit(int applyCredit) {
        this.applyCredit = applyCredit;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setCanInvite(boolean canInvite) {
        this.canInvite = canInvite;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExitFlag(int exitFlag) {
        this.exitFlag = exitFlag;
    }

    /**
     * Accepts null, which getFatherId then returns unchanged.
     */
    public void setFatherId(Integer fatherId) {
        this.fatherId = fatherId;
    }

    public void setFathername(String fathername) {
        this.fathername = fathername;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInfoEx(int infoEx) {
        this.infoEx = infoEx;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public void setIsInvalid(boolean invalid) {
        isInvalid = invalid;
    }

    public void setIsPrompt(boolean prompt) {
        isPrompt = prompt;
    }

    public void setIsSourceType(boolean sourceType) {
        isSourceType = sourceType;
    }

    public void setIsTrade(boolean trade) {
        isTrade = trade;
    }

    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }

    public void setIspublish(int ispublish) {
        this.ispublish = ispublish;
    }

    public void setJoinCirclePrompt(String joinCirclePrompt) {
        this.joinCirclePrompt = joinCirclePrompt;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public void setLectureTime(long lectureTime) {
        this.lectureTime = lectureTime;
    }

    public void setLecturenum(int lecturenum) {
        this.lecturenum = lecturenum;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLimitFlag(boolean limitFlag) {
        this.limitFlag = limitFlag;
    }

    public void setMembernum(int membernum) {
        this.membernum = membernum;
    }

    public void setMenuTemplate(int menuTemplate) {
        this.menuTemplate = menuTemplate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOldPrice(double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPrivateLecture(int privateLecture) {
        this.privateLecture = privateLecture;
    }

    public void setRefuseContent(String refuseContent) {
        this.refuseContent = refuseContent;
    }

    public void setRequestReason(boolean requestReason) {
        this.requestReason = requestReason;
    }

    public void setShadowFlag(int shadowFlag) {
        this.shadowFlag = shadowFlag;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Accepts null and replaces the initial false.
     */
    public void setStructure(Boolean structure) {
        this.structure = structure;
    }

    public void setStructureName(String structureName) {
        this.structureName = structureName;
    }

    public void setSubnum(int subnum) {
        this.subnum = subnum;
    }

    public void setTrialLen(int trialLen) {
        this.trialLen = trialLen;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public void setisClick(boolean isClick) {
        this.isClick = isClick;
    }

    /**
     * Non-static inner class, so each Admin holds a reference to the LearningCircle that created
     * it: outside the class one is made with circle.new Admin(), and Java serialization of an
     * Admin also writes that enclosing circle.
     */
    public class Admin implements Serializable {
        private int userId;
        private String username;

        public int getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

}
