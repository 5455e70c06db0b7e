package com.zalmeren.eClass.ui.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.AppConstant;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadServiceController;
import com.zalmeren.eClass.bean.Command;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.SourceData;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.db.dao.CommandDao;
import com.zalmeren.eClass.db.dao.LectureSourceDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.dialog.SpeedDialog;
import com.zalmeren.eClass.dialog.TeacherQuitDialog;
import com.zalmeren.eClass.dialog.VolumeDialog;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.recording.Mp3RecordController;
import com.zalmeren.eClass.ui.recording.RecordVoiceListener;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.RecodeUtil;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lecturer side of a landscape live room. It handles the on-screen controls, slide and video sync
 * through synPlay, IM broadcasts, network changes and pushing through lsMediaCapture.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener, LandscapeChatContentView.MessageEventListener,lsMessageHandler, NetWorkObservable.NetWorkObserver, RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {

    private ImageButton mStartLiveBtn;

    private ImageButton mPauseLiveBtn;

    private ImageView mPoseNumTV;

    private TextView mQuestionNote;

    private LinearLayout mActionBarLL;
    private Button mTestOrBreakBtn;
    private boolean isTestRecordStart;
    private Mp3RecordController mMp3TestRecordController;
    private ImageView mMicrophoneVoiceIv;

    private VolumeDialog mVolumeDialog;
    private SpeedDialog mSpeedDialog;

    private int quesId;
    private boolean mIsSureExit;
    private boolean mIsPublish;
    private boolean mIsBreak;
    private boolean mIsBreaking;

    private MyThread mThread;

    private SynchronizePlay synPlay;
    private boolean mIsBindUpload;
    private boolean mIsTeacherExplainingQuestion;
    private boolean mIsNeedFinish;

    private List<String> mRoomUserIds;
    private boolean mIsRegisterOrListener;
    private Handler mHandler;

    private int chooseItemPosition;
    private Button mAnswerBtn;
    private Button mNotAnswerBtn;

    private boolean mIsReAnswer;

    private MyUploadServiceController mUploadController;
    private LectureQuestion mCurrentQuestion;

    private int mCircleId;

    private boolean mIsJoinMuc;
    private boolean mIsUpdateMember;
    private String mRtmpPushUrl;
    private UserEventState mUserEventState;

    private SharePointDialog mSharePointDialog;

    private int mLastSourceOrder;
    private int mLastPageNum;
    BroadcastReceiver broadcastReceiver;

    private boolean m_tryToStopLivestreaming = false; // 是否试图停止直播流
    private boolean m_liveIsOpening = false; // 正在直播
    private String mVideoUrl;
    private boolean mIsTryStartLive;
    private boolean mIsCloseLive;
    private boolean mIsRtmpUrlError;

    /**
     * True between a started and a stopped speed test. The speed button toggles it.
     */
    private boolean mSpeedCalcRunning = false;

    /**
     * Questions stepped through by chooseItemPosition. That index is kept within 0 and size - 1.
     */
    private List<LectureQuestion> mPoseList;

    private boolean isOpenShutUp;
    private String mCurLiveId;
    private LinearLayout mFloatingContentLayout;
    private ImageView mFullScreenGridViewIM;
    private ImageView mFullScreenIM;
    private MyVideoView mFullScreenVideo;
    private String mLectureCoverUrl;
    private String mLectureDesc;
    private String mLectureId;
    private int mLecturePosition;
    private String mLectureTitle;
    private int mPublicFlag;
    private int mSearchFlag;
    private FrameLayout mSourceContentFL;
    private TeacherQuitDialog newQuitDialog;
    private String mFirstFlag;
    private boolean isExiting;
    private boolean mIsVideo;
    private lsMediaCapture mLSMediaCapture;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pose_content:
                mPoseNumTV.setVisibility(View.INVISIBLE);
                mQuestionNote.setVisibility(View.VISIBLE);
                hideOtherViews(1);
                showBottomLayout(true);
                break;
            case R.id.btn_sourse_content:
                // Video live blocks switching to slides.
                if (mIsVideo) {
                    ToastUtil.showToast(mContext, getString(R.string.video_living_cannot_do_this));
                    return;
                }
                hideOtherViews(3);
                showBottomLayout(true);
                break;
            case R.id.btn_chat_content:
                mQuestionNote.setVisibility(View.GONE);
                hideOtherViews(2);
                showBottomLayout(true);
                break;
            case R.id.btn_last_page:
                mIsTeacherExplainingQuestion = false;
                showPrevPage();
                break;
            case R.id.btn_next_page:
                mIsTeacherExplainingQuestion = false;
                showNextPage();
                break;
            case R.id.btn_sound:
                // Sound changes are blocked in video live.
                if (mIsVideo) {
                    ToastUtil.showToast(mContext, getString(R.string.video_living_cannot_do_this));
                    return;
                }
                changeSound();
                break;
            case R.id.btn_rest:
                // 未开播的非视频直播不能休息
                if (!mIsVideo && !m_liveIsOpening) {
                    ToastUtil.showToast(mContext, R.string.not_break);
                    mIsBreak = false;
                    return;
                }
                // A break already in progress is not started again.
                if (mIsBreaking) {
                    return;
                }
                setBreak();
                break;
            case R.id.btn_test:
                if (mIsVideo) {
                    ToastUtil.showToast(mContext, getString(R.string.video_living_cannot_do_this));
                    return;
                }
                // The test setup view is shown when the first flag is "1" or the live has not
                // started yet. Otherwise test statistics are loaded and shown.
                if (mFirstFlag.equals("1") || (mStartLiveBtn.getVisibility() == View.VISIBLE && !mIsVideo)) {
                    showBottomLayout(true);
                    hideOtherViews(6);
                } else {
                    getTestStatisticsInfo();
                    hideOtherViews(8);
                }
                break;
            case R.id.btn_test_break:
                // The button's current text decides the action: publish sends message 1010 and
                // break sends 1011. Any other text does nothing.
                if (mTestOrBreakBtn.getText().equals(getString(R.string.test_publish))) {
                    mIsPublish = true;
                    mHandler.sendEmptyMessage(1010);
                } else if (mTestOrBreakBtn.getText().equals(getString(R.string.break_ok))) {
                    mIsBreak = true;
                    mHandler.sendEmptyMessage(1011);
                } else {
                    return;
                }

                break;
            case R.id.iv_exit_answer_question:
                hideOtherViews(5);
                int resOrder, pageNumber;
                // While re-answering, the saved source order and page are restored and the flag is
                // cleared. Otherwise the page synPlay is on now is reselected.
                if (mIsReAnswer) {
                    resOrder = mLastSourceOrder;
                    pageNumber = mLastPageNum;
                    mIsReAnswer = false;
                } else {
                    resOrder = synPlay.getResOrder();
                    pageNumber = synPlay.getPageNumber();
                }
                Map<String, String> sourceMap = synPlay.getLectureResourceUrl(resOrder, pageNumber);
                // If no resource map exists for that order and page, the view is selected with
                // null.
                if (sourceMap == null) {
                    synPlay.selectView(null);
                } else {
                    synPlay.selectView(sourceMap.get("resSubPath"));
                }
                setCurrentPage(null);
                break;
            case R.id.fl_full_screen:
                // Each tap closes one layer: first the floating panel, then the source panel. Only
                // when both are gone does it toggle the side, top and bottom bars and the page
                // buttons.
                if (mFloatingContentLayout.getVisibility() != View.GONE) {
                    mFloatingContentLayout.setVisibility(View.GONE);
                    mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
                } else if (mSourceContentFL.getVisibility() != View.GONE) {
                    hideOtherViews(0);
                } else {
                    hideRightContentLayout();
                    changeTopAndBottomLayout();
                    changePageBtnVisibility(true);
                }
                break;
            case R.id.iv_full_screen_gridview_img:
                mFullScreenGridViewIM.setVisibility(View.GONE);
                break;
            case R.id.btn_answer_question:
                // Answering needs an open live, no re-answer in progress and a valid RTMP URL. The
                // buttons are then greyed to show the question is being answered.
                if (!m_liveIsOpening) {
                    Toast.makeText(getApplicationContext(), R.string.nostart_nooperate, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mIsReAnswer) {
                    return;
                }
                if (mIsRtmpUrlError) {
                    ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
                    return;
                }
                setQuestion();

                mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                mAnswerBtn.setText(R.string.answer_ing);
                mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                mIsTeacherExplainingQuestion = true;
                break;
            case R.id.btn_not_answer_question:
                if (!m_liveIsOpening) {
                    Toast.makeText(getApplicationContext(), R.string.nostart_nooperate, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mIsReAnswer) {
                    return;
                }
                // This assumes a current question is set. Its id is kept before it is marked
                // ignored and the list is reloaded.
                quesId = mCurrentQuestion.getQuestionId();
                setIgnoreQuestion();
                getQuestionList(mActionBarLL);
                break;
            case R.id.lv_img_btn_left:
                // While a stream is running or a start has been tried, leaving must go through the
                // confirm dialog.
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
                    // isExiting makes the quit sequence run at most once, even on repeated taps.
                    if (!isExiting) {
                        isExiting = true;
                        // Leaving via IM is used only once the member update has happened.
                        // Otherwise only the live is quit.
                        if (mIsUpdateMember) {
                            quitAndOutIM();
                        } else {
                            setQuitLive();
                        }
                    }
                }
                break;
            case R.id.lv_img_share_right:
                // Share depends on both flags: 0/0 shows a private notice, 1/0 opens the
                // share-point dialog, 1/1 opens the WeChat share window. Any other pair does
                // nothing.
                if (mSearchFlag == 0 && mPublicFlag == 0) {
                    ToastUtil.showToast(this, getString(R.string.private_lectrue));
                } else if (mSearchFlag == 1 && mPublicFlag == 0) {
                    mSharePointDialog.showDialog();
                } else if (mSearchFlag == 1 && mPublicFlag == 1) {
                    showWxShareWindow(view);
                }
                break;
            case R.id.tv_actionbar_volume:
                // Mic testing is blocked while streaming, since it opens its own recorder.
                if (m_liveIsOpening) {
                    ToastUtil.showToast(mContext, "直播中不可操作");
                    return;
                }
                boolean isHasPermission = RecodeUtil.isHasPermission(LecturerLiveRoomActivity.this);
                // On Android M and later the permission is requested at runtime with request code
                // 1111. Older versions show the settings dialog instead.
                if (isHasPermission == false) {

                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                        ActivityCompat.requestPermissions(LecturerLiveRoomActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1111);
                    } else {
                        showSetDialog();
                    }
                    return;
                }
                mVolumeDialog = new VolumeDialog(LecturerLiveRoomActivity.this);
                mVolumeDialog.setListener(new VolumeDialog.OnClickListener() {
                    @Override
                    public void onSureClick() {
                        mMp3TestRecordController.stop();
                        mMicrophoneVoiceIv.setVisibility(View.GONE);
                        isTestRecordStart = false;
                    }
                });
                mVolumeDialog.showDialog();
                // The test recorder starts only once per open dialog. Confirming the dialog stops
                // it and clears the flag.
                if (!isTestRecordStart) {
                    mMp3TestRecordController.start();
                    isTestRecordStart = true;
                }
                break;
            case R.id.tv_actionbar_speed:
                // Speed tests are blocked while streaming.
                if (m_liveIsOpening) {
                    ToastUtil.showToast(mContext, "直播中不可操作");
                    return;
                }
                String speedUrl;
                if (mLSMediaCapture != null) {
                    if (mSpeedCalcRunning) {
                        mLSMediaCapture.stopSpeedCalc();
                        mSpeedCalcRunning = false;
                        ToastUtil.showToast(mContext, "结束测速");
                    } else {
                        if (mIsVideo) {
                            speedUrl = mVideoUrl;
                        } else {
                            speedUrl = mRtmpPushUrl;
                        }
                        // A repeat tap stops the running speed test instead of starting another.
                        // Video mode tests against the video URL, otherwise the RTMP push URL. The
                        // size argument is 500 * 1024 = 512000 bytes.
                        mLSMediaCapture.startSpeedCalc(speedUrl, 500 * 1024L);
                        mSpeedCalcRunning = true;
                        mSpeedDialog = new SpeedDialog(LecturerLiveRoomActivity.this);
                        mSpeedDialog.setListener(new SpeedDialog.OnClickListener() {
                            @Override
                            public void onSureClick() {

                            }
                        });
                        mSpeedDialog.setSpeedState(R.string.speed_being);
                        mSpeedDialog.showDialog();
                    }
                }
                break;
            case R.id.tv_last_question:
                // Going before the first question clamps the index back to 0 and does not reload
                // the answer view.
                if (--chooseItemPosition < 0) {
                    ToastUtil.showToast(mContext, "目前已经是第一个提问");
                    chooseItemPosition = 0;
                } else {
                    setAnswerQuestion();
                }
                break;
            case R.id.tv_next_question:
                // Going past the end clamps to the last question. With 3 questions, pressing next
                // at index 2 makes it 3, which is not below 3, so a toast shows and the index goes
                // back to 2.
                if (++chooseItemPosition >= mPoseList.size()) {
                    ToastUtil.showToast(mContext, "目前已经是最后一个提问");
                    chooseItemPosition = mPoseList.size() - 1;
                } else {
                    setAnswerQuestion();
                }
                break;
            case R.id.iv_open_chat:
                // Muting chat needs both the room join and the member update to have finished.
                if (mIsJoinMuc && mIsUpdateMember) {
                    setRoomForbidChatState(!isOpenShutUp);
                } else {
                    ToastUtil.showToast(mContext, "正在加入直播房间，请稍后再点击！");
                }
                break;
            case R.id.tv_test_statistics_close:
                hideOtherViews(9);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        int orientation = configuration.orientation;
        // When finishing is requested, any configuration change, including rotation, closes the
        // activity.
        if (mIsNeedFinish) {
            finish();
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Full screen, fixed landscape and screen kept on for the whole session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_lecturer_full_screen);
        mRoomUserIds = new ArrayList<>();
        mLectureId = getIntent().getStringExtra("lectureId");
        mCurLiveId = getIntent().getStringExtra("liveId");
        mLectureTitle = getIntent().getStringExtra("lectureTitle");
        mLectureDesc = getIntent().getStringExtra("lectureDesc");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mLecturePosition = getIntent().getIntExtra("position", 0);
        mUploadController = new MyUploadServiceController();
        mUploadController.setUserId(mLoginUser.getUserId());
        mIsBindUpload = mUploadController.bindResDownloadService(this, false);
        mUserEventState = new UserEventState();
        mUserEventState.setUserId(mLoginUser.getUserId());
        mUserEventState.setLiveId(mCurLiveId);
        mUserEventState.setLectureId(mLectureId);
        mUserEventState.setCircleId("0");
        mUserEventState.setType("0");
        mThread = new MyThread();
        // 将类型为0的命令改为暂停状态
        List<Command> lectureCommands = CommandDao.getInstance().getLectureCommands(Integer.valueOf(mLectureId));
        if (lectureCommands != null && lectureCommands.size() > 0) {
            for (int i = 0; i < lectureCommands.size(); i++) {
                Command command = lectureCommands.get(i);
                if (command.getType() == 0) {
                    command.setType(5);
                    command.setContent("paused");
                    CommandDao.getInstance().updateCommand(command);
                }
            }
        }
        SystemUtil.checkFirstWRITEPermission(this);
        SourceData data = new SourceData();
        data.setLiveId(mCurLiveId);
        // Each live caches its resources under a folder named by its live id, and the time of use
        // is recorded.
        data.setLocalUrl(AppConstant.cacheUrl + File.separator + mCurLiveId);
        data.setUseTime(System.currentTimeMillis());
        LectureSourceDao.getInstance().save(data);
        bindResDownloadService();
        initView();
        setListener();
        initDialog();
        hideOtherViews(3);
        showBottomLayout(true);
        // Lecture info is fetched from the network only if the title, description or cover URL is
        // missing.
        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc) || TextUtils.isEmpty(mLectureCoverUrl)) {
            getLectureInfo();
        }
        MyApplication.getInstance().registerNetWorkObserver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.CHAT_MESSAGE_DELETE_ACTION);
        filter.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        filter.addAction(Constants.RESOURCE_EXIST);
        filter.addAction(Constants.RESOURCE_NO_EXIST);
        filter.addAction(Constants.RESOURCE_PATH_NO_EXIST);
        filter.addAction(Constants.IM_TEXT_MESSAGE);
        filter.addAction(Constants.IM_CUSTOM_MESSAGE);
        filter.addAction(Constants.IM_ON_FORCE_OFFLINE);
        filter.addAction(Constants.IM_ON_USER_SIGEXPIRED);
        registerReceiver(broadcastReceiver, filter);
        // synPlay and mHandler must already be assigned by the setup calls above, because both are
        // used right after.
        initNELive();
        synPlay.setOnLectureDownloadControllerListener(this);
        synPlay.setIsCache(true);
        // This runs on a later turn of the handler's looper, after the rest of onCreate has
        // finished. Player setup and the first data loads happen there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initAduioCheckParams();
                synPlay.setContext(mContext, LecturerLiveRoomActivity.this);
                synPlay.setView(mFullScreenIM, mFullScreenVideo, mHandler);
                synPlay.setPlayMode(true);
                synPlay.setLectureId(mLectureId);
                synPlay.setLiveId(mCurLiveId);
                mFullScreenVideo.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(NELivePlayer player) {
                        // When a video page ends, the player moves back to the previous page.
                        showPrevPage();
                    }
                });
                getLiveInfo();
                getQuestionList(mActionBarLL);
                resetTimer();
            }
        });
        makePushMsgRead();
        mIsRegisterOrListener = true;
        mMp3TestRecordController = new Mp3RecordController(this, -1);
        mMp3TestRecordController.setRecordVoiceListener(this);
    }


    /**
     * Polling thread: it calls recodeDate about once a second. It ends when that returns true or
     * when isThreadStop is set, and an interrupt also sets the stop flag.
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
                    isThreadStop = true;
                }
            }
        }
    }

}
