/*
 * Opens a lecture's comment page in a WebView. onCreate sets up the views, then builds a GET URL
 * from the DISCUSS config address with the access token, the "liveId" extra, the login user's id
 * and the fixed values AppPublic=0 and appId=1, and loads it.
 */
package com.zalmeren.eClass.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

public class PayLectureCommentActivity extends BaseActivity {

    private LinearLayout mBackLeftLl;
    private TextView mActionbarTitleTv;

    private WebView mCommentWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);

        initView();

        String liveId = getIntent().getStringExtra("liveId");

        // The query string is built by plain concatenation, in a fixed parameter order.
        String commentUrl = MyApplication.getInstance().getConfig().DISCUSS + "?" +
                "access_token=" + mAccessToken + "&" +
                "liveId=" + liveId + "&" +
                "userId=" + mLoginUser.getUserId() + "&" +
                "AppPublic=0&" +
                "appId=1";

        // initView has to run before this line because it is where mCommentWv is assigned.
        mCommentWv.loadUrl(commentUrl);

    }

    private void initView() {
        mBackLeftLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLeftLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(R.string.my_comment);

        mCommentWv = (WebView) findViewById(R.id.wv_comment);
        WebSettings webSettings = mCommentWv.getSettings();
        // 单列布局，不使用缓存
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // With LOAD_NO_CACHE the page is fetched from the network on every load, not from the
        // WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置webView支持缩放页面
        webSettings.setSupportZoom(true);
        // 设置WebView支持JavaScript
        webSettings.setJavaScriptEnabled(true);
    }
}
