package pdflistener;

import android.graphics.Canvas;

/**
 * Replacement for the PDF view's draw listener: called after the page is drawn, to draw over it.
 */
public interface PdfLayerDrawnListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
