package com.zalmeren.eClass.IM;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;

/**
 * Logs the user in to and out of the chat service of the live rooms.
 */
public class LoginBusiness {

    public static void loginIm(String userId, String token, OnBase<String> callBack) {
        OpenIMClient.getInstance().login(callBack, userId, token);
    }

    public static void logout(OnBase<String> callBack) {
        OpenIMClient.getInstance().logout(callBack);
    }

    public static void logoutNoCallBack() {
        OpenIMClient.getInstance().logout(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onSuccess(String data) {
            }
        });
    }
}
