/*
 * Resolves the app's storage directories on app-specific external storage, creates each one if it
 * is absent, and returns it as an absolute path string. Every method starts from the application
 * instance's external files directory, creating it first, and then derives either a subfolder of
 * it or a sibling beside it. Some paths chain: the cloud directory sits under the downloads
 * directory and the crop directory under the cloud one, so asking for the crop directory also runs
 * the download-folder renaming step. The methods are static and keep no state; the only thing they
 * share is the folder layout on disk.
 */
package com.zalmeren.eClass.util;

import android.os.Environment;
import android.util.Log;

import com.zalmeren.eClass.MyApplication;

import java.io.File;

public class AppDirsUtil {

    /**
     * Ensures the external files directory and any missing parents exist; the homework-cache and
     * error-log paths are derived from the path returned here.
     */
    public static String getFilesDir() {
        File externalFilesDir = MyApplication.getInstance().getExternalFilesDir(null);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        return externalFilesDir.getAbsolutePath();
    }

    public static String getHomeWorkCacheDir() {
        String filesDir = getFilesDir();
        // Cutting at the last slash gives the parent of the files directory, so the cache lands
        // beside it rather than inside it: /x/files becomes /x/homeworkCache. A single mkdir is
        // used because that parent was just ensured.
        String cacheDir = filesDir.substring(0, filesDir.lastIndexOf("/"));
        cacheDir += "/homeworkCache";
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdir();
        }
        return cacheDir;
    }

    public static String getErrorLogDir() {
        String filesDir = getFilesDir();
        // Same sibling derivation as the homework cache, so /x/files gives /x/errorLog.
        String errorDir = filesDir.substring(0, filesDir.lastIndexOf("/"));
        errorDir += "/errorLog";
        File file = new File(errorDir);
        if (!file.exists()) {
            file.mkdir();
        }
        return errorDir;
    }

    public static String getDownloadsDir() {
        File externalFilesDir = MyApplication.getInstance().getExternalFilesDir(null);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        // A visible Download folder, if present, is renamed to .Download; otherwise .Download is
        // created. Either way the returned path ends in .Download.
        File downFile = new File(externalFilesDir.getAbsolutePath() + File.separator + "Download");
        if (!downFile.exists()) {
            downFile = new File(externalFilesDir.getAbsolutePath() + File.separator + ".Download");
            if (!downFile.exists()) {
                downFile.mkdirs();
            }
        } else {
            File hiddenFile = new File(externalFilesDir.getAbsolutePath() + File.separator + ".Download");
            downFile.renameTo(hiddenFile);
            downFile = hiddenFile;
        }
        Log.i("aaa", "downfile:" + downFile.getAbsolutePath());
        return downFile.getAbsolutePath();
    }

    public static String getVideosDir() {
        File externalFilesDir = MyApplication.getInstance().getExternalFilesDir(null);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        File movieDir = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (!movieDir.exists()) {
            movieDir.mkdirs();
        }
        return movieDir.getAbsolutePath();
    }

    public static String getVoicesDir() {
        File externalFilesDir = MyApplication.getInstance().getExternalFilesDir(null);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        File musicDir = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        return musicDir.getAbsolutePath();
    }

    public static String getPicturesDir() {
        File externalFilesDir = MyApplication.getInstance().getExternalFilesDir(null);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        File picturesDir = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }
        return picturesDir.getAbsolutePath();
    }

    public static String getLiveRecordDir() {
        File externalFilesDir = MyApplication.getInstance().getExternalFilesDir(null);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        String recordDirStr = externalFilesDir.getAbsolutePath() + "/Record";
        File recordDir = new File(recordDirStr);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        return recordDirStr;
    }

    public static String getCloudFileSourceDir() {
        // Calls getDownloadsDir, so the Download-to-.Download rename can happen here too; the
        // result is <downloads>/cloud.
        String cloudFileDir = getDownloadsDir() + File.separator + "cloud";
        File dir = new File(cloudFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return cloudFileDir;
    }

    public static String getCropSourceDir() {
        // Nests one level below the cloud directory, giving <downloads>/cloud/crop, and creates
        // both if needed.
        String cropFileDir = getCloudFileSourceDir() + File.separator + "crop";
        File dir = new File(cropFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return cropFileDir;
    }
}
