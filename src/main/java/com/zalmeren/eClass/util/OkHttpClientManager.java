/*
 * Downloads a URL to a file through a lazily created singleton that shares one OkHttpClient. Each
 * download is queued with enqueue, so its callbacks run on OkHttp's worker thread. Progress,
 * success and failure are reported to the FileDownloadListener passed with that download, together
 * with the lecture id, resource id and resource name it was given.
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

public class OkHttpClientManager {
    private FileDownloadListener mFileDownloadListener;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private static volatile OkHttpClientManager mInstance;

    public interface FileDownloadListener {
        void onDownloadSuccess(int lectureId, int resId, String resName);

        void onDownloadProgress(int progress);

        void onDownloadFailed(int lectureId, int resId, String resName, String filePath);
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first callers still share one
     * instance.
     */
    public static OkHttpClientManager getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpClientManager.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpClientManager();
                }
            }
        }
        return mInstance;
    }

    private OkHttpClientManager() {
    }

    public static void downloadAsyn(String url, String destPath, int lectureId, int resId, String resName, FileDownloadListener callback) {
        getInstance().start(url, destPath, lectureId, resId, resName, callback);
    }

    public void start(final String downloadUrl, final String filefullPath, final int lectureId, final int resId, final String resName, final FileDownloadListener fileDownloadListener) {
        // Each start replaces this field, but every download reports to the listener it was
        // started with.
        this.mFileDownloadListener = fileDownloadListener;
        // The identity encoding asks the server not to compress, so contentLength counts the same
        // bytes that are written to the file.
        final Request request = new Request.Builder().url(downloadUrl)
                .addHeader("Accept-Encoding", "identity")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            private final FileDownloadListener mFileDownloadListener = fileDownloadListener;

            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and cancelled calls end here and report failure with the target
                // path.
                Log.e("...........onFailure........", downloadUrl);
                if (mFileDownloadListener != null) {
                    mFileDownloadListener.onDownloadFailed(lectureId, resId, resName, filefullPath);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // contentLength is -1 when unknown; the total > 0 guard then keeps reported
                // progress at 0.
                long total = response.body().contentLength();
                long currentTime = System.currentTimeMillis();
                int end = 0;

                try {
                    is = response.body().byteStream();
                    // An unsuccessful status throws before the FileOutputStream is opened, so the
                    // catch reports failure and no file is created by this call.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    long sum = 0;
                    File file = new File(filefullPath);
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        long time = System.currentTimeMillis();
                        fos.write(buf, 0, len);
                        sum += len;
                        // Report progress at most once per second
                        if ((time - currentTime) >= 1000 && mFileDownloadListener != null) {
                            currentTime = time;
                            end = 0;
                            // For example, 512000 bytes written of 1024000 gives 50. Reports wait
                            // at least 1000 ms after the start or after the last report, so a
                            // short download may get no progress callback, and 100 is not sent
                            // separately before success.
                            if (total > 0) end = (int) (sum * 1.0 / total * 100);
                            if (mFileDownloadListener != null) {
                                mFileDownloadListener.onDownloadProgress(end);
                            }
                        }
                    }
                    fos.flush();
                    if (mFileDownloadListener != null) {
                        mFileDownloadListener.onDownloadSuccess(lectureId, resId, resName);
                    }
                } catch (IOException e) {
                    if (mFileDownloadListener != null) {
                        mFileDownloadListener.onDownloadFailed(lectureId, resId, resName, filefullPath);
                    }
                } finally {
                    // Both streams are closed separately, and any errors raised while closing are
                    // ignored.
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }
}
