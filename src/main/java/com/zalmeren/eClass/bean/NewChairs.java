/*
 * Describes a list of lectures together with a single URL string, and also serves as local
 * storage. Only the nested LectureListEntity is mapped by ORMLite, to table tb_circle_lecture; the
 * outer NewChairs is never persisted. Each entity carries two identifiers: a database-generated
 * uId that is the table key, and a separate plain id column set by callers. Most fields are
 * columns named after the field, but checktime, score, publishtimestr, totalscore and checkRule
 * exist only in memory and come back at their defaults when a row is read.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

public class NewChairs {

    private String lectureUrl;

    /**
     * Null until setLectureList runs. getLectureList returns this same reference, so changes made
     * through the returned list affect this object.
     */
    private List<LectureListEntity> lectureList;

    public List<LectureListEntity> getLectureList() {
        return lectureList;
    }

    public String getLectureUrl() {
        return lectureUrl;
    }

    public void setLectureList(List<LectureListEntity> lectureList) {
        this.lectureList = lectureList;
    }

    public void setLectureUrl(String lectureUrl) {
        this.lectureUrl = lectureUrl;
    }

    @DatabaseTable(tableName = "tb_circle_lecture")
    public static class LectureListEntity {

        /**
         * generatedId makes this the table key. The database assigns it when the row is created
         * and ORMLite writes it back here, so on a new object it holds 0 until the object is saved
         * or setuId is called.
         */
        @DatabaseField(columnName = KEY_UID, generatedId = true)
        private int uId;
        @DatabaseField
        private int actualnum;
        @DatabaseField
        private int answernum;
        @DatabaseField
        private int asknum;
        @DatabaseField
        private int classifyId;
        @DatabaseField
        private String coverurl;
        @DatabaseField
        private String description;
        /**
         * An ordinary column, not the key. Nothing here declares it unique, so two saved rows may
         * share the same id and differ only in uId.
         */
        @DatabaseField
        private int id;
        @DatabaseField
        private boolean isdelete;
        @DatabaseField
        private boolean isTrade;
        @DatabaseField
        private boolean isSelect;     // 是否已经选课
        @DatabaseField
        private boolean isdisable;
        @DatabaseField
        private boolean istop;
        @DatabaseField
        private int joinnum;
        @DatabaseField
        private String name;
        @DatabaseField
        private int praisepoint;
        @DatabaseField
        private int specknum;
        @DatabaseField
        private int state;
        @DatabaseField
        private long updatetime;
        @DatabaseField
        private int userId;
        @DatabaseField
        private String useridentity;
        @DatabaseField
        private String useridentityDes;
        /**
         * Besides uId, this is the only column whose name is fixed by a constant, so other code
         * can refer to it through KEY_CIRCLEID.
         */
        @DatabaseField(columnName = KEY_CIRCLEID)
        private int circleId;
        @DatabaseField
        private int identityCheckFlag;
        @DatabaseField
        private String username;
        /**
         * endtime and starttime are stored exactly as given; nothing checks that endtime is not
         * before starttime.
         */
        @DatabaseField
        private long endtime;
        @DatabaseField
        private long starttime;
        @DatabaseField
        private int liveId;
        @DatabaseField
        private String tagname;
        @DatabaseField
        private int checkFlag;
        @DatabaseField
        private int publishFlag;
        @DatabaseField
        private String jobname;
        @DatabaseField
        private String officename;
        @DatabaseField
        private String workname;
        @DatabaseField
        private boolean teacherExist;
        /**
         * A long, unlike the int id and liveId, so it can hold values beyond 2147483647.
         */
        @DatabaseField
        private long goodsId;
        /**
         * Starts at -1 rather than 0, so a new entity whose setMemberTrade was never called can be
         * told apart from one explicitly set to 0. If the entity is saved untouched, -1 is the
         * value stored.
         */
        @DatabaseField
        private int memberTrade = -1;
        /**
         * A double, so an amount such as 0.1 is held in binary floating point and may not compare
         * exactly after arithmetic.
         */
        @DatabaseField
        private double price;
        @DatabaseField
        private int publicFlag;
        @DatabaseField
        private boolean ispublic;
        @DatabaseField
        private boolean manageType;
        /**
         * totalTime and learningTime are longs kept independently; the class does not compute one
         * from the other or compare them.
         */
        @DatabaseField
        private long totalTime;
        @DatabaseField
        private long learningTime;
        @DatabaseField
        private int searchFlag;
        @DatabaseField
        private int liveStyle;
        private long checktime;
        private double score;
        /**
         * Not persisted, unlike publishtime below. Nothing in the class converts between this
         * string and that long, so the two can disagree.
         */
        private String publishtimestr;
        @DatabaseField
        private long publishtime;
        /**
         * Held only in memory, like score, so a loaded entity reports 0.0 for both until they are
         * set.
         */
        private double totalscore;
        /**
         * Persisted, while checkRule two lines down is not, so only this rule value survives a
         * save and reload.
         */
        @DatabaseField
        private double durationRule;
        private double checkRule;

        /**
         * Getters return the in-memory field. For an entity read from the table that is the column
         * value; for an unsaved one it is the Java default or the value last set.
         */
        public int getActualnum() {
            return actualnum;
        }

        public int getAnswernum() {
            return answernum;
        }

        public int getAsknum() {
            return asknum;
        }

        public int getClassifyId() {
            return classifyId;
        }

        public String getCoverurl() {
            return coverurl;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns isTrade under a get prefix, while most boolean getters here start with is, so
         * code that finds accessors by name must look for getIsTrade.
         */
        public boolean getIsTrade() {
            return isTrade;
        }

        /**
         * Reads isdelete. The name is "is" plus the field name, giving isIsdelete, and the
         * matching setter is setIsdelete.
         */
        public boolean isIsdelete() {
            return isdelete;
        }

        public boolean isIsdisable() {
            return isdisable;
        }

        public boolean isIstop() {
            return istop;
        }

        public int getJoinnum() {
            return joinnum;
        }

        public String getName() {
            return name;
        }

        public int getPraisepoint() {
            return praisepoint;
        }

        public int getSpecknum() {
            return specknum;
        }

        public int getState() {
            return state;
        }

        public long getUpdatetime() {
            return updatetime;
        }

        public int getUserId() {
            return userId;
        }

        public String getUseridentity() {
            return useridentity;
        }

        public String getUseridentityDes() {
            return useridentityDes;
        }

        public int getIdentityCheckFlag() {
            return identityCheckFlag;
        }

        public String getUsername() {
            return username;
        }

        /**
         * Setters change the field in memory only; a change reaches the table only when the entity
         * is saved again through its DAO.
         */
        public void setActualnum(int actualnum) {
            this.actualnum = actualnum;
        }

        public void setAnswernum(int answernum) {
            this.answernum = answernum;
        }

        public void setAsknum(int asknum) {
            this.asknum = asknum;
        }

        public void setClassifyId(int classifyId) {
            this.classifyId = classifyId;
        }

        public void setCoverurl(String coverurl) {
            this.coverurl = coverurl;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsTrade(boolean isTrade) {
            this.isTrade = isTrade;
        }

        public void setIsdelete(boolean isdelete) {
            this.isdelete = isdelete;
        }

        public void setIsdisable(boolean isdisable) {
            this.isdisable = isdisable;
        }

        public void setIstop(boolean istop) {
            this.istop = istop;
        }

        public void setJoinnum(int joinnum) {
            this.joinnum = joinnum;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPraisepoint(int praisepoint) {
            this.praisepoint = praisepoint;
        }

        public void setSpecknum(int specknum) {
            this.specknum = specknum;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setUpdatetime(long updatetime) {
            this.updatetime = updatetime;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUseridentity(String useridentity) {
            this.useridentity = useridentity;
        }

        public void setUseridentityDes(String useridentityDes) {
            this.useridentityDes = useridentityDes;
        }

        public void setIdentityCheckFlag(int identityCheckFlag) {
            this.identityCheckFlag = identityCheckFlag;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * Includes every persisted field except uId, publishtime and durationRule, and none of the
         * in-memory-only ones, so log output shows neither the table key nor those values.
         */
        @Override
        public String toString() {
            return "LectureListEntity{" +
                    "actualnum=" + actualnum +
                    ", answernum=" + answernum +
                    ", asknum=" + asknum +
                    ", classifyId=" + classifyId +
                    ", coverurl='" + coverurl + '\'' +
                    ", description='" + description + '\'' +
                    ", id=" + id +
                    ", isdelete=" + isdelete +
                    ", isdisable=" + isdisable +
                    ", istop=" + istop +
                    ", joinnum=" + joinnum +
                    ", name='" + name + '\'' +
                    ", praisepoint=" + praisepoint +
                    ", specknum=" + specknum +
                    ", state=" + state +
                    ", updatetime=" + updatetime +
                    ", userId=" + userId +
                    ", useridentity='" + useridentity + '\'' +
                    ", useridentityDes='" + useridentityDes + '\'' +
                    ", identityCheckFlag=" + identityCheckFlag +
                    ", username='" + username + '\'' +
                    ", endtime=" + endtime +
                    ", starttime=" + starttime +
                    ", liveId=" + liveId +
                    ", tagname='" + tagname + '\'' +
                    ", checkFlag=" + checkFlag +
                    ", publishFlag=" + publishFlag +
                    ", jobname='" + jobname + '\'' +
                    ", officename='" + officename + '\'' +
                    ", workname='" + workname + '\'' +
                    ", teacherExist=" + teacherExist +
                    ", goodsId=" + goodsId +
                    ", memberTrade=" + memberTrade +
                    ", price=" + price +
                    ", isTrade=" + isTrade +
                    ", publicFlag=" + publicFlag +
                    ", ispublic=" + ispublic +
                    ", isSelect=" + isSelect +
                    ", manageType=" + manageType +
                    ", totalTime=" + totalTime +
                    ", learningTime=" + learningTime +
                    ", searchFlag=" + searchFlag +
                    ", liveStyle=" + liveStyle +
                    ", circleId=" + circleId +
                    '}';
        }

        /**
         * Pair for the isSelect field: isSelect() reads it and setSelect writes it, with the "is"
         * dropped from the setter name.
         */
        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public long getEndtime() {
            return endtime;
        }

        public void setEndtime(long endtime) {
            this.endtime = endtime;
        }

        public long getStarttime() {
            return starttime;
        }

        public void setStarttime(long starttime) {
            this.starttime = starttime;
        }

        public int getLiveId() {
            return liveId;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public int getCheckFlag() {
            return checkFlag;
        }

        public void setCheckFlag(int checkFlag) {
            this.checkFlag = checkFlag;
        }

        public int getPublishFlag() {
            return publishFlag;
        }

        public void setPublishFlag(int publishFlag) {
            this.publishFlag = publishFlag;
        }

        public String getJobname() {
            return jobname;
        }

        public void setJobname(String jobname) {
            this.jobname = jobname;
        }

        public String getOfficename() {
            return officename;
        }

        public void setOfficename(String officename) {
            this.officename = officename;
        }

        public String getWorkname() {
            return workname;
        }

        public void setWorkname(String workname) {
            this.workname = workname;
        }

        public boolean isTeacherExist() {
            return teacherExist;
        }

        public void setTeacherExist(boolean teacherExist) {
            this.teacherExist = teacherExist;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public int getMemberTrade() {
            return memberTrade;
        }

        public void setMemberTrade(int memberTrade) {
            this.memberTrade = memberTrade;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        /**
         * ispublic is a boolean and publicFlag is a separate int. Neither accessor reads the other
         * field, so setting one leaves the other unchanged.
         */
        public boolean getIspublic() {
            return ispublic;
        }

        public void setIspublic(boolean ispublic) {
            this.ispublic = ispublic;
        }

        public int getPublicFlag() {
            return publicFlag;
        }

        public void setPublicFlag(int publicFlag) {
            this.publicFlag = publicFlag;
        }

        public boolean isManageType() {
            return manageType;
        }

        public void setManageType(boolean manageType) {
            this.manageType = manageType;
        }

        public long getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(long totalTime) {
            this.totalTime = totalTime;
        }

        public long getLearningTime() {
            return learningTime;
        }

        public void setLearningTime(long learningTime) {
            this.learningTime = learningTime;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }

        /**
         * Returns the generated key, which is 0 until the entity has been created in the table or
         * setuId has been called.
         */
        public int getuId() {
            return uId;
        }

        public void setuId(int uId) {
            this.uId = uId;
        }

        public int getLiveStyle() {
            return liveStyle;
        }

        public void setLiveStyle(int liveStyle) {
            this.liveStyle = liveStyle;
        }

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public long getPublishtime() {
            return publishtime;
        }

        public void setPublishtime(long publishtime) {
            this.publishtime = publishtime;
        }

        public String getPublishtimestr() {
            return publishtimestr;
        }

        public void setPublishtimestr(String publishtimestr) {
            this.publishtimestr = publishtimestr;
        }

        public double getTotalscore() {
            return totalscore;
        }

        public void setTotalscore(double totalscore) {
            this.totalscore = totalscore;
        }

        public double getDurationRule() {
            return durationRule;
        }

        public void setDurationRule(double durationRule) {
            this.durationRule = durationRule;
        }

        /**
         * Held only in memory, so a value set here is lost when the entity is saved and read back;
         * the same holds for checktime, score and totalscore.
         */
        public double getCheckRule() {
            return checkRule;
        }

        public void setCheckRule(double checkRule) {
            this.checkRule = checkRule;
        }

        public long getChecktime() {
            return checktime;
        }

        public void setChecktime(long checktime) {
            this.checktime = checktime;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        /**
         * Declared after the annotations that use them, which is legal because they are
         * compile-time constants. The annotations on uId and circleId read these strings, so
         * editing them changes the column names.
         */
        public static final String KEY_CIRCLEID = "circleId";
        public static final String KEY_UID = "uId";
    }
}
