/*
 * Checks the member screen of a circle. It asks user/getCircleMember with the circle's id and
 * index "1", and the answer is one record whose userList holds the members. Each member shows by
 * name, or by nickname when the name is empty. The second test checks that a refresh stores its
 * time and that the next visit shows it in the list header.
 */
package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.view.xListView.XListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Members: the member list of a circle, as the circle screens open it with the circle's id. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleMemberActivityJobTest extends AppTest {

    @Test
    public void showsTheMembersOfTheCircle() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("user/getCircleMember", "{\"table\":\"circleMembers\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("circleMembers", "[{\"circleId\":101,\"total\":2,\"userList\":["
                + "{\"userId\":10001,\"name\":\"林晓雨\",\"nickname\":\"小雨\",\"joinTime\":1765000000000},"
                + "{\"userId\":10002,\"name\":\"\",\"nickname\":\"阿杰\",\"joinTime\":1765100000000}]}]");

        final CircleMemberActivity activity = launch(CircleMemberActivity.class, new Intent().putExtra("circleId", 101));
        JSONObject params = sent("user/getCircleMember");
        assertEquals("101", params.getString("circleId"));
        // index "1" is the first page of members.
        assertEquals("1", params.getString("index"));
        final XListView list = activity.findViewById(R.id.xlv_member_list);
        idleUntil(() -> list.getAdapter().getCount() >= 2 + list.getHeaderViewsCount());
        snapshot(activity, "circle-member");
        String shown = shown(activity);
        assertTrue(shown, shown.contains("林晓雨"));
        assertTrue(shown, shown.contains("阿杰")); // no name: the nickname
        // With total 2 and both members in the answer, the footer shows the no-more-data hint.
        assertTrue(shown, shown.contains(activity.getString(R.string.xlistview_footer_hint_no_more_data)));
    }

    @Test
    public void showsTheTimeOfTheLastRefreshOnTheNextVisit() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("user/getCircleMember", "{\"table\":\"circleMembers\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("circleMembers", "[{\"circleId\":101,\"total\":1,\"userList\":[{\"userId\":10001,\"name\":\"林晓雨\",\"joinTime\":1765000000000}]}]");
        CircleMemberActivity first = launch(CircleMemberActivity.class, new Intent().putExtra("circleId", 101));
        first.onRefresh();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        // The key is read as it stands, leading space included. The regex requires the stored time
        // to have the form yyyy-MM-dd HH:mm.
        String stored = com.zalmeren.eClass.sp.SPUtils.get(" circle_member_update_time", "");
        assertTrue(stored, stored.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        final CircleMemberActivity second = launch(CircleMemberActivity.class, new Intent().putExtra("circleId", 101));
        // A fresh screen shows the stored time after "最近更新：" as soon as it opens, before any load
        // of its own.
        assertTrue(texts(second.findViewById(R.id.xlv_member_list)).contains("最近更新：" + stored));
    }
}
