/*
 * Runs a lecture-recording screen. It turns each courseware page, image or video into a slide,
 * records an MP3 narration for each slide, and uploads the result. Startup chains onCreate,
 * getBGMList, getSource, optionally getRecordInfo, and then a one-second progress poll on mHandler
 * that waits for the downloads to finish. After that, showLectureResources builds mAllSources, the
 * full slide list, and mRecordSources, the subset with useFlag 1 that selectIndex and every view
 * index into. Recorder, player and upload callbacks share flags such as mRecordNum and
 * isRecordStart. Submitting builds a timing script, uploads the changed tracks and then the script
 * one at a time through handler messages, and finally posts the slide order.
 */
package com.zalmeren.eClass.ui.recording;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.adapter.RecordSourceAdapter;
import com.zalmeren.eClass.bean.BgMusic;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.dataType.ResourceType;
import com.zalmeren.eClass.dialog.DeleteSourceDialog;
import com.zalmeren.eClass.dialog.LoadingDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.RecordLeadDialog;
import com.zalmeren.eClass.dialog.RecordUploadDialog;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.eClass.ui.recording.view.RecordDeleteDialog;
import com.zalmeren.eClass.ui.recording.view.RecordEditDialog;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CanotSlidingViewpager;
import com.zalmeren.eClass.view.ChoosePopupWindow;
import com.zalmeren.eClass.view.SelectListView;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import org.json.JSONArray;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import java.util.Collections;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.util.DisplayUtil;
import java.util.Map;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AdapterView;
import com.zalmeren.eClass.view.HorizontalListView;
import android.view.animation.Animation;
import java.util.TimerTask;
import com.zalmeren.eClass.bean.UploadFileResult;
import com.zalmeren.eClass.db.dao.CloudCoursewareDao;
import com.zalmeren.eClass.myokhttp.MyOkHttp;
import com.zalmeren.eClass.myokhttp.response.GsonResponseHandler;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import com.zalmeren.eClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.eClass.ui.createlive.UploadCoursewareActivity;
import com.zalmeren.eClass.ui.recording.view.RecordBgMusicSettingDialog;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.RecodeUtil;
import java.io.Serializable;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import com.zalmeren.eClass.util.AppDirsUtil;
import java.io.BufferedWriter;
import java.io.FileWriter;
import android.os.Parcel;
import android.os.Parcelable;


/**
 * Listens for clicks on the portrait and landscape buttons, for choices from the two popup
 * windows, for lecture download controller events, and for both downloaders' callbacks. Most
 * downloader callbacks only post a message, so the player and list work they trigger runs inside
 * mHandler rather than on the downloader's thread.
 */
