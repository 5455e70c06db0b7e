package com.zalmeren.eClass.ui.recording;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.RecordSourceAdapter;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CanotSlidingViewpager;
import com.zalmeren.eClass.view.ChoosePopupWindow;
import com.zalmeren.eClass.view.SelectListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordLectureActivity extends BaseActivity implements View.OnClickListener,SearchChoosePopupWindow.SearchChoosePopupWindowListener,
        ChoosePopupWindow.ChoosePopupWindowListener,LectureDownloadController.onLectureDownloadControllerListener,
        DownloadTaskEx.FileDownloadListener,SimpleDownloader.SimpleDownloaderListener{

    private MyHorizontalListView mPictureMhlv;//横向PPT排列
    private TextView mPageTv;//ppt页数
    private TextView mPreviewTv;//预览按钮
    private TextView mNoPreviewTv;//不预览按钮
    private TextView mPreviewStopTv; //停止预览
    private TextView mHideTv;//隐藏按钮
    private LinearLayout mTimerLl;//预览时间布局
    private TextView mTimeTv;//时间字段
    private TextView mStartTv;//加时间轴开始录制
    private TextView mStopTv;//加时间轴停止录制
    private TextView mContinueTv;//加时间轴继续录制
    private TextView mAddAudioTv;//加时间轴附加音频
    private TextView mAgainTv;//加时间轴重录视频
    private TextView mAcrossStartTv;//横向开始录制
    private TextView mAcrossStopTv;//横向停止录制
    private TextView mAcrossGoOnTv;//横向继续录制
    private TextView mAcrossAgainTv;//横向重录视频
    private TextView mAcrossAddAudioTv;//横向附加音频
    private SelectListView mPictureSlv;//竖向PPT排列
    private CanotSlidingViewpager viewPager;
    private ImageView mVideoPlayIv;
    private RelativeLayout mTopBarRl;//顶部布局
    private RelativeLayout mBottomBarRl;//底部布局

    private int selectIndex = 0;
    private RecordSourceAdapter mSourceAdapter;//横向适配器
    private RecordSourceAdapter mVerticalSourceAdapter;//竖向适配器
    private List<View> mViews = new ArrayList<View>();
    private int lastSelectIndex = 0;//上一个选中的
    private boolean isRecordStart = false;//是否已经开始录制
    private boolean isFirstStart = false;//是否第一次录制
    private boolean isNeedGoOnRecord = false;//是否需要隐藏的跳过
    private boolean mIsPause;//判断生命周期是否可以录制
    private boolean mIsPreviewing;//是否正在预览
    private Mp3RecordController mMp3RecordController;
    private long mPreviewStartTime;//预览开始时间
    private Timer mTimer;

    private List<RecordSource> mRecordSources;//课件资源列表
    private List<LectureSource> mSourceList;//后台顺序保存的列表
    private List<SourceInfo> mSourceInfoList;//加时间轴添加的列表
    private int mLiveId;//保存课程的id
    private AudioManager mAudioManager;// 音量控制
    private int mMaxVolume = 0;//获取最大音量
    private int mCurrentVolume = 0;//获取当前音量
    private int mPrimaryVolume = 0;//记录初始音量

    private List<RecordSource> mAllSources;//所有可见的资源，包括加时间轴本地的
    private VideoView videoView;
    private JSONArray mOrderArray = null;
    private boolean isDefaultUserFlag;//是否是默认显示（没有权限加时间轴）
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;//初始竖屏
    private int mRecordNum = -1;//正在录制的资源序号


    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener{
        @Override
        public void onCompletion(MediaPlayer mp) {
            ToastUtil.showToast(RecordLectureActivity.this,"\u89c6\u9891\u64ad\u653e\u5b8c\u6210");
            // Restore the volume lowered by setVolume before releasing the player.
            restoreVolume();
            videoView.stopPlayback();
        }
    }

    private void setSelection(){
        if (selectIndex<0){
            selectIndex = 0;
        } else if (selectIndex>=mRecordSources.size()){
            selectIndex = mRecordSources.size()-1;
        }
        mPictureMhlv.setSelection(selectIndex);
        mPictureSlv.setSelection(selectIndex);
        viewPager.setCurrentItem(selectIndex);
        mPageTv.setText((selectIndex+1)+"/"+mRecordSources.size());
        // The lists, pager and page counter are refreshed first, so a repeated call with an
        // unchanged index still re-syncs them, but the per-page state below is skipped.
        if(selectIndex == lastSelectIndex){
            return;
        }
        if (videoView!=null&&videoView.isPlaying()){
            restoreVolume();
            videoView.stopPlayback();
        }
        RecordSource info = mRecordSources.get(selectIndex);
        // The recorder is stopped when leaving a page while recording is running, or while the
        // lifecycle pause flag is set.
        if(isFirstStart&&isRecordStart||mIsPause){
            mMp3RecordController.stop();
        }
        if (info.isHide()) {//判断是否隐藏
            mHideTv.setText("\u663e\u793a\u8be5\u9875");
            hideCurrent(false);
        } else {
            mHideTv.setText("\u9690\u85cf\u8be5\u9875");
            if (info.isFinish()) {//判断是否录制过,判断是不是循环后继续录过了
                hideCurrent(true);
            } else {
                hideCurrent(false);
            }
        }
        if (info.isFinish()) {//录制过的视频状态
            mAddAudioTv.setVisibility(View.GONE);
            mContinueTv.setVisibility(View.GONE);
            mStopTv.setVisibility(View.GONE);
            if (isFirstStart) {//判断是不是第一次录制视频
                if (info.isHide()) {//该课件已隐藏的重录按钮并且继续录制显示
                    mAgainTv.setVisibility(View.GONE);
                    mContinueTv.setVisibility(View.VISIBLE);
                } else {//录制过的课件可以点击重录
                    mAgainTv.setVisibility(View.VISIBLE);
                }
            } else {//不是第一次录制
                mStartTv.setVisibility(View.GONE);
                mAgainTv.setVisibility(View.VISIBLE);
            }
            if (mIsPreviewing) {//预览状态
                mPreviewStopTv.setVisibility(View.VISIBLE);
                mPreviewTv.setVisibility(View.GONE);
            } else {//判断是否是隐藏的，如果隐藏的则不给预览
                if (info.isHide()) {
                    mPreviewTv.setVisibility(View.GONE);
                    mNoPreviewTv.setVisibility(View.VISIBLE);//隐藏的页不可以预览
                } else {
                    mPreviewTv.setVisibility(View.VISIBLE);//显示的页可以预览
                    mNoPreviewTv.setVisibility(View.GONE);
                }
            }

            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横向添加时间轴按钮显示
                mAcrossStartTv.setVisibility(View.GONE);
                mAcrossStopTv.setVisibility(View.GONE);
                mAcrossGoOnTv.setVisibility(View.GONE);
                mAcrossAgainTv.setVisibility(View.VISIBLE);
                mAcrossAddAudioTv.setVisibility(View.GONE);
            }
        } else {//未录制过的状态
            if (info.isHide()) {
                mAddAudioTv.setVisibility(View.GONE);
            } else {
                mAddAudioTv.setVisibility(View.VISIBLE);
            }
            if (mIsPreviewing) {
                mPreviewStopTv.setVisibility(View.VISIBLE);
                mPreviewTv.setVisibility(View.GONE);
            } else {
                mPreviewTv.setVisibility(View.GONE);
                mNoPreviewTv.setVisibility(View.VISIBLE);
            }
            mAgainTv.setVisibility(View.GONE);
            if (isFirstStart) {//判断是否第一次录制
                if (!isRecordStart) {//录制没开始显示继续
                    mContinueTv.setVisibility(View.VISIBLE);
                    mStopTv.setVisibility(View.GONE);
                } else {
                    mStopTv.setVisibility(View.VISIBLE);//录制中的显示停止
                    mContinueTv.setVisibility(View.GONE);
                }
            } else {
                mStartTv.setVisibility(View.VISIBLE);//未开始录制显示开始
            }
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横向添加时间轴按钮显示
                mAcrossStartTv.setVisibility(View.VISIBLE);
                mAcrossStopTv.setVisibility(View.GONE);
                mAcrossGoOnTv.setVisibility(View.GONE);
                mAcrossAgainTv.setVisibility(View.GONE);
                if (info.isHide()) {
                    mAcrossAddAudioTv.setVisibility(View.GONE);
                } else {
                    mAcrossAddAudioTv.setVisibility(View.VISIBLE);
                }
            }
        }
        // Type 2 marks a video page. videoView is re-bound to the current page's view on every
        // selection. Playback starts automatically only on an unfinished page that is the one
        // being recorded (mRecordNum).
        if (info.getType() == 2) {//如果是视频
            videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
            videoView.setVideoPath(info.getSourceurl());
            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());

            if (!info.isFinish()) {
                if (selectIndex==mRecordNum){//正在录制的视频
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                } else{
                    mVideoPlayIv.setVisibility(View.VISIBLE);//显示播放按钮
                }
            } else {
                mVideoPlayIv.setVisibility(View.VISIBLE);//显示播放按钮
            }
        } else {
            mVideoPlayIv.setVisibility(View.GONE);//隐藏播放按钮
        }
        // In landscape the vertical list is the visible strip. The previously selected cell gets
        // the dark cover back and the new one is uncovered.
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE){
            mVerticalSourceAdapter.MoveToMiddle(-1);
            getViewByPosition(lastSelectIndex,mPictureSlv).findViewById(R.id.iv_cover_black).setVisibility(View.VISIBLE);
            getViewByPosition(selectIndex,mPictureSlv).findViewById(R.id.iv_cover_black).setVisibility(View.INVISIBLE);
        } else{
            mSourceAdapter.MoveToMiddle(-1);
            getViewByPosition(lastSelectIndex,mPictureMhlv).findViewById(R.id.iv_cover_black).setVisibility(View.VISIBLE);
            getViewByPosition(selectIndex,mPictureMhlv).findViewById(R.id.iv_cover_black).setVisibility(View.INVISIBLE);
        }
        // lastSelectIndex must be updated before the recursive skip below; otherwise the next call
        // would compare against the old page.
        lastSelectIndex = selectIndex;

        // When skipping is on and the newly selected page is hidden, move on by one and recurse.
        // At the last page the index is clamped back to the same value, matches lastSelectIndex
        // and returns, so the recursion stops at the end of the list.
        if (isNeedGoOnRecord && info.isHide()) {
            selectIndex++;
            setSelection();
        }
    }

    /**
     * 当前音量超过最大音量的1/3时，把视频音量降为最大音量的1/3
     */
    private void setVolume() {
        // Integer division: with a maximum of 15 the cap is 5. A current volume of 8 is saved in
        // mPrimaryVolume and lowered to 5, while 5 or less is left untouched and nothing is saved.
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mCurrentVolume > mMaxVolume / 3) {
            mPrimaryVolume = mCurrentVolume;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    mMaxVolume / 3, 0);
            ToastUtil.showToast(this,"\u4e3a\u4e86\u63d0\u5347\u5f55\u5236\u8d28\u91cf\uff0c\u89c6\u9891\u97f3\u91cf\u81ea\u52a8\u964d\u4f4e\uff0c\u89c6\u9891\u5f55\u5236\u5b8c\u6210\u540e\u81ea\u52a8\u6062\u590d");
        }
    }

    private void showLectureResources(){
        try {
            // The default order is used when there is no order array or its first entry has id 0.
            // An empty array makes getJSONObject(0) throw, which lands in the catch and also sets
            // the default flag.
            if (mOrderArray==null||mOrderArray.getJSONObject(0).getInt("id")==0){//判断是否是默认的顺序
                isDefaultUserFlag = true;
            }

            boolean isContain;
            // Any locally added source whose id is absent from the order array also forces the
            // default order.
            if (mOrderArray != null && mOrderArray.length()>0&&mSourceInfoList.size()>0){
                for (int i=0;i<mSourceInfoList.size();i++){
                    isContain = false;
                    for (int j = 0;j<mOrderArray.length();j++){
                        if ((int)mOrderArray.getJSONObject(j).get("id")==mSourceInfoList.get(i).getSourceId()){
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain){
                        isDefaultUserFlag = true;
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            isDefaultUserFlag = true;
            e.printStackTrace();
        }

        initRecordSources(isDefaultUserFlag);//初始化录制资源

        if (mOrderArray != null && mOrderArray.length()>0) {
            sortRecordSources(mOrderArray);//排序
        }else{
            mRecordSources.addAll(mAllSources);//设置数据为默认的顺序
        }
        // If sorting matched nothing, fall back to every visible source so the page list is never
        // empty when sources exist.
        if (mRecordSources.size() ==0){//排序出来数据是0重新赋值为默认
            mRecordSources.addAll(mAllSources);//设置数据为默认的顺序
        }

        initResourcesView();//初始化资源视图
    }
    private void showSetDialog() {
        PointDialog pointDialog = new PointDialog(this);
        pointDialog.setContent(getString(R.string.no_recode_permission));
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                // This opens the app's system settings page.
                SystemUtil.getAppDetailSettingIntent(RecordLectureActivity.this);
            }
        });
        pointDialog.showDialog();
    }

    /**
     * 显示顶部和底部栏
     */
    private void showTopAndBottomLayout(){
        if (mTopBarRl.getVisibility()!=View.VISIBLE){
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.display_from_top_in);
            mTopBarRl.setAnimation(animation);//设置顶部动画
            mTopBarRl.setVisibility(View.VISIBLE);
        }
        if (mBottomBarRl.getVisibility()!=View.VISIBLE){
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in);
            mBottomBarRl.setAnimation(animation);//设置底部动画
            mBottomBarRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置录制顺序
     * @param array
     */
    private void sortRecordSources(JSONArray array){

        List<RecordSource> sources = new ArrayList<>();//保存排序后的列表
        List<Integer> sortIds = new ArrayList<>();//保存各资源的顺序
        try {
            // The output is built in three passes: entries in the order array's sequence, then
            // background sources left out of it, then anything still unsorted. A JSON error stops
            // the first pass but keeps the entries already parsed.
            for (int i=0;i<array.length();i++){
                JSONObject jsonObject = array.getJSONObject(i);
                int id = jsonObject.getInt("id");
                sortIds.add(id);
                int page = jsonObject.getInt("page");
                int hideFlag = jsonObject.getInt("hideFlag");

                RecordSource lectureSource = findRecordSource(id,page);//根据资源id查找
                if (lectureSource != null) {
                    // A hideFlag of 0 means visible, and any other value means hidden.
                    if (hideFlag == 0){
                        lectureSource.setHide(false);
                    } else{
                        lectureSource.setHide(true);
                    }
                    lectureSource.setSortFlag(true);
                    lectureSource.setUseFlag(1);
                    sources.add(lectureSource);
                }
            }
        } catch (JSONException e) {
        }


        List<Integer> noSort = new ArrayList<>();//保存未被排序的资源
        // Unlisted background ids are collected only when a course id is set.
        if (mLiveId!=0){//判断是否是加时间轴进来的
            boolean isSort = false;
            for(int i = 0;i<mSourceList.size();i++){
                isSort = false;
                for (int j=0;j<sortIds.size();j++){
                    if (mSourceList.get(i).getId()==sortIds.get(j)){
                        isSort = true;
                    }
                }
                if (!isSort){
                    noSort.add(mSourceList.get(i).getId());
                }
            }
        }

        if (noSort.size()>0){//把之前未被排序的补充进列表
            for (int i=0;i<noSort.size();i++){
                for(int j=0;j<mAllSources.size();j++){
                    if (mAllSources.get(j).getSourceId() == noSort.get(i)){
                        RecordSource lectureSource = mAllSources.get(j);
                        // The sort flag is set here as well, so the final pass does not append
                        // these sources a second time.
                        lectureSource.setSortFlag(true);
                        lectureSource.setUseFlag(1);
                        sources.add(lectureSource);
                    }
                }
            }
        }

        // This pass adds only sources whose sort flag is still false, so the result depends on
        // those flags being cleared beforehand.
        for (int i=0;i<mAllSources.size();i++){
            RecordSource lectureSource = mAllSources.get(i);
            if (!lectureSource.isSortFlag()){
                lectureSource.setSortFlag(true);
                sources.add(lectureSource);
            }
        }

        // mAllSources is replaced with the sorted list, and updateRecordSource is then called with
        // the new order.
        mAllSources.clear();
        mAllSources.addAll(sources);
        updateRecordSource();
    }
    /**
     * 开始计时用于显示预览时间
     */
    private void startPreviewTime(){
        // Cancel any running timer first so only one task updates the label.
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        mTimerLl.setVisibility(View.VISIBLE);
        mTimeTv.setText("\u9884\u89c8\u4e2d 00:00:00");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The time is measured from mPreviewStartTime, which must be set before this
                // starts. For example, 65000 ms gives 65 seconds. The first tick comes after one
                // second, then one per second.
                final int seconds = (int) ((System.currentTimeMillis()-mPreviewStartTime)/1000);

                // TimerTask runs on a background thread, so the label update is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTimeTv.setText("\u9884\u89c8\u4e2d "+ TimeUtils.secToTime(seconds));
                    }
                });

            }
        };

        mTimer = new Timer();
        mTimer.schedule(task,1000,1000);

    }

    private void stopPreviewTime(){
        mTimeTv.setText("00:00:00");
        // A cancelled Timer cannot be scheduled again, so the field is cleared and
        // startPreviewTime creates a new one.
        if (mTimer != null){
            mTimer.cancel();
        }
        mTimer = null;
        mTimerLl.setVisibility(View.GONE);
    }
    private void updateAllSource(int changePosition,int finishPosition){
        // The finished state, file path, duration and hide flag move from finishPosition to
        // changePosition. They must be copied before finishPosition is reset below.
        mAllSources.get(changePosition).setFinish(mAllSources.get(finishPosition).isFinish());//把循环录制的视频状态交给重复录制的那个
        mAllSources.get(changePosition).setFilePath(mAllSources.get(finishPosition).getFilePath());//把循环录制的地址交给重复录制的那个
        mAllSources.get(changePosition).setTime(mAllSources.get(finishPosition).getTime());//把循环录制的时长交给重复录制的那个
        mAllSources.get(changePosition).setHide(mAllSources.get(finishPosition).isHide());//把循环录制的隐藏状态交给重复录制的那个
        // The source position is returned to an unrecorded, visible state with no file and zero
        // time.
        mAllSources.get(finishPosition).setTime(0);
        mAllSources.get(finishPosition).setFilePath("");
        mAllSources.get(finishPosition).setFinish(false);
        mAllSources.get(finishPosition).setHide(false);
    }
}
