/*
 * Shows the service agreement page in a WebView, loaded from the config's help_url with
 * "service_agreement.html" appended, under an action bar whose left button closes the screen.
 */
package com.zalmeren.eClass.ui.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

/**
 * The user agreement (the service agreement page under the config's help address).
 */
public class RegisterProtocolActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_protocol);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        titleTv.setText(R.string.register_protocol_title);

        mWebView = (WebView) findViewById(R.id.wv_register_protocol);
        // A plain WebViewClient keeps links followed inside the page loading in this WebView
        // instead of handing them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        // help_url is concatenated as is, so it needs its own trailing slash for the page name to
        // form a separate path segment.
        mWebView.loadUrl(mConfig.help_url + "service_agreement.html");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView releases its resources when the screen goes away.
        mWebView.destroy();
    }
}
