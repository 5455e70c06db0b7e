/*
 * Lets the logged-in user bind a login name and password to their account, or only shows the
 * existing name if one is already set. The account field is checked on the server for
 * availability, and the two password fields are checked locally for format and equality. The flags
 * mIsAccountOk and mIsPasswordOk record those results and decide, through a handler message,
 * whether the finish button is drawn green or gray. Submitting sends the name and password with
 * the access token. On success it updates the user database row, the in-memory user and UserSp,
 * then returns RESULT_OK. mIsJudging and mIsBinding keep at most one check request and one bind
 * request in flight.
 */
package com.zalmeren.eClass.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class AccountAddActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mAddAccountLl;
    private LinearLayout mShowNameLl;
    private TextView mShowNameTv;
    private EditText mAccountEt;
    private EditText mInputPswEt;
    private EditText mSurePswEt;
    private ImageButton mInputBtn;
    private ImageButton mSureBtn;
    private LinearLayout mRemindAccountLl;
    private LinearLayout mPasswordIsEqualLl;
    /**
     * Whether each password field currently shows plain text; the eye buttons flip these and pass
     * them to changePasswordStatus.
     */
    private boolean mIsInputPswShow = false;
    private boolean mIsSurePswShow = false;
    private TextView mAddFinishTv;

    private static final int MSG_CHANGE_BIND_BUTTON_COLOR = 1;
    /**
     * True while an account check request is pending; the error and response callbacks reset it.
     */
    private boolean mIsJudging = false;
    /**
     * Becomes true only when the server answers 0 for the text that is still in the field; any
     * edit to the account text sets it back to false.
     */
    private boolean mIsAccountOk = false;
    /**
     * True only when both password fields are non-empty, both pass StringUtils.isPasswordName and
     * the two are equal.
     */
    private boolean mIsPasswordOk = false;
    /**
     * True while a bind request is pending, so repeated taps on finish send only one request.
     */
    private boolean mIsBinding = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHANGE_BIND_BUTTON_COLOR:
                    // Gray is set directly wherever a check fails, but green is only set here,
                    // after both flags have been checked together. A good password therefore
                    // cannot turn the button green while the account is still unchecked.
                    if (mIsAccountOk && mIsPasswordOk) {
                        // 改变注册按钮颜色
                        changeRegisterColor(R.drawable.shape_interest_tag_bg_green);
                    } else {
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    }
                    break;
            }
        }
    };


    private void changePasswordStatus(EditText editText, ImageButton imageButton, boolean isShow) {
        if (isShow) {
            // HideReturnsTransformationMethod shows the text plainly and
            // PasswordTransformationMethod masks it; the icon is switched to match.
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageButton.setImageResource(R.drawable.password_show);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageButton.setImageResource(R.drawable.password_hide);
        }
        // Focus returns to the field and the cursor is placed after the last character, so typing
        // continues at the end after the switch.
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    private void changeRegisterColor(int background) {
        // Only the gray shape id is compared; any other value gives the green background with
        // white text.
        if (background == R.drawable.shape_bg_gray_de) {
            mAddFinishTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
            mAddFinishTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
        } else {
            mAddFinishTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
            mAddFinishTv.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void initListener() {
        mAccountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving a non-empty account field starts the server check; an empty field is
                // left alone.
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(mAccountEt.getText())) {
                        judgeAccount();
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
                // Any edit makes the earlier server answer invalid, so the account is marked
                // unchecked and the button turns gray until a new check passes.
                mIsAccountOk = false;
                changeRegisterColor(R.drawable.shape_bg_gray_de);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the passwords are already valid, the server check runs as soon as the account
                // reaches 6 characters, without waiting for focus loss. Shorter text is not sent,
                // since judgeAccount would reject it anyway.
                if (mAccountEt.getText().length() >= 6) {
                    // 如果之前输入框密码填完修改账号
                    if (mIsPasswordOk) {
                        judgeAccount();
                    }
                }
            }
        });
        mInputPswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(mInputPswEt.getText())) {
                        // On focus loss an invalid password format shows a toast; equality with
                        // the confirm field is judged by the text watchers.
                        if (!StringUtils.isPasswordName(mInputPswEt.getText().toString())) {
                            ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                            mIsPasswordOk = false;
                            changeRegisterColor(R.drawable.shape_bg_gray_de);
                        }
                    }
                }
            }
        });
        mInputPswEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show/hide button goes INVISIBLE rather than GONE while the field is empty,
                // so its space stays reserved.
                if (TextUtils.isEmpty(mInputPswEt.getText())) {
                    mInputBtn.setVisibility(View.INVISIBLE);
                } else {
                    mInputBtn.setVisibility(View.VISIBLE);
                }
                // The cases are: either field empty, or either format invalid, gives not OK. Both
                // valid but different shows the mismatch hint. Only equal valid values set the
                // flag and post the color message, which also weighs the account flag.
                if (!TextUtils.isEmpty(mInputPswEt.getText()) && !TextUtils.isEmpty(mSurePswEt.getText())) {
                    if (StringUtils.isPasswordName(mInputPswEt.getText().toString()) && StringUtils.isPasswordName(mSurePswEt.getText().toString())) {
                        if (!mInputPswEt.getText().toString().equals(mSurePswEt.getText().toString())) {
                            mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                            mIsPasswordOk = false;
                            changeRegisterColor(R.drawable.shape_bg_gray_de);
                        } else {
                            mPasswordIsEqualLl.setVisibility(View.GONE);
                            mIsPasswordOk = true;
                            mHandler.sendEmptyMessage(MSG_CHANGE_BIND_BUTTON_COLOR);
                        }
                    } else {
                        mIsPasswordOk = false;
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    }
                } else {
                    mIsPasswordOk = false;
                    changeRegisterColor(R.drawable.shape_bg_gray_de);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSurePswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(mSurePswEt.getText())) {
                        // The confirm field's focus check compares equality first; a format toast
                        // appears only when the two values already match.
                        if (!mSurePswEt.getText().toString().equals(mInputPswEt.getText().toString())) {
                            mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                            mIsPasswordOk = false;
                            changeRegisterColor(R.drawable.shape_bg_gray_de);
                        } else {
                            if (!StringUtils.isPasswordName(mSurePswEt.getText().toString()) && !TextUtils.isEmpty(mSurePswEt.getText())) {
                                ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                                mIsPasswordOk = false;
                                changeRegisterColor(R.drawable.shape_bg_gray_de);
                            }
                        }
                    }
                }
            }
        });
        mSurePswEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(mSurePswEt.getText())) {
                    mSureBtn.setVisibility(View.INVISIBLE);
                } else {
                    mSureBtn.setVisibility(View.VISIBLE);
                }
                // The same three-way check as the first password's watcher, so editing either
                // field re-evaluates the pair.
                if (!TextUtils.isEmpty(mInputPswEt.getText()) && !TextUtils.isEmpty(mSurePswEt.getText())) {
                    if (StringUtils.isPasswordName(mInputPswEt.getText().toString()) && StringUtils.isPasswordName(mSurePswEt.getText().toString())) {
                        if (!mInputPswEt.getText().toString().equals(mSurePswEt.getText().toString())) {
                            mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                            mIsPasswordOk = false;
                            changeRegisterColor(R.drawable.shape_bg_gray_de);
                        } else {
                            mPasswordIsEqualLl.setVisibility(View.GONE);
                            mIsPasswordOk = true;
                            mHandler.sendEmptyMessage(MSG_CHANGE_BIND_BUTTON_COLOR);
                        }
                    } else {
                        mIsPasswordOk = false;
                        changeRegisterColor(R.drawable.shape_bg_gray_de);
                    }
                } else {
                    mIsPasswordOk = false;
                    changeRegisterColor(R.drawable.shape_bg_gray_de);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.account);
        mAddAccountLl = (LinearLayout) findViewById(R.id.ll_add_account);
        mShowNameLl = (LinearLayout) findViewById(R.id.ll_show_loginname);
        mShowNameTv = (TextView) findViewById(R.id.tv_account);
        mAccountEt = (EditText) findViewById(R.id.et_input_account);
        mInputPswEt = (EditText) findViewById(R.id.et_input_password);
        mSurePswEt = (EditText) findViewById(R.id.et_sure_password);
        mInputBtn = (ImageButton) findViewById(R.id.btn_hide_show_input);
        // Both eye buttons start GONE; the watchers later switch them between INVISIBLE and
        // VISIBLE.
        mInputBtn.setVisibility(View.GONE);
        mSureBtn = (ImageButton) findViewById(R.id.btn_hide_show_sure);
        mSureBtn.setVisibility(View.GONE);
        mAddFinishTv = (TextView) findViewById(R.id.tv_add_finish);
        mRemindAccountLl = (LinearLayout) findViewById(R.id.ll_remind_account_is_used);
        mRemindAccountLl.setVisibility(View.GONE);
        mPasswordIsEqualLl = (LinearLayout) findViewById(R.id.ll_password_is_equal);
        mPasswordIsEqualLl.setVisibility(View.GONE);
        mInputBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        mAddFinishTv.setOnClickListener(this);

        // A user who already has a login name sees it in place of the add form; the form's
        // listeners stay attached but its views are hidden.
        if (!TextUtils.isEmpty(mLoginUser.getLoginName())) {
            mShowNameLl.setVisibility(View.VISIBLE);
            mAddAccountLl.setVisibility(View.GONE);
            mShowNameTv.setText(mLoginUser.getLoginName());
        }
    }

    private void judgeAccount() {
        // A check already in flight makes later calls return at once. A reply for text that has
        // since changed is caught by the stale check in the response callback.
        if (mIsJudging)
            return;
        HashMap<String, String> map = new HashMap<>();
        final String account = mAccountEt.getText().toString().trim();
        // The rules are checked in order: empty, then all digits, then under 6 characters. For
        // example, "123456" fails as numeric and "abc12" fails as too short. Each failure shows a
        // toast and sends nothing.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(mContext, getString(R.string.account_cannot_empty));
            return;
        } else if (!TextUtils.isEmpty(account) && StringUtils.isNumeric(account)) {
            ToastUtil.showToast(mContext, getString(R.string.account_all_number));
            return;
        } else if (account.length() < 6) {
            ToastUtil.showToast(mContext, getString(R.string.account_over_min_lenght));
            return;
        }
        map.put("loginName", account);
        mIsJudging = true;
        // Posts loginName to the config's JUDGE_ACCOUNT_OR_PHONE address and expects an Integer in
        // the result data.
        StringJsonObjectRequest stringRequest = new StringJsonObjectRequest(MyApplication.getInstance().getConfig().JUDGE_ACCOUNT_OR_PHONE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsJudging = false;
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (!account.equals(mAccountEt.getText().toString().trim())) {
                    // The text changed while this check was pending, so this reply is stale and
                    // the current text is checked instead.
                    mIsJudging = false;
                    if (mAccountEt.getText().length() >= 6) {
                        judgeAccount();
                    }
                    return;
                }
                // Only when Result.defaultParser accepts the result: data 1 shows the reminder
                // view and leaves the account unchecked, data 0 marks it OK and hides the
                // reminder, and other values change nothing.
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getData() == 1) {
                        mRemindAccountLl.setVisibility(View.VISIBLE);
                    } else if (result.getData() == 0) {
                        mIsAccountOk = true;
                        mRemindAccountLl.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(MSG_CHANGE_BIND_BUTTON_COLOR);
                    }
                }
                // Reset on every fresh response, accepted or not, so the next focus loss or edit
                // can check again.
                mIsJudging = false;
            }
        }, Integer.class, map);
        addShortRequest(stringRequest);
    }

    /**
     * Repeats the account rules from judgeAccount and requires mIsPasswordOk, but does not look at
     * mIsAccountOk.
     */
    private void submit() {
        if (mIsBinding)
            return;
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", mAccessToken);

        final String account = mAccountEt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(mContext, getString(R.string.account_cannot_empty));
            return;
        } else if (!TextUtils.isEmpty(account) && StringUtils.isNumeric(account)) {
            ToastUtil.showToast(mContext, getString(R.string.account_all_number));
            return;
        } else if (account.length() < 6) {
            ToastUtil.showToast(mContext, getString(R.string.account_over_min_lenght));
            return;
        }
        param.put("loginName", account);
        // The password is sent trimmed, and only when the password flag is set; otherwise a toast
        // asks for a valid password.
        String password = mInputPswEt.getText().toString().trim();
        if (mIsPasswordOk) {
            param.put("loginPassword", password);
        } else {
            ToastUtil.showToast(mContext, getString(R.string.please_input_right_password));
            return;
        }
        mIsBinding = true;
        StringJsonObjectRequest stringRequest = new StringJsonObjectRequest(MyApplication.getInstance().getConfig().BIND_LOGINNAME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsBinding = false;
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                // On success the new name is written to the user's database column, the in-memory
                // user and UserSp, so each of them shows it. The toast uses the application
                // context because this activity finishes straight after.
                if (Result.defaultParser(mContext, result, true)) {
                    UserDao.getInstance().updateColumnValue(mLoginUser.getUserId(), "loginName", account);
                    mLoginUser.setLoginName(account);
                    UserSp.getInstance(MyApplication.getInstance()).setLoginName(account);
                    ToastUtil.showToast(MyApplication.getInstance(), result.getResultMsg());
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
                // Cleared whether or not the bind succeeded, so a failed attempt can be retried.
                mIsBinding = false;
            }
        }, Integer.class, param);
        addShortRequest(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_hide_show_input:
                // Each tap inverts the stored state and applies it, so the icon and masking stay
                // in step.
                mIsInputPswShow = !mIsInputPswShow;
                changePasswordStatus(mInputPswEt, mInputBtn, mIsInputPswShow);
                break;
            case R.id.btn_hide_show_sure:
                mIsSurePswShow = !mIsSurePswShow;
                changePasswordStatus(mSurePswEt, mSureBtn, mIsSurePswShow);
                break;
            case R.id.tv_add_finish:
                submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_add);
        // initView must run first, because initListener attaches listeners to the views it looks
        // up.
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending color message so the handler does not update views after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
