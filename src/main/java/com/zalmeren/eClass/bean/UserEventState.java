/*
 * Records a user's learning progress as a row of tb_userEvent through ORMLite: a learning fragment
 * string, a learning duration, a progress value, a type, and live, lecture and circle ids. Every
 * field is a column named by one of the constants, so queries and annotations share one spelling.
 * userId is the id column, so the table keeps at most one row per user.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_userEvent")
public class UserEventState {
    /**
     * Each constant must equal the columnName used below; changing a value renames the column, and
     * the new name no longer matches tables already created.
     */
    public static final String LEARNINGFRAGMENT = "learningFragment";
    public static final String LEARNINGTIME = "learningTime";
    public static final String LATESTPOINT = "latestPoint";
    public static final String TYPE = "type";
    public static final String USERID = "userId";
    public static final String LIVEID = "liveId";
    public static final String LECTUREID = "lectureId";
    public static final String CIRCLEID = "circleId";

    @DatabaseField(columnName = LEARNINGFRAGMENT)
    private String learningFragment;
    /**
     * learningTime and latestPoint are int and read 0 until set; no range is checked on either.
     */
    @DatabaseField(columnName = LEARNINGTIME)
    private int learningTime;//课程学习时长
    @DatabaseField(columnName = LATESTPOINT)
    private int latestPoint;//学习进度
    @DatabaseField(columnName = TYPE)
    private String type;
    /**
     * Because userId is the primary key, a second record for the same userId maps to the same row
     * even when liveId or lectureId differ, so progress for different lectures cannot be kept as
     * separate rows.
     */
    @DatabaseField(columnName = USERID, id = true)
    private String userId;  //用户记录
    @DatabaseField(columnName = LIVEID)
    private String liveId;//课堂Id
    @DatabaseField(columnName = LECTUREID)
    private String lectureId;//课程Id
    @DatabaseField(columnName = CIRCLEID)
    private String circleId;//院校Id

    public String getCircleId() {
        return circleId;
    }

    public int getLatestPoint() {
        return latestPoint;
    }

    public String getLearningFragment() {
        return learningFragment;
    }

    public int getLearningTime() {
        return learningTime;
    }

    public String getLectureId() {
        return lectureId;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setLatestPoint(int latestPoint) {
        this.latestPoint = latestPoint;
    }

    public void setLearningFragment(String learningFragment) {
        this.learningFragment = learningFragment;
    }

    public void setLearningTime(int learningTime) {
        this.learningTime = learningTime;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
