/*
 * Describes one shared source under review: the circle and source it belongs to, its type as both
 * an id and a display name, a check state and a free-text remark. Every setter stores its value
 * with no checks, so typeId and typeName can disagree unless the caller keeps them in step.
 */
package com.zalmeren.eClass.bean;

public class ShareSourceReview {
    /**
     * checkState is a bare int; any value is accepted, and nothing here limits it to a fixed set.
     */
    private int checkState;
    private int circleId;
    private String icon;
    private String learningName;
    private String remark;
    private int sourceId;
    private int typeId;
    private String typeName;

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLearningName() {
        return learningName;
    }

    public void setLearningName(String learningName) {
        this.learningName = learningName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
