package com.zalmeren.eClass.ui.home;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.slidingtablayout.PagerItem;
import com.zalmeren.eClass.slidingtablayout.view.SlidingTabLayout;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.evbus.RefreshCommentEvent;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.ZGCommentBottomView;
import com.zalmeren.eClass.view.media.NEVideoView;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class LiveRoomActivity extends BaseActivity implements View.OnClickListener, LandscapeChatContentView.MessageEventListener,
        ZGCommentBottomView.CommentBottomListener, NetWorkObservable.NetWorkObserver, NELivePlayer.OnCompletionListener, NELivePlayer.OnErrorListener,
        NELivePlayer.OnInfoListener, NELivePlayer.OnPreparedListener, LectureDetailFragment.SignupStateChangeListener, LectureQuestionsFragment.QuestionChangeListener,
        QuestionDetails.QuestionClickListener, LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {
    private int mJoinCircleFlag;
    private boolean mIsJoinMuc;
    /*
    直播模块
     */
    NELivePlayer mMediaPlayer;
    private NEVideoView mNEVideoView;
    private boolean mHasInitNEVideoView;
    private boolean mIsPrepared;
    private int mCurrentOrientation;
    private boolean mIsNeedPause;
    private LinearLayout mBufferingLl;
    private long mCurrentStreamTime;        // 当前直播流的回调时间
    private long mCallBackTime;             // 回调的频率 毫秒
    private int saveTimeNum;                // 保存直播流当前时间在600毫秒 次数
    private boolean isTelLine;              // 是否需要获取直播流当前时间

    //播放源模块
    private List<LectureSource> mSourceList;
    private int mCurrentLiveState;
    private SynchronizePlay synPlay;
    /*
    即时通讯模块
     */
    private FrameLayout mFlChatContent;
    private LandscapeChatContentView mFullScreenChatContentView;
    private List<IMMessgeBean> mChatMessages;

    private MyVideoView mVideoView;
    private boolean mIsRemoving;

    private List<PagerItem> mTab = new ArrayList<>();

    private Handler mHandler;
    LectureCommentFragment mCommentFragment;
    LectureComunicationFragment mComunicationFragment;

    @Override
    public void onNetWorkStatusHasWifi() {

    }

    @Override
    public void onNetWorkStatusOnlyGPRS() {

    }

    @Override
    public void onNetWorkStatusChange(boolean connectivity) {
        // Network changes are ignored until the user has joined the circle (flag 0).
        if (mJoinCircleFlag == 0) { // 没有加入群 不做出反应
            return;
        }
        if (connectivity) {
            // Only rebuild playback if the view was torn down, so repeated connect events do not
            // create a second player view.
            if (!mHasInitNEVideoView) {
                initNELiveView();
                hideNetworkRemind();
                startLive();
                selectSourceState();
            }
        } else {
            // Losing the network marks the live state as 6. The view is destroyed and its flag
            // cleared, so the next reconnect recreates it.
            mCurrentLiveState = 6;
            showNetworkRemind(1);
            if (mHasInitNEVideoView) {
                mNEVideoView.destroy();
                mHasInitNEVideoView = false;
            }
        }
    }

    @Override
    public void onNetWorkStatusChangeEx(boolean connectivity) {

    }

    public void sendMsgLiveInfoReceived() {
        Message msg = mHandler.obtainMessage(1002);
        mHandler.sendMessage(msg);
    }

    public void sendMsgLectureResListReceived() {
        Message msg = mHandler.obtainMessage(1004);
        mHandler.sendMessage(msg);
    }


    @Override
    public void onSuccessConnection() {

    }

    /**
     * 播放源获取失败，提示后退出直播
     */
    @Override
    public void onSourceFail() {
        PointDialog dialog = new PointDialog(this);
        dialog.setContent(getString(R.string.source_fail));
        dialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onOkClick() {
                // Only the OK button leaves the live room; cancel keeps the user in it.
                setQuitLive(true);
            }
        });
        dialog.showDialog();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "NEVideoPlayerActivity onResume");
        delaySendNoOperationMsg();
        // A view that is playing and flagged for reopening has its surface destroyed when the
        // activity comes back to the foreground.
        if (mVideoView.isPlaying()) {
            if (mVideoView.getIsReOpen()) {
                mVideoView.surfaceDestroy();
            }
        }
        mVideoView.setIsGoBackground(false);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "NEVideoPlayerActivity onPause");
        mVideoView.setIsGoBackground(true);
        super.onPause();
    }

    @Override
    public void onSignupStateChanged(int state) {
        // Without sources, any signup change, not just state 1, ends with a toast and no download
        // task.
        if (mSourceList == null || mSourceList.size() == 0) {
            ToastUtil.showToast(mContext, "资源未就绪，请稍后再试");
            return;
        }
        if (state == 1) {
            if (synPlay != null) {
                synPlay.addLectureDownloadTask();
            }
        }
    }

    @Override
    public void onQuestionClickListener() {
        // Each branch restarts the no-operation timer. In landscape, a tap while chat is open only
        // closes the chat.
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {    // 横屏状态下，点击聊天布局完成点关闭聊天布局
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

    @Override
    public void onQuestionChangeListener() {
        synPlay.sendUpdateQuestion();
    }

    @Subscribe
    public void onRefreshEvent(RefreshCommentEvent event) {
        // Only event type 1 pushes the current join flag to the comment fragment.
        if (event.eventType == 1) {
            mCommentFragment.setJoinCircleFlag(mJoinCircleFlag);
        }
    }

    @Override
    public void onPrepared(NELivePlayer neLivePlayer) {
        mBufferingLl.setVisibility(View.GONE);
        // If a pause was requested before preparation finished, the player stays paused instead of
        // auto-starting.
        if (mIsNeedPause) {
            neLivePlayer.pause();
        } else {
            neLivePlayer.start();
        }
        mIsPrepared = true;
        // Preparation is done, so drop any pending 2001 message.
        mHandler.removeMessages(2001);
        Log.e(":getAudioQueue:", "MSG_NEPLAYER_PREPARED");
        Message msg = mHandler.obtainMessage(1010);
        mHandler.sendMessage(msg);
        // 在此设置回调接口

        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaPlayer = neLivePlayer;
        // Real-time updates arrive every mCallBackTime milliseconds.
        mMediaPlayer.setOnCurrentRealTimeListener(mCallBackTime, new NELivePlayer.OnCurrentRealTimeListener() {
            @Override
            public void onCurrentRealTime(long currentRealTime) {
                Log.e("mjnCurrentRealTime", currentRealTime + "....." + (currentRealTime - mCurrentStreamTime));
                if (isTelLine) {
                    // Compare before overwriting mCurrentStreamTime below. A tick counts only if
                    // the stream time moved forward by 1 to 599 ms since the previous callback;
                    // for example, 10000 then 10400 counts, while a stall (0) or a jump of 600 or
                    // more does not.
                    if (currentRealTime - mCurrentStreamTime > 0 && currentRealTime - mCurrentStreamTime < 600) {
                        saveTimeNum++;
                    }
                    // Counts need not be consecutive. On the fourth counted tick, checking stops
                    // for good and the counter resets to zero.
                    if ((saveTimeNum > 3)) {
                        isTelLine = false;
                        saveTimeNum = 0;
                    }
                }
                // This updates on every callback, even when isTelLine is false, so the next
                // difference is always taken against the latest tick.
                mCurrentStreamTime = currentRealTime;
                mIsRemoving = true;
            }
        });
    }

    @Override
    public void sendText(String text) {
        // Checks run in this order: circle membership, then empty text, then chat-room join. Each
        // one returns silently or with a toast.
        if (mJoinCircleFlag == 0) {   // 没有加入群 不能进行聊天
            ToastUtil.showLongPeriodToast(mContext, R.string.please_apply_to_join_circle);
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!mIsJoinMuc) {
            ToastUtil.showToast(LiveRoomActivity.this, R.string.join_room);
            return;
        }
        synPlay.sendIMTextMessage(text);
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mComunicationFragment != null) {
                mComunicationFragment.notifyChatContentView(true);
            }
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeLandscapeChatContentLayout(true);
            mFullScreenChatContentView.notifyDataSetInvalidated(true);
        }
    }

    @Override
    public void onSendAgain(IMMessgeBean message) {
        if (!mIsJoinMuc) {
            ToastUtil.showToast(LiveRoomActivity.this, R.string.join_room);
            return;
        }
        int type = message.getType();
        // Only message types 1 and 2 are resent. The failed copy is removed from the list so the
        // resend does not leave a duplicate.
        if (type == 1 || type == 2) {
            synPlay.sendIMTextMessage(message.getContent());
            mChatMessages.remove(message);
            mFullScreenChatContentView.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onOkClick() {
    }

    /**
     * Page count, fragments and titles all come from mTab, so mTab must be filled before the
     * adapter is attached.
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
}
