package com.netease.neliveplayer.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;

/**
 * Stand-in for the NetEase live player SDK: the player type and its listeners. There is no decoder
 * here, so the stand-in shows and sounds nothing. prepareAsync reports prepared, and seekTo reports
 * the seek complete, through the listeners set (posted to the main thread); a local file (a path
 * or a file: address) that is missing or empty cannot be opened, so for it prepareAsync reports
 * the error -2002 (open failed) to the error listener instead. A live stream (media type
 * "livestream") plays on until it is stopped; any other media holds nothing, so once started it
 * reports its completion. With no decoder the duration is unknown (-1) and the position moves only
 * by seeks (reset puts it back to 0); nothing buffers, so the info listener hears nothing. The
 * playback speed, buffer strategy, hardware decoding and background play are kept and change
 * nothing here. The surface given to setDisplay is kept, and nothing is drawn on it. Its clock
 * (getCurrentRealTime) stays at 0.
 */
public class NELivePlayer {

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(NELivePlayer player);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(NELivePlayer player, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(NELivePlayer player);
    }

    public interface OnCurrentRealTimeListener {
        void onCurrentRealTime(long currentRealTime);
    }

    /** What the error listener hears when the source cannot be opened. */
    private static final int OPEN_FAILED = -2002;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnCurrentRealTimeListener currentRealTimeListener;
    private String dataSource;
    private boolean live;
    private boolean prepared;
    private boolean playing;
    private long position;
    private float playbackSpeed = 1.0f;
    private int bufferStrategy;
    private boolean hardwareDecoder;
    private boolean backgroundPlay;
    private SurfaceHolder display;

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    /**
     * @param bufferStrategy 缓冲策略：0 极速，1 低延时，2 流畅
     */
    public void setBufferStrategy(int bufferStrategy) {
        this.bufferStrategy = bufferStrategy;
    }

    public void setHardwareDecoder(boolean hardwareDecoder) {
        this.hardwareDecoder = hardwareDecoder;
    }

    public void setEnableBackgroundPlay(boolean enableBackgroundPlay) {
        this.backgroundPlay = enableBackgroundPlay;
    }

    public void setPlaybackSpeed(float speed) {
        this.playbackSpeed = speed;
    }

    /**
     * @param mediaType "livestream" 直播，"videoondemand" 点播
     */
    public void setMediaType(String mediaType) {
        live = "livestream".equals(mediaType);
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dataSource == null) {
                    return;
                }
                if (!canOpen(dataSource)) {
                    if (errorListener != null) {
                        errorListener.onError(NELivePlayer.this, OPEN_FAILED, 0);
                    }
                    return;
                }
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(NELivePlayer.this);
                }
            }
        });
    }

    public long getCurrentRealTime() {
        return 0;
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return -1;
    }

    public void setOnCurrentRealTimeListener(long intervalMs, OnCurrentRealTimeListener listener) {
        this.currentRealTimeListener = listener;
    }

    public void start() {
        playing = true;
        if (prepared && !live) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!playing) {
                        return;
                    }
                    playing = false;
                    if (completionListener != null) {
                        completionListener.onCompletion(NELivePlayer.this);
                    }
                }
            });
        }
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        position = msec;
        if (prepared) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (dataSource != null && seekCompleteListener != null) {
                        seekCompleteListener.onSeekComplete(NELivePlayer.this);
                    }
                }
            });
        }
    }

    public void reset() {
        playing = false;
        prepared = false;
        position = 0;
    }

    public void release() {
        dataSource = null;
        preparedListener = null;
        completionListener = null;
        seekCompleteListener = null;
        errorListener = null;
        infoListener = null;
        currentRealTimeListener = null;
    }

    /** A network address is taken as reachable; a local file must be there and hold something. */
    private static boolean canOpen(String source) {
        String scheme = Uri.parse(source).getScheme();
        if (scheme != null && !"file".equals(scheme)) {
            return true;
        }
        File file = new File(scheme == null ? source : Uri.parse(source).getPath());
        return file.length() > 0;
    }
}
