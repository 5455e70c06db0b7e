/*
 * Shows a sign-in QR page for one site in an embedded web view. initView uses the TBS web view
 * when MyApplication.shouldUseTbs allows it and creating it succeeds, and the system WebView
 * otherwise, recording the choice in mUseFallback. setupWebView and wvLoadUrl both branch on that
 * flag, so it must be settled before they run. The page URL carries the access token and the
 * circleId, id and siteNumber extras read in onCreate.
 */
package com.zalmeren.eClass.ui.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

public class SiteQRCodeActivity extends BaseActivity {
    private ViewGroup mWebViewContainer;
    private TbsBridgeWebView mTbsWV;
    private WebView mSysWV;
    /**
     * True when the system WebView is in use; set once in initView and read by setupWebView and
     * wvLoadUrl.
     */
    private boolean mUseFallback = false;
    private int mCircleId,mId;
    private int mSiteNumber;

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText("签到二维码");

        mWebViewContainer = (ViewGroup) findViewById(R.id.wv_exam_content);

        // A failure while creating or adding the TBS view is caught below and switches to the
        // system WebView, so the screen still gets a view.
        mUseFallback = !MyApplication.shouldUseTbs();
        if (!mUseFallback) {
            try {
                mTbsWV = new TbsBridgeWebView(this, null);
                mWebViewContainer.addView(mTbsWV, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                Log.e("SiteQRCodeActivity", "TBS WebView unavailable, falling back to system WebView", e);
                mUseFallback = true;
            }
        }
        if (mUseFallback) {
            mSysWV = new WebView(this);
            mSysWV.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            mSysWV.setVerticalScrollBarEnabled(false);
            mWebViewContainer.addView(mSysWV, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        setupWebView();

        // The ids come from extras with 0 as default, so a missing extra is sent as 0; the device
        // parameter is always Android.
        String EXAM_URL = MyApplication.getInstance().getConfig().SIGN_QR + "?access_token=" + mAccessToken
                + "&circleId=" + mCircleId + "&id=" + mId + "&siteNumber=" + mSiteNumber + "&device=Android";
        wvLoadUrl(EXAM_URL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_exam);
        // Must be read before initView, which builds the URL from these fields.
        mCircleId=getIntent().getIntExtra("circleId",0);
        mId=getIntent().getIntExtra("id",0);
        mSiteNumber = getIntent().getIntExtra("siteNumber", 0);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys whichever web views were created. After a failed TBS setup both fields can be
        // set, if the TBS view was built before the error.
        if (mTbsWV != null) {
            mTbsWV.destroy();
        }
        if (mSysWV != null) {
            mSysWV.destroy();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        if (mUseFallback) {
            WebSettings systemWebSettings = mSysWV.getSettings();
            systemWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // No caching, so each time the screen opens it fetches the page from the server again.
            systemWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            systemWebSettings.setSupportZoom(true);
            systemWebSettings.setJavaScriptEnabled(true);
            systemWebSettings.setBlockNetworkImage(false);
            return;
        }
        com.tencent.smtt.sdk.WebSettings webSettings = mTbsWV.getSettings();
        webSettings.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
    }

    private void wvLoadUrl(String url) {
        if (mUseFallback) {
            mSysWV.loadUrl(url);
        } else {
            mTbsWV.loadUrl(url);
        }
    }
}
