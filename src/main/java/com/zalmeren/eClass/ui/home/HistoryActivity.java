/*
 * Shows the signed-in user's lecture history as a paged pull-to-refresh list and opens the right
 * screen when a row is tapped. loadData fetches one page at a time from HISTORY_LECTURE; onResume,
 * onRefresh and onLoadMore decide whether that page replaces or extends the list through
 * mStartPageNo and mIsDownUpdate. A tap first runs checkTrade, which asks CHECK_IS_TRADE about the
 * lecture and picks a pay screen, a viewing screen or a lecturer room from the answer and the
 * lecture state. The boolean flags mIsLoadingLectures and mIsChecking keep at most one list
 * request and one check request in flight.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.HistoryLecture;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private LinearLayout mReturnBtn;
    private TextView mTitle;

    private XListView mHistoruLectureXLV;

    private List<HistoryLecture> mHistoruLectureList;
    private MyListViewAdapter<HistoryLecture> mLectureAdapter;

    /**
     * Runs the one-second delayed loads; onDestroy clears it so none fire after the screen is
     * gone.
     */
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;

    /**
     * One-based index of the next page to request; it only advances after a non-empty page
     * arrives.
     */
    private int mStartPageNo = 1;
    /**
     * Set while a list request is outstanding; loadData refuses to start another and onRefresh
     * polls it.
     */
    private boolean mIsLoadingLectures = false;

    /**
     * When true, the next non-empty page replaces the list instead of being appended to it.
     */
    private boolean mIsDownUpdate = false;
    /**
     * Set while a trade check is outstanding so repeated taps do not send parallel checks or open
     * several screens.
     */
    private boolean mIsChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_lecture);
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
    }

    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText("历史");

        mHistoruLectureList = new ArrayList<>();
        mLectureAdapter = new MyListViewAdapter<>(HistoryActivity.this, mHistoruLectureList);

        mHistoruLectureXLV = (XListView) findViewById(R.id.lv_favorite_lecture);
        mHistoruLectureXLV.setAdapter(mLectureAdapter);

        mHistoruLectureXLV.setPullLoadEnable(true);
        mHistoruLectureXLV.setXListViewListener(this);

        mHistoruLectureXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the pull-to-refresh header
                if (i == 0) {
                    return;
                }
                // Subtracting one maps the list position past the header row onto
                // mHistoruLectureList, so position 1 is element 0.
                HistoryLecture lecture = mHistoruLectureList.get(i - 1);
                checkTrade(lecture);
            }
        });

        // Shows the time saved by the previous onLoad call before any new load runs.
        String currentTime = SPUtils.get("my_lecture_update_time", "");
        if (currentTime != null && !currentTime.isEmpty()) {
            mHistoruLectureXLV.setRefreshTime(currentTime);
        }
    }

    private void checkTrade(final HistoryLecture curLecture) {
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        // Cleared in the error listener and at the end of the response listener, including when
        // the server reports failure, so the guard cannot stay stuck after a completed request.
        mIsChecking = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", String.valueOf(curLecture.getId()));
        params.put("itemType", String.valueOf(1));
        StringJsonObjectRequest<Boolean> checkReq = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                },

                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        boolean isSuccess = Result.defaultParser(mContext, result, true);
                        if (isSuccess) {
                            if (curLecture.getState() == 1) {
                                Intent intent;
                                // A true answer sends the user to the pay screen; false opens the
                                // lecture directly.
                                if (result.getData()) {
                                    intent = new Intent(mContext, PaySelfLearningActivity.class);
                                } else {
                                    intent = new Intent(mContext, SelfLearningActivity.class);
                                }
                                intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("circleId", curLecture.getCircleId());
                                startActivity(intent);

                            } else if (curLecture.getState() == 2 || curLecture.getState() == 3) {
                                // The lecture's owner goes to the lecturer room without the pay
                                // branch; the user id is compared as a string.
                                if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                                    Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                    intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                    intent.putExtra("lectureTitle", curLecture.getName());
                                    intent.putExtra("lectureDesc", curLecture.getDescription());
                                    startActivity(intent);
                                } else {
                                    Intent intent;
                                    if (result.getData()) {
                                        intent = new Intent(mContext, PayLiveLectureActivity.class);
                                    } else {
                                        intent = new Intent(mContext, LiveRoomActivity.class);
                                    }
                                    intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                    intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                                    intent.putExtra("lectureTitle", curLecture.getName());
                                    intent.putExtra("lectureDesc", curLecture.getDescription());
                                    intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                    intent.putExtra("state", curLecture.getState());
                                    intent.putExtra("circleId", curLecture.getCircleId());
                                    startActivity(intent);
                                }

                            } else {
                                ToastUtil.showToast(HistoryActivity.this, getString(R.string.cannot_watch));
                            }
                        }
                        mIsChecking = false;
                    }
                }, Boolean.class, params);
        addDefaultRequest(checkReq);
    }

    private void loadData() {
        if (mIsLoadingLectures) {
            return;
        }
        mIsLoadingLectures = true;
        Map<String, String> params = new HashMap<>();
        // Requests page mStartPageNo with HomeFragment.PAGE_SIZE rows, so the server does the
        // paging.
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        StringJsonArrayRequest<HistoryLecture> listReq = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().HISTORY_LECTURE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsLoadingLectures = false;
                    }
                },
                new StringJsonArrayRequest.Listener<HistoryLecture>() {
                    @Override
                    public void onResponse(ArrayResult<HistoryLecture> result) {
                        // A null result is reported as bad data and the guard is released before
                        // returning, because the code below would otherwise dereference it.
                        if (result == null) {
                            ToastUtil.showErrorData(mContext);
                            mIsLoadingLectures = false;
                            return;
                        }
                        boolean isSuccess = Result.defaultParser(mContext, result, true);
                        List<HistoryLecture> historyLectureList = result.getData();
                        if (isSuccess && historyLectureList != null && historyLectureList.size() > 0) {
                            // On a refresh the old rows are dropped only once fresh rows exist, so
                            // an empty or failed refresh leaves the current list visible and keeps
                            // mIsDownUpdate set for the next load.
                            if (mIsDownUpdate) {
                                mHistoruLectureList.clear();
                                mIsDownUpdate = false;
                            }

                            mHistoruLectureList.addAll(historyLectureList);
                            mHistoruLectureXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            // For example, after page 1 loads mStartPageNo becomes 2, so the next
                            // load-more asks for index 2.
                            ++mStartPageNo;

                        } else {
                            // The page number is not advanced here, so a later load-more asks for
                            // the same page again.
                            mHistoruLectureXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        }

                        mLectureAdapter.notifyDataSetChanged();
                        mIsLoadingLectures = false;
                    }
                }, HistoryLecture.class, params);
        addDefaultRequest(listReq);
    }

    @Override
    protected void onResume() {
        // If a request is already running, the reload is handed to onRefresh, which waits for it
        // to finish instead of dropping the reload.
        if (mIsLoadingLectures) {
            onRefresh();
            super.onResume();
            return;
        }
        mHistoruLectureXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
        // Coming back to the screen always restarts from page 1 and replaces the list with fresh
        // data.
        mStartPageNo = 1;
        mIsDownUpdate = true;
        loadData();
        // onLoad runs right after loadData returns, so the spinners stop without waiting for the
        // response callbacks.
        onLoad();
        super.onResume();
    }

    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadingLectures) {
                    // Re-posts the same runnable every second until the running request clears
                    // mIsLoadingLectures.
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mHistoruLectureXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadData();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a load is already running, loadData returns at once and onLoad only stops the
                // footer spinner.
                loadData();
                onLoad();
            }
        }, 1000);
    }

    /**
     * Stops both spinners and rotates the stored timestamp: the header shows the time of the
     * previous load, or now if none is stored, and then the current time is saved for next time.
     */
    private void onLoad() {
        mHistoruLectureXLV.stopRefresh();
        mHistoruLectureXLV.stopLoadMore();

        String currentTime = SPUtils.get("my_lecture_update_time", "");
        if (currentTime == null || currentTime.isEmpty()) {
            mHistoruLectureXLV.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mHistoruLectureXLV.setRefreshTime(currentTime);
        }
        SPUtils.put("my_lecture_update_time", mDateFormat.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, including the self-reposting refresh
        // poller.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
