/*
 * Robolectric tests drive RecordLectureActivity against the fake server that data() seeds. Routes
 * tie API paths to JSON tables, and files written under "files/" are served as media. Each test
 * calls open(), which launches the recorder for lecture 8 and live 70, then waits until the
 * lecture-source request is seen and the private percent field reaches 100. Tests then click views
 * and check toasts, dialogs, requests counted from server, and the private mRecordSources list,
 * read by reflection through pageSource and pageHasAudio. shadowIdle moves the main looper's clock
 * on by set times, so timers and the 1.5 s tracks can progress.
 */
package com.zalmeren.eClass.ui.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Recording a narrated lecture, as the author's lecture detail opens the recorder. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordLectureJobTest extends AppTest {

    /**
     * Runs before every test, so each test starts from the same tables and files; tests that need
     * other data overwrite a table or delete a file afterwards.
     */
    @Before
    public void data() throws Exception {
        loginAs("1001", "13800138000", "王老师");
        // Set up before any launch, so every test's activities find DownloadSourceService
        // bindable.
        bindable(com.zalmeren.eClass.Service.DownloadSourceService.class);
        // Every media file plays as 1.5 s (the recorder's tracks, as the device's player would measure them).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1500, 0));
        // One song with id 1; choosesBackgroundMusic expects the value 1 stored under a key ending
        // in the lecture id 8, so this id and the launch extra must stay in step.
        route("source/listBGM", "{\"table\":\"bgm\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("bgm", "[{\"id\":1,\"name\":\"轻音乐\",\"sourceurl\":\"bgm/qingyinyue.mp3\"}]");
        // Served at the song's sourceurl; downloads() counts requests to this exact path, and
        // retriesAFailedMusicDownload deletes the file to make the first download fail.
        write("files/bgm/qingyinyue.mp3", "music");
        // Deleting the file this route creates, api/live/getRecordInfo.json, is how a test makes
        // the record-info request fail.
        route("live/getRecordInfo", "{\"table\":\"records\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("records", "[{\"liveId\":70,\"volume\":50,\"name\":\"录课\"}]");
        // The recorder asks for lecture 8's sources; opensWhen...SourcesFail deletes
        // api/source/getLectureSource.json to make this request fail.
        route("source/getLectureSource", "{\"table\":\"sources\",\"op\":\"list\",\"ignore\":[\"access_token\",\"ROflag\"]}");
        // Page images of courseware 31; its publishurl names the first one.
        write("files/pdf/31/1.jpg", "page1");
        write("files/pdf/31/2.jpg", "page2");
        // A two-page pdf (id 31, order 1) and a one-page picture (id 32, order 2) make 2 + 1 = 3
        // pages, hence "1/3". Page index 0 is the pdf's first page and index 1 its second, which
        // is why the replace test expects index 1 to stay 31.
        table("sources", "[{\"lectureId\":8,\"id\":31,\"name\":\"讲义\",\"postfix\":\"pdf\",\"type\":5,\"page\":2,\"sourceurl\":\"src/31/a.pdf\",\"publishurl\":\"pdf/31/1.jpg\",\"order\":1},"
                + "{\"lectureId\":8,\"id\":32,\"name\":\"图片\",\"postfix\":\"jpg\",\"type\":1,\"page\":1,\"sourceurl\":\"img/32.jpg\",\"publishurl\":\"img/32.jpg\",\"order\":2}]");
        write("files/img/32.jpg", "picture");
        // Listing a folder returns the rows whose parentId equals the requested folderId: 0 gives
        // the root with folder 90, and 90 gives the audio file 95.
        route("source/getSourceByFolder", "{\"table\":\"drive\",\"op\":\"list\",\"match\":{\"folderId\":\"parentId\"},\"ignore\":[\"access_token\",\"postfix\"]}");
        table("drive", "[{\"folderId\":90,\"parentId\":0,\"name\":\"音频\",\"type\":8},"
                + "{\"folderId\":91,\"parentId\":90,\"sourceId\":95,\"name\":\"朗读.mp3\",\"postfix\":\"mp3\",\"type\":6,\"page\":1,\"sourceurl\":\"" + baseUrl + "files/audio/95.mp3\"}]");
        write("files/audio/95.mp3", "audio");
        // Lecture updates are recorded as inserts so that sent("lecture/updateLecture") can read
        // the sourceList the app sends after a replace or a delete.
        route("lecture/updateLecture", "{\"table\":\"updates\",\"op\":\"insert\",\"ignore\":[\"access_token\"],\"data\":\"lectureId\"}");
    }

    /**
     * Opens the recorder with the lecture id 8 and live id 70 that the seeded tables use; tests
     * that need a different state change tables before calling this.
     */
    private RecordLectureActivity open() {
        final RecordLectureActivity a = launch(RecordLectureActivity.class, new Intent().putExtra("lectureId", 8)
                .putExtra("lectureName", "录课").putExtra("liveId", 70));
        // Waits for the source request before idling, so the fixed 1000 ms of clock time are spent
        // after loading has begun.
        idleUntil(() -> lastRequest("source/getLectureSource") != null);
        shadowIdle(1000);
        // Each poll moves the clock on 200 ms and then checks the load percent; the loop ends only
        // once ready() reports 100 or more.
        idleUntil(() -> {
            shadowIdle(200);
            return ready(a);
        });
        return a;
    }

    /** Finishing before anything is recorded refuses to submit. */
    @Test
    public void refusesToSubmitWithoutRecording() throws Exception {
        RecordLectureActivity a = open();
        snapshot(a, "record-lecture");
        // The page arrows and tool arrows must fit on the 360x640dp screen that @Config sets.
        for (int id : new int[]{R.id.iv_record_last_page, R.id.iv_record_next_page, R.id.ll_tool_arrows}) assertRoom(a.findViewById(id));
        // the guide shown on the first start: "next", then "close"
        android.app.Dialog lead = null;
        // Keeps the last shown dialog that holds vp_lead; if none is shown, lead stays null and
        // the next line throws.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.vp_lead) != null) lead = d;
        assertRoom(lead.findViewById(R.id.iv_lead_next));
        lead.findViewById(R.id.iv_lead_next).performClick();
        shadowIdle(500);
        assertRoom(lead.findViewById(R.id.iv_lead_close));
        // the lecture's pages are loaded: the first of three shows
        assertTrue(shown(a).contains("1/3"));
        // With no page recorded, "finish" only shows a toast.
        a.findViewById(R.id.tv_record_finish).performClick();
        assertEquals("还未录制，不可提交", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No record-info save may be sent when nothing is recorded.
        assertEquals(null, lastRequest("live/editRecordForApp"));
    }

    /**
     * One track recorded on the first page through the recorder, then "finish": the track and the
     * script go to the object store (with the keys the API server hands out), and the record info
     * is saved with their addresses; the recorder closes with "isRecordFinish".
     */
    @Test
    public void recordsAPageUploadsAndSaves() throws Exception {
        // The object store needs temporary credentials before uploading, so this test adds the
        // token route.
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        // Updates the records row whose liveId matches, so the saved params can be read back with
        // lastRequest.
        route("live/editRecordForApp", "{\"table\":\"records\",\"op\":\"update\",\"key\":\"liveId\",\"ignore\":[\"access_token\"],\"data\":\"liveId\"}");
        // Granted up front so that the start click records at once instead of asking for the
        // microphone.
        org.robolectric.Shadows.shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        final RecordLectureActivity a = open();
        a.findViewById(R.id.tv_record_start).performClick();
        // 1500 ms matches the 1.5 s duration that data() gives every media file.
        shadowIdle(1500);
        a.findViewById(R.id.tv_record_stop).performClick();
        shadowIdle(500);
        // Stopping pauses the recording; the toast confirms it before finishing.
        assertEquals("录音已暂停！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_record_finish).performClick();
        // Finishing first uploads, then saves, so the test polls until the save request appears.
        idleUntil(() -> {
            shadowIdle(200);
            return lastRequest("live/editRecordForApp") != null;
        });
        com.alibaba.fastjson.JSONObject p = lastRequest("live/editRecordForApp").getJSONObject("params");
        assertEquals("70", p.getString("liveId"));
        // "1" marks that the addresses point at the object store.
        assertEquals("1", p.getString("useOSS"));
        int puts = 0;
        for (com.alibaba.fastjson.JSONObject r : server.requests()) if ("PUT".equals(r.getString("method"))) puts++;
        // Exactly two PUT uploads: the recorded track and the script.
        assertEquals(2, puts);
        // The track name carries the source id and page, 31 and 1, of the page it was recorded on;
        // the message argument prints the whole list on failure.
        assertTrue(p.getString("trackList"), p.getString("trackList").contains("_31@1.mp3"));
        assertTrue(p.getString("script"), p.getString("script").endsWith(".txt"));
        // The recorder closes itself after the save succeeds; its result tells the caller
        // recording is done.
        idleUntil(a::isFinishing);
        assertTrue(org.robolectric.Shadows.shadowOf(a).getResultIntent().getBooleanExtra("isRecordFinish", false));
    }

    /**
     * A page saved alone plays back (that page, then all recorded pages); recording it again asks
     * first, and OK drops the take and records anew; while recording, pages can't be replaced.
     */
    @Test
    public void savesPreviewsAndReRecordsAPage() throws Exception {
        org.robolectric.Shadows.shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        final RecordLectureActivity a = open();
        a.findViewById(R.id.tv_record_start).performClick();
        shadowIdle(1500);
        // Saves only the current page's take while recording goes on.
        a.findViewById(R.id.tv_across_save).performClick();
        idleUntil(() -> {
            shadowIdle(200);
            // Polls until page 0's source reports isFinish, meaning its audio is stored.
            return pageHasAudio(a, 0);
        });
        assertEquals("当前页保存成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Once a page has audio, the re-record button appears.
        assertTrue(a.findViewById(R.id.tv_record_again).isShown());

        // Previewing the current page swaps its button for a stop button and back.
        a.findViewById(R.id.tv_preview_current).performClick();
        assertTrue(a.findViewById(R.id.tv_stop_preview_current).isShown());
        a.findViewById(R.id.tv_stop_preview_current).performClick();
        assertTrue(a.findViewById(R.id.tv_preview_current).isShown());
        // Previewing all recorded pages blocks replacing a page until the preview ends.
        a.findViewById(R.id.tv_record_preview).performClick();
        assertTrue(a.findViewById(R.id.tv_record_preview_stop).isShown());
        a.findViewById(R.id.tv_replace_current).performClick();
        assertEquals("预览中不可替换，请先结束预览！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Re-recording a page that already has audio asks first; tv_exit_sure is the OK button.
        a.findViewById(R.id.tv_record_again).performClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("当前资源已生成录音文件，是否删除并重新录制"));
        ask.findViewById(R.id.tv_exit_sure).performClick();
        // OK drops page 0's take, and recording restarts at once, as the stop button shows.
        assertTrue(!pageHasAudio(a, 0));
        assertTrue(a.findViewById(R.id.tv_record_stop).isShown());
        assertTrue(a.findViewById(R.id.tv_record_preview).isShown());
        // While recording, replacing the page is refused with its own toast.
        a.findViewById(R.id.tv_replace_current).performClick();
        assertEquals("请先结束录制再进行此操作！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Replacing a page from the drive: a courseware already in the lecture is refused; a new picture is added to the lecture and takes the page. */
    @Test
    public void replacesAPageFromTheDrive() throws Exception {
        // Folder 93 holds source 32, which the lecture already has; folder 92 holds the new source
        // 40.
        table("drive", "[{\"folderId\":93,\"parentId\":0,\"sourceId\":32,\"name\":\"图片\",\"postfix\":\"jpg\",\"type\":1,\"page\":1,\"sourceurl\":\"img/32.jpg\",\"publishurl\":\"img/32.jpg\"},"
                + "{\"folderId\":92,\"parentId\":0,\"sourceId\":40,\"name\":\"新图\",\"postfix\":\"jpg\",\"type\":1,\"page\":1,\"sourceurl\":\"img/40.jpg\",\"publishurl\":\"img/40.jpg\"}]");
        write("files/img/40.jpg", "new picture");
        final RecordLectureActivity a = open();
        // "Replace" opens the drive browser as the next activity.
        a.findViewById(R.id.tv_replace_current).performClick();
        final com.zalmeren.eClass.ui.createlive.CloudCoursewareActivity drive = (com.zalmeren.eClass.ui.createlive.CloudCoursewareActivity) startNext(a);
        // Waits until the drive list has loaded the new picture's row.
        idleUntil(() -> shown(drive).contains("新图"));
        drive.onOpenCourseware(93, "图片", 1, "img/32.jpg", 0);
        android.app.Activity used = startNext(drive);
        used.findViewById(R.id.tv_submit_apply).performClick();
        // Source 32 is already in the lecture, so applying it is refused and the preview is closed
        // by hand.
        assertEquals("该课件已存在，不可重复选择替换！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        used.finish();

        drive.onOpenCourseware(92, "新图", 1, "img/40.jpg", 1);
        android.app.Activity preview = startNext(drive);
        preview.findViewById(R.id.tv_submit_apply).performClick();
        // Results go back up the chain: preview to drive, then drive to recorder.
        answer(drive, preview);
        answer(a, drive);
        com.alibaba.fastjson.JSONObject p = sent("lecture/updateLecture");
        // The lecture's updated source list must include 40; splitting on commas avoids matching
        // 40 inside another id.
        assertTrue(p.getString("sourceList"), java.util.Arrays.asList(p.getString("sourceList").split(",")).contains("40"));
        idleUntil(() -> {
            shadowIdle(200);
            // The new picture takes page 0 once the recorder reloads.
            return pageSource(a, 0) == 40;
        });
        // Only the replaced page changes; index 1, the pdf's second page, keeps source 31.
        assertEquals(31, pageSource(a, 1));
    }

    /**
     * Reads the source id at a zero-based page index from the activity's private mRecordSources
     * list; an index past the end throws, and reflection failures are rethrown unchecked so
     * lambdas can call it.
     */
    private static int pageSource(RecordLectureActivity a, int page) {
        try {
            java.lang.reflect.Field f = RecordLectureActivity.class.getDeclaredField("mRecordSources");
            f.setAccessible(true);
            return ((java.util.List<com.zalmeren.eClass.bean.RecordSource>) f.get(a)).get(page).getSourceId();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Pages: a hidden page can't be recorded and shows again; a page moves right up to the last. */
    @Test
    public void hidesAndMovesPages() throws Exception {
        org.robolectric.Shadows.shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        RecordLectureActivity a = open();
        // Hiding toggles the button's label between "show" and "hide".
        a.findViewById(R.id.tv_record_hide).performClick();
        assertEquals("显示该页", ((android.widget.TextView) a.findViewById(R.id.tv_record_hide)).getText().toString());
        // A hidden page can't be recorded; showing it again restores the label.
        a.findViewById(R.id.tv_record_start).performClick();
        assertEquals("该页已隐藏，不可录制", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_record_hide).performClick();
        assertEquals("隐藏该页", ((android.widget.TextView) a.findViewById(R.id.tv_record_hide)).getText().toString());

        // From page 0 of 3, two moves reach index 2, the last; the third is refused with a toast.
        a.findViewById(R.id.tv_move_right).performClick();
        a.findViewById(R.id.tv_move_right).performClick();
        a.findViewById(R.id.tv_move_right).performClick();
        assertEquals("当前已经是最后一张", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** External audio for the second page, picked in a sub-folder of the drive, lands on that page. */
    @Test
    public void addsExternalAudioToTheChosenPage() throws Exception {
        final RecordLectureActivity a = open();
        // Moves to page index 1, the pdf's second page, so the audio must land there.
        a.findViewById(R.id.iv_record_next_page).performClick();
        a.findViewById(R.id.tv_add_external_audio).performClick();
        final android.app.Activity drive = startNext(a);
        // The drive is told which page the audio is for.
        assertEquals(1, drive.getIntent().getIntExtra("selectIndex", -1));
        idleUntil(() -> shown(drive).contains("音频"));
        ((com.zalmeren.eClass.ui.createlive.CloudCoursewareActivity) drive).onOpenCourseware(90, "音频", 8, null, 0);
        final android.app.Activity folder = startNext(drive);
        idleUntil(() -> shown(folder).contains("朗读"));
        ((com.zalmeren.eClass.ui.createlive.CloudCoursewareActivity) folder).onOpenCourseware(95, "朗读.mp3", 6, null, 0);
        android.app.Activity preview = startNext(folder);
        preview.findViewById(R.id.tv_submit_apply).performClick();
        answer(folder, preview);
        answer(drive, folder);
        // The page index passes back through both drive levels unchanged.
        assertEquals(1, org.robolectric.Shadows.shadowOf(drive).getResultIntent().getIntExtra("selectIndex", -1));
        // Delivered with the recorder's own request code (3): Robolectric keys started intents by
        // component, and both drive levels are CloudCoursewareActivity.
        org.robolectric.Shadows.shadowOf(a).callOnActivityResult(3, org.robolectric.Shadows.shadowOf(drive).getResultCode(),
                parcelled(org.robolectric.Shadows.shadowOf(drive).getResultIntent()));
        idleUntil(() -> {
            shadowIdle(200);
            return pageHasAudio(a, 1);
        });
        // Page 0 stays without audio, so the file went only to the chosen page.
        assertTrue(!pageHasAudio(a, 0));
    }

    /**
     * Whether the source at a zero-based page index reports isFinish, which these tests take as
     * the page having audio; it throws on a bad index like pageSource.
     */
    private static boolean pageHasAudio(RecordLectureActivity a, int page) {
        try {
            java.lang.reflect.Field f = RecordLectureActivity.class.getDeclaredField("mRecordSources");
            f.setAccessible(true);
            return ((java.util.List<com.zalmeren.eClass.bean.RecordSource>) f.get(a)).get(page).isFinish();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Background music: chosen in its dialog (downloaded once), kept for the lecture, found again when the dialog reopens. */
    @Test
    public void choosesBackgroundMusic() throws Exception {
        final RecordLectureActivity a = open();
        // Opens the background-music dialog; the test drives it through its own methods.
        a.findViewById(R.id.fl_bg_music).performClick();
        com.zalmeren.eClass.ui.recording.view.RecordBgMusicSettingDialog music =
                (com.zalmeren.eClass.ui.recording.view.RecordBgMusicSettingDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Position 0 is the only row in the bgm table.
        music.onChoosePosition(0);
        idleUntil(() -> {
            shadowIdle(100);
            // Waits for one download of the song and for its progress bar to hide.
            return downloads() == 1 && !music.findViewById(R.id.ll_downLoad_progress).isShown();
        });
        music.findViewById(R.id.tv_bg_music_sure).performClick();
        // The choice is stored per lecture, under a key ending in the lecture id 8, as the song id
        // 1.
        assertEquals(1, com.zalmeren.eClass.sp.SPUtils.get("bg_music_id_8", 0));
        assertTrue(shown(a).contains("轻音乐"));

        // Reopening the dialog must find the downloaded file: the count stays at 1 and the first
        // row shows as chosen.
        a.findViewById(R.id.fl_bg_music).performClick();
        shadowIdle(1000);
        assertEquals(1, downloads());
        android.widget.ListView songs = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_source);
        assertRoom(songs.getChildAt(0).findViewById(R.id.iv_choose));
    }

    /** A failed record-info request still readies the pages; a failed source request says so. */
    @Test
    public void opensWhenTheRecordInfoFailsAndSaysWhenTheSourcesFail() throws Exception {
        // With the record-info response file gone, open() still returns, because the pages reach
        // 100 % anyway.
        new java.io.File(data, "api/live/getRecordInfo.json").delete();
        open();
        // A second recorder, launched without the source response, must show a dialog with the
        // source_fail text.
        new java.io.File(data, "api/source/getLectureSource.json").delete();
        final RecordLectureActivity a = launch(RecordLectureActivity.class, new Intent().putExtra("lectureId", 8)
                .putExtra("lectureName", "录课").putExtra("liveId", 70));
        idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(a.getString(R.string.source_fail)));
    }

    /** A failed background-music download is tried again when the music is chosen again. */
    @Test
    public void retriesAFailedMusicDownload() throws Exception {
        // With the song file gone, the first download fails.
        new java.io.File(data, "files/bgm/qingyinyue.mp3").delete();
        final RecordLectureActivity a = open();
        a.findViewById(R.id.fl_bg_music).performClick();
        final com.zalmeren.eClass.ui.recording.view.RecordBgMusicSettingDialog music =
                (com.zalmeren.eClass.ui.recording.view.RecordBgMusicSettingDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        music.onChoosePosition(0);
        idleUntil(() -> {
            shadowIdle(100);
            // After the failure the progress bar is GONE, not just hidden by a parent.
            return downloads() == 1 && music.findViewById(R.id.ll_downLoad_progress).getVisibility() == android.view.View.GONE;
        });
        // The file is restored so the second choice can succeed; downloads() counts the failed
        // request too, hence 2.
        write("files/bgm/qingyinyue.mp3", "music");
        music.onChoosePosition(0);
        idleUntil(() -> {
            shadowIdle(100);
            return downloads() == 2;
        });
    }

    /** Full screen: the page fills the screen under the landscape bars, and recording goes on from there. */
    @Test
    public void recordsInFullScreen() throws Exception {
        org.robolectric.Shadows.shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        RecordLectureActivity a = open();
        // Full screen turns to landscape; the test then sets the qualifier and hands the new
        // configuration on directly.
        a.findViewById(R.id.tv_full_screen).performClick();
        // the activity handles the rotation itself (configChanges), as the device hands it on
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        a.onConfigurationChanged(a.getResources().getConfiguration());
        shadowIdle(500);
        // The landscape bar's start button replaces the portrait one, and its page arrows must
        // fit.
        assertTrue(a.findViewById(R.id.tv_across_start).isShown());
        assertTrue(!a.findViewById(R.id.tv_record_start).isShown());
        assertRoom(a.findViewById(R.id.iv_across_backwards));
        assertRoom(a.findViewById(R.id.iv_across_go_ahead));
        a.findViewById(R.id.tv_across_start).performClick();
        // Recording started from full screen shows the timer and the recording sign.
        shadowIdle(1500);
        assertTrue(a.findViewById(R.id.tv_time).isShown());
        assertTrue(a.findViewById(R.id.tv_across_recording).isShown());
    }

    /** Deleting the lecture's last courseware sends the remaining list. */
    @Test
    public void deletesACourseware() throws Exception {
        final RecordLectureActivity a = open();
        // Opens the courseware list, whose delete dialog is held in a private field.
        a.onCircleSearchClicked();
        java.lang.reflect.Field f = RecordLectureActivity.class.getDeclaredField("deleteSourceDialog");
        f.setAccessible(true);
        ((com.zalmeren.eClass.dialog.DeleteSourceDialog) f.get(a)).onDeleteCourSeware(1);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_sure).performClick();
        com.alibaba.fastjson.JSONObject p = sent("lecture/updateLecture");
        assertEquals("31", p.getString("sourceList"));
    }

    /**
     * Counts every request for the song's path, failed ones included, so retries are seen.
     */
    private int downloads() {
        int n = 0;
        for (com.alibaba.fastjson.JSONObject r : server.requests()) if ("files/bgm/qingyinyue.mp3".equals(r.getString("path"))) n++;
        return n;
    }

    /**
     * The page-loading percent is read as a Number, so the check holds whatever numeric type the
     * field has; 100 or more means ready.
     */
    private static boolean ready(RecordLectureActivity a) {
        try {
            java.lang.reflect.Field f = RecordLectureActivity.class.getDeclaredField("percent");
            f.setAccessible(true);
            return ((Number) f.get(a)).intValue() >= 100;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs main-looper tasks due within the given time, so tests advance timers without real
     * waiting.
     */
    private static void shadowIdle(long ms) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
