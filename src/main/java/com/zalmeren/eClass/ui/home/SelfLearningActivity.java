package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.bean.LearningLog;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.slidingtablayout.PagerItem;
import com.zalmeren.eClass.slidingtablayout.view.SlidingTabLayout;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.MultiplePopupWindow;
import com.zalmeren.eClass.util.PermissionsChecker;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.view.FadeInTextView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the callback target for the player bar, question details, script downloader,
 * test dialog, gestures, touch, OSS downloads and the speed popup. Every listener interface listed
 * here is therefore handled in this class.
 */
public class SelfLearningActivity extends BaseActivity implements View.OnClickListener,
        SelfLearningPlayerBarView.SelfLearningPlayerBarListener, QuestionDetails.QuestionClickListener,
        SimpleDownloader.SimpleDownloaderListener, TestWebDialog.DialogListener, GestureDetector.OnGestureListener, View.OnTouchListener, OssService.OssDownloaderListener,
        MultiplePopupWindow.MultiplePopupWindowListener {
    public static final int PRECHECK_TIME = 30;// 预查时间
    public static final int PERIOD_TIME = 180;
    private static final String TAG = "SLA_XYF";
    /**
     * These message codes are all distinct, together with MSG_DOWNLOAD_PROGRESS_CEHCK (1007)
     * below. A new code must not reuse any of them, so that one value never stands for two events.
     */
    private static final int MESSAGE_SCRIPT_DOWNLOADED = 1000;
    private static final int MESSAGE_SCRIPT_DL_FAILED = 1002;
    private static final int MESSAGE_SCRIPT_REPLAY = 1004;
    private static final int MESSAGE_NO_OPERATION = 1006;
    private static final int MESSAGE_TRACK_REPLAY = 1008;
    private static final int MESSAGE_PLAY_END = 1009;
    private static final int MESSAGE_ROLL_COUNT_1010 = 1010;
    public static final int MSG_DOWNLOAD_PROGRESS_CEHCK = 1007;
    /**
     * This group runs 3000 to 3002 and continues with FIRST_VERIFY_SUC (3003) below. Keep new
     * codes in the series distinct.
     */
    private static final int UPLOAD_PHOTO = 3000;
    private static final int UPLOAD_SUCCESS = 3001;
    private static final int UPLOAD_FAILED = 3002;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;// 权限请求码
    private static final int REQUEST_CODE_CAMERA = 2001;
    /**
     * 30 * 1000 = 30000, which is 30 seconds when read as milliseconds, the unit CountDownTimer
     * takes.
     */
    private static final long HINT_COUNT_DONW_TIME = 30 * 1000;
    private static final int FIRST_VERIFY_SUC = 3003;
    private boolean mForegroundLearning;
    private boolean isExit;
    private boolean isPayShowCircle;
    private boolean isSelfStart;
    private boolean isCheckBgMusicPlay;
    private boolean isDownLoadBgMusic;
    private boolean isEndPlay;
    private boolean isFromCache;
    private boolean isScrollProgress;
    /**
     * This is the only list created at declaration. mCircleList, mSourceList, mRollLearningTime
     * and mLearningLogs start as null.
     */
    private List<PagerItem> mTab = new ArrayList<>();
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll = false;
    private JSONObject mPushJson;
    private JSONObject mQuizJson;
    private RelativeLayout mOperationRl;
    /**
     * A java.util.Timer runs tasks on its own thread until cancel() is called.
     */
    private Timer mTimer;
    private long mCircleGoodsId;
    private int mCircleId;
    private int mRetryNum;
    /**
     * Boxed Long, so it starts as null, and unboxing it before an assignment throws
     * NullPointerException. The same applies to time and currentTime.
     */
    private Long lastTime;
    private Long currentTime;
    private Long time;
    private JSONArray jsonArray;
    private int position;
    private Handler mHandler;
    private long mTrackMsgSendTime;
    private long mScriptMsgSendTime;
    private String mScriptFilePath;
    private String mScriptVer;
    private SimpleDownloader mScriptDownloader;
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private JSONArray mTrackArray;
    /**
     * Both track indexes start at 0 before any track data is read.
     */
    private int mNextTrackIndex;// 下一个音轨文件索引
    private int mCurTrackIndex;
    /**
     * The track start and delay times are boxed Longs that start as null. Arithmetic or comparison
     * on them before an assignment throws NullPointerException.
     */
    private Long mNextTrackStartTime;
    private Long mCurTrackStartTime;
    private Long mTrackMsgDelayTime;
    private int mLearningTime;
    private int mLearningStartTime;
    private int mMaxLearningTime;
    private boolean mIsScriptParsed;// 脚本文件是否解析成功
    private boolean mSelfLearningIncludeTrack;
    private boolean mIsSelfLearningStarted;
    private boolean mIsIOError;
    private boolean mNeedResumeSelfLearning;
    private boolean mIsSelfLearningPlayEnd;
    private boolean mIsOnPause;
    private boolean mFavoriteFlag;
    private String mUserName;
    private int mJoinCircleFlag;
    private int mCurrentOrientation;
    /**
     * Both MediaPlayer fields hold native playback resources until release() is called.
     */
    private MediaPlayer mBgMediaPlayer;
    private MyVideoView mVideoView;
    private MyVideoView mTrackVideoView;
    private int playingTime;
    private int totalSeconds;
    private int videoTotalTime;
    private MediaPlayer mMediaPlayer;
    private SynchronizePlay synPlay;
    private TestWebDialog testWebDialog;
    private int mRollCounts;// 检查次数
    private LinearLayout mActionBarLL;
    private ImageView mBackBtn;
    private ImageView mShareBtn;
    /**
     * Package-private, unlike its neighbours, so other classes in com.zalmeren.eClass.ui.home can
     * read and set it.
     */
    int mPausedPosition;
    private int seconds;
    private boolean isExiting;
    private FrameLayout mErrorLayout;
    private Button mPlayRetry;
    private String mSavePath;
    private int mIdentityCheckFlag;
    private String mOrderId;
    private boolean mIsCheckOrdering;
    private boolean mIsReseting;
    private long mGoodsId;
    private double mPrice;
    private double mPromotionPrice;
    /**
     * A CountDownTimer keeps ticking until cancel() is called, whether or not this activity is
     * still showing.
     */
    private CountDownTimer mCountDownTimer;
    private boolean isCache;
    private int recordType;
    private TextView geture_tv_progress_time;
    private TextView geture_tv_bright_percentage;
    private RelativeLayout gesture_progress_layout;
    private RelativeLayout gesture_bright_layout;
    private ImageView gesture_iv_player_bright;
    private ProgressBar mGetureTimePb;
    private GestureDetector gestureDetector;
    private AudioManager audiomanager;
    private int maxVolume;
    private int currentVolume;
    private int mVolume;
    private float mBrightness;
    private int playerWidth;
    private int playerHeight;
    private int mScreenwidth;
    private boolean firstScroll = false;// 每次触摸屏幕后，第一次scroll的标志
    private boolean isFirstThreadStateStop = false;
    private static final int GESTURE_MODIFY_PROGRESS = 1;
    private static final int GESTURE_MODIFY_VOLUME = 2;
    private static final int GESTURE_MODIFY_BRIGHT = 3;
    /**
     * Starts at 0, which matches none of GESTURE_MODIFY_PROGRESS, GESTURE_MODIFY_VOLUME or
     * GESTURE_MODIFY_BRIGHT.
     */
    private int GESTURE_FLAG = 0;// 1,调节进度，2，调节声音,3.调节亮度
    private static final float STEP_PROGRESS = 2f;// 进度滑动时的步长
    private static final float STEP_VOLUME = 2f;// 音量滑动时的步长
    private Drawable drawable;
    private boolean isLoadLectureInfo = false;
    private boolean isMyLecture;
    private int mSearchFlag;
    private FrameLayout mFlSelflearning;
    private LinearLayout mBufferingLl;
    private ImageButton mStartBtn;
    private LinearLayout mRollLl;
    private boolean mManageType;
    private int mRollType;
    private int mRollFreq;
    /**
     * Boxed Integer that starts as null, unlike the int roll fields around it. Check it for null
     * before unboxing.
     */
    private Integer mRollBack;
    private int mRollTotalTime;
    private List<Integer> mRollLearningTime;
    private boolean mTrackBufferingFlag;
    private boolean mResBufferingFlag;
    private boolean isNeedVerify;
    private String mTrackPlayUrl;
    private int mTrackSeekPosition;
    private boolean mTrackAutoPlayFlag;
    private boolean mTrackPrepareFlag;
    private boolean mTrackIsVideo;
    private int mStartTrackingPos;
    private int mAudioId;
    private boolean mTrackDelayProcessFlag;
    private boolean mJumpStudy;
    private boolean mIsRolling;
    private int mTotalTimeSec;
    private int leftOffset;
    private int rightOffset;
    private String mCurLiveId;
    private PermissionsChecker mPermissionsChecker;
    private RelativeLayout mRlLecturerInfo;
    private int mIOCurIndex;
    private int mIONextIndex;
    private ImageView mFullIV;
    private SelfLearningPlayerBarView mPlayerBar;
    private ImageView mPhotoIV;
    private Uri mCameraUri;
    private Button mRollBtn;
    private float mDurationRule;
    private String mTagName;
    private String mJobName;
    private InfoDialog mInfoDialog;
    private LinearLayout mFriendlyHintLl;
    private int mActTimes;
    private TextView mTipsTv;
    private Toast mToast;
    private TextView mErrorContentTv;
    private TextView mRollCountsTv;
    private String recordContent;
    private String mLectureTitle;
    private int mLecturePosition;
    private TextView mHintTitleTv;
    private FadeInTextView mHintContentTv;
    private TextView mHintCloseTv;
    private String mLectureCoverUrl;
    private String mLectureDesc;
    private CircleInviteDialog mDialog;
    private SharePointDialog mPointDialog;
    private WxShareWindow mWxShareWindow;
    private TextView mJoinNumTv;
    private String mCircleNameStr;
    private String mCircleName;
    private List<LectureSource> mSourceList;
    private RecordInfoResult mRecordInfo;
    private UserEventState mUserEventState;
    private String mLectureId;
    private String mExamId;
    private String mObjectKey;
    private PointDialog pointDialog;
    private ViewPager mViewPager;
    private QuestionDetails mQuestionDetails;
    private LectureDetailFragment mDetailFragment;
    private LectureCommentFragment mCommentFragment;
    private Bundle mDetailBundle;
    private int mPublicFlag;
    private TextView mGoOnPlay;
    private TextView mFavoriteTv;
    private TextView mLikeNumTv;
    private TextView mGiveTv;
    private String mCircleLogo;
    private boolean isLikeBeing;
    private boolean isDownloadSourceStarted;
    private boolean mIsSend = false;
    private TextView mContinuePlayTv;
    private FrameLayout mMissRollFl;
    private SlidingTabLayout mTabLayout;
    private TextView mMultipleHintTv;
    private FrameLayout mUserWifiFl;
    private int mLikeFlag;
    private int mPraiseNum;
    private List<LearningLog> mLearningLogs;
    private float mCurrentMultiple;
    private float mLastMultiple = 0.0f;
    private MultiplePopupWindow mMultiplePopupWindow;
    /**
     * Boxed Integer that starts as null, so a missing speed-up value can be told apart from 0.
     */
    private Integer mSpeedup;
    /**
     * Package-private, while mUpdateReceiver is private.
     */
    BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver mUpdateReceiver;
    /**
     * 下载资源Service
     */
    private DownloadSourceService mDownloadService;
    private ServiceConnection mDownloadResServiceConnection;
    /**
     * Whether mDownloadResServiceConnection is currently bound. Context.unbindService throws
     * IllegalArgumentException for a connection that is not bound, so this flag must track every
     * bind and unbind.
     */
    private boolean mDownloadServiceBind;
    private boolean isFirstArchive;

}
