package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.IM.IMManagerPresenter;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.IM.LoginBusiness;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.SelectSourceBean;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.UserEventDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.ZGCommentBottomView;
import com.zalmeren.eClass.view.media.NEVideoView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import io.openim.android.sdk.listener.OnBase;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomActivity extends BaseActivity implements View.OnClickListener, LandscapeChatContentView.MessageEventListener, ZGCommentBottomView.CommentBottomListener, NetWorkObservable.NetWorkObserver, NELivePlayer.OnCompletionListener, NELivePlayer.OnErrorListener, NELivePlayer.OnInfoListener, NELivePlayer.OnPreparedListener, LectureDetailFragment.SignupStateChangeListener, LectureQuestionsFragment.QuestionChangeListener, QuestionDetails.QuestionClickListener, LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {
    private LinearLayout mLLNetworkRemind;
    private TextView mNetworkRemindTV;
    private TextView mActionBarLikeNumTv;

    private String mLectureId;
    private String mCurLiveId;
    private int mCircleId;

    private UserEventState mUserEventState;

    private boolean isLiveEnd;
    private int mLecturePosition;
    private long mLectureRestTime;
    private boolean mTeacherIsExist;

    private boolean isTelLine;
    private NEVideoView mNEVideoView;
    NELivePlayer mMediaPlayer;
    private SynchronizePlay synPlay;

    //Video
    private ImageView mPhotoIV;
    private ImageView mFullIV;
    private MyVideoView mVideoView;

    private QuestionDetails mQuestionDetails;

    private List<LectureSource> mSourceList;

    private TextView mLikeNumTv;

    LectureComunicationFragment mComunicationFragment;

    private LandscapeChatContentView mFullScreenChatContentView;

    private String mQqIMId;

    private List<IMMessgeBean> mChatMessages;

    private String mImToken;

    private boolean mIsJoinMuc;

    private String mRoomId;

    private boolean isJoinIM;

    private int mLikeFlag = 0;

    private boolean isLikeBeing = false;
    private int mPraiseNum;

    private int seconds = 0;

    private boolean isExiting = false;

    private JSONObject mPushJson;
    private int mJoinGroupRetryCount = 0;


    /**
     * Period in milliseconds between 1014 queue checks; public, static and writable, so a change
     * affects every instance.
     */
    public static int SAMPLING_PERIOD_T = 1000;

    private boolean mIsVideo;

    private long mCallBackTime;

    private List<IMMessgeBean> mOperateChatMsgList;

    private List<IMMessgeBean> mAllChatMsgList;

    private boolean mThreadFlag;
    private boolean mIsHaveBroadcast;
    private boolean mIsNoStart;

    private boolean mXmppThreadFlag;

    private Handler mHandler;
    private Thread mThread;
    private Thread mXmppThread;

    private boolean mLoginIMCallbackReceived = false;

    BroadcastReceiver broadcastReceiver;


    private void loginAndJoinIM() {
        // Cleared first, so the pending 1020 timeout can tell whether either callback has answered
        // this login.
        mLoginIMCallbackReceived = false;
        // 1020: login timeout check
        mHandler.removeMessages(1020);
        mHandler.sendEmptyMessageDelayed(1020, 15000);
        LoginBusiness.loginIm(mQqIMId, mImToken, new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                // Both callbacks cancel the 15 s timeout, so it fires only if the SDK never
                // answers.
                mLoginIMCallbackReceived = true;
                mHandler.removeMessages(1020);
                Log.e("ddd", "onError:" + error);
                isJoinIM = false;
                Message message = mHandler.obtainMessage(1016);
                // Retries via message 1016 after 5 s, the same path a failed group join takes in
                // loginIMRoom.
                mHandler.sendMessageDelayed(message, 5000);
            }

            @Override
            public void onSuccess(String s) {
                mLoginIMCallbackReceived = true;
                mHandler.removeMessages(1020);
                Log.e("ddd", "onSuccess");
                isJoinIM = true;
                IMManagerPresenter.setMyNick(mLoginUser.getNickName(), new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.e("ddd", "mLoginUser.getNickName():" + mLoginUser.getNickName());
                    }
                });
                // 20 is the retry limit handed down to retryJoinGroup.
                tryJoinGroup(20);
            }
        });
    }

    private void loginIMRoom() {
        IMManagerPresenter.applyJoinGroup(mRoomId, "", new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                Log.e("ddd", "applyJoinGroup_onError:" + error);
                mIsJoinMuc = false;
                Message message = mHandler.obtainMessage(1016);
                mHandler.sendMessageDelayed(message, 5000);
            }

            @Override
            public void onSuccess(String s) {
                Log.e("ddd", "applyJoinGroup_onSuccess");
                mIsJoinMuc = true;
                // The sync player needs the room id before it can send to the room.
                synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), mRoomId);
                updateMember();

                // The communication fragment is filled only when both the room id and the message
                // list exist; the full-screen chat view below is set regardless.
                if (mComunicationFragment != null && mRoomId != null && mChatMessages != null) {
                    mComunicationFragment.setFragmentData(mRoomId, mChatMessages);
                }
                mFullScreenChatContentView.setToUserId(mRoomId);
                mFullScreenChatContentView.setData(mChatMessages);
                mFullScreenChatContentView.setLoginUserInfo(mLoginUser.getUserId(), mLoginUser.getNickName());
                loadChatMessages(true);
            }
        });
    }

    private void makePushMsgRead() {
        // 1032 selects unread push messages of that type for the logged-in user; only those whose
        // liveId equals the current live are marked read.
        List<PushMessage> pushMessages = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(1032, mLoginUser.getUserId());
        if (pushMessages != null && pushMessages.size() > 0) {
            for (int i = 0; i < pushMessages.size(); i++) {
                if (parseMsgToJson(pushMessages.get(i).getContent())) {
                    try {
                        String liveId = mPushJson.getString("liveId");
                        if (!TextUtils.isEmpty(liveId)) {
                            if (liveId.equals(mCurLiveId)) {
                                // mark this push message as read and decrease the unread count
                                Message message = new Message();
                                message.what = 2;
                                message.obj = String.valueOf(pushMessages.get(i).getMessageId());
                                // what 2 with the message id marks that push message as read; the
                                // local unread count is decremented but never below zero.
                                MyApplication.getHandlerMessafeUtil().sendMessage(message);
                                int messageNum = MyApplication.getHandlerMessafeUtil().getMyMessageNum();
                                if (messageNum > 0) {
                                    messageNum--;
                                }
                                MyApplication.getHandlerMessafeUtil().setMyMessageNum(messageNum);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Same steps as a successful applyJoinGroup in loginIMRoom, and it also resets the join retry
     * count.
     */
    private void onJoinGroupSuccess() {
        mJoinGroupRetryCount = 0;
        mIsJoinMuc = true;
        synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), mRoomId);
        updateMember();

        if (mComunicationFragment != null && mRoomId != null && mChatMessages != null) {
            mComunicationFragment.setFragmentData(mRoomId, mChatMessages);
        }
        mFullScreenChatContentView.setToUserId(mRoomId);
        mFullScreenChatContentView.setData(mChatMessages);
        mFullScreenChatContentView.setLoginUserInfo(mLoginUser.getUserId(), mLoginUser.getNickName());
        loadChatMessages(true);
    }

    /**
     * Stores the parsed object in mPushJson rather than returning it. Returns false for empty or
     * invalid content, leaving mPushJson as it was.
     */
    private boolean parseMsgToJson(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            mPushJson = new JSONObject(content);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gives up once mJoinGroupRetryCount reaches maxRetry; otherwise schedules tryJoinGroup again
     * after a delay chosen by errorCode: 10009 waits 3 s, 10000 waits 5 s, anything else 10 s. The
     * count goes back to 0 only in onJoinGroupSuccess.
     */
    private void retryJoinGroup(final int maxRetry, int errorCode) {
        if (mJoinGroupRetryCount < maxRetry) {
            // the retry delay depends on the error code
            long delay;
            if (errorCode == 10009) {
                delay = 3000;
            } else if (errorCode == 10000) {
                delay = 5000;
            } else {
                delay = 10000;
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryJoinGroup(maxRetry);
                }
            }, delay);
        } else {
            Log.e("ddd", "tryJoinGroup exhausted " + maxRetry + " attempts, giving up");
            // With retries used up, the chat room counts as not joined and the user is told
            // through the failure dialog.
            mIsJoinMuc = false;
            showLiveFailedDialog();
        }
    }

    private void showLiveFailedDialog() {
        // A dialog shown from a finishing activity can fail to attach to its window.
        if (isFinishing()) {
            return;
        }
        InfoDialog dialog = new InfoDialog(LiveRoomActivity.this, getResources().getString(R.string.living_xmpp_error), "确定");
        // Dialog clicks come back to this activity as its InfoDialog.OnClickListener.
        dialog.setListener(this);
        dialog.showDialog();
    }

    private void releaseActivity() {
        MyApplication.getInstance().removeOneAcitityJA(mCurLiveId, "liveId");
        // Status 0 is broadcast for a live that never started once its rest time has run out, and
        // 1 otherwise; mIsHaveBroadcast keeps either from being sent twice.
        if (mIsNoStart) {
            if (mLectureRestTime <= 0 && !mIsHaveBroadcast) {
                LectureBroadcast.broadcastUpdateUi(MyApplication.getInstance(), mLecturePosition, mLectureId, 0, mTeacherIsExist);
            }
        } else {
            if (!mIsHaveBroadcast) {
                LectureBroadcast.broadcastUpdateUi(MyApplication.getInstance(), mLecturePosition, mLectureId, 1, mTeacherIsExist);
            }
        }
        // Each loop flag is cleared before the interrupt so the thread exits instead of looping
        // again.
        mThreadFlag = false;
        mThread.interrupt();
        mThread = null;
        mXmppThreadFlag = false;
        mXmppThread.interrupt();
        mXmppThread = null;
        // Drops every pending message and posted runnable, including join retries and the login
        // timeout, so none runs after release.
        mHandler.removeCallbacksAndMessages(null);
        unbindResDownloadService();
        stopTimer();
        clearNoOperationMsg();
        clearCountdownMsg();
        clearNEQueueCheckMsg();
        synPlay.suspendCurrentTask();
        MyApplication.getInstance().unregisterNetWorkObserver(this);
        if (mNEVideoView != null) {
            mNEVideoView.destroy();
        }
        if (mMediaPlayer != null) {
            // The player is reset, released, then nulled so later checks see it as gone.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (synPlay != null) {
            synPlay.release();
        }
    }

    private void sendResDownloadCheckMsg() {
        // 1111 and 1003 are each re-queued one second later; the handler drives these checks by
        // repeated single messages.
        Message countDownMsg = mHandler.obtainMessage(1111);
        mHandler.sendMessageDelayed(countDownMsg, 1000);
    }

    private void sendCountdownMsg() {
        Message countDownMsg = mHandler.obtainMessage(1003);
        mHandler.sendMessageDelayed(countDownMsg, 1000);
    }

    private void sendNEQueueCheckMsg() {
        Message countDownMsg = mHandler.obtainMessage(1014);
        mHandler.sendMessageDelayed(countDownMsg, SAMPLING_PERIOD_T);
    }

    private void setListener() {
    }

    private void selectSourceState() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        StringJsonObjectRequest<SelectSourceBean> selectSourceStateRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SELECT_SOURCE_STATE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, new StringJsonObjectRequest.Listener<SelectSourceBean>() {
            @Override
            public void onResponse(ObjectResult<SelectSourceBean> response) {
                if (!Result.defaultParser(LiveRoomActivity.this, response, true)) {
                    return;
                }
                if (response.getData() != null) {
                    showLectureResource(response.getData().getSourceid(), response.getData().getSourcepage());
                }

            }
        }, SelectSourceBean.class, params);

        addDefaultRequest(selectSourceStateRequest);
    }

    private void showLectureResource(int sourceId, int sourcePage) {
        int order = getSourceOrder(sourceId);
        // getSourceOrder gives -1 for an unknown source id.
        if (order == -1) {
            // unknown source: fall back to the first page of the first source, if any
            if (mSourceList != null && mSourceList.size() > 0) {
                order = 0;
                sourcePage = 1;
            } else {
                mQuestionDetails.setVisibility(View.GONE);
                synPlay.selectView(null);
                Log.e("MSG_COUNT_DOWN：", "   selectView(null)  ");
                return;
            }
        }
        mQuestionDetails.setVisibility(View.GONE);
        Map<String, String> lectureUrl = synPlay.getLectureResourceUrl(order, sourcePage);
        String fileSubPath = null;
        // A null map leaves fileSubPath null, which selectView receives just as in the no-source
        // case.
        if (lectureUrl != null) {
            fileSubPath = lectureUrl.get("resSubPath");
        }
        Log.e("MSG_COUNT_DOWN fileSubPath1：", String.valueOf(fileSubPath));
        synPlay.selectView(fileSubPath);
    }

    private void setLikeState() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("isLike", "1");
        params.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Boolean> likeLiveRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LIKE_LIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Cleared in both callbacks so a new like can be sent after either outcome.
                isLikeBeing = false;
                ToastUtil.showToast(mContext, R.string.like_failed);
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                isLikeBeing = false;
                if (!Result.defaultParser(LiveRoomActivity.this.mContext, response, true)) {
                    return;
                }
                synPlay.sendLikeMsg();
                mLikeFlag = 1;
                Drawable mLikeDrawable = getResources().getDrawable(R.drawable.live_like_press);
                // The count rises by one only after the server accepts the like, e.g. 41 becomes
                // 42 in both the page and the action bar.
                mPraiseNum += 1;
                mLikeNumTv.setText(String.valueOf(mPraiseNum));
                mActionBarLikeNumTv.setText(String.valueOf(mPraiseNum));
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's minimum size first; both views share this one drawable.
                mLikeDrawable.setBounds(0, 0, mLikeDrawable.getMinimumWidth(), mLikeDrawable.getMinimumHeight());
                mLikeNumTv.setCompoundDrawables(mLikeDrawable, null, null, null);
                mActionBarLikeNumTv.setCompoundDrawables(mLikeDrawable, null, null, null);
            }
        }, Boolean.class, params);
        addShortRequest(likeLiveRequest);
    }

    private void setQuestion(LectureQuestion question) {
        String questionTitle = question.getTitle();
        String questionContent = question.getContent();
        String asker = question.getUsername();
        String askerId = String.valueOf(question.getUserId());
        Long askTime = question.getAsktime();

        mQuestionDetails.bindImgFullControl(mFullIV);
        mQuestionDetails.setVisibility(View.VISIBLE);
        // Video views are hidden and playback stopped so the question fills the area.
        mNEVideoView.setVisibility(View.GONE);
        mPhotoIV.setVisibility(View.GONE);
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        mVideoView.setVisibility(View.GONE);
        mQuestionDetails.setQuestionInitiatorAvatar(askerId);
        mQuestionDetails.setQuestionTitle(questionTitle);
        mQuestionDetails.setQuestionInitiatorName(asker);
        mQuestionDetails.setQuestionPoseTime(askTime);
        mQuestionDetails.setQuestionInfo(questionContent);
        // Without image URLs the image row is left untouched.
        if (question.getImgurl() != null) {
            List<String> imgList = question.getImgurl();
            mQuestionDetails.setQuestionImgLL(imgList);
        }
    }

    private void setQuitLive(final boolean isFinish) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        // An ended live reports 0 learning seconds; otherwise the counted seconds are sent.
        if (isLiveEnd) {
            params.put("learningTime", "0");
        } else {
            params.put("learningTime", String.valueOf(seconds));
            Log.i("aaa", "live.quitelive:" + seconds);
        }
        StringJsonObjectRequest<Boolean> setQuitLiveRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().QUIT_LIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isExiting = false;
                // keep the learning time locally so it can be reported later
                if (isLiveEnd) {
                    mUserEventState.setLearningTime(0);
                } else {
                    mUserEventState.setLearningTime(seconds);
                }
                UserEventDao.getInstance().save(mUserEventState);
                // The activity finishes only after the request answers, on either path.
                if (isFinish) {
                    finish();
                }
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                isExiting = false;
                if (!Result.defaultParser(mContext, response, true)) {
                    if (isLiveEnd) {
                        mUserEventState.setLearningTime(0);
                    } else {
                        mUserEventState.setLearningTime(seconds);
                    }
                    UserEventDao.getInstance().save(mUserEventState);
                } else {
                    UserEventDao.getInstance().delete(mUserEventState);
                }
                if (isFinish) {
                    finish();
                }
            }
        }, Boolean.class, params);
        addShortRequest(setQuitLiveRequest);
    }

    /**
     * States 1, 2, 4 and 5 show a banner text; any other value leaves the banner unchanged.
     */
    private void showNetworkRemind(int state) {
        if (state == 2) {
            mNetworkRemindTV.setText(R.string.live_connecting);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            mNetworkRemindTV.setText(R.string.network_remind);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        } else if (state == 5) {
            mNetworkRemindTV.setText(R.string.live_long_delay);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        } else if (state == 4) {
            mNetworkRemindTV.setText(R.string.weakly_connected);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
            if (mIsVideo) {
                // Message 2001 is queued 30 s after a weak-connection notice, only while a video
                // is shown.
                mHandler.sendEmptyMessageDelayed(2001, 30000);
            }
        }
    }

    /**
     * Returns 1 when the message goes to mOperateChatMsgList and 0 otherwise. Whenever sendTime is
     * below mCallBackTime, the head of mAllChatMsgList is removed, so that list must not be empty
     * then. Example with mCallBackTime 100: sendTime 50 is added and returns 1; sendTime -150 is
     * added only when isTelLine is set; sendTime 120 changes nothing and returns 0.
     */
    private int returnFirstAdd(long sendTime, IMMessgeBean chatMessage) {
        int returnValue = 0;
        if (sendTime < mCallBackTime) {
            returnValue = 1;
            if (sendTime < -mCallBackTime) {
                if (isTelLine) {
                    mOperateChatMsgList.add(chatMessage);
                    returnValue = 1;
                } else {
                    returnValue = 0;
                }
                mAllChatMsgList.remove(0);
            } else {
                mOperateChatMsgList.add(chatMessage);
                mAllChatMsgList.remove(0);
                returnValue = 1;
            }
        }
        return returnValue;
    }

}
