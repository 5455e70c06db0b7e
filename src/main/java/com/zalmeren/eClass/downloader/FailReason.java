package com.zalmeren.eClass.downloader;

/**
 * Why a download failed: the error that stopped it.
 */
public class FailReason {
    private final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
