/*
 * Lets the user pick a department from a web page and save it to their profile. initView builds
 * either a TBS bridge WebView or a system WebView and loads the department page for the user's
 * organization. Both web clients send every navigation to handleUrlLoading, which keeps the picked
 * name in chooseOfficeName. The save button then calls changeUserInfo, which posts the name to the
 * server. On success it updates the cached user and the local database, then finishes with
 * RESULT_OK and the name under "extra_data".
 */
package com.zalmeren.eClass.ui.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ProgressDialogUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public class OfficeChooseActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mReturnLl;
    private TextView mTitle;
    private ViewGroup mWebViewContainer;
    private TbsBridgeWebView mTbsWV;
    private WebView mSysWV;
    /**
     * True means mSysWV is the live view and mTbsWV stays null; false means the reverse. It is
     * settled in initView, and setupWebView and wvLoadUrl both branch on it.
     */
    private boolean mUseFallback = false;
    /**
     * Set only by handleUrlLoading from the page's link. It stays null until the user taps a
     * department, and the save button checks for that.
     */
    private String chooseOfficeName;
    private ProgressDialog mProgressDialog;
    private TextView mSaveBtn;

    /**
     * Sends the access token, chosen name and organization to USER_UPDATE. The progress dialog is
     * dismissed on the network-error, rejected and success paths alike.
     */
    private void changeUserInfo() {
        ProgressDialogUtil.show(mProgressDialog);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("officename", chooseOfficeName);
        params.put("organization", mLoginUser.getOrganization());
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().USER_UPDATE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtil.dismiss(mProgressDialog);
                ToastUtil.showErrorNet(OfficeChooseActivity.this);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {

                // Success needs the parser to accept the result and the data to be exactly 1. The
                // null check comes first because comparing the Integer with 1 unboxes it. Any
                // other result keeps the screen and the choice so the user can retry.
                if (Result.defaultParser(mContext, response, true) && response.getData() != null && response.getData() == 1) {

                    // The in-memory user and the stored record are both updated before the name is
                    // returned to the caller.
                    mLoginUser.setOffice(chooseOfficeName);
                    UserDao.getInstance().updateOfficeName(mLoginUser.getUserId(), chooseOfficeName);
                    ProgressDialogUtil.dismiss(mProgressDialog);
                    Intent intent = new Intent();
                    intent.putExtra("extra_data", chooseOfficeName);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ProgressDialogUtil.dismiss(mProgressDialog);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    private boolean handleUrlLoading(String url) {
        String[] urls = StringUtils.toUtf8(url).split("\\?");
        if (urls[0].equals("sn://checkDepartment")) {
            String[] maps = urls[1].split("&");
            for (int i = 0; i < maps.length; i++) {
                String[] data = maps[i].split("=");
                if (data[0].equals("name")) {
                    chooseOfficeName = data[1];
                }
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_exam);
        // Created before initView, because changeUserInfo shows this dialog.
        mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
        initView();
    }

    private void initView() {
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText("科室选择");

        mSaveBtn = (TextView) findViewById(R.id.tv_submit_apply);
        mSaveBtn.setVisibility(View.VISIBLE);
        mSaveBtn.setOnClickListener(this);

        mWebViewContainer = (ViewGroup) findViewById(R.id.wv_exam_content);
        // TBS is tried only when the application allows it. If creating or attaching the view
        // throws, the flag flips to fallback.
        mUseFallback = !MyApplication.shouldUseTbs();
        if (!mUseFallback) {
            try {
                mTbsWV = new TbsBridgeWebView(this, null);
                mWebViewContainer.addView(mTbsWV, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                Log.e("OfficeChooseActivity", "TBS WebView unavailable, falling back to system WebView", e);
                mUseFallback = true;
            }
        }
        // This is a separate check after the try, so it covers both the configured fallback and
        // the exception case.
        if (mUseFallback) {
            mSysWV = new WebView(this);
            mSysWV.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mSysWV.setVerticalScrollBarEnabled(false);
            mWebViewContainer.addView(mSysWV, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Must run after the view choice is final, since it dereferences whichever WebView field
        // was created.
        setupWebView();
        // The organization is read from UserDao by user id and appended as the hName query value
        // without encoding.
        wvLoadUrl(MyApplication.getInstance().getConfig().EXTRA_DEPARTMENT_PAGE
                + "?hName=" + UserDao.getInstance().getUserByUserId(mLoginUser.getUserId()).getOrganization());
    }

    /**
     * Both branches apply the same settings: JavaScript on, no cache, single-column layout, wide
     * viewport with overview mode, and zoom support. Each branch routes URL loading to
     * handleUrlLoading.
     */
    private void setupWebView() {
        if (mUseFallback) {
            android.webkit.WebSettings settings = mSysWV.getSettings();
            settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
            settings.setSupportZoom(true);
            settings.setJavaScriptEnabled(true);
            settings.setBlockNetworkImage(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            mSysWV.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Load errors on the two URLs from string resources web_end_homework and
                    // web_end are ignored; any other failing URL shows a network-error toast.
                    if (!failingUrl.equals(getString(R.string.web_end_homework)) && !getString(R.string.web_end).equals(failingUrl)) {
                        ToastUtil.showToast(mContext, "网络错误");
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handleUrlLoading(url);
                }
            });
        } else {
            com.tencent.smtt.sdk.WebSettings tbsSetting = mTbsWV.getSettings();
            tbsSetting.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            tbsSetting.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE);
            tbsSetting.setSupportZoom(true);
            tbsSetting.setJavaScriptEnabled(true);
            tbsSetting.setBlockNetworkImage(false);
            tbsSetting.setUseWideViewPort(true);
            tbsSetting.setLoadWithOverviewMode(true);
            mTbsWV.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
                    // Same filter as the system WebView client, so both engines report errors
                    // alike.
                    if (!failingUrl.equals(getString(R.string.web_end_homework)) && !getString(R.string.web_end).equals(failingUrl)) {
                        ToastUtil.showToast(mContext, "网络错误");
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                    return handleUrlLoading(url);
                }
            });
        }
    }

    /**
     * Sends the load to whichever WebView initView created.
     */
    private void wvLoadUrl(String url) {
        if (mUseFallback) {
            mSysWV.loadUrl(url);
        } else {
            mTbsWV.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_submit_apply:
                // TextUtils.isEmpty covers both null, meaning nothing was picked yet, and an empty
                // name taken from the link.
                if (TextUtils.isEmpty(chooseOfficeName)) {
                    ToastUtil.showToast(mContext, "请选择科室后再提交！");
                    return;
                }
                changeUserInfo();
                break;
        }
    }
}
