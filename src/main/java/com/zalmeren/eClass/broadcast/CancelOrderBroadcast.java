/*
 * Sends a system broadcast with the cancel-order action. It carries the list position and the
 * order id under the extras "position" and "orderId".
 */
package com.zalmeren.eClass.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * 取消订单的广播
 */

public class CancelOrderBroadcast {
    public static final String CANCEL_ORDER = "com.zalmeren.eClass.cancel.order";

    public static void broadcastCancel(Context context, int location, String orderId){
        Intent intent = new Intent(CANCEL_ORDER);
        intent.putExtra("position", location);
        intent.putExtra("orderId", orderId);
        context.sendBroadcast(intent);
    }
}
