/*
 * Shows one paged, pull-to-refresh list in an XListView, and the "type" argument picks the row
 * kind: themes for 2, circles for 3, and lectures for any other value. Each row kind has its own
 * list and adapter, built in initView. loadData sends one of three Volley fetches, and all three
 * share mStartPageNo and the mIsLoading flag, so only one page request runs at a time. Refresh and
 * load-more post delayed runnables on mloadHandler, and updateRefreshTime stores a timestamp for
 * each classify through SPUtils. Tapping a lecture or theme row calls checkTrade, and its Boolean
 * reply decides whether a pay screen or a detail screen opens.
 */
package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CirclesAdapter;
import com.zalmeren.eClass.adapter.MyBoughtAdapter;
import com.zalmeren.eClass.bean.Find;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.pay.LectureOriginActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.ui.pay.PayThemeActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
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

/**
 * Acts as the list's refresh and load-more listener and as the circle adapter's click listener, so
 * taps on circle rows reach onFindCircleClick instead of the item click listener.
 */
public class FindSortFragment extends EasyFragment implements XListView.IXListViewListener, CirclesAdapter.CircleOpereateListener{
    private BaseActivity mBaseActivity;
    private XListView mDataXlv;
    /**
     * Next 1-based page index to request. It goes back to 1 on refresh or a classify change and
     * goes up only after an accepted, non-empty page, so a failed request retries the same page.
     */
    private int mStartPageNo = 1;
    /**
     * True from loadData until the running request's success or error callback. loadData returns
     * early while it is set, and onRefresh polls it before restarting from page one.
     */
    private boolean mIsLoading = false;
    /**
     * Set while a checkTrade request is in flight, so repeated taps show a toast instead of
     * sending parallel checks. Both callbacks clear it.
     */
    private boolean mIsChecking = false;

