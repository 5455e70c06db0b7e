package com.zalmeren.eClass.Service;

import android.content.Context;
import android.os.Message;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.util.HandlerMessafeUtil;

/**
 * Receives the push SDK's events and hands them to HandlerMessafeUtil: the client id (bound to
 * the user on the server) and the pass-through messages (the raw push JSON).
 */
public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Message message = Message.obtain();
        message.what = HandlerMessafeUtil.GET_CLIENTID_1;
        message.obj = clientid;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = HandlerMessafeUtil.GET_PUSH_MESSAGE_0;
        message.obj = new String(payload);
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
    }
}
