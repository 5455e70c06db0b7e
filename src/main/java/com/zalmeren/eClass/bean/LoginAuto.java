/*
 * Holds two status values, serialStatus and tokenExists, through plain getters and setters; both
 * are ints, not booleans, so any int value is kept as given.
 */
package com.zalmeren.eClass.bean;

public class LoginAuto {
    private int serialStatus;
    private int tokenExists;

    public int getSerialStatus() {
        return serialStatus;
    }

    public void setSerialStatus(int serialStatus) {
        this.serialStatus = serialStatus;
    }

    public int getTokenExists() {
        return tokenExists;
    }

    public void setTokenExists(int tokenExists) {
        this.tokenExists = tokenExists;
    }
}
