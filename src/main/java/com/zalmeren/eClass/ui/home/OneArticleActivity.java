/*
 * Shows one article fetched from the server, either as a single image or as page images in a paged
 * list, and records when the reader finishes it, with an optional uploaded signature. onCreate
 * reads ids from the intent and calls getOneArticle, whose response fills the view, builds the
 * page URLs and may start a countdown that gates the finish button. Finish clicks go to
 * completeOneArticle, either directly or after SignatureDialog uploads a signature image.
 * Downloads run through OssService or SimpleDownloader on other threads, and their callbacks post
 * messages to mHandler so display and file opening happen on the UI thread. Most methods read the
 * shared fields data, downloadUrl, mOtherFileFullPath and otherFile, so those are valid only after
 * a response or a download call has set them.
 */
package com.zalmeren.eClass.ui.home;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.barteksc.pdfviewer.PDFView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ImageViewPagerAdapter;
import com.zalmeren.eClass.adapter.PreviewArticleAdapter;
import com.zalmeren.eClass.bean.OneArticle;
import com.zalmeren.eClass.dialog.SignatureDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.ZZoomImageView;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import pdflistener.PdfLayerDrawnListener;
import pdflistener.PdfLoadCompleteListener;
import pdflistener.PdfPageChangeListener;
import opener.FileOpener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the list refresh, download, upload, PDF and signature callback interfaces itself, so
 * every callback in this activity lands on one of its own methods.
 */
