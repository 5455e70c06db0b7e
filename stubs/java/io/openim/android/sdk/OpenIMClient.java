package io.openim.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConnListener;
import io.openim.android.sdk.manager.GroupManager;
import io.openim.android.sdk.manager.MessageManager;
import io.openim.android.sdk.manager.UserInfoManager;
import io.openim.android.sdk.models.InitConfig;

/**
 * Stand-in for the OpenIM chat SDK's client. There is no chat server here: nothing is dialled, the
 * connection is reported up at once, login takes any user, and groups, messages and one's nickname
 * stay on this device (see GroupManager, MessageManager, UserInfoManager). Callbacks come on the main thread, as the SDK's do.
 */
public class OpenIMClient {

    private static final OpenIMClient INSTANCE = new OpenIMClient();

    public final GroupManager groupManager = new GroupManager();
    public final MessageManager messageManager = new MessageManager(this);
    public final UserInfoManager userInfoManager = new UserInfoManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String loginUserID = "";

    public static OpenIMClient getInstance() {
        return INSTANCE;
    }

    public boolean initSDK(Context context, InitConfig config, final OnConnListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnecting();
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    public void login(final OnBase<String> callback, String userID, String token) {
        loginUserID = userID;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("");
            }
        });
    }

    public void logout(final OnBase<String> callback) {
        loginUserID = "";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("");
            }
        });
    }

    public String getLoginUserID() {
        return loginUserID;
    }
}
