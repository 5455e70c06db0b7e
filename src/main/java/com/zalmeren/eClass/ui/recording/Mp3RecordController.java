/*
 * Wraps an MP3Recorder obtained from MP3Recorder.A(), hands itself to that recorder in every
 * constructor, and turns the recorder's state callbacks into calls on an optional
 * RecordLectureListener and RecordVoiceListener. The public start, stop, cancel, pause,
 * voiceChange, writeMp3Data and endRecord methods pass their work straight to the recorder. The
 * shared field timeLen holds the last elapsed time reported through onRecordTimeChange.
 * onRecordPause and onRecordFinish hand that value on, and onRecordFinish resets it.
 * Short-recording, pause, resume and error events also show a toast unless setmIsShowToast(false)
 * was called.
 */
package com.zalmeren.eClass.ui.recording;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sk.im.audio.MP3Recorder;
import com.zalmeren.eClass.audio.RecordStateListener;

import java.io.FileOutputStream;

public class Mp3RecordController implements RecordStateListener {

    /**
     * 录音时间
     */
    private int timeLen;
    private Context mContext;
    private MP3Recorder mRecordManager;
    private RecordLectureListener mRecordListener;

    /**
     * Set once at construction and read only by canVoice.
     */
    private long mLastTouchUpTime = System.currentTimeMillis();
    private boolean mIsShowToast = true;
    private RecordVoiceListener mRecordVoiceListener;

    public Mp3RecordController(Context application)
    {
        this.mContext = application;
        mRecordManager = MP3Recorder.A();
        mRecordManager.J(this);
    }

    public Mp3RecordController(Context application, int sampleRateInHz)
    {
        this.mContext = application;
        mRecordManager = MP3Recorder.A();
        mRecordManager.K(this,sampleRateInHz);
    }

    /**
     * Unlike the other constructors, this one installs a default lecture listener that only logs
     * success and pause events. A later setRecordListener call replaces it.
     */
    public Mp3RecordController(Context application,String fileName, int sampleRateInHz)
    {
        this.mContext = application;
        mRecordManager = MP3Recorder.A();
        MP3Recorder.B(sampleRateInHz, 1, sampleRateInHz, 16);
        mRecordManager.L(this,fileName);

        // mRecordListener is still null here, so the default listener is always installed.
        if (mRecordListener == null)
        {
            mRecordListener = new RecordLectureListener()
            {
                @Override
                public void onRecordStart()
                {

                }

                @Override
                public void onRecordTimer(int timeLen)
                {

                }

                @Override
                public void onRecordSuccess(String audioPath, int timeLen)
                {
                    Log.e("mjn", "onRecordSuccess:" + audioPath + "----timeLen:" + timeLen);
                }

                @Override
                public void onRecordPause(boolean isPause, int timeLen)
                {
                    Log.e("mjn", "onRecordPause:" + isPause + "---timeLen:" + timeLen);
                }

                @Override
                public void onRecordCancel()
                {

                }
            };
        }
    }


    /**
     * True once more than 500 ms have passed since mLastTouchUpTime. For example, 400 ms gives
     * false and 501 ms gives true.
     */
    private boolean canVoice()
    {
        if (System.currentTimeMillis() - mLastTouchUpTime > 500)
        {
            return true;
        }
        return false;
    }

    /**
     * 开始录音
     */
    public void start()
    {
        // The listener hears about the start before the recorder call is made.
        if (mRecordListener != null)
        {
            mRecordListener.onRecordStart();
        }

        mRecordManager.M();
    }

    /**
     * 停止录音
     */
    public void stop()
    {
        mRecordManager.O();
    }

    public void cancel(){
        if (mRecordManager!=null){
            mRecordManager.x();
        }
    }

    /**
     * Toggles between two recorder calls, chosen by the result of C(). Listeners are told through
     * the later onRecordPause callback.
     */
    public void pause()
    {
        if (mRecordManager.C())
        {
            mRecordManager.H();
        }
        else
        {
            mRecordManager.G();
        }
    }

