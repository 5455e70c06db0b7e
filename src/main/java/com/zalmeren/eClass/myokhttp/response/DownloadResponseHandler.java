package com.zalmeren.eClass.myokhttp.response;

import java.io.File;

/**
 * 用于文件下载
 */
public abstract class DownloadResponseHandler {
    /**
     * 进度回调
     *
     * @param progress
     * @param total
     */
    public abstract void onProgress(long progress, long total);

    /**
     * 请求成功回调
     *
     * @param file 下载成功的文件
     */
    public abstract void onFinish(File file);

    /**
     * 请求失败回调
     *
     * @param error_msg 错误信息
     */
    public abstract void onFailure(String error_msg);
}
