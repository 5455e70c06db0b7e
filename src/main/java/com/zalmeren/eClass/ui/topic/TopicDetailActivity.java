/*
 * Shows one topic: a header with a cover image, a title and two tabs (teaching-plan blocks and the
 * topic's lecture list), plus a float bar that fades in as the list scrolls. onCreate reads the
 * topic id, circle id and flags from the intent and requests the topic. That response feeds
 * showTopic, which requests the lecture list. Every onResume clears the plan and rebuilds it by
 * chaining getThemeLectureId, getProgramme and initData. A lecture tap goes through checkTrade,
 * which updates an application-wide JSON array of topic and lecture records and then either opens
 * a lecture screen or broadcasts to close a stacked topic screen. Boolean flags block repeat taps
 * while a request is pending and are cleared in its callbacks.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.github.mikephil.charting.charts.RadarChart;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.bean.Programme;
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
import com.zalmeren.eClass.ui.topic.view.RadarView;
import com.zalmeren.eClass.ui.topic.view.TopicFirstLayout;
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

import com.nostra13.universalimageloader.core.ImageLoader;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, CirclePopupWindow
        .CirclePopupWindowListener, PullUpXListView.IXListViewListener {
    private FrameLayout mBackFl;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private FrameLayout mMoreOperateFl;
    private ImageView mMoreOperateIv;
    private View mHeaderView;
    private ImageView mTopicImageView;
    private TextView mNameTv;
    private TextView mTopicAboutTv;
    private TextView mTopicLectureTv;
    private View mLeftBarV;
    private View mRightBarV;
    private RelativeLayout mLecturerInfoRl;
    private View mSyllabusView;
    private View mLectureView;
    private TextView mPrivateNumTv;
    private PullUpXListView mListXlv;
    private MyListView mLectureMlv;
    private TextView mOnlyPassTv;
    private List<NewChairs.LectureListEntity> mLectureList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;
    private ImageView mSequenceIv;
    private TextView mLookTv;
    /**
     * Reset to 1 before any full reload. loadLectureList clears the list only when this is 1 and
     * increments it after a non-empty response. It is not sent in the request; it only decides
     * whether rows replace or extend the list.
     */
    private int mStartPageNo = 1;

    /**
     * Cover image height in pixels, set in initView to 9/16 of the screen width; the scroll
     * listener uses it to derive the fade distance.
     */
    private int mCoverHeight;
    /**
     * Scroll-ratio threshold for showing the title. The ratio is clamped at 1, so with 1 the title
     * and white icons appear only once the whole fade distance has been scrolled.
     */
    private static double SHOW_TOPIC_TITLE = 1;

    private String mTopicTitle;
    private String desc;  // 专题介绍
    private String imageUrl;    // 专题图片url
    private Topic topic;
    private Programme programme;    // 专题教学计划
    private String mTopicId;
    /**
     * 0 when the intent carries none. getThemeLectureId and checkOrder always send it;
     * loadLectureList and the lecture intents add it only when it is positive.
     */
    private int mCircleId;
    private BaseActivity mBaseActivity = this;
    /**
     * -1 when the intent has no exitFlag, in which case the topic response fills it from joinFlag.
     * A programme reported as traded forces it to 1. The value 1 allows opening the source
     * document and expands the first plan item.
     */
    private int mExitFlag;
    /**
     * Picks the share path in onShare (0, 1 or 2). At 2 it also expands the first plan item.
     */
    private int mSearchFlag;
    private CirclePopupWindow mCirclePopupWindow;
    private SharePointDialog mPointDialog;
    private WxShareWindow mWxShareWindow;
    private TextView mShowRadarTv;      // 学习雷达图
    private RadarView mRadarRV;     // 自定义学习雷达图view
    private RadarChart mRadarChart; // 学习雷达图view

    private Handler mloadHandler;
    /**
     * Set while a checkTrade request is pending, so a second lecture tap only shows a toast.
     */
    private boolean mIsChecking = false;
    /**
     * When true, loadLectureList sends onlyUnpass=1; the tick-style text in the lecture tab
     * toggles it.
     */
    private boolean isOnlyUpPass;

    // 教学计划内容列表，及带讲座id的对应内容列表
    private List<Programme.ContentListBean> mProgrammeList, mLetureIdProgrammeList;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Sent as sortType; changeOrder flips it between the two Constants order types.
     */
    private int mOrderType = 0; // 0：负序，1：正序
    /**
     * Set on a sort tap and cleared by either callback of loadLectureList, so taps made while the
     * reload is pending are ignored.
     */
    private boolean mIsChangeOrdering = false;

    /**
     * Order id from checkOrder, handed to the order detail screen when the dialog's look button is
     * pressed.
     */
    private String mOrderId = "";
    /**
     * Keeps checkOrder from sending a second request until the first one answers.
     */
    private boolean mIsCheckOrdering = false;
    private CircleInviteDialog mDialog;
    /**
     * Set true by checkOrder before its request, which makes the dialog send type 4 instead of 2.
     */
    private boolean mIsSend = false;
    /**
     * When true, loadLectureList asks for one row after the current list end and appends it,
     * instead of reloading the whole list.
     */
    private boolean mIsNeedGetOne;

    /**
     * Fades the float bar background and swaps its icons and title as the header scrolls away.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView listView, int i, int i1, int i2) {
            // Fade distance is the cover height plus 12dp minus the 48dp bar. Example: a 1080 px
            // wide screen at density 3 gives a 607 px cover, so 607 + 36 - 144 = 499 px.
            int temp = mCoverHeight + DisplayUtil.dip2px(mContext, 12) - DisplayUtil.dip2px
                    (mContext, 48);
            // Clamped to [0, temp], so the ratio below stays in [0, 1]. At 250 px scrolled over
            // 499 the bar alpha is about 127.
            float scrollY = Math.min(Math.max(getScrollY((ListView) listView), 0), temp);
            double maxAlpha = scrollY / temp;
            // mutate() keeps the alpha change from reaching other views that share this background
            // drawable.
            findViewById(R.id.ll_float_bar).getBackground().mutate().setAlpha((int) (maxAlpha * 255));
            if (maxAlpha >= SHOW_TOPIC_TITLE) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout
                        .LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Fully scrolled state: the back icon shifts 3dp, the icons turn white and the
                // topic title shows.
                layoutParams.setMargins(DisplayUtil.dip2px(mContext, 3), 0, 0, 0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(layoutParams);
                mBackIv.setImageResource(R.drawable.float_bar_back_white);
                mMoreOperateIv.setImageResource(R.drawable.more_operation_white);
                mTitleTv.setText(mTopicTitle);
            } else {
                // Any partial scroll restores the zero margin, the dark icons and an empty title.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout
                        .LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(layoutParams);
                mBackIv.setImageResource(R.drawable.float_bar_back);
                mMoreOperateIv.setImageResource(R.drawable.more_operation);
                mTitleTv.setText("");
            }
        }
    };

    /**
     * Estimates the scroll distance from the first visible child's top offset plus the rows above
     * it, taking that child's height as every row's height. Returns 0 when the list has no
     * children. Example: first visible position 0 with top at -120 gives 120.
     */
    public int getScrollY(ListView listView) {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    /**
     * Binds the float bar, the header and both tab contents. It must run before initDialog and
     * before any request callback, because those use the views and lists created here.
     */
    private void initView() {
        mBackFl = (FrameLayout) findViewById(R.id.fl_bar_left);
        mBackFl.setOnClickListener(this);
        mBackIv = (ImageView) findViewById(R.id.iv_float_bar_back);
        mTitleTv = (TextView) findViewById(R.id.tv_float_bar_title);

        mMoreOperateFl = (FrameLayout) findViewById(R.id.fl_bar_right);
        mMoreOperateFl.setVisibility(View.VISIBLE);
        mMoreOperateFl.setOnClickListener(this);
        mMoreOperateIv = (ImageView) findViewById(R.id.iv_float_bar_right);

        mListXlv = (PullUpXListView) findViewById(R.id.puxlv_listview);
        // The null checks stop the header and tab views from being inflated a second time if
        // initView runs again.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.topic_detail_header, null);
        }
        // All topic content lives in this header; the list itself carries only the single row set
        // below.
        mListXlv.addHeaderView(mHeaderView);
        mListXlv.setPullLoadEnable(false);
        mListXlv.hideFooterHint();
        mListXlv.setXListViewListener(this);
        mListXlv.setOnScrollListener(mOnScrollListener);
        // A one-element adapter gives the pull-up list exactly one row, so the header is laid out
        // and scrolled by the list.
        List<String> hidList = new ArrayList<>();
        hidList.add("test");
        MyListViewAdapter<String> adapter = new MyListViewAdapter<>(this, hidList);
        mListXlv.setAdapter(adapter);

        mTopicImageView = (ImageView) mHeaderView.findViewById(R.id.iv_topic_image);
        WindowManager wm = this.getWindowManager();

        // The cover is a 16:9 box on the full screen width, in integer math: 1080 gives 1080 * 9 /
        // 16 = 607.
        int width = wm.getDefaultDisplay().getWidth();
        int height = width * 9 / 16;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        mTopicImageView.setLayoutParams(layoutParams);
        mCoverHeight = height;

        mNameTv = (TextView) mHeaderView.findViewById(R.id.tv_theme_name);
        mTopicAboutTv = (TextView) mHeaderView.findViewById(R.id.tv_topic_about);
        mTopicAboutTv.setOnClickListener(this);
        mTopicLectureTv = (TextView) mHeaderView.findViewById(R.id.tv_topic_lecture);
        mTopicLectureTv.setOnClickListener(this);
        mLeftBarV = mHeaderView.findViewById(R.id.v_bar_line_left);
        mRightBarV = mHeaderView.findViewById(R.id.v_bar_line_right);
        mShowRadarTv = (TextView) findViewById(R.id.tv_study_radar);
        mShowRadarTv.setOnClickListener(this);
        mRadarRV = (RadarView) findViewById(R.id.rd_show);
        // Tapping the radar view hides it; the back key does the same in onKeyDown.
        mRadarRV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        mRadarChart = (RadarChart) findViewById(R.id.rd_chart);
        if (mSyllabusView == null) {
            mSyllabusView = LayoutInflater.from(this).inflate(R.layout.fragment_topic_syllabus,
                    null);
            mTopicAllLl = (LinearLayout) mSyllabusView.findViewById(R.id.ll_topic_all);
            mLookTv = (TextView) mSyllabusView.findViewById(R.id.tv_look_original);
            mProgrammeList = new ArrayList<>();
            mLetureIdProgrammeList = new ArrayList<>();

            // The source document opens only when mExitFlag is 1; otherwise a toast asks the user
            // to join the circle. Nothing happens when the programme has no source.
            mLookTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(programme.getSource())) {
                        if (mExitFlag == 1) {
                            Intent intent = new Intent(mContext, PdfActivity.class);
                            intent.putExtra("source", programme.getSource());
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast
                                    (TopicDetailActivity.this, "加入学习圈才能查看");
                        }
                    }
                }
            });
        }

        if (mLectureView == null) {
            mLectureView = LayoutInflater.from(this).inflate(R.layout.fragment_topic_lecture,
                    null);
            mLectureMlv = (MyListView) mLectureView.findViewById(R.id.lv_topic_lecture);
            mPrivateNumTv = (TextView) mLectureView.findViewById(R.id.tv_private_lecture_num);
            mLectureList = new ArrayList<>();
            mLectureAdapter = new MyListViewAdapter<>(this, mLectureList);
            mLectureAdapter.setHideTag(false, MyListViewAdapter.FLAG_BOUGHT_THEME, true);
            mLectureMlv.setAdapter(mLectureAdapter);
            // The lecture tab starts hidden, so the plan tab is shown first.
            mLectureView.setVisibility(View.GONE);
            mOnlyPassTv = (TextView) mLectureView.findViewById(R.id.tv_only_unpass);
            mOnlyPassTv.setOnClickListener(this);

            mLectureMlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions outside the loaded lecture list are ignored.
                    if (position >= 0 && position < mLectureList.size()) {
                        NewChairs.LectureListEntity curLecture = mLectureList.get(position);
                        checkTrade(curLecture);
                    }
                }
            });
        }

        mLecturerInfoRl = (RelativeLayout) mHeaderView.findViewById(R.id.rl_lecturer_info);
        // Both tabs share one container; the tab clicks in onClick switch their visibility.
        mLecturerInfoRl.addView(mSyllabusView);
        mLecturerInfoRl.addView(mLectureView);

        mSequenceIv = (ImageView) mHeaderView.findViewById(R.id.iv_sequence_type);
        mSequenceIv.setOnClickListener(this);
        // The sort icon shows only while the lecture tab is visible.
        mSequenceIv.setVisibility(View.GONE);

        // Dialog for an order that already exists, shown by checkOrder. Its look button opens the
        // order detail with type 4 when mIsSend is set, else type 2.
        mDialog = new CircleInviteDialog(this);
        mDialog.setContent(getString(R.string.have_no_pay_order),
                getString(R.string.publish_circles_sure));
        mDialog.setListener(new CircleInviteDialog.OnClickListener() {
            @Override
            public void onLookClick() {
                Intent intent = new Intent(TopicDetailActivity.this, OrderDetailActivity.class);
                if (mIsSend) {
                    intent.putExtra("type", 4);
                } else {
                    intent.putExtra("type", 2);
                }
                intent.putExtra("orderId", mOrderId);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_bar_left:
                finish();
                break;

            case R.id.fl_bar_right:
                // The popup is created in initDialog, which onCreate calls right after initView,
                // so it exists before the bar can be tapped.
                mCirclePopupWindow.setXYshowHideWindow(mMoreOperateIv, 0, DisplayUtil.dip2px
                        (mContext, 8));
                break;

            case R.id.iv_sequence_type:
                // Flips the order, returns to the first page and reloads. The flag stays set until
                // the request answers.
                if (mIsChangeOrdering) {
                    return;
                } else {
                    mIsChangeOrdering = true;
                    changeOrder();
                    mStartPageNo = 1;
                    loadLectureList();
                }
                break;

            case R.id.tv_only_unpass:
                if (isOnlyUpPass) {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable
                            .protocol_not_select);
                    mOnlyPassTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    isOnlyUpPass = false;
                } else {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable
                            .protocol_selected);
                    mOnlyPassTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    isOnlyUpPass = true;
                }
                // Changing the filter restarts from the first page, so the list is replaced rather
                // than extended.
                mStartPageNo = 1;
                loadLectureList();
                break;

            case R.id.tv_study_radar:
                // Builds the radar from plan items that have lecture ids. Each such item adds its
                // title and a score from its passed and total lecture counts, scaled to 0..5. Both
                // lists are walked by index up to the shorter one.
                if (mLetureIdProgrammeList != null && mLetureIdProgrammeList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    List<Float> values = new ArrayList<>();
                    for (int i = 0; i < mLetureIdProgrammeList.size() && i < mProgrammeList.size(); i++) {
                        if (mLetureIdProgrammeList.get(i).getLiveIds() != null &&
                                mLetureIdProgrammeList.get(i).getLiveIds().length > 0) {
                            sb.append(mProgrammeList.get(i).getTitle() + ",");
                            if (mLetureIdProgrammeList.get(i).getPassLiveIds() == null) {
                                values.add(0f);
                            } else {
                                // Integer division runs before the float scale: 2 passed of 3
                                // gives 2 * 100 / 3 = 66, then 66 * 0.05 = 3.3.
                                float a = mLetureIdProgrammeList.get(i).getPassLiveIds().length
                                        * 100 / mLetureIdProgrammeList.get(i).getLiveIds().length *
                                        0.05f;
                                values.add(a);
                            }
                        }
                    }
                    if (sb != null) {
                        // Titles are joined with commas and split back; split drops the trailing
                        // empty piece. Fewer than three names shows a toast instead of the chart.
                        String[] names = sb.toString().split(",");
                        if (names.length > 2) {
                            float[] valu = new float[values.size()];
                            for (int i = 0; i < values.size(); i++) {
                                valu[i] = values.get(i);
                            }
                            mRadarRV.setDate(names, valu);
                            mRadarRV.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.showToast(mContext, "讲座学习目录少于3个，无法展示雷达图！");
                        }
                    }
                }
                break;

            case R.id.tv_topic_about:
                // Plan tab: pull loading is turned off, and the footer and sort icon are hidden.
                mSyllabusView.setVisibility(View.VISIBLE);
                mLectureView.setVisibility(View.GONE);
                mLeftBarV.setVisibility(View.VISIBLE);
                mRightBarV.setVisibility(View.GONE);
                mListXlv.setPullLoadEnable(false);
                mListXlv.hideFooterHint();
                mSequenceIv.setVisibility(View.GONE);
                break;

            case R.id.tv_topic_lecture:
                // Lecture tab: pull loading is turned on, and the footer and sort icon are shown.
                mSyllabusView.setVisibility(View.GONE);
                mLectureView.setVisibility(View.VISIBLE);
                mLeftBarV.setVisibility(View.GONE);
                mRightBarV.setVisibility(View.VISIBLE);
                mListXlv.setPullLoadEnable(true);
                mListXlv.showFooterHint();
                mSequenceIv.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // exitFlag defaults to -1 so loadOneTheme can tell that none was passed.
        mTopicId = getIntent().getStringExtra("topicId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mSearchFlag = getIntent().getIntExtra("searchFlag", 0);
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        initDialog();
        // The topic response chains into showTopic and then loadLectureList. The plan itself is
        // loaded from onResume, which follows onCreate.
        loadOneTheme(mTopicId);
        // One receiver closes this screen when checkTrade broadcasts a matching topic record; the
        // other reloads lectures on a lecture update. Both are unregistered in onDestroy.
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
        IntentFilter filter = new IntentFilter();
        filter.addAction(LectureBroadcast.UPDATE_UI_LECTURE);
        registerReceiver(mLectureUpdateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this topic's record from the application's activity array that checkTrade
        // maintains.
        MyApplication.getInstance().removeOneAcitityJA(mTopicId, "topicId");
        unregisterReceiver(mFinishReceiver);
        unregisterReceiver(mLectureUpdateReceiver);
    }

    /**
     * Requests the topic from the ONE_THEME endpoint. Success with data stores it, fills mExitFlag
     * from joinFlag when the intent gave none, and shows it. A missing result or missing data
     * toasts and closes the screen; any other parse failure only toasts.
     */
    private void loadOneTheme(String mTopicId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("access_token", mAccessToken);
        hashMap.put("themeId", mTopicId);
        addDefaultRequest(new StringJsonObjectRequest<Topic>(MyApplication.getInstance()
                .getConfig().ONE_THEME, new
                Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Topic>() {
            @Override
            public void onResponse(ObjectResult<Topic> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    topic = result.getData();
                    if (mExitFlag == -1) {
                        mExitFlag = result.getData().getJoinFlag();
                    }
                    showTopic(topic);
                } else if (result == null || result.getData() == null) {
                    ToastUtil.showToast(mContext, getString(R.string.topic_not_exist));
                    finish();
                } else {
                    ToastUtil.showToast(mContext, R.string.failed_to_load_data);
                }
            }
        }, Topic.class, hashMap));
    }

    /**
     * Fetches plan items that carry lecture ids into mLetureIdProgrammeList. The response callback
     * always calls getProgramme, even when the parse fails. A network error ends the chain with
     * only a toast.
     */
    private void getThemeLectureId() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("access_token", mAccessToken);
        hashMap.put("themeId", mTopicId);
        hashMap.put("circleId", String.valueOf(mCircleId));
        addDefaultRequest(new StringJsonObjectRequest<Programme>(MyApplication.getInstance()
                .getConfig().ONE_THEME_LECTUREID, new
                Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<Programme>() {
            @Override
            public void onResponse(ObjectResult<Programme> result) {
                boolean isOk = Result.defaultParser(mBaseActivity, result, true);
                Programme programme = result.getData();
                // Items are appended, so the list must be cleared first, as onResume does, or a
                // second pass would double them.
                if (isOk && programme != null && programme.getContentList() != null && programme
                        .getContentList().size() > 0) {
                    for (int i = 0; i < programme.getContentList().size(); i++) {
                        mLetureIdProgrammeList.add(programme.getContentList().get(i));
                    }
                }
                getProgramme();
            }
        }, Programme.class, hashMap));
    }

    /**
     * Requests the same ONE_THEME endpoint as loadOneTheme but parses it as a Programme. The
     * result goes into the programme field, which the source-document click reads.
     */
    private void getProgramme() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("access_token", mAccessToken);
        hashMap.put("themeId", mTopicId);
        addDefaultRequest(new StringJsonObjectRequest<Programme>(MyApplication.getInstance()
                .getConfig().ONE_THEME, new
                Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<Programme>() {
            @Override
            public void onResponse(ObjectResult<Programme> result) {
                boolean isOk = Result.defaultParser(mBaseActivity, result, true);
                programme = result.getData();
                if (isOk && programme != null) {
                    if (!TextUtils.isEmpty(programme.getSource())) {
                        mLookTv.setVisibility(View.VISIBLE);
                    }
                    // A traded programme counts as joined.
                    if (result.getData().getIsTrade()) {
                        mExitFlag = 1;
                    }

                    if (programme.getContentList() != null && programme.getContentList()
                            .size() > 0) {
                        for (int i = 0; i < programme.getContentList().size(); i++) {
                            // Each item gets both flags before it is added, so its block can
                            // decide what to show.
                            programme.getContentList().get(i).setExitFlag(mExitFlag);
                            programme.getContentList().get(i).setSearchFlag(mSearchFlag);
                            mProgrammeList.add(programme.getContentList().get(i));
                        }

                        // The first plan item is opened when the user has joined or mSearchFlag is
                        // 2.
                        if (mExitFlag == 1 || mSearchFlag == 2) {
                            mProgrammeList.get(0).setIsOpen(true);
                        }
                        // initData runs only when there is at least one plan item.
                        initData();
                    }
                }
            }
        }, Programme.class, hashMap));
    }

    /**
     * 按教学计划逐项添加专题版块
     */
    private void initData() {
        for (int i = 0; i < mProgrammeList.size() && i < mLetureIdProgrammeList.size(); i++) {
            // Pairs each programme item with the lecture-id item at the same index, in the same
            // order; when the lecture-id request failed there is nothing to pair with.
            TopicFirstLayout firstLayout = new TopicFirstLayout(this, mProgrammeList.get(i),
                    mLetureIdProgrammeList.get(i), mTopicId, mCircleId);
            // Blocks are added in plan order into mTopicAllLl, which onResume empties before each
            // reload.
            mTopicAllLl.addView(firstLayout);
        }

    }

    /**
     * Created in initView, filled by initData and emptied by onResume.
     */
    private LinearLayout mTopicAllLl;   // 专题版块的布局容器

    /**
     * Creates the more-operations popup with its exit entry hidden, and the share confirmation
     * dialog. Confirming opens the share window at the view passed to onOkClick.
     */
    private void initDialog() {
        mCirclePopupWindow = new CirclePopupWindow(this, this);
        mCirclePopupWindow.setShowExitLl(false);
        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_topic));
        mPointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick(View view) {
                showWxShareWindow(view);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onMember() {

    }

    @Override
    public void onGive() {
        // Giving needs the loaded topic, because checkOrder's fallback reads its goods id, title
        // and prices.
        if (topic == null)
            return;
        checkOrder();
    }

    @Override
    public void onInvite() {
    }

    @Override
    public void onExitCircleClicked() {

    }

    /**
     * 分享公开专题
     */
    @Override
    public void onShare() {
        // 0 only toasts that the topic is private, 1 asks for confirmation first, and 2 shares at
        // once. Other values do nothing.
        if (mSearchFlag == 0) {
            ToastUtil.showToast(this, getString(R.string.private_topic));
        } else if (mSearchFlag == 1) {
            mPointDialog.showDialog();
        } else if (mSearchFlag == 2) {
            showWxShareWindow(mMoreOperateIv);
        }
    }

    private void showTopic(Topic topic) {
        if (topic == null)
            return;
        // The give entry in the popup appears only for topics with a goods id above 0.
        if (topic.getGoodsId() > 0) {
            mCirclePopupWindow.setShowGiveLl(true);
        }
        mTopicTitle = topic.getTitle();
        desc = topic.getIntroduce();
        mTitleTv.setText(topic.getTitle());
        mNameTv.setText(topic.getTitle());
        imageUrl = StringUtils.getFullUrl(topic.getCoverImg());
        ImageLoader.getInstance().displayImage(imageUrl, mTopicImageView);
        if (mTitleTv.getText().toString().isEmpty() && !topic.getTitle().isEmpty()) {
            mTitleTv.setText(topic.getTitle());
        }
        // Every topic load, including the one from onLoadMore, reloads the lecture list.
        loadLectureList();
        // The private lecture count is shown only when the user has not joined.
        if (mExitFlag != 1 && topic.getPrivateLectureNum() > 0) {
            mPrivateNumTv.setText("" + topic.getPrivateLectureNum());
        }
    }

    /**
     * 加载专题讲座列表
     */
    private void loadLectureList() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("access_token", mAccessToken);
        // Single-row mode asks for the row after the current list end: with 10 loaded it sends
        // index 11 and rows 1. Otherwise it sends index 1 and rows -1.
        if (mIsNeedGetOne) {
            hashMap.put("index", String.valueOf(mLectureList.size() + 1));
            hashMap.put("rows", "1");
        } else {
            hashMap.put("index", String.valueOf(1));
            hashMap.put("rows", String.valueOf(-1));
        }
        hashMap.put("themeId", mTopicId);
        hashMap.put("sortType", String.valueOf(mOrderType));
        if (mCircleId > 0) {
            hashMap.put("circleId", String.valueOf(mCircleId));
        }
        if (isOnlyUpPass) {
            hashMap.put("onlyUnpass", "1");
        }
        addDefaultRequest(new StringJsonObjectRequest<NewChairs>(MyApplication.getInstance()
                .getConfig().THEME_LECTURE, new
                Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mContext);
                // On error the single-row mode ends and the sort guard is cleared, so the next tap
                // works.
                if (mIsNeedGetOne) {
                    mLectureAdapter.notifyDataSetChanged();
                    mIsNeedGetOne = false;
                }
                mIsChangeOrdering = false;
            }
        }, new StringJsonObjectRequest.Listener<NewChairs>() {
            @Override
            public void onResponse(ObjectResult<NewChairs> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    NewChairs newChairs = result.getData();
                    // Single-row mode appends whatever came back, or marks the footer as having no
                    // more data when nothing did.
                    if (mIsNeedGetOne) {
                        if (newChairs != null && newChairs.getLectureList() != null &&
                                newChairs.getLectureList().size() > 0) {
                            mLectureList.addAll(newChairs.getLectureList());
                        } else {
                            mListXlv.resetFooterContent(getString(R
                                    .string.xlistview_footer_hint_no_more_data));
                        }
                        mLectureAdapter.notifyDataSetChanged();
                        mIsNeedGetOne = false;
                    } else {
                        if (newChairs != null && newChairs.getLectureList() != null) {
                            // Page 1 replaces the list and a later page appends; the page number
                            // advances only when rows came back.
                            if (mStartPageNo == 1) {
                                mLectureList.clear();
                            }
                            if (newChairs.getLectureList().size() > 0) {
                                mLectureList.addAll(newChairs.getLectureList());
                                mStartPageNo++;
                            }
                            // The tab count shows the size of this response, not the accumulated
                            // list.
                            mTopicLectureTv.setText("教学目录(" + newChairs.getLectureList().size() + ")");
                            mListXlv.resetFooterContent(getString(R
                                    .string.xlistview_footer_hint_no_more_data));
                            // The footer hint follows the active tab, so it stays hidden while the
                            // plan tab is shown.
                            if (mLectureView.getVisibility() == View.VISIBLE) {
                                mListXlv.showFooterHint();
                            } else {
                                mListXlv.hideFooterHint();
                            }
                            mLectureAdapter.notifyDataSetChanged();
                        } else {
                            mTopicLectureTv.setText("教学目录(" + 0 + ")");
                        }
                    }
                } else {
                    if (mIsNeedGetOne) {
                        mLectureAdapter.notifyDataSetChanged();
                        mIsNeedGetOne = false;
                    }
                }
                // Reached after any parsed response, successful or not, so a sort tap is allowed
                // again.
                mIsChangeOrdering = false;
            }
        }, NewChairs.class, hashMap));
    }

    /**
     * 检查讲座购买状态，并跳转到对应的讲座页面
     */
    private void checkTrade(final NewChairs.LectureListEntity curLecture) {
        // Both callbacks clear this flag, so a failed check does not block later taps.
        if (mIsChecking) {
            ToastUtil.showToast(this, getString(R.string.jump_checking));
            return;
        } else {
            mIsChecking = true;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", LoginHelper.getAccessToken());
        param.put("itemId", String.valueOf(curLecture.getId()));
        param.put("itemType", String.valueOf(1));
        param.put("typeId", String.valueOf(mTopicId));
        param.put("type", "2");
        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance()
                .getConfig().CHECK_IS_TRADE, new Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(TopicDetailActivity.this);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean isOk = Result.defaultParser(TopicDetailActivity.this, result, true);
                mIsChecking = false;  // 1、先把标志位改回
                if (isOk) {
                    /* 2、取出缓存的activity记录数组*/
                    JSONArray circleTopicJA = MyApplication.getInstance().getActivityJA();
                    // 3、记录少于2条时清空后重新添加
                    if (circleTopicJA.size() < 2) {
                        // Records are one-entry JSON objects that map an id to "topicId" or
                        // "liveId". With fewer than two records, the array is reset to this topic
                        // followed by the tapped lecture.
                        circleTopicJA.clear();
                        // 添加专题
                        JSONObject topicMap = new JSONObject();
                        topicMap.put(mTopicId, "topicId");
                        circleTopicJA.add(topicMap);
                        // 添加讲座
                        JSONObject curLectureMap = new JSONObject();
                        curLectureMap.put(String.valueOf(curLecture.getLiveId()), "liveId");
                        circleTopicJA.add(curLectureMap);
                    } else {
                        // 4、记录不少于2条时
                        JSONObject curLectureMap = new JSONObject();
                        curLectureMap.put(String.valueOf(curLecture.getLiveId()), "liveId");
                        // Searches from the front for the tapped lecture's record; equals compares
                        // the one-entry objects by content.
                        for (int i = 0; i < circleTopicJA.size(); i++) {
                            // 5、从前往后查找当前讲座的记录，找到后截断其后的记录
                            if (circleTopicJA.get(i).equals(curLectureMap)) {
                                String circleStr = "";   // 要关闭的圈记录
                                String topicStr = "";  // 要关闭的专题记录
                                // Trace with [topic A, live 5, topic B, live 7] and live 5 tapped,
                                // so i = 1. At j = 3 two records follow i, so circleStr becomes
                                // topic B and live 7 is removed. At j = 2 only one follows, so
                                // topicStr also becomes topic B and it is removed, leaving [topic
                                // A, live 5]. The test uses the size as it shrinks.
                                for (int j = circleTopicJA.size() - 1; j > i; j--) {
                                    // 6、其后记录多于1条时，先取紧随其后的一条
                                    if ((circleTopicJA.size() - 1 - i) > 1 && TextUtils
                                            .isEmpty(circleStr)) {
                                        circleStr = circleTopicJA.get(i + 1).toString();
                                    } else {
                                        // 7、否则取底部的记录
                                        if (TextUtils.isEmpty(topicStr)) {
                                            topicStr = circleTopicJA.get(j).toString();
                                        }
                                    }
                                    // 8、从底部开始移除 i 之后的记录
                                    circleTopicJA.remove(j);
                                }
                                // 9、发广播通知关闭对应的Activity
                                Intent intent = new Intent
                                        ("action.finish.topic.activity");
                                intent.putExtra("circleStr", circleStr);
                                intent.putExtra("topicStr", topicStr);
                                // The broadcast closes the topic screen whose record matches
                                // topicStr. This path returns without opening the lecture.
                                sendBroadcast(intent);
                                return;
                            }
                        }
                        // 10、未找到时追加当前讲座记录
                        circleTopicJA.add(curLectureMap);
                    }
                    /* 11、跳转到讲座页面 */
                    if (curLecture.getState() == 1) {
                        Intent intent;
                        if (result.getData()) {
                            intent = new Intent(TopicDetailActivity.this,
                                    PaySelfLearningActivity.class);
                            intent.putExtra("goodsId", curLecture.getGoodsId());
                        } else {
                            intent = new Intent(TopicDetailActivity.this, SelfLearningActivity
                                    .class);
                            intent.putExtra("position", -1);
                        }
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        if (mCircleId > 0) {
                            intent.putExtra("circleId", mCircleId);
                        }
                        intent.putExtra("hideAll", true);
                        startActivity(intent);
                    } else {
                        // For any other state, the lecture's author enters the lecturer room.
                        // Other users get the paid live screen when the check returns true, or the
                        // live room otherwise, with the start time formatted.
                        if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                            Intent intent = new Intent(TopicDetailActivity.this,
                                    LecturerLiveRoomActivity
                                            .class);
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("circleId", mCircleId);
                            intent.putExtra("position", -1);
                            startActivity(intent);
                        } else {
                            Intent intent;
                            if (result.getData()) {
                                intent = new Intent(TopicDetailActivity.this,
                                        PayLiveLectureActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                                intent.putExtra("hideAll", true);
                            } else {
                                intent = new Intent(TopicDetailActivity.this, LiveRoomActivity
                                        .class);
                                intent.putExtra("position", -1);
                            }
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("startTime", DateFormatUtil.getLivingStartTime
                                    (curLecture.getStarttime()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            intent.putExtra("state", curLecture.getState());
                            if (mCircleId > 0) {
                                intent.putExtra("circleId", mCircleId);
                            }
                            startActivity(intent);
                        }
                    }
                }
            }
        }, Boolean.class, param));
    }

    /**
     * Builds a new share window on each call with share type 4 and the topic's title, lecture
     * count, circle name and cover URL. Does nothing before the topic has loaded.
     */
    private void showWxShareWindow(View parent) {
        if (topic == null)
            return;
        mWxShareWindow = new WxShareWindow(this, this);
        mWxShareWindow.setShareType(4);
        mWxShareWindow.setShareTheme(mTopicTitle, topic.getLectureNum(), topic.getCircleName(),
                imageUrl, String.valueOf(mTopicId), mCircleId);
        mWxShareWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Flips between the two order constants and sets the matching icon; callers must reload the
     * list themselves.
     */
    private void changeOrder() {
        if (mOrderType == Constants.ORDER_TYPE_NEGATIVE) {
            mOrderType = Constants.ORDER_TYPE_POSITIVE;
            mSequenceIv.setImageResource(R.drawable.order_positive);
        } else {
            mOrderType = Constants.ORDER_TYPE_NEGATIVE;
            mSequenceIv.setImageResource(R.drawable.order_negative);
        }
    }

    @Override
    public void onLoadMore() {
        // After a 1 s delay, resets the page and reloads the whole topic, which reloads the
        // lectures through showTopic. The load indicators stop right away, before that request
        // answers.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStartPageNo = 1;
                loadOneTheme(mTopicId);
                stopLoad();
            }
        }, 1000);
    }

    /**
     * 停止刷新和加载
     */
    private void stopLoad() {
        mListXlv.stopRefresh();
        mListXlv.stopLoadMore();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press closes a visible radar view instead of leaving the screen; key
        // repeats from holding the key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && mRadarRV
                .getVisibility()
                == View.VISIBLE) {
            mRadarRV.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the plan on every resume. Both lists and the block container are emptied before
        // getThemeLectureId restarts the chain, so blocks are not duplicated.
        mLetureIdProgrammeList.clear();
        mProgrammeList.clear();
        mTopicAllLl.removeAllViews();
        getThemeLectureId();
    }

    private void checkOrder() {
        if (mIsCheckOrdering) {
            return;
        } else {
            mIsCheckOrdering = true;
        }
        // Asks whether an order for giving this topic already exists, with item type 2.
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", mAccessToken);
        param.put("itemId", mTopicId);
        param.put("itemType", String.valueOf(2));
        param.put("circleId", String.valueOf(mCircleId));
        param.put("isGive", "1");
        mIsSend = true;
        addDefaultRequest(new StringJsonObjectRequest<OrderDetail>(MyApplication.getInstance()
                .getConfig().CHECK_IS_HAVE_ORDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(TopicDetailActivity.this);
                        mIsCheckOrdering = false;
                    }
                }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result) {
                // An existing order stores its id and shows the dialog. Any other reply, including
                // a failed parse, opens the order page with the topic's price data.
                if (Result.defaultParser(TopicDetailActivity.this, result, true) && result.getData() !=
                        null) {
                    mOrderId = result.getData().getOrderId();
                    mDialog.showDialog();
                } else {
                    // 没有已有订单时，跳转到下单页面
                    Intent intent2 = new Intent(TopicDetailActivity.this, OtherOrderActivity
                            .class);
                    intent2.putExtra("logo", topic.getCoverImg());
                    intent2.putExtra("goodsId", topic.getGoodsId());
                    intent2.putExtra("name", topic.getTitle());
                    intent2.putExtra("type", 2);
                    intent2.putExtra("price", topic.getPrice());
                    intent2.putExtra("promotionPrice", topic.getPromotionPrice());
                    intent2.putExtra("topicId", mTopicId);
                    intent2.putExtra("state", 2);
                    intent2.putExtra("circleId", mCircleId);
                    intent2.putExtra("themeType", 0);
                    intent2.putExtra("exitFlag", mExitFlag);
                    intent2.putExtra("searchFlag", mSearchFlag);
                    startActivity(intent2);
                }
                mIsCheckOrdering = false;
            }
        }, OrderDetail.class, param));
    }

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 广播中的专题记录与当前专题相同时关闭本页
            if (intent.getAction().equals("action.finish.topic.activity")) {
                String topicStr = intent.getStringExtra("topicStr");
                // Rebuilds this screen's own record in the same form checkTrade stores, and
                // compares its string with the broadcast value.
                JSONObject topicMap = new JSONObject();
                topicMap.put(mTopicId, "topicId");
                if (topicMap.toString().equals(topicStr)) {
                    finish();
                }
            }
        }
    };

    private BroadcastReceiver mLectureUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the lecture list from the first page.
            if (intent.getAction().equals(LectureBroadcast.UPDATE_UI_LECTURE)) {
                mStartPageNo = 1;
                loadLectureList();
            }
        }
    };
}
