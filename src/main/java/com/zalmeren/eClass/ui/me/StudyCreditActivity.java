/*
 * Shows the signed-in user's credit records for one circle as a paged list with pull-to-refresh
 * and pull-up loading. onCreate reads the circle id from the intent, builds the list in initView
 * and requests the first page. Each reply handled in getStudyCredit appends rows to mStudyList,
 * which the adapter displays, and advances the page counter. onRefresh resets the counter to page
 * 1 and sets isDownUpdate so the next good reply replaces the list instead of extending it.
 * isLoadingLectures is shared by the request and the refresh task, so only one request runs at a
 * time and a refresh waits for a running load.
 */
package com.zalmeren.eClass.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.StudyCreditAdapter;
import com.zalmeren.eClass.bean.StudyCredit;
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
 * 学分信息页面
 */
public class StudyCreditActivity extends BaseActivity implements View.OnClickListener,
                                                                 XListView.IXListViewListener {
    /**
     * Runs the delayed load and refresh tasks on the main thread; its pending tasks are dropped in
     * onDestroy.
     */
    private Handler mLoadHandler;
    private XListView mStudyXLV;
    private StudyCreditAdapter<StudyCredit> mStudyAdapter;
    private List<StudyCredit> mStudyList;
    private long mCircleId;
    /**
     * Page index sent as "index", starting at 1; it grows only after a successful non-empty page,
     * so after two such pages it is 3.
     */
    private int mStartPageNo = 1;
    /**
     * True while a request is outstanding; getStudyCredit returns early while it is set, and each
     * response path resets it.
     */
    private boolean isLoadingLectures = false;
    /**
     * Set by onRefresh so the next successful non-empty reply clears the old rows first; an empty
     * or failed reply leaves it set.
     */
    private boolean isDownUpdate = false;
    private SimpleDateFormat mDateFormat;

    /**
     * Requests page mStartPageNo of PAGE_SIZE rows for mCircleId and the logged-in user, then
     * merges the reply into mStudyList.
     */
    private void getStudyCredit() {
        if (isLoadingLectures) {
            return;
        }
        isLoadingLectures = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("circleId", String.valueOf(mCircleId));
        params.put("userId", String.valueOf(mLoginUser.getUserId()));
        StringJsonArrayRequest<StudyCredit> request =
                new StringJsonArrayRequest<>(MyApplication.getInstance()
                        .getConfig().GET_ONE_USER_LECTURE_CREDIT,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(mContext);
                                isLoadingLectures = false;
                            }
                        },
                        new StringJsonArrayRequest.Listener<StudyCredit>() {
                            @Override
                            public void onResponse(ArrayResult<StudyCredit> result) {
                                if (result == null) {
                                    ToastUtil.showErrorData(mContext);
                                    isLoadingLectures = false;
                                    return;
                                }
                                boolean isSuccess = Result.defaultParser(mContext, result,
                                        true);
                                List<StudyCredit> datas = result.getData();
                                // Only a successful non-empty page changes the list or the page
                                // number; anything else just sets the footer to "no more data".
                                if (isSuccess && datas != null && datas.size() > 0) {
                                    if (isDownUpdate) {
                                        mStudyList.clear();
                                        isDownUpdate = false;
                                    }
                                    mStudyList.addAll(datas);
                                    // A full page means more may follow; a short page, such as 7
                                    // rows when PAGE_SIZE is 10, marks the last one.
                                    if (datas.size() == HomeFragment.PAGE_SIZE) {
                                        mStudyXLV.resetFooterContent(getString(R.string
                                                .xlistview_footer_hint_normal));
                                    } else {
                                        mStudyXLV.resetFooterContent(getString(R.string
                                                .xlistview_footer_hint_no_more_data));
                                    }
                                    ++mStartPageNo;
                                } else {
                                    mStudyXLV.resetFooterContent(getString(R.string
                                            .xlistview_footer_hint_no_more_data));
                                }
                                // isLoadingLectures is cleared only after the adapter has been
                                // told about the new rows, so a waiting refresh never starts
                                // mid-update.
                                mStudyAdapter.notifyDataSetChanged();
                                isLoadingLectures = false;
                            }
                        }, StudyCredit.class, params);
        addDefaultRequest(request);
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView title_tv = (TextView) findViewById(R.id.tv_actionbar_title);
        title_tv.setText(R.string.study_credit_info);
        mStudyList = new ArrayList<>();
        mStudyAdapter = new StudyCreditAdapter<>(this, mStudyList);
        mStudyXLV = (XListView) findViewById(R.id.lv_person_center);
        mStudyXLV.setPullLoadEnable(true);
        mStudyXLV.setXListViewListener(this);
        mStudyXLV.setAdapter(mStudyAdapter);
        String favoriteUpdateTime = SPUtils.get("my_lecture_update_time", "");
        if (favoriteUpdateTime != null && !favoriteUpdateTime.isEmpty()) {
            mStudyXLV.setRefreshTime(favoriteUpdateTime);
        }
    }

    /**
     * Stops both spinners and labels the list with the time stored by the previous call, using the
     * current time on first use, then stores now for the next call.
     */
    private void onLoad() {
        mStudyXLV.stopRefresh();
        mStudyXLV.stopLoadMore();
        String refreshTime = SPUtils.get("my_lecture_update_time", "");
        if (refreshTime != null && !refreshTime.isEmpty()) {
            mStudyXLV.setRefreshTime(refreshTime);
        } else {
            mStudyXLV.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("my_lecture_update_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        // Falls back to 0 when the intent carries no circleId extra.
        mCircleId = getIntent().getLongExtra("circleId", 0);
        mLoadHandler = new Handler();
        // Minute-precision format used both for the stored refresh time and for the label.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        getStudyCredit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a refresh still waiting for a load, whose reply is cancelled with the screen.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Waits one second, then queues the next page; onLoad runs as soon as the request is
        // queued, not when its reply arrives.
        mLoadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getStudyCredit();
                onLoad();
            }
        }, 1000);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // While a load is in flight the task re-posts itself every second, so resetting to
                // page 1 cannot interleave with a reply that would append to the old list.
                if (isLoadingLectures) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mStudyXLV.resetFooterContent(getString(R.string
                        .xlistview_footer_hint_normal));
                // Page 1 plus isDownUpdate makes the next successful reply replace the whole list.
                mStartPageNo = 1;
                isDownUpdate = true;
                getStudyCredit();
                onLoad();
            }
        }, 1000);
    }
}
