package com.zalmeren.eClass.ui.home;

import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadServiceController;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LiveRecord;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.bean.message.LectureBreak;
import com.zalmeren.eClass.bean.message.LectureTest;
import com.zalmeren.eClass.db.dao.CommandDao;
import com.zalmeren.eClass.db.dao.LiveRecordDao;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.dialog.BreakDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.recording.RecordVoiceListener;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Live room screen for the lecturer.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View
        .OnClickListener, LandscapeChatContentView.MessageEventListener,
        lsMessageHandler, NetWorkObservable.NetWorkObserver, RecordVoiceListener,
        LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {
    private ImageView mTestImgStatus;
    private Button mTestOrBreakBtn;
    private ImageView mOpenChatIv;
    private BreakDialog breakDialog;
    /**
     * True after a successful toggle that sent sendCloseChat, false after one that sent
     * sendOpenChat. It starts false.
     */
    private boolean isOpenShutUp = false;
    private MyUploadServiceController mUploadController;

    private String mRtmpPushUrl;
    private long mLiveStartTime;
    private int quesId;

    private long mTestTime;
    private long mBreakTime;
    private boolean mIsImgViewOk;
    private boolean mIsLiveStreamingError;
    private boolean mIsBreaking = false;
    private int mCircleId;
    private String mCircleName;
    private WxShareWindow mWxShareWindow;
    private List<LectureTest> mTestList;

    private String mCurLiveId;
    private FrameLayout mSourceContentFL;
    private ListView mTestContentLV;
    private ListView mSourceContentLV;
    private FrameLayout mFullScreenBottomLL;
    private LinearLayout mActionBarLL;
    private ImageButton mPauseLiveBtn;
    private ImageButton mStartLiveBtn;
    private LinearLayout mAllChatContentLl;
    private ListView mPoseLV;
    private int mExamId;
    private LinearLayout mFloatingContentLayout;

    private boolean mIsPublish;
    private int mItemPosition;
    private RelativeLayout mFullScreenAnswerRL;
    private List<LectureBreak> mBreakList;
    private ListView mBreakContentLV;
    private SynchronizePlay synPlay;

    private int mJoinNumber;

    private Handler mHandler;
    private TextView mNetworkRemindTV;
    private LinearLayout mLLNetworkRemind;
    /**
     * -1 in both mLastSourceId and mLastPageNum means there is no last page to restore once the
     * live starts.
     */
    private int mLastSourceId;
    private int mLastPageNum;

    private String mLectureId;
    private String mLectureTitle;
    private String mLectureCoverUrl;
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private LectureQuestion mCurrentQuestion;

    private boolean m_liveStreamingOn = false;
    private boolean m_liveStreamingPause = false;
    private boolean m_liveStreamingInitFinished = false;
    private boolean m_liveIsOpening = false;
    private boolean mIsVideo;
    private boolean ismStart;
    private lsMediaCapture mLSMediaCapture;
    private boolean mIsTryStartLive;
    private boolean mIsCount;
    private boolean mIsRtmpUrlError;

    /**
     * The request sends forbidChat, but the icon and isOpenShutUp flip from the current
     * isOpenShutUp value, not from forbidChat. A network error changes nothing.
     */
    private void setRoomForbidChatState(boolean forbidChat) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("forbid", forbidChat+"");
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ROOM_FORBID_CHAT_STATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(final ObjectResult<Integer> result) {
                        // Only a parsed success with non-null data flips the icon, the flag and
                        // the broadcast; any other result leaves them as they were.
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true)) {
                            if (result.getData() != null) {
                                if (isOpenShutUp) {
                                    mOpenChatIv.setImageResource(R.drawable.chat_no_open);
                                    isOpenShutUp = false;
                                    synPlay.sendOpenChat();
                                } else {
                                    mOpenChatIv.setImageResource(R.drawable.chat_open);
                                    isOpenShutUp = true;
                                    synPlay.sendCloseChat();
                                }
                            }
                        }
                    }
                },
                Integer.class,
                params);
        addDefaultRequest(request);
    }
    /**
     * Enabling also clears mIsTryStartLive. Disabling leaves that flag as it is.
     */
    private void setStartClickAble(boolean isEnable) {
        if (isEnable) {
            mStartLiveBtn.setClickable(true);
            mStartLiveBtn.setFocusable(true);
            mIsTryStartLive = false;
        } else {
            mStartLiveBtn.setClickable(false);
            mStartLiveBtn.setFocusable(false);
        }
    }
    /**
     * tag is a millisecond offset taken from the response time to get the recorded start time.
     * Both the error path and the response path re-enable the start button and hide the network
     * banner.
     */
    private void setStartLive(final int tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().START_LIVE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setStartClickAble(true);
                        mLLNetworkRemind.setVisibility(View.GONE);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(final ObjectResult<Boolean> result) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true)) {
                            // For example, with tag 1000 and a current time of 50,000 ms,
                            // startTime is 49,000.
                            long startTime = System.currentTimeMillis() - tag ;
                            m_liveIsOpening = true;
                            synPlay.setLiveIsOpening(m_liveIsOpening);
                            // A question pending when the live starts is stored as a type 2
                            // command at startTime, and answering resumes in place of the plain
                            // start-live broadcast. mLectureId must be numeric text, or
                            // Integer.valueOf throws.
                            if(mCurrentQuestion!=null){
                                Gson gson = new Gson();
                                String toJson = gson.toJson(mCurrentQuestion);
                                CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId), startTime, 2, toJson);

                                quesId = mCurrentQuestion.getQuestionId();
                                ToastUtil.showToast(LecturerLiveRoomActivity.this,"已经开始直播，请继续回答问题！");

                                // With a known last page, the page is restored and
                                // mCurrentQuestion is kept. Otherwise the question is set directly
                                // and then cleared.
                                if(mLastSourceId !=-1 && mLastPageNum !=-1){
                                    setCurrentPage(mCurrentQuestion);
                                }else{
                                    setCurrentQuestion();
                                    mCurrentQuestion = null;
                                }
                            }else{
                                synPlay.sendStartLive();
                                sendAndShowCurrentPage();
                            }
                            mStartLiveBtn.setVisibility(View.GONE);
                            mPauseLiveBtn.setVisibility(View.VISIBLE);
                            // Message 1005 is posted one second out. ismStart is cleared so a
                            // later start() does not call setStartLive again.
                            mHandler.sendEmptyMessageDelayed(1005, 1000L);
                            mIsCount = true;
                            ismStart = false;
                            // Audio-only lectures remove this user's type 2001 reminders for the
                            // lecture and save a LiveRecord. Video lectures do neither.
                            if(!mIsVideo){
                                //删除闹钟
                                List<Remind> remindList = RemindDao.getInstance().queryByTypeAndLectureId(mLoginUser.getUserId(), 2001, mLectureId);
                                if(remindList!= null){
                                    if(remindList.size()>0){
                                        for(int i=0; i<remindList.size(); i++){
                                            AlarmController.deleteAlarmById(LecturerLiveRoomActivity.this, remindList.get(i).getId());
                                        }
                                    }
                                }
                                LiveRecord record = new LiveRecord();
                                record.setLectureId(mLectureId);
                                record.setLiveId(mCurLiveId);
                                record.setRecordFileName(getString(R.string.begin_audio_filename));
                                // A nonzero start time already held by synPlay wins over
                                // startTime, so a restarted live keeps its first start time.
                                if(synPlay.getmStartTime()==0) {
                                    record.setStartTime(startTime);
                                }else{
                                    record.setStartTime(synPlay.getmStartTime());
                                }
                                File recordDir = new File(AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId);
                                // breakDuration is set to 1 only when the live's record directory
                                // already holds files. Otherwise it is left unset.
                                if(mUploadController.getAllFiles(recordDir)>0){
                                    record.setBreakDuration(1L);
                                }
                                LiveRecordDao.getInstance().save(record);
                            }
                        }
                        // This runs after a parser failure as well, so the start button is usable
                        // again even when the server rejects the start.
                        setStartClickAble(true);
                        mLLNetworkRemind.setVisibility(View.GONE);
                    }
                },
                Boolean.class,
                params);
        addDefaultRequest(request);
    }

    /**
     * mTestList must be non-null and mItemPosition a valid index into it, or get() throws. The
     * zero-item check runs first. The live-open and RTMP checks apply only to audio lectures.
     */
    private void setTestPublish() {
        //如果题目数为0 不能发布
        if(mTestList.get(mItemPosition).getItemCount()==0){
            ToastUtil.showToast(mContext, "测验题目数为0，不能发布!");
            return;
        }
        if(!mIsVideo) {
            if (!m_liveIsOpening) {
                ToastUtil.showToast(LecturerLiveRoomActivity.this, "直播没开始，测验不能发布");
                return;
            }
            if (mIsRtmpUrlError) {
                ToastUtil.showToast(mContext, getString(R.string.network_error_not_test));
                return;
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("examId", String.valueOf(mExamId));
        params.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().PULISH_TEST,
                new Response.ErrorListener() {
                    // Every failure path clears mIsPublish so the lecturer can publish again. Only
                    // a data value of exactly 1 counts as published.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIsPublish = false;
                        ToastUtil.showToast(mContext, "测验发布失败！请重新操作。");
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(final ObjectResult<Integer> result) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true)) {
                            if (result.getData() != null) {
                                // On success the test is marked used, pending message 1010 is
                                // dropped, the exam id is broadcast, and the countdown starts from
                                // the exam duration.
                                if (result.getData() == 1) {
                                    mTestImgStatus.setBackgroundResource(R.drawable.test_selected);
                                    mIsPublish = false;
                                    mIsImgViewOk = false;
                                    mTestList.get(mItemPosition).setUseFlag(1);
                                    mHandler.removeMessages(1010);
                                    synPlay.sendTest(String.valueOf(mExamId));
                                    mTestTime = mTestList.get(mItemPosition).getExamDuration();
                                    testCountDown();
                                } else {
                                    mIsPublish = false;
                                    ToastUtil.showToast(mContext, "测验发布失败！请重新操作。");
                                }
                            } else {
                                mIsPublish = false;
                                ToastUtil.showToast(mContext, "测验发布失败！请重新操作。");
                            }

                        } else {
                            mIsPublish = false;
                            ToastUtil.showToast(mContext, "测验发布失败！请重新操作。");
                        }
                    }
                },
                Integer.class,
                params);
        addDefaultRequest(request);
    }

    /**
     * Returns early when visibility already matches, so the slide animation is not replayed.
     */
    private void showActionBarLayout(boolean show) {
        if (isActionBarVisible() == show) {
            return;
        }
        if (show) {
            mActionBarLL.setVisibility(View.VISIBLE);
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
        } else {
            mActionBarLL.setVisibility(View.GONE);
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
        }
    }

    private void showAnswerQuestionLayout(boolean show) {
        if (show) {
            mFullScreenAnswerRL.setVisibility(View.VISIBLE);
        } else {
            mFullScreenAnswerRL.setVisibility(View.GONE);
        }
    }

    /**
     * Same early return as the action bar: the animation only plays on a real visibility change.
     */
    private void showBottomLayout(boolean isVisible) {
        if (isBottomLayoutVisible() == isVisible) {
            return;
        }

        if (isVisible) {
            mFullScreenBottomLL.setVisibility(View.VISIBLE);
            mFullScreenBottomLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mFullScreenBottomLL.setVisibility(View.GONE);
            mFullScreenBottomLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }
    /**
     * The confirm button is shown only for a non-empty break list. A null list counts as empty.
     * Hiding the panel always hides the button too.
     */
    private void showBreakContentLayout(boolean show) {
        if (show) {
            mSourceContentLV.setVisibility(View.GONE);
            mTestContentLV.setVisibility(View.GONE);
            mBreakContentLV.setVisibility(View.VISIBLE);
            if (mBreakList != null) {
                if (mBreakList.size() > 0) {
                    mTestOrBreakBtn.setText(R.string.break_ok);
                    mTestOrBreakBtn.setVisibility(View.VISIBLE);
                } else {
                    mTestOrBreakBtn.setVisibility(View.GONE);
                }
            } else {
                mTestOrBreakBtn.setVisibility(View.GONE);
            }
            mSourceContentFL.setVisibility(View.VISIBLE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mTestOrBreakBtn.setVisibility(View.GONE);
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showBreakDialog() {
        breakDialog = new BreakDialog(LecturerLiveRoomActivity.this);
        breakDialog.showDialog();
        TimeUtils timeUtils = new TimeUtils();
        // 28800000 ms is 8 hours, and it is taken off before formatting. For example, an
        // mBreakTime of 28,860,000 passes 60,000 ms on.
        String content = TimeUtils.time_long_to_hms_str(mBreakTime - 28800000L);
        breakDialog.setContent(content);
        breakDialog.setListener(new BreakDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                setBreakEnd();
            }
        });
    }

    /**
     * Chat and question lists share mFloatingContentLayout. Showing chat hides the question list.
     * Hiding only hides the shared container.
     */
    private void showChatContentView(boolean show) {
        if (show) {
            mPoseLV.setVisibility(View.GONE);
            mAllChatContentLl.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mFloatingContentLayout.setVisibility(View.GONE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showLiveFailedDialog() {
        InfoDialog infoDialog = new InfoDialog(LecturerLiveRoomActivity.this, getResources().getString(R.string.living_im_error_teatch), "确定");
        infoDialog.setListener(this);
        infoDialog.showDialog();
    }

    /**
     * Mirror of showChatContentView: showing questions hides the chat list in the same container.
     */
    private void showPoseContentView(boolean show) {
        if (show) {
            mAllChatContentLl.setVisibility(View.GONE);
            mPoseLV.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mFloatingContentLayout.setVisibility(View.GONE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showSetDialog() {
        PointDialog pointDialog = new PointDialog(this);
        pointDialog.setContent(getString(R.string.no_recode_permission));
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                SystemUtil.getAppDetailSettingIntent(LecturerLiveRoomActivity.this);
            }
        });
        pointDialog.showDialog();
    }

    /**
     * The source list hides the test and break lists and the action button, since that button only
     * applies to tests and breaks.
     */
    private void showSourceContentLayout(boolean show) {
        if (show) {
            mTestContentLV.setVisibility(View.GONE);
            mSourceContentLV.setVisibility(View.VISIBLE);
            mBreakContentLV.setVisibility(View.GONE);
            mTestOrBreakBtn.setVisibility(View.GONE);
            mSourceContentFL.setVisibility(View.VISIBLE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }
    /**
     * The publish button appears only for a non-empty test list. A null list counts as empty.
     */
    private void showTestContentLayout(boolean show) {
        if (show) {
            mSourceContentLV.setVisibility(View.GONE);
            mTestContentLV.setVisibility(View.VISIBLE);
            mBreakContentLV.setVisibility(View.GONE);

            if (mTestList != null) {
                if (mTestList.size() > 0) {
                    mTestOrBreakBtn.setText(R.string.test_publish);
                    mTestOrBreakBtn.setVisibility(View.VISIBLE);
                } else {
                    mTestOrBreakBtn.setVisibility(View.GONE);
                }
            } else {
                mTestOrBreakBtn.setVisibility(View.GONE);
            }
            mSourceContentFL.setVisibility(View.VISIBLE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mTestOrBreakBtn.setVisibility(View.GONE);
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showWxShareWindow(View view) {
        // mCircleName is looked up by mCircleId. With no match or no list it keeps its previous
        // value, which may be null.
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
        mWxShareWindow.setShareData(mLectureTitle, getUserName(), mJoinNumber, "-1", StringUtils.getFullUrl(mLectureCoverUrl),
                mLectureId, mCircleId, 2, mLiveStartTime, mCircleName);
        mWxShareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * m_liveStreamingOn is set before the error check, so startAV() returns early from then on
     * even after a streaming error.
     */
    private void start() {

        synPlay.setLSMediaCapture(mLSMediaCapture);
        m_liveStreamingOn = true;
        if(mIsLiveStreamingError){
            return;
        }
        // With ismStart set, the server is told of the start with a 1000 ms offset. Otherwise the
        // live is only marked as opening locally.
        if(ismStart) {
            setStartLive(1000);
        }else{
            m_liveIsOpening = true;
        }

        // When a break is running as streaming begins, audio is paused at once so the break stays
        // silent.
        if(mIsBreaking && mLSMediaCapture!=null){
            mLSMediaCapture.pauseAudioLiveStream();
        }
    }

    private void startAV() {
        // No-op while streaming is on or paused. mRtmpPushUrl must be non-null, since isEmpty() is
        // called on it.
        if (m_liveStreamingOn || m_liveStreamingPause) {
            return;
        }

        if (mRtmpPushUrl.isEmpty()) {
            return;
        }
        // Streaming starts only with a capture object and finished initialisation. Otherwise the
        // push-error banner is shown and the flags stay unchanged.
        if (mLSMediaCapture != null && m_liveStreamingInitFinished) {
            mLSMediaCapture.startLiveStreaming();
            mIsLiveStreamingError = false;
            Log.e("mjn", "startLiveStreaming");
        } else {
            mNetworkRemindTV.setText(R.string.app_push_live_streaming_err);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The start button is disabled first so repeated taps cannot begin a second start;
     * setStartLive's callbacks enable it again. initNELive runs before startAV, which proceeds
     * only once m_liveStreamingInitFinished is set.
     */
    private void startLive(boolean isShow) {
        setStartClickAble(false);
        if (isShow) {
            mNetworkRemindTV.setText(getString(R.string.starting_living));
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        }
        initNELive();
        startAV();
    }

}
