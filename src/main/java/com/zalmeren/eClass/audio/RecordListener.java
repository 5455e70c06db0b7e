/*
 * Callback contract reporting a recording's start, its cancellation, or its success with a file
 * path and duration.
 */
package com.zalmeren.eClass.audio;

public interface RecordListener {
    void onRecordStart();

    void onRecordCancel();

    void onRecordSuccess(String recordPath, int duration);

}
