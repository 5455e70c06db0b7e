/*
 * Draws a vertical picker of strings with the selected item in the centre and up to two neighbours
 * above and below it, each smaller and fainter the farther it sits from the centre. onDraw and
 * onTouchEvent share mCurrentSelected and the drag offset mMoveLen. Each time the offset passes
 * half an item spacing, the selection moves by one and the offset is pulled back by a full
 * spacing. On release the offset drops to zero and the listener receives the index. setPara and
 * setData request a new layout because onMeasure depends on the sizes and on the widest item.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项滚轮(分享到圈子时选圈子、选栏目)：选中项在中间，字最大；上下拖动换选中项，
 * 松手后对齐并回调选中的位置。字号、边距、项间距由 setPara 给出(像素)
 */
public class OptionPickerView extends View {
    private static final int COLOR_TEXT = 0xFF333333;

    private List<String> mDataList = new ArrayList<>();
    private int mCurrentSelected;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMaxTextSize = 54;
    private float mMinTextSize = 27;
    private int mLeftPadding;
    private int mRightPadding;
    private int mTopPadding;
    private int mBottomPadding;
    private boolean mIsLoop;
    // 相邻两项中心的距离
    private float mTextSpace = 150;
    private float mLastDownY;
    private float mMoveLen = 0;
    private onSelectListener mSelectListener;

    public OptionPickerView(Context context) {
        super(context);
        init();
    }

    public OptionPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(COLOR_TEXT);
    }

    /**
     * @param isLoop 首尾相连循环滚动
     */
    public void setPara(int maxTextSize, int minTextSize, int leftPadding, int rightPadding,
                        int topPadding, int bottomPadding, boolean isLoop, int textSpace) {
        mMaxTextSize = maxTextSize;
        mMinTextSize = minTextSize;
        mLeftPadding = leftPadding;
        mRightPadding = rightPadding;
        mTopPadding = topPadding;
        mBottomPadding = bottomPadding;
        mIsLoop = isLoop;
        mTextSpace = textSpace;
        requestLayout();
        invalidate();
    }

    public void setData(List<String> datas) {
        // A null list becomes an empty one, so the other methods never need a null check. A
        // non-null list is held as given, not copied. Selection and drag offset restart at the
        // first item.
        mDataList = datas == null ? new ArrayList<String>() : datas;
        mCurrentSelected = 0;
        mMoveLen = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Selects the item at this index (kept within the list) without calling the listener.
     */
    public void setmCurrentSelected(int selected) {
        if (mDataList.isEmpty()) {
            return;
        }
        mCurrentSelected = Math.max(0, Math.min(selected, mDataList.size() - 1));
        mMoveLen = 0;
        invalidate();
    }

    public int getCurrentSelected() {
        return mCurrentSelected;
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 默认高度：中间一项加上下各两项
        int height = (int) (mTopPadding + mBottomPadding + mTextSpace * 4 + mMaxTextSize);
        mPaint.setTextSize(mMaxTextSize);
        float textWidth = 0;
        for (String s : mDataList) {
            textWidth = Math.max(textWidth, mPaint.measureText(s));
        }
        int width = (int) (textWidth + mLeftPadding + mRightPadding);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDataList.isEmpty()) {
            return;
        }
        int size = mDataList.size();
        for (int offset = -2; offset <= 2; offset++) {
            int index = mCurrentSelected + offset;
            if (mIsLoop) {
                // The double modulo also wraps negative indexes: with 5 items, offset -2 from item
                // 0 gives -2, and ((-2 % 5) + 5) % 5 = 3.
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float distance = mTextSpace * offset + mMoveLen;
            // Scale falls linearly to 0 at 2.5 spacings. With spacing 150 and no drag, offset 2 is
            // 300 px away, so scale = 1 - 300 / 375 = 0.2. That gives a text size of 27 + 27 * 0.2
            // = 32.4 and an alpha of 120 + 135 * 0.2 = 147 with the default sizes.
            float scale = Math.max(0, 1 - Math.abs(distance) / (mTextSpace * 2.5f));
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (120 + 135 * scale));
            float y = getHeight() / 2f + distance;
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting the middle of the font's top and bottom centres the glyphs on y instead
            // of sitting them on it.
            float baseline = y - (fm.bottom + fm.top) / 2;
            float x = mLeftPadding + (getWidth() - mLeftPadding - mRightPadding) / 2f;
            canvas.drawText(mDataList.get(index), x, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag once it has started
                // here.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                int size = mDataList.size();
                // Example with spacing 150: a 100 px drag down passes the 75 px threshold, so the
                // previous item is selected and the offset becomes -50, which keeps the text under
                // the finger. Without looping, the first and last items stop the loop and the
                // offset keeps the rest of the drag.
                while (mMoveLen > mTextSpace / 2 && (mIsLoop || mCurrentSelected > 0) && size > 0) {
                    mCurrentSelected = (mCurrentSelected - 1 + size) % size;
                    mMoveLen -= mTextSpace;
                }
                while (mMoveLen < -mTextSpace / 2 && (mIsLoop || mCurrentSelected < size - 1) && size > 0) {
                    mCurrentSelected = (mCurrentSelected + 1) % size;
                    mMoveLen += mTextSpace;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps by dropping the partial offset instead of animating. The listener gets the
                // index, not the text.
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mCurrentSelected);
                }
                break;
        }
        return true;
    }

    public interface onSelectListener {
        void onSelect(int pos);
    }
}
