/*
 * Runs the login screen: carrier one-click login through the verification SDK, SMS-code login,
 * account/password login, a job-number login and WeChat authorization. The one-click, SMS and
 * account paths send Volley requests through the base activity and pass a successful result to
 * LoginHelper, then to startDataDownload. Every tap goes through onClick first, which runs a
 * version check until one succeeds and may show an update dialog instead of handling the tap.
 * Accepting the update leads to permission checks, then a download or a store redirect, then an
 * APK install, with download results passed to mMsgHandler as messages. The isLogging flag and the
 * waiting dialog are shared by the login paths and cleared by their failure callbacks or by the
 * hide broadcast. One-click login needs the SDK init callback to have set mJVerificationInited,
 * then a pre-login whose success opens the SDK auth page; the token it returns goes to
 * oneClickLogin.
 */
package com.zalmeren.eClass.ui.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LoginRegisterResult;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.bean.Version;
import com.zalmeren.eClass.db.SQLiteHelper;
import com.zalmeren.eClass.dialog.CustomPopupWindow;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.VerUpdateDialog;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.base.LoginBaseActivity;
import com.zalmeren.eClass.ui.tool.WebViewActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.util.PermissionsUtils;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the click listener for every login control, the listener for the APK download task and
 * the callback target of the update dialog, so one instance runs the whole screen.
 */
