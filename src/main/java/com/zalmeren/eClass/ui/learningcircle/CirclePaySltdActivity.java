package com.zalmeren.eClass.ui.learningcircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.StringUtils;

/**
 * 圈子支付活动
 */

public class CirclePaySltdActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private LinearLayout mReturnLl;
    private WebView mPayWV;
    /**
     * Kept as the string extra. It is parsed to an int only when payment succeeds, and a null or
     * non-numeric value would throw NumberFormatException there.
     */
    private String mCircleId;

    private void initView() {
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(mCircleNameStr);
        mPayWV = (WebView) findViewById(R.id.wv_comment);
        // Only the circle name goes through StringUtils.encodeUtf8, since it is free text. The
        // numeric ids and the user id are appended as they are.
        String url = MyApplication.getInstance().getConfig().H5_PAY
                + "?itemName=" + StringUtils.encodeUtf8(mCircleNameStr)
                + "&goodsId=" + mGoodsId
                + "&circleId=" + mCircleId
                + "&userId=" + mLoginUser.getUserId()
                + "&" + "appId=1";
        // the access token is appended after logging so it never reaches the log
        Log.i("ddd", "url:" + url);
        url = url + "&access_token=" + mAccessToken;
        mPayWV.loadUrl(url);
        WebSettings webSettings = mPayWV.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        mPayWV.getSettings().setDomStorageEnabled(true);
        mPayWV.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        mPayWV.getSettings().setAppCachePath(appCachePath);
        mPayWV.getSettings().setAllowFileAccess(false);
        mPayWV.getSettings().setAppCacheEnabled(true);
        mPayWV.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i("aaa", "error:" + error.toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            // Returns true on every path, so the WebView never follows a link by itself. Each
            // target is reloaded through loadUrl, handed to another app, or turned into the
            // success transition.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                Log.i("aaa", "newUrl:" + newUrl);
                if (!newUrl.startsWith("alipays:") && !newUrl.startsWith("alipay")) {

                    // Needs an exact match. This marker URL is never loaded; it only triggers the
                    // transition below.
                    if (newUrl.equals("sn://paySuccess")) {
                        Intent intent = new Intent();
                        intent.putExtra("isClose", true);
                        // The result carries isClose=true for whichever activity started this one
                        // for a result. The detail screen is then opened with the circle id parsed
                        // as an int.
                        setResult(Activity.RESULT_OK, intent);
                        startActivity(new Intent(CirclePaySltdActivity.this, LearningCircleDetailActivity.class).putExtra("circleId", Integer.parseInt(mCircleId)));
                        finish();
                    } else {
                        view.loadUrl(newUrl);
                    }
                    return true;
                }
                // If no app can handle the URL, startActivity throws and the catch shows a dialog.
                // Its positive button opens the install page through another VIEW intent, and its
                // negative button only dismisses it.
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri
                            .parse(newUrl)));
                } catch (Exception e) {
                    new AlertDialog.Builder(mContext)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                            startActivity(new Intent(
                                                    "android.intent.action.VIEW", alipayUrl));
                                        }
                                    }).setNegativeButton("取消", null).show();
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    /**
     * Set in onCreate before initView. The name is used both as the title and in the URL, and the
     * goods id defaults to 0 when the extra is missing.
     */
    private String mCircleNameStr;
    private long mGoodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCircleId = getIntent().getStringExtra("circleId");
        mCircleNameStr = getIntent().getStringExtra("name");
        mGoodsId = getIntent().getLongExtra("goodsId", 0);
        setContentView(R.layout.activity_my_comment);
        initView();
    }

}
