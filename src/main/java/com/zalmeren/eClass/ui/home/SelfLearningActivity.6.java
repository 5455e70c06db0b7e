package com.zalmeren.eClass.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.CacheLecture;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.db.dao.CacheLectureDao;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.slidingtablayout.PagerItem;
import com.zalmeren.eClass.slidingtablayout.view.SlidingTabLayout;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.MultiplePopupWindow;
import com.zalmeren.eClass.ui.pay.OrderDetailActivity;
import com.zalmeren.eClass.util.PlayerMsgUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.view.FadeInTextView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;
import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SelfLearningActivity extends BaseActivity implements View.OnClickListener,
        SelfLearningPlayerBarView.SelfLearningPlayerBarListener, QuestionDetails.QuestionClickListener,
        SimpleDownloader.SimpleDownloaderListener,
        TestWebDialog.DialogListener, GestureDetector.OnGestureListener, View.OnTouchListener,
        OssService.OssDownloaderListener, MultiplePopupWindow.MultiplePopupWindowListener{
    private ImageView mFullIV;
    private ImageView mPhotoIV;
    private LinearLayout mActionBarLL;
    private ImageView mBackBtn;
    private ImageView mShareBtn;
    private SelfLearningPlayerBarView mPlayerBar;
    private Button mPlayRetry;
    private List<LectureSource> mSourceList;
    private TextView mGoOnPlay;
    private Handler mHandler;
    private String mLectureId;
    private String mLectureCoverUrl;
    private TextView mHintContentTv;
    /**
     * 可能需要转屏的固化界面
     */
    private FrameLayout mFlSelflearning;
    private RelativeLayout mRlLecturerInfo;
    private int mScreenwidth;
    private MyVideoView mVideoView;
    private ImageButton mStartBtn;
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    private QuestionDetails mQuestionDetails;
    private List<PagerItem> mTab = new ArrayList<PagerItem>();
    private LectureDetailFragment mDetailFragment;
    private LectureCommentFragment mCommentFragment;
    private Bundle mDetailBundle;
    private LinearLayout mFriendlyHintLl;
    private TextView mHintTitleTv;
    private TextView mHintCloseTv;
    private LinearLayout mRollLl;
    private TextView mRollCountsTv;
    private Button mRollBtn;
    private CountDownTimer mCountDownTimer;
    private String mOrderId;
    private boolean mIsSend;
    /**
     * 是否显示周边信息
     */
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll = false;
    private String mCurLiveId;
    private FrameLayout mErrorLayout;
    private TextView mErrorContentTv;
    private FrameLayout mMissRollFl;
    private TextView mTipsTv;
    private FrameLayout mUserWifiFl;
    private LinearLayout mBufferingLl;
    private TextView mContinuePlayTv;
    private TextView mJoinNumTv;
    private TextView mLikeNumTv;
    private RelativeLayout mOperationRl;
    private boolean isCache;
    private TextView mMultipleHintTv;
    private float mCurrentMultiple;
    private int mNextTrackIndex;
    private int mCurTrackIndex;
    private String mTrackPlayUrl;
    private boolean mTrackAutoPlayFlag;
    private int mTrackSeekPosition;
    private boolean mTrackDelayProcessFlag;
    private boolean mTrackPrepareFlag;
    private boolean mResBufferingFlag;
    private Drawable drawable;
    private MediaPlayer mMediaPlayer;

    /**
     * 收费课听课是否显示购买圈子
     */
    private boolean isPayShowCircle;
    private String mCircleLogo;
    private String mCircleNameStr;
    private long mCircleGoodsId;
    private int mCircleId;
    private TextView mGiveTv;

    private SharePointDialog mPointDialog;
    private CircleInviteDialog mDialog;
    private InfoDialog mInfoDialog;

    //手势识别，设置亮度、音量。
    private RelativeLayout gesture_bright_layout;
    private RelativeLayout gesture_progress_layout;
    private ProgressBar mGetureTimePb;
    private TextView geture_tv_progress_time;
    private ImageView gesture_iv_player_bright;
    private TextView geture_tv_bright_percentage;
    private GestureDetector gestureDetector;
    private AudioManager audiomanager;
    private int maxVolume, currentVolume;
    private int playerWidth,playerHeight;
    private TextView mFavoriteTv;

    private MultiplePopupWindow mMultiplePopupWindow;

    /**
     * The tab count and titles come straight from mTab, so the tabs always reflect that list's
     * current contents.
     */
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
     * Builds the share-points dialog and the verify dialog once. Confirming the verify dialog
     * either takes a photo or first obtains camera permission.
     */
    private void initDialog() {
        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_lecture));
        mPointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onOkClick(View view) {
                showWxShareWindow(view);
            }
        });

        mInfoDialog = new InfoDialog(this, getResources().getString(R.string.need_verify), getResources().getString(R.string.to_verify));
        mInfoDialog.setCantNeedDismiss();
        mInfoDialog.setListener(new InfoDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                Log.i("aaa","onOkClick camera perm="+ SystemUtil.selfPermissionGranted(mContext,
                        Manifest.permission.CAMERA));
                if(!SystemUtil.selfPermissionGranted(mContext,
                        Manifest.permission.CAMERA)){
                    if (Build.VERSION.SDK_INT >= 23) {
                        Log.i("aaa","onOkClick requestPermissions");
                        // From API 23 a missing camera permission is requested at runtime, and the
                        // result comes back with request code 1111. Below 23 it cannot be
                        // requested at runtime, so the settings dialog is shown instead.
                        ActivityCompat.requestPermissions(SelfLearningActivity.this, new String[]{Manifest.permission.CAMERA}, 1111);
                    }else {
                        showSetDialog();
                    }
                }else {
                    Log.i("aaa","onOkClick -> takePhoto");
                    takePhoto();
                }
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * All listeners share the track fields: the flags, the seek position and the URL. Those fields
     * must be set before prepare is triggered for the listeners to act on them.
     */
    private void initMediaPlayerListener() {
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("SLA_XYF", "  .audio..onError what: " + what + "  extra:" + extra);
                // An error with what == -38 that arrives before any track has prepared is passed
                // straight back, so the track fields stay as they are. After a prepare it is
                // handled like any other error. Returning false lets the player go on to call its
                // completion listener.
                if (what == -38 && !mTrackPrepareFlag) {
                    return false;
                }
                if (mp.isPlaying()) {
                    mp.stop();
                }
                // reset() returns the player to the idle state. The indices become -1 and the URL
                // becomes empty, so no track counts as current or next until one is set again.
                // Handler message 2003 carries the error code.
                mp.reset();
                mCurTrackIndex = -1;
                mNextTrackIndex = -1;
                mTrackSeekPosition = 0;
                mTrackAutoPlayFlag = false;
                mTrackPlayUrl = "";
                PlayerMsgUtil.sendPlayErrorMsg(mHandler, 2003, 1, what);
                return false;
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.e("SLA_XYF", "  ...onPrepared");
                mTrackPrepareFlag = true;
                // For a delayed seek, playback does not start here. onSeekComplete starts it, then
                // applies the speed and pauses it again unless auto-play is on.
                if (mTrackDelayProcessFlag) {
                    mTrackDelayProcessFlag = false;
                    mMediaPlayer.seekTo(mTrackSeekPosition);
                    Log.e("SLA_XYF", ".......onPrepared.. xxxxxxxxxxxx");
                } else if (mTrackAutoPlayFlag) {
                    if (mTrackPlayUrl.contains("http://") || mTrackPlayUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                        PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 2);
                    } else {
                        if (mTrackSeekPosition > 0) {
                            mediaPlayer.seekTo(mTrackSeekPosition);
                        }
                        mediaPlayer.start();
                    }
                }
            }
        });

        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                Log.e("SLA_XYF", "onInfo: " + i + ", " + i1);
                return false;
            }
        });

        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                try {
                    // PlaybackParams needs API 23. On older devices playback runs at normal speed
                    // whatever mCurrentMultiple holds.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mCurrentMultiple));
                    }
                    // start() always runs first. The player is then paused when auto-play is off,
                    // or when a remote source is still buffering; in that case the buffering
                    // message goes out again. Any exception, such as an unsupported speed, is only
                    // logged, so the player is left in whatever state it had reached.
                    mMediaPlayer.start();
                    if (mTrackAutoPlayFlag) {
                        if (mResBufferingFlag) {
                            mMediaPlayer.pause();
                            PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 2);
                        }
                    } else {
                        mMediaPlayer.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        mFullIV = (ImageView) findViewById(R.id.iv_live_room_gridview_img);
        mPhotoIV = (ImageView) findViewById(R.id.iv_live_room_img);
        // An empty cover path uses a fixed drawable reference instead of a built URL.
        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
            String url = StringUtils.getFullUrl(mLectureCoverUrl);
            ImageLoader.getInstance().displayImage(url, mPhotoIV);
        } else {
            ImageLoader.getInstance().displayImage("drawable://2131166086", mPhotoIV);
        }

        mVideoView = (MyVideoView) findViewById(R.id.video_live_room);
        mQuestionDetails = (QuestionDetails) findViewById(R.id.question_live_room);
        mActionBarLL = (LinearLayout) findViewById(R.id.ll_live_room_header);
        mStartBtn = (ImageButton) findViewById(R.id.start_selflearning);
        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mShareBtn = (ImageView) findViewById(R.id.iv_actionbar_right);
        mPlayerBar = (SelfLearningPlayerBarView) findViewById(R.id.player_bar);
        mBufferingLl = (LinearLayout) findViewById(R.id.buffering_prompt);
        mErrorLayout = (FrameLayout) findViewById(R.id.fl_error);
        mErrorContentTv = (TextView) findViewById(R.id.tv_error_content);
        mRlLecturerInfo = (RelativeLayout) findViewById(R.id.rl_lecturer_info);
        mFlSelflearning = (FrameLayout) findViewById(R.id.fl_selflearning);
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        // 播放区域按 16:9 铺满屏幕宽度
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mFlSelflearning.getLayoutParams();
        linearParams.width = mScreenwidth;
        // Integer division truncates. For example, 1080 * 9 / 16 = 607 (607.5 rounded down).
        linearParams.height = mScreenwidth * 9 / 16;
        mFlSelflearning.setLayoutParams(linearParams);
        mPlayRetry = (Button) findViewById(R.id.btn_play_retry);
        mUserWifiFl = (FrameLayout) findViewById(R.id.fl_wifi_hint);
        mGoOnPlay = (TextView) findViewById(R.id.btn_play);
        mGoOnPlay.setOnClickListener(this);

        mMissRollFl = (FrameLayout) findViewById(R.id.fl_miss_roll_hint);
        mTipsTv = (TextView) findViewById(R.id.tv_tips);
        mContinuePlayTv = (TextView) findViewById(R.id.tv_continue_play);
        mContinuePlayTv.setOnClickListener(this);

        mJoinNumTv = (TextView) findViewById(R.id.tv_join_num);
        mLikeNumTv = (TextView) findViewById(R.id.tv_like_num);
        mLikeNumTv.setOnClickListener(this);
        mGiveTv = (TextView) findViewById(R.id.tv_give_present_selflearning);
        mGiveTv.setOnClickListener(this);
        mFavoriteTv = (TextView) findViewById(R.id.tv_favorite_selflearning);
        mFavoriteTv.setOnClickListener(this);
        mOperationRl = (RelativeLayout) findViewById(R.id.rl_new_operation);
        mRollLl = (LinearLayout) findViewById(R.id.ll_roll);
        mRollCountsTv = (TextView) findViewById(R.id.tv_roll_counts);
        mRollBtn = (Button) findViewById(R.id.btn_roll);
        mRollBtn.setOnClickListener(this);
        mFriendlyHintLl = (LinearLayout) findViewById(R.id.ll_friendly_hint);
        mHintTitleTv = (TextView) findViewById(R.id.tv_hint_title);
        mHintContentTv = (FadeInTextView) findViewById(R.id.tv_hint_content);
        mHintContentTv.setTextString(getString(R.string.hint_content));
        mHintCloseTv = (TextView) findViewById(R.id.tv_hint_close);
        mHintCloseTv.setOnClickListener(this);
        mMultipleHintTv = (TextView) findViewById(R.id.tv_multiple_hint);
        mMultipleHintTv.setOnClickListener(this);
        mMultiplePopupWindow = new MultiplePopupWindow(this, this);
        mMultiplePopupWindow.setCurrentState(mCurrentMultiple);
        // This is a 30 s countdown that ticks every 1 s. The label shows the whole seconds left,
        // truncated, for example 29999 ms gives "29". When it finishes, the hint is hidden. The
        // timer is only created here, not started.
        mCountDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onFinish() {
                mFriendlyHintLl.setVisibility(View.GONE);
                mCountDownTimer.cancel();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                mHintCloseTv.setText("关闭(" + millisUntilFinished / 1000 + "秒)");
            }
        };
        // The hint overlay consumes every touch, so nothing beneath it reacts while it is visible.
        mFriendlyHintLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // isCache is true only when at least one cached record exists for this user and
        // mCurLiveId. A null or empty result gives false. mLoginUser and mCurLiveId must be set
        // before initView runs.
        List<CacheLecture> cacheLectureList = CacheLectureDao.getInstance().queryByLiveId(mLoginUser.getUserId(), mCurLiveId);
        if (cacheLectureList != null && cacheLectureList.size() > 0) {
            isCache = true;
        } else {
            isCache = false;
        }
        mViewPager = (ViewPager) findViewById(R.id.selflearning_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.selflearning_tabbar);
        //创建详情Fragment
        mDetailFragment = new LectureDetailFragment();
        mDetailBundle = new Bundle();
        mDetailBundle.putInt("showSignUpBar", 0);
        mDetailBundle.putBoolean("hideCircle", mIsHideCircle);
        mDetailBundle.putBoolean("hideAll", mIsHideAll);
        mDetailBundle.putString("lectureId", mLectureId);
        mDetailBundle.putString("liveId", mCurLiveId);
        // circleId is put into the bundle only when it is positive. For 0 or negative values the
        // key is absent, not 0.
        if (mCircleId > 0) {
            mDetailBundle.putInt("circleId", mCircleId);
        }
        mDetailBundle.putInt("state", 1);
        mDetailBundle.putBoolean("payShow", isPayShowCircle);
        mDetailBundle.putString("circleLogo", mCircleLogo);
        mDetailBundle.putString("circleName", mCircleNameStr);
        mDetailBundle.putLong("circleGoodsId", mCircleGoodsId);
        mDetailFragment.setArguments(mDetailBundle);
        mTab.add(new PagerItem("简介", mDetailFragment));

        //创建评论Fragment
        mCommentFragment = new LectureCommentFragment();
        Bundle commentBundle = new Bundle();
        commentBundle.putString("liveId", mCurLiveId);
        mCommentFragment.setArguments(commentBundle);
        mTab.add(new PagerItem("评价", mCommentFragment));
        // The adapter reads mTab by position, so mTab must be filled first. Position 0 is the
        // intro tab and position 1 is the comments tab. initView must run only once per instance,
        // because each call appends two more tabs to the same list.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
        mActionBarLL.setBackgroundColor(getResources().getColor(R.color.transparent));
        mBackBtn.setBackgroundResource(R.drawable.radius_back);
        mBackBtn.setVisibility(View.VISIBLE);
        // When AppIds.isApp4() is true, the share button keeps whatever visibility the layout
        // gives it.
        if (!AppIds.isApp4()) {
            mShareBtn.setVisibility(View.VISIBLE);
        }
        mPlayerBar.setPlayerBarListener(this);
        mFullIV.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        mPlayRetry.setOnClickListener(this);
        mQuestionDetails.setQuestionClickListener(this);
        // initView1 relies on mFlSelflearning already having its 16:9 size, so it must stay after
        // the layout params are set.
        mSourceList = new ArrayList<LectureSource>();
        initView1();
        mDialog = new CircleInviteDialog(this);
        mDialog.setContent(getString(R.string.have_no_pay_order), getString(R.string.publish_circles_sure));
        mDialog.setListener(new CircleInviteDialog.OnClickListener() {
            @Override
            public void onLookClick() {
                Intent intent = new Intent(SelfLearningActivity.this, OrderDetailActivity.class);
                // mIsSend, mOrderId and mCircleId are read when the button is clicked, not when
                // the dialog is built. The order screen gets type 4 when mIsSend is set and type 1
                // otherwise.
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

    private void initView1() {
        gesture_bright_layout=findViewById(R.id.gesture_bright_layout);
        gesture_progress_layout=findViewById(R.id.gesture_progress_layout);
        geture_tv_progress_time=findViewById(R.id.geture_tv_progress_time);
        mGetureTimePb=findViewById(R.id.pb_geture_progressBar);
        geture_tv_bright_percentage=findViewById(R.id.geture_tv_bright_percentage);
        gesture_iv_player_bright = findViewById(R.id.gesture_iv_player_bright);
        gestureDetector = new GestureDetector(this, this);
        // Being long-clickable keeps the player frame receiving the whole touch sequence. Its
        // touches go to this activity's onTouch, and long-press detection is turned on.
        mFlSelflearning.setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
        mFlSelflearning.setOnTouchListener(this);
        audiomanager = (AudioManager) this.getSystemService(Context
                .AUDIO_SERVICE);
        // The music stream's volume range runs from 0 to maxVolume. currentVolume is a snapshot
        // taken here and is not refreshed by this method.
        maxVolume = audiomanager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audiomanager.
                getStreamVolume(AudioManager.STREAM_MUSIC);
        mFlSelflearning.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so the player size is
                // captured only once. Until then playerWidth and playerHeight are 0. With the
                // params above, a 1080 px screen gives 1080 x 607.
                mFlSelflearning.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                playerWidth=mFlSelflearning.getWidth();
                playerHeight=mFlSelflearning.getHeight();
            }
        });
    }

}
