/*
 * Lets the user edit a sponsor's name and logo, starting from the "sponsor" and "sponsorIcon"
 * intent extras and handing both back through setResult when the back button is tapped. Tapping
 * the logo row opens a chooser; the camera path checks the camera permission first, and both
 * camera and album results are cropped to a square before being uploaded with OssService. The
 * upload callbacks are forwarded through mHandler, which clears isUploading and, on success,
 * stores the new logo URL and shows it. mNewPhotoUri carries the image from capture or pick,
 * through the crop, to the upload, and isUploading stops a second pick while an upload is running.
 */
package com.zalmeren.eClass.ui.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleImageView;

import java.io.File;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 赞助商信息
 */
public class SponsorInfoActivity extends BaseActivity implements View.OnClickListener, OssService.OssUploadListener {
    private CircleImageView mLogoCiv;
    private EditText mNameEt;
    private TextView mTitleTv;
    private String mSponsorName;

    /**
     * Request codes that tell the three activity results apart; a crop request always follows a
     * capture or a pick.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 4;
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 5;
    private static final int REQUEST_CODE_CROP_PHOTO = 6;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;
    private static final int UPLOAD_SUCCESS = 1001;
    private static final int UPLOAD_FAILED = 1002;
    private static final int UPLOAD_PROGRESS = 1003;

    private ChooseTypeDialog chooseDialog;
    /**
     * Either the value passed in as "sponsorIcon" or a bucket URL built from an uploaded object
     * key; it is turned into a full URL only for display.
     */
    private String mLogoUrl;
    /**
     * Holds the camera's output file first, then is replaced by the crop destination, whose path
     * is what gets uploaded.
     */
    private Uri mNewPhotoUri;
    /**
     * Set just before an upload starts and cleared by either handler case, so the logo row stays
     * blocked until a callback arrives.
     */
    private boolean isUploading;

