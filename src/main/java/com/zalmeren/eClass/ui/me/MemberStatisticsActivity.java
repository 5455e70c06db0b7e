/*
 * Shows one page-by-page member list for a circle, chosen by the "state" intent extra: members who
 * attended a lecture, members absent from it, or members who have not handed in an exam. The first
 * page loads in onCreate. Pull-to-refresh resets the page index to 1, and load-more requests the
 * next index. All three loaders share mStartPageNo, the mIsLoading guard and the footer hint, and
 * they fill the one adapter list that initView created for the current state. A shared-preference
 * entry records when the list was last refreshed.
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
import com.zalmeren.eClass.adapter.MemberAdapter;
import com.zalmeren.eClass.bean.MemberStatistice;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own XListView listener, so the pull-down and pull-up gestures call onRefresh and
 * onLoadMore below.
 */
public class MemberStatisticsActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Sent as the "rows" parameter and also used to detect the last page: a reply shorter than
     * this means the server has no more rows.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * These codes come from the "state" extra. They pick the endpoint, the title and the adapter
     * list. Any other value loads nothing and leaves the title unset.
     */
    public static final int JOIN_NUM = 1;
    public static final int UN_JOIN_NUM = 2;
    public static final int UN_HAND_NUM = 3;
    /**
     * The page index starts at 1 and only advances after a non-empty page, so a failed or empty
     * request asks for the same index again.
     */
    private int mStartPageNo = 1;
    private XListView mMemberXLV;
    private MemberAdapter mMemberAdapter;
    /**
     * Only one of these two lists is created, by initView according to mState. The other stays
     * null, so each loader may only touch the list that matches its state.
     */
    private List<MemberStatistice.LogListBean> mLogListBeanList;
    private List<MemberStatistice.UserListBean> mUserListBeanList;
    private int mCircleId;
    private int mlectureId;
    private int mExamId;
    private int mState;
    private SimpleDateFormat sdf;
    /**
     * Runs the delayed refresh and load-more tasks on the main thread; onDestroy clears it.
     */
    private Handler mloadHandler;
    /**
     * Set before each request is queued and cleared in both the success and error listeners, so at
     * most one page request is in flight.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_member);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mlectureId = getIntent().getIntExtra("lectureId", 0);
        mState = getIntent().getIntExtra("state", 0);
        mExamId = getIntent().getIntExtra("examId", 0);
        mloadHandler = new Handler();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        // Shows the time stored by the last updateRefreshTime call, if any, before the first load
        // starts.
        String lastUpdateTime = SPUtils.get(" circle_member_update_time", "");
        if (lastUpdateTime != null && !lastUpdateTime.isEmpty()) {
            mMemberXLV.setRefreshTime(lastUpdateTime);
        }
        // Loads page 1 of the list that matches the state.
        if (mState == JOIN_NUM)
            getLectureAttendIFrameStatistics();
        else if (mState == UN_JOIN_NUM)
            getLectureAbsentIFrameStatistics();
        else if (mState == UN_HAND_NUM)
            getUncompletedUser();

    }

    private void getLectureAbsentIFrameStatistics() {
        // A second call while a request is pending is dropped, not queued.
        if (mIsLoading) return;
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(PAGE_SIZE));
        params.put("lectureId", String.valueOf(mlectureId));
        params.put("noManager", "0");
        addDefaultRequest(new StringJsonObjectRequest<MemberStatistice>(MyApplication.getInstance().getConfig().GET_LECTURE_ABSENTIFRAME_STATISTICS, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the guard is reset; the page index and footer stay as they were, so the
                // next load-more retries the same page.
                mIsLoading = false;
            }
        }, new StringJsonObjectRequest.Listener<MemberStatistice>() {
            @Override
            public void onResponse(ObjectResult<MemberStatistice> result) {
                // Any failure of the parser, or a missing data or logList, is treated as the end
                // of the list.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null && result.getData().getLogList() != null) {
                    List<MemberStatistice.LogListBean> logList = result.getData().getLogList();
                    // Page 1 replaces the list; later pages append. This is what makes a refresh
                    // replace stale rows.
                    if (mStartPageNo == 1)
                        mLogListBeanList.clear();
                    mLogListBeanList.addAll(logList);
                    mMemberAdapter.notifyDataSetChanged();
                    // For example, with 120 rows the pages hold 50, 50 and 20. The third page is
                    // short, so the footer switches to the no-more-data hint.
                    if (logList.size() < PAGE_SIZE) {
                        mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mMemberXLV.showFooterHint();
                    } else {
                        mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mMemberXLV.showFooterHint();
                    }
                    // After that third page the index becomes 4. A later load-more then gets an
                    // empty page, and the index stays at 4.
                    if (logList.size() > 0)
                        mStartPageNo++;
                } else {
                    mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mMemberXLV.showFooterHint();
                }
                mIsLoading = false;
            }
        }, MemberStatistice.class, params));
    }

    /**
     * Mirrors getLectureAbsentIFrameStatistics except for the endpoint; the reply fills the same
     * log list.
     */
    private void getLectureAttendIFrameStatistics() {
        if (mIsLoading) return;
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(PAGE_SIZE));
        params.put("lectureId", String.valueOf(mlectureId));
        params.put("noManager", "0");
        addDefaultRequest(new StringJsonObjectRequest<MemberStatistice>(MyApplication.getInstance().getConfig().GET_LECTURE_ATTENDIFRAME_STATISTICS, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
            }
        }, new StringJsonObjectRequest.Listener<MemberStatistice>() {
            @Override
            public void onResponse(ObjectResult<MemberStatistice> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null && result.getData().getLogList() != null) {
                    List<MemberStatistice.LogListBean> logList = result.getData().getLogList();
                    if (mStartPageNo == 1)
                        mLogListBeanList.clear();
                    mLogListBeanList.addAll(logList);
                    mMemberAdapter.notifyDataSetChanged();
                    if (logList.size() < PAGE_SIZE) {
                        mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mMemberXLV.showFooterHint();
                    } else {
                        mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mMemberXLV.showFooterHint();
                    }
                    if (logList.size() > 0)
                        mStartPageNo++;
                } else {
                    mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mMemberXLV.showFooterHint();
                }
                mIsLoading = false;
            }
        }, MemberStatistice.class, params));
    }

    /**
     * Same paging as the lecture loaders, but it sends examId instead of lectureId and reads the
     * reply's userList.
     */
    private void getUncompletedUser() {
        if (mIsLoading) return;
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(PAGE_SIZE));
        params.put("examId", String.valueOf(mExamId));
        params.put("noManager", "0");
        addDefaultRequest(new StringJsonObjectRequest<MemberStatistice>(MyApplication.getInstance().getConfig().GET_UNCOMPLETED_USER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
            }
        }, new StringJsonObjectRequest.Listener<MemberStatistice>() {
            @Override
            public void onResponse(ObjectResult<MemberStatistice> result) {
                // This state reads userList, not logList, which matches the list initView created
                // for UN_HAND_NUM.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null && result.getData().getUserList() != null) {
                    List<MemberStatistice.UserListBean> userList = result.getData().getUserList();
                    if (mStartPageNo == 1)
                        mUserListBeanList.clear();
                    mUserListBeanList.addAll(userList);
                    mMemberAdapter.notifyDataSetChanged();
                    if (userList.size() < PAGE_SIZE) {
                        mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mMemberXLV.showFooterHint();
                    } else {
                        mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mMemberXLV.showFooterHint();
                    }
                    if (userList.size() > 0)
                        mStartPageNo++;
                } else {
                    mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mMemberXLV.showFooterHint();
                }
                mIsLoading = false;
            }
        }, MemberStatistice.class, params));
    }

    private void initView() {
        TextView titleTV = (TextView) findViewById(R.id.tv_actionbar_title);

        if (mState == JOIN_NUM)
            titleTV.setText("参加人员");
        else if (mState == UN_JOIN_NUM)
            titleTV.setText("未参加人员");
        else if (mState == UN_HAND_NUM)
            titleTV.setText("未交卷人员");

        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMemberXLV = (XListView) findViewById(R.id.xlv_member_list);
        mMemberXLV.setPullRefreshEnable(true);
        mMemberXLV.setPullLoadEnable(true);
        mMemberXLV.setXListViewListener(this);
        // The adapter list must match the loader for the state: getUncompletedUser fills the user
        // list, and the other two fill the log list.
        if (mState == UN_HAND_NUM) {
            mUserListBeanList = new ArrayList<>();
            mMemberAdapter = new MemberAdapter<>(mContext, mUserListBeanList);
        } else {
            mLogListBeanList = new ArrayList<>();
            mMemberAdapter = new MemberAdapter<>(mContext, mLogListBeanList);
        }
        // The adapter receives the state as well as the list, so it can tell which list type it
        // holds.
        mMemberAdapter.setState(mState);
        mMemberXLV.setAdapter(mMemberAdapter);
    }


    @Override
    public void onLoadMore() {
        // There is no guard check here; the loader itself returns early if a request is still
        // pending, and that load-more is then dropped.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == JOIN_NUM)
                    getLectureAttendIFrameStatistics();
                else if (mState == UN_JOIN_NUM)
                    getLectureAbsentIFrameStatistics();
                else if (mState == UN_HAND_NUM)
                    getUncompletedUser();
                // Runs as soon as the request is queued, so the header and footer indicators stop
                // before the reply arrives.
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While a page request is pending, this retries every second instead of dropping
                // the refresh. Resetting the index mid-request would make the pending reply's page
                // be treated as page 1.
                if (mIsLoading) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                /***下拉刷新时把底部提示恢复为普通文字，清除之前的“没有更多数据”**/
                mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // The page is reset before loading so the reply replaces the list.
                mStartPageNo = 1;
                if (mState == JOIN_NUM)
                    getLectureAttendIFrameStatistics();
                else if (mState == UN_JOIN_NUM)
                    getLectureAbsentIFrameStatistics();
                else if (mState == UN_HAND_NUM)
                    getUncompletedUser();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * The header shows the previously stored time, and now is stored for next time. For example,
     * if the last refresh was at 10:00 and this one is at 10:05, the header reads 10:00 and 10:05
     * is saved. On the very first refresh nothing is stored yet, so the current time is shown.
     */
    private void updateRefreshTime() {
        mMemberXLV.stopRefresh();
        mMemberXLV.stopLoadMore();
        String lastUpdateTime = SPUtils.get(" circle_member_update_time", "");
        if (lastUpdateTime != null && !lastUpdateTime.isEmpty())
            mMemberXLV.setRefreshTime(lastUpdateTime);
        else
            mMemberXLV.setRefreshTime(sdf.format(new Date()));
        SPUtils.put(" circle_member_update_time", sdf.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending delayed loads so they cannot run against this activity after it is
        // destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
