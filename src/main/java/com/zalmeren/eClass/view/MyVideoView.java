/*
 * Plays a course replay at a chosen speed and restores playback after the app returns from the
 * background. The speed kept in mPlayMultiple is applied whenever a player exists and again on
 * each setVideoURI. The background calls run in order: setIsGoBackground(true) first, so that
 * surfaceDestroyed can mark the video, and then surfaceDestroy on return, which reopens the video,
 * seeks and resumes.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.view.media.NEVideoView;

/**
 * 课程回放的视频控件(可倍速)，在 NEVideoView 上加了前后台切换的处理
 * <p>
 * When the screen goes to the background (setIsGoBackground(true)) a playing video is paused if
 * setPauseInBackground(true) was set, and a surface lost meanwhile marks the video for reopening
 * (getIsReOpen). surfaceDestroy then reopens it at the last position, and plays it on unless it
 * was paused by hand (manualPause(true)).
 */
public class MyVideoView extends NEVideoView implements SurfaceHolder.Callback {
    /**
     * The stored speed survives reopening, so a reloaded video plays at the same rate.
     */
    private float mPlayMultiple = 1.0f;
    private boolean mIsGoBackground = false;
    private boolean mIsReOpen = false;
    /**
     * Set by the caller. When true, surfaceDestroy reopens and seeks but does not start playback.
     */
    private boolean mManualPause = false;
    private boolean mPauseInBackground = false;

    public MyVideoView(Context context) {
        super(context);
        // Registering this view as a holder callback is what lets surfaceDestroyed see the surface
        // go away.
        getHolder().addCallback(this);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    /**
     * 当前播放位置(毫秒)，由播放器报告；没有打开的视频时为 0
     */
    public int getCurrentPosition() {
        // The player reports a long, which is cast to int here.
        return mMediaPlayer != null ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 时长(毫秒)，由播放器报告；时长未知时为 -1
     */
    public int getDuration() {
        return mMediaPlayer != null ? (int) mMediaPlayer.getDuration() : -1;
    }

    /**
     * @param multiple 播放倍速，如 1.0、1.25、1.5、2.0
     */
    public void setPlayMultiple(float multiple) {
        mPlayMultiple = multiple;
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlaybackSpeed(multiple);
        }
    }

    /**
     * 打开新的视频时沿用当前的倍速
     */
    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlaybackSpeed(mPlayMultiple);
        }
    }

    public void setOnSeekCompleteListener(NELivePlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    /**
     * @param manualPause 视频是被手动(或页面)暂停的，回到前台时不自动播放
     */
    public void manualPause(boolean manualPause) {
        mManualPause = manualPause;
    }

    public void setPauseInBackground(boolean pauseInBackground) {
        mPauseInBackground = pauseInBackground;
    }

    public void setIsGoBackground(boolean isGoBackground) {
        mIsGoBackground = isGoBackground;
        if (isGoBackground && mPauseInBackground && isPlaying()) {
            pause();
        }
    }

    /**
     * 是否需要重新打开视频(在后台时 Surface 被销毁了)
     */
    public boolean getIsReOpen() {
        return mIsReOpen;
    }

    /**
     * Surface 被销毁后，回到前台重新打开视频并跳到原来的位置
     */
    public void surfaceDestroy() {
        mIsReOpen = false;
        if (mUri == null) {
            return;
        }
        // Read before the video is reopened, and then used as the seek target.
        int position = mSeekPosition;
        // setVideoURI here also reapplies the stored speed.
        setVideoURI(mUri);
        seekTo(position);
        if (!mManualPause) {
            start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only marks the video for reopening. The caller must check getIsReOpen and call
        // surfaceDestroy.
        if (mIsGoBackground && mMediaPlayer != null) {
            mIsReOpen = true;
        }
    }
}
