/*
 * Shows the lectures of one learning circle as a paged pull-to-refresh list and opens the matching
 * lecture screen when a row is tapped. onCreate reads the circle id, builds the list and fetches
 * page one. The list view's refresh and load-more callbacks post delayed calls back into the same
 * loader. The page index, the refresh flag and the list behind the adapter are shared between
 * those callbacks and the network reply, which appends or replaces rows and sets the footer. The
 * last refresh time is kept through SPUtils under a fixed key.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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

/**
 * Desc 学习圈讲座页面
 */
public class LearningCircleLecutresActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener
{
    private XListView mCircleLectureLv;
    private MyListViewAdapter<NewChairs.LectureListEntity> mCircleLectureAdapter;
    /**
     * The adapter reads this list directly, so it is changed in place and the adapter is notified;
     * it is never replaced.
     */
    private List<NewChairs.LectureListEntity> mCircleLectureList;

    private Handler mloadHandler;
    /**
     * A 1-based page index sent as the index parameter. It advances only after a non-empty page,
     * and onRefresh resets it to 1.
     */
    private int mStartPageNo = 1;
    /**
     * Set by onRefresh so the next reply replaces the list instead of appending to it.
     */
    private boolean mIsDownUpdate = false;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * The circle whose lectures are listed, read from the circleId intent extra. It is 0 when the
     * extra is absent, and then loadCircleLectures sends nothing.
     */
    private int mCircleId;

    private void initView()
    {
        TextView mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.circle_lectures);

        mCircleLectureLv = (XListView) findViewById(R.id.lv_circle_lecture);

        mCircleLectureList = new ArrayList<>();
        mCircleLectureAdapter = new MyListViewAdapter<>(mContext,
                mCircleLectureList);

