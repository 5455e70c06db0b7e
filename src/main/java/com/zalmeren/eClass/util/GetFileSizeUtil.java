package com.zalmeren.eClass.util;

import java.io.File;

public class GetFileSizeUtil {

    /**
     * The size in bytes of the file, or of all files under the folder.
     */
    public static long getFileSize(File f) {
        if (!f.isDirectory()) {
            return f.length();
        }
        long size = 0;
        File[] files = f.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getFileSize(file);
            }
        }
        return size;
    }

    /**
     * The number of files under the folder, those in its subfolders included.
     */
    public static int getFolderSubFilesNumber(File f) {
        int number = 0;
        File[] files = f.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                number += getFolderSubFilesNumber(file);
            } else {
                number++;
            }
        }
        return number;
    }
}
