package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.Message;

/**
 * Stand-in for the OpenIM SDK: the callback of sending a message.
 */
public interface OnMsgSendCallback {
    void onError(int code, String error);

    void onProgress(long progress);

    void onSuccess(Message message);
}
