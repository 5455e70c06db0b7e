/*
 * Shows one circle's exam pools as a paged list with pull-to-refresh and load-more.
 * loadExamPoolList requests page mExamPoolStartPage of PAGE_SIZE rows, appends them to mExamPools
 * (cleared first on page 1) and advances the page; the adapter reads that list, so rows appear
 * after notifyDataSetChanged. mIsLoading keeps requests from overlapping. Refresh and load-more
 * run a second after the gesture, and refresh waits until no load is in flight before going back
 * to page 1. Tapping a pool opens OneExamPoolActivity unless its state is generating or invalid.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ExamPoolAdapter;
import com.zalmeren.eClass.bean.ExamPool;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 学习圈考场列表页面. The circle is given by the "circleId" extra, as a String.
 */
public class MoreExamPoolActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Rows asked for per request; a shorter page is taken as the end of the list.
     */
    private static final int PAGE_SIZE = 12;
    private XListView mExamPoolLv;
    private List<ExamPool> mExamPools;
    private ExamPoolAdapter<ExamPool> mExamPoolAdapter;
    /**
     * Set when a request is sent and cleared in its success or error callback; while set,
     * loadExamPoolList sends nothing.
     */
    private boolean mIsLoading = false;
    /**
     * Page number sent as "index", starting at 1; raised after each successful page and reset to 1
     * by refresh.
     */
    private int mExamPoolStartPage = 1;
    private Handler mloadHandler;
    private SimpleDateFormat mSdf;
    /**
     * Kept as a String and sent unchanged; null if the extra is absent, and that null goes into
     * the request params.
     */
    private String mCircleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_exam_pool_list);
        mCircleId = getIntent().getStringExtra("circleId");
        mloadHandler = new Handler();
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        loadExamPoolList();
        setListener();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(getString(R.string.more_exam_pool_title));
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mExamPoolLv = (XListView) findViewById(R.id.xlv_more_exam_pool_list);

        mExamPools = new ArrayList<>();
        mExamPoolAdapter = new ExamPoolAdapter<>(mContext, mExamPools);
        mExamPoolLv.setAdapter(mExamPoolAdapter);
        mExamPoolLv.setPullRefreshEnable(true);
        mExamPoolLv.setPullLoadEnable(true);
        mExamPoolLv.setXListViewListener(this);
    }

    /**
     * Returns at once while a request is pending. Example: two full pages of 12 leave
     * mExamPoolStartPage at 3; a third page of 7 rows is appended and shows the no-more-data
     * footer.
     */
    private void loadExamPoolList() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", mCircleId);
        params.put("index", String.valueOf(mExamPoolStartPage));
        params.put("rows", String.valueOf(PAGE_SIZE));
        StringJsonArrayRequest<ExamPool> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_EXAMPOOL_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(MoreExamPoolActivity.this);
                        mIsLoading = false;
                    }
                }, new StringJsonArrayRequest.Listener<ExamPool>() {
            @Override
            public void onResponse(ArrayResult<ExamPool> arrayResult) {
                boolean result = Result.defaultParser(MoreExamPoolActivity.this, arrayResult, true);
                if (result && arrayResult.getData() != null) {
                    // Page 1 is a first load or a refresh, so the old rows are replaced.
                    if (mExamPoolStartPage == 1) {
                        mExamPools.clear();
                    }
                    mExamPools.addAll(arrayResult.getData());
                    mExamPoolStartPage++;
                    // A page shorter than PAGE_SIZE means no more rows.
                    if (arrayResult.getData().size() < PAGE_SIZE) {
                        mExamPoolLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    } else {
                        mExamPoolLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    }
                } else {
                    // A failed result or null data leaves the rows and page index unchanged and
                    // shows no-more-data.
                    mExamPoolLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }
                mExamPoolAdapter.notifyDataSetChanged();
                // Cleared only after the list is updated; on error it is cleared without changing
                // rows or footer.
                mIsLoading = false;
            }
        }, ExamPool.class, params);
        addDefaultRequest(request);
    }

    /**
     * Stops both indicators and shows the time stored under "exam_pool_update_time", or now on
     * first use, then saves now. It is called straight after the load starts, not when the
     * response arrives.
     */
    private void onLoad() {
        mExamPoolLv.stopRefresh();
        mExamPoolLv.stopLoadMore();
        String time = SPUtils.get("exam_pool_update_time", "");
        if (time == null || time.isEmpty()) {
            mExamPoolLv.setRefreshTime(mSdf.format(new Date()));
        } else {
            mExamPoolLv.setRefreshTime(time);
        }
        SPUtils.put("exam_pool_update_time", mSdf.format(new Date()));
    }

    private void setListener() {
        mExamPoolLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header, so row n is mExamPools index n - 1.
                if (position == 0 || position > mExamPools.size()) {
                    return;
                }
                ExamPool examPool = mExamPools.get(position - 1);
                // Any state other than the two checked below opens the pool and is passed on as
                // the "state" extra.
                int state = examPool.getState();
                // As on the circle page: state 2 (still generating) and state 1 (invalid) are
                // refused, and the other states open the pool.
                if (state == Constants.EXAM_POOL_STATE_GENERATING) {
                    ToastUtil.showToast(mContext, getString(R.string.waiting_exam_pool));
                    return;
                }
                if (state == Constants.EXAM_POOL_STATE_INVALID) {
                    ToastUtil.showToast(mContext, getString(R.string.exam_pool_invalid));
                    return;
                }
                Intent intent = new Intent(MoreExamPoolActivity.this, OneExamPoolActivity.class);
                intent.putExtra("paperId", examPool.getPaperId());
                intent.putExtra("examPoolName", examPool.getExamName());
                intent.putExtra("examId", examPool.getExamId());
                // The circle id goes on as the same String extra this page received.
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("endTime", examPool.getEndTime());
                intent.putExtra("state", state);
                intent.putExtra("goodFlag", examPool.getGoodFlag());
                intent.putExtra("submitNum", examPool.getSubmitNum());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // If a load is still running, the Runnable re-posts itself every second until it has
        // finished, so the reset to page 1 never overlaps a request.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoading) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                mExamPoolStartPage = 1;
                loadExamPoolList();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // No in-flight check: a pending load makes loadExamPoolList return at once, while onLoad
        // still stops the indicators.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadExamPoolList();
                onLoad();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending refresh and load-more Runnables so none run after the activity is
        // destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