public class OneArticleActivity extends BaseActivity implements XListView.IXListViewListener, SimpleDownloader.SimpleDownloaderListener,
        OssService.OssDownloaderListener, PdfPageChangeListener, PdfLoadCompleteListener, PdfLayerDrawnListener, View.OnClickListener, SignatureDialog.SignatureDialogListener, OssService.OssUploadListener {
    /**
     * Article from the last successful response; it stays null until getOneArticle succeeds, and
     * the handler and click paths read its type, source URL and bucket.
     */
    private OneArticle data;
    private XListView mPcitureLv;
    private PreviewArticleAdapter mArticleAdapter;

    /**
     * Message codes for mHandler; SUCCESS and UPLOAD_SUCCESS, FAILED and UPLOAD_FAILED sit in
     * separate ranges so one switch can tell them apart.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int DOWNLOAD_PDF = 111;
    private static final int PROGRESS = 3;
    private static final int UPLOAD_SUCCESS = 1001;
    private static final int UPLOAD_FAILED = 1002;
    private static final int COUNTDOWN_TIME = 222;
    /**
     * Full list of page image URLs built once from the article's page count; mShowUrls is the part
     * of it the list currently shows.
     */
    private List<String> mUrls = new ArrayList<>();
    private List<String> mShowUrls = new ArrayList<>();
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;
    private TextView mTitleTv;
    private ImageView mCloseIv;
    private ZZoomImageView mShowPcitureIv,mShowInfoIv;
    private RelativeLayout mPdfRl,mShowInfoRl;
    private PDFView pdfView;
    private TextView mPageTv;
    /**
     * Index of the next entry in mUrls that loadDate will copy into mShowUrls; onRefresh resets it
     * to 0.
     */
    private int mPcitureNum = 0;
    private int mPdfCurrentCount = 0;
    private SignatureDialog signatureDialog;
    private int mArtId;
    private int mCircleId;
    private String mArtName;
    private ViewPager mViewPager;
    private ImageViewPagerAdapter mViewPagerAdapter;
    private ZZoomImageView[] mZoomImageViews;

    private TextView mFinishTv;
    /**
     * Non-zero once the article counts as finished, taken from the intent or set to 1 after a
     * successful completion; while it is above 0, finish clicks do nothing.
     */
    private long mViewTime;
    private String mPublishUrl;

    /**
     * Seconds left before finishing is allowed, counted down once per second by COUNTDOWN_TIME
     * messages.
     */
    private int mLimitTime = 0;
    /**
     * Page size for loadDate; for example, 30 pages show as 12, then 24, then all 30 over three
     * loads.
     */
    private static int SHOW_PICTURE_NUM = 12; //每次显示的数目
    private Button mDownloadBtn;
    private LinearLayout bufferLl;
    private TextView mBufferNameTv;
    /**
     * The next three fields hold the last download target; downloadFile and downloadOtherFile set
     * them, and the SUCCESS handler and displayFromAssets read them after the download thread
     * calls back.
     */
    private File otherFile;
    private String downloadUrl;
    private String mOtherFileFullPath;
    /**
     * Created as a field, so it is bound to the thread that builds the activity, the main thread;
     * download and upload callbacks from worker threads therefore reach the views through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // For type 4 the downloaded file goes to displayFromAssets, which may start
                // another download if the file is empty; every other type hides the progress bar
                // and opens the file at mOtherFileFullPath with FileOpener.
                case SUCCESS:
                    removeMessages(SUCCESS);
                    if (data.getType() == 4) {
                        displayFromAssets(otherFile);
                    } else if (data.getType() == 1) {
                        ToastUtil.showToast(OneArticleActivity.this,getResources().getString(R.string.download_finish_open));
                        bufferLl.setVisibility(View.GONE);
                        new FileOpener(OneArticleActivity.this).openFile(mOtherFileFullPath);
                    } else {
                        ToastUtil.showToast(OneArticleActivity.this,getResources().getString(R.string.download_finish_open));
                        bufferLl.setVisibility(View.GONE);
                        new FileOpener(OneArticleActivity.this).openFile(mOtherFileFullPath);
                    }
                    break;
                // Swaps the last dot-separated part of the source URL for pdf, e.g. "dir/a.ppt"
                // splits into "dir/a" and "ppt" and becomes "dir/a.pdf", then goes to downloadFile
                // with the article's bucket.
                case DOWNLOAD_PDF:
                    if (!TextUtils.isEmpty(data.getSourceurl())) {
                        StringBuffer sb = new StringBuffer();
                        String[] sourceUrl = data.getSourceurl().split("\\.");
                        for (int i = 0; i < sourceUrl.length; i++) {
                            if (i == sourceUrl.length - 1) {
                                sb.append("pdf");
                            } else {
                                sb.append(sourceUrl[i] + ".");
                            }
                        }
                        downloadFile(sb.toString(), data.getBucket());
                    }
                    break;
                // Shows a different failure toast for type 4 than for the other types; no state is
                // reset, so the user can start the download again.
                case FAILED:
                    removeMessages(FAILED);
                    if (data.getType() == 4) {
                        ToastUtil.showToast(OneArticleActivity.this, "资源加载失败，请退出再重试！");
                    } else if (data.getType() == 1) {
                        ToastUtil.showToast(OneArticleActivity.this, "下载失败!");
                    } else {
                        ToastUtil.showToast(OneArticleActivity.this, "下载失败!");
                    }
                    break;
                // Builds the signature URL by putting a fixed host prefix before the uploaded
                // object key, then submits completion with it.
                case UPLOAD_SUCCESS:
                    final String objectKey = msg.getData().getString("objectKey");
                    String signurl = "example-source.oss.example/" + objectKey;
                    completeOneArticle(signurl);
                    break;
                case UPLOAD_FAILED:
                    Log.i("aaa", "onFailure");
                    ToastUtil.showToast(OneArticleActivity.this, "签名上传失败,请重新上传!");
                    break;
                // Countdown tick: with mLimitTime 3 the label shows 3, 2 and 1 on successive
                // seconds, then the plain label on a green background once it reaches 0. The value
                // is then decremented to -1 and the rescheduling stops.
                case COUNTDOWN_TIME:
                    if(mLimitTime > 0){
                        mFinishTv.setText("完成(" + mLimitTime + ")秒");
                    }else{
                        mFinishTv.setText("完成");
                        mFinishTv.setBackgroundResource(R.color.app_default_green);
                    }
                    // Decrementing after display and rescheduling only while the value is still 0
                    // or more gives limit + 1 ticks in all; onClick accepts completion once the
                    // value is 0 or less.
                    mLimitTime--;
                    if(mLimitTime >= 0) {
                        mHandler.sendEmptyMessageDelayed(COUNTDOWN_TIME,1000);
                    }
                    break;

            }
        }
    };

    /**
     * The intent extras default to 0 or null when missing, so mViewTime 0 means not yet finished.
     * initView must run before getOneArticle because the response callback writes to the views it
     * finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_article);
        mArtId = getIntent().getIntExtra("artId", 0);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mArtName = getIntent().getStringExtra("name");
        mViewTime = getIntent().getLongExtra("viewTime",0);
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initView();
        getOneArticle();
    }

    /**
     * Requests the article for this circle and article id with the stored access token; all
     * display setup happens in the success branch of the response listener.
     */
    private void getOneArticle() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("artId", String.valueOf(mArtId));
        StringJsonObjectRequest<OneArticle> request
                = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_ONE_ARTICLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(mContext, "资源加载失败，请退出再重试！");
                    }
                },
                new StringJsonObjectRequest.Listener<OneArticle>() {
                    @Override
                    public void onResponse(ObjectResult<OneArticle> result) {
                        // A null result and a failed parse both leave data unusable; only when
                        // success is true and data is non-null does the screen get filled.
                        if (result == null) {
                            ToastUtil.showErrorData(mContext);
                            return;
                        }
                        boolean success = Result.defaultParser(mContext, result, true);
                        data = result.getData();
                        if (success && data != null) {
                            mPublishUrl = data.getPublishurl();
                            // Type 1 shows a single zoomable image; any other type shows the
                            // page-image list built from the publish URL.
                            if (data.getType() == 1) {
                                bufferLl.setVisibility(View.GONE);
                                mShowPcitureIv.setVisibility(View.VISIBLE);
                                // OSS-hosted sources are shown through the CDN path from
                                // StringUtils.getCdnPath; others are shown through getFullUrl.
                                if(data.getSourceurl().contains("oss-cn-hangzhou.aliyuncs.com")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String path = StringUtils.getCdnPath(data.getSourceurl());
                                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, mShowPcitureIv);
                                        }
                                    });
                                }else{
                                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(data.getSourceurl()), mShowPcitureIv);
                                    Log.i("aaa", StringUtils.getFullUrl(data.getSourceurl()));
                                }
                                mDownloadBtn.setVisibility(View.VISIBLE);
                            } else {
                                bufferLl.setVisibility(View.GONE);
                                mPcitureLv.setVisibility(View.VISIBLE);
                                mDownloadBtn.setVisibility(View.VISIBLE);
                                // With page count 0 no URLs are built and loadDate is not called,
                                // so the list stays empty.
                                if (data.getPage() > 0) {
                                    for (int i = 1; i <= data.getPage(); i++) {
                                        if (TextUtils.isEmpty(data.getBucket())) {
                                            // Page URLs keep the publish URL's folder and
                                            // extension and put the page number in place of the
                                            // file name, e.g. "x/doc/file.png" with 2 pages gives
                                            // "x/doc/1.png" and "x/doc/2.png". The publish URL
                                            // needs both a slash and a dot, since substring throws
                                            // on index -1.
                                            mUrls.add(mPublishUrl.substring(0, mPublishUrl.lastIndexOf("/")) +
                                                    File.separator + i
                                                    + mPublishUrl.substring(mPublishUrl.lastIndexOf(".")));
                                        }else{
                                            // Same pattern as above, with the bucket string put in
                                            // front of the whole path.
                                            mUrls.add(data.getBucket() + mPublishUrl.substring(0, mPublishUrl.lastIndexOf("/")) +
                                                    File.separator + i
                                                    + mPublishUrl.substring(mPublishUrl.lastIndexOf(".")));
                                        }
                                    }
                                    loadDate();
                                }
                            }
                            // An article already finished, per the intent, skips the countdown and
                            // shows the finished state at once.
                            if(mViewTime > 0){
                                mFinishTv.setText("已完成");
                                mFinishTv.setBackgroundResource(R.color.app_default_green);
                            }else{
                                // Without a positive limit time, finishing is allowed right away;
                                // otherwise the first tick is sent with no delay.
                                if(data.getLimitTime() > 0){
                                    mLimitTime = data.getLimitTime();
                                    mHandler.sendEmptyMessage(COUNTDOWN_TIME);
                                }else {
                                    mFinishTv.setText("完成");
                                    mFinishTv.setBackgroundResource(R.color.app_default_green);
                                }
                            }
                        }
                    }
                }, OneArticle.class, params);
        addDefaultRequest(request);
    }


    /**
     * Looks up every view and wires the click handlers; the fields found here are used by the
     * response, handler and click code later.
     */
    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mDownloadBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mDownloadBtn.setTextColor(getResources().getColor(R.color.green_color_2b));
        mDownloadBtn.setText("下载");

        mDownloadBtn.setOnClickListener(this);
        bufferLl = (LinearLayout) findViewById(R.id.ll_downLoad_progress);
        mBufferNameTv = (TextView) findViewById(R.id.tv_downLoad_progress);

        if (!TextUtils.isEmpty(mArtName)) {
            mTitleTv.setText(mArtName);
        }

        mPcitureLv = (XListView) findViewById(R.id.lv_show_picture);
        mArticleAdapter = new PreviewArticleAdapter(mContext, mShowUrls);
        mPcitureLv.setAdapter(mArticleAdapter);
        // Pull-to-load-more calls onLoadMore on this activity, which appends the next batch
        // through loadDate.
        mPcitureLv.setPullLoadEnable(true);
        mPcitureLv.setXListViewListener(this);

        mPcitureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List rows are offset by one from mShowUrls, so position 0 is ignored and
                // position p opens pager page p - 1.
                if (position == 0) {
                    return;
                }
                mShowInfoRl.setVisibility(View.VISIBLE);
                int viewpagerNum = mShowUrls.size();
                mZoomImageViews = new ZZoomImageView[viewpagerNum];

                // A new image view is built for every URL loaded so far on each tap, so the pager
                // covers exactly the pages shown in the list at that moment.
                for (int i = 0; i < viewpagerNum; i++) {
                    ZZoomImageView imageView = new ZZoomImageView(mContext);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(mShowUrls.get(i)), imageView);
                    mZoomImageViews[i] = imageView;
                }

                mViewPagerAdapter = new ImageViewPagerAdapter(mContext, mZoomImageViews);
                mViewPager.setAdapter(mViewPagerAdapter);
                mViewPager.setCurrentItem(position - 1, false);
            }
        });

        mShowInfoRl = (RelativeLayout) findViewById(R.id.rl_show_info);
        mViewPager = (ViewPager) findViewById(R.id.vp_picture);
        mCloseIv = (ImageView) findViewById(R.id.iv_close_picture);
        mCloseIv.setOnClickListener(this);
        mShowPcitureIv = (ZZoomImageView) findViewById(R.id.iv_show_image);


        mPdfRl = (RelativeLayout) findViewById(R.id.rl_pdf);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        mPageTv = (TextView) findViewById(R.id.tv_page);

        mFinishTv = (TextView) findViewById(R.id.tv_finish_read);
        mFinishTv.setOnClickListener(this);
    }

    /**
     * Copies at most SHOW_PICTURE_NUM more URLs from mUrls into mShowUrls, starting at
     * mPcitureNum, and never goes past the end of mUrls.
     */
    private void loadDate() {
        for (int i = 0; i < SHOW_PICTURE_NUM; i++) {
            if (mPcitureNum < mUrls.size()) {
                mShowUrls.add(mUrls.get(mPcitureNum));
                mPcitureNum += 1;
            }
        }
        // The footer text tells whether more pages are left to load, judged by whether the cursor
        // reached the end of mUrls.
        if (mPcitureNum < mUrls.size()) {
            mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
        } else {
            mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
        }
        mArticleAdapter.notifyDataSetChanged();
    }

    /**
     * Ends both the refresh and load-more indicators. It shows the previously saved refresh time,
     * or now on first use, then saves now for next time.
     */
    private void onLoad() {
        mPcitureLv.stopRefresh();
        mPcitureLv.stopLoadMore();
        String value = SPUtils.get("cloud_courseware_preview_update_time", "");
        if (value == null || value.isEmpty()) {
            mPcitureLv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mPcitureLv.setRefreshTime(value);
        }
        SPUtils.put("cloud_courseware_preview_update_time", mDateFormat.format(new Date()));
    }


    /**
     * Called when a PDF finishes loading; resets the page counter so the label starts at 1 of
     * nbPages.
     */
    @Override
    public void loadComplete(int nbPages) {
        mPdfCurrentCount = 1;
        mPageTv.setText("1/" + nbPages);
    }

    /**
     * A back press with the full-screen pager open only hides the pager, and the early return
     * keeps the activity open.
     */
    @Override
    public void onBackPressed() {
        if (mShowInfoRl.getVisibility() == View.VISIBLE) {
            mShowInfoRl.setVisibility(View.GONE);
            return;
        } else {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Handles the title bar back button, the pager close icon, the finish label and the download
     * button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                if (mShowInfoRl.getVisibility() == View.VISIBLE) {
                    mShowInfoRl.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.iv_close_picture:
                mShowInfoRl.setVisibility(View.GONE);
                break;
            // Finishing needs the article loaded and the countdown at 0 or less; a positive sign
            // flag opens SignatureDialog, whose upload later calls completeOneArticle with the
            // signature URL.
            case R.id.tv_finish_read:
                if(mViewTime > 0){
                    return;
                }
                if (mLimitTime <= 0 && data != null) {
                    if (data.getSign() > 0) {
                        signatureDialog = new SignatureDialog(OneArticleActivity.this);
                        signatureDialog.setSignatureDialogListener(this);
                        signatureDialog.show();

                    } else {
                        completeOneArticle(null);
                    }
                }
                break;
            // The cached-file check only applies to type 4 with a known local path; all other
            // cases, including type 4 with no path yet, download through downloadOtherFile.
            case R.id.btn_actionbar_right:

                if(data.getType() == 4 && mOtherFileFullPath != null){
                    ToastUtil.showToast(this,getResources().getString(R.string.download_finish_open));
                    new FileOpener(this).openFile(mOtherFileFullPath);
                }else if(data.getType() == 1){
                    if(data != null){
                        downloadOtherFile(data.getSourceurl(), data.getBucket());
                    }
                }else{//其它
                    if(data != null){
                        downloadOtherFile(data.getSourceurl(), data.getBucket());
                    }
                }
                break;
        }
    }

    /**
     * Reports the article as finished, adding signurl only when it is non-empty, so a null
     * argument sends a plain completion with no signature.
     */
    private void completeOneArticle(final String signurl) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("artId", String.valueOf(mArtId));
        // The signature dialog is dismissed only on success, so after a failure the user can sign
        // again in the same dialog.
        if (!TextUtils.isEmpty(signurl)) {
            params.put("signurl", signurl);
        }

        StringJsonObjectRequest<Integer> request
                = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().COMPLETE_ONE_ARTICLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(mContext, "提交失败，请重新点击！");
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                boolean success = Result.defaultParser(mContext, result, true);
                Integer data = result.getData();
                if (success && data != null) {
                    if (!TextUtils.isEmpty(signurl)) {
                        signatureDialog.dismiss();
                    }
                    mFinishTv.setText("已完成");
                    // Setting mViewTime to 1 makes any later finish click return early.
                    mViewTime = 1;
                } else {
                    if (!TextUtils.isEmpty(signurl)) {
                        ToastUtil.showToast(mContext, "图片上传失败，请重新签名！");
                    } else {
                        ToastUtil.showToast(mContext, "提交失败，请重新点击！");
                    }
                }
            }
        }, Integer.class, params);

        addDefaultRequest(request);
    }

    /**
     * 加载本地PDF文件到PDFView控件
     */
    private void displayFromAssets(File file) {

        // A zero-length file is deleted and downloaded again from downloadUrl through the same OSS
        // or HTTP route; the next SUCCESS message comes back here to try displaying it again.
        if(file.length()==0){//文件加载失败，重新下载
            Log.i("aaa","文件损坏");
            file.delete();

            if (downloadUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils.getBucket(downloadUrl),
                        StringUtils.getObjectKey(downloadUrl), mOtherFileFullPath, this);
            } else {
                SimpleDownloader downloader = new SimpleDownloader(downloadUrl, mOtherFileFullPath, this);
                downloader.start();
            }
            return;
        }

        // With a non-empty file, hides the progress bar and shows the PDF layout; this activity is
        // passed into the PDFView builder chain as its listener.
        mDownloadBtn.setVisibility(View.VISIBLE);
        bufferLl.setVisibility(View.GONE);
        mPdfRl.setVisibility(View.VISIBLE);
        pdfView.fromFile(file).j(this).i(this).h(this).k(true).f(true).g();
    }

    /**
     * Works only with pdf URLs: derives the remote URL and the local name, reuses a cached copy if
     * one exists, and otherwise starts an OSS or HTTP download whose callback posts SUCCESS or
     * FAILED.
     */
    private void downloadFile(String downUrl,String bucket){
        String fileType = downUrl.substring(downUrl.lastIndexOf(".") + 1,downUrl.length());

        // The extension is the text after the last dot; an empty extension is let through, and any
        // other non-pdf type stops here with a toast.
        if(!TextUtils.isEmpty(fileType) && !fileType.equals("pdf")){
            ToastUtil.showToast(this,"该文件类型不支持打开");
            return;
        }

        String fileName;
        // With a bucket, the remote URL is bucket plus path and the local name comes from the
        // path; without one, both come from the full URL built by getFullUrl.
        if(!TextUtils.isEmpty(bucket)) {
            downloadUrl = bucket + downUrl;
            fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
        }else{
            downloadUrl = StringUtils.getFullUrl(downUrl);
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        }
        String rootPath = AppDirsUtil.getCloudFileSourceDir();
        rootPath += File.separator + "otherfile";
        File filesDir = new File(rootPath);
        if (!filesDir.exists()) {
            //文件夹不存在，就创建它
            filesDir.mkdir();
        }
        // Every download shares one folder, so two sources with the same last path segment map to
        // the same local file.
        mOtherFileFullPath = rootPath + File.separator + fileName;
        otherFile = new File(mOtherFileFullPath);
        // An existing local file skips the network and is displayed at once, and displayFromAssets
        // still re-downloads it if it is empty.
        if (otherFile.exists()) {
            displayFromAssets(otherFile);
            return;
        }

        // OSS-hosted URLs are split into bucket and object key for OssService; all other URLs use
        // the plain SimpleDownloader.
        if (downloadUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
            OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils.getBucket(downloadUrl),
                    StringUtils.getObjectKey(downloadUrl), mOtherFileFullPath, this);
        } else {
            SimpleDownloader downloader = new SimpleDownloader(downloadUrl, mOtherFileFullPath, this);
            downloader.start();
        }
    }

    /**
     * Like downloadFile but with no extension check. A cached file is opened at once with
     * FileOpener, and a new download shows the progress bar until the SUCCESS or FAILED message.
     */
    private void downloadOtherFile(String downUrl, String bucket) {
        downloadUrl = StringUtils.getFullUrl(downUrl);
        String fileName;
        if (!TextUtils.isEmpty(bucket)) {
            downloadUrl = bucket + downUrl;
            fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
        } else {
            downloadUrl = StringUtils.getFullUrl(downUrl);
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        }
        String rootPath = AppDirsUtil.getCloudFileSourceDir();
        rootPath += File.separator + "otherfile";
        File filesDir = new File(rootPath);
        if (!filesDir.exists()) {
            //文件夹不存在，就创建它
            filesDir.mkdir();
        }
        mOtherFileFullPath = rootPath + File.separator + fileName;
        otherFile = new File(mOtherFileFullPath);
        // The return here keeps a cached file from being downloaded again.
        if (otherFile.exists()) {
            ToastUtil.showToast(this,getResources().getString(R.string.download_finish_open));
            new FileOpener(this).openFile(mOtherFileFullPath);
            return;
        }else{
            mBufferNameTv.setText(getResources().getString(R.string.being_download));
            bufferLl.setVisibility(View.VISIBLE);
        }

        // Both downloaders call back onDownloadSuccess or onDownloadFailed on this activity, which
        // forward to mHandler.
        if (downloadUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
            OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils.getBucket(downloadUrl),
                    StringUtils.getObjectKey(downloadUrl), mOtherFileFullPath, this);
        } else {
            SimpleDownloader downloader = new SimpleDownloader(downloadUrl, mOtherFileFullPath, this);
            downloader.start();
        }
    }

    /**
     * Waits one second on mLoadHandler, then appends the next batch and resets the list
     * indicators.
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
     * Rewinds the cursor and clears the shown pages, so the list starts again with the first
     * SHOW_PICTURE_NUM pages.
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
     * page is zero-based here, so page 0 of 10 shows as "1/10".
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
     * Removing every pending message stops the countdown ticks and any queued download or upload
     * results from touching views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * May run on a download thread, so it only posts SUCCESS and leaves all view work to mHandler.
     */
    @Override
    public void onDownloadSuccess(String objectKey, String localFullPath) {
        Log.i("aaa","onDownloadSuccess");
        Message message = mHandler.obtainMessage(SUCCESS);
        mHandler.sendMessage(message);
    }

    @Override
    public void onDownloadFailed(String objectKey, String localFullPath) {
        Log.i("aaa","onDownloadFailed");
        Message message = mHandler.obtainMessage(FAILED);
        mHandler.sendMessage(message);
    }

    /**
     * A progress value of 0 is dropped; other values are posted as PROGRESS with the percentage in
     * the message bundle.
     */
    @Override
    public void onDownloadProgress(String objectKey, int progress) {
        Log.i("aaa","progress:" + progress);
        if(progress == 0)  return;
        Message message = mHandler.obtainMessage(PROGRESS);
        Bundle bundle = new Bundle();
        bundle.putInt("progress",progress);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Uploads the signature image at path to a fixed bucket under an object key built from the
     * path and the logged-in user's id; the result comes back through onUploadSuccess or
     * onUploadFailed.
     */
    @Override
    public void onSubmitClick(String path) {
        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(),"example-source", StringUtils.getUploadObjectKey(path,mLoginUser.getUserId()),
                path, this);
    }

    /**
     * Passes the object key through the message bundle so the UPLOAD_SUCCESS case can build the
     * signature URL on the UI thread.
     */
    @Override
    public void onUploadSuccess(String objectKey, String url, long expiration) {
        Message message = mHandler.obtainMessage(UPLOAD_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("objectKey", objectKey);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void onUploadProgress(String objectKey, int progress) {

    }

    /**
     * Shows the re-sign toast directly; the signature dialog is left open so the user can submit
     * again.
     */
    @Override
    public void onUploadFailed(String objectKey) {
        ToastUtil.showToast(mContext, "图片上传失败，请重新签名！");
    }
}