    /**
     * Screen width in pixels, used as both the width and the height of the cropped logo.
     */
    private int mScreenwidth;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread and can touch views and fields.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    Bundle data = msg.getData();
                    String filePath = data.getString("filePath");
                    String objectKey = data.getString("objectKey");
                    // The uploaded crop output is a local temporary copy, so it is deleted once
                    // the object key is known; the result of delete is not checked.
                    File file = new File(filePath);
                    file.delete();
                    isUploading = false;
                    // mLogoUrl changes only here, so a failed upload keeps the previous logo.
                    mLogoUrl = StringUtils.getBucketUrl(objectKey);
                    ToastUtil.showToast(SponsorInfoActivity.this, "赞助商LOGO上传成功!");
                    ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(mLogoUrl), mLogoCiv);
                    break;
                case UPLOAD_FAILED:
                    isUploading = false;
                    ToastUtil.showToast(SponsorInfoActivity.this, "赞助商LOGO上传失败,请重新上传!");
                    break;
            }
        }
    };

    private void initDialog() {
        chooseDialog = new ChooseTypeDialog(this);
        // The video, other-file and cloud entries are hidden, which is why only the camera and
        // album callbacks below do any work.
        chooseDialog.setChooseVideoViewGone();
        chooseDialog.setOtherFileViewGone();
        chooseDialog.setChooseCloudViewGone();
        chooseDialog.setListener(new ChooseTypeDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onTakePhotoClick() {
                if (SystemUtil.selfPermissionGranted(mContext, Manifest.permission.CAMERA)) {
                    takePhoto();
                } else {
                    // From API 23 the permission can be requested at runtime and the answer comes
                    // back in onRequestPermissionsResult; on older versions the user is sent
                    // straight to the settings dialog.
                    if (Build.VERSION.SDK_INT >= 23) {
                        ActivityCompat.requestPermissions(SponsorInfoActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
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
            public void onChooseVideoClick() {

            }

            @Override
            public void onChooseCloudClick() {

            }
        });
    }


    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.modify);
        mLogoCiv = (CircleImageView) findViewById(R.id.civ_logo_head);
        mNameEt = (EditText) findViewById(R.id.company_name_et);
        findViewById(R.id.logo_head_ll).setOnClickListener(this);
        findViewById(R.id.company_name_rl).setOnClickListener(this);
        // Values come from the extras read in onCreate, so initView must run after they are
        // assigned; a null or empty value leaves the default view content.
        if (!TextUtils.isEmpty(mLogoUrl))
            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(mLogoUrl),mLogoCiv);
        if (!TextUtils.isEmpty(mSponsorName)) mNameEt.setText(mSponsorName);
    }

    private void selectPhoto() {
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }

    private void showSetDialog(){
        PointDialog pointDialog = new PointDialog(this);
        pointDialog.setContent(getString(R.string.no_camera_permission));
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onOkClick() {
                // OK opens the app's system settings page so the camera permission can be granted
                // by hand.
                SystemUtil.getAppDetailSettingIntent(SponsorInfoActivity.this);
            }
        });
        pointDialog.showDialog();
    }

    private void takePhoto() {
        Uri photoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
        // The URI is kept in a field because the capture result is found through mNewPhotoUri, not
        // through the returned intent.
        mNewPhotoUri = photoUri;
        CameraUtil.captureImage(this, photoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results for all three requests stop here, leaving mNewPhotoUri and
        // isUploading untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_CROP_PHOTO:   //拍照
                if (resultCode == Activity.RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        String path = mNewPhotoUri.getPath();
                        // The capture path is converted and wrapped as a content URI for the crop
                        // input, and the crop writes to a new random path, so the source photo is
                        // not overwritten.
                        path = CameraUtil.replaceExternalPath(path);
                        Uri cropPhotoUri = CameraUtil.getContentUri(this, new File(path));
                        mNewPhotoUri = Uri.fromFile(new File(CameraUtil.getRandomPath(path)));
                        // The aspect is 1:1 and the output is mScreenwidth square; a
                        // 1080-pixel-wide screen gives a 1080 x 1080 logo.
                        CameraUtil.cropImage(this, cropPhotoUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, mScreenwidth, mScreenwidth);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
                break;

            case REQUEST_CODE_PICK_CROP_PHOTO:      //选择相册照片
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        // The gallery pick returns a content URI, which is resolved to a file path
                        // before the same crop step as the camera path.
                        String path = CameraUtil.getImagePathFromUri(SponsorInfoActivity.this, data.getData());
                        Uri cropPhotoUri = CameraUtil.getContentUri(this, new File(path));
                        mNewPhotoUri = Uri.fromFile(new File(CameraUtil.getRandomPath(path)));
                        CameraUtil.cropImage(SponsorInfoActivity.this, cropPhotoUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, mScreenwidth, mScreenwidth);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
                break;

            case REQUEST_CODE_CROP_PHOTO:       //裁剪图片
                if (resultCode == Activity.RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        isUploading = true;
                        // The object key is built from the crop output path and the user id and
                        // goes into the "zg-source" bucket; the result arrives in onUploadSuccess
                        // or onUploadFailed.
                        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(),"zg-source",
                                StringUtils.getUploadObjectKey(mNewPhotoUri.getPath(), mLoginUser.getUserId()), mNewPhotoUri.getPath(), this);
                    } else {
                        ToastUtil.showToast(this, R.string.c_crop_failed);
                    }
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                // The name is read and trimmed only when leaving, and the result is always
                // RESULT_OK with both extras; the icon is null if none was passed in and no upload
                // succeeded.
                mSponsorName = mNameEt.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("sponsor", mSponsorName);
                intent.putExtra("sponsorIcon", mLogoUrl);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.logo_head_ll:
                // Reopening the chooser during an upload is refused, so mNewPhotoUri cannot be
                // replaced while its file is being sent.
                if (isUploading) {
                    ToastUtil.showToast(this, "正在上传图片，请稍候继续！");
                    return;
                }
                chooseDialog.setDialogTitle("上传赞助商LOGO");
                chooseDialog.showDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_info);
        mScreenwidth = this.getWindowManager().getDefaultDisplay().getWidth();
        // Missing extras give null, which initView skips through its isEmpty checks.
        mLogoUrl = getIntent().getStringExtra("sponsorIcon");
        mSponsorName = getIntent().getStringExtra("sponsor");
        initView();
        initDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    showSetDialog();
                }
            }
        }
    }

    @Override
    public void onUploadFailed(String objectKey) {
        // Only the message type is forwarded; the object key of the failed upload is not passed
        // on.
        Message message = mHandler.obtainMessage(UPLOAD_FAILED);
        mHandler.sendMessage(message);
    }

    @Override
    public void onUploadProgress(String objectKey, int progress) {

    }

    @Override
    public void onUploadSuccess(String objectKey, String filePath, long fileSize) {
        // The file path and object key travel in the message's Bundle so the handler can delete
        // the file and build the logo URL on the UI thread.
        Message message = mHandler.obtainMessage(UPLOAD_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("objectKey", objectKey);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }
}
