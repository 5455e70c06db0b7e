/*
 * Exercises the pending-upload path end to end in a simulated shell: helpers write recording files
 * and LiveRecord rows, openMain sets up fake server routes and a session before launching
 * MainActivity, and each test then reads back what the server received, the recording table or the
 * lecture's commands. Media lengths and read failures are injected through Robolectric's
 * ShadowMediaPlayer, keyed by file path, so they must be registered before openMain starts the
 * reconciliation.
 */
package com.zalmeren.eClass.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Command;
import com.zalmeren.eClass.bean.LiveRecord;
import com.zalmeren.eClass.db.dao.CommandDao;
import com.zalmeren.eClass.db.dao.LiveRecordDao;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.ShellTestBase;
import com.zalmeren.eClass.util.AppDirsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Pending recording uploads: MainActivity binds MyUploadService through MyUploadServiceController,
 * which reconciles interrupted recordings and sends the recordings waiting for upload to the
 * object store, then submits them; the server's answer lets the local files go.
 */
public class PendingUploadJobTest extends ShellTestBase {

    /**
     * Writes a zero-filled file of the given byte size under one folder per live id, creating that
     * folder; the size is what the submission later reports as track_size.
     */
    private static File recording(String liveId, String name, int size) throws IOException {
        File f = new File(AppDirsUtil.getLiveRecordDir() + File.separator + liveId + File.separator + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /**
     * Saves a row for lecture 501, which is the lecture id that paused() is later called with; the
     * original and new file names start out equal.
     */
    private static LiveRecord record(String liveId, String name, long start, long end, boolean needUpload) {
        LiveRecord r = new LiveRecord();
        r.setLiveId(liveId);
        r.setLectureId("501");
        r.setRecordFileName(name);
        r.setNewFileName(name);
        r.setStartTime(start);
        r.setEndTime(end);
        r.setNeedUpload(needUpload);
        r.setScriptUrl("zg-source/601/commands.txt");
        LiveRecordDao.getInstance().save(r);
        return r;
    }

    /**
     * Routes and tables are registered before launch, because binding the upload service from
     * MainActivity starts the upload work straight away.
     */
    private MainActivity openMain() throws Exception {
        startRoutes();
        // The STS token route answers with the single row of the sts table and ignores the userId
        // and token parameters of the request.
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        // Each submission is inserted into the submitted table, which starts empty; the
        // access_token parameter is ignored when matching.
        route("live/submitLocalRecord", "{\"table\":\"submitted\",\"op\":\"insert\",\"ignore\":[\"access_token\"]}");
        table("submitted", "[]");
        consented();
        session();
        // Runs after session() so the object-store client is initialised with a logged-in user
        // present.
        MyApplication.getInstance().initAliyun();
        bindable(MyUploadService.class);
        return launch(MainActivity.class, new Intent().putExtra("showDiscoverFlag", true));
    }

    @Test
    public void aWaitingRecordingIsUploadedAndSubmitted() throws Exception {
        File part = recording("601", "601_1000_61000_60000_1.mp3", 2048);
        record("601", part.getName(), 1000, 61000, true);
        openMain();

        JSONObject submitted = sent("live/submitLocalRecord");
        assertEquals("601", submitted.getString("liveId"));
        assertEquals(TOKEN, submitted.getString("access_token"));
        assertTrue(submitted.getString("trackList"), submitted.getString("trackList").contains("601_1000_61000_60000_1.mp3"));
        // Matches the 2048 bytes written by recording() above.
        assertEquals("2048", submitted.getString("track_size"));
        boolean put = false;
        // Set if any request was a PUT to a path ending in .mp3, so one object-store upload of the
        // track is enough.
        for (JSONObject r : server.requests()) put |= "PUT".equals(r.getString("method")) && r.getString("path").endsWith(".mp3");
        assertTrue(server.requests().toString(), put);
        // Polled rather than checked once, since the local file is removed only after the submit
        // answer arrives.
        waitFor("the local recording let go", () -> !part.exists());
        assertTrue(LiveRecordDao.getInstance().queryByLiveId("601").isEmpty());
    }

    /**
     * An interrupted recording (still under the begin-audio name) is renamed after its audio's
     * length; one whose audio cannot be read and that has no end time is dropped, file and record.
     */
    @Test
    public void interruptedRecordingsAreReconciled() throws Exception {
        String begin = app.getString(R.string.begin_audio_filename);
        File readable = recording("602", begin, 64);
        record("602", begin, 5000, 9000, false);
        // Reports a 300000 ms duration for this path, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(readable.getPath()), new ShadowMediaPlayer.MediaInfo(300000, 0));
        // An empty file with an injected read error and an end time of 0 meets both conditions for
        // dropping.
        File unreadable = recording("603", begin, 0);
        record("603", begin, 7000, 0, false);
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getPath()), new IOException("无法读取"));
        // two lives of the same shape, each with an earlier part that ended when its break began
        for (String liveId : new String[] {"8001", "8002"}) {
            record(liveId, recording(liveId, liveId + "_1000_2000_1000_1.mp3", 16).getName(), 1000, 2000, false);
            // The begin-audio file is 500 ms long, while its row runs from 2500 to 3000.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording(liveId, begin, 16).getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
            record(liveId, begin, 2500, 3000, false);
        }
        openMain();
        // Nothing is submitted here, so there is no request to wait on; the scheduler is run for a
        // while so the reconciliation can finish.
        idleFor(300);

        List<LiveRecord> renamed = LiveRecordDao.getInstance().queryByLiveId("602");
        assertEquals(1, renamed.size());
        // 5000 start plus 300000 ms of audio gives the 305000 end; the duration is 300000 and this
        // is part 1.
        assertEquals("602_5000_305000_300000_1.mp3", renamed.get(0).getRecordFileName());
        assertEquals(300000, renamed.get(0).getBreakDuration());
        assertTrue(new File(readable.getParentFile(), "602_5000_305000_300000_1.mp3").isFile());

        for (String liveId : new String[] {"8001", "8002"}) {
            // The renamed part starts at 2000, where part 1 ended, and ends 500 ms later at 2500,
            // making it part 2.
            assertEquals(liveId + "_2000_2500_500_2.mp3", LiveRecordDao.getInstance().queryByLiveId(liveId).get(0).getRecordFileName());
        }

        assertTrue(LiveRecordDao.getInstance().queryByLiveId("603").isEmpty());
        assertFalse(java.util.Arrays.toString(unreadable.getParentFile().list()), unreadable.exists());
    }

