package com.zalmeren.eClass.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.AppConstant;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.SourceData;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.bean.message.ChatMessage;
import com.zalmeren.eClass.db.dao.LectureSourceDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.LiveRoomCoverDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.dialog.ShutUpDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.me.MyBaseInfoActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.ZGCommentBottomView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import y7.c_2;

public class LiveRoomActivity extends BaseActivity implements View.OnClickListener,
        LandscapeChatContentView.MessageEventListener, ZGCommentBottomView.CommentBottomListener,
        NetWorkObservable.NetWorkObserver,
        NELivePlayer.OnCompletionListener, NELivePlayer.OnErrorListener, NELivePlayer.OnInfoListener,
        NELivePlayer.OnPreparedListener, LectureDetailFragment.SignupStateChangeListener,
        LectureQuestionsFragment.QuestionChangeListener, QuestionDetails.QuestionClickListener,
        LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener
{
    private String mLectureId;
    private int mLecturePosition;
    private String mLectureStartTime;
    private int mLectureState;
    private String mLectureTitle;
    private String mLectureDesc;
    private String mLectureCoverUrl;
    private String mCurLiveId;
    private boolean isShutUp;
    private FrameLayout mFlLectureRegion;
    private int mScreenwidth;

    private FrameLayout mFlChatContent;
    private EditText mSendContentEt;
    private LinearLayout mLikeActionBarLl;

    private RelativeLayout mRlBottomPortrait;
    private LinearLayout mActionBarLL;
    private RelativeLayout mLikeRl;

    private ImageView mFullIV;
    private MyVideoView mVideoView;

    private ImageView mPhotoIV;
    private Handler mHandler;

    private LandscapeChatContentView mFullScreenChatContentView;
    private ZGCommentBottomView mFullScreenBottomView;

    private int mCurrentOrientation;
    TestWebDialog testWebDialog;
    private boolean isPayShowCircle;

    private int mLikeFlag;
    private ImageView mShareBtn;

    private boolean isLikeBeing;
    private ImageView mBackBtn;
    private TextView mActionBarTitleTV;
    private boolean mNeedRefreshCover;
    LectureComunicationFragment mComunicationFragment;
    private boolean mIsNoStart;
    private int mPublicFlag;
    private int mSearchFlag;
    private String mCircleLogo;
    private String mCircleNameStr;
    private PointDialog pointDialog;
    private long mCircleGoodsId;
    private int mCircleId;
    private SharePointDialog mSharePointDialog;

    private List<String> mRoomUserIds;
    private List<IMMessgeBean> mChatMessages;
    private UserEventState mUserEventState;
    private SynchronizePlay synPlay;
    private int mJoinCircleFlag;

    BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver mUpdateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_live_room);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        Intent intent = getIntent();
        mLectureId = intent.getStringExtra("lectureId");
        mLectureTitle = intent.getStringExtra("lectureTitle");
        mLectureDesc = intent.getStringExtra("lectureDesc");
        mLectureCoverUrl = intent.getStringExtra("lectureCoverUrl");
        mCurLiveId = intent.getStringExtra("liveId");

        // strip surrounding brackets
        if (mLectureId.contains("["))
        {
            mLectureId = mLectureId.substring(1, mLectureId.length() - 1);
        }
        if (mCurLiveId.contains("["))
        {
            mCurLiveId = mCurLiveId.substring(1, mCurLiveId.length() - 1);
        }

        mCircleId = intent.getIntExtra("circleId", 0);

        Log.i("aaa", "liveId:" + mCurLiveId + "--userId:" + mLoginUser.getUserId());
        mLectureStartTime = intent.getStringExtra("startTime");
        mLectureState = intent.getIntExtra("state", 2);
        mLecturePosition = intent.getIntExtra("position", 0);
        isPayShowCircle = intent.getBooleanExtra("payShow", false);
        mCircleLogo = intent.getStringExtra("circleLogo");
        mCircleNameStr = intent.getStringExtra("circleName");
        mCircleGoodsId = intent.getLongExtra("circleGoodsId", 0L);

        // A state of 3 marks the lecture as not started. A missing extra defaults to 2, which
        // leaves mIsNoStart false.
        if (mLectureState == 3) {
            mIsNoStart = true;
        }

        mChatMessages = new ArrayList<>();
        mRoomUserIds = new ArrayList<>();

        mUserEventState = new UserEventState();
        mUserEventState.setUserId(mLoginUser.getUserId());
        mUserEventState.setLiveId(mCurLiveId);
        mUserEventState.setLectureId(mLectureId);
        mUserEventState.setCircleId(String.valueOf(mCircleId));
        mUserEventState.setType("0");

        // Records this live's local cache directory (cacheUrl/liveId) and the time it was used.
        SourceData sourceData = new SourceData();
        sourceData.setLiveId(mCurLiveId);
        sourceData.setLocalUrl(AppConstant.cacheUrl + File.separator + mCurLiveId);
        sourceData.setUseTime(System.currentTimeMillis());

        LectureSourceDao.getInstance().save(sourceData);

        initView();
        setListener();

        // If any of title, description or cover is missing, the lecture info is fetched and the
        // cover is marked for a refresh.
        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc)
                || TextUtils.isEmpty(mLectureCoverUrl))
        {
            mNeedRefreshCover = true;
            getLectureInfo();
        }

        bindResDownloadService();

        //观察网络变化监听
        MyApplication.getInstance().registerNetWorkObserver(this);
        c_2.c().m(this);

        SystemUtil.checkFirstWRITEPermission(this);
        IntentFilter filters = new IntentFilter();
        filters.addAction(Constants.CHAT_MESSAGE_DELETE_ACTION);
        filters.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        filters.addAction(Constants.RESOURCE_EXIST); // 资源存在
        filters.addAction(Constants.RESOURCE_NO_EXIST); // 资源不存在
        filters.addAction(Constants.RESOURCE_PATH_NO_EXIST); // 资源路径不存在
        filters.addAction(Constants.APPLY_JOIN_CIRCLE_SUCCESS);
        filters.addAction(Constants.IM_TEXT_MESSAGE);
        filters.addAction(Constants.IM_CUSTOM_MESSAGE);
        filters.addAction(Constants.IM_MESSAGE_STATE_UPDATE);
        filters.addAction(Constants.IM_ON_FORCE_OFFLINE);
        filters.addAction(Constants.IM_ON_USER_SIGEXPIRED);
        registerReceiver(broadcastReceiver, filters);

        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());

        synPlay.setIsCache(true);
        synPlay.setOnLectureDownloadControllerListener(this);
        // Player and playback setup is queued on mHandler instead of running inside onCreate.
        // synPlay receives its context, views, ids and live mode (setPlayMode(false)) in that
        // queued run, while the cache flag and listener are set just above.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initNELiveView();
                initAudioCheckParams();
                getLiveInfo();
                synPlay.setContext(mContext,LiveRoomActivity.this);
                synPlay.setView(mPhotoIV, mVideoView, mHandler);
                synPlay.setPlayMode(false);
                synPlay.setLectureId(mLectureId);
                synPlay.setLiveId(mCurLiveId);

                delaySendNoOperationMsg();
            }
        });

        makePushMsgRead();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Keep-screen-on is applied again on every rotation, as onCreate does.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCurrentOrientation = getResources().getConfiguration().orientation;
        if (this.mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            //竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mFlLectureRegion.getLayoutParams().width = mScreenwidth;
            // Keeps the lecture region at 16:9 of the portrait width; integer division truncates,
            // so a width of 1080 gives a height of 607.
            mFlLectureRegion.getLayoutParams().height = mScreenwidth * 9 / 16;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            mFullScreenBottomView.setVisibility(View.GONE);
            mFlChatContent.setVisibility(View.GONE);
            mActionBarTitleTV.setVisibility(View.INVISIBLE);

            mActionBarLL.setBackgroundColor(getResources().getColor(R.color.transparent));
            mActionBarLL.setVisibility(View.VISIBLE);

            mBackBtn.setBackgroundResource(R.drawable.radius_back);
            mShareBtn.setBackgroundResource(R.drawable.im_btn_share);

            mRlBottomPortrait.setVisibility(View.VISIBLE);
            mLikeRl.setVisibility(View.VISIBLE);

            mLikeActionBarLl.setVisibility(View.GONE);

            // Restarts the no-operation timer, so the controls time out again in the new layout.
            delaySendNoOperationMsg();

            if (mComunicationFragment != null)
            {
                mComunicationFragment.notifyChatContentView(true);
            }
        } else if (this.mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int screenHeight = display.getHeight();
            int screenWidth = display.getWidth();

            // In landscape the lecture region covers the whole display.
            mFlLectureRegion.getLayoutParams().height = screenHeight;
            mFlLectureRegion.getLayoutParams().width = screenWidth;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);

            // The timer is cleared first and started again at the end of this branch, so no hide
            // message left from portrait fires during the layout switch.
            clearNoOperationMsg();
            mRlBottomPortrait.setVisibility(View.GONE);
            mLikeRl.setVisibility(View.GONE);
            mFullScreenBottomView.setVisibility(View.VISIBLE);
            mActionBarLL.setBackgroundColor(getResources().getColor(R.color.black_trans_85));
            mActionBarLL.setVisibility(View.VISIBLE);
            mActionBarTitleTV.setVisibility(View.VISIBLE);
            mLikeActionBarLl.setVisibility(View.VISIBLE);

            mBackBtn.setBackgroundResource(R.drawable.btn_back_style_white);
            mShareBtn.setBackgroundResource(R.drawable.btn_share_style_white);

            // The full-screen chat list is reloaded because landscape uses its own view, not the
            // fragment.
            mFullScreenChatContentView.notifyDataSetInvalidated(true);

            delaySendNoOperationMsg();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {

                // With RESULT_OK, data must be non-null, because getExtras() is called on it. This
                // block matches the onOpenLecture callback in onEditClickListener, so a change to
                // one should be made in both.
                case 20:
                {
                    changeLandscapeTopAndBottomLayout();
                    Bundle bundle = data.getExtras();
                    if (bundle == null)
                        break;
                    String sendString = bundle.getString("sendcontent");
                    mSendContentEt.setText(sendString);
                    // A muted user with unsent text is asked to confirm first. The switch then
                    // happens only if isShutUp is still true when the user confirms. With no text,
                    // the view switches at once.
                    if (bundle.getBoolean("isShutUp")) {
                        if (mSendContentEt.getText().toString().trim().length() > 0) {
                            final ShutUpDialog shutUpDialog = new ShutUpDialog(this);
                            shutUpDialog.setListener(new ShutUpDialog.OnClickListener() {
                                @Override
                                public void onSureClick() {
                                    if (isShutUp) {
                                        changeViewOpenChat(isShutUp);
                                    }
                                }
                            });
                            shutUpDialog.showDialog();
                        } else {
                            changeViewOpenChat(isShutUp);
                        }
                    } else {
                        // The input field is cleared before sending, and an empty string is never
                        // sent.
                        if (bundle.getBoolean("sendBtn") && !TextUtils.isEmpty(sendString)) {
                            mSendContentEt.setText("");
                            sendText(sendString);
                        }
                        if (bundle.getBoolean("msgBtn")) {
                            hideLandscapeViews(2);
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    }


    /**
     * The player callbacks only pass codes 1011, 1012 and 1013 on to mHandler, which then does the
     * work.
     */
    @Override
    public void onCompletion(NELivePlayer mp)
    {
        Log.e(":getAudioQueue:", "MSG_NEPLAYER_COMPLETION");
        Message msg_player = mHandler.obtainMessage(1011);
        mHandler.sendMessage(msg_player);
    }

    @Override
    public boolean onError(NELivePlayer mp, int what, int extra)
    {
        Log.e(":getAudioQueue:", "MSG_NEPLAYER_ERROR");
        Message msg_player = mHandler.obtainMessage(1012);
        mHandler.sendMessage(msg_player);

        // Returns true so the error counts as handled by this listener.
        return true;
    }


    /**
     * Per the log tags, 701 marks the start of buffering and 702 its end. Every info code, these
     * two included, is forwarded in the bundle under "NE_PLAYER_MSG".
     */
    @Override
    public boolean onInfo(NELivePlayer mp, int what, int extra)
    {
        if (what == 701)
        {
            Log.e(":getAudioQueue:", "NELP_BUFFERING_START");
        }
        else if (what == 702)
        {
            Log.e(":getAudioQueue:", "NELP_BUFFERING_END");
        }

        Message msg_info = mHandler.obtainMessage(1013);

        Bundle bd = new Bundle();
        bd.putInt("NE_PLAYER_MSG", what);
        msg_info.setData(bd);
        mHandler.sendMessage(msg_info);

        return true;
    }

    /**
     * Back is handled in stages and never reaches super, so the default finish is skipped: the
     * first press closes the full-size image, the next returns landscape to portrait, and only in
     * portrait does it show pointDialog. A repeat count of 0 stops a held key from running more
     * than one stage.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (mFullIV.getVisibility() != View.GONE)
            {
                mFullIV.setVisibility(View.GONE);
                return false;
            }
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            }
            // In portrait the pending auto-hide is cancelled and the bars are shown, so
            // pointDialog appears over a complete screen.
            clearNoOperationMsg();
            mActionBarLL.setVisibility(View.VISIBLE);
            mLikeRl.setVisibility(View.VISIBLE);
            pointDialog.showDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMyAvatarClick()
    {
        Intent myBsaeInfoIntent = new Intent(mContext, MyBaseInfoActivity.class);
        myBsaeInfoIntent.putExtra("userId", mLoginUser.getUserId());
        startActivity(myBsaeInfoIntent);
    }

    @Override
    public void onFriendAvatarClick(String userId)
    {
    }

    @Override
    public void onGiftClick()
    {
    }

    @Override
    public void onMessageLongClick(ChatMessage chatMessage)
    {
    }

    @Override
    public void onMessageClick(ChatMessage chatMessage)
    {
    }

    @Override
    public void onHideChatContent()
    {
        changeLandscapeChatContentLayout(false);
    }

    @Override
    protected void onDestroy()
    {
        // The activity is released before super.onDestroy(). Only mUpdateReceiver is unregistered
        // here.
        releaseActivity();

        super.onDestroy();
        c_2.c().o(this);
        unregisterReceiver(mUpdateReceiver);
        if (testWebDialog != null)
        {
            testWebDialog.removeHandler();
        }
    }

    @Override
    public void onAutoShowHideCommentBottomView()
    {
    }

    @Override
    public void onAutoShowHideChatContent()
    {
        hideLandscapeViews(2);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lv_img_btn_left: {//返回
                // The top-left button mirrors the Back key: in landscape it rotates to portrait,
                // in portrait it shows pointDialog.
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    clearNoOperationMsg();
                    mActionBarLL.setVisibility(View.VISIBLE);
                    mLikeRl.setVisibility(View.VISIBLE);
                    pointDialog.showDialog();
                }
            }
            break;
            case R.id.actionbar_full_screen:
            case R.id.fl_full_screen: {
                hideLandscapeViews(1);
            }
            break;
            case R.id.tv_like_num:
            case R.id.tv_actionbar_like_num:
                    // Observer accounts can neither like nor share; the handler returns before any
                    // other check.
                    if (mLoginUser.isObserverFlag()) {
                        ToastUtil.showToast(mContext, R.string.observer_not_like);
                        return;
                    }
                if (mJoinCircleFlag == 1) {
                    // A like is sent only once the user has joined the circle, has not liked yet
                    // and no like is in progress. isLikeBeing is set before setLikeState so a
                    // quick second tap is ignored.
                    if (mLikeFlag == 0 && !isLikeBeing) {
                        isLikeBeing = true;
                        setLikeState();
                    }
                } else if (mJoinCircleFlag == 0) {
                    ToastUtil.showLongPeriodToast(mContext, R.string.please_apply_to_join_circle);
                }
                break;
            case R.id.fl_lecture_region:{
                // A tap on the video in landscape closes an open chat panel first. Only when the
                // panel is closed do the top and bottom bars toggle. Each tap restarts the
                // no-operation timer.
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mFlChatContent.getVisibility() == View.VISIBLE) {
                        changeLandscapeChatContentLayout(false);
                        delaySendNoOperationMsg();
                    } else {
                        delaySendNoOperationMsg();
                        changeLandscapeTopAndBottomLayout();
                    }
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    delaySendNoOperationMsg();
                    changePortraitTopAndBottomLayout();
                }
            }
            break;

            case R.id.iv_live_room_gridview_img:
            case R.id.iv_full_screen_gridview_img: {
                mFullIV.setVisibility(View.GONE);
            }
            break;
            case R.id.lv_img_share_right: {
                if (mLoginUser.isObserverFlag()) {
                    ToastUtil.showToast(mContext, R.string.observer_not_share);
                    return;
                }
                // Only three flag pairs act: (0,0) reports a private lecture, (1,0) opens the
                // share point dialog and (1,1) opens the WeChat share window. Any other pair does
                // nothing.
                if (mSearchFlag == 0 && mPublicFlag == 0) {
                    ToastUtil.showToast(this, getString(R.string.private_lectrue));
                } else if (mSearchFlag == 1 && mPublicFlag == 0) {
                    mSharePointDialog.showDialog();
                } else if (mSearchFlag == 1 && mPublicFlag == 1) {
                    showWxShareWindow(v);
                }
            }
            break;
            case R.id.iv_live_room_full: {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 强制为横屏
            }
            break;
            case R.id.lv_img_give_right: {
                checkOrder();
            }
            break;
        }
    }

    @Override
    public void onEmptyTouch()
    {
    }

    @Override
    public void onExitFullScreen()
    {
    }

    @Override
    public void onCancelClick()
    {
    }

    /**
     * messageId must be non-null. Only the first message with a matching id is updated. Then only
     * the chat view for the current orientation is refreshed: the fragment in portrait, the
     * full-screen list in landscape.
     */
    public void onIMMessageSendStateChange(int state, String messageId) {
        for (int i = 0; i < mChatMessages.size(); i++) {
            IMMessgeBean iMMessgeBean = mChatMessages.get(i);
            if (messageId.equals(iMMessgeBean.getMsgId())) {
                iMMessgeBean.setMessageState(state);

                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mComunicationFragment != null)
                    {
                        mComunicationFragment.notifyChatContentView();
                    }
                } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mFullScreenChatContentView.notifyDataSetInvalidated();
                }
                break;
            }
        }
    }

    @Override
    public void onEditClickListener() {
        // The auto-hide is cancelled and the keyboard closed before the cover dialog opens, so the
        // bars do not change under the dialog.
        clearNoOperationMsg();
        SystemUtil.hideSoftKeyborad(this);
        if (mActionBarLL.getVisibility() != View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.display_from_top_out);
            mActionBarLL.setAnimation(animation);
            mActionBarLL.setVisibility(View.GONE);
        }
        if (mFlChatContent.getVisibility() != View.GONE) {
            mFlChatContent.setVisibility(View.GONE);
        }

        // The dialog starts with the current trimmed draft and is told whether the user is an
        // observer.
        LiveRoomCoverDialog chatDialog = new LiveRoomCoverDialog(this,
                mSendContentEt.getText().toString().trim(),
                mLoginUser.isObserverFlag());
        chatDialog.show();
        // The listener is set after show(). The dialog reports its result only through this
        // callback.
        chatDialog.setChatListener(new LiveRoomCoverDialog.ChatListener() {
            @Override
            public void onOpenLecture(Bundle bundle) {
                changeLandscapeTopAndBottomLayout();
                // The landscape bars are restored even when the dialog returns no bundle.
                if (bundle == null)
                    return;
                String sendString = bundle.getString("sendcontent");
                mSendContentEt.setText(sendString);
                if (bundle.getBoolean("isShutUp")) {
                    if (mSendContentEt.getText().toString().trim().length() > 0) {
                        final ShutUpDialog shutUpDialog = new ShutUpDialog(LiveRoomActivity.this);
                        shutUpDialog.setListener(new ShutUpDialog.OnClickListener() {
                            @Override
                            public void onSureClick() {
                                if (isShutUp) {
                                    changeViewOpenChat(isShutUp);
                                }
                            }
                        });
                        shutUpDialog.showDialog();
                    } else {
                        changeViewOpenChat(isShutUp);
                    }
                } else {
                    if (bundle.getBoolean("sendBtn") && !TextUtils.isEmpty(sendString)) {
                        mSendContentEt.setText("");
                        sendText(sendString);
                    }
                    if (bundle.getBoolean("msgBtn")) {
                        hideLandscapeViews(2);
                    }
                }
            }
        });
    }

}
