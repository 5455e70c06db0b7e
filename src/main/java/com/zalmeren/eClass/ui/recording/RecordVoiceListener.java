/*
 * Receives each volume value that Mp3RecordController.onRecordVolumeChange forwards.
 */
package com.zalmeren.eClass.ui.recording;

public interface RecordVoiceListener
{
    public void onRecordVoiceChange(int volume);
}
