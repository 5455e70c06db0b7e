/*
 * Lays out tag TextViews built in code in left-to-right rows, wrapping when a row is full. setTags
 * and setLectureTags rebuild all children through createTagView, which reads mKeyword when each
 * tag is created, so setKeyword affects only tags built afterwards. onMeasure and onLayout apply
 * the same row-breaking rule, with mSpacing between tags and between rows. With mSingleLine,
 * measuring stops at the first break and layout gives every later tag a zero-size box.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 标签流式布局：标签从左到右排，一行放不下换行
 * <p>
 * setTags shows plain tags (the second argument draws them in the highlighted green style);
 * setLectureTags shows tappable suggestions that report to the FlowLayouyListener. After
 * setSingleLine only the tags that fit on the first row are shown. A keyword set before setTags is
 * coloured inside the tags that contain it.
 */
public class FlowLayout extends ViewGroup {
    private static final int COLOR_GREEN = 0xFF2BB38A;
    private static final int COLOR_GRAY = 0xFF939393;
    private static final int COLOR_KEYWORD = 0xFFFF6600;

    private boolean mSingleLine = false;
    private String mKeyword;
    private FlowLayouyListener mListener;
    private final int mSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The same 6 dp gap is used between tags in a row and between rows.
        mSpacing = dp(6);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5, plus 0.5, giving 17 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Replaces the tags; null or an empty list leaves the layout empty.
     *
     * @param isSelected 标签用绿色(选中)样式显示
     */
    public void setTags(List<String> tags, boolean isSelected) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            // Each tag gets its own view with the text and its outline in the same gray or green.
            addView(createTagView(tag, isSelected ? COLOR_GREEN : COLOR_GRAY));
        }
    }

    /**
     * 推荐标签：点击标签回调 onTagName；null 清空
     */
    public void setLectureTags(List<String> tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (final String tag : tags) {
            // Suggestions always use the green style, and each click handler captures its own tag
            // string.
            TextView tagView = createTagView(tag, COLOR_GREEN);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onTagName(tag);
                    }
                }
            });
            addView(tagView);
        }
    }

    /**
     * 只显示一行
     */
    public void setSingleLine() {
        mSingleLine = true;
        requestLayout();
    }

    /**
     * 搜索关键字，在之后 setTags 的标签里高亮
     */
    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setFlowLayouyListener(FlowLayouyListener listener) {
        mListener = listener;
    }

    private TextView createTagView(String tag, int color) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(color);
        tv.setSingleLine(true);
        tv.setPadding(dp(6), dp(2), dp(6), dp(2));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(3));
        // Stroke is half a dp plus one pixel, using integer division: at density 3, dp(1) is 3, so
        // 3 / 2 + 1 = 2 px.
        bg.setStroke(dp(1) / 2 + 1, color);
        tv.setBackground(bg);
        if (!TextUtils.isEmpty(mKeyword) && tag != null && tag.contains(mKeyword)) {
            SpannableString span = new SpannableString(tag);
            // Only the first occurrence is coloured; e.g. keyword "ab" in "xabab" colours index 1
            // up to 3.
            int start = tag.indexOf(mKeyword);
            span.setSpan(new ForegroundColorSpan(COLOR_KEYWORD), start, start + mKeyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(span);
        } else {
            tv.setText(tag);
        }
        return tv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every tag fits on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int usedWidth = 0;
        int lines = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // measureChild takes this layout's padding off the parent's specs before measuring the
            // tag.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // lineWidth > 0 keeps at least one tag on each row, so a tag wider than the row still
            // goes on a fresh row.
            if (lineWidth > 0 && lineWidth + cw > maxWidth) {
                // 换行
                lines++;
                if (mSingleLine) {
                    break;
                }
                totalHeight += lineHeight + mSpacing;
                // lineWidth carries one trailing gap, removed here; e.g. tags of 40 and 50 px with
                // a 6 px gap give lineWidth 102 and a row width of 96.
                usedWidth = Math.max(usedWidth, lineWidth - mSpacing);
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += cw + mSpacing;
            lineHeight = Math.max(lineHeight, ch);
        }
        // The last row is added only after the loop; when single-line mode breaks early, the first
        // row is the one counted. With no children, width and height come from padding alone.
        usedWidth = Math.max(usedWidth, lineWidth - mSpacing);
        totalHeight += lineHeight;
        // EXACTLY uses the given width; AT_MOST takes the content width capped at the given size;
        // UNSPECIFIED takes the content width.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(), widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        setMeasuredDimension(width, resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean hideRest = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Same break rule as onMeasure, checked against the laid-out right edge minus padding.
            if (!hideRest && x > getPaddingLeft() && x + cw > maxRight) {
                if (mSingleLine) {
                    hideRest = true;
                } else {
                    x = getPaddingLeft();
                    // Each row goes below the tallest tag of the row above plus the gap.
                    y += lineHeight + mSpacing;
                    lineHeight = 0;
                }
            }
            if (hideRest) {
                // 单行时放不下的标签不显示
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + mSpacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    public interface FlowLayouyListener {
        void onTagName(String label);
    }
}
