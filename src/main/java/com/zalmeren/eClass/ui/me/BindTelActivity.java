/*
 * Binds or changes the telephone number on an account and, during login, ties a phone to a wx
 * account (the openid and unionid come from the intent extras) or merges two accounts. The "state"
 * extra picks the mode: 0 edits the logged-in user's number, and any other value runs the
 * login-flow binding. Submitting first asks the server who owns the number, then goes to
 * loginBind, loginWx or mergeAccount, or lets ChangeUserDialog choose. After a wx-style login,
 * NetworkTask handles the avatar, city and sex on a worker thread. Shared flags and message 3 on
 * handler decide when startDataDownload runs, and endDownload then merges or opens MainActivity.
 */
package com.zalmeren.eClass.ui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.AccountInfo;
import com.zalmeren.eClass.bean.Area;
import com.zalmeren.eClass.bean.LoginRegisterResult;
import com.zalmeren.eClass.bean.PinyinAndHanzi;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.CircleLecturesDao;
import com.zalmeren.eClass.db.dao.CloudCoursewareDao;
import com.zalmeren.eClass.db.dao.LectureInfoDao;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.dialog.ChangeUserDialog;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.account.NationCodeActivity;
import com.zalmeren.eClass.ui.base.LoginBaseActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import me.leolin.shortcutbadger.ShortcutBadger;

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

/**
 * Leans on LoginBaseActivity for mLoginUser, mAccessToken, mContext, mConfig, mWaitingDailog and
 * the request-queue helpers, and for the download status fields and circle flags that endDownload
 * reads. Also listens to its own buttons through onClick.
 */
public class BindTelActivity extends LoginBaseActivity implements View.OnClickListener {
    private EditText mPhoneNumEt, mCodeEt;
    private Button mRequestCodeBtn, mSubmitBtn, mModifyTelephoneBtn;

    private TextView mTelephoneNumTv;
    private LinearLayout mModifyTelephoneLayout, mBindTelephoneLayout;

    /**
     * Message codes sent by the OSS upload callbacks to mHandlerMsg. They are kept apart from the
     * plain 2 and 3 codes handled by handler.
     */
    private static final int UPLOAD_SUCCESS = 1001;
    private static final int UPLOAD_FAILED = 1002;
    private static final int UPLOAD_PROGRESS = 1003;
    /**
     * Completion flags for the steps that run after a wx-style login. Each flag is set to true
     * when its step ends or is skipped. Handler case 3 needs both the image and city flags before
     * it starts the data download, and it then clears all three.
     */
    private boolean mIsUploadImg = false;
    private boolean mIsUploadSex = false;
    private boolean mIsUploadCity = false;
    /**
     * Filled from the wx login or login-bind response. It then names the saved avatar file, forms
     * the OSS object key, and keys the local UserDao updates for city and sex.
     */
    private String mUserId;
    /**
     * Turns the province and city strings from the extras into the names that Area.getProvinceId
     * and Area.getCityId look up.
     */
    private PinyinAndHanzi mProvinceCityId = new PinyinAndHanzi();
    //进入方式：0 为已登录用户修改手机号，非 0 为登录流程中绑定
    private int mIntoState;
    //绑定方式：1-微信，2-手机，3-只登录，不绑定
    private int mBindType;
    /**
     * Passed to ChangeUserDialog. onCreate sets it to 2 whenever mIntoState is nonzero, and
     * otherwise it stays 1 for the edit mode.
     */
    private int intoType = 1;
    private TextView mTitleTv;
    private TextView mAreaTv;
    /**
     * Intent extras. The login-flow paths read openid, unionid, nickname, sex, province, city and
     * headimgurl from it, so those paths need the caller to supply extras.
     */
    private Bundle bundle;

    /**
     * Created on the main thread, so messages posted here from NetworkTask's worker thread are
     * handled on the main thread. Case 2 carries a Bundle with the saved avatar path and starts
     * the OSS upload. Case 3 is the join point checked after each post-login step.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    String path = ((Bundle) msg.obj).getString("path");
                    uploadAvatarOss(path);
                    break;
                case 3:
                    // mIsUploadSex is reset here but is not part of the check. Clearing the flags
                    // stops a later message 3 from starting the download a second time. For
                    // example, if the avatar finishes first, img is true and city is false, so
                    // nothing happens. When the city step ends, both flags are true and the
                    // download starts once.
                    if (mIsUploadCity == true && mIsUploadImg == true) {
                        MyApplication.getInstance().setmIsWXLogin(true);
                        mIsUploadSex = false;
                        mIsUploadCity = false;
                        mIsUploadImg = false;
                        // Tags the download as coming from the wx path before startDataDownload
                        // runs. The phone login path sets "activity_login" instead.
                        mDerivedActivity = "activity_wx_login";
                        startDataDownload();
                    }
                    break;
            }
        }
    };
    /**
     * Receives the OSS upload results and passes a success on to handler as message 3.
     */
    private Handler mHandlerMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    // Runs deleteAvatar for mUserId before marking the image step done, then joins
                    // the other steps through message 3.
                    AvatarHelper.getInstance().deleteAvatar(mUserId);
                    mIsUploadImg = true;
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    handler.sendMessage(message);

