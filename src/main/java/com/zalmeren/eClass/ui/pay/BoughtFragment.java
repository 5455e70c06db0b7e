/*
 * Shows a paged, pull-to-refresh list of purchased items of one kind, chosen by the "itemType"
 * argument, and opens the matching detail screen when a row is tapped. Setup runs once, on first
 * visibility: arguments are read, the list view and adapter are bound to one shared backing list,
 * the last refresh time is restored from SPUtils, and a pay-result receiver is registered.
 * loadData sends at most one request at a time for page mStartPageNo and writes the rows into that
 * list. onRefresh resets the page to 1 before loading, while onLoadMore asks for the next page. A
 * successful payment broadcast triggers a refresh.
 */
package com.zalmeren.eClass.ui.pay;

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
import com.zalmeren.eClass.adapter.MyBoughtAdapter;
import com.zalmeren.eClass.bean.MyBought;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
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
import java.util.Map;

/**
 * 已购列表
 */
public class BoughtFragment extends EasyFragment implements XListView.IXListViewListener {
    private BaseActivity mBaseActivity;
    private XListView mBoughtXlv;
    private MyBoughtAdapter<MyBought> mBoughtAdapter;
    private Handler mloadHandler;
    /**
     * Page index sent as "index". It starts at 1, advances only after a non-empty page and is
     * reset to 1 by onRefresh.
     */
    private int mStartPageNo = 1;
    /**
     * Blocks overlapping requests. It is cleared in both the response and the error listener, so a
     * failed request does not lock loading.
     */
    private boolean mIsLoading = false;

