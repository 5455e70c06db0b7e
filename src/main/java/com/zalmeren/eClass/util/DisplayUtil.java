/*
 * Converts dp to pixels by screen density, rounded to nearest: 3dp at density 1.5 gives 5.
 */
package com.zalmeren.eClass.util;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
