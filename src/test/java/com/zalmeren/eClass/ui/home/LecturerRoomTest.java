package com.zalmeren.eClass.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.Service.MyUploadService;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The lecturer's live room as the lecture screen opens it, for lecture 21 (live 31) with two
 * coursewares: 51 of two pages and 52 of one page, served by the stub server for download.
 */
public abstract class LecturerRoomTest extends RoomTest {
    protected DownloadSourceService downloads;

    @Before
    public void lecturer() throws Exception {
        loginAs("5", "13800000005", "王老师");
        downloads = bindable(DownloadSourceService.class);
        bindable(MyUploadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        route("lecture/joinLiveEX", "{\"table\":\"liveInfo\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        route("lecture/startLive", "{\"table\":\"lives\",\"op\":\"update\",\"key\":\"liveId\",\"data\":\"ok\"}");
        table("lives", "[{\"liveId\":\"31\",\"state\":2,\"ok\":true}]");
        route("lecture/updateDynamicLecture", "{\"table\":\"pages\",\"op\":\"insert\",\"data\":\"ok\",\"ignore\":[\"access_token\"]}");
        table("pages", "[]");
        route("source/getLectureSource", "{\"table\":\"sources\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("sources", "[{\"lectureId\":\"21\",\"id\":51,\"type\":3,\"page\":2,\"name\":\"讲义\",\"size\":10,\"sourceurl\":\"src/21/a.pptx\",\"publishurl\":\"src/21/a.png\",\"userId\":5},"
                + "{\"lectureId\":\"21\",\"id\":52,\"type\":3,\"page\":1,\"name\":\"习题\",\"size\":10,\"sourceurl\":\"src/21/b.pdf\",\"publishurl\":\"src/21/b/b.png\",\"userId\":5}]");
        write("files/src/21/1.png", "a1");
        write("files/src/21/2.png", "a2");
        write("files/src/21/b/1.png", "b1");
    }

    /** The live's info: an audio live pushed to outurl, or a video live (liveStyle 2) that plays rtmpinurl. */
    protected void liveInfo(boolean video) throws Exception {
        table("liveInfo", "[{\"liveId\":\"31\",\"teacherExist\":true,"
                + "\"example\":{\"liveId\":31,\"lectureId\":21,\"state\":2,\"userId\":5,\"joinFlag\":1,\"roomId\":\"r31\","
                + (video ? "\"liveStyle\":2,\"rtmpinurl\":\"rtmp://127.0.0.1/live/31\"," : "")
                + "\"outurl\":\"rtmp://127.0.0.1/push/31\",\"praisepoint\":12,\"memberNum\":3},"
                + "\"lectureforLive\":{\"username\":\"王老师\"}}]");
    }

    protected LecturerLiveRoomActivity open() {
        Intent intent = new Intent();
        intent.putExtra("lectureId", "21");
        intent.putExtra("liveId", "31");
        intent.putExtra("lectureTitle", "导数");
        intent.putExtra("lectureDesc", "导数入门");
        intent.putExtra("circleId", 0);
        intent.putExtra("position", -1);
        LecturerLiveRoomActivity room = openScreen(LecturerLiveRoomActivity.class, intent);
        sent("lecture/joinLiveEX");
        return room;
    }

    /** Lets the screen's clocks run (answers and downloads arrive meanwhile). */
    protected static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(60);
        }
    }

    /** Opens the audio live once its slides are downloaded, and starts it. */
    protected LecturerLiveRoomActivity openAndStart() throws Exception {
        liveInfo(false);
        return startOnceDownloaded(open());
    }

    /** Starts the opened audio live once its slides are downloaded. */
    protected LecturerLiveRoomActivity startOnceDownloaded(LecturerLiveRoomActivity room) throws Exception {
        idleUntil(() -> downloads.getLectureDownloadProgress(31) >= 100);
        runFor(1500);
        room.findViewById(R.id.btn_start_live).performClick();
        // the push stand-in reports the stream started, then the screen tells the server
        runFor(2500);
        sent("lecture/startLive");
        idleUntil(() -> lastRequest("lecture/updateDynamicLecture") != null);
        return room;
    }
}
