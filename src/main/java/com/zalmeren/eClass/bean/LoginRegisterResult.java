/*
 * Holds token, expiry, identity and contact fields plus a nested LoginBean, all set and read
 * through plain accessors with no checks. Strings stay null and numbers 0 until set, and no method
 * reads one field to fill another.
 */
package com.zalmeren.eClass.bean;

public class LoginRegisterResult {
    private String access_token;
    private int circleId;
    /**
     * expires_in is an int while modifyTime is a long; nothing here computes an expiry moment from
     * them.
     */
    private int expires_in;
    /**
     * Null until setLogin runs, so getLogin().getOfflineTime() throws NullPointerException on an
     * object whose login was never set.
     */
    private LoginBean login;
    private long modifyTime;
    private String nickName;
    private String openid;
    private String password;
    private String telephone;
    private String unionid;
    /**
     * userId is a String here, unlike the int circleId.
     */
    private String userId;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public LoginBean getLogin() {
        return login;
    }

    public void setLogin(LoginBean login) {
        this.login = login;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Static nested, so it is created on its own and attached through setLogin; it holds only
     * offlineTime, as a long.
     */
    public static class LoginBean {
        private long offlineTime;

        public long getOfflineTime() {
            return offlineTime;
        }

        public void setOfflineTime(long offlineTime) {
            this.offlineTime = offlineTime;
        }
    }
}
