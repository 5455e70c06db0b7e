/*
 * Bottom-anchored dialog that lets the user pick a background track for a lecture recording,
 * preview it in a looping MediaPlayer and set its volume with a 0–100 SeekBar. The track at list
 * position p is cached as RECORD_BG_MUSIC_PATH/(p+1).mp3, and a missing file is fetched with
 * SimpleDownloader. The downloader's callbacks post SUCCESS or FAILED messages to mHandler, which
 * then updates the player and the views. Row taps and play toggles arrive from the adapter as
 * onChoosePosition and onPlayMusic, while the confirm button hands the chosen position and volume
 * progress to RecordBgMusicSettingDialogListener. initView runs from onCreate and creates the
 * player that the other callbacks use, and dismiss releases it.
 */
package com.zalmeren.eClass.ui.recording.view;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.RecordBgMusicAdapter;
import com.zalmeren.eClass.bean.BgMusic;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.share.VerticalImageSpan;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RecordBgMusicSettingDialog extends Dialog implements RecordBgMusicAdapter.RecordBgMusicAdapterListener, SimpleDownloader.SimpleDownloaderListener {
    private Context mContext;

    private RecordBgMusicSettingDialogListener mListener;

    private LinearLayout mCancleLv;
    /**
     * Selected list index, or -1 when no track is chosen; index p maps to file (p+1).mp3, so p = 0
     * is 1.mp3 and p = 2 is 3.mp3.
     */
    private int mChoosePosition = -1;
    private TextView mSureTv;
    private RecordBgMusicAdapter mBgMusicAdapter;
    private TextView mExplainTv;
    private LinearLayout mLoadLl;
    private ListView mMusicLv;
    private List<BgMusic> mMusics;
    private MediaPlayer mMediaPlayer;
    private SeekBar mVolumeSb;
    /**
     * True only while a download started by the user's own row tap is pending, so the SUCCESS case
     * starts playback; the download started from initView leaves it false, so that track is only
     * prepared.
     */
    private boolean isNeedPlay;
    private int mLectureId;
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int PROGRESS = 3;

    /**
     * Bound to the Looper of the thread that constructed the dialog; the download callbacks post
     * here rather than touching the player or the views themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    removeMessages(SUCCESS);

                    Bundle data = msg.getData();
                    mLoadLl.setVisibility(View.GONE);
                    // A download that finishes after the user has moved to another track must not
                    // replace the player's source, so when the finished path differs from the
                    // chosen track's path only the adapter's download state is cleared.
                    if (!new File(Constants.RECORD_BG_MUSIC_PATH + File.separator + (mChoosePosition + 1) + ".mp3").equals(new File(data.getString("filePath")))) {
                        mBgMusicAdapter.setDownloadState(false);
                        break;
                    }
                    try {
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(data.getString("filePath"));
                        mMediaPlayer.setLooping(true);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.prepare();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Volume is progress/100 on both channels, e.g. progress 50 gives 0.5f; it is
                    // set right after start.
                    if (isNeedPlay) {
                        mMediaPlayer.start();
                        Log.i("aaa", "volume:" + mVolumeSb.getProgress() / 100f);
                        mMediaPlayer.setVolume(mVolumeSb.getProgress() / 100f, mVolumeSb.getProgress() / 100f);
                    }
                    isNeedPlay = false;
                    mBgMusicAdapter.setDownloadState(false);
                    break;
                case FAILED:
                    removeMessages(FAILED);

                    mLoadLl.setVisibility(View.GONE);
                    // The partial file was already deleted in onDownloadFailed, so choosing this
                    // track again starts a new download.
                    ToastUtil.showToast(mContext, "背景音下载失败，无法播放！");
                    mBgMusicAdapter.setDownloadState(false);

                    break;
                case PROGRESS:
                    removeMessages(PROGRESS);


                    break;
            }
        }
    };


    /**
     * Constructor
     *
     * @param context
     */
    public RecordBgMusicSettingDialog(Context context, List<BgMusic> musics, int lectureId, int choosePosition) {
        super(context, R.style.ReplyDialog);
        mContext = context;
        mMusics = musics;
        mLectureId = lectureId;
        mChoosePosition = choosePosition;
    }

    private void initView() {

        mCancleLv = (LinearLayout) findViewById(R.id.ll_cancle);
        mSureTv = (TextView) findViewById(R.id.tv_bg_music_sure);
        mExplainTv = (TextView) findViewById(R.id.tv_bg_music_explain);
        mVolumeSb = (SeekBar) findViewById(R.id.sb_volume);
        // Starting volume is read through SPUtils under a key that ends with the lecture id, with
        // 50 passed as the second argument.
        mVolumeSb.setProgress(SPUtils.get("bg_music_volume_progress_" + mLectureId, 50));
        mMusicLv = (ListView) findViewById(R.id.lv_source);
        SpannableStringBuilder explain = new SpannableStringBuilder(mContext.getString(R.string.bg_music_explain));
        // The span covers only the first character of the explanation text, drawing the info icon
        // in its place.
        explain.setSpan(new VerticalImageSpan(mContext, R.drawable.music_info), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mExplainTv.setText(explain);
        mBgMusicAdapter = new RecordBgMusicAdapter(mContext, mMusics);
        mBgMusicAdapter.setRecordBgMusicAdapterListener(this);
        mBgMusicAdapter.setChooseMusicPosition(mChoosePosition);
        mMusicLv.setAdapter(mBgMusicAdapter);
        mLoadLl = (LinearLayout) findViewById(R.id.ll_downLoad_progress);
        mVolumeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Volume is pushed to the player only while it is playing; otherwise the SeekBar
                // value is applied the next time playback starts.
                if (mMediaPlayer.isPlaying())
                {
                    float mProgress = progress/ 100f;

                    Log.i("aaa", "volume:" + mProgress);
                    mMediaPlayer.setVolume(mProgress, mVolumeSb.getProgress() / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mCancleLv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mSureTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Hands back the list index and the raw 0–100 progress, not the scaled float
                    // volume; dismiss then stops and releases the preview player.
                    mListener.onChooseSoucreClick(mChoosePosition, mVolumeSb.getProgress());
                }
                dismiss();
            }
        });

        // The player is created here and not in the constructor, so onChoosePosition, onPlayMusic
        // and the handler depend on onCreate having run.
        mMediaPlayer = new MediaPlayer();

        // The preselected track is prepared but not started; because isNeedPlay stays false, a
        // download finished from here also only prepares it.
        if (mChoosePosition != -1) {
            String musicPath = Constants.RECORD_BG_MUSIC_PATH + File.separator + (mChoosePosition + 1) + ".mp3";
            File musicFile = new File(musicPath);
            if (musicFile.exists()) {
                try {
                    mMediaPlayer.setDataSource(musicPath);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // An empty placeholder file is created before the download; onDownloadFailed
                    // deletes it, so a failed track does not pass the exists() check later.
                    musicFile.getParentFile().mkdirs();
                    musicFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("aaa", "url:" + StringUtils.getFullUrl(mMusics.get(mChoosePosition).getSourceurl()));
                SimpleDownloader downloader = new SimpleDownloader(StringUtils.getFullUrl(mMusics.get(mChoosePosition).getSourceurl()), musicPath, this);
                downloader.start();
                mLoadLl.setVisibility(View.VISIBLE);
                // The loading view and the adapter's download state stay on until the handler
                // receives SUCCESS or FAILED.
                mBgMusicAdapter.setDownloadState(true);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isNeedPlay = false;
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
    }

    @Override
    public void onChoosePosition(int position) {
        mChoosePosition = position;
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (mChoosePosition != -1) {
            String musicPath = Constants.RECORD_BG_MUSIC_PATH + File.separator + (mChoosePosition + 1) + ".mp3";
            File musicFile = new File(musicPath);
            if (musicFile.exists()) {
                isNeedPlay = false;
                try {
                    // reset returns the player to the idle state so setDataSource can be called on
                    // a player that was already prepared or stopped.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(musicPath);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mMediaPlayer.start();
                Log.i("aaa", "volume:" + mVolumeSb.getProgress() / 100f);
                mMediaPlayer.setVolume(mVolumeSb.getProgress() / 100f, mVolumeSb.getProgress() / 100f);

            } else {
                try {
                    musicFile.getParentFile().mkdirs();
                    musicFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("aaa", "url:" + StringUtils.getFullUrl(mMusics.get(mChoosePosition).getSourceurl()));
                SimpleDownloader downloader = new SimpleDownloader(StringUtils.getFullUrl(mMusics.get(mChoosePosition).getSourceurl()), musicPath, this);
                downloader.start();
                mLoadLl.setVisibility(View.VISIBLE);
                mBgMusicAdapter.setDownloadState(true);
                isNeedPlay = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must follow setContentView because it looks up views in the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_bg_music);
        setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    public void onDownloadFailed(String url, String filePath) {
        // Removes the placeholder or partial file so the existence checks in initView and
        // onChoosePosition start a fresh download next time.
        new File(filePath).delete();
        Message message = mHandler.obtainMessage(FAILED);
        mHandler.sendMessage(message);
    }

    @Override
    public void onDownloadProgress(String url, int progress) {

    }

    @Override
    public void onDownloadSuccess(String url, String filePath) {
        Message message = mHandler.obtainMessage(SUCCESS);
        Bundle data = new Bundle();
        data.putString("filePath", filePath);
        message.setData(data);
        mHandler.sendMessage(message);
    }

    @Override
    public void onPlayMusic() {
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            } else {
                mMediaPlayer.start();
                Log.i("aaa", "volume:" + mVolumeSb.getProgress() / 100f);
                mMediaPlayer.setVolume(mVolumeSb.getProgress() / 100f, mVolumeSb.getProgress() / 100f);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setRecordBgMusicSettingDialogListener(RecordBgMusicSettingDialogListener listener) {
        mListener = listener;
    }

    public interface RecordBgMusicSettingDialogListener {
        /**
         * allProgress is the SeekBar progress in the range 0–100.
         */
        void onChooseSoucreClick(int choosePosition, int allProgress);

    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(lp);
    }
}
