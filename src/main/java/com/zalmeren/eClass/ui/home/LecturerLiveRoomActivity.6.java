package com.zalmeren.eClass.ui.home;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.message.LectureBreak;
import com.zalmeren.eClass.bean.message.LectureTest;
import com.zalmeren.eClass.bean.message.TestDetailsBean;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.recording.RecordVoiceListener;
import com.zalmeren.eClass.util.RecodeUtil;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.PullDownListView;
import com.zalmeren.eClass.view.media.NEVideoView;
import java.util.ArrayList;
import java.util.List;

public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener,
        LandscapeChatContentView.MessageEventListener, lsMessageHandler, NetWorkObservable.NetWorkObserver,
        RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener,
        InfoDialog.OnClickListener {
    private int chooseItemPosition;
    private LinearLayout mActionBarLL;
    private LinearLayout mActionBarLikeLl;
    private TextView mActionBarLikeNumTv;
    private TextView mActionBarPersonNumTv;
    private TextView mActionBarSpeedTv;
    private TextView mActionBarTitleTV;
    private TextView mActionBarVolumeTv;
    private LinearLayout mAllChatContentLl;
    private Button mAnswerBtn;
    private MyListViewAdapter<LectureBreak> mBreakAdapter;
    private ListView mBreakContentLV;
    private ImageView mBreakImagStatus;
    private List<LectureBreak> mBreakList;
    private LinearLayout mBufferingLl;
    private Button mChatContentBtn;
    private ImageView mCommunicationTipTv;
    private LectureQuestion mCurrentQuestion;
    private LinearLayout mFloatingContentLayout;
    private RelativeLayout mFullScreenAnswerRL;
    private FrameLayout mFullScreenBottomLL;
    private ImageView mFullScreenGridViewIM;
    private ImageView mFullScreenIM;
    private MyVideoView mFullScreenVideo;
    private LinearLayout mLLNetworkRemind;
    private ImageButton mLastPageBtn;
    private long mLectureRestTime;
    private String mLectureTitle;
    private LandscapeChatContentView mLecturerChatContentView;
    private ImageView mMicrophoneVoiceIv;
    private TextView mNetworkRemindTV;
    private ImageButton mNextPageBtn;
    private Button mNotAnswerBtn;
    private ImageView mOpenChatIv;
    private ImageButton mPauseLiveBtn;
    private MyListViewAdapter<LectureQuestion> mPoseAdapter;
    private ListView mPoseLV;
    private List<LectureQuestion> mPoseList;
    private ImageView mPoseNumTV;
    private TextView mQuestionNote;
    private String mRoomId;
    private String mRtmpPushUrl;
    private ImageView mShareBtn;
    private Button mSoundBtn;
    private MyListViewAdapter<LectureSource> mSourceAdapter;
    private FrameLayout mSourceContentFL;
    private ListView mSourceContentLV;
    private List<LectureSource> mSourceList;
    private ImageButton mStartLiveBtn;
    private MyListViewAdapter<LectureTest> mTestAdapter;
    private ListView mTestContentLV;
    private List<LectureTest> mTestList;
    private Button mTestOrBreakBtn;
    private TextView mTestRemainingTimeTV;
    private List<TestDetailsBean.ItemListBean> mTestStatisticItems;
    private TestStatisticsDetails mTestStatisticsRL;
    private MyThread mThread;
    private TextView mTimerText;
    private NEVideoView mVideoNevv;
    private QuestionDetails mWrapContentQuestion;
    private PointDialog pointDialog;
    private boolean mIsClosing;
    private SynchronizePlay synPlay;
    private int mEventType;
    private boolean mIsFinishDownload;
    private boolean mIsJoinMuc;
    private boolean mIsUpdateMember;
    /**
     * 加入聊天室次数
     */
    private int mJoinRoomRetryTimes;
    private boolean mIsVideo;
    private boolean mIsPrepared;
    private boolean mEnableBackgroundPlay;
    private boolean mIsNeedJoin;
    private long mLastClickTime;
    private boolean mIsMyThreadStarted;
    private boolean mIsTryStartLive;
    private boolean mHasMoreData;
    private Handler mHandler;
    Thread mXmppThread;
    private boolean m_liveIsOpening;
    private boolean m_liveStreamingOn;
    private boolean m_liveStreamingPause;
    private boolean mIsRtmpUrlError;

    /**
     * Without a room id there is nothing to join yet, so this sets the retry count to 5 and posts
     * message 1014 on mHandler after 5000 ms. With a room id it marks that a join is needed,
     * starts the XMPP thread if it is not running, and logs in to IM.
     */
    private void joinMucChat() {
        if (mRoomId == null) {  // 如果获取直播间信息失败重新进行获取
            mJoinRoomRetryTimes = 5;
            Message msg = mHandler.obtainMessage(1014);
            mHandler.sendMessageDelayed(msg, 1000 * 5);
        } else {
            mIsNeedJoin = true;
            // The isAlive check keeps start() from being called on a thread that is already
            // running, because Thread.start() throws if called twice.
            if (mXmppThread != null && !mXmppThread.isAlive()) {
                mXmppThread.start();
            }
            loginAndJoinIM();
        }
    }

    private void initView() {
        mLLNetworkRemind = (LinearLayout) findViewById(R.id.ll_network_remind_chair);
        mNetworkRemindTV = (TextView) findViewById(R.id.tv_connected_state);
        mFullScreenVideo = (MyVideoView) findViewById(R.id.full_video_view);
        mFullScreenIM = (ImageView) findViewById(R.id.full_screen_source_img);
        mFullScreenAnswerRL = (RelativeLayout) findViewById(R.id.rl_full_screen_answer_question);
        mWrapContentQuestion = (QuestionDetails) findViewById(R.id.fl_wrap_content_question);
        mTestStatisticsRL = (TestStatisticsDetails) findViewById(R.id.rl_teacher_test_statistics);
        // INVISIBLE hides the statistics panel but keeps its layout space, unlike GONE.
        mTestStatisticsRL.setVisibility(View.INVISIBLE);
        mTestStatisticItems = new ArrayList<>();
        mTestRemainingTimeTV = (TextView) findViewById(R.id.tv_remaining_time);
        mFullScreenGridViewIM = (ImageView) findViewById(R.id.iv_full_screen_gridview_img);
        mFullScreenGridViewIM.setOnClickListener(this);
        mActionBarLL = (LinearLayout) findViewById(R.id.actionbar_full_screen);
        mActionBarLL.setBackgroundColor(getResources().getColor(R.color.black_trans_75));
        mActionBarLL.setOnClickListener(this);
        mActionBarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionBarTitleTV.setGravity(Gravity.LEFT);
        mActionBarTitleTV.setTextColor(getResources().getColor(R.color.white));
        // mLectureTitle has to be set before initView, because the title is copied into the action
        // bar only once, here.
        mActionBarTitleTV.setText(mLectureTitle);
        mActionBarLikeLl = (LinearLayout) findViewById(R.id.ll_actionbar_like);
        mActionBarLikeLl.setVisibility(View.VISIBLE);
        mActionBarPersonNumTv = (TextView) findViewById(R.id.tv_actionbar_person_num);
        mActionBarLikeNumTv = (TextView) findViewById(R.id.tv_actionbar_like_num);
        mActionBarVolumeTv = (TextView) findViewById(R.id.tv_actionbar_volume);
        mActionBarVolumeTv.setVisibility(View.VISIBLE);
        mActionBarSpeedTv = (TextView) findViewById(R.id.tv_actionbar_speed);
        mActionBarSpeedTv.setVisibility(View.VISIBLE);
        mShareBtn = (ImageView) findViewById(R.id.iv_actionbar_right);
        mActionBarVolumeTv.setOnClickListener(this);
        mActionBarSpeedTv.setOnClickListener(this);
        mShareBtn.setBackgroundResource(R.drawable.btn_share_style_white);
        // The share button is shown only when isApp4() is false.
        if (!AppIds.isApp4()) mShareBtn.setVisibility(View.VISIBLE);
        mFloatingContentLayout = (LinearLayout) findViewById(R.id.floating_content_layout);
        mQuestionNote = (TextView) findViewById(R.id.lv_question_note);
        mPoseLV = (ListView) findViewById(R.id.lv_pose_view);
        mPoseList = new ArrayList<>();
        // mHandler must already exist before initView, because the question, test and break
        // adapters are built with it. The source adapter does not take a handler.
        mPoseAdapter = new MyListViewAdapter<>(this, mPoseList, mHandler);
        mPoseLV.setAdapter(mPoseAdapter);
        mPoseLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is stored before setAnswerQuestion runs, and the other views are
                // hidden afterwards.
                chooseItemPosition = position;
                setAnswerQuestion();
                hideOtherViews(View.INVISIBLE);
            }
        });
        mSourceContentFL = (FrameLayout) findViewById(R.id.fl_source_content);
        mSourceContentLV = (ListView) findViewById(R.id.lv_source_content);
        mSourceList = new ArrayList<>();
        mSourceAdapter = new MyListViewAdapter<>(this, mSourceList);
        mSourceContentLV.setAdapter(mSourceAdapter);
        mSourceContentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the RTMP URL is marked as failed, switching source is refused and only a
                // toast is shown.
                if (mIsRtmpUrlError) {
                    ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
                    return;
                }
                hideSourceContentView();
                // The tapped position goes through switchSource, and the view it returns is
                // selected. The current page is then reset with null.
                synPlay.selectView(synPlay.switchSource(position));
                setCurrentPage(null);
            }
        });
        mTestOrBreakBtn = (Button) findViewById(R.id.btn_test_break);
        mTestOrBreakBtn.setOnClickListener(this);
        mTestContentLV = (ListView) findViewById(R.id.lv_test);
        mTestList = new ArrayList<>();
        mTestAdapter = new MyListViewAdapter<>(this, mTestList, mHandler);
        mTestContentLV.setAdapter(mTestAdapter);
        mBreakContentLV = (ListView) findViewById(R.id.lv_break);
        mBreakImagStatus = (ImageView) findViewById(R.id.break_selected_status);
        mBreakList = new ArrayList<>();

        // These are three fixed break choices: 5, 10 and 15 minutes, all unselected at first.
        LectureBreak firstBreak = new LectureBreak();
        firstBreak.setSelected(false);
        firstBreak.setTime("5分钟");
        LectureBreak secondBreak = new LectureBreak();
        secondBreak.setSelected(false);
        secondBreak.setTime("10分钟");
        LectureBreak thirdBreak = new LectureBreak();
        thirdBreak.setSelected(false);
        thirdBreak.setTime("15分钟");

        // They are inserted at positions 0, 1 and 2, so a row's position in the break list matches
        // its duration in the order shown.
        mBreakList.add(0, firstBreak);
        mBreakList.add(1, secondBreak);
        mBreakList.add(2, thirdBreak);

        mBreakAdapter = new MyListViewAdapter<>(this, mBreakList, mHandler);
        mBreakContentLV.setAdapter(mBreakAdapter);
        mFullScreenBottomLL = (FrameLayout) findViewById(R.id.ll_full_screen_bottom);
        mPoseNumTV = (ImageView) findViewById(R.id.tv_pose_tips);
        mSoundBtn = (Button) findViewById(R.id.btn_sound);
        mMicrophoneVoiceIv = (ImageView) findViewById(R.id.iv_microphone);
        mChatContentBtn = (Button) findViewById(R.id.btn_chat_content);
        mChatContentBtn.setOnClickListener(this);
        mCommunicationTipTv = (ImageView) findViewById(R.id.tv_communication_tips);
        mAllChatContentLl = (LinearLayout) findViewById(R.id.ll_chat_centent);
        mOpenChatIv = (ImageView) findViewById(R.id.iv_open_chat);
        mOpenChatIv.setOnClickListener(this);
        mLecturerChatContentView = (LandscapeChatContentView) findViewById(R.id.lecturer_chat_content_view);
        mLecturerChatContentView.setMessageEventListener(this);
        mLecturerChatContentView.setRefreshListener(new PullDownListView.RefreshingListener() {
            @Override
            public void onHeaderRefreshing() {
                loadLocalMessage(false);
            }
        });
        mBufferingLl = (LinearLayout) findViewById(R.id.buffering_prompt);
        mVideoNevv = (NEVideoView) findViewById(R.id.nevv_video);
        // The background-play flag is read once here. Changing the field later does not affect the
        // video view unless it is set again.
        mVideoNevv.setEnableBackgroundPlay(mEnableBackgroundPlay);
        mStartLiveBtn = (ImageButton) findViewById(R.id.btn_start_live);
        mPauseLiveBtn = (ImageButton) findViewById(R.id.btn_pause_live);
        mTimerText = (TextView) findViewById(R.id.time_len_full_screen);

        mStartLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission requests exist only from API 23. There, RECORD_AUDIO is
                // requested with request code 1111, and the result callback uses that code to
                // match it. Older versions get the settings dialog instead.
                if (!RecodeUtil.isHasPermission(LecturerLiveRoomActivity.this)) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        ActivityCompat.requestPermissions(LecturerLiveRoomActivity.this, new String[]{"android.permission.RECORD_AUDIO",},
                                1111);
                    } else {
                        showSetDialog();
                    }
                } else {
                    // This is set before the 3-second tap guard, so taps that the guard ignores
                    // still count as an attempt to start.
                    mIsTryStartLive = true;
                    // Taps less than 3000 ms after the last accepted tap are dropped. The
                    // timestamp only moves forward on an accepted tap, so repeated fast tapping
                    // cannot extend the lockout.
                    if (System.currentTimeMillis() - mLastClickTime < 1000 * 3) {
                        return;
                    } else {
                        mLastClickTime = System.currentTimeMillis();
                    }
                    // A non-video lecture cannot start until its download has finished. Video
                    // lectures skip this check.
                    if (!mIsVideo && !mIsFinishDownload) {
                        ToastUtil.showLongPeriodToast(LecturerLiveRoomActivity.this,
                                R.string.app_push_sdk_busy);
                    } else if (!SystemUtil.hasNet(LecturerLiveRoomActivity.this)) {
                        ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.no_connected);
                    } else if (mIsJoinMuc && mIsUpdateMember) {
                        // A video lecture also has to wait until the stream reports it is
                        // prepared.
                        if (mIsVideo && !mIsPrepared) {
                            ToastUtil.showToast(mContext, "视频流还未连接上，请稍后再点击！");
                        } else {
                            // A positive rest time means the scheduled start has not been reached
                            // yet, so the user must confirm an early start.
                            if (mLectureRestTime > 0) {
                                PointDialog dialog = new PointDialog(LecturerLiveRoomActivity.this);
                                dialog.setContent("还未到预定直播开始时间，是否提前开始直播？");
                                dialog.setListener(new PointDialog.OnClickListener() {
                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onOkClick() {
                                        // The countdown is cleared and the rest time set to 0, so
                                        // the countdown stops and later taps go straight to the
                                        // normal start path without asking again.
                                        clearCountdownMsg();
                                        mLectureRestTime = 0;
                                        if (mIsVideo) {
                                            setStartLive(0);
                                        } else {
                                            // If a push is already opening, running or paused,
                                            // nothing is restarted. The code still falls through
                                            // to the break-end check below.
                                            if (m_liveIsOpening || m_liveStreamingOn || m_liveStreamingPause) {

                                            } else if (mRtmpPushUrl == null || mRtmpPushUrl.isEmpty()) {
                                                // An empty or missing push URL returns early. This
                                                // also skips sending the break end.
                                                return;
                                            } else {
                                                // Any current question is cleared before the push
                                                // starts.
                                                mCurrentQuestion = null;
                                                // Both checks are needed. A Thread can be started
                                                // only once, and isAlive() alone is false again
                                                // after the thread ends, so mIsMyThreadStarted makes
                                                // sure start() is called at most once.
                                                if (!mThread.isAlive() && !mIsMyThreadStarted) {
                                                    mIsMyThreadStarted = true;
                                                    mThread.start();
                                                }
                                                startLive(true);
                                            }
                                        }
                                        // Event type 2 is followed by sendBreakEnd once the live
                                        // start has been triggered.
                                        if (mEventType == 2) {
                                            synPlay.sendBreakEnd();
                                        }
                                    }
                                });
                                dialog.showDialog();
                            } else {
                                if (mIsVideo) {
                                    setStartClickAble(false);
                                    mCurrentQuestion = null;
                                    setStartLive(0);
                                } else {
                                    // This is the same state guard as the early-start path: an
                                    // open, running or paused push is left as it is.
                                    if (m_liveIsOpening || m_liveStreamingOn || m_liveStreamingPause) {

                                    } else if (mRtmpPushUrl == null || mRtmpPushUrl.isEmpty()) {
                                        return;
                                    } else {
                                        mCurrentQuestion = null;
                                        if (!mThread.isAlive() && !mIsMyThreadStarted) {
                                            mIsMyThreadStarted = true;
                                            mThread.start();
                                        }
                                        startLive(true);
                                    }
                                }
                                // This matches the early-start path: event type 2 ends the break
                                // after starting.
                                if (mEventType == 2) {
                                    synPlay.sendBreakEnd();
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast(mContext, "正在加入直播房间，请稍后再点击！");
                    }
                }
            }
        });

        mPauseLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the live is closing, the end-live dialog is not shown again and a toast is
                // shown instead.
                if (mIsClosing) {
                    ToastUtil.showToast(mContext, getString(R.string.ending_living));
                    return;
                }
                // pointDialog must be built before this button can be tapped, because it is used
                // here without a null check.
                pointDialog.setContent(getString(R.string.end_living));
                pointDialog.showDialog();
            }
        });
        mAnswerBtn = (Button) findViewById(R.id.btn_answer_question);
        mAnswerBtn.setOnClickListener(this);
        mNotAnswerBtn = (Button) findViewById(R.id.btn_not_answer_question);
        mNotAnswerBtn.setOnClickListener(this);
        mLastPageBtn = (ImageButton) findViewById(R.id.btn_last_page);
        mNextPageBtn = (ImageButton) findViewById(R.id.btn_next_page);
        mLastPageBtn.setOnClickListener(this);
        mNextPageBtn.setOnClickListener(this);

        findViewById(R.id.btn_actionbar_left).setBackgroundResource(R.drawable
                .btn_back_style_white);
        findViewById(R.id.btn_actionbar_left).setVisibility(View.VISIBLE);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        findViewById(R.id.iv_exit_answer_question).setOnClickListener(this);
        findViewById(R.id.tv_test_statistics_close).setOnClickListener(this);
        findViewById(R.id.tv_last_question).setOnClickListener(this);
        findViewById(R.id.tv_next_question).setOnClickListener(this);
        findViewById(R.id.btn_pose_content).setOnClickListener(this);
        findViewById(R.id.btn_sound).setOnClickListener(this);
        findViewById(R.id.btn_test).setOnClickListener(this);
        findViewById(R.id.btn_rest).setOnClickListener(this);
        findViewById(R.id.btn_sourse_content).setOnClickListener(this);
        findViewById(R.id.left_bottombar).setOnClickListener(this);
    }

    /**
     * The action bar counts as visible only for VISIBLE. Both INVISIBLE and GONE count as hidden.
     */
    private boolean isActionBarVisible() {
        return mActionBarLL.getVisibility() == View.VISIBLE;
    }

    /**
     * The bottom layout follows the same visibility rule as the action bar.
     */
    private boolean isBottomLayoutVisible() {
        return mFullScreenBottomLL.getVisibility() == View.VISIBLE;
    }

    /**
     * This waits 1000 ms on mHandler, then refreshes the chat list and ends the pull-down header
     * state. When mHasMoreData is false, pull-to-refresh is turned off.
     */
    private void loadLocalMessage(final boolean scrollToBottom) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLecturerChatContentView.notifyDataSetInvalidated(scrollToBottom);
                mLecturerChatContentView.headerRefreshingCompleted();
                if (!mHasMoreData) {
                    mLecturerChatContentView.setNeedRefresh(false);
                }
            }
        }, 1000);
    }
}
