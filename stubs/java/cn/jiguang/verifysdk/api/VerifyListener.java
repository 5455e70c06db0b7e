package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

/**
 * Stand-in for the JiGuang one-click login SDK: the callback of the login itself.
 */
public interface VerifyListener {
    void onResult(int code, String content, String operator, JSONObject data);
}
