/*
 * Shows one lecture's details for review and, in states 1 and 5, replays the recorded lecture in
 * place. onCreate reads the intent extras, builds the views and calls getOneLecture. Its response
 * fills the detail screen through initData and, for states 1 and 5, first calls initSelfData.
 * initSelfData binds the resource download service, registers the download broadcasts and loads
 * the script, the source list and the audio/video tracks. One main-thread mHandler drives the
 * replay through delayed messages: script lines, track switches, buffering show/hide, errors and
 * download polling. The player bar callbacks start, pause and seek it, and the pass, refuse and
 * publish buttons post results to the server.
 */
package com.zalmeren.eClass.ui.review;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.adapter.SourceAdapter;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.TeachLecture;
import com.zalmeren.eClass.dataType.ResourceType;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.CreateLiveActivity;
import com.zalmeren.eClass.ui.createlive.DocumentsPreviewActivity;
import com.zalmeren.eClass.ui.createlive.PublishDetailActivity;
import com.zalmeren.eClass.ui.createlive.ReviewStatusActivity;
import com.zalmeren.eClass.ui.home.QuestionDetails;
import com.zalmeren.eClass.ui.recording.RecordLectureActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.PlayerMsgUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.view.FlowLayout;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;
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
 * Acts as its own listener for the player bar, the question panel, the script downloaders (plain
 * HTTP and OSS), the attachment list and the quiz dialog, so each of those callbacks lands back in
 * this activity's state.
 */
