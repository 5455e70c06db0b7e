/*
 * Keeps usage records in app-private storage as a Base64-encoded JSON array file, moves that file
 * into a backup that StatPoster uploads, and stores upload settings in the "settings_preference"
 * SharedPreferences. Records arrive through writeAsync, which hands a copy to a worker thread;
 * writeRecords merges them into the cache file and rotates it once it reaches the size threshold.
 * writeRecords and moveCacheToBackup are synchronized on the single instance, and rotation by size
 * is skipped while StatPoster's sending flag is on. When unset, the timeout defaults to 12 days;
 * when unset or out of range, the interval defaults to 1 day and the threshold to 3 KB.
 */
package app.selranix;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UeCache {
    private static final String logTag;
    public static final String cacheFile;
    public static final String backupFile;
    public static String appKey;
    private static volatile UeCache instance;
    /**
     * Each key maps to the preference "ue_sub_<key>", which the isSubXXEnabled methods read with a
     * default of true.
     */
    public static final List<String> subKeys;
    private Context context = null;

    /**
     * Set by StatPoster around an upload; while it is true, rotateCacheFile leaves the backup
     * alone.
     */
    private boolean sending = false;

    private class FileWriteThread extends Thread {
        private String fileName;
        private List<JSONObject> records;

        public FileWriteThread(String fileName, List<JSONObject> records) {
            super("Cp_FileWorker");
            this.fileName = fileName;
            // Copying the list lets the caller keep changing its own list after the thread starts;
            // the JSONObjects themselves are shared.
            this.records = new ArrayList(records);
        }

        @Override
        public void run() {
            UeCache.this.writeRecords(this.fileName, this.records);
        }
    }

    static {
        logTag = "q2";
        cacheFile = IoUtil.toFileName("cyberplayer_ue_1");
        backupFile = IoUtil.toFileName("cyberplayer_ue_2");
        appKey = "";
        instance = null;
        subKeys = Collections.unmodifiableList(Arrays.asList("01", "02", "03"));
    }

    private UeCache(Context context) {
        this.context = context.getApplicationContext();
    }

    private float getThreshold() {
        float threshold = this.context.getSharedPreferences("settings_preference", 0).getFloat("threshold", 0.0F);
        // An unset preference reads as 0 and falls back to 3; any stored value outside 1..300 also
        // becomes 3.
        return (double) threshold < 1.0D || (double) threshold > 300.0D ? 3.0F : threshold;
    }

    public static UeCache getInstance(Context context) {
        // A null context creates no instance and returns null; otherwise the first non-null
        // context fixes the instance.
        if (context == null) {
            Log.e(logTag, "Error occurs with mContext");
            return null;
        } else {
            if (instance == null) {
                instance = new UeCache(context);
            }

            return instance;
        }
    }

    private void writeJsonMerged(OutputStream output, String existing, List<JSONObject> records) {
        if (output != null && records != null && records.size() != 0) {
            try {
                // existing must parse as a JSON array, and new records are appended after the old
                // ones. If it does not parse, only the new records are written and the old content
                // is not rewritten.
                JSONArray array = new JSONArray(existing);
                Iterator iterator = records.iterator();

                while (iterator.hasNext()) {
                    JSONObject record = (JSONObject) iterator.next();
                    array.put(record);
                }

                output.write(array.toString().getBytes());
                output.flush();
            } catch (JSONException ex) {
                this.writeJsonArray(output, records);
            } catch (IOException ex) {
            }
        }
    }

    private void writeJsonArray(OutputStream output, List<JSONObject> records) {
        if (output != null && records != null && records.size() != 0) {
            JSONArray array = new JSONArray();
            Iterator iterator = records.iterator();

            while (iterator.hasNext()) {
                JSONObject record = (JSONObject) iterator.next();
                array.put(record);
            }

            try {
                output.write(array.toString().getBytes());
                output.flush();
            } catch (IOException ex) {
            }
        }
    }

    public static void setAppKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            appKey = key;
        }
    }

    private void createFile(String fileName) {
        File filesDir = this.context.getFilesDir();
        File file = new File(filesDir, fileName);

        try {
            if (!file.exists()) {
                // Creating an empty file first lets openFileInput in saveRecords succeed on the
                // very first write instead of throwing FileNotFoundException.
                file.createNewFile();
            }
        } catch (IOException ex) {
        }
    }

    private void saveRecords(String fileName, List<JSONObject> records) {
        // 文件流
        InputStream input = null;
        OutputStream output = null;
        this.createFile(fileName);

        // 写入日志数据
        try {
            // The existing content must be read before openFileOutput, which opens in private mode
            // and truncates the file; swapping the order would lose the stored records. Example: a
            // file holding [A,B] plus records [C] is rewritten as the Base64 of [A,B,C].
            input = this.context.openFileInput(fileName);
            String existing;
            if (input != null && input.available() > 0) {
                input = new Base64InputStream(input, 0);
                existing = IoUtil.readString(input);
            } else {
                existing = null;
            }

            output = this.context.openFileOutput(fileName, 0);
            output = new Base64OutputStream(output, 0);
            // An empty or unreadable file gets a fresh array holding just the new records.
            if (TextUtils.isEmpty(existing)) {
                this.writeJsonArray(output, records);
            } else {
                this.writeJsonMerged(output, existing, records);
            }
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * 重置订阅状态
     */
    public void resetSubscriptions() {
        // Afterward every isSubXXEnabled check returns false until the server sends new flags, so
        // buildPayload adds no sections.
        Iterator iterator = subKeys.iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // ue_sub_01 ue_sub_02 ue_sub_03
            this.setSubscribed("ue_sub_" + key, false);
        }

    }

    /**
     * 删除日志
     */
    public void deleteCacheFiles() {
        File filesDir = this.context.getFilesDir();
        // Removes both the cache file and the backup file, skipping whichever does not exist.
        if (new File(filesDir + "/" + cacheFile).exists()) {
            this.context.deleteFile(cacheFile);
        }

        if (new File(filesDir, backupFile).exists()) {
            this.context.deleteFile(backupFile);
        }

    }

    public long getTimeout() {
        SharedPreferences preferences = this.context.getSharedPreferences("settings_preference", 0);
        long timeout = preferences.getLong("timeout", 0L);
        // Zero means unset, so the 12-day default (12 × 86,400,000 ms) is stored and returned.
        // Non-zero values are returned here without a range check; handleResponse bounds them to
        // 7..30 days before storing.
        if (0L == timeout) {
            // 12天
            timeout = 1036800000L;
            this.setTimeout(1036800000L);
        }

        return timeout;
    }

    /**
     * 获取日志发送时间
     */
    public long getUpdateTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings_preference", 0);
        long updateTime = preferences.getLong("updateinfo", 0L);
        // On the first read the current time is stored. Otherwise elapsed time in shouldSend would
        // be measured from the epoch, exceed any timeout, and cause stored logs to be discarded.
        if (0L == updateTime) {
            updateTime = System.currentTimeMillis();
            this.setUpdateTime(context, updateTime);
        }

        return updateTime;
    }

    /**
     * 读取日志数据
     *
     * @param fileName 文件名
     */
    public String readFile(String fileName) {
        File filesDir = this.context.getFilesDir();
        // 文件不存在
        if (!(new File(filesDir + "/" + fileName)).exists()) {
            // Also returns null for an empty file or a read error, because content then stays
            // null.
            return null;
        } else {
            InputStream input = null;
            String content = null;

            try {
                // 读取日志数据
                input = this.context.openFileInput(fileName);
                if (input != null && input.available() > 0) {
                    input = new Base64InputStream(input, 0);
                    content = IoUtil.readString(input);
                }
            } catch (FileNotFoundException ex) {
            } catch (IOException ex) {
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

            }

            return content;
        }
    }

    /**
     * 超过日志上传阈值，进行日志转储
     */
    public void rotateCacheFile() {
        File filesDir = this.context.getFilesDir();
        File cache = new File(filesDir + "/" + cacheFile);
        // 转储阈值(KB)
        int limit = (int) (this.getThreshold() * 1024.0F);
        // 日志文件够大、没有在上传中，则进行转储
        if (cache.length() >= (long) limit && !this.isSending()) {
            // 是否存在日志备份文件 ,有,则删除原备份文件
            File backup = new File(filesDir, backupFile);
            // An existing backup is deleted first, so an unsent backup is replaced by the newer
            // cache content.
            if (backup.exists()) {
                this.context.deleteFile(backupFile);
            }
            // 重命名日志名称,实现转储
            if (cache.renameTo(backup)) {
                try {
                    // A new empty cache file is created only after a successful rename; if the
                    // rename fails, the cache stays in place and keeps growing until the next
                    // attempt.
                    cache.createNewFile();
                } catch (IOException ex) {
                }
            }
        }

    }

    public void setThreshold(double threshold) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("settings_preference", 0).edit();
        editor.putFloat("threshold", (float) threshold);
        editor.commit();
    }

    public void setTimeout(long timeout) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("settings_preference", 0).edit();
        editor.putLong("timeout", timeout);
        editor.commit();
    }

    public void setUpdateTime(Context context, long updateTime) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings_preference", 0).edit();
        editor.putLong("updateinfo", updateTime);
        editor.commit();
    }

    /**
     * 异步写文件
     *
     * @param fileName   文件名 <p>本地缓存文件名</p>
     * @param jsonRecord 日志数据
     */
    public void writeAsync(String fileName, List<JSONObject> jsonRecord) {
        // Blank file names and null or empty lists are ignored; if starting the thread throws
        // OutOfMemoryError, the records are dropped after logging.
        if (!TextUtils.isEmpty(fileName) && jsonRecord != null && jsonRecord.size() != 0) {
            try {
                (new FileWriteThread(fileName, jsonRecord)).start();
            } catch (OutOfMemoryError e) {
                Log.e(logTag, "OutOfMemoryError when writing ");
            }

        }
    }

    public void setSubscribed(String key, boolean subscribed) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("settings_preference", 0).edit();
        editor.putBoolean(key, subscribed);
        editor.commit();
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public boolean isSending() {
        return this.sending;
    }

    /**
     * 是否吧sub_03添加到日志中
     */
    public boolean isSub03Enabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings_preference", 0);
        return preferences.getBoolean("ue_sub_03", true);
    }

    /**
     * 获取SharedPreferences中”timeup“,上传日志文件的时间间隔
     */
    public long getTimeUp() {
        SharedPreferences preferences = this.context.getSharedPreferences("settings_preference", 0);
        long timeUp = preferences.getLong("timeup", 0L);
        // Accepts 1 to 10 days in milliseconds (86,400,000 to 864,000,000); unset (0) or
        // out-of-range values give 1 day.
        return timeUp >= 86400000L && timeUp <= 864000000L ? timeUp : 86400000L;
    }

    /**
     * 日志转储
     */
    public synchronized void moveCacheToBackup() {
        File filesDir = this.context.getFilesDir();
        File cache = new File(filesDir + "/" + cacheFile);
        // Unlike rotateCacheFile, this moves a non-empty cache regardless of size or the sending
        // flag; in the code shown, shouldSend calls it only when the backup is empty.
        if (cache.length() > 0L) {
            File backup = new File(filesDir, backupFile);
            if (backup.exists()) {
                this.context.deleteFile(backupFile);
            }

            if (cache.renameTo(backup)) {
                try {
                    cache.createNewFile();
                } catch (IOException ex) {
                }
            }
        }

    }

    /**
     * 日志上传间隔
     *
     * @param timeUp 间隔毫秒数
     */
    public void setTimeUp(long timeUp) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("settings_preference", 0).edit();
        editor.putLong("timeup", timeUp);
        editor.commit();
    }

    /**
     * 将日志写入文件中
     *
     * @param fileName 文件名
     * @param records  日志
     */
    public synchronized void writeRecords(String fileName, List<JSONObject> records) {
        // Synchronized so that two worker threads cannot read and rewrite the cache file at the
        // same time; rotation runs right after the merge, so the size check sees the new content.
        if (!TextUtils.isEmpty(fileName) && records != null && records.size() != 0) {
            this.saveRecords(fileName, records);
            this.rotateCacheFile();
        }
    }

    /**
     * 是否发送sub_01数据
     */
    public boolean isSub01Enabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings_preference", 0);
        return preferences.getBoolean("ue_sub_01", true);
    }

    public void deleteBackup() {
        // Called after a successful upload; deleteFile on a missing backup simply returns false.
        this.context.deleteFile(backupFile);
    }

    /**
     * 是否发送sub_02数据
     */
    public boolean isSub02Enabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings_preference", 0);
        return preferences.getBoolean("ue_sub_02", true);
    }
}
