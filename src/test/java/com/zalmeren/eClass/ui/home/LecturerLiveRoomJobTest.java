package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class LecturerLiveRoomJobTest extends AppTest {

    @Test
    public void explore() throws Exception {
        loginAs("5", "13800000005", "王老师");
        bindable(DownloadSourceService.class);
        bindable(com.zalmeren.eClass.Service.MyUploadService.class);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        route("lecture/joinLiveEX", "{\"table\":\"liveInfo\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        route("live/startLive", "{\"table\":\"lives\",\"op\":\"update\",\"key\":\"liveId\",\"data\":\"ok\"}");
        table("lives", "[{\"liveId\":\"31\",\"state\":2,\"ok\":true}]");
        table("liveInfo", "[{\"liveId\":\"31\",\"teacherExist\":true,"
                + "\"example\":{\"liveId\":31,\"lectureId\":21,\"state\":2,\"userId\":5,\"joinFlag\":1,\"roomId\":\"r31\","
                + "\"liveStyle\":2,\"rtmpinurl\":\"rtmp://127.0.0.1/live/31\",\"outurl\":\"rtmp://127.0.0.1/push/31\",\"praisepoint\":12,\"memberNum\":3},"
                + "\"lectureforLive\":{\"username\":\"王老师\"}}]");
        Intent intent = new Intent();
        intent.putExtra("lectureId", "21");
        intent.putExtra("liveId", "31");
        intent.putExtra("lectureTitle", "导数");
        intent.putExtra("lectureDesc", "导数入门");
        intent.putExtra("circleId", 0);
        intent.putExtra("position", -1);
        final LecturerLiveRoomActivity room = launch(LecturerLiveRoomActivity.class, intent);
        sent("lecture/joinLiveEX");
        Thread.sleep(1500);
        idleUntil(() -> true);
        room.findViewById(R.id.btn_start_live).performClick();
        Thread.sleep(1500);
        idleUntil(() -> true);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        snapshot(room, "lecturer-room");
        System.out.println("SHOWN:\n" + shown(room));
        for (com.alibaba.fastjson.JSONObject r : server.requests()) System.out.println("REQ " + r);
    }
}
