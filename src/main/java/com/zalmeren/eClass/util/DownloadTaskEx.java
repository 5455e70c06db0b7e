/*
 * Downloads one URL into a local file through a shared OkHttp client, resuming from the file's
 * current length with a Range header. start picks the URL to fetch and calls okHttpGetFile, which
 * measures the existing file, queues an asynchronous request, and streams the response body to
 * disk on OkHttp's callback thread. Progress goes to the listener at most about once a second,
 * either as a percent or as a byte count depending on the constructor used. After the streams
 * close, the finally block reports one success or one failure.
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
 * 文件下载
 */
public class DownloadTaskEx {
    private static final int STATUS_CODE_OK = 200;
    private static final int STATUS_CODE_NOT_FOUND = 404;

    private String fileDownloadUrl;
    /**
     * Path of the target file itself, not a directory: its length sets the resume offset, and it
     * is the file opened for writing.
     */
    private String fileDir;
    private FileDownloadListener mFileDownloadListener;
    private boolean reportDownloadPercent;//true报告百分比，false报告字节数
    public int liveId = 0;
    public int resId = 0;
    public String resName = "";
    private long currentDownloadedSize;//当前已下载文件总大小
    /**
     * Static, so every instance shares one dispatcher, and cancelAll stops queued and running
     * calls from all tasks.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();
    private Call okHttpCall = null;
    /**
     * Written inside the response callback and read in its finally block to choose between the
     * success and failure callbacks.
     */
    private boolean mIsDownloadSuccess = false;

    public DownloadTaskEx(String fileDownloadUrl, String fileDir) {
        this.fileDownloadUrl = fileDownloadUrl;
        this.fileDir = fileDir;
        this.reportDownloadPercent = true;
    }


    public DownloadTaskEx(String fileDownloadUrl, String fileDir, FileDownloadListener fileDownloadListener) {
        this.fileDownloadUrl = fileDownloadUrl;
        this.fileDir = fileDir;
        this.mFileDownloadListener = fileDownloadListener;
        this.reportDownloadPercent = true;
    }

    /**
     * Only this constructor switches progress to byte counts; these ids and this name are passed
     * back in every callback.
     */
    public DownloadTaskEx(String fileDownloadUrl, String fileDir, int liveId, int resId, String resName, FileDownloadListener fileDownloadListener) {
        this.reportDownloadPercent = false;
        this.fileDownloadUrl = fileDownloadUrl;
        this.fileDir = fileDir;
        this.liveId = liveId;
        this.resId = resId;
        this.resName = resName;
        this.mFileDownloadListener = fileDownloadListener;
    }

    /**
     * 查询当前文件已下载多少，服务器根据本地已下载大小，返回文件剩余未下载字节，从而避免重复下载
     *
     * @return 当前已下载文件总大小
     */
    private long calculateDownloadedLength() {
        // A missing file gives 0, so a fresh download asks for the file from byte 0.
        File file = new File(fileDir);
        if (file.exists()) {
            Log.d("xxxx", "DownloadedSize:" + file.length());
            return file.length();
        }
        return 0;
    }

    public static void cancelAll() {
        if (okHttpClient != null)
            okHttpClient.dispatcher().cancelAll();
    }

    /**
     * okhttp获取文件
     *
     * @param url 文件服务器路径。
     */
    public void okHttpGetFile(final String url) {
        currentDownloadedSize = calculateDownloadedLength();
        // An existing 3000-byte file gives "bytes=3000-", which requests only the rest; asking for
        // identity encoding keeps the bytes received equal to the bytes stored on disk.
        final Request request = new Request.Builder()
                .addHeader("RANGE", "bytes=" + currentDownloadedSize + "-")
                .addHeader("Accept-Encoding", "identity")
                .url(url)
                .build();

        okHttpCall = okHttpClient.newCall(request);

        okHttpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("...........onFailure........", fileDownloadUrl);
                if (mFileDownloadListener != null) {
                    // No response arrived, so the byte count reported here is 0.
                    mFileDownloadListener.onDownloadFailed(liveId, resId, resName, fileDir,0);
                    mIsDownloadSuccess = false;
                }
            }

