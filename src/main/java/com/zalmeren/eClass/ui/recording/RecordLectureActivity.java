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
import com.zalmeren.eClass.adapter.RecordSourceAdapter;
import com.zalmeren.eClass.bean.BgMusic;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordSource;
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

public class RecordLectureActivity extends BaseActivity implements View.OnClickListener,
        SearchChoosePopupWindow.SearchChoosePopupWindowListener,
        ChoosePopupWindow.ChoosePopupWindowListener, LectureDownloadController.onLectureDownloadControllerListener,
        DownloadTaskEx.FileDownloadListener, SimpleDownloader.SimpleDownloaderListener {

    /**
     * Holds one file to upload: its name, local path and an int type tag. Both recorded tracks and
     * the script file are queued as instances of this class.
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
     * Several of these constants share a value (ADD_SOURCE and ADD_SOURCE_RESULT are both 1,
     * DELETE_SOURCE and MSG_DOWNLOAD_TYPE_CHANGE_SOURCE are both 2), so a value only has meaning
     * within the switch or comparison that uses it.
     */
    private static final int ADD_SOURCE = 1;
    private static final int ADD_SOURCE_RESULT = 1;
    private static final int BG_MUSIC_DOWNLOAD_FAILED = 3002;
    private static final int BG_MUSIC_DOWNLOAD_PROGRESS = 3003;
    private static final int BG_MUSIC_DOWNLOAD_SUCCESS = 3001;
    private static final int DELETE_SOURCE = 2;
    private static final int DOWNLOAD_FAILED = 2002;
    private static final int DOWNLOAD_PROGRESS = 2003;
    private static final int DOWNLOAD_SUCCESS = 2001;
    private static final int INSERT_MP3_RESULT = 3;
    private static final int MESSAGE_NO_OPERATION = 1006;
    private static final int MSG_DIALOG_DISMISS = 1003;
    private static final int MSG_DOWNLOAD_PROGRESS_CEHCK = 1000;
    private static final int MSG_DOWNLOAD_TYPE_CHANGE_SOURCE = 2;
    private static final int MSG_DOWNLOAD_TYPE_INTO = 1;
    private static final int MSG_FILE_UPLOADED = 1001;
    private static final int MSG_UPLOAD_SET_PERCENT = 1002;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;
    private static final int REPLACE_SOURCE = 3;
    private static final int REPLACE_SOURCE_RESULT = 2;
    private static final int SCRIPT_RESOURCE_FOLDER = -1000;
    private static final int SCRIPT_RESOURCE_ID = -1000;
    private static final int TRACK_RESOURCE_FOLDER = -2000;
    private static final int TRACK_RESOURCE_START_ID = -2000;
    private int addAudioIndex;
    private int beforeChangeAllSize;
    private int currentAllIndex;
    private DeleteSourceDialog deleteSourceDialog;
    private int downX;
    private int error;
    private FrameLayout.LayoutParams flParam;
    private boolean isDefaultUserFlag;
    private boolean isGetBgMusic;
    private boolean isItemPreview;
    private boolean isSavaCurrent;
    private boolean isSubmiting;
    private boolean isUploadLiveInfo;
    private int itemWidth;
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
    private List<LectureSource> mAddSourceList;
    private TextView mAgainTv;
    private List<RecordSource> mAllSources;
    private ImageView mArrowsIv;
    private AudioManager mAudioManager;
    private long mAudioSize;
    private LinearLayout mBackLl;
    private List<Integer> mBeginSourceIds;
    private MediaPlayer mBgMediaPlayer;
    private TextView mBgMusicTv;
    private List<BgMusic> mBgMusics;
    private RelativeLayout mBottomBarRl;
    private int mChooseMusicId;
    private List<CloudCourseware> mCloudSource;
    private TextView mContinueTv;
    private RecordDeleteDialog mDeleteDialog;
    private TextView mDeleteTv;
    private LectureDownloadController mDownloadController;
    private long mDuration;
    private TableLayout mEditCurrentTb;
    private RecordEditDialog mEditDialog;
    private TextView mEditSourceTv;
    private TextView mFinishTv;
    private TextView mHideTv;
    private TextView mInsertMusicTv;
    private boolean mIsPause;
    private boolean mIsPreviewing;
    private int mItemHeight;
    private int mLastOrder;
    private ImageView mLastPageIv;
    private RecordLeadDialog mLeadDialog;
    private int mLectureId;
    private String mLectureName;
    private TextView mLectureNameTv;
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
    private int mPreviewNum;
    private List<RecordSource> mPreviewSources;
    private long mPreviewStartTime;
    private TextView mPreviewStopTv;
    private TextView mPreviewTv;
    private PointDialog mRecordDialog;
    private RelativeLayout mRecordRl;
    private List<RecordSource> mRecordSources;
    private List<RecordTrackInfo> mRecordTrackInfos;
    private RecordUploadDialog mRecordUploadDialog;
    private int mReplaceSourcePage;
    private TextView mReplaceTv;
    private String mSavePath;
    private String mScriptFilePath;
    private String mScriptFileUrl;
    private RecordTrackInfo mScriptInfo;
    private RecordSourceAdapter mSourceAdapter;
    private List<SourceInfo> mSourceInfoList;
    private List<LectureSource> mSourceList;
    private TextView mStartTv;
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
    private int percent;
    private ViewGroup.LayoutParams sp_params;
    private int upX;
    private VideoView videoView;
    private CanotSlidingViewpager viewPager;
    private int width;
    private int selectIndex = 0;
    private boolean mIsScroll = false;
    private List<View> mViews = new ArrayList<>();
    private int lastSelectIndex = 0;
    private boolean isRecordStart = false;
    private boolean isFirstStart = false;
    private long mCommandSize = 0L;
    private boolean mIsPreviewOnePage = false;
    private boolean isNeedGoOnRecord = false;
    private int mMaxVolume = 0;
    private int mCurrentVolume = 0;
    private int mPrimaryVolume = 0;
    private boolean isThreadStop = false;
    private JSONArray mOrderArray = null;
    private int needDeleteSourceId = 0;
    /**
     * Starts as 1, which equals Configuration.ORIENTATION_PORTRAIT. The landscape-only buttons are
     * updated only when this equals ORIENTATION_LANDSCAPE.
     */
    private int mCurrentOrientation = 1;
    private int mRecordNum = -1;
    private boolean isHaveNoRecord = false;
    private boolean isBackSure = true;
    private long lastToast = 0L;
    private boolean isFirstCheckProgress = true;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Download
     * and upload results posted here therefore touch views and players on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_NO_OPERATION:
                    // Drops any duplicate copies still queued, so one hide runs per posted
                    // timeout.
                    mHandler.removeMessages(MESSAGE_NO_OPERATION);
                    hideTopAndBottomLayout();
                    break;
                case BG_MUSIC_DOWNLOAD_SUCCESS:
                    mHandler.removeMessages(BG_MUSIC_DOWNLOAD_SUCCESS);
                    Bundle bgMusicBundle = msg.getData();
                    try {

                        mBgMediaPlayer.reset();
                        mBgMediaPlayer.setDataSource(bgMusicBundle.getString("savePath"));

                        // Background music loops for the whole preview instead of stopping at the
                        // end of the file.
                        mBgMediaPlayer.setLooping(true);
                        mBgMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mBgMediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The file is prepared in every case, but it only starts playing if a preview
                    // is running when the download finishes.
                    if (mIsPreviewing || mIsPreviewOnePage) {
                        mBgMediaPlayer.start();
                        // Volume is stored per lecture as 0–100, defaulting to 50. For example, 50
                        // / 100f gives 0.5f on both channels.
                        mBgMediaPlayer.setVolume(SPUtils.get("bg_music_volume_progress_" + mLectureId, 50) / 100f, SPUtils.get("bg_music_volume_progress_" + mLectureId, 50) / 100f);
                    }
                    break;
                case BG_MUSIC_DOWNLOAD_FAILED:
                    mHandler.removeMessages(BG_MUSIC_DOWNLOAD_FAILED);
                    ToastUtil.showToast(RecordLectureActivity.this, "背景音下载失败，无法播放！");
                    break;
                case BG_MUSIC_DOWNLOAD_PROGRESS:
                    break;
                case MSG_FILE_UPLOADED:
                    // arg1 == 1: one track file uploaded, continue with the next one
                    if (msg.arg1 == 1) {
                        if (mRecordTrackInfos.size() > 0) {
                            // The head of the queue is always the file that just finished, so it
                            // is removed before the next one starts. The size check keeps an empty
                            // queue from throwing.
                            mRecordTrackInfos.remove(0);
                        }
                        if (mRecordTrackInfos.size() > 0) {
                            // Shows progress as a count of files done. For example, with 5 files
                            // queued and 3 still pending, this passes 2 of 5.
                            mRecordUploadDialog.setData(mUploadFileSize - mRecordTrackInfos.size(), mUploadFileSize, mAllFinishFileSize);
                            ossUploadTrackFile(mRecordTrackInfos.get(0));
                        } else {
                            mRecordUploadDialog.setData(mUploadFileSize, mUploadFileSize, mAllFinishFileSize);
                            // The submit flag is cleared once the last track is done, before the
                            // script file upload starts. The script file is only sent when one
                            // exists.
                            isSubmiting = false;
                            if (mScriptInfo != null) {
                                ossUploadTrackFile(mScriptInfo);
                            }
                        }
                    } else {
                        if (mUploadSuccessUrl.size() > 0) {
                            for (int i = 0; i < mUploadSuccessUrl.size(); i++) {
                                updateRecordSource(mUploadSuccessUrl.get(i));
                            }
                        }
                        renameAudioFiles();
                        // This guard makes saveRecordInfo run at most once for this activity, even
                        // if several batches finish.
                        if (!isUploadLiveInfo) {
                            isUploadLiveInfo = true;
                            saveRecordInfo();
                        }
                        // Both lists are emptied so a later submit starts with an empty queue and
                        // no leftover URLs.
                        mRecordTrackInfos.clear();
                        mUploadSuccessUrl.clear();
                        ToastUtil.showToast(RecordLectureActivity.this, getString(R.string.upload_success));
                    }
                    break;
                case MSG_UPLOAD_SET_PERCENT:
                    mRecordUploadDialog.setOnePercent(msg.arg1);
                    break;
                case MSG_DIALOG_DISMISS:
                    mRecordUploadDialog.DismissDialog();
                    ToastUtil.showToast(mContext, getString(R.string.record_upload_failed));
                    // On failure, files still in the queue can be resumed from its head.
                    // Cancelling or an empty queue only clears the submit flag.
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
                                // Uses the same done/total arithmetic as the success path, so the
                                // dialog resumes at the right count.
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

                    // MediaPlayer reports duration in milliseconds. That value goes into both the
                    // file name and the source's time.
                    int mp3Length = mediaPlayer.getDuration();
                    Log.i("aaa", "mp3Length:" + mp3Length);
                    RecordSource audioSource = mRecordSources.get(addAudioIndex);
                    String mp3Name = mLectureId + "_0_" + mp3Length + "_" + audioSource.getSourceId() + "@" + audioSource.getPage() + ".mp3";
                    // The renamed file stays in the same directory as the downloaded one. Only the
                    // file name changes.
                    String mp3Path = fullPath.substring(0, fullPath.lastIndexOf("/")) + File.separator + mp3Name;
                    File oldFile = new File(fullPath);
                    File newFile = new File(mp3Path);
                    oldFile.renameTo(newFile);

                    audioSource.setFilePath(mp3Path);
                    audioSource.setFinish(true);
                    audioSource.setTime(mp3Length);
                    // The updated source is written back at the same addAudioIndex that was chosen
                    // before the download started.
                    mRecordSources.set(addAudioIndex, audioSource);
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
                    // The landscape bar keeps its own copies of these buttons. They are only
                    // toggled while the activity is in landscape.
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
                    mLoadingDialog.setPercent(properBundle.getInt("percent"));
                    break;
                default:
                    break;
                // This case comes after default in the source, but a switch matches by value, so
                // the order has no effect.
                case MSG_DOWNLOAD_PROGRESS_CEHCK:
                    // polls the lecture download progress until all resources are downloaded
                    int type = (Integer) msg.obj;
                    percent = mDownloadController.getLectureDownloadProgress();
                    Log.i("aaa", "percent:" + percent);
                    // The loading dialog opens only on the first poll, and only if the download is
                    // not yet complete. After that poll the flag stays false.
                    if (isFirstCheckProgress && percent < 100) {
                        mLoadingDialog.showDialog();
                    }
                    isFirstCheckProgress = false;
                    mLoadingDialog.setPercent(percent);
                    if (percent < 100) {
                        // While the download is below 100%, each poll schedules the next one with
                        // the same type.
                        sendResDownloadCheckMsg(type);
                    } else {
                        // The download worker is stopped only when isThreadStop is set and the
                        // network type is anything other than 1.
                        if (isThreadStop && SystemUtil.getNetworkType(RecordLectureActivity.this) != 1) {
                            mDownloadController.stoptWorkThread();
                        }
                        clearResDownloadCheckMsg();
                        if (mLoadingDialog.isShowDialog()) {
                            mLoadingDialog.DismissDialog();
                        }
                        // REPLACE_SOURCE and ADD_SOURCE merge the new resources into the current
                        // list. Any other type clears the record sources and rebuilds the whole
                        // resource view.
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

                            // The list is cleared first, so showLectureResources rebuilds it from
                            // scratch instead of appending to stale entries.
                            mRecordSources.clear();
                            showLectureResources();

                        }
                    }

                    break;
            }
        }
    };

    /**
     * mUploadFileSize is the track count for the current batch. The progress counts are derived
     * from it and the size of the remaining queue.
     */
    private int mAllFinishFileSize = 0;
    private int mUploadFileSize = 0;
    private List<String> mUploadSuccessUrl = new ArrayList<String>();

    /**
     * The order matters: new sources are merged into mAllSources, the record sources are then
     * refreshed from it, and only then are the views rebuilt.
     */
    private void ChangeAddData() {
        addInitAllSource(mAllSources);
        updateRecordSource();
        initResourcesView();
    }

}
