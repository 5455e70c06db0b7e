/*
 * Holds a name, a long userId and a double teachCredit as plain mutable fields with getters and
 * setters; unset fields read null or 0, and no value is checked.
 */
package com.zalmeren.eClass.bean;

public class TeachSite {


    /**
     * name : string
     * userId : 0
     * teachCredit : 0.0
     */

    private String name;
    private long userId;
    private double teachCredit;

    public String getName() {
        return name;
    }

    public double getTeachCredit() {
        return teachCredit;
    }

    public long getUserId() {
        return userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTeachCredit(double teachCredit) {
        this.teachCredit = teachCredit;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
