package com.tencent.smtt.sdk;

import android.os.Message;

/**
 * Stand-in for the Tencent X5 (TBS) WebChromeClient: a system android.webkit.WebChromeClient whose
 * callbacks name the X5 WebView.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {

    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    @Override
    public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return onCreateWindow((WebView) view, isDialog, isUserGesture, resultMsg);
    }
}
