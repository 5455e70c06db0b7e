/*
 * Checks the PDF screen: a .pdf source is requested from the files/ path, saved under the
 * downloads folder as pdf/<name>, and shown with its page label. A source with another extension
 * is refused with a toast before any request is made. A .pdf that the server does not have ends
 * with the load-failure toast.
 */
package com.zalmeren.eClass.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The syllabus document of a topic, as the topic's "look at the original" opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfJobTest extends AppTest {
    /** A one-page PDF. */
    private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n";

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theDocumentIsDownloadedAndShown() throws Exception {
        // Writes the document the server answers files/syllabus/41.pdf with.
        write("files/syllabus/41.pdf", PDF);
        final PdfActivity pdf = launch(PdfActivity.class, new Intent().putExtra("source", "syllabus/41.pdf"));
        assertTrue(shown(pdf).contains("教学大纲原文"));
        // The progress area is hidden only once the download is over, so both conditions are
        // waited for.
        idleUntil(() -> lastRequest("files/syllabus/41.pdf") != null && pdf.findViewById(R.id.ll_downLoad_progress).getVisibility() == View.GONE);
        // The saved copy keeps the file name 41.pdf and must match the UTF-8 byte count written
        // above.
        idleUntil(() -> new java.io.File(com.zalmeren.eClass.util.AppDirsUtil.getDownloadsDir(), "pdf/41.pdf").length() == PDF.getBytes(StandardCharsets.UTF_8).length);
        snapshot(pdf, "pdf");
        // the page label has room below the document
        assertRoom(pdf.findViewById(R.id.tv_page));
    }

    @Test
    public void otherFilesAndMissingOnesAreRefused() throws Exception {
        // The extension is checked first, so the .docx is refused with no request.
        PdfActivity doc = launch(PdfActivity.class, new Intent().putExtra("source", "syllabus/41.docx"));
        assertEquals("该文件类型不支持打开", ShadowToast.getTextOfLatestToast());
        assertTrue(lastRequest("files/syllabus/41.docx") == null);
        // 42.pdf was never written, so the download fails and the failure toast is shown.
        final PdfActivity missing = launch(PdfActivity.class, new Intent().putExtra("source", "syllabus/42.pdf"));
        idleUntil(() -> "资源加载失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
