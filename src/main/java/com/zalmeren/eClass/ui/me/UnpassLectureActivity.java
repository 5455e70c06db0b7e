/*
 * Shows a paged list of lectures that the server marks as unpassed, filtered by circle and by
 * optional time ranges read from the launching intent. getUnpassLecture requests the page in
 * mStartPageNo, and its response appends entries to the list behind the adapter and advances the
 * page. Pull-to-refresh and load-more post delayed tasks on mLoadHandler that reset or keep the
 * page counter, request again, then call onLoad to stop the list indicators and store the update
 * time through SPUtils. Tapping an entry runs checkTrade, which asks the server whether the item
 * needs a trade and then opens a pay, self-learning, lecturer or live-room screen.
 */
package com.zalmeren.eClass.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.CircleFragment;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.ToastUtil;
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

public class UnpassLectureActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private LinearLayout mReturnBtn;
    private TextView mTitle;
    private XListView mShowLecturesLv;
    private MyListViewAdapter<NewChairs.LectureListEntity> mChairsAdapter;

    private Handler mLoadHandler;

    /**
     * One-based page sent as "index". Refresh resets it to 1, and only a successful non-empty page
     * increments it.
     */
    private int mStartPageNo = 1;

    private List<NewChairs.LectureListEntity> mNewsChairsList;
    /**
     * Set by onRefresh so the next non-empty response replaces the list instead of appending to
     * it. It is cleared once the list has been cleared.
     */
    private boolean ismDownUpdate = false;
    private SimpleDateFormat mDateFormat;


    /**
     * Defaults to 0 when the intent has no "circleId". checkTrade adds the circle parameters only
     * when the id is above 0.
     */
    private long mCircleId; //全部圈子ID为0
    /**
     * Optional filters. A range is sent only when both ends of its pair are non-empty, so one
     * missing end drops the whole range.
     */
    private String mStartTimeStr;
    private String mStopTimeStr;
    private String mPubStartTimeStr;
    private String mPubStopTimeStr;
    /**
     * True while a trade check is in flight, so extra taps show a toast instead of sending
     * parallel requests. Both the error and the response callback clear it.
     */
    private boolean mIsChecking = false;


    /**
     * List index of the last tapped entry. It is kept in a field because the response callback
     * reads it later and passes it as "position".
     */
    private int mLecturePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_lecture);
        mCircleId = getIntent().getLongExtra("circleId", 0);
        mStartTimeStr = getIntent().getStringExtra("startTimeStr");
        mStopTimeStr = getIntent().getStringExtra("stopTimeStr");
        mPubStartTimeStr = getIntent().getStringExtra("pubStartTimeStr");
        mPubStopTimeStr = getIntent().getStringExtra("pubStopTimeStr");
        mLoadHandler = new Handler();
        // Minute-precision format for the refresh time shown in the list and stored under
        // "all_lecture_update_time".
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
    }

    @Override
    public void onClick(View v) {

    }

    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText("未通过讲座");
        mNewsChairsList = new ArrayList<>();
        // The adapter is built over mNewsChairsList, and each response that changes the list is
        // followed by notifyDataSetChanged.
        mChairsAdapter = new MyListViewAdapter<>(this, mNewsChairsList);
        mShowLecturesLv = (XListView) findViewById(R.id.lv_favorite_lecture);
        mShowLecturesLv.setXListViewListener(this);
        mShowLecturesLv.setAdapter(mChairsAdapter);
        // Enables the load-more footer so that onLoadMore can fire.
        mShowLecturesLv.setPullLoadEnable(true);
        mShowLecturesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored and later positions shift down by one. For example,
                // tapping position 3 reads list index 2.
                if (position != 0) {
                    mLecturePosition = position - 1;
                    NewChairs.LectureListEntity curLecture = mNewsChairsList.get(mLecturePosition);
                    // Item type 1 is sent with the lecture id. The last two counts are passed as
                    // 0.
                    checkTrade(1, String.valueOf(curLecture.getId()), curLecture, 0, 0);
                }
            }
        });
        // The first page is requested as soon as the view is set up.
        getUnpassLecture();

        // Shows the last stored refresh time in the list, if one was saved.
        String time = SPUtils.get("all_lecture_update_time", "");
        if (time != null && !time.isEmpty()) {
            mShowLecturesLv.setRefreshTime(time);
        }

    }

    private void checkTrade(final int itemType, final String itemId, final NewChairs.LectureListEntity curLecture, int lectureCount, int textCount) {
        // A second tap during a pending check only shows a toast and sends no request.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("access_token", LoginHelper.getAccessToken());
        parameters.put("itemId", itemId);
        parameters.put("itemType", String.valueOf(itemType));
        // Scopes the trade check to the circle with type "3", but only for a positive circle id.
        if (mCircleId > 0) {
            parameters.put("typeId", String.valueOf(mCircleId));
            parameters.put("type", "3");
        }
        StringJsonObjectRequest<Boolean> checkTradeRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                // Navigation happens only when defaultParser reports success. The flag is cleared
                // either way, so a failed check still allows a new tap.
                boolean flag = Result.defaultParser(mContext, result, true);
                mIsChecking = false;
                if (flag) {
                    // The inline comment marks state 1 as on-demand. A true data value opens the
                    // pay screen with goodsId, and false opens the self-learning screen with the
                    // list position.
                    if (curLecture.getState() == 1) { //判断是否是点播
                        Intent intent;
                        if (result.getData()) {
                            intent = new Intent(mContext, PaySelfLearningActivity.class);
                            intent.putExtra("goodsId", curLecture.getGoodsId());
                        } else {
                            intent = new Intent(mContext, SelfLearningActivity.class);
                            intent.putExtra("position", mLecturePosition);
                        }
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        intent.putExtra("circleId", (int) mCircleId);
                        startActivity(intent);
                    } else if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                        Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                        intent.putExtra("lectureId", itemId);
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("position", mLecturePosition);
                        startActivity(intent);
                    } else {
                        Intent intent;
                        if (result.getData()) {
                            intent = new Intent(mContext, PayLiveLectureActivity.class);
                            intent.putExtra("goodsId", curLecture.getGoodsId());
                        } else {
                            intent = new Intent(mContext, LiveRoomActivity.class);
                            intent.putExtra("position", mLecturePosition);
                        }
                        intent.putExtra("lectureId", itemId);
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        intent.putExtra("state", curLecture.getState());
                        intent.putExtra("circleId", (int) mCircleId);
                        startActivity(intent);
                    }
                }
            }
        }, Boolean.class, parameters);
        addDefaultRequest(checkTradeRequest);
    }

    private void getUnpassLecture() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("index", String.valueOf(mStartPageNo));
        // Page size comes from CircleFragment.DEFAULT_SHOW_LECTURE_COUNT. The "circleId" parameter
        // is always sent, and it is 0 when no circle was given.
        parameters.put("rows", String.valueOf(CircleFragment.DEFAULT_SHOW_LECTURE_COUNT));
        parameters.put("circleId", String.valueOf(mCircleId));
        parameters.put("onlyUnpass", "1"); // 1表示获取未通过讲座
        parameters.put("access_token", mAccessToken);
        if (!TextUtils.isEmpty(mStartTimeStr) && !TextUtils.isEmpty(mStopTimeStr)) {
            parameters.put("startTime", mStartTimeStr);
            parameters.put("endTime", mStopTimeStr);
        }
        if (!TextUtils.isEmpty(mPubStartTimeStr) && !TextUtils.isEmpty(mPubStopTimeStr)) {
            parameters.put("publishStartTime", mPubStartTimeStr);
            parameters.put("publishEndTime", mPubStopTimeStr);
        }
        StringJsonObjectRequest<NewChairs> chairListRequest = new StringJsonObjectRequest<NewChairs>(
                MyApplication.getInstance().getConfig().LECTURE_LIST_EX,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(UnpassLectureActivity.this);
                    }
                },
                new StringJsonObjectRequest.Listener<NewChairs>() {
                    @Override
                    public void onResponse(ObjectResult<NewChairs> result) {
                        boolean flag = Result.defaultParser(UnpassLectureActivity.this, result, true);
                        NewChairs mNewsChairs = result.getData();
                        // Only a successful, non-empty page changes the list or the page counter.
                        // On failure or an empty page, mStartPageNo stays the same, so the next
                        // load-more asks for the same page again.
                        if (flag && mNewsChairs != null && mNewsChairs.getLectureList() != null
                                && mNewsChairs.getLectureList().size() > 0) {
                            // The clear waits until new data arrives, so old entries stay visible
                            // during a refresh. If the refresh returns nothing, the old entries
                            // remain in the list.
                            if (ismDownUpdate) {
                                mNewsChairsList.clear();
                                ismDownUpdate = false;
                            }
                            mNewsChairsList.addAll(mNewsChairs.getLectureList());
                            // A page with fewer than 12 entries counts as the last page. For
                            // example, 5 entries show the no-data footer, while 12 entries show
                            // the normal hint and allow another load.
                            if (mNewsChairs.getLectureList().size() < 12) {
                                mShowLecturesLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                            } else {
                                mShowLecturesLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            }
                            mStartPageNo++;
                        } else {
                            mShowLecturesLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                        }
                        // Runs on every response, including failures, so the view always matches
                        // the current list.
                        mChairsAdapter.notifyDataSetChanged();
                    }
                }, NewChairs.class, parameters);
        addDefaultRequest(chairListRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending delayed refresh or load tasks so they don't run after the activity is
        // destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, the footer is reset, the page goes back to 1 and ismDownUpdate
        // marks the next response to replace the list.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mShowLecturesLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                ismDownUpdate = true;
                getUnpassLecture();
                // onLoad runs right after the request is queued, so the indicators stop without
                // waiting for the response.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Load-more requests the current mStartPageNo, which the last successful page has already
        // advanced.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getUnpassLecture();
                onLoad();
            }
        }, 1000);
    }

    private void onLoad() {
        mShowLecturesLv.stopRefresh();
        mShowLecturesLv.stopLoadMore();
        // The list shows the previously stored time, or now if nothing is stored yet, and then now
        // is saved. Each refresh therefore displays the time of the refresh before it.
        String time = SPUtils.get("all_lecture_update_time", "");
        if (time!=null&&!time.isEmpty()){
            mShowLecturesLv.setRefreshTime(time);
        }else {
            mShowLecturesLv.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("all_lecture_update_time", mDateFormat.format(new Date()));
    }
}
