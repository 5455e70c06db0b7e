/*
 * Shows one learning circle, chosen by the circleId extra, and routes the user to its lectures,
 * topics, exams, exam pool, questionnaires and coupons, and to joining, leaving, buying, gifting,
 * sharing and inviting. onCreate fires the circle-detail, topic and coupon requests together. The
 * detail response picks the paid view or the member/free view and, through mHandler's LOAD_DATA
 * message, starts the follow-up loads. Topics render only after both the topic list and the circle
 * detail have arrived. Boolean guards keep one lecture load, one trade check and one order check
 * in flight, and three broadcast receivers trigger reloads.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.zalmeren.eClass.adapter.CircleCouponAdapter;
import com.zalmeren.eClass.adapter.ManagerAdapter;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.adapter.TopicAdapter;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.bean.ExamPool;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.Questionnaire;
import com.zalmeren.eClass.bean.Topic;
import com.zalmeren.eClass.bean.message.ExamBean;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.ExclusiveCouponDialog;
import com.zalmeren.eClass.dialog.FreeJoinCircleDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.VipExpireDialog;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createcircle.CreateCircleActivity;
import com.zalmeren.eClass.ui.createcircle.MyAllCirclesActivity;
import com.zalmeren.eClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.eClass.ui.forum.CircleForumActivity;
import com.zalmeren.eClass.ui.home.AllLectureAcitivity;
import com.zalmeren.eClass.ui.home.CircleArticleActivity;
import com.zalmeren.eClass.ui.home.CircleOrganizationActivity;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SearchAllActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.home.WxShareWindow;
import com.zalmeren.eClass.ui.home.view.CirclePopupWindow;
import com.zalmeren.eClass.ui.homework.CircleQuestionnaireActivity;
import com.zalmeren.eClass.ui.homework.MyHomeworkActivity;
import com.zalmeren.eClass.ui.homework.QuestionnaireActivity;
import com.zalmeren.eClass.ui.me.EducationInfoActivity;
import com.zalmeren.eClass.ui.me.PerfectInfoActivity;
import com.zalmeren.eClass.ui.pay.CircleOrderActivity;
import com.zalmeren.eClass.ui.pay.OrderDetailActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.ui.pay.PayThemeActivity;
import com.zalmeren.eClass.ui.share.CircleSourceShareActivtity;
import com.zalmeren.eClass.ui.tool.WebViewActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.HorizontalListView;
import com.zalmeren.eClass.view.MyGridView;
import com.zalmeren.eClass.view.xListView.PullUpXListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

/**
 * Implements the popup-window callbacks (invite, give, share, member, exit), the join-reason
 * dialog callback and pull-up loading for the lecture list, so those widgets call straight back
 * into this activity.
 */
