package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.slidingtablayout.PagerItem;
import com.zalmeren.eClass.slidingtablayout.view.SlidingTabLayout;
import com.zalmeren.eClass.sp.LiveStatusCheckParamsSp;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.pay.OrderDetailActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.PullDownListView;
import com.zalmeren.eClass.view.ZGCommentBottomView;
import com.zalmeren.eClass.view.media.NEVideoView;
import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LiveRoomActivity extends BaseActivity
        implements View.OnClickListener, LandscapeChatContentView.MessageEventListener,
        ZGCommentBottomView.CommentBottomListener, NetWorkObservable.NetWorkObserver,
        NELivePlayer.OnCompletionListener, NELivePlayer.OnErrorListener,
        NELivePlayer.OnInfoListener, NELivePlayer.OnPreparedListener,
        LectureDetailFragment.SignupStateChangeListener,
        LectureQuestionsFragment.QuestionChangeListener,
        QuestionDetails.QuestionClickListener,
        LectureDownloadController.onLectureDownloadControllerListener,
        InfoDialog.OnClickListener {

    private RelativeLayout mRlBottomPortrait;

    private boolean isExiting;

    private FrameLayout mFlChatContent;

    private LandscapeChatContentView mFullScreenChatContentView;

    private ImageView mFullIV;
    private ImageView mSwitchToFullIV;
    private int mScreenwidth;
    private LinearLayout mLLNetworkRemind;
    private LinearLayout mBufferingLl;
    private LinearLayout mLikeActionBarLl;
    private int mFlLectureRegionHeightPortrait;

    private boolean mIsUpdateMember;

    private RelativeLayout mLikeRl;
    private TextView mLikeNumTv;
    private TextView mActionBarLikeNumTv;
    private TextView mActionBarPersonNumTv;
    private Bundle mDetailBundle;
    private MyVideoView mVideoView;

    private List<IMMessgeBean> mAllChatMsgList;
    private List<IMMessgeBean> mInsertChatMsgList;

    private boolean mIsSend;
    private Thread mXmppThread;
    private boolean mIsRemoving;

    /**
     * 用于区分是否需要加入聊天室
     */
    private boolean mIsNeedJoin;

    private String mLectureTitle;

    private ZGCommentBottomView mFullScreenBottomView;
    private EditText mSendContentEt;
    private boolean mHardware;
    private boolean mEnableBackgroundPlay;
    private boolean mHasInitNEVideoView;

    private ImageView mBreakImg;

    private LinearLayout mActionBarLL;
    private TextView mActionBarTitleTV;
    private ImageView mBackBtn;
    private long mCircleGoodsId;
    private int mCircleId;
    private String mCircleLogo;
    private String mCircleNameStr;
    LectureCommentFragment mCommentFragment;
    LectureComunicationFragment mComunicationFragment;
    private String mCurLiveId;
    LectureDetailFragment mDetailFragment;
    private CircleInviteDialog mDialog;
    private FrameLayout mFlLectureRegion;
    private LinearLayout mGiveLl;
    private String mLectureCoverUrl;
    private String mLectureId;
    private String mLectureStartTime;
    private int mLectureState;
    private NEVideoView mNEVideoView;
    private TextView mNetworkRemindTV;
    private TextView mPersonNumTv;
    private ImageView mPhotoIV;
    private QuestionDetails mQuestionDetails;
    LectureQuestionsFragment mQuestionsFragment;
    private String mRoomId;
    private ImageView mShareBtn;
    private SharePointDialog mSharePointDialog;
    private SlidingTabLayout mTabLayout;
    private LinearLayout mTestBackgroundLL;
    private ImageView mTestBgIV;
    private TextView mTestCountDown;
    private TextView mTestPeople;
    private ViewPager mViewPager;
    private PointDialog pointDialog;
    private SynchronizePlay synPlay;
    private int mJoinCircleFlag;
    private String mOrderId;
    private Handler mHandler;

    private void hideLandscapeViews(int playerState) {
        // Case 2 chooses the argument from the current chat visibility: false while mFlChatContent
        // is not GONE, true when it is GONE. Cases 1 and 3 always pass false, and only case 1 also
        // hides the top and bottom bars.
        switch (playerState) {
            case 1:
                changeLandscapeChatContentLayout(false);
                hideLandscapeTopAndBottomLayout();
                break;
            case 2:
                if (mFlChatContent.getVisibility() != View.GONE) {
                    changeLandscapeChatContentLayout(false);
                } else {
                    changeLandscapeChatContentLayout(true);
                }
                break;
            case 3:
                changeLandscapeChatContentLayout(false);
                break;
            default:
                break;
        }
    }

    private void hidePortraitTopAndBottomLayout() {
        // Each animation is attached before the view is set to GONE, so the exit animation plays
        // as the view disappears.
        mActionBarLL.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.display_from_top_out));
        mActionBarLL.setVisibility(View.GONE);
        mLikeRl.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.display_from_bottom_out));
        mLikeRl.setVisibility(View.GONE);
    }

    private void hideNetworkRemind() {
        mLLNetworkRemind.setVisibility(View.GONE);
    }

    private void hideLandscapeTopAndBottomLayout() {
        // The bars are only hidden while the action bar is shown, so the exit animation does not
        // replay on views that are already gone. The bottom view follows the action bar's
        // visibility.
        if (mActionBarLL.getVisibility() != View.GONE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            mActionBarLL.setVisibility(View.GONE);

            mFullScreenBottomView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mFullScreenBottomView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mFullIV = (ImageView) findViewById(R.id.iv_live_room_gridview_img);
        mPhotoIV = (ImageView) findViewById(R.id.iv_live_room_img);

        mTestBgIV = (ImageView) findViewById(R.id.iv_test_statistics_bg);
        mTestBackgroundLL = (LinearLayout) findViewById(R.id.ll_test_submit_back);
        mTestCountDown = (TextView) findViewById(R.id.tv_test_count_down);
        mTestPeople = (TextView) findViewById(R.id.tv_test_submit);


        mVideoView = (MyVideoView) findViewById(R.id.video_live_room);
        mQuestionDetails = (QuestionDetails) findViewById(R.id.question_live_room);
        mQuestionDetails.setQuestionClickListener(this);
        mActionBarLL = (LinearLayout) findViewById(R.id.ll_live_room_header);
        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mShareBtn = (ImageView) findViewById(R.id.iv_actionbar_right);
        mGiveLl = (LinearLayout) findViewById(R.id.lv_img_give_right);
        mGiveLl.setOnClickListener(this);
        mActionBarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mSwitchToFullIV = (ImageView) findViewById(R.id.iv_live_room_full);
        mFlLectureRegion = (FrameLayout) findViewById(R.id.fl_lecture_region);
        WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        mScreenwidth = d.getWidth();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFlLectureRegion.getLayoutParams();
        layoutParams.width = mScreenwidth;
        // Sizes the lecture region to 16:9 of the screen width. Multiplying before dividing limits
        // the truncation: 1080 * 9 / 16 = 607, whereas 1080 / 16 * 9 = 603.
        layoutParams.height = mScreenwidth * 9 / 16;
        mFlLectureRegion.setLayoutParams(layoutParams);

        mFullScreenBottomView = (ZGCommentBottomView) findViewById(R.id.full_screen_bottom_view);
        mFullScreenBottomView.setObserverFlag(mLoginUser.isObserverFlag());
        mSendContentEt = (EditText) mFullScreenBottomView.getChatEdit();

        mRlBottomPortrait = (RelativeLayout) findViewById(R.id.rl_live_room_bottom);
        mFlChatContent = (FrameLayout) findViewById(R.id.fl_chat_content);
        mFullScreenChatContentView = (LandscapeChatContentView) findViewById(R.id.chat_content_view_of_full_screen);

        mNetworkRemindTV = (TextView) findViewById(R.id.tv_network_remind);
        mLLNetworkRemind = (LinearLayout) findViewById(R.id.ll_network_remind_chair);
        mBufferingLl = (LinearLayout) findViewById(R.id.buffering_prompt);

        mLikeRl = (RelativeLayout) findViewById(R.id.rl_live_room_like);
        mPersonNumTv = (TextView) findViewById(R.id.tv_person_num);
        mLikeNumTv = (TextView) findViewById(R.id.tv_like_num);
        mLikeActionBarLl = (LinearLayout) findViewById(R.id.ll_actionbar_like);
        mActionBarPersonNumTv = (TextView) findViewById(R.id.tv_actionbar_person_num);
        mActionBarLikeNumTv = (TextView) findViewById(R.id.tv_actionbar_like_num);

        mBreakImg = (ImageView) findViewById(R.id.img_break);

        mViewPager = (ViewPager) findViewById(R.id.live_room_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.live_room_tabbar);
        mDetailFragment = new LectureDetailFragment();
        mDetailBundle = new Bundle();
        mDetailBundle.putString("lectureId", mLectureId);
        mDetailBundle.putString("liveId", mCurLiveId);
        mDetailBundle.putString("startTime", mLectureStartTime);
        mDetailBundle.putString("title", mLectureTitle);
        mDetailBundle.putInt("state", mLectureState);
        // circleId is only passed when it is positive.
        if (mCircleId > 0) {
            mDetailBundle.putInt("circleId", mCircleId);
        }
        // showSignUpBar is 1 for state 3 and 0 for state 2. For any other state the key is not put
        // at all.
        if (mLectureState == 3) {
            mDetailBundle.putInt("showSignUpBar", 1);
        } else if (mLectureState == 2) {
            mDetailBundle.putInt("showSignUpBar", 0);
        }
        mDetailBundle.putBoolean("payShow", isPayShowCircle);
        mDetailBundle.putString("circleLogo", mCircleLogo);
        mDetailBundle.putString("circleName", mCircleNameStr);
        mDetailBundle.putLong("circleGoodsId", mCircleGoodsId);
        mDetailFragment.setArguments(mDetailBundle);
        // The order of mTab.add() calls fixes the tab and page order. ViewPagerAdapter indexes
        // mTab by position.
        mTab.add(new PagerItem("简介", mDetailFragment));
        mComunicationFragment = new LectureComunicationFragment();
        mTab.add(new PagerItem("交流", mComunicationFragment));
        mQuestionsFragment = new LectureQuestionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("liveId", mCurLiveId);
        mQuestionsFragment.setArguments(bundle);
        mTab.add(new PagerItem("提问", mQuestionsFragment));
        mCommentFragment = new LectureCommentFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("liveId", mCurLiveId);
        mCommentFragment.setArguments(bundle1);
        mTab.add(new PagerItem("评价", mCommentFragment));
        // mTab is filled before the adapter is set, so getCount() reports all four pages on first
        // layout.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);

        pointDialog = new PointDialog(this);
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                // isExiting makes repeated OK clicks run the exit sequence only once.
                if (!isExiting) {
                    isExiting = true;
                    // The leave-room message goes only from members who are not observers. It is
                    // sent before deleteMember().
                    if (mIsUpdateMember && !mLoginUser.isObserverFlag()) {
                        synPlay.sendLeaveRoom();
                    }
                    // Members go through deleteMember(). Non-members finish directly when
                    // mJoinCircleFlag is 0, and otherwise call setQuitLive(true).
                    if (mIsUpdateMember) {
                        deleteMember();
                    } else if (mJoinCircleFlag == 0) {
                        finish();
                    } else {
                        setQuitLive(true);
                    }
                }
            }

            @Override
            public void onCancelClick() {
                delaySendNoOperationMsg();
            }
        });
        mSharePointDialog = new SharePointDialog(this);
        mSharePointDialog.setContent(getString(R.string.half_public_lecture));
        mSharePointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View view) {
                showWxShareWindow(view);
            }

            @Override
            public void onCancelClick() {

            }
        });

        mFullIV.setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        mSwitchToFullIV.setOnClickListener(this);
        mFlLectureRegion.setOnClickListener(this);

        mLikeNumTv.setOnClickListener(this);
        mActionBarLikeNumTv.setOnClickListener(this);

        mDetailFragment.setSignupStateChangeListener(this);
        mQuestionsFragment.setQuestionChangeListener(this);

        mFullScreenBottomView.setCommentBottomListener(this);
        mFullScreenChatContentView.setMessageEventListener(this);
        mFullScreenChatContentView.setRefreshListener(new PullDownListView.RefreshingListener() {
            @Override
            public void onHeaderRefreshing() {
                loadChatMessages(false);
            }
        });

        mActionBarLL.setBackgroundColor(getResources().getColor(R.color.transparent));
        mActionBarTitleTV.setText(mLectureTitle);
        mActionBarTitleTV.setGravity(Gravity.LEFT);
        mActionBarTitleTV.setTextColor(getResources().getColor(R.color.white));
        mActionBarTitleTV.setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_actionbar_left).setVisibility(View.VISIBLE);
        mBackBtn.setBackgroundResource(R.drawable.radius_back);
        // Share is left at its layout visibility on app4.
        if (!AppIds.isApp4()) {
            mShareBtn.setVisibility(View.VISIBLE);
        }

        // The cover image is only loaded and shown when a cover URL is present.
        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
            String url = StringUtils.getFullUrl(mLectureCoverUrl);
            ImageLoader.getInstance().displayImage(url, mPhotoIV);
            mPhotoIV.setVisibility(View.VISIBLE);
        }

        // Reads the height set above, so it must stay after setLayoutParams(). Otherwise it would
        // record the layout's own height instead of the 16:9 value.
        mFlLectureRegionHeightPortrait = mFlLectureRegion.getLayoutParams().height;

        mDialog = new CircleInviteDialog(this);
        mDialog.setContent(getString(R.string.have_no_pay_order),
                getString(R.string.publish_circles_sure));
        mDialog.setListener(new CircleInviteDialog.OnClickListener() {
            @Override
            public void onLookClick() {
                Intent intent = new Intent(LiveRoomActivity.this, OrderDetailActivity.class);
                // The order detail screen gets type 4 when mIsSend is set, and 1 otherwise.
                if (mIsSend) {
                    intent.putExtra("type", 4);
                } else {
                    intent.putExtra("type", 1);
                }
                intent.putExtra("orderId", mOrderId);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
            }
        });
    }

    private void initNELiveView() {
        // This guard makes the call idempotent, so the player is configured and its listeners
        // attached only once per activity.
        if (mHasInitNEVideoView) {
            return;
        }
        mNEVideoView = (NEVideoView) findViewById(R.id.video_view);
        mNEVideoView.setBufferStrategy(1);
        mNEVideoView.setMediaType("livestream");
        mNEVideoView.setHardwareDecoder(mHardware);

        mNEVideoView.setOnErrorListener(this);
        mNEVideoView.setOnCompletionListener(this);
        mNEVideoView.setOnInfoListener(this);
        mNEVideoView.setOnPreparedListener(this);
        mNEVideoView.setEnableBackgroundPlay(mEnableBackgroundPlay);
        mHasInitNEVideoView = true;
    }

    /**
     * These thresholds are static and mutable. Values loaded by initAudioCheckParams() therefore
     * stay in place for later instances in the same process.
     */
    public static  boolean mEnableAudioQueueCheck = false;
    /**
     * 初始化卡顿检测相关设定 C1 C1a C2 C3 C3a T T1 T2 T3
     */
    public static int MAXIMUM_CRITICAL_VALUE_C1 = 3;
    public static int MAXIMUM_CRITICAL_VALUE_C1a = 5;
    public static int MAXIMUM_CRITICAL_VALUE_C2 = 4;
    public static int MAXIMUM_CRITICAL_VALUE_C3 = 3;
    public static int MAXIMUM_CRITICAL_VALUE_C3a = 5;
    public static int SAMPLING_PERIOD_T = 1000;

    public static int MAXIMUM_CRITICAL_VALUE_T1 = 10;
    public static int MAXIMUM_CRITICAL_VALUE_T2 = 20;
    public static int MAXIMUM_CRITICAL_VALUE_T3 = 200;

    private boolean isPayShowCircle;

    /**
     * When the check is disabled, every threshold keeps its current value, whether the default or
     * one loaded earlier.
     */
    private void initAudioCheckParams(){
        mEnableAudioQueueCheck = LiveStatusCheckParamsSp.getInstance(this).getOpen(false);
        Log.e("mEnableAudioQueueCheck ", String.valueOf(mEnableAudioQueueCheck));
        if (mEnableAudioQueueCheck == true) {
            //初始化卡主监测参数.
            SAMPLING_PERIOD_T = LiveStatusCheckParamsSp.getInstance(this).getT(SAMPLING_PERIOD_T);
            // The sampling period is held to at least 1000. None of the other thresholds are
            // range-checked.
            if(SAMPLING_PERIOD_T < 1000){
                SAMPLING_PERIOD_T = 1000;
            }
            MAXIMUM_CRITICAL_VALUE_C1 = LiveStatusCheckParamsSp.getInstance(this).getC1(MAXIMUM_CRITICAL_VALUE_C1);
            MAXIMUM_CRITICAL_VALUE_C2 = LiveStatusCheckParamsSp.getInstance(this).getC2(MAXIMUM_CRITICAL_VALUE_C2);
            MAXIMUM_CRITICAL_VALUE_C3 = LiveStatusCheckParamsSp.getInstance(this).getC3(MAXIMUM_CRITICAL_VALUE_C3);

            MAXIMUM_CRITICAL_VALUE_C1a = LiveStatusCheckParamsSp.getInstance(this).getC1a(MAXIMUM_CRITICAL_VALUE_C1a);
            MAXIMUM_CRITICAL_VALUE_C3a = LiveStatusCheckParamsSp.getInstance(this).getC3a(MAXIMUM_CRITICAL_VALUE_C3a);

            MAXIMUM_CRITICAL_VALUE_T1 = LiveStatusCheckParamsSp.getInstance(this).getT1(MAXIMUM_CRITICAL_VALUE_T1);
            MAXIMUM_CRITICAL_VALUE_T2 = LiveStatusCheckParamsSp.getInstance(this).getT2(MAXIMUM_CRITICAL_VALUE_T2);
            MAXIMUM_CRITICAL_VALUE_T3 = LiveStatusCheckParamsSp.getInstance(this).getT3(MAXIMUM_CRITICAL_VALUE_T3);
        }
    }

    /**
     * Keeps mAllChatMsgList in ascending timeSend order. It scans backwards from the newest entry
     * and inserts after the first entry whose timeSend is less than or equal to the new one, so
     * messages with equal times keep their arrival order. Once placed, the message is removed from
     * mInsertChatMsgList.
     */
    private void insertChatMsg(IMMessgeBean insertMsg) {// 时间大的在后面
        if (mAllChatMsgList.size() != 0) {
            for (int i = mAllChatMsgList.size() - 1; i >= 0; i--) {
                // If a removal starts during the scan, it returns at once without inserting, and
                // the message stays in mInsertChatMsgList.
                if (mIsRemoving) {
                    return;
                }
                if (mAllChatMsgList.get(i).getTimeSend() <= insertMsg.getTimeSend()) {
                    // The match is the last element, so add() appends. This gives the same
                    // position as add(i + 1).
                    if (i >= mAllChatMsgList.size() - 1) {
                        mAllChatMsgList.add(insertMsg);
                    } else {
                        mAllChatMsgList.add(i + 1, insertMsg);
                    }
                    mInsertChatMsgList.remove(insertMsg);
                    Log.e( "mjn" + mAllChatMsgList.size(), "add 1");
                    break;
                }
            }
        } else {
            mAllChatMsgList.add(insertMsg);
            mInsertChatMsgList.remove(insertMsg);
        }

    }

    /**
     * The keyboard counts as shown when the decor height, minus the visible frame bottom, minus
     * the soft button bar, is not zero. Example: 1920 - 1200 - 0 = 720 gives true. Any nonzero
     * result counts, including a negative one.
     */
    private boolean isSoftShowing() {
        //获取当前界面可视部分
        int screenHeight = this.getWindow().getDecorView().getHeight();
        Rect r = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        Log.e("ccc", "height:" + screenHeight + "---" + r.bottom +
                "---" + getSoftButtonsBarHeight());
        return screenHeight - r.bottom - getSoftButtonsBarHeight() != 0;
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }

    /**
     * Initialized at declaration, so the list exists before initView() adds pages to it.
     */
    private List<PagerItem> mTab = new ArrayList<>();

    /**
     * Without a room id it cannot join yet, so it posts message 1016 to retry after 5000 ms.
     */
    private void joinMucChat() {
        if (mRoomId == null) {
            Message msg = mHandler.obtainMessage(1016);
            mHandler.sendMessageDelayed(msg, 5000);
            return;
        }
        // The flag is set before the XMPP thread is started. The thread is started only when it is
        // not already alive.
        mIsNeedJoin = true;
        if (mXmppThread != null && !mXmppThread.isAlive()) {
            mXmppThread.start();
        }
    }

}
