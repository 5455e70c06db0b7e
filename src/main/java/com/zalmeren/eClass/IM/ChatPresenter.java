/*
 * Connects the OpenIM SDK to the app's Android broadcasts for one chat. The constructor registers
 * a listener on the shared OpenIMClient. It turns incoming text and custom messages into
 * IMMessgeBean objects and broadcasts them under IM_TEXT_MESSAGE or IM_CUSTOM_MESSAGE, while other
 * events are ignored or left to the interface defaults. sendMessage sends through the same client
 * and broadcasts IM_MESSAGE_STATE_UPDATE with success or failure. On success it also rebroadcasts
 * a sent text as IM_TEXT_MESSAGE, built like an incoming one. Message ids and sender ids are
 * shortened by getNewMsgID and getUserID before they are broadcast.
 */
package com.zalmeren.eClass.IM;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.xmpp.listener.ChatMessageListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.listener.OnMsgSendCallback;
import io.openim.android.sdk.models.GroupMessageReceipt;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.OfflinePushInfo;
import io.openim.android.sdk.models.RevokedInfo;

import java.util.List;

public class ChatPresenter {

    private static final String TAG = "ChatPresenter";

    private String mLoginUserId;
    private String mIdentify;
    private String mLoginNickName;

    private Context context;

    /**
     * These are the content-type codes compared against Message.getContentType(); messages of any
     * other type are not broadcast.
     */
    private static final int CONTENT_TYPE_TEXT = 101;
    private static final int CONTENT_TYPE_CUSTOM = 110;

    public ChatPresenter(Context context, String identify, String loginUserId, String loginNickName) {
        this.mLoginUserId = loginUserId;
        this.mLoginNickName = loginNickName;
        this.mIdentify = identify;
        this.context = context;
        //设置消息监听
        OpenIMClient.getInstance().messageManager.setAdvancedMsgListener(new OnAdvanceMsgListener() {
            @Override
            public void onRecvNewMessage(Message msg) {
                Log.e("ddd", "msg:" + msg.toString());
                int contentType = msg.getContentType();
                if (contentType == CONTENT_TYPE_CUSTOM) {  //接到自定义消息
                    // A custom message with status 1 is dropped before any broadcast.
                    if (msg.getStatus() == 1) {
                        return;
                    }
                    String data = msg.getCustomElem().getData();
                    Log.e("ddd", "elem data: " + data + "---id:" + msg.getClientMsgID() + "-----" + getNewMsgID(msg.getClientMsgID()));
                    Intent intent = new Intent();
                    intent.setAction(Constants.IM_CUSTOM_MESSAGE);
                    Bundle bundle = new Bundle();
                    // The bean carries the fields parsed from the custom element's JSON text, plus
                    // the shortened ids; see getCustomMessageBean.
                    bundle.putSerializable("message", getCustomMessageBean(msg, data));
                    intent.putExtras(bundle);
                    context.sendBroadcast(intent);
                } else if (contentType == CONTENT_TYPE_TEXT) { //文本消息
                    Log.e("ddd", "elem data: text---id:" + msg.getClientMsgID() + "-----" + getNewMsgID(msg.getClientMsgID()));
                    Intent intent = new Intent();
                    intent.setAction(Constants.IM_TEXT_MESSAGE);
                    Bundle bundle = new Bundle();
                    // Text messages always get bean type 1, and their message id and sender id are
                    // shortened the same way as for custom messages.
                    IMMessgeBean message = new IMMessgeBean();
                    message.setContent(msg.getTextElem().getContent());
                    message.setMsgId(getNewMsgID(msg.getClientMsgID()));
                    message.setMessageState(msg.getStatus());
                    message.setFromUserName(msg.getSenderNickname());
                    message.setFromUserId(getUserID(msg.getSendID()));
                    // The send time is divided by 1000, so 5000 becomes 5.
                    message.setTimeSend(msg.getSendTime() / 1000);
                    message.setType(1);
                    bundle.putSerializable("message", message);
                    intent.putExtras(bundle);
                    context.sendBroadcast(intent);
                }
            }

            // Revocations and read receipts are received and ignored.
            @Override
            public void onRecvMessageRevokedV2(RevokedInfo info) {
            }

            @Override
            public void onMsgDeleted(Message message) {
                // Deletions, offline batches, extension changes and online-only messages are
                // passed to the interface's default implementations.
                OnAdvanceMsgListener.super.onMsgDeleted(message);
            }

            @Override
            public void onRecvOfflineNewMessage(List<Message> list) {
                OnAdvanceMsgListener.super.onRecvOfflineNewMessage(list);
            }

            @Override
            public void onRecvGroupMessageReadReceipt(GroupMessageReceipt groupMessageReceipt) {
            }

            @Override
            public void onRecvC2CReadReceipt(List list) {
            }

            @Override
            public void onRecvMessageExtensionsChanged(String s, List list) {
                OnAdvanceMsgListener.super.onRecvMessageExtensionsChanged(s, list);
            }

            @Override
            public void onRecvMessageExtensionsDeleted(String s, List list) {
                OnAdvanceMsgListener.super.onRecvMessageExtensionsDeleted(s, list);
            }

            @Override
            public void onRecvMessageExtensionsAdded(String s, List list) {
                OnAdvanceMsgListener.super.onRecvMessageExtensionsAdded(s, list);
            }

            @Override
            public void onRecvOnlineOnlyMessage(String s) {
                OnAdvanceMsgListener.super.onRecvOnlineOnlyMessage(s);
            }
        });
    }

