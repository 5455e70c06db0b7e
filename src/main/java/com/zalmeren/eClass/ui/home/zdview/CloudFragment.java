/*
 * Shows the cloud courseware in one folder and lets the user open, rename, delete, move and share
 * items, create folders, and upload local files into the folder. The list comes from a Volley
 * request and fills mDocumentList in place, the same list instance the DocumentAdapter draws.
 * Uploads run one at a time from the mUpLoadPaths queue. upLoadView saves a CloudDocument record
 * for each path, adds a DocumentLayout progress row above the list and queues the path. upLoadFile
 * sends the head of the queue with MyOkHttp, writes state and progress to CloudDocumentDao,
 * registers the result through addSource, and then starts the next path. A record still in state 2
 * from an upload running in this process is not sent again; the Handler polls its database
 * progress once a second until onHandlerSuccess or onHandlerFail ends it.
 */
package com.zalmeren.eClass.ui.home.zdview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.DocumentAdapter;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.bean.CloudDocument;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.bean.UploadFileResult;
import com.zalmeren.eClass.db.dao.CloudDocumentDao;
import com.zalmeren.eClass.dialog.MyInputDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.UploadCloudDialog;
import com.zalmeren.eClass.myokhttp.MyOkHttp;
import com.zalmeren.eClass.myokhttp.response.DownloadResponseHandler;
import com.zalmeren.eClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.eClass.ui.createlive.DocumentsPreviewActivity;
import com.zalmeren.eClass.ui.createlive.LocalFileSortActivity;
import com.zalmeren.eClass.ui.createlive.MoveCoursewareActivity;
import com.zalmeren.eClass.ui.createlive.OperatePPTActivity;
import com.zalmeren.eClass.ui.createlive.UriUtils;
import com.zalmeren.eClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.eClass.ui.createlive.view.DocumentLayout;
import com.zalmeren.eClass.ui.share.ShareOperateActivity;
import com.zalmeren.eClass.ui.share.ShareSourceReviewActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for its own views, the DocumentAdapter listener for per-row
 * actions, and the DocumentLayout listener for uploads whose progress is polled from the database.
 */
