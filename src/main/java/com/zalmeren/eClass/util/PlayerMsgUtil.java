/*
 * Static helpers that post a Message to a Handler with what set to state and two int arguments,
 * doing nothing when the handler is null. Messages come from obtainMessage, so they come from the
 * message pool and are aimed at that handler.
 */
package com.zalmeren.eClass.util;

import android.os.Handler;
import android.os.Message;

public class PlayerMsgUtil {
    /**
     * arg1 carries the percent, and arg2 is 0.
     */
    public static void sendBufferingMsg(Handler handler, int state, int percent) {
        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage(state, percent, 0);
        handler.sendMessage(message);
    }

    public static void sendPlayErrorMsg(Handler handler, int state, int id,int subResId) {
        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage(state, id,subResId);
        handler.sendMessage(message);
    }

    public static void sendPlayPhoneMsg(Handler handler, int state, int phone) {
        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage(state, phone, 0);
        handler.sendMessage(message);
    }

    /**
     * This overload sends width and height as arg1 and arg2 instead of a percent.
     */
    public static void sendBufferingMsg(Handler handler, int state, int width, int height) {
        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage(state, width, height);
        handler.sendMessage(message);
    }
}
