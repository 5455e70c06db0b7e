/*
 * Keeps the logged-in user's details in the CommonSp store "login_user_info": id, telephone,
 * access token, expiry, an update flag, WeChat openid and unionid, login type, login name and a
 * bind-jump telephone. Each setter writes one key via setValue, and its getter reads that key via
 * getValue, passing the caller's argument as the second parameter. One shared instance is created
 * lazily on first use, and clearUserInfo resets the login-related subset.
 */
package com.zalmeren.eClass.sp;

import android.content.Context;

public class UserSp extends CommonSp {
    private static final String SP_NAME = "login_user_info";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_UPDATE = "update";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TELEPHONE = "telephone";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_LOGIN_NAME = "login_name";
    private static final String KEY_WX_OPENID = "wx_openid";
    private static final String KEY_WX_UNIONID = "wx_unionid";
    private static final String KEY_BIND_JUMP_TEL = "bind_jump_tel";

    /**
     * Volatile so the unlocked check in getInstance never sees a partly constructed object.
     */
    private static volatile UserSp instance;

    private UserSp(Context context) {
        super(context, SP_NAME);
    }

    /**
     * Double-checked locking: the instance is built once, from the first Context given; later
     * Contexts are not used.
     */
    public static final UserSp getInstance(Context context) {
        if (instance == null) {
            synchronized (UserSp.class) {
                if (instance == null) {
                    instance = new UserSp(context);
                }
            }
        }
        return instance;
    }

    public void setUserId(String userId) {
        setValue(KEY_USER_ID, userId);
    }

    public String getUserId(String defaultValue) {
        return getValue(KEY_USER_ID, defaultValue);
    }

    public void setTelephone(String telephone) {
        setValue(KEY_TELEPHONE, telephone);
    }

    public String getTelephone(String defaultValue) {
        return getValue(KEY_TELEPHONE, defaultValue);
    }

    public void setAccessToken(String accessToken) {
        setValue(KEY_ACCESS_TOKEN, accessToken);
    }

    public String getAccessToken(String defaultValue) {
        return getValue(KEY_ACCESS_TOKEN, defaultValue);
    }

    public void setExpiresIn(long expiresIn) {
        setValue(KEY_EXPIRES_IN, expiresIn);
    }

    public long getExpiresIn(long defaultValue) {
        return getValue(KEY_EXPIRES_IN, defaultValue);
    }

    public void setUpdate(boolean update) {
        setValue(KEY_UPDATE, update);
    }

    /**
     * Reads the update flag, which clearUserInfo sets to true.
     */
    public boolean isUpdate(boolean b) {
        return getValue(KEY_UPDATE, b);
    }

    public void setWxOpenid(String wxOpenid){
        setValue(KEY_WX_OPENID,wxOpenid);
    }
    public String getWxOpenid(String defaultValue) {
        return getValue(KEY_WX_OPENID, defaultValue);
    }

    public void setWxUnionid(String wxUnionid){
        setValue(KEY_WX_UNIONID,wxUnionid);
    }
    public String getWxUnionid(String defaultValue) {
        return getValue(KEY_WX_UNIONID, defaultValue);
    }

    /**
     * Login type is a plain int; no allowed values are defined in this class.
     */
    public void setLoginType(int type){
        setValue(KEY_LOGIN_TYPE,type);
    }
    public int getLoginType(int defaultType) {
        return getValue(KEY_LOGIN_TYPE, defaultType);
    }

    public void setLoginName(String name){
        setValue(KEY_LOGIN_NAME,name);
    }
    public String getLoginName(String defaultName) {
        return getValue(KEY_LOGIN_NAME, defaultName);
    }

    public void setBindJumpTel(String bindTel){
        setValue(KEY_BIND_JUMP_TEL,bindTel);
    }
    public String getBindJumpTel(String defaultTel) {
        return getValue(KEY_BIND_JUMP_TEL, defaultTel);
    }
    /**
     * 清空用户登录时的信息
     */
    public void clearUserInfo() {
        // Overwrites telephone and token with empty strings and expiry with 0 instead of removing
        // them; user id, login type, login name, WeChat ids and bind-jump telephone are left
        // untouched.
        setTelephone("");
        setAccessToken("");
        setExpiresIn(0L);
        setUpdate(true);
    }
}
