package com.zalmeren.eClass.ui.recording;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.BgMusic;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.dialog.LoadingDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.RecordUploadDialog;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ChoosePopupWindow;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Records narration over a lecture's resources. It merges the server resources with the script and
 * track files from the record info, expands them into per-page entries, and drives the landscape
 * recording bars.
 */
public class RecordLectureActivity extends BaseActivity
        implements View.OnClickListener,
        SearchChoosePopupWindow.SearchChoosePopupWindowListener,
        ChoosePopupWindow.ChoosePopupWindowListener,
        LectureDownloadController.onLectureDownloadControllerListener,
        DownloadTaskEx.FileDownloadListener, SimpleDownloader.SimpleDownloaderListener {

    // action_bar
    private FrameLayout mActionBarFl;
    private TextView mLectureNameTv;
    private RelativeLayout mTopBarRl, mBottomBarRl;
    // across_action_bar
    private TextView mAcrossRecordTv, mAcrossPreviewTv, mAcrossStopPreviewTv, mAcrossStartTv, mAcrossStopTv,
            mAcrossGoOnTv, mAcrossAgainTv, mAcrossPreCurrentTv, mAcrossStopPreCurrentTv,
            mAcrossHideTv, mAcrossAddAudioTv;
    private TableLayout mEditCurrentTb;
    // URL
    private int mLectureId, mLiveId;
    private String mLectureName;
    // other param
    private boolean isFirstStart = false;
    // Dialog
    private LoadingDialog mLoadingDialog;
    private PointDialog mPointDialog, mRecordDialog;
    private RecordUploadDialog mRecordUploadDialog;
    // SourceList、TrackList、RecordList
    private List<LectureSource> mSourceList;
    /**
     * Null until the source list response has been parsed.
     */
    private JSONArray mOrderArray = null;
    private List<RecordSource> mAllSources;
    /**
     * Collected without duplicates from track file names.
     */
    private List<Integer> mBeginSourceIds;
    private List<RecordTrackInfo> mRecordTrackInfos;
    // SourceInfoList、SourceOrder
    private List<SourceInfo> mSourceInfoList;
    /**
     * Set to the number of server resources when they arrive.
     */
    private int mLastOrder;
    // path、download
    private String mSavePath, mScriptFilePath;
    private LectureDownloadController mDownloadController;
    // Bottom
    private TextView mDeleteTv, mAgainTv, mContinueTv, mStopTv, mBgMusicTv, mInsertMusicTv, mAddAudioTv;
    private FrameLayout mPreviewFl;
    // BgMusic、Volume
    private List<BgMusic> mBgMusics;
    /**
     * Values of 0 or less mean no background music is chosen.
     */
    private int mChooseMusicId;
    /**
     * Must be true before mBgMusics is indexed.
     */
    private boolean isGetBgMusic;

    /**
     * get方法==============================================================================================
     */

    // 获取录制信息（背景音乐、音量、脚本、录音文件）
    private void getRecordInfo() {
        // Record info is fetched per live id, not per lecture.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", String.valueOf(mLiveId));
        addDefaultRequest(new StringJsonObjectRequest<RecordInfoResult>(
                MyApplication.getInstance().getConfig().LECTURE_RECORD_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                },
                new StringJsonObjectRequest.Listener<RecordInfoResult>() {
                    @Override
                    public void onResponse(ObjectResult<RecordInfoResult> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        // Result code 0 shows the expiry toast and stops, whatever the parser
                        // returned.
                        if (result.getResultCode() == 0) {
                            ToastUtil.showToast(mContext, R.string.lecture_outtime_failed);
                            return;
                        }
                        if (!success) {
                            return;
                        }
                        RecordInfoResult recordInfo = result.getData();
                        if (recordInfo == null) {
                            ToastUtil.showToast(mContext, R.string.fanhui_null);
                            return;
                        }
                        // 背景音乐
                        mChooseMusicId = recordInfo.getAudioId();
                        if (mChooseMusicId > 0 && isGetBgMusic) {
                            mInsertMusicTv.setVisibility(View.VISIBLE);
                            mBgMusicTv.setVisibility(View.GONE);
                            // Audio id N is read from mBgMusics at index N-1, so the list order
                            // must follow the server's audio ids. isGetBgMusic guards that the
                            // list is loaded.
                            mInsertMusicTv.setText(mBgMusics.get(mChooseMusicId - 1).getName());
                        }
                        // 音量，未设置时默认50
                        if (recordInfo.getVolume() == 0) {
                            SPUtils.put("bg_music_volume_progress_" + mLectureId, 50);
                        } else {
                            SPUtils.put("bg_music_volume_progress_" + mLectureId, recordInfo.getVolume());
                        }
                        // 脚本文件
                        String script = recordInfo.getScript();
                        if (script != null && !script.trim().equals("")) {
                            if (script.substring(0, 4).equals("http")) {
                                script = "u" + script.split("u")[1];
                            }
                            String scriptName = script.substring(script.lastIndexOf("/") + 1);
                            // The folder name -1000 matches the id given to the script source, so
                            // the download lands where mSavePath plus id points.
                            mScriptFilePath = mSavePath + String.valueOf(-1000) + File.separator + scriptName;
                            LectureSource source = new LectureSource();
                            source.setId(-1000);
                            source.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                            source.setOrder(-1000);
                            source.setPage(1);
                            source.setSize(recordInfo.getScriptSize());
                            source.setPublishurl(script);
                            source.setSourceurl(script);
                            source.setName(script.substring(script.lastIndexOf("/") + 1, script.lastIndexOf(".")));
                            source.setType(110);
                            mSourceList.add(source);
                        }
                        // 录音文件
                        if (recordInfo.getTracks() != null && recordInfo.getTracks().size() > 0) {
                            List<String> tracks = recordInfo.getTracks();
                            // Tracks are walked from last to first, yet each order is -2000 - i.
                            // Track 0 gets order -2000 and track 1 gets -2001. All tracks share id
                            // -2000 and so one folder.
                            for (int i = tracks.size() - 1; i >= 0; i--) {
                                String track = tracks.get(i);
                                if (track == null || track.trim().equals("")) {
                                    continue;
                                }
                                LectureSource source = new LectureSource();
                                source.setId(-2000);
                                source.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                                source.setOrder(-2000 - i);
                                source.setPage(1);
                                // Only the first track carries the total track size, and the rest
                                // report 0.
                                if (i == 0) {
                                    source.setSize(recordInfo.getTrackSize());
                                } else {
                                    source.setSize(0);
                                }
                                source.setPublishurl(track);
                                source.setSourceurl(track);
                                String name = track.substring(track.lastIndexOf("/") + 1, track.lastIndexOf("."));
                                String[] parts = name.split("@");
                                int beginSourceId = 0;
                                if (parts.length > 1) {
                                    String prefix = parts[0];
                                    // The begin source id is the text after the last "_" before
                                    // the first "@". For "a_b_123@2" it is 123. Ids of two digits
                                    // or fewer stay 0 and are not collected.
                                    String idStr = prefix.substring(prefix.lastIndexOf("_") + 1);
                                    if (idStr.length() > 2) {
                                        beginSourceId = Integer.parseInt(idStr);
                                    }
                                }
                                // Logs the parsed begin source id of each track.
                                Log.i("aaa", "beginSourceId:" + beginSourceId);
                                if (beginSourceId > 0) {
                                    boolean found = false;
                                    for (int j = 0; j < mBeginSourceIds.size(); j++) {
                                        if (mBeginSourceIds.get(j) == beginSourceId) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        mBeginSourceIds.add(beginSourceId);
                                    }
                                }
                                source.setName(name);
                                source.setType(111);
                                mSourceList.add(source);
                            }
                        }
                        // The list now ends with the script (type 110) and track (type 111)
                        // entries.
                        mDownloadController.setmStudentSourceList(mSourceList);
                        sendResDownloadCheckMsg(0);
                    }
                }, RecordInfoResult.class, params));
    }

    // 获取服务器上资源
    private void getSource() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        // Asked with ROflag set to 1.
        params.put("ROflag", "1");
        addDefaultRequest(new StringJsonArrayRequest<LectureSource>(
                MyApplication.getInstance().getConfig().LECTURE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                },
                new StringJsonArrayRequest.Listener<LectureSource>() {
                    @Override
                    public void onResponse(ArrayResult<LectureSource> result) {
                        if (Result.defaultParser(RecordLectureActivity.this, result, true)) {
                            // 获取服务器上的资源
                            if (result.getData() == null) {
                                return;
                            }
                            mSourceList.clear();
                            mSourceList.addAll(result.getData());
                            // 初始化SourceInfoList
                            mLastOrder = mSourceList.size();
                            for (int i = 0; i < result.getData().size(); i++) {
                                SourceInfo sourceInfo = new SourceInfo();
                                sourceInfo.setSourceId(result.getData().get(i).getId());
                                sourceInfo.setName(result.getData().get(i).getName());
                                sourceInfo.setPostfix(result.getData().get(i).getPostfix());
                                sourceInfo.setSourceurl(result.getData().get(i).getSourceurl());
                                sourceInfo.setCurrentPage(-1);
                                sourceInfo.setPublishurl(result.getData().get(i).getPublishurl());
                                sourceInfo.setType(result.getData().get(i).getType());
                                mSourceInfoList.add(sourceInfo);
                            }
                            mOrderArray = parseRecordOrder(result.getDataEx());
                            // Script and track entries from getRecordInfo are appended only after
                            // the server resources are in mSourceList. Both paths end by handing
                            // the list to the download controller.
                            if (mLiveId != 0) {
                                getRecordInfo();
                            } else {
                                // 进入房间开始下载资源
                                if (mChooseMusicId > 0 && isGetBgMusic) {
                                    mInsertMusicTv.setVisibility(View.VISIBLE);
                                    mBgMusicTv.setVisibility(View.GONE);
                                    mInsertMusicTv.setText(mBgMusics.get(mChooseMusicId - 1).getName());
                                }
                                mDownloadController.setmStudentSourceList(mSourceList);
                                sendResDownloadCheckMsg(0);
                            }
                        }
                    }
                }, LectureSource.class, params));
    }

    // 转换资源为子页
    private void initRecordSources(boolean isNetwork) {
        // Only types 1, 2, 3 and 5 become recordable entries. useFlag is set only when the list
        // came from the network.
        int id = 1;
        // 服务器上资源
        for (int i = 0; i < mSourceList.size(); i++) {
            LectureSource source = mSourceList.get(i);
            // 获取PDF和PPT的总页数
            if (source.getType() == 3
                    || source.getType() == 5) {
                // PDF and PPT sources expand into one entry per page, numbered from 1. Source 42
                // with ".pdf" gives "<save>42/2.pdf" for page 2.
                for (int j = 0; j < source.getPage(); j++) {
                    int page = j + 1;
                    String sourceUrl = mSavePath + source.getId() + File.separator + page
                            + source.getPublishurl().substring(source.getPublishurl().lastIndexOf("."));
                    RecordSource mSource = new RecordSource();
                    // Entry ids run from 1 without gaps across all generated entries.
                    mSource.setId(id);
                    // Order is the 1-based position in mSourceList, counted over every entry.
                    // Types without entries (including 110 and 111) leave gaps in the orders.
                    mSource.setOrder(i + 1);
                    mSource.setPage(page);
                    mSource.setSourceId(source.getId());
                    mSource.setSourceurl(sourceUrl);
                    mSource.setFilePath("");
                    mSource.setType(source.getType());
                    mSource.setFinish(false);
                    mSource.setHide(false);
                    mSource.setSortFlag(false);
                    if (isNetwork) {
                        mSource.setUseFlag(1);
                    }
                    mAllSources.add(mSource);
                    id++;
                }
            } else if (source.getType() == 1) {
                String sourceUrl = mSavePath + source.getId() + File.separator
                        + source.getPublishurl().substring(source.getPublishurl().lastIndexOf("/") + 1);
                RecordSource mSource = new RecordSource();
                mSource.setId(id);
                mSource.setOrder(i + 1);
                mSource.setPage(0);
                mSource.setSourceId(source.getId());
                mSource.setSourceurl(sourceUrl);
                mSource.setFilePath("");
                mSource.setType(1);
                mSource.setFinish(false);
                mSource.setHide(false);
                mSource.setSortFlag(false);
                if (isNetwork) {
                    mSource.setUseFlag(1);
                }
                mAllSources.add(mSource);
                id++;
            } else if (source.getType() == 2) {
                String sourceUrl = mSavePath + source.getId() + File.separator
                        + source.getPublishurl().substring(source.getPublishurl().lastIndexOf("/") + 1);
                RecordSource mSource = new RecordSource();
                mSource.setId(id);
                mSource.setOrder(i + 1);
                mSource.setPage(0);
                mSource.setSourceId(source.getId());
                mSource.setSourceurl(sourceUrl);
                mSource.setFilePath("");
                mSource.setType(2);
                mSource.setFinish(false);
                mSource.setHide(false);
                mSource.setSortFlag(false);
                if (isNetwork) {
                    mSource.setUseFlag(1);
                }
                mAllSources.add(mSource);
                id++;
            }
        }
        // 查看文件是否存在、配音时长直接计算出来
        for (int i = 0; i < mAllSources.size(); i++) {
            RecordSource mSource = mAllSources.get(i);
            int sourceId = mSource.getSourceId();
            int page = mSource.getPage();
            int order = mSource.getOrder();
            boolean flag = false;
            // A recording belongs to this entry if its file name holds "_<sourceId>@<page>." or
            // "_<order>@<page>.". For source 42, order 3, page 2 that is "_42@2." or "_3@2.".
            String strOld = "_" + sourceId + "@" + page + ".";
            String strNew = "_" + order + "@" + page + ".";
            for (int j = 0; j < mSourceList.size(); j++) {
                LectureSource source = mSourceList.get(j);
                if (source.getType() == 111
                        && !StringUtils.isEmpty(source.getPublishurl())) {
                    String url = source.getPublishurl();
                    String name = url.substring(url.lastIndexOf("/") + 1);
                    // Track files are expected under the -2000 folder, matching the shared track
                    // id.
                    String filePath = mSavePath + String.valueOf(-2000) + File.separator + name;
                    if (name.contains(strOld) || name.contains(strNew)) {
                        mSource.setFilePath(filePath);
                        String[] array = name.split("_");
                        int diff = Integer.valueOf(array[2]) - Integer.valueOf(array[1]);
                        mSource.setTime(diff);
                        mSource.setTrackUrl(StringUtils.getFullUrl(source.getPublishurl()));
                        mSource.setFinish(true);
                        mSource.setHide(false);
                        flag = true;
                        break;
                    }
                }
            }
            // 当存在录音文件，而源文件已删除。
            if (!flag) {
                String audioDir = mSavePath + String.valueOf(-2000);
                File file = new File(audioDir);
                if (!file.exists()) {
                    // With no -2000 folder this leaves the whole method. The remaining entries are
                    // not checked and the panel setup below does not run.
                    return;
                }
                String[] files = file.list();
                for (int j = 0; j < files.length; j++) {
                    String filePath = audioDir + File.separator + files[j];
                    if (filePath.contains(strOld) || filePath.contains(strNew)) {
                        mSource.setFilePath(filePath);
                        String[] name = files[j].split("_");
                        int diff = Integer.valueOf(name[2]) - Integer.valueOf(name[1]);
                        mSource.setTime(diff);
                        mSource.setTrackUrl("");
                        mSource.setFinish(true);
                        mSource.setHide(false);
                        break;
                    }
                }
            }
        }
        // 初始化录制面板
        if (mAllSources.size() > 0) {
            if (mAllSources.get(0).isFinish()) {
                mContinueTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.GONE);
                if (isFirstStart) {
                    mAgainTv.setVisibility(View.VISIBLE);
                }
                mPreviewFl.setVisibility(View.VISIBLE);
                mDeleteTv.setVisibility(View.VISIBLE);
            } else {
                if (!mAllSources.get(0).isHide()) {
                    mAddAudioTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * initView方法==============================================================================================
     */

    private void initLandscapeView() {
        mActionBarFl = (FrameLayout) findViewById(R.id.fv_landscape_actionbar);
        // action_bar
        mLectureNameTv = (TextView) findViewById(R.id.tv_record_lecture_name);
        mLectureNameTv.setText(mLectureName);
        mLectureNameTv.setOnClickListener(this);
        mTopBarRl = (RelativeLayout) findViewById(R.id.rl_top_bar);
        mBottomBarRl = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        // across_action_bar
        mAcrossRecordTv = (TextView) findViewById(R.id.tv_across_start);
        mAcrossRecordTv.setOnClickListener(this);
        findViewById(R.id.tv_choose_snippet).setOnClickListener(this);
        findViewById(R.id.tv_edit_current_page).setOnClickListener(this);
        findViewById(R.id.tv_across_save).setOnClickListener(this);
        mEditCurrentTb = (TableLayout) findViewById(R.id.tb_operate_current);
        mAcrossPreCurrentTv = (TextView) findViewById(R.id.tv_across_preview_current);
        mAcrossPreCurrentTv.setOnClickListener(this);
        mAcrossStopPreCurrentTv = (TextView) findViewById(R.id.tv_across_stop_preview_current);
        mAcrossStopPreCurrentTv.setOnClickListener(this);
        findViewById(R.id.tv_across_delete_record).setOnClickListener(this);
        findViewById(R.id.tv_across_hide_current).setOnClickListener(this);
        findViewById(R.id.tv_across_replace_current).setOnClickListener(this);
        findViewById(R.id.tv_across_move_left).setOnClickListener(this);
        findViewById(R.id.tv_across_move_right).setOnClickListener(this);
        mAcrossPreviewTv = (TextView) findViewById(R.id.tv_across_preview);
        mAcrossPreviewTv.setOnClickListener(this);
        mAcrossStopPreviewTv = (TextView) findViewById(R.id.tv_across_stop_preview);
        mAcrossStopPreviewTv.setOnClickListener(this);
        // This is the same view as mAcrossRecordTv, so its listener is simply set again.
        mAcrossStartTv = (TextView) findViewById(R.id.tv_across_start);
        mAcrossStartTv.setOnClickListener(this);
        mAcrossStopTv = (TextView) findViewById(R.id.tv_across_recording);
        mAcrossStopTv.setOnClickListener(this);
        mAcrossGoOnTv = (TextView) findViewById(R.id.tv_across_continue_record);
        mAcrossGoOnTv.setOnClickListener(this);
        mAcrossAgainTv = (TextView) findViewById(R.id.tv_across_recorded);
        mAcrossAgainTv.setOnClickListener(this);
        mAcrossHideTv = (TextView) findViewById(R.id.tv_across_hide_current);
        mBgMusicTv = (TextView) findViewById(R.id.tv_bg_music);
        mInsertMusicTv = (TextView) findViewById(R.id.tv_insert_music);
        mAcrossAddAudioTv = (TextView) findViewById(R.id.tv_across_add_external_audio);
        mAcrossAddAudioTv.setOnClickListener(this);
        findViewById(R.id.iv_across_go_ahead).setOnClickListener(this);
        findViewById(R.id.iv_across_backwards).setOnClickListener(this);
    }

    // 隐藏顶部和底部栏
    private void hideTopAndBottomLayout() {
        // Bars that are already gone are skipped, so their exit animation is not replayed.
        if (mTopBarRl.getVisibility() != View.GONE) {
            mTopBarRl.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            mTopBarRl.setVisibility(View.GONE);
        }
        if (mBottomBarRl.getVisibility() != View.GONE) {
            mBottomBarRl.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mBottomBarRl.setVisibility(View.GONE);
        }
    }

    // 录制初始化Dialog
    private void initDialog() {
        mLoadingDialog = new LoadingDialog(this);
        mPointDialog = new PointDialog(this);
        // Confirms upload of the recorded content.
        mPointDialog.setContent("已录制内容，是否确认上传");
        mRecordDialog = new PointDialog(this);
        // Asks before deleting an existing recording to record again.
        mRecordDialog.setContent("当前资源已生成录音文件，是否删除并重新录制");
        mRecordUploadDialog = new RecordUploadDialog(this);
        mRecordUploadDialog.setRecordUploadListener(new RecordUploadDialog.RecordUploadListener() {
            @Override
            public void onBackListener() {
                // A null track list means no upload is tracked, so back does nothing and the
                // dialog stays open.
                if (mRecordTrackInfos == null) {
                    return;
                }
                PointDialog pointDialog = new PointDialog(RecordLectureActivity.this);
                pointDialog.setContent("还有" + mRecordTrackInfos.size() + "个录音文件正在上传，退出可能会导致上传失败，是否确定退出？");
                pointDialog.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        // Confirming leaves the activity even while uploads are still running.
                        // Cancelling keeps the upload dialog.
                        mRecordUploadDialog.dismissDialog();
                        finish();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                pointDialog.showDialog();
            }
        });
    }
}
