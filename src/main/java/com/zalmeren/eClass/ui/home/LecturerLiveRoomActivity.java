/*
 * Runs a lecturer's landscape live classroom in two modes: an audio lecture pushed over RTMP
 * through lsMediaCapture, or a video lecture whose stream URL is played in NEVideoView. onCreate
 * binds services and builds views, then a posted task loads the live info; the live-info reply
 * triggers the OpenIM login and group join, and the start button waits until that join and the
 * member update have both happened. Page turns, questions, tests, breaks and chat state go to
 * students through SynchronizePlay and to the server through Volley requests, while the activity
 * logs pauses and restarts as timed rows in CommandDao. During an audio live the raw capture is
 * queued in bytes1 and drained each second by MyThread into an MP3 file tracked by LiveRecord
 * rows. Ending the live turns the stored commands into a script, writes it to commands.txt,
 * uploads it to OSS and reports it; the normal exit finishes once the quit reply and the close
 * reply have both set their flags.
 */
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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.CommandDao;
import com.zalmeren.eClass.db.dao.UserEventDao;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.PlayerMsgUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import java.util.ArrayList;
import java.util.Map;
import android.graphics.drawable.Drawable;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.message.SharedJumpInfo;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.db.dao.LiveRecordDao;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.GroupInfo;
import java.util.HashMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.net.Uri;
import android.view.animation.AnimationUtils;
import com.zalmeren.eClass.bean.message.LiveInfo;
import com.netease.LSMediaCapture.lsLogUtil;
import com.zalmeren.eClass.sp.LiveStatusCheckParamsSp;
import com.zalmeren.eClass.ui.me.SettingTeacherExceptionValue;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.widget.AdapterView;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.util.RecodeUtil;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.view.PullDownListView;
import com.netease.LSMediaCapture.lsAudioCaptureCallback;
import com.zalmeren.eClass.IM.IMManagerPresenter;
import com.zalmeren.eClass.IM.LoginBusiness;
import com.zalmeren.eClass.bean.LiveRecord;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.BytesTransUtil;
import com.zalmeren.eClass.util.FileUtil;
import io.openim.android.sdk.listener.OnGroupListener;
import io.openim.android.sdk.models.GroupApplicationInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Collections;
import org.json.JSONException;
import android.media.MediaPlayer;
import com.google.gson.Gson;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.util.GetFileSizeUtil;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.remind.AlarmController;
import android.view.MotionEvent;
import com.zalmeren.eClass.bean.Command;
import org.json.JSONArray;
import android.Manifest;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;
import com.zalmeren.eClass.AppConstant;
import com.zalmeren.eClass.bean.SourceData;
import com.zalmeren.eClass.db.dao.LectureSourceDao;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import com.zalmeren.eClass.bean.message.ChatMessage;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.me.MyBaseInfoActivity;
import java.io.BufferedWriter;
import java.io.FileWriter;


