/*
 * Shows a paged list of lectures for one category, with pull-to-refresh and load-more.
 * loadNewsChairs is the only fetch path. While a load runs, ismloadingChairs blocks further calls.
 * Each load requests page mStartPageNo, appends a non-empty page and moves to the next page, or
 * switches the footer to "no more data". Refresh resets the page to 1 and sets ismDownUpdate, so
 * the next non-empty response replaces the list instead of appending to it. onLoad stops the
 * list's indicators and updates the stored refresh time. Item taps open the self-learning screen,
 * the lecturer's live room or the student live room, depending on state and ownership.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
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

public class ChairSortDetailActivity extends BaseActivity implements View.OnClickListener, XListView
        .IXListViewListener, ViewPager.OnPageChangeListener {

    private ImageView mReturnBtn;
    private TextView mTitle;
    private int mClassifyId;
    private String mClassifyName;
    private XListView mLiveOrLearningLv;
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mChairsAdapter;
    private Handler mloadHandler;
    private SimpleDateFormat sdf;
    private int mStartPageNo = 1;
    private boolean ismloadingChairs = false;
    private boolean ismDownUpdate = false;
    private final int CLASSIFYID_NORMAL = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_learning);
        if(getIntent()!=null){
            // If the intent has no "classifyId", getInt returns 0. A missing name, or the
            // all-categories name, also forces the id to 0, and that 0 is what is sent as
            // classifyId.
            mClassifyId=getIntent().getExtras().getInt("classifyId");
            mClassifyName=getIntent().getStringExtra("name");
            if(mClassifyName==null||mClassifyName.equals("全部")){
                mClassifyId=0;
            }
        }
        initView();
        setListener();
        setData();

    }
    private void initView() {
        mReturnBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(mClassifyName);
        mLiveOrLearningLv = (XListView) findViewById(R.id.lv_live_learning);
        mNewsChairsList = new ArrayList<>();
        mChairsAdapter = new MyListViewAdapter<NewChairs.LectureListEntity>(this,
                mNewsChairsList);
        mLiveOrLearningLv.setAdapter(mChairsAdapter);

        // Turns on the load-more footer, so scrolling to the end calls onLoadMore; this activity
        // receives both refresh and load-more callbacks.
        mLiveOrLearningLv.setPullLoadEnable(true);
        mLiveOrLearningLv.setXListViewListener(this);
        mloadHandler = new Handler();
        // Refresh times are formatted with minute precision, and the same pattern is used for the
        // value stored in SPUtils.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    /**
     * 加载直播课程
     */
    private void loadNewsChairs() {
        // Overlapping calls are dropped. The flag is cleared on each way out: transport error,
        // null result, and after any parsed response.
        if (ismloadingChairs) {
            return;
        }
        ismloadingChairs = true;
        Map<String, String> params = new HashMap<>();
        // index is the 1-based page number and rows is the shared page size from HomeFragment.
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("queryType", String.valueOf(HomeFragment.SORT_SEARCH_LECTURER));
        params.put("classifyId", String.valueOf(mClassifyId));
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonObjectRequest<NewChairs>(MyApplication.getInstance().getConfig().LECTURE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(ChairSortDetailActivity.this);
                        ismloadingChairs = false;
                    }
                }, new StringJsonObjectRequest.Listener<NewChairs>() {
            @Override
            public void onResponse(ObjectResult<NewChairs> object) {
                if (object == null) {
                    ToastUtil.showErrorData(ChairSortDetailActivity.this);
                    ismloadingChairs = false;
                    return;
                }
                boolean result = Result.defaultParser(ChairSortDetailActivity.this, object, true);
                NewChairs data = object.getData();
                if (result && data != null &&  data.getLectureList() != null
                        && data.getLectureList().size() > 0) {
                    // The old items are cleared only once a non-empty page arrives, so a refresh
                    // that fails or returns nothing keeps the current list, and ismDownUpdate
                    // stays true until a later success.
                    if (ismDownUpdate) {
                        mNewsChairsList.clear();
                        ismDownUpdate = false;
                    }
                    mNewsChairsList.addAll(data.getLectureList());
                    mLiveOrLearningLv.resetFooterContent(getString(R.string
                            .xlistview_footer_hint_normal));
                    // For example, after page 1 loads mStartPageNo becomes 2 and the next
                    // load-more asks for index 2. An empty page leaves the number unchanged, so
                    // the next load-more asks for the same page again.
                    mStartPageNo++;
                } else {
                    mLiveOrLearningLv.resetFooterContent(getString(R.string
                            .xlistview_footer_hint_no_more_data));
                }
                mChairsAdapter.notifyDataSetChanged();
                ismloadingChairs = false;
            }
        }, NewChairs.class, params));
    }

    private void setListener() {
        mLiveOrLearningLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int
                    postition, long id) {
                // XListView counts its header as position 0, so the data item at index i appears
                // at position i + 1. For example, tapping position 3 opens mNewsChairsList.get(2).
                if (postition == 0) {
                    return;//当选中头部时会回调这个 改成让头部不能被选中
                }
                NewChairs.LectureListEntity allChairsList = mNewsChairsList.get(postition - 1);
                // State 1 always opens the self-learning screen. For other states, the lecture's
                // owner id, converted to a string, is compared with the logged-in user's id: the
                // owner gets the lecturer room, and anyone else gets the student room, which also
                // receives the start time and state.
                if (allChairsList.getState() == 1) {//未直播 学习中
                    Intent intent = new Intent(ChairSortDetailActivity.this, SelfLearningActivity
                            .class);
                    intent.putExtra("lectureId", String.valueOf(allChairsList.getId()));
                    intent.putExtra("liveId", String.valueOf(allChairsList.getLiveId()));
                    intent.putExtra("lectureTitle", allChairsList.getName());
                    intent.putExtra("lectureDesc", allChairsList.getDescription());
                    intent.putExtra("lectureCoverUrl", allChairsList.getCoverurl());
                    startActivity(intent);
                } else if (String.valueOf(allChairsList.getUserId()).equals(mLoginUser.getUserId())) {//讲师
                    Intent intent = new Intent(ChairSortDetailActivity.this, LecturerLiveRoomActivity.class);
                    intent.putExtra("lectureId", String.valueOf(allChairsList.getId()));
                    intent.putExtra("liveId", String.valueOf(allChairsList.getLiveId()));
                    intent.putExtra("lectureTitle", allChairsList.getName());
                    intent.putExtra("lectureDesc", allChairsList.getDescription());
                    startActivity(intent);
                } else {//学生
                    Intent intent = new Intent(ChairSortDetailActivity.this, LiveRoomActivity.class);
                    intent.putExtra("lectureId", String.valueOf(allChairsList.getId()));
                    intent.putExtra("liveId", String.valueOf(allChairsList.getLiveId()));
                    intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(allChairsList.getStarttime()));
                    intent.putExtra("lectureTitle", allChairsList.getName());
                    intent.putExtra("lectureDesc", allChairsList.getDescription());
                    intent.putExtra("lectureCoverUrl", allChairsList.getCoverurl());
                    intent.putExtra("state", allChairsList.getState());
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onLoadMore() {
        // loadNewsChairs only queues the request, so onLoad stops the footer spinner one second
        // after the gesture, usually before the response arrives.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNewsChairs();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a load is still running, the refresh re-posts this same runnable every second
                // until it finishes. This keeps the page reset and list clear from interfering
                // with a response that is still pending.
                if (ismloadingChairs) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                // The footer is reset because a previous "no more data" state no longer applies
                // once paging starts again from page 1.
                mLiveOrLearningLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                ismDownUpdate = true;
                loadNewsChairs();
                onLoad();
            }
        }, 1000);
    }

    private void onLoad() {
        mLiveOrLearningLv.stopRefresh();
        mLiveOrLearningLv.stopLoadMore();
        // The label first shows the stored time of the previous load, and only afterwards is the
        // current time saved. On the very first load with no stored time, the current time is
        // shown.
        String mTime = SPUtils.get("chair_sort_update_time", "");
        if (mTime != null && !mTime.isEmpty()) {
            mLiveOrLearningLv.setRefreshTime(mTime);
        } else {
            mLiveOrLearningLv.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("chair_sort_update_time", sdf.format(new Date()));
    }
    private void setData(){
        // The first load shows the stored time only if one exists and does not call onLoad, so the
        // stored time is not updated by the initial load.
        String mTime = SPUtils.get("chair_sort_update_time", "");
        if (mTime != null && !mTime.isEmpty()) {
            mLiveOrLearningLv.setRefreshTime(mTime);
        }
        loadNewsChairs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_actionbar_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending load or refresh runnables, including a refresh that keeps re-posting
        // itself, so none of them run after the activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }



}
