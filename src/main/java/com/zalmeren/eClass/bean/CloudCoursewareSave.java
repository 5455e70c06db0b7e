/*
 * Maps rows of the ORMLite table tb_courseware_save, each holding a folder id, name, parent id,
 * source id, type, selection flag and state next to a generated id. ORMLite reads and writes the
 * annotated fields directly, so column names follow the field names and renaming a field changes
 * its column.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_courseware_save")
public class CloudCoursewareSave {
    /**
     * The database assigns this value on insert, and ORMLite writes it back into the field after a
     * create.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int folderId;
    @DatabaseField
    private String name;
    @DatabaseField
    private int parentId;
    @DatabaseField
    private int sourceId;
    @DatabaseField
    private int type;
    /**
     * Stored as a boolean column; the accessors are isSelected and setIsSelected, and ORMLite
     * persists the field itself rather than going through them.
     */
    @DatabaseField
    private boolean isSelected;
    @DatabaseField
    private int state;

    public void setId(int id) {
        this.id = id;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setState(int state) {
        this.state = state;
    }
}
