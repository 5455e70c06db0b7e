/*
 * Checks, without asking, whether RECORD_AUDIO is granted; callers must request it themselves when
 * this returns false.
 */
package com.zalmeren.eClass.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class RecodeUtil {

    /**
     * Whether the app may record from the microphone.
     */
    public static boolean isHasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
