package com.zalmeren.eClass.util;

import com.zalmeren.eClass.bean.CacheLecture;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FileUtil {

    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    public static void createFileDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The whole text of the file (UTF-8), or null when it cannot be read.
     */
    public static String readFile(String path) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    sb.append("\n");
                }
                sb.append(line);
                first = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static void delFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Deletes the folder with all it holds.
     */
    public static void delFolder(String path) {
        delAllFile(path);
        new File(path).delete();
    }

    private static void delAllFile(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            } else {
                delFolder(file.getPath());
            }
        }
    }

    /**
     * Empties the folder but keeps the entries named after a cached lecture's liveId.
     */
    public static void delAppointFlie(String path, List<CacheLecture> cacheLectures) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            boolean cached = false;
            for (CacheLecture lecture : cacheLectures) {
                if (file.getName().equals(lecture.getLiveId())) {
                    cached = true;
                    break;
                }
            }
            if (!cached) {
                if (file.isFile()) {
                    file.delete();
                } else {
                    delFolder(file.getPath());
                }
            }
        }
    }

    /**
     * The names of the files and folders in the folder; an empty list when there is none.
     */
    public static List<String> getFilesAllName(String path) {
        List<String> names = new ArrayList<String>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        return names;
    }

    /**
     * The suffix with its dot (".mp4"), or "" when the name has none.
     */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf(".");
        if (dot < 0 || dot < path.lastIndexOf("/")) {
            return "";
        }
        return path.substring(dot);
    }

    /**
     * The length the server gives for the file at the url.
     */
    public static int getFileLength(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            return connection.getContentLength();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A new jpg path in the app's image folder, or "" when the folder cannot be made.
     */
    public static String getRandomImageFilePath() {
        File dir = new File(AppDirsUtil.getPicturesDir());
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return new File(dir, UUID.randomUUID().toString().replace("-", "") + ".jpg").getPath();
    }
}
