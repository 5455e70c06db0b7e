/*
 * Signals that multi-user group data changed. broadcastUpdateUi sends a bare intent with
 * ACTION_UPDATE, and getUpdateActionFilter builds a new filter for registering a matching
 * receiver.
 */
package com.zalmeren.eClass.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MucgroupUpdateUtil {
    public final static String ACTION_UPDATE = "com.zalmeren.eClass.action.muc_group.update";

    public static void broadcastUpdateUi(Context context) {
        Intent intent = new Intent(ACTION_UPDATE);
        context.sendBroadcast(intent);
    }

    public static IntentFilter getUpdateActionFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE);
        return intentFilter;
    }
}
