package com.zalmeren.eClass.ui.home;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.bean.LearningLog;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.db.dao.UserEventDao;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.MultiplePopupWindow;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class SelfLearningActivity extends BaseActivity implements View.OnClickListener,
        SelfLearningPlayerBarView.SelfLearningPlayerBarListener, QuestionDetails.QuestionClickListener,
        SimpleDownloader.SimpleDownloaderListener, TestWebDialog.DialogListener, GestureDetector.OnGestureListener,
        View.OnTouchListener, OssService.OssDownloaderListener, MultiplePopupWindow.MultiplePopupWindowListener {

    private static final String TAG_SLA = "SLA_XYF";

    private static final int REQUEST_CODE_CAMERA = 2001;

    private SelfLearningPlayerBarView mPlayerBar;
    private DownloadSourceService mDownloadService;
    private boolean mDownloadServiceBind;
    private Handler mHandler;
    private ImageButton mStartBtn;
    private TextView mMultipleHintTv;
    private float mCurrentMultiple;
    private LinearLayout mActionBarLL;

    private int position;

    private int mLearningTime;//客户端开始自主学习开始时间，毫秒
    private boolean mIsSelfLearningStarted;//自主学习开始标志
    private boolean mIsSelfLearningPlayEnd;//是否播放结束
    private int seconds;
    private WxShareWindow mWxShareWindow;
    private long mTrackMsgSendTime;
    private Long mTrackMsgDelayTime;

    private int totalSeconds;
    private int mLearningStartTime;
    private List<LearningLog> mLearningLogs;
    private UserEventState mUserEventState;
    private Integer mSpeedup;

    private MediaPlayer mBgMediaPlayer;
    private int mAudioId;
    private boolean isDownLoadBgMusic;
    private boolean isCheckBgMusicPlay;
    private int mVolume;
    private boolean isFirstThreadStateStop;
    private int mTrackSeekPosition;
    private boolean mTrackAutoPlayFlag;
    private List<Integer> mRollLearningTime;
    private boolean isSelfStart;
    private int videoTotalTime;
    private Timer mTimer;
    private FrameLayout mUserWifiFl;
    private FrameLayout mMissRollFl;
    private int mTotalTimeSec;//视频总时间，秒
    private String mCircleName;

    private int mCircleId;
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private String mCurLiveId;
    private String mLectureCoverUrl;
    private String mLectureId;
    private String mLectureTitle;
    private RecordInfoResult mRecordInfo;

    /**
     * 拍照相关
     **/
    private Uri mCameraUri;

    private JSONArray mTrackArray;
    private int mNextTrackIndex;
    private int mCurTrackIndex;
    private String mScriptVer;

    private boolean mSelfLearningIncludeTrack;
    private ServiceConnection mDownloadResServiceConnection;
    private boolean mIsScriptParsed;

    /**
     * OK opens this app's system settings page. Cancel only closes the dialog.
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

    private void showTopAndBottomLayout() {
        // While the missed-roll overlay is showing, neither bar is brought back.
        if (this.mMissRollFl.getVisibility() == View.VISIBLE) {
            return;
        }
        if (this.mActionBarLL.getVisibility() != View.VISIBLE) {
            this.mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
            this.mActionBarLL.setVisibility(View.VISIBLE);
        }
        // The bottom bar reappears only when the Wi-Fi overlay is gone.
        if (this.mPlayerBar.getVisibility() != View.VISIBLE && this.mUserWifiFl.getVisibility() == View.GONE) {
            this.mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
            this.mPlayerBar.setVisibility(View.VISIBLE);
        }
        if (this.mMultipleHintTv.getVisibility() != View.VISIBLE && mSpeedup != Integer.valueOf(0)) {
            this.mMultipleHintTv.setVisibility(View.VISIBLE);
        }
    }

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

    private void showWxShareWindow(View v) {
        // If no circle matches mCircleId, mCircleName keeps its earlier value.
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
        // mRecordInfo and its lecture must be non-null before sharing.
        mWxShareWindow.setShareData(mLectureTitle, mRecordInfo.getLecture().getUsername(),
                mRecordInfo.getLecture().getJoinnum(), "-1", StringUtils.getFullUrl(mLectureCoverUrl),
                mLectureId, mCircleId, 1, 0L, mCircleName);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * An IllegalStateException from a player that is not prepared is caught, so starting the music
     * never stops the caller.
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

    private boolean startSelfLearning() {

        // Each guard returns false before any state is changed. Only the unparsed-script case
        // posts message 1000.
        if (!mIsScriptParsed) {
            Toast.makeText(mContext,"自主学习相关资源未就绪，请稍后再试", Toast.LENGTH_LONG).show();
            mHandler.sendMessage(mHandler.obtainMessage(1000));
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
            // Any restart of the worker thread happens before downloadSource() is called.
            if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                isFirstThreadStateStop = true;
                mDownloadService.startWorkThread();

            }
            downloadSource();

            // Round the video length up to whole seconds, so a partial second still counts; for
            // example 61500 ms gives 62.
            totalSeconds = (int) Math.ceil(videoTotalTime * 1.0 / 1000);
            Log.d("eee", "totalSeconds:" + totalSeconds);
            if (mLearningLogs.size() > 0) {
                mPlayerBar.setLearningFragment(mLearningLogs, totalSeconds);
            }

            // With exactly one track, stretch it to end with the video. Version 2.1 scripts are
            // left as they are. Versions from 2.0 keep their startTime, and duration becomes
            // videoTotalTime minus startTime; for example, start 2000 and total 60000 give end
            // 60000 and duration 58000. Older scripts cover the whole video from 0.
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
            // rollTime runs only when no roll times exist yet, and mTotalTimeSec must be set
            // before it.
            if (mRollLearningTime.size() == 0) {
                mTotalTimeSec = totalSeconds;
                rollTime();
            }

            mLearningStartTime = mLearningTime;

            // ...没有学习记录或上次已学完，从头播放
            if (mLearningTime == 0 || mLearningTime >= videoTotalTime) {

                // A start of 0, or a start at or past the end, restarts from the beginning and
                // resets the script.
                mLearningStartTime = 0;
                position = 0;
                mPlayerBar.setProgress(0);
                mPlayerBar.startPlayerBar();
                sendScriptReplayCmd();

                if (mSelfLearningIncludeTrack) {
                    // Next track index 0 with current -1 means no track has played yet.
                    mNextTrackIndex = 0;
                    mCurTrackIndex = -1;
                    Message msg = mHandler.obtainMessage(1008);
                    mTrackMsgSendTime = System.currentTimeMillis();
                    // Only scripts from 2.0 that are not 2.1 wait for the first track's startTime.
                    // Version 2.1 and older scripts post message 1008 immediately.
                    if (!mScriptVer.isEmpty() && mScriptVer.equals("2.1")) {
                        mHandler.sendMessage(msg);
                    } else
                    if (!mScriptVer.isEmpty() && mScriptVer.compareTo("2.0") >= 0) {
                        if (mTrackArray != null && mTrackArray.length() > 0) {
                            mTrackMsgDelayTime = 0L;
                            try {
                                // If startTime cannot be read, the delay stays 0 and the first
                                // track starts at once.
                                mTrackMsgDelayTime = mTrackArray.getJSONObject(0).getLong("startTime");
                            } catch (JSONException ignore) {
                            }
                            // The track delay is media time, so it is divided by the playback
                            // multiple to get real time; for example, startTime 3000 ms at 1.5x
                            // posts after 2000 ms. mCurrentMultiple must not be zero here.
                            mHandler.sendMessageDelayed(msg, (long) (mTrackMsgDelayTime / mCurrentMultiple));
                        }
                    } else {
                        // ...start seek now
                        mHandler.sendMessage(msg);
                    }
                }
            } else if (mLearningTime > 0 && mLearningTime < videoTotalTime) {
                Log.e(TAG_SLA, "start player bar timer");
                mPlayerBar.startPlayerBar();
                // locateResource may return a different resume point. The progress bar and the
                // track seek both use the returned value, not the stored one.
                int newProgress = locateResource(mLearningTime, true);
                Log.e(TAG_SLA, "...startSelfLearning..progress " + mLearningTime + " newProgress" + newProgress);
                if (mLearningTime != newProgress)
                    mLearningTime = newProgress;
                mPlayerBar.setProgress(mLearningTime);
                if (mSelfLearningIncludeTrack) {
                    mNextTrackIndex = 0;
                    mCurTrackIndex = -1;
                    // Resume path: the track is sought to the resume point and then plays by
                    // itself.
                    mTrackAutoPlayFlag = true;
                    mTrackSeekPosition = mLearningTime;
                    audioTrackSeek(mTrackSeekPosition, true);
                }
            }

            // The background music is re-prepared from a local file named by the audio id and
            // loops. Volume 0..100 maps to 0..1, so 40 gives 0.4 on both channels.
            if (mAudioId > 0 && mBgMediaPlayer != null && isDownLoadBgMusic) {
                try {
                    mBgMediaPlayer.reset();
                    mBgMediaPlayer.setDataSource(Constants.RECORD_BG_MUSIC_PATH + File.separator + mAudioId + ".mp3");
                    mBgMediaPlayer.setLooping(true);
                    mBgMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mBgMediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mBgMediaPlayer.start();
                mBgMediaPlayer.setVolume((float) mVolume / 100, (float) mVolume / 100);
            }
            delaySendNoOperationMsg();
        }

        return true;
    }

    /**
     * The first tick comes after 1 s, then one tick every second. Every 30 ticks the merged
     * learning segments are saved to the local database. Every 180 ticks, and only while learning
     * has started, they are uploaded. The task runs on the Timer thread, so view updates go
     * through runOnUiThread.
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
                    // A new segment from the start point to the current progress is merged in only
                    // when progress has moved past the start. Otherwise the stored logs are saved
                    // unchanged.
                    if (mLearningStartTime < mPlayerBar.getProgress()) {
                        LearningLog log = new LearningLog();
                        log.setStartTime(getFinalTime(mLearningStartTime));
                        log.setEndTime(getFinalTime(mPlayerBar.getProgress()));
                        List<LearningLog> getNewLogs = getFinalLearningLog(mLearningLogs, log);
                        learninglogs.clear();
                        learninglogs.addAll(getNewLogs);
                    }
                    // The UI thread receives its own list, built in this tick.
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
                // The 30-second local save above runs even before learning starts. The upload
                // below does not.
                if (!mIsSelfLearningStarted)
                    return;
                // stopTimer must run before startTime, because startTime schedules only when
                // mTimer is null. The count restarts from 0 on the new Timer.
                if (seconds == 180) {

                    updateUserEventState(mUserEventState);
                    seconds = 0;
                    stopTimer();
                    startTime();
                }
            }
        };
        // If a Timer already exists, calling this again schedules nothing.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(task, 1000, 1000);
        }
    }

    /**
     * After stop() the player needs prepare() again before start(). startSelfLearning does the
     * reset and prepare.
     */
    private void stopPalyBgMusic() {
        if (mAudioId > 0 && mBgMediaPlayer != null) {
            if (mBgMediaPlayer.isPlaying()) {
                mBgMediaPlayer.stop();
            }
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and startTime creates a
     * new one.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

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

        // The MediaStore insert can return null, so both paths end up at this check.
        if (uri == null) {
            ToastUtil.showToast(mContext, "无法创建照片文件");
            return;
        }

        // With EXTRA_OUTPUT set, the camera app writes to this URI and need not return it in the
        // result, so it is kept in a field.
        mCameraUri = uri;


        Log.i("aaa", "takePhoto mCameraUri=" + mCameraUri + " requestCode=" + REQUEST_CODE_CAMERA);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app needs write access to the content URI to store the image.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 请求前置摄像头
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);

        Log.i("aaa", "takePhoto after captureImage");
    }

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

    /**
     * unbindService on a connection that is not bound throws IllegalArgumentException, so the flag
     * is checked first.
     */
    private void unbindResDownloadService() {
        if (mDownloadServiceBind) {
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    /**
     * The local row is deleted only after the server reply parses as success. On a network error
     * it stays in the database.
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
}
