/*
 * Runs a live lecture room. It loads the live's details from the server, plays the stream in a
 * NetEase live player and joins an OpenIM group for chat and teacher commands. The lecture region
 * shows slides, a question, a test overlay or a pause image. Most timed work goes through
 * mHandler: the countdown to class start, player state changes, IM join retries, test statistics
 * and the idle hiding of controls. Teacher commands reach dealIMMessage; those that must match the
 * video are queued by addChatMessage, released by mThread once the player's real-time clock
 * reaches their media time, and then acted on by handleChatMsg. The usual order is onCreate, then
 * getLiveInfo, then MSG_LIVE_INFO_RECEIVED, which starts the countdown and the IM login, and
 * finally startLive or startVideoLive when class begins.
 */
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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;

import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.IM.LoginBusiness;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.bean.message.TestDetailsBean;
import com.zalmeren.eClass.ui.pay.OtherOrderActivity;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import java.util.HashMap;
import java.util.Map;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import com.google.gson.Gson;
import com.zalmeren.eClass.bean.message.LiveInfo;
import com.zalmeren.eClass.bean.message.SharedJumpInfo;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.sp.LiveStatusCheckParamsSp;
import com.zalmeren.eClass.ui.pay.OrderDetailActivity;
import com.zalmeren.eClass.view.PullDownListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.eClass.IM.IMManagerPresenter;
import com.zalmeren.eClass.bean.SelectSourceBean;
import com.zalmeren.eClass.db.dao.UserEventDao;
import org.json.JSONException;
import android.net.Uri;
import com.zalmeren.eClass.dialog.ShutUpDialog;
import com.zalmeren.eClass.util.SystemUtil;
import java.util.TimerTask;
import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.animation.Animation;
import com.zalmeren.eClass.AppConstant;
import com.zalmeren.eClass.bean.SourceData;
import com.zalmeren.eClass.bean.message.ChatMessage;
import com.zalmeren.eClass.db.dao.LectureSourceDao;
import com.zalmeren.eClass.dialog.LiveRoomCoverDialog;
import com.zalmeren.eClass.ui.me.MyBaseInfoActivity;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import java.io.File;
import org.greenrobot.eventbus.EventBus;
import com.zalmeren.eClass.ui.evbus.RefreshCommentEvent;
import org.greenrobot.eventbus.Subscribe;


