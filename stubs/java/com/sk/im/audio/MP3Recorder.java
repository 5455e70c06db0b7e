package com.sk.im.audio;

import android.util.Log;

import com.zalmeren.eClass.audio.RecordStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the MP3 recorder (a microphone with an MP3 encoder), under the member names the code
 * uses. There is no microphone or encoder here: a recording reports its start, pause, resume and
 * end to the listener and leaves an MP3 file without audio (an empty ID3 tag); volume is worked
 * out from the samples handed in.
 * A() the recorder; B(...) its audio format; J/K/L take the listener (L with the file to write);
 * M() starts, G() pauses, H() resumes, C() tells if paused, O() stops, x() cancels; Q(...) reports
 * the volume of a chunk; R(...) and y(...) would write encoded data, which needs the encoder.
 */
public class MP3Recorder {

    private static final MP3Recorder INSTANCE = new MP3Recorder();

    private RecordStateListener listener;
    private String filePath;
    private boolean recording;
    private boolean paused;

    public static MP3Recorder A() {
        return INSTANCE;
    }

    public static void B(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
    }

    public void J(RecordStateListener listener) {
        this.listener = listener;
        this.filePath = null;
    }

    public void K(RecordStateListener listener, int sampleRateInHz) {
        this.listener = listener;
        this.filePath = null;
    }

    public void L(RecordStateListener listener, String fileName) {
        this.listener = listener;
        this.filePath = fileName;
    }

    public void M() {
        recording = true;
        paused = false;
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    public boolean C() {
        return paused;
    }

    public void G() {
        paused = true;
        if (listener != null) {
            listener.onRecordPause(true);
        }
    }

    public void H() {
        paused = false;
        if (listener != null) {
            listener.onRecordPause(false);
        }
    }

    public void O() {
        if (!recording) {
            return;
        }
        recording = false;
        paused = false;
        String path = filePath;
        if (path == null) {
            path = new File(System.getProperty("java.io.tmpdir"), "record_" + System.currentTimeMillis() + ".mp3").getPath();
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            // an empty ID3v2 tag: an MP3 file without audio (an empty file is no recording)
            out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
            out.close();
        } catch (IOException e) {
            Log.e("MP3Recorder", "cannot write " + path, e);
        }
        if (listener != null) {
            listener.onRecordFinish(path);
        }
    }

    public void x() {
        recording = false;
        paused = false;
        if (listener != null) {
            listener.onRecordCancel();
        }
    }

    /** Reports the chunk's volume, 0..100 from the mean square of its samples. */
    public void Q(short[] buffer, int len) {
        long sum = 0;
        for (int i = 0; i < len; i++) {
            sum += buffer[i] * buffer[i];
        }
        int volume = 0;
        if (len > 0 && sum > 0) {
            double db = 10 * Math.log10((double) sum / len);
            volume = (int) Math.max(0, Math.min(100, db));
        }
        if (listener != null) {
            listener.onRecordVolumeChange(volume);
        }
    }

    public void R(short[] buffer, int read, FileOutputStream os, byte[] mp3buffer, boolean flush) {
    }

    public void y(FileOutputStream os, byte[] mp3buffer) {
    }
}
