package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.bean.LearningLog;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.MultiplePopupWindow;
import com.zalmeren.eClass.ui.homework.QuestionnaireActivity;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.PlayerMsgUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.FadeInTextView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class SelfLearningActivity extends BaseActivity implements View.OnClickListener,
        SelfLearningPlayerBarView.SelfLearningPlayerBarListener,
        QuestionDetails.QuestionClickListener, SimpleDownloader.SimpleDownloaderListener,
        TestWebDialog.DialogListener, GestureDetector.OnGestureListener, View.OnTouchListener,
        OssService.OssDownloaderListener, MultiplePopupWindow.MultiplePopupWindowListener {

    private MyVideoView mVideoView;
    private SelfLearningPlayerBarView mPlayerBar;
    private ImageButton mStartBtn;
    private LinearLayout mBufferingLl;
    private String mLectureId;
    private String mCurLiveId;
    private String mLectureCoverUrl;
    private String mScriptFilePath;
    private int mPublicFlag;
    private int mSearchFlag;
    private ImageView mPhotoIV;
    private FrameLayout mErrorLayout;
    private TextView mErrorContentTv;
    private Button mPlayRetry;
    private FrameLayout mUserWifiFl;
    private LinearLayout mFriendlyHintLl;
    private FadeInTextView mHintContentTv;
    private CountDownTimer mCountDownTimer;
    private boolean mForegroundLearning;
    private DownloadSourceService mDownloadService;
    private boolean mManageType;
    private RecordInfoResult mRecordInfo;
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private int mCircleId;
    private String mCircleName = "";
    //圈子成员点赞、评论需先加入圈子
    private int mJoinCircleFlag = 1;
    private InfoDialog mInfoDialog;
    private String mObjectKey;
    //当前屏幕方向
    private int mCurrentOrientation = 1;
    //评论和目录fragment
    private LectureCommentFragment mCommentFragment;
    private LectureDetailFragment mDetailFragment;
    private List<LectureSource> mSourceList;
    private int mLecturePosition;
    //点赞布局
    private RelativeLayout mOperationRl;
    private MultiplePopupWindow mMultiplePopupWindow;
    private TextView mMultipleHintTv;

    private boolean isExiting = false;
    private boolean isLikeBeing = false;
    private Drawable drawable = null;
    /*用户学习行为统计*/
    private UserEventState mUserEventState;
    private List<LearningLog> mLearningLogs = new ArrayList<>();
    private Integer mSpeedup = null;
    private int mLearningStartTime;  //开始学习时用户学习到的位置,播放结束置为0
    private int mLearningTime = 0;   //学习时间
    private int mMaxLearningTime;    //最多学习的时间
    private float mDurationRule;     //课程学习时长规则
    private int mTotalTimeSec = 0;   //总时长（秒）
    private int totalSeconds;
    private int videoTotalTime;
    /*************************点名相关**************************/
    private LinearLayout mRollLl;        // 点名布局
    private Button mRollBtn;             // 点名button
    private int mRollCounts;
    private int mRollTotalTime = 30000;
    private FrameLayout mMissRollFl;     // 漏签布局
    private List<Integer> mRollLearningTime = new ArrayList<>();
    private boolean isFirstArchive;         // 是否是首次人脸认证
    private int mRollFreq;               // 点名规则
    private boolean mJumpStudy = true;
    private boolean mIsRolling = false;
    private boolean mIsReseting = false;

    /* 手势相关 */
    private int leftOffset = -30;
    private int rightOffset = 0;
    private int mStartTrackingPos = 0;
    private float mBrightness = -1.0f;
    private boolean firstScroll = false;
    private int GESTURE_FLAG = 0;

    private String mOrderId = "";
    private boolean mIsCheckOrdering = false;
    private boolean mIsSend = false;

    private int recordType;
    private String recordContent;
    private SynchronizePlay synPlay = new SynchronizePlay();
    private Long time = 0L;
    private Long lastTime = 0L;
    private Long currentTime = 0L;
    private JSONArray jsonArray = null;
    private int position = 0;
    private boolean mIsOnPause = false;
    private long mScriptMsgSendTime;


    /**
     * Track action messages handling area
     */
    private long mTrackMsgSendTime;
    private int mIONextIndex;
    private int mIOCurIndex;
    private String mScriptVer = "";
    private JSONArray mTrackArray = null;
    /**
     * -1 means no further track is scheduled. The 1008 handler returns at once in that state.
     */
    private int mNextTrackIndex = -1;
    private int mCurTrackIndex = -1;
    private Long mNextTrackStartTime = 0L;
    private Long mCurTrackStartTime = 0L;
    private Long mTrackMsgDelayTime = 0L;
    /**
     * A single player is reused for every track. It is reset before each new data source.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private String mTrackPlayUrl = "";
    private int mTrackSeekPosition = 0;
    private boolean mTrackAutoPlayFlag = false;
    private boolean mTrackPrepareFlag = false;
    private boolean mTrackDelayProcessFlag = false;
    private boolean mTrackIsVideo = false;
    private boolean mTrackBufferingFlag = false;

    private boolean mIsScriptParsed = false;
    private boolean mSelfLearningIncludeTrack = true;
    private boolean mIsSelfLearningStarted = false;
    private boolean mIsIOError = false;
    private boolean mNeedResumeSelfLearning = false;
    private boolean mIsSelfLearningPlayEnd = false;

    /**
     * -1 until play end records the video position.
     */
    int mPausedPosition = -1;

    private int seconds = 0;

    private boolean mFavoriteFlag = false;

    //是否第一次加入线程状态从stop变为start
    private boolean isFirstThreadStateStop = false;

    //是否开始下载资源
    private boolean isDownloadSourceStarted = false;

    private boolean isLoadLectureInfo = false;

    private boolean mResBufferingFlag = false;
    private Uri mCameraUri;

    private int mRetryNum = 0;

    /**
     * Divides every script and track delay, and scales the roll countdown, so all timers follow
     * the play speed.
     */
    private float mCurrentMultiple = 1.0f; //当前播放的倍数
    private float mLastMultiple = 1.0f; //记录前后播放倍数

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("wang","接收到广播");
            if (intent.getAction().equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                String resPath = intent.getStringExtra(Constants.RES_SUB_PATH);
                String suffix = FileUtil.getFileSuffix(resPath);
                Log.e("SLA_XYF", resPath +"  suffix: "+ suffix);
                // Only non-video resources end audio buffering. Video files finishing their
                // download do not affect playback state.
                if (!suffix.equalsIgnoreCase(".mp4") && !suffix.equalsIgnoreCase(".flv")) {
                    PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 1); //Audio resource download ok
                }
            } else if (intent.getAction().equals(Constants.APPLY_JOIN_CIRCLE_SUCCESS)) {
                //申请加入圈子成功, set join flag
                mJoinCircleFlag = 1;
                mCommentFragment.setJoinCircleFlag(mJoinCircleFlag);
                mOperationRl.setVisibility(View.VISIBLE);

                // The friendly hint is shown at most once per user and lecture. The flag is stored
                // under a key built from both ids.
                if (mManageType && !mJumpStudy
                        && mRollFreq > 0
                        && (mPublicFlag != 1 || mSearchFlag != 1)
                        && SPUtils.get("ishint" + mLoginUser.getUserId() + "&" + mLectureId, true)) {
                    SPUtils.put("ishint" + mLoginUser.getUserId() + "&" + mLectureId, false);
                    mFriendlyHintLl.setVisibility(View.VISIBLE);
                    mCountDownTimer.start();
                    mHintContentTv.startFadeInAnimation();
                }

                // A network type other than 1, without permission for mobile data, shows the Wi-Fi
                // prompt instead of downloading.
                if (SystemUtil.getNetworkType(SelfLearningActivity.this) != 1
                        && !SPUtils.get("is_allow_use_mobile_network", false)) {
                    mUserWifiFl.setVisibility(View.VISIBLE);
                } else {
                    // Thread states 3 and 4 get the worker restarted. isFirstThreadStateStop
                    // records that this screen restarted it, so the download check can stop it
                    // again.
                    if (mDownloadService.getThreadState() == 3
                            || mDownloadService.getThreadState() == 4) {
                        isFirstThreadStateStop = true;
                        mDownloadService.startWorkThread();
                    }
                    downloadSource();
                }

            } else if (intent.getAction().equals(Constants.DOWNLOAD_AUTO_STOP)) {
                // The prompt is shown only once. A running session is paused together with it, so
                // playback does not outrun the stopped download.
                if (mUserWifiFl.getVisibility() == View.GONE) {
                    mUserWifiFl.setVisibility(View.VISIBLE);
                    if (mIsSelfLearningStarted && mStartBtn.getVisibility() == View.GONE) {
                        mPlayerBar.stopPlayerBar();
                        pausePalyBgMusic();
                        showTopAndHideBottomLayout();
                        doPauseSelflearning(mIsSelfLearningPlayEnd);
                    }
                }
            } else if (intent.getAction().equals(Constants.DOWNLOAD_WIFI_START)
                    && mUserWifiFl.getVisibility() == View.VISIBLE) {
                mUserWifiFl.setVisibility(View.GONE);

                // Before the lecture info is loaded, the info is fetched. After that, only the
                // resource download is started.
                if (!isDownloadSourceStarted) {
                    if (!isLoadLectureInfo) {
                        mPlayRetry.setVisibility(View.GONE);
                        getSource();
                        mCommentFragment.flush();
                    } else {
                        downloadSource();
                    }
                }
                // Auto-start happens only if no session is running and both the start button and
                // the hint are hidden.
                if (!mIsSelfLearningStarted && mStartBtn.getVisibility() == View.GONE && mFriendlyHintLl.getVisibility() == View.GONE) {
                    doStartSelflearning();
                }
            }
        }
    };

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what)
            {
                case 1006: // hide top and bottom layout
                {
                    // Dropping queued copies first means repeated requests hide the layouts only
                    // once.
                    removeMessages(1006);
                    hideTopAndBottomLayout();
                }
                break;

                case 1007: // resource download check
                {
                    // The check is re-posted until synPlay finishes its update check. Download
                    // progress is not read before then.
                    if(!synPlay.updateCheckCompeleted()){
                        Log.e("SLA_XYF", "wait updateCheckCompeleted() return true");
                        sendResDownloadCheckMsg();
                        return;
                    }
                    if(mDownloadService != null) {
                        double progress = mDownloadService.getLectureDownloadProgress(Integer.valueOf(mCurLiveId));
                        if (progress >= 100) {
                            mDownloadService.setNeedRemind(false);
                            clearResDownloadCheckMsg();
                            // When this screen restarted a stopped worker thread and the network
                            // type is not 1, the same test that gates mobile downloads, the thread
                            // is stopped again once the lecture is complete.
                            if (isFirstThreadStateStop && SystemUtil.getNetworkType(SelfLearningActivity.this) != 1)
                                mDownloadService.stopWorkThread();
                        } else {
                            sendResDownloadCheckMsg();
                        }
                    }
                }
                break;

                case 1000: // script downloaded
                {
                    Log.d("ddd","MESSAGE_SCRIPT_DOWNLOADED");
                    mStartBtn.setVisibility(View.VISIBLE);
                    removeMessages(1000);
                    if(!StringUtils.isEmpty(mScriptFilePath))
                        mIsScriptParsed = parseScriptTxt(FileUtil.readFile(mScriptFilePath));
                    videoTotalTime = getLectureTotalTime();
                    Log.d("eee","videoTotalTime:" + videoTotalTime +"---"+ mMaxLearningTime);
                    // Compares the best learning time with the required share of the lecture. With
                    // a rule of 0.8 and a total of 600000, a maximum of 480000 or more passes.
                    if(mMaxLearningTime >= videoTotalTime * mDurationRule)
                        mPlayerBar.setIsPassRule(true);
                }
                break;

                case 1002: // delete script file
                {
                    removeMessages(1002);
                    File file = new File(mScriptFilePath);
                    if(file.exists()){
                        file.delete();
                    }
                }
                break;

                case 1004: // script delay timer
                {
                    try {
                        // A record of type 0 marks the end of the script and turns into the
                        // play-end message instead of being replayed.
                        if(recordType == 0){
                            mHandler.sendEmptyMessage(1009);
                            return;
                        }
                        // The current record is replayed first. Only after that is the next record
                        // loaded into recordType, recordContent and the time fields, ready for the
                        // next tick.
                        doScriptReplay(recordType ,recordContent);
                        position = position + 1;
                        // Position moves on before the read. Once it passes the last record, the
                        // JSONException is caught and the length check below ends the chain.
                        String content = jsonArray.get(position).toString();
                        Log.e("mjnData"+String.valueOf(position),content);
                        recordType = jsonArray.getJSONObject(position).getInt("type");
                        recordContent = jsonArray.getJSONObject(position).getString("content");

                        lastTime = currentTime;
                        currentTime = jsonArray.getJSONObject(position).getLong("time");
                        time = currentTime - lastTime;
                        Log.e("waiting time ",String.valueOf(time)+ " switch time: " +TimeUtils.secToTime(time.intValue()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(position >= jsonArray.length()) {
                        removeMessages(1004);
                        return;
                    }

                    Message delayMsg = this.obtainMessage(1004);
                    // Each record waits the gap to the next record's "time", divided by the play
                    // speed. A gap of 3000 at 1.5x is posted as a 2000 ms delay, so the script
                    // keeps pace with faster or slower playback.
                    Long timer = (long)(time / mCurrentMultiple);
                    this.sendMessageDelayed(delayMsg, timer);
                    mScriptMsgSendTime = System.currentTimeMillis();
                }
                break;

                case 1009: // self learning play end
                {
                    mIsSelfLearningPlayEnd = true;
                    seconds = 0;
                    stopTimer();
                    mCurrentMultiple = 1.0f;
                    mLastMultiple = 1.0f;
                    mMultiplePopupWindow.setCurrentState(mCurrentMultiple);
                    mMultiplePopupWindow.dismiss();
                    mMultipleHintTv.setVisibility(View.GONE);
                    mPlayerBar.setRunTimeMultiple(1.0f);
                    mPlayerBar.stopPlayerBarTimer();
                    stopPalyBgMusic();
                    mHandler.removeMessages(1004);
                    if(mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(1008);
                        try {
                            if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                                mMediaPlayer.stop();
                            }
                        } catch(IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                    if(mVideoView != null && mVideoView.getVisibility() == View.VISIBLE && mVideoView.isPlaying()) {
                        // The position is read before stopPlayback, because the view no longer
                        // reports it afterwards.
                        mPausedPosition = mVideoView.getCurrentPosition();
                        mVideoView.stopPlayback();
                    }


                    mLearningTime = 0;
                    // mTotalTimeSec is in seconds, so the maximum is in ms. For example, 600 gives
                    // 600000.
                    mMaxLearningTime = mTotalTimeSec * 1000;

                    // When playback has ended and seeking is forbidden, the whole lecture counts
                    // as learned. Otherwise only the span from mLearningStartTime to the bar's
                    // progress is merged into the log, and only if progress moved forward.
                    if (mIsSelfLearningPlayEnd && isSeekForbidden()) {
                        setFullLearningLog(mLearningLogs);
                    } else {
                        if (mLearningStartTime < mPlayerBar.getProgress()) {
                            LearningLog newLog = new LearningLog();
                            // Managed sessions always log from 0. Others log from the converted
                            // start position.
                            if (mManageType) {
                                newLog.setStartTime(0);
                            } else {
                                newLog.setStartTime(getFinalTime(mLearningStartTime));
                            }
                            if (mIsSelfLearningPlayEnd) {
                                newLog.setEndTime(totalSeconds);
                            } else {
                                newLog.setEndTime(getFinalTime(mPlayerBar.getProgress()));
                            }
                            mLearningLogs = getFinalLearningLog(mLearningLogs, newLog);
                            Log.d("eee", "mLearningLogs:" + mLearningLogs.toString());
                        }
                    }

                    mUserEventState.setLearningTime(getAllPoint(mLearningLogs));
                    mUserEventState.setLearningFragment(getLearningLogsJson(mLearningLogs));
                    if (mIsSelfLearningPlayEnd && isSeekForbidden()) {
                        mUserEventState.setLatestPoint(totalSeconds);
                    } else {
                        mUserEventState.setLatestPoint(getFinalTime(mPlayerBar.getProgress()));
                    }
                    Log.i("aaa", "total:" + mTotalTimeSec + "---Finalprogress:" + getFinalTime(mPlayerBar.getProgress()) + "----progress:" + mPlayerBar.getProgress());
                    updateUserEventState(mUserEventState);
                    LectureBroadcast.broadcastUpdateUi(SelfLearningActivity.this, mLecturePosition, mLectureId, mUserEventState.getLearningTime());
                    // Zeroing the start makes the next session log from the beginning.
                    mLearningStartTime = 0;

                    clearNoOperationMsg();
                    showTopAndHideBottomLayout();
                    synPlay.resetSelfLearningPlayingData();

                    //播放结束显示封面
                    if(!StringUtils.isEmpty(mLectureCoverUrl)) {
                        String imageUrl = StringUtils.getFullUrl(mLectureCoverUrl);
                        ImageLoader.getInstance().displayImage(imageUrl, mPhotoIV);
                    } else {
                        ImageLoader.getInstance().displayImage("drawable://2131166086", mPhotoIV);
                    }
                    mBufferingLl.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.GONE);
                    mPhotoIV.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);

                    // The start button stays hidden while a roll prompt is showing, or when the
                    // last roll falls at or after the lecture's end. That roll must be answered
                    // first.
                    if (mRollLl.getVisibility() != View.VISIBLE && (mRollLearningTime.size() <= 0 || mRollLearningTime.get(mRollLearningTime.size() - 1) < mTotalTimeSec)) {
                        mStartBtn.setVisibility(View.VISIBLE);
                    }

                    if (mRecordInfo != null && mRecordInfo.getExamList() != null && mRecordInfo.getExamList().size() > 0) {
                        final RecordInfoResult.ExamBean homework = mRecordInfo.getExamList().get(0);

                        // Only the first exam is checked. An end time of 0 is treated as not yet
                        // done.
                        if (homework.getEndTime() == 0) {
                            PointDialog pointDialog = new PointDialog(SelfLearningActivity.this);
                            pointDialog.setContent(getString(R.string.need_do_homework));
                            pointDialog.setSureText(getString(R.string.go_to_do_homework));
                            pointDialog.setCancelText(getString(R.string.think_again));
                            pointDialog.setListener(new PointDialog.OnClickListener() {
                                @Override
                                public void onOkClick() {
                                    mDetailFragment.doHomework(homework);
                                    // When a roll was due at the lecture's end and was not missed,
                                    // going to the homework also submits that roll with -1.
                                    if ((mRollLl.getVisibility() == View.VISIBLE ||
                                            mRollLearningTime.size() > 0 && mRollLearningTime.get(mRollLearningTime.size() - 1) == mTotalTimeSec) &&
                                            mMissRollFl.getVisibility() == View.GONE) {
                                        doAddRoll(-1);
                                    }
                                }

                                @Override
                                public void onCancelClick() {
                                    // Cancelling marks the homework with end time 1, so this
                                    // dialog is not raised again at the next play end.
                                    homework.setEndTime(1L);
                                }
                            });
                            pointDialog.showDialog();
                        }
                        if (mRecordInfo != null && mRecordInfo.getExamList() != null && mRecordInfo.getQueList() != null && mRecordInfo.getQueList().size() > 0) {
                            // Only the first questionnaire is checked. A submit time of 0 or less
                            // is treated as not yet submitted.
                            if (mRecordInfo.getQueList().get(0).getSubmitTime() <= 0) {
                                final InfoDialog infoDialog = new InfoDialog(SelfLearningActivity.this, getString(R.string.need_do_questionnaire), getString(R.string.go_to_do_homework));
                                infoDialog.setTextCenter();
                                infoDialog.setCancelTouch();
                                infoDialog.setCantNeedDismiss();
                                infoDialog.setListener(new InfoDialog.OnClickListener() {
                                    @Override
                                    public void onOkClick() {
                                        RecordInfoResult.QueBean queBean = mRecordInfo.getQueList().get(0);
                                        Intent intent = new Intent(SelfLearningActivity.this, QuestionnaireActivity.class);
                                        intent.putExtra("examId", queBean.getExamId());
                                        intent.putExtra("paperId", queBean.getPaperId());
                                        intent.putExtra("circleId", String.valueOf(mCircleId));
                                        startActivity(intent);
                                        infoDialog.dismissDialog();
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                });
                                infoDialog.showDialog();
                            }
                        }
                    }
                }
                break;

                case 1008: // delayed track message
                {
                    if(mTrackArray == null) {
                        return;
                    } else if(mTrackArray.length() ==0) {
                        return;
                    }

                    if(mNextTrackIndex == -1) {
                        return;
                    }

                    // After a failed setDataSource, the indices saved in the IOException branch
                    // are restored. The retry then reopens the same track instead of skipping it.
                    if(mIsIOError){
                        mNextTrackIndex = mIONextIndex;
                        mCurTrackIndex = mIOCurIndex;
                    }

                    mTrackSeekPosition = 0;
                    mTrackAutoPlayFlag = true;
                    try {
                        // A different index means a new track, so the player is reset, given a
                        // source and prepared asynchronously. The same index means the already
                        // prepared track only needs start().
                        if(mNextTrackIndex >= 0 && mCurTrackIndex != mNextTrackIndex) {
                            String savePath = null;
                            String trackUrl = null;
                            try {
                                savePath = mTrackArray.getJSONObject(mNextTrackIndex).getString("savePath");
                                mCurTrackStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong("startTime");
                                trackUrl = mTrackArray.getJSONObject(mNextTrackIndex).getString("url");
                                // URLs on that storage host are rewritten by
                                // StringUtils.getCdnPath before they are streamed.
                                if (trackUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                                    trackUrl = StringUtils.getCdnPath(trackUrl);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed track entry leaves the switch before the player is
                                // reset, so the player keeps its previous state.
                                break;
                            }
                            mTrackPrepareFlag = false;
                            mTrackDelayProcessFlag = false;
                            mMediaPlayer.reset();
                            // A downloaded copy at savePath is preferred. Only when it is absent
                            // is the remote URL streamed, which also raises the track-buffering
                            // state.
                            if(FileUtil.isExist(savePath)) {
                                // play local file
                                Log.e("SLA_XYF", savePath);
                                mTrackPlayUrl = savePath;
                                mMediaPlayer.setDataSource(savePath);
                            } else {
                                // play remote url
                                Log.e("SLA_XYF", "trackUrl:1111" + trackUrl);
                                mTrackPlayUrl = trackUrl;
                                PlayerMsgUtil.sendBufferingMsg(mHandler, 2001, 2);
                                mMediaPlayer.setDataSource(trackUrl);
                            }
                            // PlaybackParams only exists from API 23. Below that, tracks play at
                            // normal speed whatever the multiple is.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mCurrentMultiple));
                            }
                            mMediaPlayer.prepareAsync();
                            mCurTrackIndex = mNextTrackIndex;
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mCurrentMultiple));
                            }
                            mMediaPlayer.start();
                        }
                        if(mIsIOError){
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
                        // Pending 1008 messages are removed before one retry is posted 200 ms
                        // later, so at most one retry is queued at a time.
                        mHandler.removeMessages(1008);
                        Message delayMsg = mHandler.obtainMessage(1008);
                        mHandler.sendMessageDelayed(delayMsg, 200);
                        return;
                    }

                    // After the last track, -1 makes later 1008 messages return at the top until
                    // the indices are set again.
                    if(mCurTrackIndex + 1 >= mTrackArray.length()){
                        mNextTrackIndex = -1;
                        return;
                    }

                    mNextTrackIndex = mCurTrackIndex + 1;
                    try {
                        mNextTrackStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong("startTime");
                        mTrackMsgDelayTime = mNextTrackStartTime - mCurTrackStartTime;
                        if(mNextTrackIndex == mTrackArray.length()) {
                            removeMessages(1008);
                            return;
                        }

                        Message delayMsg = mHandler.obtainMessage(1008);
                        // The gap between track start times is divided by the play speed. Tracks
                        // starting at 10000 and 25000 at 2x give a 7500 ms delay.
                        Long trackTime = (long)(mTrackMsgDelayTime / mCurrentMultiple);
                        mHandler.sendMessageDelayed(delayMsg, trackTime);
                        mTrackMsgSendTime = System.currentTimeMillis();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

                case 2001: // buffering start
                    Log.d("eee","MESSAGE_BUFFERING_START");
                    // The script timer, the track timer and the bar are all halted, so none of
                    // them runs ahead while a resource is still loading.
                    mHandler.removeMessages(1004);
                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(1008);
                    }
                    mPlayerBar.stopPlayerBarTimer();
                    pausePalyBgMusic();
                    int notifyType = msg.arg1;   //notifyType: 1 audio download from net, 2 video play from net.
                    int seekSecond = msg.arg2;
                    // arg2 reports seconds skipped while buffering. The bar is moved forward by
                    // that many seconds in ms, for example 3 gives +3000.
                    if(seekSecond > 0) {
                        mPlayerBar.setProgress(mPlayerBar.getProgress() + seekSecond * 1000);
                        Log.e("SLA_XYF", "skiped seconds "+seekSecond);
                    }
                    if(notifyType == 1) { //audio buffering
                        mResBufferingFlag = true;
                        Log.e("SLA_XYF", "...buffering start.....res");
                        if(mSelfLearningIncludeTrack){
                            try {
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.pause();
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if(notifyType == 2) { //video buffering
                        mTrackBufferingFlag = true;
                        Log.e("SLA_XYF", "...buffering start.....track");
                        if(mVideoView.isPlaying()){
                            mVideoView.pause();
                        }
                    }
                    mBufferingLl.setVisibility(View.VISIBLE);
                    break;

                case 2002: // buffering end
                    Log.d("eee","MESSAGE_BUFFERING_END");
                    // With neither the audio flag nor the track flag set, a buffering end only
                    // clears the overlays. Nothing was paused, so nothing is resumed or
                    // repositioned.
                    if(!mResBufferingFlag && !mTrackBufferingFlag){
                        mBufferingLl.setVisibility(View.GONE);
                        if (mErrorLayout.getVisibility() != View.GONE)
                            mErrorLayout.setVisibility(View.GONE);
                        return;
                    }
                    int buffType = msg.arg1;
                    if(buffType == 1){ //audio
                        mResBufferingFlag = false;
                        Log.e("SLA_XYF", "...buffering end.....res");
                    } else if(buffType == 2){ //video
                        mTrackBufferingFlag = false;
                        Log.e("SLA_XYF", "...buffering end.....track");
                    }

                    // Audio and track buffering are tracked apart. Playback resumes only after
                    // both have ended.
                    if(mResBufferingFlag || mTrackBufferingFlag) {
                        return;
                    }
                    if (mErrorLayout.getVisibility() != View.GONE)
                        mErrorLayout.setVisibility(View.GONE);
                    if(mIsSelfLearningStarted) {
                        mPlayerBar.startPlayerBarTimer();
                        startPlayBgMusic();
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int curTime = mPlayerBar.getProgress();
                    // After buffering, the resources are re-located at the bar's current progress.
                    // The bar moves only if that position changes, and the track player is then
                    // seeked to match.
                    int newTime = locateResource(curTime, mIsSelfLearningStarted);
                    if(curTime != newTime) {
                        mPlayerBar.setProgress(newTime);
                    }
                    if(mSelfLearningIncludeTrack) {
                        audioTrackSeek(newTime, mIsSelfLearningStarted);
                    }

                    mBufferingLl.setVisibility(View.GONE);
                    // Resetting the count gives the next playback error one automatic retry again.
                    mRetryNum = 0;
                    break;

                case 2003: // play error
                {
                    Log.e("SLA_XYF", "...MESSAGE_PLAY_ERROR");
                    mPlayerBar.stopPlayerBarTimer();
                    pausePalyBgMusic();
                    mHandler.removeMessages(1004);
                    if (mSelfLearningIncludeTrack){
                        mHandler.removeMessages(1008);
                    }
                    clearNoOperationMsg();
                    showTopAndHideBottomLayout();
                    if (mBufferingLl.getVisibility() == View.VISIBLE) mBufferingLl.setVisibility(View.GONE);
                    // Errors are handled only while the start button is hidden, that is, while a
                    // session is in progress.
                    if (mStartBtn.getVisibility() != View.VISIBLE) {
                        int errType = msg.arg1;
                        if(errType == 1){ //audio player happen error
                            mResBufferingFlag = true;
                            Log.e("SLA_XYF", "...audio player occurs error");
                        } else if(errType == 2) { //video player happen error
                            mTrackBufferingFlag = true;
                            Log.e("SLA_XYF", "...video player occurs error");
                        }
                        // The first error after a good buffer end triggers one automatic retry. A
                        // second error while mRetryNum is 1 shows the error layout instead.
                        if (mRetryNum != 1) {
                            mRetryNum++;
                            playRetry();
                        } else {
                            // arg2 carries the player's error code. Codes not listed fall back to
                            // the generic self-learning error text.
                            int extra = msg.arg2;
                            if (extra == -4001) {
                                mErrorContentTv.setText(getString(R.string.audio_decode_error));
                            } else if (extra == -2001) {
                                mErrorContentTv.setText(getString(R.string.audio_open_error));
                            } else if (extra == -5001) {
                                mErrorContentTv.setText(getString(R.string.audio_render_error));
                            } else if (extra == -1004) {
                                mErrorContentTv.setText(getString(R.string.buffering_error));
                            } else if (extra == -1001) {
                                mErrorContentTv.setText(getString(R.string.http_connect_error));
                            } else if (extra == -1002) {
                                mErrorContentTv.setText(getString(R.string.rtmp_connect_error));
                            } else if (extra == -3001) {
                                mErrorContentTv.setText(getString(R.string.stream_is_null));
                            } else if (extra == -1003) {
                                mErrorContentTv.setText(getString(R.string.stream_parse_error));
                            } else if (extra == -10000) {
                                mErrorContentTv.setText(getString(R.string.unknown_error));
                            } else if (extra == -4002) {
                                mErrorContentTv.setText(getString(R.string.video_decode_error));
                            } else if (extra == -2002) {
                                mErrorContentTv.setText(getString(R.string.video_open_error));
                            } else {
                                mErrorContentTv.setText(getString(R.string.selflearning_play_error_msg));
                            }
                            mErrorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

                case 2004: // app foreground / background
                {
                    int foreground = msg.arg1;
                    // arg1 1 halts a running session and remembers it. arg1 0 resumes it, unless
                    // playback has ended, the missed-roll layout is showing, or a managed,
                    // non-public lecture with foreground learning was paused.
                    if (foreground == 1) {
                        if(mIsSelfLearningStarted) {
                            mNeedResumeSelfLearning = true;
                            mPlayerBar.doPlayerBarStop();
                            pausePalyBgMusic();
                        }
                    } else if (foreground == 0){
                        boolean status = mManageType && (mPublicFlag!=1||mSearchFlag!=1) && mForegroundLearning == true && mIsOnPause;
                        if(mNeedResumeSelfLearning && !mIsSelfLearningPlayEnd && mMissRollFl.getVisibility() == View.GONE && !status) {
                            mNeedResumeSelfLearning = false;
                            mPlayerBar.doPlayerBarStart();
                            pausePalyBgMusic();
                        }
                    }
                }
                break;
                case 1010: // roll call countdown
                    // The countdown ticks every 100 ms but subtracts 100 times the play speed. At
                    // 1.5x, 30000 runs out after about 20 s of real time. The label shows whole
                    // seconds only.
                    mRollCounts = (int) (mRollCounts - mCurrentMultiple * 100);
                    // A countdown that reaches zero turns the roll prompt into the missed-roll
                    // layout.
                    if (mRollCounts <= 0) {
                        showRoll(false);
                        showMissRoll(true);
                    } else {
                        mRollBtn.setText("报到（" + mRollCounts / 1000 + "秒）");
                        sendDelayMsg(1010,100);
                    }
                    break;

                case 3001: // face photo uploaded
                    final BaseBundle bundle = msg.getData();
                    // The object key is kept for the roll or face check that follows. The local
                    // photo is deleted, and on Android 10 and later the camera's content entry is
                    // deleted too.
                    mObjectKey = bundle.getString("objectKey");
                    String photoUrl = bundle.getString("photoUrl");
                    CameraUtil.deleteImage(mContext, photoUrl);
                    if (mCameraUri != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                getContentResolver().delete(mCameraUri, null, null);
                            } catch (Exception ignored) {
                            }
                            mCameraUri = null;
                        }
                    }
                    // A first-time archive submits the roll directly. Otherwise the uploaded photo
                    // is checked against the stored face archive.
                    if (isFirstArchive) {
                        doAddRoll(-1);
                    } else checkMyFaceArchive(mObjectKey);
                    break;

                case 3000: // upload face photo
                    String filePath = msg.getData().getString("photoUrl");
                    // The OK button is disabled and greyed out while the upload runs. The failure
                    // branch enables it again.
                    mInfoDialog.setOkText("认证中...", false, mContext.getResources().getColor(R.color.gray_text_color_99));
                    ossUploadFile(filePath);
                    break;

                case 3002: // face photo upload failed
                    if (mCameraUri != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                getContentResolver().delete(mCameraUri, null, null);
                            } catch (Exception ignored) {
                            }
                            mCameraUri = null;
                        }
                    }
                    mInfoDialog.setOkText("重新认证", true, mContext.getResources().getColor(R.color.app_default_green));
                    ToastUtil.showToast(mContext, "认证失败，请重新上传！");
                    break;
                case 3003: // start study
                    // A visible start button means no session has begun yet, so a full start is
                    // done. Otherwise the paused session is resumed.
                    if (mStartBtn.getVisibility() == View.VISIBLE) {
                        if (startSelfLearning())
                            startTime();
                    } else doStartSelflearning();
                    break;
            }
        }
    };

    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
            // The service pointer is cleared on disconnect. The download check tests it for null
            // before using it.
            mDownloadService.setNeedRemind(true);
        }
    };

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messageId = intent.getLongExtra("messageId", -1L);
            if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    // A type 1001 message from one of the lecture's circles unlocks the student
                    // sources and hides the join bar. Only the first matching circle is handled.
                    if (type == 1001) {
                        PushMessage message = PushMessageDao.getInstance().queryByMessageId(messageId);
                        if (message != null && mCircleList != null && mCircleList.size() > 0) {
                            for (int i = 0; i < mCircleList.size(); i++) {
                                if (String.valueOf(mCircleList.get(i).getId()).equals(message.getFromUserId())) {
                                    synPlay.setmStudentSourceList(mSourceList);
                                    showJoinCircleBar(false);
                                    mDetailFragment.setJoinFlagEX(1);
                                    break;
                                }
                            }
                        }
                        if (mManageType && !mJumpStudy
                                && mRollFreq > 0
                                && (mPublicFlag != 1 || mSearchFlag != 1)
                                && SPUtils.get("ishint" + mLoginUser.getUserId() + "&" + mLectureId, true)) {
                            SPUtils.put("ishint" + mLoginUser.getUserId() + "&" + mLectureId, false);
                            mFriendlyHintLl.setVisibility(View.VISIBLE);
                            mCountDownTimer.start();
                            mHintContentTv.startFadeInAnimation();
                        }
                    } else if (type == 1004 && (mSearchFlag != 1 || mPublicFlag != 1)) {
                        PushMessage message = PushMessageDao.getInstance().queryByMessageId(messageId);
                        if (message != null && mCircleList != null && mCircleList.size() > 0) {
                            for (int i = 0; i < mCircleList.size(); i++) {
                                if (String.valueOf(mCircleList.get(i).getId()).equals(message.getFromUserId())) {
                                    ToastUtil.showToast(mContext, getString(R.string.delete_member_from_circle));
                                    setQuitSelfStudy();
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

}
