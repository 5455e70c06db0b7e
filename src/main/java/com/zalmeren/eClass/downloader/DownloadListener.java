package com.zalmeren.eClass.downloader;

import android.view.View;

/**
 * Callbacks for one download, identified by a key, together with the view it belongs to.
 */
public interface DownloadListener {
    /**
     * Called when download starts
     */
    void onStarted(String key, View view);

    /**
     * Called when download is complete
     */
    void onComplete(String key, String fileName, View view);

    /**
     * Called when the download fails, with the reason.
     */
    void onFailed(String imageUri, FailReason failReason, View view);

    /**
     * Called when download task was cancelled
     */
    void onCancelled(String key, View view);
}
