/*
 * Checks the announcement screens of a circle against the stub server. The list asks
 * note/getNoteList with the circle's id and shows only that circle's notes. A row opens the detail
 * screen with its noteId, and the detail's web view sends .pdf links to the PDF screen. The other
 * two tests reload the list from pushes. One posts a push through the application's message
 * handler. The other stops the Volley request queue so that a pull-to-refresh is still loading
 * when a stored push's broadcast arrives. count tallies the stub server's recorded requests for
 * one path.
 */
package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.ui.topic.PdfActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Announcements: a circle's announcement list, one announcement, and a .pdf link in it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnnouncementJobTest extends CircleTestBase {

    @Test
    public void readsAnAnnouncementAndOpensItsPdf() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        // listRoute answers every notes record that matches the request, so the circleId filter
        // keeps note 43 of circle 102 out.
        listRoute("note/getNoteList", "notes");
        table("notes", "[{\"id\":41,\"circleId\":101,\"title\":\"期末考试安排\",\"publishTime\":1765000000000,\"topFlag\":1},"
                + "{\"id\":42,\"circleId\":101,\"title\":\"寒假学习建议\",\"publishTime\":1765100000000},"
                + "{\"id\":43,\"circleId\":102,\"title\":\"别的圈子的公告\",\"publishTime\":1765100000000}]");
        // oneRoute answers the first noteTexts record whose noteId matches the request.
        oneRoute("note/getOneNote", "noteTexts");
        table("noteTexts", "[{\"noteId\":41,\"title\":\"期末考试安排\",\"publishTime\":1765022400000,"
                + "\"content\":\"<p>考场安排见 <a href='http://files.example/kc.pdf'>附件</a></p>\"}]");

        // the circle's announcement entry opens the list with the circle's id
        final AnnouncementActivity list = launch(AnnouncementActivity.class, new Intent().putExtra("circleId", 101));
        // The circleId extra, an int, reaches the server as the string "101".
        assertEquals("101", sent("note/getNoteList").getString("circleId"));
        idleUntil(() -> shown(list).contains("寒假学习建议"));
        assertTrue(shown(list), shown(list).contains("期末考试安排") && !shown(list).contains("别的圈子的公告"));
        snapshot(list, "announcements");

        ((ListView) list.findViewById(R.id.xlv_announcements)).performItemClick(null, 1, 0);
        Intent open = started(list);
        assertEquals(AnnounceDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(41, open.getIntExtra("noteId", 0));

        // The detail is launched with the very intent the list built, so its noteId extra is the
        // one under test.
        final AnnounceDetailActivity detail = launch(AnnounceDetailActivity.class, open);
        assertEquals("41", sent("note/getOneNote").getString("noteId"));
        idleUntil(() -> shown(detail).contains("期末考试安排"));
        // The detail shows publishTime as a year, month and day text in the exact form this
        // assertion spells out.
        assertTrue(shown(detail), shown(detail).contains("2025年12月06日"));
        snapshot(detail, "announcement-detail");

        // a tap on the .pdf link of the text opens the PDF screen
        WebView content = detail.findViewById(R.id.wv_one_announcement_content);
        // The client's shouldOverrideUrlLoading is called directly, as a link tap would call it,
        // with a URL that ends in .pdf.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://files.example/kc.pdf");
        Intent pdf = started(detail);
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        // The link reaches the PDF screen unchanged, in the "source" extra.
        assertEquals("http://files.example/kc.pdf", pdf.getStringExtra("source"));
    }

    @Test
    public void reloadsWhenANewAnnouncementIsPushed() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        listRoute("note/getNoteList", "notes");
        table("notes", "[{\"id\":41,\"circleId\":101,\"title\":\"期末考试安排\",\"publishTime\":1765000000000}]");
        final AnnouncementActivity list = launch(AnnouncementActivity.class, new Intent().putExtra("circleId", 101));
        idleUntil(() -> shown(list).contains("期末考试安排"));

        // the push of a new announcement of this circle, as the push service hands it on
        table("notes", "[{\"id\":41,\"circleId\":101,\"title\":\"期末考试安排\",\"publishTime\":1765000000000},"
                + "{\"id\":44,\"circleId\":101,\"title\":\"补考通知\",\"publishTime\":1765200000000}]");
        android.os.Message push = new android.os.Message();
        push.what = 0;
        // The push is JSON whose content field is itself a JSON string, escaped a second time
        // inside the Java string. It names circle 101, the open list's circle, and note 44.
        push.obj = "{\"type\":1036,\"messageId\":9001,\"timeSend\":1765200000000,\"fromUserId\":\"20001\","
                + "\"toUserId\":\"" + USER + "\",\"content\":\"{\\\"circleId\\\":101,\\\"noteId\\\":44,"
                + "\\\"publishTime\\\":1765200000000}\"}";
        // The push goes through the application's message handler, the same way the push service
        // passes messages on.
        com.zalmeren.eClass.MyApplication.getHandlerMessafeUtil().sendMessage(push);
        // The loop polls up to 20 times, each time running 200 ms of looper time and sleeping 50
        // ms. The sleep gives the reload's answer time to arrive from the stub server.
        for (int i = 0; i < 20 && !shown(list).contains("补考通知"); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(shown(list), shown(list).contains("补考通知"));
    }

    /** A push of the circle that comes while the list loads reloads the list once the load is over. */
    @Test
    public void aPushDuringALoadReloadsOnceTheLoadIsOver() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        listRoute("note/getNoteList", "notes");
        table("notes", "[{\"id\":41,\"circleId\":101,\"title\":\"期末考试安排\",\"publishTime\":1765000000000}]");
        final AnnouncementActivity list = launch(AnnouncementActivity.class, new Intent().putExtra("circleId", 101));
        idleUntil(() -> shown(list).contains("期末考试安排"));

        // a pull to refresh starts a load that is still in progress when the push of a new announcement comes
        PushMessage stored = new PushMessage();
        stored.setMessageId(9002);
        stored.setType(1036);
        stored.setUserId(USER);
        stored.setxId(44);
        stored.setContent("{\"circleId\":101,\"noteId\":44,\"publishTime\":1765200000000}");
        PushMessageDao.getInstance().dao.createOrUpdate(stored);
        RequestQueue queue = requestQueue();
        // Stopping the queue keeps the refresh's request from completing, so the load is still in
        // progress when the push comes.
        queue.stop();
        list.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // messageId is put as a long (9002L); a long extra is not read back by an int getter.
        Intent push = new Intent("action.ui.other.update").putExtra("type", 1036).putExtra("operation", 1)
                .putExtra("number", 1).putExtra("messageId", 9002L);
        // The broadcast is handed straight to each receiver registered for its action, with the
        // list screen as the context.
        for (BroadcastReceiver receiver : shadowOf((Application) app).getReceiversForIntent(push)) receiver.onReceive(list, push);
        // Restarting the queue lets the held refresh finish, and only after that may the reload
        // that the push asked for run.
        queue.start();
        // Three list requests are expected: the first load, the refresh, and one reload after the
        // refresh ends. Asserting exactly 3 also rules out a second reload.
        for (int i = 0; i < 20 && count("note/getNoteList") < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertEquals(3, count("note/getNoteList"));
    }

    private int count(String path) {
        int n = 0;
        // server.requests() holds every request made so far, and each record's "path" field names
        // its route.
        for (com.alibaba.fastjson.JSONObject r : server.requests()) if (path.equals(r.getString("path"))) n++;
        return n;
    }
}
