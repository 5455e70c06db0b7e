/*
 * Lets the user edit an existing coupon template's issue count and one expiry setting, then sends
 * the change to the server. The expiry setting is either a number of valid days or a fixed end
 * time. onCreate copies the template's current values from the launching Intent into fields, and
 * initView fills the form from them, showing only the row for the active expiry mode. The end-time
 * row opens a picker that overwrites mEndTime. submit checks the input against the stored fields
 * before sending an update request, and a successful reply returns RESULT_OK and closes the
 * screen.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CouponModifyActivity extends BaseActivity implements View.OnClickListener{

    private int mTempletId;
    private int mMaxNum;
    /**
     * Smallest issue count submit accepts; a lower count is rejected.
     */
    private int mNowNum;
    private TextView mTvModifyFinish;
    private EditText mModifyIssueNumEt;
    /**
     * Used only in submit, as the value the end time must be strictly greater than.
     */
    private long mStartTime;
    /**
     * Epoch milliseconds, as read by new Date(mEndTime) and set from date.getTime(); starts from
     * the Intent and is replaced by each picker selection.
     */
    private long mEndTime;
    /**
     * A value above 0 selects days mode, and 0 or less selects end-time mode; it is never
     * reassigned after onCreate, so initView and submit always agree on the mode.
     */
    private int mValidLen;
    private TextView mModifyCouponEndtimeTv;
    private RelativeLayout mModifyEndtimeRl;
    private RelativeLayout mModifyDayRl;
    private EditText mModifyDayEt;

    /**
     * Formats to minute precision using the device's default locale and time zone, so seconds are
     * never shown.
     */
    private String getTime(Date time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView tvActionbarTitle = ((TextView) findViewById(R.id.tv_actionbar_title));
        tvActionbarTitle.setText(R.string.modify);

        mModifyIssueNumEt = (EditText) findViewById(R.id.modify_issue_num_et);
        mModifyCouponEndtimeTv = (TextView) findViewById(R.id.modify_coupon_endtime_tv);
        mModifyEndtimeRl = (RelativeLayout) findViewById(R.id.modify_endtime_rl);
        mModifyEndtimeRl.setOnClickListener(this);
        mModifyDayRl = (RelativeLayout) findViewById(R.id.modify_validity_day_rl);
        mModifyDayEt = (EditText) findViewById(R.id.validity_day_num_et);
        mTvModifyFinish = (TextView) findViewById(R.id.tv_modify_finish);
        mTvModifyFinish.setOnClickListener(this);

        // Pre-fills the current maximum and puts the cursor at its end; for example 100 gives a
        // selection index of 3.
        mModifyIssueNumEt.setText(String.valueOf(mMaxNum));
        mModifyIssueNumEt.setSelection(String.valueOf(mMaxNum).length());
        // Coupons either expire a number of days after claiming or at a fixed end time
        if (mValidLen > 0){
            mModifyDayRl.setVisibility(View.VISIBLE);
            mModifyDayEt.setText(String.valueOf(mValidLen));
        }else {
            mModifyEndtimeRl.setVisibility(View.VISIBLE);
            mModifyCouponEndtimeTv.setText(getTime(new Date(mEndTime)));
        }
    }

    /**
     * Hides the soft keyboard before building and showing the picker; Calendar months are
     * zero-based, so 0 and 11 in the two set calls are the first and last months of those years.
     */
    private void showTimePickerView() {
        SystemUtil.hideSoftKeyborad(this);
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1);

        Calendar endDate = Calendar.getInstance();
        endDate.set(2049, 11, 31);
        TimePickerView pvCustomTime = new TimePickerView.a_2(this, new TimePickerView.b_2() {

            @Override
            public void onTimeSelect(Date date, View v) {
                // Updates the label and mEndTime together, so the value submit checks and sends is
                // always the one shown.
                mModifyCouponEndtimeTv.setText(getTime(date));
                mEndTime = date.getTime();
            }
        }).V(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .R(getResources().getColor(R.color.green_color_2b))
                .M(getResources().getColor(R.color.green_color_2b))
                .O(getResources().getColor(R.color.green_color_2b))
                .Q(14)
                .N(16)
                .P(startDate, endDate)
                .L();
        pvCustomTime.w(Calendar.getInstance());
        pvCustomTime.s();

    }

    /**
     * Runs the checks in order: empty count, count of 0, count below mNowNum, then the
     * mode-specific check; the first failure shows a toast and returns without sending anything.
     * For example, with mNowNum 30, an input of 20 is rejected and 30 is accepted.
     */
    private void submit() {
        String issueNumStr = mModifyIssueNumEt.getText().toString().trim();
        if (TextUtils.isEmpty(issueNumStr)){
            ToastUtil.showToast(mContext, "\u8bf7\u8f93\u5165\u53d1\u884c\u6570\u91cf\uff01");
            return;
        }
        int issueNum = Integer.parseInt(issueNumStr);
        if (issueNum == 0){
            ToastUtil.showToast(mContext, "\u53d1\u884c\u6570\u91cf\u4e0d\u80fd\u7b49\u4e8e0\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01");
            return;
        }else if (issueNum < mNowNum){
            ToastUtil.showToast(mContext, "\u53d1\u884c\u6570\u91cf\u4e0d\u80fd\u5c0f\u4e8e\u5df2\u9886\u53d6\u6570\u91cf\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01");
            return;
        }
        // Stays 0 in end-time mode, where it is neither checked nor sent.
        int validLen = 0;
        if (mValidLen > 0){
            if (TextUtils.isEmpty(mModifyDayEt.getText().toString().trim())){
                ToastUtil.showToast(mContext, "\u8bf7\u8f93\u5165\u6709\u6548\u5929\u6570\uff01");
                return;
            }
            validLen = Integer.parseInt(mModifyDayEt.getText().toString().trim());
            if (validLen == 0){
                ToastUtil.showToast(mContext, "\u6709\u6548\u5929\u6570\u4e0d\u80fd\u7b49\u4e8e0\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01");
                return;
            }
        }else {
            // Equal start and end times are rejected as well, not only an end that falls before
            // the start.
            if (mEndTime <= mStartTime){
                ToastUtil.showToast(mContext, "\u7528\u5238\u622a\u6b62\u65f6\u95f4\u5fc5\u987b\u5927\u4e8e\u5f00\u59cb\u65f6\u95f4\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\uff01");
                return;
            }
        }

        // Only the active mode's field goes out: validLen in days mode, or invalidTime in epoch
        // milliseconds in end-time mode.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("templetId", String.valueOf(mTempletId));
        params.put("maxNum", String.valueOf(issueNum));
        if (mValidLen > 0){
            params.put("validLen", String.valueOf(validLen));
        }else {
            params.put("invalidTime", String.valueOf(mEndTime));
        }
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().UPDATE_COUPON_TEMPLET, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                // The screen closes only when the parser accepts the response; otherwise it stays
                // open with the edited values.
                if (Result.defaultParser(mContext, response, true)) {
                    ToastUtil.showToast(mContext, "\u4fee\u6539\u6210\u529f");
                    // The empty Intent carries no data and only tells the caller that the update
                    // succeeded.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }
        }, Integer.class, params));
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_modify_finish:
                submit();
                break;
            case R.id.modify_endtime_rl:
                showTimePickerView();
                break;
        }
    }

    /**
     * Every extra defaults to 0 when it is absent, so a missing validLen falls into end-time mode.
     * The layout has to be set and the fields read before initView, because initView looks up
     * views and formats the fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_modify);
        mTempletId = getIntent().getIntExtra("templetId", 0);
        mMaxNum = getIntent().getIntExtra("maxNum", 0);
        mNowNum = getIntent().getIntExtra("nowNum", 0);
        mStartTime = getIntent().getLongExtra("startTime", 0);
        mEndTime = getIntent().getLongExtra("endTime", 0);
        mValidLen = getIntent().getIntExtra("validLen", 0);
        initView();
    }
}
