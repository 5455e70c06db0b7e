/*
 * Shows a folder's content in a WebView. It reads a name, a source URL and a type from the intent,
 * uses the name as the title when it is not empty, and loads the source URL after expanding it
 * with StringUtils.getFullUrl.
 */
package com.zalmeren.eClass.ui.createlive;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.StringUtils;

public class OpenFolderActivity extends BaseActivity implements View.OnClickListener{
    private WebView mShowWv;
    private TextView mTitleTv;
    private LinearLayout mBackLl;
    private String mFlolderName;
    private String mSourceUrl;
    private int mType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_folder);
        mFlolderName = getIntent().getStringExtra("name");
        mSourceUrl = getIntent().getStringExtra("sourceurl");
        mType = getIntent().getIntExtra("type",0);
        initView();
    }

    /**
     * Reloads the current page each time the activity pauses, so the page starts over when the
     * user comes back.
     */
    @Override
    protected void onPause() {
        mShowWv.reload();
        super.onPause();
    }

    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        if (!TextUtils.isEmpty(mFlolderName)){
            mTitleTv.setText(mFlolderName);
        }
        mShowWv = findViewById(R.id.wv_folder_show);
        // With an empty or missing source URL, nothing is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(mSourceUrl)){
            mShowWv.loadUrl(StringUtils.getFullUrl(mSourceUrl));
            Log.i("aaa","loadUrl:"+StringUtils.getFullUrl(mSourceUrl));
        }

        WebSettings settings = mShowWv.getSettings();
        // Enables zoom, JavaScript and plugins, and sets a default WebChromeClient for
        // browser-style page events.
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        mShowWv.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }
}
