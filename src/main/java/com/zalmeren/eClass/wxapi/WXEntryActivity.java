/*
 * Completes WeChat sign-in and WeChat account binding once the WeChat app returns to this
 * activity. onResp hands the authorization code to getResult, which exchanges it for a token on a
 * worker thread and posts the result to the main-thread handler. That handler either broadcasts a
 * bind event, or fetches the profile (getUID), checks the binding state (getWxState) and logs in.
 * After login, NetworkTask uploads the avatar and updates province, city and sex, each part
 * raising a flag and posting message 3. The handler starts the post-login data download only when
 * both the image and city flags are set.
 */
package com.zalmeren.eClass.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.AccountInfo;
import com.zalmeren.eClass.bean.Area;
import com.zalmeren.eClass.bean.LoginRegisterResult;
import com.zalmeren.eClass.bean.PinyinAndHanzi;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.base.LoginBaseActivity;
import com.zalmeren.eClass.ui.me.BindTelActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import com.zalmeren.eClass.wxapi.util.JsonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends LoginBaseActivity implements IWXAPIEventHandler {
    /**
     * Profile bundle from the user-info step (openid, unionid, nickname, sex, location,
     * headimgurl), kept when message 1 arrives.
     */
    private Bundle mBundle;

    private String mUserId;
    /**
     * Binding state returned by the server for this unionid; values 1, 2 and 3 are acted on in
     * getWxState.
     */
    private int mWxState;
    /**
     * Message codes for mHandler, sent from the OSS upload callbacks; UPLOAD_PROGRESS has no case
     * there.
     */
    private static final int UPLOAD_SUCCESS = 1001;
    private static final int UPLOAD_FAILED = 1002;
    private static final int UPLOAD_PROGRESS = 1003;

    /**
     * Completion flags for the post-login steps; message 3 starts the download once mIsUploadImg
     * and mIsUploadCity are both true.
     */
    private boolean mIsUploadImg = false;
    private boolean mIsUploadSex = false;
    private boolean mIsUploadCity = false;

    /**
     * Turns province and city text from the WeChat profile into the names that Area maps to
     * numeric ids.
     */
    private PinyinAndHanzi mProvinceCityId = new PinyinAndHanzi();
    private final int  REQUEST_CODE_BIND_PHONE = 1;
    /**
     * Main-thread dispatcher for the login pipeline: 0 carries the token result, 1 the user
     * profile, 2 a saved avatar path to upload, and 3 a step-completion signal.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle getbundle = (Bundle)msg.obj;
                    String access_token = getbundle.getString("access_token");
                    String openid = getbundle.getString("openid");
                    String unionid = getbundle.getString("unionid");

                    // Takes the binding path when a user is already logged in with a token and the
                    // stored login type is the bind type; otherwise the result is handled as a
                    // login.
                    if(mLoginUser != null && mAccessToken != null && !mAccessToken.isEmpty()
                            && SPUtils.get("wx_login_type", Constants.TYPE_WX_WX_LOGIN) == Constants.TYPE_BIND_WX) { // 绑定逻辑
                        // The ids are strings taken from the token response, so the literal text
                        // "null" is rejected here as well as in the login branch.
                        if (!openid.equals("null") && !unionid.equals("null")) {
                            Intent intent = new Intent();
                            intent.putExtra("openId", openid);
                            intent.putExtra("unionId", unionid);
                            intent.setAction(Constants.BIND_WX);
                            // Sent through LocalBroadcastManager, so only receivers registered in
                            // this process for BIND_WX get the openId/unionId pair; this activity
                            // closes right after.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            finish();

                        } else {
                            ToastUtil.showToast(mContext, "微信绑定失败，请重试!");
                            finish();
                        }

                    } else { // 登录逻辑
                        if (!openid.equals("null") && !unionid.equals("null")) {
                            Intent intent = new Intent();
                            intent.setAction(Constants.SHOW_LOGIN_WAITING_DIALOG);
                            // Same broadcast as showWaitingDialog: a waiting dialog is shown while
                            // the profile and login requests run.
                            sendBroadcast(intent);
                            getUID(openid, access_token);

                        } else {
                            ToastUtil.showToast(mContext, "微信登录失败，请重试!");
                            finish();
                        }
                    }
                    break;

                case 1:
                    // Stored in mBundle and passed on, so the BindTelActivity intents and login()
                    // both receive the full profile.
                    mBundle = (Bundle)msg.obj;
                    getWxState(mBundle);
                    break;

                case 2:
                    Bundle urlbundle = (Bundle)msg.obj;
                    String path = urlbundle.getString("path");
                    uploadAvatarOss(path);
                    break;
                case 3:
                    // Join point for the parallel post-login steps; flags are cleared before
                    // startDataDownload so that a later message 3 cannot start a second download.
                    // mIsUploadSex is reset but is not part of the condition.
                    if (mIsUploadCity && mIsUploadImg) {
                        MyApplication.getInstance().setmIsWXLogin(true);
                        mIsUploadSex = false;
                        mIsUploadCity = false;
                        mIsUploadImg = false;
                        mDerivedActivity = "activity_wx_login";

                        startDataDownload();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);

        // Makes the WeChat API parse the launching intent and call back onReq or onResp on this
        // activity.
        MyApplication.getInstance().getWxApi().handleIntent(getIntent(), this);
        // Records in SPUtils that a WeChat login may proceed; the flag is read elsewhere.
        SPUtils.put("wx_could_login", true);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        Log.i("aaa", "onDestroyonDestroy");

        // Sends the hide broadcast so the waiting dialog opened for this flow does not outlive the
        // activity.
        hideWaitingDialog();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so getIntent returns the new one; it is then
        // dispatched to the same callbacks as in onCreate.
        setIntent(intent);
        MyApplication.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override public void onReq(BaseReq req) {
    }

    @Override public void onResp(BaseResp resp) {
        // Failed or cancelled responses skip both branches and only reach the finish check below.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp.getType() == 2) { // 分享到微信
                ToastUtil.showToast(this, R.string.share_to_wx_success);

            } else {
                // Any successful response whose type is not 2 is cast to SendAuth.Resp, so it must
                // be an auth response carrying the one-time code.
                String code = ((SendAuth.Resp) resp).code;
                getResult(code);
            }
        }
        // While wx_start_send_auth is set, the flag is cleared and the activity stays open for the
        // pending auth result. Otherwise it finishes at once, even after getResult has started its
        // thread.
        if (SPUtils.get("wx_start_send_auth", false)) {
            SPUtils.put("wx_start_send_auth", false);
        } else {
            finish();
        }

    }

    /**
     * Exchanges the authorization code for an access token on a new thread, because JsonUtils does
     * blocking network I/O.
     */
    private void getResult(final String code) {
        new Thread() {
            @Override public void run() {
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token"
                        + "?appid=YOUR_WX_APP_ID"
                        + "&secret=YOUR_WX_APP_SECRET"
                        + "&code=" + code
                        + "&grant_type=authorization_code";
                try {
                    // A null JSON result sends no message, and exceptions are only printed, so the
                    // flow stops with no toast in those cases.
                    JSONObject json = JsonUtils.initSSLWithHttpClinet(url);
                    if (json != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        // openid, unionid and access_token are trimmed and packed into a message 0
                        // for the handler, which decides between binding and login.
                        bundle.putString("openid", json.getString("openid").toString().trim());
                        bundle.putString("unionid", json.getString("unionid").toString().trim());
                        bundle.putString("access_token", json.getString("access_token").toString().trim());
                        msg.obj = bundle;
                        handler.sendMessage(msg);
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Fetches the WeChat user profile with the token and openid on a worker thread, then posts it
     * as message 1.
     */
    private void getUID(final String openid, final String access_token) {
        new Thread() {
            @Override public void run() {
                String url = "https://api.weixin.qq.com/sns/userinfo?"
                        + "access_token=" + access_token + "&openid=" + openid;
                try {
                    // Unlike getResult there is no null check, so a null response raises a
                    // NullPointerException that none of the catch blocks handle.
                    JSONObject json  = JsonUtils.initSSLWithHttpClinet(url);
                    Message msg = handler.obtainMessage();
                    msg.what = 1;

                    Bundle bundle = new Bundle();
                    // getString throws JSONException when a key is missing, so all eight fields
                    // must be present or the catch below hides the dialog and no message is sent.
                    bundle.putString("openid", json.getString("openid"));
                    bundle.putString("unionid", json.getString("unionid"));
                    bundle.putString("nickname", json.getString("nickname"));
                    bundle.putString("sex", json.getString("sex"));
                    bundle.putString("province", json.getString("province"));
                    bundle.putString("city", json.getString("city"));
                    bundle.putString("country", json.getString("country"));
                    bundle.putString("headimgurl", json.getString("headimgurl"));

                    msg.obj = bundle;
                    handler.sendMessage(msg);

                } catch (ClientProtocolException e) {
                    // Failures end the flow by hiding the waiting dialog; no toast is shown.
                    hideWaitingDialog();
                    e.printStackTrace();
                } catch (IOException e) {
                    hideWaitingDialog();
                    e.printStackTrace();
                } catch (JSONException e) {
                    hideWaitingDialog();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Asks the server for the binding state of this unionid and routes on it: states 1 and 2 open
     * BindTelActivity, and state 3 logs in directly.
     */
    private void getWxState(final Bundle bundle) {
        Map<String, String> param = new HashMap<>();
        // Only the unionid is sent; the rest of the bundle is forwarded to the next screen or to
        // login.
        param.put("targetUnionId", bundle.getString("unionid"));

        addDefaultRequest(new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ACCOUNT_BINDING_STATE,
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError volleyError) {
                        hideWaitingDialog();
                        ToastUtil.showErrorNet(WXEntryActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<AccountInfo>() {
                    @Override public void onResponse(ObjectResult<AccountInfo> objectResult) {
                        // When defaultParser passes, the state is read from getData, so an empty
                        // data payload would fail there.
                        if(Result.defaultParser(mContext, objectResult, true) && objectResult != null) {
                            mWxState =  objectResult.getData().getState();
                            if(mWxState == 1) {
                                // BindTelActivity receives the whole profile plus the state, so it
                                // can finish binding without refetching. This activity then
                                // finishes.
                                startActivity(new Intent(WXEntryActivity.this, BindTelActivity.class)
                                        .putExtras(bundle)
                                        .putExtra("state", 1));
                                finish();

                            } else if(mWxState == 2) {
                                startActivity(new Intent(WXEntryActivity.this, BindTelActivity.class)
                                        .putExtra("state", 2)
                                        .putExtras(bundle));
                                finish();

                            } else if(mWxState == 3) {
                                // State 3 logs in; any state other than 1, 2 or 3 leaves the
                                // activity open with the dialog still showing.
                                login(bundle);

                            }

                        } else {
                            finish();
                        }
                    }
                }, AccountInfo.class, param));
    }


    /**
     * Posts the WeChat identity and device details to WX_USER_LOGIN. On success it starts
     * NetworkTask to push the avatar, location and sex to the user record.
     */
    private void login(final Bundle bundle) {
        final String openid = bundle.getString("openid");
        final String unionid = bundle.getString("unionid");

            Map<String, String> values = new HashMap<>();
            values.put("openid", openid);
            values.put("unionid", unionid);
            values.put("nickname", bundle.getString("nickname"));
            values.put("sex", bundle.getString("sex"));
            // The login request sends fixed province, city and country codes; the real location
            // from the profile is applied later through changeCitySex.
            values.put("province", "330000");
            values.put("city", "330100");
            values.put("country", "1");

            values.put("model", DeviceInfoUtil.getModel());
            values.put("osVersion", DeviceInfoUtil.getOsVersion());
            values.put("serial", DeviceInfoUtil.getDeviceId(this));
            values.put("appId", String.valueOf(1));
            values.put("clientVersion", DeviceInfoUtil.getVersionName(this));

        // The avatar URL, sex and WeChat location are captured as finals for use inside the
        // response listener.
        final String url = bundle.getString("headimgurl");
        final String sex = bundle.getString("sex");
        final String stateProvince = bundle.getString("province");
        final String city = bundle.getString("city");

        final StringJsonObjectRequest<LoginRegisterResult> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().WX_USER_LOGIN,
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError volleyError) {
                        hideWaitingDialog();
                        ToastUtil.showErrorNet(WXEntryActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
                    @Override
                    public void onResponse(ObjectResult<LoginRegisterResult> objectResult) {
                        if (objectResult != null && objectResult.getData() != null) {
                            // A missing userId only shows a toast. mUserId then keeps its previous
                            // value, which the avatar file name and the DAO updates rely on.
                            if (objectResult.getData().getUserId() == null) {
                                ToastUtil.showToast(WXEntryActivity.this, "userId null");
                            } else {
                                mUserId = objectResult.getData().getUserId();
                            }

                            // Login counts only when the result code is success and LoginHelper
                            // stores the WeChat user; the && skips storing on a bad code.
                            boolean success =
                                    objectResult.getResultCode() == Result.CODE_SUCCESS &&
                                            LoginHelper.setWxLoginUser(openid, unionid, objectResult);

                            if (success) {
                                // The server's token is kept in mAccessToken, which changeCitySex
                                // and changeUserSex require.
                                mAccessToken = objectResult.getData().getAccess_token();
                                String beforeProvince = stateProvince;
                                String beforeCity = city;

                                // Converts the WeChat location text. If either conversion is empty
                                // the ids stay 0, and NetworkTask then marks the city step done
                                // without a request.
                                String province = mProvinceCityId.getProvince(beforeProvince);
                                String city = mProvinceCityId.getCity(beforeCity);

                                NetworkTask networkTask = new NetworkTask();

                                // 拿省市
                                if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                                    int provinceId = Area.getProvinceId(province);
                                    int cityId = Area.getCityId(city);

                                    networkTask.setProvince(provinceId);
                                    networkTask.setCity(cityId);
                                }
                                // 拿头像
                                networkTask.setUrl(url);

                                // 拿性别
                                if (!TextUtils.isEmpty(sex) && sex.equals("1")) {
                                    networkTask.setSex(sex);
                                } else if (TextUtils.isEmpty(sex) || sex.equals("2")) {
                                    networkTask.setSex("0");
                                }

                                // The avatar download and file write block, so NetworkTask runs on
                                // its own thread.
                                Thread thread = new Thread(networkTask);
                                thread.start();

                            } else {
                                hideWaitingDialog();

                                // With no server message, the toast text is chosen by checking, in
                                // order, missing data, a failing result code, then whether the
                                // user record is valid (data_no_complete) or failed to save
                                // (data_save_fail).
                                String resultMsg = objectResult.getResultMsg();
                                if (TextUtils.isEmpty(resultMsg)) {
                                    if (objectResult.getData() == null) {
                                        resultMsg = getString(R.string.null_data);
                                    } else if (objectResult.getResultCode() != Result.CODE_SUCCESS) {
                                        resultMsg = getString(R.string.login_failed);
                                    } else {
                                        User user = LoginHelper.getUser(objectResult);
                                        user.setOpenid(openid);
                                        boolean isUserValidation
                                                = LoginHelper.isUserValidation(user);
                                        if (!isUserValidation) {
                                            resultMsg = getString(R.string.data_no_complete);
                                        } else {
                                            resultMsg = getString(R.string.data_save_fail);
                                        }
                                    }
                                }

                                ToastUtil.showToast(WXEntryActivity.this, resultMsg);
                            }

                        } else {
                            hideWaitingDialog();
                            ToastUtil.showErrorData(WXEntryActivity.this);
                        }
                    }
                }, LoginRegisterResult.class, values);

        // The "login" tag marks this request in the queue used by addDefaultRequest.
        request.setTag("login");
        addDefaultRequest(request);
    }

    /**
     * 改变性别和城市
     */
    private void changeCitySex(final int provinceId, final int cityId, final String sex) {
        // Sends province, city and optional sex to USER_UPDATE with the login token; this request
        // completes the city step of the join on message 3.
        Map<String, String> map = new HashMap<>();

        // Without a token the flow stops with the dialog hidden and mIsUploadCity unset, so no
        // download starts.
        if (mAccessToken == null || mAccessToken.trim().equals("")) {
            hideWaitingDialog();
            ToastUtil.showToast(this, "accessToken null");
            return;
        }
        map.put("access_token", mAccessToken);
        map.put("provinceId", String.valueOf(provinceId));
        map.put("cityId", String.valueOf(cityId));

        if (!TextUtils.isEmpty(sex)) {
            map.put("sex", String.valueOf(sex));
        }

        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().USER_UPDATE,
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError volleyError) {
                        hideWaitingDialog();
                        ToastUtil.showErrorNet(WXEntryActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
                    @Override public void onResponse(ObjectResult<Void> objectResult) {
                        if (Result.defaultParser(WXEntryActivity.this, objectResult, true)) { // 更新用户数据成功
                            mIsUploadCity = true;
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            handler.sendMessage(message);

                            // The cached mLoginUser is reloaded by mUserId and given the new ids.
                            // The DAO then persists province, city and sex, so local data matches
                            // the server.
                            mLoginUser = UserDao.getInstance().getUserByUserId(mUserId);
                            mLoginUser.setProvinceId(provinceId);
                            mLoginUser.setCityId(cityId);

                            UserDao.getInstance().updateProvinceId(mUserId, provinceId);
                            UserDao.getInstance().updateCityId(mUserId, cityId);
                            UserDao.getInstance().updateSex(mUserId, sex);

                        } else { // 更新用户数据失败
                            hideWaitingDialog();
                            ToastUtil.showToast(WXEntryActivity.this, "用户信息更新失败！");
                        }
                    }
                }, Void.class, map);

        addDefaultRequest(request);
    }

    /**
     * 改变性别
     */
    private void changeUserSex(final String sex) {
        // Sends only the sex field to USER_UPDATE. If there is no token it returns without hiding
        // the dialog or sending a message.
        Map<String, String> map = new HashMap<>();

        if (mAccessToken == null || mAccessToken.trim().equals("")) {
            return;
        }
        map.put("access_token", mAccessToken);
        map.put("sex", sex);

        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().USER_UPDATE,
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError volleyError) {
                        hideWaitingDialog();
                        ToastUtil.showErrorNet(WXEntryActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
                    @Override public void onResponse(ObjectResult<Void> objectResult) {
                        if (Result.defaultParser(WXEntryActivity.this, objectResult, true)) { // 更新用户数据成功
                            // Message 3 does not check mIsUploadSex, so this success alone never
                            // starts the download.
                            mIsUploadSex = true;
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            handler.sendMessage(message);

                            UserDao.getInstance().updateSex(mUserId, sex);

                        } else { // 更新用户数据失败
                            hideWaitingDialog();
                            ToastUtil.showToast(WXEntryActivity.this, "用户信息更新失败！");
                        }
                    }
                }, Void.class, map);

        addDefaultRequest(request);
    }

    /**
     * Worker that runs the avatar and location steps after login; each step finishes by setting
     * its flag and posting message 3, directly or through later callbacks.
     */
    class NetworkTask implements Runnable {
        /**
         * 0 means no location was resolved; run() skips the city update unless both ids are
         * non-zero and sex is set.
         */
        private int provinceId = 0;
        private int cityId = 0;
        private String sex;
        private String url;

        @Override public void run() {
            // Prepares a Looper on this worker thread. Since quitSafely is called before loop,
            // loop handles any messages already due and then returns, so the thread ends.
            Looper.prepare();

            if (url != null && !url.trim().equals("")) {
                // With a URL, the image is downloaded and saved, and the upload chain (message 2,
                // OSS, UPLOAD_SUCCESS) sets mIsUploadImg. Without one, the image step is marked
                // done at once.
                Bitmap bitmap = getHttpBitmap(url);
                savePicture(bitmap);

            } else {
                mIsUploadImg = true;
                Message message1 = handler.obtainMessage();
                message1.what = 3;
                handler.sendMessage(message1);
            }

            // The location update needs both ids and a sex value; otherwise the city step is
            // marked done with the server's fixed login values left in place.
            if (provinceId != 0 && cityId != 0 && !TextUtils.isEmpty(sex)) {
                changeCitySex(provinceId, cityId, sex);

            } else {
                mIsUploadCity = true;
                Message message2 = handler.obtainMessage();
                message2.what = 3;
                handler.sendMessage(message2);
            }

            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        public void setProvince(int provinceId) {
            this.provinceId = provinceId;
        }

        public void setCity(int cityId) {
            this.cityId = cityId;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Downloads and decodes the image at url on the calling thread, returning null on a bad URL,
     * an I/O error or undecodable data.
     */
    public Bitmap getHttpBitmap(String url) {
        URL imgURL;
        Bitmap bitmap = null;

        try {
            imgURL = new URL(url);
            InputStream inputStream = imgURL.openStream();

            // decodeStream returns null for data it cannot decode; savePicture then treats the
            // image step as done.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (MalformedURLException e) {
            hideWaitingDialog();
            e.printStackTrace();

        } catch (IOException e) {
            hideWaitingDialog();
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named after mUserId into the app pictures directory,
     * then posts message 2 with that path to start the OSS upload.
     */
    public void savePicture(Bitmap bitmap) {
        // A null bitmap from a failed download still completes the image step, so login can go on
        // without an avatar.
        if (null == bitmap) {
            mIsUploadImg = true;
            handler.sendEmptyMessage(3);
            return;
        }
        String filePath = AppDirsUtil.getPicturesDir() + File.separator + mUserId + ".jpg";
        File file = new File(filePath);

        try{
            FileOutputStream fos = new FileOutputStream(file);
            if(null != bitmap){
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            }

            fos.flush();
            fos.close();

            Message msg=handler.obtainMessage();
            msg.what = 2;
            Bundle bundle=new Bundle();
            bundle.putString("path", filePath);
            msg.obj=bundle;
            handler.sendMessage(msg);

        } catch(FileNotFoundException e){
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Multipart upload of the avatar to AVATAR_UPLOAD_URL with userId and the file as file1. On
     * success it clears the cached avatar and completes the image step.
     */
    private void uploadAvatar(File file) {
        if (!file.exists()) {
            hideWaitingDialog();
            return;
        }

        RequestParams uploadParams = new RequestParams();
        uploadParams.put("userId", mUserId);

        try {
            uploadParams.put("file1", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        new AsyncHttpClient().post(MyApplication.getInstance().getConfig().AVATAR_UPLOAD_URL,
                uploadParams, new AsyncHttpResponseHandler() {
                    @Override public void onFailure(int statusCode, Header[] headers, byte[] body,
                                                    Throwable error) {
                        hideWaitingDialog();
                        ToastUtil.showToast(WXEntryActivity.this, R.string.upload_avatar_failed);
                    }

                    @Override public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        boolean success = false;
                        // Success needs HTTP 200 and a body that parses to a Result with
                        // CODE_SUCCESS; a parse error leaves result null and counts as failure.
                        if (statusCode == 200) {
                            Result result = null;
                            try {
                                result = JSON.parseObject(new String(body), Result.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            success = result != null && result.getResultCode() == Result.CODE_SUCCESS;
                        }
                        if (success) {
                            AvatarHelper.getInstance().deleteAvatar(mUserId);
                            mIsUploadImg = true;
                            Message message3 = handler.obtainMessage();
                            message3.what = 3;
                            handler.sendMessage(message3);

                        } else {
                            hideWaitingDialog();
                            ToastUtil.showToast(WXEntryActivity.this, R.string.upload_avatar_failed);
                        }
                    }
                });
    }

    /**
     * Uploads the saved avatar file to OSS under a key built from mUserId. The upload callbacks
     * are turned into UPLOAD_SUCCESS or UPLOAD_FAILED messages on mHandler, and progress is
     * ignored.
     */
    private void uploadAvatarOss(String file) {
        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(),
                "zalmeren-source-icon", StringUtils.getUploadAvatarObjectkey(mUserId),
                file, new OssService.OssUploadListener() {
                    @Override
                    public void onUploadSuccess(String bucket, String key, long result) {
                        Message message = mHandler.obtainMessage(UPLOAD_SUCCESS);
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onUploadProgress(String key, int progress) {
                    }

                    @Override
                    public void onUploadFailed(String key) {
                        Message message = mHandler.obtainMessage(UPLOAD_FAILED);
                        mHandler.sendMessage(message);
                    }
                });
    }

    /**
     * The waiting dialog lives in another component; these send ordinary broadcasts whose action
     * tells whatever receiver registers it to show or hide the dialog.
     */
    private void showWaitingDialog() {
        Intent intent = new Intent();
        intent.setAction(Constants.SHOW_LOGIN_WAITING_DIALOG);
        sendBroadcast(intent);
    }

    private void hideWaitingDialog() {
        Intent intent = new Intent();
        intent.setAction(Constants.HIDE_LOGIN_WAITING_DIALOG);
        sendBroadcast(intent);
    }

    /**
     * Receives the OSS upload results. On success it drops the cached avatar for mUserId so the
     * new one is loaded, then marks the image step done through message 3.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    AvatarHelper.getInstance().deleteAvatar(mUserId);
                    mIsUploadImg = true;
                    Message message3 = handler.obtainMessage();
                    message3.what = 3;
                    handler.sendMessage(message3);
                    break;

                case UPLOAD_FAILED:
                    hideWaitingDialog();
                    ToastUtil.showToast(WXEntryActivity.this, R.string.upload_avatar_failed);
                    break;
            }
        }
    };

    @Override public void startDataDownload() {
        super.startDataDownload();

    }

    @Override protected void downloadUserInfo() {
        super.downloadUserInfo();
    }

    @Override protected void loadMyLearningCircles() {
        super.loadMyLearningCircles();
    }

    /**
     * Called by the base download logic. It waits while either download has no result, closes with
     * a toast if the user-info download failed, and otherwise opens the main screen even if the
     * circle check failed.
     */
    @Override protected void endDownload() {
        if (user_info_download_status == STATUS_NO_RESULT || my_circle_check_status == STATUS_NO_RESULT) {
            // a download is still running
        } else if (user_info_download_status == STATUS_FAILED) {
            ToastUtil.showToast(this, R.string.login_failed_msg);
            finish();

        } else {
            startToMain();
        }
    }

    private void startToMain() {
        // Sets the update flag in UserSp before MainActivity starts.
        UserSp.getInstance(mContext).setUpdate(true);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes the login screens from the task, so Back from
        // MainActivity does not return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A user who has joined no circle opens on the discover view with circleId 0; otherwise
        // MainActivity gets the default circle id.
        if (!mUserJoinedCircleFlag) {
            intent.putExtra("showDiscoverFlag", true);
            intent.putExtra("circleId", 0);

        } else {
            intent.putExtra("showDiscoverFlag", false);
            intent.putExtra("circleId", mDefaultCircleId);
        }

        startActivity(intent);
        finish();
    }
}
