/*
 * Checks that binding an announcement row reports that note's push messages as read through
 * message/readMessage. Both tests store two type-1036 pushes, ids 1 and 2, whose xId 9 is the
 * note's id and whose content names circle 101. Each readMessage post is recorded in a
 * readMessages table. The first test binds a pinned note (topFlag 1) and needs both ids reported.
 * The second binds an unpinned note and needs exactly two ids across all reports, so no id is sent
 * twice.
 */
package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.view.xListView.XListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Announcements of a circle: the unread pushes of a pinned announcement are all reported read once it shows. */
public class AnnouncementPushReadTest extends AppTest {

    @Test
    public void everyPushOfAPinnedAnnouncementIsReportedRead() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        for (long id = 1; id <= 2; id++) {
            PushMessage push = new PushMessage();
            push.setMessageId(id);
            push.setType(1036);
            push.setUserId("10001");
            push.setxId(9);
            // Each push gets its own deadTime, one apart: id 1 gets 1800000000000 + 1.
            push.setDeadTime(1800000000000L + id);
            push.setContent("{\"circleId\":101,\"type\":1036}");
            PushMessageDao.getInstance().dao.createOrUpdate(push);
        }
        route("note/getNoteList", "{\"table\":\"notes\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("notes", "[{\"circleId\":101,\"id\":9,\"title\":\"下周一停课通知\",\"topFlag\":1,\"publishTime\":1765000000000}]");
        route("message/readMessage", "{\"table\":\"readMessages\",\"op\":\"insert\",\"ignore\":[\"access_token\"]}");
        final AnnouncementActivity activity = launch(AnnouncementActivity.class, new Intent().putExtra("circleId", 101));
        final XListView list = activity.findViewById(R.id.xlv_announcements);
        // This waits until the adapter holds at least one row beyond its header and footer views.
        idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Binding the row reports its pushes.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        final Set<String> reported = new HashSet<>();
        idleUntil(() -> {
            for (JSONObject r : server.requests()) {
                if ("message/readMessage".equals(r.getString("path"))) {
                    // messageIdList is a comma-separated list, so one report may carry both ids.
                    // Adding them to a set lets repeated requests count each id once.
                    for (String id : r.getJSONObject("params").getString("messageIdList").split(",")) reported.add(id);
                }
            }
            return reported.size() >= 2;
        });
        assertTrue(reported.toString(), reported.contains("1") && reported.contains("2"));
    }

    @Test
    public void eachPushOfAnAnnouncementIsReportedReadOnce() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        for (long id = 1; id <= 2; id++) {
            PushMessage push = new PushMessage();
            push.setMessageId(id);
            push.setType(1036);
            push.setUserId("10001");
            push.setxId(9);
            push.setDeadTime(1800000000000L + id);
            push.setContent("{\"circleId\":101,\"type\":1036}");
            PushMessageDao.getInstance().dao.createOrUpdate(push);
        }
        route("note/getNoteList", "{\"table\":\"notes\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("notes", "[{\"circleId\":101,\"id\":9,\"title\":\"下周一停课通知\",\"topFlag\":0,\"publishTime\":1765000000000}]");
        route("message/readMessage", "{\"table\":\"readMessages\",\"op\":\"insert\",\"ignore\":[\"access_token\"]}");
        final AnnouncementActivity activity = launch(AnnouncementActivity.class, new Intent().putExtra("circleId", 101));
        final XListView list = activity.findViewById(R.id.xlv_announcements);
        idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Binding the row reports its pushes.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        final List<String> reported = new ArrayList<>();
        idleUntil(() -> {
            // server.requests() returns every request so far each time idleUntil runs this check,
            // so the list is rebuilt from scratch to keep ids from piling up.
            reported.clear();
            for (JSONObject r : server.requests()) {
                if ("message/readMessage".equals(r.getString("path"))) {
                    reported.addAll(Arrays.asList(r.getJSONObject("params").getString("messageIdList").split(",")));
                }
            }
            return reported.contains("1") && reported.contains("2");
        });
        // idleUntilAnswered lets any report still in flight land first, so a duplicate would raise
        // the count above 2.
        idleUntilAnswered();
        assertEquals(reported.toString(), 2, reported.size());
    }
}
