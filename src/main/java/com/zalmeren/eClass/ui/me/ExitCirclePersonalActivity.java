/*
 * Shows the user's circle study records with "leave" set to 1, in an XListView that supports
 * pull-to-refresh and load-more. getMyCircleStudy is the single loader: it fetches page
 * mStartPageNo of HomeFragment.PAGE_SIZE rows, appends them to mStudyList, and moves to the next
 * page. isLoadingLectures keeps requests from overlapping. onRefresh resets to page 1 and sets
 * isDownUpdate so the next successful response replaces the old rows. Both list callbacks run
 * through mLoadHandler after a one-second delay. Tapping a row's check opens AllCertActivity for
 * that row's circle id.
 */
package com.zalmeren.eClass.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.StudyAdapter;
import com.zalmeren.eClass.bean.Study;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.AllCertActivity;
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

public class ExitCirclePersonalActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, StudyAdapter.StudyListener {
    private List<Study> mStudyList;
    private Handler mLoadHandler;
    private XListView mStudyXLV;
    private StudyAdapter<Study> mStudyAdapter;
    /**
     * A 1-based page number sent as "index". It grows only after a successful, non-empty page.
     */
    private int mStartPageNo = 1;
    private TextView mTitle;
    private SimpleDateFormat mDateFormat;
    /**
     * Set when a request starts and cleared on every response path: error, null result, or parsed
     * result.
     */
    private boolean isLoadingLectures = false;
    /**
     * Set by onRefresh and cleared once a successful response has emptied the list.
     */
    private boolean isDownUpdate = false;

    /**
     * A call made while a request is in flight is dropped, not queued.
     */
    private void getMyCircleStudy() {
        if (isLoadingLectures) {
            return;
        }

        isLoadingLectures = true;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("leave", "1");
        StringJsonArrayRequest<Study> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_CIRCLE_STUDY, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                isLoadingLectures = false;
            }
        }, new StringJsonArrayRequest.Listener<Study>() {
            @Override
            public void onResponse(ArrayResult<Study> result) {
                // With a null result only the loading flag is reset; the rows and footer stay as
                // they were.
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                    isLoadingLectures = false;
                    return;
                }

                boolean success = Result.defaultParser(mContext, result, true);
                List<Study> studyList = result.getData();
                if (success && studyList != null && studyList.size() > 0) {
                    // A refresh clears the old rows only when its first page arrives, so the list
                    // is never blanked while waiting.
                    if (isDownUpdate) {
                        mStudyList.clear();
                        isDownUpdate = false;
                    }
                    mStudyList.addAll(studyList);

                    // A full page suggests more rows may exist. A page shorter than PAGE_SIZE
                    // switches the footer to the no-more-data hint.
                    if (studyList.size() == HomeFragment.PAGE_SIZE) {
                        mStudyXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    } else {
                        mStudyXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    }

                    // Because the page advances only here, a failed or empty load asks for the
                    // same page again next time.
                    mStartPageNo++;
                } else {
                    // A successful but empty refresh still removes stale rows. A failed refresh
                    // keeps them and leaves isDownUpdate set for the next try.
                    if (success && isDownUpdate) {
                        mStudyList.clear();
                        isDownUpdate = false;
                    }
                    mStudyXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }
                mStudyAdapter.notifyDataSetChanged();

                isLoadingLectures = false;
            }
        }, Study.class, params);
        addDefaultRequest(request);
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.exit_circle_progress);

        // The adapter holds this same list object, so the response callback changes it in place
        // and then calls notifyDataSetChanged.
        mStudyList = new ArrayList<>();
        mStudyAdapter = new StudyAdapter<>(this, mStudyList);
        mStudyAdapter.setStudyListener(this);
        mStudyXLV = (XListView) findViewById(R.id.lv_person_center);
        mStudyXLV.setAdapter(mStudyAdapter);
        mStudyXLV.setPullLoadEnable(true);
        mStudyXLV.setXListViewListener(this);

        // The stored key is shared with onLoad. With no saved value, the list keeps its default
        // refresh label.
        String mTimeStamp = SPUtils.get("my_lecture_update_time", "");
        if (mTimeStamp == null || mTimeStamp.isEmpty()) {
            return;
        }
        mStudyXLV.setRefreshTime(mTimeStamp);
    }

    /**
     * Stops both indicators right after a request is issued, not when it finishes. It shows the
     * previously saved time, or now if none exists, then saves the current time for the next
     * label.
     */
    private void onLoad() {
        mStudyXLV.stopRefresh();
        mStudyXLV.stopLoadMore();
        String mTimeStamp = SPUtils.get("my_lecture_update_time", "");
        if (mTimeStamp == null || mTimeStamp.isEmpty()) {
            mStudyXLV.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mStudyXLV.setRefreshTime(mTimeStamp);
        }
        SPUtils.put("my_lecture_update_time", mDateFormat.format(new Date()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // This call comes before initView, so it relies on the response arriving after initView
        // has created mStudyList, the adapter and the list view.
        getMyCircleStudy();
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed loads so none of them runs after the activity is destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // If a load is already running, getMyCircleStudy returns at once, but onLoad still stops
        // the footer indicator.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMyCircleStudy();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The refresh re-posts itself every second until the running load ends, so
                // resetting the page and the flag never overlaps a response in flight.
                if (isLoadingLectures) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mStudyXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                isDownUpdate = true;
                getMyCircleStudy();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onTeachSiteClick(int position) {

    }

    @Override
    public void onLectureNoReadClick(int position) {

    }

    @Override
    public void onLectureSiteClick(int position) {

    }

    @Override
    public void onSignSiteClick(int position) {

    }

    @Override
    public void onOtherSiteClick(int position) {

    }

    /**
     * Opens the certificate screen for the circle id of the tapped row.
     */
    @Override
    public void onCheck(int position) {
        if(mStudyList.get(position) !=null)
        {
            startActivity(new Intent(this, AllCertActivity.class).putExtra("circleId", mStudyList.get(position).getCircleId()));
        }
    }
}
