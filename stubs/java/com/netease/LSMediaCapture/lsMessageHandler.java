package com.netease.LSMediaCapture;

/**
 * Stand-in for the NetEase live push SDK: the receiver of its status messages.
 */
public interface lsMessageHandler {
    void handleMessage(int msgid, Object param);
}