/**
 * Push-SDK events arrive through lsMessageHandler.handleMessage, connectivity changes through
 * NetWorkObserver, chat-view callbacks through LandscapeChatContentView and volume readings
 * through RecordVoiceListener; many of these are re-posted onto mHandler, so that the state they
 * change is updated from a single message queue.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener ,
        LectureDownloadController.onLectureDownloadControllerListener, lsMessageHandler, NetWorkObservable.NetWorkObserver,
        InfoDialog.OnClickListener, LandscapeChatContentView.MessageEventListener, RecordVoiceListener{

    public static final int CloseQoS = 1;
    public static final int OpenQoS = 0;
    public static final int HAVE_AUDIO = 0;
    public static final int HAVE_VIDEO = 1;
    public static final int HAVE_AV = 2;
    public static final int LS_AUDIO_CODEC_AAC = 0;
    public static final int RTMP = 1;
    public static final int RTMP_AND_FLV = 2;
    private static final int GUARANTEED_SAMPLE_RATE = 44100;
    private static final int DEFAULT_SPEED_NUM = 2;
    ////直播相关参数

    private static final int MSG_LOGIN_IM_TIMEOUT = 1020;
    public static final int MSG_LIVE_DOWNLOAD_PROGRESS_CEHCK = 1111;
    private static final int UPLOAD_SUCCESS = 2001;
    private static final int UPLOAD_FAILED = 2002;
    private static final int UPLOAD_PROGRESS = 2003;
    /**
     * Value of mOverFlag meaning the live is being ended for good. onExitClick sets mOverFlag to 0
     * instead; with 0 the upload reply goes to setFileUrl rather than doCloseLive, and
     * generateLiveScript appends a closing type-0 command and returns the whole object with its
     * version field.
     */
    private static final int OVER_FLAG_END = 1;
    /**
     * 请求权限
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;
    private static final int NOT_HAS_SCRIPT = 1;
    private FileOutputStream output;
    private byte[] mp3buffer;
    /**
     * Toggled by changeSound; while false the audio push is paused, and restartLive turns the
     * microphone back on after a break.
     */
    private boolean isMicrophoneOpen = true;
    /**
     * 幕布状态常量
     */
    private final int NO_SHOWING = 0;
    private final int SHOW_POSE_CONTENT = 1;
    private final int SHOW_CHAT_CONTENT = 2;
    private final int SHOW_SOURCE_CONTENT = 3;
    private final int SHOW_ANSWER_QUESTION = 4;
    private final int EXIT_ANSWER_QUESTION = 5;
    private final int SHOW_TEST_CONTENT = 6;
    private final int SHOW_BREAK_TIME = 7;
    private final int SHOW_TEST_STATISTICS = 8;
    private final int EXIT_TEST_STATISTICS = 9;

    /**
     * Collects up to five microphone volume readings; onRecordVoiceChange copies them into
     * mVoiceList and averages that copy to choose the volume icon.
     */
    private List<Integer> mAudioVolume = new ArrayList<>();
    private List<Integer> mVoiceList = new ArrayList<>();
    /**
     * Seconds shown on the live timer, incremented once per MSG_LIVE_TIME tick; its value is
     * copied into seconds for the learning-time reports.
     */
    private long mTime = 0;
    /**
     * Seconds into the current break, counted up by MSG_COUNT_DOWN; setBreak sets it back to 0
     * when a break begins.
     */
    private long mBreakTime = 0;
    /**
     * Sent as firstFlag to the test statistics request. While it is "1", the next reply clears the
     * statistic items and, if the test is still running, starts the countdown; each reply then
     * drops it to "0" until the test is seen to be over.
     */
    private String mFirstFlag = "1";//--倒计时首次调用标志，默认为1
    /**
     * Wall-clock millisecond bounds of the last break; restartLive adds their difference to the
     * running LiveRecord's break duration.
     */
    private long mBreakStartTime = 0;
    private long mBreakEndTime = 0;
    /**
     * Time of the last logged pause command; record() uses it as the end time of the running
     * recording when the stream is set up again outside a break.
     */
    private long mPauseTime = 0;

    private TeacherQuitDialog newQuitDialog;

    private LinearLayout mLLNetworkRemind;
    /**
     * Counts stream drops: a ringing phone or a network loss during a break. record() keeps the
     * break recording only when this is at most 1, and restartLive restarts the record's start
     * time when it is above 0.
     */
    private int mNetworkCount = 0;
    private boolean mIsClosing = false;    //是否正在关闭直播
    /**
     * The two halves of the exit handshake: mIsQuitLive is set by the quit reply and mIsCloseLive
     * by the close path; EXIT_LIVE_SUCCESS acts only when both are true.
     */
    private boolean mIsQuitLive = false;
    private boolean mIsCloseLive = false;
    private boolean mIsSureExit = false;
    private boolean mIsBreak = false;
    /**
     * Set when a list row reports a selection, through TESTPUBLISH or BREAK with a non-null obj.
     */
    private boolean mIsImgViewOk = false;
    private boolean mIsImgBreakOk = false;
    /**
     * True from a successful break request until resetPara; while it holds, audio recording is
     * paused and several paths skip logging commands.
     */
    private boolean mIsBreaking = false;
    /**
     * A published test is still running; set from live info event type 3 and after publishing,
     * cleared when the countdown or a statistics reply shows the test has finished.
     */
    private boolean mIsTesting = false;
    /**
     * Set by the publish button; TESTPUBLISH publishes only when this flag and a row selection are
     * both present.
     */
    private boolean mIsPublish = false;
    /**
     * 网络状态
     */
    private boolean mIsNetworkConnected = true;
    /**
     * Holds the current slide position and sends lecture events to the room. It receives the
     * capture object in start() and the views, context and ids in the task posted from onCreate.
     */
    private SynchronizePlay synPlay = new SynchronizePlay();

    private boolean mIsTeacherExplainingQuestion = false;
    /**
     * False while the test statistics cover the screen, so a tap in onTouchEvent does nothing
     * then.
     */
    private boolean mIsOnclick = true;
    /**
     * True while a question restored from live info is being resumed. The answer and ignore
     * buttons do nothing then, and leaving the answer view returns to the saved page instead of
     * the current one.
     */
    private boolean mIsReAnswer = false;
    /**
     * Event type from live info. 1 resumes a question, 3 resumes a test, and 2 makes the start
     * paths send a break-end message.
     */
    private int mEventType = 0;
    /**
     * 正常空操作
     */
    private final int MESSAGE_NO_OPERATION = 1001;
    /**
     * 请求直播间返回message
     */
    private final int MSG_LIVE_INFO_RECEIVED = 1002;
    /**
     * Posted once the resource list is loaded, so that the handler restores the saved slide
     * position.
     */
    private final int MSG_RES_LIST_RECEIVED = 1003;
    /**
     * SDK 检查自己连接标识
     */
    private final int MSG_NE_INIT_CHECK_EXTERNAL = 1004;
    /**
     * One-second live timer tick that also drives the learning-time saves and reports.
     */
    private final int MSG_LIVE_TIME = 1005;
    /**
     * Posted by question rows: arg1 is the row index in mPoseList and obj is that row's lock view.
     */
    private final int UNLOCK = 1006;
    private final int LOCK = 1007;
    /**
     * Posted when the server accepts the current question, so the question list is fetched again.
     */
    private final int SET_CURRENT_QUES_SUCCESS = 1008;
    private final int EXIT_LIVE_SUCCESS = 1009;
    private final int TESTPUBLISH = 1010;
    private final int BREAK = 1011;
    private final int MSG_COUNT_DOWN = 1012;
    /**
     * One-second tick of the published test countdown; arg1 and arg2 carry submit and join counts
     * when a statistics reply posts it.
     */
    private final int MSG_TEST_COUNT_DOWN = 1013;
    /**
     * 进入直播间失败之后，重试加入的消息。
     */
    private final int MSG_JOIN_ROOM_RETRY = 1014;
    private final int MSG_LIVE_STARTED = 1015;
    /**
     * Posted 15 s after a stream stop that does not restart at once; if the RTMP error is still
     * set then, the warning banner is shown.
     */
    private final int MSG_RTMP_URL_ERROR_PROCESS_CHECK = 1016;
    private final int MSG_COUNT_DOWN_NO_START = 1017;           //未开始直播状态的课程倒计时消息

    /**
     * Last statistics object delivered by SDK event 35.
     */
    private Statistics mStatistics = null;
    private TextView mNetworkRemindTV;
    /**
     * rtmp直播地址
     */
    private String mRtmpPushUrl;
    private ImageView mMicrophoneVoiceIv;
    private boolean mState = true;
    /**
     * Consecutive low and high bitrate samples; a sample on one side resets the other counter, and
     * a middle sample resets both.
     */
    private int mC1Num = 0;
    private int mC2Num = 0;
    /**
     * True while the answer view is up; swipes are ignored then, so slides do not change under the
     * question.
     */
    private boolean mIsAnswering = false;
    /**
     * An audio start is refused until the lecture resources are reported as downloaded or present.
     */
    private boolean mIsFinishDownload = false;
    /**
     * True until the server accepts the first start. While true, the capture callback drops audio,
     * record() creates no new LiveRecord and start() calls setStartLive.
     */
    private boolean ismStart = true;
    /**
     * 表示是否加入了组
     */
    private boolean mIsJoinMuc = false;
    /**
     * 标识是否加入IM成功
     */
    private boolean isJoinIM = false;
    /**
     * Integer copy of mTime. seconds % 180 is the part of the learning time not yet reported, sent
     * when quitting.
     */
    private int seconds = 0;
    /**
     * isExiting stops repeated exit actions until the quit reply arrives; isQuiting makes
     * setQuitLive send at most one quit request at a time.
     */
    private boolean isExiting = false;
    private boolean isQuiting = false;
    private int mPersonNum = 0; // 上课人数
    private int mJoinNumber = 0;  // 群组在线人数.
    /**
     * Set once updateMember has sent the enter-room message. It gates the start and chat buttons
     * and decides whether exiting also quits the IM group.
     */
    private boolean mIsUpdateMember = false;

    /**
     * A new dialog is built for each break by showBreakDialog.
     */
    private BreakDialog breakDialog;
    /**
     * Counted down by MSG_JOIN_ROOM_RETRY; joinMucChat sets it back to 5.
     */
    private int mJoinRoomRetryTimes = 5;

    public static final int TIME_CHECK_RTMP_URL_ERROR_PROCESS_RESULT = 15 * 1000;

    /**
     * The capture callback queues audio only while this is true; it is false during breaks, after
     * closeLive and from onDestroy.
     */
    private boolean mIsRecording;
    /**
     * bytes1 is a synchronized queue: the capture callback adds chunks while MyThread removes
     * them. bytes2 is the snapshot MyThread works on.
     */
    private List<byte[]> bytes1, bytes2;
    /**
     * Speed-test rounds left; starts at 2 and is set back to 2 when the last round has reported.
     */
    private int speedNum = 2;
    private final int MSG_SPEED_FLUSH = 2022;
    private final int MSG_SPEED_END = 2023;

    private boolean mSpeedCalcRunning = false;
    private SpeedDialog mSpeedDialog;
    /**
     * Delay for the next MSG_SPEED_FLUSH, so the speed values of a result appear one per second.
     */
    private int sandtime = 0;
    /**
     * First value of the final speed round, shown as the end result.
     */
    private int endNum;
    /**
     * MSG_LIVE_TIME keeps re-posting itself only while this is true.
     */
    private boolean mIsCount;
    /**
     * When false, loadLocalMessage turns off the chat list's pull-to-refresh.
     */
    private boolean mHasMoreData;
    private int mMinId;
    private int CHAT_MSG_PAGE_SIZE;
    /**
     * Set at the end of onCreate; onDestroy releases receivers, the SDK, recorders, threads and
     * bindings only when it is true.
     */
    private boolean mIsRegisterOrListener = false;
    private int mOverFlag = OVER_FLAG_END;
    private Handler mHandler;
    private WxShareWindow mWxShareWindow;
    /**
     * When false, SDK event 28 is handled as an error. doError clears it; the phone, RTMP-error
     * and destroy paths set it before releasing.
     */
    private boolean mIsNeedRelease = true;
    private int mCircleId;
    private String mImToken;
    /**
     * Keeps mXmppThread looping; onDestroy sets it to false.
     */
    private boolean mXmppThreadFlag = true;
    /**
     * User ids already counted from join messages, so that a repeated join is not counted twice;
     * cleared whenever a server member count replaces mPersonNum.
     */
    private List<String> mRoomUserIds;
    private String mCircleName = "";
    /**
     * Time of the last accepted start click; clicks within 3 s of it are ignored.
     */
    private long mLastClickTime = 0;
    private ImageView mCommunicationTipTv;

    /**
     * mMp3RecordController writes the live MP3: record() creates it and endRecord finishes and
     * drops it. mMp3TestRecordController serves only the volume test dialog.
     */
    private Mp3RecordController mMp3RecordController, mMp3TestRecordController;
    /**
     * While true, averaged volume readings go to the volume dialog's progress bar instead of the
     * microphone icon.
     */
    private boolean isTestRecordStart;
    /**
     * MyThread's stop flag; closeLive sets it after the final drain, and an interrupt also sets
     * it.
     */
    private boolean isThreadStop = false;

    /**
     * 每秒调用一次 recodeDate()，直到线程被停止或 recodeDate() 返回 true。
     */
    private class MyThread extends Thread {

        @Override
        public void run() {
            // Loops until isThreadStop is set or recodeDate reports that the stopped queue is
            // finished.
            while (!isThreadStop) {
                if (recodeDate()) break;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt from onDestroy also stops the loop, so the thread ends instead
                    // of sleeping again.
                    isThreadStop = true;
                }
            }
        }
    }

    /**
     * 课件下载服务
     */
    private DownloadSourceService mDownloadService;
    /**
     * Bound in onCreate; counts, renames and queues the upload of recorded files, and receives the
     * live duration.
     */
    private MyUploadServiceController mUploadController;
    private ServiceConnection mDownloadResServiceConnection;
    /**
     * Index into mPoseList of the question shown in the answer view; the previous and next
     * question buttons move it.
     */
    private int chooseItemPosition;
    /**
     * Together with mSearchFlag, decides whether the share button shows a notice, the half-public
     * dialog or the share window.
     */
    private int mPublicFlag;
    public static final int FLV = 0;

    /**
     * Last push message content parsed by parseMsgToJson.
     */
    private JSONObject mPushJson;

    /**
     * 手机来电状态
     */
    private int mPhoneState = 0;
    /**
     * True from a start click until the start button is enabled again; while true, the back key
     * and back button open the quit dialog.
     */
    private boolean mIsTryStartLive = false;
    /**
     * Set when changeVideoStatus(true) paused a playing slide video, so that
     * changeVideoStatus(false) resumes it.
     */
    private boolean mIsNeedPlay = false;
    private boolean mIsBindUpload = false;
    private boolean mDownloadServiceBind;

    /**
     * Built by paraSet and passed to initLiveStream.
     */
    private lsMediaCapture.LiveStreamingPara mLiveStreamingPara;
    /**
     * Recreated by initNELive and set to null by the release paths, so each use checks it for
     * null.
     */
    private lsMediaCapture mLSMediaCapture = null;
    /**
     * Passed to Integer.valueOf by the progress check, so it is expected to hold a number.
     */
    private String mCurLiveId;
    /**
     * Set by a successful setStartLive or by start(); cleared by initNELive, doError and
     * releaseNELive. Most teaching actions check it.
     */
    private boolean m_liveIsOpening = false;// 直播流是否已打开

    /**
     * Set by start() after the SDK start-finished event and cleared by stop-finished; startAV and
     * stopLiveStreaming test it.
     */
    private boolean m_liveStreamingOn = false;
    private boolean m_liveStreamingPause = false;

    private boolean m_tryToStopLivestreaming = false; // 是否试图停止直播流
    /**
     * True when chat is forbidden: incoming chat messages are dropped, and the icon shows
     * chat_open.
     */
    private boolean isOpenShutUp = false;
    private boolean m_liveStreamingInit;
    /**
     * Set by doError and cleared by startAV; while set, the delayed start-finished message does
     * not call start().
     */
    private boolean mIsLiveStreamingError;
    /**
     * True only after initLiveStream succeeded; releaseNELive uninitialises the capture only then.
     */
    private boolean m_liveStreamingInitFinished = false;
    /**
     * Asks for the capture to be set up again once the stop has finished or the network is back.
     */
    private boolean mNeedReInitNELive;
    /**
     * Set when the stream is lost to an RTMP error or a disconnect; blocks page turns, breaks,
     * tests and answers until a start-finished event clears it.
     */
    private boolean mIsRtmpUrlError;

    BroadcastReceiver broadcastReceiver;
    /**
     * Polls mIsNeedJoin while mXmppThreadFlag is true; onDestroy interrupts it and drops the
     * reference.
     */
    Thread mXmppThread;
    /**
     * Set by SDK stop-finished; restart paths wait for it before calling startLive.
     */
    private boolean mLiveStreamingReleaseFinished = false;
    /**
     * Lets the login timeout tell a login that got no reply from one that did.
     */
    private boolean mLoginIMCallbackReceived;
    /**
     * Attempts made by tryJoinGroup; reset on success and by loginIMRoom.
     */
    private int mJoinGroupRetryCount;
    private MyThread mThread;
    private boolean isPause;
    /**
     * A Thread can be started once, so the start paths check this with isAlive before starting
     * MyThread.
     */
    private boolean mIsMyThreadStarted = false;
    /**
     * Shared with the chat view through setData; created on the first successful join.
     */
    private List<IMMessgeBean> mChatMessages;
    /**
     * Applies the same end-of-upload branching as UPLOAD_SUCCESS and UPLOAD_FAILED.
     */
    private UploadEngine.FileUploadResponse mUploadResponse;

    /**
     * X positions of a touch's down and up events; a difference above 100 pixels counts as a
     * swipe.
     */
    private int downX;
    private int upX;
    /**
     * Touches re-arm the idle timer only while true; false while the answer view or test
     * statistics cover the screen.
     */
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
    /**
     * Question to resume or answer. When it is non-null at start time, setStartLive logs it as the
     * first command and sends it as the current question.
     */
    private LectureQuestion mCurrentQuestion;
    private int mExamId = 0;
    private String mExamName;
    private LinearLayout mFloatingContentLayout;
    private RelativeLayout mFullScreenAnswerRL;
    private FrameLayout mFullScreenBottomLL;
    private ImageView mFullScreenGridViewIM;
    private ImageView mFullScreenIM;
    private MyVideoView mFullScreenVideo;
    private boolean mIsTeacherOpen;
    /**
     * Row index reported with TESTPUBLISH or BREAK.
     */
    private int mItemPosition;
    private ImageButton mLastPageBtn;
    /**
     * Saved slide and question position from live info; -1 means none. mLastSourceOrder is the
     * saved resource's index in mSourceList.
     */
    private int mLastPageNum = 0;
    private long mLastQuestionId = 0;
    private int mLastSourceId = 0;
    private int mLastSourceOrder;
    private String mLectureCoverUrl;
    private String mLectureDesc;
    private String mLectureId;
    private int mLecturePosition;
    /**
     * Seconds until the scheduled start, counted down once a second; the start click asks for
     * confirmation while it is positive.
     */
    private long mLectureRestTime;
    private String mLectureTitle;
    private LandscapeChatContentView mLecturerChatContentView;
    /**
     * Span in milliseconds between the first and last script entries, sent as totalTime.
     */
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
    /**
     * Latest audioRealSendBitRate from SDK statistics.
     */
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
    /**
     * Seconds left in the running test.
     */
    private long mTestTime;
    private TextView mTimerText;
    private int mTl;
    private UserEventState mUserEventState;
    private int mVideoCurrentPosition;
    private NEVideoView mVideoNevv;
    private VolumeDialog mVolumeDialog;
    private QuestionDetails mWrapContentQuestion;
    private PointDialog pointDialog;
    /**
     * Question id used by the lock, ignore and current-question requests; callers set it before
     * calling them.
     */
    private int quesId;
    private boolean mIsVideo = false;
    /**
     * True after the video player reports prepared; direct pause and start calls are made only
     * then.
     */
    private boolean mIsPrepared = false;
    /**
     * Applied by onPrepared, so a pause asked for before the player is ready still takes effect.
     */
    private boolean mIsNeedPause = false;
    private String mVideoUrl = "";
    private boolean mEnableBackgroundPlay = true;
    /**
     * onConfigurationChanged finishes the activity when this is set.
     */
    private boolean mIsNeedFinish = false;
    /**
     * Set when a successful close has already broadcast the lecture state, so onDestroy does not
     * broadcast again.
     */
    private boolean mIsHaveBroadcast = false;
    /**
     * Live info reported time left before the scheduled start.
     */
    private boolean mIsNoStart = false;
    /**
     * Consumed by mXmppThread, which clears it after acting on it.
     */
    private boolean mIsNeedJoin = false;

    /**
     * Runs before onCreate, while no views exist: it sets paging defaults and builds the handler,
     * the upload callback, the broadcast receiver, the join thread and the download-service
     * connection, so that onCreate only has to wire them up.
     */
    public LecturerLiveRoomActivity() {
        endNum = 0;
        mMinId = 0;
        CHAT_MSG_PAGE_SIZE = 20;
        mHasMoreData = true;

        // Built on the thread that constructs the activity; network, SDK and IM results post here,
        // and several cases re-post themselves to act as one-second timers.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Log.i("aaa", "what:" + msg.what);
                switch (msg.what) {
                    // Posted one second after the SDK start-finished event; starts the live
                    // bookkeeping unless doError has recorded a failure in the meantime.
                    case 24: {
                        if (!mIsLiveStreamingError) {
                            start();
                        }
                        break;
                    }
                    // The plain tick carries 0 in both args; a message posted by a statistics
                    // reply carries the submit count in arg1 and the join count in arg2.
                    case MSG_TEST_COUNT_DOWN: {
                        int start = msg.arg1;
                        int end = msg.arg2;
                        if (mTestTime > 0) {

                            // One second used per tick; the display text is mTestTime in
                            // milliseconds minus eight hours, without its first three characters.
                            mTestTime--;
                            TimeUtils utils1 = new TimeUtils();
                            String format1 = utils1.time_long_to_hms_str(mTestTime * 1000 - (8 * 60 * 60 * 1000));
                            mTestRemainingTimeTV.setText("倒计时：" + format1.substring(3));
                            mHandler.sendEmptyMessageDelayed(MSG_TEST_COUNT_DOWN, 1000);
                            // Every tenth second, while the statistics panel is open, fresh
                            // statistics are fetched; for example at 120, 110 and 100 seconds
                            // left.
                            if (mTestTime % 10 == 0 && mTestStatisticsRL.getVisibility() == View.VISIBLE) {
                                getTestStatisticsInfo();
                            }
                        } else {
                            // A plain tick at zero has 0 in both args, so it takes this branch and
                            // ends the test; a message from a statistics reply lands here only
                            // when everyone who joined has submitted.
                            if (start == end) {
                                mFirstFlag = "1";
                                mIsTesting = false;
                                mHandler.removeMessages(MSG_TEST_COUNT_DOWN);

                            } else {
                                // Submissions are still missing: refresh the panel if it is shown,
                                // or else check again in 5 s with the same counts.
                                if (mTestStatisticsRL.getVisibility() == View.VISIBLE) {
                                    getTestStatisticsInfo();
                                } else {
                                    Message result2 = new Message();
                                    result2.what = MSG_TEST_COUNT_DOWN;
                                    result2.arg1 = start;
                                    result2.arg2 = end;
                                    mHandler.sendMessageDelayed(result2, 5000);
                                }
                            }
                        }
                        break;
                    }
                    case BREAK: {
                        // A message with obj set records that a break row was chosen; the break
                        // itself starts only once the break button has also set mIsBreak.
                        if (msg.obj != null) {
                            mIsImgBreakOk = true;
                            mItemPosition = msg.arg1;
                        }
                        if (mIsImgBreakOk && mIsBreak) {
                            // A break needs a video lecture or an open live; otherwise the request
                            // is dropped with a notice.
                            if (mIsVideo || m_liveIsOpening) {
                                setBreak();
                            } else {
                                ToastUtil.showToast(mContext, R.string.not_break);
                                mIsBreak = false;
                            }
                        }
                        break;
                    }
                    case TESTPUBLISH: {
                        // A row's message carries its status image, which turns into test_selected
                        // once publishing succeeds.
                        if (msg.obj != null) {
                            mTestImgStatus = (ImageView) msg.obj;
                            mItemPosition = msg.arg1;
                            mIsImgViewOk = true;
                        }
                        if (mIsPublish && mIsImgViewOk) {
                            // The chosen row's exam id and name are copied before publishing,
                            // because the statistics requests read them from fields.
                            mExamId = mTestList.get(mItemPosition).getExamId();
                            mExamName = mTestList.get(mItemPosition).getExamName();
                            setTestPublish();
                        }
                        break;
                    }
                    case EXIT_LIVE_SUCCESS: {
                        // Both the quit reply and the close path must have reported before the
                        // screen is reset and the flags cleared.
                        if (mIsQuitLive && mIsCloseLive) {
                            if (mStartLiveBtn != null)
                                mStartLiveBtn.setVisibility(View.VISIBLE);
                            if (mPauseLiveBtn != null)
                                mPauseLiveBtn.setVisibility(View.GONE);
                            mIsCount = false;
                            mIsQuitLive = false;
                            mIsCloseLive = false;
                            // After the switch to portrait, onConfigurationChanged finishes the
                            // activity because mIsNeedFinish is now set.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mIsNeedFinish = true;
                        }
                        break;
                    }

                    case SET_CURRENT_QUES_SUCCESS: {
                        getQuestionList(mActionBarLL);
                        break;
                    }
                    case UNLOCK: {
                        // Locking is allowed only for a video lecture or an open live; the row's
                        // lock view is kept so the reply can toggle it.
                        if (m_liveIsOpening || mIsVideo) {
                            quesId = mPoseList.get(msg.arg1).getQuestionId();
                            mQuestionLock = (LinearLayout) msg.obj;
                            setQuestionLock(false);
                        }
                        break;
                    }
                    case LOCK: {
                        if (m_liveIsOpening || mIsVideo) {
                            quesId = mPoseList.get(msg.arg1).getQuestionId();
                            mQuestionLock = (LinearLayout) msg.obj;
                            setQuestionLock(true);
                        }
                        break;
                    }
                    case MSG_LIVE_TIME: {
                        // A stopped timer drops its pending tick instead of re-posting, which ends
                        // the loop.
                        if (!mIsCount) {
                            mHandler.removeMessages(MSG_LIVE_TIME);
                            return;
                        }
                        TimeUtils utils = new TimeUtils();
                        mTime++;
                        // mTime fits an int for any realistic session, so seconds mirrors it
                        // exactly.
                        seconds = Integer.valueOf(String.valueOf(mTime));
                        String format = utils.time_long_to_hms_str(mTime - (8 * 60 * 60 * 1000));
                        mTimerText.setText(format);
                        // 每180秒上报一次学习时长，其间每30秒保存到本地
                        if (seconds % 180 == 0) {
                            mUserEventState.setLearningTime(180);
                            updateUserEventState(mUserEventState);
                        } else {
                            // Example: at 210 s, mod is 1 and timerSeconds is 30, so 30 is saved
                            // locally; at 360 s the branch above reports 180 to the server
                            // instead.
                            int mod = seconds / 180;
                            int timerSeconds = seconds - (mod * 180);
                            if (timerSeconds % 30 == 0) {
                                mUserEventState.setLearningTime(timerSeconds);
                                UserEventDao.getInstance().save(mUserEventState);
                            }
                        }
                        // Re-posting here is what makes the tick repeat once a second.
                        mHandler.sendEmptyMessageDelayed(MSG_LIVE_TIME, 1000);
                        break;
                    }

                    case MSG_COUNT_DOWN: {
                        // Break time counts up and is shown in the break dialog each second.
                        mBreakTime++;
                        TimeUtils utils = new TimeUtils();
                        String format = utils.time_long_to_hms_str(mBreakTime - (8 * 60 * 60 * 1000));
                        breakDialog.setContent(format);
                        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                        break;
                    }
                    case MSG_COUNT_DOWN_NO_START: {
                        // One second off the time to the scheduled start; the countdown stops at
                        // zero.
                        mLectureRestTime--;
                        if (mLectureRestTime > 0) {
                            sendCountdownMsg();
                        } else {
                            clearCountdownMsg();
                        }
                        break;
                    }
                    case MSG_LIVE_INFO_RECEIVED: {                      //课程信息获取后的操作
                        loginAndJoinIM();
                        break;
                    }

                    case MSG_RES_LIST_RECEIVED: {
                        // An empty list means there is nothing to restore, so the buffering view
                        // is hidden and the lecturer told.
                        if (mSourceList.size() <= 0) {
                            mBufferingLl.setVisibility(View.GONE);
                            ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_is_null);
                            return;
                        }

                        // getSourceOrder returns -1 when the saved resource id is not in the list.
                        int curLastSourceOrder = getSourceOrder(mLastSourceId);
                        int curLastPageNum = mLastPageNum;

                        mLastSourceOrder = curLastSourceOrder;

                        if (curLastSourceOrder == -1) {            //没有找到资源
                            curLastSourceOrder = 0;
                            curLastPageNum = 1;
                        }

                        Map<String, String> lectureResourceUrl = synPlay.getLectureResourceUrl(curLastSourceOrder, curLastPageNum);
                        // The saved slide is shown only when no question is being resumed, so a
                        // resumed question's answer view stays in front.
                        if (mLastQuestionId == -1) {

                            // A missing resource path is reported, yet the code below still runs.
                            if (lectureResourceUrl == null || lectureResourceUrl.get("resSubPath").isEmpty()) {
                                mBufferingLl.setVisibility(View.GONE);
                                ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_is_null);
                            }

                            // No saved source or page and no pending event: nothing to restore, so
                            // downloading counts as finished.
                            if (mEventType == 0 && mLastSourceId == -1 && mLastPageNum == -1) {
                                mBufferingLl.setVisibility(View.GONE);
                                mIsFinishDownload = true;
                                break;
                            }

                            if (lectureResourceUrl != null) {
                                String resPath = lectureResourceUrl.get("resSubPath");
                                synPlay.selectView(resPath);
                            }
                        }

                        break;
                    }

                    case MSG_NE_INIT_CHECK_EXTERNAL: {
                        // Free when the stored ne_push_sdk_inuse flag is false and the stream has
                        // no RTMP error.
                        boolean sdkNotInUsed = !SPUtils.get("ne_push_sdk_inuse", false) &&
                                !mIsRtmpUrlError;

                        // A restart is due when the old stream has finished releasing, a reinit
                        // was asked for and an RTMP error is pending.
                        boolean requireReInit = mLiveStreamingReleaseFinished && mNeedReInitNELive && mIsRtmpUrlError;

                        if (sdkNotInUsed || requireReInit) {
                            mNeedReInitNELive = false;
                            mLiveStreamingReleaseFinished = false;

                            if (requireReInit)
                                startLive(false);

                            // Outside a break, the last command is logged again at the current
                            // time so the script resumes from that state.
                            if (!mIsBreaking) {
                                CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId),
                                        System.currentTimeMillis(),
                                        synPlay.getLastCommand().getType(),
                                        synPlay.getLastCommand().getContent());
                            }

                            Log.e("LecturerLiveRoomActivity", "MSG_NE_INIT_CHECK_EXTERNAL handled");
                        } else {
                            // Neither condition holds yet, so it checks again in one second.
                            mHandler.sendEmptyMessageDelayed(MSG_NE_INIT_CHECK_EXTERNAL, 1000);
                            Log.e("LecturerLiveRoomActivity", "send MSG_NE_INIT_CHECK_EXTERNAL");
                        }
                        break;
                    }
                    case MSG_SPEED_END: {
                        // The final speed uses the first value of the last round, passed in arg1.
                        if (mSpeedDialog != null) {
                            mSpeedDialog.setSpeedState(R.string.speed_end);
                            mSpeedDialog.setSpeedContent(msg.arg1);
                            mSpeedDialog.setKownTvVisible();
                        }
                        break;
                    }
                    case MSG_JOIN_ROOM_RETRY: {
                        mIsJoinMuc = false;
                        Log.e("........err: ", "MSG_JOIN_ROOM_RETRY");
                        // Starting from 5, the first four messages retry and the fifth reaches 0
                        // and gives up.
                        mJoinRoomRetryTimes--;
                        if (mJoinRoomRetryTimes == 0) {
                            if (mHandler.hasMessages(MSG_JOIN_ROOM_RETRY))
                                mHandler.removeMessages(MSG_JOIN_ROOM_RETRY);

                            if (mHandler.hasMessages(MSG_LOGIN_IM_TIMEOUT))
                                mHandler.removeMessages(MSG_LOGIN_IM_TIMEOUT);

                            // Only an audio lecture shows the failure dialog when the retries run
                            // out.
                            if (!mIsVideo)
                                showLiveFailedDialog();

                        } else
                            if (isJoinIM) {
                                loginIMRoom();
                            } else {
                                loginAndJoinIM();
                            }

                        break;
                    }
                    case MSG_SPEED_FLUSH: {
                        if (mSpeedDialog != null) {
                            int num = msg.arg1;
                            // Zero or negative values are not shown.
                            if (num > 0)
                                mSpeedDialog.setSpeedNum("当前网速为：" + num + "KB/s");
                        }
                        break;
                    }
                    case SynchronizePlay.MESSAGE_PHONE_STATE: {                                   // 来电状态变化
                        // arg1 holds a TelephonyManager call state.
                        mPhoneState = msg.arg1;
                        // When a call rings, an audio lecture releases its stream and counts a
                        // drop, the timer stops and the start button returns.
                        if (mPhoneState == TelephonyManager.CALL_STATE_RINGING) {
                            if (!mIsVideo) {
                                mIsNeedRelease = true;
                                releaseNELive();
                                mNetworkCount++;
                            }
                            if (!mIsBreaking && !mIsVideo) {
                                // No pause is logged during a break, because the break has already
                                // paused the audio.
                                recordLivingPauseCmd();
                            }
                            if (mHandler.hasMessages(MSG_LIVE_TIME)) {
                                mHandler.removeMessages(MSG_LIVE_TIME);
                            }

                            mIsCount = false;
                            mStartLiveBtn.setVisibility(View.VISIBLE);
                            mPauseLiveBtn.setVisibility(View.GONE);

                            changeVideoStatus(true);


                            videoStreamPause();
                            // The return skips the break at the end of the case, so nothing else
                            // in the handler runs for this message.
                            return;
                        } else if (mPhoneState == TelephonyManager.CALL_STATE_IDLE) {
                            // For a video lecture the buttons return to live state; the video
                            // stays paused if a break is running.
                            if (mIsVideo) {
                                mStartLiveBtn.setVisibility(View.GONE);
                                mPauseLiveBtn.setVisibility(View.VISIBLE);
                                if (mIsBreaking && mBreakTime > 0) {
                                    mMicrophoneVoiceIv.setVisibility(View.GONE);

                                    videoStreamPause();
                                } else {

                                    videoStreamStart();
                                    mIsCount = true;
                                    mHandler.sendEmptyMessageDelayed(MSG_LIVE_TIME, 1000);
                                }
                            } else {
                                // The audio stream is rebuilt only once the old stream has
                                // finished releasing.
                                if (mLiveStreamingReleaseFinished) {
                                    mNeedReInitNELive = false;
                                    mLiveStreamingReleaseFinished = false;

                                    startLive(false);

                                    if (m_liveStreamingOn) {
                                        if (mIsBreaking && mBreakTime > 0) {
                                            if (mLSMediaCapture != null)
                                                mLSMediaCapture.pauseAudioLiveStream();
                                            mMicrophoneVoiceIv.setVisibility(View.GONE);

                                            videoStreamPause();
                                        } else {
                                            // A break with no elapsed time is cleared before the
                                            // timer restarts.
                                            if (mIsBreaking)
                                                resetPara();

                                            mIsCount = true;
                                            mHandler.sendEmptyMessageDelayed(MSG_LIVE_TIME, 1000);
                                            changeVideoStatus(false);

                                        }
                                        mNetworkCount = 0;
                                        mStartLiveBtn.setVisibility(View.GONE);
                                        mPauseLiveBtn.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // The release has not finished yet, so the same phone-state
                                    // message is posted again to repeat this check.
                                    if (!mIsCount) {
                                        PlayerMsgUtil.sendPlayPhoneMsg(
                                                mHandler,
                                                SynchronizePlay.MESSAGE_PHONE_STATE,
                                                mPhoneState
                                        );
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case MSG_LOGIN_IM_TIMEOUT: {                                   // IM登录超时
                        // No reply to the login came within the timeout, so a join retry is
                        // scheduled for 5 s later.
                        if (!mLoginIMCallbackReceived) {
                            Log.e("ddd", "loginIm timeout after 30s, retrying...");
                            isJoinIM = false;
                            mHandler.sendEmptyMessageDelayed(MSG_JOIN_ROOM_RETRY, 5000);
                        }

                        break;
                    }
                    case 45: {                                     // 测速失败
                        ToastUtil.showToast(mContext, "测速失败");
                        break;
                    }
                    case 44: {                                     // 测速结果
                        // One round used; speedNum starts at 2, so the second result is the final
                        // one.
                        speedNum--;
                        String txt = (String) msg.obj;
                        Log.i("ddd", "txt:" + txt);
                        // The result text is cut at each "speed:"; segment 0 comes before the
                        // first marker, so the loop starts at 1.
                        String[] speed = txt.split("speed:");
                        if (speed.length > 0) {
                            for (int i = 1; i < speed.length; i++) {
                                // The number is the text before the first comma and before the
                                // first "k", divided by 8; for example, a segment reading
                                // "800k,..." gives 100.
                                String[] fields = speed[i].split(",");
                                if (!TextUtils.isEmpty(fields[0])) {
                                    String[] parts = fields[0].split("k");
                                    Log.i("ddd", "int:" + Integer.parseInt(parts[0].trim()));
                                    int pos = Integer.parseInt(parts[0].trim()) / 8;
                                    // On the final round the first value is kept as the result
                                    // shown at the end.
                                    if (speedNum == 0 && i == 1) {
                                        endNum = pos;
                                    }
                                    Message flushMsg = new Message();
                                    flushMsg.what = MSG_SPEED_FLUSH;
                                    flushMsg.arg1 = pos;
                                    // Each value is shown 1000 ms after the previous one, so a
                                    // result with three values takes three seconds to play out.
                                    mHandler.sendMessageDelayed(flushMsg, sandtime);
                                    sandtime += 1000;
                                    // After the last value of the final round, the end message is
                                    // queued and the counters reset for the next test.
                                    if (speedNum == 0 && i == speed.length - 1) {
                                        Message endMsg = new Message();
                                        endMsg.what = MSG_SPEED_END;
                                        endMsg.arg1 = endNum;
                                        mHandler.sendMessageDelayed(endMsg, sandtime);
                                        sandtime = 0;
                                        endNum = 0;
                                    }
                                }
                            }
                        }

                        // Each round runs as its own calculation, so the current one is stopped
                        // before the next starts.
                        mLSMediaCapture.stopSpeedCalc();
                        mSpeedCalcRunning = false;

                        if (speedNum > 0) {
                            if (mIsVideo) {
                                // Later rounds test the same URL as the first one, with 8 * 64 *
                                // 1000 as the size argument.
                                mLSMediaCapture.startSpeedCalc(mVideoUrl, 8 * 64 * 1000L);
                            } else {
                                mLSMediaCapture.startSpeedCalc(mRtmpPushUrl, 8 * 64 * 1000L);
                            }
                            mSpeedCalcRunning = true;
                        } else {
                            speedNum = 2;
                        }
                        break;
                    }
                    case MSG_RTMP_URL_ERROR_PROCESS_CHECK: {
                        Log.e("LecturerLiveRoomActivity", "processing MSG_RTMP_URL_ERROR_PROCESS_CHECK......1");
                        // The banner is shown only if the RTMP error is still set 15 s after the
                        // stop.
                        if (mIsRtmpUrlError) {
                            mLLNetworkRemind.setVisibility(View.VISIBLE);
                            mNetworkRemindTV.setText(R.string.rtmp_url_error_remind);
                            Log.e("LecturerLiveRoomActivity", "processing MSG_RTMP_URL_ERROR_PROCESS_CHECK.....2");
                        }
                        break;
                    }
                    case MSG_LIVE_DOWNLOAD_PROGRESS_CEHCK: {                                   // 资源下载进度检查
                        if (mDownloadService != null) {
                            // The progress is read for the current live id; at 100 or above the
                            // polling stops, otherwise it checks again in a second.
                            int i = mDownloadService.getLectureDownloadProgress(Integer.valueOf(mCurLiveId));
                            if (i >= 100) {
                                mBufferingLl.setVisibility(View.GONE);
                                mIsFinishDownload = true;
                                clearResDownloadCheckMsg();
                                Log.i("aaa", "live_percent:finish");
                            } else {
                                Log.i("aaa", "live_percent:" + String.valueOf(i) + "%");
                                sendResDownloadCheckMsg();
                            }
                        }
                        break;
                    }

                    case UPLOAD_SUCCESS: {                                   // 上传成功
                        // The OSS object key is turned into the bucket URL used by both reports.
                        String objectKey = msg.getData().getString("objectKey");
                        String fileUrl = StringUtils.getBucketUrl(objectKey);

                        // Ending the live reports the script with doCloseLive; an exit without
                        // ending submits it through setFileUrl.
                        if (mOverFlag == OVER_FLAG_END) {
                            doCloseLive(fileUrl);
                        } else {
                            setFileUrl(fileUrl);
                        }
                        break;
                    }
                    case UPLOAD_FAILED: {                                   // 停止直播失败
                        ToastUtil.showToast(mContext, "停止直播失败,请重试！");
                        // The close failed, so the close lock is released and recording goes on,
                        // letting the lecturer try again.
                        mIsClosing = false;
                        mIsRecording = true;
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        // Recording is on by default; setBreak, closeLive and onDestroy turn it off.
        mIsRecording = true;
        isPause = false;
        // bytes1 is synchronized because the capture callback adds to it while MyThread removes
        // from it.
        bytes1 = Collections.synchronizedList(new ArrayList<byte[]>());
        bytes2 = new ArrayList<>();
        wantShowTopOrBottom = true;

        // Same branching as the UPLOAD_SUCCESS and UPLOAD_FAILED messages.
        mUploadResponse = new UploadEngine.FileUploadResponse() {
            @Override
            public void onFailure() {
                ToastUtil.showToast(mContext, "停止直播失败,请重试！");
                mIsClosing = false;
                mIsRecording = true;
            }

            @Override
            public void onSuccess(String objectKey, String fileUrl, long fileSize) {
                if (mOverFlag == OVER_FLAG_END) {
                    doCloseLive(fileUrl);
                } else {
                    setFileUrl(fileUrl);
                }
            }
        };

        // Only actions added to the filter in onCreate reach here; chat deletion is received but
        // ignored.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("receiver", "接收到广播");
                String action = intent.getAction();
                if (action.equals(Constants.CHAT_MESSAGE_DELETE_ACTION)) {
                    // 聊天消息删除广播在此不处理
                    return;
                }
                // A finished download shows the resource it names and marks the download complete.
                if (action.equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                    String resSubPath = intent.getStringExtra(Constants.RES_SUB_PATH);
                    synPlay.selectView(resSubPath);
                    mBufferingLl.setVisibility(View.GONE);
                    mIsFinishDownload = true;
                } else if (action.equals(Constants.RESOURCE_EXIST)) {
                    mBufferingLl.setVisibility(View.GONE);
                    mIsFinishDownload = true;
                } else if (action.equals(Constants.RESOURCE_NO_EXIST)) {
                    // The buffering view and download flag apply to audio lectures only.
                    if (!mIsVideo) {
                        mBufferingLl.setVisibility(View.VISIBLE);
                        mIsFinishDownload = false;
                    }
                } else if (action.equals(Constants.RESOURCE_PATH_NO_EXIST)) {
                    mBufferingLl.setVisibility(View.GONE);
                    if (!mIsVideo) {
                        ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_is_null);
                    }
                    mIsFinishDownload = false;
                } else if (action.equals(Constants.IM_TEXT_MESSAGE)) {
                    // Text and custom IM messages both go through dealIMMessage, which dispatches
                    // on the bean's type.
                    IMMessgeBean message = (IMMessgeBean) intent.getSerializableExtra("message");
                    dealIMMessage(message);
                } else if (action.equals(Constants.IM_CUSTOM_MESSAGE)) {
                    IMMessgeBean message = (IMMessgeBean) intent.getSerializableExtra("message");
                    dealIMMessage(message);
                } else if (action.equals(Constants.IM_ON_FORCE_OFFLINE)) {
                    // A forced offline logs in and joins again.
                    loginAndJoinIM();
                } else if (action.equals(Constants.IM_ON_USER_SIGEXPIRED)) {
                    // An expired signature is not retried; the failure dialog is shown instead.
                    showLiveFailedDialog();
                }
            }
        };

        mLoginIMCallbackReceived = false;
        mJoinGroupRetryCount = 0;

        // Busy-polls mIsNeedJoin: before the member update it schedules a join retry in 5 s, after
        // it only marks the room as joined; either way the flag is cleared.
        mXmppThread = new Thread(new Runnable() {
            @Override
            public void run() {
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

        // All stream state starts cleared, so the first initNELive starts from a known state.
        m_tryToStopLivestreaming = false;
        m_liveIsOpening = false;
        m_liveStreamingOn = false;
        m_liveStreamingPause = false;
        m_liveStreamingInit = false;
        mIsCount = false;
        mIsLiveStreamingError = false;
        m_liveStreamingInitFinished = false;
        mLSMediaCapture = null;
        mNeedReInitNELive = false;
        mIsRtmpUrlError = false;
        mLiveStreamingReleaseFinished = false;

        // Stores the bound download service and clears it on disconnect; other code null-checks
        // mDownloadService before use.
        mDownloadResServiceConnection = new ServiceConnection() {

            /**
             * 获取Binder,包括获取Service
             */
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
                mDownloadService.setNeedRemind(false);//不提示资源下载进度
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mDownloadService = null;
            }
        };
    }

    /**
     * Sends a log line to the server with the user and app version; an empty line is skipped.
     * record() uses it when the MP3 file cannot be opened.
     */
    private void addLog(final String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("userId", mLoginUser.getUserId());
        params.put("appVer", DeviceInfoUtil.getVersionName(mContext));
        params.put("logInfo", log);
        StringJsonObjectRequest<String> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ADD_LOG,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(LecturerLiveRoomActivity.this);
                    }
                },
                new StringJsonObjectRequest.Listener<String>() {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true)) {
                            Log.i("aaa", "success");
                        }
                    }
                }, String.class, params);

        addDefaultRequest(request);
    }

    /**
     * Binds at most once; mDownloadServiceBind keeps the result of bindService, which
     * unbindResDownloadService checks.
     */
    private void bindResDownloadService() {
        if (!mDownloadServiceBind) {
            Intent intent = new Intent().setClass(mContext, DownloadSourceService.class);
            mDownloadServiceBind =
                    mContext.bindService(intent, mDownloadResServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void changePageBtnVisibility(boolean flag) {
        if (flag) {
            mLastPageBtn.setVisibility(View.VISIBLE);
            mNextPageBtn.setVisibility(View.VISIBLE);
        } else {
            mLastPageBtn.setVisibility(View.GONE);
            mNextPageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the arrays in order, skipping null and empty ones; for example {1,2}, null, {} and {3}
     * give {1,2,3}.
     */
    private static byte[] byteMergerAll(byte[]... values) {
        int length_byte = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && values[i].length > 0) {
                length_byte += values[i].length;
            }
        }
        byte[] all_byte = new byte[length_byte];
        int countLength = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && values[i].length > 0) {
                byte[] b = values[i];
                System.arraycopy(b, 0, all_byte, countLength, b.length);
                countLength += b.length;
            }
        }
        return all_byte;
    }

    /**
     * addOrReduce 0 counts a join and any other value counts a leave. A join from a user already
     * listed is ignored, while a join without a user id still counts; a leave removes the first
     * matching id and never lets the count go below 1.
     */
    private void changePersonNum(int addOrReduce, IMMessgeBean bean) {
        if (addOrReduce == 0) {
            if (bean != null && !TextUtils.isEmpty(bean.getFromUserId())) {
                if (mRoomUserIds.size() > 0) {
                    boolean isExist = false;
                    for (int i = 0; i < mRoomUserIds.size(); i++) {
                        if (bean.getFromUserId().equals(mRoomUserIds.get(i))) {
                            isExist = true;
                        }
                    }
                    if (!isExist) {
                        mRoomUserIds.add(bean.getFromUserId());
                    } else {
                        return;
                    }
                } else {
                    mRoomUserIds.add(bean.getFromUserId());
                }
            }
            ++mPersonNum;
            mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
        } else {
            if (mRoomUserIds.size() > 0) {
                for (int i = 0; i < mRoomUserIds.size(); i++) {
                    // On a leave the bean is expected to carry a user id, since equals is called
                    // on it.
                    if (bean.getFromUserId().equals(mRoomUserIds.get(i))) {
                        mRoomUserIds.remove(mRoomUserIds.get(i));
                        break;
                    }
                }
            }
            --mPersonNum;
            if (mPersonNum < 1) {
                mPersonNum = 1;
            }
            mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
        }
    }

    /**
     * Flips the microphone: when it was open, the push is paused and the off icon shown; when it
     * was closed, the push resumes and the on icon is shown.
     */
    private void changeSound() {
        Drawable left;
        if (isMicrophoneOpen) {
            left = getResources().getDrawable(R.drawable.im_btn_sound_off);
            if (mLSMediaCapture != null) {
                mLSMediaCapture.pauseAudioLiveStream();
            }
        } else {
            left = getResources().getDrawable(R.drawable.im_btn_sound_on);
            if (mLSMediaCapture != null) {
                mLSMediaCapture.resumeAudioLiveStream();
            }
        }
        // setCompoundDrawables needs explicit bounds, taken from the drawable's minimum size.
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        mSoundBtn.setCompoundDrawables(null, left, null, null);
        isMicrophoneOpen = !isMicrophoneOpen;
    }

    /**
     * Shows or hides the action bar and bottom bar together, following the action bar's current
     * visibility.
     */
    private void changeTopAndBottomLayout() {
        if (isActionBarVisible()) {
            showActionBarLayout(false);
            showBottomLayout(false);
        } else {
            showActionBarLayout(true);
            showBottomLayout(true);
        }
        // Page buttons are hidden while a floating or side panel is open and shown otherwise.
        if (mFloatingContentLayout.getVisibility() == View.VISIBLE || mSourceContentFL.getVisibility() == View.VISIBLE) {
            changePageBtnVisibility(false);
        } else {
            changePageBtnVisibility(true);
        }
    }

    /**
     * Pausing remembers that the video was playing, so a later resume restarts only a video that
     * this method paused.
     */
    private void changeVideoStatus(boolean pause) {
        if (mFullScreenVideo.isPlaying() && pause) {
            mIsNeedPlay = true;
            mFullScreenVideo.pause();
            mFullScreenVideo.manualPause(true);
        } else if (mIsNeedPlay && !pause) {
            mFullScreenVideo.start();
            mIsNeedPlay = false;
            mFullScreenVideo.manualPause(false);
        }
    }

    private void clearCountdownMsg() {
        if (mHandler.hasMessages(MSG_COUNT_DOWN_NO_START)) {
            mHandler.removeMessages(MSG_COUNT_DOWN_NO_START);
        }
    }

    //res跳页进度检查
    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(MSG_LIVE_DOWNLOAD_PROGRESS_CEHCK)) {
            mHandler.removeMessages(MSG_LIVE_DOWNLOAD_PROGRESS_CEHCK);
        }
    }

    /**
     * Shows the break dialog and starts the one-second break clock.
     */
    private void countDown() {
        showBreakDialog();
        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
    }

    /**
     * Asks the server to close the live. An audio lecture sends the uploaded script URL, and a
     * video lecture sends liveType 1 instead.
     */
    private void doCloseLive(final String fileHttpUrl) {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        if (mIsVideo) {
            params.put("liveType", String.valueOf(1));
        } else {
            params.put("scripturl", fileHttpUrl);
        }
        StringJsonObjectRequest request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CLOSE_LIVE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Even a failed request completes the close side of the exit handshake.
                        mIsCloseLive = true;
                        mIsClosing = false;
                        mHandler.sendEmptyMessage(EXIT_LIVE_SUCCESS);
                    }
                },
                new StringJsonObjectRequest.Listener<Void>() {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        // On success the lecture list is told to refresh, local commands are
                        // cleared because the server now holds the script, and the local record
                        // gets the script URL.
                        if (Result.defaultParser(mContext, result, true)) {
                            mIsHaveBroadcast = true;
                            LectureBroadcast.broadcastUpdateUi(LecturerLiveRoomActivity.this, mLecturePosition, mLectureId, 2, false);
                            // Leaves only the EXIT_LIVE_SUCCESS sent just below in the queue.
                            if (mHandler.hasMessages(EXIT_LIVE_SUCCESS)) {
                                mHandler.removeMessages(EXIT_LIVE_SUCCESS);
                            }
                            CommandDao.getInstance().clearLectureCommands(Integer.valueOf(mLectureId));
                            Log.e("mjnUpdateLiveRecord", "" + LiveRecordDao.getInstance().updateLiveRecordList(mCurLiveId, fileHttpUrl));
                            mIsCloseLive = true;
                            mHandler.sendEmptyMessage(EXIT_LIVE_SUCCESS);
                        }
                        // The close lock is released whatever the reply, so a rejected close can
                        // be tried again.
                        mIsClosing = false;
                    }
                },
                Void.class,
                params);
        addShortRequest(request);
    }

    /**
     * Marks the stream as failed, stops the timer and, if the live had been running, swaps the
     * buttons and logs a pause, then releases the capture and enables the start button again.
     */
    private void doError() {
        mIsLiveStreamingError = true;
        m_liveIsOpening = false;
        mIsCount = false;
        mIsNeedRelease = false;
        // The banner is hidden only when it shows the starting text, so other warnings stay
        // visible.
        if (mNetworkRemindTV.getText().equals(getString(R.string.starting_living))) {
            mLLNetworkRemind.setVisibility(View.GONE);
        }
        if (mPauseLiveBtn.getVisibility() == View.VISIBLE) {
            mIsCount = false;
            mStartLiveBtn.setVisibility(View.VISIBLE);
            mPauseLiveBtn.setVisibility(View.GONE);
            recordLivingPauseCmd();
        }
        releaseNELive();
        setStartClickAble(true);
    }

    /**
     * The MP3 is finished only when both the output stream and the buffer exist; the controller is
     * dropped either way, so record() makes a new one.
     */
    private void endRecord() {
        if (mMp3RecordController != null) {
            if (null != output && null != mp3buffer) {
                mMp3RecordController.setmIsShowToast(false);
                mMp3RecordController.endRecord(output, mp3buffer);
            }
            mMp3RecordController = null;
        }
    }

    /**
     * 拉取群聊真实成员数
     */
    private void fetchGroupMemberCount() {
        // Nothing is fetched before the live info has supplied a room id.
        if (TextUtils.isEmpty(mRoomId)) {
            return;
        }
        try {
            List<String> groupIds = new ArrayList<>();
            groupIds.add(mRoomId);
            OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e("ddd", "getGroupsInfo_onError: code=" + errCode + " error=" + errMsg);
                }

                @Override
                public void onSuccess(List<GroupInfo> groupList) {
                    if (groupList != null && !groupList.isEmpty()) {
                        GroupInfo groupInfo = groupList.get(0);
                        // A positive server count replaces the local tally; the list of counted
                        // ids is cleared because the server count already includes them.
                        if (groupInfo != null && groupInfo.getMemberCount() != null
                                && groupInfo.getMemberCount() > 0) {
                            Log.e("ddd", "getGroupsInfo_onSuccess: memberCount=" + groupInfo.getMemberCount());
                            mPersonNum = groupInfo.getMemberCount();
                            mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                            mRoomUserIds.clear();
                        }
                    }
                }
            }, groupIds);
        } catch (Exception e) {
            Log.e("ddd", "getGroupsInfo error: " + e.getMessage());
        }
    }

    /**
     * Loads the question to resume by id and passes it to reAnswer.
     */
    private void getCurrentQuestion(long questionId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("questionId", String.valueOf(questionId));
        StringJsonObjectRequest<LectureQuestion> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CURRENT_QUESTION_URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("LiveRoomActivity", error.getMessage(), error);
                    }
                },
                new StringJsonObjectRequest.Listener<LectureQuestion>() {
                    @Override
                    public void onResponse(ObjectResult<LectureQuestion> result) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true) && result.getData() != null) {
                            LectureQuestion currentQuestion = result.getData();
                            // reAnswer starts the live if needed and opens the answer view.
                            reAnswer(currentQuestion);
                        }
                    }
                }, LectureQuestion.class, params);
        addDefaultRequest(request);
    }
    /**
     * Fetches title, description and cover when the intent lacked any of them, then shows the
     * cover full screen.
     */
    private void getLectureInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("lectureId", mLectureId);
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<SharedJumpInfo> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> result) {
                boolean ok = Result.defaultParser(mContext, result, true);
                SharedJumpInfo data = result.getData();
                if (ok && data != null) {
                    mLectureTitle = data.getName();
                    mLectureDesc = data.getDescription();
                    mLectureCoverUrl = data.getUrl();
                    // A title already set from the intent is kept.
                    if (mActionBarTitleTV.getText().equals("")) {
                        mActionBarTitleTV.setText(mLectureTitle);
                    }
                    String url = StringUtils.getFullUrl(mLectureCoverUrl);
                    ImageLoader
                            .getInstance().displayImage(url, mFullScreenIM);
                    mFullScreenIM.setVisibility(View.VISIBLE);
                    mBufferingLl.setVisibility(View.GONE);
                }
            }
        }, SharedJumpInfo.class, params);
        addDefaultRequest(request);
    }

    /**
     * Loads the lecture's resources and prepares them for display.
     */
    private void getLectureResList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);
        StringJsonArrayRequest<LectureSource> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBufferingLl.setVisibility(View.GONE);
                        ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_fail);
                    }
                }, new StringJsonArrayRequest.Listener<LectureSource>() {
            @Override
            public void onResponse(ArrayResult<LectureSource> result) {
                if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true) && result.getData() != null) {
                    mSourceList.clear();
                    mSourceList.addAll(result.getData());
                    mSourceAdapter.notifyDataSetChanged();
                    Log.i("aaa", "LecturerLiveRoomActivity--state:" + mDownloadService.getThreadState());
                    // The download worker is restarted when it reports state 3 or 4.
                    if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                        Log.i("aaa", "LecturerLiveRoomActivity---startWorkThread");
                        mDownloadService.startWorkThread();
                    }
                    // Order matters: the progress poll starts, synPlay receives the list, and only
                    // then is the saved page restored through MSG_RES_LIST_RECEIVED.
                    sendResDownloadCheckMsg();
                    synPlay.prepareSourceList(mSourceList);
                    sendMsgLectureResListReceived();
                }
            }
        }, LectureSource.class, params);
        addDefaultRequest(request);
    }

    /**
     * Loads the tests for this live with index 1 and rows -1.
     */
    private void getLectureTestList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("index", "1");
        params.put("rows", "-1");
        StringJsonArrayRequest<LectureTest> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_TEST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBufferingLl.setVisibility(View.GONE);
                        ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_test_resource_fail);
                    }
                }, new StringJsonArrayRequest.Listener<LectureTest>() {
            @Override
            public void onResponse(ArrayResult<LectureTest> result) {
                if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true) && result.getData() != null) {
                    mTestList.clear();
                    mTestList.addAll(result.getData());
                    mTestAdapter.notifyDataSetChanged();

                    // When a test is being resumed, its name is looked up and mTestTime set to 0
                    // before statistics are fetched; the first-flag reply then sets the remaining
                    // time and starts the countdown.
                    if (mIsTesting) {
                        for (int i = 0; i < mTestList.size(); i++) {
                            if (mTestList.get(i).getExamId() == mExamId) {
                                mExamName = mTestList.get(i).getExamName();
                                mTestTime = 0;
                                getTestStatisticsInfo();
                                break;
                            }
                        }
                    }
                }
            }
        }, LectureTest.class, params);
        addDefaultRequest(request);
    }

    /**
     * 获取直播课源信息
     */
    private void getLiveInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("platformID", "2");
        StringJsonObjectRequest<LiveInfo> liveInfoExJsonRequest = new StringJsonObjectRequest<LiveInfo>(MyApplication.getInstance().getConfig().LIVE_INFO_EX_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBufferingLl.setVisibility(View.GONE);
                // 获取接口 出现问题
                ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_fail);
                Log.e("getLiveInfo", error.getMessage(), error);
            }
        }, new StringJsonObjectRequest.Listener<LiveInfo>() {
            @Override
            public void onResponse(ObjectResult<LiveInfo> response) {
                boolean valid = Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                try {
                    if (valid && response.getData() != null) {


                        // State 6 is treated as a timed-out lecture: the list is told to refresh
                        // and the quit request is sent, while the rest of the reply is still
                        // applied.
                        if (response.getData().getExample().getState() == 6) {
                            LectureBroadcast.broadcastUpdateUi(LecturerLiveRoomActivity.this, mLecturePosition, mLectureId, 2, false);
                            ToastUtil.showToast(mContext, "讲座已超时！");
                            mIsCloseLive = true;
                            setQuitLive();
                        }

                        // Video mode is chosen when there is an external URL, or live style 2 with
                        // an input URL; the input URL is preferred when both exist.
                        if (!TextUtils.isEmpty(response.getData().getExample().getExternalLivingUrl()) || (response.getData().getExample().getLiveStyle() == 2 && !TextUtils.isEmpty(response.getData().getExample().getRtmpinurl()))) {
                            // 获取视频地址
                            mIsVideo = true;

                            if (!TextUtils.isEmpty(response.getData().getExample().getRtmpinurl()))
                                mVideoUrl = response.getData().getExample().getRtmpinurl();
                            else
                                mVideoUrl = response.getData().getExample().getExternalLivingUrl();


                            mVideoNevv.setVideoURI(Uri.parse(mVideoUrl));
                            mVideoNevv.setVisibility(View.VISIBLE);
                            mBufferingLl.setVisibility(View.VISIBLE);
                            // In video mode the live counts as open only after the server accepts
                            // the start.
                            m_liveIsOpening = false;
                            synPlay.setOnlyVideo(mVideoNevv, mIsVideo);
                            hideOtherViews(NO_SHOWING);

                        }
                        // Chat starts forbidden or allowed as the server reports, and the icon
                        // follows.
                        isOpenShutUp = response.getData().getExample().isForbidChat();
                        if (isOpenShutUp) {
                            mOpenChatIv.setImageResource(R.drawable.chat_open);
                        } else {
                            mOpenChatIv.setImageResource(R.drawable.chat_no_open);
                        }

                        mQqIMId = (response.getData().getExample().getQqIMId());
                        mImToken = (response.getData().getExample().getImToken());
                        mRoomId = (response.getData().getExample().getRoomId());
                        mRtmpPushUrl = response.getData().getExample().getOuturl();
                        // Rest time arrives in milliseconds and is kept in whole seconds; for
                        // example 90500 becomes 90.
                        mLectureRestTime = (response.getData().getExample().getRestTime() / 1000);
                        if (response.getData().getExample().getRestTime() > 0) {
                            mIsNoStart = true;
                        }

                        mPublicFlag = response.getData().getExample().getPublicFlag();
                        mSearchFlag = response.getData().getExample().getSearchFlag();
                        // The count shown is never below 1, since the lecturer is in the room.
                        mPersonNum = response.getData().getExample().getMemberNum();
                        if (mPersonNum < 1)
                            mPersonNum = 1;

                        mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                        mJoinNumber = (int) response.getData().getExample().getJoinNum();
                        mActionBarLikeNumTv.setText(String.valueOf(response.getData().getExample().getPraisepoint()));
                        mLiveStartTime = response.getData().getExample().getStartTime();
                        mCircleList = response.getData().getCircleList();

                        if (!mIsVideo && SPUtils.get("ne_push_sdk_inuse", false)) {
                            Log.e("getLiveInfo", "send MSG_NE_INIT_CHECK_EXTERNAL");

                        }

                        // IM login and group join start only after these fields, including the
                        // room id and IM token, are set.
                        sendMsgLiveInfoReceived();

                        if (mLectureRestTime > 0) {
                            sendCountdownMsg();
                        }
                        // Event 1 resumes a question and event 3 resumes a test; for any other
                        // event no question is resumed.
                        mEventType = response.getData().getExample().getEventType();
                        if (mEventType == 1) {
                            mLastQuestionId = response.getData().getExample().getEventId();
                        } else if (mEventType == 3) {
                            mExamId = response.getData().getExample().getEventId();
                            mLastQuestionId = -1;
                            mIsTesting = true;
                        } else {
                            mLastQuestionId = -1;
                        }
                        mLastSourceId = response.getData().getExample().getSourceId();
                        mLastPageNum = response.getData().getExample().getSourcepage();
                        // Video lectures have no slide resources, so only audio lectures load
                        // them.
                        if (!mIsVideo)
                            getLectureResList();
                        getLectureTestList();
                        if (mLastQuestionId != -1) {
                            // A resumed question is fetched and shown once the live is restarted
                            // in reAnswer.
                            mIsReAnswer = true;
                            getCurrentQuestion(mLastQuestionId);
                        }
                    } else if (response.getResultCode() == Result.CODE_ERROE) {
                        // A reply with CODE_ERROE closes the screen through the portrait switch
                        // and mIsNeedFinish.
                        mIsCloseLive = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mIsNeedFinish = true;
                    }
                } catch (NullPointerException e) {
                    // A reply missing required parts raises NullPointerException; it is handled as
                    // a live that does not exist, and the screen closes.
                    e.printStackTrace();
                    mIsCloseLive = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsNeedFinish = true;
                    ToastUtil.showToast(mContext, getString(R.string.living_not_exist));
                }
            }
        }, LiveInfo.class, params);
        addDefaultRequest(liveInfoExJsonRequest);
    }

    /**
     * 讲座问答列表
     *
     * @param listView
     */
    private void getQuestionList(final LinearLayout listView) {
        /**
         * 使listView 同步
         */
        synchronized (listView) {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("liveId", mCurLiveId);
            StringJsonArrayRequest<LectureQuestion> liveQuestion = new StringJsonArrayRequest<LectureQuestion>(MyApplication.getInstance().getConfig().QUESTION_URL, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, new StringJsonArrayRequest.Listener<LectureQuestion>() {

                // 回调
                @Override
                public void onResponse(ArrayResult<LectureQuestion> response) {
                    boolean valid = Result.defaultParser(LecturerLiveRoomActivity.this, response,
                            true);
                    if (valid && response.getData() != null) {
                        List<LectureQuestion> post = response.getData();
                        // A non-empty list replaces the questions and an empty list keeps the old
                        // ones; a null list clears them.
                        if (post != null && post.size() > 0) {

                            mPoseList.clear();
                            mPoseList.addAll(post);
                        }
                        mPoseAdapter.notifyDataSetChanged();
                    } else if (valid && response.getData() == null) {
                        mPoseList.clear();
                    }
                    mPoseAdapter.notifyDataSetChanged();
                }
            }, LectureQuestion.class, params);
            addDefaultRequest(liveQuestion);
        }
    }

    /**
     * Fetches test statistics with the current first flag; which branch the reply takes depends on
     * that flag and on mTestTime.
     */
    private void getTestStatisticsInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("examId", mExamId + "");
        params.put("firstFlag", mFirstFlag);
        params.put("teacherFlag", "1");
        params.put("liveId", mCurLiveId);
        StringJsonObjectRequest<TestDetailsBean> testStatisticsJsonRequest = new StringJsonObjectRequest<TestDetailsBean>(MyApplication.getInstance().getConfig().TEST_STATISTICS_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_test_statistics_fail);
                        // After a failure the next request is no longer a first one, unless the
                        // test time has gone negative.
                        mFirstFlag = "0";
                        if (mTestTime < 0) {
                            mFirstFlag = "1";
                            mIsTesting = false;
                        }
                    }
                },
                new StringJsonObjectRequest.Listener<TestDetailsBean>() {
                    @Override
                    public void onResponse(ObjectResult<TestDetailsBean> response) {
                        boolean valid = Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                        if (valid && response.getData() != null) {
                            if (mFirstFlag.equals("1")) {
                                mTestStatisticItems.clear();
                                // A test counts as finished when no duration is left and everyone
                                // who joined has submitted.
                                if (response.getData().getExamDuration() <= 0 && response.getData().getJoinNum() == response.getData().getSubmitNum())
                                    mIsTesting = false;
                                if (mIsTesting) {
                                    // The server's remaining duration becomes the countdown start.
                                    mTestTime = response.getData().getExamDuration();
                                    mHandler.sendEmptyMessageDelayed(MSG_TEST_COUNT_DOWN, 1000);
                                } else {
                                    // A finished test opens the statistics panel only if there was
                                    // local time left.
                                    if (mTestTime > 0)
                                        hideOtherViews(SHOW_TEST_STATISTICS);
                                }
                            } else {
                                // Once time is up, the plain ticks stop; if submissions are still
                                // missing, a tick carrying the counts polls again in 5 s.
                                if (mTestTime <= 0) {
                                    if (mHandler.hasMessages(MSG_TEST_COUNT_DOWN))
                                        mHandler.removeMessages(MSG_TEST_COUNT_DOWN);
                                    if (response.getData().getSubmitNum() != response.getData().getJoinNum()) {
                                        Message message = new Message();
                                        message.what = MSG_TEST_COUNT_DOWN;
                                        message.arg1 = response.getData().getSubmitNum();
                                        message.arg2 = response.getData().getJoinNum();
                                        mHandler.sendMessageDelayed(message, 5000);
                                    }
                                }
                            }

                            if (response.getData().getItemList() != null && response.getData().getItemList().size() > 0) {
                                // Items are added to the list, which is cleared only on a
                                // first-flag reply.
                                mTestStatisticItems.addAll(response.getData().getItemList());
                            }

                            mTestStatisticsRL.setTestDetailsBeanList(response.getData(), mExamName, mFirstFlag);
                            mFirstFlag = "0";
                        } else {
                            ToastUtil.showErrorNet(mContext);
                            mFirstFlag = "0";
                        }
                        // When time is up the flag returns to "1", unless submissions are still
                        // missing, in which case it stays "0" so polling goes on.
                        if (mTestTime <= 0) {
                            mFirstFlag = "1";
                            if (valid && response.getData() != null) {
                                if (response.getData().getJoinNum() != response.getData().getSubmitNum()) {
                                    mFirstFlag = "0";
                                }
                            }
                        }
                    }
                }, TestDetailsBean.class, params);

        addDefaultRequest(testStatisticsJsonRequest);
    }

    /**
     * Uses the account name and falls back to the nickname when the name is empty.
     */
    private String getUserName() {
        if (TextUtils.isEmpty(mLoginUser.getName())) {
            return mLoginUser.getNickName();
        } else {
            return mLoginUser.getName();
        }
    }


    private void hideAllView() {
        hideFloatingContentLayout();//底部聊天框
        hideRightContentLayout();
        showActionBarLayout(false);

    }

    private void hideFloatingContentLayout() {
        // Already hidden: return early so the exit animation is not replayed.
        if (mFloatingContentLayout.getVisibility() == View.GONE) {
            return;
        }
        mFloatingContentLayout.setVisibility(View.GONE);
        mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.display_from_bottom_out));
    }


    // fromType selects which panel is shown; 0 restores the default layout
    private void hideOtherViews(int fromType) {
        switch (fromType) {
            case NO_SHOWING:
                hideFloatingContentLayout();
                hideRightContentLayout();
                showActionBarLayout(true);
                showBottomLayout(true);
                break;
            case SHOW_POSE_CONTENT:
                if (mFloatingContentLayout.getVisibility() == View.VISIBLE &&
                        mPoseLV.getVisibility() == View.VISIBLE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    showActionBarLayout(true);
                    hideRightContentLayout();
                    showPoseContentView(true);
                }
                break;
            case SHOW_CHAT_CONTENT:
                if (mFloatingContentLayout.getVisibility() == View.VISIBLE &&
                        mAllChatContentLl.getVisibility() == View.VISIBLE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    showActionBarLayout(true);
                    hideRightContentLayout();
                    showChatContentView(true);
                    mCommunicationTipTv.setVisibility(View.GONE);
                }
                break;
            case SHOW_SOURCE_CONTENT:
                if (mSourceContentFL.getVisibility() != View.GONE &&
                        mSourceContentLV.getVisibility() != View.GONE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    showActionBarLayout(false);
                    hideFloatingContentLayout();
                    showSourceContentLayout(true);
                }
                break;
            case SHOW_ANSWER_QUESTION:

                // In the answer view a video lecture hides its video view; the answer buttons are
                // enabled only while the live is open and no question is being resumed.
                if (mIsVideo) {
                    mVideoNevv.setVisibility(View.GONE);
                    if (m_liveIsOpening) {
                        if (mIsReAnswer) {
                            mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                            mAnswerBtn.setText(getString(R.string.answer_ing));
                            mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                            mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                            mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                        } else {
                            mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_question_btn);
                            mAnswerBtn.setText(getString(R.string.answer_question));
                            mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_btn);
                            mNotAnswerBtn.setTextColor(getResources().getColor(R.color.black));
                        }

                    } else {
                        mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                        mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                        mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                        mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                    }
                } else {
                    // For audio the answer buttons are enabled only while the stream is on.
                    if (!m_liveStreamingOn) {
                        mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                        mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                        mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                        mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                    } else {
                        if (mIsReAnswer) {
                            mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                            mAnswerBtn.setText(getString(R.string.answer_ing));
                            mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                            mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                            mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                        } else {
                            mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_question_btn);
                            mAnswerBtn.setText(getString(R.string.answer_question));
                            mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_btn);
                            mNotAnswerBtn.setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }


                hideFloatingContentLayout();
                showBottomLayout(false);
                showActionBarLayout(false);
                showSourceContentLayout(false);
                showAnswerQuestionLayout(true);
                // A playing slide video is stopped so it does not run under the answer view.
                if (mFullScreenVideo.isPlaying()) {
                    mFullScreenVideo.stopPlayback();
                }
                // Idle hiding is cancelled and touches no longer re-arm it while answering.
                mHandler.removeMessages(MESSAGE_NO_OPERATION);
                mIsAnswering = true;
                wantShowTopOrBottom = false;

                break;
            case EXIT_ANSWER_QUESTION:
                // Leaving the answer view brings the question list back up.
                showAnswerQuestionLayout(false);
                showBottomLayout(true);
                hideOtherViews(SHOW_POSE_CONTENT);
                resetTimer();
                mIsAnswering = false;
                wantShowTopOrBottom = true;
                break;
            case SHOW_TEST_CONTENT:
                if (mSourceContentFL.getVisibility() != View.GONE &&
                        mTestContentLV.getVisibility() != View.GONE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    showActionBarLayout(false);
                    hideFloatingContentLayout();
                    showTestContentLayout(true);
                }
                break;
            case SHOW_BREAK_TIME:
                if (mSourceContentFL.getVisibility() != View.GONE &&
                        mBreakContentLV.getVisibility() != View.GONE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    showActionBarLayout(false);
                    hideFloatingContentLayout();
                    showBreakContentLayout(true);
                }
                break;
            case SHOW_TEST_STATISTICS:
                // Statistics take the whole screen: bars, panels, slide video and video view are
                // hidden, and taps are ignored until EXIT_TEST_STATISTICS.
                hideFloatingContentLayout();
                showBottomLayout(false);
                showActionBarLayout(false);
                showAnswerQuestionLayout(false);
                hideRightContentLayout();
                if (mFullScreenVideo.isPlaying()) {
                    mFullScreenVideo.stopPlayback();
                }
                mTestStatisticsRL.setVisibility(View.VISIBLE);
                mHandler.removeMessages(MESSAGE_NO_OPERATION);
                wantShowTopOrBottom = false;
                mIsOnclick = false;
                mVideoNevv.setVisibility(View.GONE);
                break;

            case EXIT_TEST_STATISTICS:

                showAnswerQuestionLayout(false);
                showBottomLayout(true);
                showActionBarLayout(true);
                hideRightContentLayout();
                resetTimer();
                mTestStatisticsRL.setVisibility(View.INVISIBLE);
                wantShowTopOrBottom = true;
                mIsOnclick = true;
                if (mIsVideo) {
                    mVideoNevv.setVisibility(View.VISIBLE);
                }
                break;
        }
        // After any panel change, page buttons show only when no floating or side panel is
        // visible.
        if (mFloatingContentLayout.getVisibility() != View.VISIBLE &&
                mSourceContentFL.getVisibility() != View.VISIBLE) {
            changePageBtnVisibility(true);
        } else {
            changePageBtnVisibility(false);
        }
    }

    private void hideRightContentLayout() {
        // Already hidden: return early so the page buttons and animation are not touched again.
        if (mSourceContentFL.getVisibility() == View.GONE) {
            return;
        }
        changePageBtnVisibility(true);
        mSourceContentFL.setVisibility(View.GONE);
        mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
    }

    private void hideSourceContentView() {
        hideFloatingContentLayout();
        hideRightContentLayout();
        showActionBarLayout(true);
        showBottomLayout(true);
    }

    private void initAduioCheckParams() {
        // Thresholds come from stored settings with default values; mR is always the fixed
        // default.
        mIsTeacherOpen = LiveStatusCheckParamsSp.getInstance(this).getTeacherOpen(SettingTeacherExceptionValue.mTeacherEnableAudioQueueCheck);    //音频质量检测开关
        mR = SettingTeacherExceptionValue.MAXIMUM_TEACHER_CRITICAL_VALUE_R;
        mTl = LiveStatusCheckParamsSp.getInstance(this).getTeacherT1(SettingTeacherExceptionValue.MAXIMUM_TEACHER_CRITICAL_VALUE_T1);
        mT2 = LiveStatusCheckParamsSp.getInstance(this).getTeacherT2(SettingTeacherExceptionValue.MAXIMUM_TEACHER_CRITICAL_VALUE_T2);
        mC1 = LiveStatusCheckParamsSp.getInstance(this).getTeacherC1(SettingTeacherExceptionValue.MAXIMUM_TEACHER_CRITICAL_VALUE_C1);
        mC2 = LiveStatusCheckParamsSp.getInstance(this).getTeacherC2(SettingTeacherExceptionValue.MAXIMUM_TEACHER_CRITICAL_VALUE_C2);
    }

    /**
     * Builds the end-live confirmation, the quit-choice dialog and the half-public share dialog.
     */
    private void initDialog() {
        pointDialog = new PointDialog(this);
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                // Ignores the click while a close or exit is already running.
                if (mIsClosing || isExiting) {
                    ToastUtil.showToast(LecturerLiveRoomActivity.this, getString(R.string.exiting));
                    return;
                }

                if (mIsUpdateMember) {
                    // Students are told the lecturer left before the live is closed.
                    synPlay.sendLeaveRoom();
                }

                if (!mIsClosing && m_liveIsOpening) {
                    m_tryToStopLivestreaming = true;
                    mIsSureExit = true;
                    // The dialog's text decides the action: the end-living text ends and closes
                    // the live, and any other text only exits.
                    if (pointDialog.getContent().equals(getString(R.string.end_living))) {
                        mIsClosing = true;
                        synPlay.sendEndLive();
                        closeLive();
                    } else {
                        mIsCloseLive = true;
                    }
                } else {
                    mIsCloseLive = true;
                }

                // Exit goes through the IM group quit when the member update happened, and
                // straight to the quit request otherwise.
                if (!isExiting) {
                    isExiting = true;
                    if (mIsUpdateMember) {
                        quitAndOutIM();
                    } else {
                        setQuitLive();
                    }
                }
            }

            @Override
            public void onCancelClick() {
            }
        });

        newQuitDialog = new TeacherQuitDialog(this);
        newQuitDialog.setListener(new TeacherQuitDialog.OnClickListener() {
            @Override
            public void onExitEndClick() {
                // While closing, the end dialog is not opened again.
                if (mIsClosing) {
                    ToastUtil.showToast(mContext, getString(R.string.ending_living));
                    return;
                }
                pointDialog.setContent(getString(R.string.end_living));
                pointDialog.showDialog();
            }

            @Override
            public void onExitClick() {
                if (mIsClosing || isExiting) {
                    ToastUtil.showToast(LecturerLiveRoomActivity.this, getString(R.string.exiting));
                    return;
                }

                if (mIsUpdateMember) {
                    synPlay.sendLeaveRoom();
                }

                if (m_liveIsOpening) {
                    m_tryToStopLivestreaming = true;
                    mIsSureExit = true;
                    mIsClosing = true;
                    // Exiting without ending sets mOverFlag to 0, so after upload the script is
                    // submitted as a local record instead of closing the live.
                    mOverFlag = 0;
                    closeLive();
                } else {
                    mIsCloseLive = true;
                }

                if (!isExiting) {
                    isExiting = true;
                    if (mIsUpdateMember) {
                        quitAndOutIM();
                    } else {
                        setQuitLive();
                    }
                }
            }

            @Override
            public void onCancelClick() {
            }
        });

        mSharePointDialog = new SharePointDialog(this);
        mSharePointDialog.setContent(getString(R.string.half_public_lecture));
        mSharePointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View view) {
                // Confirming the half-public notice opens the share window.
                showWxShareWindow(view);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    private void initLiveStream() {
        if (mLSMediaCapture != null) {
            // On success the shared in-use flag is stored and recording starts on the new capture;
            // on failure the stream stays unusable until initialised again.
            if (mLSMediaCapture.initLiveStream(mLiveStreamingPara, mRtmpPushUrl)) {
                m_liveStreamingInit = true;
                m_liveStreamingInitFinished = true;
                SPUtils.put("ne_push_sdk_inuse", true);
                record();
            } else {
                m_liveStreamingInit = true;
                m_liveStreamingInitFinished = false;
                mLLNetworkRemind.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets stream flags, drops any old capture, then builds a new one with this activity as
     * message handler, sets its parameters and initialises it.
     */
    private void initNELive() {
        // init the state
        m_liveIsOpening = false;
        m_liveStreamingOn = false;
        m_liveStreamingPause = false;
        m_tryToStopLivestreaming = false;
        lsMediaCapture.LsMediaCapturePara lsParam = new lsMediaCapture.LsMediaCapturePara();
        lsParam.setContext(getApplicationContext());
        lsParam.setMessageHandler(this);
        lsParam.setLogLevel(lsLogUtil.LogLevel.INFO);
        lsParam.setUploadLog(true);
        // The old capture is uninitialised before replacement, so two captures never exist at
        // once.
        if (mLSMediaCapture != null) {
            mLSMediaCapture.uninitLsMediaCapture(false);
            mLSMediaCapture = null;
        }
        mLSMediaCapture = new lsMediaCapture(lsParam);

        //先设置player参数
        paraSet();
        //预初始化直播
        initLiveStream();
    }

    /**
     * Without a room id a join retry is scheduled with a fresh count of 5; otherwise the join
     * thread is started if it is not running and IM login begins.
     */
    private void joinMucChat() {
        if (mRoomId == null) {  // 如果获取直播间信息失败重新进行获取
            mJoinRoomRetryTimes = 5;
            Message msg = mHandler.obtainMessage(MSG_JOIN_ROOM_RETRY);
            mHandler.sendMessageDelayed(msg, 1000 * 5);
        } else {
            mIsNeedJoin = true;
            if (mXmppThread != null && !mXmppThread.isAlive()) {
                mXmppThread.start();
            }
            loginAndJoinIM();
        }
    }

    private void initView() {
        mLLNetworkRemind = (LinearLayout) findViewById(R.id.ll_network_remind_chair);
        mNetworkRemindTV = (TextView) findViewById(R.id.tv_connected_state);
        mFullScreenVideo = (MyVideoView) findViewById(R.id.full_video_view);
        mFullScreenIM = (ImageView) findViewById(R.id.full_screen_source_img);
        mFullScreenAnswerRL = (RelativeLayout) findViewById(R.id.rl_full_screen_answer_question);
        mWrapContentQuestion = (QuestionDetails) findViewById(R.id.fl_wrap_content_question);
        mTestStatisticsRL = (TestStatisticsDetails) findViewById(R.id.rl_teacher_test_statistics);
        mTestStatisticsRL.setVisibility(View.INVISIBLE);
        mTestStatisticItems = new ArrayList<>();
        mTestRemainingTimeTV = (TextView) findViewById(R.id.tv_remaining_time);
        mFullScreenGridViewIM = (ImageView) findViewById(R.id.iv_full_screen_gridview_img);
        mFullScreenGridViewIM.setOnClickListener(this);
        mActionBarLL = (LinearLayout) findViewById(R.id.actionbar_full_screen);
        mActionBarLL.setBackgroundColor(getResources().getColor(R.color.black_trans_75));
        mActionBarLL.setOnClickListener(this);
        mActionBarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionBarTitleTV.setGravity(Gravity.LEFT);
        mActionBarTitleTV.setTextColor(getResources().getColor(R.color.white));
        mActionBarTitleTV.setText(mLectureTitle);
        mActionBarLikeLl = (LinearLayout) findViewById(R.id.ll_actionbar_like);
        mActionBarLikeLl.setVisibility(View.VISIBLE);
        mActionBarPersonNumTv = (TextView) findViewById(R.id.tv_actionbar_person_num);
        mActionBarLikeNumTv = (TextView) findViewById(R.id.tv_actionbar_like_num);
        mActionBarVolumeTv = (TextView) findViewById(R.id.tv_actionbar_volume);
        mActionBarVolumeTv.setVisibility(View.VISIBLE);
        mActionBarSpeedTv = (TextView) findViewById(R.id.tv_actionbar_speed);
        mActionBarSpeedTv.setVisibility(View.VISIBLE);
        mShareBtn = (ImageView) findViewById(R.id.iv_actionbar_right);
        mActionBarVolumeTv.setOnClickListener(this);
        mActionBarSpeedTv.setOnClickListener(this);
        mShareBtn.setBackgroundResource(R.drawable.btn_share_style_white);
        if (!AppIds.isApp4()) mShareBtn.setVisibility(View.VISIBLE);
        mFloatingContentLayout = (LinearLayout) findViewById(R.id.floating_content_layout);
        mQuestionNote = (TextView) findViewById(R.id.lv_question_note);
        mPoseLV = (ListView) findViewById(R.id.lv_pose_view);
        mPoseList = new ArrayList<>();
        // The adapter receives the handler, so its rows can post LOCK, UNLOCK and selection
        // messages.
        mPoseAdapter = new MyListViewAdapter<>(this, mPoseList, mHandler);
        mPoseLV.setAdapter(mPoseAdapter);
        mPoseLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a question opens it in the answer view.
                chooseItemPosition = position;
                setAnswerQuestion();
                hideOtherViews(SHOW_ANSWER_QUESTION);
            }
        });
        mSourceContentFL = (FrameLayout) findViewById(R.id.fl_source_content);
        mSourceContentLV = (ListView) findViewById(R.id.lv_source_content);
        mSourceList = new ArrayList<>();
        mSourceAdapter = new MyListViewAdapter<>(this, mSourceList);
        mSourceContentLV.setAdapter(mSourceAdapter);
        mSourceContentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the stream has an RTMP error, slides cannot be switched.
                if (mIsRtmpUrlError) {
                    ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
                    return;
                }
                hideSourceContentView();
                // Switching resource shows it and reports the new page to the server.
                synPlay.selectView(synPlay.switchSource(position));
                setCurrentPage(null);
            }
        });
        mTestOrBreakBtn = (Button) findViewById(R.id.btn_test_break);
        mTestOrBreakBtn.setOnClickListener(this);
        mTestContentLV = (ListView) findViewById(R.id.lv_test);
        mTestList = new ArrayList<>();
        mTestAdapter = new MyListViewAdapter<>(this, mTestList, mHandler);
        mTestContentLV.setAdapter(mTestAdapter);
        mBreakContentLV = (ListView) findViewById(R.id.lv_break);
        mBreakImagStatus = (ImageView) findViewById(R.id.break_selected_status);
        mBreakList = new ArrayList<>();

        // Three fixed break options are offered.
        LectureBreak firstBreak = new LectureBreak();
        firstBreak.setSelected(false);
        firstBreak.setTime("5分钟");
        LectureBreak secondBreak = new LectureBreak();
        secondBreak.setSelected(false);
        secondBreak.setTime("10分钟");
        LectureBreak thirdBreak = new LectureBreak();
        thirdBreak.setSelected(false);
        thirdBreak.setTime("15分钟");

        mBreakList.add(0, firstBreak);
        mBreakList.add(1, secondBreak);
        mBreakList.add(2, thirdBreak);

        mBreakAdapter = new MyListViewAdapter<>(this, mBreakList, mHandler);
        mBreakContentLV.setAdapter(mBreakAdapter);
        mFullScreenBottomLL = (FrameLayout) findViewById(R.id.ll_full_screen_bottom);
        mPoseNumTV = (ImageView) findViewById(R.id.tv_pose_tips);
        mSoundBtn = (Button) findViewById(R.id.btn_sound);
        mMicrophoneVoiceIv = (ImageView) findViewById(R.id.iv_microphone);
        mChatContentBtn = (Button) findViewById(R.id.btn_chat_content);
        mChatContentBtn.setOnClickListener(this);
        mCommunicationTipTv = (ImageView) findViewById(R.id.tv_communication_tips);
        mAllChatContentLl = (LinearLayout) findViewById(R.id.ll_chat_centent);
        mOpenChatIv = (ImageView) findViewById(R.id.iv_open_chat);
        mOpenChatIv.setOnClickListener(this);
        mLecturerChatContentView = (LandscapeChatContentView) findViewById(R.id.lecturer_chat_content_view);
        mLecturerChatContentView.setMessageEventListener(this);
        mLecturerChatContentView.setRefreshListener(new PullDownListView.RefreshingListener() {
            @Override
            public void onHeaderRefreshing() {
                loadLocalMessage(false);
            }
        });
        mBufferingLl = (LinearLayout) findViewById(R.id.buffering_prompt);
        mVideoNevv = (NEVideoView) findViewById(R.id.nevv_video);
        mVideoNevv.setEnableBackgroundPlay(mEnableBackgroundPlay);
        mStartLiveBtn = (ImageButton) findViewById(R.id.btn_start_live);
        mPauseLiveBtn = (ImageButton) findViewById(R.id.btn_pause_live);
        mTimerText = (TextView) findViewById(R.id.time_len_full_screen);

        mStartLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without microphone permission it asks for it on Android 6.0 and later, and opens
                // the settings dialog on older versions.
                if (!RecodeUtil.isHasPermission(LecturerLiveRoomActivity.this)) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        ActivityCompat.requestPermissions(LecturerLiveRoomActivity.this, new String[]{"android.permission.RECORD_AUDIO",},
                                MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        showSetDialog();
                    }
                } else {
                    // mIsTryStartLive is set before the 3 s guard, so even an ignored click makes
                    // exit show the quit dialog.
                    mIsTryStartLive = true;
                    if (System.currentTimeMillis() - mLastClickTime < 1000 * 3) {
                        return;
                    } else {
                        mLastClickTime = System.currentTimeMillis();
                    }
                    // An audio lecture needs its resources first, then any start needs a network
                    // and a completed room join.
                    if (!mIsVideo && !mIsFinishDownload) {
                        ToastUtil.showLongPeriodToast(LecturerLiveRoomActivity.this,
                                R.string.app_push_sdk_busy);
                    } else if (!SystemUtil.hasNet(LecturerLiveRoomActivity.this)) {
                        ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.no_connected);
                    } else if (mIsJoinMuc && mIsUpdateMember) {
                        if (mIsVideo && !mIsPrepared) {
                            ToastUtil.showToast(mContext, "视频流还未连接上，请稍后再点击！");
                        } else {
                            // Before the scheduled time a confirmation is shown; accepting cancels
                            // the countdown before starting.
                            if (mLectureRestTime > 0) {
                                PointDialog dialog = new PointDialog(LecturerLiveRoomActivity.this);
                                dialog.setContent("还未到预定直播开始时间，是否提前开始直播？");
                                dialog.setListener(new PointDialog.OnClickListener() {
                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onOkClick() {
                                        clearCountdownMsg();
                                        mLectureRestTime = 0;
                                        if (mIsVideo) {
                                            setStartLive(0);
                                        } else {
                                            // An audio live already open, on or paused is not
                                            // started again, and a missing push URL stops the
                                            // start.
                                            if (m_liveIsOpening || m_liveStreamingOn || m_liveStreamingPause) {

                                            } else if (mRtmpPushUrl == null || mRtmpPushUrl.isEmpty()) {
                                                return;
                                            } else {
                                                mCurrentQuestion = null;
                                                // MyThread is started only the first time, because a
                                                // Thread cannot be started twice.
                                                if (!mThread.isAlive() && !mIsMyThreadStarted) {
                                                    mIsMyThreadStarted = true;
                                                    mThread.start();
                                                }
                                                startLive(true);
                                            }
                                        }
                                        // Event type 2 also sends a break-end message after
                                        // starting.
                                        if (mEventType == 2) {
                                            synPlay.sendBreakEnd();
                                        }
                                    }
                                });
                                dialog.showDialog();
                            } else {
                                if (mIsVideo) {
                                    // Video starts through the server request alone; the button is
                                    // disabled until its reply.
                                    setStartClickAble(false);
                                    mCurrentQuestion = null;
                                    setStartLive(0);
                                } else {
                                    if (m_liveIsOpening || m_liveStreamingOn || m_liveStreamingPause) {

                                    } else if (mRtmpPushUrl == null || mRtmpPushUrl.isEmpty()) {
                                        return;
                                    } else {
                                        mCurrentQuestion = null;
                                        if (!mThread.isAlive() && !mIsMyThreadStarted) {
                                            mIsMyThreadStarted = true;
                                            mThread.start();
                                        }
                                        startLive(true);
                                    }
                                }
                                if (mEventType == 2) {
                                    synPlay.sendBreakEnd();
                                }
                            }
                        }
                    } else {
                        // Until the room join and member update are done, start is refused.
                        ToastUtil.showToast(mContext, "正在加入直播房间，请稍后再点击！");
                    }
                }
            }
        });

        mPauseLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsClosing) {
                    ToastUtil.showToast(mContext, getString(R.string.ending_living));
                    return;
                }
                // The pause button opens the end-live confirmation.
                pointDialog.setContent(getString(R.string.end_living));
                pointDialog.showDialog();
            }
        });
        mAnswerBtn = (Button) findViewById(R.id.btn_answer_question);
        mAnswerBtn.setOnClickListener(this);
        mNotAnswerBtn = (Button) findViewById(R.id.btn_not_answer_question);
        mNotAnswerBtn.setOnClickListener(this);
        mLastPageBtn = (ImageButton) findViewById(R.id.btn_last_page);
        mNextPageBtn = (ImageButton) findViewById(R.id.btn_next_page);
        mLastPageBtn.setOnClickListener(this);
        mNextPageBtn.setOnClickListener(this);

        findViewById(R.id.btn_actionbar_left).setBackgroundResource(R.drawable
                .btn_back_style_white);
        findViewById(R.id.btn_actionbar_left).setVisibility(View.VISIBLE);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        findViewById(R.id.iv_exit_answer_question).setOnClickListener(this);
        findViewById(R.id.tv_test_statistics_close).setOnClickListener(this);
        findViewById(R.id.tv_last_question).setOnClickListener(this);
        findViewById(R.id.tv_next_question).setOnClickListener(this);
        findViewById(R.id.btn_pose_content).setOnClickListener(this);
        findViewById(R.id.btn_sound).setOnClickListener(this);
        findViewById(R.id.btn_test).setOnClickListener(this);
        findViewById(R.id.btn_rest).setOnClickListener(this);
        findViewById(R.id.btn_sourse_content).setOnClickListener(this);
        findViewById(R.id.left_bottombar).setOnClickListener(this);
    }

    private boolean isActionBarVisible() {
        return mActionBarLL.getVisibility() == View.VISIBLE;
    }

    private boolean isBottomLayoutVisible() {
        return mFullScreenBottomLL.getVisibility() == View.VISIBLE;
    }

    /**
     * After one second, refreshes the chat list, ends the pull-refresh state and turns refresh off
     * when no older data remains.
     */
    private void loadLocalMessage(final boolean scrollToBottom) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLecturerChatContentView.notifyDataSetInvalidated(scrollToBottom);
                mLecturerChatContentView.headerRefreshingCompleted();
                if (!mHasMoreData) {
                    mLecturerChatContentView.setNeedRefresh(false);
                }
            }
        }, 1000);
    }

    /**
     * Arms a 15 s timeout, then logs into IM; any reply cancels the timeout, an error schedules a
     * join retry in 5 s, and success sets the nickname and tries the group join with up to 20
     * attempts.
     */
    private void loginAndJoinIM() {
        mLoginIMCallbackReceived = false;
        mHandler.removeMessages(MSG_LOGIN_IM_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_LOGIN_IM_TIMEOUT, 15000);
        LoginBusiness.loginIm(mQqIMId, mImToken, new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                mLoginIMCallbackReceived = true;
                mHandler.removeMessages(MSG_LOGIN_IM_TIMEOUT);
                Log.e("ddd", "onError:" + s);
                isJoinIM = false;
                Message msgL = mHandler.obtainMessage(MSG_JOIN_ROOM_RETRY);
                mHandler.sendMessageDelayed(msgL, 5000);
            }

            @Override
            public void onSuccess(String callBackData) {
                mLoginIMCallbackReceived = true;
                mHandler.removeMessages(MSG_LOGIN_IM_TIMEOUT);
                Log.e("ddd", "onSuccess");
                isJoinIM = true;
                IMManagerPresenter.setMyNick(mLoginUser.getNickName(), new OnBase<String>() {
                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onSuccess(String s) {

                    }
                });
                tryJoinGroup(20);
            }
        });
    }

    /**
     * Joins the group again with a fresh attempt count, used when IM login already succeeded.
     */
    private void loginIMRoom() {
        mJoinGroupRetryCount = 0;
        tryJoinGroup(20);
    }

    /**
     * For unread new-live pushes about this live, asks the app handler with what 2 to mark each as
     * read and lowers the unread count, never below zero.
     */
    private void makePushMsgRead() {
        List<PushMessage> pushMessages = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_LIVING, mLoginUser.getUserId());
        if (pushMessages != null && pushMessages.size() > 0) {
            for (int i = 0; i < pushMessages.size(); i++) {
                // Only messages whose content parses as JSON are checked.
                if (parseMsgToJson(pushMessages.get(i).getContent())) {
                    try {
                        String liveId = mPushJson.getString("liveId");
                        if (!TextUtils.isEmpty(liveId) && liveId.equals(mCurLiveId)) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = String.valueOf(pushMessages.get(i).getMessageId());
                            MyApplication.getHandlerMessafeUtil().sendMessage(message);
                            int count = MyApplication.getHandlerMessafeUtil().getMyMessageNum();
                            if (count > 0) {
                                count--;
                            }
                            MyApplication.getHandlerMessafeUtil().setMyMessageNum(count);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 讲师加入群成功后的处理
     *
     */
    private void onJoinGroupSuccessLecturer() {
        // Records the join, passes sender details to synPlay, sends the enter-room message, starts
        // member counting and loads the chat list for the room.
        Log.e("ddd", "onJoinGroupSuccessLecturer called, mRoomId=" + mRoomId);
        mJoinGroupRetryCount = 0;
        mIsJoinMuc = true;
        // 设置同步播放的字段
        synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), mRoomId);
        updateMember();
        refreshGroupMemberCount();

        // 设置聊天ID
        mLecturerChatContentView.setToUserId(mRoomId);

        // Set data before loadLocalMessage
        if (mChatMessages == null) {
            mChatMessages = new ArrayList<>();
        }
        mLecturerChatContentView.setData(mChatMessages);
        mLecturerChatContentView.setLoginUserInfo(mLoginUser.getUserId(), mLoginUser.getNickName());

        // Load local messages
        loadLocalMessage(true);
    }

    /**
     * Parses into mPushJson; returns false for empty or invalid text, and mPushJson then keeps its
     * previous value.
     */
    private boolean parseMsgToJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        try {
            mPushJson = new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Quits the group and logs out of IM whatever the result; the quit request is sent at once
     * without waiting for that reply.
     */
    private void quitAndOutIM() {
        OpenIMClient.getInstance().groupManager.quitGroup(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                //登出IM
                LoginBusiness.logoutNoCallBack();
            }

            @Override
            public void onSuccess(String s) {
                //登出IM
                LoginBusiness.logoutNoCallBack();
            }
        }, mRoomId);
        setQuitLive();
    }

    /**
     * Reopens a resumed question. Video starts through the server request; audio restarts the
     * stream and shows the question only when the stream is neither open nor on and a push URL
     * exists.
     */
    private void reAnswer(LectureQuestion question) {
        if (mIsVideo) {
            mCurrentQuestion = question;
            setStartLive(0);
            hideOtherViews(SHOW_ANSWER_QUESTION);
            mWrapContentQuestion.bindImgFullControl(mFullScreenGridViewIM);
            mWrapContentQuestion.setQuestionInitiatorAvatar(question.getUserId());
            mWrapContentQuestion.setQuestionTitle(question.getTitle());
            mWrapContentQuestion.setQuestionInitiatorName(question.getUsername());
            mWrapContentQuestion.setQuestionPoseTime(question.getAsktime());
            mWrapContentQuestion.setQuestionInfo(question.getContent());
            mWrapContentQuestion.setQuestionImgLL(question.getImgurl());

            mBufferingLl.setVisibility(View.GONE);
            mIsFinishDownload = true;
        } else {
            if (!m_liveIsOpening && !m_liveStreamingOn && (m_liveStreamingPause || !mRtmpPushUrl.isEmpty())) {
                mCurrentQuestion = question;
                startLive(false);
                hideOtherViews(SHOW_ANSWER_QUESTION);
                mWrapContentQuestion.bindImgFullControl(mFullScreenGridViewIM);
                mWrapContentQuestion.setQuestionInitiatorAvatar(question.getUserId());
                mWrapContentQuestion.setQuestionTitle(question.getTitle());
                mWrapContentQuestion.setQuestionInitiatorName(question.getUsername());
                mWrapContentQuestion.setQuestionPoseTime(question.getAsktime());
                mWrapContentQuestion.setQuestionInfo(question.getContent());
                mWrapContentQuestion.setQuestionImgLL(question.getImgurl());
                mBufferingLl.setVisibility(View.GONE);
                mIsFinishDownload = true;
            }
        }
    }

    /**
     * Moves all queued audio to the MP3 encoder in one batch; returns true when the thread is
     * stopped and nothing is left, or when the stop arrived while converting.
     */
    private boolean recodeDate() {
        if (isThreadStop && bytes1.size() == 0) {
            return true;
        }
        if (bytes1.size() > 0) {
            // The snapshot is merged in order and the same number of chunks is removed from the
            // head of bytes1, so chunks added meanwhile stay queued for the next pass.
            bytes2.clear();
            bytes2.addAll(bytes1);
            byte[] bs = null;
            Iterator<byte[]> iterator = bytes2.iterator();
            while (iterator.hasNext()) {
                if (bs == null) {
                    bs = iterator.next();
                } else {
                    bs = byteMergerAll(bs, iterator.next());
                }
                iterator.remove();
                bytes1.remove(0);
            }
            // Two bytes make one 16-bit sample; for example a 4096-byte batch gives 2048 samples.
            int cnt = bs.length / 2;
            short[] orignChunk = BytesTransUtil.getInstance().Bytes2Shorts(bs, cnt);
            if (isThreadStop) {
                return true;
            }
            // Data is encoded only while a recorder exists; endRecord sets it to null.
            if (null != mMp3RecordController) {
                mMp3RecordController.writeMp3Data(orignChunk, cnt, output, mp3buffer);
            }
        }
        return false;
    }

    /**
     * Runs on each successful stream setup: it closes or discards the previous recording, starts a
     * new LiveRecord once the live has started, and points the capture's raw audio at a fresh MP3
     * file.
     */
    private void record() {
        List<LiveRecord> liveRecords = LiveRecordDao.getInstance().queryByLiveIdAndFileName(mCurLiveId, getString(R.string.begin_audio_filename));
        if (null != liveRecords && liveRecords.size() > 0) {
            LiveRecord liveRecord = liveRecords.get(0);
            if (mIsBreaking) {
                // A break with at most one stream drop keeps its recording, ending it at the break
                // start; after more drops the file and its record are deleted.
                if (mNetworkCount <= 1) {
                    liveRecord.setEndTime(mBreakStartTime);
                    LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
                    saveData();
                } else {
                    // 删除本次录音文件
                    String audioPath = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId + File.separator
                            + getString(R.string.begin_audio_filename);
                    File audioFile = new File(audioPath);
                    if (audioFile.exists()) {
                        audioFile.delete();
                    }
                    LiveRecordDao.getInstance().deleteByLiveRecord(liveRecord);
                }
            } else {
                // Outside a break, the previous recording ends at the last pause time.
                liveRecord.setEndTime(mPauseTime);
                LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
                saveData();
            }
        }
        // A new record is made only after the server accepted the start; its break duration is set
        // to 1 when earlier files are still waiting to upload.
        if (!ismStart) {
            LiveRecord liveRecord = new LiveRecord();
            liveRecord.setLectureId(mLectureId);
            liveRecord.setLiveId(mCurLiveId);
            liveRecord.setRecordFileName(getString(R.string.begin_audio_filename));
            liveRecord.setStartTime(System.currentTimeMillis());
            int notUploadFileCount = mUploadController.getAllFiles(new File(AppDirsUtil.getLiveRecordDir() +
                    File.separator + mCurLiveId));
            if (notUploadFileCount > 0) {
                liveRecord.setBreakDuration(1);
            }
            LiveRecordDao.getInstance().save(liveRecord);
        }
        // The recorder is created once per recording at a 44100 sample rate and reused until
        // endRecord.
        if (null == mMp3RecordController) {
            mMp3RecordController = new Mp3RecordController(this, mCurLiveId, 44100);

        }
        // During a break the new stream is set up but nothing is recorded.
        if (mIsBreaking) {
            mIsRecording = false;
        } else {
            mIsRecording = true;
        }
        mMp3RecordController.setRecordVoiceListener(this);
        String outPath = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId + File.separator;
        FileUtil.createFileDir(outPath);
        String fileAddress = outPath + getString(R.string.begin_audio_filename);
        try {
            // Any previous output is closed before the same file path is opened again for writing.
            if (null != output) {
                output.close();
            }
            output = new FileOutputStream(new File(fileAddress));
        } catch (FileNotFoundException e) {
            addLog(e.toString());
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Output buffer handed to the encoder for each write.
        mp3buffer = new byte[32800];
        mLSMediaCapture.setAudioRawDataCB(new lsAudioCaptureCallback() {
            @Override
            public void onAudioCapture(byte[] bytes, int i) {
                // Audio is queued only while recording, after the start, and while MyThread is
                // running.
                if (false == mIsRecording) return;
                if (ismStart) return;
                if (isThreadStop) return;
                // A copy is queued, so the queued chunk does not depend on the array the callback
                // passed in; the same samples also feed the volume meter.
                bytes1.add(bytes.clone());
                int cnt = bytes.length / 2;
                short[] orignChunk = BytesTransUtil.getInstance().Bytes2Shorts(bytes, cnt);
                mMp3RecordController.voiceChange(orignChunk, cnt);
            }
        });

    }

    /**
     * Listens for group member changes via OnGroupListener and also fetches the member count.
     */
    private void refreshGroupMemberCount() {
        // The listener set here replaces any earlier group listener. Events this screen does not
        // use are handed to OnGroupListener's default methods.
        Log.e("ddd", "refreshGroupMemberCount: start, mRoomId=" + mRoomId);
        // Registration is wrapped because the IM client may throw; counting then falls back to
        // fetchGroupMemberCount alone.
        try {
            OpenIMClient.getInstance().groupManager.setOnGroupListener(new OnGroupListener() {
                @Override
                public void onGroupApplicationAccepted(GroupApplicationInfo groupApplicationInfo) {
                    OnGroupListener.super.onGroupApplicationAccepted(groupApplicationInfo);
                }

                @Override
                public void onGroupApplicationAdded(GroupApplicationInfo groupApplicationInfo) {
                    OnGroupListener.super.onGroupApplicationAdded(groupApplicationInfo);
                }

                @Override
                public void onGroupApplicationDeleted(GroupApplicationInfo groupApplicationInfo) {
                    OnGroupListener.super.onGroupApplicationDeleted(groupApplicationInfo);
                }

                @Override
                public void onGroupApplicationRejected(GroupApplicationInfo groupApplicationInfo) {
                    OnGroupListener.super.onGroupApplicationRejected(groupApplicationInfo);
                }

                @Override
                public void onGroupDismissed(GroupInfo groupInfo) {
                    OnGroupListener.super.onGroupDismissed(groupInfo);
                }

                @Override
                public void onGroupInfoChanged(GroupInfo groupInfo) {
                    Log.e("ddd", "onGroupInfoChanged: memberCount=" + (groupInfo != null ? groupInfo.getMemberCount() : "null"));
                    // A positive member count from the server replaces the local tally.
                    if (groupInfo != null && groupInfo.getMemberCount() != null && groupInfo.getMemberCount() > 0) {
                        mPersonNum = groupInfo.getMemberCount();
                        mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                        mRoomUserIds.clear();
                    }
                }

                @Override
                public void onGroupMemberAdded(GroupMembersInfo groupMembersInfo) {
                    Log.e("ddd", "onGroupMemberAdded: groupId=" + (groupMembersInfo != null ? groupMembersInfo.getGroupID() : "null"));
                    // Each add or delete event moves the count by one; deletes stop at 1.
                    mPersonNum++;
                    mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                }

                @Override
                public void onGroupMemberDeleted(GroupMembersInfo groupMembersInfo) {
                    Log.e("ddd", "onGroupMemberDeleted: groupId=" + (groupMembersInfo != null ? groupMembersInfo.getGroupID() : "null"));
                    mPersonNum--;
                    if (mPersonNum < 1) {
                        mPersonNum = 1;
                    }
                    mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                }

                @Override
                public void onGroupMemberInfoChanged(GroupMembersInfo groupMembersInfo) {
                    OnGroupListener.super.onGroupMemberInfoChanged(groupMembersInfo);
                }

                @Override
                public void onJoinedGroupAdded(GroupInfo groupInfo) {
                    Log.e("ddd", "onJoinedGroupAdded: groupId=" + (groupInfo != null ? groupInfo.getGroupID() : "null") + " memberCount=" + (groupInfo != null ? groupInfo.getMemberCount() : "null"));
                    if (groupInfo != null && groupInfo.getMemberCount() != null && groupInfo.getMemberCount() > 0) {
                        mPersonNum = groupInfo.getMemberCount();
                        mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                        mRoomUserIds.clear();
                    }
                }

                @Override
                public void onJoinedGroupDeleted(GroupInfo groupInfo) {
                    OnGroupListener.super.onJoinedGroupDeleted(groupInfo);
                }
            });
        } catch (Exception e) {
            Log.e("ddd", "setOnGroupListener error: " + e.getMessage());
        }

        // 同时主动获取成员数
        fetchGroupMemberCount();
    }

    /**
     * Stops the push and clears the open state; the capture is uninitialised and dropped only when
     * its initialisation had finished.
     */
    private void releaseNELive() {
        if (mLSMediaCapture != null) {
            mLSMediaCapture.stopLiveStreaming();
            m_liveStreamingInit = false;
            m_liveIsOpening = false;

            if (m_liveStreamingInitFinished) {
                mLSMediaCapture.uninitLsMediaCapture(false);
                mLSMediaCapture = null;
                m_liveStreamingInitFinished = false;
            }
            try {
                // Asks for garbage collection and finalization after the capture is dropped.
                System.gc();
                System.runFinalization();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the break state, turns recording back on, stamps the break end and closes the break
     * dialog.
     */
    private void resetPara() {
        mIsBreaking = false;
        mIsRecording = true;
        mBreakEndTime = System.currentTimeMillis();
        if (null != breakDialog) {
            breakDialog.dismissDialog();
        }
    }

    /**
     * Replaces any pending idle marker with one 5 s ahead.
     */
    private void resetTimer() {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
        Message msgJ = mHandler.obtainMessage(MESSAGE_NO_OPERATION);
        mHandler.sendMessageDelayed(msgJ, 5000);
    }

    /**
     * Resumes after a break: tells students, updates the audio record, restarts video or timer and
     * makes sure the microphone is live.
     */
    private void restartLive() {
        synPlay.sendBreakEnd();
        if (!mIsVideo) {
            List<LiveRecord> liveRecords = LiveRecordDao.getInstance().queryByLiveIdAndFileName(mCurLiveId, getString(R.string.begin_audio_filename));
            if (null != liveRecords && liveRecords.size() > 0) {
                LiveRecord liveRecord = liveRecords.get(0);
                // After a stream drop the record restarts at now; otherwise the break length is
                // added, for example a break from 1000 to 61000 adds 60000.
                if (mNetworkCount > 0) {
                    liveRecord.setStartTime(System.currentTimeMillis());
                } else {
                    if (liveRecord.getBreakDuration() > 0) {
                        liveRecord.setBreakDuration(liveRecord.getBreakDuration() + mBreakEndTime - mBreakStartTime);
                    } else {
                        liveRecord.setBreakDuration(mBreakEndTime - mBreakStartTime);
                    }
                }
                LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
            }
        }


        if (!mIsVideo) {
            // With the network still down, a new pause is logged so the script leaves out the
            // offline time.
            if (!mIsNetworkConnected) {
                recordLivingPauseCmd();
            }
        } else {
            videoStreamStart();
        }
        changeVideoStatus(false);
        mIsCount = true;
        mHandler.sendEmptyMessageDelayed(MSG_LIVE_TIME, 1000);
        if (null != mLSMediaCapture) {
            // A muted microphone is unmuted with a notice; otherwise the audio push simply
            // resumes.
            if (!isMicrophoneOpen) {
                //如果此时是没有开启"麦克风"则开启，直播
                ToastUtil.showToast(mContext, "解除静音状态，恢复直播！");
                changeSound();
            } else {
                //可能老师取消了静音操作，自动开启麦克风
                mLSMediaCapture.resumeAudioLiveStream();
            }
        }
    }


    /**
     * 讲师加入群失败后的延迟重试
     */
    private void retryJoinGroupLecturer(int maxRetry, int errorCode) {
        if (mJoinGroupRetryCount < maxRetry) {
            // Error 10009 waits 3 s, error 10000 waits 5 s, and any other error waits 10 s before
            // the next attempt.
            long delay = errorCode == 10009 ? 3000 : (errorCode == 10000 ? 5000 : 10000);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryJoinGroup(maxRetry);
                }
            }, delay);
        } else {
            Log.e("ddd", "tryJoinGroup exhausted " + maxRetry + " attempts, giving up");
            // Out of attempts, the room counts as not joined and the failure dialog is shown.
            mIsJoinMuc = false;
            showLiveFailedDialog();
        }
    }

    /**
     * Fixes times on this live's records, gives each unnamed start recording a name built from its
     * times and file count, renames the file to match and queues the upload once a script URL
     * exists.
     */
    private void saveData() {
        List<LiveRecord> liveRecords = LiveRecordDao.getInstance().queryByLiveId(mCurLiveId);
        if (liveRecords != null && liveRecords.size() > 0) {
            for (int i = 0; i < liveRecords.size(); i++) {
                // A record never closed gets now as its end time.
                if (liveRecords.get(i).getEndTime() == 0) {
                    liveRecords.get(i).setEndTime(System.currentTimeMillis());
                }

                String newName;
                // Only start recordings, or records without a file name, are renamed.
                if (TextUtils.isEmpty(liveRecords.get(i).getRecordFileName())
                        || liveRecords.get(i).getRecordFileName().equals(getString(R.string.begin_audio_filename))) {
                    if (TextUtils.isEmpty(liveRecords.get(i).getNewFileName())) {
                        // 不在截图期间生成的录音直接按照开始时间、结束时间、时长、截图数量命名
                        int showSize = mUploadController.getAllFiles(new File(AppDirsUtil.getLiveRecordDir() + File.separator + liveRecords.get(i).getLiveId()));
                        long breakTime = liveRecords.get(i).getBreakDuration();// 该条录音中休息的时间
                        long endTime = liveRecords.get(i).getEndTime();

                        String audioFile = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId
                                + File.separator + MyApplication.getInstance()
                                .getString(R.string.begin_audio_filename);
                        long mediaDuration = 0;
                        long time = liveRecords.get(i).getEndTime();

                        // The real length of the MP3 is measured by preparing it in a MediaPlayer;
                        // on failure the length stays 0.
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(audioFile);
                            mediaPlayer.prepare();
                            mediaDuration = mediaPlayer.getDuration();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                        if (mediaDuration > 0) {
                            // When a next row exists, the start file is placed right after the
                            // next row's end. For example, if the next row ends at 10000 and the
                            // duration is 3000, this row becomes 10000 to 13000.
                            if (i + 1 < liveRecords.size()) {
                                long start = liveRecords.get(i + 1).getEndTime();
                                liveRecords.get(i).setStartTime(start);
                                long end = liveRecords.get(i + 1).getEndTime() + mediaDuration;
                                liveRecords.get(i).setEndTime(end);
                            } else {
                                // With no next row, the start time is kept and the end becomes
                                // start plus the measured duration.
                                long end = liveRecords.get(i).getStartTime() + mediaDuration;
                                liveRecords.get(i).setEndTime(end);
                            }
                        } else {// 该开始文件很短，计算结果为0
                            if (breakTime > 0) {
                                // Example: start 1000, break 500 and next end 1200 give end 1500
                                // and offset 300; the record then starts at 1200, ends at its old
                                // end minus 300, and keeps 300 as break time.
                                if (i + 1 < liveRecords.size()) {// 此时list至少有两项
                                    long end = liveRecords.get(i).getStartTime() + breakTime;
                                    long offset = end - liveRecords.get(i + 1).getEndTime();
                                    liveRecords.get(i).setStartTime(liveRecords.get(i + 1).getEndTime());
                                    liveRecords.get(i).setEndTime(time - offset);
                                    liveRecords.get(i).setBreakDuration(offset); // 将该录音文件休息的时间更新到数据库中
                                } else {
                                    // With no next row, the whole break is taken off the original
                                    // end time.
                                    liveRecords.get(i).setEndTime(time - breakTime);
                                }
                            }
                        }
                        // Example: live 42, start 10000, end 13000 and 2 files give
                        // 42_10000_13000_3000_2 followed by the file type.
                        newName = liveRecords.get(i).getLiveId() + "_" + String.valueOf(liveRecords.get(i).getStartTime())
                                + "_" + String.valueOf(liveRecords.get(i).getEndTime()) + "_"
                                + String.valueOf(liveRecords.get(i).getEndTime() - liveRecords.get(i).getStartTime())
                                + "_" + showSize + getResources().getString(R.string.begin_audio_filetype);
                    } else {
                        newName = liveRecords.get(i).getNewFileName();
                    }

                    liveRecords.get(i).setNewFileName(newName);
                    LiveRecordDao.getInstance().updateLiveRecord(liveRecords.get(i));
                    mUploadController.renameFile(liveRecords.get(i).getLiveId(), newName);
                }
            }

            // Upload starts only after the first record holds a script URL.
            if (!TextUtils.isEmpty(liveRecords.get(0).getScriptUrl())) {
                mUploadController.addUploadTask(mCurLiveId);
            }
        }
    }

    /**
     * One countdown step, one second out; the handler posts the next step.
     */
    private void sendCountdownMsg() {
        Message msg = mHandler.obtainMessage(MSG_COUNT_DOWN_NO_START);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private void sendResDownloadCheckMsg() {
        Message msg = mHandler.obtainMessage(MSG_LIVE_DOWNLOAD_PROGRESS_CEHCK);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * 设置答疑
     */
    private void setAnswerQuestion() {
        // Reads the question at chooseItemPosition and fills the answer view with it.
        mCurrentQuestion = mPoseList.get(chooseItemPosition);
        mWrapContentQuestion.bindImgFullControl(mFullScreenGridViewIM);
        mWrapContentQuestion.setQuestionInitiatorAvatar(mCurrentQuestion.getUserId());
        mWrapContentQuestion.setQuestionTitle(mCurrentQuestion.getTitle());
        mWrapContentQuestion.setQuestionInitiatorName(mCurrentQuestion.getUsername());
        mWrapContentQuestion.setQuestionPoseTime(mCurrentQuestion.getAsktime());
        mWrapContentQuestion.setQuestionInfo(mCurrentQuestion.getContent());
        mWrapContentQuestion.setQuestionImgLL(mCurrentQuestion.getImgurl());
    }

    /**
     * 会议中断
     */
    private void setBreak() {
        // 连续直播流的情况下，网络较差不允许主动进行休息操作
        if (!mIsVideo && mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_not_break));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        // The button shows a waiting text until the reply arrives.
        mTestOrBreakBtn.setText(getString(R.string.waiting));

        addDefaultRequest(new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().LIVING_BREAKING,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, "网络异常导致休息失败！请重新操作。");
                        mTestOrBreakBtn.setText(getString(R.string.break_ok));
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> response) {
                        mTestOrBreakBtn.setText(getString(R.string.waiting));

                        if (Result.defaultParser(LecturerLiveRoomActivity.this, response, true)) {
                            // On success the drop count resets, the timer stops, students are
                            // told, the break clock starts, and recording, audio push and video
                            // pause.
                            mNetworkCount = 0;
                            mIsCount = false;
                            synPlay.sendBreak();
                            mBreakTime = 0;
                            countDown();
                            mIsBreak = false;
                            mIsBreaking = true;
                            hideRightContentLayout();
                            mBreakStartTime = System.currentTimeMillis();
                            mIsRecording = false;

                            if (!mIsVideo && mLSMediaCapture != null) {
                                mLSMediaCapture.pauseAudioLiveStream();
                            }

                            mMicrophoneVoiceIv.setVisibility(View.GONE);
                            changeVideoStatus(true);
                            videoStreamPause();
                        } else {
                            ToastUtil.showToast(mContext, "点击休息失败！请重新操作。");
                        }
                    }
                }, Integer.class, params));
    }

    private void setBreakEnd() {
        // 连续直播流的情况下，网络较差不允许结束休息
        if (!mIsVideo && mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_not_end_break));
            breakDialog.showDialog();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);

        addDefaultRequest(new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().LIVING_BREAK_END,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, "网络异常导致结束休息失败！请重新操作。");
                        breakDialog.setEndBtnText(getString(R.string.end_break_fail));
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> response) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, response, true)) {
                            mHandler.removeMessages(MSG_COUNT_DOWN);

                            // If the phone state is 2, which is
                            // TelephonyManager.CALL_STATE_OFFHOOK, the live is not restarted;
                            // otherwise the break ends and the live resumes.
                            if (mPhoneState != 2) {
                                resetPara();
                                restartLive();
                                mNetworkCount = 0;
                            }
                        } else {// 请求失败时更新结束休息按钮文字
                            breakDialog.setEndBtnText(getString(R.string.end_break_fail));
                        }
                    }
                }, Integer.class, params));
    }

    private void setCurrentPage(final LectureQuestion question) {
        // Pages are reported only while the live is open.
        if (!m_liveIsOpening) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        // The current source id and page come from synPlay.
        params.put("soureId", String.valueOf(synPlay.getSourceId()));
        params.put("page", String.valueOf(synPlay.getPageNumber()));

        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().TEACHER_CURRENT_SOURCE,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, response, true)
                                && response.getData() != null) {
                            // When a question was passed in, it becomes the current question after
                            // the page is set, and the pending question is cleared.
                            if (question != null) {
                                setCurrentQuestion();
                                mCurrentQuestion = null;
                            }
                        }
                    }
                }, Boolean.class, params));
    }

    /**
     * 设置当前答疑的问题是正在被答疑的
     */
    private void setCurrentQuestion() {
        // Needs a video lecture or an open live; uses quesId, and a success refreshes the question
        // list.
        if (!mIsVideo && !m_liveIsOpening) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("questionId", String.valueOf(quesId));
        params.put("liveId", mCurLiveId);

        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().TEACHER_CURRENT_QUESTION,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, response, true)
                                && response.getData() != null) {
                            mHandler.sendEmptyMessage(SET_CURRENT_QUES_SUCCESS);
                        }
                    }
                }, Boolean.class, params));
    }

    /**
     * 将课程资料文件的URL上传至服务器
     */
    private void setFileUrl(final String fileUrl) {
        // Same path that writeCommandsToFile writes; its size is reported with the script URL.
        final String fileName = "lecutre_commands_" + mCurLiveId;
        String commandsPath = AppDirsUtil.getDownloadsDir() + File.separator + "source"
                + File.separator + fileName + File.separator + "commands.txt";
        long commandSize = GetFileSizeUtil.getFileSize(new File(commandsPath));
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("liveId", mCurLiveId);
        params.put("script", fileUrl);
        params.put("script_size", String.valueOf(commandSize));
        params.put("totalTime", String.valueOf(mLiveDuration));
        // Sends mOverFlag so the server knows whether the live was ended.
        params.put("overFlag", String.valueOf(mOverFlag));

        addDefaultRequest(new StringJsonObjectRequest<Void>(MyApplication.getInstance().getConfig().SUBMIT_LOCAL_RECORD,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(LecturerLiveRoomActivity.this);
                        mIsCloseLive = true;
                        mIsClosing = false;
                        mHandler.sendEmptyMessage(EXIT_LIVE_SUCCESS);
                    }
                },
                new StringJsonObjectRequest.Listener<Void>() {
                    @Override
                    public void onResponse(ObjectResult<Void> response) {
                        // The close completes whatever the reply says, so the exit handshake can
                        // finish.
                        Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                        mIsCloseLive = true;
                        mIsClosing = false;
                        mHandler.sendEmptyMessage(EXIT_LIVE_SUCCESS);
                    }
                }, Void.class, params));
    }

    /**
     * 答疑选择忽略
     */
    private void setIgnoreQuestion() {
        // Needs a video lecture or an open live; on success closes the answer view and returns to
        // the question list.
        if (!mIsVideo && !m_liveIsOpening) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("questionId", String.valueOf(quesId));

        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().TEACHER_IGNORE_QUESTION,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {

                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, response, true)
                                && response.getData() != null) {
                            /**
                             * 选择忽略后，聊天窗口克用 其他窗口消失
                             */
                            mIsAnswering = false;
                            showAnswerQuestionLayout(false);
                            showBottomLayout(true);
                            hideOtherViews(SHOW_POSE_CONTENT);
                        }
                    }
                }, Boolean.class, params));
    }

    private void setListener() {
        mVideoNevv.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer nelivePlayer) {
                mBufferingLl.setVisibility(View.GONE);
                mIsPrepared = true;

                // A pause asked for before the player was ready is applied here instead of
                // starting.
                if (mIsNeedPause) {
                    nelivePlayer.pause();
                } else {
                    nelivePlayer.start();
                }
            }
        });

        mVideoNevv.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer nelivePlayer, int i, int i1) {

                return false;
            }
        });
    }

    /**
     * 发送当前问题并标记为正在讲解
     */
    private void setQuestion() {
        // Sends the question to students as JSON, marks it current on the server and records that
        // it is being explained.
        String question_json = new Gson().toJson(mCurrentQuestion);
        synPlay.sendQuestion(question_json);
        quesId = mCurrentQuestion.getQuestionId();
        setCurrentQuestion();

        mIsTeacherExplainingQuestion = true;
    }

    /**
     * 设置是否锁定当前问题
     */
    private void setQuestionLock(boolean isLock) {
        // Needs a video lecture or an open live; sends islock 1 or 0 for quesId.
        if (!mIsVideo && !m_liveIsOpening) {
            return;
        }

        // 说明：入参
        // access_token：用户凭据
        // questionId：问题id（pose接口返回值questionId）
        // islock：1锁定/0解锁

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("questionId", String.valueOf(quesId));

        if (isLock) {
            params.put("islock", "1");
        } else {
            params.put("islock", "0");
        }

        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().TEACHER_QUESTION_LOCK,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, response, true)
                                && response.getData() != null) {
                            // On success the row's lock view flips its activated state.
                            if (mQuestionLock.isActivated()) {
                                mQuestionLock.setActivated(false);
                            } else {
                                mQuestionLock.setActivated(true);
                            }
                        } else {
                            ToastUtil.showToast(mContext, "问题锁定/解锁失败！请重新操作。");
                        }

                    }
                }, Boolean.class, params));
    }

    private void setQuitLive() {
        // A quit already on its way makes this call do nothing.
        if (isQuiting) {
            return;
        }

        isQuiting = true;

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);
        params.put("liveId", mCurLiveId);
        // Only the seconds not yet reported in a 180 s block are sent.
        params.put("learningTime", String.valueOf(seconds % 180));

        addShortRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().QUIT_LIVE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the unsent time is saved locally, and the quit side of the
                        // handshake still completes.
                        mUserEventState.setLearningTime(seconds % 180);
                        UserEventDao.getInstance().save(mUserEventState);
                        isExiting = false;
                        isQuiting = false;
                        mIsQuitLive = true;
                        mHandler.sendEmptyMessage(EXIT_LIVE_SUCCESS);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {

                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        isExiting = false;
                        isQuiting = false;

                        if (Result.defaultParser(mContext, response, true)) {// 成功发送学习记录，删除本地缓存
                            UserEventDao.getInstance().delete(mUserEventState);
                            Log.i("aaa", "deleteSuccess");
                        } else {// 失败时更新时间
                            mUserEventState.setLearningTime(seconds % 180);
                            UserEventDao.getInstance().save(mUserEventState);
                        }

                        mIsQuitLive = true;
                        mHandler.sendEmptyMessage(EXIT_LIVE_SUCCESS);
                    }
                }, Boolean.class, params));
    }

    /**
     * Sends the wanted forbid state; on success the icon and flag flip and students are told chat
     * is open or closed.
     */
    private void setRoomForbidChatState(boolean forbidChat) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("forbid", forbidChat+"");
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ROOM_FORBID_CHAT_STATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(final ObjectResult<Integer> result) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true)) {
                            if (result.getData() != null) {
                                if (isOpenShutUp) {
                                    mOpenChatIv.setImageResource(R.drawable.chat_no_open);
                                    isOpenShutUp = false;
                                    synPlay.sendOpenChat();
                                } else {
                                    mOpenChatIv.setImageResource(R.drawable.chat_open);
                                    isOpenShutUp = true;
                                    synPlay.sendCloseChat();
                                }
                            }
                        }
                    }
                },
                Integer.class,
                params);
        addDefaultRequest(request);
    }
    /**
     * Enabling also clears mIsTryStartLive, so back no longer asks about ending once the button is
     * usable again.
     */
    private void setStartClickAble(boolean isEnable) {
        if (isEnable) {
            mStartLiveBtn.setClickable(true);
            mStartLiveBtn.setFocusable(true);
            mIsTryStartLive = false;
        } else {
            mStartLiveBtn.setClickable(false);
            mStartLiveBtn.setFocusable(false);
        }
    }
    /**
     * tag is subtracted from the start time: start() passes 1000, so after the SDK event the start
     * is dated one second back, while video and resume paths pass 0.
     */
    private void setStartLive(final int tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().START_LIVE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setStartClickAble(true);
                        mLLNetworkRemind.setVisibility(View.GONE);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(final ObjectResult<Boolean> result) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true)) {
                            long startTime = System.currentTimeMillis() - tag ;
                            m_liveIsOpening = true;
                            synPlay.setLiveIsOpening(m_liveIsOpening);
                            // A resumed question is logged as a type-2 command at the start time
                            // and becomes the current question, after setting the saved page when
                            // one exists.
                            if(mCurrentQuestion!=null){
                                Gson gson = new Gson();
                                String toJson = gson.toJson(mCurrentQuestion);
                                CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId), startTime, 2, toJson);

                                quesId = mCurrentQuestion.getQuestionId();
                                ToastUtil.showToast(LecturerLiveRoomActivity.this,"已经开始直播，请继续回答问题！");

                                if(mLastSourceId !=-1 && mLastPageNum !=-1){
                                    setCurrentPage(mCurrentQuestion);
                                }else{
                                    setCurrentQuestion();
                                    mCurrentQuestion = null;
                                }
                            }else{
                                // Without a pending question, students get the start message and
                                // the current page.
                                synPlay.sendStartLive();
                                sendAndShowCurrentPage();
                            }
                            mStartLiveBtn.setVisibility(View.GONE);
                            mPauseLiveBtn.setVisibility(View.VISIBLE);
                            mHandler.sendEmptyMessageDelayed(MSG_LIVE_TIME, 1000L);
                            mIsCount = true;
                            // From here the capture callback records and record() creates new
                            // records.
                            ismStart = false;
                            if(!mIsVideo){
                                //删除闹钟
                                List<Remind> remindList = RemindDao.getInstance().queryByTypeAndLectureId(mLoginUser.getUserId(), PushType.TYPE_START_LIVE, mLectureId);
                                if(remindList!= null){
                                    if(remindList.size()>0){
                                        for(int i=0; i<remindList.size(); i++){
                                            AlarmController.deleteAlarmById(LecturerLiveRoomActivity.this, remindList.get(i).getId());
                                        }
                                    }
                                }
                                LiveRecord record = new LiveRecord();
                                record.setLectureId(mLectureId);
                                record.setLiveId(mCurLiveId);
                                record.setRecordFileName(getString(R.string.begin_audio_filename));
                                // The record starts at synPlay's start time when it has one,
                                // otherwise at the start time above.
                                if(synPlay.getmStartTime()==0) {
                                    record.setStartTime(startTime);
                                }else{
                                    record.setStartTime(synPlay.getmStartTime());
                                }
                                File recordDir = new File(AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId);
                                if(mUploadController.getAllFiles(recordDir)>0){
                                    record.setBreakDuration(1L);
                                }
                                LiveRecordDao.getInstance().save(record);
                            }
                        }
                        // The start button is enabled and the banner hidden whatever the reply.
                        setStartClickAble(true);
                        mLLNetworkRemind.setVisibility(View.GONE);
                    }
                },
                Boolean.class,
                params);
        addDefaultRequest(request);
    }

    private void setTestPublish() {
        //如果题目数为0 不能发布
        if(mTestList.get(mItemPosition).getItemCount()==0){
            ToastUtil.showToast(mContext, "测验题目数为0，不能发布!");
            return;
        }
        // Audio lectures need an open live with no stream error.
        if(!mIsVideo) {
            if (!m_liveIsOpening) {
                ToastUtil.showToast(LecturerLiveRoomActivity.this, "直播没开始，测验不能发布");
                return;
            }
            if (mIsRtmpUrlError) {
                ToastUtil.showToast(mContext, getString(R.string.network_error_not_test));
                return;
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("examId", String.valueOf(mExamId));
        params.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().PULISH_TEST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIsPublish = false;
                        ToastUtil.showToast(mContext, "测验发布失败！请重新操作。");
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(final ObjectResult<Integer> result) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true)) {
                            if (result.getData() != null) {
                                // A reply of 1 means published: the row is marked used, students
                                // get the exam id, and the countdown starts from the test's
                                // duration.
                                if (result.getData() == 1) {
                                    mTestImgStatus.setBackgroundResource(R.drawable.test_selected);
                                    mIsPublish = false;
                                    mIsImgViewOk = false;
                                    mTestList.get(mItemPosition).setUseFlag(1);
                                    mHandler.removeMessages(TESTPUBLISH);
                                    synPlay.sendTest(String.valueOf(mExamId));
                                    mTestTime = mTestList.get(mItemPosition).getExamDuration();
                                    testCountDown();
                                } else {
                                    mIsPublish = false;
                                    ToastUtil.showToast(mContext, "测验发布失败！请重新操作。");
                                }
                            } else {
                                mIsPublish = false;
                                ToastUtil.showToast(mContext, "测验发布失败！请重新操作。");
                            }

                        } else {
                            mIsPublish = false;
                            ToastUtil.showToast(mContext, "测验发布失败！请重新操作。");
                        }
                    }
                },
                Integer.class,
                params);
        addDefaultRequest(request);
    }

    private void showActionBarLayout(boolean show) {
        // Already in the wanted state: return so the animation is not replayed.
        if (isActionBarVisible() == show) {
            return;
        }
        if (show) {
            mActionBarLL.setVisibility(View.VISIBLE);
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
        } else {
            mActionBarLL.setVisibility(View.GONE);
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
        }
    }

    private void showAnswerQuestionLayout(boolean show) {
        if (show) {
            mFullScreenAnswerRL.setVisibility(View.VISIBLE);
        } else {
            mFullScreenAnswerRL.setVisibility(View.GONE);
        }
    }

    private void showBottomLayout(boolean isVisible) {
        // Already in the wanted state: return so the animation is not replayed.
        if (isBottomLayoutVisible() == isVisible) {
            return;
        }

        if (isVisible) {
            mFullScreenBottomLL.setVisibility(View.VISIBLE);
            mFullScreenBottomLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mFullScreenBottomLL.setVisibility(View.GONE);
            mFullScreenBottomLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }
    private void showBreakContentLayout(boolean show) {
        if (show) {
            mSourceContentLV.setVisibility(View.GONE);
            mTestContentLV.setVisibility(View.GONE);
            mBreakContentLV.setVisibility(View.VISIBLE);
            // The confirm button appears only when there are break options.
            if (mBreakList != null) {
                if (mBreakList.size() > 0) {
                    mTestOrBreakBtn.setText(R.string.break_ok);
                    mTestOrBreakBtn.setVisibility(View.VISIBLE);
                } else {
                    mTestOrBreakBtn.setVisibility(View.GONE);
                }
            } else {
                mTestOrBreakBtn.setVisibility(View.GONE);
            }
            mSourceContentFL.setVisibility(View.VISIBLE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mTestOrBreakBtn.setVisibility(View.GONE);
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    /**
     * Builds a fresh dialog showing the elapsed break time; its confirm button asks the server to
     * end the break.
     */
    private void showBreakDialog() {
        breakDialog = new BreakDialog(LecturerLiveRoomActivity.this);
        breakDialog.showDialog();
        TimeUtils timeUtils = new TimeUtils();
        String content = TimeUtils.time_long_to_hms_str(mBreakTime - 28800000L);
        breakDialog.setContent(content);
        breakDialog.setListener(new BreakDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                setBreakEnd();
            }
        });
    }

    private void showChatContentView(boolean show) {
        if (show) {
            mPoseLV.setVisibility(View.GONE);
            mAllChatContentLl.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mFloatingContentLayout.setVisibility(View.GONE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showLiveFailedDialog() {
        // The dialog reports back through this activity's InfoDialog listener, whose callbacks are
        // empty.
        InfoDialog infoDialog = new InfoDialog(LecturerLiveRoomActivity.this, getResources().getString(R.string.living_im_error_teatch), "确定");
        infoDialog.setListener(this);
        infoDialog.showDialog();
    }

    private void showPoseContentView(boolean show) {
        if (show) {
            mAllChatContentLl.setVisibility(View.GONE);
            mPoseLV.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mFloatingContentLayout.setVisibility(View.GONE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showSetDialog() {
        PointDialog pointDialog = new PointDialog(this);
        pointDialog.setContent(getString(R.string.no_recode_permission));
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                SystemUtil.getAppDetailSettingIntent(LecturerLiveRoomActivity.this);
            }
        });
        pointDialog.showDialog();
    }

    private void showSourceContentLayout(boolean show) {
        if (show) {
            mTestContentLV.setVisibility(View.GONE);
            mSourceContentLV.setVisibility(View.VISIBLE);
            mBreakContentLV.setVisibility(View.GONE);
            mTestOrBreakBtn.setVisibility(View.GONE);
            mSourceContentFL.setVisibility(View.VISIBLE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }
    private void showTestContentLayout(boolean show) {
        if (show) {
            mSourceContentLV.setVisibility(View.GONE);
            mTestContentLV.setVisibility(View.VISIBLE);
            mBreakContentLV.setVisibility(View.GONE);

            // The publish button appears only when there are tests.
            if (mTestList != null) {
                if (mTestList.size() > 0) {
                    mTestOrBreakBtn.setText(R.string.test_publish);
                    mTestOrBreakBtn.setVisibility(View.VISIBLE);
                } else {
                    mTestOrBreakBtn.setVisibility(View.GONE);
                }
            } else {
                mTestOrBreakBtn.setVisibility(View.GONE);
            }
            mSourceContentFL.setVisibility(View.VISIBLE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mTestOrBreakBtn.setVisibility(View.GONE);
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showWxShareWindow(View view) {
        // The circle name for the share comes from the circle list by mCircleId.
        if (mCircleList != null && mCircleList.size() > 0) {
            for (int i = 0; i < mCircleList.size(); i++) {
                if (mCircleId == mCircleList.get(i).getId()) {
                    mCircleName = mCircleList.get(i).getName();
                    break;
                }
            }
        }

        mWxShareWindow = new WxShareWindow(this, this);
        mWxShareWindow.setShareType(3);
        mWxShareWindow.setShareData(mLectureTitle, getUserName(), mJoinNumber, "-1", StringUtils.getFullUrl(mLectureCoverUrl),
                mLectureId, mCircleId, 2, mLiveStartTime, mCircleName);
        mWxShareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Gives synPlay the capture and marks the stream on; the first start asks the server through
     * setStartLive, while a restart marks the live open directly.
     */
    private void start() {

        synPlay.setLSMediaCapture(mLSMediaCapture);
        m_liveStreamingOn = true;
        if(mIsLiveStreamingError){
            return;
        }
        if(ismStart) {
            setStartLive(1000);
        }else{
            m_liveIsOpening = true;
        }

        // A stream rebuilt during a break keeps its audio paused.
        if(mIsBreaking && mLSMediaCapture!=null){
            mLSMediaCapture.pauseAudioLiveStream();
        }
    }

    private void startAV() {
        // Does nothing when the stream is already on or paused, or the push URL is empty; an
        // unfinished init shows the streaming-error banner instead.
        if (m_liveStreamingOn || m_liveStreamingPause) {
            return;
        }

        if (mRtmpPushUrl.isEmpty()) {
            return;
        }
        if (mLSMediaCapture != null && m_liveStreamingInitFinished) {
            mLSMediaCapture.startLiveStreaming();
            mIsLiveStreamingError = false;
            Log.e("mjn", "startLiveStreaming");
        } else {
            mNetworkRemindTV.setText(R.string.app_push_live_streaming_err);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Disables the start button, optionally shows the starting banner, then rebuilds the capture
     * and starts the push.
     */
    private void startLive(boolean isShow) {
        setStartClickAble(false);
        if (isShow) {
            mNetworkRemindTV.setText(getString(R.string.starting_living));
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        }
        initNELive();
        startAV();
    }

    private void stopLiveStreaming() {
        // Stops and drops the capture only while the stream is on.
        if (mLSMediaCapture != null && m_liveStreamingOn) {
            mLSMediaCapture.stopLiveStreaming();
            mLSMediaCapture.uninitLsMediaCapture(false);
            mLSMediaCapture = null;
        }
    }

    /**
     * Shows the full test time, arms the first tick and fetches the first statistics.
     */
    private void testCountDown() {
        TimeUtils timeUtils = new TimeUtils();
        // subtract eight hours (28800000 ms) before formatting
        String complete_time = timeUtils.time_long_to_hms_str(mTestTime * 1000 - 28800000L);
        this.mTestRemainingTimeTV.setText(complete_time);
        // message 1013: next countdown tick
        mHandler.sendEmptyMessageDelayed(MSG_TEST_COUNT_DOWN, 1000);
        getTestStatisticsInfo();
    }

    private void tryJoinGroup(final int retryCount) {
        // Counts the attempt before sending, so retryJoinGroupLecturer compares a count that
        // includes this one.
        mJoinGroupRetryCount++;
        Log.e("ddd", "tryJoinGroup attempt " + mJoinGroupRetryCount + "/" + retryCount + " roomId=" + this.mRoomId);
        OpenIMClient.getInstance().groupManager.joinGroup(new OnBase<String>() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.e("ddd", "applyJoinGroup_onError:" + errCode + " " + errMsg);
                // Error 1001 is checked against actual membership: if already in the group, it
                // counts as a success.
                if (errCode == 1001) {
                    OpenIMClient.getInstance().groupManager.isJoinGroup(mRoomId, new OnBase<Boolean>() {
                        @Override
                        public void onError(int i, String s) {
                            Log.e("ddd", "isJoinGroup_onError:" + i + " " + s);
                            retryJoinGroupLecturer(retryCount, errCode);
                        }

                        @Override
                        public void onSuccess(Boolean data) {
                            if (data != null && data) {
                                Log.e("ddd", "already in group, treating as success");
                                onJoinGroupSuccessLecturer();
                            } else {
                                retryJoinGroupLecturer(retryCount, errCode);
                            }
                        }
                    });
                } else {
                    retryJoinGroupLecturer(retryCount, errCode);
                }
            }

            @Override
            public void onSuccess(String s) {
                Log.e("ddd", "applyJoinGroup_onSuccess");
                onJoinGroupSuccessLecturer();
            }
        }, mRoomId, "", 2, "");
    }

    private void unbindResDownloadService() {
        // Unbinds only if the bind succeeded.
        if (mDownloadServiceBind) {
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    /**
     * Marks the member update as done and tells the room the lecturer entered.
     */
    private void updateMember() {
        mIsUpdateMember = true;
        synPlay.sendEnterRoom();
    }

    /**
     * Reports the learning time; on success the local state is saved with 0 as its time.
     */
    private void updateUserEventState(final UserEventState userEventState) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", "0");
        params.put("learningTime", String.valueOf(userEventState.getLearningTime()));
        params.put("type", "0");
        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().UPDATE_USER_EVENT_STATE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    userEventState.setLearningTime(0);
                    UserEventDao.getInstance().save(userEventState);
                    Log.i("aaa", "save");
                }
            }
        }, Boolean.class, params));
    }

    /**
     * Pauses a video lecture now if prepared, and records the pause so onPrepared applies it
     * later.
     */
    private void videoStreamPause() {
        if (mIsVideo) {
            if (mIsPrepared) {
                mVideoNevv.pause();
            }
            mIsNeedPause = true;
        }
    }

    private void videoStreamStart() {
        if (mIsVideo) {
            if (mIsPrepared) {
                mVideoNevv.start();
            }
            mIsNeedPause = false;
        }
    }

    /**
     * Order matters: recording stops, the script is built, a pause is logged, the final audio is
     * drained before the thread stop and endRecord close the file, the records are renamed, and
     * then the commands file is written and uploaded.
     */
    public void closeLive() {
        mIsRecording = false;
        String script = generateLiveScript();
        if (m_liveIsOpening) {
            recordLivingPauseCmd();
        }
        recodeDate();
        isThreadStop = true;
        endRecord();
        saveData();
        uploadCommandsFile(writeCommandsToFile(script));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch re-arms the idle timer while bars may auto-hide.
        if (wantShowTopOrBottom) {
            resetTimer();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles an IM message by type and returns whether the type was handled; chat types 1 and 2
     * are dropped while chat is forbidden.
     */
    public boolean dealIMMessage(IMMessgeBean imMessgeBean) {
        switch (imMessgeBean.getType()) {
            case 1:
            case 2:
                // chat messages
                if (isOpenShutUp) {
                    return true;
                }
                mChatMessages.add(imMessgeBean);
                mLecturerChatContentView.notifyDataSetInvalidated();
                // The new-message tip shows only when the chat panel is not open.
                if (mFloatingContentLayout.getVisibility() == View.VISIBLE && mAllChatContentLl.getVisibility() == View.VISIBLE) {
                    mCommunicationTipTv.setVisibility(View.GONE);
                } else {
                    mCommunicationTipTv.setVisibility(View.VISIBLE);
                }
                return true;
            case 403:
                // question update
                if (!(mFloatingContentLayout.getVisibility() == View.VISIBLE && mPoseLV.getVisibility() == View.VISIBLE) && mFullScreenAnswerRL.getVisibility() != View.VISIBLE) {
                    mPoseNumTV.setVisibility(View.VISIBLE);
                } else {
                    mPoseNumTV.setVisibility(View.GONE);
                }
                getQuestionList(mActionBarLL);
                return true;
            case 1000:
                // like
                int likeNum = Integer.parseInt(mActionBarLikeNumTv.getText().toString());
                mActionBarLikeNumTv.setText(String.valueOf(likeNum + 1));
                return true;
            case 907:
                changePersonNum(0, imMessgeBean);
                return true;
            case 904:
                changePersonNum(1, imMessgeBean);
                return true;
        }
        return false;
    }

    /**
     * Builds the script from stored commands: pauses are cut out and later times shifted back by
     * the paused span.
     */
    public String generateLiveScript() {
        JSONObject liveScriptObject = new JSONObject();
        try {
            liveScriptObject.put("ver", "2.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray scriptArray = new JSONArray();
        long startTime = 0;
        long endTime = 0;
        long pauseTime = 0;
        long audioPausedTime = -1;

        List<Command> commands = CommandDao.getInstance().getLectureCommands(Integer.valueOf(mLectureId));

        // An exit without ending appends a type-0 command at now, so the script has an end point.
        if (mOverFlag != OVER_FLAG_END) {
            Command command = new Command();
            command.setLectureId(Integer.valueOf(mLectureId));
            command.setTime(System.currentTimeMillis());
            command.setType(0);
            command.setContent("");
            commands.add(command);
        }

        for (int i = 0; commands != null && i < commands.size(); i++) {
            Command command = commands.get(i);

            // a type-0 command before the last one is stored as a pause (type 5)
            if(i < commands.size() - 1 && command.getType() == 0) {

                command.setType(5);
                command.setContent("paused");
                CommandDao.getInstance().updateCommand(command);
            }

            //去掉音频暂停状态
            if(command.getType() == 5) {
                // For audio, the first pause of a run marks where the cut begins; video pauses are
                // skipped without shifting later times.
                if(!mIsVideo && audioPausedTime == -1) {
                    audioPausedTime = command.getTime();
                }
                continue;
            } else if(audioPausedTime != -1) {
                long time = command.getTime() - audioPausedTime;
                pauseTime += time;
                audioPausedTime = -1;
            }

            // Example: commands at 1000, a pause at 2000, a command at 5000 and an end at 6000
            // give times 1000, 2000 and 3000, so the duration is 2000.
            long diTime = command.getTime() - pauseTime;
            try {
                JSONObject json = new JSONObject();
                json.put("content", command.getContent());
                json.put("type", command.getType());
                json.put("time", diTime);
                // The start is taken only when index 0 is written, and the end only from the last
                // index.
                if (i == 0) {
                    startTime = diTime;
                } else if (i == commands.size() - 1) {
                    endTime = diTime;
                }
                scriptArray.put(json);
                liveScriptObject.put("script", scriptArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mUploadController.setLiveDuration(endTime - startTime);
        mLiveDuration = endTime - startTime;
        Log.i("xxxx", "endtime:" + endTime + "--starttime:" + startTime + "duration:" + mLiveDuration);
        // Ending sends only the array; an exit without ending sends the object with its version.
        String scriptText = mOverFlag == OVER_FLAG_END ? scriptArray.toString() : liveScriptObject.toString();
        Log.e("script", scriptText);
        return scriptText;
    }

    /**
     * Returns the position of resId in mSourceList, or -1 when the list is null or lacks it.
     */
    public int getSourceOrder(int resId) {
        if (mSourceList == null) {
            return -1;
        }
        for (int i = 0; i < mSourceList.size(); i++) {
            if (mSourceList.get(i).getId() == resId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void handleMessage(int msgid, Object param) {
        Log.i("aaa", "msg:" + msgid);
        // Video lectures ignore every SDK event.
        if(mIsVideo) {
            return;
        }
        switch (msgid) {
            case 16:// MSG_AUDIO_START_RECORDING_ERROR 音频启动录制失败
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_AUDIO_START_RECORDING_ERROR");
                // Capture failures ask for a rebuild and mark stopping before doError releases the
                // stream.
                mNeedReInitNELive = true;
                m_tryToStopLivestreaming = true;
                doError();
                ToastUtil.showToast(LecturerLiveRoomActivity.this, "音频采集出错");
                break;
            case 5:// MSG_AUDIO_PROCESS_ERROR 音频处理失败
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_AUDIO_PROCESS_ERROR");
                ToastUtil.showToast(LecturerLiveRoomActivity.this, getString(R.string.app_audio_process_error));
                mNeedReInitNELive = true;
                m_tryToStopLivestreaming = true;
                doError();
                break;
            case 0:
            case 2:// MSG_INIT_LIVESTREAMING_AUDIO_ERROR 音视频推流初始化错误
                doError();
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_INIT_LIVESTREAMING_AUDIO_ERROR...");
                ToastUtil.showToast(LecturerLiveRoomActivity.this, getString(R.string.app_push_live_streaming_err));
                break;
            case 3:// MSG_START_LIVESTREAMING_ERROR
                doError();
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_START_LIVESTREAMING_ERROR");
                mNeedReInitNELive = true;
                m_tryToStopLivestreaming = true;
                ToastUtil.showToast(LecturerLiveRoomActivity.this, getString(R.string.app_start_live_streaming_error));
                break;
            case 36:// MSG_BAD_NETWORK_DETECT, continues into the start-finished handling below
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_BAD_NETWORK_DETECT..." + mTime);
                doError();
            case 24:// MSG_START_LIVESTREAMING_FINISHED
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_START_LIVESTREAMING_FINISHED");
                mIsRtmpUrlError = false;
                List<LiveRecord> liveRecords = LiveRecordDao.getInstance().queryByLiveIdAndFileName(mCurLiveId, getString(R.string.begin_audio_filename));
                if (liveRecords != null && liveRecords.size() > 0) {
                    LiveRecord liveRecord = liveRecords.get(0);
                    // Only a record still running that started before now is restarted at now.
                    if (liveRecord.getEndTime() <= 0 && liveRecord.getStartTime() < System.currentTimeMillis()) {
                        liveRecord.setStartTime(System.currentTimeMillis());
                        LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
                    }
                }
                // The start bookkeeping runs one second later on mHandler through start().
                mHandler.sendEmptyMessageDelayed(24, 1000);
                // A restart after the first start logs the last command again and restarts the
                // timer and buttons.
                if (!ismStart && !mIsBreaking) {
                    CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId), System.currentTimeMillis(),
                            synPlay.getLastCommand().getType(), synPlay.getLastCommand().getContent());
                    // message 1005: save the timer to the commands
                    if (mHandler.hasMessages(MSG_LIVE_TIME)) {
                        mHandler.removeMessages(MSG_LIVE_TIME);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_LIVE_TIME, 1000);
                    mStartLiveBtn.setVisibility(View.GONE);
                    mPauseLiveBtn.setVisibility(View.VISIBLE);
                    mIsCount = true;
                }
                break;

            case 25:// MSG_STOP_LIVESTREAMING_FINISHED
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_STOP_LIVESTREAMING_FINISHED");
                m_liveStreamingOn = false;
                mLiveStreamingReleaseFinished = true;
                // With no RTMP error pending, a requested rebuild starts right away; otherwise the
                // error check is armed and the release is broadcast.
                if (mNeedReInitNELive && !mIsRtmpUrlError) {
                    mNeedReInitNELive = false;
                    startLive(false);
                } else {
                    // message 1016: the pending RTMP URL error check
                    if (mHandler.hasMessages(MSG_RTMP_URL_ERROR_PROCESS_CHECK)) {
                        mHandler.removeMessages(MSG_RTMP_URL_ERROR_PROCESS_CHECK);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_RTMP_URL_ERROR_PROCESS_CHECK, TIME_CHECK_RTMP_URL_ERROR_PROCESS_RESULT);
                    Intent intent = new Intent();
                    intent.setAction("NEPushSDKReleaseFinished");
                    sendBroadcast(intent);
                }
                break;
            case 4:// MSG_STOP_LIVESTREAMING_ERROR
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_STOP_LIVESTREAMING_ERROR");
                break;

            case 28:// MSG_STOP_AUDIO_CAPTURE_FINISHED 停止音频数据采集
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_STOP_AUDIO_CAPTURE_FINISHED");
                // A stop the code did not ask for counts as the SDK being busy.
                if(!mIsNeedRelease) {
                    ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.app_push_sdk_busy);
                    doError();
                }
                break;
            case 9:// MSG_URL_NOT_AUTH 推流地址无效
                doError();
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_URL_NOT_AUTH");
                break;
            case 8:// MSG_RTMP_URL_ERROR 推流地址有误
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_RTMP_URL_ERROR");
                // The stream is marked lost and stopped; the rebuild waits for the release and the
                // network.
                mLiveStreamingReleaseFinished = false;
                mNeedReInitNELive = true;
                mIsRtmpUrlError = true;
                m_tryToStopLivestreaming = true;
                mMicrophoneVoiceIv.setVisibility(View.GONE);
                if (!mIsBreaking) {
                    recordLivingPauseCmd();
                    mIsCount = false;
                }
                mIsNeedRelease = true;
                stopLiveStreaming();
                break;

            case 35:// audio statistics: judge the network quality from the real send bit rate
                mStatistics = (Statistics) param;
                mSample = mStatistics.audioRealSendBitRate;
                if (mLLNetworkRemind.getVisibility() != View.GONE) {
                    mLLNetworkRemind.setVisibility(View.GONE);
                }
                if (!mIsTeacherOpen) {
                    return;
                }
                Log.e("LecturerLiveRoomActivity", "sample:" + mStatistics.audioRealSendBitRate);

                // Example: with mR 100 and mTl 40, samples below 40 count as low, and mC1 low
                // samples in a row show the weak-network warning.
                if (mSample < mTl * mR / 100) {
                    mC2Num = 0;
                    if (++mC1Num >= mC1) {
                        mState = false;
                        mNetworkRemindTV.setText(R.string.weakly_connected);
                        if (mLLNetworkRemind.getVisibility() == View.GONE) {
                            mLLNetworkRemind.setVisibility(View.VISIBLE);
                        }
                    }
                    return;
                }
                // mC2 high samples in a row hide the warning again.
                if (mSample > mR * mT2 / 100) {
                    mC1Num = 0;
                    if (++mC2Num >= mC2) {
                        mState = true;
                        if (mLLNetworkRemind.getVisibility() != View.GONE) {
                            mNetworkRemindTV.setText(R.string.normal_connnected);
                            mLLNetworkRemind.setVisibility(View.GONE);
                        }
                    }
                    return;
                }
                mC1Num = 0;
                mC2Num = 0;
                if (mLLNetworkRemind.getVisibility() != View.GONE) {
                    mLLNetworkRemind.setVisibility(View.GONE);
                }
                break;

            case 44:
            case 45:
                // handled on the activity's own handler
                Message message = Message.obtain(mHandler, msgid);
                message.obj = param;
                mHandler.sendMessage(message);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCancelClick() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pose_content:
                // Opening the question list clears its new-question tip.
                mPoseNumTV.setVisibility(View.INVISIBLE);
                mQuestionNote.setVisibility(View.VISIBLE);
                hideOtherViews(SHOW_POSE_CONTENT);
                showBottomLayout(true);
                break;
            case R.id.btn_sourse_content:
                if (mIsVideo) {
                    ToastUtil.showToast(mContext, getString(R.string.video_living_cannot_do_this));
                    return;
                }
                hideOtherViews(SHOW_SOURCE_CONTENT);
                showBottomLayout(true);
                break;
            case R.id.btn_chat_content:
                mQuestionNote.setVisibility(View.GONE);
                hideOtherViews(SHOW_CHAT_CONTENT);
                showBottomLayout(true);
                break;
            case R.id.btn_last_page:
                mIsTeacherExplainingQuestion = false;
                showPrevPage();
                break;
            case R.id.btn_next_page:
                mIsTeacherExplainingQuestion = false;
                showNextPage();
                break;
            case R.id.btn_sound:
                if (mIsVideo) {
                    ToastUtil.showToast(mContext, getString(R.string.video_living_cannot_do_this));
                    return;
                }
                changeSound();
                break;
            case R.id.btn_rest:
                // 未开播的非视频直播不能休息
                if (!mIsVideo && !m_liveIsOpening) {
                    ToastUtil.showToast(mContext, R.string.not_break);
                    mIsBreak = false;
                    return;
                }
                if (mIsBreaking) {
                    return;
                }
                setBreak();
                break;
            case R.id.btn_test:
                if (mIsVideo) {
                    ToastUtil.showToast(mContext, getString(R.string.video_living_cannot_do_this));
                    return;
                }
                // Before the first statistics, or when not live, the test list opens; otherwise
                // the statistics are shown.
                if (mFirstFlag.equals("1") || (mStartLiveBtn.getVisibility() == View.VISIBLE && !mIsVideo)) {
                    showBottomLayout(true);
                    hideOtherViews(SHOW_TEST_CONTENT);
                } else {
                    getTestStatisticsInfo();
                    hideOtherViews(SHOW_TEST_STATISTICS);
                }
                break;
            case R.id.btn_test_break:
                // The shared button acts on its label: publish sends TESTPUBLISH, and break sends
                // BREAK.
                if (mTestOrBreakBtn.getText().equals(getString(R.string.test_publish))) {
                    mIsPublish = true;
                    mHandler.sendEmptyMessage(TESTPUBLISH);
                } else if (mTestOrBreakBtn.getText().equals(getString(R.string.break_ok))) {
                    mIsBreak = true;
                    mHandler.sendEmptyMessage(BREAK);
                } else {
                    return;
                }

                break;
            case R.id.iv_exit_answer_question:
                hideOtherViews(EXIT_ANSWER_QUESTION);
                int resOrder, pageNumber;
                // A resumed question returns to the saved page, and the resume mode ends.
                if (mIsReAnswer) {
                    resOrder = mLastSourceOrder;
                    pageNumber = mLastPageNum;
                    mIsReAnswer = false;
                } else {
                    resOrder = synPlay.getResOrder();
                    pageNumber = synPlay.getPageNumber();
                }
                Map<String, String> sourceMap = synPlay.getLectureResourceUrl(resOrder, pageNumber);
                if (sourceMap == null) {
                    synPlay.selectView(null);
                } else {
                    synPlay.selectView(sourceMap.get("resSubPath"));
                }
                setCurrentPage(null);
                break;
            // A tap hides the floating panel first, then the side panel, and otherwise toggles the
            // bars.
            case R.id.fl_full_screen:
                if (mFloatingContentLayout.getVisibility() != View.GONE) {
                    mFloatingContentLayout.setVisibility(View.GONE);
                    mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
                } else if (mSourceContentFL.getVisibility() != View.GONE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    hideRightContentLayout();
                    changeTopAndBottomLayout();
                    changePageBtnVisibility(true);
                }
                break;
            case R.id.iv_full_screen_gridview_img:
                mFullScreenGridViewIM.setVisibility(View.GONE);
                break;
            case R.id.btn_answer_question:
                // Answering needs an open live, no resumed question and no stream error.
                if (!m_liveIsOpening) {
                    Toast.makeText(getApplicationContext(), R.string.nostart_nooperate, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mIsReAnswer) {
                    return;
                }
                if (mIsRtmpUrlError) {
                    ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
                    return;
                }
                setQuestion();

                mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                mAnswerBtn.setText(R.string.answer_ing);
                mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                mIsTeacherExplainingQuestion = true;
                break;
            case R.id.btn_not_answer_question:
                if (!m_liveIsOpening) {
                    Toast.makeText(getApplicationContext(), R.string.nostart_nooperate, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mIsReAnswer) {
                    return;
                }
                // Ignoring uses the question on screen and then refreshes the list.
                quesId = mCurrentQuestion.getQuestionId();
                setIgnoreQuestion();
                getQuestionList(mActionBarLL);
                break;
            case R.id.lv_img_btn_left:
                // With a live running or a start tried, the quit dialog decides; otherwise it
                // exits straight away.
                if (mPauseLiveBtn.getVisibility() == View.VISIBLE || mIsTryStartLive) {
                    newQuitDialog.showDialog();
                } else {
                    if (mIsUpdateMember) {
                        synPlay.sendLeaveRoom();
                    }
                    if (m_liveIsOpening) {
                        m_tryToStopLivestreaming = true;
                        mIsSureExit = true;
                    }
                    mIsCloseLive = true;
                    if (!isExiting) {
                        isExiting = true;
                        if (mIsUpdateMember) {
                            quitAndOutIM();
                        } else {
                            setQuitLive();
                        }
                    }
                }
                break;
            case R.id.lv_img_share_right:
                // Private lectures cannot be shared, half-public ones show a notice first, and
                // public ones open the share window; any other combination does nothing.
                if (mSearchFlag == 0 && mPublicFlag == 0) {
                    ToastUtil.showToast(this, getString(R.string.private_lectrue));
                } else if (mSearchFlag == 1 && mPublicFlag == 0) {
                    mSharePointDialog.showDialog();
                } else if (mSearchFlag == 1 && mPublicFlag == 1) {
                    showWxShareWindow(view);
                }
                break;
            case R.id.tv_actionbar_volume:
                // The microphone test is blocked during the live and needs the recording
                // permission.
                if (m_liveIsOpening) {
                    ToastUtil.showToast(mContext, "直播中不可操作");
                    return;
                }
                boolean isHasPermission = RecodeUtil.isHasPermission(LecturerLiveRoomActivity.this);
                if (isHasPermission == false) {

                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                        ActivityCompat.requestPermissions(LecturerLiveRoomActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        showSetDialog();
                    }
                    return;
                }
                mVolumeDialog = new VolumeDialog(LecturerLiveRoomActivity.this);
                mVolumeDialog.setListener(new VolumeDialog.OnClickListener() {
                    @Override
                    public void onSureClick() {
                        // Closing the dialog stops the test recorder and returns readings to the
                        // microphone icon.
                        mMp3TestRecordController.stop();
                        mMicrophoneVoiceIv.setVisibility(View.GONE);
                        isTestRecordStart = false;
                    }
                });
                mVolumeDialog.showDialog();
                if (!isTestRecordStart) {
                    mMp3TestRecordController.start();
                    isTestRecordStart = true;
                }
                break;
            case R.id.tv_actionbar_speed:
                // During the live the speed test is blocked; a second tap stops a running test.
                if (m_liveIsOpening) {
                    ToastUtil.showToast(mContext, "直播中不可操作");
                    return;
                }
                String speedUrl;
                if (mLSMediaCapture != null) {
                    if (mSpeedCalcRunning) {
                        mLSMediaCapture.stopSpeedCalc();
                        mSpeedCalcRunning = false;
                        ToastUtil.showToast(mContext, "结束测速");
                    } else {
                        if (mIsVideo) {
                            speedUrl = mVideoUrl;
                        } else {
                            speedUrl = mRtmpPushUrl;
                        }
                        // The first round uses 500 * 1024 as the size argument; the result handler
                        // starts later rounds.
                        mLSMediaCapture.startSpeedCalc(speedUrl, 500 * 1024L);
                        mSpeedCalcRunning = true;
                        mSpeedDialog = new SpeedDialog(LecturerLiveRoomActivity.this);
                        mSpeedDialog.setListener(new SpeedDialog.OnClickListener() {
                            @Override
                            public void onSureClick() {

                            }
                        });
                        mSpeedDialog.setSpeedState(R.string.speed_being);
                        mSpeedDialog.showDialog();
                    }
                }
                break;
            case R.id.tv_last_question:
                // The index is clamped at the first question.
                if (--chooseItemPosition < 0) {
                    ToastUtil.showToast(mContext, "目前已经是第一个提问");
                    chooseItemPosition = 0;
                } else {
                    setAnswerQuestion();
                }
                break;
            case R.id.tv_next_question:
                // The index is clamped at the last question.
                if (++chooseItemPosition >= mPoseList.size()) {
                    ToastUtil.showToast(mContext, "目前已经是最后一个提问");
                    chooseItemPosition = mPoseList.size() - 1;
                } else {
                    setAnswerQuestion();
                }
                break;
            case R.id.iv_open_chat:
                // Chat state can change only after the room join and member update.
                if (mIsJoinMuc && mIsUpdateMember) {
                    setRoomForbidChatState(!isOpenShutUp);
                } else {
                    ToastUtil.showToast(mContext, "正在加入直播房间，请稍后再点击！");
                }
                break;
            case R.id.tv_test_statistics_close:
                hideOtherViews(EXIT_TEST_STATISTICS);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        int orientation = configuration.orientation;
        // The finishing chain ends here once a portrait switch follows a completed exit.
        if (mIsNeedFinish) {
            finish();
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Full screen, landscape and screen kept on for the whole live.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_lecturer_full_screen);
        mRoomUserIds = new ArrayList<>();
        mLectureId = getIntent().getStringExtra("lectureId");
        mCurLiveId = getIntent().getStringExtra("liveId");
        mLectureTitle = getIntent().getStringExtra("lectureTitle");
        mLectureDesc = getIntent().getStringExtra("lectureDesc");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mLecturePosition = getIntent().getIntExtra("position", 0);
        // The upload controller is bound with the user id before recording can count its files.
        mUploadController = new MyUploadServiceController();
        mUploadController.setUserId(mLoginUser.getUserId());
        mIsBindUpload = mUploadController.bindResDownloadService(this, false);
        mUserEventState = new UserEventState();
        mUserEventState.setUserId(mLoginUser.getUserId());
        mUserEventState.setLiveId(mCurLiveId);
        mUserEventState.setLectureId(mLectureId);
        mUserEventState.setCircleId("0");
        mUserEventState.setType("0");
        mThread = new MyThread();
        // 将类型为0的命令改为暂停状态
        List<Command> lectureCommands = CommandDao.getInstance().getLectureCommands(Integer.valueOf(mLectureId));
        if (lectureCommands != null && lectureCommands.size() > 0) {
            for (int i = 0; i < lectureCommands.size(); i++) {
                Command command = lectureCommands.get(i);
                if (command.getType() == 0) {
                    command.setType(5);
                    command.setContent("paused");
                    CommandDao.getInstance().updateCommand(command);
                }
            }
        }
        SystemUtil.checkFirstWRITEPermission(this);
        // The live's cache folder is recorded with the time it was used.
        SourceData data = new SourceData();
        data.setLiveId(mCurLiveId);
        data.setLocalUrl(AppConstant.cacheUrl + File.separator + mCurLiveId);
        data.setUseTime(System.currentTimeMillis());
        LectureSourceDao.getInstance().save(data);
        bindResDownloadService();
        initView();
        setListener();
        initDialog();
        // The screen opens on the resource panel with the bottom bar shown.
        hideOtherViews(SHOW_SOURCE_CONTENT);
        showBottomLayout(true);
        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc) || TextUtils.isEmpty(mLectureCoverUrl)) {
            getLectureInfo();
        }
        MyApplication.getInstance().registerNetWorkObserver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.CHAT_MESSAGE_DELETE_ACTION);
        filter.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        filter.addAction(Constants.RESOURCE_EXIST);
        filter.addAction(Constants.RESOURCE_NO_EXIST);
        filter.addAction(Constants.RESOURCE_PATH_NO_EXIST);
        filter.addAction(Constants.IM_TEXT_MESSAGE);
        filter.addAction(Constants.IM_CUSTOM_MESSAGE);
        filter.addAction(Constants.IM_ON_FORCE_OFFLINE);
        filter.addAction(Constants.IM_ON_USER_SIGEXPIRED);
        // Resource and IM broadcasts are received from here until onDestroy.
        registerReceiver(broadcastReceiver, filter);
        // The capture is set up early so the push can start quickly.
        initNELive();
        synPlay.setOnLectureDownloadControllerListener(this);
        synPlay.setIsCache(true);
        // Posted so that synPlay setup and the first requests run after onCreate returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initAduioCheckParams();
                synPlay.setContext(mContext, LecturerLiveRoomActivity.this);
                synPlay.setView(mFullScreenIM, mFullScreenVideo, mHandler);
                synPlay.setPlayMode(true);
                synPlay.setLectureId(mLectureId);
                synPlay.setLiveId(mCurLiveId);
                mFullScreenVideo.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(NELivePlayer player) {
                        // When a slide video finishes, the previous page is shown.
                        showPrevPage();
                    }
                });
                getLiveInfo();
                getQuestionList(mActionBarLL);
                resetTimer();
            }
        });
        makePushMsgRead();
        mIsRegisterOrListener = true;
        // The test recorder is made once and reused by the volume dialog.
        mMp3TestRecordController = new Mp3RecordController(this, -1);
        mMp3TestRecordController.setRecordVoiceListener(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().removeOneAcitityJA(mCurLiveId, "liveId");

        // When the live never started, the state is broadcast only if the countdown reached zero;
        // otherwise it is broadcast unless the close already did.
        if (mIsNoStart) {
            if (mLectureRestTime == 0 && !mIsHaveBroadcast) {
                LectureBroadcast.broadcastUpdateUi(MyApplication.getInstance(), mLecturePosition, mLectureId, 0, false);
            }
        } else {
            if (!mIsHaveBroadcast) {
                LectureBroadcast.broadcastUpdateUi(MyApplication.getInstance(), mLecturePosition, mLectureId, 1, false);
            }
        }

        // Stops the join thread's loop and interrupts it.
        mXmppThreadFlag = false;
        mXmppThread.interrupt();
        mXmppThread = null;
        try {
            OpenIMClient.getInstance().groupManager.setOnGroupListener(null);
        } catch (Exception e) {
            Log.e("ddd", "setOnGroupListener error: " + e.getMessage());
        }
        // 判断视频流
        if (mIsVideo) {
            if (mVideoNevv != null) {
                mVideoNevv.destroy();
            }
        }

        mIsRecording = false;
        if (mHandler != null) {
            if (mHandler.hasMessages(MSG_NE_INIT_CHECK_EXTERNAL))
                mHandler.removeMessages(MSG_NE_INIT_CHECK_EXTERNAL);
            if (mHandler.hasMessages(MSG_JOIN_ROOM_RETRY))
                mHandler.removeMessages(MSG_JOIN_ROOM_RETRY);
            // Clears every pending message and runnable so no timer runs after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }

        clearResDownloadCheckMsg();
        clearCountdownMsg();

        mIsCount = false;

        // Releases only what onCreate fully set up.
        if (mIsRegisterOrListener) {
            MyApplication.getInstance().unregisterNetWorkObserver(this);
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }

            if (synPlay != null) {
                synPlay.release();
            }
            mIsNeedRelease = true;

            releaseNELive();

            endRecord();

            if (mMp3TestRecordController != null) {
                mMp3TestRecordController.stop();
                mMp3TestRecordController = null;
            }

            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }

            if (mIsBindUpload) {
                mUploadController.unBind(this);
                mIsBindUpload = false;
            }

            unbindResDownloadService();
        }

        // Audio lectures with a script URL queue their upload one last time.
        if (!mIsVideo) {
            List<LiveRecord> liveRecordList = LiveRecordDao.getInstance().queryByLiveId(mCurLiveId);
            if (liveRecordList != null && liveRecordList.size() > 0) {
                if (!TextUtils.isEmpty(liveRecordList.get(0).getScriptUrl())) {
                    mUploadController.addUploadTask(mCurLiveId);
                }
            }
        }

        super.onDestroy();
    }


    @Override
    public void onEmptyTouch() {

    }

    @Override
    public void onFriendAvatarClick(String userId) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes a full-screen image first, otherwise it follows the same exit rules as the
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mFullScreenGridViewIM.getVisibility() != View.GONE) {
                mFullScreenGridViewIM.setVisibility(View.GONE);
            } else {
                if (mPauseLiveBtn.getVisibility() == View.VISIBLE || mIsTryStartLive) {
                    newQuitDialog.showDialog();
                } else {

                    if (mIsUpdateMember) {
                        synPlay.sendLeaveRoom();
                    }

                    if (m_liveIsOpening) {
                        m_tryToStopLivestreaming = true;
                        mIsSureExit = true;
                    }
                    mIsCloseLive = true;
                    if (!isExiting) {
                        isExiting = true;
                        if (mIsUpdateMember) {
                            quitAndOutIM();
                        } else {
                            setQuitLive();
                        }

                    }

                }
            }
        }
        return false;
    }

    @Override
    public void onMessageClick(ChatMessage message) {

    }

    @Override
    public void onMessageLongClick(ChatMessage message) {

    }

    @Override
    public void onMyAvatarClick() {
        Intent intent = new Intent(mContext, MyBaseInfoActivity.class);
        intent.putExtra("userId", mLoginUser.getUserId());
        startActivity(intent);
    }

    @Override
    public void onNetWorkStatusChange(boolean isConnected) {

    }

    @Override
    public void onNetWorkStatusChangeEx(boolean isConnect) {

        // Video reloads its stream on reconnect; audio rebuilds a lost stream now if released, or
        // polls until it is.
        mIsNetworkConnected = isConnect;

        if (isConnect) {
            if (mIsVideo) {
                mVideoNevv.destroy();
                mIsPrepared = false;
                mVideoNevv.setVideoURI(Uri.parse(mVideoUrl));
                mBufferingLl.setVisibility(View.VISIBLE);
            } else {
                if (mIsRtmpUrlError) {
                    if (mNeedReInitNELive) { // 重新开始直播

                        if (mLiveStreamingReleaseFinished) {
                            mNeedReInitNELive = false;
                            mLiveStreamingReleaseFinished = false;
                            startLive(false);
                        } else {
                            mHandler.sendEmptyMessageDelayed(MSG_NE_INIT_CHECK_EXTERNAL, 1000);
                        }

                    }
                }
            }
        } else {
            if (mIsVideo) {
                return;
            } else {
                if (m_liveStreamingOn) {
                    // A disconnect while streaming marks the stream lost and stops the timer,
                    // counting the drop during a break.
                    mIsRtmpUrlError = true;
                    mNeedReInitNELive = true;

                    mIsCount = false;
                    if (mIsBreaking) {
                        mNetworkCount++;
                    }
                }
            }
        }
    }

    @Override
    public void onNetWorkStatusHasWifi() {

    }

    @Override
    public void onNetWorkStatusOnlyGPRS() {

    }

    @Override
    public void onOkClick() {

    }

    @Override
    protected void onPause() {
        if (mFullScreenVideo != null) {
            // Tells the slide video it is in the background.
            mFullScreenVideo.setIsGoBackground(true);
        }

        super.onPause();
    }

    @Override
    public void onRecordVoiceChange(int audioVolume) {
        if (mContext == null) {
            return;
        }
        // No meter during breaks or when offline.
        if (mIsBreaking || !mIsNetworkConnected) {
            mMicrophoneVoiceIv.setVisibility(View.GONE);
            return;
        }

        // The call that finds five readings averages them and does not keep its own value; for
        // example 3, 4, 5, 6 and 7 average 5, giving volume_3.
        if (mAudioVolume.size() < 5) {
            mAudioVolume.add(audioVolume);
        } else {
            mVoiceList.clear();
            mVoiceList.addAll(mAudioVolume);
            mAudioVolume.clear();
            int size = 0;
            int listSize = mVoiceList.size();
            for (int i = 0; i < listSize; i++) {
                size += mVoiceList.get(i);
            }
            size = size / 5;
            mMicrophoneVoiceIv.setVisibility(View.VISIBLE);

            if (isTestRecordStart) { // 录音机测试中
                mVolumeDialog.setProgress(size);
            } else {
                Drawable drawable = null;
                // An average of 0 hides the icon, and averages above 15 leave the drawable null.
                switch (size) {
                    case 0:
                        mMicrophoneVoiceIv.setVisibility(View.GONE);
                        break;
                    case 1:
                        drawable = getResources().getDrawable(R.drawable.volume_1);
                        break;
                    case 2:
                    case 3:
                        drawable = getResources().getDrawable(R.drawable.volume_2);
                        break;
                    case 4:
                    case 5:
                        drawable = getResources().getDrawable(R.drawable.volume_3);
                        break;
                    case 6:
                    case 7:
                        drawable = getResources().getDrawable(R.drawable.volume_4);
                        break;
                    case 8:
                    case 9:
                        drawable = getResources().getDrawable(R.drawable.volume_5);
                        break;
                    case 10:
                    case 11:
                        drawable = getResources().getDrawable(R.drawable.volume_6);
                        break;

                    case 12:
                    case 13:
                        drawable = getResources().getDrawable(R.drawable.volume_7);
                        break;

                    case 14:
                    case 15:
                        drawable = getResources().getDrawable(R.drawable.volume_8);
                        break;
                }
                mMicrophoneVoiceIv.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            // A refused or empty result opens the settings dialog.
            if (!(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                showSetDialog();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFullScreenVideo != null) {
            if (mFullScreenVideo.isPlaying()) {
                // A playing video that needs reopening has its surface destroyed.
                if (mFullScreenVideo.getIsReOpen()) {
                    mFullScreenVideo.surfaceDestroy();
                }
            }
        }

        if (mFullScreenVideo == null) {
            return;
        }
        mFullScreenVideo.setIsGoBackground(false);
    }

    @Override
    public void onSendAgain(IMMessgeBean message) {
        // Resending needs the room; the failed copy is removed after sending again.
        if (!mIsJoinMuc) {
            ToastUtil.showToast(this, R.string.join_room);
            return;
        }
        if (message.getType() == 1 || message.getType() == 2) {
            synPlay.sendIMTextMessage(message.getContent());
            mChatMessages.remove(message);
        }
    }

    @Override
    public void onSourceFail() {
        // A failed source offers to quit the live.
        PointDialog dialog = new PointDialog(this);
        dialog.setContent(getString(R.string.source_fail));
        dialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                mIsCloseLive = true;
                setQuitLive();
            }
        });
        dialog.showDialog();
    }

    @Override
    public void onSuccessConnection() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down event is consumed so that the up event arrives here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) event.getX();
            //课堂答题中不做处理
            if (mIsAnswering) {
                return true;
            }
            // A swipe right over 100 pixels shows the previous page, and a swipe left shows the
            // next.
            if (upX - downX > 100) {                    //右划时切至上一个页面
                mIsTeacherExplainingQuestion = false;
                showPrevPage();
            } else if (downX - upX > 100) {                //左划时切至下一个页面
                mIsTeacherExplainingQuestion = false;
                showNextPage();
            } else {
                // A tap is ignored while statistics are shown; otherwise it hides panels in order
                // or toggles the bars.
                if (!mIsOnclick) {
                    return true;
                }
                hideRightContentLayout();
                if (mFloatingContentLayout.getVisibility() != View.GONE) {
                    mFloatingContentLayout.setVisibility(View.GONE);
                    mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
                } else if (mSourceContentFL.getVisibility() != View.GONE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    changeTopAndBottomLayout();
                }

            }
            return true;
        }
        return false;
    }

    /**
     * Sets an audio-only RTMP stream without QoS, with synced and passed-through timestamps, and
     * makes the live's record folder.
     */
    public void paraSet() {
        mLiveStreamingPara = new lsMediaCapture.LiveStreamingPara();

        //targetStreamType 设置为 lsMediaCapture.StreamType.AUDIOANDVIDEO 时，
        //流包含音频视频,接下来需要调用 setVideoPara方法设置相关参数。
        //targetStreamType 设置为 lsMediaCapture.StreamType.AUDIO 时，
        //流仅包含音频

        mLiveStreamingPara.setStreamType(lsMediaCapture.StreamType.AUDIO);
        mLiveStreamingPara.setFormatType(lsMediaCapture.FormatType.RTMP);

        mLiveStreamingPara.setQosOn(false);

        mLiveStreamingPara.setSyncTimestamp(true, false);

        // 设置视频流时间戳透传
        mLiveStreamingPara.setStreamTimestampPassthrough(true);

        String targetPath = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId;
        File targetParent = new File(targetPath);
        if (!targetParent.exists()) {
            targetParent.mkdirs();
        }
    }

    // 暂停直播
    public void recordLivingPauseCmd() {
        // Logs a type-5 paused command at now and keeps that time for record().
        Long pauseTime = System.currentTimeMillis();
        CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId), pauseTime,
                5, "paused");

        mPauseTime = pauseTime;
        mMicrophoneVoiceIv.setVisibility(View.GONE);
    }

    /**
     * Shows synPlay's current resource and reports the page; does nothing without resources.
     */
    public void sendAndShowCurrentPage() {
        if (mSourceList.size() == 0) {
            return;
        }

        synPlay.selectView(synPlay.getCurrentResource());
        setCurrentPage(null);
    }

    public void sendMsgLectureResListReceived() {
        // Handled on mHandler, so the page restore runs after the list reply finishes.
        Message msg = mHandler.obtainMessage(MSG_RES_LIST_RECEIVED);
        mHandler.sendMessage(msg);
    }

    public void sendMsgLiveInfoReceived() {
        // Handled on mHandler, which starts the IM login.
        Message msg = mHandler.obtainMessage(MSG_LIVE_INFO_RECEIVED);
        mHandler.sendMessage(msg);
    }

    // 显示下一页，已是最后一页时提示
    public void showNextPage() {
        // Page turns are blocked during a stream error or without resources.
        if (mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
            return;
        }
        if (mSourceList.size() == 0) {
            return;
        }
        int tmpSourceId = synPlay.getSourceId();
        int tmpPageNumber = synPlay.getPageNumber();
        String json = synPlay.pageFilp(1);
        // If flipping left the position unchanged, the last page was already showing.
        if (tmpSourceId == synPlay.getSourceId() && tmpPageNumber == synPlay.getPageNumber()) {
            ToastUtil.showToast(this, getString(R.string.has_last_page));
            return;
        }

        synPlay.selectView(json);
        setCurrentPage(null);
    }

    public void showPrevPage() {
        if (mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
            return;
        }
        if (mSourceList.size() == 0) {
            return;
        }
        int tmpSourceId = synPlay.getSourceId();
        int tmpPageNumber = synPlay.getPageNumber();
        String json = synPlay.pageFilp(-1);
        // If flipping left the position unchanged, the first page was already showing.
        if (tmpSourceId == synPlay.getSourceId() && tmpPageNumber == synPlay.getPageNumber()) {
            ToastUtil.showToast(this, getString(R.string.has_first_page));
            return;
        }
        synPlay.selectView(json);
        setCurrentPage(null);
    }

    public void uploadCommandsFile(String path) {
        // Uploads the commands file to the zg-source bucket; the result is posted to mHandler as
        // UPLOAD_SUCCESS or UPLOAD_FAILED.
        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(),
                "zg-source",
                StringUtils.getUploadObjectKey(path, mLoginUser.getUserId()), path,
                new OssService.OssUploadListener() {
                    @Override
                    public void onUploadFailed(String objectKey) {
                        Message msg = mHandler.obtainMessage(UPLOAD_FAILED);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onUploadProgress(String objectKey, int percent) {
                    }

                    @Override
                    public void onUploadSuccess(String objectKey, String url, long time) {
                        Message msg = mHandler.obtainMessage(UPLOAD_SUCCESS);
                        Bundle bundle = new Bundle();
                        bundle.putString("objectKey", objectKey);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Writes the content to commands.txt in this live's folder, creating it when missing, and
     * returns the path, or null if writing fails.
     */
    public String writeCommandsToFile(String content) {
        String commandsPath = AppDirsUtil.getDownloadsDir() + File.separator + "source"
                + File.separator + "lecutre_commands_" + mCurLiveId;
        String filePath = commandsPath + "/" + "commands.txt";

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the folder:" + filePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // The writer replaces any earlier content of the file.
            BufferedWriter output = new BufferedWriter(new FileWriter(filePath));
            try {
                output.write(content);
            } finally {
                output.close();
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
            return null;
        }
        return filePath;
    }
}
