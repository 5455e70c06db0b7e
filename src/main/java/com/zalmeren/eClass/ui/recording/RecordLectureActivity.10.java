package com.zalmeren.eClass.ui.recording;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.RecordSourceAdapter;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ChoosePopupWindow;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecordLectureActivity extends BaseActivity implements View.OnClickListener,
        SearchChoosePopupWindow.SearchChoosePopupWindowListener, ChoosePopupWindow.ChoosePopupWindowListener, LectureDownloadController.onLectureDownloadControllerListener, DownloadTaskEx.FileDownloadListener,
        SimpleDownloader.SimpleDownloaderListener
{
    private TextView mPreviewCurrentTv;
    private TextView mPreviewStopTv;
    private TextView mPreviewTv;
    private TextView mStopPreviewCurrentTv;
    private TextView mNoPreviewTv;
    private ImageView mVideoPlayIv;

    private TextView mAcrossPreviewTv;
    private TextView mAcrossStopPreviewTv;
    private TextView mAcrossPreCurrentTv;
    private TextView mAcrossStopPreCurrentTv;

    private List<RecordSource> mRecordSources;

    private int selectIndex = 0;
    private List<View> mViews = new ArrayList<View>();
    private List<RecordSource> mPreviewSources;
    private MediaPlayer mediaPlayer;

    private VideoView videoView;

    private RecordSourceAdapter mSourceAdapter;

    private boolean mIsPreviewing;
    private int mPreviewNum;
    private long mPreviewStartTime;
    private boolean isItemPreview;
    private MediaPlayer mBgMediaPlayer;
    private int mChooseMusicId;
    private boolean mIsPreviewOnePage = false;
    /**
     * Starts at 1, the value of Configuration.ORIENTATION_PORTRAIT.
     */
    private int mCurrentOrientation = 1;

    /**
     * Handles the end of a page video. It restores the volume before stopping playback.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            ToastUtil.showToast(RecordLectureActivity.this, "视频播放完成");
            restoreVolume();
            videoView.stopPlayback();
        }
    }

    class MyMediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completion is ignored unless a single-page or full preview is running. This keeps
            // ordinary playback from advancing pages.
            if (mIsPreviewOnePage || mIsPreviewing) {
                ToastUtil.showToast(RecordLectureActivity.this, "当前页预览完成");
                stopPreviewTime();
                // A single-page preview stops every player, restores the preview button for the
                // current orientation and returns before the auto-advance below.
                if (mIsPreviewOnePage) {
                    mIsPreviewOnePage = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                    // The background player is touched only when a music id above zero was chosen.
                    if (mChooseMusicId > 0 && mBgMediaPlayer.isPlaying()) {
                        mBgMediaPlayer.stop();
                    }

                    if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mAcrossStopPreCurrentTv.setVisibility(View.GONE);
                        mAcrossPreCurrentTv.setVisibility(View.VISIBLE);
                    } else {
                        mStopPreviewCurrentTv.setVisibility(View.GONE);
                        mPreviewCurrentTv.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // Item previews never auto-advance. Only a full preview steps through
                // mPreviewSources.
                if (!isItemPreview) {
                    if (mIsPreviewing) {
                        mPreviewNum++;
                        // Moves to the next queued page. Once mPreviewNum reaches the queue size,
                        // the full preview ends and all players are stopped.
                        if (mPreviewNum < mPreviewSources.size()) {
                            // Source ids are 1-based, so the list index is id minus one (id 3
                            // selects index 2). The same index is used for mRecordSources and
                            // mViews, so their order must match.
                            selectIndex = mPreviewSources.get(mPreviewNum).getId() - 1;
                            setSelection();
                            mSourceAdapter.MoveToMiddle(selectIndex);
                            mSourceAdapter.notifyDataSetChanged();
                            // Type 2 sources also play their sourceurl in the VideoView of the
                            // selected page. The page's audio track starts alongside it.
                            if (mPreviewSources.get(mPreviewNum).getType() == 2) {
                                videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                                videoView.setVideoPath(mPreviewSources.get(mPreviewNum).getSourceurl());
                                videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                                videoView.start();
                                mVideoPlayIv.setVisibility(View.GONE);
                            }
                            try {
                                // The player is reset to its idle state first, since MediaPlayer
                                // accepts a new data source only there.
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(mPreviewSources.get(mPreviewNum).getFilePath());
                                mediaPlayer.prepare();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.start();
                            // Records when this page's preview started, before the preview timer
                            // is restarted.
                            mPreviewStartTime = System.currentTimeMillis();
                            startPreviewTime();
                        } else {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            if (mChooseMusicId > 0 && mBgMediaPlayer.isPlaying()) {
                                mBgMediaPlayer.stop();
                            }

                            if (videoView != null && videoView.isPlaying()) {
                                videoView.stopPlayback();
                            }
                            // Resets the queue position so the next full preview starts from the
                            // first queued page.
                            mPreviewNum = 0;
                            mIsPreviewing = false;
                            RecordSource source = mRecordSources.get(selectIndex);
                            mPreviewStopTv.setVisibility(View.GONE);
                            // The preview button comes back only if the selected source is
                            // finished and not hidden. Otherwise the no-preview label is shown.
                            if (source.isFinish() && !source.isHide()) {
                                mPreviewTv.setVisibility(View.VISIBLE);
                            } else {
                                mNoPreviewTv.setVisibility(View.VISIBLE);
                            }
                            // Landscape has its own pair of preview buttons, and these must be
                            // switched as well.
                            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                mAcrossStopPreviewTv.setVisibility(View.GONE);
                                mAcrossPreviewTv.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Without a running full preview, the queue position is reset to the
                        // start.
                        mPreviewNum = 0;
                    }
                }
            }
        }
    }

    /**
     * Plain holder for one recorded track's type, file name and path.
     */
    public static class RecordTrackInfo {
        private int type;
        private String fileName;
        private String filePath;

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getType() {
            return type;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Serializable and Parcelable, so it can travel in an Intent either way.
     */
    public static class SourceInfo implements Serializable, Parcelable {
        private int sourceId;
        private int currentPage;
        private String name;
        private String postfix;
        private String sourceurl;
        private int showFlag;
        private String publishurl;
        private int type;

        public int getCurrentPage() {
            return currentPage;
        }

        public String getName() {
            return name;
        }

        public String getPostfix() {
            return postfix;
        }

        public String getPublishurl() {
            return publishurl;
        }

        public int getShowFlag() {
            return showFlag;
        }

        public int getSourceId() {
            return sourceId;
        }

        public String getSourceurl() {
            return sourceurl;
        }

        public int getType() {
            return type;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPostfix(String postfix) {
            this.postfix = postfix;
        }

        public void setPublishurl(String publishurl) {
            this.publishurl = publishurl;
        }

        public void setShowFlag(int showFlag) {
            this.showFlag = showFlag;
        }

        public void setSourceId(int sourceId) {
            this.sourceId = sourceId;
        }

        public void setSourceurl(String sourceurl) {
            this.sourceurl = sourceurl;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Android requires the CREATOR field when rebuilding instances from a Parcel.
         */
        public static final Creator<SourceInfo> CREATOR = new Creator<SourceInfo>() {
            public SourceInfo createFromParcel(Parcel source) {
                return new SourceInfo(source);
            }

            public SourceInfo[] newArray(int size) {
                return new SourceInfo[size];
            }
        };

        /**
         * Creates an empty instance for the setters to fill.
         */
        protected SourceInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.sourceId);
            dest.writeInt(this.currentPage);
            dest.writeString(this.name);
            dest.writeString(this.postfix);
            dest.writeString(this.sourceurl);
            dest.writeInt(this.showFlag);
            dest.writeString(this.publishurl);
            dest.writeInt(this.type);
        }

        /**
         * Reads the fields in the same order that writeToParcel wrote them. Adding a field means
         * changing both methods together.
         */
        protected SourceInfo(Parcel in) {
            this.sourceId = in.readInt();
            this.currentPage = in.readInt();
            this.name = in.readString();
            this.postfix = in.readString();
            this.sourceurl = in.readString();
            this.showFlag = in.readInt();
            this.publishurl = in.readString();
            this.type = in.readInt();
        }
    }
}
