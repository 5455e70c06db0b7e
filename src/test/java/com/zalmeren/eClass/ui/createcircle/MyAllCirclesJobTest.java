/*
 * Tests the screen listing the circles the user manages, split into published and unpublished
 * tabs, its expandable tree of sub-circles, and one circle's info page. The fake server serves the
 * managedCircles table, matching rows by the request's parentId and isPublish. Rows are reached
 * either as laid-out children after the header views or by building views straight from the
 * adapter, where laying out opened rows does not settle.
 */
package com.zalmeren.eClass.ui.createcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.learningcircle.CircleTestBase;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Manage my circles: the circles the user manages, published or not, and one circle's info page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyAllCirclesJobTest extends CircleTestBase {

    /**
     * Only works for rows already laid out, because getChildAt counts visible children, headers
     * included.
     */
    private static View row(ListView list, int i) {
        return list.getChildAt(list.getHeaderViewsCount() + i);
    }

    /** Logs in and serves the circles the user manages from these rows. */
    private void managedCircles(String rows) throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        // A request without parentId is matched as parentId 0, so the first level lists top-level
        // circles; the paging and type params play no part in matching.
        route("circle/getCircleListEx", "{\"table\":\"managedCircles\",\"op\":\"list\",\"defaults\":{\"parentId\":\"0\"},"
                + "\"ignore\":[\"access_token\",\"index\",\"rows\",\"type\"]}");
        table("managedCircles", rows);
    }

    @Test
    public void managesPublishedAndUnpublishedCircles() throws Exception {
        managedCircles("["
                + "{\"circleId\":401,\"parentId\":0,\"isPublish\":1,\"ispublish\":1,\"type\":1,\"name\":\"数据科学一班\",\"membernum\":20,\"lecturenum\":4},"
                + "{\"circleId\":402,\"parentId\":0,\"isPublish\":0,\"ispublish\":0,\"type\":1,\"name\":\"草稿学习圈\",\"membernum\":0,\"lecturenum\":0,"
                + "\"background\":\"cover/402.png\",\"icon\":\"logo/402.png\",\"introduce\":\"<p>草稿</p>\"}]");
        // The info page loads one circle from the same table the list uses.
        oneRoute("circle/getOneCircle", "managedCircles");
        fixed("circle/deleteCircleById", "1");

        // "我的" opens the managed circles, published ones first
        final MyAllCirclesActivity a = launch(MyAllCirclesActivity.class, null);
        // The screen opens on the published tab, so the first list request asks for isPublish 1.
        assertEquals("1", sent("circle/getCircleListEx").getString("isPublish"));
        idleUntil(() -> shown(a).contains("数据科学一班"));
        assertTrue(shown(a), !shown(a).contains("草稿学习圈"));
        snapshot(a, "my-all-circles");
        final ListView list = a.findViewById(R.id.xlv_first_circles);

        // a published circle: its info page
        row(list, 0).findViewById(R.id.ll_first_circles).performClick();
        Intent info = started(a);
        assertEquals(MyCircleInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(401, info.getIntExtra("circleId", 0));
        final MyCircleInfoActivity page = launch(MyCircleInfoActivity.class, info);
        assertEquals("401", sent("circle/getOneCircle").getString("circleId"));
        idleUntil(() -> shown(page).contains("数据科学一班"));
        snapshot(page, "my-circle-info");
        page.findViewById(R.id.tv_create_son_circle).performClick();
        Intent son = started(page);
        assertEquals(CreateCircleActivity.class.getName(), son.getComponent().getClassName());
        assertEquals(401, son.getIntExtra("circleId", 0));
        // The info page's buttons each start a screen: create a sub-circle with the parent's id,
        // open the circle, and edit it with the circle's publish state.
        page.findViewById(R.id.tv_into_circle).performClick();
        Intent into = started(page);
        assertEquals(LearningCircleDetailActivity.class.getName(), into.getComponent().getClassName());
        page.findViewById(R.id.btn_actionbar_right).performClick();
        Intent edit = started(page);
        assertTrue(edit.getBooleanExtra("isEdit", false));
        assertEquals(1, edit.getIntExtra("isPublish", -1));

        // the unpublished tab: a draft opens for editing
        a.findViewById(R.id.tv_no_publish).performClick();
        // The tab switch sends a new list request with isPublish "0"; the rows are checked only
        // once it has been answered.
        idleUntil(() -> "0".equals(lastRequest("circle/getCircleListEx").getJSONObject("params").getString("isPublish")));
        idleUntil(() -> shown(a).contains("草稿学习圈") && !shown(a).contains("数据科学一班"));
        // On the unpublished tab a row opens the create screen in edit mode rather than the info
        // page.
        row(list, 0).findViewById(R.id.ll_first_circles).performClick();
        Intent draft = started(a);
        assertEquals(CreateCircleActivity.class.getName(), draft.getComponent().getClassName());
        assertTrue(draft.getBooleanExtra("isEdit", false));
        assertEquals("草稿学习圈", draft.getStringExtra("circleName"));

        // a row's delete
        row(list, 0).findViewById(R.id.tv_delete_item).performClick();
        assertEquals("402", sent("circle/deleteCircleById").getString("circleId"));
        idleUntil(() -> "学习圈删除成功！".equals(toast()));
    }

    /** Collapsing a level-2 circle with no level-3 circles leaves an expanded sibling's level-3 circles. */
    @Test
    public void collapsingASecondLevelCircleKeepsItsSiblingsChildren() throws Exception {
        managedCircles("["
                + "{\"circleId\":401,\"parentId\":0,\"isPublish\":1,\"type\":1,\"name\":\"数据科学一班\",\"subnum\":2},"
                + "{\"circleId\":411,\"parentId\":401,\"isPublish\":1,\"type\":1,\"name\":\"统计小组\",\"subnum\":1},"
                + "{\"circleId\":412,\"parentId\":401,\"isPublish\":1,\"type\":1,\"name\":\"编程小组\",\"subnum\":1},"
                + "{\"circleId\":421,\"parentId\":412,\"isPublish\":1,\"type\":1,\"name\":\"算法分队\"}]");
        final MyAllCirclesActivity a = launch(MyAllCirclesActivity.class, null);
        idleUntil(() -> shown(a).contains("数据科学一班"));
        final ListView list = a.findViewById(R.id.xlv_first_circles);
        // (the rows are made from the adapter: an opened row lays itself out again without end here)
        list.setVisibility(View.GONE);
        final int first = list.getHeaderViewsCount();
        // Tapping the first circle's arrow loads its level-2 circles into a nested list inside the
        // row; the row is built again afterwards to read that list.
        list.getAdapter().getView(first, null, list).findViewById(R.id.iv_first_circle_status).performClick();
        idleUntilAnswered();
        final ListView children = list.getAdapter().getView(first, null, list).findViewById(R.id.mlv_child_circles);
        // the second one opens with its level-3 circle, the first one opens with none
        children.getAdapter().getView(1, null, children).findViewById(R.id.iv_second_circle_status).performClick();
        idleUntilAnswered();
        children.getAdapter().getView(0, null, children).findViewById(R.id.iv_second_circle_status).performClick();
        idleUntilAnswered();
        // Level-3 circle 421 stays listed under its parent 412 after the first circle opens with
        // nothing.
        assertEquals("统计小组\n0个成员 | 0个讲座\n编程小组\n0个成员 | 0个讲座\n算法分队\n0个成员 | 0个讲座", rows(children));

        // Collapsing the first level-2 circle must leave its sibling's level-3 row in place.
        children.getAdapter().getView(0, null, children).findViewById(R.id.iv_second_circle_status).performClick();
        assertTrue(rows(children), rows(children).contains("算法分队"));
    }

    /** A tab switch while a circle's sub-circles are still loading still shows the new tab's circles. */
    @Test
    public void switchingTabsDuringAChildLoadShowsTheNewTab() throws Exception {
        managedCircles("["
                + "{\"circleId\":401,\"parentId\":0,\"isPublish\":1,\"type\":1,\"name\":\"数据科学一班\",\"subnum\":1},"
                + "{\"circleId\":411,\"parentId\":401,\"isPublish\":1,\"type\":1,\"name\":\"统计小组\"},"
                + "{\"circleId\":402,\"parentId\":0,\"isPublish\":0,\"type\":1,\"name\":\"草稿学习圈\"}]");
        final MyAllCirclesActivity a = launch(MyAllCirclesActivity.class, null);
        idleUntil(() -> shown(a).contains("数据科学一班"));
        final ListView list = a.findViewById(R.id.xlv_first_circles);
        list.setVisibility(View.GONE);
        // The tab is switched right after the first circle's sub-circles were asked for, before
        // they answer.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.iv_first_circle_status).performClick();
        a.findViewById(R.id.tv_no_publish).performClick();
        idleUntilAnswered();
        // One second of looper time lets any delayed step of the child load run before the rows
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idleUntilAnswered();
        // The rows must be those of the unpublished tab only, with no trace of the circle whose
        // children were loading.
        assertTrue(rows(list), rows(list).contains("草稿学习圈") && !rows(list).contains("数据科学一班"));
    }
}
