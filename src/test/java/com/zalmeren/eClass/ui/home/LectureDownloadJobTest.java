/*
 * Opens the lecturer room over the fake server and watches the download service, held in
 * downloads, for live 31. With the default sources, every courseware page ends up as a file under
 * source/31/<source id>/<page>.png. One test seeds a leftover .tmp part to show that a full answer
 * overwrites it. Another gives a courseware zero pages and expects the source_fail dialog and no
 * task.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.AppDirsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The lecture's download task (LectureDownloadController, as the live screens use it): the
 * download service keeps one task for the live and fetches every page of its coursewares.
 */
public class LectureDownloadJobTest extends LecturerRoomTest {

    @Test
    public void downloadsEveryPageOfTheLecture() throws Exception {
        liveInfo(false);
        open();
        // Polls until progress for live 31 reaches 100 rather than waiting a fixed time.
        idleUntil(() -> downloads.getLectureDownloadProgress(31) >= 100);
        assertTrue(downloads.isDownloadTaskExist(31));
        File source = new File(AppDirsUtil.getDownloadsDir(), "source/31");
        assertTrue(new File(source, "51/1.png").isFile());
        assertTrue(new File(source, "51/2.png").isFile());
        assertTrue(new File(source, "52/1.png").isFile());
        // Three file requests under files/src/21/ match the three page files, two for source 51
        // and one for 52, so no page is fetched twice.
        assertEquals(3, server.requests().stream().filter(r -> r.getString("path").startsWith("files/src/21/")).count());
    }

    /** A page's part left by an earlier run is replaced, not extended, when the server answers the whole file. */
    @Test
    public void aPartLeftByAnEarlierRunIsReplacedByTheWholeFile() throws Exception {
        // A one-byte part named like the page plus .tmp, placed before the room opens so the
        // download meets it.
        File part = new File(AppDirsUtil.getDownloadsDir(), "source/31/51/1.png.tmp");
        part.getParentFile().mkdirs();
        java.nio.file.Files.write(part.toPath(), "a".getBytes());
        liveInfo(false);
        open();
        idleUntil(() -> downloads.getLectureDownloadProgress(31) >= 100);
        File page = new File(AppDirsUtil.getDownloadsDir(), "source/31/51/1.png");
        assertEquals("a1", new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8"));
    }

    @Test
    public void aCoursewareWithoutPagesIsRefused() throws Exception {
        // The sources table is replaced by one courseware whose page count is 0.
        table("sources", "[{\"lectureId\":\"21\",\"id\":51,\"type\":3,\"page\":0,\"name\":\"讲义\",\"size\":10,\"sourceurl\":\"src/21/a.pptx\",\"publishurl\":\"src/21/a.png\",\"userId\":5}]");
        liveInfo(false);
        final LecturerLiveRoomActivity room = open();
        // Waits until the showing dialog has its content view, because the refusal arrives only
        // after the sources are read.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_content) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.source_fail), ((TextView) dialog.findViewById(R.id.tv_exit_content)).getText().toString());
        // The refusal leaves no download task for the live.
        assertTrue(!downloads.isDownloadTaskExist(31));
    }
}
