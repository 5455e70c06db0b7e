/*
 * Shows one homework page in an embedded web view and turns some of the page's navigations into
 * app actions. onCreate reads the exam id, exam name and lecture flag from the intent and stops
 * early if no user is logged in. initView then creates either a TBS web view or the system
 * WebView, builds the homework URL from the user and the exam, and loads it. Both web view clients
 * send each navigation to handleUrlLoading. It opens the answer screen for the check-test address
 * and loads other addresses in place. For an end address it also deletes this user's reminders for
 * the exam and closes the screen. A load error posts a delayed message that mHandler turns into a
 * reload of mUrl, the address all these steps share.
 */
package com.zalmeren.eClass.ui.homework;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.dialog.IsSaveDialog;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.AnswerActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;

import java.util.List;

public class OneHomeworkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code that mHandler treats as "reload mUrl"; it is posted 3000 ms after each load
     * error.
     */
    private static final int NET_ERROR = 1;
    /**
     * Result code that isSave sets before finishing, so the calling screen receives 100 as the
     * result.
     */
    private static final int REQUEST_IS_CHANGAE = 100;

    private LinearLayout mReturnLl;
    private TextView mTitle;

    private IsSaveDialog mDialog;
    private TbsBridgeWebView mTbsWV;
    private WebView mSysWV;
    private ViewGroup mWebViewContainer;
    /**
     * True when the system WebView is in use. initView sets it once, and each method that touches
     * a web view reads it, because only one of mTbsWV and mSysWV is ever created.
     */
    private boolean mUseFallback = false;
    /**
     * Reset to false at the start of each handled navigation and set to true after the error page
     * or a load error.
     */
    private boolean mIsEnd = false;
    private int mExamId;
    /**
     * Address of the page last loaded or handled; the retry handler reloads it.
     */
    private String mUrl;
    private String mExamName;
    private int mLectureFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_exam);
        // Extras are read only when the intent has any. Otherwise examId and lectureFlag stay 0
        // and the exam name stays null, so the title is left empty.
        if (getIntent().getExtras() != null) {
            mExamId = getIntent().getIntExtra("examId", 0);
            mExamName = getIntent().getStringExtra("examName");
            mLectureFlag = getIntent().getIntExtra("lectureFlag",0);
        }
        // mLoginUser comes from BaseActivity, and initView dereferences it to build the URL, so
        // the screen must close here when it is null.
        if (mLoginUser == null) {
            Log.e("OneHomeworkActivity", "mLoginUser is null, cannot init homework page");
            ToastUtil.showToast(mContext, "登录状态异常，请重新登录后重试");
            finish();
            return;
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops a delayed retry from loading a URL into a web view that
        // is already destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // Only one of the two views was created, so each one needs its own null check.
        if (mTbsWV != null) {
            mTbsWV.destroy();
        }
        if (mSysWV != null) {
            mSysWV.destroy();
        }
    }

    /**
     * Returns the real name when it is set, the nickname when the name is null or empty, and ""
     * when no user is logged in.
     */
    private String getUserName() {
        if (mLoginUser == null) {
            return "";
        }
        if (TextUtils.isEmpty(mLoginUser.getName())) {
            return mLoginUser.getNickName();
        } else {
            return mLoginUser.getName();
        }
    }

    /**
     * Returning true tells the web view the app has handled the navigation itself, so the view
     * loads nothing on its own; this is why the last branch calls wvLoadUrl explicitly.
     */
    private boolean handleUrlLoading(String url) {
        mIsEnd = false;
        // The converted URL is split at '?': s[0] is the address used to match the check-test
        // page, and s[1] holds the query after the first '?'.
        String[] s = StringUtils.toUtf8(url).split("\\?");
        if (s[0].equals(getString(R.string.web_check_test))) {
            mUrl = url;
            // Example: a query of "examName=Math&examId=7" gives name "Math" and examId 7. If a
            // key repeats, its later value overwrites the earlier one.
            String[] split = s[1].split("&");
            String name = "";
            int examId = 0;
            for (int i = 0; i < split.length; i++) {
                String[] s1 = split[i].split("=");
                // "examName=" splits into one element because split drops trailing empty strings,
                // so a pair with an empty value is skipped and its default of "" or 0 stays.
                if (s1.length < 2) {
                    continue;
                }
                if (s1[0].equals("examName")) {
                    name = s1[1];
                } else if (s1[0].equals("examId")) {
                    examId = Integer.parseInt(s1[1]);
                }
            }
            Intent intent = new Intent(OneHomeworkActivity.this, AnswerActivity.class);
            intent.putExtra("examName", name).putExtra("examId", examId);
            startActivity(intent);
            // Closing this screen after starting AnswerActivity means Back from the answer screen
            // does not return to the homework page.
            finish();
        } else if (url.equals(getString(R.string.web_error))) {
            mIsEnd = true;
        } else {
            // 更新地址
            wvLoadUrl(url);
            // mUrl is updated so that a later retry reloads this new address.
            mUrl = url;

        }
        // This check runs after the branches above and compares the raw url. An end address has
        // already gone through the load branch before the reminders are cleared and the screen
        // closes.
        if (getString(R.string.web_end_homework).equals(url) || getString(R.string.web_end).equals(url)) {
            // Reminders are matched on the logged-in user id and the exam id from the intent, not
            // the one in the URL, and each matching alarm is cancelled by the reminder's id.
            List<Remind> list = RemindDao.getInstance().queryByExamId(LoginHelper.getLoginUserId(), mExamId);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    AlarmController.deleteAlarmById(OneHomeworkActivity.this, list.get(i).getId());
                }
            }
            finish();
        }
        return true;
    }

    private void initView() {
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(mExamName);

        mWebViewContainer = (ViewGroup) findViewById(R.id.wv_exam_content);
        // If TBS should not be used, or its constructor throws, the code falls back to the system
        // WebView. Either way, exactly one view is added at full size to the container.
        mUseFallback = !MyApplication.shouldUseTbs();
        if (!mUseFallback) {
            try {
                mTbsWV = new TbsBridgeWebView(this, null);
                mWebViewContainer.addView(mTbsWV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                Log.e("OneHomeworkActivity", "TBS WebView unavailable, falling back to system WebView", e);
                mUseFallback = true;
            }
        }
        if (mUseFallback) {
            mSysWV = new WebView(this);
            mSysWV.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            mSysWV.setVerticalScrollBarEnabled(false);
            mWebViewContainer.addView(mSysWV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The homework address from the app config gets the query string below appended after '?'.
        String url = MyApplication.getInstance().getConfig().HOMEWORK_URL;
        // Example: examId 5, userId "u1", name "Li" and no observer flag give
        // "examId=5&userId=u1&appId=1&userName=Li&observerFlag=0". The user name is percent-encoded;
        // other values are inserted as they are.
        String urlParams = "examId=" + String.valueOf(mExamId) + "&userId=" + mLoginUser.getUserId() + "&appId=1"
                + "&userName=" + Uri.encode(getUserName()) + "&observerFlag=" + (mLoginUser.isObserverFlag() ? 1 : 0);
        url = url + "?" + urlParams;
        // The flag is added only when lectureFlag is exactly 1, for example
        // "...&observerFlag=0&lectureFlag=1".
        if (mLectureFlag == 1){
            url += "&lectureFlag=1";
        }
        // mUrl is set before the first load, so an error on that load retries this address.
        mUrl = url;
        // Settings and clients are applied before wvLoadUrl, so the first page's navigations and
        // errors already reach handleUrlLoading and the retry logic.
        setupWebView();
        wvLoadUrl(url);
        Log.d("ddd", "url:" + mUrl);
        setupWebView();

    }

    /**
     * Sets result 100, asks the page to run its saveSubject() script, then finishes the screen.
     */
    private void isSave() {
        setResult(REQUEST_IS_CHANGAE);
        if (mUseFallback) {
            mSysWV.loadUrl("javascript:saveSubject()");
        } else {
            mTbsWV.loadUrl("javascript:saveSubject()");
        }
        finish();
    }

    // Reloads the current page after a network error
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NET_ERROR) {
                wvLoadUrl(mUrl);
            }
        }
    };


    /**
     * Gives whichever view is in use the same settings: single-column layout, no cache so each
     * load goes to the network, zoom support, JavaScript on (the page scripts and the saveSubject
     * call need it), network images allowed, and a wide viewport with overview mode.
     */
    private void setupWebView() {
        if (mUseFallback) {
            android.webkit.WebSettings webSettings = mSysWV.getSettings();
            webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            mSysWV.setWebViewClient(new android.webkit.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    return handleUrlLoading(url);
                }

                @Override
                public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                    // Each error schedules another reload of mUrl 3 s later, so while the network
                    // is down the page keeps retrying every 3 s. The toast is skipped when the
                    // failing address is one of the two end addresses.
                    mIsEnd = true;
                    mHandler.sendEmptyMessageDelayed(NET_ERROR, 3000);
                    if ((!failingUrl.equals(getString(R.string.web_end_homework))) && (!getString(R.string.web_end).equals(failingUrl))) {
                        ToastUtil.showToast(mContext, "网络错误");
                    }
                }
            });
        } else {
            com.tencent.smtt.sdk.WebSettings webSettings = mTbsWV.getSettings();
            webSettings.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            mTbsWV.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                    return handleUrlLoading(url);
                }

                @Override
                public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
                    // Same error handling as the system WebView client: mark the end, retry in 3
                    // s, and show the toast except for end addresses.
                    mIsEnd = true;
                    mHandler.sendEmptyMessageDelayed(NET_ERROR, 3000);
                    if ((!failingUrl.equals(getString(R.string.web_end_homework))) && (!getString(R.string.web_end).equals(failingUrl))) {
                        ToastUtil.showToast(mContext, "网络错误");
                    }
                }
            });
        }
    }

    /**
     * Sends the load to whichever web view initView created, as chosen by mUseFallback.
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
        // Only the action bar's back button is handled, and it simply closes the screen.
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
