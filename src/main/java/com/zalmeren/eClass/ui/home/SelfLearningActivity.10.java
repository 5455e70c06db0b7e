package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.MultiplePopupWindow;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for self-study lectures.
 */
public class SelfLearningActivity extends BaseActivity implements View
        .OnClickListener, SelfLearningPlayerBarView.SelfLearningPlayerBarListener,
        QuestionDetails.QuestionClickListener, SimpleDownloader
        .SimpleDownloaderListener, TestWebDialog.DialogListener,
        GestureDetector.OnGestureListener, View.OnTouchListener,
        OssService.OssDownloaderListener, MultiplePopupWindow.MultiplePopupWindowListener {
    private Handler mHandler;

    /**
     * This request code separates camera results from the picture selector (188) and other
     * results.
     */
    private static final int REQUEST_CODE_CAMERA = 2001;

    private LinearLayout mActionBarLL;
    private MyVideoView mVideoView;
    private RelativeLayout mRlLecturerInfo;
    private LectureCommentFragment mCommentFragment;
    private ImageView mPhotoIV;
    private SelfLearningPlayerBarView mPlayerBar;
    private ImageButton mStartBtn;
    private SharePointDialog mPointDialog;

    /**
     * This object maps each attach key to a true or false state and is created lazily.
     */
    private JSONObject mQuizJson;

    private String mLectureTitle;
    private String mLectureDesc;
    private String mLectureCoverUrl;
    private UserEventState mUserEventState;

    /**
     * These hold the player's actual size, read after each layout pass.
     */
    private int playerWidth, playerHeight;
    private FrameLayout mFlSelflearning;
    private Uri mCameraUri;

    private int mScreenwidth;
    private LinearLayout mFriendlyHintLl;
    private Button mPlayRetry;

    private MediaPlayer mBgMediaPlayer;

    private InfoDialog mInfoDialog;//信息提示对话框
    private PointDialog pointDialog;

    private String mLectureId;
    private String mCurLiveId;
    private String mSavePath;
    private MultiplePopupWindow mMultiplePopupWindow;

    private Toast mToast;
    private int videoTotalTime;

    private boolean mIsHideCircle = false;
    private boolean mIsHideAll = false;

    private boolean isNeedVerify;
    private boolean isFirstArchive;
    private int mMaxLearningTime;
    private int mLearningTime;
    private int mJoinCircleFlag;
    private boolean isMyLecture;
    private boolean isFromCache;
    private int mCurrentOrientation;
    private SynchronizePlay synPlay;
    //共享还是独享模式
    private int mSearchFlag;
    //付费模式还是公开模式
    private int mPublicFlag;
    private TestWebDialog testWebDialog;

    //每一节课程的序号
    private int mLecturePosition;
    //是否是付费创建圈子
    private boolean isPayShowCircle;
    private String mCircleLogo;
    private String mCircleNameStr;
    private long mCircleGoodsId;


    /**
     * 是否收藏
     */
    private boolean mFavoriteFlag;
    private boolean isLikeBeing;

    private boolean isFirstThreadStateStop;
    private int mCircleId;

    private int mLikeFlag;

    private boolean isExit;
    private int mRollType;//0:非群收看统计; 1:课程已存档; 2:群收看统计
    private boolean mDownloadServiceBind;
    private DownloadSourceService mDownloadService;
    private boolean isDownloadSourceStarted;
    private boolean isLoadLectureInfo;
    private FrameLayout mUserWifiFl;
    private ImageView mFullIV;
    private boolean firstScroll;
    BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver mUpdateReceiver;

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        Log.i("aaa", "onActivityResult requestCode=" + i + " resultCode=" + i2 + " data=" + (intent != null ? intent.getData() : "null") + " REQUEST_CODE_CAMERA=" + REQUEST_CODE_CAMERA);
        // The camera result is handled before the RESULT_OK check, so a cancelled capture still
        // reaches this branch. The info dialog is shown either way, and the failure toast appears
        // only when the result was RESULT_OK, so a plain cancel stays silent.
        if (i == REQUEST_CODE_CAMERA) {
            Log.i("aaa", "onActivityResult CAMERA mCameraUri=" + mCameraUri);
            mInfoDialog.showDialog();
            if (mCameraUri != null) {
                // On Android Q and later the picture is read through the content resolver and
                // saved again as a JPEG at quality 85 under a random 32-character name. Older
                // versions resolve a file path from the Uri instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCameraUri);
                        if (bitmap != null) {
                            String photoPath = AppDirsUtil.getPicturesDir() + File.separator + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
                            FileOutputStream out = new FileOutputStream(photoPath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                            out.close();
                            bitmap.recycle();
                            Log.i("aaa", "photo from MediaStore:" + photoPath);
                            // All three photo sources post message 3000 with the path under
                            // "photoUrl". The handler depends on that key and code.
                            Message message = mHandler.obtainMessage(3000);
                            Bundle bundle = new Bundle();
                            bundle.putString("photoUrl", photoPath);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else {
                            // The Uri is dropped when the picture could not be decoded, so a later
                            // result cannot pick up a stale capture.
                            cleanCameraUri();
                            if (i2 == RESULT_OK) {
                                ToastUtil.showToast(mContext, "拍照失败，请重试");
                            }
                        }
                    } catch (Exception readError) {
                        Log.e("aaa", "read photo error: " + readError.getMessage());
                        cleanCameraUri();
                        if (i2 == RESULT_OK) {
                            ToastUtil.showToast(mContext, "拍照失败，请重试");
                        }
                    }
                } else {
                    String filePath = CameraUtil.getImagePathFromUri(mContext, mCameraUri);
                    Log.i("aaa", "onActivityResult CAMERA filePath=" + filePath);
                    if (!TextUtils.isEmpty(filePath)) {
                        File photo = new File(filePath);
                        Log.i("aaa", "onActivityResult CAMERA file exists=" + photo.exists() + " length=" + (photo.exists() ? photo.length() : -1));
                        // A missing or zero-length file means the camera wrote nothing, so no
                        // message is sent.
                        if (photo.exists() && photo.length() > 0) {
                            // Older versions only: the photo is scaled using a 480 by 480 bound.
                            // If resizing returns an empty path, the original file is sent
                            // instead.
                            String resizedPath = CameraUtil.resizeImageFromPath(mContext, filePath, 480, 480);
                            if (!TextUtils.isEmpty(resizedPath)) {
                                filePath = resizedPath;
                            }
                            Log.i("aaa", "photo:" + filePath);
                            Message message = mHandler.obtainMessage(3000);
                            Bundle bundle = new Bundle();
                            bundle.putString("photoUrl", filePath);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else if (i2 == RESULT_OK) {
                            ToastUtil.showToast(mContext, "拍照失败，请重试");
                        }
                    }
                }
            }
            return;
        }
        // Requests other than the camera are acted on only when they succeed.
        if (i2 != RESULT_OK) {
            return;
        }
        // 188 is the picture selector request. Only the compressed path of the first selected item
        // is used.
        if (i == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
            if (selectList != null && selectList.size() > 0) {
                String photo = selectList.get(0).getCompressPath();
                Log.i("aaa", "photo:" + photo);
                Message message = mHandler.obtainMessage(3000);
                Bundle bundle = new Bundle();
                bundle.putString("photoUrl", photo);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // Questions are refreshed only when the returned "success" extra is exactly "true".
        if (bundle.getString("success").equals("true")) {
            synPlay.sendUpdateQuestion();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play_retry:
                playRetry();
                break;
            case R.id.lv_img_btn_left:
                if (mToast != null) {
                    mToast.cancel();
                }
                // In landscape the back button only returns to portrait. In portrait it asks
                // before leaving the lecture.
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mRlLecturerInfo.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mStartBtn.getVisibility() != View.VISIBLE) {
                        // The pending no-operation message is cleared so the bars are not hidden
                        // again while the exit dialog is open.
                        clearNoOperationMsg();
                        if (mActionBarLL.getVisibility() != View.VISIBLE && mPlayerBar.getVisibility() != View.VISIBLE) {
                            showTopAndBottomLayout();
                        }
                    }
                    pointDialog.showDialog();
                }
                break;

            case R.id.lv_img_share_right:
                if (mLoginUser.isObserverFlag()) {
                    ToastUtil.showToast(mContext, R.string.observer_not_share);
                    return;
                }
                if (TextUtils.isEmpty(mLectureTitle)) {
                    ToastUtil.showToast(this,R.string.msg_information_incomplete);
                    return;
                }

                // Sharing depends on both flags: 0/0 is private, 1/0 opens the point dialog, and
                // 1/1 opens the share window. The combination 0/1 does nothing.
                if (mSearchFlag == 0 && mPublicFlag == 0) {
                    ToastUtil.showToast(this, getString(R.string.private_lectrue));
                } else if (mSearchFlag == 1 && mPublicFlag == 0) {
                    mPointDialog.showDialog();
                } else if (mSearchFlag == 1 && mPublicFlag == 1) {
                    showWxShareWindow(view);
                }
                break;
            case R.id.iv_live_room_gridview_img:
            case R.id.iv_full_screen_gridview_img:
                mFullIV.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down));
                mFullIV.setVisibility(View.GONE);
                break;

            case R.id.tv_hint_close://会员提醒关闭按钮
                mFriendlyHintLl.setVisibility(View.GONE);

                break;
            case R.id.tv_multiple_hint://悬浮窗提示按钮
                if (Build.VERSION.SDK_INT >=23){
                    // Huawei devices whose OS version contains "9.0" are treated as too old for
                    // the floating window, even on API 23 and above.
                    if (SystemUtil.isHuawei() && DeviceInfoUtil.getOsVersion().contains("9.0")) {
                        ToastUtil.showToast(mContext, R.string.system_version_too_low);
                        return;
                    }
                    mMultiplePopupWindow.showHideWindow(view);
                }else {
                    ToastUtil.showToast(mContext, R.string.system_version_too_low);
                }
                break;
            case R.id.tv_like_num:
                if (mLoginUser.isObserverFlag()) {
                    ToastUtil.showToast(mContext, R.string.observer_not_like);
                    return;
                }

                // isLikeBeing blocks repeated taps while a like is being sent, and a lecture that
                // is already liked is not liked again.
                if (mLikeFlag == 0 && !isLikeBeing) {
                    isLikeBeing = true;
                    setLikeState();
                }
                break;
            case R.id.tv_favorite_selflearning:
                if (mFavoriteFlag) {
                    deleteFavorite();
                } else {
                    addFavorite();
                }
                break;
            case R.id.tv_give_present_selflearning:
                checkOrder();
                break;
            case R.id.btn_roll:
                doAddRoll(-1);
                break;
            case R.id.start_selflearning:
                // Self-study is allowed only after the user has joined the circle.
                if (mJoinCircleFlag == 0) {
                    ToastUtil.showLongPeriodToast(mContext, R.string.please_apply_to_join_circle);
                    return;
                }
                // With group viewing statistics (roll type 2), before the first archive, playback
                // is refused until the recorded maximum reaches the video length.
                if (mRollType == 2 && !isFirstArchive && mMaxLearningTime < videoTotalTime) {
                    mInfoDialog.showDialog();
                    return;
                }
                if (startSelfLearning()) {
                    startTime();
                }
                break;
            case R.id.tv_continue_play:
                // Continuing resumes from the furthest point already learned.
                mLearningTime = mMaxLearningTime;
                if (startSelfLearning()) {
                    showMissRoll(false);
                    startTime();
                }
                break;
            case R.id.btn_play:
                if (mDownloadServiceBind && mDownloadService != null) {
                    mDownloadService.setNeedRemind(false);
                    // Thread states 3 and 4 restart the download worker, and the first stop is
                    // flagged so it can be told apart.
                    if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                        isFirstThreadStateStop = true;
                        mDownloadService.startWorkThread();
                    }
                    mUserWifiFl.setVisibility(View.GONE);
                    // If the lecture info has not loaded yet, the source is fetched first.
                    // Otherwise the download starts directly.
                    if (!isDownloadSourceStarted) {
                        if (!isLoadLectureInfo) { //课程信息未加载完毕就点击播放，先加载课程信息
                            mPlayRetry.setVisibility(View.GONE);
                            getSource();
                            mCommentFragment.flush();
                        } else {
                            checkDownloadSource();
                            downloadSource();
                        }
                    }

                    // && binds tighter than ||, so isNeedVerify alone is enough to show the
                    // dialog. The roll-type check needs all three of its parts.
                    if (mRollType == 2 && !isFirstArchive && mMaxLearningTime < videoTotalTime || isNeedVerify) {
                        mInfoDialog.showDialog();
                        return;
                    }

                    // A visible start button means playback has not begun, so it goes through the
                    // same start path as that button.
                    if (mStartBtn.getVisibility() == View.VISIBLE) {
                        if (startSelfLearning()) {
                            startTime();
                        }
                    } else {
                        doStartSelflearning();
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.try_again);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is stored so the back button and other handlers can tell landscape from
        // portrait.
        mCurrentOrientation = getResources().getConfiguration().orientation;
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager wm = this.getWindowManager();
            int height = wm.getDefaultDisplay().getHeight();
            int width = wm.getDefaultDisplay().getWidth();
            mFlSelflearning.getLayoutParams().height = height;
            mFlSelflearning.getLayoutParams().width = width;
            mFlSelflearning.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so it runs once and records the size
                    // after the new layout has been applied.
                    mFlSelflearning.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    playerWidth = mFlSelflearning.getWidth();
                    playerHeight = mFlSelflearning.getHeight();
                }
            });
        } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mFlSelflearning.getLayoutParams().width = mScreenwidth;
            // Portrait keeps the player at 16:9 using integer division, for example a width of
            // 1080 gives 1080 * 9 / 16 = 607.
            mFlSelflearning.getLayoutParams().height = mScreenwidth * 9 / 16;
            mFlSelflearning.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    mFlSelflearning.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    playerWidth = mFlSelflearning.getWidth();
                    playerHeight = mFlSelflearning.getHeight();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_self_learning);

        mLectureId = getIntent().getStringExtra("lectureId");
        mCurLiveId = getIntent().getStringExtra("liveId");
        Log.d("fff", "lectureId:" + mLectureId + "liveId:" + mCurLiveId);
        // The ids may arrive wrapped in brackets, for example "[12]" becomes "12". Any id
        // containing "[" loses its first and last characters.
        if (mLectureId.contains("[")) {
            mLectureId = mLectureId.substring(1, mLectureId.length() - 1);
        }
        if (mCurLiveId.contains("[")) {
            mCurLiveId = mCurLiveId.substring(1, mCurLiveId.length() - 1);
        }
        mLectureTitle = getIntent().getStringExtra("lectureTitle");
        mLectureDesc = getIntent().getStringExtra("lectureDesc");
        mLectureCoverUrl = getIntent().getStringExtra("lectureCoverUrl");

        mCircleId = getIntent().getIntExtra("circleId", 0);
        Log.i("aaa", "selfCircle:" + mCircleId);
        // The learning time extra is a long and is narrowed to int here.
        mLearningTime = Long.valueOf(getIntent().getLongExtra("learningTime", 0)).intValue();
        isMyLecture = getIntent().getBooleanExtra("isMyLecture", false);
        isFromCache = getIntent().getBooleanExtra("isFromCache", false);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsHideAll = getIntent().getBooleanExtra("hideAll", false);
        mLecturePosition = getIntent().getIntExtra("position", 0);
        isPayShowCircle = getIntent().getBooleanExtra("payShow", false);
        mCircleLogo = getIntent().getStringExtra("circleLogo");
        mCircleNameStr = getIntent().getStringExtra("circleName");
        mCircleGoodsId = getIntent().getLongExtra("circleGoodsId", 0);
        // Downloaded resources are kept in a separate folder for each live id, and the folder is
        // created up front.
        mSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + mCurLiveId + File.separator;
        FileUtil.createFileDir(mSavePath);

        mBgMediaPlayer = new MediaPlayer();
        initView();
        initDialog();

        // Lecture info is fetched only when the title, description or cover is missing from the
        // intent.
        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc) || TextUtils.isEmpty(mLectureCoverUrl)) {
            getLectureInfo();
        }
        // The views and handler must exist before they are handed to the synchronized player, so
        // initView runs earlier.
        synPlay.setContext(mContext, this);
        synPlay.setPlayMode(false);
        synPlay.setLectureId(mLectureId);
        synPlay.setLiveId(mCurLiveId);
        synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), null);
        synPlay.setView(mPhotoIV, mVideoView, mHandler);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        intentFilter.addAction(Constants.APPLY_JOIN_CIRCLE_SUCCESS);
        intentFilter.addAction(com.zalmeren.eClass.util.
                Constants.DOWNLOAD_AUTO_STOP);
        intentFilter.addAction(com.zalmeren.eClass.util.Constants.DOWNLOAD_WIFI_START);
        // The receivers are registered before the download service is bound and the source is
        // requested, so their broadcasts are not missed.
        registerReceiver(broadcastReceiver, intentFilter);
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());

        bindResDownloadService();
        getSource();
        initMediaPlayerListener();
        pointDialog = new PointDialog(this);
        pointDialog.setContent(this.getString(R.string.sure_exit_lecture));
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                // The isExit flag is set before quitting so later handlers can see that leaving
                // was intentional.
                isExit = true;
                setQuitSelfStudy();
            }

            @Override
            public void onCancelClick() {
                // Cancelling the dialog restarts the no-operation timer.
                delaySendNoOperationMsg();
            }
        });
        mUserEventState = new UserEventState();
        mUserEventState.setUserId(mLoginUser.getUserId());
        mUserEventState.setLiveId(mCurLiveId);
        mUserEventState.setCircleId(String.valueOf(mCircleId));
        mUserEventState.setType("1");
        saveSourceData();
        makePushMsgRead();
        SystemUtil.checkFirstWRITEPermission(this);
    }

    @Override
    protected void onDestroy() {
        Log.i("aaa", "selfonDestroy");
        // Resources are released before super.onDestroy. The test dialog's handler is removed so
        // nothing is delivered after the screen is gone.
        releaseActivity();
        if (testWebDialog!=null){
            testWebDialog.removeHandler();
        }

        super.onDestroy();
    }

    @Override
    public void onDismiss(String attach) {
        try {
            // The quiz state is created on first use and records the dismissed attach key as
            // false.
            if (mQuizJson == null) {
                mQuizJson = new JSONObject();
            }
            mQuizJson.put(attach, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Each new touch marks the start of a gesture, so the next scroll counts as the first one.
        firstScroll = true;
        return false;
    }

    @Override
    public void onDownloadFailed(String tag, String error) {
        Handler h = mHandler;
        // Every download failure posts the same message 1002, whatever the tag or error.
        mHandler.sendMessage(h.obtainMessage(1002));
    }

    @Override
    public void onDownloadProgress(String tag, int progress) {
    }

}
