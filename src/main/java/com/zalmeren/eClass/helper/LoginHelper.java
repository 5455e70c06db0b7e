/*
 * Keeps track of the signed-in user and their session state. After a login succeeds, the
 * set*LoginUser methods save the server's answer to UserDao (the database) and UserSp
 * (preferences), and mark the session validated in MyApplication. At startup, prepareUser reads
 * those stores and turns them into one of the STATUS_* codes, caching it in
 * MyApplication.mUserStatus. checkStatusForUpdate must run after that: it reads the cached code,
 * may ask the USER_LOGIN_AUTO endpoint to confirm the token and device, and moves the code
 * forward. Changes are announced with app-wide broadcasts, which receivers hear through
 * getLogInOutActionFilter.
 */
package com.zalmeren.eClass.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.LoginAuto;
import com.zalmeren.eClass.bean.LoginRegisterResult;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, so it holds no state of its own. All state it reads or writes is in
 * UserSp, UserDao and the MyApplication fields mUserStatus and mUserStatusChecked.
 */
public class LoginHelper {
    /**
     * These action strings are sent as ordinary broadcasts through the application instance, so
     * any registered receiver in the process gets them.
     */
    public static final String ACTION_LOGIN = "com.zalmeren.eClass.action.login";
    public static final String ACTION_LOGOUT = "com.zalmeren.eClass.action.logout";
    public static final String ACTION_CONFLICT = "com.zalmeren.eClass.action.conflict";
    public static final String ACTION_NEED_UPDATE =
            "com.zalmeren.eClass.action.need_update";
    public static final String ACTION_LOGIN_GIVE_UP =
            "com.zalmeren.eClass.action.login_give_up";

    public static final String ACTION_ALTER_ACCOUNT =
            "com.zalmeren.eClass.action.alter_account";

    //用户状态检查
    public static final int STATUS_THIRD_LOGIN = 7; //第三方登录
    /**
     * Only a successful server check or one of setWxLoginUser, setLoginUser and
     * setAccountLoginUser sets this code; prepareUser never returns it.
     */
    public static final int STATUS_USER_VALIDATION = 6; //用户信息完整,已校验
    public static final int STATUS_USER_FULL = 5; //用户信息完整
    /**
     * checkStatusForUpdate sets this code when the server returns a serialStatus other than 2. On
     * the next check this code broadcasts need-update straight away, with no request.
     */
    public static final int STATUS_USER_TOKEN_CHANGE = 4; //server登录设备改变
    public static final int STATUS_USER_NO_UPDATE = 3; //没有更新用户信息
    /**
     * prepareUser returns this code when the stored expiry time has passed. A server check also
     * sets it when tokenExists is not 1 and the cached status was STATUS_USER_FULL.
     */
    public static final int STATUS_USER_TOKEN_OVERDUE = 2; //token过期
    public static final int STATUS_USER_SIMPLE_TELPHONE = 1; //只有电话登录
    public static final int STATUS_NO_USER = 0; //没有token，电话或者用户信息

    /**
     * Recorded both on the User row and in UserSp by the login methods below, so the kind of login
     * outlives a restart.
     */
    public static final int LOGIN_TYPE_CODE = 1; //验证码登录
    public static final int LOGIN_TYPE_ACCOUNT = 2; //帐号登录
    public static final int LOGIN_TYPE_WX = 3; //微信登录

    /**
     * Used only by checkStatusForUpdate's network path. Neither method is called on the
     * early-return branches or when the result is a need-update broadcast.
     */
    public interface OnCheckListener {

        void onCheckSuccess();

        void onCheckFailed();
    }

