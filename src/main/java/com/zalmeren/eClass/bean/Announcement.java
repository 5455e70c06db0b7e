/*
 * ORMLite entity mapped to the table tb_announcement. id is the primary key, and the other five
 * fields are columns named after the fields. Each row holds an announcement's title, publish time,
 * top flag, user id and read flag, which the getters and setters read and change.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_announcement")
public class Announcement {
    /**
     * id = true makes this the key, so createOrUpdate with an existing id updates that row instead
     * of adding another.
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * Stored as a column, so the read state persists with the row.
     */
    @DatabaseField
    private boolean isRead;
    @DatabaseField
    private long publishTime;
    @DatabaseField
    private String title;
    @DatabaseField
    private int topFlag;
    @DatabaseField
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(int topFlag) {
        this.topFlag = topFlag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
