/*
 * Shows a paged, pull-to-refresh list of the members of one learning circle, whose id arrives as
 * the "circleId" int extra. getCircleMember sends one request per page, and its response callback
 * adds rows to mCircleMemberList, the same list the adapter displays, then sets the footer hint.
 * The pull-refresh and load-more callbacks each run after a one-second delay on mloadHandler.
 * Refresh resets mStartPageNo to 1, so the next response clears the list before adding rows.
 * mIsLoading is the one guard shared by the request callbacks and these delayed tasks.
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
import com.zalmeren.eClass.adapter.CircleMemberAdapter;
import com.zalmeren.eClass.bean.CircleMember;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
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
 * 圈子成员信息界面
 */

public class CircleMemberActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView mMemberXLV;
    private CircleMemberAdapter<CircleMember.UserListBean> mAdapter;
    private List<CircleMember.UserListBean> mCircleMemberList;
    private Handler mloadHandler;
    /**
     * Page index sent as "index". It starts at 1 and only advances after a non-empty page, so an
     * empty page is requested again on the next load-more.
     */
    private int mStartPageNo = 1;
    private SimpleDateFormat sdf;
    /**
     * Set when a request is sent and cleared in both the error and response callbacks; nothing
     * else resets it.
     */
    private boolean mIsLoading = false;
    /**
     * Defaults to 0 when the intent has no "circleId" extra.
     */
    private int mCircleId;

    /**
     * Loads one page of up to 12 members of mCircleId. While a request is in flight, mIsLoading
     * makes any further call return at once, so an overlapping load-more is dropped rather than
     * queued; onRefresh waits until the flag is clear.
     */
    private void getCircleMember() {
        if (mIsLoading)
            return;
        mIsLoading = true;
        Map<String, String> param = new HashMap<>();
        param.put("access_token", mAccessToken);
        param.put("circleId", String.valueOf(mCircleId));
        param.put("index", String.valueOf(mStartPageNo));
        param.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        param.put("type", "1");
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_CIRCLE_MEMBER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error clears only the flag; the list and footer keep their
                        // previous state, so the user can pull again.
                        mIsLoading = false;
                    }
                }, new StringJsonObjectRequest.Listener<CircleMember>() {
            @Override
            public void onResponse(ObjectResult<CircleMember> objectResult) {
                // When the parser rejects the result, the outer else shows the no-more-data footer
                // and the list is left as it was.
                if (Result.defaultParser(mContext, objectResult, true)) {
                    if (objectResult.getData() == null || objectResult.getData().getUserList() == null) {
                        mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mMemberXLV.showFooterHint();
                    } else {
                        List<CircleMember.UserListBean> data = objectResult.getData().getUserList();
                        // Page 1 means the first load or a refresh. Clearing here, in the callback
                        // rather than before the request, keeps the old rows visible while the
                        // request is in flight.
                        if (mStartPageNo == 1) {
                            mCircleMemberList.clear();
                        }
                        mCircleMemberList.addAll(data);
                        mAdapter.notifyDataSetChanged();
                        // A page shorter than PAGE_SIZE marks the end. A full page may still be
                        // the last one; the next load-more then gets an empty or null list and
                        // shows the same no-more-data hint.
                        if (data.size() < HomeFragment.PAGE_SIZE) {
                            // 显示没有更多数据
                            mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mMemberXLV.showFooterHint();
                        } else {
                            mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mMemberXLV.showFooterHint();
                        }
                        if (data.size() > 0) {
                            mStartPageNo++;
                        }
                    }
                } else { // 数据请求错误
                    mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mMemberXLV.showFooterHint();
                }
                // Cleared last, after every branch, so a refresh waiting on this flag only starts
                // once the list and footer are settled.
                mIsLoading = false;
            }
        }, CircleMember.class, param));
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText("学习圈成员列表");
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mMemberXLV = (XListView) findViewById(R.id.xlv_member_list);
        mMemberXLV.setPullRefreshEnable(true);
        mMemberXLV.setPullLoadEnable(true);
        mMemberXLV.setXListViewListener(this);
        mCircleMemberList = new ArrayList<>();
        mAdapter = new CircleMemberAdapter<>(this, mCircleMemberList);
        mMemberXLV.setAdapter(mAdapter);
    }

    /**
     * Stops both XListView indicators, then shows the previously stored time (or now, on first
     * use) and stores now, so the header shows when the list was refreshed before this time. It is
     * called right after the request is sent, not when the response arrives.
     */
    private void updateRefreshTime() {
        mMemberXLV.stopRefresh();
        mMemberXLV.stopLoadMore();
        String time = SPUtils.get(" circle_member_update_time", "");
        if (time == null || time.isEmpty()) {
            mMemberXLV.setRefreshTime(sdf.format(new Date()));
        } else {
            mMemberXLV.setRefreshTime(time);
        }
        SPUtils.put(" circle_member_update_time", sdf.format(new Date()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_member);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mloadHandler = new Handler();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        // Shows the time stored by updateRefreshTime if one exists. Otherwise the
        // header keeps its default.
        String time = SPUtils.get(" circle_member_update_time", "");
        if (time != null && !time.isEmpty()) {
            mMemberXLV.setRefreshTime(time);
        }
        getCircleMember();
    }


    @Override
    public void onRefresh() {
        // If a load is still running, the task reposts itself every second until the flag clears,
        // so a refresh is never lost to the guard in getCircleMember.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoading) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                mMemberXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // Reset before the request so that its response clears the old rows.
                mStartPageNo = 1;
                getCircleMember();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Unlike onRefresh, there is no wait here. If a request is running, getCircleMember
        // returns at once and this load-more is dropped, but updateRefreshTime still stops the
        // footer indicator.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCircleMember();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending delayed tasks, including a refresh that keeps reposting itself, so none
        // of them runs after the activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