public class LearningCircleDetailActivity extends BaseActivity implements
        View.OnClickListener, JoinCircleDialog.OnClickListener,
        CirclePopupWindow.CirclePopupWindowListener, PullUpXListView.IXListViewListener {
    /**
     * Request code for the alternative pay screen opened by checkOrder; onActivityResult finishes
     * this screen when that result carries isClose=true.
     */
    private static final int REQUEST_CODE_PAY_CIRCLE = 1111;
    /**
     * Request code for EducationInfoActivity; its result supplies the study number that the
     * study-number gates check.
     */
    private static final int REQUEST_CODE_CHANGE = 1001;
    private static final int CONTENT_DESC_DEFAULT_LINES = 4;
    private static final int SHOW_CONTENT_NONE_STATE = 0;
    private static final int SHRINK_UP_STATE = 1;
    private static final int SPREAD_STATE = 2;
    /**
     * Message code for rendering topics; loadCircleTopics and loadOneCircle both send it, and the
     * handler renders only when both have delivered their data.
     */
    private static final int SHOW_TOPIC = 1;
    /**
     * Message code whose Bundle carries loadCircleState, sent by loadOneCircle on both success and
     * network error.
     */
    private static final int LOAD_DATA = 3;
    private static int mState = 1;

    /**
     * Scratch JSON shared by onResume and parseMsgToJson; mUpdateReceiver reads it right after
     * parseMsgToJson has filled it.
     */
    private org.json.JSONObject jsonObject;
    private RelativeLayout mCircleCoverLayout;
    private LinearLayout mCircleLogoLayout;
    private LinearLayout mCircleIntroduceLayout;
    private LinearLayout mCircleBarLayout;
    private LinearLayout mCircleOperationLayout;
    private LinearLayout mRelatedTopicsLayout;
    private PullUpXListView mRelatedLectureLv;

    /**
     * First exam returned by loadExams; taps on the exam row do nothing while it is null.
     */
    private ExamBean mExamBean;
    private LinearLayout mExamLl;
    private FrameLayout mExamStatusFl;
    private ImageView mExamIsSubmitIV;
    private TextView mExamTitleTv;
    private TextView mExamTotalTimeTv;
    private TextView mExamEndTimeTv;
    private TextView mExamStatusTv;
    private TextView mExamResultTv;
    private View mExamLineV;

    private TextView mPrivateNumTv;
    private CircleInviteDialog mRefuseDialog;
    private CircleCouponAdapter mCouponAdapter;
    private HorizontalListView mCircleCouponHlv;
    private List<Coupon> mCoupons;
    /**
     * Id of an existing unpaid order found by checkOrder, passed on by the pending-order dialog.
     */
    private String mOrderId = "";
    private TextView mCircleTitleTv;
    private TextView mShowMore;
    private ImageView mArrowUpIv;
    private ImageView mIntroduceArrowIv;
    private TextView mDetailTv;

    private FreeJoinCircleDialog mFreeJoinCircleDialog;
    private LinearLayout mSourceShareLl;
    private LinearLayout mNaireAreaLl;
    private LinearLayout mOneNaireLl;
    private TextView mNaireMoreTv;
    private TextView mNaireTitleTv;
    private TextView mNaireEndTimeTv;
    private LinearLayout mExamPoolLl;
    private LinearLayout mOneExamPoolLl;
    private TextView mExamPoolTitleTv;
    private TextView mExamPoolStatusTv;
    private TextView mExamPoolTimeTv;
    private TextView mMoreExamPoolTv;
    private View mExamPoolLineV;

    private TextView mStatementTv;

    private long mLectureTime;  //讲座的更新时间
    private LearningCircle mLearningCircle;
    /**
     * True when joining must go through the reason dialog, which uses mHint as its prompt.
     */
    private boolean mIsNeedReason;
    /**
     * First questionnaire from loadNaire; while it is required and unsubmitted it blocks the gated
     * entries in onClick and checkTrade.
     */
    private Questionnaire mQuestionnaire;
    /**
     * First exam pool from loadExamPool, read by the pool row's click handler.
     */
    private ExamPool mExamPool;
    private String mHint;
    /**
     * Circle shown on this screen; 0 when the intent carries no circleId.
     */
    private int mCircleId;
    /**
     * Parent circle id from showLearningCircle, 0 when the circle has no parent.
     */
    private int mUpperLevelCircleId;
    /**
     * Topics from the last successful loadCircleTopics, at most five; the topic click listener
     * indexes into this list.
     */
    private List<Topic> mTopicList;
    private List<NewChairs.LectureListEntity> mRelatedLectureList;
    private List<LearningCircle.Admin> mManagerList;
    private PointDialog mPointDialog;
    private TopicAdapter<Topic> mTopicAdapter;
    private MyListViewAdapter<NewChairs.LectureListEntity> mRelatedLectureAdapter;
    private ManagerAdapter mManagerAdapter;
    private String mCircleMsg = "";

    private int mStartPageNo = 1;
    private int mStartPageNumber = 1;   //讲座的开始页数
    private boolean mIsNeedGetOne = false;  //如果mIsNeedGetOne=true，从服务器返回一个讲座信息；其他操作按页请求讲座信息

    /**
     * True while a lecture page request is in flight; loadCircleLectures drops calls while it is
     * set.
     */
    private boolean mIsLoading = false;
    /**
     * From the hideBuy extra; keeps the pay bar hidden and the lecture list without its bottom
     * margin.
     */
    private boolean mIsHideBuy = false;
    /**
     * True when the logged-in user owns the circle; both exit paths refuse to leave while it is
     * set.
     */
    private boolean mIsCircleManager = false;
    /**
     * Returned to the caller as refreshFlag by finishActivity; set after a successful join or
     * leave.
     */
    private boolean mMyCircleListRefreshFlag = false;
    /**
     * Armed by a successful topic response and consumed by the SHOW_TOPIC handler, so each topic
     * load renders once.
     */
    private boolean mIsLoadTopic = false;
    /**
     * True while checkTrade waits for the server; repeat taps are dropped with a toast.
     */
    private boolean mIsChecking = false;

    private boolean isNeedFlushAgain;

    /**
     * exitFlag value meaning the user has joined the circle.
     */
    private static int FLAG_USER_JOINED_THE_CIRCLE = 1;
    /**
     * exitFlag value meaning the user has been invited; the buy button then opens the
     * accept/refuse dialog.
     */
    private static int FLAG_INVITE_USER_TO_JOIN_THE_CIRCLE = 2;
    /**
     * Page size for lecture requests; a page with fewer rows marks the end of the list.
     */
    private static int DEFAULT_SHOW_LECTURE_COUNT = 50;

    private InfoDialog mInfoDialog;
    private InfoDialog mEducationDialog;
    private String mCircleLogo;
    private String mCircleNameStr;

    private WxShareWindow mWxShareWindow;
    /**
     * exitFlag of the circle as last shown, read by click handlers and passed to topic screens.
     */
    private int mExitFlag;
    /**
     * True in the paid view; checkTrade passes it to the lecture screens as payShow.
     */
    private boolean isPayShow;
    /**
     * Index of the tapped lecture in mRelatedLectureList, passed on as position.
     */
    private int mLecturePosition;
    private ImageView mCircleCoverIv;
    private ImageView mCircleLogoIv;
    private TextView mCircleNameTv;
    private TextView mCreditStateTv;
    private TextView mPersonCountTv;
    private TextView mLectureCountTv;
    private WebView mCircleDescWv;
    private Button mApplyToJoinCircle;
    private ImageView mShowCirclesIv;
    private ImageView mMoreOperationIv;
    private ImageView mBackIv;
    private ListView mManagersLv;
    private RelativeLayout mUpperLevelCircleRl;
    private FrameLayout mFloatBarFl;
    private LinearLayout mPayBarLl;
    private LinearLayout mAdministratorsLl;
    private TextView mUpperLevelCircleNameTv;
    private TextView mMoreTopicsTv;
    private MyGridView mTopicsGv;
    private Handler mLoadHandler;
    /**
     * Goods id of the circle; above 0 the circle can be bought or gifted and enters the paid rule
     * used throughout.
     */
    private long mGoodsId;
    private ImageView mBarSearchIv;
    private PointDialog perfectInfoDialog;

    private int mShadowFlag;   //为 1 时不能分享、赠送、邀请和加入学习圈

    private TextView mLastTimeTv;
    private TextView mVipValidityTv;
    private LinearLayout mRenewInfoLl;
    private TextView mRenewTv;
    /**
     * Copied from the circle detail; it starts true so taps before the first response are not
     * stopped by the expiry check.
     */
    private boolean isInvalid = true;
    private VipExpireDialog mVipExpireDialog;

    private View mHeaderView;
    private LinearLayout mGroupLl;
    private TextView mGroupName;

    /**
     * Menu template from the circle detail; 1 selects the article entry over the forum entry.
     */
    private int mMenuTemplate;

    /**
     * Order matters: initView runs before any request because every response handler writes into
     * the views and dialogs it creates. The circle detail is requested with state 2, so its
     * LOAD_DATA message loads only lectures; exams, pool and questionnaire come from
     * showLearningCircle for joined members with isInvalid true. Topics and coupons load in
     * parallel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_circle_detail);
        // A missing extra yields circle id 0, which is still sent with every request.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        // hideBuy keeps the pay bar hidden and the list without its 50 dp bottom margin even for a
        // paid circle.
        mIsHideBuy = getIntent().getBooleanExtra("hideBuy", false);
        initView();
        loadOneCircle(2, mCircleId);

        loadCircleTopics(mCircleId);
        loadCircleCoupons(mCircleId);

        // Carries the delayed lecture loads posted by loadCirleLecture and onLoadMore; onDestroy
        // empties its queue.
        mLoadHandler = new Handler();

        // mUpdateReceiver handles push-message updates, mFinishReceiver handles topic-close and
        // payment-result broadcasts and mLectureUpdateReceiver handles lecture changes; all three
        // are unregistered in onDestroy.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LectureBroadcast.UPDATE_UI_LECTURE);
        registerReceiver(mLectureUpdateReceiver, intentFilter);
    }

    /**
     * Tear-down mirrors onCreate: the activity-array entry, the three receivers and the delayed
     * loads are all released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes this circle's one-key entry ("<circleId>" to "circleId") from the app-wide
        // activity array that checkTrade maintains.
        MyApplication.getInstance().removeOneAcitityJA(String.valueOf(mCircleId), "circleId");

        unregisterReceiver(mUpdateReceiver);
        unregisterReceiver(mFinishReceiver);
        unregisterReceiver(mLectureUpdateReceiver);

        // Drops pending delayed lecture loads so none runs after the activity is destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each time the screen comes to the front, unread circle pushes for this circle are marked
     * read, the new-exam push for the shown exam is deleted, and the circle is reloaded while a
     * required questionnaire is unsubmitted, so returning from QuestionnaireActivity refreshes the
     * gate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            List<PushMessage> tempPushMsgList = PushMessageDao.getInstance().
                    queryNotReadByTypeAndToUserId(PushType.TYPE_IN_CIRCLE,
                            LoginHelper.getLoginUserId());
            // The in-circle result is the list merged into; when it is null the not-in-circle
            // result alone becomes the list.
            if (tempPushMsgList == null) {
                tempPushMsgList = PushMessageDao.getInstance().
                        queryNotReadByTypeAndToUserId(
                                PushType.TYPE_NOT_IN_CIRCLE,
                                LoginHelper.getLoginUserId());
            } else {
                List<PushMessage> otherPushMsgList = PushMessageDao.getInstance().
                        queryNotReadByTypeAndToUserId(
                                PushType.TYPE_NOT_IN_CIRCLE,
                                LoginHelper.getLoginUserId());
                if (otherPushMsgList != null) {
                    tempPushMsgList.addAll(otherPushMsgList);
                }
            }

            if (tempPushMsgList != null && tempPushMsgList.size() > 0) {
                for (int i = 0; i < tempPushMsgList.size(); i++) {
                    // msgIds starts empty on every pass, so each matching message is sent in its
                    // own handler message; the trailing comma is cut off by substring.
                    String msgIds = "";
                    // A message belongs to this circle when its JSON content has the circle id as
                    // a key, e.g. content with key "12" matches circle 12. Invalid JSON throws
                    // JSONException, which ends the whole try block, exam step included.
                    jsonObject = new org.json.JSONObject(tempPushMsgList.get(i).getContent());
                    if (jsonObject != null) {
                        if (!jsonObject.isNull(String.valueOf(mCircleId))) {
                            msgIds = msgIds + tempPushMsgList.get(i).getMessageId() + ",";
                        }
                    }
                    // Length above 1 means an id and comma were appended; "57," is sent as "57".
                    if (msgIds.length() > 1) {
                        Message message = new Message();
                        message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                        message.obj = msgIds.substring(0, msgIds.length()- 1);
                        HandlerMessafeUtil hmfUtil = MyApplication.getHandlerMessafeUtil();
                        hmfUtil.sendMessage(message);
                    }
                }
            }

            // mShowExamId is set by loadExams and is still 0 before that response arrives. When
            // the returned object has that id as a key, its value goes to HandlerMessafeUtil for
            // deletion.
            org.json.JSONObject tempJsonObject = PushMessageDao.getInstance().
                    queryHomeExamCount(PushType.TYPE_NEW_EXAM,
                            LoginHelper.getLoginUserId(), mCircleId, mShowExamId);
            if (tempJsonObject != null) {
                if (!tempJsonObject.isNull(String.valueOf(mShowExamId))) {
                    Message message = new Message();
                    message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                    message.obj = tempJsonObject.getString(String.valueOf(mShowExamId));
                    HandlerMessafeUtil hmfUtil = MyApplication.getHandlerMessafeUtil();
                    hmfUtil.sendMessage(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The state-2 reload reaches loadNaire again through showLearningCircle when the user is a
        // joined member with isInvalid true; a now-submitted questionnaire then closes mInfoDialog
        // through message 5.
        if (mQuestionnaire != null) {
            if (mQuestionnaire.isInfoEx() && mQuestionnaire.getSubmitFlag() == 0) {
                loadOneCircle(2, mCircleId);
                Log.i("xxx", "mCircleId");
            }
        }
    }

    /**
     * Run after leaving the circle. Reminder alarms for the circle are removed unconditionally;
     * then every stored push for the user and circle is deleted through HandlerMessafeUtil as one
     * comma-joined string, e.g. ids 5 and 9 become "5,9". A null or empty query sends nothing.
     */
    private void deletePushMsgByCircleId(int mCircleId) {
        List<PushMessage> list = PushMessageDao.getInstance().
                queryByCircleId(LoginHelper.getLoginUserId(), mCircleId);
        AlarmController.deleteAlarmByCicleId(this, mCircleId);
        if (list != null) {
            if (list.size() > 0) {
                String messageIds = "";
                for (int i = 0; i < list.size(); i++) {
                    messageIds = messageIds + list.get(i).getMessageId() + ",";
                }
                Message message = new Message();
                message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                message.obj = messageIds.substring(0, messageIds.length()- 1);
                HandlerMessafeUtil handlerMessafeUtil = MyApplication.getHandlerMessafeUtil();
                handlerMessafeUtil.sendMessage(message);
            }
        }
    }

    /**
     * Looks up views, builds the header that scrolls inside the lecture list, sizes the cover and
     * creates every dialog and adapter; these must exist before any response arrives because the
     * response handlers show and fill them.
     */
    private void initView() {
        mCircleShareIv = (ImageView) findViewById(R.id.iv_circle_share);
        mCircleShareIv.setOnClickListener(this);
        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mMoreOperationIv = (ImageView) findViewById(R.id.iv_more_operation);
        mShowCirclesIv = (ImageView) findViewById(R.id.iv_show_circles);
        mCircleTitleTv = (TextView) findViewById(R.id.tv_learning_circle_title);

        mBarSearchIv = (ImageView) findViewById(R.id.float_bar_search);
        mBarSearchIv.setImageResource(R.drawable.float_bar_search);

        mShowCirclesIv.setImageResource(R.drawable.show_circles);
        mMoreOperationIv.setImageResource(R.drawable.more_operation);

        mFloatBarFl = (FrameLayout) findViewById(R.id.fl_circle_float_bar);
        mFloatBarFl.setVisibility(View.GONE);
        // The float bar starts fully transparent and mOnScrollListener raises its alpha while
        // scrolling. mutate() gives this background its own drawable state so the alpha change
        // does not reach other users of the same drawable.
        findViewById(R.id.fl_circle_float_bar).getBackground().mutate().setAlpha(0);
        mPayBarLl = (LinearLayout) findViewById(R.id.ll_bottom_pay);

        mPrivateNumTv = (TextView) findViewById(R.id.tv_private_lecture_num);

        // The header is inflated once; header views below are found inside it through
        // ViewHolder.get.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(mContext).
                    inflate(R.layout.learning_circle_introduce_view, null);
        }
        mGroupLl = ViewHolder.get(mHeaderView, R.id.ll_circle_group);
        mGroupLl.setOnClickListener(this);
        mGroupName = ViewHolder.get(mHeaderView, R.id.tv_group_name);

        mCircleCoverLayout = ViewHolder.get(mHeaderView, R.id.ll_circle_cover);
        ViewGroup.LayoutParams layoutParams = mCircleCoverLayout.getLayoutParams();
        int screenWidth = SystemUtil.getScreenWidth(this);
        layoutParams.width = screenWidth;
        // The cover keeps a 375:127 width-to-height ratio, e.g. a 1080 px wide screen gives
        // 1080*127/375 = 365.76, truncated to 365 px.
        layoutParams.height = (int) (1.0f * screenWidth * 127 / 375);
        // mCircleCoverHeight is the cover height less 39 dp; mOnScrollListener subtracts another
        // 39 dp from it to get the distance over which the bar fades in.
        mCircleCoverHeight = layoutParams.height - DisplayUtil.dip2px(mContext,
                39);
        mCircleCoverLayout.setLayoutParams(layoutParams);
        mCircleLogoLayout = ViewHolder.get(mHeaderView, R.id.ll_circle_logo);
        int leftMargin = DisplayUtil.dip2px(mContext, 15);
        // The logo block is placed so its top sits 39 dp above the cover's bottom edge.
        int topMargin = layoutParams.height - DisplayUtil.dip2px(mContext, 39);
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) mCircleLogoLayout.getLayoutParams();
        params.setMargins(leftMargin, topMargin, 0, 0);
        mCircleLogoLayout.setLayoutParams(params);

        mCircleCoverIv = ViewHolder.get(mHeaderView, R.id.iv_circle_cover);
        mCircleLogoIv = ViewHolder.get(mHeaderView, R.id.iv_circle_logo);
        mCreditStateTv = ViewHolder.get(mHeaderView, R.id.tv_credit_state);
        mCreditStateTv.setOnClickListener(this);
        mCircleNameTv = ViewHolder.get(mHeaderView, R.id.tv_circle_name);
        mStatementTv = ViewHolder.get(mHeaderView, R.id.tv_circle_statement);
        mPersonCountTv = ViewHolder.get(mHeaderView, R.id.tv_person_count);
        mLectureCountTv = ViewHolder.get(mHeaderView, R.id.tv_lecture_count);
        mCircleDescWv = ViewHolder.get(mHeaderView, R.id.wv_learning_circle_desc);
        mApplyToJoinCircle = ViewHolder.get(mHeaderView, R.id.apply_to_join_circle);
        mAdministratorsLl = ViewHolder.get(mHeaderView, R.id.ll_administrators);
        mManagersLv = ViewHolder.get(mHeaderView, R.id.lv_circle_manager);
        // Backing list of the manager adapter; showLearningCircle refills it in place and calls
        // notifyDataSetChanged.
        mManagerList = new ArrayList<>();
        mManagerAdapter = new ManagerAdapter(mContext, mManagerList);
        mManagersLv.setAdapter(mManagerAdapter);
        mUpperLevelCircleNameTv = ViewHolder.get(mHeaderView, R.id.tv_upper_level_circle_name);
        mShowMore = ViewHolder.get(mHeaderView, R.id.tv_show_more);

        mShowHideIntroduceLayout = ViewHolder.get(mHeaderView, R.id.ll_showhide_introduce);
        mIntroduceArrowIv = ViewHolder.get(mHeaderView, R.id.iv_introduce_arrow);
        mCircleIntroduceLayout = ViewHolder.get(mHeaderView, R.id.ll_circle_introduce);
        mArrowUpIv = ViewHolder.get(mHeaderView, R.id.iv_introduce_arrow_up);
        mDetailTv = ViewHolder.get(mHeaderView, R.id.tv_detail);

        mUpperLevelCircleRl = ViewHolder.get(mHeaderView, R.id.rl_upper_level_circle);
        mCircleBarLayout = ViewHolder.get(mHeaderView, R.id.ll_circle_bar);
        mCircleOperationLayout = ViewHolder.get(mHeaderView, R.id.ll_circle_operation);
        mRelatedTopicsLayout = ViewHolder.get(mHeaderView, R.id.ll_related_topics);
        mShowCirclesIv.setVisibility(View.GONE);
        mBackIv.setVisibility(View.VISIBLE);

        mTopicsGv = ViewHolder.get(mHeaderView, R.id.gv_pay_topics);
        // The popup reports its menu actions back through onInvite, onGive, onShare, onMember and
        // onExitCircleClicked.
        mCirclePopupWindow = new CirclePopupWindow(this, this);

        mRelatedLectureLv = (PullUpXListView) findViewById(R.id.lv_related_lecture);
        // Leave confirmation shared by onExitCircleClicked and the expiry dialog's exit button,
        // which both set its text before showing it; confirming calls leaveCircle.
        mPointDialog = new PointDialog(this);
        mPointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                leaveCircle(mCircleId);
            }
        });

        // Shows the join-refusal reply set by loadOneCircle; its one button only closes it.
        mRefuseDialog = new CircleInviteDialog(this);
        mRefuseDialog.setListener(new CircleInviteDialog.OnClickListener() {
            @Override
            public void onLookClick() {
                mRefuseDialog.dismisDialog();
            }
        });

        mVipValidityTv = ViewHolder.get(mHeaderView, R.id.tv_vip_validity);
        mRenewInfoLl = ViewHolder.get(mHeaderView, R.id.ll_renew_info);
        mLastTimeTv = ViewHolder.get(mHeaderView, R.id.tv_last_time);
        mRenewTv = ViewHolder.get(mHeaderView, R.id.tv_immediately_renew);
        mRenewTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mRenewTv.setOnClickListener(this);

        // The header becomes list position 0, which is why the item click subtracts one; false
        // makes the header itself not selectable.
        mRelatedLectureLv.addHeaderView(mHeaderView, null, false);
        mApplyToJoinCircle.setOnClickListener(this);
        mShowMore.setOnClickListener(this);

        mMoreOperationIv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mBarSearchIv.setOnClickListener(this);
        findViewById(R.id.ll_announcement).setOnClickListener(this);
        mHomeWorkLl = (LinearLayout) findViewById(R.id.ll_homework);
        mHomeWorkLl.setOnClickListener(this);
        findViewById(R.id.ll_practice_exercise).setOnClickListener(this);
        findViewById(R.id.ll_want_to_lecture).setOnClickListener(this);
        findViewById(R.id.ll_circle_forum).setOnClickListener(this);
        findViewById(R.id.ll_circle_article).setOnClickListener(this);

        mShowHideIntroduceLayout.setOnClickListener(this);
        mUpperLevelCircleRl.setOnClickListener(this);

        // Backing list of the lecture adapter; loadCircleLectures appends pages to it and clears
        // it only when loading page 1.
        mRelatedLectureList = new ArrayList<>();
        mRelatedLectureAdapter = new MyListViewAdapter<>(mContext, mRelatedLectureList);
        mRelatedLectureLv.setAdapter(mRelatedLectureAdapter);
        // Pull-up loading calls onLoadMore, which requests the next page.
        mRelatedLectureLv.setPullLoadEnable(true);
        mRelatedLectureLv.setXListViewListener(this);
        mRelatedLectureLv.setOnScrollListener(mOnScrollListener);

        mRelatedLectureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 steps past the header, e.g. the first lecture row is position 1 and
                // index 0.
                NewChairs.LectureListEntity lectureEntity = mRelatedLectureList.get(position - 1);
                int lectureId = lectureEntity.getId();
                // The lecture opens when its memberTrade is -1 or isInvalid is true; otherwise the
                // expiry dialog appears and nothing opens.
                if (lectureEntity.getMemberTrade() == -1 || isInvalid) {

                } else {
                    mVipExpireDialog.showDialog();
                    return;
                }
                // Remembered so checkTrade can pass the row index to the lecture screens as
                // position.
                mLecturePosition = position - 1;
                // Type 1 is a lecture; themeType and searchFlag only matter for topics and are
                // passed as 0.
                checkTrade(1, String.valueOf(lectureId), lectureEntity, 0, 0);
            }
        });

        mMoreTopicsTv = ViewHolder.get(mHeaderView, R.id.tv_show_more_topics);
        findViewById(R.id.tv_show_more_topics).setOnClickListener(this);
        mSourceShareLl = (LinearLayout) findViewById(R.id.ll_source_share);
        mSourceShareLl.setOnClickListener(this);

        mExamAreaLL = ViewHolder.get(mHeaderView,R.id.ll_exam_area);
        mExamLl = (LinearLayout) ViewHolder.get(mHeaderView,R.id.item_exam_ll);
        // The header shows a single exam, so the per-item new badge is hidden.
        mExamLl.findViewById(R.id.iv_new_one_exam).setVisibility(View.GONE);
        mExamIsSubmitIV = (ImageView) ViewHolder.get(mHeaderView,R.id.iv_exam_is_submit);
        mExamTitleTv = (TextView) ViewHolder.get(mHeaderView,R.id.tv_exam_title);
        mExamTotalTimeTv = (TextView) ViewHolder.get(mHeaderView,R.id.tv_exam_time);
        mExamEndTimeTv = (TextView) ViewHolder.get(mHeaderView,R.id.tv_exam_endTime);
        mExamLineV = ViewHolder.get(mHeaderView,R.id.v_line_exam);
        mExamStatusFl = (FrameLayout) ViewHolder.get(mHeaderView,R.id.fl_exam_status);
        mExamStatusTv = (TextView) ViewHolder.get(mHeaderView,R.id.tv_exam_status);
        mExamResultTv = (TextView) ViewHolder.get(mHeaderView,R.id.tv_exam_result);
        mExamLl.setOnClickListener(this);

        mExamPoolLl = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_exam_pool_area);
        mOneExamPoolLl = (LinearLayout) ViewHolder.get(mHeaderView,R.id.ll_item_exam_pool);
        mOneExamPoolLl.setOnClickListener(this);
        mMoreExamPoolTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_show_more_exam_pools);
        mMoreExamPoolTv.setOnClickListener(this);
        mExamPoolTitleTv = (TextView) ViewHolder.get(mHeaderView,R.id.tv_exam_pool_title);
        mExamPoolTimeTv = (TextView) ViewHolder.get(mHeaderView,R.id.tv_exam_pool_time);
        mExamPoolStatusTv = (TextView) ViewHolder.get(mHeaderView,R.id.tv_exam_pool_status);
        mExamPoolLineV = ViewHolder.get(mHeaderView,R.id.v_line_exam_pool);

        mNaireAreaLl = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_naire_area);
        mOneNaireLl = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_one_naire);
        mOneNaireLl.setOnClickListener(this);
        mNaireMoreTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_show_more_naire);
        mNaireMoreTv.setOnClickListener(this);
        mNaireTitleTv = (TextView)ViewHolder.get(mHeaderView, R.id.tv_naire_title);
        mNaireEndTimeTv = (TextView)ViewHolder.get(mHeaderView, R.id.tv_naire_time);

        findViewById(R.id.ll_pay_favorite).setVisibility(View.GONE);
        findViewById(R.id.ll_pay_share).setOnClickListener(this);
        findViewById(R.id.ll_pay_present).setOnClickListener(this);
        findViewById(R.id.tv_buy_money).setOnClickListener(this);
        findViewById(R.id.tv_show_more_exams).setOnClickListener(this);
        findViewById(R.id.ll_pay_share).setOnClickListener(this);

        // Required-questionnaire dialog; its OK button opens QuestionnaireActivity for
        // mQuestionnaire, which is set before any path can show this dialog.
        mInfoDialog = new InfoDialog(this, getResources().getString(R.string.must_write_questionaire),
                getResources().getString(R.string.to_write_questionaire));
        mInfoDialog.setListener(new InfoDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                Intent intent = new Intent(LearningCircleDetailActivity.this, QuestionnaireActivity.class)
                        .putExtra("examId", mQuestionnaire.getExamId())
                        .putExtra("paperId", mQuestionnaire.getPaperId())
                        .putExtra("checkFlag", mQuestionnaire.getCheckFlag())
                        .putExtra("circleId", String.valueOf(mCircleId));
                startActivity(intent);
            }
        });

        // Study-number dialog for circles with infoEx 1; OK opens EducationInfoActivity for result
        // so onActivityResult can store the entered number.
        mEducationDialog = new InfoDialog(this, getResources().getString(R.string.must_education_info),
                getResources().getString(R.string.to_write_education_info));
        mEducationDialog.setListener(new InfoDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onOkClick() {
                startActivityForResult(new Intent(LearningCircleDetailActivity.this, EducationInfoActivity.class),
                        REQUEST_CODE_CHANGE);
            }
        });

        // Expiry dialog: exit asks for leave confirmation unless the user manages the circle, and
        // renew starts the renewal order through gotoCirclePlay(true).
        mVipExpireDialog = new VipExpireDialog(this);
        mVipExpireDialog.setListener(new VipExpireDialog.OnClickListener() {
            @Override
            public void onExitClick() {
                if (mIsCircleManager) {
                    ToastUtil.showToast(LearningCircleDetailActivity.this, "学习圈管理员不能退出学习圈！");
                    return;
                }
                // joinType 1 selects the wording used when leaving a paid membership.
                if (mLearningCircle.getJoinType() == 1) {
                    mPointDialog.setContent(getString(R.string.circle_exit_pay));
                } else {
                    mPointDialog.setContent(getString(R.string.circle_exit));
                }
                mPointDialog.showDialog();
            }

            @Override
            public void onRenewClick() {
                gotoCirclePlay(true);
            }
        });

        // Invitation dialog, opened from the buy button when mExitFlag says the user was invited;
        // accept and refuse each call their server endpoint.
        mFreeJoinCircleDialog = new FreeJoinCircleDialog(this);
        mFreeJoinCircleDialog.setListener(new FreeJoinCircleDialog.OnClickListener() {
            @Override
            public void onAcceptClick() {
                acceptTheInvitation(mCircleId);
            }

            @Override
            public void onRefuseClick() {
                rejectTheInvitation(mCircleId);
            }
        });

        mCreateHintLl = (LinearLayout) findViewById(R.id.ll_create_circle_hint);
        mCloseHintIv = (ImageView) findViewById(R.id.iv_close_hint);
        // The create-circle hint is shown until the user has closed it twice; the close count
        // persists under close_create_circle.
        if( SPUtils.get("close_create_circle", 0) < 2) {
            mCreateHintLl.setVisibility(View.VISIBLE);
        }
        mCloseHintIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation push = AnimationUtils.loadAnimation(
                        LearningCircleDetailActivity.this, R.anim.delete_set);
                mCreateHintLl.startAnimation(push);
                Animation rotate = AnimationUtils.loadAnimation(
                        LearningCircleDetailActivity.this, R.anim.delete_rotate);
                mCloseHintIv.startAnimation(rotate);
                mCreateHintLl.setVisibility(View.GONE);
                // Counter trace: the first close stores 1; the second close shows the to_me_create
                // toast and stores 2; from then on the hint stays hidden.
                int n = SPUtils.get("close_create_circle", 0);
                if (n < 2) {
                    if (n == 1) {
                        ToastUtil.showLongPeriodToast(mContext, R.string.to_me_create);
                    }
                    SPUtils.put("close_create_circle", n + 1);
                }
            }
        });

        // Pending-order dialog: checkOrder shows it when an unpaid order exists, and its button
        // opens that order with type 4 for a gift and 3 for a purchase, based on mIsSend from the
        // last checkOrder.
        mDialog = new CircleInviteDialog(this);
        mDialog.setContent(getString(R.string.have_no_pay_order), getString(R.string.publish_circles_sure));
        mDialog.setListener(new CircleInviteDialog.OnClickListener() {
            @Override
            public void onLookClick() {
                Intent intent = new Intent(LearningCircleDetailActivity.this, OrderDetailActivity.class);
                if (mIsSend) {
                    intent.putExtra("type", 4);
                } else {
                    intent.putExtra("type", 3);
                }
                intent.putExtra("orderId", mOrderId);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_create_circle_hint).setOnClickListener(this);

        mCoupons = new ArrayList<>();
        mCircleCouponHlv = ViewHolder.get(mHeaderView, R.id.hlv_coupons);
        mCouponAdapter = new CircleCouponAdapter<>(this, mCoupons);
        mCircleCouponHlv.setAdapter(mCouponAdapter);
        // Any coupon tap opens the dialog with the whole coupon list. isShowFee is true only for a
        // circle with a goods id that the user has neither joined nor bought, the same paid rule
        // used for topics and lecture rows.
        mCircleCouponHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isShowFee = false;
                if ((mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE
                        && !mLearningCircle.getIsTrade())) {
                    isShowFee = true;
                }
                ExclusiveCouponDialog dialog = new ExclusiveCouponDialog(LearningCircleDetailActivity.this,
                        mCoupons, mCircleId, mExitFlag,isShowFee, isInvalid, mAccessToken, mLoginUser.getUserId());
                dialog.show();
            }
        });

        // Profile-completion dialog, shown by showLearningCircle when the circle has infoEx 2 and
        // any of name, organization, office or job is empty.
        perfectInfoDialog = new PointDialog(this);
        perfectInfoDialog.setContent(getString(R.string.circle_perfect_info));
        perfectInfoDialog.setSureText("去完善");
        perfectInfoDialog.setCancelText("暂不完善");
        perfectInfoDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                startActivity(new Intent(LearningCircleDetailActivity.this, PerfectInfoActivity.class));
            }
        });
    }

    /**
     * Single dispatcher for header, float bar and bottom bar taps. Many cases share two gates
     * checked in this order: infoEx 1 with no study number opens the education dialog, then a
     * required unsubmitted questionnaire opens the questionnaire dialog; either gate returns
     * before the target screen starts. Most cases read mLearningCircle and expect the circle
     * detail to be loaded.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back: //头部返回
                finishActivity();
                break;
            case R.id.float_bar_search:
                startActivity(new Intent(this, SearchAllActivity.class).putExtra("circleId", mCircleId));
                break;
            case R.id.ll_pay_share:
            case R.id.iv_circle_share: //分享
                // Sharing is refused when mShadowFlag is 1 or the user is an observer; share type
                // 1 shares the circle itself.
                if (mShadowFlag != 1 && !mLoginUser.isObserverFlag()) {
                    showWxShareWindow(mCircleCoverIv, 1);
                } else {
                    ToastUtil.showToast(mContext, R.string.not_share_circle);
                }
                break;
            case R.id.iv_more_operation:
                mCirclePopupWindow.showHideWindow(mMoreOperationIv);
                break;
            // The organization row is made visible by loadOneCircle only when the circle has a
            // structure.
            case R.id.ll_circle_group:
                intent = new Intent(this, CircleOrganizationActivity.class);
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("structureName", mLearningCircle.getStructureName());
                startActivity(intent);
                break;
            case R.id.ll_announcement:
                intent = new Intent(this, AnnouncementActivity.class);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
                break;
            case R.id.ll_homework:
                // Same two gates as the rest of this method: study number first, then the required
                // questionnaire.
                if (mLearningCircle.getInfoEx() == 1 && TextUtils.isEmpty(mLoginUser.getStudyNum())) {
                    mEducationDialog.showDialog();
                    return;
                }
                if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
                        && mQuestionnaire.getSubmitFlag() == 0) {
                    if (mInfoDialog != null) {
                        mInfoDialog.showDialog();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.must_write_questionaire));
                    }
                    return;
                }
                intent = new Intent(mContext, MyHomeworkActivity.class);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
                break;
            case R.id.ll_practice_exercise:
                if (mLearningCircle.getInfoEx() == 1 && TextUtils.isEmpty(mLoginUser.getStudyNum())) {
                    mEducationDialog.showDialog();
                    return;
                }
                if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
                        && mQuestionnaire.getSubmitFlag() == 0) {
                    if (mInfoDialog != null) {
                        mInfoDialog.showDialog();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.must_write_questionaire));
                    }
                    return;
                }
                openPracticeExerciseWebPage();
                break;
            case R.id.ll_want_to_lecture:
                // Observers cannot open lecture creation; circleMsg carries icon and name joined
                // by '&', built in showPayCircle or showLearningCircle.
                if (mLoginUser.isObserverFlag()) {
                    ToastUtil.showToast(mContext, R.string.observer_not_create_lecture);
                    break;
                }
                intent = new Intent(mContext, MyTeachLectureActivity.class);
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("circleMsg", mCircleMsg);
                startActivity(intent);
                break;
            case R.id.ll_circle_forum:
                if (mLoginUser.isObserverFlag()) {
                    ToastUtil.showToast(mContext, R.string.observer_not_forum);
                    break;
                }
                intent = new Intent(mContext, CircleForumActivity.class);
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("circleName", mCircleNameStr);
                startActivity(intent);
                break;
            case R.id.ll_pay_present:
                if (mShadowFlag != 1 && !mLoginUser.isObserverFlag()) {
                    // Gift purchase: checkOrder(true, false) sends isGive=1 and gives the order
                    // screen a state extra of 2.
                    checkOrder(true, false);
                } else {
                    ToastUtil.showToast(mContext, R.string.not_give_circle);
                }
                break;
            case R.id.tv_buy_money:
                // An invited user (exit flag 2) gets the accept/refuse dialog instead of the
                // purchase flow.
                if (mExitFlag == FLAG_INVITE_USER_TO_JOIN_THE_CIRCLE) {
                    mFreeJoinCircleDialog.showDialog();
                } else {
                    gotoCirclePlay(false);
                }
                break;
            case R.id.tv_immediately_renew:
                gotoCirclePlay(true);
                break;

            // Join button: blocked for shadow circles and observers. With isInvalid true the user
            // applies, through the reason dialog when mIsNeedReason is set (it calls back
            // onApplyToJoinCircle) or directly with an empty remark; with isInvalid false the
            // button reads renew and starts the renewal order.
            case R.id.apply_to_join_circle:
                if (mShadowFlag != 1 && !mLoginUser.isObserverFlag()) {
                    if (isInvalid) {
                        if (mIsNeedReason) {
                            JoinCircleDialog dialog = new JoinCircleDialog(this, mHint);
                            dialog.setListener(this);
                            dialog.showDialog();
                        }else{
                            applyToJoinCircle(mCircleId, null);
                        }
                    } else {
                        gotoCirclePlay(true);
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.not_into_circle);
                }

                break;
            // Opens another instance of this activity for the parent circle; showLearningCircle
            // enables and shows the row only when a parent id exists.
            case R.id.rl_upper_level_circle:
                Intent intent1 = new Intent(mContext, LearningCircleDetailActivity.class);
                intent1.putExtra("circleId", mUpperLevelCircleId);
                startActivity(intent1);
                break;
            case R.id.tv_show_more:
                if (mLearningCircle.getInfoEx() == 1 && TextUtils.isEmpty(mLoginUser.getStudyNum())) {
                    mEducationDialog.showDialog();
                    return;
                }
                if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
                        && mQuestionnaire.getSubmitFlag() == 0) {
                    if (mInfoDialog != null) {
                        mInfoDialog.showDialog();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.must_write_questionaire));
                    }
                    return;
                }
                // After the two gates, opens the full lecture list with hideCircle and the current
                // isInvalid.
                intent = new Intent(mContext, AllLectureAcitivity.class).putExtra("circleId", mCircleId);
                intent.putExtra("hideCircle", true);
                intent.putExtra("isInvalid", isInvalid);
                startActivity(intent);
                break;
            case R.id.tv_show_more_exams:
                if (mLearningCircle.getInfoEx() == 1 && TextUtils.isEmpty(mLoginUser.getStudyNum())) {
                    mEducationDialog.showDialog();
                    return;
                }
                if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
                        && mQuestionnaire.getSubmitFlag() == 0) {
                    if (mInfoDialog != null) {
                        mInfoDialog.showDialog();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.must_write_questionaire));
                    }
                    return;
                }
                intent = new Intent(mContext, MoreExamActivity.class);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
                break;
            case R.id.item_exam_ll:
                // Nothing happens until loadExams has stored an exam.
                if (mExamBean == null) {
                    return;
                }
                if (mLearningCircle.getInfoEx() == 1 && TextUtils.isEmpty(mLoginUser.getStudyNum())) {
                    mEducationDialog.showDialog();
                    return;
                }
                if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
                        && mQuestionnaire.getSubmitFlag() == 0) {
                    if (mInfoDialog != null) {
                        mInfoDialog.showDialog();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.must_write_questionaire));
                    }
                    return;
                }

                // An overdue exam that was never submitted only toasts; an exam whose start time
                // is still ahead of the device clock only toasts; otherwise the exam opens with
                // its duration, submit count, background permission and submit id.
                if (mExamBean.getOuttimeFlag() == 1 && mExamBean.getSubmitFlag() == 0) { //考试超时
                    ToastUtil.showToast(this, getString(R.string.exam_outtime));
                } else {
                    if (mExamBean.getStartTime() > System.currentTimeMillis()) {
                        ToastUtil.showToast(mContext, getString(R.string.exam_not_start));
                    } else {
                        intent = new Intent(this, OneExamActivity.class);
                        intent.putExtra("examId", mExamBean.getExamId());
                        intent.putExtra("examName", mExamBean.getExamName());
                        intent.putExtra("duration", mExamBean.getExamDuration());
                        intent.putExtra("submitCount", mExamBean.getSubmitCount());
                        intent.putExtra("canBackground", mExamBean.getCanBackground());
                        intent.putExtra("submitId", mExamBean.getSubmitId());
                        startActivity(intent);
                    }
                }

                break;
            case R.id.ll_item_exam_pool:
                if (mLearningCircle.getInfoEx() == 1 && TextUtils.isEmpty(mLoginUser.getStudyNum())) {
                    mEducationDialog.showDialog();
                    return;
                }
                if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
                        && mQuestionnaire.getSubmitFlag() == 0) {
                    if (mInfoDialog != null) {
                        mInfoDialog.showDialog();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.must_write_questionaire));
                    }
                    return;
                }
                // Pools still generating or invalid only toast; any other state opens the pool
                // with its paper, end time, state, good flag and submit count.
                if (mExamPool.getState() == Constants.EXAM_POOL_STATE_GENERATING) {
                    ToastUtil.showToast(this, getString(R.string.waiting_exam_pool));
                } else if (mExamPool.getState() == Constants.EXAM_POOL_STATE_INVALID) {
                    ToastUtil.showToast(this, getString(R.string.exam_pool_invalid));
                } else {
                    startActivity(new Intent(this, OneExamPoolActivity.class).
                            putExtra("paperId", mExamPool.getPaperId()).
                            putExtra("examPoolName", mExamPool.getExamName()).
                            putExtra("examId", mExamPool.getExamId()).
                            putExtra("circleId", String.valueOf(mCircleId)).
                            putExtra("endTime", mExamPool.getEndTime()).
                            putExtra("state", mExamPool.getState()).
                            putExtra("goodFlag", mExamPool.getGoodFlag()).
                            putExtra("submitNum", mExamPool.getSubmitNum()));
                }
                break;
            case R.id.tv_show_more_exam_pools:
                if (mLearningCircle.getInfoEx() == 1 && TextUtils.isEmpty(mLoginUser.getStudyNum())) {
                    mEducationDialog.showDialog();
                    return;
                }
                if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
                        && mQuestionnaire.getSubmitFlag() == 0) {
                    if (mInfoDialog != null) {
                        mInfoDialog.showDialog();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.must_write_questionaire));
                    }
                    return;
                }
                startActivity(new Intent(this, MoreExamPoolActivity.class).
                        putExtra("circleId", String.valueOf(mCircleId)));
                break;
            // The questionnaire list needs no gate, so the required questionnaire stays reachable
            // while the gates block other entries.
            case R.id.tv_show_more_naire:
                startActivity(new Intent(this, CircleQuestionnaireActivity.class).
                        putExtra("circleId", String.valueOf(mCircleId)));
                break;
            // Opens the questionnaire shown in the header; its row lives in mNaireAreaLl, which
            // loadNaire shows after setting mQuestionnaire.
            case R.id.ll_one_naire:
                Intent it = new Intent(this, QuestionnaireActivity.class)
                        .putExtra("examId", mQuestionnaire.getExamId())
                        .putExtra("paperId", mQuestionnaire.getPaperId())
                        .putExtra("checkFlag", mQuestionnaire.getCheckFlag())
                        .putExtra("circleId", String.valueOf(mCircleId));
                startActivity(it);
                break;
            case R.id.ll_source_share:
                intent = new Intent(mContext, CircleSourceShareActivtity.class);
                intent.putExtra("circleId",mCircleId);
                startActivity(intent);
                break;
            // Toggles the introduction based on its current visibility.
            case R.id.ll_showhide_introduce:
                if (mCircleIntroduceLayout.getVisibility() == View.VISIBLE) {
                    showIntroduce(false);
                } else {
                    showIntroduce(true);
                }
                break;
            case R.id.tv_show_more_topics: //进入更多主题（专栏）
                if (mLearningCircle.getInfoEx() == 1 && TextUtils.isEmpty(mLoginUser.getStudyNum())) {
                    mEducationDialog.showDialog();
                    return;
                }
                if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
                        && mQuestionnaire.getSubmitFlag() == 0) {
                    if (mInfoDialog != null) {
                        mInfoDialog.showDialog();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.must_write_questionaire));
                    }
                    return;
                }

                // isShowFee follows the paid rule: goods id above 0, not joined and not bought.
                intent = new Intent(mContext, LearningTopicsActivity.class);
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("exitFlag", mExitFlag);
                intent.putExtra("hideCircle", true);
                if ((mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE
                        && !mLearningCircle.getIsTrade())) {
                    intent.putExtra("isShowFee", true);
                } else {
                    intent.putExtra("isShowFee", false);
                }
                intent.putExtra("isInvalid", isInvalid);
                startActivity(intent);
                break;
            case R.id.ll_circle_article:
                if (mLearningCircle.getInfoEx() == 1 && TextUtils.isEmpty(mLoginUser.getStudyNum())) {
                    mEducationDialog.showDialog();
                    return;
                }
                if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
                        && mQuestionnaire.getSubmitFlag() == 0) {
                    if (mInfoDialog != null) {
                        mInfoDialog.showDialog();
                    } else {
                        ToastUtil.showToast(this, getString(R.string.must_write_questionaire));
                    }
                    return;
                }
                startActivity(new Intent(this, CircleArticleActivity.class).putExtra("circleId", mCircleId));
                break;
            case R.id.tv_create_circle_hint:
                if (mLoginUser.isObserverFlag()) {
                    ToastUtil.showToast(mContext, R.string.observer_not_create_circle);
                    break;
                }
                // Admins (adminFlag 1) go to their circle list; other users go straight to circle
                // creation.
                if (UserDao.getInstance().getUserByUserId(mLoginUser.getUserId()).getAdminFlag() == 1) {
                    startActivity(new Intent(this, MyAllCirclesActivity.class));
                } else {
                    startActivity(new Intent(this, CreateCircleActivity.class));
                }
                break;
            // Only a joined user (exit flag 1) with credit state 1 triggers updateCompleteTime;
            // states 2 and 3 report that the request is already made or done, other states do
            // nothing, and non-members get a join prompt.
            case R.id.tv_credit_state:
                if (mExitFlag == 1) {
                    if (mApplyCredit == 1) {
                        updateCompleteTime();
                    } else if (mApplyCredit == 2) {
                        ToastUtil.showToast(mContext, getString(R.string.apply_credit_success_hint));
                    } else if (mApplyCredit == 3) {
                        ToastUtil.showToast(mContext, getString(R.string.apply_credit_already_hint));
                    }
                } else {
                    ToastUtil.showToast(mContext, "请先加入学习圈！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks whether the user already has an order for this circle (itemType 3). With one, its id is
     * stored and the pending-order dialog is shown; without one, the order flow starts.
     * mIsCheckOrdering drops repeat taps until the response or error clears it; isSend marks a
     * gift and isRenew a renewal.
     */
    private void checkOrder(final boolean isSend, final boolean isRenew) {
        if (mIsCheckOrdering) {
            return;
        }
        mIsCheckOrdering = true;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", String.valueOf(mCircleId));
        params.put("itemType", String.valueOf(3));
        params.put("circleId", String.valueOf(mCircleId));
        if (isSend) {
            params.put("isGive", "1");
        }
        // Stored for the pending-order dialog, which picks the order type from it.
        mIsSend = isSend;
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_HAVE_ORDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(LearningCircleDetailActivity.this);
                mIsCheckOrdering = false;
            }
        }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result) {
                // A parsed success with data means an order exists; any other outcome, a failed
                // parse included, starts a new order.
                if (Result.defaultParser(LearningCircleDetailActivity.this, result, true) && result.getData() != null) {
                    mOrderId = result.getData().getOrderId();
                    mDialog.showDialog();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("circleLogo", mCircleLogo);
                    intent.putExtra("name", mCircleNameStr);
                    intent.putExtra("circleId", String.valueOf(mCircleId));
                    intent.putExtra("goodsId", mGoodsId);
                    if (isSend) {
                        intent.putExtra("state", 2);
                    }
                    if (isRenew) {
                        intent.putExtra("isRenew", true);
                    }
                    // When mAgentFee equals the literal checked here the alternative pay screen
                    // opens for result so its isClose result can finish this screen; otherwise
                    // CircleOrderActivity opens without a result.
                    if (!TextUtils.isEmpty(mAgentFee) && mAgentFee.equals("SLTD")) {
                        intent.setClass(LearningCircleDetailActivity.this, CirclePaySltdActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_PAY_CIRCLE);
                    } else {
                        intent.setClass(LearningCircleDetailActivity.this, CircleOrderActivity.class);
                        startActivity(intent);
                    }
                }
                mIsCheckOrdering = false;
            }
        }, OrderDetail.class, params));
    }

    /**
     * Decides where a lecture (type 1) or topic (type 2) tap leads. After the two gates and the
     * mIsChecking guard it asks the server whether the item still needs buying: true leads to a
     * pay screen, false to the content. Before opening anything it updates the app-wide activity
     * array so an item already open further back is returned to instead of opened twice.
     * curLecture is read only for type 1.
     */
    private void checkTrade(final int type, final String itemId,
                            final NewChairs.LectureListEntity curLecture, final int themeType,
                            final int searchFlag) {
        if (mLearningCircle.getInfoEx() == 1 && TextUtils.isEmpty(mLoginUser.getStudyNum())) {
            mEducationDialog.showDialog();
            return;
        }
        if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
                && mQuestionnaire.getSubmitFlag() == 0) {
            if (mInfoDialog != null) {
                mInfoDialog.showDialog();
            } else {
                ToastUtil.showToast(this, getString(R.string.must_write_questionaire));
            }
            return;
        }
        // A second tap while a check is in flight shows a toast and is dropped.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", itemId);
        params.put("itemType", String.valueOf(type));
        // Lectures are checked within the circle: typeId is the circle id and type is 3.
        if (type == 1) {
            params.put("typeId", String.valueOf(mCircleId));
            params.put("type", "3");
        }
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // Cleared on every response before any branching; the error path clears it too, so
                // the guard cannot stay set.
                mIsChecking = false;
                if (success) {
                    // activityJA holds one-key objects in navigation order, such as circle 12,
                    // then topic 7, then live 30. With fewer than two entries it is rebuilt as
                    // this circle followed by the target item.
                    JSONArray activityJA = MyApplication.getInstance().getActivityJA();
                    if (activityJA.size() < 2) {
                        activityJA.clear();
                        JSONObject circleObj = new JSONObject();
                        circleObj.put(String.valueOf(mCircleId), "circleId");
                        activityJA.add(circleObj);

                        if (type == 2) {
                            JSONObject topicObj = new JSONObject();
                            topicObj.put(String.valueOf(itemId), "topicId");
                            activityJA.add(topicObj);
                        } else if (type == 1) {
                            JSONObject liveObj = new JSONObject();
                            liveObj.put(String.valueOf(curLecture.getLiveId()), "liveId");
                            activityJA.add(liveObj);
                        }
                    } else {
                        // With two or more entries the target is searched for; fastjson objects
                        // compare by their key/value content.
                        if (type == 2) {
                            JSONObject topicObj = new JSONObject();
                            topicObj.put(String.valueOf(itemId), "topicId");

                            // A topic already in the array has every later entry removed and this
                            // activity finishes without opening anything. Trace: entries [circle
                            // 12, topic 7, live 30] and topic 7 remove index 2, then finish.
                            for (int k = 0; k < activityJA.size(); k++) {
                                if (activityJA.get(k).equals(topicObj)) {
                                    for (int t = activityJA.size() - 1; t > k; t--) {
                                        activityJA.remove(t);
                                    }
                                    finish();
                                    return;
                                }
                            }

                            activityJA.add(topicObj);
                        } else if (type == 1) {
                            JSONObject liveObj = new JSONObject();
                            liveObj.put(String.valueOf(curLecture.getLiveId()), "liveId");

                            // Same search for a lecture, matched by its live id.
                            for (int k = 0; k < activityJA.size(); k++) {
                                if (activityJA.get(k).equals(liveObj)) {
                                    for (int t = activityJA.size() - 1; t > k; t--) {
                                        activityJA.remove(t);
                                    }
                                    finish();
                                    return;
                                }
                            }

                            activityJA.add(liveObj);
                        }
                    }

                    if (type == 2) {
                        Intent intent = null;
                        // True means the topic must be bought: PayThemeActivity. Otherwise
                        // themeType 0 opens TopicDetailActivity and any other value
                        // DefaultTopicDetailActivity.
                        if (result.getData()) {
                            intent = new Intent(mContext, PayThemeActivity.class);
                            intent.putExtra("hideCircle", true);
                            intent.putExtra("themeType", themeType);
                        } else {
                            if (themeType == 0) {
                                intent = new Intent(mContext, TopicDetailActivity.class);
                            } else {
                                intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                            }
                        }
                        intent.putExtra("circleId", mCircleId);
                        intent.putExtra("topicId", itemId);
                        intent.putExtra("exitFlag", mExitFlag);
                        intent.putExtra("searchFlag", searchFlag);
                        startActivity(intent);
                    } else if (type == 1) {
                        Intent intent = null;
                        // State 1 is a recorded lecture: the pay screen or the self-learning
                        // screen depending on the trade result.
                        if (curLecture.getState() == 1) {//录播
                            if (result.getData()) {
                                intent = new Intent(mContext, PaySelfLearningActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                            } else {
                                intent = new Intent(mContext, SelfLearningActivity.class);
                                intent.putExtra("position", mLecturePosition);
                                intent.putExtra("payShow", isPayShow);
                                intent.putExtra("circleLogo", mCircleLogo);
                                intent.putExtra("circleName", mCircleNameStr);
                                intent.putExtra("circleGoodsId", mGoodsId);
                            }
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            intent.putExtra("circleId", mCircleId);
                            intent.putExtra("hideCircle", true);
                            startActivity(intent);
                        } else {
                            // A lecturer opening their own live lecture goes straight to the
                            // lecturer room regardless of the trade result.
                            if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {  //讲师直播直接进入房间
                                intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("circleId", mCircleId);
                                intent.putExtra("position", mLecturePosition);
                                startActivity(intent);
                            } else {
                                // Other live lectures: true opens the pay screen and false the
                                // viewer room; both receive the formatted start time and the
                                // lecture state.
                                if (result.getData()) {
                                    intent = new Intent(mContext, PayLiveLectureActivity.class);
                                    intent.putExtra("goodsId", curLecture.getGoodsId());
                                    intent.putExtra("hideCircle", true);
                                } else {
                                    intent = new Intent(mContext, LiveRoomActivity.class);
                                    intent.putExtra("position", mLecturePosition);
                                    intent.putExtra("payShow", isPayShow);
                                    intent.putExtra("circleLogo", mCircleLogo);
                                    intent.putExtra("circleName", mCircleNameStr);
                                    intent.putExtra("circleGoodsId", mGoodsId);
                                }
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("startTime", DateFormatUtil.
                                        getLivingStartTime(curLecture.getStarttime()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("state", curLecture.getState());
                                intent.putExtra("circleId", mCircleId);
                                startActivity(intent);
                            }
                        }
                    }
                }

            }
        }, Boolean.class, params));
    }

    /**
     * 获取学习圈考试信息。
     */
    private void loadExams() {
        // Requests only the first exam (index 1, rows 1). A non-empty list shows the area, fills
        // it through setExamData and records mShowExamId for onResume; an empty list, a failed
        // parse or a network error hides the area.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", "1");
        params.put("rows", "1");

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_EXAM_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mExamAreaLL.setVisibility(View.GONE);
            }
        }, new StringJsonArrayRequest.Listener<ExamBean>() {
            @Override
            public void onResponse(ArrayResult<ExamBean> result) {
                if (Result.defaultParser(LearningCircleDetailActivity.this, result, true)) {
                    List<ExamBean> examBeanList = result.getData();
                    if(examBeanList != null && examBeanList.size() > 0) {
                        mExamAreaLL.setVisibility(View.VISIBLE);
                        mExamBean = examBeanList.get(0);
                        setExamData(mExamBean);
                        mShowExamId = result.getData().get(0).getExamId();
                    } else {
                        mExamAreaLL.setVisibility(View.GONE);
                    }
                } else {
                    mExamAreaLL.setVisibility(View.GONE);
                }
            }
        }, ExamBean.class, params));
    }

    /**
     * Fills the single exam row from one of four cases: submitted and graded (pass or fail),
     * submitted but not graded, overdue, or still open. It also registers the exam id with the
     * app-wide HandlerMessafeUtil.
     */
    private void setExamData(ExamBean mExamBean) {
        MyApplication.getHandlerMessafeUtil().setmHomeExamId(mExamBean.getExamId());
        mExamTitleTv.setText(mExamBean.getExamName());
        mExamTotalTimeTv.setVisibility(View.GONE);
        mExamEndTimeTv.setVisibility(View.GONE);
        mExamStatusFl.setVisibility(View.VISIBLE);
        if (mExamBean.getSubmitFlag() == Constants.HAVE_SUBMITTED) {//已提交
            mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_not_submit);
            if (mExamBean.getGradeFlag() == Constants.HAVE_CORRECTED) {//已批阅
                // Pass when goal is at least passLine, e.g. a goal of 60 with a pass line of 60
                // passes.
                if(mExamBean.getGoal() >= mExamBean.getPassLine()){//及格
                    mExamStatusTv.setText("已通过");
                    mExamStatusTv.setTextColor(getResources().getColor(R.color.green_color_2b));
                    mExamResultTv.setText("得分：" + mExamBean.getGoal() + "分");
                    mExamResultTv.setTextColor(getResources().getColor(R.color.green_color_2b));
                } else {
                    mExamStatusTv.setText("未通过");
                    mExamStatusTv.setTextColor(mContext.getResources().getColor(R.color.time_text_red_ef));
                    mExamResultTv.setText("得分：" + mExamBean.getGoal() + "分");
                    mExamResultTv.setTextColor(mContext.getResources().getColor(R.color.time_text_red_ef));
                    // A failed exam that allows another submission also shows its start–end window
                    // in month-day hour:minute form.
                    if (mExamBean.isSubmitAgain()){
                        String startTimeStr,endTimeStr;
                        mExamEndTimeTv.setVisibility(View.VISIBLE);
                        mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_not_submit);
                        DateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                        startTimeStr = dateFormat.format(new Date(mExamBean.getStartTime()));
                        endTimeStr = dateFormat.format(new Date(mExamBean.getEndTime()));
                        mExamEndTimeTv.setText(mContext.getString(R.string.exam_agian_time)+startTimeStr+"—"+endTimeStr);
                    }
                }
            } else {
                mExamStatusTv.setText("已完成");
                mExamStatusTv.setTextColor(getResources().getColor(R.color.green_color_2b));
                mExamResultTv.setText(getString(R.string.homework_correcting));
                mExamResultTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            }
        } else if(mExamBean.getOuttimeFlag() == Constants.OUT_TIME){
            mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_submit);
            mExamStatusTv.setText("已超时");
            mExamStatusTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
            DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            mExamResultTv.setText("截止时间：" + dateFormat.format(new Date(mExamBean.getEndTime())));
            mExamResultTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
        } else {
            // Open exam: the status block is hidden and the time window plus total duration are
            // shown.
            String startTimeStr,endTimeStr;
            mExamTotalTimeTv.setVisibility(View.VISIBLE);
            mExamEndTimeTv.setVisibility(View.VISIBLE);
            mExamStatusFl.setVisibility(View.GONE);
            mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_not_submit);
            DateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
            startTimeStr = dateFormat.format(new Date(mExamBean.getStartTime()));
            endTimeStr = dateFormat.format(new Date(mExamBean.getEndTime()));
            mExamEndTimeTv.setText(getString(R.string.exam_time)+startTimeStr+"—"+endTimeStr);
            int totalTimes = mExamBean.getExamDuration();
            if (totalTimes == 0) {
                mExamTotalTimeTv.setText(getString(R.string.exam_total_time)
                        + getString(R.string.time_zero_second));
            } else {
                // Duration in seconds split into parts, e.g. 3725 gives 1 hour, 2 minutes and 5
                // seconds; zero parts are left out, so 3600 shows only the hour.
                int hour, minute, second;
                hour = totalTimes / 3600;
                minute = (totalTimes - hour * 3600) / 60;
                second = totalTimes - hour * 3600 - minute * 60;
                StringBuffer stringBuffer = new StringBuffer();
                if (hour > 0) {
                    stringBuffer.append(hour + getString(R.string.time_hour));
                }
                if (minute > 0) {
                    stringBuffer.append(minute + getString(R.string.time_minute));
                }
                if (second > 0) {
                    stringBuffer.append(second + getString(R.string.time_second));
                }
                mExamTotalTimeTv.setText(getString(R.string.exam_total_time) + stringBuffer.toString());
            }
        }
        mExamLineV.setVisibility(View.GONE);
    }

    /**
     * Shows the questionnaire title and its end time formatted by TimeUtils.
     */
    private void setNaireData(Questionnaire questionnaire) {
        mNaireTitleTv.setText(questionnaire.getExamName());
        mNaireEndTimeTv.setText("截止时间：" + TimeUtils.ff_long_2_str(questionnaire.getEndTime()));
    }

    /**
     * Same pattern as loadExams for exam pools: the first pool is stored in mExamPool for the
     * click handler, or the area is hidden on empty, failed or network-error results.
     */
    private void loadExamPool() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", "1");
        params.put("rows", "1");

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_EXAMPOOL_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mExamPoolLl.setVisibility(View.GONE);
                    }
                }, new StringJsonArrayRequest.Listener<ExamPool>() {
            @Override
            public void onResponse(ArrayResult<ExamPool> result) {
                if (Result.defaultParser(LearningCircleDetailActivity.this, result, true)) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        mExamPoolLl.setVisibility(View.VISIBLE);
                        mExamPool = result.getData().get(0);
                        setExamPool(mExamPool);
                    } else {
                        mExamPoolLl.setVisibility(View.GONE);
                    }
                } else {
                    mExamPoolLl.setVisibility(View.GONE);
                }
            }
        }, ExamPool.class, params));
    }

    /**
     * Status text by state: not finished, invalid (grey), generating, and every other state as
     * generated; all but invalid keep the green set first.
     */
    private void setExamPool(ExamPool mExamPool) {
        mExamPoolTitleTv.setText(mExamPool.getExamName());
        String endTimeStr;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        endTimeStr = dateFormat.format(new Date(mExamPool.getEndTime()));
        mExamPoolTimeTv.setText("有效期至：" + endTimeStr);
        mExamPoolStatusTv.setTextColor(getResources().getColor(R.color.green_color_2b));
        if (mExamPool.getState() == Constants.EXAM_POOL_STATE_NO_FINISH){
            mExamPoolStatusTv.setText(getString(R.string.exam_pool_no_finish));
        } else if(mExamPool.getState() == Constants.EXAM_POOL_STATE_INVALID) {
            mExamPoolStatusTv.setText(getString(R.string.exam_pool_invalid));
            mExamPoolStatusTv.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
        } else if(mExamPool.getState() == Constants.EXAM_POOL_STATE_GENERATING) {
            mExamPoolStatusTv.setText(getString(R.string.exam_pool_generating));
        } else {
            mExamPoolStatusTv.setText(getString(R.string.exam_pool_generated));
        }
        mExamPoolLineV.setVisibility(View.GONE);
    }

    /**
     * Fetches the first questionnaire (appId 1) and drives the questionnaire gate: a required
     * unsubmitted one posts message 4 to open mInfoDialog, otherwise message 5 closes it if open.
     * Empty or failed results hide the area and leave mQuestionnaire as it was.
     */
    private void loadNaire() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", "1");
        params.put("rows", "1");
        params.put("appId", String.valueOf(1L));
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_CIRCLE_NAIRE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mNaireAreaLl.setVisibility(View.GONE);
                    }
                }, new StringJsonArrayRequest.Listener<Questionnaire>() {
            @Override
            public void onResponse(ArrayResult<Questionnaire> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        mNaireAreaLl.setVisibility(View.VISIBLE);
                        mQuestionnaire = result.getData().get(0);
                        setNaireData(mQuestionnaire);
                        if (mQuestionnaire.isInfoEx() && mQuestionnaire.getSubmitFlag() == 0) {
                            Message message = new Message();
                            message.what = 4;
                            mHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 5;
                            mHandler.sendMessage(message);
                        }
                    } else {
                        mNaireAreaLl.setVisibility(View.GONE);
                    }
                } else {
                    mNaireAreaLl.setVisibility(View.GONE);
                }
            }
        }, Questionnaire.class, params));
    }
    /**
     * Message hub created with the activity on the main thread. SHOW_TOPIC renders topics once
     * both inputs exist; 4 and 5 open and close the questionnaire dialog; 2 finishes the invite
     * share after network time arrives from a worker thread; LOAD_DATA starts the loads chosen by
     * loadOneCircle.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TOPIC:  //这里判断了收费专栏的逻辑
                    // mIsLoadTopic comes from the topic response and mLearningCircle from the
                    // circle response; both send this message, so topics render when the later one
                    // arrives, and clearing the flag keeps one render per topic load.
                    if (!mIsLoadTopic) {
                        return;
                    }
                    if (mLearningCircle == null) {
                        return;
                    }
                    mIsLoadTopic = false;

                    // A paid circle not joined and not bought shows every loaded topic (up to
                    // five); otherwise only the first two. Trace: five topics in a joined circle
                    // show topics 0 and 1.
                    if ((mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE
                            && !mLearningCircle.getIsTrade())) {
                        showCircleTopics(mTopicList);
                    } else {
                        List<Topic> list = new ArrayList<>();
                        if (mTopicList.size() > 1) {
                            list.add(mTopicList.get(0));
                            list.add(mTopicList.get(1));
                        } else if (mTopicList.size() > 0) {
                            list.add(mTopicList.get(0));
                        }
                        showCircleTopics(list);
                    }
                    break;
                case 4:
                    if (!mInfoDialog.isShow()) {
                        mInfoDialog.showDialog();
                    }
                    break;
                case 5:
                    if (mInfoDialog.isShow()) {
                        mInfoDialog.dismissDialog();
                    }
                    break;
                case 2:
                    // 邀请链接的有效期为一周
                    long time = (long) msg.obj + 604800000L;
                    mWxShareWindow.setShareCircleInvite(mCircleNameStr, String.valueOf(mLearningCircle.getUserId()),
                            mLearningCircle.getUsername(), mCircleLogo, String.valueOf(mCircleId),
                            time, mAccessToken);
                    // mShareView is the anchor saved by showWxShareWindow; nothing is shown if the
                    // activity is finishing by the time network time arrives.
                    if (mShareView != null && !isFinishing()) {
                        mWxShareWindow.showAtLocation(mShareView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                case LOAD_DATA:
                    // State 1 reloads exams, pool, questionnaire, topics and lectures; state 2
                    // lectures only; any other value, such as the 0 sent after rejecting an
                    // invitation, loads nothing more.
                    int loadCircleState = msg.getData().getInt("loadCircleState", SHOW_CONTENT_NONE_STATE);
                    if (loadCircleState == 1) { //收费学习圈
                        loadCirclePay();
                    } else if (loadCircleState == 2) { //非收费

                        loadCirleLecture();
                    }
                    break;
            }
        }
    };

    /**
     * Fetches up to three coupons into mCoupons in place so the existing adapter sees them; empty
     * or failed results hide the row, and a network error leaves it as it was.
     */
    private void loadCircleCoupons(int circleId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        params.put("index", "1");
        params.put("rows", String.valueOf(3));

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LIST_CIRCLE_COUPON,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, new StringJsonArrayRequest.Listener<Coupon>() {
            @Override
            public void onResponse(ArrayResult<Coupon> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    List<Coupon> couponList = result.getData();
                    if (couponList != null && couponList.size() > 0) {
                        mCircleCouponHlv.setVisibility(View.VISIBLE);
                        mCoupons.clear();
                        mCoupons.addAll(couponList);
                        mCouponAdapter.notifyDataSetChanged();
                    } else {
                        mCircleCouponHlv.setVisibility(View.GONE);
                    }
                } else {
                    mCircleCouponHlv.setVisibility(View.GONE);
                }
            }
        }, Coupon.class, params));
    }

    private void loadCirleLecture() {
        // Restarts paging from page 1 without reloading exams, pool, questionnaire or topics.
        // While a lecture load is in flight, it waits for it and then restarts.
        if (mIsLoading) {
            mLoadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCirleLecture();
                }
            }, 1000);
            return;
        }
        // Page 1 makes the response clear the list before adding the first page.
        mStartPageNumber = 1;
        isNeedFlushAgain = true;
        loadCircleLectures(mCircleId);
    }

    /**
     * Full reload after a purchase, a payment broadcast or an accepted invitation: exams, pool,
     * questionnaire, topics (which re-arm SHOW_TOPIC) and lectures from page 1.
     */
    private void loadCirclePay() {
        loadExams();
        loadExamPool();
        loadNaire();

        loadCircleTopics(mCircleId);
        loadCirleLecture();
    }

    /**
     * 加载某一个学习圈信息。
     *
     * @param loadCircleState 控制是否需要重新加载学习圈（收费圈还是不收费圈）的状态值
     */
    private void loadOneCircle(final int loadCircleState, final int circleId) {
        // On a network error both follow-up messages are still sent: lectures load per
        // loadCircleState, while SHOW_TOPIC renders nothing until mLearningCircle exists.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));

        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LEARNING_CIRCLE_DETAIL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mHandler.sendEmptyMessage(SHOW_TOPIC);
                        Message message = new Message();
                        message.what = LOAD_DATA;
                        Bundle bundle = new Bundle();
                        bundle.putInt("loadCircleState", loadCircleState);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                }, new StringJsonObjectRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ObjectResult<LearningCircle> result) {
                if (Result.defaultParser(LearningCircleDetailActivity.this, result, true)) {
                    LearningCircle net = result.getData();
                    if (net != null) {
                        // mHandler runs on the main thread, so the LOAD_DATA message sent below is
                        // handled after this callback has finished and mLearningCircle is
                        // assigned.
                        mMenuTemplate = net.getMenuTemplate();
                        isInvalid = net.getIsInvalid();
                        mLectureTime = net.getLectureTime();
                        mShadowFlag = net.getShadowFlag();
                        mAgentFee = net.getAgentFee();
                        Message message = new Message();
                        message.what = LOAD_DATA;
                        Bundle bundle = new Bundle();
                        bundle.putInt("loadCircleState", loadCircleState);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                        // The user counts as manager when their id equals the circle's userId;
                        // managers cannot leave.
                        if (mLoginUser.getUserId().equals(String.valueOf(net.getUserId()))) {
                            mIsCircleManager = true;
                        } else {
                            mIsCircleManager = false;
                        }
                        // The server flag is read inverted here: when isRequestReason is false,
                        // joining goes through the reason dialog with the circle's prompt.
                        if (!net.isRequestReason()) {
                            mIsNeedReason = true;
                            mHint = net.getJoinCirclePrompt();
                        } else {
                            mIsNeedReason = false;
                        }
                        mLearningCircle = net;
                        mGoodsId = net.getGoodsId();
                        mCircleLogo = StringUtils.getFullUrl(mLearningCircle.getIcon());

                        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        );
                        // Non-members see how many private lectures become visible after joining.
                        if (net.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && net.getPrivateLecture() > 0) {
                            mPrivateNumTv.setVisibility(View.VISIBLE);
                            mPrivateNumTv.setText("有" + net.getPrivateLecture()
                                    + "个私有讲座加入学习圈后可见");
                        } else {
                            mPrivateNumTv.setVisibility(View.GONE);
                        }
                        // Paid view when the circle has a goods id, the user has not joined and
                        // has not bought it; the list then gets a 50 dp bottom margin for the pay
                        // bar unless hideBuy is set. Otherwise the member/free view fills the
                        // screen.
                        if (mGoodsId > 0 && net.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE
                                && !net.getIsTrade()) {  //收费
                            if (!mIsHideBuy) {
                                param.setMargins(0, 0, 0,
                                        DisplayUtil.dip2px(mContext, 50));
                                mRelatedLectureLv.setLayoutParams(param);
                            }
                            showPayCircle(net);
                            // The first setHideTag argument follows the same paid rule, so lecture
                            // rows carry price tags only in the paid view.
                            mRelatedLectureAdapter.setHideTag(true, net.getExitFlag(), true);
                        } else {                         //不收费
                            mFloatBarFl.setVisibility(View.VISIBLE);
                            param.setMargins(0, 0, 0, 0);
                            mRelatedLectureLv.setLayoutParams(param);

                            showLearningCircle(net);
                            mRelatedLectureAdapter.setHideTag(false, net.getExitFlag(), true);
                        }

                        // Gifting appears in the menu only for circles with a goods id.
                        if (mGoodsId > 0) {
                            mCirclePopupWindow.setShowGiveLl(true);
                        } else {
                            mCirclePopupWindow.setShowGiveLl(false);
                        }
                        // When inviting is allowed the member entry shows, and the invite entry
                        // only while the circle has no app invitation.
                        if (mLearningCircle.isCanInvite()) {  //可邀请时显示成员，未有邀请时显示邀请
                            if (mLearningCircle.getAppInvitation() == null) {
                                mCirclePopupWindow.setShowInviteLl(true);
                            } else {
                                mCirclePopupWindow.setShowInviteLl(false);
                            }
                            mCirclePopupWindow.setShowMemberLl(true);
                        } else {
                            mCirclePopupWindow.setShowInviteLl(false);
                            mCirclePopupWindow.setShowMemberLl(false);
                        }

                        // Members get the menu button; non-members get the share button in its
                        // place.
                        if (net.getExitFlag() == FLAG_USER_JOINED_THE_CIRCLE) {
                            mMoreOperationIv.setVisibility(View.VISIBLE);
                            mCircleShareIv.setVisibility(View.GONE);
                        } else {
                            mMoreOperationIv.setVisibility(View.GONE);
                            mCircleShareIv.setVisibility(View.VISIBLE);
                        }
                        mRelatedLectureAdapter.notifyDataSetChanged();

                        // A non-member flagged for a prompt sees the refusal dialog with the reply
                        // text, or an empty text when there is none.
                        if (net.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE
                                && net.isIsPrompt()) {
                            String mContent = TextUtils.isEmpty(net.getRefuseContent()) ?
                                    "" : "回复：" + net.getRefuseContent();
                            mRefuseDialog.setContent(-1, mContent);
                            mRefuseDialog.showDialog();
                        }

                        // App-wide values mark a pending shared-topic link: isShared "-1" and a
                        // non-empty topicType. isShared is reset to "0" first so the topic opens
                        // once, then checkTrade(2) opens it with the stored id, type and search
                        // flag.
                        if (MyApplication.getInstance().getmJsonObj("isShared").
                                equals("-1") && !TextUtils.isEmpty(MyApplication.getInstance().
                                getmJsonObj("topicType"))) {
                            MyApplication.getInstance().setmJsonObj("isShared", "0");
                            final String topicId = MyApplication.getInstance().
                                    getmJsonObj("topicId");
                            final int topicType = Integer.parseInt(MyApplication.getInstance().
                                    getmJsonObj("topicType"));
                            final int searchFlag = Integer.parseInt(MyApplication.getInstance().
                                    getmJsonObj("searchFlag"));

                            checkTrade(2,topicId,null,topicType,searchFlag);
                        }

                        if (mLearningCircle.getStructure()) {
                            mGroupLl.setVisibility(View.VISIBLE);
                            mGroupName.setText(mLearningCircle.getStructureName());
                        } else {
                            mGroupLl.setVisibility(View.GONE);
                        }
                    }
                }
                // Runs on every response, even a failed parse, using the last loaded circle or 0
                // when none exists: 1 offers the credit request, 2 and 3 show their texts,
                // anything else hides the label.
                mApplyCredit = mLearningCircle != null ? mLearningCircle.getApplyCredit() : 0;
                if (mApplyCredit == 1) {
                    mCreditStateTv.setText(getResources().getString(R.string.apply_credit));
                    mCreditStateTv.setVisibility(View.VISIBLE);
                } else if (mApplyCredit == 2) {
                    mCreditStateTv.setVisibility(View.VISIBLE);
                    mCreditStateTv.setText(getResources().getString(R.string.apply_credit_success));
                } else if (mApplyCredit == 3) {
                    mCreditStateTv.setVisibility(View.VISIBLE);
                    mCreditStateTv.setText(getResources().getString(R.string.apply_credit_already));
                } else {
                    mCreditStateTv.setVisibility(View.GONE);
                }
                // Second half of the SHOW_TOPIC handshake with loadCircleTopics.
                mHandler.sendEmptyMessage(SHOW_TOPIC);
            }
        }, LearningCircle.class, params));
    }

    /**
     * The practice page lives on the exam system host and gets the access token and circle id in
     * its query string.
     */
    private void openPracticeExerciseWebPage() {
        String url = MyApplication.getInstance().getConfig().examSystemUrl
                + "ExamSystem/startPractice?access_token=" + LoginHelper.getAccessToken()
                + "&circleId=" + mCircleId;
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.practice_exercise));
        startActivity(intent);
    }

    /**
     * On status 1 the circle is reloaded with state 1 so exams, pool, questionnaire, topics and
     * lectures all reflect membership; every other outcome shows the failure toast.
     */
    private void acceptTheInvitation(int circleId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ACCEPT_JOIN_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getData() != null) {
                        Integer status = result.getData();
                        if (status == 1) {
                            loadOneCircle(1, mCircleId);
                            ToastUtil.showLongPeriodToast(mContext, R.string.
                                    accept_the_invitation_success);
                        } else {
                            ToastUtil.showLongPeriodToast(mContext, R.string.
                                    accept_the_invitation_failed);
                        }
                    } else {
                        ToastUtil.showLongPeriodToast(mContext, R.string.
                                accept_the_invitation_failed);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(mContext, R.string.
                            accept_the_invitation_failed);
                }
            }
        }, Integer.class, params));
    }

    /**
     * On status 1 the screen switches to the non-member layout in place, marks the caller's circle
     * list for refresh, reloads lectures and removes the circle's stored pushes and alarms; other
     * statuses change nothing.
     */
    private void leaveCircle(int circleId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LEAVE_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(LearningCircleDetailActivity.this, result, true) && result.getData() != null) {
                    Integer status = result.getData();
                    if (status == 1) {
                        mCircleShareIv.setVisibility(View.VISIBLE);
                        mMoreOperationIv.setVisibility(View.GONE);
                        mCircleBarLayout.setVisibility(View.GONE);
                        showIntroduce(true);
                        mCircleOperationLayout.setVisibility(View.VISIBLE);
                        mExamAreaLL.setVisibility(View.GONE);
                        ToastUtil.showToast(mContext, R.string.leave_circle_success);
                        mMyCircleListRefreshFlag = true;

                        mPrivateNumTv.setVisibility(View.VISIBLE);
                        mPrivateNumTv.setText("有" + mLearningCircle.getPrivateLecture() + "个" +
                                "私有讲座加入学习圈后可见");

                        loadCirleLecture();
                        deletePushMsgByCircleId(circleId);
                    }
                }
            }
        }, Integer.class, params));
    }

    /**
     * Sends the join request with the reason text, or an empty remark. State 1 joined (and flags
     * the caller's list for refresh), 0 failed, 2 reloads the circle view with state 2, 3
     * application failed; other states are ignored.
     */
    private void applyToJoinCircle(int circleId, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        if (!TextUtils.isEmpty(content)) {
            params.put("remark", content);
        } else {
            params.put("remark", "");
        }
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().APPLY_JOIN_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(LearningCircleDetailActivity.this, result, true) && result.getData() != null) {
                    Integer state = result.getData();
                    if (state == 1) {
                        ToastUtil.showLongPeriodToast(mContext, R.string.join_circle_success);
                        mMyCircleListRefreshFlag = true;
                    } else if (state == 0) {
                        ToastUtil.showLongPeriodToast(mContext, R.string.failed_to_join_circle);
                    } else if (state == 2) {
                        loadOneCircle(2, mCircleId);
                    } else if (state == 3) {
                        ToastUtil.showLongPeriodToast(mContext, R.string.apply_join_failed);
                    }
                } else {
                    ToastUtil.showErrorNet(mContext);
                }
            }
        }, Integer.class, params));
    }

    /**
     * Submits the credit request; on status 1 the local state becomes 2 so a second tap reports
     * the existing request instead of sending again.
     */
    private void updateCompleteTime() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().UPDATE_COMPLETE_TIME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    Integer status = result.getData();
                    if (status == 1) {
                        mApplyCredit = 2;
                        mCreditStateTv.setText(getString(R.string.apply_credit_success));
                        ToastUtil.showToast(mContext,
                                getCreditResultMsg(result, R.string.apply_credit_success));
                    } else {
                        ToastUtil.showToast(mContext,
                                getCreditResultMsg(result, R.string.apply_credit_fail_hint));
                    }
                }else {
                    ToastUtil.showToast(mContext,result.getResultMsg());
                }
            }
        }, Integer.class, params));
    }

    /**
     * Server message first, then the given string resource, so a null or empty result still yields
     * text.
     */
    private String getCreditResultMsg(ObjectResult<Integer> result, int resId) {
        String temp = null;
        if (result != null) {
            temp = result.getResultMsg();
        }
        return TextUtils.isEmpty(temp) ? getString(resId) : temp;
    }

    /**
     * Anchor for the share window; kept as a field because the invite variant is shown later from
     * mHandler.
     */
    private View mShareView;

    /**
     * A new share window is built on every call. Type 1 shares name, counts, logo and id and shows
     * at once; type 2 is an invite whose expiry comes from network time fetched on a worker thread
     * and is shown when mHandler receives message 2.
     */
    private void showWxShareWindow(View view, int shareType) {
        mShareView = view;
        mWxShareWindow = new WxShareWindow(this, this);
        mWxShareWindow.setShareType(shareType);
        mWxShareWindow.showCodeBtn();
        if (shareType == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = DateFormatUtil.getNetTime();
                    mHandler.sendMessage(message);
                }
            }).start();
        } else {
            mWxShareWindow.setShareCircle(mCircleNameStr, mLearningCircle.getLecturenum(),
                    mLearningCircle.getMembernum(), mCircleLogo, String.valueOf(mCircleId));
            mWxShareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Purchase or renewal without gifting goes through the same order check.
     */
    private void gotoCirclePlay(boolean isRenew) {
        checkOrder(false, isRenew);
    }

    /**
     * Set from the circle detail; checkOrder compares it with a fixed literal to choose the pay
     * screen.
     */
    private String mAgentFee;

    /**
     * Menu invite: same shadow and observer rule as sharing, with share type 2.
     */
    @Override
    public void onInvite() {
        if (mShadowFlag != 1 && !mLoginUser.isObserverFlag()) {
            showWxShareWindow(mCircleCoverIv, 2);
        } else {
            ToastUtil.showToast(mContext, R.string.not_invite_circle);
        }
    }

    @Override
    public void onGive() {
        if (mShadowFlag != 1 && !mLoginUser.isObserverFlag()) {
            checkOrder(true, false);
        } else {
            ToastUtil.showToast(mContext, R.string.not_give_circle);
        }
    }

    @Override
    public void onShare() {
        if (mShadowFlag != 1 && !mLoginUser.isObserverFlag()) {
            showWxShareWindow(mCircleCoverIv, 1);
        } else {
            ToastUtil.showToast(mContext, R.string.not_share_circle);
        }
    }

    @Override
    public void onMember() {
        startActivity(new Intent(mContext, CircleMemberActivity.class).putExtra("circleId", mCircleId));
    }

    /**
     * Menu exit: blocked for shadow circles, observers and the manager; otherwise the confirmation
     * text depends on joinType before mPointDialog asks.
     */
    @Override
    public void onExitCircleClicked() {
        if (mShadowFlag != 1 && !mLoginUser.isObserverFlag()) {
            if (mIsCircleManager) {
                ToastUtil.showToast(this, "学习圈管理员不能退出学习圈！");
                return;
            }
            if (mLearningCircle.getJoinType() == 1) {
                mPointDialog.setContent(getString(R.string.circle_exit_pay));
            } else {
                mPointDialog.setContent(getString(R.string.circle_exit));
            }
            mPointDialog.showDialog();
        } else {
            ToastUtil.showToast(mContext, R.string.not_exit_circle);
        }
    }

    /**
     * Callback from JoinCircleDialog with the reason text the user entered.
     */
    @Override
    public void onApplyToJoinCircle(String content) {
        applyToJoinCircle(mCircleId, content);
    }

    /**
     * Guards checkOrder against overlapping requests; cleared on both response and error.
     */
    private boolean mIsCheckOrdering = false;
    private boolean mIsSend = false;

    /**
     * Estimates the vertical scroll from the first visible child: its hidden top plus the rows
     * above it times its own height. Trace: first visible 0 with top -40 gives 40; first visible
     * 3, top -10, height 200 gives 610. It assumes every row is as tall as the current first
     * child, and returns 0 for an empty list.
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

    private int mCircleCoverHeight;
    /**
     * Fades the float bar in over the scroll distance and swaps the bar's icons and title once
     * opacity passes 0.2.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            int scollHeight = mCircleCoverHeight - DisplayUtil.dip2px(mContext, 39);

            // alpha is the scroll clamped to 0..scollHeight, divided by scollHeight. Trace at 1080
            // px width and 3 px per dp: cover 365, mCircleCoverHeight 365-117 = 248, scollHeight
            // 248-117 = 131; a 65 px scroll gives about 0.50 and a bar alpha of 126.
            float alpha = (float) Math.min(Math.max(getScrollY((ListView) view), 0), scollHeight) /
                    scollHeight;

            findViewById(R.id.fl_circle_float_bar).getBackground().mutate().setAlpha((int) (255 * alpha));

            // Past 0.2 the white icons, a 3 dp back-button margin and the circle name appear; at
            // or below it the plain icons return and the title is cleared.
            if (alpha > 0.2) {
                mBarSearchIv.setImageResource(R.drawable.float_bar_search_white);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(DisplayUtil.dip2px(mContext, 3), 0, 0, 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(params);
                mBackIv.setImageResource(R.drawable.float_bar_back_white);
                mMoreOperationIv.setImageResource(R.drawable.more_operation_white);
                mCircleTitleTv.setText(mCircleNameStr);
            } else {
                mBarSearchIv.setImageResource(R.drawable.float_bar_search);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(0, 0, 0, 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(params);
                mBackIv.setImageResource(R.drawable.float_bar_back);
                mMoreOperationIv.setImageResource(R.drawable.more_operation);
                mCircleTitleTv.setText("");
            }
        }
    };

    /**
     * REQUEST_CODE_CHANGE stores the new study number on mLoginUser so the study-number gates pass
     * without reloading.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHANGE) {
            if (resultCode == RESULT_OK && data != null) {
                String studyNum = data.getStringExtra("studyNum");
                mLoginUser.setStudyNum(studyNum);
            }
        } else if (requestCode == REQUEST_CODE_PAY_CIRCLE && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("isClose", false)) {
            finish();
        }
    }

    /**
     * Back goes through finishActivity so the back key also returns the refresh flag.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Reports to the caller whether a join or leave happened here as refreshFlag, with RESULT_OK.
     */
    private void finishActivity() {
        Intent data = new Intent();
        data.putExtra("refreshFlag", mMyCircleListRefreshFlag);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Fetches up to five topics. A successful parse stores the list (empty when data is null) and
     * arms mIsLoadTopic; every outcome sends SHOW_TOPIC, which renders only once the circle detail
     * is present. On failure mTopicList keeps its previous value.
     */
    private void loadCircleTopics(int circleId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        params.put("index", "1");
        params.put("rows", "5");

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().THEME_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessage(SHOW_TOPIC);
            }
        }, new StringJsonArrayRequest.Listener<Topic>() {
            @Override
            public void onResponse(ArrayResult<Topic> result) {
                if (Result.defaultParser(LearningCircleDetailActivity.this, result, true)) {
                    mTopicList = result.getData() != null ? result.getData() : new ArrayList<Topic>();
                    mIsLoadTopic = true;
                }
                mHandler.sendEmptyMessage(SHOW_TOPIC);
            }
        }, Topic.class, params));
    }

    /**
     * Loads one page of lectures; a call during another load is dropped, so reloads go through
     * loadCirleLecture, which retries. mStartPageNumber is the next page and advances only after a
     * non-empty page.
     */
    private void loadCircleLectures(final int circleId) {
        if (mIsLoading) {
            return;
        }

        isNeedFlushAgain = false;

        mIsLoading = true;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Single-item mode asks for the lecture right after those already listed, e.g. 50 listed
        // gives index 51.
        if (mIsNeedGetOne) {
            params.put("index", String.valueOf(mRelatedLectureList.size() + 1));
            params.put("rows", "1");    //每次只从服务器请求一个讲座信息
        } else {
            params.put("index", String.valueOf(mStartPageNumber));
            params.put("rows", String.valueOf(DEFAULT_SHOW_LECTURE_COUNT));  //每页获取 DEFAULT_SHOW_LECTURE_COUNT 个讲座
        }
        params.put("circleId", String.valueOf(circleId));

        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().
                CIRCLE_LECTURE_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mContext);
                if (mIsNeedGetOne) {
                    mRelatedLectureAdapter.notifyDataSetChanged();
                    mIsNeedGetOne = false;
                }
                mIsLoading = false;
            }
        }, new StringJsonObjectRequest.Listener<NewChairs>() {
            @Override
            public void onResponse(ObjectResult<NewChairs> result) {
                if (Result.defaultParser(LearningCircleDetailActivity.this, result, true)) {
                    NewChairs newChairs = result.getData();
                    if (mIsNeedGetOne) {
                        if (newChairs != null && newChairs.getLectureList() != null
                                        && newChairs.getLectureList().size() > 0) {
                            mRelatedLectureList.addAll(newChairs.getLectureList());
                        } else {
                            //已经到底
                            mRelatedLectureLv.resetFooterContent(
                                    getString(R.string.xlistview_footer_no_data));
                        }
                        mRelatedLectureAdapter.notifyDataSetChanged();

                        mIsNeedGetOne = false;
                    } else {
                        // Page 1 replaces the list; later pages append.
                        if (mStartPageNumber == 1) {
                            mRelatedLectureList.clear();
                        }
                        if (newChairs != null && newChairs.getLectureList() != null
                                && newChairs.getLectureList().size() > 0) {
                            mRelatedLectureList.addAll(result.getData().getLectureList());
                            // Stores the circle's lecture update time under a per-circle key once
                            // a non-empty page has loaded.
                            SPUtils.put("lecture_update_time_" + mCircleId, mLectureTime);

                            // Row price tags follow the paid rule; before the circle detail loads
                            // the rows use exit flag 0.
                            if (mGoodsId > 0 && mLearningCircle != null && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE
                                    && !mLearningCircle.getIsTrade()) { //收费圈列表讲座显示金额
                                mRelatedLectureAdapter.setHideTag(true, mLearningCircle.getExitFlag(), true);

                            } else if (mLearningCircle == null) {
                                mRelatedLectureAdapter.setHideTag(false, 0, true);
                            } else {
                                mRelatedLectureAdapter.setHideTag(false, mLearningCircle.getExitFlag(), true);
                            }
                            mRelatedLectureAdapter.notifyDataSetChanged();
                            mStartPageNumber++;
                            // A page shorter than DEFAULT_SHOW_LECTURE_COUNT (50) means
                            // nothing more is available, so the footer reports no more data.
                            if (newChairs.getLectureList().size() < DEFAULT_SHOW_LECTURE_COUNT) {
                                mRelatedLectureLv.resetFooterContent(getString(R.
                                        string.xlistview_footer_no_data));
                            } else {
                                mRelatedLectureLv.resetFooterContent(getString(R.string.
                                        xlistview_footer_pull_up_more_data));
                            }
                        } else {
                            // An empty page keeps the current list, already cleared for page 1,
                            // and marks the end.
                            mRelatedLectureAdapter.notifyDataSetChanged();
                            mRelatedLectureLv.resetFooterContent(
                                    getString(R.string.xlistview_footer_no_data));
                        }
                    }
                } else {
                    mRelatedLectureAdapter.notifyDataSetChanged();
                    mIsNeedGetOne = false;
                }

                // Cleared on every response; the error path clears it too, so the guard cannot
                // stay set.
                mIsLoading = false;
            }
        }, NewChairs.class, params));
    }


    /**
     * Showing also reveals the up-arrow under the text; hiding leaves that arrow as it was and
     * only turns the toggle icon down.
     */
    private void showIntroduce(boolean isShow) {
        if (isShow) {
            mArrowUpIv.setVisibility(View.VISIBLE);
            mCircleIntroduceLayout.setVisibility(View.VISIBLE);
            mIntroduceArrowIv.setImageResource(R.drawable.arrow_up_green);
        } else {
            mCircleIntroduceLayout.setVisibility(View.GONE);
            mIntroduceArrowIv.setImageResource(R.drawable.arrow_down_green);
        }
    }

    private LinearLayout mExamAreaLL;

    /**
     * 显示收费学习圈显示的数据
     */
    private void showPayCircle(LearningCircle circle) {
        // Marks the paid view; checkTrade passes this to the lecture screens as payShow.
        isPayShow = true;
        String logoUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE,
                circle.getIcon(), true);
        logoUrl = StringUtils.getFullUrl(logoUrl);
        /**
         * 设置学习圈头像
         */
        ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoIv,
                MyApplication.getInstance().mCircleDefaultLogoOptions);

        /**
         * 设置原价和购买价
         */
        if (circle.getPrice() > 0) {
            // With an old price the label reads: join text, struck old price, then the current
            // price in red.
            if (circle.getOldPrice() > 0) {
                String strOld = getString(R.string.join_immediately) + " \u00a5" +
                        StringUtils.getKeepTwoDecimals(circle.getOldPrice()) + "  " +
                        "\u00a5" + StringUtils.getKeepTwoDecimals(circle.getPrice());
                SpannableString spanOld = new SpannableString(strOld);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                // Offsets are fixed: with a four-character join label, index 5 is the first ¥, so
                // the strike covers ¥, the old price and one space, and red covers the rest. E.g.
                // old price "99.00" strikes 5 to 12 and colours 12 to the end; a label of another
                // length shifts them.
                spanOld.setSpan(new StrikethroughSpan(), 5, 7 +
                                String.valueOf(StringUtils.getKeepTwoDecimals(circle.getOldPrice())).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanOld.setSpan(colorSpan, 7 + String.valueOf(StringUtils.getKeepTwoDecimals(circle.getOldPrice())).length(),
                        strOld.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView) findViewById(R.id.tv_buy_money)).setText(spanOld);
            } else {
                ((TextView) findViewById(R.id.tv_buy_money)).setText(getString(R.string.join_immediately) +
                        "  " + "\u00a5" + StringUtils.getKeepTwoDecimals(circle.getPrice()));
            }
        } else {
            ((TextView) findViewById(R.id.tv_buy_money)).setText(getString(R.string.join_immediately));
        }

        mCircleNameTv.setText(circle.getName());//学习圈名称
        mPersonCountTv.setText(circle.getMembernum() + "个成员");//成员数量
        mLectureCountTv.setText(circle.getLecturenum() + " 个讲座");//讲座数量
        mCircleNameStr = circle.getName();
        // Icon and name joined with '&', passed to MyTeachLectureActivity as circleMsg.
        mCircleMsg = circle.getIcon() + "&" + mCircleNameStr; //头像 + 学习圈  的综合字符串

        // The paid view shows the detail label, and its web view loads the goods description
        // rather than the introduction used by showLearningCircle.
        mDetailTv.setVisibility(View.VISIBLE);

        /**
         * 设置简介
         */

        mCircleDescWv.loadDataWithBaseURL(null, circle.getGoodsInfo(), "text/html", "utf-8", null);//描述内容
        mCircleLogo = StringUtils.getFullUrl(circle.getIcon());

        /**
         * 显示背景图
         */
        String backImageUrl = StringUtils.getFullUrl(
                circle.getBackground());
        ImageLoader.getInstance().displayImage(backImageUrl, mCircleCoverIv,
                MyApplication.getInstance().mCircleDefaultCoverOptions);

        // Paid view: no exit option, no member bar or operation block, introduction expanded
        // without its up-arrow, and no 'more' links for topics or lectures.
        mExitFlag = circle.getExitFlag();
        mCirclePopupWindow.setShowExitLl(false); //没加入的时候退出按钮逻辑
        mCircleBarLayout.setVisibility(View.GONE);
        mCircleOperationLayout.setVisibility(View.GONE);
        showIntroduce(true);//简介部分显示隐藏控制（展开）
        mArrowUpIv.setVisibility(View.GONE);

        /**
         * 隐藏部分控件
         */

        mAdministratorsLl.setVisibility(View.GONE);
        mUpperLevelCircleRl.setVisibility(View.GONE);
        mRelatedLectureLv.setVisibility(View.VISIBLE);

        mShowHideIntroduceLayout.setVisibility(View.GONE);
        mShowMore.setVisibility(View.GONE);
        mMoreTopicsTv.setVisibility(View.GONE); //收费圈直接显示请加入学习圈才看得到

        // hideBuy hides the pay bar entirely.
        if (mIsHideBuy) {
            mPayBarLl.setVisibility(View.GONE);
        } else {
            mPayBarLl.setVisibility(View.VISIBLE);
        }
        mFloatBarFl.setVisibility(View.VISIBLE);

        // The statement appears only when the circle has a comment; otherwise it keeps its
        // previous visibility.
        if (!TextUtils.isEmpty(circle.getComment())) {
            mStatementTv.setText(circle.getComment());
            mStatementTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header for a free circle, a joined member or an invited user, choosing among the
     * member bar, the join/renew block and the renewal notice from exitFlag, joinType, endTime,
     * days and isInvalid. It reads mLearningCircle at the end, so loadOneCircle assigns that field
     * before calling it.
     */
    private void showLearningCircle(LearningCircle circle) {
        isPayShow = false;
        String logoUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE,
                circle.getIcon(), true);
        logoUrl = StringUtils.getFullUrl(logoUrl);

        ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoIv,
                MyApplication.getInstance().mCircleDefaultLogoOptions);

        mCircleNameTv.setText(circle.getName());//学习圈名称
        mPersonCountTv.setText(circle.getMembernum() + "个成员");//成员数量
        mLectureCountTv.setText(circle.getLecturenum() + " 个讲座");//讲座数量
        mCircleNameStr = circle.getName();
        mCircleMsg = circle.getIcon() + "&" + mCircleNameStr; //头像 + 学习圈 名称 的综合字符串

        mCircleDescWv.loadDataWithBaseURL(null, circle.getIntroduce(), "text/html", "utf-8", null);//描述内容

        /**
         * 显示背景图
         */
        String backImageUrl = StringUtils.getFullUrl(
                circle.getBackground());
        ImageLoader.getInstance().displayImage(backImageUrl, mCircleCoverIv,
                MyApplication.getInstance().mCircleDefaultCoverOptions);

        // Menu template 1 shows the article entry instead of the forum.
        if (mMenuTemplate == 1) {
            findViewById(R.id.ll_circle_article).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_circle_forum).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_circle_article).setVisibility(View.GONE);
            findViewById(R.id.ll_circle_forum).setVisibility(View.VISIBLE);
        }

        // Where AppIds.isApp3 holds, source-type circles show the source-share entry in place of
        // homework.
        if (AppIds.isApp3()) {
            if (circle.isIsSourceType()) {
                mHomeWorkLl.setVisibility(View.GONE);
                mSourceShareLl.setVisibility(View.VISIBLE);
            } else {
                mHomeWorkLl.setVisibility(View.VISIBLE);
                mSourceShareLl.setVisibility(View.GONE);
            }
        }

        mExitFlag = circle.getExitFlag();
        if (circle.getExitFlag() == FLAG_USER_JOINED_THE_CIRCLE) {
            mRenewInfoLl.setVisibility(View.GONE);
            mVipValidityTv.setVisibility(View.GONE);
            mCircleBarLayout.setVisibility(View.VISIBLE);
            mCircleOperationLayout.setVisibility(View.GONE);
            // joinType 1 with an end time is a timed membership: the validity period shows, a
            // renew notice appears when 1 to 10 days remain and isInvalid is true, and with
            // isInvalid false the member layout gives way to the non-member one with a renew
            // button and the expiry dialog.
            if (circle.getJoinType() == 1) {
                if (circle.getEndTime() > 0) {
                    mVipValidityTv.setVisibility(View.VISIBLE);
                    mVipValidityTv.setText("会员有效期：" +
                            DateFormatUtil.getFormatDateYMD(circle.getStartTime()) +
                            " 至 " + DateFormatUtil.getFormatDateYMD(circle.getEndTime()));
                    if (isInvalid) { //判断是否在有效期内
                        // Trace: 7 days left fills 7 into vip_due_immediately; 0 or 11 days show
                        // no notice.
                        if (circle.getDays() <= 10 && circle.getDays() > 0) {
                            mRenewInfoLl.setVisibility(View.VISIBLE);
                            String lastTime = getResources().getString(R.string.vip_due_immediately);
                            mLastTimeTv.setText(String.format(lastTime, circle.getDays()));
                        }
                    } else {
                        mCircleBarLayout.setVisibility(View.GONE);
                        showIntroduce(false);
                        mCircleOperationLayout.setVisibility(View.VISIBLE);
                        mExamAreaLL.setVisibility(View.GONE);
                        mApplyToJoinCircle.setText(getString(R.string.immediately_renew));
                        mVipExpireDialog.showDialog();
                    }
                } else {
                    mRenewInfoLl.setVisibility(View.GONE);
                    mVipValidityTv.setVisibility(View.GONE);
                    mCirclePopupWindow.setShowExitLl(true);
                    mCircleBarLayout.setVisibility(View.VISIBLE);
                    mCircleOperationLayout.setVisibility(View.GONE);
                    showIntroduce(false);
                }
            } else {
                mRenewInfoLl.setVisibility(View.GONE);
                mVipValidityTv.setVisibility(View.GONE);
                mCirclePopupWindow.setShowExitLl(true);
                mCircleBarLayout.setVisibility(View.VISIBLE);
                mCircleOperationLayout.setVisibility(View.GONE);
                showIntroduce(false);
            }
            // Exams, pool and questionnaire load for joined members while isInvalid is true;
            // lapsed memberships skip them.
            if (isInvalid) {
                loadExams();
                loadExamPool();
                loadNaire();
            }
        } else if (circle.getExitFlag() == FLAG_INVITE_USER_TO_JOIN_THE_CIRCLE) {
            // Invited users see the operation block and expanded introduction with no exit option,
            // as do other non-members below.
            mCirclePopupWindow.setShowExitLl(false);
            mCircleBarLayout.setVisibility(View.GONE);
            mCircleOperationLayout.setVisibility(View.VISIBLE);
            showIntroduce(true);
        } else {
            mCirclePopupWindow.setShowExitLl(false);
            mCircleBarLayout.setVisibility(View.GONE);
            mCircleOperationLayout.setVisibility(View.VISIBLE);
            showIntroduce(true);
        }

        if (circle.getAdminList() != null && circle.getAdminList().size() > 0) {
            mManagerList.clear();
            mManagerList.addAll(circle.getAdminList());
            LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) mManagersLv.getLayoutParams();
            param1.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // The managers list sits inside the header, so it is sized to show every row: 40 dp
            // per manager, e.g. 3 managers at 2 px per dp gives 240 px.
            param1.height = DisplayUtil.dip2px(this, 40) * mManagerList.size();
            mManagersLv.setLayoutParams(param1);
            mManagerAdapter.notifyDataSetChanged();
        }

        // fatherId may be null or 0, both meaning no parent circle.
        if (circle.getFatherId() != null && circle.getFatherId() != 0) {
            mUpperLevelCircleRl.setEnabled(true);
            mUpperLevelCircleNameTv.setText(circle.getFathername());
            mUpperLevelCircleId = circle.getFatherId();
            mUpperLevelCircleRl.setVisibility(View.VISIBLE);
        } else {
            mUpperLevelCircleRl.setEnabled(false);
            mUpperLevelCircleNameTv.setText(R.string.no_upper_level_circle);
            mUpperLevelCircleId = 0;
            mUpperLevelCircleRl.setVisibility(View.GONE);
        }

        mRelatedLectureLv.setVisibility(View.VISIBLE);
        mStatementTv.setVisibility(View.GONE);
        mDetailTv.setVisibility(View.GONE);
        mFloatBarFl.setVisibility(View.VISIBLE);
        mPayBarLl.setVisibility(View.GONE);
        mShowMore.setVisibility(View.VISIBLE);
        mMoreTopicsTv.setVisibility(View.VISIBLE);

        // InfoEx 为 2 时要求个人信息填写完整
        UserDao userDao = UserDao.getInstance();
        // Looks the stored user up for each field; any empty name, organization, office or job
        // shows the completion dialog.
        if (mLearningCircle.getInfoEx() == 2
                && (TextUtils.isEmpty(userDao.getUserByUserId(mLoginUser.getUserId()).getName())
                || TextUtils.isEmpty(userDao.getUserByUserId(mLoginUser.getUserId()).getOrganization())
                || TextUtils.isEmpty(userDao.getUserByUserId(mLoginUser.getUserId()).getOffice())
                || TextUtils.isEmpty(userDao.getUserByUserId(mLoginUser.getUserId()).getJob()))
                ) {
            perfectInfoDialog.showDialog();
        }
    }

    /**
     * Builds a new topic adapter on each call; null or empty input hides the topics area. Cells
     * are half the screen width less 15 dp, at 16:9: 1080 px at 3 px per dp gives (1080-45)/2 =
     * 517 by 517*9/16 = 290 px.
     */
    private void showCircleTopics(List<Topic> topicList) {
        if (topicList == null || topicList.size() == 0) {
            mRelatedTopicsLayout.setVisibility(View.GONE);
            return;
        }

        int width = (SystemUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 15)) / 2;
        int height = width * 9 / 16;
        mTopicAdapter = new TopicAdapter<>(mContext, topicList, width, height);
        mTopicsGv.setAdapter(mTopicAdapter);
        if ((mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE
                && !mLearningCircle.getIsTrade())) { //收费圈专区也显示金额
            mTopicAdapter.setShowFee(true,mLearningCircle.getExitFlag());
        } else {
            mTopicAdapter.setShowFee(false, mLearningCircle.getExitFlag());
        }
        mRelatedTopicsLayout.setVisibility(View.VISIBLE);
        mTopicAdapter.setTopicAdapterListener(new TopicAdapter.TopicAdapterListener() {
            @Override
            public void onFindTopicClick(int position) {
                // Positions index into mTopicList even when only the first two topics were passed
                // in; they line up because the short list is a prefix of mTopicList.
                if (position >= mTopicList.size()) {
                    return;
                }

                Topic topic = mTopicList.get(position); //因为在loadCircleTopics方法里，服务器返回的数据通过mTopicList保存
                // Same rule as lecture rows: open when memberTrade is -1 or isInvalid is true,
                // else show the expiry dialog.
                if (topic.getMemberTrade() == -1 || isInvalid) {

                } else {
                    mVipExpireDialog.showDialog();
                    return;
                }
                checkTrade(2,String.valueOf(topic.getId()),null,
                        topic.getThemeType(), topic.getSearchFlag());
            }
        });
    }

    private CirclePopupWindow mCirclePopupWindow;
    private ImageView mCircleShareIv;
    private LinearLayout mHomeWorkLl;
    private LinearLayout mShowHideIntroduceLayout;
    private ImageView mCloseHintIv;
    private LinearLayout mCreateHintLl;
    private CircleInviteDialog mDialog;

    /**
     * Waits one second, then asks for the next page; the footer is stopped right away rather than
     * on the response, and the request is dropped if a load is in flight.
     */
    @Override
    public void onLoadMore() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCircleLectures(mCircleId);
                mRelatedLectureLv.stopRefresh();
                mRelatedLectureLv.stopLoadMore();
            }
        }, 1000);
    }

    /**
     * Acts on new-push broadcasts (operation 1) for the message-update action; the other listed
     * actions are received and ignored. Each branch looks the message up by id and acts only when
     * it concerns this circle.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messageId = intent.getLongExtra("messageId", -1);
            PushMessage pushMessage = null;
            try {
                if (intent.getAction().equals("com.zalmeren.eClass.action.cardcast.update_ui")) {

                } else if (intent.getAction().equals("action.ui.my.message.update")) { //我的消息更新推送
                    if (operation == 1) {
                        // Membership or management pushes from this circle (fromUserId equals the
                        // circle id) reload the circle with state 2; an in-circle push is also
                        // marked read.
                        if (type == PushType.TYPE_IN_CIRCLE || type == PushType.TYPE_NOT_IN_CIRCLE || type == PushType.TYPE_CIRCLE_MANAGER || type == PushType.TYPE_CIRCLE_OWNER) {
                            pushMessage = PushMessageDao.getInstance().
                                    queryByMessageId(messageId);
                            if (pushMessage != null && pushMessage.getFromUserId().equals(String.valueOf(mCircleId))) {
                                loadOneCircle(2, mCircleId);
                                if (type == PushType.TYPE_IN_CIRCLE) {
                                    Message message = new Message();
                                    message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                                    message.obj = String.valueOf(messageId);
                                    MyApplication.getHandlerMessafeUtil().sendMessage(message);
                                }
                            }
                        } else if (type == PushType.TYPE_NEW_LIVING || type == PushType.TYPE_NEW_SELFLEARNING) {
                            // New live or recorded lecture in this circle: lectures reload from
                            // page 1.
                            pushMessage = PushMessageDao.getInstance().
                                    queryByMessageId(messageId);
                            if (pushMessage != null && pushMessage.getFromUserId().equals(String.valueOf(mCircleId))) {
                                loadCirleLecture();
                            }
                        } else if (type == PushType.TYPE_DELETE_LECTURE || type == PushType.TYPE_CANCLE_PUBLISH_LECTURE) {
                            pushMessage = PushMessageDao.getInstance().
                                    queryByMessageId(messageId);
                            // Delete or unpublish: parseMsgToJson fills the shared jsonObject, and
                            // lectures reload only when its lectureId is one currently listed. A
                            // missing lectureId throws JSONException, caught below as a
                            // parse-error toast.
                            if (pushMessage != null && parseMsgToJson(pushMessage.getContent())) {
                                for (int i = 0; i < mRelatedLectureList.size(); i++) {
                                    if (mRelatedLectureList.get(i).getId() == jsonObject.getInt("lectureId")){
                                        loadCirleLecture();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if (intent.getAction().equals("action.ui.other.update")) {

                } else if (intent.getAction().equals("action.ui.load.finish")) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext, getString(R.string.parse_error));
            }
        }
    };

    /**
     * Closes this screen when another screen broadcasts this circle's activity-array entry, and
     * reloads with state 1 after a successful payment for this circle's goods id.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.finish.topic.activity")) {
                String circleStr = intent.getStringExtra("circleStr");

                JSONObject circleObj = new JSONObject();
                circleObj.put(String.valueOf(mCircleId), "circleId");
                // Matching is string equality, so circleStr must be the exact text fastjson writes
                // for the one-key object.
                if (circleObj.toString().equals(circleStr)) {
                    finish();
                }
            } else if (action.equals("action.myorder.pay.result")) {
                boolean payResult = intent.getBooleanExtra("payResult", false);
                long temp_goodsId = intent.getLongExtra("goodsId", 0);
                // A missing goodsId extra reads as 0.
                if (payResult && temp_goodsId == mGoodsId) {
                    loadOneCircle(1, mCircleId);
                }
            }
        }
    };

    private BroadcastReceiver mLectureUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LectureBroadcast.UPDATE_UI_LECTURE)) {
                // Reloads lectures from page 1, once a lecture load in flight has answered.
                loadCirleLecture();
            }
        }
    };

    /**
     * Credit state from the circle detail: 1 offers the request, 2 and 3 show the
     * apply_credit_success and apply_credit_already texts; updateCompleteTime sets 2.
     */
    private int mApplyCredit;

    /**
     * Parses push content into the shared jsonObject and reports success; empty content or invalid
     * JSON returns false and leaves jsonObject as it was.
     */
    private boolean parseMsgToJson(String content) {
        if (TextUtils.isEmpty(content)) {
            Log.e("mjnparseMsgToJson()", " return false");
            return false;
        }
        try {
            jsonObject = new org.json.JSONObject(content);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Id of the exam shown in the header, set by loadExams; onResume uses it to delete that exam's
     * new-exam push.
     */
    private int mShowExamId;

    /**
     * On status 1 reloads the circle with state 0, which refreshes the header without loading
     * lectures or exams; every other outcome shows the failure toast.
     */
    private void rejectTheInvitation(int circleId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().REFUSE_JOIN_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getData() != null) {
                        Integer status = result.getData();
                        if (status == 1) {
                            loadOneCircle(0, mCircleId);
                            ToastUtil.showLongPeriodToast(mContext, R.
                                    string.reject_the_invitation_success);
                        } else {
                            ToastUtil.showLongPeriodToast(mContext, R.
                                    string.reject_the_invitation_failed);
                        }
                    } else {
                        ToastUtil.showLongPeriodToast(mContext, R.
                                string.reject_the_invitation_failed);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(mContext, R.
                            string.reject_the_invitation_failed);
                }
            }
        }, Integer.class, params));
    }

}
