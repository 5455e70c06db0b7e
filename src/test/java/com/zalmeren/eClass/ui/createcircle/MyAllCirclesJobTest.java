package com.zalmeren.eClass.ui.createcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.learningcircle.CircleTestBase;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Manage my circles: the circles the user manages, published or not, and one circle's info page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyAllCirclesJobTest extends CircleTestBase {

    private static View row(ListView list, int i) {
        return list.getChildAt(list.getHeaderViewsCount() + i);
    }

    @Test
    public void managesPublishedAndUnpublishedCircles() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        route("circle/getCircleListEx", "{\"table\":\"managedCircles\",\"op\":\"list\",\"defaults\":{\"parentId\":\"0\"},"
                + "\"ignore\":[\"access_token\",\"index\",\"rows\",\"type\"]}");
        table("managedCircles", "["
                + "{\"circleId\":401,\"parentId\":0,\"isPublish\":1,\"ispublish\":1,\"type\":1,\"name\":\"数据科学一班\",\"membernum\":20,\"lecturenum\":4},"
                + "{\"circleId\":402,\"parentId\":0,\"isPublish\":0,\"ispublish\":0,\"type\":1,\"name\":\"草稿学习圈\",\"membernum\":0,\"lecturenum\":0,"
                + "\"background\":\"cover/402.png\",\"icon\":\"logo/402.png\",\"introduce\":\"<p>草稿</p>\"}]");
        oneRoute("circle/getOneCircle", "managedCircles");
        fixed("circle/deleteCircleById", "1");

        // "我的" opens the managed circles, published ones first
        final MyAllCirclesActivity a = launch(MyAllCirclesActivity.class, null);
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
        page.findViewById(R.id.tv_into_circle).performClick();
        Intent into = started(page);
        assertEquals(LearningCircleDetailActivity.class.getName(), into.getComponent().getClassName());
        page.findViewById(R.id.btn_actionbar_right).performClick();
        Intent edit = started(page);
        assertTrue(edit.getBooleanExtra("isEdit", false));
        assertEquals(1, edit.getIntExtra("isPublish", -1));

        // the unpublished tab: a draft opens for editing
        a.findViewById(R.id.tv_no_publish).performClick();
        idleUntil(() -> "0".equals(lastRequest("circle/getCircleListEx").getJSONObject("params").getString("isPublish")));
        idleUntil(() -> shown(a).contains("草稿学习圈") && !shown(a).contains("数据科学一班"));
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
}
