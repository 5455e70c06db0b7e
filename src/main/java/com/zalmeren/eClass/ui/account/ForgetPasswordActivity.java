/*
 * Verifies a phone number with an SMS code before a password reset. On start, the screen fills the
 * area code and number from the logged-in user, or from a user loaded by the stored user id. The
 * area code can be replaced by picking one in NationCodeActivity, and text watchers style the
 * reset button as enabled only while both fields look valid. Requesting a code posts to
 * SEND_AUTH_CODE and, on success, starts a 60-second countdown that mHandler drives through
 * mRunnable. Submitting posts the code to CHECK_MESSAGE; on success it opens ResetPasswordActivity
 * with the phone and closes this screen.
 */
package com.zalmeren.eClass.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPhoneEt;
    private TextView mAreaTv, mGetCodeTv, mTitleTv, mResetPasswordTv;
    private EditText mCodeEt;
    /**
     * Delay in milliseconds between countdown ticks; 1000 gives one tick per second.
     */
    private int TIME = 1000;
    /**
     * Seconds left before the code button is clickable again; set back to 60 on each successful
     * send and when the countdown reaches zero.
     */
    private int mWatingTime = 60;
    /**
     * Main-thread handler that schedules mRunnable; onDestroy removes its pending work.
     */
    private Handler mHandler = new Handler();
    /**
     * True while a CHECK_MESSAGE request is in flight, so extra taps on the reset button send
     * nothing; both the error and the response callbacks clear it.
     */
    private boolean mIsChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so mRunnable cannot update views after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(getString(R.string.forget_password));

        mAreaTv = findViewById(R.id.tv_country_area_code);
        mPhoneEt = findViewById(R.id.phone_numer_edit);
        mCodeEt = findViewById(R.id.password_edit);
        mGetCodeTv = findViewById(R.id.request_login_code);
        mResetPasswordTv = findViewById(R.id.tv_reset_password);
        mResetPasswordTv.setClickable(false);

        // If the base class supplied no login user, one is loaded from UserDao by the id saved in
        // UserSp; a null or empty id skips the lookup.
        String userId = UserSp.getInstance(this).getUserId("");
        if (mLoginUser == null && userId != null && !userId.isEmpty()) {
            mLoginUser = UserDao.getInstance().getUserByUserId(userId);
        }

        if (mLoginUser != null && !TextUtils.isEmpty(mLoginUser.getTelephone())) {
            // A stored telephone of the form "area-number" is split, so "852-12345678" shows
            // "+852" and "12345678". Any other shape, with no dash or with several, goes into the
            // phone field whole.
            String[] telocation = mLoginUser.getTelephone().split("-");
            if (telocation.length == 2) {
                mAreaTv.setText("+" + telocation[0]);
                mPhoneEt.setText(telocation[1]);
            } else {
                mPhoneEt.setText(mLoginUser.getTelephone());
            }
        }
    }

    private void setListener() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mAreaTv.setOnClickListener(this);
        mGetCodeTv.setOnClickListener(this);
        mResetPasswordTv.setOnClickListener(this);
        mPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks run only when the phone field loses focus, and they only show a toast;
                // nothing is blocked.
                if (!hasFocus) {
                    String telephone = mPhoneEt.getText().toString();
                    if (telephone.isEmpty()) {
                        ToastUtil.showToast(mContext,
                                getString(R.string.please_input_telephone));
                        return;
                    }

                    if (!StringUtils.isMobileNumber(telephone, mAreaTv.getText()
                            .toString(), ForgetPasswordActivity.this)) {
                        ToastUtil.showToast(mContext,
                                getString(R.string.phone_number_format_error));
                    }
                }
            }
        });

        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Enables the reset button only when both fields are non-empty. For any area code
                // other than the China one, every number passes. For the China code the number
                // must pass the one-argument isMobileNumber check.
                if (!TextUtils.isEmpty(mPhoneEt.getText())
                        && !TextUtils.isEmpty(mCodeEt.getText())) {
                    if (!mAreaTv.getText().toString().equals(getString(R.string.china_area_code))) {
                        resetClickable(true);
                    } else if (StringUtils.isMobileNumber(mPhoneEt.getText().toString())) {
                        resetClickable(true);
                    } else {
                        resetClickable(false);
                    }
                } else {
                    resetClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!TextUtils.isEmpty(mPhoneEt.getText())
                        && !TextUtils.isEmpty(mCodeEt.getText())) {
                    // Unlike the phone watcher, this one always uses the three-argument
                    // isMobileNumber, which also takes the area code.
                    if (StringUtils.isMobileNumber(mPhoneEt.getText().toString(), mAreaTv.getText().toString(), ForgetPasswordActivity.this)) {
                        resetClickable(true);
                    }else {
                        resetClickable(false);
                    }
                } else {
                    resetClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Sets the button's clickability and its look together: green background with white text when
     * enabled, gray background with gray text when disabled.
     */
    private void resetClickable(boolean clickable) {
        if (clickable) {
            mResetPasswordTv.setClickable(true);
            mResetPasswordTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
            mResetPasswordTv.setTextColor(getResources().getColor(R.color.white));
        } else {
            mResetPasswordTv.setClickable(false);
            mResetPasswordTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
            mResetPasswordTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current area code unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Constants.REQUEST_GET_NATION_CODE:
                // NationCodeActivity returns bare digits such as "44", which are shown here as
                // "+44".
                String nationCode = data.getStringExtra("nationCode");
                if (!TextUtils.isEmpty(nationCode)) {
                    mAreaTv.setText("+" + nationCode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_country_area_code:
                startActivityForResult(new Intent(ForgetPasswordActivity.this, NationCodeActivity.class), Constants.REQUEST_GET_NATION_CODE);
                break;
            case R.id.request_login_code:
                requestLoginCode();
                break;
            case R.id.tv_reset_password:
                cheekCode();
                break;

            default:
                break;
        }
    }

    /**
     * Returns early with a toast on an empty phone, a badly formatted phone or an empty code;
     * otherwise it posts the phone and code to CHECK_MESSAGE. The button's enabled look comes from
     * the watchers, so these checks are repeated here.
     */
    private void cheekCode() {
        if (mIsChecking) {
            return;
        }
        final String telephone = mPhoneEt.getText().toString().trim();
        if (telephone.isEmpty()) {
            ToastUtil.showToast(mContext,
                    getString(R.string.please_input_telephone));
            return;
        }

        if (!StringUtils.isMobileNumber(telephone, mAreaTv.getText()
                .toString(), this)) {
            ToastUtil.showToast(mContext,
                    getString(R.string.phone_number_format_error));
            return;
        }

        final String code = mCodeEt.getText().toString().trim();
        if (code.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_code));
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("telephone", telephone);
        params.put("code", code);
        // appId is always sent as the string "1".
        params.put("appId", String.valueOf(1L));
        // nationCode is sent only for area codes other than the China one, with the leading plus
        // removed: "+44" becomes "44". For the China code no nationCode is sent.
        if (!mAreaTv.getText().toString().trim().equals(getString(R.string.china_area_code))) {
            params.put("nationCode", mAreaTv.getText().toString().trim().substring(1));
        }

        // Set just before queuing the request so that a second tap returns at the top of this
        // method.
        mIsChecking = true;
        addDefaultRequest(new StringJsonObjectRequest<Void>(MyApplication
                .getInstance().getConfig().CHECK_MESSAGE,

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Void>() {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        // defaultParser decides success. When it returns false, the flag is still
                        // cleared below so the user can try again.
                        if (Result
                                .defaultParser(mContext, result, true)) {
                            // For the China code only the number is passed on. Otherwise area and
                            // number are joined with a dash, so "+44" and "7700" give "44-7700",
                            // the same shape that initView splits.
                            String phone = mAreaTv.getText().toString().trim().equals(getString(R.string.china_area_code)) ? mPhoneEt.getText().toString().trim() :
                                    mAreaTv.getText().toString().trim().substring(1) + "-" + mPhoneEt.getText().toString().trim();
                            startActivity(new Intent(mContext, ResetPasswordActivity.class).putExtra("phone", phone));
                            // Closing this screen means going back from ResetPasswordActivity does
                            // not return here.
                            finish();
                        }
                        mIsChecking = false;
                    }

                },
                Void.class, params));
    }


    /**
     * 获取认证码
     */
    private void requestLoginCode() {
        // Runs the same phone checks as cheekCode but needs no code.
        final String telephone = mPhoneEt.getText().toString().trim();
        if (telephone.isEmpty()) {
            ToastUtil.showToast(mContext,
                    getString(R.string.please_input_telephone));
            return;
        }

        if (!StringUtils.isMobileNumber(telephone, mAreaTv.getText()
                .toString(), this)) {
            ToastUtil.showToast(mContext,
                    getString(R.string.phone_number_format_error));
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("telephone", telephone);
        params.put("appId", String.valueOf(1L));
        if (!mAreaTv.getText().toString().equals(getString(R.string.china_area_code))) {
            params.put("nationCode", mAreaTv.getText().toString().substring(1));
        }
        // verify is the MD5 of the telephone followed by a fixed suffix string.
        params.put("verify", Md5Util.toMD5(telephone + "VERIFY_SALT_PLACEHOLDER"));
        addShortRequest(new StringJsonObjectRequest<Void>(MyApplication
                .getInstance().getConfig().SEND_AUTH_CODE,

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After a network error only the label changes. No countdown was started,
                        // so the button stays usable.
                        mGetCodeTv.setText(R.string.request_code_again);
                    }
                },
                new StringJsonObjectRequest.Listener<Void>() {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (Result
                                .defaultParser(mContext, result, true)) {
                            // Disables the button and restarts the count at 60. Removing any
                            // pending mRunnable first stops two countdowns from running at once.
                            mGetCodeTv.setClickable(false);
                            mHandler.removeCallbacks(mRunnable);
                            mWatingTime = 60;
                            String countTip = mContext.getResources()
                                    .getString(R.string.request_code_again);
                            String showTip = countTip + "(" + mWatingTime + " s)";
                            mGetCodeTv.setText(showTip);
                            // The first tick runs TIME ms later and shows 59.
                            mHandler.postDelayed(mRunnable, TIME);
                        } else {
                            mGetCodeTv.setText(R.string.request_code_again);
                        }
                    }

                },
                Void.class, params));
    }

    /**
     * Each run takes one from mWatingTime. While the count is above zero, the runnable posts
     * itself again after TIME and shows the count, so 60 becomes "(59 s)" after the first second.
     * At zero the button becomes clickable, the label loses its count and the counter goes back to
     * 60.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            String countTip = mContext.getResources().getString(
                    R.string.request_code_again);
            try {
                mWatingTime = mWatingTime - 1;
                if (mWatingTime > 0) {
                    mHandler.postDelayed(this, TIME);
                    String showTip = countTip + "(" + mWatingTime + " s)";
                    mGetCodeTv.setText(showTip);
                } else {
                    mGetCodeTv.setClickable(true);
                    mGetCodeTv.setText(countTip);
                    mWatingTime = 60;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
}
