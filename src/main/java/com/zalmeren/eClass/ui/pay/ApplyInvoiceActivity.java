/*
 * Shows an order's invoice page in a WebView, picked by the "state" extra: 1 opens the edit page
 * and any other value opens the view page. Both URLs carry the access token and the order id as
 * query parameters, and the left action-bar button closes the screen.
 */
package com.zalmeren.eClass.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

public class ApplyInvoiceActivity extends BaseActivity implements View.OnClickListener {
    private WebView mInvoiceWv;
    private TextView mActionbarTitleTv;
    private String mOrderId;
    private int mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_invoice);
        mOrderId = getIntent().getStringExtra("orderId");
        // A missing state extra defaults to 0, which selects the INVOICE page.
        mState = getIntent().getIntExtra("state", 0);
        initView();
    }

    private void initView() {
        mActionbarTitleTv = (TextView) this.findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(R.string.apply_invoice);

        mInvoiceWv = (WebView) findViewById(R.id.wv_edit_invoice);
        this.findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        WebSettings webSettings = mInvoiceWv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置单独渲染
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不缓存，做新webview处理
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);

        mInvoiceWv.clearCache(true); // 清楚Webview缓存
        // The query string is built by concatenation as access_token followed by oid, on whichever
        // base URL the state picks.
        if (mState == 1) {
            mInvoiceWv.loadUrl(MyApplication.getInstance().getConfig().EDIT_INVOICE
                + "?access_token=" + mAccessToken + "&oid=" + mOrderId);
        } else {
            mInvoiceWv.loadUrl(MyApplication.getInstance().getConfig().INVOICE
                + "?access_token=" + mAccessToken + "&oid=" + mOrderId);
        }
    }

    /**
     * Only the left action-bar button is registered with this listener, and it finishes the
     * activity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }
}
