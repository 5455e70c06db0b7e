/*
 * Stores a long under the key in the default shared preferences; apply() writes to disk
 * asynchronously.
 */
package com.zalmeren.eClass.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    public static void putLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }
}
