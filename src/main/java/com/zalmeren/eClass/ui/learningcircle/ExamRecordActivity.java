/*
 * Shows the records for one exam, named by the "examId" and "examName" string extras, in a
 * pull-to-refresh list with loading more turned off. loadData fetches the whole list in one
 * request and replaces the contents of mRecordList, which the adapter shares. It also fills the
 * question-count and pass-line header from the first record. onRefresh runs loadData after a
 * one-second delay on mloadHandler, then updates the refresh time shown in the header.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ExamRecordAdapter;
import com.zalmeren.eClass.bean.ExamRecord;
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
 * 考核记录界面
 */

public class ExamRecordActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private TextView mTitleTv;
    private TextView mExamNumTv;
    private TextView mPassLineTv;
    private String mExamName;
    private XListView mExamRecordXlv;
    private List<ExamRecord> mRecordList;
    private ExamRecordAdapter<ExamRecord> mRecordAdapter;
    private Handler mloadHandler;
    private SimpleDateFormat mSdf;
    private String mExamId;

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(mExamName);
        mExamNumTv = (TextView) findViewById(R.id.tv_exam_question_num);
        mPassLineTv = (TextView) findViewById(R.id.tv_exam_pass_line);
        mExamRecordXlv=(XListView)findViewById(R.id.xlv_exam_record_list);
        mRecordList = new ArrayList<>();
        mRecordAdapter = new ExamRecordAdapter<>(this, mRecordList);
        // Load-more is disabled and the footer hidden, so the whole list comes from a single
        // request and onLoadMore stays empty.
        mExamRecordXlv.setPullLoadEnable(false);
        mExamRecordXlv.setXListViewListener(this);
        mExamRecordXlv.hideFooterHint();
        mExamRecordXlv.setAdapter(mRecordAdapter);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    private void loadData(){
        Map<String,String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("examId", mExamId);
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().EXAM_RECORD_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error only shows a toast; the list and header keep their
                        // previous contents.
                        ToastUtil.showErrorNet(mContext);
                    }
                },new StringJsonArrayRequest.Listener<ExamRecord>(){
            @Override
            public void onResponse(ArrayResult<ExamRecord> arrayResult) {
                // A null result shows the data-error toast and returns before the list is touched.
                if(arrayResult == null){
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                boolean b = Result.defaultParser(ExamRecordActivity.this, arrayResult,true);
                // Cleared whatever the parser decided, so a rejected or empty response leaves the
                // list empty. The header text is rewritten only when at least one record arrived.
                // For example, a refresh that returns 0 records shows an empty list while the
                // header keeps the old question count.
                mRecordList.clear();
                if(b && arrayResult.getData() != null && arrayResult.getData().size()>0){
                    mRecordList.addAll(arrayResult.getData());
                    // The question count, full score and pass line come from the first record
                    // only; the other records are not read for the header.
                    mExamNumTv.setText("共"+mRecordList.get(0).getItemCount() +"题（满分"+mRecordList.get(0).getTotalScore() +"分）");
                    mPassLineTv.setText("考核通过线："+mRecordList.get(0).getPassline() +"分");
                }

                mRecordAdapter.notifyDataSetChanged();
            }
        },ExamRecord.class,params));
    }

    /**
     * Stops both indicators, shows the stored time (or now, if none is stored), then stores now
     * under "exam_record_update_time". It runs right after loadData sends its request, before the
     * response arrives.
     */
    private void onLoad() {
        mExamRecordXlv.stopRefresh();
        mExamRecordXlv.stopLoadMore();
        String time = SPUtils.get("exam_record_update_time", "");
        if (time == null || time.isEmpty()) {
            mExamRecordXlv.setRefreshTime(mSdf.format(new Date()));
        } else {
            mExamRecordXlv.setRefreshTime(time);
        }
        SPUtils.put("exam_record_update_time", mSdf.format(new Date()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_record);
        mExamName = getIntent().getStringExtra("examName");
        mExamId = getIntent().getStringExtra("examId");
        mloadHandler = new Handler();
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        // At startup the header is set to the current time directly; the stored value is first
        // read on the next refresh.
        mExamRecordXlv.setRefreshTime(mSdf.format(new Date()));
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending delayed refresh so that it cannot run after the activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        // There is no in-flight guard. Two quick pulls post two tasks and send two requests, and
        // each response clears and refills the list.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mExamRecordXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                loadData();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

    }
}
