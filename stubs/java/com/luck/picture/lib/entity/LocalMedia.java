package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * Replacement for the picture selector library: one chosen picture or video, as a local file, and
 * its compressed copy when compression was asked for.
 */
public class LocalMedia implements Serializable {

    private final String path;
    private final String compressPath;
    private final int mimeType;

    public LocalMedia(String path, String compressPath, int mimeType) {
        this.path = path;
        this.compressPath = compressPath;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }

    public int getMimeType() {
        return mimeType;
    }
}
