/*
 * Drives the courseware previewer end to end under Robolectric. Each test logs in as the same
 * teacher and seeds two cloud-drive sources: folder 12, a three-page pptx, and folder 15, a
 * two-page pdf with linkNum 2. preview opens one of them from the cloud courseware list, and the
 * tests then enlarge, delete, swipe, crop and replace pages. Page images are checked against
 * publishurl with the page number swapped in, so index 1 of ppt/31/1.jpg is expected as
 * ppt/31/2.jpg.
 */
package com.zalmeren.eClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Preview and edit one courseware: the pages of a PPT opened from the cloud drive, one page enlarged. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DocumentsPreviewJobTest extends AppTest {

    /**
     * Runs before each test, so every test starts with the same login and the same two sources
     * that preview waits for.
     */
    @Before
    public void data() throws Exception {
        loginAs("1001", "13800138000", "王老师");
        // The source list request is answered from the sources table, matched by folder and
        // leaving access_token out of the comparison, so the session token never decides which
        // rows come back.
        route("source/getSourceByFolder", "{\"table\":\"sources\",\"op\":\"list\",\"match\":{\"folderId\":\"parentId\"},\"ignore\":[\"access_token\"]}");
        table("sources", "[{\"folderId\":12,\"parentId\":0,\"sourceId\":31,\"name\":\"一次函数\",\"postfix\":\"pptx\",\"type\":3,\"page\":3,"
                + "\"sourceurl\":\"src/31/a.pptx\",\"publishurl\":\"ppt/31/1.jpg\"},"
                + "{\"folderId\":15,\"parentId\":0,\"sourceId\":35,\"name\":\"引用的课件\",\"postfix\":\"pdf\",\"type\":5,\"page\":2,"
                + "\"sourceurl\":\"src/35/b.pdf\",\"publishurl\":\"pdf/35/1.jpg\",\"linkNum\":2}]");
    }

    /**
     * Opens the cloud list, waits until its list adapter has more than two rows, then opens a
     * courseware. Position 0 picks folder 12 (the pptx); any other position picks folder 15 (the
     * pdf). startNext returns the activity that the list started, which callers cast to the
     * previewer.
     */
    private Activity preview(int position) {
        final CloudCoursewareActivity cloud = launch(CloudCoursewareActivity.class, null);
        idleUntil(() -> ((android.widget.ListView) cloud.findViewById(R.id.lv_document_file)).getAdapter().getCount() > 2);
        cloud.onOpenCourseware(position == 0 ? 12 : 15, "", 0, null, position);
        return startNext(cloud);
    }

    /** The pages of the PPT show; one page opens enlarged and can be picked from there. */
    @Test
    public void showsPagesAndEnlargesOne() throws Exception {
        // The pptx previewer, so its title and pages come from source 31.
        final DocumentsPreviewActivity a = (DocumentsPreviewActivity) preview(0);
        assertTrue(shown(a).contains("一次函数"));
        snapshot(a, "documents-preview");
        // Enlarging index 1 starts the scale screen with the second page's image, which shows that
        // page indices are zero-based while image names are one-based.
        a.onScale(1);
        Intent scale = shadowOf(a).peekNextStartedActivity();
        assertEquals("ppt/31/2.jpg", scale.getStringExtra("url"));
        Activity big = startNext(a);
        assertTrue(shown(big).contains("一次函数"));
        snapshot(big, "scale-view");
        // Submitting from the enlarged page finishes it and returns position 1, the same index
        // that was enlarged, for the previewer to act on.
        big.findViewById(R.id.tv_submit_apply).performClick();
        assertTrue(big.isFinishing());
        assertEquals(1, shadowOf(big).getResultIntent().getIntExtra("position", -1));
    }

    /** A courseware used by lectures keeps its pages: no page can be deleted. */
    @Test
    public void linkedCoursewareKeepsItsPages() throws Exception {
        // The pdf has linkNum 2, meaning lectures use it, so deleting even its first page is
        // refused with the can_not_delete toast.
        DocumentsPreviewActivity a = (DocumentsPreviewActivity) preview(1);
        a.onDeletePicture(0);
        assertEquals(a.getString(R.string.can_not_delete), ShadowToast.getTextOfLatestToast());
    }

    /** The picked page, as the previewer hands it over: confirming returns it, cancelling returns nothing. */
    @Test
    public void operatePptConfirmsThePickedPage() throws Exception {
        // The operate screen is launched directly with a pictureImg path. Confirming must echo
        // that path back with RESULT_OK, and a second instance checks that cancelling gives
        // RESULT_CANCELED.
        Activity op = launch(OperatePPTActivity.class, new Intent().putExtra("pictureImg", "/sdcard/eclass/crop/31/2.jpg"));
        snapshot(op, "operate-ppt");
        op.findViewById(R.id.btn_sure_select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(op).getResultCode());
        assertEquals("/sdcard/eclass/crop/31/2.jpg", shadowOf(op).getResultIntent().getStringExtra("pictureImg"));
        Activity cancel = launch(OperatePPTActivity.class, new Intent().putExtra("pictureImg", "/sdcard/x.jpg"));
        cancel.findViewById(R.id.btn_cancle_select).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
    }

    /** A fast sideways swipe moves to the next courseware. */
    @Test
    public void aSidewaysSwipeShowsTheNextCourseware() throws Exception {
        DocumentsPreviewActivity a = (DocumentsPreviewActivity) preview(0);
        // All three events share the down time t. The finger travels from x 600 to 200 at a
        // constant y in 20 ms, a 400 px leftward fling, which should bring the second courseware's
        // title into the action bar.
        long t = android.os.SystemClock.uptimeMillis();
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 600, 400, 0));
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 400, 400, 0));
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 200, 400, 0));
        assertEquals("引用的课件", ((android.widget.TextView) a.findViewById(R.id.tv_actionbar_title)).getText().toString());
    }

    /** A page that can't be downloaded for cropping: the wait ends with a message. */
    @Test
    public void aFailedPageDownloadEndsTheWait() throws Exception {
        // No file is written for page 2 here, so preparing index 1 for cropping cannot download
        // it. The test waits for the failure toast and then requires the buffering prompt to be
        // hidden again.
        final DocumentsPreviewActivity a = (DocumentsPreviewActivity) preview(0);
        a.onIntoCrop(1);
        idleUntil(() -> a.getString(R.string.picture_download_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(android.view.View.GONE, a.findViewById(R.id.ll_buffering_prompt).getVisibility());
    }

    /** A part left by an earlier download of the page: the page is downloaded again and handed on. */
    @Test
    public void aLeftoverPartIsDownloadedAgain() throws Exception {
        // The page 2 image is made available so that the download in this test can succeed.
        write("files/ppt/31/2.jpg", "page2");
        final DocumentsPreviewActivity a = (DocumentsPreviewActivity) preview(0);
        // A one-byte 2.temp part sits in the crop directory before cropping starts; the page must
        // still reach the operate screen rather than stall on that leftover.
        java.io.File part = new java.io.File(com.zalmeren.eClass.util.AppDirsUtil.getCropSourceDir() + "/31/2.temp");
        part.getParentFile().mkdirs();
        java.nio.file.Files.write(part.toPath(), new byte[]{1});
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        // The empty while loop above drains the activities started so far, so the peek that
        // follows only sees what cropping index 1 starts.
        a.onIntoCrop(1);
        idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        assertEquals(OperatePPTActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** An insert given up in the chooser, then a page replaced: the picture replaces that page. */
    @Test
    public void aReplaceAfterAGivenUpInsertReplaces() throws Exception {
        // The upload request is answered with one image whose oUrl is page 2's publish url.
        // userId, url and type are left out of the match so the answer does not depend on them.
        route("upload/upload/UploadServlet", "{\"table\":\"uploads\",\"op\":\"one\",\"ignore\":[\"access_token\",\"userId\",\"url\",\"type\"]}");
        table("uploads", "[{\"others\":[],\"videos\":[],\"images\":[{\"oUrl\":\"ppt/31/2.jpg\",\"fileSize\":3}],\"audios\":[]}]");
        write("files/ppt/31/2.jpg", "page2");
        final DocumentsPreviewActivity a = (DocumentsPreviewActivity) preview(0);
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        // An insert after page 0 is begun and its chooser dialog is cancelled; the replace that
        // follows must not be treated as that abandoned insert.
        a.onInsertNextPage(0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        // Replacing index 1 and choosing the album starts a picker, whose result is fed back as a
        // real three-byte file so the crop step has input.
        a.onReplacePicture(1);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_album).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        java.io.File picked = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/page.jpg");
        picked.getParentFile().mkdirs();
        java.nio.file.Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        // The crop intent names its output file in EXTRA_OUTPUT. Writing bytes there stands for
        // the cropped result before RESULT_OK is delivered.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        android.net.Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new java.io.File(out.getPath()).toPath(), new byte[]{4, 5, 6});
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload carries type "0" and page 2's url, the url of the page being replaced.
        com.alibaba.fastjson.JSONObject up = sent("upload/upload/UploadServlet");
        assertEquals("0", up.getString("type"));
        assertEquals("ppt/31/2.jpg", up.getString("url"));
    }
}
