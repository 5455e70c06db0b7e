package com.zalmeren.eClass.ui.recording;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.bean.UploadFileResult;
import com.zalmeren.eClass.db.dao.CloudCoursewareDao;
import com.zalmeren.eClass.dialog.DeleteSourceDialog;
import com.zalmeren.eClass.dialog.LoadingDialog;
import com.zalmeren.eClass.myokhttp.MyOkHttp;
import com.zalmeren.eClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ChoosePopupWindow;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordLectureActivity extends BaseActivity implements View.OnClickListener,
                                                                   SearchChoosePopupWindow
                                                                           .SearchChoosePopupWindowListener,
                                                                   ChoosePopupWindow.ChoosePopupWindowListener,
                                                                   LectureDownloadController
                                                                           .onLectureDownloadControllerListener,
                                                                   DownloadTaskEx
                                                                           .FileDownloadListener,
                                                                   SimpleDownloader
                                                                           .SimpleDownloaderListener {
    private TextView mDeleteTv;

    private TextView mHideTv;
    private TextView mMoveLeftTv;
    private TextView mMoveRightTv;
    private FrameLayout mPreviewFl;

    private int selectIndex = 0;//选中的索引位置

    private int mReplaceSourcePage; //替换课件默认页面
    private List<SourceInfo> mSourceInfoList;
    private List<LectureSource> mSourceList;
    private List<LectureSource> mAddSourceList;
    private List<CloudCourseware> mCloudSource;
    private int mLectureId;
    private List<RecordSource> mRecordSources;
    private List<RecordSource> mAllSources;

    private boolean isRecordStart = false; //是否正在录制
    private DeleteSourceDialog deleteSourceDialog;
    private boolean isFirstStart = false; //是否是第一次开始录制
    private boolean mIsPause;

    private int addAudioIndex;//添加音轨时选中的位置

    /**
     * The highest order number given to a lecture source. New sources continue from it.
     */
    private int mLastOrder;
    private String mSavePath;

    private long mCommandSize = 0;
    private long mAudioSize;
    private String mScriptFileUrl;
    /**
     * 0 means no source is to be removed on replace. Only values above 0 are acted on.
     */
    private int needDeleteSourceId = 0;

    private LectureDownloadController mDownloadController;

    private boolean isFirstCheckProgress = true;
    private List<String> mUploadSuccessUrl = new ArrayList<>();
    private LoadingDialog mLoadingDialog;

    /**
     * Describes a recorded track file to upload. Its type is passed back in the upload success
     * message.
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

        public void setType(int type) {
            this.type = type;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

    }

    /**
     * 更新课程资源
     *
     * @param action         操作类型（1: 添加 2: 删除 3: 替换）
     * @param sourceInfoList 资源列表
     */
    private void updateLecture(final int action, final List<CloudCourseware> sourceInfoList, final
    int sourceId, final boolean isNeedDownload) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        if (mSourceInfoList.size() > 0) {
            StringBuffer arrayString = new StringBuffer();
            for (int i = 0; i < mSourceInfoList.size(); i++) {
                // For a delete (action 2) the removed id is left out, so sourceList is the
                // lecture's full list minus that one id. If mSourceInfoList is empty, no
                // sourceList parameter is sent at all.
                if (action == 2 && sourceId == mSourceInfoList.get(i).getSourceId()) {
                    continue;
                }
                if (action == 3) {
                    // For a replace, the old source is left out only when needDeleteSourceId was
                    // set above 0 in onActivityResult; 0 means the old source stays in the
                    // lecture.
                    if ((needDeleteSourceId > 0) && (needDeleteSourceId == mSourceInfoList.get(i)
                            .getSourceId())) {
                        continue;
                    }
                }
                if (i == mSourceInfoList.size() - 1) {
                    arrayString.append(mSourceInfoList.get(i).getSourceId());
                } else {
                    arrayString.append(mSourceInfoList.get(i).getSourceId() + ",");
                }
            }
            params.put("sourceList", arrayString.toString());
        }
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication
                .getInstance().getConfig().LECTURE_UPDATE, new Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (action == 2) {
                    ToastUtil.showToast(mContext, "删除课件失败！");
                } else {

                    // New entries were put into mSourceInfoList before this request was sent, so a
                    // failed add or replace takes them out again. Every entry with a matching id
                    // is removed, not just the first.
                    for (int j = 0; j < sourceInfoList.size(); j++) { // 课件
                        int sourceTotal = mSourceInfoList.size();
                        for (int i = 0; i < sourceTotal; i++) {//总列表
                            if (mSourceInfoList.get(i).getSourceId() == sourceInfoList
                                    .get(j).getSourceId()) {
                                mSourceInfoList.remove(i);
                                sourceTotal -= 1;
                                // After remove(i) the later items shift down by one, so i is
                                // stepped back to look at the item that now sits at i. For
                                // example, ids 5,7,7 with 7 to drop leaves 5.
                                i -= 1;
                            }
                        }
                    }

                    if (action == 1) {
                        ToastUtil.showToast(mContext, "添加课件失败！");
                    } else {
                        ToastUtil.showToast(mContext, "替换课件失败！");
                    }
                }
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> objectResult) {
                if (Result.defaultParser(mContext, objectResult, true)
                        && objectResult.getResultCode() == 1) {
                    if (action == 2) {
                        // Only the first entry with this id is removed here.
                        for (int k = 0; k < mSourceInfoList.size(); k++) {
                            if (mSourceInfoList.get(k).getSourceId() == sourceId) {
                                mSourceInfoList.remove(k);
                                break;
                            }
                        }
                        changeDeleteDate(sourceId);
                    } else if (action == 3 && !isNeedDownload) {//替换
                        changeReplaceNoDownLoadData(sourceInfoList.get(0));
                    } else { //添加
                        mAddSourceList.clear();
                        for (int k = 0; k < sourceInfoList.size(); k++) {
                            // New sources take order numbers after the highest one used so far.
                            // For example, with mLastOrder at 4, adding two sources gives orders 5
                            // and 6.
                            mLastOrder += 1;
                            LectureSource source = new LectureSource();
                            source.setId(sourceInfoList.get(k).getSourceId());
                            source.setOrder(mLastOrder);
                            source.setSize((int) sourceInfoList.get(k).getOriSize());
                            source.setPage(sourceInfoList.get(k).getPage());
                            source.setPublishurl(sourceInfoList.get(k).getPublishurl());
                            source.setSourceurl(sourceInfoList.get(k).getSourceurl());
                            source.setName(sourceInfoList.get(k).getName());
                            source.setType(sourceInfoList.get(k).getType());
                            source.setUserId(sourceInfoList.get(k).getUserId());
                            source.setBucket(sourceInfoList.get(k).getBucket());
                            mSourceList.add(source);
                            mAddSourceList.add(source);
                        }
                        // Only the newly added sources are given to the download controller, and
                        // the progress check is restarted for them.
                        mDownloadController.setUpdateState(false);
                        mDownloadController.setmStudentSourceList(mAddSourceList);
                        isFirstCheckProgress = true;
                        sendResDownloadCheckMsg(action);
                    }

                } else {
                    if (action == 2) {
                        ToastUtil.showToast(mContext, "删除课件失败！");
                    } else {
                        // A rejected answer (parser fails or resultCode is not 1) rolls back the
                        // same way as a network error.
                        for (int j = 0; j < sourceInfoList.size(); j++) { // 课件
                            int sourceTotal = mSourceInfoList.size();
                            for (int i = 0; i < sourceTotal; i++) {//总列表
                                if (mSourceInfoList.get(i).getSourceId() == sourceInfoList
                                        .get(j).getSourceId()) {
                                    mSourceInfoList.remove(i);
                                    sourceTotal -= 1;
                                    i -= 1;
                                }
                            }
                        }
                        if (action == 1) {
                            ToastUtil.showToast(mContext, "添加课件失败！");
                        } else {
                            ToastUtil.showToast(mContext, "替换课件失败！");
                        }
                    }
                }
            }
        }, Integer.class, params);
        addShortRequest(request);
    }

    /**
     * 更新录制的顺序
     */
    private void updateRecordOrder() {
        String s = formatRecordOrder();
        // With no order string nothing is sent, and the activity stays open.
        if (TextUtils.isEmpty(s)) {
            ToastUtil.showToast(this, "新的资源排序保存失败，请重新退出！");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        params.put("recordOrder", s);
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication
                .getInstance().getConfig().UPDATE_RECORD_ORDER, new Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error still closes the activity after the toast. A reply closes it
                // only when the parser accepts it.
                ToastUtil.showToast(RecordLectureActivity.this, "新的资源排序保存失败！");
                finish();
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> objectResult) {
                if (Result.defaultParser(mContext, objectResult, true)) {
                    finish();
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    /**
     * 更新录制资源列表：只保留使用中的资源，并重新编号
     */
    private void updateRecordSource() {
        // mRecordSources is rebuilt from the in-use entries of mAllSources. Their ids are
        // renumbered from 1 in list order, and this changes the shared objects. For example, use
        // flags 1,0,1 give ids 1 and 2.
        mRecordSources.clear();
        int a = 1;//id
        for (int i = 0; i < mAllSources.size(); i++) {
            if (mAllSources.get(i).getUseFlag() == 1) {
                mAllSources.get(i).setId(a);
                mRecordSources.add(mAllSources.get(i));
                a += 1;
            }
        }
    }

    /**
     * 上传文件
     */
    private void uploadTrackFile(final RecordTrackInfo trackInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("userId", mLoginUser.getUserId());
        // The file is uploaded under its own name as the part key.
        params.put("uploadFlag", "5");

        HashMap<String, File> fileHashMap = new HashMap<>();
        fileHashMap.put(trackInfo.getFileName(), new File(trackInfo.getFilePath()));
        MyOkHttp.get().upload(mContext, MyApplication.getInstance().getConfig().UPLOAD_URL,
                params, fileHashMap, new GsonResponseHandler<UploadFileResult>() {

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.i("aaa", "onFailure:" + error_msg);
                        sendDialogDismissMsg();
                        failChangeView();
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                        super.onProgress(currentBytes, totalBytes);
                        // Percent of bytes sent, cut to an int. For example, 512 of 2048 gives 25.
                        // When totalBytes is 0 the double division gives NaN (cast to 0) or
                        // Infinity (cast to Integer.MAX_VALUE).
                        double i = currentBytes * 1.0 / totalBytes * 100;
                        Log.e("onProgress....", String.valueOf((int) i));
                        sendUploadPercengMsg(((int) i));
                    }

                    @Override
                    public void onSuccess(int statusCode, UploadFileResult response) {
                        // Every returned audio URL is added to mUploadSuccessUrl, and its size is
                        // added to mAudioSize. Both keep growing across uploads within this
                        // activity.
                        int audioSize = response.getData().getAudios().size();
                        if (audioSize > 0) {
                            for (int i = 0; i < audioSize; i++) {
                                String audioUrl = response.getData().getAudios().get(i)
                                        .getoUrl();
                                mUploadSuccessUrl.add(audioUrl);
                                Log.e("onSuccess....url....", String
                                        .valueOf(audioUrl));
                                mAudioSize += response.getData().getAudios().get(i)
                                        .getFileSize();
                            }
                        }
                        int scriptSize = response.getData().getOthers().size();
                        if (scriptSize > 0) {
                            // Only the first non-audio file is taken as the script. Its URL and
                            // size replace any earlier values.
                            mScriptFileUrl = response.getData().getOthers().get(0).getoUrl();
                            mCommandSize = response.getData().getOthers().get(0).getFileSize();
                        }

                        // The success message, carrying the track's type, is sent only if the
                        // server returned at least one file.
                        if (audioSize > 0 || scriptSize > 0) {
                            sendUploadedSuccessMsg(trackInfo.getType());
                        }
                    }
                });

    }


    public View getViewByPosition(int pos, MyHorizontalListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // A position that is off screen gets a new view built by the adapter. That view is not
        // attached to the list, so changes to it are not shown.
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            // Children are indexed from the first visible row. For example, with first visible 4,
            // position 6 is child 2.
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }


    @Override
    public void OnFirstClicked() {

    }

    @Override
    public void OnSecondClicked() {

    }

    @Override
    public void OnDismiss() {
    }

    public void hideCurrent(boolean f) {
        mPreviewFl.setVisibility(View.GONE);
        mDeleteTv.setVisibility(View.GONE);
        mHideTv.setVisibility(View.GONE);
        mMoveRightTv.setVisibility(View.GONE);
        mMoveLeftTv.setVisibility(View.GONE);
        // The hide and move buttons always end up visible. The preview and delete views show only
        // when f is true.
        mHideTv.setVisibility(View.VISIBLE);
        mMoveRightTv.setVisibility(View.VISIBLE);
        mMoveLeftTv.setVisibility(View.VISIBLE);
        if (f) {
            mPreviewFl.setVisibility(View.VISIBLE);
            mDeleteTv.setVisibility(View.VISIBLE);
        }
    }

    //判断是否有录制的内容（课件、视频）
    public boolean isRecordConent() {
        boolean result = false;
        for (int i = 0; i < mRecordSources.size(); i++) {
            if (mRecordSources.get(i).isFinish() && !mRecordSources.get(i).isHide()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isSubmitRecord() {
        for (int i = 0; i < mRecordSources.size(); i++) {
            // Unlike isRecordConent, a type 2 source counts even if it is not finished. Hidden
            // sources never count.
            if ((mRecordSources.get(i).getType() == 2 || mRecordSources.get(i).isFinish()) &&
                !mRecordSources.get(i).isHide()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 3) { //添加音轨（云盘）
            final Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            final CloudCourseware courseware = (CloudCourseware) bundle.getSerializable
                    ("courseware");
            addAudioIndex = bundle.getInt("selectIndex", 0);
            String url = StringUtils.getFullUrl(courseware.getSourceurl());
            // Audio picked from the cloud is saved under the "-2000" folder inside mSavePath,
            // using the courseware's name.
            String path = mSavePath + String.valueOf(-2000) + File.separator + courseware
                    .getName();

            File file = new File(path);
            // The empty target file is created before downloading. An IOException here is only
            // logged, and the download is still started.
            if (!file.exists()) {
                try {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // URLs on this OSS host are fetched through the OSS SDK. Its callbacks are passed to
            // mHandler as messages 2001 (done, with fullPath), 2002 (failed) and 2003 (percent).
            // Any other URL goes through DownloadTaskEx, which reports to this activity.
            if (courseware.getSourceurl().contains("oss-cn-hangzhou.aliyuncs.com")) {
                OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils
                                .getBucket(courseware.getSourceurl()),
                        StringUtils.getObjectKey(courseware.getSourceurl()),
                        path, new OssService.OssDownloaderListener() {

                            @Override
                            public void onDownloadSuccess(String objectKey, String ossFilePath) {
                                Message msg = mHandler.obtainMessage(2001);
                                //data存放数据
                                Bundle b = new Bundle();
                                b.putString("fullPath", ossFilePath);
                                msg.setData(b);
                                mHandler.sendMessage(msg);

                            }

                            @Override
                            public void onDownloadFailed(String objectKey, String error) {
                                Message msg = mHandler.obtainMessage(2002);
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onDownloadProgress(String objectKey, int
                                    progressPercent) {
                                Message msg = mHandler.obtainMessage(2003);
                                Bundle b = new Bundle();
                                b.putInt("percent", progressPercent);
                                msg.setData(b);
                                mHandler.sendMessage(msg);
                            }
                        });
            } else {
                DownloadTaskEx taskEx = new DownloadTaskEx(url, path, this);
                taskEx.start();
            }

            // The loading dialog is opened after the download has been started, and its percent is
            // reset to 0.
            mLoadingDialog.showDialog();
            mLoadingDialog.setPercent(0);
            Log.i("aaa", "ccc:" + courseware.toString() + "----:" + addAudioIndex);
        } else if (requestCode == 1) { //添加课件
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // The chosen sources are read back from the database rather than from the intent. They
            // go into mSourceInfoList before the request, which is why updateLecture removes them
            // again on failure.
            List<CloudCourseware> temp = CloudCoursewareDao.getInstance().queryLast();
            mCloudSource.clear();
            mReplaceSourcePage = 0;
            // An empty selection sends no update request.
            if (temp.size() > 0) {
                for (int i = 0; i < temp.size(); i++) {
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setSourceId(temp.get(i).getSourceId());
                    sourceInfo.setName(temp.get(i).getName());
                    sourceInfo.setPostfix(temp.get(i).getPostfix());
                    sourceInfo.setSourceurl(temp.get(i).getSourceurl());
                    sourceInfo.setPublishurl(temp.get(i).getPublishurl());
                    sourceInfo.setType(temp.get(i).getType());
                    mSourceInfoList.add(sourceInfo);
                    mCloudSource.add(temp.get(i));
                }
                updateLecture(1, mCloudSource, 0, true);
            }
        } else if (requestCode == 2) { //替换课件
            final Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            final CloudCourseware courseware = (CloudCourseware) bundle.getSerializable
                    ("courseware");

            // position is 0-based and a missing value reads as -1. The page is 1-based, with 0
            // meaning none, so position 2 gives page 3.
            int position = bundle.getInt("position", -1);
            Log.i("aaa", "pageposition:" + position);
            if (position >= 0) {
                mReplaceSourcePage = position + 1;
            } else {
                mReplaceSourcePage = 0;
            }

            if (courseware != null) {

                needDeleteSourceId = 0;
                // selectIndex has to be a valid index into mRecordSources when a replace result
                // comes back.
                RecordSource recordSource = mRecordSources.get(selectIndex);
                // Sources of type 1 or 2 are always dropped from the lecture on replace. Other
                // types are dropped only when no other in-use entry in mAllSources still refers to
                // the same source.
                if (recordSource.getType() == 1 || recordSource.getType() == 2) {
                    needDeleteSourceId = recordSource.getSourceId();
                } else {
                    // 旧课件只被使用一次时才需要删除
                    int ttt = 0;
                    for (int i = 0; i < mAllSources.size(); i++) {
                        if (mAllSources.get(i).getSourceId() == recordSource.getSourceId()
                                && mAllSources.get(i).getUseFlag() == 1) {
                            ttt += 1;
                        }
                    }
                    if (ttt == 1) {
                        needDeleteSourceId = recordSource.getSourceId();
                    }
                }

                mCloudSource.clear();
                mCloudSource.add(courseware);
                // There are three cases. A source not yet in the lecture is added and downloaded.
                // An existing source that replaces one that must go is sent without a download.
                // Otherwise the swap happens only locally and no request is made.
                if (isNeedAddSource(courseware.getSourceId())) {
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setSourceId(courseware.getSourceId());
                    sourceInfo.setName(courseware.getName());
                    sourceInfo.setPostfix(courseware.getPostfix());
                    sourceInfo.setSourceurl(courseware.getSourceurl());
                    sourceInfo.setCurrentPage(-1);
                    sourceInfo.setPublishurl(courseware.getPublishurl());
                    sourceInfo.setType(courseware.getType());
                    mSourceInfoList.add(sourceInfo);
                    updateLecture(3, mCloudSource, 0, true);
                } else if (needDeleteSourceId > 0) {
                    updateLecture(3, mCloudSource, 0, false);
                } else {
                    changeReplaceNoDownLoadData(courseware);
                }
            }
        }
    }

    @Override
    public void onCircleSearchClicked() {
        // Deleting is blocked while a recording is running or paused.
        if ((isFirstStart && isRecordStart) || mIsPause) {
            ToastUtil.showToast(mContext, "请先结束录制再进行此操作！");
            return;
        }
        deleteSourceDialog = new DeleteSourceDialog(this, mSourceInfoList, mAllSources);
        deleteSourceDialog.setDeleteSourceDialogListener(new DeleteSourceDialog
                .DeleteSourceDialogListener() {
            @Override
            public void onDeleteSuccess(int sourceId) {
                // A null list is fine here, because for action 2 updateLecture never reads it.
                updateLecture(2, null, sourceId, false);
            }
        });
        deleteSourceDialog.showDialog();
    }

}
