/*
 * Shows a linked page in a JavaScript-enabled WebView, loaded from the "url" extra, with an action
 * bar back button. Links followed inside the page stay in this WebView. Both the action bar button
 * and the system back key step back through the page history before closing the screen.
 */
package com.zalmeren.eClass.ui.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

/**
 * Shows the page an advertisement links to, given by the "url" extra.
 */
public class AdvertisementActivity extends BaseActivity {

    private ImageView mReturnBtn;
    private TextView mTitleTv;
    private WebView mAdvertisementWv;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_web);
        mUrl = getIntent().getStringExtra("url");
        initView();
        // Without a "url" extra the WebView stays blank rather than loading a null address.
        if (mUrl != null) {
            mAdvertisementWv.loadUrl(mUrl);
        }
    }

    private void initView() {
        mReturnBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar button shares the back key's logic, so it also walks back through
                // the page history first.
                onBackPressed();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.advertisement_title);
        mAdvertisementWv = (WebView) findViewById(R.id.wv_advertisement);
        WebSettings settings = mAdvertisementWv.getSettings();
        // JavaScript and DOM storage are on for the page's scripts. The wide viewport together
        // with overview mode zooms a page laid out for a wide screen out to fit the view.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links inside the page open here rather than in a browser.
        mAdvertisementWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Loading the address here and returning true tells the WebView the navigation is
                // handled, so no other app is asked to open it.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // For example, after two links have been followed, two presses go back through the pages
        // and a third closes the screen.
        if (mAdvertisementWv.canGoBack()) {
            mAdvertisementWv.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView releases its resources when the screen goes away.
        super.onDestroy();
        mAdvertisementWv.destroy();
    }
}
