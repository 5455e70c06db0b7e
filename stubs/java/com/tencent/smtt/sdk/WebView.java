package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the Tencent X5 (TBS) WebView: the system android.webkit.WebView. Its settings come
 * as com.tencent.smtt.sdk.WebSettings; WebViewTransport, evaluateJavascript and the rest are the
 * system ones.
 */
public class WebView extends android.webkit.WebView {

    private WebSettings mSettings;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WebSettings getSettings() {
        if (mSettings == null) {
            mSettings = WebSettings.wrap(super.getSettings());
        }
        return mSettings;
    }
}