public class LiveCheckActivity extends BaseActivity implements View.OnClickListener,
        SelfLearningPlayerBarView.SelfLearningPlayerBarListener, QuestionDetails.QuestionClickListener,
        SimpleDownloader.SimpleDownloaderListener, SourceAdapter.SourceAdapterListener,
        TestWebDialog.DialogListener, OssService.OssDownloaderListener {
    private final static String TAG = "SLA_XYF";
    /**
     * Handler message that polls the download service once a second until the lecture's resources
     * report 100 percent.
     */
    private final static int MSG_DOWNLOAD_PROGRESS_CEHCK = 1007;
    /**
     * Compared with teachLecture.getResult() in initData; the same 1 and 2 values are sent as
     * checkFlag by checkLecture for pass and refuse.
     */
    private final static int PASS_CHECK = 1;
    private final static int REFUSE_CHECK = 2;

    private final static int MESSAGE_ROLL_COUNT_1010 = 1010;
    /**
     * Line count of the collapsed lecture description; isCircleIntroduceEllipsized and the shrink
     * button both use it.
     */
    private final static int CONTENT_DEFAULT_MAX_LINES = 10;

    private int mScreenwidth = 0;
    private LinearLayout mBackLl, mShrinkLL, mSpreadLL, mTimeLl;
    private RelativeLayout mCheckRl;
    private TextView mTitleTv, mStartTimeTv, mEndimeTv, mSortTv, mLectureNameTv, mLectureAboutTv;
    private TextView mTrueNameTv, mJobNameTv, mWorkNameTv, mPublicSelfTv, mCircleNameTv, mAuthorityTv,
            mRefuseTv, mPassTv, mPublishLectureTv, mEditRecordTv;
    private ImageView mFullIV, mPhotoIV, mNextPageIv, mLastPageIv, mPictureIv, mApproveUserIv;
    private CircleImageView mHeadIv;
    private ImageView mRightBtn;
    private LinearLayout mRightBtnLL;
    private WebView mPersonAboutTv;
    private FlowLayout mTagFl;
    private FrameLayout mPlayFileLl;
    private LectureSource sourceBean;
    private SelfLearningPlayerBarView mPlayerBar;
    private FrameLayout fullscreenContainer;
    private SourceAdapter<LectureSource> mSoureAdapter;
    private MyVideoView mVideoView;
    private FrameLayout mErrorLayout;
    private TextView mErrorContentTv;
    private MyListView mEnclosureMlv, mCoursewareLv;
    private LinearLayout mEnclosureLl, mCoursewareLl;
    private RelativeLayout mRlLecturerInfo;
    private Button mPlayRetry;
    private QuestionDetails mQuestionDetails;
    private FrameLayout mFlSelflearning;
    private LinearLayout mBufferingLl;
    private LinearLayout mReviewPublishLl;
    private ImageButton mStartBtn;
    private LinearLayout mOperateCheckLl, mRecordLl;
    private TextView mAlreadyPassTv;
    private FrameLayout mUserWifiFl;
    private TextView mGoOnPlay;
    private PointDialog mGoRecordDialog;
    private TeachLecture teachLecture;
    /**
     * With mState 1, a value of 0 makes initSelfData take the readyRecord path (script and sources
     * from the lecture itself, no tracks), and makes back navigation finish directly without the
     * quit request.
     */
    private int mTrackFlag;
    private String mExamId;
    /**
     * Read from the lecture response; decides whether publishing the self-learning copy opens
     * PublishDetailActivity or calls publishSlef directly.
     */
    private boolean mIsReturnLecture;

    // LectureReturn小窗口播放数据
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * True while replay is running, false while paused or before start; the handler checks it
     * before restarting timers or background music.
     */
    private boolean mIsSelfLearningStarted;
    /**
     * mResBufferingFlag (resource side, arg1 1) and mTrackBufferingFlag (track side, arg1 2) must
     * both be false before MESSAGE_HIDE_INFO resumes playback.
     */
    private boolean mResBufferingFlag;
    private String mPlayUrl;
    private String mLectureCoverUrl;
    private ArrayList<LectureSource> mExtendSourceList;
    private SimpleDownloader mScriptDownloader;
    /**
     * mState is compared with 0, 1 and 5 across the class; mType 1 shows the review or publish
     * controls and 0 shows the existing review result.
     */
    private int mState, mLectureId, mAudioId, mType, mVolume, mCircleId;
    private String mSavePath, mJobName, mWorkName, mOfficeName, mCircleName;

    // 支持讲座内容的自主学习
    private DownloadSourceService mDownloadService;
    private boolean mDownloadServiceBind;
    /**
     * mCurLiveId comes from the lecture response and names the per-lecture download folder and the
     * server requests; recordContent and recordType hold the script line the next
     * MESSAGE_SCRIPT_REPLAY will run.
     */
    private String mCurLiveId, mScriptFilePath, recordContent;
    /**
     * Parsed script: each element has type, content and time, with time used as an absolute
     * timestamp in milliseconds.
     */
    private JSONArray jsonArray;
    /**
     * Index into jsonArray of the line that the next MESSAGE_SCRIPT_REPLAY executes.
     */
    private int position, recordType;
    // 自主学习启停消息
    private final static int MESSAGE_SCRIPT_DOWNLOADED = 1000;
    private final static int MESSAGE_SCRIPT_DL_FAILED = 1002;
    private final static int MESSAGE_SCRIPT_REPLAY = 1004;
    // 2.0 播放脚本追加的消息
    private final static int MESSAGE_TRACK_REPLAY = 1008;

    private final static int MESSAGE_PLAY_END = 1009;
    private final static int MESSAGE_NO_OPERATION = 1006;
    /**
     * The "ver" field of a JSON-object script, or empty for a bare-array script; it selects the
     * time base for tracks and how page commands map to resources.
     */
    private String mScriptVer = "";
    /**
     * Each entry holds startTime, endTime, duration, savePath and url; addTrackToArray fills it
     * and resetTrackArrary and startSelfLearning may rewrite times.
     */
    private JSONArray mTrackArray = null;
    /**
     * -1 means no track is loaded; mNextTrackIndex -1 means no further track switch is scheduled.
     */
    private int mCurTrackIndex = -1;       // 对应mTrackArray的序号
    private int mNextTrackIndex = -1;

    /**
     * lastTime, currentTime and time are script timestamps; time is the delay in milliseconds
     * before the next MESSAGE_SCRIPT_REPLAY.
     */
    private Long lastTime = 0L;
    private Long currentTime = 0L;
    private Long time = 0L;
    /**
     * Start times of the current and next track, and the delay computed between them for the next
     * MESSAGE_TRACK_REPLAY.
     */
    private Long mNextTrackStartTime = 0L;
    private Long mCurTrackStartTime = 0L;
    private Long mTrackMsgDelayTime = 0L;

    // 播放操作
    private boolean mIsScriptParsed;
    /**
     * When false, track messages and mMediaPlayer are left alone; it is cleared on the readyRecord
     * path and when the record has no tracks.
     */
    private boolean mSelfLearningIncludeTrack = true;
    private boolean mIsSelfLearningPlayEnd;   // 播放结束
    /**
     * Set when setDataSource throws; the 200 ms retry of MESSAGE_TRACK_REPLAY then restores
     * mIOCurIndex and mIONextIndex, and onPlayerStart clears it.
     */
    private boolean mIsIOError;
    /**
     * Remembers that a MESSAGE_STATE pause interrupted a running replay, so the matching resume
     * message restarts it.
     */
    private boolean mNeedResumeSelfLearning;  // 播放状态
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    private MediaPlayer mBgMediaPlayer;
    /**
     * isDownLoadBgMusic is true only when the background mp3 is on disk; isCheckBgMusicPlay
     * becomes true once the check ends either way and gates startSelfLearning.
     */
    private boolean isDownLoadBgMusic, isCheckBgMusicPlay;
    /**
     * Shows the script-selected resource in mPhotoIV or mVideoView and reports buffering through
     * mHandler.
     */
    private SynchronizePlay synPlay = new SynchronizePlay();
    /**
     * Record metadata; resetTrackArrary only runs when its source is 0, and checkBgMusicDownload
     * reads the audio URL from it.
     */
    private RecordInfoResult mRecordInfo;
    private TestWebDialog testWebDialog;
    private List<LectureSource> mSourceList;
    /**
     * Request codes told apart in onActivityResult.
     */
    private final int REQUEST_CODE_LECTURE = 1;
    private final int RECORD_CODE_LECTURE = 2;
    private final int REQUEST_CODE_REVIEW = 3;
    private final int REQUEST_CODE_EDIT = 4;
    /**
     * isWifi means downloads may run (Wi-Fi, or mobile data allowed by the user).
     * isFirstThreadStateStop records that this screen restarted a stopped worker, so the poll can
     * stop it again off Wi-Fi when finished.
     */
    private boolean isWifi = false, isFirstThreadStateStop = false;
    private boolean isRegisterReceiver = false;
    /**
     * Guards downloadSource so the lecture download task is added once per activity.
     */
    private boolean isDownloadSourceStarted = false;

    /**
     * Track player state: mTrackPlayUrl picks the onPrepared branch, mTrackSeekPosition is the
     * offset into the track, mTrackAutoPlayFlag says whether to play after seeking,
     * mTrackPrepareFlag marks a prepared player and mTrackDelayProcessFlag a seek requested before
     * preparation.
     */
    private String mTrackPlayUrl = "";
    private int mTrackSeekPosition = 0;
    private boolean mTrackAutoPlayFlag = false;
    private boolean mTrackPrepareFlag = false;
    private boolean mTrackDelayProcessFlag = false;
    /**
     * Counts automatic retries after a play error; one retry is tried before the error panel is
     * shown, and a successful resume resets it to 0.
     */
    private int mRetryNum;

    /**
     * arg1 of these messages is 1 for the resource side and 2 for the track side;
     * MESSAGE_SHOW_INFO's arg2 is skipped seconds and MESSAGE_ERROR's arg2 is an error code.
     */
    private final static int MESSAGE_SHOW_INFO = 2001;
    private final static int MESSAGE_HIDE_INFO = 2002;
    private final static int MESSAGE_ERROR = 2003;
    private final static int MESSAGE_STATE = 2004;
    private int mIOCurIndex;
    private int mIONextIndex;
    /**
     * Handles the three actions registered in initSelfData: a finished resource download,
     * downloads stopped automatically, and Wi-Fi available again.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("wang", "接收到广播");
            if (intent.getAction().equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                String subPath = intent.getStringExtra(Constants.RES_SUB_PATH);
                String suffix = FileUtil.getFileSuffix(subPath);
                Log.e(TAG, subPath + "  suffix: " + suffix);
                // .mp4 and .flv files are excluded, so only other resource types clear the
                // resource buffering flag here.
                if ((!suffix.equalsIgnoreCase(".mp4")) && (!suffix.equalsIgnoreCase(".flv"))) {
                    PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_HIDE_INFO, 1);
                }
            } else if (intent.getAction().equals(Constants.DOWNLOAD_AUTO_STOP)) {
                // Ignored unless downloads were allowed; setting isWifi false below makes later
                // auto-stop broadcasts no-ops until Wi-Fi start re-enables it.
                if (!isWifi) {
                    return;
                }
                // Only the first broadcast shows the hint and pauses; a running replay is paused
                // only when the start button is hidden, that is, after playback began.
                if (mUserWifiFl.getVisibility() == View.GONE) {
                    mUserWifiFl.setVisibility(View.VISIBLE);

                    if (mIsSelfLearningStarted) {
                        if (mStartBtn.getVisibility() == View.GONE) {
                            doPauseSelflearning(mIsSelfLearningPlayEnd);
                        }
                    }
                }
                isWifi = false;

            } else if (intent.getAction().equals(Constants.DOWNLOAD_WIFI_START)) {
                // Acts only while the Wi-Fi hint is visible; it hides the hint and starts
                // downloads unless they already began.
                if (mUserWifiFl.getVisibility() == View.VISIBLE) {
                    mUserWifiFl.setVisibility(View.GONE);
                    if (!isDownloadSourceStarted) {
                        isWifi = true;
                        downloadSource();
                    }

                }
            }
        }
    };
    /**
     * Rows for the courseware list, each a map with the single key "name".
     */
    private List<Map<String, String>> mDataList;
    private Map<String, String> mItemMap;
    /**
     * Maps exam id to a boolean. A missing or true entry means the quiz is shown when its script
     * line plays; onDismiss stores false so it is skipped afterwards.
     */
    private JSONObject mQuizJson;
    private long mEndTime;
    private List<LectureSource> sources;
    /**
     * 1-based page for paged (type 3) sources, kept between 1 and sourceBean.getPage() by the page
     * buttons.
     */
    private int pageNum = 1;
    private MySimpleAdapter mSimpleAdapter;
    /**
     * Courseware row drawn as selected by MySimpleAdapter; -1 means none.
     */
    private int mChoiceNum = -1;
    private String mCircleMsg = "";
    private AssetManager assetManager;
    private WebView webView;
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * The full-screen view handed over by the WebChromeClient and its callback, kept so
     * hideCustomView can undo showCustomView.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private boolean mTrackBufferingFlag;

    /**
     * 处理UI控制
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the start button and parses the script file; mIsScriptParsed gates
                // startSelfLearning and publishing.
                case MESSAGE_SCRIPT_DOWNLOADED:
                    mStartBtn.setVisibility(View.VISIBLE);
                    removeMessages(MESSAGE_SCRIPT_DOWNLOADED);
                    if (!StringUtils.isEmpty(mScriptFilePath)) {
                            mIsScriptParsed = parseScriptTxt(FileUtil.readFile(mScriptFilePath));
                    }
                    break;
                // Deletes the partial script so the next checkAndDownloadScript downloads again
                // instead of parsing a broken file.
                case MESSAGE_SCRIPT_DL_FAILED:
                    removeMessages(MESSAGE_SCRIPT_DL_FAILED);
                    File f = new File(mScriptFilePath);
                    if (f.exists()) {
                        f.delete();
                    }
                    break;
                // Runs the line loaded earlier, then loads the following line and schedules itself
                // after the time difference. Example: lines at 1000 and 4000 give time 3000, so
                // the next message fires 3 s later. A type 0 line ends playback instead.
                case MESSAGE_SCRIPT_REPLAY:
                    try {
                        if (recordType == 0) {
                            mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
                            return;
                        } else {
                            doScriptReplay(recordType, recordContent);
                            // On the last line, reading past the end throws JSONException, which
                            // is caught, and the length check below then stops the chain.
                            position++;
                            String json = jsonArray.get(position).toString();
                            Log.e("mjnData" + String.valueOf(position), json);
                            recordType = jsonArray.getJSONObject(position).getInt("type");
                            recordContent = jsonArray.getJSONObject(position).getString("content");
                            lastTime = currentTime;
                            currentTime = jsonArray.getJSONObject(position).getLong("time");
                            time = currentTime - lastTime;
                            Log.e("waiting time ", time + " switch time: " + TimeUtils.secToTime(time.intValue()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (position >= jsonArray.length()) {
                        removeMessages(MESSAGE_SCRIPT_REPLAY);
                    } else {
                        Message message = mHandler.obtainMessage(MESSAGE_SCRIPT_REPLAY);
                        mHandler.sendMessageDelayed(message, time);
                    }
                    break;
                // Switches to the track scheduled next; mNextTrackIndex -1 means nothing is left
                // to start.
                case MESSAGE_TRACK_REPLAY:
                    if (mTrackArray != null && mTrackArray.length() != 0) {
                        if (mNextTrackIndex == -1) {
                            return;
                        }
                        // After an IO failure the retry restores the indexes saved in the catch
                        // block, so the same switch is attempted again.
                        if (mIsIOError){
                            mNextTrackIndex = mIONextIndex;
                            mCurTrackIndex = mIOCurIndex;
                        }
                        mTrackSeekPosition = 0;
                        mTrackAutoPlayFlag = true;
                        try {
                            // A new index resets the player, loads the local file if it exists or
                            // the remote URL otherwise, and prepares it asynchronously; onPrepared
                            // then starts it. The same index only resumes the player.
                            if (mNextTrackIndex >= 0 && (mCurTrackIndex != mNextTrackIndex)) {
                                String savePath;
                                String url;
                                try {
                                    savePath = mTrackArray.getJSONObject(mNextTrackIndex).getString("savePath");
                                    mCurTrackStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong("startTime");
                                    url = mTrackArray.getJSONObject(mNextTrackIndex).getString("url");
                                    // URLs on the OSS host are rewritten through
                                    // StringUtils.getCdnPath before use.
                                    if (url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                                        url = StringUtils.getCdnPath(url);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                mTrackPrepareFlag = false;
                                mTrackDelayProcessFlag = false;
                                mMediaPlayer.reset();
                                if (FileUtil.isExist(savePath)) {
                                    Log.e(TAG, "trackPath1:" + savePath);
                                    mTrackPlayUrl = savePath;
                                    mMediaPlayer.setDataSource(savePath);
                                } else {
                                    Log.e(TAG, "trackUrl:" + url);
                                    mTrackPlayUrl = url;
                                    // Remote tracks show the track buffering indicator until
                                    // onPrepared sends MESSAGE_HIDE_INFO with type 2.
                                    PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_SHOW_INFO, 2);
                                    mMediaPlayer.setDataSource(url);
                                }
                                mMediaPlayer.prepareAsync();
                                mCurTrackIndex = mNextTrackIndex;
                            } else {
                                mMediaPlayer.start();
                            }
                            // After a recovered IO error, restarts the player bar and background
                            // music that the failure stopped.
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
                            Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                            mHandler.sendMessageDelayed(message, 200);
                            return;
                        }
                        // The last track is playing, so no further switch is scheduled.
                        if (mCurTrackIndex + 1 >= mTrackArray.length()) {
                            mNextTrackIndex = -1;
                            return;
                        }
                        mNextTrackIndex = mCurTrackIndex + 1;
                        try {
                            mNextTrackStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong("startTime");
                            // Delay equals next start minus current start. Example: tracks
                            // starting at 0 and 60000 schedule the next switch 60 s later.
                            mTrackMsgDelayTime = mNextTrackStartTime - mCurTrackStartTime;
                            // 最后一段
                            if (mNextTrackIndex == mTrackArray.length()) {
                                removeMessages(MESSAGE_TRACK_REPLAY);
                                return;
                            }
                            Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                            mHandler.sendMessageDelayed(message, mTrackMsgDelayTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Fired 5 s after the last interaction to hide the player bar.
                case MESSAGE_NO_OPERATION:
                    removeMessages(MESSAGE_NO_OPERATION);
                    hideBottomLayout();
                    break;
                // Stops the timer, music, script and track messages and the video, resets
                // synPlay's playing data and shows the cover and start button, so the next start
                // replays from the beginning.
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
                            // Keeps the video position when stopping; doPauseSelflearning stores
                            // it the same way.
                            mPausedPosition = mVideoView.getCurrentPosition();
                            mVideoView.stopPlayback();
                        }
                    }
                    clearNoOperationMsg();
                    hideBottomLayout();
                    synPlay.resetSelfLearningPlayingData();
                    if (!StringUtils.isEmpty(mLectureCoverUrl)) {
                        String fullptCoverUrl = StringUtils.getFullUrl(mLectureCoverUrl);
                        ImageLoader.getInstance().displayImage(fullptCoverUrl, mPhotoIV);
                    } else {
                        // Built-in drawable used when the lecture has no cover URL.
                        ImageLoader.getInstance().displayImage("drawable://2131166086", mPhotoIV);
                    }
                    mBufferingLl.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.GONE);
                    mPhotoIV.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);
                    mStartBtn.setVisibility(View.VISIBLE);
                    break;
                // Pauses all timed playback while one side buffers: script and track messages, the
                // bar timer and the music. arg2 skipped seconds advance the bar, for example arg2
                // 3 adds 3000 ms to the progress.
                case MESSAGE_SHOW_INFO:
                    mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                    }
                    mPlayerBar.stopPlayerBarTimer();
                    pausePalyBgMusic();
                    int type = msg.arg1;
                    int seekSeconds = msg.arg2;

                    if (seekSeconds > 0) {
                        mPlayerBar.setProgress(mPlayerBar.getProgress() + seekSeconds * 1000);
                        Log.e(TAG, "skiped seconds " + seekSeconds);
                    }

                    // Resource buffering (1) pauses the track player and track buffering (2)
                    // pauses the video view, so the side still loaded waits for the other.
                    if (type == 1) {
                        mResBufferingFlag = true;
                        Log.e(TAG, "...buffering start.....res");
                        if (mSelfLearningIncludeTrack) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                            }
                        }
                    } else if (type == 2){
                        mTrackBufferingFlag = true;
                        Log.e(TAG, "...buffering start.....track");
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                    }

                    mBufferingLl.setVisibility(View.VISIBLE);
                    break;
                // With neither side buffering this only hides the indicators. Otherwise it clears
                // the flag named by arg1, and once both are clear it resumes. Start, seek and
                // retry set both flags and send two of these messages, so the second message
                // triggers the resume.
                case MESSAGE_HIDE_INFO:
                    if (!mResBufferingFlag && !mTrackBufferingFlag) {
                        mBufferingLl.setVisibility(View.GONE);
                        if (mErrorLayout.getVisibility() != View.GONE) {
                            mErrorLayout.setVisibility(View.GONE);
                        }
                        return;
                    }

                    int type1 = msg.arg1;
                    if (type1 == 1) {
                        mResBufferingFlag = false;
                        Log.e(TAG, "...buffering end.....res");
                    } else if(type1 == 2){
                        mTrackBufferingFlag = false;
                        Log.e(TAG, "...buffering end.....track");
                    }

                    // 如果资源都重启完成
                    if (!mResBufferingFlag && !mTrackBufferingFlag) {
                        if (mErrorLayout.getVisibility() != View.GONE) {
                            mErrorLayout.setVisibility(View.GONE);
                        }

                        if (mIsSelfLearningStarted) {
                            mPlayerBar.startPlayerBarTimer();
                            startPlayBgMusic();
                        }
                        int oldProgress = mPlayerBar.getProgress();
                        // Re-derives the script position from the bar progress; locateResource may
                        // move the progress back to the start of a quiz line, so the bar is
                        // updated when it differs.
                        int newProgress = locateResource(oldProgress, mIsSelfLearningStarted);
                        if (oldProgress != newProgress) {
                            mPlayerBar.setProgress(newProgress);
                        }
                        if (mSelfLearningIncludeTrack) {
                            // Tracks are sought to the same corrected progress so audio and slides
                            // stay aligned.
                            audioTrackSeek(newProgress, mIsSelfLearningStarted);
                        }
                        mBufferingLl.setVisibility(View.GONE);
                        mRetryNum = 0;
                    }
                    break;
                // Stops playback on a player error; errors that arrive while the start button
                // shows are dropped after cleanup.
                case MESSAGE_ERROR:
                    mPlayerBar.stopPlayerBarTimer();
                    pausePalyBgMusic();
                    mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                    }
                    clearNoOperationMsg();
                    hideBottomLayout();
                    if (mBufferingLl.getVisibility() == View.VISIBLE) {
                        mBufferingLl.setVisibility(View.GONE);
                    }
                    if (mStartBtn.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    int type2 = msg.arg1;
                    if (type2 == 1) {
                        mResBufferingFlag = true;
                        Log.e(TAG, "...audio player occurs error");
                    } else if(type2 == 2){
                        mTrackBufferingFlag = true;
                        Log.e(TAG, "...video player occurs error");
                    }

                    // The first error (mRetryNum 0) retries automatically and sets the count to 1;
                    // a second error before a successful resume shows the error panel.
                    if (mRetryNum != 1) {
                        mRetryNum++;
                        playRetry();
                    } else {
                        // Each known error code picks its own message string; any other code falls
                        // back to the generic self-learning error.
                        int errorCode = msg.arg2;
                        if (errorCode == -4001) {
                            mErrorContentTv.setText(getString(R.string.audio_decode_error));
                        } else if (errorCode == -2001) {
                            mErrorContentTv.setText(getString(R.string.audio_open_error));
                        } else if (errorCode == -5001) {
                            mErrorContentTv.setText(getString(R.string.audio_render_error));
                        } else if (errorCode == -1004) {
                            mErrorContentTv.setText(getString(R.string.buffering_error));
                        } else if (errorCode == -1001) {
                            mErrorContentTv.setText(getString(R.string.http_connect_error));
                        } else if (errorCode == -1002) {
                            mErrorContentTv.setText(getString(R.string.rtmp_connect_error));
                        } else if (errorCode == -3001) {
                            mErrorContentTv.setText(getString(R.string.stream_is_null));
                        } else if (errorCode == -1003) {
                            mErrorContentTv.setText(getString(R.string.stream_parse_error));
                        } else if (errorCode == -10000) {
                            mErrorContentTv.setText(getString(R.string.unknown_error));
                        } else if (errorCode == -4002) {
                            mErrorContentTv.setText(getString(R.string.video_decode_error));
                        } else if (errorCode == -2002) {
                            mErrorContentTv.setText(getString(R.string.video_open_error));
                        } else {
                            mErrorContentTv.setText(getString(R.string.selflearning_play_error_msg));
                        }
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // arg1 1 pauses a running replay and remembers it; arg1 0 resumes only a replay
                // paused that way and not yet at its end.
                case MESSAGE_STATE:
                    int type3 = msg.arg1;
                    if (type3 == 1) {
                        if (mIsSelfLearningStarted) {
                            mNeedResumeSelfLearning = true;

                            mPlayerBar.doPlayerBarStop();
                            pausePalyBgMusic();
                        }
                    } else if (type3 == 0) {
                        if (mNeedResumeSelfLearning) {
                            if (!mIsSelfLearningPlayEnd) {
                                mNeedResumeSelfLearning = false;
                                mPlayerBar.doPlayerBarStart();
                                startPlayBgMusic();
                            }
                        }
                    }
                    break;
                // Waits until synPlay has finished its update check, then asks the service for
                // this lecture's progress; mCurLiveId must be numeric for Integer.valueOf.
                case MSG_DOWNLOAD_PROGRESS_CEHCK:
                    if (!synPlay.updateCheckCompeleted()) {
                        Log.e("SelfLearningActivity", "wait updateCheckCompeleted() return true");
                        sendResDownloadCheckMsg();
                        return;
                    }
                    int downloadProgress = 0;
                    // When the service is not connected nothing is rescheduled, so polling stops
                    // here.
                    if (mDownloadService != null) {
                        downloadProgress = mDownloadService.getLectureDownloadProgress(Integer.valueOf(mCurLiveId));
                        if (downloadProgress >= 100) {
                            mDownloadService.setNeedRemind(false);
                            clearResDownloadCheckMsg();
                            // Stops the worker again only if this screen restarted it and the
                            // device is not on Wi-Fi.
                            if (isFirstThreadStateStop && SystemUtil.getNetworkType(LiveCheckActivity.this) != ConnectivityManager.TYPE_WIFI) {
                                mDownloadService.stopWorkThread();
                            }
                        } else {
                            sendResDownloadCheckMsg();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 初始化页面控件
     */
    private void initView() {
        // Reads mState and mCircleName, so onCreate must have read the intent extras first.
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(this);
        this.mTitleTv = (TextView) this.findViewById(R.id.tv_actionbar_title);
        mCheckRl = (RelativeLayout) this.findViewById(R.id.rl_check_state);
        mCheckRl.setOnClickListener(this);
        mRightBtn = (ImageView) this.findViewById(R.id.iv_actionbar_right);
        mRightBtn.setBackgroundResource(R.drawable.live_edit);
        // The edit icon is shown only when AppIds.isApp4() is false.
        if (!AppIds.isApp4()) {
            mRightBtn.setVisibility(View.VISIBLE);
        }
        mRightBtnLL = (LinearLayout) findViewById(R.id.lv_img_share_right);
        // The edit entry point is shown only for state 5.
        if (mState == 5) {
            mRightBtnLL.setVisibility(View.VISIBLE);
        } else {
            mRightBtnLL.setVisibility(View.GONE);
        }
        mRightBtnLL.setOnClickListener(this);
        mTimeLl = (LinearLayout) this.findViewById(R.id.ll_time);
        mPlayFileLl = (FrameLayout) this.findViewById(R.id.fl_play_file);
        webView = (WebView) this.findViewById(R.id.wv_play_mp34);
        mPictureIv = (ImageView) this.findViewById(R.id.tv_lecture_picture);
        mLastPageIv = (ImageView) findViewById(R.id.iv_last_page);
        mLastPageIv.setOnClickListener(this);
        mNextPageIv = (ImageView) findViewById(R.id.iv_next_page);
        mNextPageIv.setOnClickListener(this);
        mReviewPublishLl = (LinearLayout) findViewById(R.id.ll_review_publish);
        mCircleNameTv = (TextView) findViewById(R.id.tv_publish_circle_name);
        mAuthorityTv = (TextView) findViewById(R.id.tv_publish_authority);
        if (TextUtils.isEmpty(mCircleName)) {
            mReviewPublishLl.setVisibility(View.GONE);
        } else {
            mReviewPublishLl.setVisibility(View.VISIBLE);
        }
        mStartTimeTv = (TextView) this.findViewById(R.id.tv_start_time);
        mEndimeTv = (TextView) this.findViewById(R.id.tv_end_time);
        mSortTv = (TextView) this.findViewById(R.id.tv_sort_content);
        mCoursewareLl = (LinearLayout) findViewById(R.id.ll_courseware);
        mCoursewareLv = (MyListView) findViewById(R.id.lv_lecture_courseware);

        mEnclosureLl = (LinearLayout) this.findViewById(R.id.ll_lecture_enclosure);
        mEnclosureMlv = (MyListView) this.findViewById(R.id.mlv_lecture_enclosure);
        mLectureNameTv = (TextView) this.findViewById(R.id.tv_lecture_name);
        mLectureAboutTv = (TextView) this.findViewById(R.id.tv_lecture_about);
        mSpreadLL = (LinearLayout) this.findViewById(R.id.ll_spread);
        mSpreadLL.setOnClickListener(this);
        mShrinkLL = (LinearLayout) this.findViewById(R.id.ll_shrink);
        mShrinkLL.setOnClickListener(this);
        mHeadIv = (CircleImageView) this.findViewById(R.id.avatar_img);
        mTrueNameTv = (TextView) findViewById(R.id.tv_truename);
        mApproveUserIv = (ImageView) findViewById(R.id.iv_approve_user);
        mJobNameTv = (TextView) this.findViewById(R.id.tv_jobname);
        mWorkNameTv = (TextView) this.findViewById(R.id.tv_workname);
        mPersonAboutTv = (WebView) this.findViewById(R.id.tv_person_about);
        mTagFl = (FlowLayout) this.findViewById(R.id.tv_tag_state);
        mRefuseTv = (TextView) this.findViewById(R.id.tv_refuse);
        mRefuseTv.setOnClickListener(this);
        mPassTv = (TextView) this.findViewById(R.id.tv_pass);
        mPassTv.setOnClickListener(this);
        mUserWifiFl = (FrameLayout) this.findViewById(R.id.fl_wifi_hint);
        mGoOnPlay = (TextView) this.findViewById(R.id.btn_play);
        mGoOnPlay.setOnClickListener(this);
        mOperateCheckLl = (LinearLayout) this.findViewById(R.id.tv_operate_check);
        mAlreadyPassTv = (TextView) this.findViewById(R.id.tv_already_pass);
        mPublicSelfTv = (TextView) findViewById(R.id.tv_publish_selflearning);
        mPublicSelfTv.setOnClickListener(this);
        mRecordLl = (LinearLayout) this.findViewById(R.id.ll_record_operation);
        mPublishLectureTv = (TextView) findViewById(R.id.tv_publish_lecture);
        mPublishLectureTv.setOnClickListener(this);
        mEditRecordTv = (TextView) findViewById(R.id.tv_edit_record);
        mEditRecordTv.setOnClickListener(this);

        // Sizes the preview frame to a 16:9 box across the screen width. Example: width 1080 gives
        // height 1080 * 9 / 16 = 607 after integer division.
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPlayFileLl.getLayoutParams();
        params.width = mScreenwidth;
        params.height = params.width * 9 / 16;
        mPlayFileLl.setLayoutParams(params);
        mPictureIv.setLayoutParams(params);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_check);
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mState = getIntent().getIntExtra("state", 0);
        mTrackFlag = getIntent().getIntExtra("trackFlag", 0);
        mType = getIntent().getIntExtra("type", -1);
        mJobName = getIntent().getStringExtra("jobName");
        mWorkName = getIntent().getStringExtra("workName");
        mOfficeName = getIntent().getStringExtra("officeName");
        mCircleName = getIntent().getStringExtra("circleName");
        mLectureCoverUrl = getIntent().getStringExtra("lectureCoverUrl");
        mCircleMsg = getIntent().getStringExtra("circleMsg");
        // mCurLiveId is not set yet at this point; initSelfData rebuilds mSavePath once the
        // lecture response supplies the live id.
        mSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + mCurLiveId
                + File.separator;
        FileUtil.createFileDir(mSavePath);

        mBgMediaPlayer = new MediaPlayer();
        //获得AssetManager
        assetManager = getAssets();
        initView();
        initWebView();
        initDialog();
        // The lecture is requested only when both the lecture id and the state are non-zero.
        if (mLectureId != 0) {
            if (mState != 0) {
                getOneLecture();
            }
        }
    }

    /**
     * JavaScript, file access, zoom and mixed content are enabled and caching is off, so a
     * courseware page always loads fresh. The second WebChromeClient set below replaces the first
     * and adds full-screen video.
     */
    private void initWebView() {
        WebChromeClient webChromeClient = new WebChromeClient();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new WebViewClient() {

            //  在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loads every link in this WebView and returns true, so no external browser opens.
                webView.loadUrl(url);

                return true;

            }
        };
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size frame is returned as the loading view.
                FrameLayout frameLayout = new FrameLayout(LiveCheckActivity.this);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
    }

    /**
     * Asks whether to open the recording screen when the script references missing sources;
     * onOkClick reads teachLecture, so it is only shown after the lecture has loaded.
     */
    private void initDialog() {
        mGoRecordDialog = new PointDialog(this);
        mGoRecordDialog.setContent("该讲座已损坏，是否前往录制界面编辑?");
        mGoRecordDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                startActivityForResult(new Intent(LiveCheckActivity.this, RecordLectureActivity.class)
                        .putExtra("lectureId", mLectureId)
                        .putExtra("lectureName", teachLecture.getName())
                        .putExtra("liveId", teachLecture.getLiveId())
                        .putExtra("state", mState), RECORD_CODE_LECTURE);
            }
        });
    }

    /**
     * 获取讲座信息，刷新界面
     */
    private void getOneLecture() {
        // Sends the token and lecture id, and the circle id only when non-zero.
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("lectureId", String.valueOf(mLectureId));
        if (mCircleId != 0) {
            map.put("circleId", String.valueOf(mCircleId));
        }
        StringJsonObjectRequest<TeachLecture> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().RETURN_LECTURE,

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        // Even when the request fails, states 1 and 5 still set up replay; with
                        // teachLecture null, initSelfData skips readyRecord and the source request
                        // runs instead.
                        if (mState == 1||mState == 5){
                            initSelfData();
                        }
                    }
                },

                new StringJsonObjectRequest.Listener<TeachLecture>() {
                    @Override
                    public void onResponse(ObjectResult<TeachLecture> result) {
                        if (result == null) {
                            ToastUtil.showErrorData(mContext);
                            return;
                        }
                        if (Result.defaultParser(mContext, result, true)) {
                            if (result.getData() != null) {
                                teachLecture = result.getData();
                                mLectureCoverUrl = result.getData().getCoverurl();
                                // The live id must be set before initSelfData, which uses it for
                                // the save folder and the record request.
                                mCurLiveId = String.valueOf(teachLecture.getLiveId());
                                mEndTime = teachLecture.getEndtime();
                                mIsReturnLecture = teachLecture.isIsReturnLecture();
                                // Replay is set up before initData fills the detail views.
                                if (mState == 1||mState == 5){
                                    initSelfData();
                                }
                                initData();
                            }
                        }
                    }
                },

                TeachLecture.class,

                map);

        addDefaultRequest(request);
    }

    /**
     * 处理界面逻辑
     */
    private void initData() {
        // Each courseware row shows name plus postfix, for example "intro" and "pdf" become
        // "intro.pdf".
        sources = teachLecture.getSourceList();
        if (sources != null && sources.size() > 0) {
            mDataList = new ArrayList<>();
            for (int i = 0; i < sources.size(); i++) {
                mItemMap = new HashMap<>();
                mItemMap.put("name", sources.get(i).getName() + "." + sources.get(i).getPostfix());
                mDataList.add(mItemMap);
            }
            mSimpleAdapter = new MySimpleAdapter(this, mDataList,
                    R.layout.item_check_courseware, new String[]{"name"},
                    new int[]{R.id.tv_courseware_name});
            mCoursewareLv.setAdapter(mSimpleAdapter);
            mSimpleAdapter.notifyDataSetChanged();
        }

        // Copied into a new list owned here, which SourceAdapter and onOpenSource use.
        if (teachLecture.getExtendSourceList() != null) {
            mExtendSourceList = new ArrayList<>();
            mExtendSourceList.addAll(teachLecture.getExtendSourceList());
        }
        if (mExtendSourceList != null && mExtendSourceList.size() > 0) {
            if (mSoureAdapter == null) {
                mSoureAdapter = new SourceAdapter<>(mContext, mExtendSourceList);
                mEnclosureMlv.setAdapter(mSoureAdapter);
                mSoureAdapter.setmListener(this);
            }
            mSoureAdapter.notifyDataSetChanged();
            mEnclosureLl.setVisibility(View.VISIBLE);
        } else {
            mEnclosureLl.setVisibility(View.GONE);
        }

        // Selecting a row highlights it and shows its first page.
        mCoursewareLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mChoiceNum = position;
                mSimpleAdapter.notifyDataSetChanged();
                if (sources != null) {
                    sourceBean = sources.get(position);
                    pageNum = 1;
                    playFile();
                }
            }
        });

        // State 5 always sets the user name, even when empty; other states keep the layout text
        // when the name is empty.
        if (mState == 5){
            mCheckRl.setVisibility(View.VISIBLE);
            mTrueNameTv.setText(teachLecture.getUsername());
            if (teachLecture.getIdentityCheckFlag() == 1) {
                mApproveUserIv.setVisibility(View.VISIBLE);
            } else {
                mApproveUserIv.setVisibility(View.GONE);
            }
        }else {
            if (!TextUtils.isEmpty(teachLecture.getUsername())) {
                mTrueNameTv.setText(teachLecture.getUsername());
            }

            if (teachLecture.getIdentityCheckFlag() == 1) {
                mApproveUserIv.setVisibility(View.VISIBLE);
            } else {
                mApproveUserIv.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(mCircleName)) {
            mCircleNameTv.setText(mCircleName);
        }

        // publicFlag 1 with searchFlag 1 is public; publicFlag 1 otherwise is whole platform;
        // otherwise searchFlag 1 is half public and 0 private. Any other value leaves the text as
        // laid out.
        if (teachLecture.getPublicFlag() == 1) {
            if (teachLecture.getSearchFlag() == 1) {
                mAuthorityTv.setText(getString(R.string.living_public));
            } else {
                mAuthorityTv.setText(getString(R.string.all_platform));
            }
        } else if (teachLecture.getSearchFlag() == 1) {
            mAuthorityTv.setText(getString(R.string.living_half_public));
        } else if (teachLecture.getSearchFlag() == 0) {
            mAuthorityTv.setText(getString(R.string.living_private));
        }

        // States 5, 1 and 0 hide the courseware list; other states show the start and end time
        // row.
        if (mState == 5 || mState == 1 || mState == 0){
            mCoursewareLl.setVisibility(View.GONE);
        }else {
            mTimeLl.setVisibility(View.VISIBLE);
            //界面显示时需要格式化时间
            mStartTimeTv.setText(DateFormatUtil.getCheckTime(teachLecture.getStarttime()));
            mEndimeTv.setText(DateFormatUtil.getCheckTime(teachLecture.getEndtime()));
        }

        // Type 1 in state 5 shows record operations when the end time is 0 and the publish button
        // otherwise; type 1 in other states shows pass and refuse. Type 0 shows the stored review
        // result.
        if (mType == 1) {
            if (mState == 5){
                mCheckRl.setVisibility(View.GONE);
                if (mEndTime == 0){
                    mRecordLl.setVisibility(View.VISIBLE);
                }else {
                    mPublicSelfTv.setVisibility(View.VISIBLE);
                }
            }else {
                mOperateCheckLl.setVisibility(View.VISIBLE);
            }
        } else if (mType == 0) {
            mAlreadyPassTv.setVisibility(View.VISIBLE);
            if (teachLecture.getResult() == PASS_CHECK) {
                mAlreadyPassTv.setText(R.string.already_pass);
            } else if (teachLecture.getResult() == REFUSE_CHECK) {
                mAlreadyPassTv.setText(R.string.already_no_pass);
            }
        }

        mSortTv.setText(teachLecture.getClassifyname());

        if (!TextUtils.isEmpty(teachLecture.getDescription())) {
            mLectureAboutTv.setText(getString(R.string.indent) + teachLecture.getDescription());
        }
        // getLayout() is null before the first layout pass, so on that path both expand and
        // collapse controls stay hidden.
        if (isCircleIntroduceEllipsized(mLectureAboutTv.getText().length())==true) {
            mShrinkLL.setVisibility(View.GONE);
            mSpreadLL.setVisibility(View.VISIBLE);
        } else {
            mShrinkLL.setVisibility(View.GONE);
            mSpreadLL.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mJobName)) {
            mJobNameTv.setText(mJobName);
        }

        // Work and office names are joined by two tabs when both exist.
        if (!TextUtils.isEmpty(mWorkName)) {
            if (!TextUtils.isEmpty(mOfficeName)) {
                mWorkNameTv.setText(mWorkName + "\t\t" + mOfficeName);
            } else {
                mWorkNameTv.setText(mWorkName);
            }
        } else {
            if (!TextUtils.isEmpty(mOfficeName)) {
                mWorkNameTv.setText(mOfficeName);
            } else {
                mWorkNameTv.setText("");
            }
        }
        // The lecturer description is HTML and is rendered in a WebView; an empty one hides the
        // view.
        if (!TextUtils.isEmpty(teachLecture.getUserdescription())) {
            mPersonAboutTv.loadDataWithBaseURL(null, teachLecture.getUserdescription(),
                    "text/html", "utf-8", null);
        } else {
            mPersonAboutTv.setVisibility(View.GONE);
        }
        mTagFl.setTags(StringUtils.splitString(teachLecture.getTagname()), true);
        mTagFl.setSingleLine();
        if (!TextUtils.isEmpty(teachLecture.getCoverurl())) {
            String fullPtUrl = StringUtils.getFullUrl(teachLecture.getCoverurl());
            ImageLoader.getInstance().displayImage(fullPtUrl, mPictureIv);
        }
        if (!TextUtils.isEmpty(teachLecture.getName())) {
            mTitleTv.setText(teachLecture.getName());
            mLectureNameTv.setText(teachLecture.getName());
        }
        AvatarHelper.getInstance().displayAvatar(String.valueOf(teachLecture.getUserId()), mHeadIv, false);
    }

    /**
     * 初始化自主学习界面UI
     */
    private void initSelfData() {
        // Hides the courseware preview, since replay uses its own player frame, and rebuilds
        // mSavePath now that mCurLiveId is known.
        mPlayFileLl.setVisibility(View.GONE);
        mSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + mCurLiveId
                + File.separator;
        // initPlayView must run first, because it creates mSourceList, which readyRecord and the
        // source request fill.
        initPlayView();
        synPlay.setContext(mContext, this);
        synPlay.setPlayMode(false);
        synPlay.setLectureId(String.valueOf(mLectureId));
        synPlay.setLiveId(mCurLiveId);
        synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), null);
        synPlay.setView(mPhotoIV, mVideoView, mHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        filter.addAction(Constants.DOWNLOAD_AUTO_STOP);
        filter.addAction(Constants.DOWNLOAD_WIFI_START);
        // isRegisterReceiver tells releaseActivity that the receiver needs unregistering.
        registerReceiver(broadcastReceiver, filter);
        isRegisterReceiver = true;

        // 绑定服务
        bindResDownloadService();

        // State 1 with track flag 0 replays from the lecture's own script; every other case asks
        // the server for sources and then record info.
        if (mState == 1 && mTrackFlag == 0) {
            if (teachLecture != null) {
                readyRecord();
            }
        } else {
            getSource();
        }

        initMediaPlayerListener();
    }

    private void initMediaPlayerListener() {
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }
        });

        // Error reports from the track player: errors are logged, and most also reset the track
        // state and raise MESSAGE_ERROR.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "  .audio..onError what: " + what + "  extra:" + extra);
                // Error -38 reported before the track finished preparing is returned without
                // resetting the track state.
                if (what == -38) {
                    if (!mTrackPrepareFlag) {
                        return false;
                    }
                }
                // Other errors stop and reset the player, clear all track indexes and flags, and
                // report type 1 with the error code.
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.reset();
                mCurTrackIndex = -1;
                mNextTrackIndex = -1;
                mTrackSeekPosition = 0;
                mTrackAutoPlayFlag = false;
                mTrackPlayUrl = "";

                PlayerMsgUtil.sendPlayErrorMsg(mHandler, MESSAGE_ERROR, 1, what);
                return false;
            }
        });

        // If a seek was requested before preparation it is done now, and onSeekComplete decides
        // whether to play. Otherwise, with auto play, a remote track sends MESSAGE_HIDE_INFO type
        // 2 so the handler re-seeks by progress, while a local file seeks to the saved offset and
        // starts at once.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e(TAG, "  ...onPrepared");
                mTrackPrepareFlag = true;
                if (mTrackDelayProcessFlag) {
                    mTrackDelayProcessFlag = false;
                    mMediaPlayer.seekTo(mTrackSeekPosition);
                    Log.e(TAG, ".......onPrepared.. xxxxxxxxxxxx");
                } else if (mTrackAutoPlayFlag) {
                    if (mTrackPlayUrl.contains("http://")||mTrackPlayUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                        PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_HIDE_INFO, 2);
                    } else {
                        if (mTrackSeekPosition > 0){
                            mp.seekTo(mTrackSeekPosition);
                        }
                        mp.start();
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

        // Starts the player so the seek takes effect, then pauses it again when auto play is off.
        // While the resource side still buffers it pauses and signals that the track is ready.
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mMediaPlayer.start();
                if (mTrackAutoPlayFlag) {
                    if (mResBufferingFlag) {
                        mMediaPlayer.pause();
                        PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_HIDE_INFO, 2);
                    }
                } else {
                    mMediaPlayer.pause();
                }
            }
        });
    }

    private boolean addTrackToArray(String fileName, String savePath, int trackNum, String url){
        if (fileName == null) {
            return false;
        }
        if (mTrackArray == null) {
            mTrackArray = new JSONArray();
        }
        // A lone track gets its start from the file name and -1 for end and duration;
        // startSelfLearning fills those from the script length.
        if (trackNum == 1) {
            long startTime =  parseAndGetStartTime(fileName);
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("startTime", startTime);
                jSONObject.put("endTime", -1);
                jSONObject.put("duration", -1);
                jSONObject.put("savePath", savePath);
                if (url.contains("http://")||url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                    jSONObject.put("url", url);
                } else {
                    jSONObject.put("url", MyApplication.getInstance().getConfig().downloadUrl + url);
                }
                mTrackArray.put(jSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Names split on "_" need at least four parts: part 1 is the start and part 2 the end.
            // Example: "t_1000_61000_x.mp4" gives start 1000, end 61000, duration 60000.
            String[] ss = fileName.split("_");
            if (ss.length < 4) {
                return false;
            }
            long startTime = Long.valueOf(ss[1]);
            long endTime = Long.valueOf(ss[2]);
            long duration = endTime - startTime;
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("startTime", startTime);
                jSONObject.put("endTime", endTime);
                jSONObject.put("duration", duration);
                jSONObject.put("savePath", savePath);
                if (url.contains("http://")||url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                    jSONObject.put("url", url);
                } else {
                    jSONObject.put("url", MyApplication.getInstance().getConfig().downloadUrl + url);
                }
                mTrackArray.put(jSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Only for records with source 0, more than one track and script version 2.1. It makes tracks
     * back to back: each start becomes the neighbouring track's end and its end moves by the same
     * amount, keeping its length.
     */
    private void resetTrackArrary(){
        if (mRecordInfo == null) {
            return;
        }
        if (mRecordInfo.getSource() != 0) {
            return;
        }
        if (mTrackArray == null || mTrackArray.length() <= 1){
            return;
        }
        if (TextUtils.isEmpty(mScriptVer) || (!mScriptVer.equals("2.1"))){
            return;
        }
        try {
            long startTime = mTrackArray.getJSONObject(0).getLong("startTime");
            long endTime = mTrackArray.getJSONObject(mTrackArray.length() - 1).getLong("startTime");
            // getRecordInfo adds tracks last to first, so the first and last start times show
            // which order the array has and which direction to walk.
            boolean isOrdered = startTime > endTime?false:true;
            if ( isOrdered) {
                for (int i = 1; i < mTrackArray.length(); i++) {
                    JSONObject curJSONObject = mTrackArray.getJSONObject(i - 1);
                    JSONObject preJSONObject = mTrackArray.getJSONObject(i);
                    long curEndTime = curJSONObject.getLong("endTime");
                    long preStartTime = preJSONObject.getLong("startTime");
                    long preEndTime = preJSONObject.getLong("endTime");
                    String path = preJSONObject.getString("savePath");
                    String url = preJSONObject.getString("url");

                    // Example in ascending order: track 0 ends at 60000 and track 1 runs
                    // 65000-125000, so track 1 becomes 60000-120000 with duration 60000. Running
                    // it again changes nothing, because each start already equals the previous
                    // end.
                    preJSONObject.put("startTime", curEndTime);
                    preJSONObject.put("endTime", preEndTime - (preStartTime - curEndTime));
                    preJSONObject.put("duration", preEndTime - preStartTime);
                    preJSONObject.put("savePath", path);
                    preJSONObject.put("url", url);
                    mTrackArray.put(i, preJSONObject);
                }
            } else {
                for (int i = mTrackArray.length() - 2; i >= 0; i--) {
                    JSONObject curJSONObject = mTrackArray.getJSONObject(i + 1);
                    JSONObject preJSONObject = mTrackArray.getJSONObject(i);
                    long curEndTime = curJSONObject.getLong("endTime");
                    long preStartTime = preJSONObject.getLong("startTime");
                    long preEndTime = preJSONObject.getLong("endTime");
                    String path = preJSONObject.getString("savePath");
                    String url = preJSONObject.getString("url");

                    preJSONObject.put("startTime", curEndTime);
                    preJSONObject.put("endTime", preEndTime - (preStartTime - curEndTime));
                    preJSONObject.put("duration", preEndTime - preStartTime);
                    preJSONObject.put("savePath", path);
                    preJSONObject.put("url", url);
                    mTrackArray.put(i, preJSONObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays from the lecture's own script and source list, without tracks. Background music is
     * marked checked because no audio id is loaded on this path. An empty script closes the
     * screen.
     */
    private void readyRecord() {
        mSourceList.clear();
        mSourceList.addAll(teachLecture.getSourceList());
        String script = teachLecture.getScript();
        if (script == null || script.trim().isEmpty()) {
            ToastUtil.showToast(mContext, "讲座信息不完整，无法播放");
            finish();
            return;
        }
        checkAndDownloadScript(script);
        synPlay.setmStudentSourceList(mSourceList);
        mSelfLearningIncludeTrack = false;
        isCheckBgMusicPlay = true;

        // Downloads may run on Wi-Fi or when the user allowed mobile data; otherwise the Wi-Fi
        // hint is shown and the user starts downloads from it.
        if (SystemUtil.getNetworkType(this) == ConnectivityManager.TYPE_WIFI
                  || SPUtils.get("is_allow_use_mobile_network", false)) {
            isWifi = true;
        } else {
            mUserWifiFl.setVisibility(View.VISIBLE);
            isWifi = false;
        }
    }

    /**
     * Returns part 1 of an "_"-separated name, for example "a_5000_b_c" gives 5000, or 0 when
     * there are fewer than four parts.
     */
    private long parseAndGetStartTime(String trackFileName) {
        String[] ss = trackFileName.split("_");
        if (ss.length < 4) {
            return 0;
        }
        return Long.valueOf(ss[1]);
    }

    /**
     * Saves the script under mSavePath in the "-1000" folder, named after the last path segment of
     * url.
     */
    private void checkAndDownloadScript(String url) {
        if (url == null || url.trim().equals("")) {
            return;
        }
        if (url.substring(0, 4).equals("http")) {
            url = url.substring(url.indexOf("u"));
        }

        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String saveDir = mSavePath + String.valueOf(-1000) + File.separator;
        mScriptFilePath = saveDir + fileName;
        // A cached script that parses is reported as downloaded at once; one that does not parse
        // falls through and is downloaded again over the same path.
        if (FileUtil.isExist(mScriptFilePath)) {
            if (parseScriptTxt(FileUtil.readFile(mScriptFilePath))) {
                Log.e(TAG, " script existed");
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
                return;
            }
        } else {
            FileUtil.createFileDir(saveDir);
        }
        // URLs on the OSS host go through OssService and others through SimpleDownloader; both
        // report back through onDownloadSuccess or onDownloadFailed, which post the script
        // messages.
        if (url.contains("oss-cn-hangzhou.aliyuncs.com")) {
            OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils.getBucket(url),
                    StringUtils.getObjectKey(url), mScriptFilePath, this);
        } else {
            if (!url.contains("http://")) {
                url = MyApplication.getInstance().getConfig().downloadUrl + url;
            }
            Log.e(TAG, " download script " + url);
            mScriptDownloader = new SimpleDownloader(url, mScriptFilePath, this);
            mScriptDownloader.start();
        }
    }

    /** 获取课件信息 */
    private void getSource() {
        StringJsonArrayRequest<LectureSource> request;
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("lectureId", String.valueOf(mLectureId));

        request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                }


                , new StringJsonArrayRequest.Listener<LectureSource>() {

                    @Override
                    public void onResponse(ArrayResult<LectureSource> result) {
                        if (Result.defaultParser(LiveCheckActivity
                                .this, result, true)) {
                            if (result.getData() != null) {
                                // The list is replaced rather than appended, so a repeated
                                // response does not duplicate sources.
                                mSourceList.clear();
                                mSourceList.addAll(result.getData());
                                getRecordInfo();
                            }
                        }
                    }
                },

                LectureSource.class,

                map);

        addDefaultRequest(request);
    }

    /** 获取录制讲座接口 */
    private void getRecordInfo() {
        StringJsonObjectRequest<RecordInfoResult> request;
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("liveId", mCurLiveId);
        map.put("quizFlag", "1");

        request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().RECORD_INFO,

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                }
                ,

                new StringJsonObjectRequest.Listener<RecordInfoResult>() {

                    @Override
                    public void onResponse(ObjectResult<RecordInfoResult> result) {
                        if (Result.defaultParser(mContext, result, true)) {
                            if (result != null) {
                                if (result.getData() == null) {
                                    ToastUtil.showToast(mContext, R.string.fanhui_null);
                                } else {
                                    mRecordInfo = result.getData();
                                    mAudioId = mRecordInfo.getAudioId();
                                    // A stored volume of 0 means the default of 50, later applied
                                    // as 50 / 100 = 0.5.
                                    if (mRecordInfo.getVolume() == 0) {
                                        mVolume = 50;
                                    } else {
                                        mVolume = mRecordInfo.getVolume();
                                    }
                                    // Without background audio the music check counts as done, so
                                    // startSelfLearning is not blocked.
                                    if (mAudioId > 0) {
                                        checkBgMusicDownload();
                                    } else {
                                        isCheckBgMusicPlay = true;
                                    }

                                    String script = result.getData().getScript();
                                    if (script != null && !script.isEmpty()) {
                                        checkAndDownloadScript(script);
                                    }
                                    //获取讲座录制相关文件
                                    if ((result.getData().getTracks() != null) && result.getData().getTracks().size() != 0) {
                                        List<String> listTracks = result.getData().getTracks();
                                        String fileName;
                                        // 虚拟id从 -2000 开始
                                        for (int i = listTracks.size() - 1; i >= 0; i--) {
                                            String trackUrl = listTracks.get(i);
                                            if (trackUrl == null || trackUrl.trim().equals("")
                                            || !trackUrl.contains("/") || !trackUrl.contains(".")) {
                                                continue;
                                            }
                                                fileName = trackUrl.substring(trackUrl.lastIndexOf("/") + 1);
                                                String savePath = mSavePath + String.valueOf(-2000) + File.separator + fileName;
                                                LectureSource source = new LectureSource();
                                                source.setId(-2000);
                                                source.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                                                source.setPage(1);
                                                // Order is -2000 minus the index, for example index
                                                // 2 gives -2002. Only index 0 carries the record's
                                                // total track size.
                                                source.setOrder(-2000 - i);
                                                if (i == 0){
                                                    source.setSize(result.getData().getTrackSize());
                                                }else {
                                                    source.setSize(0);
                                                }
                                                source.setPublishurl(trackUrl);
                                                source.setSourceurl(trackUrl);
                                                source.setName(trackUrl.substring(trackUrl.lastIndexOf("/") + 1, trackUrl.lastIndexOf(".")));
                                                source.setType(ResourceType.TRACK);
                                                mSourceList.add(source);
                                                // The track count is passed as trackNum, so a
                                                // single-track record takes addTrackToArray's
                                                // start-time-only branch.
                                                if (!addTrackToArray(fileName, savePath, listTracks.size(), trackUrl)){
                                                    addTrackToArray(fileName, savePath, listTracks.size(), trackUrl);
                                                }
                                                mSelfLearningIncludeTrack = true;
                                        }
                                    } else {
                                        mSelfLearningIncludeTrack = false;
                                    }

                                    // Runs after tracks are added; parseScriptTxt calls it too, so
                                    // whichever of script and tracks arrives second triggers the
                                    // adjustment.
                                    resetTrackArrary();

                                    // synPlay gets the list with the track sources included.
                                    synPlay.prepareSourceList(mSourceList);

                                    // 非WiFi且未允许使用移动网络时提示
                                    if (SystemUtil.getNetworkType(LiveCheckActivity.this) != ConnectivityManager.TYPE_WIFI
                                            && !SPUtils.get("is_allow_use_mobile_network", false)) {

                                        mUserWifiFl.setVisibility(View.VISIBLE);
                                        isWifi = false;
                                    } else {
                                        isWifi = true;
                                    }
                                    try {
                                        // takeQuizList is a JSON object that seeds mQuizJson with
                                        // per-exam flags.
                                        if (!TextUtils.isEmpty(result.getData().getTakeQuizList()))
                                            mQuizJson = new JSONObject(result.getData().getTakeQuizList());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                },

                RecordInfoResult.class,

                map);

        addDefaultRequest(request);

    }

    /**
     * Binds the replay views, shows the cover and sizes the player frame to 16:9 of the screen
     * width; mSourceList is created here, so this must run before any source response arrives.
     */
    private void initPlayView() {
        mFullIV = (ImageView) this.findViewById(R.id.iv_live_room_gridview_img);
        mPhotoIV = (ImageView) this.findViewById(R.id.iv_live_room_img);

        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
            String fullptCoverUrl = StringUtils.getFullUrl(mLectureCoverUrl);
            ImageLoader.getInstance().displayImage(fullptCoverUrl, mPhotoIV);
        } else {
            ImageLoader.getInstance().displayImage("drawable://2131166086", mPhotoIV);
        }

        mVideoView = (MyVideoView) findViewById(R.id.video_live_room);

        mQuestionDetails = (QuestionDetails) this.findViewById(R.id.question_live_room);

        // 启动
        mStartBtn = (ImageButton) this.findViewById(R.id.start_selflearning);
        // 初始播放器
        mPlayerBar = (SelfLearningPlayerBarView) this.findViewById(R.id.player_bar);
        mPlayerBar.hideScreenView();

        mBufferingLl = (LinearLayout) this.findViewById(R.id.buffering_prompt);

        mErrorLayout = (FrameLayout)this.findViewById(R.id.fl_error);
        mErrorContentTv = (TextView)this.findViewById(R.id.tv_error_content);

        mRlLecturerInfo = (RelativeLayout) this.findViewById(R.id.rl_lecturer_info);
        mFlSelflearning = (FrameLayout) this.findViewById(R.id.fl_selflearning);
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFlSelflearning.getLayoutParams();
        params.width = mScreenwidth;
        params.height = params.width * 9 / 16;
        mFlSelflearning.setLayoutParams(params);
        mPlayRetry = (Button) findViewById(R.id.btn_play_retry);
        mPlayerBar.setPlayerBarListener(this);

        mFullIV.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
        mFlSelflearning.setOnClickListener(this);
        mQuestionDetails.setQuestionClickListener(this);
        mPlayRetry.setOnClickListener(this);
        mSourceList = new ArrayList<>();
    }

    /** 自主学习脚本下载完成 */
    @Override
    public void onDownloadSuccess(String url, String savePath) {
        // 脚本下载完成
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
    }

    @Override
    public void onDownloadProgress(String url, int progress) {

    }

    @Override
    public void onDownloadFailed(String url, String desc) {
        // 脚本下载失败，删除脚本文件
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DL_FAILED));
    }

    /**
     * 二分查找播放时间对应的脚本位置
     */
    private int locateResPositionRecursive(long playTime, int startPos, int endPos) {
        // Binary search for the line whose interval [time[i], time[i+1]) contains playTime;
        // returns -1 for an invalid range.
        if (startPos < 0 || endPos >= jsonArray.length() || startPos > endPos) {
            return -1;
        }
        // A one-element range returns its index even when playTime lies past it, so a time at or
        // after the last line maps to the last line.
        if (startPos == endPos) {
            return startPos;
        }
        // Example: times [0, 1000, 3000, 7000] and playTime 2500 give mid 1, and 1000 <= 2500 <
        // 3000 returns 1. Since startPos < endPos here, mid + 1 never passes endPos.
        int mid = (startPos + endPos) >> 1;
        try {
            long startTime = jsonArray.getJSONObject(mid).getLong("time");
            long endTime = jsonArray.getJSONObject(mid + 1).getLong("time");
            if (playTime >= startTime && playTime < endTime) {
                return mid;
            } else if (playTime < startTime) {
                return locateResPositionRecursive(playTime, startPos, mid - 1);
            } else {
                return locateResPositionRecursive(playTime, mid + 1, endPos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * 更新资源数据（自主学习进度改变时需要调整position）
     */
    private int locateResource(int pos, boolean bStart) {
        if (jsonArray == null) {
            return pos;
        }
        try {
            // 找出时间点对应的脚本行
            long delt = jsonArray.getJSONObject(0).getLong("time");
            // Progress is relative to the first line's time. Example: first time 5000 and progress
            // 12000 give script time 17000.
            long seekPlaytime = pos + delt;
            position = locateResPositionRecursive(seekPlaytime, 0, jsonArray.length() - 1);
            recordType = jsonArray.getJSONObject(position).getInt("type");
            if (recordType == 0) {
                mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
            } else {
                recordContent = jsonArray.getJSONObject(position).getString("content");
                Long lastEndTime = jsonArray.getJSONObject(position).getLong("time");

                // A quiz line that has not been dismissed pulls the seek back to its own start, so
                // the quiz shows and the returned progress jumps back to it.
                if (recordType == 4 && (mQuizJson == null || mQuizJson.isNull(recordContent) || mQuizJson.getBoolean(recordContent))) {
                    seekPlaytime= jsonArray.getJSONObject(position).getLong("time");
                    pos = Long.valueOf(seekPlaytime - delt).intValue();
                }
                // gap is how far into the located line the seek lands; synPlay.selectView receives
                // it for the selected resource.
                int gap = (int) (seekPlaytime - lastEndTime);
                doScriptReplay(recordType, recordContent, gap ,bStart);

                // 最后一行
                if (position == jsonArray.length() - 1) {
                    lastTime = seekPlaytime;
                    time = 0L;
                } else {
                    recordType = jsonArray.getJSONObject(position + 1).getInt("type");
                    recordContent = jsonArray.getJSONObject(position + 1).getString("content");
                    currentTime = jsonArray.getJSONObject(position + 1).getLong("time");
                    // The delay before the next line is measured from the seek point. Example:
                    // seek 17000 and next line at 20000 give 3000 ms.
                    time = currentTime - seekPlaytime;
                    position++;
                }
                // 播放中才发送下一条脚本消息
                if (bStart) {
                    Message message = mHandler.obtainMessage(MESSAGE_SCRIPT_REPLAY);
                    mHandler.sendMessageDelayed(message, time);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pos;
    }

    /**
     * 音轨播放seek
     */
    private void audioTrackSeek(int seekValue, boolean bStart) {
        if (mTrackArray == null || mTrackArray.length() == 0) {
            return;
        }
        try {
            long seekTime = 0;
            if (!mScriptVer.isEmpty() && mScriptVer.equals("2.1")) {
                long startDelt = mTrackArray.getJSONObject(0).getLong("startTime");
                // Example: version 2.1, first start 3000 and progress 10000 give seekTime 13000.
                seekTime = startDelt + seekValue;
            } else if (!mScriptVer.isEmpty() && mScriptVer.compareToIgnoreCase("2.0") >= 0) {
                seekTime = seekValue;
            } else {
                // 需要起始点值加上seekValue
                long delt = mTrackArray.getJSONObject(0).getLong("startTime");
                seekTime = delt + seekValue;
            }

            for (int index = 0; index < mTrackArray.length(); index++) {
                long mStartTime = mTrackArray.getJSONObject(index).getLong("startTime");
                long mEndTime = mTrackArray.getJSONObject(index).getLong("endTime");
                String savePath = mTrackArray.getJSONObject(index).getString("savePath");
                String url = mTrackArray.getJSONObject(index).getString("url");
                if (url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                    url = StringUtils.getCdnPath(url);
                }
                // 最后一段,且seekTime超过最后一段endTime
                if (seekTime >= mEndTime) {
                    if (index == mTrackArray.length() - 1) {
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

                // A seek into a gap before track index resets the player and, while playing,
                // schedules that track to start after the remaining gap, startTime minus seekTime.
                if (seekTime < mStartTime) {
                    mMediaPlayer.reset();
                    mCurTrackIndex = -1;
                    mNextTrackIndex = index;
                    mTrackPlayUrl = "";
                    mTrackSeekPosition = 0;
                    mTrackAutoPlayFlag = false;
                    mTrackPrepareFlag = false;
                    mTrackDelayProcessFlag = false;
                    mTrackMsgDelayTime = mStartTime - seekTime;
                    if (bStart) {
                        Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                        mHandler.sendMessageDelayed(message, mTrackMsgDelayTime);
                    }
                    return;
                } else if (seekTime >= mStartTime && seekTime < mEndTime) {
                    mTrackAutoPlayFlag = bStart;
                    mTrackSeekPosition = Long.valueOf(seekTime - mStartTime).intValue();
                    try {
                        if (mCurTrackIndex != index) {
                            mTrackPrepareFlag = false;
                            mTrackDelayProcessFlag = false;
                            mMediaPlayer.reset();
                            if (FileUtil.isExist(savePath)) {
                                Log.e(TAG, "trackPath" + savePath);
                                mTrackPlayUrl = savePath;
                                mMediaPlayer.setDataSource(savePath);
                            } else {
                                Log.e(TAG, "trackUrl" + url);
                                mTrackPlayUrl = url;
                                PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_SHOW_INFO, 2);
                                mMediaPlayer.setDataSource(url);
                            }
                            mMediaPlayer.prepareAsync();
                            mCurTrackIndex = index;
                        } else {
                            if (mTrackPrepareFlag) {
                                mTrackDelayProcessFlag = false;
                                mMediaPlayer.seekTo(mTrackSeekPosition);
                            } else {
                                mTrackDelayProcessFlag = true;
                                Log.e(TAG, ".........track not prepared");
                            }
                        }
                        if (index + 1 < mTrackArray.length()) {
                            mNextTrackIndex = index + 1;
                            // The next switch waits until the following track's start, measured
                            // from the seek point.
                            mTrackMsgDelayTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong("startTime") - seekTime;
                        } else {
                            mNextTrackIndex = -1;
                        }
                        if (mTrackAutoPlayFlag) {
                            Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                            mHandler.sendMessageDelayed(message, mTrackMsgDelayTime);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 回放一条脚本命令
     */
    private void doScriptReplay(int type, String content) {
        doScriptReplay(type, content , 0,true);
    }

    /**
     * Script line types: 3 switches page, 2 shows a question, 4 opens a quiz unless mQuizJson
     * marks it false, 1 and 0 do nothing here, and anything else is logged.
     */
    private void doScriptReplay(int type, String content, int gap, boolean bStart) {
        if (type == 3) {
            parseCommand(content, gap, bStart);
        } else if (type == 2) {
            parseQuestion(content);
        } else if (type == 4) {
            try {
                if (mQuizJson != null) {
                    if (mQuizJson.isNull(content) || mQuizJson.getBoolean(content))
                        parseTest(content);
                } else {
                    parseTest(content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 1 || type == 0) {
        } else {
            Log.e("mjnTypeError", String.valueOf(type));
        }
    }

    /**
     * 解析试题
     */
    private void parseTest(String examId) {
        if (!TextUtils.isEmpty(mExamId)&&mExamId.equals(examId))
            return;
        mExamId = examId;
        if (testWebDialog != null) {
            testWebDialog.removeHandler();
            testWebDialog.dimiss();
            testWebDialog = null;
        }
        testWebDialog = new TestWebDialog(this);
        String str_usertype;
        if (mLoginUser.isObserverFlag()) {
            str_usertype = "1";
        } else {
            str_usertype = "0";
        }
        String url = MyApplication.getInstance().getConfig().TEST_URL + "?examId=" + examId + "&" + "userId="
                + mLoginUser.getUserId() + "&" + "appId=1" + "&userName=" + Uri.encode(getUserName()) + "&" + "observerFlag=" + str_usertype;
        testWebDialog.setContent(url, examId);
        testWebDialog.showDialog();
        testWebDialog.setDialogListener(this);
    }

    /**
     * 解析切换页面命令
     */
    private void parseCommand(String content, int gap, boolean bStart) {
        if (content == null) {
            return;
        }
        // A page switch replaces any question panel that a type 2 line left visible.
        mQuestionDetails.setVisibility(View.GONE);
        Map<String, String> map = null;
        String srcId = null;
        String srcUrl = null;
        if (mScriptVer.isEmpty() || mScriptVer.equals("2.1")) {
            int showSrcId = Integer.parseInt((content.split("@"))[0]);
            int showPage = Integer.parseInt((content.split("@"))[1]);
            map = synPlay.getLectureResourceUrl(showSrcId - 1, showPage);
        } else {
            int showSrcId = Integer.parseInt((content.split("@"))[0]);
            int showPage = Integer.parseInt((content.split("@"))[1]);
            map = synPlay.getLectureResourceUrlEx(showSrcId, showPage);
        }

        if (map != null) {
            srcId = map.get("resSubPath");
            srcUrl = map.get("resUrl");
        }
        // With no matching resource, null id and url are still passed to selectView.
        synPlay.selectView(srcId, srcUrl, gap, bStart, false, mHandler);
    }

    /**
     * 解析推送问题命令
     */
    private void parseQuestion(String content) {
        if (content == null) {
            return;
        }
        Gson gson = new Gson();
        // Question lines carry a LectureQuestion serialized as JSON.
        LectureQuestion question = gson.fromJson(content, LectureQuestion.class);
        setQuestion(question);
    }

    /**
     * 在自主学习开始界面，已经解析过脚本文件 return true;
     */
    private boolean parseScriptTxt(String content) {
        if (content == null || content.isEmpty()) {
            Log.e("parseScriptTxt()", " return false");
            return false;
        }
        try {
            // script file is json format
            if (content.indexOf("{") == 0) {
                JSONObject jobject = new JSONObject(content);
                mScriptVer = jobject.getString("ver");
                jsonArray = jobject.getJSONArray("script");
            } else {
                // script file is text format
                mScriptVer = "";
                jsonArray = new JSONArray(content);
            }
            // The version may now be 2.1, so the track adjustment is retried.
            resetTrackArrary();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 显示底部播放条
     */
    private void showBottomLayout() {
        if (mPlayerBar.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in);
            mPlayerBar.setAnimation(anim);
            mPlayerBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏底部播放条
     */
    private void hideBottomLayout() {
        if (mPlayerBar.getVisibility() != View.GONE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out);
            mPlayerBar.setAnimation(anim);
            mPlayerBar.setVisibility(View.GONE);
        }
    }

    /**
     * 判断个人简介textview是否展开
     */
    private boolean isCircleIntroduceEllipsized(int totalWordsNum) {
        Layout layout = mLectureAboutTv.getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            if (lineCount < CONTENT_DEFAULT_MAX_LINES) {
                return false;
            }
            if (totalWordsNum > layout.getLineEnd(CONTENT_DEFAULT_MAX_LINES - 1)) {
                return true;
            }
        }
        return false;
    }

    private void clearNoOperationMsg() {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
    }

    /**
     * Replaces any pending hide request so the bar hides 5 s after the latest interaction.
     */
    private void delaySendNoOperationMsg() {
        //删除之前加入pending状态的消息
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
        Message message = mHandler.obtainMessage(MESSAGE_NO_OPERATION);
        mHandler.sendMessageDelayed(message, 5 * 1000);
    }

    /**
     * Loads line position and schedules it. When lastTime is still 0 it takes the line's own time,
     * so the first line fires with no delay.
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

    @Override
    public void onPlayerStart() {
        doStartSelflearning();
        mIsIOError = false;
    }

    /**
     * Returns false and shows a hint when the script is not parsed (asking for a re-parse), the
     * background music check is pending, the service is not bound, or state 5 finds missing
     * sources. Otherwise it starts script, tracks, music and downloads from the beginning.
     */
    private boolean startSelfLearning() {
        if (!mIsScriptParsed) {
            // 脚本解析未成功，不启动
            Toast.makeText(mContext, "自主学习相关资源未就绪，请稍后再试", Toast.LENGTH_LONG).show();
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
            return false;
        }
        if (!isCheckBgMusicPlay) {
            Toast.makeText(mContext, "自主学习相关资源未就绪，请稍后再试", Toast.LENGTH_LONG).show();
            return false;
        }

        if (mDownloadServiceBind && mDownloadService != null) {
        } else {
            ToastUtil.showToast(mContext, R.string.try_again);
            return false;
        }

        if (mState == 5 && isScriptSourceShort()) {
            mGoRecordDialog.showDialog();
            return false;
        }

        mStartBtn.setVisibility(View.GONE);
        mPlayerBar.setVisibility(View.VISIBLE);
        mIsSelfLearningStarted = true;

        // 过滤脚本未引用的资源
        checkDownloadSource();

        if (mDownloadService != null) {
            // A worker in thread state 3 or 4 is restarted, and the flag lets the download poll
            // stop it again off Wi-Fi.
            if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                isFirstThreadStateStop = true;
                mDownloadService.startWorkThread();
            }
        }
        downloadSource();
        int totalPlayTime = getLectureTotalTime();
        // A single track has no end from its file name. For versions 2.0 and up (not 2.1) its end
        // becomes the script length, keeping its start; older or empty versions run it from 0 to
        // the script length. 2.1 is left as built.
        if (mTrackArray != null && mTrackArray.length() == 1) {
            try {
                if (mScriptVer.isEmpty() || (!mScriptVer.equals("2.1"))) {
                    if (!mScriptVer.isEmpty() && mScriptVer.compareTo("2.0") >= 0) {
                        long startDelt = mTrackArray.getJSONObject(0).getLong("startTime");
                        mTrackArray.getJSONObject(0).put("endTime", totalPlayTime);
                        mTrackArray.getJSONObject(0).put("duration", totalPlayTime - startDelt);
                    } else {
                        mTrackArray.getJSONObject(0).put("startTime", 0);
                        mTrackArray.getJSONObject(0).put("endTime", totalPlayTime);
                        mTrackArray.getJSONObject(0).put("duration", totalPlayTime);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "...update mTrackArray failed");
            }
        }

        mPlayerBar.setProgressMax(totalPlayTime);
        mPlayerBar.setProgress(0);
        mPlayerBar.startPlayerBarTimer();
        position = 0;
        mPlayerBar.startPlayerBar();

        if (mAudioId > 0) {
            if (mBgMediaPlayer != null && isDownLoadBgMusic) {
                try {
                    mBgMediaPlayer.reset();
                    mBgMediaPlayer.setDataSource(Constants.RECORD_BG_MUSIC_PATH
                            + File.separator + mAudioId + ".mp3");
                    mBgMediaPlayer.setLooping(true);
                    mBgMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mBgMediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mBgMediaPlayer.start();
                // Volume is a percentage, for example 50 gives 0.5 on both channels.
                mBgMediaPlayer.setVolume(mVolume / 100f, mVolume / 100f);
            }
        }
        sendScriptReplayCmd();

        // 终端版本2.0 video 数组录制 start
        if (mSelfLearningIncludeTrack) {
            mNextTrackIndex = 0;
            mCurTrackIndex = -1;
            Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
            // 2.1, empty and older scripts start the first track at once; other versions from 2.0
            // up wait for the first track's start. Example: start 2000 delays it 2 s.
            if (!mScriptVer.isEmpty() && mScriptVer.equals("2.1")) {
                mHandler.sendMessage(message);
            } else if (!mScriptVer.isEmpty() && mScriptVer.compareTo("2.0") >= 0) {
                // 根据第一个序号的起始时间值播放
                if (mTrackArray != null && mTrackArray.length() > 0) {
                    long delt = 0;
                    try {
                        delt = mTrackArray.getJSONObject(0).getLong("startTime");
                    } catch (JSONException e) {
                    }
                    mHandler.sendMessageDelayed(message, delt);
                }
            } else {
                mHandler.sendMessage(message);
            }
        }
        // 终端版本2.0 video 数组录制 end
        delaySendNoOperationMsg();
        return true;
    }

    /**
     * 获取讲座总时长
     */
    private int getLectureTotalTime() {
        Long totalPlayTime = 0L;
        try {
            int count = jsonArray.length();
            if (count > 0) {
                Long startTime = jsonArray.getJSONObject(0).getLong("time");
                Long lastTime = jsonArray.getJSONObject(count - 1).getLong("time");
                totalPlayTime = lastTime - startTime;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return totalPlayTime.intValue();
    }

    /**
     * 移除脚本中未引用的资源
     */
    private void checkDownloadSource() {
        if (jsonArray == null || !mScriptVer.equals("2.0")) {
            return;
        }
        List<String> sourceIdList = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); index++) {
            try {
                String str = jsonArray.getJSONObject(index).getString("content");
                String[] ss = str.split("@");
                if (ss.length > 1) {
                    sourceIdList.add(ss[0]);
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        int cnt = mSourceList.size();
        // i advances only when an entry is kept, because remove shifts the following entries down.
        for (int i = 0; i < cnt; ) {
            boolean find = true;
            for (int j = 0; j < sourceIdList.size(); j++) {
                if (mSourceList.get(i).getType() == ResourceType.TRACK) {
                    find = false;
                    break;
                }

                if (mSourceList.get(i).getId() == Integer.parseInt(sourceIdList.get(j))) {
                    find = false;
                    break;
                }
            }
            if (find) {
                mSourceList.remove(i);
                cnt--;
            } else {
                i++;
            }
        }
        synPlay.prepareSourceList(mSourceList);
    }

    /**
     * 脚本引用的资源是否有缺失
     */
    private boolean isScriptSourceShort() {
        if (jsonArray == null || !mScriptVer.equals("2.0")) {
            return false;
        }
        List<String> sourceIdList = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); index++) {
            try {
                String str = jsonArray.getJSONObject(index).getString("content");
                String[] ss = str.split("@");
                if (ss.length > 1) {
                    sourceIdList.add(ss[0]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < sourceIdList.size(); i++) {
            boolean finded = false;
            for (int j = 0; j < mSourceList.size(); j++){
                if (Integer.parseInt(sourceIdList.get(i)) == mSourceList.get(j).getId()){
                    finded = true;
                    break;
                }
            }
            if (finded == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开始下载课件资源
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
     * 暂停自主学习
     */
    private void doPauseSelflearning(boolean bPlayEnd) {
        mIsSelfLearningStarted = false;
        synPlay.resetVideoViewAutoPlayFlag();
        mTrackAutoPlayFlag = false;
        // 脚本回放
        mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);

        // 视频数组播放 video 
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
        delaySendNoOperationMsg();
    }

    /**
     * Background music calls act only when the record has an audio id.
     */
    private void startPlayBgMusic() {
        if (mAudioId > 0) {
            if (mBgMediaPlayer != null) {
                mBgMediaPlayer.start();
            }
        }
    }

    private void pausePalyBgMusic() {
        if (mAudioId > 0) {
            if (mBgMediaPlayer != null) {
                try {
                    if (mBgMediaPlayer.isPlaying()) {
                        mBgMediaPlayer.pause();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void stopPalyBgMusic() {
        if (mAudioId > 0) {
            if (mBgMediaPlayer != null) {
                try {
                    if (mBgMediaPlayer.isPlaying()) {
                        mBgMediaPlayer.stop();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses RECORD_BG_MUSIC_PATH/<audioId>.mp3; an existing file marks music ready. Otherwise an
     * empty file is created and downloaded over, and the check ends on either outcome while ready
     * becomes true only on success.
     */
    private void checkBgMusicDownload() {
        String bgPath = Constants.RECORD_BG_MUSIC_PATH
                + File.separator + mAudioId + ".mp3";
        File file = new File(bgPath);
        if (file.exists()) {
            isDownLoadBgMusic = true;
            isCheckBgMusicPlay = true;
        } else {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            SimpleDownloader downloader = new SimpleDownloader(
                    StringUtils.getFullUrl(mRecordInfo.getAudioUrl()),
                    bgPath, new SimpleDownloader.SimpleDownloaderListener() {
                @Override
                public void onDownloadSuccess(String url, String
                        savePath) {
                    isDownLoadBgMusic = true;
                    isCheckBgMusicPlay = true;
                }

                @Override
                public void onDownloadProgress(String url, int progress) {

                }

                @Override
                public void onDownloadFailed(String url, String
                        reason) {
                    isDownLoadBgMusic = false;
                    isCheckBgMusicPlay = true;
                }
            });
            downloader.start();
        }
    }

    /**
     * Shows one courseware source: type 3 as paged images, type 1 as a single centred image, type
     * 2 in the WebView. Earlier content and any full-screen video are cleared first.
     */
    private void playFile() {
        if (customView != null) {
            hideCustomView();
        }
        webView.loadUrl("about:blank");
        this.mPictureIv.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(null, this.mPictureIv);
        if (sourceBean.getType() == 3) {
            this.mPictureIv.setVisibility(View.VISIBLE);
            mLastPageIv.setVisibility(View.VISIBLE);
            mNextPageIv.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(sourceBean.getSourceurl())) {
                // Page URL is the publish URL's folder, the page number and the original
                // extension. Example: ".../doc/1.png" at page 3 gives ".../doc/3.png".
                mPlayUrl = sourceBean.getPublishurl().substring(0, sourceBean.getPublishurl().lastIndexOf("/")) + File.separator + pageNum
                        + sourceBean.getPublishurl().substring(sourceBean.getPublishurl().lastIndexOf("."));
                String fullPtCoverUrl = StringUtils.getFullUrl(mPlayUrl);
                ImageLoader.getInstance().displayImage(fullPtCoverUrl, this.mPictureIv);
            }
        } else if (sourceBean.getType() == 1) {
            this.mPictureIv.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            mLastPageIv.setVisibility(View.GONE);
            mNextPageIv.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(sourceBean.getSourceurl())) {
                this.mPictureIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                String fullPtCoverUrl = StringUtils.getFullUrl(sourceBean.getSourceurl());
                ImageLoader.getInstance().displayImage(fullPtCoverUrl, this.mPictureIv);

            }
        } else if (sourceBean.getType() == 2) {
            webView.setVisibility(View.VISIBLE);
            this.mPictureIv.setVisibility(View.GONE);
            mLastPageIv.setVisibility(View.GONE);
            mNextPageIv.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(sourceBean.getSourceurl())) {
                // URLs on the OSS host are loaded through the CDN path; others are expanded with
                // StringUtils.getFullUrl.
                if (sourceBean.getSourceurl().contains("oss-cn-hangzhou.aliyuncs.com")) {
                    String cdnPath = StringUtils.getCdnPath(sourceBean.getSourceurl());
                    webView.loadUrl(cdnPath);
                } else {
                    String fullPtCoverUrl = StringUtils.getFullUrl(sourceBean.getSourceurl());
                    webView.loadUrl(fullPtCoverUrl);
                }
            }
        }
    }

    /**
     * Opens the attachment preview at the tapped position with the full attachment list.
     */
    @Override
    public void onOpenSource(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("lectureSources", mExtendSourceList);
        bundle.putInt("position", position);
        bundle.putBoolean("isNeedListener", false);
        startActivity(new Intent(mContext, DocumentsPreviewActivity.class).putExtras(bundle));
    }

    /**
     * 绑定资源下载服务
     */
    private void bindResDownloadService() {
        // bindService's return value marks the binding, so unbindResDownloadService only unbinds a
        // binding that succeeded.
        if (!mDownloadServiceBind) {
            Intent intent = new Intent()
                    .setClass(mContext, DownloadSourceService.class);
            mDownloadServiceBind = mContext
                    .bindService(intent, mDownloadResServiceConnection,
                            Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 释放资源下载服务
     */
    private void unbindResDownloadService() {
        if (mDownloadServiceBind) {
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Turns on download reminders once connected; the btn_play handler and a finished
            // download turn them off.
            mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
            mDownloadService.setNeedRemind(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }
    };

    /**
     * 发送资源下载完成检测消息
     */
    private void sendResDownloadCheckMsg() {
        Message message = mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS_CEHCK);
        mHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * 清除资源下载完成检测消息
     */
    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(MSG_DOWNLOAD_PROGRESS_CEHCK)) {
            mHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_CEHCK);
        }
    }

    @Override
    protected void onDestroy() {
        // Replay screens, or any screen that registered the receiver, get the full release; others
        // only release the two players.
        if (mState == 1 || mState == 5 || isRegisterReceiver) {
            releaseActivity();
        } else {
            mMediaPlayer.release();
            mBgMediaPlayer.release();
        }
        if (testWebDialog != null) {
            testWebDialog.removeHandler();
        }
        if (webView != null) {
            try {
                // The WebView is detached from its parent and stopped before destroy.
                if (webView.getParent() != null)
                    ((ViewGroup) webView.getParent()).removeView(webView);
                webView.stopLoading();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Cancels the script download, stops and releases both players, suspends synPlay's task,
     * clears pending replay messages, unbinds the service and unregisters the receiver before
     * releasing synPlay.
     */
    private void releaseActivity() {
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
        synPlay.suspendCurrentTask();

        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
        }
        unbindResDownloadService();
        if (isRegisterReceiver) {
            isRegisterReceiver = false;
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (synPlay != null) {
            synPlay.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without repeats mirrors the back button: finish directly for state 1 with track
        // flag 0, otherwise notify the server first.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (mState == 1 && mTrackFlag == 0) {
                finish();
            } else {
                setQuitSelfStudy(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPlayerStop(int position, boolean playEnd) {
        // playEnd is stored so a later MESSAGE_STATE resume does not restart a finished replay.
        mIsSelfLearningPlayEnd = playEnd;
        doPauseSelflearning(playEnd);
    }

    /**
     * 拖动progress bar时(需要更改position,和显示的字幕)
     */
    @Override
    public void onStartTrackingTouch(int curProgress) {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
    }

    /**
     * 拖动progress bar时(需要更改position,和显示的字幕)
     */
    @Override
    public int onStopTrackingTouch(int curProgress, boolean touchEnd) {
        // touchEnd means the user dragged to the end and playback finishes. Otherwise both
        // buffering flags are set and two MESSAGE_HIDE_INFO messages re-seek script and tracks to
        // curProgress, which is returned unchanged.
        mPlayerBar.stopPlayerBarTimer();
        pausePalyBgMusic();
        mIsSelfLearningPlayEnd = touchEnd;
        if (touchEnd) {
            mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
        } else {
            mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
            mResBufferingFlag = true;
            mTrackBufferingFlag = true;
            PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_HIDE_INFO, 1);
            PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_HIDE_INFO, 2);
            delaySendNoOperationMsg();
        }
        return curProgress;
    }


    /**
     * 讲座列表适配器：课件自定义
     */
    private class MySimpleAdapter extends SimpleAdapter {
        /**
         * Highlights the row at mChoiceNum in green with a green icon and draws the rest in gray.
         */
        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                               int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(R.id.tv_courseware_name);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_check_play);
            // 更改选中行的文字颜色和图标
            if (mChoiceNum == position) {
                tv.setTextColor(getResources().getColor(R.color.app_default_green));
                imageView.setImageResource(R.drawable.check_play_green);
            } else {
                tv.setTextColor(getResources().getColor(R.color.gray_text_color_43));
                imageView.setImageResource(R.drawable.check_play_gray);
            }
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same exit rule as the back key.
            case R.id.lv_img_btn_left:  //返回
                if (mState == 1 && mTrackFlag == 0) {
                    finish();
                } else {
                    setQuitSelfStudy(0);
                }
                break;
            case R.id.rl_check_state:   //查看审核状态
                // The result is handled in onActivityResult, where a deleted lecture closes this
                // screen.
                startActivityForResult(new Intent(this, ReviewStatusActivity.class)
                        .putExtra("lectureId", mLectureId)
                        .putExtra("coverurl", teachLecture.getCoverurl())
                        .putExtra("lecturename", teachLecture.getName())
                        .putExtra("tagname", teachLecture.getTagname())
                        .putExtra("startTime", teachLecture.getStarttime())
                        .putExtra("endTime", teachLecture.getEndtime())
                        .putExtra("state", teachLecture.getState())
                        .putExtra("liveId", String.valueOf(teachLecture.getLiveId())), REQUEST_CODE_REVIEW);
                break;
            case R.id.lv_img_share_right:  //编辑
                startActivityForResult(new Intent(this, CreateLiveActivity.class)
                        .putExtra("lectureId", mLectureId)
                        .putExtra("state", mState), REQUEST_CODE_EDIT);
                break;
            case R.id.iv_last_page:     //打开上一页
                // Pages run from 1 to sourceBean.getPage(); the buttons stop at either end with a
                // hint.
                if (pageNum == 1) {
                    ToastUtil.showToast(this, "当前已是第一页");
                    return;
                }

                --pageNum;

                mPlayUrl = sourceBean.getPublishurl().substring(0, sourceBean.getPublishurl().lastIndexOf("/")) + File.separator + pageNum
                        + sourceBean.getPublishurl().substring(sourceBean.getPublishurl().lastIndexOf("."));
                String fullPtCoverUrl = StringUtils.getFullUrl(mPlayUrl);
                ImageLoader.getInstance().displayImage(fullPtCoverUrl, this.mPictureIv);
                break;
            case R.id.iv_next_page:     //打开下一页
                if (pageNum == sourceBean.getPage()) {
                    ToastUtil.showToast(this, "当前已是最后一页");
                    return;
                }

                ++pageNum;

                mPlayUrl = sourceBean.getPublishurl().substring(0, sourceBean.getPublishurl().lastIndexOf("/")) + File.separator + pageNum
                        + sourceBean.getPublishurl().substring(sourceBean.getPublishurl().lastIndexOf("."));
                String fullPtCoverUrl1 = StringUtils.getFullUrl(mPlayUrl);
                ImageLoader.getInstance().displayImage(fullPtCoverUrl1, this.mPictureIv);
                break;
            case R.id.iv_live_room_gridview_img:
            case R.id.iv_full_screen_gridview_img:
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_down);
                mFullIV.setAnimation(anim);
                mFullIV.setVisibility(View.GONE);
                break;
            case R.id.fl_selflearning:  //自学习播放器界面
                showHideTopAndBottomLayout();
                break;
            case R.id.start_selflearning:   //开始自学习
                // startSelfLearning already sets these on success; they are repeated here.
                if (startSelfLearning()) {
                    mStartBtn.setVisibility(View.GONE);
                    mPlayerBar.setVisibility(View.VISIBLE);
                    mIsSelfLearningStarted = true;
                }
                break;
            // The user accepts mobile data: reminders are switched off, a stopped worker is
            // restarted, downloads start, and replay starts or resumes.
            case R.id.btn_play:

                if (mDownloadServiceBind && mDownloadService != null) {
                } else {
                    ToastUtil.showToast(mContext, R.string.try_again);
                    return;
                }

                mDownloadService.setNeedRemind(false);
                //判断是否开启资源下载线程，如果没有开启，恢复开启
                if (mDownloadService != null){
                    if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                        isFirstThreadStateStop = true;
                        mDownloadService.startWorkThread();
                    }
                }

                mUserWifiFl.setVisibility(View.GONE);
                if (!isDownloadSourceStarted) {
                    checkDownloadSource();
                    downloadSource();
                }

                if (mStartBtn.getVisibility() == View.VISIBLE) {
                    if (startSelfLearning()) {
                        mStartBtn.setVisibility(View.GONE);
                        mPlayerBar.setVisibility(View.VISIBLE);
                        mIsSelfLearningStarted = true;
                    }
                } else {
                    doStartSelflearning();
                }

                break;
            case R.id.btn_play_retry:
                playRetry();
                break;
            // Expanding removes the line limit; collapsing restores CONTENT_DEFAULT_MAX_LINES.
            case R.id.ll_spread:    //简介展开
                //根据textview设置LinearLayout点击之后状态 并且展开textview
                mLectureAboutTv.setMaxLines(Integer.MAX_VALUE);
                mLectureAboutTv.requestLayout();
                mSpreadLL.setVisibility(View.GONE);
                mShrinkLL.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_shrink:    //简介收起
                mLectureAboutTv.setMaxLines(CONTENT_DEFAULT_MAX_LINES);
                mLectureAboutTv.requestLayout();
                mShrinkLL.setVisibility(View.GONE);
                mSpreadLL.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_refuse:    //拒绝
                showRefuseDialog();
                break;
            case R.id.tv_pass:  //通过
                showPassDialog();
                break;
            case R.id.tv_publish_lecture:   //发布讲座
                // State 5 may publish only with a parsed script that has all its sources;
                // otherwise it asks for a re-parse or offers the recording screen.
                if (mState == 5) {
                    if (!mIsScriptParsed) {
                        // 脚本解析未成功，不启动
                        Toast.makeText(mContext, "自主学习相关资源未就绪，请稍后再试", Toast.LENGTH_LONG).show();
                        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
                        return;
                    }
                    if (isScriptSourceShort()){
                        mGoRecordDialog.showDialog();
                        return;
                    }
                }

                mPlayerBar.doPlayerBarStop();
                pausePalyBgMusic();
                Intent intent1 =  new Intent(this, PublishDetailActivity.class);
                intent1.putExtra("lectureId", mLectureId);
                intent1.putExtra("coverurl", teachLecture.getCoverurl());
                intent1.putExtra("lecturename", teachLecture.getName());
                intent1.putExtra("tagname", teachLecture.getTagname());
                intent1.putExtra("circleId", mCircleId);
                intent1.putExtra("circleMsg", mCircleMsg);
                intent1.putExtra("publishType", 1);
                intent1.putExtra("liveId", mCurLiveId);
                startActivityForResult(intent1, REQUEST_CODE_LECTURE);
                break;
            case R.id.tv_edit_record:   //前往录制
                mPlayerBar.doPlayerBarStop();
                pausePalyBgMusic();
                startActivityForResult(new Intent(this, RecordLectureActivity.class)
                        .putExtra("lectureId", mLectureId)
                        .putExtra("lectureName", teachLecture.getName())
                        .putExtra("liveId", teachLecture.getLiveId())
                        .putExtra("state", mState), RECORD_CODE_LECTURE);
                break;
            case R.id.tv_publish_selflearning:  //发布自学习
                PointDialog dialog = new PointDialog(this);
                dialog.setContent("是否确定发布自主学习");
                dialog.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        if (mIsReturnLecture){
                            Intent intent =  new Intent(LiveCheckActivity.this, PublishDetailActivity.class);
                            intent.putExtra("lectureId", mLectureId);
                            intent.putExtra("coverurl", teachLecture.getCoverurl());
                            intent.putExtra("lecturename", teachLecture.getName());
                            intent.putExtra("tagname", teachLecture.getTagname());
                            intent.putExtra("circleId", mCircleId);
                            intent.putExtra("circleMsg", mCircleMsg);
                            intent.putExtra("publishType", 1);
                            intent.putExtra("liveId", mCurLiveId);
                            startActivityForResult(intent, REQUEST_CODE_LECTURE);
                        }else {
                            publishSlef();
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
                dialog.showDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Needs an active network. Setting both buffering flags and sending two MESSAGE_HIDE_INFO
     * messages re-runs the resume path at the current progress.
     */
    private void playRetry() {
        if (!MyApplication.getInstance().isNetworkActive()) {
            ToastUtil.showErrorNet(mContext);
            return;
        }
        mErrorLayout.setVisibility(View.GONE);
        mResBufferingFlag = true;
        mTrackBufferingFlag = true;
        PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_HIDE_INFO, 1);
        PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_HIDE_INFO, 2);
        delaySendNoOperationMsg();
    }

    /**
     * Starts or resumes through the same two-flag handshake, so the handler relocates script and
     * tracks before playing.
     */
    private void doStartSelflearning() {
        mIsSelfLearningStarted = true;
        mResBufferingFlag = true;
        mTrackBufferingFlag = true;
        PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_HIDE_INFO, 1);
        PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_HIDE_INFO, 2);
        delaySendNoOperationMsg();
    }

    /**
     * Shows a pushed question in place of the cover and video, stopping any video; images are set
     * only when the question has them.
     */
    private void setQuestion(LectureQuestion lectureQuestion) {
        String questionTitle = lectureQuestion.getTitle();
        String questionInfo = lectureQuestion.getContent();
        String initiatorName = lectureQuestion.getUsername();
        String initiatorAvatar = String.valueOf(lectureQuestion.getUserId());
        Long questionPoseTime = lectureQuestion.getAsktime();

        mQuestionDetails.bindImgFullControl(mFullIV);
        mQuestionDetails.setVisibility(View.VISIBLE);
        mPhotoIV.setVisibility(View.GONE);
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        mVideoView.setVisibility(View.GONE);
        mQuestionDetails.setQuestionInitiatorAvatar(initiatorAvatar);
        mQuestionDetails.setQuestionTitle(questionTitle);
        mQuestionDetails.setQuestionInitiatorName(initiatorName);
        mQuestionDetails.setQuestionPoseTime(questionPoseTime);
        mQuestionDetails.setQuestionInfo(questionInfo);
        if (lectureQuestion.getImgurl() != null) {
            List<String> questionImgList = lectureQuestion.getImgurl();
            mQuestionDetails.setQuestionImgLL(questionImgList);
        }
    }

    @Override
    public void onQuestionClickListener() {
        showHideTopAndBottomLayout();
    }

    /**
     * 退出自学习
     */
    private void setQuitSelfStudy(final int flag) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("liveId", mCurLiveId);
        map.put("circleId", String.valueOf(mCircleId));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().QUIT_SELFSTUDY,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(mContext, R.string.net_exception);
                        if (flag != 0) {
                            Intent intent = new Intent();
                            intent.putExtra("flag", flag);
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                Result.defaultParser(mContext, result, true);
                if (flag != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("flag", flag);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }, Boolean.class, map));
    }

    private void setStatusBarVisibility(boolean bVisible) {
        // FLAG_FULLSCREEN is set to hide the status bar and cleared by passing 0 under the same
        // mask.
        int flag = bVisible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Black container for WebView full-screen video; it consumes every touch so nothing beneath
     * responds.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    @Override
    public void onRoll(int count) {
    }

    /**
     * Marks the exam false so the quiz is not shown again on later replay or seeks.
     */
    @Override
    public void onDismiss(String examId) {
        try {
            if (mQuizJson == null)
                mQuizJson = new JSONObject();
            mQuizJson.put(examId, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFaceVerify() {

    }

    @Override
    public void onFreeFinish() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private String getUserName() {
        return TextUtils.isEmpty(mLoginUser.getName()) ? mLoginUser.getNickName() : mLoginUser.getName();
    }

    /**
     * Resumes the WebView. The video view is told it is in the foreground and stays manually
     * paused unless replay is running.
     */
    @Override
    protected void onResume() {
        webView.resumeTimers();
        webView.onResume();
        if (mVideoView != null) {
            if (mVideoView.isPlaying() && mVideoView.getIsReOpen()) {
                mVideoView.surfaceDestroy();
            }
            mVideoView.setIsGoBackground(false);
            if (mIsSelfLearningStarted){
                mVideoView.manualPause(false);
            }else {
                mVideoView.manualPause(true);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        webView.pauseTimers();
        if (mVideoView != null) {
            mVideoView.setIsGoBackground(true);
        }
        super.onPause();
    }

    /**
     * Confirming sends checkFlag 1 with no remark.
     */
    private void showPassDialog() {
        PointDialog pointDialog = new PointDialog(this);
        pointDialog.setContent(getString(R.string.is_sure_check));
        pointDialog.showDialog();
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                checkLecture(null, 1);
            }

            @Override
            public void onCancelClick() {
            }
        });
    }

    /**
     * 审核讲座
     *
     * @param remark 拒绝理由
     * @param flag   审核标记，1通过2拒绝
     */
    private void checkLecture(final String remark, final int flag) {
        // Only a refusal (flag 2) sends the remark.
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("lectureId", String.valueOf(mLectureId));
        map.put("checkFlag", String.valueOf(flag));
        map.put("circleId", String.valueOf(mCircleId));
        if (flag == 2) {
            map.put("remark", remark);
        }

        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_LECTURE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(LiveCheckActivity.this, "审核失败，请重试");
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(LiveCheckActivity.this, "审核成功");
                        // Review screens return the flag and close; states 1 and 5 go through
                        // setQuitSelfStudy, which sets the same result.
                        if (mState !=1&&mState !=5){
                            Intent intent = new Intent();
                            intent.putExtra("flag", flag);
                            setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            setQuitSelfStudy(flag);
                        }
                    }
                }
            }
        }, Void.class, map));
    }

    /**
     * 拒绝理由弹出选择对话框
     */
    private void showRefuseDialog() {
        RefuseDialog refuseDialog = new RefuseDialog(this);
        refuseDialog.showDialog();
        refuseDialog.setListener(new RefuseDialog.OnClickListener() {
            @Override
            public void onRefuseClickListener(String str) {
                // An empty reason keeps the dialog open.
                if (TextUtils.isEmpty(str)) {
                    ToastUtil.showToast(LiveCheckActivity.this, "请填写拒绝理由！");
                } else {
                    refuseDialog.dismissDialog();
                    checkLecture(str, 2);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_LECTURE) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // After publishing, a new state of 0 sends the quit request and closes this screen.
            boolean isReturn = bundle.getBoolean("isReturn");
            if (!isReturn) {
                mState = bundle.getInt("state");
                if (mState == 0) {
                    setQuitSelfStudy(0);
                }
            }

        } else if (requestCode == RECORD_CODE_LECTURE) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // A finished recording closes this screen, through the quit request in states 1 and 5.
            boolean isReturn = bundle.getBoolean("isRecordFinish");
            if (isReturn) {
                if (mState == 1 || mState == 5) {
                    setQuitSelfStudy(0);
                } else {
                    finish();
                }
            }
        } else if (requestCode == REQUEST_CODE_REVIEW) {
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            if (isDelete) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_EDIT) {
            boolean isEdit = data.getBooleanExtra("isEdit", false);
            if (isEdit) {
                finish();
            }
        }
    }

    @Override
    public void onScreenModeSwitched() {
        // Portrait hides the lecturer info and requests landscape; landscape shows it and requests
        // portrait. Both show the bar and arm the idle hide.
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mRlLecturerInfo.setVisibility(View.GONE);
            showBottomLayout();
            delaySendNoOperationMsg();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRlLecturerInfo.setVisibility(View.VISIBLE);
            showBottomLayout();
            delaySendNoOperationMsg();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Tapping the player toggles the bar, except before start or while the error panel shows.
     */
    private void showHideTopAndBottomLayout() {
        if (mStartBtn.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mErrorLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // 小屏播放才需要上下隐藏
        if (mPlayerBar.getVisibility() == View.VISIBLE) {
            hideBottomLayout();
        } else {
            showBottomLayout();
            delaySendNoOperationMsg();
        }
    }

    /**
     * Video position saved when replay pauses or ends.
     */
    int mPausedPosition = -1;

    /**
     * Only one full-screen view at a time; a second request is refused at once through its
     * callback.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * Restores the status bar, removes the container and tells the WebView its custom view is
     * gone.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Publishes the self-learning copy for the current live id and leaves through the quit request
     * on success.
     */
    private void publishSlef() {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("liveId", mCurLiveId);

        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_MYLECTURE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(LiveCheckActivity.this, "发布失败，请重试");
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(LiveCheckActivity.this, "发布成功");
                        setQuitSelfStudy(0);
                    }
                }
            }
        }, Void.class, map));
    }
}