public class CloudFragment extends EasyFragment implements View.OnClickListener,
        DocumentAdapter.DocumentAdapterListener, DocumentLayout.OnDocumentLayoutListener {

    private static final int FILE_SELECT_CODE = 1;                      // 选择类型 返回码
    private static final int REQUEST_CODE_CROP_PHOTO = 0x07;            // 裁剪照片
    private static final int REQUEST_CODE_ALTER_PPT = 0x09;             // 打开PPT返回码
    private static final int REQUEST_CODE_CROP_PPT = 0x08;              // 裁剪PPT
    private static final int REQUEST_CODE_NEED_REFRESH = 0x0a;          // 需要刷新返回码
    private static final int REQUEST_CODE_OPEN_FILE = 0x0b;             // 打开已存在文件返回码
    /**
     * Each type code is compared with CloudCourseware.getType() and with the type argument of
     * onOpenCourseware; FOLDER_TYPE_FILE marks a folder rather than a document.
     */
    public static final int FOLDER_TYPE_JPG = 1;                        // 文件夹类型：jpg
    public static final int FOLDER_TYPE_MP4 = 2;                        // 文件夹类型：mp4
    public static final int FOLDER_TYPE_PPT = 3;                        // 文件夹类型：ppt
    public static final int FOLDER_TYPE_DOC = 4;                        // 文件夹类型：doc
    public static final int FOLDER_TYPE_PDF = 5;                        // 文件夹类型：pdf
    public static final int FOLDER_TYPE_MP3 = 6;                        // 文件夹类型：mp3
    public static final int FOLDER_TYPE_ZIP = 7;                        // 文件夹类型：zip
    public static final int FOLDER_TYPE_FILE = 8;                       // 文件夹类型：文件夹
    public static final int FOLDER_OTHER = 9;                           // 文件夹类型：其他
    /**
     * Used when a folder is opened in replace-source or add-audio mode; the nested screen's result
     * is relayed to the host activity unchanged.
     */
    private static final int REQUEST_CODE_FILE_REPLACE = 0x3e9;          // 打开子文件夹选择替换资源请求码
    /**
     * Passed as the request code whenever a non-folder item is opened in DocumentsPreviewActivity;
     * that result is relayed to the host activity with selectIndex added.
     */
    private static final int RESULT_CODE_REPLACE_SOURCE = 0x3ea;        // 替换资源返回码
    /**
     * The `what` value of the delayed message that drives the once-a-second progress poll.
     */
    private static final int MESSAGE_CHECK_DOCUMENT_PROGRESS = 0x3e8;   // 监听上传进度
    /**
     * Set in onCreateView every time a view is created, so getInstance returns the most recently
     * created fragment, or null before any exists.
     */
    private static CloudFragment INSTANCE;                              // 静态对象
    private BaseActivity mBaseActivity;                                 // BaseActivity
    private TextView mTitleTv;                                          // 标题TextView
    private TextView mLeftTv;                                           // 左边选择TextView
    private Button mRightBtn;                                           // 右边Button
    private ListView mDocumentLv;                                       // 云端课件ListView
    private LinearLayout mUploadLl;                                     // 上传资料布局
    private LinearLayout mBufferLl;                                     // 缓冲提示布局
    private LinearLayout mFooterUploadLl;                               // 上传资料底部布局
    private LinearLayout mNewFolderLl;                                  // 新建文件夹布局
    private LinearLayout mUploadFooter;                                 // 上传资料底部布局
    private LinearLayout mChooseFooterLl;                               // 选择课件底部布局
    private DocumentAdapter mDocumentAdapter;                           // 云端课件Adapter
    /**
     * One row is added for each upLoadView call and never taken out of this list, only out of the
     * header view. A row's index therefore equals the number stored in its CloudDocument record,
     * and upLoadFile and addSource rely on that index.
     */
    private List<DocumentLayout> documentLayouts;                       // 展位布局列表
    /**
     * FIFO queue of paths waiting to upload. The head is the path now uploading or being polled,
     * and it is removed when that entry finishes or fails.
     */
    private ArrayList<String> mUpLoadPaths;
    /**
     * Paths whose upload is running in this process; a state 2 record not listed here was left by
     * an earlier process and is uploaded again.
     */
    private static final List<String> sActivePaths = new ArrayList<>();
    /**
     * Sent as folderId when listing and as parentId when creating folders or registering uploads.
     * It is also copied into the shared CloudDocument template when the view is created.
     */
    private int mParentFolderId;                                        // 父文件夹ID
    private String mParentFolderName;                                   // 父文件夹名称
    private List<CloudCourseware> mDocumentList;                        // 云端课件列表
    /**
     * Turned on by the right action-bar button and off by the left cancel text; while it is on,
     * rows show checkboxes and the choose footer replaces the upload footer.
     */
    private boolean isChooseView;                                       // 是否是选择课件页面
    /**
     * True from the start of an upLoadFile request until its callback runs. It stops a second
     * upload from starting while one is in flight.
     */
    private boolean isUpLoading;                                        // 是否正在上传
    /**
     * Zero means no rename is pending; doFileRename ignores an id of 0.
     */
    private int mRenameCoursewareId = 0;                                // 重命名课件的ID
    /**
     * Holds the id confirmed by the delete prompt; zero means nothing is pending, and
     * deleteCourseware ignores 0.
     */
    private int mDelCoursewareId = 0;
    private MyInputDialog mInputDialog;                                 // 新建文件夹对话框
    private MyInputDialog mRenameDialog;                                // 修改文件夹名称对话框
    private PointDialog mPromptDialog;                                  // 删除课件提示对话框
    private UploadCloudDialog mUploadCloudDialog;
    /**
     * Counter that gives each queued file its number; it starts at 0 and goes up once per
     * upLoadView call, in step with documentLayouts.
     */
    private int mDocumentNum = 0;                                       // 上传云端课件编号
    private ChooseTypeDialog mChooseDialog;                             // 选择云端课件类型对话框
    /**
     * A single object reused by upLoadView for every queued file, with its path and number
     * overwritten before each save. The record that upLoadFile later updates is the one read back
     * by path from CloudDocumentDao.
     */
    private CloudDocument cloudDocument;                                // 云端课件实例
    /**
     * When this flag or mIsOperate is true, opening an image or a PPT/PDF leads to a cover crop or
     * a page pick instead of a normal preview.
     */
    private boolean mIsSelectCover = false;
    private boolean mIsOperate = false;
    /**
     * The download folder for the picture being cropped, set in onOpenCourseware from the crop
     * source directory and the item's sourceId.
     */
    private String mDownloadDir;
    /**
     * Where downloadPicture writes the image before renaming it to mOriPhotoUri; any file already
     * there is deleted first.
     */
    private String mTempPath;
    /**
     * Output of the 16:9 crop. REQUEST_CODE_CROP_PHOTO returns this path to the host activity as
     * coverUrl.
     */
    private Uri mNewPhotoUri;
    private Uri mOriPhotoUri;
    /**
     * Width passed to the crop; the height is width*9/16 in integer arithmetic, so 1080 gives 607.
     */
    private int mScreenwidth = 0;
    /**
     * Copied into the result relayed for RESULT_CODE_REPLACE_SOURCE so the caller knows which slot
     * the chosen courseware replaces.
     */
    private int selectIndex;
    /**
     * Fold state per folder id, recorded by onIsFold and applied again to each reloaded list, so
     * folding survives a refresh. Entering choose mode clears it.
     */
    private Map<Integer, Boolean> mFold;
    /**
     * Replace-source mode hides the select button, allows only MP4, PDF, PPT and JPG items, and
     * forwards mRecordSources to the screens it opens.
     */
    private boolean isReplaceSource;
    private List<RecordSource> mRecordSources;
    /**
     * False while a state 2 entry is polled from the database. During that time upLoadView queues
     * new files but does not start uploading them; onHandlerSuccess and onHandlerFail set it back.
     */
    private boolean isHandlerFinish = true;
    /**
     * Add-audio mode sends postfix=mp3 when listing, hides the select button and passes the flag
     * on to opened screens.
     */
    private boolean isAddAudio;
    /**
     * When this is non-empty at initView time, a prompt offers to upload that file straight away.
     */
    private String filePath;
    // 定时从数据库读取第一个上传项的进度并刷新显示
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_CHECK_DOCUMENT_PROGRESS && documentLayouts != null
                    && documentLayouts.size() > 0
                    && !TextUtils.isEmpty(documentLayouts.get(0).getDocumentPath())) {
                // The database is polled instead of any upload callback because the upload was
                // started by an earlier fragment instance in this process, and its callbacks
                // update that instance's rows.
                List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance()
                        .queryByPath(mBaseActivity.mLoginUser.getUserId(), documentLayouts.get(0).getDocumentPath());
                if (cloudDocuments != null && cloudDocuments.size() > 0) {
                    // Passes the record's state along with its progress, so the row can tell when
                    // the polled upload has finished.
                    documentLayouts.get(0).setDocumentProgress(cloudDocuments.get(0).getProgress(),
                            cloudDocuments.get(0).getState());
                    // Schedules the next check one second later. The chain ends when
                    // clearDcoumentProgressCheckMsg or onDestroy removes the pending message.
                    sendDcoumentProgressCheckMsg();
                }
            }
        }
    };
    private long lastToast = 0L;

    /**
     * Called before dequeuing a polled entry so that no pending check fires against the next
     * head's layout.
     */
    private void clearDcoumentProgressCheckMsg() {
        if (mHandler.hasMessages(MESSAGE_CHECK_DOCUMENT_PROGRESS)) {
            mHandler.removeMessages(MESSAGE_CHECK_DOCUMENT_PROGRESS);
        }
    }

    /**
     * Downloads an image to a temporary name, renames it to mOriPhotoUri, and then either starts a
     * 16:9 crop (cover mode) or opens OperatePPTActivity (operate mode). fileName is the final
     * name and imageName is the temporary name, so the download lands at mTempPath.
     */
    private void downloadPicture(String address, final String fileName, String imageName) {

        // Returns early only when there is no URL and no copy already saved under fileName.
        if (!new File(mDownloadDir + "/" + fileName).exists() && address == null) {
            return;
        }
        // The buffering prompt stays visible until one of the onFinish branches hides it.
        mBufferLl.setVisibility(View.VISIBLE);
        // A temp file left by an earlier download is removed so the image is fetched again.
        if (new File(mTempPath).exists()) {
            new File(mTempPath).delete();
        }
        // onFailure only sets a flag; the outcome is handled in onFinish, which reads that flag.
        MyOkHttp.get().download(address, mDownloadDir, imageName, new DownloadResponseHandler() {

            boolean isFailure = false;

            @Override
            public void onProgress(long progress, long total) {

            }

            @Override
            public void onFailure(String error_msg) {
                isFailure = true;
            }

            @Override
            public void onFinish(File download_file) {
                if (isFailure) {
                    mBufferLl.setVisibility(View.GONE);
                    ToastUtil.showToast(mBaseActivity, getString(R.string.picture_download_fail));
                    return;
                }
                // No temporary file means there is nothing to rename, so the method stops here
                // without further handling.
                if (!new File(mTempPath).exists()) {
                    return;
                }
                // A successful rename together with an existing target file counts as a download;
                // the crop or operate screen opens only in that case.
                boolean isRenameSuccess = new File(mTempPath).renameTo(new File(mOriPhotoUri.getPath()));
                if (!(isRenameSuccess && new File(mOriPhotoUri.getPath()).exists())) {
                    // A failed rename shows the failure toast and drops the temporary file. If the
                    // rename succeeds but the target is missing, only the temporary file is
                    // deleted.
                    if (!isRenameSuccess) {
                        mBufferLl.setVisibility(View.GONE);
                        new File(mTempPath).delete();
                        ToastUtil.showToast(mBaseActivity, getString(R.string.picture_download_fail));
                    } else {
                        new File(mTempPath).delete();
                    }
                } else {
                    mBufferLl.setVisibility(View.GONE);
                    if (mIsSelectCover) {
                        // Crops to a 16:9 aspect and a width of mScreenwidth. The result comes
                        // back under REQUEST_CODE_CROP_PHOTO, which returns mNewPhotoUri.
                        CameraUtil.cropImage(mBaseActivity, mOriPhotoUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO,
                                16, 9, mScreenwidth, mScreenwidth * 9 / 16);
                    } else if (mIsOperate) {
                        startActivityForResult(new Intent(mBaseActivity, OperatePPTActivity.class).putExtra("pictureImg", mOriPhotoUri.getPath()), REQUEST_CODE_ALTER_PPT);
                    }
                }
                // Runs on every finish path that gets this far and removes any crop output at
                // mNewPhotoUri.
                if (new File(mNewPhotoUri.getPath()).exists()) {
                    new File(mNewPhotoUri.getPath()).delete();
                }
            }
        });
    }

    /**
     * Static access to the last created instance; it returns null until onCreateView has run once.
     */
    public static CloudFragment getInstance() {
        return INSTANCE;
    }

    /**
     * Reloads the listed folder. In add-audio mode it asks only for mp3 items. A network error
     * shows a toast and leaves the current list untouched.
     */
    private void getSourceByFolder(int parentFolderId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("folderId", String.valueOf(parentFolderId));
        if (isAddAudio)
            params.put("postfix", "mp3");

        StringJsonArrayRequest<CloudCourseware> request = new StringJsonArrayRequest<>
                (MyApplication.getInstance().getConfig().SOURCE_BY_FOLDER, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonArrayRequest.Listener<CloudCourseware>() {

                    @Override
                    public void onResponse(ArrayResult<CloudCourseware> response) {
                        // The list is changed only when Result.defaultParser accepts the response
                        // and the data is non-null.
                        if (Result.defaultParser(mBaseActivity, response, true)) {
                            if (response.getData() != null) {
                                // Filled in place rather than replaced, because the adapter was
                                // built around this list instance.
                                mDocumentList.clear();
                                mDocumentList.addAll(response.getData());
                                // Applies the saved fold state to every item with a matching
                                // folder id. Items with no saved state keep whatever the server
                                // sent.
                                if (mFold.size() > 0) {
                                    for (Map.Entry<Integer, Boolean> entry : mFold.entrySet()) {
                                        for (int i = 0; i < mDocumentList.size(); i++) {
                                            if (entry.getKey() == mDocumentList.get(i).getFolderId()) {
                                                mDocumentList.get(i).setIsFold(entry.getValue());
                                            }
                                        }
                                    }

                                }
                                // The adapter's per-row map is cleared before redraw, so row state
                                // from the old list does not carry over to the new one.
                                mDocumentAdapter.clearMapValue();
                                mDocumentAdapter.notifyDataSetChanged();
                                // The select button is shown only when the folder has items and
                                // neither replace-source nor add-audio mode is on.
                                if (mDocumentList.size() != 0 && !isReplaceSource && !isAddAudio) {
                                    mRightBtn.setVisibility(View.VISIBLE);
                                } else {
                                    mRightBtn.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }, CloudCourseware.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Builds the dialogs not created in initView. In the type chooser only the other-file option
     * does anything, and it opens the local file picker; the cloud option is hidden.
     */
    private void initDialog() {
        mChooseDialog = new ChooseTypeDialog(getActivity());
        mChooseDialog.setChooseCloudViewGone();
        mChooseDialog.setListener(new ChooseTypeDialog.OnClickListener() {
            @Override
            public void onTakePhotoClick() {

            }

            @Override
            public void onChooseAlbumClick() {

            }

            @Override
            public void onChooseVideoClick() {

            }

            @Override
            public void onChooseCloudClick() {

            }

            @Override
            public void onOtherFileClick() {
                showFileChooser();
            }

            @Override
            public void onCancelClick() {

            }
        });
        mUploadCloudDialog = new UploadCloudDialog(mBaseActivity);
        // Both buttons of the upload notice open the same local file picker, whose result arrives
        // under Constants.REQUEST_LOCAL_FILE_PATH.
        mUploadCloudDialog.setListener(new UploadCloudDialog.OnClickListener() {
            @Override
            public void onNotRemindClick() {
                startActivityForResult(new Intent(mBaseActivity, LocalFileSortActivity.class), Constants.REQUEST_LOCAL_FILE_PATH);
            }

            @Override
            public void onKnowClick() {
                startActivityForResult(new Intent(mBaseActivity, LocalFileSortActivity.class), Constants.REQUEST_LOCAL_FILE_PATH);
            }
        });
    }

    /**
     * Binds the views, builds the adapter over mDocumentList and creates the upload queue, the
     * fold map and the input dialogs. It must run before any upLoadView call, since that method
     * uses documentLayouts, mUpLoadPaths and mFooterUploadLl.
     */
    private void initView() {
        findViewById(R.id.lv_img_btn_left).setVisibility(View.INVISIBLE);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        // With no folder name passed in, the default title is chosen by app flavour and also
        // stored in mParentFolderName.
        if (mParentFolderName != null && !mParentFolderName.isEmpty()) {
            mTitleTv.setText(mParentFolderName);
        } else {

            if (AppIds.isApp3()) {
                mParentFolderName = getString(R.string.my_source);
                mTitleTv.setText(getString(R.string.my_source));
            } else {
                mParentFolderName = "云端课件";
                mTitleTv.setText("云端课件");
            }
        }
        mLeftTv = (TextView) findViewById(R.id.tv_actionbar_left_cancel);
        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.select_multi_documents);
        mDocumentLv = (ListView) findViewById(R.id.lv_document_file);

        mDocumentList = new ArrayList<>();
        mDocumentAdapter = new DocumentAdapter(mBaseActivity, mDocumentList);
        mDocumentAdapter.setDocumentAdapterListener(this);

        // Added as a list header, so upload progress rows appear above the courseware items and
        // scroll with them.
        mFooterUploadLl = new LinearLayout(mBaseActivity);
        mFooterUploadLl.setOrientation(LinearLayout.VERTICAL);
        // Added before setAdapter, as older ListView versions require for header views.
        mDocumentLv.addHeaderView(mFooterUploadLl);
        mDocumentLv.setAdapter(mDocumentAdapter);

        mBufferLl = (LinearLayout) findViewById(R.id.ll_buffering_prompt);
        mBufferLl.setVisibility(View.GONE);
        mUploadLl = (LinearLayout) findViewById(R.id.ll_upload_courseware);
        TextView uploadTv = (TextView) findViewById(R.id.tv_upload_courseware);
        if (AppIds.isApp3()) {
            uploadTv.setText("上传资源");
        }
        mNewFolderLl = (LinearLayout) findViewById(R.id.ll_new_folder);
        mUploadLl.setOnClickListener(this);
        mLeftTv.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mNewFolderLl.setOnClickListener(this);

        mUploadFooter = (LinearLayout) findViewById(R.id.ll_upload_footer);
        mChooseFooterLl = (LinearLayout) findViewById(R.id.ll_choose_footer);
        findViewById(R.id.ll_share_documents).setOnClickListener(this);
        findViewById(R.id.ll_delete_documents).setOnClickListener(this);
        findViewById(R.id.ll_move_documents).setOnClickListener(this);

        documentLayouts = new ArrayList<>();
        mUpLoadPaths = new ArrayList<>();

        mFold = new HashMap<>();
        mInputDialog = new MyInputDialog(mBaseActivity, getResources()
                .getString(R.string.new_folder));
        mInputDialog.setListener(new MyInputDialog.onClickListener() {
            @Override
            public void onOkClick(String content) {
                // Names that are empty or only whitespace are refused. The dialog is not hidden
                // here; createNewFolder hides it only after the server confirms.
                if (content.trim().isEmpty()) {
                    ToastUtil.showToast(mBaseActivity, R.string.invalid_name);
                } else {
                    createNewFolder(content);
                }
            }

            @Override
            public void onCancelClick() {
                mInputDialog.hideDialog();
            }
        });
        mRenameDialog = new MyInputDialog(mBaseActivity, getResources().getString(R.string.rename));
        mRenameDialog.setListener(new MyInputDialog.onClickListener() {
            @Override
            public void onOkClick(String content) {
                if (content.trim().isEmpty()) {
                    ToastUtil.showToast(mBaseActivity, R.string.invalid_name);
                } else {
                    // The id is reset right after the call; the request keeps its own final copy
                    // of the id, so the asynchronous response still refreshes the right item.
                    doFileRename(mRenameCoursewareId, content);
                    mRenameCoursewareId = 0;
                }
            }

            @Override
            public void onCancelClick() {
                mRenameDialog.hideDialog();
            }
        });
        mPromptDialog = new PointDialog(mBaseActivity);
        mPromptDialog.setListener(new PointDialog.OnClickListener() {

            @Override
            public void onOkClick() {
                // Deletes the id stored by onDeleteCourseware and then resets it to 0, so a second
                // confirmation does nothing.
                deleteCourseware(mDelCoursewareId);
                mDelCoursewareId = 0;
            }

            @Override
            public void onCancelClick() {

            }
        });
        // Offers a one-off upload of filePath. A path with no dot anywhere gets the cannot-upload
        // toast, and the return skips only this prompt.
        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.lastIndexOf(".") == -1) {
                ToastUtil.showToast(mBaseActivity, R.string.can_not_upload);
                return;
            }
            PointDialog pointDialog = new PointDialog(mBaseActivity);
            pointDialog.setContent("是否将文件传到云端课件");
            pointDialog.setListener(new PointDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    // Starts as a normal queued upload; isBreakPoint is false because this path
                    // has no running upload behind it.
                    upLoadView(filePath,false);
                }

                @Override
                public void onCancelClick() {

                }
            });
            pointDialog.showDialog();
        }
    }

    /**
     * Each message carries a one-second delay; the handler sends the next one only after a
     * successful read.
     */
    private void sendDcoumentProgressCheckMsg() {
        Message message = mHandler.obtainMessage(MESSAGE_CHECK_DOCUMENT_PROGRESS);
        mHandler.sendMessageDelayed(message, 1000);
    }

    private void showFileChooser() {
        startActivityForResult(new Intent(mBaseActivity, LocalFileSortActivity.class), Constants.REQUEST_LOCAL_FILE_PATH);
    }

    /**
     * Uploads one file. realName is the text after the last slash, and i is the index of the
     * file's progress row in documentLayouts. The path goes into the static sActivePaths first, so
     * a fragment created while the upload runs polls it instead of sending it again.
     */
    private void upLoadFile(final String path, final int i, final CloudDocument cloudDocument) {
        String realName = path.substring(path.lastIndexOf("/") + 1);
        sActivePaths.add(path);
        Map<String, String> params = new HashMap<>();// 添加请求参数
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("userId", mBaseActivity.mLoginUser.getUserId());
        Map<String, File> fileMap = new HashMap<>();// 添加要上传的文件
        File imageFile = new File(path);
        // The file-map key is the bare file name, e.g. "notes.pdf" for "/sdcard/docs/notes.pdf".
        fileMap.put(realName, imageFile);
        MyOkHttp.get().upload(mBaseActivity, MyApplication.getInstance().getConfig().UPLOAD_URL, params, fileMap, new GsonResponseHandler<UploadFileResult>() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.i("aaa", "onFailure:" + error_msg);
                // The path leaves sActivePaths on every outcome, so a later fragment treats a
                // leftover state 2 record as an upload to send again.
                sActivePaths.remove(path);
                // State 4 marks failure in the record that the queue and any polling fragment
                // read.
                cloudDocument.setState(4);
                CloudDocumentDao.getInstance().save(cloudDocument);
                if (mUpLoadPaths.size() > 0) {
                    mUpLoadPaths.remove(0);
                }
                isUpLoading = false;
                documentLayouts.get(i).setDocumentSuccOrFail(false);
                // isUpLoading was just cleared, so this starts the next queued path. Its record is
                // looked up by path; if none is found, the queue waits for the next upLoadView or
                // handler callback.
                if (!isUpLoading && mUpLoadPaths.size() > 0) {
                    List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), mUpLoadPaths.get(0));
                    if (cloudDocuments != null && cloudDocuments.size() > 0) {
                        isUpLoading = true;
                        upLoadFile(cloudDocuments.get(0).getPath(), cloudDocuments.get(0).getNumber(), cloudDocuments.get(0));
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, UploadFileResult response) {
                sActivePaths.remove(path);
                // A failure value of 1 from the server is handled like a transport failure: state
                // 4, dequeue, and move on.
                if (response.getFailure() == 1) {
                    cloudDocument.setState(4);
                    CloudDocumentDao.getInstance().save(cloudDocument);
                    mUpLoadPaths.remove(0);
                    isUpLoading = false;
                    documentLayouts.get(i).setDocumentSuccOrFail(false);
                    if (!isUpLoading && mUpLoadPaths.size() > 0) {
                        List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), mUpLoadPaths.get(0));
                        if (cloudDocuments != null && cloudDocuments.size() > 0) {
                            isUpLoading = true;
                            upLoadFile(cloudDocuments.get(0).getPath(), cloudDocuments.get(0).getNumber(), cloudDocuments.get(0));
                        }
                    }
                } else {
                    mUpLoadPaths.remove(0);
                    isUpLoading = false;
                    Log.i("aaa", "size:" + response.getData().getVideos().size() + ",imageSize:" + response.getData().getImages().size() + ",othersSize:" + response.getData().getImages().size());
                    String sourceUrl;
                    long size = 0;
                    // The URL and size come from the first entry of the first non-empty list,
                    // checked in the order videos, images, audios, others. If all are empty the
                    // URL is "", the size stays 0 and addSource is skipped, but the record is
                    // still marked state 3.
                    if (response.getData().getVideos().size() > 0) {
                        sourceUrl = response.getData().getVideos().get(0).getoUrl();
                        size = response.getData().getVideos().get(0).getFileSize();
                    } else if (response.getData().getImages().size() > 0) {
                        sourceUrl = response.getData().getImages().get(0).getoUrl();
                        size = response.getData().getImages().get(0).getFileSize();
                    } else if (response.getData().getAudios().size() > 0) {
                        sourceUrl = response.getData().getAudios().get(0).getoUrl();
                        size = response.getData().getAudios().get(0).getFileSize();
                    } else if (response.getData().getOthers().size() > 0) {
                        sourceUrl = response.getData().getOthers().get(0).getoUrl();
                        size = response.getData().getOthers().get(0).getFileSize();
                    } else {
                        sourceUrl = "";
                    }
                    Log.i("aaa", "url:" + sourceUrl);
                    // State 3 with progress 100 marks a completed upload in the database.
                    cloudDocument.setState(3);
                    cloudDocument.setProgress(100);
                    cloudDocument.setSize(size);
                    CloudDocumentDao.getInstance().save(cloudDocument);
                    documentLayouts.get(i).setDocumentSuccOrFail(true);
                    if (!TextUtils.isEmpty(sourceUrl)) {
                        String sourceName;
                        // 只有文件名本身带扩展名时才去掉扩展名
                        if (path.lastIndexOf(".") > path.lastIndexOf("/")) {
                            sourceName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                        } else {
                            sourceName = path.substring(path.lastIndexOf("/") + 1);
                        }
                        // Registers the file in the current folder, passing i so the progress row
                        // can be taken out once the server accepts it.
                        addSource(sourceUrl, sourceName, i, size);
                    }
                    if (!isUpLoading && mUpLoadPaths.size() > 0) {
                        List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), mUpLoadPaths.get(0));
                        if (cloudDocuments != null && cloudDocuments.size() > 0) {
                            isUpLoading = true;
                            upLoadFile(cloudDocuments.get(0).getPath(), cloudDocuments.get(0).getNumber(), cloudDocuments.get(0));
                        }
                    }
                }
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                super.onProgress(currentBytes, totalBytes);

                // The percentage is computed in double and truncated; 512000 of 2048000 bytes
                // gives 25.
                int progress = (int) (currentBytes * 1.0 / totalBytes * 100);
                // Every progress callback saves state 2 and the percentage, which is what a later
                // fragment instance polls through the Handler.
                cloudDocument.setState(2);
                cloudDocument.setProgress(progress);
                CloudDocumentDao.getInstance().save(cloudDocument);
                Log.e("aaa", "progress:" + progress);
                documentLayouts.get(i).setDocumentProgress(progress, 2);
            }
        });

    }

    /**
     * Checks the path, builds its progress row, saves its record and queues it. With isBreakPoint
     * set it polls the database instead of uploading; otherwise it starts the queue head if
     * nothing is uploading or being polled.
     */
    private void upLoadView(String path, boolean isBreakPoint) {
        Log.i("aaa", "path:" + path);
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showToast(mBaseActivity, R.string.select_failed);
            return;
        }
        // Missing files are refused before any record is written, so no progress row appears for
        // them.
        if (!new File(path).exists()) {
            ToastUtil.showToast(mBaseActivity, R.string.select_failed);
            return;
        }
        if (path.lastIndexOf(".") == -1) {
            ToastUtil.showToast(mBaseActivity, R.string.can_not_upload);
            return;
        }
        // The extension is the text after the last dot; "/x/Lesson.PPT" gives "PPT", which goes to
        // the row in lower case. A trailing dot leaves it empty, and the method stops with the
        // select-failed toast.
        String fileType = path.substring(path.lastIndexOf(".") + 1, path.length());
        if (TextUtils.isEmpty(fileType)) {
            ToastUtil.showToast(mBaseActivity, R.string.select_failed);
            return;
        }
        DocumentLayout documentLayout = new DocumentLayout(mBaseActivity, mBaseActivity.mLoginUser.getUserId(), path, fileType.toLowerCase());
        cloudDocument.setPath(path);
        // The number is the index this row is about to take in documentLayouts, because both
        // increase once per call.
        cloudDocument.setNumber(mDocumentNum);
        CloudDocumentDao.getInstance().save(cloudDocument);
        mDocumentNum++;
        documentLayouts.add(documentLayout);
        mUpLoadPaths.add(path);
        documentLayout.setDocumentAdapterListener(this);
        mFooterUploadLl.addView(documentLayout);
        // Polling replaces uploading here. isHandlerFinish stays false until onHandlerSuccess or
        // onHandlerFail, so queued files wait until then.
        if (isBreakPoint) {
            isHandlerFinish = false;
            sendDcoumentProgressCheckMsg();
        } else if (isHandlerFinish && !isUpLoading && mUpLoadPaths.size() > 0) {
            List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), mUpLoadPaths.get(0));
            if (cloudDocuments != null && cloudDocuments.size() > 0) {
                isUpLoading = true;
                upLoadFile(cloudDocuments.get(0).getPath(), cloudDocuments.get(0).getNumber(), cloudDocuments.get(0));
            }
        }
    }

    /**
     * Records an uploaded URL in the current folder with its name and original size. On success it
     * shows a toast, reloads the folder and takes the progress row at position out of the header.
     * The row stays in documentLayouts, so the other indices stay valid.
     */
    public void addSource(String sourceUrl, String name, final int position, long size) {

        // Nothing is sent for an empty URL.
        if (TextUtils.isEmpty(sourceUrl))
            return;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("url", sourceUrl);
        params.put("name", name);
        params.put("parentId", String.valueOf(mParentFolderId));
        params.put("oriSize", String.valueOf(size));
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>
                (MyApplication.getInstance().getConfig().ADD_SOURCE, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {

                    @Override
                    public void onResponse(ObjectResult<Integer> response) {
                        if (Result.defaultParser(mBaseActivity, response, true)) {
                            if (response.getData() != null) {
                                Log.i("aaa", "upload_success");
                                ToastUtil.showToast(mBaseActivity, R.string.upload_success);
                                getSourceByFolder(mParentFolderId);
                                if (documentLayouts.get(position) !=null){
                                    mFooterUploadLl.removeView(documentLayouts.get(position));
                                }
                            }
                        }
                    }
                }, Integer.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Creates a folder under mParentFolderId. The name dialog closes and the list reloads only
     * after the server confirms.
     */
    public void createNewFolder(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("parentId", String.valueOf(mParentFolderId));
        params.put("folderName", name);
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>
                (MyApplication.getInstance().getConfig().CREATE_SOURCE_BY_FOLDER, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {

                    @Override
                    public void onResponse(ObjectResult<Integer> response) {
                        if (Result.defaultParser(mBaseActivity, response, true)) {
                            if (response.getData() != null) {
                                ToastUtil.showToast(mBaseActivity, R.string.create_succ);
                                mInputDialog.hideDialog();
                                getSourceByFolder(mParentFolderId);
                            }
                        }
                    }
                }, Integer.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Deletes a single item by sending its id as a one-element folderIdList; an id of 0 is
     * ignored.
     */
    public void deleteCourseware(final int folderId) {
        if (folderId == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("folderIdList", String.valueOf(folderId));
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>
                (MyApplication.getInstance().getConfig().DELETE_SOURCE, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {

                    @Override
                    public void onResponse(ObjectResult<Integer> response) {
                        if (Result.defaultParser(mBaseActivity, response, true)) {
                            if (response.getData() != null) {
                                ToastUtil.showToast(mBaseActivity, R.string.delete_success);
                                getSourceByFolder(mParentFolderId);
                            }
                        }
                    }
                }, Integer.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Deletes all selected items in one request. The first pass checks every selection, and any
     * non-empty folder or referenced item cancels the whole delete.
     */
    public void deleteSelectedDocuments() {
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware cw = mDocumentList.get(i);
            if (cw.isSelected()) {
                if (cw.getType() == FOLDER_TYPE_FILE && cw.getSourceNum() > 0) {
                    ToastUtil.showToast(mBaseActivity, "非空文件夹不可删除，请重新选择");
                    return;
                }
                if (cw.getLinkNum() > 0) {
                    ToastUtil.showToast(mBaseActivity, "已被引用的课件不可删除，请重新选择");
                    return;
                }
            }
        }
        String folderIdList = "";
        // Builds a comma-separated id list in list order; selected ids 12 and 7 give "12,7".
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware cw = mDocumentList.get(i);
            if (cw.isSelected()) {
                if (!folderIdList.isEmpty()) {
                    folderIdList += ",";
                }
                folderIdList += cw.getFolderId();
            }

        }

        // No selection means no request, only a prompt.
        if (folderIdList.isEmpty()) {
            ToastUtil.showToast(mBaseActivity, "请选择课件后再删除！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("folderIdList", folderIdList);
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>
                (MyApplication.getInstance().getConfig().DELETE_SOURCE, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {

                    @Override
                    public void onResponse(ObjectResult<Integer> response) {
                        if (Result.defaultParser(mBaseActivity, response, true)) {
                            if (response.getData() != null) {
                                ToastUtil.showToast(mBaseActivity, R.string.delete_success);
                                getSourceByFolder(mParentFolderId);
                            }
                        }
                    }
                }, Integer.class, params);

        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Renames one item on the server. On success it updates the local list through
     * refreshCoursewareList instead of reloading it.
     */
    public void doFileRename(final int id, final String newName) {
        if (id == 0) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("folderId", String.valueOf(id));
        params.put("name", newName);
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>
                (MyApplication.getInstance().getConfig().RENAME_SOURCE, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {

                    @Override
                    public void onResponse(ObjectResult<Integer> response) {
                        if (Result.defaultParser(mBaseActivity, response, true)) {
                            if (response.getData() != null) {
                                ToastUtil.showToast(mBaseActivity, R.string.modify_succ);
                                mRenameDialog.hideDialog();
                                refreshCoursewareList(id, newName);
                            }
                        }
                    }
                }, Integer.class, params);

        mBaseActivity.addDefaultRequest(request);
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_cloud_courseware;
    }

    /**
     * Collects the selected ids in the same comma format as deleteSelectedDocuments and opens the
     * move screen from the root target. Request code 13 reloads the list when the move reports
     * success.
     */
    public void moveDocuments() {
        String folderIdList = "";
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware cw = mDocumentList.get(i);
            if (cw.isSelected()) {
                if (!folderIdList.isEmpty()) {
                    folderIdList += ",";
                }
                folderIdList += cw.getFolderId();
            }

        }

        if (folderIdList.isEmpty()) {
            ToastUtil.showToast(mBaseActivity, "请选择课件后再移动！");
            return;
        }

        Intent intent = new Intent(mBaseActivity, MoveCoursewareActivity.class);
        intent.putExtra("targetFolderId", 0);
        intent.putExtra("targetFolderName", "云端课件");
        intent.putExtra("parentFolderId", mParentFolderId);
        intent.putExtra("moveCoursewareIds", folderIdList);
        startActivityForResult(intent, 13);
    }

    /**
     * Results other than RESULT_OK are ignored. Each branch either starts an upload, reloads the
     * list, or returns a choice to the host activity by setting its result and finishing it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Reads a PictureSelector result and queues only the first picked item.
        if (requestCode == 188) {
            if (data != null) {
                List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
                if (mediaList != null && mediaList.size() > 0) {
                    upLoadView(mediaList.get(0).getPath(), false);
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
            // Returns the crop output path to the host activity as coverUrl.
            if (mNewPhotoUri != null) {
                Intent intent = new Intent();
                intent.putExtra("coverUrl", mNewPhotoUri.getPath());
                mBaseActivity.setResult(Activity.RESULT_OK, intent);
                mBaseActivity.finish();
            } else {
                ToastUtil.showToast(mBaseActivity, R.string.c_crop_failed);
            }
        } else if (requestCode == REQUEST_CODE_CROP_PPT) {
            // Relays a coverUrl chosen in a nested screen; an empty value leaves this screen open.
            String coverUrl = data.getStringExtra("coverUrl");
            if (!TextUtils.isEmpty(coverUrl)) {
                Intent intent = new Intent();
                intent.putExtra("coverUrl", coverUrl);
                mBaseActivity.setResult(Activity.RESULT_OK, intent);
                mBaseActivity.finish();
            }
        } else if (requestCode == 13) {
            // The list reloads only when the move screen reports move_result true.
            boolean moveSuccess = data.getBooleanExtra("move_result", false);
            if (moveSuccess) {
                // 刷新课件列表
                getSourceByFolder(mParentFolderId);
            }
        } else if (requestCode == REQUEST_CODE_ALTER_PPT) {
            String pictureImg = data.getStringExtra("pictureImg");
            if (!TextUtils.isEmpty(pictureImg)) {
                Intent intent = new Intent();
                intent.putExtra("pictureImg", pictureImg);
                mBaseActivity.setResult(Activity.RESULT_OK, intent);
                mBaseActivity.finish();
            }
        } else if (requestCode == REQUEST_CODE_NEED_REFRESH) {
            boolean isRefresh = data.getBooleanExtra("isNeedRefresh", false);
            if (isRefresh) {
                getSourceByFolder(mParentFolderId);
            }
        } else if (requestCode == REQUEST_CODE_OPEN_FILE) {
            getSourceByFolder(mParentFolderId);
        } else if (requestCode == REQUEST_CODE_FILE_REPLACE) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            CloudCourseware courseware = (CloudCourseware) bundle.getSerializable("courseware");
            int index = bundle.getInt("position",-1);
            if (courseware != null) {
                Intent intent = new Intent();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("courseware",  courseware);
                bundle1.putInt("position",index);
                intent.putExtras(bundle1);
                mBaseActivity.setResult(Activity.RESULT_OK,intent);
                mBaseActivity.finish();
            }
        } else if (requestCode == RESULT_CODE_REPLACE_SOURCE) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            CloudCourseware courseware = (CloudCourseware) bundle.getSerializable("courseware");
            int index = bundle.getInt("position",-1);
            if (courseware != null) {
                Intent intent = new Intent();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("courseware",  courseware);
                bundle1.putInt("position",index);
                bundle1.putInt("selectIndex", selectIndex);
                intent.putExtras(bundle1);
                mBaseActivity.setResult(Activity.RESULT_OK,intent);
                mBaseActivity.finish();
            }
        }else if (requestCode == Constants.REQUEST_LOCAL_FILE_PATH) {
            List<LocalMedia> selectList = (List<LocalMedia>) data.getSerializableExtra("mediaList");
            LocalMedia localMedia = (LocalMedia) data.getSerializableExtra("media");
            String path = data.getStringExtra("path");
            if (selectList != null) {
                for (int i = 0; i < selectList.size(); i++) {
                    if (selectList.get(i).isCompressed()) {
                        upLoadView(selectList.get(i).getCompressPath(), false);
                    } else {
                        upLoadView(selectList.get(i).getPath(), false);
                    }
                }
            } else if (localMedia != null) {
                if (localMedia.isCompressed()) {
                    upLoadView(localMedia.getCompressPath(), false);
                } else {
                    upLoadView(localMedia.getPath(), false);
                }
            } else if (!TextUtils.isEmpty(path)) {
                upLoadView(path, false);
            }
        } else {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            upLoadView(UriUtils.getPath(mBaseActivity, uri), false);
        }
    }

    /**
     * Dispatches clicks on the action bar, the upload and new-folder entries and the choose-mode
     * footer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_upload_courseware:
                // The upload notice is shown while the flag stored under the user id plus "&1" is
                // false; once it is true the picker opens directly.
                if (!SPUtils.get(mBaseActivity.mLoginUser.getUserId() + "&1", false)) {
                    mUploadCloudDialog.showDialog();
                } else {
                    startActivityForResult(new Intent(mBaseActivity, LocalFileSortActivity.class), Constants.REQUEST_LOCAL_FILE_PATH);
                }

                break;
            case R.id.ll_new_folder:
                mInputDialog.showDialog();
                break;
            case R.id.ll_share_documents:
                ToastUtil.showToast(mBaseActivity, getString(R.string.coming_soon));
                break;
            case R.id.ll_move_documents:
                moveDocuments();
                break;
            case R.id.ll_delete_documents:
                deleteSelectedDocuments();
                break;
            case R.id.btn_actionbar_right:
                // The first press enters choose mode: it unfolds every item, clears saved folds,
                // swaps the footers and shows checkboxes. Later presses select all.
                if (!isChooseView) {
                    for (int i = 0; i < mDocumentList.size(); i++) {
                        mDocumentList.get(i).setIsFold(false);
                    }
                    mFold.clear();
                    isChooseView = true;
                    mRightBtn.setText(getString(R.string.select_all));
                    mLeftTv.setVisibility(View.VISIBLE);
                    mUploadFooter.setVisibility(View.GONE);
                    mChooseFooterLl.setVisibility(View.VISIBLE);
                    mDocumentAdapter.isNeedshowChooseBox(true);
                    mDocumentAdapter.clearMapValue();
                    mDocumentAdapter.notifyDataSetChanged();
                } else {
                    selectAll();
                }
                break;
            case R.id.tv_actionbar_left_cancel:
                // Leaving choose mode restores the upload footer and clears every item's selection
                // flag.
                if (isChooseView) {
                    isChooseView = false;
                    mRightBtn.setText(getString(R.string.select_multi_documents));
                    mLeftTv.setVisibility(View.GONE);
                    mUploadFooter.setVisibility(View.VISIBLE);
                    mChooseFooterLl.setVisibility(View.GONE);
                    mDocumentAdapter.isNeedshowChooseBox(false);
                    mDocumentAdapter.notifyDataSetChanged();
                    for (int i = 0; i < mDocumentList.size(); i++) {
                        mDocumentList.get(i).setIsSelected(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs its setup only when isCreate is true. It sets the static instance, then prepares the
     * template record with parent folder, user and state 1 before any upload is queued.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isCreate) {
        if (isCreate) {
            INSTANCE = CloudFragment.this;
            mBaseActivity = (BaseActivity) getActivity();
            cloudDocument = new CloudDocument();
            cloudDocument.setParentFolderId(mParentFolderId);
            cloudDocument.setUserId(mBaseActivity.mLoginUser.getUserId());
            cloudDocument.setState(1);
            // initView must come before the re-queue below, because upLoadView adds to the queue
            // and rows it creates.
            initView();
            initDialog();
            // Re-queues this user's unfinished records for the current folder. Those left in state
            // 2 by an upload still running in this process are polled from the database, while the
            // others are uploaded again in queue order.
            List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByUserIdAndParentId(mBaseActivity.mLoginUser.getUserId(), mParentFolderId);
            if (cloudDocuments != null && cloudDocuments.size() > 0) {
                for (int i = 0;i<cloudDocuments.size();i++) {
                    // sActivePaths is static, so it still holds the paths uploading in this
                    // process when a new fragment is created. Re-queued files get fresh numbers
                    // matching their new rows.
                    if (cloudDocuments.get(i).getState() == 2 && sActivePaths.contains(cloudDocuments.get(i).getPath())){
                        upLoadView(cloudDocuments.get(i).getPath(), true);
                    }else {
                        upLoadView(cloudDocuments.get(i).getPath(), false);
                    }
                }

            }
        }
    }

    /**
     * Refuses non-empty folders and referenced items. It then stores the id and opens the confirm
     * prompt, which uses a different message in the app3 flavour when the item has been shared.
     */
    @Override
    public void onDeleteCourseware(int id, int position) {
        CloudCourseware courseware = mDocumentList.get(position);

        if (courseware.getType() == FOLDER_TYPE_FILE && courseware.getSourceNum() > 0) {
            ToastUtil.showToast(mBaseActivity, "非空文件夹不可删除");
            return;
        }

        if (courseware.getLinkNum() > 0) {
            ToastUtil.showToast(mBaseActivity, R.string.can_not_delete);
            return;
        }

        if (AppIds.isApp3() && (courseware.getShareTimes() > 0)) {
            mPromptDialog.setContent(getResources().getString(R.string.delete_no_share));
        } else {
            mPromptDialog.setContent(getResources().getString(R.string.delete_confirm_msg));
        }

        mDelCoursewareId = id;
        mPromptDialog.showDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending progress check, so the Handler does not read layouts after the view is
        // gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Ends a polled upload that failed. It stops polling, dequeues the head, allows uploads again,
     * takes the first row out of view and starts the next queued path.
     */
    @Override
    public void onHandlerFail() {
        clearDcoumentProgressCheckMsg();
        // Assumes the polled entry is both the queue head and documentLayouts[0], the same entry
        // the Handler reads.
        mUpLoadPaths.remove(0);
        isHandlerFinish = true;
        if (documentLayouts.size() > 0 && documentLayouts.get(0) != null) {
            mFooterUploadLl.removeView(documentLayouts.get(0));
        }
        if (!isUpLoading && mUpLoadPaths.size() > 0) {
            List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), mUpLoadPaths.get(0));
            if (cloudDocuments != null && cloudDocuments.size() > 0) {
                isUpLoading = true;
                upLoadFile(cloudDocuments.get(0).getPath(), cloudDocuments.get(0).getNumber(), cloudDocuments.get(0));
            }
        }
    }

    /**
     * Ends a polled upload that succeeded. It does the same dequeue-and-continue steps as
     * onHandlerFail, and also shows a success toast and reloads the folder.
     */
    @Override
    public void onHandlerSuccess() {
        Log.e("aaa", "onHandlerSuceess");
        ToastUtil.showToast(mBaseActivity, R.string.upload_success);
        clearDcoumentProgressCheckMsg();
        mUpLoadPaths.remove(0);
        isHandlerFinish = true;
        if (documentLayouts.size() > 0 && documentLayouts.get(0) != null) {
            mFooterUploadLl.removeView(documentLayouts.get(0));
        }
        getSourceByFolder(mParentFolderId);
        if (!isUpLoading && mUpLoadPaths.size() > 0) {
            List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), mUpLoadPaths.get(0));
            if (cloudDocuments != null && cloudDocuments.size() > 0) {
                isUpLoading = true;
                upLoadFile(cloudDocuments.get(0).getPath(), cloudDocuments.get(0).getNumber(), cloudDocuments.get(0));
            }
        }

    }

    /**
     * Remembers the fold state so getSourceByFolder can apply it again after each reload.
     */
    @Override
    public void onIsFold(int id, boolean isFold) {
        mFold.put(id,isFold);
    }

    /**
     * Moves one item through the same move screen and request code 13 as moveDocuments.
     */
    @Override
    public void onMoveCourseware(int id) {
        Intent intent = new Intent(mBaseActivity, MoveCoursewareActivity.class);
        intent.putExtra("targetFolderId", 0);
        intent.putExtra("targetFolderName", "云端课件");
        intent.putExtra("parentFolderId", mParentFolderId);
        intent.putExtra("moveCoursewareIds", String.valueOf(id));
        startActivityForResult(intent, 13);
    }

    /**
     * In cover or operate mode, a non-folder item opens a crop or page-pick flow. Otherwise
     * folders open nested and documents open in the preview, carrying over whichever mode is
     * active.
     */
    @Override
    public void onOpenCourseware(int id, String name, int type, String fileUrl, int position) {

        if ((mIsSelectCover || mIsOperate) && mDocumentList.get(position).getType() != FOLDER_TYPE_FILE) {
            if (type == FOLDER_TYPE_JPG) {

                // Each source gets its own crop directory named by sourceId, created if missing.
                String parent = AppDirsUtil.getCropSourceDir() + File.separator
                        + mDocumentList.get(position).getSourceId();
                mDownloadDir = parent;
                File downloadDir = new File(mDownloadDir);
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                mNewPhotoUri = Uri.parse("file://" + parent + File.separator
                        + getString(R.string.crop_photo_name));
                if (new File(mNewPhotoUri.getPath()).exists()) {
                    new File(mNewPhotoUri.getPath()).delete();
                }
                String imgUrl = StringUtils.getFullUrl(mDocumentList
                        .get(position).getPublishurl());
                String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                // Cuts at the first dot, so "photo.jpg" gives the temp name "photo.temp" and
                // "a.b.jpg" gives "a.temp".
                int lastIndex = fileName.indexOf(".") + 1;
                mOriPhotoUri = Uri.parse("file://" + parent + File.separator
                        + fileName);
                mTempPath = parent + File.separator + fileName.substring(0, lastIndex) + "temp";
                downloadPicture(imgUrl, fileName, fileName.substring(0, lastIndex) + "temp");
            } else if (type == FOLDER_TYPE_PDF || type == FOLDER_TYPE_PPT) {
                Bundle bundle = new Bundle();
                List<CloudCourseware> coursewareList = new ArrayList<CloudCourseware>();
                // Passes only PDF and PPT items and remaps position into that sublist. For
                // [folder, pdf, jpg, ppt] with position 3, the sublist is [pdf, ppt] and position
                // becomes 1.
                for (int i = 0; i < mDocumentList.size(); i++) {
                    if (mDocumentList.get(i).getType() == FOLDER_TYPE_PDF
                            || mDocumentList.get(i).getType() == FOLDER_TYPE_PPT) {
                        coursewareList.add(mDocumentList.get(i));
                        if (i == position) {
                            position = coursewareList.size() - 1;
                        }
                    }
                }
                bundle.putSerializable("coursewares", (Serializable) coursewareList);
                bundle.putInt("position", position);

                if (mIsSelectCover) {
                    bundle.putBoolean("isSelectCover", true);
                    startActivityForResult(new Intent(mBaseActivity,
                            DocumentsPreviewActivity.class).putExtras(bundle), REQUEST_CODE_CROP_PPT);
                } else if (mIsOperate) {
                    bundle.putBoolean("isOperate", true);
                    startActivityForResult(new Intent(mBaseActivity,
                            DocumentsPreviewActivity.class).putExtras(bundle), REQUEST_CODE_ALTER_PPT);
                }
            } else {

                ToastUtil.showToast(mBaseActivity, getString(R.string.cannot_cover));
            }
        } else {

            // Opens a folder in a nested CloudCoursewareActivity. Modes are checked in the order
            // cover, operate, replace-source, add-audio, and each picks its own extras and request
            // code.
            if (type == FOLDER_TYPE_FILE) {
                Intent intent = new Intent(mBaseActivity, CloudCoursewareActivity.class);
                intent.putExtra("parentFolderId", id);
                intent.putExtra("parentFolderName", name);
                if (mIsSelectCover) {
                    intent.putExtra("isSelectCover", true);
                    startActivityForResult(intent, REQUEST_CODE_CROP_PPT);
                } else if (mIsOperate) {
                    intent.putExtra("isOperate", true);
                    startActivityForResult(intent, REQUEST_CODE_ALTER_PPT);
                } else if (isReplaceSource) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("recordSource", (Serializable) mRecordSources);
                    bundle.putBoolean("isReplaceSource", true);
                    bundle.putBoolean("isNeedListener",false);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_FILE_REPLACE);
                } else if (isAddAudio){
                    intent.putExtra("isAddAudio", true);
                    startActivityForResult(intent, REQUEST_CODE_FILE_REPLACE);
                } else {
                    startActivityForResult(intent, REQUEST_CODE_OPEN_FILE);
                }
            } else {
                // In replace-source mode only MP4, PDF, PPT and JPG items are accepted.
                if (isReplaceSource){
                    if (type != FOLDER_TYPE_MP4 && type != FOLDER_TYPE_PDF && type != FOLDER_TYPE_PPT && type != FOLDER_TYPE_JPG){
                        ToastUtil.showToast(mBaseActivity, "请选择图片、PPT、PDF、MP4等文件来替换资源！");
                        return;
                    }
                }
                CloudCourseware courseware = mDocumentList.get(position);
                // A page value of 0 or -1 stops opening, each with its own toast.
                if (courseware.getPage() == 0){
                    ToastUtil.showToast(mBaseActivity, "文件正在处理中，暂不能打开");
                    return;
                }
                if (courseware.getPage() == -1){
                    ToastUtil.showToast(mBaseActivity, "文件处理失败，不能打开");
                    return;
                }
                // The full list goes to the preview with the position unchanged, unlike the
                // PDF/PPT sublist used in cover and operate modes.
                Bundle bundle = new Bundle();
                bundle.putSerializable("coursewares", (Serializable) mDocumentList);
                bundle.putInt("position", position);
                bundle.putBoolean("isAddAudio", isAddAudio);
                if (isReplaceSource){
                    bundle.putSerializable("recordSource", (Serializable) mRecordSources);
                    bundle.putBoolean("isReplaceSource", true);
                    bundle.putBoolean("isNeedListener", false);
                }
                startActivityForResult(new Intent(mBaseActivity, DocumentsPreviewActivity.class).putExtras(bundle), RESULT_CODE_REPLACE_SOURCE);
            }
        }
    }

    /**
     * Stores the id for the rename dialog's OK handler and shows the current name for editing.
     */
    @Override
    public void onRenameCourseware(int id, String oldName) {
        mRenameCoursewareId = id;
        mRenameDialog.setContent(oldName);
        mRenameDialog.showDialog();
    }

    /**
     * Reloads on every resume, so changes made in other screens appear when returning.
     */
    @Override
    public void onResume() {
        super.onResume();
        getSourceByFolder(mParentFolderId);
    }

    /**
     * Folders cannot be shared. Items already shared open the review screen, and others open the
     * share screen; both return under REQUEST_CODE_NEED_REFRESH.
     */
    @Override
    public void onShareCourseware(int id, int position) {
        if (mDocumentList.get(position).getType() == FOLDER_TYPE_FILE) {
            ToastUtil.showToast(mBaseActivity, getString(R.string.cannot_share_folder));
            return;
        }
        if (mDocumentList.get(position).getShareTimes() > 0) {
            startActivityForResult(new Intent(mBaseActivity, ShareSourceReviewActivity.class)
                            .putExtra("coursewareId", id)
                            .putExtra("coursewareName", StringUtils.getFileNameNoPostFix(mDocumentList.get(position).getName(),
                                    mDocumentList.get(position).getPostfix(), mDocumentList.get(position).getSourceurl()))
                            .putExtra("sourceExplain",mDocumentList.get(position).getSourceExplain())
                            .putExtra("tagName",mDocumentList.get(position).getTagName())
                    , REQUEST_CODE_NEED_REFRESH);
        } else {
            startActivityForResult(new Intent(mBaseActivity, ShareOperateActivity.class)
                            .putExtra("coursewareId", id)
                            .putExtra("coursewareName", StringUtils.getFileNameNoPostFix(mDocumentList.get(position).getName(),
                                    mDocumentList.get(position).getPostfix(), mDocumentList.get(position).getSourceurl()))
                            .putExtra("sourceExplain",mDocumentList.get(position).getSourceExplain())
                            .putExtra("tagName",mDocumentList.get(position).getTagName())
                    , REQUEST_CODE_NEED_REFRESH);
        }
    }

    /**
     * Renames only the first item whose folder id matches and redraws without a server reload; if
     * nothing matches, it just redraws.
     */
    public void refreshCoursewareList(final int id, String newName) {
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware cw = mDocumentList.get(i);
            if (cw != null && cw.getFolderId() == id) {
                cw.setName(newName);
                break;
            }
        }

        mDocumentAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every item in the current list as selected and keeps the checkboxes shown.
     */
    public void selectAll() {
        for (int i = 0; i < mDocumentList.size(); i++) {
            mDocumentList.get(i).setIsSelected(true);
        }

        mDocumentAdapter.isNeedshowChooseBox(true);
        mDocumentAdapter.notifyDataSetChanged();
    }

}
