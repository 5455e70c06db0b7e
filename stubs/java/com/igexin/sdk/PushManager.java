package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the GeTui push SDK. There is no push service here: it takes the app's push and
 * intent service classes and starts nothing, so no push message ever arrives.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushService) {
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
    }
}
