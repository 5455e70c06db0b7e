/*
 * Shows a learning circle's topics in two modes: a grid of all topics, and a category list whose
 * entries open a grid of that category's topics. Two Volley requests started in onCreate fill the
 * all-topic grid and the category list, and a third, sent on a category tap, fills the category
 * grid. A tapped topic is either returned to the caller as quoteId and quoteName when
 * isForumChoose is set, or passed through beforeCheckTrade to checkTrade. checkTrade asks the
 * server whether the topic must be paid for, then opens the payment or detail screen. It also
 * keeps a trail in the application-wide JSON array from getActivityJA, and when the topic is
 * already on that trail it trims the trail and broadcasts a finish action that mFinishReceiver
 * matches against its own circle id.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ArticleTypeAdapter;
import com.zalmeren.eClass.adapter.TopicAdapter;
import com.zalmeren.eClass.adapter.TypeInfoTopicAdapter;
import com.zalmeren.eClass.bean.ArticleType;
import com.zalmeren.eClass.bean.Topic;
import com.zalmeren.eClass.dialog.VipExpireDialog;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.pay.PayThemeActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 【学习圈】话题首页
 */
public class LearningTopicsActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitleTv;
    private TextView mAllTopicTv;
    private TextView mTypeTopicTv;
    private GridView mTopicGridView;
    private List<Topic> mTopicList;
    private TopicAdapter<Topic> mTopicAdapter;
    /**
     * Set while a trade check is in flight, so checkTrade ignores further taps until that request
     * answers or fails.
     */
    private boolean mIsChecking = false;
    /**
     * Exit flag from the launching intent, default -1, handed to both adapters through setShowFee
     * and not otherwise read here.
     */
    private int mExitFlag;
    /**
     * Circle id from the intent, default 0; sent with every topic and category request and used as
     * the key of the trail entry in checkTrade and mFinishReceiver.
     */
    private int mCircleId;

    private VipExpireDialog mVipExpireDialog;
    /**
     * isForumChoose switches topic taps from opening a topic to returning quoteId and quoteName as
     * the activity result.
     */
    private boolean isInvalid, isForumChoose;
    private boolean mIsShowFee;
    /**
     * Last tab passed to setBackground, matching one of the two constants below.
     */
    private int mView = 1;
    private final int CLICK_ALL_TOPIC = 0;
    private final int CLICK_TYPE_TOPIC = 1;
    /**
     * Id of the category tapped last.
     */
    private int currentTypeId = 0;

    private boolean isLoadingLectures = false;
    /**
     * Guards getTypeTopic so only one category-topic request runs at a time; it is cleared on
     * every outcome of that request.
     */
    private boolean isLoadingType = false;

    //分类话题
    private ListView mTopicTypeLv;

    /**
     * Categories from getType; filled once and never cleared.
     */
    private List<ArticleType.ArticleTypeListBean> mTopicTypeList;
    private ArticleTypeAdapter<ArticleType.ArticleTypeListBean> mTopicTypeAdapter;

    /**
     * Forwarded to PayThemeActivity as hideCircle.
     */
    private boolean mIsHideCircle;

    private GridView mTypeInfoTopicGridView;
    /**
     * Topics of the selected category; replaced by each getTypeTopic response.
     */
    private List<Topic.TopicListBean> mTypeInfoTopicList;
    private TypeInfoTopicAdapter<Topic.TopicListBean> mTypeInfoAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_topics);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsShowFee = getIntent().getBooleanExtra("isShowFee", false);
        isInvalid = getIntent().getBooleanExtra("isInvalid", true);
        isForumChoose = getIntent().getBooleanExtra("isForumChoose", false);
        // initView must run first because the request callbacks write into the lists and adapters
        // it creates; the receiver registered here is removed in onDestroy.
        initView();
        getType();
        loadCircleTopics(mCircleId);
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
    }

    private void initView() {
        int screenWidth = SystemUtil.getScreenWidth(LearningTopicsActivity.this);
        // Two grid columns share the screen width minus 30dp, and cells get a 16:9 height.
        // Example: a 1080px screen where 30dp converts to 90px gives (1080 - 90) / 2 = 495 wide
        // and 495 * 9 / 16 = 278 high after integer division.
        int width = (screenWidth - DisplayUtil.dip2px(LearningTopicsActivity.this, 30)) / 2;
        int height = width * 9 / 16;
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.title_topic);
        mAllTopicTv = (TextView) findViewById(R.id.tv_all_topic);
        mAllTopicTv.setOnClickListener(this);
        mTypeTopicTv = (TextView) findViewById(R.id.tv_classification_topic);
        mTypeTopicTv.setOnClickListener(this);
        mTopicGridView = (GridView) findViewById(R.id.gridview_topic);
        mTopicList = new ArrayList<>();
        mTopicAdapter = new TopicAdapter<>(mContext, mTopicList, width, height);
        mTopicAdapter.setShowFee(mIsShowFee, mExitFlag);
        mTopicGridView.setAdapter(mTopicAdapter);

        mTopicTypeList = new ArrayList<>();
        mTopicTypeAdapter = new ArticleTypeAdapter<>(this, mTopicTypeList);
        mTopicTypeLv = (ListView) findViewById(R.id.lv_type_name);
        mTopicTypeLv.setAdapter(mTopicTypeAdapter);
        // A category tap loads its topics and swaps the category list for the category grid.
        // mTypeInfoTopicGridView is assigned below, but it is only read when a tap happens, after
        // initView has finished.
        mTopicTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                currentTypeId = mTopicTypeList.get(position).getId();
                getTypeTopic(currentTypeId);
                mTopicTypeLv.setVisibility(View.GONE);
                mTypeInfoTopicGridView.setVisibility(View.VISIBLE);
            }
        });

        mTypeInfoTopicGridView = (GridView) findViewById(R.id.lv_classification_circle_topic);
        mTypeInfoTopicList = new ArrayList<>();
        mTypeInfoAdapter = new TypeInfoTopicAdapter<>(mContext, mTypeInfoTopicList, width, height);
        mTypeInfoAdapter.setShowFee(mIsShowFee, mExitFlag);
        mTypeInfoTopicGridView.setAdapter(mTypeInfoAdapter);


        // Both adapter listeners follow one rule: in choose mode the tapped topic's id and title
        // are returned with RESULT_OK and the screen closes; otherwise the trade check runs, with
        // type 1 marking a Topic.
        mTopicAdapter.setTopicAdapterListener(new TopicAdapter.TopicAdapterListener() {
            @Override
            public void onFindTopicClick(int pos) {
                final Topic topic = mTopicList.get(pos);
                if (isForumChoose) {
                    Intent intent = new Intent();
                    intent.putExtra("quoteId", topic.getId());
                    intent.putExtra("quoteName", topic.getTitle());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    beforeCheckTrade(topic, 1);
                }
            }
        });

        // Same rule for category topics; type 2 makes beforeCheckTrade convert the TopicListBean
        // into a Topic.
        mTypeInfoAdapter.setTopicAdapterListener(new TypeInfoTopicAdapter.TypeinfoTopicAdapterListener() {
            @Override
            public void onFindTopicClick(int position) {
                Topic.TopicListBean topic = mTypeInfoTopicList.get(position);
                if (isForumChoose) {
                    Intent intent = new Intent();
                    intent.putExtra("quoteId", topic.getId());
                    intent.putExtra("quoteName", topic.getTitle());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    beforeCheckTrade(topic, 2);
                }
            }
        });

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mVipExpireDialog = new VipExpireDialog(this);
        // Both dialog buttons broadcast an action for other screens to act on and then close this
        // one.
        mVipExpireDialog.setListener(new VipExpireDialog.OnClickListener() {
            @Override
            public void onRenewClick() {
                Intent intent = new Intent("action.topic.lecture.renew");
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onExitClick() {
                Intent intent = new Intent("action.topic.lecture.exit.circle");
                sendBroadcast(intent);
                finish();
            }
        });

    }

    /**
     * 更换按钮背景颜色
     *
     * @param pos 第几个按钮
     */
    private void setBackground(int pos) {
        // Only the two constant values change the views; any other pos just updates mView.
        mView = pos;
        if (mView == CLICK_TYPE_TOPIC) {
            //分类话题
            mTypeTopicTv.setTextColor(getResources().getColor(R.color.white));
            mTypeTopicTv.setBackgroundResource(R.drawable.shape_reviewed_clicked);

            // The category tab always returns to the category list and hides the grid of a
            // category opened earlier.
            mTopicGridView.setVisibility(View.GONE);
            mTypeInfoTopicGridView.setVisibility(View.GONE);

            mAllTopicTv.setTextColor(getResources()
                    .getColor(R.color.green_color_2b));
            mAllTopicTv.setBackgroundResource(R.drawable.shape_reviewing_not_click);
            mTopicTypeLv.setVisibility(View.VISIBLE);
        } else if (mView == CLICK_ALL_TOPIC) {
            //全部话题
            mAllTopicTv.setTextColor(getResources().getColor(R.color.white));
            mAllTopicTv.setBackgroundResource(R.drawable.shape_reviewing_clicked);

            mTopicTypeLv.setVisibility(View.GONE);

            mTypeTopicTv.setTextColor(getResources()
                    .getColor(R.color.green_color_2b));
            mTypeTopicTv.setBackgroundResource(R.drawable.shape_reviewed_not_click);

            // The all-topic grid keeps its loaded contents; switching tabs sends no request.
            mTopicGridView.setVisibility(View.VISIBLE);
            mTypeInfoTopicGridView.setVisibility(View.GONE);
        }
    }

    private void getTypeTopic(int groupId) {
        // A tap made while a category request is pending is dropped. The click handler has already
        // updated currentTypeId and switched to the category grid, so that grid shows whatever the
        // pending request delivers.
        if (isLoadingType) {
            return;
        }
        isLoadingType = true;
        HashMap<String, String> typeParams = new HashMap<>();
        typeParams.put("access_token", mAccessToken);
        typeParams.put("index", String.valueOf(1));
        typeParams.put("rows", String.valueOf(-1));
        typeParams.put("circleId", String.valueOf(mCircleId));
        typeParams.put("groupId", String.valueOf(groupId));
        StringJsonObjectRequest<Topic> typeInfoRequest = new StringJsonObjectRequest<Topic>(
                MyApplication.getInstance().getConfig().GET_GROUPS_THEMES,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoadingLectures = false;
                        isLoadingType = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Topic>() {
                    @Override
                    public void onResponse(ObjectResult<Topic> response) {
                        // A null response clears the guard and shows the error toast without
                        // touching the list.
                        if (response == null) {
                            isLoadingType = false;
                            ToastUtil.showErrorData(mContext);
                            return;
                        }
                        boolean result = Result.defaultParser(mContext,
                                response, true);
                        Topic data = response.getData();
                        // The list is cleared before the result check. A response that fails
                        // defaultParser or carries no themes therefore leaves the category grid
                        // empty rather than showing the previous category.
                        mTypeInfoTopicList.clear();
                        if (result) {
                            if (data != null) {
                                if (data.getThemeList() != null && data.getThemeList().size() > 0) {
                                    mTypeInfoTopicList.addAll(data.getThemeList());
                                }
                            }
                        }
                        mTypeInfoAdapter.notifyDataSetChanged();
                        isLoadingType = false;
                    }
                }, Topic.class, typeParams);
        addDefaultRequest(typeInfoRequest);
    }

    /**
     * Loads the category list once. Unlike getTypeTopic it has no busy guard, and it appends to
     * mTopicTypeList without clearing, so a second call would duplicate entries.
     */
    private void getType() {
        HashMap<String, String> typeParams = new HashMap<>();
        typeParams.put("access_token", mAccessToken);
        typeParams.put("circleId", String.valueOf(mCircleId));
        typeParams.put("index", String.valueOf(1));
        typeParams.put("rows", String.valueOf(-1));
        StringJsonObjectRequest<ArticleType> typeRequest = new StringJsonObjectRequest<ArticleType>(
                MyApplication.getInstance().getConfig().GET_CIRCLE_THEME_GROUP,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoadingLectures = false;

                    }
                },
                new StringJsonObjectRequest.Listener<ArticleType>() {
                    @Override
                    public void onResponse(ObjectResult<ArticleType> response) {
                        if (response == null) {
                            ToastUtil.showErrorData(mContext);
                            return;
                        }
                        boolean result = Result.defaultParser(mContext,
                                response, true);
                        ArticleType data = response.getData();
                        if (result) {
                            if (data != null) {
                                if (data.getTypeList() != null && data.getTypeList().size() > 0) {
                                    mTopicTypeList.addAll(data.getTypeList());
                                }
                            }
                        }
                        mTopicTypeAdapter.notifyDataSetChanged();
                        isLoadingLectures = false;
                    }
                }, ArticleType.class, typeParams);
        addDefaultRequest(typeRequest);
    }

    /**
     * Fills the all-topic grid; a network error only shows a toast and leaves the grid as it was.
     */
    private void loadCircleTopics(int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        params.put("index", "1");
        params.put("rows", "-1");
        StringJsonArrayRequest<Topic> request = new StringJsonArrayRequest<>(MyApplication
                .getInstance().getConfig().THEME_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<Topic>() {
            @Override
            public void onResponse(ArrayResult<Topic> response) {
                if (Result.defaultParser(LearningTopicsActivity.this, response, true)) {
                    List<Topic> topicList = response.getData();
                    mTopicList.clear();
                    // The list is replaced, not appended, and the adapter is notified so the grid
                    // redraws.
                    mTopicList.addAll(topicList);
                    mTopicAdapter.notifyDataSetChanged();
                }
            }
        }, Topic.class, params);
        addDefaultRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_all_topic:
                setBackground(CLICK_ALL_TOPIC);
                break;
            case R.id.tv_classification_topic:
                setBackground(CLICK_TYPE_TOPIC);
                break;
        }
    }

    /**
     * Converts the two adapter item types into one Topic so checkTrade has a single path. Type 1
     * passes the Topic itself; any other type copies id, trade flag, theme type, exit flag and
     * search flag, which covers every field checkTrade reads.
     */
    private void beforeCheckTrade(Object topic, int type) {
        Topic chooseTopic = new Topic();
        if (type == 1) {
            chooseTopic = (Topic) topic;
        } else {
            Topic.TopicListBean tmpTopic = (Topic.TopicListBean) topic;
            chooseTopic.setId(tmpTopic.getId());
            chooseTopic.setIsTrade(tmpTopic.getIsTrade());
            chooseTopic.setThemeType(tmpTopic.getThemeType());
            chooseTopic.setExitFlag(tmpTopic.getExitFlag());
            chooseTopic.setSearchFlag(tmpTopic.getSearchFlag());
        }
        checkTrade(chooseTopic);
    }

    private void checkTrade(final Topic topic) {
        // A second tap during a check shows a wait toast instead of starting another request.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", String.valueOf(topic.getId()));
        params.put("itemType", String.valueOf(2));
        StringJsonObjectRequest<Boolean> request =
                new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(mContext);
                                mIsChecking = false;
                            }
                        }, new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        boolean result = Result.defaultParser(mContext, response, true);
                        // The guard is cleared before any navigation, whatever the parse result,
                        // so a later tap can check again.
                        mIsChecking = false;
                        if (result) {
                            // The array comes from the application object and outlives this
                            // screen. Each entry added here is a one-key object mapping an id to
                            // the literal "circleId" or "topicId"; for example, circle 12 becomes
                            // {"12":"circleId"}.
                            JSONArray activityJA = MyApplication.getInstance().getActivityJA();
                            JSONObject circleJO = new JSONObject();
                            circleJO.put(String.valueOf(mCircleId), "circleId");
                            // With fewer than two entries the trail is reset so it restarts from
                            // this circle. Example: [A] becomes [] and then [C] after the add
                            // below.
                            if (activityJA.size()<2){
                                activityJA.clear();
                            }
                            activityJA.add(circleJO);
                            JSONObject topicJO = new JSONObject();
                            topicJO.put(String.valueOf(topic.getId()), "topicId");
                            // The loop body returns on every path, so only i = 0 runs; the array
                            // is never empty here because circleJO was just added.
                            for (int i = 0 ; i < activityJA.size();i++) {
                                // A topic not yet on the trail is appended and opened. Boolean
                                // data true leads to PayThemeActivity; false leads to a detail
                                // screen.
                                if (!activityJA.contains(topicJO) ) {
                                    activityJA.add(topicJO);
                                    if (response.getData()){

                                        Intent intent = new Intent(mContext, PayThemeActivity.class);
                                        intent.putExtra("hideCircle", mIsHideCircle);
                                        intent.putExtra("themeType", topic.getThemeType());
                                        intent.putExtra("circleId", mCircleId);
                                        intent.putExtra("topicId", String.valueOf(topic.getId()));
                                        intent.putExtra("exitFlag", topic.getExitFlag());
                                        intent.putExtra("searchFlag", topic.getSearchFlag());
                                        startActivity(intent);
                                    }else {
                                        // Theme type 0 opens TopicDetailActivity; every other
                                        // value opens DefaultTopicDetailActivity.
                                        if(topic.getThemeType()==0){
                                            startActivity(new Intent(mContext, TopicDetailActivity.class)
                                                    .putExtra("circleId", mCircleId)
                                                    .putExtra("topicId", String.valueOf(topic.getId()))
                                                    .putExtra("exitFlag", topic.getExitFlag())
                                                    .putExtra("searchFlag",topic.getSearchFlag()));
                                        }else {
                                            startActivity(new Intent(mContext, DefaultTopicDetailActivity.class)
                                                    .putExtra("circleId", mCircleId)
                                                    .putExtra("topicId", String.valueOf(topic.getId()))
                                                    .putExtra("exitFlag", topic.getExitFlag())
                                                    .putExtra("searchFlag",topic.getSearchFlag()));
                                        }

                                    }
                                    return;
                                }else {
                                    // The topic is already on the trail, so every entry after
                                    // index 0 is removed from the end backwards. Example: with [A,
                                    // C1, T, C2] and T found, j = 3 captures C1's string as
                                    // circleStr and removes C2, then T and C1 are removed, leaving
                                    // [A].
                                    int num = activityJA.size()-1;
                                    String circleStr = "";
                                    for (int j = num;j>i;j--) {
                                        // The isEmpty check keeps only the first capture. With
                                        // fewer than three entries circleStr stays empty, and no
                                        // receiver's non-empty circle string can equal it.
                                        if(activityJA.size() - 1 - i>1 && TextUtils.isEmpty(circleStr)){
                                            JSONObject jsonObject = (JSONObject) activityJA.get(i + 1);
                                            circleStr = jsonObject.toString();
                                        }
                                        activityJA.remove(j);
                                    }
                                    // Any mFinishReceiver that gets this action closes its screen
                                    // when its own circle entry string equals circleStr; this
                                    // screen finishes in either case.
                                    Intent intent = new Intent("action.finish.topic.activity");
                                    intent.putExtra("circleStr", circleStr);
                                    sendBroadcast(intent);
                                    finish();
                                    return;
                                }
                            }

                        }
                    }
                }, Boolean.class, params);
        addDefaultRequest(request);
    }

    /**
     * Closes this screen when a finish broadcast names its circle. The comparison uses a JSON
     * string built the same way as the trail entry in checkTrade, and any other action is ignored.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.finish.topic.activity")){
                String circleId = intent.getStringExtra("circleStr");
                JSONObject circleJO = new JSONObject();
                circleJO.put(String.valueOf(mCircleId), "circleId");
                if (circleJO.toString().equals(circleId)){
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(mFinishReceiver);
    }
}
