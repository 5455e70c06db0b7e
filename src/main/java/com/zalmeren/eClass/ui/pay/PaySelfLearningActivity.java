package com.zalmeren.eClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.adapter.BelongCircleAdapter;
import com.zalmeren.eClass.adapter.BelongTopicAdapter;
import com.zalmeren.eClass.bean.CommentInfo;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.Topic;
import com.zalmeren.eClass.bean.message.SharedJumpInfo;
import com.zalmeren.eClass.dataType.ResourceType;
import com.zalmeren.eClass.dataType.ScriptCommandType;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.QuestionDetails;
import com.zalmeren.eClass.ui.home.WxShareWindow;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.util.PlayerMsgUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.view.FadeInTextView;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;
import com.zalmeren.eClass.view.StarBar;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for the player bar, the question panel, both script downloaders and
 * the test dialog, so all their callbacks land on this one object and drive the same handler and
 * fields.
 */
public class PaySelfLearningActivity extends BaseActivity implements View.OnClickListener,
        SelfLearningPlayerBarView.SelfLearningPlayerBarListener,
        QuestionDetails.QuestionClickListener, SimpleDownloader.SimpleDownloaderListener,
        TestWebDialog.DialogListener, OssService.OssDownloaderListener{
    private TextView mLectureNameTv;
    private TextView mSaleInfoTv;
    private TextView mJoinLikeNumTv;
    private LinearLayout mCommentLl;
    private StarBar mGradeSb;
    private TextView mCommentGradeTv;
    private TextView mWatchCommentTv;
    private WebView mLectureInfoWv;
    private CircleImageView mAvatarImgCiv;
    private TextView mTeacherTruenameTv;
    private ImageView mApproveUserIv;
    private WebView mTeacherInfoWv;
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private MyListView mBelongCirclesLv;
    private LinearLayout mBelongCircleLl;
    private MyListView mBelongTopicsLv;
    private LinearLayout mBelongTopicLl;
    private FrameLayout mTopFl;
    private LinearLayout mBottomLl;
    private LinearLayout mPayFavoriteLl;
    private ImageView mFavoriteIv;
    private LinearLayout mPayShareLl;
    private LinearLayout mPayPresentLl;
    private TextView mBuyMoneyTv;
    private RelativeLayout mBuyHintRl;
    private TextView mFreeTimeTv;
    private TextView mBuyTv;
    private MyVideoView mVideoView;
    private ImageView mFullIV;
    private QuestionDetails mQuestionDetails;
    private LinearLayout mActionBarLL;
    private ImageView mPhotoIV;
    private ImageButton mStartBtn;
    private SelfLearningPlayerBarView mPlayerBar;
    private boolean mForegroundLearning;
    /**
     * Length of a roll-call countdown in seconds; onRoll copies it into mRollCounts, which message
     * 1010 lowers once per second.
     */
    private int mRollTotalTime = 15;
    /**
     * Each value is a roll-call time in whole seconds from lecture start, filled by rollTime one
     * per interval; index i belongs to roll number i + 1, which is why callers read index
     * mActTimes - 1.
     */
    private List<Integer> mRollLearningTime = new ArrayList<>();//播放学习时间点
    /**
     * Set while an add-roll request is in flight, so a second tap or an automatic report cannot
     * send a duplicate.
     */
    private boolean mIsRolling = false;
    /**
     * Set while a reset-time request is in flight; resetTime also refuses to run while a roll
     * report is pending.
     */
    private boolean mIsReseting = false;
    /**
     * Whole lecture length in seconds, rounded up from the script's millisecond span in
     * startSelfLearning.
     */
    private int mTotalTimeSec;
    private FrameLayout mMissRollFl;
    private TextView mTipsTv;
    private TextView mContinuePlayTv;
    private Toast mToast;
    private ImageView mBackBtn;
    private ImageView mShareBtn;
    //自主学习缓冲视图
    private LinearLayout mBufferingLl;
    private FrameLayout mErrorLayout;
    private TextView mErrorContentTv;
    private FrameLayout mFlSelflearning;
    private int mScreenwidth;
    /**
     * Percentage shifts that rollTime applies to each roll window inside its interval: with -30
     * and 0 a window runs from 70% to 100% of the interval.
     */
    private int leftOffset = -30;
    private int rightOffset = 0;

    private FrameLayout mUserWifiFl;
    private TextView mGoOnPlay;
    private Button mPlayRetry;
    private LinearLayout mRollLl;
    private TextView mRollCountsTv;
    private Button mRollBtn;
    /**
     * Seconds left in the current roll-call countdown; below zero the roll counts as missed.
     */
    private int mRollCounts;
    /**
     * Roll-call interval in minutes from the server; zero or less turns roll calls and the seek
     * limit off.
     */
    private int mRollFreq;
    /**
     * Furthest position, in milliseconds, the user may drag to while roll calls are enforced; roll
     * reports, resets and the end of play raise or reset it.
     */
    private int mMaxLearningTime;
    private LinearLayout mFriendlyHintLl;
    private TextView mHintTitleTv;
    private FadeInTextView mHintContentTv;
    private TextView mHintCloseTv;
    private CountDownTimer mCountDownTimer;
    /**
     * Progress at the start of a drag, restored by onStopTrackingTouch when the drag goes past the
     * allowed limit.
     */
    private int mStartTrackingPos = 0;
    private static final long HINT_COUNT_DONW_TIME = 30 * 1000;
    /**
     * Id of the last test opened, so the same script entry does not open its test twice in a row.
     */
    private String mExamId;
    private TestWebDialog testWebDialog;
    /**
     * Free trial length in seconds from the server; zero blocks playback and startSelfLearning
     * clamps it to the lecture length.
     */
    private int mFreeTime;
    /**
     * recordContent and recordType hold the script entry the next MESSAGE_SCRIPT_REPLAY will run;
     * locateResource, sendScriptReplayCmd and the replay handler load it one step ahead.
     */
    private String recordContent;
    private int recordType;
    /**
     * Becomes true once the trial has run out, so onFreeFinish acts only once; it is cleared
     * whenever playback restarts.
     */
    private boolean isFreeTimeFinish;

    // 购买或下载所需数据
    private String mLectureCoverUrl;
    private double mPrice;
    private double mPromotionPrice;
    private String mLectureTitle;
    private String mLectureDesc;
    private String mLectureId;
    /**
     * Goods id of the lecture, compared with the id carried by a payment-result broadcast.
     */
    private long mGoodsId;
    private int mCircleId;
    private int mSearchFlag;
    /**
     * When both mSearchFlag and mPublicFlag are 1 the lecture is public and searchable: sharing
     * opens directly, roll calls are skipped and circle removal does not close the screen.
     */
    private int mPublicFlag;

    private WxShareWindow mWxShareWindow;
    private SharePointDialog mPointDialog;
    private boolean mFavoriteFlag;
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll;
    private boolean isMyLecture;
    private boolean isFromCache;
    /**
     * Last push message parsed by parseMsgToJson; makePushMsgRead reads it right after a
     * successful parse.
     */
    private JSONObject mPushJson;
    /**
     * lastTime, currentTime and time are script times in milliseconds; time is the delay before
     * the pending entry runs, the gap between its time and the previous one.
     */
    private Long lastTime = 0L;
    private Long currentTime = 0L;
    private Long time = 0L;
    /**
     * Parsed script: each entry has "type", "content" and "time" in milliseconds, and the binary
     * search in locateResPositionRecursive relies on entries being ordered by time.
     */
    private JSONArray jsonArray = null;
    /**
     * Index of the pending script entry in jsonArray.
     */
    private int position = 0;

    /**
     * Codes for messages handled by mHandler; the buffering, error and phone-state codes come from
     * SynchronizePlay instead.
     */
    private static final int MESSAGE_SCRIPT_DOWNLOADED = 1000;
    private static final int MESSAGE_SCRIPT_DL_FAILED = 1002;
    private static final int MESSAGE_SCRIPT_REPLAY = 1004;
    private static final int MESSAGE_NO_OPERATION = 1006;
    public static final int MSG_DOWNLOAD_PROGRESS_CEHCK = 1007;
    private static final int MESSAGE_TRACK_REPLAY = 1008;
    private static final int MESSAGE_PLAY_END = 1009;
    private static final int MESSAGE_ROLL_COUNT_1010 = 1010;
    private static final int REQUEST_CODE_SEND_PAY_RESULT = 2;

    /**
     * The "ver" value of the script file, empty for a script that is a bare array; "2.1", "2.0"
     * and the rest decide how track times and resource ids are read.
     */
    private String mScriptVer = "";
    /**
     * One JSON object per audio track with startTime, endTime and duration in milliseconds plus
     * savePath and url; built by addTrackToArray and adjusted by resetTrackArrary and
     * startSelfLearning.
     */
    private JSONArray mTrackArray = null;
    /**
     * Index of the track to play next and of the track now loaded into mMediaPlayer; -1 means
     * none.
     */
    private int mNextTrackIndex = -1;
    private int mCurTrackIndex = -1;
    /**
     * Start times of the next and current track, and the delay in milliseconds before the next
     * track message fires.
     */
    private Long mNextTrackStartTime = 0L;
    private Long mCurTrackStartTime = 0L;
    private Long mTrackMsgDelayTime = 0L;
    private static final String TAG = "SLA_XYF";
    private boolean isDownLoadBgMusic;
    private boolean isCheckBgMusicPlay;
    // 自主学习恢复位置索引
    private int mLearningTime = 0;
    private boolean mIsScriptParsed = false;
    // 支持自主学习的音轨
    private boolean mSelfLearningIncludeTrack = true;
    // 是否已经点击“开始学习”或暂停后点击“继续播放”
    private boolean mIsSelfLearningStarted = false;
    // 网络连接问题，资源无法下载
    private boolean mIsIOError = false;
    /**
     * Track indices saved when setting a data source throws IOException, so the retry message
     * replays the same switch.
     */
    private int mIOCurIndex;
    private int mIONextIndex;
    // 获取直播间相关数据
    private RecordInfoResult mRecordInfo;
    // 资源下载服务
    private DownloadSourceService mDownloadService;
    private boolean mDownloadServiceBind;
    private boolean mNeedResumeSelfLearning = false;
    // 播放完成
    private boolean mIsSelfLearningPlayEnd = false;
    /**
     * Zero blocks the start button with a join-circle prompt; getRecordInfo and the join broadcast
     * set it.
     */
    private int mJoinCircleFlag = 1;
    // 当前是否为全屏播放
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    // 音轨播放器实例
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    // 与直播同步类
    private SynchronizePlay synPlay = new SynchronizePlay();
    /**
     * Video position captured when playback is paused or stopped.
     */
    int mPausedPosition = -1;
    // 是否是进入app后的资源下载
    private boolean isFirstThreadStateStop = false;
    // 视频是否已经开始下载
    private boolean isDownloadSourceStarted = false;
    // 视频对应的资源是否已经请求
    private boolean isLoadLectureInfo = false;
    /**
     * 音轨缓冲标志
     */
    private boolean mTrackBufferingFlag = false;

    /**
     * 视频缓冲标志
     */
    private boolean mResBufferingFlag = false;
    private boolean mManageType;
    /**
     * 音轨播放地址
     */
    private String mTrackPlayUrl = "";

    /**
     * Offset in milliseconds into the current track where playback should resume once the player
     * is ready.
     */
    private int mTrackSeekPosition = 0;
    /**
     * Whether the track should start playing after prepare or seek, rather than stay paused at the
     * seek position.
     */
    private boolean mTrackAutoPlayFlag = false;
    /**
     * True only between onPrepared and the next reset, so seeks are run directly only on a
     * prepared player.
     */
    private boolean mTrackPrepareFlag = false;
    /**
     * Marks a seek asked for before the player was prepared; onPrepared runs it then.
     */
    private boolean mTrackDelayProcessFlag = false;
    /**
     * From the server; false means the user may not skip ahead of the allowed limit while roll
     * calls apply.
     */
    private boolean mJumpStudy = true;
    /**
     * Number of the current roll call, counted from 1; used as an index of mRollLearningTime after
     * subtracting one.
     */
    private int mActTimes;
    /**
     * Per-live download directory; the script goes under a "-1000" subfolder and tracks under
     * "-2000".
     */
    private String mSavePath;
    private SimpleDownloader mScriptDownloader;
    private String mScriptFilePath;
    private CircleInviteDialog mDialog;
    private List<LectureSource> mSourceList;
    private String mCurLiveId;
    /**
     * Background music volume as a percent, 0 to 100, turned into a 0.0 to 1.0 player volume.
     */
    private int mVolume;
    private MediaPlayer mBgMediaPlayer;
    /**
     * Background music id; only values above zero make the music methods do anything.
     */
    private int mAudioId;
    private String mCircleName;

    /**
     * Reacts to download-service broadcasts and to the join-circle result, keeping the player, the
     * mobile-network hint and the download state in step.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            Log.d("wang", "接收到广播");
            // A finished download of a file that is not .mp4 or .flv ends resource buffering here;
            // video files are not handled by this broadcast.
            if (arg1.getAction().equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                String subPath = arg1.getStringExtra(Constants.RES_SUB_PATH);
                String fileSuffix = FileUtil.getFileSuffix(subPath);
                Log.e("SLA_XYF",subPath + "  suffix: " + fileSuffix);
                if (!fileSuffix.equalsIgnoreCase(".mp4") && !fileSuffix.equalsIgnoreCase(".flv")) {
                    PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 1);
                }
            } else if (arg1.getAction().equals(Constants.APPLY_JOIN_CIRCLE_SUCCESS)) {
                mJoinCircleFlag = 1;
                if (SystemUtil.getNetworkType(PaySelfLearningActivity.this)
                        == ConnectivityManager.TYPE_WIFI
                        || SPUtils.get("is_allow_use_mobile_network",
                        false)) {
                    // The service thread is started only if stopped or held for Wi-Fi, and
                    // isFirstThreadStateStop records that it was started here so it can be stopped
                    // again once the download is complete off Wi-Fi.
                    if (mDownloadService.getThreadState() == DownloadSourceService.THREAD_STATE_STOPPED
                            || mDownloadService.getThreadState() == DownloadSourceService.THREAD_STATE_NO_WIFI) {
                        isFirstThreadStateStop = true;
                        mDownloadService.startWorkThread();
                    }
                    downloadSource();
                } else {
                    mUserWifiFl.setVisibility(View.VISIBLE);
                }
            } else if (arg1.getAction().equals(Constants.DOWNLOAD_AUTO_STOP)) {// 通知UI
                if (mUserWifiFl.getVisibility() == View.GONE) {
                    mUserWifiFl.setVisibility(View.VISIBLE);
                    // Playing means started and the start button already hidden.
                    if (mIsSelfLearningStarted && mStartBtn.getVisibility() == View.GONE) {
                        mPlayerBar.stopPlayerBar();
                        pausePalyBgMusic();
                        showTopAndHideBottomLayout();
                        doPauseSelflearning(mIsSelfLearningPlayEnd);
                    }
                }
            } else if (arg1.getAction().equals(Constants.DOWNLOAD_WIFI_START)) {
                if (mUserWifiFl.getVisibility() == View.VISIBLE) {
                    mUserWifiFl.setVisibility(View.GONE);
                    if (!isDownloadSourceStarted) {
                        if (!isLoadLectureInfo){
                            mPlayRetry.setVisibility(View.GONE);
                            getSource();
                        } else {
                            downloadSource();
                        }
                    }
                    // Resume only a session that was paused mid-lecture, not one waiting on the
                    // start button or the hint overlay.
                    if (!mIsSelfLearningStarted && mStartBtn.getVisibility() == View.GONE
                            && mFriendlyHintLl.getVisibility() == View.GONE) {
                        doStartSelflearning();
                    }
                }
            }
        }
    };

    /**
     * Main timing engine of the screen; each case below reads and writes the shared playback
     * fields, and most paths schedule their own next message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The script file is on disk: show the start button and parse it, so
                // startSelfLearning can pass its script check.
                case MESSAGE_SCRIPT_DOWNLOADED:
                    mStartBtn.setVisibility(View.VISIBLE);
                    removeMessages(MESSAGE_SCRIPT_DOWNLOADED);
                    if (!StringUtils.isEmpty(mScriptFilePath))
                        mIsScriptParsed = parseScriptTxt(FileUtil.readFile(mScriptFilePath));
                    break;

                // Removes a partly written script so the next check downloads it again rather than
                // reading a truncated file.
                case MESSAGE_SCRIPT_DL_FAILED:
                    removeMessages(MESSAGE_SCRIPT_DL_FAILED);
                    // try to delete the partial downloaded file
                    File file = new File(mScriptFilePath);
                    if (file.exists())
                        file.delete();
                    break;

                // Runs the pending script entry, then loads the following one and reposts itself
                // after the gap between their times; an END entry hands over to MESSAGE_PLAY_END
                // instead.
                case MESSAGE_SCRIPT_REPLAY:
                    try {
                        if (recordType == ScriptCommandType.TYPE_END) {
                            mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
                            return;
                        } else {
                            doScriptReplay(recordType, recordContent);
                            // Once the last entry has run, reading position throws, the exception
                            // is caught and the length check below ends the chain.
                            position++;
                            String str = jsonArray.get(position).toString();
                            Log.e("mjnData" + String.valueOf(position), str);
                            recordType = jsonArray.getJSONObject(position).getInt("type");
                            recordContent = jsonArray.getJSONObject(position).getString("content");
                            // Example: entries at 4000 and 9000 ms give time = 5000, so the next
                            // entry runs 5 seconds later.
                            lastTime = currentTime;
                            currentTime = jsonArray.getJSONObject(position).getLong("time");
                            time = currentTime - lastTime;
                            Log.e("waiting time ", time + " switch time: " + TimeUtils.secToTime(time.intValue()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //控制回放节奏
                    if (position >= jsonArray.length()) {
                        removeMessages(MESSAGE_SCRIPT_REPLAY);
                    } else {
                        Message message = mHandler.obtainMessage(MESSAGE_SCRIPT_REPLAY);
                        mHandler.sendMessageDelayed(message, time);
                    }
                    break;

                // Five seconds without a touch hides the header and player bar.
                case MESSAGE_NO_OPERATION:
                    removeMessages(MESSAGE_NO_OPERATION);
                    hideTopAndBottomLayout();
                    break;

                // Polls the lecture download once a second, waiting first for SynchronizePlay to
                // finish its update check.
                case MSG_DOWNLOAD_PROGRESS_CEHCK:
                    if (!synPlay.updateCheckCompeleted()) {
                        Log.e(TAG, "wait updateCheckCompeleted() return true");
                        sendResDownloadCheckMsg();
                        break;
                    }
                    if (mDownloadService != null) {
                        // At 100% the reminder is turned off and polling stops; the service thread
                        // is stopped only if this screen started it and the device is not on
                        // Wi-Fi.
                        if (mDownloadService.getLectureDownloadProgress(Integer.valueOf(mCurLiveId)) >= 100) {
                            mDownloadService.setNeedRemind(false);
                            clearResDownloadCheckMsg();
                            if (isFirstThreadStateStop
                                    && SystemUtil.getNetworkType(PaySelfLearningActivity.this) != ConnectivityManager.TYPE_WIFI) {
                                mDownloadService.stopWorkThread();
                            }
                        } else {
                            sendResDownloadCheckMsg();
                        }
                    }
                    break;

                // Either player ran short of data: freeze the script, the track schedule, the bar
                // timer and background music until a matching buffering-end message.
                case SynchronizePlay.MESSAGE_BUFFERING_START:
                    removeMessages(MESSAGE_SCRIPT_REPLAY);
                    if (mSelfLearningIncludeTrack) {
                        removeMessages(MESSAGE_TRACK_REPLAY);
                    }
                    mPlayerBar.stopPlayerBarTimer();
                    pausePalyBgMusic();
                    // arg1 says which side is buffering, 1 for the resource player and 2 for the
                    // audio track; arg2 is seconds the resource side skipped, added to the bar so
                    // the clock keeps pace.
                    int type = msg.arg1;
                    int seconds = msg.arg2;
                    if (seconds > 0) {
                        mPlayerBar.setProgress(mPlayerBar.getProgress() + seconds * 1000);
                        Log.e(TAG, "skiped seconds "+seconds);
                    }
                    // Each side pauses the other player, so the track and the resource stay in
                    // step while one of them buffers.
                    if (type == 1) {
                        mResBufferingFlag = true;
                        Log.e(TAG, "...buffering start.....res");
                        if (mSelfLearningIncludeTrack) {
                            if(mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                            }
                        }
                    } else if (type == 2) {
                        mTrackBufferingFlag = true;
                        Log.e(TAG, "...buffering start.....track");
                        if(mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                    }

                    mBufferingLl.setVisibility(View.VISIBLE);
                    break;

                // A buffering-end with neither flag set only clears the overlays; otherwise it
                // clears the flag named by arg1 and resumes once both are clear.
                case SynchronizePlay.MESSAGE_BUFFERING_END:
                    if (!mResBufferingFlag && !mTrackBufferingFlag) {
                        mBufferingLl.setVisibility(View.GONE);
                        if (mErrorLayout.getVisibility() != View.GONE) {
                            mErrorLayout.setVisibility(View.GONE);
                        }
                        break;
                    }
                    type = msg.arg1;
                    if (type == 1) {
                        mResBufferingFlag = false;
                        Log.e(TAG, "...buffering end.....res");
                    } else if (type == 2) {
                        mTrackBufferingFlag = false;
                        Log.e(TAG, "...buffering end.....track");
                    }
                    // Both sides are ready: restart the clock and background music, re-run the
                    // script at the current bar position and seek the track to match.
                    if (!mResBufferingFlag && !mTrackBufferingFlag) {
                        if (mErrorLayout.getVisibility() != View.GONE) {
                            mErrorLayout.setVisibility(View.GONE);
                        }
                        if (mIsSelfLearningStarted) {
                            mPlayerBar.startPlayerBarTimer();
                            startPlayBgMusic();
                        }
                        // locateResource may pull the position back to the start of a pending test
                        // entry, so the bar is corrected to the value it returns.
                        int progress = mPlayerBar.getProgress();
                        int newProgress = locateResource(progress, mIsSelfLearningStarted);
                        if (progress != newProgress) {
                            mPlayerBar.setProgress(newProgress);
                        }
                        // A bar parked exactly at the trial limit with the trial not yet flagged
                        // restarts from zero; e.g. mFreeTime 60 and progress 60000 to 60999 both
                        // match, since progress is divided as integers.
                        if(progress/1000 == mFreeTime && !isFreeTimeFinish ){
                            mPlayerBar.setProgress(0);
                            newProgress=0;
                        }
                        // The track is sought to the same position the script now uses.
                        if (mSelfLearningIncludeTrack) {
                            audioTrackSeek(newProgress, mIsSelfLearningStarted);
                        }
                        mBufferingLl.setVisibility(View.GONE);
                        // A clean restart resets the retry count, so the next error gets its
                        // automatic retry again.
                        mRetryNum = 0;
                    }
                    break;

                // A player reported an error: stop every clock and schedule, show the header and
                // clear the buffering spinner.
                case SynchronizePlay.MESSAGE_PLAY_ERROR:
                    mPlayerBar.stopPlayerBarTimer();
                    pausePalyBgMusic();
                    mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                    }
                    clearNoOperationMsg();
                    showTopAndHideBottomLayout();
                    if (mBufferingLl.getVisibility() == View.VISIBLE) {
                        mBufferingLl.setVisibility(View.GONE);
                    }
                    // Errors while the start button shows are only cleaned up; a running session
                    // marks the failing side as buffering so nothing resumes until it recovers.
                    if (mStartBtn.getVisibility() != View.VISIBLE) {
                        type = msg.arg1;
                        if (type == 1) {
                            mResBufferingFlag = true;
                            Log.e(TAG, "...audio player occurs error");
                        } else if (type == 2) {
                            mTrackBufferingFlag = true;
                            Log.e(TAG, "...video player occurs error");
                        }

                        // The first error after a good restart triggers one automatic retry; a
                        // second one shows a message chosen by the code in arg2, unless the trial
                        // has already ended.
                        if(!isFreeTimeFinish) {
                            if (mRetryNum != 1) {
                                // media stream相关异常,自主学习自动重试一次
                                mRetryNum++;
                                playRetry();
                            } else {
                                type = msg.arg2;
                                if (type == -4001) { // media stream相关异常
                                    mErrorContentTv.setText(getString(R.string.audio_decode_error));
                                } else if (type == -2001) { // media stream相关异常
                                    mErrorContentTv.setText(getString(R.string.audio_open_error));
                                } else if (type == -5001) { // media stream相关异常
                                    mErrorContentTv.setText(getString(R.string.audio_render_error));
                                } else if (type == -1004) { // 缓冲区超过设定的保护时间，check网络情况
                                    mErrorContentTv.setText(getString(R.string.buffering_error));
                                } else if (type == -1001) { // http网络异常
                                    mErrorContentTv.setText(getString(R.string.http_connect_error));
                                } else if (type == -1002) {// rtmp连接异常
                                    mErrorContentTv.setText(getString(R.string.rtmp_connect_error));
                                } else if (type == -3001) { // stream地址为空
                                    mErrorContentTv.setText(getString(R.string.stream_is_null));
                                } else if (type == -1003) { // stream解析异常
                                    mErrorContentTv.setText(getString(R.string.stream_parse_error));
                                } else if (type == -10000) { // 未知错误
                                    mErrorContentTv.setText(getString(R.string.unknown_error));
                                } else if (type == -4002) { // media stream相关异常
                                    mErrorContentTv.setText(getString(R.string.video_decode_error));
                                } else if (type == -2002) { // media stream相关异常
                                    mErrorContentTv.setText(getString(R.string.video_open_error));
                                } else { // 未知错误
                                    mErrorContentTv.setText(getString(R.string.selflearning_play_error_msg));
                                }

                                mErrorLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;

                // arg1 1 pauses a running session and notes that it must resume; arg1 0 resumes it
                // unless play has ended or the missed-roll overlay is up.
                case SynchronizePlay.MESSAGE_PHONE_STATE:
                    type = msg.arg1;
                    if (type == 1) {
                        if (mIsSelfLearningStarted) {
                            mNeedResumeSelfLearning = true;
                            mPlayerBar.doPlayerBarStop();
                            pausePalyBgMusic();
                        }
                    } else if (type == 0) {
                        if (mNeedResumeSelfLearning && !mIsSelfLearningPlayEnd
                                && mMissRollFl.getVisibility() == View.GONE) {
                            mNeedResumeSelfLearning = false;
                            mPlayerBar.doPlayerBarStart();
                            startPlayBgMusic();
                        }
                    }
                    break;

                // Plays the track at mNextTrackIndex and schedules the one after it; nothing
                // happens with no tracks or when no next track is pending.
                case MESSAGE_TRACK_REPLAY:
                    if (mTrackArray == null || mTrackArray.length() == 0) {
                        break;
                    }

                    if (mNextTrackIndex == -1) {
                        break;
                    }
                    // After a failed data source, the saved indices are restored so the same
                    // switch is tried again.
                    if (mIsIOError) {
                        mNextTrackIndex = mIONextIndex;
                        mCurTrackIndex = mIOCurIndex;
                    }
                    mTrackSeekPosition = 0;
                    mTrackAutoPlayFlag = true;
                    try {
                        // No pending switch, or the next track is the one already loaded, so the
                        // current player just resumes.
                        if (mNextTrackIndex < 0 || mCurTrackIndex == mNextTrackIndex) {
                            mMediaPlayer.start();
                        } else {
                            String localSavePath = "";
                            String url = "";
                            try {
                                localSavePath = mTrackArray.getJSONObject(mNextTrackIndex)
                                        .getString("savePath");
                                mCurTrackStartTime = mTrackArray.getJSONObject(mNextTrackIndex)
                                        .getLong("startTime");
                                url = mTrackArray.getJSONObject(mNextTrackIndex)
                                        .getString("url");
                                // Object-storage URLs are mapped to their CDN path before being
                                // played.
                                if (url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                                    url = StringUtils.getCdnPath(url);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                            mTrackPrepareFlag = false;
                            mTrackDelayProcessFlag = false;
                            mMediaPlayer.reset();
                            // A downloaded copy of the track is played from disk; otherwise the
                            // URL is streamed, and track buffering starts until onPrepared ends
                            // it.
                            if (FileUtil.isExist(localSavePath)) {
                                Log.e(TAG, localSavePath);
                                mTrackPlayUrl = localSavePath;
                                mMediaPlayer.setDataSource(localSavePath);
                            } else {
                                Log.e(TAG, url);
                                mTrackPlayUrl = url;
                                PlayerMsgUtil.sendBufferingMsg(mHandler,
                                        SynchronizePlay.MESSAGE_BUFFERING_START,
                                        2);
                                mMediaPlayer.setDataSource(url);
                            }
                            mMediaPlayer.prepareAsync();
                            // The new track becomes current before preparing finishes; onPrepared
                            // decides whether it starts.
                            mCurTrackIndex = mNextTrackIndex;
                        }
                        if (mIsIOError) {
                            mPlayerBar.doPlayerBarStart();
                            startPlayBgMusic();
                        }
                    } catch (IOException e) {
                        mIOCurIndex = mCurTrackIndex;
                        mIONextIndex = mNextTrackIndex;
                        mIsIOError = true;
                        mPlayerBar.doPlayerBarStop();
                        pausePalyBgMusic();
                        mBufferingLl.setVisibility(View.VISIBLE);
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                        Message mess = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                        mHandler.sendMessageDelayed(mess, 200);
                        return;
                    }

                    // The last track was just started, so no further track message is scheduled.
                    if (mCurTrackIndex + 1 >= mTrackArray.length()) {
                        mNextTrackIndex = -1;
                        break;
                    }

                    // The next track fires after the gap between start times; e.g. tracks starting
                    // at 0 and 60000 ms schedule the second one 60 seconds later.
                    mNextTrackIndex = mCurTrackIndex + 1;
                    try {
                        mNextTrackStartTime = mTrackArray.getJSONObject(mNextTrackIndex)
                                .getLong("startTime");
                        mTrackMsgDelayTime = mNextTrackStartTime - mCurTrackStartTime;
                        //发送消息，延迟播放下一曲
                        if (mNextTrackIndex == mTrackArray.length()) {
                            removeMessages(MESSAGE_TRACK_REPLAY);
                        } else {
                            Message mess = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                            mHandler.sendMessageDelayed(mess, mTrackMsgDelayTime);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // End of the lecture: stop every player and schedule, rewind state to the
                // beginning and show the cover with the start button.
                case MESSAGE_PLAY_END:
                    mPlayerBar.stopPlayerBarTimer();
                    stopPalyBgMusic();
                    mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                    }
                    if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
                        if (mVideoView.isPlaying()) {
                            mPausedPosition = mVideoView.getCurrentPosition();
                            mVideoView.stopPlayback();
                        }
                    }
                    mLearningTime = 0;
                    // After a full play, the whole lecture counts as learned, so later drags are
                    // no longer capped by roll calls.
                    mMaxLearningTime = mTotalTimeSec * 1000;
                    clearNoOperationMsg();
                    showTopAndHideBottomLayout();
                    // Clears SynchronizePlay's playing state so the next start begins fresh.
                    synPlay.resetSelfLearningPlayingData();
                    if (!StringUtils.isEmpty(mLectureCoverUrl)) {
                        String coverImgUrl = StringUtils.getFullUrl(mLectureCoverUrl);
                        ImageLoader.getInstance().displayImage(coverImgUrl, mPhotoIV);
                    } else {
                        ImageLoader.getInstance().displayImage("drawable://2131166086", mPhotoIV);
                    }
                    mBufferingLl.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.GONE);
                    mPhotoIV.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);
                    // The start button returns unless a roll call is on screen, or the last roll
                    // time equals the lecture length in seconds.
                    if (mRollLl.getVisibility() != View.VISIBLE){
                        if(mRollLearningTime.size() <= 0 || (mRollLearningTime.get(mRollLearningTime.size() - 1) != mTotalTimeSec)) {
                            mStartBtn.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                // 倒计时未点名拍照后的显示
                case MESSAGE_ROLL_COUNT_1010:
                    // A roll count of 15 shows 14 down to 0 on the next ticks; the tick after 0
                    // drops it below zero and turns the roll into a missed roll, pausing play.
                    mRollCounts--;

                    if (mRollCounts < 0) {
                        showRoll(false);
                        showMissRoll(true);
                    } else {
                        sendDelayMsg(MESSAGE_ROLL_COUNT_1010, 1);
                        mRollBtn.setText("报到（" + mRollCounts + "秒）");
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Watches message-update broadcasts for circle membership changes that concern a circle this
     * lecture belongs to.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final int msgType = intent.getIntExtra("type", 0);
            int msgOperation = intent.getIntExtra("operation", 0);
            long msgId = intent.getLongExtra("messageId", -1L);
            String action = intent.getAction();
            if (action.equals("action.ui.my.message.update")) {
                if (msgOperation == 1) {
                    // The circle in the message matches one of this lecture's circles: the
                    // resource list is passed to SynchronizePlay again.
                    if (msgType == PushType.TYPE_IN_CIRCLE) {
                        PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(msgId);
                        if (pushMessage != null && mCircleList != null && mCircleList.size() > 0) {
                            int i = 0;
                            for (; i < mCircleList.size(); i++) {
                                if (String.valueOf(mCircleList.get(i).getId()).equals(pushMessage.getFromUserId())) {
                                    synPlay.setmStudentSourceList(mSourceList);
                                    break;
                                }
                            }
                        }
                    } else if (msgType == PushType.TYPE_NOT_IN_CIRCLE) {
                        if (!(mSearchFlag == 1 && mPublicFlag == 1)) {
                            PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(msgId);
                            if (pushMessage != null && mCircleList != null && mCircleList.size() > 0) {
                                for (int i = 0; i < mCircleList.size(); i++) {
                                    if (String.valueOf(mCircleList.get(i).getId()).equals(pushMessage.getFromUserId())) {
                                        ToastUtil.showToast(mContext,getString(R.string.delete_member_from_circle));
                                        finish();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    };
    /**
     * Automatic retries since the last clean restart; only one is allowed before an error message
     * shows.
     */
    private int mRetryNum;
    /**
     * Maps a test id to a boolean: a missing entry or true means the test still has to be taken,
     * false means it was dismissed.
     */
    private JSONObject mQuizJson;
    /**
     * True once record info has loaded, which the buy and gift buttons require.
     */
    private boolean isGetInfoSuccess;
    /**
     * Closes the screen when a successful payment broadcast carries this lecture's goods id.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equals("action.myorder.pay.result")) {
                boolean payResult = arg1.getBooleanExtra("payResult", false);
                long orderId = arg1.getLongExtra("goodsId", 0);
                if (payResult) {
                    if (orderId == mGoodsId) {
                        finish();
                    }
                }
            }
        }
    };
    /**
     * From the intent; hides the buy bar and the bottom layout, and stops orientation changes from
     * bringing them back.
     */
    private boolean ishideBuy;
    private RelativeLayout.LayoutParams params;
    /**
     * Average rating as text, "0" until comments load; it is passed to the share window.
     */
    private String mCommentAvg = "0";
    /**
     * Existing order id from checkOrder, shown through the order dialog.
     */
    private String mOrderId = "";
    private boolean mIsCheckOrdering = false;
    private boolean mIsSend = false;

    /**
     * Holds the download service once bound; reminders are turned on when it connects and turned
     * off again once the lecture is fully downloaded.
     */
    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            mDownloadService = ((DownloadSourceService.SourceServiceBinder) arg1)
                    .getService();
            mDownloadService.setNeedRemind(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mDownloadService = null;
        }
    };
    /**
     * Set while a topic purchase check is in flight; a second tap shows a toast instead of another
     * request.
     */
    private boolean mIsChecking = false;

    /**
     * Favorites this live lecture; the flag and icon change only on a successful server result.
     */
    private void addFavorite() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        // 添加收藏
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ADD_FAVORITE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showToast(mContext, R.string.favorite_fail);
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    ToastUtil.showToast(mContext, R.string.success_favorite);
                    mFavoriteFlag = true;
                    mFavoriteIv.setImageResource(R.drawable.self_favorite);
                }
            }
        }, Boolean.class, params));
    }

    /**
     * Appends one track entry built from the file name; returns false for a null name, a badly
     * shaped name or a JSON failure.
     */
    private boolean addTrackToArray(String kbAudioName, String savePath, int trackCount, String url) {

        if (kbAudioName == null) {
            return false;
        }

        if (mTrackArray == null) {
            mTrackArray = new JSONArray();
        }

        // A single track only gets its start time here; end and duration stay -1 until
        // startSelfLearning fills them from the lecture length.
        if (trackCount == 1) {
            long startTime = parseAndGetStartTime(kbAudioName);
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("startTime", startTime);
                jsonObj.put("endTime", -1);
                jsonObj.put("duration", -1);
                jsonObj.put("savePath", savePath);
                // Relative paths get the download base URL prefixed; full http URLs and
                // object-storage URLs are kept as they are.
                if (!url.contains("http://") && !url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                    jsonObj.put("url", MyApplication.getInstance().getConfig().downloadUrl + url);
                } else {
                    jsonObj.put("url", url);
                }
                mTrackArray.put(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // 文件名各段以"_"分隔，第二段为开始时间，第三段为结束时间
            String[] split = kbAudioName.split("_");
            // Names with fewer than four parts are rejected. Example: "a_1000_61000_b.mp3" gives
            // start 1000, end 61000 and duration 60000 ms.
            if (split.length < 4) {
                return false;
            }

            long startTime = Long.valueOf(split[1]);
            long endTime = Long.valueOf(split[2]);
            long duration = endTime - startTime;

            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("startTime", startTime);
                jsonObj.put("endTime", endTime);
                jsonObj.put("duration", duration);
                jsonObj.put("savePath", savePath);
                if (!url.contains("http://") && !url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                    jsonObj.put("url", MyApplication.getInstance().getConfig().downloadUrl + url);
                } else {
                    jsonObj.put("url", url);
                }
                mTrackArray.put(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 音轨进度拖拉
     */
    private void audioTrackSeek(int progress, boolean autoPlay) {
        // Moves the audio track to a lecture position in milliseconds and, when autoPlay is set,
        // schedules the next track switch; with no tracks there is nothing to do.
        if (mTrackArray == null || mTrackArray.length() == 0) {
            return;
        }
        try {
            long resStartTime;
            long lectureProgress = progress;
            // For "2.1" scripts, and for unversioned scripts or versions sorting below "2.0",
            // track times are offset by the first track's start, so lecture progress is shifted
            // onto that timeline; other versions use the progress as is.
            if (!mScriptVer.isEmpty() && mScriptVer.equals("2.1")) {
                resStartTime = mTrackArray.getJSONObject(0).getLong("startTime");
                lectureProgress = resStartTime + lectureProgress;
            } else if (mScriptVer.isEmpty() || mScriptVer.compareToIgnoreCase("2.0") < 0) {
                resStartTime = mTrackArray.getJSONObject(0).getLong("startTime");
                lectureProgress = resStartTime + lectureProgress;
            }

            // Tracks are scanned in order and the first one that ends after the position decides
            // the outcome.
            for (int i = 0; i < mTrackArray.length(); i++) {
                long startTime = mTrackArray.getJSONObject(i).getLong("startTime");
                long endTime = mTrackArray.getJSONObject(i).getLong("endTime");
                String localSavePath = mTrackArray.getJSONObject(i).getString("savePath");
                String url = mTrackArray.getJSONObject(i).getString("url");
                if (url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                    url = StringUtils.getCdnPath(url);
                }
                // A position past the end of the last track means no more audio: the player is
                // reset and no track is scheduled.
                if (lectureProgress >= endTime) {
                    if (i == mTrackArray.length() - 1) { // 当前播放的是已经播放完的最后一段音轨
                        mCurTrackIndex = -1;
                        mNextTrackIndex = -1;
                        mTrackPlayUrl = "";
                        mTrackSeekPosition = 0;
                        mTrackAutoPlayFlag = false;
                        mTrackPrepareFlag = false;
                        mTrackDelayProcessFlag = false;
                        mMediaPlayer.reset();
                    }
                    continue;
                }

                // The position lies in a gap before track i: the player stays empty and track i is
                // scheduled after the remaining gap, e.g. 30000 ms left until a track starting at
                // 90000 when the position is 60000.
                if (lectureProgress < startTime) { // 当前播放进度没有音轨
                    mMediaPlayer.reset();
                    mCurTrackIndex = -1;
                    mNextTrackIndex = i;
                    mTrackPlayUrl = "";
                    mTrackSeekPosition = 0;
                    mTrackAutoPlayFlag = false;
                    mTrackPrepareFlag = false;
                    mTrackDelayProcessFlag = false;
                    mTrackMsgDelayTime = startTime - lectureProgress;
                    if (autoPlay) {
                        Message mess = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                        mHandler.sendMessageDelayed(mess, mTrackMsgDelayTime);
                    }
                    break;
                }

                // The position falls inside track i; the seek offset is the distance from its
                // start, e.g. 75000 in a track starting at 60000 gives 15000.
                if (lectureProgress >= startTime && lectureProgress < endTime) { // 当前播放进度在某一段音轨播放范围内
                    mTrackAutoPlayFlag = autoPlay;
                    mTrackSeekPosition = Long.valueOf(lectureProgress - startTime).intValue();
                    try {
                        // A different track has to be loaded first; the seek then happens in
                        // onPrepared or after the buffering-end it triggers.
                        if (mCurTrackIndex != i) {
                            mTrackPrepareFlag = false;
                            mTrackDelayProcessFlag = false;
                            mMediaPlayer.reset();
                            if (FileUtil.isExist(localSavePath)) {
                                Log.e(TAG, localSavePath);
                                mTrackPlayUrl = localSavePath;
                                mMediaPlayer.setDataSource(localSavePath);
                            } else {
                                Log.e(TAG, url);
                                mTrackPlayUrl = url;
                                PlayerMsgUtil.sendBufferingMsg(mHandler,
                                        SynchronizePlay.MESSAGE_BUFFERING_START,
                                        2);
                                mMediaPlayer.setDataSource(url);
                            }
                            mMediaPlayer.prepareAsync();
                            mCurTrackIndex = i;
                        } else { // 当前播放音轨与拖拉进度在同段音轨，直接设置播放进度
                            // Same track: seek now if prepared, else leave the seek for
                            // onPrepared.
                            if (mTrackPrepareFlag) {
                                mTrackDelayProcessFlag = false;
                                mMediaPlayer.seekTo(mTrackSeekPosition);
                            } else {
                                mTrackDelayProcessFlag = true;
                                Log.e(TAG, ".........track not prepared");
                            }
                        }
                        // The next track is scheduled after the distance from the position to its
                        // start.
                        if (i + 1 < mTrackArray.length()) { // 设置下一段音轨消息
                            mNextTrackIndex = i + 1;
                            long nextStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong("startTime");
                            mTrackMsgDelayTime = nextStartTime - lectureProgress;
                        } else {
                            mNextTrackIndex = -1;
                        }
                        if (autoPlay) {
                            Message mess = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                            mHandler.sendMessageDelayed(mess, mTrackMsgDelayTime);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the download service once; the returned flag makes later calls and the unbind in
     * releaseActivity depend on a successful bind.
     */
    private void bindResDownloadService() {
        if (!mDownloadServiceBind) {
            Intent intent = new Intent().setClass(mContext, DownloadSourceService.class);
            mDownloadServiceBind = mContext.bindService(intent,
                    mDownloadResServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Finds or fetches the lecture script; both paths end in MESSAGE_SCRIPT_DOWNLOADED or
     * MESSAGE_SCRIPT_DL_FAILED on the handler.
     */
    private void checkAndDownloadScript(String url) {
        if (url == null || url.trim().equals("")) {
            return;
        }

        if (url.substring(0, 4).equals("http")) {
            url = url.substring(url.indexOf("u"));
        }

        // 生成文件路径
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String dirPath = mSavePath + String.valueOf(-1000) + File.separator;
        mScriptFilePath = dirPath + fileName;

        // A cached file is reused only if it parses; otherwise it is downloaded again over the
        // same path.
        if (FileUtil.isExist(mScriptFilePath)) {
            String strText = FileUtil.readFile(mScriptFilePath);
            if (parseScriptTxt(strText)) {
                Log.e(TAG, " script existed");
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
                return;
            }
        } else {
            FileUtil.createFileDir(dirPath);
        }

        // Object-storage URLs are fetched by bucket and object key through OssService; the rest go
        // through SimpleDownloader, both reporting back to this activity.
        if (url.contains("oss-cn-hangzhou.aliyuncs.com")) {
            String bucket = StringUtils.getBucket(url);
            String objectkey = StringUtils.getObjectKey(url);
            OssService.asyncGetFile(MyApplication.getInstance().getOss(), bucket, objectkey, mScriptFilePath, this);
        } else {
            if (!url.contains("http://")) {
                url = MyApplication.getInstance().getConfig().downloadUrl + url;
            }

            Log.e(TAG, " download script " + url);
            mScriptDownloader = new SimpleDownloader(url, mScriptFilePath, this);
            mScriptDownloader.start();
        }
    }

    /**
     * Makes sure background music exists at RECORD_BG_MUSIC_PATH/<audio id>.mp3, downloading it if
     * needed.
     */
    private void checkBgMusicDownload() {
        String musicPath = Constants.RECORD_BG_MUSIC_PATH
                + File.separator + mAudioId + ".mp3";
        File musicFile = new File(musicPath);
        // A size above zero is required because the empty placeholder created below already exists
        // while a download runs.
        if (musicFile.exists() && musicFile.length() > 0) {
            isDownLoadBgMusic = true;
            isCheckBgMusicPlay = true;
        } else {
            try {
                musicFile.getParentFile().mkdirs();
                musicFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Success and failure both set isCheckBgMusicPlay, so startSelfLearning stops waiting
            // either way; only success allows the music to play.
            new SimpleDownloader(StringUtils.getFullUrl(mRecordInfo.getAudioUrl()), musicPath, new SimpleDownloader.SimpleDownloaderListener() {
                @Override
                public void onDownloadFailed(String path, String tip) {
                    isDownLoadBgMusic = false;
                    isCheckBgMusicPlay = true;
                }

                @Override
                public void onDownloadProgress(String path, int progress) {

                }

                @Override
                public void onDownloadSuccess(String path, String fileName) {
                    isDownLoadBgMusic = true;
                    isCheckBgMusicPlay = true;
                }
            }).start();
        }
    }

    private void checkDownloadSource() {
        // Trimming applies only to "2.0" scripts, whose resource entries name their resource by
        // id.
        if (jsonArray == null || !mScriptVer.equals("2.0")) {
            return;
        }
        List<String> uuidtList = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String content = jsonArray.getJSONObject(i).getString("content");
                // Resource entries read "id@switchNum"; the part before "@" is collected when an
                // "@" is present.
                String[] split = content.split("@");
                if (split.length > 1) {
                    uuidtList.add(split[0]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sources named by no script entry are dropped, tracks kept; with no ids collected the
        // inner loop never runs and every entry, tracks included, is removed.
        int size = mSourceList.size();
        for (int i = 0; i < size; i++) {
            boolean remove = true;
            for (int j = 0; j < uuidtList.size(); j++) {
                if (mSourceList.get(i).getType() == ResourceType.TRACK || mSourceList.get(i).getId() == Integer.parseInt(uuidtList.get(j))) {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                // Stepping the index back after a removal keeps the loop on the entry that moved
                // into this slot.
                mSourceList.remove(i);
                size--;
                i--;
            }
        }
        synPlay.prepareSourceList(mSourceList);
    }

    /**
     * 查看用户是否已经购买或者赠送次课，如果没有购买或赠送次课，则跳转到次课售卖页面
     */
    private void checkOrder(final boolean isSend) {
        // Checks for an existing order for this lecture, or an existing gift order when isSend is
        // true, before opening the order page.
        if (mIsCheckOrdering) {
            return;
        }
        mIsCheckOrdering = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", mLectureId);
        params.put("itemType", String.valueOf(1));
        params.put("circleId", String.valueOf(mCircleId));
        if (isSend) {
            params.put("isGive", "1");
        }
        mIsSend = isSend;
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_HAVE_ORDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(PaySelfLearningActivity.this);
                mIsCheckOrdering = false;
            }
        }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result) {
                // An existing order shows the order dialog; any other result, failures included,
                // opens the order page with state 2 for a gift and 1 for a purchase.
                if (Result.defaultParser(PaySelfLearningActivity.this, result, true) && result.getData() != null) {
                    mOrderId = result.getData().getOrderId();
                    mDialog.showDialog();
                } else {
                    Intent intent = new Intent(PaySelfLearningActivity.this, OtherOrderActivity.class);
                    intent.putExtra("logo", mLectureCoverUrl);
                    intent.putExtra("name", mLectureTitle);
                    intent.putExtra("lectureDesc", mLectureDesc);
                    intent.putExtra("lectureId", mLectureId);
                    intent.putExtra("liveId", mCurLiveId);
                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("goodsId",mGoodsId);
                    intent.putExtra("lectureState", 1);
                    intent.putExtra("price", mPrice);
                    intent.putExtra("promotionPrice", mPromotionPrice);
                    intent.putExtra("type", 1);
                    if (isSend) {
                        intent.putExtra("state", 2);
                    } else {
                        intent.putExtra("state", 1);
                    }
                    intent.putExtra("hideCircle", mIsHideCircle);
                    intent.putExtra("hideAll",mIsHideAll);
                    startActivity(intent);
                }
                mIsCheckOrdering = false;
            }
        }, OrderDetail.class, params));
    }

    /**
     * 检查用户是否已购买该专题
     *
     * @param topic 专题实例
     */
    private void checkTrade(final Topic topic) {
        // Checks whether a topic was bought, then opens the matching topic screen while
        // maintaining the app-wide navigation trail.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }

        mIsChecking = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", String.valueOf(topic.getId()));
        params.put("itemType", String.valueOf(2));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        mIsChecking = false;
                        if (Result.defaultParser(mContext, result, true)) {
                            Intent intent;
                            // The trail is an app-wide array of one-key objects mapping an id to
                            // its kind, e.g. {"12":"liveId"}; equality compares their contents.
                            com.alibaba.fastjson.JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                            // A trail shorter than two entries restarts as this lecture followed
                            // by the topic.
                            if (jsonArray.size() < 2) {
                                jsonArray.clear();
                                com.alibaba.fastjson.JSONObject liveIdJson = new com.alibaba.fastjson.JSONObject();
                                liveIdJson.put(mCurLiveId, "liveId");
                                jsonArray.add(liveIdJson);
                                com.alibaba.fastjson.JSONObject topicIdJson = new com.alibaba.fastjson.JSONObject();
                                topicIdJson.put(String.valueOf(topic.getId()), "topicId");
                                jsonArray.add(topicIdJson);
                            } else {
                                com.alibaba.fastjson.JSONObject topicIdJson = new com.alibaba.fastjson.JSONObject();
                                topicIdJson.put(String.valueOf(topic.getId()), "topicId");
                                int finishPosition = -1;
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    // If the topic is already on the trail, the screens opened
                                    // after it are closed instead of opening it again.
                                    if (jsonArray.get(i).equals(topicIdJson)) {
                                        finishPosition = i;
                                        break;
                                    }
                                }
                                if (finishPosition >= 0) {
                                    String circleStr = "";
                                    // Entries after the topic are removed from the end; when more
                                    // than one follows, the first of them is sent along as
                                    // circleStr. Example: [live, topic, circle, live2] sends the
                                    // circle entry and keeps [live, topic].
                                    for (int j = (jsonArray.size() - 1); j > finishPosition; j--) {
                                        if (jsonArray.size() - 1 - finishPosition > 1) {
                                            if (TextUtils.isEmpty(circleStr)) {
                                                com.alibaba.fastjson.JSONObject circleIdJson = (com.alibaba.fastjson.JSONObject) jsonArray.get(finishPosition + 1);
                                                circleStr = circleIdJson.toString();
                                            }
                                        }
                                        jsonArray.remove(j);
                                    }
                                    Intent finishTopicIntent = new Intent("action.finish.topic.activity");
                                    finishTopicIntent.putExtra("circleStr", circleStr);
                                    sendBroadcast(finishTopicIntent);
                                    finish();
                                    return;
                                }
                                jsonArray.add(topicIdJson);
                            }
                            // A bought topic opens the paid theme screen; otherwise theme type 0
                            // opens the topic detail and any other type the default topic detail.
                            if (result.getData()) {
                                intent = new Intent(mContext, PayThemeActivity.class);
                                intent.putExtra("hideCircle", true);
                                intent.putExtra("themeType", topic.getThemeType());
                            } else {
                                if (topic.getThemeType() == 0) {
                                    intent = new Intent(mContext, TopicDetailActivity.class);
                                } else {
                                    intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                                }
                            }
                            intent.putExtra("circleId", topic.getCircleId());
                            intent.putExtra("topicId", String.valueOf(topic.getId()));
                            intent.putExtra("exitFlag", topic.getExitFlag());
                            intent.putExtra("searchFlag", topic.getSearchFlag());
                            startActivity(intent);
                        }
                    }
                }, Boolean.class, params));
    }

    private void clearNoOperationMsg() {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
    }

    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(MSG_DOWNLOAD_PROGRESS_CEHCK)) {
            mHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_CEHCK);
        }
    }

    /**
     * Restarts the five-second countdown after which the header and player bar hide.
     */
    private void delaySendNoOperationMsg() {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
        Message msg = mHandler.obtainMessage(MESSAGE_NO_OPERATION);
        mHandler.sendMessageDelayed(msg, 5 * 1000);
    }

    /**
     * Removes the favorite; the server parameter is the plural "liveIds" with this single id.
     */
    private void deleteFavorite() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("liveIds", mCurLiveId);
        // 取消收藏
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_FAVORITE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showToast(mContext, R.string.cancel_favorite_fail);
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    ToastUtil.showToast(mContext, R.string.cancel_favorite);
                    mFavoriteFlag = false;
                    mFavoriteIv.setImageResource(R.drawable.self_no_favorite);
                }
            }
        }, Boolean.class, params));
    }

    /**
     * Reports a roll call to the server and records the reported time as the new seek limit; times
     * above zero report that stored roll, otherwise the current position is reported.
     */
    private void doAddRoll(int times) {
        if (mIsRolling) {
            return;
        }

        mIsRolling = true;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        int learningTime;
        if (times > 0) {
            params.put("times", String.valueOf(times));
            learningTime = mRollLearningTime.get(times - 1);
        } else {
            // The current position in whole seconds, e.g. 125400 ms gives 125; zero falls back to
            // the time of the current roll.
            learningTime = (int) Math.floor(mPlayerBar.getProgress() * 1.0 / 1000);

            if (mPlayerBar == null || learningTime == 0) {
                learningTime = mRollLearningTime.get(mActTimes - 1);
            }
        }
        params.put("learningTime", String.valueOf(learningTime));
        // The reported time becomes the furthest position the user may drag to.
        mMaxLearningTime = learningTime * 1000;
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ADD_ROLL_EVENT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsRolling = false;
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // On success the countdown stops, the roll panel hides and the bar marker moves to
                // the next roll, or is cleared after the last one.
                if (Result.defaultParser(mContext, result, true)) {
                    if (mHandler.hasMessages(MESSAGE_ROLL_COUNT_1010)) {
                        mHandler.removeMessages(MESSAGE_ROLL_COUNT_1010);
                    }
                    showRoll(false);
                    if (mActTimes < mRollLearningTime.size()) {
                        // Only a live report, passed as -1, moves the marker; catching up on past
                        // rolls leaves it alone.
                        if (times < 0) {
                            mPlayerBar.setRollLearningTime(mRollLearningTime.get(mActTimes), mActTimes + 1);
                        }
                    } else {
                        mPlayerBar.setRollLearningTime(-1, -1);
                    }
                    // Answering a missed roll resumes play.
                    if (mMissRollFl.getVisibility() == View.VISIBLE) {
                        showMissRoll(false);
                        doStartSelflearning();
                    }
                }
                mIsRolling = false;
            }
        }, Void.class, params));
    }

    private void doPauseSelflearning(boolean isSelfLearningPlayEnd) {
        // Pauses every part of a session: script and track schedules, the track player, background
        // music and the video.
        mIsSelfLearningStarted = false;
        // 继续播放判断，如果当前处于自动播放状态，取消自动播放
        synPlay.resetVideoViewAutoPlayFlag();
        mTrackAutoPlayFlag = false;
        mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
        if (mSelfLearningIncludeTrack) {
            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
        pausePalyBgMusic();
        if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
            if (mVideoView.isPlaying()) {
                mPausedPosition = mVideoView.getCurrentPosition();
                mVideoView.pause();
            }
        }
        // Controls still auto-hide five seconds after pausing.
        delaySendNoOperationMsg();
    }

    /**
     * Carries out one script entry; mSeconds is the offset in milliseconds into a resource entry
     * and needAutoPlay says whether it starts playing.
     */
    private void doScriptReplay(int type, String content, int mSeconds, boolean needAutoPlay) {
        if (type == ScriptCommandType.TYPE_RESOURCE) {
            parseCommand(content, mSeconds, needAutoPlay);
        } else if (type == ScriptCommandType.TYPE_QUESTION) {
            parseQuestion(content);
        }else if (type == ScriptCommandType.TYPE_TEST) {
            try {
                // A test opens only if not yet dismissed; a roll panel on screen at that moment is
                // answered automatically first.
                if (mQuizJson == null || mQuizJson.isNull(content) || mQuizJson.getBoolean(content)) {
                    if(mRollLl.getVisibility() == View.VISIBLE){
                        mActTimes++;
                        doAddRoll(-1);
                    }
                    parseTest(content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (type != ScriptCommandType.TYPE_BEGIN && type != ScriptCommandType.TYPE_END) {
            Log.e("mjnTypeError", String.valueOf(type));
        }
    }

    /**
     * Marks both sides as buffering and posts a buffering-end for each; the second message finds
     * both flags clear and restarts the clock, music, script and track from the bar position.
     */
    private void doStartSelflearning() {
        mIsSelfLearningStarted = true;
        mResBufferingFlag = true;
        mTrackBufferingFlag = true;
        PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 1);
        PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
        delaySendNoOperationMsg();
    }

    /**
     * Starts the lecture download once per screen and begins polling its progress every second.
     */
    private void downloadSource() {
        if (isDownloadSourceStarted) {
            return;
        }
        isDownloadSourceStarted = true;
        synPlay.setIsCache(false);
        synPlay.addLectureDownloadTask();
        sendResDownloadCheckMsg();
    }

    /**
     * Returns the roll number, counted from 1, of the first roll later than learnTime; e.g. rolls
     * [250, 520] and 300000 ms give 2, and a time past every roll gives the list size.
     */
    private int getActTime(long learnTime) {
        for (int i = 0; i < mRollLearningTime.size(); i++) {
            if (learnTime / 1000 < mRollLearningTime.get(i)) {
                return i + 1;
            }
        }
        return mRollLearningTime.size();
    }

    /**
     * Fills title, description and cover when the intent did not carry them; the cover is shown
     * only if play has not started.
     */
    private void getLectureInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("lectureId", mLectureId);
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                SharedJumpInfo data = result.getData();
                if (success && data != null) {
                    mLectureTitle = data.getName();
                    mLectureDesc = data.getDescription();
                    mLectureCoverUrl = data.getUrl();
                    if (!mIsSelfLearningStarted) {
                        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
                            String coverImgUrl = StringUtils.getFullUrl(mLectureCoverUrl);
                            ImageLoader.getInstance().displayImage(coverImgUrl, mPhotoIV);
                        } else {
                            ImageLoader.getInstance().displayImage("drawable://2131166086", mPhotoIV);
                        }
                    }
                }
            }
        }, SharedJumpInfo.class, params));
    }

    /**
     * Lecture length in milliseconds as the last script time minus the first, e.g. 1000 and 601000
     * give 600000; 0 for an empty script.
     */
    private int getLectureTotalTime() {
        Long lectureTotalTime = 0L;
        try {
            int resCount = jsonArray.length();
            if (resCount > 0) {
                Long firstRecordTime = jsonArray.getJSONObject(0).getLong("time");
                Long lastRecordTime = jsonArray.getJSONObject(resCount - 1).getLong("time");
                lectureTotalTime = lastRecordTime - firstRecordTime;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lectureTotalTime.intValue();
    }

    /**
     * 获取直播间信息
     */
    private void getRecordInfo() {
        // Loads the record info that drives the whole screen; getSource calls it after the
        // resource list has loaded.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("quizFlag", "1");
        params.put("checkflag", "1");
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().RECORD_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                }, new StringJsonObjectRequest.Listener<RecordInfoResult>() {
            @Override
            public void onResponse(ObjectResult<RecordInfoResult> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // An error result code closes the screen.
                if (result.getResultCode() == Result.CODE_ERROE) {
                    finish();
                    return;
                }
                mRecordInfo = result.getData();

                if (success) {
                    if (result.getData() == null) {
                        ToastUtil.showToast(mContext, R.string.fanhui_null);
                        return;
                    }
                    mAudioId = mRecordInfo.getAudioId();
                    // A volume of 0 from the server means the default of 50%.
                    if (mRecordInfo.getVolume() == 0) {
                        mVolume = 50;
                    } else {
                        mVolume = mRecordInfo.getVolume();
                    }
                    // With no background music the music check counts as done at once.
                    if (mAudioId > 0) {
                        checkBgMusicDownload();
                    }else {
                        isCheckBgMusicPlay = true;
                    }
                    loadThemes();
                    loadCommentInfo();
                    isLoadLectureInfo = true;
                    mGoodsId = result.getData().getLecture().getGoodsId();
                    // The free trial length in seconds is passed to the bar, which calls
                    // onFreeFinish when reached.
                    mFreeTime=result.getData().getLecture().getTrialLen();
                    mPlayerBar.setFreeTime(mFreeTime);
                    initValue(result.getData());
                    isGetInfoSuccess = true;
                    // Some layouts centre the roll panel at a fixed 120 by 128 dp.
                    if (result.getData().isCenter()){
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtil.dip2px(mContext,120), DisplayUtil.dip2px(mContext,128));
                        layoutParams.gravity=Gravity.CENTER;
                        mRollLl.setLayoutParams(layoutParams);
                    }

                    /**圈子列表**/
                    mCircleList = result.getData().getCircleList();
                    mPublicFlag = result.getData().getPublicFlag();
                    mSearchFlag = result.getData().getSearchFlag();
                    mManageType = result.getData().isManageType();
                    mJumpStudy = result.getData().isJumpStudy();
                    mRollFreq = result.getData().getRollFreq();
                    mForegroundLearning = result.getData().isForegroundLearning();
                    mActTimes = result.getData().getActTimes();
                    // The script download starts here, once the record info is known.
                    String txtZipUrl = result.getData().getScript();
                    if (txtZipUrl != null && !txtZipUrl.isEmpty()) {
                        checkAndDownloadScript(txtZipUrl);
                    }

                    // With no track URLs the lecture plays without an audio track.
                    if (result.getData().getTracks() == null || result.getData().getTracks().size() == 0) {
                        mSelfLearningIncludeTrack = false;
                    } else {
                        List<String> trackList = result.getData().getTracks();
                        // Tracks are walked from last to first, so mTrackArray holds them in
                        // reverse; resetTrackArrary checks for that order.
                        for (int i = trackList.size() - 1; i >= 0; i--) {
                            String trackUrl = trackList.get(i);
                            if (trackUrl != null && !trackUrl.trim().equals("")) {
                                if (trackUrl.contains("/") && trackUrl.contains(".")) {
                                    String kbAudioName = trackUrl.substring(trackUrl.lastIndexOf("/") + 1);
                                    // Tracks are saved under "-2000" and get id -2000 and order
                                    // -2000 - i, so they stand apart from ordinary resources in
                                    // the download list.
                                    String localSavePath = mSavePath + String.valueOf(-2000) + File.separator + kbAudioName;

                                    LectureSource trackRes = new LectureSource();
                                    trackRes.setId(-2000);
                                    trackRes.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                                    trackRes.setPage(1);
                                    trackRes.setOrder(-2000 - i);
                                    if (i == 0) { // 从0到n-1，只有第一个有文件大小
                                        trackRes.setSize(result.getData().getTrackSize());
                                    } else {
                                        trackRes.setSize(0);
                                    }
                                    trackRes.setPublishurl(trackUrl);
                                    trackRes.setSourceurl(trackUrl);
                                    trackRes.setName(trackUrl.substring(trackUrl.lastIndexOf("/") + 1, trackUrl.lastIndexOf(".")));
                                    trackRes.setType(ResourceType.TRACK);
                                    mSourceList.add(trackRes);

                                    // Each track is added both as a downloadable source and as a
                                    // timed entry in mTrackArray.
                                    boolean b = addTrackToArray(kbAudioName, localSavePath, trackList.size(), trackUrl);
                                    if (!b) {
                                        addTrackToArray(kbAudioName, localSavePath, trackList.size(), trackUrl);
                                    }
                                    mSelfLearningIncludeTrack = true;
                                }
                            }
                        }
                    }
                    //自主回放
                    resetTrackArrary();

                    mJoinCircleFlag = result.getData().getJoinFlag();
                    // The lecture counts as the user's own when its author id matches the login
                    // id.
                    if (mLoginUser.getUserId().equals(String.valueOf(result.getData().getLecture().getUserId()))) {
                        isMyLecture = true;
                    }
                    mJoinCircleFlag = 1;
                    if (mJoinCircleFlag != 0) {
                        synPlay.prepareSourceList(mSourceList);
                        // Off Wi-Fi, without cached data and without mobile data allowed, the hint
                        // overlay asks before downloading.
                        if (!isFromCache
                                && SystemUtil.getNetworkType(PaySelfLearningActivity.this) != ConnectivityManager.TYPE_WIFI
                                && !SPUtils.get("is_allow_use_mobile_network", false)) {
                            mUserWifiFl.setVisibility(View.VISIBLE);
                        }
                    }
                    try {
                        // Quiz status arrives as a JSON string of test id to boolean.
                        if (!TextUtils.isEmpty(result.getData().getTakeQuizList())) {
                            mQuizJson = new JSONObject(result.getData().getTakeQuizList());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, RecordInfoResult.class, params));
    }

    /**
     * Reloads the lecture's resource list, replacing the old one, then fetches the record info.
     */
    private void getSource() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                }, new StringJsonArrayRequest.Listener<LectureSource>() {
            @Override
            public void onResponse(ArrayResult<LectureSource> result) {
                if (Result.defaultParser(PaySelfLearningActivity.this, result, true) && result.getData() != null) {
                    mSourceList.clear();
                    mSourceList.addAll(result.getData());
                    getRecordInfo();
                }
            }
        }, LectureSource.class, params));
    }

    /**
     * Display name for the test URL: the real name, or the nickname when empty.
     */
    private String getUserName() {
        if (TextUtils.isEmpty(mLoginUser.getName())) {
            return mLoginUser.getNickName();
        } else {
            return mLoginUser.getName();
        }
    }

    /**
     * Hides the header and player bar; with the bar hidden, the buy hint shows in its place.
     */
    private void hideTopAndBottomLayout() {
        if (mActionBarLL.getVisibility() != View.GONE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.display_from_top_out));
            mActionBarLL.setVisibility(View.GONE);
        }
        if (mPlayerBar.getVisibility() != View.GONE) {
            mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.display_from_bottom_out));
            mPlayerBar.setVisibility(View.GONE);
            mBuyHintRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Share prompt for half-public lectures; confirming opens the share window.
     */
    private void initDialog() {
        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_lecture));
        mPointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View view) {
                showWxShareWindow(view);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Wires the audio track player into the buffering and error messages of mHandler.
     */
    private void initMediaPlayerListener() {
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "  .audio..onError what: " + what + "  extra:" + extra);
                // Error -38 before the track is prepared is ignored.
                if (what == -38 && !mTrackPrepareFlag) {
                    return false;
                }
                if (mp.isPlaying()) {
                    mp.stop();
                }
                // Any other error clears the track state and posts MESSAGE_PLAY_ERROR with side 1
                // and the error code as arg2.
                mp.reset();
                mCurTrackIndex = -1;
                mNextTrackIndex = -1;
                mTrackSeekPosition = 0;
                mTrackAutoPlayFlag = false;
                mTrackPlayUrl = "";
                PlayerMsgUtil.sendPlayErrorMsg(mHandler, SynchronizePlay.MESSAGE_PLAY_ERROR, 1, what);
                return false;
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e(TAG, "  ...onPrepared");
                // The prepare is finished, so direct seeks are now allowed.
                mTrackPrepareFlag = true;
                // A seek asked for while preparing runs now; onSeekComplete then decides whether
                // to play.
                if (mTrackDelayProcessFlag) {
                    mTrackDelayProcessFlag = false;
                    mMediaPlayer.seekTo(mTrackSeekPosition);
                    Log.e(TAG, ".......onPrepared.. xxxxxxxxxxxx");
                } else {
                    if (mTrackAutoPlayFlag) {
                        // A streamed track ends its buffering through the handler, which seeks and
                        // starts it in step with the resource; a local file seeks and starts at
                        // once.
                        if (mTrackPlayUrl.contains("http://")
                                || mTrackPlayUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                            PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
                        } else {
                            if (mTrackSeekPosition > 0) {
                                mp.seekTo(mTrackSeekPosition);
                            }
                            mp.start();
                        }
                    }
                }
            }
        });

        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Playback starts after every seek; it is paused again when the track should not
                // auto-play, or while the resource is still buffering.
                mMediaPlayer.start();
                if (mTrackAutoPlayFlag) {
                    if (mResBufferingFlag) {
                        mMediaPlayer.pause();
                        PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
                    }
                } else {
                    mMediaPlayer.pause();
                }
            }
        });
    }

    /**
     * Fills the lecture details, teacher card, circle list, favorite icon and price button from
     * record info.
     */
    private void initValue(RecordInfoResult data) {
        mFreeTimeTv.setText(String.format(getResources().getString(R.string.free_learning_time), mFreeTime));
        mLectureNameTv.setText(data.getLecture().getName());
        mSaleInfoTv.setText(data.getLecture().getComment());
        mJoinLikeNumTv.setText(data.getLecture().getJoinnum() + "  人参与" + "  |  " + data.getLecture().getPraisepoint() + " " +
                " 人喜欢");
        // The goods info HTML is shown when present, otherwise the lecture description.
        if (!TextUtils.isEmpty(data.getLecture().getGoodsInfo())) {
            mLectureInfoWv.loadDataWithBaseURL(null, data.getLecture().getGoodsInfo(), "text/html", "utf-8", null);
        } else {
            mLectureInfoWv.loadDataWithBaseURL(null, data.getLecture().getDescription(), "text/html", "utf-8", null);
        }

        AvatarHelper.getInstance().displayAvatar(String.valueOf(data.getLecture().getUserId()), mAvatarImgCiv, true);
        if (!TextUtils.isEmpty(data.getLecture().getUsername())) {
            // A teacher name that is a mobile number is shown through
            // StringUtils.changeMobileNumber.
            if (StringUtils.isMobileNumber(data.getLecture().getUsername())) {
                mTeacherTruenameTv.setText(StringUtils.changeMobileNumber(data.getLecture().getUsername()));
            } else {
                mTeacherTruenameTv.setText(data.getLecture().getUsername());
            }
        }
        if (data.getLecture().getIdentityCheckFlag() == 1) {
            mApproveUserIv.setVisibility(View.VISIBLE);
        } else {
            mApproveUserIv.setVisibility(View.GONE);
        }
        mTeacherInfoWv.loadDataWithBaseURL(null, data.getLecture().getUserdescription(), "text/html", "utf-8", null);
        //隶属圈子
        final ArrayList<RecordInfoResult.CircleListBean> circleList = new ArrayList<RecordInfoResult.CircleListBean>();
        if (data.getCircleList() != null) {
            circleList.addAll(data.getCircleList());
        }
        // Circles show only when the intent did not ask to hide circles or everything.
        if (circleList.size() > 0) {
            if (!mIsHideCircle && !mIsHideAll) {
                mBelongCircleLl.setVisibility(View.VISIBLE);
                BelongCircleAdapter adapter = new BelongCircleAdapter<>(this, circleList);
                mBelongCirclesLv.setAdapter(adapter);
                mBelongCirclesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int circleId = circleList.get(position).getId();
                        com.alibaba.fastjson.JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                        // Opening a circle starts a new navigation trail only when it is shorter
                        // than two entries.
                        if (jsonArray.size() < 2) {
                            jsonArray.clear();
                            com.alibaba.fastjson.JSONObject liveIdJson = new com.alibaba.fastjson.JSONObject();
                            liveIdJson.put(mCurLiveId, "liveId");
                            jsonArray.add(liveIdJson);
                            com.alibaba.fastjson.JSONObject circleIdJson = new com.alibaba.fastjson.JSONObject();
                            circleIdJson.put(String.valueOf(circleId), "circleId");
                            jsonArray.add(circleIdJson);
                        }
                        startActivity(new Intent(PaySelfLearningActivity.this, LearningCircleDetailActivity.class)
                                .putExtra("circleId", circleId));
                    }
                });
            } else {
                mBelongCircleLl.setVisibility(View.GONE);
            }
        } else {
            mBelongCircleLl.setVisibility(View.GONE);
        }
        //设置收藏
        mFavoriteFlag=data.isFavoriteflag();
        mPrice = data.getLecture().getPrice();
        mPromotionPrice = data.getLecture().getPromotionPrice();
        if (mFavoriteFlag) {
            mFavoriteIv.setImageResource(R.drawable.self_favorite);
        } else {
            mFavoriteIv.setImageResource(R.drawable.self_no_favorite);
        }
        // A promotion price wins; otherwise an old price above zero is struck through before the
        // current one; otherwise the plain price shows.
        if (mPromotionPrice > 0.00) { //被促销后的价格
            mBuyMoneyTv.setText(String.format(getResources().getString(R.string.buy_money), StringUtils.getKeepTwoDecimals(mPromotionPrice)));
        } else if (data.getLecture().getOldPrice() > 0) { //原先的价格
            String buy = "立即购买 ¥" + StringUtils.getKeepTwoDecimals(data.getLecture().getOldPrice()) + "  ¥" + StringUtils.getKeepTwoDecimals(data.getLecture().getPrice());
            SpannableString spannableString = new SpannableString(buy);
            ForegroundColorSpan forcegroundColorSpan = new ForegroundColorSpan(Color.RED);
            // Span bounds count from "立即购买 " (5 chars) and use the length of the formatted old
            // price. Example with "99.00" and "49.00": the strike covers 5..12, "¥99.00" plus a
            // space, and red covers 12 to 19, " ¥49.00".
            spannableString.setSpan(new StrikethroughSpan(), 5, 7 +
                            String.valueOf(StringUtils.getKeepTwoDecimals(data.getLecture().getOldPrice())).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(forcegroundColorSpan, 7 + String.valueOf(StringUtils.getKeepTwoDecimals(data.getLecture().getOldPrice())).length(), buy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mBuyMoneyTv.setText(spannableString);
        } else { //原价格
            mBuyMoneyTv.setText(String.format(getResources().getString(R.string.buy_money), StringUtils.getKeepTwoDecimals(mPrice)));
        }


    }

    /**
     * Finds views, sets listeners and sizes the player area.
     */
    private void initView() {
        mLectureNameTv = (TextView) findViewById(R.id.lecture_name_tv);
        mSaleInfoTv = (TextView) findViewById(R.id.sale_info_tv);
        mJoinLikeNumTv = (TextView) findViewById(R.id.join_like_num_tv);
        mCommentLl = (LinearLayout) findViewById(R.id.ll_comment_info);
        mGradeSb = (StarBar) findViewById(R.id.starBar);
        mCommentGradeTv = (TextView) findViewById(R.id.comment_grade_tv);
        mWatchCommentTv = (TextView) findViewById(R.id.watch_comment_tv);
        mWatchCommentTv.setOnClickListener(this);
        mLectureInfoWv = (WebView) findViewById(R.id.lecture_info_wv);
        mAvatarImgCiv = (CircleImageView) findViewById(R.id.avatar_img_civ);
        mTeacherTruenameTv = (TextView) findViewById(R.id.teacher_truename_tv);
        mApproveUserIv = (ImageView) findViewById(R.id.approve_user_iv);
        mTeacherInfoWv = (WebView) findViewById(R.id.teacher_info_wv);
        mBelongCirclesLv = (MyListView) findViewById(R.id.belong_circles_lv);
        mBelongCircleLl = (LinearLayout) findViewById(R.id.belong_circle_ll);
        mBelongTopicsLv = (MyListView) findViewById(R.id.belong_topics_lv);
        mBelongTopicLl = (LinearLayout) findViewById(R.id.belong_topic_ll);
        mTopFl = (FrameLayout) findViewById(R.id.fl_top);
        mBottomLl = (LinearLayout) findViewById(R.id.ll_bottom);
        mPayFavoriteLl = (LinearLayout) findViewById(R.id.ll_pay_favorite);
        mPayFavoriteLl.setOnClickListener(this);
        mFavoriteIv = (ImageView) findViewById(R.id.iv_favorite_img);
        mPayShareLl = (LinearLayout) findViewById(R.id.ll_pay_share);
        mPayShareLl.setOnClickListener(this);
        mPayPresentLl = (LinearLayout) findViewById(R.id.ll_pay_present);
        mPayPresentLl.setOnClickListener(this);
        mBuyMoneyTv = (TextView) findViewById(R.id.tv_buy_money);
        mBuyMoneyTv.setOnClickListener(this);
        mBuyHintRl = (RelativeLayout) findViewById(R.id.buy_hint_rl);
        // The buy hint swallows every touch, so the player underneath cannot be tapped while it
        // shows.
        mBuyHintRl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //阻断点击事件
                return true;
            }
        });
        mFreeTimeTv = (TextView) findViewById(R.id.free_learning_sec_tv);
        mBuyTv = (TextView) findViewById(R.id.buy_tv);
        mBuyTv.setOnClickListener(this);
        //放大海报
        mFullIV = (ImageView) findViewById(R.id.iv_live_room_gridview_img);
        //海报
        mPhotoIV = (ImageView) findViewById(R.id.iv_live_room_img);
        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
            String coverImgUrl = StringUtils.getFullUrl(mLectureCoverUrl);
            ImageLoader.getInstance().displayImage(coverImgUrl, mPhotoIV);
        } else {
            ImageLoader.getInstance().displayImage("drawable://2131166086", mPhotoIV);
        }
        //视频
        mVideoView = (MyVideoView) findViewById(R.id.video_live_room);
        mQuestionDetails = (QuestionDetails) findViewById(R.id.question_live_room);
        //头
        mActionBarLL = (LinearLayout) findViewById(R.id.ll_live_room_header);
        mStartBtn = (ImageButton) findViewById(R.id.start_selflearning);
        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mShareBtn = (ImageView) findViewById(R.id.iv_actionbar_right);
        //播放进度条
        mPlayerBar = (SelfLearningPlayerBarView) findViewById(R.id.player_bar);
        //加载等待
        mBufferingLl = (LinearLayout) findViewById(R.id.buffering_prompt);
        //错误显示
        mErrorLayout = (FrameLayout) findViewById(R.id.fl_error);
        mErrorContentTv = (TextView) findViewById(R.id.tv_error_content);
        //播放器大小
        mFlSelflearning = (FrameLayout) findViewById(R.id.fl_selflearning);
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFlSelflearning.getLayoutParams();
        // The player area is made 16:9 at full width, e.g. 1080 px wide gives 607 px high.
        layoutParams.width = layoutParams.height = mScreenwidth;
        layoutParams.height = layoutParams.height * 9 / 16;
        mFlSelflearning.setLayoutParams(layoutParams);
        mPlayRetry = (Button) findViewById(R.id.btn_play_retry);
        //非WIFI环境
        mUserWifiFl = (FrameLayout) findViewById(R.id.fl_wifi_hint);
        mGoOnPlay = (TextView) findViewById(R.id.btn_play);
        mGoOnPlay.setOnClickListener(this);
        mMissRollFl = (FrameLayout) findViewById(R.id.fl_miss_roll_hint);
        mTipsTv = (TextView) findViewById(R.id.tv_tips);
        mContinuePlayTv = (TextView) findViewById(R.id.tv_continue_play);
        mContinuePlayTv.setOnClickListener(this);
        //报到
        mRollLl = (LinearLayout) findViewById(R.id.ll_roll);
        mRollCountsTv = (TextView) findViewById(R.id.tv_roll_counts);
        mRollBtn = (Button) findViewById(R.id.btn_roll);
        mRollBtn.setOnClickListener(this);
        mFriendlyHintLl = (LinearLayout) findViewById(R.id.ll_friendly_hint);
        mHintTitleTv = (TextView) findViewById(R.id.tv_hint_title);
        mHintContentTv = (FadeInTextView) findViewById(R.id.tv_hint_content);
        mHintContentTv.setTextString(getString(R.string.hint_content));
        mHintCloseTv = (TextView) findViewById(R.id.tv_hint_close);
        mHintCloseTv.setOnClickListener(this);
        // Counts 30 seconds on the hint's close label and hides the hint at the end.
        mCountDownTimer = new CountDownTimer(HINT_COUNT_DONW_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mHintCloseTv.setText("关闭(" + millisUntilFinished / 1000 + "秒)");
            }

            @Override
            public void onFinish() {
                mFriendlyHintLl.setVisibility(View.GONE);
                mCountDownTimer.cancel();
            }
        };
        mFriendlyHintLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //阻断点击事件
                return true;
            }
        });

        mActionBarLL.setBackgroundColor(getResources().getColor(R.color.transparent));

        mBackBtn.setBackgroundResource(R.drawable.radius_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mShareBtn.setVisibility(View.VISIBLE);
        //播放进度条的监听
        mPlayerBar.setPlayerBarListener(this);
        mFullIV.setOnClickListener(this);
        //开始学习按钮的监听
        mStartBtn.setOnClickListener(this);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        mFlSelflearning.setOnClickListener(this);
        mPlayRetry.setOnClickListener(this);
        mQuestionDetails.setQuestionClickListener(this);
        mSourceList = new ArrayList<>();
        params = (RelativeLayout.LayoutParams) mTopFl.getLayoutParams();
        // Without a buy bar the top area loses its bottom margin.
        if (ishideBuy) {
            mBuyTv.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
            mTopFl.setLayoutParams(params);
            mBottomLl.setVisibility(View.GONE);
        }

        mDialog = new CircleInviteDialog(this);
        mDialog.setContent(getString(R.string.have_no_pay_order), getString(R.string.publish_circles_sure));
        mDialog.setListener(new CircleInviteDialog.OnClickListener() {
            @Override
            public void onLookClick() {
                Intent intent = new Intent(PaySelfLearningActivity.this, OrderDetailActivity.class);
                // The order dialog opens the order detail as type 4 for a gift and 1 for a
                // purchase.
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

    /**
     * Loads rating info; only the first item is used, and the rating row shows only when it has
     * comments.
     */
    private void loadCommentInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("liveId", mCurLiveId);
        // 获取评价信息
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_LIVE_COMMENT_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<CommentInfo>() {
            @Override
            public void onResponse(ArrayResult<CommentInfo> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        if (result.getData().get(0).getCommentCount() > 0) {
                            mCommentLl.setVisibility(View.VISIBLE);
                            mGradeSb.setStarMark((float) result.getData().get(0).getCommentAvg());
                            mCommentAvg = String.valueOf(result.getData().get(0).getCommentAvg());
                            mCommentGradeTv.setText(mCommentAvg + "分");
                            mWatchCommentTv.setText("查看" + result.getData().get(0).getCommentCount() + "个评价");
                        }
                    }
                }
            }
        }, CommentInfo.class, params));
    }

    /**
     * Lists the topics this lecture belongs to unless everything is hidden; tapping one goes
     * through checkTrade.
     */
    private void loadThemes() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_OF_THEME, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(PaySelfLearningActivity.this);
            }
        }, new StringJsonArrayRequest.Listener<Topic>() {
            @Override
            public void onResponse(ArrayResult<Topic> result) {
                if (Result.defaultParser(PaySelfLearningActivity.this, result, true)) {
                    if (result.getData() != null && result.getData().size() > 0 && !mIsHideAll) {
                        mBelongTopicLl.setVisibility(View.VISIBLE);
                        final List<Topic> topics = new ArrayList<Topic>();
                        topics.addAll(result.getData());
                        BelongTopicAdapter adapter = new BelongTopicAdapter<>(PaySelfLearningActivity.this, topics);
                        mBelongTopicsLv.setAdapter(adapter);
                        mBelongTopicsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                checkTrade(topics.get(position));
                            }
                        });
                    }
                }
            }
        }, Topic.class, params));
    }

    /**
     * Binary search for the script entry whose [time, next time) range holds seconds, an absolute
     * script time in milliseconds; it returns -1 for an empty range.
     */
    private int locateResPositionRecursive(long seconds, int low, int high) {
        if (low < 0 || high >= jsonArray.length() || low > high) {
            return -1;
        }

        // A single candidate is returned without checking its range, so a time past the last entry
        // returns the last index.
        if (low == high) {
            return low;
        }

        // Example: times [1000, 4000, 9000] and 5000 give middle 1, whose range 4000 to 9000 holds
        // it.
        int middle = (low + high) >> 1;
        try {
            Long startTime = jsonArray.getJSONObject(middle).getLong("time");
            Long endTime = jsonArray.getJSONObject(middle + 1).getLong("time");

            if (seconds >= startTime && seconds < endTime) {
                return middle;
            } else if (seconds < startTime) {
                return locateResPositionRecursive(seconds, low, middle - 1);
            } else {
                return locateResPositionRecursive(seconds, middle + 1, high);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Maps bar progress to a script entry, runs it with the right offset and schedules the next
     * entry; it returns the progress, possibly pulled back to a pending test.
     */
    private int locateResource(int progress, boolean needAutoPlay) {
        if (jsonArray == null) {
            return progress;
        }

        try {
            Long firstRecordTime = jsonArray.getJSONObject(0).getLong("time");
            // Progress counts from the first entry, so the first time is added. Example: first
            // time 1000 and progress 5000 look up 6000.
            long absStartTime = progress + firstRecordTime;
            position = locateResPositionRecursive(absStartTime, 0,
                    jsonArray.length() - 1);

            recordType = jsonArray.getJSONObject(position).getInt("type");
            // Landing on the end entry finishes the lecture.
            if (recordType == ScriptCommandType.TYPE_END) {
                mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
            } else {
                recordContent = jsonArray.getJSONObject(position).getString("content");
                Long startTime = jsonArray.getJSONObject(position).getLong("time");
                // A test not yet dismissed cannot be skipped: the position moves back to the
                // test's start, and that position is returned.
                if(recordType==ScriptCommandType.TYPE_TEST){
                    //考试只有一次时间选择题才可以快进
                    if (mQuizJson == null || mQuizJson.isNull(recordContent) || mQuizJson.getBoolean(recordContent)) {
                        absStartTime = jsonArray.getJSONObject(position).getLong("time");
                        progress = Long.valueOf(absStartTime - firstRecordTime).intValue();
                    }
                }
                // Offset into the found entry, e.g. 6000 - 4000 = 2000 ms into a resource that
                // began at 4000.
                int mSeconds = (int) (absStartTime - startTime);
                doScriptReplay(recordType, recordContent, mSeconds, needAutoPlay);

                // At the last entry nothing follows, so the delay is zero.
                if (position == jsonArray.length() - 1) {
                    lastTime = absStartTime;
                    time = 0L;
                } else {
                    int typeTemp = jsonArray.getJSONObject(position + 1).getInt(
                            "type");
                    recordType = typeTemp;
                    recordContent = jsonArray.getJSONObject(position + 1).getString(
                            "content");
                    // The next entry becomes pending and time is the wait until it, e.g. 9000 -
                    // 6000 = 3000 ms.
                    currentTime = jsonArray.getJSONObject(position + 1).getLong("time");
                    time = currentTime - absStartTime;

                    position++;
                }

                if (needAutoPlay) {
                    Message message = mHandler.obtainMessage(MESSAGE_SCRIPT_REPLAY);
                    mHandler.sendMessageDelayed(message, time);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return progress;
    }

    /**
     * Marks unread new-live push messages for this live lecture as read and lowers the unread
     * count.
     */
    private void makePushMsgRead() {
        List<PushMessage> listMessage = PushMessageDao.getInstance()
                .queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_LIVING,
                        mLoginUser.getUserId());
        if (listMessage != null && listMessage.size() > 0) {
            for (int i = 0; i < listMessage.size(); i++) {
                if (parseMsgToJson(listMessage.get(i).getContent())) {
                    try {
                        //过滤 去除不相关的直播 圈子成员标为已读
                        String liveId = mPushJson.getString("liveId");
                        // Messages for other lectures are left unread.
                        if (!TextUtils.isEmpty(liveId) && liveId.equals(mCurLiveId)) {
                            Message message = new Message();
                            message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                            message.obj = String.valueOf(listMessage.get(i).getMessageId());
                            MyApplication.getHandlerMessafeUtil().sendMessage(message);
                            int number = MyApplication.getHandlerMessafeUtil().getMyMessageNum();
                            // The counter is lowered but never below zero.
                            if (number > 0) {
                                --number;
                            }
                            MyApplication.getHandlerMessafeUtil().setMyMessageNum(number);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Second "_" part of a track name, or 0 when the name has fewer than four parts.
     */
    private long parseAndGetStartTime(String kbAudioName) {
        // 文件名各段以"_"分隔，第二段为开始时间
        String[] split = kbAudioName.split("_");
        if (split.length < 4) {
            return 0;
        }

        return Long.valueOf(split[1]);
    }

    /**
     * Shows the resource named by a script entry of the form "id@switchNum" through
     * SynchronizePlay.
     */
    private void parseCommand(String content, int mSeconds, boolean needAutoPlay) {
        if (content == null) {
            return;
        }
        mQuestionDetails.setVisibility(View.GONE);
        Map<String, String> result;
        // Versioned scripts other than "2.1" name resources by id; "2.1" and unversioned scripts
        // use a 1-based index, hence resId - 1.
        if (!mScriptVer.isEmpty() && !mScriptVer.equals("2.1")) {
            int resUuid = Integer.parseInt(content.split("@")[0]);
            int switchNum = Integer.parseInt(content.split("@")[1]);
            result = synPlay.getLectureResourceUrlEx(resUuid, switchNum);
        } else {
            int resId = Integer.parseInt(content.split("@")[0]);
            int switchNum = Integer.parseInt(content.split("@")[1]);
            result = synPlay.getLectureResourceUrl(resId - 1, switchNum);
        }
        String resSubPath = null;
        String resUrl = null;
        if (result != null) {
            resSubPath = result.get("resSubPath");
            resUrl = result.get("resUrl");
        }
        // A null lookup still reaches selectView, with null path and URL.
        synPlay.selectView(resSubPath, resUrl, mSeconds, needAutoPlay, false, mHandler);
    }

    /**
     * Parses a push message body into mPushJson; false when it is empty or not valid JSON.
     */
    private boolean parseMsgToJson(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            mPushJson = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Reads a question entry as JSON and shows it in the question panel.
     */
    private void parseQuestion(String content) {
        if (content == null) {
            return;
        }
        Gson gson = new Gson();
        LectureQuestion lectureQuestion = gson.fromJson(content, LectureQuestion.class);
        setQuestion(lectureQuestion);
    }

    /**
     * Loads script text into jsonArray and mScriptVer; false for empty text or bad JSON.
     */
    private boolean parseScriptTxt(String text) {
        if (text == null || text.isEmpty()) {
            Log.e("parseScriptTxt()", " return false");
            return false;
        }

        try {
            // A script starting with "{" is an object with "ver" and "script"; any other text is a
            // bare array with no version.
            if (text.indexOf("{") == 0) {
                JSONObject json = new JSONObject(text);
                mScriptVer = json.getString("ver");
                jsonArray = json.getJSONArray("script");
            } else {
                mScriptVer = "";
                jsonArray = new JSONArray(text);
            }
            // Track times depend on the version just read, so they are recomputed here.
            resetTrackArrary();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Opens the web test for examId, closing any test dialog already open.
     */
    private void parseTest(String examId) {
        // The same test is not reopened while it is still the current one.
        if (!TextUtils.isEmpty(mExamId) && mExamId.equals(examId)) {
            return;
        }
        mExamId = examId;
        if (testWebDialog != null) {
            testWebDialog.removeHandler();
            testWebDialog.dimiss();
            testWebDialog = null;
        }
        testWebDialog = new TestWebDialog(this);
        // The test URL carries the exam id, user id, URL-encoded name and the observer flag as 1
        // or 0.
        String content = MyApplication.getInstance().getConfig().TEST_URL + "?examId="
                + examId + "&userId=" + mLoginUser.getUserId()
                + "&appId=1&userName=" + Uri.encode(getUserName())
                + "&observerFlag=" + (mLoginUser.isObserverFlag()?1:0);
        testWebDialog.setContent(content, examId);
        testWebDialog.showDialog();
        testWebDialog.setDialogListener(this);
    }

    //暂停背景音乐
    private void pausePalyBgMusic() {
        // Pauses background music only if this lecture has some and it is playing.
        if (mAudioId > 0) {
            if (mBgMediaPlayer != null) {
                if (mBgMediaPlayer.isPlaying()) {
                    mBgMediaPlayer.pause();
                }
            }
        }
    }

    /**
     * Restarts play through the two buffering-end messages; without a network only a toast shows.
     */
    private void playRetry(){
        if (!MyApplication.getInstance().isNetworkActive()) {
            ToastUtil.showErrorNet(mContext);
        } else {
            mErrorLayout.setVisibility(View.GONE);
            mResBufferingFlag = true;
            mTrackBufferingFlag = true;
            PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 1);
            PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
            delaySendNoOperationMsg();
        }
    }

    /**
     * Picks a roll time inside [startTime, endTime] from one character of md5, so each user gets
     * the same times for the same lecture.
     */
    private long randomRoll(long startTime, long endTime, int index, String md5) {
        // A string too short for index is doubled until it is long enough.
        if (md5.length() > index) {
            String substring = md5.substring(index, index + 1);
            int num = StringUtils.letterToNum(substring);
            long seed;
            // letterToNum is used when above zero, otherwise the character is read as a digit.
            if (num > 0) {
                seed = num;
            } else {
                seed = Integer.parseInt(substring);
            }
            // seed % 11 picks a tenth of the window. Example: 240 to 300 and seed 7 give 60 * 7 /
            // 10 + 240 = 282; seed 10 gives 300 and seed 11 gives 240.
            return ((endTime - startTime) * (seed % 11)) / 10 + startTime;
        } else {
            return randomRoll(startTime, endTime, index, md5 + md5);
        }
    }

    /**
     * Frees every resource the screen holds; runs from onDestroy.
     */
    private void releaseActivity() {
        MyApplication.getInstance().removeOneAcitityJA(mCurLiveId, "liveId");
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mScriptDownloader != null) {
            mScriptDownloader.cancel();
        }
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
        if (mBgMediaPlayer != null) {
            if (mBgMediaPlayer.isPlaying()) {
                mBgMediaPlayer.stop();
            }
            mBgMediaPlayer.release();
        }
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
        }
        // The current download task is suspended before the service is unbound.
        synPlay.suspendCurrentTask();
        unbindResDownloadService();
        // All three receivers registered in onCreate are unregistered here.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(mUpdateReceiver);
        unregisterReceiver(mFinishReceiver);
        if (synPlay != null) {
            synPlay.release();
        }
    }

    /**
     * After a missed roll, asks the server to move learning back to the last roll answered, then
     * restarts play from there.
     */
    private void resetTime() {
        if (mIsReseting || mIsRolling) {
            return;
        }

        mIsReseting = true;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        // Restart time is the roll before the current one, e.g. rolls [250, 520, 800] with
        // mActTimes 3 restart at 520 s, or 0 s for the first roll.
        if (mActTimes > 1) {
            mMaxLearningTime = mRollLearningTime.get(mActTimes - 2) * 1000;
        } else {
            mMaxLearningTime = 0;
        }
        params.put("learningTime", String.valueOf(mMaxLearningTime / 1000));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().RESET_TIME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsReseting = false;
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    // The resume point is set before startSelfLearning so play resumes there; the
                    // missed-roll overlay closes only if play actually starts.
                    mLearningTime = mMaxLearningTime;
                    if (startSelfLearning()) {
                        showMissRoll(false);
                    }
                }
                mIsReseting = false;
            }
        }, Void.class, params));
    }

    //自主回放
    private void resetTrackArrary() {
        // For "2.1" scripts with more than one track and source 0, tracks are moved to follow each
        // other without gaps while keeping their lengths.
        if (mRecordInfo != null && mRecordInfo.getSource() == 0) {
            if (mTrackArray != null && mTrackArray.length() > 1 && !TextUtils.isEmpty(mScriptVer)&&mScriptVer.equals("2.1")) {
                try {
                    long startFirst = mTrackArray.getJSONObject(0).getLong("startTime");
                    long startLast = mTrackArray.getJSONObject(mTrackArray.length() - 1).getLong("startTime");
                    long startTime;
                    long endTime;
                    long duration;
                    // A first start later than the last start means the array is in reverse order,
                    // so the chain runs from the end toward index 0.
                    if (startFirst > startLast) {
                        for (int i = mTrackArray.length() - 2; i >= 0; i--) {
                            JSONObject last = mTrackArray.getJSONObject(i + 1);
                            JSONObject after = mTrackArray.getJSONObject(i);
                            long lastEndTime = last.getLong("endTime");
                            long afterStartTime = after.getLong("startTime");
                            long afterEndTime = after.getLong("endTime");
                            String afterLocalSavePath = after.getString("savePath");
                            String afterUrl = after.getString("url");
                            startTime = lastEndTime;
                            // The end moves back by the same gap, keeping the duration. Example:
                            // 0-60000 and 90000-150000 become 0-60000 and 60000-120000.
                            endTime = afterEndTime - (afterStartTime - lastEndTime);
                            duration = afterEndTime - afterStartTime;
                            after.put("startTime", startTime);
                            after.put("endTime", endTime);
                            after.put("duration", duration);
                            after.put("savePath", afterLocalSavePath);
                            after.put("url", afterUrl);
                            mTrackArray.put(i, after);
                        }
                    } else {
                        for (int i = 1; i < mTrackArray.length(); i++) {
                            JSONObject last = mTrackArray.getJSONObject(i - 1);
                            JSONObject after = mTrackArray.getJSONObject(i);
                            long lastEndTime = last.getLong("endTime");
                            long afterStartTime = after.getLong("startTime");
                            long afterEndTime = after.getLong("endTime");
                            String afterLocalSavePath = after.getString("savePath");
                            String afterUrl = after.getString("url");
                            startTime = lastEndTime;
                            endTime = afterEndTime - (afterStartTime - lastEndTime);
                            duration = afterEndTime - afterStartTime;
                            after.put("startTime", startTime);
                            after.put("endTime", endTime);
                            after.put("duration", duration);
                            after.put("savePath", afterLocalSavePath);
                            after.put("url", afterUrl);
                            mTrackArray.put(i, after);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the roll-call times for managed circles, one per interval, and sets the current roll
     * and the bar marker.
     */
    private void rollTime() {
        mRollLearningTime.clear();
        // A learned time within one second of the lecture length counts as complete: the limit
        // becomes the full length and no rolls are built.
        if (mMaxLearningTime - mTotalTimeSec * 1000 <= 1000 && mMaxLearningTime - mTotalTimeSec * 1000 >= -1000) {
            mMaxLearningTime = mTotalTimeSec * 1000;
        } else {
            // Rolls apply only to managed lectures that forbid skipping and have an interval above
            // zero, and never to public searchable ones.
            if (mManageType && !mJumpStudy && mRollFreq > 0) {
                if (mPublicFlag == 1 && mSearchFlag == 1) {
                    return;
                }
                // One roll per full interval plus one for a remainder of at least 60 s. Example:
                // 1000 s at 5 minutes gives 3 + 1 = 4; 620 s gives 2.
                int actTimes = mTotalTimeSec / (mRollFreq * 60) + (mTotalTimeSec % (mRollFreq * 60) < 60 ? 0 : 1);
                // A lecture shorter than a minute still gets one roll.
                if (mTotalTimeSec < 60) {
                    actTimes = 1;
                }
                // The seed is the MD5 of the live id and the last four characters of the user id.
                String studentId = mLoginUser.getUserId().substring(mLoginUser.getUserId().length() - 4);
                String md5 = Md5Util.toMD5(mCurLiveId + studentId);
                long temp = 0;
                for (int i = 0; i < actTimes; i++) {
                    long startTime;
                    long endTime;
                    // The last, partial interval runs from 70% of what is left up to the end, e.g.
                    // i = 3 in a 1000 s lecture gives 970 to 1000.
                    if (i * mRollFreq * 60 + mRollFreq * 60 > mTotalTimeSec) {
                        startTime = i * mRollFreq * 60 + (leftOffset + 100) * ((long) (mTotalTimeSec - i * mRollFreq * 60)) / 100;
                        // Each roll starts at least 60 s after the previous one.
                        if (temp + 1 * 60 > startTime) {
                            startTime = temp + 1 * 60;
                        }
                        endTime = mTotalTimeSec;
                    } else {
                        // A full interval's window runs from 70% to 100% of it, e.g. 210 to 300 s
                        // for the first 5-minute interval.
                        startTime = i * mRollFreq * 60 + (leftOffset + 100) * (mRollFreq * 60) / 100;
                        if (temp + 1 * 60 > startTime) {
                            startTime = temp + 1 * 60;
                        }
                        endTime = i * mRollFreq * 60 + (rightOffset + 100) * (mRollFreq * 60) / 100;
                        if (endTime > mTotalTimeSec) {
                            endTime = mTotalTimeSec;
                        }
                    }
                    // A window that ends before it starts uses its end as the roll time.
                    if (endTime < startTime) {
                        temp = endTime;
                    } else {
                        temp = randomRoll(startTime, endTime, i, md5);
                    }
                    mRollLearningTime.add(Integer.parseInt(String.valueOf(temp)));
                    Log.e("mjn", "rollLearningTime:" + temp);
                }
                // If the server sent no roll count, the current roll follows from the learned
                // time, and earlier rolls are reported to the server.
                if (mActTimes == 0) {
                    mActTimes = getActTime(mMaxLearningTime);
                    if (mActTimes > 1) {
                        doAddRoll(mActTimes - 1);
                    }
                } else {
                    mActTimes = getActTime(mMaxLearningTime);
                }
                // The bar gets the next roll's time and number so it can call onRoll there.
                mPlayerBar.setRollLearningTime(mRollLearningTime.get(mActTimes - 1), mActTimes);
                Log.e("mjn", "rollLearningTime:" + mRollLearningTime.get(mActTimes - 1) + ",actTimes:" + mActTimes);
            }
        }
    }

    /**
     * Replaces any pending message of this code with one due in the given seconds.
     */
    private void sendDelayMsg(int msg, int seconds) {
        if (mHandler.hasMessages(msg)) {
            mHandler.removeMessages(msg);
        }
        Message wholeMsg = mHandler.obtainMessage(msg);
        mHandler.sendMessageDelayed(wholeMsg, seconds * 1000);
    }

    /**
     * Schedules the next download progress check in one second.
     */
    private void sendResDownloadCheckMsg() {
        Message wholeMsg = mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS_CEHCK);
        mHandler.sendMessageDelayed(wholeMsg, 1000);
    }

    /**
     * Loads the entry at position as pending and posts it; for the first entry lastTime is 0, so
     * it runs at once.
     */
    private void sendScriptReplayCmd() {
        try {
            recordType = jsonArray.getJSONObject(position).getInt("type");
            recordContent = jsonArray.getJSONObject(position).getString("content");
            currentTime = jsonArray.getJSONObject(position).getLong("time");
            if (lastTime == 0) {
                lastTime = currentTime;
            }
            time = currentTime - lastTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Message message = mHandler.obtainMessage(MESSAGE_SCRIPT_REPLAY);
        mHandler.sendMessageDelayed(message, time);
    }

    /**
     * 添加课件问答
     */
    private void setQuestion(LectureQuestion lectureQuestion) {
        // Shows a question entry in the panel, replacing the cover and stopping any video.
        String question = lectureQuestion.getTitle();
        String quesUrl = lectureQuestion.getContent();
        String quesName = lectureQuestion.getUsername();
        String sendUserId = String.valueOf(lectureQuestion.getUserId());
        Long sendTime = lectureQuestion.getAsktime();
        mQuestionDetails.bindImgFullControl(mFullIV);
        mQuestionDetails.setVisibility(View.VISIBLE);
        mPhotoIV.setVisibility(View.GONE);
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        mVideoView.setVisibility(View.GONE);
        mQuestionDetails.setQuestionInitiatorAvatar(sendUserId);
        mQuestionDetails.setQuestionTitle(question);
        mQuestionDetails.setQuestionInitiatorName(quesName);
        mQuestionDetails.setQuestionPoseTime(sendTime);
        mQuestionDetails.setQuestionInfo(quesUrl);
        if (lectureQuestion.getImgurl() != null) {
            List<String> imageList = lectureQuestion.getImgurl();
            mQuestionDetails.setQuestionImgLL(imageList);
        }
    }

    /**
     * Tap on the player toggles the controls, except while the start button, an error or the
     * missed-roll overlay shows; shown controls hide again after five seconds.
     */
    private void showHideTopAndBottomLayout() {
        if (mStartBtn.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mErrorLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (mMissRollFl.getVisibility() == View.VISIBLE) {
            return;
        }

        if ((mActionBarLL.getVisibility() == View.VISIBLE) || (mPlayerBar.getVisibility() == View.VISIBLE)) {
            hideTopAndBottomLayout();
        } else {
            showTopAndBottomLayout();
            delaySendNoOperationMsg();
        }

    }

    /**
     * Showing the missed-roll overlay pauses the whole session and hides the controls.
     */
    private void showMissRoll(boolean show) {
        if (show) {
            mPlayerBar.stopPlayerBarTimer();
            hideTopAndBottomLayout();
            doPauseSelflearning(mIsSelfLearningPlayEnd);
            mMissRollFl.setVisibility(View.VISIBLE);
        } else {
            mMissRollFl.setVisibility(View.GONE);
        }
    }

    /**
     * While a roll panel shows, the bar cannot be dragged.
     */
    private void showRoll(boolean show) {
        if (show) {
            mPlayerBar.setTouchEnable(false);
            mRollLl.setVisibility(View.VISIBLE);
        } else {
            mPlayerBar.setTouchEnable(true);
            mRollLl.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the header and bar unless the missed-roll overlay is up; the bar stays hidden while
     * the mobile-network hint shows.
     */
    private void showTopAndBottomLayout() {
        if (mMissRollFl.getVisibility() == View.VISIBLE) {
            return;
        }

        if (mActionBarLL.getVisibility() != View.VISIBLE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.display_from_top_in));
            mActionBarLL.setVisibility(View.VISIBLE);
        }
        if (mPlayerBar.getVisibility() != View.VISIBLE && mUserWifiFl.getVisibility() == View.GONE) {
            mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.display_from_bottom_in));
            mPlayerBar.setVisibility(View.VISIBLE);
            if (mBuyHintRl.getVisibility() == View.VISIBLE) {
                mBuyHintRl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used when play stops or ends: header visible, player bar hidden.
     */
    private void showTopAndHideBottomLayout() {
        if (mActionBarLL.getVisibility() != View.VISIBLE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.display_from_top_in));
            mActionBarLL.setVisibility(View.VISIBLE);
        }
        if (mPlayerBar.getVisibility() != View.GONE) {
            mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.display_from_bottom_out));
            mPlayerBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the share window for this lecture; mRecordInfo has to be loaded first.
     */
    private void showWxShareWindow(View v) {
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
        // Passes title, teacher, join count, rating, cover, lecture and circle ids and the circle
        // name found above.
        mWxShareWindow.setShareData(mLectureTitle,
                mRecordInfo.getLecture().getUsername(),
                mRecordInfo.getLecture().getJoinnum(), mCommentAvg, StringUtils.getFullUrl(mLectureCoverUrl),
                mLectureId, mCircleId, 1, 0L, mCircleName);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //播放背景音乐
    private void startPlayBgMusic() {
        // Resumes background music only if this lecture has some and its player exists.
        if (mAudioId > 0) {
            if (mBgMediaPlayer != null) {
                mBgMediaPlayer.start();
            }
        }
    }

    /**
     * Starts or resumes a session; false means a resource is not ready or the trial is zero.
     */
    private boolean startSelfLearning() {
        // If the script has not parsed yet, the downloaded message is posted again to re-read it
        // from disk.
        if (!mIsScriptParsed) {
            Toast.makeText(mContext, "自主学习相关资源未就绪，请稍后再试", Toast.LENGTH_LONG).show();
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
            return false;
        }
        // Waits until the background music download has finished either way.
        if (!isCheckBgMusicPlay) {
            Toast.makeText(mContext, "自主学习相关资源未就绪，请稍后再试", Toast.LENGTH_LONG).show();
            return false;
        }
        // The download service must be bound and connected.
        if (mDownloadServiceBind && mDownloadService != null) {
            if(mFreeTime==0) {
                ToastUtil.showToast(mContext, "免费试看0秒，收看请购买！");
                return false;
            }
            isFreeTimeFinish=false;
            mStartBtn.setVisibility(View.GONE);
            mPlayerBar.setVisibility(View.VISIBLE);
            mIsSelfLearningStarted = true;
            // Unused resources are trimmed before the download starts.
            checkDownloadSource();
            if (mDownloadService.getThreadState() == DownloadSourceService.THREAD_STATE_STOPPED ||
                    mDownloadService.getThreadState() == DownloadSourceService.THREAD_STATE_NO_WIFI) {
                isFirstThreadStateStop = true;
                mDownloadService.startWorkThread();
            }
            downloadSource();
            int lectureTotalTime = getLectureTotalTime();
            // Milliseconds to whole seconds, rounded up: 600500 gives 601.
            int totalSeconds = (int) Math.ceil(lectureTotalTime * 1.0 / 1000);
            mTotalTimeSec = totalSeconds;

            // A single track had no end yet: it now ends at the lecture length; scripts below
            // "2.0" or unversioned also start it at 0.
            if (mTrackArray != null && mTrackArray.length() == 1) {
                try {
                    if (mScriptVer.isEmpty() || !mScriptVer.equals("2.1")) {
                        if (!mScriptVer.isEmpty() && mScriptVer.compareTo("2.0") >= 0) {
                            long startTime = mTrackArray.getJSONObject(0).getLong("startTime");
                            mTrackArray.getJSONObject(0).put("endTime", lectureTotalTime);
                            mTrackArray.getJSONObject(0).put("duration", lectureTotalTime - startTime);
                        } else {
                            mTrackArray.getJSONObject(0).put("startTime", 0);
                            mTrackArray.getJSONObject(0).put("endTime", lectureTotalTime);
                            mTrackArray.getJSONObject(0).put("duration", lectureTotalTime);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "...update mTrackArray failed");
                }
            }
            mPlayerBar.setProgressMax(lectureTotalTime);
            // A trial longer than the lecture is cut to the lecture length, e.g. 900 s becomes 600
            // s.
            if(getLectureTotalTime() > 0 && mFreeTime>totalSeconds) {
                mFreeTime = totalSeconds;
                mPlayerBar.setFreeTime(totalSeconds);
                mFreeTimeTv.setText(String.format(getResources().getString(R.string.free_learning_time), mFreeTime));
            }

            // No resume point, or one past the end, restarts from the first entry and the first
            // track.
            if (mLearningTime == 0 || mLearningTime >= lectureTotalTime) {
                position = 0;
                mPlayerBar.setProgress(0);
                mPlayerBar.startPlayerBar();
                sendScriptReplayCmd();
                if (mSelfLearningIncludeTrack) {
                    mNextTrackIndex = 0;
                    mCurTrackIndex = -1;
                    Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                    // For "2.1" the first track starts at once; for other versions from "2.0" up
                    // it starts after its own start time; older scripts start it at once.
                    if (!mScriptVer.isEmpty() && mScriptVer.equals("2.1")) {
                        mHandler.sendMessage(message);
                    } else if (!mScriptVer.isEmpty() && mScriptVer.compareTo("2.0") >= 0) {
                        if (mTrackArray != null && mTrackArray.length() > 0) {
                            long startTime = 0;
                            try {
                                startTime = mTrackArray.getJSONObject(0).getLong("startTime");
                            } catch (JSONException e) {
                            }
                            mHandler.sendMessageDelayed(message, startTime);
                        }
                    } else {
                        mHandler.sendMessage(message);
                    }
                }
            } else if (mLearningTime > 0 && mLearningTime < lectureTotalTime) {
                Log.e(TAG, "start player bar timer");
                mPlayerBar.startPlayerBar();
                int newProgress = locateResource(mLearningTime, true);

                Log.e(TAG, "...startSelfLearning..progress "
                        + mLearningTime + " newProgress" + newProgress);

                if (mLearningTime != newProgress) {
                    mLearningTime = newProgress;
                }
                mPlayerBar.setProgress(mLearningTime);

                if (mSelfLearningIncludeTrack) {
                    mNextTrackIndex = 0;
                    mCurTrackIndex = -1;
                    mTrackAutoPlayFlag = true;
                    mTrackSeekPosition = mLearningTime;
                    audioTrackSeek(mTrackSeekPosition, true);
                }
            }
            // Background music plays from the local file, looping, at mVolume percent, e.g. 50
            // gives 0.5.
            if (mAudioId > 0) {
                if (mBgMediaPlayer != null) {
                    if (isDownLoadBgMusic) {
                        try {
                            mBgMediaPlayer.reset();
                            mBgMediaPlayer.setDataSource(Constants.RECORD_BG_MUSIC_PATH
                                    + File.separator + mAudioId + ".mp3");
                            mBgMediaPlayer.setLooping(true);
                            mBgMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mBgMediaPlayer.prepare();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mBgMediaPlayer.start();
                        mBgMediaPlayer.setVolume((float) mVolume / 100, (float) mVolume / 100);
                    }
                }
            }
            delaySendNoOperationMsg();
            return true;
        } else {
            ToastUtil.showToast(mContext, R.string.try_again);
            return false;
        }
    }

    //停止播放背景音乐
    private void stopPalyBgMusic() {
        // Stops background music only if this lecture has some and it is playing.
        if (mAudioId > 0) {
            if (mBgMediaPlayer != null) {
                if (mBgMediaPlayer.isPlaying()) {
                    mBgMediaPlayer.stop();
                }
            }
        }
    }

    /**
     * Unbinds only after a successful bind.
     */
    private void unbindResDownloadService() {
        if (mDownloadServiceBind) {
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    /**
     * Routes taps on every button of the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Continue on mobile data: turn reminders off, restart the download thread if needed,
            // load what is missing and then start or resume play.
            case R.id.btn_play://继续播放
                if (mDownloadServiceBind && mDownloadService != null) {
                    mDownloadService.setNeedRemind(false);
                    //下载处于停止状态 继续下载
                    if (mDownloadService.getThreadState() == DownloadSourceService.THREAD_STATE_STOPPED ||
                            mDownloadService.getThreadState() == DownloadSourceService.THREAD_STATE_NO_WIFI) {
                        isFirstThreadStateStop = true;
                        mDownloadService.startWorkThread();
                    }
                    mUserWifiFl.setVisibility(View.GONE);
                    if (!isDownloadSourceStarted) {
                        if (!isLoadLectureInfo) {
                            mPlayRetry.setVisibility(View.GONE);
                            getSource();
                        } else {
                            checkDownloadSource();
                            downloadSource();
                        }
                    }
                    if (mStartBtn.getVisibility() == View.VISIBLE) {
                        startSelfLearning();
                    } else {
                        doStartSelflearning();
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.try_again);
                }
                break;

            case R.id.btn_play_retry:
                playRetry();
                break;
            case R.id.btn_roll:
                doAddRoll(-1);
                break;
            case R.id.buy_tv:
            case R.id.tv_buy_money:
                // Buy and gift wait until record info has loaded.
                if (!isGetInfoSuccess) {
                    ToastUtil.showToast(this, "正在获取讲座信息，请稍后重试！");
                    return;
                }
                checkOrder(false);
                break;

            case R.id.fl_selflearning:
                showHideTopAndBottomLayout();
                break;

            // Tapping the enlarged picture shrinks it away.
            case R.id.iv_full_screen_gridview_img:
            case R.id.iv_live_room_gridview_img:
                Animation fullAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_down);
                mFullIV.setAnimation(fullAnimation);
                mFullIV.setVisibility(View.GONE);
                break;
            case R.id.ll_pay_favorite:
                if (mFavoriteFlag) {
                    deleteFavorite();
                } else {
                    addFavorite();
                }
                break;
            case R.id.ll_pay_present:
                if (!isGetInfoSuccess) {
                    ToastUtil.showToast(this, "正在获取讲座信息，请稍后重试！");
                    return;
                }
                checkOrder(true);
                break;
            case R.id.ll_pay_share:
            case R.id.lv_img_share_right://分享给好友

                // Sharing depends on the flags: private shows a toast, searchable but not public
                // asks first, public opens the share window; other mixes do nothing.
                if (mSearchFlag == 0 && mPublicFlag == 0) {
                    ToastUtil.showToast(this, getString(R.string.private_lectrue));
                } else if (mSearchFlag == 1 && mPublicFlag == 0) {
                    mPointDialog.showDialog();
                } else if (mSearchFlag == 1 && mPublicFlag == 1) {
                    showWxShareWindow(view);
                }
                break;

            case R.id.lv_img_btn_left://返回
                if (mToast != null) {
                    mToast.cancel();
                }
                // Back in landscape returns to portrait; in portrait the screen closes.
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mStartBtn.getVisibility() != View.VISIBLE) {
                        clearNoOperationMsg();
                        if (mActionBarLL.getVisibility() != View.VISIBLE && mPlayerBar.getVisibility() != View.VISIBLE) {
                            showTopAndBottomLayout();
                        }
                    }
                    finish();
                }
                break;

            case R.id.start_selflearning:
                // Start is blocked with a prompt when the user must still join the circle.
                if (mJoinCircleFlag == 0) {
                    ToastUtil.showLongPeriodToast(mContext, R.string.please_apply_to_join_circle);
                    return;
                }
                if (mFreeTime!=0) {
                    mBuyHintRl.setVisibility(View.GONE);
                }
                startSelfLearning();
                break;

            case R.id.tv_hint_close:
                mFriendlyHintLl.setVisibility(View.GONE);
                break;
            // Continue after a missed roll goes back to the last roll answered.
            case R.id.tv_continue_play:
                resetTime();
                break;
            case R.id.watch_comment_tv:
                startActivity(new Intent(this, PayLectureCommentActivity.class)
                        .putExtra("liveId", mCurLiveId));
                break;
        }
    }

    /**
     * Resizes the player area for the new orientation; ishideBuy keeps the buy bar hidden in both.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        mCurrentOrientation = orientation;
        // Landscape is full screen and fills the display, with the buy bar hidden.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager wm = getWindowManager();
            int height = wm.getDefaultDisplay().getHeight();
            int width = wm.getDefaultDisplay().getWidth();
            mFlSelflearning.getLayoutParams().height = height;
            mFlSelflearning.getLayoutParams().width = width;
            if (!ishideBuy) {
                params.setMargins(0, 0, 0, 0);
                mTopFl.setLayoutParams(params);
                mBottomLl.setVisibility(View.GONE);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mFlSelflearning.getLayoutParams().width = mScreenwidth;
            // Portrait returns to a 16:9 area and restores the 50 dp margin for the buy bar.
            mFlSelflearning.getLayoutParams().height = mScreenwidth * 9 / 16;
            if (!ishideBuy) {
                params.setMargins(0, 0, 0, DisplayUtil.dip2px(mContext,50));
                mTopFl.setLayoutParams(params);
                mBottomLl.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Reads the intent, prepares paths and players, registers receivers, binds the download
     * service and starts the loading chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_self_lecture);
        initView();
        mLectureId = getIntent().getStringExtra("lectureId");
        mCurLiveId = getIntent().getStringExtra("liveId");
        // Ids wrapped in brackets are unwrapped, e.g. "[123]" becomes "123".
        if (mLectureId.contains("[")) {
            mLectureId = mLectureId.substring(1, mLectureId.length() - 1);
        }
        if (mCurLiveId.contains("[")) {
            mCurLiveId = mCurLiveId.substring(1, mCurLiveId.length() - 1);
        }
        mLectureTitle = getIntent().getStringExtra("lectureTitle");
        mLectureDesc = getIntent().getStringExtra("lectureDesc");
        mLectureCoverUrl = getIntent().getStringExtra("lectureCoverUrl");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        isMyLecture = getIntent().getBooleanExtra("isMyLecture", false);
        isFromCache = getIntent().getBooleanExtra("isFromCache", false);
        mGoodsId = getIntent().getLongExtra("goodsId", 0);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsHideAll=getIntent().getBooleanExtra("hideAll", false);
        ishideBuy = getIntent().getBooleanExtra("hideBuy", false);

        String savePath = AppDirsUtil.getDownloadsDir();
        // Downloads go to <downloads>/source/<live id>/.
        mSavePath = savePath + File.separator + "source" + File.separator + mCurLiveId + File.separator;

        FileUtil.createFileDir(mSavePath);
        mBgMediaPlayer = new MediaPlayer();
        initView();
        initDialog();
        // Missing title, description or cover are fetched from the server.
        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc) || TextUtils.isEmpty(mLectureCoverUrl)) {
            getLectureInfo();
        }
        // SynchronizePlay is set up for self-study mode and given the views and handler it drives.
        synPlay.setContext(mContext, this);
        synPlay.setPlayMode(false);//自主回放
        synPlay.setLectureId(mLectureId);
        synPlay.setLiveId(mCurLiveId);
        synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), null);
        synPlay.setView(mPhotoIV, mVideoView, mHandler);
        IntentFilter filter =new IntentFilter();
        filter.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        filter.addAction(Constants.APPLY_JOIN_CIRCLE_SUCCESS);
        filter.addAction(Constants.DOWNLOAD_AUTO_STOP);
        filter.addAction(Constants.DOWNLOAD_WIFI_START);
        registerReceiver(broadcastReceiver, filter);
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
        // The service binds before getSource so it is usually ready by the time the user taps
        // start.
        bindResDownloadService();
        getSource();
        initMediaPlayerListener();
        makePushMsgRead();
    }

    /**
     * Releases players, receivers and the service, and detaches the test dialog's handler.
     */
    @Override
    protected void onDestroy() {
        Log.i("aaa", "selfonDestroy");
        releaseActivity();
        if (testWebDialog != null) {
            testWebDialog.removeHandler();
        }
        super.onDestroy();
    }

    /**
     * A dismissed test is stored as false, so it neither reopens nor blocks later seeks.
     */
    @Override
    public void onDismiss(String id) {
        try {
            if (mQuizJson == null) {
                mQuizJson = new JSONObject();
            }
            mQuizJson.put(id, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Script download callbacks go through mHandler, so the file work runs on the handler's
     * thread.
     */
    @Override
    public void onDownloadFailed(String remoteUrl, String logText) {
        Handler handler = mHandler;
        handler.sendMessage(handler.obtainMessage(MESSAGE_SCRIPT_DL_FAILED));
    }

    @Override
    public void onDownloadProgress(String remoteUrl, int progress) {

    }

    @Override
    public void onDownloadSuccess(String remoteUrl, String filePath) {
        Handler handler = mHandler;
        handler.sendMessage(handler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
    }

    @Override
    public void onFaceVerify() {

    }

    /**
     * The trial ran out: stop the bar and music once and ask the user to buy.
     */
    @Override
    public void onFreeFinish() {
        if(!isFreeTimeFinish) {
           isFreeTimeFinish=true;
            mPlayerBar.doPlayerBarStop();
            pausePalyBgMusic();
            ToastUtil.showLongPeriodToast(mContext,"免费试看结束，请购买后再继续收看！");
            }
    }

    /**
     * The back key behaves like the back button: leave landscape first, otherwise close.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                showTopAndBottomLayout();
                delaySendNoOperationMsg();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mStartBtn.getVisibility() != View.VISIBLE) {
                    clearNoOperationMsg();
                    if (mActionBarLL.getVisibility() != View.VISIBLE && mPlayerBar.getVisibility() != View.VISIBLE) {
                        showTopAndBottomLayout();
                    }
                }
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A paused screen pauses the video; the argument is true only when play has not started.
     */
    @Override
    protected void onPause() {
        mVideoView.setIsGoBackground(true);
        if (mIsSelfLearningStarted) {
            mVideoView.manualPause(false);
        } else {
            mVideoView.manualPause(true);
        }
        super.onPause();
    }

    /**
     * The bar was started: if the trial had ended, play restarts from zero.
     */
    @Override
    public void onPlayerStart() {
        if(isFreeTimeFinish) {
            mPlayerBar.setProgress(0);
        }
        isFreeTimeFinish=false;
        doStartSelflearning();
        // Clears the track I/O error state, so the track handler no longer reuses saved indices.
        mIsIOError = false;
    }

    /**
     * The bar was stopped; the end flag is kept for later pause and resume checks.
     */
    @Override
    public void onPlayerStop(int seconds, boolean isSelfLearningPlayEnd) {
        mIsSelfLearningPlayEnd = isSelfLearningPlayEnd;
        doPauseSelflearning(isSelfLearningPlayEnd);
    }

    @Override
    public void onQuestionClickListener() {
        showHideTopAndBottomLayout();
    }

    /**
     * Returning with a playing, reopened video destroys its surface before resuming.
     */
    @Override
    protected void onResume() {
        if (mVideoView.isPlaying() && mVideoView.getIsReOpen()) {
            mVideoView.surfaceDestroy();
        }
        mVideoView.setIsGoBackground(false);
        super.onResume();
    }

    /**
     * The bar reached a roll time; roll 0 is ignored.
     */
    @Override
    public void onRoll(int times) {
        if (times == 0) {
            return;
        }
        mActTimes = times;

        // While a test is open the roll is reported automatically instead of showing a countdown.
        if (testWebDialog != null && testWebDialog.isShow()) {
            doAddRoll(-1);
            return;
        }

        mRollCounts = mRollTotalTime;

        mRollCountsTv.setText("第" + times + "次点名");
        mRollBtn.setText("报到（" + mRollCounts + "秒）");

        showRoll(true);

        sendDelayMsg(MESSAGE_ROLL_COUNT_1010, 1);
    }

    /**
     * Toggles between portrait and landscape; mCurrentOrientation updates in
     * onConfigurationChanged.
     */
    @Override
    public void onScreenModeSwitched() {
        if (mToast != null) {
            mToast.cancel();
        }
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            showTopAndBottomLayout();
            delaySendNoOperationMsg();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            showTopAndBottomLayout();
            delaySendNoOperationMsg();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Remembers where the drag began and stops the controls from hiding during it.
     */
    @Override
    public void onStartTrackingTouch(int progress) {
        mStartTrackingPos = progress;
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
    }

    /**
     * Ends a drag: limits it to the allowed position, then either ends the lecture or restarts
     * play at the new position.
     */
    @Override
    public int onStopTrackingTouch(int progress, boolean isSelfLearningPlayEnd) {
        // The limit applies only in managed, no-skip mode with rolls, for lectures that are not
        // both public and searchable.
        if (mManageType && !mJumpStudy && mRollFreq > 0 && (mPublicFlag != 1 || mSearchFlag != 1)) {
            if (mMaxLearningTime < mPlayerBar.getMaxLearningTime()) {
                mMaxLearningTime = mPlayerBar.getMaxLearningTime();
            }
            // Dragging past the limit snaps back to where the drag began, e.g. limit 300000 and a
            // drag to 400000 return to the start point.
            if (mMaxLearningTime < progress) {
                progress = mStartTrackingPos;
                if (isSelfLearningPlayEnd) {
                    isSelfLearningPlayEnd = false;
                }
                mStartTrackingPos = 0;
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mToast = Toast.makeText(PaySelfLearningActivity.this, getString(R.string.do_not_fast),
                            Toast.LENGTH_SHORT);
                    mToast.show();
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    mToast = Toast.makeText(PaySelfLearningActivity.this, getString(R.string.do_not_fast),
                            Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.TOP, 0, mScreenwidth * 9 / 16 - 220);
                    mToast.show();
                }
            }
        }
        mPlayerBar.stopPlayerBarTimer();
        pausePalyBgMusic();
        mIsSelfLearningPlayEnd = isSelfLearningPlayEnd;
        // A drag to the end finishes the lecture; otherwise both buffering-end messages restart
        // play at the new position.
        if (mIsSelfLearningPlayEnd) {
            mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
        } else {
            mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
            mResBufferingFlag = true;
            mTrackBufferingFlag = true;
            PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 1);
            PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
            delaySendNoOperationMsg();
        }
        // The returned, possibly corrected position is applied by the bar.
        return progress;
    }

    /**
     * Script replay with no offset and auto-play on, as the replay handler uses it.
     */
    private void doScriptReplay(int type, String content) {
        doScriptReplay(type, content, 0, true);
    }
}
