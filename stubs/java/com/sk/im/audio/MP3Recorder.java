package com.sk.im.audio;

import android.os.SystemClock;
import android.util.Log;

import com.zalmeren.eClass.audio.RecordStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the MP3 recorder (a microphone with an MP3 encoder), under the member names the code
 * uses. There is no microphone or encoder here: a recording reports its start, pause, resume and
 * end to the listener, and its file holds silent MP3 frames (MPEG-1 Layer III, 44.1 kHz mono,
 * 32 kbit/s, an empty side info and payload) for the time recorded, pauses left out; volume is
 * worked out from the samples handed in.
 * A() the recorder; B(...) its audio format (the frames keep theirs); J/K/L take the listener (L
 * with the file to write, and the recording that the caller feeds through R and y starts there);
 * M() starts, G() pauses, H() resumes, C() tells if paused, O() stops and writes the file, x()
 * cancels; Q(...) reports the volume of a chunk; R(...) takes a chunk to encode (nothing is encoded
 * from it); y(...) ends the fed recording, writing its frames to the caller's stream.
 */
public class MP3Recorder {

    private static final MP3Recorder INSTANCE = new MP3Recorder();

    /** Samples a frame, sample rate, and bytes a frame (144 * 32000 / 44100, no padding). */
    private static final int FRAME_SAMPLES = 1152;
    private static final int SAMPLE_RATE = 44100;
    private static final int FRAME_BYTES = 104;

    private RecordStateListener listener;
    private String filePath;
    private boolean recording;
    private boolean paused;
    /** When the running stretch began, and the time of the stretches before it (ms). */
    private long stretchStart;
    private long recordedMs;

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
        begin();
    }

    public void M() {
        begin();
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    public boolean C() {
        return paused;
    }

    public void G() {
        if (recording && !paused) {
            recordedMs += SystemClock.elapsedRealtime() - stretchStart;
        }
        paused = true;
        if (listener != null) {
            listener.onRecordPause(true);
        }
    }

    public void H() {
        if (paused) {
            stretchStart = SystemClock.elapsedRealtime();
        }
        paused = false;
        if (listener != null) {
            listener.onRecordPause(false);
        }
    }

    public void O() {
        if (!recording) {
            return;
        }
        String path = filePath;
        if (path == null) {
            path = new File(System.getProperty("java.io.tmpdir"), "record_" + System.currentTimeMillis() + ".mp3").getPath();
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            writeFrames(out);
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
        if (!recording) {
            return;
        }
        try {
            writeFrames(os);
        } catch (IOException e) {
            Log.e("MP3Recorder", "cannot write the recording", e);
        }
    }

    private void begin() {
        recording = true;
        paused = false;
        recordedMs = 0;
        stretchStart = SystemClock.elapsedRealtime();
    }

    /**
     * Ends the recording: one silent frame for every 1152 samples of the time recorded, and the
     * last, partial one that the encoder's flush pads out (so even the shortest take has a frame).
     */
    private void writeFrames(OutputStream out) throws IOException {
        long ms = recordedMs + (paused ? 0 : SystemClock.elapsedRealtime() - stretchStart);
        recording = false;
        paused = false;
        long frames = ms * SAMPLE_RATE / (FRAME_SAMPLES * 1000L) + 1;
        // sync, MPEG-1, Layer III, no CRC; 32 kbit/s, 44.1 kHz, no padding; mono
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x10;
        frame[3] = (byte) 0xC0;
        for (long i = 0; i < frames; i++) {
            out.write(frame);
        }
    }
}
