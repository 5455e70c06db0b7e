/*
 * A SurfaceView that holds at most one NELivePlayer at a time. Settings and listeners are copied
 * into a player only when openVideo builds it, so they must be set before setVideoURI or
 * setVideoPath; later changes wait for the next address. The surface callback and openVideo share
 * mSurfaceHolder, so whichever runs second connects the surface. A player opened before the
 * surface exists gets a null display and receives the holder once surfaceCreated runs.
 */
package com.zalmeren.eClass.view.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * 直播/点播的视频控件，播放交给网易播放器 NELivePlayer
 * <p>
 * setVideoURI / setVideoPath opens a new player for the address (the old one is released) and
 * prepares it, handing it the settings (buffer strategy, media type, hardware decoding, background
 * play) and the prepared, completion, error, info and seek listeners set so far; start, pause,
 * isPlaying and seekTo go to that player, stopPlayback and destroy release it. The settings and
 * the listeners are kept on the view for the player that is opened.
 */
public class NEVideoView extends SurfaceView {
    protected NELivePlayer mMediaPlayer;
    protected Uri mUri;
    private int mBufferStrategy;
    private String mMediaType;
    private boolean mHardwareDecoder;
    private boolean mEnableBackgroundPlay;
    // 最后一次 seekTo 的位置(毫秒)
    protected int mSeekPosition;

    protected NELivePlayer.OnPreparedListener mOnPreparedListener;
    protected NELivePlayer.OnCompletionListener mOnCompletionListener;
    protected NELivePlayer.OnErrorListener mOnErrorListener;
    protected NELivePlayer.OnInfoListener mOnInfoListener;
    protected NELivePlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    // 画面的 Surface 存在时才交给播放器，重建后再交一次
    private SurfaceHolder mSurfaceHolder;
    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Stored so that a player opened later can be handed the current surface.
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    public NEVideoView(Context context) {
        super(context);
        getHolder().addCallback(mSHCallback);
    }

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(mSHCallback);
    }

    public NEVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(mSHCallback);
    }

    /**
     * @param bufferStrategy 缓冲策略：0 极速，1 低延时，2 流畅
     */
    public void setBufferStrategy(int bufferStrategy) {
        mBufferStrategy = bufferStrategy;
    }

    /**
     * @param mediaType "livestream" 直播，"videoondemand" 点播
     */
    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public void setHardwareDecoder(boolean hardwareDecoder) {
        mHardwareDecoder = hardwareDecoder;
    }

    public void setEnableBackgroundPlay(boolean enableBackgroundPlay) {
        mEnableBackgroundPlay = enableBackgroundPlay;
    }

    public void setVideoPath(String path) {
        // The string is parsed into a Uri here and turned back into a string for the player's data
        // source.
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A new address starts the remembered seek position over at zero.
        mSeekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        // A null address returns before release, so any current player is left as it was.
        if (mUri == null) {
            return;
        }
        // Releasing first keeps only one player per view.
        release();
        mMediaPlayer = new NELivePlayer();
        mMediaPlayer.setMediaType(mMediaType);
        mMediaPlayer.setBufferStrategy(mBufferStrategy);
        mMediaPlayer.setHardwareDecoder(mHardwareDecoder);
        mMediaPlayer.setEnableBackgroundPlay(mEnableBackgroundPlay);
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
        mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        // This may be null if the surface has not been created yet; surfaceCreated attaches it
        // then.
        mMediaPlayer.setDisplay(mSurfaceHolder);
        mMediaPlayer.setDataSource(mUri.toString());
        // Asynchronous preparation returns at once, and the prepared listener passed above is the
        // one told when it finishes.
        mMediaPlayer.prepareAsync();
    }

    private void release() {
        if (mMediaPlayer != null) {
            // The player is reset before release, and the field is cleared so the other methods
            // see that no player exists.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        // Pause is sent only to a player that reports it is playing.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        // The position is kept even when no player exists yet, and a new address clears it.
        mSeekPosition = msec;
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        // Stopping keeps mUri, whereas destroy clears it as well.
        release();
    }

    /**
     * 退出页面时释放播放器
     */
    public void destroy() {
        release();
        mUri = null;
    }

    public void setOnPreparedListener(NELivePlayer.OnPreparedListener l) {
        // Like the other listener setters, this reaches only a player opened afterwards.
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(NELivePlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(NELivePlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(NELivePlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }
}
