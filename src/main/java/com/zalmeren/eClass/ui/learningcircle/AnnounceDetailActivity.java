/*
 * Shows one announcement. It reads noteId from the launching intent, requests that note's detail,
 * and fills the title, a formatted publish time and an HTML body shown in a web view. Links in the
 * body that end in .pdf open PdfActivity, and any other link loads in the same web view. The
 * mIsLoading flag keeps the request from being sent twice at once.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.OneAnnouncement;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.topic.PdfActivity;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 公告详情
 */

public class AnnounceDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mActionbarTitleTv, mTitleTv, mPublishTimeTv;
    private TbsBridgeWebView mContentWv;
    /**
     * Taken from the intent extra, or 0 when it is absent, and sent as the request's noteId.
     */
    private int mNoteId;
    private boolean mIsLoading = false;

    private void initView() {
        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(getString(R.string.announcement_detail));
        mTitleTv = (TextView) findViewById(R.id.tv_one_announcement_title);
        mPublishTimeTv = (TextView) findViewById(R.id.tv_one_announcement_time);
        mContentWv = (TbsBridgeWebView) findViewById(R.id.wv_one_announcement_content);
        mContentWv.getSettings().setJavaScriptEnabled(true);
        mContentWv.getSettings().setBlockNetworkImage(false);
        mContentWv.getSettings().setCacheMode(2);
        mContentWv.getSettings().setAllowFileAccess(false);
        mContentWv.getSettings().setMixedContentMode(2);
        // Returning true in both branches means the client handles every link itself: .pdf URLs go
        // to PdfActivity as its source extra, and all other URLs load in this same view.
        mContentWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // If starting the PDF screen throws, the exception is printed and the URL falls
                // through to loading in the web view.
                try {
                    // The match is case-sensitive, so a link ending in .PDF loads in the web view.
                    if (url.endsWith(".pdf")) {
                        Intent intent = new Intent(mContext, PdfActivity.class);
                        intent.putExtra("source", url);
                        intent.putExtra("name", "pdf文件查看");
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webView.loadUrl(url);
                return true;
            }
        });
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    private void loadData() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("noteId", String.valueOf(mNoteId));
        StringJsonObjectRequest.Listener<OneAnnouncement> listener = new StringJsonObjectRequest.Listener<OneAnnouncement>() {
            @Override
            public void onResponse(ObjectResult<OneAnnouncement> result) {
                // Any non-null server message is shown as a toast first, whether the request
                // succeeded or not.
                if (result.getResultMsg() != null) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
                boolean suc = Result.defaultParser(mContext, result, true);
                if (suc && result.getData() != null) {
                    mTitleTv.setText(result.getData().getTitle());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                    // publishTime goes to new Date, which reads it as milliseconds since the
                    // epoch.
                    String time = sdf.format(new Date(result.getData().getPublishTime()));
                    mPublishTimeTv.setText(time);
                    // The content is rendered as UTF-8 HTML with no base URL.
                    mContentWv.loadDataWithBaseURL(null, result.getData().getContent(), "text/html", "utf-8", null);
                } else {
                    ToastUtil.showErrorData(mContext);
                }
                // The flag is cleared on both outcomes here and in the error listener, so a later
                // loadData call can run.
                mIsLoading = false;
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mIsLoading = false;
            }
        };

        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_NOTE_DETAIL, errorListener, listener, OneAnnouncement.class, params));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_detail);
        // Read before loadData because the request sends it.
        mNoteId = getIntent().getIntExtra("noteId", 0);
        initView();
        loadData();
        //检查写存储权限
        SystemUtil.checkWRITEHintPermission(AnnounceDetailActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }
}
