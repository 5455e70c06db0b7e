/*
 * Reports a keyed download's progress as current out of total.
 */
package com.zalmeren.eClass.downloader;

import android.view.View;

public interface DownloadProgressListener {
    void onProgressUpdate(String key, View view, int current, int total);
}
