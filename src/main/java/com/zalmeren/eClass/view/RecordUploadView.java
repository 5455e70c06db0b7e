/*
 * Draws a rounded grey track across the full width and, over it, a green bar whose width is the
 * uploaded share of the total. setData stores both counts and redraws.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录课上传进度条：按 已上传数 / 要上传数 画出进度
 */
public class RecordUploadView extends View {
    private static final int COLOR_BG = 0xFFE5E5E5;
    private static final int COLOR_PROGRESS = 0xFF2BB38A;

    private int mCurrentNum = 0;
    private int mSum = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RecordUploadView(Context context) {
        super(context);
    }

    public RecordUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param currentNum 已上传的个数
     * @param sum        要上传的个数
     */
    public void setData(int currentNum, int sum) {
        mCurrentNum = currentNum;
        mSum = sum;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height defaults to 6 dp (12 px at density 2) unless the parent fixes it. The width
        // follows the parent's spec.
        int height = (int) (6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as the corner radius gives fully round ends.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(COLOR_BG);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // 没有要上传的时候不画进度，超过的按满画
        if (mSum > 0 && mCurrentNum > 0) {
            // Float division avoids truncating to 0. 3 of 4 fills 75% of the width, and 5 of 4 is
            // clamped to full.
            float ratio = Math.min(mCurrentNum / (float) mSum, 1f);
            mRect.set(0, 0, getWidth() * ratio, getHeight());
            mPaint.setColor(COLOR_PROGRESS);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
