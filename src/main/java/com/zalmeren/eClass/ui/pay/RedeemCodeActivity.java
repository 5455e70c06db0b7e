/*
 * Lets the user type a redeem code and activate it. activate() posts the trimmed code and the
 * access token to ACTIVATE_CODE. A response with return type 1 fills and shows an
 * ActivationDialog, and any other return type shows the server's message as a toast. The dialog
 * reports back through onGoBoughtClick, which opens the bought-items list.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.ActivationResult;
import com.zalmeren.eClass.dialog.ActivationDialog;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public class RedeemCodeActivity extends BaseActivity implements View.OnClickListener, ActivationDialog.OnClickListener{
    private TextView mTitleTv;
    private EditText mCodeValueEt;
    private TextView mActivateTv;
    private long mCouponId;
    private ActivationDialog mDialog;
    /**
     * Return type in ActivationResult that means the code was accepted and the dialog should be
     * shown.
     */
    private static final int TYPE_ACTIVATE_SUCCESS = 1;
    /**
     * Blocks a second activation request until the current one answers or fails.
     */
    private boolean mIsActivating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_code);
        initView();
    }

    private void initView(){
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.redeem_code);
        mCodeValueEt = (EditText) findViewById(R.id.et_redeem_code_value);
        mActivateTv = (TextView) findViewById(R.id.tv_code_activation);
        mDialog = new ActivationDialog(this);
        mDialog.setListener(this);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_code_activation).setOnClickListener(this);

        mCodeValueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Restyles the activate button from the whole field's length: gray when empty,
                // green with white text otherwise.
                if (mCodeValueEt.getText().toString().length() == 0) {
                    mActivateTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
                    mActivateTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
                } else {
                    mActivateTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
                    mActivateTv.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_code_activation:
                activate();
                break;
        }
    }

    private void activate() {
        if (mIsActivating) {
            return;
        }
        mIsActivating = true;
        String url = MyApplication.getInstance().getConfig().ACTIVATE_CODE;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // The code is trimmed of surrounding spaces and sent under the couponId key.
        params.put("couponId", mCodeValueEt.getText().toString().trim());
        StringJsonObjectRequest<ActivationResult> request = new StringJsonObjectRequest<>(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsActivating = false;
                    }
                },
                new StringJsonObjectRequest.Listener<ActivationResult>() {
                    @Override
                    public void onResponse(ObjectResult<ActivationResult> result) {
                        if (Result.defaultParser(mContext, result, true)) {
                            // Only parser-accepted responses reach this check; the dialog gets the
                            // item's name and type from the response.
                            if (result.getData().getReturnType() == TYPE_ACTIVATE_SUCCESS) {
                                mDialog.setContent(result.getData().getName(), result.getData().getItemType());
                                mDialog.showDialog();
                            } else {
                                ToastUtil.showToast(RedeemCodeActivity.this, result.getResultMsg());
                            }
                        }
                        // Cleared after every response, accepted or not, so the user can try
                        // another code.
                        mIsActivating = false;
                    }
                },
                ActivationResult.class,
                params
        );
        addDefaultRequest(request);
    }

    /**
     * Called from the dialog; opens the bought-items list with itemType 4 and mCouponId as a long
     * itemId extra.
     */
    @Override
    public void onGoBoughtClick() {
        Intent intent = new Intent(this, HaveBoughtActivity.class);
        intent.putExtra("itemId", mCouponId);
        intent.putExtra("itemType", 4);
        startActivity(intent);
    }
}
