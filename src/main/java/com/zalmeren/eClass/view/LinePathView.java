/*
 * Lets the user sign with a finger and saves the signature as a PNG. A stroke grows in mPath while
 * the finger moves. When the finger lifts, the stroke is drawn into an off-screen bitmap and the
 * path is reset. onDraw paints that bitmap and then any stroke still in progress. The bitmap
 * exists only after onSizeChanged runs, so until layout clear does nothing and save throws. A new
 * size starts a blank board.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板：手指画线，save 把签名存成 PNG；getTouched 表示是否签过名
 */
public class LinePathView extends View {
    /**
     * Set only by a move, so a tap without movement does not count as signing. clear and a size
     * change reset it.
     */
    private boolean mIsTouched = false;
    private final Paint mGesturePaint = new Paint();
    private final Path mPath = new Path();
    private Canvas mCacheCanvas;
    /**
     * Holds every finished stroke. It is what onDraw shows under the live stroke and what save
     * writes.
     */
    private Bitmap mCachebBitmap;
    private float mX;
    /**
     * The last touch point, used as the control point of the next curve segment.
     */
    private float mY;
    private int mPaintWidth = 10;
    private int mPenColor = Color.BLACK;
    /**
     * Used both to fill the board and as the color clearBlank treats as empty. setBackColor only
     * stores the value, so the fill changes at the next clear or size change, but cropping uses
     * the new value at once.
     */
    private int mBackColor = Color.TRANSPARENT;

    public LinePathView(Context context) {
        super(context);
        init();
    }

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mGesturePaint.setAntiAlias(true);
        mGesturePaint.setStyle(Paint.Style.STROKE);
        mGesturePaint.setStrokeCap(Paint.Cap.ROUND);
        mGesturePaint.setStrokeJoin(Paint.Join.ROUND);
        mGesturePaint.setStrokeWidth(mPaintWidth);
        mGesturePaint.setColor(mPenColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // Replaces any earlier bitmap, so strokes made before a size change are not kept.
        mCachebBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCacheCanvas = new Canvas(mCachebBitmap);
        mCacheCanvas.drawColor(mBackColor);
        mIsTouched = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                mY = event.getY();
                mPath.moveTo(mX, mY);
                break;
            case MotionEvent.ACTION_MOVE:
                mIsTouched = true;
                float x = event.getX();
                float y = event.getY();
                // 用二次贝塞尔曲线连接，线条更平滑
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (mCacheCanvas != null) {
                    // Committing the stroke on lift and then resetting the path keeps mPath to a
                    // single stroke, so onDraw never paints a finished stroke twice.
                    mCacheCanvas.drawPath(mPath, mGesturePaint);
                }
                mPath.reset();
                break;
        }
        invalidate();
        // Returns true for every action, so after ACTION_DOWN the view keeps getting the MOVE and
        // UP events.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCachebBitmap != null) {
            canvas.drawBitmap(mCachebBitmap, 0, 0, mGesturePaint);
        }
        canvas.drawPath(mPath, mGesturePaint);
    }

    /**
     * 清空签名
     */
    public void clear() {
        if (mCacheCanvas != null) {
            mIsTouched = false;
            // CLEAR mode wipes every pixel to transparent first, so a translucent background drawn
            // next does not blend with the old strokes.
            mCacheCanvas.drawColor(mBackColor, PorterDuff.Mode.CLEAR);
            mCacheCanvas.drawColor(mBackColor);
            invalidate();
        }
    }

    /**
     * 保存签名为 PNG
     *
     * @param path       文件路径
     * @param clearBlank 是否裁掉签名四周的空白
     * @param blank      裁剪时签名四周保留的边距(像素)
     */
    public void save(String path, boolean clearBlank, int blank) throws IOException {
        if (mCachebBitmap == null) {
            throw new IOException("签名板还没有大小");
        }
        // Without cropping, the cache bitmap itself is compressed at the full view size.
        Bitmap bitmap = mCachebBitmap;
        if (clearBlank) {
            bitmap = clearBlank(mCachebBitmap, blank);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] buffer = bos.toByteArray();
        File file = new File(path);
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(buffer);
        } finally {
            // The stream is closed even when write throws, and the exception still reaches the
            // caller.
            outputStream.close();
        }
    }

    /**
     * 裁掉与背景色相同的四周，保留 blank 的边距
     */
    private Bitmap clearBlank(Bitmap bp, int blank) {
        int height = bp.getHeight();
        int width = bp.getWidth();
        int top = -1, left = -1, right = -1, bottom = -1;
        // One row buffer is reused for every row, so memory stays at width ints rather than the
        // whole image.
        int[] pixs = new int[width];
        for (int y = 0; y < height; y++) {
            bp.getPixels(pixs, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                // Only an exact match counts as background. Any other pixel, including an
                // antialiased edge, counts as ink.
                if (pixs[x] != mBackColor) {
                    if (top == -1) {
                        top = y;
                    }
                    bottom = y;
                    if (left == -1 || x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                }
            }
        }
        if (top == -1) {
            // 没有签名，原图返回
            return bp;
        }
        // Example: width 100, ink from x 10 to 50 and blank 20 give left 0 (clamped from -10) and
        // right 70, so the crop is 71 pixels wide.
        left = Math.max(left - blank, 0);
        top = Math.max(top - blank, 0);
        right = Math.min(right + blank, width - 1);
        bottom = Math.min(bottom + blank, height - 1);
        return Bitmap.createBitmap(bp, left, top, right - left + 1, bottom - top + 1);
    }

    public boolean getTouched() {
        return mIsTouched;
    }

    public void setPenColor(int penColor) {
        mPenColor = penColor;
        mGesturePaint.setColor(penColor);
    }

    public void setBackColor(int backColor) {
        mBackColor = backColor;
    }

    public void setPaintWidth(int paintWidth) {
        mPaintWidth = paintWidth;
        mGesturePaint.setStrokeWidth(paintWidth);
    }
}
