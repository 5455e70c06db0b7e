package com.zalmeren.eClass.myokhttp.response;

import org.json.JSONObject;

/**
 * 用于返回json的情况
 */
public abstract class JsonResponseHandler implements IResponseHandler {

    /**
     * 进度回调
     *
     * @param currentBytes
     * @param totalBytes
     */
    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }

    /**
     * 请求成功回调
     *
     * @param statusCode 响应码
     * @param response   响应信息
     */
    public abstract void onSuccess(int statusCode, JSONObject response);
}
