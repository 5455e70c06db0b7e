/*
 * Lets a user request a new learning circle by entering a contact name, phone, company and reason,
 * then posting them to the configured apply endpoint. initView wires the views and registers this
 * activity as the click listener. onClick sends the back button to finish and the submit label to
 * doApply. doApply validates the input, sets mIsSubmitting and queues a Volley request whose
 * callbacks clear the flag again. On a successful server reply the screen closes.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class ApplyCreateCircleActivity extends BaseActivity implements View.OnClickListener {

    private TextView mActionbarTitleTV;
    private TextView mSubmitTV;
    private EditText mContactNameET;
    private EditText mCompanyET;
    private EditText mReasonET;
    private EditText mPhoneNumberET;
    private TextView mOtherTv;

    /**
     * Blocks duplicate submissions. It is set just before the request is built and cleared in both
     * the error and the response callback, so extra taps while a request is in flight do nothing.
     */
    private boolean mIsSubmitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_create_circle);
        initView();
    }

    private void initView() {
        mActionbarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTV.setText("申请创建学习圈");
        mSubmitTV = (TextView) findViewById(R.id.tv_submit_apply);
        mSubmitTV.setVisibility(View.VISIBLE);
        mSubmitTV.setText("提交");
        mSubmitTV.setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mContactNameET = (EditText) findViewById(R.id.et_linkman_name);
        mCompanyET = (EditText) findViewById(R.id.et_linkman_unit);
        mReasonET = (EditText) findViewById(R.id.et_apply_instruction);
        mPhoneNumberET = (EditText) findViewById(R.id.et_linkman_phone);
        // This check runs when the phone field loses focus and only shows a toast; it never blocks
        // submission, because doApply repeats the checks. It reads the untrimmed text, whereas
        // doApply trims first.
        mPhoneNumberET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String phoneNumber = mPhoneNumberET.getText().toString();
                    if (phoneNumber.isEmpty()) {
                        ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
                    } else {
                        if (!StringUtils.isMobileNumber(phoneNumber)) {
                            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
                        }
                    }
                }
            }
        });
        mOtherTv = (TextView) findViewById(R.id.tv_other_create_circle);
        // Fills the placeholder in the other_create_circle string with the telephone from the app
        // config. The next line sets LinkMovementMethod so that links in that text respond to
        // taps.
        mOtherTv.setText(String.format(getResources().getString(R.string.other_create_circle), MyApplication.getInstance().getConfig().telephone));
        mOtherTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_submit_apply:
                doApply();
                break;
        }
    }

    private void doApply() {
        // Ignores taps while an earlier request is still pending.
        if (mIsSubmitting) return;
        // Checks run in this order: name, empty phone, phone format, reason. The first failure
        // shows a toast and returns before the flag is set, so nothing is sent. Company is never
        // checked and is sent even when empty.
        String name = mContactNameET.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(mContext, "请输入您的姓名！");
            return;
        }
        String phone = mPhoneNumberET.getText().toString().trim();
        if (phone.isEmpty()) {
            ToastUtil.showToast(mContext, "请输入手机号码！");
            return;
        }
        if (!StringUtils.isMobileNumber(phone)) {
            ToastUtil.showToast(mContext, "请输入正确的手机号码！");
            return;
        }
        String reason = mReasonET.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            ToastUtil.showToast(mContext, "请输入申请说明！");
            return;
        }
        // Set only after every check passes. If it were set earlier, a failed check would leave it
        // true and block all later submits.
        mIsSubmitting = true;
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", mAccessToken);
        param.put("contact", mContactNameET.getText().toString().trim());
        param.put("telephone", mPhoneNumberET.getText().toString().trim());
        param.put("company", mCompanyET.getText().toString().trim());
        param.put("reason", mReasonET.getText().toString().trim());
        // The response type is Void, so only the parsed success status matters.
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig
                ().SUPMIT_APPLY, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsSubmitting = false;
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // The flag is cleared whatever the outcome, so the user can resubmit after a
                // rejected request. Only a successful result shows the confirmation and finishes
                // the activity.
                boolean success = Result.defaultParser(mContext, result, true);
                mIsSubmitting = false;
                if (success) {
                    ToastUtil.showToast(mContext, "申请成功，请等待平台管理员联系！");
                    finish();
                }
            }
        }, Void.class, param);
        // Queues the request through BaseActivity, which also supplies mAccessToken and mContext
        // used above.
        addDefaultRequest(request);
    }
}
