package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

/**
 * Stand-in for the JiGuang one-click login SDK: the callback of fetching the phone number.
 */
public interface PreLoginListener {
    void onResult(int code, String content, JSONObject data);
}
