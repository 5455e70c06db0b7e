/*
 * Lists a lecture's attachments in a bottom dialog and opens one when tapped, downloading it first
 * if it is not already on disk. onCreate builds a per-live download directory and, for a non-empty
 * list, sizes the list and wires taps. A tap either opens the cached file at once or fetches it,
 * from OSS when the entry has a bucket and otherwise over HTTP through MyOkHttp.
 * mClickFileFullPath records the latest tap so that only its download hides the buffering prompt,
 * OSS results reach the UI through mHandler, and dismiss drops pending handler messages.
 */
package com.zalmeren.eClass.dialog;

import opener.FileOpener;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.EnclosureAdapter;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.myokhttp.MyOkHttp;
import com.zalmeren.eClass.myokhttp.response.DownloadResponseHandler;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;

import java.io.File;
import java.util.List;

public class LectureEnclosureDialog extends Dialog implements View.OnTouchListener {
    private static final int DOWNLOAD_PROGRESS = 1003;
    private List<LectureSource> mEnclosureList;
    private ListView mEnclosureLv;
    private LinearLayout mBufferingLl;
    private EnclosureAdapter<LectureSource> mEnclosureAdapter;
    /**
     * Starts empty and is overwritten on every tap, and download callbacks compare their own path
     * with it to tell whether they belong to the newest tap.
     */
    private String mClickFileFullPath = "";
    private String mFileSavePath;
    private String mCurLiveId;
    private lectureEnclosureDialogListener mListener;

    private LinearLayout.LayoutParams sp_params;
    private Context mContext;


    /**
     * These are the what codes for mHandler, and a DOWNLOAD_SUCCESS message carries the target
     * path as its obj.
     */
    private static final int DOWNLOAD_SUCCESS = 1001;
    private static final int DOWNLOAD_FAILED = 1002;

    public LectureEnclosureDialog(Context context, List<LectureSource > enclosureList, String curLiveId) {
        super(context, R.style.transparent_dialog);
        mContext = context;
        mEnclosureList = enclosureList;
        mCurLiveId = curLiveId;
    }

    private void initView() {
        mEnclosureLv = (ListView) findViewById(R.id.lv_enclosures);
        // The list height is capped at four 58dp rows: six entries give 4 × 58 = 232dp and the
        // rest scroll, while three give 174dp. An empty list never reaches this point because
        // onCreate dismisses first.
        sp_params = (LinearLayout.LayoutParams) mEnclosureLv.getLayoutParams();
        sp_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (mEnclosureList.size() > 4){
            sp_params.height = DisplayUtil.dip2px(mContext, 58) * 4;
        }else {
            sp_params.height = DisplayUtil.dip2px(mContext, 58) * mEnclosureList.size();
        }
        mEnclosureLv.setLayoutParams(sp_params);

        mEnclosureAdapter = new EnclosureAdapter<LectureSource>(mContext, mEnclosureList);
        mEnclosureLv.setAdapter(mEnclosureAdapter);

        mBufferingLl = (LinearLayout) findViewById(R.id.ll_buffering_prompt);
        mBufferingLl.setVisibility(View.GONE);
        // The window is made full screen in show, so touches on this root layout go through
        // onTouch and act as the tap-outside close.
        findViewById(R.id.rl_enclosure_whole).setOnTouchListener(this);
    }

