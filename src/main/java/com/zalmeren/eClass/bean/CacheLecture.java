/*
 * ORMLite-mapped row for a downloaded lecture, holding ids, display text, download state and
 * progress. The KEY_ constants are the column names used by the @DatabaseField annotations, so
 * query code can refer to the same strings; changing a constant changes the column its field maps
 * to. Fields without the annotation live only in memory and are lost when a row is reloaded.
 * toString dumps every field for logging.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Rows go to table tb_cache_lecture; ORMLite builds instances by reflection, which works because
 * the class keeps the implicit no-argument constructor.
 */
@DatabaseTable(tableName = "tb_cache_lecture")
public class CacheLecture {

    /**
     * Column names shared by the annotations below and any query code; each value must match the
     * persisted schema.
     */
    public static final String KEY_SAVEFILE = "savefile";
    public static final String KEY_LECTUREID = "lectureId";
    public static final String KEY_LIVEID = "liveId";
    public static final String KEY_CIRCLEID = "circleId";
    public static final String KEY_JOBNAME = "jobname";
    public static final String KEY_TAGNAME = "tagname";
    public static final String KEY_COVERURL = "coverurl";
    public static final String KEY_NAME = "name";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_IDENTITYCHECKFLAG = "identityCheckFlag";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ISSELECT = "isSelect";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_LECTURESIZE = "lectureSize";
    public static final String KEY_PERCENTAGE = "percentage";
    public static final String KEY_ID = "id";
    public static final String KEY_USERID = "userId";

    /**
     * Download-state codes stored in type. The numbers are not in queue order, so sorting
     * ascending by type lists downloading (1), then waiting (2), then finished (3).
     */
    public static final int TYPE_CACHE_WAIT = 2;//等待下载
    public static final int TYPE_CACHE_BEING = 1;//下载中
    public static final int TYPE_CACHE_FINISH = 3;//下载完成

    /**
     * Primary key generated by the database on insert; a new object holds 0 until ORMLite's create
     * call writes the generated value back into it.
     */
    @DatabaseField(columnName = KEY_ID,
            generatedId = true)
    private int id;

    /**
     * Lecture and live identifiers are strings while circleId is an int, so the former must be
     * compared with equals rather than ==.
     */
    @DatabaseField(columnName = KEY_LECTUREID)
    private String lectureId;

    @DatabaseField(columnName = KEY_LIVEID)
    private String liveId;

    @DatabaseField(columnName = KEY_CIRCLEID)
    private int circleId;

    /**
     * Owner of the cached entry, stored as its own column so rows can be filtered per user.
     */
    @DatabaseField(columnName = KEY_USERID)
    private String userId;

    @DatabaseField(columnName = KEY_SAVEFILE)
    private String savefile;

    @DatabaseField(columnName = KEY_COVERURL)
    private String coverurl;

    @DatabaseField(columnName = KEY_NAME)
    private String name;

    @DatabaseField(columnName = KEY_DESCRIPTION)
    private String description;

    @DatabaseField(columnName = KEY_USERNAME)
    private String username;

    @DatabaseField(columnName = KEY_IDENTITYCHECKFLAG)
    private int identityCheckFlag;

    @DatabaseField(columnName = KEY_JOBNAME)
    private String jobname;

    @DatabaseField(columnName = KEY_TAGNAME)
    private String tagname;

    @DatabaseField(columnName = KEY_TYPE) // 1/2/3, 下载中/等待下载/下载完成
    private int type;

    /**
     * The selection flag is persisted too, so a checked state survives reloading the row from the
     * table.
     */
    @DatabaseField(columnName = KEY_ISSELECT)
    private boolean isSelect;

    /**
     * progress is an int column while lectureSize and percentage are free-form strings; nothing
     * here keeps the three consistent, so writers must update them together.
     */
    @DatabaseField(columnName = KEY_PROGRESS)
    private int progress;

    @DatabaseField(columnName = KEY_LECTURESIZE)
    private String lectureSize;

    @DatabaseField(columnName = KEY_PERCENTAGE)
    private String percentage;

    private int joinnum;

    private int praisepoint;

    private long starttime;

    private int state;

    private String workname;

    public int getCircleId() {
        return circleId;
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

    public int getIdentityCheckFlag() {
        return identityCheckFlag;
    }

    public String getJobname() {
        return jobname;
    }

    public int getJoinnum() {
        return joinnum;
    }

    public String getLectureId() {
        return lectureId;
    }

    public String getLectureSize() {
        return lectureSize;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getName() {
        return name;
    }

    public String getPercentage() {
        return percentage;
    }

    public int getPraisepoint() {
        return praisepoint;
    }

    public int getProgress() {
        return progress;
    }

    public String getSavefile() {
        return savefile;
    }

    public long getStarttime() {
        return starttime;
    }

    public int getState() {
        return state;
    }

    public String getTagname() {
        return tagname;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getWorkname() {
        return workname;
    }

    /**
     * The boolean getter is named after the field, with setter setSelect; together the pair
     * follows the bean convention for a property called select.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Overwriting id on an entity that is later passed to an ORMLite update changes which row the
     * update targets.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setIdentityCheckFlag(int identityCheckFlag) {
        this.identityCheckFlag = identityCheckFlag;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public void setJoinnum(int joinnum) {
        this.joinnum = joinnum;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public void setLectureSize(String lectureSize) {
        this.lectureSize = lectureSize;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setPraisepoint(int praisepoint) {
        this.praisepoint = praisepoint;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSavefile(String savefile) {
        this.savefile = savefile;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWorkname(String workname) {
        this.workname = workname;
    }

    /**
     * Concatenates every field, persisted and in-memory alike, in a fixed order starting with
     * liveId; null strings print as null inside the quotes.
     */
    @Override
    public String toString() {
        return "CacheLecture{" +
                "liveId='" + liveId + '\'' +
                ", lectureId='" + lectureId + '\'' +
                ", circleId=" + circleId +
                ", userId='" + userId + '\'' +
                ", savefile='" + savefile + '\'' +
                ", coverurl='" + coverurl + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", username='" + username + '\'' +
                ", identityCheckFlag=" + identityCheckFlag +
                ", jobname='" + jobname + '\'' +
                ", tagname='" + tagname + '\'' +
                ", type=" + type +
                ", isSelect=" + isSelect +
                ", progress=" + progress +
                ", lectureSize='" + lectureSize + '\'' +
                ", percentage='" + percentage + '\'' +
                ", id=" + id +
                ", joinnum=" + joinnum +
                ", praisepoint=" + praisepoint +
                ", starttime=" + starttime +
                ", state=" + state +
                ", workname='" + workname + '\'' +
                '}';
    }
}