    private List<MyBought> mBoughtList;
    /**
     * Values 1, 2 and 3 select lecture, topic and circle handling. Any other value, including the
     * default 0, uses the circle refresh-time key but opens nothing on tap.
     */
    private int mItemType;
    private String mItemId;
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Lets onResume trigger the initial load only once, and only for types other than 1, which
     * load in onCreateView.
     */
    private boolean mIsFirstLoad = true;
    private boolean mIsJumping = false;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_have_bought;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isFirstVisible) {
        // Runs only on first visibility, so the receiver is registered once and the adapter is not
        // rebuilt. The fragment must be created with arguments, since the bundle is read without a
        // null check.
        if (isFirstVisible){
            mBaseActivity = (BaseActivity) getActivity();
            Bundle bundle = getArguments();
            mItemType = bundle.getInt("itemType", 0);
            mItemId = bundle.getString("itemId");
            mIsHideCircle = bundle.getBoolean("hideCircle", false);
            mIsHideAll = bundle.getBoolean("hideAll", false);

            initView();
            mloadHandler = new Handler();
            mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String refreshTime = "";
            // Each item type keeps its own stored refresh time, so the three lists show
            // independent "last refreshed" labels.
            if (mItemType == 1) {
                refreshTime = SPUtils.get("bought_lecture_time", "");
            } else if (mItemType == 2) {
                refreshTime = SPUtils.get("bought_topic_time", "");
            } else {
                refreshTime = SPUtils.get("bought_circle_time", "");
            }
            if (refreshTime != null && !refreshTime.isEmpty()) {
                mBoughtXlv.setRefreshTime(refreshTime);
            }

            // Only lectures load here; the other types load from the first onResume.
            if (mItemType == 1) {
                loadData();
            }

            // Registered on the activity and unregistered in onDestroy. It pairs with the
            // registration inside the first-visible branch.
            mBaseActivity.registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());

        }
    }

    private void initView() {
        mBoughtXlv = (XListView) findViewById(R.id.xlv_have_bought);
        mBoughtXlv.setPullLoadEnable(true);
        mBoughtXlv.setXListViewListener(this);
        mBoughtList = new ArrayList<>();
        // The adapter holds the same list object that loadData clears and fills, so
        // notifyDataSetChanged is enough to redraw.
        mBoughtAdapter = new MyBoughtAdapter<>(mBaseActivity, mBoughtList);
        mBoughtAdapter.setItemType(mItemType);
        mBoughtXlv.setAdapter(mBoughtAdapter);
        mBoughtXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the XListView header row, so data rows are shifted by one: tapping
                // position 3 reads mBoughtList.get(2).
                if (position != 0 && !mIsJumping) {
                    mIsJumping = true;
                    MyBought bought = mBoughtList.get(position - 1);
                    if (mItemType == 2) {
                        Intent topicDetailIntent;
                        // A themeType of 0 opens TopicDetailActivity; any other value opens
                        // DefaultTopicDetailActivity. Both receive the same extras.
                        if (bought.getThemeType() == 0) {
                            topicDetailIntent = new Intent(mBaseActivity, TopicDetailActivity.class);
                        } else {
                            topicDetailIntent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
                        }

                        topicDetailIntent.putExtra("circleId", bought.getCircleId());
                        topicDetailIntent.putExtra("topicId", String.valueOf(bought.getItemId()));
                        topicDetailIntent.putExtra("exitFlag", bought.getExitFlag());
                        topicDetailIntent.putExtra("searchFlag", bought.getSearchenableFlag());
                        topicDetailIntent.putExtra("hideCircle", mIsHideCircle);
                        topicDetailIntent.putExtra("hideAll", mIsHideAll);
                        startActivity(topicDetailIntent);
                    } else if (mItemType == 1) {
                        // State 1 opens SelfLearningActivity. Any other state opens
                        // LiveRoomActivity, which also receives the formatted start time and the
                        // raw state.
                        if (bought.getState() == 1) {
                            Intent selfLearningIntent = new Intent(mBaseActivity, SelfLearningActivity.class);
                            selfLearningIntent.putExtra("lectureId", String.valueOf(bought.getItemId()));
                            selfLearningIntent.putExtra("liveId", String.valueOf(bought.getLiveId()));
                            selfLearningIntent.putExtra("lectureTitle", bought.getName());
                            selfLearningIntent.putExtra("lectureDesc", bought.getDescription());
                            selfLearningIntent.putExtra("lectureCoverUrl", bought.getUrl());
                            selfLearningIntent.putExtra("circleId", bought.getCircleId());
                            selfLearningIntent.putExtra("hideCircle", mIsHideCircle);
                            selfLearningIntent.putExtra("hideAll", mIsHideAll);
                            startActivity(selfLearningIntent);
                        } else {
                            Intent liveRoomIntent = new Intent(mBaseActivity, LiveRoomActivity.class);
                            liveRoomIntent.putExtra("lectureId", String.valueOf(bought.getItemId()));
                            liveRoomIntent.putExtra("liveId", String.valueOf(bought.getLiveId()));
                            liveRoomIntent.putExtra("startTime", DateFormatUtil.getLivingStartTime(bought.getStartTime()));
                            liveRoomIntent.putExtra("lectureTitle", bought.getName());
                            liveRoomIntent.putExtra("lectureDesc", bought.getDescription());
                            liveRoomIntent.putExtra("lectureCoverUrl", bought.getUrl());
                            liveRoomIntent.putExtra("state", bought.getState());
                            liveRoomIntent.putExtra("circleId", bought.getCircleId());
                            startActivity(liveRoomIntent);
                        }
                    } else if(mItemType == 3){
                        Intent circleDetailIntent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
                        // Unlike the topic and lecture branches, the item id is passed
                        // unconverted, under the key "circleId".
                        circleDetailIntent.putExtra("circleId", bought.getItemId());
                        startActivity(circleDetailIntent);
                    }
                    mIsJumping = false;
                }
            }
        });
    }

    private void loadData() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // The request asks for one page: "index" is the page number and "rows" is
        // HomeFragment.PAGE_SIZE.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("itemType", String.valueOf(mItemType));
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));

        StringJsonArrayRequest<MyBought> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_HAVE_BOUGHT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only shows a toast and releases the guard. The list and footer stay as
                        // they were.
                        ToastUtil.showErrorData(mBaseActivity);
                        mIsLoading = false;
                    }
                }, new StringJsonArrayRequest.Listener<MyBought>() {
            @Override
            public void onResponse(ArrayResult<MyBought> response) {
                boolean isSuccess = Result.defaultParser(mBaseActivity, response, true);
                // Clearing only for page 1 makes a refresh replace the list and a load-more append
                // to it. The clear happens even if parsing failed, so a failed first page leaves
                // the list empty.
                if (mStartPageNo == 1) {
                    mBoughtList.clear();
                }
                if (isSuccess && response.getData() != null && response.getData().size() > 0) {
                    mBoughtList.addAll(response.getData());
                    mStartPageNo++;
                    // A full page means more rows may exist. With a page size of 10, a reply of 7
                    // rows shows the "no more data" footer, while a reply of 10 keeps the normal
                    // hint.
                    if (response.getData().size() == HomeFragment.PAGE_SIZE) {
                        mBoughtXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mBoughtXlv.showFooterHint();
                    } else {
                        mBoughtXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mBoughtXlv.showFooterHint();
                    }
                } else {
                    // Failure or an empty page also shows "no more data". The page number is not
                    // advanced, so the next load-more asks for the same index again.
                    mBoughtXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mBoughtXlv.showFooterHint();
                }
                mBoughtAdapter.notifyDataSetChanged();
                mIsLoading = false;
            }
        }, MyBought.class, params);
        mBaseActivity.addDefaultRequest(request);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending delayed loads so they cannot run after the fragment is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
        mBaseActivity.unregisterReceiver(mFinishReceiver);
    }

    @Override
    public void onLoadMore() {
        // After a one-second delay, loadData ignores the call if a request is in flight. The
        // indicators are stopped right after the request is queued, not when it completes.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh must not be dropped by loadData's guard, so while a request is in
                // flight this runnable reschedules itself every second. It resets the footer and
                // page only once the previous request has finished.
                if (mIsLoading) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                mBoughtXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 刷新完成后更新时间
     */
    private void updateRefreshTime() {
        // Called right after loadData queues its request, so the pull indicators close before the
        // response arrives.
        mBoughtXlv.stopRefresh();
        mBoughtXlv.stopLoadMore();
        String refreshTime = null;
        if (mItemType == 1) {
            refreshTime = SPUtils.get("bought_lecture_time", "");
        } else if (mItemType == 2) {
            refreshTime = SPUtils.get("bought_topic_time", "");
        } else {
            refreshTime = SPUtils.get("bought_circle_time", "");
        }
        // The label shows the previously stored time, meaning the last refresh before this one.
        // The current time is used only when nothing has been stored yet.
        if (refreshTime == null || refreshTime.isEmpty()) {
            mBoughtXlv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mBoughtXlv.setRefreshTime(refreshTime);
        }
        // Stores now for the next label, using the same per-type key chosen in onCreateView.
        if (mItemType == 1) {
            SPUtils.put("bought_lecture_time", mSimpleDateFormat.format(new Date()));
        } else if (mItemType == 2) {
            SPUtils.put("bought_topic_time", mSimpleDateFormat.format(new Date()));
        } else {
            SPUtils.put("bought_circle_time", mSimpleDateFormat.format(new Date()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with mIsFirstLoad, this makes topic and circle lists load exactly once here, on
        // their first resume.
        if (mIsFirstLoad && mItemType != 1) {
            mIsFirstLoad = false;
            loadData();
        }
    }

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the pay-result action. The "payResult" extra defaults to false, so a
            // broadcast without it causes no refresh.
            if (intent.getAction().equals("action.myorder.pay.result")) {
                boolean isPaySuccess = intent.getBooleanExtra("payResult", false);
                long goodsId = intent.getLongExtra("goodsId", 0);
                if (isPaySuccess) {
                    onRefresh();
                }
            }
        }
    };
}
