/*
 * Shows a questionnaire in an embedded web view. onCreate reads the exam id, paper id, check flag
 * and circle id from the intent and stops if no user is logged in. initView creates a TBS or a
 * system web view, builds the questionnaire URL from the access token and these values, then
 * configures the view and loads the page. Links load inside the view. A load error shows a toast
 * and posts a delayed message that mHandler turns into a reload of mUrl. onDestroy drops pending
 * retries and destroys the view.
 */
package com.zalmeren.eClass.ui.homework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;

public class QuestionnaireActivity extends BaseActivity implements View.OnClickListener{
    private TbsBridgeWebView mTbsWV;
    private WebView mSysWV;
    /**
     * True when the system WebView is in use. It is set once in initView and decides which of the
     * two view fields the later calls use.
     */
    private boolean mUseFallback = false;
    private static final int NET_ERROR = 1;

    private int mExamId ;
    private int mPaperId;
    private int mCheckFlag;
    private String mCircleId;
    /**
     * Full questionnaire address, including the access token. It is built once, and each retry
     * reloads it.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical_result);

        // Missing int extras default to 0. A missing circleId stays null, and string concatenation
        // writes it into the URL as "null".
        mExamId = getIntent().getIntExtra("examId", 0);
        mPaperId = getIntent().getIntExtra("paperId",0);
        mCheckFlag = getIntent().getIntExtra("checkFlag",0);
        mCircleId = getIntent().getStringExtra("circleId");
        // initView reads the observer flag from mLoginUser, so the screen must close here if no
        // user is logged in.
        if (mLoginUser == null) {
            Log.e("QuestionnaireActivity", "mLoginUser is null, cannot init questionnaire page");
            ToastUtil.showToast(mContext, "登录状态异常，请重新登录后重试");
            finish();
            return;
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending retries are removed so a delayed reload cannot reach a destroyed view.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mTbsWV != null) {
            mTbsWV.destroy();
        }
        if (mSysWV != null) {
            mSysWV.destroy();
        }
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_actionbar_title)).setText(R.string.questionnaire);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        ViewGroup webViewContainer = findViewById(R.id.wv_questionnaire);
        // If TBS should not be used, or its constructor throws, the system WebView is used
        // instead; only one view is ever added to the container.
        mUseFallback = !MyApplication.shouldUseTbs();
        if (!mUseFallback) {
            try {
                mTbsWV = new TbsBridgeWebView(this, null);
                webViewContainer.addView(mTbsWV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                Log.e("QuestionnaireActivity", "TBS WebView unavailable, falling back to system WebView", e);
                mUseFallback = true;
            }
        }
        if (mUseFallback) {
            mSysWV = new WebView(this);
            mSysWV.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            mSysWV.setVerticalScrollBarEnabled(false);
            webViewContainer.addView(mSysWV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }


        // Example: examId 3, paperId 9, checkFlag 0, a non-observer and circleId "c1" give
        // "...?examId=3&access_token=<token>&paperId=9&device=Android&checkFlag=0&observerFlag=0&circleId=c1".
        // None of the values are percent-encoded.
        mUrl = MyApplication.getInstance().getConfig().EXAM_NAIRE + "?examId=" +
                String.valueOf(mExamId) + "&access_token="+ mAccessToken + "&paperId=" + String.valueOf(mPaperId)
                +"&device=Android&checkFlag="+mCheckFlag +"&observerFlag="+(mLoginUser.isObserverFlag()?1:0)
                +"&circleId="+mCircleId;
        // The URL carries the access token, so it is not logged as a whole
        Log.i("ccc","url="+MyApplication.getInstance().getConfig().EXAM_NAIRE+"?examId="+mExamId+"&paperId="+mPaperId);
        // The view is configured before loadUrl, so errors on the first load already trigger the
        // retry.
        setupWebView();
        loadUrl();

    }

    /**
     * Loads mUrl into whichever view initView created.
     */
    private void loadUrl() {
        if (mUseFallback) {
            mSysWV.loadUrl(mUrl);
        } else {
            mTbsWV.loadUrl(mUrl);
        }
    }

    /**
     * Applies single-column layout, no cache, zoom, JavaScript and network images to the view in
     * use, and attaches a chrome client and a page client to it.
     */
    private void setupWebView() {
        if (mUseFallback) {
            android.webkit.WebSettings webSettings = mSysWV.getSettings();
            webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);

            mSysWV.setWebChromeClient(new android.webkit.WebChromeClient());
            mSysWV.setHapticFeedbackEnabled(true);

            mSysWV.setWebViewClient(new android.webkit.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    // Returning false lets the view load each link itself, so the user can move
                    // around inside the questionnaire. mUrl does not change, though, so a retry
                    // after an error goes back to the first page.
                    return false;
                }

                @Override
                public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                    // Unlike the homework screen, every failing address shows the toast and
                    // schedules a reload 3 s later.
                    mHandler.sendEmptyMessageDelayed(NET_ERROR, 3000);
                    ToastUtil.showToast(mContext, "网络错误");
                }
            });
        } else {
            com.tencent.smtt.sdk.WebSettings webSettings = mTbsWV.getSettings();
            webSettings.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);

            mTbsWV.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient());
            mTbsWV.setHapticFeedbackEnabled(true);

            mTbsWV.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                    return false;
                }

                @Override
                public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
                    // Same handling for the TBS view: retry mUrl after 3 s and show the network
                    // error toast.
                    mHandler.sendEmptyMessageDelayed(NET_ERROR, 3000);
                    ToastUtil.showToast(mContext, "网络错误");
                }
            });
        }

    }

    // Reloads the questionnaire after a network error
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NET_ERROR) {
                // The null checks cover a message that arrives after the view was never created or
                // the screen has already closed.
                if (mUseFallback) {
                    if (mSysWV != null) {
                        mSysWV.loadUrl(mUrl);
                    }
                } else if (mTbsWV != null) {
                    mTbsWV.loadUrl(mUrl);
                }
            }
        }
    };


    @Override
    public void onClick(View v) {
        // Only the action bar's back button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:break;
        }
    }
}
