package io.openim.android.sdk.listener;

import java.util.List;

import io.openim.android.sdk.models.GroupMessageReceipt;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.RevokedInfo;

/**
 * Stand-in for the OpenIM SDK: the listener of incoming messages. Only onRecvNewMessage is ever
 * called here.
 */
public interface OnAdvanceMsgListener {
    default void onRecvNewMessage(Message msg) {
    }

    default void onRecvMessageRevokedV2(RevokedInfo info) {
    }

    default void onMsgDeleted(Message message) {
    }

    default void onRecvOfflineNewMessage(List<Message> list) {
    }

    default void onRecvGroupMessageReadReceipt(GroupMessageReceipt receipt) {
    }

    default void onRecvC2CReadReceipt(List list) {
    }

    default void onRecvMessageExtensionsChanged(String msgID, List list) {
    }

    default void onRecvMessageExtensionsDeleted(String msgID, List list) {
    }

    default void onRecvMessageExtensionsAdded(String msgID, List list) {
    }

    default void onRecvOnlineOnlyMessage(String s) {
    }
}
