/*
 * Opens the page named by the url extra inside the app, under the title extra, with JavaScript,
 * DOM storage and zoom on. The back arrow closes the screen, while the back key first walks back
 * through the pages visited in it, and the WebView is destroyed with the activity.
 */
package com.zalmeren.eClass.ui.tool;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

/**
 * Shows the web page of the "url" extra under the title of the "title" extra (agreements, the SDK
 * list, practice pages).
 */
public class WebViewActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        titleTv.setText(getIntent().getStringExtra("title"));

        mWebView = (WebView) findViewById(R.id.wv_web_content);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        // 页面内的链接仍在本界面打开
        mWebView.setWebViewClient(new WebViewClient());

        // Without a url extra the view stays blank and nothing is loaded.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity finishes only once the WebView has no
        // earlier page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the WebView's resources are released as the screen
        // goes; it must not be used afterwards.
        mWebView.destroy();
    }
}
