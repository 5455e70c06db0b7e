/*
 * Hosts an online exam page in a web view (the TBS web view, or the system WebView when TBS is
 * switched off or fails to build) and polices leaving the page while an exam is in progress. The
 * launching intent supplies the exam, its duration and its leave allowance. The page loads after
 * the user taps the enter button, or at once when a submit id is given. handleUrlLoading
 * intercepts every navigation, routes payment and result links, and sets mIsBackAble, the flag
 * that gates exiting and every leave penalty. Lifecycle callbacks and delayed Handler messages
 * detect backgrounding, partial covering, split screen and picture-in-picture, spend leaves
 * through handleBackgroundCount, and either show a warning dialog or call forceSubmitExam, which
 * asks the page's script to submit.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.dialog.AttentionDialog;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.AnswerActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:考试在线做题
 */
public class OneExamActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Posted by onReceivedError; the handler reloads mUrl 3 seconds after a load failure.
     */
    private static final int NET_ERROR = 1;
    /**
     * One-second tick that counts elapsed time in the time field until it equals mDuration.
     */
    private static final int MSG_COUNT_TIME = 100;
    private static final int MSG_FOCUS_LOST = 101;
    /**
     * Sent 2 seconds after onPause; counts a leave when the page stayed paused but was never
     * stopped, for example when it is partly covered.
     */
    private static final int MSG_PARTIAL_COVER = 102;
    /**
     * Sent 1 second after an onStop that still found the process in the foreground, so the
     * background check runs again.
     */
    private static final int MSG_RECHECK_BACKGROUND = 103;
    private int mExamId;
    private LinearLayout mReturnLl;
    private TextView mTitle;
    private TextView mExamRecordTv;
    private String mExamName;
    private TextView mIntoTv;
    private TextView mWaitTv;
    private ViewGroup mWebViewContainer;
    private TbsBridgeWebView mTbsWV;
    private WebView mSysWV;
    /**
     * True when mSysWV is used instead of mTbsWV; only one of the two is created, and loads go
     * through wvLoadUrl or check this flag.
     */
    private boolean mUseFallback = false;
    private FrameLayout mHintFl;
    /**
     * Exam entry URL built in initView; loaded either at once or when tv_into_exam is tapped.
     */
    private String mLoadUrl;
    /**
     * Last URL loaded into the page; the NET_ERROR retry reloads it.
     */
    private String mUrl;
    /**
     * False while an exam is in progress: back and close are refused, and leave counting and
     * forced submission only act while it is false. It starts true so the hint screen can still be
     * left.
     */
    private boolean mIsBackAble = true;
    /**
     * Number of one-second ticks after which the timer makes the page leavable again, read from
     * the duration extra.
     */
    private int mDuration;
    private int time = 0;
    /**
     * Sent as the version query parameter of the exam URL.
     */
    private int version = 3;
    /**
     * The exam record button is shown only when this is above zero.
     */
    private int mSubmitCount;//考试提交次数
    /**
     * A non-zero value skips the hint screen, starts the exam at once and is sent as APPSubmitId.
     */
    private long mSubmitId;//再来一单id

    //考试禁止后台标志
    private int mCanBackground;
    //还能离开考试页面次数
    private int mBackNum;

    /**
     * Runs on the main thread; every pending message is removed in onDestroy.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NET_ERROR:
                    wvLoadUrl(mUrl);
                    break;
                case MSG_COUNT_TIME:
                    time++;
                    // For example, with mDuration 3600, the 3600th tick unlocks the page and stops
                    // rescheduling, so the exam can be left after that many seconds.
                    if (time == mDuration) {
                        mIsBackAble = true;
                        mHandler.removeMessages(MSG_COUNT_TIME);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_COUNT_TIME, 1000);
                    }
                    break;
                case MSG_FOCUS_LOST:
                    // Warns only if the window has lost focus while the activity is still resumed,
                    // no forced submission happened, and more than 10 seconds have passed since
                    // showBackgroundCountDialog, so focus taken by that dialog raises no toast.
                    if (!hasWindowFocus() && !mIsPaused && !mExamForceSubmitted
                            && (SystemClock.elapsedRealtime() - mOwnDialogShownAt) > 10000) {
                        ToastUtil.showToast(mContext, "考试期间请勿下拉通知栏或遮挡考试页面");
                    }
                    break;

                case MSG_PARTIAL_COVER:
                    // Counts only a pause that lasted 2 seconds without onStop. If onStop ran, the
                    // stop path counts the leave instead, and a resume would already have removed
                    // this message.
                    if (mIsStopped || !mIsPaused || mExamForceSubmitted) break;
                    handleBackgroundCount();
                    // handleBackgroundCount may itself force-submit when mBackNum was 0, hence the
                    // second check. A negative mBackNum comes from canBackground 1: -1 becomes -2,
                    // so the first leave submits.
                    if (!mExamForceSubmitted && !mIsBackAble) {
                        if (mBackNum < 0) {
                            forceSubmitExam();
                        } else {
                            showBackgroundCountDialog();
                        }
                    }
                    break;

                case MSG_RECHECK_BACKGROUND:
                    // Counts only if the activity is still stopped and the process is now in the
                    // background. Clearing isCurrentRunningForeground makes the next onStart apply
                    // the penalty.
                    if (mIsStopped && !isRunningForeground()) {
                        isCurrentRunningForeground = false;
                        Log.d("eee", ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
                        handleBackgroundCount();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_one_exam);

        // Keeps the screen on for the whole exam.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getIntent().getExtras() != null) {
            mExamId = getIntent().getIntExtra("examId", 0);
            mExamName = getIntent().getStringExtra("examName");
            mDuration = getIntent().getIntExtra("duration", 0);
            mSubmitCount = getIntent().getIntExtra("submitCount", 0);//考试提交次数
            mCanBackground = getIntent().getIntExtra("canBackground", 0);//考试可切出次数
            mSubmitId = getIntent().getLongExtra("submitId", 0);//再来一单id
        }

        // Allowed leaves are the negated extra. canBackground -3 gives 3, 1 gives -1 (no leave
        // allowed), 0 gives 0, and values above 1 give negative counts that the restricted rules
        // never act on.
        mBackNum = -mCanBackground;

        // FLAG_SECURE blocks screenshots and screen recording of this window, only for restricted
        // exams.
        if (isBackgroundRestricted()) {

            //禁止截图
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // 分屏检测：限制后台的考试在分屏模式下不可进入，宽屏折叠屏设备除外
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Checked before the login check and initView, so a restricted exam opened in split
            // screen closes before anything loads; large foldable screens are exempt.
            if (isInMultiWindowMode() && !isFoldScreenInMultiWindow() && isBackgroundRestricted()) {
                ToastUtil.showToast(mContext, "该考试不支持分屏模式！");
                finish();
                return;
            }
        }

        // mLoginUser and mAccessToken come from BaseActivity; the URL built in initView needs the
        // user.
        if (mLoginUser == null) {
            Log.e("OneExamActivity", "mLoginUser is null, cannot init exam page");
            ToastUtil.showToast(mContext, "登录状态异常，请重新登录后重试");
            finish();
            return;
        }
        initView();
        // Cancels each reminder alarm stored for this user and exam.
        List<Remind> list = RemindDao.getInstance().queryByExamId(LoginHelper.getLoginUserId(), mExamId);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                AlarmController.deleteAlarmById(this, list.get(i).getId());
            }

        }
    }

    private void initView() {
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(mExamName);
        findViewById(R.id.rl_check_state).setVisibility(View.VISIBLE);
        mExamRecordTv = (TextView) findViewById(R.id.tv_check_state);
        mExamRecordTv.setTextSize(15);
        mExamRecordTv.setText("考试记录");
        if (mSubmitCount > 0) {
            mExamRecordTv.setVisibility(View.VISIBLE);
        } else {
            mExamRecordTv.setVisibility(View.GONE);
        }
        mExamRecordTv.setOnClickListener(this);
        mWebViewContainer = (ViewGroup) findViewById(R.id.wv_exam_content);
        mHintFl = (FrameLayout) findViewById(R.id.fl_hint_exam);
        mIntoTv = (TextView) findViewById(R.id.tv_into_exam);
        mIntoTv.setOnClickListener(this);
        mWaitTv = (TextView) findViewById(R.id.tv_wait_exam);
        mWaitTv.setOnClickListener(this);

        // 判断是使用TBS还是系统WebView（支持功能开关强制禁用TBS）
        mUseFallback = !MyApplication.shouldUseTbs();
        if (!mUseFallback) {
            try {
                mTbsWV = new TbsBridgeWebView(this, null);
                mWebViewContainer.addView(mTbsWV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                Log.e("OneExamActivity", "TBS WebView unavailable, falling back to system WebView", e);
                mUseFallback = true;
            }
        }
        if (mUseFallback) {
            mSysWV = new WebView(this);
            mSysWV.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            mSysWV.setVerticalScrollBarEnabled(false);
            mWebViewContainer.addView(mSysWV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setupWebView();

        // Without a submit id, the hint overlay is shown and nothing loads until tv_into_exam is
        // tapped. With one, the exam loads at once and exiting is locked.
        if (mSubmitId == 0) {
            // The user name is URI-encoded, observerFlag is 1 or 0, and the access token is
            // appended as is.
            mLoadUrl = MyApplication.getInstance().getConfig().EXAM_URL + "?examId=" + String.valueOf(mExamId) +
                    "&userId=" + mLoginUser.getUserId() + "&appId=1&remindFlag=0&version=" + version +
                    "&userName=" + Uri.encode(getUserName()) + "&observerFlag=" + (mLoginUser.isObserverFlag() ? 1 : 0) +
                    "&device=Android&access_token=" + mAccessToken;
            mHintFl.setVisibility(View.VISIBLE);
        } else {
            //再来一单
            mLoadUrl = MyApplication.getInstance().getConfig().EXAM_URL + "?examId=" + String.valueOf(mExamId) +
                    "&userId=" + mLoginUser.getUserId() + "&appId=1&remindFlag=0&version=" + version +
                    "&userName=" + Uri.encode(getUserName()) + "&observerFlag=" + (mLoginUser.isObserverFlag() ? 1 : 0) +
                    "&device=Android&access_token=" + mAccessToken + "&APPSubmitId=" + mSubmitId;
            mIsBackAble = false;
            wvLoadUrl(mLoadUrl);
            mUrl = mLoadUrl;
        }

        Log.d("dddd", "examId:" + mExamId);

        // Starts the duration tick; it counts from page creation, not from when the user enters
        // the exam.
        mHandler.sendEmptyMessageDelayed(MSG_COUNT_TIME, 1000);
        // onStart, onStop and onPause ignore the lifecycle until this is set, so nothing that
        // happens during onCreate is counted as a leave.
        mActivityCreated = true;

        setupWebView();
    }

    /**
     * Prefers the real name and falls back to the nickname; returns an empty string when no user
     * is logged in.
     */
    private String getUserName() {
        if (mLoginUser == null) return "";
        if (TextUtils.isEmpty(mLoginUser.getName())) {
            return mLoginUser.getNickName();
        } else {
            return mLoginUser.getName();
        }
    }

    /**
     * Both branches give the active view the same setup: no cache, so each load goes to the
     * network; JavaScript and DOM storage for the exam page; and multiple windows, so pop-ups
     * reach onCreateWindow. Only the system branch also allows mixed content.
     */
    private void setupWebView() {
        if (mUseFallback) {
            WebSettings settings = mSysWV.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setSupportZoom(true);
            settings.setJavaScriptEnabled(true);
            settings.setBlockNetworkImage(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportMultipleWindows(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            mSysWV.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                    // A page that opens a new window gets a WebView that is never attached. Its
                    // navigation is sent to the main view through wvLoadUrl, so pop-ups open in
                    // place.
                    WebView newWebView = new WebView(OneExamActivity.this.mContext);
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            wvLoadUrl(url);
                            return true;
                        }
                    });
                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }
            });

            mSysWV.setHapticFeedbackEnabled(true);
            mSysWV.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // A load error makes the page leavable and retries mUrl after 3 seconds. The
                    // toast is skipped for the two end-page URLs.
                    mIsBackAble = true;
                    mHandler.sendEmptyMessageDelayed(NET_ERROR, 3000);
                    if (!failingUrl.equals(getString(R.string.web_end)) &&
                            !failingUrl.equals(getString(R.string.web_end_homework))) {
                        ToastUtil.showToast(mContext, "网络错误");
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // handleUrlLoading always returns true, so the WebView never navigates on its
                    // own; each load is issued by that method.
                    return handleUrlLoading(url);
                }
            });
        } else {
            com.tencent.smtt.sdk.WebSettings settings = mTbsWV.getSettings();
            settings.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE);
            settings.setSupportZoom(true);
            settings.setJavaScriptEnabled(true);
            settings.setBlockNetworkImage(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportMultipleWindows(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            mTbsWV.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
                @Override
                public boolean onCreateWindow(com.tencent.smtt.sdk.WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                    com.tencent.smtt.sdk.WebView newWebView = new com.tencent.smtt.sdk.WebView(OneExamActivity.this.mContext);
                    newWebView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                            wvLoadUrl(url);
                            return true;
                        }
                    });
                    ((com.tencent.smtt.sdk.WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }
            });

            mTbsWV.setHapticFeedbackEnabled(true);
            mTbsWV.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
                    mIsBackAble = true;
                    mHandler.sendEmptyMessageDelayed(NET_ERROR, 3000);
                    if (!failingUrl.equals(getString(R.string.web_end)) &&
                            !failingUrl.equals(getString(R.string.web_end_homework))) {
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
     * Sends a URL, including javascript: calls into the page, to whichever web view was created.
     */
    private void wvLoadUrl(String url) {
        if (mUseFallback) {
            mSysWV.loadUrl(url);
        } else {
            mTbsWV.loadUrl(url);
        }
    }

    /**
     * Each intercepted navigation first locks the page, then branches unlock it as needed. The
     * check-test, error and enter-test URLs only change state and load nothing. Payment links
     * return early and skip the end-page checks.
     */
    private boolean handleUrlLoading(String url) {
        mIsBackAble = false;
        // exam[0] is the text before the first question mark, taken after StringUtils.toUtf8.
        String exam[] = StringUtils.toUtf8(url).split("\\?");
        if (exam[0].equals(getString(R.string.web_check_test))) {
            mUrl = url;
            // Query pairs are split on & and =. For example, examName=Math&examId=12 gives
            // examName Math and examId 12, which are passed to AnswerActivity.
            String exams[] = exam[1].split("&");
            String examName = "";
            int examId = 0;
            for (int i = 0; i < exams.length; i++) {
                String values[] = exams[i].split("=");
                if (values[0].equals("examName")) {
                    examName = values[1];
                } else if (values[0].equals("examId")) {
                    examId = Integer.parseInt(values[1]);
                }
            }
            startActivity(new Intent(OneExamActivity.this, AnswerActivity.class)
                    .putExtra("examName", examName).putExtra("examId", examId));
            mIsBackAble = true;
        } else if (url.equals(getString(R.string.web_error))) {
            mIsBackAble = true;
        } else if (url.equals(getString(R.string.web_enter_test))) {
            mIsBackAble = false;
        } else if (url.contains("checkResult")) {
            mIsBackAble = true;
            wvLoadUrl(url);
            mUrl = url;
        } else if (url.contains("tenpay")) {
            mIsBackAble = true;
            Map<String, String> header = new HashMap<>();
            header.put("Referer", "http://www.exam-portal.example");
            if (!mUseFallback) {
                mTbsWV.loadUrl(url, header);
            } else {
                mSysWV.loadUrl(url, header);
            }
            return true;
        } else if (url.startsWith("weixin://wap/pay?")) {
            mIsBackAble = true;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("OneExamActivity", "No app to handle payment link", e);
            }
            return true;
        } else if (url.startsWith("alipays://platformapi/startApp?")) {
            mIsBackAble = true;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("OneExamActivity", "No app to handle payment link", e);
            }
            return true;
        } else if (url.contains("mclient.alipay.com")) {
            mIsBackAble = true;
            wvLoadUrl(url);
            mUrl = url;
        } else {
            wvLoadUrl(url);
            mUrl = url;
        }
        // Reaching either end page stops the timer, unlocks the page and leaves through goBack,
        // which finishes with RESULT_OK.
        if (getString(R.string.web_end).equals(url) || getString(R.string.web_end_homework).equals(url)) {
            mHandler.removeMessages(MSG_COUNT_TIME);
            mIsBackAble = true;
            goBack();
        }
        // split treats the resource string as a regular expression. Two pieces means the marker
        // occurs once with text after it; a marker at the very end gives one piece, because
        // trailing empty strings are dropped. In the two-piece case the timer stops and the page
        // unlocks.
        String end[] = url.split(getString(R.string.web_get_score));
        if (end.length == 2) {
            mHandler.removeMessages(MSG_COUNT_TIME);
            mIsBackAble = true;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                goBack();
                break;
            // Entering hides the hint, locks exiting and loads the URL built in initView.
            case R.id.tv_into_exam:
                mHintFl.setVisibility(View.GONE);
                mIsBackAble = false;
                wvLoadUrl(mLoadUrl);
                mUrl = mLoadUrl;
                break;
            case R.id.tv_wait_exam:
                finish();
                break;
            case R.id.tv_check_state:
                startActivity(new Intent(OneExamActivity.this, ExamRecordActivity.class)
                        .putExtra("examName", mExamName).putExtra("examId", String.valueOf(mExamId)));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Shared by the back key and the toolbar button; while the page is locked, it only shows a
     * toast.
     */
    private void goBack() {
        if (mIsBackAble) {
            mHandler.removeMessages(MSG_COUNT_TIME);
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            ToastUtil.showToast(mContext, "不能中途退出考试！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending tick, retry and check, so none runs against destroyed web views.
        mHandler.removeCallbacksAndMessages(null);
        if (mTbsWV != null) {
            mTbsWV.destroy();
        }
        if (mSysWV != null) {
            mSysWV.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;

        // Only a restricted exam in progress schedules the partial-cover check. Any earlier
        // message is replaced, so only the latest pause counts.
        if (mActivityCreated && (mCanBackground == 1 || mCanBackground < 0)
                && !mIsBackAble && !mExamForceSubmitted) {
            mHandler.removeMessages(MSG_PARTIAL_COVER);
            mHandler.sendEmptyMessageDelayed(MSG_PARTIAL_COVER, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        // Returning within 2 seconds cancels the pending partial-cover count.
        mHandler.removeMessages(MSG_PARTIAL_COVER);
        // While an exam is in progress, calls the page's refreshTestDuration script after every
        // pause.
        if (!mIsBackAble) {
            wvLoadUrl("javascript:refreshTestDuration()");
        }
    }


    /**
     * Set by onStop or MSG_RECHECK_BACKGROUND. False means the app was seen in the background
     * while stopped, and onStart then applies the penalty.
     */
    private boolean isCurrentRunningForeground = true;


    @Override
    protected void onStart() {
        super.onStart();
        mIsStopped = false;
        if (!mActivityCreated) {
            return;
        }
        // handleBackgroundCount has already spent the leave. A negative mBackNum submits;
        // otherwise the dialog shows the count. For example, with canBackground -3, the first
        // return leaves mBackNum at 2 and the dialog reads 1 of 3.
        if (!isCurrentRunningForeground) {
            Log.d("eee", ">>>>>>>>>>>>>>>>>>>切到前台 activity process");
            if ((mCanBackground == 1 || mCanBackground < 0) && !mIsBackAble
                    && !mExamForceSubmitted && isIntoOnStop) {
                if (mBackNum < 0) {
                    forceSubmitExam();
                } else {

                    // 弹框提示离开次数
                    showBackgroundCountDialog();
                }
            }
        }
    }

    /**
     * Set at the first onStop after creation and never cleared, so onStart penalises only after an
     * actual stop.
     */
    private boolean isIntoOnStop;
    private boolean mActivityCreated = false;
    private boolean mIsPaused = false;
    private boolean mIsStopped = false;
    private boolean mExamForceSubmitted = false;
    /**
     * elapsedRealtime of the last warning dialog; MSG_FOCUS_LOST compares against it.
     */
    private long mOwnDialogShownAt = 0;


    @Override
    protected void onStop() {
        super.onStop();
        mIsStopped = true;
        if (!mActivityCreated) {
            return;
        }
        isIntoOnStop = true;
        // Decides at stop time whether the whole process has left the foreground. If it still
        // looks foreground, for example during a transition, the check repeats 1 second later.
        isCurrentRunningForeground = isRunningForeground();
        if (!isCurrentRunningForeground) {
            Log.d("eee", ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
            handleBackgroundCount();
        } else {

            mHandler.removeMessages(MSG_RECHECK_BACKGROUND);
            mHandler.sendEmptyMessageDelayed(MSG_RECHECK_BACKGROUND, 1000);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.d("eee", "isInMultiWindowMode");
        // Entering split screen on a restricted exam closes the page before the exam starts, or
        // force-submits once it is in progress; large foldables are exempt.
        if (isInMultiWindowMode && !isFoldScreenInMultiWindow()
                && isBackgroundRestricted()) {
            if (mIsBackAble) {
                ToastUtil.showToast(mContext, "该考试不支持分屏模式！");
                finish();
            } else {
                forceSubmitExam();
            }
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        Log.d("eee", "onPictureInPictureModeChanged");
        // Same rule as split screen, but picture-in-picture has no foldable exemption.
        if (isInPictureInPictureMode && isBackgroundRestricted()) {
            if (mIsBackAble) {
                ToastUtil.showToast(mContext, "该考试不支持画中画模式！");
                finish();
            } else {
                forceSubmitExam();
            }
        }
    }

    // 弹框提示离开考试页面次数
    private void showBackgroundCountDialog() {
        // The timestamp lets MSG_FOCUS_LOST skip its toast while this dialog holds focus.
        mOwnDialogShownAt = SystemClock.elapsedRealtime();
        AttentionDialog dialog = new AttentionDialog(OneExamActivity.this);
        // Leaves used is -(mBackNum + mCanBackground) and the limit is -mCanBackground. For
        // example, with canBackground -3 and mBackNum 1, the text reads 2 leaves with a limit of
        // 3.
        dialog.setContent("你已离开考试页面" + -(mBackNum + mCanBackground) + "次,超过"
                + -mCanBackground + "次考试将自动提交！");
        dialog.showDialog();
        // The OK callback has no action of its own.
        dialog.setListener(new AttentionDialog.OnClickListener() {
            @Override
            public void onOkClick() {
            }
        });
    }

    /**
     * Returns true when the app's own process is listed with IMPORTANCE_FOREGROUND. It also
     * returns true when the ActivityManager or the process list is unavailable, so no leave is
     * counted without that information.
     */
    public boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null || runningProcesses.size() == 0) {
            Log.d("eee", "EntryActivity isRunningForeGround (default: no process info)");
            return true;
        }

        for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
            if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && runningProcess.processName.equals(getApplicationInfo().processName)) {
                Log.d("eee", "EntryActivity isRunningForeGround");
                return true;
            }
        }
        Log.d("eee", "EntryActivity isRunningBackGround");
        return false;
    }

    /**
     * canBackground 1 allows no leaves and a negative value gives an allowance; 0 and values above
     * 1 are unrestricted.
     */
    private boolean isBackgroundRestricted() {
        return mCanBackground == 1 || mCanBackground < 0;
    }

    /**
     * At mBackNum 0, the next leave of a locked, restricted exam submits; otherwise a locked exam
     * just spends one leave. For example, with canBackground -2, leaves take mBackNum 2, 1, 0, and
     * the third leave submits. Exams with canBackground above 1 also decrement, but onStart and
     * the partial-cover check act only on restricted exams.
     */
    private void handleBackgroundCount() {
        //只要切后台就会进入
        if (mBackNum == 0) {
            if (isBackgroundRestricted()
                    && !mIsBackAble && !mExamForceSubmitted) {
                forceSubmitExam();
            }
        } else if (!mIsBackAble) {
            mBackNum--;
        }
    }

    /**
     * The flag is set before the call, so the leave paths stop counting. The submission itself is
     * done by the page's jumpToEnTestPage script.
     */
    private void forceSubmitExam() {
        mExamForceSubmitted = true;
        wvLoadUrl("javascript:jumpToEnTestPage(null)");
    }

    /**
     * Always false below API 26. Converts the default display to dp: for example, 1768x2208 px at
     * density 2.625 is about 673x841 dp, so the smaller side is at least 600 and the result
     * depends on isFoldableDevice.
     */
    private boolean isFoldScreenInMultiWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        float dpWidth = dm.widthPixels / density;
        float dpHeight = dm.heightPixels / density;
        if (Math.min(dpWidth, dpHeight) >= 600f && isFoldableDevice()) {
            return true;
        }
        return false;
    }

    private boolean isFoldableDevice() {
        // A device counts as foldable if it declares the hinge sensor feature or, from API 30, has
        // a default sensor of type 36, the hinge-angle type named in the inline comment.
        if (getPackageManager().hasSystemFeature("android.hardware.sensor.hinge")) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false;
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(36/*Sensor.TYPE_HINGE_ANGLE*/) != null;
    }

}
