/*
 * Shows a banner as a web page: the "link" extra is appended to the configured API base URL and
 * loaded into a WebView. The page appears under a fixed title, with a back button that closes the
 * activity.
 */
package com.zalmeren.eClass.ui.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

public class BannerActivity extends BaseActivity {

    private ImageView mReturnBtn;
    private WebView   mBannerWv;
    private String    link;
    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        initView();
        // The link is read after initView so the WebView already exists when setData loads the
        // page.
        if (getIntent() != null) {
            link = getIntent().getStringExtra("link");
        }
        setData();
    }

    private void initView() {
        mReturnBtn =(ImageView) findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv = (TextView)findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("广告");//广告图文
        mBannerWv = (WebView) findViewById(R.id.wv_banner);
    }

    private void setData() {
        // Plain string concatenation, so link is treated as a path relative to apiUrl.
        mBannerWv.loadUrl(MyApplication.getInstance().getConfig().apiUrl + link);
    }

}
