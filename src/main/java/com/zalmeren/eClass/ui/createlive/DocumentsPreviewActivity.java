/*
 * Shows one item of a courseware list full screen and lets the user step between items with
 * horizontal flings. The item's type picks the presenter: a paged image list for PDF/PPT, an image
 * or web view for JPG, MP4 and MP3, a downloaded PDF for DOC, and a download-and-open panel for
 * everything else. Items arrive either as a serialized courseware list or as lecture sources
 * copied into coursewares in onCreate, and showView resets the shared page lists, counters and
 * panels whenever the index changes. For paged items, the adapter callbacks start replace, insert,
 * delete and crop flows through pickers or the camera, a crop screen, an upload and a server page
 * update, with mHandler bringing background results back to the main thread.
 */
package com.zalmeren.eClass.ui.createlive;

import opener.FileOpener;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.barteksc.pdfviewer.PDFView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.DocumentPreviewAdapter;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.helper.UploadEngine;
import com.zalmeren.eClass.myokhttp.MyOkHttp;
import com.zalmeren.eClass.myokhttp.response.DownloadResponseHandler;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.circle.view.PMsgTypeView;
import com.zalmeren.eClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import pdflistener.PdfLayerDrawnListener;
import pdflistener.PdfLoadCompleteListener;
import pdflistener.PdfPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文档预览界面
 */
