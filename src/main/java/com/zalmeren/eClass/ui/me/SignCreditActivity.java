/*
 * Shows a paged list of sign records for one circle and the logged-in user, fetched with a Volley
 * JSON array request into an XListView with pull-to-refresh and load-more. onCreate reads the
 * circle id, builds the views and requests the first page; each later load is posted one second
 * late on mLoadHandler. isLoadingLectures keeps one request in flight at a time. mStartPageNo
 * advances only after a non-empty page, and isDownUpdate makes the first page after a refresh
 * replace the list instead of appending to it.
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
import com.zalmeren.eClass.adapter.SignCreditAdapter;
import com.zalmeren.eClass.bean.Sign;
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

public class SignCreditActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {

    private XListView mSignXLV;

    private SignCreditAdapter<Sign> mSignAdapter;
    private List<Sign> mSignList;
    /**
     * Next page index sent as "index"; starts at 1 and is set back to 1 by onRefresh.
     */
    private int mStartPageNo = 1;
    private long mCircleId;
    /**
     * Set while a request is in flight and cleared by the error, null and parsed reply paths
     * alike, so getSignCredit can drop overlapping calls.
     */
    private boolean isLoadingLectures = false;
    /**
     * Set by onRefresh; the next non-empty reply clears mSignList before appending and then clears
     * this flag. An empty reply leaves both the old rows and the flag in place.
     */
    private boolean isDownUpdate = false;
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;

    /**
     * Returns at once if a load is running, so a second trigger is dropped rather than queued.
     */
    private void getSignCredit() {
        if (isLoadingLectures) {
            return;
        }
        isLoadingLectures = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("circleId", String.valueOf(mCircleId));
        params.put("userId", String.valueOf(mLoginUser.getUserId()));
        StringJsonArrayRequest<Sign> mylecturesRequest = new StringJsonArrayRequest<>(MyApplication.getInstance()
                .getConfig().GET_ONE_USER_SIGN_CREDIT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                isLoadingLectures = false;
            }
        }, new StringJsonArrayRequest.Listener<Sign>() {
            @Override
            public void onResponse(ArrayResult<Sign> response) {
                if (response == null) {
                    ToastUtil.showErrorData(mContext);
                    isLoadingLectures = false;
                    return;
                }
                // The list only changes when the parser reports success and the page has rows.
                boolean result = Result.defaultParser(mContext, response, true);
                List<Sign> lectures = response.getData();
                if (result && lectures != null
                        && lectures.size() > 0) {
                    if (isDownUpdate) {
                        mSignList.clear();
                        isDownUpdate = false;
                    }
                    mSignList.addAll(lectures);
                    // A full page of exactly PAGE_SIZE rows keeps the normal footer since more may
                    // follow; a shorter page shows no-more-data. A last page that happens to be
                    // full shows the normal hint until the next load comes back empty.
                    if (lectures.size() == HomeFragment.PAGE_SIZE) {
                        mSignXLV.resetFooterContent(getString(R.string
                                .xlistview_footer_hint_normal));
                    } else {
                        mSignXLV.resetFooterContent(getString(R
                                .string.xlistview_footer_hint_no_more_data));
                    }
                    mStartPageNo++;
                } else {
                    mSignXLV.resetFooterContent(getString(R.string
                            .xlistview_footer_hint_no_more_data));
                }
                mSignAdapter.notifyDataSetChanged();

                isLoadingLectures = false;
            }
        }, Sign.class, params);
        addDefaultRequest(mylecturesRequest);
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.study_credit_info);
        mSignList = new ArrayList<>();
        mSignAdapter = new SignCreditAdapter<>(this, mSignList);
        mSignXLV = (XListView) findViewById(R.id.lv_person_center);
        mSignXLV.setPullLoadEnable(true);
        mSignXLV.setXListViewListener(this);
        mSignXLV.setAdapter(mSignAdapter);

        // Shows the last saved refresh time, if any, before the first load.
        String updateTime = SPUtils.get("my_lecture_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mSignXLV.setRefreshTime(updateTime);
        }
    }

    /**
     * Runs right after a load is dispatched, not when its reply arrives, so the spinners stop
     * before data lands. The label gets the time saved by the previous load, or now if there is
     * none, and then now is saved for next time.
     */
    private void onLoad() {
        mSignXLV.stopRefresh();
        mSignXLV.stopLoadMore();
        String updateTime = SPUtils.get("my_lecture_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mSignXLV.setRefreshTime(updateTime);
        } else {
            mSignXLV.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("my_lecture_update_time", mDateFormat.format(new Date()));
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        // Defaults to 0 when the extra is missing, and that 0 is still sent as circleId.
        mCircleId = getIntent().getLongExtra("circleId", 0);
        mLoadHandler = new Handler();
        // Minute precision, used both for the label and for the stored time string.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initView();
        getSignCredit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a refresh still waiting for a load, whose reply is cancelled with the screen.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While a load is in flight the same runnable re-posts itself every second, so the
                // refresh waits instead of being dropped by the guard in getSignCredit.
                if (isLoadingLectures) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mSignXLV.resetFooterContent(getString(R.string
                        .xlistview_footer_hint_normal));
                // Page 1 plus isDownUpdate makes the reply replace the list rather than append to
                // it.
                mStartPageNo = 1;
                isDownUpdate = true;
                getSignCredit();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a load is still running, getSignCredit returns at once but onLoad still stops
                // the footer, so no new page is fetched for this pull.
                getSignCredit();
                onLoad();
            }
        }, 1000);
    }
}
