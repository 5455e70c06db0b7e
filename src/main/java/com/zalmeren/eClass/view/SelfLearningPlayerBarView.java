/*
 * Drives a simulated playback bar for self-paced lessons. Once started, a java.util.Timer advances
 * a millisecond position every 100 ms, pushing it to the SeekBar once per whole second. Each
 * progress change updates the elapsed label, caps play at the free-preview limit, fires the
 * roll-call callback and records whether the pass ratio has been reached. The caller must register
 * a SelfLearningPlayerBarListener before any button or drag is handled. mPositionLock serializes
 * the timer thread, drag release and setProgress over the shared position.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LearningLog;
import com.zalmeren.eClass.util.TimeUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelfLearningPlayerBarView extends LinearLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener
{
    private Context mContext;
    private LinearLayout mStartBtn,mStopBtn;
    private TextView    mElapseTv,mDurationTv;
    private SeekBar mSeekbar;
    private LearningSeekbar mLearningSeekbar;
    private ImageButton mFullScreenBtn;
    private int mBackgroundColor = Color.WHITE;

    private Timer       mTimer              = null;
    private MyTimerTask mTimerTask          = null;
    private boolean     mTimerStarted       = false;
    private boolean     mIsSeekBarChanging  = false;
    private boolean     mSeekBarTouchEnable = true;
    private int         mPlayerBarPosition  = 0;
    private int         mPlayerBarPrevPosition = 0;
    private final Object mPositionLock = new Object();

    private SelfLearningPlayerBarListener mSelfLearningPlayerBarListener;

    private float mDurationRule;
    private int mFreeTime = 0;
    private int mTotalTime;
    private int mActTime;
    private boolean mIsPassRule = false;
    private int mMaxLearningTime;
    private int  mRunTime = 100;
    private int  mRollLearningTime;
    private boolean isNeedVerify;

    public interface SelfLearningPlayerBarListener {
        void onPlayerStart();

        void onPlayerStop(int position, boolean isStoped);

        void onStartTrackingTouch(int position);

        int onStopTrackingTouch(int position, boolean isStoped);

        void onScreenModeSwitched();

        void onFreeFinish();
        void onRoll(int time);
        void onFaceVerify();
    }

    public SelfLearningPlayerBarView(Context context) {
        this(context, null);
    }

    public SelfLearningPlayerBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfLearningPlayerBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable
                .SelfLearningPlayerBarView, defStyle, 0);
        // Attribute index 0 of the styleable is the bar background, white when unset.
        mBackgroundColor = array.getColor(0,
                Color.WHITE);
        array.recycle();

        init(context);
    }


    private void init(Context context)
    {
        this.mContext      = context;

        LayoutInflater.from(context).inflate(R.layout.self_learning_player_bar, this);

        mStartBtn          = (LinearLayout) this.findViewById(R.id.start_imgbtn_layout);
        mStopBtn           = (LinearLayout) this.findViewById(R.id.stop_imgbtn_layout);
        mElapseTv          = (TextView) this.findViewById(R.id.elapse_tv);
        mDurationTv        = (TextView) this.findViewById(R.id.duration_tv);
        mSeekbar           = (SeekBar) this.findViewById(R.id.seekbar);
        mLearningSeekbar   = (LearningSeekbar) this.findViewById(R.id.learningSeekbar);
        // Consumes every touch so the learned-fragment bar can only be drawn, never dragged.
        mLearningSeekbar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        mFullScreenBtn     = (ImageButton) this.findViewById(R.id.full_screen_btn);

        findViewById(R.id.self_learning_player_bar_layout).setBackgroundColor(mBackgroundColor);

        mStartBtn.setOnClickListener(this);
        mStopBtn.setOnClickListener(this);
        mFullScreenBtn.setOnClickListener(this);
        mSeekbar.setOnSeekBarChangeListener(this);
        mSeekbar.setOnTouchListener(this);
    }

    public void hideScreenView(){
        mFullScreenBtn.setVisibility(INVISIBLE);
    }

    public void setIsPassRule(boolean mIsPassRule) {
        this.mIsPassRule = mIsPassRule;
    }

    public void setFreeTime(int mFreeTime) {
        this.mFreeTime = mFreeTime;
    }

    public void setLearningFragment(List<LearningLog> logs, int totalTime){
        mLearningSeekbar.setLearningFragment(logs, totalTime);
        mLearningSeekbar.invalidate();
    }

    public void setNeedVerify(boolean needVerify) {
        isNeedVerify = needVerify;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.start_imgbtn_layout:
                // When verification is required, start is handed to the listener instead of
                // playing at once.
                if (isNeedVerify) mSelfLearningPlayerBarListener.onFaceVerify();
                else doPlayerBarStart();
                break;

            case R.id.stop_imgbtn_layout:
                doPlayerBarStop();
                break;

            case R.id.full_screen_btn:
                mSelfLearningPlayerBarListener.onScreenModeSwitched();
                break;

            default:
                break;
        }
    }

    public void doPlayerBarStart()
    {
        mSelfLearningPlayerBarListener.onPlayerStart();
        startPlayerBar();
    }

    public void doPlayerBarStop()
    {
        // Stopping exactly at the maximum is reported as a finished (stopped) state, not a pause.
        boolean isStoped = mSeekbar.getProgress() == mSeekbar.getMax();

        mSelfLearningPlayerBarListener.onPlayerStop(mSeekbar.getProgress() , isStoped);
        stopPlayerBar();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        Log.e("mjnlog progress:", progress + "");
        //免费看时长为零或progress不到免费看时长直接拖动播放
        if (mFreeTime>0 && progress >= mFreeTime*1000){
            mSelfLearningPlayerBarListener.onFreeFinish();
            progress = mFreeTime * 1000;
            seekBar.setProgress(progress);
        }
        // Whole seconds, rounded down: 59999 ms shows as 59 s.
        int time = (int) Math.floor(progress * 1.0/1000);
        mElapseTv.setText(TimeUtils.secToTime(time));
        // Roll-call and the max-learning record are skipped while the user drags, so scrubbing
        // cannot trigger or inflate them.
        if (!mIsSeekBarChanging) {
            if (time==mRollLearningTime) mSelfLearningPlayerBarListener.onRoll(mActTime);
            mMaxLearningTime = progress;
        }

        //如果总时长大于0按比例判断学习是否达到合格
        if (mTotalTime > 0){
            // Once set true the flag is never cleared here; with 600000 ms total and rule 0.8, any
            // progress of 480000 or more passes.
            if (mTotalTime * mDurationRule <= progress) mIsPassRule = true;
        }
    }

    public int getMaxLearningTime() {
        return mMaxLearningTime;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Pauses the timer task, which returns early while this flag is set.
        mIsSeekBarChanging = true;
        int position = seekBar.getProgress();

        mSelfLearningPlayerBarListener.onStartTrackingTouch(position);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        synchronized (mPositionLock) {
        mIsSeekBarChanging  = false;
        boolean     isStoped            = seekBar.getProgress() == seekBar.getMax();
        mPlayerBarPosition = seekBar.getProgress();

        // The listener may answer with a different position; the bar and internal counter then
        // snap to it.
        int position                = mSelfLearningPlayerBarListener.onStopTrackingTouch(mPlayerBarPosition, isStoped);

        if (mPlayerBarPosition != position)
        {
            seekBar.setProgress(position);
            mPlayerBarPosition = position;
        }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning true consumes the touch, which blocks dragging while touch is disabled.
        return !mSeekBarTouchEnable;
    }

    public void setTouchEnable(boolean enable)
    {
        this.mSeekBarTouchEnable = enable;
    }

    public void setPlayerBarListener(SelfLearningPlayerBarListener listener)
    {
        mSelfLearningPlayerBarListener = listener;
    }

    public boolean isPassRule() {
        return mIsPassRule;
    }

    public void startPlayerBar()
    {
        startPlayerBarTimer();

        mStartBtn.setVisibility(GONE);
        mStopBtn.setVisibility(VISIBLE);
    }

    public void stopPlayerBar()
    {
        stopPlayerBarTimer();

        mStopBtn.setVisibility(GONE);
        mStartBtn.setVisibility(VISIBLE);
    }

    public void startPlayerBarTimer()
    {
        // Guard keeps repeated starts from scheduling a second timer.
        if (!mTimerStarted)
        {
            mTimerStarted = true;
            mTimer     = new Timer();
            mTimerTask = new MyTimerTask();
            // First tick after 100 ms, then every 100 ms on the timer thread.
            mTimer.schedule(mTimerTask, 100, 100);
        }
    }

    public void stopPlayerBarTimer()
    {
        if (mTimerStarted)
        {
            mTimerStarted = false;
            mTimer.cancel();
            mTimer.purge();
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (mPositionLock) {
            if (mIsSeekBarChanging)
                return;

            // mRunTime is the milliseconds added per 100 ms tick, so 150 plays at 1.5x.
            mPlayerBarPosition += mRunTime;
            Log.d("fff", "mPlayerbar:" + mPlayerBarPosition + "---mRunTime:" + mRunTime);
            // Only crossing a second boundary updates the bar: at 150 per tick, 900 to 1050 moves
            // from second 0 to 1 and sets progress 1050.
            if (mPlayerBarPosition / 1000 != mPlayerBarPrevPosition / 1000) {
                mSeekbar.setProgress(mPlayerBarPosition);
                Log.e("PBV", "...." + mPlayerBarPosition);
            }
            mPlayerBarPrevPosition = mPlayerBarPosition;
            }
        }
    }

    /**
     * 设置倍速
     * @param multiple
     */
    public void setRunTimeMultiple(float multiple){
        // Speed changes only apply while a timer task exists, between a start and the next stop.
        if (mTimer != null && mTimerTask != null){
            mRunTime = (int) (100 * multiple);
            Log.d("ddd", "mRunTime:"+mRunTime);
        }
    }

    public void setProgressMax(int splitTime)
    {
        mSeekbar.setMax(splitTime);
        // Duration label rounds up, so 61500 ms shows as 62 s; the value is also the base for the
        // pass-ratio check.
        int time = (int) Math.ceil(splitTime * 1.0/1000);
        mDurationTv.setText(TimeUtils.secToTime(time));
        mTotalTime = splitTime;
    }

    public void setProgress(int splitTime)
    {
        synchronized (mPositionLock) {
            // Moves the internal counter and the bar together so the next tick continues from
            // here.
            mPlayerBarPosition = splitTime;
            mSeekbar.setProgress(splitTime);
        }
    }

    public void setDurationRule(float rule) {
        mDurationRule = rule;
    }

    public int getProgress()
    {
        // Returns the millisecond counter, which can run up to a second ahead of what the SeekBar
        // shows.
        return mPlayerBarPosition;
    }

    public void setRollLearningTime(int learningTime, int time) {
        // learningTime is the elapsed second that triggers onRoll; time is the value passed to it.
        mRollLearningTime = learningTime;
        mActTime = time;
    }
}