public class DocumentsPreviewActivity extends BaseActivity implements XListView.IXListViewListener, DocumentPreviewAdapter.DocumentPreviewAdapterListener,
        PdfPageChangeListener, PdfLoadCompleteListener, PdfLayerDrawnListener,
        SimpleDownloader.SimpleDownloaderListener, View.OnClickListener, OssService.OssDownloaderListener {
    /**
     * Codes for mHandler messages: DOWNLOAD_* for page images fetched for cropping,
     * SUCCESS/FAILED/PROGRESS for document and other-file downloads; the UPLOAD_* codes below are
     * for OSS uploads.
     */
    private static final int DOWNLOAD_FAILED = 1002;
    private static final int DOWNLOAD_SUCCESS = 1001;
    private static final int FAILED = 2;
    private static final int SUCCESS = 1;
    private static final int PROGRESS = 3;
    /**
     * Request codes for startActivityForResult; each selects one branch in onActivityResult.
     */
    private static final int REQUEST_CODE_PHOTO = 6;
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 5;
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 4;
    private static final int REQUEST_CODE_CROP_PHOTO = 7;
    private static final int REQUEST_CODE_CROP_CLOUDSOURCE = 8;
    private static final int REQUEST_CODE_ALTER_PHOTO = 9;
    private static final int REQUEST_CODE_SELECT_PHOTO = 10;
    private static final int DOWNLOAD_PROGRESS = 1003;
    /**
     * Chooses which UI a download updates: the PDF progress overlay (DOC) or the other-file panel.
     */
    private static final int DOWNLOAD_TYPE_DOC = 1;
    private static final int DOWNLOAD_TYPE_OTHER = 2;
    /**
     * Request code for ScaleViewActivity; its result is passed straight back to this activity's
     * caller.
     */
    private static final int RESULT_CODE_PPT_INFO = 10001;
    private static final int UPLOAD_SUCCESS = 2001;
    private static final int UPLOAD_FAILED = 2002;
    private static final int UPLOAD_PROGRESS = 2003;
    /**
     * Values sent as the type parameter of updateSourcePage; deletion goes through deletePicture
     * instead of this value.
     */
    private static final int TYPE_UPDATE_PAGE_ADD = 1;
    private static final int TYPE_UPDATE_PAGE_DELETE = 2;
    private static final int TYPE_UPDATE_PAGE_REPLACE = 3;
    /**
     * Message code for the remote length lookup done by WebServiceHandler before a replace upload.
     */
    private static final int ANDROID_ACCESS_CXF_WEBSERVICES = 4;
    /**
     * Request code of the camera permission request made from the source chooser.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;
    /**
     * Index of the shown item in mCloudCoursewares; onFling moves it and calls showView.
     */
    private int position;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private TextView mRightTv;
    private XListView mPcitureLv;
    /**
     * Adapter over mShowUrls; its callbacks drive scale, crop, replace, insert and delete.
     */
    private DocumentPreviewAdapter<String> mDocumentPreviewAdapter;
    private FrameLayout mPlayLl;
    private WebView webView;
    private ImageView mShowPcitureIv;
    private FrameLayout mPdfFl;
    private PDFView pdfView;
    private FrameLayout mOtherTypeFl;
    private ImageView mCloudTypeIv;
    private TextView mCloudNameTv;
    private TextView mCloudSizeTv;
    private TextView mDownLoadTv;
    private TextView mOpenCloudTv;
    private LinearLayout mCloudProgressLl;
    private ProgressBar mCloudPd;


    private SimpleDateFormat mDateFormat;


    /**
     * Type of the shown item, compared against the CloudCoursewareActivity folder type constants
     * in showView.
     */
    private int mType = 0;
    private int mSourcleId;
    private Handler mLoadHandler;
    private ArrayList<LectureSource> mLectureSources;
    private List<CloudCourseware> mCloudCoursewares;
    /**
     * All page image URLs of the current PDF/PPT item in page order, rebuilt from the publish URL
     * after every add or delete.
     */
    private List<String> mUrls = new ArrayList<String>();
    /**
     * Prefix of mUrls actually handed to the list; after each rebuild its length equals
     * mPcitureNum.
     */
    private List<String> mShowUrls = new ArrayList<String>();
    /**
     * How many pages of mUrls have been revealed so far; loadDate raises it by up to three per
     * call.
     */
    private int mPcitureNum = 0;
    private TextView mPageTv;
    private LinearLayout mProgressLl;
    private TextView mProgressTv;
    /**
     * Folder for crop downloads of the current item, named by its source id.
     */
    private String mDownloadDir;
    /**
     * Cover selection mode: a cropped page goes back to the caller as a cover instead of into
     * OperatePPTActivity.
     */
    private boolean mIsSelectCover = false;
    private boolean mIsOperate = false;
    /**
     * Passed to the adapter in initView; read from the launch extra with true as default.
     */
    private boolean mIsNeedListent = true;
    private String mPublishUrl;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private int mScreenwidth = 0;
    /**
     * Page count and 1-based current page of the loaded PDF; onFling uses them to leave
     * in-document paging to the PDF view.
     */
    private int mPdfCount = 0;
    private int mPdfCurrentCount = 0;
    private ChooseTypeDialog mChooseDialog;
    /**
     * Page index being replaced, or the target index of an insert; -1 means that operation is not
     * pending.
     */
    private int mReplacePosition = -1;
    private int mInsertPosition = -1;
    /**
     * Camera file or crop output, depending on which flow ran last.
     */
    private Uri mNewPhotoUri;
    private PointDialog mPointDialog;
    private Uri mOriPhotoUri;
    private LinearLayout mBufferLl;
    /**
     * Download target for a page image before DOWNLOAD_SUCCESS renames it to mOriPhotoUri.
     */
    private String mTempPath;
    /**
     * When above 0, delete and insert are refused and replace first asks for confirmation.
     */
    private int mLinkNum;
    /**
     * Local image to upload for a replace and the old remote size, kept between the length lookup
     * and the upload result so the size difference can be reported.
     */
    private String mReplaceCropUrl;
    private long mReplacePictureSize;
    /**
     * Set by DOWNLOAD_FAILED so a DOWNLOAD_SUCCESS arriving later in the same attempt is still
     * treated as failed.
     */
    private boolean isFailure;
    private boolean isAddAudio;
    private String mTitle;
    private CloudCourseware mCloudCourseware;
    private PMsgTypeView mPMsgTypeView;
    private GestureDetector mGestureDetector;
    /**
     * Replace mode: flings are disabled and the action button is offered for MP4 and JPG items.
     */
    private boolean isReplaceSource;
    private List<RecordSource> mRecordSources;
    /**
     * MATCH_PARENT in both directions, used for the full-screen video overlay.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(-1, -1);
    /**
     * Local path of the current DOC or other-type file; the open button opens this path.
     */
    private String mOtherFileFullPath;
    private File otherFile;
    /**
     * True while a document or other-file download runs; onFling refuses to change items
     * meanwhile.
     */
    private boolean isDownloading;
    private int mDownloadType;
    /**
     * Source of the last document download, reused when an empty file must be fetched again.
     */
    private String downloadUrl;
    /**
     * State of the full-screen video overlay; customView is null when none is shown.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout fullscreenContainer;
    private View customView;

    /**
     * Feeds every touch to the gesture detector before normal dispatch, so a horizontal fling is
     * seen even when it starts over the list, web view or PDF view. The detector's return value is
     * ignored, so child views still receive the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Upload callback for UploadEngine. mReplacePosition is checked before mInsertPosition: a
     * replace reports the size change to the server, and an insert reports the new page's full
     * size. Example: a page whose remote length was 120000 bytes, replaced by a 95000-byte image,
     * sends -25000. Both branches return their position to -1 so the next operation starts idle.
     */
    private UploadEngine.FileUploadResponse mUploadResponse = new UploadEngine.FileUploadResponse() {

        @Override
        public void onSuccess(String publishId, String name, long totalSize) {
            Log.i("aaa", "onSuccess");
            if (mReplacePosition != -1) {
                Log.i("aaa", "filesize:" + totalSize + "---resize:" + mReplacePictureSize);
                updateSourcePage(TYPE_UPDATE_PAGE_REPLACE, totalSize - mReplacePictureSize);
                mReplaceCropUrl = null;
                mReplacePictureSize = 0l;
                mReplacePosition = -1;
            } else if (mInsertPosition != -1) {
                updateSourcePage(TYPE_UPDATE_PAGE_ADD, totalSize);
                mInsertPosition = -1;
            }
        }

        @Override
        public void onFailure() {
            Log.i("aaa", "onFailure");
            if (mReplacePosition != -1) {
                ToastUtil.showToast(DocumentsPreviewActivity.this, "替换失败");
                mReplaceCropUrl = null;
                mReplacePictureSize = 0l;
                mReplacePosition = -1;
            } else if (mInsertPosition != -1) {
                ToastUtil.showToast(DocumentsPreviewActivity.this, "插入失败");
                mInsertPosition = -1;
            }
        }
    };

    /**
     * Shared display options for page and item images: cached in memory and on disk, with EXIF
     * orientation applied.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions cacheImage() {
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        return options;
    }

    /**
     * Main-thread handler that receives every background result. These are document and other-file
     * downloads (told apart by mDownloadType), the remote length lookup for a replace, the OSS
     * upload result, and the page-image download for cropping. The download and upload callbacks
     * post messages here instead of touching views themselves, so all view and field updates
     * happen on this thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    isDownloading = false;
                    // Drops queued duplicates of this code, so a burst of callbacks produces one
                    // UI update.
                    removeMessages(SUCCESS);
                    if (mDownloadType == DOWNLOAD_TYPE_DOC) {
                        mProgressTv.setText("下载成功");
                        mProgressLl.setVisibility(View.GONE);
                        // A DOC download goes straight into the PDF viewer; any other type only
                        // reveals the open button, and the file is opened on demand through
                        // FileOpener.
                        displayFromAssets(otherFile);
                    } else {
                        mCloudProgressLl.setVisibility(View.GONE);
                        mOpenCloudTv.setVisibility(View.VISIBLE);
                    }
                    break;
                case FAILED:
                    isDownloading = false;
                    removeMessages(FAILED);
                    if (mDownloadType == DOWNLOAD_TYPE_DOC) {
                        mProgressLl.setVisibility(View.GONE);
                        ToastUtil.showToast(DocumentsPreviewActivity.this, "资源加载失败，请退出再重试！");
                    } else {
                        ToastUtil.showToast(DocumentsPreviewActivity.this, "该文件类型不支持下载！");
                        mCloudProgressLl.setVisibility(View.GONE);
                        mDownLoadTv.setVisibility(View.VISIBLE);
                    }
                    break;
                case PROGRESS:
                    // Progress arrives as an int percent in the bundle; only the latest queued
                    // PROGRESS message is kept.
                    removeMessages(PROGRESS);
                    Bundle data = msg.getData();
                    if (mDownloadType == DOWNLOAD_TYPE_DOC) {
                        mProgressTv.setText(data.getInt("progress") + " %");
                        mProgressLl.setVisibility(View.VISIBLE);
                    } else {
                        mCloudPd.setProgress(data.getInt("progress"));
                    }
                    break;
                // Runs after WebServiceHandler has fetched the current remote size of the page
                // being replaced; that size is kept for the delta. An OSS-hosted page is
                // overwritten under its own object key in a fixed bucket. Any other page is sent
                // through UploadEngine with the page URL as target and flag "0", whereas the
                // insert paths send "1".
                case ANDROID_ACCESS_CXF_WEBSERVICES:
                    Integer len = (Integer) msg.getData().get("result");
                    mReplacePictureSize = len;
                    Log.i("aaa", "lenth:" + len);
                    if (!TextUtils.isEmpty(mReplaceCropUrl)) {
                        if (mUrls.get(mReplacePosition).contains("oss-cn-hangzhou.aliyuncs.com")) {
                            OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zg-source", StringUtils.getObjectKey(mUrls.get(mReplacePosition)), mReplaceCropUrl,
                                    new OssService.OssUploadListener() {

                                        @Override
                                        public void onUploadProgress(String objectKey, int percent) {

                                        }

                                        @Override
                                        public void onUploadSuccess(String objectKey, String fullPath, long totalSize) {
                                            Message msg = mHandler.obtainMessage(UPLOAD_SUCCESS);
                                            Bundle bundle = new Bundle();
                                            bundle.putLong("totalSize", totalSize);
                                            msg.setData(bundle);
                                            mHandler.sendMessage(msg);
                                        }

                                        @Override
                                        public void onUploadFailed(String objectKey) {
                                            Message msg = mHandler.obtainMessage(UPLOAD_FAILED);
                                            mHandler.sendMessage(msg);
                                        }
                                    });
                        } else {
                            UploadEngine.uploadFile(mReplaceCropUrl, mLoginUser.getUserId(), mUrls.get(mReplacePosition), "0", mUploadResponse);
                        }
                    }
                    break;
                // Same outcome as mUploadResponse.onSuccess, reached from the OSS route; totalSize
                // is the uploaded file's size taken from the bundle.
                case UPLOAD_SUCCESS:
                    long totalSize = msg.getData().getLong("totalSize");
                    Log.i("aaa", "onSuccess");
                    if (mReplacePosition != -1) {
                        Log.i("aaa", "filesize:" + totalSize + "---resize:" + mReplacePictureSize);
                        updateSourcePage(TYPE_UPDATE_PAGE_REPLACE, totalSize - mReplacePictureSize);
                        mReplaceCropUrl = null;
                        mReplacePictureSize = 0l;
                        mReplacePosition = -1;
                    } else if (mInsertPosition != -1) {
                        updateSourcePage(TYPE_UPDATE_PAGE_ADD, totalSize);
                        mInsertPosition = -1;
                    }
                    break;
                case UPLOAD_FAILED:
                    Log.i("aaa", "onFailure");
                    if (mReplacePosition != -1) {
                        ToastUtil.showToast(DocumentsPreviewActivity.this, "替换失败");
                        mReplaceCropUrl = null;
                        mReplacePictureSize = 0l;
                        mReplacePosition = -1;
                    } else if (mInsertPosition != -1) {
                        ToastUtil.showToast(DocumentsPreviewActivity.this, "插入失败");
                        mInsertPosition = -1;
                    }
                    break;
                // A page image was downloaded for cropping into mTempPath. It is renamed to
                // mOriPhotoUri, then opened either in the system cropper at 16:9 (cover selection)
                // or in OperatePPTActivity for editing. If DOWNLOAD_FAILED was already seen in
                // this attempt, isFailure turns this into a failure too.
                case DOWNLOAD_SUCCESS:
                    if (isFailure) {
                        ToastUtil.showToast(DocumentsPreviewActivity.this, getString(R.string.picture_download_fail));
                        mBufferLl.setVisibility(View.GONE);
                    } else {
                        if (new File(mTempPath).exists()) {
                            File oldFile = new File(mTempPath);
                            // The download writes under the temp name, and only a finished file is
                            // renamed to the page's own name that onIntoCrop derived.
                            boolean renameResult = oldFile.renameTo(new File(mOriPhotoUri.getPath()));
                            if (renameResult && new File(mOriPhotoUri.getPath()).exists()) {
                                mBufferLl.setVisibility(View.GONE);
                                if (mIsSelectCover) {
                                    // The cropper is given a content URI of the mapped external
                                    // path. The output width is the screen width and the height is
                                    // width*9/16; for example, 1080 gives 607 with integer
                                    // division.
                                    String path1 = CameraUtil.replaceExternalPath(mOriPhotoUri.getPath());
                                    mOriPhotoUri = CameraUtil.getContentUri(DocumentsPreviewActivity.this, new File(path1));
                                    CameraUtil.cropImage(DocumentsPreviewActivity.this, mOriPhotoUri,
                                            mNewPhotoUri,
                                            REQUEST_CODE_CROP_PHOTO, 16, 9,
                                            mScreenwidth,
                                            mScreenwidth * 9 / 16);
                                } else {
                                    startActivityForResult(
                                            new Intent(DocumentsPreviewActivity.this, OperatePPTActivity.class).putExtra("pictureImg",
                                                    mOriPhotoUri.getPath()), REQUEST_CODE_SELECT_PHOTO);
                                }
                            } else if (!renameResult) {
                                mBufferLl.setVisibility(View.GONE);
                                File file = new File(mTempPath);
                                file.delete();
                                ToastUtil.showToast(DocumentsPreviewActivity.this, getString(R.string.picture_download_fail));
                            } else {
                                File file = new File(mTempPath);
                                file.delete();
                            }
                            // A leftover crop output is removed so the cropper writes a fresh file
                            // to mNewPhotoUri.
                            if (new File(mNewPhotoUri.getPath()).exists()) {
                                File file = new File(mNewPhotoUri.getPath());
                                file.delete();
                            }
                        }
                    }
                    break;
                // isFailure stays true until onIntoCrop starts the next attempt.
                case DOWNLOAD_FAILED:
                    isFailure = true;
                    ToastUtil.showToast(DocumentsPreviewActivity.this, getString(R.string.picture_download_fail));
                    mBufferLl.setVisibility(View.GONE);
                    break;
            }
        }

    };

    /**
     * Background task that asks for the remote length of the page at mReplacePosition and posts it
     * as ANDROID_ACCESS_CXF_WEBSERVICES. An IOException leaves the length at 0, so the later delta
     * becomes the whole new file size. It reads mUrls and mReplacePosition from this thread, so
     * both have to stay unchanged until the message is handled.
     */
    class WebServiceHandler implements Runnable {
        @Override
        public void run() {
            Looper.prepare();
            int result = 0;
            try {
                result = FileUtil.getFileLength(StringUtils.getFullUrl(mUrls.get(mReplacePosition)));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Message msg = mHandler.obtainMessage(ANDROID_ACCESS_CXF_WEBSERVICES);
            Bundle data = new Bundle();
            data.putInt("result", result);
            msg.setData(data);
            mHandler.sendMessage(msg);
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Reads the launch extras, then builds the views and web view that showView needs. A
     * courseware list takes priority. Otherwise each lecture source is copied into a new
     * CloudCourseware, carrying only name, id, type, page, publish URL and source URL. With
     * neither, a toast is shown and the activity finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_preview);
        mCloudCoursewares = (List<CloudCourseware>) getIntent().getSerializableExtra("coursewares");
        position = getIntent().getIntExtra("position", 0);
        mLectureSources = getIntent().getParcelableArrayListExtra("lectureSources");
        mIsSelectCover = getIntent().getBooleanExtra("isSelectCover", false);
        mIsOperate = getIntent().getBooleanExtra("isOperate", false);
        mIsNeedListent = getIntent().getBooleanExtra("isNeedListener", true);
        mRecordSources = (List<RecordSource>) getIntent().getSerializableExtra("recordSource");
        isReplaceSource = getIntent().getBooleanExtra("isReplaceSource",false);
        isAddAudio = getIntent().getBooleanExtra("isAddAudio", false);
        // Screen width in pixels, used as the crop output width in every 16:9 crop.
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        initView();
        initWebView();
        if (mCloudCoursewares != null) {
            showView(position);
        } else if (mLectureSources != null && mLectureSources.size() > 0) {
            mCloudCoursewares = new ArrayList<>();
            for (int i = 0; i < mLectureSources.size(); i++) {
                CloudCourseware courseware = new CloudCourseware();
                courseware.setName(mLectureSources.get(i).getName());
                courseware.setSourceId(mLectureSources.get(i).getId());
                courseware.setType(mLectureSources.get(i).getType());
                courseware.setPage(mLectureSources.get(i).getPage());
                courseware.setPublishurl(mLectureSources.get(i).getPublishurl());
                courseware.setSourceurl(mLectureSources.get(i).getSourceurl());
                mCloudCoursewares.add(courseware);
            }
            showView(position);
        } else {
            ToastUtil.showToast(this, "error！");
            finish();
        }

        initDialag();
    }

    /**
     * Configures the web view used for MP4 and MP3 items: JavaScript, wide viewport, file access,
     * zoom, no cache and mixed content allowed. Links stay inside the view, and full-screen video
     * requests from the page are routed to showCustomView and hideCustomView.
     */
    public void initWebView() {
        WebChromeClient mWebChromeClient = new WebChromeClient();
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setAllowFileAccess(true); // 设置支持文件流
        mWebSettings.setSupportZoom(true);// 设置支持缩放Support zoom
        mWebSettings.setLoadWithOverviewMode(true); // 加载进来后,webview自动适应手机屏幕Zoom out if the content width is greater than screen
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebChromeClient(mWebChromeClient);
        WebViewClient ww = new WebViewClient() {
            // 链接在当前WebView内打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps all navigation inside this web
                // view.
                webView.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(ww);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(DocumentsPreviewActivity.this);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
    }

    /**
     * Undoes showCustomView: restores the status bar, removes the overlay from the decor view,
     * clears the fields and tells the web view the custom view is gone. Returns at once when no
     * custom view is shown.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the page's full-screen view into a black overlay attached to the window's decor view
     * and hides the status bar. Only one custom view is allowed at a time; a second request is
     * refused at once through its own callback.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * setFlags with FLAG_FULLSCREEN as the mask changes only that flag: visible passes 0 to clear
     * it, hidden passes the flag to set it.
     */
    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Builds the two dialogs of the page flows. The confirmation dialog only leads into the
     * chooser. The chooser hides its video and other-file options, leaving camera, album and cloud
     * sources, each of which ends in onActivityResult.
     */
    private void initDialag() {
        mPointDialog = new PointDialog(this);
        mPointDialog.setContent(getString(R.string.is_sure_replace));
        mPointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                mChooseDialog.showDialog();
            }

            @Override
            public void onCancelClick() {
            }
        });
        mChooseDialog = new ChooseTypeDialog(this);
        mChooseDialog.setChooseVideoViewGone();
        mChooseDialog.setOtherFileViewGone();
        mChooseDialog.setListener(new ChooseTypeDialog.OnClickListener() {
            @Override
            public void onChooseVideoClick() {

            }

            @Override
            public void onTakePhotoClick() {
                // Camera needs a runtime grant; on API 23 and up the permission is requested,
                // while below that the settings dialog is shown instead.
                if (SystemUtil.selfPermissionGranted(mContext, Manifest.permission.CAMERA)) {
                    takePhoto();
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        ActivityCompat.requestPermissions(DocumentsPreviewActivity.this,
                                new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        showSetDialog();
                    }
                }
            }

            @Override
            public void onChooseAlbumClick() {
                selectPhoto();
            }

            @Override
            public void onOtherFileClick() {
            }

            @Override
            public void onChooseCloudClick() {
                selectCover();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }


    /**
     * Only the camera request is handled: a grant starts the capture, while a denial or an empty
     * result opens the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showSetDialog();
            }
        }
    }

    /**
     * Explains the missing camera permission and offers to open the app's system settings page.
     */
    private void showSetDialog() {
        PointDialog dialog = new PointDialog(this);
        dialog.setContent(getString(R.string.no_camera_permission));
        dialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                SystemUtil.getAppDetailSettingIntent(DocumentsPreviewActivity.this);
            }

            @Override
            public void onCancelClick() {
            }
        });
        dialog.showDialog();
    }

    /**
     * Looks up the views and wires the listeners. The list adapter is bound to mShowUrls rather
     * than mUrls, so only pages revealed by loadDate appear.
     */
    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mRightTv = (TextView) findViewById(R.id.tv_submit_apply);
        mRightTv.setOnClickListener(this);
        mRightTv.setText("替换");
        mPcitureLv = (XListView) findViewById(R.id.lv_show_picture);
        mDocumentPreviewAdapter = new DocumentPreviewAdapter<String>(this, mShowUrls);
        mDocumentPreviewAdapter.setDocumentPreviewAdapterListener(this);
        mPcitureLv.setAdapter(mDocumentPreviewAdapter);
        mPcitureLv.setPullLoadEnable(true);
        mPcitureLv.setXListViewListener(this);
        mPlayLl = (FrameLayout) findViewById(R.id.fl_video_png_mp3);
        webView = (WebView) findViewById(R.id.wv_play_mp34);
        mShowPcitureIv = (ImageView) findViewById(R.id.iv_show_image);
        mPdfFl = (FrameLayout) findViewById(R.id.fl_pdf);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        mProgressLl = (LinearLayout) findViewById(R.id.ll_downLoad_progress);
        mProgressTv = (TextView) findViewById(R.id.tv_downLoad_progress);
        mPageTv = (TextView) findViewById(R.id.tv_page);
        mBufferLl = (LinearLayout) findViewById(R.id.ll_buffering_prompt);
        mOtherTypeFl = (FrameLayout) findViewById(R.id.fl_open_other_type);
        mCloudTypeIv = (ImageView) findViewById(R.id.iv_cloud_type);
        mCloudNameTv = (TextView) findViewById(R.id.tv_cloud_name);
        mCloudSizeTv = (TextView) findViewById(R.id.tv_cloud_size);
        mDownLoadTv = (TextView) findViewById(R.id.tv_cloud_download);
        mOpenCloudTv = (TextView) findViewById(R.id.tv_cloud_open);
        mCloudProgressLl = (LinearLayout) findViewById(R.id.ll_downLoad_cloud_progress);
        mCloudPd = (ProgressBar) findViewById(R.id.pb_download_cloud);
        // Downloads the current non-previewable item into the otherfile folder; the handler then
        // swaps the progress bar for the open button.
        mDownLoadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadFile(mCloudCourseware.getSourceurl(), mCloudCourseware.getBucket(), DOWNLOAD_TYPE_OTHER);
            }
        });
        mOpenCloudTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mOtherFileFullPath is set by showView or downloadFile for the current item, and
                // an empty path opens nothing.
                if (!TextUtils.isEmpty(mOtherFileFullPath)) {
                    FileOpener fileOpener = new FileOpener(mContext);
                    fileOpener.openFile(mOtherFileFullPath);
                }
            }
        });

        // Horizontal flings move to the previous or next viewable item. Replace mode, flings
        // slower than 100 px/s and a running download swallow the gesture. While a PDF is open,
        // paging inside it comes first: the item changes only from its last page (left fling) or
        // its first page (right fling).
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (isReplaceSource)
                    return true;
                // 滑动速度
                if (Math.abs(velocityX) < 100) {
                    // Only the horizontal velocity is tested. A fling slower than 100 px/s
                    // horizontally is ignored.
                    return true;
                }
                if (isDownloading) {
                    ToastUtil.showToast(DocumentsPreviewActivity.this, "资源正在下载，请等待！");
                    return true;
                }
                // Only flings that travel further horizontally than vertically, and more than 100
                // px, count; all others fall through to the default handler.
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                    // 左移
                    if (e1.getX() - e2.getX() > 100) {
                        Log.i("aaa", "left");
                        // mPdfCount is 0 unless a PDF finished loading for the current item
                        // (showView resets it), so for other types this check never blocks.
                        if (mPdfCount > 0 && mPdfCount - mPdfCurrentCount > 0) {
                            return true;
                        } else if (position != mCloudCoursewares.size()) {
                            boolean isLast = true;
                            for (int i = position + 1; i < mCloudCoursewares.size(); i++) {
                                int type = mCloudCoursewares.get(i).getType();
                                if (type == CloudCoursewareActivity.FOLDER_TYPE_JPG || type == CloudCoursewareActivity.FOLDER_TYPE_MP3) {
                                    if (mCloudCoursewares.get(i).getPage() > 0) {
                                        position = i;
                                        showView(position);
                                        isLast = false;
                                        break;
                                    }
                                } else if (type == CloudCoursewareActivity.FOLDER_TYPE_MP4 || type == CloudCoursewareActivity.FOLDER_TYPE_PDF || type == CloudCoursewareActivity.FOLDER_TYPE_PPT || type == CloudCoursewareActivity.FOLDER_TYPE_DOC) {
                                    if (mCloudCoursewares.get(i).getPage() > 0) {
                                        position = i;
                                        showView(position);
                                        isLast = false;
                                        break;
                                    }
                                } else if (type == CloudCoursewareActivity.FOLDER_TYPE_ZIP || type == CloudCoursewareActivity.FOLDER_OTHER) {
                                    position = i;
                                    showView(position);
                                    isLast = false;
                                    break;
                                }
                            }
                            if (isLast) {
                                ToastUtil.showToast(DocumentsPreviewActivity.this, "已是最后一个可看资源");
                            }
                        } else {
                            ToastUtil.showToast(DocumentsPreviewActivity.this, "已是最后一个可看资源");
                        }
                        return true;
                    }
                    // 右移
                    else if (e1.getX() - e2.getX() < -100) {
                        Log.i("aaa", "right");
                        // On a PDF past page 1, a right fling is left to the PDF view;
                        // mPdfCurrentCount is 1-based.
                        if (mPdfCount > 0 && mPdfCurrentCount - 1 > 0) {
                            return true;
                        } else if (position != 0) {
                            boolean isFirst = true;
                            // Mirror of the forward scan, walking back toward index 0 with the
                            // same per-type rules.
                            for (int i = position - 1; i >= 0; i--) {
                                int type = mCloudCoursewares.get(i).getType();
                                if (type == CloudCoursewareActivity.FOLDER_TYPE_JPG || type == CloudCoursewareActivity.FOLDER_TYPE_MP3) {
                                    if (mCloudCoursewares.get(i).getPage() > 0) {
                                        position = i;
                                        showView(position);
                                        isFirst = false;
                                        break;
                                    }
                                } else if (type == CloudCoursewareActivity.FOLDER_TYPE_MP4 || type == CloudCoursewareActivity.FOLDER_TYPE_PDF || type == CloudCoursewareActivity.FOLDER_TYPE_PPT || type == CloudCoursewareActivity.FOLDER_TYPE_DOC) {
                                    if (mCloudCoursewares.get(i).getPage() > 0) {
                                        position = i;
                                        showView(position);
                                        isFirst = false;
                                        break;
                                    }
                                } else if (type == CloudCoursewareActivity.FOLDER_TYPE_ZIP || type == CloudCoursewareActivity.FOLDER_OTHER) {
                                    position = i;
                                    showView(position);
                                    isFirst = false;
                                    break;
                                }
                            }
                            if (isFirst) {
                                ToastUtil.showToast(DocumentsPreviewActivity.this, "已是最前一个可看资源");
                            }
                        } else {
                            ToastUtil.showToast(DocumentsPreviewActivity.this, "已是最前一个可看资源");
                        }
                        return true;
                    }
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        // Cover selection and operate mode both let the adapter offer cropping, which calls back
        // into onIntoCrop.
        if (mIsSelectCover || mIsOperate) {
            mDocumentPreviewAdapter.setIsNeedCrop(true);
        }
        mDocumentPreviewAdapter.setIsNeedListener(mIsNeedListent);
    }

    /**
     * Resolves, caches and downloads one file into the otherfile subfolder of the cloud folder,
     * either a DOC shown as PDF or an other-type item. The file name is the last path segment, so
     * an existing file of that name is reused without downloading. OSS-hosted URLs download
     * through OssService and the rest through SimpleDownloader, both reporting to this activity's
     * listener methods. isDownloading blocks flings until the handler clears it.
     */
    private void downloadFile(String url, String baseUrl, int type) {
        mDownloadType = type;
        if (type == DOWNLOAD_TYPE_DOC) {
            // The extension is whatever follows the last dot; "a/b/x.pdf" gives "pdf". A URL
            // without any dot yields the whole URL, which is refused like any other non-PDF
            // extension.
            String fixName = url.substring(url.lastIndexOf(".") + 1, url.length());
            if (TextUtils.isEmpty(fixName) || fixName.equals("pdf")) {
            } else {
                ToastUtil.showToast(this, "该文件类型不支持打开");
                return;
            }
        }
        String fileName;
        // With a bucket the URL is appended to it; without one, StringUtils.getFullUrl builds the
        // address.
        if (!TextUtils.isEmpty(baseUrl)) {
            downloadUrl = baseUrl + url;
            fileName = url.substring(url.lastIndexOf("/") + 1);
        } else {
            downloadUrl = StringUtils.getFullUrl(url);
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        }
        String cloudSourceDir = AppDirsUtil.getCloudFileSourceDir();
        String dir = cloudSourceDir + File.separator + "otherfile";
        File dirFile = new File(dir);
        if (!dirFile.exists())
            dirFile.mkdir();
        mOtherFileFullPath = dir + File.separator + fileName;
        otherFile = new File(mOtherFileFullPath);
        // An existing other-type file needs nothing here, because showView already showed the open
        // button for it.
        if (otherFile.exists()) {
            if (type == DOWNLOAD_TYPE_DOC)
                displayFromAssets(otherFile);
        } else {
            if (type == DOWNLOAD_TYPE_DOC) {
                mProgressLl.setVisibility(View.VISIBLE);
            } else {
                mDownLoadTv.setVisibility(View.GONE);
                mCloudProgressLl.setVisibility(View.VISIBLE);
            }
            if (downloadUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                OssService.asyncGetFile(MyApplication.getInstance().getOss(),
                        StringUtils.getBucket(downloadUrl), StringUtils.getObjectKey(downloadUrl), mOtherFileFullPath, this);
            } else {
                new SimpleDownloader(downloadUrl, mOtherFileFullPath, this).start();
            }
            isDownloading = true;
        }
    }

    /**
     * Moves up to three more URLs from mUrls into mShowUrls, counting with mPcitureNum. Example:
     * with 7 pages, successive calls show 3, 6 and 7 pages, and only the last switches the footer
     * to the no-more-data text.
     */
    private void loadDate() {
        for (int i = 0; i < 3; i++) {
            if (mPcitureNum < mUrls.size()) {
                mShowUrls.add(mUrls.get(mPcitureNum));
                mPcitureNum++;
            }
        }
        if (mPcitureNum < mUrls.size()) {
            mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
        } else {
            mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
        }
        mDocumentPreviewAdapter.notifyDataSetChanged();
    }


    /**
     * Stops both list animations and shows the time stored by the previous refresh, or now on
     * first use, then stores now for the next refresh.
     */
    private void onLoad() {
        mPcitureLv.stopRefresh();
        mPcitureLv.stopLoadMore();
        String lastUpdateTime = SPUtils.get("cloud_courseware_preview_update_time", "");
        if (lastUpdateTime != null && !lastUpdateTime.isEmpty()) {
            mPcitureLv.setRefreshTime(lastUpdateTime);
        } else {
            mPcitureLv.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("cloud_courseware_preview_update_time", mDateFormat.format(new Date()));
    }

    /**
     * After a 1 s delay, restarts paging from the first three pages.
     */
    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPcitureNum = 0;
                mShowUrls.clear();
                loadDate();
                onLoad();
            }
        }, 1000);
    }

    /**
     * After a 1 s delay, reveals the next three pages.
     */
    @Override
    public void onLoadMore() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDate();
                onLoad();
            }
        }, 1000);
    }

    /**
     * Switches to the item at the given index: updates the title and action button, resets the
     * page lists, PDF count, web view and panels, clears the image caches, then picks a presenter
     * by type. The reset comes first because the lists, counters and panels are shared between all
     * item types.
     */
    private void showView(int position) {
        mCloudCourseware = mCloudCoursewares.get(position);
        String name = StringUtils.getFileNameNoPostFix(mCloudCourseware.getName(), mCloudCourseware.getPostfix(), mCloudCourseware.getSourceurl());
        mTitle = name;
        mTitleTv.setText(name);
        mType = mCloudCourseware.getType();
        mSourcleId = mCloudCourseware.getSourceId();
        // The action button is only ever made visible here, so once shown it stays visible for
        // later items.
        if (isReplaceSource && (mType == CloudCoursewareActivity.FOLDER_TYPE_MP4 || mType == CloudCoursewareActivity.FOLDER_TYPE_JPG)) {
            mRightTv.setVisibility(View.VISIBLE);
        }
        if (isAddAudio) {
            mRightTv.setText("插入");
            mRightTv.setVisibility(View.VISIBLE);
        }

        String downloadDir = AppDirsUtil.getCropSourceDir();
        // Per-source folder for the page images onIntoCrop fetches.
        mDownloadDir = downloadDir + File.separator + mSourcleId;
        mUrls.clear();
        mShowUrls.clear();
        mDocumentPreviewAdapter.notifyDataSetChanged();
        mPcitureNum = 0;
        mPdfCount = 0;
        webView.loadUrl("about:blank");
        mOtherTypeFl.setVisibility(View.GONE);
        mShowPcitureIv.setVisibility(View.GONE);
        // Images are fetched again rather than taken from cache; a replaced page keeps its URL, so
        // a cached copy would show the old image.
        clearImageLoadCache();
        if (mType == CloudCoursewareActivity.FOLDER_TYPE_PDF || mType == CloudCoursewareActivity.FOLDER_TYPE_PPT) {
            mPcitureLv.setVisibility(View.VISIBLE);
            mPlayLl.setVisibility(View.GONE);
            mPdfFl.setVisibility(View.GONE);
            mPublishUrl = mCloudCourseware.getPublishurl();
            mLinkNum = mCloudCourseware.getLinkNum();
            // Page URLs are derived from the publish URL: its folder, the 1-based page number and
            // its extension. Example: publish URL "doc/9/1.png" with 3 pages gives "doc/9/1.png",
            // "doc/9/2.png" and "doc/9/3.png", and a non-empty bucket is prefixed to each. With 0
            // pages nothing is listed or loaded.
            if (mCloudCourseware.getPage() > 0) {
                for (int i = 1; i <= mCloudCourseware.getPage(); i++) {
                    if (TextUtils.isEmpty(mCloudCourseware.getBucket())) {
                        mUrls.add(mPublishUrl.substring(0, mPublishUrl.lastIndexOf("/")) + File.separator +
                                (i) + mPublishUrl.substring(mPublishUrl.lastIndexOf(".")));
                    } else {
                        mUrls.add(mCloudCourseware.getBucket() + mPublishUrl.substring(0, mPublishUrl.lastIndexOf("/")) + File.separator +
                                (i) + mPublishUrl.substring(mPublishUrl.lastIndexOf(".")));
                    }
                }
                mDocumentPreviewAdapter.setLinkNum(mLinkNum);
                loadDate();
            }
        } else if (mType == CloudCoursewareActivity.FOLDER_TYPE_JPG || mType == CloudCoursewareActivity.FOLDER_TYPE_MP4 || mType == CloudCoursewareActivity.FOLDER_TYPE_MP3) {
            mPlayLl.setVisibility(View.VISIBLE);
            mPcitureLv.setVisibility(View.GONE);
            mPdfFl.setVisibility(View.GONE);
            if (mType == CloudCoursewareActivity.FOLDER_TYPE_JPG) {
                mShowPcitureIv.setVisibility(View.VISIBLE);
                // OSS-hosted images are shown through their CDN path, others through the full URL
                // from getFullUrl.
                if (mCloudCourseware.getSourceurl().contains("oss-cn-hangzhou.aliyuncs.com")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String cloudCoursewareUrl = StringUtils
                                    .getCdnPath(mCloudCourseware.getSourceurl());
                            imageLoader.displayImage(cloudCoursewareUrl, 
                                    mShowPcitureIv, cacheImage());
                        }
                    });

                } else {
                    imageLoader.displayImage(StringUtils.getFullUrl(mCloudCourseware.getSourceurl()), mShowPcitureIv,
                            cacheImage());
                    Log.i("aaa", StringUtils.getFullUrl(mCloudCourseware.getSourceurl()));
                }

            } else {
                // MP4 and MP3 play by loading the media URL into the web view, using the CDN path
                // for OSS-hosted sources.
                if (mCloudCourseware.getSourceurl().contains("oss-cn-hangzhou.aliyuncs.com")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String cloudCoursewareUrl = StringUtils
                                    .getCdnPath(mCloudCourseware.getSourceurl());
                            webView.loadUrl(cloudCoursewareUrl);
                            Log.i("ccc", "mPMsgTypeViewurl:" + cloudCoursewareUrl);
                        }
                    });
                } else {
                    webView.loadUrl(StringUtils.getFullUrl(mCloudCourseware.getSourceurl()));
                    Log.i("ccc", "mPMsgTypeViewurl:" + StringUtils.getFullUrl(mCloudCourseware.getSourceurl()));
                }
            }
        } else if (mType == CloudCoursewareActivity.FOLDER_TYPE_DOC) {
            mPcitureLv.setVisibility(View.GONE);
            mPlayLl.setVisibility(View.GONE);
            mPdfFl.setVisibility(View.VISIBLE);
            // The DOC's source URL, with its final extension replaced by pdf, is downloaded and
            // shown. Example: "a/b/lesson.docx" becomes "a/b/lesson.pdf", while a URL without a
            // dot becomes just "pdf". With an empty source URL nothing is loaded.
            if (!TextUtils.isEmpty(mCloudCourseware.getSourceurl())) {
                StringBuffer buffer = new StringBuffer();
                String[] temp = mCloudCourseware.getSourceurl().split("\\.");
                for (int i = 0; i < temp.length; i++) {
                    if (i == temp.length - 1) {
                        buffer.append("pdf");
                    } else {
                        buffer.append(temp[i] + ".");
                    }
                }
                downloadFile(buffer.toString(), mCloudCourseware.getBucket(), DOWNLOAD_TYPE_DOC);
            }
        } else {
            // Any other type gets the info panel with name, size and icon; download or open is
            // offered depending on whether the file already exists locally.
            mOtherTypeFl.setVisibility(View.VISIBLE);
            mCloudNameTv.setText(StringUtils.getFileNameNoPostFix(mCloudCourseware.getName(), mCloudCourseware.getPostfix(), mCloudCourseware.getSourceurl()));
            mCloudSizeTv.setText(StringUtils.getNewFileSize(mCloudCourseware.getOriSize(), 1));
            if (mType == CloudCoursewareActivity.FOLDER_OTHER) {
                mCloudTypeIv.setBackgroundResource(R.drawable.cloud_other);
            } else if (mType == CloudCoursewareActivity.FOLDER_TYPE_ZIP) {
                mCloudTypeIv.setBackgroundResource(R.drawable.cloud_zip);
            }
            downloadUrl = StringUtils.getFullUrl(mCloudCourseware.getSourceurl());
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
            String cloudSourceDir = AppDirsUtil.getCloudFileSourceDir();
            String dir = cloudSourceDir + File.separator + "otherfile";
            File dirFile = new File(dir);
            if (!dirFile.exists())
                dirFile.mkdir();
            mOtherFileFullPath = dir + File.separator + fileName;
            otherFile = new File(mOtherFileFullPath);
            if (otherFile.exists()) {
                mDownLoadTv.setVisibility(View.GONE);
                mOpenCloudTv.setVisibility(View.VISIBLE);
            } else {
                mDownLoadTv.setVisibility(View.VISIBLE);
                mOpenCloudTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 清空图片缓存
     */
    private void clearImageLoadCache() {
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    /**
     * Opens the page full size in ScaleViewActivity; its result comes back as RESULT_CODE_PPT_INFO
     * and is passed on to the caller.
     */
    @Override
    public void onScale(int position) {
        Intent it = new Intent(this, ScaleViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("recordSource", (Serializable) mRecordSources);
        bundle.putBoolean("isReplaceSource", true);
        bundle.putInt("position", position);
        bundle.putString("url", mUrls.get(position));
        bundle.putInt("sourceId", mSourcleId);
        bundle.putString("title", mTitle);
        it.putExtras(bundle);
        startActivityForResult(it, RESULT_CODE_PPT_INFO);
    }

    /**
     * Starts replacing a page. A linked courseware (mLinkNum above 0) first asks for confirmation;
     * otherwise the source chooser opens directly. The insert position is cleared so that
     * onActivityResult routes the result as a replace.
     */
    @Override
    public void onReplacePicture(int position) {
        mReplacePosition = position;
        mInsertPosition = -1;
        if (mLinkNum > 0) {
            mPointDialog.showDialog();
        } else {
            mChooseDialog.showDialog();
        }
    }

    /**
     * Refuses for linked coursewares and for the only remaining page. Otherwise it confirms, then
     * asks the server to delete the page by splitting its URL into folder (with trailing slash)
     * and file name.
     */
    @Override
    public void onDeletePicture(final int position) {
        if (mLinkNum > 0) {
            ToastUtil.showToast(this, R.string.can_not_delete);
        } else if (mUrls.size() <= 1) {
            ToastUtil.showToast(this, "最后一页不可删除，请新增后再删除。");
        } else {
            PointDialog dialog = new PointDialog(this);
            dialog.setContent("您确定要删除当前页吗?");
            dialog.setListener(new PointDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    String url = mUrls.get(position);
                    String destPath = url.substring(0, url.lastIndexOf("/") + 1);
                    String deleteName = url.substring(url.lastIndexOf("/") + 1);
                    deletePicture(destPath, deleteName, mUrls.size());
                }

                @Override
                public void onCancelClick() {

                }
            });
            dialog.showDialog();
        }
    }

    /**
     * 删除ppt图片
     */
    private void deletePicture(String destPath, String deleteName, int totalNum) {
        // Server delete of one page image. On success the list is rebuilt one page shorter from
        // the publish URL pattern, and one fewer page is shown. Example: 7 pages with 6 shown
        // become 6 pages with 5 shown, and 7 of 7 shown become 6 of 6 with the no-more-data
        // footer. The adapter's map is cleared before the list is redrawn.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("sourceId", String.valueOf(mCloudCourseware.getSourceId()));
        params.put("destPath", destPath);
        params.put("deleteName", deleteName);
        params.put("totalNum", String.valueOf(totalNum));
        String DELETE_PICTURE_OF_PPT = MyApplication.getInstance().getConfig().DELETE_PICTURE_OF_PPT;
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(
                DELETE_PICTURE_OF_PPT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, "删除失败");
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        if (Result.defaultParser(DocumentsPreviewActivity.this, response, true)) {
                            int pageSize = mUrls.size() - 1;
                            mUrls.clear();
                            for (int i = 1; i <= pageSize; i++) {
                                if (TextUtils.isEmpty(mCloudCourseware.getBucket())) {
                                    mUrls.add(mPublishUrl.substring(0, mPublishUrl.lastIndexOf("/")) + File.separator +
                                            (i) + mPublishUrl.substring(mPublishUrl.lastIndexOf(".")));
                                } else {
                                    mUrls.add(mCloudCourseware.getBucket() + mPublishUrl.substring(0, mPublishUrl.lastIndexOf("/")) + File.separator +
                                            (i) + mPublishUrl.substring(mPublishUrl.lastIndexOf(".")));
                                }
                            }
                            mPcitureNum--;
                            clearImageLoadCache();
                            mShowUrls.clear();
                            for (int i = 0; i < mPcitureNum; i++) {
                                mShowUrls.add(mUrls.get(i));
                            }
                            if (mPcitureNum < mUrls.size()) {
                                mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            } else {
                                mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            }
                            mDocumentPreviewAdapter.clearMapValue();
                            mDocumentPreviewAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(mContext, "删除失败");
                        }
                    }
                },
                Boolean.class, params);
        addDefaultRequest(request);
    }

    /**
     * Inserting after a page targets the following index; the upload step compares it with the
     * page count to tell a new last page from an existing slot.
     */
    @Override
    public void onInsertNextPage(int position) {
        if (mLinkNum > 0) {
            ToastUtil.showToast(this, R.string.can_not_add);
        } else {
            mInsertPosition = position + 1;
            mChooseDialog.showDialog();
        }
    }

    /**
     * Inserting before a page targets that page's own index.
     */
    @Override
    public void onInsertLastPage(int position) {
        if (mLinkNum > 0) {
            ToastUtil.showToast(this, R.string.can_not_add);
        } else {
            mInsertPosition = position;
            mChooseDialog.showDialog();
        }
    }

    /**
     * 更新页数
     */
    private void updateSourcePage(int type, long size) {
        // Reports a page change to the server with the source id, access token, type and size (the
        // size difference for a replace). On success, an add rebuilds mUrls one page longer and
        // shows one more page. Example: 7 pages with 3 shown become 8 pages with 4 shown. In both
        // cases caches are cleared and the shown list is rebuilt so new images load.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("sourceId", String.valueOf(mCloudCourseware.getSourceId()));
        params.put("type", String.valueOf(type));
        params.put("size", String.valueOf(size));
        String requestUrl = MyApplication.getInstance().getConfig().UPDATE_SOURCE_PAGE;
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(
                requestUrl,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, "页数更新失败");
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        if (Result.defaultParser(DocumentsPreviewActivity.this, response, true)) {
                            if (type == TYPE_UPDATE_PAGE_ADD) {
                                int pageSize = mUrls.size() + 1;
                                mUrls.clear();
                                for (int i = 1; i <= pageSize; i++) {
                                    if (TextUtils.isEmpty(mCloudCourseware.getBucket())) {
                                        mUrls.add(mPublishUrl.substring(0, mPublishUrl.lastIndexOf("/")) + File.separator +
                                                (i) + mPublishUrl.substring(mPublishUrl.lastIndexOf(".")));
                                    } else {
                                        mUrls.add(mCloudCourseware.getBucket() + mPublishUrl.substring(0, mPublishUrl.lastIndexOf("/")) + File.separator +
                                                (i) + mPublishUrl.substring(mPublishUrl.lastIndexOf(".")));
                                    }
                                }
                                mPcitureNum++;
                            }
                            clearImageLoadCache();
                            mShowUrls.clear();
                            for (int i = 0; i < mPcitureNum; i++) {
                                mShowUrls.add(mUrls.get(i));
                            }
                            if (mPcitureNum < mUrls.size()) {
                                mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            } else {
                                mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            }
                            mDocumentPreviewAdapter.clearMapValue();
                            mDocumentPreviewAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(mContext, "页数更新失败");
                        }
                    }
                },
                Boolean.class, params);
        addDefaultRequest(request);
    }

    /**
     * 选择封面
     */
    private void selectCover() {
        // Opens the cloud courseware picker in cover mode (result REQUEST_CODE_CROP_CLOUDSOURCE)
        // or operate mode (REQUEST_CODE_ALTER_PHOTO), chosen by mIsSelectCover; mIsOperate is
        // false again once the picker has been started.
        mIsOperate = !mIsSelectCover;
        if (mIsSelectCover) {
            startActivityForResult(
                    new Intent(this, CloudCoursewareActivity.class)
                            .putExtra("isSelectCover", true),
                    REQUEST_CODE_CROP_CLOUDSOURCE);
        } else {
            startActivityForResult(
                    new Intent(this, CloudCoursewareActivity.class)
                            .putExtra("isOperate", true),
                    REQUEST_CODE_ALTER_PHOTO);
        }
        mIsOperate = false;
    }

    /**
     * 相册选择
     */
    private void selectPhoto() {
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }

    /**
     * 拍摄
     */
    private void takePhoto() {
        // The camera writes to a new file from CameraUtil keyed by the user id; mNewPhotoUri keeps
        // it for the capture result.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(DocumentsPreviewActivity.this,
                CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    /**
     * Handles every sub-screen result and ignores anything other than RESULT_OK. Camera and album
     * results go to a 16:9 crop. The crop result, a cloud cover or an edited page image then
     * becomes an insert when mInsertPosition is set, or a replace when mReplacePosition is set.
     * Cover and selection results are handed back to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The cover crop started from the DOWNLOAD_SUCCESS path has finished; its output path
            // is returned to the caller.
            if (requestCode == REQUEST_CODE_CROP_PHOTO) {
                if (mNewPhotoUri != null) {
                    Intent it = new Intent();
                    it.putExtra("coverUrl",mNewPhotoUri.getPath());
                    setResult(RESULT_OK,it);
                    finish();
                } else {
                    ToastUtil.showToast(DocumentsPreviewActivity.this, R.string.c_crop_failed);
                }

            } else if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {
                // The captured image is cropped into a new random path next to it, and the crop
                // arrives back as REQUEST_CODE_PHOTO.
                if (mNewPhotoUri != null) {
                    String path = CameraUtil.replaceExternalPath(mNewPhotoUri.getPath());
                    Uri sourcePhotoUri = CameraUtil.getContentUri(DocumentsPreviewActivity.this,
                            new File(path));
                    mNewPhotoUri = Uri.fromFile(new File(
                            CameraUtil.getRandomPath(path)));
                    CameraUtil.cropImage(DocumentsPreviewActivity.this, sourcePhotoUri,
                            mNewPhotoUri,
                            REQUEST_CODE_PHOTO, 16, 9,
                            mScreenwidth,
                            mScreenwidth * 9 / 16);
                } else {
                    ToastUtil.showToast(DocumentsPreviewActivity.this, R.string.c_photo_album_failed);
                }
            } else if (requestCode == REQUEST_CODE_PICK_CROP_PHOTO) {
                if (data != null && data.getData() != null) {
                    String path = CameraUtil.getImagePathFromUri(DocumentsPreviewActivity.this,
                            data.getData());
                    Uri sourcePhotoUri = CameraUtil.getContentUri(DocumentsPreviewActivity.this,
                            new File(path));
                    mNewPhotoUri = Uri.fromFile(new File(
                            CameraUtil.getRandomPath(path)));
                    CameraUtil.cropImage(DocumentsPreviewActivity.this, sourcePhotoUri,
                            mNewPhotoUri,
                            REQUEST_CODE_PHOTO, 16, 9,
                            mScreenwidth,
                            mScreenwidth * 9 / 16);
                } else {
                    ToastUtil.showToast(DocumentsPreviewActivity.this, R.string.c_photo_album_failed);
                }
            } else if (requestCode == REQUEST_CODE_PHOTO) {
                if (mNewPhotoUri != null) {
                    // An insert index equal to the page count appends: the target is a new page
                    // number built from the publish URL. Example: with 5 pages, inserting after
                    // page 5 gives index 5, so page 6 is uploaded as ".../6.png". A smaller index
                    // targets the existing URL at that slot. Both pass "1" to UploadEngine.
                    if (mInsertPosition != -1) {
                        if (mInsertPosition == mUrls.size()) {
                            int page = mInsertPosition + 1;
                            UploadEngine.uploadFile(mNewPhotoUri.getPath(), mLoginUser.getUserId(), mPublishUrl.substring(0, mPublishUrl.lastIndexOf("/")) + File.separator +
                                    page + mPublishUrl.substring(mPublishUrl.lastIndexOf(".")), "1", mUploadResponse);
                        } else {
                            UploadEngine.uploadFile(mNewPhotoUri.getPath(), mLoginUser.getUserId(), mUrls.get(mInsertPosition),
                                    "1", mUploadResponse);
                        }
                    } else {
                        // A replace first looks up the old remote size on a background thread; the
                        // upload starts from the handler once that size is known.
                        if (mReplacePosition != -1) {
                            mReplaceCropUrl = mNewPhotoUri.getPath();
                            new Thread(new WebServiceHandler()).start();
                        }
                    }
                } else {
                    ToastUtil.showToast(DocumentsPreviewActivity.this, R.string.c_crop_failed);
                }
            } else if (requestCode == REQUEST_CODE_CROP_CLOUDSOURCE) {
                // Same insert-or-replace routing as the crop result, for an image chosen in the
                // cloud picker in cover mode.
                String coverUrl = data.getStringExtra("coverUrl");
                if (!TextUtils.isEmpty(coverUrl)) {
                    if (mInsertPosition != -1) {
                        if (mInsertPosition == mUrls.size()) {
                            int page = mInsertPosition + 1;
                            UploadEngine.uploadFile(coverUrl, mLoginUser.getUserId(), mPublishUrl.substring(0, mPublishUrl.lastIndexOf("/")) + File.separator +
                                    page + mPublishUrl.substring(mPublishUrl.lastIndexOf(".")), "1", mUploadResponse);
                        } else {
                            UploadEngine.uploadFile(coverUrl, mLoginUser.getUserId(), mUrls.get(mInsertPosition),
                                    "1", mUploadResponse);
                        }
                    } else {
                        if (mReplacePosition != -1) {
                            mReplaceCropUrl = coverUrl;
                            new Thread(new WebServiceHandler()).start();
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_ALTER_PHOTO) {
                // Same routing again, for an image returned from the picker in operate mode.
                String dragPicUrl = data.getStringExtra("pictureImg");
                if (!TextUtils.isEmpty(dragPicUrl)) {
                    if (mInsertPosition != -1) {
                        if (mInsertPosition == mUrls.size()) {
                            int page = mInsertPosition + 1;
                            UploadEngine.uploadFile(dragPicUrl, mLoginUser.getUserId(), mPublishUrl.substring(0, mPublishUrl.lastIndexOf("/")) + File.separator +
                                    page + mPublishUrl.substring(mPublishUrl.lastIndexOf(".")), "1", mUploadResponse);
                        } else {
                            UploadEngine.uploadFile(dragPicUrl, mLoginUser.getUserId(), mUrls.get(mInsertPosition),
                                    "1", mUploadResponse);
                        }
                    } else {
                        if (mReplacePosition != -1) {
                            mReplaceCropUrl = dragPicUrl;
                            new Thread(new WebServiceHandler()).start();
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
                // The edited image from OperatePPTActivity is returned to the caller as is.
                String selectImgUrl = data.getStringExtra("pictureImg");
                if (!TextUtils.isEmpty(selectImgUrl)) {
                    Intent it = new Intent();
                    it.putExtra("pictureImg",selectImgUrl);
                    setResult(RESULT_OK,it);
                    finish();
                }
            } else if (requestCode == RESULT_CODE_PPT_INFO) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                int position = bundle.getInt("position", -1);
                Intent it = new Intent();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("courseware", mCloudCourseware);
                bundle1.putInt("position", position);
                it.putExtras(bundle1);
                setResult(RESULT_OK, it);
                finish();
            }
        }
    }

    /**
     * Shows a downloaded PDF. An empty file counts as broken: it is deleted and fetched again from
     * downloadUrl, and the handler calls back here once that finishes. Otherwise the file is
     * handed to the PDF view, with this activity passed into its setup chain; loadComplete and
     * onPageChanged then keep the page counters.
     */
    private void displayFromAssets(File mFile) {
        if (mFile.length() == 0) {
            Log.i("aaa", "文件损坏");
            mFile.delete();
            if (downloadUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                OssService.asyncGetFile(MyApplication.getInstance().getOss(),
                        StringUtils.getBucket(downloadUrl), StringUtils.getObjectKey(downloadUrl), mOtherFileFullPath, this);
            } else {
                new SimpleDownloader(downloadUrl, mOtherFileFullPath, this).start();
            }
            isDownloading = true;
        } else {
            pdfView.fromFile(mFile)
                    .j(this)
                    .i(this)
                    .h(this)
                    .k(true)
                    .f(true).g();
        }
    }

    /**
     * Runs once the PDF has loaded: resets to page 1 and stores the page count onFling relies on.
     * A 12-page file shows "1/12".
     */
    @Override
    public void loadComplete(int currentCount) {
        mPdfCurrentCount = 1;
        mPdfCount = currentCount;
        mPageTv.setText("1/" + currentCount);
    }

    /**
     * The page index arrives 0-based and is stored 1-based; page 0 of 12 shows "1/12".
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        mPdfCurrentCount = page + 1;
        mPageTv.setText(mPdfCurrentCount + "/" + pageCount);
    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    /**
     * These three methods have the signatures of both SimpleDownloader's and OssService's
     * callbacks, so they serve both routes, and each forwards to mHandler so UI changes happen on
     * the main thread.
     */
    @Override
    public void onDownloadSuccess(String url, String filePath) {
        Log.i("aaa", "onDownloadSuccess");
        Message msg = mHandler.obtainMessage(SUCCESS);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadProgress(String url, int value) {
        Log.i("aaa", "progress:" + value);
        // Progress reports of 0 percent are dropped.
        if (value == 0) return;
        Message msg = mHandler.obtainMessage(PROGRESS);
        Bundle bundle = new Bundle();
        bundle.putInt("progress", value);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadFailed(String url, String msg) {
        Log.i("aaa", "onDownloadFailed");
        Message msg1 = mHandler.obtainMessage(FAILED);
        mHandler.sendMessage(msg1);
    }

    /**
     * Fetches a page image for cropping into mDownloadDir. The download goes to a temp name made
     * from the file name up to its first dot plus "temp"; "3.png" becomes "3.temp", and
     * DOWNLOAD_SUCCESS renames it to "3.png" (mOriPhotoUri). The crop output mNewPhotoUri has a
     * fixed name in the same folder and is deleted first. The page is fetched again even when the
     * image already exists locally.
     */
    @Override
    public void onIntoCrop(int position) {
        File file = new File(mDownloadDir);
        if (!file.exists())
            file.mkdirs();
        mNewPhotoUri = Uri.parse("file://" + mDownloadDir + File.separator + getString(R.string.crop_photo_name));
        if (new File(mNewPhotoUri.getPath()).exists()) {
            File file1 = new File(mNewPhotoUri.getPath());
            file1.delete();
        }
        int start = mUrls.get(position).lastIndexOf("/") + 1;
        String fileName = mUrls.get(position).substring(start);
        int temp = fileName.indexOf(".") + 1;
        mOriPhotoUri = Uri.parse("file://" + mDownloadDir + File.separator + fileName);
        mTempPath = mDownloadDir + File.separator + fileName.substring(0, temp) + "temp";
        Log.i("crop","downurl:"+StringUtils.getFullUrl(mUrls.get(position)));
        // Returns early only when there is neither a local copy nor a full URL to fetch from.
        if (!new File(mDownloadDir + File.separator + fileName).exists()) {
            if (StringUtils.getFullUrl(mUrls.get(position)) == null) {
                return;
            }
        }
        mBufferLl.setVisibility(View.VISIBLE);
        // A temp file left from an earlier attempt is deleted and the page is downloaded again.
        if (new File(mTempPath).exists() && !new File(mTempPath).delete()) {
            mBufferLl.setVisibility(View.GONE);
            ToastUtil.showToast(this, getString(R.string.picture_download_fail));
        } else {
            isFailure = false;
            // OSS-hosted pages download through OssService and others through MyOkHttp; both
            // routes end in DOWNLOAD_SUCCESS or DOWNLOAD_FAILED on mHandler.
            if (mUrls.get(position).contains("oss-cn-hangzhou.aliyuncs.com")) {
                OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils.getBucket(mUrls.get(position)), StringUtils.getObjectKey(mUrls.get(position)),
                        mDownloadDir + File.separator + fileName.substring(0, temp) + "temp", new OssService.OssDownloaderListener() {

                            @Override
                            public void onDownloadFailed(String objectKey, String filePath) {
                                Message msg = mHandler.obtainMessage(DOWNLOAD_FAILED);
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onDownloadProgress(String objectKey, int percent) {
                            }

                            @Override
                            public void onDownloadSuccess(String objectKey, String filePath) {
                                Message msg = mHandler.obtainMessage(DOWNLOAD_SUCCESS);
                                mHandler.sendMessage(msg);
                            }
                        });
            } else {
                downloadPicture(StringUtils.getFullUrl(mUrls.get(position)), fileName.substring(0, temp) + "temp");
            }
        }
    }

    /**
     * Clears the image caches and destroys the web view, nulling the field after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearImageLoadCache();
        webView.destroy();
        webView = null;
    }

    /**
     * Downloads to mDownloadDir under the given name; progress is not reported.
     */
    private void downloadPicture(String url, String fileName) {
        MyOkHttp.get().download(url, mDownloadDir, fileName,
                new DownloadResponseHandler() {

                    @Override
                    public void onFailure(String error) {
                        Message msg = mHandler.obtainMessage(DOWNLOAD_FAILED);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish(File file) {
                        Message msg = mHandler.obtainMessage(DOWNLOAD_SUCCESS);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }
                });
    }

    /**
     * The action button returns the current courseware to the caller with position -1. In replace
     * mode it refuses a courseware whose source id appears among the record sources with use flag
     * 1; for example, a record for source 42 with flag 1 blocks choosing source 42.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit_apply) {
            if (isReplaceSource) {
                int i;
                for (i = 0; i < mRecordSources.size(); i++) {
                    if (mSourcleId == mRecordSources.get(i).getSourceId() && mRecordSources.get(i).getUseFlag() == 1) {
                        ToastUtil.showToast(this, "该课件已存在，不可重复选择替换！");
                        return;
                    }
                }
            }
            Intent it = new Intent();
            it.putExtra("courseware", mCloudCourseware);
            it.putExtra("position", -1);
            setResult(RESULT_OK, it);
            finish();
        }
    }

    /**
     * pauseTimers acts on all web views in the process; it is paired with resumeTimers in
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Black full-screen container for the web page's custom video view; it consumes every touch,
     * so nothing underneath reacts while it is shown.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

}
