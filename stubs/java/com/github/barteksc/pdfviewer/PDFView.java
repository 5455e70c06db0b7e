package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;

import pdflistener.PdfLayerDrawnListener;
import pdflistener.PdfLoadCompleteListener;
import pdflistener.PdfPageChangeListener;

/**
 * Replacement for the PDF view library (its own needs a native PDF engine): shows one page of a
 * PDF file at a time, fitted to the view's width, drawn by the system's PdfRenderer. A fling turns
 * the page (up or left: next, down or right: back). Configured as the code does it:
 * fromFile(file).j(pageListener).i(loadListener).h(drawListener).k(..).f(swipe).g() loads.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private Bitmap pageBitmap;
    private int currentPage;
    private int pageCount;
    private boolean swipeEnabled = true;
    private PdfPageChangeListener pageChangeListener;
    private PdfLoadCompleteListener loadCompleteListener;
    private PdfLayerDrawnListener layerDrawnListener;
    private final GestureDetector gestureDetector;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!swipeEnabled) {
                    return false;
                }
                float v = Math.abs(velocityX) > Math.abs(velocityY) ? velocityX : velocityY;
                showPage(v < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** The settings of one load. */
    public class Configurator {
        private final File file;
        private PdfPageChangeListener pageListener;
        private PdfLoadCompleteListener loadListener;
        private PdfLayerDrawnListener drawListener;
        private boolean swipe = true;

        Configurator(File file) {
            this.file = file;
        }

        /** Page listener. */
        public Configurator j(PdfPageChangeListener listener) {
            this.pageListener = listener;
            return this;
        }

        /** Load listener. */
        public Configurator i(PdfLoadCompleteListener listener) {
            this.loadListener = listener;
            return this;
        }

        /** Draw listener. */
        public Configurator h(PdfLayerDrawnListener listener) {
            this.drawListener = listener;
            return this;
        }

        /** Horizontal swiping: a fling either way turns pages here, so nothing to set. */
        public Configurator k(boolean horizontal) {
            return this;
        }

        /** Whether a fling turns the page. */
        public Configurator f(boolean enableSwipe) {
            this.swipe = enableSwipe;
            return this;
        }

        /** Opens the file and shows its first page. */
        public void g() {
            load(this);
        }
    }

    private void load(Configurator c) {
        close();
        pageChangeListener = c.pageListener;
        loadCompleteListener = c.loadListener;
        layerDrawnListener = c.drawListener;
        swipeEnabled = c.swipe;
        currentPage = 0;
        pageCount = 0;
        try {
            descriptor = ParcelFileDescriptor.open(c.file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: a host without the system's PDF engine (the JVM test host)
            Log.e(TAG, "cannot open " + c.file, e);
        }
        if (loadCompleteListener != null) {
            loadCompleteListener.loadComplete(pageCount);
        }
        if (pageCount > 0) {
            showPage(0);
        }
        invalidate();
    }

    private void showPage(int page) {
        if (renderer == null || page < 0 || page >= pageCount) {
            return;
        }
        currentPage = page;
        PdfRenderer.Page p = renderer.openPage(page);
        int width = getWidth() > 0 ? getWidth() : p.getWidth();
        int height = Math.max(1, p.getHeight() * width / Math.max(1, p.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        p.close();
        pageBitmap = bitmap;
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(currentPage, pageCount);
        }
        invalidate();
    }

    private void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
        pageBitmap = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap == null) {
            return;
        }
        Rect dst = new Rect(0, 0, getWidth(), pageBitmap.getHeight() * getWidth() / pageBitmap.getWidth());
        canvas.drawBitmap(pageBitmap, null, dst, null);
        if (layerDrawnListener != null) {
            layerDrawnListener.onLayerDrawn(canvas, dst.width(), dst.height(), currentPage);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        close();
        super.onDetachedFromWindow();
    }
}
