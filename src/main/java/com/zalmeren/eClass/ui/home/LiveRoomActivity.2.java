package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.ZGCommentBottomView;
import com.zalmeren.eClass.view.media.NEMediaController;
import com.zalmeren.eClass.view.media.NEVideoView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 直播间
 */
public class LiveRoomActivity extends BaseActivity implements View.OnClickListener,
        LandscapeChatContentView.MessageEventListener, ZGCommentBottomView.CommentBottomListener,
        NetWorkObservable.NetWorkObserver, NELivePlayer.OnCompletionListener, NELivePlayer.OnErrorListener,
        NELivePlayer.OnInfoListener, NELivePlayer.OnPreparedListener, LectureDetailFragment.SignupStateChangeListener,
        LectureQuestionsFragment.QuestionChangeListener, QuestionDetails.QuestionClickListener,
        LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {
    private final int MSG_NO_OPERATION = 1000;
    private final int MSG_LIVE_INFO_RECEIVED = 1002;
    private final int MSG_COUNT_DOWN = 1003;
    private final int MSG_RES_LIST_RECEIVED = 1004;
    private final int NO_SHOWING = 1;
    private final int SHOW_CHAT_CONTENT = 2;
    private final int SHOW_INPUT_MANAGER = 3;
    private final int SHOW_RES_DEFAULT_VALUE = -1;
    private final int MSG_NEPLAYER_PREPARED = 1010;
    private final int MSG_NEPLAYER_COMPLETION = 1011;
    private final int MSG_NEPLAYER_ERROR = 1012;
    private final int MSG_NEPLAYER_INFO = 1013;
    private final int MSG_NEPLAYER_QUEUE = 1014;
    private final int MSG_TEST_COUNT_DOWN = 1015;
    private final int MSG_JOIN_ROOM_RETRY = 1016;
    private final int MSG_OPERATE_CHATMESSAGE = 1017;
    private final int MSG_VIDEO_CONNECTING_COUNT_DOWN = 2001;
    /**
     * This is static, so the setting is shared by every instance of this activity.
     */
    public static boolean mEnableAudioQueueCheck = false;
    /**
     * This is the number of 701 info messages that marks a stream as failed while the queue check
     * is on.
     */
    public static int MAXIMUM_CRITICAL_VALUE_C1 = 3;

    /**
     * This counts down once per MSG_JOIN_ROOM_RETRY. The room join is given up when it reaches 0.
     */
    private int mJoinRoomRetryTimes = 5;//失败后重试次数
    private DownloadSourceService mDownloadService;
    private boolean mTeacherIsExist = false;
    private long mCurrentStreamTime;
    private MyVideoView mVideoView;
    private FrameLayout mFlChatContent;
    private String mCurLiveId;
    private boolean isTelLine;
    private int mCircleId;
    private String mLectureCoverUrl;
    private String mLectureId;
    private long mLectureRestTime;
    private int mPublicFlag;
    private int mSearchFlag;

    private ViewPager mViewPager;
    private LinearLayout mBufferingLl;
    private ImageView mPhotoIV;
    private LinearLayout mTestBackgroundLL;
    private TextView mTestCountDown;
    private ImageView mTestBgIV;
    NEMediaController mMediaController = null;
    NELivePlayer mMediaPlayer = null;
    /**
     * 使用硬解码
     */
    private boolean mHardware = false;

    /**
     * 开启后台播放音频
     */
    private boolean mEnableBackgroundPlay = true;
    private boolean pauseInBackgroud = false;
    private boolean mHasInitNEVideoView = false;
    private String mVideoUrl = "";
    private NEVideoView mNEVideoView;
    private long mTestRestTime;
    private int mC1 = 0;
    private int mC2 = 0;
    private int mC3 = 0;
    private boolean mFirstPullStreamingSucc = false;
    //重新开启直播标志
    private boolean mKeepPullStreamingFlag = false;
    //1:未播放 2:播放开始 3:播放成功 4:播放失败 5:已经断开
    private int mCurrentLiveState = 1;
    private boolean mIsNeedPlay = false;
    /**
     * 定时器
     */
    private Timer mTimer;
    /**
     * A value of 1 equals Configuration.ORIENTATION_PORTRAIT.
     */
    private int mCurrentOrientation = 1;
    private int mFlLectureRegionHeightPortrait = 210;
    private SynchronizePlay synPlay = new SynchronizePlay();
    private int mSignupFlag = 0;
    private int mJoinCircleFlag = 1;
    LectureDetailFragment mDetailFragment;
    private boolean mIsJoinMuc = false;
    private boolean isJoinIM = false;
    /**
     * A value of -1 means no source, page or question is waiting to be shown.
     */
    private int mNeedShowSourceId = -1;
    private int mNeedShowPageNum = -1;
    private long mNeedShowQuestionId = -1;
    private int mScreenwidth = 0;
    private int mLikeFlag = 0;
    private boolean isLikeBeing = false;
    private int mPraiseNum = 0;
    private String mFirstFlag = "1";
    private int mEventType = 0;
    private boolean mIsTesting = false;
    private boolean mNeedRefreshCover = false;
    private int seconds = 0;
    private boolean isLiveEnd = false;
    private boolean isExiting = false;
    private int mPersonNum = 0;
    private int mJoinNumber = 0;
    private boolean mIsUpdateMember = false;
    private int mShowType = 0;
    private boolean mIsVideo = false;
    private boolean mIsPrepared = false;

    private boolean mIsNeedPause = false;
    private long mCallBackTime = 500l;

    private List<IMMessgeBean> mOperateChatMsgList = new ArrayList<IMMessgeBean>();
    private List<IMMessgeBean> mAllChatMsgList = new ArrayList<IMMessgeBean>();
    private List<IMMessgeBean> mInsertChatMsgList = new ArrayList<IMMessgeBean>();
    private boolean mThreadFlag = true;
    private boolean mIsRemoving = false;
    private boolean mIsAdding = false;
    private boolean mIsHaveBroadcast = false;//是否有广播
    private boolean mIsNoStart = false;
    private boolean mIsNeedJoin = false;
    private boolean mXmppThreadFlag = true;
    private IMMessgeBean mLastIMMsg = null;
    private String mOrderId = "";
    private boolean mIsCheckOrdering = false;
    private boolean mIsSend = false;
    private String mCircleName = "";

    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
        @Override
        public void onShown() {
            // The video view is redrawn whenever the media controller appears.
            mVideoView.invalidate();
        }
    };
    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {
        @Override
        public void onHidden() {
        }
    };

    /**
     * Created with no Looper, this handler runs on the thread that builds the activity. Background
     * threads post to it so that view work happens there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEPLAYER_PREPARED:
                    // The timer is started only once, even if the player prepares again after a
                    // reconnect.
                    if (mTimer == null) {
                        startTime();
                    }

                    // Once playback is prepared, alarms for this lecture's reminders of type 2002
                    // are cancelled by id.
                    List<Remind> reminds = RemindDao.getInstance().queryByTypeAndLectureId(mLoginUser.getUserId(),
                            2002, mLectureId);

                    if (reminds != null && reminds.size() > 0) {
                        for (int i = 0; i < reminds.size(); i++) {
                            AlarmController.deleteAlarmById(LiveRoomActivity.this, reminds.get(i).getId());
                        }
                    }

                    mFirstPullStreamingSucc = true;
                    if (mEnableAudioQueueCheck) {
                        // All three counters restart at each successful prepare, so counts from an
                        // earlier session do not carry over.
                        mC1 = mC2 = mC3 = 0;
                        sendNEQueueCheckMsg();
                        Log.e("MSG_NEPLAYER_PREPARED: ", "sendNEQueueCheckMsg");
                    }
                    mCurrentLiveState = 3;
                    hideNetworkRemind();
                    if (mDetailFragment != null && mDetailFragment.isSignUpBarShowed()) {
                        clearCountdownMsg();
                        // Zeroing the rest time makes the next MSG_COUNT_DOWN decrement it to -1.
                        // That tick goes straight to the else branch, hiding the sign-up bar and
                        // starting playback.
                        mLectureRestTime = 0;
                        sendCountdownMsg();
                    }
                    break;
                case MSG_NEPLAYER_COMPLETION:
                    if (mKeepPullStreamingFlag) {
                        startLive();
                    } else {
                        mCurrentLiveState = 1;
                    }
                    break;
                case MSG_NEPLAYER_ERROR:
                    // On error the state returns to 1 before any restart. The restart happens only
                    // while mKeepPullStreamingFlag is set.
                    stopTimer();
                    mCurrentLiveState = 1;
                    if (mKeepPullStreamingFlag) {
                        startLive();
                    }
                    break;
                case MSG_NEPLAYER_INFO:
                    int playerMsg = msg.getData().getInt("NE_PLAYER_MSG");
                    Log.i("aaa", "playerMsg:" + playerMsg);
                    // With the queue check on, each 701 adds to mC1. The live state turns to 4
                    // only when the stream was at 3 or 5 and mC1 reaches
                    // MAXIMUM_CRITICAL_VALUE_C1. With the default of 3, that means three 701s with
                    // no 702 between them.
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
                case MSG_VIDEO_CONNECTING_COUNT_DOWN:
                    // Removing before re-posting keeps exactly one pending reconnect. The 30 s
                    // reconnect loop keeps running until it is removed somewhere else.
                    mHandler.removeMessages(MSG_VIDEO_CONNECTING_COUNT_DOWN);
                    mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CONNECTING_COUNT_DOWN, 30 * 1000);
                    // The old view is destroyed and the init flag cleared before initNELiveView,
                    // so a fresh view is built.
                    mNEVideoView.destroy();
                    mHasInitNEVideoView = false;
                    initNELiveView();
                    mCurrentLiveState = 1;
                    startLive();
                    break;
                case MSG_NO_OPERATION:
                    if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // In landscape the views are hidden only while the chat content is not
                        // visible.
                        if (mFlChatContent.getVisibility() != View.VISIBLE) {
                            hideLandscapeViews(NO_SHOWING);
                        }
                    } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        hidePortraitTopAndBottomLayout();
                    }
                    break;
                case 1020:
                    if (!mLoginIMCallbackReceived) {
                        Log.e("ddd", "loginIm timeout after 30s, retrying...");
                        // Clearing isJoinIM makes the scheduled retry take the full login path.
                        isJoinIM = false;
                        mHandler.sendEmptyMessageDelayed(MSG_JOIN_ROOM_RETRY, 5 * 1000);
                    }
                    break;
                case 1111:
                    if (mDownloadService != null) {
                        // mCurLiveId must hold a decimal integer string here, or Integer.valueOf
                        // throws.
                        int downloadProgress = mDownloadService.getLectureDownloadProgress(Integer.valueOf(mCurLiveId));
                        // The progress check keeps re-posting itself until progress reaches 100.
                        // It stops early if the service has disconnected.
                        if (downloadProgress >= 100) {
                            clearResDownloadCheckMsg();
                            Log.i("aaa", "live_percent:finish");
                        } else {
                            Log.i("aaa", "live_percent:" + String.valueOf(downloadProgress) + "%");
                            sendResDownloadCheckMsg();
                        }
                    }
                    break;
                case MSG_LIVE_INFO_RECEIVED:
                    // A mJoinCircleFlag of 0 shows the cover and the join-circle bar instead of
                    // joining IM.
                    if (mJoinCircleFlag == 0) {
                        mBufferingLl.setVisibility(View.GONE);
                        // The cover is reloaded at most once per request, because the flag is
                        // cleared first.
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

                        sendCountdownMsg();
                        loginAndJoinIM();

                    }
                    break;
                case 2004:
                    int ignoreData = msg.arg1;
                    // An arg1 of 1 pauses the stream and marks isTelLine. An arg1 of 0 resumes it,
                    // but never after the live has ended. Any other value does nothing.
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
                    // This is a pre-decrement, so a rest time of 1 reaches 0 on this tick and ends
                    // the countdown at once.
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
                        // While a question is waiting to be shown, the countdown ends without
                        // starting any playback.
                        if (mNeedShowQuestionId != -1) {
                            Log.e("MSG_COUNT_DOWN：", "   mNeedShowQuestionId  " + mNeedShowQuestionId);
                            break;
                        }
                        // Video lectures rebuild the view only when it is not already playing.
                        // Audio lectures restart only if the view was set up before.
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
                case MSG_RES_LIST_RECEIVED:
                    // A download task is added only when mSignupFlag is 1.
                    if (mSignupFlag == 1) {
                        if (synPlay != null) {
                            synPlay.addLectureDownloadTask();
                        }
                    }

                    // The checks run in order: a pending question, then event types, then rest
                    // time. The first match decides.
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
                        // A resource is shown only after the lecture has started, while a teacher
                        // is present, and when an event or a pending source or page exists.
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
                case MSG_TEST_COUNT_DOWN:
                    int showResSourceId = msg.arg1;
                    int showResPageNum = msg.arg2;
                    if (mTestRestTime > 0) {
                        mTestRestTime--;
                        TimeUtils timeUtils = new TimeUtils();
                        String strTime = timeUtils.time_long_to_hms_str(mTestRestTime - 28800 * 1000);
                        mTestCountDown.setText(strTime.substring(3));
                        // No tick is posted once the count reaches 0. The else branch then runs
                        // only for a message that arrives after the count is already 0.
                        if (mTestRestTime > 0) {
                            mHandler.sendEmptyMessageDelayed(MSG_TEST_COUNT_DOWN, 1000);
                        }
                        // Test data is refreshed whenever the decremented count is a multiple of
                        // 10. For example, from 25 the refreshes happen at 20, 10 and 0.
                        if (mTestRestTime % 10 == 0) {
                            getCurrenTestData();
                        }
                    } else {

                        // Ticks re-posted as empty messages carry arg1 and arg2 as 0, so they
                        // always take this branch. A different branch is taken only by a message
                        // posted with unequal arguments.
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
                    // The decrement comes before the test. Starting from 5, messages 1 to 4 retry
                    // and the fifth gives up, so there are four retries.
                    mJoinRoomRetryTimes--;
                    // On giving up, pending retries and the 1020 check are cleared so that no
                    // further attempt is made.
                    if (mJoinRoomRetryTimes == 0) {
                        if (mHandler.hasMessages(MSG_JOIN_ROOM_RETRY)) {
                            mHandler.removeMessages(MSG_JOIN_ROOM_RETRY);
                        }
                        if (mHandler.hasMessages(1020)) {
                            mHandler.removeMessages(1020);
                        }
                        // The failure dialog is shown only for non-video lectures.
                        if (!mIsVideo) {
                            showLiveFailedDialog();
                        }

                    } else {
                        // isJoinIM set means only the room login is repeated; otherwise the whole
                        // IM login and join runs again.
                        if (isJoinIM) {
                            loginIMRoom();
                        } else {
                            loginAndJoinIM();
                        }
                    }
                    break;
                case MSG_OPERATE_CHATMESSAGE:
                    // Only the head of the list is handled per message. An empty list ends
                    // handling without any action.
                    if (mOperateChatMsgList.size() == 0) {
                        return;
                    }
                    handleChatMsg(mOperateChatMsgList.get(0));
                    break;
            }

        }
    };

    // Releases queued chat messages in step with the stream time and merges newly inserted ones
    private Thread mThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // This spins without waiting until mThreadFlag is cleared.
            while (mThreadFlag) {
                if (mIsRemoving) {
                    int isAdd = 0;
                    while (mAllChatMsgList.size() > 0) {
                        Log.e("ccc", "realTime:" + mCurrentStreamTime + "----mediaTime:"
                                + mAllChatMsgList.get(0).getMediaTime() + "--type:" + mAllChatMsgList.get(0)
                                .getType());
                        long mediaTimeDValue = mAllChatMsgList.get(0).getMediaTime() - mCurrentStreamTime;
                        IMMessgeBean imMessageBean = mAllChatMsgList.get(0);
                        if (mLastIMMsg == null) {
                            isAdd = returnFirstAdd(mediaTimeDValue, imMessageBean);
                            // The loop goes on only while returnFirstAdd returns nonzero. Zero
                            // means the head message is not due yet.
                            if (isAdd != 0) {
                                continue;
                            }
                            break;
                        } else {
                            long timesendDValue = imMessageBean.getTimeSend() - mLastIMMsg.getTimeSend();
                            long timeMessageDValue = imMessageBean.getMediaTime() - mLastIMMsg.getMediaTime();
                            // Send times are compared in seconds and media times in milliseconds.
                            // For example, send times 100 then 102 and media times 5000 then 6500
                            // give 2 * 1000 - 1500 = 500, which is within the 1000 tolerance.
                            long timeDValue = timesendDValue * 1000 - timeMessageDValue;
                            // A message sent earlier than the last released one is dropped from
                            // the head, and the scan moves to the next.
                            if (timesendDValue < 0) {
                                mAllChatMsgList.remove(0);
                                continue;
                            }
                            // If media time went backwards, the message is judged against the
                            // stream clock alone, as for the first message.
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
                        // When the send-time and media-time gaps differ by more than 1000, the
                        // message stays at the head and this pass ends.
                        break;
                    }
                    // One MSG_OPERATE_CHATMESSAGE is posted per pass, not one per released
                    // message.
                    if (isAdd > 0) {
                        mHandler.sendEmptyMessage(MSG_OPERATE_CHATMESSAGE);
                    }
                    // Inserts queued during a removing pass are merged only after that pass ends.
                    mIsRemoving = false;
                    if (mInsertChatMsgList.size() > 0) {
                        mIsAdding = true;
                    }
                } else if (mIsAdding) {
                    if (mInsertChatMsgList.size() > 0) {
                        for (int i = 0; i < mInsertChatMsgList.size(); i++) {
                            // A new removing request stops the merge part-way, so releasing takes
                            // precedence over inserting.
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
    });

    private boolean mLoginIMCallbackReceived = false;
    private int mJoinGroupRetryCount = 0;

    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A null service makes the progress poll skip its check.
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
            // The binder is cast to SourceServiceBinder, so the bound service must return that
            // type.
            mDownloadService.setNeedRemind(false);
        }
    };
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                String resourcePath = intent.getStringExtra(Constants.RES_SUB_PATH);
                Log.e("RESOURCE_DOWNLOAD_ACTION ",resourcePath);
                synPlay.selectView(resourcePath);
                mBufferingLl.setVisibility(View.GONE);
            } else if (intent.getAction().equals(Constants.RESOURCE_EXIST)) {
                mBufferingLl.setVisibility(View.GONE);
            } else if (intent.getAction().equals(Constants.RESOURCE_NO_EXIST)) {
                // The buffering view is shown for missing resources only in non-video lectures.
                if (!mIsVideo){
                    mBufferingLl.setVisibility(View.VISIBLE);
                }

            } else if (intent.getAction().equals(Constants.RESOURCE_PATH_NO_EXIST)) {
                mBufferingLl.setVisibility(View.GONE);
                if (!mIsVideo) {
                    ToastUtil.showToast(LiveRoomActivity.this, R.string.get_resources_is_null);
                }

            } else if (intent.getAction().equals(Constants.APPLY_JOIN_CIRCLE_SUCCESS)) {
                // This repeats the mJoinCircleFlag == 1 path and also restarts the stream if the
                // view already exists.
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
                // Text and custom IM messages go through the same handler.
                IMMessgeBean imMessageBean = (IMMessgeBean) intent.getSerializableExtra("message");
                dealIMMessage(imMessageBean);
            } else if (intent.getAction().equals(Constants.IM_CUSTOM_MESSAGE)) {
                IMMessgeBean imMessageBean = (IMMessgeBean) intent.getSerializableExtra("message");
                dealIMMessage(imMessageBean);
            } else if (intent.getAction().equals(Constants.IM_MESSAGE_STATE_UPDATE)) {
                String messageId = intent.getStringExtra("msgId");
                int state = intent.getIntExtra("messageState", 0);
                onIMMessageSendStateChange(state, messageId);
            } else if (intent.getAction().equals(Constants.IM_ON_FORCE_OFFLINE)) {
                loginAndJoinIM();
            } else if (intent.getAction().equals(Constants.IM_ON_USER_SIGEXPIRED)) {
                showLiveFailedDialog();
            }
        }
    };

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            // If the extra is absent, messageId defaults to -1.
            long messageId = intent.getLongExtra("messageId", -1);
            if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    if (type == 1001) {
                        PushMessage pm = PushMessageDao.getInstance().queryByMessageId
                                (messageId);
                        if (pm != null) {
                            // The sender id is compared as a string against the circle id.
                            if (pm.getFromUserId().equals
                                    (String.valueOf(mCircleId))) {
                                getLiveInfo();
                            }
                        }
                    } else if (type == 1004) {
                        // Removal from the circle is acted on unless the lecture has both
                        // mSearchFlag and mPublicFlag set to 1.
                        if (mSearchFlag != 1 || mPublicFlag != 1) {
                            PushMessage pm = PushMessageDao.getInstance().queryByMessageId
                                    (messageId);
                            if (pm != null) {
                                if (pm.getFromUserId().equals
                                        (String.valueOf(mCircleId))) {
                                    ToastUtil.showToast(mContext, getString(R.string.delete_member_from_circle));
                                    // Only a non-observer with mIsUpdateMember set leaves the room
                                    // and updates membership. Everyone else just quits the live.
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

    // Retries joining the room while a join is pending
    private Thread mXmppThread = new Thread(new Runnable() {

        @Override
        public void run() {
            while (mXmppThreadFlag) {
                if (mIsNeedJoin) {
                    // Each join request posts a single delayed retry, because the flag is cleared
                    // right after.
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
    private boolean isDealStartMsg = false;
    private int mMinId = 0;
    private int CHAT_MSG_PAGE_SIZE = 20;
    private boolean mHasMoreData = true;

}
