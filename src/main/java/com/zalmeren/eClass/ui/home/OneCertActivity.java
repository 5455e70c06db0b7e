/*
 * Shows a certificate page for a circle and theme in a web view. It uses the TBS bridge WebView
 * when MyApplication.shouldUseTbs allows it and the system WebView otherwise. onCreate reads the
 * ids from the intent, then initView picks the view, adds it to the container, configures it and
 * loads the URL. setupWebView and wvLoadUrl both branch on mUseFallback, so the flag must be
 * settled before either runs.
 */
package com.zalmeren.eClass.ui.home;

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

public class OneCertActivity extends BaseActivity {

    private TbsBridgeWebView mTbsWV;
    private WebView mSysWV;

    private long mCircleId;
    private int mThemeId;
    private int mCertTemplate;
    private ViewGroup mWebViewContainer;
    /**
     * True means the system WebView is in use; the flag is only set inside initView.
     */
    private boolean mUseFallback = false;

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView actionbarTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        actionbarTitle.setText(R.string.cert_download);

        mWebViewContainer = (ViewGroup) findViewById(R.id.wv_exam_content);

        mUseFallback = !MyApplication.shouldUseTbs();
        if (!mUseFallback) {
            // If creating or attaching the TBS view throws, the flag flips and the next block
            // builds the system view instead.
            try {
                mTbsWV = new TbsBridgeWebView(this, null);
                mWebViewContainer.addView(mTbsWV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                Log.e("OneCertActivity", "TBS WebView unavailable, falling back to system WebView", e);
                mUseFallback = true;
            }
        }

        if (mUseFallback) {
            mSysWV = new WebView(this);
            mSysWV.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mSysWV.setVerticalScrollBarEnabled(false);
            mWebViewContainer.addView(mSysWV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        setupWebView();
        // For circleId 3, themeId 5 and certTemplate 1, the query becomes
        // ?userId=<id>&circleId=3&themeId=5&certTemplate=1&device=Android.
        String url = MyApplication.getInstance().getConfig().EXAM_CERT + "?userId=" + mLoginUser.getUserId() +
                "&circleId=" + mCircleId + "&themeId=" + mThemeId + "&certTemplate=" + mCertTemplate + "&device=Android";
        Log.i("aaa", "url:+" + url);
        wvLoadUrl(url);
    }

    /**
     * Both engines get the same settings, but each has its own WebSettings class, so the calls are
     * duplicated per branch.
     */
    private void setupWebView() {
        if (mUseFallback) {
            WebSettings sysWebSettings = mSysWV.getSettings();
            sysWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            sysWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            sysWebSettings.setSupportZoom(true);
            sysWebSettings.setJavaScriptEnabled(true);
            sysWebSettings.setBlockNetworkImage(false);
        } else {
            com.tencent.smtt.sdk.WebSettings webSettings = mTbsWV.getSettings();
            webSettings.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);
        }
    }

    private void wvLoadUrl(String url) {
        if (mUseFallback) {
            mSysWV.loadUrl(url);
        } else {
            mTbsWV.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before initView because it builds the URL from them; a missing extra
        // becomes 0.
        mCircleId = getIntent().getLongExtra("circleId", 0L);
        mThemeId = getIntent().getIntExtra("themeId", 0);
        mCertTemplate = getIntent().getIntExtra("certTemplate", 0);
        setContentView(R.layout.activity_one_exam);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys whichever views were created; each check guards against a view that was never
        // built.
        if (mTbsWV != null) {
            mTbsWV.destroy();
        }
        if (mSysWV != null) {
            mSysWV.destroy();
        }
    }
}
