package pdflistener;

/**
 * Replacement for the PDF view's load listener (see com.github.barteksc.pdfviewer.PDFView).
 */
public interface PdfLoadCompleteListener {
    void loadComplete(int nbPages);
}
