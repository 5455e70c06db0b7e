package com.netease.LSMediaCapture;

/**
 * Stand-in for the NetEase live push SDK: the receiver of captured raw audio.
 */
public interface lsAudioCaptureCallback {
    void onAudioCapture(byte[] data, int len);
}
