/*
 * Shows the results of a keyword search in one pull-to-refresh list, as either learning circles or
 * lectures; the "searchType" extra picks the mode once. onResume starts the first load. Pull-down
 * refresh and pull-up load-more each post a delayed runnable that calls loadLearningCircles or
 * loadLectureChairs. Those loaders send a paged request and either append rows or replace them,
 * depending on mStartPageNo and mIsDownUpdate. A tapped lecture first goes through checkTrade, and
 * the boolean answer plus the lecture's state and owner decide which screen opens. The last
 * refresh time is kept in shared preferences under "search_list_update_time".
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

/**
 * Acts as its own back-button listener and as the list's refresh/load-more listener, so both pull
 * gestures lead into the same two loaders.
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView mLearningCircleLv;
    private TextView mTitleTv;
    private MyListViewAdapter<LearningCircle> mLearningCircleAdapter;
    private List<LearningCircle> mLearningCircleList;
    private MyListViewAdapter mHotAdapter;
    /**
     * 1-based index of the next page to request. It is reset to 1 on refresh and advanced only
     * when a non-empty page arrives, so a failed or empty page is asked for again on the next
     * load-more.
     */
    private int mStartPageNo = 1;
    /**
     * When true, the next non-empty page replaces the current rows instead of being appended to
     * them.
     */
    private boolean mIsDownUpdate = false;
    /**
     * Runs the delayed load runnables on the main thread; it is emptied in onDestroy.
     */
    private Handler mloadHandler;
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    /**
     * Search mode from the intent, compared with ChairSearchActivity's circle and lecture
     * constants. Any other value leaves the list without an adapter, and no load ever starts.
     */
    private int mState;
    /**
     * Circle filter for lecture searches; 0, the default when the extra is missing, means no
     * circleId parameter is sent.
     */
    private int mCircleId;
    private SimpleDateFormat mSimpleDateFormat;
    private boolean isFirstLoad = true;
    /**
     * Set when a loaded lecture has state 2 or 3, which makes each later onResume reload. Nothing
     * in this class clears it again.
     */
    private boolean isNeedFlush;
    private String mKeyWord;
    /**
     * Guards checkTrade so that only one check request is in flight; further taps meanwhile only
     * show a toast.
     */
    private boolean mIsChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_circles);
        mState = getIntent().getIntExtra("searchType", 0);
        mKeyWord = getIntent().getStringExtra("keyword");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mloadHandler = new Handler();
        // Formats both the displayed and the stored refresh time as year-month-day hour:minute.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on the first resume, and again on every resume once isNeedFlush has been set.
        if (isFirstLoad || isNeedFlush) {
            isFirstLoad = false;
            if (mState == ChairSearchActivity.CIRCLE_SRARCH) {
                loadLearningCircles();
            } else if (mState == ChairSearchActivity.LECTURE_SEARCH) {
                // Lecture reloads start from page 1 in replace mode, so resuming does not append
                // duplicate rows; the circle branch keeps the current page counter.
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadLectureChairs();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending refresh and load-more runnables so they cannot run against a destroyed
        // activity.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("搜索结果");

        mLearningCircleLv = (XListView) findViewById(R.id.lv_learning_circle);
        mLearningCircleLv.setPullLoadEnable(true);
        mLearningCircleLv.setXListViewListener(this);
        mLearningCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not treated as a data row, so data rows are read at position - 1;
                // tapping position 1 reads index 0.
                if (position == 0) {
                    return;
                }

                if (mState == ChairSearchActivity.CIRCLE_SRARCH) {
                    LearningCircle learningCircle = mLearningCircleList.get(position - 1);
                    if (learningCircle == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
                    intent.putExtra("circleId", learningCircle.getCircleId());
                    startActivity(intent);
                } else if (mState == ChairSearchActivity.LECTURE_SEARCH) {

                    NewChairs.LectureListEntity curLecture = mNewsChairsList.get(position - 1);

                    int lectureId = curLecture.getId();
                    // Lecture taps wait for a server check before navigating, while circle taps
                    // open the detail screen directly.
                    checkTrade(curLecture, String.valueOf(lectureId));

                }
            }
        });

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        // Shows the last saved refresh time, if there is one, before the first pull.
        String refreshTime = SPUtils.get("search_list_update_time", "");
        if (!TextUtils.isEmpty(refreshTime)) {
            mLearningCircleLv.setRefreshTime(refreshTime);
        }

        // Only the list and adapter for the current mode are created, and the loaders and click
        // handler use only those, so the other pair stays null.
        if (mState == ChairSearchActivity.CIRCLE_SRARCH) {
            mLearningCircleList = new ArrayList<>();
            mLearningCircleAdapter = new MyListViewAdapter<>(mContext, mLearningCircleList);
            mLearningCircleLv.setAdapter(mLearningCircleAdapter);
        } else if (mState == ChairSearchActivity.LECTURE_SEARCH) {
            mNewsChairsList = new ArrayList<>();
            mHotAdapter = new MyListViewAdapter<NewChairs.LectureListEntity>(mContext, mNewsChairsList);
            mLearningCircleLv.setAdapter(mHotAdapter);
        }

    }

    @Override
    public void onRefresh() {
        // After 1000 ms this resets the footer hint, switches to replace mode from page 1, and
        // reloads the current mode.
        mloadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mIsDownUpdate = true;
                mStartPageNo = 1;
                if (mState == ChairSearchActivity.CIRCLE_SRARCH) {
                    loadLearningCircles();
                } else if (mState == ChairSearchActivity.LECTURE_SEARCH) {
                    loadLectureChairs();
                }
                // Runs right after the request is queued rather than when it answers, so the pull
                // indicator stops before the data arrives.
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // After 1000 ms this requests page mStartPageNo with mIsDownUpdate left as it is, which is
        // normally false, so rows are appended.
        mloadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mState == ChairSearchActivity.CIRCLE_SRARCH) {
                    loadLearningCircles();
                } else if (mState == ChairSearchActivity.LECTURE_SEARCH) {
                    loadLectureChairs();
                }
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * Requests one page of circles matching mKeyWord, with "my" and "topFlag" sent as "0". The
     * handler merges the page into mLearningCircleList and sets the footer hint.
     */
    private void loadLearningCircles() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("my", "0");
        params.put("topFlag", "0");
        params.put("keyword", mKeyWord);
        StringJsonArrayRequest<LearningCircle> request = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().LEARNING_CIRCLE_LIST,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(SearchResultActivity.this);
                    }
                }, new StringJsonArrayRequest.Listener<LearningCircle>() {

            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                // A failed parse or missing data is shown as the end of the list, and the rows and
                // page counter stay unchanged.
                if (!Result.defaultParser(mContext, result, true) || result.getData() == null) {
                    mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    return;
                }
                List<LearningCircle> learningCircleList = result.getData();
                // An empty page leaves both the rows and the page counter as they were.
                if (learningCircleList.size() > 0) {
                    if (mIsDownUpdate) {
                        mLearningCircleList.clear();
                    }
                    mLearningCircleList.addAll(learningCircleList);
                    mStartPageNo++;
                }
                // Only a full page, exactly PAGE_SIZE rows, keeps the load-more hint. A shorter or
                // empty page hides it and shows the no-more-data text.
                if (learningCircleList.size() == HomeFragment.PAGE_SIZE) {
                    mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mLearningCircleLv.showFooterHint();
                } else {
                    mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mLearningCircleLv.hideFooterHint();
                }
                mLearningCircleAdapter.notifyDataSetChanged();
                // Cleared even after an empty page, so a refresh that returns nothing keeps the
                // old rows, and later pages are appended to them.
                mIsDownUpdate = false;
            }
        }, LearningCircle.class, params);
        addDefaultRequest(request);
    }


    /**
     * Requests one page of lectures for mKeyWord, optionally limited to mCircleId. It merges the
     * page into mNewsChairsList like the circle loader and also sets isNeedFlush from the lecture
     * states.
     */
    private void loadLectureChairs() {

        Map<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("keyword", mKeyWord);
        params.put("access_token", mAccessToken);

        if (mCircleId!=0){
            params.put("circleId",String.valueOf(mCircleId));
        }
        StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().LECTURE_LIST_EX, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(SearchResultActivity.this);
            }
        }, new StringJsonObjectRequest.Listener<NewChairs>() {

            @Override
            public void onResponse(ObjectResult<NewChairs> result) {
                // A null result shows the error toast. A failed parse or missing lecture list
                // returns without changing the footer or paging state.
                if (result == null) {
                    ToastUtil.showErrorData(SearchResultActivity.this);
                    return;
                }
                boolean isSuccess = Result.defaultParser(SearchResultActivity.this, result, true);
                NewChairs data = result.getData();
                if (!isSuccess || data == null || data.getLectureList() == null) {
                    return;
                }
                if (data.getLectureList().size() > 0) {
                    if (mIsDownUpdate) {
                        mNewsChairsList.clear();
                    }
                    mNewsChairsList.addAll(data.getLectureList());
                    mStartPageNo++;

                    // Any lecture on the page with state 2 or 3 sets isNeedFlush. For example,
                    // states [1, 3, 1] set it, while [1, 1] leave it as it was.
                    for (int i = 0; i < data.getLectureList().size(); i++) {
                        if (data.getLectureList().get(i).getState() == 2 || data.getLectureList().get(i).getState() == 3) {
                            isNeedFlush = true;
                        }
                    }
                    if (data.getLectureList().size() == HomeFragment.PAGE_SIZE) {
                        mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mLearningCircleLv.showFooterHint();
                    } else {
                        mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mLearningCircleLv.hideFooterHint();
                    }
                    mHotAdapter.notifyDataSetChanged();
                    mIsDownUpdate = false;
                } else {
                    mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }
            }
        }, NewChairs.class, params);
        addDefaultRequest(request);
    }

    /**
     * Stops both pull indicators and shows the previously saved time, or the current time when
     * none was saved, then saves the current time. The label therefore shows when the previous
     * refresh happened.
     */
    private void updateRefreshTime() {
        mLearningCircleLv.stopRefresh();
        mLearningCircleLv.stopLoadMore();
        String refreshTime = SPUtils.get("search_list_update_time", "");
        if (refreshTime == null || refreshTime.isEmpty()) {
            mLearningCircleLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mLearningCircleLv.setRefreshTime(refreshTime);
        }
        SPUtils.put("search_list_update_time", mSimpleDateFormat.format(new Date()));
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

    /**
     * Sends the lecture id with item type 1, then opens a screen chosen from the lecture's state,
     * its owner and the boolean answer. mIsChecking is set before the request and cleared on a
     * network error and after every response.
     */
    private void checkTrade(final NewChairs.LectureListEntity curLecture, final String lectureId) {
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", lectureId);
        params.put("itemType", String.valueOf(1));
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {

            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                // Navigation happens only when the default parser accepts the result; otherwise
                // nothing opens.
                if (Result.defaultParser(mContext, result, true)) {
                    // State 1 opens a self-learning screen: the payment screen when the answer is
                    // true, the plain one when it is false.
                    if (curLecture.getState() == 1) {
                        Intent intent;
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
                    } else {
                        // For any other state, the lecture's author, matched by comparing user ids
                        // as strings, gets the lecturer room whatever the answer. Everyone else
                        // gets the payment screen on true or the live room on false.
                        if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                            Intent i;
                            i = new Intent(mContext, LecturerLiveRoomActivity.class);
                            i.putExtra("lectureId", lectureId);
                            i.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            i.putExtra("lectureTitle", curLecture.getName());
                            i.putExtra("lectureDesc", curLecture.getDescription());
                            startActivity(i);
                        } else {
                            Intent i;
                            if (result.getData()) {
                                i = new Intent(mContext, PayLiveLectureActivity.class);
                            } else {
                                i = new Intent(mContext, LiveRoomActivity.class);
                            }
                            i.putExtra("lectureId", lectureId);
                            i.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            i.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                            i.putExtra("lectureTitle", curLecture.getName());
                            i.putExtra("lectureDesc", curLecture.getDescription());
                            i.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            i.putExtra("state", curLecture.getState());
                            i.putExtra("circleId", curLecture.getCircleId());
                            startActivity(i);
                        }
                    }

                }
                // Cleared outside the parse check, so a rejected result also frees the guard.
                mIsChecking = false;
            }
        }, Boolean.class, params);
        addDefaultRequest(request);
    }
}