                    break;
                // A failed upload only shows a toast. mIsUploadImg stays false, so the case 3
                // check cannot pass from this path and the data download does not start.
                case UPLOAD_FAILED:
                    ToastUtil.showToast(BindTelActivity.this, R.string.upload_avatar_failed);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_tel);
        bundle = getIntent().getExtras();
        // A missing "state" extra reads as 0, which is the edit mode for an already logged-in
        // user.
        mIntoState = getIntent().getIntExtra("state", 0);
        if (mIntoState != 0) {
            intoType = 2;
        }
        initView();
    }

    private void initView() {
        mPhoneNumEt = (EditText) findViewById(R.id.phone_numer_edit);
        mCodeEt = (EditText) findViewById(R.id.code_et);
        mRequestCodeBtn = (Button) findViewById(R.id.request_code_btn);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        mTelephoneNumTv = (TextView) findViewById(R.id.telephone_num_tv);
        mModifyTelephoneBtn = (Button) findViewById(R.id.modify_telephone_btn);
        mBindTelephoneLayout = (LinearLayout) findViewById(R.id.bind_telephone_layout);
        mModifyTelephoneLayout = (LinearLayout) findViewById(R.id.modify_telephone_layout);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mAreaTv = (TextView) findViewById(R.id.tv_country_area_code);
        // Login-flow mode shows the input form at once. Edit mode first shows the current number
        // masked, with a button that opens the form.
        if (mIntoState != 0) {
            mTitleTv.setText(R.string.bind_telephone);
            mSubmitBtn.setText(R.string.bind);
            showBindLayout();
        } else {
            mTitleTv.setText(R.string.telephone_num);
            String telephone = mLoginUser.getTelephone();
            if (telephone == null || telephone.isEmpty()) {
                mModifyTelephoneBtn.setText(R.string.bind_telephone);
            } else {
                mTelephoneNumTv.setText(StringUtils.getHideTelephone(telephone));
                mModifyTelephoneBtn.setText(R.string.modify_telephone);
                // A number stored as "area-number" fills the area view. For example,
                // "852-91234567" splits into "852" and "91234567", and the view shows "+852". A
                // number with no dash splits into one part, so the area view keeps its layout
                // default.
                String[] split = telephone.split("-");
                if (split.length == 2) {
                    mAreaTv.setText("+" + split[0]);
                }
            }
        }

        mSubmitBtn.setOnClickListener(this);
        mRequestCodeBtn.setOnClickListener(this);
        mModifyTelephoneBtn.setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.modify_telephone_btn).setOnClickListener(this);
        mAreaTv.setOnClickListener(this);
    }

    /**
     * Submit does not bind directly: it starts with the ownership check in getAccountBindingState,
     * which then decides which request to send.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                // The back button returns RESULT_OK with an empty Intent rather than cancelling,
                // so callers cannot tell a back press from a finished bind by the result code
                // alone.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.modify_telephone_btn:
                showBindLayout();
                break;

            case R.id.tv_country_area_code:
                go2getCode();
                break;
            case R.id.request_code_btn:
                requestCode();
                break;
            case R.id.submit_btn:
                getAccountBindingState();
                break;
            default:
                break;

        }
    }

    private void go2getCode() {
        Intent intent = new Intent(this, NationCodeActivity.class);
        startActivityForResult(intent, Constants.REQUEST_GET_NATION_CODE);
    }

    /**
     * Only an OK result from NationCodeActivity is used. The chosen code is shown with a "+"
     * prefix, which the request methods later strip with substring(1). An empty code leaves the
     * view unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Constants.REQUEST_GET_NATION_CODE:
                String number = data.getStringExtra("nationCode");
                if (!TextUtils.isEmpty(number)) {
                    mAreaTv.setText("+" + number);
                }
                break;
        }
    }

    private void showBindLayout() {
        mModifyTelephoneLayout.setVisibility(View.GONE);
        mBindTelephoneLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Countdown settings for the resend button: a 1000 ms tick and a 60-second wait.
     */
    private int TIME = 1000;
    private int mWatingTime = 60;
    private Handler mHandler = new Handler();
    /**
     * Each run takes one second off the countdown and reposts itself while time remains. For
     * example, if it is started at 60, the first run one second later shows "(59 s)". When the
     * count reaches 0, the run makes the button clickable again, restores the plain text and
     * resets the count to 60 for the next request.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            String string = mContext.getResources().getString(
                    R.string.request_code_again);
            try {
                mWatingTime--;
                if (mWatingTime > 0) {
                    mHandler.postDelayed(this, TIME);
                    string += "(" + mWatingTime + " s)";
                    mRequestCodeBtn.setText(string);
                } else {
                    mRequestCodeBtn.setClickable(true);
                    mRequestCodeBtn.setText(string);
                    mWatingTime = 60;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the runnable does not update the button after the activity
        // is gone.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * 请求验证码
     */
    private void requestCode() {
        String telephone = mPhoneNumEt.getText().toString().trim();
        if (telephone.isEmpty()) {
            ToastUtil.showToast(mContext,
                    getString(R.string.please_input_telephone));
            return;
        }
        // The number is checked together with the area view text, so the same digits can be valid
        // under one area code and rejected under another.
        if (!StringUtils.isMobileNumber(telephone,mAreaTv.getText().toString(),this)) {
            ToastUtil.showToast(mContext,
                    getString(R.string.phone_number_format_error));
            return;
        }
        if (mIntoState == 0) {
            // In edit mode, a number equal to the current one is rejected in either stored form.
            // For example, area "+852" and input "91234567" are compared both as "91234567" and as
            // "852-91234567".
            if (telephone.equals(mLoginUser.getTelephone()) || (mAreaTv.getText().toString().substring(1) + "-" + telephone).equals(mLoginUser.getTelephone())) {
                ToastUtil.showToast(mContext, "该手机号与当前账号一致，无需修改");
                return;
            }
        }


        Map<String, String> params = new HashMap<>();
        params.put("telephone", telephone);
        params.put("appId", String.valueOf(1L));
        // nationCode is sent only when the area view differs from the china_area_code resource.
        // The leading "+" is dropped first.
        if (!mAreaTv.getText().toString().equals(getString(R.string.china_area_code))) {
            params.put("nationCode", mAreaTv.getText().toString().substring(1));
        }

        // The verify value is the MD5 of the telephone joined with a fixed suffix, so it changes
        // with every number.
        String verify = Md5Util.toMD5(telephone + "VERIFY_SALT_PLACEHOLDER");
        params.put("verify", verify);
        Request<String> request = new StringJsonObjectRequest<Void>(MyApplication.getInstance().getConfig().SEND_AUTH_CODE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        mRequestCodeBtn.setText(R.string.request_code_again);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {

            @Override
            public void onResponse(ObjectResult<Void> voidObjectResult) {
                // On success the button is disabled, and any running countdown is removed and
                // reset to 60 before a new one starts. Without this, asking for a code again would
                // run two countdowns on one button.
                if (Result.defaultParser(mContext, voidObjectResult, true)) {
                    mRequestCodeBtn.setClickable(false);
                    mHandler.removeCallbacks(mRunnable);
                    mWatingTime = 60;
                    mHandler.postDelayed(mRunnable, TIME);
                } else {
                    ToastUtil.showToast(mContext, R.string.request_code_failed);
                    mRequestCodeBtn.setText(R.string.request_code_again);
                }
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    /**
     * 绑定电话号码
     */
    private void bindTelephoneNum() {
        final String telephone = mPhoneNumEt.getText().toString().trim();
        if (telephone.isEmpty()) {
            ToastUtil.showToast(mContext,
                    getString(R.string.please_input_telephone));
            return;
        }
        if (!StringUtils.isMobileNumber(telephone,mAreaTv.getText().toString(),this)) {
            ToastUtil.showToast(mContext,
                    getString(R.string.phone_number_format_error));
            return;
        }
        String code = mCodeEt.getText().toString().trim();
        if (code.isEmpty()) {
            ToastUtil.showToast(mContext,
                    getString(R.string.please_input_code));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("telephone", telephone);
        params.put("code", code);
        Request<String> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().BIND_TELEPHONE_NUM, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                mRequestCodeBtn.setText(R.string.bind_telephone_failed);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    UserSp.getInstance(MyApplication.getInstance()).setTelephone(
                            telephone);
                    UserDao.getInstance().updateTelephone(
                            mLoginUser.getUserId(), telephone);
                    ToastUtil.showToast(BindTelActivity.this, R.string.bind_telephone_succ);
                    Intent data = new Intent();
                    data.putExtra("extra_data", telephone);
                    setResult(RESULT_OK, data);
                    finish();

                }
            }
        }, Void.class, params);
        addDefaultRequest(request);

    }


    /**
     * 查看账号绑定关系
     */
    private void getAccountBindingState() {
        // Sends the number in the same form it is stored in ("area-number" outside the default
        // area) and asks the server which account, if any, owns it. access_token is sent only in
        // edit mode, because the login flow has no session yet.
        String telephone = mPhoneNumEt.getText().toString().trim();
        if (telephone.isEmpty()) {
            ToastUtil.showToast(mContext,
                    getString(R.string.please_input_telephone));
            return;
        }
        if (!StringUtils.isMobileNumber(telephone,mAreaTv.getText().toString(),this)) {
            ToastUtil.showToast(mContext,
                    getString(R.string.phone_number_format_error));
            return;
        }

        Map<String, String> params = new HashMap<>();
        if (mIntoState == 0) {
            params.put("access_token", mAccessToken);
        }
        if (!mAreaTv.getText().toString().trim().equals(getString(R.string.china_area_code))) {
            String phone = mAreaTv.getText().toString().trim().substring(1);
            telephone = phone + "-" + telephone;
        }
        params.put("targetPhoneNum", telephone);
        // A final copy is needed because telephone was reassigned above, and the dialog callbacks
        // below capture this value.
        String phone = telephone;
        Request<String> request = new StringJsonObjectRequest<AccountInfo>(
                MyApplication.getInstance().getConfig().ACCOUNT_BINDING_STATE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                ToastUtil.showToast(BindTelActivity.this, getString(R.string.bind_telephone_failed));
            }
        }, new StringJsonObjectRequest.Listener<AccountInfo>() {

            @Override
            public void onResponse(final ObjectResult<AccountInfo> objectResult) {
                if (Result.defaultParser(mContext, objectResult, true) && objectResult != null) {
                    // Any state other than STATE_NO_REGISTER means the number already belongs to
                    // an account, so the user chooses in ChangeUserDialog what to do next.
                    if (objectResult.getData().getState() != ChangeUserDialog.STATE_NO_REGISTER) {
                        ChangeUserDialog dialog = new ChangeUserDialog(BindTelActivity.this, objectResult.getData(), ChangeUserDialog.TYPE_TEL, intoType, mIntoState);
                        dialog.setListener(new ChangeUserDialog.OnClickListener() {
                            // Switching to the other account saves this number as the bind-jump
                            // telephone. In the login flow the activity returns RESULT_OK to its
                            // caller. In edit mode the current user is logged out first.
                            @Override
                            public void onChangeToClick() {
                                UserSp.getInstance(MyApplication.getInstance()).setBindJumpTel(phone);
                                if (mIntoState != 0) {
                                    Intent data = new Intent();
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    setLogOut();
                                }

                            }

                            @Override
                            public void onSureBindClick() {

                            }

                            @Override
                            public void onCircleChangeToClick() {
                                UserSp.getInstance(MyApplication.getInstance()).setBindJumpTel(phone);
                                if (mIntoState != 0) {
                                    Intent data = new Intent();
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    setLogOut();
                                }
                            }

                            @Override
                            public void onSureWxClick() {

                            }

                            // The type the dialog reports is stored in mBindType, which
                            // mergeAccount and endDownload read later. Type 3 binds and logs in at
                            // once. Other types first show a confirm dialog with a nickname: the
                            // server account's nickname for type 1, and the extras' nickname
                            // otherwise.
                            @Override
                            public void onBindToClick(int type) {
                                mBindType = type;
                                if (type == 3) {
                                    loginBind();
                                } else {
                                    AccountInfo info = new AccountInfo();
                                    if (type == 1) {
                                        info.setNickname(objectResult.getData().getNickname());
                                    } else {
                                        info.setNickname(bundle.getString("nickname"));
                                    }
                                    ChangeUserDialog dialog = new ChangeUserDialog(BindTelActivity.this, info, ChangeUserDialog.TYPE_SURE, intoType, 0);
                                    dialog.setListener(new ChangeUserDialog.OnClickListener() {
                                        @Override
                                        public void onChangeToClick() {

                                        }

                                        // In the login flow, confirming logs in by the chosen
                                        // type. In edit mode it merges into the current account.
                                        @Override
                                        public void onSureBindClick() {
                                            if (mIntoState == 2 || mIntoState == 1) {
                                                if (type == 1) {
                                                    loginWx();
                                                } else if (type == 2) {
                                                    loginPhone();
                                                } else if (type == 3) {
                                                    loginBind();
                                                }
                                            } else {
                                                mergeAccount();
                                            }
                                        }

                                        @Override
                                        public void onSureWxClick() {

                                        }

                                        @Override
                                        public void onCircleChangeToClick() {

                                        }

                                        @Override
                                        public void onBindToClick(int type) {

                                        }
                                    });
                                    dialog.showDialog();
                                }


                            }
                        });
                        dialog.showDialog();
                    } else {
                        // The number has no account, so no dialog is shown. State 1 goes to
                        // loginBind, state 2 goes to loginWx, and edit mode merges. In that last
                        // case mBindType is still 0, so mergeAccount takes the phone branch.
                        if (mIntoState == 1) {
                            loginBind();
                        } else if (mIntoState == 2) {
                            loginWx();
                        } else {
                            mergeAccount();
                        }
                    }
                } else {
                    ToastUtil.showToast(BindTelActivity.this, getString(R.string.bind_telephone_failed));
                }
            }
        }, AccountInfo.class, params);
        addDefaultRequest(request);
    }

    /**
     * 合并账号
     */
    private void mergeAccount() {
        // The same checks as the other requests run again here, because mergeAccount is also
        // reached from endDownload and not only from a click.
        final String telephone = mPhoneNumEt.getText().toString().trim();
        if (telephone.isEmpty()) {
            ToastUtil.showToast(mContext,
                    getString(R.string.please_input_telephone));
            return;
        }
        if (!StringUtils.isMobileNumber(telephone,mAreaTv.getText().toString(),this)) {
            ToastUtil.showToast(mContext,
                    getString(R.string.phone_number_format_error));
            return;
        }

        Map<String, String> params = new HashMap<>();
        // A bind type of 2 makes the wx ids the merge target (unionid here, openid below). Every
        // other type sends the phone number, the SMS code and, outside the default area, the
        // nation code.
        if (mBindType == 2) {
            params.put("targetUnionId", bundle.getString("unionid"));
        }else{
            params.put("targetPhoneNum", telephone);
            params.put("code", mCodeEt.getText().toString().trim());
            if (!mAreaTv.getText().toString().equals(getString(R.string.china_area_code))) {
                params.put("nationCode", mAreaTv.getText().toString().substring(1));
            }
        }

        if (mBindType == 2) {
            params.put("targetOpenId", bundle.getString("openid"));
        }
        // type is always "0" in this request, and the access_token of the current session names
        // the account that is kept.
        params.put("type", String.valueOf(0));
        params.put("access_token", mAccessToken);
        Request<String> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().MERGE_ACCOUNT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                ToastUtil.showToast(BindTelActivity.this, getString(R.string.bind_telephone_failed));
                mWaitingDailog.dismiss();
            }
        }, new StringJsonObjectRequest.Listener<Void>() {

            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    UserSp.getInstance(MyApplication.getInstance()).setTelephone(
                            telephone);
                    UserDao.getInstance().updateTelephone(
                            mLoginUser.getUserId(), telephone);
                    // Only a merge with type 2 also stores the wx openid and unionid in UserSp and
                    // the openid in UserDao.
                    if (mBindType == 2) {
                        UserSp.getInstance(MyApplication.getInstance()).setWxOpenid(
                                bundle.getString("openid"));
                        UserSp.getInstance(MyApplication.getInstance()).setWxUnionid(
                                bundle.getString("unionid"));
                        UserDao.getInstance()
                                .updateOpenid(mLoginUser.getUserId(), bundle.getString("openid"));
                    }
                    if (mBindType == 2) {
                        ToastUtil.showToast(BindTelActivity.this, R.string.wx_bind_succ);
                    } else {
                        ToastUtil.showToast(BindTelActivity.this, R.string.bind_telephone_succ);
                    }
                    // In the login flow, the merged user is fetched again before MainActivity
                    // opens. In edit mode, the new number goes back to the caller in "extra_data".
                    if (mIntoState == 2 || mIntoState==1) {
                        updateUserInfo();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("extra_data", telephone);
                        setResult(RESULT_OK, data);
                        finish();
                    }


                } else {
                    mWaitingDailog.dismiss();
                    ToastUtil.showToast(BindTelActivity.this, getString(R.string.bind_telephone_failed));
                }
            }

        }, Void.class, params);
        addDefaultRequest(request);
    }

    /**
     * 退出当前账号
     */
    private void setLogOut() {
        // Logs out the current user, sending the stored login telephone with the token.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("telephone", LoginHelper.getLoginUserTelephone());
        Request<String> request = new StringJsonObjectRequest<Boolean>(
                MyApplication.getInstance().getConfig().USER_LOG_OUT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(BindTelActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result
                        .defaultParser(BindTelActivity.this, result, true);
                // Push messages for this user are deleted, and the launcher badge is reset only
                // when some were deleted and the device is not MIUI.
                int delete = PushMessageDao.getInstance().deleteByToUserId(mLoginUser.getUserId());
                if (delete != 0 && !SystemUtil.isMIUI()) {
                    ShortcutBadger.applyCount(mContext, 0);
                }
                // Both outcomes clear the stored user info, broadcast the logout and finish the
                // screen. Only a confirmed logout also clears the lecture, courseware and circle
                // tables and removes alarms.
                if (success) {
                    Log.e("mjnout", "success");
                    UserSp.getInstance(mContext).clearUserInfo();
                    LoginHelper.broadcastLogout(mContext);
                    LectureInfoDao.getInstance().clearAll();
                    CloudCoursewareDao.getInstance().clearAll();
                    CircleLecturesDao.getInstance().clearAll();
                    AlarmController.deleteAlarm(mContext);
                    BindTelActivity.this.finish();
                } else {
                    UserSp.getInstance(mContext).clearUserInfo();
                    LoginHelper.broadcastLogout(mContext);
                    BindTelActivity.this.finish();
                }
            }
        }, Boolean.class, params);
        addDefaultRequest(request);
    }

    private void uploadAvatar(File file) {
        if (!file.exists())
            return;

        RequestParams params = new RequestParams();
        params.put("userId", mUserId);
        try {
            params.put("file1", file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.post(MyApplication.getInstance().getConfig().AVATAR_UPLOAD_URL, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        ToastUtil.showToast(BindTelActivity.this,
                                R.string.upload_avatar_failed);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBodyy) {
                        boolean success = false;
                        if (statusCode == 200) {
                            Result result = null;
                            try {
                                String responseBody = new String(responseBodyy);
                                result = JSON.parseObject(responseBody,
                                        Result.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (result != null
                                    && result.getResultCode() == Result.CODE_SUCCESS) {
                                success = true;
                            }
                        }
                        if (success) {
                            AvatarHelper.getInstance().deleteAvatar(mUserId);
                            mIsUploadImg = true;
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            handler.sendMessage(message);
                        } else {
                            ToastUtil.showToast(BindTelActivity.this,
                                    R.string.upload_avatar_failed);
                        }
                    }
                });

    }

    /**
     * Uploads the saved avatar file to "avatar-bucket" under an object key built from mUserId.
     * Callbacks report through mHandlerMsg messages, and progress is ignored.
     */
    private void uploadAvatarOss(String path) {
        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "avatar-bucket",
                StringUtils.getUploadAvatarObjectkey(mUserId), path, new OssService.OssUploadListener() {
                    @Override
                    public void onUploadSuccess(String urlPath, String objectKey, long processTime) {
                        Message message = mHandlerMsg.obtainMessage(UPLOAD_SUCCESS);
                        mHandlerMsg.sendMessage(message);
                    }

                    @Override
                    public void onUploadProgress(String objectKey, int percent) {

                    }

                    @Override
                    public void onUploadFailed(String objectKey) {
                        Message message = mHandlerMsg.obtainMessage(UPLOAD_FAILED);
                        mHandlerMsg.sendMessage(message);

                    }
                });
    }

    // 获取http协议的图片
    public Bitmap getHttpBitmap(String url) {
        // Blocking network read, so it must not run on the main thread. NetworkTask calls it from
        // its worker thread. It returns null for a bad URL, an IO failure, or data BitmapFactory
        // cannot decode.
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);

            InputStream is = myFileUrl.openStream();  //获得输入流

            bitmap = BitmapFactory.decodeStream(is);   //实例化为bitmap
            is.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 保存图片
    public void savePicture(Bitmap bitmap) {
        // A null bitmap, for example after a failed download, counts the image step as done so the
        // data download is not held up.
        if (null == bitmap) {
            mIsUploadImg = true;
            handler.sendEmptyMessage(3);
            return;
        }
        // The file is named after mUserId in the app's pictures directory. It is written as a JPEG
        // at quality 100, and its path then goes to handler as message 2, which starts the OSS
        // upload on the main thread.
        String path = AppDirsUtil.getPicturesDir() + File.separator
                + mUserId + ".jpg";
        File file = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            if (null != bitmap) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//将图片压缩到流中
            }
            fos.flush();                    //输出
            fos.close();                    //关闭
            Message message = handler.obtainMessage();
            message.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            message.obj = bundle;
            handler.sendMessage(message);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 手机号登录
    private void loginPhone() {
        // Logs in with the phone number and SMS code, together with version and device details. It
        // is used when the user confirms bind type 2 in the login flow.
        final String telephone = mPhoneNumEt.getText().toString().trim();
        String code = mCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(telephone)) {
            ToastUtil.showToast(mContext,
                    getString(R.string.please_input_telephone));
            return;
        }
        if (!StringUtils.isMobileNumber(telephone,mAreaTv.getText().toString(),this)) {
            ToastUtil.showToast(mContext,
                    getString(R.string.phone_number_format_error));
            return;
        }
        mWaitingDailog.setTitleName("绑定中......");
        mWaitingDailog.show();

        Map<String, String> params = new HashMap<>();
        params.put("apiVersion", mConfig.apiVersion);
        params.put("clientVersion",
                DeviceInfoUtil.getVersionName(mContext));
        params.put("telephone", telephone);
        params.put("code", code);
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getDeviceId(mContext));
        params.put("appId", String.valueOf(1L));
        if (!mAreaTv.getText().toString().equals(getString(R.string.china_area_code))) {
            params.put("nationCode", mAreaTv.getText().toString().substring(1));
        }
        Request<String> request = new StringJsonObjectRequest<LoginRegisterResult>(
                MyApplication.getInstance().getConfig().USER_LOGIN,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mWaitingDailog.dismiss();
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                if (result == null) {
                    mWaitingDailog.dismiss();
                    ToastUtil.showErrorData(mContext);
                    return;
                }

                boolean success = false;
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    success = LoginHelper.setLoginUser(mContext, telephone,
                            result);
                    // The login telephone is saved plain for the default area and as "area-number"
                    // otherwise, the same form initView splits. The bind-jump telephone is cleared
                    // because the login has succeeded.
                    if (mAreaTv.getText().toString().equals(getString(R.string.china_area_code))) {
                        SPUtils.put("user_telephone", telephone);
                    } else {
                        SPUtils.put("user_telephone", mAreaTv.getText().toString().substring(1) + "-" + telephone);
                    }
                    UserSp.getInstance(MyApplication.getInstance()).setBindJumpTel("");
                }
                if (success) {
                    mDerivedActivity = "activity_login";
                    startDataDownload();
                } else {
                    // The error text falls back step by step: the server message first, then a
                    // no-data text, then a login-failed text for a failing code. If the code
                    // succeeded but the local save failed, isUserValidation chooses between an
                    // incomplete-data text and a save-failed text.
                    String message = result.getResultMsg();
                    if (TextUtils.isEmpty(message)) {
                        if (result.getData() == null) {
                            message = getString(R.string.null_data);
                        } else if (result.getResultCode() != Result.CODE_SUCCESS) {
                            message = getString(R.string.login_failed);
                        } else {
                            User user = LoginHelper.getUser(result);
                            user.setTelephone(telephone);
                            boolean validation = LoginHelper
                                    .isUserValidation(user);
                            if (!validation) {
                                message = getString(R.string.data_no_complete);
                            } else {
                                message = getString(R.string.data_save_fail);
                            }
                        }
                    }
                    ToastUtil.showToast(mContext, message);
                    mWaitingDailog.dismiss();
                }
            }
        }, LoginRegisterResult.class, params);
        // The "login" tag lets requests from this screen be found by tag in the Volley queue.
        request.setTag("login");
        addShortRequest(request);
    }


    // 微信登录
    private void loginWx() {
        // Logs in with the wx identity from the extras. The province, city and country sent here
        // are fixed literals. The user's own province, city and sex are pushed afterwards through
        // NetworkTask and changeCitySex.
        mWaitingDailog.setTitleName("绑定中......");
        mWaitingDailog.show();
        final String openid = bundle.getString("openid");
        final String unionid = bundle.getString("unionid");
        Map<String, String> params = new HashMap<>();
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("nickname", bundle.getString("nickname"));
        params.put("sex", bundle.getString("sex"));
        params.put("province", "330000");
        params.put("city", "330100");
        params.put("country", "1");

        final String province = bundle.getString("province");
        final String city = bundle.getString("city");
        final String url = bundle.getString("headimgurl");
        final String sex = bundle.getString("sex");

        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getDeviceId(this));
        params.put("appId", String.valueOf(1L));
        params.put("clientVersion",
                DeviceInfoUtil.getVersionName(this));

        Request<String> request = new StringJsonObjectRequest<LoginRegisterResult>(
                MyApplication.getInstance().getConfig().WX_USER_LOGIN,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(BindTelActivity.this);
                        mWaitingDailog.dismiss();
                    }
                }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                if (result == null || result.getData() == null) {
                    mWaitingDailog.dismiss();
                    ToastUtil.showErrorData(BindTelActivity.this);
                    return;
                }
                // A missing userId shows a toast, but the flow goes on with the previous mUserId.
                if (result.getData().getUserId() == null) {
                    ToastUtil.showToast(BindTelActivity.this, "userId null");
                } else {
                    mUserId = result.getData().getUserId();
                }
                boolean success = false;
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    success = LoginHelper.setWxLoginUser(openid, unionid, result);
                }
                if (success) {
                    // The new token is stored before NetworkTask starts, because changeCitySex
                    // needs it. Province and city ids are set only when both names resolve, and
                    // otherwise they stay 0.
                    mAccessToken = result.getData().getAccess_token();
                    String p = mProvinceCityId.getProvince(province);
                    String c = mProvinceCityId.getCity(city);
                    NetworkTask networkTask = new NetworkTask();
                    if (!TextUtils.isEmpty(p) && !TextUtils.isEmpty(c)) {
                        int provinceId = Area.getProvinceId(p);
                        int cityId = Area.getCityId(c);
                        networkTask.setProvince(provinceId);
                        networkTask.setCity(cityId);
                    }
                    networkTask.setUrl(url);
                    // Sex "1" is kept. An empty value or "2" becomes "0". Any other value leaves
                    // sex null, which makes NetworkTask skip changeCitySex. For example, sex "2"
                    // is sent as "0".
                    if (!TextUtils.isEmpty(sex) && sex.equals("1")) {
                        networkTask.setSex(sex);
                    } else if (TextUtils.isEmpty(sex) || sex.equals("2")) {
                        networkTask.setSex("0");
                    }
                    new Thread(networkTask).start();

                } else {
                    String message = result.getResultMsg();
                    if (TextUtils.isEmpty(message)) {
                        if (result.getData() == null) {
                            message = getString(R.string.null_data);
                        } else if (result.getResultCode() != Result.CODE_SUCCESS) {
                            message = getString(R.string.login_failed);
                        } else {
                            User user = LoginHelper.getUser(result);
                            user.setOpenid(openid);
                            boolean validation = LoginHelper
                                    .isUserValidation(user);
                            if (!validation) {
                                message = getString(R.string.data_no_complete);
                            } else {
                                message = getString(R.string.data_save_fail);
                            }
                        }
                    }
                    mWaitingDailog.dismiss();
                    ToastUtil.showToast(BindTelActivity.this, message);

                }
            }
        }, LoginRegisterResult.class, params);
        request.setTag("login");
        addDefaultRequest(request);
    }

    // 微信账号绑定手机号并登录
    private void loginBind() {
        // Binds the entered phone to the wx identity and logs in through LOGIN_BIND. The
        // post-login steps are the same as in loginWx. No waiting dialog is shown on this path.
        String telephone = mPhoneNumEt.getText().toString().trim();
        if (telephone.isEmpty()) {
            ToastUtil.showToast(mContext,
                    getString(R.string.please_input_telephone));
            return;
        }
        if (!StringUtils.isMobileNumber(telephone,mAreaTv.getText().toString(),this)) {
            ToastUtil.showToast(mContext,
                    getString(R.string.phone_number_format_error));
            return;
        }

        final String openid = bundle.getString("openid");
        final String unionid = bundle.getString("unionid");

        Map<String, String> params = new HashMap<>();
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("telephone", telephone);
        params.put("code", mCodeEt.getText().toString().trim());
        params.put("nickname", bundle.getString("nickname"));
        params.put("sex", bundle.getString("sex"));
        params.put("province", "330000");
        params.put("city", "330100");
        params.put("country", "1");

        final String province = bundle.getString("province");
        final String city = bundle.getString("city");
        final String url = bundle.getString("headimgurl");
        final String sex = bundle.getString("sex");

        Log.i("aaa", "province:" + province + "----city:" + city);
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getDeviceId(this));
        params.put("appId", String.valueOf(1L));
        params.put("clientVersion",
                DeviceInfoUtil.getVersionName(this));

        Request<String> request = new StringJsonObjectRequest<LoginRegisterResult>(
                MyApplication.getInstance().getConfig().LOGIN_BIND,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(BindTelActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                if (result == null || result.getData() == null) {
                    ToastUtil.showErrorData(BindTelActivity.this);
                    return;
                }
                if (result.getData().getUserId() == null) {
                    ToastUtil.showToast(BindTelActivity.this, "userId null");

                } else {
                    mUserId = result.getData().getUserId();
                }

                boolean success = false;
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    success = LoginHelper.setWxLoginUser(openid, unionid, result);
                }
                if (success) {
                    mAccessToken = result.getData().getAccess_token();
                    String p = mProvinceCityId.getProvince(province);
                    String c = mProvinceCityId.getCity(city);
                    NetworkTask networkTask = new NetworkTask();
                    if (!TextUtils.isEmpty(p) && !TextUtils.isEmpty(c)) {
                        int provinceId = Area.getProvinceId(p);
                        int cityId = Area.getCityId(c);
                        networkTask.setProvince(provinceId);
                        networkTask.setCity(cityId);
                    }
                    networkTask.setUrl(url);
                    if (!TextUtils.isEmpty(sex) && sex.equals("1")) {
                        networkTask.setSex(sex);
                    } else if (TextUtils.isEmpty(sex) || sex.equals("2")) {
                        networkTask.setSex("0");
                    }
                    new Thread(networkTask).start();

                } else {
                    String message = result.getResultMsg();
                    if (TextUtils.isEmpty(message)) {
                        if (result.getData() == null) {
                            message = getString(R.string.null_data);
                        } else if (result.getResultCode() != Result.CODE_SUCCESS) {
                            message = getString(R.string.login_failed);
                        } else {
                            User user = LoginHelper.getUser(result);
                            user.setOpenid(openid);
                            boolean validation = LoginHelper
                                    .isUserValidation(user);
                            if (!validation) {
                                message = getString(R.string.data_no_complete);
                            } else {
                                message = getString(R.string.data_save_fail);
                            }
                        }
                    }
                    ToastUtil.showToast(BindTelActivity.this, message);

                }
            }
        }, LoginRegisterResult.class, params);
        request.setTag("login");
        addDefaultRequest(request);
    }

    /**
     * Fetches the user again with the current token and saves it through updateByUserWx. If that
     * works, it broadcasts the update, clears the bind-jump telephone and opens MainActivity in a
     * new task that replaces the old one.
     */
    private void updateUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        Request<String> request = new StringJsonObjectRequest<User>(
                MyApplication.getInstance().getConfig().USER_GET_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                ToastUtil.showErrorNet(mContext);
                mWaitingDailog.dismiss();
            }
        }, new StringJsonObjectRequest.Listener<User>() {
            @Override
            public void onResponse(ObjectResult<User> result) {
                if (Result.defaultParser(mContext, result, false)) {
                    User user = result.getData();
                    boolean updateSucc = UserDao.getInstance()
                            .updateByUserWx(user);
                    if (updateSucc) {
                        mLoginUser = user;
                        MyApplication.getHandlerMessafeUtil()
                                .broadcastUpdateUser(BindTelActivity.this);
                        UserSp.getInstance(mContext).setUpdate(true);
                        UserSp.getInstance(MyApplication.getInstance()).setBindJumpTel("");
                        Intent data = new Intent(BindTelActivity.this, MainActivity.class);
                        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A user with no joined circle opens on the discover view with circleId 0.
                        // Otherwise MainActivity opens on mDefaultCircleId.
                        if (!mUserJoinedCircleFlag) {
                            data.putExtra("showDiscoverFlag", true);
                            data.putExtra("circleId", 0);
                        } else {
                            data.putExtra("showDiscoverFlag", false);
                            data.putExtra("circleId", mDefaultCircleId);
                        }
                        startActivity(data);
                        BindTelActivity.this.finish();
                    } else {
                        mWaitingDailog.dismiss();
                        ToastUtil.showToast(BindTelActivity.this,
                                getString(R.string.user_update_fail));
                    }
                } else {
                    mWaitingDailog.dismiss();
                    ToastUtil.showToast(BindTelActivity.this,
                            getString(R.string.user_update_fail));
                }
            }
        }, User.class, params);
        addDefaultRequest(request);
    }


    private void changeUserSex(final String sex) {

        Map<String, String> map = new HashMap<>();
        if (mAccessToken == null || mAccessToken.trim().equals("")) {
            return;
        }
        map.put("access_token", mAccessToken);
        map.put("sex", sex);

        Request<String> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().USER_UPDATE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                ToastUtil.showErrorNet(BindTelActivity.this);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (Result.defaultParser(BindTelActivity.this, result, true)) {
                    mIsUploadSex = true;
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    handler.sendMessage(message);
                    UserDao.getInstance().updateSex(mUserId, sex);
                } else {

                    ToastUtil.showToast(BindTelActivity.this,
                            "用户信息更新失败！");
                }
            }
        }, Void.class, map);
        addDefaultRequest(request);
    }

    private void changeCitySex(final int provinceId, final int cityId, final String sex) {

        Map<String, String> map = new HashMap<>();
        // Without a token the city step is marked done and signalled at once, so the case 3 check
        // cannot wait on it for ever.
        if (mAccessToken == null || mAccessToken.trim().equals("")) {
            ToastUtil.showToast(this, "accessToken null");
            mIsUploadCity = true;
            handler.sendEmptyMessage(3);
            return;
        }
        map.put("access_token", mAccessToken);
        map.put("provinceId", String.valueOf(provinceId));
        map.put("cityId", String.valueOf(cityId));
        if (!TextUtils.isEmpty(sex)) {
            map.put("sex", String.valueOf(sex));
        }
        Request<String> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().USER_UPDATE, new Response.ErrorListener() {
            // A network error also marks the city step done, so city and sex updates never hold
            // back the data download.
            @Override
            public void onErrorResponse(VolleyError e) {
                ToastUtil.showErrorNet(BindTelActivity.this);
                mIsUploadCity = true;
                handler.sendEmptyMessage(3);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {

            @Override
            public void onResponse(ObjectResult<Void> voidObjectResult) {
                // On success the local user record gets the new province, city and sex as well.
                // The server-side failure branch below still marks the step done, just as the
                // error path does.
                if (Result.defaultParser(BindTelActivity.this, voidObjectResult, true)) {
                    mIsUploadCity = true;
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    handler.sendMessage(message);
                    mLoginUser = UserDao.getInstance().getUserByUserId(mUserId);
                    mLoginUser.setProvinceId(provinceId);
                    mLoginUser.setCityId(cityId);
                    UserDao.getInstance().updateProvinceId(mUserId, provinceId);
                    UserDao.getInstance().updateCityId(mUserId, cityId);
                    UserDao.getInstance().updateSex(mUserId, sex);
                } else {
                    mIsUploadCity = true;
                    handler.sendEmptyMessage(3);
                    ToastUtil.showToast(BindTelActivity.this,
                            "用户信息更新失败！");
                }
            }
        }, Void.class, map);
        addDefaultRequest(request);
    }

    @Override
    public void startDataDownload() {
        super.startDataDownload();
    }


    @Override
    protected void downloadUserInfo() {
        super.downloadUserInfo();
    }

    @Override
    protected void loadMyLearningCircles() {
        super.loadMyLearningCircles();
    }

    /**
     * Acts only once both the user-info and circle checks have a nonzero status. A user-info
     * status of 1 ends with a login-failed toast and closes the screen.
     */
    @Override
    protected void endDownload() {
        if (user_info_download_status != 0
                && my_circle_check_status != 0) {
            if (user_info_download_status == 1) {
                ToastUtil.showToast(this, R.string.login_failed_msg);
                finish();
            } else {

                //登录流程中进入时，除只登录外需继续合并账号
                if (mIntoState == 2 || mIntoState == 1) {
                    // mBindType is 3 only when the dialog chose login-only. Every other value,
                    // including the default 0 on the no-dialog path, goes on to mergeAccount,
                    // whose success then calls updateUserInfo.
                    if (mBindType == 3) {
                        UserSp.getInstance(mContext).setUpdate(true);
                        Intent data = new Intent(BindTelActivity.this, MainActivity.class);
                        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (!mUserJoinedCircleFlag) {
                            data.putExtra("showDiscoverFlag", true);
                            data.putExtra("circleId", 0);
                        } else {
                            data.putExtra("showDiscoverFlag", false);
                            data.putExtra("circleId", mDefaultCircleId);
                        }
                        startActivity(data);
                        BindTelActivity.this.finish();
                    } else {
                        mergeAccount();
                    }

                } else {
                    // In edit mode the download finishes by opening MainActivity, with the same
                    // circle rule as updateUserInfo.
                    UserSp.getInstance(mContext).setUpdate(true);
                    Intent data = new Intent(BindTelActivity.this, MainActivity.class);
                    data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!mUserJoinedCircleFlag) {
                        data.putExtra("showDiscoverFlag", true);
                        data.putExtra("circleId", 0);
                    } else {
                        data.putExtra("showDiscoverFlag", false);
                        data.putExtra("circleId", mDefaultCircleId);
                    }
                    startActivity(data);
                    BindTelActivity.this.finish();
                }
            }
        }
    }

   /**
    * Worker run after a wx-style login. The caller fills it through the setters, and each of its
    * two steps always ends by marking its flag, either directly or through the methods it calls.
    */
   class NetworkTask implements Runnable {

        private String url;
        /**
         * 0 means the name was not resolved. Any zero id skips changeCitySex.
         */
        private int provinceId = 0;
        private int cityId = 0;
        private String sex;

        @Override
        public void run() {
            // Gives this worker thread a looper. quitSafely before loop makes loop deliver only
            // messages that are already due and then return, so the thread ends.
            Looper.prepare();
            // With an avatar URL, the image is downloaded and saved, and savePicture marks the
            // step. Without one, the step counts as done at once.
            if (null != url && !url.trim().equals("")) {
                Bitmap bitmap = getHttpBitmap(url);
                savePicture(bitmap);
            } else {
                mIsUploadImg = true;
                Message message = handler.obtainMessage();
                message.what = 3;
                handler.sendMessage(message);
            }

            // Needs both ids and a nonempty sex. A sex of "0" still counts as nonempty, so it is
            // sent. Otherwise the city step is marked done without a request.
            if (provinceId != 0 && cityId != 0 && !TextUtils.isEmpty(sex)) {
                changeCitySex(provinceId, cityId, sex);
            } else {
                mIsUploadCity = true;
                Message message = handler.obtainMessage();
                message.what = 3;
                handler.sendMessage(message);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        public void setUrl(String url) {
            this.url = url;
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
    }
}
