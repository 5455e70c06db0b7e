/*
 * Lists the signed-in user's lectures in an XListView with pull-to-refresh and load-more, paging
 * through index/rows parameters. loadData() runs one page request at a time, guarded by
 * mIsLoadingLectures, appends the results to the adapter's list and advances mStartPageNo. A
 * pull-down resets the page to 1 and sets mIsDownUpdate so the next non-empty response replaces
 * the rows. A tap opens a self-learning screen for state 1, the lecturer room when the user owns
 * the lecture, or the audience live room otherwise. The last refresh time is kept in shared
 * preferences.
 */
package com.zalmeren.eClass.ui.me;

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
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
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

public class MyLectureActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private TextView mTitle;
    private LinearLayout mReturnBtn;
    private XListView mMyLectureLv;

    /**
     * Backing list shared with the adapter. It is mutated in place and followed by
     * notifyDataSetChanged().
     */
    private List<NewChairs.LectureListEntity> mMyLectureList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;
    /**
     * 1-based index of the next page to request, advanced only after a successful non-empty page.
     */
    private int mStartPageNo = 1;
    private boolean mIsLoadingLectures = false;

    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;
    /**
     * Set by onRefresh so the next non-empty response clears the old rows first. An empty or
     * failed response leaves it set.
     */
    private boolean mIsDownUpdate = false;

    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.my_lecture_title);

        mMyLectureList = new ArrayList<>();
        mLectureAdapter = new MyListViewAdapter<NewChairs.LectureListEntity>(this, mMyLectureList);
        mMyLectureLv = (XListView) findViewById(R.id.lv_my_lecture);
        mMyLectureLv.setAdapter(mLectureAdapter);
        mMyLectureLv.setPullLoadEnable(true);
        mMyLectureLv.setXListViewListener(this);
        mMyLectureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list's header row, so data rows are offset by one. For
                // example, tapping position 3 opens mMyLectureList.get(2).
                if (position == 0) {
                    return;
                }
                NewChairs.LectureListEntity addLecture = mMyLectureList.get(position - 1);
                // State 1 goes to self-learning with isMyLecture set; every other state goes to a
                // live room.
                if (addLecture.getState() == 1) {
                    Intent intent = new Intent(MyLectureActivity.this, SelfLearningActivity.class);
                    intent.putExtra("lectureId", String.valueOf(addLecture.getId()));
                    intent.putExtra("liveId", String.valueOf(addLecture.getLiveId()));
                    intent.putExtra("lectureTitle", addLecture.getName());
                    intent.putExtra("lectureDesc", addLecture.getDescription());
                    intent.putExtra("lectureCoverUrl", addLecture.getCoverurl());
                    intent.putExtra("isMyLecture", true);
                    startActivity(intent);
                } else {
                    // Ownership test: the lecture's user id, converted to a string, is compared
                    // with the logged-in user's id.
                    if (String.valueOf(addLecture.getUserId()).equals(mLoginUser.getUserId())) {
                        Intent intent = new Intent(MyLectureActivity.this, LecturerLiveRoomActivity.class);
                        intent.putExtra("lectureId", String.valueOf(addLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(addLecture.getLiveId()));
                        intent.putExtra("lectureTitle", addLecture.getName());
                        intent.putExtra("lectureDesc", addLecture.getDescription());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyLectureActivity.this, LiveRoomActivity.class);
                        intent.putExtra("lectureId", String.valueOf(addLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(addLecture.getLiveId()));
                        // Only the audience branch passes a start time (formatted by
                        // DateFormatUtil) and the lecture state.
                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(addLecture.getStarttime()));
                        intent.putExtra("lectureTitle", addLecture.getName());
                        intent.putExtra("lectureDesc", addLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", addLecture.getCoverurl());
                        intent.putExtra("state", addLecture.getState());
                        startActivity(intent);
                    }
                }
            }
        });

        // Shows the previously stored refresh time before any load has finished.
        String date = SPUtils.get("my_lecture_update_time", "");
        if (date != null && !date.isEmpty()) {
            mMyLectureLv.setRefreshTime(date);
        }
    }

    private void loadData() {
        if (mIsLoadingLectures) {
            return;
        }
        mIsLoadingLectures = true;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // The page index and page size (HomeFragment.PAGE_SIZE) select which slice of the user's
        // lectures the server returns.
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        StringJsonObjectRequest request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LECTURE_MY,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsLoadingLectures = false;
                    }
                },
                new StringJsonObjectRequest.Listener<NewChairs>() {
                    @Override
                    public void onResponse(ObjectResult<NewChairs> newChairsObjectResult) {
                        // On a null result the guard is released and the footer is left unchanged.
                        if (newChairsObjectResult == null) {
                            ToastUtil.showErrorData(mContext);
                            mIsLoadingLectures = false;
                            return;
                        }
                        boolean isSuccess = Result.defaultParser(mContext, newChairsObjectResult, true);
                        NewChairs newChairs = newChairsObjectResult.getData();
                        // A failed parse, null data or an empty page all show the "no more data"
                        // footer. The page number is not advanced, so the next load-more asks for
                        // the same page again.
                        if (isSuccess && newChairs != null && newChairs.getLectureList() != null &&
                                newChairs.getLectureList().size() > 0) {
                            if (mIsDownUpdate) {
                                mMyLectureList.clear();
                                mIsDownUpdate = false;
                            }
                            mMyLectureList.addAll(newChairs.getLectureList());
                            mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mStartPageNo++;
                        } else {
                            mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        }
                        mLectureAdapter.notifyDataSetChanged();
                        mIsLoadingLectures = false;
                    }
                }, NewChairs.class, params);
        ((BaseActivity) mContext).addDefaultRequest(request);
    }

    /**
     * Stops both list animations. It then shows the stored time (or now, when none is stored) and
     * afterwards stores now. As a result, the time displayed belongs to the previous refresh, not
     * this one.
     */
    private void onLoad() {
        mMyLectureLv.stopRefresh();
        mMyLectureLv.stopLoadMore();
        String date = SPUtils.get("my_lecture_update_time", "");
        if (date != null && !date.isEmpty()) {
            mMyLectureLv.setRefreshTime(date);
        } else {
            mMyLectureLv.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("my_lecture_update_time", mDateFormat.format(new Date()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_lecture);
        mLoadHandler = new Handler();
        // The same pattern is used for the displayed time and for the stored time.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        loadData();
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
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending delayed refresh/load-more runnables, including a refresh that keeps
        // re-posting itself.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        // After a 1 s delay, waits in further 1 s steps while a load is running, then restarts
        // from page 1 with mIsDownUpdate set.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadingLectures) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadData();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // If a load is already running, loadData() returns at once, but onLoad() still stops the
        // animations.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                onLoad();
            }
        }, 1000);
    }
}
