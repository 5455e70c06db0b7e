package a6;

import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the Weibo SDK's API, under the name the code uses: a registers the app, b shares a
 * message. There is no Weibo client here, so it refuses: set-up fails and nothing is shared.
 */
public class a_2 {

    public void a(Context context, AuthInfo authInfo, b_2 listener) {
        listener.onInitFailure(new Exception("Weibo is not available"));
    }

    public void b(Context context, WeiboMultiMessage message, boolean clientOnly) {
    }
}
