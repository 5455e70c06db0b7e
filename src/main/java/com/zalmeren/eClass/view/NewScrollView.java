/*
 * Reports every scroll offset change of the ScrollView to one listener, passing along the view and
 * the new and old offsets.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置的 ScrollView
 */
public class NewScrollView extends ScrollView {
    private OnScrollChangedListener mOnScrollChangedListener;

    public NewScrollView(Context context) {
        super(context);
    }

    public NewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            // Runs after ScrollView's own handling, for every change, including scrolls made in
            // code. l and t are the new horizontal and vertical offsets.
            mOnScrollChangedListener.OnScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        // One listener at a time. Passing null stops the reports.
        mOnScrollChangedListener = listener;
    }

    public interface OnScrollChangedListener {
        void OnScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
