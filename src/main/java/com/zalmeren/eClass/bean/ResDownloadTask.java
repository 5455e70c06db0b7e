/*
 * Persists one resource download as a row of the ORMLite table tbl_res: its URL and save path, its
 * sizes and state, and the live, resource and user ids stored with it. Each annotated field
 * becomes a column named after the field.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_res")
public class ResDownloadTask {
    /**
     * With generatedId, the database assigns id when the row is created and ORMLite writes the new
     * value back into this field; only setId touches it in this class.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int downloadState;
    @DatabaseField
    private String downloadUrl;
    /**
     * Sizes are long, so values above 2,147,483,647 still fit; downloadedSize stays 0 until it is
     * set.
     */
    @DatabaseField
    private long downloadedSize;
    @DatabaseField
    private long fileSize;
    @DatabaseField
    private int liveId;
    /**
     * Two user ids are kept side by side, loginUserId as a String and userId as an int; they are
     * separate columns and neither is derived from the other.
     */
    @DatabaseField
    private String loginUserId;
    @DatabaseField
    private String name;
    @DatabaseField
    private int pageNo;
    @DatabaseField
    private int resId;
    @DatabaseField
    private String savePath;
    @DatabaseField
    private int type;
    @DatabaseField
    private int updateNo;
    @DatabaseField
    private int userId;

    public void setId(int id) {
        this.id = id;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUpdateNo() {
        return updateNo;
    }

    public void setUpdateNo(int updateNo) {
        this.updateNo = updateNo;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