        mCircleLectureLv.setAdapter(mCircleLectureAdapter);
        mCircleLectureLv.setXListViewListener(this);
        mCircleLectureLv
                .setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id)
                    {
                        // Positions here are one ahead of the data list: position 0 is not a
                        // lecture row, and position n maps to index n - 1.
                        if (position == 0) {
                            return;
                        }

                        NewChairs.LectureListEntity lecture = mCircleLectureList
                                .get(position - 1);
                        int lectureId = lecture.getId();

                        // State 1 opens the self-learning screen. Any other state opens a live
                        // room, chosen by whether the current user owns the lecture.
                        if (lecture.getState() == 1) {
                            Intent intent = new Intent(mContext,
                                    SelfLearningActivity.class);
                            intent.putExtra("lectureId",
                                    String.valueOf(lecture.getId()));
                            intent.putExtra("liveId",
                                    String.valueOf(lecture.getLiveId()));
                            intent.putExtra("lectureTitle", lecture.getName());
                            intent.putExtra("lectureDesc",
                                    lecture.getDescription());
                            intent.putExtra("lectureCoverUrl",
                                    lecture.getCoverurl());
                            intent.putExtra("circleId", mCircleId);
                            startActivity(intent);
                        }
                        else {
                            // The lecture's numeric user id is turned into a string before the
                            // compare, so the two ids must print identically to match.
                            if (String.valueOf(lecture.getUserId())
                                    .equals(mLoginUser.getUserId())) {
                                Intent intent = new Intent(mContext,
                                        LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", "" + lectureId);
                                intent.putExtra("liveId",
                                        String.valueOf(lecture.getLiveId()));
                                intent.putExtra("lectureTitle",
                                        lecture.getName());
                                intent.putExtra("lectureDesc",
                                        lecture.getDescription());
                                intent.putExtra("circleId", mCircleId);
                                startActivity(intent);
                            }
                            else {
                                Intent intent = new Intent(mContext,
                                        LiveRoomActivity.class);
                                intent.putExtra("lectureId",
                                        String.valueOf(lectureId));
                                intent.putExtra("liveId",
                                        String.valueOf(lecture.getLiveId()));
                                // Only the audience room gets a start time and the state. The
                                // start time is formatted by DateFormatUtil from the lecture's raw
                                // value.
                                intent.putExtra("startTime",
                                        DateFormatUtil.getLivingStartTime(
                                                lecture.getStarttime()));
                                intent.putExtra("lectureTitle",
                                        lecture.getName());
                                intent.putExtra("lectureDesc",
                                        lecture.getDescription());
                                intent.putExtra("lectureCoverUrl",
                                        lecture.getCoverurl());
                                intent.putExtra("state", lecture.getState());
                                intent.putExtra("circleId", mCircleId);
                                startActivity(intent);
                            }
                        }
                    }
                });

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    /**
     * Sends one page request for the given circle. The reply listener reads mIsDownUpdate when the
     * reply arrives to decide whether to replace or extend the list.
     */
    private void loadCircleLectures(int circleId)
    {
        if (circleId == 0) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("circleId", String.valueOf(circleId));

        StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CIRCLE_LECTURE_LIST,
                new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On a network error only a toast is shown; the list, the page index and
                        // the refresh flag keep their values.
                        ToastUtil.showErrorData(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<NewChairs>()
        {
            @Override
            public void onResponse(ObjectResult<NewChairs> result)
            {
                // When defaultParser rejects the reply, the method returns before touching the
                // list. mIsDownUpdate then stays set, so the next handled reply still clears the
                // list.
                if (!Result.defaultParser(mContext, result, true)) {
                    return;
                }

                NewChairs chairs = result.getData();
                // An absent page is handled as an empty one: the page index stays, and the footer
                // switches to no-more-data.
                List<NewChairs.LectureListEntity> lectureList = chairs == null
                        || chairs.getLectureList() == null
                        ? new ArrayList<NewChairs.LectureListEntity>()
                        : chairs.getLectureList();
                // The list is cleared even when the new page is empty, so a refresh that returns
                // nothing leaves the list empty.
                if (mIsDownUpdate) {
                    mCircleLectureList.clear();
                }
                // For example, on page 2 a reply with items adds them and moves the index to 3. An
                // empty reply leaves it at 2, so the next load-more asks for page 2 again.
                if (lectureList.size() > 0) {
                    mCircleLectureList.addAll(lectureList);
                    ++mStartPageNo;
                }

                // A page exactly PAGE_SIZE long means more may follow, so the load-more hint
                // stays. Any shorter page, including an empty one, switches the footer to
                // no-more-data.
                if (lectureList.size() == HomeFragment.PAGE_SIZE) {
                    mCircleLectureLv.resetFooterContent(
                            getString(R.string.xlistview_footer_hint_normal));
                    mCircleLectureLv.showFooterHint();
                }
                else {
                    mCircleLectureLv.resetFooterContent(getString(
                            R.string.xlistview_footer_hint_no_more_data));
                    mCircleLectureLv.hideFooterHint();
                }
                mCircleLectureAdapter.notifyDataSetChanged();
                // Cleared once the reply is handled.
                mIsDownUpdate = false;
            }
        }, NewChairs.class, params);
        addDefaultRequest(request);
    }

    /**
     * Stops both indicators and shows the time saved by the previous call, or the current time on
     * the very first call. It then stores the current time for the next call.
     */
    private void updateRefreshTime()
    {
        // This runs straight after the request is queued, so the indicators stop before the reply
        // arrives.
        mCircleLectureLv.stopRefresh();
        mCircleLectureLv.stopLoadMore();
        String time = SPUtils.get("circle_lecture_list_update_time", "");
        if (null == time || time.isEmpty()) {
            mCircleLectureLv
                    .setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        else {
            mCircleLectureLv.setRefreshTime(time);
        }
        SPUtils.put("circle_lecture_list_update_time",
                mSimpleDateFormat.format(new Date()));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_circle_lecutres);

        mCircleId = getIntent().getIntExtra("circleId", 0);

        mloadHandler = new Handler();
        // Minute precision, the same pattern used for every time saved under the refresh-time key.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        loadCircleLectures(mCircleId);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops delayed loads still waiting in the handler, so none runs after the activity is
        // destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLoadMore()
    {
        // Load-more keeps the current page index and refresh flag, so the reply is appended after
        // one second.
        mloadHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadCircleLectures(mCircleId);
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh()
    {
        mloadHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mCircleLectureLv.resetFooterContent(
                        getString(R.string.xlistview_footer_hint_normal));
                // The flag and the page reset must come before the load, so the request asks for
                // page 1 and its reply replaces the list.
                mIsDownUpdate = true;
                mStartPageNo = 1;
                loadCircleLectures(mCircleId);
                updateRefreshTime();
            }
        }, 1000);
    }
}
