/*
 * Checks HistoryActivity, the viewing-history list, against a routed getUserLearningHistory table:
 * the rows shown, and what a tap on a row does. A tap leads to a trade check and then to the live
 * room, or only to a toast when the lecture's state cannot be watched. A second test sets the
 * default time zone to UTC and checks how each self-study row states its watched time. Rows.of
 * reads the texts of an XListView's rows.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.view.xListView.XListView;

import org.junit.Test;

import java.util.TimeZone;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Viewing history, as the "我的" tab opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryActivityJobTest extends AppTest {

    @Test
    public void listsTheLecturesSeenAndReopensOne() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        // The page block names index and rows as the paging params, with the first page numbered
        // 1. The first request is therefore expected to carry index 1.
        route("user/getUserLearningHistory", "{\"table\":\"history\",\"op\":\"list\",\"ignore\":[\"access_token\"],"
                + "\"page\":{\"index\":\"index\",\"size\":\"rows\",\"first\":1}}");
        table("history", "[{\"id\":531,\"liveId\":631,\"name\":\"糖尿病的饮食\",\"state\":2,\"userId\":20001,\"circleId\":101},"
                + "{\"id\":532,\"liveId\":632,\"name\":\"已下架的讲座\",\"state\":0,\"userId\":20001,\"circleId\":101}]");
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"needPay\",\"ignore\":[\"access_token\"]}");
        // Both lectures are marked as not needing payment, so the trade check never leads to a pay
        // screen here.
        table("trades", "[{\"itemId\":\"531\",\"needPay\":false},{\"itemId\":\"532\",\"needPay\":false}]");
        final HistoryActivity activity = launch(HistoryActivity.class, new Intent());
        assertEquals("1", sent("user/getUserLearningHistory").getString("index"));
        final XListView list = activity.findViewById(R.id.lv_favorite_lecture);
        idleUntil(() -> Rows.of(list).contains("已下架的讲座"));
        snapshot(activity, "history");
        assertTrue(shown(activity).contains("历史"));
        // A live lecture already bought opens its live room.
        list.performItemClick(list, 1, 1);
        sent("trade/userIsTrade");
        Intent[] room = new Intent[1];
        // The one-slot array lets the lambda store the started intent, so it can be read after the
        // wait.
        idleUntil(() -> (room[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
        assertEquals(LiveRoomActivity.class.getName(), room[0].getComponent().getClassName());
        assertEquals("631", room[0].getStringExtra("liveId"));
        // A lecture in no state that can be watched only says so.
        list.performItemClick(list, 2, 2);
        idleUntil(() -> activity.getString(R.string.cannot_watch).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf((Application) app).getNextStartedActivity());
    }

    @Test
    public void aSelfStudyLectureShowsHowFarItWasWatched() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The expected texts are checked with UTC as the default zone. The finally block puts the
        // earlier zone back, so later tests in the same JVM keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            loginAs("10001", "13800138000", "林晓雨");
            route("user/getUserLearningHistory", "{\"table\":\"history\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
            // learningTime and totalTime are in milliseconds. 300000 is 5 minutes, giving 05:00.
            // 3725000 is 3725 s, that is 1 h 2 min 5 s, giving 01:02:05. 600000 of 600000 is
            // watched to the end. 20000 is 20 s, under a minute.
            table("history", "[{\"id\":541,\"name\":\"看了五分钟\",\"state\":1,\"learningTime\":300000,\"totalTime\":1800000},"
                    + "{\"id\":542,\"name\":\"看了一小时\",\"state\":1,\"learningTime\":3725000,\"totalTime\":7200000},"
                    + "{\"id\":543,\"name\":\"看完了\",\"state\":1,\"learningTime\":600000,\"totalTime\":600000},"
                    + "{\"id\":544,\"name\":\"刚打开\",\"state\":1,\"learningTime\":20000,\"totalTime\":600000}]");
            final HistoryActivity activity = launch(HistoryActivity.class, new Intent());
            final XListView list = activity.findViewById(R.id.lv_favorite_lecture);
            idleUntil(() -> Rows.of(list).contains("刚打开"));
            String rows = Rows.of(list);
            assertTrue(rows, rows.contains(activity.getString(R.string.history_watched) + "05:00"));
            assertTrue(rows, rows.contains(activity.getString(R.string.history_watched) + "01:02:05"));
            assertTrue(rows, rows.contains(activity.getString(R.string.history_watch_end)));
            assertTrue(rows, rows.contains(activity.getString(R.string.history_watch_not_one_minute)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
