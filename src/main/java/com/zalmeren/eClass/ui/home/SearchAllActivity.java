/*
 * Search screen: on creation it loads hot and history keyword tags, and when a keyword is
 * submitted it swaps the tag panel for a result panel with circle, topic and lecture sections.
 * onCreate reads an optional circle id, builds the views and binds three adapters to lists the
 * class owns, installs the listeners, then fires the two tag requests. Submitting from the button
 * or the keyboard's search key stores the trimmed text in keyWord, hides all sections and calls
 * loadAllData, whose response refills the lists and reveals each non-empty section. Topic and
 * lecture taps go through checkTrade, whose boolean reply picks a payment screen or a detail
 * screen. mCircleId, when positive, is added to the search and check requests.
 */
package com.zalmeren.eClass.ui.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CirclesAdapter;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.adapter.TopicAdapter;
import com.zalmeren.eClass.bean.SearchAll;
import com.zalmeren.eClass.bean.SearchBean;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.SearchFlowLayout;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.pay.LectureOriginActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.ui.pay.PayThemeActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ClearEditText;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchAllActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as the "index" request parameter by all three search requests, so each asks for index
     * 1.
     */
    private static final int PAGE_SIZE = 1;
    /**
     * Row count for the combined search; the "more" links appear once a section returns this many
     * items.
     */
    private static final int ROWS_SEARCH_SIZE = 3;
    /**
     * Row count asked for by both the hot tag and the history tag requests.
     */
    private static final int ROWS_SIZE = 4;
    private InputMethodManager mInputManager;
    private LinearLayout mTagsLl;
    private ClearEditText mClearET;
    private TextView mCancelOrSearchTV;
    private LinearLayout mHotTagLl;
    private LinearLayout mHistoryLl;
    private SearchFlowLayout mHotTagFl;
    private SearchFlowLayout mHistoryTagFl;
    private LinearLayout mResultLl;
    private MyListView mCirclesLv;
    private LinearLayout mCirclesLl;
    private MyListView mTopicsLv;
    private LinearLayout mTopicsLl;
    private MyListView mLecturesLv;
    private LinearLayout mLecturesLl;
    /**
     * Last submitted keyword, trimmed; onClick forwards it to the more-results screen, so it stays
     * null until the first search.
     */
    private String keyWord;
    /**
     * Updated by the text watcher on every edit; true turns the right-hand button into a search
     * action, false makes it close the screen.
     */
    private boolean hasText = false;
    private List<SearchAll.CircleListBean> mCircleList;
    private List<SearchAll.ThemeListBean> mTopicList;
    private List<SearchAll.LectureListBean> mLectureList;
    private CirclesAdapter<SearchAll.CircleListBean> mCirclesAdapter;
    private TopicAdapter<SearchAll.ThemeListBean> mTopicAapter;
    private MyListViewAdapter<SearchAll.LectureListBean> mLectureAdapter;
    /**
     * Circle id from the launching intent, 0 when absent; positive values scope the search and
     * payment check, and 0 lets multi-circle lectures open the origin picker.
     */
    private int mCircleId;
    private TextView mmoreCircleTv;
    private TextView mMoreTopicTv;
    private TextView mMoreLectureTv;
    /**
     * Set while a payment check is in flight so that a second tap shows a toast instead of
     * starting a parallel request and a second screen.
     */
    private boolean mIsChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search_result);
        // The default of 0 means the search is not limited to a circle.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        // initView must run before setListener, which attaches listeners to the views and reads
        // mInputManager that initView fills in.
        initView();
        setListener();
        getHotSearchTag();
        getHistorySearchTag();
    }

    /**
     * Looks up all views and binds each result list view to an adapter over a list owned by this
     * class; loadAllData later refills those same list objects in place, so the adapters must keep
     * these instances.
     */
    private void initView() {
        mTagsLl = (LinearLayout) findViewById(R.id.ll_search_tag);
        mClearET = (ClearEditText) findViewById(R.id.et_search);
        mCancelOrSearchTV = (TextView) findViewById(R.id.tv_cancel);
        mHotTagLl = (LinearLayout) findViewById(R.id.ll_hot_search);
        mHistoryLl = (LinearLayout) findViewById(R.id.ll_history_search);
        mHotTagFl = (SearchFlowLayout) findViewById(R.id.fl_hot_search);
        mHistoryTagFl = (SearchFlowLayout) findViewById(R.id.fl_history_search);
        mResultLl = (LinearLayout) findViewById(R.id.ll_search_result);
        // The keyboard manager is used to show the keyboard when the screen opens and to hide it
        // after each search.
        mInputManager = (InputMethodManager) mClearET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //搜索结果控件初始化
        mCirclesLv = (MyListView) findViewById(R.id.lv_search_circles);
        mmoreCircleTv = (TextView) findViewById(R.id.tv_search_more_circle);
        // The activity itself handles the three "more" links; see onClick.
        mmoreCircleTv.setOnClickListener(this);
        mCirclesLl = (LinearLayout) findViewById(R.id.ll_search_circles);
        mTopicsLv = (MyListView) findViewById(R.id.lv_search_topics);
        mMoreTopicTv = (TextView) findViewById(R.id.tv_search_more_topic);
        mMoreTopicTv.setOnClickListener(this);
        mTopicsLl = (LinearLayout) findViewById(R.id.ll_search_topics);
        mLecturesLv = (MyListView) findViewById(R.id.lv_search_lectures);
        mMoreLectureTv = (TextView) findViewById(R.id.tv_search_more_lecture);
        mMoreLectureTv.setOnClickListener(this);
        mLecturesLl = (LinearLayout) findViewById(R.id.ll_search_lectures);
        mCircleList = new ArrayList<>();
        mCirclesAdapter = new CirclesAdapter<>(mContext, mCircleList);
        mCirclesLv.setAdapter(mCirclesAdapter);
        mTopicList = new ArrayList<>();
        mTopicAapter = new TopicAdapter<>(mContext, mTopicList);
        mTopicsLv.setAdapter(mTopicAapter);
        mLectureList = new ArrayList<>();
        mLectureAdapter = new MyListViewAdapter<>(mContext, mLectureList);
        mLecturesLv.setAdapter(mLectureAdapter);

    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Wires the tag taps, the delayed keyboard, the search or cancel button, the editor's search
     * key and the three result lists.
     */
    private void setListener() {

        mHotTagFl.setFlowLayouyListener(new SearchFlowLayout.SearchFlowLayoutListener() {
            @Override
            public void onTagName(String name) {
                // Tapping a tag only fills the field; the text watcher then sets hasText, and the
                // user still has to press search.
                mClearET.setText(name);
            }
        });
        mHistoryTagFl.setFlowLayouyListener(new SearchFlowLayout.SearchFlowLayoutListener() {
            @Override
            public void onTagName(String name) {
                mClearET.setText(name);
            }
        });

        // One-shot timer that asks for the soft keyboard 200 ms after the listeners are set;
        // cancelling it inside the task ends the timer's thread after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //显示软键盘
                mInputManager.showSoftInput(mClearET, 0);
                timer.cancel();
            }
        }, 200);

        mCancelOrSearchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button doubles as cancel: with text it searches, with an empty or
                // whitespace-only field it closes the activity.
                if (hasText) {
                    keyWord = mClearET.getText().toString().trim();
                    mInputManager.hideSoftInputFromWindow(mClearET.getApplicationWindowToken(), 0); //强制隐藏键盘
                    mTagsLl.setVisibility(View.GONE);
                    mResultLl.setVisibility(View.VISIBLE);
                    // All three sections are hidden before the request, so a section whose
                    // category comes back empty stays hidden.
                    mCirclesLl.setVisibility(View.GONE);
                    mTopicsLl.setVisibility(View.GONE);
                    mLecturesLl.setVisibility(View.GONE);

                    loadAllData(keyWord);
                } else {
                    finish();
                }
            }
        });

        mClearET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the trimmed length, so input of only spaces counts as empty; for example "
                // " leaves the button as cancel.
                if (mClearET.getText().toString().trim().length() > 0) {
                    hasText = true;
                    mCancelOrSearchTV.setText(getResources().getString(R.string.search));
                } else {
                    hasText = false;
                    mCancelOrSearchTV.setText(getResources().getString(R.string.cancel));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mClearET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled, and nothing happens when the field
                // is empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (hasText) {
                        keyWord = mClearET.getText().toString().trim();
                        mInputManager.hideSoftInputFromWindow(mClearET.getApplicationWindowToken(), 0); //强制隐藏键盘
                        mTagsLl.setVisibility(View.GONE);
                        mResultLl.setVisibility(View.VISIBLE);
                        mCirclesLl.setVisibility(View.GONE);
                        mTopicsLl.setVisibility(View.GONE);
                        mLecturesLl.setVisibility(View.GONE);

                        loadAllData(keyWord);
                    }

                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // for the action still runs.
                return false;
            }
        });

        mCirclesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCircleList directly, because the adapter was built over
                // that same list.
                SearchAll.CircleListBean curCircle = mCircleList.get(position);
                Intent intent = new Intent(SearchAllActivity.this, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", curCircle.getCircleId());
                startActivity(intent);
            }
        });

        mTopicsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchAll.ThemeListBean curTheme = mTopicList.get(position);
                //课程支付状态检测
                checkTrade(2, String.valueOf(curTheme.getId()), null, curTheme);
            }
        });

        mLecturesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchAll.LectureListBean curLecture = mLectureList.get(position);
                //课程支付状态检测
                if (curLecture.getCircleNum() > 1 && mCircleId == 0) {
                    startActivity(new Intent(SearchAllActivity.this, LectureOriginActivity.class).putExtra("lectureSearch", curLecture));
                } else {
                    checkTrade(1, String.valueOf(curLecture.getId()), curLecture, null);
                }
            }
        });
    }

    /**
     * Asks the server about the item (itemType 1 for lectures, 2 for topics), then opens a screen
     * chosen from the boolean reply and the bean's fields. Exactly one of curLecture and
     * themeListBean is expected, matching type; the matching bean is dereferenced in the response.
     */
    private void checkTrade(final int type, final String id, final SearchAll.LectureListBean curLecture, final SearchAll.ThemeListBean themeListBean) {
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        // The flag is cleared in the error callback and at the end of the response callback, so
        // both paths re-enable taps.
        mIsChecking = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", id);
        params.put("itemType", String.valueOf(type));
        // When scoped to a circle the check also sends that circle as typeId with type "3".
        if (mCircleId > 0) {
            params.put("typeId", String.valueOf(mCircleId));
            params.put("type", "3");
        }
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (type == 2) {
                        // A true reply sends topics to the payment screen, which also gets
                        // themeType so it can carry the topic kind forward.
                        if (result.getData()) {
                            Intent intent = new Intent(mContext, PayThemeActivity.class);
                            intent.putExtra("themeType", themeListBean.getThemeType());
                            intent.putExtra("topicId", id);
                            intent.putExtra("exitFlag", themeListBean.getExitFlag());
                            intent.putExtra("searchFlag", themeListBean.getSearchFlag());
                            intent.putExtra("circleId", themeListBean.getCircleId());
                            startActivity(intent);
                        } else {
                            Intent intent = null;
                            // themeType 0 opens the regular topic detail; any other value opens
                            // the default topic detail.
                            if (themeListBean.getThemeType() == 0) {
                                intent = new Intent(mContext, TopicDetailActivity.class);
                            } else {
                                intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                            }
                            intent.putExtra("topicId", id);
                            intent.putExtra("exitFlag", themeListBean.getExitFlag());
                            intent.putExtra("searchFlag", themeListBean.getSearchFlag());
                            intent.putExtra("circleId", themeListBean.getCircleId());
                            startActivity(intent);
                        }
                    } else if (type == 1) {
                        // State 1 is handled as a self-learning lecture; the reply chooses its
                        // payment or playback screen.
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
                            // If the current user created the lecture, the lecturer room opens
                            // whatever the reply says, since its owner is never sent to payment.
                            if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {

                                Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", id);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                startActivity(intent);

                            } else {
                                Intent intent;
                                // Other users of a non-self-learning lecture go to the live
                                // payment screen on a true reply, otherwise to the live room,
                                // which also receives the formatted start time and the state.
                                if (result.getData()) {
                                    intent = new Intent(mContext, PayLiveLectureActivity.class);
                                } else {
                                    intent = new Intent(mContext, LiveRoomActivity.class);
                                }
                                intent.putExtra("lectureId", id);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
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
                // Reached whether or not the parser accepted the reply, so a rejected reply still
                // unlocks further taps.
                mIsChecking = false;
            }
        }, Boolean.class, params);
        addDefaultRequest(request);
    }

    //查询所有历史搜索标签
    private void getHistorySearchTag() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("rows", String.valueOf(ROWS_SIZE));
        params.put("index", String.valueOf(PAGE_SIZE));
        StringJsonArrayRequest<String> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().SEARCH_HISTORY, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mContext);
                mHistoryLl.setVisibility(View.GONE);
            }
        }, new StringJsonArrayRequest.Listener<String>() {
            @Override
            public void onResponse(ArrayResult<String> result) {
                boolean isOk = Result.defaultParser(mContext, result, true);
                List<String> datas = result.getData();
                // Null and empty lists are treated the same, so the section only appears when
                // there is at least one tag.
                if (isOk && null != datas && datas.size() > 0) {
                    mHistoryLl.setVisibility(View.VISIBLE);
                    mHistoryTagFl.setTags(datas);
                } else {
                    mHistoryLl.setVisibility(View.GONE);
                }
            }
        }, String.class, params);
        addDefaultRequest(request);
    }

    //查询所有热门标签
    private void getHotSearchTag() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("rows", String.valueOf(ROWS_SIZE));
        params.put("index", String.valueOf(PAGE_SIZE));
        StringJsonArrayRequest<SearchBean> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().SEARCH_HOT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mContext);
                mHotTagLl.setVisibility(View.GONE);
            }
        }, new StringJsonArrayRequest.Listener<SearchBean>() {
            @Override
            public void onResponse(ArrayResult<SearchBean> result) {
                boolean isOk = Result.defaultParser(mContext, result, true);
                List<SearchBean> datas = result.getData();
                if (isOk && null != datas && datas.size() > 0) {
                    mHotTagLl.setVisibility(View.VISIBLE);
                    // setTags takes plain strings, so the keywords are copied out in the server's
                    // order.
                    List<String> hotKeyWord = new ArrayList<String>();
                    for (int i = 0; i < datas.size(); i++) {
                        hotKeyWord.add(datas.get(i).getKeyword());
                    }
                    mHotTagFl.setTags(hotKeyWord);
                } else {
                    mHotTagLl.setVisibility(View.GONE);
                }
            }
        }, SearchBean.class, params);
        addDefaultRequest(request);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, SearchMoreResultActivity.class);
        intent.putExtra("keyword", keyWord);
        intent.putExtra("circleId", mCircleId);

        switch (view.getId()) {
            case R.id.tv_search_more_circle:
                intent.putExtra("searchType", 3);
                break;

            case R.id.tv_search_more_topic:
                intent.putExtra("searchType", 2);
                break;

            case R.id.tv_search_more_lecture:
                intent.putExtra("searchType", 1);
                break;
            // Any other view opens the screen with no searchType extra.
            default:
                break;
        }
        startActivity(intent);
    }


    /**
     * Runs the combined search for one keyword, limited to mCircleId when positive, and on success
     * refills each non-empty category into its backing list and notifies its adapter; the caller
     * has already hidden every section.
     */
    private void loadAllData(final String keyword) {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(PAGE_SIZE));
        params.put("rows", String.valueOf(ROWS_SEARCH_SIZE));
        params.put("keyword", keyword);
        if (mCircleId > 0) {
            params.put("circleId", String.valueOf(mCircleId));
        }
        StringJsonObjectRequest<SearchAll> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SEACRCH_ALL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the sections stay hidden, so the result panel is left empty.
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<SearchAll>() {
            @Override
            public void onResponse(ObjectResult<SearchAll> result) {
                boolean isOk = Result.defaultParser(mContext, result, true);
                SearchAll data = result.getData();
                if (isOk && data != null) {

                    // Each category is handled on its own, so one empty or missing list does not
                    // stop the others from showing.
                    if (data.getCircleList() != null && data.getCircleList().size() > 0) {
                        mCirclesLl.setVisibility(View.VISIBLE);
                        // Cleared then refilled in place because the adapter holds this list
                        // instance.
                        mCircleList.clear();
                        mCircleList.addAll(data.getCircleList());
                        // With ROWS_SEARCH_SIZE at 3, fewer than 3 items means nothing more to
                        // page to; for example 2 circles hide the link and 3 show it.
                        if (mCircleList.size() < 3) {
                            mmoreCircleTv.setVisibility(View.GONE);
                        } else {
                            mmoreCircleTv.setVisibility(View.VISIBLE);
                        }
                        mCirclesAdapter.notifyDataSetChanged();
                    }

                    if (data.getThemeList() != null && data.getThemeList().size() > 0) {
                        mTopicsLl.setVisibility(View.VISIBLE);
                        mTopicList.clear();
                        mTopicList.addAll(data.getThemeList());
                        // Same rule as circles: 3 or more topics show the "more" link.
                        if (mTopicList.size() < 3) {
                            mMoreTopicTv.setVisibility(View.GONE);
                        } else {
                            mMoreTopicTv.setVisibility(View.VISIBLE);
                        }
                        mTopicAapter.notifyDataSetChanged();
                    }

                    if (data.getLectureList() != null && data.getLectureList().size() > 0) {
                        mLecturesLl.setVisibility(View.VISIBLE);
                        mLectureList.clear();
                        mLectureList.addAll(data.getLectureList());
                        // Same rule for lectures: the link appears only when the page came back
                        // full.
                        if (mLectureList.size() < 3) {
                            mMoreLectureTv.setVisibility(View.GONE);
                        } else {
                            mMoreLectureTv.setVisibility(View.VISIBLE);
                        }
                        mLectureAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, SearchAll.class, params);
        addDefaultRequest(request);
    }


}
