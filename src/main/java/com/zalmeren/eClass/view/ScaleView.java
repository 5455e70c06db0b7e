/*
 * An ImageView that zooms by pinch and pans by drag through its own matrix, and returns to normal
 * on double tap. Both gesture detectors read every touch event and share mScale and mMatrix. The
 * first scale switches the view to matrix mode, starting from the picture as displayed. Each scale
 * or pan is followed by checkBorder to keep the picture placed. resetScale restores the earlier
 * scale type. mScale measures zoom relative to that starting display.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片(查看大图)：缩放在原大小的 1 到 4 倍之间，双击还原；
 * 没有放大时不拦截手势，外层的 ViewPager 可以照常左右滑
 */
public class ScaleView extends ImageView {
    private static final float MAX_SCALE = 4.0f;

    private final Matrix mMatrix = new Matrix();
    private float mScale = 1.0f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private ScaleType mOriginalScaleType;

    public ScaleView(Context context) {
        super(context);
        init(context);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The wanted scale is clamped to 1..4 and the factor is recomputed from it. At
                // 3.5, a factor of 1.5 asks for 5.25, which is held at 4, so the applied factor
                // becomes 4 / 3.5, about 1.14. Pinching in at 1 gives factor 1 and changes
                // nothing.
                float target = Math.max(1.0f, Math.min(mScale * factor, MAX_SCALE));
                factor = target / mScale;
                if (factor != 1.0f) {
                    startMatrixMode();
                    mScale = target;
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkBorder();
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale > 1.0f) {
                    // Scroll distances are old position minus new, so they are negated to move the
                    // picture with the finger. At scale 1, panning is ignored.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    checkBorder();
                    setImageMatrix(mMatrix);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetScale();
                return true;
            }
        });
    }

    /**
     * 开始缩放时改用矩阵，以当前显示的样子为起点
     */
    private void startMatrixMode() {
        if (getScaleType() != ScaleType.MATRIX) {
            mOriginalScaleType = getScaleType();
            // Copying the matrix that ImageView built for the old scale type keeps the picture
            // from jumping when the view switches to matrix mode.
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    private void resetScale() {
        mScale = 1.0f;
        mMatrix.reset();
        if (mOriginalScaleType != null) {
            // Restoring the scale type makes ImageView lay the picture out again as it did before
            // zooming.
            setScaleType(mOriginalScaleType);
        }
    }

    /**
     * 图片比控件大时不留白边，比控件小时居中
     */
    private void checkBorder() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        int width = getWidth();
        int height = getHeight();
        if (rect.width() >= width) {
            if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
        } else {
            // Puts the picture's middle at the view's middle. For a view 1000 wide and a picture
            // from 100 to 700, dx = 500 - 700 + 300 = 100, so the picture spans 200 to 800.
            dx = width / 2f - rect.right + rect.width() / 2f;
        }
        if (rect.height() >= height) {
            if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
        } else {
            dy = height / 2f - rect.bottom + rect.height() / 2f;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 换图后还原(构造时 ImageView 也会调到这里，那时还没有缩放过)
        if (mOriginalScaleType != null) {
            resetScale();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // 放大时自己处理拖动，不让外层滑走
        if (getParent() != null) {
            // Multi-finger events are also held, so a pinch that starts at scale 1 is not taken as
            // a page swipe.
            getParent().requestDisallowInterceptTouchEvent(mScale > 1.0f || event.getPointerCount() > 1);
        }
        return true;
    }
}
