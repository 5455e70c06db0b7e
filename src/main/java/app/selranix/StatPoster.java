/*
 * Uploads collected usage statistics and applies the server's reply as new settings. sendIfNeeded
 * starts a background check that calls shouldSend, which compares the time since the last
 * successful upload with the upload interval and maximum delay kept by UeCache; if the network is
 * up, it then calls send. send builds a Base64 payload from the enabled StatStore sections and
 * posts it on an UploadThread, with the access key and device uuid added to the URL. On HTTP 200
 * the backup file is deleted, the upload time is stored, and handleResponse rewrites the
 * subscriptions, timeout, threshold and interval. UeCache's sending flag keeps uploads from
 * overlapping.
 */
package app.selranix;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatPoster {
    /**
     * Empty until setAccessKey receives a non-empty key; while it stays empty, buildUrl returns
     * null and no request is made.
     */
    public static String accessKey = "";
    private static volatile StatPoster instance = null;
    private Context context = null;
    private StatStore statStore = null;

    private InputStream openGzipStream(HttpEntity entity) throws IOException {
        Header encoding = entity.getContentEncoding();
        // A decompressing stream is returned only when Content-Encoding contains "gzip" in any
        // letter case; null tells the caller to read the raw entity content instead.
        if (encoding != null && encoding.getValue().toLowerCase().indexOf("gzip") != -1) {
            GZIPInputStream gzipStream = new GZIPInputStream(entity.getContent());
            return gzipStream;
        } else {
            return null;
        }
    }

    private String readStream(InputStream input) {
        return IoUtil.readText(input);
    }

    private String buildUrl(String url) {
        // With no access key there is no URL, and UploadThread treats null as "do not post". The
        // base URL already carries a query string, so ak, the device uuid and platform=Android are
        // appended with '&'.
        if ("".equals(accessKey)) {
            return null;
        } else {
            StringBuilder builder = (new StringBuilder()).append(url).append("&ak=").append(accessKey);
            String uuid = DeviceIds.getUuid(context);
            return builder.append("&uuid=").append(uuid).append("&platform=Android").toString();
        }
    }

    private StatPoster(Context context) {
        // The application context is stored, so the singleton does not keep a reference to the
        // context the caller passed in.
        this.context = context.getApplicationContext();
        this.statStore = StatStore.getInstance(context);
    }

    public static StatPoster getInstance(Context context) {
        // Only the first caller's context is used; later calls get the same instance whatever they
        // pass.
        if (instance == null) {
            instance = new StatPoster(context);
        }

        return instance;
    }

    public static void setAccessKey(String key) {
        // Empty strings are ignored, so once a key is set this method cannot clear it.
        if (!"".equals(key)) {
            accessKey = key;
            StatStore.setAccessKey(key);
        }
    }

    /**
     * 判断是否需要向服务器发起日志请求
     */
    private boolean shouldSend() {
        // All three durations are in milliseconds. Example with the defaults (interval 1 day,
        // timeout 12 days): 2 days since the last upload falls inside the window, so a non-empty
        // backup is sent, or else records are exported and the cache is moved into the backup. At
        // 6 hours, a non-empty backup is still sent. At 13 days the method returns false and, if
        // section 03 is enabled, discards the records and both cache files.
        UeCache cache = UeCache.getInstance(this.context); // 获取缓存
        File filesDir = this.context.getFilesDir(); // 获取文件路径
        File backup = new File(filesDir, UeCache.backupFile); // 获取备份的日志文件对象
        long timeout = cache.getTimeout(); // 数据同步的最大延迟时间
        long now = System.currentTimeMillis(); // 当前时间
        long timeUp = cache.getTimeUp(); // 日志上传的间隔时间
        // getUpdateTime stores the current time the first time it is read. On a fresh install
        // elapsed therefore starts near zero, and nothing is sent before the interval passes
        // unless a backup already exists.
        long elapsed = now - cache.getUpdateTime(this.context); // 当前时间与上次日志上传时间距离

        // 达到上传间隔且未超过最大延迟：存在待上传日志则进行日志上传
        if (elapsed >= timeUp && elapsed <= timeout) {
            if (backup.length() > 0L) {
                return true;
            } else {
                StatStore store = StatStore.getInstance(this.context);
                store.exportRecords(); // 导出上传数据
                cache.moveCacheToBackup(); // 日志转储
                // The backup is checked again after the move, because an empty cache is not moved
                // and then leaves nothing to send.
                return backup.length() > 0L;
            }
        } else if (backup.length() > 0L && elapsed <= timeout) {
            return true;
        } else {
            // Once the maximum delay is exceeded, stored logs are discarded instead of uploaded,
            // but only when section 03 is enabled.
            if (elapsed > timeout) {
                if (cache.isSub03Enabled(this.context)) {
                    StatStore.getInstance(this.context).clearRecords();
                    cache.deleteCacheFiles();
                }
            }

            return false;
        }
    }

    /**
     * This setter and the two below ignore empty strings and pass any other value straight to
     * StatStore.
     */
    public static void setUserInfo(String info) {
        if (!"".equals(info)) {
            StatStore.setUserInfo(info);
        }
    }

    public static void setAppInfo(String info) {
        if (!"".equals(info)) {
            StatStore.setAppInfo(info);
        }
    }

    public static void setDeviceInfo(String info) {
        if (!"".equals(info)) {
            StatStore.setDeviceInfo(info);
        }
    }

    private void handleResponse(String response) {
        // 根据后台返回的数据重置配置
        try {
            // A missing "error" counts as 200; any other code leaves every setting untouched. A
            // missing "master" or "sub", or malformed JSON, throws JSONException, which is printed
            // and stops processing; changes already applied are kept.
            JSONObject json = new JSONObject(response);
            int error = 200;

            JSONObject sub;

            if (json.has("error")) {
                error = json.getInt("error");
            }

            if (error == 200) {
                String master = json.getString("master");

                double value;

                // An empty master clears the records and cache files but keeps the subscriptions.
                // "0" does the same and also turns all three subscriptions off. Any other value
                // applies the per-section flags and the limits below.
                if (TextUtils.isEmpty(master)) {
                    StatStore.getInstance(this.context).clearRecords();
                    UeCache.getInstance(this.context).deleteCacheFiles();
                } else if (master.equals("0")) {
                    UeCache cache = UeCache.getInstance(this.context);
                    cache.resetSubscriptions();
                    StatStore.getInstance(this.context).clearRecords();
                    cache.deleteCacheFiles();
                } else {
                    sub = json.getJSONObject("sub");
                    UeCache cache = UeCache.getInstance(this.context);
                    // Each of 01, 02 and 03 present in "sub" is stored as ue_sub_<key>, set to
                    // true only for the exact string "1". Keys absent from sub keep their stored
                    // value.
                    Iterator iterator = UeCache.subKeys.iterator();

                    String text;
                    while (iterator.hasNext()) {
                        text = (String) iterator.next();
                        if (sub.has(text)) {
                            String prefKey = "ue_sub_" + text;
                            String flag = sub.getString(text);
                            boolean enabled = false;
                            if (flag.equals("1")) {
                                enabled = true;
                            }

                            cache.setSubscribed(prefKey, enabled);
                        }
                    }

                    if (sub.has("03")) {
                        text = sub.getString("03");
                        // Turning section 03 off also discards the records already held by
                        // StatStore and the cache files.
                        if (text.equals("0")) {
                            StatStore.getInstance(this.context).clearRecords();
                            cache.deleteCacheFiles();
                        }
                    }

                    if (json.has("timeout")) {
                        value = json.getDouble("timeout");
                        // Values are in days and converted at 8.64E7 ms per day; outside 7..30 the
                        // default 12 is used. Example: 20 gives 1,728,000,000 ms, and 40 falls
                        // back to 12 days, i.e. 1,036,800,000 ms.
                        if (value < 7.0D || value > 30.0D) {
                            value = 12.0D;
                        }

                        cache.setTimeout((long) (value * 8.64E7D));
                    }
                    // 缓存文件大小阈值
                    if (json.has("threshold")) {
                        value = json.getDouble("threshold");
                        // The threshold is stored as given, in the unit that rotateCacheFile
                        // multiplies by 1024 (kilobytes); outside 1..300 it falls back to 3.
                        if (value < 1.0D || value > 300.0D) {
                            value = 3.0D;
                        }

                        cache.setThreshold(value);
                    }
                    // 日志上传时间间隔
                    if (json.has("timeup")) {
                        value = json.getDouble("timeup");
                        // The interval is in days, with 1..10 allowed and 1 as the fallback.
                        // Example: 2 becomes 172,800,000 ms, which lies inside the bounds
                        // getTimeUp accepts.
                        if (value < 1.0D || value > 10.0D) {
                            value = 1.0D;
                        }

                        cache.setTimeUp((long) (value * 8.64E7D));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 准备发送数据
     */
    public String buildPayload() {
        // Up to three sections are added, each only when its subscription flag is on (all default
        // to on): "01" is a fixed "1.1", "02" is StatStore's info as an object, and "03" is its
        // records as an array. Empty content leaves a section out. A JSON error stops further
        // sections but keeps the ones already added.
        String content = null;
        JSONObject payload = new JSONObject();
        UeCache cache = UeCache.getInstance(this.context);

        try {
            if (cache.isSub01Enabled(this.context)) {
                payload.put("01", "1.1");
            }

            if (cache.isSub02Enabled(this.context)) {
                content = this.statStore.getInfoJson();
                if (!TextUtils.isEmpty(content)) {
                    JSONObject info = new JSONObject(content);
                    payload.put("02", info);
                }
            }

            if (cache.isSub03Enabled(this.context)) {
                content = this.statStore.getRecordsJson();
                if (!TextUtils.isEmpty(content)) {
                    JSONArray records = new JSONArray(content);
                    payload.put("03", records);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        String text = payload.toString();
        byte[] bytes = null;

        try {
            // The JSON text is encoded by PayloadEncoder, its first two bytes are overwritten with
            // fixed values, and the result is Base64-encoded with default flags. An IOException
            // leaves bytes null, so the method returns null.
            bytes = PayloadEncoder.encode(text);
            bytes[0] = 117;
            bytes[1] = 123;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bytes == null) {
            return null;
        } else {
            return Base64.encodeToString(bytes, 0);
        }
    }

    /**
     * 是否可以发送
     */
    public void sendIfNeeded() {
        // The check runs off the calling thread because shouldSend may export, rename and delete
        // files. If starting the thread throws OutOfMemoryError, the error is logged and the check
        // is skipped.
        Runnable check = new Runnable() {
            @Override
            public void run() {
                if (StatPoster.this.shouldSend() && NetworkUtil.isNetworkAvailable(StatPoster.this.context)) {
                    StatPoster.this.send();
                }

            }
        };

        try {
            (new Thread(check, "CyberplayerCheckSendS")).start();
        } catch (OutOfMemoryError e) {
            Log.e("StatisticPoster", "OutOfMemoryError when CyberplayerCheckSendS");
        }

    }

    /**
     * 发送日志
     */
    public synchronized void send() {
        UeCache cache = UeCache.getInstance(this.context);
        // The synchronized method together with the flag stops a second upload from starting while
        // one is in flight. The flag is set here and cleared by UploadThread when it finishes.
        if (!cache.isSending()) {
            cache.setSending(true);
            String url = "https://stats.example/mediasdk/video?method=androidlog";
            // The payload is built on the calling thread before the upload thread starts.
            String payload = this.buildPayload(); // 要上传的字符串
            try {
                (new UploadThread(url, payload)).start();
            } catch (OutOfMemoryError e) {
                Log.e("StatisticPoster", "OutOfMemoryError when posting");
            }

        }
    }

    /**
     * content holds the target URL; records holds the Base64 payload, which is sent as the single
     * form field "records".
     */
    private class UploadThread extends Thread {
        private final CharSequence content;
        private String records;

        public UploadThread(CharSequence content, String records) {
            super("Cp_UpdateWorker");
            this.content = content;
            this.records = records;
        }

        private UrlEncodedFormEntity buildEntity() {
            List params = new ArrayList();
            BasicNameValuePair pair = new BasicNameValuePair("records", this.records);
            params.add(pair);
            UrlEncodedFormEntity entity = null;

            try {
                entity = new UrlEncodedFormEntity(params, "utf-8");
                entity.setContentType("application/x-www-form-urlencoded");
            } catch (UnsupportedEncodingException ex) {
                // If UTF-8 is unsupported, the exception is printed and null is returned as the
                // entity.
                ex.printStackTrace();
            }

            return entity;
        }

        @Override
        public void run() {
            UeCache cache = UeCache.getInstance(StatPoster.this.context);
            // The network is checked again because the thread may run some time after send
            // scheduled it.
            if (!NetworkUtil.isNetworkAvailable(StatPoster.this.context)) {
                cache.setSending(false);
            } else {
                String baseUrl = this.content.toString(); // 地址
                String url = StatPoster.this.buildUrl(baseUrl); // 地址
                if (url == null) {
                    UeCache.getInstance(StatPoster.this.context).setSending(false);
                    cache.setSending(false);
                } else {
                    HttpClientWrapper client = new HttpClientWrapper(StatPoster.this.context);
                    HttpPost post = new HttpPost(url);

                    try {
                        post.addHeader("Content-Type", "application/x-www-form-urlencoded");
                        post.setEntity(this.buildEntity());
                        HttpResponse response = ((DefaultHttpClient) client).execute(post);
                        // 是否发送成功
                        if (response.getStatusLine().getStatusCode() == 200) {
                            // Only a 200 status counts as success: the uploaded backup is deleted
                            // and the upload time is reset, which restarts the interval that
                            // shouldSend measures. Any other status leaves the backup for a later
                            // attempt.
                            cache.deleteBackup();
                            cache.setUpdateTime(StatPoster.this.context, System.currentTimeMillis());
                            HttpEntity entity = response.getEntity();
                            InputStream input = null;
                            // Gzip responses are decompressed; otherwise the raw content stream is
                            // read.
                            input = StatPoster.this.openGzipStream(entity);
                            if (input == null) {
                                input = entity.getContent();
                            }
                            // 响应的对象
                            String body = StatPoster.this.readStream(input);
                            StatPoster.this.handleResponse(body);
                        }
                    } catch (Exception e) {
                        // Any failure in the request or response handling is swallowed; the backup
                        // remains, and the finally block still clears the flag and releases the
                        // client.
                        ;
                    } finally {
                        cache.setSending(false);
                        client.release();
                    }

                }
            }
        }
    }
}
