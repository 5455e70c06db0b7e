/*
 * Shows a paged, pull-to-refresh list in one of two modes picked by the "state" intent extra:
 * recommended learning circles or hot lectures. Both modes share one XListView, the page counter
 * mStartPageNo and the mIsDownUpdate flag. Refresh and load-more post a one-second delayed task
 * that calls the mode's loader. The loader fetches one page with Volley and either appends it or,
 * after a refresh, replaces the list. onResume runs the first load, and it reloads lectures from
 * page 1 once any loaded lecture had state 2 or 3; tapping a row opens a circle detail screen or
 * one of three lecture screens.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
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

public class RecommendActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Mode read from the "state" extra, with 0 if the extra is absent. Only
     * HomeFragment.CIRCLE_RECOMMEND and LECTURE_RECOMMEND are handled; any other value creates no
     * list or adapter and loads nothing.
     */
    private int mState;
    private TextView mTitleTv;

    private XListView mLearningCircleLv;
    /**
     * Created only in circle mode; it stays null in lecture mode.
     */
    private List<LearningCircle> mLearningCircleList;
    private MyListViewAdapter<LearningCircle> mLearningCircleAdapter;
    /**
     * Created only in lecture mode; it stays null in circle mode.
     */
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    private MyListViewAdapter mHotAdapter;
    /**
     * Next page index sent as "index". It starts at 1, moves forward only when a non-empty page
     * arrives, and goes back to 1 on refresh.
     */
    private int mStartPageNo = 1;
    /**
     * 当mIsDownUpdate为true的时候 请求到的结果将清空原列表 把数据填充进去
     */
    private boolean mIsDownUpdate = false;

    /**
     * Runs the delayed refresh and load-more tasks; its pending tasks are dropped in onDestroy.
     */
    private Handler mloadHandler;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Makes onResume run the initial load once.
     */
    private boolean isFirstLoad = true;
    /**
     * Set true when a lecture page holds any entry with state 2 or 3. Nothing here sets it back to
     * false, so each later onResume reloads lectures from page 1.
     */
    private boolean isNeedFlush;

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mLearningCircleLv = (XListView) findViewById(R.id.lv_learning_circle);
        mLearningCircleLv.setPullLoadEnable(true);
        mLearningCircleLv.setXListViewListener(this);
        mLearningCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header, so data rows are offset by one: position 3 maps
                // to list index 2.
                if (position == 0) return;
                if (mState == HomeFragment.CIRCLE_RECOMMEND) {
                    LearningCircle learningCircle = mLearningCircleList.get(position - 1);
                    if (learningCircle == null) return;
                    Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
                    intent.putExtra("circleId", learningCircle.getCircleId());
                    startActivity(intent);
                } else if (mState == HomeFragment.LECTURE_RECOMMEND) {
                    NewChairs.LectureListEntity chairs = mNewsChairsList.get(position - 1);
                    int id1 = chairs.getId();
                    // State 1 opens the self-learning screen. Otherwise, the lecturer room opens
                    // when the lecture's owner is the logged-in user, and the audience room opens
                    // for everyone else.
                    if (chairs.getState()==1){
                        Intent intent = new Intent(RecommendActivity.this, SelfLearningActivity.class);
                        intent.putExtra("lectureId", String.valueOf(chairs.getId()));
                        intent.putExtra("liveId", String.valueOf(chairs.getLiveId()));
                        intent.putExtra("lectureTitle", chairs.getName());
                        intent.putExtra("lectureDesc", chairs.getDescription());
                        intent.putExtra("lectureCoverUrl", chairs.getCoverurl());
                        startActivity(intent);
                    }else if (String.valueOf(chairs.getUserId()).equals( mLoginUser.getUserId())){
                        Intent intent = new Intent(RecommendActivity.this, LecturerLiveRoomActivity.class);
                        intent.putExtra("lectureId", id1 + "");
                        intent.putExtra("liveId", String.valueOf(chairs.getLiveId()));
                        intent.putExtra("lectureTitle", chairs.getName());
                        intent.putExtra("lectureDesc", chairs.getDescription());
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(RecommendActivity.this, LiveRoomActivity.class);
                        intent.putExtra("lectureId", String.valueOf(id1));
                        intent.putExtra("liveId", String.valueOf(chairs.getLiveId()));
                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(chairs.getStarttime()));
                        intent.putExtra("lectureTitle", chairs.getName());
                        intent.putExtra("lectureDesc", chairs.getDescription());
                        intent.putExtra("lectureCoverUrl", chairs.getCoverurl());
                        intent.putExtra("state",chairs.getState());
                        startActivity(intent);
                    }
                }
            }
        });

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        // Shows the last refresh time stored by updateRefreshTime, if there is one.
        String time = SPUtils.get("recommend_list_update_time", "");
        if (!TextUtils.isEmpty(time)) {
            mLearningCircleLv.setRefreshTime(time);
        }
        if (mState == HomeFragment.CIRCLE_RECOMMEND) {
            mLearningCircleList = new ArrayList<>();
            mLearningCircleAdapter = new MyListViewAdapter<LearningCircle>(mContext, mLearningCircleList);
            mLearningCircleLv.setAdapter(mLearningCircleAdapter);
            mTitleTv.setText(R.string.circle_recommend);
        } else if (mState == HomeFragment.LECTURE_RECOMMEND) {
            mNewsChairsList = new ArrayList<>();
            mHotAdapter = new MyListViewAdapter(mContext, mNewsChairsList);
            mLearningCircleLv.setAdapter(mHotAdapter);
            mTitleTv.setText(R.string.lecture_recommend);
        }
    }

    /**
     * Requests page mStartPageNo of HOT_LECTURER lectures, PAGE_SIZE rows per page. Errors and
     * null responses only show an error toast.
     */
    private void loadHotChairs() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("queryType", String.valueOf(HomeFragment.HOT_LECTURER));
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonObjectRequest<NewChairs>(MyApplication.getInstance().getConfig().LECTURE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(RecommendActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<NewChairs>() {
            @Override
            public void onResponse(ObjectResult<NewChairs> response) {
                if (response == null) {
                    ToastUtil.showErrorData(RecommendActivity.this);
                    return;
                }
                boolean success = Result.defaultParser(RecommendActivity.this, response, true);
                NewChairs newChairs = response.getData();
                // On failure or missing data, the list, the page number and mIsDownUpdate stay
                // unchanged, so a refresh that fails still counts as pending replacement.
                if (success && newChairs != null && newChairs.getLectureList() != null) {
                    if (newChairs.getLectureList().size() > 0) {
                        // The list is cleared only when a refresh returns at least one row, so an
                        // empty refresh result keeps the old rows on screen.
                        if (mIsDownUpdate) mNewsChairsList.clear();
                        mNewsChairsList.addAll(newChairs.getLectureList());
                        mStartPageNo++;
                        for (int i = 0; i < newChairs.getLectureList().size(); i++) {
                            // A lecture in state 2 or 3 marks the list as needing a reload on the
                            // next resume.
                            if (newChairs.getLectureList().get(i).getState() == 2 || newChairs.getLectureList().get(i).getState() == 3)
                                isNeedFlush = true;
                        }
                    }
                    // A full page suggests more data may follow. With a page size of 10, a reply
                    // of 10 rows keeps the load-more hint, while 7 rows shows "no more data" and
                    // hides the hint.
                    if (newChairs.getLectureList().size() == HomeFragment.PAGE_SIZE) {
                        mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mLearningCircleLv.showFooterHint();
                    } else {
                        mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mLearningCircleLv.hideFooterHint();
                    }
                    mHotAdapter.notifyDataSetChanged();
                    // Cleared so that later load-more pages append instead of replacing.
                    mIsDownUpdate = false;
                }
            }
        }, NewChairs.class, params));
    }

    /**
     * Requests page mStartPageNo of circles with my=0 and topFlag=1, and follows the same paging
     * and replacement rules as loadHotChairs.
     */
    private void loadLearningCircles() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("my", "0");
        params.put("topFlag", "1");
        addDefaultRequest(new StringJsonArrayRequest<LearningCircle>(MyApplication.getInstance().getConfig().LEARNING_CIRCLE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(RecommendActivity.this);
                    }
                }, new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // On failure or null data it returns before touching the list, the footer or the
                // page number.
                if (!success || result.getData() == null) {
                    return;
                }
                List<LearningCircle> arr = result.getData();
                if (arr.size() > 0) {
                    if (mIsDownUpdate) mLearningCircleList.clear();
                    mLearningCircleList.addAll(arr);
                    mStartPageNo++;
                }

                if (arr.size() == HomeFragment.PAGE_SIZE) {
                    mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mLearningCircleLv.showFooterHint();
                } else {
                    mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mLearningCircleLv.hideFooterHint();
                }
                mLearningCircleAdapter.notifyDataSetChanged();
                mIsDownUpdate = false;

            }
        }, LearningCircle.class, params));
    }

    /**
     * Called right after a request is queued, so the spinners stop before the reply arrives. The
     * header shows the previously stored time, or the current time on first use. Only after that
     * is the current time saved, so the next refresh shows this one.
     */
    private void updateRefreshTime() {
        mLearningCircleLv.stopRefresh();
        mLearningCircleLv.stopLoadMore();
        String time = SPUtils.get("recommend_list_update_time", "");
        if (time == null || time.isEmpty()) {
            mLearningCircleLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mLearningCircleLv.setRefreshTime(time);
        }
        SPUtils.put("recommend_list_update_time", mSimpleDateFormat.format(new Date()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lv_img_btn_left) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_circles);
        mState = getIntent().getIntExtra("state", 0);
        mloadHandler = new Handler();
        // Sets the format of the refresh times shown in the header and stored in SPUtils.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending delayed loads so they cannot start requests after the activity is
        // destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        // Waits one second, then reloads from page 1 in replace mode.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores the normal footer text, which a short earlier page may have switched to
                // "no more data".
                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mIsDownUpdate = true;
                mStartPageNo = 1;
                if (mState == HomeFragment.CIRCLE_RECOMMEND) {
                    loadLearningCircles();
                } else if (mState == HomeFragment.LECTURE_RECOMMEND) {
                    loadHotChairs();
                }
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the current mStartPageNo and leaves mIsDownUpdate as it is, normally false,
                // so the page is appended.
                if (mState == HomeFragment.CIRCLE_RECOMMEND) {
                    loadLearningCircles();
                } else if (mState == HomeFragment.LECTURE_RECOMMEND) {
                    loadHotChairs();
                }
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Circle mode does not reset the page, because it only reaches this point on the first
        // load, while mStartPageNo is still 1.
        if (isFirstLoad || isNeedFlush) {
            isFirstLoad = false;
            if (mState == HomeFragment.CIRCLE_RECOMMEND) {
                loadLearningCircles();
            } else if (mState == HomeFragment.LECTURE_RECOMMEND) {
                // Lecture mode restarts at page 1 and replaces the list, so lectures whose state
                // may have changed are fetched again.
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadHotChairs();
            }
        }
    }
}
