package com.zalmeren.eClass.ui.home;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LearningLog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.slidingtablayout.PagerItem;
import com.zalmeren.eClass.slidingtablayout.view.SlidingTabLayout;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.MultiplePopupWindow;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.PlayerMsgUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;
import java.util.ArrayList;
import java.util.List;

/**
 * 自主学习
 */
public class SelfLearningActivity extends BaseActivity implements View.OnClickListener,
        SelfLearningPlayerBarView.SelfLearningPlayerBarListener, QuestionDetails.QuestionClickListener,
        SimpleDownloader.SimpleDownloaderListener, TestWebDialog.DialogListener,
        GestureDetector.OnGestureListener, View.OnTouchListener, OssService.OssDownloaderListener, MultiplePopupWindow.MultiplePopupWindowListener{

    private List<PagerItem> mTab = new ArrayList<>();
    private MultiplePopupWindow mMultiplePopupWindow;

    private SelfLearningPlayerBarView mPlayerBar;
    private MyVideoView mVideoView;
    private GestureDetector gestureDetector;
    private RelativeLayout gesture_progress_layout;
    private RelativeLayout gesture_bright_layout;
    private ProgressBar mGetureTimePb;
    private TextView geture_tv_progress_time;
    private TextView geture_tv_bright_percentage;

    private boolean isScrollProgress;
    private int playerWidth, playerHeight;
    private int GESTURE_FLAG = 0;// 1,调节进度，2，调节音量,3.调节亮度
    private float mBrightness;// 亮度
    private int currentVolume;// 当前音量

    private AudioManager audiomanager;
    private int maxVolume;
    private int playingTime;
    private int videoTotalTime;
    private boolean firstScroll;
    private boolean isEndPlay;

    private LinearLayout mActionBarLL;
    private RelativeLayout mRlLecturerInfo;
    private int mScreenwidth;
    private int mSearchFlag;
    private boolean mIsSelfLearningStarted;
    private boolean mIsSelfLearningPlayEnd;
    private boolean mIsIOError;
    private boolean mIsOnPause;
    private boolean mNeedResumeSelfLearning;
    private int mCurrentOrientation;
    private boolean mTrackBufferingFlag;
    private boolean mResBufferingFlag;
    private int mPublicFlag;
    private boolean mManageType;

    //点名相关
    private int mRollType;
    private int mActTimes;
    private FrameLayout mMissRollFl;
    private TextView mRollCountsTv;
    private Button mRollBtn;
    private int mRollCounts,mRollTotalTime;
    private InfoDialog mInfoDialog;
    private PointDialog pointDialog;
    private TestWebDialog testWebDialog;
    //离开前台的时候是否继续学习
    private boolean mForegroundLearning;
    //学员不能快进超过最大学习时长
    private int mMaxLearningTime;
    private List<LearningLog> mLearningLogs;
    //手势开始进度
    private int mStartTrackingPos;
    private int totalSeconds;
    private boolean isNeedVerify;
    private int mLearningStartTime;

    private Toast mToast;
    private ImageButton mStartBtn;
    private Handler mHandler;

    @Override
    public void onPlayerStart()  {
        doStartSelflearning();
        mIsIOError = false;
    }

    @Override
    public void onPlayerStop(int index, boolean isPlayEnd) {
        // Set before pausing so the end state is already known when the pause is handled.
        mIsSelfLearningPlayEnd = isPlayEnd;
        doPauseSelflearning(isPlayEnd);
    }

    @Override
    public void onQuestionClickListener() {
        showHideTopAndBottomLayout();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Playback resumes only if onPause stopped it for the background, play has not ended and the
     * roll-call overlay is hidden. Otherwise a reopened surface that is still playing is
     * destroyed, and the view is told it is back in the foreground.
     */
    @Override
    protected void onResume() {
        if (!mNeedResumeSelfLearning || mIsSelfLearningPlayEnd || mMissRollFl.getVisibility() != View.GONE){
            if (mVideoView.isPlaying() && mVideoView.getIsReOpen()){
                mVideoView.surfaceDestroy();
            }
            mVideoView.setIsGoBackground(false);
        }else {
            mNeedResumeSelfLearning = false;
            mPlayerBar.doPlayerBarStart();
            startPlayBgMusic();
        }
        mIsOnPause = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        mVideoView.setIsGoBackground(true);
        mIsOnPause = true;
        // Cleared first so a flag left from an earlier pause cannot trigger a resume.
        mNeedResumeSelfLearning = false;
        // Learning is stopped in the background only for this management type, and not when both
        // mPublicFlag and mSearchFlag are 1.
        if (mManageType && (mPublicFlag != 1 || mSearchFlag != 1)){
            //离开前台的时候是否继续学习
            if (mForegroundLearning){
                mVideoView.setPauseInBackground(true);
                if (mIsSelfLearningStarted) {
                    mNeedResumeSelfLearning = true;
                    mPlayerBar.doPlayerBarStop();
                    pausePalyBgMusic();
                }
            }
        }
        if (mIsSelfLearningStarted){
            mVideoView.manualPause(false);
        }else {
            mVideoView.manualPause(true);
        }

        super.onPause();
    }

    private void doScriptReplay(int index, String script) {
        doScriptReplay(index, script, 0, true);
    }

    /**
     * Follow-up work runs as message 1000 on mHandler's thread.
     */
    @Override
    public void onDownloadSuccess(String downFile, String savePath) {
        Handler handler = mHandler;
        handler.sendMessage(handler.obtainMessage(1000));
    }

    @Override
    public void onFaceVerify() {
        Log.i("aaa", "onFaceVerify");
        mInfoDialog.showDialog();
    }

    @Override
    public void onFreeFinish() {

    }

    /**
     * Request 1111 takes a photo once granted; an empty result, as from a cancelled request,
     * counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }else {
                showSetDialog();
            }
        }
    }

    /**
     * Pages and tab names both come from mTab at the same position, so its order is the tab order.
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

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * The first scroll after a press fixes the gesture kind in GESTURE_FLAG. Mostly horizontal
     * adjusts progress; mostly vertical adjusts volume on the right half and brightness on the
     * left half. A press exactly on the middle picks neither. The kind holds until ACTION_UP in
     * onTouch resets it. While the start button is visible, no gesture is taken.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mStartBtn.getVisibility() == View.VISIBLE){
            firstScroll = false;
            return false;
        }
        float mOldX = e1.getX(), mOldY = e1.getY();
        int y = (int) e2.getRawY();
        if (firstScroll) {// 以触屏被按下的时候元素的位置距离为标准基准
            // 横向的距离变化大则调整进度，纵向的变化大则调整音量或亮度
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                gesture_progress_layout.setVisibility(View.VISIBLE);
                gesture_bright_layout.setVisibility(View.GONE);
                GESTURE_FLAG = 1;

            } else if (Math.abs(distanceY) / Math.abs(distanceX) >= 1){
                if (mOldX > playerWidth / 2) {
                    gesture_bright_layout.setVisibility(View.GONE);
                    gesture_progress_layout.setVisibility(View.GONE);
                    GESTURE_FLAG = 2;
                } else if(mOldX < playerWidth / 2) {
                    gesture_bright_layout.setVisibility(View.VISIBLE);
                    gesture_progress_layout.setVisibility(View.GONE);
                    GESTURE_FLAG = 3;
                }

            }

        }
        // 如果每次触摸屏幕后第一次scroll是调节进度，那之后的scroll事件都处理进度，直到离开屏幕执行下一次操作
        if (GESTURE_FLAG == 1) {
            // Seeded from the bar only on the first progress event of a swipe; later events keep
            // moving the local value.
            if(!isScrollProgress){
                playingTime = mPlayerBar.getProgress();
            }
            isEndPlay = false;
            isScrollProgress = true;
            // distanceX=lastScrollPositionX-currentScrollPositionX，即score是后来-现在，也就是说当手指从右边划到左边，则
            // distanceX大于0
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // Each scroll event of at least 2 dp moves 3 s, and a rightward swipe has negative
                // distanceX so it moves forward. E.g. 10000 ms becomes 13000 forward or 7000 back.
                // Going back from under 3000 gives 0; going forward stops at videoTotalTime and
                // marks the play as ended.
                if (distanceX >= DisplayUtil.dip2px(this, 2)) {// 步长为2dp
                    if (playingTime > 3 * 1000) {
                        playingTime = playingTime - 3 * 1000;
                    } else {
                        playingTime = 0;
                    }

                } else if (distanceX <= -DisplayUtil.dip2px(this, 2)) {// 大于边界值
                    if (playingTime < videoTotalTime) {
                        playingTime = playingTime + 3 * 1000;
                        if (playingTime >= videoTotalTime) {
                            playingTime = videoTotalTime;
                            isEndPlay = true;
                        }
                    } else {
                        playingTime = videoTotalTime;
                        isEndPlay = true;

                    }

                }
                if (playingTime < 0) {
                    playingTime = 0;
                }
                geture_tv_progress_time.setText(TimeUtils.getTimeStr(playingTime / 1000));
                if(videoTotalTime!=0){
                    // Percent of the total, skipped while the total is still 0; e.g. 30000 of
                    // 120000 ms gives 25.
                    mGetureTimePb.setProgress(playingTime*100/videoTotalTime);
                }
            }

        } else if (GESTURE_FLAG == 2) {
            currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (Math.abs(distanceY) > Math.abs(distanceX)) {// 纵向移动大于横向移动
                // distanceY is positive when the finger moves up, so up raises and down lowers the
                // volume by one step per event, kept within 0..maxVolume.
                if (distanceY >= DisplayUtil.dip2px(this, 2)) {// 音量调大,注意横屏时的音量上限
                    if (currentVolume < maxVolume) {// 为避免调节过快，distanceY应大于一个设定值
                        currentVolume++;
                    }
                } else if (distanceY <= -DisplayUtil.dip2px(this, 2)) {// 音量调小
                    if (currentVolume > 0) {
                        currentVolume--;
                    }
                }
                // Flag 1 is AudioManager.FLAG_SHOW_UI, so the system volume panel appears.
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        currentVolume, 1);
            }
        } else if (GESTURE_FLAG == 3) {
            // A negative value means no brightness has been read yet; the window's own value is
            // also negative while it follows the system setting.
            if (mBrightness < 0) {
                mBrightness = this.getWindow().getAttributes().screenBrightness;
            }
            WindowManager.LayoutParams lpa = getWindow().getAttributes();
            // A drag over the full player height changes brightness by 0.5; e.g. 300 px up on a
            // 600 px player adds 0.25. The result is kept in 0.01..1.0, so the screen never goes
            // fully dark.
            lpa.screenBrightness = mBrightness + (mOldY - y)
                    / (playerHeight * 2);
            {
                if (lpa.screenBrightness > 1.0f) {
                    lpa.screenBrightness = 1.0f;
                } else if (lpa.screenBrightness < 0.01f) {
                    lpa.screenBrightness = 0.01f;
                }
            }
            mBrightness = lpa.screenBrightness;
            this.getWindow().setAttributes(lpa);
            geture_tv_bright_percentage.setText((int) (lpa.screenBrightness * 100) + "%");
        }

        firstScroll = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * If playing and the drag starts after the current segment's start, the stretch watched up to
     * here is logged before the position changes. Pending message 1006 is dropped while the drag
     * lasts.
     */
    @Override
    public void onStartTrackingTouch(int progress) {
        Log.i("fff","onStart:"+progress);
        // 注意起始进度
        if (mIsSelfLearningStarted && mLearningStartTime < progress) {
            LearningLog learningLog = new LearningLog();
            learningLog.setStartTime(getFinalTime(mLearningStartTime));
            // 结束时间记录拖动条拖动的终点
            learningLog.setEndTime(getFinalTime(progress));
            mLearningLogs = getFinalLearningLog(mLearningLogs, learningLog);
        }
        mStartTrackingPos = progress;
        if (mHandler.hasMessages(1006)) {
            mHandler.removeMessages(1006);
        }
    }

    /**
     * Returns the position the bar should actually take. When seeking is forbidden, a forward jump
     * beyond mMaxLearningTime is undone: a bar drag goes back to where it began, a screen swipe to
     * the bar's current progress. The end flag is also cleared, so a rejected jump to the end does
     * not finish the lecture.
     */
    @Override
    public int onStopTrackingTouch(int progress, boolean isStop) {
        Log.i("fff","onStop:"+progress);
        // 判断禁止快进
        if (isSeekForbidden()) {
            if (mMaxLearningTime < mPlayerBar.getMaxLearningTime()){
                mMaxLearningTime = mPlayerBar.getMaxLearningTime();
            }
            if (mMaxLearningTime < progress){
                progress = mStartTrackingPos;
                if (isScrollProgress){
                    progress = mPlayerBar.getProgress();
                }
                if (isStop){
                    isStop = false;

                }
                mStartTrackingPos = 0;
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE){
                    mToast = Toast.makeText(this, getString(R.string.do_not_fast), Toast.LENGTH_SHORT);
                    mToast.show();
                }else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT){
                    mToast = Toast.makeText(this, getString(R.string.do_not_fast), Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.TOP, 0,
                            mScreenwidth * 9 / 16 - 220);
                    mToast.show();
                }
                // Drops the segment logged when this drag began, since the skipped stretch was not
                // watched; the first entry is always kept.
                if (mLearningLogs.size() > 1){
                    mLearningLogs.remove(mLearningLogs.size()-1);
                }
            }else {
                mLearningStartTime = progress;
            }
        }else {
            mLearningStartTime = progress;
        }
        mPlayerBar.stopPlayerBarTimer();
        pausePalyBgMusic();
        mIsSelfLearningPlayEnd = isStop;
        // At the end only message 1009 is sent. Otherwise pending 1004 and 1008 messages are
        // dropped and both buffering flags are set before the buffering messages go out, so the
        // seek shows as loading.
        if (isStop){
            mHandler.sendEmptyMessage(1009);
        }else {
            mHandler.removeMessages(1004);
            mHandler.removeMessages(1008);
            mResBufferingFlag = true;
            mTrackBufferingFlag = true;
            PlayerMsgUtil.sendBufferingMsg(mHandler,
                    2002, 1);
            PlayerMsgUtil.sendBufferingMsg(mHandler,
                    2002, 2);
            delaySendNoOperationMsg();
        }


        return progress;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A progress swipe has no bar drag, so the watched segment is logged here, ending at
            // totalSeconds if play has ended. The new position then goes through the same seek
            // rules as a bar drag.
            if (GESTURE_FLAG==1){
                if (mLearningStartTime < mPlayerBar.getProgress()) {
                    LearningLog learningLog = new LearningLog();
                    learningLog.setStartTime(getFinalTime(mLearningStartTime));
                    if (mIsSelfLearningPlayEnd) {
                        learningLog.setEndTime(totalSeconds);

                    } else {
                        learningLog.setEndTime(getFinalTime(mPlayerBar.getProgress()));

                    }
                    mLearningLogs = getFinalLearningLog(mLearningLogs, learningLog);
                }
                mPlayerBar.setProgress(onStopTrackingTouch(playingTime, isEndPlay));
                isScrollProgress = false;
            }
            // Reset so the next touch picks its gesture kind anew.
            GESTURE_FLAG = 0;
            gesture_bright_layout.setVisibility(View.GONE);
            gesture_progress_layout.setVisibility(View.GONE);
            showHideTopAndBottomLayout();
            Log.i("aaa", "hide");
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * An act_times of 0 is ignored. Type 2 pauses learning and asks for face verification.
     * Otherwise a countdown roll call starts from mRollTotalTime ms, e.g. 30000 shown as 30 s,
     * with the first 1010 message after 100 ms. While a test dialog is showing, doAddRoll(-1) is
     * called instead and no prompt appears.
     */
    @Override
    public void onRoll(int act_times) {
        if (act_times == 0){
            return;
        }
        mMultiplePopupWindow.dismiss();
        mActTimes = act_times;
        if (mRollType == 2){
            isNeedVerify = true;
            mPlayerBar.setNeedVerify(true);
            mPlayerBar.doPlayerBarStop();
            pausePalyBgMusic();
            doPauseSelflearning(false);
            mInfoDialog.showDialog();
        }else {
            if (testWebDialog != null && testWebDialog.isShow()) {
                doAddRoll(-1);
                return;
            }
            mRollCounts = mRollTotalTime;
            mRollCountsTv.setText("第"+mActTimes+"次点名");
            mRollBtn.setText("报到（"+mRollCounts/1000+"秒）");
            showRoll(true);
            sendDelayMsg(1010, 100);
        }
    }

    @Override
    public void onMultipleNum(float multipleNum) {
        setMultiple(multipleNum);
        ToastUtil.showToast(mContext,"当前讲座已切换为"+multipleNum+"倍速度播放");
    }

    /**
     * Any open toast is cancelled because its offset was computed for the old orientation.
     */
    @Override
    public void onScreenModeSwitched() {
        if (mToast != null){
            mToast.cancel();
        }
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mRlLecturerInfo.setVisibility(View.GONE);
            showTopAndBottomLayout();
            delaySendNoOperationMsg();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRlLecturerInfo.setVisibility(View.VISIBLE);
            showTopAndBottomLayout();
            delaySendNoOperationMsg();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Back in landscape returns to portrait, and in portrait it shows pointDialog. In both cases
     * the key is not passed on, so the activity is not closed here. Only the first key event
     * counts, not auto-repeats.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mRlLecturerInfo.setVisibility(View.VISIBLE);
                showTopAndBottomLayout();
                delaySendNoOperationMsg();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            }else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mStartBtn.getVisibility() != View.VISIBLE){
                    clearNoOperationMsg();
                    if (mActionBarLL.getVisibility() != View.VISIBLE && mPlayerBar.getVisibility() != View.VISIBLE){
                        showTopAndBottomLayout();
                    }
                }
                pointDialog.showDialog();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
