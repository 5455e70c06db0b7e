/*
 * Draws a non-looping picker with the selected string in the centre and up to three items on each
 * side, sized and faded by a parabola of their distance from the centre. Text sizes and item
 * spacing both come from the measured height. Drawing and dragging use the same spacing, 2.8 times
 * the smallest text size. A drag shifts the selection each time the offset passes half a spacing.
 * On release the offset returns to zero and the listener receives the selected text.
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
 * 滚轮选择器(日期时间选择用)：选中项在中间，越远字越小越淡；上下拖动换选中项，
 * 松手后对齐到最近的一项并回调 onSelect
 */
public class PickerView extends View {
    private static final int COLOR_TEXT = 0xFF333333;

    private List<String> mDataList = new ArrayList<>();
    private int mCurrentSelected;
    private Paint mPaint;
    private float mMaxTextSize = 80;
    private float mMinTextSize = 40;
    private float mMaxTextAlpha = 255;
    private float mMinTextAlpha = 120;
    private int mViewHeight;
    private int mViewWidth;
    private float mLastDownY;
    // 滑动的距离
    private float mMoveLen = 0;
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(COLOR_TEXT);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Replaces the items and selects the middle one.
     */
    public void setData(List<String> datas) {
        mDataList = datas == null ? new ArrayList<String>() : datas;
        // Integer division picks the middle: 5 items select index 2, and 4 items also select index
        // 2.
        mCurrentSelected = mDataList.size() / 2;
        mMoveLen = 0;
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

    private void performSelect() {
        if (mSelectListener != null && !mDataList.isEmpty()) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();
        // 按照View的高度计算字体大小
        mMaxTextSize = mViewHeight / 7.0f;
        mMinTextSize = mMaxTextSize / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDataList.isEmpty()) {
            return;
        }
        drawData(canvas, mCurrentSelected, 0);
        // 上下各画三项
        for (int i = 1; i <= 3; i++) {
            if (mCurrentSelected - i >= 0) {
                drawData(canvas, mCurrentSelected - i, -i);
            }
            if (mCurrentSelected + i < mDataList.size()) {
                drawData(canvas, mCurrentSelected + i, i);
            }
        }
    }

    private void drawData(Canvas canvas, int index, int offset) {
        float distance = 2.8f * mMinTextSize * offset + mMoveLen;
        // The parabola reaches zero a quarter of the height from the centre. At 700 px high, the
        // item one step away (140 px) gets scale 1 - (140 / 175)^2 = 0.36, size 50 + 50 * 0.36 =
        // 68, and alpha 120 + 135 * 0.36, truncated to 168. Items two steps away (280 px) fall to
        // the smallest size and faintest alpha.
        float scale = parabola(mViewHeight / 4.0f, distance);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
        float x = (float) (mViewWidth / 2.0);
        float y = (float) (mViewHeight / 2.0 + distance);
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        // Moves the baseline so that the vertical middle of the text sits on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(mDataList.get(index), x, baseline, mPaint);
    }

    /**
     * 抛物线：离中心越远值越小，超出 zero 为 0
     */
    private float parabola(float zero, float x) {
        float f = (float) (1 - Math.pow(x / zero, 2));
        // Clamping keeps size and alpha from going below their minimums for far items.
        return f < 0 ? 0 : f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                // Keeps a scrolling parent from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // Uses the same spacing as drawData, so one item's worth of finger travel moves
                // the selection exactly one item.
                float itemHeight = 2.8f * mMinTextSize;
                // 往下滑超过一项的距离，选中上一项；往上滑则选中下一项
                while (mMoveLen > itemHeight / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= itemHeight;
                }
                while (mMoveLen < -itemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += itemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing snaps by clearing the partial offset, then reports the text of the
                // selection.
                mMoveLen = 0;
                invalidate();
                performSelect();
                break;
        }
        return true;
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
