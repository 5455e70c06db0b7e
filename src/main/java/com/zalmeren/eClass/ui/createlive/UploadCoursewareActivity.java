/*
 * Lets a user browse one cloud folder of courseware, choose items for the caller, and upload local
 * files into that folder. The listing comes from the folder request and is merged with selection
 * state kept in CloudCoursewareDao. Opening a subfolder starts another instance of this activity,
 * and a submit from any level unwinds the chain, with the selected items attached at the root.
 * Picked files are checked in upLoadView, get a DocumentLayout row and a CloudDocument record, and
 * join a queue that upLoadFile drains one file at a time, by multipart request or object storage
 * upload. A finished upload is registered through addSource, after which its row is removed and
 * the listing reloaded. Records restored in state 2 are instead polled from the database once a
 * second until their layout reports back.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.bean.CloudDocument;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.UploadFileResult;
import com.zalmeren.eClass.db.dao.CloudCoursewareDao;
import com.zalmeren.eClass.db.dao.CloudDocumentDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.UploadCloudDialog;
import com.zalmeren.eClass.myokhttp.MyOkHttp;
import com.zalmeren.eClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.eClass.ui.createlive.view.DocumentLayout;
import com.zalmeren.eClass.ui.recording.RecordLectureActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.FileSizeUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnDocumentLayoutListener so each DocumentLayout row made in upLoadView can report
 * through onHandlerFail or onHandlerSuccess when its restored document finishes. Those callbacks
 * end polling and let the upload queue move on.
 */
public class UploadCoursewareActivity extends BaseActivity implements View.OnClickListener, DocumentLayout.OnDocumentLayoutListener {
    /**
     * Rows in the order they were created, and a file's number is its index here. Rows leave the
     * header view but are never removed from this list, so indices stay valid for later callbacks;
     * e.g. the third file queued keeps number 2 even after the first two rows are gone from the
     * screen.
     */
    private List<DocumentLayout> documentLayouts;
    /**
     * Queue of local paths waiting to upload, with the file in flight at the head. Every success
     * and failure path removes index 0 before the new head is looked up in CloudDocumentDao and
     * started.
     */
    private ArrayList<String> mUpLoadPaths;
    private String mParentFolderName;
    /**
     * Folder whose contents are shown; 0 marks the root level, the only level that seeds the
     * selection store and attaches the selected list on submit.
     */
    private int mParentFolderId;
    /**
     * Set while a folder request is outstanding, so refreshes from onResume, the receiver and
     * upload callbacks that arrive meanwhile are dropped rather than stacked.
     */
    private boolean mIsLoading = false;
    /**
     * Single-flight flag for the queue: set just before upLoadFile is called and cleared in each
     * completion path, so at most one queued path uploads at a time.
     */
    private boolean isUpLoading;
    /**
     * Selection handed in by the caller; read only at the root, to seed CloudCoursewareDao.
     */
    private List<CloudCourseware> coursewares;
    private LinearLayout mBackLl;
    private ListView mDocumentLv;
    /**
     * Backing list shared by reference with mCoursewareChoiceAdapter; it is cleared and refilled
     * in place, so notifyDataSetChanged is enough for the adapter to show new data.
     */
    private List<CloudCourseware> mDocumentList;
    private TextView mTitleTv;
    /**
     * Template record reused for every queued file: upLoadView overwrites its path and number
     * before each save, while parent folder, user and state 1 are set once in onCreate.
     */
    private CloudDocument cloudDocument;
    /**
     * Vertical container placed as the list header; the upload rows are added here, above the
     * folder items.
     */
    private LinearLayout mFooterUploadLl;
    private LinearLayout mUploadLl;
    private Button mRightBtn;
    private CoursewareChoiceAdapter mCoursewareChoiceAdapter;
    /**
     * Sources the caller has already attached. Matching items show the chosen icon, and in
     * courseware mode choosing one of them again is refused.
     */
    private List<RecordLectureActivity.SourceInfo> mSourceInfoList;
    private boolean mIsRegister = false;
    /**
     * When true, choosing is limited to picture, video, slide and PDF types, and the flag is
     * stamped onto every listed item and passed on to subfolders.
     */
    private boolean mIsCourseware;
    /**
     * Request code for the system content chooser; its result lands in the final branch of
     * onActivityResult.
     */
    private static final int FILE_SELECT_CODE = 1;
    /**
     * Request code for a nested folder instance; a returned submit of 1 makes this level finish as
     * well.
     */
    private static final int QUOTE_RESULT = 101;
    /**
     * Next number to hand out; it grows with documentLayouts, so both stay in step.
     */
    private int mDocumentNum = 0;
    /**
     * False while a restored document is being polled; upLoadView then queues new files without
     * starting them until onHandlerFail or onHandlerSuccess sets it back.
     */
    private boolean isHandlerFinish = true;
    private ChooseTypeDialog mChooseDialog;
    private UploadCloudDialog mUploadCloudDialog;
    /**
     * Message codes for mHandler. Upload messages carry a Bundle with the row number and the
     * CloudDocument; success adds path, object key and size, and progress adds the percentage.
     */
    private static final int MESSAGE_CHECK_DOCUMENT_PROGRESS = 1000;
    private static final int UPLOAD_SUCCESS = 1001;
    private static final int UPLOAD_FAILED = 1002;
    private static final int UPLOAD_PROGRESS = 1003;

