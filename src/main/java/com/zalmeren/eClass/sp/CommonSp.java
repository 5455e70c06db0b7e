/*
 * Wraps one private SharedPreferences file per subclass behind protected typed getValue and
 * setValue overloads, so subclasses expose only named keys. Each getValue returns the caller's
 * default when the key is absent. Reading a key through an overload of a different type than the
 * one it was written with throws ClassCastException.
 */
package com.zalmeren.eClass.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the preference files: each subclass names its file and reads and writes its keys
 * through these typed getValue and setValue pairs.
 */
public class CommonSp {
    private SharedPreferences mSp;

    protected CommonSp(Context context, String spName) {
        // The application context is used so that this long-lived object does not keep the
        // passed-in activity reachable.
        mSp = context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    protected void setValue(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getValue right after sees the new value, but no write failure is reported.
        mSp.edit().putString(key, value).apply();
    }

    protected String getValue(String key, String defaultValue) {
        return mSp.getString(key, defaultValue);
    }

    protected void setValue(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    protected int getValue(String key, int defaultValue) {
        return mSp.getInt(key, defaultValue);
    }

    protected void setValue(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    protected long getValue(String key, long defaultValue) {
        return mSp.getLong(key, defaultValue);
    }

    protected void setValue(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    protected boolean getValue(String key, boolean defaultValue) {
        return mSp.getBoolean(key, defaultValue);
    }
}
