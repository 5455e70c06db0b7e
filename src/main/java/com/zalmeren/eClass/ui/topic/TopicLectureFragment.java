/*
 * Lists the lectures of one topic page by page and, when one is tapped, asks the server about that
 * lecture before opening the matching screen. loadLectureList fetches the page numbered by
 * mStartPageNo and appends it, or replaces the list after a pull-down refresh flagged by
 * mIsDownUpdate. onRefresh and onLoadMore run it after a one-second delay on mloadHandler and then
 * call updateRefreshTime. checkTrade is guarded by mIsChecking and records the lecture in the
 * application-wide activity array. It then either broadcasts a finish request for the screens
 * stacked above an earlier entry for the same live, or starts a live, lecturer or self-learning
 * activity.
 */
package com.zalmeren.eClass.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.home.HomeFragment;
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

/**
 * Implements XListView.IXListViewListener so that pull-down and pull-up gestures on the list reach
 * onRefresh and onLoadMore.
 */
public class TopicLectureFragment extends EasyFragment implements View.OnClickListener, XListView.IXListViewListener {

    private BaseActivity mBaseActivity;
    /**
     * Posts the delayed refresh and load-more runnables; onDestroy clears whatever is still
     * pending on it.
     */
    private Handler mloadHandler;
    /**
     * Formats refresh times as year-month-day hours:minutes, both for the list header and for the
     * value kept in SPUtils.
     */
    private SimpleDateFormat mSimpleDateFormat;

    private TextView mPrivateNumTv;
    private XListView mTopicLectureLv;
    private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;
    private List<NewChairs.LectureListEntity> mLectureList;

