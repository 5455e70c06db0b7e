/*
 * Hosts a web-based forum post editor and feeds it content gathered on the device. A WebView loads
 * the publish page for the circle passed in the intent; toolbar actions either ask the page to
 * submit or gather a quote, pictures or a hold-to-record voice clip. Quotes come back through
 * onActivityResult and go straight into the page. Pictures and recordings are uploaded to OSS one
 * at a time, and each upload result is posted to a Handler that calls a JavaScript function in the
 * page. The page reports a finished post by navigating to a pseudo URL, which closes the activity
 * with RESULT_OK.
 */
package com.zalmeren.eClass.ui.forum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.dialog.ForumChooseDialog;
import com.zalmeren.eClass.dialog.ForumRecordDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.AllLectureAcitivity;
import com.zalmeren.eClass.ui.learningcircle.LearningTopicsActivity;
import com.zalmeren.eClass.ui.recording.Mp3RecordController;
import com.zalmeren.eClass.ui.recording.RecordLectureListener;
import com.zalmeren.eClass.util.ProgressDialogUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;

import java.io.File;
import java.util.List;

public class PublishForumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the quote pickers; onActivityResult tells them apart from the gallery
     * picker's request code.
     */
    private static final int RESULT_CODE_CHOOSE_THEME = 1;
    private static final int RESULT_CODE_CHOOSE_LECTURE = 2;

    /**
     * Handler message codes; UPLOAD_IMG and UPLOAD_VIDEO are upload types that travel in the
     * message's data or arg1.
     */
    private static final int UPLOAD_FAILED = 1002;
    private static int UPLOAD_IMG = 1;
    private static int UPLOAD_VIDEO = 2;
    private static final int UPLOAD_SUCCESS = 1001;
    private static final int UPLOAD_PROGRESS = 1003;
    /**
     * Circle id from the launching intent, or 0 when absent; it is sent to the page and to both
     * quote pickers.
     */
    private int mCircleId;

    private TbsBridgeWebView mForumWv;

    private Button mSendBtn;

    private Mp3RecordController mMp3RecordController;

    private ForumRecordDialog mRecordDialog;

    private ForumChooseDialog mChooseDialog;

    private ProgressDialog mProgressDialog;

    /**
     * Queue of selected pictures still to upload; the head is the one in flight and is removed
     * when its result arrives.
     */
    private List<LocalMedia> pictureList;
    /**
     * Collects an ossUrl/viewUrl object per successful picture upload; it is rebuilt for each new
     * gallery selection.
     */
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_forum);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        initView();
        mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
        // The page URL carries the circle as blockId plus the user's access token.
        mForumWv.loadUrl(MyApplication.getInstance().getConfig().forumUrl + "forum/publish?blockId=" + mCircleId
                + "&accessToken=" + mAccessToken);

        // The recorder and dialogs are created after initView, whose touch listener uses them only
        // when a touch actually arrives.
        mMp3RecordController = new Mp3RecordController(this);
        mRecordDialog = new ForumRecordDialog(this);
        mChooseDialog = new ForumChooseDialog(this);
        initListener();
    }

    private void initListener() {
        mChooseDialog.setListener(new ForumChooseDialog.OnClickListener() {
            @Override
            public void onChooseType(int type) {
                // Type 2 opens the topic picker and type 1 the lecture picker; both return a quote
                // through onActivityResult.
                if (type == 2) {    //主题
                    Intent intent = new Intent(PublishForumActivity.this, LearningTopicsActivity.class);
                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("hideCircle", true);
                    intent.putExtra("isForumChoose", true);
                    startActivityForResult(intent, RESULT_CODE_CHOOSE_THEME);
                } else if (type == 1) {     //课表
                    startActivityForResult(new Intent(PublishForumActivity.this, AllLectureAcitivity.class).putExtra(
                            "circleId", mCircleId)
                            .putExtra("hideCircle", true).putExtra("isForumChoose", true),
                            RESULT_CODE_CHOOSE_LECTURE);
                }
            }
        });

        mMp3RecordController.setRecordListener(new RecordLectureListener() {
            @Override
            public void onRecordStart() {

            }

            @Override
            public void onRecordSuccess(String filePath, int timeLongSecond) {
                Log.i("aaa", "onRecordSuccess:filePath" + filePath + "----timeLen:" + timeLongSecond);
                uploadFile(filePath, UPLOAD_VIDEO, timeLongSecond);
            }

            @Override
            public void onRecordPause(boolean isPause, int timeLongSecond) {

            }

            @Override
            public void onRecordTimer(int timeLongSecond) {

            }

            @Override
            public void onRecordCancel() {

            }
        });

    }

    /**
     * Puts the duration between the key's base and its extension: "a/b.mp3" with timeLen 12 gives
     * pre "a/b" and suffix ".mp3", so the result is "a/b@12@.mp3". The key must contain a dot,
     * otherwise lastIndexOf returns -1 and substring throws.
     */
    private String getUploadWebUrl(String fileUploadObjectKey, int timeLen) {
        String pre = fileUploadObjectKey.substring(0, fileUploadObjectKey.lastIndexOf("."));
        String suffix = fileUploadObjectKey.substring(fileUploadObjectKey.lastIndexOf("."));
        String webUrl = pre + "@" + timeLen + "@" + suffix;
        return webUrl;
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; a"b becomes a\"b. A null return is turned into the text "null" by string
        // concatenation.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setVisibility(View.GONE);
        findViewById(R.id.tv_actionbar_left_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_actionbar_left_cancel).setOnClickListener(this);
        findViewById(R.id.ll_add_picture).setOnClickListener(this);
        // Holding the button records: pressing shows the dialog and starts the recorder; releasing
        // or a cancelled gesture stops it and hides the dialog.
        findViewById(R.id.ll_add_video).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("aaa", "ACTION_DOWN");

                        mRecordDialog.showDialog();
                        mMp3RecordController.start();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Log.i("aaa", "ACTION_UP");
                        mMp3RecordController.stop();
                        mRecordDialog.dismissDialog();
                        break;
                }
                // Returning false leaves the gesture to the view's click handling; onClick has no
                // case for this view, so it falls to default.
                return false;
            }

        });
        findViewById(R.id.ll_add_video).setOnClickListener(this);
        findViewById(R.id.ll_add_quote).setOnClickListener(this);
        mSendBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mSendBtn.setText(getString(R.string.publish_homework));
        mSendBtn.setTextColor(getResources().getColor(R.color.app_default_green));

        mSendBtn.setVisibility(View.VISIBLE);
        mSendBtn.setOnClickListener(this);

        // JavaScript must be enabled because every exchange with the page goes through javascript:
        // URLs.
        mForumWv = (TbsBridgeWebView) findViewById(R.id.wv_publish_forum);
        mForumWv.getSettings().setJavaScriptEnabled(true);
        mForumWv.getSettings().setBlockNetworkImage(false);
        // The publish page is always fetched fresh, and mixed content is allowed so the page can
        // load files over http.
        mForumWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mForumWv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        mForumWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                // URLs are converted with StringUtils.toUtf8 before any comparison.
                String newUrl = StringUtils.toUtf8(url);
                Log.i("aaa", "newUrl:" + newUrl);
                if (!TextUtils.isEmpty(newUrl)) {
                    // The page signals a finished publish through this pseudo URL
                    if (newUrl.equals("sn://superforum_published")) {
                        Intent intent = new Intent();
                        // Setting RESULT_OK tells the caller that a post was published before the
                        // activity closes.
                        setResult(RESULT_OK, intent);
                        PublishForumActivity.this.finish();
                    }
                    // URLs without a query string stop here; the rest are split at "?" and "&".
                    if (newUrl.split("[?]").length < 2) {
                        return true;
                    }
                    String usefulUrl = newUrl.split("[?]")[0];

                    String params[] = newUrl.split("[?]")[1].split("&");

                    for (int i = 0; i < params.length; i++) {
                        String one = params[i].split("=")[0].trim();
                    }

                }


                // Returning true for every URL keeps the WebView from navigating away from the
                // editor.
                return true;
            }
        });

    }

    private void uploadFile(String filePath, int type, int timeLen) {

        // The object key comes from the file path and the user id; voice keys are then given the
        // duration marker.
        String uploadObjectKey = StringUtils.getUploadObjectKey(filePath, mLoginUser.getUserId());
        if (type == UPLOAD_VIDEO) {        //语音
            uploadObjectKey = getUploadWebUrl(uploadObjectKey, timeLen);
        }
        // Uploads go to the "zg-source-forum" bucket; callbacks only post messages, so all page
        // updates happen in mhandler.
        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zg-source-forum", uploadObjectKey, filePath, new OssService.OssUploadListener() {
            @Override
            public void onUploadSuccess(String objectKey, String eTag, long fileSize) {
                Message message = mhandler.obtainMessage(UPLOAD_SUCCESS);
                Bundle bundle = new Bundle();
                bundle.putString("objectKey", objectKey);
                // Type and duration are carried in the message so the handler can pick the
                // JavaScript call.
                bundle.putInt("uploadType", type);
                bundle.putInt("timeLen", timeLen);
                message.setData(bundle);
                mhandler.sendMessage(message);
            }

            @Override
            public void onUploadFailed(String objectKey) {
                Message message = mhandler.obtainMessage(UPLOAD_FAILED);
                // Only the type is needed on failure, so it goes in arg1 instead of a Bundle.
                message.arg1 = type;
                mhandler.sendMessage(message);
            }

            @Override
            public void onUploadProgress(String objectKey, int progressInPercentage) {

            }
        });
    }

    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * creates the activity, and WebView calls made here run on that thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_FAILED:
                    ToastUtil.showToast(mContext, "文件上传失败！");
                    // A failed picture is dropped and the queue moves on; when it empties, only
                    // pictures that succeeded are sent, and addPic is skipped if none did.
                    if (msg.arg1 == UPLOAD_IMG) {
                        pictureList.remove(0);
                        if (pictureList.size() > 0) {
                            uploadFile(pictureList.get(0).getPath(), UPLOAD_IMG, 0);
                        } else {
                            ProgressDialogUtil.dismiss(mProgressDialog);
                            if (jsonArray.size() > 0) {
                                mForumWv.loadUrl("javascript:addPic(" + jsonArray.toString().replaceAll("//\"", "") + ")");
                            }
                        }
                    }
                    break;
                case UPLOAD_SUCCESS:
                    Bundle bundle = msg.getData();
                    String objectKey = bundle.getString("objectKey");
                    int uploadType = bundle.getInt("uploadType");
                    int timeLen = bundle.getInt("timeLen");
                    // The viewable address is the base prefix joined to the object key; the page
                    // receives both.
                    String fileHttpUrl = "http://files.example" + File.separator + objectKey;

                    if (uploadType == UPLOAD_IMG) {
                        // Picture uploads run one after another: the finished head is removed, its
                        // entry appended, and the next head uploaded until the queue empties.
                        pictureList.remove(0);
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("ossUrl", objectKey);
                            obj.put("viewUrl", fileHttpUrl);
                            jsonArray.add(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pictureList.size() > 0) {
                            uploadFile(pictureList.get(0).getPath(), UPLOAD_IMG, 0);
                        } else {
                            // After the last picture the progress dialog closes and the whole
                            // array goes to addPic in one call, e.g.
                            // addPic([{"ossUrl":"k","viewUrl":"…/k"}]).
                            ProgressDialogUtil.dismiss(mProgressDialog);
                            Log.i("aaa", "tostring:" + jsonArray.toString().replaceAll("//\"", ""));
                            mForumWv.loadUrl("javascript:addPic(" + jsonArray.toString().replaceAll("//\"", "") + ")");

                        }
                    } else {
                        Log.i("aaa", "fileHttpUrl:" + fileHttpUrl);
                        // A voice clip is sent at once as save_record_app(viewUrl, objectKey,
                        // seconds); the seconds are a bare number, not a string.
                        mForumWv.loadUrl("javascript:save_record_app(\"" + fileHttpUrl + "\",\"" + objectKey + "\"," + timeLen + ")");
                        Log.i("aaa", "tostring:" + "javascript:save_record_app(\"" + fileHttpUrl + "\",\"" + objectKey + "\"," + timeLen + ")");
                    }
                    break;
                case UPLOAD_PROGRESS:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns nothing, so no quote or upload starts.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == RESULT_CODE_CHOOSE_THEME) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            int id = bundle.getInt("quoteId");
            String name = bundle.getString("quoteName");
            // The picker's display name is escaped before it goes inside the double-quoted JS
            // argument; the trailing "2" marks a topic quote, matching the choose dialog's type.
            mForumWv.loadUrl("javascript:add_quote(\"" + id + "\",\"" + escapeJs(name) + "\",\"2\")");
        } else if (requestCode == RESULT_CODE_CHOOSE_LECTURE) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            int id = bundle.getInt("quoteId");
            String name = bundle.getString("quoteName");
            // Same call as for topics, with "1" marking a lecture quote.
            mForumWv.loadUrl("javascript:add_quote(\"" + id + "\",\"" + escapeJs(name) + "\",\"1\")");
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            Log.i("aaa", "CHOOSE_REQUEST");
            if (data != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // An empty selection starts nothing; otherwise the queue and result array are
                // replaced and the first upload starts the chain that the handler continues.
                if (selectList != null && selectList.size() > 0) {
                    pictureList = selectList;
                    jsonArray = new JSONArray();
                    ProgressDialogUtil.show(mProgressDialog, getString(R.string.question_img_uploading));

                    uploadFile(pictureList.get(0).getPath(), UPLOAD_IMG, 0);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_actionbar_left_cancel:
                finish();
                break;
            case R.id.ll_add_picture:
                // Up to nine images can be picked; the result arrives with
                // PictureConfig.CHOOSE_REQUEST.
                PictureSelector.create(PublishForumActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.ll_add_quote:
                mChooseDialog.show();
                break;
            case R.id.btn_actionbar_right:
                mForumWv.loadUrl("javascript:submit_event()");
                break;
            default:
                break;
        }
    }

}
