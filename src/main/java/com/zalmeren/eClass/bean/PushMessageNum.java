/*
 * Maps one row of the ORMLite table tb_pushMessage_num; each annotated field becomes a column
 * named after it, and no field is marked as an id. toUserId can be set but has no getter here.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_pushMessage_num")
public class PushMessageNum {
    @DatabaseField
    private long circleId;
    @DatabaseField
    private int num;
    @DatabaseField
    private int type;
    @DatabaseField
    private String toUserId;

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}
