package com.zalmeren.eClass.ui.home;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.netease.LSMediaCapture.lsAudioCaptureCallback;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.eClass.IM.IMManagerPresenter;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.IM.LoginBusiness;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadServiceController;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LiveRecord;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.db.dao.LiveRecordDao;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.dialog.BreakDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.recording.Mp3RecordController;
import com.zalmeren.eClass.ui.recording.RecordVoiceListener;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.BytesTransUtil;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnGroupListener;
import io.openim.android.sdk.listener.h_2;
import io.openim.android.sdk.models.GroupApplicationInfo;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lecturer side of a live room. It pushes audio or video through lsMediaCapture, joins the OpenIM
 * group for chat and member counts, and in audio mode also writes the captured sound to a local
 * MP3 so that breaks and network loss can be recorded and accounted for.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener
        , LandscapeChatContentView.MessageEventListener, lsMessageHandler, NetWorkObservable.NetWorkObserver
        , RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener
        , InfoDialog.OnClickListener {

    private MyUploadServiceController mUploadController;

    private int mPersonNum;

    private LinearLayout mBufferingLl;
    private TextView mActionBarPersonNumTv;
    private String mRtmpPushUrl;
    private String mRoomId;
    private List<String> mRoomUserIds;
    private LectureQuestion mCurrentQuestion;

    private boolean m_liveStreamingInit;
    private boolean m_liveStreamingInitFinished;
    private boolean m_liveStreamingOn;
    private boolean m_liveStreamingPause;
    private boolean m_liveIsOpening;

    private lsMediaCapture mLSMediaCapture;

    private String mCurLiveId;
    private boolean isMicrophoneOpen;
    private boolean mIsVideo;
    private ImageView mFullScreenGridViewIM;

    private JSONObject mPushJson;
    private String mQqIMId;
    private String mImToken;
    private LandscapeChatContentView mLecturerChatContentView;
    private boolean mIsJoinMuc;
    private String mLectureId;
    private List<IMMessgeBean> mChatMessages;

    private boolean mIsFinishDownload;
    private QuestionDetails mWrapContentQuestion;
    private boolean ismStart;

    private SynchronizePlay synPlay;

    private Mp3RecordController mMp3RecordController;
    private boolean mIsRecording;
    private boolean mIsBreaking;
    private long mBreakStartTime;
    private long mBreakEndTime;
    private int mNetworkCount;
    private boolean mIsNetworkConnected;
    private long mPauseTime;
    private FileOutputStream output;
    private byte[] mp3buffer;
    private List<byte[]> bytes1;
    private List<byte[]> bytes2;
    private Handler mHandler;
    private boolean isJoinIM;
    private boolean isThreadStop;
    private boolean mIsCount;

    /**
     * IM 登录结果回调是否已收到（用于主动回退机制）
     */
    private boolean mLoginIMCallbackReceived;

    /**
     * 加入群重试次数
     */
    private int mJoinGroupRetryCount;
    private BreakDialog breakDialog;

    private void loginAndJoinIM() {
        // Clearing the flag and re-arming message 1020 lets a fallback run if neither callback
        // arrives within 15 s. The removeMessages call keeps repeated logins from stacking several
        // timers.
        mLoginIMCallbackReceived = false;
        mHandler.removeMessages(1020);
        mHandler.sendEmptyMessageDelayed(1020, 15000);
        LoginBusiness.loginIm(mQqIMId, mImToken, new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                mLoginIMCallbackReceived = true;
                // Either callback cancels the 15 s fallback so it cannot fire after a result has
                // already arrived.
                mHandler.removeMessages(1020);
                Log.e("ddd", "onError:" + s);
                isJoinIM = false;
                Message msgL = mHandler.obtainMessage(1014);
                // A failed login is retried through message 1014 after 5 s rather than straight
                // away.
                mHandler.sendMessageDelayed(msgL, 5000);
            }

            @Override
            public void onSuccess(String callBackData) {
                mLoginIMCallbackReceived = true;
                mHandler.removeMessages(1020);
                Log.e("ddd", "onSuccess");
                isJoinIM = true;
                IMManagerPresenter.setMyNick(mLoginUser.getNickName(), new OnBase<String>() {
                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onSuccess(String s) {

                    }
                });
                // 20 is the retry limit passed on to retryJoinGroupLecturer. The nickname update
                // is not awaited, so joining starts without waiting for it.
                tryJoinGroup(20);
            }
        });
    }

    private void loginIMRoom() {
        // A fresh join attempt starts the retry count at zero. Without this, a previous run's
        // failures would count against the new one.
        mJoinGroupRetryCount = 0;
        tryJoinGroup(20);
    }

    private void makePushMsgRead() {
        // Only unread type-1032 push messages for this user are checked, and only those whose
        // liveId equals the current live are marked read.
        List<PushMessage> pushMessages = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(1032, mLoginUser.getUserId());
        if (pushMessages != null && pushMessages.size() > 0) {
            for (int i = 0; i < pushMessages.size(); i++) {
                // parseMsgToJson stores its result in mPushJson, so the getString below reads the
                // message just parsed. If parsing fails, the message is skipped.
                if (parseMsgToJson(pushMessages.get(i).getContent())) {
                    try {
                        String liveId = mPushJson.getString("liveId");
                        if (!TextUtils.isEmpty(liveId) && liveId.equals(mCurLiveId)) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = String.valueOf(pushMessages.get(i).getMessageId());
                            MyApplication.getHandlerMessafeUtil().sendMessage(message);
                            int count = MyApplication.getHandlerMessafeUtil().getMyMessageNum();
                            // The unread counter is decremented but never goes below zero.
                            if (count > 0) {
                                count--;
                            }
                            MyApplication.getHandlerMessafeUtil().setMyMessageNum(count);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 讲师加入群成功后的处理
     *
     */
    private void onJoinGroupSuccessLecturer() {
        Log.e("ddd", "onJoinGroupSuccessLecturer called, mRoomId=" + mRoomId);
        // A successful join ends the retry sequence, so the count is cleared for the next failure
        // run.
        mJoinGroupRetryCount = 0;
        mIsJoinMuc = true;
        // 设置同步播放的字段
        synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), mRoomId);
        updateMember();
        refreshGroupMemberCount();

        // 设置聊天ID
        mLecturerChatContentView.setToUserId(mRoomId);

        // Set data before loadLocalMessage
        if (mChatMessages == null) {
            mChatMessages = new ArrayList<>();
        }
        mLecturerChatContentView.setData(mChatMessages);
        mLecturerChatContentView.setLoginUserInfo(mLoginUser.getUserId(), mLoginUser.getNickName());

        // Load local messages
        loadLocalMessage(true);
    }

    /**
     * Returns false for empty or malformed text and leaves mPushJson as it was. Callers must check
     * the result before reading mPushJson.
     */
    private boolean parseMsgToJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        try {
            mPushJson = new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void quitAndOutIM() {
        OpenIMClient.getInstance().groupManager.quitGroup(new OnBase<String>() {
            @Override
            public void onError(int i, String s) {
                //登出IM
                LoginBusiness.logoutNoCallBack();
            }

            @Override
            public void onSuccess(String s) {
                //登出IM
                LoginBusiness.logoutNoCallBack();
            }
        }, mRoomId);
        // setQuitLive runs right away without waiting for quitGroup. Logout happens in both
        // callbacks, so IM is left whatever the quit result.
        setQuitLive();
    }

    private void reAnswer(LectureQuestion question) {
        if (mIsVideo) {
            mCurrentQuestion = question;
            setStartLive(0);
            hideOtherViews(View.INVISIBLE);
            mWrapContentQuestion.bindImgFullControl(mFullScreenGridViewIM);
            mWrapContentQuestion.setQuestionInitiatorAvatar(question.getUserId());
            mWrapContentQuestion.setQuestionTitle(question.getTitle());
            mWrapContentQuestion.setQuestionInitiatorName(question.getUsername());
            mWrapContentQuestion.setQuestionPoseTime(question.getAsktime());
            mWrapContentQuestion.setQuestionInfo(question.getContent());
            mWrapContentQuestion.setQuestionImgLL(question.getImgurl());

            mBufferingLl.setVisibility(View.GONE);
            mIsFinishDownload = true;
        } else {
            // In audio mode an answer only starts a new push when nothing is opening or streaming.
            // It also needs either a paused stream or a push URL. When paused, the URL is not
            // checked.
            if (!m_liveIsOpening && !m_liveStreamingOn && (m_liveStreamingPause || !mRtmpPushUrl.isEmpty())) {
                mCurrentQuestion = question;
                startLive(false);
                hideOtherViews(View.INVISIBLE);
                mWrapContentQuestion.bindImgFullControl(mFullScreenGridViewIM);
                mWrapContentQuestion.setQuestionInitiatorAvatar(question.getUserId());
                mWrapContentQuestion.setQuestionTitle(question.getTitle());
                mWrapContentQuestion.setQuestionInitiatorName(question.getUsername());
                mWrapContentQuestion.setQuestionPoseTime(question.getAsktime());
                mWrapContentQuestion.setQuestionInfo(question.getContent());
                mWrapContentQuestion.setQuestionImgLL(question.getImgurl());
                mBufferingLl.setVisibility(View.GONE);
                mIsFinishDownload = true;
            }
        }
    }

    private boolean recodeDate() {
        // Returns true only when capture has stopped and the queue is drained. Returns false while
        // more data may still arrive.
        if (isThreadStop && bytes1.size() == 0) {
            return true;
        }
        if (bytes1.size() > 0) {
            bytes2.clear();
            // This works on a snapshot copy. bytes1.remove(0) drops exactly the snapshotted chunks
            // from the front, so chunks added by the capture callback meanwhile stay queued for
            // the next call.
            bytes2.addAll(bytes1);
            byte[] bs = null;
            Iterator<byte[]> iterator = bytes2.iterator();
            while (iterator.hasNext()) {
                if (bs == null) {
                    bs = iterator.next();
                } else {
                    bs = byteMergerAll(bs, iterator.next());
                }
                iterator.remove();
                bytes1.remove(0);
            }
            // Two bytes make one 16-bit sample. For example, 4096 bytes give 2048 samples, and an
            // odd trailing byte is dropped.
            int cnt = bs.length / 2;
            short[] orignChunk = BytesTransUtil.getInstance().Bytes2Shorts(bs, cnt);
            if (isThreadStop) {
                return true;
            }
            if (null != mMp3RecordController) {
                mMp3RecordController.writeMp3Data(orignChunk, cnt, output, mp3buffer);
            }
        }
        return false;
    }

    private void record() {
        List<LiveRecord> liveRecords = LiveRecordDao.getInstance().queryByLiveIdAndFileName(mCurLiveId, getString(R.string.begin_audio_filename));
        if (null != liveRecords && liveRecords.size() > 0) {
            LiveRecord liveRecord = liveRecords.get(0);
            // On a break, a record with at most one network change is closed at the break start
            // and kept. Otherwise the file and its row are deleted.
            if (mIsBreaking) {
                if (mNetworkCount <= 1) {
                    liveRecord.setEndTime(mBreakStartTime);
                    LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
                    saveData();
                } else {
                    // 删除本次录音文件
                    String audioPath = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId + File.separator
                            + getString(R.string.begin_audio_filename);
                    File audioFile = new File(audioPath);
                    if (audioFile.exists()) {
                        audioFile.delete();
                    }
                    LiveRecordDao.getInstance().deleteByLiveRecord(liveRecord);
                }
            } else {
                // Without a break, the existing record ends at the pause time.
                liveRecord.setEndTime(mPauseTime);
                LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
                saveData();
            }
        }
        if (!ismStart) {
            LiveRecord liveRecord = new LiveRecord();
            liveRecord.setLectureId(mLectureId);
            liveRecord.setLiveId(mCurLiveId);
            liveRecord.setRecordFileName(getString(R.string.begin_audio_filename));
            liveRecord.setStartTime(System.currentTimeMillis());
            int notUploadFileCount = mUploadController.getAllFiles(new File(AppDirsUtil.getLiveRecordDir() +
                    File.separator + mCurLiveId));
            // A break duration of 1 marks that earlier recordings for this live are still waiting
            // to be uploaded. restartLive adds real break time on top of it.
            if (notUploadFileCount > 0) {
                liveRecord.setBreakDuration(1);
            }
            LiveRecordDao.getInstance().save(liveRecord);
        }
        if (null == mMp3RecordController) {
            // Created once with a 44100 Hz sample rate and reused on later calls.
            mMp3RecordController = new Mp3RecordController(this, mCurLiveId, 44100);

        }
        if (mIsBreaking) {
            // During a break the callback below drops audio until resetPara turns recording back
            // on.
            mIsRecording = false;
        } else {
            mIsRecording = true;
        }
        mMp3RecordController.setRecordVoiceListener(this);
        String outPath = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId + File.separator;
        FileUtil.createFileDir(outPath);
        String fileAddress = outPath + getString(R.string.begin_audio_filename);
        try {
            // Any previous stream is closed before the file is reopened, so only one handle writes
            // the MP3 at a time.
            if (null != output) {
                output.close();
            }
            output = new FileOutputStream(new File(fileAddress));
        } catch (FileNotFoundException e) {
            addLog(e.toString());
            // If the file cannot be opened, no capture callback is installed, so nothing is
            // queued.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp3buffer = new byte[32800];
        mLSMediaCapture.setAudioRawDataCB(new lsAudioCaptureCallback() {
            @Override
            public void onAudioCapture(byte[] bytes, int i) {
                if (false == mIsRecording) return;
                if (ismStart) return;
                if (isThreadStop) return;
                // A copy is queued so that later changes to the passed array do not alter data
                // waiting in bytes1.
                bytes1.add(bytes.clone());
                int cnt = bytes.length / 2;
                short[] orignChunk = BytesTransUtil.getInstance().Bytes2Shorts(bytes, cnt);
                // The live chunk is also passed to voiceChange separately from the queued copy
                // written by recodeDate.
                mMp3RecordController.voiceChange(orignChunk, cnt);
            }
        });

    }

    /**
     * Listens for group member changes via OnGroupListener and also fetches the member count.
     */
    private void refreshGroupMemberCount() {
        // The listener set here replaces any earlier group listener. Events this screen does not
        // use are forwarded to h_2.
        Log.e("ddd", "refreshGroupMemberCount: start, mRoomId=" + mRoomId);
        try {
            OpenIMClient.getInstance().groupManager.setOnGroupListener(new OnGroupListener() {
                @Override
                public void onGroupApplicationAccepted(GroupApplicationInfo groupApplicationInfo) {
                    h_2.a(this, groupApplicationInfo);
                }

                @Override
                public void onGroupApplicationAdded(GroupApplicationInfo groupApplicationInfo) {
                    h_2.b(this, groupApplicationInfo);
                }

                @Override
                public void onGroupApplicationDeleted(GroupApplicationInfo groupApplicationInfo) {
                    h_2.c(this, groupApplicationInfo);
                }

                @Override
                public void onGroupApplicationRejected(GroupApplicationInfo groupApplicationInfo) {
                    h_2.d(this, groupApplicationInfo);
                }

                @Override
                public void onGroupDismissed(GroupInfo groupInfo) {
                    h_2.e(this, groupInfo);
                }

                @Override
                public void onGroupInfoChanged(GroupInfo groupInfo) {
                    Log.e("ddd", "onGroupInfoChanged: memberCount=" + (groupInfo != null ? groupInfo.getMemberCount() : "null"));
                    // The count is only taken from a group info with a positive member count. The
                    // cached user id list is cleared so it is rebuilt against the new count.
                    if (groupInfo != null && groupInfo.getMemberCount() != null && groupInfo.getMemberCount() > 0) {
                        mPersonNum = groupInfo.getMemberCount();
                        mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                        mRoomUserIds.clear();
                    }
                }

                @Override
                public void onGroupMemberAdded(GroupMembersInfo groupMembersInfo) {
                    Log.e("ddd", "onGroupMemberAdded: groupId=" + (groupMembersInfo != null ? groupMembersInfo.getGroupID() : "null"));
                    mPersonNum++;
                    mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                }

                @Override
                public void onGroupMemberDeleted(GroupMembersInfo groupMembersInfo) {
                    Log.e("ddd", "onGroupMemberDeleted: groupId=" + (groupMembersInfo != null ? groupMembersInfo.getGroupID() : "null"));
                    mPersonNum--;
                    // The shown count never drops below 1.
                    if (mPersonNum < 1) {
                        mPersonNum = 1;
                    }
                    mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                }

                @Override
                public void onGroupMemberInfoChanged(GroupMembersInfo groupMembersInfo) {
                    h_2.i(this, groupMembersInfo);
                }

                @Override
                public void onJoinedGroupAdded(GroupInfo groupInfo) {
                    Log.e("ddd", "onJoinedGroupAdded: groupId=" + (groupInfo != null ? groupInfo.getGroupID() : "null") + " memberCount=" + (groupInfo != null ? groupInfo.getMemberCount() : "null"));
                    if (groupInfo != null && groupInfo.getMemberCount() != null && groupInfo.getMemberCount() > 0) {
                        mPersonNum = groupInfo.getMemberCount();
                        mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                        mRoomUserIds.clear();
                    }
                }

                @Override
                public void onJoinedGroupDeleted(GroupInfo groupInfo) {
                    h_2.k(this, groupInfo);
                }
            });
        } catch (Exception e) {
            Log.e("ddd", "setOnGroupListener error: " + e.getMessage());
        }

        // 同时主动获取成员数
        fetchGroupMemberCount();
    }

    private void releaseNELive() {
        if (mLSMediaCapture != null) {
            mLSMediaCapture.stopLiveStreaming();
            m_liveStreamingInit = false;
            m_liveIsOpening = false;

            // The capture object is only uninitialised and dropped once initialisation has
            // finished. Otherwise it is stopped but kept.
            if (m_liveStreamingInitFinished) {
                mLSMediaCapture.uninitLsMediaCapture(false);
                mLSMediaCapture = null;
                m_liveStreamingInitFinished = false;
            }
            try {
                System.gc();
                System.runFinalization();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void resetPara() {
        mIsBreaking = false;
        mIsRecording = true;
        mBreakEndTime = System.currentTimeMillis();
        if (null != breakDialog) {
            breakDialog.dismissDialog();
        }
    }

    private void resetTimer() {
        // The 1001 timer restarts from 5 s on each call instead of queuing another message.
        if (mHandler.hasMessages(1001)) {
            mHandler.removeMessages(1001);
        }
        Message msgJ = mHandler.obtainMessage(1001);
        mHandler.sendMessageDelayed(msgJ, 5000);
    }

    private void restartLive() {
        synPlay.sendBreakEnd();
        if (!mIsVideo) {
            List<LiveRecord> liveRecords = LiveRecordDao.getInstance().queryByLiveIdAndFileName(mCurLiveId, getString(R.string.begin_audio_filename));
            if (null != liveRecords && liveRecords.size() > 0) {
                LiveRecord liveRecord = liveRecords.get(0);
                // After network changes the record restarts its start time. Otherwise the break is
                // added to the stored duration. For example, 12000 ms stored plus a break from
                // 50000 to 58000 gives 20000 ms.
                if (mNetworkCount > 0) {
                    liveRecord.setStartTime(System.currentTimeMillis());
                } else {
                    if (liveRecord.getBreakDuration() > 0) {
                        liveRecord.setBreakDuration(liveRecord.getBreakDuration() + mBreakEndTime - mBreakStartTime);
                    } else {
                        liveRecord.setBreakDuration(mBreakEndTime - mBreakStartTime);
                    }
                }
                LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
            }
        }


        if (!mIsVideo) {
            if (!mIsNetworkConnected) {
                recordLivingPauseCmd();
            }
        } else {
            videoStreamStart();
        }
        changeVideoStatus(false);
        // Counting resumes, and message 1005 is posted 1 s later.
        mIsCount = true;
        mHandler.sendEmptyMessageDelayed(1005, 1000);
        if (null != mLSMediaCapture) {
            // If the microphone is off, changeSound turns it back on. If it is already on, only
            // the audio push is resumed.
            if (!isMicrophoneOpen) {
                //如果此时是没有开启"麦克风"则开启，直播
                ToastUtil.showToast(mContext, "解除静音状态，恢复直播！");
                changeSound();
            } else {
                //可能老师取消了静音操作，自动开启麦克风
                mLSMediaCapture.resumeAudioLiveStream();
            }
        }
    }


    /**
     * 讲师加入群失败后的延迟重试
     */
    private void retryJoinGroupLecturer(int maxRetry, int errorCode) {
        // The delay depends on the error code: 10009 waits 3 s, 10000 waits 5 s, and any other
        // code waits 10 s. This method only reads mJoinGroupRetryCount. It is reset in loginIMRoom
        // and on join success.
        if (mJoinGroupRetryCount < maxRetry) {
            long delay = errorCode == 10009 ? 3000 : (errorCode == 10000 ? 5000 : 10000);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryJoinGroup(maxRetry);
                }
            }, delay);
        } else {
            Log.e("ddd", "tryJoinGroup exhausted " + maxRetry + " attempts, giving up");
            // Once the retries are used up, the room counts as not joined and the failure dialog
            // is shown.
            mIsJoinMuc = false;
            showLiveFailedDialog();
        }
    }

}
