/*
 * Runs SelfLearningActivity against stubbed lecture data and files: lecture() stubs the sources,
 * slide pages, script and the join and logging endpoints, selfStudy fills the join answer per
 * test, and open launches the screen and waits until that answer shows. Screens are opened through
 * RoomTest, so each is closed after its test. Tests read the private player and media fields by
 * reflection and move time on with playFor, whose looper steps drive the script clock, to check
 * pages, logs, speeds, the cache, attachments, roll and face checks, quizzes, audio tracks and
 * video.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.util.AppDirsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Self-study of a recorded lecture, as the lecture screen opens it: the script replays the slides
 * (SynchronizePlay) over the lecture's time, and the learning log goes to the server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class SelfLearningJobTest extends RoomTest {
    // one courseware of two pages; the script shows page 1 at 1 s, page 2 at 3 s and ends at 5 s
    private static final String SCRIPT = "[{\"type\":3,\"content\":\"1@1\",\"time\":1000},"
            + "{\"type\":3,\"content\":\"1@2\",\"time\":3000},{\"type\":0,\"content\":\"\",\"time\":5000}]";

    @Before
    public void lecture() throws Exception {
        // User 1007 later appears as userId in the quiz address.
        loginAs("1007", "13800001007", "小林");
        bindable(DownloadSourceService.class);
        route("source/getLectureSource", "{\"table\":\"sources\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        // One courseware, source 51 of type 3 with two pages, matching the script's "1@1" and
        // "1@2" entries.
        table("sources", "[{\"lectureId\":\"21\",\"id\":51,\"type\":3,\"page\":2,\"name\":\"讲义\",\"size\":10,"
                + "\"publishurl\":\"src/21/slides.png\",\"sourceurl\":\"src/21/slides.png\",\"userId\":5}]");
        write("files/src/21/1.png", "page1");
        write("files/src/21/2.png", "page2");
        // The script lies at scripts/21.txt, the path the selfstudy row's script field names.
        write("files/scripts/21.txt", SCRIPT);
        route("live/joinSelfstudy", "{\"table\":\"selfstudy\",\"op\":\"one\","
                + "\"ignore\":[\"access_token\",\"circleId\",\"quizFlag\",\"checkflag\",\"supportFace\"]}");
        route("live/updateUserEventState", "{\"table\":\"events\",\"op\":\"insert\",\"data\":\"ok\",\"ignore\":[\"access_token\"]}");
        // Events start empty; the learning log and roll call answers are inserted here.
        table("events", "[]");
    }

    private void selfStudy(int joinFlag, boolean favorite) throws Exception {
        selfStudy(joinFlag, favorite, "");
    }

    private void selfStudy(int joinFlag, boolean favorite, String more) throws Exception {
        // more is spliced right after favoriteflag, so it must start with a comma, e.g.
        // ",\"manageType\":true"; joinnum 9 is what open waits for.
        table("selfstudy", "[{\"liveId\":\"31\",\"joinFlagEX\":" + joinFlag + ",\"favoriteflag\":" + favorite + more
                + ",\"script\":\"scripts/21.txt\",\"durationRule\":0.8,"
                + "\"lecture\":{\"userId\":5,\"username\":\"王老师\",\"praisepoint\":4,\"joinnum\":9}}]");
    }

    private SelfLearningActivity open(boolean fromCache) {
        Intent intent = new Intent();
        intent.putExtra("lectureId", "21");
        intent.putExtra("liveId", "31");
        intent.putExtra("lectureTitle", "导数");
        intent.putExtra("lectureDesc", "导数入门");
        intent.putExtra("lectureCoverUrl", "c.png");
        // Only the cache path sets isFromCache; otherwise the extra is absent.
        if (fromCache) intent.putExtra("isFromCache", true);
        final SelfLearningActivity study = openScreen(SelfLearningActivity.class, intent);
        // open expects the join request at launch.
        sent("live/joinSelfstudy");
        // The join count shows 9, the lecture's joinnum, only once the join answer is applied, so
        // every test starts from a loaded screen.
        idleUntil(() -> "9".contentEquals(((android.widget.TextView) study.findViewById(R.id.tv_join_num)).getText()));
        return study;
    }

    /** The lecture as the cache list leaves it: slides and script already under source/<liveId>/. */
    private static void cached() throws Exception {
        // Cached files sit under the downloads dir by liveId 31, not by lectureId 21.
        File source = new File(AppDirsUtil.getDownloadsDir(), "source/31");
        new File(source, "51").mkdirs();
        // Folder 51 holds the pages of source 51; folder -1000 holds the script, named by
        // lectureId.
        new File(source, "-1000").mkdirs();
        Files.write(new File(source, "51/1.png").toPath(), "page1".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(source, "51/2.png").toPath(), "page2".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(source, "-1000/21.txt").toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));
    }

    private static SynchronizePlay player(SelfLearningActivity study) throws Exception {
        // Reads the private synPlay field; renaming it breaks every test that calls this.
        java.lang.reflect.Field f = SelfLearningActivity.class.getDeclaredField("synPlay");
        f.setAccessible(true);
        return (SynchronizePlay) f.get(study);
    }

    /** "Play anyway" on the mobile-network hint: until the script is parsed the screen says it is not ready, and the user taps start again. */
    private void playAnyway(SelfLearningActivity study) {
        study.findViewById(R.id.btn_play).performClick();
        final View start = study.findViewById(R.id.start_selflearning);
        // Taps start on each round while it still shows, since taps before the script is parsed
        // are turned away, and stops once it hides.
        idleUntil(() -> {
            if (start.getVisibility() == View.VISIBLE) start.performClick();
            return start.getVisibility() != View.VISIBLE;
        });
    }

    private static void playFor(long ms) throws InterruptedException {
        // Steps of 250 ms, rounded up: playFor(1250) is five steps, playFor(100) one.
        for (long t = 0; t < ms; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The real sleep lets work on other threads post its results to the main looper
            // between steps.
            Thread.sleep(50);
        }
    }

    @Test
    public void replaysTheSlidesAndLogsTheLearning() throws Exception {
        selfStudy(1, false);
        final SelfLearningActivity study = open(false);
        // on a mobile network the screen asks before downloading the slides: the user plays anyway
        idleUntil(() -> study.findViewById(R.id.fl_wifi_hint).getVisibility() == View.VISIBLE);
        playAnyway(study);
        final SynchronizePlay player = player(study);
        // Page 1 is due at 1 s of the script.
        idleUntil(() -> player.getPageNumber() == 1);
        // Pages are fetched by number from the source url's folder: src/21/2.png for page 2.
        sent("files/src/21/2.png");
        snapshot(study, "self-learning");
        // From page 1 at about 1 s, 2250 ms more passes the 3 s mark of page 2.
        playFor(2250);
        assertEquals(2, player.getPageNumber());
        // 2500 ms more passes the 5 s end, after which the log is expected.
        playFor(2500);
        JSONObject log = sent("live/updateUserEventState");
        assertEquals("31", log.getString("liveId"));
        assertEquals("1", log.getString("type"));
        // The learning block is a JSON list whose first block starts at 0.
        assertTrue(log.getString("learningBlock").startsWith("[{\"s\":0,"));
    }

    @Test
    public void atTwiceTheSpeedTheSlidesTurnInHalfTheTime() throws Exception {
        selfStudy(1, false);
        cached();
        final SelfLearningActivity study = open(true);
        idleUntil(() -> study.findViewById(R.id.start_selflearning).getVisibility() == View.VISIBLE);
        study.findViewById(R.id.tv_multiple_hint).performClick();
        View speeds = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The speed menu lists five rates in this order.
        assertEquals("[0.75倍, 1倍, 1.25倍, 1.5倍, 2倍]", texts(speeds).toString());
        speeds.findViewById(R.id.tv_multiple_2).performClick();
        assertEquals("当前讲座已切换为2.0倍速度播放", ShadowToast.getTextOfLatestToast());
        study.findViewById(R.id.start_selflearning).performClick();
        final SynchronizePlay player = player(study);
        idleUntil(() -> player.getPageNumber() == 1);
        // At 2× speed 1250 ms covers 2.5 s of script, from page 1 at 1 s to 3.5 s, past page 2 at
        // 3 s; at 1× it would only reach 2.25 s.
        playFor(1250);
        assertEquals(2, player.getPageNumber());
    }

    @Test
    public void playsOfflineFromTheCache() throws Exception {
        selfStudy(1, false);
        cached();
        final SelfLearningActivity study = open(true);
        idleUntil(() -> study.findViewById(R.id.start_selflearning).getVisibility() == View.VISIBLE);
        // no question about the mobile network, and nothing is downloaded again
        assertTrue(study.findViewById(R.id.fl_wifi_hint).getVisibility() != View.VISIBLE);
        study.findViewById(R.id.start_selflearning).performClick();
        final SynchronizePlay player = player(study);
        idleUntil(() -> player.getPageNumber() == 1);
        // With the script and pages cached, neither is requested.
        assertNull(lastRequest("files/scripts/21.txt"));
        assertNull(lastRequest("files/src/21/1.png"));
    }

    /** An attachment whose download failed does not keep the next one, downloaded well, from opening. */
    @Test
    public void anAttachmentOpensAfterAnotherFailedToDownload() throws Exception {
        // Only b.pdf is written, so the first attachment's download fails and the second succeeds.
        selfStudy(1, false, ",\"sourceList\":[{\"id\":81,\"name\":\"讲义\",\"postfix\":\"pdf\",\"sourceurl\":\"enc/21/gone.pdf\"},"
                + "{\"id\":82,\"name\":\"习题\",\"postfix\":\"pdf\",\"sourceurl\":\"enc/21/b.pdf\"}]");
        write("files/enc/21/b.pdf", "b");
        final SelfLearningActivity study = open(false);
        study.findViewById(R.id.tv_enclosure).performClick();
        final android.widget.ListView list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_enclosures);
        // Item 0 is the attachment whose file is missing.
        list.performItemClick(null, 0, 0);
        idleUntil(() -> study.getString(R.string.enclosure_download_fail).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        list.performItemClick(null, 1, 0);
        // A one-slot array holds the intent because the lambda can use only effectively final
        // locals, and getNextStartedActivity removes each intent it returns.
        final Intent[] opened = new Intent[1];
        // Other started activities are passed over until a VIEW intent comes.
        idleUntil(() -> (opened[0] = shadowOf(study).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(opened[0].getAction()));
        // The opened file is named from the attachment's name and postfix.
        assertEquals("习题.pdf", opened[0].getData().getLastPathSegment());
    }

    @Test
    public void outsiderIsAskedToJoinBeforeStudying() throws Exception {
        // joinFlagEX 0 makes the user an outsider to the circle.
        selfStudy(0, false);
        final SelfLearningActivity study = open(false);
        idleUntil(() -> study.findViewById(R.id.start_selflearning).getVisibility() == View.VISIBLE);
        study.findViewById(R.id.start_selflearning).performClick();
        assertEquals(study.getString(R.string.please_apply_to_join_circle), ShadowToast.getTextOfLatestToast());
        // The start button stays, so nothing started.
        assertEquals(View.VISIBLE, study.findViewById(R.id.start_selflearning).getVisibility());
    }

    @Test
    public void favouriteIsAddedAndAFailedRemovalIsTold() throws Exception {
        // Only adding is routed; deleteFavorite has no route, so the removal fails.
        route("favorite/addFavorite", "{\"table\":\"favorites\",\"op\":\"insert\",\"data\":\"ok\",\"ignore\":[\"access_token\"]}");
        table("favorites", "[]");
        selfStudy(1, false);
        final SelfLearningActivity study = open(false);
        idleUntil(() -> study.findViewById(R.id.fl_wifi_hint).getVisibility() == View.VISIBLE);
        study.findViewById(R.id.tv_favorite_selflearning).performClick();
        assertEquals("31", sent("favorite/addFavorite").getString("liveId"));
        idleUntil(() -> ShadowToast.showedToast(study.getString(R.string.success_favorite)));
        // a second tap takes it back; the server refuses here (no route), and the screen says so
        study.findViewById(R.id.tv_favorite_selflearning).performClick();
        // Removal names its parameter liveIds, unlike the add's liveId.
        assertEquals("31", sent("favorite/deleteFavorite").getString("liveIds"));
        idleUntil(() -> ShadowToast.showedToast(study.getString(R.string.cancel_favorite_fail)));
    }

    @Test
    public void answersTheRollCall() throws Exception {
        route("live/addRollCallEvent", "{\"table\":\"events\",\"op\":\"insert\",\"data\":\"ok\",\"ignore\":[\"access_token\"]}");
        // a managed lecture of ten seconds with a roll call in every minute of study
        write("files/scripts/21.txt", "[{\"type\":3,\"content\":\"1@1\",\"time\":1000},{\"type\":0,\"content\":\"\",\"time\":11000}]");
        // manageType, rollFreq 1 and rollType 1 make this a managed lecture with roll calls.
        selfStudy(1, false, ",\"manageType\":true,\"rollFreq\":1,\"rollType\":1");
        final SelfLearningActivity study = open(false);
        idleUntil(() -> study.findViewById(R.id.fl_wifi_hint).getVisibility() == View.VISIBLE);
        // the first time, a hint tells of the roll calls; the user closes it and plays
        assertEquals(View.VISIBLE, study.findViewById(R.id.ll_friendly_hint).getVisibility());
        study.findViewById(R.id.tv_hint_close).performClick();
        playAnyway(study);
        // the player bar's clock runs in real time
        for (int i = 0; i < 120 && study.findViewById(R.id.ll_roll).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, study.findViewById(R.id.ll_roll).getVisibility());
        // The roll panel counts the calls from the first.
        assertTrue(shown(study).contains("第1次点名"));
        study.findViewById(R.id.btn_roll).performClick();
        JSONObject roll = sent("live/addRollCallEvent");
        assertEquals("31", roll.getString("liveId"));
        // The answer must include a latestPoint field.
        assertTrue(roll.containsKey("latestPoint"));
        // Answering hides the roll panel.
        assertEquals(View.GONE, study.findViewById(R.id.ll_roll).getVisibility());
    }

    @Test
    public void theFaceCheckGoesThroughTheCameraAndTheObjectStoreBeforeStudying() throws Exception {
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        // Temporary credentials for the upload to the object store.
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        route("face/checkMyFaceArchive", "{\"table\":\"faces\",\"op\":\"update\",\"key\":\"bucket\",\"data\":\"ok\"}");
        // The face check must name bucket zg-faces, the key of this row.
        table("faces", "[{\"bucket\":\"zg-faces\",\"ok\":1}]");
        // a managed lecture whose roll calls are face checks (type 2), not yet studied
        selfStudy(1, false, ",\"manageType\":true,\"rollType\":2,\"rollFreq\":1");
        cached();
        mediaStoreAsOnADevice();
        final SelfLearningActivity study = open(true);
        idleUntil(() -> study.findViewById(R.id.start_selflearning).getVisibility() == View.VISIBLE);
        // Camera permission is granted before start so the check can go on to the camera.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        study.findViewById(R.id.start_selflearning).performClick();
        android.app.Dialog verify = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(verify.isShowing());
        // Confirming the verify dialog is what launches the camera.
        verify.findViewById(R.id.tv_ok).performClick();
        // the camera writes its photo where the screen asked it to
        Intent camera = shadowOf(study).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A 64×64 JPEG is written to the Uri the screen passed in EXTRA_OUTPUT.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (java.io.OutputStream out = study.getContentResolver().openOutputStream(output)) {
            out.write(jpeg.toByteArray());
        }
        // The result carries no data; the screen has to read the photo from its own Uri.
        shadowOf(study).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        // the photo goes to the object store (bucket zg-faces), its key to the face check
        JSONObject check = sent("face/checkMyFaceArchive");
        assertEquals("zg-faces", check.getString("bucket"));
        String key = check.getString("url");
        // The uploaded object lands under files/<bucket>/<key> in the test's data dir and must not
        // be empty.
        assertTrue(new File(data, "files/zg-faces/" + key).length() > 0);
        idleUntil(() -> ShadowToast.showedToast("认证成功！"));
        // checked: the self-study starts
        final SynchronizePlay player = player(study);
        // The self-study plays once the check has passed.
        idleUntil(() -> player.getPageNumber() == 1);
    }

    @Test
    public void aTestInTheScriptOpensItsPageUnlessTheLectureLeavesItOut() throws Exception {
        // exam 72 is left out of this lecture's quizzes, exam 71 is not
        String script = "[{\"type\":3,\"content\":\"1@1\",\"time\":500},{\"type\":4,\"content\":\"72\",\"time\":1000},"
                + "{\"type\":4,\"content\":\"71\",\"time\":2000},{\"type\":0,\"content\":\"\",\"time\":5000}]";
        // takeQuizList is a JSON string inside the JSON, hence the doubled escapes; it marks exam
        // 72 false.
        selfStudy(1, false, ",\"takeQuizList\":\"{\\\"72\\\":false}\"");
        cached();
        // Overwrites the cached script with this one.
        Files.write(new File(AppDirsUtil.getDownloadsDir(), "source/31/-1000/21.txt").toPath(), script.getBytes(StandardCharsets.UTF_8));
        final SelfLearningActivity study = open(true);
        idleUntil(() -> study.findViewById(R.id.start_selflearning).getVisibility() == View.VISIBLE);
        study.findViewById(R.id.start_selflearning).performClick();
        final SynchronizePlay player = player(study);
        idleUntil(() -> player.getPageNumber() == 1);
        // Page 1 comes at 0.5 s; 1250 ms more reaches about 1.75 s, past exam 72 at 1 s and before
        // 71 at 2 s, so no dialog yet.
        playFor(1250);
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // Another 1250 ms reaches about 3 s, past exam 71.
        playFor(1250);
        android.app.Dialog test = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(test.isShowing());
        String url = shadowOf((android.webkit.WebView) test.findViewById(R.id.ll_webview)).getLastLoadedUrl();
        // The quiz address carries the exam id and the logged-in user 1007.
        assertTrue(url, url.contains("examId=71&userId=1007"));
    }

    @Test
    public void theAudioTracksPlayAlongTheScript() throws Exception {
        // two recorded tracks, named <prefix>_<start>_<end>_<suffix>: 0-3 s and 3-5 s of the lecture
        selfStudy(1, false, ",\"tracks\":[\"tracks/21/t_0_3000_a.mp3\",\"tracks/21/t_3000_5000_b.mp3\"]");
        cached();
        // The tracks go in a -2000 folder beside the cached slides and script.
        File tracks = new File(AppDirsUtil.getDownloadsDir(), "source/31/-2000");
        tracks.mkdirs();
        for (String name : new String[] {"t_0_3000_a.mp3", "t_3000_5000_b.mp3"}) {
            File track = new File(tracks, name);
            Files.write(track.toPath(), "mp3".getBytes(StandardCharsets.UTF_8));
            // The shadow player gets each track's length: 3000 ms for the a track and 2000 ms for
            // b, matching their 0-3000 and 3000-5000 spans.
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(track(tracks, name),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(name.contains("_a") ? 3000 : 2000, 0));
        }
        final SelfLearningActivity study = open(true);
        idleUntil(() -> study.findViewById(R.id.start_selflearning).getVisibility() == View.VISIBLE);
        study.findViewById(R.id.start_selflearning).performClick();
        // Reads the private mMediaPlayer field.
        java.lang.reflect.Field f = SelfLearningActivity.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        final android.media.MediaPlayer audio = (android.media.MediaPlayer) f.get(study);
        idleUntil(() -> audio.isPlaying());
        // At the start the first track plays.
        assertEquals(track(tracks, "t_0_3000_a.mp3"), shadowOf(audio).getDataSource());
        // at 3 s the second track takes over, as page 2 shows
        playFor(3250);
        assertEquals(2, player(study).getPageNumber());
        assertEquals(track(tracks, "t_3000_5000_b.mp3"), shadowOf(audio).getDataSource());
        assertTrue(audio.isPlaying());
        // dragged back to 1.5 s: the first track plays again from 1.5 s, with page 1
        android.widget.SeekBar bar = study.findViewById(R.id.seekbar);
        android.widget.SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener's start and stop calls around setProgress play the part of a drag on the
        // bar.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(1500);
        drag.onStopTrackingTouch(bar);
        idleUntil(() -> audio.isPlaying() && track(tracks, "t_0_3000_a.mp3").equals(shadowOf(audio).getDataSource()));
        // The seek must land within 500 ms of 1500.
        assertTrue(String.valueOf(audio.getCurrentPosition()), Math.abs(audio.getCurrentPosition() - 1500) < 500);
        // 1.5 s is before page 2 at 3 s, so page 1 shows again.
        assertEquals(1, player(study).getPageNumber());
    }

    /** A video of the lecture kept on a secure address off the bucket's host plays from that address as it is. */
    @Test
    public void aVideoOnASecureAddressIsPlayedFromIt() throws Exception {
        selfStudy(1, false);
        cached();
        // Adds video source 52 of type 2, whose publishurl is an https address and whose sourceurl
        // is a bucket path.
        table("sources", "[{\"lectureId\":\"21\",\"id\":51,\"type\":3,\"page\":2,\"name\":\"讲义\",\"size\":10,"
                + "\"publishurl\":\"src/21/slides.png\",\"sourceurl\":\"src/21/slides.png\",\"userId\":5},"
                + "{\"lectureId\":\"21\",\"id\":52,\"type\":2,\"page\":1,\"name\":\"实验\",\"size\":10,"
                + "\"publishurl\":\"https://media.example/v/v.mp4\",\"sourceurl\":\"src/21/v.mp4\",\"userId\":5}]");
        // the script shows the slides at 1 s and the video at 2 s
        Files.write(new File(AppDirsUtil.getDownloadsDir(), "source/31/-1000/21.txt").toPath(), ("[{\"type\":3,\"content\":\"1@1\",\"time\":1000},"
                + "{\"type\":3,\"content\":\"2@1\",\"time\":2000},{\"type\":0,\"content\":\"\",\"time\":5000}]").getBytes(StandardCharsets.UTF_8));
        final SelfLearningActivity study = open(true);
        idleUntil(() -> study.findViewById(R.id.start_selflearning).getVisibility() == View.VISIBLE);
        study.findViewById(R.id.start_selflearning).performClick();
        // Reads NEVideoView's private mUri.
        final java.lang.reflect.Field uri = com.zalmeren.eClass.view.media.NEVideoView.class.getDeclaredField("mUri");
        uri.setAccessible(true);
        final View video = study.findViewById(R.id.video_live_room);
        // Waits up to 40 steps of 250 ms, 10 s of looper time, for the video to get its address.
        for (int i = 0; i < 40 && uri.get(video) == null; i++) playFor(250);
        // The https publishurl is used as it is, not the sourceurl.
        assertEquals("https://media.example/v/v.mp4", String.valueOf(uri.get(video)));
    }

    /**
     * The same data source serves both for registering media info and for comparing what the
     * player plays.
     */
    private static org.robolectric.shadows.util.DataSource track(File dir, String name) {
        return org.robolectric.shadows.util.DataSource.toDataSource(new File(dir, name).getPath());
    }
}
