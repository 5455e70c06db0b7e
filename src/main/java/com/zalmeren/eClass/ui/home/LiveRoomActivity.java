package com.zalmeren.eClass.ui.home;
import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.slidingtablayout.PagerItem;
import com.zalmeren.eClass.slidingtablayout.view.SlidingTabLayout;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.ZGCommentBottomView;
import com.zalmeren.eClass.view.media.NEMediaController;
import com.zalmeren.eClass.view.media.NEVideoView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import org.json.JSONObject;

/**
 * The activity itself receives player, chat-view, network, fragment, download and dialog
 * callbacks. Every handler therefore reads and writes the same fields below.
 */
public class LiveRoomActivity extends BaseActivity implements
        View.OnClickListener,
        LandscapeChatContentView.MessageEventListener, ZGCommentBottomView.CommentBottomListener,
        NetWorkObservable.NetWorkObserver, NELivePlayer.OnCompletionListener, NELivePlayer.OnErrorListener,
        NELivePlayer.OnInfoListener,
        NELivePlayer.OnPreparedListener, LectureDetailFragment.SignupStateChangeListener
        , LectureQuestionsFragment.QuestionChangeListener, QuestionDetails.QuestionClickListener,
        LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {

    /**
     * These are tab indexes: 0 detail, 1 communication, 2 questions. They only hold while the
     * pages are added to mTab in that same order.
     */
    private final static int QUESTIONS_FRAGMENT_POSITION = 2;
    private static final int DETAIL_FRAGMENT_POSITION = 0;
    private static final int COMUNICATION_FRAGMENT_POSITION = 1;

    public static final int NELP_LOG_SILENT = 8;
    private static final String NE_MEDIA_TYPE = "livestream";

    /**
     * These thresholds are static and not final. A change made through any instance, or from
     * another class, applies to every LiveRoomActivity in the process and survives activity
     * recreation.
     */
    public static int MAXIMUM_CRITICAL_VALUE_C1 = 3;
    public static int MAXIMUM_CRITICAL_VALUE_C1a = 5;
    public static int MAXIMUM_CRITICAL_VALUE_C2 = 4;
    public static int MAXIMUM_CRITICAL_VALUE_C3 = 3;
    public static int MAXIMUM_CRITICAL_VALUE_C3a = 5;
    public static int MAXIMUM_CRITICAL_VALUE_T1 = 10;
    public static int MAXIMUM_CRITICAL_VALUE_T2 = 20;
    public static int MAXIMUM_CRITICAL_VALUE_T3 = 200;
    public static int SAMPLING_PERIOD_T = 1000;
    /**
     * Static and never initialised here, so it starts as false for the whole process until
     * something sets it.
     */
    public static boolean mEnableAudioQueueCheck;

    private boolean isPayShowCircle;
    private boolean isShutUp;
    private boolean isTelLine;

    private LinearLayout mActionBarLL;
    private ImageView mShareBtn;
    private TextView mActionBarPersonNumTv;
    private TextView mActionBarLikeNumTv;
    private LinearLayout mGiveLl;

    private LinearLayout mLLNetworkRemind;
    private TextView mNetworkRemindTV;
    private ImageView mBackBtn;
    private TextView mActionBarTitleTV;

    private TextView mPersonNumTv;//直播在线人数

    private EditText mSendContentEt;
    private FrameLayout mFlChatContent;

    private MyVideoView mVideoView;

    private ImageView mFullIV;

    private RelativeLayout mLikeRl;

    private LinearLayout mLikeActionBarLl;
    private TextView mLikeNumTv;

    private FrameLayout mFlLectureRegion;

    // NEVideoView
    NELivePlayer mMediaPlayer;
    NEMediaController mMediaController;
    private NEVideoView mNEVideoView;
    /**
     * This starts as false, so the video view is known to be uninitialised until code sets the
     * flag.
     */
    private boolean mHasInitNEVideoView;

    private LinearLayout mBufferingLl;

    private ImageView mBreakImg;

    private List<LectureSource> mSourceList;

    private ImageView mPhotoIV;

    private ImageView mSwitchToFullIV;

    private LandscapeChatContentView mFullScreenChatContentView;
    private ZGCommentBottomView mFullScreenBottomView;

    /**
     * This is a blank final with no initializer, so every constructor must assign it. The MSG_
     * codes must differ from one another and from MSG_LOGIN_IM_TIMEOUT (1020), or one handler
     * message would be handled as another.
     */
    private final int MSG_NO_OPERATION;
    private final int MSG_LIVE_INFO_RECEIVED;//房间或课件更新
    private final int MSG_COUNT_DOWN;//倒计时更新
    private final int MSG_RES_LIST_RECEIVED;//讲座资料列表加载成功
    private final int MSG_NEPLAYER_PREPARED;//播放器加载网络视频成功
    private final int MSG_NEPLAYER_COMPLETION;//播放器加载网络视频完成
    private final int MSG_NEPLAYER_ERROR;//播放器加载网络视频错误
    private final int MSG_NEPLAYER_INFO;//播放器加载网络视频信息
    private final int MSG_NEPLAYER_QUEUE;//播放过程无网络
    private final int MSG_TEST_COUNT_DOWN;//测试倒计时更新
    private final int MSG_JOIN_ROOM_RETRY;//5秒后尝试重新进入课程
    private final int MSG_OPERATE_CHATMESSAGE;//消息列表变化
    private final int MSG_VIDEO_CONNECTING_COUNT_DOWN;//视频播放网络卡顿 重新连接 倒计时
    /**
     * Unlike the other MSG_ codes this one is a fixed static value, and the blank finals must
     * avoid it.
     */
    private static final int MSG_LOGIN_IM_TIMEOUT = 1020;//连接im超时

    /**
     * This is a blank final like the MSG_ codes, so a constructor must set it. It must differ from
     * SHOW_BRAKE (1) and SHOW_TEACHER_NOT_IN (2), or "show nothing" could not be told apart from a
     * real hint.
     */
    private final int NO_SHOWING;//不显示任何提示
    private static final int SHOW_BRAKE = 1;//显示网络卡顿提示
    private static final int SHOW_TEACHER_NOT_IN = 2;//显示老师不在提示
    private final int SHOW_RES_DEFAULT_VALUE;//没有有效的资源ID时显示的值

    private static final int CODE_COVER_RESULT = 20;

    //在socket加入的Room，与当前讲座记录不同，
    //当前讲座无熟，房间有数据或有更新时，此变量为空，
    //更新讲座信息成功后，赋值给当前讲座信息记录
    private String mCurLiveId;

    private TextView mTestCountDown;
    private TextView mTestPeople;
    private LinearLayout mTestBackgroundLL;
    private ImageView mTestBgIV;

    private RelativeLayout mRlBottomPortrait;

    //测试页面结束时间
    private long mTestRestTime;
    private boolean mIsTesting;

    private String mTeacherName;
    private int mTeacherUserId;

    TestWebDialog testWebDialog;
    private int mScreenwidth;

    private CircleInviteDialog mDialog;

    private WxShareWindow mWxShareWindow;

    private SharePointDialog mSharePointDialog;

    private boolean mLoginIMCallbackReceived;

    private int mJoinGroupRetryCount;

    private ServiceConnection mDownloadResServiceConnection;

    private boolean mNeedRefreshCover;

    private PointDialog pointDialog;
    private SynchronizePlay synPlay;
    /**
     * Only this list is created with the object. The other lists and views stay null until
     * assigned, so a callback that arrives earlier must not touch them.
     */
    private List<PagerItem> mTab = new ArrayList<>();

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    LectureDetailFragment mDetailFragment;
    LectureComunicationFragment mComunicationFragment;
    LectureQuestionsFragment mQuestionsFragment;
    LectureCommentFragment mCommentFragment;
    private Bundle mDetailBundle;
    private QuestionDetails mQuestionDetails;

    private List<IMMessgeBean> mChatMessages;
    private List<IMMessgeBean> mOperateChatMsgList;
    private List<IMMessgeBean> mAllChatMsgList;
    private List<IMMessgeBean> mInsertChatMsgList;

    private long mCallBackTime;

    private String mLogInfo;
    private JSONObject mPushJson;

    private DownloadSourceService mDownloadService;
    private boolean mDownloadServiceBind;

    private Timer mTimer;

    private int mSignupFlag;
    private int mJoinCircleFlag;

    private boolean isDealStartMsg;

    private IMMessgeBean mLastIMMsg;

    /**
     * This blank final and SHOW_INPUT_MANAGER must both be assigned in every constructor. The two
     * values must differ, or the state they mark becomes ambiguous.
     */
    private final int SHOW_CHAT_CONTENT;

    private final int SHOW_INPUT_MANAGER;

    private int mMinId;

    private boolean mHasMoreData;
    /**
     * Despite the constant-style name, this is a mutable instance field that starts at 0. A page
     * size of 0 must be handled if it is never set.
     */
    private int CHAT_MSG_PAGE_SIZE;

    private boolean mIsCheckOrdering;

    private String mOrderId;

    private boolean mIsSend;

    private long mCircleGoodsId;
    private int mCircleId;
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private String mCircleLogo;
    private String mCircleNameStr;
    private String mCircleName;

    private long mCurrentStreamTime;
    private String mExamId;
    private long mGoodsId;
    private String mImToken;
    private String mLectureCoverUrl;
    private String mLectureDesc;
    private String mLectureId;
    private int mLecturePosition;
    private long mLectureRestTime;
    private String mLectureStartTime;
    private int mLectureState;
    private String mLectureTitle;
    private long mLiveStartTime;
    /**
     * Prices are binary doubles, so sums are not exact. For example, 0.1 + 0.2 gives
     * 0.30000000000000004, so test equality or zero with a tolerance.
     */
    private double mPrice;
    private double mPromotionPrice;
    private int mPublicFlag;
    private String mQqIMId;
    private String mRoomId;
    private List<String> mRoomUserIds;
    private String mRtmpPullUrl;
    private int mSearchFlag;
    private UserEventState mUserEventState;
    private int mVideoCurrentPosition;
    private int saveTimeNum;

    private int mJoinRoomRetryTimes;
    private boolean mTeacherIsExist;
    private boolean mHardware;
    private boolean mEnableBackgroundPlay;
    private boolean pauseInBackgroud;
    private String mVideoUrl;
    private int mC1;
    private int mC2;
    private int mC3;
    private boolean mFirstPullStreamingSucc;
    private boolean mKeepPullStreamingFlag;
    private int mCurrentLiveState;
    private boolean mIsNeedPlay;
    private int mCurrentOrientation;
    private int mFlLectureRegionHeightPortrait;
    private boolean mIsJoinMuc;
    private boolean isJoinIM;
    private int mNeedShowSourceId;
    private int mNeedShowPageNum;
    private long mNeedShowQuestionId;
    private int mLikeFlag;
    private boolean isLikeBeing;
    private int mPraiseNum;
    private String mFirstFlag;
    private int mEventType;
    private int seconds;
    private boolean isLiveEnd;
    private boolean isExiting;
    private int mPersonNum;
    private int mJoinNumber;
    private boolean mIsUpdateMember;
    private int mShowType;
    private boolean mIsVideo;
    private boolean mIsPrepared;
    private boolean mIsNeedPause;
    private boolean mThreadFlag;
    private boolean mIsRemoving;
    private boolean mIsAdding;
    private boolean mIsHaveBroadcast;
    private boolean mIsNoStart;
    private boolean mIsNeedJoin;
    private boolean mXmppThreadFlag;

    NEMediaController.OnShownListener mOnShowListener;
    NEMediaController.OnHiddenListener mOnHiddenListener;
    private Handler mHandler;
    private Thread mThread;
    BroadcastReceiver broadcastReceiver;
    private Thread mXmppThread;
    private BroadcastReceiver mUpdateReceiver;
}
