package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.LSMediaCapture.Statistics;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadServiceController;
import com.zalmeren.eClass.bean.Command;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.LiveRecord;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.db.dao.CommandDao;
import com.zalmeren.eClass.db.dao.LiveRecordDao;
import com.zalmeren.eClass.db.dao.UserEventDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.recording.RecordVoiceListener;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.media.NEVideoView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener,
        LandscapeChatContentView.MessageEventListener, lsMessageHandler,
        NetWorkObservable.NetWorkObserver, RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {
    private ListView mPoseLV;
    private LandscapeChatContentView mLecturerChatContentView;
    private List<IMMessgeBean> mChatMessages;
    private ImageView mPoseNumTV;
    private TextView mActionBarLikeNumTv;
    private LinearLayout mFloatingContentLayout;
    private LinearLayout mAllChatContentLl;
    private LinearLayout mActionBarLL;
    private ImageView mCommunicationTipTv;
    private lsMediaCapture mLSMediaCapture = null;

    private LinearLayout mLLNetworkRemind;
    private TextView mNetworkRemindTV;

    private RelativeLayout mFullScreenAnswerRL;
    private boolean isOpenShutUp;
    private long mTime;

    private int mSample;
    private boolean mIsTeacherOpen;
    private boolean mState;
    private Statistics mStatistics;
    private int mT2;
    private int mTl;
    private int mR;
    private int mC1;
    private int mC1Num;
    private int mC2;
    private int mC2Num;
    private boolean mIsUpdateMember;
    private boolean mIsBreaking;
    private int mJoinGroupRetryCount;
    private ServiceConnection mDownloadResServiceConnection;
    private String mCurLiveId;
    private boolean mDownloadServiceBind;
    private String mLectureId;
    private long mLiveDuration;
    private ImageView mMicrophoneVoiceIv;
    private ImageButton mPauseLiveBtn;
    private String mRoomId;
    private List<LectureSource> mSourceList;
    private ImageButton mStartLiveBtn;
    private TextView mTestRemainingTimeTV;
    private long mTestTime;
    private MyUploadServiceController mUploadController;
    private NEVideoView mVideoNevv;
    private SynchronizePlay synPlay;
    private boolean ismStart;
    private int mOverFlag;
    private boolean mIsVideo;
    private boolean mIsPrepared;
    private boolean mIsNeedPause;
    private boolean isThreadStop;
    private boolean mIsNeedRelease;
    private Handler mHandler;
    private boolean mIsRecording;
    private boolean m_tryToStopLivestreaming;
    private boolean m_liveIsOpening;
    private boolean m_liveStreamingOn;
    private boolean mIsCount;
    private boolean mNeedReInitNELive;
    private boolean mIsRtmpUrlError;
    private boolean mLiveStreamingReleaseFinished;

    /**
     * Runs only while streaming is on. The capture object is released and set to null, so later
     * calls do nothing until a new one is created. m_liveStreamingOn is cleared in the
     * stop-finished callback, not here.
     */
    private void stopLiveStreaming() {
        if (mLSMediaCapture != null && m_liveStreamingOn) {
            mLSMediaCapture.stopLiveStreaming();
            mLSMediaCapture.uninitLsMediaCapture(false);
            mLSMediaCapture = null;
        }
    }

    /**
     * Each call posts message 1013 again after one second, so the countdown keeps ticking until
     * that message is removed. The statistics request is also sent on every tick.
     */
    private void testCountDown() {
        TimeUtils timeUtils = new TimeUtils();
        // subtract eight hours (28800000 ms) before formatting
        String complete_time = timeUtils.time_long_to_hms_str(mTestTime - 28800000L);
        this.mTestRemainingTimeTV.setText(complete_time);
        // message 1013: next countdown tick
        mHandler.sendEmptyMessageDelayed(1013, 1000);
        getTestStatisticsInfo();
    }

    /**
     * mJoinGroupRetryCount counts every attempt; retryCount is the limit passed through to the
     * retry handler.
     */
    private void tryJoinGroup(final int retryCount) {
        mJoinGroupRetryCount++;
        Log.e("ddd", "tryJoinGroup attempt " + mJoinGroupRetryCount + "/" + retryCount + " roomId=" + this.mRoomId);
        OpenIMClient.getInstance().groupManager.joinGroup(new OnBase<String>() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.e("ddd", "applyJoinGroup_onError:" + errCode + " " + errMsg);
                // For error 1001, check membership first. If the user is already in the group, the
                // join counts as a success instead of a retry.
                if (errCode == 1001) {
                    OpenIMClient.getInstance().groupManager.isJoinGroup(mRoomId, new OnBase<Boolean>() {
                        @Override
                        public void onError(int i, String s) {
                            Log.e("ddd", "isJoinGroup_onError:" + i + " " + s);
                            retryJoinGroupLecturer(retryCount, errCode);
                        }

                        @Override
                        public void onSuccess(Boolean data) {
                            if (data != null && data) {
                                Log.e("ddd", "already in group, treating as success");
                                onJoinGroupSuccessLecturer();
                            } else {
                                retryJoinGroupLecturer(retryCount, errCode);
                            }
                        }
                    });
                } else {
                    retryJoinGroupLecturer(retryCount, errCode);
                }
            }

            @Override
            public void onSuccess(String s) {
                Log.e("ddd", "applyJoinGroup_onSuccess");
                onJoinGroupSuccessLecturer();
            }
        }, mRoomId, "", 2, "");
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound, hence the
     * flag check.
     */
    private void unbindResDownloadService() {
        if (mDownloadServiceBind) {
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    private void updateMember() {
        // Set before sending, so it is already true when the enter-room reply is handled.
        mIsUpdateMember = true;
        synPlay.sendEnterRoom();
    }

    /**
     * On success the stored learning time is reset to 0 and saved, so the same time is not
     * reported twice. Errors are ignored and the state is kept unchanged.
     */
    private void updateUserEventState(final UserEventState userEventState) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", "0");
        params.put("learningTime", String.valueOf(userEventState.getLearningTime()));
        params.put("type", "0");
        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().UPDATE_USER_EVENT_STATE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    userEventState.setLearningTime(0);
                    UserEventDao.getInstance().save(userEventState);
                    Log.i("aaa", "save");
                }
            }
        }, Boolean.class, params));
    }

    /**
     * In video mode the wanted state is kept in mIsNeedPause even before the player is prepared.
     * The player is only touched once mIsPrepared is set.
     */
    private void videoStreamPause() {
        if (mIsVideo) {
            if (mIsPrepared) {
                mVideoNevv.pause();
            }
            mIsNeedPause = true;
        }
    }

    private void videoStreamStart() {
        if (mIsVideo) {
            if (mIsPrepared) {
                mVideoNevv.start();
            }
            mIsNeedPause = false;
        }
    }

    /**
     * The script is generated before the pause command is recorded. It holds the stored commands
     * plus its own closing command, not the pause written just after.
     */
    public void closeLive() {
        mIsRecording = false;
        String script = generateLiveScript();
        if (m_liveIsOpening) {
            recordLivingPauseCmd();
        }
        recodeDate();
        isThreadStop = true;
        endRecord();
        saveData();
        uploadCommandsFile(writeCommandsToFile(script));
    }

    private boolean wantShowTopOrBottom;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch restarts the hide timer while the bars are meant to show. The event is still
        // passed on to the children.
        if (wantShowTopOrBottom) {
            resetTimer();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true when the message type is handled here. Muted chat messages are dropped but
     * still count as handled.
     */
    public boolean dealIMMessage(IMMessgeBean imMessgeBean) {
        switch (imMessgeBean.getType()) {
            case 1:
            case 2:
                // chat messages
                if (isOpenShutUp) {
                    return true;
                }
                mChatMessages.add(imMessgeBean);
                mLecturerChatContentView.notifyDataSetInvalidated();
                // The unread tip shows unless both the floating panel and the chat list are
                // visible.
                if (mFloatingContentLayout.getVisibility() == View.VISIBLE && mAllChatContentLl.getVisibility() == View.VISIBLE) {
                    mCommunicationTipTv.setVisibility(View.GONE);
                } else {
                    mCommunicationTipTv.setVisibility(View.VISIBLE);
                }
                return true;
            case 403:
                // question update
                if (!(mFloatingContentLayout.getVisibility() == View.VISIBLE && mPoseLV.getVisibility() == View.VISIBLE) && mFullScreenAnswerRL.getVisibility() != View.VISIBLE) {
                    mPoseNumTV.setVisibility(View.VISIBLE);
                } else {
                    mPoseNumTV.setVisibility(View.GONE);
                }
                getQuestionList(mActionBarLL);
                return true;
            case 1000:
                // like
                int likeNum = Integer.parseInt(mActionBarLikeNumTv.getText().toString());
                mActionBarLikeNumTv.setText(String.valueOf(likeNum + 1));
                return true;
            case 907:
                changePersonNum(0, imMessgeBean);
                return true;
            case 904:
                changePersonNum(1, imMessgeBean);
                return true;
        }
        return false;
    }

    /**
     * Builds the playback script from the stored commands. When mOverFlag is 1 it returns the bare
     * array; otherwise it returns an object with "ver" and "script". Also sets the live duration
     * from the first and last kept times.
     */
    public String generateLiveScript() {
        JSONObject liveScriptObject = new JSONObject();
        try {
            liveScriptObject.put("ver", "2.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray scriptArray = new JSONArray();
        long startTime = 0;
        long endTime = 0;
        long pauseTime = 0;
        long audioPausedTime = -1;

        List<Command> commands = CommandDao.getInstance().getLectureCommands(Integer.valueOf(mLectureId));

        // Unless mOverFlag is 1, a closing type-0 command stamped with the current time is
        // appended. Earlier type-0 commands then become pauses.
        if (mOverFlag != 1) {
            Command command = new Command();
            command.setLectureId(Integer.valueOf(mLectureId));
            command.setTime(System.currentTimeMillis());
            command.setType(0);
            command.setContent("");
            commands.add(command);
        }

        for (int i = 0; commands != null && i < commands.size(); i++) {
            Command command = commands.get(i);

            // a type-0 command before the last one is stored as a pause (type 5)
            if(i < commands.size() - 1 && command.getType() == 0) {

                command.setType(5);
                command.setContent("paused");
                CommandDao.getInstance().updateCommand(command);
            }

            //去掉音频暂停状态
            if(command.getType() == 5) {
                if(!mIsVideo && audioPausedTime == -1) {
                    audioPausedTime = command.getTime();
                }
                continue;
            } else if(audioPausedTime != -1) {
                long time = command.getTime() - audioPausedTime;
                pauseTime += time;
                audioPausedTime = -1;
            }

            long diTime = command.getTime() - pauseTime;
            try {
                JSONObject json = new JSONObject();
                json.put("content", command.getContent());
                json.put("type", command.getType());
                json.put("time", diTime);
                // startTime comes only from index 0 and endTime only from the last index. A pause
                // at either end is skipped and leaves that value at 0.
                if (i == 0) {
                    startTime = diTime;
                } else if (i == commands.size() - 1) {
                    endTime = diTime;
                }
                scriptArray.put(json);
                liveScriptObject.put("script", scriptArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mUploadController.setLiveDuration(endTime - startTime);
        mLiveDuration = endTime - startTime;
        Log.i("xxxx", "endtime:" + endTime + "--starttime:" + startTime + "duration:" + mLiveDuration);
        String scriptText = mOverFlag == 1 ? scriptArray.toString() : liveScriptObject.toString();
        Log.e("script", scriptText);
        return scriptText;
    }

    /**
     * Returns the index of the first source with this id, or -1 when the list is null or has no
     * match.
     */
    public int getSourceOrder(int resId) {
        if (mSourceList == null) {
            return -1;
        }
        for (int i = 0; i < mSourceList.size(); i++) {
            if (mSourceList.get(i).getId() == resId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void handleMessage(int msgid, Object param) {
        Log.i("aaa", "msg:" + msgid);
        // Capture callbacks are ignored in video mode.
        if(mIsVideo) {
            return;
        }
        switch (msgid) {
            case 16:// MSG_AUDIO_START_RECORDING_ERROR 音频启动录制失败
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_AUDIO_START_RECORDING_ERROR");
                mNeedReInitNELive = true;
                m_tryToStopLivestreaming = true;
                doError();
                ToastUtil.showToast(LecturerLiveRoomActivity.this, "音频采集出错");
                break;
            case 5:// MSG_AUDIO_PROCESS_ERROR 音频处理失败
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_AUDIO_PROCESS_ERROR");
                ToastUtil.showToast(LecturerLiveRoomActivity.this, getString(R.string.app_audio_process_error));
                mNeedReInitNELive = true;
                m_tryToStopLivestreaming = true;
                doError();
                break;
            case 0:
            case 2:// MSG_INIT_LIVESTREAMING_AUDIO_ERROR 音视频推流初始化错误
                doError();
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_INIT_LIVESTREAMING_AUDIO_ERROR...");
                ToastUtil.showToast(LecturerLiveRoomActivity.this, getString(R.string.app_push_live_streaming_err));
                break;
            case 3:// MSG_START_LIVESTREAMING_ERROR
                doError();
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_START_LIVESTREAMING_ERROR");
                mNeedReInitNELive = true;
                m_tryToStopLivestreaming = true;
                ToastUtil.showToast(LecturerLiveRoomActivity.this, getString(R.string.app_start_live_streaming_error));
                break;
            case 36:// MSG_BAD_NETWORK_DETECT, continues into the start-finished handling below
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_BAD_NETWORK_DETECT..." + mTime);
                doError();
            case 24:// MSG_START_LIVESTREAMING_FINISHED
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_START_LIVESTREAMING_FINISHED");
                // On start, an open live record whose start lies in the past gets its start time
                // moved to now. Message 24 is then posted to the activity handler after one
                // second.
                mIsRtmpUrlError = false;
                List<LiveRecord> liveRecords = LiveRecordDao.getInstance().queryByLiveIdAndFileName(mCurLiveId, getString(R.string.begin_audio_filename));
                if (liveRecords != null && liveRecords.size() > 0) {
                    LiveRecord liveRecord = liveRecords.get(0);
                    if (liveRecord.getEndTime() <= 0 && liveRecord.getStartTime() < System.currentTimeMillis()) {
                        liveRecord.setStartTime(System.currentTimeMillis());
                        LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
                    }
                }
                mHandler.sendEmptyMessageDelayed(24, 1000);
                // The resume command repeats the last synchronised command. It is added only when
                // not already started and not breaking.
                if (!ismStart && !mIsBreaking) {
                    CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId), System.currentTimeMillis(),
                            synPlay.getLastCommand().getType(), synPlay.getLastCommand().getContent());
                    // message 1005: save the timer to the commands
                    if (mHandler.hasMessages(1005)) {
                        mHandler.removeMessages(1005);
                    }
                    mHandler.sendEmptyMessageDelayed(1005, 1000);
                    mStartLiveBtn.setVisibility(View.GONE);
                    mPauseLiveBtn.setVisibility(View.VISIBLE);
                    mIsCount = true;
                }
                break;

            case 25:// MSG_STOP_LIVESTREAMING_FINISHED
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_STOP_LIVESTREAMING_FINISHED");
                m_liveStreamingOn = false;
                mLiveStreamingReleaseFinished = true;
                // Restart only when a re-init was asked for and the stop was not caused by a bad
                // push URL. Otherwise schedule 1016 after 15 s and broadcast that the push SDK is
                // released.
                if (mNeedReInitNELive && !mIsRtmpUrlError) {
                    mNeedReInitNELive = false;
                    startLive(false);
                } else {
                    // message 1016: update the user event state
                    if (mHandler.hasMessages(1016)) {
                        mHandler.removeMessages(1016);
                    }
                    mHandler.sendEmptyMessageDelayed(1016, 15000L);
                    Intent intent = new Intent();
                    intent.setAction("NEPushSDKReleaseFinished");
                    sendBroadcast(intent);
                }
                break;
            case 4:// MSG_STOP_LIVESTREAMING_ERROR
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_STOP_LIVESTREAMING_ERROR");
                break;

            case 28:// MSG_STOP_AUDIO_CAPTURE_FINISHED 停止音频数据采集
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_STOP_AUDIO_CAPTURE_FINISHED");
                if(!mIsNeedRelease) {
                    ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.app_push_sdk_busy);
                    doError();
                }
                break;
            case 9:// MSG_URL_NOT_AUTH 推流地址无效
                doError();
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_URL_NOT_AUTH");
                break;
            case 8:// MSG_RTMP_URL_ERROR 推流地址有误
                Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_RTMP_URL_ERROR");
                // Marking the URL error keeps the stop-finished callback from restarting the
                // stream. A pause command is recorded unless already breaking.
                mLiveStreamingReleaseFinished = false;
                mNeedReInitNELive = true;
                mIsRtmpUrlError = true;
                m_tryToStopLivestreaming = true;
                mMicrophoneVoiceIv.setVisibility(View.GONE);
                if (!mIsBreaking) {
                    recordLivingPauseCmd();
                    mIsCount = false;
                }
                mIsNeedRelease = true;
                stopLiveStreaming();
                break;

            case 35:// audio statistics: judge the network quality from the real send bit rate
                mStatistics = (Statistics) param;
                mSample = mStatistics.audioRealSendBitRate;
                // The banner is hidden on every sample and shown again only while the weak count
                // is reached.
                if (mLLNetworkRemind.getVisibility() != View.GONE) {
                    mLLNetworkRemind.setVisibility(View.GONE);
                }
                if (!mIsTeacherOpen) {
                    return;
                }
                Log.e("LecturerLiveRoomActivity", "sample:" + mStatistics.audioRealSendBitRate);

                // Hysteresis on the send bit rate, in integer arithmetic. A sample below
                // mTl*mR/100 counts as weak and one above mR*mT2/100 counts as good. For example,
                // mR=64 and mTl=50 give 32, and mT2=80 gives 51. A weak sample resets the good
                // count and the reverse. The banner shows only after mC1 weak samples in a row. It
                // hides after mC2 good ones, or on any sample between the two thresholds.
                if (mSample < mTl * mR / 100) {
                    mC2Num = 0;
                    if (++mC1Num >= mC1) {
                        mState = false;
                        mNetworkRemindTV.setText(R.string.weakly_connected);
                        if (mLLNetworkRemind.getVisibility() == View.GONE) {
                            mLLNetworkRemind.setVisibility(View.VISIBLE);
                        }
                    }
                    return;
                }
                if (mSample > mR * mT2 / 100) {
                    mC1Num = 0;
                    if (++mC2Num >= mC2) {
                        mState = true;
                        if (mLLNetworkRemind.getVisibility() != View.GONE) {
                            mNetworkRemindTV.setText(R.string.normal_connnected);
                            mLLNetworkRemind.setVisibility(View.GONE);
                        }
                    }
                    return;
                }
                mC1Num = 0;
                mC2Num = 0;
                if (mLLNetworkRemind.getVisibility() != View.GONE) {
                    mLLNetworkRemind.setVisibility(View.GONE);
                }
                break;

            case 44:
            case 45:
                // handled on the activity's own handler
                Message message = Message.obtain(mHandler, msgid);
                message.obj = param;
                mHandler.sendMessage(message);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCancelClick() {
    }
}
