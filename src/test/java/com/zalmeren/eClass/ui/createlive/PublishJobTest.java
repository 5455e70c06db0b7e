/*
 * Drives the lecture publishing flow under Robolectric: a PublishDetailActivity launched with the
 * extras a lecture detail would pass, the range (authority) and circle pickers it starts, and
 * PublishMoreActivity for searching more circles. data() logs in and backs the circle list, live
 * creation and private-limit endpoints with fake tables before each test, and single tests replace
 * a table or route before launching. Each test clicks through the screens and hands each picker
 * back to the screen that started it with answer(...). It then checks what reached the server, the
 * toasts, the result intents or the default times shown. row and find locate list rows by their
 * exact text so that taps land on the clickable row view.
 */
package com.zalmeren.eClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Publishing a lecture: PublishDetailActivity with the range and circle pickers, as the lecture detail opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        // User 1001 is also the id that the reminder lookup in
        // publishingAnExistingLiveAgainRemindsAtItsStart queries by.
        User user = loginAs("1001", "13800138000", "王老师");
        // The name is changed before saving, and publishesToChosenCircles expects 王明 on the detail
        // screen, not the login name, so the save has to follow the setters.
        user.setName("王明");
        user.setJob("数学教师");
        UserDao.getInstance().saveUserLogin(user);
        // The circle list endpoint is backed by the circles table, and its spec lists index, rows
        // and my under ignore; searchMoreRefreshesAndPicks and moreWithCircle8Applied replace it
        // with a spec that leaves my out.
        route("circle/getCircleList", "{\"table\":\"circles\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"my\"]}");
        // Circle 5 is the one fromDetail passes as the caller's circle; 6 and 7 are extra rows
        // that tests tick by name.
        table("circles", "[{\"circleId\":5,\"name\":\"数学组\"},{\"circleId\":6,\"name\":\"初二(3)班\"},{\"circleId\":7,\"name\":\"教研室\"}]");
        // Live creation inserts into the lives table keyed by liveId, and tests read its
        // parameters back with sent(...).
        route("lecture/createLive", "{\"table\":\"lives\",\"op\":\"insert\",\"key\":\"liveId\",\"ignore\":[\"access_token\"],\"data\":\"liveId\"}");
        // No limits rows are set here; privatePcLectureChecksLimitsAndShowsSuccess fills the
        // limits table itself.
        route("lecture/getPrivateLectureLimit", "{\"table\":\"limits\",\"op\":\"list\",\"ignore\":[\"access_token\",\"circleIds\"]}");
    }

    /**
     * These are the extras for lecture 7, and circleId 5 with its name makes circle 5 the caller's
     * circle; tests override single extras (circleId 0, publishType 2) on the returned Intent,
     * since putExtra chains.
     */
    private Intent fromDetail(int lectureType) {
        return new Intent().putExtra("lectureId", 7).putExtra("coverurl", "").putExtra("lecturename", "一次函数")
                .putExtra("tagname", "初中,函数").putExtra("circleId", 5).putExtra("circleMsg", "数学组")
                .putExtra("lectureType", lectureType).putExtra("state", 0);
    }

    /** Range "public", circles 5 (the caller's) and 6, then "apply": the live is created for those circles. */
    @Test
    public void publishesToChosenCircles() throws Exception {
        // Lecture type 1, which sends no liveStyle; the type-2 test differs on exactly that.
        final PublishDetailActivity a = launch(PublishDetailActivity.class, fromDetail(1));
        assertTrue(shown(a).contains("一次函数"));
        assertTrue(shown(a).contains("王明"));

        // Opens the range picker, and startNext gives the activity the detail screen started.
        a.findViewById(R.id.fl_publish_authority).performClick();
        Activity authority = startNext(a);
        snapshot(authority, "publish-authority");
        // Picks the public range and taps OK; the picker has to be answered back before the detail
        // screen can show the range text.
        authority.findViewById(R.id.ll_public_publish).performClick();
        authority.findViewById(R.id.btn_sure_publish_authority).performClick();
        answer(a, authority);
        assertTrue(shown(a).contains(a.getString(R.string.living_public)));

        // Circle 5 is already ticked as the caller's circle, so only 初二(3)班 (circle 6) is tapped
        // below.
        a.findViewById(R.id.fl_publish).performClick();
        final Activity circles = startNext(a);
        // The picker loads its rows from the circle list endpoint, so the test waits for a row
        // name before tapping.
        idleUntil(() -> shown(circles).contains("初二(3)班"));
        snapshot(circles, "publish-circles");
        row(circles, "初二(3)班").performClick();
        circles.findViewById(R.id.btn_sure_publish_circles).performClick();
        answer(a, circles);
        idleUntil(() -> shown(a).contains("初二(3)班"));
        snapshot(a, "publish-detail");
        // the start time's dialog: its five wheels and both buttons have room
        a.findViewById(R.id.fl_start_time).performClick();
        // The click opens the latest dialog, and idling the main looper lets it lay out before
        // assertRoom checks its views.
        android.app.Dialog time = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute, R.id.cancel_new, R.id.sure_new}) assertRoom(time.findViewById(id));
        // Cancel keeps the default times, and the one-hour check below relies on them.
        time.findViewById(R.id.cancel_new).performClick();

        // The action bar's right button applies.
        a.findViewById(R.id.btn_actionbar_right).performClick();
        JSONObject p = sent("lecture/createLive");
        assertEquals("7", p.getString("lectureId"));
        // The caller's circle 5 and then the tapped circle 6, joined by a comma.
        assertEquals("5,6", p.getString("circleList"));
        // The public range sends publicFlag 1 and searchFlag 1, while the private range in
        // privatePcLectureChecksLimitsAndShowsSuccess sends publicFlag 0.
        assertEquals("1", p.getString("publicFlag"));
        assertEquals("1", p.getString("searchFlag"));
        // The default end is one hour (3600000 ms) after the default start.
        assertEquals(3600000L, p.getLongValue("endTime") - p.getLongValue("startTime"));
        // Lecture type 1 sends no liveStyle, and type 2 sends "2".
        assertNull(p.getString("liveStyle"));
        // The screen finishes once the creation answer is handled, so the toast is read only after
        // that.
        idleUntil(a::isFinishing);
        assertEquals(a.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
        // The default of true makes a missing isReturn extra fail this check.
        assertEquals(false, shadowOf(a).getResultIntent().getBooleanExtra("isReturn", true));
    }

    /** A circle with admins crosses back from the circle picker to the detail (its admins travel with it). */
    @Test
    public void aCircleWithAdminsComesBackFromThePicker() throws Exception {
        // Circle 6 now carries an adminList with one admin, and circle 7 is gone, so the picker
        // lists only 5 and 6.
        table("circles", "[{\"circleId\":5,\"name\":\"数学组\"},{\"circleId\":6,\"name\":\"初二(3)班\","
                + "\"adminList\":[{\"userId\":1002,\"username\":\"李老师\"}]}]");
        final PublishDetailActivity a = launch(PublishDetailActivity.class, fromDetail(1));
        a.findViewById(R.id.fl_publish).performClick();
        final Activity circles = startNext(a);
        idleUntil(() -> shown(circles).contains("初二(3)班"));
        row(circles, "初二(3)班").performClick();
        circles.findViewById(R.id.btn_sure_publish_circles).performClick();
        answer(a, circles);
        // This is the only check: the chosen circle with its admins reaches the detail screen, and
        // an exception on the way back fails the test.
        idleUntil(() -> shown(a).contains("初二(3)班"));
    }

    /**
     * Publishing again a live that exists, from its review screen: its times are not asked (nor
     * sent), and the reminders are for the live's own start.
     */
    @Test
    public void publishingAnExistingLiveAgainRemindsAtItsStart() throws Exception {
        // Publishing again goes through the live update endpoint, keyed by liveId against the
        // lives table, which holds live 70 of lecture 7.
        route("live/updateLive", "{\"table\":\"lives\",\"op\":\"update\",\"key\":\"liveId\",\"ignore\":[\"access_token\"],\"data\":\"liveId\"}");
        table("lives", "[{\"liveId\":70,\"lectureId\":7}]");
        // This counts whole minutes since the epoch, adds 4320 minutes (3 × 24 × 60) and turns the
        // sum back into ms, so the start lands on a minute boundary.
        long start = (System.currentTimeMillis() / 60000 + 3 * 24 * 60) * 60000; // in three days
        // publishType 2 and liveId "70" match what ReviewStatusJobTest sees handed on for
        // publishing again, and the live's own start and end come along one hour apart.
        final PublishDetailActivity a = launch(PublishDetailActivity.class, fromDetail(1).putExtra("publishType", 2)
                .putExtra("liveId", "70").putExtra("state", 3).putExtra("startTime", start).putExtra("endTime", start + 3600000));
        // With these extras the time row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_publish_living_time).getVisibility());
        chooseAuthority(a, R.id.ll_public_publish);
        a.findViewById(R.id.fl_publish).performClick();
        final Activity circles = startNext(a);
        idleUntil(() -> shown(circles).contains("数学组"));
        // OK with no tap keeps the default circle 5; one circle is already chosen, so the picker
        // does not refuse.
        circles.findViewById(R.id.btn_sure_publish_circles).performClick();
        answer(a, circles);

        a.findViewById(R.id.btn_actionbar_right).performClick();
        // startTime is sent as "0", not as the live's start.
        assertEquals("0", sent("live/updateLive").getString("startTime"));
        idleUntil(a::isFinishing);
        // These are the reminders stored for user 1001 and live 70 after the update; at least one
        // must exist and each must start at the live's own start.
        java.util.List<com.zalmeren.eClass.bean.Remind> reminds = com.zalmeren.eClass.db.dao.RemindDao.getInstance().queryByLiveId("1001", "70");
        assertTrue(reminds.size() > 0);
        for (com.zalmeren.eClass.bean.Remind r : reminds) assertEquals(start, r.getStartTime());
    }

    /** At 23:10 the default start is 23:30 and the default end 00:30 of the next day. */
    @Test
    public void lateEveningDefaultEndsNextDay() throws Exception {
        // The default zone is JVM-wide, so it is kept here and restored in finally; otherwise the
        // change would leak into later tests.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        long now = System.currentTimeMillis(), day = 24 * 3600000L;
        // a zone whose clock reads 23:10 now
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (((23 * 60 + 10) * 60000L - now % day + day + day / 2) % day - day / 2), "23:10"));
        try {
            final PublishDetailActivity a = launch(PublishDetailActivity.class, fromDetail(1));
            // The formatter is created after setDefault, so it formats in the 23:10 zone, and its
            // trailing space matches the gap between date and time in the shown text.
            java.text.SimpleDateFormat date = new java.text.SimpleDateFormat("yyyy年MM月dd日 ");
            assertEquals(date.format(new java.util.Date(now)) + "23:30", ((TextView) a.findViewById(R.id.tv_living_time)).getText().toString());
            // now + day, formatted in the same zone, gives tomorrow's date for the 00:30 end.
            assertEquals(date.format(new java.util.Date(now + day)) + "00:30", ((TextView) a.findViewById(R.id.tv_living_end_time)).getText().toString());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** At 23:45 on a month's last day the default start is 00:00 on the first of the next month. */
    @Test
    public void lateOnAMonthsLastDayStartsOnTheFirst() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // the nearest first of a month (within 16 days), and a zone whose clock reads 23:45 the evening before
        java.util.Calendar first = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        first.setTimeInMillis(now);
        // From the 16th on, next month's first is the nearer one. Staying within about 16 days
        // keeps the offset (at most about 1.4e9 ms) inside the int that SimpleTimeZone takes.
        if (first.get(java.util.Calendar.DAY_OF_MONTH) > 15) first.add(java.util.Calendar.MONTH, 1);
        // Moves to day 1 at 00:00:00 of that month; set(...) leaves the millisecond field as it
        // was.
        first.set(first.get(java.util.Calendar.YEAR), first.get(java.util.Calendar.MONTH), 1, 0, 0, 0);
        // The offset is (first − 15 min) − now, so now reads 23:45 on the day before the first.
        // For example, at 10:00 UTC on the 20th of a 30-day month the first is 10 days 14 h away,
        // so the offset is 10 days 13 h 45 min.
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (first.getTimeInMillis() - 15 * 60000L - now), "23:45"));
        try {
            final PublishDetailActivity a = launch(PublishDetailActivity.class, fromDetail(1));
            // MONTH is zero-based, hence the + 1.
            String expected = String.format("%d年%02d月01日 00:00", first.get(java.util.Calendar.YEAR), first.get(java.util.Calendar.MONTH) + 1);
            assertEquals(expected, ((TextView) a.findViewById(R.id.tv_living_time)).getText().toString());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** Applying asks for circles first, then for a range; the circle picker refuses an empty choice. */
    @Test
    public void refusesWithoutCirclesOrRange() throws Exception {
        // circleId 0, so no circle is chosen by default.
        final PublishDetailActivity a = launch(PublishDetailActivity.class, fromDetail(1).putExtra("circleId", 0));
        // With neither circles nor a range, the circle message comes first.
        a.findViewById(R.id.btn_actionbar_right).performClick();
        assertEquals(a.getString(R.string.please_select_circles), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.fl_publish_authority).performClick();
        Activity authority = startNext(a);
        // OK with no range tapped is refused with a toast.
        authority.findViewById(R.id.btn_sure_publish_authority).performClick();
        assertEquals(a.getString(R.string.no_publish_authority), ShadowToast.getTextOfLatestToast());
        // Leaves the picker by its back button with no range chosen.
        authority.findViewById(R.id.lv_img_btn_left).performClick();
        answer(a, authority);

        a.findViewById(R.id.fl_publish).performClick();
        final Activity circles = startNext(a);
        idleUntil(() -> shown(circles).contains("教研室"));
        // OK with nothing ticked is refused.
        circles.findViewById(R.id.btn_sure_publish_circles).performClick();
        assertEquals(a.getString(R.string.no_select_publish_circles), ShadowToast.getTextOfLatestToast());
        // Ticking 教研室 (circle 7) lets OK through.
        row(circles, "教研室").performClick();
        circles.findViewById(R.id.btn_sure_publish_circles).performClick();
        answer(a, circles);

        // The circles are set now, but there is still no range.
        a.findViewById(R.id.btn_actionbar_right).performClick();
        assertEquals(a.getString(R.string.please_select_authority), ShadowToast.getTextOfLatestToast());
        // None of the refused applies sent a live creation request.
        assertNull(lastRequest("lecture/createLive"));
    }

    /** A private lecture first asks which circles limit private lectures; a PC lecture (type 2) ends on the success screen. */
    @Test
    public void privatePcLectureChecksLimitsAndShowsSuccess() throws Exception {
        // The limits answer holds circle 5 with limitFlag false.
        table("limits", "[{\"circleId\":5,\"name\":\"数学组\",\"limitFlag\":false}]");
        final PublishDetailActivity a = launch(PublishDetailActivity.class, fromDetail(2));
        chooseAuthority(a, R.id.ll_private_publish);
        a.findViewById(R.id.fl_publish).performClick();
        final Activity circles = startNext(a);
        idleUntil(() -> shown(circles).contains("教研室"));
        idleUntil(() -> circles.findViewById(R.id.btn_sure_publish_circles) != null);
        // With the private range, OK in the circle picker asks the limit endpoint about the chosen
        // circles (here only the default 5), and the picker finishes after that answer.
        circles.findViewById(R.id.btn_sure_publish_circles).performClick();
        assertEquals("5", sent("lecture/getPrivateLectureLimit").getString("circleIds"));
        idleUntil(circles::isFinishing);
        answer(a, circles);

        a.findViewById(R.id.btn_actionbar_right).performClick();
        JSONObject p = sent("lecture/createLive");
        // The private range sends publicFlag 0, and lecture type 2 adds liveStyle "2".
        assertEquals("0", p.getString("publicFlag"));
        assertEquals("2", p.getString("liveStyle"));
        idleUntil(a::isFinishing);
        // The finished detail screen has started the success screen.
        Activity success = startNext(a);
        assertEquals(PublishSuccessActivity.class, success.getClass());
        snapshot(success, "publish-success");
    }

    /** "Search more" lists every circle; pulling down reloads it once; a search picks a circle that the picker then shows chosen. */
    @Test
    public void searchMoreRefreshesAndPicks() throws Exception {
        // Circle 5 has my 2 while 8 and 9 have 0; circle 5 is still the caller's circle through
        // fromDetail.
        table("circles", "[{\"circleId\":5,\"name\":\"数学组\",\"my\":2},{\"circleId\":8,\"name\":\"物理教研\",\"my\":0},"
                + "{\"circleId\":9,\"name\":\"化学组\",\"my\":0}]");
        // This spec leaves my out of ignore, unlike the one set in data().
        route("circle/getCircleList", "{\"table\":\"circles\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        PublishDetailActivity a = launch(PublishDetailActivity.class, fromDetail(1));
        a.findViewById(R.id.fl_publish).performClick();
        final Activity circles = startNext(a);
        idleUntil(() -> shown(circles).contains("数学组"));
        circles.findViewById(R.id.ll_search_more).performClick();
        final PublishMoreActivity more = (PublishMoreActivity) startNext(circles);
        idleUntil(() -> shown(more).contains("化学组"));
        snapshot(more, "publish-more");

        // The number of requests so far, used to tell when the refresh's reload has gone out.
        int loads = server.requests().size();
        more.onRefresh();
        // Advances the main looper clock by 1.1 s, so work posted with a delay up to that long
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        idleUntil(() -> server.requests().size() > loads);
        // the server having the reload does not mean its answer was handled (the list shown anew)
        idleUntilAnswered();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly one 化学组 means the reload replaced the rows rather than adding to them.
        assertEquals(1, count(shown(more), "化学组"));

        ((android.widget.EditText) more.findViewById(R.id.et_search)).setText("教研");
        more.findViewById(R.id.tv_search).performClick();
        // Waits until the results list is visible and has rows laid out.
        idleUntil(() -> more.findViewById(R.id.lv_search_circles).isShown() && ((android.widget.ListView) more.findViewById(R.id.lv_search_circles)).getChildCount() > 0);
        // The results list is passed as the root, so the tap hits the search row and not a
        // same-named row in the main list.
        row(more.findViewById(R.id.lv_search_circles), "物理教研").performClick();
        // Confirms and leaves search more, whose result answer then passes to the picker.
        more.findViewById(R.id.btn_actionbar_right).performClick();
        answer(circles, more);
        idleUntil(() -> shown(circles).contains("物理教研"));
        circles.findViewById(R.id.btn_sure_publish_circles).performClick();
        answer(a, circles);
        chooseAuthority(a, R.id.ll_half_public_publish);
        a.findViewById(R.id.btn_actionbar_right).performClick();
        // The half-public range asks the limit endpoint on apply, with the default 5 and the
        // searched 8.
        assertEquals("5,8", sent("lecture/getPrivateLectureLimit").getString("circleIds"));
    }

    /** A circle unticked on "search more" is unticked in the picker too, and is not published. */
    @Test
    public void searchMoreUntickIsKept() throws Exception {
        PublishDetailActivity a = launch(PublishDetailActivity.class, fromDetail(1));
        a.findViewById(R.id.fl_publish).performClick();
        final Activity circles = startNext(a);
        idleUntil(() -> shown(circles).contains("初二(3)班"));
        // Ticks circle 6 in the picker; it is then unticked on search more.
        row(circles, "初二(3)班").performClick();
        circles.findViewById(R.id.ll_search_more).performClick();
        final PublishMoreActivity more = (PublishMoreActivity) startNext(circles);
        idleUntil(() -> shown(more).contains("初二(3)班"));
        row(more, "初二(3)班").performClick();
        more.findViewById(R.id.btn_actionbar_right).performClick();
        answer(circles, more);
        circles.findViewById(R.id.btn_sure_publish_circles).performClick();
        // Only the caller's circle 5 is left in the picker's circles extra.
        assertOnlyChosen(5, circles, "circles");
    }

    /** Publishing again: a circle already applied to, tapped among the search results, asks first; confirming keeps it chosen. */
    @Test
    public void searchAskBeforeReapplying() throws Exception {
        final PublishMoreActivity more = moreWithCircle8Applied();
        idleUntil(() -> shown(more).contains("化学组"));
        ((android.widget.EditText) more.findViewById(R.id.et_search)).setText("物理");
        more.findViewById(R.id.tv_search).performClick();
        idleUntil(() -> ((android.widget.ListView) more.findViewById(R.id.lv_search_circles)).getChildCount() > 0);
        row(more.findViewById(R.id.lv_search_circles), "物理教研").performClick();
        // Tapping an applied circle opens a dialog that asks first instead of ticking it at once.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Confirming the dialog chooses circle 8.
        ask.findViewById(R.id.tv_exit_sure).performClick();
        more.findViewById(R.id.btn_actionbar_right).performClick();
        assertOnlyChosen(8, more, "circleList");
    }

    /** The caller's circle, chosen by default, stays unchosen once the user taps it off, even after "search more" redraws the list. */
    @Test
    public void aDeselectedDefaultCircleStaysDeselected() throws Exception {
        PublishDetailActivity a = launch(PublishDetailActivity.class, fromDetail(1));
        a.findViewById(R.id.fl_publish).performClick();
        final Activity circles = startNext(a);
        idleUntil(() -> shown(circles).contains("初二(3)班"));
        // Unticks the default circle 5 and ticks 6.
        row(circles, "数学组").performClick();
        row(circles, "初二(3)班").performClick();
        circles.findViewById(R.id.ll_search_more).performClick();
        final PublishMoreActivity more = (PublishMoreActivity) startNext(circles);
        idleUntil(() -> shown(more).contains("教研室"));
        more.findViewById(R.id.btn_actionbar_right).performClick();
        answer(circles, more);
        // Idling lets the picker handle search more's result before OK.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        circles.findViewById(R.id.btn_sure_publish_circles).performClick();
        // Only 6 is chosen, so circle 5 did not come back ticked.
        assertOnlyChosen(6, circles, "circles");
    }

    /** The ask for a circle already applied to, closed by Back, leaves the other circles free to be picked. */
    @Test
    public void aClosedAskLeavesTheOtherCirclesToPick() throws Exception {
        final PublishMoreActivity more = moreWithCircle8Applied();
        idleUntil(() -> shown(more).contains("化学组"));
        // Tapping circle 8 in the main list, not through search, also asks.
        row(more, "物理教研").performClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Closes the ask with Back instead of a button.
        ask.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row(more, "化学组").performClick();
        more.findViewById(R.id.btn_actionbar_right).performClick();
        // Only 9 is chosen, so the dismissed ask left circle 8 unticked.
        assertOnlyChosen(9, more, "circleList");
    }

    /** "Search more" opened for lecture 7, which was applied to circle 8 before; the server lists circles 9 and 8. */
    /** The publish authority screen, as the detail screen opens it: the option given, then OK. */
    private void chooseAuthority(PublishDetailActivity a, int option) {
        // option is the view id of a range row; these tests pass ll_public_publish,
        // ll_private_publish or ll_half_public_publish.
        a.findViewById(R.id.fl_publish_authority).performClick();
        Activity authority = startNext(a);
        authority.findViewById(option).performClick();
        authority.findViewById(R.id.btn_sure_publish_authority).performClick();
        answer(a, authority);
    }

    /**
     * The launch passes lecture 7, an empty circleList and a requestCircleList holding 8, the
     * applied circle that makes tapping 物理教研 ask first.
     */
    private PublishMoreActivity moreWithCircle8Applied() throws Exception {
        table("circles", "[{\"circleId\":9,\"name\":\"化学组\",\"my\":0},{\"circleId\":8,\"name\":\"物理教研\",\"my\":0}]");
        route("circle/getCircleList", "{\"table\":\"circles\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        java.util.ArrayList<Integer> applied = new java.util.ArrayList<>();
        applied.add(8);
        return launch(PublishMoreActivity.class, new Intent()
                .putExtra("circleList", new java.util.ArrayList<com.zalmeren.eClass.bean.LearningCircle>())
                .putExtra("lectureId", 7).putIntegerArrayListExtra("requestCircleList", applied));
    }

    /** The circles a picker handed back under EXTRA are CIRCLE_ID alone. */
    private static void assertOnlyChosen(int circleId, Activity picker, String extra) {
        // The key differs by picker: the circle picker answers under circles and search more under
        // circleList.
        java.util.List<?> chosen = (java.util.List<?>) shadowOf(picker).getResultIntent().getSerializableExtra(extra);
        assertEquals(1, chosen.size());
        // One element with a matching circleId, so any extra or wrong circle fails.
        assertEquals(circleId, ((com.zalmeren.eClass.bean.LearningCircle) chosen.get(0)).getCircleId());
    }

    /**
     * Counts the occurrences of word in text, overlapping ones included, because each search
     * restarts one character after the last hit: count("aaa", "aa") is 2, and no match gives 0.
     */
    private static int count(String text, String word) {
        int n = 0;
        for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + 1)) n++;
        return n;
    }

    /** The clickable row of a list that shows the text. */
    static View row(Activity a, String text) {
        // Searches the whole window, starting from its decor view.
        return row(a.getWindow().getDecorView(), text);
    }

    static View row(View root, String text) {
        // Throws AssertionError naming the text when no TextView shows exactly that text.
        View v = find(root, text);
        if (v == null) throw new AssertionError("no row " + text);
        while (v.getParent() instanceof View && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /**
     * Searches depth-first with children in index order, and the first TextView whose whole text
     * equals text wins.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
