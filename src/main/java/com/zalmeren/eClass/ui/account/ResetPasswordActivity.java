/*
 * Lets a user who arrived with a phone number set a new login password. Two password fields are
 * watched on each keystroke and on focus loss, and the reset button's look and clickability follow
 * whether both fields are long enough and equal. Tapping the button runs resetPassword, which
 * checks the inputs again, builds a signed request keyed by the phone number and sends it one at a
 * time. A successful reply shows the server message and closes the screen, while a network error
 * only shows a toast.
 */
package com.zalmeren.eClass.ui.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Number of leading characters kept from the nonce to form the publicKey request field.
     */
    private static final int PUBLIC_KEY_LENGTH = 8;
    private TextView mTitleTv;
    private EditText mNewPasswordEt, mSurePasswordEt;
    private TextView mResetTv;
    private LinearLayout mPasswordIsEqualLl;
    /**
     * Phone number taken from the "phone" extra; it is sent as "telephone" and is also mixed into
     * the signature.
     */
    private String mPhoneNumber;
    /**
     * True while a reset request is in flight; it is set just before the request is queued and
     * cleared in both callbacks, so repeated taps send only one request.
     */
    private boolean mIsResetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Read before initView and setListener so it is set before any request can be built; it is
        // null if the launching intent has no such extra.
        mPhoneNumber = getIntent().getStringExtra("phone");
        initView();
        setListener();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(getString(R.string.forget_password));
        mNewPasswordEt = (EditText) findViewById(R.id.et_input_new_password);
        mSurePasswordEt = (EditText) findViewById(R.id.et_input_sure_password);
        mResetTv = (TextView) findViewById(R.id.tv_reset_password);
        // The button starts disabled, and the text watchers switch it on once both fields qualify.
        mResetTv.setClickable(false);
        mPasswordIsEqualLl = (LinearLayout) findViewById(R.id.ll_password_is_equal);
        // INVISIBLE rather than GONE keeps the mismatch hint's space in the layout, so showing it
        // later does not shift the other views.
        mPasswordIsEqualLl.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches the button between its enabled look (green, white text) and its disabled look
     * (gray). Only the enabled branch hides the mismatch hint, so a hint shown earlier stays up
     * while the button is disabled.
     */
    private void resetClickable(boolean flag) {
        if (flag) {
            mResetTv.setClickable(true);
            mResetTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
            mResetTv.setTextColor(getResources().getColor(R.color.white));
            mPasswordIsEqualLl.setVisibility(View.INVISIBLE);
        } else {
            mResetTv.setClickable(false);
            mResetTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
            mResetTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
        }
    }

    private void resetPassword() {
        // Ignores taps while an earlier request has not yet answered.
        if (mIsResetting) return;
        HashMap<String, String> param = new HashMap<>();
        param.put("telephone", mPhoneNumber);
        // Checks run in this order: both fields filled, then equal, then the password rule. An
        // empty field gets the same not-equal message as a mismatch.
        if (!TextUtils.isEmpty(mNewPasswordEt.getText()) && !TextUtils.isEmpty(mSurePasswordEt.getText())) {
            if (mNewPasswordEt.getText().toString().equals(mSurePasswordEt.getText().toString())) {
                if (!StringUtils.isPasswordName(mNewPasswordEt.getText().toString())) {
                    ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                    return;
                }
                param.put("newLoginPassword", mNewPasswordEt.getText().toString().trim());
                String publicKey = Md5Util.getNonceStr().substring(0, PUBLIC_KEY_LENGTH);
                param.put("publicKey", publicKey);
                // The sign is the MD5 of the public key, the phone number and the app secret
                // joined in that order, so reordering the parts changes the value sent.
                param.put("sign", Md5Util.toMD5(publicKey + mPhoneNumber + Constants.IdentificationSecretOfApp));

                // Set only after every check has passed, so an early return never leaves the flag
                // stuck on true.
                mIsResetting = true;
                StringJsonObjectRequest<Void> stringJsonObjectRequest = new StringJsonObjectRequest<Void>
                        (MyApplication.getInstance().getConfig().RESET_PASSWORD, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(mContext);
                                mIsResetting = false;
                            }
                        }, new StringJsonObjectRequest.Listener<Void>() {
                            @Override
                            public void onResponse(ObjectResult<Void> objectResult) {
                                // If parsing fails the screen stays open, and the flag below is
                                // still cleared so the user can submit again.
                                if (Result.defaultParser(mContext, objectResult, true)) {
                                    ToastUtil.showToast(mContext, objectResult.getResultMsg());
                                    finish();
                                }
                                mIsResetting = false;
                            }
                        }, Void.class, param);
                addShortRequest(stringJsonObjectRequest);
            } else {
                ToastUtil.showToast(mContext, getString(R.string.password_not_equal));
            }
        } else {
            ToastUtil.showToast(mContext, getString(R.string.password_not_equal));
        }
    }

    private void setListener() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mResetTv.setOnClickListener(this);
        mNewPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when the field loses focus and has text, so the rule message does not
                // appear while the user is typing.
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(mNewPasswordEt.getText())) {
                        if (!StringUtils.isPasswordName(mNewPasswordEt.getText().toString())) {
                            ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                            resetClickable(false);
                        }
                    }
                }
            }
        });
        mNewPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit of the new password. The button is disabled when either field
                // is empty or shorter than Constants.PASSWORD_LENGTH, and enabled only on an exact
                // match.
                if (TextUtils.isEmpty(mNewPasswordEt.getText())
                        || TextUtils.isEmpty(mSurePasswordEt.getText())||
                        mNewPasswordEt.getText().length()<Constants.PASSWORD_LENGTH||mSurePasswordEt.getText().length()<Constants.PASSWORD_LENGTH) {
                    resetClickable(false);
                }
                else{
                    if (mNewPasswordEt.getText().toString().equals(mSurePasswordEt.getText().toString())) {
                        resetClickable(true);
                    }else{
                        // In this watcher a mismatch shows a toast on each keystroke, whereas the
                        // confirm field's watcher shows the inline hint instead.
                        ToastUtil.showToast(mContext, getString(R.string.password_not_equal));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mSurePasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The mismatch check comes first, so the password-rule toast appears only when
                    // the confirmed text equals the new password.
                    if (!TextUtils.isEmpty(mSurePasswordEt.getText()) && !mSurePasswordEt.getText().toString().equals(mNewPasswordEt.getText().toString())) {
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                        resetClickable(false);
                    } else if (!TextUtils.isEmpty(mSurePasswordEt.getText()) && !StringUtils.isPasswordName(mSurePasswordEt.getText().toString())) {
                        ToastUtil.showToast(mContext, getString(R.string.password_not_ok));
                        resetClickable(false);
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
                // Uses the same conditions as the new-password watcher, so editing either field
                // re-evaluates the pair. For example, typing the last matching character here
                // enables the button and hides the hint.
                if (TextUtils.isEmpty(mNewPasswordEt.getText())
                        || TextUtils.isEmpty(mSurePasswordEt.getText())||
                        mNewPasswordEt.getText().length()<Constants.PASSWORD_LENGTH||mSurePasswordEt.getText().length()<Constants.PASSWORD_LENGTH) {
                    resetClickable(false);
                }
                else{
                    if (mNewPasswordEt.getText().toString().equals(mSurePasswordEt.getText().toString())) {
                        resetClickable(true);
                    }else{
                        mPasswordIsEqualLl.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen. The reset button hands off to resetPassword, which
        // re-checks the inputs itself rather than relying on the button's clickable state.
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_reset_password:
                resetPassword();
                break;
            default:
                break;
        }
    }
}
