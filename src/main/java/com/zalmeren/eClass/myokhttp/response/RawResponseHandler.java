package com.zalmeren.eClass.myokhttp.response;

/**
 * 用于返回除了文件下载和json以外情况
 */
public abstract class RawResponseHandler implements IResponseHandler {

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
     * @param response   响应头
     */
    public abstract void onSuccess(int statusCode, String response);
}
