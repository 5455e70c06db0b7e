/*
 * Signals that the cardcast UI should refresh. broadcastUpdateUi sends a bare intent with
 * ACTION_UPDATE_UI, and getUpdateActionFilter builds a new filter matching that action for
 * registering a receiver.
 */
package com.zalmeren.eClass.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CardcastUiUpdateUtil {
    public final static String ACTION_UPDATE_UI = "com.zalmeren.eClass.action.cardcast.update_ui";

    public static void broadcastUpdateUi(Context context) {
        Intent intent = new Intent(ACTION_UPDATE_UI);
        context.sendBroadcast(intent);
    }

    public static IntentFilter getUpdateActionFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_UI);
        return intentFilter;
    }
}
