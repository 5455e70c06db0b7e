package a6;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's API factory, under the name the code uses: a(Context) makes the API.
 */
public class c_2 {

    public static a_2 a(Context context) {
        return new a_2();
    }
}
