/*
 * A ClickableSpan that colors its text, optionally underlines it, and sends clicks to a
 * MyClickableSpanListener. The colorId constructor sets no listener, so clicks on such a span do
 * nothing.
 */
package com.zalmeren.eClass.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalmeren.eClass.R;

public class MyClickableSpan extends ClickableSpan {
    private MyClickableSpanListener mListener;
    private Context mContext;
    private boolean mUnderlineFlag = false;
    private int mColorId;

    public MyClickableSpan(Context context, MyClickableSpanListener listener) {
        mContext = context;
        mListener = listener;
    }

    public MyClickableSpan(Context context, int colorId) {
        mContext = context;
        mColorId = colorId;
    }

    public MyClickableSpan(Context context, MyClickableSpanListener listener, boolean underlineFlag) {
        mContext = context;
        mListener = listener;
        mUnderlineFlag = underlineFlag;
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // A colorId of 0 (the default) or below falls back to app_default_green. Underlining is
        // off unless the three-argument constructor turns it on.
        if (mColorId > 0) {
            ds.setColor(mContext.getResources().getColor(mColorId));
        } else {
            ds.setColor(mContext.getResources().getColor(R.color.app_default_green));
        }
        ds.setUnderlineText(mUnderlineFlag);
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onTextClick();
        }
    }

    public interface MyClickableSpanListener {
        void onTextClick();
    }
}
