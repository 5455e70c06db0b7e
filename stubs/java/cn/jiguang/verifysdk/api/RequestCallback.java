package cn.jiguang.verifysdk.api;

/**
 * Stand-in for the JiGuang one-click login SDK: the callback of its set-up.
 */
public interface RequestCallback<T> {
    void onResult(int code, T message);
}
