/*
 * Collects a question title, body and up to three images for a live session, then submits them to
 * the lecture question endpoint. Images come from the camera or the gallery and appear in three
 * fixed slots. Whether a slot is visible marks whether it is filled, and the local paths are kept
 * in mArrayImagePath in slot order. On submit the text is checked and each image is uploaded
 * asynchronously to OSS. The upload callbacks are passed onto mhandler, and once every upload has
 * reported success the resulting URLs are sent with the text in one Volley request. On success the
 * activity returns RESULT_OK with a "success" extra after one second; on failure the submit button
 * is re-enabled so the user can retry.
 */
package com.zalmeren.eClass.ui.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.helper.UploadEngine;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.ProgressDialogUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ContainsEmojiEditText;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 有问必答添加提问
 */
public class AskQuestionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Slot numbers for the three image slots. NOPOSITION is what getImageShowPosition returns when
     * all three are visible, and it exceeds MAX_QUESTION_IMG_COUNT, so displayQuestionImage
     * ignores it.
     */
    protected class Postion {

        public static final int  FIRST      = 1;
        public static final int  SECOND     = 2;
        public static final int  THIRD      = 3;
        public static final int  NOPOSITION = 4;
    }


    /**
     * Number of image slots, and also the fixed length mArrayImageUrl is padded to before an
     * upload round.
     */
    private static final int    MAX_QUESTION_IMG_COUNT = 3;

    /**
     * Request codes passed to the camera and gallery intents and matched again in
     * onActivityResult.
     */
    private static final int    REQUEST_CODE_CAPTURE_PHOTO                        = 1;
    private static final int    REQUEST_CODE_PICK_PHOTO                           = 2;

    /**
     * Request code used for the runtime CAMERA permission request and checked in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;

    /**
     * Live session id, read from the launching intent's "liveId" extra and sent as the liveId
     * parameter.
     */
    private String              mCurLiveId;

    private TextView mTitleTv;
    private LinearLayout    mBackLl;            //自定义的返回Button
    
    private String              mTitle;             //标题
    private String              mContent;           //内容

    private ContainsEmojiEditText mQuestionTitle;     //问题标题
    private ContainsEmojiEditText mQuestionContent;   //问题内容

    private RelativeLayout      mQuestionImgLayout_1;
    private RelativeLayout      mQuestionImgLayout_2;
    private RelativeLayout      mQuestionImgLayout_3;
    
    private ImageView           mQuestionImg_1;     //问题图片
    private ImageView           mQuestionImg_2;     //问题图片
    private ImageView           mQuestionImg_3;     //问题图片

    private ImageButton         mImageCancel_1;     //问题图片关闭按钮
    private ImageButton         mImageCancel_2;     //问题图片关闭按钮
    private ImageButton         mImageCancel_3;     //问题图片关闭按钮

    private ImageButton         mQuestionImgAdd;    //添加问题图片按钮

    private Button              mDoQuestionAsk;     //提交提问按钮

    private ProgressDialog      mProgressDialog;    //上传进度窗口

    /**
     * Entries line up with the visible slots in order, so index 0 is the first visible slot, not
     * necessarily slot 1.
     */
    private List<String>        mArrayImagePath;    //问题图片所在本地路径

    /**
     * Count of uploads that have succeeded in the current submit. It is reset to 0 in
     * doQuestionAsk and is used both to detect completion and to trim mArrayImageUrl.
     */
    private int                 mUploadedImageCount;

    /**
     * Set in takePhoto before the camera starts and read back in onActivityResult, because the
     * capture is written to this URI rather than returned in the result intent.
     */
    private Uri                 mNewPhotoUri;

    /**
     * Used only for the delayed finish after a successful submit; upload messages go to mhandler
     * instead.
     */
    private Handler mHandler;
    /**
     * Message codes sent to mhandler from the OSS callbacks. UPLOAD_PROGRESS has no case and falls
     * to default.
     */
    private static final int UPLOAD_SUCCESS = 1001;
    private static final int UPLOAD_FAILED = 1002;
    private static final int UPLOAD_PROGRESS = 1003;
    /**
     * Created while the activity is constructed on the main thread. OSS callbacks from worker
     * threads therefore reach the views and the shared counters through this handler, one message
     * at a time.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    Bundle bundle = msg.getData();
                    String objectKey = bundle.getString("objectKey");
                    String filePath = bundle.getString("filePath");
                    // The uploaded object's key is turned into its bucket URL.
                    String fileUrl = StringUtils.getBucketUrl(objectKey);
                    mUploadedImageCount++;
                    // Finds the uploaded file's index by comparing local paths, so URLs keep the
                    // image order even when uploads finish out of order. Example: with paths [a,
                    // b], if b finishes first its URL goes to index 1, and a's URL later goes to
                    // index 0.
                    for (int i = 0; i < mArrayImagePath.size(); i++) {
                        if (filePath.equals(mArrayImagePath.get(i))) {
                            mArrayImageUrl.set(i, fileUrl);
                            break;
                        }
                    }
                    // Only the last successful upload triggers the question request. A single
                    // failure leaves the count short, so no request is sent in that round.
                    if (mUploadedImageCount == mArrayImagePath.size()) {
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        addQuestionRequst();
                    }
                    break;
                case UPLOAD_FAILED:
                    ProgressDialogUtil.dismiss(mProgressDialog);
                    ToastUtil.showToast(mContext, "文件上传失败,请点击\"提交\"重试！");
                    mDoQuestionAsk.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callback in the UploadEngine form that does the same bookkeeping as the UPLOAD_SUCCESS case,
     * but receives the final URL directly instead of an object key.
     */
    private UploadEngine.FileUploadResponse mUploadResponse = new UploadEngine.FileUploadResponse() {
        @Override
        public void onSuccess(String filePath, String url, long uploadId) {
            mUploadedImageCount++;
            for (int i = 0; i < mArrayImagePath.size(); i++) {
                if (filePath.equals(mArrayImagePath.get(i))) {
                    mArrayImageUrl.set(i, url);
                    break;
                }
            }

            if (mUploadedImageCount == mArrayImagePath.size()) {
                ProgressDialogUtil.dismiss(mProgressDialog);
                addQuestionRequst();
            }
        }

        @Override
        public void onFailure() {
            ProgressDialogUtil.dismiss(mProgressDialog);
            ToastUtil.showToast(mContext, "文件上传失败,请点击\"提交\"重试！");
        }
    };

    /**
     * Holds MAX_QUESTION_IMG_COUNT entries, with "" for slots not yet uploaded, until
     * addQuestionRequst trims it to the uploaded count.
     */
    private List<String>        mArrayImageUrl;     //问题图片上传后返回的url

    //图片选择对话框事件
    private void showImgSelectDialog() {
        // Builds a dialog from the change-head layout with two choices, camera and album. Each
        // choice dismisses the dialog before acting.
        AlertDialog.Builder builder = new AlertDialog.Builder(AskQuestionActivity.this);
        LayoutInflater inflater = LayoutInflater.from(AskQuestionActivity.this);
        View v = inflater.inflate(R.layout.dialog_change_head_layout, null);
        View take_photo_tv = v.findViewById(R.id.take_photo);
        View take_picture_tv = v.findViewById(R.id.take_picture);

        builder.setView(v);
        final AlertDialog dialog = builder.create();

        take_photo_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Without camera permission, Android M and later ask at runtime and continue in
                // onRequestPermissionsResult. Older versions cannot grant it at runtime, so the
                // user is sent toward the app settings instead.
                if (!SystemUtil.selfPermissionGranted(mContext, "android.permission.CAMERA")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(AskQuestionActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        showSetDialog();
                    }
                } else {
                    takePhoto();
                }


            }
        });
        take_picture_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectPhoto();
            }
        });

        dialog.show();
    }

    //选择相册
    private void selectPhoto() {
        // The chosen image comes back to onActivityResult under REQUEST_CODE_PICK_PHOTO.
        CameraUtil.pickImageSimple(AskQuestionActivity.this, REQUEST_CODE_PICK_PHOTO);
    }

    private void showSetDialog() {
        // Says that camera permission is missing. OK opens this app's detail settings page; cancel
        // does nothing.
        PointDialog dialog = new PointDialog(AskQuestionActivity.this);
        dialog.setContent(getString(R.string.no_camera_permission));
        dialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onOkClick() {
                SystemUtil.getAppDetailSettingIntent(AskQuestionActivity.this);
            }
        });
        dialog.showDialog();
    }

    //照相
    private void takePhoto() {
        // The output location is derived from the user id. The camera result carries no image
        // data, so onActivityResult relies on this stored URI.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(AskQuestionActivity.this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
        CameraUtil.captureImage(AskQuestionActivity.this, mNewPhotoUri, REQUEST_CODE_CAPTURE_PHOTO);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CAPTURE_PHOTO) {
            if (resultCode == RESULT_OK) {
                Uri photoUri = mNewPhotoUri;
                if (photoUri != null) {
                    // The new image takes the first empty slot. Its path is inserted at the count
                    // of visible slots before that slot, which keeps mArrayImagePath in slot
                    // order. Example: with slot 1 cleared, slot 2 shown and slot 3 empty, the
                    // position is 1 and the index is 0, so the path goes in front of slot 2's
                    // path.
                    int position = getImageShowPosition();
                    mArrayImagePath.add(getPathIndex(position), photoUri.getPath());
                    displayQuestionImage(position, photoUri);
                }else {
                	ToastUtil.showToast(this, R.string.c_take_picture_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (data != null&&data.getData()!=null) {
                    // Gallery results are content URIs. The file path is kept for the upload, and
                    // a content URI rebuilt from that file is used for display.
                    String imagePath = CameraUtil.getImagePathFromUri(AskQuestionActivity.this, data.getData());
                    Uri imageUri = CameraUtil.getContentUri(AskQuestionActivity.this, new File(imagePath));
                    int position = getImageShowPosition();
                    mArrayImagePath.add(getPathIndex(position), imagePath);
                    displayQuestionImage(position, imageUri);
                } else {
                    ToastUtil.showToast(AskQuestionActivity.this, R.string.c_photo_album_failed);
                }
            }
        }
    }

    //将选取的图片显示在控件上
    private void displayQuestionImage(int position, Uri uri) {
        // Ignores NOPOSITION (4), which is returned when every slot is already filled.
        if (position > MAX_QUESTION_IMG_COUNT) {
            return;
        }
        switch (position) {
            case Postion.FIRST:
                // Detects a GIF by the text after the last dot in the URI. GIFs are loaded through
                // Glide as animations and everything else through ImageLoader. A URI with no dot
                // compares the whole string, since lastIndexOf gives -1 and the substring starts
                // at 0.
                if (uri.toString().substring(uri.toString().lastIndexOf(".")+1).toLowerCase().equals("gif")){
                    Glide.with(AskQuestionActivity.this).asGif().load(uri.toString()).into(mQuestionImg_1);
                }else {
                    ImageLoader.getInstance().displayImage(uri.toString(), mQuestionImg_1);
                }
                mQuestionImgLayout_1.setVisibility(View.VISIBLE);
                break;
            case Postion.SECOND:
                if (uri.toString().substring(uri.toString().lastIndexOf(".")+1).toLowerCase().equals("gif")){
                    Glide.with(AskQuestionActivity.this).asGif().load(uri.toString()).into(mQuestionImg_2);
                }else {
                    ImageLoader.getInstance().displayImage(uri.toString(), mQuestionImg_2);
                }
                mQuestionImgLayout_2.setVisibility(View.VISIBLE);
                break;
            case Postion.THIRD:
                if (uri.toString().substring(uri.toString().lastIndexOf(".")+1).toLowerCase().equals("gif")){
                    Glide.with(AskQuestionActivity.this).asGif().load(uri.toString()).into(mQuestionImg_3);
                }else {
                    ImageLoader.getInstance().displayImage(uri.toString(), mQuestionImg_3);
                }
                mQuestionImgLayout_3.setVisibility(View.VISIBLE);
                break;
        }
        // Hides the add button once all three slots are shown.
        autoShowHideImageAddBtn();
    }

    //取消控件上的图片
    private void doQuestionImageCancel(int mIndex) {
        // Maps a slot (1..3) to a position in mArrayImagePath: the number of shown slots before
        // it. Example: with slot 1 hidden and slots 2 and 3 shown, slot 2 removes index 0.
        int index = getPathIndex(mIndex);

        // The path is removed and the slot hidden, but the ImageView keeps its old picture until
        // that slot is filled again.
        switch (mIndex) {
            case Postion.FIRST:
                mArrayImagePath.remove(index);
                mQuestionImgLayout_1.setVisibility(View.GONE);
                break;
            case Postion.SECOND:
                mArrayImagePath.remove(index);
                mQuestionImgLayout_2.setVisibility(View.GONE);
                break;
            case Postion.THIRD:
                mArrayImagePath.remove(index);
                mQuestionImgLayout_3.setVisibility(View.GONE);
                break;
        }

    }

    //返回某位置之前已显示图片的张数，即该位置图片在mArrayImagePath中的下标
    private int getPathIndex(int slot) {
        int index = 0;
        // Counts the slots strictly before the given slot that are not GONE. Example: slot 3, with
        // slots 1 and 2 shown, gives 2; slot 1 always gives 0. The THIRD check applies only to
        // NOPOSITION, where it yields the count of all shown slots.
        if (slot > Postion.FIRST && mQuestionImgLayout_1.getVisibility() != View.GONE) index++;
        if (slot > Postion.SECOND && mQuestionImgLayout_2.getVisibility() != View.GONE) index++;
        if (slot > Postion.THIRD && mQuestionImgLayout_3.getVisibility() != View.GONE) index++;
        return index;
    }

    //返回第一个未显示图片的位置，全部已显示时返回NOPOSITION
    private int getImageShowPosition() {
        // Slots are checked in order, so a gap left by removing an earlier image is filled before
        // any later empty slot.
        int position = 0;
        if (mQuestionImgLayout_1.getVisibility() == View.GONE) {
            position = Postion.FIRST;
        } else if (mQuestionImgLayout_2.getVisibility() == View.GONE) {
            position = Postion.SECOND;
        } else if (mQuestionImgLayout_3.getVisibility() == View.GONE) {
            position = Postion.THIRD;
        } else {
            position = Postion.NOPOSITION;
        }

        return position;
    }

    //根据控件上显示的图片张数自动显示或隐藏增加按钮
    private void autoShowHideImageAddBtn() {
        int imgShowposition = getImageShowPosition();
        if (imgShowposition == Postion.NOPOSITION) {
            mQuestionImgAdd.setVisibility(View.GONE);
        } else {
            mQuestionImgAdd.setVisibility(View.VISIBLE);
        }
    }

    private int                 CODE_QUESTION_ASK_RESULT = 1;

    //提出问题事件
    private void doQuestionAsk() {
        //获取标题--判断是否输入
        mTitle = mQuestionTitle.getText().toString();
        // Whitespace-only input counts as empty. The method stops before the button is disabled,
        // so the user can correct the text and submit again.
        if (mTitle.trim().equals("")) {
            ToastUtil.showToast(this, R.string.question_title_empty);
            return;
        }

        //获取内容--判断是否输入
        mContent = mQuestionContent.getText().toString();
        if (mContent.trim().equals("")) {
            ToastUtil.showToast(this, R.string.question_content_empty);
            return;
        }
        // Stays disabled for the whole submit. It is re-enabled only by an upload failure or a
        // failed request, and after success it stays disabled until finish.
        mDoQuestionAsk.setEnabled(false);
        // Reset on each attempt because it decides when all uploads in this round are done.
        mUploadedImageCount = 0;
        // With no images the request goes out directly, and with 0 uploads addQuestionRequst trims
        // mArrayImageUrl to an empty list.
        if (mArrayImagePath.size() == 0) {
            addQuestionRequst();
        } else {
            uploadQuestionImgs();
        }
    }

    /**
     * Creates the list if needed and appends "" until it has MAX_QUESTION_IMG_COUNT entries,
     * leaving existing entries at the front. After a failed request this restores the length that
     * the next upload round writes into by index.
     */
    private void initImageUrlArray() {
        if (mArrayImageUrl == null)
            mArrayImageUrl = new ArrayList<>();
        int imgCount = mArrayImageUrl.size();
        for (int i = 0; i < MAX_QUESTION_IMG_COUNT - imgCount; i++) {
            mArrayImageUrl.add("");
        }
    }

    //将描述和图片添加到服务器
    private void addQuestionRequst() {
        //去除空字符串的URL
        if (mUploadedImageCount < MAX_QUESTION_IMG_COUNT) {
            // Removes the unused trailing entries, working backwards from the end. Example: with 2
            // uploaded it removes index 2 only; with 0 uploaded it removes indices 2, 1 and 0,
            // leaving an empty list.
            for (int i = 0; i < MAX_QUESTION_IMG_COUNT - mUploadedImageCount; i++) {
                mArrayImageUrl.remove(MAX_QUESTION_IMG_COUNT - i - 1);
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("userId", mLoginUser.getUserId());
        params.put("liveId", mCurLiveId);
        params.put("title", mTitle);
        params.put("content", mContent);
        // The list is sent in its toString form, bracketed and comma-separated, such as "[u1,
        // u2]", or "[]" when there are no images.
        params.put("imgurl", mArrayImageUrl.toString());
        if (mArrayImageUrl.toString().equals("")) {
            ToastUtil.showToast(mContext, R.string.question_img_url_null);
            return;
        }

        // Posts the params to the configured question-ask endpoint. Result.defaultParser judges
        // the server result before success or failure handling runs.
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().LECTURE_QUESTION_ASK,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Pads the trimmed URL list back to three entries so that a retry can
                        // again write URLs by slot index.
                        initImageUrlArray();
                        ToastUtil.showToast(AskQuestionActivity.this.mContext, R.string.question_add_failed);
                        mDoQuestionAsk.setEnabled(true);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    ToastUtil.showToast(AskQuestionActivity.this.mContext, R.string.question_add_succ);
                    // Both lists are emptied, and the activity finishes one second later through
                    // mHandler, returning RESULT_OK with "success" set to "true".
                    mArrayImagePath.clear();
                    mArrayImageUrl.clear();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("success", "true");
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    }, 1000);
                } else {
                    initImageUrlArray();
                    ToastUtil.showToast(AskQuestionActivity.this.mContext, R.string.question_add_failed);
                    mDoQuestionAsk.setEnabled(true);
                }
            }
        }, Void.class, params);

        addDefaultRequest(request);
    }

    //上传图片数据
    private void uploadQuestionImgs() {
        // The progress dialog stays up until either the last success or the first failure message
        // reaches mhandler.
        ProgressDialogUtil.show(mProgressDialog, getString(R.string.question_img_uploading));
        for (int i = 0; i < mArrayImagePath.size(); i++) {
            // Starts one asynchronous upload per local path into the "zg-source" bucket, with an
            // object key built from the path and the user id. All uploads run at the same time.
            OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zg-source", StringUtils.getUploadObjectKey(mArrayImagePath.get(i), mLoginUser.getUserId()),
                    mArrayImagePath.get(i), new OssService.OssUploadListener() {
                        @Override
                        public void onUploadSuccess(String objectKey, String filePath, long uploadId) {
                            // The callbacks only package results into messages; all state changes
                            // happen on the main thread in mhandler.
                            Message message = mhandler.obtainMessage(UPLOAD_SUCCESS);
                            Bundle bundle = new Bundle();
                            bundle.putString("objectKey", objectKey);
                            bundle.putString("filePath", filePath);
                            message.setData(bundle);
                            mhandler.sendMessage(message);
                        }

                        @Override
                        public void onUploadFailed(String error) {
                            Message message = mhandler.obtainMessage(UPLOAD_FAILED);
                            mhandler.sendMessage(message);
                        }

                        @Override
                        public void onUploadProgress(String objectKey, int progress) {

                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        // mHandler must exist before a successful request posts the delayed finish.
        mHandler = new Handler();
        mArrayImagePath = new ArrayList<String>();
        // Pads mArrayImageUrl to three "" entries before any upload writes into it by index.
        initImageUrlArray();

        mCurLiveId = getIntent().getStringExtra("liveId");

        // 初始化ProgressDialog
        mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));

        // All view fields are assigned here, so this must run before any slot or button is used.
        initView();
    }

    private void initView() {
        //自定义actionbar布局
        mTitleTv = (TextView)findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.question_activity_title);

        //定义问题标题
        mQuestionTitle = (ContainsEmojiEditText) findViewById(R.id.question_title);
        //定义问题内容
        mQuestionContent = (ContainsEmojiEditText) findViewById(R.id.question_content);
        //定义问题图片添加
        mQuestionImgAdd = (ImageButton) findViewById(R.id.question_img_add);
        //定义问题图片
        mQuestionImg_1 = (ImageView) findViewById(R.id.question_img_1);
        mQuestionImg_2 = (ImageView) findViewById(R.id.question_img_2);
        mQuestionImg_3 = (ImageView) findViewById(R.id.question_img_3);
        //定义问题图片布局
        mQuestionImgLayout_1 = (RelativeLayout) findViewById(R.id.question_image_layout_1);
        mQuestionImgLayout_2 = (RelativeLayout) findViewById(R.id.question_image_layout_2);
        mQuestionImgLayout_3 = (RelativeLayout) findViewById(R.id.question_image_layout_3);
        //定义问题图片删除
        mImageCancel_1 = (ImageButton) findViewById(R.id.question_img_cancel_1);
        mImageCancel_2 = (ImageButton) findViewById(R.id.question_img_cancel_2);
        mImageCancel_3 = (ImageButton) findViewById(R.id.question_img_cancel_3);

        // Slot, add, submit and back clicks all go through this activity's onClick.
        mImageCancel_1.setOnClickListener(this);
        mImageCancel_2.setOnClickListener(this);
        mImageCancel_3.setOnClickListener(this);
        mQuestionImgAdd.setOnClickListener(this);
        //定义问题提出按钮
        mDoQuestionAsk = (Button) findViewById(R.id.do_question_ask);
        mDoQuestionAsk.setOnClickListener(this);

        //自定义 返回 按钮
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setVisibility(View.VISIBLE);
        mBackLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_img_add:
                showImgSelectDialog();
                break;
            case R.id.question_img_cancel_1:
                doQuestionImageCancel(Postion.FIRST);
                // After an image is removed, the add button reappears because a slot is free
                // again.
                autoShowHideImageAddBtn();
                break;
            case R.id.question_img_cancel_2:
                doQuestionImageCancel(Postion.SECOND);
                autoShowHideImageAddBtn();
                break;
            case R.id.question_img_cancel_3:
                doQuestionImageCancel(Postion.THIRD);
                autoShowHideImageAddBtn();
                break;
            case R.id.do_question_ask:
                doQuestionAsk();
                break;
            case R.id.lv_img_btn_left:
                // Back discards the chosen images and any URLs and sets no result.
                mArrayImageUrl.clear();
                mArrayImagePath.clear();
                finish();
                break;
            default:

                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        // Only the camera request code is handled. If permission is granted the photo is taken at
        // once; otherwise the settings dialog appears.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                // 未授权时引导用户去设置页开启相机权限
                showSetDialog();
            }
            return;
        }
    }
}
