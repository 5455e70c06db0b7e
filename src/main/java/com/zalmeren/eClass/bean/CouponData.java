/*
 * Holds a record with two longs, getTime and usedTime, and two strings, telephone and username.
 */
package com.zalmeren.eClass.bean;

public class CouponData {
    /**
     * The field is named getTime, so its accessors become getGetTime and setGetTime.
     */
    private long getTime;
    private String telephone;
    private long usedTime;
    private String username;

    public long getGetTime() {
        return getTime;
    }

    public void setGetTime(long getTime) {
        this.getTime = getTime;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public long getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(long usedTime) {
        this.usedTime = usedTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