    /**
     * 语音变化
     */
    public void voiceChange(short[] buffer, int len)
    {
        mRecordManager.Q(buffer, len);
    }

    public void writeMp3Data(short[] buffer,int read, FileOutputStream os,byte[] mp3buffer){
        mRecordManager.R(buffer, read, os, mp3buffer,true);
    }

    @Override
    public void onRecordStarting()
    {

    }

    /**
     * Reports the path with the last time seen. For example, a time change to 12 followed by
     * finish gives onRecordSuccess(path, 12), and timeLen then becomes 0. The reset only happens
     * when a listener is set.
     */
    @Override
    public void onRecordFinish(String recordFilePath)
    {
        if (mRecordListener != null)
        {
            mRecordListener.onRecordSuccess(recordFilePath, timeLen);
            timeLen = 0;
        }

    }

    /**
     * A recording that is too short reaches the listener as a cancel, not as a success.
     */
    @Override
    public void onRecordTooShoot()
    {
        if (mRecordListener != null)
        {
            mRecordListener.onRecordCancel();
        }

        if (mIsShowToast) Toast.makeText(mContext, "录音时间太短！请重新录制", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordStart()
    {
        if (mRecordListener != null)
        {
            mRecordListener.onRecordStart();
        }
    }

    @Override
    public void onRecordPause(boolean isPause)
    {
        if (mRecordListener != null)
        {
            mRecordListener.onRecordPause(isPause, timeLen);
        }
        if (isPause)
        {
            if (mIsShowToast) Toast.makeText(mContext, "录音已暂停！", Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (mIsShowToast) Toast.makeText(mContext, "录音已继续！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRecordCancel()
    {
        if (mRecordListener != null)
        {
            mRecordListener.onRecordCancel();
        }
    }

    @Override
    public void onRecordVolumeChange(int volume)
    {
        if (mRecordVoiceListener != null)
        {
            mRecordVoiceListener.onRecordVoiceChange(volume);
        }
        Log.i("ddd", "voice:" + volume);
    }

    /**
     * Stored before forwarding so that later pause and finish callbacks report this value.
     */
    @Override
    public void onRecordTimeChange(int time)
    {
        timeLen = time;
        if (mRecordListener != null)
        {
            mRecordListener.onRecordTimer(time);
        }
    }

    /**
     * Errors also reach the listener as a cancel. The toast adds the text for the code.
     */
    @Override
    public void onRecordError(int error)
    {
        if (mRecordListener != null)
        {
            mRecordListener.onRecordCancel();
        }
        if (mIsShowToast) Toast.makeText(mContext, "录音出错啦，" + getErrorInfo(error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps codes -1 to -7 to messages; for example, -3 gives "初始化失败！". Any other code returns an
     * empty string, so the toast shows only its prefix.
     */
    private String getErrorInfo(int error)
    {
        String info = "";
        if (error == -1)
        {
            info = "该手机不支持默认采样率！";
        }
        else if (error == -2)
        {
            info = "文件夹创建失败！";
        }
        else if (error == -3)
        {
            info = "初始化失败！";
        }
        else if (error == -4)
        {
            info = "开始写入文件失败！";
        }
        else if (error == -5)
        {
            info = "编码失败！";
        }
        else if (error == -6)
        {
            info = "写入文件失败！";
        }
        else if (error == -7)
        {
            info = "关闭文件流失败！";
        }
        return info;
    }

    public void setRecordListener(RecordLectureListener recordListener)
    {
        mRecordListener = recordListener;
    }

    public void setRecordVoiceListener(RecordVoiceListener recordVoiceListener)
    {
        mRecordVoiceListener = recordVoiceListener;
    }

    /**
     * Controls all four toasts in this class.
     */
    public void setmIsShowToast(boolean mIsShowToast) {
        this.mIsShowToast = mIsShowToast;
    }

    public void endRecord(FileOutputStream os,byte[] mp3buffer){
        mRecordManager.y(os,mp3buffer);
    }
}