    private String mTopicId;
    /**
     * Set by onRefresh so that the next non-empty response replaces the list instead of appending
     * to it; cleared after any response that carries a lecture list.
     */
    private boolean mIsDownUpdate = false;
    /**
     * Page index sent as "index"; it starts at 1 and advances only when a page arrives with at
     * least one lecture, so an empty page is requested again on the next load-more.
     */
    private int mStartPageNo = 1;
    /**
     * Circle id from the arguments, 0 when absent; the viewer screens receive it only when it is
     * above 0.
     */
    private int mCircleId;
    /**
     * True while a trade check request is in flight; further taps are refused until that request
     * succeeds or fails.
     */
    private boolean mIsChecking = false;


    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_topic_lecture;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isFirstEnter) {
        // Setup and the first load run only when isFirstEnter is true, so later calls leave the
        // list and the page counter as they are.
        if (isFirstEnter) {
            mBaseActivity = (BaseActivity) getActivity();
            mloadHandler = new Handler();
            mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Bundle bundle = getArguments();
            // The topic id is sent as themeId when loading lectures and as typeId when checking a
            // trade.
            mTopicId = bundle.getString("topicId");
            mCircleId = bundle.getInt("circleId", 0);
            initView();
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initView() {
        mTopicLectureLv = (XListView) findViewById(R.id.lv_topic_lecture);
        mPrivateNumTv = (TextView) findViewById(R.id.tv_private_lecture_num);
        mTopicLectureLv.setPullLoadEnable(true);
        mTopicLectureLv.setXListViewListener(this);

        // loadLectureList fills this list and then calls notifyDataSetChanged on the adapter.
        mLectureList = new ArrayList<>();
        mLectureAdapter = new MyListViewAdapter<>(mBaseActivity, mLectureList);
        mLectureAdapter.setHideTag(false, MyListViewAdapter.FLAG_BOUGHT_THEME, true);
        mTopicLectureLv.setAdapter(mLectureAdapter);
        mTopicLectureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list's header row, so it is ignored and later positions are
                // shifted down by one: a tap at position 3 opens mLectureList.get(2).
                if (position == 0)
                    return;
                NewChairs.LectureListEntity lectureListEntity = mLectureList.get(position - 1);
                checkTrade(lectureListEntity);
            }
        });
    }

    private void loadData() {
        // Shows the time stored by the last refresh, if any, before the first request is sent.
        String lastTime = SPUtils.get("topic_lecture_list_update_time", "");
        if (null != lastTime && !lastTime.isEmpty()) {
            mTopicLectureLv.setRefreshTime(lastTime);
        }
        loadLectureList();
    }

    private void loadLectureList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("themeId", mTopicId);
        // The row count sent here is the same size the response check below compares against to
        // decide whether more pages may exist.
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        StringJsonObjectRequest request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().THEME_LECTURE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<NewChairs>() {
            @Override
            public void onResponse(ObjectResult<NewChairs> result) {
                // When defaultParser rejects the result nothing changes, and mIsDownUpdate stays
                // set for the next response.
                if (!Result.defaultParser(mBaseActivity, result, true))
                    return;
                NewChairs newChairs = result.getData();
                if (null != newChairs && null != newChairs.getLectureList()) {
                    if (newChairs.getLectureList().size() > 0) {
                        // A refresh clears the old items only once new ones have arrived, so an
                        // empty refresh result leaves the previous list on screen.
                        if (mIsDownUpdate) {
                            mLectureList.clear();
                        }
                        mLectureList.addAll(newChairs.getLectureList());
                        mStartPageNo++;
                    }
                    // A full page means more may follow, so the normal footer hint is shown; a
                    // shorter page, including an empty one, switches to the no-more-data text and
                    // hides the hint.
                    if (newChairs.getLectureList().size() == HomeFragment.PAGE_SIZE) {
                        mTopicLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mTopicLectureLv.showFooterHint();
                    } else {
                        mTopicLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mTopicLectureLv.hideFooterHint();
                    }
                    mLectureAdapter.notifyDataSetChanged();
                    mIsDownUpdate = false;
                }
            }
        }, NewChairs.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    private void updateRefreshTime() {
        // Both spinners stop right after the request is queued, without waiting for its response.
        mTopicLectureLv.stopRefresh();
        mTopicLectureLv.stopLoadMore();
        // The header shows the previously stored time, or the current time when none is stored,
        // and then the current time is stored, so the header lags one refresh behind.
        String lastTime = SPUtils.get("topic_lecture_list_update_time", "");
        if (null != lastTime && !lastTime.isEmpty()) {
            mTopicLectureLv.setRefreshTime(lastTime);
        } else {
            mTopicLectureLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        SPUtils.put("topic_lecture_list_update_time", mSimpleDateFormat.format(new Date()));
    }


    private void checkTrade(final NewChairs.LectureListEntity curLecture) {
        // A second tap while a check is pending only shows a toast.
        if (mIsChecking) {
            ToastUtil.showToast(mBaseActivity, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", String.valueOf(curLecture.getId()));
        params.put("itemType", String.valueOf(1));
        params.put("typeId", String.valueOf(mTopicId));
        params.put("type", "2");
        StringJsonObjectRequest request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean parsed = Result.defaultParser(mBaseActivity, result, true);
                // The flag is cleared before the result is inspected, so a rejected result also
                // re-enables taps.
                mIsChecking = false;
                if (parsed) {
                    //1.主题-讲座.私有讲座-进入：在mActivityList添加元素，以及结束界面
                    JSONArray mActivityJA = MyApplication.getInstance().getActivityJA();
                    // With fewer than two entries the array is reset to an entry for the topic
                    // followed by an entry keyed by this lecture's live id.
                    if (mActivityJA.size() < 2) {
                        mActivityJA.clear();
                        JSONObject topicJO = new JSONObject();
                        topicJO.put(mTopicId, "topicId");
                        mActivityJA.add(topicJO);
                        JSONObject lectureJO = new JSONObject();
                        lectureJO.put(String.valueOf(curLecture.getLiveId()), "liveId");
                        mActivityJA.add(lectureJO);
                    } else {
                        // Otherwise the array is searched from the start for an entry equal to
                        // this live's entry.
                        JSONObject lectureJO = new JSONObject();
                        lectureJO.put(String.valueOf(curLecture.getLiveId()), "liveId");
                        for (int i = 0; i < mActivityJA.size(); i++) {
                            if (mActivityJA.get(i).equals(lectureJO)) {
                                //2.主题-讲座.私有讲座-圈子-主题-讲座.私有讲座-进入，需要结束其他界面
                                String circleStr = "";
                                String topicStr = "";
                                // Entries after the match are removed from the end. With five
                                // entries and a match at 1: j=4 sees 3 entries after the match, so
                                // circleStr takes entry 2; j=3 sees 2, and because circleStr is
                                // set, topicStr takes entry 3; j=2 sees 1 and records nothing. Two
                                // entries remain. With a single entry after the match, only
                                // topicStr is set.
                                for (int j = mActivityJA.size() - 1; j > i; j--) {
                                    if ((mActivityJA.size() - 1 - i) > 1 && TextUtils.isEmpty(circleStr)) {
                                        circleStr = ((JSONObject) mActivityJA.get(i + 1)).toString();
                                    } else if (TextUtils.isEmpty(topicStr)) {
                                        topicStr = ((JSONObject) mActivityJA.get(j)).toString();
                                    }
                                    mActivityJA.remove(j);
                                }
                                // The broadcast carries the JSON text of the recorded entries,
                                // with empty strings where none was recorded, and the method
                                // returns without starting a new screen.
                                Intent intent = new Intent("action.finish.topic.activity");
                                intent.putExtra("circleStr", circleStr);
                                intent.putExtra("topicStr", topicStr);
                                mBaseActivity.sendBroadcast(intent);
                                return;
                            }
                        }
                        //3.主题-讲座.私有讲座-进入，不需要不结束其他界面
                        mActivityJA.add(lectureJO);
                    }
                } else {
                    // A rejected result ends here, without touching the array or opening anything.
                    return;
                }
                //判断是不是本人，直播中
                Intent intent;
                // 正在直播课程(点播课程)
                if (curLecture.getState() == 1) {
                    // 购买过
                    if (result.getData()) {
                        // In the state 1 branch, a true result opens PaySelfLearningActivity,
                        // which also receives goodsId; a false result opens SelfLearningActivity.
                        intent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
                        intent.putExtra("goodsId", curLecture.getGoodsId());
                    } else {// 未购买
                        intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                    }
                    intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                    intent.putExtra("lectureTitle", curLecture.getName());
                    intent.putExtra("lectureDesc", curLecture.getDescription());
                    intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                    if (mCircleId > 0) intent.putExtra("circleId", mCircleId);
                    intent.putExtra("hideAll", true);
                    startActivity(intent);
                } else if (String.valueOf(curLecture.getUserId()).equals(mBaseActivity.mLoginUser.getUserId())) {//当前用户是该直播的讲师
                    // This branch is taken when the lecture's userId, as a string, equals the
                    // logged-in user's id; it does not look at the trade result.
                    intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                    intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                    intent.putExtra("lectureTitle", curLecture.getName());
                    intent.putExtra("lectureDesc", curLecture.getDescription());
                    intent.putExtra("circleId", mCircleId); //未创建的话是0
                    startActivity(intent);
                } else { // 非讲师进直播
                    // 购买过
                    if (result.getData()) {
                        // A true result opens PayLiveLectureActivity with goodsId and hideAll; a
                        // false result opens LiveRoomActivity without them.
                        intent = new Intent(mBaseActivity, PayLiveLectureActivity.class);
                        intent.putExtra("goodsId", curLecture.getGoodsId());
                        intent.putExtra("hideAll", true);
                    } else {// 未购买
                        intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                    }
                    intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                    //活动开始的时间
                    intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                    // Viewers also receive the lecture state and a start time converted by
                    // DateFormatUtil.
                    intent.putExtra("lectureTitle", curLecture.getName());
                    intent.putExtra("lectureDesc", curLecture.getDescription());
                    intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                    intent.putExtra("state", curLecture.getState());
                    if (mCircleId > 0) intent.putExtra("circleId", mCircleId);
                    startActivity(intent);
                }
            }
        }, Boolean.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // After one second the runnable restores the normal footer text, marks the next response
        // as a replacement and restarts at page 1 before requesting.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTopicLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mIsDownUpdate = true;
                mStartPageNo = 1;
                loadLectureList();
                updateRefreshTime();
            }
        }, 1000L);
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load-more reuses the current mStartPageNo, which the last non-empty response has
                // already advanced.
                loadLectureList();
                updateRefreshTime();
            }
        }, 1000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending delayed loads so that they cannot run after the fragment is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Must be called after initView has run, since mPrivateNumTv is bound there; the text reports
     * privateCount.
     */
    public void showPrivateHint(int privateCount) {
        mPrivateNumTv.setVisibility(View.VISIBLE);
        mPrivateNumTv.setText("有" + privateCount + "个私有讲座加入学习圈后可见");
    }
}
