/*
 * Wraps the OSS SDK's async put and get of a single object and turns the SDK callbacks into calls
 * on the listener interfaces below. For an upload the SDK reads the local file itself, and this
 * code only converts its byte progress into a percent. For a download the returned stream is
 * copied to savePath here, with a percent reported per chunk. Every listener call carries the
 * object key, so callers running several transfers can tell them apart.
 */
package com.zalmeren.eClass.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads and downloads of OSS objects. The listeners are called on the SDK's worker threads.
 */
public class OssService {
    private static final String TAG = "OssService";

    /**
     * Uploads the local file as bucketName/objectKey.
     */
    public static void asyncPutFile(OSS oss, String bucketName, final String objectKey, final String uploadFilePath,
                                    final OssUploadListener listener) {
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, uploadFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // A total of 0 or less would divide by zero, so no percent is sent in that case;
                // 512 of 2048 bytes gives 25.
                if (totalSize > 0) {
                    listener.onUploadProgress(objectKey, (int) (currentSize * 100 / totalSize));
                }
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The reported size is the local file's length read again here, not a value taken
                // from the server result.
                listener.onUploadSuccess(objectKey, uploadFilePath, new File(uploadFilePath).length());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // Logs whichever exception the SDK supplied, the client one first, then reports
                // only the key.
                Log.e(TAG, "put " + objectKey + " failed", clientException != null ? clientException : serviceException);
                listener.onUploadFailed(objectKey);
            }
        });
    }

    /**
     * Downloads bucketName/objectKey into the file at savePath.
     */
    public static void asyncGetFile(OSS oss, String bucketName, final String objectKey, final String savePath,
                                    final OssDownloaderListener listener) {
        GetObjectRequest get = new GetObjectRequest(bucketName, objectKey);
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // This runs on the SDK's callback thread, so the whole copy to disk blocks that
                // thread until it ends.
                InputStream is = result.getObjectContent();
                FileOutputStream fos = null;
                try {
                    File file = new File(savePath);
                    // A bare file name has no parent, and the null check stops that case from
                    // failing before the write.
                    if (file.getParentFile() != null && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    fos = new FileOutputStream(file);
                    long total = result.getContentLength();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        current += len;
                        // Uses the same zero guard as the upload, so when total is 0 or less no
                        // percent calls are made and only the final success call arrives.
                        if (total > 0) {
                            listener.onDownloadProgress(objectKey, (int) (current * 100 / total));
                        }
                    }
                    fos.flush();
                } catch (IOException e) {
                    // The return skips onDownloadSuccess; finally still closes the SDK stream and
                    // the file before it takes effect.
                    listener.onDownloadFailed(objectKey, e.getMessage());
                    return;
                } finally {
                    try {
                        is.close();
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        // An error while closing is only printed and does not turn the download
                        // into a failure.
                        e.printStackTrace();
                    }
                }
                listener.onDownloadSuccess(objectKey, savePath);
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // The client exception's message wins, then the service's raw message; when
                // neither exists an empty string is sent.
                String error = clientException != null ? clientException.getMessage()
                        : serviceException != null ? serviceException.getRawMessage() : "";
                listener.onDownloadFailed(objectKey, error);
            }
        });
    }

    /**
     * onUploadProgress receives a whole percent from 0 to 100, called on the SDK thread.
     */
    public interface OssUploadListener {
        void onUploadProgress(String objectKey, int percent);

        void onUploadSuccess(String objectKey, String uploadFilePath, long totalSize);

        void onUploadFailed(String objectKey);
    }

    public interface OssDownloaderListener {
        /**
         * The url parameter of each method receives the object key, not a full address.
         */
        void onDownloadSuccess(String url, String savePath);

        void onDownloadFailed(String url, String error);

        void onDownloadProgress(String url, int progress);
    }
}
