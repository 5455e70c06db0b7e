package com.zalmeren.eClass.ui.home;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.IM.IMManagerPresenter;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.db.dao.UserEventDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.ShutUpDialog;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.ZGCommentBottomView;
import com.zalmeren.eClass.view.media.NEVideoView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveRoomActivity extends BaseActivity
        implements View.OnClickListener, LandscapeChatContentView.MessageEventListener,
        ZGCommentBottomView.CommentBottomListener, NetWorkObservable.NetWorkObserver, NELivePlayer.OnCompletionListener,
        NELivePlayer.OnErrorListener, NELivePlayer.OnInfoListener,
        NELivePlayer.OnPreparedListener,LectureDetailFragment.SignupStateChangeListener,
        LectureQuestionsFragment.QuestionChangeListener, QuestionDetails.QuestionClickListener,
        LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {
    private List<LectureSource> mSourceList;
    private SynchronizePlay synPlay;
    private String mLectureCoverUrl;
    private boolean isShutUp;
    private int mCurrentLiveState; // 当前播放的直播状态
    private int mCurrentOrientation; // 当前的屏幕方向
    private ImageView mFullIV;// 横屏图片
    private int seconds; // 学习秒数
    private int mJoinNumber; // 参与人数
    private int mCircleId;
    private String mLectureId; // 课程id
    private String mCurLiveId;
    private String mRoomId; // 房间id
    private String mRtmpPullUrl;
    private String mLectureTitle;
    private Handler mHandler;
    private String mTeacherName;
    private int mTeacherUserId;
    private long mLiveStartTime; // 直播开始时间
    private QuestionDetails mQuestionDetails;
    private UserEventState mUserEventState;
    LectureDetailFragment mDetailFragment;
    LectureComunicationFragment mComunicationFragment;

    /**
     * Header
     */
    private LinearLayout mActionBarLL; // 标题栏
    private TextView mActionBarLikeNumTv;
    private ImageView mBreakImg; // 视频截断后显示的图片
    private LinearLayout mBufferingLl;

    /**
     * Direct Broadcast 直播
     */
    private boolean mIsPrepared;
    private NEVideoView mNEVideoView; // 流畅直播
    private boolean mHasInitNEVideoView;

    /**
     * Video Broadcast 视频直播
     */
    private boolean mIsVideo; // 是否是视频直播
    private boolean mIsNeedPause; // 是否需要暂停直播
    private ImageView mPhotoIV; // 点播图
    private MyVideoView mVideoView; // 点播

    private boolean mIsUpdateMember;
    private int mNeedShowSourceId;
    private int mNeedShowPageNum;

    /**
     * Footer
     */
    private TextView mLikeNumTv;
    private RelativeLayout mLikeRl;

    /**
     * 直播或点播后最后显示的界面
     */
    private int mShowType;// 1为午休，2为老师退出直播间
    private boolean mTeacherIsExist;

    private int mPraiseNum;
    private int mEventType;

    private LinearLayout mTestBackgroundLL;
    private EditText mSendContentEt;
    private boolean mHasMoreData;

    private List<IMMessgeBean> mChatMessages;
    private LandscapeChatContentView mFullScreenChatContentView; // 全屏后的聊天内容ListView

    private WxShareWindow mWxShareWindow;
    private String mCircleName;

    private boolean mIsHaveBroadcast;
    private long mLectureRestTime;
    private long mTestRestTime;
    private int mLecturePosition;
    private Timer mTimer;
    private Thread mThread;
    private int mJoinGroupRetryCount;
    private boolean mDownloadServiceBind;

    private List<RecordInfoResult.CircleListBean> mCircleList;
    private ServiceConnection mDownloadResServiceConnection;
    private boolean isDealStartMsg;

    /*
     * 根据Order获取SourceId
     */
    public int getSourceIdByOrder(int order) {
        // Returns -1 when the list is null, the order is out of range, or the entry is null.
        if (mSourceList == null || order >= mSourceList.size() || order < 0) {
            return -1;
        }

        LectureSource source = mSourceList.get(order);
        if (source == null) {
            return -1;
        } else {
            return source.getId();
        }
    }

    /**
     * Returns the index of the first entry with this id, or -1. Every entry is expected to be
     * non-null here.
     */
    public int getSourceOrder(int sourceId) {
        int order = -1;
        if (mSourceList == null) {
            return order;
        }

        for (int i = 0; i < mSourceList.size(); i++) {
            if(mSourceList.get(i).getId() == sourceId) {
                order = i;
                break;
            }
        }
        return order;
    }

    public void loadChatMessages(final boolean end) {
        // Runs after 1000 ms and refreshes only the chat view for the current orientation. Any
        // other orientation value does nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mComunicationFragment != null) {
                        mComunicationFragment.setChatMessages(mChatMessages);
                        mComunicationFragment.notifyChatContentView(end, mHasMoreData);
                    }
                } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mFullScreenChatContentView.notifyDataSetInvalidated(end);
                    mFullScreenChatContentView.headerRefreshingCompleted();
                    // With no older history left, pull-to-refresh is turned off.
                    if (!mHasMoreData) {
                        mFullScreenChatContentView.setNeedRefresh(false);
                    }
                }
            }
        }, 1000);
    }

    private void startLive() {
        // States 2 and 3 make this a no-op. The state is set to 2 before starting, so repeated
        // calls do nothing.
        if (mCurrentLiveState == 2 || mCurrentLiveState == 3) {
            return;
        }

        mCurrentLiveState = 2;
        mNEVideoView.setVideoPath(mRtmpPullUrl);
        mNEVideoView.requestFocus();
        mNEVideoView.start();
        Log.e("mjnCurrentRealTime", "mNEVideoView.start();");

        if (mThread != null && !mThread.isAlive()) {
            mThread.start();
        }

    }

    public boolean dealIMMessage(IMMessgeBean bean) {
        // The test background is hidden whenever no test time remains, whatever the message is.
        if (mTestRestTime == 0) {
            mTestBackgroundLL.setVisibility(View.GONE);
        }

        // 已收到开始直播消息但直播未在播放时，重新开始播放
        if (isDealStartMsg && mNEVideoView != null) {
            if (!mNEVideoView.isPlaying()) {
                Log.e("aaa", "isDealStartMsg");
                clearCountdownMsg();
                mLectureRestTime = 0;
                startVideoLive();
            }
        }

        int msgType = bean.getType();
        switch (msgType) {
            case 404:
                // The flag is set even when the sender is not the teacher. Only the rest of this
                // case is limited to the teacher.
                isDealStartMsg = true;
                String senderId = bean.getFromUserId();
                if (!senderId.equals(String.valueOf(mTeacherUserId))) { // 判断发送位消息的用户是不是老师
                    break;
                }

                // 隐藏老师不在直播间的提示图
                showOtherImg(false, 2);

                // 显示当前资源
                if (mBreakImg.getVisibility() == View.VISIBLE && mShowType == 1) {
                    showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                } else {
                    if (mEventType != 2
                            && mEventType != 3
                            && mEventType != 1) {
                        showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                    }
                }

                // 重新发送倒计时消息
                if (mDetailFragment != null && mDetailFragment.isSignUpBarShowed()) {
                    clearCountdownMsg();
                    mLectureRestTime = 0;
                    sendCountdownMsg();
                }

                if (mIsVideo) {
                    // 如果老师到了，直播当前页面，则需要重新播放
                    if (!mNEVideoView.isPlaying()) {
                        startVideoLive();
                    }
                    // The stream stays hidden while question details are open, so the question
                    // remains on top.
                    if (mQuestionDetails.getVisibility() == View.VISIBLE) {
                        mNEVideoView.setVisibility(View.GONE);
                    } else {
                        mNEVideoView.setVisibility(View.VISIBLE);
                    }
                    mPhotoIV.setVisibility(View.GONE);

                } else {
                    // The view is destroyed and rebuilt. mHasInitNEVideoView is cleared so
                    // initNELiveView builds it again, and the state is set to 1 so the guard in
                    // startLive lets playback begin.
                    if (mNEVideoView != null) {
                        mNEVideoView.destroy();
                        mHasInitNEVideoView = false;
                        initNELiveView();
                        mCurrentLiveState = 1;
                    }
                    startLive();
                }
                break;
            // 直播结束
            case 405:
                mIsHaveBroadcast = true;
                // 广播
                LectureBroadcast.broadcastUpdateUi(this, mLecturePosition, mLectureId,
                        2, false);
                addChatMessage(bean);
                break;
            case 401:
                addChatMessage(bean);
                break;
            // While muted, chat messages are dropped instead of stored, so they never appear
            // later.
            case 1:
            case 2:
                // 禁言时不展示该消息
                if (isShutUp) {
                    break;
                }
                mChatMessages.add(bean);
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mComunicationFragment != null) {
                        mComunicationFragment.notifyChatContentView();
                    }
                } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mFullScreenChatContentView.notifyDataSetInvalidated();
                }
                break;
            case 1000: {
                mPraiseNum++;
                mLikeNumTv.setText(String.valueOf(mPraiseNum));
                mActionBarLikeNumTv.setText(String.valueOf(mPraiseNum));
            }
            break;
            //上课人数增加
            case 904:
                changePersonNum(1, bean);
                break;
            //上课人数减少
            case 907:
                changePersonNum(0, bean);
                break;
            case 402:
                addChatMessage(bean);
                break;
            case 406:
                addChatMessage(bean);
                break;
            case 407:
                addChatMessage(bean);
                break;
            //老师禁你发言
            case 906: // 禁言
                isShutUp = true;
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Intent intent = new Intent();
                    intent.setAction(Constants.CLOSE_LIVE_ROOM_COVER);
                    sendBroadcast(intent);
                    // A non-empty draft asks for confirmation before the input is disabled. The
                    // confirm handler checks isShutUp again, because an unmute message may arrive
                    // while the dialog is open.
                    if (mSendContentEt.getText().toString().trim().length() > 0) {
                        ShutUpDialog mShutDialog = new ShutUpDialog(this);
                        mShutDialog.setListener(new ShutUpDialog.OnClickListener() {
                            @Override
                            public void onSureClick() {
                                if (isShutUp) {
                                    changeViewOpenChat(isShutUp);
                                }
                            }
                        });
                        mShutDialog.showDialog();
                    } else {
                        changeViewOpenChat(isShutUp);
                    }
                } else {
                    SystemUtil.hideSoftKeyborad(this);
                    // In portrait the fragment decides whether there is a draft. The confirm
                    // handler here does not check the flag again.
                    if (mComunicationFragment.isHasContent()) {
                        ShutUpDialog shutUpDialog = new ShutUpDialog(this);
                        shutUpDialog.setListener(new ShutUpDialog.OnClickListener() {
                            @Override
                            public void onSureClick() {
                                changeViewOpenChat(isShutUp);
                            }
                        });
                        shutUpDialog.showDialog();
                    } else {
                        changeViewOpenChat(isShutUp);
                    }
                }
                break;
            //禁言状态改变
            case 905:
                // 解除禁言
                boolean shutType = false;
                isShutUp = shutType;
                changeViewOpenChat(isShutUp);
                break;
            case 408:
                addChatMessage(bean);
                break;
            // Unknown types return false. Every handled type returns true.
            default://不做处理
                return false;
        }
        return true;
    }

    private void updateMember() {
        mIsUpdateMember = true;
        // Observers do not announce entering the room.
        if (!mLoginUser.isObserverFlag()) {
            synPlay.sendEnterRoom();
        }
        changePersonNum(0, null);
    }

    /**
     * retryCount is the limit passed in. mJoinGroupRetryCount is a field that grows with every
     * attempt, including earlier calls.
     */
    private void tryJoinGroup(final int retryCount) {
        // 记录加入群的尝试次数
        mJoinGroupRetryCount += 1;
        Log.e("ddd", "tryJoinGroup attempt " + mJoinGroupRetryCount + "/" + retryCount + " roomId=" + mRoomId);
        IMManagerPresenter.applyJoinGroup(mRoomId, "", new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                Log.e("ddd", "applyJoinGroup_onError:" + code + " " + error);
                // 错误码为1001时，通过 isJoinGroup 查询是否已在群中
                if (code == 1001) {
                    OpenIMClient.getInstance().groupManager.isJoinGroup(mRoomId, new OnBase<Boolean>() {
                        @Override
                        public void onError(int isCode, String isError) {
                            Log.e("ddd", "isJoinGroup_onError:" + isCode + " " + isError);
                            retryJoinGroup(retryCount, code);
                        }

                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            if (aBoolean != null && aBoolean) {
                                Log.e("ddd", "already in group, treating as success");
                                onJoinGroupSuccess();
                            } else {
                                retryJoinGroup(retryCount, code);
                            }
                        }
                    });
                } else {
                    retryJoinGroup(retryCount, code);
                }
            }

            @Override
            public void onSuccess(String s) {
                Log.e("ddd", "applyJoinGroup_onSuccess");
                onJoinGroupSuccess();
            }
        });
    }

    /**
     * Type 1 is the break image and type 2 means the teacher is away. Only type 2 changes
     * mTeacherIsExist. mShowType records the type whether the image is shown or hidden.
     */
    private void showOtherImg(boolean isShow, int type) {
        if (isShow) {
            if (type == 1) {
                mBreakImg.setImageResource(R.drawable.break_img);
            } else if (type == 2) {
                mBreakImg.setImageResource(R.drawable.teacher_not_in);
                mTeacherIsExist = false;
            }

            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }

            // In video mode only the break image is shown and the stream is hidden. For type 2 the
            // image is hidden and the stream keeps its visibility.
            if (mIsVideo) {
                if (type == 1) {
                    mBreakImg.setVisibility(View.VISIBLE);
                    mNEVideoView.setVisibility(View.GONE);
                } else {
                    mBreakImg.setVisibility(View.GONE);
                }
            } else {
                mBreakImg.setVisibility(View.VISIBLE);
            }
            mBufferingLl.setVisibility(View.GONE);

        } else {
            mBreakImg.setVisibility(View.GONE);
            if (type == 2) {
                mTeacherIsExist = true;
            }
        }

        mShowType = type;
    }

    private void showPortraitTopAndBottomLayout() {
        // The animation is set before the view becomes visible so it plays when shown.
        mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
        mActionBarLL.setVisibility(View.VISIBLE);

        mLikeRl.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        mLikeRl.setVisibility(View.VISIBLE);
    }

    /**
     * 问题的Details
     */
    private void showQuestion(LectureQuestion mLectureQuestion) {
        String questionInfo;
        String questionTitle;
        String questionInitiator;
        Long questionPoseTime;
        String questionInitiatorAvatar;
        List<String> questionImgs;
        // A null question returns before any view is hidden.
        if (mLectureQuestion == null) {
            return;
        } else {
            questionTitle = mLectureQuestion.getTitle();
            questionPoseTime = mLectureQuestion.getAsktime(); // 获取问题提出的时间
            questionInfo = mLectureQuestion.getContent();
            questionInitiator = mLectureQuestion.getUsername();
        }
        mQuestionDetails.bindImgFullControl(mFullIV);
        mQuestionDetails.setVisibility(View.VISIBLE);
        mNEVideoView.setVisibility(View.GONE);
        mPhotoIV.setVisibility(View.GONE);

        // On-demand playback is stopped, not paused, when a question is shown.
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }

        mVideoView.setVisibility(View.GONE);

        // The avatar is identified by the asker's user id.
        questionInitiatorAvatar = String.valueOf(mLectureQuestion.getUserId());

        mQuestionDetails.setQuestionInitiatorAvatar(questionInitiatorAvatar);
        mQuestionDetails.setQuestionTitle(questionTitle);
        mQuestionDetails.setQuestionInitiatorName(questionInitiator);
        mQuestionDetails.setQuestionPoseTime(questionPoseTime);
        mQuestionDetails.setQuestionInfo(questionInfo);

        // Images are set only when the list is non-null, so a question without images keeps the
        // previous image state.
        if (mLectureQuestion.getImgurl() != null) {
            questionImgs = mLectureQuestion.getImgurl();
            mQuestionDetails.setQuestionImgLL(questionImgs);
        }

        mBufferingLl.setVisibility(View.GONE);
    }

    private void showWxShareWindow(View parent) {
        // If no circle matches mCircleId, mCircleName keeps its earlier value, which may be null.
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
        mWxShareWindow.setShareData(mLectureTitle, mTeacherName, mJoinNumber, "-1",
                StringUtils.getFullUrl(mLectureCoverUrl), mLectureId, mCircleId,
                2, mLiveStartTime, mCircleName);
        mWxShareWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    private void startVideoLive() {
        // An empty URL leaves all views unchanged.
        if (TextUtils.isEmpty(mRtmpPullUrl)) {
            return;
        }

        // Cleared so videoStreamStart and videoStreamPause skip the player until it is prepared
        // again.
        mIsPrepared = false;

        try {
            mNEVideoView.setVideoURI(Uri.parse(mRtmpPullUrl));
        } catch (Exception e) {
            addLog("NE error:" + e.toString());
            e.printStackTrace();
        }

        mBufferingLl.setVisibility(View.VISIBLE);
        mNEVideoView.setVisibility(View.VISIBLE);
        mPhotoIV.setVisibility(View.GONE);
    }

    private void unbindResDownloadService() {
        if (mDownloadServiceBind) {
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    private void videoStreamStart() {
        if (mNEVideoView == null) {
            return;
        }

        // Before preparation only the flag changes. mIsNeedPause always records the latest
        // request.
        if (mIsPrepared) {
            mNEVideoView.start();
        }

        mIsNeedPause = false;
    }

    private void videoStreamPause() {
        if (mNEVideoView == null) {
            return;
        }

        if (mIsPrepared) {
            mNEVideoView.pause();
        }
        mIsNeedPause = true;
    }


    private void startTime() {
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                seconds++;
                // The count is saved locally every 30 ticks. 180 is a multiple of 30, so the full
                // 180 is stored just before it is reported.
                if (seconds % 30 == 0) {
                    // 存储在本地
                    mUserEventState.setLearningTime(seconds);
                    UserEventDao.getInstance().save(mUserEventState);
                }

                // Every 180 ticks the count is reported, zeroed and the timer rebuilt. The order
                // matters: updateUserEventState reads seconds while building its params, so it
                // must run before the reset. stopTimer must also run before startTime, because
                // startTime only schedules when mTimer is null.
                if (seconds == 3 * 60) {
                    updateUserEventState(mUserEventState);
                    seconds = 0;
                    stopTimer();
                    startTime();
                }
            }
        };

        // Schedules only when no timer exists, so a second call while running does not double the
        // count. The first tick comes after 1 s.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(task, 1 * 1000, 1 * 1000);  // 1s 调用1次任务
        }
    }

    private void updateUserEventState(final UserEventState userEventState) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("learningTime", String.valueOf(seconds));
        params.put("type", "0");
        Log.i("aaa", "live.updateUserEventState:" + seconds);
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().UPDATE_USER_EVENT_STATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        if (Result.defaultParser(mContext, result, true)) {
                            // After the server accepts the report, the local record is zeroed so
                            // the same seconds are not sent again. On a network error nothing
                            // changes, and the saved value stays.
                            userEventState.setLearningTime(0);
                            UserEventDao.getInstance().save(userEventState);
                        }
                    }
                }, Boolean.class, params));
    }

    /**
     * mTimer is always nulled so the next startTime can create a fresh Timer.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    private void stopOnlyVideo() {
        // Only video mode hides the stream here.
        if (mIsVideo) {
            mNEVideoView.setVisibility(View.GONE);
        }
    }
}
