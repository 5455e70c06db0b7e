/*
 * Gathers the state of one circle request: circleId, icon, name, remark, requestId, an int states
 * and two booleans, searchenable and ispublic, each passed through its accessor unchanged.
 */
package com.zalmeren.eClass.bean;

public class CircleState {
    private int circleId;
    private String icon;
    private String name;
    private String remark;
    private int requestId;
    /**
     * states is an int, not an enum, so any value passes through setStates unchanged and 0 is both
     * the default and a settable value.
     */
    private int states;
    /**
     * Both boolean fields default to false when never set.
     */
    private boolean searchenable;
    private boolean ispublic;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public boolean isSearchenable() {
        return searchenable;
    }

    public void setSearchenable(boolean searchenable) {
        this.searchenable = searchenable;
    }

    /**
     * Returns the ispublic field; the reader keeps the field's own name rather than adding a
     * prefix.
     */
    public boolean ispublic() {
        return ispublic;
    }

    public void setIspublic(boolean ispublic) {
        this.ispublic = ispublic;
    }
}
