package io.openim.android.sdk.listener;

/**
 * Stand-in for the OpenIM SDK: the callback of a call that answers once.
 */
public interface OnBase<T> {
    void onError(int code, String error);

    void onSuccess(T data);
}
