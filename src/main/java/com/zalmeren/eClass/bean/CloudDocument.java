/*
 * Maps rows of the ORMLite table tb_cloud_document keyed by path, with number, progress, state,
 * parentFolderId, size and userId columns. It is also Serializable, and all its fields are
 * primitives or strings, so default serialization covers every field.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable(tableName = "tb_cloud_document")
public class CloudDocument implements Serializable {
    /**
     * The path is the primary key and is not generated, so it must be set before a create, and two
     * documents with the same path map to one row.
     */
    @DatabaseField(id = true)
    private String path;
    @DatabaseField
    private int number;
    @DatabaseField
    private int progress;
    @DatabaseField
    private int state;
    @DatabaseField
    private int parentFolderId;
    @DatabaseField
    private long size;
    @DatabaseField
    private String userId;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setParentFolderId(int parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
