/*
 * Runs a sign-up screen where the user picks an account name, enters a password twice, may link a
 * phone number with an SMS code, and must tick a protocol checkbox. Text and focus listeners check
 * each field. Availability of the account name and phone is checked against the server through
 * judgeAccount, and the answers set the mIsAccountOk and mIsPhoneOk flags. The password watchers
 * set mIsPasswordOk. The register button turns green only when the account, password and protocol
 * flags are all true, and the handler does that recalculation. A successful registration
 * immediately logs in with the same credentials through accountLogin, which then hands off to the
 * base class's startDataDownload.
 */
package com.zalmeren.eClass.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LoginRegisterResult;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.base.LoginBaseActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.util.MyClickableSpan;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each click target is routed through the single onClick switch on view id, and the countdown and
 * button recolouring both run on mHandler.
 */
public class RegisterAccountActivity extends LoginBaseActivity implements View.OnClickListener {


    /**
     * The message code that asks mHandler to recompute the register button colour from the three
     * readiness flags.
     */
    private static final int MSG_CHANGE_REGISTER_BUTTON_COLOR = 1;
    /**
     * judgeAccount and setJudging use these two values to pick which availability check runs.
     * setJudging treats any value other than JUDEG_TYPE_PHONE as the account check.
     */
    private static final int JUDEG_TYPE_PHONE = 2;
    private static final int JUDGE_TYPE_ACCOUNT = 1;

    private TextView mRegisterTv; //注册账号按钮
    private ImageView mCloseIv; //关闭按钮
    private EditText mAccountEt; //输入账号
    private ImageButton mShowHideIb; //隐藏或显示密码按钮
    private EditText mPasswordEt; //输入密码
    private EditText mSurePasswordEt; //确认密码
    private ImageButton mSureShowHideIb; //隐藏或显示确认密码按钮
    private TextView mAreaTv; //手机归属地域码
    private TextView mGetCodeTv; //获取验证码
    private EditText mCodeEt; //验证码
    private EditText mPhoneEt; //输入手机号
    private ImageView mSeletIv; //同意协议iv
    private TextView mProtocolTv; //用户使用注册协议
    private LinearLayout mRemindAccountLl; //账号已被占用提示
    private LinearLayout mRemindPhoneLl; //手机已被占用提示
    private LinearLayout mPasswordIsEqualLl; //密码与确认密码不一致提示
    private TextView mRemindBindTv;
    /**
     * Created lazily on the first register tap without a usable phone, then reused on later taps.
     */
    private PointDialog mDialog;

    /**
     * Countdown tick interval in milliseconds, used both for the first delay after a code is sent
     * and for each repost.
     */
    private int TIME = 1000;
    /**
     * Seconds left before the code can be requested again. mRunnable decrements it on every tick
     * and resets it to 60 when it reaches zero.
     */
    private int mWatingTime = 60;
    /**
     * The mIsRequesting, mIsJudging, mIsJudgingPhone and mIsRegistering flags are set just before
     * a request is queued and cleared in both its error and response callbacks. A second call made
     * while one is in flight returns at once rather than queuing.
     */
    private boolean mIsRequesting = false;
    private boolean mIsJudging = false;
    /**
     * Kept separate from mIsJudging so a phone check and an account check can be in flight at the
     * same time.
     */
    private boolean mIsJudgingPhone = false;
    private boolean mIsRegistering = false;

    private boolean mIsSelectProtocol = false;
    /**
     * Current show/hide state of each password field. It starts false to match the masked
     * transformation set in initView.
     */
    private boolean mIsPasswordClick = false;
    private boolean mIsSurePasswordClick = false;

