/*
 * Callbacks from Mp3RecordController: start, time ticks, success with path and length, pause or
 * resume, and cancel, which is also sent for too-short recordings and errors.
 */
package com.zalmeren.eClass.ui.recording;

public interface RecordLectureListener
{
    public void onRecordStart();
    public void onRecordTimer(int timeLen);
    public void onRecordSuccess(String audioPath, int timeLen);
    public void onRecordPause(boolean isPause, int timeLen);
    public void onRecordCancel();
}
