package com.tencent.smtt.sdk;

/**
 * Stand-in for the Tencent X5 (TBS) ValueCallback: the system android.webkit.ValueCallback.
 */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
