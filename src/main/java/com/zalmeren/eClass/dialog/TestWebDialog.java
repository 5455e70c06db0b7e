/*
 * Hosts a web quiz page in a dialog that ignores outside touches and intercepts the back key.
 * setContent loads the start URL and records the exam id. Every link the page follows is
 * intercepted: a score page swaps the previous and next buttons for a finish button, and an end
 * URL closes the dialog. Load errors schedule a reload of the last URL through the handler. The
 * finish button, dimiss and the end URLs each dismiss, report the exam id and clear mIsShow.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.ToastUtil;

public class TestWebDialog {

    private static final int NET_ERROR = 1;
    private Dialog dialog;
    private Activity mActivity;
    private DialogListener mListener;
    private WebView mTestWeb;

    private TextView mUpTv;
    private TextView mNextTv;
    private TextView mFinishTv;
    private LinearLayout mTestBtnLl;

    private String mUrl;
    private String mExamId;
    /**
     * True after showDialog or on reaching the score page, until one of the close paths runs.
     */
    private boolean mIsShow = false;


    //Dialog的按键监听，拦截返回键，防止关闭dialog
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // Only the first back event, with repeat count 0, is consumed; repeats fall through to
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false; // 默认返回 false
            }
        }
    };

    public TestWebDialog(Activity activity) {
        this.mActivity = activity;
        init();
    }


    /**
     * Field initialisers run before the constructor body, so the key listener and this handler
     * already exist when init registers and uses them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NET_ERROR:
                    // 网络错误三秒后重新加载
                    mTestWeb.loadUrl(mUrl);
                    break;
            }
        }
    };


    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // 加载布局
        dialog.setContentView(R.layout.quiz_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keylistener);

        mTestWeb = (WebView) dialog.findViewById(R.id.ll_webview);

        mTestBtnLl = (LinearLayout) dialog.findViewById(R.id.ll_bottom);
        mTestBtnLl.setVisibility(View.VISIBLE);
        mUpTv = (TextView) dialog.findViewById(R.id.tv_up_topic);
        mNextTv = (TextView) dialog.findViewById(R.id.tv_next_topic);
        mFinishTv = (TextView) dialog.findViewById(R.id.tv_test_web_finish);
        mFinishTv.setVisibility(View.GONE);

        mUpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs a function defined by the loaded page; this needs JavaScript, which is
                // enabled below, and the result is ignored.
                mTestWeb.loadUrl("javascript:clickPreviousButton()");

            }
        });

        mNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTestWeb.loadUrl("javascript:clickNextButton()");

            }
        });

        mFinishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onDismiss(mExamId);
                }
                mIsShow = false;
            }
        });

        // 设置webview
        WebSettings webSettings = mTestWeb.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // With no cache, every load and every retry fetches from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);

        mTestWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Recording the URL first means a later error retry reloads this page. Returning
                // true tells the WebView that the app loads the URL itself.
                mUrl = url;
                view.loadUrl(url);
                // 当url为返回成绩url时隐藏底部按钮，显示完成按钮
                if (url.split(mActivity.getString(R.string.web_get_score)).length > 1) {
                    mTestBtnLl.setVisibility(View.GONE);
                    mFinishTv.setVisibility(View.VISIBLE);
                    mIsShow = true;
                } else if (mActivity.getString(R.string.web_end).equals(url) || mActivity.getString(R.string.web_end_homework).equals(url)) {
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onDismiss(mExamId);
                    }
                    mIsShow = false;
                }
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mTestWeb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 网络错误三秒后重新加载
                mHandler.sendEmptyMessageDelayed(NET_ERROR, 3000);
                if (!failingUrl.equals(mActivity.getString(R.string.web_end)) && !failingUrl.equals(mActivity.getString(R.string.web_end_homework))) {
                    ToastUtil.showToast(mActivity, "网络错误");
                }
            }
        });
    }

    /**
     * 关闭dialog
     */
    public void dimiss() {
        // Uses the same closing steps as the finish button and the end URLs.
        dialog.dismiss();
        if (mListener != null) {
            mListener.onDismiss(mExamId);
        }
        mIsShow = false;
    }

    public boolean isShow() {

        return mIsShow;
    }

    public void removeHandler() {
        // Drops every queued reload; pending messages would otherwise still reload the WebView
        // after the dialog closes.
        mHandler.removeCallbacksAndMessages(null);
    }

    public interface DialogListener {
        /**
         * dialog关闭时回调
         */
        void onDismiss(String id);
    }


    /**
     * Works before showDialog because init already built the WebView; the id is what onDismiss
     * later receives.
     */
    public void setContent(String url, String id) {
        mTestWeb.loadUrl(url);
        mUrl = url;
        mExamId = id;
    }


    public void setDialogListener(DialogListener listener) {
        mListener = listener;
    }

    public void showDialog() {
        dialog.show();
        mIsShow = true;
    }


}
