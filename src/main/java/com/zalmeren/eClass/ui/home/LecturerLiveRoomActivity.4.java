package com.zalmeren.eClass.ui.home;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.message.LiveInfo;
import com.zalmeren.eClass.bean.message.TestDetailsBean;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.recording.RecordVoiceListener;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.media.NEVideoView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import java.util.HashMap;
import java.util.List;

/**
 * Lecturer side of a live room. It loads live info, the question list and test statistics, and
 * toggles the overlay views.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener, LandscapeChatContentView.MessageEventListener, lsMessageHandler, NetWorkObservable.NetWorkObserver, RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {
    private LinearLayout mBufferingLl;

    private NEVideoView mVideoNevv;
    private boolean mIsVideo;
    private String mVideoUrl;
    private boolean isOpenShutUp = true;// 默认开启禁言
    private LinearLayout mFloatingContentLayout;// 悬浮

    private boolean m_liveIsOpening = true;                    // 视频Live是否已经开启
    private TextView mActionBarPersonNumTv;
    private ImageView mOpenChatIv;// 是否禁止聊天
    private TextView mActionBarLikeNumTv;

    private boolean mIsNoStart;//是否没有开始

    private SynchronizePlay synPlay;// 同屏相关控制类

    private boolean mIsCloseLive = false;//直播课是否已关闭
    private boolean mIsNeedFinish;

    private String mQqIMId;
    private String mImToken;
    private String mRoomId;
    private String mCurLiveId;//点击直播课直播id
    private String mLectureId;// 讲座id
    private int mExamId = 0;
    private String mExamName;//测试标题
    private String mFirstFlag = "1";//是否第一次进入测试栏

    private int mPublicFlag;//是否公开
    private int mSearchFlag = 1;//是否可以搜索到(开放搜索)
    private int mJoinNumber = 0;//参与人数
    private int mPersonNum = 0;
    private long mLectureRestTime;
    private int mEventType;//当前事件类型
    private long mLastQuestionId = 0;
    private int mLastSourceId = 0;
    private int mLastPageNum = 0;
    private boolean mIsTesting;
    private boolean mIsReAnswer;
    private String mRtmpPushUrl;// 视频流地址
    private int mLecturePosition;
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private long mLiveStartTime;
    private long mTestTime;
    private MyListViewAdapter<LectureQuestion> mPoseAdapter;
    private List<LectureQuestion> mPoseList;
    private List<TestDetailsBean.ItemListBean> mTestStatisticItems;
    private TestStatisticsDetails mTestStatisticsRL;
    private Handler mHandler;

    /**
     * 获取直播课源信息
     */
    private void getLiveInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("platformID", "2");
        StringJsonObjectRequest<LiveInfo> liveInfoExJsonRequest = new StringJsonObjectRequest<LiveInfo>(MyApplication.getInstance().getConfig().LIVE_INFO_EX_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBufferingLl.setVisibility(View.GONE);
                // 获取接口 出现问题
                ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_fail);
                Log.e("getLiveInfo", error.getMessage(), error);
            }
        }, new StringJsonObjectRequest.Listener<LiveInfo>() {
            @Override
            public void onResponse(ObjectResult<LiveInfo> response) {
                boolean valid = Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                try {
                    if (valid && response.getData() != null) {


                        // The toast reports state 6 as a timed-out lecture. The list entry is
                        // updated, the live is marked closed, and the room is quit.
                        if (response.getData().getExample().getState() == 6) {
                            LectureBroadcast.broadcastUpdateUi(LecturerLiveRoomActivity.this, mLecturePosition, mLectureId, 2, false);
                            ToastUtil.showToast(mContext, "讲座已超时！");
                            mIsCloseLive = true;
                            setQuitLive();
                        }

                        // Video mode needs a non-empty external living URL, or live style 2 with a
                        // non-empty rtmpinurl.
                        if (!TextUtils.isEmpty(response.getData().getExample().getExternalLivingUrl()) || (response.getData().getExample().getLiveStyle() == 2 && !TextUtils.isEmpty(response.getData().getExample().getRtmpinurl()))) {
                            // 获取视频地址
                            mIsVideo = true;

                            // rtmpinurl wins over the external URL whenever it is non-empty, even
                            // when live style is not 2.
                            if (!TextUtils.isEmpty(response.getData().getExample().getRtmpinurl()))
                                mVideoUrl = response.getData().getExample().getRtmpinurl();
                            else
                                mVideoUrl = response.getData().getExample().getExternalLivingUrl();


                            mVideoNevv.setVideoURI(Uri.parse(mVideoUrl));
                            mVideoNevv.setVisibility(View.VISIBLE);
                            mBufferingLl.setVisibility(View.VISIBLE);
                            // This is set false whenever the live turns out to be a video stream.
                            m_liveIsOpening = false;
                            synPlay.setOnlyVideo(mVideoNevv, mIsVideo);
                            hideOtherViews(0);

                        }
                        // forbidChat selects the chat toggle icon, with chat_open shown when it is
                        // true.
                        isOpenShutUp = response.getData().getExample().isForbidChat();
                        if (isOpenShutUp) {
                            mOpenChatIv.setImageResource(R.drawable.chat_open);
                        } else {
                            mOpenChatIv.setImageResource(R.drawable.chat_no_open);
                        }

                        mQqIMId = (response.getData().getExample().getQqIMId());
                        mImToken = (response.getData().getExample().getImToken());
                        mRoomId = (response.getData().getExample().getRoomId());
                        mRtmpPushUrl = response.getData().getExample().getOuturl();
                        // The rest time arrives in milliseconds and integer division truncates it
                        // to seconds, so 90500 becomes 90. A value under 1000, such as 500, gives
                        // 0 here, but mIsNoStart below still turns true.
                        mLectureRestTime = (response.getData().getExample().getRestTime() / 1000);
                        if (response.getData().getExample().getRestTime() > 0) {
                            mIsNoStart = true;
                        }

                        mPublicFlag = response.getData().getExample().getPublicFlag();
                        mSearchFlag = response.getData().getExample().getSearchFlag();
                        mPersonNum = response.getData().getExample().getMemberNum();
                        // The member count is floored at 1, so the action bar never shows 0.
                        if (mPersonNum < 1)
                            mPersonNum = 1;

                        mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                        mJoinNumber = (int) response.getData().getExample().getJoinNum();
                        mActionBarLikeNumTv.setText(String.valueOf(response.getData().getExample().getPraisepoint()));
                        mLiveStartTime = response.getData().getExample().getStartTime();
                        mCircleList = response.getData().getCircleList();

                        if (!mIsVideo && (boolean) SPUtils.get("ne_push_sdk_inuse", false)) {
                            Log.e("getLiveInfo", "send MSG_NE_INIT_CHECK_EXTERNAL");

                        }

                        sendMsgLiveInfoReceived();

                        // The countdown starts only if at least one whole second remains.
                        if (mLectureRestTime > 0) {
                            sendCountdownMsg();
                        }
                        mEventType = response.getData().getExample().getEventType();
                        // Event type 1 resumes a question and type 3 resumes a running exam. Any
                        // other type leaves -1, which means there is no question to fetch below.
                        if (mEventType == 1) {
                            mLastQuestionId = response.getData().getExample().getEventId();
                        } else if (mEventType == 3) {
                            mExamId = response.getData().getExample().getEventId();
                            mLastQuestionId = -1;
                            mIsTesting = true;
                        } else {
                            mLastQuestionId = -1;
                        }
                        mLastSourceId = response.getData().getExample().getSourceId();
                        mLastPageNum = response.getData().getExample().getSourcepage();
                        // The lecture resource list is loaded only for non-video lives. The test
                        // list is always loaded.
                        if (!mIsVideo)
                            getLectureResList();
                        getLectureTestList();
                        // The question is fetched as a re-answer only when event type 1 supplied
                        // an id.
                        if (mLastQuestionId != -1) {
                            mIsReAnswer = true;
                            getCurrentQuestion(mLastQuestionId);
                        }
                    } else if (response.getResultCode() == 0) {
                        mIsCloseLive = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mIsNeedFinish = true;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    mIsCloseLive = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsNeedFinish = true;
                    ToastUtil.showToast(mContext, getString(R.string.living_not_exist));
                }
            }
        }, LiveInfo.class, params);
        addDefaultRequest(liveInfoExJsonRequest);
    }

    /**
     * 讲座问答列表
     *
     * @param listView
     */
    private void getQuestionList(final LinearLayout listView) {
        /**
         * 使listView 同步
         */
        synchronized (listView) {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("liveId", mCurLiveId);
            StringJsonArrayRequest<LectureQuestion> liveQuestion = new StringJsonArrayRequest<LectureQuestion>(MyApplication.getInstance().getConfig().QUESTION_URL, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, new StringJsonArrayRequest.Listener<LectureQuestion>() {

                // 回调
                @Override
                public void onResponse(ArrayResult<LectureQuestion> response) {
                    boolean valid = Result.defaultParser(LecturerLiveRoomActivity.this, response,
                            true);
                    if (valid && response.getData() != null) {
                        List<LectureQuestion> post = response.getData();
                        // A non-null but empty list keeps the old questions on screen. Only null
                        // data clears them.
                        if (post != null && post.size() > 0) {

                            mPoseList.clear();
                            mPoseList.addAll(post);
                        }
                        mPoseAdapter.notifyDataSetChanged();
                    } else if (valid && response.getData() == null) {
                        mPoseList.clear();
                    }
                    mPoseAdapter.notifyDataSetChanged();
                }
            }, LectureQuestion.class, params);
            addDefaultRequest(liveQuestion);
        }
    }

    /**
     * mFirstFlag tells the server whether this is the first statistics request for the current
     * exam.
     */
    private void getTestStatisticsInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("examId", mExamId + "");
        params.put("firstFlag", mFirstFlag);
        params.put("teacherFlag", "1");
        params.put("liveId", mCurLiveId);
        StringJsonObjectRequest<TestDetailsBean> testStatisticsJsonRequest = new StringJsonObjectRequest<TestDetailsBean>(MyApplication.getInstance().getConfig().TEST_STATISTICS_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed request also moves to follow-up mode. Only a negative remaining
                        // time resets it to "1" and ends the test.
                        ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_test_statistics_fail);
                        mFirstFlag = "0";
                        if (mTestTime < 0) {
                            mFirstFlag = "1";
                            mIsTesting = false;
                        }
                    }
                },
                new StringJsonObjectRequest.Listener<TestDetailsBean>() {
                    @Override
                    public void onResponse(ObjectResult<TestDetailsBean> response) {
                        boolean valid = Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                        if (valid && response.getData() != null) {
                            // "1" marks the first request of a test. It clears the old items and,
                            // while the test is running, starts the 1013 message after 1 s with
                            // the remaining duration.
                            if (mFirstFlag.equals("1")) {
                                mTestStatisticItems.clear();
                                // The test counts as finished once no duration is left and every
                                // participant has submitted.
                                if (response.getData().getExamDuration() <= 0 && response.getData().getJoinNum() == response.getData().getSubmitNum())
                                    mIsTesting = false;
                                if (mIsTesting) {
                                    mTestTime = response.getData().getExamDuration();
                                    mHandler.sendEmptyMessageDelayed(1013, 1000);
                                } else {
                                    if (mTestTime > 0)
                                        hideOtherViews(View.GONE);
                                }
                            } else {
                                // After the first request, once the test time is used up, any
                                // pending 1013 message is dropped. A new one carrying the
                                // submitted and joined counts is queued after 5 s, but only while
                                // some joined users have not submitted.
                                if (mTestTime <= 0) {
                                    if (mHandler.hasMessages(1013))
                                        mHandler.removeMessages(1013);
                                    if (response.getData().getSubmitNum() != response.getData().getJoinNum()) {
                                        Message message = new Message();
                                        message.what = 1013;
                                        message.arg1 = response.getData().getSubmitNum();
                                        message.arg2 = response.getData().getJoinNum();
                                        mHandler.sendMessageDelayed(message, 5000);
                                    }
                                }
                            }

                            // Items are appended here and cleared only on a first-flag response,
                            // so later responses add to the existing list.
                            if (response.getData().getItemList() != null && response.getData().getItemList().size() > 0) {
                                mTestStatisticItems.addAll(response.getData().getItemList());
                            }

                            mTestStatisticsRL.setTestDetailsBeanList(response.getData(), mExamName, mFirstFlag);
                            // Later requests are sent with "0" so the server treats them as
                            // follow-ups.
                            mFirstFlag = "0";
                        } else {
                            ToastUtil.showErrorNet(mContext);
                            mFirstFlag = "0";
                        }
                        // Once the countdown has run out, the flag goes back to "1" so the next
                        // request starts a fresh list, unless the valid data still show
                        // unsubmitted papers. For example, 30 joined and 28 submitted keeps it at
                        // "0".
                        if (mTestTime <= 0) {
                            mFirstFlag = "1";
                            if (valid && response.getData() != null) {
                                if (response.getData().getJoinNum() != response.getData().getSubmitNum()) {
                                    mFirstFlag = "0";
                                }
                            }
                        }
                    }
                }, TestDetailsBean.class, params);

        addDefaultRequest(testStatisticsJsonRequest);
    }

    private String getUserName() {
        // TextUtils.isEmpty covers both null and "", so either one falls back to the nickname.
        if (TextUtils.isEmpty(mLoginUser.getName())) {
            return mLoginUser.getNickName();
        } else {
            return mLoginUser.getName();
        }
    }


    private void hideAllView() {
        hideFloatingContentLayout();//底部聊天框
        hideRightContentLayout();
        showActionBarLayout(false);

    }

    private void hideFloatingContentLayout() {
        // Returning early when already hidden avoids replaying the exit animation.
        if (mFloatingContentLayout.getVisibility() == View.GONE) {
            return;
        }
        mFloatingContentLayout.setVisibility(View.GONE);
        mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.display_from_bottom_out));
    }

}
