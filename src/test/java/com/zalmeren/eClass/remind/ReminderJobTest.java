/*
 * Tests reminders of three type codes. AlarmController.addAlarm stores Remind rows through
 * RemindDao and sets alarms in the shadow AlarmManager. The fire helper hands the next alarm's
 * saved broadcast straight to AlarmReceiver and returns the newest notification; the tests then
 * check its text and the intent its tap sends. One test follows a tap through the stub server's
 * routes from the splash screen to the live room, and another checks that initAlarm sorts stored
 * reminders at start.
 */
package com.zalmeren.eClass.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalmeren.eClass.Service.MyUploadService;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.ShellTestBase;
import com.zalmeren.eClass.ui.SplashActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.homework.OneHomeworkActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** Reminders: AlarmController arms them, AlarmReceiver's notification opens the screen of the reminder. */
public class ReminderJobTest extends ShellTestBase {
    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000L;

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Every reminder is for USER with lecture 501, live 601, state 2, circle 5 and exam 77; only
     * the type and start vary, and nothing is saved here.
     */
    private Remind remind(int type, long startTime) {
        Remind remind = new Remind();
        remind.setType(type);
        remind.setUserId(USER);
        remind.setStartTime(startTime);
        remind.setTitleName("酸碱滴定");
        remind.setLectureId("501");
        remind.setLiveId("601");
        remind.setState(2);
        remind.setCircleId(5);
        remind.setExamId(77);
        return remind;
    }

    /** Fires the alarm set next, as the system would, and gives the notification it posted. */
    private Notification fire() {
        // getNextScheduledAlarm removes the alarm from the shadow's list, unlike
        // peekNextScheduledAlarm, so repeated calls fire successive alarms.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull("an alarm is set", alarm);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, broadcast);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The newest notification is taken to be the one this receive posted.
        return shown.get(shown.size() - 1);
    }

    @Test
    public void aLiveLectureReminderOpensTheLiveRoomThroughTheStart() throws Exception {
        session();
        long start = System.currentTimeMillis() + 2 * HOUR;
        // Type 2002 with the start two hours away stores one reminder five minutes ahead: start =
        // now + 7,200,000 ms gives a remindTime and a trigger of now + 6,900,000.
        AlarmController.addAlarm(app, remind(2002, start));
        List<Remind> stored = RemindDao.getInstance().queryByLiveId(USER, "601");
        assertEquals(1, stored.size());
        assertEquals(start - 300000L, stored.get(0).getRemindTime());
        assertEquals(start - 300000L, alarms().peekNextScheduledAlarm().getTriggerAtMs());

        Notification notification = fire();
        assertEquals("您报名的直播讲座\"酸碱滴定\"还有5分钟即将开播，请及时收看。",
                notification.extras.getString(Notification.EXTRA_TEXT));
        // Firing deletes the row for live 601.
        assertTrue(RemindDao.getInstance().queryByLiveId(USER, "601").isEmpty());

        // tapped: the start screen, then the main screen, which opens the live room
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap opens the splash screen, not the live room itself.
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        startRoutes();
        // Stub answers for the path after the splash: no circles, lecture 501 not bought, and live
        // 601 in state 2 and not deleted.
        table("myCircles", "[{\"token\":\"" + TOKEN + "\",\"total\":0,\"circleList\":[]}]");
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"bought\",\"ignore\":[\"access_token\",\"itemType\",\"type\",\"typeId\"]}");
        table("trades", "[{\"itemId\":\"501\",\"bought\":false}]");
        route("live/getLiveState", "{\"table\":\"liveStates\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("liveStates", "[{\"liveId\":\"601\",\"state\":2,\"isdelete\":false}]");
        consented();
        session();
        bindable(MyUploadService.class);
        // The splash leads to MainActivity, which asks live/getLiveState about 601, then starts
        // the live room with lecture 501 and state 2.
        launch(SplashActivity.class, tapped);
        open(started(MainActivity.class));
        assertEquals("601", sent("live/getLiveState").getString("liveId"));
        Intent room = started(LiveRoomActivity.class);
        assertEquals("501", room.getStringExtra("lectureId"));
        assertEquals(2, room.getIntExtra("state", 0));
    }

    /** A lecture two hours away gets the one-hour and the five-minute reminders, not the one-day one; a homework reminder opens the homework. */
    @Test
    public void remindersFollowTheTimeLeftAndTheirKind() throws Exception {
        session();
        long start = System.currentTimeMillis() + 2 * HOUR;
        AlarmController.addAlarm(app, remind(2001, start));
        List<Remind> stored = RemindDao.getInstance().queryByLiveId(USER, "601");
        // Type 2001 two hours ahead stores two rows; only their count is checked here.
        assertEquals(2, stored.size());

        // Emptying the table does not undo alarms already set, so the loop below looks for the
        // 2003 broadcast and drops alarms of any other type.
        RemindDao.getInstance().clearAll();
        AlarmController.addAlarm(app, remind(2003, System.currentTimeMillis() + 2 * 24 * HOUR));
        Notification notification = null;
        // If no 2003 alarm is found, notification stays null and the assertion fails.
        while (alarms().peekNextScheduledAlarm() != null) {
            Intent broadcast = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
            if (broadcast.getIntExtra("type", 0) == 2003) {
                notification = fire();
                break;
            }
            alarms().getNextScheduledAlarm();
        }
        assertNotNull(notification);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OneHomeworkActivity.class.getName(), tapped.getComponent().getClassName());
        // The exam id 77 from remind() reaches the homework screen's intent.
        assertEquals(77, tapped.getIntExtra("examId", 0));
    }

    /** At the start of the main screen, reminders whose time has passed are dropped and the others armed again. */
    @Test
    public void theStartDropsPastRemindersAndArmsTheRest() throws Exception {
        session();
        // Both rows are saved directly, with start 0 and an explicit remindTime an hour past (live
        // 601) or an hour ahead (live 602), so no alarm exists yet.
        Remind past = remind(2002, 0);
        past.setRemindTime(System.currentTimeMillis() - HOUR);
        RemindDao.getInstance().save(past);
        Remind future = remind(2002, 0);
        future.setLiveId("602");
        future.setRemindTime(System.currentTimeMillis() + HOUR);
        RemindDao.getInstance().save(future);

        // initAlarm deletes the past row and arms only the future one: exactly one alarm, at its
        // remindTime.
        AlarmController.initAlarm(app);
        assertTrue(RemindDao.getInstance().queryByLiveId(USER, "601").isEmpty());
        assertEquals(1, RemindDao.getInstance().queryByLiveId(USER, "602").size());
        assertEquals(future.getRemindTime(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}
