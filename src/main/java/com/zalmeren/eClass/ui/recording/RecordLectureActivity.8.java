package com.zalmeren.eClass.ui.recording;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.RecordSourceAdapter;
import com.zalmeren.eClass.bean.BgMusic;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.RecordLeadDialog;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.eClass.ui.createlive.UploadCoursewareActivity;
import com.zalmeren.eClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.eClass.ui.recording.view.RecordBgMusicSettingDialog;
import com.zalmeren.eClass.ui.recording.view.RecordDeleteDialog;
import com.zalmeren.eClass.ui.recording.view.RecordEditDialog;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.RecodeUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CanotSlidingViewpager;
import com.zalmeren.eClass.view.ChoosePopupWindow;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音室、讲座录制页面
 */
public class RecordLectureActivity extends BaseActivity implements View.OnClickListener,
        SearchChoosePopupWindow.SearchChoosePopupWindowListener,
        ChoosePopupWindow.ChoosePopupWindowListener,
        LectureDownloadController.onLectureDownloadControllerListener,
        DownloadTaskEx.FileDownloadListener,
        SimpleDownloader.SimpleDownloaderListener {
    private LinearLayout mVerticalSourcesLl;
    private TableLayout mEditCurrentTb;
    private TextView mAgainTv, mStartTv, mContinueTv, mStopTv, mAddAudioTv,
            mAcrossAddAudioTv, mAcrossAgainTv, mAcrossStartTv, mAcrossStopTv,
            mAcrossGoOnTv, mPreviewCurrentTv, mAcrossPreCurrentTv,
            mStopPreviewCurrentTv, mAcrossStopPreCurrentTv,mAcrossPreviewTv,mAcrossStopPreviewTv,mNoPreviewTv,
            mPreviewStopTv,mPreviewTv,  mDeleteTv, mHideTv, mAcrossHideTv,mInsertMusicTv,mBgMusicTv;
    private MyHorizontalListView mPictureMhlv;
    private RecordSourceAdapter mSourceAdapter;

    private CanotSlidingViewpager viewPager;
    private MyPagerAdapter pagerAdapter;
    private FrameLayout mPreviewFl;
    private ImageView mVideoPlayIv;
    private int selectIndex = 0;
    private List<View> mViews = new ArrayList<View>();
    private boolean isRecordStart = false;//是否正在录制

    //标记是否第一次开始录制,第一次只能是继续和结束,开始之后就不能是继续了
    private boolean isFirstStart = false;
    private int mLectureId;
    private List<RecordSource> mRecordSources;//录制的数据源
    private List<RecordSource> mAllSources;//所有的数据源
    private List<RecordSource> mPreviewSources;//需要播放的数据源
    private boolean mIsPreviewOnePage = false;//是否是在预览单页,如果是预览单页，则不执行预览的翻页
    private boolean isNeedGoOnRecord = false;//是否是用户点击的继续录制，如果不是则开始那组view不做其他的点击操作
    private MediaPlayer mediaPlayer;
    private MediaPlayer mBgMediaPlayer;//背景音播放器
    private RecordSource moveSource;//需要交换的两个RecordSource对象
    private View moveView;
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;//当前屏幕的方向
    private int mRecordNum = -1;//当前数据源中正在录制的下标，-1为默认状态
    private List<SourceInfo> mSourceInfoList;//一共有几个课件图片（区分下载）
    private boolean isSubmiting;//是否正在提交录制内容
    private boolean isHaveNoRecord = false;//是否有未录制的课件
    private int percent;//资源准备进度，100为就绪
    private boolean isGetBgMusic;//是否获取到了背景音列表
    private List<BgMusic> mBgMusics;//背景音列表
    private int mChooseMusicId;//当前使用的背景音ID，大于0表示已选择背景音

    private RecordEditDialog mEditDialog;
    private RecordLeadDialog mLeadDialog;
    private RecordDeleteDialog mDeleteDialog;
    private PointDialog mRecordDialog;

    private long mPreviewStartTime;//开始预览的系统时间
    private boolean mIsPreviewing;//是否是在预览整体页面
    private int mPreviewNum;//当前预览的是SourceList中的第几个
    private Mp3RecordController mMp3RecordController;
    private boolean isItemPreview;//是否点击预览的任意页，点击的为false，自动播放跳转的为true
    private boolean isSavaCurrent;//是否是保存当前页操作
    private boolean mIsPause;
    private String mSavePath;

    private VideoView videoView;
    private long lastToast = 0;


    @Override
    public void onClick(View v) {
        // Every button is ignored until resources report 100 percent.
        if (percent < 100) {
            ToastUtil.showToast(this, "资源还未准备就绪，请稍候！");
            return;
        }
        // An empty source list would make the get(selectIndex) below throw, so it returns here
        // first.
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
            case R.id.tv_move_left: //左移
                // Reordering is refused while recording or while the selected page is the one
                // being recorded (mRecordNum).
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
                    // mViews and mRecordSources are swapped in step so pager page i keeps showing
                    // source i. Swapping only one list would show one page's picture over another
                    // page's recording.
                    moveView = mViews.get(selectIndex);
                    mViews.set(selectIndex, mViews.get(selectIndex - 1));
                    mViews.set(selectIndex - 1, moveView);

                    moveSource = mRecordSources.get(selectIndex);
                    // The moved page lands at index selectIndex - 1, and ids are kept one-based
                    // (selectIndex = id - 1 elsewhere), so its new id is selectIndex. For example,
                    // moving index 3 (id 4) left gives it id 3, and the page it swaps with gets id
                    // 4.
                    moveSource.setId(selectIndex);
                    RecordSource lastSource = mRecordSources.get(selectIndex - 1);
                    lastSource.setId(selectIndex + 1);
                    mRecordSources.set(selectIndex, lastSource);
                    mRecordSources.set(selectIndex - 1, moveSource);
                    pagerAdapter.setViews(mViews);
                    pagerAdapter.setmSourceList(mRecordSources);
                    // The adapter is set again so the pager rebuilds its pages from the swapped
                    // lists. Otherwise it keeps the old order on screen.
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
                    // The moved page lands at index selectIndex + 1, so with one-based ids it gets
                    // selectIndex + 2. For example, moving index 1 right gives it id 3, and the
                    // page it swaps with drops to id 2.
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
            case R.id.iv_record_next_page:  //下一页
                if (selectIndex == mRecordSources.size() - 1) {
                    long currentTime = System.currentTimeMillis();
                    // The edge toast is shown at most once every 3000 ms so repeated taps don't
                    // stack toasts.
                    if (currentTime - lastToast > 3000){
                        ToastUtil.showToast(this, "当前已经是最后一页");
                        lastToast = currentTime;
                    }
                    return;
                }
                selectIndex++;
                setSelection();
                break;
            case R.id.iv_record_last_page:  //上一页
                // Going back is allowed only when nothing is recording and the selected page is
                // not the recording page.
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
                // Only finished pages have a recording file to play.
                if (!recordSource.isFinish()) {
                    ToastUtil.showToast(this, "还未录制，请录制后再预览");
                    break;
                }
                // Any playback that is already running is stopped before the player is reset for
                // this page.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying()) videoView.stopPlayback();
                // Type 2 pages are videos. The video plays next to the recorded audio so the
                // preview matches what was recorded.
                if (recordSource.getType() == 2){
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
                        // Background tracks are cached as <RECORD_BG_MUSIC_PATH>/<id>.mp3, one
                        // file per chosen music id.
                        String path =Constants.RECORD_BG_MUSIC_PATH +File.separator + mChooseMusicId + ".mp3";
                        File file = new File(path);
                        if (file.exists()){
                            mBgMediaPlayer.reset();
                            mBgMediaPlayer.setDataSource(path);
                            mBgMediaPlayer.setLooping(true);
                            mBgMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mBgMediaPlayer.prepare();
                            mBgMediaPlayer.start();
                            // The stored volume is a 0–100 progress value kept per lecture, with a
                            // default of 50. Dividing by 100 gives the 0.0–1.0 gain MediaPlayer
                            // expects, e.g. 50 becomes 0.5 on both channels.
                            mBgMediaPlayer.setVolume((float) SPUtils.get("bg_music_volume_progress_"+mLectureId,50)/100f,
                                    (float)  SPUtils.get("bg_music_volume_progress_"+mLectureId,50)/100f);
                            Log.e("ddd","volume:"+ (float) SPUtils.get("bg_music_volume_progress_"+mLectureId,50)/100f);
                        }else {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                            // mChooseMusicId is one-based, so id 3 reads mBgMusics.get(2). The
                            // file is created empty and handed to the downloader, and no
                            // background music plays for this preview.
                            SimpleDownloader simpleDownloader = new SimpleDownloader(StringUtils.getFullUrl(mBgMusics.get(mChooseMusicId-1).getSourceurl()),path,this);
                            simpleDownloader.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Marks single-page preview, which keeps the preview timer from turning pages.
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
            case R.id.tv_stop_preview_current:
            case R.id.tv_across_stop_preview_current: // 停止预览该页
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // The background player is only touched when a track is chosen (id > 0).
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
            case R.id.tv_across_preview: // 从当前页开始预览全部已录制页
                if (!isRecordStart && mRecordNum != selectIndex) {
                    mIsPreviewOnePage = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    if (videoView != null && videoView.isPlaying()) videoView.stopPlayback();
                    mPreviewSources = new ArrayList<RecordSource>();
                    // The preview queue takes only finished, visible pages from the current page
                    // to the end. Earlier pages and hidden or unrecorded pages are never played.
                    for (int i = selectIndex; i < mRecordSources.size(); i++) {
                        if (mRecordSources.get(i).isFinish() && !mRecordSources.get(i).isHide()) {
                            mPreviewSources.add(mRecordSources.get(i));
                        }
                    }
                    mPreviewNum = 0;
                    if (mPreviewSources.size() > 0) {
                        // Preview positions are turned back into list indices through the
                        // one-based id. This only holds while every id equals its index + 1, which
                        // the move cases keep.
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
                        if (mPreviewSources.get(mPreviewNum).getType() == 2){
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
                // After stopping, the preview button returns only if the current page is finished
                // and visible, and the no-preview label shows otherwise.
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
            case R.id.tv_across_start: // 开始
                if (!RecodeUtil.isHasPermission(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Request code 1111 asks for the microphone at runtime on API 23+. Older
                        // versions can only be sent to settings through showSetDialog.
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1111);
                    } else {
                        showSetDialog();
                    }
                    return;
                }
                // Hidden pages can never be recorded.
                if (recordSource.isHide()) {
                    ToastUtil.showToast(this, "该页已隐藏，不可录制");
                    return;
                }
                //判断当前课件是否已经录制过
                if (recordSource.isFinish()) {
                    // A page that already has a recording asks for confirmation instead of
                    // recording over it.
                    mRecordDialog.showDialog();
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying()) videoView.stopPlayback();
                if (recordSource.getType() == 2){
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(recordSource.getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    // The volume is set before the video starts, and MyPlayerOnCompletionListener
                    // restores it when the video ends.
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }
                mMp3RecordController.start();
                isNeedGoOnRecord = true;
                break;
            case R.id.tv_across_replace_current:
            case R.id.tv_replace_current: //替换当前页
                // && binds tighter than ||, so this blocks when recording has begun in this
                // session or when recording is paused.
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
                // The full source list is passed so the picker can replace the current page. The
                // result returns under request code 2.
                bundle1.putSerializable("recordSource", (Serializable) mAllSources);
                bundle1.putBoolean("isReplaceSource", true);
                intent.putExtras(bundle1);
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_record_finish:

                if (isSubmiting) {
                    ToastUtil.showToast(this, "正在提交中...");
                    return;
                }
                isNeedGoOnRecord = false;
                isSubmiting = true;
                // mRecordNum != -1 means a page is still being recorded. That recording is stopped
                // first and isHaveNoRecord is flagged, and no upload starts here. isSubmiting
                // stays true, so further presses only show the toast.
                if (mRecordNum != -1) {
                    isHaveNoRecord = true;
                    mMp3RecordController.stop();
                } else {
                    if (!isSubmitRecord()) {  //判断是否有录音，即是否点击过
                        // isSubmiting is cleared on each early return so the finish button can be
                        // pressed again.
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
            case R.id.tv_edit_souce: //编辑课件
                if (isFirstStart && isRecordStart || mIsPause) {
                    ToastUtil.showToast(mContext, "请先结束录制再进行此操作！");
                    return;
                }
                // A new edit dialog is built on every click so it reflects the current source
                // lists.
                mEditDialog = new RecordEditDialog(this,mSourceInfoList,mAllSources);
                mEditDialog.setRecordEditDialogListener(new RecordEditDialog.RecordEditDialogListener() {
                    @Override
                    public void onAddSourceClick() {
                        Intent intent = new Intent(RecordLectureActivity.this, UploadCoursewareActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("sourceInfo", (Serializable) mSourceInfoList);
                        bundle.putBoolean("isCourseware", true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onDeleteSoucreClick(int position) {
                        // A lecture must keep at least one courseware, so the last one can never
                        // be deleted.
                        if (mSourceInfoList.size() <= 1){
                            ToastUtil.showToast(RecordLectureActivity.this,"讲座至少需要有一个课件，不可删除！");
                            return;
                        }
                        mDeleteDialog = new RecordDeleteDialog(RecordLectureActivity.this,mSourceInfoList.get(position),mSavePath);
                        mDeleteDialog.setRecordDeleteDialogListener(new RecordDeleteDialog.RecordDeleteDialogListener() {
                            @Override
                            public void onDeleteSoucreClick(final int sourceId) {
                                // If any finished page was recorded on this courseware, a
                                // confirmation is shown first. Otherwise the deletion request goes
                                // straight through.
                                for (int i = 0;i < mRecordSources.size();i++){
                                    if (mRecordSources.get(i).getSourceId() == sourceId && mRecordSources.get(i).isFinish()){
                                        PointDialog dialog = new PointDialog(RecordLectureActivity.this);
                                        dialog.setContent("该课件已有录制内容，再次确认是否需要删除！");
                                        dialog.setListener(new PointDialog.OnClickListener() {
                                            @Override
                                            public void onOkClick() {
                                                // Action code 2 with a null payload is the delete
                                                // request for this sourceId.
                                                updateLecture(2,null,sourceId,false);
                                            }

                                            @Override
                                            public void onCancelClick() {

                                            }
                                        });
                                        dialog.showDialog();
                                        return;
                                    }
                                }
                                updateLecture(2,null,sourceId,false);
                            }
                        });
                        mDeleteDialog.show();
                    }
                });
                mEditDialog.show();
                break;
            case R.id.tv_choose_snippet: //选择图片片段
                if (mVerticalSourcesLl.getVisibility() == View.VISIBLE){
                    mVerticalSourcesLl.setVisibility(View.GONE);
                }else {
                    mVerticalSourcesLl.setVisibility(View.VISIBLE);
                    setSelection();
                }
                hideTopAndBottomLayout();
                break;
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
            case R.id.tv_add_external_audio:
            case R.id.tv_across_add_external_audio: //加入外部音源
                // External audio can only go on pages not being recorded and not yet recorded.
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
                // The page index is passed along so the returned audio (request code 3) can be
                // tied to this page.
                intent.putExtra("selectIndex", selectIndex);
                startActivityForResult(intent, 3);
                break;
            case R.id.fl_bg_music:  //背景音设置
                if (isRecordStart || mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中不可设置背景音");
                    break;
                }
                // Without a fetched music list there is nothing to choose, and the ids could not
                // be mapped to tracks.
                if (!isGetBgMusic) {
                    ToastUtil.showToast(this, "获取背景音列表失败，请退出录制再进入获取！");
                    break;
                }
                // Settings are locked during either preview mode so the background player isn't
                // changed while it plays.
                if(mIsPreviewing||mIsPreviewOnePage){
                    ToastUtil.showToast(this, "预览中不可设置背景音，请先结束预览！");
                    break;
                }
                // The dialog takes a zero-based position, so with no music chosen (id 0) it
                // receives -1.
                RecordBgMusicSettingDialog dialog = new RecordBgMusicSettingDialog(this, mBgMusics, mLectureId, mChooseMusicId - 1);
                dialog.setRecordBgMusicSettingDialogListener(new RecordBgMusicSettingDialog.RecordBgMusicSettingDialogListener() {
                    @Override
                    public void onChooseSoucreClick(int position, int volume) {
                        // Converts back to a one-based id. A position of -1 gives 0, which means
                        // no background music, and the label row switches back.
                        mChooseMusicId = position + 1;
                        if (mChooseMusicId > 0){
                            mInsertMusicTv.setVisibility(View.VISIBLE);
                            mBgMusicTv.setVisibility(View.GONE);
                            mInsertMusicTv.setText(mBgMusics.get(position).getName());
                        }else {
                            mInsertMusicTv.setVisibility(View.GONE);
                            mBgMusicTv.setVisibility(View.VISIBLE);
                        }
                        // Volume and music id are stored under keys ending in the lecture id, so
                        // each lecture keeps its own background settings.
                        SPUtils.put("bg_music_volume_progress_"+mLectureId,volume);
                        SPUtils.put("bg_music_id_"+mLectureId,mChooseMusicId);
                    }
                });
                dialog.show();
                break;
            case R.id.tv_across_hide_current:
            case R.id.tv_record_hide://隐藏背景页
                // Hiding is blocked only for the page being recorded.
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
                // The same object is written back so the list entry and the edited source stay the
                // same.
                mRecordSources.set(selectIndex, recordSource);
                break;
            case R.id.tv_across_delete_record://点击横屏删除录制内容
            case R.id.tv_record_delete://点击删除录制内容
                // Any running preview is stopped before the file goes, so the player never reads a
                // deleted recording.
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
                    // Resetting finish, time and path makes the page count as unrecorded again. It
                    // becomes recordable and can take external audio once more.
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
                    // Once recording has begun in this session, an emptied page offers Continue.
                    // Before that it offers Start.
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
                        if (mPreviewSources.get(mPreviewNum).getType() == 2){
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
                // The flag marks this stop as a single-page save rather than a finish. Outside
                // recording, the button only reports whether the page is already saved.
                isSavaCurrent = true;
                mMp3RecordController.stop();
                 break;
            case R.id.tv_across_recorded:
            case R.id.tv_record_again:
                /**重新录制*/
                if (!RecodeUtil.isHasPermission(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1111);
                    } else {
                        showSetDialog();
                    }
                    return;
                }
                mRecordDialog.showDialog();
                break;
            case R.id.tv_record_continue:
            case R.id.tv_across_continue_record: //继续
                if (recordSource.isHide()) {
                    ToastUtil.showToast(this, "该页已隐藏，不可录制");
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying()) videoView.stopPlayback();
                // Neither recording nor paused means this page has not started yet, so a fresh
                // recording begins. Otherwise the recording resumes through the same pause() call
                // the stop button uses, and a paused video restarts.
                if (!isRecordStart && !mIsPause) {
                    if (recordSource.getType() == 2){
                        videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                        videoView.setVideoPath(recordSource.getSourceurl());
                        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                        setVolume();
                        videoView.start();
                        mVideoPlayIv.setVisibility(View.GONE);
                    }
                    mMp3RecordController.start();
                } else {
                    if (recordSource.getType() == 2){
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
            case R.id.tv_record_stop://暂停录制
                // videoView is expected to have been set when this video page began recording.
                if (recordSource.getType() == 2){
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
            case R.id.tv_record_lecture_name:
                // Only the requested orientation changes here. The landscape buttons are set ahead
                // to match the recording state, and a paused recording shows Go On instead of
                // Stop.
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
                        // A finished page offers Record Again. An unfinished page offers Start,
                        // and external audio only if it is not hidden.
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

    /**正在播放的视频完成进行的操作*/
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener{

        @Override
        public void onCompletion(MediaPlayer mp) {
            ToastUtil.showToast(RecordLectureActivity.this,"视频播放完成");
            restoreVolume();
            videoView.stopPlayback();
        }
    }
}
