package io.openim.android.sdk.manager;

import android.os.Handler;
import android.os.Looper;

import io.openim.android.sdk.listener.OnBase;

/**
 * Stand-in for the OpenIM SDK's user info manager. With no chat server, setting one's own nickname
 * keeps it on this device and always succeeds. Callbacks come on the main thread, as the SDK's do.
 */
public class UserInfoManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String nickname = "";

    public void setSelfInfo(final OnBase<String> callback, String nickname) {
        this.nickname = nickname;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("");
            }
        });
    }

    public String getNickname() {
        return nickname;
    }
}
