/*
 * Shows one category of search results (lectures, themes or circles, chosen by the "searchType"
 * extra) in a paged pull-to-refresh list, and opens the right screen when a row is tapped.
 * onCreate reads the keyword, type and optional circle id from the intent, and initView builds
 * only the list and adapter for that type. onResume, onRefresh and onLoadMore all end in
 * loadSearchResult, which shares the page counter and the replace-or-append flag with them. A tap
 * on a lecture or theme goes through checkTrade, which asks the server for a boolean. That boolean
 * picks between a Pay… screen and the normal detail or live-room screen.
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
import com.zalmeren.eClass.adapter.CirclesAdapter;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.adapter.TopicAdapter;
import com.zalmeren.eClass.bean.SearchAll;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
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
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SearchMoreResultActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private TextView mTitleTv;
    private XListView mLearningCircleLv;
    /**
     * Page index sent as "index" on the next search request. It starts at 1, grows by one after
     * each non-empty page, and is set back to 1 by a pull-down refresh and by a lecture reload in
     * onResume.
     */
    private int mStartPageNo = 1;
    /**
     * When true, the next non-empty response clears the current list before appending. It is
     * cleared only after such a page is applied, so an empty response leaves it set.
     */
    private boolean mIsDownUpdate = false;
    private boolean isFirstLoad = true;
    /**
     * Blocks a second purchase check while one is in flight. It is reset in both the error and the
     * response callbacks of checkTrade.
     */
    private boolean mIsChecking = false;
    private CirclesAdapter<SearchAll.CircleListBean> mCirclesAdapter;
    private TopicAdapter<SearchAll.ThemeListBean> mTopicAapter;
    /**
     * Only the list matching mState is created in initView. The other two stay null and are only
     * touched in branches for their own type.
     */
    private List<SearchAll.CircleListBean> mCircleList;
    private List<SearchAll.LectureListBean> mLectureList;
    private List<SearchAll.ThemeListBean> mTopicList;
    private SimpleDateFormat mSimpleDateFormat;
    private Handler mloadHandler;
    private MyListViewAdapter<SearchAll.LectureListBean> mLectureAdapter;
    /**
     * Search type, sent as "type": 1 lectures, 2 themes, 3 circles. With the default 0, no adapter
     * is set and responses add nothing.
     */
    private int mState;
    private String mKeyWord;
    /**
     * 0 when the extra is absent. Any positive value scopes both the search and the purchase check
     * to that circle.
     */
    private int mCircleId;
    /**
     * Set when a loaded lecture has state 2 or 3. Nothing here sets it back to false, so once set,
     * every later onResume reloads the list.
     */
    private boolean isNeedFlush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_circles);
        mState = getIntent().getIntExtra("searchType", 0);
        mKeyWord = getIntent().getStringExtra("keyword");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mloadHandler = new Handler();
        // Format for the refresh time, both shown in the list header and stored in preferences.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("搜索结果");
        mLearningCircleLv = (XListView) findViewById(R.id.lv_learning_circle);
        mLearningCircleLv.setPullLoadEnable(true);
        mLearningCircleLv.setXListViewListener(this);
        mLearningCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Row 0 is the list's header, so it is ignored and data rows map to list index
                // position - 1.
                if (position == 0) return;
                if (mState == 3) {
                    SearchAll.CircleListBean circle = mCircleList.get(position - 1);
                    if (circle == null) return;
                    Intent intent = null;
                    intent = new Intent(mContext, LearningCircleDetailActivity.class);
                    intent.putExtra("circleId", circle.getCircleId());
                    startActivity(intent);

                } else if (mState == 1) {
                    SearchAll.LectureListBean lecture = mLectureList.get(position - 1);
                    if (lecture == null) return;
                    // A lecture that belongs to more than one circle, opened from an unscoped
                    // search, goes to LectureOriginActivity with the whole bean. It skips the
                    // purchase check.
                    if (lecture.getCircleNum() > 1 && mCircleId == 0) {
                        startActivity(new Intent(SearchMoreResultActivity.this, LectureOriginActivity.class).
                                putExtra("lectureSearch", lecture));
                        return;
                    }
                    checkTrade(1, String.valueOf(lecture.getId()), lecture, null);

                } else if (mState == 2) {
                    SearchAll.ThemeListBean themeListBean = mTopicList.get(position - 1);
                    if (themeListBean == null) return;
                    checkTrade(2, String.valueOf(themeListBean.getId()), null, themeListBean);
                }
            }
        });
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        // Shows the time of the last search refresh saved by updateRefreshTime, if there is one.
        String updateTime = SPUtils.get("search_list_update_time", "");
        if (!TextUtils.isEmpty(updateTime)) {
            mLearningCircleLv.setRefreshTime(updateTime);
        }
        if (mState == 3) {
            mCircleList = new ArrayList<>();
            mCirclesAdapter = new CirclesAdapter<>(mContext, mCircleList);
            mLearningCircleLv.setAdapter(mCirclesAdapter);
        } else if (mState == 2) {
            mTopicList = new ArrayList<>();
            mTopicAapter = new TopicAdapter<>(mContext, mTopicList);
            mLearningCircleLv.setAdapter(mTopicAapter);
        } else if (mState == 1) {
            mLectureList = new ArrayList<>();
            mLectureAdapter = new MyListViewAdapter<>(mContext, mLectureList);
            mLearningCircleLv.setAdapter(mLectureAdapter);
        }
    }

    /**
     * Requests page mStartPageNo of HomeFragment.PAGE_SIZE rows for mKeyWord and mState, then
     * merges the list that matches mState into the adapter's list. Whether it replaces or appends
     * depends on mIsDownUpdate.
     */
    private void loadSearchResult() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("keyword", mKeyWord);
        params.put("type", String.valueOf(mState));
        if (mCircleId > 0)
            params.put("circleId", String.valueOf(mCircleId));
        StringJsonObjectRequest<SearchAll> learningCirclesRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SEACRCH_ALL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(SearchMoreResultActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<SearchAll>() {
            @Override
            public void onResponse(ObjectResult<SearchAll> response) {
                if (response == null) {
                    ToastUtil.showErrorData(SearchMoreResultActivity.this);
                    return;
                }
                // count is taken from the list matching mState, and a missing list counts as 0.
                int count = 0;
                boolean isSuccess = Result.defaultParser(SearchMoreResultActivity.this, response, true);
                SearchAll resultBody = response.getData();
                if (isSuccess && resultBody != null) {
                    if (mState == 3) {
                        count = resultBody.getCircleList() != null ? resultBody.getCircleList().size() : 0;
                    } else if (mState == 2) {
                        count = resultBody.getThemeList() != null ? resultBody.getThemeList().size() : 0;
                    } else if (mState == 1) {
                        count = resultBody.getLectureList() != null ? resultBody.getLectureList().size() : 0;
                    }

                    // An empty page changes no data. Old rows stay, the page index does not
                    // advance, and a pending replace stays pending.
                    if (count > 0) {
                        // Clearing waits until a non-empty page has arrived, so a refresh that
                        // returns nothing does not blank the list.
                        if (mIsDownUpdate) {
                            if (mState == 3) {
                                mCircleList.clear();
                            } else if (mState == 2) {
                                mTopicList.clear();
                            } else if (mState == 1) {
                                mLectureList.clear();
                            }
                        }
                        if (mState == 3) {
                            mCircleList.addAll(resultBody.getCircleList());
                        } else if (mState == 2) {
                            mTopicList.addAll(resultBody.getThemeList());
                        } else if (mState == 1) {
                            mLectureList.addAll(resultBody.getLectureList());
                            // Scans only the new page. Any lecture with state 2 or 3 marks the
                            // screen for reload on the next onResume.
                            for (int i = 0; i < count; i++) {
                                if (resultBody.getLectureList().get(i).getState() == 2 || resultBody.getLectureList().get(i).getState() == 3) {
                                    isNeedFlush = true;
                                }
                            }
                        }
                        mStartPageNo++;
                        // A full page means more may exist, so the normal footer hint is kept. For
                        // example, with a page size of 10, a page of 10 keeps the footer, while 7
                        // shows "no more" and hides it.
                        if (count == HomeFragment.PAGE_SIZE) {
                            mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mLearningCircleLv.showFooterHint();
                        } else {
                            mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mLearningCircleLv.hideFooterHint();
                        }
                        if (mState == 3) {
                            mCirclesAdapter.notifyDataSetChanged();
                        } else if (mState == 2) {
                            mTopicAapter.notifyDataSetChanged();
                        } else if (mState == 1) {
                            mLectureAdapter.notifyDataSetChanged();
                        }
                        mIsDownUpdate = false;
                    } else {
                        // On an empty page the footer text changes to "no more", but the footer is
                        // not hidden as it is for a short page.
                        mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    }
                }
            }
        }, SearchAll.class, params);
        addDefaultRequest(learningCirclesRequest);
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
    public void onRefresh() {
        // The load is posted one second later on mloadHandler, so onDestroy can cancel it.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mIsDownUpdate = true;
                // Restart from the first page. mIsDownUpdate makes the first non-empty result
                // replace the rows already shown.
                mStartPageNo = (1);
                loadSearchResult();
                // Runs right after the request is queued, not when it returns, so the refresh
                // spinner stops before the data arrives.
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any delayed refresh or load-more still pending, so none runs after the activity is
        // gone.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSearchResult();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume always loads. Later resumes reload only when isNeedFlush was set, which
        // happens for lecture results only.
        if (isFirstLoad || (isNeedFlush)) {
            isFirstLoad = false;
            // Only lectures are reset to page 1 with replace, so a reload swaps in fresh lecture
            // states instead of appending duplicates.
            if (mState == 1) {
                mStartPageNo = 1;
                mIsDownUpdate = true;
            }
            loadSearchResult();
        }
    }

    /**
     * Stops both list indicators. The label then shows the previously stored time, or now if none
     * is stored, and the current time is stored for next time. For example, a refresh at 10:05
     * after one at 09:30 shows 09:30 and saves 10:05.
     */
    private void updateRefreshTime() {
        mLearningCircleLv.stopRefresh();
        mLearningCircleLv.stopLoadMore();
        String updateTime = SPUtils.get("search_list_update_time", "");
        if (updateTime == null || updateTime.isEmpty()) {
            mLearningCircleLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mLearningCircleLv.setRefreshTime(updateTime);
        }
        SPUtils.put("search_list_update_time", mSimpleDateFormat.format(new Date()));
    }

    /**
     * 验证是否已购买
     */
    private void checkTrade(final int type, final String itemId, final SearchAll.LectureListBean curLecture, final SearchAll.ThemeListBean themeListBean) {
        // A second tap while a check is running only shows a toast. The later tap is dropped, not
        // queued.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", itemId);
        params.put("itemType", String.valueOf(type));
        // In a circle-scoped search, the check also sends the circle as "typeId" with "type" 3.
        if (mCircleId > 0) {
            params.put("typeId", String.valueOf(mCircleId));
            params.put("type", String.valueOf(3));
        }

        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                // If the parser rejects the response, nothing opens, but mIsChecking is still
                // reset below.
                if (Result.defaultParser(mContext, response, true)) {
                    // Type 2 is a theme. A true result opens PayThemeActivity with the theme type;
                    // false opens a detail screen chosen by theme type.
                    if (type == 2) {
                        Intent intent = null;
                        if (response.getData()) {
                            intent = new Intent(mContext, PayThemeActivity.class);
                            intent.putExtra("themeType", themeListBean.getThemeType());
                        } else {
                            if (themeListBean.getThemeType() == 0) {
                                //0为专题 1为主题
                                intent = new Intent(mContext, TopicDetailActivity.class);
                            } else {
                                intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                            }
                        }
                        // These extras are added whichever theme screen was chosen above.
                        intent.putExtra("topicId", itemId);
                        intent.putExtra("exitFlag", themeListBean.getExitFlag());//退课标记（1允许，0不允许）
                        intent.putExtra("searchFlag", themeListBean.getSearchFlag());//是否被推荐
                        intent.putExtra("circleId", themeListBean.getCircleId());//课程圈Id
                        startActivity(intent);
                    } else if (type == 1) {
                        if (curLecture.getState() == 1) {
                            //自学
                            Intent intent = null;
                            if (response.getData()) {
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
                            // A live lecture whose owner is the logged-in user opens the
                            // lecturer's room, whatever the purchase check returned.
                            if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                                //讲师
                                Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                startActivity(intent);
                            } else {
                                Intent intent = null;
                                // For other users, true opens PayLiveLectureActivity and false
                                // opens LiveRoomActivity. Both get the same extras.
                                if (response.getData()) {
                                    intent = new Intent(mContext, PayLiveLectureActivity.class);
                                } else {
                                    intent = new Intent(mContext, LiveRoomActivity.class);
                                }
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                // The start time is formatted by DateFormatUtil before it is
                                // passed on.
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
                // Reached after every parsed response, whether or not the parser accepted it, so a
                // new check can start.
                mIsChecking = false;
            }
        }, Boolean.class, params);
        addDefaultRequest(request);
    }
}
