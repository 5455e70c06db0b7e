package com.netease.LSMediaCapture;

/**
 * Stand-in for the NetEase live push SDK's streaming statistics: the audio bit rate really sent.
 */
public class Statistics {
    public int audioRealSendBitRate;
}
