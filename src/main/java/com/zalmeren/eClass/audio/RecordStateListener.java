/*
 * Finer-grained callback contract for a recorder: besides start and cancel, it reports pausing,
 * elapsed-time and volume updates, finishing with a path, too-short takes, and integer error
 * codes.
 */
package com.zalmeren.eClass.audio;

public abstract interface RecordStateListener {

    public abstract void onRecordStart();

    public abstract void onRecordCancel();

    public abstract void onRecordPause(boolean paused);

    public abstract void onRecordTimeChange(int time);

    public abstract void onRecordVolumeChange(int volume);

    public abstract void onRecordStarting();

    public abstract void onRecordFinish(String recordPath);

    public abstract void onRecordTooShoot();

    public abstract void onRecordError(int errorCode);
}
