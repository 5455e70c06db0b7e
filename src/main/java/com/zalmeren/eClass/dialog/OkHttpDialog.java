package com.zalmeren.eClass.dialog;

import android.app.Dialog;
import android.content.Context;

import com.android.volley.Request;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;

/**
 * Base of dialogs that send their own requests: each request is tagged with the dialog, and the
 * requests still running are cancelled when the dialog is dismissed.
 */
public class OkHttpDialog extends Dialog {
    // 本对话框发出的请求的 tag
    private final String mRequestTag = getClass().getName() + "@" + Integer.toHexString(hashCode());

    public OkHttpDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    public void addDefaultRequest(Request<?> request) {
        MyApplication.getInstance().getFastVolley().addDefaultRequest(mRequestTag, request);
    }

    @Override
    public void dismiss() {
        MyApplication.getInstance().getFastVolley().cancelAll(mRequestTag);
        super.dismiss();
    }
}
