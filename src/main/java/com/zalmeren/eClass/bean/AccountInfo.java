/*
 * Plain data holder for an account's nickname, username, numeric state and onlyTel flag, each with
 * a getter and setter. Until set, the fields default to null, 0 and false.
 */
package com.zalmeren.eClass.bean;

public class AccountInfo {
    private String nickname;
    private int state;
    private String username;
    private boolean onlyTel;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The boolean getter is named isOnlyTel, so bean-style readers see the property as onlyTel.
     */
    public boolean isOnlyTel() {
        return onlyTel;
    }

    public void setOnlyTel(boolean onlyTel) {
        this.onlyTel = onlyTel;
    }
}
