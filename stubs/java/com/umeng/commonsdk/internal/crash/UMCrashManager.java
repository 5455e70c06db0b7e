package com.umeng.commonsdk.internal.crash;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng crash reporter. Nothing is sent: the crash only goes to the log.
 */
public class UMCrashManager {

    public static void reportCrash(Context context, Throwable ex) {
        Log.e("UMCrashManager", "crash", ex);
    }
}
