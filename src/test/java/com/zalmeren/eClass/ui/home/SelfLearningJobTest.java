package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class SelfLearningJobTest extends AppTest {

    @Test
    public void explore() throws Exception {
        loginAs("7", "13800000007", "小林");
        bindable(DownloadSourceService.class);
        route("source/getLectureSource", "{\"table\":\"sources\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("sources", "[{\"lectureId\":\"21\",\"id\":51,\"type\":3,\"page\":2,\"name\":\"讲义\",\"size\":10,"
                + "\"publishurl\":\"src/21/slides.png\",\"sourceurl\":\"src/21/slides.png\",\"userId\":5}]");
        write("files/src/21/1.png", "page1");
        write("files/src/21/2.png", "page2");
        write("files/scripts/21.txt", "[{\"type\":3,\"content\":\"1@1\",\"time\":1000},{\"type\":3,\"content\":\"1@2\",\"time\":3000},{\"type\":0,\"content\":\"\",\"time\":5000}]");
        route("live/joinSelfstudy", "{\"table\":\"selfstudy\",\"op\":\"one\",\"ignore\":[\"access_token\",\"circleId\",\"quizFlag\",\"checkflag\",\"supportFace\"]}");
        table("selfstudy", "[{\"liveId\":\"31\",\"joinFlagEX\":1,\"script\":\"scripts/21.txt\",\"durationRule\":0.8,"
                + "\"lecture\":{\"userId\":5,\"username\":\"王老师\",\"praisepoint\":4,\"joinnum\":9}}]");
        Intent intent = new Intent();
        intent.putExtra("lectureId", "21");
        intent.putExtra("liveId", "31");
        intent.putExtra("lectureTitle", "导数");
        intent.putExtra("lectureDesc", "导数入门");
        intent.putExtra("lectureCoverUrl", "c.png");
        final SelfLearningActivity study = launch(SelfLearningActivity.class, intent);
        sent("live/joinSelfstudy");
        Thread.sleep(1500);
        idleUntil(() -> true);
        System.out.println("WIFI " + study.findViewById(R.id.btn_play).isShown());
        study.findViewById(R.id.btn_play).performClick();
        java.lang.reflect.Field f = SelfLearningActivity.class.getDeclaredField("synPlay");
        f.setAccessible(true);
        com.zalmeren.eClass.ui.SynchronizePlay syn = (com.zalmeren.eClass.ui.SynchronizePlay) f.get(study);
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(200);
            System.out.println("T" + i + " start=" + study.findViewById(R.id.start_selflearning).getVisibility() + " page=" + syn.getResOrder() + "/" + syn.getPageNumber());
        }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        snapshot(study, "self-learning");
        System.out.println("SHOWN:\n" + shown(study));
        for (com.alibaba.fastjson.JSONObject r : server.requests()) System.out.println("REQ " + r);
    }
}