    private void setListener() {
        mEnclosureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The local name is derived from name, postfix and source URL, so the same
                // attachment maps to the same path on every tap and a finished download is reused.
                String fileName = StringUtils.getFileName(mEnclosureList.get(position).getName(),
                        mEnclosureList.get(position).getPostfix(),mEnclosureList.get(position).getSourceurl());
                // This holds only the latest tap. Each completion opens its own download's path.
                final String clickPath = mFileSavePath + File.separator + fileName;
                mClickFileFullPath = clickPath;
                File file = new File(mClickFileFullPath);
                if (!file.exists()) {
                    // The directory is recreated if it was removed after onCreate, and the mkdirs
                    // result is only logged.
                    if (!new File(mFileSavePath).exists()){
                        Log.e("mjn"+new File(mFileSavePath).mkdirs(),mFileSavePath);
                    }
                    mBufferingLl.setVisibility(View.VISIBLE);
                    // A non-empty bucket selects the OSS download, and otherwise the source URL is
                    // fetched over HTTP.
                    if (!TextUtils.isEmpty(mEnclosureList.get(position).getBucket())){
                        String objectKey;
                        // When the source URL already names the OSS host, the key is parsed from
                        // the URL. Otherwise the key is the bucket text after its first slash plus
                        // the URL: bucket "b/dir/" with URL "f.pdf" gives "dir/f.pdf". A bucket
                        // with no slash yields indexOf -1 and so uses the whole bucket.
                        if (mEnclosureList.get(position).getSourceurl().contains("oss-cn-hangzhou.aliyuncs.com")){
                            objectKey = StringUtils.getObjectKey(mEnclosureList.get(position).getSourceurl());
                        }else {
                            objectKey = mEnclosureList.get(position).getBucket().
                                    substring(mEnclosureList.get(position).getBucket().indexOf("/") + 1) + mEnclosureList.get(position).
                                    getSourceurl();
                        }
                        OssService.asyncGetFile(MyApplication.getInstance().getOss(),
                                StringUtils.getBucket(mEnclosureList.get(position).getBucket()),
                                objectKey,
                                mClickFileFullPath, new OssService.OssDownloaderListener() {
                            @Override
                            public void onDownloadSuccess(String url, String fileName) {
                                // The path travels in the message rather than through
                                // mClickFileFullPath, so the handler opens the file this download
                                // wrote even if another entry was tapped meanwhile.
                                Message message = mHandler.obtainMessage(DOWNLOAD_SUCCESS, clickPath);
                                mHandler.sendMessage(message);
                                if (mListener != null){
                                    mListener.onDownloadSuccess(mEnclosureList.get(position).getId());
                                }
                            }

                            @Override
                            public void onDownloadFailed(String url, String error) {
                                // A failure is also routed through the handler, which hides the
                                // prompt and shows a toast.
                                Message message = mHandler.obtainMessage(DOWNLOAD_FAILED);
                                mHandler.sendMessage(message);
                            }

                            @Override
                            public void onDownloadProgress(String url, int progress) {
                            }
                        });
                    }else {
                        String url = StringUtils.getFullUrl(mEnclosureList.get(position).getSourceurl());
                        Log.e("mjndownload", url);
                        String mEnclosureSaveDir = mFileSavePath;
                        // Here the target is given as a directory plus a file name, which together
                        // equal clickPath.
                        MyOkHttp.get().download(url, mEnclosureSaveDir, fileName, new DownloadResponseHandler() {
                            private boolean mFailed;

                            @Override
                            public void onFinish(File downloadFile) {
                                Log.e("mjnEnclosure","finish");
                                if (mContext == null || TextUtils.isEmpty(mClickFileFullPath)) {
                                    return;
                                }
                                if (mListener != null){
                                    mListener.onDownloadSuccess(mEnclosureList.get(position).getId());
                                }
                                if (!mFailed && new File(clickPath).exists()) {
                                    FileOpener mOpenFile = new FileOpener(mContext);
                                    mOpenFile.openFile(clickPath);
                                }
                                // Only the newest tap's download hides the prompt, so an older
                                // download that finishes does not hide the prompt of one still
                                // running.
                                if (clickPath.equals(mClickFileFullPath)) {
                                    mBufferingLl.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onProgress(long currentBytes, long totalBytes) {
                            }

                            @Override
                            public void onFailure(String error_msg) {
                                Log.e("mjnEnclosure","fail");
                                // A later completion of this download skips opening the file.
                                mFailed = true;
                                mBufferingLl.setVisibility(View.GONE);
                                ToastUtil.showToast(mContext,mContext.getString(R.string.enclosure_download_fail));
                            }
                        });
                    }
                } else {
                    // A file already on disk opens at once, with no download and no listener call.
                    mBufferingLl.setVisibility(View.GONE);
                    FileOpener mOpenFile = new FileOpener(mContext);
                    mOpenFile.openFile(mClickFileFullPath);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enclosure);
        setCanceledOnTouchOutside(true);
        //文件下载位置
        mFileSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "enclosure" + File.separator + mCurLiveId;
        // Each live id gets its own subfolder, so same-named files from different lives do not
        // collide. onCreate runs before any tap, so mFileSavePath is always set when the click
        // handler reads it.
        if (!new File(mFileSavePath).exists()) {
            new File(mFileSavePath).mkdirs();
        }

        // A null or empty list closes the dialog at once and leaves the list unsized and its taps
        // unwired.
        if (mEnclosureList == null || mEnclosureList.size() <= 0) {
            dismiss();
        } else {
            initView();
            setListener();
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.rl_enclosure_whole) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               dismiss();
            }
        }
        // Returning false leaves the touch unconsumed, so other handling of the same event still
        // proceeds after the dismiss.
        return false;
    }
    public void setLectureEnclosureDialogListener(lectureEnclosureDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // The params are applied after super.show so they override the style's window size, and
        // zero decor padding lets the content reach the screen edges.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    public interface lectureEnclosureDialogListener {
        void onDownloadSuccess(int id);
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * dialog, so OSS results are handled on that thread whichever thread the downloader calls back
     * on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    String path = (String) msg.obj;
                    if (mContext == null || TextUtils.isEmpty(path)) {
                        return;
                    }
                    if (new File(path).exists()) {
                        FileOpener mOpenFile = new FileOpener(mContext);
                        mOpenFile.openFile(path);
                    }
                    // As in the HTTP path, only the newest tap's completion clears the buffering
                    // prompt.
                    if (path.equals(mClickFileFullPath)) {
                        mBufferingLl.setVisibility(View.GONE);
                    }
                    break;
                case DOWNLOAD_FAILED:
                    mBufferingLl.setVisibility(View.GONE);
                    ToastUtil.showToast(mContext,mContext.getString(R.string.enclosure_download_fail));
                    break;
                default:
                    break;
            }
        }
    };
}
