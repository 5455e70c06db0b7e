package com.zalmeren.eClass.ui.home;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.IM.LoginBusiness;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.bean.message.TestDetailsBean;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.pay.OtherOrderActivity;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.ZGCommentBottomView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live room screen: plays the stream, keeps chat, slides, questions and tests in step with it, and
 * handles ordering and leaving the room.
 */
public class LiveRoomActivity extends BaseActivity implements View.OnClickListener,
        LandscapeChatContentView.MessageEventListener, ZGCommentBottomView.CommentBottomListener,
        NetWorkObservable.NetWorkObserver, NELivePlayer.OnCompletionListener, NELivePlayer.OnErrorListener,
        NELivePlayer.OnInfoListener, NELivePlayer.OnPreparedListener, LectureDetailFragment.SignupStateChangeListener,
        LectureQuestionsFragment.QuestionChangeListener, QuestionDetails.QuestionClickListener,
        LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {

    //对讲直播关键id
    private String mRoomId;
    private String mCurLiveId;
    private String mLectureId;
    private String mLectureCoverUrl;
    private String mLectureDesc;
    private String mLectureTitle;
    private String mLectureStartTime;

    private int mCircleId;


    private static final int CLEAR_COUNTDOWN_MESSAGE = 1003;

    private static final int CHECK_RESOURCE_DOWNLOAD_STATUS = 1111;

    private static final int UPDATE_TEST_STATISTICS = 1015;

    private static final int CHECK_NE_QUEUE_STATUS = 1014;

    //访问缓冲部分
    private LinearLayout mBufferingLl;
    private LinearLayout mActionBarLL;

    //底部互动聊天部分
    private ZGCommentBottomView mFullScreenBottomView;
    private FrameLayout mFlChatContent;

    private ImageView mPhotoIV;//显示PPT的imageView
    private ImageView mFullIV;//显示PPT全屏的imageView
    private TextView mPersonNumTv;//显示人数textView
    private TextView mActionBarPersonNumTv;//显示人数textView

    //直播回放部分
    private MyVideoView mVideoView;
    NELivePlayer mMediaPlayer;

    private String mLogInfo;

    /**
     * 0 means leaving closes the activity; any other value calls setQuitLive(true).
     */
    private int mJoinCircleFlag;

    //视频是否需要播放
    private boolean mIsNeedPlay;

    //媒体同步播放同步播放工具类（主要用于同步播放下载图片或者视频）
    private SynchronizePlay synPlay;

    /**
     * 延迟消息处理handler
     */
    private Handler mHandler;
    private QuestionDetails mQuestionDetails;//主要用于选择题的显示
    private String mFirstFlag;
    private long mTestRestTime;
    private LinearLayout mTestBackgroundLL;
    private TextView mTestPeople;
    private TextView mTestCountDown;
    private ImageView mTestBgIV;
    private String mExamId;
    private boolean mIsTesting;

    private List<IMMessgeBean> mOperateChatMsgList;
    private List<IMMessgeBean> mAllChatMsgList;

    private boolean mTeacherIsExist;

    /**
     * Chat messages held back until playback time reaches their media time.
     */
    private List<IMMessgeBean> mInsertChatMsgList;

    private boolean mIsAdding;
    //true : 只观看视频 false : 可交互
    private boolean mIsVideo;

    private int mShowType;

    /**
     * Kept at 1 or more when users leave.
     */
    private int mPersonNum;

    private int mTeacherUserId;

    //用于判断是注册状态还是答题状态
    private int mEventType;

    /**
     * -1 means no slide is waiting to be restored.
     */
    private int mNeedShowSourceId;
    private int mNeedShowPageNum;

    LectureComunicationFragment mComunicationFragment;
    private CircleInviteDialog mDialog;
    private boolean mDownloadServiceBind;
    private long mGoodsId;
    private int mLectureState;
    private double mPrice;
    private double mPromotionPrice;
    private List<String> mRoomUserIds;
    private boolean mIsCheckOrdering;
    private ServiceConnection mDownloadResServiceConnection;

    //添加聊天消息
    private void addChatMessage(IMMessgeBean bean) {
        if (mConfig.NetEasyTimeSyn == 0) {
            handleChatMsg(bean);
        } else {
            // Operator precedence groups this as (player present and time reached and at least
            // 300000) or (time at or below 0), so a message with no media time is always shown at
            // once, even with no player. Anything else waits in mInsertChatMsgList until playback
            // reaches it.
            if (mMediaPlayer != null && bean.getMediaTime() <= mMediaPlayer.getCurrentRealTime() && bean.getMediaTime() >= 300000
                    || bean.getMediaTime() <= 0) {
                handleChatMsg(bean);
            } else {
                mIsAdding = true;
                mInsertChatMsgList.add(bean);
            }
        }
    }


    //信息上传
    private void addLog(final String logInfo) {
        if (TextUtils.isEmpty(logInfo)) {
            return;
        }
        // Skip a log equal to the last one uploaded. mLogInfo changes only on success, so a failed
        // upload is sent again next time.
        if (TextUtils.isEmpty(mLogInfo) || !mLogInfo.equals(logInfo)) {
            HashMap<String, String> parms = new HashMap<>();
            parms.put("access_token", mAccessToken);
            parms.put("userId", mLoginUser.getUserId());
            parms.put("appVer", DeviceInfoUtil.getVersionName(mContext));
            parms.put("logInfo", logInfo);

            addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ADD_LOG,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showErrorData(LiveRoomActivity.this);
                            Log.i("aaa", "onErrorResponse");
                        }
                    }, new StringJsonObjectRequest.Listener<String>() {
                @Override
                public void onResponse(ObjectResult<String> result) {
                    if (Result.defaultParser(LiveRoomActivity.this, result, true)) {
                        mLogInfo = logInfo;
                    }
                }
            }, String.class, parms));
        }
    }

    //绑定下载服务
    private void bindResDownloadService() {
        if (!mDownloadServiceBind) {
            Intent intent = new Intent().setClass(mContext, DownloadSourceService.class);
            // bindService returns whether the bind was made, so a failed bind is retried on the
            // next call and a successful one is never repeated.
            mDownloadServiceBind = mContext.bindService(intent,
                    mDownloadResServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    //改变横屏聊天View的显示状态
    private void changeLandscapeChatContentLayout(boolean chatIsShow) {
        // INVISIBLE counts as shown. Returning early avoids replaying the animation when the state
        // would not change.
        boolean isShow = mFlChatContent.getVisibility() != View.GONE;
        //当前显示状态等于目的显示状态
        if (isShow == chatIsShow) {
            return;
        }
        if (chatIsShow) {
            mFlChatContent.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
            mFlChatContent.setVisibility(View.VISIBLE);
        } else {
            mFlChatContent.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mFlChatContent.setVisibility(View.GONE);
        }
    }

    //改变横屏顶部和底部布局的显示和隐藏状态
    private void changeLandscapeTopAndBottomLayout() {
        // Top and bottom bars toggle only while the landscape chat panel is hidden.
        boolean isShow = mFlChatContent.getVisibility() != View.GONE;
        if (isShow) {
            return;
        }
        if (mActionBarLL.getVisibility() != View.GONE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            mActionBarLL.setVisibility(View.GONE);
            mFullScreenBottomView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mFullScreenBottomView.setVisibility(View.GONE);
        } else {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
            mActionBarLL.setVisibility(View.VISIBLE);
            mFullScreenBottomView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
            mFullScreenBottomView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 改变在线人数
     *
     * @param eventCode  事件类型 0 进入聊天室  1 离开聊天室
     * @param chatMsgBean 聊天消息
     */
    private void changePersonNum(int eventCode, IMMessgeBean chatMsgBean) {
        if (eventCode == 0) {
            // A repeat join from an id already in the list returns before the count goes up. A
            // join with no bean or an empty sender id is counted but not tracked.
            if (chatMsgBean != null && !TextUtils.isEmpty(chatMsgBean.getFromUserId())) {
                if (mRoomUserIds.size() > 0) {
                    boolean exist = false;
                    for (int i = 0; i < mRoomUserIds.size(); i++) {
                        if (chatMsgBean.getFromUserId().equals(mRoomUserIds.get(i))) {
                            exist = true;
                        }
                    }
                    if (exist) {
                        return;
                    }
                    mRoomUserIds.add(chatMsgBean.getFromUserId());
                } else {
                    mRoomUserIds.add(chatMsgBean.getFromUserId());
                }

            }
            int personNum = ++mPersonNum;
            mActionBarPersonNumTv.setText(String.valueOf(personNum));
            mPersonNumTv.setText(String.valueOf(mPersonNum));

            if (chatMsgBean != null) {
                if (chatMsgBean.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    if (mShowType == 2) {
                        showOtherImg(false, 2);
                        // Restore the slide only when an event type is set or a pending source or
                        // page exists (-1 means none), and never in watch-only video mode.
                        if ((mEventType != 0 || mNeedShowSourceId != -1 || mNeedShowPageNum != -1) && !mIsVideo) {
                            showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                        }
                    }
                }
            }

        } else {
            if (chatMsgBean != null) {
                // The teacher leaving never changes the count. A media time of 0 wipes all three
                // chat lists before handling the message; any other time marks the teacher absent
                // and routes the message through the timing check.
                if (chatMsgBean.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    //清空当前所有的聊天内容
                    if (chatMsgBean.getMediaTime() == 0) {
                        mInsertChatMsgList.clear();
                        mAllChatMsgList.clear();
                        mOperateChatMsgList.clear();
                        handleChatMsg(chatMsgBean);
                    } else {
                        mTeacherIsExist = false;
                        addChatMessage(chatMsgBean);
                    }
                    return;
                }
            }
            // Only the first matching id is removed.
            if (mRoomUserIds.size() > 0) {
                for (int i = 0; i < mRoomUserIds.size(); i++) {
                    if (chatMsgBean.getFromUserId().equals(mRoomUserIds.get(i))) {
                        mRoomUserIds.remove(mRoomUserIds.get(i));
                        break;
                    }
                }
            }
            // The count never drops below 1. For example, 1 falls to 0 and is clamped back to 1. A
            // leave whose id is not in mRoomUserIds is still counted.
            int personNum = --mPersonNum;
            if (personNum < 1) {
                personNum = 1;
            }
            mPersonNum = personNum;
            mPersonNumTv.setText(String.valueOf(mPersonNum));
            mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
        }

    }

    //改变竖屏的title和内容聊天View布局
    private void changePortraitTopAndBottomLayout() {
        if (mActionBarLL.getVisibility() != View.GONE) {
            hidePortraitTopAndBottomLayout();
        } else {
            showPortraitTopAndBottomLayout();
        }
    }

    /**
     * 改变网易云直播状态
     *
     * @param status 状态，true 为停止 false 为播放
     */
    private void changeVideoStatus(boolean status) {
        // mIsNeedPlay records that this method did the pausing, so a later resume only restarts
        // video it paused itself, not video the user stopped.
        if (mVideoView.isPlaying() && status) {
            mIsNeedPlay = true;
            mVideoView.pause();
            mVideoView.manualPause(true);
        } else if (mIsNeedPlay && !status) {
            mVideoView.start();
            mIsNeedPlay = false;
            mVideoView.manualPause(false);
        }
    }

    /**
     * 选择显示聊天布局
     */
    private void changeViewOpenChat(boolean isVideo) {
        if (isVideo) {
            mComunicationFragment.changeChatView(true);
            mFullScreenBottomView.changeChatView(true);
        } else {
            mComunicationFragment.changeChatView(false);
            mFullScreenBottomView.changeChatView(false);
        }
    }

    private boolean mIsSend;

    private String mOrderId;

    /**
     * 检查订单，已有订单时显示对话框，否则跳转订单页面
     */
    private void checkOrder(){
        // Only one order check at a time; both callbacks clear the flag.
        if (mIsCheckOrdering) {
            return;
        }
        mIsCheckOrdering = true;
        HashMap<String, String> parms = new HashMap<>();
        parms.put("access_token", mAccessToken);
        parms.put("itemId", mLectureId);
        parms.put("itemType", String.valueOf(1));
        parms.put("circleId", String.valueOf(mCircleId));
        parms.put("isGive", "1");
        mIsSend = true;
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_HAVE_ORDER
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(LiveRoomActivity.this);
                mIsCheckOrdering = false;
            }
        }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result) {
                // A parse failure or empty data also leads to the order page, not only "no order
                // found".
                if (Result.defaultParser(LiveRoomActivity.this, result, true) && result.getData() != null) {
                    mOrderId = result.getData().getOrderId();
                    mDialog.showDialog();
                } else {
                    Intent intent = new Intent(LiveRoomActivity.this, OtherOrderActivity.class);
                    intent.putExtra("logo", mLectureCoverUrl);
                    intent.putExtra("lectureId", mLectureId);

                    intent.putExtra("liveId", mCurLiveId);
                    intent.putExtra("name", mLectureTitle);
                    intent.putExtra("lectureDesc", mLectureDesc);
                    intent.putExtra("circleId", mCircleId);

                    intent.putExtra("startTime", mLectureStartTime);
                    intent.putExtra("state", 2);
                    intent.putExtra("goodsId", mGoodsId);
                    intent.putExtra("lectureState", mLectureState);
                    intent.putExtra("price", mPrice);
                    intent.putExtra("promotionPrice", mPromotionPrice);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                mIsCheckOrdering = false;
            }
        }, OrderDetail.class, parms));
    }



    //清除课程倒计时开始的消息
    private void clearCountdownMsg() {
        if (mHandler.hasMessages(CLEAR_COUNTDOWN_MESSAGE)) {
            mHandler.removeMessages(CLEAR_COUNTDOWN_MESSAGE);
        }
    }

    //清除网易排队消息
    private void clearNEQueueCheckMsg() {
        if (mHandler.hasMessages(CHECK_NE_QUEUE_STATUS)) {
            mHandler.removeMessages(CHECK_NE_QUEUE_STATUS);
        }
    }

    //清除没有操作状态的消息
    private void clearNoOperationMsg() {
        if (mHandler.hasMessages(1000)) {
            mHandler.removeMessages(1000);
        }
    }

    //清除下载资源检查消息
    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(CHECK_RESOURCE_DOWNLOAD_STATUS)) {
            mHandler.removeMessages(CHECK_RESOURCE_DOWNLOAD_STATUS);
        }

    }

    /**
     * 延迟发送没有操作状态清除消息
     */
    private void delaySendNoOperationMsg() {
        // Restarts the 5-second idle timer. Each call pushes the deadline back, and at most one
        // message 1000 is pending.
        if (mHandler.hasMessages(1000)) {
            mHandler.removeMessages(1000);
        }
        Message msg = mHandler.obtainMessage(1000);
        mHandler.sendMessageDelayed(msg, 5000L);
    }

    //删除成员：退出聊天群组并登出IM，之后退出直播间
    private void deleteMember() {
        // Logout is tried only after quitting the group succeeds. Every outcome ends the same way:
        // finish when mJoinCircleFlag is 0, otherwise setQuitLive(true).
        OpenIMClient.getInstance().groupManager.quitGroup(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                if (mJoinCircleFlag == 0) {
                    finish();
                } else {
                    setQuitLive(true);
                }
            }

            @Override
            public void onSuccess(String data) {
                LoginBusiness.logout(new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {
                        if (mJoinCircleFlag == 0) {
                            finish();
                        } else {
                            setQuitLive(true);
                        }

                    }

                    @Override
                    public void onSuccess(String data) {
                        if (mJoinCircleFlag == 0) {
                            finish();
                        } else {
                            setQuitLive(true);
                        }
                    }
                });

            }
        }, mRoomId);
    }

    /*****************************************************************************************
     *                                       对讲直播部分
     *****************************************************************************************/
    private void getCommand(String command) {

        if (command != null) {
            // The command is "order@page" with a 1-based order. For example, "3@5" selects index
            // 2, page 5. Text without '@' or with non-numeric parts throws here.
            int pageOrder = Integer.parseInt(command.split("@")[0]);
            int pageNum = Integer.parseInt(command.split("@")[1]);
            if (mFullIV.getVisibility() == View.VISIBLE) {
                mFullIV.setVisibility(View.GONE);
            }
            String resSource = null;
            Map<String, String> sourcePathMap = synPlay.getLectureResourceUrl(pageOrder - 1, pageNum);
            if (sourcePathMap != null) {
                resSource = sourcePathMap.get("resSubPath");

            }

            mQuestionDetails.setVisibility(View.GONE);
            synPlay.selectView(resSource);
            // Remember the shown slide so it can be restored when the teacher rejoins or a test
            // ends.
            mNeedShowSourceId = getSourceIdByOrder(pageOrder - 1);
            mNeedShowPageNum = pageNum;

        }
    }

    //获取当前实时测试数据
    private void getCurrenTestData() {

        HashMap<String, String> parms = new HashMap<>();
        parms.put("access_token", mAccessToken);
        parms.put("examId", mExamId);
        parms.put("firstFlag", mFirstFlag);
        parms.put("teacherFlag", "0");
        parms.put("liveId", mCurLiveId);
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().TEST_STATISTICS_INFO
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(mContext, R.string.get_test_statistics_fail);

                mFirstFlag = "0";
                if (mFirstFlag.equals("1") || mTestRestTime <= 0) {//第一次请求测试状态或者上一次的请求倒计时为0
                    mTestBackgroundLL.setVisibility(View.GONE);
                    mFirstFlag = "1";
                    mIsTesting = false;
                }
            }
        }, new StringJsonObjectRequest.Listener<TestDetailsBean>() {
            @Override
            public void onResponse(ObjectResult<TestDetailsBean> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    // The test counts as over only when a test is running, the duration has
                    // reached 0 and every joined user has submitted. The saved page is then
                    // restored and the polling message is cancelled.
                    if (mIsTesting && (result.getData().getExamDuration() <= 0 && result.getData().getJoinNum() == result.getData().getSubmitNum())) {//测试结束
                        mIsTesting = false;
                        showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                        mHandler.removeMessages(UPDATE_TEST_STATISTICS);

                    } else {
                        TestDetailsBean testDetailsBean = result.getData();
                        // The first response sets the countdown: the exam duration if a test is
                        // running, otherwise the total test time. It also starts the 1-second
                        // update cycle and shows the test panel in place of the slide.
                        if (mFirstFlag.equals("1")) {
                            mFirstFlag = "0";
                            if (mIsTesting) {
                                mTestRestTime = testDetailsBean.getExamDuration();
                            } else {
                                mTestRestTime = result.getData().getTestTotalTime();
                            }
                            TimeUtils timeUtils = new TimeUtils();
                            // 28800000 ms is 8 hours; it is subtracted from the remaining time
                            // before formatting. substring(3) then drops the first three
                            // characters of the formatted text.
                            String time = timeUtils.time_long_to_hms_str(mTestRestTime - 28800000);
                            mTestCountDown.setText(time.substring(3));
                            mPhotoIV.setVisibility(View.GONE);
                            mTestBgIV.setVisibility(View.VISIBLE);
                            mTestBackgroundLL.setVisibility(View.VISIBLE);

                            mHandler.sendEmptyMessageDelayed(UPDATE_TEST_STATISTICS, 1000);
                            stopOnlyVideo();

                        } else {
                            // After the countdown runs out, poll again every 5 seconds, passing
                            // submitted and joined counts in arg1 and arg2.
                            if (mTestRestTime <= 0) {
                                Message message = new Message();
                                message.what = UPDATE_TEST_STATISTICS;
                                message.arg1 = result.getData().getSubmitNum();
                                message.arg2 = result.getData().getJoinNum();
                                int time = 5000;
                                mHandler.sendMessageDelayed(message, time);
                            }
                        }
                        mTestPeople.setText(testDetailsBean.getSubmitNum() + "/" + testDetailsBean.getJoinNum());
                    }
                } else {
                    ToastUtil.showErrorNet(mContext);

                    // On a failed parse the panel is hidden and the first-request state restored
                    // only once the last countdown has reached 0.
                    mFirstFlag = "0";
                    if (mTestRestTime <= 0) {//上一次的请求倒计时为0
                        mTestBackgroundLL.setVisibility(View.GONE);
                        mFirstFlag = "1";
                    }

                }
            }
        }, TestDetailsBean.class, parms));
    }

    //获取当前问题
    private void getCurrentQuestion(long questionId) {

        HashMap<String, String> parms = new HashMap<>();
        parms.put("access_token", mAccessToken);
        parms.put("questionId", String.valueOf(questionId));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CURRENT_QUESTION_URL
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBufferingLl.setVisibility(View.GONE);
                ToastUtil.showToast(LiveRoomActivity.this,R.string.get_resources_fail);
            }
        }, new StringJsonObjectRequest.Listener<LectureQuestion>() {
            @Override
            public void onResponse(ObjectResult<LectureQuestion> result) {
                // A successful reply with no data is ignored without any message to the user.
                if (Result.defaultParser(LiveRoomActivity.this, result, true)) {
                    if (result.getData() != null) {
                        LectureQuestion lectureQuestion = result.getData();
                        showQuestion(lectureQuestion);
                    }
                }
            }
        }, LectureQuestion.class, parms));
    }
}