    //注册按钮变色标识
    private boolean mIsAccountOk = false;
    /**
     * True only when both password fields are non-empty, pass StringUtils.isPasswordName and are
     * equal. Every edit to either field recomputes it.
     */
    private boolean mIsPasswordOk = false;
    /**
     * Set only by a phone-availability response. It gates requestLoginCode but plays no part in
     * the register button colour.
     */
    private boolean mIsPhoneOk = false;

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that constructs the activity. It carries both the colour messages and
     * the countdown runnable, and onDestroy clears both.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_CHANGE_REGISTER_BUTTON_COLOR:
                    // Green needs the account check, the password pair and the protocol tick to
                    // all be true. Any false flag forces gray, so a message sent after one flag
                    // turns true still leaves the button gray until the others agree.
                    if (mIsAccountOk && mIsPasswordOk && mIsSelectProtocol){
                        changeRegisterColor(R.drawable.shape_interest_tag_bg_green);
                    }else {
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    }
                    break;
            }
        }
    };

    /**
     * Self-reposting countdown started by a successful code request. Starting from 60, the first
     * tick shows "(59 s)", and each later tick reposts itself one TIME later. On the 60th tick the
     * counter reaches 0, so the label reverts to plain text and the view becomes clickable again.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The base label is read on every tick so both branches can use it: with the seconds
            // suffix while counting, and bare once the wait ends.
            String string = mContext.getResources().getString(R.string.request_code_again);
            try {
                // The pre-decrement means the value shown is already reduced, and the branch exits
                // when it hits 0 rather than showing "(0 s)".
                if (--mWatingTime > 0){
                    mHandler.postDelayed(this,TIME);
                    StringBuffer sb = new StringBuffer();
                    sb.append(string).append("(").append(mWatingTime).append(" s").append(")");
                    string = sb.toString();
                    mGetCodeTv.setText(string);
                }else {
                    mGetCodeTv.setClickable(true);
                    mGetCodeTv.setText(string);
                    // Restoring 60 lets the next successful code request start a full countdown
                    // again.
                    mWatingTime = 60;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account);
        initView();
        setListener();
    }

    /**
     * 初始化view
     */
    private void initView() {
        //关闭
        mCloseIv = (ImageView) findViewById(R.id.iv_close_register_account);
        //输入账号
        mAccountEt = (EditText) findViewById(R.id.et_input_account);
        //隐藏和显示密码
        mShowHideIb = (ImageButton) findViewById(R.id.btn_hide_show_input);
        // Each show/hide button stays invisible until its field has text. The password watchers
        // toggle it on every change.
        mShowHideIb.setVisibility(View.INVISIBLE);
        //密码
        mPasswordEt = (EditText) findViewById(R.id.et_input_password);
        // Both password fields start masked, which matches the initial false values of
        // mIsPasswordClick and mIsSurePasswordClick.
        mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //隐藏和显示确认密码
        mSureShowHideIb = (ImageButton) findViewById(R.id.btn_hide_show_sure);
        mSureShowHideIb.setVisibility(View.INVISIBLE);
        //确认密码
        mSurePasswordEt = (EditText) findViewById(R.id.et_sure_password);
        mSurePasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //手机归属地域码
        mAreaTv = (TextView) findViewById(R.id.tv_country_area_code);
        //手机号
        mPhoneEt = (EditText) findViewById(R.id.phone_numer_edit);
        //手机已被占用提示
        mRemindPhoneLl = (LinearLayout) findViewById(R.id.ll_remind_phone_is_used);
        mRemindPhoneLl.setVisibility(View.GONE);
        //验证码
        mCodeEt = (EditText) findViewById(R.id.password_edit);
        //请求登录验证码
        mGetCodeTv = (TextView) findViewById(R.id.request_login_code);
        //同意协议按钮
        mSeletIv = (ImageView) findViewById(R.id.iv_accept_protocol);
        //了解并同意用户使用协议
        mProtocolTv = (TextView) findViewById(R.id.tv_register_protocol);
        //账号已被占用提示
        mRemindAccountLl = (LinearLayout) findViewById(R.id.ll_remind_account_is_used);
        mRemindAccountLl.setVisibility(View.GONE);
        //密码与确认密码不一致提示
        mPasswordIsEqualLl = (LinearLayout) findViewById(R.id.ll_password_is_equal);
        mPasswordIsEqualLl.setVisibility(View.GONE);
        //注册账号
        mRegisterTv = (TextView) findViewById(R.id.tv_register_account_end);
        //提示绑定手机号
        mRemindBindTv = (TextView) findViewById(R.id.tv_remind_bind_phone);
        // The bind-phone hint puts the app name between two string resources.
        mRemindBindTv.setText(getString(R.string.remind_bind_account_0) + getString(R.string.app_name) + getString(R.string.remind_bind_account_1));

        // The full checkbox label, plus the bracketed title alone as a regex to locate the span
        // inside it.
        String startText = "我已阅读并同意《" + getString(R.string.app_name) + "用户注册使用权责协议》";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(startText);
        String patternContent = "《" + getString(R.string.app_name) + "用户注册使用权责协议》";
        // The pattern text is built from the app name at runtime and compiled as a regular
        // expression, so the match depends on that name having no regex-special characters.
        Pattern linkPattern = Pattern.compile(patternContent);
        Matcher matcher = linkPattern.matcher(startText);
        // Each match gets a clickable span over exactly its start and end offsets. Tapping it
        // opens RegisterProtocolActivity.
        while (matcher.find()) {
            stringBuilder.setSpan(new MyClickableSpan(mContext, new MyClickableSpan.MyClickableSpanListener() {
                @Override
                public void onTextClick() {
                    Intent intent = new Intent(RegisterAccountActivity.this, RegisterProtocolActivity.class);
                    startActivity(intent);
                }
            }, true), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mProtocolTv.setText(stringBuilder);
        // Without LinkMovementMethod, taps on the TextView would not be delivered to the clickable
        // span.
        mProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * set事件监听器
     */
    private void setListener() {
        //关闭
        mCloseIv.setOnClickListener(this);
        //显示和隐藏密码
        mShowHideIb.setOnClickListener(this);
        //显示和隐藏确认密码
        mSureShowHideIb.setOnClickListener(this);
        //地域码选择
        mAreaTv.setOnClickListener(this);
        //获取验证码
        mGetCodeTv.setOnClickListener(this);
        //同意协议按钮
        mSeletIv.setOnClickListener(this);
        //注册账号
        mRegisterTv.setOnClickListener(this);

        //编辑账号的监听
        mAccountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the account is checked only if it has text, so leaving an empty
                // field does not raise the empty-account toast.
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(mAccountEt.getText())){
                        judgeAccount(JUDGE_TYPE_ACCOUNT);
                    }
                }
            }
        });
        mAccountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates the previous availability answer, so the flag drops and the
                // button grays at once until a fresh check comes back.
                mIsAccountOk = false;
                changeRegisterColor(R.drawable.shape_bg_gray_de);
            }

            @Override
            public void afterTextChanged(Editable s) {
                 // Checking while typing starts only once the name reaches the minimum length and
                 // the password and protocol are already satisfied. Otherwise the check waits for
                 // focus loss.
                 if (mAccountEt.getText().length() >= Constants.ACCOUNT_MIN_LENGTH && mIsPasswordOk && mIsSelectProtocol){
                     judgeAccount(JUDGE_TYPE_ACCOUNT);
                 }
            }
        });
        //手机
        mPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the area label equals the china_area_code resource, the phone is checked
                // only once it reaches PHONE_MIN_LENGTH. For any other area, every edit triggers
                // judgeAccount, which first validates the format and shows a toast if it fails.
                if (mAreaTv.getText().toString().equals(getString(R.string.china_area_code))) {
                    if (mPhoneEt.getText().length() >= Constants.PHONE_MIN_LENGTH) {
                        judgeAccount(JUDEG_TYPE_PHONE);
                    }
                } else {
                    judgeAccount(JUDEG_TYPE_PHONE);
                }
            }
        });
        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //密码
        mPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only a format failure is reported on focus loss. Matching against the confirm
                // field is left to the text watchers.
                if (!hasFocus){
                    if (!TextUtils.isEmpty(mPasswordEt.getText())){
                        if (!StringUtils.isPasswordName(mPasswordEt.getText().toString())){
                            ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                            mIsPasswordOk = false;
                            changeRegisterColor(R.drawable.shape_bg_gray_de);
                        }
                    }
                }
            }
        });

        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show/hide button tracks whether the field is empty on every keystroke.
                if (TextUtils.isEmpty(mPasswordEt.getText())){
                    mShowHideIb.setVisibility(View.INVISIBLE);
                }else {
                    mShowHideIb.setVisibility(View.VISIBLE);
                }
                // Both watchers run this same pairwise check, so editing either field re-evaluates
                // the pair. Example: password "abc123x" with confirm "abc123" shows the mismatch
                // hint; typing the final "x" into confirm hides it and sets the flag.
                if (!TextUtils.isEmpty(mPasswordEt.getText()) && !TextUtils.isEmpty(mSurePasswordEt.getText())) {
                    if (StringUtils.isPasswordName(mPasswordEt.getText().toString()) && StringUtils.isPasswordName(mSurePasswordEt.getText().toString())) {
                        if (mPasswordEt.getText().toString().equals(mSurePasswordEt.getText().toString())) {
                            mPasswordIsEqualLl.setVisibility(View.GONE);
                            mIsPasswordOk = true;
                            // Success goes through the handler so the colour reflects all three
                            // flags. Every failure path grays the button directly, since one false
                            // flag is enough.
                            mHandler.sendEmptyMessage(MSG_CHANGE_REGISTER_BUTTON_COLOR);
                        } else {
                            mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                            mIsPasswordOk = false;
                            changeRegisterColor(R.drawable.shape_bg_gray_de);
                        }
                    }else {
                        mIsPasswordOk = false;
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    }
                }else {
                    mIsPasswordOk = false;
                    changeRegisterColor(R.drawable.shape_bg_gray_de);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //确认密码
        mSurePasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    if (!TextUtils.isEmpty(mSurePasswordEt.getText())){
                        // On focus loss a mismatch is reported first, and the format toast appears
                        // only when the two fields already match.
                        if (!mSurePasswordEt.getText().toString().equals(mPasswordEt.getText().toString())){
                            mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                            mIsPasswordOk = false;
                            changeRegisterColor(R.drawable.shape_bg_gray_de);
                        }else if (!TextUtils.isEmpty(mSurePasswordEt.getText())){
                            if (!StringUtils.isPasswordName(mSurePasswordEt.getText().toString())){
                                ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                                mIsPasswordOk = false;
                                changeRegisterColor(R.drawable.shape_bg_gray_de);
                            }
                        }
                    }
                }
            }
        });
        mSurePasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(mSurePasswordEt.getText())){
                    mSureShowHideIb.setVisibility(View.INVISIBLE);
                }else {
                    mSureShowHideIb.setVisibility(View.VISIBLE);
                }
                // Same pairwise rule as the password watcher, so the outcome does not depend on
                // which field was edited last.
                if (!TextUtils.isEmpty(mPasswordEt.getText()) && !TextUtils.isEmpty(mSurePasswordEt.getText())) {
                    if (StringUtils.isPasswordName(mPasswordEt.getText().toString()) && StringUtils.isPasswordName(mSurePasswordEt.getText().toString())) {
                        if (mPasswordEt.getText().toString().equals(mSurePasswordEt.getText().toString())) {
                            mPasswordIsEqualLl.setVisibility(View.GONE);
                            mIsPasswordOk = true;
                            mHandler.sendEmptyMessage(MSG_CHANGE_REGISTER_BUTTON_COLOR);
                        } else {
                            mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                            mIsPasswordOk = false;
                            changeRegisterColor(R.drawable.shape_bg_gray_de);
                        }
                    }else {
                        mIsPasswordOk = false;
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    }
                }else {
                    mIsPasswordOk = false;
                    changeRegisterColor(R.drawable.shape_bg_gray_de);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 改变注册按钮的背景
     */
    private void changeRegisterColor(int resourceById) {
        // Any value other than the gray drawable id selects the green background with white text.
        if (resourceById == R.drawable.shape_bg_gray_de) {
            mRegisterTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
            mRegisterTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
        } else {
            mRegisterTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
            mRegisterTv.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hide_show_input:
                //隐藏或显示密码
                mIsPasswordClick = !mIsPasswordClick;
                // The flag is flipped before the call, so the first tap passes true and reveals
                // the text.
                changePasswordStatus(mPasswordEt, mShowHideIb, mIsPasswordClick);
                break;
            case R.id.btn_hide_show_sure:
                //隐藏或显示确认密码
                mIsSurePasswordClick = !mIsSurePasswordClick;
                changePasswordStatus(mSurePasswordEt, mSureShowHideIb, mIsSurePasswordClick);
                break;
            case R.id.tv_country_area_code:
                //选择手机归属地区
                Intent intent = new Intent(this, NationCodeActivity.class);
                // The chosen code comes back through onActivityResult under the same request code.
                startActivityForResult(intent, Constants.REQUEST_GET_NATION_CODE);
                break;
            case R.id.iv_close_register_account:
                //关闭
                finish();
                break;
            case R.id.request_login_code:
                //请求验证码
                requestLoginCode();
                break;
            case R.id.iv_accept_protocol:
                //同意协议
                mIsSelectProtocol = !mIsSelectProtocol;
                // The checkbox image follows the flag, and the button colour is then recomputed
                // through the handler because ticking alone may not complete the three conditions.
                if (mIsSelectProtocol){
                    mSeletIv.setImageResource(R.drawable.one_circle_selected);
                }else {
                    mSeletIv.setImageResource(R.drawable.range_not_select);
                }
                mHandler.sendEmptyMessage(MSG_CHANGE_REGISTER_BUTTON_COLOR);
                break;
            case R.id.tv_register_account_end:
                //注册账号
                if (mIsAccountOk && mIsPasswordOk && mIsSelectProtocol){
                    // Clicks are ignored unless all three readiness flags hold. If the phone or
                    // code is empty, or the phone fails validation for the selected area, the user
                    // must first confirm in a dialog that an account will be created without a
                    // phone. Otherwise registration goes ahead with the phone and code.
                    if (TextUtils.isEmpty(mPhoneEt.getText()) || TextUtils.isEmpty(mCodeEt.getText()) || !StringUtils.isMobileNumber(mPhoneEt.getText().toString(), mAreaTv.getText().toString(), this)){
                        // The dialog and its text are created once, but the listener is set again
                        // on each tap before the user can respond.
                        if (mDialog == null){
                            mDialog = new PointDialog(this);
                            mDialog.setContent("您没有关联手机号信息，将为您创建全新的账号。");
                        }
                        mDialog.showDialog();
                        mDialog.setListener(new PointDialog.OnClickListener() {
                            @Override
                            public void onOkClick() {
                                register();
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                    }else {
                        register(); //添加传code的参数
                    }
                }
                break;
        }
    }

    /**
     * 注册账号
     */
    private void register() {
        // Guards against a second registration while one is in flight, then revalidates the
        // account with the same rules judgeAccount applies, because register is also reached
        // through the dialog callback.
        if (mIsRegistering) {
            return;
        }
        Map<String, String> body = new HashMap<>();
        String account = mAccountEt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(mContext, getString(R.string.account_cannot_empty));
            return;
        }
        if(!TextUtils.isEmpty(account) && StringUtils.isNumeric(account)){
            ToastUtil.showToast(mContext, getString(R.string.account_all_number));
            return;
        }
        if (account.length() < Constants.ACCOUNT_MIN_LENGTH){
            ToastUtil.showToast(mContext, getString(R.string.account_over_min_lenght));
            return;
        }
        body.put("loginName", account);
        // The password is added only while the pair is valid. Otherwise the user sees a toast.
        if (mIsPasswordOk){
            body.put("loginPassword", mPasswordEt.getText().toString().trim());
        }else {
            ToastUtil.showToast(mContext,getString(R.string.please_input_right_password));
        }
        body.put("appId", String.valueOf(1L));
        String phoneNumber = mPhoneEt.getText().toString().trim();
        // Phone and code are sent only when both are filled in. A filled-in pair with a badly
        // formatted phone stops the registration, while an empty pair registers without a phone.
        if (!TextUtils.isEmpty(mCodeEt.getText()) && !TextUtils.isEmpty(phoneNumber) ){
            if (StringUtils.isMobileNumber(phoneNumber,mAreaTv.getText().toString(),this)){
                body.put("telephone", phoneNumber);
                body.put("code",mCodeEt.getText().toString().trim());
            }else {
                ToastUtil.showToast(mContext,getString(R.string.phone_number_format_error));
                return;
            }
        }
        // The request carries an 8-character random key and an MD5 signature over that key, the
        // trimmed account and the app secret, in that order. Account "abc123" is therefore signed
        // as key + "abc123" + secret, and the server can recompute the signature from the sent
        // key.
        String publicKey = Md5Util.getNonceStr().substring(0, 8);
        body.put("publicKey", publicKey);
        String sign = Md5Util.toMD5(publicKey + account + Constants.IdentificationSecretOfApp);
        body.put("sign", sign);
        // The area label holds a leading "+" added in onActivityResult, so substring(1) sends the
        // digits alone. For the china_area_code resource, no nationCode is sent.
        if (!mAreaTv.getText().toString().equals(getString(R.string.china_area_code))) {
            body.put("nationCode", mAreaTv.getText().toString().substring(1));
        }
        // Set only after every early return has passed, so a rejected input never leaves the flag
        // stuck on.
        mIsRegistering = true;
        String url = MyApplication.getInstance().getConfig().REGISTER_USER;
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsRegistering = false;
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                // On success the same field values are read again and used to log in straight
                // away. The registering flag is cleared whether or not parsing succeeds.
                if (Result.defaultParser(mContext, response, true)) {
                    ToastUtil.showToast(mContext, response.getResultMsg());
                    //登录
                    accountLogin(mAccountEt.getText().toString().trim(), mPasswordEt.getText().toString().trim());
                }
                mIsRegistering = false;
            }
        }, Integer.class, body);
        addShortRequest(request);
    }

    /**
     * 账号登录
     */
    private void accountLogin(final String loginName, final String loginPassword){
        Map<String, String> body = new HashMap<>();
        // The login body adds client and device details to the credentials, and uses the same
        // fixed appId as registration.
        body.put("apiVersion", String.valueOf(mConfig.apiVersion));
        String clientVersion = DeviceInfoUtil.getVersionName(mContext);
        body.put("clientVersion", clientVersion);
        body.put("loginName", loginName);
        body.put("loginPassword", loginPassword);
        body.put("model", DeviceInfoUtil.getModel());
        body.put("osVersion", DeviceInfoUtil.getOsVersion());
        String serial = DeviceInfoUtil.getDeviceId(mContext);
        body.put("serial", serial);
        body.put("appId", String.valueOf(1L));
        String url = MyApplication.getInstance().getConfig().USER_ACCOUNT_LOGIN;
        Request<String> request = new StringJsonObjectRequest<>(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                // A network failure here closes the screen, because the account has already been
                // created.
                finish();

            }
        }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> response) {
                if (response == null) {
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                boolean setValue = false;
                // Only a success code stores the session through LoginHelper and saves the account
                // name. The telephone is saved too when the server returned one.
                if (response.getResultCode() == Result.CODE_SUCCESS) {
                    setValue = LoginHelper.setAccountLoginUser(loginName, loginPassword, response);
                    SPUtils.put("user_account", loginName);
                    if (!TextUtils.isEmpty(response.getData().getTelephone())){
                        SPUtils.put("user_telephone",response.getData().getTelephone());
                    }
                    UserSp.getInstance(MyApplication.getInstance()).setBindJumpTel("");
                }
                // setValue is true only when the success branch ran and LoginHelper accepted the
                // data. Then the base class's data download starts with the origin marked as the
                // login activity.
                if (setValue) {
                    mDerivedActivity = "activity_login";
                    startDataDownload();

                } else {
                    // With no server message, the toast text is picked in order: missing data,
                    // then a non-success code, then a user record that fails
                    // LoginHelper.isUserValidation, and otherwise a save failure. Every failure
                    // path closes the screen.
                    String errorMsg = response.getResultMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        if (response.getData() == null) {
                            errorMsg = getString(R.string.null_data);
                        } else if (response.getResultCode() != Result.CODE_SUCCESS) {
                            errorMsg = getString(R.string.login_failed);
                        } else {
                            // 判断数据是否完善
                            User user = LoginHelper.getUser(response);
                            // The login name is set on the user before validation so the check
                            // sees the name just registered.
                            user.setLoginName(loginName);
                            if (!LoginHelper.isUserValidation(user)) {
                                errorMsg = getString(R.string.data_no_complete);
                            } else {
                                errorMsg = getString(R.string.data_save_fail);
                            }
                        }
                    }
                    ToastUtil.showToast(mContext, errorMsg);
                    finish();
                }
            }
        }, LoginRegisterResult.class, body);
        // Tagged "login", so the request can be found by this tag through Volley's request queue.
        request.setTag("login");
        addShortRequest(request);
    }

    /**
     * 请求登录验证码
     */
    private void requestLoginCode() {
        // Checks run in order: request already in flight, empty phone, bad format for the selected
        // area, and finally the availability flag. If the availability check has not reported the
        // number as free, the used-phone hint is shown instead of sending.
        if (mIsRequesting) {
            return;
        }
        final String phoneNumber = mPhoneEt.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
            return;
        }
        //判断手机号码是否合法
        if (!StringUtils.isMobileNumber(phoneNumber,mAreaTv.getText().toString(),this)){
            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
            return;
        }
        if (!mIsPhoneOk){
            ToastUtil.showToast(mContext, R.string.phone_is_used);
            mRemindPhoneLl.setVisibility(View.VISIBLE);
            return;
        }
        Map<String, String> body = new HashMap<>();
        body.put("telephone",phoneNumber );
        body.put("appId", String.valueOf(1L));
        // The area's digits are sent without the "+" only for a non-default area, as in register.
        if (!mAreaTv.getText().toString().equals(getString(R.string.china_area_code))) {
            body.put("nationCode", mAreaTv.getText().toString().substring(1));
        }
        // The server checks the request with an MD5 of the phone number followed by a fixed
        // suffix.
        String md5 = Md5Util.toMD5(phoneNumber + "<VERIFY_SALT>");
        body.put("verify",md5);
        mIsRequesting = true;
        String url = MyApplication.getInstance().getConfig().SEND_AUTH_CODE;
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mGetCodeTv.setText(R.string.request_code_again);
                mIsRequesting = false;
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> response) {
                // Only a parsed success locks the button and starts the 60-second countdown one
                // tick later. A failure restores the request label, and the in-flight flag is
                // cleared in every callback.
                if (Result.defaultParser(mContext, response, true)) {
                    //开始倒计时
                    mGetCodeTv.setClickable(false);
                    mHandler.postDelayed(mRunnable,TIME);
                }else {
                    mGetCodeTv.setText(R.string.request_code_again);
                }
                mIsRequesting = false;
            }
        }, Void.class, body);
        addShortRequest(request);
    }

    /**
     * 判断账号
     */
    private void judgeAccount(final int judgeType) {
        // Uses the in-flight flag of the requested type only, so a duplicate check of the same
        // type is dropped while the other type can still run.
        if (judgeType == JUDEG_TYPE_PHONE ? mIsJudgingPhone : mIsJudging){
          return;
        }
        Map<String, String> body = new HashMap<>();
        if (judgeType == JUDGE_TYPE_ACCOUNT){
            String account = mAccountEt.getText().toString().trim();
            if (TextUtils.isEmpty(account)){
                ToastUtil.showToast(mContext, getString(R.string.account_cannot_empty));
                return;
            }
            if(!TextUtils.isEmpty(account) && StringUtils.isNumeric(account)){
                ToastUtil.showToast(mContext, getString(R.string.account_all_number));
                return;
            }
            if (account.length() < Constants.ACCOUNT_MIN_LENGTH){
                ToastUtil.showToast(mContext, getString(R.string.account_over_min_lenght));
                return;
            }
            body.put("loginName",account);
        }else if (judgeType == JUDEG_TYPE_PHONE){
            String phone = mPhoneEt.getText().toString().trim();
            if (phone.isEmpty()) {
                ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
                return;
            }
            if (!StringUtils.isMobileNumber(phone, mAreaTv.getText().toString(), this)){
                ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
                return;
            }
            // For a non-default area, the phone is sent with the area digits and a dash in front.
            // Area "+852" and phone "12345678" become "852-12345678".
            if (!mAreaTv.getText().toString().trim().equals(getString(R.string.china_area_code))){
                phone = mAreaTv.getText().toString().trim().substring(1) + "-" + phone;
            }
            body.put("telephone",phone);
        }
        // Set after validation so an early return never leaves the check marked as running.
        setJudging(judgeType, true);
        String url = MyApplication.getInstance().getConfig().JUDGE_ACCOUNT_OR_PHONE;
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                setJudging(judgeType, false);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                if (Result.defaultParser(mContext,response,true)){
                    // The numeric result is compared with the two availability constants. Any
                    // other value changes no flag or hint.
                    if (response.getData() == Constants.ACCOUNT_OR_PHONE_IS_USED){
                        if (judgeType == JUDEG_TYPE_PHONE){
                            mRemindPhoneLl.setVisibility(View.VISIBLE);
                            mIsPhoneOk = false;
                        }else {
                            mRemindAccountLl.setVisibility(View.VISIBLE);
                            mIsAccountOk = false;
                        }
                    }else if (response.getData() == Constants.ACCOUNT_OR_PHONE_NOT_USED){
                        if (judgeType == JUDEG_TYPE_PHONE){
                            mIsPhoneOk = true;
                            mRemindPhoneLl.setVisibility(View.GONE);
                        }else {
                            mIsAccountOk = true;
                            mRemindAccountLl.setVisibility(View.GONE);
                            // Only a free account name recomputes the button colour. A free phone
                            // merely unlocks code requests.
                            mHandler.sendEmptyMessage(MSG_CHANGE_REGISTER_BUTTON_COLOR);
                        }
                    }
                }
                // Cleared after every response, whether or not parsing succeeded, so the next edit
                // or focus change can check again.
                setJudging(judgeType, false);
            }
        }, Integer.class, body);
        addShortRequest(request);
    }

    /**
     * Maps the check type to its in-flight flag, with the account flag as the fallback for any
     * non-phone value.
     */
    private void setJudging(int judgeType, boolean judging) {
        if (judgeType == JUDEG_TYPE_PHONE) {
            mIsJudgingPhone = judging;
        } else {
            mIsJudging = judging;
        }
    }

    /**
     * 改变密码显示状态
     */
    private void changePasswordStatus(EditText passwordEdit, ImageButton btn,
                                        boolean showPassword) {
        // true shows plain text with the "shown" icon, and false masks the text with the "hidden"
        // icon.
        if (showPassword) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            btn.setImageResource(R.drawable.password_show);
        } else {
            passwordEdit
                    .setTransformationMethod(PasswordTransformationMethod.getInstance());
            btn.setImageResource(R.drawable.password_hide);
        }
        // Focus returns to the field and the caret moves after the last character, so typing
        // continues at the end after the toggle.
        passwordEdit.requestFocus();
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current area label unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Constants.REQUEST_GET_NATION_CODE:
                String nationCode = data.getStringExtra("nationCode");
                if (!TextUtils.isEmpty(nationCode)) {
                    // The "+" prefix here is what the substring(1) calls in register,
                    // requestLoginCode and judgeAccount strip off.
                    mAreaTv.setText("+" + nationCode);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and runnable, which stops the countdown and
        // any queued colour update from touching views after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
}
