/*
 * Runs the screen that creates or edits a circle, where the user sets a name, a logo, a cover
 * image and an HTML introduction, then saves or publishes it. onCreate reads the intent extras,
 * builds the views and the photo chooser, attaches listeners and fetches the server's default
 * covers into mCoverList. Uploading an image goes chooser, then camera or gallery, then a crop
 * activity, then an OSS upload; its callbacks are posted to mHandler, which stores the resulting
 * URL in mLogoUrl or mCoverUrl. Saving or publishing goes editCircle, then checkCircleName, then
 * uploadEditInfo, which reads the editor's content through JavaScript and posts it. mUploadType
 * must be set before the chooser opens, and isUploading and isEditing stop a second upload or
 * submission from starting while one is in flight.
 */
package com.zalmeren.eClass.ui.createcircle;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CircleInfo;
import com.zalmeren.eClass.bean.LectureCover;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.helper.UploadEngine;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.LCViewPagerUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.view.ContainsEmojiEditText;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CreateCircleActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener, OssService.OssUploadListener {


    /**
     * These values are stored in mUploadType and decide both the crop aspect ratio and whether a
     * finished upload fills mLogoUrl or is appended as a cover.
     */
    private static final int CHOOSE_UPLOAD_LOGO = 1;
    private static final int CHOOSE_UPLOAD_COVER = 2;
    /**
     * Request codes that onActivityResult matches: camera capture and gallery pick both lead to a
     * crop, and the crop result starts the upload.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 4;
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 5;
    private static final int REQUEST_CODE_CROP_PHOTO = 6;
    /**
     * Name length cap, enforced in the text watcher and shown in the counter as "length/34".
     */
    private static final int MAX_NUM = 34;
    /**
     * Message codes that the OSS upload callbacks send to mHandler, so the view updates run in
     * handleMessage rather than inside the upload callback.
     */
    private static final int UPLOAD_SUCCESS = 1001;
    private static final int UPLOAD_FAILED = 1002;
    private static final int UPLOAD_PROGRESS = 1003;
    /**
     * Passed from onClick through editCircle and checkCircleName into uploadEditInfo, where it
     * picks the screen shown after success and feeds the isPublish request parameter.
     */
    private static final int TYPE_SAVE = 1;
    private static final int TYPE_PUBLISH = 2;
    /**
     * Request code compared in onRequestPermissionsResult to recognise the camera permission
     * answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;
    /**
     * Taken from the "isEdit" extra; switches the title, pre-fills the form, and decides whether
     * mFatherCircleId is sent as "id" or as "parentId".
     */
    private boolean isEditCircle;
    private TextView mTitleTv;
    private Button mDeletebtn;
    private ContainsEmojiEditText mCircleNameEt;
    private ViewPager mCircleCoverVp;
    private LinearLayout mCoverPointLl;
    private TextView mCircleNameTv;
    private CircleImageView mCircleLogoIv;
    private WebView mIntroduceWv;
    private TextView mUploadLogoTv;
    private TextView mUploadCoverTv;
    private FrameLayout mCircleCoverFl;
    private TextView mNameNumTv;
    private TextView mSaveTv;
    private TextView mPublishTv;
    private TextView mUpdateTv;
    private List<LectureCover> mCoverList;
    private ChooseTypeDialog chooseDialog;
    private int mScreenwidth;
    private LCViewPagerUtil mDefaultVPUtil;
    /**
     * Set by the logo or cover click before the chooser opens, and read again at crop time and
     * when the upload result arrives.
     */
    private int mUploadType;
    /**
     * Holds the camera output URI first and is then replaced by the crop target URI; at the crop
     * result its path is the file that gets uploaded.
     */
    private Uri mNewPhotoUri;
    /**
     * Relative URLs sent as "icon" and "background" when the circle is submitted.
     */
    private String mLogoUrl;
    private String mCoverUrl;
    /**
     * From the "circleId" extra: in edit mode it is the edited circle's id, and in create mode a
     * nonzero value is sent as the parent id.
     */
    private int mFatherCircleId;
    private String mFatherCircleName;
    /**
     * True from just before the edit request until its response or error; onClick refuses save,
     * update and publish while it is set.
     */
    private boolean isEditing;
    private String mCircleCover;
    private String mCircleIcon;
    private String mCircleDes;
    /**
     * Set when a cropped file starts uploading and cleared by mHandler on success or failure; the
     * logo and cover buttons refuse to reopen the chooser while it is set.
     */
    private boolean isUploading;
    private UploadEngine.FileUploadResponse mUploadResponse = new UploadEngine.FileUploadResponse() {
        @Override
        public void onFailure() {
            Log.i("aaa", "onFailure");
            isUploading = false;
            if (mUploadType == CHOOSE_UPLOAD_LOGO) {
                ToastUtil.showToast(CreateCircleActivity.this, "学习圈LOGO上传失败,请重新上传!");
            } else if (mUploadType == CHOOSE_UPLOAD_COVER) {
                ToastUtil.showToast(CreateCircleActivity.this, "学习圈背景图上传失败,请重新上传!");
            }
        }

        @Override
        public void onSuccess(String filePath, String uploadUrl, long duration) {
            Log.i("aaa", "path:" + filePath + "::::" + uploadUrl);
            File file = new File(filePath);
            file.delete();
            isUploading = false;
            if (mUploadType == CHOOSE_UPLOAD_LOGO) {
                mLogoUrl = uploadUrl;
                ToastUtil.showToast(CreateCircleActivity.this, "学习圈LOGO上传成功!");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage(mLogoUrl, mCircleLogoIv);
                    }
                });
            } else if (mUploadType == CHOOSE_UPLOAD_COVER) {
                mCoverUrl = uploadUrl;
                ToastUtil.showToast(CreateCircleActivity.this, "学习圈背景图上传成功!");
                LectureCover lectureCover = new LectureCover();
                lectureCover.setUrl(uploadUrl);
                mCoverList.add(lectureCover);
                mDefaultVPUtil.setCoverList(mCoverList);
                mCircleCoverVp.setCurrentItem(mCoverList.size());
            }
        }
    };

    /**
     * Receives the upload results posted by onUploadSuccess and onUploadFailed and applies them to
     * the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    Bundle bundle = msg.getData();
                    String filePath = bundle.getString("filePath");
                    String objectKey = bundle.getString("objectKey");
                    // Deletes the local cropped file once it has been uploaded, then turns the
                    // object key into the stored URL with getBucketUrl.
                    File file = new File(filePath);
                    file.delete();
                    isUploading = false;
                    if (mUploadType == CHOOSE_UPLOAD_LOGO) {
                        mLogoUrl = StringUtils.getBucketUrl(objectKey);
                        ToastUtil.showToast(CreateCircleActivity.this, "学习圈LOGO上传成功!");
                        // getFullUrl is applied only for display, so mLogoUrl keeps the
                        // bucket-relative form that is sent to the server.
                        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(mLogoUrl), mCircleLogoIv);
                    } else if (mUploadType == CHOOSE_UPLOAD_COVER) {
                        mCoverUrl = StringUtils.getBucketUrl(objectKey);
                        ToastUtil.showToast(CreateCircleActivity.this, "学习圈背景图上传成功!");
                        LectureCover lectureCover = new LectureCover();
                        lectureCover.setUrl(mCoverUrl);
                        mCoverList.add(lectureCover);
                        mDefaultVPUtil.setCoverList(mCoverList);
                        // onPageSelected maps pager position p to list index p-1, so position
                        // size() selects the cover just appended; for example, with 3 defaults
                        // plus the new one, size is 4, position 4 is selected and index 3 is read.
                        mCircleCoverVp.setCurrentItem(mCoverList.size());
                    }
                    break;
                case UPLOAD_FAILED:
                    // The upload flag is cleared so the user can pick another image after a
                    // failure.
                    isUploading = false;
                    if (mUploadType == CHOOSE_UPLOAD_LOGO) {
                        ToastUtil.showToast(CreateCircleActivity.this, "学习圈LOGO上传失败,请重新上传!");
                    } else if (mUploadType == CHOOSE_UPLOAD_COVER) {
                        ToastUtil.showToast(CreateCircleActivity.this, "学习圈背景图上传失败,请重新上传!");
                    }
                    break;
            }

        }
    };
    /**
     * From the "isPublish" extra; a value of 1 shows the update button, keeps the delete button
     * hidden and forces "isPublish"="1" on submit.
     */
    private int isPublish;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle);
        // Keeps the keyboard hidden when the screen opens, even though the name field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        isEditCircle = getIntent().getBooleanExtra("isEdit", false);
        mFatherCircleId = getIntent().getIntExtra("circleId", 0);
        mFatherCircleName = getIntent().getStringExtra("circleName");
        mCircleCover = getIntent().getStringExtra("circleCover");
        mCircleIcon = getIntent().getStringExtra("circleIcon");
        mCircleDes = getIntent().getStringExtra("circleDes");
        isPublish = getIntent().getIntExtra("isPublish",0);
        Log.i("aaa", "des:" + mCircleDes);
        // Order matters: initView creates mCoverList and mDefaultVPUtil, which setListener and the
        // default image response use.
        initView();
        initDialog();
        setListener();
        getCircleDefaultImage();
    }

    /**
     * Fetches the server's default cover images (type "1") and fills the cover pager; edit mode
     * also uses this response as the moment to pre-fill the existing circle's data.
     */
    private void getCircleDefaultImage() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("type", "1");
        StringJsonArrayRequest<LectureCover> getDefaultImageRequest = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().GET_DEFAULT_IMAGE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(CreateCircleActivity.this);
            }
        }, new StringJsonArrayRequest.Listener<LectureCover>() {
            @Override
            public void onResponse(ArrayResult<LectureCover> response) {
                if (Result.defaultParser(CreateCircleActivity.this, response, true)) {
                    if (response.getData() != null) {
                        // Defaults are appended after anything already in the list; a null data
                        // field leaves the pager empty.
                        mCoverList.addAll(response.getData());
                        // In edit mode the circle's current cover is appended last and selected,
                        // so mCoverUrl starts as the existing cover, and mLogoUrl starts as the
                        // raw stored icon value so that an unchanged logo is sent back as is.
                        if(isEditCircle) {
                            LectureCover lectureCover = new LectureCover();
                            lectureCover.setUrl(mCircleCover);
                            mCoverList.add(lectureCover);
                            mDefaultVPUtil.initVps();
                            mCircleCoverVp.setCurrentItem(mCoverList.size());
                            mCoverUrl = mCoverList.get(mCoverList.size()-1).getUrl();
                            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, mCircleIcon, true)), mCircleLogoIv
                                    , MyApplication.mCircleDefaultLogoOptions);
                            mLogoUrl = mCircleIcon;
                            mCircleNameTv.setText(mFatherCircleName);
                            mCircleNameEt.setText(mFatherCircleName);

                        }else {
                            // In create mode the first default cover is preselected, so a circle
                            // can be submitted without uploading a cover.
                            mDefaultVPUtil.setCoverList(mCoverList);
                            mDefaultVPUtil.initVps();
                            mCoverUrl = mCoverList.get(0).getUrl();
                        }

                    }
                }
            }
        }, LectureCover.class, params);
        addDefaultRequest(getDefaultImageRequest);
    }

    /**
     * Sets up the shared image chooser; the video, other-file and cloud entries are hidden, and
     * those callbacks do nothing.
     */
    private void initDialog() {
        chooseDialog = new ChooseTypeDialog(this);
        chooseDialog.setChooseVideoViewGone();
        chooseDialog.setOtherFileViewGone();
        chooseDialog.setChooseCloudViewGone();
        chooseDialog.setListener(new ChooseTypeDialog.OnClickListener() {
            @Override
            public void onTakePhotoClick() {
                // When the permission check returns false nothing happens here; takePhoto is
                // reached later through onRequestPermissionsResult if request code 1111 comes back
                // granted.
                if (SystemUtil.checkCamraHintPermission(CreateCircleActivity.this)) {
                    takePhoto();
                }
            }

            @Override
            public void onChooseAlbumClick() {
                selectPhoto();
            }

            @Override
            public void onChooseCloudClick() {

            }

            @Override
            public void onChooseVideoClick() {

            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOtherFileClick() {

            }
        });
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mDeletebtn = (Button) findViewById(R.id.btn_actionbar_right);
        mDeletebtn.setText(R.string.delete);
        mDeletebtn.setTextColor(getResources().getColor(R.color.progressbar_red_c));
        mDeletebtn.setOnClickListener(this);
        if (isEditCircle) {
            mTitleTv.setText(R.string.edit_circle);
            // Only an unpublished circle in edit mode shows the delete button.
            if(isPublish ==0){
                mDeletebtn.setVisibility(View.VISIBLE);
            }
        } else {
            mTitleTv.setText(R.string.create_circle);
        }
        // Tapping the root layout hides the keyboard; see onTouch.
        findViewById(R.id.rl_create_whole).setOnTouchListener(this);
        mCircleCoverVp = (ViewPager) findViewById(R.id.vp_circle_cover);
        mCoverPointLl = (LinearLayout) findViewById(R.id.ll_cover_point);
        mCircleCoverFl = (FrameLayout) findViewById(R.id.fl_circle_cover);
        mCircleNameTv = (TextView) findViewById(R.id.tv_circle_name);
        mCircleLogoIv = (CircleImageView) findViewById(R.id.iv_circle_logo);
        mUploadLogoTv = (TextView) findViewById(R.id.tv_upload_logo);
        mUploadLogoTv.setOnClickListener(this);
        mUploadCoverTv = (TextView) findViewById(R.id.tv_upload_cover);
        mUploadCoverTv.setOnClickListener(this);
        mCircleNameEt = (ContainsEmojiEditText) findViewById(R.id.et_circle_name);
        mNameNumTv = (TextView) findViewById(R.id.tv_name_num);
        mIntroduceWv = (WebView) findViewById(R.id.wv_content);
        mSaveTv = (TextView) findViewById(R.id.tv_save);
        mSaveTv.setOnClickListener(this);
        mPublishTv = (TextView) findViewById(R.id.tv_publish);
        mPublishTv.setOnClickListener(this);
        mUpdateTv = (TextView) findViewById(R.id.tv_update);
        mUpdateTv.setOnClickListener(this);
        if(isPublish==1){
            mUpdateTv.setVisibility(View.VISIBLE);
        }
        //设置图片比例
        ViewGroup.LayoutParams params = mCircleCoverFl.getLayoutParams();
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        params.width = mScreenwidth;
        // The cover frame keeps a 375:127 ratio at full screen width; for example, width 1080
        // gives 1080*127/375 = 365.76, truncated to 365 px.
        params.height = (int) (mScreenwidth * 1.0f * 127 / 375);
        mCircleCoverFl.setLayoutParams(params);
        int leftMargin = DisplayUtil.dip2px(mContext, 15);
        // Places the logo's top edge 39dp above the cover's bottom edge and 15dp from the left.
        int topMargin = params.height - DisplayUtil.dip2px(mContext, 39);
        FrameLayout.LayoutParams layoutLogoParams = (FrameLayout.LayoutParams) mCircleLogoIv.getLayoutParams();
        layoutLogoParams.setMargins(leftMargin, topMargin, 0, 0);
        mCircleLogoIv.setLayoutParams(layoutLogoParams);
        //初始化webview
        mCoverList = new ArrayList<>();
        // The pager helper receives the same mCoverList instance that the upload and default-image
        // code later appends to.
        mDefaultVPUtil = new LCViewPagerUtil(this, mCircleCoverVp, mCoverPointLl, 8, 4, mCoverList, false);
        WebSettings settings = mIntroduceWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // Loads the rich-text editor page, whose setContent and getContent JavaScript functions
        // are called in onPageFinished and uploadEditInfo.
        mIntroduceWv.loadUrl(MyApplication.getInstance().getConfig().examSystemUrl + "medu/ueditor");
        mIntroduceWv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("aaa", "urlfinished");
                if(isEditCircle){
                    // The description is pushed only after the page has loaded, since setContent
                    // does not exist earlier; toJSONString turns it into a quoted, escaped
                    // JavaScript literal so quotes or newlines in it cannot break the script.
                    mIntroduceWv.evaluateJavascript("javascript:setContent("+JSON.toJSONString(mCircleDes)+")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.i("aaa", "js:"+value);
                        }
                    });
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Below API 26 links are loaded in this WebView explicitly; returning false on
                // newer versions lets the WebView load them itself.
                if (Build.VERSION.SDK_INT < 26) {
                    webView.loadUrl(url);
                    return true;
                }
                return false;
            }

        });
    }


    private void selectPhoto() {
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }

    /**
     * The output URI is kept in mNewPhotoUri because the camera result intent is not used;
     * onActivityResult reads the file from this URI.
     */
    private void takePhoto() {
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    private void setListener() {
        // Keeps the name within MAX_NUM, updates the counter, and mirrors the name into the
        // preview over the cover.
        mCircleNameEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = mCircleNameEt.getText().toString().length();
                mNameNumTv.setText(length + "/" + MAX_NUM);
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mCircleNameEt.getSelectionStart();
                selectionEnd = mCircleNameEt.getSelectionEnd();
                // Over the limit, a toast is shown at most once every 3000 ms, and the character
                // just before the cursor is removed; for example, typing the 35th character at the
                // end deletes range 34 to 35.
                if (temp.length() > MAX_NUM) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastToast > 3000) {
                        ToastUtil.showToast(CreateCircleActivity.this, "超出字数限制!");
                        lastToast = currentTime;
                    }
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mCircleNameEt.setText(s);
                    mCircleNameEt.setSelection(tempSelection);
                }
                // The preview title always shows the current (possibly trimmed) text.
                mCircleNameTv.setText(s);
            }
        });

        mDefaultVPUtil.setOnAdPageChangeListener(new LCViewPagerUtil.OnAdPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions 1 to size() map to list indexes 0 to size()-1; any other
                // position leaves mCoverUrl unchanged.
                if (position >= 1 && position <= mCoverList.size()) {
                    mCoverUrl = mCoverList.get(position - 1).getUrl();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Time in milliseconds of the last over-limit toast, used for the 3000 ms throttle.
     */
    private long lastToast = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return here, so the resultCode checks inside each case
        // always pass.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        // The camera file's path is normalised, exposed as a content URI for the
                        // crop input, and the crop output goes to a new random path that replaces
                        // mNewPhotoUri.
                        String path = mNewPhotoUri.getPath();
                        path = CameraUtil.replaceExternalPath(path);
                        Uri uri = CameraUtil.getContentUri(this, new File(path));
                        String targetPath = CameraUtil.getRandomPath(path);
                        mNewPhotoUri = Uri.fromFile(new File(targetPath));
                        if(mUploadType == CHOOSE_UPLOAD_LOGO){
                            // Logos are cropped 1:1 to a screen-width square; covers are cropped
                            // 375:127 to screen width, for example 1080 by 1080*127/375 = 365.
                            CameraUtil.cropImage(this, uri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1,
                                    mScreenwidth, mScreenwidth);
                        }else if(mUploadType == CHOOSE_UPLOAD_COVER){
                            CameraUtil.cropImage(this, uri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 375, 127,
                                    mScreenwidth, (mScreenwidth*127)/375);
                        }
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
                break;
            case REQUEST_CODE_PICK_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        // A gallery pick is resolved to a file path and then cropped the same way
                        // as a camera photo.
                        String path = CameraUtil.getImagePathFromUri(this, data.getData());
                        Uri uri = CameraUtil.getContentUri(this, new File(path));
                        String targetPath = CameraUtil.getRandomPath(path);
                        mNewPhotoUri = Uri.fromFile(new File(targetPath));
                        if(mUploadType == CHOOSE_UPLOAD_LOGO){
                            CameraUtil.cropImage(this, uri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO,1, 1,
                                    mScreenwidth, mScreenwidth);
                        }else if(mUploadType == CHOOSE_UPLOAD_COVER){
                            CameraUtil.cropImage(this, uri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 375, 127,
                                    mScreenwidth, (mScreenwidth*127)/375);
                        }
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
                break;
            case REQUEST_CODE_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        // The flag is set before the upload starts; the object key is built from
                        // the cropped file's path and the user id, and this activity receives the
                        // OSS callbacks.
                        isUploading = true;
                        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zg-source",
                                StringUtils.getUploadObjectKey(mNewPhotoUri.getPath(), mLoginUser.getUserId()),
                                mNewPhotoUri.getPath(), this);
                    } else {
                        ToastUtil.showToast(this, R.string.c_crop_failed);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.rl_create_whole) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                SystemUtil.hideSoftKeyborad(this);
            }
        }
        // Returning false leaves the touch unconsumed, so child views still receive their events.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                // Deletion runs only after the confirmation dialog's OK button.
                PointDialog dialog1 = new PointDialog(this);
                dialog1.setContent("确定要删除该学习圈吗?");
                dialog1.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        deleteCircle();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                dialog1.showDialog();
                break;
            case R.id.tv_upload_logo:
                if(isUploading){
                    ToastUtil.showToast(this,"正在上传图片，请稍候继续！");
                    return;
                }
                mUploadType = CHOOSE_UPLOAD_LOGO;
                chooseDialog.setDialogTitle(getString(R.string.upload_circle_logo));
                chooseDialog.showDialog();
                break;
            case R.id.tv_upload_cover:
                if(isUploading){
                    ToastUtil.showToast(this,"正在上传图片，请稍候继续！");
                    return;
                }
                mUploadType = CHOOSE_UPLOAD_COVER;
                chooseDialog.setDialogTitle(getString(R.string.upload_circle_cover));
                chooseDialog.showDialog();
                break;
            case R.id.tv_save:
            // Update and save share TYPE_SAVE; what differs is set by isPublish when the request
            // is built.
            case R.id.tv_update:
                if(isEditing){
                    ToastUtil.showToast(mContext,"正在提交信息，请稍后重试！");
                    return;
                }
                editCircle(TYPE_SAVE);
                break;
            case R.id.tv_publish:
                if(isEditing){
                    ToastUtil.showToast(mContext,"正在提交信息，请稍后重试！");
                    return;
                }
                editCircle(TYPE_PUBLISH);
                break;
        }
    }

    /**
     * Validates only that the trimmed name is not blank; the rest of validation and the submission
     * continue asynchronously in checkCircleName.
     */
    private void editCircle(int type) {
        if (TextUtils.isEmpty(mCircleNameEt.getText().toString().trim())) {
            ToastUtil.showToast(mContext, "请先输入学习圈名称！");
            return;
        }
        checkCircleName(mCircleNameEt.getText().toString().trim(),type);

    }

    /**
     * Asks the server whether the name is taken; in edit mode the circle id is included. Data 0
     * continues to uploadEditInfo, 1 shows the server's message, and any other value does nothing.
     */
    private void checkCircleName(final String name, final int type) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("name", name);
        if(mFatherCircleId>0 && isEditCircle) {
            params.put("circleId", String.valueOf(mFatherCircleId));
        }
        StringJsonObjectRequest<Integer> GetNameRequest = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().GET_NAME_ISREPEAT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    if (response.getData() == 0) {
                       uploadEditInfo(name,type);
                    } else if (response.getData() == 1) {
                        ToastUtil.showToast(mContext, response.getResultMsg());
                    }
                }
            }
        }, Integer.class, params);
        addDefaultRequest(GetNameRequest);
    }

    /**
     * Reads the editor HTML with getContent(); the callback delivers the result JSON-encoded, so
     * fastjson parses it back into a plain string before the emptiness check.
     */
    private void uploadEditInfo(final String name, final int type) {
        mIntroduceWv.evaluateJavascript("javascript:getContent()", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                Log.i("aaa", "js:" + value);
                String introduce = JSON.parseObject(value, String.class);
                Log.i("aaa", "introduce:" + introduce);
                if(TextUtils.isEmpty(introduce)){
                    ToastUtil.showToast(mContext, "请先输入学习圈简介！");
                    return;
                }
                // The flag is set only after validation passes, so a rejected introduction does
                // not block later attempts.
                isEditing = true;
                Map<String, String> params = new HashMap<>();
                params.put("access_token", mAccessToken);
                if (isEditCircle) {
                    params.put("id", String.valueOf(mFatherCircleId));
                }
                params.put("name", name);
                params.put("introduce", introduce);
                Log.i("aaa", "finalIntroduce:" + introduce);
                if(!TextUtils.isEmpty(mLogoUrl)) {
                    params.put("icon", mLogoUrl);
                }
                // The cover is always sent, taken from the preselected default, the existing
                // cover, the latest upload or the last page swiped to.
                params.put("background", mCoverUrl);
                if(mFatherCircleId!=0 && isEditCircle==false) {
                    params.put("parentId", String.valueOf(mFatherCircleId));
                }
                // && binds tighter than ||, so "1" is sent when (parent id is nonzero, publish was
                // tapped and this is a create) or when the intent's isPublish is 1; for example,
                // creating with circleId 0 and tapping publish sends "0".
                if(mFatherCircleId!=0 && type==TYPE_PUBLISH && isEditCircle==false||isPublish==1) {
                    params.put("isPublish", "1");
                }else {
                    params.put("isPublish", "0");
                }
                StringJsonObjectRequest<CircleInfo> editCircleRequest = new StringJsonObjectRequest<>(
                        MyApplication.getInstance().getConfig().EDIT_CIRCLE, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        isEditing = false;
                    }
                }, new StringJsonObjectRequest.Listener<CircleInfo>() {
                    @Override
                    public void onResponse(ObjectResult<CircleInfo> response) {
                        if (Result.defaultParser(mContext, response, true)) {
                            if (response.getData() != null) {
                                // When the locally stored user's admin flag is 0, a permission
                                // refresh is broadcast after a successful submit.
                                if (UserDao.getInstance().getUserByUserId(mLoginUser.getUserId()).getAdminFlag() == 0) {
                                    MyApplication.getHandlerMessafeUtil().broadcastNeedUpdatePemissions(CreateCircleActivity.this);
                                }
                                // Save returns RESULT_OK with refreshFlag so the caller reloads
                                // its data.
                                if(type==TYPE_SAVE) {
                                    Intent intent = new Intent();
                                    intent.putExtra("refreshFlag", true);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }else if(type == TYPE_PUBLISH){
                                    CircleInfo circleInfo = response.getData();
                                    // Publishing a new circle under a parent opens the success
                                    // screen; every other publish opens the relevance screen, and
                                    // both paths then finish with refreshFlag.
                                    if(mFatherCircleId!=0 && isEditCircle==false) {
                                        Intent intent1 = new Intent(CreateCircleActivity.this, CreateCircleSuccessActivity.class);
                                        intent1.putExtra("circleId", circleInfo.getId());
                                        intent1.putExtra("circleName", circleInfo.getName());
                                        intent1.putExtra("icon", circleInfo.getIcon());
                                        intent1.putExtra("fatherCircleName",mFatherCircleName);
                                        startActivity(intent1);
                                    }else {
                                        Intent intent1 = new Intent(CreateCircleActivity.this, RelevanceCircleActivity.class);
                                        intent1.putExtra("circleId", circleInfo.getId());
                                        intent1.putExtra("circleName", circleInfo.getName());
                                        intent1.putExtra("icon", circleInfo.getIcon());
                                        startActivity(intent1);
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("refreshFlag", true);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        }
                        // Cleared after every response, including ones the parser rejects, so the
                        // buttons work again.
                        isEditing = false;
                    }
                }, CircleInfo.class, params);
                addShortRequest(editCircleRequest);
            }
        });
    }

    /**
     * Deletes the circle identified by mFatherCircleId and, on success, finishes with refreshFlag
     * so the caller refreshes.
     */
    private void deleteCircle() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mFatherCircleId));
        StringJsonObjectRequest<Integer> deleteCircleRequest = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().DELETE_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    ToastUtil.showToast(CreateCircleActivity.this, "学习圈删除成功！");
                    Intent intent = new Intent();
                    intent.putExtra("refreshFlag", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, Integer.class, params);
        addDefaultRequest(deleteCircleRequest);
    }

    @Override
    public void onUploadSuccess(String objectKey, String filePath, long duration) {
        // The file path and object key travel in a Bundle under the same keys that handleMessage
        // reads.
        Message message = mHandler.obtainMessage(UPLOAD_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("objectKey", objectKey);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void onUploadProgress(String objectKey, int progress) {

    }

    @Override
    public void onUploadFailed(String objectKey) {
        // The failure message carries no data; handleMessage needs only mUploadType to choose
        // which toast to show.
        Message message = mHandler.obtainMessage(UPLOAD_FAILED);
        mHandler.sendMessage(message);
    }

    /**
     * 相机权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array (the request was cancelled) is treated the same as a denial
        // and leads to the settings dialog.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showSetDialog();
            }
        }
    }

    /**
     * Explains that camera permission is missing; OK opens the app's system settings page through
     * SystemUtil.
     */
    private void showSetDialog() {
        PointDialog pointDialog = new PointDialog(this);
        pointDialog.setContent(getString(R.string.no_camera_permission));
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                SystemUtil.getAppDetailSettingIntent(CreateCircleActivity.this);
            }

            @Override
            public void onCancelClick() {

            }
        });
        pointDialog.showDialog();
    }
}
