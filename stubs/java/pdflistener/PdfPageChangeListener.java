package pdflistener;

/**
 * Replacement for the PDF view's page listener: page is 0-based.
 */
public interface PdfPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