    /**
     * Created in onCreateView and used to delay refresh and load-more by one second. onDestroy
     * removes all its pending runnables.
     */
    private Handler mloadHandler;
    private MyBoughtAdapter<Find.Lecture.ClassifyListBean> mLectureAdapter;
    private List<Find.Lecture.ClassifyListBean> mLectureList;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * mClassify sets the requests' type parameter and picks the SPUtils time key. mClassifyID is
     * sent only with lecture requests, and the broadcast receiver can change it.
     */
    private int mType, mClassify, mClassifyID;//1精品听课，2精彩话题，3名师圈子
    private MyBoughtAdapter<Find.Theme> mTopicAdapter;
    private List<Find.Theme> mTopicList;
    private CirclesAdapter mCirclesAdapter;
    private List<Find.Circle> mCircleList;
    /**
     * Stays true until onResume runs the deferred first load for non-zero classify values.
     * Classify 0 loads in onCreateView instead.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Registered only for type 1. On the update action with a classifyId that differs from the
     * current one, it switches category and reloads from page one.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("action.update.classify")) {
                int classifyId = intent.getIntExtra("classifyId", 0);
                if(mClassifyID != classifyId) {
                    mClassifyID = classifyId;
                    // loadData would drop a call made while a request runs, so the polling restart
                    // in onRefresh is used instead; it waits for that request to finish before
                    // reloading.
                    if (mIsLoading) {
                        onRefresh();
                        return;
                    }
                    mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mStartPageNo = 1;
                    loadData();
                    updateRefreshTime();
                }
            }
        }
    };

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_find_sort;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isFirstCreate) {
        // All setup runs only on first creation, so arguments, adapters, the handler and the
        // receiver are set up once per fragment instance.
        if(isFirstCreate) {
            mBaseActivity = (BaseActivity) getActivity();
            Bundle bundle = getArguments();
            // Missing arguments fall back to 0, which selects the lecture list and the
            // all_topic_time key.
            mType = bundle.getInt("type", 0);
            mClassify = bundle.getInt("classify", 0);
            mClassifyID = bundle.getInt("classifyID", 0);
            initView();
            mloadHandler = new Handler();

            mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String lastUpdateTime = "";
            // Shows the time saved by the last refresh for this classify. Values 0, 1 and 2 each
            // have their own key, and every other value shares the exclusive key.
            if(mClassify == 0)
                lastUpdateTime = SPUtils.get("all_topic_time", "");
            else if(mClassify == 1)
                lastUpdateTime = SPUtils.get("free_topic_time", "");
            else if(mClassify == 2)
                lastUpdateTime = SPUtils.get("charge_topic_time", "");
            else
                lastUpdateTime = SPUtils.get("exclusive_topic_time", "");
            if(lastUpdateTime != null && !lastUpdateTime.isEmpty())
                mDataXlv.setRefreshTime(lastUpdateTime);
            // Only classify 0 loads here; other values load on the first onResume.
            if(mClassify == 0) {
                loadData();
            }

            // The receiver is registered only for type 1, and onDestroy unregisters it under the
            // same condition, so registration and unregistration stay paired.
            if (mType == 1) {
                mBaseActivity.registerReceiver(mUpdateReceiver, FinishActivityHelper.getFinishFilter());
            }
        }
    }

    /**
     * Builds only the list and adapter that match mType, so the other two lists stay null. Later
     * code reads only the list for its own type.
     */
    private void initView() {
        mDataXlv = (XListView) findViewById(R.id.xlv_find_sort);
        mDataXlv.setPullLoadEnable(true);
        mDataXlv.setXListViewListener(this);
        if(mType == 2) {
            mTopicList = new ArrayList<>();
            mTopicAdapter = new MyBoughtAdapter<Find.Theme>(mBaseActivity, mTopicList);
            mTopicAdapter.setItemType(mClassify);
            mDataXlv.setAdapter(mTopicAdapter);
        }
        else if(mType == 3) {
            mCircleList = new ArrayList<>();
            mCirclesAdapter = new CirclesAdapter(mBaseActivity, mCircleList);
            mCirclesAdapter.setCircleOpereateListener(this);
            mDataXlv.setAdapter(mCirclesAdapter);
        }
        else {
            mLectureList = new ArrayList<>();
            mLectureAdapter = new MyBoughtAdapter<Find.Lecture.ClassifyListBean>(mBaseActivity, mLectureList);
            mLectureAdapter.setItemType(mClassify);
            mDataXlv.setAdapter(mLectureAdapter);
        }
        mDataXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are one ahead of list indexes, so position 0 has no data row and is
                // ignored. Circle rows for type 3 are not handled here.
                if(position == 0)
                    return;
                if (mType == 1) {
                    // A lecture with a circle count above 1 opens LectureOriginActivity with the
                    // whole bean and skips the trade check. Otherwise the check decides which
                    // screen opens.
                    if (mLectureList.get(position - 1).getCircleNum() > 1) {
                        startActivity(new Intent(mBaseActivity, LectureOriginActivity.class).putExtra("lectureSort", mLectureList.get(position - 1)).putExtra("classify", mClassify));
                    } else {
                        checkTrade(mType, mLectureList.get(position - 1), null);
                    }
                } else if(mType == 2)
                    checkTrade(mType, null, mTopicList.get(position - 1));
            }
        });
    }

    /**
     * Asks CHECK_IS_TRADE about one item and opens a screen based on the Boolean reply. Only the
     * argument that matches type is read: theme for type 2, curLecture otherwise.
     */
    private void checkTrade(final int type, final Find.Lecture.ClassifyListBean curLecture, final Find.Theme theme) {
        if(mIsChecking) {
            ToastUtil.showToast(mBaseActivity, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        final String itemId;
        if(type == 2)
            itemId = String.valueOf(theme.getId());
        else
            itemId = String.valueOf(curLecture.getId());
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", LoginHelper.getAccessToken());
        param.put("itemId", itemId);
        param.put("itemType", String.valueOf(type));
        // Lecture checks also send the lecture's circle id as typeId and a fixed type of 3. Theme
        // checks send only itemId and itemType.
        if(type == 1) {
            param.put("typeId", String.valueOf(curLecture.getCircleId()));
            param.put("type", "3");
        }

        StringJsonObjectRequest<Boolean> checkTradeRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mBaseActivity);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                // When defaultParser rejects the result, nothing opens, but mIsChecking is still
                // cleared below.
                if (Result.defaultParser(mBaseActivity, result, true)) {
                    if(type == 2) {
                        Intent intent;
                        // A true reply opens PayThemeActivity with the theme type. A false reply
                        // opens TopicDetailActivity for theme type 0 and
                        // DefaultTopicDetailActivity for any other value. Both intents then get
                        // the same topic extras.
                        if(result.getData()) {
                            intent = new Intent(mBaseActivity, PayThemeActivity.class);
                            intent.putExtra("themeType", theme.getThemeType());
                        }
                        else {
                            if(theme.getThemeType() == 0)
                                intent = new Intent(mBaseActivity, TopicDetailActivity.class);
                            else
                                intent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
                        }
                        intent.putExtra("topicId", itemId);
                        intent.putExtra("exitFlag", theme.getExitFlag());
                        intent.putExtra("searchFlag", theme.getSearchFlag());
                        // circleId is added only when it is positive, so the target activity finds
                        // it absent rather than zero or negative.
                        if(theme.getCircleId() > 0)
                            intent.putExtra("circleId", theme.getCircleId());
                        startActivity(intent);
                    }
                    else if(type == 1) {
                        // State 1 takes the self-learning route: PaySelfLearningActivity on a true
                        // reply and SelfLearningActivity on false.
                        if(curLecture.getState() == 1) {
                            Intent intent;
                            if(result.getData())
                                intent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
                            else
                                intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            intent.putExtra("circleId", curLecture.getCircleId());
                            startActivity(intent);
                        } else {
                            // When the lecture's user id, as a string, equals the logged-in user's
                            // id, the lecturer room opens whatever the reply. Other users get the
                            // pay or live room screen chosen by the reply.
                            if(String.valueOf(curLecture.getUserId()).equals(mBaseActivity.mLoginUser.getUserId())) {
                                Intent intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                startActivity(intent);
                            }
                            else {
                                Intent intent;
                                if(result.getData())
                                    intent = new Intent(mBaseActivity, PayLiveLectureActivity.class);
                                else
                                    intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                // DateFormatUtil converts the lecture's raw start time before it
                                // is passed on.
                                intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("state", curLecture.getState());
                                intent.putExtra("circleId", curLecture.getCircleId());
                                startActivity(intent);
                            }
                        }
                    }
                }
                mIsChecking = false;
            }
        }, Boolean.class, param);
        mBaseActivity.addDefaultRequest(checkTradeRequest);
    }

    /**
     * Single entry point for fetching the current page. It returns at once while a request runs,
     * so overlapping refresh, load-more or broadcast calls never fetch twice. The flag is set
     * before dispatch and cleared by whichever callback of the chosen request runs.
     */
    private void loadData() {
        if(mIsLoading)
            return;
        mIsLoading = true;
        if(mType == 2)
            loadTheme();
        else if(mType == 3)
            loadCircle();
        else
            loadLecture();
    }

    /**
     * Requests page mStartPageNo of lectures for mClassify and mClassifyID, HomeFragment.PAGE_SIZE
     * rows at a time.
     */
    private void loadLecture() {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", mBaseActivity.mAccessToken);
        param.put("type", String.valueOf(mClassify));
        param.put("index", String.valueOf(mStartPageNo));
        param.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        param.put("classifyID", String.valueOf(mClassifyID));
        StringJsonArrayRequest<Find.Lecture.ClassifyListBean> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_GOOD_LECTURE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mBaseActivity);
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<Find.Lecture.ClassifyListBean>() {
            @Override
            public void onResponse(ArrayResult<Find.Lecture.ClassifyListBean> result) {
                boolean reasonable = Result.defaultParser(mBaseActivity, result, true);
                // Page 1 clears the list before the result is checked, so a refresh that fails
                // parsing or returns no rows leaves the list empty.
                if (mStartPageNo == 1)
                    mLectureList.clear();
                if(reasonable && result.getData() != null && result.getData().size() > 0) {
                    mLectureList.addAll(result.getData());
                    mStartPageNo++;
                    // A full page means more may follow. With a page size of 10, a reply of 10
                    // rows for page 2 keeps the normal footer and the next call asks for page 3. A
                    // reply of 7 rows shows the no-more-data footer, though the page number still
                    // advances.
                    if(result.getData().size() == HomeFragment.PAGE_SIZE) {
                        mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mDataXlv.showFooterHint();
                    }
                    else {
                        mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mDataXlv.showFooterHint();
                    }
                }
                else {
                    mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mDataXlv.showFooterHint();
                }
                mLectureAdapter.notifyDataSetChanged();
                mIsLoading = false;
            }
        }, Find.Lecture.ClassifyListBean.class, param);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Same paging, clearing and footer rules as loadLecture, but for themes and without
     * classifyID.
     */
    private void loadTheme() {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", mBaseActivity.mAccessToken);
        param.put("type", String.valueOf(mClassify));
        param.put("index", String.valueOf(mStartPageNo));
        param.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));

        StringJsonArrayRequest<Find.Theme> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_FIND_THEME, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mBaseActivity);
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<Find.Theme>() {
            @Override
            public void onResponse(ArrayResult<Find.Theme> result) {
                boolean reasonable = Result.defaultParser(mBaseActivity, result, true);
                if (mStartPageNo == 1)
                    mTopicList.clear();
                if(reasonable && result.getData() != null && result.getData().size() > 0) {
                    mTopicList.addAll(result.getData());
                    mStartPageNo++;
                    if(result.getData().size() == HomeFragment.PAGE_SIZE) {
                        mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mDataXlv.showFooterHint();
                    }
                    else {
                        mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mDataXlv.showFooterHint();
                    }
                }
                else {
                    mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mDataXlv.showFooterHint();
                }
                mTopicAdapter.notifyDataSetChanged();
                mIsLoading = false;
            }
        }, Find.Theme.class, param);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Same paging, clearing and footer rules as loadLecture, but for circles and without
     * classifyID.
     */
    private void loadCircle() {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", mBaseActivity.mAccessToken);
        param.put("type", String.valueOf(mClassify));
        param.put("index", String.valueOf(mStartPageNo));
        param.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));

        StringJsonArrayRequest<Find.Circle> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_FAMOUS_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mBaseActivity);
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<Find.Circle>() {
            @Override
            public void onResponse(ArrayResult<Find.Circle> result) {
                boolean reasonable = Result.defaultParser(mBaseActivity, result, true);
                if (mStartPageNo == 1)
                    mCircleList.clear();
                if(reasonable && result.getData() != null && result.getData().size() > 0) {
                    mCircleList.addAll(result.getData());
                    mStartPageNo++;
                    if(result.getData().size() == HomeFragment.PAGE_SIZE) {
                        mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mDataXlv.showFooterHint();
                    }
                    else {
                        mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mDataXlv.showFooterHint();
                    }
                }
                else {
                    mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mDataXlv.showFooterHint();
                }
                mCirclesAdapter.notifyDataSetChanged();
                mIsLoading = false;
            }
        }, Find.Circle.class, param);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Deferred first load for non-zero classify values. It runs once, because mIsFirstLoad is
     * cleared before loading.
     */
    public void onResume() {
        super.onResume();
        if(mIsFirstLoad && mClassify != 0) {
            mIsFirstLoad = false;
            loadData();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Drops pending refresh and load-more runnables, including onRefresh's self-reposting
        // poll, so none of them reach the views after destruction.
        mloadHandler.removeCallbacksAndMessages(null);
        if(mType == 1)
            mBaseActivity.unregisterReceiver(mUpdateReceiver);
    }

    @Override
    public void onRefresh() {
        // After one second, restarts from page one. If a request is still running, the runnable
        // posts itself again every second until mIsLoading is false, so resetting the page cannot
        // race with the running request's page update.
        mloadHandler.postDelayed(new Runnable() {
            public void run() {
                if (mIsLoading) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Loads the next page after one second without resetting mStartPageNo. If a request is
        // still running, loadData returns without fetching, but updateRefreshTime still stops the
        // indicators.
        mloadHandler.postDelayed(new Runnable() {
            public void run() {
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onDelete(int postion) {
    }

    /**
     * Stops both indicators right after the request is sent, not when it finishes. The label shows
     * the time saved by the previous refresh, or the current time if none is saved, and then the
     * current time is saved. A refresh at 10:05 after one at 09:30 shows 09:30 and stores 10:05.
     */
    private void updateRefreshTime() {
        mDataXlv.stopRefresh();
        mDataXlv.stopLoadMore();
        String lastUpdateTime = "";
        if(mClassify == 0)
            lastUpdateTime = SPUtils.get("all_topic_time", "");
        else if(mClassify == 1)
            lastUpdateTime = SPUtils.get("free_topic_time", "");
        else if(mClassify == 2)
            lastUpdateTime = SPUtils.get("charge_topic_time", "");
        else
            lastUpdateTime = SPUtils.get("exclusive_topic_time", "");
        if(lastUpdateTime != null && !lastUpdateTime.isEmpty())
            mDataXlv.setRefreshTime(lastUpdateTime);
        else
            mDataXlv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        if(mClassify == 0)
            SPUtils.put("all_topic_time", mSimpleDateFormat.format(new Date()));
        else if(mClassify == 1)
            SPUtils.put("free_topic_time", mSimpleDateFormat.format(new Date()));
        else if(mClassify == 2)
            SPUtils.put("charge_topic_time", mSimpleDateFormat.format(new Date()));
        else
            SPUtils.put("exclusive_topic_time", mSimpleDateFormat.format(new Date()));
    }

    @Override
    public void onFindCircleClick(int position) {
        Intent intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
        intent.putExtra("circleId", mCircleList.get(position).getId());
        startActivity(intent);
    }
}
