/*
 * Holds one site record tied to a circle: its id, name, number, state and creation time.
 * createTime is a long, wide enough for millisecond timestamps. siteNumber and siteState are plain
 * ints, and every setter accepts any value.
 */
package com.zalmeren.eClass.bean;

public class SiteBean {
    private int circleId;
    private long createTime;
    private int id;
    private String name;
    /**
     * siteNumber is a separate field from id, so the two can hold different values for the same
     * site.
     */
    private int siteNumber;
    private int siteState;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSiteNumber() {
        return siteNumber;
    }

    public void setSiteNumber(int siteNumber) {
        this.siteNumber = siteNumber;
    }

    public int getSiteState() {
        return siteState;
    }

    public void setSiteState(int siteState) {
        this.siteState = siteState;
    }
}
