/*
 * Plays a recorded lecture: mHandler replays a downloaded JSON script of timed events while a
 * MediaPlayer plays the audio tracks, and optional looping background music plays in step with the
 * player bar. onCreate binds the download service and calls getSource, whose reply triggers
 * getRecordInfo to load settings, tracks, history and the script; the start button then runs
 * startSelfLearning. Pauses, seeks, buffering and speed changes go through handler messages that
 * cancel and reschedule the pending script and track messages. Watched intervals, in seconds,
 * gather in mLearningLogs and are saved locally and sent to the server. Managed lectures add roll
 * calls, face checks and a seek limit.
 */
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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.PlaybackParams;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.homework.QuestionnaireActivity;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.PlayerMsgUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import java.io.File;
import java.io.IOException;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.json.JSONException;
import android.app.Service;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.CacheLecture;
import com.zalmeren.eClass.db.dao.CacheLectureDao;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import java.util.HashMap;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.bean.message.SharedJumpInfo;
import com.zalmeren.eClass.ui.pay.OtherOrderActivity;
import java.util.Map;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import com.zalmeren.eClass.bean.FaceBean;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.ui.pay.OrderDetailActivity;
import com.google.gson.Gson;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.SourceData;
import com.zalmeren.eClass.db.dao.LectureSourceDao;
import com.zalmeren.eClass.db.dao.UserEventDao;
import com.zalmeren.eClass.util.Md5Util;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import java.util.TimerTask;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.WindowManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import java.io.FileOutputStream;
import java.util.UUID;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.dataType.ResourceType;


/**
 * Receives callbacks from the player bar (start, stop, drag, roll points), the question panel,
 * script downloaders, the quiz dialog, touch gestures on the player frame and the speed popup.
 * Most user actions therefore enter through the overridden methods near the end of the class.
 */
