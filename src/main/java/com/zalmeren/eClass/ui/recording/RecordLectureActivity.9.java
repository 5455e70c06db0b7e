package com.zalmeren.eClass.ui.recording;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.RecordSourceAdapter;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.RecordLeadDialog;
import com.zalmeren.eClass.dialog.RecordUploadDialog;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.UploadCoursewareActivity;
import com.zalmeren.eClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ChoosePopupWindow;
import com.zalmeren.eClass.view.SelectListView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 录制课件
 */
public class RecordLectureActivity extends BaseActivity
        implements View.OnClickListener, SearchChoosePopupWindow.SearchChoosePopupWindowListener, ChoosePopupWindow.ChoosePopupWindowListener, LectureDownloadController.onLectureDownloadControllerListener, DownloadTaskEx.FileDownloadListener, SimpleDownloader.SimpleDownloaderListener {


  private List<RecordSource> mRecordSources;
  private List<RecordSource> mAllSources;
  private MediaPlayer mediaPlayer;
  private int mLectureId;

  private RecordSourceAdapter mSourceAdapter;

  private List<LectureSource> mSourceList;


  private RecordSourceAdapter mVerticalSourceAdapter;

  private List<LectureSource> mAddSourceList;


  private List<CloudCourseware> mCloudSource;
  private RecordLeadDialog mLeadDialog;
  private List<SourceInfo> mSourceInfoList;
  private List<Integer> mBeginSourceIds;

  private int mState;
  private int mLiveId;




  private List<RecordTrackInfo> mRecordTrackInfos;
  private RecordTrackInfo mScriptInfo;
  private String mSavePath;

  private String mLectureName;
  private Mp3RecordController mMp3RecordController;



  private int mRecordNum = -1;

  private int width;

  private PointDialog mPointDialog;





  private long mAudioSize;
  private RecordUploadDialog mRecordUploadDialog;

  private FrameLayout.LayoutParams flParam;
  private boolean isSubmiting;
  private TextView mAcrossPreCurrentTv;
  private TextView mAcrossPreviewTv;
  private TextView mAcrossStopPreCurrentTv;
  private TextView mAcrossStopPreviewTv;
  private FrameLayout mActionBarFl;
  private LinearLayout mActionBarLl;
  private AudioManager mAudioManager;
  private MediaPlayer mBgMediaPlayer;
  private int mChooseMusicId;
  private TextView mContinueTv;
  private LectureDownloadController mDownloadController;
  private TableLayout mEditCurrentTb;
  private boolean mIsPause;
  private boolean mIsPreviewing;
  private TextView mNoPreviewTv;
  private MyHorizontalListView mPictureMhlv;
  private TextView mPreviewCurrentTv;
  private TextView mPreviewStopTv;
  private TextView mPreviewTv;
  private RelativeLayout mRecordRl;
  private String mScriptFilePath;
  private TextView mStopPreviewCurrentTv;
  private TextView mStopTv;
  private LinearLayout mTimerLl;
  private FrameLayout mTopFl;
  private LinearLayout mVerticalSourcesLl;
  private int selectIndex = 0;
  private boolean isRecordStart = false;
  private boolean isFirstStart = false;
  private boolean mIsPreviewOnePage = false;
  private int mMaxVolume = 0;
  private boolean isThreadStop = false;
  private int mCurrentOrientation = 1;
  private boolean isHaveNoRecord = false;
  private boolean isBackSure = true;
  private int mAllFinishFileSize = 0;
  private int mUploadFileSize = 0;


  @Override
  protected void onDestroy() {

    // Pending handler messages are dropped first, so none run against the players released below.
    mHandler.removeCallbacksAndMessages(null);
    stopPreviewTime();
    if (mMp3RecordController != null) {
      mMp3RecordController.cancel();
    }
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
      mediaPlayer.release();
    }
    if (mBgMediaPlayer != null) {
      if (mBgMediaPlayer.isPlaying()) {
        mBgMediaPlayer.stop();
      }
      mBgMediaPlayer.release();
    }
    // The download service is unbound before super.onDestroy, while mContext is still usable.
    mDownloadController.unbindResDownloadService(mContext);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is handled only on the first key event, so a held key does not repeat the prompt.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      // In landscape, Back only rotates to portrait and does not leave the screen.
      if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return false;
      } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {

        // The recording is paused before any prompt, so audio is not captured while the dialog is
        // open.
        if (isRecordStart) {
          mMp3RecordController.pause();
          mContinueTv.setVisibility(View.VISIBLE);
          mStopTv.setVisibility(View.GONE);
        }

        // When mState is 5 and the sources changed, leaving is blocked until the user either
        // uploads or cancels. With nothing recorded, the user must stay.
        if (mState == 5 && isChangeSource()) {
          if (isRecordConent() || mRecordNum != -1) {
            PointDialog dialog = new PointDialog(this);
            dialog.setContent("录制课件发生变化，不上传会影响讲座播放，是否上传？");
            dialog.setListener(new PointDialog.OnClickListener() {
              @Override
              public void onOkClick() {
                // While a recording is still running, stopping it with these flags set lets the
                // upload continue after the stop. Otherwise the script is written first and upload
                // starts only if that succeeds.
                if (mRecordNum != -1) {
                  isHaveNoRecord = true;
                  isBackSure = true;
                  mMp3RecordController.stop();
                } else {
                  if (generateScriptFile()) {
                    uploadFiles();
                  }
                }
              }


              @Override
              public void onCancelClick() {
                updateRecordOrder();
              }
            });
            dialog.showDialog();
            return true;
          } else {
            ToastUtil.showLongPeriodToast(mContext, "该讲座已经生成，为了不影响讲座播放，请录制上传后再退出！");
            return true;

          }
        } else if ((!isRecordConent() && mRecordNum == -1)) {
          if (mRecordSources != null && mRecordSources.size() > 0) {
            updateRecordOrder();
          } else {
            finish();
          }
        } else {
          mPointDialog.showDialog();
        }
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_record_lecture);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    Intent intent = getIntent();
    mLectureId = intent.getIntExtra("lectureId", 0);
    mLectureName = intent.getStringExtra("lectureName");
    mLiveId = intent.getIntExtra("liveId", 0);


    mState = getIntent().getIntExtra("state", 0);

    mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
    mediaPlayer.setOnCompletionListener(new MyMediaPlayerOnCompletionListener());

    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

    mDownloadController = new LectureDownloadController(String.valueOf
            (mLectureId));
    mDownloadController.setIsCache(true);
    mDownloadController.setOnLectureDownloadControllerListener(this);



    mRecordSources = new ArrayList<>();
    mAllSources = new ArrayList<>();


    mMp3RecordController = new Mp3RecordController(this, mLectureId);


    mLeadDialog = new RecordLeadDialog(this);
    // The guide dialog shows only on the first launch; the flag is cleared right after, whether or
    // not the user reads it.
    if ((boolean) SPUtils.get("lead_is_show", true)) {


      mLeadDialog.showDialog();
    }
    SPUtils.put("lead_is_show", false);

    mSourceInfoList = new ArrayList<>();
    mBeginSourceIds = new ArrayList<>();

    mCloudSource = new ArrayList<>();
    // The background music choice is stored per lecture under "bg_music_id_" plus the lecture id,
    // with 0 when none was saved.
    mChooseMusicId = (int) SPUtils.get("bg_music_id_" + mLectureId, 0);
    mBgMediaPlayer = new MediaPlayer();

    initView();
    initLandscapeView();
    initDialog();
    setListener();
    mDownloadController.bindResDownloadService(mContext);

    mSourceList = new ArrayList<>();

    mAddSourceList = new ArrayList<>();


    // Per-lecture folder, e.g. downloads/source/12/ for lecture 12.
    mSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" +
            File.separator + mLectureId + File.separator;
    getBGMList();

  }



  /**
   * Both downloader callbacks are posted through mHandler, so the handling runs on the handler's
   * thread whichever thread calls back. SimpleDownloader uses codes 3001 and 3002; DownloadTaskEx
   * uses 2001, 2002 and 2003.
   */
  @Override
  public void onDownloadSuccess(String fileUrl, String savePath) {

    Message msg = mHandler.obtainMessage(3001);
    Bundle bundle = new Bundle();
    bundle.putString("savePath", savePath);
    msg.setData(bundle);
    mHandler.sendMessage(msg);

  }

  @Override
  public void onDownloadProgress(String fileUrl, int percent) {

  }

  @Override
  public void onDownloadProgress(int percent) {

    Log.i("aaa", "progress:" + percent);
    Message msg = mHandler.obtainMessage(2003);
    Bundle bundle = new Bundle();
    bundle.putInt("percent", percent);
    msg.setData(bundle);
    mHandler.sendMessage(msg);

  }

  @Override
  public void onDownloadFailed(String fileUrl, String reason) {

    Message msg = mHandler.obtainMessage(3002);
    mHandler.sendMessage(msg);

  }


  @Override
  public void onDownloadFailed(int taskId, int fileType, String url, String reason, long length) {

    Log.i("aaa","onDownloadFailed");
    Message msg = mHandler.obtainMessage(2002);
    mHandler.sendMessage(msg);


  }

  @Override
  public void onDownloadProgress(int taskId, int fileType, String url, long downloaded) {

  }

  @Override
  public void onDownloadSuccess(int taskId, int fileType, String url, String fullPath, String extra) {

    Log.i("aaa","onDownloadSuccess");
    Message msg = mHandler.obtainMessage(2001);
    Bundle bundle = new Bundle();
    bundle.putString("fullPath", fullPath);
    msg.setData(bundle);
    mHandler.sendMessage(msg);

  }

  @Override
  public void onLectureSearchClicked() {


    // Choosing courseware is refused while a recording is running or paused.
    if ((isFirstStart && isRecordStart) || mIsPause) {
      ToastUtil.showToast(mContext, "请先结束录制再进行此操作！");
      return;
    }
    Intent intent = new Intent(this, UploadCoursewareActivity.class);
    Bundle bundle = new Bundle();
    // mSourceInfoList is created as an ArrayList, which is what makes this cast to Serializable
    // hold.
    bundle.putSerializable("sourceInfo", (Serializable) mSourceInfoList);
    bundle.putBoolean("isCourseware", true);
    intent.putExtras(bundle);
    startActivityForResult(intent, 1);
  }


  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    mCurrentOrientation = getResources().getConfiguration().orientation;
    if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {// land
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
      int hightPixels = getWindowManager().getDefaultDisplay().getHeight();
      int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
      mTopFl.getLayoutParams().height = hightPixels;
      mTopFl.getLayoutParams().width = widthPixels;
      // Both adapters are recentred on selectIndex, so the same page stays selected across
      // rotation.
      mVerticalSourceAdapter.MoveToMiddle(selectIndex);
      mVerticalSourceAdapter.notifyDataSetChanged();
      mActionBarFl.setVisibility(View.VISIBLE);
      mRecordRl.setVisibility(View.GONE);
      mActionBarLl.setVisibility(View.GONE);
      showTopAndBottomLayout();
      delaySendNoOperationMsg();
      flParam.gravity = Gravity.TOP | Gravity.RIGHT;
      flParam.setMargins(0, DisplayUtil.dip2px(mContext, 20), DisplayUtil.dip2px
              (mContext, 30), 0);
      mTimerLl.setLayoutParams(flParam);

      if (mIsPreviewing) {
        mAcrossStopPreviewTv.setVisibility(View.VISIBLE);
        mAcrossPreviewTv.setVisibility(View.GONE);
      } else {
        mAcrossStopPreviewTv.setVisibility(View.GONE);
        mAcrossPreviewTv.setVisibility(View.VISIBLE);
      }

      if (mIsPreviewOnePage) {
        mAcrossStopPreCurrentTv.setVisibility(View.VISIBLE);
        mAcrossPreCurrentTv.setVisibility(View.GONE);
      } else {
        mAcrossStopPreCurrentTv.setVisibility(View.GONE);
        mAcrossPreCurrentTv.setVisibility(View.VISIBLE);
      }


    } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) { // PORTRAIT

      getWindow().clearFlags(WindowManager.LayoutParams
              .FLAG_FULLSCREEN);
      mTopFl.getLayoutParams().width = width;
      // Portrait keeps a 16:9 area. For example, width 1080 gives a height of 1080 * 9 / 16 = 607
      // with integer division.
      mTopFl.getLayoutParams().height = width * 9 / 16;
      mVerticalSourcesLl.setVisibility(View.GONE);
      mSourceAdapter.MoveToMiddle(selectIndex);
      mSourceAdapter.notifyDataSetChanged();
      mPictureMhlv.setSelection(selectIndex);
      mActionBarFl.setVisibility(View.GONE);
      mRecordRl.setVisibility(View.VISIBLE);
      mActionBarLl.setVisibility(View.VISIBLE);
      flParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
      flParam.setMargins(0, 0, DisplayUtil.dip2px(mContext, 30),
              DisplayUtil.dip2px(mContext, 16));
      mTimerLl.setLayoutParams(flParam);
      // The current-page edit panel is hidden when returning to portrait.
      if(mEditCurrentTb.getVisibility() == View.VISIBLE){
        mEditCurrentTb.setVisibility(View.GONE);
      }

      if (mIsPreviewing) {
        mPreviewStopTv.setVisibility(View.VISIBLE);
        mPreviewTv.setVisibility(View.GONE);
        mNoPreviewTv.setVisibility(View.GONE);
      }

      if (mIsPreviewOnePage) {
        mStopPreviewCurrentTv.setVisibility(View.VISIBLE);
        mPreviewCurrentTv.setVisibility(View.GONE);
      } else {
        mStopPreviewCurrentTv.setVisibility(View.GONE);
        mPreviewCurrentTv.setVisibility(View.VISIBLE);
      }


    }

  }


  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @
          NonNull int[] grantResults) {
    if (requestCode == 1111) {
      // An empty result means the request was cancelled. That case is treated like a denial and
      // leads to the settings dialog.
      if (grantResults.length <= 0 ||
              grantResults[0] != PackageManager.PERMISSION_GRANTED) {

        showSetDialog();
      }
    }

  }

  public void uploadFiles() {
    int duration = 0;

    mRecordTrackInfos = new ArrayList<>();
    mAudioSize = 0;
    mAllFinishFileSize = 0;
    mUploadFileSize = 0;
    for (int i = 0; i < mRecordSources.size(); i++) {
      RecordSource source = mRecordSources.get(i);
      // Unfinished, visible audio sources (type 2) are not uploaded. Their playback length still
      // moves the running offset forward, so later tracks start after them.
      if (source.getType() == 2 && !source.isFinish() && !source.isHide()) {

        try {
          mediaPlayer.reset();
          mediaPlayer.setDataSource(source.getSourceurl());
          Log.e("aaa", "uploadFiles+setDataSource:" + source.getSourceurl());
          mediaPlayer.prepare();

        } catch (IOException e) {
          e.printStackTrace();
        }
        duration += mediaPlayer.getDuration();
      }

      if (source.isFinish() && !source.isHide()) {
        // This counts every finished, visible track, including ones skipped above. mUploadFileSize
        // counts only the queued ones.
        mAllFinishFileSize++;

        int endTime = duration + source.getTime();
        String filePath = source
                .getFilePath();
        String fileName = mLectureId + "_" + duration + "_" + endTime + "_" + source
                .getSourceId() + "@" + source.getPage() +
                filePath.substring(filePath.lastIndexOf("."));
        // A track is queued only when the stored trackUrl lacks this exact name. If an earlier
        // source changes length, the offsets in the name shift and the track is uploaded again.
        if (source.getTrackUrl() == null || !source.getTrackUrl().contains
                (fileName)) {

          mUploadFileSize++;
          RecordTrackInfo info = new RecordTrackInfo();
          info.setFileName(fileName);
          info.setFilePath(filePath);
          info.setType(1);
          mRecordTrackInfos.add(info);
        }
        // The next track starts where this one ends, so offsets stay back to back in list order.
        duration = endTime;

      }
    }

    File file = new File(mScriptFilePath);
    if (file.exists()) {

      // The script is renamed to lectureId_seconds.txt in the same folder. For example, lecture 12
      // at 1500000000 s gives "12_1500000000.txt". A failed rename aborts the whole upload and
      // resets the view.
      String newScriptPath = mScriptFilePath.substring(0, mScriptFilePath.lastIndexOf("/") + 1) +
              mLectureId + "_" + System.currentTimeMillis() / 1000 + ".txt";

      if (new File(mScriptFilePath).exists()) {
        File reName = new File(newScriptPath);
        boolean ret = new File(mScriptFilePath).renameTo(reName);
        if (!ret) {
          ToastUtil.showToast(RecordLectureActivity.this, "上传文件失败，请重新上传");
          isSubmiting = false;
          failChangeView();
          return;
        }

      }

      String scriptFileName = newScriptPath.substring(newScriptPath.lastIndexOf("/") + 1);
      mScriptInfo = new RecordTrackInfo();
      mScriptInfo.setFilePath(newScriptPath);
      mScriptInfo.setFileName(scriptFileName);
      mScriptInfo.setType(0);
    }



    // Tracks go first, starting at index 0; the script is uploaded directly only when no track
    // needs uploading.
    if (mRecordTrackInfos.size() > 0) {
      mRecordUploadDialog.showDialog();
      mRecordUploadDialog.setData(0, mUploadFileSize, mAllFinishFileSize);
      ossUploadTrackFile(mRecordTrackInfos.get(0));
    } else {
      ossUploadTrackFile(mScriptInfo);
    }
  }

  @Override
  public void onSourceFail() {

    PointDialog dialog = new PointDialog(this);
    dialog.setContent(getString(R.string.source_fail));
    dialog.setListener(new PointDialog.OnClickListener() {
      @Override
      public void onOkClick() {
        finish();
      }

      @Override
      public void onCancelClick() {

      }
    });
    dialog.showDialog();
  }


  @Override
  protected void onPause() {
    super.onPause();
    // Pausing only when recording and not already paused avoids a second pause call.
    if (isRecordStart && !mIsPause) {
      mMp3RecordController.pause();
      mContinueTv.setVisibility(View.VISIBLE);
      mStopTv.setVisibility(View.GONE);
    }
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }

  }



  @Override
  public void onSuccessConnection() {
    mDownloadController.setDownloadServiceRemind(false);
    int state = mDownloadController.getWorkThreadState();
    // Work thread states 3 and 4 set isThreadStop before the thread is started again.
    if (state == 3 || state == 4) {

      Log.i("aaa","onSuccessConnection");
      isThreadStop = true;
    }
    mDownloadController.startWorkThread();

  }




  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return super.onTouchEvent(event);
  }




  /**
   * 根据条目位置获取view
   *
   * @param position
   * @param listView
   * @return
   */
  public View getViewByPosition(int position, SelectListView listView) {
    // Visible rows return the live child view. Off-screen rows get a freshly built, unattached
    // view from the adapter. For example, with first visible 5 and 4 children, rows 5 to 8 are
    // live, and row 7 is child 2.
    final int firstListItemPosition = listView.getFirstVisiblePosition();
    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

    if (position < firstListItemPosition || position > lastListItemPosition) {
      return listView.getAdapter().getView(position, null, listView);
    } else {
      final int childIndex = position - firstListItemPosition;
      return listView.getChildAt(childIndex);
    }
  }


  /**
   * 根据上传后的音轨地址更新对应录制源的trackUrl
   *
   * @param updateRecordSource
   */
  private void updateRecordSource(String updateRecordSource) {

    if (StringUtils.isEmpty(updateRecordSource)) {
      return;
    }
    int lastIndex = updateRecordSource.lastIndexOf("/");

    String updateSource = updateRecordSource.substring(lastIndex + 1);
    if (StringUtils.isEmpty(updateSource)) {
      return;
    }
    // Expects the uploaded name to follow the pattern built in uploadFiles, so the text between
    // the last "_" and the last "." is "sourceId@page". Only the first source matching both
    // numbers gets the url.
    lastIndex = updateRecordSource.lastIndexOf("_");
    int suffixIndex = updateRecordSource.lastIndexOf(".");
    String sourceInfo = updateRecordSource.substring(lastIndex + 1, suffixIndex);
    if (StringUtils.isEmpty(sourceInfo)) {
      return;
    }
    String[] sourceInfos = sourceInfo.split("@");
    String stringSourceId = sourceInfos[0];
    String stringPage = sourceInfos[1];
    for (int i = 0; i < mRecordSources.size(); i++) {
      RecordSource recordSource = mRecordSources.get(i);

      if (recordSource.getSourceId() == Integer.valueOf(stringSourceId) && recordSource.getPage()
              == Integer.valueOf(stringPage)) {
        recordSource.setTrackUrl(updateRecordSource);
        break;
      }
    }

  }

  public static class RecordTrackInfo {
    private String fileName;
    private String filePath;
    private int type;//0是脚本，1是记录音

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

  // 写入脚本文件。content:要存储的文本
  public String writeScriptToFile(String content) {
    // The script always goes to the fixed "-1000/commands.txt" file under the lecture folder.
    // FileWriter overwrites it on each call, and any exception returns null instead of a path.
    String path = AppDirsUtil.getDownloadsDir() + File.separator + "source" +
            File.separator + mLectureId + File.separator + "-1000" + "/" + "commands.txt";

    try {
      File f = new File(path);
      if (!f.exists()) {
        Log.d("TestFile", "Create the folder:" + path);

        f.getParentFile().mkdirs();
        f.createNewFile();
      }
      BufferedWriter output = new BufferedWriter(new FileWriter(path));
      output.write(content);
      output.close();
      return path;
    } catch (Exception e) {
      Log.e("TestFile", "Error on write File:" + e);
      return null;
    }
  }


}
