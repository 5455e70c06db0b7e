/*
 * Shows an exam pool page in a WebView and handles the payment links the page navigates to, with
 * share and save actions in the action bar. onCreate reads exam, paper, state and share details
 * from the intent extras. initView builds the page URL, sets up the WebView, and chooses between a
 * single share button and a more-operations menu. The WebViewClient adds a Referer header when
 * loading tenpay URLs, sends the weixin pay scheme to an external app, and first offers every
 * other URL to the Alipay PayTask interceptor. The menu callbacks either share the paper through
 * WxShareWindow or save a screenshot of the WebView to the gallery.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.WxShareWindow;
import com.zalmeren.eClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.eClass.util.BitmapUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import o0.a_2;

public class OneExamPoolActivity extends BaseActivity implements View.OnClickListener,
        SearchChoosePopupWindow.SearchChoosePopupWindowListener {

    private long mExamId;
    private long mPaperId;
    private String mExamPoolName;
    /**
     * Milliseconds since the epoch; it is formatted as a date only when sharing.
     */
    private long mEndTime;
    private TextView mExamPoolTitleTv;
    private WebView mExamPoolWv;
    private TextView mShareTv;
    private SearchChoosePopupWindow mMoreOperatePopupWindow;
    private LinearLayout mOperateMoreLl;
    private ImageView mShareIv;
    /**
     * mState chooses report mode and which share control is visible; mGoodFlag and mSubmitNum are
     * only passed on to the share window.
     */
    private int mState, mGoodFlag, mSubmitNum;
    private WxShareWindow mWxShareWindow;
    private ProgressBar mLoadExamPb;
    private String mCircleId;
    /**
     * Redirect URL from the pay interceptor; the pay callback sets it, and the UI thread converts
     * and loads it.
     */
    private String mUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before any WebView is created so the page is drawn in full, letting a
        // screenshot of the WebView include content outside the visible area.
        WebView.enableSlowWholeDocumentDraw();
        setContentView(R.layout.activity_one_exam_pool);
        // A missing id or time extra becomes 0, and a missing name or circle id becomes null.
        mExamId = getIntent().getLongExtra("examId", 0);
        mPaperId = getIntent().getLongExtra("paperId", 0);
        mExamPoolName = getIntent().getStringExtra("examPoolName");
        mEndTime = getIntent().getLongExtra("endTime", 0);
        mState = getIntent().getIntExtra("state", 0);
        mGoodFlag = getIntent().getIntExtra("goodFlag", 0);
        mSubmitNum = getIntent().getIntExtra("submitNum", 0);
        mCircleId = getIntent().getStringExtra("circleId");
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache, stops any load in progress and then destroys the WebView, so the page
        // holds no resources after the activity ends.
        mExamPoolWv.clearCache(true);
        mExamPoolWv.destroyDrawingCache();
        mExamPoolWv.stopLoading();
        mExamPoolWv.destroy();
    }

    private void initView() {
        mExamPoolTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mExamPoolTitleTv.setText(mExamPoolName);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mOperateMoreLl = (LinearLayout) findViewById(R.id.lv_img_share_right);
        mOperateMoreLl.setOnClickListener(this);
        mShareIv = (ImageView) findViewById(R.id.iv_actionbar_right);
        mShareIv.setBackgroundResource(R.drawable.record_more);
        mShareIv.setVisibility(View.VISIBLE);
        mMoreOperatePopupWindow = new SearchChoosePopupWindow(this, this);
        mMoreOperatePopupWindow.changeTopView();
        mMoreOperatePopupWindow.setUpContent("分享");
        mMoreOperatePopupWindow.setDownContent("保存");
        mShareTv = (TextView) findViewById(R.id.tv_submit_apply);
        mShareTv.setText("分享");
        mShareTv.setOnClickListener(this);
        // Only a generated report gets the more menu with share and save; every other state shows
        // the single share button.
        if (mState != Constants.EXAM_POOL_STATE_GENERATED) {
            mOperateMoreLl.setVisibility(View.GONE);
            mShareTv.setVisibility(View.VISIBLE);
        }
        mLoadExamPb = (ProgressBar) findViewById(R.id.pb_exam_pool);
        mExamPoolWv = (WebView) findViewById(R.id.wv_exam_pool_content);
        // The token and ids go in the query string; observerFlag is 1 for an observer login and 0
        // otherwise.
        String url = MyApplication.getInstance().getConfig().EXAM_POOL_URL + "?examId=" + String.valueOf(mExamId)
                + "&access_token=" + mAccessToken + "&paperId=" + String.valueOf(mPaperId)
                + "&device=Android&observerFlag=" + (mLoginUser.isObserverFlag() ? 1 : 0);
        // state 3 shows the report page
        if (mState == Constants.EXAM_POOL_STATE_GENERATED) url += "&getReport=1";
        mExamPoolWv.loadUrl(url);
        WebSettings settings = mExamPoolWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The page is never served from cache, so each visit fetches the current exam or report.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        mExamPoolWv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                Log.e("mjn", url);
                // Tenpay pages are loaded again in this WebView with an added Referer header.
                if (url.contains("wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "http://referer.example");
                    view.loadUrl(url, extraHeaders);
                } else if (url.contains("weixin://wap/pay")) {
                    // The weixin pay scheme is handed to whatever app handles it; when no app
                    // does, a toast asks the user to install the latest version.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showToast(OneExamPoolActivity.this, "请安装最新版微信");
                    }
                } else {
                    // Moving to a user report page switches the action bar to the more menu, the
                    // same layout a generated-state launch starts with.
                    if (url.contains("userReport")) {
                        mOperateMoreLl.setVisibility(View.VISIBLE);
                        mShareTv.setVisibility(View.GONE);
                    }
                    final PayTask task = new PayTask(OneExamPoolActivity.this);
                    // payInterceptorWithUrl reports whether the Alipay SDK took the URL. If it
                    // did, the callback may return a URL, which is loaded on the UI thread because
                    // WebView calls must run there.
                    boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final a_2 result) {
                            mUrl = result.a();
                            if (!TextUtils.isEmpty(mUrl)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mUrl = StringUtils.toUtf8(mUrl);
                                        Log.e("mjnAliUrl", mUrl);
                                        view.loadUrl(mUrl);
                                    }
                                });
                            }
                        }
                    });
                    // URLs the SDK did not take are loaded in this WebView.
                    if (!isIntercepted) {
                        view.loadUrl(url);
                    }
                }
                // Returning true tells the WebView the app handles every navigation, so each
                // branch above must load the URL itself.
                return true;
            }
        });
        mExamPoolWv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the bar; any lower value shows it and moves it to that
                // percentage.
                if (newProgress == 100) {
                    mLoadExamPb.setVisibility(View.GONE);
                } else {
                    mLoadExamPb.setVisibility(View.VISIBLE);
                    mLoadExamPb.setProgress(newProgress);
                }
            }
        });
    }

    private void showWxShareWindow(View v) {
        // The share window is created on first use and reused afterwards; only its content is
        // reset on each call.
        if (mWxShareWindow == null) {
            mWxShareWindow = new WxShareWindow(this, this);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // The end time is shown as a date only, in a year-month-day pattern.
        String endTime = sdf.format(new Date(mEndTime));
        mWxShareWindow.setShareExamPaper(mPaperId, mExamPoolName, mSubmitNum, mGoodFlag, endTime, mCircleId);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onLectureSearchClicked() {
        showWxShareWindow(mExamPoolWv);
    }

    @Override
    public void onCircleSearchClicked() {
        // A screenshot of the whole WebView; a null result ends the save with a failure toast.
        Bitmap bitmap = BitmapUtil.viewShot(mExamPoolWv);
        if (bitmap == null) {
            ToastUtil.showToast(this, "保存失败");
            return;
        }
        // The current millisecond time in the file name, as in report-<millis>.jpg, gives each
        // save its own file.
        boolean saveResult = BitmapUtil.saveBitmapToGallery(this, bitmap, "zalmeren", "report-" + System.currentTimeMillis() +
                ".jpg");
        if (saveResult) {
            ToastUtil.showToast(this, "保存成功");
        } else {
            ToastUtil.showToast(this, "保存失败");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_submit_apply:
                showWxShareWindow(v);
                break;
            case R.id.lv_img_share_right:
                mMoreOperatePopupWindow.showHideWindow(mOperateMoreLl);
                break;
        }
    }
}
