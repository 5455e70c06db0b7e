/*
 * Shows a list of words as rounded grey chips that run left to right and wrap onto a new row when
 * the next chip would cross the right padding edge. setTags rebuilds the children, and each chip's
 * click sends its word to the listener given to setFlowLayouyListener. The listener is read at
 * click time, so it may be set before or after the tags. onMeasure and onLayout walk the children
 * with the same wrapping test and the same gap between chips and between rows, so the measured
 * height fits the rows that layout produces.
 */
package com.zalmeren.eClass.ui.home.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 搜索页的热门/历史搜索词：词从左到右排，一行放不下换行，点击词回调 onTagName
 */
public class SearchFlowLayout extends ViewGroup {
    /**
     * Null until setFlowLayouyListener is called; until then chip clicks do nothing.
     */
    private SearchFlowLayoutListener mListener;
    /**
     * Gap in pixels, used both between chips on a row and between rows; fixed at 10dp when the
     * view is built.
     */
    private final int mSpacing;

    public SearchFlowLayout(Context context) {
        this(context, null);
    }

    public SearchFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpacing = dp(10);
    }

    /**
     * Adds 0.5 before the int cast so the result rounds to the nearest pixel instead of
     * truncating; e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Replaces the words; null leaves the layout empty.
     */
    public void setTags(List<String> tags) {
        // Old chips go first, so a null or empty list leaves no children.
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (final String tag : tags) {
            TextView tv = new TextView(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setTextColor(0xFF434343);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setPadding(dp(12), dp(5), dp(12), dp(5));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(14));
            bg.setColor(0xFFF2F2F2);
            tv.setBackground(bg);
            tv.setText(tag);
            // Each chip's listener captures its own final loop word, so a tap reports that chip's
            // text.
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onTagName(tag);
                    }
                }
            });
            addView(tv);
        }
    }

    public void setFlowLayouyListener(SearchFlowLayoutListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width every chip fits on one row; otherwise a row must fit inside
        // the horizontal padding.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            // Wraps only when the row already holds a chip, so a chip wider than the row still
            // gets a row to itself. lineWidth counts a gap after every chip; e.g. with maxWidth
            // 300, gap 10 and chips 100 and 150, the row reaches 110 + 160 = 270, and a 40-wide
            // chip gives 310 > 300 and starts a new row.
            if (lineWidth > 0 && lineWidth + cw > maxWidth) {
                // Closing a row adds its tallest chip plus the row gap.
                totalHeight += lineHeight + mSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += cw + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last row is added without a trailing gap; with no children the height is only the
        // padding.
        totalHeight += lineHeight;
        // Width is whatever the spec allows, not the widest row.
        setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec),
                resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right limit in this view's own coordinates, matching maxWidth measured from the left
        // padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Same test as in onMeasure, with x standing in for lineWidth offset by the left
            // padding.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            // Chips are top-aligned within their row.
            child.layout(x, y, x + cw, y + ch);
            x += cw + mSpacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    public interface SearchFlowLayoutListener {
        void onTagName(String name);
    }
}
