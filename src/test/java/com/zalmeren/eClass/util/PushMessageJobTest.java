/*
 * Feeds push payloads to a GeTuiIntentService built per test and checks what follows: database
 * rows, the unread badge in SPUtils, notifications with their tap intents, broadcasts and
 * reminders. Other tests cover binding the client id and loading unread messages through
 * HandlerMessafeUtil. The last test checks which circles the DAO marks. Payloads are built by
 * message(), which always sets toUserId to the base's USER, so every push is addressed to the
 * signed-in user.
 */
package com.zalmeren.eClass.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.GeTuiIntentService;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.ShellTestBase;
import com.zalmeren.eClass.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Push messages: the push service hands them to HandlerMessafeUtil, which stores them, counts
 * them on the badge, notifies (a tap goes through the start to the screen) and tells the screens.
 */
public class PushMessageJobTest extends ShellTestBase {
    private GeTuiIntentService push;

    @Before
    public void pushService() {
        session();
        push = Robolectric.buildService(GeTuiIntentService.class).create().get();
    }

    /**
     * The JSONObject is made with ordered keys. The content is stored as a JSON string inside the
     * payload, not as a nested object, so each type's fields arrive as text to parse.
     */
    private static String message(int type, long id, String fromUserId, String fromUserName, String content) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("messageId", id);
        m.put("fromUserId", fromUserId);
        m.put("fromUserName", fromUserName);
        m.put("toUserId", USER);
        m.put("timeSend", 1765000000000L);
        m.put("content", content);
        return m.toJSONString();
    }

    private void receive(String json) {
        // The payload reaches the service as UTF-8 bytes inside a GTTransmitMessage, the form the
        // push SDK delivers. The short idle after it lets the work it starts run before the caller
        // asserts.
        push.onReceiveMessageData(app, new GTTransmitMessage(json.getBytes(StandardCharsets.UTF_8)));
        idleFor(100);
    }

    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Returns the most recently posted notification, or null when none was posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private Intent lastBroadcast(String action) {
        Intent last = null;
        // Scans every sent broadcast and keeps the last one with the action, giving null if there
        // is none.
        for (Intent i : shadowOf((Application) app).getBroadcastIntents()) if (action.equals(i.getAction())) last = i;
        return last;
    }

    @Test
    public void aCircleMessageIsStoredCountedAndNotified() throws Exception {
        // A badge of 2 that becomes 3 shows that one stored push adds exactly one.
        SPUtils.put("not_read_msg_num", 2);
        receive(message(1001, 9001, "5", "化学教研圈", "{}"));

        PushMessage stored = PushMessageDao.getInstance().queryByMessageId(9001);
        assertNotNull(stored);
        assertEquals("5", stored.getFromUserId());
        assertFalse(stored.getIsRead());
        assertEquals(3, SPUtils.get("not_read_msg_num", 0));

        Notification shown = lastNotification();
        assertEquals(app.getString(R.string.push_msg_1001_1) + "化学教研圈" + app.getString(R.string.push_msg_1001_2),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap goes to SplashActivity, not to the circle screen itself. It carries type 1001
        // and circleId 5, which comes from the push's fromUserId "5".
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1001, tap.getIntExtra("type", 0));
        assertEquals(5, tap.getIntExtra("circleId", 0));

        Intent told = lastBroadcast("action.ui.my.message.update");
        assertEquals(1001, told.getIntExtra("type", 0));
        // The broadcast tells the message screens to add (operation 1) message 9001 of type 1001.
        assertEquals(1, told.getIntExtra("operation", 0));
        assertEquals(9001L, told.getLongExtra("messageId", 0));
    }

    /** A join request (1006) carries the circle in the push's fromUserId, its content only "old". */
    @Test
    public void aJoinRequestOpensItsCircle() throws Exception {
        receive(message(1006, 9002, "5", "李同学", "{\"old\":0}"));
        Notification shown = lastNotification();
        assertNotNull("a notification", shown);
        assertEquals(app.getString(R.string.push_msg_1006_1) + "李同学" + app.getString(R.string.push_msg_1006_2),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The circle id on the tap is parsed from fromUserId, since the content holds only "old".
        assertEquals(5, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("circleId", 0));
    }

    /** A new homework (1034) sets a reminder before its deadline; a bad push is dropped without a crash. */
    @Test
    public void aHomeworkSetsAReminderAndABadPushIsDropped() throws Exception {
        // The deadline is two days ahead, so the reminder, one day before it, still lies in the
        // future.
        long deadline = System.currentTimeMillis() + 2 * 24 * 3600000L;
        receive(message(1034, 9003, "5", "化学教研圈",
                "{\"examTitle\":\"第三章作业\",\"deadline\":" + deadline + ",\"circleId\":5,\"homeworkId\":88}"));
        assertNotNull(lastBroadcast("action.ui.other.update"));
        List<Remind> reminds = RemindDao.getInstance().queryByExamId(USER, 88);
        assertFalse(reminds.isEmpty());
        assertEquals(2003, reminds.get(0).getType());
        // The reminder time is the deadline minus 86,400,000 ms, that is one day, and its type is
        // 2003.
        assertEquals(deadline - 24 * 3600000L, reminds.get(0).getRemindTime());

        int badge = SPUtils.get("not_read_msg_num", 0);
        // The first bad push has a messageId but no type or content. The second is not JSON at
        // all. Neither may change the badge or store a row.
        receive("{\"messageId\":9004}");
        receive("not json");
        assertEquals(badge, SPUtils.get("not_read_msg_num", 0));
        assertNull(PushMessageDao.getInstance().queryByMessageId(9004));
    }

    @Test
    public void theClientIdIsBoundToTheUser() throws Exception {
        // Receiving a client id sends it to message/bindClientId together with the user's access
        // token.
        push.onReceiveClientId(app, "cid-4711");
        assertEquals("cid-4711", sent("message/bindClientId").getString("clientId"));
        assertEquals(TOKEN, sent("message/bindClientId").getString("access_token"));
    }

    /** Unread messages from the server: an invalid one is dropped, the ones after it are still stored. */
    @Test
    public void unreadMessagesFromTheServerAreStoredPastAnInvalidOne() throws Exception {
        route("message/getSystemMsg", "{\"table\":\"messages\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        // The server calls the recipient userId, so toUserId is renamed in each row. The first row
        // has circleId 0 and must be dropped, while the second, with circle 5, must still be
        // stored.
        table("messages", "[" + message(1036, 9101, "5", "化学教研圈", "{\"circleId\":0}").replace("\"toUserId\"", "\"userId\"") + ","
                + message(1036, 9102, "5", "化学教研圈", "{\"circleId\":5,\"publishTime\":1765000000000}").replace("\"toUserId\"", "\"userId\"") + "]");
        Message load = Message.obtain();
        load.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        load.arg1 = 1036;
        // The load is started by sending a handler message: what picks the unread-message load,
        // and arg1 carries the type, which becomes the request's type "1036".
        MyApplication.getHandlerMessafeUtil().sendMessage(load);
        assertEquals("1036", sent("message/getSystemMsg").getString("type"));
        // Storage finishes after the answer arrives, so the test waits for the row instead of
        // checking at once.
        waitFor("the messages stored", () -> PushMessageDao.getInstance().queryByMessageId(9102) != null);
        assertNull(PushMessageDao.getInstance().queryByMessageId(9101));
        // The newest stored message id per type and user, here 9102, is kept in SPUtils under a
        // key made of the type and USER.
        assertEquals(9102L, SPUtils.get("pushMessage_type_1036_" + USER, -1L));
    }

    /** The circles with unread news in the side list: only this user's unread notices count. */
    @Test
    public void onlyThisUsersUnreadNoticesMarkACircle() throws Exception {
        // Of the four rows, message 2 belongs to another user and message 3 is read. Only messages
        // 1 and 4 are left, with circles "5" and "10", and the type does not matter, since 1034
        // counts as well.
        save(1036, 1, USER, false, 5);
        save(1036, 2, "8", false, 6);
        save(1036, 3, USER, true, 9);
        save(1034, 4, USER, false, 10);
        com.alibaba.fastjson.JSONObject marked = com.alibaba.fastjson.JSON.parseObject(
                PushMessageDao.getInstance().getMoreCircleId(USER).toString());
        assertEquals(marked.keySet().toString(), 2, marked.size());
        assertTrue(marked.containsKey("5") && marked.containsKey("10"));
    }

    /**
     * The circle id goes both into fromUserId and, as a string, into the content's circleId.
     */
    private static void save(int type, long id, String toUserId, boolean read, int circleId) {
        PushMessage m = new PushMessage();
        m.setType(type);
        m.setMessageId(id);
        m.setUserId(toUserId);
        m.setIsRead(read);
        m.setFromUserId(String.valueOf(circleId));
        m.setContent("{\"circleId\":\"" + circleId + "\"}");
        PushMessageDao.getInstance().save(m);
    }
}
