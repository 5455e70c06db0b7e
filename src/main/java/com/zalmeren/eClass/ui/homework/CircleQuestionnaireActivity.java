/*
 * Lists the questionnaires of one circle page by page from GET_CIRCLE_NAIRE_LIST and opens a
 * tapped one in QuestionnaireActivity; the circle id arrives as the "circleId" intent extra.
 * loadNaireList queues one request at a time under mIsLoading. A successful response replaces the
 * list when the requested page was page 1, appends otherwise, then advances mNaireStartPage.
 * Refresh waits for any pending load, resets the page to 1 and reloads; load-more reloads at the
 * current page, and both then call onLoad. onCreate must build the views and adapter before the
 * first load, since the response writes into them.
 */
package com.zalmeren.eClass.ui.homework;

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
import com.zalmeren.eClass.adapter.MyQuestionnaireAdapter;
import com.zalmeren.eClass.bean.Questionnaire;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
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
 * Description: 圈子问卷列表页面
 */
public class CircleQuestionnaireActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView mQuestionnaireLv;
    private List<Questionnaire> mQuestionnaires;
    private MyQuestionnaireAdapter<Questionnaire> mMyQuestionnaireAdapter;
    /**
     * Set while a request is in flight; cleared by both the success and the error callback.
     */
    private boolean mIsLoading = false;
    /**
     * One-based page sent as "index"; it also decides replace versus append, because a response
     * for page 1 clears the list first.
     */
    private int mNaireStartPage = 1;
    private Handler mloadHandler;
    private SimpleDateFormat mSdf;
    private String mCircleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_naire);
        mCircleId = getIntent().getStringExtra("circleId");
        mloadHandler = new Handler();
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        loadNaireList();
        setListener();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(getString(R.string.questionnaire));
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mQuestionnaireLv = (XListView) findViewById(R.id.xlv_naire_list);

        mQuestionnaires = new ArrayList<>();
        mMyQuestionnaireAdapter = new MyQuestionnaireAdapter(mContext, mQuestionnaires);
        mQuestionnaireLv.setAdapter(mMyQuestionnaireAdapter);
        mQuestionnaireLv.setPullRefreshEnable(true);
        mQuestionnaireLv.setPullLoadEnable(true);
        mQuestionnaireLv.setXListViewListener(this);
    }

    private void loadNaireList() {
        if (mIsLoading) {
            return;
        }

        mIsLoading = true;
        Map<String, String> mParas = new HashMap<>();
        mParas.put("access_token", mAccessToken);
        mParas.put("index", String.valueOf(mNaireStartPage));
        mParas.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        mParas.put("appId", String.valueOf(1));
        mParas.put("circleId", mCircleId);
        StringJsonArrayRequest stringJsonArrayRequest = new StringJsonArrayRequest(MyApplication.getInstance().getConfig().GET_CIRCLE_NAIRE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error shows a toast and releases the flag but keeps the page
                        // number, so the next load retries that page.
                        ToastUtil.showErrorNet(CircleQuestionnaireActivity.this);
                        mIsLoading = false;
                    }
                }, new StringJsonArrayRequest.Listener<Questionnaire>() {
            @Override
            public void onResponse(ArrayResult<Questionnaire> arrayResult) {
                boolean result = Result.defaultParser(CircleQuestionnaireActivity.this, arrayResult, true);
                // A non-null empty list still counts as success: on page 1 the list is cleared,
                // and the page number still advances, e.g. from 1 to 2.
                if (result && arrayResult.getData() != null) {
                    if (mNaireStartPage == 1) {
                        mQuestionnaires.clear();
                    }
                    mQuestionnaires.addAll(arrayResult.getData());
                    mNaireStartPage++;
                    // Fewer rows than PAGE_SIZE mark the end with the no-more-data footer.
                    if (arrayResult.getData().size() < HomeFragment.PAGE_SIZE) {
                        mQuestionnaireLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    } else {
                        mQuestionnaireLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    }
                } else {
                    mQuestionnaireLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }
                mMyQuestionnaireAdapter.notifyDataSetChanged();
                mIsLoading = false;
            }
        }, Questionnaire.class, mParas);
        addDefaultRequest(stringJsonArrayRequest);
    }

    /**
     * Stops both indicators, shows the stored "exam_pool_update_time" (or now when none is
     * stored), then saves now under that key, so the shown time is that of the previous refresh.
     * It is called straight after the load is queued, before its response arrives.
     */
    private void onLoad() {
        mQuestionnaireLv.stopRefresh();
        mQuestionnaireLv.stopLoadMore();
        String time = SPUtils.get("exam_pool_update_time", "");
        if (time == null || time.isEmpty()) {
            mQuestionnaireLv.setRefreshTime(mSdf.format(new Date()));
        } else {
            mQuestionnaireLv.setRefreshTime(time);
        }
        SPUtils.put("exam_pool_update_time", mSdf.format(new Date()));
    }


    private void setListener() {
        mQuestionnaireLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header; position n maps to mQuestionnaires index n - 1.
                if (position == 0) {
                    return;
                }
                startActivity(new Intent(CircleQuestionnaireActivity.this, QuestionnaireActivity.class)
                        .putExtra("examId", mQuestionnaires.get(position - 1).getExamId())
                        .putExtra("paperId", mQuestionnaires.get(position - 1).getPaperId())
                        .putExtra("checkFlag", mQuestionnaires.get(position - 1).getCheckFlag())
                        .putExtra("circleId", mCircleId));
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
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoading) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                // Resetting to 1 makes the next successful response clear the old rows before
                // adding the new ones.
                mNaireStartPage = 1;
                loadNaireList();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // There is no wait on mIsLoading here: a pending load makes loadNaireList return at once,
        // while onLoad still runs.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNaireList();
                onLoad();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops delayed runnables, including a refresh that re-posts itself every 1000 ms, so none
        // reaches the list after the activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
