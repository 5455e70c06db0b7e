package com.netease.neliveplayer.sdk;

/**
 * Stand-in for the NetEase live player SDK: the player type and its listeners. There is no live
 * stream here, so the stand-in plays nothing: start, pause and stop only set whether it counts as
 * playing, and its clock (getCurrentRealTime) stays at 0.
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

    private OnCurrentRealTimeListener currentRealTimeListener;
    private boolean playing;
    private long position;

    public long getCurrentRealTime() {
        return 0;
    }

    public void setOnCurrentRealTimeListener(long intervalMs, OnCurrentRealTimeListener listener) {
        this.currentRealTimeListener = listener;
    }

    public void start() {
        playing = true;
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
    }

    public void reset() {
        playing = false;
        position = 0;
    }

    public void release() {
        currentRealTimeListener = null;
    }
}
