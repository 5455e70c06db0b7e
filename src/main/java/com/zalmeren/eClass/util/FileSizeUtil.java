package com.zalmeren.eClass.util;

import java.io.File;

/**
 * Sizes of files and folders. The unit type is 1 for bytes, 2 for KB, 3 for MB and 4 for GB.
 */
public class FileSizeUtil {
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * The size of the file, or of all files under the folder, in the unit of sizeType (whole
     * units, rounded down); 0 for a path that does not exist.
     */
    public static long getFileOrFilesSizeLong(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize;
        if (file.isDirectory()) {
            blockSize = getFileSizes(file);
        } else {
            blockSize = file.length();
        }
        return FormetFileSizeLong(blockSize, sizeType);
    }

    private static long getFileSizes(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += getFileSizes(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Converts a size in bytes to the unit of sizeType, rounded down.
     */
    public static long FormetFileSizeLong(long fileS, int sizeType) {
        switch (sizeType) {
            case SIZETYPE_B:
                return fileS;
            case SIZETYPE_KB:
                return fileS / 1024;
            case SIZETYPE_MB:
                return fileS / (1024 * 1024);
            case SIZETYPE_GB:
                return fileS / (1024 * 1024 * 1024);
            default:
                return 0;
        }
    }
}
