package io.openim.android.sdk.listener;

/**
 * Stand-in for the OpenIM SDK: the default bodies of OnConnListener's methods, as the code calls
 * them (f: onUserTokenInvalid).
 */
public class c_2 {
    public static void f(OnConnListener listener, String reason) {
    }
}
