package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The student's live room as the lecture list opens it (lectureId, liveId, state). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class LiveRoomJobTest extends AppTest {

    @Before
    public void lecture() throws Exception {
        loginAs("7", "13800000007", "小林");
        bindable(DownloadSourceService.class);
        route("lecture/joinLiveEX", "{\"table\":\"liveInfo\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        route("live/likeLive", "{\"table\":\"likes\",\"op\":\"insert\",\"data\":\"ok\",\"ignore\":[\"access_token\"]}");
        table("likes", "[]");
    }

    private void liveInfo(int joinFlag) throws Exception {
        table("liveInfo", "[{\"liveId\":\"31\",\"teacherExist\":true,"
                + "\"example\":{\"liveId\":31,\"lectureId\":21,\"state\":2,\"userId\":5,\"joinFlag\":" + joinFlag + ","
                + "\"liveStyle\":2,\"rtmpinurl\":\"rtmp://127.0.0.1/live/31\",\"praisepoint\":12,\"memberNum\":3},"
                + "\"lectureforLive\":{\"username\":\"王老师\"}}]");
    }

    private LiveRoomActivity open() {
        Intent intent = new Intent();
        intent.putExtra("lectureId", "21");
        intent.putExtra("liveId", "31");
        intent.putExtra("state", 2);
        final LiveRoomActivity room = launch(LiveRoomActivity.class, intent);
        sent("lecture/joinLiveEX");
        idleUntil(() -> "12".equals(((TextView) room.findViewById(R.id.tv_like_num)).getText().toString()));
        return room;
    }

    @Test
    public void playsTheStreamAndSendsALike() throws Exception {
        liveInfo(1);
        final LiveRoomActivity room = open();
        // the player reports prepared: the buffering prompt goes away
        idleUntil(() -> room.findViewById(R.id.buffering_prompt).getVisibility() == View.GONE);
        snapshot(room, "live-room");

        room.findViewById(R.id.tv_like_num).performClick();
        JSONObject like = sent("live/likeLive");
        assertEquals("31", like.getString("liveId"));
        assertEquals("1", like.getString("isLike"));
        idleUntil(() -> "13".equals(((TextView) room.findViewById(R.id.tv_like_num)).getText().toString()));
    }

    @Test
    public void aLikeBeforeJoiningTheCircleAsksToJoin() throws Exception {
        liveInfo(0);
        LiveRoomActivity room = open();
        room.findViewById(R.id.tv_like_num).performClick();
        assertEquals(room.getString(R.string.please_apply_to_join_circle), ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastRequest("live/likeLive"));
    }
}
