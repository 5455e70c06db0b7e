/*
 * Exercises LecturerLiveRoomActivity for live 31 through LecturerRoomTest's open, openAndStart and
 * startOnceDownloaded helpers, reading the requests the room sends to the routed fake server. The
 * tests cover starting (startLive, then updateDynamicLecture for source 51 page 1), a video live
 * held until its stream is prepared, and actions refused before the start such as breaks and
 * answers. They also cover ending, where the script goes to the object store before live/closeLive
 * and the recorder's audio follows only once the activity is destroyed. Each test routes its extra
 * endpoints and fills their tables before opening the room.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The lecturer starts the live: the push starts and the first page goes to the server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class LecturerLiveRoomJobTest extends LecturerRoomTest {

    @Test
    public void startsTheLiveAndShowsTheFirstPage() throws Exception {
        final LecturerLiveRoomActivity room = openAndStart();
        assertEquals("31", lastRequest("lecture/startLive").getJSONObject("params").getString("liveId"));
        JSONObject page = lastRequest("lecture/updateDynamicLecture").getJSONObject("params");
        // The parameter key is spelled soureId in the request, and the test matches that key.
        assertEquals("51", page.getString("soureId"));
        assertEquals("1", page.getString("page"));
        // Once the live runs, the pause button shows and the start button is gone.
        idleUntil(() -> room.findViewById(R.id.btn_pause_live).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, room.findViewById(R.id.btn_start_live).getVisibility());
        snapshot(room, "lecturer-room");
    }

    /** A courseware whose file name has no extension is listed under its name. */
    @Test
    public void aCoursewareWithoutExtensionIsListed() throws Exception {
        // sourceurl has no extension, unlike publishurl, yet the row still shows the plain name.
        table("sources", "[{\"lectureId\":\"21\",\"id\":51,\"type\":3,\"page\":1,\"name\":\"讲义\",\"size\":10,"
                + "\"sourceurl\":\"src/21/a\",\"publishurl\":\"src/21/a.png\",\"userId\":5}]");
        liveInfo(false);
        LecturerLiveRoomActivity room = open();
        final ListView sources = room.findViewById(R.id.lv_source_content);
        idleUntil(() -> sources.getAdapter().getCount() == 1);
        assertEquals("讲义", rows(sources));
    }

    @Test
    public void aVideoLiveStartsOnceItsStreamIsPrepared() throws Exception {
        liveInfo(true);
        final LecturerLiveRoomActivity room = open();
        // the player reports prepared: the buffering prompt goes away
        idleUntil(() -> room.findViewById(R.id.buffering_prompt).getVisibility() == View.GONE);
        runFor(1500);
        room.findViewById(R.id.btn_start_live).performClick();
        runFor(500);
        assertEquals("31", sent("lecture/startLive").getString("liveId"));
    }

    @Test
    public void banningTheChatTellsTheServer() throws Exception {
        route("live/setRoomForbidChatState", "{\"table\":\"lives\",\"op\":\"update\",\"key\":\"liveId\",\"data\":\"state\"}");
        LecturerLiveRoomActivity room = openAndStart();
        room.findViewById(R.id.iv_open_chat).performClick();
        JSONObject ban = sent("live/setRoomForbidChatState");
        assertEquals("31", ban.getString("liveId"));
        // One click on the chat icon sends forbid as the text "true" for live 31.
        assertEquals("true", ban.getString("forbid"));
    }

    @Test
    public void aBreakIsTakenOnlyOnceTheLiveHasStarted() throws Exception {
        route("live/restLive", "{\"table\":\"lives\",\"op\":\"update\",\"key\":\"liveId\",\"data\":\"state\"}");
        liveInfo(false);
        LecturerLiveRoomActivity room = open();
        runFor(1000);
        // Before the start, the rest button only shows the not_break toast and sends nothing.
        room.findViewById(R.id.btn_rest).performClick();
        assertEquals(room.getString(R.string.not_break), ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastRequest("live/restLive"));

        startOnceDownloaded(room);
        // After startOnceDownloaded, the same click sends live/restLive.
        room.findViewById(R.id.btn_rest).performClick();
        assertEquals("31", sent("live/restLive").getString("liveId"));
    }

    @Test
    public void answersAStudentsQuestionOnlyDuringTheLive() throws Exception {
        route("question/getQuestionList", "{\"table\":\"questions\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        route("question/answerQuestion", "{\"table\":\"questions\",\"op\":\"update\",\"key\":\"questionId\",\"data\":\"ok\"}");
        table("questions", "[{\"questionId\":61,\"liveId\":\"31\",\"title\":\"怎样求导\",\"content\":\"复合函数怎样求导？\","
                + "\"imgurl\":[],\"username\":\"小林\",\"userId\":7,\"ok\":true}]");
        liveInfo(false);
        LecturerLiveRoomActivity room = open();
        sent("question/getQuestionList");
        // the list once its answer is handled
        idleUntilAnswered();
        ListView questions = room.findViewById(R.id.lv_pose_view);
        assertEquals(1, questions.getAdapter().getCount());
        // Before the start, answering a selected question gives the nostart_nooperate toast.
        questions.performItemClick(null, 0, 0);
        room.findViewById(R.id.btn_answer_question).performClick();
        assertEquals(room.getString(R.string.nostart_nooperate), ShadowToast.getTextOfLatestToast());

        // starting the live drops the question in hand: the lecturer picks it again
        startOnceDownloaded(room);
        questions.performItemClick(null, 0, 0);
        room.findViewById(R.id.btn_answer_question).performClick();
        JSONObject answer = sent("question/answerQuestion");
        assertEquals("61", answer.getString("questionId"));
        assertEquals("31", answer.getString("liveId"));
        assertRoom(room.findViewById(R.id.iv_exit_answer_question));
    }

    @Test
    public void endsTheLiveAndSendsItsScript() throws Exception {
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        route("live/closeLive", "{\"table\":\"lives\",\"op\":\"update\",\"key\":\"liveId\",\"data\":\"state\"}");
        route("live/submitLocalRecord", "{\"table\":\"submitted\",\"op\":\"insert\",\"ignore\":[\"access_token\"]}");
        table("submitted", "[]");
        LecturerLiveRoomActivity room = openAndStart();
        // Turns to the next page so the script holds more than the first page; the assertion below
        // looks for both 1@1 and 1@2.
        room.findViewById(R.id.btn_next_page).performClick();
        runFor(1000);
        // the recorder's file of the live's start: the device reads its length when the live ends
        String started = com.zalmeren.eClass.util.AppDirsUtil.getLiveRecordDir() + "/31/" + room.getString(R.string.begin_audio_filename);
        // Gives that path a media duration of 1000 ms with no preparation delay, so reading its
        // length at the end succeeds.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(started),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // The left button opens the exit dialog, where tv_exit_end and then tv_exit_sure confirm
        // ending in two steps.
        room.findViewById(R.id.lv_img_btn_left).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_end).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_sure).performClick();
        // (the script's upload runs on the object store's threads before the close is sent)
        sent("live/closeLive");
        // the live's script went to the object store, and its address to the server
        String key = null;
        // The last PUT whose path does not end in .mp3 is taken as the script; its path without
        // the zg-source/ prefix is the object key.
        for (JSONObject r : server.requests()) {
            if ("PUT".equals(r.getString("method")) && !r.getString("path").endsWith(".mp3")) key = r.getString("path").substring("zg-source/".length());
        }
        // The fake store keeps uploads under files/zg-source in the data directory, so the script
        // is read back from there.
        String script = new String(java.nio.file.Files.readAllBytes(new java.io.File(data, "files/zg-source/" + key).toPath()), "UTF-8");
        assertEquals(true, script.contains("1@1") && script.contains("1@2"));
        JSONObject close = lastRequest("live/closeLive").getJSONObject("params");
        assertEquals("31", close.getString("liveId"));
        // scripturl must end with the key the script was uploaded under.
        assertEquals(true, close.getString("scripturl").endsWith(key));
        // the room asked for portrait: Android turns it, the room finishes, and Android destroys it,
        // which queues the recorder's file of the live: it goes up, and its address to the server
        idleUntil(() -> room.getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        android.content.res.Configuration portrait = new android.content.res.Configuration(room.getResources().getConfiguration());
        portrait.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
        // The configuration change is applied by hand, because the room only requested portrait;
        // after it the room is finishing, and close() destroys it.
        controllerOf(room).configurationChange(portrait);
        assertEquals(true, room.isFinishing());
        controllerOf(room).close();
        // live/submitLocalRecord is awaited only after the destroy.
        JSONObject record = sent("live/submitLocalRecord");
        assertEquals("31", record.getString("liveId"));
        String track = null;
        for (JSONObject r : server.requests()) {
            if ("PUT".equals(r.getString("method")) && r.getString("path").endsWith(".mp3")) track = r.getString("path").substring("zg-source/".length());
        }
        assertEquals(true, track != null && record.getString("trackList").contains(track));
        // track_size is the uploaded .mp3's byte length, written as a decimal string.
        assertEquals(String.valueOf(new java.io.File(data, "files/zg-source/" + track).length()), record.getString("track_size"));
    }

    /** An older start recording of the live, still unnamed, is the last row: ending the live names every recording. */
    @Test
    public void endingTheLiveNamesAnOlderStartRecording() throws Exception {
        LecturerLiveRoomActivity room = openAndStart();
        // A record with the start recording's file name and no new name is saved straight through
        // the DAO after the live has started.
        com.zalmeren.eClass.bean.LiveRecord older = new com.zalmeren.eClass.bean.LiveRecord();
        older.setLiveId("31");
        older.setLectureId("21");
        older.setRecordFileName(room.getString(R.string.begin_audio_filename));
        older.setStartTime(1000);
        older.setEndTime(2000);
        com.zalmeren.eClass.db.dao.LiveRecordDao.getInstance().save(older);
        String started = com.zalmeren.eClass.util.AppDirsUtil.getLiveRecordDir() + "/31/" + room.getString(R.string.begin_audio_filename);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(started),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // closeLive is called directly; afterwards every record of live 31, the older one
        // included, must carry a new name starting with 31_.
        room.closeLive();
        for (com.zalmeren.eClass.bean.LiveRecord r : com.zalmeren.eClass.db.dao.LiveRecordDao.getInstance().queryByLiveId("31")) {
            assertEquals(true, r.getNewFileName() != null && r.getNewFileName().startsWith("31_"));
        }
    }
}
