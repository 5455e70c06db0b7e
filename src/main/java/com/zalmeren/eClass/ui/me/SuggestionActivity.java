/*
 * Lets the user type feedback and send it to the server. initView wires the back and submit
 * buttons and builds a confirmation dialog. onClick trims the text, rejects empty input with a
 * toast and passes the rest to addSuggest, which posts it with the access token. On a successful
 * reply a toast and the dialog appear, and pressing OK in the dialog closes the screen.
 */
package com.zalmeren.eClass.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ContainsEmojiEditText;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class SuggestionActivity extends BaseActivity implements View.OnClickListener {
    private ContainsEmojiEditText mContentEt;
    private InfoDialog mInfoDilog;

    /**
     * Posts the text as the "content" parameter; the reply is typed as Boolean, but only the
     * success flag from Result.defaultParser decides what happens next.
     */
    private void addSuggest(final String content) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("content", content);
        StringJsonObjectRequest<Boolean> request =
                new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig
                        ().ADD_SUGGEST, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        boolean isSuccess = Result.defaultParser(mContext,
                                result, true);
                        if (isSuccess) {
                            ToastUtil.showToast(mContext, "提交成功！");
                            // mInfoDilog is built in initView, which runs in onCreate before any
                            // submit click can start a request.
                            if (mInfoDilog != null) {
                                mInfoDilog.showDialog();
                            }
                        }
                    }
                }, Boolean.class, params);
        addDefaultRequest(request);
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView title_tv = (TextView) findViewById(R.id.tv_actionbar_title);
        title_tv.setText(R.string.suggestion);
        Button submit_btn = (Button) findViewById(R.id.btn_actionbar_right);
        submit_btn.setText(getString(R.string.submit));
        submit_btn.setVisibility(View.VISIBLE);
        submit_btn.setOnClickListener(this);
        submit_btn.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
        mContentEt = (ContainsEmojiEditText) findViewById(R.id.et_suggestion);
        // The dialog's OK button finishes the activity and its cancel button does nothing, so the
        // screen closes only after the user confirms.
        mInfoDilog = new InfoDialog(this, getString(R.string.submit_success), getString(R
                .string.unbind_konw));
        mInfoDilog.setListener(new InfoDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                finish();
            }

            @Override
            public void onCancelClick() {
            }
        });
        mInfoDilog.setCancelTouch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                this.finish();
                break;
            case R.id.btn_actionbar_right:
                // Trimming makes whitespace-only input count as empty, so "   " shows the reminder
                // toast and sends nothing.
                String content = mContentEt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(mContext, "请填写意见再提交！");
                    return;
                }
                addSuggest(content);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        initView();
    }

}
