/*
 * Drives a lecture's synchronized playback: it turns a resource position into a local cache path
 * and, for video, a stream address, then shows video in a player view and audio, courseware and
 * interactive pages in an image view, with a second player for a separate track. The position
 * fields (resOrder, pageNumber, latestResOrder, sourceId) are moved by pageFilp, switchSource and
 * the getLectureResourceUrl methods, which return the resSubPath that selectView and trackPlay
 * take. Missing local files go to the inherited download service through checkDownloadTask. Player
 * callbacks and phone-state broadcasts become Handler messages, and while live is open, resource
 * changes and other events are stored through CommandDao and sent as custom IM messages.
 * setContext must run before setView, and release undoes the volume change, players, receiver and
 * service binding.
 */
package com.zalmeren.eClass.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zalmeren.eClass.IM.ChatPresenter;
import com.zalmeren.eClass.IM.IMUtils;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Command;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.dataType.ScriptCommandType;
import com.zalmeren.eClass.db.dao.CommandDao;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.PlayerMsgUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.media.NEVideoView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SynchronizePlay extends LectureDownloadController
{
    /** 播放音频时出错 */
    public static final int AUDIO_PLAY_ERROR    = 0X01;
    /** 播放视频时出错 */
    public static final int VIDEO_PLAY_ERROR    = 0X02;
    /** 媒体播放接收缓存信息 */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    /** 媒体播放缓存完成信息 */
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /** 缓存开始 */
    public static final int MESSAGE_BUFFERING_START = 2001;
    /** 缓存完成 */
    public static final int MESSAGE_BUFFERING_END = 2002;
    /** 因为播放器出错需要停止播放 */
    public static final int MESSAGE_PLAY_ERROR = 2003;
    /** 通话监听 */
    public static final int MESSAGE_PHONE_STATE = 2004;

    /**
     * Action matched by the receiver that registerIt registers; it is the same literal as
     * TelephonyManager.ACTION_PHONE_STATE_CHANGED.
     */
    public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";

    private static final String TAG = "SLA_XYF";
    Activity mActivity;
    /** 发送初始参数 */
    private String mLoginUserId;
    private String mLoginNickName;
    private String mUseId;
    private ChatPresenter chatPresenter;
    /** 是否为常规课堂 */
    private boolean mIsteacher = false;
    private boolean isGroupChat = true;
    /** 是否只播放视频 */
    private boolean mIsVideo = false;
    /**
     * One object reused for every recorded command: each send overwrites its type and content, and
     * getLastCommand hands out this same instance.
     */
    private Command mLivingCmd = new Command();
    private Context mContext;
    private NEVideoView mVideoNevv;
    private MyVideoView mVideoView;
    private MyVideoView mTrackVideoView;
    private ImageView mImageView;
    private Handler mHandler;
    private boolean mHasSend = false;

    /**
     * Set only by sendStartLive, and only while live is open; stays 0 until then.
     */
    private long mStartTime;
    /**
     * Together with resOrder, pageNumber and latestResOrder, this is -1 after prepareSourceList,
     * setmStudentSourceList or resetSelfLearningPlayingData, meaning no resource is selected yet.
     */
    private int sourceId;
    private int resOrder;       //表示当前课堂第几个资源（多个视频、课件等）
    private int pageNumber;     //表示当前资源第几页

    /**
     * Resource index to return to when paging backward past page 1. Set when paging forward off a
     * resource's last page or by switchSource, and cleared to -1 once pageFilp uses it.
     */
    private int latestResOrder;

    /**
     * Path or URL last loaded into mVideoView; selectView compares against it so the same source
     * is not reloaded, and emptying it forces the next selectView to reload.
     */
    private String mVideoResUrl = "";
    /**
     * Read by the prepared and seek-complete listeners to decide whether to start or pause once
     * the player is ready.
     */
    private boolean mVideoAutoPlayFlag = false;
    private boolean mIsVideoPrepared = false;

    private boolean mTrackIsVideo = false;
    /**
     * True from the track player's onPrepared until the next load or completion; trackPlay waits
     * for it before seeking or starting the same URL.
     */
    private boolean mTrackPrepareFlag = false;
    private boolean mTrackAutoPlayFlag = false;
    private String mTrackPlayUrl = "";
    private boolean mTrackDelayProcessFlag = false;
    private int mTrackSeekPosition;

    private PointDialog mDialog;
    private AudioManager mAudioManager;
    private int mMaxVolume = 0;
    private int mCurrentVolume = 0;
    /**
     * mPrimaryVolume holds the music-stream volume found before setVolume lowered it to a third of
     * the maximum; 0 means there is nothing to restore.
     */
    private int mPrimaryVolume = 0; //原始音量
    private boolean isChangeVolume = false;  //是否改变了音量
    private lsMediaCapture mLSMediaCapture = null;
    /**
     * When true, checkDownloadTask returns early on an empty list, looks for video sources (type
     * 2), and tells the service to download video too.
     */
    private boolean isCache;
    /**
     * Type of the resource last resolved by getResourceUrlMap (1 audio, 2 video, 3 courseware, 5
     * interactive). selectView branches on it, so it reflects the last resolved resource, not the
     * path passed to selectView.
     */
    private int synType;

    /**
     * Lets mVideoView's info listener report buffering. It is cleared after the first buffering
     * end and set again by selectView when a seek or reload starts.
     */
    private boolean isNeedBuffer = true;
    /**
     * Gates volume lowering and the live commands sendQuestion, sendCommand, sendTest,
     * sendStartLive and sendBreak. It is set by setLiveIsOpening, or by setOnlyVideo with true.
     */
    private boolean mLiveIsOpening = false;

    // 获取资源的相对路径和网络地址
    private Map<String, String> getResourceUrlMap(LectureSource lectureSource, int page) {
        String baseResUrl = lectureSource.getPublishurl();
        // Takes the text after the last slash; with no slash, lastIndexOf gives -1 and the whole
        // string is used.
        String baseFileName = baseResUrl.substring(baseResUrl.lastIndexOf("/") + 1);
        String resSubPath = liveId + File.separator + lectureSource.getId() + File.separator + baseFileName;
        synType = lectureSource.getType();

        Map<String, String> resourceMap = new HashMap<>();

        switch (synType) {
            case 1:     // 音频
            case 2:     // 视频
                resourceMap.put("resSubPath", resSubPath);
                if (synType==2){
                    // Video prefers the M3U8 address and uses the publish URL only when the M3U8
                    // one is empty.
                    if (TextUtils.isEmpty(lectureSource.getM3u8Url())) {
                        String path = "";
                        if (lectureSource.getPublishurl().contains(("oss-cn-hangzhou.aliyuncs.com"))){
                            // For the hard-coded storage host, a CDN path from
                            // StringUtils.getCdnPath is cached in saveUrl and saveTime. It is
                            // reused while saveUrl still contains the same object key and less
                            // than 1000*60*30 = 1,800,000 ms (30 minutes) have passed. Both
                            // branches share this one cache entry.
                            if (!saveUrl.contains(StringUtils.getObjectKey(lectureSource.getPublishurl())) ||( System.currentTimeMillis() - saveTime >= 1000*60*30  ))
                            {
                                path = StringUtils.getCdnPath(lectureSource.getPublishurl());
                                saveUrl =path;
                                saveTime =System.currentTimeMillis();
                            }else{
                                path = saveUrl;
                            }
                        }else if(lectureSource.getPublishurl().contains("http://") || lectureSource.getPublishurl().contains("https://")){
                            path = lectureSource.getPublishurl();
                        }else {
                            path = MyApplication.getInstance().getConfig().downloadUrl + lectureSource.getPublishurl();
                        }
                        resourceMap.put("resUrl", path);
                    }else{
                        String path;
                        if (lectureSource.getM3u8Url().contains(("oss-cn-hangzhou.aliyuncs.com"))){
                            if (!saveUrl.contains(StringUtils.getObjectKey(lectureSource.getM3u8Url())) ||( System.currentTimeMillis() - saveTime >= 1000*60*30  ))
                            {
                                path = StringUtils.getCdnPath(lectureSource.getM3u8Url());
                                saveUrl = path;
                                saveTime =System.currentTimeMillis();
                            }else{
                                path = saveUrl;
                            }
                            Log.i("ccc","m3uburl:"+path);
                        }else if(lectureSource.getM3u8Url().contains("http://") || lectureSource.getM3u8Url().contains("https://")){
                            path = lectureSource.getM3u8Url();
                        }else {
                            path = MyApplication.getInstance().getConfig().downloadUrl + lectureSource.getM3u8Url();
                        }
                        resourceMap.put("resUrl", path);
                    }
                }else{
                    // Audio gets an empty resUrl and so has only its local path.
                    resourceMap.put("resUrl", "");
                }
                break;
            case 3:     // 课件
            case 5:     // 互动资源
                // Each courseware page is stored as its own file: the file name is replaced by the
                // page number plus the original suffix. Example: a publish URL ending in deck.pdf,
                // page 3, gives 12/7/3.pdf. The publish URL needs a dot, since lastIndexOf's -1
                // would make substring throw.
                String resSuffix = baseResUrl.substring(baseResUrl.lastIndexOf("."));
                String resSubPathWithoutSuffix = resSubPath.substring(0, resSubPath.lastIndexOf("/"));
                resourceMap.put("resSubPath", resSubPathWithoutSuffix + File.separator + page + resSuffix);
                resourceMap.put("resUrl", "");
                break;
            // Unknown types get empty strings, so callers build a path that ends at the source
            // folder itself.
            default:
                resourceMap.put("resSubPath", "");
                resourceMap.put("resUrl", "");
                break;
        }

        return resourceMap;
    }

    /**
     * Wires the track player's callbacks to the given Handler; it does nothing until
     * setMyVideoView supplies mTrackVideoView.
     */
    private void initMyListener(final Handler handler)
    {
        if (mTrackVideoView == null)
        {
            return;
        }
        mTrackVideoView.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer neLivePlayer) {
                Log.e("mjnSLA_XYF","syn  ...onPrepared");
                // Marks the track ready, so trackPlay may seek and start it directly when asked
                // for the same URL again.
                mTrackPrepareFlag = true;
                //或者前一个文件还在缓存，等前一个文件缓存完成后才设置新的播放任务，这里做延迟处理
                if (mTrackDelayProcessFlag)
                {
                    mTrackDelayProcessFlag = false;
                    neLivePlayer.seekTo(mTrackSeekPosition);
                    if (mTrackAutoPlayFlag)
                    {
                        neLivePlayer.start();
                    } else {
                        neLivePlayer.pause();
                    }
                    Log.e(TAG,".......onPrepared.. xxxxxxxxxxxx");
                    return;
                }

                // On autoplay, remote sources only report buffering end with tag 2 and are not
                // started here. Local files seek when a position is pending and start at once.
                if (mTrackAutoPlayFlag) {
                    if (mTrackPlayUrl.contains("http://") || mTrackPlayUrl.contains("https://") || mTrackPlayUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                        PlayerMsgUtil.sendBufferingMsg(handler, MESSAGE_BUFFERING_END, 2);
                    }else{
                        if (mTrackSeekPosition > 0) {
                            neLivePlayer.seekTo(mTrackSeekPosition);
                        }
                        neLivePlayer.start();
                    }
                }
            }
        });

        mTrackVideoView.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer neLivePlayer, int what, int extra) {
                Log.e("mjnSLA_XYF","syn  .audio..onError what: "+what+"  extra:"+extra);
                // An error with what -38 before the first prepare is ignored and the player is
                // left as it is. Any other error stops and resets the player, clears the pending
                // seek, autoplay and URL, and reports AUDIO_PLAY_ERROR with the what code.
                if (what == -38 && !mTrackPrepareFlag)
                {
                    return false;
                }
                if (neLivePlayer.isPlaying())
                {
                    neLivePlayer.stop();
                }
                neLivePlayer.reset();
                mTrackSeekPosition = 0;
                mTrackAutoPlayFlag = false;
                // Emptying the URL makes the next trackPlay load the source again instead of
                // taking the same-URL branch.
                mTrackPlayUrl = "";
                PlayerMsgUtil.sendPlayErrorMsg(handler, MESSAGE_PLAY_ERROR, AUDIO_PLAY_ERROR, what);
                return false;
            }
        });

        mTrackVideoView.setOnInfoListener(new NELivePlayer.OnInfoListener() {
            @Override
            public boolean onInfo(NELivePlayer neLivePlayer, int what, int i1) {
                if (what == MEDIA_INFO_BUFFERING_START) {
                    Log.e(TAG, "onInfo: MEDIAPLAYER_BUFFERING_START");
                    PlayerMsgUtil.sendBufferingMsg(handler, MESSAGE_BUFFERING_START, 2);
                } else if (what == MEDIA_INFO_BUFFERING_END) {
                    Log.e(TAG, "onInfo: MEDIAPLAYER_BUFFERING_END");
                    // Pauses the track when buffering ends and reports the end with tag 2.
                    neLivePlayer.pause();
                    PlayerMsgUtil.sendBufferingMsg(handler, MESSAGE_BUFFERING_END, 2);
                }
                return false;
            }
        });

        mTrackVideoView.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer neLivePlayer) {
                // Clearing the URL and the ready flag on completion makes a later trackPlay of the
                // same source reload it.
                mTrackVideoView.stopPlayback();
                mTrackPlayUrl = "";
                mTrackPrepareFlag = false;
            }
        });
    }

    /**
     * Attaches the main video view's callbacks. They read mVideoAutoPlayFlag, mVideoResUrl and
     * isNeedBuffer, which selectView sets before it loads a source.
     */
    private void initVideoViewListener(final Handler handler) {
        if (mVideoView == null) {
            return;
        }
        //准备完成监听
        mVideoView.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer neLivePlayer) {
                Log.e(TAG,"  ....videoView..onPrepared");
                if (mVideoAutoPlayFlag) {
                    // Remote sources first report buffering end, which closes the buffering start
                    // that selectView sent before loading, then start. Local files instead lower
                    // the music volume while live is open, then start.
                    if (mVideoResUrl.contains("http://") || mVideoResUrl.contains("https://") || mVideoResUrl.contains("oss-cn-hangzhou.aliyuncs.com")){
                        PlayerMsgUtil.sendBufferingMsg(handler, MESSAGE_BUFFERING_END, 1);
                        neLivePlayer.start();
                    }else {
                        if (mLiveIsOpening)
                        {
                            setVolume();
                        }
                        neLivePlayer.start();
                    }
                }
            }
        });

        //设置错误监听
        mVideoView.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer neLivePlayer, int what, int i1) {
                Log.e(TAG,"  ..video.onError");
                if (neLivePlayer.isPlaying())
                {
                    neLivePlayer.stop();
                }
                neLivePlayer.reset();
                // Emptying mVideoResUrl forces the next selectView to reload rather than seek
                // within the failed source.
                mVideoResUrl = "";
                mVideoAutoPlayFlag = false;

                PlayerMsgUtil.sendPlayErrorMsg(handler, MESSAGE_PLAY_ERROR, VIDEO_PLAY_ERROR, what);

                return false;
            }
        });

        //播放缓存监听
        mVideoView.setOnInfoListener(new NELivePlayer.OnInfoListener() {
            @Override
            public boolean onInfo(NELivePlayer neLivePlayer, int what, int i1) {
                Log.e(TAG,"videoView onInfo what "+what);
                // After the first buffering end following a load, further info events are ignored
                // until selectView sets isNeedBuffer again.
                if (!isNeedBuffer)return false;
                if (what == MEDIA_INFO_BUFFERING_START) {
                    Log.e(TAG,"videoView onInfo: MEDIAPLAYER_BUFFERING_START");
                    PlayerMsgUtil.sendBufferingMsg(handler, MESSAGE_BUFFERING_START, 1);
                } else if (what == MEDIA_INFO_BUFFERING_END) {
                    // Video is paused when buffering ends, and the end is reported with tag 1.
                    mVideoView.pause();
                    Log.e(TAG,"videoView onInfo: MEDIAPLAYER_BUFFERING_END");
                    PlayerMsgUtil.sendBufferingMsg(handler, MESSAGE_BUFFERING_END, 1);
                    isNeedBuffer = false;
                }
                return false;
            }
        });

        mVideoView.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer neLivePlayer) {
                // Stops playback but keeps mVideoResUrl, so a later selectView of the same source
                // takes the same-source branch.
                mVideoView.stopPlayback();
            }
        });

        mVideoView.setOnSeekCompleteListener(new NELivePlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(NELivePlayer neLivePlayer) {
                // After a seek, playback resumes only if autoplay was requested; otherwise the
                // player is held paused at the new position.
                if (mVideoAutoPlayFlag) {
                    if(!neLivePlayer.isPlaying()){
                        Log.d("eee","neLivePlayer.start()");
                        neLivePlayer.start();
                    }
                }else{
                    neLivePlayer.pause();
                }
            }
        });
    }

    //还原音量
    private void restoreVolume() {
        isChangeVolume = false;
        if (mAudioManager == null)
        {
            return;
        }
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mPrimaryVolume > 0) {
            if (mCurrentVolume == mMaxVolume/3) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mPrimaryVolume,0);
            }
            mPrimaryVolume = 0;
        }
    }

    /**
     * Builds new options on each call; selectView uses them so a failed page load shows the
     * download-fail icon and EXIF orientation is honored.
     */
    public static DisplayImageOptions setFailImage(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.image_download_fail_icon)
                .considerExifParams(true)
                .build();
        return options;
    }

    /**
     * 设置音量
     */
    private void setVolume()
    {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mCurrentVolume > (mMaxVolume / 3)) {
            mPrimaryVolume = mCurrentVolume;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mMaxVolume/3,0);
            ToastUtil.showToast(mContext,"为了提升录制质量，视频音量自动降低，视频录制完成后自动恢复");
            isChangeVolume = true;
        }
    }

    @Override
    protected void checkDownloadTask() {
        boolean needDownload = true;
        boolean hasVortex = false;
        if (isCache){
            if (mSourceList == null || mSourceList.size() == 0) {
                return;
            }
            for (int i = 0; i < mSourceList.size(); i++) {
                if (mSourceList.get(i).getType() == 2){
                    hasVortex = true;
                }
            }
        }
        Log.i("bbb","isDownloadTaskExist:" + mDownloadService.isDownloadTaskExist(Integer.valueOf(liveId)) +
                "updateCheck:" +  !mDownloadService.updateCheck(Integer.valueOf(liveId),mSourceList));
        if (mDownloadService.isDownloadTaskExist(Integer.valueOf(liveId))
                && !mDownloadService.updateCheck(Integer.valueOf(liveId),mSourceList) && !hasVortex)// 已存在并无需更新
        {
            needDownload = false;
        } else if (isCache && hasVortex && mDownloadService.isDownloadTaskExist(Integer.valueOf(liveId))
                && !mDownloadService.updateCheck(Integer.valueOf(liveId),mSourceList)){
            needDownload = false;
        }

        if (!needDownload)
        {
            mDownloadService.setLectureCurrentRes(Integer.valueOf(liveId), sourceId, pageNumber);
        }
        else
        {
            // The video flag is set on the service before each new task, so outside cache mode
            // tasks are added with video download off.
            if (isCache) {
                mDownloadService.setDownloadVideo(true);
            }else{
                mDownloadService.setDownloadVideo(false);
            }
            mDownloadService.addDownloadTask(Integer.valueOf(liveId), mSourceList, sourceId, pageNumber);
        }

        // Set to 2 after each check that gets this far; selectView and trackPlay set it to 1
        // instead when the service is not bound and this cannot run.
        mRecheckDownloadTaskFlag = 2;
    }

    /**
     * Must run before setView, which registers a receiver on mActivity, and before
     * setSendParameter, which hands mContext to ChatPresenter. It also starts binding the download
     * service.
     */
    public void setContext(Context context,Activity activity) {
        this.mContext = context;
        this.mActivity = activity;
        bindResDownloadService(mContext);
    }

    /**
     * 设置只播放视频
     *
     * @param isVideo
     */
    public void setOnlyVideo(NEVideoView videoView,boolean isVideo) {
        this.mVideoNevv = videoView;
        this.mIsVideo = isVideo;
        if (mIsVideo){
            mLiveIsOpening = true;
        }
    }

    /**
     * 获取播放模式，是否为常规课堂
     *
     * @return
     */
    public boolean getPlayMode() {
        return mIsteacher;
    }

    /**
     * When true, selectView sends a resource command on each switch, and getLectureResourceUrl
     * records the page on the source as its latest page.
     */
    public void setPlayMode(boolean isTeacher) {
        this.mIsteacher = isTeacher;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public int getSourceId() {
        return this.sourceId;
    }

    public int getResOrder() {
        return this.resOrder;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public long getmStartTime(){
        return  mStartTime;
    }

    /**
     * 设置播放的view
     *
     * @param audioView 语音播放view
     * @param videoView 视频播放view
     */
    public void setView(ImageView audioView, MyVideoView videoView) {
        // Passes no Handler, so the video listeners and doReceivePhone get null to post to.
        setView(audioView, videoView,null);
    }

    /**
     * Hides the previously set video view, swaps in the new views and listeners, and registers the
     * phone-state receiver; each call registers the same receiver again.
     */
    public void setView(ImageView audioView, MyVideoView videoView, Handler handler) {
        if (mVideoView != null) {
            mVideoView.setVisibility(View.GONE);
        }
        mImageView = audioView;
        mVideoView = videoView;
        mHandler = handler;
        initVideoViewListener(handler);

        registerIt();
    }

    /**
     * Must be called before trackPlay, which uses mTrackVideoView without a null check.
     */
    public void setMyVideoView(MyVideoView videoView,Handler handler){
        mTrackVideoView = videoView;
        initMyListener(handler);
    }

    public void  setMyVideoViewSpeed(float multiple){
        // Needs setView first, since mVideoView is used without a null check.
        mVideoView.setPlayMultiple(multiple);
    }

    /**
     * 设置发送参数
     *
     * @param userId
     * @param nickName
     * @param loginId
     */
    public void setSendParameter(String userId, String nickName, String loginId) {
        this.mLoginUserId = userId;
        this.mLoginNickName = nickName;
        this.mUseId = loginId;
        if (chatPresenter == null) {
            chatPresenter = new ChatPresenter(mContext, mUseId, mLoginUserId, mLoginNickName);
        }
    }

    /**
     * 根据资源资源路径展示
     *
     * @param resPath
     */
    public void selectView(String resPath)
    {
        // Shows from position 0 with autoplay and no forced download check, with no resUrl and no
        // Handler.
        selectView(resPath, 0, true,false);
    }

    public void selectView(String resPath, int seekPos, boolean autoPlay,boolean forceCheck){
        selectView(resPath,null,seekPos,autoPlay,forceCheck,null);
    }

    /**
     * 根据资源资源路径展示
     *
     * @param resSubPath 资源相对路径
     * @param seekPos 视频播放进度
     * @param autoPlay 自动播放
     * @param handler 播放卡顿处理
     */
    private String saveUrl = "";
    /**
     * saveUrl and saveTime form the single cached CDN path used by getResourceUrlMap. saveTime
     * starts at 0, so the time test forces a fresh path the first time.
     */
    private long saveTime = 0L;
    /**
     * Shows the resource at resSubPath: video goes to mVideoView, with a local file preferred over
     * resUrl; audio, courseware and interactive pages go into mImageView. The branch is chosen by
     * synType, from the last getResourceUrlMap call. The object lock keeps concurrent calls from
     * interleaving view and player changes.
     */
    public void selectView(String resSubPath,String resUrl, int seekPos, boolean autoPlay,boolean forceCheck,Handler handler) {
        synchronized (this) {
            // Video-only mode ignores the path and sends the current resource command in teacher
            // mode.
            if (mIsVideo){
                if (!mVideoNevv.isPlaying()){
                    mVideoNevv.start();
                }
                mVideoNevv.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.GONE);
                mVideoView.setVisibility(View.GONE);
                if (mIsteacher) {
                    sendCommand(resOrder, pageNumber);
                }
                return;
            }else {
                // A null path broadcasts RESOURCE_PATH_NO_EXIST and leaves whichever view is
                // visible; the image view is shown only when neither is.
                if (null == resSubPath) {
                    Intent intent = new Intent();
                    intent.setAction(Constants.RESOURCE_PATH_NO_EXIST);
                    mContext.sendBroadcast(intent);

                    if (mVideoView.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    if (mImageView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    mImageView.setVisibility(View.VISIBLE);
                    return;
                }

                // The local copy lives under the downloads dir in a source folder, at the relative
                // path built by getResourceUrlMap.
                String resPath = AppDirsUtil.getDownloadsDir() + File.separator + "source" +
                        File.separator + resSubPath;
                boolean srcExist = new File(resPath).exists();
                // 在指定路径没有找到资源，则交由下载服务管理
                if (!srcExist || forceCheck) {
                    // Non-video types announce buffering with tag 1 while their file is missing or
                    // being checked.
                    if (synType == 1 || synType == 5 || synType == 3) {
                        PlayerMsgUtil.sendBufferingMsg(handler, MESSAGE_BUFFERING_START, 1);
                    }
                    // Broadcasts RESOURCE_NO_EXIST and runs the download check now if the service
                    // is bound, or sets the recheck flag to 1 otherwise.
                    Log.e(TAG," file is not exists " + resPath);
                    Intent intent = new Intent();
                    intent.setAction(Constants.RESOURCE_NO_EXIST);
                    mContext.sendBroadcast(intent);

                    if (mDownloadServiceBind && mDownloadService != null) {
                        checkDownloadTask();
                    } else {
                        mRecheckDownloadTaskFlag = 1;
                    }
                    // Audio, courseware and interactive pages can only be shown from a local file,
                    // so they stop here, even when forceCheck ran on an existing file.
                    if (synType == 1 || synType == 5 || synType == 3) {
                        return;
                    }
                    // Video goes on only if the file exists (the forceCheck case) or a resUrl can
                    // be streamed.
                    if (synType == 2 && !srcExist && (resUrl == null || resUrl.isEmpty())) {
                        return;
                    }
                }
                // With forceCheck on an existing video file, both RESOURCE_NO_EXIST and
                // RESOURCE_EXIST are broadcast.
                if (srcExist) {
                    Intent intent = new Intent();
                    intent.setAction(Constants.RESOURCE_EXIST);
                    mContext.sendBroadcast(intent);
                }

                if (synType == 2) { // 播放视频
                    mImageView.clearAnimation();
                    mImageView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    // Without a local file the stream address replaces the path.
                    if (!srcExist){
                        resPath = resUrl;
                        Log.e(TAG,"3 "+resPath);
                    }

                    Log.e(TAG,"1 "+mVideoResUrl);
                    Log.e(TAG,"2 "+resPath);
                    // Reloads only when both the full string and its StringUtils.getOssBucketUrl
                    // form differ from the loaded one, so addresses sharing that form count as the
                    // same source. Otherwise the same-source branch only seeks, reloads or pauses.
                    if (!resPath.equals(mVideoResUrl)&&!StringUtils.getOssBucketUrl(resPath).equals(StringUtils.getOssBucketUrl(mVideoResUrl))) {//不切换相同url
                        // Stopping a playing video also restores any volume lowered for live
                        // before the new source loads.
                        if (mVideoView.isPlaying()) {
                            mVideoView.stopPlayback();
                            if (mLiveIsOpening)
                            {
                                restoreVolume();
                            }
                        }
                        mVideoResUrl = resPath;
                        mVideoAutoPlayFlag = autoPlay;
                        Log.e(TAG,"videopath "+resPath);
                        // Buffering is announced only for streamed sources with autoplay; the
                        // prepared listener reports its end.
                        if (!srcExist && autoPlay){
                            PlayerMsgUtil.sendBufferingMsg(handler, MESSAGE_BUFFERING_START, 1);
                        }
                        mVideoView.setVideoURI(Uri.parse(resPath));
                        // A positive seek turns buffering reports back on, so the next buffering
                        // end pauses the video and is reported.
                        if (seekPos > 0) {
                            mVideoView.seekTo(seekPos);
                            isNeedBuffer = true;
                        }
                    } else {
                        Log.e(TAG,".videoview.seekpos " + seekPos + "  curPos:" + mVideoView.getCurrentPosition());
                        Log.e(TAG,"dur:"+mVideoView.getDuration());
                        // Same source: reloads only when the requested position differs from the
                        // current one, seeking only for positions of 600 or more. Example: at 1200
                        // and asked for 1200, nothing reloads; asked for 300, the source reloads
                        // from the start without a seek.
                        if (seekPos != mVideoView.getCurrentPosition())
                        {
                            if (seekPos<600){
                                mVideoView.setVideoURI(Uri.parse(resPath));
                            }else{
                                mVideoView.setVideoURI(Uri.parse(resPath));
                                mVideoView.seekTo(seekPos);
                            }
                            mVideoView.requestFocus();

                            // Turns buffering reports back on when the position reads 0 right
                            // after the reload.
                            if (mVideoView.getCurrentPosition() == 0)
                            {
                                isNeedBuffer = true;
                            }
                        }

                        // With autoplay this branch only lowers the volume while live is open and
                        // does not call start; after a reload, the prepared or seek-complete
                        // listener starts playback from mVideoAutoPlayFlag.
                        if (autoPlay) {
                            if (!mVideoView.isPlaying()){
                                Log.e(TAG, ".videoview.call start..url is same as " + resPath);
                                if (mLiveIsOpening)
                                {
                                    setVolume();
                                }
                            }else {
                                if (mLiveIsOpening)
                                {
                                    setVolume();
                                }
                            }
                        } else {
                            mVideoView.pause();
                            Log.e(TAG, ".videoview.pause video play ");
                        }
                        // The listeners read this flag when the reload prepares or a seek
                        // completes.
                        mVideoAutoPlayFlag = autoPlay;
                    }
                    mVideoView.requestFocus();
                    Log.i(TAG,"dur:"+mVideoView.getDuration());
                    // In teacher mode each shown video also records and sends a resource command;
                    // sendCommand skips one equal to the last stored command.
                    if (mIsteacher) {
                        sendCommand(resOrder, pageNumber);
                    }
                }
                else if (synType == 3 || synType == 5 || synType == 1) {  // 播放语音 和 课件以及互动资源
                    // A playing video is stopped and its URL cleared so that returning to it
                    // reloads, and the volume change for live is undone.
                    if (mVideoView.isPlaying()) {
                        Log.e(TAG,"set mVideoResUrl to empty");
                        mVideoResUrl = "";
                        mVideoAutoPlayFlag = false;
                        mVideoView.stopPlayback();
                        if (mLiveIsOpening)
                        {
                            restoreVolume();
                        }
                    }
                    mVideoView.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    if (mIsteacher) {
                        sendCommand(resOrder, pageNumber);
                    }
                    // Loads the local file into mImageView through ImageLoader with the fail-icon
                    // options.
                    ImageLoader.getInstance().displayImage("file://" + resPath, mImageView,setFailImage());
                } else {
                    // Any other type is only logged.
                    Log.e("mjn selectView",String.valueOf(synType));
                }
            }
        }
    }


    /**
     * Makes the next prepare or seek completion of mVideoView pause instead of play.
     */
    public void resetVideoViewAutoPlayFlag()
    {
        mVideoAutoPlayFlag = false;
    }

    //发送互动内容
    public void sendQuestion(String questionContent) {
        if (TextUtils.isEmpty(questionContent) || !mLiveIsOpening) {
            return;
        }

        mLivingCmd.setType(ScriptCommandType.TYPE_QUESTION);
        mLivingCmd.setContent(questionContent);
        CommandDao.getInstance().addCommand(Integer.valueOf(lectureId), System.currentTimeMillis(), ScriptCommandType.TYPE_QUESTION, questionContent);
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(402,
                    questionContent, null == mLSMediaCapture ? 0 : mLSMediaCapture.currentStreamTimestamp(), TimeUtils.get_time_current_time()));
        }
    }

    //发送命令
    public void sendCommand(int mResOrder, int mPageNumber) {
        if (!mLiveIsOpening) {
            return;
        }
        String content = (mResOrder + 1) + "@" + mPageNumber;
        mLivingCmd.setType(ScriptCommandType.TYPE_RESOURCE);
        mLivingCmd.setContent(content);
        String lastCmd = CommandDao.getInstance().getLastCommand(Integer.parseInt(lectureId)).getContent();
        if (lastCmd.equals(content)) {
            return;
        }
        CommandDao.getInstance().addCommand(Integer.valueOf(lectureId), System.currentTimeMillis(), ScriptCommandType.TYPE_RESOURCE, content);
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(401,
                    content, null == mLSMediaCapture ? 0 : mLSMediaCapture.currentStreamTimestamp(), TimeUtils.get_time_current_time()));
        }
    }

    //发送测试指令开始
    public void sendTest(String content) {
        if (!mLiveIsOpening) {
            return;
        }
        String string = String.valueOf(content);
        mLivingCmd.setType(ScriptCommandType.TYPE_TEST);
        mLivingCmd.setContent(string);
        CommandDao.getInstance().addCommand(Integer.valueOf(lectureId), System.currentTimeMillis(), ScriptCommandType.TYPE_TEST, string);
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(406, content, null == mLSMediaCapture ? 0 : mLSMediaCapture.currentStreamTimestamp(), TimeUtils.get_time_current_time()));
        }

    }

    //发送开始直播消息
    public void sendStartLive() {
        if (!mLiveIsOpening) {
            return;
        }
        mStartTime = System.currentTimeMillis();
        if (resOrder != -1 && pageNumber != -1) {
            String content = String.valueOf(resOrder + 1) + "@" + String.valueOf(pageNumber);
            Log.e("sendStartLive",content);
            mLivingCmd.setType(ScriptCommandType.TYPE_RESOURCE);
            mLivingCmd.setContent(content);
            CommandDao.getInstance().addCommand(Integer.valueOf(lectureId), System.currentTimeMillis(), ScriptCommandType.TYPE_RESOURCE, content);
        }

        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(404, "start live", null == mLSMediaCapture ? 0 : mLSMediaCapture.currentStreamTimestamp(), TimeUtils.get_time_current_time()));
        }
    }

    //发送结束直播
    public void sendEndLive() {
        CommandDao.getInstance().addCommand(Integer.valueOf(lectureId), System.currentTimeMillis(), ScriptCommandType.TYPE_END, "");
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(405, null, null == mLSMediaCapture ? 0 : mLSMediaCapture.currentStreamTimestamp(), TimeUtils.get_time_current_time()));
        }
    }

    /**
     * 发送普通文本
     */
    public void sendIMTextMessage(String text) {
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getTextMessage(text));
        }
    }

    /**
     * 退出房间
     */
    public void sendLeaveRoom() {
        // Message 904 carries the capture's stream timestamp when a capture is set, or 0.
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(904, null,
                    null == mLSMediaCapture ? 0 : mLSMediaCapture.currentStreamTimestamp(), TimeUtils.get_time_current_time()));
        }
    }

    /**
     * 关闭语音聊天窗口
     */
    public void sendCloseChat() {
        // This message and the open-chat, like, update-question and enter-room ones always carry 0
        // as stream timestamp, even when a capture is set, and none of them is stored.
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(906,
                    null, 0, TimeUtils.get_time_current_time()));
        }
    }

    /**
     * 打开语音聊天窗口
     */
    public void sendOpenChat() {
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(905,
                    null, 0, TimeUtils.get_time_current_time()));
        }
    }

    /**
     * 达到一定点赞数，发送特定的点赞消息
     */
    public void sendLikeMsg() {
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(1000,
                    null, 0, TimeUtils.get_time_current_time()));
        }
    }

    /**
     * 通知更新问答列表
     */
    public void sendUpdateQuestion() {
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(403,
                    null, 0, TimeUtils.get_time_current_time()));
        }
    }


    //在线进入房间
    public void sendEnterRoom() {
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(907,
                    null, 0, TimeUtils.get_time_current_time()));
        }
    }

    /**
     * 切换资源，显示该资源上次播放的页码
     *
     * @param resOrder
     * @return 画板显示的资源相对路径
     */
    public String switchSource(int resOrder) {
        latestResOrder = this.resOrder;
        this.resOrder = resOrder;
        return pageFilp(0);
    }

    /**
     * 获取资源相对路径
     *
     * @param resOrder
     * @param pageNumber
     * @return 资源相对路径
     */
    public Map<String, String> getLectureResourceUrl(int resOrder, int pageNumber) {
        if (mSourceList == null || resOrder < 0 || resOrder >= mSourceList.size()) {
            return null;
        }
        LectureSource lectureSource = mSourceList.get(resOrder);
        sourceId = lectureSource.getId();

        this.resOrder = resOrder;
        this.pageNumber = pageNumber;
        if (mIsteacher) {
            lectureSource.setLastestPage(pageNumber);
        }

        return getResourceUrlMap(lectureSource, pageNumber);
    }

    /**
     * 获取资源相对路径
     *
     * @param sourceId 　课堂内资源编号
     * @param pageNumber
     * @return 资源相对路径
     */
    public Map<String, String> getLectureResourceUrlEx(int sourceId, int pageNumber) {
        if (mSourceList == null) {
            return null;
        }
        LectureSource lectureSource = null;
        int index = 0;
        for (int i = 0; i < mSourceList.size(); i++) {
            LectureSource tempSource = mSourceList.get(i);
            if (tempSource.getId() == sourceId) {
                lectureSource = tempSource;
                index = i;
                break;
            }
        }

        if (lectureSource == null) {
            return null;
        }
        this.sourceId = lectureSource.getId();
        this.resOrder = index;
        this.pageNumber = pageNumber;
        return getResourceUrlMap(lectureSource, pageNumber);
    }

    /**
     * 资源包课件课程翻页
     * -1表示右滑，上一页
     * 1表示左滑，下一页
     * 0表示路由跳转，回到资源上次播放页码
     * 获取虚拟课程当前播放的资源路径
     *
     * @return
     */
    public String pageFilp(int flipStatus) {
        if (mSourceList == null) {
            return null;
        }

        int resourceSize = mSourceList.size();
        LectureSource lectureSource;
        switch (flipStatus) {
            case -1:
                // Backward at the first resource, or before any (-1): steps back a page if it can.
                // Otherwise it jumps to latestResOrder at that resource's latest page, or stays at
                // resource 0, page 1.
                if (resOrder <= 0) {  //先右滑到第一个之后在再右滑下一个了
                    lectureSource = mSourceList.get(0);
                    if (pageNumber > 1) {
                        resOrder = 0;
                        pageNumber--;
                    } else {
                        if (latestResOrder == -1) {
                            resOrder = 0;
                            pageNumber = 1;
                        } else {
                            resOrder = latestResOrder;
                            latestResOrder = -1;
                            pageNumber = mSourceList.get(resOrder).getLatestPage();
                            if (pageNumber == -1) {
                                pageNumber = 1;
                            }
                        }
                    }
                    break;
                }

                // Backward inside the list: at page 1 it goes to the previous resource at its
                // latest page, or at its getPage value when none is recorded. When latestResOrder
                // is set it jumps there instead and clears it. Example: resource 3 page 1, no
                // latestResOrder, resource 2 with getPage 8 and no latest page gives resource 2,
                // page 8.
                if (pageNumber > 1) {
                    pageNumber--;
                } else {
                    if (latestResOrder == -1) {
                        resOrder -= 1;
                        lectureSource = mSourceList.get(resOrder);
                        if (lectureSource.getLatestPage() != -1) {
                            pageNumber = lectureSource.getLatestPage();
                        } else {
                            pageNumber = lectureSource.getPage();
                        }

                    } else {
                        resOrder = latestResOrder;
                        latestResOrder = -1;
                        pageNumber = mSourceList.get(resOrder).getLatestPage();
                        if (pageNumber == -1) {
                            pageNumber = 1;
                        }
                    }
                }
                break;
            case 1:
                // Forward at or past the last resource clamps to it and never passes its getPage
                // value. Example: 4 resources, at index 3 page 10 of 10, stays at index 3 page 10.
                if (resOrder >= resourceSize - 1) {
                    lectureSource = mSourceList.get(resourceSize - 1);
                    if (pageNumber < lectureSource.getPage()) {
                        pageNumber++;
                    } else {
                        pageNumber = lectureSource.getPage();
                    }
                    resOrder = resourceSize - 1;
                } else {
                    // Forward elsewhere: next page, or after the last page the next resource's
                    // page 1, keeping the one just left in latestResOrder. Example: index 1 page 5
                    // of 5 becomes index 2 page 1 with latestResOrder 1.
                    lectureSource = mSourceList.get(resOrder);
                    if (pageNumber < lectureSource.getPage()) {
                        pageNumber++;
                    } else {
                        latestResOrder = resOrder;
                        resOrder++;
                        pageNumber = 1;
                    }
                }
                break;
            case 0:
                // Returns to the page recorded for this resource in teacher mode, or page 1 when
                // none is recorded (-1).
                lectureSource = mSourceList.get(resOrder);
                pageNumber = lectureSource.getLatestPage();
                if (pageNumber == -1){
                    pageNumber = 1;
                }
                break;
        }

        // Resolving also commits the new position and, through getResourceUrlMap, updates synType
        // for the next selectView.
        Map<String, String> mapResUrl = getLectureResourceUrl(resOrder, pageNumber);
        if (mapResUrl == null) {
            return null;
        }
        return mapResUrl.get("resSubPath");
    }

    /**
     * 获取当前资源当前页的相对路径
     *
     * @return 资源相对路径
     */
    public String getCurrentResource() {
        // Re-resolves the current position and returns null while no resource is selected
        // (resOrder -1); in teacher mode it records the page again.
        Map<String, String> mapResUrl = getLectureResourceUrl(resOrder, pageNumber);
        if (mapResUrl == null) {
            return null;
        }
        return mapResUrl.get("resSubPath");
    }

    @Override
    public void setmStudentSourceList(List<LectureSource> mStudentSourceList) {
        this.sourceId = -1;
        this.resOrder = -1;
        this.pageNumber = -1;
        this.latestResOrder = -1;
        super.setmStudentSourceList(mStudentSourceList);
    }

    @Override
    public boolean prepareSourceList(List<LectureSource> sourceList) {
        sourceId = -1;
        resOrder = -1;
        pageNumber = -1;
        latestResOrder = -1;
        return super.prepareSourceList(sourceList);
    }

    /**
     * Returns the shared mLivingCmd itself, so later sends change what the caller holds.
     */
    public Command getLastCommand() {
        return mLivingCmd;
    }

    //录制结束发送结束标志
    public void recordTestEndCmd() {
        // Stores the current resource command with no live check and sends nothing; a reset
        // position (-1) stores nothing.
        if (resOrder != -1 && pageNumber != -1) {
            String content = String.valueOf(resOrder + 1) + "@" + String.valueOf(pageNumber);
            mLivingCmd.setType(ScriptCommandType.TYPE_RESOURCE);
            mLivingCmd.setContent(content);
            CommandDao.getInstance().addCommand(Integer.valueOf(lectureId), System.currentTimeMillis(), ScriptCommandType.TYPE_RESOURCE, content);
        }
    }

    //录制结束保存最后一条命令式暂停类型
    public void recordLivingPauseCmd() {
        // Stores a PAUSED command with no live check; sendBreak calls this before sending message
        // 407.
        CommandDao.getInstance().addCommand(Integer.valueOf(lectureId), System.currentTimeMillis(), ScriptCommandType.TYPE_PAUSED, "PAUSED");
        CommandDao.getInstance().getLectureCommands(Integer.valueOf(lectureId));
    }

    //发送休息指令
    public void sendBreak() {
        if (!mLiveIsOpening) {
            return;
        }
        recordLivingPauseCmd();
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(407,
                    null, null == mLSMediaCapture ? 0 : mLSMediaCapture.currentStreamTimestamp(), TimeUtils.get_time_current_time()));
        }
    }

    //发送休息结束指令
    public void sendBreakEnd() {
        // Not gated on mLiveIsOpening: it stores the current resource command again after the
        // pause command, then sends message 408.
        if (resOrder != -1 && pageNumber != -1) {
            String content = String.valueOf(resOrder + 1) + "@" + String.valueOf(pageNumber);
            mLivingCmd.setType(ScriptCommandType.TYPE_RESOURCE);
            mLivingCmd.setContent(content);
            CommandDao.getInstance().addCommand(Integer.valueOf(lectureId), System.currentTimeMillis(), ScriptCommandType.TYPE_RESOURCE, content);
        }
        if (chatPresenter != null) {
            chatPresenter.sendMessage(IMUtils.getCustomMessage(408,
                    null, null == mLSMediaCapture ? 0 : mLSMediaCapture.currentStreamTimestamp(), TimeUtils.get_time_current_time()));
        }
    }

    /**
     * Supplies the capture whose currentStreamTimestamp stamps the live messages; until it is set
     * they carry 0.
     */
    public void setLSMediaCapture(lsMediaCapture mlsMediaCapture) {
        this.mLSMediaCapture = mlsMediaCapture;
    }

    @Override
    public void setIsCache(boolean isCache) {
        this.isCache = isCache;
    }

    public void setLiveIsOpening(boolean isOpening)
    {
        mLiveIsOpening = isOpening;
    }

    PointDialog.OnClickListener mOnClickListener = new PointDialog.OnClickListener() {
        @Override
        public void onOkClick() {
            // Finishes the Activity stored by setContext when OK is pressed; cancel does nothing.
            mActivity.finish();
        }

        @Override
        public void onCancelClick() {

        }
    };

    public void showUpdateDialog() {
        // Does nothing while mDialog is null.
        if (mDialog != null) {
            mDialog.showDialog();
        }
    }

    /**
     * Plays resSubPath on the separate track player, preferring the local file over resUrl. For
     * the same URL it waits for prepare, or seeks and starts or pauses directly. For a new URL it
     * stops the old one, loads the new one and leaves the start to onPrepared. When the file is
     * missing, resUrl must not be null, since equals is called on it.
     */
    public void trackPlay(String resSubPath,String resUrl,int seekPos,boolean autoPlay,boolean forceCheck,Handler handler)
    {
        String resPath = AppDirsUtil.getDownloadsDir() + File.separator + "source" +
                File.separator + resSubPath;
        boolean srcExist = new File(resPath).exists();
        // A missing file or forceCheck runs the download check, or sets the recheck flag to 1
        // until the service binds, but playback still goes on from resUrl.
        if (!srcExist || forceCheck) {
            Log.e(TAG," file is not exists " + resPath);
            if (mDownloadServiceBind && mDownloadService != null) {
                checkDownloadTask();
            }else
            {
                mRecheckDownloadTaskFlag = 1;
            }
        }
        if (mTrackIsVideo) {
            mImageView.clearAnimation();
            mImageView.setVisibility(View.GONE);

            mTrackVideoView.setVisibility(View.VISIBLE);
        }
        if (srcExist) {
            resUrl = resPath;
        }

        Log.e(TAG,"1 "+mTrackPlayUrl);
        Log.e(TAG,"2 "+resUrl);

        if (resUrl.equals(mTrackPlayUrl)) {//不切换相同url
            Log.e(TAG,".videoview.seekpos " + seekPos + "  curPos:" + mTrackVideoView.getCurrentPosition());
            // Before this URL's first prepare completes, only buffering is reported with tag 2;
            // onPrepared handles the start.
            if (!mTrackPrepareFlag)
            {
                PlayerMsgUtil.sendBufferingMsg(handler, MESSAGE_BUFFERING_START, 2);
                return;
            }

            // Same seek, start or pause rule as selectView's same-source path, applied directly
            // because the player is already prepared.
            if (seekPos != mTrackVideoView.getCurrentPosition())
            {
                mTrackVideoView.seekTo(seekPos);
            }
            if (autoPlay) {
                if (!mTrackVideoView.isPlaying()) {
                    Log.e(TAG, ".videoview.call start..url is same as " + resUrl);
                    mTrackVideoView.start();
                }
            } else {
                mTrackVideoView.pause();
                Log.e(TAG, ".videoview.pause video play ");
            }
            mTrackAutoPlayFlag = autoPlay;
        } else {
            if (mTrackVideoView.isPlaying()) {
                mTrackVideoView.stopPlayback();
            }
            mTrackPlayUrl = resUrl;
            mTrackAutoPlayFlag = autoPlay;
            Log.e(TAG,"videopath "+resUrl);
            if (!srcExist && autoPlay){
                PlayerMsgUtil.sendBufferingMsg(handler, MESSAGE_BUFFERING_START, 2);
            }
            mTrackVideoView.setVideoURI(Uri.parse(resUrl));
            // Cleared after loading, so the same-URL branch waits for this source's onPrepared.
            mTrackPrepareFlag = false;
            if (seekPos > 0) {
                mTrackVideoView.seekTo(seekPos);
            }
        }
        // Focus goes to the main video view, not the track view, so mVideoView must already be
        // set.
        mVideoView.requestFocus();
    }

    /**
     * 注册通话状态广播
     */
    public void registerIt() {
        // Needs mActivity from setContext. The filter gets the highest priority, and each call
        // registers the same receiver object again.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(B_PHONE_STATE);
        intentFilter.setPriority(Integer.MAX_VALUE);
        mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only phone-state broadcasts are forwarded to doReceivePhone.
            if (intent.getAction().equals(B_PHONE_STATE)) {
                doReceivePhone(context, intent);
            }
        }
    };

    /**
     * B接听挂断电话操作
     *
     * @param context
     * @param intent
     */
    public void doReceivePhone(Context context, Intent intent) {
        // The call state comes from TelephonyManager, not from the intent, and is posted as
        // MESSAGE_PHONE_STATE to the Handler given to setView; the switch only logs the state and
        // the incoming number.
        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephony.getCallState();
        PlayerMsgUtil.sendPlayPhoneMsg(mHandler, MESSAGE_PHONE_STATE, state);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING://来电状态
                Log.i(TAG, "[Broadcast]等待接电话=" + phoneNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK://通话状态
                Log.i(TAG, "[Broadcast]通话中=" + phoneNumber);
                break;
            case TelephonyManager.CALL_STATE_IDLE://挂断状态
                Log.i(TAG, "[Broadcast]电话挂断=" + phoneNumber);
                break;
            default:
                break;
        }
    }

    public void release() {
        // Undoes setup: restores the volume if it was lowered during live, stops both players,
        // unregisters the receiver and unbinds the download service.
        if (isChangeVolume && mLiveIsOpening)
        {
            restoreVolume();
        }
        if (null != mVideoView)
            mVideoView.stopPlayback();
        if (null != mTrackVideoView)
            mTrackVideoView.stopPlayback();
        try {
            // An exception from unregisterReceiver, such as for a receiver that was never
            // registered, is printed and ignored so the service still gets unbound.
            if (null != mBroadcastReceiver && null != mActivity)
                mActivity.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        unbindResDownloadService(mContext);
    }

    public void suspendCurrentTask() {
        // Acts only while the service is bound; liveId must parse as an integer.
        if (this.mDownloadServiceBind && this.mDownloadService != null) {//暂停当前下载任务
            this.mDownloadService.suspendDownloadTask(Integer.valueOf(this.liveId));
        }
    }

    public void resetSelfLearningPlayingData() {
        // Clears the position, the loaded video URL and the autoplay flag, so the next selectView
        // reloads and a pending prepare does not start playback.
        this.sourceId = -1;
        this.resOrder = -1;
        this.pageNumber = -1;
        this.latestResOrder = -1;
        this.mVideoResUrl = "";
        Log.e(TAG,"set mVideoResUrl to empty");
        this.mVideoAutoPlayFlag = false;
    }

    public void resetVideoViewPlayUrl()
    {
        // Forces the next selectView of the current video to reload instead of taking the
        // same-source branch.
        mVideoResUrl = "";
    }
}
