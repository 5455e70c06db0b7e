/*
 * Plays a video from an address in a centred VideoView with a MediaController, and starts as soon
 * as the address is attached. onPause records whether it was playing and at what position.
 * onResume seeks back to that position and restarts only if it had been playing. onDestory stops
 * playback and drops the VideoView, after which every method returns without doing anything.
 */
package com.zalmeren.eClass.ui.circle.view;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放视频(或音频)的视图：给出地址后自动播放，带播放控制条；页面暂停时暂停，回来时接着播
 */
public class PMsgVideoHeaderView extends PMsgTypeView {
    private VideoView mVideoView;
    /**
     * -1 means no saved position. Any value of 0 or more is a position in milliseconds that
     * onResume has not yet restored.
     */
    private int mPausedPosition = -1;
    private boolean mWasPlaying = false;

    public PMsgVideoHeaderView(Context context) {
        super(context);
        mVideoView = new VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(mVideoView, params);
        MediaController controller = new MediaController(context);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
    }

    @Override
    public void attachPublicUrl(String url) {
        if (url == null || mVideoView == null) {
            return;
        }
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
    }

    @Override
    public void onPause() {
        if (mVideoView != null) {
            mWasPlaying = mVideoView.isPlaying();
            mPausedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        // Without a prior onPause, such as on the first resume, the position is still -1 and
        // nothing happens.
        if (mVideoView != null && mPausedPosition >= 0) {
            mVideoView.seekTo(mPausedPosition);
            if (mWasPlaying) {
                mVideoView.start();
            }
            // Clearing the mark makes each saved position restore only once.
            mPausedPosition = -1;
        }
    }

    @Override
    public void onDestory() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            // Nulling the field makes a second onDestory, and any later call, do nothing.
            mVideoView = null;
        }
    }
}
