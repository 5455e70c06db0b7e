/*
 * A mutable record of one material item. It holds the item's position (order and page), its
 * identifiers, a remote URL, a local file path, a track file URL, a time value and several flags,
 * with one getter and one setter per field. It implements Serializable, and every field is a
 * primitive or a String, so an instance can be written whole by Java serialization. Only toString
 * reads more than one field.
 */
package com.zalmeren.eClass.bean;

import java.io.Serializable;

/**
 * 讲座资料实体类
 */
public class RecordSource implements Serializable {
    private int id;
    private int order;//资料顺序
    private int page;//页码
    private int type;
    private int sourceId;//服务器上资料顺序
    private int lectureId;//讲座id
    private String sourceurl;
    private String filePath;
    /**
     * An int tops out at 2147483647. Read as milliseconds, per the note, that is about 596.5
     * hours, or roughly 24.8 days.
     */
    private int time;//具体时间毫秒数
    private String trackUrl;//轨迹文件下载地址
    private boolean isFinish;
    private boolean isHide;
    private boolean sortFlag; //是否是绝对顺序
    private int useFlag;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getLectureId() {
        return lectureId;
    }

    public void setLectureId(int lectureId) {
        this.lectureId = lectureId;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public void setSourceurl(String sourceurl) {
        this.sourceurl = sourceurl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public boolean isFinish() {
        return isFinish;
    }

    /**
     * The setter drops the is prefix that the field keeps; the field itself is named isFinish.
     */
    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public boolean isSortFlag() {
        return sortFlag;
    }

    public void setSortFlag(boolean sortFlag) {
        this.sortFlag = sortFlag;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getUseFlag() {
        return useFlag;
    }

    public void setUseFlag(int useFlag) {
        this.useFlag = useFlag;
    }

    /**
     * Prints all fourteen fields. String fields appear inside single quotes, so an unset one
     * prints as 'null', which looks the same as the literal text null.
     */
    @Override
    public String toString() {
        return "RecordSource{" +
                "id=" + id +
                ", order=" + order +
                ", page=" + page +
                ", type=" + type +
                ", sourceId=" + sourceId +
                ", lectureId=" + lectureId +
                ", sourceurl='" + sourceurl + '\'' +
                ", filePath='" + filePath + '\'' +
                ", trackUrl='" + trackUrl + '\'' +
                ", time=" + time +
                ", isFinish=" + isFinish +
                ", isHide=" + isHide +
                ", sortFlag=" + sortFlag +
                ", useFlag=" + useFlag +
                '}';
    }
}