    /** A part whose file is gone leaves a gap in the numbering; the parts after the gap are still submitted. */
    @Test
    public void thePartsAfterAMissingOneAreSubmitted() throws Exception {
        record("601", recording("601", "601_1000_2000_1000_1.mp3", 16).getName(), 1000, 2000, true);
        // No file is written for part 2, so it is the missing one.
        record("601", "601_2000_3000_1000_2.mp3", 2000, 3000, false);
        record("601", recording("601", "601_3000_4000_1000_3.mp3", 16).getName(), 3000, 4000, false);
        openMain();

        String tracks = sent("live/submitLocalRecord").getString("trackList");
        assertTrue(tracks, tracks.contains("601_1000_2000_1000_1.mp3") && tracks.contains("601_3000_4000_1000_3.mp3"));
        // A missing part must not appear as a null entry in the track list.
        assertFalse(tracks, tracks.contains("null"));
    }

    /**
     * Joins, with spaces, the times of the lecture's type-5 commands whose content is "paused";
     * returns an empty string when there are none.
     */
    private static String paused(int lectureId) {
        StringBuilder out = new StringBuilder();
        for (Command c : CommandDao.getInstance().getLectureCommands(lectureId)) {
            if (c.getType() == 5 && "paused".equals(c.getContent())) out.append(c.getTime()).append(' ');
        }
        return out.toString().trim();
    }

    /** A later interrupted recording that is dropped does not keep the pause of the one renamed before it. */
    @Test
    public void aDroppedRecordingKeepsThePauseOfTheRenamedOne() throws Exception {
        String begin = app.getString(R.string.begin_audio_filename);
        // A single page command at time 100 for lecture 501, so the pause is not moved by a gap
        // after a type-5 command.
        CommandDao.getInstance().addCommand(501, 100, 1, "page");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording("8301", begin, 16).getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        record("8301", begin, 2500, 3000, false);
        ShadowMediaPlayer.addException(DataSource.toDataSource(recording("8302", begin, 0).getPath()), new IOException("无法读取"));
        record("8302", begin, 7000, 0, false);
        openMain();
        idleFor(300);

        // One pause at 3000, the end of the renamed 8301 recording; the dropped 8302 adds no
        // second pause.
        assertEquals("3000", paused(501));
    }

    /** The time drawn after a first command of type 5 counts towards the pause, as after any later one. */
    @Test
    public void theGapAfterAFirstType5CommandMovesThePause() throws Exception {
        String begin = app.getString(R.string.begin_audio_filename);
        CommandDao.getInstance().addCommand(501, 100, 5, "start");
        CommandDao.getInstance().addCommand(501, 160, 1, "page");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording("8401", begin, 16).getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        record("8401", begin, 2500, 3000, false);
        openMain();
        idleFor(300);

        // The page command comes 160 - 100 = 60 after the type-5 start, so the pause moves from
        // 3000 to 3060.
        assertEquals("3060", paused(501));
    }
}
