/*
 * Lets the user pick course material to upload by kind and hands the choice back to the calling
 * screen through setResult, then finishes. Images, videos and camera shots go through
 * PictureSelector and come back as a LocalMedia list. Documents, audio and archives first try the
 * system file picker and fall back to KindFileActivity, which returns a plain path. A Uri from the
 * system picker is copied on a worker thread into a timestamped folder under the app's files
 * directory, and that copy's absolute path is returned. Older copies are pruned on each copy, and
 * onCreate only warns when storage or camera permissions are missing.
 */
package com.zalmeren.eClass.ui.createlive;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.ui.PermissionsActivity;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.PermissionsChecker;
import com.zalmeren.eClass.util.PermissionsUtils;
import com.zalmeren.eClass.util.ProgressDialogUtil;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 备课上传本地文件分类
 */

public class LocalFileSortActivity extends BaseActivity implements View
        .OnClickListener {

    /**
     * Request code passed to requestPermissions for the camera in onClick and matched in
     * onRequestPermissionsResult; both places must keep using this constant.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;

    private TextView mTitleTv;

    // 本地上传窗口打开时, 拷贝的文件会存放在 filesDir/uploadTemp/{时间戳} 下, 该目录下的内容在过期后会自动清理
    private static final String UPLOAD_TEMP_DIR = "uploadTemp";
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week; the product fits in an int before it is
     * widened to long.
     */
    private static final long UPLOAD_TEMP_KEEP_TIME = 7 * 24 * 60 * 60 * 1000;

    /**
     * Shared by the PPT, PDF and Word buttons, so all three show the same document set in the
     * system picker; application/octet-stream also admits files that are reported only with the
     * generic binary type.
     */
    private static final String[] MIME_TYPE_DOCUMENT =
            new String[]{
                    "application/pdf",
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.ms-powerpoint.presentation.macroEnabled.12",
                    "application/octet-stream"};
    /**
     * The wildcard subtype matches any audio type.
     */
    private static final String[] MIME_TYPE_AUDIO =
            new String[]{"audio/*"};
    /**
     * Passed as EXTRA_MIME_TYPES for the archive button; like the document list, it includes
     * application/octet-stream.
     */
    private static final String[] MIME_TYPE_ZIP =
            new String[]{
                    "application/zip",
                    "application/x-zip-compressed",
                    "application/x-rar-compressed",
                    "application/x-7z-compressed",
                    "application/octet-stream"};

    private static final int REQUEST_CODE_PERMISSION = 0;
    /**
     * Request code for the system picker chooser; onActivityResult routes results with this code
     * to handleSystemFile.
     */
    private static final int REQUEST_CODE_SYSTEM_FILE = 10011;

    /**
     * Checked in onCreate to decide whether to show the permissions hint, and also passed to
     * PermissionsActivity.
     */
    static final String[] CHOOSE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils
            .IPermissionsResult() {
        @Override
        public void passPermissons() {
            Log.i("aaa", "passPermissons");
        }

        @Override
        public void forbitPermissons() {
            Log.i("aaa", "forbitPermissons");
        }
    };
    /**
     * Created in onCreate and used there to test CHOOSE_PERMISSIONS.
     */
    private PermissionsChecker mPermissionsChecker;

    /**
     * 拷贝文件到 filesDir/uploadTemp 下
     *
     * @param uri 系统文件的 uri
     * @return 拷贝后文件的路径, 如果失败为 null
     */
    private String copyToUploadDir(Uri uri) {
        try {
            // If no display name is found, a name of "upload_" followed by the current
            // milliseconds is used instead.
            String fileName = UriUtils.getFileName(this, uri);
            fileName = TextUtils.isEmpty(fileName) ? "upload_" + System
                    .currentTimeMillis() : fileName;
            // 文件名中不能含有分隔符
            fileName = fileName.replace("/", "_").replace("\\", "_");
            // 如果文件名没有后缀, 从文件类型中获取
            if (fileName.lastIndexOf(".") == -1) {
                // Maps the resolver's MIME type to an extension, so a name "notes" with type
                // application/pdf becomes "notes.pdf"; when no extension is found, the name is
                // left as it is.
                String extension = MimeTypeMap.getSingleton()
                        .getExtensionFromMimeType(getContentResolver().getType(uri));
                if (!TextUtils.isEmpty(extension)) {
                    // 文件名的后缀名需要加上 .
                    fileName = fileName + "." + extension;
                }
            }

            // The base folder is created on first use; if creation fails, null is returned, and
            // handleSystemFile shows that as a read failure.
            File baseUploadTempDir = new File(AppDirsUtil.getFilesDir(),
                    UPLOAD_TEMP_DIR);
            if (!baseUploadTempDir.exists()) {
                boolean res = baseUploadTempDir.mkdirs();
                if (!res) {
                    Log.e("aaa", "create dir failed:" + baseUploadTempDir.getAbsolutePath());
                    return null;
                }
            }
            // do cleaning
            deleteExpiredFile(baseUploadTempDir);

            // Each copy gets its own subfolder named by the current milliseconds, so picking two
            // files with the same name never overwrites an earlier copy. Because the folder is
            // created after cleaning, the new copy is never a pruning candidate in the same call.
            File uploadTempDir = new File(baseUploadTempDir, String
                    .valueOf(System.currentTimeMillis()));
            if (!uploadTempDir.exists()) {
                boolean res = uploadTempDir.mkdirs();
                if (!res) {
                    Log.e("aaa", "create dir failed:" + uploadTempDir.getAbsolutePath());
                    return null;
                }
            }
            File dstFile = new File(uploadTempDir, fileName);
            // A false result from the copy becomes a null path, just like an exception.
            boolean copySuccess = UriUtils.copyFile(this, uri, dstFile);
            return copySuccess ? dstFile.getAbsolutePath() : null;
        } catch (Exception e) {
            // Any failure, including one from the content resolver, is logged and returned as
            // null, so callers only need to test the path for empty.
            Log.e("aaa", "copy file failed", e);
            return null;
        }
    }

    // 将一周以前的拷贝过来的文件都删掉
    private void deleteExpiredFile(File baseUploadTempDir) {
        // listFiles returns null if the folder cannot be listed; in that case nothing is deleted.
        File[] files = baseUploadTempDir.listFiles();
        if (files == null) {
            return;
        }
        // An entry is removed when its lastModified time is more than 604,800,000 ms before now.
        long expiredTime = System.currentTimeMillis() - UPLOAD_TEMP_KEEP_TIME;
        for (File file : files) {
            if (file.lastModified() < expiredTime) {
                // File.delete removes a directory only when it is empty, so its direct children
                // are deleted first. The copy layout is one level deep: a timestamp folder holding
                // the copied file.
                if (file.isDirectory()) {
                    File[] childFiles = file.listFiles();
                    if (childFiles != null) {
                        for (File childFile : childFiles) {
                            childFile.delete();
                        }
                    }
                }
                // Plain files sitting directly in the base folder are expired the same way; delete
                // results are ignored.
                file.delete();
            }
        }
    }

    //处理系统图片/文件
    private void handleSystemFile(final Uri uri) {
        // A missing Uri shows select_failed, and no dialog or thread is started.
        if (uri == null) {
            ToastUtil.showToast(mContext, R.string.select_failed);
            return;
        }

        // The progress dialog is shown before the worker starts and is dismissed on the UI thread
        // once the copy ends.
        final ProgressDialog dialog =
                ProgressDialogUtil.init(this, null,
                        getString(R.string.reading_file), true, false);
        ProgressDialogUtil.show(dialog);
        // The copy runs on a worker thread; its result goes back through runOnUiThread because the
        // dialog, toasts and goback must run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = copyToUploadDir(uri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the isFinishing check, so it is closed
                        // even when the activity is already finishing.
                        ProgressDialogUtil.dismiss(dialog);
                        if (isFinishing()) {
                            return;
                        }
                        // An empty or null path means copyToUploadDir failed in one of its steps.
                        if (TextUtils.isEmpty(path)) {
                            ToastUtil.showToast(mContext, R.string.read_file_failed);
                        } else {
                            //可以直接使用 path 上传
                            goback(null, null, path);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sets the title and routes every clickable item to onClick, which branches on the view id.
     */
    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("上传新课件");
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        findViewById(R.id.tv_file_kind_ppt).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_image).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_pdf).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_video).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_audio).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_zip).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_doc).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_local).setOnClickListener(this);
        //拍照
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        //备课上传课件指导
        findViewById(R.id.tv_upload_guide).setOnClickListener(this);
    }

    /**
     * 调用系统浏览器选择文件
     * <p>
     * mimeTypes 可选择的文件类型, 为空时不限制
     * chooserTitle 弹出框标题
     *
     * @return true 如果成功启动了浏览器
     */
    private boolean openSystemFilePicker(String[] mimeTypes, String chooserTitle) {
        // GET_CONTENT returns a content Uri, which is why results are copied by copyToUploadDir
        // rather than used directly.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Filter to only show results that can be "opened", such as a file (as opposed to a
        // list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // "*/*" allows all documents available via installed storage providers;
        // the types are narrowed by EXTRA_MIME_TYPES if given.
        intent.setType("*/*");
        if (mimeTypes != null && mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        PackageManager packageManager = this.getPackageManager();
        // If no app can handle the intent, false is returned so the caller can fall back to
        // KindFileActivity or show a toast.
        if (intent.resolveActivity(packageManager) == null) {
            return false;
        }

        try {
            // Wrapped in a chooser titled chooserTitle; the picked Uri arrives in onActivityResult
            // under REQUEST_CODE_SYSTEM_FILE.
            startActivityForResult(Intent.createChooser(intent, chooserTitle), REQUEST_CODE_SYSTEM_FILE);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e("aaa", "no system file picker", e);
            return false;
        }
    }

    /**
     * Shown when camera permission is denied; OK opens the app's detail settings through
     * SystemUtil, and Cancel does nothing.
     */
    private void showSetDialog() {
        PointDialog dialog = new PointDialog(this);
        dialog.setContent(getString(R.string.no_camera_permission));
        dialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                SystemUtil.getAppDetailSettingIntent(LocalFileSortActivity.this);
            }

            @Override
            public void onCancelClick() {
            }
        });
        dialog.showDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file_sort);
        mPermissionsChecker = new PermissionsChecker(this);
        // The dialog is only a hint: initView runs either way, so the screen stays usable without
        // the permissions.
        if (mPermissionsChecker.lacksPermissions(CHOOSE_PERMISSIONS)) {
            PointDialog pointDialog = new PointDialog(this);
            pointDialog.setContent(getResources().getString(R.string.permissions_hint));
            pointDialog.setListener(new PointDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    // Opens this app's own page in system settings, using a "package:" Uri built
                    // from the package name.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                }

                @Override
                public void onCancelClick() {

                }
            });
            pointDialog.setSureText("前往开启");
            pointDialog.showDialog();
        }

        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        // Only the camera request is handled here. Only CAMERA was requested, so the first grant
        // result decides; on grant, the camera opens the same way as in onClick.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PictureSelector.create(this)
                        .openCamera(PictureMimeType.ofImage())
                        .forResult(PictureConfig.CHOOSE_REQUEST);//单独拍照
            } else {
                //提示开启照相权限
                showSetDialog();
            }
        }
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE_PERMISSION, CHOOSE_PERMISSIONS);
    }

    /**
     * 返回选择结果并关闭窗口
     *
     * @param mediaList  相册或者拍照时的输入参数
     * @param videoMedia 单个媒体文件
     * @param path       系统文件, pdf 等
     */
    public void goback(List<LocalMedia> mediaList, LocalMedia videoMedia,
                       String path) {
        // Only the first non-null argument is stored, in order mediaList, videoMedia, path, under
        // the keys "mediaList", "media" and "path". If all three are null, RESULT_OK is still sent
        // with no extra.
        Intent data = new Intent();
        if (mediaList != null) {
            data.putExtra("mediaList", (Serializable) mediaList);
        } else if (videoMedia != null) {
            data.putExtra("media", videoMedia);
        } else if (path != null) {
            data.putExtra("path", path);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果回调
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Cancelled results or null data are ignored, and this screen stays open.
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> mediaList = PictureSelector
                            .obtainMultipleResult(
                            data);
                    // An empty selection leaves the screen open instead of returning.
                    if (mediaList != null && mediaList.size() > 0) {
                        // 图片或视频选择结果回调
                        goback(mediaList, null, null);
                    }
                    break;
                case Constants.REQUEST_GET_FILE_PATH:
                    // The path from KindFileActivity is passed on even if it is null; goback then
                    // returns RESULT_OK with no extra.
                    String path = data.getStringExtra("filePath");
                    Log.i("aaa", "path:" + path);
                    goback(null, null, path);
                    break;
                case REQUEST_CODE_SYSTEM_FILE:
                    // 调起系统文件选择
                    Uri uri = data.getData();
                    // handleSystemFile copies the file before calling goback, so the caller
                    // receives a local path rather than the Uri.
                    handleSystemFile(uri);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_file_kind_ppt:
                // PPT, PDF and Word differ only in the fileKind sent to the fallback
                // KindFileActivity.
                if (!openSystemFilePicker(MIME_TYPE_DOCUMENT, getString(R.string.choose_document_file))) {
                    startActivityForResult(new Intent(this, KindFileActivity.class).putExtra("fileKind", getString(R.string.file_kind_ppt)), Constants.REQUEST_GET_FILE_PATH);
                }
                break; //选择PPT
            case R.id.tv_file_kind_image: //选择图片
                // Up to 50 images; they come back under CHOOSE_REQUEST as a LocalMedia list.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(50)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.tv_file_kind_pdf:
                if (!openSystemFilePicker(MIME_TYPE_DOCUMENT, getString(R.string.choose_document_file))) {
                    startActivityForResult(new Intent(this, KindFileActivity.class).putExtra("fileKind", getString(R.string.file_kind_pdf)), Constants.REQUEST_GET_FILE_PATH);
                }
                break;
            case R.id.tv_file_kind_video: //视频
                // Up to 3 videos, under the same CHOOSE_REQUEST code, so they also return through
                // the mediaList extra.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofVideo())
                        .maxSelectNum(3)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break; //选择视频
            case R.id.tv_file_kind_audio:
                if (!openSystemFilePicker(MIME_TYPE_AUDIO, getString(R.string.file_kind_audio))) {
                    startActivityForResult(new Intent(this, KindFileActivity.class).putExtra("fileKind", getString(R.string.file_kind_audio)), Constants.REQUEST_GET_FILE_PATH);
                }
                break; //选择音频
            case R.id.tv_file_kind_zip:
                if (!openSystemFilePicker(MIME_TYPE_ZIP, getString(R.string.file_kind_zip))) {
                    startActivityForResult(new Intent(this, KindFileActivity.class).putExtra("fileKind", getString(R.string.file_kind_zip)), Constants.REQUEST_GET_FILE_PATH);
                }
                break; //选择Zip压缩文件
            case R.id.tv_file_kind_doc:
            	if (!openSystemFilePicker(MIME_TYPE_DOCUMENT, getString(R.string.choose_document_file))) {
            		startActivityForResult(new Intent(this, KindFileActivity.class).putExtra("fileKind", getString(R.string.file_kind_doc)), Constants.REQUEST_GET_FILE_PATH);
            	}
            	break; //选择Word文档
            case R.id.tv_file_kind_local:
                // 使用系统文件管理器选择文件
                if (!openSystemFilePicker(null, getString(R.string.choose_upload_file))) {
                    // The "local" button has no fallback screen; when no picker exists, it only
                    // shows a toast.
                    ToastUtil.showToast(mContext, R.string.no_file_manager);
                }
                break; //打开文件管理器
            case R.id.tv_take_photo: //打开照相机
                // Without camera permission, API 23 and above asks at runtime, and the answer
                // arrives in onRequestPermissionsResult; older versions show the settings dialog.
                // The return skips opening the camera in both cases.
                if (!SystemUtil.selfPermissionGranted(mContext, Manifest.permission.CAMERA)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                                        .CAMERA},
                                MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        //提示开启照相权限
                        showSetDialog();
                    }
                    return;
                }
                // This is the same camera call used after a runtime grant, and the photo returns
                // under CHOOSE_REQUEST.
                PictureSelector.create(this)
                        .openCamera(PictureMimeType.ofImage())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.tv_upload_guide://备课上传课件指导
                // Opens the upload guide; no result is expected back.
                startActivity(new Intent(this, UploadGuideActivity.class));
                break;
        }
    }

}
