/*
 * Shows one topic's detail page: a cover image, title, counts, an HTML introduction and the
 * topic's lecture list, all inside the header of a pull-to-load list. onCreate reads the topic id
 * and flags from the launching intent and calls loadOneTheme; its response fills the header
 * through showTopic, which then requests the lectures through loadLectureList. Tapping a lecture
 * runs checkTrade, which records the opened lecture in the application-wide activity JSON array
 * and routes to a live, lecturer, self-learning or payment screen. Header tabs, sort order and an
 * "only unpass" filter re-run the lecture request. Two broadcast receivers let other screens close
 * this page or refresh its list.
 */
package com.zalmeren.eClass.ui.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.bean.Topic;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.home.WxShareWindow;
import com.zalmeren.eClass.ui.home.view.CirclePopupWindow;
import com.zalmeren.eClass.ui.pay.OrderDetailActivity;
import com.zalmeren.eClass.ui.pay.OtherOrderActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.view.xListView.PullUpXListView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Acts as its own click handler, as the listener for the "more" popup's share/give/invite/member
 * actions, and as the pull-up list's load-more listener.
 */
public class DefaultTopicDetailActivity extends BaseActivity implements View.OnClickListener,
        CirclePopupWindow.CirclePopupWindowListener, PullUpXListView.IXListViewListener {
    private String mTopicId;
    /**
     * Optional circle context from the intent; 0 when absent, and only values above 0 are sent as
     * circleId on lecture requests and lecture screens.
     */
    private int mCircleId;
    private String mTopicTitle;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private FrameLayout mBackFl;
    private FrameLayout mMoreOperateFl;
    private ImageView mMoreOperateIv;
    private PullUpXListView mListLv;
    private View mHeaderView;
    private ImageView mTopicImageView;
    private TextView mNameTv;
    private TextView mContentTv;
    private TextView mTopicAboutTv;
    private TextView mTopicLectureTv;
    private View mLeftBarV;
    private View mRightBarV;
    private ImageView mSequenceIv;
    private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;
    private List<NewChairs.LectureListEntity> mLectureList;
    private View mAboutView;
    private WebView mAboutWv;
    /**
     * Page marker for the lecture list: at 1 the next lecture response replaces the list, and it
     * becomes 2 after a non-empty response, so every full reload resets it to 1 first.
     */
    private int mStartPageNo = 1;
    private View mLectureView;
    private MyListView mLectureMlv;
    private LinearLayout mTopicDescLl;
    /**
     * Chooses the share behaviour in onShare: 0, 1 and 2 each take a different path, and other
     * values do nothing.
     */
    private int mSearchFlag;
    private SharePointDialog mPointDialog;
    private CircleInviteDialog mDialog;
    private WxShareWindow mWxShareWindow;
    private CirclePopupWindow mCirclePopupWindow;
    /**
     * Set while a checkTrade request is in flight so that repeated taps on lectures show a toast
     * instead of sending more requests.
     */
    private boolean mIsChecking = false;
    /**
     * Sort order sent as sortType; changeOrder flips it between the two Constants values.
     */
    private int mOrderType = Constants.ORDER_TYPE_NEGATIVE;
    /**
     * Blocks further sort-button taps until loadLectureList's success or error callback clears it.
     */
    private boolean mIsChangeOrdering = false;
    private RelativeLayout mLecturerInfoRl;
    /**
     * Join flag: -1 means the intent carried none, in which case loadOneTheme fills it from the
     * topic's joinFlag; a value of 1 hides the private-lecture count.
     */
    private int mExitFlag;
    /**
     * Pixel height of the 16:9 cover, set in initView and used by the scroll listener to scale the
     * floating bar's opacity.
     */
    private int mCoverHeight;
    private TextView mPrivateNumTv;
    private Handler mloadHandler;
    /**
     * When true, loadLectureList asks for just the next single lecture and appends it instead of
     * reloading the whole list.
     */
    private boolean mIsNeedGetOne;
    private String mOrderId = "";
    /**
     * Guards checkOrder against overlapping requests; cleared in both of its callbacks.
     */
    private boolean mIsCheckOrdering = false;
    private TextView mOnlyPassTv;
    /**
     * When true, lecture requests carry onlyUnpass=1; toggled by the tv_only_unpass checkbox text.
     */
    private boolean isOnlyUpPass;
    /**
     * Set by checkOrder, it makes the order dialog's look action open OrderDetailActivity with
     * type 4 instead of 2.
     */
    private boolean mIsSend = false;
    private Topic topic;
    /**
     * Ratio threshold for showing the title in the floating bar; since the scroll ratio is clamped
     * to at most 1, the title shows only once the scroll reaches the full fade height.
     */
    private static double SHOW_TOPIC_TITLE = 1;
    private String desc;
    private SimpleDateFormat mSimpleDateFormat;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and initView and initDialog must
        // run before loadOneTheme because its response writes into those views and the popup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_topic_detail);
        mTopicId = getIntent().getStringExtra("topicId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mSearchFlag = getIntent().getIntExtra("searchFlag", 0);
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        initDialog();
        loadOneTheme(mTopicId);
        // Both receivers are unregistered in onDestroy; the lecture receiver reloads the list
        // whenever another screen broadcasts UPDATE_UI_LECTURE.
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LectureBroadcast.UPDATE_UI_LECTURE);
        registerReceiver(mLectureUpdateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this topic's entry from the application's activity JSON array, the same stack
        // checkTrade pushes onto and trims.
        MyApplication.getInstance().removeOneAcitityJA(mTopicId, "topicId");
        unregisterReceiver(mFinishReceiver);
        unregisterReceiver(mLectureUpdateReceiver);
        // Cancels a pending onLoadMore reload so it cannot run after the views are gone.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    private void initDialog() {
        // The popup hides its exit option here; the give option is enabled later by showTopic only
        // for topics with a goodsId above 0.
        mCirclePopupWindow = new CirclePopupWindow(this, this);
        mCirclePopupWindow.setShowExitLl(false);
        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_topic));
        mPointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View view) {
                // Confirming the share-point dialog opens the WeChat share window anchored on the
                // tapped view.
                showWxShareWindow(view);
            }

            @Override
            public void onCancelClick() {

            }
        });
        mDialog = new CircleInviteDialog(this);
        // Shown by checkOrder when the server already returns an order for this topic; its look
        // action opens that order using the saved mOrderId.
        mDialog.setContent(getString(R.string.have_no_pay_order), getString(R.string.publish_circles_sure));
        mDialog.setListener(new CircleInviteDialog.OnClickListener() {
            @Override
            public void onLookClick() {
                Intent intent = new Intent(DefaultTopicDetailActivity.this, OrderDetailActivity.class);
                if (mIsSend)
                    intent.putExtra("type", 4);
                else
                    intent.putExtra("type", 2);
                intent.putExtra("orderId", mOrderId);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        mBackFl = findViewById(R.id.fl_bar_left);
        mBackFl.setOnClickListener(this);
        mBackIv = findViewById(R.id.iv_float_bar_back);
        mTitleTv = findViewById(R.id.tv_float_bar_title);
        mMoreOperateFl = findViewById(R.id.fl_bar_right);
        mMoreOperateFl.setVisibility(View.VISIBLE);
        mMoreOperateFl.setOnClickListener(this);
        mMoreOperateIv = findViewById(R.id.iv_float_bar_right);
        mListLv = findViewById(R.id.puxlv_listview);
        // The null checks let initView reuse header and tab views if they already exist instead of
        // inflating them again.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.defaul_topic_detail_header, null);
        }
        mListLv.addHeaderView(mHeaderView);
        mListLv.setPullLoadEnable(false);
        mListLv.hideFooterHint();
        mListLv.setXListViewListener(this);
        mListLv.setOnScrollListener(mOnScrollListener);
        // The outer list is given a one-row adapter; the topic content itself lives in
        // mHeaderView, which sits above that row.
        List list = new ArrayList();
        list.add("test");
        MyListViewAdapter adapter = new MyListViewAdapter(this, list);
        mListLv.setAdapter(adapter);
        mTopicImageView = mHeaderView.findViewById(R.id.iv_topic_image);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // Integer 16:9 height from the screen width, e.g. a width of 1080 px gives 1080 * 9 / 16 =
        // 607 px.
        int height = width * 9 / 16;
        mCoverHeight = height;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        mTopicImageView.setLayoutParams(layoutParams);
        mNameTv = mHeaderView.findViewById(R.id.tv_default_topic_name);
        mContentTv = mHeaderView.findViewById(R.id.tv_default_topic_content);
        mTopicDescLl = mHeaderView.findViewById(R.id.ll_topic_desc);
        mTopicAboutTv = mHeaderView.findViewById(R.id.tv_topic_about);
        mTopicAboutTv.setOnClickListener(this);
        mTopicLectureTv = mHeaderView.findViewById(R.id.tv_topic_lecture);
        mTopicLectureTv.setOnClickListener(this);
        mLeftBarV = mHeaderView.findViewById(R.id.v_bar_line_left);
        mRightBarV = mHeaderView.findViewById(R.id.v_bar_line_right);
        mSequenceIv = mHeaderView.findViewById(R.id.iv_sequence_type);
        mSequenceIv.setOnClickListener(this);
        mSequenceIv.setVisibility(View.GONE);
        // The "about" tab is a WebView that showTopic fills with the topic's HTML introduction.
        if (mAboutView == null) {
            mAboutView = LayoutInflater.from(this).inflate(R.layout.fragment_default_about, null);
            mAboutWv = mAboutView.findViewById(R.id.wv_show_topic_about);
        }
        if (mLectureView == null) {
            mLectureView = LayoutInflater.from(this).inflate(R.layout.fragment_topic_lecture, null);
            mLectureMlv = mLectureView.findViewById(R.id.lv_topic_lecture);
            mPrivateNumTv = mLectureView.findViewById(R.id.tv_private_lecture_num);
            // mLectureList is the one list backing mLectureAdapter; loadLectureList mutates it in
            // place and then calls notifyDataSetChanged.
            mLectureList = new ArrayList<>();
            mLectureAdapter = new MyListViewAdapter<>(this, mLectureList);
            mLectureAdapter.setHideTag(false, MyListViewAdapter.FLAG_BOUGHT_THEME, true);
            mLectureMlv.setAdapter(mLectureAdapter);
            // The lecture tab starts hidden; tapping tv_topic_lecture swaps it in for the about
            // tab.
            mLectureView.setVisibility(View.GONE);
            mOnlyPassTv = mLectureView.findViewById(R.id.tv_only_unpass);
            mOnlyPassTv.setOnClickListener(this);
            mLectureMlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Ignores positions outside the current list, such as a tap arriving after the
                    // list was cleared by a reload.
                    if (position < 0 || position >= mLectureList.size())
                        return;
                    NewChairs.LectureListEntity lecture = mLectureList.get(position);
                    checkTrade(lecture);
                }
            });
        }
        mLecturerInfoRl = mHeaderView.findViewById(R.id.rl_lecturer_info);
        // Both tab views are placed in the same header container, and only their visibility
        // decides which one shows.
        mLecturerInfoRl.addView(mAboutView);
        mLecturerInfoRl.addView(mLectureView);
    }

    private void loadOneTheme(String themeId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", themeId);
        StringJsonObjectRequest<Topic> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ONE_THEME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Topic>() {
            @Override
            public void onResponse(ObjectResult<Topic> result) {
                // Success needs both a parsed result and non-null data; the topic is kept in a
                // field because sharing and gifting read it later.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    topic = result.getData();
                    if (mExitFlag == -1)
                        mExitFlag = result.getData().getJoinFlag();
                    showTopic(topic);
                } else if (result == null || result.getData() == null) {
                    ToastUtil.showToast(mContext, getString(R.string.topic_not_exist));
                    finish();
                } else {
                    ToastUtil.showToast(mContext, R.string.failed_to_load_data);
                }
            }
        }, Topic.class, params);
        addDefaultRequest(request);
    }

    private void showTopic(Topic topic) {
        if (topic == null)
            return;
        // A positive goodsId means the topic can be given as a gift, so the give entry in the
        // popup is shown.
        if (topic.getGoodsId() > 0)
            mCirclePopupWindow.setShowGiveLl(true);
        mTopicTitle = topic.getTitle();
        desc = topic.getIntroduce();
        mTitleTv.setText(topic.getTitle());
        mNameTv.setText(topic.getTitle());
        imageUrl = StringUtils.getFullUrl(topic.getCoverImg());
        ImageLoader.getInstance().displayImage(imageUrl, mTopicImageView);
        // The summary line shows the topic's lecture count and click count separated by a bar.
        mContentTv.setText("讲座数量：" + topic.getLectureNum() + "  |  点击量：" + topic.getClickNum());
        // A null base URL loads the introduction as HTML text; relative links in it have no base
        // to resolve against.
        mAboutWv.loadDataWithBaseURL(null, topic.getIntroduce(), "text/html", "utf-8", null);
        // The lecture list is requested only after the topic arrives, so every topic reload also
        // reloads its lectures.
        loadLectureList();
        // The private-lecture count is written only when the flag is not 1 and the count is
        // positive; otherwise the view keeps its previous text.
        if (mExitFlag != 1 && topic.getPrivateLectureNum() > 0)
            mPrivateNumTv.setText("" + topic.getPrivateLectureNum());
    }

    private void loadLectureList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Single-item mode asks for the row right after the ones already held, e.g. with 10
        // lectures loaded it sends index 11 and rows 1.
        if (mIsNeedGetOne) {
            params.put("index", String.valueOf(mLectureList.size() + 1));
            params.put("rows", "1");
        } else {
            params.put("index", String.valueOf(1));
            // Full reload requests start at index 1 with rows -1, and the response then replaces
            // the list if mStartPageNo is 1.
            params.put("rows", String.valueOf(-1));
        }
        params.put("themeId", mTopicId);
        params.put("sortType", String.valueOf(mOrderType));
        if (mCircleId > 0)
            params.put("circleId", String.valueOf(mCircleId));
        if (isOnlyUpPass)
            params.put("onlyUnpass", "1");
        StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().THEME_LECTURE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mContext);
                        // On network failure, single-item mode is switched off and the adapter is
                        // refreshed, so the next call makes a full request again.
                        if (mIsNeedGetOne) {
                            mLectureAdapter.notifyDataSetChanged();
                            mIsNeedGetOne = false;
                        }
                        // Clearing this lets the sort button work again even after a failed
                        // reload.
                        mIsChangeOrdering = false;
                    }
                }, new StringJsonObjectRequest.Listener<NewChairs>() {
            @Override
            public void onResponse(ObjectResult<NewChairs> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    NewChairs mNewChairs = result.getData();
                    if (mIsNeedGetOne) {
                        // In single-item mode, an empty or missing result means nothing is left to
                        // fetch, so the footer switches to the no-more-data text.
                        if (mNewChairs != null && mNewChairs.getLectureList() != null && mNewChairs.getLectureList().size() > 0) {
                            mLectureList.addAll(mNewChairs.getLectureList());
                        } else
                            mListLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));

                        mLectureAdapter.notifyDataSetChanged();
                        mIsNeedGetOne = false;

                    } else if (mNewChairs != null && mNewChairs.getLectureList() != null) {
                        // A reload with mStartPageNo at 1 replaces the list; an empty response
                        // leaves the page marker unchanged.
                        if (mStartPageNo == 1)
                            mLectureList.clear();
                        if (mNewChairs.getLectureList().size() > 0) {
                            mLectureList.addAll(mNewChairs.getLectureList());
                            mStartPageNo += 1;
                        }
                        // The tab label shows how many lectures this response held, e.g. three
                        // returned lectures give "讲座列表(3)".
                        mTopicLectureTv.setText("讲座列表(" + mNewChairs.getLectureList().size() + ")");
                        mListLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        // The footer hint follows the active tab: it is visible only while the
                        // lecture tab is showing.
                        if (mLectureView.getVisibility() == View.VISIBLE)
                            mListLv.showFooterHint();
                        else
                            mListLv.hideFooterHint();
                        mLectureAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (mIsNeedGetOne) {
                        mLectureAdapter.notifyDataSetChanged();
                        mIsNeedGetOne = false;
                    }
                }
                // Every success path, including failed parses, re-enables the sort button here.
                mIsChangeOrdering = false;
            }
        }, NewChairs.class, params);
        addDefaultRequest(request);
    }

    private void checkTrade(final NewChairs.LectureListEntity curLecture) {
        // Only one trade check runs at a time; the flag is cleared in the error callback and at
        // the start of the success callback.
        if (mIsChecking) {
            ToastUtil.showToast(DefaultTopicDetailActivity.this, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        final String accessToken = LoginHelper.getAccessToken();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        // The request describes the tapped lecture (itemType 1) within this topic (type 2).
        params.put("itemId", String.valueOf(curLecture.getId()));
        params.put("itemType", String.valueOf(1));
        params.put("typeId", String.valueOf(mTopicId));
        params.put("type", String.valueOf(2));
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(DefaultTopicDetailActivity.this);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean parsed = Result.defaultParser(DefaultTopicDetailActivity.this, result, true);
                mIsChecking = false;
                if (parsed) {
                    // The application keeps an array of small JSON objects, each mapping an id to
                    // a label such as "topicId" or "liveId", and uses it as a stack of open topic
                    // and lecture screens.
                    JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                    // With fewer than two entries the stack is rebuilt from scratch as this topic
                    // followed by the tapped lecture's live id.
                    if (jsonArray.size() < 2) {
                        jsonArray.clear();
                        JSONObject obj1 = new JSONObject();
                        obj1.put(mTopicId, "topicId");
                        jsonArray.add(obj1);
                        JSONObject obj2 = new JSONObject();
                        obj2.put(String.valueOf(curLecture.getLiveId()), "liveId");
                        jsonArray.add(obj2);
                    } else {
                        JSONObject mObjectSum = new JSONObject();
                        // The lookup object has the same one-key shape as the stored entries, so
                        // fastjson's map equality can find an earlier entry for the same live id.
                        mObjectSum.put(String.valueOf(curLecture.getLiveId()), "liveId");
                        Boolean isContainArr = false;
                        int preId;
                        for (preId = 0; preId < jsonArray.size(); preId++) {
                            if (jsonArray.get(preId).equals(mObjectSum)) {
                                isContainArr = true;
                                break;
                            }
                        }
                        if (isContainArr) {
                            // The lecture is already open further up the stack: close what lies above it
                            String mCircleStr = "";
                            String mTopicStr = "";
                            int j = jsonArray.size() - 1;
                            // Removes every entry above the found lecture, from the top down. For
                            // example, with [topic A, live 5, topic B] and live 5 at index 1, the
                            // single pass has (3 - 1) - 1 = 1, which is not above 1, so topicStr
                            // becomes topic B's JSON and the stack ends as [topic A, live 5].
                            for (; j > preId; j--) {
                                if (TextUtils.isEmpty(mCircleStr) && (jsonArray.size() - 1) - preId > 1) {
                                    mCircleStr = ((JSONObject) jsonArray.get(preId + 1)).toString();
                                } else if (TextUtils.isEmpty(mTopicStr)) {
                                    mTopicStr = ((JSONObject) jsonArray.get(j)).toString();
                                }
                                jsonArray.remove(j);
                            }

                            // Only topic pages whose own id object matches topicStr finish on this
                            // broadcast; no new lecture screen is opened in this case.
                            Intent intent = new Intent("action.finish.topic.activity");
                            intent.putExtra("circleStr", mCircleStr);
                            intent.putExtra("topicStr", mTopicStr);
                            DefaultTopicDetailActivity.this.sendBroadcast(intent);
                            return;
                        } else
                            jsonArray.add(mObjectSum);
                    }
                    // State 1 leads to the self-learning screens: the payment screen with goodsId
                    // when the response data is true, or the self-learning screen itself
                    // otherwise.
                    if (curLecture.getState() == 1) {
                        Intent intent;
                        if (result.getData()) {
                            intent = new Intent(DefaultTopicDetailActivity.this, PaySelfLearningActivity.class);
                            intent.putExtra("goodsId", curLecture.getGoodsId());
                        } else {
                            intent = new Intent(DefaultTopicDetailActivity.this, SelfLearningActivity.class);
                            intent.putExtra("position", -1);
                        }
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        if (mCircleId > 0)
                            intent.putExtra("circleId", mCircleId);
                        intent.putExtra("hideAll", true);
                        startActivity(intent);
                    } else if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                        Intent intent = new Intent(DefaultTopicDetailActivity.this, LecturerLiveRoomActivity.class);
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("circleId", mCircleId);
                        intent.putExtra("position", -1);
                        startActivity(intent);
                    } else {
                        Intent intent;
                        // For other states, true response data leads to the live-lecture payment
                        // screen and false data leads to the live room, each carrying the
                        // lecture's id, live id, start time, cover and state.
                        if (result.getData()) {
                            intent = new Intent(DefaultTopicDetailActivity.this, PayLiveLectureActivity.class);
                            intent.putExtra("goodsId", curLecture.getGoodsId());
                            intent.putExtra("hideAll", true);
                        } else {
                            intent = new Intent(DefaultTopicDetailActivity.this, LiveRoomActivity.class);
                            intent.putExtra("position", -1);
                        }
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        intent.putExtra("state", curLecture.getState());
                        if (mCircleId > 0)
                            intent.putExtra("circleId", mCircleId);
                        startActivity(intent);
                    }
                }
            }
        }, Boolean.class, params);
        addDefaultRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_bar_left:
                finish();
                break;
            case R.id.fl_bar_right:
                // Shows the popup under the "more" icon, offset 8 dp downward.
                mCirclePopupWindow.setXYshowHideWindow(mMoreOperateIv, 0, DisplayUtil.dip2px(mContext, 8));
                break;
            case R.id.iv_sequence_type:
                // Ignores taps while a previous sort change is still loading; loadLectureList's
                // callbacks clear the flag.
                if (mIsChangeOrdering)
                    return;
                mIsChangeOrdering = true;
                changeOrder();
                // Resetting the page marker makes the re-sorted response replace the list instead
                // of being ignored.
                mStartPageNo = 1;
                loadLectureList();
                break;
            case R.id.tv_topic_about:
                // The about tab turns off pull-up loading and hides the sort button; the lecture
                // tab below turns them back on.
                mAboutView.setVisibility(View.VISIBLE);
                mLectureView.setVisibility(View.GONE);
                mLeftBarV.setVisibility(View.VISIBLE);
                mRightBarV.setVisibility(View.GONE);
                mListLv.setPullLoadEnable(false);
                mListLv.hideFooterHint();
                mSequenceIv.setVisibility(View.GONE);
                break;
            case R.id.tv_topic_lecture:
                mAboutView.setVisibility(View.GONE);
                mLectureView.setVisibility(View.VISIBLE);
                mLeftBarV.setVisibility(View.GONE);
                mRightBarV.setVisibility(View.VISIBLE);
                mListLv.setPullLoadEnable(true);
                mListLv.showFooterHint();
                mSequenceIv.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_only_unpass:
                // The filter flips its checkbox icon and its state together, then reloads from the
                // first page so the list reflects the new filter.
                if (isOnlyUpPass) {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.protocol_not_select);
                    mOnlyPassTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    isOnlyUpPass = false;
                } else {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.protocol_selected);
                    mOnlyPassTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    isOnlyUpPass = true;
                }
                mStartPageNo = 1;
                loadLectureList();
                break;

        }
    }

    private void changeOrder() {
        // Any value other than the negative constant is treated as positive, so the flip always
        // lands on one of the two constants and updates the icon to match.
        if (mOrderType == Constants.ORDER_TYPE_NEGATIVE) {
            mOrderType = Constants.ORDER_TYPE_POSITIVE;
            mSequenceIv.setImageResource(R.drawable.order_positive);
        } else {
            mOrderType = Constants.ORDER_TYPE_NEGATIVE;
            mSequenceIv.setImageResource(R.drawable.order_negative);
        }
    }

    private void showWxShareWindow(View v) {
        // Needs the loaded topic for the lecture count and circle name, so sharing before the
        // topic arrives does nothing.
        if (topic == null)
            return;
        mWxShareWindow = new WxShareWindow(this, this);
        mWxShareWindow.setShareType(4);
        mWxShareWindow.setShareTheme(mTopicTitle,
                topic.getLectureNum(),
                topic.getCircleName(),
                imageUrl,
                String.valueOf(mTopicId),
                mCircleId);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onShare() {
        // Flag 0 only shows a private-topic toast, 1 asks for confirmation through the share-point
        // dialog first, and 2 opens the share window straight away.
        if (mSearchFlag == 0)
            ToastUtil.showToast(this, getString(R.string.private_topic));
        else if (mSearchFlag == 1)
            mPointDialog.showDialog();
        else if (mSearchFlag == 2)
            showWxShareWindow(mMoreOperateIv);
    }

    @Override
    public void onInvite() {

    }

    @Override
    public void onExitCircleClicked() {

    }

    @Override
    public void onGive() {
        // checkOrder reads price and cover from the topic, so gifting waits until the topic has
        // loaded.
        if (topic == null)
            return;
        checkOrder();
    }

    @Override
    public void onMember() {

    }

    @Override
    public void onLoadMore() {
        // After a one-second delay the whole topic is reloaded, which in turn reloads the lectures
        // from page 1. The refresh indicators stop right after the request is queued, not when its
        // response arrives.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStartPageNo = 1;
                loadOneTheme(mTopicId);
                stopLoad();
            }
        }, 1000);
    }

    private void stopLoad() {
        mListLv.stopRefresh();
        mListLv.stopLoadMore();
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
            int heightBias = 12;
            int heightBar = 48;
            // Fade distance is the cover height plus 12 dp minus the 48 dp bar. For example, a 607
            // px cover at 3x density gives 607 + 36 - 144 = 499 px.
            int maxHeight = mCoverHeight + DisplayUtil.dip2px(mContext, heightBias) - DisplayUtil.dip2px(mContext, heightBar);

            float scrollY = getScrollY((ListView) view);
            // The scroll value is clamped to 0..maxHeight so the ratio stays between 0 and 1. With
            // maxHeight 499, a scroll of 250 gives a ratio of about 0.5 and a bar alpha of 127.
            scrollY = Math.min(Math.max(scrollY, 0), maxHeight);
            float ratio = scrollY / maxHeight;
            findViewById(R.id.ll_float_bar).getBackground().mutate().setAlpha((int) (255 * ratio));
            // Fully scrolled: white icons, a 3 dp back-icon margin and the topic title; otherwise
            // the dark icons return and the title is cleared.
            if (ratio >= SHOW_TOPIC_TITLE) {
                FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                frameLp.setMargins(DisplayUtil.dip2px(mContext, 3), 0, 0, 0);
                frameLp.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(frameLp);
                mBackIv.setImageResource(R.drawable.float_bar_back_white);
                mMoreOperateIv.setImageResource(R.drawable.more_operation_white);
                mTitleTv.setText(mTopicTitle);
            } else {
                FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                frameLp.setMargins(0, 0, 0, 0);
                frameLp.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(frameLp);
                mBackIv.setImageResource(R.drawable.float_bar_back);
                mMoreOperateIv.setImageResource(R.drawable.more_operation);
                mTitleTv.setText("");
            }
        }
    };

    public int getScrollY(ListView listView) {
        int scrollY;
        // An empty list has no first child, so the offset is reported as 0.
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        // Estimates the offset as the rows above times the first visible child's height, plus how
        // far that child is scrolled off the top. For example, position 0 with a top of -200 gives
        // 200.
        scrollY = -top + firstVisiblePosition * c.getHeight();
        return scrollY;
    }

    private void checkOrder() {
        if (mIsCheckOrdering)
            return;
        mIsCheckOrdering = true;
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Asks whether a gift order already exists for this topic (itemType 2, isGive 1) in the
        // current circle.
        params.put("itemId", mTopicId);
        params.put("itemType", String.valueOf(2));
        params.put("circleId", String.valueOf(mCircleId));
        params.put("isGive", "1");
        // Set before the request so that the dialog's look action opens the order as type 4.
        mIsSend = true;
        StringJsonObjectRequest<OrderDetail> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_HAVE_ORDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(DefaultTopicDetailActivity.this);
                        mIsCheckOrdering = false;
                    }
                }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result) {
                // An existing order is remembered and offered in the dialog; any other outcome,
                // including a failed parse, opens the order screen for a new gift order built from
                // the loaded topic.
                if (Result.defaultParser(DefaultTopicDetailActivity.this, result, true) && result.getData() != null) {
                    mOrderId = result.getData().getOrderId();
                    mDialog.showDialog();
                } else {
                    Intent intent = new Intent(DefaultTopicDetailActivity.this, OtherOrderActivity.class);
                    intent.putExtra("logo", topic.getCoverImg());
                    intent.putExtra("goodsId", topic.getGoodsId());
                    intent.putExtra("name", topic.getTitle());
                    intent.putExtra("type", 2);
                    intent.putExtra("price", topic.getPrice());
                    intent.putExtra("promotionPrice", topic.getPromotionPrice());
                    intent.putExtra("topicId", mTopicId);
                    intent.putExtra("state", 2);
                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("themeType", 1);
                    intent.putExtra("exitFlag",mExitFlag);
                    intent.putExtra("searchFlag", mSearchFlag);
                    startActivity(intent);
                }
                mIsCheckOrdering = false;
            }
        }, OrderDetail.class, params);
        addDefaultRequest(request);
    }

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Builds the same one-key JSON object that checkTrade stores for this topic and
            // finishes only if its string equals the broadcast topicStr.
            if (intentAction.equals("action.finish.topic.activity")) {
                String topicStr = intent.getStringExtra("topicStr");
                JSONObject mTopicObject = new JSONObject();
                mTopicObject.put(mTopicId, "topicId");
                if (mTopicObject.toString().equals(topicStr))
                    finish();
            }
        }
    };

    private BroadcastReceiver mLectureUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Any lecture update elsewhere triggers a full lecture reload from the first page.
            if (intentAction.equals(LectureBroadcast.UPDATE_UI_LECTURE)) {
                mStartPageNo = 1;
                loadLectureList();
            }
        }
    };
}
