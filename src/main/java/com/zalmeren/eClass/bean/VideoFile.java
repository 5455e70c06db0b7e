/*
 * Maps rows of the tb_video_file table through ORMLite annotations.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_video_file")
public class VideoFile {
    /**
     * Generated by the database when a row is inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
