package com.zalmeren.eClass.helper;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.UploadFileResult;
import com.zalmeren.eClass.myokhttp.MyOkHttp;
import com.zalmeren.eClass.myokhttp.response.GsonResponseHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Uploads a picture to the app's upload server (AppConfig.UPLOAD_URL) to stand at a url: type
 * "0" replaces the file at that url, "1" inserts a new one there.
 */
public class UploadEngine {

    public static void uploadFile(final String filePath, String userId, String url, String type,
                                  final FileUploadResponse response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("userId", userId);
        params.put("url", url);
        params.put("type", type);
        HashMap<String, File> files = new HashMap<>();
        File file = new File(filePath);
        files.put(file.getName(), file);

        MyOkHttp.get().upload(MyApplication.getInstance(), MyApplication.getInstance().getConfig().UPLOAD_URL,
                params, files, new GsonResponseHandler<UploadFileResult>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        response.onFailure();
                    }

                    @Override
                    public void onSuccess(int statusCode, UploadFileResult result) {
                        UploadFileResult.FileBean fileBean = null;
                        if (result != null && result.getFailure() != 1 && result.getData() != null) {
                            fileBean = first(result.getData().getImages());
                            if (fileBean == null) {
                                fileBean = first(result.getData().getOthers());
                            }
                        }
                        if (fileBean == null) {
                            response.onFailure();
                        } else {
                            response.onSuccess(filePath, fileBean.getoUrl(), fileBean.getFileSize());
                        }
                    }
                });
    }

    private static UploadFileResult.FileBean first(List<UploadFileResult.FileBean> files) {
        return files == null || files.isEmpty() ? null : files.get(0);
    }

    /**
     * Told on the main thread how an upload ended.
     */
    public interface FileUploadResponse {
        /**
         * @param filePath the local file uploaded
         * @param url      where the server keeps it
         * @param fileSize its size in bytes
         */
        void onSuccess(String filePath, String url, long fileSize);

        void onFailure();
    }
}
