package com.zalmeren.eClass.ui.home;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.bean.CacheLecture;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.db.dao.CacheLectureDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.MultiplePopupWindow;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.PlayerMsgUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.FadeInTextView;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for self-paced lecture playback. It listens to the player bar, question details, script
 * and OSS downloads, the test dialog, gestures, touch and the speed popup, so all of those
 * callbacks arrive here.
 */
public class SelfLearningActivity extends BaseActivity implements View
        .OnClickListener, SelfLearningPlayerBarView.SelfLearningPlayerBarListener,
        QuestionDetails.QuestionClickListener, SimpleDownloader
        .SimpleDownloaderListener, TestWebDialog.DialogListener, GestureDetector
        .OnGestureListener, View.OnTouchListener, OssService.OssDownloaderListener,
        MultiplePopupWindow.MultiplePopupWindowListener {
	private int mCircleId;
	private String mLectureTitle;
	private String mJobName;
	private String mCurLiveId;
	private int mIdentityCheckFlag;

	private String mLectureId;
	private String mLectureCoverUrl;
	private String mLectureDesc;
	private String mUserName;
	private String mTagName;
	private TextView mFavoriteTv;

	private boolean mFavoriteFlag;
	private Drawable drawable;

	private boolean isCache;
	private List<LectureSource> mSourceList;

	private boolean isDownLoadBgMusic;

	private boolean isCheckBgMusicPlay;

	private boolean isFirstArchive;

	private int mAudioId;
	private RecordInfoResult mRecordInfo;

	private InfoDialog mInfoDialog;
	private TextView mHintTitleTv;
	private FadeInTextView mHintContentTv;
	private TextView mHintCloseTv;

	private JSONArray jsonArray;
	private SimpleDownloader mScriptDownloader;
	private boolean mDownloadServiceBind;
	private String mSavePath;
	private String mScriptFilePath;
	private String mScriptVer;
	private JSONArray mTrackArray;
	/**
	 * -1 means no track is loaded in the player.
	 */
	private int mCurTrackIndex;
	/**
	 * -1 means there is no following track to schedule.
	 */
	private int mNextTrackIndex;
	/**
	 * Milliseconds of lecture time until the next track event, divided by mCurrentMultiple before
	 * posting.
	 */
	private Long mTrackMsgDelayTime;
	private long mTrackMsgSendTime;
	private MediaPlayer mMediaPlayer;
	private SynchronizePlay synPlay;
	private String mTrackPlayUrl;
	private int mTrackSeekPosition;
	private boolean mTrackAutoPlayFlag;
	private boolean mTrackPrepareFlag;
	private boolean mTrackDelayProcessFlag;
	private ServiceConnection mDownloadResServiceConnection;
	private Handler mHandler;
	private float mCurrentMultiple;

	private void checkDownloadSource() {
        // Filtering applies only to script version "2.0", and only after the script has been
        // parsed into jsonArray.
        if (null == jsonArray || !mScriptVer.equals("2.0")){
            return;
        }

        // Entries whose content holds '@' contribute the text before the first '@' as a source id.
        // Entries without it are ignored. If none qualify, the loop below removes every source.
        List<String> idList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++){
            try {
                String content = jsonArray.getJSONObject(i).getString("content");
                String[] contentArray = content.split("@");
                if (contentArray.length > 1){
                    idList.add(contentArray[0]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // keep only sources referenced by the script (type 111 is kept whenever the script lists any)
        int sourceCount = mSourceList.size();
        for (int i = 0; i < sourceCount; i++){
            boolean isExist = false;

            for (int j = 0; j < idList.size(); j++){
                if (mSourceList.get(i).getType() == 111 || mSourceList.get(i).getId() == Integer.parseInt(idList.get(j))){
                    isExist = true;
                    break;
                }
            }
            if (!isExist){
                // Removing shifts later items down, so the count and i are both stepped back to
                // examine the item that moved into slot i.
                mSourceList.remove(i);
                sourceCount --;
                i--;
            }
        }
        // mSourceList itself is trimmed before being handed over.
        synPlay.prepareSourceList(mSourceList);
    }

	/**
	 * Appends one playback track to mTrackArray, creating the array on first use. Returns false
	 * for a null name, a name with fewer than four '_' parts, or a JSON error, and true once the
	 * track is added.
	 */
	private boolean addTrackToArray(String ossName, String savePath, int fileType, String url) {
        if (ossName == null) {
            return false;
        }

        if (mTrackArray == null) {
            mTrackArray = new JSONArray();
        }

        // fileType 1 takes its start from parseAndGetStartTime and stores -1 for endTime and
        // duration.
        if (fileType == 1) {
            long startTime = parseAndGetStartTime(ossName);
            try {
                JSONObject trackObj = new JSONObject();
                trackObj.put("startTime", startTime);
                trackObj.put("endTime", -1);
                trackObj.put("duration", -1);
                trackObj.put("savePath", savePath);
                if (url.contains("http://") || url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                    trackObj.put("url", url);
                } else {
                    trackObj.put("url", MyApplication.getInstance().getConfig().downloadUrl + url);
                }
                mTrackArray.put(trackObj);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            // name format: <prefix>_<startTime>_<endTime>_<suffix>
            String[] fileNameInfo = ossName.split("_");
            if (fileNameInfo.length < 4) {
                return false;
            }
            // For example, "a_1000_5000_b" gives start 1000, end 5000 and duration 4000.
            long startTime = Long.valueOf(fileNameInfo[1]);
            long endTime = Long.valueOf(fileNameInfo[2]);
            long duration = endTime - startTime;
            try {
                JSONObject trackObj = new JSONObject();
                trackObj.put("startTime", startTime);
                trackObj.put("endTime", endTime);
                trackObj.put("duration", duration);
                trackObj.put("savePath", savePath);
                if (url.contains("http://") || url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                    trackObj.put("url", url);
                } else {
                    trackObj.put("url", MyApplication.getInstance().getConfig().downloadUrl + url);
                }
                mTrackArray.put(trackObj);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

	/**
	 * Loads the lecture script from a cached copy when one exists and parses. Otherwise it
	 * downloads the script to mScriptFilePath, and results come back through this activity's
	 * downloader listeners.
	 */
	private void checkAndDownloadScript(String scriptFileUrl) {
        if (scriptFileUrl == null || scriptFileUrl.trim().equals("")) {
            return;
        }

        String scriptFileName;
        if (scriptFileUrl.substring(0, 4).equals("http")) {
            scriptFileUrl = "u" + scriptFileUrl.split("u")[1];
        }
        scriptFileName = scriptFileUrl.substring(scriptFileUrl.lastIndexOf("/") + 1);
        // Scripts are kept under a "-1000" subfolder of mSavePath and named after the url's last
        // path segment.
        String saveDir = mSavePath + String.valueOf(-1000) + File.separator;
        mScriptFilePath = saveDir + scriptFileName;
        if (FileUtil.isExist(mScriptFilePath)) {
            String scriptTxt = FileUtil.readFile(mScriptFilePath);
            // A cached file that fails to parse is not deleted. Execution falls through and the
            // script is downloaded again to the same path.
            if (parseScriptTxt(scriptTxt)) {
                Log.e("SLA_XYF", " script existed");
                // Message 1000 is sent here only on the cached path.
                mHandler.sendMessage(mHandler.obtainMessage(1000));
                return;
            }

        } else {
            FileUtil.createFileDir(saveDir);
        }
        // OSS urls are fetched by bucket and object key. Others use a plain download, prefixed
        // with downloadUrl when relative.
        if (scriptFileUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
            OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils.getBucket(scriptFileUrl), StringUtils.getObjectKey
                    (scriptFileUrl), mScriptFilePath, this);
        } else {
            if (!scriptFileUrl.contains("http://")) {
                scriptFileUrl = MyApplication.getInstance().getConfig().downloadUrl +
                        scriptFileUrl;
            }
            Log.e("SLA_XYF", " download script " + scriptFileUrl);
            mScriptDownloader = new SimpleDownloader(scriptFileUrl, mScriptFilePath, this);
            mScriptDownloader.start();
        }
    }

	/**
	 * Moves audio playback to seekTime, in ms of lecture time. Tracks are scanned in order, and
	 * the first one whose end lies beyond the position decides the outcome. A gap before it
	 * schedules message 1008 to start it later, and a position inside it loads or seeks that
	 * track. If the position is past every track, track state is cleared and the player is reset.
	 * Does nothing when no tracks are known.
	 */
	private void audioTrackSeek(int seekTime, boolean autoPlayFlag) {
        if (null == mTrackArray || mTrackArray.length() == 0) {
            return;
        }

        try {
            long seekPosition;

            // Script "2.1" and versions below "2.0" measure seekTime from the first track's start.
            // Other versions from "2.0" up treat it as absolute. compareToIgnoreCase compares
            // text, not numbers.
            if (!mScriptVer.isEmpty() && mScriptVer.equals("2.1")) {
                seekPosition = mTrackArray.getJSONObject(0).getLong("startTime") + seekTime;
            } else if (!mScriptVer.isEmpty() && mScriptVer.compareToIgnoreCase("2.0") >= 0) {
                seekPosition = seekTime;
            } else {
                seekPosition = mTrackArray.getJSONObject(0).getLong("startTime") + seekTime;
            }

            for (int i = 0; i < mTrackArray.length(); i++) {
                long startTime = mTrackArray.getJSONObject(i).getLong("startTime");
                long endTime = mTrackArray.getJSONObject(i).getLong("endTime");
                String savePath = mTrackArray.getJSONObject(i).getString("savePath");
                String url = mTrackArray.getJSONObject(i).getString("url");
                if (url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                    url = StringUtils.getCdnPath(url);
                }

                if (seekPosition >= endTime) {
                    if (i == mTrackArray.length() - 1) {
                        mCurTrackIndex = -1;
                        mNextTrackIndex = -1;
                        mTrackPlayUrl = "";
                        mTrackSeekPosition = 0;
                        mTrackAutoPlayFlag = false;
                        mTrackPrepareFlag = false;
                        mTrackDelayProcessFlag = false;
                        mMediaPlayer.reset();
                    }
                } else if (seekPosition < startTime) {
                    Message msg;

                    mMediaPlayer.reset();
                    mCurTrackIndex = -1;
                    mNextTrackIndex = i;
                    mTrackPlayUrl = "";
                    mTrackSeekPosition = 0;
                    mTrackAutoPlayFlag = false;
                    mTrackPrepareFlag = false;
                    mTrackDelayProcessFlag = false;
                    mTrackMsgDelayTime = startTime - seekPosition;

                    if (autoPlayFlag) {
                        msg = mHandler.obtainMessage(1008);
                        // The gap is in lecture time, and dividing by the speed multiple gives
                        // wall time. For example, a 3000 ms gap at 1.5x waits 2000 ms.
                        // mTrackMsgSendTime records when the message was posted.
                        Long delayTime = (long) (mTrackMsgDelayTime / mCurrentMultiple);
                        mHandler.sendMessageDelayed(msg, delayTime);
                        mTrackMsgSendTime = System.currentTimeMillis();
                    }
                    break;
                } else if (seekPosition >= startTime && seekPosition < endTime) {
                    Message msg;

                    mTrackAutoPlayFlag = autoPlayFlag;
                    // Offset into the track, narrowed to int for seekTo. For example, position
                    // 12500 in a track starting at 10000 gives 2500.
                    mTrackSeekPosition = Long.valueOf(seekPosition - startTime).intValue();

                    try {
                        // A different track needs a reset, a new data source and an async prepare.
                        // The local file is preferred over the url when it exists.
                        if (mCurTrackIndex != i) {
                            mTrackPrepareFlag = false;
                            mTrackDelayProcessFlag = false;
                            mMediaPlayer.reset();
                            if (FileUtil.isExist(savePath)) {
                                Log.e("SLA_XYF", savePath);
                                mTrackPlayUrl = savePath;
                                mMediaPlayer.setDataSource(savePath);
                            } else {
                                Log.e("SLA_XYF", "trackUrl:2222" + url);
                                mTrackPlayUrl = url;
                                PlayerMsgUtil.sendBufferingMsg(mHandler,
                                        2001, 2);
                                mMediaPlayer.setDataSource(url);
                            }
                            mMediaPlayer.prepareAsync();
                            mCurTrackIndex = i;
                        } else if (mTrackPrepareFlag) {
                            mTrackDelayProcessFlag = false;
                            mMediaPlayer.seekTo(mTrackSeekPosition);
                        } else {
                            mTrackDelayProcessFlag = true;
                            Log.e("SLA_XYF", ".........track not prepared");
                        }

                        if (i + 1 < mTrackArray.length()) {
                            mNextTrackIndex = i + 1;
                            long nextStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong
                                    ("startTime");
                            // The next wake-up is when the following track starts, measured from
                            // the current position.
                            mTrackMsgDelayTime = nextStartTime - seekPosition;
                        } else {
                            mNextTrackIndex = -1;
                        }

                        if (mTrackAutoPlayFlag) {
                            msg = mHandler.obtainMessage(1008);
                            Long delayTime = (long) (mTrackMsgDelayTime / mCurrentMultiple);
                            mHandler.sendMessageDelayed(msg, delayTime);
                            mTrackMsgSendTime = System.currentTimeMillis();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                } else {
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Binds DownloadSourceService at most once while bound. The flag holds bindService's result,
	 * so a failed bind leaves it false and a later call tries again.
	 */
	private void bindResDownloadService() {
		if (!mDownloadServiceBind) {
			Intent intent = new Intent().setClass(mContext, DownloadSourceService.class);
			mDownloadServiceBind = mContext.bindService(intent, mDownloadResServiceConnection, Service
					.BIND_AUTO_CREATE);
		}
	}

	private void checkMyFaceArchive(String faceImg) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", mAccessToken);
        param.put("url", faceImg);
        param.put("bucket", "zg-faces");
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest(MyApplication
                .getInstance().getConfig().CHECK_MY_FACE_ARCHIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    mInfoDialog.dismissDialog();
                    // Message 3003 goes out only on the first successful check, and isFirstArchive
                    // then blocks repeats.
                    if (!isFirstArchive)
                        mHandler.sendMessage(mHandler.obtainMessage(3003));
                    isFirstArchive = true;
                    ToastUtil.showToast(mContext, "认证成功！");
                } else {
                    // On failure the dialog stays open and its OK button is relabelled for another
                    // attempt.
                    mInfoDialog.setOkText("重新认证", true, mContext.getResources().getColor(R
                            .color.app_default_green));
                }
            }
        }, Integer.class, param);
        addShortRequest(request);
    }

	private void addFavorite() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", mAccessToken);
        param.put("liveId", mCurLiveId);
        param.put("circleId", String.valueOf(mCircleId));

        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest(MyApplication
                .getInstance().getConfig().ADD_FAVORITE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(mContext, R.string.favorite_fail);
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                // The icon and mFavoriteFlag change only when the server reports success.
                Boolean isSucess = Result.defaultParser(mContext, response, true);
                if (isSucess) {
                    ToastUtil.showToast(mContext, R.string.success_favorite);
                    mFavoriteFlag = true;
                    // setCompoundDrawables uses the bounds as given, so they must be set before
                    // the call or the icon has no size.
                    Drawable drawable = getResources().getDrawable(R.drawable.self_favorite);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                            .getMinimumHeight());
                    mFavoriteTv.setCompoundDrawables(null, drawable, null, null);
                }
            }

        }, Boolean.class, param);
        addDefaultRequest(request);
    }

	/**
	 * Registers the lecture for offline use. It saves a CacheLecture record, queues its download,
	 * marks this screen as cached and stores the source data. Files go under the downloads dir at
	 * source/<liveId>.
	 */
	private void addCache() {
        CacheLecture c = new CacheLecture();
        c.setLiveId(mCurLiveId);
        c.setLectureId(mLectureId);
        c.setUserId(mLoginUser.getUserId());
        c.setCircleId(mCircleId);
        c.setCoverurl(mLectureCoverUrl);
        c.setName(mLectureTitle);
        c.setDescription(mLectureDesc);
        c.setUsername(mUserName);
        c.setJobname(mJobName);
        c.setTagname(mTagName);
        c.setIdentityCheckFlag(mIdentityCheckFlag);
        c.setSavefile(AppDirsUtil.getDownloadsDir() + File.separator + "source" +
                File.separator + mCurLiveId);

        CacheLectureDao.getInstance().save(c);
        synPlay.setIsCache(true);
        synPlay.addLectureDownloadTask();
		sendResDownloadCheckMsg();
        isCache = true;
        ToastUtil.showToast(this, getString(R.string.success_cache_list));
        saveSourceData();
    }

	/**
	 * Sets isDownLoadBgMusic from whether the file for mAudioId exists or its download succeeds.
	 * isCheckBgMusicPlay becomes true in every outcome once the result is known.
	 */
	private void checkBgMusicDownload() {
        String audioPath = Constants.RECORD_BG_MUSIC_PATH + File.separator + mAudioId + ".mp3";
        File audioFile = new File(audioPath);
        if (audioFile.exists()) {
            isDownLoadBgMusic = true;
            isCheckBgMusicPlay = true;
        } else {
            try {
                // The parent folder is created before the download writes to audioPath.
                audioFile.getParentFile().mkdirs();
                audioFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new SimpleDownloader(StringUtils.getFullUrl(mRecordInfo.getAudioUrl()), audioPath, new
                    SimpleDownloader.SimpleDownloaderListener() {
                @Override
                public void onDownloadProgress(String remoteUrl, int percent) {

                }

                @Override
                public void onDownloadSuccess(String remoteUrl, String localFilePath) {
                    isDownLoadBgMusic = true;
                    isCheckBgMusicPlay = true;
                }

                @Override
                public void onDownloadFailed(String remoteUrl, String localFilePath) {
                    isDownLoadBgMusic = false;
                    isCheckBgMusicPlay = true;
                }
            }).start();
        }
    }

	/**
	 * Resizes the hint text and close button: type 2 uses the larger set and type 1 the compact
	 * one. Other values leave the layout unchanged. Sizes are given in dp and converted with
	 * dip2px.
	 */
	private void changeHintView(int type) {

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHintContentTv
				.getLayoutParams();
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mHintCloseTv
				.getLayoutParams();
		if (type == 2) {
			mHintTitleTv.setTextSize(24);
			mHintContentTv.setTextSize(18);
			layoutParams.setMargins(DisplayUtil.dip2px(mContext, 64), DisplayUtil.dip2px(mContext,
					20), DisplayUtil.dip2px(mContext, 64), DisplayUtil.dip2px(mContext, 20));
			// Setting the mutated params again makes the view lay out with the new margins.
			mHintContentTv.setLayoutParams(layoutParams);

			layoutParams1.width = DisplayUtil.dip2px(mContext, 126);
			layoutParams1.height = DisplayUtil.dip2px(mContext, 36);
			mHintCloseTv.setTextSize(18);
			mHintCloseTv.setLayoutParams(layoutParams1);

		} else if (type == 1) {
			mHintTitleTv.setTextSize(14);
			mHintContentTv.setTextSize(12);
			layoutParams.setMargins(DisplayUtil.dip2px(mContext, 48), DisplayUtil.dip2px(mContext,
					10), DisplayUtil.dip2px(mContext, 48), DisplayUtil.dip2px(mContext, 14));
			mHintContentTv.setLayoutParams(layoutParams);

			layoutParams1.width = DisplayUtil.dip2px(mContext, 78);
			layoutParams1.height = DisplayUtil.dip2px(mContext, 26);
			mHintCloseTv.setTextSize(12);
			mHintCloseTv.setLayoutParams(layoutParams1);
		}
	}
}
