package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadServiceController;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.LiveRecord;
import com.zalmeren.eClass.bean.message.ChatMessage;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.db.dao.CommandDao;
import com.zalmeren.eClass.db.dao.LiveRecordDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.TeacherQuitDialog;
import com.zalmeren.eClass.dialog.VolumeDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.me.MyBaseInfoActivity;
import com.zalmeren.eClass.ui.recording.Mp3RecordController;
import com.zalmeren.eClass.ui.recording.RecordVoiceListener;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.media.NEVideoView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener,
        LandscapeChatContentView.MessageEventListener,
        lsMessageHandler,
        NetWorkObservable.NetWorkObserver,
        RecordVoiceListener,
        LectureDownloadController.onLectureDownloadControllerListener,
        InfoDialog.OnClickListener {
    private ImageView mMicrophoneVoiceIv;
    private List<IMMessgeBean> mChatMessages;
    private LinearLayout mBufferingLl;
    private List<LectureSource> mSourceList;
    private MyVideoView mFullScreenVideo;
    private NEVideoView mVideoNevv;
    private ImageView mFullScreenGridViewIM;
    private LinearLayout mFloatingContentLayout;
    private FrameLayout mSourceContentFL;
    private ImageButton mPauseLiveBtn;
    private String mCurLiveId;
    private String mLectureId;
    private long mLectureRestTime; // 课堂剩余时间
    private int mLecturePosition;
    private long mPauseTime;
    private boolean mIsVideo;
    private String mVideoUrl;
    private boolean mIsHaveBroadcast; // 是否已经发送广播
    private boolean mIsNoStart; // 未开始上课
    private boolean mIsRegisterOrListener; // 是否注册了广播和观察者
    private boolean mIsOnclick; // 是否点击了屏幕空白处
    private int mNetworkCount;
    private boolean mIsSureExit; // 是否确定退出
    private boolean mIsCloseLive;
    private boolean mIsNeedRelease;
    private boolean mIsPrepared; // 视频是否准备好

    private boolean mIsTryStartLive; // 是否正在尝试启动直播
    private boolean mIsNetworkConnected; // 网络是否连接
    private SynchronizePlay synPlay;
    private boolean isExiting;
    private boolean mIsBreaking;
    private boolean mIsAnswering; // 课堂答题中，禁止滑动
    private int downX, upX;
    private boolean mIsTeacherExplainingQuestion; // 老师讲解题目中
    private boolean mIsUpdateMember; // 判断是不是已经加入IM了

    private boolean mXmppThreadFlag;
    Thread mXmppThread;

    private boolean isThreadStop;
    private TeacherQuitDialog newQuitDialog;

    private MyThread mThread;
    private Handler mHandler;

    // 倒计时
    private boolean mIsCount;
    private Mp3RecordController mMp3TestRecordController;
    private boolean isTestRecordStart;
    private VolumeDialog mVolumeDialog;
    private boolean m_tryToStopLivestreaming;
    private boolean m_liveIsOpening;

    // record
    private lsMediaCapture.LiveStreamingPara mLiveStreamingPara;

    private boolean m_liveStreamingOn;

    private boolean mIsJoinMuc;
    private boolean mIsRecording;
    private boolean mNeedReInitNELive;
    private boolean mIsRtmpUrlError;
    private boolean mLiveStreamingReleaseFinished = false;
    private MyUploadServiceController mUploadController;
    private boolean mIsBindUpload;
    private List<Integer> mAudioVolume;
    private List<Integer> mVoiceList;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().removeOneAcitityJA(mCurLiveId, "liveId");

        // State 0 is sent only when class never started and no time is left. Otherwise state 1 is
        // sent. Either way it is skipped if a broadcast already went out.
        if (mIsNoStart) {
            if (mLectureRestTime == 0 && !mIsHaveBroadcast) {
                LectureBroadcast.broadcastUpdateUi(MyApplication.getInstance(), mLecturePosition, mLectureId, 0, false);
            }
        } else {
            if (!mIsHaveBroadcast) {
                LectureBroadcast.broadcastUpdateUi(MyApplication.getInstance(), mLecturePosition, mLectureId, 1, false);
            }
        }

        mXmppThreadFlag = false;
        mXmppThread.interrupt();
        mXmppThread = null;
        // 判断视频流
        if (mIsVideo) {
            if (mVideoNevv != null) {
                mVideoNevv.destroy();
            }
        }

        mIsRecording = false;
        if (mHandler != null) {
            if (mHandler.hasMessages(1004))
                mHandler.removeMessages(1004);
            if (mHandler.hasMessages(1014))
                mHandler.removeMessages(1014);
            // This drops every pending message and Runnable, not just 1004 and 1014, so no delayed
            // step runs after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }

        clearResDownloadCheckMsg();
        clearCountdownMsg();

        mIsCount = false;

        // The observer, receiver, player, stream, recorder, thread and service bindings were only
        // set up when this flag is set, so they are only torn down then.
        if (mIsRegisterOrListener) {
            MyApplication.getInstance().unregisterNetWorkObserver(this);
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }

            if (synPlay != null) {
                synPlay.release();
            }
            mIsNeedRelease = true;

            releaseNELive();

            endRecord();

            if (mMp3TestRecordController != null) {
                mMp3TestRecordController.stop();
                mMp3TestRecordController = null;
            }

            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }

            if (mIsBindUpload) {
                mUploadController.unBind(this);
                mIsBindUpload = false;
            }

            unbindResDownloadService();
        }

        // Audio lectures queue the upload only when the first stored record for this live id has a
        // non-empty script URL. An empty or null list skips it.
        if (!mIsVideo) {
            List<LiveRecord> liveRecordList = LiveRecordDao.getInstance().queryByLiveId(mCurLiveId);
            if (liveRecordList != null && liveRecordList.size() > 0) {
                if (!TextUtils.isEmpty(liveRecordList.get(0).getScriptUrl())) {
                    mUploadController.addUploadTask(mCurLiveId);
                }
            }
        }

        // super.onDestroy() runs last, after every release step above has finished.
        super.onDestroy();
    }


    @Override
    public void onEmptyTouch() {

    }

    @Override
    public void onFriendAvatarClick(String userId) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getRepeatCount() == 0 ignores auto-repeat from a held back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The first back press only closes the full-screen grid.
            if (mFullScreenGridViewIM.getVisibility() != View.GONE) {
                mFullScreenGridViewIM.setVisibility(View.GONE);
            } else {
                // While the live is running or still starting, back asks for confirmation through
                // the quit dialog instead of leaving.
                if (mPauseLiveBtn.getVisibility() == View.VISIBLE || mIsTryStartLive) {
                    newQuitDialog.showDialog();
                } else {

                    if (mIsUpdateMember) {
                        synPlay.sendLeaveRoom();
                    }

                    if (m_liveIsOpening) {
                        m_tryToStopLivestreaming = true;
                        mIsSureExit = true;
                    }
                    mIsCloseLive = true;
                    // isExiting makes repeated back presses start the quit sequence only once.
                    if (!isExiting) {
                        isExiting = true;
                        if (mIsUpdateMember) {
                            quitAndOutIM();
                        } else {
                            setQuitLive();
                        }

                    }

                }
            }
        }
        return false;
    }

    @Override
    public void onMessageClick(ChatMessage message) {

    }

    @Override
    public void onMessageLongClick(ChatMessage message) {

    }

    @Override
    public void onMyAvatarClick() {
        Intent intent = new Intent(mContext, MyBaseInfoActivity.class);
        intent.putExtra("userId", mLoginUser.getUserId());
        startActivity(intent);
    }

    @Override
    public void onNetWorkStatusChange(boolean isConnected) {

    }

    @Override
    public void onNetWorkStatusChangeEx(boolean isConnect) {

        mIsNetworkConnected = isConnect;

        // On reconnect a video is reloaded from scratch. It is destroyed, marked not prepared and
        // given its URL again, with the buffering view shown until playback resumes.
        if (isConnect) {
            if (mIsVideo) {
                mVideoNevv.destroy();
                mIsPrepared = false;
                mVideoNevv.setVideoURI(Uri.parse(mVideoUrl));
                mBufferingLl.setVisibility(View.VISIBLE);
            } else {
                if (mIsRtmpUrlError) {
                    if (mNeedReInitNELive) { // 重新开始直播

                        // Streaming restarts only after the earlier release has finished. Until
                        // then the check is retried by message 1004 every 1000 ms.
                        if (mLiveStreamingReleaseFinished) {
                            mNeedReInitNELive = false;
                            mLiveStreamingReleaseFinished = false;
                            startLive(false);
                        } else {
                            mHandler.sendEmptyMessageDelayed(1004, 1000);
                        }

                    }
                }
            }
        } else {
            if (mIsVideo) {
                return;
            } else {
                // A drop while streaming flags the RTMP URL as broken and requests a re-init for
                // when the network returns. It also stops the countdown.
                if (m_liveStreamingOn) {
                    mIsRtmpUrlError = true;
                    mNeedReInitNELive = true;

                    mIsCount = false;
                    // Disconnects are counted only while mIsBreaking is set.
                    if (mIsBreaking) {
                        mNetworkCount++;
                    }
                }
            }
        }
    }

    @Override
    public void onNetWorkStatusHasWifi() {

    }

    @Override
    public void onNetWorkStatusOnlyGPRS() {

    }

    @Override
    public void onOkClick() {

    }

    @Override
    protected void onPause() {
        // The background flag is set before super.onPause(), while the view still exists.
        if (mFullScreenVideo != null) {
            mFullScreenVideo.setIsGoBackground(true);
        }

        super.onPause();
    }

    @Override
    public void onRecordVoiceChange(int audioVolume) {
        if (mContext == null) {
            return;
        }
        if (mIsBreaking || !mIsNetworkConnected) {
            mMicrophoneVoiceIv.setVisibility(View.GONE);
            return;
        }

        // Samples are buffered five at a time. The call that finds five already buffered only
        // averages them and drops its own sample, so the icon updates on every sixth callback.
        if (mAudioVolume.size() < 5) {
            mAudioVolume.add(audioVolume);
        } else {
            mVoiceList.clear();
            mVoiceList.addAll(mAudioVolume);
            mAudioVolume.clear();
            int size = 0;
            int listSize = mVoiceList.size();
            for (int i = 0; i < listSize; i++) {
                size += mVoiceList.get(i);
            }
            // listSize is always 5 here, so this is the integer mean. For example, 3, 4, 5, 6 and
            // 7 sum to 25, giving 5, which shows volume_3.
            size = size / 5;
            mMicrophoneVoiceIv.setVisibility(View.VISIBLE);

            // During the microphone test the raw average goes to the volume dialog instead of
            // choosing an icon.
            if (isTestRecordStart) { // 录音机测试中
                mVolumeDialog.setProgress(size);
            } else {
                Drawable drawable = null;
                // Only averages 0 to 15 have a case. Any other value leaves the drawable null
                // while the view stays visible.
                switch (size) {
                    case 0:
                        mMicrophoneVoiceIv.setVisibility(View.GONE);
                        break;
                    case 1:
                        drawable = getResources().getDrawable(R.drawable.volume_1);
                        break;
                    case 2:
                    case 3:
                        drawable = getResources().getDrawable(R.drawable.volume_2);
                        break;
                    case 4:
                    case 5:
                        drawable = getResources().getDrawable(R.drawable.volume_3);
                        break;
                    case 6:
                    case 7:
                        drawable = getResources().getDrawable(R.drawable.volume_4);
                        break;
                    case 8:
                    case 9:
                        drawable = getResources().getDrawable(R.drawable.volume_5);
                        break;
                    case 10:
                    case 11:
                        drawable = getResources().getDrawable(R.drawable.volume_6);
                        break;

                    case 12:
                    case 13:
                        drawable = getResources().getDrawable(R.drawable.volume_7);
                        break;

                    case 14:
                    case 15:
                        drawable = getResources().getDrawable(R.drawable.volume_8);
                        break;
                }
                mMicrophoneVoiceIv.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1111) {
            // An empty grantResults array, as when the request is cancelled, is treated the same
            // as a denial.
            if (!(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                showSetDialog();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFullScreenVideo != null) {
            if (mFullScreenVideo.isPlaying()) {
                // A video that is still playing and flagged for reopen has its surface torn down
                // on return to the foreground.
                if (mFullScreenVideo.getIsReOpen()) {
                    mFullScreenVideo.surfaceDestroy();
                }
            }
        }

        if (mFullScreenVideo == null) {
            return;
        }
        mFullScreenVideo.setIsGoBackground(false);
    }

    @Override
    public void onSendAgain(IMMessgeBean message) {
        // Resending needs the chat room to be joined first.
        if (!mIsJoinMuc) {
            ToastUtil.showToast(this, R.string.join_room);
            return;
        }
        // Only types 1 and 2 are resent, as text. The failed copy is removed so the list does not
        // hold it twice.
        if (message.getType() == 1 || message.getType() == 2) {
            synPlay.sendIMTextMessage(message.getContent());
            mChatMessages.remove(message);
        }
    }

    @Override
    public void onSourceFail() {
        PointDialog dialog = new PointDialog(this);
        dialog.setContent(getString(R.string.source_fail));
        dialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                mIsCloseLive = true;
                setQuitLive();
            }
        });
        dialog.showDialog();
    }

    @Override
    public void onSuccessConnection() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) event.getX();
            //课堂答题中不做处理
            if (mIsAnswering) {
                return true;
            }
            // Swipes are measured along X only. A move of more than 100 px to the right goes to
            // the previous page, more than 100 px to the left goes to the next page, and anything
            // of 100 px or less counts as a tap. For example, down at 300 and up at 450 gives 150,
            // which shows the previous page.
            if (upX - downX > 100) {                    //右划时切至上一个页面
                mIsTeacherExplainingQuestion = false;
                showPrevPage();
            } else if (downX - upX > 100) {                //左划时切至下一个页面
                mIsTeacherExplainingQuestion = false;
                showNextPage();
            } else {
                if (!mIsOnclick) {
                    return true;
                }
                hideRightContentLayout();
                if (mFloatingContentLayout.getVisibility() != View.GONE) {
                    mFloatingContentLayout.setVisibility(View.GONE);
                    mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
                } else if (mSourceContentFL.getVisibility() != View.GONE) {
                    hideOtherViews(0);
                } else {
                    changeTopAndBottomLayout();
                }

            }
            return true;
        }
        return false;
    }

    public void paraSet() {
        mLiveStreamingPara = new lsMediaCapture.LiveStreamingPara();

        //targetStreamType 设置为 lsMediaCapture.StreamType.AUDIOANDVIDEO 时，
        //流包含音频视频,接下来需要调用 setVideoPara方法设置相关参数。
        //targetStreamType 设置为 lsMediaCapture.StreamType.AUDIO 时，
        //流仅包含音频

        mLiveStreamingPara.setStreamType(lsMediaCapture.StreamType.AUDIO);
        mLiveStreamingPara.setFormatType(lsMediaCapture.FormatType.RTMP);

        mLiveStreamingPara.setQosOn(false);

        mLiveStreamingPara.setSyncTimestamp(true, false);

        // 设置视频流时间戳透传
        mLiveStreamingPara.setStreamTimestampPassthrough(true);

        // Each live id gets its own record folder under the live record directory. It is created
        // here if missing.
        String targetPath = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId;
        File targetParent = new File(targetPath);
        if (!targetParent.exists()) {
            targetParent.mkdirs();
        }
    }

    // 暂停直播
    public void recordLivingPauseCmd() {
        Long pauseTime = System.currentTimeMillis();
        // mLectureId must be numeric; Integer.valueOf throws NumberFormatException otherwise. The
        // same timestamp is stored as the command time and in mPauseTime.
        CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId), pauseTime,
                5, "paused");

        mPauseTime = pauseTime;
        mMicrophoneVoiceIv.setVisibility(View.GONE);
    }

    public void sendAndShowCurrentPage() {
        // With no resources loaded there is no page to select or show.
        if (mSourceList.size() == 0) {
            return;
        }

        synPlay.selectView(synPlay.getCurrentResource());
        setCurrentPage(null);
    }

    public void sendMsgLectureResListReceived() {
        Message msg = mHandler.obtainMessage(1003);
        mHandler.sendMessage(msg);
    }

    public void sendMsgLiveInfoReceived() {
        Message msg = mHandler.obtainMessage(1002);
        mHandler.sendMessage(msg);
    }

    // 显示下一页，已是最后一页时提示
    public void showNextPage() {
        if (mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
            return;
        }
        if (mSourceList.size() == 0) {
            return;
        }
        int tmpSourceId = synPlay.getSourceId();
        int tmpPageNumber = synPlay.getPageNumber();
        String json = synPlay.pageFilp(1);
        // pageFilp reports no page boundary directly. If the source id and page number are both
        // unchanged after the flip, there was no next page, so nothing is selected.
        if (tmpSourceId == synPlay.getSourceId() && tmpPageNumber == synPlay.getPageNumber()) {
            ToastUtil.showToast(this, getString(R.string.has_last_page));
            return;
        }

        synPlay.selectView(json);
        setCurrentPage(null);
    }

    public void showPrevPage() {
        if (mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
            return;
        }
        if (mSourceList.size() == 0) {
            return;
        }
        int tmpSourceId = synPlay.getSourceId();
        int tmpPageNumber = synPlay.getPageNumber();
        String json = synPlay.pageFilp(-1);
        // Same check as in showNextPage. An unchanged source and page after flipping by -1 means
        // this was already the first page.
        if (tmpSourceId == synPlay.getSourceId() && tmpPageNumber == synPlay.getPageNumber()) {
            ToastUtil.showToast(this, getString(R.string.has_first_page));
            return;
        }
        synPlay.selectView(json);
        setCurrentPage(null);
    }

    public void uploadCommandsFile(String path) {
        // Upload results are passed on as messages 2001 (with the object key) and 2002 through
        // mHandler, so the follow-up work runs on the handler's thread rather than in the upload
        // callback.
        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(),
                "zg-source",
                StringUtils.getUploadObjectKey(path, mLoginUser.getUserId()), path,
                new OssService.OssUploadListener() {
                    @Override
                    public void onUploadFailed(String objectKey) {
                        Message msg = mHandler.obtainMessage(2002);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onUploadProgress(String objectKey, int percent) {
                    }

                    @Override
                    public void onUploadSuccess(String objectKey, String url, long time) {
                        Message msg = mHandler.obtainMessage(2001);
                        Bundle bundle = new Bundle();
                        bundle.putString("objectKey", objectKey);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    public String writeCommandsToFile(String content) {
        // For live id 42 the file is <downloads>/source/lecutre_commands_42/commands.txt. The
        // folder name is used exactly as spelled.
        String commandsPath = AppDirsUtil.getDownloadsDir() + File.separator + "source"
                + File.separator + "lecutre_commands_" + mCurLiveId;
        String filePath = commandsPath + "/" + "commands.txt";

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the folder:" + filePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // FileWriter without append replaces any earlier content. Each call leaves only the
            // latest commands.
            BufferedWriter output = new BufferedWriter(new FileWriter(filePath));
            output.write(content);
            output.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
            // Any failure to create or write the file returns null instead of a path.
            return null;
        }
        return filePath;
    }

    /**
     * Calls recodeDate() about once a second until it returns true or the thread is stopped.
     */
    private class MyThread extends Thread {
        @Override
        public void run() {
            while (!isThreadStop) {
                if (recodeDate()) {
                    return;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt, such as the one from onDestroy, sets isThreadStop so the loop
                    // exits instead of sleeping again.
                    isThreadStop = true;
                }
            }
        }
    }

}
