package com.zalmeren.eClass.ui.home;

import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.dialog.TeacherQuitDialog;
import com.zalmeren.eClass.sp.LiveStatusCheckParamsSp;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.me.SettingTeacherExceptionValue;
import com.zalmeren.eClass.ui.recording.RecordVoiceListener;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.media.NEVideoView;

/**
 * Lecturer side of a live room: it owns the push stream through lsMediaCapture, receives its
 * messages as the lsMessageHandler, and switches the panels shown over the lecture.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener,
        LandscapeChatContentView.MessageEventListener, lsMessageHandler,
        NetWorkObservable.NetWorkObserver,
        RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {

    private lsMediaCapture mLSMediaCapture;//sdk content constructer
    private String mRtmpPushUrl;
    /**
     * This is set once an init attempt has run, whether or not it succeeded;
     * m_liveStreamingInitFinished alone records success.
     */
    private boolean m_liveStreamingInit;
    private boolean m_liveStreamingInitFinished;
    private boolean m_liveStreamingOn;
    private boolean m_liveStreamingPause;
    private boolean m_tryToStopLivestreaming;
    private boolean m_liveIsOpening;
    private lsMediaCapture.LiveStreamingPara mLiveStreamingPara;
    private LinearLayout mLLNetworkRemind;

    private Button mAnswerBtn;
    private Button mNotAnswerBtn;

    private FrameLayout mSourceContentFL;

    private LinearLayout mFloatingContentLayout;
    private LinearLayout mAllChatContentLl;
    private ListView mSourceContentLV;
    private ListView mTestContentLV;
    private ListView mBreakContentLV;
    private ListView mPoseLV;

    private TestStatisticsDetails mTestStatisticsRL;
    private PointDialog pointDialog;
    private SharePointDialog mSharePointDialog;
    private TeacherQuitDialog newQuitDialog;
    private boolean wantShowTopOrBottom;

    private boolean mIsUpdateMember;
    private boolean mIsClosing;

    private boolean mIsSureExit;
    private boolean isExiting;
    private int mOverFlag;

    private boolean mIsCloseLive;
    private boolean mIsVideo;

    private ImageView mCommunicationTipTv;

    private MyVideoView mFullScreenVideo;
    private NEVideoView mVideoNevv;
    private SynchronizePlay synPlay;
    private boolean mIsReAnswer;
    private boolean mIsAnswering;
    private boolean mIsOnclick;
    private Handler mHandler;

    /**
     * Audio check settings, loaded by initAduioCheckParams; mR always takes the constant, the
     * others take stored values with those constants as defaults.
     */
    private boolean mIsTeacherOpen;
    private int mR;
    private int mTl;
    private int mT2;
    private int mC1;
    private int mC2;


    // fromType selects which panel is shown; 0 restores the default layout
    private void hideOtherViews(int fromType) {
        // Cases 1, 2, 3, 6 and 7 toggle: opening a panel that is already showing falls back to
        // case 0. Cases 4/5 enter and leave answering, 8/9 show and hide test statistics. Any
        // other value only runs the page-button check at the end.
        switch (fromType) {
            case 0:
                hideFloatingContentLayout();
                hideRightContentLayout();
                showActionBarLayout(true);
                showBottomLayout(true);
                break;
            case 1:
                if (mFloatingContentLayout.getVisibility() == View.VISIBLE &&
                        mPoseLV.getVisibility() == View.VISIBLE) {
                    hideOtherViews(0);
                } else {
                    showActionBarLayout(true);
                    hideRightContentLayout();
                    showPoseContentView(true);
                }
                break;
            case 2:
                if (mFloatingContentLayout.getVisibility() == View.VISIBLE &&
                        mAllChatContentLl.getVisibility() == View.VISIBLE) {
                    hideOtherViews(0);
                } else {
                    showActionBarLayout(true);
                    hideRightContentLayout();
                    showChatContentView(true);
                    mCommunicationTipTv.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (mSourceContentFL.getVisibility() != View.GONE &&
                        mSourceContentLV.getVisibility() != View.GONE) {
                    hideOtherViews(0);
                } else {
                    showActionBarLayout(false);
                    hideFloatingContentLayout();
                    showSourceContentLayout(true);
                }
                break;
            case 4:

                // The answer buttons are enabled only while the stream is live: for video this is
                // m_liveIsOpening, otherwise m_liveStreamingOn. When they are disabled the answer
                // text is left as it was.
                if (mIsVideo) {
                    mVideoNevv.setVisibility(View.GONE);
                    if (m_liveIsOpening) {
                        if (mIsReAnswer) {
                            mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                            mAnswerBtn.setText(getString(R.string.answer_ing));
                            mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                            mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                            mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                        } else {
                            mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_question_btn);
                            mAnswerBtn.setText(getString(R.string.answer_question));
                            mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_btn);
                            mNotAnswerBtn.setTextColor(getResources().getColor(R.color.black));
                        }

                    } else {
                        mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                        mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                        mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                        mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                    }
                } else {
                    if (!m_liveStreamingOn) {
                        mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                        mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                        mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                        mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                    } else {
                        if (mIsReAnswer) {
                            mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                            mAnswerBtn.setText(getString(R.string.answer_ing));
                            mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                            mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                            mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                        } else {
                            mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_question_btn);
                            mAnswerBtn.setText(getString(R.string.answer_question));
                            mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_btn);
                            mNotAnswerBtn.setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }


                // Answering takes the whole screen, so bars and panels are hidden and any
                // full-screen video is stopped.
                hideFloatingContentLayout();
                showBottomLayout(false);
                showActionBarLayout(false);
                showSourceContentLayout(false);
                showAnswerQuestionLayout(true);
                if (mFullScreenVideo.isPlaying()) {
                    mFullScreenVideo.stopPlayback();
                }
                // Pending 1001 messages are dropped while answering, and wantShowTopOrBottom stays
                // false until case 5 or 9 sets it again.
                mHandler.removeMessages(1001);
                mIsAnswering = true;
                wantShowTopOrBottom = false;

                break;
            case 5:
                showAnswerQuestionLayout(false);
                showBottomLayout(true);
                // This recursion opens the pose list, or goes back to the default layout if it is
                // already open.
                hideOtherViews(1);
                resetTimer();
                mIsAnswering = false;
                wantShowTopOrBottom = true;
                break;
            case 6:
                if (mSourceContentFL.getVisibility() != View.GONE &&
                        mTestContentLV.getVisibility() != View.GONE) {
                    hideOtherViews(0);
                } else {
                    showActionBarLayout(false);
                    hideFloatingContentLayout();
                    showTestContentLayout(true);
                }
                break;
            case 7:
                if (mSourceContentFL.getVisibility() != View.GONE &&
                        mBreakContentLV.getVisibility() != View.GONE) {
                    hideOtherViews(0);
                } else {
                    showActionBarLayout(false);
                    hideFloatingContentLayout();
                    showBreakContentLayout(true);
                }
                break;
            case 8:
                hideFloatingContentLayout();
                showBottomLayout(false);
                showActionBarLayout(false);
                showAnswerQuestionLayout(false);
                hideRightContentLayout();
                if (mFullScreenVideo.isPlaying()) {
                    mFullScreenVideo.stopPlayback();
                }
                // INVISIBLE in case 9 keeps this view's layout space, unlike GONE.
                mTestStatisticsRL.setVisibility(View.VISIBLE);
                mHandler.removeMessages(1001);
                wantShowTopOrBottom = false;
                mIsOnclick = false;
                mVideoNevv.setVisibility(View.GONE);
                break;

            case 9:

                showAnswerQuestionLayout(false);
                showBottomLayout(true);
                showActionBarLayout(true);
                hideRightContentLayout();
                resetTimer();
                mTestStatisticsRL.setVisibility(View.INVISIBLE);
                wantShowTopOrBottom = true;
                mIsOnclick = true;
                if (mIsVideo) {
                    // Only video lectures restore mVideoNevv; case 8 hides it for both kinds.
                    mVideoNevv.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Page buttons show only when neither overlay is visible. Nested hideOtherViews calls also
        // run this check, and the outer call, running last, sets the final state.
        if (mFloatingContentLayout.getVisibility() != View.VISIBLE &&
                mSourceContentFL.getVisibility() != View.VISIBLE) {
            changePageBtnVisibility(true);
        } else {
            changePageBtnVisibility(false);
        }
    }

    private void hideRightContentLayout() {
        // Return early when already hidden, so the exit animation does not play again and page
        // buttons are not touched.
        if (mSourceContentFL.getVisibility() == View.GONE) {
            return;
        }
        changePageBtnVisibility(true);
        mSourceContentFL.setVisibility(View.GONE);
        mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
    }

    private void hideSourceContentView() {
        // The same steps as hideOtherViews(0), but without the final page-button check.
        hideFloatingContentLayout();
        hideRightContentLayout();
        showActionBarLayout(true);
        showBottomLayout(true);
    }

    private void initAduioCheckParams() {
        mIsTeacherOpen = LiveStatusCheckParamsSp.getInstance(this).getTeacherOpen(SettingTeacherExceptionValue.mTeacherEnableAudioQueueCheck);    //音频质量检测开关
        mR = SettingTeacherExceptionValue.MAXIMUM_TEACHER_CRITICAL_VALUE_R;
        mTl = LiveStatusCheckParamsSp.getInstance(this).getTeacherT1(SettingTeacherExceptionValue.MAXIMUM_TEACHER_CRITICAL_VALUE_T1);
        mT2 = LiveStatusCheckParamsSp.getInstance(this).getTeacherT2(SettingTeacherExceptionValue.MAXIMUM_TEACHER_CRITICAL_VALUE_T2);
        mC1 = LiveStatusCheckParamsSp.getInstance(this).getTeacherC1(SettingTeacherExceptionValue.MAXIMUM_TEACHER_CRITICAL_VALUE_C1);
        mC2 = LiveStatusCheckParamsSp.getInstance(this).getTeacherC2(SettingTeacherExceptionValue.MAXIMUM_TEACHER_CRITICAL_VALUE_C2);
    }

    private void initDialog() {
        pointDialog = new PointDialog(this);
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                // Refuses a second confirmation while closing or exiting, so the leave and close
                // steps run only once.
                if (mIsClosing || isExiting) {
                    ToastUtil.showToast(LecturerLiveRoomActivity.this, getString(R.string.exiting));
                    return;
                }

                if (mIsUpdateMember) {
                    synPlay.sendLeaveRoom();
                }

                if (!mIsClosing && m_liveIsOpening) {
                    m_tryToStopLivestreaming = true;
                    mIsSureExit = true;
                    // The dialog text tells the two uses apart: onExitEndClick sets it to
                    // end_living, and only then is end-live sent to the room and the stream
                    // closed. Any other text only marks mIsCloseLive.
                    if (pointDialog.getContent().equals(getString(R.string.end_living))) {
                        mIsClosing = true;
                        synPlay.sendEndLive();
                        closeLive();
                    } else {
                        mIsCloseLive = true;
                    }
                } else {
                    mIsCloseLive = true;
                }

                // isExiting makes sure the quit path, quitAndOutIM with room membership or
                // setQuitLive without it, runs once.
                if (!isExiting) {
                    isExiting = true;
                    if (mIsUpdateMember) {
                        quitAndOutIM();
                    } else {
                        setQuitLive();
                    }
                }
            }

            @Override
            public void onCancelClick() {
            }
        });

        newQuitDialog = new TeacherQuitDialog(this);
        newQuitDialog.setListener(new TeacherQuitDialog.OnClickListener() {
            @Override
            public void onExitEndClick() {
                // Ending needs a second confirmation through pointDialog, which is given the
                // end_living text that its OK handler checks.
                if (mIsClosing) {
                    ToastUtil.showToast(mContext, getString(R.string.ending_living));
                    return;
                }
                pointDialog.setContent(getString(R.string.end_living));
                pointDialog.showDialog();
            }

            @Override
            public void onExitClick() {
                if (mIsClosing || isExiting) {
                    ToastUtil.showToast(LecturerLiveRoomActivity.this, getString(R.string.exiting));
                    return;
                }

                if (mIsUpdateMember) {
                    synPlay.sendLeaveRoom();
                }

                // Unlike the end path, this stops the local stream but sends no end-live message
                // to the room.
                if (m_liveIsOpening) {
                    m_tryToStopLivestreaming = true;
                    mIsSureExit = true;
                    mIsClosing = true;
                    // mOverFlag is reset to 0 only on this plain exit path.
                    mOverFlag = 0;
                    closeLive();
                } else {
                    mIsCloseLive = true;
                }

                if (!isExiting) {
                    isExiting = true;
                    if (mIsUpdateMember) {
                        quitAndOutIM();
                    } else {
                        setQuitLive();
                    }
                }
            }

            @Override
            public void onCancelClick() {
            }
        });

        mSharePointDialog = new SharePointDialog(this);
        mSharePointDialog.setContent(getString(R.string.half_public_lecture));
        mSharePointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View view) {
                // The clicked view is passed to the WeChat share window.
                showWxShareWindow(view);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    private void initLiveStream() {
        // With no capture instance this does nothing, and both init flags stay as they were.
        if (mLSMediaCapture != null) {
            if (mLSMediaCapture.initLiveStream(mLiveStreamingPara, mRtmpPushUrl)) {
                // On success the SDK in-use flag is stored and recording starts at once.
                m_liveStreamingInit = true;
                m_liveStreamingInitFinished = true;
                SPUtils.put("ne_push_sdk_inuse", true);
                record();
            } else {
                // On failure m_liveStreamingInit is still true, so a caller can tell that init was
                // tried and failed from init never having run.
                m_liveStreamingInit = true;
                m_liveStreamingInitFinished = false;
                mLLNetworkRemind.setVisibility(View.GONE);
            }
        }
    }

    private void initNELive() {
        // init the state
        m_liveIsOpening = false;
        m_liveStreamingOn = false;
        m_liveStreamingPause = false;
        m_tryToStopLivestreaming = false;
        lsMediaCapture.LsMediaCapturePara lsParam = new lsMediaCapture.LsMediaCapturePara();
        lsParam.setContext(getApplicationContext());
        // SDK messages come back to this activity's lsMessageHandler methods.
        lsParam.setMessageHandler(this);
        lsParam.setLogLevel(lsLogUtil.LogLevel.INFO);
        lsParam.setUploadLog(true);
        mLSMediaCapture = new lsMediaCapture(lsParam);

        //先设置player参数
        paraSet();
        //预初始化直播
        initLiveStream();
    }

}