            @Override
            public void onResponse(Call call, final Response response) {
                InputStream in = null;
                FileOutputStream out = null;
                long currentSize = 0;
                // For a partial response this is the length of the remaining part, not the whole
                // file, and it is -1 when unknown.
                long totalSize=response.body().contentLength();//文件总大小
                try {
                    if (response.isSuccessful()) {//是否下载成功
                        in = response.body().byteStream();
                        File file = new File(fileDir);
                        // A full 200 response replaces the file; a partial response is appended
                        // so resumed data follows the earlier bytes.
                        boolean append = response.code() != STATUS_CODE_OK;
                        // The server sent the whole file, so earlier bytes are overwritten and
                        // must not be added to byte-mode totals.
                        if (!append) {
                            currentDownloadedSize = 0;
                        }
                        out = new FileOutputStream(file, append);
                        byte buffer[] = new byte[2048];
                        int len;
                        long startMillis = System.currentTimeMillis();//开始毫秒数，用于计算多久报告一次下载进度
                        long nowMillis = startMillis;//现在时间，判断结束毫秒数
                        while ((len = in.read(buffer)) != -1) {
                            nowMillis = System.currentTimeMillis();
                            out.write(buffer, 0, len);
                            currentSize += len;
                            Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                            //每隔一秒报告一次进度
                            if (nowMillis - startMillis >= 1000 && mFileDownloadListener != null) {
                                if (reportDownloadPercent) {
                                    int percent = 0;
                                    if (totalSize > 0) {
                                        // Reading 512000 of 2048000 bytes gives 25; in a resumed
                                        // download this covers only this response's part.
                                        percent = (int) (currentSize * 1.0 / totalSize * 100);
                                    }
                                    mFileDownloadListener.onDownloadProgress(percent);
                                } else {
                                    // With 3000 bytes already on disk and 500 read in this
                                    // response, the reported count is 3500.
                                    mFileDownloadListener.onDownloadProgress(
                                            liveId, resId, resName, currentDownloadedSize + currentSize);//报告下载的字节数
                                }
                                // Restarting the window at the last report keeps reports about one
                                // second apart.
                                startMillis = nowMillis;
                            }
                        }

                        if (mFileDownloadListener != null) {
                            mIsDownloadSuccess = true;
                        }

                    } else {
                        // Any non-2xx status writes nothing and leaves the flag false, so finally
                        // reports failure.
                        response.body().close();
                        if (mFileDownloadListener != null) {
                            mIsDownloadSuccess = false;
                        }
                    }

                } catch (IOException e) {

                    if (mFileDownloadListener != null) {
                        mIsDownloadSuccess = false;
                        Log.e("xxxx", "onDownloadFailed...." + e.getMessage());
                    }
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ignored) {
                    }
                    if (mFileDownloadListener != null) {
                        if (mIsDownloadSuccess) {
                            mFileDownloadListener.onDownloadSuccess(liveId, resId, resName, fileDir,fileDownloadUrl);
                        } else {
                            // The count includes earlier bytes on disk, so the caller can see how
                            // much of the file now exists.
                            mFileDownloadListener.onDownloadFailed(liveId, resId, resName, fileDir,currentDownloadedSize + currentSize);
                        }
                    }
                }
            }
        });
    }

    public void start() {
        Log.d("ddd", "fileDownloadUrl:"+fileDownloadUrl);
        // URLs on this one storage host are rewritten by StringUtils.getCdnPath before fetching;
        // all other URLs are used as given.
        if (fileDownloadUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
            Log.i("aaa", "fileDownloadUrl:"+ StringUtils.getCdnPath(fileDownloadUrl));
            okHttpGetFile(StringUtils.getCdnPath(fileDownloadUrl));
        } else {
            okHttpGetFile(fileDownloadUrl);
        }
    }

    /**
     * 下载过程监听
     */
    public interface FileDownloadListener {

        void onDownloadProgress(int percent);

        void onDownloadProgress(int liveId, int resId, String resName, long downloadBytes);

        void onDownloadSuccess(int liveId, int resId, String resName, String filePath,String fileDownloadUrl);

        void onDownloadFailed(int liveId, int resId, String resName,String filePath,long downloadBytes);
    }
}
