package com.zalmeren.eClass.util;

import android.content.Context;

public class StatusBarUtils {

    /**
     * The height of the system status bar in pixels, 0 where the system names none.
     */
    public static int getStatusHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
