/*
 * Downloads one URL with OkHttp on a background thread and streams a 200 response body to the path
 * held in fileDir, reporting through an optional listener. start() builds a fresh client and
 * enqueues the call. The callback writes the body in chunks, sends progress at most once per
 * second, and then reports success. It reports failure instead on a network error, on a non-200
 * status, or on an IOException while reading or writing. cancel() only has an effect after start()
 * has created the client.
 */
package com.zalmeren.eClass.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载类，支持直接文件下载（连接到文件），和通过URL重定向下载。 可通过SimpleDownloaderListener来获取下载过程中的百分比。
 * <p>
 * 可以在 onDownloadSuccess(String fileName, String fileDir)中复位UI的状态
 * </p>
 */
public class SimpleDownloader {

    /**
     * Only this exact status counts as success; any other code, including other 2xx codes, goes to
     * onDownloadFailed.
     */
    private static final int STATUS_CODE_OK = 200;

    /**
     * Created by start(); cancel() does nothing while this is still null.
     */
    private OkHttpClient okHttpClient = null;
    private Call okHttpCall = null;

    // 被下载文件的URL
    private String fileDownloadUrl;
    // 保存文件的位置
    private String fileDir;
    // 是否能获取下载的百分比
    private boolean reportDownloadPercent;

    private SimpleDownloaderListener mFileDownloadListener;

    public SimpleDownloader(String fileDownloadUrl, String fileDir) {
        this.fileDownloadUrl = fileDownloadUrl;
        this.fileDir = fileDir;
        // Both constructors turn progress reporting on.
        this.reportDownloadPercent = true;
    }

    /**
     * The listener may be null (the other constructor leaves it unset), so every callback below is
     * null-checked before use.
     */
    public SimpleDownloader(String fileDownloadUrl, String fileDir, SimpleDownloaderListener fileDownloadListener) {
        this.fileDownloadUrl = fileDownloadUrl;
        this.fileDir = fileDir;
        this.mFileDownloadListener = fileDownloadListener;
        this.reportDownloadPercent = true;
    }

    /**
     * 取消文件下载
     */
    public void cancel() {
        if (okHttpClient != null) {
            // Cancels every call queued or running on this client's dispatcher; since start()
            // makes its own client, that is this downloader's call.
            okHttpClient.dispatcher().cancelAll();
        }
    }

    /**
     * 开始文件下载
     */
    public void start() {
        // A new client on each start(), so a later start() replaces the client that cancel() acts
        // on.
        okHttpClient = new OkHttpClient();
        // Asking for identity encoding keeps the body uncompressed, so contentLength is comparable
        // with the bytes counted in bytesRead.
        Request request = new Request.Builder()
                .url(fileDownloadUrl)
                .addHeader("Accept-Encoding", "identity")
                .build();
        okHttpCall = okHttpClient.newCall(request);
        okHttpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SimpleDownloader", fileDownloadUrl + "  download failed");
                if (null != mFileDownloadListener) {
                    mFileDownloadListener.onDownloadFailed(fileDownloadUrl, fileDir);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream downloaded_in = null;
                FileOutputStream fos = null;
                byte[] buf = new byte[2048];
                // contentLength() is -1 when the server sends no length; the percent then stays 0.
                long contentLength = response.body().contentLength();
                long bytesRead = 0L;
                long lastUpdateTime = System.currentTimeMillis();

                try {
                    if (response.code() == STATUS_CODE_OK) {
                        downloaded_in = response.body().byteStream();
                        File file = new File(fileDir);
                        // fileDir is opened as the full output file path, and any file already
                        // there is overwritten.
                        fos = new FileOutputStream(file);

                        for (int len; (len = downloaded_in.read(buf)) != -1; ) {
                            long currentTime = System.currentTimeMillis();
                            fos.write(buf, 0, len);
                            bytesRead += (long) len;
                            // Every chunk is written, but the listener is called only once at
                            // least 1000 ms have passed since the last report; the clock starts
                            // when the response arrives.
                            if (currentTime - lastUpdateTime < 1000L) {
                                continue;
                            }
                            if (null == mFileDownloadListener) {
                                continue;
                            }

                            if (reportDownloadPercent) {
                                int percent = 0;
                                if (contentLength > 0L) {
                                    // Example: 512000 of 2048000 bytes gives 0.25 * 100 = 25.
                                    percent = (int) (1.0D * (double) bytesRead / (double) contentLength * 100.0D);
                                }

                                mFileDownloadListener.onDownloadProgress(fileDownloadUrl, percent);
                            }
                            lastUpdateTime = currentTime;
                        }
                        // Success is sent once read returns -1; no final percent is sent, so the
                        // last progress value can be below 100.
                        if (null != mFileDownloadListener) {
                            mFileDownloadListener.onDownloadSuccess(fileDownloadUrl, fileDir);
                        }
                    } else if (null != mFileDownloadListener) {
                        mFileDownloadListener.onDownloadFailed(fileDownloadUrl, fileDir);
                    }
                } catch (IOException e) {
                    if (null != mFileDownloadListener) {
                        mFileDownloadListener.onDownloadFailed(fileDownloadUrl, fileDir);
                    }
                } finally {
                    // The file is closed first, then the body stream and the response; close
                    // errors are swallowed so the callback already sent stands.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (downloaded_in != null) {
                            downloaded_in.close();
                        }
                        response.close();
                    } catch (IOException e) {
                        // ignore close failures
                    }
                }

            }
        });
    }

    public interface SimpleDownloaderListener {
        void onDownloadProgress(String fileName, int percent);

        void onDownloadFailed(String fileName, String fileDir);

        void onDownloadSuccess(String fileName, String fileDir);
    }
}
