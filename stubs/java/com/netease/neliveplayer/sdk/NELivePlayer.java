package com.netease.neliveplayer.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the NetEase live player SDK: the player type and its listeners. There is no decoder
 * here, so the stand-in shows and sounds nothing. prepareAsync reports prepared, and seekTo reports
 * the seek complete, through the listeners set (posted to the main thread). A live stream
 * (media type "livestream") plays on until it is stopped; any other media holds nothing, so once
 * started it reports its completion. Its clock (getCurrentRealTime) stays at 0.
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

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnCurrentRealTimeListener currentRealTimeListener;
    private String dataSource;
    private boolean live;
    private boolean prepared;
    private boolean playing;
    private long position;

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    /**
     * @param mediaType "livestream" 直播，"videoondemand" 点播
     */
    public void setMediaType(String mediaType) {
        live = "livestream".equals(mediaType);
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
        currentRealTimeListener = null;
    }
}