public class SelfLearningActivity extends BaseActivity implements View.OnClickListener,
        SelfLearningPlayerBarView.SelfLearningPlayerBarListener, QuestionDetails.QuestionClickListener,
        SimpleDownloader.SimpleDownloaderListener, TestWebDialog.DialogListener, GestureDetector.OnGestureListener, View.OnTouchListener, OssService.OssDownloaderListener,
        MultiplePopupWindow.MultiplePopupWindowListener {
    public static final int PRECHECK_TIME = 30;// 预查时间
    public static final int PERIOD_TIME = 180;
    private static final String TAG = "SLA_XYF";
    /**
     * Codes handled by mHandler's switch. SCRIPT_REPLAY_CMD and TRACK_REPLAY_CMD, declared further
     * down, reuse 1004 and 1008, so MESSAGE_SCRIPT_REPLAY and MESSAGE_TRACK_REPLAY reach the same
     * cases.
     */
    private static final int MESSAGE_SCRIPT_DOWNLOADED = 1000;
    private static final int MESSAGE_SCRIPT_DL_FAILED = 1002;
    private static final int MESSAGE_SCRIPT_REPLAY = 1004;
    private static final int MESSAGE_NO_OPERATION = 1006;
    private static final int MESSAGE_TRACK_REPLAY = 1008;
    private static final int MESSAGE_PLAY_END = 1009;
    private static final int MESSAGE_ROLL_COUNT_1010 = 1010;
    /**
     * Polled once a second while lecture resources download. sendResDownloadCheckMsg posts it
     * under the alias MSG_CHECK, which has the same value.
     */
    public static final int MSG_DOWNLOAD_PROGRESS_CEHCK = 1007;
    /**
     * Face-photo pipeline: onActivityResult starts the upload with UPLOAD_PHOTO, and the upload
     * listener answers with UPLOAD_SUCCESS or UPLOAD_FAILED.
     */
    private static final int UPLOAD_PHOTO = 3000;
    private static final int UPLOAD_SUCCESS = 3001;
    private static final int UPLOAD_FAILED = 3002;
    /**
     * Request code for the camera permission asked for from the face dialog;
     * onRequestPermissionsResult matches on it.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;// 权限请求码
    /**
     * Request code for the capture intent in takePhoto. onActivityResult handles it before the
     * RESULT_OK check, so a cancelled capture still reopens the face dialog.
     */
    private static final int REQUEST_CODE_CAMERA = 2001;
    private static final long HINT_COUNT_DONW_TIME = 30 * 1000;
    /**
     * Posted once by checkMyFaceArchive after the first successful face check, to begin or resume
     * playback.
     */
    private static final int FIRST_VERIFY_SUC = 3003;
    /**
     * Server flag read in onPause. For managed lectures that are not public on both flags, true
     * makes the player bar stop when the screen leaves the foreground.
     */
    private boolean mForegroundLearning;
    /**
     * Set only by the exit dialog. The quit request's callbacks call finish only when it is true,
     * so quits triggered by push messages or a record error leave the screen open.
     */
    private boolean isExit;
    private boolean isPayShowCircle;
    /**
     * True once startSelfLearning has passed its checks; setQuitSelfStudy only folds the open
     * segment into the reported logs after such a start.
     */
    private boolean isSelfStart;
    /**
     * Gate for startSelfLearning. It becomes true once the background music is known to be on
     * disk, downloaded, failed, or not needed (audio id 0 or less).
     */
    private boolean isCheckBgMusicPlay;
    /**
     * True only when the music file exists with data or its download succeeded; startSelfLearning
     * gives the background player a data source only then.
     */
    private boolean isDownLoadBgMusic;
    /**
     * Set by a horizontal scroll gesture that reaches videoTotalTime; onTouch passes it to
     * onStopTrackingTouch as the end-of-play flag.
     */
    private boolean isEndPlay;
    /**
     * Intent extra; when true, getRecordInfo does not show the mobile-network hint.
     */
    private boolean isFromCache;
    /**
     * True while a horizontal scroll gesture is seeking. playingTime is seeded from the bar only
     * on the gesture's first event, and onStopTrackingTouch uses the bar's own progress when such
     * a seek is refused.
     */
    private boolean isScrollProgress;
    /**
     * Created at declaration, like mRollLearningTime and mLearningLogs. mCircleList and
     * mSourceList start as null.
     */
    private List<PagerItem> mTab = new ArrayList<>();
    /**
     * Intent extras passed on to the detail fragment and the order screen.
     */
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll = false;
    /**
     * Holds the last push message parsed by parseMsgToJson; makePushMsgRead reads it right after
     * each successful parse.
     */
    private JSONObject mPushJson;
    /**
     * Maps quiz exam ids to a boolean. onDismiss stores false once a quiz dialog closes. An id
     * that is absent, null or true still counts as due, so doScriptReplay reopens it and
     * locateResource rewinds to it.
     */
    private JSONObject mQuizJson;
    private RelativeLayout mOperationRl;
    /**
     * One-second ticker. startTime builds it only when it is null, and stopTimer cancels and
     * clears it, so at most one ticker runs.
     */
    private Timer mTimer;
    private long mCircleGoodsId;
    /**
     * Intent extra, 0 if missing; sent as text in every circle-scoped request.
     */
    private int mCircleId;

    /**
     * Play-error retry counter. MESSAGE_PLAY_ERROR retries while it is not 1 and shows the error
     * layout on the next error; a completed buffering end resets it to 0.
     */
    private int mRetryNum = 0;
    /**
     * Boxed Long, like time and currentTime.
     */
    private Long lastTime = 0L;
    /**
     * currentTime is the script time of the pending event, and time is the gap in ms from the
     * previous event at normal speed; setMultiple shrinks time by the part already waited.
     */
    private Long currentTime = 0L;
    private Long time = 0L;
    /**
     * Parsed script events, each with type, content and an absolute time in ms; null until
     * parseScriptTxt succeeds.
     */
    private JSONArray jsonArray = null;
    /**
     * Index of the script event the next SCRIPT_REPLAY_CMD will fire; locateResource sets it after
     * a seek.
     */
    private int position = 0;

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity.
     * Every timed playback step, download callback and upload result is serialized through its
     * switch.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what)
            {
                // Posted five seconds after the last interaction by delaySendNoOperationMsg, so
                // the bars fade away during play.
                case MESSAGE_NO_OPERATION: // hide top and bottom layout
                {
                    removeMessages(MESSAGE_NO_OPERATION);
                    hideTopAndBottomLayout();
                }
                break;

                // Checks overall download progress once a second. It keeps reposting until synPlay
                // reports its update check done and the service reports 100 percent.
                case MSG_DOWNLOAD_PROGRESS_CEHCK: // resource download check
                {
                    if(!synPlay.updateCheckCompeleted()){
                        Log.e("SLA_XYF", "wait updateCheckCompeleted() return true");
                        sendResDownloadCheckMsg();
                        return;
                    }
                    if(mDownloadService != null) {
                        // The live id must be numeric text here, since it is turned into an
                        // Integer for the service lookup.
                        double progress = mDownloadService.getLectureDownloadProgress(Integer.valueOf(mCurLiveId));
                        if (progress >= 100) {
                            mDownloadService.setNeedRemind(false);
                            clearResDownloadCheckMsg();
                            // isFirstThreadStateStop is set when this screen restarted a worker
                            // thread found in state 3 or 4. Once all resources are done, that
                            // worker is stopped again unless the network type is 1.
                            if (isFirstThreadStateStop && SystemUtil.getNetworkType(SelfLearningActivity.this) != 1)
                                mDownloadService.stopWorkThread();
                        } else {
                            sendResDownloadCheckMsg();
                        }
                    }
                }
                break;

                // Runs when the script file is on disk: shows the start button, parses the script
                // and derives videoTotalTime from it.
                case MESSAGE_SCRIPT_DOWNLOADED: // script downloaded
                {
                    Log.d("ddd","MESSAGE_SCRIPT_DOWNLOADED");
                    mStartBtn.setVisibility(View.VISIBLE);
                    removeMessages(MESSAGE_SCRIPT_DOWNLOADED);
                    if(!StringUtils.isEmpty(mScriptFilePath))
                        mIsScriptParsed = parseScriptTxt(FileUtil.readFile(mScriptFilePath));
                    videoTotalTime = getLectureTotalTime();
                    Log.d("eee","videoTotalTime:" + videoTotalTime +"---"+ mMaxLearningTime);
                    // Marks the duration rule as met when the furthest learned point already
                    // reaches the required share. For example, videoTotalTime 600000 and rule 0.8
                    // give 480000, so a max of 500000 passes.
                    if(mMaxLearningTime >= videoTotalTime * mDurationRule)
                        mPlayerBar.setIsPassRule(true);
                }
                break;

                // Removes the partial script so the next checkAndDownloadScript fetches it again.
                case MESSAGE_SCRIPT_DL_FAILED: // delete script file
                {
                    removeMessages(MESSAGE_SCRIPT_DL_FAILED);
                    File file = new File(mScriptFilePath);
                    if(file.exists()){
                        file.delete();
                    }
                }
                break;

                // Fires the pending event, then loads the next event and its gap and reposts
                // itself. The chain stops at a type 0 event, which ends playback.
                case SCRIPT_REPLAY_CMD: // script delay timer
                {
                    try {
                        if(recordType == 0){
                            mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
                            return;
                        }
                        // recordType and recordContent were loaded by the previous step, by
                        // sendScriptReplayCmd or by locateResource.
                        doScriptReplay(recordType ,recordContent);
                        position = position + 1;
                        // Past the last event this lookup throws; the catch logs it, and the
                        // length check below ends the chain.
                        String content = jsonArray.get(position).toString();
                        Log.e("mjnData"+String.valueOf(position),content);
                        recordType = jsonArray.getJSONObject(position).getInt("type");
                        recordContent = jsonArray.getJSONObject(position).getString("content");

                        lastTime = currentTime;
                        currentTime = jsonArray.getJSONObject(position).getLong("time");
                        // Example: a previous event at 4000 ms and a next event at 9000 ms give
                        // time 5000.
                        time = currentTime - lastTime;
                        Log.e("waiting time ",String.valueOf(time)+ " switch time: " +TimeUtils.secToTime(time.intValue()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(position >= jsonArray.length()) {
                        removeMessages(SCRIPT_REPLAY_CMD);
                        return;
                    }

                    Message delayMsg = this.obtainMessage(SCRIPT_REPLAY_CMD);
                    // The gap is divided by the speed, so 5000 ms at 2x is posted as 2500 ms. The
                    // send time is kept so setMultiple can rescale the remaining wait.
                    Long timer = (long)(time / mCurrentMultiple);
                    this.sendMessageDelayed(delayMsg, timer);
                    mScriptMsgSendTime = System.currentTimeMillis();
                }
                break;

                // Ends a session. It resets speed to 1x, stops timers, music, track and video, and
                // stores the watched interval. It then reports progress, shows the cover and
                // prompts for pending homework or a questionnaire.
                case MESSAGE_PLAY_END: // self learning play end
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
                    // Both pending chains are cleared, so no event or track fires after the end.
                    mHandler.removeMessages(SCRIPT_REPLAY_CMD);
                    if(mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(TRACK_REPLAY_CMD);
                        try {
                            if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                                mMediaPlayer.stop();
                            }
                        } catch(IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                    // The video position is kept in mPausedPosition before the view stops.
                    if(mVideoView != null && mVideoView.getVisibility() == View.VISIBLE && mVideoView.isPlaying()) {
                        mPausedPosition = mVideoView.getCurrentPosition();
                        mVideoView.stopPlayback();
                    }


                    // Zero makes the next start play from the beginning. Setting the max to the
                    // full length in ms lets later drags anywhere pass the seek limit.
                    mLearningTime = 0;
                    mMaxLearningTime = mTotalTimeSec * 1000;

                    // mIsSelfLearningPlayEnd was just set, so this depends on isSeekForbidden
                    // alone. A forbidden-seek lecture played to the end is recorded as one block
                    // [0, totalSeconds]; otherwise the open segment is merged in.
                    if (mIsSelfLearningPlayEnd && isSeekForbidden()) {
                        setFullLearningLog(mLearningLogs);
                    } else {
                        if (mLearningStartTime < mPlayerBar.getProgress()) {
                            LearningLog newLog = new LearningLog();
                            // Managed lectures start the segment at 0. Others round the start up
                            // to whole seconds, so 12400 ms becomes 13.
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

                    // Learning time is the summed length of the logs in seconds; for example,
                    // [0,30] and [60,100] give 70.
                    mUserEventState.setLearningTime(getAllPoint(mLearningLogs));
                    mUserEventState.setLearningFragment(getLearningLogsJson(mLearningLogs));
                    if (mIsSelfLearningPlayEnd && isSeekForbidden()) {
                        mUserEventState.setLatestPoint(totalSeconds);
                    } else {
                        mUserEventState.setLatestPoint(getFinalTime(mPlayerBar.getProgress()));
                    }
                    Log.i("aaa", "total:" + mTotalTimeSec + "---Finalprogress:" + getFinalTime(mPlayerBar.getProgress()) + "----progress:" + mPlayerBar.getProgress());
                    // Sends the state to the server, whose success reply deletes the local row,
                    // then tells listening screens the new learning time.
                    updateUserEventState(mUserEventState);
                    LectureBroadcast.broadcastUpdateUi(SelfLearningActivity.this, mLecturePosition, mLectureId, mUserEventState.getLearningTime());
                    mLearningStartTime = 0;

                    // The auto-hide message is cleared because the top bar stays shown after the
                    // end.
                    clearNoOperationMsg();
                    showTopAndHideBottomLayout();
                    // synPlay drops its per-session playing state.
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

                    // The replay button appears unless the roll panel is up or the last roll point
                    // sits at or beyond the end. In that case doAddRoll reveals it after the final
                    // roll report.
                    if (mRollLl.getVisibility() != View.VISIBLE && (mRollLearningTime.size() <= 0 || mRollLearningTime.get(mRollLearningTime.size() - 1) < mTotalTimeSec)) {
                        mStartBtn.setVisibility(View.VISIBLE);
                    }

                    // Only the first exam is checked; an endTime of 0 means it has not been handed
                    // in.
                    if (mRecordInfo != null && mRecordInfo.getExamList() != null && mRecordInfo.getExamList().size() > 0) {
                        final RecordInfoResult.ExamBean homework = mRecordInfo.getExamList().get(0);

                        if (homework.getEndTime() == 0) {
                            PointDialog pointDialog = new PointDialog(SelfLearningActivity.this);
                            pointDialog.setContent(getString(R.string.need_do_homework));
                            pointDialog.setSureText(getString(R.string.go_to_do_homework));
                            pointDialog.setCancelText(getString(R.string.think_again));
                            pointDialog.setListener(new PointDialog.OnClickListener() {
                                @Override
                                public void onOkClick() {
                                    // Opens the homework. If a roll call is showing, or the last
                                    // roll point equals the end, and no miss-roll overlay is up,
                                    // it also reports that roll with the current position.
                                    mDetailFragment.doHomework(homework);
                                    if ((mRollLl.getVisibility() == View.VISIBLE ||
                                            mRollLearningTime.size() > 0 && mRollLearningTime.get(mRollLearningTime.size() - 1) == mTotalTimeSec) &&
                                            mMissRollFl.getVisibility() == View.GONE) {
                                        doAddRoll(-1);
                                    }
                                }

                                @Override
                                public void onCancelClick() {
                                    // Setting endTime to 1 stops the prompt from reappearing at
                                    // later ends in this session.
                                    homework.setEndTime(1L);
                                }
                            });
                            pointDialog.showDialog();
                        }
                        // Reached only when the exam list is non-empty. The first questionnaire
                        // with a submit time of 0 or less is offered.
                        if (mRecordInfo != null && mRecordInfo.getExamList() != null && mRecordInfo.getQueList() != null && mRecordInfo.getQueList().size() > 0) {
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

                // Loads the next audio track or resumes the current one, then schedules the
                // following track by the gap between start times.
                case TRACK_REPLAY_CMD: // delayed track message
                {
                    // Nothing to play when there are no tracks or the last track has already been
                    // reached (index -1).
                    if(mTrackArray == null) {
                        return;
                    } else if(mTrackArray.length() ==0) {
                        return;
                    }

                    if(mNextTrackIndex == -1) {
                        return;
                    }

                    // After an IOException the indices were saved; restoring them makes this retry
                    // open the same track again.
                    if(mIsIOError){
                        mNextTrackIndex = mIONextIndex;
                        mCurTrackIndex = mIOCurIndex;
                    }

                    mTrackSeekPosition = 0;
                    mTrackAutoPlayFlag = true;
                    try {
                        // A new index needs a reset, a data source and an asynchronous prepare,
                        // after which onPrepared starts it. The same index just resumes.
                        if(mNextTrackIndex >= 0 && mCurTrackIndex != mNextTrackIndex) {
                            String savePath = null;
                            String trackUrl = null;
                            try {
                                savePath = mTrackArray.getJSONObject(mNextTrackIndex).getString("savePath");
                                mCurTrackStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong("startTime");
                                trackUrl = mTrackArray.getJSONObject(mNextTrackIndex).getString("url");
                                // Object-storage URLs are switched to their CDN path before use.
                                if (trackUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                                    trackUrl = StringUtils.getCdnPath(trackUrl);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A bad track entry leaves the case without scheduling the next
                                // track.
                                break;
                            }
                            mTrackPrepareFlag = false;
                            mTrackDelayProcessFlag = false;
                            mMediaPlayer.reset();
                            // A downloaded file is preferred. A remote URL first raises buffering
                            // type 2, which halts the script until onPrepared ends it.
                            if(FileUtil.isExist(savePath)) {
                                // play local file
                                Log.e("SLA_XYF", savePath);
                                mTrackPlayUrl = savePath;
                                mMediaPlayer.setDataSource(savePath);
                            } else {
                                // play remote url
                                Log.e("SLA_XYF", "trackUrl:1111" + trackUrl);
                                mTrackPlayUrl = trackUrl;
                                PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_START, 2);
                                mMediaPlayer.setDataSource(trackUrl);
                            }
                            // PlaybackParams exists from API 23, so older devices keep tracks at
                            // normal speed.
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
                        // When recovering from an IO error, the bar and music that the error path
                        // stopped are restarted.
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
                        mHandler.removeMessages(TRACK_REPLAY_CMD);
                        Message delayMsg = mHandler.obtainMessage(TRACK_REPLAY_CMD);
                        mHandler.sendMessageDelayed(delayMsg, 200);
                        return;
                    }

                    // Last track reached; -1 tells later messages and seeks that there is no next
                    // track.
                    if(mCurTrackIndex + 1 >= mTrackArray.length()){
                        mNextTrackIndex = -1;
                        return;
                    }

                    mNextTrackIndex = mCurTrackIndex + 1;
                    try {
                        mNextTrackStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong("startTime");
                        // Example: a current track at 0 and a next one at 60000 at 2x speed post
                        // the next message in 30000 ms.
                        mTrackMsgDelayTime = mNextTrackStartTime - mCurTrackStartTime;
                        if(mNextTrackIndex == mTrackArray.length()) {
                            removeMessages(TRACK_REPLAY_CMD);
                            return;
                        }

                        Message delayMsg = mHandler.obtainMessage(TRACK_REPLAY_CMD);
                        Long trackTime = (long)(mTrackMsgDelayTime / mCurrentMultiple);
                        mHandler.sendMessageDelayed(delayMsg, trackTime);
                        mTrackMsgSendTime = System.currentTimeMillis();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

                // Halts all timed playback while a resource or the track loads. arg1 says which
                // side is waiting, and arg2 is a number of seconds to skip on the bar.
                case SynchronizePlay.MESSAGE_BUFFERING_START: // buffering start
                    Log.d("eee","MESSAGE_BUFFERING_START");
                    mHandler.removeMessages(SCRIPT_REPLAY_CMD);
                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(TRACK_REPLAY_CMD);
                    }
                    mPlayerBar.stopPlayerBarTimer();
                    pausePalyBgMusic();
                    int notifyType = msg.arg1;   //notifyType: 1 audio download from net, 2 video play from net.
                    int seekSecond = msg.arg2;
                    if(seekSecond > 0) {
                        // For example, an arg2 of 3 moves the bar forward by 3000 ms.
                        mPlayerBar.setProgress(mPlayerBar.getProgress() + seekSecond * 1000);
                        Log.e("SLA_XYF", "skiped seconds "+seekSecond);
                    }
                    // Each side sets its own flag; playback resumes only after BUFFERING_END has
                    // cleared both.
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

                // Resumes playback once nothing is loading. Callers that restart playback set both
                // flags and post END for type 1 and type 2: the first clears one flag and returns,
                // and the second runs the resume.
                case SynchronizePlay.MESSAGE_BUFFERING_END: // buffering end
                    Log.d("eee","MESSAGE_BUFFERING_END");
                    // With no flag set, this only hides the overlays.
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

                    // The other side is still loading, so this waits for its END.
                    if(mResBufferingFlag || mTrackBufferingFlag) {
                        return;
                    }
                    if (mErrorLayout.getVisibility() != View.GONE)
                        mErrorLayout.setVisibility(View.GONE);
                    // The bar timer and music restart only for a started session; for a paused one
                    // the code below just realigns script and track.
                    if(mIsSelfLearningStarted) {
                        mPlayerBar.startPlayerBarTimer();
                        startPlayBgMusic();
                    }
                    try {
                        // Blocks the main thread for 300 ms before reading the bar position.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int curTime = mPlayerBar.getProgress();
                    // Realigns the script to the bar. The result can be earlier than curTime when
                    // an unanswered quiz lies in the way, and the bar is then moved back.
                    int newTime = locateResource(curTime, mIsSelfLearningStarted);
                    if(curTime != newTime) {
                        mPlayerBar.setProgress(newTime);
                    }
                    if(mSelfLearningIncludeTrack) {
                        // The audio track follows the possibly adjusted time.
                        audioTrackSeek(newTime, mIsSelfLearningStarted);
                    }

                    mBufferingLl.setVisibility(View.GONE);
                    mRetryNum = 0;
                    break;

                // Stops all timed playback and shows the top bar, then retries once before showing
                // a message chosen from arg2.
                case SynchronizePlay.MESSAGE_PLAY_ERROR: // play error
                {
                    Log.e("SLA_XYF", "...MESSAGE_PLAY_ERROR");
                    mPlayerBar.stopPlayerBarTimer();
                    pausePalyBgMusic();
                    mHandler.removeMessages(SCRIPT_REPLAY_CMD);
                    if (mSelfLearningIncludeTrack){
                        mHandler.removeMessages(TRACK_REPLAY_CMD);
                    }
                    clearNoOperationMsg();
                    showTopAndHideBottomLayout();
                    if (mBufferingLl.getVisibility() == View.VISIBLE) mBufferingLl.setVisibility(View.GONE);
                    // Errors are handled only during a session, that is, while the start button is
                    // hidden.
                    if (mStartBtn.getVisibility() != View.VISIBLE) {
                        int errType = msg.arg1;
                        if(errType == 1){ //audio player happen error
                            // The failing side's flag is set here; playRetry sets both anyway
                            // before posting its END messages.
                            mResBufferingFlag = true;
                            Log.e("SLA_XYF", "...audio player occurs error");
                        } else if(errType == 2) { //video player happen error
                            mTrackBufferingFlag = true;
                            Log.e("SLA_XYF", "...video player occurs error");
                        }
                        // The first error retries and sets the counter to 1. The next error,
                        // before a successful resume resets the counter, shows the message.
                        if (mRetryNum != 1) {
                            mRetryNum++;
                            playRetry();
                        } else {
                            // For track errors, arg2 is the player's what code. Listed codes get
                            // their own string, and any other value gets the generic play error.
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

                // arg1 1 means the app went to the background: a running session pauses and is
                // marked to resume. arg1 0 resumes it unless play ended, a missed roll is showing,
                // or the lecture requires foreground learning and the screen is paused.
                case SynchronizePlay.MESSAGE_PHONE_STATE: // app foreground / background
                {
                    int foreground = msg.arg1;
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
                            startPlayBgMusic();
                        }
                    }
                }
                break;
                // Ticks every 100 ms and removes 100 ms times the speed, so at 2x the 30000 ms
                // countdown ends after 15 s. At zero the roll panel closes and the missed-roll
                // path runs.
                case MESSAGE_ROLL_COUNT_1010: // roll call countdown
                    mRollCounts = (int) (mRollCounts - mCurrentMultiple * 100);
                    if (mRollCounts <= 0) {
                        showRoll(false);
                        showMissRoll(true);
                    } else {
                        // Shows whole seconds left; 29800 ms shows 29.
                        mRollBtn.setText("报到（" + mRollCounts / 1000 + "秒）");
                        sendDelayMsg(MESSAGE_ROLL_COUNT_1010,100);
                    }
                    break;

                // Keeps the object key for doAddRoll, then deletes the local photo and, from API
                // 29 (Q), the MediaStore row made by takePhoto.
                case UPLOAD_SUCCESS: // face photo uploaded
                    final BaseBundle bundle = msg.getData();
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
                    // After the first archive check has passed, later photos go straight to the
                    // roll report; otherwise the archive check runs first.
                    if (isFirstArchive) {
                        doAddRoll(-1);
                    } else checkMyFaceArchive(mObjectKey);
                    break;

                // Disables the dialog button with a verifying label while the photo uploads.
                case UPLOAD_PHOTO: // upload face photo
                    String filePath = msg.getData().getString("photoUrl");
                    mInfoDialog.setOkText("认证中...", false, mContext.getResources().getColor(R.color.gray_text_color_99));
                    ossUploadFile(filePath);
                    break;

                // Cleans up the capture and re-enables the dialog button for another try.
                case UPLOAD_FAILED: // face photo upload failed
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
                // Starts a fresh session when the start button is showing, otherwise resumes the
                // paused one.
                case FIRST_VERIFY_SUC: // start study
                    if (mStartBtn.getVisibility() == View.VISIBLE) {
                        if (startSelfLearning())
                            startTime();
                    } else doStartSelflearning();
                    break;
            }
        }
    };
    /**
     * Times when the last track and script messages were posted; setMultiple uses them to work out
     * how much of each wait has passed.
     */
    private long mTrackMsgSendTime;
    private long mScriptMsgSendTime;
    /**
     * Path of the script file under mSavePath in folder -1000, set by checkAndDownloadScript.
     */
    private String mScriptFilePath;
    /**
     * Script version: empty for a script that is a bare array, otherwise the script's ver value.
     * Branches test for "2.1" and for at least "2.0" by string order.
     */
    private String mScriptVer = "";
    private SimpleDownloader mScriptDownloader;
    /**
     * Circles from the record info; push receivers and sharing match circle ids against it.
     */
    private List<RecordInfoResult.CircleListBean> mCircleList;
    /**
     * Track entries with startTime, endTime, duration, savePath and url, with times in ms;
     * resetTrackArrary sorts them by start.
     */
    private JSONArray mTrackArray = null;
    private int mNextTrackIndex = -1;// 下一个音轨文件索引
    /**
     * Index of the track loaded in mMediaPlayer, -1 when none.
     */
    private int mCurTrackIndex = -1;
    /**
     * The track start and delay times are boxed Longs.
     */
    private Long mNextTrackStartTime = 0L;
    private Long mCurTrackStartTime = 0L;
    private Long mTrackMsgDelayTime = 0L;
    private int mLearningTime = 0;   //学习时间
    /**
     * Bar position in ms where the current uninterrupted stretch began. A log segment runs from
     * here to the bar position when play stops, seeks or ends.
     */
    private int mLearningStartTime;
    /**
     * Furthest point in ms the user may seek to when seeking is forbidden. It is raised by the
     * server value, the player bar, roll reports and play end.
     */
    private int mMaxLearningTime;

    private boolean mIsScriptParsed = false;// 脚本文件是否解析成功
    /**
     * Whether the lecture has audio tracks; only then are track messages and the track player
     * used.
     */
    private boolean mSelfLearningIncludeTrack = true;
    private boolean mIsSelfLearningStarted = false;
    /**
     * Set when opening a track throws IOException; the track message keeps retrying until
     * onPlayerStart clears it.
     */
    private boolean mIsIOError = false;
    /**
     * Set when playback was stopped by going to the background; onResume or the phone-state
     * message resumes it once.
     */
    private boolean mNeedResumeSelfLearning = false;
    private boolean mIsSelfLearningPlayEnd = false;
    /**
     * True between onPause and onResume; used by the phone-state resume check.
     */
    private boolean mIsOnPause = false;

    /**
     * Whether the lecture is in favorites; it picks the icon and decides whether a tap adds or
     * deletes.
     */
    private boolean mFavoriteFlag = false;
    /**
     * Lecturer name, job and tag names from the record info, saved with a cached lecture.
     */
    private String mUserName;
    //圈子成员点赞、评论需先加入圈子
    private int mJoinCircleFlag = 1;
    //当前屏幕方向
    private int mCurrentOrientation = 1;
    /**
     * Looping background music. It is started in startSelfLearning, paused and resumed along with
     * the bar, and released in releaseActivity.
     */
    private MediaPlayer mBgMediaPlayer;
    private MyVideoView mVideoView;
    private MyVideoView mTrackVideoView;
    /**
     * Target position in ms while a horizontal scroll gesture seeks; applied on finger up.
     */
    private int playingTime;
    /**
     * Lecture length in whole seconds, rounded up from videoTotalTime; used as the end of full
     * logs.
     */
    private int totalSeconds;
    /**
     * Lecture length in ms: the last script event time minus the first.
     */
    private int videoTotalTime;
    /**
     * Plays the audio tracks. Its listeners come from initMediaPlayerListener, and releaseActivity
     * releases it.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Shows lecture resources as script commands arrive and manages their download.
     */
    private SynchronizePlay synPlay = new SynchronizePlay();
    private TestWebDialog testWebDialog;
    /**
     * Remaining roll countdown in ms, starting from mRollTotalTime.
     */
    private int mRollCounts;// 检查次数
    private LinearLayout mActionBarLL;
    private ImageView mBackBtn;
    private ImageView mShareBtn;

    /**
     * Video position saved when a session pauses or ends.
     */
    int mPausedPosition = -1;

    /**
     * Ticks counted by the startTime task. Every 30 ticks the logs are saved locally, and at 180
     * during a session they are sent and the count restarts.
     */
    private int seconds = 0;

    /**
     * Guards setQuitSelfStudy against a second quit request while one is pending.
     */
    private boolean isExiting = false;
    private FrameLayout mErrorLayout;
    private Button mPlayRetry;
    /**
     * Per-lecture download folder, downloads/source/<liveId>/, created in onCreate.
     */
    private String mSavePath;
    private int mIdentityCheckFlag;

    /**
     * Order id found by checkOrder and passed to the order detail screen.
     */
    private String mOrderId = "";
    /**
     * Blocks a second order check while one is in flight.
     */
    private boolean mIsCheckOrdering = false;
    /**
     * Blocks a second reset request while one is in flight.
     */
    private boolean mIsReseting = false;
    private long mGoodsId;
    private double mPrice;
    private double mPromotionPrice;
    /**
     * 30-second countdown that closes the one-time hint and shows the seconds left on its close
     * button.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * True when this lecture has a cache row for the user; releaseActivity then leaves its
     * download task running.
     */
    private boolean isCache;
    /**
     * Type of the pending script event: 0 ends play, 1 is ignored, 2 is a question, 3 a resource
     * command and 4 a quiz.
     */
    private int recordType;
    private TextView geture_tv_progress_time;
    private TextView geture_tv_bright_percentage;
    private RelativeLayout gesture_progress_layout;
    private RelativeLayout gesture_bright_layout;
    private ImageView gesture_iv_player_bright;
    private ProgressBar mGetureTimePb;
    /**
     * Interprets touches on the player frame as seek, volume or brightness gestures.
     */
    private GestureDetector gestureDetector;
    private AudioManager audiomanager;
    private int maxVolume;
    private int currentVolume;
    /**
     * Background music volume from 0 to 100, 50 when the server sends 0; divided by 100 for the
     * player.
     */
    private int mVolume;
    /**
     * Brightness fraction for the brightness gesture; -1 until the first gesture reads the
     * window's value.
     */
    private float mBrightness = -1.0f;
    /**
     * Player frame size, measured after each layout pass. The brightness step divides by twice the
     * height, and half the width splits volume from brightness.
     */
    private int playerWidth;
    private int playerHeight;
    private int mScreenwidth;
    private boolean firstScroll = false;// 每次触摸屏幕后，第一次scroll的标志
    /**
     * Set when this screen restarted the download worker; the progress check stops it again when
     * done.
     */
    private boolean isFirstThreadStateStop = false;
    /**
     * Values for GESTURE_FLAG.
     */
    private static final int GESTURE_MODIFY_PROGRESS = 1;
    private static final int GESTURE_MODIFY_VOLUME = 2;
    private static final int GESTURE_MODIFY_BRIGHT = 3;
    private int GESTURE_FLAG = 0;// 1,调节进度，2，调节声音,3.调节亮度
    private static final float STEP_PROGRESS = 2f;// 进度滑动时的步长
    private static final float STEP_VOLUME = 2f;// 音量滑动时的步长
    /**
     * Shared drawable for the favorite and like icons.
     */
    private Drawable drawable = null;
    /**
     * True once getRecordInfo has loaded; before that, starting the download first reloads the
     * sources.
     */
    private boolean isLoadLectureInfo = false;
    /**
     * True for the lecture's owner, who counts as joined.
     */
    private boolean isMyLecture;
    /**
     * Together with mPublicFlag, decides sharing, seek limits and roll calls; only both equal to 1
     * counts as fully public.
     */
    private int mSearchFlag;
    private FrameLayout mFlSelflearning;
    private LinearLayout mBufferingLl;
    private ImageButton mStartBtn;
    private LinearLayout mRollLl;
    /**
     * Managed-lecture flag from the server; combined with mJumpStudy false, it turns on roll
     * calls, seek limits and foreground rules.
     */
    private boolean mManageType;
    /**
     * 2 means roll calls need a face photo; other values show the tap-to-report panel.
     */
    private int mRollType;
    /**
     * Minutes per roll-call slot; 0 or less means rollTime builds no roll times.
     */
    private int mRollFreq;
    /**
     * Server value. 0 means a missed roll is still reported by doAddRoll; any other value makes
     * showMissRoll rewind with resetTime.
     */
    private Integer mRollBack;
    /**
     * Length of each tap-to-report countdown in ms.
     */
    private int mRollTotalTime = 30000;
    /**
     * Roll points in seconds from rollTime, one per slot; mActTimes indexes it from 1.
     */
    private List<Integer> mRollLearningTime = new ArrayList<>();
    /**
     * Set by buffering type 2. It and mResBufferingFlag, set by type 1, must both be false before
     * BUFFERING_END resumes playback.
     */
    private boolean mTrackBufferingFlag = false;

    private boolean mResBufferingFlag = false;
    /**
     * True from a face-type roll point until the roll report succeeds; while it is set, the play
     * button asks for verification.
     */
    private boolean isNeedVerify;
    private String mTrackPlayUrl = "";
    /**
     * Offset in ms inside the loaded track to seek to once it is ready.
     */
    private int mTrackSeekPosition = 0;
    /**
     * Whether the track should play after preparing or seeking; false leaves it paused.
     */
    private boolean mTrackAutoPlayFlag = false;
    /**
     * True after onPrepared for the loaded track; reset on every new data source.
     */
    private boolean mTrackPrepareFlag = false;
    private boolean mTrackIsVideo = false;
    /**
     * Bar position when a drag began; a refused seek returns there.
     */
    private int mStartTrackingPos = 0;
    /**
     * Whether the drag start added a new log entry, so a refused seek can drop it again.
     */
    private boolean mTrackingLogAppended = false;
    /**
     * Background music id; 0 or less means none.
     */
    private int mAudioId;
    /**
     * Marks a seek requested before the track was prepared; onPrepared performs it.
     */
    private boolean mTrackDelayProcessFlag = false;
    /**
     * When false for a managed lecture, seek limits, roll calls and the hint apply.
     */
    private boolean mJumpStudy = true;
    /**
     * Blocks a second roll report while one is in flight; resetTime also waits on it.
     */
    private boolean mIsRolling = false;
    private int mTotalTimeSec = 0;   //总时长（秒）

    /* 手势相关 */
    private int leftOffset = -30;
    /**
     * Percent shifts for roll slots in rollTime: -30 starts the window 70 percent into a slot, and
     * 0 ends it at the slot's end.
     */
    private int rightOffset = 0;
    /**
     * Live id from the intent with surrounding brackets removed; it also names the download
     * folder.
     */
    private String mCurLiveId;
    private PermissionsChecker mPermissionsChecker;
    private RelativeLayout mRlLecturerInfo;
    /**
     * Track indices saved when opening a track threw IOException.
     */
    private int mIOCurIndex;
    private int mIONextIndex;
    /**
     * Full-screen image view, hidden again on tap.
     */
    private ImageView mFullIV;
    private SelfLearningPlayerBarView mPlayerBar;
    /**
     * Shows the cover or image resources; synPlay draws into it.
     */
    private ImageView mPhotoIV;
    /**
     * Where the camera writes the face photo. From API 29 it is a MediaStore row that is deleted
     * after use.
     */
    private Uri mCameraUri;
    private Button mRollBtn;
    /**
     * Share of the lecture that must be watched, compared as mMaxLearningTime against
     * videoTotalTime times this value.
     */
    private float mDurationRule;
    private String mTagName;
    private String mJobName;
    /**
     * Face verification dialog; its OK button checks camera permission and takes a photo.
     */
    private InfoDialog mInfoDialog;
    private LinearLayout mFriendlyHintLl;
    /**
     * 1-based index of the current roll point in mRollLearningTime.
     */
    private int mActTimes;
    private TextView mTipsTv;
    /**
     * Last seek-refused toast, cancelled on back or on a screen switch.
     */
    private Toast mToast;
    private TextView mErrorContentTv;
    private TextView mRollCountsTv;
    private String recordContent;
    private String mLectureTitle;
    /**
     * List position of the lecture in the calling screen, sent back in update broadcasts.
     */
    private int mLecturePosition;
    private TextView mHintTitleTv;
    private FadeInTextView mHintContentTv;
    private TextView mHintCloseTv;
    private String mLectureCoverUrl;
    private String mLectureDesc;
    /**
     * Shown when a gift order already exists; its button opens that order.
     */
    private CircleInviteDialog mDialog;
    /**
     * Shown when sharing a lecture that is searchable but not public.
     */
    private SharePointDialog mPointDialog;
    private WxShareWindow mWxShareWindow;
    private TextView mJoinNumTv;
    private String mCircleNameStr;
    private String mCircleName = "";
    /**
     * Lecture resources from getSource plus one entry per audio track; synPlay downloads and shows
     * them.
     */
    private List<LectureSource> mSourceList;
    private RecordInfoResult mRecordInfo;
    /**
     * Local progress record (learning time, logs, latest point). It is saved every 30 ticks and on
     * failed reports, and deleted after a successful report.
     */
    private UserEventState mUserEventState;
    private String mLectureId;
    /**
     * Exam id of the quiz dialog last opened, so the same quiz is not opened twice in a row.
     */
    private String mExamId;
    private String mObjectKey;
    /**
     * Exit confirmation; OK marks isExit and sends the quit report.
     */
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
    /**
     * Blocks a second like request while one is in flight.
     */
    private boolean isLikeBeing = false;

    //是否开始下载资源
    private boolean isDownloadSourceStarted = false;
    /**
     * Set by checkOrder; makes the order-detail button pass type 4.
     */
    private boolean mIsSend = false;
    private TextView mContinuePlayTv;
    private FrameLayout mMissRollFl;
    private SlidingTabLayout mTabLayout;
    private TextView mMultipleHintTv;
    private FrameLayout mUserWifiFl;
    /**
     * 0 means not yet liked; a like is only sent then.
     */
    private int mLikeFlag;
    private int mPraiseNum;
    /**
     * Watched intervals in whole seconds. getFinalLearningLog merges new segments into it, and
     * getNewLogs merges it fully before the quit report.
     */
    private List<LearningLog> mLearningLogs = new ArrayList<>();

    private float mCurrentMultiple = 1.0f; //当前播放的倍数
    private float mLastMultiple = 1.0f; //记录前后播放倍数
    private MultiplePopupWindow mMultiplePopupWindow;
    /**
     * Server speed setting, compared with 0 to decide whether the speed hint button is shown.
     */
    private Integer mSpeedup = null;
    /**
     * Listens for the download and circle events registered in onCreate; each action is handled
     * below.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("wang","接收到广播");
            if (intent.getAction().equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                String resPath = intent.getStringExtra(Constants.RES_SUB_PATH);
                String suffix = FileUtil.getFileSuffix(resPath);
                Log.e("SLA_XYF", resPath +"  suffix: "+ suffix);
                // Finished non-video resources clear the type 1 buffering wait; mp4 and flv files
                // are not counted here.
                if (!suffix.equalsIgnoreCase(".mp4") && !suffix.equalsIgnoreCase(".flv")) {
                    PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 1); //Audio resource download ok
                }
            } else if (intent.getAction().equals(Constants.APPLY_JOIN_CIRCLE_SUCCESS)) {
                //申请加入圈子成功, set join flag
                mJoinCircleFlag = 1;
                mCommentFragment.setJoinCircleFlag(mJoinCircleFlag);
                mOperationRl.setVisibility(View.VISIBLE);

                // Shows the one-time hint for managed lectures with roll calls. The preference key
                // per user and lecture makes it appear only once.
                if (mManageType && !mJumpStudy
                        && mRollFreq > 0
                        && (mPublicFlag != 1 || mSearchFlag != 1)
                        && SPUtils.get("ishint" + mLoginUser.getUserId() + "&" + mLectureId, true)) {
                    SPUtils.put("ishint" + mLoginUser.getUserId() + "&" + mLectureId, false);
                    mFriendlyHintLl.setVisibility(View.VISIBLE);
                    mCountDownTimer.start();
                    mHintContentTv.startFadeInAnimation();
                }

                // Without network type 1 and without mobile-data permission, the wifi hint blocks
                // playback. Otherwise a stopped worker (state 3 or 4) is restarted and downloads
                // begin.
                if (SystemUtil.getNetworkType(SelfLearningActivity.this) != 1
                        && !SPUtils.get("is_allow_use_mobile_network", false)) {
                    mUserWifiFl.setVisibility(View.VISIBLE);
                } else {
                    if (mDownloadService.getThreadState() == 3
                            || mDownloadService.getThreadState() == 4) {
                        isFirstThreadStateStop = true;
                        mDownloadService.startWorkThread();
                    }
                    downloadSource();
                }

            } else if (intent.getAction().equals(Constants.DOWNLOAD_AUTO_STOP)) {
                // The download stopped on its own: show the wifi hint and pause a running session,
                // but only while the hint is not already up.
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
                // Wifi is back while the hint is up: hide it, start the downloads (reloading
                // sources first if the record info never loaded) and resume a session that was
                // running.
                mUserWifiFl.setVisibility(View.GONE);

                if (!isDownloadSourceStarted) {
                    if (!isLoadLectureInfo) {
                        mPlayRetry.setVisibility(View.GONE);
                        getSource();
                        mCommentFragment.flush();
                    } else {
                        downloadSource();
                    }
                }
                if (!mIsSelfLearningStarted && mStartBtn.getVisibility() == View.GONE && mFriendlyHintLl.getVisibility() == View.GONE) {
                    doStartSelflearning();
                }
            }
        }
    };

    /**
     * Reacts to push messages about circle membership. A message applies when its sender id equals
     * one of this lecture's circle ids.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messageId = intent.getLongExtra("messageId", -1L);
            if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    // Added to a circle: unlock the lecture, hide the join bar and possibly show
                    // the one-time hint.
                    if (type == PushType.TYPE_IN_CIRCLE) {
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
                    } else if (type == PushType.TYPE_NOT_IN_CIRCLE && (mSearchFlag != 1 || mPublicFlag != 1)) {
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
    /**
     * 下载资源Service
     */
    private DownloadSourceService mDownloadService;

    /**
     * Keeps mDownloadService while bound. Reminders are switched on at connect and switched off
     * once downloads finish or mobile data is accepted.
     */
    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
            mDownloadService.setNeedRemind(true);
        }
    };
    /**
     * Result of bindService; startSelfLearning refuses to start without it.
     */
    private boolean mDownloadServiceBind;
    /**
     * True after the first successful face archive check; later photos skip the check.
     */
    private boolean isFirstArchive;

	/**
	 * For version 2.0 scripts, drops resources the script never uses before download. Ids come
	 * from event content of the form id@..., so "15@2" keeps resource 15.
	 */
	private void checkDownloadSource() {
        if (null == jsonArray || !mScriptVer.equals("2.0")){
            return;
        }

        List<String> idList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++){
            try {
                String content = jsonArray.getJSONObject(i).getString("content");
                String[] contentArray = content.split("@");
                if (contentArray.length > 1){
                    idList.add(contentArray[0]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // keep only sources referenced by the script (type 111 is kept whenever the script lists any)
        int sourceCount = mSourceList.size();
        // Removing shifts later entries left, so the index and count step back to revisit the same
        // slot.
        for (int i = 0; i < sourceCount; i++){
            boolean isExist = false;

            for (int j = 0; j < idList.size(); j++){
                if (mSourceList.get(i).getType() == ResourceType.TRACK || mSourceList.get(i).getId() == Integer.parseInt(idList.get(j))){
                    isExist = true;
                    break;
                }
            }
            if (!isExist){
                mSourceList.remove(i);
                sourceCount --;
                i--;
            }
        }
        // synPlay gets the trimmed list.
        synPlay.prepareSourceList(mSourceList);
    }

	/**
	 * Adds one track to mTrackArray from its file name. fileType is the caller's track count: with
	 * one track only the start is parsed, and end and duration stay -1 until startSelfLearning
	 * fills them; with more, start and end come from the name. Returns false for a null name, a
	 * short name or a JSON failure.
	 */
	private boolean addTrackToArray(String ossName, String savePath, int fileType, String url) {
        if (ossName == null) {
            return false;
        }

        if (mTrackArray == null) {
            mTrackArray = new JSONArray();
        }

        if (fileType == 1) {
            long startTime = parseAndGetStartTime(ossName);
            try {
                JSONObject trackObj = new JSONObject();
                trackObj.put("startTime", startTime);
                trackObj.put("endTime", -1);
                trackObj.put("duration", -1);
                trackObj.put("savePath", savePath);
                // Relative URLs get the configured download base prepended.
                if (url.contains("http://") || url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                    trackObj.put("url", url);
                } else {
                    trackObj.put("url", MyApplication.getInstance().getConfig().downloadUrl + url);
                }
                mTrackArray.put(trackObj);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            // name format: <prefix>_<startTime>_<endTime>_<suffix>
            String[] fileNameInfo = ossName.split("_");
            if (fileNameInfo.length < 4) {
                return false;
            }
            // Example: a name with parts x, 1000, 61000, y gives start 1000, end 61000 and
            // duration 60000.
            long startTime = Long.valueOf(fileNameInfo[1]);
            long endTime = Long.valueOf(fileNameInfo[2]);
            long duration = endTime - startTime;
            try {
                JSONObject trackObj = new JSONObject();
                trackObj.put("startTime", startTime);
                trackObj.put("endTime", endTime);
                trackObj.put("duration", duration);
                trackObj.put("savePath", savePath);
                if (url.contains("http://") || url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                    trackObj.put("url", url);
                } else {
                    trackObj.put("url", MyApplication.getInstance().getConfig().downloadUrl + url);
                }
                mTrackArray.put(trackObj);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

	/**
	 * Makes the script available on disk. It uses a saved copy if that parses, otherwise it
	 * downloads over object storage or plain HTTP. The results come back through this activity's
	 * listener methods, which post the handler messages.
	 */
	private void checkAndDownloadScript(String scriptFileUrl) {
        if (scriptFileUrl == null || scriptFileUrl.trim().equals("")) {
            return;
        }

        String scriptFileName;
        // A full URL keeps only the text from its first 'u' onward; the file name is the part
        // after the last '/'.
        if (scriptFileUrl.substring(0, 4).equals("http")) {
            scriptFileUrl = scriptFileUrl.substring(scriptFileUrl.indexOf("u"));
        }
        scriptFileName = scriptFileUrl.substring(scriptFileUrl.lastIndexOf("/") + 1);
        String saveDir = mSavePath + String.valueOf(-1000) + File.separator;
        mScriptFilePath = saveDir + scriptFileName;
        // A saved script that parses is used at once; one that does not parse is downloaded again
        // to the same path.
        if (FileUtil.isExist(mScriptFilePath)) {
            String scriptTxt = FileUtil.readFile(mScriptFilePath);
            if (parseScriptTxt(scriptTxt)) {
                Log.e("SLA_XYF", " script existed");
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
                return;
            }

        } else {
            FileUtil.createFileDir(saveDir);
        }
        if (scriptFileUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
            OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils.getBucket(scriptFileUrl), StringUtils.getObjectKey
                    (scriptFileUrl), mScriptFilePath, this);
        } else {
            if (!scriptFileUrl.contains("http://")) {
                scriptFileUrl = MyApplication.getInstance().getConfig().downloadUrl +
                        scriptFileUrl;
            }
            Log.e("SLA_XYF", " download script " + scriptFileUrl);
            mScriptDownloader = new SimpleDownloader(scriptFileUrl, mScriptFilePath, this);
            mScriptDownloader.start();
        }
    }

	/**
	 * Aligns the audio track with a script time in ms. It converts the time to the track timeline,
	 * finds the track that holds it or the next one to start, and schedules playback when
	 * autoPlayFlag is set.
	 */
	private void audioTrackSeek(int seekTime, boolean autoPlayFlag) {
        if (null == mTrackArray || mTrackArray.length() == 0) {
            return;
        }

        try {
            long seekPosition;

            // Version 2.1 and unversioned scripts count from the first track's start; other
            // versions from "2.0" up use the script time directly.
            if (!mScriptVer.isEmpty() && mScriptVer.equals("2.1")) {
                seekPosition = mTrackArray.getJSONObject(0).getLong("startTime") + seekTime;
            } else if (!mScriptVer.isEmpty() && mScriptVer.compareToIgnoreCase("2.0") >= 0) {
                seekPosition = seekTime;
            } else {
                seekPosition = mTrackArray.getJSONObject(0).getLong("startTime") + seekTime;
            }

            // Example: tracks [0,60000) and [60000,120000) with seek 75000 stop at the second
            // track, at offset 15000, with no next track.
            for (int i = 0; i < mTrackArray.length(); i++) {
                long startTime = mTrackArray.getJSONObject(i).getLong("startTime");
                long endTime = mTrackArray.getJSONObject(i).getLong("endTime");
                String savePath = mTrackArray.getJSONObject(i).getString("savePath");
                String url = mTrackArray.getJSONObject(i).getString("url");
                if (url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                    url = StringUtils.getCdnPath(url);
                }

                // A track that ends at or before the target is skipped. If it is the last one, the
                // target lies past all tracks and the player is cleared.
                if (seekPosition >= endTime) {
                    if (i == mTrackArray.length() - 1) {
                        mCurTrackIndex = -1;
                        mNextTrackIndex = -1;
                        mTrackPlayUrl = "";
                        mTrackSeekPosition = 0;
                        mTrackAutoPlayFlag = false;
                        mTrackPrepareFlag = false;
                        mTrackDelayProcessFlag = false;
                        mMediaPlayer.reset();
                    }
                } else if (seekPosition < startTime) {
                    Message msg;

                    mMediaPlayer.reset();
                    mCurTrackIndex = -1;
                    mNextTrackIndex = i;
                    mTrackPlayUrl = "";
                    mTrackSeekPosition = 0;
                    mTrackAutoPlayFlag = false;
                    mTrackPrepareFlag = false;
                    mTrackDelayProcessFlag = false;
                    mTrackMsgDelayTime = startTime - seekPosition;

                    if (autoPlayFlag) {
                        msg = mHandler.obtainMessage(TRACK_REPLAY_CMD);
                        Long delayTime = (long) (mTrackMsgDelayTime / mCurrentMultiple);
                        mHandler.sendMessageDelayed(msg, delayTime);
                        mTrackMsgSendTime = System.currentTimeMillis();
                    }
                    break;
                } else if (seekPosition >= startTime && seekPosition < endTime) {
                    Message msg;

                    mTrackAutoPlayFlag = autoPlayFlag;
                    mTrackSeekPosition = Long.valueOf(seekPosition - startTime).intValue();

                    try {
                        // Another track is loaded, so this one is prepared; onPrepared seeks to
                        // mTrackSeekPosition and starts it.
                        if (mCurTrackIndex != i) {
                            mTrackPrepareFlag = false;
                            mTrackDelayProcessFlag = false;
                            mMediaPlayer.reset();
                            if (FileUtil.isExist(savePath)) {
                                Log.e("SLA_XYF", savePath);
                                mTrackPlayUrl = savePath;
                                mMediaPlayer.setDataSource(savePath);
                            } else {
                                Log.e("SLA_XYF", "trackUrl:2222" + url);
                                mTrackPlayUrl = url;
                                PlayerMsgUtil.sendBufferingMsg(mHandler,
                                        SynchronizePlay.MESSAGE_BUFFERING_START, 2);
                                mMediaPlayer.setDataSource(url);
                            }
                            mMediaPlayer.prepareAsync();
                            mCurTrackIndex = i;
                        } else if (mTrackPrepareFlag) {
                            mTrackDelayProcessFlag = false;
                            mMediaPlayer.seekTo(mTrackSeekPosition);
                        } else {
                            mTrackDelayProcessFlag = true;
                            Log.e("SLA_XYF", ".........track not prepared");
                        }

                        if (i + 1 < mTrackArray.length()) {
                            mNextTrackIndex = i + 1;
                            long nextStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong
                                    ("startTime");
                            // The next track's message is timed from the target, not from this
                            // track's start.
                            mTrackMsgDelayTime = nextStartTime - seekPosition;
                        } else {
                            mNextTrackIndex = -1;
                        }

                        if (mTrackAutoPlayFlag) {
                            msg = mHandler.obtainMessage(TRACK_REPLAY_CMD);
                            Long delayTime = (long) (mTrackMsgDelayTime / mCurrentMultiple);
                            mHandler.sendMessageDelayed(msg, delayTime);
                            mTrackMsgSendTime = System.currentTimeMillis();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                } else {
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Binds once; the flag records whether bindService succeeded.
	 */
	private void bindResDownloadService() {
		if (!mDownloadServiceBind) {
			Intent intent = new Intent().setClass(mContext, DownloadSourceService.class);
			mDownloadServiceBind = mContext.bindService(intent, mDownloadResServiceConnection, Service
					.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Asks the server whether the uploaded face key matches the user's archive. Success closes the
	 * dialog, posts FIRST_VERIFY_SUC the first time and sets isFirstArchive; failure re-enables
	 * the dialog button.
	 */
	private void checkMyFaceArchive(String faceImg) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", mAccessToken);
        param.put("url", faceImg);
        param.put("bucket", "zg-faces");
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest(MyApplication
                .getInstance().getConfig().CHECK_MY_FACE_ARCHIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    mInfoDialog.dismissDialog();
                    if (!isFirstArchive)
                        mHandler.sendMessage(mHandler.obtainMessage(FIRST_VERIFY_SUC));
                    isFirstArchive = true;
                    ToastUtil.showToast(mContext, "认证成功！");
                } else {
                    mInfoDialog.setOkText("重新认证", true, mContext.getResources().getColor(R
                            .color.app_default_green));
                }
            }
        }, Integer.class, param);
        addShortRequest(request);
    }

	/**
	 * Adds the live to favorites in this circle and switches the icon on success.
	 */
	private void addFavorite() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", mAccessToken);
        param.put("liveId", mCurLiveId);
        param.put("circleId", String.valueOf(mCircleId));

        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest(MyApplication
                .getInstance().getConfig().ADD_FAVORITE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(mContext, R.string.favorite_fail);
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                Boolean isSucess = Result.defaultParser(mContext, response, true);
                if (isSucess) {
                    ToastUtil.showToast(mContext, R.string.success_favorite);
                    mFavoriteFlag = true;
                    Drawable drawable = getResources().getDrawable(R.drawable.self_favorite);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                            .getMinimumHeight());
                    mFavoriteTv.setCompoundDrawables(null, drawable, null, null);
                }
            }

        }, Boolean.class, param);
        addDefaultRequest(request);
    }

	/**
	 * Saves a cache row for the lecture, switches synPlay to cache mode and starts the download
	 * with its progress polling. It then records the source data with cache state 1.
	 */
	private void addCache() {
        CacheLecture c = new CacheLecture();
        c.setLiveId(mCurLiveId);
        c.setLectureId(mLectureId);
        c.setUserId(mLoginUser.getUserId());
        c.setCircleId(mCircleId);
        c.setCoverurl(mLectureCoverUrl);
        c.setName(mLectureTitle);
        c.setDescription(mLectureDesc);
        c.setUsername(mUserName);
        c.setJobname(mJobName);
        c.setTagname(mTagName);
        c.setIdentityCheckFlag(mIdentityCheckFlag);
        c.setSavefile(AppDirsUtil.getDownloadsDir() + File.separator + "source" +
                File.separator + mCurLiveId);

        CacheLectureDao.getInstance().save(c);
        synPlay.setIsCache(true);
        synPlay.addLectureDownloadTask();
		sendResDownloadCheckMsg();
        isCache = true;
        ToastUtil.showToast(this, getString(R.string.success_cache_list));
        saveSourceData();
    }

	/**
	 * Looks for the background music file; if it is missing, creates an empty file and downloads
	 * into it. Either outcome sets isCheckBgMusicPlay so start is unblocked, but only a file with
	 * data or a successful download allows music.
	 */
	private void checkBgMusicDownload() {
        String audioPath = Constants.RECORD_BG_MUSIC_PATH + File.separator + mAudioId + ".mp3";
        File audioFile = new File(audioPath);
        if (audioFile.exists() && audioFile.length() > 0) {
            isDownLoadBgMusic = true;
            isCheckBgMusicPlay = true;
        } else {
            try {
                audioFile.getParentFile().mkdirs();
                audioFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new SimpleDownloader(StringUtils.getFullUrl(mRecordInfo.getAudioUrl()), audioPath, new
                    SimpleDownloader.SimpleDownloaderListener() {
                @Override
                public void onDownloadProgress(String remoteUrl, int percent) {

                }

                @Override
                public void onDownloadSuccess(String remoteUrl, String localFilePath) {
                    isDownLoadBgMusic = true;
                    isCheckBgMusicPlay = true;
                }

                @Override
                public void onDownloadFailed(String remoteUrl, String localFilePath) {
                    isDownLoadBgMusic = false;
                    isCheckBgMusicPlay = true;
                }
            }).start();
        }
    }

	/**
	 * Type 2 sets the larger text sizes and margins for the hint and type 1 the smaller ones;
	 * other values change nothing.
	 */
	private void changeHintView(int type) {

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHintContentTv
				.getLayoutParams();
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mHintCloseTv
				.getLayoutParams();
		if (type == 2) {
			mHintTitleTv.setTextSize(24);
			mHintContentTv.setTextSize(18);
			layoutParams.setMargins(DisplayUtil.dip2px(mContext, 64), DisplayUtil.dip2px(mContext,
					20), DisplayUtil.dip2px(mContext, 64), DisplayUtil.dip2px(mContext, 20));
			mHintContentTv.setLayoutParams(layoutParams);

			layoutParams1.width = DisplayUtil.dip2px(mContext, 126);
			layoutParams1.height = DisplayUtil.dip2px(mContext, 36);
			mHintCloseTv.setTextSize(18);
			mHintCloseTv.setLayoutParams(layoutParams1);

		} else if (type == 1) {
			mHintTitleTv.setTextSize(14);
			mHintContentTv.setTextSize(12);
			layoutParams.setMargins(DisplayUtil.dip2px(mContext, 48), DisplayUtil.dip2px(mContext,
					10), DisplayUtil.dip2px(mContext, 48), DisplayUtil.dip2px(mContext, 14));
			mHintContentTv.setLayoutParams(layoutParams);

			layoutParams1.width = DisplayUtil.dip2px(mContext, 78);
			layoutParams1.height = DisplayUtil.dip2px(mContext, 26);
			mHintCloseTv.setTextSize(12);
			mHintCloseTv.setLayoutParams(layoutParams1);
		}
	}

    /**
     * For gifts, asks whether an order for this lecture already exists. If one does, the
     * existing-order dialog shows; otherwise the order screen opens with the lecture's data.
     */
    private void checkOrder() {
        if (mIsCheckOrdering) {
            return;
        }
        mIsCheckOrdering = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", mLectureId);
        params.put("itemType", String.valueOf(1));
        params.put("circleId", String.valueOf(mCircleId));
        params.put("isGive", "1");
        mIsSend = true;
        addDefaultRequest(new StringJsonObjectRequest(MyApplication.getInstance().getConfig().CHECK_IS_HAVE_ORDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(SelfLearningActivity.this);
                        mIsCheckOrdering = false;
                    }
                }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result) {
                if (Result.defaultParser(SelfLearningActivity.this, result, true) && result.getData() != null) {
                    mOrderId = result.getData().getOrderId();
                    mDialog.showDialog();
                } else {
                    Intent intent = new Intent(SelfLearningActivity.this, OtherOrderActivity.class);
                    intent.putExtra("logo", mLectureCoverUrl);
                    intent.putExtra("name", mLectureTitle);
                    intent.putExtra("lectureDesc", mLectureDesc);
                    intent.putExtra("lectureId", mLectureId);
                    intent.putExtra("liveId", mCurLiveId);
                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("goodsId", mGoodsId);
                    intent.putExtra("lectureState", 1);
                    intent.putExtra("price", mPrice);
                    intent.putExtra("promotionPrice", mPromotionPrice);
                    intent.putExtra("type", 1);
                    intent.putExtra("state", 2);
                    intent.putExtra("hideCircle", mIsHideCircle);
                    intent.putExtra("hideAll", mIsHideAll);
                    startActivity(intent);
                }

                mIsCheckOrdering = false;
            }
        }, OrderDetail.class, params));
    }

    /**
     * From API 29 deletes the MediaStore row made by takePhoto; failures are ignored.
     */
    private void cleanCameraUri() {
        if (mCameraUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                getContentResolver().delete(mCameraUri, null, null);
            } catch (Exception e) {
            }
            mCameraUri = null;
        }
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
     * Replaces any pending auto-hide, so the bars hide five seconds after the latest interaction.
     */
    private void delaySendNoOperationMsg() {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
        Message msg = mHandler.obtainMessage(MESSAGE_NO_OPERATION);
        mHandler.sendMessageDelayed(msg, 5000);
    }

    /**
     * Removes the live from favorites and switches the icon on success.
     */
    private void deleteFavorite() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveIds", mCurLiveId);
        addDefaultRequest(new StringJsonObjectRequest(MyApplication.getInstance().getConfig().DELETE_FAVORITE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(mContext, R.string.cancel_favorite_fail);
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    ToastUtil.showToast(mContext, R.string.cancel_favorite);
                    mFavoriteFlag = false;
                    Drawable drawable = getResources().getDrawable(R.drawable.self_no_favorite);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mFavoriteTv.setCompoundDrawables(null, drawable, null, null);
                }
            }
        }, Boolean.class, params));
    }

    /**
     * Reports a roll call. An act_time above 0 reports that roll point (1-based) as passed;
     * otherwise the current bar position is sent. mMaxLearningTime is raised to the sent point
     * before the reply.
     */
    private void doAddRoll(int act_time) {
        if (mIsRolling) {
            return;
        }
        mIsRolling = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        int latestPoint;
        if (act_time > 0) {
            params.put("times", String.valueOf(act_time));
            latestPoint = mRollLearningTime.get(act_time - 1);
        } else {
            // Whole seconds rounded down, so 125400 ms gives 125; at 0 the last reached roll point
            // is used instead.
            latestPoint = (int) Math.floor(mPlayerBar.getProgress() * 1.0 / 1000);
            if ((mPlayerBar == null || latestPoint == 0) && mActTimes > 0) {
                latestPoint = mRollLearningTime.get(mActTimes - 1);
            }
        }
        params.put("latestPoint", String.valueOf(latestPoint));
        mMaxLearningTime = latestPoint * 1000;
        // Face rolls send the uploaded key. Tap rolls close the panel right away, which also
        // restarts the ticker through showRoll.
        if (mRollType == 2) {
            params.put("bucket", "zg-faces");
            params.put("url", mObjectKey);
        } else {
            showRoll(false);
        }
        addDefaultRequest(new StringJsonObjectRequest(MyApplication.getInstance().getConfig().ADD_ROLL_EVENT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsRolling = false;
                        if (mRollType == 2) {
                            ToastUtil.showToast(mContext, "认证失败，请重新认证！");
                        } else {
                            showMissRoll(true);
                        }
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    // A face roll clears the verify state and resumes. A tap roll stops the
                    // countdown and, if the miss-roll overlay is up and mRollBack differs from 0,
                    // leaves the overlay and resumes.
                    if (mRollType == 2) {
                        isNeedVerify = false;
                        mPlayerBar.setNeedVerify(isNeedVerify);
                        mInfoDialog.dismissDialog();
                        ToastUtil.showToast(mContext, "认证成功");
                        doStartSelflearning();
                    } else {
                        if (mHandler.hasMessages(MESSAGE_ROLL_COUNT_1010)) {
                            mHandler.removeMessages(MESSAGE_ROLL_COUNT_1010);
                        }
                        if (mMissRollFl.getVisibility() == View.VISIBLE && mRollBack != Integer.valueOf(0)) {
                            showMissRoll(false);
                            startTime();
                            doStartSelflearning();
                        }
                    }
                    // Moves the bar's roll marker to the next point when a current roll was
                    // reported. After the last point the marker is cleared and, if learning time
                    // covers the lecture, the replay button returns.
                    if (mActTimes < mRollLearningTime.size()) {
                        if (act_time < 0) {
                            mPlayerBar.setRollLearningTime(mRollLearningTime.get(mActTimes), mActTimes + 1);
                        }
                    } else {
                        mPlayerBar.setRollLearningTime(-1, -1);
                        if (mUserEventState.getLearningTime() >= mTotalTimeSec) {
                            mStartBtn.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    showMissRoll(true);
                }
                mIsRolling = false;
            }
        }, Void.class, params));
    }

    /**
     * Stops all playback for a pause and redraws the watched fragments on the bar.
     * getFinalLearningLog edits and returns mLearningLogs itself, so the open segment is folded
     * into the stored logs as well; startTime instead works on a copy.
     */
    private void doPauseSelflearning(final boolean clear_flag) {
        mIsSelfLearningStarted = false;
        synPlay.resetVideoViewAutoPlayFlag();
        mTrackAutoPlayFlag = false;
        stopTimer();
        mHandler.removeMessages(SCRIPT_REPLAY_CMD);

        if (mSelfLearningIncludeTrack) {
            mHandler.removeMessages(TRACK_REPLAY_CMD);
            if (mMediaPlayer != null) {
                try {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        pausePalyBgMusic();
        if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE && mVideoView.isPlaying()) {
            mPausedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        final List<LearningLog> learninglogs = new ArrayList<>();
        learninglogs.addAll(mLearningLogs);
        if (mLearningStartTime < mPlayerBar.getProgress()) {
            LearningLog log = new LearningLog();
            log.setStartTime(getFinalTime(mLearningStartTime));
            log.setEndTime(getFinalTime(mPlayerBar.getProgress()));
            learninglogs.clear();
            learninglogs.addAll(getFinalLearningLog(mLearningLogs, log));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayerBar.setLearningFragment(learninglogs, totalSeconds);
            }
        });
        // The bars hide again five seconds after the pause.
        delaySendNoOperationMsg();
    }

    /**
     * Dispatches one script event; point is the offset in ms into the event, and event_flag says
     * whether its media should play.
     */
    private void doScriptReplay(int event_type, String event, int point, boolean event_flag) {
        if (event_type == 3) {
            parseCommand(event, point, event_flag);
        } else if (event_type == 2) {
            parseQuestion(event);
        } else if (event_type == 4) {
            try {
                // A quiz opens only while it is still due. A roll panel showing at that moment is
                // counted and reported first.
                if (mQuizJson == null || mQuizJson.isNull(event) || mQuizJson.getBoolean(event)) {
                    if (mRollLl.getVisibility() == View.VISIBLE) {
                        mActTimes++;
                        doAddRoll(-1);
                    }
                    parseTest(event);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (event_type != 1 && event_type != 0) {
            Log.e("mjnTypeError", String.valueOf(event_type));
        }
    }

    /**
     * Resumes a session by setting both buffering flags and posting two BUFFERING_END messages;
     * the second one runs the full resume.
     */
    private void doStartSelflearning() {
        mIsSelfLearningStarted = true;
        startTime();
        mResBufferingFlag = true;
        mTrackBufferingFlag = true;
        PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 1);
        PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
        delaySendNoOperationMsg();
    }

    /**
     * Starts the lecture download only once per screen and begins polling its progress.
     */
    private void downloadSource() {
        if (isDownloadSourceStarted) {
            return;
        }
        isDownloadSourceStarted = true;
        synPlay.setIsCache(isCache);
        synPlay.addLectureDownloadTask();
        sendResDownloadCheckMsg();
    }

    // Finds the first pair of overlapping logs and merges them into one
    private List<LearningLog> editLearningLogs(List<LearningLog> logs) {
        boolean isMatch = false;
        for (int i = 0; i < logs.size() - 1; i++) {
            for (int j = i + 1; j < logs.size(); j++) {
                int i_from = logs.get(i).getStartTime();
                int i_end = logs.get(i).getEndTime();
                int j_from = logs.get(j).getStartTime();
                int j_end = logs.get(j).getEndTime();
                LearningLog log = new LearningLog();
                if (j_from >= i_from && j_from <= i_end) {
                    isMatch = true;
                    log.setStartTime(i_from);
                    if (j_end <= i_end) {
                        log.setEndTime(i_end);
                    } else {
                        log.setEndTime(j_end);
                    }
                } else if (j_from < i_from && j_end >= i_from) {
                    isMatch = true;
                    log.setStartTime(j_from);
                    if (j_end >= i_end) {
                        log.setEndTime(j_end);
                    } else {
                        log.setEndTime(i_end);
                    }
                }
                if (isMatch) {
                    return getMergeLogs(i, j, logs, log);
                }
            }
        }
        return logs;
    }

    /**
     * Returns the 1-based index of the first roll point still ahead of a position in ms, or the
     * count when all are passed. For example, points at 130 and 470 s with progress 200000 give 2.
     */
    private int getActTime(long progress) {
        for (int i = 0; i < mRollLearningTime.size(); i++) {
            if (progress / 1000 < mRollLearningTime.get(i)) {
                return i + 1;
            }
        }
        return mRollLearningTime.size();
    }

    /**
     * Adds up end minus start of every log, in seconds, so overlapping logs count twice; returns 0
     * for null or empty input.
     */
    private int getAllPoint(List<LearningLog> learningLogs) {
        int allTime = 0;
        if (learningLogs != null && learningLogs.size() != 0) {
            for (int i = 0; i < learningLogs.size(); i++) {
                allTime += learningLogs.get(i).getEndTime() - learningLogs.get(i).getStartTime();
            }
        } else {
            return allTime;
        }
        Log.e("ddd", "latestPoint:" + allTime);
        return allTime;
    }

    /**
     * Merges currentLog into the first log whose range holds its start or its end, otherwise
     * appends it; the list passed in is edited and returned. For example, with [0,17] and [70,74],
     * the log [15,40] turns the first into [0,40], while [100,120] is appended.
     */
    private List<LearningLog> getFinalLearningLog(List<LearningLog> list, LearningLog currentLog) {
        int currentStartTime = currentLog.getStartTime();
        int currentEndTime = currentLog.getEndTime();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                int startTime = list.get(i).getStartTime();
                int endTime = list.get(i).getEndTime();
                if (currentStartTime >= startTime && currentStartTime <= endTime) {
                    list.get(i).setStartTime(startTime);
                    if (currentEndTime <= endTime) {
                        list.get(i).setEndTime(endTime);
                    } else {
                        list.get(i).setEndTime(currentEndTime);
                    }
                    break;
                } else if (currentEndTime <= endTime && currentEndTime >= startTime) {
                    list.get(i).setEndTime(endTime);
                    if (currentStartTime <= startTime) {
                        list.get(i).setStartTime(currentStartTime);
                    } else {
                        list.get(i).setStartTime(startTime);
                    }
                    break;
                } else {
                    // Only after no log has matched does the last pass append. A segment that
                    // wholly contains a log without touching its ends is therefore appended too.
                    if (i == list.size() - 1) {
                        list.add(currentLog);
                        break;
                    }
                }
            }
            return list;
        } else {
            // An empty list just takes the log.
            list.add(currentLog);
            return list;
        }
    }

    /**
     * Deep copy, so startTime can merge without touching mLearningLogs.
     */
    private List<LearningLog> copyLearningLogs(List<LearningLog> logs) {
        List<LearningLog> copy = new ArrayList<>();
        for (LearningLog item : logs) {
            LearningLog log = new LearningLog();
            log.setStartTime(item.getStartTime());
            log.setEndTime(item.getEndTime());
            copy.add(log);
        }
        return copy;
    }

    // Converts milliseconds to seconds, rounding up
    private int getFinalTime(int time) {
        if (time % 1000 > 0) {
            return time / 1000 + 1;
        } else {
            return time / 1000;
        }
    }

    /**
     * Serializes logs as [{"s":start,"e":end}], the form setLearningLogs reads back; null or empty
     * input gives an empty string.
     */
    private String getLearningLogsJson(List<LearningLog> logs) {
        if (logs == null || logs.size() == 0) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < logs.size(); i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("s", logs.get(i).getStartTime());
                jsonObject.put("e", logs.get(i).getEndTime());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("xxx", "json:" + jsonArray.toString());
        return jsonArray.toString();
    }

    /**
     * Fetches title, description and cover when the intent lacked them; the cover is redrawn only
     * while no session has started.
     */
    private void getLectureInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("lectureId", mLectureId);
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonObjectRequest(MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> response) {
                boolean isSuccess = Result.defaultParser(mContext, response, true);
                SharedJumpInfo data = response.getData();
                if (isSuccess && data != null) {
                    mLectureTitle = data.getName();
                    mLectureDesc = data.getDescription();
                    mLectureCoverUrl = data.getUrl();
                    if (!mIsSelfLearningStarted) {
                        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
                            String logoUrl = StringUtils.getFullUrl(mLectureCoverUrl);
                            ImageLoader.getInstance().displayImage(logoUrl, mPhotoIV);
                        } else {
                            ImageLoader.getInstance().displayImage("drawable://2131166086", mPhotoIV);
                        }
                    }
                }
            }
        }, SharedJumpInfo.class, params));
    }

    /**
     * Puts the merged log at the first index and removes the second. editLearningLogs always
     * passes the larger index for removal, so the first stays in place.
     */
    private List<LearningLog> getMergeLogs(int remainIndex, int removeIndex, List<LearningLog> logs, LearningLog
            learningLog) {
        logs.set(remainIndex, learningLog);
        logs.remove(removeIndex);
        return logs;
    }

    /**
     * Script length in ms, the last event time minus the first: 1000 and 601000 give 600000.
     * Returns 0 without a script.
     */
    private int getLectureTotalTime() {
        if (jsonArray == null) {
            return 0;
        }
        Long totalTime = (long) 0;
        try {
            int length = jsonArray.length();
            if (length <= 0) {
                return 0;
            }
            JSONObject startObject = jsonArray.getJSONObject(0);
            Long startTime = startObject.getLong("time");
            JSONObject endObject = jsonArray.getJSONObject(length - 1);
            totalTime = endObject.getLong("time") - startTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return totalTime.intValue();
    }

    private String getUserName() {
        if (TextUtils.isEmpty(mLoginUser.getName())) {
            return mLoginUser.getNickName();
        } else {
            return mLoginUser.getName();
        }
    }

    /**
     * Requests the user's face archive; the reply is only checked by Result.defaultParser.
     */
    private void getMyFaceArchive() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest faceRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig()
                .GET_MY_FACE_ARCHIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<FaceBean>() {
            @Override
            public void onResponse(ObjectResult<FaceBean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    result.getData();
                }
            }
        }, FaceBean.class, params);
        addShortRequest(faceRequest);
    }

    /**
     * Merges overlaps until none remain, calling editLearningLogs until the size stops shrinking;
     * the input list itself is edited. Returns null for null or empty input, which
     * getLearningLogsJson turns into an empty string.
     */
    private List<LearningLog> getNewLogs(List<LearningLog> learningLogs) {
        if (learningLogs == null || learningLogs.size() == 0) {
            return null;
        } else if (learningLogs.size() == 1) {
            return learningLogs;
        }
        List<LearningLog> nerLogs = learningLogs;
        List<LearningLog> oldLogs = editLearningLogs(nerLogs);
        // merge repeatedly until the list no longer shrinks
        while (oldLogs.size() != editLearningLogs(oldLogs).size()) {
            oldLogs = editLearningLogs(oldLogs);
        }
        Log.d("xxx", "list:" + oldLogs.toString());
        return oldLogs;
    }

    /**
     * Loads the lecture's study settings and history after getSource has filled mSourceList, then
     * prepares script, tracks and join state. A CODE_ERROE result sends the quit report instead.
     */
    private void getRecordInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("quizFlag", "1");
        params.put("checkflag", "1");
        params.put("supportFace", "1");
        StringJsonObjectRequest recordRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig()
                .RECORD_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showLongPeriodToast(mContext, getString(R.string.get_lecture_info_fail));
            }
        }, new StringJsonObjectRequest.Listener<RecordInfoResult>() {
            @Override
            public void onResponse(ObjectResult<RecordInfoResult> result) {
                boolean isSuccess = Result.defaultParser(mContext, result, true);
                if (result.getResultCode() == Result.CODE_ERROE) {
                    setQuitSelfStudy();
                } else {
                    mRecordInfo = result.getData();
                    if (isSuccess) {
                        if (result.getData() == null) {
                            ToastUtil.showToast(mContext, R.string.fanhui_null);
                            return;
                        } else {
                            mAudioId = mRecordInfo.getAudioId();
                            // A volume of 0 from the server means the default of 50.
                            if (mRecordInfo.getVolume() == 0) {
                                mVolume = 50;
                            } else {
                                mVolume = mRecordInfo.getVolume();
                            }
                            if (mAudioId > 0) {
                                checkBgMusicDownload();
                            } else {
                                isCheckBgMusicPlay = true;
                            }
                        }
                        // Marks the record info as loaded, so later download starts go straight to
                        // downloadSource.
                        isLoadLectureInfo = true;
                        if (result.getData().isCenter()) {// center the roll call layout
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtil.dip2px
                                    (mContext, 120), DisplayUtil.dip2px(mContext,
                                    128));
                            layoutParams.gravity = Gravity.CENTER;
                            mRollLl.setLayoutParams(layoutParams);
                        }

                        mDetailFragment.setRecordInfo(result.getData());
                        mDetailFragment.setPlayerBar(mPlayerBar);
                        mDurationRule = result.getData().getDurationRule();
                        mPlayerBar.setDurationRule(mDurationRule);
                        mCircleList = result.getData().getCircleList();
                        // Resume point: the server's seconds turned into ms for the bar.
                        mLearningTime = result.getData().getLatestPoint() * 1000;
                        mPlayerBar.setProgress(mLearningTime);
                        mPublicFlag = result.getData().getPublicFlag();
                        mSearchFlag = result.getData().getSearchFlag();
                        mIdentityCheckFlag = result.getData().getLecture().getIdentityCheckFlag();
                        mUserName = result.getData().getLecture().getUsername();
                        mJobName = result.getData().getLecture().getJobname();
                        mTagName = result.getData().getLecture().getTagname();
                        mFavoriteFlag = result.getData().isFavoriteflag();
                        mLikeFlag = result.getData().getLikeFlag();
                        mPraiseNum = result.getData().getLecture().getPraisepoint();
                        mJoinNumTv.setText(String.valueOf(result.getData().getLecture().getJoinnum()));
                        mManageType = result.getData().isManageType();
                        mJumpStudy = result.getData().isJumpStudy();
                        mRollFreq = result.getData().getRollFreq();
                        mRollType = result.getData().getRollType();
                        mForegroundLearning = result.getData().isForegroundLearning();
                        // Server value, used as ms in the seek limit.
                        mMaxLearningTime = Long.valueOf(result.getData().getMaxLearningTime()).intValue();
                        mActTimes = result.getData().getActTimes();
                        mGoodsId = result.getData().getLecture().getGoodsId();
                        mPrice = result.getData().getLecture().getPrice();
                        mPromotionPrice = result.getData().getLecture().getPromotionPrice();
                        mSpeedup = result.getData().getSpeedup();
                        mRollBack = result.getData().getRollBack();
                        // With mRollBack 0, the miss-roll overlay shows its alternative text.
                        if (mRollBack != null && mRollBack == 0) {
                            mTipsTv.setText(getString(R.string.miss_rollback));
                        }
                        if (mGoodsId > 0) {
                            mGiveTv.setVisibility(View.VISIBLE);
                        }
                        if (mFavoriteFlag) {
                            drawable = getResources().getDrawable(R.drawable.self_favorite);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.self_no_favorite);
                        }
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mFavoriteTv.setCompoundDrawables(null, drawable, null, null);
                        if (mLikeFlag == 0) {
                            drawable = getResources().getDrawable(R.drawable.self_cancel_like_num);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.self_like_num);
                        }
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mLikeNumTv.setCompoundDrawables(drawable, null, null, null);
                        mLikeNumTv.setText(String.valueOf(mPraiseNum));
                        // The script download starts here; its handler message later derives
                        // videoTotalTime.
                        String script = result.getData().getScript();
                        if (script != null && !script.isEmpty()) {
                            checkAndDownloadScript(script);
                        }
                        String learningBlock = result.getData().getLearningBlock();
                        if (!TextUtils.isEmpty(learningBlock)) {
                            setLearningLogs(learningBlock);
                        }

                        // Each track becomes a resource entry for download (id and folder -2000)
                        // and an entry in mTrackArray. Tracks are walked from last to first and
                        // sorted afterwards.
                        if (result.getData().getTracks() != null && result.getData().getTracks().size() != 0) {
                            int tag = -2000;
                            List<String> mTracks = result.getData().getTracks();
                            for (int i = mTracks.size() - 1; i >= 0; i--) {
                                String fileUrl = mTracks.get(i);
                                String fileName;
                                if (fileUrl != null && !fileUrl.trim().equals("")) {
                                    if (fileUrl.contains("/") && fileUrl.contains(".")) {
                                        // Entries without both '/' and '.' are skipped.
                                        fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                                String filePath = mSavePath + String.valueOf(tag) + File.separator + fileName;
                                LectureSource item = new LectureSource();
                                item.setId(tag);
                                item.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                                item.setPage(1);
                                // Order runs -2000 minus the index, so earlier tracks get larger
                                // orders; only index 0 carries the total track size.
                                item.setOrder(tag - i);
                                if (i == 0) {
                                    item.setSize(result.getData().getTrackSize());
                                } else {
                                    item.setSize(0);
                                }
                                item.setPublishurl(fileUrl);
                                item.setSourceurl(fileUrl);
                                item.setName(fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.lastIndexOf
                                        (".")));
                                item.setType(ResourceType.TRACK);// type 111 marks a track
                                mSourceList.add(item);

                                // retry once if adding the track fails
                                if (!addTrackToArray(fileName, filePath, mTracks.size(), fileUrl)) {
                                    addTrackToArray(fileName, filePath, mTracks.size(), fileUrl);
                                }
                                mSelfLearningIncludeTrack = true;
                            }
                        } else {
                            mSelfLearningIncludeTrack = false;
                        }
                        // Sorts the tracks by start; for version 2.1 scripts already parsed, it
                        // also chains them end to start.
                        resetTrackArrary();
                        // joined by join flag 1 or 2, by goods or by trade
                        if (result.getData().getJoinFlagEX() == 1 || result.getData().getJoinFlagEX() == 2 || result
                                .getData().getGoodsId() > 0 || result.getData().getLecture().getIsTrade()) {
                            mJoinCircleFlag = 1;
                        } else {
                            mJoinCircleFlag = 0;
                        }
                        // The lecture owner counts as joined.
                        if (mLoginUser.getUserId().equals(String.valueOf(result.getData().getLecture().getUserId()))) {
                            isMyLecture = true;
                        }
                        if (isMyLecture) {
                            mJoinCircleFlag = 1;
                            mOperationRl.setVisibility(View.VISIBLE);
                        }

                        mCommentFragment.setJoinCircleFlag(mJoinCircleFlag);

                        if (mJoinCircleFlag == 0) {// not joined: show the join bar
                            showJoinCircleBar(true);
                        } else {
                            // Joined users may get the one-time hint, then the sources are handed
                            // to synPlay. The wifi hint shows unless the lecture came from the
                            // cache, the network type is 1 or mobile data is allowed.
                            if (mManageType && !mJumpStudy && mRollFreq > 0 && (mPublicFlag != 1 || mSearchFlag != 1)
                                    && SPUtils.get("ishint" + mLoginUser.getUserId() + "&" + mLectureId, true)) {
                                SPUtils.put("ishint" + mLoginUser.getUserId() + "&" + mLectureId, false);
                                mFriendlyHintLl.setVisibility(View.VISIBLE);
                                mCountDownTimer.start();
                                mHintContentTv.startFadeInAnimation();
                            }
                            mOperationRl.setVisibility(View.VISIBLE);
                            synPlay.prepareSourceList(mSourceList);
                            showJoinCircleBar(false);
                            // network type 1 is wifi
                            if (!isFromCache && SystemUtil.getNetworkType(SelfLearningActivity.this) !=
                                    1 && !SPUtils.get("is_allow_use_mobile_network",
                                    false)) {
                                mUserWifiFl.setVisibility(View.VISIBLE);
                            }
                        }

                        // Quiz list
                        try {
                            // takeQuizList lists which quizzes still need to be taken; see
                            // mQuizJson.
                            if (!TextUtils.isEmpty(result.getData().getTakeQuizList())) {
                                mQuizJson = new JSONObject(result.getData().getTakeQuizList());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }, RecordInfoResult.class, params);
        addDefaultRequest(recordRequest);
    }

    /**
     * Loads the lecture's resource list into mSourceList and then requests the record info, so
     * tracks are appended after the resources.
     */
    private void getSource() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);
        StringJsonArrayRequest sourceRequest = new StringJsonArrayRequest
                <>(MyApplication.getInstance().getConfig().LECTURE_SOURCE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showLongPeriodToast(mContext, getString(R.string.get_lecture_source_fail));
            }
        }, new StringJsonArrayRequest.Listener<LectureSource>() {
            @Override
            public void onResponse(ArrayResult<LectureSource> arrayResult) {
                if (Result.defaultParser(SelfLearningActivity.this, arrayResult, true)) {
                    if (arrayResult.getData() != null) {
                        mSourceList.clear();
                        mSourceList.addAll(arrayResult.getData());
                        getRecordInfo();
                    }
                }
            }
        }, LectureSource.class, params);
        addDefaultRequest(sourceRequest);
    }

    /**
     * Slides out the bars and hides the speed hint and popup.
     */
    private void hideTopAndBottomLayout() {
        if (mActionBarLL.getVisibility() != View.GONE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            mActionBarLL.setVisibility(View.GONE);
        }
        if (mPlayerBar.getVisibility() != View.GONE) {
            mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mPlayerBar.setVisibility(View.GONE);
        }
        if (mMultipleHintTv.getVisibility() != View.GONE) {
            mMultipleHintTv.setVisibility(View.GONE);
        }
        mMultiplePopupWindow.hideWindow();
    }

    /**
     * Serves the two tabs from mTab.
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

    /**
     * Builds the share-limit dialog and the face verification dialog.
     */
    private void initDialog() {
        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_lecture));
        mPointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onOkClick(View view) {
                showWxShareWindow(view);
            }
        });

        mInfoDialog = new InfoDialog(this, getResources().getString(R.string.need_verify), getResources().getString(R.string.to_verify));
        mInfoDialog.setCantNeedDismiss();
        mInfoDialog.setListener(new InfoDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                Log.i("aaa","onOkClick camera perm="+ SystemUtil.selfPermissionGranted(mContext,
                        Manifest.permission.CAMERA));
                // Without camera permission, asks at run time from API 23; otherwise points the
                // user to the app settings.
                if(!SystemUtil.selfPermissionGranted(mContext,
                        Manifest.permission.CAMERA)){
                    if (Build.VERSION.SDK_INT >= 23) {
                        Log.i("aaa","onOkClick requestPermissions");
                        ActivityCompat.requestPermissions(SelfLearningActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    }else {
                        showSetDialog();
                    }
                }else {
                    Log.i("aaa","onOkClick -> takePhoto");
                    takePhoto();
                }
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Wires the track player. Errors reset it and report play error type 1, while preparation and
     * seek completion decide whether the track plays, waits or signals buffering end.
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
                Log.e("SLA_XYF", "  .audio..onError what: " + what + "  extra:" + extra);
                // A what of -38 before the track is prepared is returned without resetting the
                // player or reporting.
                if (what == -38 && !mTrackPrepareFlag) {
                    return false;
                }
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.reset();
                mCurTrackIndex = -1;
                mNextTrackIndex = -1;
                mTrackSeekPosition = 0;
                mTrackAutoPlayFlag = false;
                mTrackPlayUrl = "";
                // arg2 carries what, which the play-error handler maps to a message.
                PlayerMsgUtil.sendPlayErrorMsg(mHandler, SynchronizePlay.MESSAGE_PLAY_ERROR, 1, what);
                return false;
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.e("SLA_XYF", "  ...onPrepared");
                mTrackPrepareFlag = true;
                // A seek that arrived during preparation runs now, and onSeekComplete then plays
                // or pauses.
                if (mTrackDelayProcessFlag) {
                    mTrackDelayProcessFlag = false;
                    mMediaPlayer.seekTo(mTrackSeekPosition);
                    Log.e("SLA_XYF", ".......onPrepared.. xxxxxxxxxxxx");
                } else if (mTrackAutoPlayFlag) {
                    // Remote tracks clear buffering type 2, and the resulting BUFFERING_END
                    // realigns and seeks the track, so it is not started here. Local tracks seek
                    // and start right away.
                    if (mTrackPlayUrl.contains("http://") || mTrackPlayUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                        PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
                    } else {
                        if (mTrackSeekPosition > 0) {
                            mediaPlayer.seekTo(mTrackSeekPosition);
                        }
                        mediaPlayer.start();
                    }
                }
            }
        });

        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                Log.e("SLA_XYF", "onInfo: " + i + ", " + i1);
                return false;
            }
        });

        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                // Starts at the current speed, then pauses again when no autoplay is wanted. It
                // also pauses when the resource side is still buffering, in which case buffering
                // end type 2 is posted.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mCurrentMultiple));
                    }
                    mMediaPlayer.start();
                    if (mTrackAutoPlayFlag) {
                        if (mResBufferingFlag) {
                            mMediaPlayer.pause();
                            PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
                        }
                    } else {
                        mMediaPlayer.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Finds the views, sizes the player, and builds the tabs and dialogs. It must run after the
     * intent extras are read, since the detail arguments and the cache lookup use them.
     */
    private void initView() {
        mFullIV = (ImageView) findViewById(R.id.iv_live_room_gridview_img);
        mPhotoIV = (ImageView) findViewById(R.id.iv_live_room_img);
        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
            String url = StringUtils.getFullUrl(mLectureCoverUrl);
            ImageLoader.getInstance().displayImage(url, mPhotoIV);
        } else {
            ImageLoader.getInstance().displayImage("drawable://2131166086", mPhotoIV);
        }

        mVideoView = (MyVideoView) findViewById(R.id.video_live_room);
        mQuestionDetails = (QuestionDetails) findViewById(R.id.question_live_room);
        mActionBarLL = (LinearLayout) findViewById(R.id.ll_live_room_header);
        mStartBtn = (ImageButton) findViewById(R.id.start_selflearning);
        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mShareBtn = (ImageView) findViewById(R.id.iv_actionbar_right);
        mPlayerBar = (SelfLearningPlayerBarView) findViewById(R.id.player_bar);
        mBufferingLl = (LinearLayout) findViewById(R.id.buffering_prompt);
        mErrorLayout = (FrameLayout) findViewById(R.id.fl_error);
        mErrorContentTv = (TextView) findViewById(R.id.tv_error_content);
        mRlLecturerInfo = (RelativeLayout) findViewById(R.id.rl_lecturer_info);
        mFlSelflearning = (FrameLayout) findViewById(R.id.fl_selflearning);
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        // 播放区域按 16:9 铺满屏幕宽度
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mFlSelflearning.getLayoutParams();
        linearParams.width = mScreenwidth;
        // Example: a width of 1080 gives a height of 607.
        linearParams.height = mScreenwidth * 9 / 16;
        mFlSelflearning.setLayoutParams(linearParams);
        mPlayRetry = (Button) findViewById(R.id.btn_play_retry);
        mUserWifiFl = (FrameLayout) findViewById(R.id.fl_wifi_hint);
        mGoOnPlay = (TextView) findViewById(R.id.btn_play);
        mGoOnPlay.setOnClickListener(this);

        mMissRollFl = (FrameLayout) findViewById(R.id.fl_miss_roll_hint);
        mTipsTv = (TextView) findViewById(R.id.tv_tips);
        mContinuePlayTv = (TextView) findViewById(R.id.tv_continue_play);
        mContinuePlayTv.setOnClickListener(this);

        mJoinNumTv = (TextView) findViewById(R.id.tv_join_num);
        mLikeNumTv = (TextView) findViewById(R.id.tv_like_num);
        mLikeNumTv.setOnClickListener(this);
        mGiveTv = (TextView) findViewById(R.id.tv_give_present_selflearning);
        mGiveTv.setOnClickListener(this);
        mFavoriteTv = (TextView) findViewById(R.id.tv_favorite_selflearning);
        mFavoriteTv.setOnClickListener(this);
        mOperationRl = (RelativeLayout) findViewById(R.id.rl_new_operation);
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
        mMultipleHintTv = (TextView) findViewById(R.id.tv_multiple_hint);
        mMultipleHintTv.setOnClickListener(this);
        mMultiplePopupWindow = new MultiplePopupWindow(this, this);
        mMultiplePopupWindow.setCurrentState(mCurrentMultiple);
        mCountDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onFinish() {
                mFriendlyHintLl.setVisibility(View.GONE);
                mCountDownTimer.cancel();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                mHintCloseTv.setText("关闭(" + millisUntilFinished / 1000 + "秒)");
            }
        };
        // Consumes touches so taps do not reach the views under the hint.
        mFriendlyHintLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // A cache row for this user and live marks the lecture as cached.
        List<CacheLecture> cacheLectureList = CacheLectureDao.getInstance().queryByLiveId(mLoginUser.getUserId(), mCurLiveId);
        if (cacheLectureList != null && cacheLectureList.size() > 0) {
            isCache = true;
        } else {
            isCache = false;
        }
        mViewPager = (ViewPager) findViewById(R.id.selflearning_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.selflearning_tabbar);
        //创建详情Fragment
        mDetailFragment = new LectureDetailFragment();
        mDetailBundle = new Bundle();
        mDetailBundle.putInt("showSignUpBar", 0);
        mDetailBundle.putBoolean("hideCircle", mIsHideCircle);
        mDetailBundle.putBoolean("hideAll", mIsHideAll);
        mDetailBundle.putString("lectureId", mLectureId);
        mDetailBundle.putString("liveId", mCurLiveId);
        if (mCircleId > 0) {
            mDetailBundle.putInt("circleId", mCircleId);
        }
        mDetailBundle.putInt("state", 1);
        mDetailBundle.putBoolean("payShow", isPayShowCircle);
        mDetailBundle.putString("circleLogo", mCircleLogo);
        mDetailBundle.putString("circleName", mCircleNameStr);
        mDetailBundle.putLong("circleGoodsId", mCircleGoodsId);
        mDetailFragment.setArguments(mDetailBundle);
        mTab.add(new PagerItem("简介", mDetailFragment));

        //创建评论Fragment
        mCommentFragment = new LectureCommentFragment();
        Bundle commentBundle = new Bundle();
        commentBundle.putString("liveId", mCurLiveId);
        mCommentFragment.setArguments(commentBundle);
        mTab.add(new PagerItem("评价", mCommentFragment));
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
        mActionBarLL.setBackgroundColor(getResources().getColor(R.color.transparent));
        mBackBtn.setBackgroundResource(R.drawable.radius_back);
        mBackBtn.setVisibility(View.VISIBLE);
        if (!AppIds.isApp4()) {
            mShareBtn.setVisibility(View.VISIBLE);
        }
        mPlayerBar.setPlayerBarListener(this);
        mFullIV.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        mPlayRetry.setOnClickListener(this);
        mQuestionDetails.setQuestionClickListener(this);
        // Created here; getSource and getRecordInfo fill it.
        mSourceList = new ArrayList<LectureSource>();
        initView1();
        mDialog = new CircleInviteDialog(this);
        mDialog.setContent(getString(R.string.have_no_pay_order), getString(R.string.publish_circles_sure));
        mDialog.setListener(new CircleInviteDialog.OnClickListener() {
            @Override
            public void onLookClick() {
                Intent intent = new Intent(SelfLearningActivity.this, OrderDetailActivity.class);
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
     * Sets up gesture handling on the player frame, reads the music stream's volume range and
     * measures the frame once it is laid out.
     */
    private void initView1() {
        gesture_bright_layout=findViewById(R.id.gesture_bright_layout);
        gesture_progress_layout=findViewById(R.id.gesture_progress_layout);
        geture_tv_progress_time=findViewById(R.id.geture_tv_progress_time);
        mGetureTimePb=findViewById(R.id.pb_geture_progressBar);
        geture_tv_bright_percentage=findViewById(R.id.geture_tv_bright_percentage);
        gesture_iv_player_bright = findViewById(R.id.gesture_iv_player_bright);
        gestureDetector = new GestureDetector(this, this);
        mFlSelflearning.setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
        mFlSelflearning.setOnTouchListener(this);
        audiomanager = (AudioManager) this.getSystemService(Context
                .AUDIO_SERVICE);
        maxVolume = audiomanager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audiomanager.
                getStreamVolume(AudioManager.STREAM_MUSIC);
        mFlSelflearning.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mFlSelflearning.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                playerWidth=mFlSelflearning.getWidth();
                playerHeight=mFlSelflearning.getHeight();
            }
        });
    }

    /**
     * Unlike the roll-call checks elsewhere, this test also accepts mRollFreq equal to 0.
     */
    private boolean isSeekForbidden() {
        // 管理型且学生状态下，开启了监控(监控频率)时，除非 mPublicFlag 与 mSearchFlag 都为 1，否则不允许拖动
        if(mManageType && !mJumpStudy && mRollFreq >= 0) {
            if(mSearchFlag != 1 || mPublicFlag != 1) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Binary search for the event index mid with time[mid] <= curTime < time[mid+1]; for times 0,
     * 5000, 9000, 15000 and curTime 10000 it returns 2. A range narrowed to one index is returned
     * unchecked, so a time past the last event gives the last index, and a time before the first
     * can give 0 or -1.
     */
    private int locateResPositionRecursive(long curTime, int left, int right){
        if(left < 0 || right >= jsonArray.length() || left > right){
            return -1;
        }
        if(left == right){
            return left;
        }
        int mid = (left + right) / 2;
        int result = -1;
        try{
            long curTime2Compare = jsonArray.getJSONObject(mid).getLong("time");
            long nextTime2Compare = jsonArray.getJSONObject(mid + 1).getLong("time");
            if(curTime >= curTime2Compare && curTime < nextTime2Compare){
                return mid;
            }else{
                if(curTime < curTime2Compare){
                    result = locateResPositionRecursive(curTime, left, mid - 1);
                }else{
                    result = locateResPositionRecursive(curTime, mid + 1, right);
                }
            }
        }catch (JSONException e){
            result = -1;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Moves the script to newTime, in ms from the script start. It finds the event in force, fires
     * it with its offset, loads the next event and gap, and posts that event when bIsNeedClean is
     * set. Returns the time actually used, which is earlier when an unanswered quiz is in force.
     */
    private int locateResource(int newTime, boolean bIsNeedClean) {
        if(jsonArray == null) return newTime;

        try {
            long firstTime = jsonArray.getJSONObject(0).getLong("time");
            long targetTime = newTime + firstTime;
            position = locateResPositionRecursive(targetTime, 0, jsonArray.length() - 1);
            // A -1 index makes these lookups throw; the catch leaves position as set and returns
            // newTime unchanged.
            recordType = jsonArray.getJSONObject(position).getInt("type");
            if(recordType == 0){
                mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
            }else{
                recordContent = jsonArray.getJSONObject(position).getString("content");
                Long curTime = jsonArray.getJSONObject(position).getLong("time");
                // 测验未作答时，跳回到该测验的起始位置
                if(recordType==4 && (mQuizJson==null ||mQuizJson.isNull(recordContent) ||mQuizJson.getBoolean(recordContent))){
                    targetTime = jsonArray.getJSONObject(position).getLong("time");
                    newTime = Long.valueOf(targetTime - firstTime).intValue();
                }
                // Example: first time 1000 and newTime 9500 give target 10500. With events at 4000
                // and 10000, the event at 10000 starts 500 ms in; if it is a due quiz, newTime
                // becomes 9000 and the offset 0.
                int newScriptStartTime = (int)(targetTime - curTime);

                doScriptReplay(recordType, recordContent, newScriptStartTime, bIsNeedClean);
                // At the last event nothing follows, so time is 0; otherwise the next event and
                // its gap from the target are loaded, and position moves to it.
                if(position == jsonArray.length() - 1){
                    lastTime = targetTime;
                    time = 0l;
                }else{
                    recordType = jsonArray.getJSONObject(position+1).getInt("type");
                    recordContent = jsonArray.getJSONObject(position+1).getString("content");
                    currentTime = jsonArray.getJSONObject(position+1).getLong("time");
                    time = currentTime - targetTime;
                    position++;
                }
                // Without bIsNeedClean only the event fires, and the chain is not posted.
                if (bIsNeedClean) {
                    Message msg = mHandler.obtainMessage(SCRIPT_REPLAY_CMD);
                    Long sendDelay = (long) (time / mCurrentMultiple);
                    mHandler.sendMessageDelayed(msg, sendDelay);
                    mScriptMsgSendTime = System.currentTimeMillis();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newTime;
    }

    /**
     * Marks unread new-live pushes for this live as read through the app's message handler and
     * lowers the unread count, not below 0.
     */
    private void makePushMsgRead() {
        PushMessageDao dao = PushMessageDao.getInstance();
        List<PushMessage> userCanDeleteList =
                dao.queryNotReadByTypeAndToUserId(
                        PushType.TYPE_NEW_LIVING,
                        mLoginUser.getUserId());
        if (userCanDeleteList != null && userCanDeleteList.size() > 0) {
            for (int i = 0; i < userCanDeleteList.size(); i++) {
                boolean b = parseMsgToJson(userCanDeleteList.get(i).getContent());
                if(b){

                    try {
                        String liveId = mPushJson.getString("liveId");
                        if(!TextUtils.isEmpty(liveId) && liveId.equals(mCurLiveId)){
                            Message msg = new Message();
                            msg.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                            msg.obj = String.valueOf(userCanDeleteList.get(i).getMessageId());
                            MyApplication.getHandlerMessafeUtil().sendMessage(msg);
                            int messageNum = MyApplication.getHandlerMessafeUtil().getMyMessageNum();
                            if(messageNum > 0){
                                messageNum = messageNum - 1;
                            }
                            MyApplication.getHandlerMessafeUtil().setMyMessageNum(messageNum);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Upload results come back as handler messages. 3001 carries the local photo path and object key.
     * 3002 follows deletion of the local photo.
     */
    private void ossUploadFile(final String photoUrl){
        String faceCheckKey = StringUtils.getFaceCheckKey(photoUrl, mLoginUser.getUserId());
        Log.i("aaa", "objectKey:"+faceCheckKey);
        OssService.asyncPutFile(MyApplication.getInstance().getPutFaceOss(),
                "zg-faces", faceCheckKey, photoUrl, new OssService.OssUploadListener() {
                    @Override
                    public void onUploadSuccess(String objectKey, String ossUrl, long totalSize) {
                        Log.i("aaa", "totalSize:"+totalSize);
                        Message message = mHandler.obtainMessage(UPLOAD_SUCCESS);
                        Bundle data = new Bundle();
                        data.putString("photoUrl", photoUrl);
                        data.putString("objectKey", objectKey);
                        message.setData(data);
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onUploadFailed(String objectKey) {
                        CameraUtil.deleteImage(mContext, photoUrl);
                        Message message = mHandler.obtainMessage(UPLOAD_FAILED);
                        mHandler.sendMessage(message);
                    }
                    @Override
                    public void onUploadProgress(String objectKey, int percent) {}
                });
    }

    /**
     * Returns the second '_' part of a name as a number, so x_1000_61000_y gives 1000; names with
     * fewer than four parts give 0.
     */
    private long parseAndGetStartTime(String command) {
        String[] split = command.split("_");
        if (split.length < 4) {
            return 0;
        }
        return Long.valueOf(split[1]);
    }

    /**
     * Shows the resource named by a "page@view" command. Versioned scripts other than 2.1 use the
     * page as given with getLectureResourceUrlEx; the others count pages from 1, so "3@2" asks for
     * page 2, view 2. position is the offset in ms, and isPlay says whether media plays.
     */
    private void parseCommand(String command, int position, boolean isPlay) {
        if (command == null) {
            return;
        }

        Map<String, String> map;
        String resSubPath = null;
        String resUrl = null;
        // Resource commands replace any question shown.
        mQuestionDetails.setVisibility(View.GONE);
        if (!mScriptVer.isEmpty() && !mScriptVer.equals("2.1")) {
            int pagetIndex = Integer.parseInt((command.split("@"))[0]);
            int viewIndex = Integer.parseInt((command.split("@"))[1]);
            map = synPlay.getLectureResourceUrlEx(pagetIndex, viewIndex);
        } else {
            int pagetIndex = Integer.parseInt((command.split("@"))[0]);
            int viewIndex = Integer.parseInt((command.split("@"))[1]);
            map = synPlay.getLectureResourceUrl(pagetIndex - 1, viewIndex);
        }
        if (map != null) {
            resSubPath = map.get("resSubPath");
            resUrl = map.get("resUrl");
        }
        synPlay.selectView(resSubPath, resUrl, position, isPlay, false, mHandler);
    }

    /**
     * Parses a push body into mPushJson; empty or invalid text gives false.
     */
    private boolean parseMsgToJson(String msgStr) {
        if (TextUtils.isEmpty(msgStr)) {
            return false;
        }
        try {
            mPushJson = new JSONObject(msgStr);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows a question event whose content is a LectureQuestion in JSON.
     */
    private void parseQuestion(String json) {
        if (json == null) {
            return;
        }
        Gson gson = new Gson();
        LectureQuestion quizQuestion;
        quizQuestion = gson.fromJson(json, LectureQuestion.class);
        setQuestion(quizQuestion);
    }

    /**
     * Reads into jsonArray either an object with ver and script, or a bare array with an empty
     * version. It then re-runs resetTrackArrary now that the version is known.
     */
    private boolean parseScriptTxt(String scriptData) {
        // 脚本内容为空则直接返回 false
        if (scriptData == null || scriptData.isEmpty()) {
            Log.e("parseScriptTxt()", " return false");
            return false;
        }
        try {
            if (scriptData.indexOf("{") == 0) {
                JSONObject jsonObject = new JSONObject(scriptData);
                mScriptVer = jsonObject.getString("ver");
                jsonArray = jsonObject.getJSONArray("script");
            } else {
                mScriptVer = "";
                jsonArray = new JSONArray(scriptData);
            }
            resetTrackArrary();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the quiz page for an exam in a new dialog, replacing any open one; dismissing it
     * reaches onDismiss, which marks the quiz taken.
     */
    private void parseTest(String examId) {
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
        // The user name is URL-encoded, and observers get observerFlag 1.
        String testUrl = MyApplication.getInstance().getConfig().TEST_URL +
                "?examId=" + examId +
                "&userId=" + mLoginUser.getUserId() +
                "&appId=" + "1" +
                "&userName=" + Uri.encode(getUserName()) +
                "&observerFlag=" + (mLoginUser.isObserverFlag() ? 1 : 0);
        testWebDialog.setContent(testUrl, examId);
        testWebDialog.showDialog();
        testWebDialog.setDialogListener(this);
    }

    /**
     * Pauses the background music; a player in a bad state is logged and left alone.
     */
    private void pausePalyBgMusic() {
        // 若播放背景音乐，暂停播放
        if (mAudioId > 0 && mBgMediaPlayer != null) {
            try {
                if (mBgMediaPlayer.isPlaying()) {
                    mBgMediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Retries playback with the same two-END resume as doStartSelflearning, but only with an
     * active network.
     */
    private void playRetry() {
        if (!MyApplication.getInstance().isNetworkActive()) {
            ToastUtil.showErrorNet(mContext);
            return;
        }
        mErrorLayout.setVisibility(View.GONE);
        mResBufferingFlag = true;
        mTrackBufferingFlag = true;
        PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 1);
        PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
        delaySendNoOperationMsg();
    }

    /**
     * Picks a roll time between min and max from one character of a hash string, so the same
     * inputs give the same times. The character gives a number n, from letterToNum if positive and
     * otherwise as a digit, and the result is (max-min)*(n%11)/10+min; min 126, max 180 and n 7
     * give 163. A position past the string's end doubles the string until it fits.
     */
    private long randomRoll(long min, long max, int position, String mStudyTime) {
        if (mStudyTime.length() > position) {
            String secondNumStr = mStudyTime.substring(position, position + 1);
            int secondNum = StringUtils.letterToNum(secondNumStr);
            secondNum = secondNum <= 0 ? Integer.parseInt(secondNumStr) : secondNum;
            return (max - min) * (secondNum % 11) / 10 + min;
        } else {
            return randomRoll(min, max, position, mStudyTime + mStudyTime);
        }
    }

    /**
     * Tears down everything the screen started: timers, downloader, both players, pending playback
     * messages, the download service, both receivers and synPlay. The current download task is
     * suspended only for lectures that are not cached.
     */
    private void releaseActivity() {
        MyApplication.getInstance().removeOneAcitityJA(mCurLiveId,"liveId");
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        stopTimer();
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
        // Pending script, track and download-check messages are removed so none runs after the
        // players are released.
        if(mHandler != null){
            mHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_CEHCK);
            mHandler.removeMessages(SCRIPT_REPLAY_CMD);
            mHandler.removeMessages(TRACK_REPLAY_CMD);
        }
        if (!isCache)
            synPlay.suspendCurrentTask();
        unbindResDownloadService();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(mUpdateReceiver);
        if (synPlay != null) {
            synPlay.release();
        }
    }

    /**
     * After a missed roll with rollback allowed, rewinds the saved position to the roll point
     * before the current one, or to 0. For example, points at 130, 470 and 800 s with mActTimes 3
     * send 470 and set mMaxLearningTime to 470000.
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
        if (mActTimes > 1) {
            mMaxLearningTime = mRollLearningTime.get(mActTimes - 2) * 1000;
        } else {
            mMaxLearningTime = 0;
        }
        params.put("latestPoint", String.valueOf(mMaxLearningTime / 1000));
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().RESET_TIME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsReseting = false;
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                Result.defaultParser(mContext, result, true);
                mIsReseting = false;
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    /**
     * Sorts the tracks by start time. Then, for 2.1 scripts whose record source is 0, it shifts
     * each track to start where the one before ends, keeping its length; [0,60000] and
     * [90000,150000] become [0,60000] and [60000,120000].
     */
    private void resetTrackArrary() {
        if (mTrackArray != null && mTrackArray.length() > 1) {
            // JSONObject keeps identity equality, so each track is its own key even when values
            // repeat; the sorted map's order decides the new array.
            Map<JSONObject, Long> lowTmpP = new HashMap<>();
            for (int j = 0; j < mTrackArray.length(); j++) {
                try {
                    lowTmpP.put(mTrackArray.getJSONObject(j), mTrackArray.getJSONObject(j).getLong("startTime"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            Map<JSONObject, Long> mapSorted = StringUtils.sortByValueAscending(lowTmpP);

            mTrackArray = new JSONArray();
            for (Map.Entry<JSONObject, Long> entry : mapSorted.entrySet()) {
                mTrackArray.put(entry.getKey());
                Log.e("ddd", "key= " + entry.getKey() + " and value= "
                        + entry.getValue());
            }
        }
        if(mRecordInfo == null || mRecordInfo.getSource() != 0 ||
                mTrackArray == null || mTrackArray.length() <= 1 ||
                TextUtils.isEmpty(mScriptVer) || !mScriptVer.equals("2.1")) {
            return;
        }

        try {
            boolean isForward = mTrackArray.getJSONObject(0).getLong("startTime") <=
                    mTrackArray.getJSONObject(mTrackArray.length() - 1).getLong("startTime");
            if (isForward) {
                for (int k = 1; k < mTrackArray.length(); k++) {
                    JSONObject preTrackObject = mTrackArray.getJSONObject(k - 1);
                    JSONObject curTrackObject = mTrackArray.getJSONObject(k);
                    long preEnd = preTrackObject.getLong("endTime");
                    long curStart = curTrackObject.getLong("startTime");
                    long curEnd = curTrackObject.getLong("endTime");
                    String savePath = curTrackObject.getString("savePath");
                    String url = curTrackObject.getString("url");
                    curTrackObject.put("startTime", preEnd);
                    curTrackObject.put("endTime", curEnd - (curStart - preEnd));
                    curTrackObject.put("duration", curEnd - curStart);
                    curTrackObject.put("savePath", savePath);
                    curTrackObject.put("url", url);
                    mTrackArray.put(k, curTrackObject);
                }
            } else {
                for (int k = mTrackArray.length() - 2; k >= 0; k--) {
                    JSONObject preTrackObject = mTrackArray.getJSONObject(k + 1);
                    JSONObject curTrackObject = mTrackArray.getJSONObject(k);
                    long preEnd = preTrackObject.getLong("endTime");
                    long curStart = curTrackObject.getLong("startTime");
                    long curEnd = curTrackObject.getLong("endTime");
                    String savePath = curTrackObject.getString("savePath");
                    String url = curTrackObject.getString("url");
                    curTrackObject.put("startTime", preEnd);
                    curTrackObject.put("endTime", curEnd - (curStart - preEnd));
                    curTrackObject.put("duration", curEnd - curStart);
                    curTrackObject.put("savePath", savePath);
                    curTrackObject.put("url", url);
                    mTrackArray.put(k, curTrackObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Aliases for the handler codes declared at the top of the class.
     */
    private static final int SCRIPT_REPLAY_CMD = 1004;
    private static final int MSG_CHECK = 1007;
    private static final int TRACK_REPLAY_CMD = 1008;

    /**
     * Builds the roll-call times in seconds, one per mRollFreq-minute slot, for managed lectures
     * that are not fully public, then sets mActTimes and the bar's first marker. If the learned
     * maximum is within one second of the end, no rolls are built and the max snaps to the end.
     */
    private void rollTime() {

        mRollLearningTime.clear();

        int diff = mMaxLearningTime - mTotalTimeSec*1000;
        if (diff <= 1000 && diff >= -1000) {
            mMaxLearningTime = mTotalTimeSec*1000;
            return;
        }

        boolean flag = mManageType && !mJumpStudy && mRollFreq > 0 && (mPublicFlag != 1
                || mSearchFlag != 1);
        if (flag) {
            // Slot count: full slots plus one for a remainder of at least 60 s; a lecture under 60
            // s gets one. For example, 1500 s at 10 minutes gives 2 + 1 = 3.
            int n = mTotalTimeSec / (mRollFreq * 60) + (mTotalTimeSec % (mRollFreq * 60) < 60 ? 0 : 1);
            n = mTotalTimeSec < 60 ? 1 : n;
            // The hash of the live id plus the last four characters of the user id makes the picks
            // repeatable per user.
            String md5 = mCurLiveId + mLoginUser.getUserId().substring(mLoginUser.getUserId().length() - 4);
            md5 = Md5Util.toMD5(md5);
            long lastRollTimeBuffer = 0;
            // One roll call per mRollFreq-minute slot, at least 60 seconds after the previous one
            for (int i = 0; i < n; i++) {
                long rollTimeBegin = i * mRollFreq * 60;
                long rollTimeEnd = (i + 1) * mRollFreq * 60;
                // Example with 1500 s and 600 s slots: slot 0 picks between 420 and 600, slot 1
                // between 1020 and 1200, and the short last slot between 1410 and 1499; each start
                // is also kept 60 s after the previous pick.
                if (rollTimeEnd > mTotalTimeSec) {
                    rollTimeBegin = rollTimeBegin + (mTotalTimeSec - rollTimeBegin) * (leftOffset + 100) / 100;
                    if (rollTimeBegin < lastRollTimeBuffer + 60) {
                        rollTimeBegin = lastRollTimeBuffer + 60;
                    }
                    rollTimeEnd = mTotalTimeSec - 1;
                } else {
                    rollTimeBegin += (leftOffset + 100) * (long) (mRollFreq * 60) / 100;
                    if (rollTimeBegin < lastRollTimeBuffer + 60) {
                        rollTimeBegin = lastRollTimeBuffer + 60;
                    }
                    rollTimeEnd =
                            i * 60 * mRollFreq + (rightOffset + 100) * (long) (mRollFreq * 60) / 100;
                    if (rollTimeEnd > mTotalTimeSec) {
                        rollTimeEnd = mTotalTimeSec;
                    }
                }
                long rollTime = 0;
                // If the 60-second gap pushes the start past the end, the end itself is used.
                if (rollTimeEnd < rollTimeBegin) {
                    rollTime = rollTimeEnd;
                } else {
                    rollTime = randomRoll(rollTimeBegin, rollTimeEnd, i, md5);
                }
                lastRollTimeBuffer = rollTime;
                mRollLearningTime.add(Integer.parseInt(String.valueOf(rollTime)));
                Log.e("mjn", "rollLearningTime:" + rollTime);
            }
            // A fresh record (server count 0) derives the count from the learned max and reports
            // the roll before it as passed; otherwise only the count is derived.
            if (0 == mActTimes) {
                mActTimes = getActTime(mMaxLearningTime);
                if (mActTimes > 1) {
                    doAddRoll(mActTimes - 1);
                }
            } else {
                mActTimes = getActTime(mMaxLearningTime);
            }
            // mActTimes is at least 1 here, since getActTime returns at least 1 when there are
            // points.
            mPlayerBar.setRollLearningTime(mRollLearningTime.get(mActTimes - 1), mActTimes);
            Log.e("mjn", "rollLearningTime:" + String.valueOf(mRollLearningTime.get(mActTimes - 1)) +
                    ",actTimes:" + mActTimes);
        }

    }

    /**
     * Records the live's local folder and last use time, with cache state 1 when cached.
     */
    private void saveSourceData() {
        SourceData sourceData = new SourceData();

        sourceData.setLiveId(mCurLiveId);
        sourceData.setLocalUrl(mSavePath);
        sourceData.setUseTime(System.currentTimeMillis());
        if (isCache) {
            sourceData.setCacheState(1);
        }
       LectureSourceDao.getInstance().save(sourceData);
    }

    /**
     * Replaces any pending message with the same code.
     */
    private void sendDelayMsg(int what, long delayMillis) {
        if (mHandler.hasMessages(what)) {
            mHandler.removeMessages(what);
        }
        Message message = mHandler.obtainMessage(what);
        mHandler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Posts the download check in one second under its MSG_CHECK alias.
     */
    private void sendResDownloadCheckMsg() {
        Message message = mHandler.obtainMessage(MSG_CHECK);
        mHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Starts the script chain at position. The first event's gap counts from lastTime, so when
     * lastTime is 0 the first event fires at once.
     */
    private void sendScriptReplayCmd() {
        try {
            recordType = jsonArray.getJSONObject(position).getInt("type");
            recordContent = jsonArray.getJSONObject(position).getString("content");
            currentTime = jsonArray.getJSONObject(position).getLong("time");
            if (lastTime == 0) lastTime = currentTime;
            time = currentTime - lastTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Message message = mHandler.obtainMessage(SCRIPT_REPLAY_CMD);
        mHandler.sendMessageDelayed(message, time);
        mScriptMsgSendTime = System.currentTimeMillis();
    }

    /**
     * Replaces the logs with one block covering the whole lecture.
     */
    private void setFullLearningLog(List<LearningLog> learningBlockList) {
        if (learningBlockList == null) {
            return;
        }
        learningBlockList.clear();
        LearningLog learningLog = new LearningLog();
        learningLog.setStartTime(0);
        learningLog.setEndTime(totalSeconds);
        learningBlockList.add(learningLog);
        Log.d("eee", "seekForbidden,playEnd,learningBlock:" + learningBlockList.toString());
    }

    /**
     * Appends the server's watched intervals to mLearningLogs; bad JSON is logged and skipped.
     */
    private void setLearningLogs(String learningFragment) {
        try {
            JSONArray jsonArray = new JSONArray(learningFragment);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int st = jsonObject.getInt("s");
                    int et = jsonObject.getInt("e");
                    LearningLog learningLog = new LearningLog();
                    learningLog.setStartTime(st);
                    learningLog.setEndTime(et);
                    mLearningLogs.add(learningLog);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a like; on success the count and icon update locally.
     */
    private void setLikeState() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("access_token", mAccessToken);
        parameters.put("isLike", "1");
        parameters.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Boolean> likeRequest = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().LIKE_LIVE, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isLikeBeing = false;
                ToastUtil.showToast(mContext, R.string.like_failed);
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {

            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                isLikeBeing = false;
                if (Result.defaultParser(mContext, result, true)) {
                    mLikeFlag = 1;
                    drawable = getResources().getDrawable(R.drawable.self_like_num);
                    mPraiseNum++;
                    mLikeNumTv.setText(String.valueOf(mPraiseNum));
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mLikeNumTv.setCompoundDrawables(drawable, null, null, null);
                }
            }
        }, Boolean.class, parameters);

        addDefaultRequest(likeRequest);
    }

    /**
     * Applies a new speed to video, track and bar, then rescales the pending track and script
     * messages. The stored waits are in normal-speed ms: elapsed time times the old speed is taken
     * off, and the rest is posted divided by the new speed.
     */
    private void setMultiple(float multiple) {

        mCurrentMultiple = multiple;
        synPlay.setMyVideoViewSpeed(mCurrentMultiple);

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            try {
                // The track speed changes only while it plays; a paused track gets the speed when
                // it next starts or finishes a seek.
                if (mMediaPlayer.isPlaying()) {
                    PlaybackParams params = new PlaybackParams().setSpeed(mCurrentMultiple);
                    mMediaPlayer.setPlaybackParams(params);
                    mMediaPlayer.start();
                }
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }

        mPlayerBar.setRunTimeMultiple(multiple);
        if (mTrackMsgSendTime > 0 && mTrackMsgDelayTime > 0) {
            Log.d("ggg", "mTrackMsgDelayTime1:" + mTrackMsgDelayTime);
            // Example: a 10000 ms wait posted 4000 ms ago at 1x leaves 6000; at 2x it is reposted
            // for 3000 ms.
            mTrackMsgDelayTime -= (long) ((System.currentTimeMillis()-mTrackMsgSendTime)*mLastMultiple);
            if (mTrackMsgDelayTime > 0) {
                mHandler.removeMessages(TRACK_REPLAY_CMD);
                Message message = mHandler.obtainMessage(TRACK_REPLAY_CMD);
                long tempTime = (long) (mTrackMsgDelayTime/mCurrentMultiple);
                mHandler.sendMessageDelayed(message, tempTime);
                mTrackMsgSendTime = System.currentTimeMillis();
                Log.d("ggg", "trackMsgDelayTime:" + tempTime + "---mTrackMsgDelayTime:" + mTrackMsgDelayTime);
            }
        }

        if (mScriptMsgSendTime > 0 && time > 0) {
            time -= (long) ((System.currentTimeMillis()-mScriptMsgSendTime)*mLastMultiple);
            if (time > 0) {
                mHandler.removeMessages(SCRIPT_REPLAY_CMD);
                Message message = mHandler.obtainMessage(SCRIPT_REPLAY_CMD);
                long tempTime = (long) (time/mCurrentMultiple);
                mHandler.sendMessageDelayed(message, tempTime);
                mScriptMsgSendTime = System.currentTimeMillis();
            }
        }

        // Kept so the next change knows the speed of the elapsed part.
        mLastMultiple = mCurrentMultiple;
    }

    /**
     * Shows a question over the media area, stopping any video.
     */
    private void setQuestion(LectureQuestion question) {
        String questionTitle = question.getTitle();
        String questionInfo = question.getContent();
        String initiatorName = question.getUsername();
        String initiatorID = String.valueOf(question.getUserId());
        Long pute = question.getAsktime();

        mQuestionDetails.bindImgFullControl(mFullIV);
        mQuestionDetails.setVisibility(View.VISIBLE);
        mPhotoIV.setVisibility(View.GONE);
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        mVideoView.setVisibility(View.GONE);
        mQuestionDetails.setQuestionInitiatorAvatar(initiatorID);
        mQuestionDetails.setQuestionTitle(questionTitle);
        mQuestionDetails.setQuestionInitiatorName(initiatorName);
        mQuestionDetails.setQuestionPoseTime(pute);
        mQuestionDetails.setQuestionInfo(questionInfo);

        if (question.getImgurl() != null) {
            List<String> imgUrl = question.getImgurl();
            mQuestionDetails.setQuestionImgLL(imgUrl);
        }

    }

    /**
     * Sends the quit report with the latest point, total learning time and merged logs. On a
     * failed request, or a reply that does not parse as success, the state is saved locally; on
     * success the local row is deleted. Finishes the screen only when isExit is set.
     */
    private void setQuitSelfStudy() {
        if (isExiting) {
            return;
        }
        isExiting = true;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("access_token", mAccessToken);
        parameters.put("liveId", mCurLiveId);
        parameters.put("circleId", String.valueOf(mCircleId));
        int latestPoint = 0;

        // Normally the latest point is the end, or the bar rounded up (125400 ms gives 126). While
        // a roll is pending, or missed with rollback, it is the roll point before the current one,
        // or 0.
        if (mRollLl.getVisibility() != View.VISIBLE && !(mMissRollFl.getVisibility() == View
                .VISIBLE && !Integer.valueOf(0).equals(mRollBack)) ) {
            if (mPlayerBar != null) {
                if (mIsSelfLearningPlayEnd) {
                    latestPoint = mTotalTimeSec;
                } else {
                    latestPoint = (int) Math.ceil(mPlayerBar.getProgress() * 1.0 / 1000);
                }
            }
        } else {
            if (mActTimes>1) {
                latestPoint = mRollLearningTime.get(mActTimes-2);
            }
        }
        final List<LearningLog> newLogs = new ArrayList<>();
        newLogs.addAll(mLearningLogs);
        // Logs for the report: a finished forbidden-seek lecture counts in full, and an unfinished
        // started session adds its open segment.
        if (mIsSelfLearningPlayEnd && isSeekForbidden()) {
            setFullLearningLog(newLogs);
        } else if (!mIsSelfLearningPlayEnd) {
            if (isSelfStart) {
                if (mLearningStartTime < mPlayerBar.getProgress()) {
                    LearningLog learningLog = new LearningLog();
                    learningLog.setStartTime(getFinalTime(mLearningStartTime));
                    learningLog.setEndTime(getFinalTime(mPlayerBar.getProgress()));
                    newLogs.clear();
                    newLogs.addAll(getFinalLearningLog(mLearningLogs, learningLog));
                }
            }
        }
        parameters.put("learningTime", String.valueOf(getAllPoint(newLogs)));
        // getNewLogs merges overlaps before the logs are serialized.
        parameters.put("learningBlock", getLearningLogsJson(getNewLogs(newLogs)));
        parameters.put("latestPoint", String.valueOf(latestPoint));

        Log.i("aaa", "latestPoint:" + latestPoint);

        StringJsonObjectRequest<Boolean> quitSelfLearningRequest = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().QUIT_SELFSTUDY, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isExiting = false;
                if (mIsSelfLearningPlayEnd) {
                    mUserEventState.setLatestPoint(mTotalTimeSec);
                } else {
                    mUserEventState.setLatestPoint(getFinalTime(mPlayerBar.getProgress()));
                }
                mPlayerBar.stopPlayerBarTimer();
                mUserEventState.setLearningTime(getAllPoint(newLogs));
                mUserEventState.setLearningFragment(getLearningLogsJson(newLogs));
                UserEventDao.getInstance().save(mUserEventState);
                LectureBroadcast.broadcastUpdateUi(SelfLearningActivity.this, mLecturePosition,
                        mLectureId, getAllPoint(newLogs));
                if (isExit) {
                    finish();
                }
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {

            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                isExiting = false;
                boolean requestResult = Result.defaultParser(mContext, result, true);
                LectureBroadcast.broadcastUpdateUi(SelfLearningActivity.this, mLecturePosition,
                        mLectureId, getAllPoint(newLogs));
                if (requestResult) {
                    UserEventDao.getInstance().delete(mUserEventState);
                    Log.i("aaa", "deleteSuccess");
                } else {
                    if (mIsSelfLearningPlayEnd) {
                        mUserEventState.setLatestPoint(mTotalTimeSec);
                    } else {
                        mUserEventState.setLatestPoint(getFinalTime(mPlayerBar.getProgress()));
                    }
                    mUserEventState.setLearningTime(getAllPoint(newLogs));
                    mUserEventState.setLearningFragment(getLearningLogsJson(newLogs));
                    UserEventDao.getInstance().save(mUserEventState);
                }
                mPlayerBar.stopPlayerBarTimer();
                if (isExit) {
                    finish();
                }
            }
        }, Boolean.class, parameters);

        addShortRequest(quitSelfLearningRequest);
    }

    /**
     * Toggles the bars on tap, but not while the start button, error layout or miss-roll overlay
     * is shown.
     */
    private void showHideTopAndBottomLayout() {

        if (mStartBtn.getVisibility() == View.VISIBLE) {
            return;
        }

        if(mErrorLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if(mMissRollFl.getVisibility() == View.VISIBLE) {
            return;
        }

        if (mActionBarLL.getVisibility() == View.VISIBLE || mPlayerBar.getVisibility() == View.VISIBLE) {
            hideTopAndBottomLayout();
        } else {
            showTopAndBottomLayout();
            delaySendNoOperationMsg();
        }
    }

    /**
     * Shows or hides the detail fragment's join bar; its sign-up bar stays hidden either way.
     */
    private void showJoinCircleBar(boolean b) {
        if (b) {
            if (mDetailFragment != null) {
                mDetailFragment.showSignUpBar(false);
                mDetailFragment.showJoinCircleBar(true);
            }
        } else {
            if (mDetailFragment != null) {
                mDetailFragment.showSignUpBar(false);
                mDetailFragment.showJoinCircleBar(false);
            }
        }
    }

    /**
     * Opens the miss-roll overlay: pauses, folds the open segment into the logs, then reports the
     * roll anyway when mRollBack is 0, or rewinds with resetTime otherwise.
     */
    private void showMissRoll(boolean isMissRollTime) {
        if (isMissRollTime) {
            mPlayerBar.stopPlayerBarTimer();
            pausePalyBgMusic();
            hideTopAndBottomLayout();
            doPauseSelflearning(mIsSelfLearningPlayEnd);
            mMissRollFl.setVisibility(View.VISIBLE);
            if (mLearningStartTime < mPlayerBar.getProgress()) {
                LearningLog learningLog = new LearningLog();
                learningLog.setStartTime(getFinalTime(mLearningStartTime));
                learningLog.setEndTime(getFinalTime(mPlayerBar.getProgress()));
                mLearningLogs = getFinalLearningLog(mLearningLogs, learningLog);
            }
            if (Integer.valueOf(0).equals(mRollBack)) {
                doAddRoll(-1);
            } else {
                resetTime();
            }
        } else {
            mMissRollFl.setVisibility(View.GONE);
        }
    }

    /**
     * While the roll panel shows, the bar cannot be dragged and the ticker stops.
     */
    private void showRoll(boolean isRollTime) {
        if (isRollTime) {
            mPlayerBar.setTouchEnable(false);
            stopTimer();
            mRollLl.setVisibility(View.VISIBLE);
        } else {
            mPlayerBar.setTouchEnable(true);
            startTime();
            mRollLl.setVisibility(View.GONE);
        }
    }

    private static final String TAG_SLA = "SLA_XYF";

    /**
     * Points the user to the app settings after camera permission was refused.
     */
    private void showSetDialog() {
        PointDialog dialog = new PointDialog(this);
        dialog.setContent(getString(R.string.no_camera_permission));
        dialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                SystemUtil.getAppDetailSettingIntent(SelfLearningActivity.this);
            }
        });
        dialog.showDialog();
    }

    /**
     * Slides in the bars, but nothing while the miss-roll overlay shows, and the player bar only
     * when the wifi hint is gone.
     */
    private void showTopAndBottomLayout() {
        if (this.mMissRollFl.getVisibility() == View.VISIBLE) {
            return;
        }
        if (this.mActionBarLL.getVisibility() != View.VISIBLE) {
            this.mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
            this.mActionBarLL.setVisibility(View.VISIBLE);
        }
        if (this.mPlayerBar.getVisibility() != View.VISIBLE && this.mUserWifiFl.getVisibility() == View.GONE) {
            this.mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
            this.mPlayerBar.setVisibility(View.VISIBLE);
        }
        if (this.mMultipleHintTv.getVisibility() != View.VISIBLE && mSpeedup != Integer.valueOf(0)) {
            this.mMultipleHintTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the top bar and hides the player bar, as used at the end and on errors.
     */
    private void showTopAndHideBottomLayout() {
        if (this.mActionBarLL.getVisibility() != View.VISIBLE) {
            this.mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
            this.mActionBarLL.setVisibility(View.VISIBLE);
        }
        if (this.mPlayerBar.getVisibility() != View.GONE) {
            this.mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            this.mPlayerBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the lecture with the current circle's name; needs mRecordInfo loaded.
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
        mWxShareWindow.setShareData(mLectureTitle, mRecordInfo.getLecture().getUsername(),
                mRecordInfo.getLecture().getJoinnum(), "-1", StringUtils.getFullUrl(mLectureCoverUrl),
                mLectureId, mCircleId, 1, 0L, mCircleName);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Resumes background music if there is any and it is paused.
     */
    private void startPlayBgMusic() {
        if (mAudioId > 0 && mBgMediaPlayer != null) {
            try {
                if (!mBgMediaPlayer.isPlaying()) {
                    mBgMediaPlayer.start();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Begins a session. It returns false with a toast when the script is not parsed (re-posting
     * the script message to retry), the music check is unsettled or the download service is not
     * bound. Otherwise it starts downloads, sets lengths and roll times, and plays from the start
     * or from mLearningTime.
     */
    private boolean startSelfLearning() {

        if (!mIsScriptParsed) {
            Toast.makeText(mContext,"自主学习相关资源未就绪，请稍后再试", Toast.LENGTH_LONG).show();
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
            return false;
        }
        if (!isCheckBgMusicPlay) {
            Toast.makeText(mContext,"自主学习相关资源未就绪，请稍后再试", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!mDownloadServiceBind || mDownloadService == null) {
            ToastUtil.showToast(mContext, R.string.try_again);
            return false;
        }

        {
            mIsSelfLearningPlayEnd = false;

            mStartBtn.setVisibility(View.GONE);
            mPlayerBar.setVisibility(View.VISIBLE);
            if (mSpeedup != Integer.valueOf(0)) {
                this.mMultipleHintTv.setVisibility(View.VISIBLE);
            }
            mIsSelfLearningStarted = true;
            isSelfStart = true;
            checkDownloadSource();
            if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                isFirstThreadStateStop = true;
                mDownloadService.startWorkThread();

            }
            downloadSource();

            // Example: videoTotalTime 600500 gives 601 s.
            totalSeconds = (int) Math.ceil(videoTotalTime * 1.0 / 1000);
            Log.d("eee", "totalSeconds:" + totalSeconds);
            if (mLearningLogs.size() > 0) {
                mPlayerBar.setLearningFragment(mLearningLogs, totalSeconds);
            }

            // A lone track gets its end from the script length, replacing the -1 it was built
            // with.
            if (mTrackArray != null && mTrackArray.length() == 1) {
                try {
                    if (!mScriptVer.isEmpty()
                            && mScriptVer.equals("2.1")) {
                        // ...2.1版本的脚本保持不变
                    } else if (!mScriptVer.isEmpty()
                            && mScriptVer.compareTo("2.0") >= 0) {
                        long st = mTrackArray.getJSONObject(0).getLong("startTime");
                        mTrackArray.getJSONObject(0).put("endTime", videoTotalTime);
                        mTrackArray.getJSONObject(0).put("duration", videoTotalTime - st); // 确保endTime - startTime == duration
                    } else {
                        mTrackArray.getJSONObject(0).put("startTime", 0);
                        mTrackArray.getJSONObject(0).put("endTime", videoTotalTime);
                        mTrackArray.getJSONObject(0).put("duration", videoTotalTime);
                    }
                } catch (JSONException e) {
                    Log.e(TAG_SLA, "...update mTrackArray failed");
                }
            }

            mPlayerBar.setProgressMax(videoTotalTime);
            // Roll times are built only the first time. The total in seconds is set first because
            // rollTime depends on it.
            if (mRollLearningTime.size() == 0) {
                mTotalTimeSec = totalSeconds;
                rollTime();
            }

            // The new segment begins at the resume point.
            mLearningStartTime = mLearningTime;

            // ...没有学习记录或上次已学完，从头播放
            if (mLearningTime == 0 || mLearningTime >= videoTotalTime) {

                mLearningStartTime = 0;
                position = 0;
                mPlayerBar.setProgress(0);
                mPlayerBar.startPlayerBar();
                sendScriptReplayCmd();

                if (mSelfLearningIncludeTrack) {
                    mNextTrackIndex = 0;
                    mCurTrackIndex = -1;
                    Message msg = mHandler.obtainMessage(TRACK_REPLAY_CMD);
                    mTrackMsgSendTime = System.currentTimeMillis();
                    // Version 2.1 starts the first track now. Other versions from "2.0" wait for
                    // the first track's start, so 3000 ms at 1.5x waits 2000 ms. Older scripts
                    // start now.
                    if (!mScriptVer.isEmpty() && mScriptVer.equals("2.1")) {
                        mHandler.sendMessage(msg);
                    } else
                    if (!mScriptVer.isEmpty() && mScriptVer.compareTo("2.0") >= 0) {
                        if (mTrackArray != null && mTrackArray.length() > 0) {
                            mTrackMsgDelayTime = 0L;
                            try {
                                mTrackMsgDelayTime = mTrackArray.getJSONObject(0).getLong("startTime");
                            } catch (JSONException ignore) {
                            }
                            mHandler.sendMessageDelayed(msg, (long) (mTrackMsgDelayTime / mCurrentMultiple));
                        }
                    } else {
                        // ...start seek now
                        mHandler.sendMessage(msg);
                    }
                }
            } else if (mLearningTime > 0 && mLearningTime < videoTotalTime) {
                // Resume in the middle: the script is relocated, possibly back to a due quiz, and
                // the track is sought to the same point.
                Log.e(TAG_SLA, "start player bar timer");
                mPlayerBar.startPlayerBar();
                int newProgress = locateResource(mLearningTime, true);
                Log.e(TAG_SLA, "...startSelfLearning..progress " + mLearningTime + " newProgress" + newProgress);
                if (mLearningTime != newProgress)
                    mLearningTime = newProgress;
                mPlayerBar.setProgress(mLearningTime);
                if (mSelfLearningIncludeTrack) {
                    mNextTrackIndex = 0;
                    mCurTrackIndex = -1;
                    mTrackAutoPlayFlag = true;
                    mTrackSeekPosition = mLearningTime;
                    audioTrackSeek(mTrackSeekPosition, true);
                }
            }

            // Music is prepared synchronously from the local file, loops and plays at mVolume
            // percent; 50 gives 0.5 on both channels.
            if (mAudioId > 0 && mBgMediaPlayer != null && isDownLoadBgMusic) {
                try {
                    mBgMediaPlayer.reset();
                    mBgMediaPlayer.setDataSource(Constants.RECORD_BG_MUSIC_PATH + File.separator + mAudioId + ".mp3");
                    mBgMediaPlayer.setLooping(true);
                    mBgMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mBgMediaPlayer.prepare();
                    mBgMediaPlayer.start();
                    mBgMediaPlayer.setVolume((float) mVolume / 100, (float) mVolume / 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            delaySendNoOperationMsg();
        }

        return true;
    }

    /**
     * Starts the one-second ticker unless one is running. Every 30 ticks it saves a snapshot of
     * the logs, with the open segment, to the local store, working on a copy so mLearningLogs is
     * untouched. At 180 ticks during a session it sends the state and restarts.
     */
    private void startTime() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                seconds++;
                if (seconds % 30 == 0) {

                    final List<LearningLog> learninglogs = new ArrayList<>();
                    learninglogs.addAll(mLearningLogs);
                    Log.e("ddd", "starttime:" + mLearningStartTime + "----progress:" + mPlayerBar.getProgress());
                    if (mLearningStartTime < mPlayerBar.getProgress()) {
                        LearningLog log = new LearningLog();
                        log.setStartTime(getFinalTime(mLearningStartTime));
                        log.setEndTime(getFinalTime(mPlayerBar.getProgress()));
                        List<LearningLog> getNewLogs = getFinalLearningLog(copyLearningLogs(learninglogs), log);
                        learninglogs.clear();
                        learninglogs.addAll(getNewLogs);
                    }
                    // The task runs on the Timer's thread, so the bar is updated on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPlayerBar.setLearningFragment(learninglogs, totalSeconds);
                        }
                    });
                    Log.e("ddd", "jsonlearning:" + getLearningLogsJson(learninglogs) +
                            "---allpoint:" + getAllPoint(learninglogs) + "---mIsSelfLearningStarted" + mIsSelfLearningStarted);

                    mUserEventState.setLearningTime(getAllPoint(learninglogs));
                    mUserEventState.setLearningFragment(getLearningLogsJson(learninglogs));
                    mUserEventState.setLatestPoint(getFinalTime(mPlayerBar.getProgress()));
                    UserEventDao.getInstance().save(mUserEventState);
                }
                if (!mIsSelfLearningStarted)
                    return;
                if (seconds == 180) {

                    updateUserEventState(mUserEventState);
                    seconds = 0;
                    stopTimer();
                    startTime();
                }
            }
        };
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(task, 1000, 1000);
        }
    }

    private void stopPalyBgMusic() {
        if (mAudioId > 0 && mBgMediaPlayer != null) {
            if (mBgMediaPlayer.isPlaying()) {
                mBgMediaPlayer.stop();
            }
        }
    }

    /**
     * Cancelling and clearing lets startTime create a new ticker.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * Creates a place for a front-camera photo and opens the camera; onActivityResult picks up the
     * result from mCameraUri. Before API 29 a file is used, shared through the FileProvider from
     * API 24.
     */
    private void takePhoto() {
        Uri uri = null;

        int sdk_version = android.os.Build.VERSION.SDK_INT;

        Log.i("aaa", "takePhoto start sdk=" + sdk_version);

        // From API 29 the photo goes into a MediaStore row under Pictures/zalmeren, with no file
        // path.
        if (sdk_version >= 29) {

            ContentValues  contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "face_" + System.currentTimeMillis() + ".jpg");
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/zalmeren");

            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            Log.i("aaa", "takePhoto MediaStore uri=" + uri);
        } else {

            String filePath = FileUtil.getRandomImageFilePath();

            Log.i("aaa", "takePhoto filePath=" + filePath);

            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToast(mContext, "无法创建照片文件");
                return;
            }

            File imageFile = new File(filePath);

            if (sdk_version >= 24) {

                uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);

            } else {

                uri = Uri.fromFile(imageFile);

            }
        }

        if (uri == null) {
            ToastUtil.showToast(mContext, "无法创建照片文件");
            return;
        }

        mCameraUri = uri;


        Log.i("aaa", "takePhoto mCameraUri=" + mCameraUri + " requestCode=" + REQUEST_CODE_CAMERA);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 请求前置摄像头
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);

        Log.i("aaa", "takePhoto after captureImage");
    }

    /**
     * Fixed sample of overlapping logs run through getNewLogs. The last two, [3492,4947] and
     * [3492,3671], merge into [3492,4947], leaving four logs.
     */
    private void test() {
        List<LearningLog> list = new ArrayList<>();

        LearningLog log1 = new LearningLog();
        log1.setStartTime(0);
        log1.setEndTime(17);

        LearningLog log12 = new LearningLog();
        log12.setStartTime(70);
        log12.setEndTime(74);


        LearningLog log13 = new LearningLog();
        log13.setStartTime(113);
        log13.setEndTime(118);

        LearningLog log2 = new LearningLog();
        log2.setStartTime(3492);
        log2.setEndTime(4947);

        LearningLog log3 = new LearningLog();
        log3.setStartTime(3492);
        log3.setEndTime(3671);


        list.add(log1);
        list.add(log12);
        list.add(log13);
        list.add(log2);
        list.add(log3);
        List<LearningLog> mine = getNewLogs(list);
        String json = getLearningLogsJson(mine);

    }

    private void unbindResDownloadService() {
        if (mDownloadServiceBind) {
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    /**
     * Sends the saved progress with type 1, and a success reply deletes the local row. Errors are
     * ignored, so the row stays.
     */
    private void updateUserEventState(UserEventState userEvent) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("learningTime", String.valueOf(userEvent.getLearningTime()));
        params.put("type", "1");
        params.put("learningBlock", userEvent.getLearningFragment());
        params.put("latestPoint", String.valueOf(userEvent.getLatestPoint()));

        StringJsonObjectRequest<Boolean> jsonObjectRequest = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().UPDATE_USER_EVENT_STATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    UserEventDao.getInstance().delete(userEvent);
                }
            }
        }, Boolean.class, params);
        addDefaultRequest(jsonObjectRequest);
    }

    /**
     * i is the request code and i2 the result code. The camera result reopens the face dialog and
     * posts the photo for upload; 188 takes the first picked photo. Any other OK result with
     * extras reports an answered question when success is "true".
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        Log.i("aaa", "onActivityResult requestCode=" + i + " resultCode=" + i2 + " data=" + (intent != null ? intent.getData() : "null") + " REQUEST_CODE_CAMERA=" + REQUEST_CODE_CAMERA);
        if (i == REQUEST_CODE_CAMERA) {
            Log.i("aaa", "onActivityResult CAMERA mCameraUri=" + mCameraUri);
            mInfoDialog.showDialog();
            if (mCameraUri != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    try {
                        // From API 29 the photo is read from MediaStore and re-saved as a JPEG at
                        // quality 85, with a random name, in the app's pictures folder.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCameraUri);
                        if (bitmap != null) {
                            String photoPath = AppDirsUtil.getPicturesDir() + File.separator + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
                            FileOutputStream out = new FileOutputStream(photoPath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                            out.close();
                            bitmap.recycle();
                            Log.i("aaa", "photo from MediaStore:" + photoPath);
                            Message message = mHandler.obtainMessage(UPLOAD_PHOTO);
                            Bundle bundle = new Bundle();
                            bundle.putString("photoUrl", photoPath);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else {
                            cleanCameraUri();
                            // The failure toast shows only when the camera reported OK.
                            if (i2 == RESULT_OK) {
                                ToastUtil.showToast(mContext, "拍照失败，请重试");
                            }
                        }
                    } catch (Exception readError) {
                        Log.e("aaa", "read photo error: " + readError.getMessage());
                        cleanCameraUri();
                        if (i2 == RESULT_OK) {
                            ToastUtil.showToast(mContext, "拍照失败，请重试");
                        }
                    }
                } else {
                    // Earlier versions resolve the file path and shrink the photo to 480 by 480
                    // before upload, keeping the original if resizing fails.
                    String filePath = CameraUtil.getImagePathFromUri(mContext, mCameraUri);
                    Log.i("aaa", "onActivityResult CAMERA filePath=" + filePath);
                    if (!TextUtils.isEmpty(filePath)) {
                        File photo = new File(filePath);
                        Log.i("aaa", "onActivityResult CAMERA file exists=" + photo.exists() + " length=" + (photo.exists() ? photo.length() : -1));
                        if (photo.exists() && photo.length() > 0) {
                            String resizedPath = CameraUtil.resizeImageFromPath(mContext, filePath, 480, 480);
                            if (!TextUtils.isEmpty(resizedPath)) {
                                filePath = resizedPath;
                            }
                            Log.i("aaa", "photo:" + filePath);
                            Message message = mHandler.obtainMessage(UPLOAD_PHOTO);
                            Bundle bundle = new Bundle();
                            bundle.putString("photoUrl", filePath);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else if (i2 == RESULT_OK) {
                            ToastUtil.showToast(mContext, "拍照失败，请重试");
                        }
                    }
                }
            }
            return;
        }
        if (i2 != RESULT_OK) {
            return;
        }
        if (i == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
            if (selectList != null && selectList.size() > 0) {
                String photo = selectList.get(0).getCompressPath();
                Log.i("aaa", "photo:" + photo);
                Message message = mHandler.obtainMessage(UPLOAD_PHOTO);
                Bundle bundle = new Bundle();
                bundle.putString("photoUrl", photo);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        if (bundle.getString("success").equals("true")) {
            synPlay.sendUpdateQuestion();
        }
    }

    /**
     * Routes taps on the screen's buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play_retry:
                playRetry();
                break;
            // Back button: landscape returns to portrait; portrait shows the bars and asks to
            // confirm leaving.
            case R.id.lv_img_btn_left:
                if (mToast != null) {
                    mToast.cancel();
                }
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mRlLecturerInfo.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mStartBtn.getVisibility() != View.VISIBLE) {
                        clearNoOperationMsg();
                        if (mActionBarLL.getVisibility() != View.VISIBLE && mPlayerBar.getVisibility() != View.VISIBLE) {
                            showTopAndBottomLayout();
                        }
                    }
                    pointDialog.showDialog();
                }
                break;

            case R.id.lv_img_share_right:
                if (mLoginUser.isObserverFlag()) {
                    ToastUtil.showToast(mContext, R.string.observer_not_share);
                    return;
                }
                if (TextUtils.isEmpty(mLectureTitle)) {
                    ToastUtil.showToast(this,R.string.msg_information_incomplete);
                    return;
                }

                // Private lectures cannot be shared, searchable-only ones show a notice first, and
                // public ones open the share window; other flag pairs do nothing.
                if (mSearchFlag == 0 && mPublicFlag == 0) {
                    ToastUtil.showToast(this, getString(R.string.private_lectrue));
                } else if (mSearchFlag == 1 && mPublicFlag == 0) {
                    mPointDialog.showDialog();
                } else if (mSearchFlag == 1 && mPublicFlag == 1) {
                    showWxShareWindow(view);
                }
                break;
            case R.id.iv_live_room_gridview_img:
            case R.id.iv_full_screen_gridview_img:
                mFullIV.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down));
                mFullIV.setVisibility(View.GONE);
                break;

            case R.id.tv_hint_close://会员提醒关闭按钮
                mFriendlyHintLl.setVisibility(View.GONE);

                break;
            case R.id.tv_multiple_hint://悬浮窗提示按钮
                // The speed popup needs API 23; some devices reporting OS version 9.0 are refused
                // as well.
                if (Build.VERSION.SDK_INT >=23){
                    if (SystemUtil.isHuawei() && DeviceInfoUtil.getOsVersion().contains("9.0")) {
                        ToastUtil.showToast(mContext, R.string.system_version_too_low);
                        return;
                    }
                    mMultiplePopupWindow.showHideWindow(view);
                }else {
                    ToastUtil.showToast(mContext, R.string.system_version_too_low);
                }
                break;
            case R.id.tv_like_num:
                if (mLoginUser.isObserverFlag()) {
                    ToastUtil.showToast(mContext, R.string.observer_not_like);
                    return;
                }

                if (mLikeFlag == 0 && !isLikeBeing) {
                    isLikeBeing = true;
                    setLikeState();
                }
                break;
            case R.id.tv_favorite_selflearning:
                if (mFavoriteFlag) {
                    deleteFavorite();
                } else {
                    addFavorite();
                }
                break;
            case R.id.tv_give_present_selflearning:
                checkOrder();
                break;
            case R.id.btn_roll:
                doAddRoll(-1);
                break;
            case R.id.start_selflearning:
                // Starting needs a joined circle, and face rolls need a first verification unless
                // the lecture is already fully learned.
                if (mJoinCircleFlag == 0) {
                    ToastUtil.showLongPeriodToast(mContext, R.string.please_apply_to_join_circle);
                    return;
                }
                if (mRollType == 2 && !isFirstArchive && mMaxLearningTime < videoTotalTime) {
                    mInfoDialog.showDialog();
                    return;
                }
                if (startSelfLearning()) {
                    startTime();
                }
                break;
            // From the miss-roll overlay: resume from the furthest allowed point.
            case R.id.tv_continue_play:
                mLearningTime = mMaxLearningTime;
                if (startSelfLearning()) {
                    showMissRoll(false);
                    startTime();
                }
                break;
            // From the wifi hint: accept mobile data for this session, restart the worker if
            // needed, start downloads, verify if required, then start or resume.
            case R.id.btn_play:
                if (mDownloadServiceBind && mDownloadService != null) {
                    mDownloadService.setNeedRemind(false);
                    if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                        isFirstThreadStateStop = true;
                        mDownloadService.startWorkThread();
                    }
                    mUserWifiFl.setVisibility(View.GONE);
                    if (!isDownloadSourceStarted) {
                        if (!isLoadLectureInfo) { //课程信息未加载完毕就点击播放，先加载课程信息
                            mPlayRetry.setVisibility(View.GONE);
                            getSource();
                            mCommentFragment.flush();
                        } else {
                            checkDownloadSource();
                            downloadSource();
                        }
                    }

                    if (mRollType == 2 && !isFirstArchive && mMaxLearningTime < videoTotalTime || isNeedVerify) {
                        mInfoDialog.showDialog();
                        return;
                    }

                    if (mStartBtn.getVisibility() == View.VISIBLE) {
                        if (startSelfLearning()) {
                            startTime();
                        }
                    } else {
                        doStartSelflearning();
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.try_again);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tracks the orientation and resizes the player to the full display in landscape or to 16:9 in
     * portrait, re-measuring after layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCurrentOrientation = getResources().getConfiguration().orientation;
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager wm = this.getWindowManager();
            int height = wm.getDefaultDisplay().getHeight();
            int width = wm.getDefaultDisplay().getWidth();
            mFlSelflearning.getLayoutParams().height = height;
            mFlSelflearning.getLayoutParams().width = width;
            mFlSelflearning.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mFlSelflearning.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    playerWidth = mFlSelflearning.getWidth();
                    playerHeight = mFlSelflearning.getHeight();
                }
            });
        } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mFlSelflearning.getLayoutParams().width = mScreenwidth;
            mFlSelflearning.getLayoutParams().height = mScreenwidth * 9 / 16;
            mFlSelflearning.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    mFlSelflearning.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    playerWidth = mFlSelflearning.getWidth();
                    playerHeight = mFlSelflearning.getHeight();
                }
            });
        }
    }

    /**
     * Reads the intent, sets up views, synPlay and receivers, binds the download service and
     * starts loading with getSource. The exit dialog and mUserEventState are created after that
     * call but before any reply can run on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_self_learning);

        mLectureId = getIntent().getStringExtra("lectureId");
        mCurLiveId = getIntent().getStringExtra("liveId");
        Log.d("fff", "lectureId:" + mLectureId + "liveId:" + mCurLiveId);
        // Ids may arrive wrapped in brackets, so "[123]" becomes "123".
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
        Log.i("aaa", "selfCircle:" + mCircleId);
        mLearningTime = Long.valueOf(getIntent().getLongExtra("learningTime", 0)).intValue();
        isMyLecture = getIntent().getBooleanExtra("isMyLecture", false);
        isFromCache = getIntent().getBooleanExtra("isFromCache", false);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsHideAll = getIntent().getBooleanExtra("hideAll", false);
        mLecturePosition = getIntent().getIntExtra("position", 0);
        isPayShowCircle = getIntent().getBooleanExtra("payShow", false);
        mCircleLogo = getIntent().getStringExtra("circleLogo");
        mCircleNameStr = getIntent().getStringExtra("circleName");
        mCircleGoodsId = getIntent().getLongExtra("circleGoodsId", 0);
        // Resources go under downloads/source/<liveId>/; the script and tracks use the subfolders
        // -1000 and -2000.
        mSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + mCurLiveId + File.separator;
        FileUtil.createFileDir(mSavePath);

        mBgMediaPlayer = new MediaPlayer();
        initView();
        initDialog();

        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc) || TextUtils.isEmpty(mLectureCoverUrl)) {
            getLectureInfo();
        }
        // synPlay needs the views and handler before any resource is shown.
        synPlay.setContext(mContext, this);
        synPlay.setPlayMode(false);
        synPlay.setLectureId(mLectureId);
        synPlay.setLiveId(mCurLiveId);
        synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), null);
        synPlay.setView(mPhotoIV, mVideoView, mHandler);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        intentFilter.addAction(Constants.APPLY_JOIN_CIRCLE_SUCCESS);
        intentFilter.addAction(com.zalmeren.eClass.util.
                Constants.DOWNLOAD_AUTO_STOP);
        intentFilter.addAction(com.zalmeren.eClass.util.Constants.DOWNLOAD_WIFI_START);
        registerReceiver(broadcastReceiver, intentFilter);
        // mUpdateReceiver uses the app's shared UI update filter.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());

        bindResDownloadService();
        getSource();
        initMediaPlayerListener();
        pointDialog = new PointDialog(this);
        pointDialog.setContent(this.getString(R.string.sure_exit_lecture));
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                isExit = true;
                setQuitSelfStudy();
            }

            @Override
            public void onCancelClick() {
                delaySendNoOperationMsg();
            }
        });
        // Local progress record keyed by user, live and circle, with type 1.
        mUserEventState = new UserEventState();
        mUserEventState.setUserId(mLoginUser.getUserId());
        mUserEventState.setLiveId(mCurLiveId);
        mUserEventState.setCircleId(String.valueOf(mCircleId));
        mUserEventState.setType("1");
        saveSourceData();
        makePushMsgRead();
        SystemUtil.checkFirstWRITEPermission(this);
    }

    /**
     * Releases everything before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        Log.i("aaa", "selfonDestroy");
        releaseActivity();
        if (testWebDialog!=null){
            testWebDialog.removeHandler();
        }

        super.onDestroy();
    }

    /**
     * Marks the quiz as taken so it does not reopen on later passes or seeks.
     */
    @Override
    public void onDismiss(String attach) {
        try {
            if (mQuizJson == null) {
                mQuizJson = new JSONObject();
            }
            mQuizJson.put(attach, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each new touch lets the first scroll choose the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        firstScroll = true;
        return false;
    }

    /**
     * Script download failed; the partial file is removed on the handler.
     */
    @Override
    public void onDownloadFailed(String tag, String error) {
        Handler h = mHandler;
        mHandler.sendMessage(h.obtainMessage(MESSAGE_SCRIPT_DL_FAILED));
    }

    @Override
    public void onDownloadProgress(String tag, int progress) {
    }

    /**
     * Player bar play: resume the session and clear the IO error state.
     */
    @Override
    public void onPlayerStart()  {
        doStartSelflearning();
        mIsIOError = false;
    }

    /**
     * Player bar stop: pause, recording whether the end was reached.
     */
    @Override
    public void onPlayerStop(int index, boolean isPlayEnd) {
        mIsSelfLearningPlayEnd = isPlayEnd;
        doPauseSelflearning(isPlayEnd);
    }

    @Override
    public void onQuestionClickListener() {
        showHideTopAndBottomLayout();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Resumes a session paused by going to the background, unless play ended or a missed roll
     * shows; otherwise tells the video view it is back in front.
     */
    @Override
    protected void onResume() {
        if (!mNeedResumeSelfLearning || mIsSelfLearningPlayEnd || mMissRollFl.getVisibility() != View.GONE){
            if (mVideoView.isPlaying() && mVideoView.getIsReOpen()){
                mVideoView.surfaceDestroy();
            }
            mVideoView.setIsGoBackground(false);
        }else {
            mNeedResumeSelfLearning = false;
            mPlayerBar.doPlayerBarStart();
            startPlayBgMusic();
        }
        mIsOnPause = false;
        super.onResume();
    }

    /**
     * For managed lectures that are not fully public and require foreground learning, leaving
     * stops the bar and marks the session to resume. The video view is told whether the pause was
     * manual.
     */
    @Override
    protected void onPause() {
        mVideoView.setIsGoBackground(true);
        mIsOnPause = true;
        mNeedResumeSelfLearning = false;
        if (mManageType && (mPublicFlag != 1 || mSearchFlag != 1)){
            //离开前台的时候是否继续学习
            if (mForegroundLearning){
                mVideoView.setPauseInBackground(true);
                if (mIsSelfLearningStarted) {
                    mNeedResumeSelfLearning = true;
                    mPlayerBar.doPlayerBarStop();
                    pausePalyBgMusic();
                }
            }
        }
        if (mIsSelfLearningStarted){
            mVideoView.manualPause(false);
        }else {
            mVideoView.manualPause(true);
        }

        super.onPause();
    }

    /**
     * Fires an event from its start with media playing.
     */
    private void doScriptReplay(int index, String script) {
        doScriptReplay(index, script, 0, true);
    }

    /**
     * Script downloaded: post the handler message that parses it.
     */
    @Override
    public void onDownloadSuccess(String downFile, String savePath) {
        Handler handler = mHandler;
        handler.sendMessage(handler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
    }

    /**
     * The player bar asks for face verification.
     */
    @Override
    public void onFaceVerify() {
        Log.i("aaa", "onFaceVerify");
        mInfoDialog.showDialog();
    }

    @Override
    public void onFreeFinish() {

    }

    /**
     * Camera permission granted: take the photo; refused: point to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }else {
                showSetDialog();
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Seek, volume or brightness gesture on the player frame; ignored while the start button
     * shows.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mStartBtn.getVisibility() == View.VISIBLE){
            firstScroll = false;
            return false;
        }
        float mOldX = e1.getX(), mOldY = e1.getY();
        int y = (int) e2.getRawY();
        if (firstScroll) {// 以触屏被按下的时候元素的位置距离为标准基准
            // 横向的距离变化大则调整进度，纵向的变化大则调整音量或亮度
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                gesture_progress_layout.setVisibility(View.VISIBLE);
                gesture_bright_layout.setVisibility(View.GONE);
                GESTURE_FLAG = 1;

            } else if (Math.abs(distanceY) / Math.abs(distanceX) >= 1){
                // Vertical moves on the right half change volume and on the left half brightness;
                // exactly at the middle nothing is chosen.
                if (mOldX > playerWidth / 2) {
                    gesture_bright_layout.setVisibility(View.GONE);
                    gesture_progress_layout.setVisibility(View.GONE);
                    GESTURE_FLAG = 2;
                } else if(mOldX < playerWidth / 2) {
                    gesture_bright_layout.setVisibility(View.VISIBLE);
                    gesture_progress_layout.setVisibility(View.GONE);
                    GESTURE_FLAG = 3;
                }

            }

        }
        // 如果每次触摸屏幕后第一次scroll是调节进度，那之后的scroll事件都处理进度，直到离开屏幕执行下一次操作
        if (GESTURE_FLAG == 1) {
            // The gesture's target starts from the bar position on its first event.
            if(!isScrollProgress){
                playingTime = mPlayerBar.getProgress();
            }
            isEndPlay = false;
            isScrollProgress = true;
            // distanceX=lastScrollPositionX-currentScrollPositionX，即score是后来-现在，也就是说当手指从右边划到左边，则
            // distanceX大于0
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // Each event of at least 2 dp moves 3000 ms, leftward back and rightward forward,
                // clamped to 0 and videoTotalTime; reaching the end sets isEndPlay. For example,
                // 10000 of 600000 moves to 13000 and shows 2 percent.
                if (distanceX >= DisplayUtil.dip2px(this, 2)) {// 步长为2dp
                    if (playingTime > 3 * 1000) {
                        playingTime = playingTime - 3 * 1000;
                    } else {
                        playingTime = 0;
                    }

                } else if (distanceX <= -DisplayUtil.dip2px(this, 2)) {// 大于边界值
                    if (playingTime < videoTotalTime) {
                        playingTime = playingTime + 3 * 1000;
                        if (playingTime >= videoTotalTime) {
                            playingTime = videoTotalTime;
                            isEndPlay = true;
                        }
                    } else {
                        playingTime = videoTotalTime;
                        isEndPlay = true;

                    }

                }
                if (playingTime < 0) {
                    playingTime = 0;
                }
                geture_tv_progress_time.setText(TimeUtils.getTimeStr(playingTime / 1000));
                if(videoTotalTime!=0){
                    mGetureTimePb.setProgress(playingTime*100/videoTotalTime);
                }
            }

        } else if (GESTURE_FLAG == 2) {
            // Each event of 2 dp or more steps the music volume by one within 0 and the maximum;
            // upward raises it.
            currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (Math.abs(distanceY) > Math.abs(distanceX)) {// 纵向移动大于横向移动
                if (distanceY >= DisplayUtil.dip2px(this, 2)) {// 音量调大,注意横屏时的音量上限
                    if (currentVolume < maxVolume) {// 为避免调节过快，distanceY应大于一个设定值
                        currentVolume++;
                    }
                } else if (distanceY <= -DisplayUtil.dip2px(this, 2)) {// 音量调小
                    if (currentVolume > 0) {
                        currentVolume--;
                    }
                }
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        currentVolume, 1);
            }
        } else if (GESTURE_FLAG == 3) {
            // Brightness changes by distanceY over twice the player height, clamped to 0.01
            // through 1. For example, height 600 and a 30 px upward move add 0.025.
            if (mBrightness < 0) {
                mBrightness = this.getWindow().getAttributes().screenBrightness;
            }
            WindowManager.LayoutParams lpa = getWindow().getAttributes();
            lpa.screenBrightness = mBrightness + distanceY
                    / (playerHeight * 2);
            {
                if (lpa.screenBrightness > 1.0f) {
                    lpa.screenBrightness = 1.0f;
                } else if (lpa.screenBrightness < 0.01f) {
                    lpa.screenBrightness = 0.01f;
                }
            }
            mBrightness = lpa.screenBrightness;
            this.getWindow().setAttributes(lpa);
            geture_tv_bright_percentage.setText((int) (lpa.screenBrightness * 100) + "%");
        }

        firstScroll = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Start of a bar drag. A running session folds its open segment, ending at the drag's start,
     * into the logs, and the screen remembers whether that added an entry and where the drag
     * began.
     */
    @Override
    public void onStartTrackingTouch(int progress) {
        Log.i("fff","onStart:"+progress);
        int logCount = mLearningLogs.size();
        // 注意起始进度
        if (mIsSelfLearningStarted && mLearningStartTime < progress) {
            LearningLog learningLog = new LearningLog();
            learningLog.setStartTime(getFinalTime(mLearningStartTime));
            // 结束时间记录拖动条拖动的终点
            learningLog.setEndTime(getFinalTime(progress));
            mLearningLogs = getFinalLearningLog(mLearningLogs, learningLog);
        }
        mTrackingLogAppended = mLearningLogs.size() > logCount;
        mStartTrackingPos = progress;
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
    }

    /**
     * End of a drag or seek gesture. A forbidden seek past mMaxLearningTime is refused: the
     * position returns to the drag start (or the bar for gestures), end-of-play is cancelled, a
     * toast shows, and an entry added at drag start is dropped. Otherwise a new segment starts
     * there. Playback is then ended or re-synced, and the returned position is what the caller
     * shows.
     */
    @Override
    public int onStopTrackingTouch(int progress, boolean isStop) {
        Log.i("fff","onStop:"+progress);
        // 判断禁止快进
        if (isSeekForbidden()) {
            // The bar's own furthest point raises the limit first.
            if (mMaxLearningTime < mPlayerBar.getMaxLearningTime()){
                mMaxLearningTime = mPlayerBar.getMaxLearningTime();
            }
            if (mMaxLearningTime < progress){
                progress = mStartTrackingPos;
                if (isScrollProgress){
                    progress = mPlayerBar.getProgress();
                }
                if (isStop){
                    isStop = false;

                }
                mStartTrackingPos = 0;
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE){
                    mToast = Toast.makeText(this, getString(R.string.do_not_fast), Toast.LENGTH_SHORT);
                    mToast.show();
                }else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT){
                    mToast = Toast.makeText(this, getString(R.string.do_not_fast), Toast.LENGTH_SHORT);
                    // The portrait toast sits just above the player's bottom; a width of 1080
                    // gives 607 - 220 = 387 px.
                    mToast.setGravity(Gravity.TOP, 0,
                            mScreenwidth * 9 / 16 - 220);
                    mToast.show();
                }
                // The entry is dropped only if more than one remains.
                if (mTrackingLogAppended && mLearningLogs.size() > 1){
                    mLearningLogs.remove(mLearningLogs.size()-1);
                }
            }else {
                mLearningStartTime = progress;
            }
        }else {
            mLearningStartTime = progress;
        }
        mPlayerBar.stopPlayerBarTimer();
        pausePalyBgMusic();
        mIsSelfLearningPlayEnd = isStop;
        if (isStop){
            mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
        }else {
            mHandler.removeMessages(SCRIPT_REPLAY_CMD);
            mHandler.removeMessages(TRACK_REPLAY_CMD);
            mResBufferingFlag = true;
            mTrackBufferingFlag = true;
            PlayerMsgUtil.sendBufferingMsg(mHandler,
                    SynchronizePlay.MESSAGE_BUFFERING_END, 1);
            PlayerMsgUtil.sendBufferingMsg(mHandler,
                    SynchronizePlay.MESSAGE_BUFFERING_END, 2);
            delaySendNoOperationMsg();
        }


        return progress;
    }

    /**
     * On finger up after a seek gesture: fold the open segment, apply the target through
     * onStopTrackingTouch, reset the gesture and toggle the bars. Every event also goes to the
     * gesture detector.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (GESTURE_FLAG==1){
                int logCount = mLearningLogs.size();
                if (mLearningStartTime < mPlayerBar.getProgress()) {
                    LearningLog learningLog = new LearningLog();
                    learningLog.setStartTime(getFinalTime(mLearningStartTime));
                    if (mIsSelfLearningPlayEnd) {
                        learningLog.setEndTime(totalSeconds);

                    } else {
                        learningLog.setEndTime(getFinalTime(mPlayerBar.getProgress()));

                    }
                    mLearningLogs = getFinalLearningLog(mLearningLogs, learningLog);
                }
                mTrackingLogAppended = mLearningLogs.size() > logCount;
                mPlayerBar.setProgress(onStopTrackingTouch(playingTime, isEndPlay));
                isScrollProgress = false;
            }
            GESTURE_FLAG = 0;
            gesture_bright_layout.setVisibility(View.GONE);
            gesture_progress_layout.setVisibility(View.GONE);
            showHideTopAndBottomLayout();
            Log.i("aaa", "hide");
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Called by the bar at a roll point. Face rolls pause and ask for a photo. Tap rolls start the
     * countdown panel, or report at once when a quiz dialog is showing.
     */
    @Override
    public void onRoll(int act_times) {
        if (act_times == 0){
            return;
        }
        mMultiplePopupWindow.dismiss();
        mActTimes = act_times;
        if (mRollType == 2){
            isNeedVerify = true;
            mPlayerBar.setNeedVerify(true);
            mPlayerBar.doPlayerBarStop();
            pausePalyBgMusic();
            doPauseSelflearning(false);
            mInfoDialog.showDialog();
        }else {
            if (testWebDialog != null && testWebDialog.isShow()) {
                doAddRoll(-1);
                return;
            }
            mRollCounts = mRollTotalTime;
            mRollCountsTv.setText("第"+mActTimes+"次点名");
            mRollBtn.setText("报到（"+mRollCounts/1000+"秒）");
            showRoll(true);
            sendDelayMsg(MESSAGE_ROLL_COUNT_1010, 100);
        }
    }

    /**
     * Speed chosen in the popup.
     */
    @Override
    public void onMultipleNum(float multipleNum) {
        setMultiple(multipleNum);
        ToastUtil.showToast(mContext,"当前讲座已切换为"+multipleNum+"倍速度播放");
    }

    /**
     * Switches between portrait and landscape, showing the bars and restarting their auto-hide.
     */
    @Override
    public void onScreenModeSwitched() {
        if (mToast != null){
            mToast.cancel();
        }
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mRlLecturerInfo.setVisibility(View.GONE);
            showTopAndBottomLayout();
            delaySendNoOperationMsg();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRlLecturerInfo.setVisibility(View.VISIBLE);
            showTopAndBottomLayout();
            delaySendNoOperationMsg();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Back in landscape returns to portrait; in portrait it asks to confirm leaving. Both skip
     * super, so the default back handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mRlLecturerInfo.setVisibility(View.VISIBLE);
                showTopAndBottomLayout();
                delaySendNoOperationMsg();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            }else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mStartBtn.getVisibility() != View.VISIBLE){
                    clearNoOperationMsg();
                    if (mActionBarLL.getVisibility() != View.VISIBLE && mPlayerBar.getVisibility() != View.VISIBLE){
                        showTopAndBottomLayout();
                    }
                }
                pointDialog.showDialog();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
