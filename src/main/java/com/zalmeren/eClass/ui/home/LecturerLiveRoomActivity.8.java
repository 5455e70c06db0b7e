package com.zalmeren.eClass.ui.home;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadServiceController;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LiveRecord;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.db.dao.LiveRecordDao;
import com.zalmeren.eClass.db.dao.UserEventDao;
import com.zalmeren.eClass.dialog.BreakDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.recording.RecordVoiceListener;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.GetFileSizeUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.media.NEVideoView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener,
        LandscapeChatContentView.MessageEventListener,
        lsMessageHandler, NetWorkObservable.NetWorkObserver,
        RecordVoiceListener,
        LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {

    private BreakDialog breakDialog;
    private int chooseItemPosition;
    private LinearLayout mBufferingLl;
    private String mCurLiveId;
    private LectureQuestion mCurrentQuestion;
    private ImageView mFullScreenGridViewIM;
    private String mLectureId;
    private long mLiveDuration;
    private ImageView mMicrophoneVoiceIv;
    private List<LectureQuestion> mPoseList;
    private LinearLayout mQuestionLock;
    private Button mTestOrBreakBtn;
    private MyUploadServiceController mUploadController;
    private UserEventState mUserEventState;
    private NEVideoView mVideoNevv;
    private QuestionDetails mWrapContentQuestion;
    private int quesId;
    private long mBreakTime;
    private long mBreakStartTime;
    private int mNetworkCount;
    private boolean mIsClosing;
    private boolean mIsQuitLive;
    private boolean mIsCloseLive;
    private boolean mIsBreak;
    private boolean mIsBreaking;
    private SynchronizePlay synPlay;
    private int mPhoneState;
    private boolean mIsTeacherExplainingQuestion;
    private boolean mIsAnswering;
    private int seconds;
    private boolean isExiting;
    private boolean isQuiting;
    private int mOverFlag;
    private boolean mIsVideo;
    private boolean mIsPrepared;
    private boolean mIsNeedPause;
    private Handler mHandler;
    private boolean mIsRecording;
    private boolean m_liveIsOpening = false;// 直播流是否已打开
    private boolean mIsCount;
    private lsMediaCapture mLSMediaCapture;
    private boolean mIsRtmpUrlError;

    /**
     * Finalises every local recording row of the current live. Only rows whose file name is empty
     * or equals the start-audio name are renamed. After the loop, an upload is queued once if the
     * first row carries a script URL.
     */
    private void saveData() {
        List<LiveRecord> liveRecords = LiveRecordDao.getInstance().queryByLiveId(mCurLiveId);
        if (liveRecords != null && liveRecords.size() > 0) {
            for (int i = 0; i < liveRecords.size(); i++) {
                // An end time of 0 marks a recording still open, so it is closed at the current
                // time before any duration is derived from it.
                if (liveRecords.get(i).getEndTime() == 0) {
                    liveRecords.get(i).setEndTime(System.currentTimeMillis());
                }

                String newName;
                // Only the start-audio file or an unnamed file is renamed here; other rows already
                // carry their final name.
                if (TextUtils.isEmpty(liveRecords.get(i).getRecordFileName())
                        || liveRecords.get(i).getRecordFileName().equals(getString(R.string.begin_audio_filename))) {
                    // A name computed by an earlier call is reused, so calling saveData twice does
                    // not shift the times again.
                    if (TextUtils.isEmpty(liveRecords.get(i).getNewFileName())) {
                        // 不在截图期间生成的录音直接按照开始时间、结束时间、时长、截图数量命名
                        int showSize = mUploadController.getAllFiles(new File(AppDirsUtil.getLiveRecordDir() + File.separator + liveRecords.get(i).getLiveId()));
                        long breakTime = liveRecords.get(i).getBreakDuration();// 该条录音中休息的时间
                        long endTime = liveRecords.get(i).getEndTime();

                        String audioFile = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId
                                + File.separator + MyApplication.getInstance()
                                .getString(R.string.begin_audio_filename);
                        long mediaDuration = 0;
                        // Keeps the end time as it was before the adjustments below; the break
                        // branch subtracts from this value.
                        long time = liveRecords.get(i).getEndTime();

                        // The player is only used to read the start file's duration. It is
                        // released in finally, so it is freed even when prepare throws. A failed
                        // read leaves mediaDuration at 0, which sends the row to the break branch.
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(audioFile);
                            mediaPlayer.prepare();
                            mediaDuration = mediaPlayer.getDuration();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                        if (mediaDuration > 0) {
                            // With several rows, the start file is placed right after the next
                            // row's end. For example, if the next row ends at 10000 and the
                            // duration is 3000, this row becomes 10000 to 13000.
                            if (liveRecords.size() > 1) {
                                long start = liveRecords.get(i + 1).getEndTime();
                                liveRecords.get(i).setStartTime(start);
                                long end = liveRecords.get(i + 1).getEndTime() + mediaDuration;
                                liveRecords.get(i).setEndTime(end);
                            } else {
                                // With a single row, the start time is kept and the end becomes
                                // start plus the measured duration.
                                long end = liveRecords.get(i).getStartTime() + mediaDuration;
                                liveRecords.get(i).setEndTime(end);
                            }
                        } else {// 该开始文件很短，计算结果为0
                            // Example: start 1000, breakTime 500 and next row end 1200 give end
                            // 1500 and offset 300. The row then starts at 1200, ends at time minus
                            // 300, and stores 300 as its break duration.
                            if (breakTime > 0) {
                                if (liveRecords.size() > 1) {// 此时list至少有两项
                                    long end = liveRecords.get(i).getStartTime() + breakTime;
                                    long offset = end - liveRecords.get(i + 1).getEndTime();
                                    liveRecords.get(i).setStartTime(liveRecords.get(i + 1).getEndTime());
                                    liveRecords.get(i).setEndTime(time - offset);
                                    liveRecords.get(i).setBreakDuration(offset); // 将该录音文件休息的时间更新到数据库中
                                } else {
                                    // With a single row, the whole break is taken off the original
                                    // end time.
                                    liveRecords.get(i).setEndTime(time - breakTime);
                                }
                            }
                        }
                        // The name is liveId_start_end_duration_showSize plus the audio file type.
                        // For example, live L from 1000 to 4000 with 5 files gives
                        // L_1000_4000_3000_5 followed by the type.
                        newName = liveRecords.get(i).getLiveId() + "_" + String.valueOf(liveRecords.get(i).getStartTime())
                                + "_" + String.valueOf(liveRecords.get(i).getEndTime()) + "_"
                                + String.valueOf(liveRecords.get(i).getEndTime() - liveRecords.get(i).getStartTime())
                                + "_" + showSize + getResources().getString(R.string.begin_audio_filetype);
                    } else {
                        newName = liveRecords.get(i).getNewFileName();
                    }

                    // The same name is written to the database row and used to rename the file on
                    // disk, so the two stay matched.
                    liveRecords.get(i).setNewFileName(newName);
                    LiveRecordDao.getInstance().updateLiveRecord(liveRecords.get(i));
                    mUploadController.renameFile(liveRecords.get(i).getLiveId(), newName);
                }
            }

            // Only the first row's script URL decides whether the whole live is queued for upload.
            if (!TextUtils.isEmpty(liveRecords.get(0).getScriptUrl())) {
                mUploadController.addUploadTask(mCurLiveId);
            }
        }
    }

    private void sendCountdownMsg() {
        // Posts one 1017 message after a one-second delay; each call schedules exactly one
        // message.
        Message msg = mHandler.obtainMessage(1017);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private void sendResDownloadCheckMsg() {
        // Posts one 1111 message after a one-second delay; each call schedules exactly one
        // message.
        Message msg = mHandler.obtainMessage(1111);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * 设置答疑
     */
    private void setAnswerQuestion() {
        // chooseItemPosition must be a valid index into mPoseList when this runs.
        mCurrentQuestion = mPoseList.get(chooseItemPosition);
        mWrapContentQuestion.bindImgFullControl(mFullScreenGridViewIM);
        mWrapContentQuestion.setQuestionInitiatorAvatar(mCurrentQuestion.getUserId());
        mWrapContentQuestion.setQuestionTitle(mCurrentQuestion.getTitle());
        mWrapContentQuestion.setQuestionInitiatorName(mCurrentQuestion.getUsername());
        mWrapContentQuestion.setQuestionPoseTime(mCurrentQuestion.getAsktime());
        mWrapContentQuestion.setQuestionInfo(mCurrentQuestion.getContent());
        mWrapContentQuestion.setQuestionImgLL(mCurrentQuestion.getImgurl());
    }

    /**
     * 会议中断
     */
    private void setBreak() {
        // 连续直播流的情况下，网络较差不允许主动进行休息操作
        if (!mIsVideo && mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_not_break));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        // The button shows the waiting text until the server answers; the error path restores the
        // break text.
        mTestOrBreakBtn.setText(getString(R.string.waiting));

        addDefaultRequest(new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().LIVING_BREAKING,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, "网络异常导致休息失败！请重新操作。");
                        mTestOrBreakBtn.setText(getString(R.string.break_ok));
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> response) {
                        mTestOrBreakBtn.setText(getString(R.string.waiting));

                        if (Result.defaultParser(LecturerLiveRoomActivity.this, response, true)) {
                            // Network counters are cleared first, so a break is not counted as
                            // network loss.
                            mNetworkCount = 0;
                            mIsCount = false;
                            synPlay.sendBreak();
                            mBreakTime = 0;
                            countDown();
                            mIsBreak = false;
                            mIsBreaking = true;
                            hideRightContentLayout();
                            // Records when the break began; the break duration is later measured
                            // from this value.
                            mBreakStartTime = System.currentTimeMillis();
                            mIsRecording = false;

                            // Only the audio-only stream is paused here; video is handled by
                            // changeVideoStatus and videoStreamPause.
                            if (!mIsVideo && mLSMediaCapture != null) {
                                mLSMediaCapture.pauseAudioLiveStream();
                            }

                            mMicrophoneVoiceIv.setVisibility(View.GONE);
                            changeVideoStatus(true);
                            videoStreamPause();
                        } else {
                            ToastUtil.showToast(mContext, "点击休息失败！请重新操作。");
                        }
                    }
                }, Integer.class, params));
    }

    private void setBreakEnd() {
        // 连续直播流的情况下，网络较差不允许结束休息
        if (!mIsVideo && mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_not_end_break));
            breakDialog.showDialog();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);

        addDefaultRequest(new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().LIVING_BREAK_END,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, "网络异常导致结束休息失败！请重新操作。");
                        breakDialog.setEndBtnText(getString(R.string.end_break_fail));
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> response) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, response, true)) {
                            // Drops any pending 1012 messages before the live resumes.
                            mHandler.removeMessages(1012);

                            // When mPhoneState is 2, the break ends on the server but resetPara
                            // and restartLive are not run here.
                            if (mPhoneState != 2) {
                                resetPara();
                                restartLive();
                                mNetworkCount = 0;
                            }
                        } else {// 请求失败时更新结束休息按钮文字
                            breakDialog.setEndBtnText(getString(R.string.end_break_fail));
                        }
                    }
                }, Integer.class, params));
    }

    private void setCurrentPage(final LectureQuestion question) {
        // Nothing is reported while the live stream is not open.
        if (!m_liveIsOpening) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("soureId", String.valueOf(synPlay.getSourceId()));
        params.put("page", String.valueOf(synPlay.getPageNumber()));

        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().TEACHER_CURRENT_SOURCE,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, response, true)
                                && response.getData() != null) {
                            // The current question is reported only when one was passed in, and
                            // mCurrentQuestion is cleared afterwards.
                            if (question != null) {
                                setCurrentQuestion();
                                mCurrentQuestion = null;
                            }
                        }
                    }
                }, Boolean.class, params));
    }

    /**
     * 设置当前答疑的问题是正在被答疑的
     */
    private void setCurrentQuestion() {
        // Proceeds in video mode, or in audio mode only once the stream is open. quesId must
        // already be set before this is called.
        if (!mIsVideo && !m_liveIsOpening) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("questionId", String.valueOf(quesId));
        params.put("liveId", mCurLiveId);

        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().TEACHER_CURRENT_QUESTION,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, response, true)
                                && response.getData() != null) {
                            // Message 1008 is sent only after the server confirms the question.
                            mHandler.sendEmptyMessage(1008);
                        }
                    }
                }, Boolean.class, params));
    }

    /**
     * 将课程资料文件的URL上传至服务器
     */
    private void setFileUrl(final String fileUrl) {
        // The command file path is built from the live id. Its size is sent together with the
        // script URL.
        final String fileName = "lecutre_commands_" + mCurLiveId;
        String commandsPath = AppDirsUtil.getDownloadsDir() + File.separator + "source"
                + File.separator + fileName + File.separator + "commands.txt";
        long commandSize = GetFileSizeUtil.getFileSize(new File(commandsPath));
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("liveId", mCurLiveId);
        params.put("script", fileUrl);
        params.put("script_size", String.valueOf(commandSize));
        params.put("totalTime", String.valueOf(mLiveDuration));
        params.put("overFlag", String.valueOf(mOverFlag));

        addDefaultRequest(new StringJsonObjectRequest<Void>(MyApplication.getInstance().getConfig().SUBMIT_LOCAL_RECORD,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Both the error and the success path mark the live closed and send 1009,
                        // so closing continues even if submission fails.
                        ToastUtil.showErrorNet(LecturerLiveRoomActivity.this);
                        mIsCloseLive = true;
                        mIsClosing = false;
                        mHandler.sendEmptyMessage(1009);
                    }
                },
                new StringJsonObjectRequest.Listener<Void>() {
                    @Override
                    public void onResponse(ObjectResult<Void> response) {
                        Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                        mIsCloseLive = true;
                        mIsClosing = false;
                        mHandler.sendEmptyMessage(1009);
                    }
                }, Void.class, params));
    }

    /**
     * 答疑选择忽略
     */
    private void setIgnoreQuestion() {
        // Same mode and stream guard as setCurrentQuestion.
        if (!mIsVideo && !m_liveIsOpening) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("questionId", String.valueOf(quesId));

        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().TEACHER_IGNORE_QUESTION,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {

                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, response, true)
                                && response.getData() != null) {
                            /**
                             * 选择忽略后，聊天窗口克用 其他窗口消失
                             */
                            mIsAnswering = false;
                            // After ignoring a question, the answer panel is hidden and the bottom
                            // bar is shown again.
                            showAnswerQuestionLayout(false);
                            showBottomLayout(true);
                            hideOtherViews(1);
                        }
                    }
                }, Boolean.class, params));
    }

    private void setListener() {
        mVideoNevv.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer nelivePlayer) {
                mBufferingLl.setVisibility(View.GONE);
                mIsPrepared = true;

                // mIsNeedPause decides whether the prepared player is started or held paused.
                if (mIsNeedPause) {
                    nelivePlayer.pause();
                } else {
                    nelivePlayer.start();
                }
            }
        });

        mVideoNevv.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer nelivePlayer, int i, int i1) {

                // Returns false; no error handling is done in this listener.
                return false;
            }
        });
    }

    /**
     * 发送当前问题并标记为正在讲解
     */
    private void setQuestion() {
        // The question is sent to the sync channel before being marked as current on the server.
        String question_json = new Gson().toJson(mCurrentQuestion);
        synPlay.sendQuestion(question_json);
        // quesId must be assigned before setCurrentQuestion, which sends it as questionId.
        quesId = mCurrentQuestion.getQuestionId();
        setCurrentQuestion();

        // The flag is set right after the request is issued, not when the server answers.
        mIsTeacherExplainingQuestion = true;
    }

    /**
     * 设置是否锁定当前问题
     */
    private void setQuestionLock(boolean isLock) {
        if (!mIsVideo && !m_liveIsOpening) {
            return;
        }

        // 说明：入参
        // access_token：用户凭据
        // questionId：问题id（pose接口返回值questionId）
        // islock：1锁定/0解锁

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("questionId", String.valueOf(quesId));

        // islock is sent as "1" to lock and "0" to unlock.
        if (isLock) {
            params.put("islock", "1");
        } else {
            params.put("islock", "0");
        }

        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().TEACHER_QUESTION_LOCK,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, response, true)
                                && response.getData() != null) {
                            // On success the view state is flipped, not set from isLock, so the
                            // view assumes its state matched before the call.
                            if (mQuestionLock.isActivated()) {
                                mQuestionLock.setActivated(false);
                            } else {
                                mQuestionLock.setActivated(true);
                            }
                        } else {
                            ToastUtil.showToast(mContext, "问题锁定/解锁失败！请重新操作。");
                        }

                    }
                }, Boolean.class, params));
    }

    private void setQuitLive() {
        // isQuiting blocks duplicate quit requests. Both callbacks clear it.
        if (isQuiting) {
            return;
        }

        isQuiting = true;

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);
        params.put("liveId", mCurLiveId);
        // Sends only the remainder after whole 180-second blocks. For example, 400 seconds sends
        // 40.
        params.put("learningTime", String.valueOf(seconds % 180));

        addShortRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().QUIT_LIVE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On network failure the learning time is saved locally and the quit still
                        // completes through 1009.
                        mUserEventState.setLearningTime(seconds % 180);
                        UserEventDao.getInstance().save(mUserEventState);
                        isExiting = false;
                        isQuiting = false;
                        mIsQuitLive = true;
                        mHandler.sendEmptyMessage(1009);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {

                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        isExiting = false;
                        isQuiting = false;

                        // On success the local learning record is deleted; otherwise it is saved
                        // again with the current remainder.
                        if (Result.defaultParser(mContext, response, true)) {// 成功发送学习记录，删除本地缓存
                            UserEventDao.getInstance().delete(mUserEventState);
                            Log.i("aaa", "deleteSuccess");
                        } else {// 失败时更新时间
                            mUserEventState.setLearningTime(seconds % 180);
                            UserEventDao.getInstance().save(mUserEventState);
                        }

                        mIsQuitLive = true;
                        mHandler.sendEmptyMessage(1009);
                    }
                }, Boolean.class, params));
    }

}
