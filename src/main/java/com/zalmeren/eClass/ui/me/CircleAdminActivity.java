/*
 * Shows the circles or organizations the logged-in user administers, in a pull-to-refresh
 * XListView, and opens CircleStatisticsActivity for a tapped row. getCircleOrOrganizationByAdmin
 * fetches the whole list in one request, guarded by mIsLoading, and fills the list shared with
 * AdminAdapter. A pull-to-refresh resets the page number to 1 and reloads after a one-second
 * delay. Load-more fetches nothing; it only stops the spinners and shows the no-more-data footer.
 * The header's refresh time is kept in SPUtils under a key that begins with a space.
 */
package com.zalmeren.eClass.ui.me;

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
import com.zalmeren.eClass.adapter.AdminAdapter;
import com.zalmeren.eClass.bean.message.CircleAdmin;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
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

public class CircleAdminActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView mCircleAdminXLV;
    private List<CircleAdmin> mCircleAdminList;
    private AdminAdapter mAdminAdapter;
    /**
     * Stops overlapping requests. Both the error listener and the response listener clear it, so a
     * failed request does not block later refreshes.
     */
    private boolean mIsLoading = false;
    private Handler mloadHandler;
    /**
     * Nothing in this class sets this to anything but 1, so every successful response replaces the
     * list rather than appending.
     */
    private int mStartPageNo = 1;
    private SimpleDateFormat sdf;

    /**
     * Sends userType 1 and the user id with no page parameter. A null data payload leaves the
     * current list untouched.
     */
    private void getCircleOrOrganizationByAdmin() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("userType", "1");
        params.put("userId", mLoginUser.getUserId());

        StringJsonArrayRequest getCircleOrOrganizationByAdminRequest =
                new StringJsonArrayRequest<CircleAdmin>(MyApplication.getInstance().getConfig()
                        .GET_CIRCLE_ORGANIZATION_ADMIN,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mIsLoading = false;
                            }
                        },
                        new StringJsonArrayRequest.Listener<CircleAdmin>() {
                            @Override
                            public void onResponse(ArrayResult<CircleAdmin> result) {
                                if (Result.defaultParser(mContext, result, true)) {
                                    if (result.getData() != null) {
                                        List<CircleAdmin> circleAdminList = result.getData();
                                        if (mStartPageNo == 1) {
                                            mCircleAdminList.clear();
                                        }
                                        mCircleAdminList.addAll(circleAdminList);
                                        mAdminAdapter.notifyDataSetChanged();
                                        // After each successful load the footer reads "no more
                                        // data", since the server returns everything in one
                                        // response.
                                        mCircleAdminXLV.resetFooterContent(getString(R.string
                                                .xlistview_footer_hint_no_more_data));
                                        mCircleAdminXLV.showFooterHint();
                                    }
                                }
                                mIsLoading = false;
                            }
                        }, CircleAdmin.class, params);
        addDefaultRequest(getCircleOrOrganizationByAdminRequest);
    }

    private void initView() {
        TextView actionbarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        actionbarTitleTV.setText(getString(R.string.my_statistics));
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mCircleAdminXLV = (XListView) findViewById(R.id.xlv_member_list);
        mCircleAdminXLV.setPullRefreshEnable(true);
        mCircleAdminXLV.setPullLoadEnable(true);
        mCircleAdminXLV.setXListViewListener(this);
        mCircleAdminXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one ahead of list indexes: position 0 is ignored, and position
                // 3 opens mCircleAdminList.get(2).
                if (position < 1) {
                    return;
                }
                CircleAdmin circleAdmin = mCircleAdminList.get(position - 1);
                startActivity(new Intent(CircleAdminActivity.this, CircleStatisticsActivity.class)
                        .putExtra("circleId", circleAdmin.getId()));
            }
        });
        // The adapter holds this same list instance, which is why clear and addAll followed by
        // notifyDataSetChanged update the view.
        mCircleAdminList = new ArrayList<>();
        mAdminAdapter = new AdminAdapter(this, mCircleAdminList);
        mCircleAdminXLV.setAdapter(mAdminAdapter);
    }

    /**
     * Shows the time saved by the previous refresh, or now if none is saved, then stores the
     * current time. The header therefore shows when the last refresh happened, not the current
     * one.
     */
    private void updateRefreshTime() {
        mCircleAdminXLV.stopRefresh();
        mCircleAdminXLV.stopLoadMore();
        // The key includes its leading space and must match exactly at all three uses in this
        // class.
        String lastRefreshTime = SPUtils.get(" circle_member_update_time", "");
        if (lastRefreshTime == null || lastRefreshTime.isEmpty()) {
            mCircleAdminXLV.setRefreshTime(sdf.format(new Date()));
        } else {
            mCircleAdminXLV.setRefreshTime(lastRefreshTime);
        }
        SPUtils.put(" circle_member_update_time", sdf.format(new Date()));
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_member);
        mloadHandler = new Handler();

        // Minute precision, so refreshes within the same minute store the same string.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initView();

        // On a first run nothing is saved, so the header time stays at the XListView default until
        // the first pull-to-refresh.
        String lastRefreshTime = SPUtils.get(" circle_member_update_time", "");
        if (lastRefreshTime != null && !lastRefreshTime.isEmpty()) {
            mCircleAdminXLV.setRefreshTime(lastRefreshTime);
        }

        getCircleOrOrganizationByAdmin();
    }

    @Override
    public void onLoadMore() {
        mCircleAdminXLV.stopRefresh();
        mCircleAdminXLV.stopLoadMore();
        mCircleAdminXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
    }

    @Override
    public void onRefresh() {
        // Runs on the main thread one second later. updateRefreshTime stops the spinners right
        // after the request is queued, without waiting for the response.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCircleAdminXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                getCircleOrOrganizationByAdmin();
                updateRefreshTime();
            }
        }, 1000);
    }
}