/**
 * The activity is its own listener for its views, the player, the network observer, the fragments,
 * the download controller and the dialogs. Many methods below are therefore callbacks that these
 * objects invoke, usually on the main thread, rather than methods this class calls itself.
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
     * These positions follow the order in which initView adds the pager items: detail first, then
     * communication, then questions, with comments last. The countdown handler switches to index 1
     * with a literal, so reordering the tabs affects it too.
     */
    private final static int QUESTIONS_FRAGMENT_POSITION = 2;
    private static final int DETAIL_FRAGMENT_POSITION = 0;
    private static final int COMUNICATION_FRAGMENT_POSITION = 1;

    public static final int NELP_LOG_SILENT = 8;
    private static final String NE_MEDIA_TYPE = "livestream";

    /**
     * These thresholds are public, static and not final. initAudioCheckParams overwrites them from
     * stored preferences, so values read by one room stay for the rest of the process. Only
     * MAXIMUM_CRITICAL_VALUE_C1 is compared here: it is the number of buffering starts, counted in
     * mC1, after which a playing stream is marked as failed.
     */
    public static int MAXIMUM_CRITICAL_VALUE_C1 = 3;
    public static int MAXIMUM_CRITICAL_VALUE_C1a = 5;
    public static int MAXIMUM_CRITICAL_VALUE_C2 = 4;
    public static int MAXIMUM_CRITICAL_VALUE_C3 = 3;
    public static int MAXIMUM_CRITICAL_VALUE_C3a = 5;
    public static int MAXIMUM_CRITICAL_VALUE_T1 = 10;
    public static int MAXIMUM_CRITICAL_VALUE_T2 = 20;
    public static int MAXIMUM_CRITICAL_VALUE_T3 = 200;
    /**
     * Delay in milliseconds used by sendNEQueueCheckMsg. initAudioCheckParams raises any stored
     * value below 1000 to 1000.
     */
    public static int SAMPLING_PERIOD_T = 1000;
    /**
     * Chooses how buffering reports are handled. When false, every buffering start shows the
     * weak-network notice and every buffering end hides it. When true, starts are counted against
     * MAXIMUM_CRITICAL_VALUE_C1 and an end only resets the count.
     */
    public static boolean mEnableAudioQueueCheck = false;

    private boolean isPayShowCircle;
    /**
     * Set from live info and by the 906 and 905 IM messages. While true, dealIMMessage drops type
     * 1 and 2 chat messages and changeViewOpenChat switches both chat inputs to their blocked
     * layout.
     */
    private boolean isShutUp;
    /**
     * Set when a phone-state message pauses playback. While it is set, returnFirstAdd still
     * releases messages that are far behind the stream time instead of dropping them. The
     * real-time listener in onPrepared clears it after more than three short forward steps of the
     * stream clock.
     */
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

    /**
     * Separate from mNEVideoView. It is handed to synPlay in onCreate, paused and resumed by
     * changeVideoStatus, hidden when a question is shown, and told by onPause and onResume whether
     * the app is in the background.
     */
    private MyVideoView mVideoView;

    /**
     * Full-size image overlay bound to the question view. The back key and a tap on it hide it,
     * and the back key checks it before anything else.
     */
    private ImageView mFullIV;

    private RelativeLayout mLikeRl;

    private LinearLayout mLikeActionBarLl;
    private TextView mLikeNumTv;

    /**
     * Frame that holds the lecture media. initView and the portrait branch of
     * onConfigurationChanged size it to 16:9 of the screen width; landscape stretches it to the
     * full display. A tap on it toggles the bars and restarts the idle timer.
     */
    private FrameLayout mFlLectureRegion;

    // NEVideoView
    NELivePlayer mMediaPlayer = null;
    NEMediaController mMediaController = null;
    /**
     * Looked up and configured by initNELiveView. Every path that calls destroy() on it also sets
     * mHasInitNEVideoView to false; otherwise initNELiveView would return early and leave a
     * destroyed view in use.
     */
    private NEVideoView mNEVideoView;
    private boolean mHasInitNEVideoView = false;

    /**
     * Buffering prompt. startVideoLive and missing-resource broadcasts show it; onPrepared,
     * resource broadcasts, failed requests and the pause image hide it.
     */
    private LinearLayout mBufferingLl;

    /**
     * Pause image filled by showOtherImg with either the break picture (type 1) or the
     * teacher-not-in picture (type 2).
     */
    private ImageView mBreakImg;

    /**
     * Lecture resources from getLectureResList. An index into this list is the order value used by
     * getCommand and showLectureResource. The list is null until the response arrives, and the
     * lookup helpers return -1 while it is null.
     */
    private List<LectureSource> mSourceList;

    private ImageView mPhotoIV;

    private ImageView mSwitchToFullIV;

    /**
     * Landscape-only chat panel and bottom input bar. Portrait shows the chat in the communication
     * fragment instead.
     */
    private LandscapeChatContentView mFullScreenChatContentView;
    private ZGCommentBottomView mFullScreenBottomView;

    /**
     * The MSG_ codes must differ from one another and from MSG_LOGIN_IM_TIMEOUT (1020), or one
     * handler message would be handled as another.
     */
    private final int MSG_NO_OPERATION = 1000;
    private final int MSG_LIVE_INFO_RECEIVED = 1002;//房间或课件更新
    private final int MSG_COUNT_DOWN = 1003;//倒计时更新
    private final int MSG_RES_LIST_RECEIVED = 1004;//讲座资料列表加载成功
    private final int MSG_NEPLAYER_PREPARED = 1010;//播放器加载网络视频成功
    private final int MSG_NEPLAYER_COMPLETION = 1011;//播放器加载网络视频完成
    private final int MSG_NEPLAYER_ERROR = 1012;//播放器加载网络视频错误
    private final int MSG_NEPLAYER_INFO = 1013;//播放器加载网络视频信息
    private final int MSG_NEPLAYER_QUEUE = 1014;//播放过程无网络
    private final int MSG_TEST_COUNT_DOWN = 1015;//测试倒计时更新
    private final int MSG_JOIN_ROOM_RETRY = 1016;//5秒后尝试重新进入课程
    private final int MSG_OPERATE_CHATMESSAGE = 1017;//消息列表变化
    /**
     * Posted 30 seconds after a weak-connection notice in video mode. Each time it is handled it
     * posts itself again for another 30 seconds and rebuilds the player, so reconnecting repeats
     * until onPrepared removes it.
     */
    private final int MSG_VIDEO_CONNECTING_COUNT_DOWN = 2001;//视频播放网络卡顿 重新连接 倒计时
    /**
     * Unlike the other MSG_ codes this one is a fixed static value, and the others must
     * avoid it.
     */
    private static final int MSG_LOGIN_IM_TIMEOUT = 1020;//连接im超时

    /**
     * NO_SHOWING is passed to hideLandscapeViews, whose case 1 hides both the chat panel and the
     * top and bottom bars.
     */
    private final int NO_SHOWING = 1;//不显示任何提示
    private static final int SHOW_BRAKE = 1;//显示网络卡顿提示
    private static final int SHOW_TEACHER_NOT_IN = 2;//显示老师不在提示
    private final int SHOW_RES_DEFAULT_VALUE = -1;//没有有效的资源ID时显示的值

    /**
     * Request code checked in onActivityResult. The bundle keys read there (sendcontent, isShutUp,
     * sendBtn, msgBtn) are the same ones the LiveRoomCoverDialog listener in onEditClickListener
     * reads.
     */
    private static final int CODE_COVER_RESULT = 20;

    //在socket加入的Room，与当前讲座记录不同，
    //当前讲座无熟，房间有数据或有更新时，此变量为空，
    //更新讲座信息成功后，赋值给当前讲座信息记录
    private String mCurLiveId;

    /**
     * Test overlay. It holds the remaining-time text, the submitted/joined count, the container
     * and the background image. getCurrenTestData shows it, and the test countdown or a finished
     * test hides it again.
     */
    private TextView mTestCountDown;
    private TextView mTestPeople;
    private LinearLayout mTestBackgroundLL;
    private ImageView mTestBgIV;

    private RelativeLayout mRlBottomPortrait;

    //测试页面结束时间
    private long mTestRestTime;
    /**
     * True when live info reports a running test (event type 3). getCurrenTestData then seeds the
     * countdown from the exam duration instead of the total test time. It also treats a zero
     * duration with every joined user submitted as the end of the test.
     */
    private boolean mIsTesting = false;

    private String mTeacherName;
    /**
     * Every teacher command in handleChatMsg and dealIMMessage compares its sender against this id
     * as a string. Commands from any other user are ignored.
     */
    private int mTeacherUserId;

    /**
     * A new dialog is created for each test. The previous one has its handler removed and is
     * dismissed first, and onDestroy removes the handler of the last one.
     */
    TestWebDialog testWebDialog;
    /**
     * Display width captured in initView. Returning to portrait uses it to restore the 16:9 height
     * of the lecture region.
     */
    private int mScreenwidth = 0;

    /**
     * Shown by checkOrder when an order already exists. Its look button opens OrderDetailActivity
     * with mOrderId, using type 4 once checkOrder has set mIsSend.
     */
    private CircleInviteDialog mDialog;

    private WxShareWindow mWxShareWindow;

    /**
     * Shown by the share button for a lecture that is searchable but not public. Its OK button
     * opens the share window anchored on the clicked view.
     */
    private SharePointDialog mSharePointDialog;

    /**
     * Set to false at the start of each IM login and to true by either login callback. The
     * MSG_LOGIN_IM_TIMEOUT handler schedules a retry only while it is still false, so a late
     * callback does not start a second retry.
     */
    private boolean mLoginIMCallbackReceived = false;
    /**
     * Incremented by each tryJoinGroup call and reset only by onJoinGroupSuccess. retryJoinGroup
     * gives up and shows the failure dialog once it reaches the maximum passed in.
     */
    private int mJoinGroupRetryCount = 0;

    /**
     * On connection the service is stored with its reminders turned off; on disconnection the
     * field is cleared. getLectureResList uses the service directly, so it relies on the binding
     * from onCreate having connected by the time the resource list returns.
     */
    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
            mDownloadService.setNeedRemind(false);
        }
    };
    /**
     * Set in onCreate when the intent lacks a title, description or cover. The live-info handler
     * reloads the cover once for a non-member and then clears the flag.
     */
    private boolean mNeedRefreshCover = false;

    /**
     * Exit confirmation shown by the back key and the back button in portrait. Its OK path leaves
     * the room; its cancel path restarts the idle timer.
     */
    private PointDialog pointDialog;
    /**
     * Helper that receives this activity's views and handler in onCreate. Here it is used to pick
     * the resource file to show (selectView with a sub-path, or null for none), to send IM text,
     * enter, leave, like and question messages, and to start lecture downloads.
     */
    private SynchronizePlay synPlay = new SynchronizePlay();
    /**
     * This list is created with the object. The views stay null until assigned, so a callback
     * that arrives earlier must not touch them.
     */
    private List<PagerItem> mTab = new ArrayList<>();

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    LectureDetailFragment mDetailFragment;
    LectureComunicationFragment mComunicationFragment;
    LectureQuestionsFragment mQuestionsFragment;
    LectureCommentFragment mCommentFragment;
    /**
     * Arguments for the detail fragment, built in initView from the intent extras and the lecture
     * state.
     */
    private Bundle mDetailBundle;
    /**
     * Question view. It is shown by showQuestion and setQuestion and hidden whenever a slide is
     * selected.
     */
    private QuestionDetails mQuestionDetails;

    /**
     * One list shared by the portrait communication fragment and the landscape chat view, which
     * both receive it after the group join. dealIMMessage appends to it, onSendAgain removes from
     * it, and the view for the current orientation is told to refresh.
     */
    private List<IMMessgeBean> mChatMessages;

    /**
     * Three queues for time-synced commands. mInsertChatMsgList holds messages that arrived ahead
     * of the stream. mAllChatMsgList holds them ordered by send time until their media time comes.
     * mOperateChatMsgList holds released ones waiting for handleChatMsg. mThread touches all three
     * only while holding mChatMsgLock.
     */
    private List<IMMessgeBean> mOperateChatMsgList = new ArrayList<IMMessgeBean>();
    private List<IMMessgeBean> mAllChatMsgList = new ArrayList<IMMessgeBean>();
    private List<IMMessgeBean> mInsertChatMsgList = new ArrayList<IMMessgeBean>();
    private final Object mChatMsgLock = new Object();
    /**
     * 500 ms. It is both the interval asked of the player's real-time listener and the release
     * window in returnFirstAdd. Example: stream at 10000, message media time 10300: the difference
     * of 300 is under 500, so the message is released. At media time 9000 the difference is -1000,
     * below -500, so the message is dropped unless isTelLine is set.
     */
    private long mCallBackTime = 500l;

    /**
     * Last log line the server accepted. addLog skips a line equal to it, and because it changes
     * only on success, a line whose upload failed is sent again next time.
     */
    private String mLogInfo;
    /**
     * Written by parseMsgToJson and read straight after by makePushMsgRead. Both use this shared
     * field, so the parse and the read must stay next to each other.
     */
    private JSONObject mPushJson;

    private DownloadSourceService mDownloadService;
    /**
     * Result of bindService. unbindResDownloadService unbinds only when it is true.
     */
    private boolean mDownloadServiceBind;

    /**
     * mTimer is created by startTime and cleared by stopTimer, both under mTimerLock. The timer
     * task checks it under the same lock, so a tick that runs after stopTimer does nothing.
     */
    private Timer mTimer;
    private final Object mTimerLock = new Object();
    /**
     * Sign-up state from live info. When it is 1, arrival of the resource list starts the lecture
     * download.
     */
    private int mSignupFlag = 0;
    /**
     * 1 means the user belongs to the circle, 0 means not. It starts at 1, is set from live info
     * and becomes 1 on APPLY_JOIN_CIRCLE_SUCCESS. While it is 0, liking, sending chat and reacting
     * to network changes are refused.
     */
    private int mJoinCircleFlag = 1;
    /**
     * Set by the first 404 message, from any sender. From then on, each incoming IM message
     * restarts the video if the player is not playing.
     */
    private boolean isDealStartMsg = false;
    /**
     * Last message passed to handleChatMsg. mThread compares the next queued message against it.
     * While it is null, the next message is judged by stream time alone; it is set back to null
     * when the teacher leaves (904).
     */
    private IMMessgeBean mLastIMMsg = null;

    /**
     * SHOW_CHAT_CONTENT and SHOW_INPUT_MANAGER must differ, or the state they mark becomes
     * ambiguous.
     */
    private final int SHOW_CHAT_CONTENT = 2;
    private final int SHOW_INPUT_MANAGER = 3;
    private int mMinId = 0;
    private boolean mHasMoreData = true;
    /**
     * Despite the constant-style name, this is a mutable instance field.
     */
    private int CHAT_MSG_PAGE_SIZE = 20;
    /**
     * Stops a second order check while one request is in flight; both callbacks clear it.
     * checkOrder sets mIsSend, and the success path fills mOrderId for the invite dialog.
     */
    private boolean mIsCheckOrdering = false;
    private String mOrderId = "";
    private boolean mIsSend = false;

    /**
     * mCircleGoodsId, mCircleLogo and mCircleNameStr come from the intent and only go into the
     * detail bundle. mCircleName is looked up in mCircleList by mCircleId for sharing.
     */
    private long mCircleGoodsId;
    private int mCircleId;
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private String mCircleLogo;
    private String mCircleNameStr;
    private String mCircleName = "";

    /**
     * Player real time in milliseconds. The real-time listener writes it and mThread reads it,
     * hence volatile.
     */
    private volatile long mCurrentStreamTime;
    private String mExamId;
    private long mGoodsId;
    private String mImToken;
    private String mLectureCoverUrl;
    private String mLectureDesc;
    private String mLectureId;
    /**
     * List position from the intent. It is passed back in every LectureBroadcast update so the
     * caller can update that row.
     */
    private int mLecturePosition;
    /**
     * Seconds until class starts. getLiveInfo divides the server's milliseconds by 1000, and each
     * MSG_COUNT_DOWN tick decrements it first. Example: 65000 ms gives 65, and the 65th tick
     * brings it to 0 and takes the start branch. Setting it to 0 makes the next tick start the
     * class.
     */
    private long mLectureRestTime;
    private String mLectureStartTime;
    /**
     * Comes from the intent (default 2) and then from live info. States 2 and 3 make the teacher's
     * absence show the teacher-not-in image, 3 also marks the lecture as not started on entry, and
     * 6 in live info quits the room.
     */
    private int mLectureState;
    private String mLectureTitle;
    private long mLiveStartTime;
    private double mPrice;
    private double mPromotionPrice;
    /**
     * Together with mSearchFlag this picks the share behaviour: both 0 gives a private-lecture
     * toast, searchable but not public opens the share dialog, and both 1 opens the share window
     * directly. Removal from the circle is handled only unless both are 1.
     */
    private int mPublicFlag;
    private String mQqIMId;
    private String mRoomId;
    /**
     * Ids counted as present. The join path of changePersonNum skips ids already listed, so a
     * repeated join message does not raise the count.
     */
    private List<String> mRoomUserIds;
    /**
     * Stream address from live info, replaced by mVideoUrl in video mode. startLive passes it with
     * setVideoPath and startVideoLive with setVideoURI.
     */
    private String mRtmpPullUrl;
    private int mSearchFlag;
    /**
     * This user's learning-time record. It is saved locally every 30 watched seconds and when a
     * quit report fails, and deleted after a successful quit report.
     */
    private UserEventState mUserEventState;
    private int mVideoCurrentPosition;
    /**
     * Counts short forward steps of the stream clock while isTelLine is set.
     */
    private int saveTimeNum;

    /**
     * Each MSG_JOIN_ROOM_RETRY decrements it before checking. Starting at 5, the fifth retry
     * message brings it to 0; pending retries and login timeouts are then removed and, unless in
     * video mode, the failure dialog is shown.
     */
    private int mJoinRoomRetryTimes = 5;//失败后重试次数
    /**
     * From live info. showOtherImg changes it for type 2, and a teacher leave message clears it.
     * The resource-list handler shows a slide only when it is true.
     */
    private boolean mTeacherIsExist = false;
    /**
     * 使用硬解码
     */
    private boolean mHardware = false;

    /**
     * 开启后台播放音频
     */
    private boolean mEnableBackgroundPlay = true;
    private boolean pauseInBackgroud = false;
    private String mVideoUrl = "";
    /**
     * Counters for the buffering check. Only mC1 is compared: it counts buffering starts and is
     * reset on prepare and on buffering end.
     */
    private int mC1 = 0;
    private int mC2 = 0;
    private int mC3 = 0;
    private boolean mFirstPullStreamingSucc = false;
    //重新开启直播标志
    private boolean mKeepPullStreamingFlag = false;
    //1:未播放 2:播放开始 3:播放成功 4:播放失败 5:已经断开
    private int mCurrentLiveState = 1;
    /**
     * Set only when changeVideoStatus paused a playing mVideoView, so a later resume restarts only
     * what that method paused.
     */
    private boolean mIsNeedPlay = false;
    /**
     * Starts at 1, which equals Configuration.ORIENTATION_PORTRAIT, and is updated in
     * onConfigurationChanged. Chat refreshes, taps and the back key branch on it.
     */
    private int mCurrentOrientation = 1;
    /**
     * Overwritten in initView with the 16:9 height computed there.
     */
    private int mFlLectureRegionHeightPortrait = 210;
    /**
     * True once the IM group has been joined. sendText and onSendAgain refuse to send while it is
     * false.
     */
    private boolean mIsJoinMuc = false;
    /**
     * True after the IM login succeeds. A join retry then only reapplies to the group through
     * loginIMRoom instead of logging in again.
     */
    private boolean isJoinIM = false;
    /**
     * Slide to show, taken from live info or from the teacher's 401 command; -1 means none. Every
     * return to slides passes these two values to showLectureResource.
     */
    private int mNeedShowSourceId = -1;
    private int mNeedShowPageNum = -1;
    /**
     * Set when live info reports a question. While it is not -1, the countdown end and the
     * resource-list arrival leave the question view in place.
     */
    private long mNeedShowQuestionId = -1;
    /**
     * mLikeFlag 0 means not yet liked. isLikeBeing blocks a second like request while one is in
     * flight. mPraiseNum is the shown like count.
     */
    private int mLikeFlag = 0;
    private boolean isLikeBeing = false;
    private int mPraiseNum = 0;
    /**
     * "1" asks the statistics request for first-time setup of the countdown; the first answer sets
     * it to "0", and it returns to "1" when a test ends.
     */
    private String mFirstFlag = "1";
    /**
     * Event running when the room was entered, from live info. 1 loads a question, 2 shows the
     * break image, 3 starts the test overlay, and 0 means none.
     */
    private int mEventType = 0;
    /**
     * Watched seconds counted on the timer thread and read on the main thread by setQuitLive and
     * updateUserEventState, hence volatile.
     */
    private volatile int seconds = 0;
    /**
     * Set by the teacher's 405 message. The quit report then sends a learning time of 0, and the
     * end of a phone call no longer restarts the stream.
     */
    private boolean isLiveEnd = false;
    /**
     * Keeps repeated exit taps from starting several exits. Both callbacks of the quit request
     * clear it.
     */
    private boolean isExiting = false;
    /**
     * Online count. The leave paths never let it drop below 1.
     */
    private int mPersonNum = 0;
    private int mJoinNumber = 0;
    /**
     * Set by updateMember after joining the group. From then on, exits send a leave message
     * (except for observers) and quit the group before finishing.
     */
    private boolean mIsUpdateMember = false;
    /**
     * Type last passed to showOtherImg. A teacher join hides the pause image only when this is 2.
     */
    private int mShowType = 0;
    /**
     * True when live info gives an external URL, or style 2 with a stream URL. Such a live plays
     * only video, so no slide resources are loaded and the failure dialog for exhausted retries is
     * skipped.
     */
    private boolean mIsVideo = false;
    /**
     * False from startVideoLive until onPrepared. videoStreamStart and videoStreamPause call the
     * player only once it is true.
     */
    private boolean mIsPrepared = false;

    /**
     * Last pause or resume wish from videoStreamPause or videoStreamStart. onPrepared applies it,
     * so a call that arrives while loading still keeps playback paused.
     */
    private boolean mIsNeedPause = false;
    /**
     * mThreadFlag ends mThread's loop. mIsRemoving is set by every real-time callback and asks for
     * a release pass. mIsAdding asks for a merge of pending inserts. All three are written on
     * other threads, hence volatile.
     */
    private volatile boolean mThreadFlag = true;
    private volatile boolean mIsRemoving = false;
    private volatile boolean mIsAdding = false;
    private boolean mIsHaveBroadcast = false;//是否有广播
    /**
     * True when the lecture had not started on entry. releaseActivity then sends a state-0 update
     * only if the countdown reached zero.
     */
    private boolean mIsNoStart = false;
    /**
     * Set by joinMucChat for mXmppThread to pick up; that thread clears it after one reaction.
     * mXmppThreadFlag ends the thread's loop.
     */
    private boolean mIsNeedJoin = false;
    private boolean mXmppThreadFlag = true;

    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
        @Override
        public void onShown() {
            mVideoView.invalidate();
        }
    };
    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {
        @Override
        public void onHidden() {
        }
    };

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * every case runs on the main thread. Some names declared further down share codes with MSG_
     * constants, so their messages land in the same cases.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The stream started, so reminders to watch this lecture are deleted, the learning
                // timer starts if not running, and the state becomes 3.
                case MSG_NEPLAYER_PREPARED:
                    if (mTimer == null) {
                        startTime();
                    }

                    List<Remind> reminds = RemindDao.getInstance().queryByTypeAndLectureId(mLoginUser.getUserId(),
                            PushType.TYPE_WATCH_LIVE, mLectureId);

                    if (reminds != null && reminds.size() > 0) {
                        for (int i = 0; i < reminds.size(); i++) {
                            AlarmController.deleteAlarmById(LiveRoomActivity.this, reminds.get(i).getId());
                        }
                    }

                    mFirstPullStreamingSucc = true;
                    if (mEnableAudioQueueCheck) {
                        mC1 = mC2 = mC3 = 0;
                        sendNEQueueCheckMsg();
                        Log.e("MSG_NEPLAYER_PREPARED: ", "sendNEQueueCheckMsg");
                    }
                    mCurrentLiveState = 3;
                    hideNetworkRemind();
                    // A sign-up bar still showing means the countdown has not finished. Clearing
                    // the pending tick and setting the rest time to 0 makes the next tick take the
                    // start branch.
                    if (mDetailFragment != null && mDetailFragment.isSignUpBarShowed()) {
                        clearCountdownMsg();
                        mLectureRestTime = 0;
                        sendCountdownMsg();
                    }
                    break;
                // Playback restarts only when mKeepPullStreamingFlag is set; otherwise state 1
                // lets a later startLive run.
                case MSG_NEPLAYER_COMPLETION:
                    if (mKeepPullStreamingFlag) {
                        startLive();
                    } else {
                        mCurrentLiveState = 1;
                    }
                    break;
                // The timer stops so time without a stream is not counted. The state must return
                // to 1, because startLive returns early in states 2 and 3.
                case MSG_NEPLAYER_ERROR:
                    stopTimer();
                    mCurrentLiveState = 1;
                    if (mKeepPullStreamingFlag) {
                        startLive();
                    }
                    break;
                case MSG_NEPLAYER_INFO:
                    int playerMsg = msg.getData().getInt("NE_PLAYER_MSG");
                    Log.i("aaa", "playerMsg:" + playerMsg);
                    // 701 and 702 are the codes onInfo logs as buffering start and end. With
                    // checking on and MAXIMUM_CRITICAL_VALUE_C1 at 3, the third 701 with no 702 in
                    // between, while playing (state 3 or 5), sets state 4 and shows the notice; a
                    // 702 then only resets the count.
                    if (playerMsg == 701) {
                        if (mEnableAudioQueueCheck) {
                            mC1++;
                            mC2 = mC3 = 0;
                            if (mCurrentLiveState == 3 || mCurrentLiveState == 5) {
                                if (mC1 >= MAXIMUM_CRITICAL_VALUE_C1) {
                                    mCurrentLiveState = 4;
                                    showNetworkRemind(4);
                                }
                            }
                        } else {
                            showNetworkRemind(4);
                        }
                    } else if (playerMsg == 702) {
                        if (mEnableAudioQueueCheck) {
                            mC1 = 0;
                        } else {
                            hideNetworkRemind();
                        }
                    }
                    break;
                case MSG_NEPLAYER_QUEUE:
                    if (mCurrentLiveState != 4 && mCurrentLiveState != 3) {
                        int liveState = mCurrentLiveState;
                    }
                    break;
                // The message posts itself again first, then the view is destroyed and rebuilt.
                // The init flag must be false for initNELiveView to run, and the state must be 1
                // for startLive to proceed.
                case MSG_VIDEO_CONNECTING_COUNT_DOWN:
                    mHandler.removeMessages(MSG_VIDEO_CONNECTING_COUNT_DOWN);
                    mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CONNECTING_COUNT_DOWN, 30 * 1000);
                    mNEVideoView.destroy();
                    mHasInitNEVideoView = false;
                    initNELiveView();
                    mCurrentLiveState = 1;
                    startLive();
                    break;
                // Runs 5 seconds after the last delaySendNoOperationMsg. In landscape the bars are
                // hidden unless the chat panel is open; in portrait the top bar and the like row
                // are hidden.
                case MSG_NO_OPERATION:
                    if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (mFlChatContent.getVisibility() != View.VISIBLE) {
                            hideLandscapeViews(NO_SHOWING);
                        }
                    } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        hidePortraitTopAndBottomLayout();
                    }
                    break;
                // Only a login with no callback yet counts as timed out. The retry then goes
                // through the full login, because isJoinIM is cleared.
                case MSG_LOGIN_IM_TIMEOUT:
                    if (!mLoginIMCallbackReceived) {
                        Log.e("ddd", "loginIm timeout after 30s, retrying...");
                        isJoinIM = false;
                        mHandler.sendEmptyMessageDelayed(MSG_JOIN_ROOM_RETRY, 5 * 1000);
                    }
                    break;
                // Polls once a second until progress reaches 100. Integer.valueOf needs mCurLiveId
                // to be numeric and throws NumberFormatException otherwise.
                case CHECK_RESOURCE_DOWNLOAD_STATUS:
                    if (mDownloadService != null) {
                        int downloadProgress = mDownloadService.getLectureDownloadProgress(Integer.valueOf(mCurLiveId));
                        if (downloadProgress >= 100) {
                            clearResDownloadCheckMsg();
                            Log.i("aaa", "live_percent:finish");
                        } else {
                            Log.i("aaa", "live_percent:" + String.valueOf(downloadProgress) + "%");
                            sendResDownloadCheckMsg();
                        }
                    }
                    break;
                // A non-member gets the cover and the join bar in place of the sign-up bar. A
                // member gets the sign-up bar before class, the countdown and the IM login.
                case MSG_LIVE_INFO_RECEIVED:
                    if (mJoinCircleFlag == 0) {
                        mBufferingLl.setVisibility(View.GONE);
                        if (mNeedRefreshCover) {
                            mNeedRefreshCover = false;
                            if (!StringUtils.isEmpty(mLectureCoverUrl)) {
                                String url = StringUtils.getFullUrl(mLectureCoverUrl);
                                ImageLoader.getInstance().displayImage(url, mPhotoIV);
                            }
                        }

                        mPhotoIV.setVisibility(View.VISIBLE);
                        if (mDetailFragment != null) {
                            mDetailFragment.showSignUpBar(false);
                            mDetailFragment.showJoinCircleBar(true);
                        }
                    } else if (mJoinCircleFlag == 1) {
                        if (mLectureRestTime > 0 && mDetailFragment != null) {
                            mDetailFragment.updateSignUpState(mSignupFlag);
                            mDetailFragment.showSignUpBar(true);
                        }

                        // The countdown starts even when the rest time is already 0: the first
                        // tick then brings it to -1 and starts playback.
                        sendCountdownMsg();
                        loginAndJoinIM();

                    }
                    break;
                // The constant comes from SynchronizePlay, which receives this handler in
                // onCreate. arg1 1 pauses both players and marks isTelLine; arg1 0 resumes them
                // unless the live has ended, in which case handleMessage simply returns.
                case SynchronizePlay.MESSAGE_PHONE_STATE:
                    int ignoreData = msg.arg1;
                    if (ignoreData == 1) {
                        changeVideoStatus(true);
                        videoStreamPause();
                        isTelLine = true;
                    } else if (ignoreData == 0) {
                        if (isLiveEnd) {
                            return;
                        }
                        changeVideoStatus(false);
                        videoStreamStart();
                    }

                    break;
                case MSG_COUNT_DOWN:
                    // Pre-decrement: the tick that brings the value to 0 or below ends the
                    // countdown, and any positive value schedules another tick one second later.
                    if (--mLectureRestTime > 0) {
                        sendCountdownMsg();
                    } else {
                        if (mDetailFragment != null) {
                            mDetailFragment.showSignUpBar(false);
                        }
                        if (mJoinCircleFlag == 1) {
                            if (mViewPager.getCurrentItem() != 1) {
                                mViewPager.setCurrentItem(1);
                            }
                        }
                        // A question from live info stays on screen, so the stream or slides are
                        // not started.
                        if (mNeedShowQuestionId != -1) {
                            Log.e("MSG_COUNT_DOWN：", "   mNeedShowQuestionId  " + mNeedShowQuestionId);
                            break;
                        }
                        // Video mode rebuilds the player only when it is not already playing.
                        // Otherwise the stream is pulled only if the view exists, with the keep
                        // flag set so completion and errors restart it.
                        if (mIsVideo) {
                            mNEVideoView.setVisibility(View.VISIBLE);
                            mPhotoIV.setVisibility(View.GONE);
                            if (!mNEVideoView.isPlaying()) {
                                mNEVideoView.destroy();
                                mHasInitNEVideoView = false;
                                initNELiveView();
                                startVideoLive();
                            }
                        } else {
                            if (mHasInitNEVideoView) {
                                mKeepPullStreamingFlag = true;
                                startLive();
                            }
                        }
                    }
                    break;
                // A member who signed up starts the lecture download. A question, a break image or
                // a running test keeps the current content. Otherwise, after class has started and
                // with the teacher present, the recorded slide is shown.
                case MSG_RES_LIST_RECEIVED:
                    if (mSignupFlag == 1) {
                        if (synPlay != null) {
                            synPlay.addLectureDownloadTask();
                        }
                    }

                    if (mNeedShowQuestionId != -1) {
                        break;
                    }
                    if (mEventType == 2 || mEventType == 3) {
                        mBufferingLl.setVisibility(View.GONE);
                        break;
                    }
                    if (mEventType == 1) {
                        mBufferingLl.setVisibility(View.GONE);
                        break;
                    }
                    if (mLectureRestTime <= 0) {
                        if (mTeacherIsExist
                                && (mEventType != 0 || mNeedShowSourceId != -1 || mNeedShowPageNum != -1)) {
                            showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                        } else {
                            mBufferingLl.setVisibility(View.GONE);
                        }
                    } else {
                        mBufferingLl.setVisibility(View.GONE);
                    }

                    break;
                // arg1 and arg2 are 0 on the self-posted ticks. They carry submitted and joined
                // counts on the message getCurrenTestData posts under UPDATE_TEST_STATISTICS,
                // which shares this code.
                case MSG_TEST_COUNT_DOWN:
                    int showResSourceId = msg.arg1;
                    int showResPageNum = msg.arg2;
                    if (mTestRestTime > 0) {
                        mTestRestTime--;
                        TimeUtils timeUtils = new TimeUtils();
                        // Subtracts 28800 seconds before formatting and shows the text from its
                        // fourth character on. getCurrenTestData formats its first value the same
                        // way.
                        String strTime = timeUtils.time_long_to_hms_str(mTestRestTime * 1000 - 28800 * 1000);
                        mTestCountDown.setText(strTime.substring(3));
                        if (mTestRestTime > 0) {
                            mHandler.sendEmptyMessageDelayed(MSG_TEST_COUNT_DOWN, 1000);
                        }
                        // Every tenth second, including the tick that reaches 0, refreshes the
                        // statistics. Once the countdown is over, that refresh posts the counts
                        // back here five seconds later.
                        if (mTestRestTime % 10 == 0) {
                            getCurrenTestData();
                        }
                    } else {

                        // Equal counts, for example 30 submitted of 30 joined, end the test and
                        // return to slides. With 28 of 30 the statistics are requested again and
                        // return after another five seconds.
                        if (showResSourceId == showResPageNum) {
                            mFirstFlag = "1";
                            mIsTesting = false;
                            mHandler.removeMessages(MSG_TEST_COUNT_DOWN);
                            mTestBackgroundLL.setVisibility(View.GONE);
                            mPhotoIV.setVisibility(View.VISIBLE);
                            mTestBgIV.setVisibility(View.GONE);
                            showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                        } else {
                            getCurrenTestData();
                        }
                    }
                    break;
                case MSG_JOIN_ROOM_RETRY:
                    Log.e("........err: ", "MSG_JOIN_ROOM_RETRY");
                    mJoinRoomRetryTimes--;
                    // The retry budget is used up: pending retries and the login timeout are
                    // removed so no further attempt starts.
                    if (mJoinRoomRetryTimes == 0) {
                        if (mHandler.hasMessages(MSG_JOIN_ROOM_RETRY)) {
                            mHandler.removeMessages(MSG_JOIN_ROOM_RETRY);
                        }
                        if (mHandler.hasMessages(MSG_LOGIN_IM_TIMEOUT)) {
                            mHandler.removeMessages(MSG_LOGIN_IM_TIMEOUT);
                        }
                        if (!mIsVideo) {
                            showLiveFailedDialog();
                        }

                    } else {
                        // After a successful login only the group join is repeated; otherwise the
                        // full login runs again.
                        if (isJoinIM) {
                            loginIMRoom();
                        } else {
                            loginAndJoinIM();
                        }
                    }
                    break;
                // Handles the head of the released queue. handleChatMsg removes it and schedules
                // the next one by the gap between their media times.
                case MSG_OPERATE_CHATMESSAGE:
                    synchronized (mChatMsgLock) {
                        if (mOperateChatMsgList.size() == 0) {
                            return;
                        }
                        handleChatMsg(mOperateChatMsgList.get(0));
                    }
                    break;
            }

        }
    };

    // Releases queued chat messages in step with the stream time and merges newly inserted ones
    private Thread mThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Each pass either runs a release pass, after a real-time tick set mIsRemoving, or
            // merges pending inserts into the ordered list.
            while (mThreadFlag) {
                if (mIsRemoving) {
                    synchronized (mChatMsgLock) {
                    int isAdd = 0;
                    // Judges the head message against the previous one. A message sent earlier
                    // than the previous one is dropped. If its media time went backwards it is
                    // judged by stream time alone. Otherwise the send-time gap in seconds times
                    // 1000 is compared with the media-time gap in milliseconds.
                    while (mAllChatMsgList.size() > 0) {
                        Log.e("ccc", "realTime:" + mCurrentStreamTime + "----mediaTime:"
                                + mAllChatMsgList.get(0).getMediaTime() + "--type:" + mAllChatMsgList.get(0)
                                .getType());
                        long mediaTimeDValue = mAllChatMsgList.get(0).getMediaTime() - mCurrentStreamTime;
                        IMMessgeBean imMessageBean = mAllChatMsgList.get(0);
                        if (mLastIMMsg == null) {
                            isAdd = returnFirstAdd(mediaTimeDValue, imMessageBean);
                            if (isAdd != 0) {
                                continue;
                            }
                            break;
                        } else {
                            // Example: previous sent at 100 with media 40000, head sent at 103
                            // with media 43200, gives 3000 - 3200 = -200. That is within 1000, so
                            // the head is judged by stream time. With media 47000 the result is
                            // -4000, the pass stops and the head stays in place.
                            long timesendDValue = imMessageBean.getTimeSend() - mLastIMMsg.getTimeSend();
                            long timeMessageDValue = imMessageBean.getMediaTime() - mLastIMMsg.getMediaTime();
                            long timeDValue = timesendDValue * 1000 - timeMessageDValue;
                            if (timesendDValue < 0) {
                                mAllChatMsgList.remove(0);
                                continue;
                            }
                            if (timeMessageDValue < 0) {
                                isAdd = returnFirstAdd(mediaTimeDValue, imMessageBean);
                                if (isAdd != 0) {
                                    continue;
                                }
                                break;
                            } else {
                                if (Math.abs(timeDValue) <= 1000) {
                                    isAdd = returnFirstAdd(mediaTimeDValue, imMessageBean);
                                    if (isAdd != 0) {
                                        continue;
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // A release happened, so the main thread is asked to start handling the
                    // released queue.
                    if (isAdd > 0) {
                        mHandler.sendEmptyMessage(MSG_OPERATE_CHATMESSAGE);
                    }
                    // The pass is over. Inserts that arrived meanwhile are merged on the next
                    // loop.
                    mIsRemoving = false;
                    if (mInsertChatMsgList.size() > 0) {
                        mIsAdding = true;
                    }
                    }
                } else if (mIsAdding) {
                    // Merging stops as soon as a new real-time tick asks for removal, and the
                    // remaining inserts wait for a later pass.
                    synchronized (mChatMsgLock) {
                    if (mInsertChatMsgList.size() > 0) {
                        for (int i = 0; i < mInsertChatMsgList.size(); i++) {
                            if (!mIsRemoving) {
                                insertChatMsg(mInsertChatMsgList.get(i));
                            } else {
                                break;
                            }
                        }
                    }

                    mIsAdding = false;
                    }
                }
            }
        }
    });
    /**
     * Registered in onCreate for resource, circle and IM actions. Resource actions only change the
     * buffering prompt or the shown file; IM actions pass messages and state changes on to the
     * methods that handle them.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() must not be null for these equals checks.
            if (intent.getAction().equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                String resourcePath = intent.getStringExtra(Constants.RES_SUB_PATH);
                Log.e("RESOURCE_DOWNLOAD_ACTION ",resourcePath);
                synPlay.selectView(resourcePath);
                mBufferingLl.setVisibility(View.GONE);
            } else if (intent.getAction().equals(Constants.RESOURCE_EXIST)) {
                mBufferingLl.setVisibility(View.GONE);
            } else if (intent.getAction().equals(Constants.RESOURCE_NO_EXIST)) {
                if (!mIsVideo){
                    mBufferingLl.setVisibility(View.VISIBLE);
                }

            } else if (intent.getAction().equals(Constants.RESOURCE_PATH_NO_EXIST)) {
                mBufferingLl.setVisibility(View.GONE);
                if (!mIsVideo) {
                    ToastUtil.showToast(LiveRoomActivity.this, R.string.get_resources_is_null);
                }

            } else if (intent.getAction().equals(Constants.APPLY_JOIN_CIRCLE_SUCCESS)) {
                // Joining the circle switches to the member path the live-info handler takes, and
                // also restarts the stream if the player view exists.
                mJoinCircleFlag = 1;
                if (mLectureRestTime > 0 && mDetailFragment != null) {
                    mDetailFragment.updateSignUpState(mSignupFlag);
                    mDetailFragment.showSignUpBar(true);
                }
                sendCountdownMsg();
                loginAndJoinIM();
                if (mHasInitNEVideoView) {
                    mKeepPullStreamingFlag = true;
                    startLive();
                }
            } else if (intent.getAction().equals(Constants.IM_TEXT_MESSAGE)) {
                // Text and custom IM messages both go through dealIMMessage.
                IMMessgeBean imMessageBean = (IMMessgeBean) intent.getSerializableExtra("message");
                dealIMMessage(imMessageBean);
            } else if (intent.getAction().equals(Constants.IM_CUSTOM_MESSAGE)) {
                IMMessgeBean imMessageBean = (IMMessgeBean) intent.getSerializableExtra("message");
                dealIMMessage(imMessageBean);
            } else if (intent.getAction().equals(Constants.IM_MESSAGE_STATE_UPDATE)) {
                // Updates the send state of one chat message, matched by id.
                String messageId = intent.getStringExtra("msgId");
                int state = intent.getIntExtra("messageState", 0);
                onIMMessageSendStateChange(state, messageId);
            } else if (intent.getAction().equals(Constants.IM_ON_FORCE_OFFLINE)) {
                // After being forced offline, the full login and group join run again.
                loginAndJoinIM();
            } else if (intent.getAction().equals(Constants.IM_ON_USER_SIGEXPIRED)) {
                // An expired signature ends in the failure dialog instead of a retry.
                showLiveFailedDialog();
            }
        }
    };

    // Retries joining the room while a join is pending
    private Thread mXmppThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Spins while the flag is set. A pending join from a user not yet entered is retried
            // through the handler after 5 seconds; then the pending flag is cleared.
            while (mXmppThreadFlag) {
                if (mIsNeedJoin) {
                    if (!mIsUpdateMember) {
                        Message msg = mHandler.obtainMessage(MSG_JOIN_ROOM_RETRY);
                        mHandler.sendMessageDelayed(msg, 5 * 1000);
                    } else {
                        mIsJoinMuc = true;
                        if (!mIsUpdateMember) {
                            updateMember();
                        }
                    }
                    mIsNeedJoin = false;
                }
            }
        }
    });

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messageId = intent.getLongExtra("messageId", -1);
            // Only operation 1 of this action is handled; the other two actions do nothing.
            if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    // A join push from this circle reloads the live info, which switches to the
                    // member path.
                    if (type == PushType.TYPE_IN_CIRCLE) {
                        PushMessage pm = PushMessageDao.getInstance().queryByMessageId
                                (messageId);
                        if (pm != null) {
                            if (pm.getFromUserId().equals
                                    (String.valueOf(mCircleId))) {
                                getLiveInfo();
                            }
                        }
                    } else if (type == PushType.TYPE_NOT_IN_CIRCLE) {
                        // A removal push from this circle, for a lecture that is not both
                        // searchable and public, tells the user and leaves. A non-observer who has
                        // entered sends a leave message and quits the group; anyone else only
                        // sends the quit report.
                        if (mSearchFlag != 1 || mPublicFlag != 1) {
                            PushMessage pm = PushMessageDao.getInstance().queryByMessageId
                                    (messageId);
                            if (pm != null) {
                                if (pm.getFromUserId().equals
                                        (String.valueOf(mCircleId))) {
                                    ToastUtil.showToast(mContext, getString(R.string.delete_member_from_circle));
                                    if (mIsUpdateMember && !mLoginUser.isObserverFlag()) {
                                        synPlay.sendLeaveRoom();
                                        deleteMember();
                                    } else {
                                        setQuitLive(true);
                                    }
                                }
                            }
                        }
                    }
                }

            } else if (intent.getAction().equals("action.ui.other.update")) {

            } else if (intent.getAction().equals("action.ui.load.finish")) {

            }
        }

    };


    /**
     * Same code as MSG_COUNT_DOWN, so clearCountdownMsg cancels the pending countdown tick.
     */
    private static final int CLEAR_COUNTDOWN_MESSAGE = 1003;

    /**
     * Handled in the download-progress case of mHandler.
     */
    private static final int CHECK_RESOURCE_DOWNLOAD_STATUS = 1111;

    /**
     * Same code as MSG_TEST_COUNT_DOWN, so messages posted under this name run that case, with
     * arg1 and arg2 carrying the counts.
     */
    private static final int UPDATE_TEST_STATISTICS = 1015;

    /**
     * Same code as MSG_NEPLAYER_QUEUE.
     */
    private static final int CHECK_NE_QUEUE_STATUS = 1014;

    //添加聊天消息
    private void addChatMessage(IMMessgeBean bean) {
        // Without time sync the message is handled at once. With it, a message is handled at once
        // when its media time is at least 300000 and already reached by the player, or when it is
        // 0 or less. Example: player at 400000, media 350000: handled now. Media 450000 or 200000:
        // queued for mThread.
        if (mConfig.NetEasyTimeSyn == 0) {
            handleChatMsg(bean);
        } else {
            if (mMediaPlayer != null && bean.getMediaTime() <= mMediaPlayer.getCurrentRealTime() && bean.getMediaTime() >= 300000
                    || bean.getMediaTime() <= 0) {
                handleChatMsg(bean);
            } else {
                synchronized (mChatMsgLock) {
                    mInsertChatMsgList.add(bean);
                }
                mIsAdding = true;
            }
        }
    }


    //信息上传
    private void addLog(final String logInfo) {
        // Empty lines are never sent.
        if (TextUtils.isEmpty(logInfo)) {
            return;
        }
        if (TextUtils.isEmpty(mLogInfo) || !mLogInfo.equals(logInfo)) {
            HashMap<String, String> parms = new HashMap<>();
            parms.put("access_token", mAccessToken);
            parms.put("userId", mLoginUser.getUserId());
            parms.put("appVer", DeviceInfoUtil.getVersionName(mContext));
            parms.put("logInfo", logInfo);

            addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ADD_LOG,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showErrorData(LiveRoomActivity.this);
                            Log.i("aaa", "onErrorResponse");
                        }
                    }, new StringJsonObjectRequest.Listener<String>() {
                @Override
                public void onResponse(ObjectResult<String> result) {
                    if (Result.defaultParser(LiveRoomActivity.this, result, true)) {
                        mLogInfo = logInfo;
                    }
                }
            }, String.class, parms));
        }
    }

    //绑定下载服务
    private void bindResDownloadService() {
        // Binds only once per activity. The service connection later supplies mDownloadService.
        if (!mDownloadServiceBind) {
            Intent intent = new Intent().setClass(mContext, DownloadSourceService.class);
            mDownloadServiceBind = mContext.bindService(intent,
                    mDownloadResServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    //改变横屏聊天View的显示状态
    private void changeLandscapeChatContentLayout(boolean chatIsShow) {
        // Any state but GONE counts as shown. When the panel is already in the wanted state
        // nothing happens, so no animation replays.
        boolean isShow = mFlChatContent.getVisibility() != View.GONE;
        //当前显示状态等于目的显示状态
        if (isShow == chatIsShow) {
            return;
        }
        if (chatIsShow) {
            mFlChatContent.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
            mFlChatContent.setVisibility(View.VISIBLE);
        } else {
            mFlChatContent.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mFlChatContent.setVisibility(View.GONE);
        }
    }

    //改变横屏顶部和底部布局的显示和隐藏状态
    private void changeLandscapeTopAndBottomLayout() {
        // Does nothing while the chat panel is shown. Otherwise it toggles the top bar and the
        // bottom input bar together, based on the top bar.
        boolean isShow = mFlChatContent.getVisibility() != View.GONE;
        if (isShow) {
            return;
        }
        if (mActionBarLL.getVisibility() != View.GONE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            mActionBarLL.setVisibility(View.GONE);
            mFullScreenBottomView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mFullScreenBottomView.setVisibility(View.GONE);
        } else {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
            mActionBarLL.setVisibility(View.VISIBLE);
            mFullScreenBottomView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
            mFullScreenBottomView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 改变在线人数
     *
     * @param eventCode  事件类型 0 进入聊天室  1 离开聊天室
     * @param chatMsgBean 聊天消息
     */
    private void changePersonNum(int eventCode, IMMessgeBean chatMsgBean) {
        // Join: a known id is ignored. updateMember passes null, which counts the user's own entry
        // without an id. A teacher joining while the teacher-not-in image is shown hides it and,
        // outside video mode, shows the recorded slide.
        if (eventCode == 0) {
            if (chatMsgBean != null && !TextUtils.isEmpty(chatMsgBean.getFromUserId())) {
                if (mRoomUserIds.size() > 0) {
                    boolean exist = false;
                    for (int i = 0; i < mRoomUserIds.size(); i++) {
                        if (chatMsgBean.getFromUserId().equals(mRoomUserIds.get(i))) {
                            exist = true;
                        }
                    }
                    if (exist) {
                        return;
                    }
                    mRoomUserIds.add(chatMsgBean.getFromUserId());
                } else {
                    mRoomUserIds.add(chatMsgBean.getFromUserId());
                }

            }
            // The same incremented count goes to both the action-bar and the portrait labels.
            int personNum = ++mPersonNum;
            mActionBarPersonNumTv.setText(String.valueOf(personNum));
            mPersonNumTv.setText(String.valueOf(mPersonNum));

            if (chatMsgBean != null) {
                if (chatMsgBean.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    if (mShowType == 2) {
                        showOtherImg(false, 2);
                        if ((mEventType != 0 || mNeedShowSourceId != -1 || mNeedShowPageNum != -1) && !mIsVideo) {
                            showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                        }
                    }
                }
            }

        } else {
            // Leave: a teacher leave with media time 0 clears all three queues and is handled at
            // once. Any other teacher leave marks the teacher absent and waits for its media time.
            // For other users the leave path needs a non-null message, since it reads the sender
            // id.
            if (chatMsgBean != null) {
                if (chatMsgBean.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    //清空当前所有的聊天内容
                    if (chatMsgBean.getMediaTime() == 0) {
                        synchronized (mChatMsgLock) {
                            mInsertChatMsgList.clear();
                            mAllChatMsgList.clear();
                            mOperateChatMsgList.clear();
                        }
                        handleChatMsg(chatMsgBean);
                    } else {
                        mTeacherIsExist = false;
                        addChatMessage(chatMsgBean);
                    }
                    return;
                }
            }
            if (mRoomUserIds.size() > 0) {
                for (int i = 0; i < mRoomUserIds.size(); i++) {
                    if (chatMsgBean.getFromUserId().equals(mRoomUserIds.get(i))) {
                        mRoomUserIds.remove(mRoomUserIds.get(i));
                        break;
                    }
                }
            }
            // Never shown below 1. Example: 1 drops to 0 and is set back to 1.
            int personNum = --mPersonNum;
            if (personNum < 1) {
                personNum = 1;
            }
            mPersonNum = personNum;
            mPersonNumTv.setText(String.valueOf(mPersonNum));
            mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
        }

    }

    //改变竖屏的title和内容聊天View布局
    private void changePortraitTopAndBottomLayout() {
        // Uses the top bar's visibility as the current state of both the top bar and the like row.
        if (mActionBarLL.getVisibility() != View.GONE) {
            hidePortraitTopAndBottomLayout();
        } else {
            showPortraitTopAndBottomLayout();
        }
    }

    /**
     * 改变网易云直播状态
     *
     * @param status 状态，true 为停止 false 为播放
     */
    private void changeVideoStatus(boolean status) {
        // Pauses only a playing view and remembers that it did, so resuming restarts only a view
        // this method paused.
        if (mVideoView.isPlaying() && status) {
            mIsNeedPlay = true;
            mVideoView.pause();
            mVideoView.manualPause(true);
        } else if (mIsNeedPlay && !status) {
            mVideoView.start();
            mIsNeedPlay = false;
            mVideoView.manualPause(false);
        }
    }

    /**
     * 选择显示聊天布局
     */
    private void changeViewOpenChat(boolean isVideo) {
        // Callers pass the shut-up flag: true switches both the portrait fragment and the
        // landscape bar to their blocked chat layout.
        if (isVideo) {
            mComunicationFragment.changeChatView(true);
            mFullScreenBottomView.changeChatView(true);
        } else {
            mComunicationFragment.changeChatView(false);
            mFullScreenBottomView.changeChatView(false);
        }
    }

    /**
     * 检查订单，已有订单时显示对话框，否则跳转订单页面
     */
    private void checkOrder(){
        // isGive is 1 and itemType 1 for this lecture and circle. The guard flag is cleared on
        // both error and response.
        if (mIsCheckOrdering) {
            return;
        }
        mIsCheckOrdering = true;
        HashMap<String, String> parms = new HashMap<>();
        parms.put("access_token", mAccessToken);
        parms.put("itemId", mLectureId);
        parms.put("itemType", String.valueOf(1));
        parms.put("circleId", String.valueOf(mCircleId));
        parms.put("isGive", "1");
        mIsSend = true;
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_HAVE_ORDER
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(LiveRoomActivity.this);
                mIsCheckOrdering = false;
            }
        }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result) {
                // Only a parsed success with data shows the existing-order dialog; any other
                // response opens the order page with the lecture's details.
                if (Result.defaultParser(LiveRoomActivity.this, result, true) && result.getData() != null) {
                    mOrderId = result.getData().getOrderId();
                    mDialog.showDialog();
                } else {
                    Intent intent = new Intent(LiveRoomActivity.this, OtherOrderActivity.class);
                    intent.putExtra("logo", mLectureCoverUrl);
                    intent.putExtra("lectureId", mLectureId);

                    intent.putExtra("liveId", mCurLiveId);
                    intent.putExtra("name", mLectureTitle);
                    intent.putExtra("lectureDesc", mLectureDesc);
                    intent.putExtra("circleId", mCircleId);

                    intent.putExtra("startTime", mLectureStartTime);
                    intent.putExtra("state", 2);
                    intent.putExtra("goodsId", mGoodsId);
                    intent.putExtra("lectureState", mLectureState);
                    intent.putExtra("price", mPrice);
                    intent.putExtra("promotionPrice", mPromotionPrice);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                mIsCheckOrdering = false;
            }
        }, OrderDetail.class, parms));
    }



    //清除课程倒计时开始的消息
    private void clearCountdownMsg() {
        // Code 1003 is the countdown tick. Callers set the rest time to 0 and post a fresh tick
        // right after.
        if (mHandler.hasMessages(CLEAR_COUNTDOWN_MESSAGE)) {
            mHandler.removeMessages(CLEAR_COUNTDOWN_MESSAGE);
        }
    }

    //清除网易排队消息
    private void clearNEQueueCheckMsg() {
        // Removes pending MSG_NEPLAYER_QUEUE messages, which share code 1014.
        if (mHandler.hasMessages(CHECK_NE_QUEUE_STATUS)) {
            mHandler.removeMessages(CHECK_NE_QUEUE_STATUS);
        }
    }

    //清除没有操作状态的消息
    private void clearNoOperationMsg() {
        if (mHandler.hasMessages(MSG_NO_OPERATION)) {
            mHandler.removeMessages(MSG_NO_OPERATION);
        }
    }

    //清除下载资源检查消息
    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(CHECK_RESOURCE_DOWNLOAD_STATUS)) {
            mHandler.removeMessages(CHECK_RESOURCE_DOWNLOAD_STATUS);
        }

    }

    /**
     * 延迟发送没有操作状态清除消息
     */
    private void delaySendNoOperationMsg() {
        // Every touch calls this, so the bars hide 5 seconds after the last interaction instead of
        // 5 seconds after the first.
        if (mHandler.hasMessages(MSG_NO_OPERATION)) {
            mHandler.removeMessages(MSG_NO_OPERATION);
        }
        Message msg = mHandler.obtainMessage(MSG_NO_OPERATION);
        mHandler.sendMessageDelayed(msg, 5000L);
    }

    //删除成员：退出聊天群组并登出IM，之后退出直播间
    private void deleteMember() {
        // Quits the IM group, then logs out. Every outcome of either step ends the same way:
        // finish for a non-member, otherwise the quit report, which finishes once it returns.
        OpenIMClient.getInstance().groupManager.quitGroup(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                if (mJoinCircleFlag == 0) {
                    finish();
                } else {
                    setQuitLive(true);
                }
            }

            @Override
            public void onSuccess(String data) {
                LoginBusiness.logout(new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {
                        if (mJoinCircleFlag == 0) {
                            finish();
                        } else {
                            setQuitLive(true);
                        }

                    }

                    @Override
                    public void onSuccess(String data) {
                        if (mJoinCircleFlag == 0) {
                            finish();
                        } else {
                            setQuitLive(true);
                        }
                    }
                });

            }
        }, mRoomId);
    }

    /*****************************************************************************************
     *                                       对讲直播部分
     *****************************************************************************************/
    private void getCommand(String command) {

        // The command is "order@page" with a 1-based order. Example: "2@5" selects page 5 of the
        // resource at index 1 and records that resource's id and page 5. A command without "@" or
        // with non-numeric parts throws.
        if (command != null) {
            int pageOrder = Integer.parseInt(command.split("@")[0]);
            int pageNum = Integer.parseInt(command.split("@")[1]);
            if (mFullIV.getVisibility() == View.VISIBLE) {
                mFullIV.setVisibility(View.GONE);
            }
            String resSource = null;
            // No matching file leaves resSource null, and selectView(null) clears the shown
            // resource.
            Map<String, String> sourcePathMap = synPlay.getLectureResourceUrl(pageOrder - 1, pageNum);
            if (sourcePathMap != null) {
                resSource = sourcePathMap.get("resSubPath");

            }

            mQuestionDetails.setVisibility(View.GONE);
            synPlay.selectView(resSource);
            mNeedShowSourceId = getSourceIdByOrder(pageOrder - 1);
            mNeedShowPageNum = pageNum;

        }
    }

    //获取当前实时测试数据
    private void getCurrenTestData() {

        // Uses mFirstFlag to tell first-time setup from a later refresh. teacherFlag is always 0,
        // and the live and exam ids identify the test.
        HashMap<String, String> parms = new HashMap<>();
        parms.put("access_token", mAccessToken);
        parms.put("examId", mExamId);
        parms.put("firstFlag", mFirstFlag);
        parms.put("teacherFlag", "0");
        parms.put("liveId", mCurLiveId);
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().TEST_STATISTICS_INFO
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(mContext, R.string.get_test_statistics_fail);

                // On failure the overlay is hidden and the flag reset only when the countdown has
                // already run out.
                mFirstFlag = "0";
                if (mFirstFlag.equals("1") || mTestRestTime <= 0) {//第一次请求测试状态或者上一次的请求倒计时为0
                    mTestBackgroundLL.setVisibility(View.GONE);
                    mFirstFlag = "1";
                    mIsTesting = false;
                }
            }
        }, new StringJsonObjectRequest.Listener<TestDetailsBean>() {
            @Override
            public void onResponse(ObjectResult<TestDetailsBean> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    // A running test ends when its remaining duration is zero or less and every
                    // joined user has submitted; the slides then return and pending test ticks are
                    // removed.
                    if (mIsTesting && (result.getData().getExamDuration() <= 0 && result.getData().getJoinNum() == result.getData().getSubmitNum())) {//测试结束
                        mIsTesting = false;
                        showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                        mHandler.removeMessages(UPDATE_TEST_STATISTICS);

                    } else {
                        TestDetailsBean testDetailsBean = result.getData();
                        // First answer: seeds the countdown (exam duration if a test was running
                        // on entry, else total time), shows the overlay over the cover, starts the
                        // per-second tick and hides the video.
                        if (mFirstFlag.equals("1")) {
                            mFirstFlag = "0";
                            if (mIsTesting) {
                                mTestRestTime = testDetailsBean.getExamDuration();
                            } else {
                                mTestRestTime = result.getData().getTestTotalTime();
                            }
                            TimeUtils timeUtils = new TimeUtils();
                            String time = timeUtils.time_long_to_hms_str(mTestRestTime * 1000 - 28800000);
                            mTestCountDown.setText(time.substring(3));
                            mPhotoIV.setVisibility(View.GONE);
                            mTestBgIV.setVisibility(View.VISIBLE);
                            mTestBackgroundLL.setVisibility(View.VISIBLE);

                            mHandler.sendEmptyMessageDelayed(UPDATE_TEST_STATISTICS, 1000);
                            stopOnlyVideo();

                        } else {
                            // Later answers post the counts back to the test countdown only after
                            // it has reached zero, five seconds later.
                            if (mTestRestTime <= 0) {
                                Message message = new Message();
                                message.what = UPDATE_TEST_STATISTICS;
                                message.arg1 = result.getData().getSubmitNum();
                                message.arg2 = result.getData().getJoinNum();
                                int time = 5000;
                                mHandler.sendMessageDelayed(message, time);
                            }
                        }
                        mTestPeople.setText(testDetailsBean.getSubmitNum() + "/" + testDetailsBean.getJoinNum());
                    }
                } else {
                    ToastUtil.showErrorNet(mContext);

                    mFirstFlag = "0";
                    if (mTestRestTime <= 0) {//上一次的请求倒计时为0
                        mTestBackgroundLL.setVisibility(View.GONE);
                        mFirstFlag = "1";
                    }

                }
            }
        }, TestDetailsBean.class, parms));
    }

    //获取当前问题
    private void getCurrentQuestion(long questionId) {

        // Loads the question reported by live info and shows it; a failure only hides the
        // buffering prompt.
        HashMap<String, String> parms = new HashMap<>();
        parms.put("access_token", mAccessToken);
        parms.put("questionId", String.valueOf(questionId));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CURRENT_QUESTION_URL
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBufferingLl.setVisibility(View.GONE);
                ToastUtil.showToast(LiveRoomActivity.this,R.string.get_resources_fail);
            }
        }, new StringJsonObjectRequest.Listener<LectureQuestion>() {
            @Override
            public void onResponse(ObjectResult<LectureQuestion> result) {
                if (Result.defaultParser(LiveRoomActivity.this, result, true)) {
                    if (result.getData() != null) {
                        LectureQuestion lectureQuestion = result.getData();
                        showQuestion(lectureQuestion);
                    }
                }
            }
        }, LectureQuestion.class, parms));
    }

    private void getLectureInfo() {
        // Fills the title, description and cover that the intent lacked.
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("lectureId", mLectureId);
        maps.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                SharedJumpInfo sharedJumpInfo = result.getData();
                if (success && sharedJumpInfo != null) {
                    mLectureTitle = sharedJumpInfo.getName();
                    mLectureDesc = sharedJumpInfo.getDescription();
                    mLectureCoverUrl = sharedJumpInfo.getUrl();

                    // The intent's title is kept; the fetched one is used only when the label is
                    // empty.
                    if (mActionBarTitleTV.getText().equals("")) {
                        mActionBarTitleTV.setText(mLectureTitle);
                    }
                    String url = StringUtils.getFullUrl(mLectureCoverUrl);
                    ImageLoader.getInstance().displayImage(url, mPhotoIV);
                    mPhotoIV.setVisibility(View.VISIBLE);

                }
            }
        }, SharedJumpInfo.class, maps));

    }

    private void getLectureResList() {
        // Loads the resource list for this lecture.
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("access_token", mAccessToken);
        maps.put("lectureId", mLectureId);
        addDefaultRequest(new StringJsonArrayRequest<LectureSource>(MyApplication.getInstance().getConfig().LECTURE_SOURCE, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mBufferingLl.setVisibility(View.GONE);
                ToastUtil.showToast(LiveRoomActivity.this, R.string.get_resources_fail);
            }
        }, new StringJsonArrayRequest.Listener<LectureSource>() {
            @Override
            public void onResponse(ArrayResult<LectureSource> result) {
                boolean suc = Result.defaultParser(LiveRoomActivity.this, result, true);
                if (suc) {
                    if (result.getData() != null) {
                        // Thread states 3 and 4 restart the download worker and start the
                        // one-second progress polling.
                        if (mDownloadService.getThreadState() == 3
                                || mDownloadService.getThreadState() == 4) {
                            mDownloadService.startWorkThread();
                            sendResDownloadCheckMsg();
                        }
                        mSourceList = new ArrayList<>();
                        mSourceList.addAll(result.getData());
                        synPlay.setmStudentSourceList(mSourceList);
                    }
                    // Posted on every parsed success, even with no data, so the handler can still
                    // hide the buffering prompt.
                    sendMsgLectureResListReceived();
                }
            }

        }, LectureSource.class, maps));
    }

    private void getLiveInfo() {
        // Fetches everything the room needs: teacher, stream and IM credentials, price,
        // membership, countdown, likes, count, current event and slide. Platform id is 2. A
        // NullPointerException anywhere in the response handling finishes the activity with a
        // toast.
        final HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("access_token", mAccessToken);
        maps.put("liveId", mCurLiveId);
        maps.put("circleId", String.valueOf(mCircleId));
        maps.put("platformID", "2");
        addDefaultRequest(new StringJsonObjectRequest<LiveInfo>(MyApplication.getInstance().getConfig().LIVE_INFO_EX_URL, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mBufferingLl.setVisibility(View.GONE);
                ToastUtil.showToast(LiveRoomActivity.this, R.string.get_resources_fail);
                Log.e("LiveRoomActivity getLiveInfo", error.getMessage(), error);

            }
        }, new StringJsonObjectRequest.Listener<LiveInfo>() {
            @Override
            public void onResponse(ObjectResult<LiveInfo> result) {
                boolean success = Result.defaultParser(LiveRoomActivity.this, result, true);
                try {
                    if (success && result.getData() != null) {
                        // State 6 reports the lecture as timed out, broadcasts state 2 and leaves;
                        // the rest of the response is still processed until the quit request
                        // returns.
                        switch (result.getData().getExample().getState()) {
                            case 6:
                                ToastUtil.showToast(mContext, "讲座已超时！");
                                LectureBroadcast.broadcastUpdateUi(LiveRoomActivity.this, mLecturePosition, mLectureId, 2, false);
                                setQuitLive(true);
                                break;
                        }
                        mDetailFragment.setLiveInfo(result.getData());
                        // 直播信息
                        mTeacherUserId = result.getData().getExample().getUserId();
                        mRtmpPullUrl = result.getData().getExample().getRtmpinurl();
                        Log.e("aaa" , "mRtmpPullUrl:" + mRtmpPullUrl);
                        mQqIMId = result.getData().getExample().getQqIMId();
                        mImToken = result.getData().getExample().getImToken();

                        mRoomId = result.getData().getExample().getRoomId();
                        mGoodsId = result.getData().getExample().getGoodsId();
                        mPrice = result.getData().getExample().getPrice();
                        mPromotionPrice = result.getData().getExample().getPromotionPrice();
                        if (mGoodsId > 0) {
                            mGiveLl.setVisibility(View.VISIBLE);
                        }
                        // Counts as a member when the server says joined, when the live has goods
                        // to buy, or when the user traded.
                        if (result.getData().getExample().getJoinFlag() == 1
                                || mGoodsId > 0
                                || result.getData().getExample().getIsTrade()) {
                            mJoinCircleFlag = 1;//已加入班级
                        } else {
                            mJoinCircleFlag = 0;
                        }

                        mSignupFlag = result.getData().getExample().getSignUpFlag();
                        // Milliseconds to seconds by integer division: 90500 becomes 90.
                        mLectureRestTime = result.getData().getExample().getRestTime()/1000;
                        if (result.getData().getExample().getRestTime() > 0) {
                            mIsNoStart = true;
                        }

                        mLikeFlag = result.getData().getExample().getLikeFlag();
                        mPraiseNum = result.getData().getExample().getPraisepoint();
                        mPublicFlag = result.getData().getExample().getPublicFlag();
                        mSearchFlag = result.getData().getExample().getSearchFlag();
                        mLikeNumTv.setText(String.valueOf(mPraiseNum));
                        mPersonNum = result.getData().getExample().getMemberNum();
                        // Shown as at least 1, counting the user.
                        if (mPersonNum < 1) {
                            mPersonNum = 1;
                        }
                        mPersonNumTv.setText(String.valueOf(mPersonNum));
                        mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                        mActionBarLikeNumTv.setText(String.valueOf(mPraiseNum));
                        mJoinNumber = (int) result.getData().getExample().getJoinNum();
                        mTeacherName = result.getData().getLectureforLive().getUsername();

                        mLiveStartTime = result.getData().getExample().getStartTime();
                        mCircleList = result.getData().getCircleList();

                        //初次进入直播间禁言判断
                        isShutUp = result.getData().getExample().isForbidChat();
                        // Entering while already muted switches the inputs to their blocked layout
                        // at once.
                        if (isShutUp) {
                            changeViewOpenChat(isShutUp);
                        }

                        Drawable drawable;
                        if (mLikeFlag == 0) {
                            drawable = getResources().getDrawable(R.drawable.live_like_normal);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.live_like_press);
                        }
                        // setCompoundDrawables draws nothing without bounds, so the intrinsic size
                        // is set first.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//要加这一句才有效果
                        mLikeNumTv.setCompoundDrawables(drawable, null, null, null);
                        mActionBarLikeNumTv.setCompoundDrawables(drawable, null, null, null);
                        mEventType = result.getData().getExample().getEventType();
                        mNeedShowSourceId = result.getData().getExample().getSourceId();
                        mNeedShowPageNum = result.getData().getExample().getSourcepage();

                        mTeacherIsExist = result.getData().isTeacherExist();
                        mLectureState = result.getData().getExample().getState();
                        // An external URL, or style 2 with a stream URL, makes this a video-only
                        // live. The stream URL is preferred when present, and playback starts at
                        // once in state 2.
                        if (!TextUtils.isEmpty(result.getData().getExample().getExternalLivingUrl())
                                || (result.getData().getExample().getLiveStyle() == 2
                                && !TextUtils.isEmpty(result.getData().getExample().getRtmpinurl()))) {
                            // 真假直播

                            mIsVideo = true;
                            if (!TextUtils.isEmpty(result.getData().getExample().getRtmpinurl())) {
                                mVideoUrl = result.getData().getExample().getRtmpinurl();
                            }else {
                                mVideoUrl = result.getData().getExample().getExternalLivingUrl();
                            }
                            mRtmpPullUrl = mVideoUrl;
                            if (mLectureState == 2) {
                                startVideoLive();
                            }
                            synPlay.setOnlyVideo(mNEVideoView, mIsVideo);
                        }
                        // The running event is restored only for members; non-members also skip
                        // loading the slides.
                        if (mJoinCircleFlag == 1) {
                            if (mEventType == 1) { //问答题
                                mNeedShowQuestionId = result.getData().getExample().getEventId();
                                getCurrentQuestion(result.getData().getExample().getEventId());
                            } else if (mEventType == 2) {
                                showOtherImg(true, 1);
                            } else if (mEventType == 3) {
                                mExamId = String.valueOf(result.getData().getExample().getEventId());
                                mIsTesting = true;
                                getCurrenTestData();
                            }
                            if (!mIsVideo) {
                                getLectureResList();
                            }
                        }
                        // States 2 and 3 without the teacher show the teacher-not-in image.
                        if (mLectureState == 2 || mLectureState == 3) {
                            if (!mTeacherIsExist) {
                                showOtherImg(true, 2);
                            }
                        }
                        sendMsgLiveInfoReceived();
                    } else {
                        // Only the error result code finishes the room; other failures leave it
                        // open.
                        if (result.getResultCode() == Result.CODE_ERROE) {
                            LiveRoomActivity.this.finish();
                        }
                    }
                } catch (NullPointerException e) {
                    // Any missing nested object in the response lands here.
                    e.printStackTrace();
                    LiveRoomActivity.this.finish();
                    ToastUtil.showToast(mContext, getString(R.string.living_not_exist));
                }
            }
        }, LiveInfo.class, maps));
    }

    private void getQuestion(String message) {
        // The content is JSON for a LectureQuestion; null does nothing.
        if (message == null) {
            return;
        }
        LectureQuestion question = new Gson().fromJson(message, LectureQuestion.class);
        setQuestion(question);
    }

    /**
     * Real display height minus usable height. Example: 2340 real and 2200 usable gives 140;
     * otherwise 0. getRealMetrics needs API 17.
     */
    @TargetApi(17)
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    private void getTest(String examId) {
        // The content is the exam id; null does nothing.
        if (examId == null) {
            return;
        }
        mExamId = examId;
        // Only one test dialog is kept: the old one is torn down before the new one is built.
        if (testWebDialog != null) {
            testWebDialog.removeHandler();
            testWebDialog.dimiss();
        }
        testWebDialog = new TestWebDialog(this);
        // The user name is URL-encoded and observerFlag is 1 or 0. The statistics request that
        // follows starts the overlay countdown.
        String url = MyApplication.getInstance().getConfig().TEST_URL + "?examId=" + mExamId + "&userId="
                + mLoginUser.getUserId() + "&appId=1&userName=" + Uri.encode(getUserName()) + "&observerFlag="
                + (mLoginUser.isObserverFlag() ? 1 : 0);
        testWebDialog.setContent(url, mExamId);
        testWebDialog.showDialog();
        getCurrenTestData();
    }

    private String getUserName() {
        // Falls back to the nick name when the real name is empty.
        if (TextUtils.isEmpty(mLoginUser.getName())) {
            return mLoginUser.getNickName();
        } else {
            return mLoginUser.getName();
        }
    }

    private void handleChatMsg(IMMessgeBean msg) {
        // Records the message as the last one, acts on teacher commands by type, then drops the
        // head of the released queue and schedules the next by the media-time gap. Example: head
        // 10000 and next 12500 give a 2500 ms delay. The head is dropped even when the message
        // came straight from addChatMessage.
        boolean isUpdate = false;
        long nextTime = 0L;
        synchronized (mChatMsgLock) {
            mLastIMMsg = msg;
        }

        switch (msg.getType()) {
            // 401 selects a slide, 402 shows a question, and 406 opens a test. Each runs only for
            // the teacher's messages.
            case 401:
                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    getCommand(msg.getContent());
                }
                break;
            case 402:
                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    getQuestion(msg.getContent());
                }
                break;
            case 406:
                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    getTest(msg.getContent());
                }
                break;
            // 407 shows the break image and pauses mVideoView.
            case 407: //开始推流
                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    showOtherImg(true, 1);
                    changeVideoStatus(true);
                }
                break;
            // 408 hides the break image and resumes what 407 paused, or shows the recorded slide
            // if nothing was paused.
            case 408: //停止推流
                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    showOtherImg(false, 1);
                    if (mIsNeedPlay) {
                        changeVideoStatus(false);
                    }else {
                        showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                    }
                }
                break;
            // 405 ends the live: the timer stops, learning time is reported, the end flag is set,
            // the stream pauses, and the dialog's OK leaves the room once.
            case 405:
                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    stopTimer();
                    updateUserEventState(mUserEventState);
                    isLiveEnd = true;
                    final PointDialog pointDialog = new PointDialog(LiveRoomActivity.this);
                    pointDialog.setContent(mContext.getString(R.string.living_end_quit));
                    pointDialog.showDialog();
                    pointDialog.setListener(new PointDialog.OnClickListener() {
                        @Override
                        public void onCancelClick() {
                        }

                        @Override
                        public void onOkClick() {
                            if (!isExiting) {
                                isExiting = true;
                                if (mIsUpdateMember) {
                                    if (!mLoginUser.isObserverFlag()) {
                                        synPlay.sendLeaveRoom();
                                    }
                                }
                                if (mIsUpdateMember) {
                                    deleteMember();
                                } else {
                                    setQuitLive(true);
                                }
                            }
                        }
                    });
                    videoStreamPause();
                }
                break;
            // 904 lowers the count with a floor of 1. From the teacher it also shows the
            // teacher-not-in image and resets the sync reference.
            case 904: //直播人数减1
                mPersonNum = mPersonNum - 1;
                if (mPersonNum < 1) {
                    mPersonNum = 1;
                }
                mPersonNumTv.setText(String.valueOf(mPersonNum));
                mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));

                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    showOtherImg(true, 2);
                    synchronized (mChatMsgLock) {
                        mLastIMMsg = null;
                    }
                }
                break;
            default:
                break;
        }

        // After the commands, the released queue advances and the next message, if any, is
        // scheduled.
        synchronized (mChatMsgLock) {
        if (mOperateChatMsgList.size() > 0) {
            if (mOperateChatMsgList.size() > 1) {
                nextTime = mOperateChatMsgList.get(1).getMediaTime() - mOperateChatMsgList.get(0).getMediaTime();
                isUpdate = true;
            }
            mOperateChatMsgList.remove(0);
        }
        }
        if (isUpdate) {
            mHandler.sendEmptyMessageDelayed(MSG_OPERATE_CHATMESSAGE, nextTime);
        }
    }

    private void hideLandscapeViews(int playerState) {
        // 1 hides the chat and the bars, 2 toggles the chat panel, 3 hides only the chat; other
        // values do nothing.
        switch (playerState) {
            case 1:
                changeLandscapeChatContentLayout(false);
                hideLandscapeTopAndBottomLayout();
                break;
            case 2:
                if (mFlChatContent.getVisibility() != View.GONE) {
                    changeLandscapeChatContentLayout(false);
                } else {
                    changeLandscapeChatContentLayout(true);
                }
                break;
            case 3:
                changeLandscapeChatContentLayout(false);
                break;
            default:
                break;
        }
    }

    private void hidePortraitTopAndBottomLayout() {
        // Animations run on every call, even if the views are already hidden.
        mActionBarLL.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.display_from_top_out));
        mActionBarLL.setVisibility(View.GONE);
        mLikeRl.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.display_from_bottom_out));
        mLikeRl.setVisibility(View.GONE);
    }

    private void hideNetworkRemind() {
        mLLNetworkRemind.setVisibility(View.GONE);
    }

    private void hideLandscapeTopAndBottomLayout() {
        // Runs only when the top bar is visible, so the out-animations do not replay.
        if (mActionBarLL.getVisibility() != View.GONE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            mActionBarLL.setVisibility(View.GONE);

            mFullScreenBottomView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mFullScreenBottomView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // Binds the views, sizes the lecture region, builds the four tabs and the dialogs, and
        // sets listeners. It reads fields set in onCreate, so it must run after them.
        mFullIV = (ImageView) findViewById(R.id.iv_live_room_gridview_img);
        mPhotoIV = (ImageView) findViewById(R.id.iv_live_room_img);

        mTestBgIV = (ImageView) findViewById(R.id.iv_test_statistics_bg);
        mTestBackgroundLL = (LinearLayout) findViewById(R.id.ll_test_submit_back);
        mTestCountDown = (TextView) findViewById(R.id.tv_test_count_down);
        mTestPeople = (TextView) findViewById(R.id.tv_test_submit);


        mVideoView = (MyVideoView) findViewById(R.id.video_live_room);
        mQuestionDetails = (QuestionDetails) findViewById(R.id.question_live_room);
        mQuestionDetails.setQuestionClickListener(this);
        mActionBarLL = (LinearLayout) findViewById(R.id.ll_live_room_header);
        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mShareBtn = (ImageView) findViewById(R.id.iv_actionbar_right);
        mGiveLl = (LinearLayout) findViewById(R.id.lv_img_give_right);
        mGiveLl.setOnClickListener(this);
        mActionBarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mSwitchToFullIV = (ImageView) findViewById(R.id.iv_live_room_full);
        mFlLectureRegion = (FrameLayout) findViewById(R.id.fl_lecture_region);
        // 16:9 of the width in integer math: a width of 1080 gives 1080 * 9 / 16 = 607.
        WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        mScreenwidth = d.getWidth();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFlLectureRegion.getLayoutParams();
        layoutParams.width = mScreenwidth;
        layoutParams.height = mScreenwidth * 9 / 16;
        mFlLectureRegion.setLayoutParams(layoutParams);

        mFullScreenBottomView = (ZGCommentBottomView) findViewById(R.id.full_screen_bottom_view);
        mFullScreenBottomView.setObserverFlag(mLoginUser.isObserverFlag());
        mSendContentEt = (EditText) mFullScreenBottomView.getChatEdit();

        mRlBottomPortrait = (RelativeLayout) findViewById(R.id.rl_live_room_bottom);
        mFlChatContent = (FrameLayout) findViewById(R.id.fl_chat_content);
        mFullScreenChatContentView = (LandscapeChatContentView) findViewById(R.id.chat_content_view_of_full_screen);

        mNetworkRemindTV = (TextView) findViewById(R.id.tv_network_remind);
        mLLNetworkRemind = (LinearLayout) findViewById(R.id.ll_network_remind_chair);
        mBufferingLl = (LinearLayout) findViewById(R.id.buffering_prompt);

        mLikeRl = (RelativeLayout) findViewById(R.id.rl_live_room_like);
        mPersonNumTv = (TextView) findViewById(R.id.tv_person_num);
        mLikeNumTv = (TextView) findViewById(R.id.tv_like_num);
        mLikeActionBarLl = (LinearLayout) findViewById(R.id.ll_actionbar_like);
        mActionBarPersonNumTv = (TextView) findViewById(R.id.tv_actionbar_person_num);
        mActionBarLikeNumTv = (TextView) findViewById(R.id.tv_actionbar_like_num);

        mBreakImg = (ImageView) findViewById(R.id.img_break);

        mViewPager = (ViewPager) findViewById(R.id.live_room_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.live_room_tabbar);
        // The detail fragment gets the lecture and circle extras. showSignUpBar is 1 for state 3,
        // 0 for state 2 and absent otherwise.
        mDetailFragment = new LectureDetailFragment();
        mDetailBundle = new Bundle();
        mDetailBundle.putString("lectureId", mLectureId);
        mDetailBundle.putString("liveId", mCurLiveId);
        mDetailBundle.putString("startTime", mLectureStartTime);
        mDetailBundle.putString("title", mLectureTitle);
        mDetailBundle.putInt("state", mLectureState);
        if (mCircleId > 0) {
            mDetailBundle.putInt("circleId", mCircleId);
        }
        // The tab titles are fixed Chinese strings, in the order the position constants assume.
        if (mLectureState == 3) {
            mDetailBundle.putInt("showSignUpBar", 1);
        } else if (mLectureState == 2) {
            mDetailBundle.putInt("showSignUpBar", 0);
        }
        mDetailBundle.putBoolean("payShow", isPayShowCircle);
        mDetailBundle.putString("circleLogo", mCircleLogo);
        mDetailBundle.putString("circleName", mCircleNameStr);
        mDetailBundle.putLong("circleGoodsId", mCircleGoodsId);
        mDetailFragment.setArguments(mDetailBundle);
        mTab.add(new PagerItem("简介", mDetailFragment));
        mComunicationFragment = new LectureComunicationFragment();
        mTab.add(new PagerItem("交流", mComunicationFragment));
        mQuestionsFragment = new LectureQuestionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("liveId", mCurLiveId);
        mQuestionsFragment.setArguments(bundle);
        mTab.add(new PagerItem("提问", mQuestionsFragment));
        mCommentFragment = new LectureCommentFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("liveId", mCurLiveId);
        mCommentFragment.setArguments(bundle1);
        mTab.add(new PagerItem("评价", mCommentFragment));
        // The adapter reads mTab, so the items must be added before this line.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);

        pointDialog = new PointDialog(this);
        // OK leaves once. A non-observer who has entered sends a leave message. Someone who has
        // entered quits the group; a non-member just finishes; anyone else sends the quit report.
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                if (!isExiting) {
                    isExiting = true;
                    if (mIsUpdateMember && !mLoginUser.isObserverFlag()) {
                        synPlay.sendLeaveRoom();
                    }
                    if (mIsUpdateMember) {
                        deleteMember();
                    } else if (mJoinCircleFlag == 0) {
                        finish();
                    } else {
                        setQuitLive(true);
                    }
                }
            }

            // Cancel only restarts the idle timer.
            @Override
            public void onCancelClick() {
                delaySendNoOperationMsg();
            }
        });
        // Shown for lectures that are searchable but not public. Its OK opens the share window
        // anchored on the clicked view.
        mSharePointDialog = new SharePointDialog(this);
        mSharePointDialog.setContent(getString(R.string.half_public_lecture));
        mSharePointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View view) {
                showWxShareWindow(view);
            }

            @Override
            public void onCancelClick() {

            }
        });

        mFullIV.setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        mSwitchToFullIV.setOnClickListener(this);
        mFlLectureRegion.setOnClickListener(this);

        mLikeNumTv.setOnClickListener(this);
        mActionBarLikeNumTv.setOnClickListener(this);

        mDetailFragment.setSignupStateChangeListener(this);
        mQuestionsFragment.setQuestionChangeListener(this);

        mFullScreenBottomView.setCommentBottomListener(this);
        mFullScreenChatContentView.setMessageEventListener(this);
        mFullScreenChatContentView.setRefreshListener(new PullDownListView.RefreshingListener() {
            @Override
            public void onHeaderRefreshing() {
                loadChatMessages(false);
            }
        });

        mActionBarLL.setBackgroundColor(getResources().getColor(R.color.transparent));
        mActionBarTitleTV.setText(mLectureTitle);
        mActionBarTitleTV.setGravity(Gravity.LEFT);
        mActionBarTitleTV.setTextColor(getResources().getColor(R.color.white));
        mActionBarTitleTV.setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_actionbar_left).setVisibility(View.VISIBLE);
        mBackBtn.setBackgroundResource(R.drawable.radius_back);
        // The share button is shown unless AppIds.isApp4() is true.
        if (!AppIds.isApp4()) {
            mShareBtn.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
            String url = StringUtils.getFullUrl(mLectureCoverUrl);
            ImageLoader.getInstance().displayImage(url, mPhotoIV);
            mPhotoIV.setVisibility(View.VISIBLE);
        }

        // Keeps the 16:9 height computed above.
        mFlLectureRegionHeightPortrait = mFlLectureRegion.getLayoutParams().height;

        // The look button passes type 4 when mIsSend is set, otherwise type 1.
        mDialog = new CircleInviteDialog(this);
        mDialog.setContent(getString(R.string.have_no_pay_order),
                getString(R.string.publish_circles_sure));
        mDialog.setListener(new CircleInviteDialog.OnClickListener() {
            @Override
            public void onLookClick() {
                Intent intent = new Intent(LiveRoomActivity.this, OrderDetailActivity.class);
                if (mIsSend) {
                    intent.putExtra("type", 4);
                } else {
                    intent.putExtra("type", 1);
                }
                intent.putExtra("orderId", mOrderId);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
            }
        });
    }

    private void initNELiveView() {
        // Runs once per view instance. Callers that destroyed the view reset the flag first. The
        // buffer strategy, media type and decoder are set before the listeners.
        if (mHasInitNEVideoView) {
            return;
        }
        mNEVideoView = (NEVideoView) findViewById(R.id.video_view);
        mNEVideoView.setBufferStrategy(1);
        mNEVideoView.setMediaType("livestream");
        mNEVideoView.setHardwareDecoder(mHardware);

        mNEVideoView.setOnErrorListener(this);
        mNEVideoView.setOnCompletionListener(this);
        mNEVideoView.setOnInfoListener(this);
        mNEVideoView.setOnPreparedListener(this);
        mNEVideoView.setEnableBackgroundPlay(mEnableBackgroundPlay);
        mHasInitNEVideoView = true;
    }

    private void initAudioCheckParams(){
        // The check settings are read only when checking is enabled; otherwise the static defaults
        // stay.
        mEnableAudioQueueCheck = LiveStatusCheckParamsSp.getInstance(this).getOpen(false);
        Log.e("mEnableAudioQueueCheck ", String.valueOf(mEnableAudioQueueCheck));
        if (mEnableAudioQueueCheck == true) {
            //初始化卡主监测参数.
            SAMPLING_PERIOD_T = LiveStatusCheckParamsSp.getInstance(this).getT(SAMPLING_PERIOD_T);
            // Sampling below one second is raised to 1000 ms.
            if(SAMPLING_PERIOD_T < 1000){
                SAMPLING_PERIOD_T = 1000;
            }
            MAXIMUM_CRITICAL_VALUE_C1 = LiveStatusCheckParamsSp.getInstance(this).getC1(MAXIMUM_CRITICAL_VALUE_C1);
            MAXIMUM_CRITICAL_VALUE_C2 = LiveStatusCheckParamsSp.getInstance(this).getC2(MAXIMUM_CRITICAL_VALUE_C2);
            MAXIMUM_CRITICAL_VALUE_C3 = LiveStatusCheckParamsSp.getInstance(this).getC3(MAXIMUM_CRITICAL_VALUE_C3);

            MAXIMUM_CRITICAL_VALUE_C1a = LiveStatusCheckParamsSp.getInstance(this).getC1a(MAXIMUM_CRITICAL_VALUE_C1a);
            MAXIMUM_CRITICAL_VALUE_C3a = LiveStatusCheckParamsSp.getInstance(this).getC3a(MAXIMUM_CRITICAL_VALUE_C3a);

            MAXIMUM_CRITICAL_VALUE_T1 = LiveStatusCheckParamsSp.getInstance(this).getT1(MAXIMUM_CRITICAL_VALUE_T1);
            MAXIMUM_CRITICAL_VALUE_T2 = LiveStatusCheckParamsSp.getInstance(this).getT2(MAXIMUM_CRITICAL_VALUE_T2);
            MAXIMUM_CRITICAL_VALUE_T3 = LiveStatusCheckParamsSp.getInstance(this).getT3(MAXIMUM_CRITICAL_VALUE_T3);
        }
    }

    private void insertChatMsg(IMMessgeBean insertMsg) {// 时间大的在后面
        // Keeps the list ordered by send time, with ties placed after existing ones. Example: [5,
        // 8, 12] plus 9 passes 12, stops at 8 and gives [5, 8, 9, 12]; 3 reaches index 0 and goes
        // first. A pending removal makes it return and leave the message in the insert list.
        if (mAllChatMsgList.size() != 0) {
            for (int i = mAllChatMsgList.size() - 1; i >= 0; i--) {
                if (mIsRemoving) {
                    return;
                }
                if (mAllChatMsgList.get(i).getTimeSend() <= insertMsg.getTimeSend()) {
                    if (i >= mAllChatMsgList.size() - 1) {
                        mAllChatMsgList.add(insertMsg);
                    } else {
                        mAllChatMsgList.add(i + 1, insertMsg);
                    }
                    mInsertChatMsgList.remove(insertMsg);
                    Log.e( "mjn" + mAllChatMsgList.size(), "add 1");
                    break;
                }
                if (i == 0) {
                    mAllChatMsgList.add(0, insertMsg);
                    mInsertChatMsgList.remove(insertMsg);
                }
            }
        } else {
            mAllChatMsgList.add(insertMsg);
            mInsertChatMsgList.remove(insertMsg);
        }

    }

    private boolean isSoftShowing() {
        //获取当前界面可视部分
        int screenHeight = this.getWindow().getDecorView().getHeight();
        // Visible frame of the decor view.
        Rect r = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        Log.e("ccc", "height:" + screenHeight + "---" + r.bottom +
                "---" + getSoftButtonsBarHeight());
        // Non-zero leftover height counts as the keyboard showing. Example: 2340 - 1500 - 140 =
        // 700, so it is showing.
        return screenHeight - r.bottom - getSoftButtonsBarHeight() != 0;
    }

    /**
     * Serves the items in mTab by position, with their titles for the tab bar.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }

    private void joinMucChat() {
        // Without a room id the join is retried through the handler after 5 seconds.
        if (mRoomId == null) {
            Message msg = mHandler.obtainMessage(MSG_JOIN_ROOM_RETRY);
            mHandler.sendMessageDelayed(msg, 5000);
            return;
        }
        // mXmppThread is started only if it is not already running, and picks up this flag.
        mIsNeedJoin = true;
        if (mXmppThread != null && !mXmppThread.isAlive()) {
            mXmppThread.start();
        }
    }


    private void loginAndJoinIM() {
        // Clears the callback flag and arms a 15-second timeout before logging in with the live's
        // IM id and token.
        mLoginIMCallbackReceived = false;
        // 1020: login timeout check
        mHandler.removeMessages(MSG_LOGIN_IM_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_LOGIN_IM_TIMEOUT, 15000);
        LoginBusiness.loginIm(mQqIMId, mImToken, new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                mLoginIMCallbackReceived = true;
                mHandler.removeMessages(MSG_LOGIN_IM_TIMEOUT);
                Log.e("ddd", "onError:" + error);
                isJoinIM = false;
                Message message = mHandler.obtainMessage(MSG_JOIN_ROOM_RETRY);
                mHandler.sendMessageDelayed(message, 5000);
            }

            @Override
            public void onSuccess(String s) {
                mLoginIMCallbackReceived = true;
                mHandler.removeMessages(MSG_LOGIN_IM_TIMEOUT);
                Log.e("ddd", "onSuccess");
                // After a successful login the nick name is set and the group join is tried up to
                // 20 times.
                isJoinIM = true;
                IMManagerPresenter.setMyNick(mLoginUser.getNickName(), new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.e("ddd", "mLoginUser.getNickName():" + mLoginUser.getNickName());
                    }
                });
                tryJoinGroup(20);
            }
        });
    }

    private void loginIMRoom() {
        // Rejoins the group after the user is already logged in. Success does what
        // onJoinGroupSuccess does, except that it keeps the retry counter.
        IMManagerPresenter.applyJoinGroup(mRoomId, "", new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                Log.e("ddd", "applyJoinGroup_onError:" + error);
                mIsJoinMuc = false;
                Message message = mHandler.obtainMessage(MSG_JOIN_ROOM_RETRY);
                mHandler.sendMessageDelayed(message, 5000);
            }

            @Override
            public void onSuccess(String s) {
                Log.e("ddd", "applyJoinGroup_onSuccess");
                mIsJoinMuc = true;
                synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), mRoomId);
                updateMember();

                if (mComunicationFragment != null && mRoomId != null && mChatMessages != null) {
                    mComunicationFragment.setFragmentData(mRoomId, mChatMessages);
                }
                mFullScreenChatContentView.setToUserId(mRoomId);
                mFullScreenChatContentView.setData(mChatMessages);
                mFullScreenChatContentView.setLoginUserInfo(mLoginUser.getUserId(), mLoginUser.getNickName());
                loadChatMessages(true);
            }
        });
    }

    private void makePushMsgRead() {
        // Marks the unread new-living pushes for this live as read.
        List<PushMessage> pushMessages = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_LIVING, mLoginUser.getUserId());
        if (pushMessages != null && pushMessages.size() > 0) {
            for (int i = 0; i < pushMessages.size(); i++) {
                if (parseMsgToJson(pushMessages.get(i).getContent())) {
                    try {
                        String liveId = mPushJson.getString("liveId");
                        if (!TextUtils.isEmpty(liveId)) {
                            if (liveId.equals(mCurLiveId)) {
                                // mark this push message as read and decrease the unread count
                                Message message = new Message();
                                // what 2 with the message id asks the app-wide handler to mark it
                                // read. The unread count is then lowered, never below 0.
                                message.what = 2;
                                message.obj = String.valueOf(pushMessages.get(i).getMessageId());
                                MyApplication.getHandlerMessafeUtil().sendMessage(message);
                                int messageNum = MyApplication.getHandlerMessafeUtil().getMyMessageNum();
                                if (messageNum > 0) {
                                    messageNum--;
                                }
                                MyApplication.getHandlerMessafeUtil().setMyMessageNum(messageNum);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    private void onJoinGroupSuccess() {
        // Resets the retry count, marks the group as joined, enters the room, and gives both chat
        // views the room id, the shared list and the user before the delayed refresh.
        mJoinGroupRetryCount = 0;
        mIsJoinMuc = true;
        synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), mRoomId);
        updateMember();

        if (mComunicationFragment != null && mRoomId != null && mChatMessages != null) {
            mComunicationFragment.setFragmentData(mRoomId, mChatMessages);
        }
        mFullScreenChatContentView.setToUserId(mRoomId);
        mFullScreenChatContentView.setData(mChatMessages);
        mFullScreenChatContentView.setLoginUserInfo(mLoginUser.getUserId(), mLoginUser.getNickName());
        loadChatMessages(true);
    }

    private boolean parseMsgToJson(String content) {
        // Empty content or bad JSON returns false and leaves mPushJson unchanged.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            mPushJson = new JSONObject(content);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void retryJoinGroup(final int maxRetry, int errorCode) {
        // Retries while fewer attempts than maxRetry have run: 3 seconds after error 10009, 5
        // seconds after 10000, otherwise 10 seconds. With a maximum of 20, the twentieth failure
        // gives up and shows the failure dialog.
        if (mJoinGroupRetryCount < maxRetry) {
            // the retry delay depends on the error code
            long delay;
            if (errorCode == 10009) {
                delay = 3000;
            } else if (errorCode == 10000) {
                delay = 5000;
            } else {
                delay = 10000;
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryJoinGroup(maxRetry);
                }
            }, delay);
        } else {
            Log.e("ddd", "tryJoinGroup exhausted " + maxRetry + " attempts, giving up");
            mIsJoinMuc = false;
            showLiveFailedDialog();
        }
    }

    private void showLiveFailedDialog() {
        // No dialog for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        InfoDialog dialog = new InfoDialog(LiveRoomActivity.this, getResources().getString(R.string.living_xmpp_error), "确定");
        // The dialog's OK goes to this activity's onOkClick.
        dialog.setListener(this);
        dialog.showDialog();
    }

    private void releaseActivity() {
        // Removes this live's entry from the application's record of open activities.
        MyApplication.getInstance().removeOneAcitityJA(mCurLiveId, "liveId");
        // The lecture list is told the new state only if a 405 has not already broadcast it. A
        // lecture not started on entry reports state 0 only if its countdown finished; a started
        // one reports state 1.
        if (mIsNoStart) {
            if (mLectureRestTime <= 0 && !mIsHaveBroadcast) {
                LectureBroadcast.broadcastUpdateUi(MyApplication.getInstance(), mLecturePosition, mLectureId, 0, mTeacherIsExist);
            }
        } else {
            if (!mIsHaveBroadcast) {
                LectureBroadcast.broadcastUpdateUi(MyApplication.getInstance(), mLecturePosition, mLectureId, 1, mTeacherIsExist);
            }
        }
        // Both loops end when their flags clear; interrupt and null follow.
        mThreadFlag = false;
        mThread.interrupt();
        mThread = null;
        mXmppThreadFlag = false;
        mXmppThread.interrupt();
        mXmppThread = null;
        // Drops every pending message and runnable, including retries and ticks, before the rest
        // of the teardown.
        mHandler.removeCallbacksAndMessages(null);
        unbindResDownloadService();
        stopTimer();
        clearNoOperationMsg();
        clearCountdownMsg();
        clearNEQueueCheckMsg();
        synPlay.suspendCurrentTask();
        MyApplication.getInstance().unregisterNetWorkObserver(this);
        // The player view and the player from onPrepared are both released.
        if (mNEVideoView != null) {
            mNEVideoView.destroy();
        }
        // reset before release, and null so later code does not reuse the player.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (synPlay != null) {
            synPlay.release();
        }
    }

    private void sendResDownloadCheckMsg() {
        // One-second poll of the download progress.
        Message countDownMsg = mHandler.obtainMessage(CHECK_RESOURCE_DOWNLOAD_STATUS);
        mHandler.sendMessageDelayed(countDownMsg, 1000);
    }

    private void sendCountdownMsg() {
        // One tick per second.
        Message countDownMsg = mHandler.obtainMessage(MSG_COUNT_DOWN);
        mHandler.sendMessageDelayed(countDownMsg, 1000);
    }

    private void sendNEQueueCheckMsg() {
        // Uses the configured sampling period.
        Message countDownMsg = mHandler.obtainMessage(MSG_NEPLAYER_QUEUE);
        mHandler.sendMessageDelayed(countDownMsg, SAMPLING_PERIOD_T);
    }

    private void setListener() {
    }

    private void selectSourceState() {
        // Asks the server for the current slide after the connection returns; errors are ignored.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        StringJsonObjectRequest<SelectSourceBean> selectSourceStateRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SELECT_SOURCE_STATE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, new StringJsonObjectRequest.Listener<SelectSourceBean>() {
            @Override
            public void onResponse(ObjectResult<SelectSourceBean> response) {
                if (!Result.defaultParser(LiveRoomActivity.this, response, true)) {
                    return;
                }
                // A slide is shown only for a parsed success with data.
                if (response.getData() != null) {
                    showLectureResource(response.getData().getSourceid(), response.getData().getSourcepage());
                }

            }
        }, SelectSourceBean.class, params);

        addDefaultRequest(selectSourceStateRequest);
    }

    private void showLectureResource(int sourceId, int sourcePage) {
        // Example: a source id found at index 2 with page 4 asks for order 2, page 4.
        int order = getSourceOrder(sourceId);
        if (order == -1) {
            // unknown source: fall back to the first page of the first source, if any
            if (mSourceList != null && mSourceList.size() > 0) {
                order = 0;
                sourcePage = 1;
            } else {
                mQuestionDetails.setVisibility(View.GONE);
                synPlay.selectView(null);
                Log.e("MSG_COUNT_DOWN：", "   selectView(null)  ");
                return;
            }
        }
        // Choosing a slide always hides the question.
        mQuestionDetails.setVisibility(View.GONE);
        Map<String, String> lectureUrl = synPlay.getLectureResourceUrl(order, sourcePage);
        String fileSubPath = null;
        if (lectureUrl != null) {
            fileSubPath = lectureUrl.get("resSubPath");
        }
        Log.e("MSG_COUNT_DOWN fileSubPath1：", String.valueOf(fileSubPath));
        synPlay.selectView(fileSubPath);
    }

    private void setLikeState() {
        // Sends a like for this live. isLikeBeing is cleared on both error and response.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("isLike", "1");
        params.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Boolean> likeLiveRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LIKE_LIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLikeBeing = false;
                ToastUtil.showToast(mContext, R.string.like_failed);
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                isLikeBeing = false;
                if (!Result.defaultParser(LiveRoomActivity.this.mContext, response, true)) {
                    return;
                }
                // On success a like IM is sent, the user is marked as having liked, and both
                // labels get the new count and the pressed icon.
                synPlay.sendLikeMsg();
                mLikeFlag = 1;
                Drawable mLikeDrawable = getResources().getDrawable(R.drawable.live_like_press);
                mPraiseNum += 1;
                mLikeNumTv.setText(String.valueOf(mPraiseNum));
                mActionBarLikeNumTv.setText(String.valueOf(mPraiseNum));
                mLikeDrawable.setBounds(0, 0, mLikeDrawable.getMinimumWidth(), mLikeDrawable.getMinimumHeight());
                mLikeNumTv.setCompoundDrawables(mLikeDrawable, null, null, null);
                mActionBarLikeNumTv.setCompoundDrawables(mLikeDrawable, null, null, null);
            }
        }, Boolean.class, params);
        addShortRequest(likeLiveRequest);
    }

    private void setQuestion(LectureQuestion question) {
        // Shows a question from a teacher command the same way showQuestion does, but without the
        // null check or hiding the buffering prompt.
        String questionTitle = question.getTitle();
        String questionContent = question.getContent();
        String asker = question.getUsername();
        String askerId = String.valueOf(question.getUserId());
        Long askTime = question.getAsktime();

        mQuestionDetails.bindImgFullControl(mFullIV);
        mQuestionDetails.setVisibility(View.VISIBLE);
        mNEVideoView.setVisibility(View.GONE);
        mPhotoIV.setVisibility(View.GONE);
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        mVideoView.setVisibility(View.GONE);
        mQuestionDetails.setQuestionInitiatorAvatar(askerId);
        mQuestionDetails.setQuestionTitle(questionTitle);
        mQuestionDetails.setQuestionInitiatorName(asker);
        mQuestionDetails.setQuestionPoseTime(askTime);
        mQuestionDetails.setQuestionInfo(questionContent);
        if (question.getImgurl() != null) {
            List<String> imgList = question.getImgurl();
            mQuestionDetails.setQuestionImgLL(imgList);
        }
    }

    private void setQuitLive(final boolean isFinish) {
        // Reports leaving the live together with the watched seconds.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        // After the live ended, the time was already reported, so 0 is sent.
        if (isLiveEnd) {
            params.put("learningTime", "0");
        } else {
            params.put("learningTime", String.valueOf(seconds));
            Log.i("aaa", "live.quitelive:" + seconds);
        }
        StringJsonObjectRequest<Boolean> setQuitLiveRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().QUIT_LIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the time is kept locally for a later report, and the room still
                // finishes when asked to.
                isExiting = false;
                // keep the learning time locally so it can be reported later
                if (isLiveEnd) {
                    mUserEventState.setLearningTime(0);
                } else {
                    mUserEventState.setLearningTime(seconds);
                }
                UserEventDao.getInstance().save(mUserEventState);
                if (isFinish) {
                    finish();
                }
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                isExiting = false;
                // A failed parse keeps the time locally; success deletes the local record.
                if (!Result.defaultParser(mContext, response, true)) {
                    if (isLiveEnd) {
                        mUserEventState.setLearningTime(0);
                    } else {
                        mUserEventState.setLearningTime(seconds);
                    }
                    UserEventDao.getInstance().save(mUserEventState);
                } else {
                    UserEventDao.getInstance().delete(mUserEventState);
                }
                if (isFinish) {
                    finish();
                }
            }
        }, Boolean.class, params);
        addShortRequest(setQuitLiveRequest);
    }

    private void showNetworkRemind(int state) {
        // 2 shows connecting, 1 no network, 5 long delay and 4 weak connection; other values do
        // nothing.
        if (state == 2) {
            mNetworkRemindTV.setText(R.string.live_connecting);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            mNetworkRemindTV.setText(R.string.network_remind);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        } else if (state == 5) {
            mNetworkRemindTV.setText(R.string.live_long_delay);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        } else if (state == 4) {
            mNetworkRemindTV.setText(R.string.weakly_connected);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
            // In video mode a weak connection also arms the 30-second reconnect.
            if (mIsVideo) {
                mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CONNECTING_COUNT_DOWN, 30000);
            }
        }
    }

    private int returnFirstAdd(long sendTime, IMMessgeBean chatMessage) {
        // The difference is media time minus stream time. Under the window the message is released
        // or dropped; a nonzero result lets the mThread loop go on with the next head.
        int returnValue = 0;
        // A message still more than the window ahead returns 0 and stays queued.
        if (sendTime < mCallBackTime) {
            returnValue = 1;
            // Far behind: kept during a phone call, otherwise removed and reported as 0, which
            // ends the pass.
            if (sendTime < -mCallBackTime) {
                if (isTelLine) {
                    mOperateChatMsgList.add(chatMessage);
                    returnValue = 1;
                } else {
                    returnValue = 0;
                }
                mAllChatMsgList.remove(0);
            } else {
                mOperateChatMsgList.add(chatMessage);
                mAllChatMsgList.remove(0);
                returnValue = 1;
            }
        }
        return returnValue;
    }

    /*
     * 根据Order获取SourceId
     */
    public int getSourceIdByOrder(int order) {
        // An order outside the list, or a list not yet loaded, gives -1.
        if (mSourceList == null || order >= mSourceList.size() || order < 0) {
            return -1;
        }

        LectureSource source = mSourceList.get(order);
        if (source == null) {
            return -1;
        } else {
            return source.getId();
        }
    }

    public int getSourceOrder(int sourceId) {
        // Linear search; the first matching id wins, and -1 means no list or no match.
        int order = -1;
        if (mSourceList == null) {
            return order;
        }

        for (int i = 0; i < mSourceList.size(); i++) {
            if(mSourceList.get(i).getId() == sourceId) {
                order = i;
                break;
            }
        }
        return order;
    }

    public void loadChatMessages(final boolean end) {
        // Refreshes the chat view for the current orientation one second later, passing end and
        // whether more data exists.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mComunicationFragment != null) {
                        mComunicationFragment.setChatMessages(mChatMessages);
                        mComunicationFragment.notifyChatContentView(end, mHasMoreData);
                    }
                } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mFullScreenChatContentView.notifyDataSetInvalidated(end);
                    mFullScreenChatContentView.headerRefreshingCompleted();
                    if (!mHasMoreData) {
                        mFullScreenChatContentView.setNeedRefresh(false);
                    }
                }
            }
        }, 1000);
    }

    private void startLive() {
        // Already starting or playing: a second start would reopen the stream.
        if (mCurrentLiveState == 2 || mCurrentLiveState == 3) {
            return;
        }

        mCurrentLiveState = 2;
        mNEVideoView.setVideoPath(mRtmpPullUrl);
        mNEVideoView.requestFocus();
        mNEVideoView.start();
        Log.e("mjnCurrentRealTime", "mNEVideoView.start();");

        // The sync thread is started with the first live start.
        if (mThread != null && !mThread.isAlive()) {
            mThread.start();
        }

    }

    public boolean dealIMMessage(IMMessgeBean bean) {
        // A finished test countdown hides the overlay on any message.
        if (mTestRestTime == 0) {
            mTestBackgroundLL.setVisibility(View.GONE);
        }

        // 已收到开始直播消息但直播未在播放时，重新开始播放
        if (isDealStartMsg && mNEVideoView != null) {
            // After a start message, any later message restarts a stopped player and ends the
            // countdown.
            if (!mNEVideoView.isPlaying()) {
                Log.e("aaa", "isDealStartMsg");
                clearCountdownMsg();
                mLectureRestTime = 0;
                startVideoLive();
            }
        }

        // Returns false for types that are not handled.
        int msgType = bean.getType();
        switch (msgType) {
            case 404:
                // The flag is set before the sender check, so a start message from anyone enables
                // the restart above.
                isDealStartMsg = true;
                String senderId = bean.getFromUserId();
                if (!senderId.equals(String.valueOf(mTeacherUserId))) { // 判断发送位消息的用户是不是老师
                    break;
                }

                // 隐藏老师不在直播间的提示图
                showOtherImg(false, 2);

                // 显示当前资源
                if (mBreakImg.getVisibility() == View.VISIBLE && mShowType == 1) {
                    // The teacher is back: the slide returns if the break image was up, or if no
                    // question, test or break event is running.
                    showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                } else {
                    if (mEventType != 2
                            && mEventType != 3
                            && mEventType != 1) {
                        showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                    }
                }

                // 重新发送倒计时消息
                if (mDetailFragment != null && mDetailFragment.isSignUpBarShowed()) {
                    clearCountdownMsg();
                    mLectureRestTime = 0;
                    sendCountdownMsg();
                }

                // Video mode restarts the video unless it is playing and keeps it hidden under a
                // question. Slide mode rebuilds the player and pulls the stream.
                if (mIsVideo) {
                    // 如果老师到了，直播当前页面，则需要重新播放
                    if (!mNEVideoView.isPlaying()) {
                        startVideoLive();
                    }
                    if (mQuestionDetails.getVisibility() == View.VISIBLE) {
                        mNEVideoView.setVisibility(View.GONE);
                    } else {
                        mNEVideoView.setVisibility(View.VISIBLE);
                    }
                    mPhotoIV.setVisibility(View.GONE);

                } else {
                    if (mNEVideoView != null) {
                        mNEVideoView.destroy();
                        mHasInitNEVideoView = false;
                        initNELiveView();
                        mCurrentLiveState = 1;
                    }
                    startLive();
                }
                break;
            // 直播结束
            case 405:
                // The end is broadcast here, and releaseActivity then skips its own broadcast.
                mIsHaveBroadcast = true;
                // 广播
                LectureBroadcast.broadcastUpdateUi(this, mLecturePosition, mLectureId,
                        2, false);
                addChatMessage(bean);
                break;
            case 401:
                addChatMessage(bean);
                break;
            // Types 1 and 2 are chat messages; while muted they are not shown.
            case 1:
            case 2:
                // 禁言时不展示该消息
                if (isShutUp) {
                    break;
                }
                // Appended to the shared list; only the view for the current orientation is
                // refreshed.
                mChatMessages.add(bean);
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mComunicationFragment != null) {
                        mComunicationFragment.notifyChatContentView();
                    }
                } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mFullScreenChatContentView.notifyDataSetInvalidated();
                }
                break;
            // 1000 adds one like to both labels.
            case 1000: {
                mPraiseNum++;
                mLikeNumTv.setText(String.valueOf(mPraiseNum));
                mActionBarLikeNumTv.setText(String.valueOf(mPraiseNum));
            }
            break;
            //上课人数增加
            case 904:
                // 904 goes to the leave branch of changePersonNum and 907 to the join branch.
                changePersonNum(1, bean);
                break;
            //上课人数减少
            case 907:
                changePersonNum(0, bean);
                break;
            case 402:
                addChatMessage(bean);
                break;
            case 406:
                addChatMessage(bean);
                break;
            case 407:
                addChatMessage(bean);
                break;
            //老师禁你发言
            case 906: // 禁言
                // Muted: landscape closes the cover dialog by broadcast. If a draft exists, a
                // dialog asks first; otherwise the inputs switch at once.
                isShutUp = true;
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Intent intent = new Intent();
                    intent.setAction(Constants.CLOSE_LIVE_ROOM_COVER);
                    sendBroadcast(intent);
                    // Keeps the typed text until the user confirms.
                    if (mSendContentEt.getText().toString().trim().length() > 0) {
                        ShutUpDialog mShutDialog = new ShutUpDialog(this);
                        mShutDialog.setListener(new ShutUpDialog.OnClickListener() {
                            @Override
                            public void onSureClick() {
                                if (isShutUp) {
                                    changeViewOpenChat(isShutUp);
                                }
                            }
                        });
                        mShutDialog.showDialog();
                    } else {
                        changeViewOpenChat(isShutUp);
                    }
                } else {
                    // Portrait hides the keyboard and asks first only when the fragment has text.
                    SystemUtil.hideSoftKeyborad(this);
                    if (mComunicationFragment.isHasContent()) {
                        ShutUpDialog shutUpDialog = new ShutUpDialog(this);
                        shutUpDialog.setListener(new ShutUpDialog.OnClickListener() {
                            @Override
                            public void onSureClick() {
                                changeViewOpenChat(isShutUp);
                            }
                        });
                        shutUpDialog.showDialog();
                    } else {
                        changeViewOpenChat(isShutUp);
                    }
                }
                break;
            //禁言状态改变
            case 905:
                // 解除禁言
                boolean shutType = false;
                // 905 always lifts the mute.
                isShutUp = shutType;
                changeViewOpenChat(isShutUp);
                break;
            case 408:
                addChatMessage(bean);
                break;
            default://不做处理
                // Unhandled types return false; handled ones return true below.
                return false;
        }
        return true;
    }

    private void updateMember() {
        // Marks the user as entered, sends the enter message unless an observer, and counts the
        // user.
        mIsUpdateMember = true;
        if (!mLoginUser.isObserverFlag()) {
            synPlay.sendEnterRoom();
        }
        changePersonNum(0, null);
    }

    private void tryJoinGroup(final int retryCount) {
        // 记录加入群的尝试次数
        mJoinGroupRetryCount += 1;
        // Applies to join the room group.
        Log.e("ddd", "tryJoinGroup attempt " + mJoinGroupRetryCount + "/" + retryCount + " roomId=" + mRoomId);
        IMManagerPresenter.applyJoinGroup(mRoomId, "", new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                Log.e("ddd", "applyJoinGroup_onError:" + code + " " + error);
                // 错误码为1001时，通过 isJoinGroup 查询是否已在群中
                if (code == 1001) {
                    // Code 1001 may mean the user is already in the group; membership is checked
                    // before retrying.
                    OpenIMClient.getInstance().groupManager.isJoinGroup(mRoomId, new OnBase<Boolean>() {
                        @Override
                        public void onError(int isCode, String isError) {
                            Log.e("ddd", "isJoinGroup_onError:" + isCode + " " + isError);
                            retryJoinGroup(retryCount, code);
                        }

                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            if (aBoolean != null && aBoolean) {
                                Log.e("ddd", "already in group, treating as success");
                                onJoinGroupSuccess();
                            } else {
                                retryJoinGroup(retryCount, code);
                            }
                        }
                    });
                } else {
                    retryJoinGroup(retryCount, code);
                }
            }

            @Override
            public void onSuccess(String s) {
                Log.e("ddd", "applyJoinGroup_onSuccess");
                onJoinGroupSuccess();
            }
        });
    }

    private void showOtherImg(boolean isShow, int type) {
        // Type 1 is the break image, type 2 the teacher-not-in image, which also marks the teacher
        // absent. Showing either pauses mVideoView.
        if (isShow) {
            if (type == 1) {
                mBreakImg.setImageResource(R.drawable.break_img);
            } else if (type == 2) {
                mBreakImg.setImageResource(R.drawable.teacher_not_in);
                mTeacherIsExist = false;
            }

            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }

            // In video mode only the break image is shown, over a hidden player; teacher absence
            // leaves the image hidden.
            if (mIsVideo) {
                if (type == 1) {
                    mBreakImg.setVisibility(View.VISIBLE);
                    mNEVideoView.setVisibility(View.GONE);
                } else {
                    mBreakImg.setVisibility(View.GONE);
                }
            } else {
                mBreakImg.setVisibility(View.VISIBLE);
            }
            mBufferingLl.setVisibility(View.GONE);

        } else {
            mBreakImg.setVisibility(View.GONE);
            // Hiding type 2 marks the teacher present.
            if (type == 2) {
                mTeacherIsExist = true;
            }
        }

        // Recorded for the teacher-join check in changePersonNum.
        mShowType = type;
    }

    private void showPortraitTopAndBottomLayout() {
        mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
        mActionBarLL.setVisibility(View.VISIBLE);

        mLikeRl.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        mLikeRl.setVisibility(View.VISIBLE);
    }

    /**
     * 问题的Details
     */
    private void showQuestion(LectureQuestion mLectureQuestion) {
        String questionInfo;
        String questionTitle;
        String questionInitiator;
        Long questionPoseTime;
        String questionInitiatorAvatar;
        List<String> questionImgs;
        // Returns early for a null question.
        if (mLectureQuestion == null) {
            return;
        } else {
            questionTitle = mLectureQuestion.getTitle();
            questionPoseTime = mLectureQuestion.getAsktime(); // 获取问题提出的时间
            questionInfo = mLectureQuestion.getContent();
            questionInitiator = mLectureQuestion.getUsername();
        }
        mQuestionDetails.bindImgFullControl(mFullIV);
        mQuestionDetails.setVisibility(View.VISIBLE);
        mNEVideoView.setVisibility(View.GONE);
        mPhotoIV.setVisibility(View.GONE);

        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }

        mVideoView.setVisibility(View.GONE);

        questionInitiatorAvatar = String.valueOf(mLectureQuestion.getUserId());

        mQuestionDetails.setQuestionInitiatorAvatar(questionInitiatorAvatar);
        mQuestionDetails.setQuestionTitle(questionTitle);
        mQuestionDetails.setQuestionInitiatorName(questionInitiator);
        mQuestionDetails.setQuestionPoseTime(questionPoseTime);
        mQuestionDetails.setQuestionInfo(questionInfo);

        if (mLectureQuestion.getImgurl() != null) {
            questionImgs = mLectureQuestion.getImgurl();
            mQuestionDetails.setQuestionImgLL(questionImgs);
        }

        // Unlike setQuestion, this also hides the buffering prompt.
        mBufferingLl.setVisibility(View.GONE);
    }

    private void showWxShareWindow(View parent) {
        // Finds the circle name by id for the share text; it stays empty if not found.
        if (mCircleList != null && mCircleList.size() > 0) {
            for (int i = 0; i < mCircleList.size(); i++) {
                if (mCircleId == mCircleList.get(i).getId()) {
                    mCircleName = mCircleList.get(i).getName();
                    break;
                }
            }
        }

        // Share type 3; the lecture, teacher, joined count, cover, ids and start time fill the
        // share card.
        mWxShareWindow = new WxShareWindow(this, this);
        mWxShareWindow.setShareType(3);
        mWxShareWindow.setShareData(mLectureTitle, mTeacherName, mJoinNumber, "-1",
                StringUtils.getFullUrl(mLectureCoverUrl), mLectureId, mCircleId,
                2, mLiveStartTime, mCircleName);
        mWxShareWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    private void startVideoLive() {
        // Nothing happens without a URL.
        if (TextUtils.isEmpty(mRtmpPullUrl)) {
            return;
        }

        // Cleared until onPrepared, so pause and start wait for the player.
        mIsPrepared = false;

        try {
            mNEVideoView.setVideoURI(Uri.parse(mRtmpPullUrl));
        } catch (Exception e) {
            // An exception from setVideoURI is sent to the server log.
            addLog("NE error:" + e.toString());
            e.printStackTrace();
        }

        mBufferingLl.setVisibility(View.VISIBLE);
        mNEVideoView.setVisibility(View.VISIBLE);
        mPhotoIV.setVisibility(View.GONE);
    }

    private void unbindResDownloadService() {
        // Unbinds only if bindService succeeded.
        if (mDownloadServiceBind) {
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    private void videoStreamStart() {
        if (mNEVideoView == null) {
            return;
        }

        // Starts only a prepared player and records that playback is wanted for the next prepare.
        if (mIsPrepared) {
            mNEVideoView.start();
        }

        mIsNeedPause = false;
    }

    private void videoStreamPause() {
        if (mNEVideoView == null) {
            return;
        }

        // Pauses only a prepared player and records the pause for onPrepared.
        if (mIsPrepared) {
            mNEVideoView.pause();
        }
        mIsNeedPause = true;
    }


    private void startTime() {
        // Counts one watched second per tick, saves every 30 seconds and reports every 180.
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The same lock as stopTimer, so a cancelled timer's late tick returns early.
                synchronized (mTimerLock) {
                if (mTimer == null) {
                    return;
                }
                seconds++;
                // Example: saved at 30, 60, and so on up to 180.
                if (seconds % 30 == 0) {
                    // 存储在本地
                    mUserEventState.setLearningTime(seconds);
                    UserEventDao.getInstance().save(mUserEventState);
                }

                // At 180 the time is reported and the count reset, and the timer is replaced.
                // synchronized is reentrant, so calling stopTimer and startTime under this lock is
                // allowed.
                if (seconds == 3 * 60) {
                    updateUserEventState(mUserEventState);
                    seconds = 0;
                    stopTimer();
                    startTime();
                }
                }
            }
        };

        // One timer at a time; a second call while one runs does nothing.
        synchronized (mTimerLock) {
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.schedule(task, 1 * 1000, 1 * 1000);  // 1s 调用1次任务
            }
        }
    }

    private void updateUserEventState(final UserEventState userEventState) {
        // Reports the watched seconds with type 0; success resets the stored time to 0.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("learningTime", String.valueOf(seconds));
        params.put("type", "0");
        Log.i("aaa", "live.updateUserEventState:" + seconds);
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().UPDATE_USER_EVENT_STATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        // Errors are ignored; the locally saved time stays for a later report.
                        if (Result.defaultParser(mContext, result, true)) {
                            userEventState.setLearningTime(0);
                            UserEventDao.getInstance().save(userEventState);
                        }
                    }
                }, Boolean.class, params));
    }

    private void stopTimer() {
        // Cancels and clears under the lock so startTime can create a fresh timer.
        synchronized (mTimerLock) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = null;
        }
    }

    private void stopOnlyVideo() {
        // Hides the player only in video mode.
        if (mIsVideo) {
            mNEVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the intent, prepares the state and views, binds the download service and registers
     * observers and receivers. Live-info loading and player setup are posted to run after onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while in the room.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_live_room);
        // Portrait resizes the window for the keyboard.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        Intent intent = getIntent();
        mLectureId = intent.getStringExtra("lectureId");
        mLectureTitle = intent.getStringExtra("lectureTitle");
        mLectureDesc = intent.getStringExtra("lectureDesc");
        mLectureCoverUrl = intent.getStringExtra("lectureCoverUrl");
        mCurLiveId = intent.getStringExtra("liveId");

        // strip surrounding brackets
        if (mLectureId.contains("["))
        {
            // Example: "[123]" becomes "123". Both ids must be non-null here.
            mLectureId = mLectureId.substring(1, mLectureId.length() - 1);
        }
        if (mCurLiveId.contains("["))
        {
            mCurLiveId = mCurLiveId.substring(1, mCurLiveId.length() - 1);
        }

        // Circle id defaults to 0 when not passed.
        mCircleId = intent.getIntExtra("circleId", 0);

        Log.i("aaa", "liveId:" + mCurLiveId + "--userId:" + mLoginUser.getUserId());
        mLectureStartTime = intent.getStringExtra("startTime");
        mLectureState = intent.getIntExtra("state", 2);
        mLecturePosition = intent.getIntExtra("position", 0);
        isPayShowCircle = intent.getBooleanExtra("payShow", false);
        mCircleLogo = intent.getStringExtra("circleLogo");
        mCircleNameStr = intent.getStringExtra("circleName");
        mCircleGoodsId = intent.getLongExtra("circleGoodsId", 0L);

        // State 3 marks the lecture as not started on entry.
        if (mLectureState == 3) {
            mIsNoStart = true;
        }

        mChatMessages = new ArrayList<>();
        mRoomUserIds = new ArrayList<>();

        // The learning-time record for this user, live, lecture and circle, with type 0.
        mUserEventState = new UserEventState();
        mUserEventState.setUserId(mLoginUser.getUserId());
        mUserEventState.setLiveId(mCurLiveId);
        mUserEventState.setLectureId(mLectureId);
        mUserEventState.setCircleId(String.valueOf(mCircleId));
        mUserEventState.setType("0");

        // Records this live's cache folder and the time of use.
        SourceData sourceData = new SourceData();
        sourceData.setLiveId(mCurLiveId);
        sourceData.setLocalUrl(AppConstant.cacheUrl + File.separator + mCurLiveId);
        sourceData.setUseTime(System.currentTimeMillis());

        LectureSourceDao.getInstance().save(sourceData);

        // initView reads the fields set above.
        initView();
        setListener();

        // A missing title, description or cover triggers a fetch and a cover refresh.
        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc)
                || TextUtils.isEmpty(mLectureCoverUrl))
        {
            mNeedRefreshCover = true;
            getLectureInfo();
        }

        // The service must connect before the resource list returns.
        bindResDownloadService();

        //观察网络变化监听
        MyApplication.getInstance().registerNetWorkObserver(this);
        EventBus.getDefault().register(this);

        SystemUtil.checkFirstWRITEPermission(this);
        // Resource, circle and IM actions go to broadcastReceiver.
        IntentFilter filters = new IntentFilter();
        filters.addAction(Constants.CHAT_MESSAGE_DELETE_ACTION);
        filters.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        filters.addAction(Constants.RESOURCE_EXIST); // 资源存在
        filters.addAction(Constants.RESOURCE_NO_EXIST); // 资源不存在
        filters.addAction(Constants.RESOURCE_PATH_NO_EXIST); // 资源路径不存在
        filters.addAction(Constants.APPLY_JOIN_CIRCLE_SUCCESS);
        filters.addAction(Constants.IM_TEXT_MESSAGE);
        filters.addAction(Constants.IM_CUSTOM_MESSAGE);
        filters.addAction(Constants.IM_MESSAGE_STATE_UPDATE);
        filters.addAction(Constants.IM_ON_FORCE_OFFLINE);
        filters.addAction(Constants.IM_ON_USER_SIGEXPIRED);
        registerReceiver(broadcastReceiver, filters);

        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());

        synPlay.setIsCache(true);
        synPlay.setOnLectureDownloadControllerListener(this);
        // Posted so it runs after the view tree is built: player setup, check settings, live info,
        // then synPlay's views, mode and ids, and the idle timer.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initNELiveView();
                initAudioCheckParams();
                getLiveInfo();
                synPlay.setContext(mContext,LiveRoomActivity.this);
                synPlay.setView(mPhotoIV, mVideoView, mHandler);
                synPlay.setPlayMode(false);
                synPlay.setLectureId(mLectureId);
                synPlay.setLiveId(mCurLiveId);

                delaySendNoOperationMsg();
            }
        });

        // Marks this live's pushes as read.
        makePushMsgRead();
    }

    /**
     * The activity handles rotation itself and switches layouts here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stored for the other orientation checks.
        mCurrentOrientation = getResources().getConfiguration().orientation;
        if (this.mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            //竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Portrait restores the 16:9 region, the transparent top bar and the like row.
            mFlLectureRegion.getLayoutParams().width = mScreenwidth;
            mFlLectureRegion.getLayoutParams().height = mScreenwidth * 9 / 16;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            mFullScreenBottomView.setVisibility(View.GONE);
            mFlChatContent.setVisibility(View.GONE);
            mActionBarTitleTV.setVisibility(View.INVISIBLE);

            mActionBarLL.setBackgroundColor(getResources().getColor(R.color.transparent));
            mActionBarLL.setVisibility(View.VISIBLE);

            mBackBtn.setBackgroundResource(R.drawable.radius_back);
            mShareBtn.setBackgroundResource(R.drawable.im_btn_share);

            mRlBottomPortrait.setVisibility(View.VISIBLE);
            mLikeRl.setVisibility(View.VISIBLE);

            mLikeActionBarLl.setVisibility(View.GONE);

            delaySendNoOperationMsg();

            if (mComunicationFragment != null)
            {
                mComunicationFragment.notifyChatContentView(true);
            }
        } else if (this.mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Landscape goes full screen, fills the display with the region and shows the input
            // bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int screenHeight = display.getHeight();
            int screenWidth = display.getWidth();

            // The full display size.
            mFlLectureRegion.getLayoutParams().height = screenHeight;
            mFlLectureRegion.getLayoutParams().width = screenWidth;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);

            clearNoOperationMsg();
            mRlBottomPortrait.setVisibility(View.GONE);
            mLikeRl.setVisibility(View.GONE);
            mFullScreenBottomView.setVisibility(View.VISIBLE);
            mActionBarLL.setBackgroundColor(getResources().getColor(R.color.black_trans_85));
            mActionBarLL.setVisibility(View.VISIBLE);
            mActionBarTitleTV.setVisibility(View.VISIBLE);
            mLikeActionBarLl.setVisibility(View.VISIBLE);

            mBackBtn.setBackgroundResource(R.drawable.btn_back_style_white);
            mShareBtn.setBackgroundResource(R.drawable.btn_share_style_white);

            mFullScreenChatContentView.notifyDataSetInvalidated(true);

            delaySendNoOperationMsg();

        }
    }

    /**
     * Handles the result of the landscape cover screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {

                case CODE_COVER_RESULT:
                {
                    // The bars toggle before the bundle is read.
                    changeLandscapeTopAndBottomLayout();
                    Bundle bundle = data.getExtras();
                    if (bundle == null)
                        break;
                    String sendString = bundle.getString("sendcontent");
                    mSendContentEt.setText(sendString);
                    // Muted: a draft makes a dialog ask first; otherwise the inputs switch at
                    // once.
                    if (bundle.getBoolean("isShutUp")) {
                        if (mSendContentEt.getText().toString().trim().length() > 0) {
                            final ShutUpDialog shutUpDialog = new ShutUpDialog(this);
                            shutUpDialog.setListener(new ShutUpDialog.OnClickListener() {
                                @Override
                                public void onSureClick() {
                                    if (isShutUp) {
                                        changeViewOpenChat(isShutUp);
                                    }
                                }
                            });
                            shutUpDialog.showDialog();
                        } else {
                            changeViewOpenChat(isShutUp);
                        }
                    } else {
                        // Send clears the draft and sends; msgBtn toggles the chat panel.
                        if (bundle.getBoolean("sendBtn") && !TextUtils.isEmpty(sendString)) {
                            mSendContentEt.setText("");
                            sendText(sendString);
                        }
                        if (bundle.getBoolean("msgBtn")) {
                            hideLandscapeViews(2);
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    }


    /**
     * Player callbacks post to the handler so state changes run on the main thread.
     */
    @Override
    public void onCompletion(NELivePlayer mp)
    {
        Log.e(":getAudioQueue:", "MSG_NEPLAYER_COMPLETION");
        Message msg_player = mHandler.obtainMessage(MSG_NEPLAYER_COMPLETION);
        mHandler.sendMessage(msg_player);
    }

    /**
     * Returns true to mark the error as handled.
     */
    @Override
    public boolean onError(NELivePlayer mp, int what, int extra)
    {
        Log.e(":getAudioQueue:", "MSG_NEPLAYER_ERROR");
        Message msg_player = mHandler.obtainMessage(MSG_NEPLAYER_ERROR);
        mHandler.sendMessage(msg_player);

        return true;
    }


    /**
     * 701 and 702 are logged as buffering start and end; every code goes to the handler in the
     * bundle.
     */
    @Override
    public boolean onInfo(NELivePlayer mp, int what, int extra)
    {
        if (what == 701)
        {
            Log.e(":getAudioQueue:", "NELP_BUFFERING_START");
        }
        else if (what == 702)
        {
            Log.e(":getAudioQueue:", "NELP_BUFFERING_END");
        }

        Message msg_info = mHandler.obtainMessage(MSG_NEPLAYER_INFO);

        Bundle bd = new Bundle();
        bd.putInt("NE_PLAYER_MSG", what);
        msg_info.setData(bd);
        mHandler.sendMessage(msg_info);

        return true;
    }

    /**
     * Back closes the full image, leaves landscape, or shows the exit dialog; each case returns
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A held key's repeats are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (mFullIV.getVisibility() != View.GONE)
            {
                mFullIV.setVisibility(View.GONE);
                return false;
            }
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            }
            clearNoOperationMsg();
            mActionBarLL.setVisibility(View.VISIBLE);
            mLikeRl.setVisibility(View.VISIBLE);
            pointDialog.showDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the user's own profile.
     */
    @Override
    public void onMyAvatarClick()
    {
        Intent myBsaeInfoIntent = new Intent(mContext, MyBaseInfoActivity.class);
        myBsaeInfoIntent.putExtra("userId", mLoginUser.getUserId());
        startActivity(myBsaeInfoIntent);
    }

    @Override
    public void onFriendAvatarClick(String userId)
    {
    }

    @Override
    public void onGiftClick()
    {
    }

    @Override
    public void onMessageLongClick(ChatMessage chatMessage)
    {
    }

    @Override
    public void onMessageClick(ChatMessage chatMessage)
    {
    }

    @Override
    public void onHideChatContent()
    {
        changeLandscapeChatContentLayout(false);
    }

    /**
     * releaseActivity runs before super.onDestroy; the EventBus and receiver are unregistered
     * after.
     */
    @Override
    protected void onDestroy()
    {
        // Stops the threads, messages and players.
        releaseActivity();

        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mUpdateReceiver);
        if (testWebDialog != null)
        {
            testWebDialog.removeHandler();
        }
    }

    @Override
    public void onAutoShowHideCommentBottomView()
    {
    }

    /**
     * Toggles the chat panel.
     */
    @Override
    public void onAutoShowHideChatContent()
    {
        hideLandscapeViews(2);
    }

    /**
     * Routes the click to back, full screen, like, region tap, image close, share, rotate or gift.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lv_img_btn_left: {//返回
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    clearNoOperationMsg();
                    mActionBarLL.setVisibility(View.VISIBLE);
                    mLikeRl.setVisibility(View.VISIBLE);
                    pointDialog.showDialog();
                }
            }
            break;
            case R.id.actionbar_full_screen:
            case R.id.fl_full_screen: {
                hideLandscapeViews(1);
            }
            break;
            case R.id.tv_like_num:
            case R.id.tv_actionbar_like_num:
                    // Observers cannot like.
                    if (mLoginUser.isObserverFlag()) {
                        ToastUtil.showToast(mContext, R.string.observer_not_like);
                        return;
                    }
                // A member likes once; non-members are told to join.
                if (mJoinCircleFlag == 1) {
                    if (mLikeFlag == 0 && !isLikeBeing) {
                        isLikeBeing = true;
                        setLikeState();
                    }
                } else if (mJoinCircleFlag == 0) {
                    ToastUtil.showLongPeriodToast(mContext, R.string.please_apply_to_join_circle);
                }
                break;
            // In landscape an open chat closes, otherwise the bars toggle. In portrait the bars
            // toggle. The idle timer restarts either way.
            case R.id.fl_lecture_region:{
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mFlChatContent.getVisibility() == View.VISIBLE) {
                        changeLandscapeChatContentLayout(false);
                        delaySendNoOperationMsg();
                    } else {
                        delaySendNoOperationMsg();
                        changeLandscapeTopAndBottomLayout();
                    }
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    delaySendNoOperationMsg();
                    changePortraitTopAndBottomLayout();
                }
            }
            break;

            case R.id.iv_live_room_gridview_img:
            case R.id.iv_full_screen_gridview_img: {
                mFullIV.setVisibility(View.GONE);
            }
            break;
            case R.id.lv_img_share_right: {
                if (mLoginUser.isObserverFlag()) {
                    ToastUtil.showToast(mContext, R.string.observer_not_share);
                    return;
                }
                // Private lectures cannot be shared, searchable ones ask first, and public ones
                // share at once.
                if (mSearchFlag == 0 && mPublicFlag == 0) {
                    ToastUtil.showToast(this, getString(R.string.private_lectrue));
                } else if (mSearchFlag == 1 && mPublicFlag == 0) {
                    mSharePointDialog.showDialog();
                } else if (mSearchFlag == 1 && mPublicFlag == 1) {
                    showWxShareWindow(v);
                }
            }
            break;
            // Forces landscape.
            case R.id.iv_live_room_full: {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 强制为横屏
            }
            break;
            case R.id.lv_img_give_right: {
                checkOrder();
            }
            break;
        }
    }

    @Override
    public void onEmptyTouch()
    {
    }

    @Override
    public void onExitFullScreen()
    {
    }

    @Override
    public void onCancelClick()
    {
    }

    /**
     * Updates the first message with this id and refreshes the current view.
     */
    public void onIMMessageSendStateChange(int state, String messageId) {
        for (int i = 0; i < mChatMessages.size(); i++) {
            IMMessgeBean iMMessgeBean = mChatMessages.get(i);
            if (messageId.equals(iMMessgeBean.getMsgId())) {
                iMMessgeBean.setMessageState(state);

                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mComunicationFragment != null)
                    {
                        mComunicationFragment.notifyChatContentView();
                    }
                } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mFullScreenChatContentView.notifyDataSetInvalidated();
                }
                break;
            }
        }
    }

    /**
     * Hides the keyboard, top bar and chat, then opens the cover dialog with the draft.
     */
    @Override
    public void onEditClickListener() {
        clearNoOperationMsg();
        SystemUtil.hideSoftKeyborad(this);
        if (mActionBarLL.getVisibility() != View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.display_from_top_out);
            mActionBarLL.setAnimation(animation);
            mActionBarLL.setVisibility(View.GONE);
        }
        if (mFlChatContent.getVisibility() != View.GONE) {
            mFlChatContent.setVisibility(View.GONE);
        }

        // The draft and the observer flag go to the dialog.
        LiveRoomCoverDialog chatDialog = new LiveRoomCoverDialog(this,
                mSendContentEt.getText().toString().trim(),
                mLoginUser.isObserverFlag());
        chatDialog.show();
        chatDialog.setChatListener(new LiveRoomCoverDialog.ChatListener() {
            @Override
            public void onOpenLecture(Bundle bundle) {
                changeLandscapeTopAndBottomLayout();
                if (bundle == null)
                    return;
                String sendString = bundle.getString("sendcontent");
                mSendContentEt.setText(sendString);
                // The same bundle handling as the cover result.
                if (bundle.getBoolean("isShutUp")) {
                    if (mSendContentEt.getText().toString().trim().length() > 0) {
                        final ShutUpDialog shutUpDialog = new ShutUpDialog(LiveRoomActivity.this);
                        shutUpDialog.setListener(new ShutUpDialog.OnClickListener() {
                            @Override
                            public void onSureClick() {
                                if (isShutUp) {
                                    changeViewOpenChat(isShutUp);
                                }
                            }
                        });
                        shutUpDialog.showDialog();
                    } else {
                        changeViewOpenChat(isShutUp);
                    }
                } else {
                    if (bundle.getBoolean("sendBtn") && !TextUtils.isEmpty(sendString)) {
                        mSendContentEt.setText("");
                        sendText(sendString);
                    }
                    if (bundle.getBoolean("msgBtn")) {
                        hideLandscapeViews(2);
                    }
                }
            }
        });
    }

    @Override
    public void onNetWorkStatusHasWifi() {

    }

    @Override
    public void onNetWorkStatusOnlyGPRS() {

    }

    /**
     * Non-members ignore network changes.
     */
    @Override
    public void onNetWorkStatusChange(boolean connectivity) {
        if (mJoinCircleFlag == 0) { // 没有加入群 不做出反应
            return;
        }
        if (connectivity) {
            // On reconnect the player and stream rebuild only if they were torn down, and the
            // slide is fetched again.
            if (!mHasInitNEVideoView) {
                initNELiveView();
                hideNetworkRemind();
                startLive();
                selectSourceState();
            }
        } else {
            // Lost connection: state 6, the notice, and a destroyed player.
            mCurrentLiveState = 6;
            showNetworkRemind(1);
            if (mHasInitNEVideoView) {
                mNEVideoView.destroy();
                mHasInitNEVideoView = false;
            }
        }
    }

    @Override
    public void onNetWorkStatusChangeEx(boolean connectivity) {

    }

    /**
     * Posted so the handler runs after the response.
     */
    public void sendMsgLiveInfoReceived() {
        Message msg = mHandler.obtainMessage(MSG_LIVE_INFO_RECEIVED);
        mHandler.sendMessage(msg);
    }

    public void sendMsgLectureResListReceived() {
        Message msg = mHandler.obtainMessage(MSG_RES_LIST_RECEIVED);
        mHandler.sendMessage(msg);
    }


    @Override
    public void onSuccessConnection() {

    }

    /**
     * 播放源获取失败，提示后退出直播
     */
    @Override
    public void onSourceFail() {
        // A failed source ends in a dialog whose OK leaves the room.
        PointDialog dialog = new PointDialog(this);
        dialog.setContent(getString(R.string.source_fail));
        dialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onOkClick() {
                setQuitLive(true);
            }
        });
        dialog.showDialog();
    }

    /**
     * Restarts the idle timer and reopens the video surface if needed.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "NEVideoPlayerActivity onResume");
        delaySendNoOperationMsg();
        // A playing view that asks to reopen has its surface destroyed.
        if (mVideoView.isPlaying()) {
            if (mVideoView.getIsReOpen()) {
                mVideoView.surfaceDestroy();
            }
        }
        mVideoView.setIsGoBackground(false);
        super.onResume();
    }

    /**
     * Marks mVideoView as in the background.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "NEVideoPlayerActivity onPause");
        mVideoView.setIsGoBackground(true);
        super.onPause();
    }

    /**
     * Needs the resource list; state 1 starts the download.
     */
    @Override
    public void onSignupStateChanged(int state) {
        if (mSourceList == null || mSourceList.size() == 0) {
            ToastUtil.showToast(mContext, "资源未就绪，请稍后再试");
            return;
        }
        if (state == 1) {
            if (synPlay != null) {
                synPlay.addLectureDownloadTask();
            }
        }
    }

    @Override
    public void onQuestionClickListener() {
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {    // 横屏状态下，点击聊天布局完成点关闭聊天布局
            if (mFlChatContent.getVisibility() == View.VISIBLE) {
                changeLandscapeChatContentLayout(false);
                delaySendNoOperationMsg();
            } else {
                delaySendNoOperationMsg();
                changeLandscapeTopAndBottomLayout();
            }
        } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            delaySendNoOperationMsg();
            changePortraitTopAndBottomLayout();
        }
    }

    /**
     * Sends a question update over IM.
     */
    @Override
    public void onQuestionChangeListener() {
        synPlay.sendUpdateQuestion();
    }

    /**
     * Passes the membership to the comment tab on event type 1.
     */
    @Subscribe
    public void onRefreshEvent(RefreshCommentEvent event) {
        if (event.eventType == 1) {
            mCommentFragment.setJoinCircleFlag(mJoinCircleFlag);
        }
    }

    /**
     * Applies a pending pause, marks the player prepared, cancels the reconnect and notifies the
     * handler.
     */
    @Override
    public void onPrepared(NELivePlayer neLivePlayer) {
        mBufferingLl.setVisibility(View.GONE);
        if (mIsNeedPause) {
            neLivePlayer.pause();
        } else {
            neLivePlayer.start();
        }
        mIsPrepared = true;
        mHandler.removeMessages(MSG_VIDEO_CONNECTING_COUNT_DOWN);
        Log.e(":getAudioQueue:", "MSG_NEPLAYER_PREPARED");
        Message msg = mHandler.obtainMessage(MSG_NEPLAYER_PREPARED);
        mHandler.sendMessage(msg);
        // 在此设置回调接口

        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Keeps the player for addChatMessage; any older one was reset and released first.
        mMediaPlayer = neLivePlayer;
        // Every 500 ms the real time is stored and a release pass requested.
        mMediaPlayer.setOnCurrentRealTimeListener(mCallBackTime, new NELivePlayer.OnCurrentRealTimeListener() {
            @Override
            public void onCurrentRealTime(long currentRealTime) {
                Log.e("mjnCurrentRealTime", currentRealTime + "....." + (currentRealTime - mCurrentStreamTime));
                // During a call, steps under 600 ms count; the fourth clears the call flag.
                // Example: steps of 500 ms clear it on the fourth callback.
                if (isTelLine) {
                    if (currentRealTime - mCurrentStreamTime > 0 && currentRealTime - mCurrentStreamTime < 600) {
                        saveTimeNum++;
                    }
                    if ((saveTimeNum > 3)) {
                        isTelLine = false;
                        saveTimeNum = 0;
                    }
                }
                // The value mThread compares media times against.
                mCurrentStreamTime = currentRealTime;
                mIsRemoving = true;
            }
        });
    }

    /**
     * Sends only for a member, with non-empty text, after joining.
     */
    @Override
    public void sendText(String text) {
        if (mJoinCircleFlag == 0) {   // 没有加入群 不能进行聊天
            ToastUtil.showLongPeriodToast(mContext, R.string.please_apply_to_join_circle);
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!mIsJoinMuc) {
            ToastUtil.showToast(LiveRoomActivity.this, R.string.join_room);
            return;
        }
        // Refreshes the current chat view; landscape also opens the panel.
        synPlay.sendIMTextMessage(text);
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mComunicationFragment != null) {
                mComunicationFragment.notifyChatContentView(true);
            }
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeLandscapeChatContentLayout(true);
            mFullScreenChatContentView.notifyDataSetInvalidated(true);
        }
    }

    /**
     * Resend requires the group join.
     */
    @Override
    public void onSendAgain(IMMessgeBean message) {
        if (!mIsJoinMuc) {
            ToastUtil.showToast(LiveRoomActivity.this, R.string.join_room);
            return;
        }
        int type = message.getType();
        // Only chat types are resent, and the old entry is removed.
        if (type == 1 || type == 2) {
            synPlay.sendIMTextMessage(message.getContent());
            mChatMessages.remove(message);
            mFullScreenChatContentView.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onOkClick() {
    }
}
