package com.netease.LSMediaCapture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the NetEase live push SDK (audio capture and RTMP push). There is no streaming
 * server here and nothing is captured or sent: set-up succeeds, and starting and stopping the push
 * report "start finished" (24) and "stop finished" (25) to the message handler on the main thread.
 */
public class lsMediaCapture {

    public static final int MSG_START_LIVESTREAMING_FINISHED = 24;
    public static final int MSG_STOP_LIVESTREAMING_FINISHED = 25;

    public enum StreamType {
        AUDIO, VIDEO, AUDIOANDVIDEO
    }

    public enum FormatType {
        RTMP, MP4, RTMP_AND_MP4
    }

    /** How the capture reports back: context, message handler, log settings. */
    public static class LsMediaCapturePara {
        private Context context;
        private lsMessageHandler messageHandler;
        private lsLogUtil.LogLevel logLevel;
        private boolean uploadLog;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setMessageHandler(lsMessageHandler messageHandler) {
            this.messageHandler = messageHandler;
        }

        public void setLogLevel(lsLogUtil.LogLevel logLevel) {
            this.logLevel = logLevel;
        }

        public void setUploadLog(boolean uploadLog) {
            this.uploadLog = uploadLog;
        }
    }

    /** What is pushed and how. */
    public static class LiveStreamingPara {
        private StreamType streamType;
        private FormatType formatType;
        private boolean qosOn;
        private boolean syncTimestamp;
        private boolean syncTimestampVideoOnly;
        private boolean streamTimestampPassthrough;

        public void setStreamType(StreamType streamType) {
            this.streamType = streamType;
        }

        public void setFormatType(FormatType formatType) {
            this.formatType = formatType;
        }

        public void setQosOn(boolean qosOn) {
            this.qosOn = qosOn;
        }

        public void setSyncTimestamp(boolean syncTimestamp, boolean videoOnly) {
            this.syncTimestamp = syncTimestamp;
            this.syncTimestampVideoOnly = videoOnly;
        }

        public void setStreamTimestampPassthrough(boolean passthrough) {
            this.streamTimestampPassthrough = passthrough;
        }
    }

    private final lsMessageHandler messageHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long streamStartTime;
    private boolean streaming;

    public lsMediaCapture(LsMediaCapturePara para) {
        this.messageHandler = para.messageHandler;
    }

    /**
     * The address is neither checked nor contacted, so even a malformed URL gives true.
     */
    public boolean initLiveStream(LiveStreamingPara para, String url) {
        return true;
    }

    /**
     * The callback is dropped, so onAudioCapture is never called, while the SDK hands it each
     * chunk of captured audio.
     */
    public void setAudioRawDataCB(lsAudioCaptureCallback callback) {
    }

    public void startLiveStreaming() {
        streaming = true;
        streamStartTime = System.currentTimeMillis();
        post(MSG_START_LIVESTREAMING_FINISHED);
    }

    public void stopLiveStreaming() {
        if (streaming) {
            streaming = false;
            post(MSG_STOP_LIVESTREAMING_FINISHED);
        }
    }

    public void pauseAudioLiveStream() {
    }

    public void resumeAudioLiveStream() {
    }

    public void uninitLsMediaCapture(boolean uninitCapture) {
    }

    /**
     * No speed test runs, so nothing is measured or reported, unlike the SDK's upload test against
     * the given address.
     */
    public void startSpeedCalc(String url, long bytes) {
    }

    public void stopSpeedCalc() {
    }

    /** Milliseconds since the push started, 0 when not pushing. */
    public long currentStreamTimestamp() {
        return streaming ? System.currentTimeMillis() - streamStartTime : 0;
    }

    private void post(final int msgid) {
        if (messageHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                messageHandler.handleMessage(msgid, null);
            }
        });
    }
}
