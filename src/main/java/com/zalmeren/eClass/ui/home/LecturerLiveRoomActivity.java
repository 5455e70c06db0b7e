package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.netease.LSMediaCapture.Statistics;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.Service.MyUploadServiceController;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.bean.message.LectureBreak;
import com.zalmeren.eClass.bean.message.LectureTest;
import com.zalmeren.eClass.bean.message.TestDetailsBean;
import com.zalmeren.eClass.dialog.BreakDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.dialog.SpeedDialog;
import com.zalmeren.eClass.dialog.TeacherQuitDialog;
import com.zalmeren.eClass.dialog.VolumeDialog;
import com.zalmeren.eClass.helper.UploadEngine;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.recording.Mp3RecordController;
import com.zalmeren.eClass.ui.recording.RecordVoiceListener;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.media.NEVideoView;
import java.io.FileOutputStream;
import java.util.List;
import org.json.JSONObject;

/**
 * Lecturer's live room screen. It implements the download controller, stream capture, network
 * observer, info dialog, chat view and voice recorder callbacks, so all of them read and write
 * this activity's fields directly.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener ,
        LectureDownloadController.onLectureDownloadControllerListener, lsMessageHandler, NetWorkObservable.NetWorkObserver,
        InfoDialog.OnClickListener, LandscapeChatContentView.MessageEventListener, RecordVoiceListener{

    /**
     * Note the inverted values: 0 means QoS is on and 1 means it is off.
     */
    public static final int CloseQoS = 1;
    public static final int OpenQoS = 0;
    public static final int HAVE_AUDIO = 0;
    public static final int HAVE_VIDEO = 1;
    public static final int HAVE_AV = 2;
    public static final int LS_AUDIO_CODEC_AAC = 0;
    /**
     * Output format codes. FLV (0) is declared further down, so RTMP (1) and RTMP_AND_FLV (2)
     * complete the set 0 to 2.
     */
    public static final int RTMP = 1;
    public static final int RTMP_AND_FLV = 2;
    /**
     * 44100 Hz is the one sample rate AudioRecord is guaranteed to support on every Android
     * device.
     */
    private static final int GUARANTEED_SAMPLE_RATE = 44100;
    private static final int DEFAULT_SPEED_NUM = 2;
    ////直播相关参数

    private static final int MSG_LOGIN_IM_TIMEOUT = 1020;
    public static final int MSG_LIVE_DOWNLOAD_PROGRESS_CEHCK = 1111;
    private static final int UPLOAD_SUCCESS = 2001;
    private static final int UPLOAD_FAILED = 2002;
    private static final int UPLOAD_PROGRESS = 2003;
    private static final int OVER_FLAG_END = 1;
    /**
     * 请求权限
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;
    private static final int NOT_HAS_SCRIPT = 1;
    private FileOutputStream output;
    private byte[] mp3buffer;
    private boolean isMicrophoneOpen;
    /**
     * 幕布状态常量
     */
    private final int NO_SHOWING;
    private final int SHOW_POSE_CONTENT;
    private final int SHOW_CHAT_CONTENT;
    private final int SHOW_SOURCE_CONTENT;
    private final int SHOW_ANSWER_QUESTION;
    private final int EXIT_ANSWER_QUESTION;
    private final int SHOW_TEST_CONTENT;
    private final int SHOW_BREAK_TIME;
    private final int SHOW_TEST_STATISTICS;
    private final int EXIT_TEST_STATISTICS;
    private List<Integer> mAudioVolume;
    private List<Integer> mVoiceList;
    private long mTime;
    private long mBreakTime;
    private String mFirstFlag;
    private long mBreakStartTime;
    private long mBreakEndTime;
    private long mPauseTime;

    private TeacherQuitDialog newQuitDialog;

    private LinearLayout mLLNetworkRemind;
    private int mNetworkCount;
    private boolean mIsClosing;
    private boolean mIsQuitLive;
    private boolean mIsCloseLive;
    private boolean mIsSureExit;

    private boolean mIsBreak;
    private boolean mIsImgViewOk;
    private boolean mIsImgBreakOk;
    private boolean mIsBreaking;

    private boolean mIsTesting;
    private boolean mIsPublish;
    /**
     * 网络状态
     */
    private boolean mIsNetworkConnected;
    private SynchronizePlay synPlay;
    private boolean mIsTeacherExplainingQuestion;
    private boolean mIsOnclick;
    private boolean mIsReAnswer;
    private int mEventType;
    /**
     * 正常空操作
     */
    private final int MESSAGE_NO_OPERATION;
    /**
     * 请求直播间返回message
     */
    private final int MSG_LIVE_INFO_RECEIVED;
    private final int MSG_RES_LIST_RECEIVED;
    /**
     * SDK 检查自己连接标识
     */
    private final int MSG_NE_INIT_CHECK_EXTERNAL;
    private final int MSG_LIVE_TIME;
    private final int UNLOCK;
    private final int LOCK;
    private final int SET_CURRENT_QUES_SUCCESS;
    private final int EXIT_LIVE_SUCCESS;
    private final int TESTPUBLISH;
    private final int BREAK;
    private final int MSG_COUNT_DOWN;
    private final int MSG_TEST_COUNT_DOWN;
    /**
     * 进入直播间失败之后，重试加入的消息。
     */
    private final int MSG_JOIN_ROOM_RETRY;
    private final int MSG_LIVE_STARTED;
    private final int MSG_RTMP_URL_ERROR_PROCESS_CHECK;
    private final int MSG_COUNT_DOWN_NO_START;
    private Statistics mStatistics;
    private TextView mNetworkRemindTV;
    /**
     * rtmp直播地址
     */
    private String mRtmpPushUrl;
    private ImageView mMicrophoneVoiceIv;
    private boolean mState;
    private int mC1Num;
    private int mC2Num;
    private boolean mIsAnswering;
    private boolean mIsFinishDownload;
    private boolean ismStart;
    /**
     * 表示是否加入了组
     */
    private boolean mIsJoinMuc;
    /**
     * 标识是否加入IM成功
     */
    private boolean isJoinIM;
    private int seconds;
    private boolean isExiting;
    private boolean isQuiting;
    private int mPersonNum; // 上课人数
    private int mJoinNumber;  // 群组在线人数.

    private boolean mIsUpdateMember;

    private BreakDialog breakDialog;
    private int mJoinRoomRetryTimes;

    /**
     * 15 * 1000 = 15000, which is 15 seconds when used as a millisecond delay.
     */
    public static final int TIME_CHECK_RTMP_URL_ERROR_PROCESS_RESULT = 15 * 1000;

    private boolean mIsRecording;
    private List<byte[]> bytes1, bytes2;
    private int speedNum;
    private final int MSG_SPEED_FLUSH;
    private final int MSG_SPEED_END;
    private boolean mSpeedCalcRunning;
    private SpeedDialog mSpeedDialog;
    private int sandtime;
    private int endNum;
    private boolean mIsCount;
    private boolean mHasMoreData;
    private int mMinId;
    private int CHAT_MSG_PAGE_SIZE;
    private boolean mIsRegisterOrListener;
    private int mOverFlag;
    private Handler mHandler;
    private WxShareWindow mWxShareWindow;
    private boolean mIsNeedRelease;
    private int mCircleId;
    private String mImToken;

    private boolean mXmppThreadFlag;
    private List<String> mRoomUserIds;
    private String mCircleName;
    private long mLastClickTime;
    private ImageView mCommunicationTipTv;

    private Mp3RecordController mMp3RecordController, mMp3TestRecordController;
    private boolean isTestRecordStart;

    private boolean isThreadStop;

    /**
     * 每秒调用一次 recodeDate()，直到线程被停止或 recodeDate() 返回 true。
     */
    private class MyThread extends Thread {

        @Override
        public void run() {
            // The flag is checked only here, once per pass. Setting it takes effect after the
            // current sleep, so the loop can run up to one second longer.
            while (!isThreadStop) {
                // The first recodeDate() call happens at once, before any sleep. A true result
                // ends the loop through break without setting isThreadStop.
                if (recodeDate()) break;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // isThreadStop belongs to the activity, not to this thread. After an
                    // interrupt, any later MyThread exits at once unless the flag is cleared
                    // before it starts.
                    isThreadStop = true;
                }
            }
        }
    }

    /**
     * 课件下载服务
     */
    private DownloadSourceService mDownloadService;
    private MyUploadServiceController mUploadController;
    private ServiceConnection mDownloadResServiceConnection;
    private int chooseItemPosition;
    private int mPublicFlag;
    /**
     * Belongs with RTMP (1) and RTMP_AND_FLV (2) above.
     */
    public static final int FLV = 0;

    private JSONObject mPushJson;
    private int mPhoneState;
    private boolean mIsTryStartLive;

    private boolean mIsNeedPlay;
    private boolean mIsBindUpload;
    private boolean mDownloadServiceBind;

    private lsMediaCapture.LiveStreamingPara mLiveStreamingPara;
    private lsMediaCapture mLSMediaCapture;
    private String mCurLiveId;
    private boolean m_liveIsOpening;
    private boolean m_liveStreamingOn;
    private boolean m_liveStreamingPause;
    private boolean m_tryToStopLivestreaming;
    private boolean isOpenShutUp;
    private boolean m_liveStreamingInit;
    private boolean mIsLiveStreamingError;
    private boolean m_liveStreamingInitFinished;
    private boolean mNeedReInitNELive;
    private boolean mIsRtmpUrlError;

    BroadcastReceiver broadcastReceiver;
    Thread mXmppThread;
    private boolean mLiveStreamingReleaseFinished;
    private boolean mLoginIMCallbackReceived;
    private int mJoinGroupRetryCount;
    /**
     * A Thread can be started only once, and a second start() throws IllegalThreadStateException.
     * Restarting the once-per-second loop therefore needs a new MyThread.
     */
    private MyThread mThread;
    private boolean isPause;
    private boolean mIsMyThreadStarted;
    private List<IMMessgeBean> mChatMessages;
    private UploadEngine.FileUploadResponse mUploadResponse;

    private int downX;
    private int upX;
    private boolean wantShowTopOrBottom;
    private LinearLayout mActionBarLL;
    private LinearLayout mActionBarLikeLl;
    private TextView mActionBarLikeNumTv;
    private TextView mActionBarPersonNumTv;
    private TextView mActionBarSpeedTv;
    private TextView mActionBarTitleTV;
    private TextView mActionBarVolumeTv;
    private LinearLayout mAllChatContentLl;
    private Button mAnswerBtn;
    private MyListViewAdapter<LectureBreak> mBreakAdapter;
    private ListView mBreakContentLV;
    private ImageView mBreakImagStatus;
    private List<LectureBreak> mBreakList;
    private LinearLayout mBufferingLl;
    private int mC1;
    private int mC2;
    private Button mChatContentBtn;
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private LectureQuestion mCurrentQuestion;
    private int mExamId;
    private String mExamName;
    private LinearLayout mFloatingContentLayout;
    private RelativeLayout mFullScreenAnswerRL;
    private FrameLayout mFullScreenBottomLL;
    private ImageView mFullScreenGridViewIM;
    private ImageView mFullScreenIM;
    private MyVideoView mFullScreenVideo;
    private boolean mIsTeacherOpen;
    private int mItemPosition;
    private ImageButton mLastPageBtn;
    private int mLastPageNum;
    private long mLastQuestionId;
    private int mLastSourceId;
    private int mLastSourceOrder;
    private String mLectureCoverUrl;
    private String mLectureDesc;
    private String mLectureId;
    private int mLecturePosition;
    private long mLectureRestTime;
    private String mLectureTitle;
    private LandscapeChatContentView mLecturerChatContentView;
    private long mLiveDuration;
    private long mLiveStartTime;
    private int mMaxValue;
    private ImageButton mNextPageBtn;
    private Button mNotAnswerBtn;
    private ImageView mOpenChatIv;
    private ImageButton mPauseLiveBtn;
    private MyListViewAdapter<LectureQuestion> mPoseAdapter;
    private ListView mPoseLV;
    private List<LectureQuestion> mPoseList;
    private ImageView mPoseNumTV;
    private String mQqIMId;
    private LinearLayout mQuestionLock;
    private TextView mQuestionNote;
    private int mR;
    private String mRoomId;
    private int mSample;
    private int mSearchFlag;
    private ImageView mShareBtn;
    private SharePointDialog mSharePointDialog;
    private Button mSoundBtn;
    private MyListViewAdapter<LectureSource> mSourceAdapter;
    private FrameLayout mSourceContentFL;
    private ListView mSourceContentLV;
    private List<LectureSource> mSourceList;
    private ImageButton mStartLiveBtn;
    private int mT2;
    private MyListViewAdapter<LectureTest> mTestAdapter;
    private ListView mTestContentLV;
    private ImageView mTestImgStatus;
    private List<LectureTest> mTestList;
    private Button mTestOrBreakBtn;
    private TextView mTestRemainingTimeTV;
    private List<TestDetailsBean.ItemListBean> mTestStatisticItems;
    private TestStatisticsDetails mTestStatisticsRL;
    private long mTestTime;
    private TextView mTimerText;
    private int mTl;
    private UserEventState mUserEventState;
    private int mVideoCurrentPosition;
    private NEVideoView mVideoNevv;
    private VolumeDialog mVolumeDialog;
    private QuestionDetails mWrapContentQuestion;
    private PointDialog pointDialog;
    private int quesId;
    private boolean mIsVideo;
    private boolean mIsPrepared;
    private boolean mIsNeedPause;
    private String mVideoUrl;
    private boolean mEnableBackgroundPlay;
    private boolean mIsNeedFinish;
    private boolean mIsHaveBroadcast;
    private boolean mIsNoStart;
    private boolean mIsNeedJoin;
}
