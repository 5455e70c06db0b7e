/*
 * Maps rows of the tb_circle_message table through ORMLite annotations.
 */
package com.zalmeren.eClass.bean.circle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_circle_message")
public class CircleMessage {
    /**
     * ORMLite fills this id from the database on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
