/*
 * Shows a course file fetched from a URL: a PDF in the PDF view or, for type 9, a text file
 * decoded as GBK in a text view. onCreate reads the name, source and type extras, builds the
 * views, rewrites the extension to pdf for types 3 and 4, then calls downLoad. downLoad reuses a
 * cached copy in the downloads pdf folder or starts an object-storage or plain download. Both
 * download paths report through listener methods that only post SUCCESS, FAILED or PROGRESS
 * messages to mHandler, which renders the file or updates the progress panel. An empty file on
 * disk is deleted and fetched again.
 */
package com.zalmeren.eClass.ui.topic;

import opener.FileOpener;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;

import pdflistener.PdfLayerDrawnListener;
import pdflistener.PdfPageChangeListener;
import pdflistener.PdfLoadCompleteListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class PdfActivity extends BaseActivity implements
        PdfLoadCompleteListener, PdfPageChangeListener, PdfLayerDrawnListener, DownloadTaskEx.FileDownloadListener, OssService.OssDownloaderListener {
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int PROGRESS = 3;
    private String url;
    private PDFView pdfView;
    private TextView mProgressTv;
    private TextView mPageTv;
    private TextView mTitle;
    private TextView mShowTxtTv;
    private LinearLayout mProgressLl;
    private LinearLayout mReturnLl;
    private File pdfFile;
    private String mPdfFileFullPath;
    /**
     * Set when a file is on disk and about to be shown; the download button does nothing until it
     * is true.
     */
    private boolean isDownloadSuccess;
    private String downloadUrl;
    private String mFolderName;
    /**
     * The "type" extra: 9 selects text display, 3 and 4 force a .pdf extension, and any other
     * value, including the default 0, is treated as a plain PDF.
     */
    private int mType;

    /**
     * Created during activity construction, so it runs on the main thread; every download callback
     * funnels through it so the views are touched only there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    // Drops any further queued messages of the same kind, so a burst of identical
                    // results is handled once.
                    removeMessages(SUCCESS);
                    if (mType == 9){
                        showTxt(pdfFile);
                    }else {
                        displayFromAssets(pdfFile);
                    }
                    mProgressTv.setText("下载成功");
                    mProgressLl.setVisibility(View.GONE);
                    isDownloadSuccess = true;
                    break;
                case FAILED:
                    removeMessages(FAILED);
                    mProgressLl.setVisibility(View.GONE);
                    ToastUtil.showToast(PdfActivity.this, "资源加载失败，请重试！");
                    break;
                case PROGRESS:
                    removeMessages(PROGRESS);
                    Bundle bundle = msg.getData();
                    String percent = bundle.getString("percent");
                    mProgressTv.setText(percent);
                    mProgressLl.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Every caller passes pdfFile, whose path is mPdfFileFullPath.
     */
    private void displayFromAssets(File file) {

        //有的pdf文件不完整，进行判断
        if (file.length() == 0) {
            Log.i("aaa", "文件损坏");
            file.delete();
            // A zero-length file is treated as a broken download and fetched again with the same
            // source choice as downLoad; when it finishes, the SUCCESS message calls this method
            // again with the fresh file.
            if (downloadUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils.getBucket(downloadUrl), StringUtils.getObjectKey(downloadUrl),
                        mPdfFileFullPath, this);
            } else {
                new DownloadTaskEx(downloadUrl, mPdfFileFullPath, this).start();
            }
            return;
        }

        // Only reached for a non-empty file; the activity itself is passed to three calls of the
        // chain.
        pdfView.fromFile(file)
                .j(this)
                .i(this)
                .h(this)
                .f(true)
                .k(true)
                .g();
    }

    private void downLoad(String url) {
        // Takes the text after the last dot, e.g. "x/a.pdf" gives "pdf". For type 9 any extension
        // passes; otherwise only "pdf" or an empty extension passes. The check is case-sensitive,
        // so "PDF" is refused.
        String type = url.substring(url.lastIndexOf(".") + 1, url.length()
        );
        if (mType != 9 && !TextUtils.isEmpty(type) && !type.equals("pdf")) {
            ToastUtil.showToast(this, "该文件类型不支持打开");
            return;
        }
        // URLs on the object-storage host are kept as they are; any other URL is completed by
        // StringUtils.getFullUrl before use.
        if (url.contains("oss-cn-hangzhou.aliyuncs.com")) {
            downloadUrl = url;
        } else {
            downloadUrl = StringUtils.getFullUrl(url);
        }
        // Cached files are keyed by the last path segment alone, so an earlier download with the
        // same file name is reused without any network call.
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        String downloadPath = AppDirsUtil.getDownloadsDir() + File.separator + "pdf";
        File f = new File(downloadPath);
        if (!f.exists()) {
            // mkdir creates only the last level, so the downloads directory must already exist.
            f.mkdir();
        }
        mPdfFileFullPath = downloadPath + File.separator + fileName;
        pdfFile = new File(mPdfFileFullPath);
        if (pdfFile.exists()) {
            isDownloadSuccess = true;
            if (mType == 9){
                showTxt(pdfFile);
            }else {
                displayFromAssets(pdfFile);
            }
            return;
        }
        // The panel stays up until the handler gets SUCCESS or FAILED.
        mProgressLl.setVisibility(View.VISIBLE);
        if (downloadUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
            OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils.getBucket(downloadUrl), StringUtils.getObjectKey(downloadUrl),
                    mPdfFileFullPath, this);
        } else {
            new DownloadTaskEx(downloadUrl, mPdfFileFullPath, this).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        mFolderName = getIntent().getStringExtra("name");
        url = getIntent().getStringExtra("source");
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 0);
        initView();
        SystemUtil.checkWRITEHintPermission(PdfActivity.this);
        if (!TextUtils.isEmpty(url)) {
            //将扩展名替换为pdf
            StringBuffer sb = new StringBuffer();
            // Replaces the text after the last dot with "pdf": "a/b.doc" splits into "a/b" and
            // "doc" and becomes "a/b.pdf". A URL with no dot has one part, so it becomes just
            // "pdf".
            if (mType == 4 || mType == 3) {
                String[] arr = url.split("\\.");
                for (int i = 0; i < arr.length; i++) {
                    if (i == arr.length - 1) {
                        sb.append("pdf");
                    } else {
                        sb.append(arr[i] + ".");
                    }
                }
                url = sb.toString();
            }
        }
        // Checked again because the rewrite above may have changed url.
        if (!TextUtils.isEmpty(url)) {
            downLoad(url);
        }
    }

    private void initView() {
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button share_btn = (Button) findViewById(R.id.btn_actionbar_right);
        share_btn.setText("下载");
        share_btn.setTextColor(getResources().getColor(R.color.app_default_green));
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the file is ready a tap is ignored; afterwards the full local path is
                // handed to FileOpener.
                if (isDownloadSuccess) {
                    FileOpener fileOpener = new FileOpener(mContext);
                    fileOpener.openFile(mPdfFileFullPath);
                }
            }
        });
        // The button is only made visible here, when a name extra was given.
        if (!TextUtils.isEmpty(mFolderName)) {
            share_btn.setVisibility(View.VISIBLE);
        }
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        if (!TextUtils.isEmpty(mFolderName)) {
            mTitle.setText(mFolderName);
        } else {
            mTitle.setText("教学大纲原文");
        }
        pdfView = (PDFView) findViewById(R.id.pdfView);
        mProgressLl = (LinearLayout) findViewById(R.id.ll_downLoad_progress);
        mProgressTv = (TextView) findViewById(R.id.tv_downLoad_progress);
        mPageTv = (TextView) findViewById(R.id.tv_page);
        mShowTxtTv = (TextView) findViewById(R.id.tv_show_txt);
        // Text mode swaps the two views, so the PDF view stays hidden for the life of the
        // activity.
        if (mType == 9){
            mShowTxtTv.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
        }
    }


    @Override
    public void loadComplete(int nbPages) {
    }

    @Override
    public void onPageChanged(int i, int i1) {
        // The page index is zero-based and the sum is evaluated left to right as integers first:
        // page 0 of 10 shows "1/10".
        mPageTv.setText(i + 1 + "/" + i1);
    }

    @Override
    public void onDownloadProgress(int progress) {
        Log.i("aaa", "progress:" + progress);
        // A zero progress is skipped; 42 is shown as "42 %".
        if (progress == 0) return;
        String sp = progress + " %";
        Message msg = mHandler.obtainMessage(PROGRESS);
        Bundle bundle = new Bundle();
        bundle.putString("percent", sp);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void showTxt(final File file){
        // Also called from the handler, which is already on the main thread, so the read then
        // happens directly there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShowTxtTv.setText(readFileData(file));
            }
        });
    }

    public String readFileData(File file){
        // Same recovery as displayFromAssets: the empty file is removed, a new download starts,
        // and an empty string is shown until SUCCESS arrives.
        if (file.length() == 0) {
            Log.i("aaa", "txt文件损坏");
            file.delete();
            if (downloadUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils.getBucket(downloadUrl), StringUtils.getObjectKey(downloadUrl),
                        mPdfFileFullPath, this);
            } else {
                new DownloadTaskEx(downloadUrl, mPdfFileFullPath, this).start();
            }
            return "";
        }
        //定义一个StringBuffer对象用来保存读入的字符串,用于经常更改通字符串值的情形
        StringBuffer strBuff = new StringBuffer();
        try {
            FileInputStream fileInputStream = new FileInputStream(pdfFile);
            // Bytes are decoded as GBK whatever the file's real encoding.
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream,"GBK");    //注意读取txt文件的编码格式
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            //依次读取文件中的每一行数据
            while ((line = bufferedReader.readLine()) != null) {
                strBuff.append(line);               //将每一行数据读入StringBuffer类型的strBuff
                // Line endings are normalised to "\n", and one is appended after the last line
                // too.
                strBuff.append("\n");                //添加换行符
            }
            bufferedReader.close();
        } catch (Exception e) {
            // On a read error the text read so far is still returned.
            e.printStackTrace();
        }
        return strBuff.toString();
    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Clears pending SUCCESS, FAILED and PROGRESS messages so no view is updated after the
            // activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDownloadSuccess(String fileUrl, String path) {
        // Both success overloads ignore their arguments; the handler reads pdfFile instead.
        Message msg = mHandler.obtainMessage(SUCCESS);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadFailed(String fileUrl, String path) {
        Message msg = mHandler.obtainMessage(FAILED);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadProgress(String fileUrl, int progress) {
        Message msg = mHandler.obtainMessage(PROGRESS);
        Bundle bundle = new Bundle();
        // This path sends the bare number, so 42 shows as "42" without a percent sign.
        bundle.putString("percent", String.valueOf(progress));
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadSuccess(int id, int statusCode, String fileUrl, String filePath, String manualResumeAction) {
        Log.i("aaa", "onDownloadSuccess");
        Message msg = mHandler.obtainMessage(SUCCESS);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadFailed(int id, int errCode, String fileUrl, String filePath, long downloadedBytes) {
        Log.i("aaa", "onDownloadFailed");
        Message msg = mHandler.obtainMessage(FAILED);
        mHandler.sendMessage(msg);
    }

    /**
     * Progress from this overload is ignored, so that source shows no percentage.
     */
    @Override
    public void onDownloadProgress(int id, int statusCode, String fileUrl, long percent) {

    }
}
