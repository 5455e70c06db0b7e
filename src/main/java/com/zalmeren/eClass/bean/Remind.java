/*
 * An ORMLite entity for the tb_remind table: each annotated field is one column, named by a KEY_
 * constant. ORMLite builds instances through the implicit no-argument constructor and fills the
 * fields directly, so adding a constructor with parameters would also require an explicit
 * no-argument one. Every method reads or writes a single field, except toString, which reads them
 * all.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**日程提醒本地数据实体
 */
@DatabaseTable(tableName = "tb_remind")
public class Remind {
    /**
     * Each KEY_ value is the column name used in the annotations below. Renaming a value renames
     * the column, so tables already created under the old name no longer match unless the database
     * is migrated.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_USERID = "userId";
    public static final String KEY_TYPE = "type";
    public static final String KEY_STATE = "state";
    public static final String KEY_START_TIME = "startTime";
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_REMIND_TIME = "remindTime";
    public static final String KEY_CONTENT = "content";
    /**
     * Private, unlike the other keys, so only code inside this class can refer to this column name
     * through the constant.
     */
    private static final String KEY_TITLE_NAME = "titleName";
    public static final String KEY_LECTUREID = "lectureId";
    public static final String KEY_LIVEID = "liveId";
    public static final String KEY_CIRCLEID = "circleId";
    public static final String KEY_EXAMID = "examId";


    /**
     * generatedId lets the database assign the key on insert, and ORMLite writes it back into this
     * field after create. Before the insert the field reads 0.
     */
    @DatabaseField(columnName = KEY_ID, generatedId = true)
    private int id;

    /**
     * Stored as a String, as are lectureId and liveId, while circleId and examId are ints that
     * default to 0 when never set.
     */
    @DatabaseField(columnName = KEY_USERID)
    private String userId;

    @DatabaseField(columnName = KEY_TYPE)
    private int type;

    /**
     * startTime, endTime and remindTime are longs that default to 0 when a row is created without
     * them.
     */
    @DatabaseField(columnName = KEY_START_TIME)
    private long startTime;

    @DatabaseField(columnName = KEY_END_TIME)
    private long endTime;

    @DatabaseField(columnName = KEY_REMIND_TIME)
    private long remindTime;

    @DatabaseField(columnName = KEY_CONTENT)
    private String content;

    @DatabaseField(columnName = KEY_TITLE_NAME)
    private String titleName;

    @DatabaseField(columnName = KEY_LECTUREID)
    private String lectureId;

    @DatabaseField(columnName = KEY_LIVEID)
    private String liveId;

    @DatabaseField(columnName = KEY_CIRCLEID)
    private int circleId;

    @DatabaseField(columnName = KEY_STATE)
    private int state;

    @DatabaseField(columnName = KEY_EXAMID)
    private int examId;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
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

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    /**
     * Covers all thirteen columns. String columns are quoted, so a null userId prints as 'null'.
     */
    @Override
    public String toString() {
        return "Remind{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", type=" + type +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", remindTime=" + remindTime +
                ", content='" + content + '\'' +
                ", titleName='" + titleName + '\'' +
                ", lectureId='" + lectureId + '\'' +
                ", liveId='" + liveId + '\'' +
                ", circleId=" + circleId +
                ", state=" + state +
                ", examId=" + examId +
                '}';
    }
}