public class RecordLectureActivity extends BaseActivity implements View.OnClickListener,
        SearchChoosePopupWindow.SearchChoosePopupWindowListener,
        ChoosePopupWindow.ChoosePopupWindowListener, LectureDownloadController.onLectureDownloadControllerListener,
        DownloadTaskEx.FileDownloadListener, SimpleDownloader.SimpleDownloaderListener {

    /**
     * One file waiting in the upload queue. fileName becomes the base of the storage object key,
     * filePath is the local file, and type 0 marks the script while 1 marks a narration track. The
     * type picks the key builder in ossUploadTrackFile and travels back as msg.arg1 to choose the
     * handler branch after success.
     */
    public static class RecordTrackInfo {
        private String fileName;
        private String filePath;
        private int type;

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getType() {
            return type;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * ADD_SOURCE, DELETE_SOURCE and REPLACE_SOURCE are updateLecture action codes, and ADD_SOURCE
     * and REPLACE_SOURCE also travel as the progress-poll type in msg.obj. They can share values
     * with the *_RESULT request codes because those are only compared against onActivityResult's
     * requestCode, never against an action.
     */
    private static final int ADD_SOURCE = 1;
    private static final int ADD_SOURCE_RESULT = 1;
    /**
     * Background-music download messages sit in the 3000 range, external-audio download messages
     * in the 2000 range, and upload and polling messages from 1000 to 1006. This keeps every code
     * that the single handler switch dispatches distinct.
     */
    private static final int BG_MUSIC_DOWNLOAD_FAILED = 3002;
    private static final int BG_MUSIC_DOWNLOAD_PROGRESS = 3003;
    private static final int BG_MUSIC_DOWNLOAD_SUCCESS = 3001;
    private static final int DELETE_SOURCE = 2;
    private static final int DOWNLOAD_FAILED = 2002;
    private static final int DOWNLOAD_PROGRESS = 2003;
    private static final int DOWNLOAD_SUCCESS = 2001;
    private static final int INSERT_MP3_RESULT = 3;
    /**
     * Posted five seconds after the bars are shown in landscape; when it fires the top and bottom
     * bars slide away.
     */
    private static final int MESSAGE_NO_OPERATION = 1006;
    private static final int MSG_DIALOG_DISMISS = 1003;
    private static final int MSG_DOWNLOAD_PROGRESS_CEHCK = 1000;
    private static final int MSG_DOWNLOAD_TYPE_CHANGE_SOURCE = 2;
    private static final int MSG_DOWNLOAD_TYPE_INTO = 1;
    private static final int MSG_FILE_UPLOADED = 1001;
    private static final int MSG_UPLOAD_SET_PERCENT = 1002;
    /**
     * Request code sent with the RECORD_AUDIO permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;
    private static final int REPLACE_SOURCE = 3;
    private static final int REPLACE_SOURCE_RESULT = 2;
    /**
     * These negative ids mark the script and track pseudo-resources added to mSourceList. Their
     * string forms also name the sub-folders of mSavePath that hold them, so tracks live under
     * mSavePath + "-2000" and the script under mSavePath + "-1000".
     */
    private static final int SCRIPT_RESOURCE_FOLDER = -1000;
    private static final int SCRIPT_RESOURCE_ID = -1000;
    private static final int TRACK_RESOURCE_FOLDER = -2000;
    private static final int TRACK_RESOURCE_START_ID = -2000;
    /**
     * Slide index that an external audio file was chosen for. The DOWNLOAD_SUCCESS branch reads it
     * when the download ends, so the file is attached to this slide even if the user has since
     * moved the selection.
     */
    private int addAudioIndex;
    /**
     * Scratch values for changeReplaceData: the mAllSources size before the replacement slides are
     * appended, and the position of the slide being replaced.
     */
    private int beforeChangeAllSize;
    private int currentAllIndex;
    private DeleteSourceDialog deleteSourceDialog;
    /**
     * Touch x positions at ACTION_DOWN and ACTION_UP on the pager; a difference over 100 px counts
     * as a swipe rather than a tap.
     */
    private int downX;
    /**
     * Rounding remainder passed to the horizontal strip. Because kong is halved with integer
     * division, error is 0 or 1; for example a 589-px remainder gives kong 294 and error 1.
     */
    private int error;
    private FrameLayout.LayoutParams flParam;
    /**
     * When true, initRecordSources marks every slide as used, because there is no usable saved
     * order or the saved order is missing some courseware.
     */
    private boolean isDefaultUserFlag;
    /**
     * True only after the background-music list request succeeded with data; the music button and
     * the label lookups into mBgMusics depend on it.
     */
    private boolean isGetBgMusic;
    private boolean isItemPreview;
    /**
     * Set by the landscape save button before stopping the recorder, so onRecordSuccess shows the
     * saved state and toast once and then clears it.
     */
    private boolean isSavaCurrent;
    /**
     * Blocks a second submit while the upload queue is still running; it is cleared when the queue
     * finishes, fails or is abandoned.
     */
    private boolean isSubmiting;
    /**
     * Makes sure saveRecordInfo is called only once per upload round; it is reset when that
     * request succeeds or fails.
     */
    private boolean isUploadLiveInfo;
    private int itemWidth;
    /**
     * Left and right padding, in pixels, that lets a thumbnail sit in the middle of the horizontal
     * strip; half of it is the drag threshold used in pictureCenter.
     */
    private int kong;
    private TextView mAcrossAddAudioTv;
    private TextView mAcrossAgainTv;
    private TextView mAcrossGoOnTv;
    private TextView mAcrossHideTv;
    private TextView mAcrossPreCurrentTv;
    private TextView mAcrossPreviewTv;
    private TextView mAcrossRecordTv;
    private TextView mAcrossStartTv;
    private TextView mAcrossStopPreCurrentTv;
    private TextView mAcrossStopPreviewTv;
    private TextView mAcrossStopTv;
    private FrameLayout mActionBarFl;
    private LinearLayout mActionBarLl;
    private TextView mAddAudioTv;
    /**
     * Courseware added by the current add or replace operation. addInitAllSource expands only
     * these entries, so earlier courseware is not duplicated.
     */
    private List<LectureSource> mAddSourceList;
    private TextView mAgainTv;
    /**
     * Every slide the lecture knows about, including replaced slides whose useFlag is 0.
     * mRecordSources is rebuilt from it by updateRecordSource and shares the same RecordSource
     * objects, so changing a slide in one list changes it in the other.
     */
    private List<RecordSource> mAllSources;
    private ImageView mArrowsIv;
    private AudioManager mAudioManager;
    /**
     * Total bytes of the narration tracks uploaded in this round; it is sent as track_size.
     */
    private long mAudioSize;
    private LinearLayout mBackLl;
    /**
     * Courseware ids parsed out of the track file names the server returned. isChangeSource
     * reports a change when any of them is no longer in mSourceInfoList.
     */
    private List<Integer> mBeginSourceIds;
    private MediaPlayer mBgMediaPlayer;
    private TextView mBgMusicTv;
    /**
     * Background-music list; entries are looked up as mChooseMusicId - 1.
     */
    private List<BgMusic> mBgMusics;
    private RelativeLayout mBottomBarRl;
    /**
     * One-based position in mBgMusics, with 0 meaning no background music. It is saved per lecture
     * under "bg_music_id_" + lecture id, and the cached file is named "<id>.mp3".
     */
    private int mChooseMusicId;
    /**
     * Courseware picked in the cloud chooser, passed to updateLecture as the list to add or to use
     * as a replacement.
     */
    private List<CloudCourseware> mCloudSource;
    private TextView mContinueTv;
    private RecordDeleteDialog mDeleteDialog;
    private TextView mDeleteTv;
    private LectureDownloadController mDownloadController;
    /**
     * Length of the generated script in milliseconds, sent as totalTime.
     */
    private long mDuration;
    private TableLayout mEditCurrentTb;
    private RecordEditDialog mEditDialog;
    private TextView mEditSourceTv;
    private TextView mFinishTv;
    private TextView mHideTv;
    private TextView mInsertMusicTv;
    /**
     * True while the recorder reports that it is paused; onRecordSuccess uses it to avoid chaining
     * into the next slide.
     */
    private boolean mIsPause;
    /**
     * Full preview from the current slide onward; mIsPreviewOnePage covers a single-slide preview.
     * Many buttons check both before acting.
     */
    private boolean mIsPreviewing;
    private int mItemHeight;
    /**
     * Highest courseware order so far; each courseware added through updateLecture takes the next
     * number.
     */
    private int mLastOrder;
    private ImageView mLastPageIv;
    private RecordLeadDialog mLeadDialog;
    /**
     * Lecture id from the intent, 0 when the extra is missing. It is used in request parameters,
     * preference keys, folder paths and track file names.
     */
    private int mLectureId;
    private String mLectureName;
    private TextView mLectureNameTv;
    /**
     * Live id from the intent. When it is non-zero, getSource also fetches the earlier recording
     * info, and sortRecordSources appends courseware missing from the saved order.
     */
    private int mLiveId;
    private LoadingDialog mLoadingDialog;
    private SearchChoosePopupWindow mMoreInfoPopupWindow;
    private TextView mMoveLeftTv;
    private int mMoveLength;
    private TextView mMoveRightTv;
    private Mp3RecordController mMp3RecordController;
    private ImageView mNextPageIv;
    private TextView mNoPreviewTv;
    private LinearLayout mOperateLl;
    private TextView mPageTv;
    private MyHorizontalListView mPictureMhlv;
    private SelectListView mPictureSlv;
    private PointDialog mPointDialog;
    private TextView mPreviewCurrentTv;
    private FrameLayout mPreviewFl;
    /**
     * Position inside mPreviewSources of the slide that the full preview is currently playing.
     */
    private int mPreviewNum;
    private List<RecordSource> mPreviewSources;
    /**
     * Wall-clock start of the current preview, used by the timer task to show the elapsed seconds.
     */
    private long mPreviewStartTime;
    private TextView mPreviewStopTv;
    private TextView mPreviewTv;
    private PointDialog mRecordDialog;
    private RelativeLayout mRecordRl;
    private List<RecordSource> mRecordSources;
    private List<RecordTrackInfo> mRecordTrackInfos;
    private RecordUploadDialog mRecordUploadDialog;
    /**
     * One-based page of the replacement courseware that should replace the selected slide, or 0
     * when no page was chosen. With 0, every page of newly added courseware is marked used.
     */
    private int mReplaceSourcePage;
    private TextView mReplaceTv;
    /**
     * Local folder for this lecture's files, ending in a separator: downloads/source/<lectureId>/.
     * Courseware pages go in sub-folders named by courseware id.
     */
    private String mSavePath;
    /**
     * Local path of the generated or downloaded timing script; uploadFiles renames the file before
     * uploading it.
     */
    private String mScriptFilePath;
    private String mScriptFileUrl;
    private RecordTrackInfo mScriptInfo;
    private RecordSourceAdapter mSourceAdapter;
    /**
     * One entry per courseware in the lecture. updateLecture sends its ids to the server, and the
     * edit and delete dialogs list it. Add and replace append entries before the request returns
     * and remove them again on failure.
     */
    private List<SourceInfo> mSourceInfoList;
    /**
     * Server courseware plus the script and track pseudo-entries that getRecordInfo appends. The
     * whole list is handed to the download controller so that everything is fetched before the
     * slides are built.
     */
    private List<LectureSource> mSourceList;
    private TextView mStartTv;
    /**
     * Value of the "state" extra. The back handlers run the courseware-change check only when it
     * equals 5.
     */
    private int mState;
    private TextView mStopPreviewCurrentTv;
    private TextView mStopTv;
    private TextView mTimeTv;
    private Timer mTimer;
    private LinearLayout mTimerLl;
    private TextView mTitleTv;
    private RelativeLayout mTopBarRl;
    private FrameLayout mTopFl;
    private int mVerticalKong;
    private RecordSourceAdapter mVerticalSourceAdapter;
    private LinearLayout mVerticalSourcesLl;
    private ImageView mVideoPlayIv;
    private int margin;
    private MediaPlayer mediaPlayer;
    private RecordSource moveSource;
    private View moveView;
    private MyPagerAdapter pagerAdapter;
    /**
     * Last lecture download percentage. onClick refuses every button until it reaches 100.
     */
    private int percent;
    private ViewGroup.LayoutParams sp_params;
    private int upX;
    private VideoView videoView;
    private CanotSlidingViewpager viewPager;
    private int width;
    /**
     * Index into mRecordSources of the slide shown in the pager and strips. setSelection clamps it
     * to the list bounds.
     */
    private int selectIndex = 0;
    private boolean mIsScroll = false;
    private List<View> mViews = new ArrayList<>();
    /**
     * Slide selected before the latest setSelection call. setSelection returns early when nothing
     * changed and uses this index to dim the old thumbnail again; while recording, taps before it
     * are ignored.
     */
    private int lastSelectIndex = 0;
    /**
     * isRecordStart is true while the recorder is capturing. isFirstStart becomes true at the
     * first recording and switches the portrait start button to a continue button.
     */
    private boolean isRecordStart = false;
    private boolean isFirstStart = false;
    /**
     * Byte size of the uploaded script, sent as script_size.
     */
    private long mCommandSize = 0L;
    private boolean mIsPreviewOnePage = false;
    /**
     * Set when the user starts or continues recording and cleared on pause, on submit and before
     * the re-record prompt. While it is set, setSelection skips hidden slides.
     */
    private boolean isNeedGoOnRecord = false;
    /**
     * mMaxVolume is the music stream's maximum. mPrimaryVolume holds the volume before setVolume
     * lowered it, and 0 means there is nothing to restore.
     */
    private int mMaxVolume = 0;
    private int mCurrentVolume = 0;
    private int mPrimaryVolume = 0;
    /**
     * Set when the download service reported its worker as stopped or waiting for Wi-Fi on
     * connection. The progress poll then stops the worker again after completion, unless
     * SystemUtil reports network type 1.
     */
    private boolean isThreadStop = false;
    /**
     * Saved slide order from the source response's extra data, as objects with id, page and
     * hideFlag. It is null when absent or unparsable.
     */
    private JSONArray mOrderArray = null;
    /**
     * Courseware to drop from the lecture after a replace, or 0 to keep the old courseware because
     * other pages of it are still used.
     */
    private int needDeleteSourceId = 0;
    /**
     * Starts as 1, the value of Configuration.ORIENTATION_PORTRAIT, and is refreshed in
     * onConfigurationChanged; it decides which button set is updated.
     */
    private int mCurrentOrientation = 1;
    /**
     * Index of the slide being recorded, or -1 when the recorder is not holding a file. Several
     * buttons refuse to act on this slide.
     */
    private int mRecordNum = -1;
    /**
     * Set before stopping the recorder from a back or submit prompt. onRecordSuccess then either
     * uploads everything, when isBackSure is true, or deletes the mismatched files and finishes.
     */
    private boolean isHaveNoRecord = false;
    private boolean isBackSure = true;
    /**
     * Time of the last first-or-last-page toast, so that repeated taps show it at most once every
     * 3000 ms.
     */
    private long lastToast = 0L;
    /**
     * Lets the first progress check open the loading dialog only when the downloads are not
     * already at 100; it is reset before each add or replace poll.
     */
    private boolean isFirstCheckProgress = true;

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. Download
     * callbacks post here so that player, list and view work happens on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_NO_OPERATION:
                    // Dropping any other pending copy makes the bars hide only once per idle
                    // period.
                    mHandler.removeMessages(MESSAGE_NO_OPERATION);
                    hideTopAndBottomLayout();
                    break;
                case BG_MUSIC_DOWNLOAD_SUCCESS:
                    // Prepares the freshly downloaded music synchronously. Playback starts only if
                    // a preview is still running, because the download may finish after the
                    // preview was stopped.
                    mHandler.removeMessages(BG_MUSIC_DOWNLOAD_SUCCESS);
                    Bundle bgMusicBundle = msg.getData();
                    try {

                        mBgMediaPlayer.reset();
                        mBgMediaPlayer.setDataSource(bgMusicBundle.getString("savePath"));

                        mBgMediaPlayer.setLooping(true);
                        mBgMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mBgMediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (mIsPreviewing || mIsPreviewOnePage) {
                        mBgMediaPlayer.start();
                        // The volume is stored per lecture as 0 to 100, with 50 when unset, and
                        // scaled to the player's 0.0 to 1.0 range; 50 becomes 0.5.
                        mBgMediaPlayer.setVolume(SPUtils.get("bg_music_volume_progress_" + mLectureId, 50) / 100f, SPUtils.get("bg_music_volume_progress_" + mLectureId, 50) / 100f);
                    }
                    break;
                case BG_MUSIC_DOWNLOAD_FAILED:
                    mHandler.removeMessages(BG_MUSIC_DOWNLOAD_FAILED);
                    ToastUtil.showToast(RecordLectureActivity.this, "背景音下载失败，无法播放！");
                    break;
                case BG_MUSIC_DOWNLOAD_PROGRESS:
                    break;
                // Upload success for one queued file; arg1 carries the RecordTrackInfo type of the
                // file that finished.
                case MSG_FILE_UPLOADED:
                    // arg1 == 1: one track file uploaded, continue with the next one
                    if (msg.arg1 == 1) {
                        // ossUploadTrackFile is always given index 0, so the head of the queue is
                        // the file that just finished.
                        if (mRecordTrackInfos.size() > 0) {
                            mRecordTrackInfos.remove(0);
                        }
                        if (mRecordTrackInfos.size() > 0) {
                            // Progress counts files already sent. With 3 files queued and 2 still
                            // left after the removal, the dialog shows 1 of 3.
                            mRecordUploadDialog.setData(mUploadFileSize - mRecordTrackInfos.size(), mUploadFileSize, mAllFinishFileSize);
                            ossUploadTrackFile(mRecordTrackInfos.get(0));
                        } else {
                            // After the last track, the script goes up; its success returns with
                            // arg1 0 and lands in the branch below.
                            mRecordUploadDialog.setData(mUploadFileSize, mUploadFileSize, mAllFinishFileSize);
                            isSubmiting = false;
                            if (mScriptInfo != null) {
                                ossUploadTrackFile(mScriptInfo);
                            }
                        }
                    } else {
                        // The script is done. Each uploaded URL is matched back to its slide by
                        // the sourceId@page part of the name, the local files are renamed to their
                        // timing names, and the final record info is posted once.
                        if (mUploadSuccessUrl.size() > 0) {
                            for (int i = 0; i < mUploadSuccessUrl.size(); i++) {
                                updateRecordSource(mUploadSuccessUrl.get(i));
                            }
                        }
                        renameAudioFiles();
                        if (!isUploadLiveInfo) {
                            isUploadLiveInfo = true;
                            saveRecordInfo();
                        }
                        mRecordTrackInfos.clear();
                        mUploadSuccessUrl.clear();
                        ToastUtil.showToast(RecordLectureActivity.this, getString(R.string.upload_success));
                    }
                    break;
                case MSG_UPLOAD_SET_PERCENT:
                    mRecordUploadDialog.setOnePercent(msg.arg1);
                    break;
                case MSG_DIALOG_DISMISS:
                    // Upload failed. The queue head is not removed, so a retry starts again with
                    // the same file that failed.
                    mRecordUploadDialog.DismissDialog();
                    ToastUtil.showToast(mContext, getString(R.string.record_upload_failed));
                    if (mRecordTrackInfos.size() > 0) {
                        PointDialog dialog = new PointDialog(RecordLectureActivity.this);
                        dialog.setContent("还有" + mRecordTrackInfos.size() + "个录制文件未上传成功，是否继续上传?");
                        dialog.setListener(new PointDialog.OnClickListener() {
                            @Override
                            public void onCancelClick() {
                                isSubmiting = false;
                            }

                            @Override
                            public void onOkClick() {
                                mRecordUploadDialog.setData(mUploadFileSize - mRecordTrackInfos.size(), mUploadFileSize, mAllFinishFileSize);
                                ossUploadTrackFile(mRecordTrackInfos.get(0));
                            }
                        });
                        dialog.showDialog();
                    } else {
                        isSubmiting = false;
                    }
                    break;
                case DOWNLOAD_SUCCESS:
                    // An external MP3 for slide addAudioIndex has finished downloading; it is
                    // prepared only to measure its length in milliseconds.
                    mHandler.removeMessages(DOWNLOAD_SUCCESS);
                    Bundle bundle = msg.getData();
                    String fullPath = bundle.getString("fullPath");

                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(fullPath);
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int mp3Length = mediaPlayer.getDuration();
                    Log.i("aaa", "mp3Length:" + mp3Length);
                    RecordSource audioSource = mRecordSources.get(addAudioIndex);
                    String mp3Name = mLectureId + "_0_" + mp3Length + "_" + audioSource.getSourceId() + "@" + audioSource.getPage() + ".mp3";
                    String mp3Path = fullPath.substring(0, fullPath.lastIndexOf("/")) + File.separator + mp3Name;
                    File oldFile = new File(fullPath);
                    File newFile = new File(mp3Path);
                    oldFile.renameTo(newFile);

                    audioSource.setFilePath(mp3Path);
                    audioSource.setFinish(true);
                    audioSource.setTime(mp3Length);
                    mRecordSources.set(addAudioIndex, audioSource);
                    // Shows the play icon and the rounded-up duration on that slide's thumbnail.
                    changePlayView(true, mp3Length, addAudioIndex);
                    mLoadingDialog.DismissDialog();
                    mDeleteTv.setVisibility(View.VISIBLE);
                    mNoPreviewTv.setVisibility(View.GONE);
                    mPreviewTv.setVisibility(View.VISIBLE);
                    mAddAudioTv.setVisibility(View.GONE);

                    mStartTv.setVisibility(View.GONE);
                    mStopTv.setVisibility(View.GONE);
                    mContinueTv.setVisibility(View.GONE);
                    mAgainTv.setVisibility(View.VISIBLE);
                    // The landscape buttons exist only in landscape, so they are updated only when
                    // that layout is active.
                    if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mAcrossStartTv.setVisibility(View.GONE);
                        mAcrossStopTv.setVisibility(View.GONE);
                        mAcrossGoOnTv.setVisibility(View.GONE);
                        mAcrossAgainTv.setVisibility(View.VISIBLE);
                        mAcrossAddAudioTv.setVisibility(View.GONE);
                    }

                    ToastUtil.showToast(RecordLectureActivity.this, "外部音源加入成功！");
                    break;
                case DOWNLOAD_FAILED:
                    mHandler.removeMessages(DOWNLOAD_FAILED);
                    mLoadingDialog.DismissDialog();
                    ToastUtil.showToast(RecordLectureActivity.this, "加入外部音源失败，请重试！");
                    break;
                case DOWNLOAD_PROGRESS:
                    mHandler.removeMessages(DOWNLOAD_PROGRESS);
                    Bundle properBundle = msg.getData();
                    // Forwards the download percentage from the Bundle to the loading dialog.
                    mLoadingDialog.setPercent(properBundle.getInt("percent"));
                    break;
                default:
                    break;
                // The default label sits before this case, which Java allows; switch matching does
                // not depend on label order.
                case MSG_DOWNLOAD_PROGRESS_CEHCK:
                    // polls the lecture download progress until all resources are downloaded
                    int type = (Integer) msg.obj;
                    // The type in msg.obj is 0 for the initial load, ADD_SOURCE after adding
                    // courseware, or REPLACE_SOURCE after a replacement that needed a download.
                    percent = mDownloadController.getLectureDownloadProgress();
                    Log.i("aaa", "percent:" + percent);
                    // The loading dialog appears only when the first check finds the downloads
                    // incomplete, so an already cached lecture never opens it.
                    if (isFirstCheckProgress && percent < 100) {
                        mLoadingDialog.showDialog();
                    }
                    isFirstCheckProgress = false;
                    mLoadingDialog.setPercent(percent);
                    // Not finished yet; another check is queued one second later with the same
                    // type.
                    if (percent < 100) {
                        sendResDownloadCheckMsg(type);
                    } else {
                        if (isThreadStop && SystemUtil.getNetworkType(RecordLectureActivity.this) != 1) {
                            mDownloadController.stoptWorkThread();
                        }
                        clearResDownloadCheckMsg();
                        if (mLoadingDialog.isShowDialog()) {
                            mLoadingDialog.DismissDialog();
                        }
                        // Finished. Adds and replaces merge the new slides into the current lists,
                        // while the initial load builds everything from scratch.
                        if (type == REPLACE_SOURCE) {
                            changeReplaceData();
                            ToastUtil.showToast(mContext, "替换成功！");
                        } else if (type == ADD_SOURCE) {
                            ChangeAddData();
                            if (mEditDialog != null) {
                                mEditDialog.setSourceInfos(mSourceInfoList);
                            }
                            ToastUtil.showToast(mContext, "添加成功！");
                        } else {

                            // Cleared first because showLectureResources appends to
                            // mRecordSources.
                            mRecordSources.clear();
                            showLectureResources();

                        }
                    }

                    break;
            }
        }
    };

    /**
     * Upload bookkeeping for one submit. mAllFinishFileSize counts recorded visible slides,
     * mUploadFileSize counts the tracks that actually need uploading, and mUploadSuccessUrl
     * collects the returned track URLs.
     */
    private int mAllFinishFileSize = 0;
    private int mUploadFileSize = 0;
    private List<String> mUploadSuccessUrl = new ArrayList<String>();

    /**
     * Appends slides for the courseware in mAddSourceList to mAllSources, rebuilds the visible
     * list and rebinds every view.
     */
    private void ChangeAddData() {
        addInitAllSource(mAllSources);
        updateRecordSource();
        initResourcesView();
    }

    /**
     * Called after a failed upload or submit. If the current slide is already recorded, the panel
     * goes back to its recorded state with re-record, preview and delete.
     */
    private void failChangeView() {
        if (mRecordSources.get(selectIndex).isFinish()) {
            mAgainTv.setVisibility(View.VISIBLE);
            mContinueTv.setVisibility(View.GONE);
            mStopTv.setVisibility(View.GONE);
            hideCurrent(true);
        }
    }

    /**
     * 改变点击状态view界面
     *
     * @param status
     * @param duration
     * @param clickPosition
     */
    private void changePlayView(boolean status, int duration, int clickPosition) {
        // The thumbnail is taken from the vertical list in landscape and the horizontal strip in
        // portrait. Durations are rounded up to whole seconds: 8500 ms shows 9 s and 8000 ms shows
        // 8 s.
        View currentView;
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentView = getViewByPosition(clickPosition, mPictureSlv);
        } else {
            currentView = getViewByPosition(clickPosition, mPictureMhlv);
        }
        ImageView speakIv = (ImageView) currentView.findViewById(R.id.iv_thum_play);
        TextView timeTv = (TextView) currentView.findViewById(R.id.tv_thum_time);
        if (status) {
            int dur = duration / 1000;

            if (duration % 1000 > 0) {
                dur += 1;
            }
            speakIv.setVisibility(View.VISIBLE);
            timeTv.setVisibility(View.VISIBLE);
            timeTv.setText(TimeUtils.secToTime(dur));

        } else {
            speakIv.setVisibility(View.INVISIBLE);
            timeTv.setVisibility(View.INVISIBLE);
            timeTv.setText("00:00:00");
        }
    }

    /**
     * Restarts the five-second idle countdown; any pending countdown is removed first so only one
     * is ever queued.
     */
    private void delaySendNoOperationMsg() {
        // 1006: 无操作消息
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
        Message msg = mHandler.obtainMessage(MESSAGE_NO_OPERATION);
        mHandler.sendMessageDelayed(msg, 5000L);
    }

    /**
     * Cancels the idle countdown so the bars stay visible.
     */
    private void clearNoOperationMsg() {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
    }

    /**
     * Stops the download progress polling by removing the queued check.
     */
    private void clearResDownloadCheckMsg() {
        // 1000: 资源下载检查消息
        if (mHandler.hasMessages(MSG_DOWNLOAD_PROGRESS_CEHCK)) {
            mHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_CEHCK);
        }
    }

    /**
     * 切换操作栏的显示状态
     */
    private void changeOperateLl() {
        // 进行view动画
        if (mOperateLl.getVisibility() == View.VISIBLE) {
            // Toggles the operation bar, starting the slide-out or slide-in animation and swapping
            // the arrow icon.
            mOperateLl.setVisibility(View.INVISIBLE);
            mOperateLl.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.operate_out));
            mArrowsIv.setBackgroundResource(R.drawable.tool_arrows_invisible);
        } else {
            mOperateLl.setVisibility(View.VISIBLE);
            mOperateLl.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.operate_in));
            mArrowsIv.setBackgroundResource(R.drawable.tool_arrows);
        }
    }

    /**
     * 删除与已上传音轨文件名不一致的本地录音文件
     */
    private void deletRecordAgainFile() {
        RecordSource source;
        for (int i = 0; i < mRecordSources.size(); i++) {
            source = mRecordSources.get(i);
            if (TextUtils.isEmpty(source.getFilePath())) {
                continue;
            }
            if (TextUtils.isEmpty(source.getTrackUrl())) {
                continue;
            }
            String fileName = source.getFilePath().substring(source.getFilePath().lastIndexOf("/"));
            String trackName = source.getTrackUrl().substring(source.getTrackUrl().lastIndexOf("/"));
            Log.i("aaa", "fileName:" + fileName + "---trackNmae:" + trackName);
            if (!fileName.equals(trackName)) {
                FileUtil.delFile(source.getFilePath());
            }
        }
    }

    /**
     * Linear search of mAllSources for the first slide with this courseware id and page; returns
     * null when none matches.
     */
    private RecordSource findRecordSource(int sourceId, int page) {
        RecordSource source;
        for (int i = 0; i < mAllSources.size(); i++) {
            source = mAllSources.get(i);
            if (source.getSourceId() == sourceId && source.getPage() == page) {
                return source;
            }
        }
        return null;
    }

    /**
     * 格式化最终录制顺序
     *
     * @return
     */
    private String formatRecordOrder() {
        // Builds one object per visible-list slide in display order, for example
        // [{"id":45,"page":2,"hideFlag":0,"useFlag":1}]. It returns null on a JSON error and ""
        // for an empty list; callers treat both as failure through TextUtils.isEmpty.
        JSONObject jsonObject;
        RecordSource source;
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < mRecordSources.size(); i++) {
                source = mRecordSources.get(i);
                jsonObject = new JSONObject();
                jsonObject.put("id", source.getSourceId());
                jsonObject.put("page", source.getPage());
                if (source.isHide()) {
                    jsonObject.put("hideFlag", 1);
                } else {
                    jsonObject.put("hideFlag", 0);
                }
                jsonObject.put("useFlag", source.getUseFlag());
                jsonArray.put(jsonObject);
            }
            Log.i("aaa", "sumbitjson:" + jsonArray.toString());
        } catch (JSONException e) {
            return null;
        }
        if (jsonArray.length() == 0) {
            return "";
        }
        return jsonArray.toString();
    }

    /**
     * Joins the track URLs of recorded, visible slides that have one, in slide order, and drops
     * the final comma: two tracks give "u1,u2" and none give "".
     */
    private String formatTracksUrl() {
        RecordSource source;
        String result = "";
        /* 格式化track */
        for (int i = 0; i < mRecordSources.size(); i++) {
            source = mRecordSources.get(i);
            if (!source.isFinish()) {
                continue;
            }
            if (source.isHide()) {
                continue;
            }
            if (StringUtils.isEmpty(source.getTrackUrl())) {
                continue;
            }
            result += source.getTrackUrl();
            result += ",";
        }
        if (!result.isEmpty()) {
            result = result.substring(0, result.length() - 1);// 去除最后一个,
        }
        return result;
    }

    /**
     * 生成第一个音频的开始时间
     *
     * @return 第一个音频的开始时间
     */
    private int generateFirstAudioStartTime() {
        // Adds up the lengths of hidden-skipped, unrecorded videos before the first recorded
        // visible slide. A 30000 ms video followed by a recorded slide returns 30000. Each video
        // is measured by preparing the shared mediaPlayer synchronously, which resets whatever it
        // was playing.
        int startTime = 0;
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource source = mRecordSources.get(i);
            if (source.isHide()) {
                continue;
            }
            if (source.isFinish()) {
                return startTime;
            } else if (source.getType() == ResourceType.VIDEO) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(source.getSourceurl());
                    Log.e("aaa", "setDataSource:" + source.getSourceurl());
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                startTime += mediaPlayer.getDuration();
            }
        }
        return startTime;
    }

    /**
     * Only visible slides that are recorded, or unrecorded videos, get an entry; each time is the
     * running start. Recorded A 8000 ms, unrecorded video B 30000 ms and recorded C 5000 ms give
     * times 0, 8000 and 38000, with the end entry at 43000.
     */
    private String generateScript() {
        // {"ver":"2.0", "script":[{"content":"2@1", "type":3, "time":0},
        // {"content":"end", "type":0, "time":8000}]}
        JSONObject jo = new JSONObject();
        try {
            jo.put("ver", "2.0");
            JSONArray scriptArray = new JSONArray();
            int startTime = 0;
            long firstAudioStartTime = 0;
            int duration;
            for (int i = 0; i < mRecordSources.size(); i++) {
                RecordSource source = mRecordSources.get(i);
                if (source.getType() != ResourceType.VIDEO && !source.isFinish()) {
                    continue;
                }

                if (source.isHide()) {
                    continue;
                }
                String content = source.getSourceId() + "@"
                        + source.getPage();
                JSONObject object = new JSONObject();
                object.put("content", content);
                object.put("type", 3);
                object.put("time", startTime);
                if (i == 0) {
                    firstAudioStartTime = startTime;
                }
                scriptArray.put(object);

                // An unrecorded video advances the timeline by its clip length, while a recorded
                // slide, including a recorded video, uses the recorded track's length.
                if (source.getType() == ResourceType.VIDEO && !source.isFinish()) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(source.getSourceurl());
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    duration = mediaPlayer.getDuration();
                } else {
                    duration = source.getTime();
                }
                startTime += duration;
            }

            JSONObject object = new JSONObject();
            object.put("content", "end");
            object.put("type", 0);
            object.put("time", startTime);
            // Sent to the server as totalTime.
            mDuration = startTime - firstAudioStartTime;
            scriptArray.put(object);

            // Only the end marker means nothing playable was found, and "" tells
            // generateScriptFile to fail.
            if (scriptArray.length() < 2) {
                return "";
            }

            jo.put("script", scriptArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String scriptString = jo.toString();
        Log.e("script", scriptString);

        return scriptString;
    }


    /**
     * Returns false after a toast when there is nothing to script; otherwise it keeps whatever
     * path writeScriptToFile returns and reports success.
     */
    private boolean generateScriptFile() {
        String scriptString = generateScript();
        if (TextUtils.isEmpty(scriptString)) {
            ToastUtil.showToast(this, "播放文件生成失败，请重新上传!");
            return false;
        }
        mScriptFilePath = writeScriptToFile(scriptString);
        return true;
    }

    /**
     * 删除指定课件的全部资源
     *
     * @param delSourceId
     */
    private void changeDeleteDate(int delSourceId) {
        // Keeps a sensible selection across the delete. When the selected slide belongs to the
        // deleted courseware, the index moves back by the number of its slides at or before it:
        // with selectIndex 4 and slides 2 to 4 deleted, the count is 3 and the index becomes 1.
        // Otherwise the selected sourceId and page are remembered and looked up again after the
        // rebuild.
        boolean currentFlag = false;
        int currentSelectSourceId = 0;
        int currentPage = 0;
        RecordSource recordSource;
        recordSource = mRecordSources.get(selectIndex);
        if (recordSource.getSourceId() == delSourceId) {
            int count = 0;
            for (int i = 0; i <= selectIndex; i++) {
                recordSource = mRecordSources.get(i);
                if (recordSource.getSourceId() == delSourceId) {
                    count++;
                }
            }
            if (selectIndex + 1 - count > 0) {
                selectIndex = selectIndex - count;
            } else {
                selectIndex = 0;
            }

        } else {
            currentFlag = true;
            currentSelectSourceId = recordSource.getSourceId();
            currentPage = recordSource.getPage();
        }

        RecordSource mRecordResource;

        int length = mAllSources.size();
        for (int i = 0; i < length; i++) {
            // Removing in place while iterating, so the length and i are both decremented and the
            // element that shifted into slot i is examined next. Recorded files of removed slides
            // are deleted from disk.
            if (delSourceId == mAllSources.get(i).getSourceId()) {
                mRecordResource = mAllSources.get(i);
                if (mRecordResource.isFinish()) {
                    FileUtil.delFile(mRecordResource.getFilePath());
                }
                mAllSources.remove(i);
                length -= 1;
                i--;
            }
        }
        /* 更新录制资源列表 */
        updateRecordSource();

        // Recorded before the lookup so that a later setSelection compares against the rebuilt
        // position.
        lastSelectIndex = selectIndex;

        if (currentFlag) {
            for (int i = 0; i < mRecordSources.size(); i++) {
                recordSource = mRecordSources.get(i);
                if (recordSource.getSourceId() == currentSelectSourceId) {
                    if (recordSource.getPage() == currentPage) {
                        selectIndex = i;
                    }
                }
            }
        }

        initResourcesView();
        ToastUtil.showToast(mContext, "删除课件成功！");

        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }

        if (mEditDialog != null) {
            mEditDialog.setSourceInfos(mSourceInfoList);
        }
    }

    /**
     * 删除替换原有课件
     *
     * @param delSourceId
     */
    private void deleteSourceAfterReplace(int delSourceId) {
        // 删除对应的所有资源
        int length = mAllSources.size();
        // Drops every slide of the replaced-out courseware and then its first SourceInfo entry.
        // Unlike changeDeleteDate, it leaves the recorded files on disk.
        for (int i = 0; i < length; i++) {
            if (mAllSources.get(i).getSourceId() == delSourceId) {
                mAllSources.remove(i);
                length -= 1;
                i--;
            }
        }

        SourceInfo sourceInfo;

        for (int i = 0; i < mSourceInfoList.size(); i++) {
            sourceInfo = mSourceInfoList.get(i);
            if (sourceInfo.getSourceId() == delSourceId) {
                mSourceInfoList.remove(i);
                break;
            }
        }
    }

    /**
     * 用新添加的资源替换当前选中的资源
     */
    private void changeReplaceData() {
        // 替换原来资源
        beforeChangeAllSize = mAllSources.size();

        // Finds the selected slide in mAllSources by courseware id and page, then marks it unused.
        for (int i = 0; i < mAllSources.size(); i++) {
            if (mRecordSources.get(selectIndex).getSourceId() == mAllSources.get(i)
                    .getSourceId()) {
                if (mRecordSources.get(selectIndex).getPage() == mAllSources.get(i)
                        .getPage()) {
                    currentAllIndex = i;
                    break;
                }
            }
        }
        mAllSources.get(currentAllIndex).setUseFlag(0);
        addInitAllSource(mAllSources);
        // The new slides start at the old size. With 10 slides, the selected one at index 3 and
        // page 2 of a new 5-page deck chosen, the new pages sit at 10 to 14 and slide 11 is
        // swapped into position 3. With no page chosen, the first new slide at 10 is used.
        int switchAllIndex = beforeChangeAllSize;
        if (mReplaceSourcePage > 0) {
            switchAllIndex = beforeChangeAllSize + mReplaceSourcePage - 1;
        }
        Collections.swap(mAllSources, currentAllIndex, switchAllIndex);
        // After the swap, the recording state carries over from the old slide to the new one in
        // its place.
        updateAllSource(currentAllIndex, switchAllIndex);
        // 删除原始课件
        if (needDeleteSourceId > 0) {
            deleteSourceAfterReplace(needDeleteSourceId);
        }
        updateRecordSource();
        initResourcesView();
    }

    /***
     * 替换未下载完毕的课件
     *
     * @param sourceId
     */
    private void changeReplaceNoDownLoadData(CloudCourseware sourceId) {
        // 替换原来资源
        for (int i = 0; i < mAllSources.size(); i++) {
            // Replacement with courseware that is already downloaded. The chosen page, or page 0
            // for an image or video, is looked up among the existing slides and swapped into the
            // selected slide's place without adding anything.
            if (mRecordSources.get(selectIndex).getSourceId() == mAllSources.get(i)
                    .getSourceId()) {
                if (mRecordSources.get(selectIndex).getPage() == mAllSources.get(i)
                        .getPage()) {
                    currentAllIndex = i;
                    break;
                }
            }
        }

        int changeIndex = 0;
        for (int i = 0; i < mAllSources.size(); i++) {
            if (mAllSources.get(i).getSourceId() == sourceId.getSourceId()) {
                if (mAllSources.get(i).getPage() == mReplaceSourcePage) {
                    changeIndex = i;
                    break;
                }
            }
        }
        // The old slide becomes unused and the chosen slide used before updateRecordSource filters
        // on useFlag.
        mAllSources.get(currentAllIndex).setUseFlag(0);
        mAllSources.get(changeIndex).setUseFlag(1);
        Collections.swap(mAllSources, currentAllIndex, changeIndex);
        updateAllSource(currentAllIndex, changeIndex);
        // 删除原始课件
        if (needDeleteSourceId > 0) {
            deleteSourceAfterReplace(needDeleteSourceId);
        }
        Log.i("aaa", "alls:" + mAllSources.toString());

        updateRecordSource();
        initResourcesView();
        ToastUtil.showToast(mContext, "替换成功！");
    }

    /**
     * Every slide of one courseware shares the id orderIndex, which starts at the list size plus 1
     * and grows by one per courseware; updateRecordSource renumbers the ids later. Types other
     * than PPT, PDF, image and video are skipped without using an id.
     */
    private void addInitAllSource(List<RecordSource> resources) {
        LectureSource source;
        int orderIndex = resources.size() + 1; /* 新资源的起始id */
        String imgrealFileName;
        String audioFileName = null;
        RecordSource recordSource;
        for (int i = 0; i < mAddSourceList.size(); i++) {
            source = mAddSourceList.get(i);
            /* 默认一页添加一个资源 */
            if (source.getType() == ResourceType.PPT || source.getType() == ResourceType.PDF) {
                for (int j = 0; j < source.getPage(); j++) {
                    // Page files are named by one-based page number plus the publish URL's
                    // extension, for example mSavePath + "45/3.png" when the publish URL ends in
                    // ".png".
                    String filePath = mSavePath + source.getId()
                            + File.separator + (j + 1)
                            + source.getPublishurl().substring(source.getPublishurl().lastIndexOf("."));
                    recordSource = new RecordSource();
                    recordSource.setId(orderIndex);
                    recordSource.setOrder(i + 1);

                    recordSource.setPage(j + 1);
                    recordSource.setSourceId(source.getId());
                    recordSource.setSourceurl(filePath);
                    recordSource.setFilePath("");
                    recordSource.setType(source.getType());
                    recordSource.setFinish(false);
                    recordSource.setHide(false);
                    recordSource.setSortFlag(false);
                    // During a replacement only the chosen page is used; the other pages are added
                    // but stay hidden from the visible list.
                    if (mReplaceSourcePage > 0) {
                        if (mReplaceSourcePage == (j + 1)) {
                            recordSource.setUseFlag(1);
                        } else {
                            recordSource.setUseFlag(0);
                        }
                    } else {
                        recordSource.setUseFlag(1);
                    }

                    resources.add(recordSource);
                }
            } else if (source.getType() == ResourceType.VIDEO) {
                imgrealFileName = source.getPublishurl().substring(source.getPublishurl().lastIndexOf("/") + 1);
                audioFileName = mSavePath + source.getId() + File.separator + imgrealFileName;
                recordSource = new RecordSource();
                recordSource.setId(orderIndex);
                recordSource.setOrder(i + 1);
                recordSource.setPage(0);
                recordSource.setSourceId(source.getId());
                recordSource.setSourceurl(audioFileName);
                recordSource.setFilePath("");
                recordSource.setType(ResourceType.VIDEO);
                recordSource.setFinish(false);
                recordSource.setHide(false);
                recordSource.setSortFlag(false);
                recordSource.setUseFlag(1);
                resources.add(recordSource);
            } else if (source.getType() == ResourceType.IMAGE) {
                imgrealFileName = source.getPublishurl().substring(source.getPublishurl().lastIndexOf("/") + 1);
                audioFileName = mSavePath + source.getId() + File.separator + imgrealFileName;
                recordSource = new RecordSource();
                recordSource.setId(orderIndex);
                recordSource.setOrder(i + 1);
                recordSource.setPage(0);
                recordSource.setSourceId(source.getId());
                recordSource.setSourceurl(audioFileName);
                recordSource.setFilePath("");
                recordSource.setType(ResourceType.IMAGE);
                recordSource.setFinish(false);
                recordSource.setHide(false);
                recordSource.setSortFlag(false);
                recordSource.setUseFlag(1);
                resources.add(recordSource);
            } else {
                // 其他类型不添加，也不占用id
                continue;
            }
            orderIndex++;
        }
    }

    /**
     * Whether the music list loads or not, getSource runs next, so a music failure never blocks
     * the lecture; isGetBgMusic records which case happened.
     */
    private void getBGMList() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", mAccessToken);
        StringJsonArrayRequest<BgMusic> myRequest = new StringJsonArrayRequest<BgMusic>(MyApplication.getInstance().getConfig().LIST_BGM, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getSource();
                isGetBgMusic = false;
            }
        }, new StringJsonArrayRequest.Listener<BgMusic>() {
            @Override
            public void onResponse(ArrayResult<BgMusic> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    mBgMusics = result.getData();
                    isGetBgMusic = true;
                } else {
                    isGetBgMusic = false;
                }
                getSource();
            }
        }, BgMusic.class, param);
        addDefaultRequest(myRequest);
    }

    /**
     * get方法==============================================================================================
     */

    // 获取录制信息（背景音乐、音量、脚本、录音文件）
    private void getRecordInfo() {
        // Fetches the background music, volume, script and tracks of an earlier recording and
        // turns the script and tracks into pseudo-courseware, so the download controller fetches
        // them together with the slides. On a network error the download of the plain courseware
        // list starts anyway.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", String.valueOf(mLiveId));
        addDefaultRequest(new StringJsonObjectRequest<RecordInfoResult>(
                MyApplication.getInstance().getConfig().LECTURE_RECORD_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDownloadController.setmStudentSourceList(mSourceList);
                        sendResDownloadCheckMsg(0);
                    }
                },
                new StringJsonObjectRequest.Listener<RecordInfoResult>() {
                    @Override
                    public void onResponse(ObjectResult<RecordInfoResult> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        // An error result code shows a timeout toast and returns without starting
                        // the download or the polling.
                        if (result.getResultCode() == Result.CODE_ERROE) {
                            ToastUtil.showToast(mContext, R.string.lecture_outtime_failed);
                            return;
                        }
                        if (!success) {
                            return;
                        }
                        RecordInfoResult recordInfo = result.getData();
                        if (recordInfo == null) {
                            ToastUtil.showToast(mContext, R.string.fanhui_null);
                            return;
                        }
                        // 背景音乐
                        mChooseMusicId = recordInfo.getAudioId();
                        // mChooseMusicId is one-based, so music 3 is shown as mBgMusics.get(2).
                        if (mChooseMusicId > 0 && isGetBgMusic) {
                            mInsertMusicTv.setVisibility(View.VISIBLE);
                            mBgMusicTv.setVisibility(View.GONE);
                            mInsertMusicTv.setText(mBgMusics.get(mChooseMusicId - 1).getName());
                        }
                        // 音量，未设置时默认50
                        if (recordInfo.getVolume() == 0) {
                            SPUtils.put("bg_music_volume_progress_" + mLectureId, 50);
                        } else {
                            SPUtils.put("bg_music_volume_progress_" + mLectureId, recordInfo.getVolume());
                        }
                        // 脚本文件
                        String script = recordInfo.getScript();
                        if (script != null && !script.trim().equals("")) {
                            if (script.substring(0, 4).equals("http")) {
                                script = script.substring(script.indexOf("u"));
                            }
                            // The script is stored as mSavePath + "-1000/" + file name, the path
                            // that uploadFiles later renames.
                            String scriptName = script.substring(script.lastIndexOf("/") + 1);
                            mScriptFilePath = mSavePath + String.valueOf(SCRIPT_RESOURCE_FOLDER) + File.separator + scriptName;
                            LectureSource source = new LectureSource();
                            source.setId(SCRIPT_RESOURCE_ID);
                            source.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                            source.setOrder(-1000);
                            source.setPage(1);
                            source.setSize(recordInfo.getScriptSize());
                            source.setPublishurl(script);
                            source.setSourceurl(script);
                            source.setName(script.substring(script.lastIndexOf("/") + 1, script.lastIndexOf(".")));
                            source.setType(ResourceType.SCIRPT);
                            mSourceList.add(source);
                        }
                        // 录音文件
                        if (recordInfo.getTracks() != null && recordInfo.getTracks().size() > 0) {
                            List<String> tracks = recordInfo.getTracks();
                            // Tracks are walked from the end. Each gets order -2000 minus its
                            // index, and only the first carries the total track size, because the
                            // server reports a single size for all tracks.
                            for (int i = tracks.size() - 1; i >= 0; i--) {
                                String track = tracks.get(i);
                                if (track == null || track.trim().equals("")) {
                                    continue;
                                }
                                LectureSource source = new LectureSource();
                                source.setId(TRACK_RESOURCE_START_ID);
                                source.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                                source.setOrder(-2000 - i);
                                source.setPage(1);
                                if (i == 0) {
                                    source.setSize(recordInfo.getTrackSize());
                                } else {
                                    source.setSize(0);
                                }
                                source.setPublishurl(track);
                                source.setSourceurl(track);
                                String name = track.substring(track.lastIndexOf("/") + 1, track.lastIndexOf("."));
                                // The courseware id is the digits after the last underscore and
                                // before "@": "12_0_8500_345@2" gives 345. It is used only when it
                                // has more than two characters, and each id is recorded once.
                                String[] parts = name.split("@");
                                int beginSourceId = 0;
                                if (parts.length > 1) {
                                    String prefix = parts[0];
                                    String idStr = prefix.substring(prefix.lastIndexOf("_") + 1);
                                    if (idStr.length() > 2) {
                                        beginSourceId = Integer.parseInt(idStr);
                                    }
                                }
                                Log.i("aaa", "beginSourceId:" + beginSourceId);
                                if (beginSourceId > 0) {
                                    boolean found = false;
                                    for (int j = 0; j < mBeginSourceIds.size(); j++) {
                                        // The Integer from the list is unboxed for the comparison
                                        // with the int, so the values are compared rather than
                                        // object identity.
                                        if (mBeginSourceIds.get(j) == beginSourceId) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        mBeginSourceIds.add(beginSourceId);
                                    }
                                }
                                source.setName(name);
                                source.setType(ResourceType.TRACK);
                                mSourceList.add(source);
                            }
                        }
                        // Hands the full list, courseware plus pseudo-entries, to the download
                        // controller and starts polling with type 0.
                        mDownloadController.setmStudentSourceList(mSourceList);
                        sendResDownloadCheckMsg(0);
                    }
                }, RecordInfoResult.class, params));
    }

    // 获取服务器上资源
    private void getSource() {
        // Loads the lecture's courseware. The list replaces mSourceList, a SourceInfo is appended
        // for each item, and the saved order comes from the response's extra data. With a live id
        // the recording info is fetched next; otherwise the download starts straight away.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        params.put("ROflag", "1");
        addDefaultRequest(new StringJsonArrayRequest<LectureSource>(
                MyApplication.getInstance().getConfig().LECTURE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onSourceFail();
                    }
                },
                new StringJsonArrayRequest.Listener<LectureSource>() {
                    @Override
                    public void onResponse(ArrayResult<LectureSource> result) {
                        if (Result.defaultParser(RecordLectureActivity.this, result, true)) {
                            // 获取服务器上的资源
                            if (result.getData() == null) {
                                return;
                            }
                            mSourceList.clear();
                            mSourceList.addAll(result.getData());
                            // 初始化SourceInfoList
                            mLastOrder = mSourceList.size();
                            for (int i = 0; i < result.getData().size(); i++) {
                                SourceInfo sourceInfo = new SourceInfo();
                                sourceInfo.setSourceId(result.getData().get(i).getId());
                                sourceInfo.setName(result.getData().get(i).getName());
                                sourceInfo.setPostfix(result.getData().get(i).getPostfix());
                                sourceInfo.setSourceurl(result.getData().get(i).getSourceurl());
                                sourceInfo.setCurrentPage(-1);
                                sourceInfo.setPublishurl(result.getData().get(i).getPublishurl());
                                sourceInfo.setType(result.getData().get(i).getType());
                                mSourceInfoList.add(sourceInfo);
                            }
                            mOrderArray = parseRecordOrder(result.getDataEx());
                            if (mLiveId != 0) {
                                getRecordInfo();
                            } else {
                                // 进入房间开始下载资源
                                if (mChooseMusicId > 0 && isGetBgMusic) {
                                    // Without a live id, the music label uses the id restored from
                                    // preferences in onCreate.
                                    mInsertMusicTv.setVisibility(View.VISIBLE);
                                    mBgMusicTv.setVisibility(View.GONE);
                                    mInsertMusicTv.setText(mBgMusics.get(mChooseMusicId - 1).getName());
                                }
                                mDownloadController.setmStudentSourceList(mSourceList);
                                sendResDownloadCheckMsg(0);
                            }
                        }
                    }
                }, LectureSource.class, params));
    }

    // 转换资源为子页
    private void initRecordSources(boolean isNetwork) {
        // Turns courseware into slides numbered 1 upward, one per PDF or PPT page and one per
        // image or video. useFlag is set to 1 here only when isNetwork is true; otherwise
        // sortRecordSources decides which slides are used.
        int id = 1;
        // 服务器上资源
        for (int i = 0; i < mSourceList.size(); i++) {
            LectureSource source = mSourceList.get(i);
            // 获取PDF和PPT的总页数
            if (source.getType() == ResourceType.PPT
                    || source.getType() == ResourceType.PDF) {
                for (int j = 0; j < source.getPage(); j++) {
                    int page = j + 1;
                    String sourceUrl = mSavePath + source.getId() + File.separator + page
                            + source.getPublishurl().substring(source.getPublishurl().lastIndexOf("."));
                    RecordSource mSource = new RecordSource();
                    mSource.setId(id);
                    mSource.setOrder(i + 1);
                    mSource.setPage(page);
                    mSource.setSourceId(source.getId());
                    mSource.setSourceurl(sourceUrl);
                    mSource.setFilePath("");
                    mSource.setType(source.getType());
                    mSource.setFinish(false);
                    mSource.setHide(false);
                    mSource.setSortFlag(false);
                    if (isNetwork) {
                        mSource.setUseFlag(1);
                    }
                    mAllSources.add(mSource);
                    id++;
                }
            } else if (source.getType() == ResourceType.IMAGE) {
                String sourceUrl = mSavePath + source.getId() + File.separator
                        + source.getPublishurl().substring(source.getPublishurl().lastIndexOf("/") + 1);
                RecordSource mSource = new RecordSource();
                mSource.setId(id);
                mSource.setOrder(i + 1);
                mSource.setPage(0);
                mSource.setSourceId(source.getId());
                mSource.setSourceurl(sourceUrl);
                mSource.setFilePath("");
                mSource.setType(ResourceType.IMAGE);
                mSource.setFinish(false);
                mSource.setHide(false);
                mSource.setSortFlag(false);
                if (isNetwork) {
                    mSource.setUseFlag(1);
                }
                mAllSources.add(mSource);
                id++;
            } else if (source.getType() == ResourceType.VIDEO) {
                String sourceUrl = mSavePath + source.getId() + File.separator
                        + source.getPublishurl().substring(source.getPublishurl().lastIndexOf("/") + 1);
                RecordSource mSource = new RecordSource();
                mSource.setId(id);
                mSource.setOrder(i + 1);
                mSource.setPage(0);
                mSource.setSourceId(source.getId());
                mSource.setSourceurl(sourceUrl);
                mSource.setFilePath("");
                mSource.setType(ResourceType.VIDEO);
                mSource.setFinish(false);
                mSource.setHide(false);
                mSource.setSortFlag(false);
                if (isNetwork) {
                    mSource.setUseFlag(1);
                }
                mAllSources.add(mSource);
                id++;
            }
        }
        // 查看文件是否存在、配音时长直接计算出来
        for (int i = 0; i < mAllSources.size(); i++) {
            RecordSource mSource = mAllSources.get(i);
            int sourceId = mSource.getSourceId();
            int page = mSource.getPage();
            int order = mSource.getOrder();
            boolean flag = false;
            // A track belongs to a slide when its name contains _<courseware id>@<page>. or
            // _<order>@<page>. — for courseware 45, page 2, that is "_45@2.".
            String strOld = "_" + sourceId + "@" + page + ".";
            String strNew = "_" + order + "@" + page + ".";
            for (int j = 0; j < mSourceList.size(); j++) {
                LectureSource source = mSourceList.get(j);
                if (source.getType() == ResourceType.TRACK
                        && !StringUtils.isEmpty(source.getPublishurl())) {
                    String url = source.getPublishurl();
                    String name = url.substring(url.lastIndexOf("/") + 1);
                    String filePath = mSavePath + String.valueOf(TRACK_RESOURCE_FOLDER) + File.separator + name;
                    if (name.contains(strOld) || name.contains(strNew)) {
                        mSource.setFilePath(filePath);
                        String[] array = name.split("_");
                        int diff = Integer.valueOf(array[2]) - Integer.valueOf(array[1]);
                        mSource.setTime(diff);
                        mSource.setTrackUrl(StringUtils.getFullUrl(source.getPublishurl()));
                        mSource.setFinish(true);
                        mSource.setHide(false);
                        flag = true;
                        break;
                    }
                }
            }
            // 当存在录音文件，而源文件已删除。
            if (!flag) {
                // No server track matched, so the local track folder is searched. A match gets an
                // empty trackUrl, which makes uploadFiles upload it again.
                String audioDir = mSavePath + String.valueOf(TRACK_RESOURCE_FOLDER);
                File file = new File(audioDir);
                if (!file.exists()) {
                    return;
                }
                String[] files = file.list();
                for (int j = 0; j < files.length; j++) {
                    String filePath = audioDir + File.separator + files[j];
                    if (filePath.contains(strOld) || filePath.contains(strNew)) {
                        mSource.setFilePath(filePath);
                        String[] name = files[j].split("_");
                        int diff = Integer.valueOf(name[2]) - Integer.valueOf(name[1]);
                        mSource.setTime(diff);
                        mSource.setTrackUrl("");
                        mSource.setFinish(true);
                        mSource.setHide(false);
                        break;
                    }
                }
            }
        }
        // 初始化录制面板
        if (mAllSources.size() > 0) {
            if (mAllSources.get(0).isFinish()) {
                mContinueTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.GONE);
                if (isFirstStart) {
                    mAgainTv.setVisibility(View.VISIBLE);
                }
                mPreviewFl.setVisibility(View.VISIBLE);
                mDeleteTv.setVisibility(View.VISIBLE);
            } else {
                if (!mAllSources.get(0).isHide()) {
                    mAddAudioTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * initView方法==============================================================================================
     */

    private void initLandscapeView() {
        // Binds the landscape controls. mAcrossRecordTv and mAcrossStartTv are looked up from the
        // same view id.
        mActionBarFl = (FrameLayout) findViewById(R.id.fv_landscape_actionbar);
        // action_bar
        mLectureNameTv = (TextView) findViewById(R.id.tv_record_lecture_name);
        mLectureNameTv.setText(mLectureName);
        mLectureNameTv.setOnClickListener(this);
        mTopBarRl = (RelativeLayout) findViewById(R.id.rl_top_bar);
        mBottomBarRl = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        // across_action_bar
        mAcrossRecordTv = (TextView) findViewById(R.id.tv_across_start);
        mAcrossRecordTv.setOnClickListener(this);
        findViewById(R.id.tv_choose_snippet).setOnClickListener(this);
        findViewById(R.id.tv_edit_current_page).setOnClickListener(this);
        findViewById(R.id.tv_across_save).setOnClickListener(this);
        mEditCurrentTb = (TableLayout) findViewById(R.id.tb_operate_current);
        mAcrossPreCurrentTv = (TextView) findViewById(R.id.tv_across_preview_current);
        mAcrossPreCurrentTv.setOnClickListener(this);
        mAcrossStopPreCurrentTv = (TextView) findViewById(R.id.tv_across_stop_preview_current);
        mAcrossStopPreCurrentTv.setOnClickListener(this);
        findViewById(R.id.tv_across_delete_record).setOnClickListener(this);
        findViewById(R.id.tv_across_hide_current).setOnClickListener(this);
        findViewById(R.id.tv_across_replace_current).setOnClickListener(this);
        findViewById(R.id.tv_across_move_left).setOnClickListener(this);
        findViewById(R.id.tv_across_move_right).setOnClickListener(this);
        mAcrossPreviewTv = (TextView) findViewById(R.id.tv_across_preview);
        mAcrossPreviewTv.setOnClickListener(this);
        mAcrossStopPreviewTv = (TextView) findViewById(R.id.tv_across_stop_preview);
        mAcrossStopPreviewTv.setOnClickListener(this);
        mAcrossStartTv = (TextView) findViewById(R.id.tv_across_start);
        mAcrossStartTv.setOnClickListener(this);
        mAcrossStopTv = (TextView) findViewById(R.id.tv_across_recording);
        mAcrossStopTv.setOnClickListener(this);
        mAcrossGoOnTv = (TextView) findViewById(R.id.tv_across_continue_record);
        mAcrossGoOnTv.setOnClickListener(this);
        mAcrossAgainTv = (TextView) findViewById(R.id.tv_across_recorded);
        mAcrossAgainTv.setOnClickListener(this);
        mAcrossHideTv = (TextView) findViewById(R.id.tv_across_hide_current);
        mBgMusicTv = (TextView) findViewById(R.id.tv_bg_music);
        mInsertMusicTv = (TextView) findViewById(R.id.tv_insert_music);
        mAcrossAddAudioTv = (TextView) findViewById(R.id.tv_across_add_external_audio);
        mAcrossAddAudioTv.setOnClickListener(this);
        findViewById(R.id.iv_across_go_ahead).setOnClickListener(this);
        findViewById(R.id.iv_across_backwards).setOnClickListener(this);
    }

    // 隐藏顶部和底部栏
    private void hideTopAndBottomLayout() {
        // Hides each bar only if it is still showing, so the slide-out animation does not replay
        // on a hidden bar.
        if (mTopBarRl.getVisibility() != View.GONE) {
            mTopBarRl.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            mTopBarRl.setVisibility(View.GONE);
        }
        if (mBottomBarRl.getVisibility() != View.GONE) {
            mBottomBarRl.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mBottomBarRl.setVisibility(View.GONE);
        }
    }

    // 录制初始化Dialog
    private void initDialog() {
        // Creates the shared dialogs once. Pressing back on the upload dialog warns how many files
        // are still queued and finishes the activity only after confirmation.
        mLoadingDialog = new LoadingDialog(this);
        mPointDialog = new PointDialog(this);
        mPointDialog.setContent("已录制内容，是否确认上传");
        mRecordDialog = new PointDialog(this);
        mRecordDialog.setContent("当前资源已生成录音文件，是否删除并重新录制");
        mRecordUploadDialog = new RecordUploadDialog(this);
        mRecordUploadDialog.setRecordUploadListener(new RecordUploadDialog.RecordUploadListener() {
            @Override
            public void onBackListener() {
                if (mRecordTrackInfos == null) {
                    return;
                }
                PointDialog pointDialog = new PointDialog(RecordLectureActivity.this);
                pointDialog.setContent("还有" + mRecordTrackInfos.size() + "个录音文件正在上传，退出可能会导致上传失败，是否确定退出？");
                pointDialog.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        mRecordUploadDialog.dismissDialog();
                        finish();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                pointDialog.showDialog();
            }
        });
    }

	
	/**
	 * Builds one page view per slide, an ImageView for PPT, PDF and image and an inflated video
	 * layout for video, so mViews stays index-aligned with mRecordSources. The move and video code
	 * read mViews.get(selectIndex). The page height is 16:9 of the width: 1080 px gives 607 px.
	 */
	private void initResourcesView() {

		int itemHeight = width * 9 / 16;
		mViews.clear();
		View view;
		for (int i = 0; i < mRecordSources.size(); i++) {
			if (mRecordSources.get(i).getType() == ResourceType.PPT
					|| mRecordSources.get(i).getType() == ResourceType.PDF) {
				view = new ImageView(this);
				view.setLayoutParams(sp_params);
				mViews.add(view);
			} else if (mRecordSources.get(i).getType() == ResourceType.IMAGE) {
				view = new ImageView(this);
				view.setLayoutParams(sp_params);
				mViews.add(view);
			} else if (mRecordSources.get(i).getType() == ResourceType.VIDEO) {
				view = getLayoutInflater().inflate(R.layout.record_videoview,
						null);
				mViews.add(view);
			}
		}
		
		// New adapters are created on every rebuild, so any change to the slide list must be
		// followed by this method for the strips and pager to match.
		mSourceAdapter = new RecordSourceAdapter(mContext, mRecordSources);
		mPictureMhlv.setAdapter(mSourceAdapter);
		mPictureMhlv.setPara(itemWidth, mRecordSources.size(), kong, margin,
				error);
		
		// 1: vertical list layout
		mVerticalSourceAdapter = new RecordSourceAdapter(mContext, mRecordSources, 1);
		mPictureSlv.setAdapter(mVerticalSourceAdapter);
		mVerticalSourceAdapter.setParam(mVerticalKong);
		mPictureSlv.setPara(mItemHeight, mRecordSources.size(), mVerticalKong);
		
		pagerAdapter = new MyPagerAdapter(mContext);
		pagerAdapter.setViews(mViews);

		pagerAdapter.setPara(width, itemHeight, mSavePath);
		pagerAdapter.setmSourceList(mRecordSources);
		pagerAdapter.notifyDataSetChanged();
		viewPager.setAdapter(pagerAdapter);
		mSourceAdapter.MoveToMiddle(selectIndex);
		mSourceAdapter.notifyDataSetChanged();
		mPictureMhlv.setSelection(selectIndex);
		viewPager.setCurrentItem(selectIndex);
		// Sets the bottom buttons from the selected slide: recorded slides show preview and
		// re-record, unrecorded ones show start or continue and, unless hidden, add-audio.
		if (mRecordSources.size() > 0) {
			if (mRecordSources.get(selectIndex).getType() == ResourceType.VIDEO) {
				mVideoPlayIv.setVisibility(View.VISIBLE);
			}
			if (mRecordSources.get(selectIndex).isFinish()) {
				mPreviewTv.setVisibility(View.VISIBLE);
				mNoPreviewTv.setVisibility(View.GONE);
				mStartTv.setVisibility(View.GONE);
				mStopTv.setVisibility(View.GONE);
				mContinueTv.setVisibility(View.GONE);
				mAgainTv.setVisibility(View.VISIBLE);
			} else {
				mNoPreviewTv.setVisibility(View.VISIBLE);
				mPreviewTv.setVisibility(View.GONE);
				mStopTv.setVisibility(View.GONE);
				mAgainTv.setVisibility(View.GONE);
				if (!isFirstStart) {
					mStartTv.setVisibility(View.VISIBLE);
				} else {
					mContinueTv.setVisibility(View.VISIBLE);
				}
				if (!mRecordSources.get(selectIndex).isHide()) {
					mAddAudioTv.setVisibility(View.VISIBLE);
				}
			}
		}
		// Page label, for example "3/12" when the third of twelve slides is selected.
		mPageTv.setText((selectIndex + 1) + "/" + mRecordSources.size());
	}

	
	/**
	 * Binds the portrait controls and works out the strip geometry from the screen width. If
	 * dip2px(164) gives 492 px on a 1080-px screen, kong is (1080 - 492) / 2 = 294 and error is 0.
	 */
	private void initView() {

		// 初始化actionbar
		mActionBarLl = (LinearLayout) findViewById(R.id.ll_actionbar);
		mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
		mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
		mTitleTv.setText(R.string.record_lecture);
		findViewById(R.id.lv_img_share_right).setVisibility(View.GONE);

		Drawable drawable = getResources().getDrawable(R.drawable.record_info_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleTv.setCompoundDrawables(null, null, drawable, null);
		mTitleTv.setCompoundDrawablePadding(4);
		mTitleTv.setOnClickListener(this);
		
		mEditSourceTv = (TextView) findViewById(R.id.tv_edit_souce);
		mEditSourceTv.setVisibility(View.VISIBLE);
		mEditSourceTv.setOnClickListener(this);
		
		mOperateLl = (LinearLayout) findViewById(R.id.ll_operate);
		mArrowsIv = (ImageView) findViewById(R.id.iv_tool_arrows);
		mTopFl = (FrameLayout) findViewById(R.id.fl_top_window);
		viewPager = (CanotSlidingViewpager) findViewById(R.id.vp_content);
		mPictureMhlv = (MyHorizontalListView) findViewById(R.id.mhlv_thum);
		mVerticalSourcesLl = (LinearLayout) findViewById(R.id.ll_vertical_record_source);
		mPictureSlv = (SelectListView) findViewById(R.id.slv_record_img);
		
		mMoreInfoPopupWindow = new SearchChoosePopupWindow(this, this);
		mMoreInfoPopupWindow.changeTopView();
		mMoreInfoPopupWindow.setUpContent(getString(R.string.add_source));
		mMoreInfoPopupWindow.setDownContent(getString(R.string.delete_source));
		
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		width = windowManager.getDefaultDisplay().getWidth();
		kong = (width - DisplayUtil.dip2px(mContext, 164)) / 2;
		margin = DisplayUtil.dip2px(mContext, 4);
		itemWidth = DisplayUtil.dip2px(mContext, (156));
		mMoveLength = DisplayUtil.dip2px(mContext, (160));
		error = width - DisplayUtil.dip2px(mContext, 164) - kong * 2;
		mItemHeight = DisplayUtil.dip2px(mContext, (104));
		// Side padding that centres a vertical-list item: (width - item height) / 2.
		mVerticalKong = (width - mItemHeight) / 2;

		sp_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTopFl.getLayoutParams();
		lp.width = width;
		// The top preview frame keeps a 16:9 ratio to the screen width in portrait.
		lp.height = lp.width * 9 / 16;
		mTopFl.setLayoutParams(lp);
		
		//bottom
		mLastPageIv = (ImageView) findViewById(R.id.iv_record_last_page);
		mLastPageIv.setOnClickListener(this);
		mNextPageIv = (ImageView) findViewById(R.id.iv_record_next_page);
		mNextPageIv.setOnClickListener(this);
		mVideoPlayIv = (ImageView) findViewById(R.id.iv_video_play);
		mVideoPlayIv.setOnClickListener(this);
		mPageTv = (TextView) findViewById(R.id.tv_record_page);
		mTimerLl = (LinearLayout) findViewById(R.id.ll_timer);
		flParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTimeTv = (TextView) findViewById(R.id.tv_time);
		mReplaceTv = (TextView) findViewById(R.id.tv_replace_current);
		mReplaceTv.setOnClickListener(this);
		mPreviewFl = (FrameLayout) findViewById(R.id.fl_preview_current);
		mPreviewCurrentTv = (TextView) findViewById(R.id.tv_preview_current);
		mPreviewCurrentTv.setOnClickListener(this);
		mStopPreviewCurrentTv = (TextView) findViewById(R.id.tv_stop_preview_current);
		mStopPreviewCurrentTv.setOnClickListener(this);
		mDeleteTv = (TextView) findViewById(R.id.tv_record_delete);
		mDeleteTv.setOnClickListener(this);
		mHideTv = (TextView) findViewById(R.id.tv_record_hide);
		mHideTv.setOnClickListener(this);
		mMoveLeftTv = (TextView) findViewById(R.id.tv_move_left);
		mMoveLeftTv.setOnClickListener(this);
		mMoveRightTv = (TextView) findViewById(R.id.tv_move_right);
		mMoveRightTv.setOnClickListener(this);
		mPreviewTv = (TextView) findViewById(R.id.tv_record_preview);
		mPreviewTv.setOnClickListener(this);
		mPreviewStopTv = (TextView) findViewById(R.id.tv_record_preview_stop);
		mPreviewStopTv.setOnClickListener(this);
		mNoPreviewTv = (TextView) findViewById(R.id.tv_record_no_preview);
		mStartTv = (TextView) findViewById(R.id.tv_record_start);
		mStartTv.setOnClickListener(this);
		mContinueTv = (TextView) findViewById(R.id.tv_record_continue);
		mContinueTv.setOnClickListener(this);
		mStopTv = (TextView) findViewById(R.id.tv_record_stop);
		mStopTv.setOnClickListener(this);
		mAgainTv = (TextView) findViewById(R.id.tv_record_again);
		mAgainTv.setOnClickListener(this);
		mFinishTv = (TextView) findViewById(R.id.tv_record_finish);
		mFinishTv.setOnClickListener(this);
		mRecordRl = (RelativeLayout) findViewById(R.id.rl_record);
		findViewById(R.id.ll_tool_arrows).setOnClickListener(this);
		findViewById(R.id.fl_bg_music).setOnClickListener(this);
		findViewById(R.id.tv_full_screen).setOnClickListener(this);
		mAddAudioTv = (TextView) findViewById(R.id.tv_add_external_audio);
		mAddAudioTv.setOnClickListener(this);
	}

	/**
	 * Reports whether any courseware that existing tracks were recorded on has left the lecture.
	 * Tracks on 345 after 345 was deleted give true; with no tracks it returns false. The Integer
	 * is unboxed, so ids are compared by value.
	 */
	private boolean isChangeSource() {

		boolean isIds = false;
		for (int i = 0; i < mBeginSourceIds.size(); i++) {
			isIds = false;
			for (int j = 0; j < mSourceInfoList.size(); j++) {
				if (mBeginSourceIds.get(i) == mSourceInfoList.get(j)
						.getSourceId()) {
					isIds = true;
					break;
				}
			}
			if (!isIds) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when the courseware id is not in mSourceInfoList yet, meaning a replacement must first
	 * add it to the lecture.
	 */
	private boolean isNeedAddSource(int sourceId) {
		
		for (int j = 0; j < mSourceInfoList.size(); j++) {
			if (sourceId == mSourceInfoList.get(j).getSourceId()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Uploads one queued file to object storage with a key built by type, script or track. Success
	 * records the URL and size and posts MSG_FILE_UPLOADED with the type, progress posts the
	 * percentage, and failure posts the dismiss message and restores the recorded-slide buttons.
	 */
	private void ossUploadTrackFile (final RecordTrackInfo trackInfo) {
		
		String objectKey;
		if (trackInfo.getType() == 0) {
			objectKey = StringUtils.getUploadObjectKey(trackInfo.getFileName(), mLoginUser.getUserId());
		} else {
			objectKey = StringUtils.getUploadTrackObjectKey(trackInfo.getFileName(), mLoginUser.getUserId());
		}
		Log.e("mjn", "objectKey:" + objectKey);
		OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zg-source", objectKey, 
				trackInfo.getFilePath(), new OssService.OssUploadListener() {

					@Override
					public void onUploadSuccess(String objectKey, String eTag, long totalSize) {
						String url = StringUtils.getBucketUrl(objectKey);
						if (trackInfo.getType() == 0) {
							mScriptFileUrl = StringUtils.getBucketUrl(objectKey);
							Log.e("onSuccess....getOthers url....", String.valueOf(mScriptFileUrl));
							mCommandSize = totalSize;
						} else {
							mUploadSuccessUrl.add(StringUtils.getBucketUrl(objectKey));
							Log.e("onSuccess....url....", String.valueOf(url));
							mAudioSize += totalSize;
						}
						sendUploadedSuccessMsg(trackInfo.getType());
					}
					
					@Override
					public void onUploadProgress(String objectKey, int percent) {
						
						sendUploadPercengMsg(percent);
					}
					
					@Override
					public void onUploadFailed(String objectKey) {
						
						sendDialogDismissMsg();
						failChangeView();
					}
				});
	}
	
	/**
	 * Returns null for an empty string or text that is not a JSON array, so callers fall back to
	 * the default slide order.
	 */
	private JSONArray parseRecordOrder(String recordOrder) {
		
		if (StringUtils.isEmpty(recordOrder)) {
			return null;
		}
		JSONArray recordOrderJson = null;
		try {
			recordOrderJson = new JSONArray(recordOrder);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return recordOrderJson;
	}
	
	/**
	 * Snaps the strip to one slide after a touch scroll ends. While recording it can only move
	 * forward, advancing when dragged more than kong/2. Otherwise it picks the middle visible
	 * item, so first 3 and last 5 give 4, and adjusts by drag distance or for lists of two and the
	 * end of the list.
	 */
	private void pictureCenter() {

		if (mIsScroll) {
			mIsScroll = false;
			if (isRecordStart) {
				if (mPictureMhlv.getDistance() > 0) {
					return;
				}
				float distance = 0 - mPictureMhlv.getDistance();
				if (distance > kong / 2) {
					selectIndex++;
				}
				setSelection();
			} else {
				selectIndex = (mPictureMhlv.getFirstVisiblePosition() + mPictureMhlv.getLastVisiblePosition()) / 2;
				if (selectIndex == lastSelectIndex
						&& mPictureMhlv.getLastVisiblePosition()
								- mPictureMhlv.getFirstVisiblePosition() < 3) {
					if (0 - mPictureMhlv.getDistance() > kong / 2
							&& selectIndex < mRecordSources.size() - 1) {
						selectIndex++;
					} else if (mPictureMhlv.getDistance() > kong / 2
							&& selectIndex > 0) {
						selectIndex--;
					}
				}
				if (mRecordSources.size() == 2) {
					if (0 - mPictureMhlv.getDistance() > kong / 2) {
						selectIndex = mRecordSources.size() - 1;
					} else if (mPictureMhlv.getDistance() > kong / 2) {
						selectIndex = 0;
					} else {
						selectIndex = lastSelectIndex;
					}
					setSelection();
				} else if (mPictureMhlv.getFirstVisiblePosition() == mRecordSources.size() - 2) {
					selectIndex = mRecordSources.size() - 1;
					setSelection();
				} else if (mPictureMhlv.getLastVisiblePosition()
						- mPictureMhlv.getFirstVisiblePosition() == 3
						&& mPictureMhlv.getDistance() < 0) {
					selectIndex++;
					setSelection();
				} else {
					setSelection();
				}
			}
		}
	}
	
	private void renameAudioFiles() {
		
		String newPath = "";
		int lastTime = generateFirstAudioStartTime();
		int startTime = lastTime;
		int endTime = lastTime;
		RecordSource recordSource;
		for (int i = 0; i < mRecordSources.size(); i++) {
			recordSource = mRecordSources.get(i);
			if (recordSource.isFinish() && !recordSource.isHide()) {
				String originPath = recordSource.getFilePath();
				startTime = endTime;
				endTime +=recordSource.getTime();
				newPath = originPath.substring(0, originPath.lastIndexOf("/"))
						+ File.separator + mLectureId 
						+ "_" + startTime + "_"
						+ endTime + "_" + recordSource.getSourceId() + "@"
						+ recordSource.getPage()
						+ originPath.substring(originPath.lastIndexOf("."));
				if (!originPath.equals(newPath)) {
					File originFile = new File(originPath);
					File newFile = new File(newPath);
					originFile.renameTo(newFile);
					recordSource.setFilePath(newPath);
				}
			}
		}
	}
	
	/**
	 * 恢复音量
	 */
	private void restoreVolume () {
		
		// The volume is restored only if it still equals the lowered value, maximum / 3, so a user
		// change made during playback is kept; the saved value is cleared either way.
		mCurrentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (mPrimaryVolume > 0) {
			if (mCurrentVolume == mMaxVolume / 3) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						mPrimaryVolume, 0);
			}
			mPrimaryVolume = 0;
		}
	}
	
	/**
	 * Final submit of order, script, tracks, sizes, duration and music settings. Success returns
	 * RESULT_OK with isRecordFinish, a network error restores the recorded-slide buttons, and
	 * isUploadLiveInfo is reset on both paths so a later submit can post again.
	 */
	private void saveRecordInfo () {
		
		String recordOrder = formatRecordOrder();
		if (TextUtils.isEmpty(recordOrder)) {
			ToastUtil.showToast(RecordLectureActivity.this,
					"新的资源排序保存失败，请重新上传！");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", mAccessToken);
		params.put("lectureId", String.valueOf(mLectureId));
		params.put("liveId", String.valueOf(mLiveId));
		params.put("script", mScriptFileUrl);
		params.put("trackList", formatTracksUrl());
		params.put("recordOrder", recordOrder);
		params.put("script_size", String.valueOf(mCommandSize));
		params.put("track_size", String.valueOf(mAudioSize));
		params.put("totalTime", String.valueOf(mDuration));
		params.put("audioId", String.valueOf(mChooseMusicId));
		params.put("volume", String.valueOf(SPUtils.get("bg_music_volume_progress_" + mLectureId, 50)));
		params.put("useOSS", "1");
		StringJsonObjectRequest<Integer> stringJsonRequest = new StringJsonObjectRequest<Integer>(
								MyApplication.getInstance().getConfig().EDIT_RECORD, 
								new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError arg0) {

										ToastUtil.showToast(RecordLectureActivity.this, "提交失败，请重新提交完成");
										failChangeView();
										isUploadLiveInfo = false;
									}
								}, 
								new StringJsonObjectRequest.Listener<Integer>() {

									@Override
									public void onResponse(
											ObjectResult<Integer> objectResult) {

										if (Result.defaultParser(mContext, objectResult, true)) {
											Intent backIntent = new Intent();
											backIntent.putExtra("isRecordFinish", true);
											setResult(RESULT_OK, backIntent);
											finish();
										}
										isUploadLiveInfo = false;
									}
								}, 
								Integer.class, 
								params);
		addShortRequest(stringJsonRequest);
	}
	
	/**
	 * 发送资源下载检查消息
	 * 
	 * @param index
	 */
	private void sendResDownloadCheckMsg(int index) {

		// The check runs one second later and carries the poll type in msg.obj.
		Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS_CEHCK);
		msg.obj = index;
		mHandler.sendMessageDelayed(msg, 1000L);
	}
	
	/**
	 * Tells the handler which kind of file finished; arg1 1 means a track and anything else the
	 * script.
	 */
	private void sendUploadedSuccessMsg (int uploadType) {
		
		Message msg = mHandler.obtainMessage(MSG_FILE_UPLOADED);
		msg.arg1 = uploadType;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Carries the upload percentage for the current file in arg1.
	 */
	private void sendUploadPercengMsg (int percent) {
		
		Message msg = mHandler.obtainMessage(MSG_UPLOAD_SET_PERCENT);
		msg.arg1 = percent;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Signals an upload failure to the handler, which closes the progress dialog and offers to
	 * resume.
	 */
	private void sendDialogDismissMsg() {
		
		Message msg = mHandler.obtainMessage(MSG_DIALOG_DISMISS);
		mHandler.sendMessage(msg);
	}


    /**
     * Ends a slide's video playback: it toasts, restores the volume that setVolume lowered and
     * stops the video.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            ToastUtil.showToast(RecordLectureActivity.this, "视频播放完成");
            restoreVolume();//恢复音量
            videoView.stopPlayback();
        }

    }

    /**
     * Wires the back button, dialogs, strips, pager, touch handling and recorder callbacks. It
     * must run after mLeadDialog, mMp3RecordController and the views exist, which onCreate
     * guarantees.
     */
    private void setListener() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Pauses an active recording first so that the prompts below see a stable state.
                if (isRecordStart) {
                    mMp3RecordController.pause();
                    mContinueTv.setVisibility(View.VISIBLE);
                    mStopTv.setVisibility(View.GONE);
                }
                // When the lecture is in state 5 and its courseware changed since the tracks were
                // made, leaving with nothing recorded is refused; otherwise the user is asked to
                // upload.
                if (mState == 5 && isChangeSource()) {
                    if (!isRecordConent() && mRecordNum == -1) {//没有录制
                        ToastUtil.showLongPeriodToast(mContext, "该讲座已经生成，为了不影响讲座播放，请录制上传后再退出！");
                    } else {
                        final PointDialog dialog = new PointDialog(RecordLectureActivity.this);
                        dialog.setContent("录制课件发生变化，不上传会影响讲座播放，是否上传？");
                        dialog.setListener(new PointDialog.OnClickListener() {

                            @Override
                            public void onCancelClick() {
                                updateRecordOrder();
                            }

                            @Override
                            public void onOkClick() {
                                if (mRecordNum != -1) {//录制中，停止录制
                                    isHaveNoRecord = true;
                                    isBackSure = true;
                                    mMp3RecordController.stop();
                                } else {
                                    if (generateScriptFile()) {//解析脚本json串成功，进行文件上传
                                        uploadFiles();

                                    }
                                }


                            }
                        });
                        dialog.showDialog();
                    }
                } else {
                    // With nothing recorded, only the slide order is saved and then the activity
                    // finishes; with no slides it finishes straight away; with recordings the
                    // upload prompt appears.
                    if (!isRecordConent() && mRecordNum == -1) {//没有录制内容
                        if (mRecordSources != null && mRecordSources.size() > 0) {
                            updateRecordOrder();
                        } else {//直接返回
                            finish();
                        }
                    } else {
                        mPointDialog.showDialog();
                    }
                }

            }
        });
        mLeadDialog.setListener(new RecordLeadDialog.OnClickListener() {
            @Override
            public void onCloseClick() {
            }

            @Override
            public void onNextClick() {
            }
        });
        // The upload prompt. Confirming uploads everything, stopping an active recording first so
        // onRecordSuccess uploads it. Cancelling discards local files that differ from the
        // server's tracks and saves the order.
        mPointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
                if (mRecordNum != -1) {//录制中，停止录制
                    isHaveNoRecord = true;
                    isBackSure = false;
                    mMp3RecordController.stop();
                } else {
                    deletRecordAgainFile();//取消文件录制
                    updateRecordOrder();

                }
            }

            @Override
            public void onOkClick() {
                if (mRecordNum != -1) {//录制中，停止录制
                    isHaveNoRecord = true;
                    isBackSure = true;
                    mMp3RecordController.stop();
                } else {

                    if (generateScriptFile()) {//解析脚本json串成功，进行文件上传
                        uploadFiles();

                    }
                }
            }
        });
        // Confirming a re-record stops playback and any preview, deletes the slide's recording,
        // clears its state and starts the recorder at once, replaying the slide's video at lowered
        // volume.
        mRecordDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                if ((videoView != null) && (videoView.isPlaying())) {
                    videoView.stopPlayback();
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (mIsPreviewing) {
                    mPreviewStopTv.setVisibility(View.GONE);
                    mPreviewTv.setVisibility(View.VISIBLE);
                    if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mAcrossStopPreviewTv.setVisibility(View.GONE);
                        mAcrossPreviewTv.setVisibility(View.VISIBLE);
                    }
                }

                RecordSource recordSource = mRecordSources.get(selectIndex);
                String fileName = recordSource.getFilePath();
                FileUtil.delFile(fileName);
                recordSource.setFinish(false);
                recordSource.setTime(0);
                recordSource.setFilePath("");
                mRecordSources.set(selectIndex, recordSource);

                changePlayView(false, 0, selectIndex);

                mMp3RecordController.start();
                isNeedGoOnRecord = true;
                if (recordSource.getType() == ResourceType.VIDEO) {//视频
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(recordSource.getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }
                mAgainTv.setVisibility(View.GONE);
                mContinueTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the selected thumbnail toggles the operation bar. While recording, slides before
        // the one being recorded cannot be chosen.
        mPictureMhlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == selectIndex) {
                    changeOperateLl();
                } else {
                    if (isRecordStart) {
                        if (position < lastSelectIndex) {
                            return;
                        }
                    }
                    selectIndex = position;
                    setSelection();
                }
            }
        });
        // A finger drag marks mIsScroll, and when the strip comes to rest pictureCenter snaps it
        // to a slide.
        mPictureMhlv.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
                if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
                } else if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
                    mIsScroll = true;
                } else if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
                    pictureCenter();
                }
            }
        });
        // Landscape list taps follow the same backward restriction as the portrait strip.
        mPictureSlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isRecordStart) {
                    if (position < lastSelectIndex) {
                        return;
                    }
                }
                selectIndex = position;
                setSelection();
            }

        });
        mPictureSlv.setScrollListener(new SelectListView.MyScrollListener() {

            @Override
            public void onSelection(int selectItem) {
                selectIndex = selectItem;
                setSelection();
            }
        });

        // A page settling in the pager becomes the selection.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectIndex = position;
                setSelection();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Down returns true so the up event is delivered. An up event within 100 px of the down
        // point, in landscape only, closes the edit and list panels and toggles the bars,
        // restarting the idle countdown when they appear.
        viewPager.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = (int) event.getX();
                    // a short tap in landscape toggles the top and bottom bars
                    if (upX - downX > 100 || downX - upX > 100 || mCurrentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                        return false;
                    } else {
                        if (mEditCurrentTb.getVisibility() == View.VISIBLE) {
                            mEditCurrentTb.setVisibility(View.GONE);
                        }
                        if (mVerticalSourcesLl.getVisibility() == View.VISIBLE) {
                            mVerticalSourcesLl.setVisibility(View.GONE);
                        }
                        if (mTopBarRl.getVisibility() == View.VISIBLE || mBottomBarRl.getVisibility() == View.VISIBLE) {
                            hideTopAndBottomLayout();
                        } else {
                            showTopAndBottomLayout();
                            delaySendNoOperationMsg();
                        }
                        return false;
                    }
                }

                return false;
            }
        });
        // Recorder callbacks keep mRecordNum, isRecordStart, mIsPause and the buttons in step with
        // the recorder's actual state.
        mMp3RecordController.setRecordListener(new RecordLectureListener() {
            // Recording has started on the selected slide. Any preview ends, the strip and pager
            // lock, and a video slide plays at lowered volume alongside the narration.
            @Override
            public void onRecordStart() {
                Log.i("aaa", "onRecordStart");
                if (mIsPreviewing || mIsPreviewOnePage) {
                    mIsPreviewing = false;
                    mIsPreviewOnePage = false;
                    mPreviewStopTv.setVisibility(View.GONE);
                    mPreviewTv.setVisibility(View.VISIBLE);
                    stopPreviewTime();
                }
                isRecordStart = true;
                isFirstStart = true;
                mRecordNum = selectIndex;
                mTimerLl.setVisibility(View.VISIBLE);
                mStopTv.setVisibility(View.VISIBLE);
                mStartTv.setVisibility(View.GONE);
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mAcrossStartTv.setVisibility(View.GONE);
                    mAcrossStopTv.setVisibility(View.VISIBLE);
                    mAcrossGoOnTv.setVisibility(View.GONE);
                    mAcrossAgainTv.setVisibility(View.GONE);
                    mAcrossAddAudioTv.setVisibility(View.GONE);
                }
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
                mPictureMhlv.setmIsStopScroll(isRecordStart, mMoveLength);
                viewPager.setScrollble(false);
                if (mRecordSources.get(mRecordNum).getType() == ResourceType.VIDEO) {//视频
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(mRecordSources.get(mRecordNum).getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }

            }

            // The recording failed. On the first slide the session resets; on any other slide the
            // recorder starts again at once.
            @Override
            public void onRecordCancel() {
                Log.i("aaa", "onRecordCancel");
                int page = mRecordNum + 1;
                ToastUtil.showToast(RecordLectureActivity.this, "第" + page + "页录制失败，请重新录制！");
                isRecordStart = false;
                mPictureMhlv.setmIsStopScroll(false, mMoveLength);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
                if (selectIndex == 0) {
                    mRecordNum = -1;
                } else {
                    mMp3RecordController.start();
                }


            }

            // A narration file is complete for mRecordNum, which may differ from the current
            // selection because moving to another slide stops the recorder.
            @Override
            public void onRecordSuccess(String filePath, int timerLen) {
                isRecordStart = false;
                mPictureMhlv.setmIsStopScroll(false, mMoveLength);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
                mTimeTv.setText("00:00:00");
                mTimerLl.setVisibility(View.GONE);
                Log.i("aaa", "mRecordNum:" + mRecordNum);
                Log.i("aaa", "onRecordSuccess:filePath" + filePath + "----timeLen:" + timerLen + "");
                try {
                    mediaPlayer.reset();//把各项参数恢复到初始状态
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int mp3Length = mediaPlayer.getDuration();
                Log.i("aaa", "mp3Length:" + mp3Length + "");
                // Only a measured length of up to eight digits is attached to the slide. The file
                // is renamed to 12_0_<ms>_<courseware>@<page>.mp3, the same form that
                // initRecordSources parses.
                if ((String.valueOf(mp3Length)).length() < 9) {
                    RecordSource recordSource = mRecordSources.get(mRecordNum);
                    String newFileName = mLectureId + "_0_" + mp3Length + "_" + recordSource.getSourceId() + "@" + recordSource.getPage() + ".mp3";
                    String newFilePath = filePath.substring(0, filePath.lastIndexOf("/")) + File.separator + newFileName;
                    File curFile = new File(filePath);
                    File newFile = new File(newFilePath);
                    curFile.renameTo(newFile);
                    recordSource.setFilePath(newFilePath);
                    recordSource.setFinish(true);
                    recordSource.setTime(mp3Length);
                    mRecordSources.set(mRecordNum, recordSource);
                    // A back or submit prompt stopped this recording, so the deferred upload or
                    // discard-and-finish happens now.
                    if (isHaveNoRecord) {
                        isHaveNoRecord = false;
                        if (isBackSure) {
                            if (generateScriptFile()) {
                                uploadFiles();
                            }
                        } else {
                            deletRecordAgainFile();
                            finish();
                        }

                    }
                    if (isSavaCurrent) {
                        ToastUtil.showToast(RecordLectureActivity.this, "当前页保存成功");
                        mAcrossStartTv.setVisibility(View.GONE);
                        mAcrossStopTv.setVisibility(View.GONE);
                        mAcrossGoOnTv.setVisibility(View.GONE);
                        mAcrossAgainTv.setVisibility(View.VISIBLE);
                        mAcrossAddAudioTv.setVisibility(View.GONE);
                        mDeleteTv.setVisibility(View.VISIBLE);
                        mNoPreviewTv.setVisibility(View.GONE);
                        mPreviewTv.setVisibility(View.VISIBLE);
                        mAddAudioTv.setVisibility(View.GONE);
                        mStartTv.setVisibility(View.GONE);
                        mStopTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.GONE);
                        mAgainTv.setVisibility(View.VISIBLE);
                        isSavaCurrent = false;
                    }

                    changePlayView(true, mp3Length, mRecordNum);
                }
                // If the user moved to another slide while recording and did not pause, the
                // session continues there: a hidden slide waits on continue, a recorded slide asks
                // about re-recording, and an unrecorded slide starts recording automatically.
                viewPager.setScrollble(true);
                RecordSource recordSource = mRecordSources.get(selectIndex);
                if (!mIsPause) {
                    if (selectIndex != mRecordNum) {
                        if (recordSource.isHide()) {
                            ToastUtil.showToast(RecordLectureActivity.this, "该页已隐藏，不可录制");
                            mAgainTv.setVisibility(View.GONE);
                            mStopTv.setVisibility(View.GONE);
                            mContinueTv.setVisibility(View.VISIBLE);
                            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                mAcrossStartTv.setVisibility(View.VISIBLE);
                                mAcrossStopTv.setVisibility(View.GONE);
                                mAcrossGoOnTv.setVisibility(View.GONE);
                                mAcrossAgainTv.setVisibility(View.GONE);
                                mAcrossAddAudioTv.setVisibility(View.GONE);
                            }
                        } else {
                            if (recordSource.isFinish() && !recordSource.isHide()) {//已经录制完成的页
                                mStopTv.setVisibility(View.GONE);
                                mContinueTv.setVisibility(View.GONE);
                                mAgainTv.setVisibility(View.VISIBLE);
                                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    mAcrossStartTv.setVisibility(View.GONE);
                                    mAcrossStopTv.setVisibility(View.GONE);
                                    mAcrossGoOnTv.setVisibility(View.GONE);
                                    mAcrossAgainTv.setVisibility(View.VISIBLE);
                                    mAcrossAddAudioTv.setVisibility(View.GONE);
                                }
                                isNeedGoOnRecord = false;
                                mRecordDialog.showDialog();
                            } else {//没有录制内容
                                mMp3RecordController.start();
                            }
                        }
                    }
                }
                mIsPause = false;
                mRecordNum = -1;
            }

            // Shows the elapsed recording time in seconds in the timer label.
            @Override
            public void onRecordTimer(int time) {
                Log.i("aaa", "timeLen:" + time + "");
                mTimeTv.setText("录制中 " + TimeUtils.secToTime(time));
            }

            // Reports pause and resume. isRecordStart follows the reverse of isPause so that the
            // buttons and strip playback marker match.
            @Override
            public void onRecordPause(boolean isPause, int pauseTime) {
                Log.i("aaa", "onRecordPause:" + isPause + "");
                mIsPause = isPause;
                if (isPause) {
                    mTimeTv.setText("暂停 " + TimeUtils.secToTime(pauseTime));
                    isRecordStart = false;
                } else {
                    isRecordStart = true;
                }
                mPictureMhlv.setmIsStopScroll(false, mMoveLength);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
            }
        });
    }

    /**
     * Clamps the index, syncs the strip, list, pager and page label, and returns if the slide did
     * not change. Otherwise it stops video, ends an active or paused recording (its
     * onRecordSuccess may chain into the new slide), sets the buttons and dims the old thumbnail.
     */
    private void setSelection(){
        if (selectIndex<0){
            selectIndex = 0;
        } else if (selectIndex>=mRecordSources.size()){
            selectIndex = mRecordSources.size()-1;
        }
        mPictureMhlv.setSelection(selectIndex);
        mPictureSlv.setSelection(selectIndex);
        viewPager.setCurrentItem(selectIndex);
        mPageTv.setText((selectIndex+1)+"/"+mRecordSources.size());
        if(selectIndex == lastSelectIndex){
            return;
        }
        if (videoView!=null&&videoView.isPlaying()){
            restoreVolume();
            videoView.stopPlayback();
        }
        RecordSource info = mRecordSources.get(selectIndex);
        // Stopping here makes the recorder finish the previous slide's file before the new slide
        // is shown.
        if(isFirstStart&&isRecordStart||mIsPause){
            mMp3RecordController.stop();
        }
        if (info.isHide()) {//判断是否隐藏
            // The hide button's label switches between two fixed texts depending on the slide's
            // hidden flag.
            mHideTv.setText("\u663e\u793a\u8be5\u9875");
            hideCurrent(false);
        } else {
            mHideTv.setText("\u9690\u85cf\u8be5\u9875");
            if (info.isFinish()) {//判断是否录制过,判断是不是循环后继续录过了
                hideCurrent(true);
            } else {
                hideCurrent(false);
            }
        }
        if (info.isFinish()) {//录制过的视频状态
            mAddAudioTv.setVisibility(View.GONE);
            mContinueTv.setVisibility(View.GONE);
            mStopTv.setVisibility(View.GONE);
            if (isFirstStart) {//判断是不是第一次录制视频
                if (info.isHide()) {//该课件已隐藏的重录按钮并且继续录制显示
                    mAgainTv.setVisibility(View.GONE);
                    mContinueTv.setVisibility(View.VISIBLE);
                } else {//录制过的课件可以点击重录
                    mAgainTv.setVisibility(View.VISIBLE);
                }
            } else {//不是第一次录制
                mStartTv.setVisibility(View.GONE);
                mAgainTv.setVisibility(View.VISIBLE);
            }
            if (mIsPreviewing) {//预览状态
                mPreviewStopTv.setVisibility(View.VISIBLE);
                mPreviewTv.setVisibility(View.GONE);
            } else {//判断是否是隐藏的，如果隐藏的则不给预览
                if (info.isHide()) {
                    mPreviewTv.setVisibility(View.GONE);
                    mNoPreviewTv.setVisibility(View.VISIBLE);//隐藏的页不可以预览
                } else {
                    mPreviewTv.setVisibility(View.VISIBLE);//显示的页可以预览
                    mNoPreviewTv.setVisibility(View.GONE);
                }
            }

            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横向添加时间轴按钮显示
                mAcrossStartTv.setVisibility(View.GONE);
                mAcrossStopTv.setVisibility(View.GONE);
                mAcrossGoOnTv.setVisibility(View.GONE);
                mAcrossAgainTv.setVisibility(View.VISIBLE);
                mAcrossAddAudioTv.setVisibility(View.GONE);
            }
        } else {//未录制过的状态
            if (info.isHide()) {
                mAddAudioTv.setVisibility(View.GONE);
            } else {
                mAddAudioTv.setVisibility(View.VISIBLE);
            }
            if (mIsPreviewing) {
                mPreviewStopTv.setVisibility(View.VISIBLE);
                mPreviewTv.setVisibility(View.GONE);
            } else {
                mPreviewTv.setVisibility(View.GONE);
                mNoPreviewTv.setVisibility(View.VISIBLE);
            }
            mAgainTv.setVisibility(View.GONE);
            if (isFirstStart) {//判断是否第一次录制
                if (!isRecordStart) {//录制没开始显示继续
                    mContinueTv.setVisibility(View.VISIBLE);
                    mStopTv.setVisibility(View.GONE);
                } else {
                    mStopTv.setVisibility(View.VISIBLE);//录制中的显示停止
                    mContinueTv.setVisibility(View.GONE);
                }
            } else {
                mStartTv.setVisibility(View.VISIBLE);//未开始录制显示开始
            }
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横向添加时间轴按钮显示
                mAcrossStartTv.setVisibility(View.VISIBLE);
                mAcrossStopTv.setVisibility(View.GONE);
                mAcrossGoOnTv.setVisibility(View.GONE);
                mAcrossAgainTv.setVisibility(View.GONE);
                if (info.isHide()) {
                    mAcrossAddAudioTv.setVisibility(View.GONE);
                } else {
                    mAcrossAddAudioTv.setVisibility(View.VISIBLE);
                }
            }
        }
        if (info.getType() == ResourceType.VIDEO) {//如果是视频
            videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
            videoView.setVideoPath(info.getSourceurl());
            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());

            if (!info.isFinish()) {
                // An unrecorded video starts playing only on the slide being recorded; elsewhere
                // the play icon is offered.
                if (selectIndex==mRecordNum){//正在录制的视频
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                } else{
                    mVideoPlayIv.setVisibility(View.VISIBLE);//显示播放按钮
                }
            } else {
                mVideoPlayIv.setVisibility(View.VISIBLE);//显示播放按钮
            }
        } else {
            mVideoPlayIv.setVisibility(View.GONE);//隐藏播放按钮
        }
        // Shows the dimming cover on the previous thumbnail and removes it from the new one, in
        // whichever list the orientation uses.
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE){
            mVerticalSourceAdapter.MoveToMiddle(-1);
            getViewByPosition(lastSelectIndex,mPictureSlv).findViewById(R.id.iv_cover_black).setVisibility(View.VISIBLE);
            getViewByPosition(selectIndex,mPictureSlv).findViewById(R.id.iv_cover_black).setVisibility(View.INVISIBLE);
        } else{
            mSourceAdapter.MoveToMiddle(-1);
            getViewByPosition(lastSelectIndex,mPictureMhlv).findViewById(R.id.iv_cover_black).setVisibility(View.VISIBLE);
            getViewByPosition(selectIndex,mPictureMhlv).findViewById(R.id.iv_cover_black).setVisibility(View.INVISIBLE);
        }
        lastSelectIndex = selectIndex;

        // Skips hidden slides while recording continues. With slides 3 and 4 hidden, moving to 3
        // recurses to 4 and then 5. At the last slide the increment is clamped back to
        // lastSelectIndex, which returns early and ends the recursion.
        if (isNeedGoOnRecord && info.isHide()) {
            selectIndex++;
            setSelection();
        }
    }

    /**
     * 当前音量超过最大音量的1/3时，把视频音量降为最大音量的1/3
     */
    private void setVolume() {
        // With a maximum of 15, a current volume of 9 is above 15 / 3 = 5, so 9 is saved in
        // mPrimaryVolume and the stream is set to 5 until restoreVolume.
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mCurrentVolume > mMaxVolume / 3) {
            mPrimaryVolume = mCurrentVolume;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    mMaxVolume / 3, 0);
            ToastUtil.showToast(this,"\u4e3a\u4e86\u63d0\u5347\u5f55\u5236\u8d28\u91cf\uff0c\u89c6\u9891\u97f3\u91cf\u81ea\u52a8\u964d\u4f4e\uff0c\u89c6\u9891\u5f55\u5236\u5b8c\u6210\u540e\u81ea\u52a8\u6062\u590d");
        }
    }

    /**
     * Decides whether the saved order can be trusted: no order, a first id of 0, or any courseware
     * missing from the order makes every slide used. It then builds, sorts or copies the slides
     * and binds the views, falling back to the default order if sorting leaves none.
     */
    private void showLectureResources(){
        try {
            if (mOrderArray==null||mOrderArray.getJSONObject(0).getInt("id")==0){//判断是否是默认的顺序
                isDefaultUserFlag = true;
            }

            boolean isContain;
            if (mOrderArray != null && mOrderArray.length()>0&&mSourceInfoList.size()>0){
                for (int i=0;i<mSourceInfoList.size();i++){
                    isContain = false;
                    for (int j = 0;j<mOrderArray.length();j++){
                        if ((int)mOrderArray.getJSONObject(j).get("id")==mSourceInfoList.get(i).getSourceId()){
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain){
                        isDefaultUserFlag = true;
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            isDefaultUserFlag = true;
            e.printStackTrace();
        }

        initRecordSources(isDefaultUserFlag);//初始化录制资源

        if (mOrderArray != null && mOrderArray.length()>0) {
            sortRecordSources(mOrderArray);//排序
        }else{
            mRecordSources.addAll(mAllSources);//设置数据为默认的顺序
        }
        if (mRecordSources.size() ==0){//排序出来数据是0重新赋值为默认
            mRecordSources.addAll(mAllSources);//设置数据为默认的顺序
        }

        initResourcesView();//初始化资源视图
    }
    /**
     * Shown when recording permission is missing; confirming opens the app's system settings.
     */
    private void showSetDialog() {
        PointDialog pointDialog = new PointDialog(this);
        pointDialog.setContent(getString(R.string.no_recode_permission));
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                SystemUtil.getAppDetailSettingIntent(RecordLectureActivity.this);
            }
        });
        pointDialog.showDialog();
    }

    /**
     * 显示顶部和底部栏
     */
    private void showTopAndBottomLayout(){
        // Each bar is shown only if hidden, so the slide-in animation does not replay on a visible
        // bar.
        if (mTopBarRl.getVisibility()!=View.VISIBLE){
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.display_from_top_in);
            mTopBarRl.setAnimation(animation);//设置顶部动画
            mTopBarRl.setVisibility(View.VISIBLE);
        }
        if (mBottomBarRl.getVisibility()!=View.VISIBLE){
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in);
            mBottomBarRl.setAnimation(animation);//设置底部动画
            mBottomBarRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置录制顺序
     * @param array
     */
    private void sortRecordSources(JSONArray array){

        // Builds the new slide order. Slides named in the saved order come first with their hide
        // flag and useFlag 1. With a live id, slides of courseware missing from the order follow.
        // Every remaining slide is appended with its useFlag unchanged, and the result replaces
        // mAllSources. Entries with no matching slide are skipped, and a JSON error keeps the
        // entries read so far.
        List<RecordSource> sources = new ArrayList<>();//保存排序后的列表
        List<Integer> sortIds = new ArrayList<>();//保存各资源的顺序
        try {
            for (int i=0;i<array.length();i++){
                JSONObject jsonObject = array.getJSONObject(i);
                int id = jsonObject.getInt("id");
                sortIds.add(id);
                int page = jsonObject.getInt("page");
                int hideFlag = jsonObject.getInt("hideFlag");

                RecordSource lectureSource = findRecordSource(id,page);//根据资源id查找
                if (lectureSource != null) {
                    if (hideFlag == 0){
                        lectureSource.setHide(false);
                    } else{
                        lectureSource.setHide(true);
                    }
                    lectureSource.setSortFlag(true);
                    lectureSource.setUseFlag(1);
                    sources.add(lectureSource);
                }
            }
        } catch (JSONException e) {
        }


        List<Integer> noSort = new ArrayList<>();//保存未被排序的资源
        if (mLiveId!=0){//判断是否是加时间轴进来的
            boolean isSort = false;
            for(int i = 0;i<mSourceList.size();i++){
                isSort = false;
                for (int j=0;j<sortIds.size();j++){
                    if (mSourceList.get(i).getId()==sortIds.get(j)){
                        isSort = true;
                    }
                }
                if (!isSort){
                    noSort.add(mSourceList.get(i).getId());
                }
            }
        }

        if (noSort.size()>0){//把之前未被排序的补充进列表
            for (int i=0;i<noSort.size();i++){
                for(int j=0;j<mAllSources.size();j++){
                    if (mAllSources.get(j).getSourceId() == noSort.get(i)){
                        RecordSource lectureSource = mAllSources.get(j);
                        // Marking sortFlag keeps these slides from being appended a second time by
                        // the final pass.
                        lectureSource.setSortFlag(true);
                        lectureSource.setUseFlag(1);
                        sources.add(lectureSource);
                    }
                }
            }
        }

        for (int i=0;i<mAllSources.size();i++){
            RecordSource lectureSource = mAllSources.get(i);
            if (!lectureSource.isSortFlag()){
                lectureSource.setSortFlag(true);
                sources.add(lectureSource);
            }
        }

        mAllSources.clear();
        mAllSources.addAll(sources);
        updateRecordSource();
    }
    /**
     * 开始计时用于显示预览时间
     */
    private void startPreviewTime(){
        // Any running timer is cancelled first so only one updates the label. The task runs on the
        // timer's thread every second and posts the text to the UI thread; 65 s after the start it
        // shows secToTime(65).
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        mTimerLl.setVisibility(View.VISIBLE);
        mTimeTv.setText("\u9884\u89c8\u4e2d 00:00:00");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                final int seconds = (int) ((System.currentTimeMillis()-mPreviewStartTime)/1000);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTimeTv.setText("\u9884\u89c8\u4e2d "+ TimeUtils.secToTime(seconds));
                    }
                });

            }
        };

        mTimer = new Timer();
        mTimer.schedule(task,1000,1000);

    }

    /**
     * Cancels the timer, clears the label and hides the timer row; safe to call with no timer
     * running.
     */
    private void stopPreviewTime(){
        mTimeTv.setText("00:00:00");
        if (mTimer != null){
            mTimer.cancel();
        }
        mTimer = null;
        mTimerLl.setVisibility(View.GONE);
    }
    /**
     * After a replacement swap, the slide at changePosition takes over the recording, file, length
     * and hidden flag of the slide at finishPosition, and finishPosition is reset to an
     * unrecorded, visible state.
     */
    private void updateAllSource(int changePosition,int finishPosition){
        mAllSources.get(changePosition).setFinish(mAllSources.get(finishPosition).isFinish());//把循环录制的视频状态交给重复录制的那个
        mAllSources.get(changePosition).setFilePath(mAllSources.get(finishPosition).getFilePath());//把循环录制的地址交给重复录制的那个
        mAllSources.get(changePosition).setTime(mAllSources.get(finishPosition).getTime());//把循环录制的时长交给重复录制的那个
        mAllSources.get(changePosition).setHide(mAllSources.get(finishPosition).isHide());//把循环录制的隐藏状态交给重复录制的那个
        mAllSources.get(finishPosition).setTime(0);
        mAllSources.get(finishPosition).setFilePath("");
        mAllSources.get(finishPosition).setFinish(false);
        mAllSources.get(finishPosition).setHide(false);
    }

    /**
     * 更新课程资源
     *
     * @param action         操作类型（1: 添加 2: 删除 3: 替换）
     * @param sourceInfoList 资源列表
     */
    private void updateLecture(final int action, final List<CloudCourseware> sourceInfoList, final
    int sourceId, final boolean isNeedDownload) {
        // Sends the lecture's courseware ids. Ids 10, 20, 30 with a delete of 30 give "10,20". Add
        // and replace callers have already appended the new SourceInfo, so new ids are included,
        // and the optimistic entries are removed again on failure.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        if (mSourceInfoList.size() > 0) {
            StringBuffer arrayString = new StringBuffer();
            for (int i = 0; i < mSourceInfoList.size(); i++) {
                if (action == DELETE_SOURCE && sourceId == mSourceInfoList.get(i).getSourceId()) {
                    continue;
                }
                if (action == REPLACE_SOURCE) {
                    if ((needDeleteSourceId > 0) && (needDeleteSourceId == mSourceInfoList.get(i)
                            .getSourceId())) {
                        continue;
                    }
                }
                // The comma goes before each id after the first, so a skipped last id leaves none behind.
                if (arrayString.length() > 0) {
                    arrayString.append(",");
                }
                arrayString.append(mSourceInfoList.get(i).getSourceId());
            }
            params.put("sourceList", arrayString.toString());
        }
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication
                .getInstance().getConfig().LECTURE_UPDATE, new Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (action == DELETE_SOURCE) {
                    ToastUtil.showToast(mContext, "删除课件失败！");
                } else {

                    for (int j = 0; j < sourceInfoList.size(); j++) { // 课件
                        int sourceTotal = mSourceInfoList.size();
                        for (int i = 0; i < sourceTotal; i++) {//总列表
                            if (mSourceInfoList.get(i).getSourceId() == sourceInfoList
                                    .get(j).getSourceId()) {
                                mSourceInfoList.remove(i);
                                sourceTotal -= 1;
                                i -= 1;
                            }
                        }
                    }

                    if (action == ADD_SOURCE) {
                        ToastUtil.showToast(mContext, "添加课件失败！");
                    } else {
                        ToastUtil.showToast(mContext, "替换课件失败！");
                    }
                }
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> objectResult) {
                if (Result.defaultParser(mContext, objectResult, true)
                        && objectResult.getResultCode() == Result.CODE_SUCCESS) {
                    // Delete succeeded: the SourceInfo is removed and the slides and their files
                    // follow in changeDeleteDate.
                    if (action == DELETE_SOURCE) {
                        for (int k = 0; k < mSourceInfoList.size(); k++) {
                            if (mSourceInfoList.get(k).getSourceId() == sourceId) {
                                mSourceInfoList.remove(k);
                                break;
                            }
                        }
                        changeDeleteDate(sourceId);
                    } else if (action == REPLACE_SOURCE && !isNeedDownload) {//替换
                        changeReplaceNoDownLoadData(sourceInfoList.get(0));
                    } else { //添加
                        // Add, or a replacement needing a download: the new courseware gets order
                        // numbers, joins mSourceList, and only mAddSourceList goes to the download
                        // controller, polling with the action as type.
                        mAddSourceList.clear();
                        for (int k = 0; k < sourceInfoList.size(); k++) {
                            mLastOrder += 1;
                            LectureSource source = new LectureSource();
                            source.setId(sourceInfoList.get(k).getSourceId());
                            source.setOrder(mLastOrder);
                            source.setSize((int) sourceInfoList.get(k).getOriSize());
                            source.setPage(sourceInfoList.get(k).getPage());
                            source.setPublishurl(sourceInfoList.get(k).getPublishurl());
                            source.setSourceurl(sourceInfoList.get(k).getSourceurl());
                            source.setName(sourceInfoList.get(k).getName());
                            source.setType(sourceInfoList.get(k).getType());
                            source.setUserId(sourceInfoList.get(k).getUserId());
                            source.setBucket(sourceInfoList.get(k).getBucket());
                            mSourceList.add(source);
                            mAddSourceList.add(source);
                        }
                        mDownloadController.setUpdateState(false);
                        mDownloadController.setmStudentSourceList(mAddSourceList);
                        isFirstCheckProgress = true;
                        sendResDownloadCheckMsg(action);
                    }

                } else {
                    if (action == DELETE_SOURCE) {
                        ToastUtil.showToast(mContext, "删除课件失败！");
                    } else {
                        for (int j = 0; j < sourceInfoList.size(); j++) { // 课件
                            int sourceTotal = mSourceInfoList.size();
                            for (int i = 0; i < sourceTotal; i++) {//总列表
                                if (mSourceInfoList.get(i).getSourceId() == sourceInfoList
                                        .get(j).getSourceId()) {
                                    mSourceInfoList.remove(i);
                                    sourceTotal -= 1;
                                    i -= 1;
                                }
                            }
                        }
                        if (action == ADD_SOURCE) {
                            ToastUtil.showToast(mContext, "添加课件失败！");
                        } else {
                            ToastUtil.showToast(mContext, "替换课件失败！");
                        }
                    }
                }
            }
        }, Integer.class, params);
        addShortRequest(request);
    }

    /**
     * 更新录制的顺序
     */
    private void updateRecordOrder() {
        // Saves only the slide order and finishes. A network error also finishes after a toast,
        // but an empty order stays on the screen.
        String s = formatRecordOrder();
        if (TextUtils.isEmpty(s)) {
            ToastUtil.showToast(this, "新的资源排序保存失败，请重新退出！");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        params.put("recordOrder", s);
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication
                .getInstance().getConfig().UPDATE_RECORD_ORDER, new Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(RecordLectureActivity.this, "新的资源排序保存失败！");
                finish();
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> objectResult) {
                if (Result.defaultParser(mContext, objectResult, true)) {
                    finish();
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    /**
     * 更新录制资源列表：只保留使用中的资源，并重新编号
     */
    private void updateRecordSource() {
        // Keeps slides with useFlag 1 and renumbers them from 1 in order, so a slide's id minus 1
        // equals its index in mRecordSources; the preview code relies on this to find a slide's
        // index.
        mRecordSources.clear();
        int a = 1;//id
        for (int i = 0; i < mAllSources.size(); i++) {
            if (mAllSources.get(i).getUseFlag() == 1) {
                mAllSources.get(i).setId(a);
                mRecordSources.add(mAllSources.get(i));
                a += 1;
            }
        }
    }

    /**
     * 上传文件
     */
    private void uploadTrackFile(final RecordTrackInfo trackInfo) {
        // Uploads one file as a multipart request. Progress is sent as a percentage: 512 of 2048
        // bytes gives 25. Success collects each returned audio URL and size, takes the first other
        // file as the script, and posts success only when the response contains some file.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("userId", mLoginUser.getUserId());
        params.put("uploadFlag", "5");

        HashMap<String, File> fileHashMap = new HashMap<>();
        fileHashMap.put(trackInfo.getFileName(), new File(trackInfo.getFilePath()));
        MyOkHttp.get().upload(mContext, MyApplication.getInstance().getConfig().UPLOAD_URL,
                params, fileHashMap, new GsonResponseHandler<UploadFileResult>() {

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.i("aaa", "onFailure:" + error_msg);
                        sendDialogDismissMsg();
                        failChangeView();
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                        super.onProgress(currentBytes, totalBytes);
                        double i = currentBytes * 1.0 / totalBytes * 100;
                        Log.e("onProgress....", String.valueOf((int) i));
                        sendUploadPercengMsg(((int) i));
                    }

                    @Override
                    public void onSuccess(int statusCode, UploadFileResult response) {
                        int audioSize = response.getData().getAudios().size();
                        if (audioSize > 0) {
                            for (int i = 0; i < audioSize; i++) {
                                String audioUrl = response.getData().getAudios().get(i)
                                        .getoUrl();
                                mUploadSuccessUrl.add(audioUrl);
                                Log.e("onSuccess....url....", String
                                        .valueOf(audioUrl));
                                mAudioSize += response.getData().getAudios().get(i)
                                        .getFileSize();
                            }
                        }
                        int scriptSize = response.getData().getOthers().size();
                        if (scriptSize > 0) {
                            mScriptFileUrl = response.getData().getOthers().get(0).getoUrl();
                            mCommandSize = response.getData().getOthers().get(0).getFileSize();
                        }

                        if (audioSize > 0 || scriptSize > 0) {
                            sendUploadedSuccessMsg(trackInfo.getType());
                        }
                    }
                });

    }


    /**
     * Returns the on-screen child when the position is visible, otherwise a view the adapter
     * builds. With the first visible item at 5 and 4 children, positions 5 to 8 map to children 0
     * to 3, so 7 gives child 2.
     */
    public View getViewByPosition(int pos, MyHorizontalListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }


    /**
     * The popup's choice callbacks need no action on this screen.
     */
    @Override
    public void OnFirstClicked() {

    }

    @Override
    public void OnSecondClicked() {

    }

    @Override
    public void OnDismiss() {
    }

    /**
     * Resets the row to show hide and move, and shows the preview frame and delete only when f is
     * true, meaning the slide has a recording.
     */
    public void hideCurrent(boolean f) {
        mPreviewFl.setVisibility(View.GONE);
        mDeleteTv.setVisibility(View.GONE);
        mHideTv.setVisibility(View.GONE);
        mMoveRightTv.setVisibility(View.GONE);
        mMoveLeftTv.setVisibility(View.GONE);
        mHideTv.setVisibility(View.VISIBLE);
        mMoveRightTv.setVisibility(View.VISIBLE);
        mMoveLeftTv.setVisibility(View.VISIBLE);
        if (f) {
            mPreviewFl.setVisibility(View.VISIBLE);
            mDeleteTv.setVisibility(View.VISIBLE);
        }
    }

    //判断是否有录制的内容（课件、视频）
    public boolean isRecordConent() {
        // True when at least one visible slide has a recording; hidden recordings do not count.
        boolean result = false;
        for (int i = 0; i < mRecordSources.size(); i++) {
            if (mRecordSources.get(i).isFinish() && !mRecordSources.get(i).isHide()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Like isRecordConent, but a visible video also counts even without a recording, because a
     * video alone still gives generateScript something to play.
     */
    public boolean isSubmitRecord() {
        for (int i = 0; i < mRecordSources.size(); i++) {
            if ((mRecordSources.get(i).getType() == ResourceType.VIDEO || mRecordSources.get(i).isFinish()) &&
                !mRecordSources.get(i).isHide()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles three pickers: external audio for a slide, courseware to add, and courseware to
     * replace the selected slide. Any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == INSERT_MP3_RESULT) { //添加音轨（云盘）
            // External audio: an empty target file is created under the track folder, then the
            // audio is downloaded into it. The result arrives as DOWNLOAD_* messages whichever
            // downloader is used.
            final Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            final CloudCourseware courseware = (CloudCourseware) bundle.getSerializable
                    ("courseware");
            addAudioIndex = bundle.getInt("selectIndex", 0);
            String url = StringUtils.getFullUrl(courseware.getSourceurl());
            String path = mSavePath + String.valueOf(TRACK_RESOURCE_FOLDER) + File.separator + courseware
                    .getName();

            File file = new File(path);
            if (!file.exists()) {
                try {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // URLs on the object-storage host are fetched through the storage client with bucket
            // and key parsed from the URL; any other URL uses a plain download task.
            if (courseware.getSourceurl().contains("oss-cn-hangzhou.aliyuncs.com")) {
                OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils
                                .getBucket(courseware.getSourceurl()),
                        StringUtils.getObjectKey(courseware.getSourceurl()),
                        path, new OssService.OssDownloaderListener() {

                            @Override
                            public void onDownloadSuccess(String objectKey, String ossFilePath) {
                                Message msg = mHandler.obtainMessage(DOWNLOAD_SUCCESS);
                                //data存放数据
                                Bundle b = new Bundle();
                                b.putString("fullPath", ossFilePath);
                                msg.setData(b);
                                mHandler.sendMessage(msg);

                            }

                            @Override
                            public void onDownloadFailed(String objectKey, String error) {
                                Message msg = mHandler.obtainMessage(DOWNLOAD_FAILED);
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onDownloadProgress(String objectKey, int
                                    progressPercent) {
                                Message msg = mHandler.obtainMessage(DOWNLOAD_PROGRESS);
                                Bundle b = new Bundle();
                                b.putInt("percent", progressPercent);
                                msg.setData(b);
                                mHandler.sendMessage(msg);
                            }
                        });
            } else {
                DownloadTaskEx taskEx = new DownloadTaskEx(url, path, this);
                taskEx.start();
            }

            mLoadingDialog.showDialog();
            mLoadingDialog.setPercent(0);
            Log.i("aaa", "ccc:" + courseware.toString() + "----:" + addAudioIndex);
        } else if (requestCode == ADD_SOURCE_RESULT) { //添加课件
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // Adds the last courseware picks from the local database. With mReplaceSourcePage 0,
            // every page of the new courseware is marked used.
            List<CloudCourseware> temp = CloudCoursewareDao.getInstance().queryLast();
            mCloudSource.clear();
            mReplaceSourcePage = 0;
            if (temp.size() > 0) {
                for (int i = 0; i < temp.size(); i++) {
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setSourceId(temp.get(i).getSourceId());
                    sourceInfo.setName(temp.get(i).getName());
                    sourceInfo.setPostfix(temp.get(i).getPostfix());
                    sourceInfo.setSourceurl(temp.get(i).getSourceurl());
                    sourceInfo.setPublishurl(temp.get(i).getPublishurl());
                    sourceInfo.setType(temp.get(i).getType());
                    mSourceInfoList.add(sourceInfo);
                    mCloudSource.add(temp.get(i));
                }
                updateLecture(ADD_SOURCE, mCloudSource, 0, true);
            }
        } else if (requestCode == REPLACE_SOURCE_RESULT) { //替换课件
            final Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            final CloudCourseware courseware = (CloudCourseware) bundle.getSerializable
                    ("courseware");

            // The picker returns a zero-based page position, stored as a one-based page; -1 means
            // no page was chosen.
            int position = bundle.getInt("position", -1);
            Log.i("aaa", "pageposition:" + position);
            if (position >= 0) {
                mReplaceSourcePage = position + 1;
            } else {
                mReplaceSourcePage = 0;
            }

            if (courseware != null) {

                needDeleteSourceId = 0;
                RecordSource recordSource = mRecordSources.get(selectIndex);
                // An image or video slide always takes its courseware with it. A paged courseware
                // is dropped only when this slide is its only page still in use.
                if (recordSource.getType() == ResourceType.IMAGE || recordSource.getType() == ResourceType.VIDEO) {
                    needDeleteSourceId = recordSource.getSourceId();
                } else {
                    // 旧课件只被使用一次时才需要删除
                    int useCount = 0;
                    for (int i = 0; i < mAllSources.size(); i++) {
                        if (mAllSources.get(i).getSourceId() == recordSource.getSourceId()
                                && mAllSources.get(i).getUseFlag() == 1) {
                            useCount += 1;
                        }
                    }
                    if (useCount == 1) {
                        needDeleteSourceId = recordSource.getSourceId();
                    }
                }

                mCloudSource.clear();
                mCloudSource.add(courseware);
                // Three routes: new courseware must be added and downloaded; courseware already in
                // the lecture with an old courseware to drop needs only the server update;
                // otherwise the slides are just swapped locally.
                if (isNeedAddSource(courseware.getSourceId())) {
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setSourceId(courseware.getSourceId());
                    sourceInfo.setName(courseware.getName());
                    sourceInfo.setPostfix(courseware.getPostfix());
                    sourceInfo.setSourceurl(courseware.getSourceurl());
                    sourceInfo.setCurrentPage(-1);
                    sourceInfo.setPublishurl(courseware.getPublishurl());
                    sourceInfo.setType(courseware.getType());
                    mSourceInfoList.add(sourceInfo);
                    updateLecture(REPLACE_SOURCE, mCloudSource, 0, true);
                } else if (needDeleteSourceId > 0) {
                    updateLecture(REPLACE_SOURCE, mCloudSource, 0, false);
                } else {
                    changeReplaceNoDownLoadData(courseware);
                }
            }
        }
    }

    /**
     * Opens the courseware delete dialog, which is refused while recording or paused; a confirmed
     * delete goes through updateLecture.
     */
    @Override
    public void onCircleSearchClicked() {
        if ((isFirstStart && isRecordStart) || mIsPause) {
            ToastUtil.showToast(mContext, "请先结束录制再进行此操作！");
            return;
        }
        deleteSourceDialog = new DeleteSourceDialog(this, mSourceInfoList, mAllSources);
        deleteSourceDialog.setDeleteSourceDialogListener(new DeleteSourceDialog
                .DeleteSourceDialogListener() {
            @Override
            public void onDeleteSuccess(int sourceId) {
                updateLecture(DELETE_SOURCE, null, sourceId, false);
            }
        });
        deleteSourceDialog.showDialog();
    }


    /**
     * Every button is blocked until the downloads reach 100 percent and at least one slide exists,
     * so recordSource below always refers to a real slide.
     */
    @Override
    public void onClick(View v) {
        if (percent < 100) {
            ToastUtil.showToast(this, "资源还未准备就绪，请稍候！");
            return;
        }
        if (mRecordSources == null || mRecordSources.size() == 0) {
            ToastUtil.showToast(this, "该讲座资源出现异常，请重新创建后再录制！");
            return;
        }
        /**获取当前选中的课件*/
        RecordSource recordSource = mRecordSources.get(selectIndex);
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_across_go_ahead:
            case R.id.tv_across_move_left:
            // Swaps the selected slide with its left neighbour in both mViews and mRecordSources
            // and fixes their ids so id - 1 still equals the index. At selectIndex 3, the moved
            // slide gets id 3 and the neighbour id 4. Refused while recording, previewing or at
            // the first slide.
            case R.id.tv_move_left: //左移
                if (!isRecordStart && mRecordNum != selectIndex) {
                    if (mIsPreviewing) {
                        ToastUtil.showToast(this, "预览中不可移动");
                        break;
                    }
                    if (selectIndex == 0) {
                        ToastUtil.showToast(this, "当前已经是第一张");
                        break;
                    }
                    Log.i("aaa", "left:" + selectIndex);
                    moveView = mViews.get(selectIndex);
                    mViews.set(selectIndex, mViews.get(selectIndex - 1));
                    mViews.set(selectIndex - 1, moveView);

                    moveSource = mRecordSources.get(selectIndex);
                    moveSource.setId(selectIndex);
                    RecordSource lastSource = mRecordSources.get(selectIndex - 1);
                    lastSource.setId(selectIndex + 1);
                    mRecordSources.set(selectIndex, lastSource);
                    mRecordSources.set(selectIndex - 1, moveSource);
                    pagerAdapter.setViews(mViews);
                    pagerAdapter.setmSourceList(mRecordSources);
                    viewPager.setAdapter(pagerAdapter);
                    selectIndex--;
                    setSelection();

                    mSourceAdapter.MoveToMiddle(selectIndex);
                    mSourceAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(this, "录制中不可移动");
                }
                break;
            case R.id.iv_across_backwards:
            case R.id.tv_across_move_right://右移
            case R.id.tv_move_right:
                // Mirror of the left move: at selectIndex 3, the moved slide gets id 5 and the
                // neighbour id 4.
                if (!isRecordStart && mRecordNum != selectIndex) {
                    if (mIsPreviewing) {
                        ToastUtil.showToast(this, "预览中不可移动");
                        break;
                    }
                    if (selectIndex == mRecordSources.size() - 1) {
                        ToastUtil.showToast(this, "当前已经是最后一张");
                        break;
                    }
                    Log.i("aaa", "right:" + selectIndex);
                    moveView = mViews.get(selectIndex);
                    mViews.set(selectIndex, mViews.get(selectIndex + 1));
                    mViews.set(selectIndex + 1, moveView);

                    moveSource = mRecordSources.get(selectIndex);
                    moveSource.setId(selectIndex + 2);
                    RecordSource nextSource = mRecordSources.get(selectIndex + 1);
                    nextSource.setId(selectIndex + 1);
                    mRecordSources.set(selectIndex, nextSource);
                    mRecordSources.set(selectIndex + 1, moveSource);
                    pagerAdapter.setViews(mViews);
                    pagerAdapter.setmSourceList(mRecordSources);
                    viewPager.setAdapter(pagerAdapter);
                    selectIndex++;
                    setSelection();

                    mSourceAdapter.MoveToMiddle(selectIndex);
                    mSourceAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(this, "录制中不可移动");
                }
                break;
            // Next page stays allowed while recording, because the following setSelection stops
            // the recorder and chains into the next slide.
            case R.id.iv_record_next_page:  //下一页
                if (selectIndex == mRecordSources.size() - 1) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastToast > 3000){
                        ToastUtil.showToast(this, "当前已经是最后一页");
                        lastToast = currentTime;
                    }
                    return;
                }
                selectIndex++;
                setSelection();
                break;
            // Previous page is refused while recording, and the first-page toast is shown at most
            // once every 3000 ms.
            case R.id.iv_record_last_page:  //上一页
                if (!isRecordStart && mRecordNum != selectIndex) {
                    if (selectIndex == 0) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastToast > 3000){
                            ToastUtil.showToast(this, "当前已经是第一页");
                            lastToast = currentTime ;
                        }
                        return;
                    }
                    selectIndex--;
                    setSelection();
                }
                break;
            // Plays the selected slide's video on demand and hides the play icon.
            case R.id.iv_video_play: //播放当前页视频
                videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                videoView.setVideoPath(recordSource.getSourceurl());
                videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                if (videoView != null) {
                    videoView.start();
                }
                mVideoPlayIv.setVisibility(View.GONE);
                break;
            case R.id.tv_preview_current:
            // Plays the selected slide's recording, its video and the background music. Music
            // comes from the cached file when present; otherwise an empty file is created and
            // downloaded, and BG_MUSIC_DOWNLOAD_SUCCESS starts it if the preview is still running.
            case R.id.tv_across_preview_current:
                /**预览该页*/
                if (isRecordStart || mRecordNum == selectIndex) { //录制中不可预览
                    ToastUtil.showToast(this, "录制中不可预览");
                    break;
                }
                if (mIsPreviewing) { //正在预览中，请稍后点击
                    ToastUtil.showToast(this, "正在预览，请稍后点击");
                    break;
                }
                if (!recordSource.isFinish()) {
                    ToastUtil.showToast(this, "还未录制，请录制后再预览");
                    break;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying()) videoView.stopPlayback();
                if (recordSource.getType() == ResourceType.VIDEO){
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(recordSource.getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(recordSource.getFilePath());
                    mediaPlayer.prepare();
                    if (mChooseMusicId > 0 ){  //播放背景音
                        String path =Constants.RECORD_BG_MUSIC_PATH +File.separator + mChooseMusicId + ".mp3";
                        File file = new File(path);
                        if (file.exists()){
                            mBgMediaPlayer.reset();
                            mBgMediaPlayer.setDataSource(path);
                            mBgMediaPlayer.setLooping(true);
                            mBgMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mBgMediaPlayer.prepare();
                            mBgMediaPlayer.start();
                            mBgMediaPlayer.setVolume((float) SPUtils.get("bg_music_volume_progress_"+mLectureId,50)/100f,
                                    (float)  SPUtils.get("bg_music_volume_progress_"+mLectureId,50)/100f);
                            Log.e("ddd","volume:"+ (float) SPUtils.get("bg_music_volume_progress_"+mLectureId,50)/100f);
                        }else {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                            SimpleDownloader simpleDownloader = new SimpleDownloader(StringUtils.getFullUrl(mBgMusics.get(mChooseMusicId-1).getSourceurl()),path,this);
                            simpleDownloader.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mIsPreviewOnePage = true;
                mediaPlayer.start();
                mPreviewStartTime = System.currentTimeMillis();
               //开始计时 并保存当前系统时间，用于计算跳转时间
                startPreviewTime();
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mAcrossStopPreCurrentTv.setVisibility(View.VISIBLE);
                    mAcrossPreCurrentTv.setVisibility(View.GONE);
                } else {
                    mStopPreviewCurrentTv.setVisibility(View.VISIBLE);
                    mPreviewCurrentTv.setVisibility(View.GONE);
                }

                break;
            // Stops the single-slide preview with its music, video and timer, and restores the
            // preview button.
            case R.id.tv_stop_preview_current:
            case R.id.tv_across_stop_preview_current: // 停止预览该页
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (mChooseMusicId > 0 && mBgMediaPlayer.isPlaying()) {
                    mBgMediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying()) videoView.stopPlayback();
                stopPreviewTime();
                mIsPreviewOnePage = false;
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mAcrossStopPreCurrentTv.setVisibility(View.GONE);
                    mAcrossPreCurrentTv.setVisibility(View.VISIBLE);
                } else {
                    mStopPreviewCurrentTv.setVisibility(View.GONE);
                    mPreviewCurrentTv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_record_preview:
            // Collects the recorded visible slides from the selection onward and plays the first.
            // The completion listener then advances through the rest, using id - 1 to select each
            // one.
            case R.id.tv_across_preview: // 从当前页开始预览全部已录制页
                if (!isRecordStart && mRecordNum != selectIndex) {
                    mIsPreviewOnePage = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    if (videoView != null && videoView.isPlaying()) videoView.stopPlayback();
                    mPreviewSources = new ArrayList<RecordSource>();
                    for (int i = selectIndex; i < mRecordSources.size(); i++) {
                        if (mRecordSources.get(i).isFinish() && !mRecordSources.get(i).isHide()) {
                            mPreviewSources.add(mRecordSources.get(i));
                        }
                    }
                    mPreviewNum = 0;
                    if (mPreviewSources.size() > 0) {
                        selectIndex = mPreviewSources.get(mPreviewNum).getId() - 1;
                        setSelection();
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(mPreviewSources.get(mPreviewNum).getFilePath());
                            mediaPlayer.prepare();
                            if (mChooseMusicId > 0 ){  //播放背景音
                                String path =Constants.RECORD_BG_MUSIC_PATH +File.separator + mChooseMusicId + ".mp3";
                                File file = new File(path);
                                if (file.exists()){
                                    mBgMediaPlayer.reset();
                                    mBgMediaPlayer.setDataSource(path);
                                    mBgMediaPlayer.setLooping(true);
                                    mBgMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mBgMediaPlayer.prepare();
                                    mBgMediaPlayer.start();
                                    mBgMediaPlayer.setVolume((float) SPUtils.get("bg_music_volume_progress_"+mLectureId,50)/100f,
                                            (float)  SPUtils.get("bg_music_volume_progress_"+mLectureId,50)/100f);
                                }else {
                                    file.getParentFile().mkdirs();
                                    file.createNewFile();
                                    SimpleDownloader simpleDownloader = new SimpleDownloader(StringUtils.getFullUrl(mBgMusics.get(mChooseMusicId-1).getSourceurl()),path,this);
                                    simpleDownloader.start();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mPreviewSources.get(mPreviewNum).getType() == ResourceType.VIDEO){
                            videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                            videoView.setVideoPath(mPreviewSources.get(mPreviewNum).getSourceurl());
                            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                            videoView.start();
                            mVideoPlayIv.setVisibility(View.GONE);
                        }
                        isItemPreview = false;
                        mediaPlayer.start();
                        mPreviewStartTime = System.currentTimeMillis();
                        startPreviewTime();
                        mIsPreviewing = true;
                        mPreviewStopTv.setVisibility(View.VISIBLE);
                        mPreviewTv.setVisibility(View.GONE);
                        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            mAcrossStopPreviewTv.setVisibility(View.VISIBLE);
                            mAcrossPreviewTv.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.showToast(this, "还未录制，请录制后再预览");
                    }
                } else {
                    ToastUtil.showToast(this, "录制中不可预览");
                }
                break;
            // Stops the full preview; the preview button returns only if the current slide has a
            // playable recording.
            case R.id.tv_record_preview_stop:
            case R.id.tv_across_stop_preview: // 停止整体预览
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (mChooseMusicId > 0 && mBgMediaPlayer.isPlaying()) {
                    mBgMediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying()) videoView.stopPlayback();
                stopPreviewTime();
                mIsPreviewing = false;
                mPreviewStopTv.setVisibility(View.GONE);
                if (recordSource.isFinish() && !recordSource.isHide()) {
                    mPreviewTv.setVisibility(View.VISIBLE);
                } else {
                    mNoPreviewTv.setVisibility(View.VISIBLE);
                }
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mAcrossStopPreviewTv.setVisibility(View.GONE);
                    mAcrossPreviewTv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_record_start:
            // Needs recording permission, asking on Android 6.0 and later or pointing to settings
            // before that. A hidden slide is refused, and a recorded one asks about re-recording
            // instead.
            case R.id.tv_across_start: // 开始
                if (!RecodeUtil.isHasPermission(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        showSetDialog();
                    }
                    return;
                }
                if (recordSource.isHide()) {
                    ToastUtil.showToast(this, "该页已隐藏，不可录制");
                    return;
                }
                //判断当前课件是否已经录制过
                if (recordSource.isFinish()) {
                    mRecordDialog.showDialog();
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying()) videoView.stopPlayback();
                if (recordSource.getType() == ResourceType.VIDEO){
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(recordSource.getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }
                mMp3RecordController.start();
                isNeedGoOnRecord = true;
                break;
            case R.id.tv_across_replace_current:
            // Opens the courseware picker in replace mode with the full slide list; the result
            // returns under REPLACE_SOURCE_RESULT.
            case R.id.tv_replace_current: //替换当前页
                if (isFirstStart && isRecordStart || mIsPause) {
                    ToastUtil.showToast(mContext, "请先结束录制再进行此操作！");
                    return;
                }

                if (mIsPreviewing) {
                    ToastUtil.showToast(this, "预览中不可替换，请先结束预览！");
                    return;
                }
                intent = new Intent(this, CloudCoursewareActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("recordSource", (Serializable) mAllSources);
                bundle1.putBoolean("isReplaceSource", true);
                intent.putExtras(bundle1);
                startActivityForResult(intent, REPLACE_SOURCE_RESULT);
                break;
            // If a recording is active, it is stopped and onRecordSuccess performs the upload.
            // Otherwise there must be something to submit and a script must be produced before the
            // queue starts.
            case R.id.tv_record_finish:

                if (isSubmiting) {
                    ToastUtil.showToast(this, "正在提交中...");
                    return;
                }
                isNeedGoOnRecord = false;
                isSubmiting = true;
                if (mRecordNum != -1) {
                    isHaveNoRecord = true;
                    mMp3RecordController.stop();
                } else {
                    if (!isSubmitRecord()) {  //判断是否有录音，即是否点击过
                        isSubmiting =false;
                        ToastUtil.showToast(this, "还未录制，不可提交");
                        return;
                    }
                    if (!generateScriptFile()){
                        isSubmiting =false;
                        return;
                    }
                    uploadFiles();
                }
                break;
            // Courseware editor. Deleting the last courseware is refused, and courseware with any
            // recorded slide needs a second confirmation before updateLecture runs.
            case R.id.tv_edit_souce: //编辑课件
                if (isFirstStart && isRecordStart || mIsPause) {
                    ToastUtil.showToast(mContext, "请先结束录制再进行此操作！");
                    return;
                }
                mEditDialog = new RecordEditDialog(this,mSourceInfoList,mAllSources);
                mEditDialog.setRecordEditDialogListener(new RecordEditDialog.RecordEditDialogListener() {
                    @Override
                    public void onAddSourceClick() {
                        Intent intent = new Intent(RecordLectureActivity.this, UploadCoursewareActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("sourceInfo", (Serializable) mSourceInfoList);
                        bundle.putBoolean("isCourseware", true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, ADD_SOURCE_RESULT);
                    }

                    @Override
                    public void onDeleteSoucreClick(int position) {
                        if (mSourceInfoList.size() <= 1){
                            ToastUtil.showToast(RecordLectureActivity.this,"讲座至少需要有一个课件，不可删除！");
                            return;
                        }
                        mDeleteDialog = new RecordDeleteDialog(RecordLectureActivity.this,mSourceInfoList.get(position),mSavePath);
                        mDeleteDialog.setRecordDeleteDialogListener(new RecordDeleteDialog.RecordDeleteDialogListener() {
                            @Override
                            public void onDeleteSoucreClick(final int sourceId) {
                                for (int i = 0;i < mRecordSources.size();i++){
                                    if (mRecordSources.get(i).getSourceId() == sourceId && mRecordSources.get(i).isFinish()){
                                        PointDialog dialog = new PointDialog(RecordLectureActivity.this);
                                        dialog.setContent("该课件已有录制内容，再次确认是否需要删除！");
                                        dialog.setListener(new PointDialog.OnClickListener() {
                                            @Override
                                            public void onOkClick() {
                                                updateLecture(DELETE_SOURCE,null,sourceId,false);
                                            }

                                            @Override
                                            public void onCancelClick() {

                                            }
                                        });
                                        dialog.showDialog();
                                        return;
                                    }
                                }
                                updateLecture(DELETE_SOURCE,null,sourceId,false);
                            }
                        });
                        mDeleteDialog.show();
                    }
                });
                mEditDialog.show();
                break;
            // Toggles the landscape slide list, re-syncing the selection when it opens, and hides
            // the bars.
            case R.id.tv_choose_snippet: //选择图片片段
                if (mVerticalSourcesLl.getVisibility() == View.VISIBLE){
                    mVerticalSourcesLl.setVisibility(View.GONE);
                }else {
                    mVerticalSourcesLl.setVisibility(View.VISIBLE);
                    setSelection();
                }
                hideTopAndBottomLayout();
                break;
            // Opens the landscape edit panel with the hide label set for the current slide.
            case R.id.tv_edit_current_page: //编辑当前页
                mEditCurrentTb.setVisibility(View.VISIBLE);
                if (recordSource.isHide()) {
                    mAcrossHideTv.setText("显示该页");
                } else {
                    mAcrossHideTv.setText("隐藏该页");
                }
                hideTopAndBottomLayout();
                break;
            case R.id.tv_actionbar_title: //显示引导弹窗
                mLeadDialog.showDialog();
                break;
            case R.id.ll_tool_arrows://显示操作项目
                changeOperateLl();
                break;
            // External audio can only replace an empty, non-recording slide; the picker reports
            // back under INSERT_MP3_RESULT with the slide index.
            case R.id.tv_add_external_audio:
            case R.id.tv_across_add_external_audio: //加入外部音源
                if (isRecordStart || mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中不可加入外部音源");
                    break;
                }
                if (recordSource.isFinish()) {
                    ToastUtil.showToast(this, "已录制的页面不可加入外部音源");
                    break;
                }
                intent = new Intent(this, CloudCoursewareActivity.class);
                intent.putExtra("isAddAudio", true);
                intent.putExtra("selectIndex", selectIndex);
                startActivityForResult(intent, INSERT_MP3_RESULT);
                break;
            // Background music can only be changed when not recording and not previewing, and only
            // if the list loaded. The dialog's zero-based choice becomes the one-based
            // mChooseMusicId and is saved with the volume per lecture.
            case R.id.fl_bg_music:  //背景音设置
                if (isRecordStart || mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中不可设置背景音");
                    break;
                }
                if (!isGetBgMusic) {
                    ToastUtil.showToast(this, "获取背景音列表失败，请退出录制再进入获取！");
                    break;
                }
                if(mIsPreviewing||mIsPreviewOnePage){
                    ToastUtil.showToast(this, "预览中不可设置背景音，请先结束预览！");
                    break;
                }
                RecordBgMusicSettingDialog dialog = new RecordBgMusicSettingDialog(this, mBgMusics, mLectureId, mChooseMusicId - 1);
                dialog.setRecordBgMusicSettingDialogListener(new RecordBgMusicSettingDialog.RecordBgMusicSettingDialogListener() {
                    @Override
                    public void onChooseSoucreClick(int position, int volume) {
                        mChooseMusicId = position + 1;
                        if (mChooseMusicId > 0){
                            mInsertMusicTv.setVisibility(View.VISIBLE);
                            mBgMusicTv.setVisibility(View.GONE);
                            mInsertMusicTv.setText(mBgMusics.get(position).getName());
                        }else {
                            mInsertMusicTv.setVisibility(View.GONE);
                            mBgMusicTv.setVisibility(View.VISIBLE);
                        }
                        SPUtils.put("bg_music_volume_progress_"+mLectureId,volume);
                        SPUtils.put("bg_music_id_"+mLectureId,mChooseMusicId);
                    }
                });
                dialog.show();
                break;
            case R.id.tv_across_hide_current:
            // Toggles the slide's hidden flag and updates its thumbnail badges and the buttons.
            // Hidden slides are left out of the script, the tracks and the preview.
            case R.id.tv_record_hide://隐藏背景页
                if (mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中,不可隐藏");
                    break;
                }
                View view = getViewByPosition(selectIndex, mPictureMhlv);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_thum_play);
                TextView timeTv = (TextView) view.findViewById(R.id.tv_thum_time);
                ImageView hideIv = (ImageView) view.findViewById(R.id.iv_hide);
                //判断是否隐藏
                if (recordSource.isHide()) {
                    //显示该页
                    if (recordSource.isFinish()) {
                        imageView.setVisibility(View.VISIBLE);
                        timeTv.setVisibility(View.VISIBLE);
                        if (!mIsPreviewing) {
                            mPreviewTv.setVisibility(View.VISIBLE);
                            mNoPreviewTv.setVisibility(View.GONE);
                        }
                        mPreviewFl.setVisibility(View.VISIBLE);
                        mDeleteTv.setVisibility(View.VISIBLE);
                        if (isFirstStart){
                            mAgainTv.setVisibility(View.VISIBLE);
                            mStopTv.setVisibility(View.GONE);
                            mContinueTv.setVisibility(View.GONE);
                        }
                        mAddAudioTv.setVisibility(View.GONE);
                        mAcrossAddAudioTv.setVisibility(View.GONE);

                    }else {
                        mAddAudioTv.setVisibility(View.VISIBLE);
                        mAcrossAddAudioTv.setVisibility(View.VISIBLE);
                    }
                    recordSource.setHide(false);
                    mHideTv.setText("隐藏该页");
                    mAcrossHideTv.setText("隐藏该页");
                    hideIv.setVisibility(View.INVISIBLE);
                } else {
                    //隐藏该页，都不显示
                    if (isFirstStart){
                        mAgainTv.setVisibility(View.GONE);
                        mStopTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.VISIBLE);
                    }
                    if (recordSource.isFinish()) {
                        imageView.setVisibility(View.GONE);
                        timeTv.setVisibility(View.GONE);

                    }
                    if(!mIsPreviewing){
                        mPreviewTv.setVisibility(View.GONE);
                        mNoPreviewTv.setVisibility(View.VISIBLE);
                    }

                    mPreviewFl.setVisibility(View.GONE);
                    mDeleteTv.setVisibility(View.GONE);
                    recordSource.setHide(true);
                    mHideTv.setText("显示该页");
                    mAcrossHideTv.setText("显示该页");
                    hideIv.setVisibility(View.VISIBLE);
                    mAddAudioTv.setVisibility(View.GONE);
                    mAcrossAddAudioTv.setVisibility(View.GONE);
                }
                mRecordSources.set(selectIndex, recordSource);
                break;
            case R.id.tv_across_delete_record://点击横屏删除录制内容
            // Deletes the slide's recording after ending any preview. The slide goes back to an
            // unrecorded state with start or continue and add-audio offered.
            case R.id.tv_record_delete://点击删除录制内容
                if(mIsPreviewing||mIsPreviewOnePage){
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    if (videoView!= null && videoView.isPlaying()) videoView.stopPlayback();
                    stopPreviewTime();
                    mIsPreviewing = false;
                    mIsPreviewOnePage = false;
                    mPreviewStopTv.setVisibility(View.GONE);
                    mPreviewTv.setVisibility(View.GONE);
                    mNoPreviewTv.setVisibility(View.VISIBLE);
                }

                if (recordSource.isFinish()) {
                    FileUtil.delFile(recordSource.getFilePath());
                    recordSource.setFinish(false);
                    recordSource.setTime(0);
                    recordSource.setFilePath("");
                    mRecordSources.set(selectIndex, recordSource);
                    changePlayView(false, 0, selectIndex);
                    mPreviewFl.setVisibility(View.GONE);
                    mDeleteTv.setVisibility(View.GONE);
                    if (!mIsPreviewing) {
                        mNoPreviewTv.setVisibility(View.VISIBLE);
                        mPreviewTv.setVisibility(View.GONE);
                    }
                    if (isFirstStart){
                        mAgainTv.setVisibility(View.GONE);
                        mStopTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.VISIBLE);
                    }else {
                        mAgainTv.setVisibility(View.GONE);
                        mStopTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.GONE);
                        mStartTv.setVisibility(View.VISIBLE);
                    }
                    mAddAudioTv.setVisibility(View.VISIBLE);
                    if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mAcrossStartTv.setVisibility(View.VISIBLE);
                        mAcrossStopTv.setVisibility(View.GONE);
                        mAcrossGoOnTv.setVisibility(View.GONE);
                        mAcrossAgainTv.setVisibility(View.GONE);
                        mAcrossAddAudioTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(this, "该页还未录制,无法删除");
                }

                 /*如果正在预览整体页面，则停止当前播放源，直接播放下一页,如果是最后一页则停止预览*/
                if (mIsPreviewOnePage){
                    mediaPlayer.stop();
                }
                if (mIsPreviewing) {
                    mPreviewNum++;
                    if (mPreviewNum < mPreviewSources.size()) {
                        selectIndex = mPreviewSources.get(mPreviewNum).getId() - 1;
                        setSelection();
                        if (mPreviewSources.get(mPreviewNum).getType() == ResourceType.VIDEO){
                            videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                            videoView.setVideoPath(mPreviewSources.get(mPreviewNum).getSourceurl());
                            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                            videoView.start();
                            mVideoPlayIv.setVisibility(View.GONE);
                        }
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(mPreviewSources.get(mPreviewNum).getFilePath());
                            mediaPlayer.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mediaPlayer.start();

                    } else {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        if (videoView!= null && videoView.isPlaying()) videoView.stopPlayback();
                        mPreviewNum = 0;
                        mIsPreviewing = false;
                        mPreviewStopTv.setVisibility(View.GONE);
                        if (recordSource.isFinish()) {
                            mPreviewTv.setVisibility(View.VISIBLE);
                            mNoPreviewTv.setVisibility(View.GONE);
                        } else {
                            mNoPreviewTv.setVisibility(View.VISIBLE);
                            mPreviewTv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Landscape save: if nothing is being recorded on this slide, only a status toast
            // appears; otherwise the recorder is stopped and onRecordSuccess shows the saved
            // state.
            case R.id.tv_across_save:
                /**
                 * 横屏单页保存
                 * */
                if (!isRecordStart && mRecordNum != selectIndex) {
                    if (recordSource.isFinish()){
                        ToastUtil.showToast(this, "当前页录制内容已保存");
                    }else {
                        ToastUtil.showToast(this, "当前页还未录制内容，无法保存");
                    }
                    break;
                }
                isSavaCurrent = true;
                mMp3RecordController.stop();
                 break;
            case R.id.tv_across_recorded:
            // Re-record needs the same permission check as start, then asks for confirmation
            // through mRecordDialog.
            case R.id.tv_record_again:
                /**重新录制*/
                if (!RecodeUtil.isHasPermission(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        showSetDialog();
                    }
                    return;
                }
                mRecordDialog.showDialog();
                break;
            case R.id.tv_record_continue:
            // With no recording in progress, recording starts fresh on this slide. Otherwise the
            // paused recorder is handed pause() again, and the video resumes at lowered volume.
            case R.id.tv_across_continue_record: //继续
                if (recordSource.isHide()) {
                    ToastUtil.showToast(this, "该页已隐藏，不可录制");
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying()) videoView.stopPlayback();
                if (!isRecordStart && !mIsPause) {
                    if (recordSource.getType() == ResourceType.VIDEO){
                        videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                        videoView.setVideoPath(recordSource.getSourceurl());
                        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                        setVolume();
                        videoView.start();
                        mVideoPlayIv.setVisibility(View.GONE);
                    }
                    mMp3RecordController.start();
                } else {
                    if (recordSource.getType() == ResourceType.VIDEO){
                        setVolume();
                        videoView.start();
                    }
                    mMp3RecordController.pause();
                }
                isNeedGoOnRecord = true;
                mContinueTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.VISIBLE);
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mAcrossStartTv.setVisibility(View.GONE);
                    mAcrossStopTv.setVisibility(View.VISIBLE);
                    mAcrossGoOnTv.setVisibility(View.GONE);
                    mAcrossAgainTv.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_across_recording:
            // Pauses both the recorder and a video slide and offers continue; isNeedGoOnRecord is
            // cleared so hidden-slide skipping stops.
            case R.id.tv_record_stop://暂停录制
                if (recordSource.getType() == ResourceType.VIDEO){
                    videoView.pause();
                }
                isNeedGoOnRecord = false;
                mMp3RecordController.pause();
                mContinueTv.setVisibility(View.VISIBLE);
                mStopTv.setVisibility(View.GONE);
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mAcrossStartTv.setVisibility(View.GONE);
                    mAcrossStopTv.setVisibility(View.GONE);
                    mAcrossGoOnTv.setVisibility(View.VISIBLE);
                    mAcrossAgainTv.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_full_screen: //全屏预览
            // Switches orientation. Before going to landscape, the landscape buttons are set from
            // the recording state and the slide, since that layout keeps its own button set.
            case R.id.tv_record_lecture_name:
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    if (isRecordStart || mRecordNum == selectIndex) {
                        mAcrossStartTv.setVisibility(View.GONE);
                        mAcrossStopTv.setVisibility(View.VISIBLE);
                        mAcrossGoOnTv.setVisibility(View.GONE);
                        mAcrossAgainTv.setVisibility(View.GONE);
                        mAcrossAddAudioTv.setVisibility(View.GONE);
                        if (mIsPause){
                            mAcrossStopTv.setVisibility(View.GONE);
                            mAcrossGoOnTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mAcrossAddAudioTv.setVisibility(View.GONE);
                        if (recordSource.isFinish()) {
                            mAcrossStartTv.setVisibility(View.GONE);
                            mAcrossAgainTv.setVisibility(View.VISIBLE);
                        } else {
                            mAcrossStartTv.setVisibility(View.VISIBLE);
                            mAcrossAgainTv.setVisibility(View.GONE);
                            if (!recordSource.isHide()){
                                mAcrossAddAudioTv.setVisibility(View.VISIBLE);
                            }
                        }
                        mAcrossStopTv.setVisibility(View.GONE);
                        mAcrossGoOnTv.setVisibility(View.GONE);
                    }

                } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                }
                break;
        }
    }


  /**
   * Clears every pending message first so no handler branch touches released players. It then
   * cancels the recorder, releases both players and unbinds the download service.
   */
  @Override
  protected void onDestroy() {

    mHandler.removeCallbacksAndMessages(null);
    stopPreviewTime();
    if (mMp3RecordController != null) {
      mMp3RecordController.cancel();
    }
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
      mediaPlayer.release();
    }
    if (mBgMediaPlayer != null) {
      if (mBgMediaPlayer.isPlaying()) {
        mBgMediaPlayer.stop();
      }
      mBgMediaPlayer.release();
    }
    mDownloadController.unbindResDownloadService(mContext);
    super.onDestroy();
  }

  /**
   * In landscape, back returns to portrait. In portrait it repeats the back button's logic,
   * pausing recording, checking for courseware changes, and saving the order, prompting or
   * finishing.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return false;
      } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {

        if (isRecordStart) {
          mMp3RecordController.pause();
          mContinueTv.setVisibility(View.VISIBLE);
          mStopTv.setVisibility(View.GONE);
        }

        if (mState == 5 && isChangeSource()) {
          if (isRecordConent() || mRecordNum != -1) {
            PointDialog dialog = new PointDialog(this);
            dialog.setContent("录制课件发生变化，不上传会影响讲座播放，是否上传？");
            dialog.setListener(new PointDialog.OnClickListener() {
              @Override
              public void onOkClick() {
                if (mRecordNum != -1) {
                  isHaveNoRecord = true;
                  isBackSure = true;
                  mMp3RecordController.stop();
                } else {
                  if (generateScriptFile()) {
                    uploadFiles();
                  }
                }
              }


              @Override
              public void onCancelClick() {
                updateRecordOrder();
              }
            });
            dialog.showDialog();
            return true;
          } else {
            ToastUtil.showLongPeriodToast(mContext, "该讲座已经生成，为了不影响讲座播放，请录制上传后再退出！");
            return true;

          }
        } else if ((!isRecordConent() && mRecordNum == -1)) {
          if (mRecordSources != null && mRecordSources.size() > 0) {
            updateRecordOrder();
          } else {
            finish();
          }
        } else {
          mPointDialog.showDialog();
        }
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }


  /**
   * Order matters: players, lists, the controller and the dialogs are created before setListener
   * uses them, and getBGMList runs last to start the loading chain. The guide dialog shows once,
   * the first time this key is read.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_record_lecture);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    Intent intent = getIntent();
    mLectureId = intent.getIntExtra("lectureId", 0);
    mLectureName = intent.getStringExtra("lectureName");
    mLiveId = intent.getIntExtra("liveId", 0);


    mState = getIntent().getIntExtra("state", 0);

    mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnCompletionListener(new MyMediaPlayerOnCompletionListener());

    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

    mDownloadController = new LectureDownloadController(String.valueOf
            (mLectureId));
    mDownloadController.setIsCache(true);
    mDownloadController.setOnLectureDownloadControllerListener(this);



    mRecordSources = new ArrayList<>();
    mAllSources = new ArrayList<>();


    mMp3RecordController = new Mp3RecordController(this, mLectureId);


    mLeadDialog = new RecordLeadDialog(this);
    if (SPUtils.get("lead_is_show", true)) {


      mLeadDialog.showDialog();
    }
    SPUtils.put("lead_is_show", false);

    mSourceInfoList = new ArrayList<>();
    mBeginSourceIds = new ArrayList<>();

    mCloudSource = new ArrayList<>();
    mChooseMusicId = SPUtils.get("bg_music_id_" + mLectureId, 0);
    mBgMediaPlayer = new MediaPlayer();

    initView();
    initLandscapeView();
    initDialog();
    setListener();
    mDownloadController.bindResDownloadService(mContext);

    mSourceList = new ArrayList<>();

    mAddSourceList = new ArrayList<>();


    // Local folder for this lecture's downloads; the slide file paths and track folders are all
    // built from it.
    mSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" +
            File.separator + mLectureId + File.separator;
    getBGMList();

  }



  /**
   * Background music is downloaded; the path travels to the handler, which prepares the player
   * there.
   */
  @Override
  public void onDownloadSuccess(String fileUrl, String savePath) {

    Message msg = mHandler.obtainMessage(BG_MUSIC_DOWNLOAD_SUCCESS);
    Bundle bundle = new Bundle();
    bundle.putString("savePath", savePath);
    msg.setData(bundle);
    mHandler.sendMessage(msg);

  }

  @Override
  public void onDownloadProgress(String fileUrl, int percent) {

  }

  /**
   * Posts download progress so the handler updates the loading dialog.
   */
  @Override
  public void onDownloadProgress(int percent) {

    Log.i("aaa", "progress:" + percent);
    Message msg = mHandler.obtainMessage(DOWNLOAD_PROGRESS);
    Bundle bundle = new Bundle();
    bundle.putInt("percent", percent);
    msg.setData(bundle);
    mHandler.sendMessage(msg);

  }

  /**
   * The partial music file is deleted so the preview's exists check will not treat it as cached
   * next time.
   */
  @Override
  public void onDownloadFailed(String fileUrl, String savePath) {

    FileUtil.delFile(savePath);
    Message msg = mHandler.obtainMessage(BG_MUSIC_DOWNLOAD_FAILED);
    mHandler.sendMessage(msg);

  }


  /**
   * The external-audio download failed; the handler closes the loading dialog and asks the user to
   * retry.
   */
  @Override
  public void onDownloadFailed(int taskId, int fileType, String url, String reason, long length) {

    Log.i("aaa","onDownloadFailed");
    Message msg = mHandler.obtainMessage(DOWNLOAD_FAILED);
    mHandler.sendMessage(msg);


  }

  @Override
  public void onDownloadProgress(int taskId, int fileType, String url, long downloaded) {

  }

  /**
   * The external-audio download is complete; the handler measures, renames and attaches the file
   * to slide addAudioIndex.
   */
  @Override
  public void onDownloadSuccess(int taskId, int fileType, String url, String fullPath, String extra) {

    Log.i("aaa","onDownloadSuccess");
    Message msg = mHandler.obtainMessage(DOWNLOAD_SUCCESS);
    Bundle bundle = new Bundle();
    bundle.putString("fullPath", fullPath);
    msg.setData(bundle);
    mHandler.sendMessage(msg);

  }

  /**
   * Opens the upload picker to add courseware unless recording or paused; the result arrives under
   * ADD_SOURCE_RESULT.
   */
  @Override
  public void onLectureSearchClicked() {


    if ((isFirstStart && isRecordStart) || mIsPause) {
      ToastUtil.showToast(mContext, "请先结束录制再进行此操作！");
      return;
    }
    Intent intent = new Intent(this, UploadCoursewareActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("sourceInfo", (Serializable) mSourceInfoList);
    bundle.putBoolean("isCourseware", true);
    intent.putExtras(bundle);
    startActivityForResult(intent, ADD_SOURCE_RESULT);
  }


  /**
   * Landscape goes fullscreen with the preview frame filling the screen, shows the bars and starts
   * the idle countdown. Portrait restores the 16:9 frame and the bottom panel. Each side re-syncs
   * its own preview buttons.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    mCurrentOrientation = getResources().getConfiguration().orientation;
    if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {// land
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
      int hightPixels = getWindowManager().getDefaultDisplay().getHeight();
      int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
      mTopFl.getLayoutParams().height = hightPixels;
      mTopFl.getLayoutParams().width = widthPixels;
      mVerticalSourceAdapter.MoveToMiddle(selectIndex);
      mVerticalSourceAdapter.notifyDataSetChanged();
      mActionBarFl.setVisibility(View.VISIBLE);
      mRecordRl.setVisibility(View.GONE);
      mActionBarLl.setVisibility(View.GONE);
      showTopAndBottomLayout();
      delaySendNoOperationMsg();
      flParam.gravity = Gravity.TOP | Gravity.RIGHT;
      flParam.setMargins(0, DisplayUtil.dip2px(mContext, 20), DisplayUtil.dip2px
              (mContext, 30), 0);
      mTimerLl.setLayoutParams(flParam);

      if (mIsPreviewing) {
        mAcrossStopPreviewTv.setVisibility(View.VISIBLE);
        mAcrossPreviewTv.setVisibility(View.GONE);
      } else {
        mAcrossStopPreviewTv.setVisibility(View.GONE);
        mAcrossPreviewTv.setVisibility(View.VISIBLE);
      }

      if (mIsPreviewOnePage) {
        mAcrossStopPreCurrentTv.setVisibility(View.VISIBLE);
        mAcrossPreCurrentTv.setVisibility(View.GONE);
      } else {
        mAcrossStopPreCurrentTv.setVisibility(View.GONE);
        mAcrossPreCurrentTv.setVisibility(View.VISIBLE);
      }


    } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) { // PORTRAIT

      getWindow().clearFlags(WindowManager.LayoutParams
              .FLAG_FULLSCREEN);
      mTopFl.getLayoutParams().width = width;
      mTopFl.getLayoutParams().height = width * 9 / 16;
      mVerticalSourcesLl.setVisibility(View.GONE);
      mSourceAdapter.MoveToMiddle(selectIndex);
      mSourceAdapter.notifyDataSetChanged();
      mPictureMhlv.setSelection(selectIndex);
      mActionBarFl.setVisibility(View.GONE);
      mRecordRl.setVisibility(View.VISIBLE);
      mActionBarLl.setVisibility(View.VISIBLE);
      flParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
      flParam.setMargins(0, 0, DisplayUtil.dip2px(mContext, 30),
              DisplayUtil.dip2px(mContext, 16));
      mTimerLl.setLayoutParams(flParam);
      if(mEditCurrentTb.getVisibility() == View.VISIBLE){
        mEditCurrentTb.setVisibility(View.GONE);
      }

      if (mIsPreviewing) {
        mPreviewStopTv.setVisibility(View.VISIBLE);
        mPreviewTv.setVisibility(View.GONE);
        mNoPreviewTv.setVisibility(View.GONE);
      }

      if (mIsPreviewOnePage) {
        mStopPreviewCurrentTv.setVisibility(View.VISIBLE);
        mPreviewCurrentTv.setVisibility(View.GONE);
      } else {
        mStopPreviewCurrentTv.setVisibility(View.GONE);
        mPreviewCurrentTv.setVisibility(View.VISIBLE);
      }


    }

  }


  /**
   * If the recording permission is refused, the settings dialog is offered.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @
          NonNull int[] grantResults) {
    if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
      if (grantResults.length <= 0 ||
              grantResults[0] != PackageManager.PERMISSION_GRANTED) {

        showSetDialog();
      }
    }

  }

  public void uploadFiles() {
    int duration = 0;

    mRecordTrackInfos = new ArrayList<>();
    mAudioSize = 0;
    mAllFinishFileSize = 0;
    mUploadFileSize = 0;
    for (int i = 0; i < mRecordSources.size(); i++) {
      RecordSource source = mRecordSources.get(i);
      if (source.getType() == ResourceType.VIDEO && !source.isFinish() && !source.isHide()) {

        try {
          mediaPlayer.reset();
          mediaPlayer.setDataSource(source.getSourceurl());
          Log.e("aaa", "uploadFiles+setDataSource:" + source.getSourceurl());
          mediaPlayer.prepare();

        } catch (IOException e) {
          e.printStackTrace();
        }
        duration += mediaPlayer.getDuration();
      }

      if (source.isFinish() && !source.isHide()) {
        mAllFinishFileSize++;

        int endTime = duration + source.getTime();
        String filePath = source
                .getFilePath();
        String fileName = mLectureId + "_" + duration + "_" + endTime + "_" + source
                .getSourceId() + "@" + source.getPage() +
                filePath.substring(filePath.lastIndexOf("."));
        if (source.getTrackUrl() == null || !source.getTrackUrl().contains
                (fileName)) {

          mUploadFileSize++;
          RecordTrackInfo info = new RecordTrackInfo();
          info.setFileName(fileName);
          info.setFilePath(filePath);
          info.setType(1);
          mRecordTrackInfos.add(info);
        }
        duration = endTime;

      }
    }

    // The script is renamed to <lectureId>_<epoch seconds>.txt so that each upload has a new
    // object name; a failed rename aborts the submit.
    File file = new File(mScriptFilePath);
    if (file.exists()) {

      String newScriptPath = mScriptFilePath.substring(0, mScriptFilePath.lastIndexOf("/") + 1) +
              mLectureId + "_" + System.currentTimeMillis() / 1000 + ".txt";

      if (new File(mScriptFilePath).exists()) {
        File reName = new File(newScriptPath);
        boolean ret = new File(mScriptFilePath).renameTo(reName);
        if (!ret) {
          ToastUtil.showToast(RecordLectureActivity.this, "上传文件失败，请重新上传");
          isSubmiting = false;
          failChangeView();
          return;
        }

      }

      String scriptFileName = newScriptPath.substring(newScriptPath.lastIndexOf("/") + 1);
      mScriptInfo = new RecordTrackInfo();
      mScriptInfo.setFilePath(newScriptPath);
      mScriptInfo.setFileName(scriptFileName);
      mScriptInfo.setType(0);
    }



    // Tracks go first and the script follows them through the handler; with no tracks to send, the
    // script is uploaded straight away.
    if (mRecordTrackInfos.size() > 0) {
      mRecordUploadDialog.showDialog();
      mRecordUploadDialog.setData(0, mUploadFileSize, mAllFinishFileSize);
      ossUploadTrackFile(mRecordTrackInfos.get(0));
    } else {
      isSubmiting = false;
      ossUploadTrackFile(mScriptInfo);
    }
  }

  /**
   * Source loading failed; confirming the dialog leaves the screen.
   */
  @Override
  public void onSourceFail() {

    PointDialog dialog = new PointDialog(this);
    dialog.setContent(getString(R.string.source_fail));
    dialog.setListener(new PointDialog.OnClickListener() {
      @Override
      public void onOkClick() {
        finish();
      }

      @Override
      public void onCancelClick() {

      }
    });
    dialog.showDialog();
  }


  /**
   * Leaving the screen pauses an active recording and any narration playback so neither continues
   * in the background.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (isRecordStart && !mIsPause) {
      mMp3RecordController.pause();
      mContinueTv.setVisibility(View.VISIBLE);
      mStopTv.setVisibility(View.GONE);
    }
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }

  }



  /**
   * The download service connected. Its remind flag is turned off, a stopped or no-Wi-Fi worker is
   * noted in isThreadStop, and the worker is started.
   */
  @Override
  public void onSuccessConnection() {
    mDownloadController.setDownloadServiceRemind(false);
    int state = mDownloadController.getWorkThreadState();
    if (state == DownloadSourceService.THREAD_STATE_STOPPED || state == DownloadSourceService.THREAD_STATE_NO_WIFI) {

      Log.i("aaa","onSuccessConnection");
      isThreadStop = true;
    }
    mDownloadController.startWorkThread();

  }




  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return super.onTouchEvent(event);
  }




  /**
   * 根据条目位置获取view
   *
   * @param position
   * @param listView
   * @return
   */
  public View getViewByPosition(int position, SelectListView listView) {
    // Same lookup as the strip version, for the landscape list.
    final int firstListItemPosition = listView.getFirstVisiblePosition();
    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

    if (position < firstListItemPosition || position > lastListItemPosition) {
      return listView.getAdapter().getView(position, null, listView);
    } else {
      final int childIndex = position - firstListItemPosition;
      return listView.getChildAt(childIndex);
    }
  }


  /**
   * 根据上传后的音轨地址更新对应录制源的trackUrl
   *
   * @param updateRecordSource
   */
  private void updateRecordSource(String updateRecordSource) {

    if (StringUtils.isEmpty(updateRecordSource)) {
      return;
    }
    int lastIndex = updateRecordSource.lastIndexOf("/");

    String updateSource = updateRecordSource.substring(lastIndex + 1);
    if (StringUtils.isEmpty(updateSource)) {
      return;
    }
    lastIndex = updateRecordSource.lastIndexOf("_");
    int suffixIndex = updateRecordSource.lastIndexOf(".");
    String sourceInfo = updateRecordSource.substring(lastIndex + 1, suffixIndex);
    if (StringUtils.isEmpty(sourceInfo)) {
      return;
    }
    String[] sourceInfos = sourceInfo.split("@");
    String stringSourceId = sourceInfos[0];
    String stringPage = sourceInfos[1];
    for (int i = 0; i < mRecordSources.size(); i++) {
      RecordSource recordSource = mRecordSources.get(i);

      if (recordSource.getSourceId() == Integer.valueOf(stringSourceId) && recordSource.getPage()
              == Integer.valueOf(stringPage)) {
        recordSource.setTrackUrl(updateRecordSource);
        break;
      }
    }

  }

  // 写入脚本文件。content:要存储的文本
  public String writeScriptToFile(String content) {
    // Writes the script to a fixed commands.txt under the lecture's -1000 folder, creating the
    // folders and replacing any earlier content; returns the path, or null if writing fails.
    String path = AppDirsUtil.getDownloadsDir() + File.separator + "source" +
            File.separator + mLectureId + File.separator + "-1000" + "/" + "commands.txt";

    try {
      File f = new File(path);
      if (!f.exists()) {
        Log.d("TestFile", "Create the folder:" + path);

        f.getParentFile().mkdirs();
        f.createNewFile();
      }
      BufferedWriter output = new BufferedWriter(new FileWriter(path));
      output.write(content);
      output.close();
      return path;
    } catch (Exception e) {
      Log.e("TestFile", "Error on write File:" + e);
      return null;
    }
  }

    /**
     * Called when a narration finishes. A single-slide preview stops its music, video and buttons.
     * A full preview selects the next collected slide by id - 1 and plays it, or ends and restores
     * the buttons after the last one.
     */
    class MyMediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mIsPreviewOnePage || mIsPreviewing) {
                ToastUtil.showToast(RecordLectureActivity.this, "当前页预览完成");
                stopPreviewTime();
                if (mIsPreviewOnePage) {
                    mIsPreviewOnePage = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                    if (mChooseMusicId > 0 && mBgMediaPlayer.isPlaying()) {
                        mBgMediaPlayer.stop();
                    }

                    if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mAcrossStopPreCurrentTv.setVisibility(View.GONE);
                        mAcrossPreCurrentTv.setVisibility(View.VISIBLE);
                    } else {
                        mStopPreviewCurrentTv.setVisibility(View.GONE);
                        mPreviewCurrentTv.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (!isItemPreview) {
                    if (mIsPreviewing) {
                        mPreviewNum++;
                        if (mPreviewNum < mPreviewSources.size()) {
                            selectIndex = mPreviewSources.get(mPreviewNum).getId() - 1;
                            setSelection();
                            mSourceAdapter.MoveToMiddle(selectIndex);
                            mSourceAdapter.notifyDataSetChanged();
                            if (mPreviewSources.get(mPreviewNum).getType() == ResourceType.VIDEO) {
                                videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                                videoView.setVideoPath(mPreviewSources.get(mPreviewNum).getSourceurl());
                                videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                                videoView.start();
                                mVideoPlayIv.setVisibility(View.GONE);
                            }
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(mPreviewSources.get(mPreviewNum).getFilePath());
                                mediaPlayer.prepare();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.start();
                            mPreviewStartTime = System.currentTimeMillis();
                            startPreviewTime();
                        } else {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            if (mChooseMusicId > 0 && mBgMediaPlayer.isPlaying()) {
                                mBgMediaPlayer.stop();
                            }

                            if (videoView != null && videoView.isPlaying()) {
                                videoView.stopPlayback();
                            }
                            mPreviewNum = 0;
                            mIsPreviewing = false;
                            RecordSource source = mRecordSources.get(selectIndex);
                            mPreviewStopTv.setVisibility(View.GONE);
                            if (source.isFinish() && !source.isHide()) {
                                mPreviewTv.setVisibility(View.VISIBLE);
                            } else {
                                mNoPreviewTv.setVisibility(View.VISIBLE);
                            }
                            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                mAcrossStopPreviewTv.setVisibility(View.GONE);
                                mAcrossPreviewTv.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        mPreviewNum = 0;
                    }
                }
            }
        }
    }

    /**
     * Courseware summary passed to the edit, delete and upload dialogs. Parcel fields are written
     * and read in the same fixed order, so any new field must be added at the same place in both
     * writeToParcel and the Parcel constructor.
     */
    public static class SourceInfo implements Serializable, Parcelable {
        private int sourceId;
        private int currentPage;
        private String name;
        private String postfix;
        private String sourceurl;
        private int showFlag;
        private String publishurl;
        private int type;

        public int getCurrentPage() {
            return currentPage;
        }

        public String getName() {
            return name;
        }

        public String getPostfix() {
            return postfix;
        }

        public String getPublishurl() {
            return publishurl;
        }

        public int getShowFlag() {
            return showFlag;
        }

        public int getSourceId() {
            return sourceId;
        }

        public String getSourceurl() {
            return sourceurl;
        }

        public int getType() {
            return type;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPostfix(String postfix) {
            this.postfix = postfix;
        }

        public void setPublishurl(String publishurl) {
            this.publishurl = publishurl;
        }

        public void setShowFlag(int showFlag) {
            this.showFlag = showFlag;
        }

        public void setSourceId(int sourceId) {
            this.sourceId = sourceId;
        }

        public void setSourceurl(String sourceurl) {
            this.sourceurl = sourceurl;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Parcelable factory; it rebuilds entries through the protected Parcel constructor.
         */
        public static final Creator<SourceInfo> CREATOR = new Creator<SourceInfo>() {
            public SourceInfo createFromParcel(Parcel source) {
                return new SourceInfo(source);
            }

            public SourceInfo[] newArray(int size) {
                return new SourceInfo[size];
            }
        };

        protected SourceInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the reads in SourceInfo(Parcel) exactly.
            dest.writeInt(this.sourceId);
            dest.writeInt(this.currentPage);
            dest.writeString(this.name);
            dest.writeString(this.postfix);
            dest.writeString(this.sourceurl);
            dest.writeInt(this.showFlag);
            dest.writeString(this.publishurl);
            dest.writeInt(this.type);
        }

        protected SourceInfo(Parcel in) {
            this.sourceId = in.readInt();
            this.currentPage = in.readInt();
            this.name = in.readString();
            this.postfix = in.readString();
            this.sourceurl = in.readString();
            this.showFlag = in.readInt();
            this.publishurl = in.readString();
            this.type = in.readInt();
        }
    }

}