    /**
     * Registering a receiver with this filter delivers every login-state broadcast defined above,
     * all six actions.
     */
    public static IntentFilter getLogInOutActionFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LoginHelper.ACTION_LOGIN);
        intentFilter.addAction(LoginHelper.ACTION_LOGOUT);
        intentFilter.addAction(LoginHelper.ACTION_CONFLICT);
        intentFilter.addAction(LoginHelper.ACTION_NEED_UPDATE);
        intentFilter.addAction(LoginHelper.ACTION_LOGIN_GIVE_UP);
        intentFilter.addAction(LoginHelper.ACTION_ALTER_ACCOUNT);
        return intentFilter;
    }

    /**
     * Each broadcast method sends a bare Intent with no extras, so receivers can tell the events
     * apart only by the action.
     */
    public static void broadcastAlterAccount(Context context) {
        Intent intent = new Intent(ACTION_ALTER_ACCOUNT);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastLogin(Context context) {
        Intent intent = new Intent(ACTION_LOGIN);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastLogout(Context context) {
        Intent intent = new Intent(ACTION_LOGOUT);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastConflict(Context context) {
        Intent intent = new Intent(ACTION_CONFLICT);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastNeedUpdate(Context context) {
        Intent intent = new Intent(ACTION_NEED_UPDATE);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastLoginGiveUp(Context context) {
        Intent intent = new Intent(ACTION_LOGIN_GIVE_UP);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Returns an empty string, not null, when no user is stored. prepareUser and
     * checkStatusForUpdate treat empty as "no user".
     */
    public static String getLoginUserId() {
        return UserSp.getInstance(MyApplication.getInstance()).getUserId("");
    }

    public static String getLoginUserTelephone() {
        return UserSp.getInstance(MyApplication.getInstance()).getTelephone("");
    }
    /**
     * Looks up the current id in UserSp, then fetches the matching row from UserDao and reads the
     * nickname from it.
     */
    public static String getLoginUserNickname() {
        String userId = getLoginUserId();
        User user = UserDao.getInstance().getUserByUserId(userId);
        return user.getNickName();
    }

    public static String getWxOpenId() {
        return UserSp.getInstance(MyApplication.getInstance()).getWxOpenid("");
    }

    /**
     * The token and its expiry are written together by setWxLoginUser, setLoginUser and
     * setAccountLoginUser; setGetUser writes neither.
     */
    public static String getAccessToken() {
        return UserSp.getInstance(MyApplication.getInstance()).getAccessToken("");
    }

    /**
     * The value is an absolute epoch time in milliseconds, not a duration. A default of 0 makes a
     * missing value count as expired.
     */
    public static long getExpiresIn() {
        return UserSp.getInstance(MyApplication.getInstance()).getExpiresIn(0);
    }

    /**
     * The offline time is stored on the DB row only when the login response carried a login
     * object.
     */
    public static long getUserOfflineTime() {
        String userId = getLoginUserId();
        User user = UserDao.getInstance().getUserByUserId(userId);
        return user.getOfflineTime();
    }

    /**
     * Valid means a non-empty token and a stored expiry at or after the current time. Example: a
     * login at time T with expires_in 7200 stores T+7,200,000, so this returns true until then.
     */
    public static boolean isTokenValidation() {
        if (TextUtils.isEmpty(getAccessToken())) {
            return false;
        }
        long expiresIn = getExpiresIn();
        return expiresIn >= System.currentTimeMillis();
    }

    /**
     * The minimum a stored user needs to count as logged in: not null, a user id and a nickname.
     * Outside App4 it also needs at least one of telephone, openid or login name. Example: id
     * "u1", nickname "A" and only an openid passes.
     */
    public static boolean isUserValidation(User user) {

        if (user == null) {
            return false;
        }

        if (TextUtils.isEmpty(user.getUserId())) {
            return false;
        }


        if (!AppIds.isApp4()) {
            if (TextUtils.isEmpty(user.getTelephone())
                    && TextUtils.isEmpty(user.getOpenid())
                    && TextUtils.isEmpty(user.getLoginName())){
                return false;
            }
        }

        if (TextUtils.isEmpty(user.getNickName())) {
            return false;
        }
        return true;
    }

    /**
     * Copies only telephone, id, password and nickname from the response. Openid, login type and
     * offline time are left unset.
     */
    public static User getUser(ObjectResult<LoginRegisterResult> objectResult) {
        User user = new User();
        user.setTelephone(objectResult.getData().getTelephone());
        user.setUserId(objectResult.getData().getUserId());
        user.setPassword(objectResult.getData().getPassword());
        user.setNickName(objectResult.getData().getNickName());
        return user;
    }

    /**
     * @param context
     * @return 0.没有token，电话或者用户信息
     * 1.只有电话登录
     * 2.token过期
     * 3.没有更新用户信息
     * 5.有用户信息
     */
    public static int prepareUser(Context context) {
        // This starting value is replaced on every branch below; it only gives the variable a
        // defined value.
        int status = STATUS_USER_SIMPLE_TELPHONE;
        String userId = UserSp.getInstance(context).getUserId("");
        boolean hasNoUserId = TextUtils.isEmpty(userId);

        // These reads default to null, while getUserId defaults to "". isEmpty treats null and ""
        // the same, so the choice of default does not change the result.
        boolean hasNoTelephone = TextUtils.isEmpty(UserSp.getInstance(context)
                .getTelephone(null));
        boolean hasNoWxOpenid = TextUtils.isEmpty(UserSp.getInstance(context)
                .getWxOpenid(null));
        boolean hasNoAccount = TextUtils.isEmpty(UserSp.getInstance(context)
                .getLoginName(null));
        // Without a stored id, a stored phone alone gives STATUS_USER_SIMPLE_TELPHONE. Openid and
        // login name are not looked at on this branch.
        if (hasNoUserId) {
            if (hasNoTelephone) {
                status = STATUS_NO_USER;
            } else {
                status = STATUS_USER_SIMPLE_TELPHONE;
            }
        } else {
            // A user id that comes with no phone, openid or login name is treated as no user.
            if (hasNoTelephone && hasNoWxOpenid && hasNoAccount) {
                status = STATUS_NO_USER;
            } else {
                // The DB row must also pass isUserValidation; otherwise the preferences are
                // ignored and the result is STATUS_NO_USER.
                User user = UserDao.getInstance().getUserByUserId(userId);
                if (!isUserValidation(user)) {
                    status = STATUS_NO_USER;
                } else if (isTokenValidation()) {
                    // The update flag defaults to true, so if it was never written the result is
                    // STATUS_USER_FULL. Example: id, phone, valid row, live token and no flag give
                    // 5; the same with an expired token gives 2.
                    if (UserSp.getInstance(context).isUpdate(true)) {
                        status = STATUS_USER_FULL;
                    } else {
                        status = STATUS_USER_NO_UPDATE;
                    }
                } else {
                    status = STATUS_USER_TOKEN_OVERDUE;
                }
            }
        }
        // The code is cached here because checkStatusForUpdate reads it from MyApplication instead
        // of working it out again. prepareUser must therefore run first.
        MyApplication.getInstance().mUserStatus = status;
        return status;
    }

    public static void checkStatusForUpdate(final MainActivity activity,
                                            final OnCheckListener listener) {
        // Branches on the code cached by prepareUser or by an earlier check, not on a fresh read
        // of the stores.
        int status = MyApplication.getInstance().mUserStatus;
        Log.e("LoginHelper", ".....status "+status);
        // The session is already confirmed, so this marks the check done and announces the login
        // without any network call.
        if(status == STATUS_USER_VALIDATION){
            MyApplication.getInstance().mUserStatusChecked = true;
            broadcastLogin(activity);
        }else if (status == STATUS_NO_USER || status == STATUS_USER_SIMPLE_TELPHONE) {
            MyApplication.getInstance().mUserStatusChecked = true;
        } else {
            String userId = UserSp.getInstance(MyApplication.getInstance()).getUserId("");
            User user = UserDao.getInstance().getUserByUserId(userId);
            // If the stored row no longer passes validation, the cached code drops to NO_USER or
            // SIMPLE_TELPHONE, depending on whether a phone or openid is left. mUserStatusChecked
            // is not set and the listener is not called.
            if (!isUserValidation(user)) {
                boolean hasNoTelephone = TextUtils.isEmpty(user.getTelephone());
                boolean hasNoWxOpenid = TextUtils.isEmpty(user.getOpenid());

                if (hasNoTelephone && hasNoWxOpenid) {
                    MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_NO_USER;
                } else {
                    MyApplication.getInstance().mUserStatus = STATUS_USER_SIMPLE_TELPHONE;
                }
                return;
            }

            // A device change found earlier needs the user to act, so need-update is broadcast
            // without asking the server again.
            if (status == STATUS_USER_TOKEN_CHANGE) {
                MyApplication.getInstance().mUserStatusChecked = true;
                broadcastNeedUpdate(activity);
                return;
            }
            // Sends the stored token and id together with this device's serial, model, OS version
            // and client version. The server uses these to judge whether the token and device
            // still match.
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", getAccessToken());
            params.put("userId", user.getUserId());
            params.put("serial", DeviceInfoUtil.getDeviceId(activity));
            params.put("model", DeviceInfoUtil.getModel());
            params.put("osVersion", DeviceInfoUtil.getOsVersion());
            params.put("clientVersion", DeviceInfoUtil.getVersionName(activity));
            params.put("appId", String.valueOf(AppIds.APP_ID_1));

            // Volley runs this request asynchronously. Both listeners run later, so the status
            // variable captured here is the code as it was when the check started.
            Request<String> request = new StringJsonObjectRequest<LoginAuto>(MyApplication
                    .getInstance().getConfig().USER_LOGIN_AUTO, new Response.ErrorListener
                    () {
                public void onErrorResponse(VolleyError error) {
                    Log.d("wang","检查token错误");
                    if (listener != null) {
                        listener.onCheckFailed();
                    }
                }
            }, new StringJsonObjectRequest.Listener<LoginAuto>() {
                public void onResponse(ObjectResult<LoginAuto> objectResult) {

                    // The checked flag is set only when the parser accepts the result and a data
                    // object is present. A rejected result leaves it unchanged.
                    if (Result.defaultParser(activity, objectResult, false)
                            && objectResult.getData() != null) {
                        MyApplication.getInstance().mUserStatusChecked = true;
                        int tokenExists = objectResult.getData().getTokenExists();
                        int serialStatus = objectResult.getData().getSerialStatus();
                        Log.e("LoginHelper", "tokenExists" + tokenExists);
                        Log.e("LoginHelper", "serialStatus" + serialStatus);
                        // The cached code is upgraded to VALIDATION only when serialStatus is 2,
                        // tokenExists is 1 and the starting status was FULL. Example: starting at
                        // NO_UPDATE (3) with the same response keeps 3 and leads to a need-update
                        // broadcast. Any serialStatus other than 2 gives TOKEN_CHANGE, whatever
                        // the starting status.
                        if (serialStatus == 2) {
                            if (tokenExists == 1) {
                                if (status == STATUS_USER_FULL) {
                                    MyApplication.getInstance().mUserStatus =
                                            STATUS_USER_VALIDATION;
                                }
                            } else {
                                if (status == STATUS_USER_FULL) {
                                    MyApplication.getInstance().mUserStatus =
                                            STATUS_USER_TOKEN_OVERDUE;
                                }
                            }
                        } else {
                            MyApplication.getInstance().mUserStatus =
                                    STATUS_USER_TOKEN_CHANGE;
                        }
                        // Any result short of VALIDATION ends in a need-update broadcast and no
                        // listener call. Only a confirmed session calls onCheckSuccess, and then
                        // broadcasts login.
                        if (MyApplication.getInstance().mUserStatus !=
                                STATUS_USER_VALIDATION) {
                            broadcastNeedUpdate(activity);
                        } else {
                            if (listener != null) {
                                listener.onCheckSuccess();
                            }
                            broadcastLogin(activity);
                        }
                    } else {
                        if (listener != null) {
                            listener.onCheckFailed();
                        }
                    }
                }
            }, LoginAuto.class, params);
            // The tag lets the request be found and cancelled by this name through Volley's
            // cancel-by-tag.
            request.setTag("checkStatus");
            activity.addDefaultRequest(request);

        }
    }

    /**
     * 微信登录
     * @param openid
     * @param unionId
     * @param objectResult
     * @return
     */
    public static boolean setWxLoginUser(String openid,String unionId,ObjectResult<LoginRegisterResult>
            objectResult) {
        // The guards return false before anything is written, so a failed or empty response leaves
        // the stored session as it was.
        if (objectResult == null) {
            return false;
        }
        if (objectResult.getResultCode() != Result.CODE_SUCCESS) {
            return false;
        }

        if (objectResult.getData() == null) {
            return false;
        }

        // The openid comes from the argument, not from the response, while the other identity
        // fields come from the server data.
        User user = new User();
        user.setOpenid(openid);
        user.setTelephone(objectResult.getData().getTelephone());
        user.setUserId(objectResult.getData().getUserId());
        user.setPassword(objectResult.getData().getPassword());
        user.setNickName(objectResult.getData().getNickName());
        user.setLoginType(LoginHelper.LOGIN_TYPE_WX);

        // Validation comes before any write, so a response without an id or nickname is never
        // saved.
        if (!LoginHelper.isUserValidation(user)) {
            return false;
        }

        // Turns expires_in from relative seconds into absolute milliseconds. The 1000L keeps the
        // product in long arithmetic. Example: 7200 becomes now + 7,200,000.
        long expiresIn = objectResult.getData().getExpires_in() * 1000L +System.currentTimeMillis();
        if (objectResult.getData().getLogin() != null) {
            user.setOfflineTime(objectResult.getData().getLogin().getOfflineTime());
        }

        // The DB row is saved before the preferences. If the save fails, the method returns before
        // any preference changes, so the two stores do not get out of step.
        boolean flag = UserDao.getInstance().saveUserLogin(user);
        if (!flag) {
            return false;
        }


        UserSp.getInstance(MyApplication.getInstance()).setTelephone( objectResult.getData().getTelephone());
        UserSp.getInstance(MyApplication.getInstance()).setUserId( objectResult.getData().getUserId());
        UserSp.getInstance(MyApplication.getInstance()).setWxOpenid(openid);
        UserSp.getInstance(MyApplication.getInstance()).setWxUnionid(unionId);
        UserSp.getInstance(MyApplication.getInstance()).setAccessToken( objectResult.getData().getAccess_token());

        UserSp.getInstance(MyApplication.getInstance()).setExpiresIn( expiresIn);

        UserSp.getInstance(MyApplication.getInstance()).setLoginType( LoginHelper.LOGIN_TYPE_WX);
       // Marks the session validated and checked, so a later checkStatusForUpdate takes the
       // no-network branch and only broadcasts login.
       MyApplication.getInstance().mUserStatusChecked = true;
        MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_VALIDATION;
        return true;
    }
    /*
    *  验证码登录,获取已登录的用户密码和nickName
    */
    public static boolean setLoginUser(Context context,String telPhone, ObjectResult<
           LoginRegisterResult>
            objectResult) {
        // Same sequence as the WeChat login. Here the telephone comes from the argument and the
        // openid and unionid come from the server data.
        if (objectResult == null) {
            return false;
        }
        if (objectResult.getResultCode() != Result.CODE_SUCCESS) {
            return false;
        }

        if (objectResult.getData() == null) {
            return false;
        }

        User user = new User();
        user.setTelephone(telPhone);
        user.setPassword(objectResult.getData().getPassword());
        user.setUserId(objectResult.getData().getUserId());
        user.setNickName(objectResult.getData().getNickName());
        user.setOpenid(objectResult.getData().getOpenid());
        user.setLoginType(LoginHelper.LOGIN_TYPE_CODE);

        if (!LoginHelper.isUserValidation(user)) {
            return false;
        }

        // Same conversion of seconds to an absolute expiry as above.
        long expiresIn = objectResult.getData().getExpires_in() * 1000L +System.currentTimeMillis();
        if (objectResult.getData().getLogin() != null) {
            user.setOfflineTime(objectResult.getData().getLogin().getOfflineTime());
        }

        boolean flag = UserDao.getInstance().saveUserLogin(user);
        if (!flag) {
            return false;
        }
        UserSp.getInstance(MyApplication.getInstance()).setTelephone(telPhone);
        UserSp.getInstance(MyApplication.getInstance()).setWxOpenid(objectResult.getData().getOpenid());
        UserSp.getInstance(MyApplication.getInstance()).setWxUnionid(objectResult.getData().getUnionid());
        UserSp.getInstance(MyApplication.getInstance()).setUserId(objectResult.getData().getUserId());
        UserSp.getInstance(MyApplication.getInstance()).setAccessToken(objectResult.getData().getAccess_token());
        UserSp.getInstance(MyApplication.getInstance()).setExpiresIn(expiresIn);
        UserSp.getInstance(MyApplication.getInstance()).setLoginType(LOGIN_TYPE_CODE);
        MyApplication.getInstance().mUserStatusChecked = true;
        MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_VALIDATION;
        return true;
    }

    /**
    *  验证码登录,获取已登录的用户密码和nickName
     */
    public static boolean setGetUser(Context context,String telPhone,User user) {
        // Saves the identity of an existing User under the given phone. It writes no token,
        // expiry, login type or status, so mUserStatus and mUserStatusChecked stay as they were.
        if (user == null) {
            return false;
        }

        User user1 = new User();
        user1.setTelephone(telPhone);
        user1.setPassword(user.getPassword());
        user1.setUserId(user.getUserId());
        user1.setNickName(user.getNickName());
        user1.setOpenid(user.getOpenid());
        user1.setLoginType(LoginHelper.LOGIN_TYPE_CODE);
        // The same isUserValidation gate is applied to the rebuilt copy, so a user missing an id
        // or nickname is rejected before anything is saved.
        if (!LoginHelper.isUserValidation(user1)) {
            return false;
        }

        boolean flag = UserDao.getInstance().saveUserLogin(user1);
        if (!flag) {
            return false;
        }
        // Only phone, openid and user id go to preferences. Until a token is stored, prepareUser
        // will report this user as STATUS_USER_TOKEN_OVERDUE.
        UserSp.getInstance(MyApplication.getInstance()).setTelephone(telPhone);
        UserSp.getInstance(MyApplication.getInstance()).setWxOpenid(user.getOpenid());
        UserSp.getInstance(MyApplication.getInstance()).setUserId(user.getUserId());
        return true;
    }

    /**
     * 帐号登录
     * @param account
     * @param unionId
     * @param objectResult
     * @return
     */
    public static boolean setAccountLoginUser(String account,String unionId,ObjectResult<LoginRegisterResult>
            objectResult) {
        // Account login: the login name comes from the account argument, while the openid and
        // unionid come from the server data.
        if (objectResult == null) {
            return false;
        }
        if (objectResult.getResultCode() != Result.CODE_SUCCESS) {
            return false;
        }

        if (objectResult.getData() == null) {
            return false;
        }

        User user = new User();
        user.setTelephone(objectResult.getData().getTelephone());
        user.setUserId(objectResult.getData().getUserId());
        user.setPassword(objectResult.getData().getPassword());
        user.setNickName(objectResult.getData().getNickName());
        user.setLoginName(account);
        user.setOpenid(objectResult.getData().getOpenid());
        user.setLoginType(LoginHelper.LOGIN_TYPE_ACCOUNT);

        if (!LoginHelper.isUserValidation(user)) {
            return false;
        }

        // Expiry is stored as an absolute time in milliseconds, the same way as in the other login
        // paths.
        long expiresIn = objectResult.getData().getExpires_in() * 1000L +System.currentTimeMillis();
        if (objectResult.getData().getLogin() != null) {
            user.setOfflineTime(objectResult.getData().getLogin().getOfflineTime());
        }

        boolean flag = UserDao.getInstance().saveUserLogin(user);
        if (!flag) {
            return false;
        }

        UserSp.getInstance(MyApplication.getInstance()).setTelephone( objectResult.getData().getTelephone());
        UserSp.getInstance(MyApplication.getInstance()).setUserId( objectResult.getData().getUserId());
        UserSp.getInstance(MyApplication.getInstance()).setAccessToken( objectResult.getData().getAccess_token());
        UserSp.getInstance(MyApplication.getInstance()).setExpiresIn( expiresIn);
        UserSp.getInstance(MyApplication.getInstance()).setWxOpenid(objectResult.getData().getOpenid());
        UserSp.getInstance(MyApplication.getInstance()).setWxUnionid(objectResult.getData().getUnionid());
        // Storing the login name lets prepareUser find this user even when there is no phone or
        // openid, because its hasNoAccount check then fails.
        UserSp.getInstance(MyApplication.getInstance()).setLoginName( account);
        UserSp.getInstance(MyApplication.getInstance()).setLoginType( LOGIN_TYPE_ACCOUNT);
        // Leaves the session confirmed, just as the other two full login methods do.
        MyApplication.getInstance().mUserStatusChecked = true;
        MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_VALIDATION;
        return true;
    }
}
