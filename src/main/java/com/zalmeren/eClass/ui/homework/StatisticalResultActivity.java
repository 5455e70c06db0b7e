/*
 * Shows the statistics for a questionnaire in a web view and lets the page handle going back
 * through its own pages. initView creates a TBS or a system web view, applies the same settings as
 * the other homework screens, and loads the statistics address with examIds and paperId taken from
 * the intent. The action bar's back button and the system back key both go through changePage.
 * changePage asks the page for its current page through getPage(), then either closes the screen
 * or sends the page back to page 1.
 */
package com.zalmeren.eClass.ui.homework;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

public class StatisticalResultActivity extends BaseActivity implements View.OnClickListener{
    private TbsBridgeWebView mTbsWV;
    private WebView mSysWV;
    private boolean mUseFallback = false;
    private int mPaperId ;
    /**
     * Read as a string extra and passed as examIds exactly as given; if the extra is missing,
     * concatenation writes "null" into the URL.
     */
    private String mExamId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical_result);

        mExamId = getIntent().getStringExtra("examId");
        mPaperId = getIntent().getIntExtra("paperId",0);
        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_actionbar_title)).setText(R.string.statistical_result);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        ViewGroup webViewContainer = findViewById(R.id.wv_questionnaire);
        // Either TBS is not wanted or its constructor throws, and the system WebView is used in
        // its place; only one view is ever added.
        mUseFallback = !MyApplication.shouldUseTbs();
        if (!mUseFallback) {
            try {
                mTbsWV = new TbsBridgeWebView(this, null);
                webViewContainer.addView(mTbsWV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                Log.e("StatisticalResultActivity", "TBS WebView unavailable, falling back to system WebView", e);
                mUseFallback = true;
            }
        }
        if (mUseFallback) {
            mSysWV = new WebView(this);
            mSysWV.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            mSysWV.setVerticalScrollBarEnabled(false);
            webViewContainer.addView(mSysWV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Example: examId "4" and paperId 9 give "...?examIds=4&paperId=9".
        String url = MyApplication.getInstance().getConfig().CHECK_NAIRE_STATICS
                +"?examIds="+mExamId+"&paperId="+mPaperId;
        Log.i("ccc","url="+url);
        // Settings are applied just before the load, to whichever view was created.
        if (mUseFallback) {
            android.webkit.WebSettings webSettings = mSysWV.getSettings();
            webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);
            mSysWV.loadUrl(url);
        } else {
            com.tencent.smtt.sdk.WebSettings webSettings = mTbsWV.getSettings();
            webSettings.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);
            mTbsWV.loadUrl(url);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTbsWV != null) {
            mTbsWV.destroy();
        }
        if (mSysWV != null) {
            mSysWV.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                changePage();
                break;
            default:break;
        }
    }

    /**
     * super is not called, so the back key never closes the screen directly; closing happens only
     * through changePage's finish.
     */
    @Override
    public void onBackPressed() {
        changePage();
    }

    // Closes the page when the web page reports page 1 or no page, otherwise goes back to page 1
    private void changePage() {
        if (mUseFallback) {
            // The callback runs later with the script's result serialized as JSON, so a number 1
            // arrives as "1" and an undefined or null result arrives as "null".
            mSysWV.evaluateJavascript("javascript:getPage()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.i("aaa","js:"+s);
                    if (s == null || "null".equals(s) || "1".equals(s)){
                        finish();
                    } else {
                        // Any other page number sends the page back to page 1, so a second back
                        // press then closes the screen.
                        mSysWV.loadUrl("javascript:showPage(1)");
                    }
                }
            });
        } else {
            // The TBS view follows the same rule: close on page 1 or no result, otherwise show
            // page 1.
            mTbsWV.evaluateJavascript("javascript:getPage()", new com.tencent.smtt.sdk.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.i("aaa","js:"+s);
                    if (s == null || "null".equals(s) || "1".equals(s)){
                        finish();
                    } else {
                        mTbsWV.loadUrl("javascript:showPage(1)");
                    }
                }
            });
        }
    }
}
