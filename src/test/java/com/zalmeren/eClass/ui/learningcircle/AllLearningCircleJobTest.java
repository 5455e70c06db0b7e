/*
 * Drives the all-circles screen against the stub server, whose circle/getCircleListEx route
 * filters a circleTree table by the request's parentId. The first test expands the tree one level
 * at a time. It checks that each expand icon asks for the children of the tapped row before they
 * show, and that a third-level row and the title bar's search start the right screens. The second
 * test pages the route by index and rows and makes one sub-circle load fail. It then loads more
 * circles and checks that the failed row still shows. stepUntil runs main-looper tasks one at a
 * time, so a request can be checked as soon as it is made.
 */
package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.home.ChairSearchActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Browse all circles: the three-level circle tree, as the circle home's "查看更多" opens it, and its search. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AllLearningCircleJobTest extends CircleTestBase {

    @Test
    public void opensTheTreeLevelByLevel() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        // parentId falls back to "0" when the request sends none, so the first load gets the top
        // level. Ignoring index and rows leaves paging out of the match, so one answer holds the
        // whole level.
        route("circle/getCircleListEx", "{\"table\":\"circleTree\",\"op\":\"list\",\"defaults\":{\"parentId\":\"0\"},"
                + "\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        // Circles 301 and 302 are top level, 311 sits under 301, and 321 under 311, which gives
        // one path three levels deep. subnum is 1 only on the two rows the test expands.
        table("circleTree", "["
                + "{\"circleId\":301,\"parentId\":0,\"name\":\"示范学院\",\"membernum\":120,\"lecturenum\":30,\"subnum\":1},"
                + "{\"circleId\":302,\"parentId\":0,\"name\":\"继续教育学院\",\"membernum\":80,\"lecturenum\":12,\"subnum\":0},"
                + "{\"circleId\":311,\"parentId\":301,\"name\":\"信息学系\",\"membernum\":40,\"lecturenum\":9,\"subnum\":1},"
                + "{\"circleId\":321,\"parentId\":311,\"name\":\"数据科学一班\",\"membernum\":20,\"lecturenum\":4,\"subnum\":0}]");
        final AllLearningCircleActivity a = launch(AllLearningCircleActivity.class, null);
        final ListView tree = a.findViewById(R.id.xlv_first_circles);
        // Waiting for the second top circle means both top rows are bound. Circle 301's membernum
        // 120 and lecturenum 30 must show as "120个成员 | 30个讲座", and no sub-circle may show before a
        // tap.
        idleUntil(() -> shown(a).contains("继续教育学院"));
        assertTrue(shown(a), shown(a).contains("120个成员 | 30个讲座"));
        assertTrue(shown(a), !shown(a).contains("信息学系"));

        // the first level opens its sub-circles
        firstRow(tree, 0).findViewById(R.id.iv_first_circle_status).performClick();
        // The last getCircleListEx request must carry the tapped row's circleId, 301, as its
        // parentId.
        stepUntil(() -> "301".equals(lastRequest("circle/getCircleListEx").getJSONObject("params").getString("parentId")));
        stepUntil(() -> shown(a).contains("信息学系"));

        // the second level opens the third
        firstRow(tree, 0).findViewById(R.id.iv_second_circle_status).performClick();
        stepUntil(() -> "311".equals(lastRequest("circle/getCircleListEx").getJSONObject("params").getString("parentId")));
        stepUntil(() -> shown(a).contains("数据科学一班"));
        snapshot(a, "all-circles");

        // a third-level circle opens its screen
        ListView children = firstRow(tree, 0).findViewById(R.id.mlv_child_circles);
        // Circle 301's row holds a nested list of the third level. Its child at position 1 is the
        // row the extras below show to be circle 321.
        children.getChildAt(1).findViewById(R.id.ll_third_circles).performClick();
        Intent next = started(a);
        assertEquals(LearningCircleDetailActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra's default of 0 makes a missing circleId fail this check, not pass it.
        assertEquals(321, next.getIntExtra("circleId", 0));

        // the search of the title bar looks for circles
        a.findViewById(R.id.ll_actionbar_find_circle).performClick();
        next = started(a);
        assertEquals(ChairSearchActivity.class.getName(), next.getComponent().getClassName());
        // The search screen is started with searchType 2.
        assertEquals(2, next.getIntExtra("searchType", 0));
    }

    @Test
    public void aRowWhoseSubCirclesFailedToLoadStaysUpWhenMoreCirclesLoad() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        // This route pages the answer: the request's index names the page, starting at 1, and rows
        // gives its size. Only access_token is ignored.
        String route = "{\"table\":\"circleTree\",\"op\":\"list\",\"defaults\":{\"parentId\":\"0\"},"
                + "\"ignore\":[\"access_token\"],\"page\":{\"index\":\"index\",\"size\":\"rows\",\"first\":1}}";
        route("circle/getCircleListEx", route);
        StringBuilder circles = new StringBuilder("[{\"circleId\":301,\"parentId\":0,\"name\":\"示范学院\",\"subnum\":1}");
        // Twelve more top circles with no sub-circles follow circle 301: for i = 2 the loop
        // appends circle 302 named "第2学院", and for i = 13 circle 313, thirteen circles in all.
        for (int i = 2; i <= 13; i++) {
            circles.append(",{\"circleId\":").append(300 + i).append(",\"parentId\":0,\"name\":\"第").append(i).append("学院\",\"subnum\":0}");
        }
        table("circleTree", circles.append("]").toString());
        final AllLearningCircleActivity a = launch(AllLearningCircleActivity.class, null);
        final ListView tree = a.findViewById(R.id.xlv_first_circles);
        idleUntil(() -> shown(a).contains("示范学院"));
        // The first page must be answered before its route is removed below, or that first load
        // would fail as well.
        idleUntilAnswered();

        // the first circle's sub-circles fail to load (the server is away for a moment)
        new java.io.File(data, "api/circle/getCircleListEx.json").delete();
        firstRow(tree, 0).findViewById(R.id.iv_first_circle_status).performClick();
        stepUntil(() -> "301".equals(lastRequest("circle/getCircleListEx").getJSONObject("params").getString("parentId")));
        idleUntilAnswered();

        // the next page of circles comes in
        route("circle/getCircleListEx", route);
        a.onLoadMore();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        // The adapter count includes the list's header and footer views, so this waits for exactly
        // 13 circle rows.
        stepUntil(() -> tree.getAdapter().getCount() == 13 + tree.getHeaderViewsCount() + tree.getFooterViewsCount());
        // A further 100 ms of looper time lets the list finish redrawing before its text is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(shown(a), shown(a).contains("示范学院"));
    }

    /** Runs the main looper's tasks one by one until the condition holds. */
    private static void stepUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        org.robolectric.shadows.ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        // The wait is bounded by wall-clock time. After 10 seconds it fails and reports how many
        // tasks ran, which shows whether the looper stalled or the condition never came true.
        long end = System.currentTimeMillis() + 10000;
        int tasks = 0;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not met; tasks run: " + tasks);
            if (!looper.isIdle()) {
                looper.runOneTask();
                tasks++;
            } else {
                // An idle looper may still get tasks posted from other threads, so the loop sleeps
                // 10 ms and checks again rather than giving up.
                Thread.sleep(10);
            }
        }
    }

    private static View firstRow(ListView tree, int i) {
        // getChildAt counts only attached views, so i is a visible position past the header views.
        // This holds while the tree stays scrolled to its top.
        return tree.getChildAt(tree.getHeaderViewsCount() + i);
    }
}
