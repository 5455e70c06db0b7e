/*
 * Callback contract for chat. Send-state changes arrive with one of the codes 1 to 3 named above,
 * and incoming messages arrive with the sender and a fromSelf flag. onNewMessage returns a boolean
 * to the caller.
 */
package com.zalmeren.eClass.xmpp.listener;

import com.zalmeren.eClass.bean.message.ChatMessage;

public interface ChatMessageListener {
    int MESSAGE_SEND_ING = 1;
    int MESSAGE_SEND_SUCCESS = 2;
    int MESSAGE_SEND_FAILED = 3;

    void onMessageSendStateChange(int messageType, int messageId);


    boolean onNewMessage(String from, ChatMessage message, boolean fromSelf);
}
