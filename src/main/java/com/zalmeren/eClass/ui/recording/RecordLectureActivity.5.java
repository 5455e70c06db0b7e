package com.zalmeren.eClass.ui.recording;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.RecordLeadDialog;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CanotSlidingViewpager;
import com.zalmeren.eClass.view.ChoosePopupWindow;
import com.zalmeren.eClass.view.HorizontalListView;
import com.zalmeren.eClass.view.SelectListView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordLectureActivity extends BaseActivity implements View.OnClickListener,
        SearchChoosePopupWindow.SearchChoosePopupWindowListener,
        ChoosePopupWindow.ChoosePopupWindowListener,
        LectureDownloadController.onLectureDownloadControllerListener, DownloadTaskEx.FileDownloadListener,
        SimpleDownloader.SimpleDownloaderListener {

    private LinearLayout mBackLl;
    private SelectListView mPictureSlv;
    private MyHorizontalListView mPictureMhlv;
    private LinearLayout mTimerLl;
    private TableLayout mEditCurrentTb;
    private TextView mTimeTv, mContinueTv, mAgainTv, mStopTv, mStartTv, mAddAudioTv, mDeleteTv, mPreviewTv, mNoPreviewTv, mPreviewStopTv;
    private CanotSlidingViewpager viewPager;
    private LinearLayout mVerticalSourcesLl;
    private RelativeLayout mBottomBarRl, mTopBarRl;
    private TextView mAcrossStartTv, mAcrossStopTv, mAcrossGoOnTv, mAcrossAgainTv, mAcrossPreviewTv, mAcrossStopPreviewTv, mAcrossAddAudioTv;
    private ImageView mVideoPlayIv;
    private VideoView videoView;
    private RecordLeadDialog mLeadDialog;
    private Mp3RecordController mMp3RecordController;
    private PointDialog mPointDialog;
    private PointDialog mRecordDialog;
    private int selectIndex = 0;    //当前选中图片
    private MediaPlayer mediaPlayer;
    private boolean mIsScroll = false;
    private List<View> mViews = new ArrayList<>();
    private List<RecordSource> mRecordSources;
    /**
     * While recording, list taps on positions before this index are ignored, so recording cannot
     * step back to an earlier page.
     */
    private int lastSelectIndex = 0;    //记录上一次选中图片
    private boolean isRecordStart = false;
    private boolean isFirstStart = false;
    private int mState;
    private int mLectureId;
    private int mMoveLength;
    private int downX, upX;
    private boolean mIsPreviewOnePage = false;
    private boolean isNeedGoOnRecord = false;
    private boolean mIsPreviewing;
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Index of the page being recorded, or -1 when none; set in onRecordStart and cleared at the
     * end of onRecordSuccess.
     */
    private int mRecordNum = -1;
    private boolean isHaveNoRecord = false;
    private boolean isBackSure = true;

    private boolean isSavaCurrent;
    private boolean mIsPause;


    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The restore must follow every finished video played while recording, or the changed
            // volume stays in effect.
            ToastUtil.showToast(RecordLectureActivity.this, "视频播放完成");
            restoreVolume();//恢复音量
            videoView.stopPlayback();
        }

    }

    private void setListener() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Recording is paused before any exit dialog, and the continue button is shown so
                // the user can resume if they stay.
                if (isRecordStart) {
                    mMp3RecordController.pause();
                    mContinueTv.setVisibility(View.VISIBLE);
                    mStopTv.setVisibility(View.GONE);
                }
                // State 5 with changed sources: the lecture was already generated, so leaving
                // without recording is refused and the upload is offered instead.
                if (mState == 5 && isChangeSource()) {
                    if (!isRecordConent() && mRecordNum == -1) {//没有录制
                        ToastUtil.showLongPeriodToast(mContext, "该讲座已经生成，为了不影响讲座播放，请录制上传后再退出！");
                    } else {
                        final PointDialog dialog = new PointDialog(RecordLectureActivity.this);
                        dialog.setContent("录制课件发生变化，不上传会影响讲座播放，是否上传？");
                        dialog.setListener(new PointDialog.OnClickListener() {

                            @Override
                            public void onCancelClick() {
                                // Declining the upload only saves the page order.
                                updateRecordOrder();
                            }

                            @Override
                            public void onOkClick() {
                                // If a page is still recording, the upload waits until stop()
                                // reports onRecordSuccess.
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
                    if (!isRecordConent() && mRecordNum == -1) {//没有录制内容
                        // Nothing recorded: the page order is saved if there are pages, otherwise
                        // the screen just closes.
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
        mPointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
                if (mRecordNum != -1) {//录制中，停止录制
                    isHaveNoRecord = true;
                    // Declining while recording still stops the take; onRecordSuccess then deletes
                    // the new files and closes the screen.
                    isBackSure = false;
                    mMp3RecordController.stop();
                } else {
                    // Not recording: the re-recorded files are deleted and only the page order is
                    // saved.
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
        mRecordDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                // Re-recording the current page stops any video or audio preview first, so the new
                // take starts from a silent player.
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

                // The old take's file is deleted and the page reset to unrecorded before recording
                // starts again.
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
                if (recordSource.getType() == 2) {//视频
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
        mPictureMhlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the page already selected toggles the operation panel instead of
                // selecting it again.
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
        mPictureMhlv.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
                if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
                } else if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
                    mIsScroll = true;
                } else if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the strip re-centres the selected picture.
                    pictureCenter();
                }
            }
        });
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
        viewPager.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN is what keeps ACTION_UP coming to this listener;
                // the down position is kept to measure the gesture.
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
                        // Edit and source panels close before the bars toggle, so a tap never
                        // leaves them open over hidden bars.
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
                            // Shown bars get a pending no-operation message, which hides them
                            // again later.
                            delaySendNoOperationMsg();
                        }
                        return false;
                    }
                }

                return false;
            }
        });
        mMp3RecordController.setRecordListener(new RecordLectureListener() {
            @Override
            public void onRecordStart() {
                Log.i("aaa", "onRecordStart");
                // Starting a recording ends any running preview first, so preview and recording
                // never share the player.
                if (mIsPreviewing || mIsPreviewOnePage) {
                    mIsPreviewing = false;
                    mIsPreviewOnePage = false;
                    mPreviewStopTv.setVisibility(View.GONE);
                    mPreviewTv.setVisibility(View.VISIBLE);
                    stopPreviewTime();
                }
                isRecordStart = true;
                isFirstStart = true;
                // Remembers which page this take belongs to, even if selectIndex changes before
                // the take ends.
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
                // Paging is locked while recording and unlocked again in onRecordSuccess.
                viewPager.setScrollble(false);
                if (mRecordSources.get(mRecordNum).getType() == 2) {//视频
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(mRecordSources.get(mRecordNum).getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    // Playback volume is set here and put back by MyPlayerOnCompletionListener
                    // when the video ends.
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }

            }

            @Override
            public void onRecordCancel() {
                Log.i("aaa", "onRecordCancel");
                // mRecordNum is 0-based; the toast shows it 1-based, e.g. index 2 is "第3页".
                int page = mRecordNum + 1;
                ToastUtil.showToast(RecordLectureActivity.this, "第" + page + "页录制失败，请重新录制！");
                isRecordStart = false;
                mPictureMhlv.setmIsStopScroll(false, mMoveLength);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
                // On the first page the failed take is dropped and recording stays off; on any
                // other page recording restarts at once.
                if (selectIndex == 0) {
                    mRecordNum = -1;
                } else {
                    mMp3RecordController.start();
                }


            }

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
                    // reset() returns the player to the idle state, the only state where
                    // setDataSource is allowed; without it a second take would fail here. Failures
                    // are only logged, and the duration is still read below.
                    mediaPlayer.reset();//把各项参数恢复到初始状态
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int mp3Length = mediaPlayer.getDuration();
                Log.i("aaa", "mp3Length:" + mp3Length + "");
                if ((String.valueOf(mp3Length)).length() < 9) {
                    // The page is taken from mRecordNum, not selectIndex, because the user may
                    // have moved to another page while this recording was being stopped.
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
                    // Set by the back flow just before stop(), so the stop that ends here goes on
                    // to upload (isBackSure) or to discard the take and close the screen.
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
                viewPager.setScrollble(true);
                // After a normal stop (not a pause), moving to another page chains straight into
                // that page: hidden pages are refused, finished pages ask before re-recording, and
                // empty pages start recording at once.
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
                                // Cleared before asking; the dialog's OK sets it true again when
                                // it restarts recording.
                                isNeedGoOnRecord = false;
                                mRecordDialog.showDialog();
                            } else {//没有录制内容
                                mMp3RecordController.start();
                            }
                        }
                    }
                }
                mIsPause = false;
                // mRecordNum must be read above this line; -1 afterwards means no page is being
                // recorded.
                mRecordNum = -1;
            }

            @Override
            public void onRecordTimer(int time) {
                Log.i("aaa", "timeLen:" + time + "");
                mTimeTv.setText("录制中 " + TimeUtils.secToTime(time));
            }

            @Override
            public void onRecordPause(boolean isPause, int pauseTime) {
                Log.i("aaa", "onRecordPause:" + isPause + "");
                // Read in onRecordSuccess: a stop that ends a pause does not chain into the next
                // page.
                mIsPause = isPause;
                if (isPause) {
                    mTimeTv.setText("暂停 " + TimeUtils.secToTime(pauseTime));
                    // A paused recording counts as not recording, so the thumbnail strip stops
                    // marking the page as playing.
                    isRecordStart = false;
                } else {
                    isRecordStart = true;
                }
                mPictureMhlv.setmIsStopScroll(false, mMoveLength);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
            }
        });
    }

}
