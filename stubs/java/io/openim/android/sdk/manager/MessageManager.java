package io.openim.android.sdk.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.listener.OnMsgSendCallback;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.OfflinePushInfo;

/**
 * Stand-in for the OpenIM SDK's message manager. With no chat server, every send succeeds; a message
 * sent into a group reaches the group's other members, none of whom is on this device, so it never
 * comes back to this device's message listener. Callbacks come on the main thread, as the SDK's do.
 */
public class MessageManager {

    private final OpenIMClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnAdvanceMsgListener advancedMsgListener;

    public MessageManager(OpenIMClient client) {
        this.client = client;
    }

    public void setAdvancedMsgListener(OnAdvanceMsgListener listener) {
        this.advancedMsgListener = listener;
    }

    public Message createTextMessage(String content) {
        return Message.text(UUID.randomUUID().toString(), content);
    }

    public Message createCustomMessage(String data, String extension, String description) {
        return Message.custom(UUID.randomUUID().toString(), data, extension, description);
    }

    public void sendMessage(final OnMsgSendCallback callback, final Message message, String recvID,
                            final String groupID, OfflinePushInfo offlinePushInfo) {
        message.setGroupID(groupID);
        message.setSendID(client.getLoginUserID());
        message.setSenderNickname(client.userInfoManager.getNickname());
        message.setSendTime(System.currentTimeMillis());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                message.setStatus(2);
                callback.onSuccess(message);
            }
        });
    }
}
