/*
 * Forwards screen-on, screen-off and user-present broadcasts to one ScreenStateListener. begin
 * stores the listener, registers the receiver on the given context, then asks PowerManager for the
 * current state, so the listener gets one call at once and then one for each broadcast. The
 * receiver object is made once in the constructor, so unregisterListener must follow begin on the
 * same instance.
 */
package com.zalmeren.eClass.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Tells its listener when the screen goes on or off and when the user unlocks it.
 */
public class ScreenListener {

    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;

    public ScreenListener(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    /**
     * Starts listening; the listener is told the screen's state at once.
     */
    public void begin(ScreenStateListener listener) {
        // Stored before registering, so a broadcast arriving straight away finds the listener.
        mScreenStateListener = listener;
        registerListener();
        getScreenState();
    }

    /**
     * Stops listening.
     */
    public void unregisterListener() {
        // Context.unregisterReceiver throws IllegalArgumentException if this receiver is not
        // registered, e.g. before begin or on a second call.
        mContext.unregisterReceiver(mScreenReceiver);
    }

    private void getScreenState() {
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (manager == null || mScreenStateListener == null) {
            return;
        }
        // isScreenOn reports only whether the screen is on; unlocking arrives later as
        // onUserPresent.
        if (manager.isScreenOn()) {
            mScreenStateListener.onScreenOn();
        } else {
            mScreenStateListener.onScreenOff();
        }
    }

    private void registerListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null listener makes every broadcast a no-op.
            if (mScreenStateListener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenStateListener.onUserPresent();
            }
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
