/*
 * Shows short or long toasts from text or a string resource, plus two fixed messages for network
 * and data errors read from R.string.
 */
package com.zalmeren.eClass.util;

import android.content.Context;
import android.widget.Toast;

import com.zalmeren.eClass.R;

public class ToastUtil {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongPeriodToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showLongPeriodToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showErrorNet(Context context) {
        // Both error helpers use the short duration with a fixed string resource, so changing the
        // resource changes every such toast.
        showToast(context, R.string.net_exception);
    }

    public static void showErrorData(Context context) {
        showToast(context, R.string.data_exception);
    }
}