    /**
     * Created on the thread that builds the activity, so object storage callbacks that post here
     * have their DAO writes and row updates run on that thread, in posting order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Polls the first row's record once a second. It reschedules only while a record
                // for that path exists, so the loop ends once the record is gone, or when the
                // listener callbacks clear it.
                case MESSAGE_CHECK_DOCUMENT_PROGRESS:
                    if (documentLayouts != null) {
                        if (documentLayouts.size() > 0 && !TextUtils.isEmpty(documentLayouts.get(0).getDocumentPath())) {
                            List<CloudDocument> list = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), documentLayouts.get(0).getDocumentPath());
                            if (list != null && list.size() > 0) {
                                documentLayouts.get(0).setDocumentProgress(list.get(0).getProgress(), list.get(0).getState());
                                sendDcoumentProgressCheckMsg();
                            }
                        }
                    }
                    break;
                case UPLOAD_SUCCESS:
                    // A delayed progress message still pending would otherwise arrive after this
                    // and repaint the finished row as uploading with an older percentage.
                    if (mHandler.hasMessages(UPLOAD_PROGRESS)){
                        mHandler.removeMessages(UPLOAD_PROGRESS);
                    }
                    Bundle bundle = msg.getData();
                    String path = bundle.getString("path");
                    int number = bundle.getInt("number");
                    String objectKey = bundle.getString("objectKey");
                    long fileSize = bundle.getLong("totalSize");
                    CloudDocument cd = (CloudDocument) bundle.getSerializable("document");
                    // The finished file is the queue head, so dropping index 0 makes room for the
                    // next path.
                    mUpLoadPaths.remove(0);
                    isUpLoading = false;
                    // The public address is built from the object key returned by the storage
                    // service, and this address is what addSource registers.
                    String url = StringUtils.getBucketUrl(objectKey);
                    Log.i("aaa", "url:" + url);

                    // State 3 at 100 percent marks the record done; the size recorded is the total
                    // reported by the storage upload.
                    cd.setState(3);
                    cd.setProgress(100);
                    cd.setSize(fileSize);
                    CloudDocumentDao.getInstance().save(cd);
                    documentLayouts.get(number).setDocumentSuccOrFail(true);

                    if (!TextUtils.isEmpty(url)) {
                        String sourceName;
                        // Strip directory and extension for the display name, e.g.
                        // "/sdcard/x/notes.v2.pdf" becomes "notes.v2". A dot missing or at the start
                        // of the file name keeps the whole last segment.
                        if (path.lastIndexOf(".") > path.lastIndexOf("/") + 1) {
                            sourceName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                        } else {
                            sourceName = path.substring(path.lastIndexOf("/") + 1);
                        }
                        addSource(url, sourceName, number,fileSize);
                    }

                    // Starts the next queued path. Its record is looked up by path, so the stored
                    // number routes later callbacks to the matching row; if the lookup returns
                    // nothing, no upload starts here.
                    if (!isUpLoading && mUpLoadPaths.size() > 0) {
                        List<CloudDocument> list = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
                        if (list != null && list.size() > 0) {
                            isUpLoading = true;
                            upLoadFile(list.get(0).getPath(), list.get(0).getNumber(), list.get(0));
                        }
                    }
                    break;
                // Failure sets state 4, drops the head and moves on, so one failed file does not
                // hold up the files behind it.
                case UPLOAD_FAILED:
                    if (mHandler.hasMessages(UPLOAD_PROGRESS)){
                        mHandler.removeMessages(UPLOAD_PROGRESS);
                    }
                    Bundle bundle2 = msg.getData();
                    int number2 = bundle2.getInt("number");
                    CloudDocument cd2 = (CloudDocument) bundle2.getSerializable("document");

                    cd2.setState(4);
                    CloudDocumentDao.getInstance().save(cd2);
                    if(mUpLoadPaths.size()>0){
                        mUpLoadPaths.remove(0);
                    }
                    isUpLoading = false;
                    documentLayouts.get(number2).setDocumentSuccOrFail(false);

                    if (!isUpLoading && mUpLoadPaths.size() > 0) {
                        List<CloudDocument> list = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
                        if (list != null && list.size() > 0) {
                            isUpLoading = true;
                            upLoadFile(list.get(0).getPath(), list.get(0).getNumber(), list.get(0));
                        }
                    }
                    break;
                // Throttled progress: ossUploadFile posts at most one of these per second, so the
                // shown percentage can lag by up to that delay. State 2 is also the state onCreate
                // uses to pick rows to poll.
                case UPLOAD_PROGRESS:
                    Bundle bundle3 = msg.getData();
                    int number3 = bundle3.getInt("number");
                    int progress = bundle3.getInt("progress");
                    CloudDocument cd3 = (CloudDocument) bundle3.getSerializable("document");

                    cd3.setState(2);
                    cd3.setProgress(progress);
                    CloudDocumentDao.getInstance().save(cd3);

                    Log.e("aaa", "progress:" + progress);
                    documentLayouts.get(number3).setDocumentProgress(progress,2);
                    // Leaves no progress message queued, so the next callback in ossUploadFile
                    // passes its hasMessages check and schedules a fresh one.
                    mHandler.removeMessages(UPLOAD_PROGRESS);
                    break;
            }
        }
    };

    /**
     * Reloads the listing when a push reports a transcoding result, so items still showing the
     * transforming state (page 0) pick up their page count or failure.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0, and messageId as -1; only type and operation decide
            // anything here, so both must be sent.
            int category = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            int number = intent.getIntExtra("number", 0);
            long messageId = intent.getLongExtra("messageId", -1L);

            if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    if (category == PushType.TYPE_TRANSCODING_RESULT) {
                        getSourceByFolder(mParentFolderId);
                    }
                }

            }
        }
    };

    /**
     * Reads folder and selection extras, seeds the shared selection store at the root, builds
     * views and dialogs, then restores this folder's upload records from CloudDocumentDao.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_courseware);

        mParentFolderId = getIntent().getIntExtra("parentFolderId", 0);
        mParentFolderName = getIntent().getStringExtra("parentFolderName");
        coursewares = (List<CloudCourseware>) getIntent().getSerializableExtra("coursewares");
        mIsCourseware = getIntent().getBooleanExtra("isCourseware", false);
        mSourceInfoList = (List<RecordLectureActivity.SourceInfo>) getIntent().getSerializableExtra("sourceInfo");
        documentLayouts = new ArrayList<>();
        mUpLoadPaths = new ArrayList<>();

        // Only the root resets the store, so the selection survives while nested instances read
        // and write it. Seeded items are numbered in the order given; e.g. three coursewares get
        // choose numbers 1, 2 and 3.
        if (mParentFolderId == 0) {
            CloudCoursewareDao.getInstance().clearAll();
            if (coursewares != null) {
                for (int i = 0; i < coursewares.size(); i++) {
                    coursewares.get(i).setChooseNum(i + 1);
                    CloudCoursewareDao.getInstance().save(coursewares.get(i));
                }
            }
        }
        // Registered here and unregistered in onDestroy; mIsRegister keeps the unregister to a
        // single call.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        mIsRegister = true;

        // Initial state 1 on the template; upload progress later moves a record to 2, then to 3 on
        // success or 4 on failure.
        cloudDocument = new CloudDocument();
        cloudDocument.setParentFolderId(mParentFolderId);
        cloudDocument.setUserId(mLoginUser.getUserId());
        cloudDocument.setState(1);
        initView();
        initDialog();

        // Records in state 2 come back as polled rows that wait for their layout's callback; any
        // other state is queued again as a fresh upload. Each goes through upLoadView, so the file
        // must still pass the checks there.
        List<CloudDocument> list = CloudDocumentDao.getInstance().queryByUserIdAndParentId(mLoginUser.getUserId(), mParentFolderId);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).getState()==2){
                    upLoadView(list.get(i).getPath(),true);
                }else{
                    upLoadView(list.get(i).getPath(),false);
                }
            }
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so no delayed message reaches a destroyed activity.
        clearDcoumentProgressCheckMsg();
        // Records removed by deleteByStateFailOrSuccess are not restored; whatever that call
        // leaves is picked up by onCreate on a later visit.
        CloudDocumentDao.getInstance().deleteByStateFailOrSuccess(mLoginUser.getUserId());
        if (mIsRegister) {
            unregisterReceiver(mUpdateReceiver);
            mIsRegister = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, e.g. after a nested folder or a preview closes,
        // so choices and counts changed elsewhere show up.
        getSourceByFolder(mParentFolderId);
    }
    /**
     * Fetches the folder's items; once the response parses, mDocumentList is replaced, stored
     * selection is merged through setData, and the adapter refreshed. A null data field leaves the
     * list as it was.
     */
    private void getSourceByFolder(int folderId) {

        // Drops the call while one is in flight; both listeners clear the flag, so a later call
        // can fetch again.
        if (mIsLoading) {
            return;
        }

        mIsLoading = true;

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("folderId", String.valueOf(folderId));

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().SOURCE_BY_FOLDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsLoading = false;
                    }
                },
                new StringJsonArrayRequest.Listener<CloudCourseware>() {
                    @Override
                    public void onResponse(ArrayResult<CloudCourseware> response) {
                        if (Result.defaultParser(mContext, response, true)) {
                            if (response.getData() != null) {
                                mDocumentList.clear();
                                mDocumentList.addAll(response.getData());
                                setData();
                                mCoursewareChoiceAdapter.notifyDataSetChanged();
                            }
                        }
                        mIsLoading = false;
                    }
                }, CloudCourseware.class, params));
    }
    private void initView() {
        mBackLl = findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(this);
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(mParentFolderName);
        mRightBtn = findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(getResources().getText(R.string.finish_select));
        mRightBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mRightBtn.setOnClickListener(this);

        mDocumentLv = findViewById(R.id.lv_coursewares);
        mFooterUploadLl = new LinearLayout(this);
        mFooterUploadLl.setOrientation(LinearLayout.VERTICAL);
        // Upload rows go into this header, so they scroll with the list and sit above the folder
        // items.
        mDocumentLv.addHeaderView(mFooterUploadLl);

        mDocumentList = new ArrayList<>();
        // Adapter and activity share mDocumentList by reference.
        mCoursewareChoiceAdapter = new CoursewareChoiceAdapter<>(this, mDocumentList);
        mDocumentLv.setAdapter(mCoursewareChoiceAdapter);

        mUploadLl = findViewById(R.id.ll_upload_courseware);
        mUploadLl.setOnClickListener(this);
    }

    private void initDialog() {
        mChooseDialog = new ChooseTypeDialog(this);
        // The cloud option is hidden; its callback below has no body.
        mChooseDialog.setChooseCloudViewGone();
        mChooseDialog.setListener(new ChooseTypeDialog.OnClickListener() {
            @Override
            public void onChooseAlbumClick() {
                // Every picker route comes back through onActivityResult with CHOOSE_REQUEST,
                // where only the first picked item is queued.
                PictureSelector.create(UploadCoursewareActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(50)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }

            @Override
            public void onChooseVideoClick() {
                PictureSelector.create(UploadCoursewareActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .maxSelectNum(3)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }

            @Override
            public void onTakePhotoClick() {
                PictureSelector.create(UploadCoursewareActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }

            @Override
            public void onOtherFileClick() {
                showFileChooser();
            }

            @Override
            public void onChooseCloudClick() {

            }

            @Override
            public void onCancelClick() {

            }
        });

        // Both buttons of this notice lead to the same local file screen; the notice appears only
        // while the per-user preference read in onClick is false.
        mUploadCloudDialog = new UploadCloudDialog(this);
        mUploadCloudDialog.setListener(new UploadCloudDialog.OnClickListener() {
            @Override
            public void onKnowClick() {
                startActivityForResult(new Intent(UploadCoursewareActivity.this, LocalFileSortActivity.class), Constants.REQUEST_LOCAL_FILE_PATH);
            }

            @Override
            public void onNotRemindClick() {
                startActivityForResult(new Intent(UploadCoursewareActivity.this, LocalFileSortActivity.class), Constants.REQUEST_LOCAL_FILE_PATH);
            }
        });
    }
    /**
     * Merges stored selection into freshly fetched items and writes them back, so this folder's
     * items sit in CloudCoursewareDao with parentId set, which the folder check in the second pass
     * relies on.
     */
    private void setData() {
        // First pass copies stored choose numbers onto fetched items with the same folderId,
        // keeping the choice order across reloads; e.g. a stored item numbered 2 shows as 2 again
        // after a refresh.
        List<CloudCourseware> list = CloudCoursewareDao.getInstance().queryByChooseNumNe();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < mDocumentList.size(); j++) {
                    if (list.get(i).getFolderId() == mDocumentList.get(j).getFolderId()) {
                        mDocumentList.get(j).setChooseNum(list.get(i).getChooseNum());
                    }
                }
            }
        }

        // Second pass: a folder counts as selected when the store holds any selected item whose
        // parent is that folder, and a file counts as selected when its own id is among the stored
        // selected items. Files are only switched on here, never off.
        List<CloudCourseware> list1 = CloudCoursewareDao.getInstance().queryByIsSelected();
        if (list1 != null && list1.size() > 0) {
            for (int i = 0; i < list1.size(); i++) {
                for (int j = 0; j < mDocumentList.size(); j++) {
                    if (mDocumentList.get(j).getType() == CloudCoursewareActivity.FOLDER_TYPE_FILE) {
                        List<CloudCourseware> list2 = CloudCoursewareDao.getInstance().queryByParentIdAndIsSelected(mDocumentList.get(j).getFolderId());
                        if (list2 != null && list2.size() > 0) {
                            mDocumentList.get(j).setIsSelected(true);
                        } else {
                            mDocumentList.get(j).setIsSelected(false);
                        }
                    } else {
                        if (mDocumentList.get(j).getFolderId() == list1.get(i).getFolderId()) {
                            mDocumentList.get(j).setIsSelected(true);
                        }
                    }
                    mDocumentList.get(j).setParentId(mParentFolderId);
                    if (mIsCourseware) {
                        mDocumentList.get(j).setIsCourseware(true);
                    }
                    // Each item is saved once per stored selected entry; the end state is the
                    // same, but the work grows with both list sizes.
                    CloudCoursewareDao.getInstance().save(mDocumentList.get(j));
                }
            }
        } else {
            // With no stored selection, items are only stamped with parent and mode, then saved.
            for (int i = 0; i < mDocumentList.size(); i++) {
                mDocumentList.get(i).setParentId(mParentFolderId);
                if (mIsCourseware) {
                    mDocumentList.get(i).setIsCourseware(true);
                }
                CloudCoursewareDao.getInstance().save(mDocumentList.get(i));
            }
        }
    }
    /**
     * Generic in form, but getView binds only CloudCourseware items; any other item gets the
     * recycled view back unchanged.
     */
    public class CoursewareChoiceAdapter<T> extends BaseAdapter {
        private Context mContext;
        private List<T> mDataList;

        public CoursewareChoiceAdapter(Context context, List<T> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (getItem(position) instanceof CloudCourseware) {
                final CloudCourseware courseware = (CloudCourseware) getItem(position);
                // A row is inflated only when there is nothing to reuse, so each widget state
                // below is set explicitly to clear what a recycled row showed.
                if (convertView == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_select_document, parent, false);
                }
                final ImageView resCheckboxIv = ViewHolder.get(view, R.id.iv_res_checkbox);
                // Folders and files use different checkbox art, for the selected and the
                // unselected look alike.
                if (courseware.isSelected()) {
                    if (courseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_FILE) {
                        resCheckboxIv.setImageResource(R.drawable.cloud_file_choice);
                    } else {
                        resCheckboxIv.setImageResource(R.drawable.res_checked);
                    }
                } else {
                    if (courseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_FILE) {
                        resCheckboxIv.setImageResource(R.drawable.cloud_file_unchoice);
                    } else {
                        resCheckboxIv.setImageResource(R.drawable.res_unchecked);
                    }
                }

                // Each known type code picks its icon; an unknown code leaves whatever icon a
                // recycled row had.
                ImageView resIconIv = ViewHolder.get(view, R.id.iv_res_type);
                if(courseware.getType()==CloudCoursewareActivity.FOLDER_TYPE_JPG){
                    resIconIv.setImageResource(R.drawable.cloud_jpg);
                }else if(courseware.getType()==CloudCoursewareActivity.FOLDER_TYPE_MP4){
                    resIconIv.setImageResource(R.drawable.cloud_mp4);
                }else if(courseware.getType()==CloudCoursewareActivity.FOLDER_TYPE_PPT){
                    resIconIv.setImageResource(R.drawable.cloud_ppt);
                }else if(courseware.getType()==CloudCoursewareActivity.FOLDER_TYPE_DOC){
                    resIconIv.setImageResource(R.drawable.cloud_doc);
                }else if(courseware.getType()==CloudCoursewareActivity.FOLDER_TYPE_PDF){
                    resIconIv.setImageResource(R.drawable.cloud_pdf);
                }else if(courseware.getType()==CloudCoursewareActivity.FOLDER_TYPE_MP3){
                    resIconIv.setImageResource(R.drawable.cloud_mp3);
                }else if(courseware.getType()==CloudCoursewareActivity.FOLDER_TYPE_ZIP){
                    resIconIv.setImageResource(R.drawable.cloud_zip);
                }else if(courseware.getType()==CloudCoursewareActivity.FOLDER_TYPE_FILE){
                    resIconIv.setImageResource(R.drawable.cloud_folder);
                }else if(courseware.getType()==CloudCoursewareActivity.FOLDER_OTHER){
                    resIconIv.setImageResource(R.drawable.cloud_other);
                }
                TextView resNameTv = ViewHolder.get(view, R.id.tv_res_name);
                TextView resTimeTv = ViewHolder.get(view, R.id.tv_upload_time);

                resNameTv.setText(StringUtils.getFileNameNoPostFix(courseware.getName(),courseware.getPostfix(),courseware.getSourceurl()));
                resTimeTv.setText(TimeUtils.s_long_2_str(courseware.getCreatetime()));

                final ImageView convertingIv = ViewHolder.get(view, R.id.iv_converting);
                TextView convertResultTv = ViewHolder.get(view, R.id.tv_convert_result);
                FrameLayout mFileInfoLl = ViewHolder.get(view, R.id.ll_file_information);
                TextView mQuoteNumTv = ViewHolder.get(view, R.id.tv_quote_num);
                TextView mFileLengthTv = ViewHolder.get(view, R.id.tv_file_leanth);
                TextView mShareNumTv = ViewHolder.get(view, R.id.tv_share_num);

                // Defaults for every row, before the page-based branches below decide what to
                // show.
                mFileInfoLl.setVisibility(View.GONE);
                convertingIv.setVisibility(View.GONE);
                resTimeTv.setVisibility(View.VISIBLE);
                convertResultTv.setVisibility(View.GONE);

                // For files, page 0 means transcoding is still running and -1 means it failed; any
                // other value shows quote count, share count and size. Folders show none of these.
                if (courseware.getType() != CloudCoursewareActivity.FOLDER_TYPE_FILE) {
                    if (courseware.getPage() == 0) {
                        convertingIv.setVisibility(View.VISIBLE);
                        resTimeTv.setVisibility(View.GONE);
                        convertResultTv.setText(getString(R.string.transforming));
                        convertResultTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
                        convertResultTv.setVisibility(View.VISIBLE);
                        mFileLengthTv.setVisibility(View.GONE);
                    } else {
                        if (courseware.getPage() == -1) {
                            convertResultTv.setText(getString(R.string.transform_fail));
                            convertResultTv.setTextColor(mContext.getResources().getColor(R.color.red));
                            convertResultTv.setVisibility(View.VISIBLE);
                            mFileLengthTv.setVisibility(View.GONE);
                        } else {
                            mFileInfoLl.setVisibility(View.VISIBLE);
                            mQuoteNumTv.setText(getString(R.string.quote_number) + courseware.getLinkNum());
                            // The share count appears only when AppIds.isApp3 is true; otherwise
                            // the field is hidden.
                            if(AppIds.isApp3()){
                                mShareNumTv.setText(mContext.getString(R.string.share_number)+courseware.getShareTimes());
                            }else{
                                mShareNumTv.setVisibility(View.GONE);
                            }
                            mFileLengthTv.setVisibility(View.VISIBLE);
                            String size = StringUtils.getNewFileSize(courseware.getOriSize(), 1);
                            mFileLengthTv.setText(size);
                        }
                    }
                } else {
                    mFileLengthTv.setVisibility(View.GONE);
                }

                LinearLayout fileContentLl = ViewHolder.get(view, R.id.ll_file_content);
                // Tapping the body opens a folder as a nested instance, or previews a file once
                // its page count is usable; the whole list and the tapped position go to the
                // preview.
                fileContentLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_FILE) {
                            Intent intent = new Intent(mContext, UploadCoursewareActivity.class);
                            Bundle bundle = new Bundle();
                            // The nested instance gets the same attached sources and mode, and
                            // reports back under QUOTE_RESULT.
                            bundle.putSerializable("sourceInfo", (Serializable) mSourceInfoList);
                            bundle.putBoolean("isCourseware", courseware.isCourseware());
                            bundle.putInt("parentFolderId", courseware.getFolderId());
                            bundle.putString("parentFolderName", courseware.getName());
                            if (courseware.isCourseware()) {
                                bundle.putBoolean("isCourseware", true);
                            }
                            intent.putExtras(bundle);
                            startActivityForResult(intent, QUOTE_RESULT);
                        } else {
                            CloudCourseware courseware = mDocumentList.get(position);
                            if (courseware.getPage() == 0) {
                                ToastUtil.showToast(mContext, "文件正在处理中，暂不能打开");
                            } else if (courseware.getPage() == -1) {
                                ToastUtil.showToast(mContext, "文件处理失败，不能打开");
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("coursewares", (Serializable) mDocumentList);
                                bundle.putInt("position", position);
                                Intent intent = new Intent(mContext, DocumentsPreviewActivity.class);
                                startActivity(intent.putExtras(bundle));
                            }
                        }
                    }
                });

                // Already attached sources get the chosen icon, overriding the selection art set
                // above.
                if (mSourceInfoList != null && mSourceInfoList.size() > 0) {
                    for (int i = 0; i < mSourceInfoList.size(); i++) {
                        if (mSourceInfoList.get(i).getSourceId() == courseware.getSourceId()) {
                            resCheckboxIv.setImageResource(R.drawable.cloud_file_choice);
                        }
                    }
                }

                LinearLayout chooseFileLl = ViewHolder.get(view, R.id.ll_choose_file);
                // The checkbox area toggles selection. A folder opens a nested instance instead
                // and returns before anything is saved; every other outcome that reaches the end
                // saves the item.
                chooseFileLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_FILE) {
                            Intent intent = new Intent(mContext, UploadCoursewareActivity.class);
                            intent.putExtra("parentFolderId", courseware.getFolderId());
                            intent.putExtra("sourceInfo", (Serializable) mSourceInfoList);
                            intent.putExtra("parentFolderName", courseware.getName());
                            if (courseware.isCourseware()) {
                                intent.putExtra("isCourseware", true);
                            }
                            startActivityForResult(intent, QUOTE_RESULT);
                            return;
                        } else {
                            // Slides and PDF can't be chosen while transcoding runs (page 0) or
                            // after it failed (page -1).
                            if (courseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_PPT || courseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_PDF) {
                                if (courseware.getPage() == 0) {
                                    ToastUtil.showToast(mContext, "正在转码中，转码成功才能选择");
                                    return;
                                } else if (courseware.getPage() == -1) {
                                    ToastUtil.showToast(mContext, "文件处理失败，请重新上传");
                                    return;
                                }
                            }

                            // Courseware mode accepts four types and refuses sources already
                            // attached; outside that mode any file type toggles.
                            if (courseware.isCourseware()) {
                                if (courseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_JPG || courseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_MP4 || courseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_PPT || courseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_PDF) {
                                    if (courseware.isSelected()) {
                                        resCheckboxIv.setImageResource(R.drawable.res_unchecked);
                                        courseware.setIsSelected(false);
                                        // Unchoosing resets the number to 0, so the item drops out
                                        // of the ordered selection.
                                        courseware.setChooseNum(0);
                                    } else {
                                        if (mSourceInfoList != null && mSourceInfoList.size() > 0) {
                                            for (int i = 0; i < mSourceInfoList.size(); i++) {
                                                if (courseware.getSourceId() == mSourceInfoList.get(i).getSourceId()) {
                                                    ToastUtil.showToast(mContext, "该资源已经添加！");
                                                    return;
                                                }
                                            }
                                        }
                                        resCheckboxIv.setImageResource(R.drawable.res_checked);
                                        courseware.setIsSelected(true);

                                        // A new choice gets the number after the one held by the
                                        // first row of queryByChooseNum, unless the stored copy
                                        // already has a positive number; e.g. if that row holds 3,
                                        // the item becomes 4. With nothing returned, the number is
                                        // left as it was.
                                        List<CloudCourseware> list = CloudCoursewareDao.getInstance().queryByFolderId(courseware.getFolderId());
                                        if (list != null && list.size() > 0) {
                                            if (list.get(0).getChooseNum() <= 0) {
                                                List<CloudCourseware> list2 = CloudCoursewareDao.getInstance().queryByChooseNum();
                                                if (list2 != null && list2.size() > 0) {
                                                    courseware.setChooseNum(list2.get(0).getChooseNum() + 1);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    ToastUtil.showToast(UploadCoursewareActivity.this, getResources().getString(R.string.choose_hint));
                                }
                            } else {
                                if (courseware.isSelected()) {
                                    resCheckboxIv.setImageResource(R.drawable.res_unchecked);
                                    courseware.setIsSelected(false);
                                    courseware.setChooseNum(0);
                                } else {
                                    resCheckboxIv.setImageResource(R.drawable.res_checked);
                                    courseware.setIsSelected(true);

                                    List<CloudCourseware> list = CloudCoursewareDao.getInstance().queryByFolderId(courseware.getFolderId());
                                    if (list != null && list.size() > 0) {
                                        if (list.get(0).getChooseNum() <= 0) {
                                            List<CloudCourseware> list2 = CloudCoursewareDao.getInstance().queryByChooseNum();
                                            if (list2 != null && list2.size() > 0) {
                                                courseware.setChooseNum(list2.get(0).getChooseNum() + 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Persisting here lets setData and both submit paths read the choice from
                        // the store.
                        CloudCoursewareDao.getInstance().save(courseware);
                    }
                });
            }
            return view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, including a cancelled picker or a nested
        // level closed with back.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A nested level submitted, so this level finishes with submit 1 too and the chain unwinds
        // to the caller; only the root attaches the selected list, read from the shared store.
        if (requestCode == QUOTE_RESULT) {
            BaseBundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            int submit = bundle.getInt("submit");
            if (submit == 1) {
                List<CloudCourseware> list = CloudCoursewareDao.getInstance().queryByIsSelected();
                Intent intent = new Intent();
                Bundle bundle2 = new Bundle();
                if (mParentFolderId == 0) {
                    bundle2.putSerializable("courseware", (Serializable) list);
                }
                bundle2.putInt("submit", 1);
                intent.putExtras(bundle2);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if(requestCode == PictureConfig.CHOOSE_REQUEST) {
            if(data != null) {
                List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
                if(mediaList != null && mediaList.size() > 0) {
                    Log.d("aaa", "path:" + mediaList.get(0).getPath());
                    ToastUtil.showToast(mContext, mediaList.get(0).getPath());
                    upLoadView(mediaList.get(0).getPath(),false);
                }
            }
        } else if(requestCode == Constants.REQUEST_LOCAL_FILE_PATH) {
            List<LocalMedia> mediaList = (List<LocalMedia>) data.getSerializableExtra("mediaList");
            LocalMedia media = (LocalMedia) data.getSerializableExtra("media");
            String otherPath = data.getStringExtra("path");
            if (mediaList != null) {
                for (int i = 0; i < mediaList.size(); i++) {
                    if (mediaList.get(i).isCompressed()) {
                        upLoadView(mediaList.get(i).getCompressPath(),false);
                    } else {
                        upLoadView(mediaList.get(i).getPath(),false);
                    }
                }
            } else if (media != null) {
                if (media.isCompressed()) {
                    upLoadView(media.getCompressPath(),false);
                } else {
                    upLoadView(media.getPath(),false);
                }
            }else if(!TextUtils.isEmpty(otherPath)){
                upLoadView(otherPath,false);
            }else{
                Log.e(TAG, "file path Error");
            }
        } else {
            // Covers the system chooser (FILE_SELECT_CODE) and any other request: the content URI
            // is turned into a file path before queuing.
            if (data != null) {
                upLoadView(UriUtils.getPath(this,data.getData()),false);
            }
        }
    }

    /**
     * Registers an uploaded file with the server under this folder, with its display name and
     * original size, and on acceptance removes the row at position and reloads the listing.
     */
    public void addSource(String url, String name, final int position, long fileSize) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("url", url);
        params.put("name", name);
        params.put("parentId", String.valueOf(mParentFolderId));

        params.put("oriSize",String.valueOf(fileSize));
        // With convert mode 0 only non-office files name the bucket; with mode 1 every file names
        // it, and non-office files also send officeSign 1. Other modes send neither.
        if(MyApplication.getInstance().getConfig().convert==0){
            boolean isNeedOssUpload = isNeedOssUpload(url);
            if(isNeedOssUpload){
                params.put("bucket", "media-bucket.storage.example");
            }
        }else if(MyApplication.getInstance().getConfig().convert==1){
            params.put("bucket", "media-bucket.storage.example");
            boolean isNeedOffice = isNeedOssUpload(url);
            if(!isNeedOffice){
                params.put("officeSign", "1");
            }
        }
        // Extension after the last dot, lower-cased; e.g. a url ending in Clip.MP4 gives mp4.
        String postfix = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();
        // Preparing reads the remote video, so the measuring and the request that carries it run
        // on a thread of their own; the request is queued on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Duration in milliseconds from MediaPlayer, read from the CDN copy; if preparing
                // fails, the request goes out without totalTime.
                if(postfix.equals("mp4")||postfix.equals("3gp")){
                    int duration = 0;
                    MediaPlayer player = new MediaPlayer();
                    String videoUrl = StringUtils.getCdnPath(url);
                    try {
                        player.reset();
                        player.setDataSource(videoUrl);
                        player.prepare();//缓冲
                        duration = player.getDuration();
                        params.put("totalTime", String.valueOf(duration));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Released in finally, so the player is freed whether or not prepare
                        // succeeded.
                        player.release();
                    }
                    Log.i("aaa", "totalTime:" + duration);
                }

                final StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ADD_SOURCE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(mContext);
                            }
                        },
                        new StringJsonObjectRequest.Listener<Integer>() {
                            @Override
                            public void onResponse(ObjectResult<Integer> response) {
                                if (Result.defaultParser(mContext, response, true)) {
                                    if (response.getData() != null) {
                                        Log.i("aaa", "upload_success");
                                        ToastUtil.showToast(mContext, R.string.upload_success);
                                        getSourceByFolder(mParentFolderId);
                                        // The row for this upload leaves the header once the
                                        // server accepts it; a network error leaves it in place
                                        // with its success mark.
                                        if (documentLayouts.get(position) != null) {
                                            mFooterUploadLl.removeView(documentLayouts.get(position));
                                        }
                                    }
                                }
                            }
                        }, Integer.class, params);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addShortRequest(request);
                    }
                });
            }
        }).start();
    }

    /**
     * Size limits by extension, in megabytes: video (mp4, 3gp) up to 800 and slides (ppt, pptx,
     * pptm) up to 200; other types have no limit here. E.g. an 850 MB mp4 shows the limit dialog
     * and returns false.
     */
    private boolean isCanUpload(String path) {
        long fileSize = FileSizeUtil.getFileOrFilesSizeLong(path, FileSizeUtil.SIZETYPE_MB);
        Log.i("ddd", "size:" + fileSize);
        String tail = path.substring(path.lastIndexOf(".") + 1, path.length());
        tail = tail.toLowerCase();
        if(tail.equals("mp4")||tail.equals("3gp")){
            if(fileSize>800L){
                showLiveFailedDialog("\"" + path.substring(path.lastIndexOf("/") + 1) + "\""+getResources().getString(R.string.limit_upload_mp4));
                return false;
            }
        }else if(tail.equals("ppt")||tail.equals("pptx")||tail.equals("pptm")){
            if(fileSize>200L){
                showLiveFailedDialog("\"" + path.substring(path.lastIndexOf("/") + 1) + "\""+getResources().getString(R.string.limit_upload_ppt));
                return false;
            }
        }
        return true;
    }

    /**
     * Single-button notice whose OK just dismisses it.
     */
    private void showLiveFailedDialog(String failedCause) {

        final InfoDialog infoDialog = new InfoDialog(UploadCoursewareActivity.this, failedCause, "确定");
        infoDialog.setListener(new InfoDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                infoDialog.dismissDialog();
            }

            @Override
            public void onCancelClick() {
            }
        });
        infoDialog.showDialog();
    }
    /**
     * Checks a picked path and, if it passes, adds its row and queue entry. Checks run in order:
     * non-empty path, a dot somewhere, size limits, file exists, non-empty text after the last
     * dot, and a last segment of at most 128 characters. Each failure shows a message and queues
     * nothing.
     */
    private void upLoadView(String path,boolean isProgressCheck) {
        Log.i("aaa", "path:" + path);
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showToast(this,R.string.select_failed);
            return;
        }

        if(path.lastIndexOf(".")==-1){
            ToastUtil.showToast(this,R.string.can_not_upload);
            return;
        }

        if(!isCanUpload(path)){
            return;
        }

        File file = new File(path);
        if(!file.exists()){
            ToastUtil.showToast(this,R.string.select_failed);
            return;
        }


        String tail = path.substring(path.lastIndexOf(".") + 1, path.length());
        if (TextUtils.isEmpty(tail)) {
            ToastUtil.showToast(this,R.string.select_failed);
            return;
        }

        String sourceName = path.substring(path.lastIndexOf("/") + 1);
        if (sourceName.length() > 128) {
            ToastUtil.showToast(mContext,getString(R.string.file_name_too_long));
            return;
        }
        // Row, record and queue entry are created together, so the record's number, the row's
        // index and the queue order line up.
        DocumentLayout documentLayout = new DocumentLayout(this,mLoginUser.getUserId(),path, tail.toLowerCase());
        cloudDocument.setPath(path);
        cloudDocument.setNumber(mDocumentNum);
        CloudDocumentDao.getInstance().save(cloudDocument);
        mDocumentNum++;
        documentLayouts.add(documentLayout);
        mUpLoadPaths.add(path);
        documentLayout.setDocumentAdapterListener(this);
        mFooterUploadLl.addView(documentLayout);

        // Restored in-progress rows start polling and hold back new uploads; a fresh row starts
        // uploading at once only if nothing is polling or uploading, otherwise it waits in the
        // queue.
        if(isProgressCheck){
            isHandlerFinish = false;
            sendDcoumentProgressCheckMsg();
        }else{
            if(isHandlerFinish){
                if (!isUpLoading && mUpLoadPaths.size() > 0) {
                    List<CloudDocument> list = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
                    if (list != null && list.size() > 0) {
                        isUpLoading = true;
                        upLoadFile(list.get(0).getPath(), list.get(0).getNumber(), list.get(0));
                    }
                }
            }
        }

    }
    /**
     * True for doc and docx, case-insensitively.
     */
    private boolean isDoc(String url){
        String tail = url.substring(url.lastIndexOf(".") + 1, url.length());
        tail = tail.toLowerCase();

        if (tail.equals("doc") || tail.equals("docx")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Office formats (ppt, pptx, pptm, pdf, doc, docx) give false and everything else true. A url
     * with no dot is compared as a whole, so it gives true unless it equals one of those names.
     */
    private boolean isNeedOssUpload(String url){
        String tail = url.substring(url.lastIndexOf(".") + 1, url.length());
        tail = tail.toLowerCase();

        if (tail.equals("ppt") || tail.equals("pptx") || tail.equals("pptm") || tail.equals("pdf")||tail.equals("doc")||tail.equals("docx")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Chooses the transport: convert mode 1 sends every file to object storage; otherwise office
     * files go as a multipart request to UPLOAD_URL and the rest to object storage. Both routes
     * then apply the same states, queue handling and addSource registration.
     */
    private void upLoadFile(final String path, final int number, final CloudDocument document) {
        if(mConfig.convert == 1){
            ossUploadFile(path,number, document);
            return;
        }

        boolean isNeedOssUpload = isNeedOssUpload(path);
        if(isNeedOssUpload){
            ossUploadFile(path,number, document);
            return;
        }

        // The multipart part is keyed by the bare file name.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("userId", mLoginUser.getUserId());
        HashMap<String, File> files = new HashMap<>();
        files.put(fileName, new File(path));

        // These callbacks update the record, rows and queue directly, while the storage route
        // posts to mHandler instead.
        MyOkHttp.get().upload(mContext, MyApplication.getInstance().getConfig().UPLOAD_URL, params, files, new GsonResponseHandler<UploadFileResult>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Log.i("aaa", "onFailure:" + errorMsg);
                document.setState(4);
                CloudDocumentDao.getInstance().save(document);

                mUpLoadPaths.remove(0);
                isUpLoading = false;
                documentLayouts.get(number).setDocumentSuccOrFail(false);
                if (!isUpLoading && mUpLoadPaths.size() > 0) {
                    List<CloudDocument> list = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
                    if (list != null && list.size() > 0) {
                        isUpLoading = true;
                        upLoadFile(list.get(0).getPath(), list.get(0).getNumber(), list.get(0));
                    }
                }
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                super.onProgress(currentBytes, totalBytes);
                // Whole percent, truncated; e.g. 512 of 2048 bytes gives 25.
                int progress = (int) (currentBytes * 1.0 / totalBytes * 100);

                document.setState(2);
                document.setProgress(progress);
                CloudDocumentDao.getInstance().save(document);

                Log.e("aaa", "progress:" + progress);
                documentLayouts.get(number).setDocumentProgress(progress,2);
            }

            @Override
            public void onSuccess(int statusCode, UploadFileResult response) {
                mUpLoadPaths.remove(0);
                isUpLoading = false;

                String url = "";
                long fileSize = 0;
                Log.i("aaa", "size:" + response.getData().getVideos().size() + ",imageSize:" + response.getData().getImages().size() + ",othersSize:" + response.getData().getImages().size());
                // The server sorts the file into one of four groups; the first entry of the first
                // non-empty group, in the order videos, images, audios, others, supplies address
                // and size. With all groups empty, url stays blank and addSource is skipped.
                if (response.getData().getVideos().size() > 0) {
                    url = response.getData().getVideos().get(0).getoUrl();
                    fileSize = response.getData().getVideos().get(0).getFileSize();
                } else if (response.getData().getImages().size() > 0) {
                    url = response.getData().getImages().get(0).getoUrl();
                    fileSize = response.getData().getImages().get(0).getFileSize();
                } else if(response.getData().getAudios().size() > 0){
                    url = response.getData().getAudios().get(0).getoUrl();
                    fileSize = response.getData().getAudios().get(0).getFileSize();
                } else if (response.getData().getOthers().size() > 0) {
                    url = response.getData().getOthers().get(0).getoUrl();
                    fileSize = response.getData().getOthers().get(0).getFileSize();
                }
                Log.i("aaa", "url:" + url);

                // Same finishing states as the storage route: 3 at 100 percent, with the size
                // taken from the chosen entry.
                document.setState(3);
                document.setProgress(100);
                document.setSize(fileSize);
                CloudDocumentDao.getInstance().save(document);
                documentLayouts.get(number).setDocumentSuccOrFail(true);

                if (!TextUtils.isEmpty(url)) {
                    String sourceName;
                    // Same display-name rule as the UPLOAD_SUCCESS branch of mHandler.
                    if (path.lastIndexOf(".") > path.lastIndexOf("/") + 1) {
                        sourceName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                    } else {
                        sourceName = path.substring(path.lastIndexOf("/") + 1);
                    }
                    addSource(url, sourceName, number,fileSize);
                }

                // Starts the next queued path once this one has been dequeued and the flag
                // cleared.
                if (!isUpLoading && mUpLoadPaths.size() > 0) {
                    List<CloudDocument> list = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
                    if (list != null && list.size() > 0) {
                        isUpLoading = true;
                        upLoadFile(list.get(0).getPath(), list.get(0).getNumber(), list.get(0));
                    }
                }
            }
        });
    }

    /**
     * Uploads to object storage under a key built from the path and user id. The listener posts to
     * mHandler rather than touching views, and each message carries the row number and the record.
     */
    private void ossUploadFile(final String path, final int number, final CloudDocument document){
        String objectKey = StringUtils.getUploadObjectKey(path,mLoginUser.getUserId());
        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(),"media-bucket",objectKey,path,new OssService.OssUploadListener(){
            @Override
            public void onUploadSuccess(String objectKey, String url, long totalSize) {
                Message msg = mHandler.obtainMessage(UPLOAD_SUCCESS);
                Bundle data = new Bundle();
                data.putString("path", path);
                data.putInt("number", number);
                data.putString("objectKey", objectKey);
                data.putLong("totalSize",totalSize);
                data.putSerializable("document", document);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onUploadFailed(String errorMsg) {
                Message msg = mHandler.obtainMessage(UPLOAD_FAILED);
                Bundle data = new Bundle();
                data.putInt("number", number);
                data.putSerializable("document", document);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onUploadProgress(String objectKey, int progress) {
                // Throttle: while a progress message is pending, newer percentages are dropped;
                // otherwise one is scheduled a second out with the value known now. E.g. callbacks
                // at 10, 20 and 30 within that second leave the row showing 10.
                if(!mHandler.hasMessages(UPLOAD_PROGRESS)) {
                    Message msg = mHandler.obtainMessage(UPLOAD_PROGRESS);
                    Bundle data = new Bundle();
                    data.putInt("number", number);
                    data.putInt("progress", progress);
                    data.putSerializable("document", document);
                    msg.setData(data);
                    mHandler.sendMessageDelayed(msg,1000);
                }
            }
        });
    }

    /**
     * One-second poll interval for the restored row's progress.
     */
    private void sendDcoumentProgressCheckMsg() {
        Message msg = mHandler.obtainMessage(MESSAGE_CHECK_DOCUMENT_PROGRESS);
        mHandler.sendMessageDelayed(msg, 1000);
    }
    private void clearDcoumentProgressCheckMsg() {
        if (mHandler.hasMessages(MESSAGE_CHECK_DOCUMENT_PROGRESS)) {
            mHandler.removeMessages(MESSAGE_CHECK_DOCUMENT_PROGRESS);
        }
    }
    /**
     * Back finishes without setting a result, so the caller gets no submit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                // The selected items come from the shared store, so choices made in nested folders
                // are included; only the root attaches them, every level returns submit 1.
                List<CloudCourseware> list = CloudCoursewareDao.getInstance().queryByIsSelected();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (mParentFolderId == 0) {
                    bundle.putSerializable("courseware", (Serializable) list);
                }
                bundle.putInt("submit", 1);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.ll_upload_courseware:
                // Per-user preference keyed by the user id plus "&1"; until it reads true, the
                // explanatory dialog comes first.
                boolean showLocalFileSortDialog = SPUtils.get(mLoginUser.getUserId() + "&1",false);
                if(!showLocalFileSortDialog){
                    mUploadCloudDialog.showDialog();
                }else{
                    startActivityForResult(new Intent(UploadCoursewareActivity.this, LocalFileSortActivity.class), Constants.REQUEST_LOCAL_FILE_PATH);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the system picker for any openable content; a device with no handler gets a message
     * instead of a crash.
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            ToastUtil.showToast(this, "请安装文件管理器");
        }
    }


    /**
     * Called by a DocumentLayout when its restored document fails. It ends polling, drops the
     * queue head, lets uploads start again and removes the first row from the header, then starts
     * the next queued path if nothing is uploading.
     */
    @Override
    public void onHandlerFail() {
        clearDcoumentProgressCheckMsg();
        mUpLoadPaths.remove(0);

        isHandlerFinish = true;
        if(documentLayouts.size()>0){
            if(documentLayouts.get(0)!=null){
                mFooterUploadLl.removeView(documentLayouts.get(0));
            }
        }

        if (!isUpLoading && mUpLoadPaths.size() > 0) {
            List<CloudDocument> list = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
            if (list != null && list.size() > 0) {
                isUpLoading = true;
                upLoadFile(list.get(0).getPath(), list.get(0).getNumber(), list.get(0));
            }
        }
    }

    /**
     * Same queue handling as onHandlerFail, plus a success message and a listing reload so the new
     * item appears.
     */
    @Override
    public void onHandlerSuccess() {
        Log.e("aaa", "onHandlerSuceess");
        ToastUtil.showToast(mContext,R.string.upload_success);
        clearDcoumentProgressCheckMsg();
        mUpLoadPaths.remove(0);

        isHandlerFinish = true;
        if(documentLayouts.size()>0){
            if(documentLayouts.get(0)!=null){
                mFooterUploadLl.removeView(documentLayouts.get(0));
            }
        }
        getSourceByFolder(mParentFolderId);

        if (!isUpLoading && mUpLoadPaths.size() > 0) {
            List<CloudDocument> list = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
            if (list != null && list.size() > 0) {
                isUpLoading = true;
                upLoadFile(list.get(0).getPath(), list.get(0).getNumber(), list.get(0));
            }
        }

    }


}
