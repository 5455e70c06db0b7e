/*
 * A mutable data holder for one record. Its own fields cover playback and learning settings,
 * counters, flags, identifiers, strings and lists, and its static nested types describe the
 * entries held in the list fields and in the lecture field. Gson's SerializedName annotation is
 * imported and used on nested fields, so the class is mapped to and from JSON by Gson. Under
 * Gson's default reflective mapping, each JSON key fills the field of the same name, and a missing
 * key leaves that field at its initial value. Every method reads or writes a single field, so no
 * call order matters and instances share no state. List getters hand back the stored list itself.
 */
package com.zalmeren.eClass.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RecordInfoResult {
    /**
     * A float, so fractions are kept. When never set it reads 0.0f, the same way every unset int,
     * long or boolean field here reads 0 or false.
     */
    private float durationRule;
    private int volume;
    private int scriptSize;
    private int totalTime;
    /**
     * A long, while totalTime is an int. An expression that mixes the two widens totalTime to
     * long, and storing the result back into an int needs an explicit cast.
     */
    private long learningTime;
    private int audioId;
    /**
     * A single string, kept apart from the tracks list. setTrack(String) writes this field, and
     * the setTrack(List) overload writes tracks instead.
     */
    private String track;
    private int trackSize;
    private String learningBlock;
    private String script;
    private String recordOrder;
    private boolean foregroundLearning;
    private int actTimes;
    private int searchFlag;
    /**
     * Boxed, unlike the other numeric fields, so an unset value reads as null instead of 0.
     * Unboxing getSpeedup() into an int throws NullPointerException in that case.
     */
    private Integer speedup;
    private String name;
    private boolean manageType;
    private int rollType;
    private int latestPoint;
    /**
     * Read through isCenter() and written through setIsCenter(). Gson works on the field itself,
     * so with default naming the JSON key is isCenter whatever the accessors are called.
     */
    private boolean isCenter;
    private int rollFreq;
    /**
     * Boxed like speedup, so null means no value was set. Callers must null-check before unboxing,
     * or a NullPointerException is thrown.
     */
    private Integer rollBack;
    private int likeFlag;
    private int joinFlag;
    private long goodsId;
    private int source;
    private long maxLearningTime;
    private boolean jumpStudy;
    private String takeQuizList;
    private int joinFlagEX;
    private boolean favoriteflag;
    /**
     * Starts as an empty list, not null. Gson builds this class through its implicit no-argument
     * constructor, so the initializer runs and getTracks returns an empty list when the JSON has
     * no tracks key.
     */
    private List<String> tracks = new ArrayList<>();
    /**
     * Unlike tracks, this list and the four below start as null and stay null unless set, so
     * callers must check for null before iterating.
     */
    private List<CircleListBean> circleList;
    private List<LectureSource> sourceList;
    private List<QueBean> queList;
    private List<MarkBean> markList;
    private List<ExamBean> examList;
    private int publicFlag;
    /**
     * Independent of LectureBean's own liveId field; nothing in this class copies one into the
     * other.
     */
    private int liveId;
    private boolean isdelete;
    /**
     * Null until set or filled by Gson, so a chained call such as getLecture().getName() needs a
     * null check first.
     */
    private LectureBean lecture;
    private int id;
    private String audioUrl;

    public int getSearchFlag() {
        return searchFlag;
    }

    public void setSearchFlag(int searchFlag) {
        this.searchFlag = searchFlag;
    }

    /**
     * Returns the isCenter field as is; false when it was never set.
     */
    public boolean isCenter() {
        return isCenter;
    }

    /**
     * The setter name keeps the Is prefix of the field, while the getter drops it.
     */
    public void setIsCenter(boolean center) {
        this.isCenter = center;
    }

    public int getTrackSize() {
        return trackSize;
    }

    public void setTrackSize(int trackSize) {
        this.trackSize = trackSize;
    }

    public String getTakeQuizList() {
        return takeQuizList;
    }

    public void setTakeQuizList(String takeQuizList) {
        this.takeQuizList = takeQuizList;
    }

    public long getMaxLearningTime() {
        return maxLearningTime;
    }

    public void setMaxLearningTime(long maxLearningTime) {
        this.maxLearningTime = maxLearningTime;
    }

    public int getActTimes() {
        return actTimes;
    }

    public void setActTimes(int actTimes) {
        this.actTimes = actTimes;
    }

    public int getJoinFlagEX() {
        return joinFlagEX;
    }

    public void setJoinFlagEX(int joinFlagEX) {
        this.joinFlagEX = joinFlagEX;
    }

    public int getJoinFlag() {
        return joinFlag;
    }

    public void setJoinFlag(int joinFlag) {
        this.joinFlag = joinFlag;
    }

    public int getScriptSize() {
        return scriptSize;
    }

    public void setScriptSize(int scriptSize) {
        this.scriptSize = scriptSize;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * Static, so it holds no reference to an enclosing RecordInfoResult. Gson can create instances
     * on its own through the implicit no-argument constructor, as it does for the other nested
     * types.
     */
    public static class CircleListBean {
        private String joinCirclePrompt;
        private String icon;
        private boolean requestReason;
        /**
         * SerializedName fixes the JSON key to id even if a field naming policy is set on the Gson
         * instance; the annotation on name below does the same.
         */
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;

        public String getJoinCirclePrompt() {
            return joinCirclePrompt;
        }

        public void setJoinCirclePrompt(String joinCirclePrompt) {
            this.joinCirclePrompt = joinCirclePrompt;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public boolean isRequestReason() {
            return requestReason;
        }

        public void setRequestReason(boolean requestReason) {
            this.requestReason = requestReason;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The type of the lecture field. It stores prices as doubles, times as longs and identifiers
     * as int or long, and three of its fields carry explicit JSON keys.
     */
    public static class LectureBean {
        private String comment;
        /**
         * A double, as are promotionPrice and oldPrice. Binary floating point cannot hold most
         * decimal fractions exactly; for example, 0.1 + 0.2 evaluates to 0.30000000000000004. Sums
         * and equality tests on these prices can therefore show rounding.
         */
        private double price;
        private String jobname;
        private int identityCheckFlag;
        private int praisepoint;
        private int state;
        private String description;
        private String workname;
        private String tagname;
        /**
         * Read through getIsTrade() and set through setIsTrade(). Gson ignores both accessors and
         * maps the field directly.
         */
        private boolean isTrade;
        private String goodsInfo;
        private int userId;
        private String username;
        private double promotionPrice;
        private long starttime;
        private long invalidTime;
        @SerializedName("id")
        private int id;
        /**
         * A long, matching the outer goodsId, so the value carries over without a cast.
         */
        private long goodsId;
        private String coverurl;
        private int joinnum;
        @SerializedName("name")
        private String name;
        private String userdescription;
        private double oldPrice;
        /**
         * The annotation fixes the JSON key to liveId regardless of the naming policy. The value
         * is separate from RecordInfoResult's own liveId.
         */
        @SerializedName("liveId")
        private int liveId;
        private long validTime;
        private int trialLen;

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getJobname() {
            return jobname;
        }

        public void setJobname(String jobname) {
            this.jobname = jobname;
        }

        public int getIdentityCheckFlag() {
            return identityCheckFlag;
        }

        public void setIdentityCheckFlag(int identityCheckFlag) {
            this.identityCheckFlag = identityCheckFlag;
        }

        public int getPraisepoint() {
            return praisepoint;
        }

        public void setPraisepoint(int praisepoint) {
            this.praisepoint = praisepoint;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getWorkname() {
            return workname;
        }

        public void setWorkname(String workname) {
            this.workname = workname;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public boolean getIsTrade() {
            return isTrade;
        }

        public void setIsTrade(boolean isTrade) {
            this.isTrade = isTrade;
        }

        public String getGoodsInfo() {
            return goodsInfo;
        }

        public void setGoodsInfo(String goodsInfo) {
            this.goodsInfo = goodsInfo;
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

        public double getPromotionPrice() {
            return promotionPrice;
        }

        public void setPromotionPrice(double promotionPrice) {
            this.promotionPrice = promotionPrice;
        }

        public long getStarttime() {
            return starttime;
        }

        public void setStarttime(long starttime) {
            this.starttime = starttime;
        }

        public long getInvalidTime() {
            return invalidTime;
        }

        public void setInvalidTime(long invalidTime) {
            this.invalidTime = invalidTime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public String getCoverurl() {
            return coverurl;
        }

        public void setCoverurl(String coverurl) {
            this.coverurl = coverurl;
        }

        public int getJoinnum() {
            return joinnum;
        }

        public void setJoinnum(int joinnum) {
            this.joinnum = joinnum;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUserdescription() {
            return userdescription;
        }

        public void setUserdescription(String userdescription) {
            this.userdescription = userdescription;
        }

        public double getOldPrice() {
            return oldPrice;
        }

        public void setOldPrice(double oldPrice) {
            this.oldPrice = oldPrice;
        }

        public int getTrialLen() {
            return trialLen;
        }

        public void setTrialLen(int trialLen) {
            this.trialLen = trialLen;
        }

        public int getLiveId() {
            return liveId;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public long getValidTime() {
            return validTime;
        }

        public void setValidTime(long validTime) {
            this.validTime = validTime;
        }
    }

    /**
     * The element type of queList. Every field is a primitive or a String; deadline, publishTime
     * and submitTime are the three long fields.
     */
    public static class QueBean {
        private String userName;
        private long deadline;
        private long publishTime;
        private long submitTime;
        private String lectureName;
        private String examName;
        private int paperId;
        private int examId;
        private int state;
        private int lectureId;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public long getDeadline() {
            return deadline;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }

        public long getSubmitTime() {
            return submitTime;
        }

        public void setSubmitTime(long submitTime) {
            this.submitTime = submitTime;
        }

        public String getLectureName() {
            return lectureName;
        }

        public void setLectureName(String lectureName) {
            this.lectureName = lectureName;
        }

        public String getExamName() {
            return examName;
        }

        public void setExamName(String examName) {
            this.examName = examName;
        }

        public int getPaperId() {
            return paperId;
        }

        public void setPaperId(int paperId) {
            this.paperId = paperId;
        }

        public int getExamId() {
            return examId;
        }

        public void setExamId(int examId) {
            this.examId = examId;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getLectureId() {
            return lectureId;
        }

        public void setLectureId(int lectureId) {
            this.lectureId = lectureId;
        }
    }

    /**
     * The element type of markList. It shares most field names with ExamBean, but limitTime is an
     * int and checkRule a double here, while ExamBean uses long and float and adds endTime. Moving
     * values between the two types needs conversion.
     */
    public static class MarkBean {
        private long deadline;
        private String examTitle;
        private int examType;
        /**
         * An int, so copying ExamBean's long limitTime into it needs a cast, which keeps only the
         * low 32 bits. For example, a value of 2^31 becomes -2147483648.
         */
        private int limitTime;
        /**
         * A double. Assigning it to ExamBean's float checkRule needs an explicit cast.
         */
        private double checkRule;
        private int examId;
        private int userId;
        private int liveId;
        private long publishTime;

        public long getDeadline() {
            return deadline;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public String getExamTitle() {
            return examTitle;
        }

        public void setExamTitle(String examTitle) {
            this.examTitle = examTitle;
        }

        public int getExamType() {
            return examType;
        }

        public void setExamType(int examType) {
            this.examType = examType;
        }

        public int getLimitTime() {
            return limitTime;
        }

        public void setLimitTime(int limitTime) {
            this.limitTime = limitTime;
        }

        public double getCheckRule() {
            return checkRule;
        }

        public void setCheckRule(double checkRule) {
            this.checkRule = checkRule;
        }

        public int getExamId() {
            return examId;
        }

        public void setExamId(int examId) {
            this.examId = examId;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getLiveId() {
            return liveId;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }
    }
    /**
     * The element type of examList. It carries endTime in addition to the fields it shares with
     * MarkBean.
     */
    public static class ExamBean {
        private long deadline;
        private long endTime;
        private String examTitle;
        private int examType;
        /**
         * A long. An int from MarkBean widens into it without a cast or any loss.
         */
        private long limitTime;
        /**
         * A float keeps about seven significant digits. For example, the double 0.123456789 cast
         * to float becomes roughly 0.12345679.
         */
        private float checkRule;
        private int examId;
        private int userId;
        private int liveId;
        private long publishTime;

        public long getDeadline() {
            return deadline;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getExamTitle() {
            return examTitle;
        }

        public void setExamTitle(String examTitle) {
            this.examTitle = examTitle;
        }

        public int getExamType() {
            return examType;
        }

        public void setExamType(int examType) {
            this.examType = examType;
        }

        public long getLimitTime() {
            return limitTime;
        }

        public void setLimitTime(long limitTime) {
            this.limitTime = limitTime;
        }

        public float getCheckRule() {
            return checkRule;
        }

        public void setCheckRule(float checkRule) {
            this.checkRule = checkRule;
        }

        public int getExamId() {
            return examId;
        }

        public void setExamId(int examId) {
            this.examId = examId;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getLiveId() {
            return liveId;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }
    }


    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isManageType() {
        return manageType;
    }

    public void setManageType(boolean manageType) {
        this.manageType = manageType;
    }

    /**
     * Returns the stored list or null. Changes made through the returned list change this object,
     * since no copy is made.
     */
    public List<ExamBean> getExamList() {
        return examList;
    }

    /**
     * Stores the caller's list by reference; later changes the caller makes to that list show up
     * here.
     */
    public void setExamList(List<ExamBean> examList) {
        this.examList = examList;
    }

    public List<MarkBean> getMarkList() {
        return markList;
    }

    public void setMarkList(List<MarkBean> markList) {
        this.markList = markList;
    }

    public boolean isForegroundLearning() {
        return foregroundLearning;
    }

    public void setForegroundLearning(boolean foregroundLearning) {
        this.foregroundLearning = foregroundLearning;
    }

    public String getRecordOrder() {
        return recordOrder;
    }

    public void setRecordOrder(String recordOrder) {
        this.recordOrder = recordOrder;
    }

    public String getLearningBlock() {
        return learningBlock;
    }

    public void setLearningBlock(String learningBlock) {
        this.learningBlock = learningBlock;
    }

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    /**
     * Like the other list getters, this returns null when queList was never set.
     */
    public List<QueBean> getQueList() {
        return queList;
    }

    public void setQueList(List<QueBean> queList) {
        this.queList = queList;
    }

    public int getPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(int publicFlag) {
        this.publicFlag = publicFlag;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    /**
     * Returns the live list, which is the empty initial list unless it was replaced. Adding to it
     * changes this object.
     */
    public List<String> getTracks() {
        return tracks;
    }

    /**
     * An overload of setTrack chosen by argument type. A List argument replaces tracks, which
     * getTracks then returns, while a String argument goes to the other overload and sets track.
     */
    public void setTrack(List<String> tracks) {
        this.tracks = tracks;
    }

    public float getDurationRule() {
        return durationRule;
    }

    public void setDurationRule(float durationRule) {
        this.durationRule = durationRule;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Null unless set. Each CircleListBean in the list has its id and name keys fixed by
     * annotation.
     */
    public List<CircleListBean> getCircleList() {
        return circleList;
    }

    public void setCircleList(List<CircleListBean> circleList) {
        this.circleList = circleList;
    }

    /**
     * Returns null when no value was set. Compare with equals, or null-check before assigning the
     * result to an int.
     */
    public Integer getSpeedup() {
        return speedup;
    }

    public void setSpeedup(Integer speedup) {
        this.speedup = speedup;
    }

    public Integer getRollBack() {
        return rollBack;
    }

    public void setRollBack(Integer rollBack) {
        this.rollBack = rollBack;
    }

    public int getLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(int likeFlag) {
        this.likeFlag = likeFlag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRollType() {
        return rollType;
    }

    public void setRollType(int rollType) {
        this.rollType = rollType;
    }

    public int getLatestPoint() {
        return latestPoint;
    }

    public void setLatestPoint(int latestPoint) {
        this.latestPoint = latestPoint;
    }

    public int getRollFreq() {
        return rollFreq;
    }

    public void setRollFreq(int rollFreq) {
        this.rollFreq = rollFreq;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public long getLearningTime() {
        return learningTime;
    }

    public void setLearningTime(long learningTime) {
        this.learningTime = learningTime;
    }

    public boolean isJumpStudy() {
        return jumpStudy;
    }

    public void setJumpStudy(boolean jumpStudy) {
        this.jumpStudy = jumpStudy;
    }

    /**
     * The getter is named isIsdelete because it prefixes is to the field name isdelete. Gson still
     * maps the JSON key isdelete to the field.
     */
    public boolean isIsdelete() {
        return isdelete;
    }

    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    /**
     * Returns the nested lecture object itself, not a copy, so setters called on it change this
     * record.
     */
    public LectureBean getLecture() {
        return lecture;
    }

    public void setLecture(LectureBean lecture) {
        this.lecture = lecture;
    }

    public List<LectureSource> getSourceList() {
        return sourceList;
    }

    public void setSourceList(List<LectureSource> sourceList) {
        this.sourceList = sourceList;
    }

    /**
     * Reads false when favoriteflag was never set, because boolean fields default to false.
     */
    public boolean isFavoriteflag() {
        return favoriteflag;
    }

    public void setFavoriteflag(boolean favoriteflag) {
        this.favoriteflag = favoriteflag;
    }
}
