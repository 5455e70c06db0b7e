/*
 * Stores the fields of one invite message through plain getters and setters with no validation;
 * strings stay null and numbers 0 until set.
 */
package com.zalmeren.eClass.bean;

public class LearningCircleInviteMsg {
    private int circleId;
    private String icon;
    /**
     * id and inviteId are longs while circleId is an int, so the two ids can hold values past
     * 2147483647 that circleId cannot.
     */
    private long id;
    private long inviteId;
    /**
     * inviteTime is stored as a long with no conversion or range check.
     */
    private long inviteTime;
    /**
     * inviteType is a bare int; this class gives its values no meaning or range.
     */
    private int inviteType;
    private String name;
    private String organizationName;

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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getInviteId() {
        return inviteId;
    }

    public void setInviteId(long inviteId) {
        this.inviteId = inviteId;
    }

    public long getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(long inviteTime) {
        this.inviteTime = inviteTime;
    }

    public int getInviteType() {
        return inviteType;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }
}
