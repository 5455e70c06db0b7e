package cn.jiguang.verifysdk.api;

import android.content.Context;

/**
 * Stand-in for the JiGuang one-click login SDK. There is no carrier here, so it refuses: set-up
 * fails, the network is reported unfit and no number is fetched, and the app falls back to SMS and
 * account login.
 */
public class JVerificationInterface {

    /** Any code but the SDK's 8000 (set-up done) counts as a failure for the app. */
    private static final int CODE_REFUSED = 2016;
    private static final String MESSAGE_REFUSED = "one-click login is not available";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, RequestCallback<String> callback) {
        callback.onResult(CODE_REFUSED, MESSAGE_REFUSED);
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        listener.onResult(CODE_REFUSED, MESSAGE_REFUSED, null);
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener pageListener) {
        listener.onResult(CODE_REFUSED, MESSAGE_REFUSED, null, null);
    }
}
