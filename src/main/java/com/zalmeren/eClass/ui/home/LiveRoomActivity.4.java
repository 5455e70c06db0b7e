package com.zalmeren.eClass.ui.home;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.bean.message.LiveInfo;
import com.zalmeren.eClass.bean.message.SharedJumpInfo;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.ZGCommentBottomView;
import com.zalmeren.eClass.view.media.NEVideoView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LiveRoomActivity extends BaseActivity implements View.OnClickListener, LandscapeChatContentView.MessageEventListener,
        ZGCommentBottomView.CommentBottomListener, NetWorkObservable.NetWorkObserver, NELivePlayer.OnCompletionListener,
        NELivePlayer.OnErrorListener, NELivePlayer.OnInfoListener, NELivePlayer.OnPreparedListener,
        LectureDetailFragment.SignupStateChangeListener, LectureQuestionsFragment.QuestionChangeListener,
        QuestionDetails.QuestionClickListener, LectureDownloadController.onLectureDownloadControllerListener,
        InfoDialog.OnClickListener {

    private LinearLayout mBufferingLl;
    private TextView mPersonNumTv;
    private TextView mLikeNumTv;
    private LinearLayout mGiveLl;
    private ImageView mPhotoIV;
    private TextView mActionBarPersonNumTv;
    private TextView mActionBarLikeNumTv;
    private TextView mActionBarTitleTV;
    private DownloadSourceService mDownloadService;

    private long mLiveStartTime;

    private NEVideoView mNEVideoView;
    private String mVideoUrl;

    LectureDetailFragment mDetailFragment;
    TestWebDialog testWebDialog;

    private boolean mIsVideo;
    private String mCurLiveId;
    private boolean mIsUpdateMember;
    private String mRtmpPullUrl;
    private String mQqIMId;

    private String mRoomId;

    private int mCircleId;
    private String mLectureTitle;
    private int mLecturePosition;
    private int mJoinCircleFlag;

    private long mNeedShowQuestionId;
    private int mNeedShowSourceId;
    private int mNeedShowPageNum;
    private String mExamId;
    private long mLectureRestTime;
    private String mLectureId;
    private int mTeacherUserId;
    private String mTeacherName;
    private String mLectureDesc;
    private String mLectureCoverUrl;
    private int mSignupFlag;
    private double mPrice;
    private double mPromotionPrice;
    private long mGoodsId;
    private int mLectureState;
    private String mImToken;
    private int mEventType;
    private int mLikeFlag;
    private int mPraiseNum;
    private int mPublicFlag;
    private int mPersonNum;
    private int mSearchFlag;
    private int mJoinNumber;
    private boolean isExiting;
    private boolean isShutUp;
    private boolean isLiveEnd;
    private boolean mIsNoStart;
    private boolean mTeacherIsExist;
    private boolean mIsTesting;
    private List<LectureSource> mSourceList;
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private IMMessgeBean mLastIMMsg;
    private List<IMMessgeBean> mOperateChatMsgList;
    private UserEventState mUserEventState;
    private boolean mIsNeedPlay;
    private SynchronizePlay synPlay;
    private Handler mHandler;

    /**
     * Fills title, description and cover from the share-jump endpoint. Nothing changes unless
     * parsing succeeds and data is present.
     */
    private void getLectureInfo() {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("lectureId", mLectureId);
        maps.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                SharedJumpInfo sharedJumpInfo = result.getData();
                if (success && sharedJumpInfo != null) {
                    mLectureTitle = sharedJumpInfo.getName();
                    mLectureDesc = sharedJumpInfo.getDescription();
                    mLectureCoverUrl = sharedJumpInfo.getUrl();

                    // The title is filled only while the action bar shows none, so an existing
                    // title is kept.
                    if (mActionBarTitleTV.getText().equals("")) {
                        mActionBarTitleTV.setText(mLectureTitle);
                    }
                    String url = StringUtils.getFullUrl(mLectureCoverUrl);
                    ImageLoader.getInstance().displayImage(url, mPhotoIV);
                    mPhotoIV.setVisibility(View.VISIBLE);

                }
            }
        }, SharedJumpInfo.class, maps));

    }

    private void getLectureResList() {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("access_token", mAccessToken);
        maps.put("lectureId", mLectureId);
        addDefaultRequest(new StringJsonArrayRequest<LectureSource>(MyApplication.getInstance().getConfig().LECTURE_SOURCE, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The buffering indicator is hidden on failure so it does not spin forever.
                mBufferingLl.setVisibility(View.GONE);
                ToastUtil.showToast(LiveRoomActivity.this, R.string.get_resources_fail);
            }
        }, new StringJsonArrayRequest.Listener<LectureSource>() {
            @Override
            public void onResponse(ArrayResult<LectureSource> result) {
                boolean suc = Result.defaultParser(LiveRoomActivity.this, result, true);
                if (suc) {
                    if (result.getData() != null) {
                        // The download worker is restarted, and a check message sent, only from
                        // thread states 3 or 4.
                        if (mDownloadService.getThreadState() == 3
                                || mDownloadService.getThreadState() == 4) {
                            mDownloadService.startWorkThread();
                            sendResDownloadCheckMsg();
                        }
                        // Each successful fetch replaces the list. When the data is null the old
                        // list stays, but the received message is still sent.
                        mSourceList = new ArrayList<>();
                        mSourceList.addAll(result.getData());
                        synPlay.setmStudentSourceList(mSourceList);
                    }
                    sendMsgLectureResListReceived();
                }
            }

        }, LectureSource.class, maps));
    }

    private void getLiveInfo() {
        final HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("access_token", mAccessToken);
        maps.put("liveId", mCurLiveId);
        maps.put("circleId", String.valueOf(mCircleId));
        maps.put("platformID", "2");
        addDefaultRequest(new StringJsonObjectRequest<LiveInfo>(MyApplication.getInstance().getConfig().LIVE_INFO_EX_URL, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The buffering indicator is hidden for the same reason as in getLectureResList.
                mBufferingLl.setVisibility(View.GONE);
                ToastUtil.showToast(LiveRoomActivity.this, R.string.get_resources_fail);
                Log.e("LiveRoomActivity getLiveInfo", error.getMessage(), error);

            }
        }, new StringJsonObjectRequest.Listener<LiveInfo>() {
            @Override
            public void onResponse(ObjectResult<LiveInfo> result) {
                boolean success = Result.defaultParser(LiveRoomActivity.this, result, true);
                // Any null nested object in the response, such as getExample() or
                // getLectureforLive(), lands in the catch below. That closes the room with the
                // living_not_exist toast.
                try {
                    if (success && result.getData() != null) {
                        // Only state 6 is handled here, and the rest of the response is still
                        // applied after setQuitLive(true).
                        switch (result.getData().getExample().getState()) {
                            case 6:
                                ToastUtil.showToast(mContext, "讲座已超时！");
                                LectureBroadcast.broadcastUpdateUi(LiveRoomActivity.this, mLecturePosition, mLectureId, 2, false);
                                setQuitLive(true);
                                break;
                        }
                        mDetailFragment.setLiveInfo(result.getData());
                        // 直播信息
                        mTeacherUserId = result.getData().getExample().getUserId();
                        mRtmpPullUrl = result.getData().getExample().getRtmpinurl();
                        Log.e("aaa" , "mRtmpPullUrl:" + mRtmpPullUrl);
                        mQqIMId = result.getData().getExample().getQqIMId();
                        mImToken = result.getData().getExample().getImToken();

                        mRoomId = result.getData().getExample().getRoomId();
                        mGoodsId = result.getData().getExample().getGoodsId();
                        mPrice = result.getData().getExample().getPrice();
                        mPromotionPrice = result.getData().getExample().getPromotionPrice();
                        if (mGoodsId > 0) {
                            mGiveLl.setVisibility(View.VISIBLE);
                        }
                        // The user counts as joined on join flag 1, on any positive goods id, or
                        // on a trade. This flag decides below whether question or test events and
                        // the resource list are loaded at all.
                        if (result.getData().getExample().getJoinFlag() == 1
                                || mGoodsId > 0
                                || result.getData().getExample().getIsTrade()) {
                            mJoinCircleFlag = 1;//已加入班级
                        } else {
                            mJoinCircleFlag = 0;
                        }

                        mSignupFlag = result.getData().getExample().getSignUpFlag();
                        // The raw rest time is divided by 1000 with truncation, so 65500 becomes
                        // 65. mIsNoStart below tests the raw value, so 500 still marks the lecture
                        // as not started even though the stored rest time is 0.
                        mLectureRestTime = result.getData().getExample().getRestTime()/1000;
                        if (result.getData().getExample().getRestTime() > 0) {
                            mIsNoStart = true;
                        }

                        mLikeFlag = result.getData().getExample().getLikeFlag();
                        mPraiseNum = result.getData().getExample().getPraisepoint();
                        mPublicFlag = result.getData().getExample().getPublicFlag();
                        mSearchFlag = result.getData().getExample().getSearchFlag();
                        mLikeNumTv.setText(String.valueOf(mPraiseNum));
                        mPersonNum = result.getData().getExample().getMemberNum();
                        // The member count never shows below 1, here or when it is decremented in
                        // handleChatMsg.
                        if (mPersonNum < 1) {
                            mPersonNum = 1;
                        }
                        mPersonNumTv.setText(String.valueOf(mPersonNum));
                        mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                        mActionBarLikeNumTv.setText(String.valueOf(mPraiseNum));
                        mJoinNumber = (int) result.getData().getExample().getJoinNum();
                        mTeacherName = result.getData().getLectureforLive().getUsername();

                        mLiveStartTime = result.getData().getExample().getStartTime();
                        mCircleList = result.getData().getCircleList();

                        //初次进入直播间禁言判断
                        isShutUp = result.getData().getExample().isForbidChat();
                        if (isShutUp) {
                            changeViewOpenChat(isShutUp);
                        }

                        Drawable drawable;
                        if (mLikeFlag == 0) {
                            drawable = getResources().getDrawable(R.drawable.live_like_normal);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.live_like_press);
                        }
                        // setCompoundDrawables draws using the drawable's current bounds, so
                        // without them the icon stays invisible. The same drawable instance is
                        // shared by both like counters.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//要加这一句才有效果
                        mLikeNumTv.setCompoundDrawables(drawable, null, null, null);
                        mActionBarLikeNumTv.setCompoundDrawables(drawable, null, null, null);
                        mEventType = result.getData().getExample().getEventType();
                        mNeedShowSourceId = result.getData().getExample().getSourceId();
                        mNeedShowPageNum = result.getData().getExample().getSourcepage();

                        mTeacherIsExist = result.getData().isTeacherExist();
                        mLectureState = result.getData().getExample().getState();
                        // Video mode needs an external URL, or live style 2 together with an RTMP
                        // URL. The RTMP URL wins when both exist, and it replaces mRtmpPullUrl.
                        // Playback starts here only in state 2.
                        if (!TextUtils.isEmpty(result.getData().getExample().getExternalLivingUrl())
                                || (result.getData().getExample().getLiveStyle() == 2
                                && !TextUtils.isEmpty(result.getData().getExample().getRtmpinurl()))) {
                            // 真假直播

                            mIsVideo = true;
                            if (!TextUtils.isEmpty(result.getData().getExample().getRtmpinurl())) {
                                mVideoUrl = result.getData().getExample().getRtmpinurl();
                            }else {
                                mVideoUrl = result.getData().getExample().getExternalLivingUrl();
                            }
                            mRtmpPullUrl = mVideoUrl;
                            if (mLectureState == 2) {
                                startVideoLive();
                            }
                            // synPlay receives the video view only when the lecture is in video
                            // mode.
                            synPlay.setOnlyVideo(mNEVideoView, mIsVideo);
                        }
                        if (mJoinCircleFlag == 1) {
                            if (mEventType == 1) { //问答题
                                mNeedShowQuestionId = result.getData().getExample().getEventId();
                                getCurrentQuestion(result.getData().getExample().getEventId());
                            } else if (mEventType == 2) {
                                showOtherImg(true, 1);
                            } else if (mEventType == 3) {
                                // The event id is kept as a string for the test URL, and
                                // mIsTesting is set before the test data is requested.
                                mExamId = String.valueOf(result.getData().getExample().getEventId());
                                mIsTesting = true;
                                getCurrenTestData();
                            }
                            // In video mode the lecture resource list is never fetched.
                            if (!mIsVideo) {
                                getLectureResList();
                            }
                        }
                        // In states 2 and 3 an absent teacher shows the second placeholder image.
                        if (mLectureState == 2 || mLectureState == 3) {
                            if (!mTeacherIsExist) {
                                showOtherImg(true, 2);
                            }
                        }
                        sendMsgLiveInfoReceived();
                    } else {
                        // A failed response closes the room only when the result code is 0; other
                        // codes leave it open.
                        if (result.getResultCode() == 0) {
                            LiveRoomActivity.this.finish();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    LiveRoomActivity.this.finish();
                    ToastUtil.showToast(mContext, getString(R.string.living_not_exist));
                }
            }
        }, LiveInfo.class, maps));
    }

    /**
     * A null payload is ignored; otherwise the JSON is parsed into a LectureQuestion.
     */
    private void getQuestion(String message) {
        if (message == null) {
            return;
        }
        LectureQuestion question = new Gson().fromJson(message, LectureQuestion.class);
        setQuestion(question);
    }

    /**
     * getRealMetrics needs API 17. The same DisplayMetrics object is reused, so the usable height
     * must be read before getRealMetrics overwrites it. For example, real 1920 minus usable 1794
     * gives 126; equal heights give 0.
     */
    @TargetApi(17)
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * A null exam id is ignored. Any open test dialog has its handler removed and is dismissed
     * first, so only one stays on screen.
     */
    private void getTest(String examId) {
        if (examId == null) {
            return;
        }
        mExamId = examId;
        if (testWebDialog != null) {
            testWebDialog.removeHandler();
            testWebDialog.dimiss();
        }
        testWebDialog = new TestWebDialog(this);
        // With exam 12, user 34 and a non-observer, this ends in
        // "?examId=12&userId=34&appId=1&userName=<name>&observerFlag=0".
        String url = MyApplication.getInstance().getConfig().TEST_URL + "?examId=" + mExamId + "&userId="
                + mLoginUser.getUserId() + "&appId=1&userName=" + getUserName() + "&observerFlag="
                + (mLoginUser.isObserverFlag() ? 1 : 0);
        testWebDialog.setContent(url, mExamId);
        testWebDialog.showDialog();
        getCurrenTestData();
    }

    /**
     * TextUtils.isEmpty covers null too, so the nickname is used when the name is null or empty.
     */
    private String getUserName() {
        if (TextUtils.isEmpty(mLoginUser.getName())) {
            return mLoginUser.getNickName();
        } else {
            return mLoginUser.getName();
        }
    }

    /**
     * The message is recorded as mLastIMMsg before dispatch. Commands act only when the sender id
     * equals the teacher id as a string, while the count decrement for 904 applies to any sender.
     */
    private void handleChatMsg(IMMessgeBean msg) {
        boolean isUpdate = false;
        long nextTime = 0L;
        mLastIMMsg = msg;

        switch (msg.getType()) {
            case 401:
                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    getCommand(msg.getContent());
                }
                break;
            case 402:
                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    getQuestion(msg.getContent());
                }
                break;
            case 406:
                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    getTest(msg.getContent());
                }
                break;
            case 407: //开始推流
                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    showOtherImg(true, 1);
                    changeVideoStatus(true);
                }
                break;
            case 408: //停止推流
                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    showOtherImg(false, 1);
                    // When streaming stops and playback isn't needed, the last known source page
                    // is shown instead.
                    if (mIsNeedPlay) {
                        changeVideoStatus(false);
                    }else {
                        showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                    }
                }
                break;
            case 405:
                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    stopTimer();
                    updateUserEventState(mUserEventState);
                    isLiveEnd = true;
                    final PointDialog pointDialog = new PointDialog(LiveRoomActivity.this);
                    pointDialog.setContent(mContext.getString(R.string.living_end_quit));
                    pointDialog.showDialog();
                    pointDialog.setListener(new PointDialog.OnClickListener() {
                        @Override
                        public void onCancelClick() {
                        }

                        @Override
                        public void onOkClick() {
                            // isExiting makes repeated OK taps run the exit only once. The
                            // leave-room message goes only from members who are not observers.
                            // Members are removed through deleteMember; everyone else quits
                            // directly.
                            if (!isExiting) {
                                isExiting = true;
                                if (mIsUpdateMember) {
                                    if (!mLoginUser.isObserverFlag()) {
                                        synPlay.sendLeaveRoom();
                                    }
                                }
                                if (mIsUpdateMember) {
                                    deleteMember();
                                } else {
                                    setQuitLive(true);
                                }
                            }
                        }
                    });
                    // The stream pauses as soon as the end dialog appears, whatever the user
                    // chooses.
                    videoStreamPause();
                }
                break;
            case 904: //直播人数减1
                mPersonNum = mPersonNum - 1;
                if (mPersonNum < 1) {
                    mPersonNum = 1;
                }
                mPersonNumTv.setText(String.valueOf(mPersonNum));
                mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));

                if (msg.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                    showOtherImg(true, 2);
                    // Cleared so that the teacher's departure message is not kept as the last
                    // message.
                    mLastIMMsg = null;
                }
                break;
            default:
                break;
        }

        // The head is removed even when it is the only entry.
        if (mOperateChatMsgList.size() > 0) {
            if (mOperateChatMsgList.size() > 1) {
                // Each call uses up the head of mOperateChatMsgList. When a second entry is
                // waiting, the next handler message is delayed by the gap between the two media
                // times. For example, 12000 and 15500 give a 3500 ms delay. With one or no entries
                // nothing is scheduled, so the chain stops.
                nextTime = mOperateChatMsgList.get(1).getMediaTime() - mOperateChatMsgList.get(0).getMediaTime();
                isUpdate = true;
            }
            mOperateChatMsgList.remove(0);
        }
        if (isUpdate) {
            mHandler.sendEmptyMessageDelayed(1017, nextTime);
        }
    }

}
