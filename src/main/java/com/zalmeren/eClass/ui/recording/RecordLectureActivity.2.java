package com.zalmeren.eClass.ui.recording;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.BgMusic;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.eClass.ui.recording.view.RecordDeleteDialog;
import com.zalmeren.eClass.ui.recording.view.RecordEditDialog;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ChoosePopupWindow;
import com.zalmeren.eClass.view.SelectListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for recording a lecture over courseware pages. mAllSources holds every page or file
 * entry, including replaced ones. mRecordSources is the list that is recorded, shown and
 * submitted.
 */
public class RecordLectureActivity extends BaseActivity implements
        View.OnClickListener, SearchChoosePopupWindow.SearchChoosePopupWindowListener,
        ChoosePopupWindow.ChoosePopupWindowListener, LectureDownloadController.onLectureDownloadControllerListener,
        DownloadTaskEx.FileDownloadListener, SimpleDownloader.SimpleDownloaderListener {

    private LinearLayout mOperateLl;
    private ImageView mArrowsIv;
    private TextView mContinueTv;
    private TextView mStopTv;
    private TextView mAgainTv;
    private MediaPlayer mediaPlayer;
    private int selectIndex = 0;
    private int lastSelectIndex = 0;
    private int currentAllIndex;
    private int beforeChangeAllSize;
    private int needDeleteSourceId = 0;
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    private int mReplaceSourcePage;
    private String mScriptFilePath;
    private long mDuration;
    private RecordEditDialog mEditDialog;
    private RecordDeleteDialog mDeleteDialog;
    private boolean isGetBgMusic;
    private List<LectureSource> mAddSourceList;
    private List<RecordSource> mAllSources;
    private List<RecordSource> mRecordSources;
    private List<BgMusic> mBgMusics;
    private List<SourceInfo> mSourceInfoList;
    private MyHorizontalListView mPictureMhlv;
    private SelectListView mPictureSlv;
    private String mSavePath;

    /**
     * Only acts when the selected source already has a recording. It then offers re-recording
     * instead of continue or stop.
     */
    private void failChangeView() {
        if (mRecordSources.get(selectIndex).isFinish()) {
            mAgainTv.setVisibility(View.VISIBLE);
            mContinueTv.setVisibility(View.GONE);
            mStopTv.setVisibility(View.GONE);
            hideCurrent(true);
        }
    }

    /**
     * 改变点击状态view界面
     *
     * @param status
     * @param duration
     * @param clickPosition
     */
    private void changePlayView(boolean status, int duration, int clickPosition) {
        View currentView;
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentView = getViewByPosition(clickPosition, mPictureSlv);
        } else {
            currentView = getViewByPosition(clickPosition, mPictureMhlv);
        }
        ImageView speakIv = (ImageView) currentView.findViewById(R.id.iv_thum_play);
        TextView timeTv = (TextView) currentView.findViewById(R.id.tv_thum_time);
        if (status) {
            // Milliseconds are rounded up to whole seconds, so 2500 shows as 3 s and 2000 as 2 s.
            int dur = duration / 1000;

            if (duration % 1000 > 0) {
                dur += 1;
            }
            speakIv.setVisibility(View.VISIBLE);
            timeTv.setVisibility(View.VISIBLE);
            timeTv.setText(TimeUtils.secToTime(dur));

        } else {
            speakIv.setVisibility(View.INVISIBLE);
            timeTv.setVisibility(View.INVISIBLE);
            timeTv.setText("00:00:00");
        }
    }

    /**
     * Any queued 1006 message is dropped first, so only one is pending and each call restarts the
     * 5-second countdown.
     */
    private void delaySendNoOperationMsg() {
        // 1006: 无操作消息
        if (mHandler.hasMessages(1006)) {
            mHandler.removeMessages(1006);
        }
        Message msg = mHandler.obtainMessage(1006);
        mHandler.sendMessageDelayed(msg, 5000L);
    }

    private void clearNoOperationMsg() {
        if (mHandler.hasMessages(1006)) {
            mHandler.removeMessages(1006);
        }
    }

    /**
     * Removes every pending 1000 message, so no further download check runs until one is posted
     * again.
     */
    private void clearResDownloadCheckMsg() {
        // 1000: 资源下载检查消息
        if (mHandler.hasMessages(1000)) {
            mHandler.removeMessages(1000);
        }
    }

    /**
     * 切换操作栏的显示状态
     */
    private void changeOperateLl() {
        // 进行view动画
        if (mOperateLl.getVisibility() == View.VISIBLE) {
            mOperateLl.setVisibility(View.INVISIBLE);
            mOperateLl.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.operate_out));
            mArrowsIv.setBackgroundResource(R.drawable.tool_arrows_invisible);
        } else {
            mOperateLl.setVisibility(View.VISIBLE);
            mOperateLl.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.operate_in));
            mArrowsIv.setBackgroundResource(R.drawable.tool_arrows);
        }
    }

    /**
     * 删除与已上传音轨文件名不一致的本地录音文件
     */
    private void deletRecordAgainFile() {
        RecordSource source;
        // Sources with no local file or no uploaded track are skipped. A file is deleted only when
        // its last path segment differs from the track's.
        for (int i = 0; i < mRecordSources.size(); i++) {
            source = mRecordSources.get(i);
            if (TextUtils.isEmpty(source.getFilePath())) {
                continue;
            }
            if (TextUtils.isEmpty(source.getTrackUrl())) {
                continue;
            }
            String fileName = source.getFilePath().substring(source.getFilePath().lastIndexOf("/"));
            String trackName = source.getTrackUrl().substring(source.getTrackUrl().lastIndexOf("/"));
            Log.i("aaa", "fileName:" + fileName + "---trackNmae:" + trackName);
            if (!fileName.equals(trackName)) {
                FileUtil.delFile(source.getFilePath());
            }
        }
    }

    /**
     * Returns the first entry in mAllSources that matches both sourceId and page, or null if none
     * does.
     */
    private RecordSource findRecordSource(int sourceId, int page) {
        RecordSource source;
        for (int i = 0; i < mAllSources.size(); i++) {
            source = mAllSources.get(i);
            if (source.getSourceId() == sourceId && source.getPage() == page) {
                return source;
            }
        }
        return null;
    }

    /**
     * 格式化最终录制顺序
     *
     * @return
     */
    private String formatRecordOrder() {
        JSONObject jsonObject;
        RecordSource source;
        JSONArray jsonArray = new JSONArray();
        try {
            // Every record source is written in list order, hidden ones too. hideFlag is 1 for
            // hidden and 0 otherwise.
            for (int i = 0; i < mRecordSources.size(); i++) {
                source = mRecordSources.get(i);
                jsonObject = new JSONObject();
                jsonObject.put("id", source.getSourceId());
                jsonObject.put("page", source.getPage());
                if (source.isHide()) {
                    jsonObject.put("hideFlag", 1);
                } else {
                    jsonObject.put("hideFlag", 0);
                }
                jsonObject.put("useFlag", source.getUseFlag());
                jsonArray.put(jsonObject);
            }
            Log.i("aaa", "sumbitjson:" + jsonArray.toString());
        } catch (JSONException e) {
            // A JSON failure returns null, while an empty list returns "". Callers must handle
            // both.
            return null;
        }
        if (jsonArray.length() == 0) {
            return "";
        }
        return jsonArray.toString();
    }

    private String formatTracksUrl() {
        RecordSource source;
        String result = "";
        /* 格式化track */
        for (int i = 0; i < mRecordSources.size(); i++) {
            source = mRecordSources.get(i);
            if (!source.isFinish()) {
                continue;
            }
            if (source.isHide()) {
                continue;
            }
            if (StringUtils.isEmpty(source.getTrackUrl())) {
                continue;
            }
            result += source.getTrackUrl();
            result += ",";
        }
        if (!result.isEmpty()) {
            result = result.substring(0, result.length() - 1);// 去除最后一个,
        }
        return result;
    }

    /**
     * 生成第一个音频的开始时间
     *
     * @return 第一个音频的开始时间
     */
    private int generateFirstAudioStartTime() {
        int startTime = 0;
        // Adds up the playback lengths in milliseconds of visible, unfinished type-2 entries that
        // come before the first finished visible one. If nothing is finished, the sum covers all
        // of them.
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource source = mRecordSources.get(i);
            if (source.isHide()) {
                continue;
            }
            if (source.isFinish()) {
                return startTime;
            } else if (source.getType() == 2) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(source.getSourceurl());
                    Log.e("aaa", "setDataSource:" + source.getSourceurl());
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                startTime += mediaPlayer.getDuration();
            }
        }
        return startTime;
    }

    private String generateScript() {
        // {"ver":"2.0", "script":[{"content":"2@1", "type":3, "time":0},
        // {"content":"end", "type":0, "time":8000}]}
        JSONObject jo = new JSONObject();
        try {
            jo.put("ver", "2.0");
            JSONArray scriptArray = new JSONArray();
            int startTime = 0;
            long firstAudioStartTime = 0;
            int duration;
            for (int i = 0; i < mRecordSources.size(); i++) {
                RecordSource source = mRecordSources.get(i);
                // Only type-2 entries and finished recordings go into the script. Hidden ones are
                // dropped.
                if (source.getType() != 2 && !source.isFinish()) {
                    continue;
                }

                if (source.isHide()) {
                    continue;
                }
                String content = source.getSourceId() + "@"
                        + source.getPage();
                JSONObject object = new JSONObject();
                object.put("content", content);
                object.put("type", 3);
                // Each entry starts where the previous one ended. A 3000 ms type-2 entry followed
                // by a 5000 ms recording gives times 0, 3000 and an end marker at 8000.
                object.put("time", startTime);
                if (i == 0) {
                    firstAudioStartTime = startTime;
                }
                scriptArray.put(object);

                // Unfinished type-2 entries take their length from the media file. All others use
                // the stored recording time.
                if (source.getType() == 2 && !source.isFinish()) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(source.getSourceurl());
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    duration = mediaPlayer.getDuration();
                } else {
                    duration = source.getTime();
                }
                startTime += duration;
            }

            JSONObject object = new JSONObject();
            object.put("content", "end");
            object.put("type", 0);
            object.put("time", startTime);
            // mDuration is the script length measured from firstAudioStartTime to the end marker.
            mDuration = startTime - firstAudioStartTime;
            scriptArray.put(object);

            // With fewer than two entries only the end marker exists. The empty result then
            // signals that there is nothing to play.
            if (scriptArray.length() < 2) {
                return "";
            }

            jo.put("script", scriptArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String scriptString = jo.toString();
        Log.e("script", scriptString);

        return scriptString;
    }


    /**
     * Returns false and shows a toast when no script could be built. Otherwise mScriptFilePath is
     * set from the written file.
     */
    private boolean generateScriptFile() {
        String scriptString = generateScript();
        if (TextUtils.isEmpty(scriptString)) {
            ToastUtil.showToast(this, "播放文件生成失败，请重新上传!");
            return false;
        }
        mScriptFilePath = writeScriptToFile(scriptString);
        return true;
    }

    /**
     * 删除指定课件的全部资源
     *
     * @param delSourceId
     */
    private void changeDeleteDate(int delSourceId) {
        boolean currentFlag = false;
        int currentSelectSourceId = 0;
        int currentPage = 0;
        RecordSource recordSource;
        // If the selected entry belongs to the deleted courseware, the selection moves back by the
        // number of its entries at or before it. For example, index 4 with two deleted entries
        // among 0..4 becomes 2, clamped to 0. Otherwise the selected id and page are kept so they
        // can be found again after the rebuild.
        recordSource = mRecordSources.get(selectIndex);
        if (recordSource.getSourceId() == delSourceId) {
            int count = 0;
            for (int i = 0; i <= selectIndex; i++) {
                recordSource = mRecordSources.get(i);
                if (recordSource.getSourceId() == delSourceId) {
                    count++;
                }
            }
            if (selectIndex + 1 - count > 0) {
                selectIndex = selectIndex - count;
            } else {
                selectIndex = 0;
            }

        } else {
            currentFlag = true;
            currentSelectSourceId = recordSource.getSourceId();
            currentPage = recordSource.getPage();
        }

        RecordSource mRecordResource;

        int length = mAllSources.size();
        // Decrementing both i and length rechecks the element that shifts into the removed slot.
        // Finished entries have their recorded file deleted before removal.
        for (int i = 0; i < length; i++) {
            if (delSourceId == mAllSources.get(i).getSourceId()) {
                mRecordResource = mAllSources.get(i);
                if (mRecordResource.isFinish()) {
                    FileUtil.delFile(mRecordResource.getFilePath());
                }
                mAllSources.remove(i);
                length -= 1;
                i--;
            }
        }
        /* 更新录制资源列表 */
        updateRecordSource();

        // lastSelectIndex takes the adjusted index before the selection is looked up again by id
        // and page.
        lastSelectIndex = selectIndex;

        if (currentFlag) {
            for (int i = 0; i < mRecordSources.size(); i++) {
                recordSource = mRecordSources.get(i);
                if (recordSource.getSourceId() == currentSelectSourceId) {
                    if (recordSource.getPage() == currentPage) {
                        selectIndex = i;
                    }
                }
            }
        }

        initResourcesView();
        ToastUtil.showToast(mContext, "删除课件成功！");

        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }

        if (mEditDialog != null) {
            mEditDialog.setSourceInfos(mSourceInfoList);
        }
    }

    /**
     * 删除替换原有课件
     *
     * @param delSourceId
     */
    private void deleteSourceAfterReplace(int delSourceId) {
        // 删除对应的所有资源
        int length = mAllSources.size();
        // Every entry of the courseware is removed from mAllSources. Only the first matching
        // SourceInfo is removed.
        for (int i = 0; i < length; i++) {
            if (mAllSources.get(i).getSourceId() == delSourceId) {
                mAllSources.remove(i);
                length -= 1;
                i--;
            }
        }

        SourceInfo sourceInfo;

        for (int i = 0; i < mSourceInfoList.size(); i++) {
            sourceInfo = mSourceInfoList.get(i);
            if (sourceInfo.getSourceId() == delSourceId) {
                mSourceInfoList.remove(i);
                break;
            }
        }
    }

    /**
     * 用新添加的资源替换当前选中的资源
     */
    private void changeReplaceData() {
        // 替换原来资源
        beforeChangeAllSize = mAllSources.size();

        for (int i = 0; i < mAllSources.size(); i++) {
            if (mRecordSources.get(selectIndex).getSourceId() == mAllSources.get(i)
                    .getSourceId()) {
                if (mRecordSources.get(selectIndex).getPage() == mAllSources.get(i)
                        .getPage()) {
                    currentAllIndex = i;
                    break;
                }
            }
        }
        // The old entry is marked unused. New entries are then appended through addInitAllSource.
        mAllSources.get(currentAllIndex).setUseFlag(0);
        addInitAllSource(mAllSources);
        int switchAllIndex = beforeChangeAllSize;
        if (mReplaceSourcePage > 0) {
            // When a specific page replaces the current one, its entry sits page-1 places after
            // the old end. With 10 entries and page 3, that is index 12.
            switchAllIndex = beforeChangeAllSize + mReplaceSourcePage - 1;
        }
        // The swap puts the replacement at the old entry's position, so the recording order is
        // kept.
        Collections.swap(mAllSources, currentAllIndex, switchAllIndex);
        updateAllSource(currentAllIndex, switchAllIndex);
        // 删除原始课件
        if (needDeleteSourceId > 0) {
            deleteSourceAfterReplace(needDeleteSourceId);
        }
        updateRecordSource();
        initResourcesView();
    }

    /***
     * 替换未下载完毕的课件
     *
     * @param sourceId
     */
    private void changeReplaceNoDownLoadData(CloudCourseware sourceId) {
        // 替换原来资源
        for (int i = 0; i < mAllSources.size(); i++) {
            if (mRecordSources.get(selectIndex).getSourceId() == mAllSources.get(i)
                    .getSourceId()) {
                if (mRecordSources.get(selectIndex).getPage() == mAllSources.get(i)
                        .getPage()) {
                    currentAllIndex = i;
                    break;
                }
            }
        }

        int changeIndex = 0;
        // Here the replacement already exists in mAllSources. It is found by courseware id and
        // mReplaceSourcePage and marked used before the swap.
        for (int i = 0; i < mAllSources.size(); i++) {
            if (mAllSources.get(i).getSourceId() == sourceId.getSourceId()) {
                if (mAllSources.get(i).getPage() == mReplaceSourcePage) {
                    changeIndex = i;
                    break;
                }
            }
        }
        mAllSources.get(currentAllIndex).setUseFlag(0);
        mAllSources.get(changeIndex).setUseFlag(1);
        Collections.swap(mAllSources, currentAllIndex, changeIndex);
        updateAllSource(currentAllIndex, changeIndex);
        // 删除原始课件
        if (needDeleteSourceId > 0) {
            deleteSourceAfterReplace(needDeleteSourceId);
        }
        Log.i("aaa", "alls:" + mAllSources.toString());

        updateRecordSource();
        initResourcesView();
        ToastUtil.showToast(mContext, "替换成功！");
    }

    private void addInitAllSource(List<RecordSource> resources) {
        LectureSource source;
        // Ids continue after the existing entries. All pages of one added courseware share the
        // same id, and the id advances only for added types.
        int orderIndex = resources.size() + 1; /* 新资源的起始id */
        String imgrealFileName;
        String audioFileName = null;
        RecordSource recordSource;
        for (int i = 0; i < mAddSourceList.size(); i++) {
            source = mAddSourceList.get(i);
            /* 默认一页添加一个资源 */
            if (source.getType() == 3 || source.getType() == 5) {
                // Types 3 and 5 get one entry per page. The local path is mSavePath, the id, a
                // separator, the page number, and the extension of publishurl, e.g. "7/2.png".
                for (int j = 0; j < source.getPage(); j++) {
                    String filePath = mSavePath + source.getId()
                            + File.separator + (j + 1)
                            + source.getPublishurl().substring(source.getPublishurl().lastIndexOf("."));
                    recordSource = new RecordSource();
                    recordSource.setId(orderIndex);
                    // Order is the position in mAddSourceList, so skipped types still use up an
                    // order number.
                    recordSource.setOrder(i + 1);

                    recordSource.setPage(j + 1);
                    recordSource.setSourceId(source.getId());
                    recordSource.setSourceurl(filePath);
                    recordSource.setFilePath("");
                    recordSource.setType(source.getType());
                    recordSource.setFinish(false);
                    recordSource.setHide(false);
                    recordSource.setSortFlag(false);
                    // When a page is being replaced, only that page is marked used. Otherwise
                    // every page is.
                    if (mReplaceSourcePage > 0) {
                        if (mReplaceSourcePage == (j + 1)) {
                            recordSource.setUseFlag(1);
                        } else {
                            recordSource.setUseFlag(0);
                        }
                    } else {
                        recordSource.setUseFlag(1);
                    }

                    resources.add(recordSource);
                }
            } else if (source.getType() == 2) {
                // Types 1 and 2 become a single entry with page 0, named after the last segment of
                // publishurl.
                imgrealFileName = source.getPublishurl().substring(source.getPublishurl().lastIndexOf("/") + 1);
                audioFileName = mSavePath + source.getId() + File.separator + imgrealFileName;
                recordSource = new RecordSource();
                recordSource.setId(orderIndex);
                recordSource.setOrder(i + 1);
                recordSource.setPage(0);
                recordSource.setSourceId(source.getId());
                recordSource.setSourceurl(audioFileName);
                recordSource.setFilePath("");
                recordSource.setType(2);
                recordSource.setFinish(false);
                recordSource.setHide(false);
                recordSource.setSortFlag(false);
                recordSource.setUseFlag(1);
                resources.add(recordSource);
            } else if (source.getType() == 1) {
                imgrealFileName = source.getPublishurl().substring(source.getPublishurl().lastIndexOf("/") + 1);
                audioFileName = mSavePath + source.getId() + File.separator + imgrealFileName;
                recordSource = new RecordSource();
                recordSource.setId(orderIndex);
                recordSource.setOrder(i + 1);
                recordSource.setPage(0);
                recordSource.setSourceId(source.getId());
                recordSource.setSourceurl(audioFileName);
                recordSource.setFilePath("");
                recordSource.setType(1);
                recordSource.setFinish(false);
                recordSource.setHide(false);
                recordSource.setSortFlag(false);
                recordSource.setUseFlag(1);
                resources.add(recordSource);
            } else {
                // 其他类型不添加，也不占用id
                continue;
            }
            orderIndex++;
        }
    }

    private void getBGMList() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", mAccessToken);
        StringJsonArrayRequest<BgMusic> myRequest = new StringJsonArrayRequest<BgMusic>(MyApplication.getInstance().getConfig().LIST_BGM, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Loading continues with getSource whether or not the music list arrives.
                getSource();
                isGetBgMusic = false;
            }
        }, new StringJsonArrayRequest.Listener<BgMusic>() {
            @Override
            public void onResponse(ArrayResult<BgMusic> result) {
                // isGetBgMusic becomes true only when the parser accepts the result and data is
                // present.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    mBgMusics = result.getData();
                    isGetBgMusic = true;
                } else {
                    isGetBgMusic = false;
                }
                getSource();
            }
        }, BgMusic.class, param);
        addDefaultRequest(myRequest);
    }
}
