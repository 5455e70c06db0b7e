/*
 * Shows, for one courseware item given by intent extras, the circles it has been shared to and
 * each share's review state, and lets the user delete or cancel a share or open
 * ShareOperateActivity to share again. loadData replaces the adapter's list and rebuilds
 * mCircleList and mTypeList, which hold the circle and type ids of each row at the same index and
 * are passed on to the share screen. Load, delete and cancel share the mIsLoading flag, so only
 * one of these requests runs at a time and calls made meanwhile are ignored. mIsNeedRefresh is
 * handed back to the caller as "isNeedRefresh" when the screen closes; a successful cancel sets
 * it, and so does a changed result from the share screen.
 */
package com.zalmeren.eClass.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.PublishCircleAdapter;
import com.zalmeren.eClass.bean.ShareSourceReview;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSourceReviewActivity extends BaseActivity implements View.OnClickListener,
        PublishCircleAdapter.OnPublishOperateListener {
    /**
     * Review-state values; the only one this class assigns is CANCELED_3, after a successful
     * cancel.
     */
    public static final int REVIEWING_0 = 0;
    public static final int PASS_1 = 1;
    public static final int NOT_PASS_2 = 2;
    public static final int CANCELED_3 = 3;
    /**
     * Request code for ShareOperateActivity; onActivityResult matches on it to decide whether to
     * reload.
     */
    private static final int REQUEST_CODE_NEED_REFRESH_10 = 1;

    /**
     * Runs parallel to mShareSourceList: index i holds the circle id of row i as a string, and
     * mTypeList holds its type id, so every removal must use the same index in all three lists.
     */
    private ArrayList<String> mCircleList = new ArrayList<>();
    private ArrayList<String> mTypeList = new ArrayList<>();
    private String mKeywordTag = "";
    private int mSourceId;
    private String mSourceName;
    private String mSourceExplain;
    private ListView mPublishStatusLv;
    private ArrayList<ShareSourceReview> mShareSourceList;
    private PublishCircleAdapter<ShareSourceReview> mShareAdapter;
    private TextView mTitle;
    private TextView mTipTv;
    private TextView mShareAgainTv;

    /**
     * Returned to the caller by goBack.
     */
    private boolean mIsNeedRefresh = false;
    /**
     * Shared by loadData, deleteShare and cancleShare; each clears it in both its error and reply
     * callbacks.
     */
    private boolean mIsLoading = false;

    // Hides the share tip once the delayed message arrives
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_COUNT) {
                mTipTv.setVisibility(View.GONE);
            }
        }
    };
    private static final int MSG_COUNT = 1;
    /**
     * Seconds before the tip is hidden: each reply schedules MSG_COUNT after COUNT * 1000 = 3000
     * ms.
     */
    private static final int COUNT = 3;

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(getString(R.string.share_list));
        mShareAgainTv = (TextView) findViewById(R.id.tv_share_again);
        mShareAgainTv.setText(getString(R.string.share_again));
        mShareAgainTv.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_check_state).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_check_state).setVisibility(View.GONE);
        mTipTv = (TextView) findViewById(R.id.tv_share_tip);
        mTipTv.setVisibility(View.VISIBLE);

        mPublishStatusLv = (ListView) findViewById(R.id.lv_publish_status);
        mShareSourceList = new ArrayList<>();
        mShareAdapter = new PublishCircleAdapter<>(mContext, mShareSourceList);
        mPublishStatusLv.setAdapter(mShareAdapter);
        mShareAdapter.setOnOperateListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.rl_check_state).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_status);

        // A missing id reads as 0; the string extras may be null and are only passed on to
        // ShareOperateActivity.
        mSourceId = getIntent().getIntExtra("coursewareId", 0);
        mSourceName = getIntent().getStringExtra("coursewareName");
        mSourceExplain = getIntent().getStringExtra("sourceExplain");
        mKeywordTag = getIntent().getStringExtra("tagName");

        initView();
        loadData();
    }

    private void loadData() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("sourceId", String.valueOf(mSourceId));

        StringJsonArrayRequest<ShareSourceReview> request = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().SHARE_SOURCE_REVIEW,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsLoading = false;
                    }
                }, new StringJsonArrayRequest.Listener<ShareSourceReview>() {
            @Override
            public void onResponse(ArrayResult<ShareSourceReview> result) {
                boolean isValid = Result.defaultParser(mContext, result, true);
                List<ShareSourceReview> list = result.getData();
                // Rows are replaced only for a valid, non-empty reply; an empty one keeps the
                // previous rows and id lists.
                if (isValid && list != null && list.size() > 0) {
                    mShareSourceList.clear();
                    mShareSourceList.addAll(result.getData());
                    mShareAdapter.notifyDataSetChanged();
                    mCircleList.clear();
                    mTypeList.clear();
                    // Rebuilt from scratch: rows in circles 5 and 8 with types 1 and 2 give ["5",
                    // "8"] and ["1", "2"].
                    if (mShareSourceList != null && mShareSourceList.size() > 0) {
                        for (int i = 0; i < mShareSourceList.size(); i++) {
                            mCircleList.add(String.valueOf(mShareSourceList.get(i).getCircleId()));
                            mTypeList.add(String.valueOf(mShareSourceList.get(i).getTypeId()));
                        }
                    }
                }
                // Scheduled after every reply, valid or not; a network error schedules nothing, so
                // the tip stays visible.
                mHandler.sendEmptyMessageDelayed(MSG_COUNT, COUNT * 1000);
                mIsLoading = false;
            }
        }, ShareSourceReview.class, params);

        addDefaultRequest(request);
    }

    /**
     * Sends the row's circle, source and type ids; the row position is captured when the click
     * arrives and reused in the reply.
     */
    private void deleteShare(final int position) {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mShareSourceList.get(position).getCircleId()));
        params.put("sourceId", String.valueOf(mShareSourceList.get(position).getSourceId()));
        params.put("typeId", String.valueOf(mShareSourceList.get(position).getTypeId()));

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().DELETE_SHARE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(ShareSourceReviewActivity.this);
                        mIsLoading = false;
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean isValid = Result.defaultParser(mContext, result, true);
                // Only a data value of 1 counts as success; anything else leaves every list
                // unchanged.
                if (isValid && result.getData() == 1) {
                    ToastUtil.showToast(ShareSourceReviewActivity.this, getString(R.string.delete_one_publish_success));
                    // These are remove(int) calls, so they drop the element at that index, not a
                    // matching value, which keeps the three lists aligned.
                    mShareSourceList.remove(position);
                    mCircleList.remove(position);
                    mTypeList.remove(position);
                    mShareAdapter.notifyDataSetChanged();
                }
                mIsLoading = false;
            }
        }, Integer.class, params);

        addDefaultRequest(request);
    }

    /**
     * Also sends the row's current check state. On success the row stays in the list and is marked
     * CANCELED_3 in place, so the circle and type lists need no change, and the caller is told to
     * refresh.
     */
    private void cancleShare(final int position) {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mShareSourceList.get(position).getCircleId()));
        params.put("sourceId", String.valueOf(mShareSourceList.get(position).getSourceId()));
        params.put("typeId", String.valueOf(mShareSourceList.get(position).getTypeId()));
        params.put("checkState", String.valueOf(mShareSourceList.get(position).getCheckState()));

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CANCEL_SHARE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(ShareSourceReviewActivity.this);
                        mIsLoading = false;
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean isValid = Result.defaultParser(mContext, result, true);
                if (isValid && result.getData() == 1) {
                    mIsNeedRefresh = true;
                    ToastUtil.showToast(mContext, getString(R.string.delete_publish_success));
                    mShareSourceList.get(position).setCheckState(CANCELED_3);
                    mShareAdapter.notifyDataSetChanged();
                }
                mIsLoading = false;
            }
        }, Integer.class, params);

        addDefaultRequest(request);
    }

    @Override
    public void onDeleteClick(int position) {
        deleteShare(position);
    }

    @Override
    public void onCancleClick(int position) {
        cancleShare(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                goBack();
                break;
            case R.id.rl_check_state:
                // Passes the item's details and the current circle and type lists; the result
                // comes back in onActivityResult under REQUEST_CODE_NEED_REFRESH_10.
                startActivityForResult(new Intent(this, ShareOperateActivity.class)
                        .putExtra("coursewareId", mSourceId)
                        .putExtra("coursewareName", mSourceName)
                        .putExtra("sourceExplain", mSourceExplain)
                        .putExtra("tagName", mKeywordTag)
                        .putStringArrayListExtra("circleList", mCircleList)
                        .putStringArrayListExtra("typeList", mTypeList), REQUEST_CODE_NEED_REFRESH_10);
            default:
                break;
        }
    }

    /**
     * Always returns RESULT_OK, with the refresh flag as its only payload.
     */
    private void goBack() {
        Intent intent = new Intent();
        intent.putExtra("isNeedRefresh", mIsNeedRefresh);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_NEED_REFRESH_10:
                    // Reloads only when the share screen reports a change, and also marks this
                    // screen's own result as changed so the caller refreshes too.
                    if (data.getBooleanExtra("isNeedRefresh", false)) {
                        mIsNeedRefresh = true;
                        loadData();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set and the activity finished before the default back handling runs.
        goBack();
        super.onBackPressed();
    }
}
