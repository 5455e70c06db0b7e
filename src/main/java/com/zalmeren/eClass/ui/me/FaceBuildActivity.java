/*
 * Lets the signed-in user register a face photo. On start it asks the server for an existing face
 * archive and shows it, or reveals the choose and upload buttons when none comes back. A photo
 * comes from the gallery picker or the camera, and onActivityResult turns either into a local file
 * path held in mPhotoUrl. Upload sends that file to the "zg-faces" storage bucket; the storage
 * callback posts to mHandler, which then records the key on the server through setMyFaceArchive
 * and, on success, marks face state 1 and finishes with RESULT_OK. mUploading and the two buttons'
 * enabled state block a second upload while one is running.
 */
package com.zalmeren.eClass.ui.me;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.FaceBean;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FaceBuildActivity extends BaseActivity implements View.OnClickListener {

    /**
     * What codes mHandler switches on: the storage upload outcome, posted from the OssService
     * listener.
     */
    private static final int UPLOAD_SUCCESS = 1001;
    private static final int UPLOAD_FAILED = 1002;
    /**
     * Request code matched in onRequestPermissionsResult; a grant there always leads to takePhoto.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;
    private static final int REQUEST_CODE_CAMERA = 1112;
    /**
     * Values of mPendingAction: which picker a failed permission check blocked, so onRestart can
     * retry it.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_ALBUM = 1;
    private static final int ACTION_CAMERA = 2;

    private ImageView mShowPhotoIv;
    private TextView mChooseTv;
    private TextView mUploadTv;

    /**
     * Local path of the photo to upload; null until a gallery pick or camera capture succeeds, and
     * the upload button refuses to start while it is empty.
     */
    private String mPhotoUrl;
    /**
     * Capture target handed to the camera app and read back in onActivityResult, because the
     * camera result intent is not used to locate the photo.
     */
    private Uri mCameraUri;
    private int mPendingAction = ACTION_NONE;
    /**
     * True from the start of an upload until a failure path resets it; success never resets it
     * because the activity finishes.
     */
    private boolean mUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_build);
        initView();
        // Runs after initView because the response callbacks change mShowPhotoIv, mChooseTv and
        // mUploadTv.
        getMyFaceArchive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops queued upload messages so handleMessage cannot start the archive request or
            // touch views after destroy; the storage upload itself is not cancelled here.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void getMyFaceArchive() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("access_token", mAccessToken);
        addShortRequest(
                new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_MY_FACE_ARCHIVE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(mContext);
                            }
                        }, new StringJsonObjectRequest.Listener<FaceBean>() {
                    @Override
                    public void onResponse(ObjectResult<FaceBean> result) {
                        // A network error only shows a toast, so the buttons keep whatever
                        // visibility the layout gives them; only a response the parser rejects, or
                        // one without data, shows them.
                        if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                            // The server returns a stored value that StringUtils turns into a full
                            // image URL before loading.
                            String coverUrl = StringUtils.getFaceFullUrl(result.getData().getUrl());
                            Log.i("aaa", "coverUrl:" + coverUrl);
                            ImageLoader.getInstance().displayImage(coverUrl, mShowPhotoIv);
                        }else{
                            mChooseTv.setVisibility(View.VISIBLE);
                            mUploadTv.setVisibility(View.VISIBLE);
                        }
                    }
                },FaceBean.class, parameters));
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_actionbar_title)).setText(R.string.face_build);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);


        mChooseTv = (TextView) findViewById(R.id.tv_choose_photo);
        mChooseTv.setOnClickListener(this);
        mUploadTv = (TextView) findViewById(R.id.tv_upload_photo);
        mUploadTv.setOnClickListener(this);
        mShowPhotoIv = (ImageView) findViewById(R.id.iv_show_photo);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_choose_photo:
                showSelectCoverDialog();
                break;
            case R.id.tv_upload_photo:
                // Checks run in order: a photo must exist, no upload may be running, then the
                // write-permission helper must return true; if it returns false nothing changes
                // and the user can tap again.
                if (TextUtils.isEmpty(mPhotoUrl)) {
                    ToastUtil.showToast(mContext, "请先选择照片！");
                    return;
                }
                if (mUploading) {
                    return;
                }
                if (SystemUtil.isCheckWRITEHintPermission(FaceBuildActivity.this)) {
                    // Both buttons are disabled before the upload so the photo cannot be replaced
                    // mid-upload; every failure path re-enables them.
                    mUploadTv.setText("认证中...");
                    mUploadTv.setEnabled(false);
                    mChooseTv.setEnabled(false);
                    mUploading = true;
                    ossUploadFile();
                }
                break;
        }
    }

    private void ossUploadFile() {
        // The storage key is built from the local photo path and the user id, and the same key is
        // later sent to the server.
        String objectKey = StringUtils.getFaceObjectKey(mPhotoUrl, mLoginUser.getUserId());
        Log.i("aaa", "objectKey:" + objectKey);
        // The listener does not touch views; it hands each outcome to mHandler, whose
        // handleMessage runs on the main thread.
        OssService.asyncPutFile(MyApplication.getInstance().getPutFaceOss(), "zg-faces", objectKey,
                mPhotoUrl, new OssService.OssUploadListener() {
                    @Override
                    public void onUploadSuccess(String objectKey, String eTag, long totalSize) {
                        Log.i("aaa", "totalSize:" + totalSize);
                        Message message = mHandler.obtainMessage(UPLOAD_SUCCESS);
                        Bundle bundle = new Bundle();
                        // The key travels in the message Bundle so the success case can pass it on
                        // to setMyFaceArchive.
                        bundle.putString("objectKey", objectKey);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onUploadFailed(String objectKey) {
                        Message message = mHandler.obtainMessage(UPLOAD_FAILED);
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onUploadProgress(String objectKey, int progress) {
                    }
                });
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success does not reset mUploading or the buttons; that happens only if the
                // following archive request fails.
                case UPLOAD_SUCCESS:
                    Bundle bundle = msg.getData();
                    String key = bundle.getString("objectKey");
                    setMyFaceArchive(key);
                    break;
                case UPLOAD_FAILED:
                    mUploading = false;
                    mUploadTv.setText("重新认证");
                    mUploadTv.setEnabled(true);
                    mChooseTv.setEnabled(true);
                    ToastUtil.showToast(mContext, "认证失败，请重新上传！");
                    break;
            }
        }
    };

    /**
     * Registers the uploaded object with the server, sending the key plus the same bucket name
     * used for the upload.
     */
    private void setMyFaceArchive(String key) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("access_token", mAccessToken);
        parameters.put("url", key);
        parameters.put("bucket", "zg-faces");
        addShortRequest(
                new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SET_MY_FACE_ARCHIVE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(mContext);
                                mUploading = false;
                                mUploadTv.setText("重新认证");
                                mUploadTv.setEnabled(true);
                                mChooseTv.setEnabled(true);
                            }
                        }, new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        if (Result.defaultParser(mContext, result, true)) {
                            ToastUtil.showToast(mContext, "建档成功！");
                            // The local photo is deleted only after the server accepts the
                            // archive, so a failed attempt keeps the file for a retry.
                            CameraUtil.deleteImage(mContext, mPhotoUrl);
                            // Face state is set both on the in-memory user and in the local
                            // database, and returned to the caller as the "faceState" extra.
                            mLoginUser.setFaceState(1);
                            UserDao.getInstance().updateFaceState(mLoginUser.getUserId(), 1);
                            Intent intent=new Intent();
                            intent.putExtra("faceState",1);
                            setResult(RESULT_OK,intent);
                            finish();
                        } else {
                            // A rejected response resets the retry state and shows the server's
                            // own message.
                            mUploading = false;
                            mUploadTv.setText("重新认证");
                            mUploadTv.setEnabled(true);
                            mChooseTv.setEnabled(true);
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }
                }, Integer.class, parameters));
    }

    private void showSelectCoverDialog() {
        ChooseTypeDialog dialog = new ChooseTypeDialog(this);
        dialog.showDialog();
        // Hides the video, other-file and cloud choices, leaving album, camera and cancel.
        dialog.setChooseVideoViewGone();
        dialog.setOtherFileViewGone();
        dialog.setChooseCloudViewGone();
        dialog.setListener(new ChooseTypeDialog.OnClickListener() {
            @Override
            public void onChooseAlbumClick() {
                // The action is marked pending before the permission check; if the check fails it
                // stays pending and onRestart retries it when the user comes back, and if it
                // passes it is cleared at once.
                mPendingAction = ACTION_ALBUM;
                if (SystemUtil.isCheckWRITEHintPermission(FaceBuildActivity.this)) {
                    mPendingAction = ACTION_NONE;
                    selectPhoto();
                }
            }

            @Override
            public void onTakePhotoClick() {
                mPendingAction = ACTION_CAMERA;
                if (SystemUtil.checkCamraHintPermission(FaceBuildActivity.this)) {
                    mPendingAction = ACTION_NONE;
                    takePhoto();
                }
            }

            @Override
            public void onCancelClick() {

            }
            @Override
            public void onChooseVideoClick() {
            }
            @Override
            public void onOtherFileClick() {
            }
            @Override
            public void onChooseCloudClick() {
            }

        });
    }

    private void selectPhoto() {
        // Single image with compression on; the result arrives in onActivityResult under
        // PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .compress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private void takePhoto() {
        int sdkInt = Build.VERSION.SDK_INT;
        Log.i("aaa", "FaceBuild takePhoto start sdk=" + sdkInt);
        
        Uri cameraUri;
        // On Q and later the capture target is a MediaStore entry under Pictures/zalmeren, so no file
        // path has to exist beforehand.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "face_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/zalmeren");
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Log.i("aaa", "FaceBuild takePhoto MediaStore uri=" + cameraUri);
        } else {
            // Before Q the camera writes into a new file; an empty path means no file could be
            // prepared, so capture is abandoned with a toast.
            String fileName = FileUtil.getRandomImageFilePath();
            Log.i("aaa", "FaceBuild takePhoto filePath=" + fileName);
            if (TextUtils.isEmpty(fileName)) {
                ToastUtil.showToast(mContext, "无法创建照片文件");
                return;
            }
            File file = new File(fileName);
            if (sdkInt >= Build.VERSION_CODES.N) {
                cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            } else {
                cameraUri = Uri.fromFile(file);
            }
        }
        
        // The MediaStore insert can return null, and the camera must not be started without a
        // target.
        if (cameraUri == null) {
            ToastUtil.showToast(mContext, "无法创建照片文件");
            return;
        }
        
        mCameraUri = cameraUri;
        Log.i("aaa", "FaceBuild takePhoto mCameraUri=" + mCameraUri);
        
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The grant flags let the camera app write the photo into this app's URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    // Asks for the front camera through an extra that is not a MediaStore constant, so whether
	    // it is honoured depends on the camera app.
	    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
        Log.i("aaa", "FaceBuild takePhoto started");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera case ignores resultCode; whether the capture succeeded is judged only by
        // whether a readable photo exists at mCameraUri.
        if (requestCode == REQUEST_CODE_CAMERA) {
            Log.i("aaa", "FaceBuild onActivityResult CAMERA resultCode=" + resultCode + " mCameraUri=" + mCameraUri);
            
            if (mCameraUri != null) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.Q) {
                    try {
                        // From Q the captured image is decoded and re-encoded as JPEG at quality
                        // 90 into the app's pictures directory under a 32-character name (a
                        // 36-character UUID minus its four hyphens), so the upload gets a plain
                        // file path.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCameraUri);
                        if (bitmap != null) {
                            mPhotoUrl = AppDirsUtil.getPicturesDir() + File.separator + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
                            FileOutputStream fos = new FileOutputStream(mPhotoUrl);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.close();
                            bitmap.recycle();
                            Log.i("aaa", "FaceBuild photo from MediaStore:" + mPhotoUrl);
                        }
                    } catch (Exception e) {
                        Log.e("aaa", "FaceBuild read photo error: " + e.getMessage());
                        ToastUtil.showToast(mContext, "拍照失败，请重试");
                        try {
                            getContentResolver().delete(mCameraUri, null, null);
                        } catch (Exception ignored) {
                        }
                        mCameraUri = null;
                        return;
                    }
                } else {
                    // Before Q the path is resolved from the URI and accepted only if the file
                    // exists and is non-empty, which rejects a cancelled capture; otherwise
                    // mPhotoUrl keeps any earlier value.
                    String filePath = CameraUtil.getImagePathFromUri(mContext, mCameraUri);
                    Log.i("aaa", "FaceBuild onActivityResult CAMERA filePath=" + filePath);
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        Log.i("aaa", "FaceBuild photo file exists=" + file.exists() + " length=" + (file.exists() ? file.length() : -1L));
                        if (file.exists() && file.length() > 0) {
                            mPhotoUrl = filePath;
                        }
                    }
                }
                
                // The temporary MediaStore entry is no longer needed once the photo has been copied
                if (mCameraUri != null && sdk >= Build.VERSION_CODES.Q) {
                    try {
                        getContentResolver().delete(mCameraUri, null, null);
                    } catch (Exception e) {
                    }
                    mCameraUri = null;
                }
            }
            
            // A non-empty path, new or earlier, is shown and both buttons are enabled with the
            // confirm-and-upload label.
            if (!TextUtils.isEmpty(mPhotoUrl)) {
                ImageLoader.getInstance().displayImage("file://" + mPhotoUrl, mShowPhotoIv);
                mUploadTv.setText("二、确认并上传照片");
                mUploadTv.setEnabled(true);
                mChooseTv.setEnabled(true);
            } else {
                ToastUtil.showToast(mContext, "拍照失败，请重试");
            }
            return;
        }
        
        // The gallery branch, unlike the camera branch, needs RESULT_OK and result data.
        if (resultCode == RESULT_OK && data != null && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                // Takes the compressed file path, matching the compress(true) requested in
                // selectPhoto.
                mPhotoUrl = selectList.get(0).getCompressPath();
                ImageLoader.getInstance().displayImage("file://" + mPhotoUrl, mShowPhotoIv);
                mUploadTv.setText("二、确认并上传照片");
                mUploadTv.setEnabled(true);
                mChooseTv.setEnabled(true);
            }
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                          @NonNull int[] grantResults) {
        // Grant opens the camera; denial or an empty result array shows a dialog that leads to the
        // app settings screen.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showSetDialog();
            }
        }
    }

    private void showSetDialog() {
        final PointDialog mPointDialog = new PointDialog(this);
        mPointDialog.setContent(getString(R.string.no_camera_permission));
        mPointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                //到应用设置界面
                SystemUtil.getAppDetailSettingIntent(FaceBuildActivity.this);
            }

            @Override
            public void onCancelClick() {
            }
        });
        mPointDialog.showDialog();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // The pending action is cleared before the check, so a second failed check does not queue
        // another retry; the user must choose again.
        if(mPendingAction == ACTION_ALBUM){
            mPendingAction = ACTION_NONE;
            if (SystemUtil.isCheckWRITEHintPermission(FaceBuildActivity.this)) {
                selectPhoto();
            }
        }else if(mPendingAction == ACTION_CAMERA){
            mPendingAction = ACTION_NONE;
            if (SystemUtil.checkCamraHintPermission(FaceBuildActivity.this)) {
                takePhoto();
            }
        }
    }
}
