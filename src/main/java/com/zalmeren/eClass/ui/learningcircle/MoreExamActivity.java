/*
 * Shows one circle's exams as a paged list with pull-to-refresh and load-more. loadExamList
 * requests page mExamStartPage of PAGE_SIZE rows, appends the rows to mExams (clearing it first on
 * page 1) and advances the page; the adapter reads that same list, so rows appear after
 * notifyDataSetChanged. mIsLoading keeps two requests from overlapping. Refresh and load-more run
 * a second after the gesture, and refresh waits until no load is in flight before going back to
 * page 1. Tapping a row opens OneExamActivity unless the exam timed out unsubmitted or has not
 * started.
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
import com.zalmeren.eClass.adapter.ExamAdapter;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.message.ExamBean;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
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
 * Description: 学习圈考试列表页面. The circle is given by the "circleId" extra; "examId" names the
 * exam the circle page already shows, which gets no "new" badge here.
 */
public class MoreExamActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Rows asked for per request; a page shorter than this is taken as the end of the list.
     */
    private static final int PAGE_SIZE = 12;
    private XListView mExamLv;
    private List<ExamBean> mExams;
    private ExamAdapter<ExamBean> mExamAdapter;
    /**
     * Set when a request is sent and cleared in its success or error callback; while set,
     * loadExamList returns without sending.
     */
    private boolean mIsLoading = false;
    /**
     * Page number sent as "index", starting at 1; raised after each successful page and reset to 1
     * by refresh.
     */
    private int mExamStartPage = 1;
    /**
     * Runs the delayed refresh and load-more work; its queue is emptied in onDestroy.
     */
    private Handler mloadHandler;
    private SimpleDateFormat mSdf;
    private int mCircleId;
    private int mShowExamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_exam_list);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mShowExamId = getIntent().getIntExtra("examId", 0);
        mloadHandler = new Handler();
        // Format of the last-refresh time shown in the list header and kept in SPUtils.
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        loadExamList();
        setListener();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(getString(R.string.more_exam_title));
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mExamLv = (XListView) findViewById(R.id.xlv_more_exam_list);

        mExams = new ArrayList<>();
        mExamAdapter = new ExamAdapter<>(mContext, mExams);
        mExamAdapter.setmShowExamId(mShowExamId);
        // Unread exam pushes of this circle mark their exams as new.
        mExamAdapter.setPushMessageList(PushMessageDao.getInstance().queryByType(PushType.TYPE_NEW_EXAM, mCircleId, false));
        mExamLv.setAdapter(mExamAdapter);
        mExamLv.setPullRefreshEnable(true);
        mExamLv.setPullLoadEnable(true);
        mExamLv.setXListViewListener(this);
    }

    /**
     * Returns at once while a request is pending. Example: after two full pages of 12,
     * mExamStartPage is 3; a third page of 5 rows is appended and shows the no-more-data footer.
     */
    private void loadExamList() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", String.valueOf(mExamStartPage));
        params.put("rows", String.valueOf(PAGE_SIZE));
        StringJsonArrayRequest<ExamBean> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_EXAM_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(MoreExamActivity.this);
                        mIsLoading = false;
                    }
                }, new StringJsonArrayRequest.Listener<ExamBean>() {
            @Override
            public void onResponse(ArrayResult<ExamBean> arrayResult) {
                boolean result = Result.defaultParser(MoreExamActivity.this, arrayResult, true);
                if (result && arrayResult.getData() != null) {
                    // Page 1 is a first load or a refresh, so the old rows are replaced.
                    if (mExamStartPage == 1) {
                        mExams.clear();
                    }
                    mExams.addAll(arrayResult.getData());
                    mExamStartPage++;
                    // A short page, e.g. 5 of 12, means the server has no more rows.
                    if (arrayResult.getData().size() < PAGE_SIZE) {
                        mExamLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    } else {
                        mExamLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    }
                } else {
                    // A failed result or null data keeps the rows and page index as they are and
                    // shows no-more-data.
                    mExamLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }
                mExamAdapter.notifyDataSetChanged();
                // Cleared only after the rows are updated; the error path clears it without
                // touching the rows or footer.
                mIsLoading = false;
            }
        }, ExamBean.class, params);
        addDefaultRequest(request);
    }

    /**
     * Stops both list indicators and shows the time stored under "more_exam_update_time", or now
     * if none is stored, then saves now for next time. It runs right after loadExamList is called,
     * so it does not wait for the response.
     */
    private void onLoad() {
        mExamLv.stopRefresh();
        mExamLv.stopLoadMore();
        String time = SPUtils.get("more_exam_update_time", "");
        if (time == null || time.isEmpty()) {
            mExamLv.setRefreshTime(mSdf.format(new Date()));
        } else {
            mExamLv.setRefreshTime(time);
        }
        SPUtils.put("more_exam_update_time", mSdf.format(new Date()));
    }

    private void setListener() {
        mExamLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header, so row n is mExams index n - 1.
                if (position == 0 || position > mExams.size()) {
                    return;
                }
                ExamBean exam = mExams.get(position - 1);
                // As on the circle page: a timed-out exam that was never submitted, or one that
                // has not started yet, is not opened.
                if (exam.getOuttimeFlag() == 1 && exam.getSubmitFlag() == 0) {
                    ToastUtil.showToast(mContext, getString(R.string.exam_outtime));
                    return;
                }
                // getStartTime is compared with System.currentTimeMillis, so it is read as epoch
                // milliseconds.
                if (exam.getStartTime() > System.currentTimeMillis()) {
                    ToastUtil.showToast(mContext, getString(R.string.exam_not_start));
                    return;
                }
                // The opened exam loses its "new" badge.
                mExamAdapter.setRemoveExamId(exam.getExamId());
                mExamAdapter.notifyDataSetChanged();
                Intent intent = new Intent(MoreExamActivity.this, OneExamActivity.class);
                intent.putExtra("examId", exam.getExamId());
                intent.putExtra("examName", exam.getExamName());
                intent.putExtra("duration", exam.getExamDuration());
                intent.putExtra("submitCount", exam.getSubmitCount());
                intent.putExtra("canBackground", exam.getCanBackground());
                intent.putExtra("submitId", exam.getSubmitId());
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
        // If a load is still running, this same Runnable re-posts itself every second until it is
        // not, so page 1 is never reset in the middle of a request.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoading) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                mExamStartPage = 1;
                loadExamList();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // No in-flight check here: if a load is running, loadExamList returns at once and onLoad
        // still stops the indicators.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadExamList();
                onLoad();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending refresh and load-more Runnables so none run after the activity is
        // destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
