package com.netease.LSMediaCapture;

/**
 * Stand-in for the NetEase live push SDK's log settings.
 */
public class lsLogUtil {
    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }
}
