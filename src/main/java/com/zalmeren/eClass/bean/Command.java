/*
 * Maps rows of the ORMLite table tb_command, each with a generated id, a content string, a long
 * time, an int type and an int lectureId.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_command")
public class Command {
    /**
     * Filled in by the database on insert, so a new Command needs no id before it is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String content;
    @DatabaseField
    private long time;
    @DatabaseField
    private int type;
    @DatabaseField
    private int lectureId;

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLectureId(int lectureId) {
        this.lectureId = lectureId;
    }
}