public class LoginActivity extends LoginBaseActivity implements View.OnClickListener,
        DownloadTaskEx.FileDownloadListener, VerUpdateDialog.OnClickListener {
    @SuppressLint("StaticFieldLeak")
    private static Activity INSTANCELOGIN;
    private View mLayoutPopupWindowView;
    private CustomPopupWindow mCustomPopupWindow;
    private String token;
    /**
     * Latest WeChat authorization request, rebuilt by sendAuth on every accepted tap.
     */
    private SendAuth.Req req;

    /**
     * Root views of the one-click and SMS panels; the show methods keep exactly one of these two
     * and mAccountRl visible.
     */
    private LinearLayout mOneClickLl, mTelephoneCodeLl;
    private Button mBtnOneClickLogin;
    private TextView mBtnSmsLogin, mBtnAccountLogin, mBtnWxLoginNew, mLoginCodeTv, mTvMaskedPhone;
    private EditText mPhoneNumberEdit, mPasswordEdit;
    private Button mBtnSmsSubmit;

    private EditText mJobNumberEt, mZdPswEt;
    private Button mZdLoginBtn;

    private View mAccountRl;
    private EditText mAccountEt, mPasswordEt;
    private TextView mForgetPasswordTv;
    private Button mBtnAccountSubmit;

    private TextView mAreaCodeTv;
    /**
     * Set when a login request starts; login, accountLogin and LoginZd refuse to start while it is
     * set, and it is cleared by each failure path or by the hide-waiting broadcast.
     */
    private boolean isLogging;

    private boolean mIsAccountLogin = false;
    /**
     * Becomes true only when the SDK init callback reports 8000; until then dealClick refuses
     * one-click login with a toast.
     */
    private boolean mJVerificationInited = false;
    /**
     * True while a preLogin call is outstanding; both autoPreLogin and the click path check it, so
     * the two pre-login routes share this one flag.
     */
    private boolean mPreLogining = false;
    /**
     * Retry counter for the click path, shared by the waits on an outstanding pre-login and the
     * retries after code 7001; it is reset to 0 on 7000 and on every final failure.
     */
    private int mPreLoginRetryCount = 0;

    /**
     * Permission outcome handler: a grant closes the hint popup and runs the application's
     * initAppDir and initAliyun set-up, a refusal only closes the popup; the null checks cover the
     * case where showPopupWindow never ran.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            if (mCustomPopupWindow != null) {
                mCustomPopupWindow.dismiss();
            }
            MyApplication.getInstance().initAppDir();
            MyApplication.getInstance().initAliyun();
        }

        @Override
        public void forbitPermissons() {
            if (mCustomPopupWindow != null) {
                mCustomPopupWindow.dismiss();
            }
        }
    };
    static final String[] CHOOSE_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    static final String[] XIAOMI_CHOOSE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_SETTINGS,
    };
    /**
     * Copied from the Version in showUpdataDialog; it decides which buttons showFailDialog offers.
     */
    private boolean mIsForceUpgrade = false;
    /**
     * Countdown tick interval in milliseconds.
     */
    private int TIME = 1000;
    /**
     * Seconds left before the code button can be pressed again; reset to 60 when the countdown
     * ends or restarts.
     */
    private int mWatingTime = 60;//(s)
    /**
     * Created with the activity, so it is bound to the main thread's looper and the countdown
     * runnable can update views directly.
     */
    private Handler mHandler = new Handler();
    /**
     * Countdown tick: it decrements before testing, so a start at 60 shows 59 s one second later
     * and reaches 0 on the 60th run. At 0 it makes the button clickable, shows the plain label and
     * resets to 60 without scheduling another run.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            String btnText = mContext.getResources().getString(R.string.request_code_again);
            try {
                mWatingTime--;
                if (mWatingTime > 0) {
                    mHandler.postDelayed(this, TIME);
                    btnText += "(" + mWatingTime + " s)";
                    mLoginCodeTv.setText(btnText);
                } else {
                    mLoginCodeTv.setClickable(true);
                    mLoginCodeTv.setText(btnText);
                    mWatingTime = 60;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 显示/隐藏登录等待框的广播
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any login flow can raise or drop the waiting dialog by broadcast; the isShowing
            // checks keep repeated broadcasts from showing it twice or dismissing a hidden dialog.
            if (intent.getAction().equals(Constants.SHOW_LOGIN_WAITING_DIALOG)) {
                if (!mWaitingDailog.isShowing()) {
                    mWaitingDailog.show();
                }
            } else if (intent.getAction().equals(Constants.HIDE_LOGIN_WAITING_DIALOG)) {
                if (mWaitingDailog.isShowing()) {
                    mWaitingDailog.dismiss();
                }
                // A hide broadcast also releases the isLogging lock, so that broadcast alone lets
                // a new login start.
                isLogging = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.SHOW_LOGIN_WAITING_DIALOG);
        intentFilter.addAction(Constants.HIDE_LOGIN_WAITING_DIALOG);
        // Registered before the views are built so show and hide broadcasts sent during start-up
        // are caught; onDestroy unregisters it.
        registerReceiver(mBroadcastReceiver, intentFilter);
        // Clears the password-age flag each time the screen is created; accountLogin sets it again
        // when the returned modify time is old enough.
        SPUtils.put("is_need_upadte_password", false);
        // initView must run before setListener, which attaches listeners to the views that
        // initView looks up.
        initView();
        setListener();
        // SDK init is asynchronous; its callback enables one-click login and starts the automatic
        // pre-login.
        initAuthSDK();
        INSTANCELOGIN = this;
        SQLiteHelper.copyDatabaseFile(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWaitingDailog.isShowing()) {
            mWaitingDailog.dismiss();
        }
        // Stops a running code countdown so the runnable cannot touch views after the activity is
        // gone.
        mHandler.removeCallbacks(mRunnable);
        unregisterReceiver(mBroadcastReceiver);
        // Leaves the static reference alone if a newer LoginActivity has already replaced it.
        if (INSTANCELOGIN == this) {
            INSTANCELOGIN = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The unknown-sources settings screen does not report RESULT_OK, so its request code
        // passes whatever the result; every other request needs RESULT_OK.
        if (resultCode != RESULT_OK && requestCode != REQUEST_CODE_START_DOWNLOAD) {
            return;
        }
        if (requestCode == REQUEST_CODE_START_DOWNLOAD) {
            PackageManager pckManager = getPackageManager();
            // Re-checks the install grant after the user returns from settings: if it is still
            // refused the update dialog is shown again instead of downloading.
            boolean b = pckManager.canRequestPackageInstalls();
            if (!b) {//没有权限
                if (null != mVerUpdateDialog) {
                    mVerUpdateDialog.showDialog();
                }
                return;
            }
            updateStart();
        }
        if (requestCode == Constants.REQUEST_GET_NATION_CODE) {
            // The returned code gets a '+' prefix, so 852 is shown as +852; an empty extra keeps
            // the current code.
            String nationCode = data.getStringExtra("nationCode");
            if (!TextUtils.isEmpty(nationCode)) {
                mAreaCodeTv.setText("+" + nationCode);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the WeChat login gate each time the screen comes back to the foreground, for
        // example after returning from WeChat, since dealClick closes the gate before each send.
        SPUtils.put("wx_could_login", true);
    }

    private void initView() {
        mOneClickLl = findViewById(R.id.ll_one_click);
        mBtnOneClickLogin = (Button) findViewById(R.id.btn_one_click_login);
        mBtnSmsLogin = (TextView) findViewById(R.id.btn_sms_login);
        mBtnAccountLogin = (TextView) findViewById(R.id.btn_account_login);
        mBtnWxLoginNew = (TextView) findViewById(R.id.btn_wx_login_new);

        mTvMaskedPhone = (TextView) findViewById(R.id.tv_masked_phone);

        mPhoneNumberEdit = (EditText) findViewById(R.id.phone_numer_edit);
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);
        mLoginCodeTv = (TextView) findViewById(R.id.request_login_code);
        mTelephoneCodeLl = (LinearLayout) findViewById(R.id.ll_telephone_code);
        mAreaCodeTv = (TextView) findViewById(R.id.tv_country_area_code);
        mBtnSmsSubmit = (Button) findViewById(R.id.btn_sms_login_submit);

        mAccountRl = findViewById(R.id.rl_account);
        mAccountEt = (EditText) findViewById(R.id.et_account);
        mPasswordEt = (EditText) findViewById(R.id.et_account_password);
        mForgetPasswordTv = (TextView) findViewById(R.id.tv_forget_password);
        mBtnAccountSubmit = (Button) findViewById(R.id.btn_account_login_submit);

        // The one-click button is shown only when the remote config value show1clickbtn is 1;
        // otherwise it keeps its layout visibility.
        if (MyApplication.getInstance().getConfig().show1clickbtn == 1) {
            mBtnOneClickLogin.setVisibility(View.VISIBLE);
        }

        setupPrivacyText();
        // The one-click panel is the starting view; the back button takes the user back to it from
        // the other panels.
        showOneClickView();

        // Pre-fills the last account login name and puts the cursor at its end.
        if (!TextUtils.isEmpty(UserSp.getInstance(MyApplication.getInstance()).getLoginName(""))) {
            mAccountEt.setText(UserSp.getInstance(MyApplication.getInstance()).getLoginName(""));
            mAccountEt.setSelection(mAccountEt.getText().toString().length());
        }
        // Phone pre-fill prefers the bind-jump telephone over the last saved user_telephone. Both
        // are stored as code-number outside China, so 852-12345678 puts 12345678 in the field and
        // +852 in the area code, while a value with no '-' fills the field alone.
        if (!TextUtils.isEmpty(UserSp.getInstance(MyApplication.getInstance()).getBindJumpTel(""))) {
            String bindJumpTel = UserSp.getInstance(MyApplication.getInstance()).getBindJumpTel("");
            if (bindJumpTel.split("-").length > 1) {
                mPhoneNumberEdit.setText(bindJumpTel.split("-")[1]);
                mAreaCodeTv.setText("+" + bindJumpTel.split("-")[0]);
            } else {
                mPhoneNumberEdit.setText(bindJumpTel);
            }
        } else {
            if (!TextUtils.isEmpty(SPUtils.get("user_telephone", ""))) {
                String tel = SPUtils.get("user_telephone", "");
                if (tel.split("-").length > 1) {
                    mPhoneNumberEdit.setText(tel.split("-")[1]);
                    mAreaCodeTv.setText("+" + tel.split("-")[0]);
                } else {
                    mPhoneNumberEdit.setText(tel);
                }
            }
        }
        if (mPhoneNumberEdit.getText().toString().length() > 0) {
            mPhoneNumberEdit.setSelection(mPhoneNumberEdit.getText().toString().length());
        }

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        // The version label is set only when a version name is available, as 'ver ' followed by
        // the name.
        if (!TextUtils.isEmpty(DeviceInfoUtil.getVersionName(mContext))) {
            tvVersion.setText("ver " + DeviceInfoUtil.getVersionName(mContext));
        }
    }

    /**
     * Looks up the job-number login views and pre-fills the job number last saved under
     * user_account by LoginZd; setListenerZD uses these views, so this has to run first.
     */
    private void initViewZD() {
        mJobNumberEt = (EditText) findViewById(R.id.et_job_number);
        mZdPswEt = (EditText) findViewById(R.id.et_password);
        mZdLoginBtn = (Button) findViewById(R.id.btn_login);

        if (!TextUtils.isEmpty(SPUtils.get("user_account", ""))) {
            mJobNumberEt.setText(SPUtils.get("user_account", ""));
        }
    }

    /**
     * Both watchers apply the same rule: the job-number login button turns green only while job
     * number and password are both non-empty, and grey otherwise. It stays clickable either way,
     * because LoginZd checks the fields again.
     */
    private void setListenerZD() {
        mZdLoginBtn.setOnClickListener(this);
        mJobNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(mJobNumberEt.getText()) && !TextUtils.isEmpty(mZdPswEt.getText())) {
                    changeZdBtnColor(R.color.app_default_green);
                } else {
                    changeZdBtnColor(R.color.gray_ed);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mZdPswEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(mJobNumberEt.getText()) && !TextUtils.isEmpty(mZdPswEt.getText())) {
                    changeZdBtnColor(R.color.app_default_green);
                } else {
                    changeZdBtnColor(R.color.gray_ed);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds the agreement line with two clickable titles; each one opens WebViewActivity on the
     * config's help_url with a page name appended.
     */
    private void setupPrivacyText() {
        String fullText = "登录即同意《服务协议》和《隐私政策》";
        SpannableString spannableString = new SpannableString(fullText);

        int grayColor = getResources().getColor(R.color.green_color_2b);
        int greenColor = Color.parseColor("#666666");

        // Paints the whole sentence in #666666 (held in greenColor); the spans on the two titles
        // override it with the R.color.green_color_2b value (held in grayColor).
        spannableString.setSpan(new ForegroundColorSpan(greenColor), 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Indices 5 to 11 cover 《服务协议》: 登录即同意 takes positions 0 to 4, 《 is at 5 and 》 at 10, and
        // the end is exclusive. Changing fullText means counting these again.
        spannableString.setSpan(new ForegroundColorSpan(grayColor), 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", MyApplication.getInstance().getConfig().help_url + "service_agreement.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(grayColor);
            }
        }, 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Searching from index 11 finds the second 《 at 12, and its 》 is at 17, so the span runs
        // from 12 to 18, the end of the text.
        int privacyStart = fullText.indexOf("《", 11);
        int privacyEnd = fullText.indexOf("》", privacyStart) + 1;
        spannableString.setSpan(new ForegroundColorSpan(grayColor), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", MyApplication.getInstance().getConfig().help_url + "privacy_policy.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(grayColor);
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView privacyTextView = findViewById(R.id.tv_privacy_agreement);
        privacyTextView.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight hides the pressed background.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * The three panel methods each set all three panels and the back button, so exactly one panel
     * is visible and the back button appears only away from the one-click panel.
     */
    private void showSmsLoginView() {
        mOneClickLl.setVisibility(View.GONE);
        mTelephoneCodeLl.setVisibility(View.VISIBLE);
        mAccountRl.setVisibility(View.GONE);
        findViewById(R.id.tv_back_top).setVisibility(View.VISIBLE);
    }

    private void showOneClickView() {
        mOneClickLl.setVisibility(View.VISIBLE);
        mTelephoneCodeLl.setVisibility(View.GONE);
        mAccountRl.setVisibility(View.GONE);
        findViewById(R.id.tv_back_top).setVisibility(View.GONE);
    }

    private void showAccountLoginView() {
        mOneClickLl.setVisibility(View.GONE);
        mTelephoneCodeLl.setVisibility(View.GONE);
        mAccountRl.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_back_top).setVisibility(View.VISIBLE);
    }

    private void setListener() {
        // Sends every login control to this activity's onClick, so each tap passes the
        // version-check gate before dealClick's switch.
        mBtnOneClickLogin.setOnClickListener(this);
        mBtnSmsLogin.setOnClickListener(this);
        mBtnAccountLogin.setOnClickListener(this);
        mBtnWxLoginNew.setOnClickListener(this);
        mLoginCodeTv.setOnClickListener(this);
        mBtnSmsSubmit.setOnClickListener(this);

        mForgetPasswordTv.setOnClickListener(this);
        mBtnAccountSubmit.setOnClickListener(this);
        mAreaCodeTv.setOnClickListener(this);
        findViewById(R.id.tv_back_top).setOnClickListener(this);
        mPhoneNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates only when focus leaves a non-empty field; it shows a warning but
                // neither clears the field nor blocks anything, because login validates again.
                if (!hasFocus) {
                    String telephone = mPhoneNumberEdit.getText().toString();
                    if (telephone.isEmpty()) {
                        return;
                    } else if (!StringUtils.isMobileNumber(telephone, mAreaCodeTv.getText().toString(), LoginActivity.this)) {
                        ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
                    }
                }
            }
        });
        mPhoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both SMS fields recompute the submit button state on every edit.
                updateSmsBtnState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSmsBtnState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mAccountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateAccountBtnState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateAccountBtnState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Enables account submit only when both fields are non-empty, the account has at least
     * Constants.ACCOUNT_MIN_LENGTH characters and StringUtils.isNumeric rejects its trimmed text.
     * The length test counts untrimmed characters, so surrounding spaces count toward the minimum.
     */
    private void updateAccountBtnState() {
        boolean hasAccount = !TextUtils.isEmpty(mAccountEt.getText());
        boolean hasPassword = !TextUtils.isEmpty(mPasswordEt.getText());
        boolean validAccount = mAccountEt.getText().length() >= Constants.ACCOUNT_MIN_LENGTH
                && !StringUtils.isNumeric(mAccountEt.getText().toString().trim());
        boolean isValid = hasAccount && hasPassword && validAccount;
        mBtnAccountSubmit.setEnabled(isValid);
        mBtnAccountSubmit.setBackgroundResource(isValid ? R.drawable.jv_login_btn_bg : R.drawable.btn_login_disabled);
        mBtnAccountSubmit.setTextColor(isValid ? getResources().getColor(R.color.white) : Color.parseColor("#999999"));
    }

    /**
     * SMS submit only requires both fields to be non-empty; login checks the number format.
     */
    private void updateSmsBtnState() {
        boolean hasPhone = !TextUtils.isEmpty(mPhoneNumberEdit.getText());
        boolean hasCode = !TextUtils.isEmpty(mPasswordEdit.getText());
        boolean isValid = hasPhone && hasCode;
        mBtnSmsSubmit.setEnabled(isValid);
        mBtnSmsSubmit.setBackgroundResource(isValid ? R.drawable.jv_login_btn_bg : R.drawable.btn_login_disabled);
        mBtnSmsSubmit.setTextColor(isValid ? getResources().getColor(R.color.white) : Color.parseColor("#999999"));
    }

    @Override
    public void onClick(View v) {
        // Until one version check has succeeded (first_check_version in SPUtils), every tap runs
        // checkVersion. That check replays the tap through dealClick unless an update is due.
        if (!SPUtils.get("first_check_version", false)) {
            ToastUtil.showToast(mContext, "正在检测版本，请稍等！");
            checkVersion(v);
        } else {
            dealClick(v);
        }
    }

    private void dealClick(View v) {
        switch (v.getId()) {
            case R.id.btn_one_click_login:
                // Daily cap on one-click logins, keyed by the yyyy-MM-dd date: only a count of
                // exactly 10 on the same date blocks. The count rises only when loginAuth reports
                // success.
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                String savedDate = SPUtils.get("oneclick_time", "");
                int savedCount = SPUtils.get("oneclick_number", 0);
                if (savedDate.equals(today) && savedCount == 10) {
                    ToastUtil.showToast(mContext, "今日一键登录次数已超过最高次数，请明日再试！");
                    return;
                }
                // A stored date other than today resets the counter, so a count of 10 saved
                // yesterday becomes 0 with today's date.
                if (!savedDate.equals(today)) {
                    SPUtils.put("oneclick_time", today);
                    SPUtils.put("oneclick_number", 0);
                }
                if (!mJVerificationInited) {
                    ToastUtil.showToast(mContext, "认证服务未就绪，请稍后重试");
                    return;
                }
                // The SDK's own environment check rejects the attempt before any pre-login when
                // the current network cannot be used for one-click login.
                if (!JVerificationInterface.checkVerifyEnable(LoginActivity.this)) {
                    ToastUtil.showToast(mContext, "当前网络不支持，请检测蜂窝网络后重试");
                    return;
                }
                // The auth page is configured on every attempt, before loginAuth opens it.
                configAuthUI();
                // If the automatic pre-login is still running, the click pre-login is deferred by
                // 800 ms; doPreLoginForClick can wait further on its own.
                if (mPreLogining) {
                    Log.i("JVerification", "preLogin waiting: autoPreLogin in progress, retry after 800ms");
                    new Handler().postDelayed(() -> doPreLoginForClick(), 800);
                } else {
                    doPreLoginForClick();
                }
                break;
            case R.id.btn_login:
                LoginZd();
                break;
            case R.id.tv_back_top:
                showOneClickView();
                break;
            case R.id.tv_country_area_code:
                startActivityForResult(new Intent(LoginActivity.this, NationCodeActivity.class), Constants.REQUEST_GET_NATION_CODE);
                break;
            case R.id.btn_sms_login:
                showSmsLoginView();
                break;
            case R.id.btn_account_login:
                showAccountLoginView();
                break;
            case R.id.btn_wx_login_new:
            // The wx_could_login gate is closed before sending, so further taps send nothing until
            // onResume opens it again. wx_login_type and wx_start_send_auth are stored along with
            // it.
            case R.id.wx_login_btn:
                if (isWeixinAvailable()) {
                    if (SPUtils.get("wx_could_login", true)) {
                        SPUtils.put("wx_login_type", Constants.TYPE_WX_WX_LOGIN);
                        SPUtils.put("wx_could_login", false);
                        SPUtils.put("wx_start_send_auth", true);
                        sendAuth();
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.please_install_weixin);
                }
                break;
            case R.id.request_login_code:
                requestLoginCode();
                break;
            case R.id.btn_sms_login_submit:
                login();
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(mContext, ForgetPasswordActivity.class));
                break;
            case R.id.btn_account_login_submit:
                accountLogin();
                break;
        }
    }

    /**
     * Requests an SMS code and starts the 60 s resend countdown only when Result.defaultParser
     * accepts the response; a network error or a rejected response only resets the button label.
     */
    private void requestLoginCode() {
        final String telephone = mPhoneNumberEdit.getText().toString().trim();
        if (telephone.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
            return;
        }
        if (!StringUtils.isMobileNumber(telephone, mAreaCodeTv.getText().toString(), LoginActivity.this)) {
            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("telephone", telephone);
        params.put("appId", String.valueOf(1L));
        // nationCode is sent only for area codes other than the china_area_code string, with the
        // leading '+' stripped, so +852 sends 852.
        if (!mAreaCodeTv.getText().toString().equals(getString(R.string.china_area_code))) {
            params.put("nationCode", mAreaCodeTv.getText().toString().substring(1));
        }
        // verify is the MD5 of the telephone with a fixed suffix appended.
        String verify = Md5Util.toMD5(telephone + "YOUR_VERIFY_SALT");
        params.put("verify", verify);
        Request<String> sendCodeRequest = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().SEND_AUTH_CODE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoginCodeTv.setText(R.string.request_code_again);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    mLoginCodeTv.setClickable(false);
                    // Removing any pending tick first stops two runnables from decrementing the
                    // counter twice per second when a code is requested again.
                    mHandler.removeCallbacks(mRunnable);
                    mWatingTime = 60;
                    mHandler.postDelayed(mRunnable, TIME);
                } else {
                    mLoginCodeTv.setText(R.string.request_code_again);
                }
            }
        }, Void.class, params);
        addShortRequest(sendCodeRequest);
    }

    /**
     * SMS-code login: validates phone and code, locks with isLogging and the waiting dialog, then
     * on success stores the user through LoginHelper.setLoginUser and hands off to
     * startDataDownload. Every failure path dismisses the dialog and clears isLogging, so the lock
     * is never left set.
     */
    private void login() {
        if (isLogging) {
            ToastUtil.showToast(mContext, "正在登录中，请稍等！");
            return;
        }
        final String telephone = mPhoneNumberEdit.getText().toString().trim();
        final String code = mPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(telephone)) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
            return;
        }
        if (!StringUtils.isMobileNumber(telephone, mAreaCodeTv.getText().toString(), LoginActivity.this)) {
            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_code));
            return;
        }
        mWaitingDailog.show();
        isLogging = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("apiVersion", mConfig.apiVersion);
        params.put("clientVersion", DeviceInfoUtil.getVersionName(mContext));
        params.put("telephone", telephone);
        params.put("code", code);
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getDeviceId(mContext));
        params.put("appId", String.valueOf(1L));
        if (!mAreaCodeTv.getText().toString().equals(getString(R.string.china_area_code))) {
            params.put("nationCode", mAreaCodeTv.getText().toString().substring(1));
        }
        Request<String> loginRequest = new StringJsonObjectRequest<LoginRegisterResult>(
                MyApplication.getInstance().getConfig().USER_LOGIN,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mWaitingDailog.dismiss();
                        isLogging = false;
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                if (result == null) {
                    mWaitingDailog.dismiss();
                    isLogging = false;
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                boolean isSuccess = false;
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    isSuccess = LoginHelper.setLoginUser(mContext, telephone, result);
                    // The saved telephone uses the format initView parses: a bare number for
                    // China, otherwise code-number, so +852 with 12345678 is saved as
                    // 852-12345678.
                    if (mAreaCodeTv.getText().toString().equals(getString(R.string.china_area_code))) {
                        SPUtils.put("user_telephone", telephone);
                    } else {
                        SPUtils.put("user_telephone", mAreaCodeTv.getText().toString().substring(1)
                                + "-" + telephone);
                    }
                    UserSp userSp = UserSp.getInstance(MyApplication.getInstance());
                    // Clearing the bind-jump telephone makes the next pre-fill in initView fall
                    // back to user_telephone.
                    userSp.setBindJumpTel("");
                }
                if (isSuccess) {
                    mDerivedActivity = "activity_login";
                    startDataDownload();
                } else {
                    // Fallback message when the server sent none, tried in order: no data, a
                    // non-success code, then, for a success whose save failed, incomplete user
                    // data versus a failed save.
                    String msg = result.getResultMsg();
                    if (TextUtils.isEmpty(msg)) {
                        if (result.getData() == null) {
                            msg = getString(R.string.null_data);
                        } else if (result.getResultCode() != Result.CODE_SUCCESS) {
                            msg = getString(R.string.login_failed);
                        } else {
                            User user = LoginHelper.getUser(result);
                            user.setTelephone(telephone);
                            if (!LoginHelper.isUserValidation(user)) {
                                msg = getString(R.string.data_no_complete);
                            } else {
                                msg = getString(R.string.data_save_fail);
                            }
                        }
                    }
                    ToastUtil.showToast(mContext, msg);
                    mWaitingDailog.dismiss();
                    isLogging = false;
                }
            }
        }, LoginRegisterResult.class, params);
        loginRequest.setTag("login");
        addShortRequest(loginRequest);
    }

    /**
     * Account/password login with the same locking and result handling as login. The user is
     * stored by setAccountLoginUser, and the account name and any returned telephone are saved for
     * later pre-fill.
     */
    private void accountLogin() {
        if (isLogging) {
            ToastUtil.showToast(mContext, "正在登录中，请稍等！");
            return;
        }
        final String account = mAccountEt.getText().toString().trim();
        final String password = mPasswordEt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_account));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_password));
            return;
        }
        mWaitingDailog.show();
        isLogging = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("apiVersion", mConfig.apiVersion);
        params.put("clientVersion", DeviceInfoUtil.getVersionName(mContext));
        // An account typed as X-Y, where X followed by '-' equals the china_area_code string,
        // sends only Y as loginName; any other input is sent as typed.
        if (account.split("-").length == 2 && (account.split("-")[0] + "-").equals(getString(R.string.china_area_code))) {
            params.put("loginName", account.split("-")[1]);
        } else {
            params.put("loginName", account);
        }
        params.put("loginPassword", password);
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getDeviceId(mContext));
        params.put("appId", String.valueOf(1L));
        Request<String> loginRequest = new StringJsonObjectRequest<LoginRegisterResult>(
                MyApplication.getInstance().getConfig().USER_ACCOUNT_LOGIN,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mWaitingDailog.dismiss();
                        isLogging = false;
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                if (result == null) {
                    mWaitingDailog.dismiss();
                    isLogging = false;
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                boolean isSuccess = false;
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    isSuccess = LoginHelper.setAccountLoginUser(account, password, result);
                    SPUtils.put("user_account", account);
                    if (!TextUtils.isEmpty(result.getData().getTelephone())) {
                        SPUtils.put("user_telephone", result.getData().getTelephone());
                    }
                    UserSp userSp = UserSp.getInstance(MyApplication.getInstance());
                    userSp.setBindJumpTel("");

                }
                if (isSuccess) {
                    mDerivedActivity = "activity_login";
                    // When the current time minus the returned modify time exceeds 1853163520,
                    // is_need_upadte_password is set before the data download; onCreate clears it
                    // on the next launch of this screen.
                    long mdTime = result.getData().getModifyTime();
                    long curTime = System.currentTimeMillis();
                    if (curTime - mdTime > 1853163520L) {
                        SPUtils.put("is_need_upadte_password", true);
                    }
                    startDataDownload();
                } else {
                    String msg = result.getResultMsg();
                    if (TextUtils.isEmpty(msg)) {
                        if (result.getData() == null) {
                            msg = getString(R.string.null_data);
                        } else if (result.getResultCode() != Result.CODE_SUCCESS) {
                            msg = getString(R.string.login_failed);
                        } else {
                            User user = LoginHelper.getUser(result);
                            user.setLoginName(account);
                            if (!LoginHelper.isUserValidation(user)) {
                                msg = getString(R.string.data_no_complete);
                            } else {
                                msg = getString(R.string.data_save_fail);
                            }
                        }
                    }
                    ToastUtil.showToast(mContext, msg);
                    mWaitingDailog.dismiss();
                    isLogging = false;
                }
            }
        }, LoginRegisterResult.class, params);
        loginRequest.setTag("login");
        addShortRequest(loginRequest);
    }

    /**
     * Returns the live login screen, or null once it has been destroyed and not replaced.
     */
    public static Activity getInstance() {
        return INSTANCELOGIN;
    }

    /**
     * Shows the hint popup anchored to the root layout; a tap on its content closes it, and both
     * permission callbacks close it too.
     */
    public void showPopupWindow() {
        mLayoutPopupWindowView = LayoutInflater.from(this).inflate(R.layout.popupwindow_activity_hint, null);

        mCustomPopupWindow = new CustomPopupWindow(findViewById(R.id.linearlayout),
                this, mLayoutPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mCustomPopupWindow.setOnPopupWindowListener(new CustomPopupWindow.PopupWindowListener() {
            @Override
            public void initView() {
                LinearLayout layout = (LinearLayout) mLayoutPopupWindowView.findViewById(R.id.ll_hint_pop);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustomPopupWindow.dismiss();
                    }
                });
            }
        });
        mCustomPopupWindow.showView();
    }

    /**
     * Version check that ends in one of two ways: the update dialog, or the original tap handled
     * by dealClick. A network error, a parser failure, an empty result or a validtime still in the
     * future all fall back to dealClick.
     */
    private void checkVersion(View v) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", String.valueOf(1L));
        params.put("appId", String.valueOf(1L));
        params.put("type", String.valueOf(1));
        params.put("ver", DeviceInfoUtil.getVersionName(this));
        Request<String> sendCodeRequest = new StringJsonObjectRequest<Version>(
                MyApplication.getInstance().getConfig().CHECK_NEW_VERSION,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dealClick(v);
                    }
                }, new StringJsonObjectRequest.Listener<Version>() {
            @Override
            public void onResponse(ObjectResult<Version> result) {
                if (Result.defaultParser(LoginActivity.this, result, false)) {
                    // Marks the check done only on a parsed response, so a failed check runs again
                    // on the next tap.
                    SPUtils.put("first_check_version", true);
                    if (result.getData() != null) {
                        long mdTime = System.currentTimeMillis();
                        // The update is offered only once the current time reaches validtime;
                        // isToStore is kept for updateStart and for the retry buttons.
                        if (mdTime >= result.getData().getValidtime()) {
                            isToStore = result.getData().isToStore();
                            showUpdataDialog(result.getData());
                        } else {
                            dealClick(v);
                        }
                    } else {
                        dealClick(v);
                    }
                } else {
                    dealClick(v);
                }
            }
        }, Version.class, params);
        addDefaultRequest(sendCodeRequest);
    }


    /**
     * Stores the force flag, URL and size for updateStart and the retry dialog, then shows the
     * update dialog with the server's introduction or the default text when that is empty.
     */
    protected void showUpdataDialog(Version version) {
        if (version == null) {
            return;
        }
        mIsForceUpgrade = version.isForced();
        mApkDownloadUrl = version.getPath();
        mApkSize = version.getSize();
        mVerUpdateDialog = new VerUpdateDialog(this, this, version.getVer(), mApkSize, mIsForceUpgrade);
        String desc = StringUtils.isEmpty(version.getIntroduce()) ? getResources().getString(R.string.app_update_desc)
                : version.getIntroduce();
        mVerUpdateDialog.setContent(desc);
        mVerUpdateDialog.showDialog();
    }

    /**
     * Builds a WeChat authorization request for the snsapi_userinfo scope with a fixed state
     * string; the toast appears only when the SDK accepts the request.
     */
    private void sendAuth() {
        req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "EClassWeChatLogin";
        boolean result = MyApplication.getInstance().getWxApi().sendReq(req);
        if (result) {
            ToastUtil.showLongPeriodToast(mContext, R.string.start_weixin);
        }
    }

    public boolean isWeixinAvailable() {
        // Detects WeChat by looking up its package, com.tencent.mm; NameNotFoundException means it
        // is not installed.
        PackageManager packageManager = mContext.getPackageManager();
        boolean isInstall = false;
        try {
            packageManager.getPackageInfo("com.tencent.mm", 0);
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstall = false;
        }
        return isInstall;
    }

    /**
     * Update state filled by showUpdataDialog and updateStart; mApkFileFullPath is the final APK
     * path that the rename and the install both use.
     */
    private String mApkDownloadUrl;
    private long mApkSize;
    private VerUpdateDialog mVerUpdateDialog;
    private String mApkFileFullPath = "";

    /**
     * Takes the file name from the URL's last segment, so a URL ending in /app.apk gives
     * <downloads>/apk/app.apk. An existing file there goes straight to install; otherwise store
     * mode with a store package found opens the store, and every other case downloads.
     */
    private void updateStart() {
        String urlStr = mApkDownloadUrl;
        String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        String savePath = AppDirsUtil.getDownloadsDir() + File.separator + "apk";
        mApkFileFullPath = savePath + File.separator + fileName;
        File saveFile = new File(mApkFileFullPath);
        if (saveFile.exists()) {
            Message message1 = mMsgHandler.obtainMessage(MSG_DOWNLOAD_SUCC);
            mMsgHandler.sendMessage(message1);
        } else {
            // packageName is kept because showFailDialog's retry buttons repeat the same
            // store-or-download choice.
            packageName = DeviceInfoUtil.getAppStore(mContext);
            if (isToStore) {
                if (TextUtils.isEmpty(packageName)) {
                    downLoadApk(mApkDownloadUrl, mApkSize);
                } else {
                    goToMarket(packageName);
                }
            } else {
                downLoadApk(mApkDownloadUrl, mApkSize);
            }
        }
    }

    private String packageName;

    /**
     * The market URI always carries this app's own package id; the parameter only picks which
     * store app handles it.
     */
    private void goToMarket(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onCancelUpDate() {

    }

    private ProgressDialog pd = null;

    @Override
    public void onUpdateNow() {
        // From Android 8 installing needs the unknown-sources grant; without it the flow continues
        // in onRequestPermissionsResult instead of downloading.
        boolean havePermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先判断有没有权限
            if (!getPackageManager().canRequestPackageInstalls()) {
                havePermission = false;
            }
        }
        if (!havePermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .REQUEST_INSTALL_PACKAGES}, REQUEST_CODE_PERMISSION);
            return;
        }
        updateStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // A grant continues straight into updateStart; a refusal opens this app's
            // unknown-sources settings, and onActivityResult checks again on return.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限通过，继续安装流程
                updateStart();
            } else {
                //权限不通过，跳转到设置界面
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, REQUEST_CODE_START_DOWNLOAD);
            }
        }

    }

    @Override
    public void onDownloadProgress(int percent) {
        // Progress is forwarded as a message so the progress dialog is updated on mMsgHandler's
        // thread.
        Message message = mMsgHandler.obtainMessage(MSG_DOWNLOAD_PERCENT);
        Bundle bundle = new Bundle();
        bundle.putInt("percent", percent);
        message.setData(bundle);
        mMsgHandler.sendMessage(message);
    }

    @Override
    public void onDownloadProgress(int taskId, int percent, String fileName, long downloadedSize) {

    }

    @Override
    public void onDownloadSuccess(int taskId, int oldTaskId, String url, String savePath, String fileName) {
        // The download writes to a path without the extension; renaming it to mApkFileFullPath
        // lets a later updateStart find the finished file and skip downloading.
        File oldFile = new File(savePath);
        if (oldFile.exists()) {
            oldFile.renameTo(new File(mApkFileFullPath));
        }
        Message message = mMsgHandler.obtainMessage(MSG_DOWNLOAD_SUCC);
        mMsgHandler.sendMessage(message);
    }

    @Override
    public void onDownloadFailed(int taskId, int oldTaskId, String url, String savePath, long fileSize) {
        // Deletes the partial file so a retry starts from nothing, then shows the fail dialog
        // through the handler.
        File tempFile = new File(savePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        Message message = mMsgHandler.obtainMessage(MSG_DOWNLOAD_FAILED);
        mMsgHandler.sendMessage(message);
    }

    /**
     * Shows a non-cancelable 0 to 100 progress dialog with the size in MB, treating the size as
     * bytes: 15728640 is shown as 15.00MB.
     */
    protected void downLoadApk(String urlStr, long fileSize) {
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        NumberFormat numberFormat = new DecimalFormat("##0.00");
        String msg = getResources().getString(R.string.app_update_waiting) + "  ("
                + numberFormat.format(fileSize * 1.0f / (1024 * 1024)) + "MB)";
        pd.setMessage(msg);
        pd.setMax(100);
        pd.show();
        String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        // The temporary name drops the extension, so app.apk becomes app; the name must contain a
        // '.', because lastIndexOf would return -1 and substring would throw.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        String savePath = AppDirsUtil.getDownloadsDir() + File.separator + "apk";
        File oldTempFile = new File(savePath);
        // mkdir creates only the apk folder, so the downloads directory itself must already exist.
        if (!oldTempFile.exists()) {
            oldTempFile.mkdir();
        }
        savePath += File.separator + fileName;
        DownloadTaskEx downloadUtil = new DownloadTaskEx(urlStr, savePath, this);
        downloadUtil.start();
    }

    /**
     * Opens an installer chooser for the saved APK and closes the login screen; when the file is
     * missing it does nothing.
     */
    protected void installApk() {
        File apkFile = new File(mApkFileFullPath);
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // From Android 7 on a file: uri handed to another app throws, so the app's FileProvider shares the APK.
        Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".provider", apkFile) : Uri.fromFile(apkFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(Intent.createChooser(intent, getString(R.string.select_first_install_apk)));
        finish();
    }

    /**
     * Forced update: Sure closes the screen and the retry button repeats the store-or-download
     * choice. Optional update: Sure retries and Cancel only closes the dialog. In both cases back
     * and outside taps cannot dismiss it.
     */
    protected void showFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(R.string.prompt_title);
        if (mIsForceUpgrade) {
            builder.setMessage(R.string.app_update_failed_force);
            builder.setPositiveButton(R.string.sure, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.resource_download_retry, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (isToStore) {
                        if (TextUtils.isEmpty(packageName)) {
                            downLoadApk(mApkDownloadUrl, mApkSize);
                        } else {
                            goToMarket(packageName);
                        }
                    } else {
                        downLoadApk(mApkDownloadUrl, mApkSize);
                    }
                }
            });
        } else {
            builder.setMessage(R.string.app_update_failed_normal);
            builder.setPositiveButton(R.string.sure, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (isToStore) {
                        if (TextUtils.isEmpty(packageName)) {
                            downLoadApk(mApkDownloadUrl, mApkSize);
                        } else {
                            goToMarket(packageName);
                        }
                    } else {
                        downLoadApk(mApkDownloadUrl, mApkSize);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        Dialog failDialog = builder.create();
        failDialog.setCancelable(false);
        failDialog.show();
    }

    private static final int MSG_DOWNLOAD_FAILED = 1001;
    private static final int MSG_DOWNLOAD_SUCC = 1002;
    private static final int MSG_DOWNLOAD_PERCENT = 1003;
    /**
     * Runs download results on the activity's thread: a failure closes the progress dialog and
     * then shows the fail dialog, a success starts the install before closing it, and a percent
     * update moves the bar when the dialog exists.
     */
    Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOWNLOAD_FAILED:
                    if (pd != null) {
                        pd.dismiss();
                    }
                    showFailDialog();
                    break;
                case MSG_DOWNLOAD_SUCC:
                    installApk();
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                case MSG_DOWNLOAD_PERCENT:
                    Bundle bundle = msg.getData();
                    if (pd != null) pd.setProgress(bundle.getInt("percent"));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Request codes for the install-permission request and for the unknown-sources settings
     * screen, checked in onRequestPermissionsResult and onActivityResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 10010;
    private static final int REQUEST_CODE_START_DOWNLOAD = 10012;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation before closing; checking the repeat count keeps a held key
        // from opening more dialogs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            final PointDialog dialog = new PointDialog(this);
            dialog.showDialog();
            dialog.setContent(getString(R.string.sure_exit_app));
            dialog.setListener(new PointDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    finish();
                }

                @Override
                public void onCancelClick() {
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // Hides the waiting dialog whenever the screen stops, whether or not a login is running.
        mWaitingDailog.dismiss();
        super.onStop();
    }

    /**
     * Set from the version response; when true, updates go through the store found by
     * DeviceInfoUtil.getAppStore if there is one.
     */
    private boolean isToStore;

    private void configAuthUI() {
        // Configures the SDK auth page: a navigation bar in the app's green, then logo, number,
        // slogan and login button placed by Y offsets, with a visible agreement checkbox.
        // setCustomUIWithConfig applies it to the SDK, so it has to run before loginAuth.
        int authNavColor = getResources().getColor(R.color.green_color_2b);
        int white = Color.WHITE;

        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()

                .setNavColor(authNavColor)
                .setNavText("")
                .setNavTextColor(white)
                .setNavReturnImgPath("umcsdk_return_bg")

                .setLogoImgPath("icon")
                .setLogoOffsetY(100)
                .setLogoWidth(60)
                .setLogoHeight(60)

                .setNumFieldOffsetY(180)
                .setNumberColor(0xFF333333)
                .setNumberSize(24)

                .setSloganOffsetY(220)
                .setSloganTextColor(0xFF999999)
                .setSloganTextSize(12)

                .setLogBtnText("一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnOffsetY(270)
                .setLogBtnWidth(280)
                .setLogBtnHeight(44)
                .setLogBtnImgPath("jv_login_btn_bg")

                // === 协议条款 ===
                .setPrivacyState(true)
                .setPrivacyTextCenterGravity(true)
                .setPrivacyCheckboxHidden(false)
                .setPrivacyOffsetY(20)
                .setPrivacyTextSize(11)
                .setAppPrivacyColor(0xFF999999, authNavColor)
                .setPrivacyText("登录即同意", "并授权掌医课堂获取本机号码")
                .setPrivacyWithBookTitleMark(true)

                .build();

        JVerificationInterface.setCustomUIWithConfig(uiConfig);
    }

    // === JVerification SDK: 提取脱敏手机号 ===
    private String extractPhoneFromPreData(org.json.JSONObject data) {
        // Returns the first non-empty value among the keys, in order; optString gives an empty
        // string for a missing key, so such keys are skipped, and null means none held a number.
        if (data == null) return null;
        String[] keys = {"phone", "mobile", "msisdn", "maskMobile", "number"};
        for (String key : keys) {
            try {
                String val = data.optString(key);
                if (!TextUtils.isEmpty(val)) return val;
            } catch (Exception ignored) {}
        }
        return null;
    }

    // === JVerification SDK: 从预取号数据中提取运营商信息 ===
    private String extractOperatorFromPreData(org.json.JSONObject data) {
        // vendorKey wins when it is CM, CU or CT, mapped to the carrier's Chinese name. Any other
        // vendorKey falls through to the generic keys, and null means nothing usable was found.
        if (data == null) return null;

        // 优先从 vendorKey 映射
        try {
            String vk = data.optString("vendorKey");
            if (!TextUtils.isEmpty(vk)) {
                if ("CM".equals(vk)) return "中国移动";
                if ("CU".equals(vk)) return "中国联通";
                if ("CT".equals(vk)) return "中国电信";
            }
        } catch (Exception ignored) {}

        // 依次读取 operator 等字段
        String[] keys = {"operator", "carrier", "vendor", "operatorName"};
        for (String key : keys) {
            try {
                String val = data.optString(key);
                if (!TextUtils.isEmpty(val)) {
                    return val;
                }
            } catch (Exception ignored) {}
        }

        return null;
    }

    // === JVerification SDK: 将运营商名称映射为中文 ===
    private String mapOperator(String operator){
        // Normalises a carrier string: a Chinese name fragment or one of the codes CT, CM, CU
        // becomes the full Chinese name, other text comes back unchanged, and empty input gives
        // null.
        if(TextUtils.isEmpty(operator)) return null;
        if(operator.contains("电信") || "CT".equals(operator))
            return "中国电信";
        if(operator.contains("移动") || "CM".equals(operator))
            return "中国移动";
        if(operator.contains("联通") || "CU".equals(operator))
            return "中国联通";
        return operator;
    }

    // === JVerification SDK: 初始化认证 SDK ===
    private void initAuthSDK(){
        // Debug logging is on. Only the init result 8000 counts as ready, and it starts the
        // automatic pre-login so the masked number can appear before any tap.
        JVerificationInterface.setDebugMode(true);
        JVerificationInterface.init(this, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String message) {
                android.util.Log.e("JVerification", "init result: code=" + code + ", msg=" + message);
                if (code == 8000) {
                    mJVerificationInited = true;
                    android.util.Log.i("JVerification", "SDK初始化成功");
                    autoPreLogin();
                } else {
                    mJVerificationInited = false;
                    android.util.Log.e("JVerification", "SDK初始化失败! code=" + code + ", msg=" + message);
                }
            }
        });
    }

    // === JVerification SDK: 进入页面自动预取号 ===
    private void autoPreLogin() {
        // Skips when any pre-login is already running; 5000 is the timeout passed to the SDK.
        if (mPreLogining) {
            android.util.Log.i("JVerification", "autoPreLogin skipped: already in progress");
            return;
        }
        mPreLogining = true;
        android.util.Log.i("JVerification", "autoPreLogin start - Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", SDK: " + Build.VERSION.SDK_INT);
        JVerificationInterface.preLogin(LoginActivity.this, 5000, new PreLoginListener() {
            @Override
            public void onResult(int code, String content, JSONObject data) {
                // The flag is cleared first so a waiting click path can go ahead. Only code 7000
                // with data shows the masked number; any other result is only logged, with no
                // fallback.
                mPreLogining = false;
                android.util.Log.e("JVerification", "autoPreLogin: code=" + code + ", content=" + content + ", data=" + data);
                if (code == 7000 && data != null) {
                    final String masked = extractPhoneFromPreData(data);
                    String op = extractOperatorFromPreData(data);
                    android.util.Log.i("JVerification", "autoPreLogin success, operator=" + op + ", phone=" + masked);
                    // 切换到主线程更新UI
                    runOnUiThread(() -> {
                        if(!TextUtils.isEmpty(masked)){
                            mTvMaskedPhone.setText(masked);
                            mTvMaskedPhone.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    // === JVerification SDK: 预取号并拉起授权页（onClick触发） ===
    private void doPreLoginForClick() {
        // While another pre-login runs, it retries every second up to 3 times; after that it
        // starts its own pre-login anyway.
        if (mPreLogining && mPreLoginRetryCount < 3) {
            mPreLoginRetryCount++;
            android.util.Log.i("JVerification", "doPreLoginForClick: still in progress, retry " + mPreLoginRetryCount + "/3");
            new Handler().postDelayed(() -> doPreLoginForClick(), 1000);
            return;
        }
        mPreLogining = true;
        JVerificationInterface.preLogin(LoginActivity.this, 5000, new PreLoginListener() {
            @Override
            public void onResult(int code, String content, JSONObject data) {
                mPreLogining = false;
                android.util.Log.e("JVerification", "preLogin: code=" + code + ", content=" + content + ", data=" + data);

                // The masked number is shown whatever the code, as long as the data holds one.
                final String masked = extractPhoneFromPreData(data);

                runOnUiThread(() -> {
                    if(!TextUtils.isEmpty(masked)){
                        mTvMaskedPhone.setText(masked);
                        mTvMaskedPhone.setVisibility(View.VISIBLE);
                    }

                    // 7000 opens the auth page. loginAuth codes 1000 and 6000 count toward the
                    // daily cap and send the token to oneClickLogin, 1001 shows nothing, and other
                    // codes get a specific or a generic message.
                    if(code == 7000){
                        mPreLoginRetryCount = 0;
                        JVerificationInterface.loginAuth(LoginActivity.this, true, new VerifyListener() {
                            @Override
                            public void onResult(int code, String content, String operator, JSONObject data) {
                                runOnUiThread(() -> {
                                    android.util.Log.e("JVerification", "loginAuth: code=" + code + ", operator=" + operator);
                                    if(code == 1000 || code == 6000){
                                        int count = SPUtils.get("oneclick_number", 0);
                                        SPUtils.put("oneclick_number", count + 1);
                                        oneClickLogin(content);
                                    } else if(code == 2001) {
                                        ToastUtil.showToast(LoginActivity.this, "操作频繁，请稍后重试");
                                    } else if(code == 2002) {
                                        ToastUtil.showToast(LoginActivity.this, "网络连接错误");
                                    } else if(code == 2003) {
                                        ToastUtil.showToast(LoginActivity.this, "网络连接不通，请检查网络");
                                    } else if(code == 2005) {
                                        ToastUtil.showToast(LoginActivity.this, "请求超时，请重试");
                                    } else if(code == 2010) {
                                        ToastUtil.showToast(LoginActivity.this, "请开启读取手机状态权限");
                                    } else if(code == 2016) {
                                        ToastUtil.showToast(LoginActivity.this, "当前网络环境不支持一键登录");
                                    } else if(code == 6001) {
                                        ToastUtil.showToast(LoginActivity.this, "获取认证信息失败，请重试");
                                    } else if(code == 6006) {
                                        ToastUtil.showToast(LoginActivity.this, "预取号超时，请重试");
                                    } else if(code != 1001) {
                                        ToastUtil.showToast(LoginActivity.this, "认证失败(code:" + code + ")，请尝试短信验证码登录");
                                    }
                                });
                            }
                        }, null);
                    } else if(code == 7001 && mPreLoginRetryCount < 3) {
                        mPreLoginRetryCount++;
                        android.util.Log.i("JVerification", "preLogin 7001, retry " + mPreLoginRetryCount + "/3");
                        new Handler().postDelayed(() -> doPreLoginForClick(), 1000);
                    } else if(code == 7001) {
                        mPreLoginRetryCount = 0;
                        ToastUtil.showToast(LoginActivity.this, "一键登录未能就绪，请使用短信验证码登录");
                        showSmsLoginView();
                    } else if (code == 7003 || code == 2016) {
                        mPreLoginRetryCount = 0;
                        ToastUtil.showToast(LoginActivity.this, "当前网络不支持一键登录，已切换至短信验证码登录");
                        showSmsLoginView();
                    } else {
                        mPreLoginRetryCount = 0;
                        ToastUtil.showToast(LoginActivity.this, "预取号失败(code:" + code + ")，请使用短信验证码登录");
                        showSmsLoginView();
                    }
                });
            }
        });
    }

    /**
     * Sends the SDK token to ONE_CLICK_LOGIN. Success needs both a success code and data, and the
     * telephone returned by the server is saved with the current area-code prefix, so +86 and a
     * number N are saved as 86-N.
     */
    private void oneClickLogin(String jgToken) {
        mWaitingDailog.show();
        isLogging = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("jgtoken", jgToken);
        params.put("apiVersion", mConfig.apiVersion);
        params.put("clientVersion", DeviceInfoUtil.getVersionName(mContext));
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getDeviceId(mContext));
        params.put("appId", String.valueOf(1L));
        Request<String> requestImgCode = new StringJsonObjectRequest<LoginRegisterResult>(
                MyApplication.getInstance().getConfig().ONE_CLICK_LOGIN,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mWaitingDailog.dismiss();
                        isLogging = false;
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                if (result == null) {
                    mWaitingDailog.dismiss();
                    isLogging = false;
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                boolean isSuccess = false;
                if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                    isSuccess = LoginHelper.setLoginUser(mContext, result.getData().getTelephone(), result);
                    SPUtils.put("user_telephone", mAreaCodeTv.getText().toString().substring(1) + "-" + result.getData().getTelephone());
                    UserSp userSp = UserSp.getInstance(MyApplication.getInstance());
                    userSp.setBindJumpTel("");

                }
                if (isSuccess && result.getData() != null) {
                    mDerivedActivity = "activity_login";
                    startDataDownload();
                } else {
                    String msg = result.getResultMsg();
                    if (TextUtils.isEmpty(msg)) {
                        if (result.getData() == null) {
                            msg = getString(R.string.null_data);
                        } else if (result.getResultCode() != Result.CODE_SUCCESS) {
                            msg = getString(R.string.login_failed);
                        } else if (!LoginHelper.isUserValidation(LoginHelper.getUser(result))) {
                            msg = getString(R.string.data_no_complete);
                        } else {
                            msg = getString(R.string.data_save_fail);
                        }
                    }
                    ToastUtil.showToast(mContext, msg);
                    mWaitingDailog.dismiss();
                    isLogging = false;
                }
            }
        }, LoginRegisterResult.class, params);
        addShortRequest(requestImgCode);
    }

    /**
     * Job-number login sending only agentUser and loginPassword to ZJU_LOGIN. On success it stores
     * the user through setAccountLoginUser and saves the job number as user_account, which
     * initViewZD uses to pre-fill.
     */
    private void LoginZd() {
        if (isLogging) {
            ToastUtil.showToast(mContext, "正在登录中，请稍等！");
            return;
        }
        final String account = mJobNumberEt.getText().toString().trim();
        final String password = mZdPswEt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_account));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_password));
            return;
        }
        mWaitingDailog.show();
        isLogging = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("agentUser", account);
        params.put("loginPassword", password);
        Request<String> loginRequest = new StringJsonObjectRequest<LoginRegisterResult>(
                MyApplication.getInstance().getConfig().ZJU_LOGIN,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mWaitingDailog.dismiss();
                        isLogging = false;
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                if (result == null) {
                    mWaitingDailog.dismiss();
                    isLogging = false;
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                boolean isSuccess = false;
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    isSuccess = LoginHelper.setAccountLoginUser(account, password, result);
                    SPUtils.put("user_account", account);
                }
                if (isSuccess) {
                    mDerivedActivity = "activity_login";
                    startDataDownload();
                } else {
                    String msg = result.getResultMsg();
                    if (TextUtils.isEmpty(msg)) {
                        if (result.getData() == null) {
                            msg = getString(R.string.null_data);
                        } else if (result.getResultCode() != Result.CODE_SUCCESS) {
                            msg = getString(R.string.login_failed);
                        } else {
                            User user = LoginHelper.getUser(result);
                            user.setLoginName(account);
                            if (!LoginHelper.isUserValidation(user)) {
                                msg = getString(R.string.data_no_complete);
                            } else {
                                msg = getString(R.string.data_save_fail);
                            }
                        }
                    }
                    ToastUtil.showToast(mContext, msg);
                    mWaitingDailog.dismiss();
                    isLogging = false;
                }
            }
        }, LoginRegisterResult.class, params);
        loginRequest.setTag("login");
        addShortRequest(loginRequest);
    }

    /**
     * Any id other than gray_ed draws the button green with white text.
     */
    private void changeZdBtnColor(int colorId) {
        if (colorId == R.color.gray_ed) {
            mZdLoginBtn.setBackgroundResource(R.color.gray_ed);
            mZdLoginBtn.setTextColor(getResources().getColor(R.color.gray_text_color_89));
        } else {
            mZdLoginBtn.setBackgroundResource(R.color.app_default_green);
            mZdLoginBtn.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
