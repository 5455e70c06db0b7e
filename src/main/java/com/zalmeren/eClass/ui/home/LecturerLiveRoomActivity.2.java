package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.netease.LSMediaCapture.Statistics;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.bean.message.LectureTest;
import com.zalmeren.eClass.db.dao.CommandDao;
import com.zalmeren.eClass.db.dao.UserEventDao;
import com.zalmeren.eClass.dialog.BreakDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.SpeedDialog;
import com.zalmeren.eClass.helper.UploadEngine;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.recording.RecordVoiceListener;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.PlayerMsgUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener,
        LandscapeChatContentView.MessageEventListener, lsMessageHandler,
        NetWorkObservable.NetWorkObserver, RecordVoiceListener,
        LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {

    private BreakDialog breakDialog;
    private LinearLayout mActionBarLL;
    private LinearLayout mBufferingLl;
    private String mCurLiveId;
    private DownloadSourceService mDownloadService;
    private int mExamId;
    private String mExamName;
    private int mItemPosition;
    private LinearLayout mLLNetworkRemind;
    private int mLastPageNum;
    private long mLastQuestionId;
    private int mLastSourceId;
    private int mLastSourceOrder;
    private String mLectureId;
    private long mLectureRestTime;
    private ImageView mMicrophoneVoiceIv;
    private TextView mNetworkRemindTV;
    private ImageButton mPauseLiveBtn;
    private List<LectureQuestion> mPoseList;
    private LinearLayout mQuestionLock;
    private String mRtmpPushUrl;
    private List<LectureSource> mSourceList;
    private boolean mSpeedCalcRunning;
    private SpeedDialog mSpeedDialog;
    private ImageButton mStartLiveBtn;
    private ImageView mTestImgStatus;
    private List<LectureTest> mTestList;
    private TextView mTestRemainingTimeTV;
    private TestStatisticsDetails mTestStatisticsRL;
    private long mTestTime;
    private TextView mTimerText;
    private UserEventState mUserEventState;
    private int quesId;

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

    private List<Integer> mAudioVolume = new ArrayList<>();
    private List<Integer> mVoiceList = new ArrayList<>();
    private long mTime = 0;
    private long mBreakTime = 0;
    private String mFirstFlag = "1";//--倒计时首次调用标志，默认为1
    private long mBreakStartTime = 0;
    private long mBreakEndTime = 0;
    private long mPauseTime = 0;
    private int mNetworkCount = 0;
    private boolean mIsClosing = false;    //是否正在关闭直播
    private boolean mIsQuitLive = false;
    private boolean mIsCloseLive = false;
    private boolean mIsSureExit = false;
    private boolean mIsPublish = false;
    private boolean mIsBreak = false;
    private boolean mIsImgViewOk = false;
    private boolean mIsImgBreakOk = false;
    private boolean mIsBreaking = false;
    private boolean mIsTesting = false;
    private boolean mIsNetworkConnected = true;
    private boolean isMicrophoneOpen = true;
    private SynchronizePlay synPlay = new SynchronizePlay();
    private boolean mIsBindUpload = false;
    private boolean mIsNeedPlay = false;

    /**
     * 手机来电状态
     */
    private int mPhoneState = 0;

    private boolean mIsTeacherExplainingQuestion = false;
    private boolean mIsOnclick = true;
    private boolean mIsReAnswer = false;
    private int mEventType = 0;

    private final int MESSAGE_NO_OPERATION = 1001;
    private final int MSG_LIVE_INFO_RECEIVED = 1002;
    private final int MSG_RES_LIST_RECEIVED = 1003;
    private final int MSG_NE_INIT_CHECK_EXTERNAL = 1004;
    private final int MSG_LIVE_TIME = 1005;
    private final int UNLOCK = 1006;
    private final int LOCK = 1007;
    private final int SET_CURRENT_QUES_SUCCESS = 1008;
    private final int EXIT_LIVE_SUCCESS = 1009;
    private final int TESTPUBLISH = 1010;
    private final int BREAK = 1011;
    private final int MSG_COUNT_DOWN = 1012;
    private final int MSG_TEST_COUNT_DOWN = 1013;
    private final int MSG_JOIN_ROOM_RETRY = 1014;
    private final int MSG_LIVE_STARTED = 1015;
    private final int MSG_RTMP_URL_ERROR_PROCESS_CHECK = 1016;
    private final int MSG_COUNT_DOWN_NO_START = 1017;           //未开始直播状态的课程倒计时消息

    private Statistics mStatistics = null;
    private boolean mState = true;
    private int mC1Num = 0;
    private int mC2Num = 0;
    private boolean mIsAnswering = false;
    private boolean mIsFinishDownload = false;
    private boolean ismStart = true;
    private boolean mIsJoinMuc = false;
    private boolean isJoinIM = false;
    private int seconds = 0;
    private boolean isExiting = false;
    private boolean isQuiting = false;
    private int mPersonNum = 0;
    private int mJoinNumber = 0;
    private boolean mIsUpdateMember = false;
    private int mJoinRoomRetryTimes = 5;
    private int mOverFlag = 1;
    private boolean mIsVideo = false;
    private boolean mIsPrepared = false;
    private boolean mIsNeedPause = false;
    private String mVideoUrl = "";
    private boolean mEnableBackgroundPlay = true;
    private boolean mIsRegisterOrListener = false;
    private boolean mIsNeedFinish = false;
    private boolean mIsHaveBroadcast = false;
    private boolean mIsNoStart = false;
    private boolean mIsNeedJoin = false;
    private boolean mXmppThreadFlag = true;
    private String mCircleName = "";
    private boolean isThreadStop = false;
    private boolean mIsNeedRelease = true;
    private long mLastClickTime = 0;
    private boolean mIsMyThreadStarted = false;
    private boolean mIsTryStartLive = false;
    private int speedNum = 2;
    private final int MSG_SPEED_FLUSH = 2022;
    private final int MSG_SPEED_END = 2023;
    private int sandtime = 0;

    /**
     * Runs before onCreate, so the handler, receiver, upload callback and service connection exist
     * before any lifecycle method uses them.
     */
    public LecturerLiveRoomActivity() {
        endNum = 0;
        mMinId = 0;
        CHAT_MSG_PAGE_SIZE = 20;
        mHasMoreData = true;

        // The no-argument Handler binds to the Looper of the thread that builds the activity.
        // Every timer and poll here keeps going by re-posting its own message, and removing that
        // what stops the chain.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Log.i("aaa", "what:" + msg.what);
                switch (msg.what) {
                    case 24: {
                        // start() runs only while no live-streaming error is flagged.
                        if (!mIsLiveStreamingError) {
                            start();
                        }
                        break;
                    }
                    // Ticks once per second and lowers mTestTime by one, so mTestTime counts
                    // remaining seconds. arg1 and arg2 only matter once it reaches 0.
                    case MSG_TEST_COUNT_DOWN: {
                        int start = msg.arg1;
                        int end = msg.arg2;
                        if (mTestTime > 0) {

                            mTestTime--;
                            TimeUtils utils1 = new TimeUtils();
                            String format1 = utils1.time_long_to_hms_str(mTestTime - (8 * 60 * 60 * 1000));
                            mTestRemainingTimeTV.setText("倒计时：" + format1.substring(3));
                            mHandler.sendEmptyMessageDelayed(MSG_TEST_COUNT_DOWN, 1000);
                            // With one tick per second, this refreshes the statistics every 10
                            // seconds, and only while the panel is shown.
                            if (mTestTime % 10 == 0 && mTestStatisticsRL.getVisibility() == View.VISIBLE) {
                                getTestStatisticsInfo();
                            }
                        } else {
                            // Ticks re-posted by the branch above carry no arguments, so arg1 and
                            // arg2 are both 0 and the countdown ends here. Only a message posted
                            // with different arg1 and arg2 keeps polling after time is up.
                            if (start == end) {
                                mFirstFlag = "1";
                                mIsTesting = false;
                                mHandler.removeMessages(MSG_TEST_COUNT_DOWN);

                            } else {
                                if (mTestStatisticsRL.getVisibility() == View.VISIBLE) {
                                    getTestStatisticsInfo();
                                } else {
                                    // When time is up and the statistics panel is hidden, the same
                                    // arguments are re-posted every 5 seconds. Polling then
                                    // resumes once the panel is visible.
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
                        if (msg.obj != null) {
                            mIsImgBreakOk = true;
                            mItemPosition = msg.arg1;
                        }
                        // A break needs both the item view (msg.obj) and a break request, and
                        // either may arrive first. The break starts when the second one does, and
                        // only if a video or live stream is open.
                        if (mIsImgBreakOk && mIsBreak) {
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
                        if (msg.obj != null) {
                            mTestImgStatus = (ImageView) msg.obj;
                            mItemPosition = msg.arg1;
                            mIsImgViewOk = true;
                        }
                        // Publishing likewise waits for both the image view and the publish
                        // request. mItemPosition must be a valid index into mTestList.
                        if (mIsPublish && mIsImgViewOk) {
                            mExamId = mTestList.get(mItemPosition).getExamId();
                            mExamName = mTestList.get(mItemPosition).getExamName();
                            setTestPublish();
                        }
                        break;
                    }
                    case EXIT_LIVE_SUCCESS: {
                        // Both the quit step and the close step must have succeeded. The flags are
                        // reset here, so a repeated message does nothing.
                        if (mIsQuitLive && mIsCloseLive) {
                            if (mStartLiveBtn != null)
                                mStartLiveBtn.setVisibility(View.VISIBLE);
                            if (mPauseLiveBtn != null)
                                mPauseLiveBtn.setVisibility(View.GONE);
                            mIsCount = false;
                            mIsQuitLive = false;
                            mIsCloseLive = false;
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
                        if (m_liveIsOpening || mIsVideo) {
                            // arg1 must index mPoseList, and obj must be the lock's LinearLayout.
                            // Lock changes are ignored unless a live or video stream is open.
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
                        // The timer stops itself here. Clearing mIsCount is enough to end the
                        // once-per-second chain.
                        if (!mIsCount) {
                            mHandler.removeMessages(MSG_LIVE_TIME);
                            return;
                        }
                        TimeUtils utils = new TimeUtils();
                        mTime++;
                        // mTime goes up by one per tick, so it counts whole seconds of live time.
                        // The conversion through a string requires it to stay within int range.
                        seconds = Integer.valueOf(String.valueOf(mTime));
                        String format = utils.time_long_to_hms_str(mTime - (8 * 60 * 60 * 1000));
                        mTimerText.setText(format);
                        // 每180秒上报一次学习时长，其间每30秒保存到本地
                        if (seconds % 180 == 0) {
                            mUserEventState.setLearningTime(180);
                            updateUserEventState(mUserEventState);
                        } else {
                            // Example: at 390 seconds mod is 2 and timerSeconds is 30, so 30
                            // seconds are saved locally. At 360 seconds the branch above reports
                            // 180 instead. The saved value is the time since the last 180-second
                            // report.
                            int mod = seconds / 180;
                            int timerSeconds = seconds - (mod * 180);
                            if (timerSeconds % 30 == 0) {
                                mUserEventState.setLearningTime(timerSeconds);
                                UserEventDao.getInstance().save(mUserEventState);
                            }
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_LIVE_TIME, 1000);
                        break;
                    }

                    // Counts break time upward, one per second, and always re-posts itself. It
                    // ends only when MSG_COUNT_DOWN is removed. breakDialog must be set before the
                    // first message.
                    case MSG_COUNT_DOWN: {
                        mBreakTime++;
                        TimeUtils utils = new TimeUtils();
                        String format = utils.time_long_to_hms_str(mBreakTime - (8 * 60 * 60 * 1000));
                        breakDialog.setContent(format);
                        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                        break;
                    }
                    case MSG_COUNT_DOWN_NO_START: {
                        // Decremented before the test, so at 1 the countdown ends on the next
                        // message.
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
                        if (mSourceList.size() <= 0) {
                            mBufferingLl.setVisibility(View.GONE);
                            ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_is_null);
                            return;
                        }

                        // mLastSourceOrder keeps -1 when the last source is not in the list. Only
                        // the local copies fall back to the first source, page 1.
                        int curLastSourceOrder = getSourceOrder(mLastSourceId);
                        int curLastPageNum = mLastPageNum;

                        mLastSourceOrder = curLastSourceOrder;

                        if (curLastSourceOrder == -1) {            //没有找到资源
                            curLastSourceOrder = 0;
                            curLastPageNum = 1;
                        }

                        Map<String, String> lectureResourceUrl = synPlay.getLectureResourceUrl(curLastSourceOrder, curLastPageNum);
                        // The resource view is only switched when mLastQuestionId is -1.
                        if (mLastQuestionId == -1) {

                            if (lectureResourceUrl == null || lectureResourceUrl.get("resSubPath").isEmpty()) {
                                mBufferingLl.setVisibility(View.GONE);
                                ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_is_null);
                            }

                            // Event type 0 with no last source and no last page means there is
                            // nothing to restore. Loading is treated as finished without selecting
                            // a view.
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
                        // Polls once per second until one of two things holds. Either the push SDK
                        // flag in SPUtils is clear and there is no RTMP URL error, or a release
                        // has finished and a re-init was asked for after an RTMP URL error.
                        boolean sdkNotInUsed = !SPUtils.get("ne_push_sdk_inuse", false) &&
                                !mIsRtmpUrlError;

                        boolean requireReInit = mLiveStreamingReleaseFinished && mNeedReInitNELive && mIsRtmpUrlError;

                        if (sdkNotInUsed || requireReInit) {
                            // Both flags are cleared before startLive, so a second queued check
                            // cannot re-initialize again.
                            mNeedReInitNELive = false;
                            mLiveStreamingReleaseFinished = false;

                            if (requireReInit)
                                startLive(false);

                            // No command is recorded during a break. mLectureId must hold a
                            // decimal integer, or Integer.valueOf throws.
                            if (!mIsBreaking) {
                                CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId),
                                        System.currentTimeMillis(),
                                        synPlay.getLastCommand().getType(),
                                        synPlay.getLastCommand().getContent());
                            }

                            Log.e("LecturerLiveRoomActivity", "MSG_NE_INIT_CHECK_EXTERNAL handled");
                        } else {
                            mHandler.sendEmptyMessageDelayed(MSG_NE_INIT_CHECK_EXTERNAL, 1000);
                            Log.e("LecturerLiveRoomActivity", "send MSG_NE_INIT_CHECK_EXTERNAL");
                        }
                        break;
                    }
                    case MSG_SPEED_END: {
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
                        // The counter starts at 5 and is lowered before the test. Four arrivals
                        // retry and the fifth gives up.
                        mJoinRoomRetryTimes--;
                        if (mJoinRoomRetryTimes == 0) {
                            // Giving up cancels pending retries and the IM login timeout (1020),
                            // so neither can restart a join.
                            if (mHandler.hasMessages(MSG_JOIN_ROOM_RETRY))
                                mHandler.removeMessages(MSG_JOIN_ROOM_RETRY);

                            if (mHandler.hasMessages(1020))
                                mHandler.removeMessages(1020);

                            // Only a live session shows the failure dialog. A video session ends
                            // without one.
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
                            if (num > 0)
                                mSpeedDialog.setSpeedNum("当前网速为：" + num + "KB/s");
                        }
                        break;
                    }
                    case 2004: {                                   // 来电状态变化
                        mPhoneState = msg.arg1;
                        // On ringing, a live stream is released and the timer stopped, while a
                        // video stream is only paused. The return skips the idle handling below.
                        if (mPhoneState == TelephonyManager.CALL_STATE_RINGING) {
                            if (!mIsVideo) {
                                mIsNeedRelease = true;
                                releaseNELive();
                                // Counts interruptions of the live stream. It is reset to 0 once
                                // the stream is back on.
                                mNetworkCount++;
                            }
                            if (!mIsBreaking && !mIsVideo) {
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
                            return;
                        } else if (mPhoneState == TelephonyManager.CALL_STATE_IDLE) {
                            if (mIsVideo) {
                                mStartLiveBtn.setVisibility(View.GONE);
                                mPauseLiveBtn.setVisibility(View.VISIBLE);
                                // A break that has begun counting stays paused instead of resuming
                                // the video.
                                if (mIsBreaking && mBreakTime > 0) {
                                    mMicrophoneVoiceIv.setVisibility(View.GONE);

                                    videoStreamPause();
                                } else {

                                    videoStreamStart();
                                    mIsCount = true;
                                    mHandler.sendEmptyMessageDelayed(MSG_LIVE_TIME, 1000);
                                }
                            } else {
                                // The live stream can only restart after the previous release has
                                // finished.
                                if (mLiveStreamingReleaseFinished) {
                                    mNeedReInitNELive = false;
                                    mLiveStreamingReleaseFinished = false;

                                    startLive(false);

                                    if (m_liveStreamingOn) {
                                        // A break that has begun counting keeps audio paused after
                                        // the restart. A break flagged with no counted time is
                                        // reset, and the live timer resumes.
                                        if (mIsBreaking && mBreakTime > 0) {
                                            if (mLSMediaCapture != null)
                                                mLSMediaCapture.pauseAudioLiveStream();
                                            mMicrophoneVoiceIv.setVisibility(View.GONE);

                                            videoStreamPause();
                                        } else {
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
                                    // While the release is still running and the timer is stopped,
                                    // the idle state is handed back with what 2004. This case can
                                    // then run again later.
                                    if (!mIsCount) {
                                        PlayerMsgUtil.sendPlayPhoneMsg(
                                                mHandler,
                                                2004,
                                                mPhoneState
                                        );
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 1020: {                                   // IM登录超时
                        if (!mLoginIMCallbackReceived) {
                            Log.e("ddd", "loginIm timeout after 30s, retrying...");
                            // Clearing isJoinIM makes the retry 5 seconds later redo the full IM
                            // login rather than only the room join.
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
                        // A speed test runs speedNum rounds, 2 by default. Each result message
                        // uses up one round.
                        speedNum--;
                        String txt = (String) msg.obj;
                        Log.i("ddd", "txt:" + txt);
                        // Each "speed:" segment holds a number before the first comma and the
                        // first "k". It is divided by 8 for display, so 1024 becomes 128. parseInt
                        // throws if that part is not a plain integer.
                        String[] speed = txt.split("speed:");
                        if (speed.length > 0) {
                            for (int i = 1; i < speed.length; i++) {
                                String[] fields = speed[i].split(",");
                                if (!TextUtils.isEmpty(fields[0])) {
                                    String[] parts = fields[0].split("k");
                                    Log.i("ddd", "int:" + Integer.parseInt(parts[0].trim()));
                                    int pos = Integer.parseInt(parts[0].trim()) / 8;
                                    // endNum is the first value of the final round, and it is what
                                    // MSG_SPEED_END finally shows.
                                    if (speedNum == 0 && i == 1) {
                                        endNum = pos;
                                    }
                                    Message flushMsg = new Message();
                                    flushMsg.what = MSG_SPEED_FLUSH;
                                    flushMsg.arg1 = pos;
                                    // sandtime spaces display updates 1 second apart and keeps
                                    // growing across rounds. With three values per round, they
                                    // show at 0, 1 and 2 seconds, then at 3, 4 and 5 seconds for
                                    // the next round. It is reset only after the end message is
                                    // queued.
                                    mHandler.sendMessageDelayed(flushMsg, sandtime);
                                    sandtime += 1000;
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

                        // Each result stops the current measurement. A new one starts only while
                        // rounds remain; otherwise speedNum goes back to 2 for the next test.
                        mLSMediaCapture.stopSpeedCalc();
                        mSpeedCalcRunning = false;

                        if (speedNum > 0) {
                            if (mIsVideo) {
                                // A video session measures the video URL, and a live session
                                // measures the RTMP push URL.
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
                        if (mIsRtmpUrlError) {
                            mLLNetworkRemind.setVisibility(View.VISIBLE);
                            mNetworkRemindTV.setText(R.string.rtmp_url_error_remind);
                            Log.e("LecturerLiveRoomActivity", "processing MSG_RTMP_URL_ERROR_PROCESS_CHECK.....2");
                        }
                        break;
                    }
                    case 1111: {                                   // 资源下载进度检查
                        if (mDownloadService != null) {
                            // mCurLiveId must be a decimal integer. Polling goes on until progress
                            // reaches 100. If the service is not bound, the check is not re-posted
                            // and polling stops.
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

                    case 2001: {                                   // 上传成功
                        String objectKey = msg.getData().getString("objectKey");
                        String fileUrl = StringUtils.getBucketUrl(objectKey);

                        // mOverFlag 1 closes the live with the uploaded file, and any other value
                        // only stores the URL. The upload callback below follows the same rule.
                        if (mOverFlag == 1) {
                            doCloseLive(fileUrl);
                        } else {
                            setFileUrl(fileUrl);
                        }
                        break;
                    }
                    case 2002: {                                   // 停止直播失败
                        ToastUtil.showToast(mContext, "停止直播失败,请重试！");
                        mIsClosing = false;
                        // Resetting both flags lets the user try stopping the live again.
                        mIsRecording = true;
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        mIsRecording = true;
        isPause = false;
        bytes1 = new ArrayList<>();
        bytes2 = new ArrayList<>();
        wantShowTopOrBottom = true;

        mUploadResponse = new UploadEngine.FileUploadResponse() {
            @Override
            public void onFailure() {
                ToastUtil.showToast(mContext, "停止直播失败,请重试！");
                // Same reset as message 2002, so closing can be tried again.
                mIsClosing = false;
                mIsRecording = true;
            }

            @Override
            public void onSuccess(String objectKey, String fileUrl, long fileSize) {
                if (mOverFlag == 1) {
                    doCloseLive(fileUrl);
                } else {
                    setFileUrl(fileUrl);
                }
            }
        };

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("receiver", "接收到广播");
                String action = intent.getAction();
                if (action.equals(Constants.CHAT_MESSAGE_DELETE_ACTION)) {
                    // 聊天消息删除广播在此不处理
                    return;
                }
                // A downloaded resource is shown at once and loading is marked finished.
                if (action.equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                    String resSubPath = intent.getStringExtra(Constants.RES_SUB_PATH);
                    synPlay.selectView(resSubPath);
                    mBufferingLl.setVisibility(View.GONE);
                    mIsFinishDownload = true;
                } else if (action.equals(Constants.RESOURCE_EXIST)) {
                    mBufferingLl.setVisibility(View.GONE);
                    mIsFinishDownload = true;
                } else if (action.equals(Constants.RESOURCE_NO_EXIST)) {
                    // A missing resource shows buffering only in a live session. A video session
                    // keeps its current view.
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
                    IMMessgeBean message = (IMMessgeBean) intent.getSerializableExtra("message");
                    dealIMMessage(message);
                } else if (action.equals(Constants.IM_CUSTOM_MESSAGE)) {
                    IMMessgeBean message = (IMMessgeBean) intent.getSerializableExtra("message");
                    dealIMMessage(message);
                } else if (action.equals(Constants.IM_ON_FORCE_OFFLINE)) {
                    // Being forced offline triggers a fresh login. An expired signature ends in
                    // the failure dialog instead.
                    loginAndJoinIM();
                } else if (action.equals(Constants.IM_ON_USER_SIGEXPIRED)) {
                    showLiveFailedDialog();
                }
            }
        };

        mLoginIMCallbackReceived = false;
        mJoinGroupRetryCount = 0;

        mXmppThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop clears mIsNeedJoin after acting, so each request queues at most one
                // retry. The thread is only created here, not started.
                while (mXmppThreadFlag) {
                    if (mIsNeedJoin) {
                        // Without an updated member list, a room-join retry is queued 5 seconds
                        // later. Otherwise the room counts as joined.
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

        // Streaming starts closed and uninitialized, and the checks in the handler rely on these
        // defaults.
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

        mDownloadResServiceConnection = new ServiceConnection() {

            /**
             * 获取Binder,包括获取Service
             */
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
                // This screen turns off the service's download-progress prompts.
                mDownloadService.setNeedRemind(false);//不提示资源下载进度
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With the reference cleared, the download check (1111) stops polling.
                mDownloadService = null;
            }
        };
    }
}
