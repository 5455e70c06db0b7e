/*
 * Lets the user change their login password through three fields (old, new, confirm), each with a
 * show/hide toggle, plus a finish button that submits. Text watchers on the new and confirm fields
 * recompute the shared mIsPasswordOk flag. The flag is true only while both fields hold at least 8
 * trimmed characters and match exactly. That flag, together with an old-password length check run
 * through a handler message, decides whether the finish button looks green or gray. modify()
 * validates everything again, sends the old and new passwords with the access token, and on
 * success clears a stored update flag and closes the screen.
 */
package com.zalmeren.eClass.ui.me;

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
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mOldPswEt;
    private EditText mNewPswEt;
    private EditText mSurePswEt;
    private TextView mFinishTv;
    private ImageButton mOldBtn;
    private ImageButton mNewBtn;
    private ImageButton mSureBtn;
    private LinearLayout mPasswordIsEqualLl;

    /**
     * Show/hide state of each field's toggle. All three start hidden and are flipped in onClick,
     * then passed to changePasswordStatus.
     */
    private boolean mIsOldPswShow = false;
    private boolean mIsNewPswShow = false;
    private boolean mIsSurePswShow = false;
    /**
     * In-flight guard so repeated taps on finish send only one request. It is set just before the
     * request is built and cleared in both response callbacks.
     */
    private boolean mIsModifying = false;
    /**
     * Becomes true only when a new/confirm text watcher sees both fields at 8 or more trimmed
     * characters with equal text. Any edit to either field resets it first, and modify() refuses
     * to submit while it is false.
     */
    private boolean mIsPasswordOk = false;

    private static final int MSG_CHANGE_MODIFY_BUTTON_COLOR = 1;

    /**
     * Recomputes the finish button style. Green needs both an old password of at least 6 trimmed
     * characters and mIsPasswordOk. For example, old "abc123" with matching 8-character new
     * passwords gives green, while old "abc12" gives gray.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_CHANGE_MODIFY_BUTTON_COLOR == msg.what) {
                if (mOldPswEt.getText().toString().trim().length() >= 6 && mIsPasswordOk) {
                    changeModifyColor(R.drawable.shape_interest_tag_bg_green);
                } else {
                    changeModifyColor(R.drawable.shape_bg_gray_de);
                }
            }
        }
    };

    /**
     * Only the green drawable id selects the active style with white text. Every other id, not
     * just the gray one, falls back to the gray style.
     */
    private void changeModifyColor(int color) {
        if (color == R.drawable.shape_interest_tag_bg_green) {
            mFinishTv.setTextColor(getResources().getColor(R.color.white));
            mFinishTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
        } else {
            mFinishTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
            mFinishTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
        }
    }

    /**
     * A true status shows the plain characters and a false one masks them. Focus and the caret are
     * then placed after the last character so typing continues at the end after the switch.
     */
    private void changePasswordStatus(EditText editText, ImageButton imageButton, boolean status) {
        if (status) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  /*显示*/
            imageButton.setImageResource(R.drawable.password_show);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());  /*隐藏*/
            imageButton.setImageResource(R.drawable.password_hide);
        }
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText("修改密码");

        mOldPswEt = (EditText) findViewById(R.id.et_input_old_password);
        mOldBtn = (ImageButton) findViewById(R.id.btn_hide_show_old);
        // Every toggle starts invisible, and the text watchers show each one only while its field
        // holds text.
        mOldBtn.setVisibility(View.INVISIBLE);
        mNewPswEt = (EditText) findViewById(R.id.et_input_new_password);
        mNewBtn = (ImageButton) findViewById(R.id.btn_hide_show_new);
        mNewBtn.setVisibility(View.INVISIBLE);
        mSurePswEt = (EditText) findViewById(R.id.et_sure_password);
        mSureBtn = (ImageButton) findViewById(R.id.btn_hide_show_sure);
        mSureBtn.setVisibility(View.INVISIBLE);
        mPasswordIsEqualLl = (LinearLayout) findViewById(R.id.ll_password_is_equal);
        // The mismatch hint stays hidden until the watchers find two passwords of 8 or more
        // characters that differ.
        mPasswordIsEqualLl.setVisibility(View.INVISIBLE);

        mOldBtn.setOnClickListener(this);
        mNewBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);

        mFinishTv = (TextView) findViewById(R.id.tv_modify_finish);
        mFinishTv.setOnClickListener(this);
    }

    /**
     * Returns early with a toast if the old password is empty or shorter than 6 trimmed
     * characters, or if the new password fails either mIsPasswordOk or StringUtils.isPasswordName.
     * The in-flight guard is set only after every check passes, so a rejected tap leaves it clear.
     */
    private void modify() {
        if (mIsModifying) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);

        String oldPassword = mOldPswEt.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil.showToast(mContext, getString(R.string.old_password_no_empty));
            return;
        }
        if (oldPassword.length() < 6) {
            ToastUtil.showToast(mContext, getString(R.string.old_password_wrong));
            return;
        }
        params.put("oldLoginPassword", oldPassword);

        String newPassword = mNewPswEt.getText().toString().trim();
        if (mIsPasswordOk && StringUtils.isPasswordName(newPassword)) {
            params.put("newLoginPassword", newPassword);
        } else {
            ToastUtil.showToast(mContext, getString(R.string.newd_password_wrong));
            return;
        }

        mIsModifying = true;
        // The response type is Void because only the result code and message are used.
        StringJsonObjectRequest modifyRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().MODIFY_PASSWORD,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsModifying = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Void>() {
                    @Override
                    public void onResponse(ObjectResult<Void> voidObjectResult) {
                        // Result.defaultParser decides success. The toast uses the application
                        // context, which stays valid after finish() closes this activity just
                        // below.
                        if (Result.defaultParser(mContext, voidObjectResult, true)) {
                            ToastUtil.showToast(MyApplication.getInstance(), voidObjectResult.getResultMsg());
                            // Clears the stored flag; the key string must match exactly wherever
                            // that value is read.
                            SPUtils.put("is_need_upadte_password", false);
                            finish();
                        }
                        // Reached on both success and a parsed failure, so a rejected attempt can
                        // be retried.
                        mIsModifying = false;
                    }
                }, Void.class, params);
        addShortRequest(modifyRequest);
    }

    private void setListener() {
        mOldPswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Acts only when the field loses focus. It warns when the old password is
                // non-empty but shorter than 6 characters; this check counts untrimmed length,
                // while modify() counts trimmed length.
                if (!b) {
                    if (!TextUtils.isEmpty(mOldPswEt.getText()) && mOldPswEt.getText().length() < 6) {
                        ToastUtil.showToast(mContext, getString(R.string.old_password_wrong));
                    }
                }
            }
        });

        mOldPswEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(mOldPswEt.getText())) {
                    mOldBtn.setVisibility(View.INVISIBLE);
                } else {
                    mOldBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Refreshes the button only when the new passwords already match; otherwise the
                // new/confirm watchers have already left it gray.
                if (mIsPasswordOk) {
                    mHandler.sendEmptyMessage(MSG_CHANGE_MODIFY_BUTTON_COLOR);
                }
            }
        });

        mNewPswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // Leaving the new field with text that fails isPasswordName clears the match
                    // flag and grays the button, even if the confirm field matches.
                    if (!TextUtils.isEmpty(mNewPswEt.getText()) && !StringUtils.isPasswordName(mNewPswEt.getText().toString())) {
                        ToastUtil.showToast(mContext, getString(R.string.newd_password_wrong));
                        mIsPasswordOk = false;
                        changeModifyColor(R.drawable.shape_bg_gray_de);
                    }
                }
            }
        });

        mNewPswEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The flag is cleared up front so every path through this method leaves it false
                // except the equal-text branch.
                mIsPasswordOk = false;
                if (TextUtils.isEmpty(mNewPswEt.getText())) {
                    mNewBtn.setVisibility(View.INVISIBLE);
                } else {
                    mNewBtn.setVisibility(View.VISIBLE);
                }
                mIsPasswordOk = false;
                // For example, new "abcd1234" and confirm "abcd1235" both have 8 trimmed
                // characters but differ, so the hint shows and the button turns gray. If the
                // confirm field holds only "abcd123", the length test fails and the else branch
                // grays the button.
                if (!TextUtils.isEmpty(mNewPswEt.getText()) && !TextUtils.isEmpty(mSurePswEt.getText())
                        && mNewPswEt.getText().toString().trim().length() >= 8 && mSurePswEt.getText().toString().trim().length() >= 8) {
                    if (!mNewPswEt.getText().toString().equals(mSurePswEt.getText().toString())) {
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                        changeModifyColor(R.drawable.shape_bg_gray_de);
                    } else {
                        mPasswordIsEqualLl.setVisibility(View.GONE);
                        mIsPasswordOk = true;
                        // Going through the handler lets it also check the old password length
                        // before turning the button green.
                        mHandler.sendEmptyMessage(MSG_CHANGE_MODIFY_BUTTON_COLOR);
                    }
                } else {
                    changeModifyColor(R.drawable.shape_bg_gray_de);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mSurePswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // Leaving the confirm field with 1 to 7 trimmed characters clears the flag and
                    // grays the button.
                    if (!TextUtils.isEmpty(mSurePswEt.getText()) && mSurePswEt.getText().toString().trim().length() < 8) {
                        mIsPasswordOk = false;
                        changeModifyColor(R.drawable.shape_bg_gray_de);
                    }
                }
            }
        });

        mSurePswEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(mSurePswEt.getText())) {
                    mSureBtn.setVisibility(View.INVISIBLE);
                } else {
                    mSureBtn.setVisibility(View.VISIBLE);
                }
                // Same pair check as the new-password watcher, so editing either field
                // re-evaluates both.
                mIsPasswordOk = false;
                if (!TextUtils.isEmpty(mNewPswEt.getText()) && !TextUtils.isEmpty(mSurePswEt.getText())
                        && mNewPswEt.getText().toString().trim().length() >= 8 && mSurePswEt.getText().toString().trim().length() >= 8) {
                    if (!mNewPswEt.getText().toString().equals(mSurePswEt.getText().toString())) {
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                        changeModifyColor(R.drawable.shape_bg_gray_de);
                    } else {
                        mPasswordIsEqualLl.setVisibility(View.INVISIBLE);
                        mIsPasswordOk = true;
                        mHandler.sendEmptyMessage(MSG_CHANGE_MODIFY_BUTTON_COLOR);
                    }
                } else {
                    changeModifyColor(R.drawable.shape_bg_gray_de);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each toggle flips its own flag and reapplies it to the matching field and button.
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_hide_show_old:
                mIsOldPswShow = !mIsOldPswShow;
                changePasswordStatus(mOldPswEt, mOldBtn, mIsOldPswShow);
                break;
            case R.id.btn_hide_show_new:
                mIsNewPswShow = !mIsNewPswShow;
                changePasswordStatus(mNewPswEt, mNewBtn, mIsNewPswShow);
                break;
            case R.id.btn_hide_show_sure:
                mIsSurePswShow = !mIsSurePswShow;
                changePasswordStatus(mSurePswEt, mSureBtn, mIsSurePswShow);
                break;
            case R.id.tv_modify_finish:
                modify();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending button-style messages so none are handled after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
