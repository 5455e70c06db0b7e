/*
 * Shows a paged list of BriefUserCircles entries from the LIST_BRIEF_USER_CIRCLES endpoint, and
 * opens the lecture list of a tapped entry. loadCourses sends one page request at a time, guarded
 * by mIsLoading. Its response appends rows to mLearningCircles, which the adapter renders, and
 * mStartPageNo advances only after a non-empty page. Pull-to-refresh and load-more both act
 * through the handler after a delay, then call loadCourses and onLoad in that order. Setup runs
 * only when onCreateView is given a true visibility flag.
 */
package com.zalmeren.eClass.ui.home.zdview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyCourseAdapter;
import com.zalmeren.eClass.bean.BriefUserCircles;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.eClass.ui.home.AllLectureAcitivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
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
 * Description: 我的课程Fragment，可以查看我正在学习的课程
 */
public class MyCourseFragment extends EasyFragment implements View.OnClickListener,
        XListView.IXListViewListener {
    /**
     * Set to the last instance whose onCreateView got a true visibility flag; getInstance returns
     * null until then.
     */
    private static MyCourseFragment INSTANCE;

    private BaseActivity mBaseActivity;
    private ImageView mTeachIv;
    private XListView mMyCourseLv;
    private MyCourseAdapter mCourseAdapter;
    private List<BriefUserCircles> mLearningCircles;
    /**
     * True from the moment a request is queued until its success or error callback runs;
     * loadCourses returns without sending while it is set.
     */
    private boolean mIsLoading = false;
    /**
     * Set by refresh, this makes the next non-empty page clear mLearningCircles before appending,
     * after which the flag is reset. If that page is empty or fails, the flag stays set and the
     * old rows remain until a later non-empty page.
     */
    private boolean mIsDownUpdate = false;
    /**
     * One-based page index sent as "index"; e.g. after two non-empty pages it is 3, and a refresh
     * puts it back to 1.
     */
    private int mStartPageNo = 1;
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;

    public static MyCourseFragment getInstance() {
        return INSTANCE;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isVisibleToUser2) {
        if (isVisibleToUser2) {
            INSTANCE = this;
            mBaseActivity = (BaseActivity) getActivity();
            mLoadHandler = new Handler();
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            initView();
            loadCourses();
        }
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.my_course);
        mMyCourseLv = (XListView) findViewById(R.id.xlv_my_course);
        mTeachIv = (ImageView) findViewById(R.id.iv_want_to_teach);
        mTeachIv.setOnClickListener(this);

        mLearningCircles = new ArrayList<>();
        mCourseAdapter = new MyCourseAdapter(mBaseActivity, mLearningCircles);
        mMyCourseLv.setAdapter(mCourseAdapter);
        mMyCourseLv.setPullLoadEnable(true);
        mMyCourseLv.setXListViewListener(this);
        // The stored time is shown as the last refresh time when present; a missing or empty value
        // leaves the list view's own default.
        String time = SPUtils.get("my_course_update_time", "");
        if (time != null && !time.isEmpty()) {
            mMyCourseLv.setRefreshTime(time);
        }
        mMyCourseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //第0项为列表头部
                if (position == 0) return;
                // Position 1 maps to mLearningCircles index 0, so each tap reads the entry at
                // position - 1.
                startActivity(new Intent(mBaseActivity, AllLectureAcitivity.class)
                        .putExtra("circleId", mLearningCircles.get(position - 1).getCircleId())
                        .putExtra("couresName", mLearningCircles.get(position - 1).getCircleName()));
            }
        });
    }

    private void loadCourses() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        Map<String, String> mParas = new HashMap<>();
        mParas.put("access_token", mBaseActivity.mAccessToken);
        mParas.put("index", String.valueOf(mStartPageNo));
        mParas.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        StringJsonArrayRequest stringJsonArrayRequest = new StringJsonArrayRequest(MyApplication.getInstance().getConfig().LIST_BRIEF_USER_CIRCLES,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the flag is cleared: the page number and footer stay as they were,
                        // so the next load asks for the same page again.
                        mIsLoading = false;
                    }
                }, new StringJsonArrayRequest.Listener<BriefUserCircles>() {
            @Override
            public void onResponse(ArrayResult<BriefUserCircles> arrayResult) {
                boolean result = Result.defaultParser(mBaseActivity, arrayResult, true);
                List<BriefUserCircles> userCirclesList = arrayResult.getData();
                // A failed parse, null data or an empty page each end paging with the no-data
                // footer and leave both the page number and mIsDownUpdate unchanged.
                if (!result || userCirclesList == null || userCirclesList.size() <= 0) {
                    mMyCourseLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                } else {
                    if (mIsDownUpdate) {
                        mLearningCircles.clear();
                        mIsDownUpdate = false;
                    }
                    mLearningCircles.addAll(userCirclesList);
                    // A page shorter than PAGE_SIZE is taken as the last one; a full page keeps
                    // the normal footer so load-more can ask for the next.
                    if (userCirclesList.size() < HomeFragment.PAGE_SIZE) {
                        mMyCourseLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                    } else {
                        mMyCourseLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    }
                    mStartPageNo++;
                }
                mCourseAdapter.notifyDataSetChanged();
                mIsLoading = false;
            }
        }, BriefUserCircles.class, mParas);
        mBaseActivity.addDefaultRequest(stringJsonArrayRequest);
    }

    /**
     * Stops both indicators, shows the previously stored time (or now when none is stored), then
     * stores now, so the header shows the time of the previous refresh. It runs right after
     * loadCourses queues its request, not when the response arrives.
     */
    private void onLoad() {
        mMyCourseLv.stopRefresh();
        mMyCourseLv.stopLoadMore();
        String time = SPUtils.get("my_course_update_time", "");
        if (time == null || time.isEmpty()) {
            mMyCourseLv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mMyCourseLv.setRefreshTime(time);
        }
        SPUtils.put("my_course_update_time", mDateFormat.format(new Date()));
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_my_course;
    }

    @Override
    public void onRefresh() {
        // After a 1000 ms delay, once no load is pending, paging restarts at page 1 and the next
        // loaded page is marked as a replacement.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoading) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                // The footer returns to its normal text because a refresh reopens paging that an
                // earlier short page may have ended.
                mMyCourseLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadCourses();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Unlike refresh this does not wait for a pending load: if one is running, loadCourses
        // returns at once but onLoad still stops the indicators.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCourses();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLoadHandler is null when setup never ran; otherwise every pending runnable, including a
        // refresh that keeps re-posting itself, is dropped so no load starts after destruction.
        if (mLoadHandler != null) {
            mLoadHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_want_to_teach) {
            startActivity(new Intent(getActivity(), MyTeachLectureActivity.class));
        }
    }
}
