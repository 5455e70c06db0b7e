package io.openim.android.sdk.listener;

/**
 * Stand-in for the OpenIM SDK: the connection listener.
 */
public interface OnConnListener {
    void onConnectFailed(int code, String error);

    void onConnectSuccess();

    void onConnecting();

    void onKickedOffline();

    void onUserTokenExpired();

    default void onUserTokenInvalid(String reason) {
    }
}