    /**
     * Reads the keys tp, st, mt and ct that IMUtils.getCustomMessage writes. The numeric values go
     * through the int reader and are widened to long. If the data is not valid JSON, the exception
     * is printed and the bean keeps only the id and sender fields set below the try.
     */
    private IMMessgeBean getCustomMessageBean(Message msg, String data) {
        IMMessgeBean customMessageBean = new IMMessgeBean();

        try {
            JSONObject object = JSON.parseObject(data);
            int type = IMMessgeBean.getIntValueFromJSONObject(object, "tp");
            long timeSend = (long) IMMessgeBean.getIntValueFromJSONObject(object, "st");
            long mediaTime = (long) IMMessgeBean.getIntValueFromJSONObject(object, "mt");
            String content = IMMessgeBean.getStringValueFromJSONObject(object, "ct");
            customMessageBean.setType(type);
            customMessageBean.setTimeSend(timeSend);
            customMessageBean.setMediaTime(mediaTime);
            customMessageBean.setContent(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These are set outside the try, so the id and sender survive a parse failure.
        customMessageBean.setMsgId(getNewMsgID(msg.getClientMsgID()));
        customMessageBean.setFromUserName(msg.getSenderNickname());
        customMessageBean.setFromUserId(getUserID(msg.getSendID()));
        return customMessageBean;
    }

    /**
     * Returns the third '-'-separated piece when there are more than two pieces, else the id
     * unchanged. For example, a-b-c-d gives c and a-b gives a-b. Null or empty input gives an
     * empty string.
     */
    private String getNewMsgID(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        String newId = id;
        if (newId.split("-").length > 2) {
            newId = newId.split("-")[2];
        }
        return newId;
    }

    /**
     * Returns the piece after the first underscore when there is one. For example, x_42 gives 42,
     * x_42_7 also gives 42, and 42 stays 42. Null or empty input gives an empty string.
     */
    private String getUserID(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        String newId = id;
        if (newId.split("_").length > 1) {
            newId = newId.split("_")[1];
        }
        return newId;
    }

    /**
     * Sends through the shared client with an empty string, mIdentify and a blank OfflinePushInfo
     * as the extra arguments. The result arrives on the callback, which broadcasts the new state
     * keyed by the shortened msgId.
     */
    public void sendMessage(Message message) {
        OfflinePushInfo offlinePushInfo = new OfflinePushInfo();
        OpenIMClient.getInstance().messageManager.sendMessage(new OnMsgSendCallback() {
            @Override
            public void onError(int i, String s) {
                Log.e("ddd", "sendonError");
                Intent intent = new Intent();
                intent.setAction(Constants.IM_MESSAGE_STATE_UPDATE);
                intent.putExtra("messageState", ChatMessageListener.MESSAGE_SEND_FAILED);
                // On error the id comes from the message passed to sendMessage, because this
                // callback gets no message back.
                intent.putExtra("msgId", getNewMsgID(message.getClientMsgID()));
                context.sendBroadcast(intent);
            }

            @Override
            public void onSuccess(Message message) {
                // In this callback, message is the callback's own parameter, which hides the outer
                // argument; its id, status and content are what get reported.
                Log.e("ddd", "sendonSuccess---msgId:" + message.getClientMsgID());
                Intent intent = new Intent();
                intent.setAction(Constants.IM_MESSAGE_STATE_UPDATE);
                intent.putExtra("messageState", ChatMessageListener.MESSAGE_SEND_SUCCESS);
                intent.putExtra("msgId", getNewMsgID(message.getClientMsgID()));
                context.sendBroadcast(intent);
                // A sent text is also broadcast as IM_TEXT_MESSAGE with the same fields as an
                // incoming one, so receivers of incoming texts also get the outgoing one.
                if (message.getContentType() == CONTENT_TYPE_TEXT) {
                    Log.e("ddd", "elem data: text---id:" + message.getClientMsgID() + "-----" + getNewMsgID(message.getClientMsgID()));
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Constants.IM_TEXT_MESSAGE);
                    Bundle bundle = new Bundle();
                    IMMessgeBean message1 = new IMMessgeBean();
                    message1.setContent(message.getTextElem().getContent());
                    message1.setMsgId(getNewMsgID(message.getClientMsgID()));
                    message1.setMessageState(message.getStatus());
                    message1.setFromUserName(message.getSenderNickname());
                    message1.setFromUserId(getUserID(message.getSendID()));
                    message1.setTimeSend(message.getSendTime() / 1000);
                    message1.setType(1);
                    bundle.putSerializable("message", message1);
                    sendIntent.putExtras(bundle);
                    context.sendBroadcast(sendIntent);
                }
            }

            @Override
            public void onProgress(long l) {

            }
        }, message, "", mIdentify, offlinePushInfo);
    }

}
