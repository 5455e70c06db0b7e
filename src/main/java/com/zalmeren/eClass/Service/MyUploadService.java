/*
 * Bound service that uploads a finished live recording's track files and then submits the
 * recording to the server. Clients bind, get the instance from UploadBinder, optionally set the
 * duration with setLiveDureation, then start one of two paths. ossUploadFiles uploads local files
 * one after another to object storage; uploadFiles posts the files in one request and reads the
 * stored URLs from the response. Both paths order track URLs by the number at the end of each file
 * name, join them with commas and pass them to setFileUrl. setFileUrl posts them with the script
 * URL and sizes and, on success, deletes the local recording and its database rows. The URL list
 * and size totals are shared instance fields, so one upload should run at a time.
 */
package com.zalmeren.eClass.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.LiveRecord;
import com.zalmeren.eClass.bean.UploadFileResult;
import com.zalmeren.eClass.db.dao.LiveRecordDao;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.myokhttp.MyOkHttp;
import com.zalmeren.eClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.GetFileSizeUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MyUploadService extends Service {
    /**
     * Track URLs joined with commas, each followed by a comma, written by whichever upload path
     * ran last.
     */
    private String fileHttpUrlList = "";
    /**
     * Sum of uploaded track sizes, sent as track_size; uploadFiles counts only audio files here.
     */
    private long mAudioSize = 0;
    private long mCommandSize = 0;
    private long mLiveDuration = 0;
    /**
     * Maps the number at the end of each uploaded file name to its bucket URL on the OSS path.
     */
    private HashMap<String, String> fileUrlHas;
    private UploadBinder mBinder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // onCreate runs before any bind, so the binder already exists here.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new UploadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Ignores a null or empty list; otherwise it resets the URL list, size total and index map
     * before the chain starts. The list is consumed, because ossUpload removes each entry as it is
     * handled, so the caller must pass a mutable list it does not need afterwards.
     */
    public void ossUploadFiles(String fileFullPath, List<String> fileList, String mLoginUserId) {
        if (null == fileList || fileList.size() == 0) return;
        fileHttpUrlList = "";
        mAudioSize = 0;
        fileUrlHas = new HashMap<>();
        ossUpload(fileFullPath, fileList, mLoginUserId);

    }

    public void uploadRecordFile(String fileFullPath) {
    }

    int index = 0;

    /**
     * Handles the head of the list and then recurses. Blank paths and missing files are removed
     * and skipped at once. An existing file is uploaded asynchronously to the zg-source bucket,
     * and the next call is made from its success callback, so uploads run strictly one after
     * another.
     */
    private void ossUpload(final String fileFullPath, final List<String> urlList, final String mLoginUserId) {
        if (urlList.size() <= 0) {
            return;
        }
        final String url = urlList.get(0);
        if (TextUtils.isEmpty(url)) {
            urlList.remove(0);
            ossUpload(fileFullPath, urlList, mLoginUserId);
            return;
        }
        File file = new File(url);
        if (!file.exists()) {
            urlList.remove(0);
            ossUpload(fileFullPath, urlList, mLoginUserId);
            return;
        }
        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zg-source",
                StringUtils.getUploadTrackObjectKey(url, mLoginUserId), url, new OssService.OssUploadListener() {

                    @Override
                    public void onUploadProgress(String objectKey, int progress) {

                    }

                    @Override
                    public void onUploadSuccess(String objectKey, String url2, long fileSize) {
                        // The index is the last underscore piece without its final four
                        // characters. For example, /rec/12_a_b_3.aac gives 3. A name with three or
                        // fewer pieces is still uploaded and counted but is not listed.
                        if (url.split("_").length > 3) {
                            String ss = url.split("_")[url.split("_").length - 1];
                            String index = ss.substring(0, ss.length() - 4);
                            fileUrlHas.put(index, StringUtils.getBucketUrl(objectKey));
                        }
                        mAudioSize += fileSize;
                        urlList.remove(0);
                        if (urlList.size() > 0) {
                            ossUpload(fileFullPath, urlList, mLoginUserId);
                        } else {
                            // Nothing is submitted when no uploaded file name had an index.
                            if (null != fileUrlHas && fileUrlHas.size() > 0) {
                                // Keys are read in numeric order; keys that are not positive
                                // numbers are left out.
                                List<Integer> keys = new ArrayList<>();
                                for (String k : fileUrlHas.keySet()) {
                                    // At most nine digits are allowed, so Integer.valueOf cannot
                                    // overflow. The numeric sort puts 2 before 10, which string
                                    // order would not.
                                    if (k.matches("[1-9]\\d{0,8}")) keys.add(Integer.valueOf(k));
                                }
                                Collections.sort(keys);
                                for (Integer k : keys) {
                                    fileHttpUrlList += fileUrlHas.get(String.valueOf(k)) + ",";
                                }
                                Log.e("mjnonSuccess....url....", String.valueOf(fileHttpUrlList));
                                setFileUrl(fileFullPath, fileHttpUrlList);
                            }
                        }
                    }

                    @Override
                    public void onUploadFailed(String message) {

                    }
                });
    }

    /**
     * Uploads all files in one multipart request with uploadFlag 5 and the login token and user
     * id. On success, the response's audio and video URLs are indexed with the same file-name rule
     * as the OSS path and appended for keys 1 up to the map's size, audio first.
     */
    public void uploadFiles(final String fileFullPath, HashMap<String, File> files) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("userId", LoginHelper.getLoginUserId());
        params.put("uploadFlag", "5");//直播录制文件flag为5
        MyOkHttp.get().upload(MyApplication.getInstance(), MyApplication.getInstance().getConfig().UPLOAD_URL, params, files, new GsonResponseHandler<UploadFileResult>() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.i("mjnupload", "onFailure:" + error_msg);
            }

            @Override
            public void onSuccess(int statusCode, UploadFileResult response) {
                fileHttpUrlList = "";
                boolean hasTracks = false;
                // mAudioSize adds every audio file's size, including files whose URL has no index.
                int audiosize = response.getData().getAudios().size();
                mAudioSize = 0;
                if (audiosize > 0) {
                    HashMap<String, String> liveAudioHasMap = new HashMap<>();
                    for (int i = 0; i < audiosize; i++) {
                        String url = response.getData().getAudios().get(i).getoUrl();
                        if (url.split("_").length > 3) {
                            String ss = url.split("_")[url.split("_").length - 1];
                            String index = ss.substring(0, ss.length() - 4);
                            liveAudioHasMap.put(index, url);
                        }
                        mAudioSize += response.getData().getAudios().get(i).getFileSize();
                    }
                    if (liveAudioHasMap.size() > 0) {
                        for (int i = 0; i < liveAudioHasMap.size(); i++) {
                            // Keys 1 to n are looked up in order, n being the map size, and empty
                            // values or the text null are skipped.
                            if (!TextUtils.isEmpty(liveAudioHasMap.get(String.valueOf(i + 1))) && !liveAudioHasMap.get(String.valueOf(i + 1)).equals("null")) {
                                fileHttpUrlList += liveAudioHasMap.get(String.valueOf(i + 1)) + ",";
                            }
                        }
                        Log.e("mjnonSuccess....urlX....", String.valueOf(fileHttpUrlList));
                        hasTracks = true;
                    }
                }
                int videosize = response.getData().getVideos().size();
                if (videosize > 0) {
                    HashMap<String, String> liveVideoHasMap = new HashMap<>();
                    for (int i = 0; i < videosize; i++) {
                        String url = response.getData().getVideos().get(i).getoUrl();
                        if (url.split("_").length > 3) {
                            String ss = url.split("_")[url.split("_").length - 1];
                            String index = ss.substring(0, ss.length() - 4);
                            liveVideoHasMap.put(index, url);
                        }
                    }
                    if (liveVideoHasMap.size() > 0) {
                        for (int i = 0; i < liveVideoHasMap.size(); i++) {
                            // Video URLs are added after the audio URLs in the same list, and
                            // setFileUrl runs once with audio and video.
                            fileHttpUrlList += liveVideoHasMap.get(String.valueOf(i + 1)) + ",";
                        }
                        Log.e("mjnonSuccess....url....", String.valueOf(fileHttpUrlList));
                        hasTracks = true;
                    }
                }
                // Submission happens only when at least one audio or video URL had an index.
                if (hasTracks) {
                    setFileUrl(fileFullPath, fileHttpUrlList);
                }
            }
        });
    }

    /**
     * The stored value is sent as totalTime by setFileUrl and is 0 until this is called.
     */
    public void setLiveDureation(long time){
        mLiveDuration=time;
    }
    /**
     * Derives liveId from the text after the last separator up to the first underscore, so
     * /rec/77_a.mp4 gives 77; the path must contain a separator. Reads the size of that live's
     * commands.txt and needs a LiveRecord row for the script URL, returning without a request when
     * there is none. The request is then posted through the app's Volley queue.
     */
    private void setFileUrl(String fileFullPath, String fileHttpUrlList) {
        String liveId = fileFullPath.substring(fileFullPath.lastIndexOf(File.separator)).split("_")[0].substring(1);
        String filePath = AppDirsUtil.getDownloadsDir()+File.separator+"source"+File.separator+"lecutre_commands_"+liveId+File.separator+"commands.txt";
        mCommandSize = GetFileSizeUtil.getFileSize(new File(filePath));
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("liveId", liveId);
        List<LiveRecord> records = LiveRecordDao.getInstance().queryByLiveId(liveId);
        if(records==null||records.size()==0){
            return;
        }
        params.put("script", records.get(0).getScriptUrl());
        params.put("script_size", String.valueOf(mCommandSize));
        params.put("trackList", fileHttpUrlList);
        params.put("track_size", String.valueOf(mAudioSize));
        params.put("totalTime", String.valueOf(mLiveDuration));
        Log.e("mjnLiveId:", liveId + "---script:" + records.get(0).getScriptUrl() + "---trackList:" + fileHttpUrlList);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SUBMIT_LOCAL_RECORD, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("mjnSubmitRecord", "net error");
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> response) {
                // Only a reply that Result.defaultParser accepts deletes anything; net errors and
                // rejected replies just log and leave the files and rows in place.
                if (Result.defaultParser(MyApplication.getInstance(), response, true)) {
                    //删除本地文件
                    String filesPath = AppDirsUtil.getLiveRecordDir() + File.separator + liveId;
                    File files = new File(filesPath);
                    if (files.exists()) {
                        // The files are deleted first because File.delete removes a directory only
                        // when it is empty; only direct children of the folder are handled.
                        File[] myfiles = files.listFiles();
                        for (int i = 0; i < myfiles.length; i++) {
                            Log.e("mjnFiledelet", myfiles[i].getAbsolutePath());
                            myfiles[i].delete();
                        }
                        files.delete();
                    }
                    LiveRecordDao.getInstance().deleteByLiveId(liveId);
                } else {
                    Log.e("mjnSubmitRecord", "fail");
                }
            }
        }, Void.class, params);
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null,request);
    }

    /**
     * Returned from onBind so a bound client in the same process can call the service's methods
     * directly.
     */
    public class UploadBinder extends Binder {
        public MyUploadService getService() {
            return MyUploadService.this;
        }
    }
}
