/*
 * Draws five stars in a row. Each is a grey star with a yellow copy drawn over it, clipped to the
 * part of the mark that falls on that star. Star size comes from the height minus padding, and the
 * gaps are a quarter of a star, matching the default size chosen in onMeasure.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 只读的五星评分条：按分数画满、半或空的星
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xFFFFB400;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private float mStarMark = 0.0f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public StarBar(Context context) {
        super(context);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks are kept within 0..5 and rounded to halves, so 3.3 shows three stars and 3.6 three and
     * a half.
     */
    public void setStarMark(float mark) {
        if (mark < 0) {
            mark = 0;
        } else if (mark > STAR_COUNT) {
            mark = STAR_COUNT;
        }
        // Math.round on a float rounds halves up, so 3.25 doubles to 6.5, rounds to 7, and shows
        // 3.5.
        mStarMark = Math.round(mark * 2) / 2f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = (int) (14 * getResources().getDisplayMetrics().density);
        int gap = starSize / 4;
        // Stars default to 14 dp with quarter-star gaps. At density 2, five 28 px stars and four 7
        // px gaps need 168 px plus padding.
        int w = resolveSize(starSize * STAR_COUNT + gap * (STAR_COUNT - 1) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight() - getPaddingTop() - getPaddingBottom();
        float gap = size / 4;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            buildStar(left, getPaddingTop(), size);
            mPaint.setColor(COLOR_OFF);
            canvas.drawPath(mPath, mPaint);
            // This is the share of star i covered by the mark, from 0 to 1. For 3.5, star 3 gets
            // 0.5 (left half yellow) and star 4 gets none.
            float fill = Math.min(Math.max(mStarMark - i, 0), 1);
            if (fill > 0) {
                // Saving and restoring drops the clip before the next star is drawn.
                canvas.save();
                canvas.clipRect(left, getPaddingTop(), left + size * fill, getPaddingTop() + size);
                mPaint.setColor(COLOR_ON);
                canvas.drawPath(mPath, mPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        mPath.reset();
        float cx = left + size / 2, cy = top + size / 2;
        float outer = size / 2, inner = outer * 0.4f;
        // Ten points 36 degrees apart alternate between the outer radius and an inner radius of
        // 0.4 of it. They start straight up at -90 degrees, so the first tip is at the top.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        mPath.close();
    }
}
