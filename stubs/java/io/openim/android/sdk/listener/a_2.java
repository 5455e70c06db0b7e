package io.openim.android.sdk.listener;

import java.util.List;

import io.openim.android.sdk.models.Message;

/**
 * Stand-in for the OpenIM SDK: the default bodies of OnAdvanceMsgListener's methods, as the code
 * calls them (a: onMsgDeleted, d/e/f: extensions added/changed/deleted, i: offline messages,
 * j: online-only message).
 */
public class a_2 {
    public static void a(OnAdvanceMsgListener listener, Message message) {
    }

    public static void d(OnAdvanceMsgListener listener, String msgID, List list) {
    }

    public static void e(OnAdvanceMsgListener listener, String msgID, List list) {
    }

    public static void f(OnAdvanceMsgListener listener, String msgID, List list) {
    }

    public static void i(OnAdvanceMsgListener listener, List<Message> list) {
    }

    public static void j(OnAdvanceMsgListener listener, String s) {
    }
}
